/*
 * Generates getters for four fields of class_1361. MobHearsBorya reads them to find goals aimed at
 * class_1657 and to copy their numbers into new goals aimed at BoryaEntity.
 */
package net.jalvetra.friend.mixin;

import net.minecraft.class_1309;
import net.minecraft.class_1361;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Настройки цели «смотреть на сущность»: на кого, как далеко, как часто и только ли вбок.
 */
@Mixin(class_1361.class)
public interface LookAtPlayerGoalAccess {

    @Accessor("field_6485")
    Class<? extends class_1309> mcfriend$наКого();

    @Accessor("field_6482")
    float mcfriend$докуда();

    @Accessor("field_6481")
    float mcfriend$часто();

    @Accessor("field_33761")
    boolean mcfriend$толькоВбок();
}
