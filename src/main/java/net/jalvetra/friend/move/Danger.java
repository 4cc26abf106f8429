/*
 * Hazard built from a list of world points. It scores a cell by the horizontal distance from the
 * cell's centre to the nearest point and adds a toll for stepping close to one.
 */
package net.jalvetra.friend.move;

import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_243;

/**
 * Опасные точки: чем дальше клетка от ближайшей из них по горизонтали, тем она безопаснее.
 * Ближе {@link #РАДИУС} шаг в клетку дорожает на {@link #ЗА_БЛОК} цены шага за каждый блок.
 */
public record Danger(List<class_243> где) implements Hazard {

    public static final double РАДИУС = 16.0;
    static final double ЗА_БЛОК = 2.0;

    public static final Danger NONE = new Danger(List.of());

    public boolean есть() {
        return !где.isEmpty();
    }

    private double nearestDistance(class_2338 feet) {
        double лучше = Double.MAX_VALUE;
        for (var з : где) {
            // The cell centre is taken as x+0.5 and z+0.5; height plays no part.
            double д = Math.hypot(feet.method_10263() + 0.5 - з.field_1352, feet.method_10260() + 0.5 - з.field_1350);
            if (д < лучше) {
                лучше = д;
            }
        }
        return лучше;
    }

    /** Расстояние по горизонтали до ближайшей опасной точки. */
    public double дальность(class_2338 feet) {
        return nearestDistance(feet);
    }

    @Override
    public int body(class_2338 feet) {
        double д = nearestDistance(feet);
        // With no points the distance stays at Double.MAX_VALUE, and the score is clamped to
        // Integer.MAX_VALUE instead of overflowing the cast.
        return д >= Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) Math.floor(д);
    }

    @Override
    public double toll(class_2338 feet, double walkCost) {
        if (где.isEmpty()) {
            return 0;
        }
        double д = nearestDistance(feet);
        // Example: 6 blocks away with walkCost 1 gives (16 − 6) × 2 × 1 = 20 extra; at 16 blocks
        // or more the toll is zero.
        return д >= РАДИУС ? 0 : (РАДИУС - д) * ЗА_БЛОК * walkCost;
    }
}
