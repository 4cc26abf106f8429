/*
 * Replaces the method_5858 distance used inside class_1308's method_5982 with the result of
 * BoryaSpawning.ближе. That call receives the original distance to the player plus this mob's
 * level and coordinates.
 */
package net.jalvetra.friend.mixin;

import net.jalvetra.friend.entity.BoryaSpawning;
import net.minecraft.class_1297;
import net.minecraft.class_1308;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** Расстояние до игрока при проверке исчезновения моба учитывает и Борю. */
@Mixin(class_1308.class)
public abstract class DespawnNearBorya {

    @Redirect(method = "method_5982",
        at = @At(value = "INVOKE",
            target = "Lnet/minecraft/class_1297;method_5858(Lnet/minecraft/class_1297;)D"))
    private double mcfriend$иДоБори(class_1297 игрок, class_1297 я) {
        // The original call still runs first, so the player distance is always computed and passed
        // along.
        return BoryaSpawning.ближе(игрок.method_5858(я),
                я.method_37908(), я.method_23317(), я.method_23318(), я.method_23321());
    }
}
