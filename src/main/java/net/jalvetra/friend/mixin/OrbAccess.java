/*
 * Generates a setter for class_1303's field_6159. @Mutable strips the final modifier so the value
 * can be changed after construction.
 */
package net.jalvetra.friend.mixin;

import net.minecraft.class_1303;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Задаёт количество опыта в сфере. */
@Mixin(class_1303.class)
public interface OrbAccess {

    @Accessor("field_6159")
    @Mutable
    void mcfriend$опыт(int experience);
}
