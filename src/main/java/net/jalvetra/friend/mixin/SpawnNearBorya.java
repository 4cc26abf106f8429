/*
 * Redirects the player distance call inside class_1948's method_24930, so natural spawn placement
 * uses whatever BoryaSpawning.ближе returns instead of the raw value.
 */
package net.jalvetra.friend.mixin;

import net.jalvetra.friend.entity.BoryaSpawning;
import net.minecraft.class_1657;
import net.minecraft.class_1948;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * При выборе места для естественного спавна расстояние до игрока подменяется значением,
 * которое даёт {@link BoryaSpawning#ближе}.
 */
@Mixin(class_1948.class)
public abstract class SpawnNearBorya {

    @Redirect(method = "method_24930(Lnet/minecraft/class_1311;Lnet/minecraft/class_3218;Lnet/minecraft/class_2791;Lnet/minecraft/class_2338;Lnet/minecraft/class_1948$class_5261;Lnet/minecraft/class_1948$class_5259;)V",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_1657;method_5649(DDD)D"))
    private static double playerDistance(class_1657 игрок, double x, double y, double z) {
        // The original distance is still computed. It is passed on together with the player's
        // level and the candidate coordinates, and the helper's result replaces it completely.
        return BoryaSpawning.ближе(игрок.method_5649(x, y, z),
                игрок.method_37908(), x, y, z);
    }
}
