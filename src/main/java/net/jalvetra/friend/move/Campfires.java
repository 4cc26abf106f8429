/*
 * Binary Hazard that scores a cell 0 when a lit campfire is at the feet or in the block above, and
 * 1 otherwise.
 */
package net.jalvetra.friend.move;

import net.minecraft.class_1922;
import net.minecraft.class_2338;

/**
 * Клетка безопасна (1), если ни в ногах, ни на уровне головы нет горящего костра;
 * иначе — 0. Доплаты за шаг нет.
 */
public final class Campfires implements Hazard {

    private final class_1922 level;

    public Campfires(class_1922 level) {
        this.level = level;
    }

    @Override
    public int body(class_2338 feet) {
        return !Terrain.litCampfire(level.method_8320(feet))
                && !Terrain.litCampfire(level.method_8320(feet.method_10084())) ? 1 : 0;
    }

    @Override
    public double toll(class_2338 feet, double walkCost) {
        // With a zero toll, route costs stay unchanged and only the body score steers a search.
        return 0;
    }
}
