/*
 * Exposes class_2945's private field_13331 array of tracked entries through a Mixin-generated
 * getter, reachable by casting a class_2945 to this interface.
 */
package net.jalvetra.friend.mixin;

import net.minecraft.class_2945;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Доступ к внутреннему массиву записей синхронизируемых данных сущности.
 */
@Mixin(class_2945.class)
public interface SynchedEntityDataAccess {
    @Accessor("field_13331")
    class_2945.class_2946<?>[] mcfriend$все();
}
