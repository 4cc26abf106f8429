/*
 * Exposes class_1530's method_6892 as an interface method, so code outside the class can call it
 * on any class_1530 by casting to this interface.
 */
package net.jalvetra.friend.mixin;

import net.minecraft.class_1530;
import net.minecraft.class_2350;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_1530.class)
public interface HangingAccess {

    /** Задаёт сторону, в которую смотрит висящая сущность. */
    @Invoker("method_6892")
    void mcfriend$сторона(class_2350 side);
}
