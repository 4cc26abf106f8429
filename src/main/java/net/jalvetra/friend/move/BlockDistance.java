/*
 * A hazard that adds no cost and reports, through body, how far the feet are from the nearest
 * listed block, measured along the largest axis.
 */
package net.jalvetra.friend.move;

import java.util.List;

import net.minecraft.class_2338;

/**
 * Опасность без платы за шаг: сообщает расстояние по наибольшей из осей
 * до ближайшего блока из заданного списка.
 */
public final class BlockDistance implements Hazard {

    public BlockDistance(List<class_2338> blocks) {
        this.blocks = blocks;
    }

    private final List<class_2338> blocks;

    @Override
    public int body(class_2338 feet) {
        // Starts at Integer.MAX_VALUE, which is also the result for an empty list. For example,
        // feet at 0,0,0 and a block at 3,-1,2 give 3.
        int corder = Integer.MAX_VALUE;
        for (var blok : blocks) {
            var by = Math.max(
                    Math.abs(blok.method_10263() - feet.method_10263()),
                    Math.max(Math.abs(blok.method_10264() - feet.method_10264()),
                            Math.abs(blok.method_10260() - feet.method_10260())));
            corder = Math.min(corder, by);
        }
        return corder;
    }

    @Override
    public double toll(class_2338 feet, double ahead) {
        return 0.0;
    }
}
