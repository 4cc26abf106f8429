/*
 * Hazard of spreading water for a walker on land. around(level, pos) takes one look at the box
 * around the walker and keeps the cells of flowing (not still) water; body is how far, along the
 * largest axis, the feet or head are from the nearest of them, and a step close to them costs more.
 * wet(level) is the other water hazard: a cell is safe (1) when the feet are out of water, which is
 * what the shore search asks for.
 */
package net.jalvetra.friend.move;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3486;
import net.minecraft.class_3610;

/**
 * Разлив: текущая вода рядом с ходоком, снятая один раз. Чем дальше клетка от неё по наибольшей
 * из осей, тем безопаснее; ближе {@link #БЛИЗКО} шаг дорожает.
 */
public final class Flood implements Hazard {

    /** Насколько вокруг ходока смотреть воду: вширь и ввысь. */
    static final int ВШИРЬ = 10;
    static final int ВВЫСЬ = 4;
    static final int БЛИЗКО = 3;
    static final double ЗА_БЛОК = 2.0;

    /** Разлива нет. */
    public static final Flood NONE = new Flood(List.of());

    private final List<class_2338> вода;

    private Flood(List<class_2338> вода) {
        this.вода = вода;
    }

    /** Текущая вода в коробке вокруг клетки. */
    public static Flood around(class_3218 level, class_2338 pos) {
        List<class_2338> вода = new ArrayList<>();
        for (class_2338 cell : class_2338.method_10097(pos.method_10069(-ВШИРЬ, -ВВЫСЬ, -ВШИРЬ),
                pos.method_10069(ВШИРЬ, ВВЫСЬ, ВШИРЬ))) {
            class_3610 fluid = level.method_8316(cell);
            // Sources are still; only moving water, falling water included, spreads.
            if (fluid.method_15767(class_3486.field_15517) && !fluid.method_15771()) {
                // The iterator hands out one mutable position, so each kept cell is copied.
                вода.add(cell.method_10062());
            }
        }
        return вода.isEmpty() ? NONE : new Flood(List.copyOf(вода));
    }

    /** Есть ли рядом текущая вода. */
    public boolean flowing() {
        return !вода.isEmpty();
    }

    /**
     * Расстояние по наибольшей из осей от ног или головы до ближайшей текущей воды; 0 — вода в
     * самом теле. Без воды — Integer.MAX_VALUE.
     */
    @Override
    public int body(class_2338 feet) {
        int ближе = Integer.MAX_VALUE;
        for (class_2338 в : вода) {
            // Height counts from the body's two cells: water level with the feet or the head is
            // 0 up or down.
            int dy = в.method_10264() < feet.method_10264() ? feet.method_10264() - в.method_10264()
                    : Math.max(0, в.method_10264() - feet.method_10264() - 1);
            int д = Math.max(dy, Math.max(Math.abs(в.method_10263() - feet.method_10263()),
                    Math.abs(в.method_10260() - feet.method_10260())));
            ближе = Math.min(ближе, д);
        }
        return ближе;
    }

    @Override
    public double toll(class_2338 feet, double walkCost) {
        if (вода.isEmpty()) {
            return 0;
        }
        int б = body(feet);
        // Right in the water 3 × 2, next to it 2 × 2, two blocks off 2 steps' worth.
        return б >= БЛИЗКО ? 0 : (БЛИЗКО - б) * ЗА_БЛОК * walkCost;
    }

    /**
     * Вода как опасность для поиска берега: клетка безопасна (1), если ноги не в воде, иначе 0.
     * Шаг по воде стоит ещё один шаг.
     */
    public static Hazard wet(class_1937 level) {
        return new Hazard() {
            @Override
            public int body(class_2338 feet) {
                return Terrain.wet(level, feet) ? 0 : 1;
            }

            @Override
            public double toll(class_2338 feet, double walkCost) {
                return Terrain.wet(level, feet) ? walkCost : 0;
            }
        };
    }
}
