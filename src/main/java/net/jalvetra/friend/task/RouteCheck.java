/*
 * Decides whether Боря can walk on the ground to the player, using a breadth-first search over
 * standable cells. спросить first searches from the player's footing toward Боря. If that search
 * neither reaches him nor runs out of cells, it searches the other way. обойти is the shared
 * search; it stops early as ОТКРЫТО on an unloaded column or once the visited set reaches ПРОСТОР.
 */
package net.jalvetra.friend.task;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.move.Terrain;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;

/**
 * Есть ли проход по земле между тобой и Борей: обход клеток в ширину от
 * тебя к нему, а если это не решило дела — от него к тебе.
 */
final class RouteCheck {

    /**
     * НЕ_ПОНЯТЬ is returned when either footing is not standable.
     */
    enum Answer { НЕТ, ЕСТЬ, НЕ_ПОНЯТЬ }

    /**
     * ОТКРЫТО means the search stopped without a verdict, at an unloaded column or the visit
     * limit.
     */
    enum Outcome { ДОШЁЛ, ЗАКРЫТО, ОТКРЫТО }

    // Шаги по высоте: от тебя — на блок вниз и до трёх вверх, от него —
    // наоборот.
    private static final int[] К_ТЕБЕ = { 0, -1, 1, 2, 3 };
    /**
     * Each array negates the other, so a search from the player walks Боря's moves backwards: both
     * model a step up of one block or a drop of up to three.
     */
    private static final int[] ОТ_НЕГО = { 0, 1, -1, -2, -3 };
    private static final int ПРОСТОР = 512;

    private static final int[][] СТОРОНЫ = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };

    private RouteCheck() { }

    static Answer спросить(BoryaEntity who, class_1657 ты) {
        class_1937 мир = who.method_37908();
        double рост = who.method_17682();
        // Both footings use Боря's height, since the route is for him.
        class_2338 твои = Terrain.footing(мир, ты.method_24515(), рост);
        class_2338 его = Terrain.footing(мир, who.method_24515(), рост);
        if (!Terrain.standable(мир, твои, рост) || !Terrain.standable(мир, его, рост))
            return Answer.НЕ_ПОНЯТЬ;

        Outcome оттуда = обойти(мир, твои, рост, К_ТЕБЕ, ПРОСТОР, true,
                клетка -> true, клетка -> рядом(клетка, его));
        // Only a closed search gives НЕТ: with the player in an open field the first search hits
        // ПРОСТОР, and if Боря is in a sealed room the second one closes, so the answer is НЕТ; an
        // open-ended second search still yields ЕСТЬ.
        if (оттуда == Outcome.ЗАКРЫТО) return Answer.НЕТ;
        if (оттуда == Outcome.ДОШЁЛ) return Answer.ЕСТЬ;
        // Не решилось — обойти от него к тебе.
        return обойти(мир, его, рост, ОТ_НЕГО, ПРОСТОР, true, клетка -> true,
                клетка -> рядом(клетка, твои)) == Outcome.ЗАКРЫТО
                        ? Answer.НЕТ : Answer.ЕСТЬ;
    }

    /** Та же колонна, по высоте не дальше блока. */
    private static boolean рядом(class_2338 клетка, class_2338 цель) {
        return клетка.method_10263() == цель.method_10263() && клетка.method_10260() == цель.method_10260()
                && Math.abs(клетка.method_10264() - цель.method_10264()) <= 1;
    }

    static Outcome обойти(class_1937 мир, class_2338 от, double рост, int[] шаги,
            int предел, boolean вода, Predicate<class_2338> можно,
            Predicate<class_2338> цель) {
        Spots.Columns колонны = Spots.of(мир);
        ArrayDeque<class_2338> очередь = new ArrayDeque<>(List.of(от));
        // A cell is marked visited before the goal test, so no cell is queued twice.
        Set<class_2338> были = new HashSet<>(List.of(от));
        while (!очередь.isEmpty()) {
            class_2338 здесь = очередь.poll();
            for (int[] с : СТОРОНЫ) {
                int x = здесь.method_10263() + с[0], z = здесь.method_10260() + с[1];
                // The filter is tested at the current height and before the loaded check, so a
                // filtered-out side never ends the search as ОТКРЫТО.
                if (!можно.test(new class_2338(x, здесь.method_10264(), z))) continue;
                if (!колонны.loaded(x, z)) return Outcome.ОТКРЫТО;
                for (int dy : шаги) {
                    class_2338 туда = new class_2338(x, здесь.method_10264() + dy, z);
                    if (!годится(мир, туда, рост, вода)
                            || !были.add(туда)) continue;
                    if (цель.test(туда)) return Outcome.ДОШЁЛ;
                    очередь.add(туда);
                }
            }
            // Вверх и вниз — только по лестнице.
            for (class_2338 туда : List.of(здесь.method_10084(), здесь.method_10074())) {
                // A one-block vertical move is allowed only when the current or the target cell is
                // climbable.
                if ((!Terrain.climbable(мир, здесь) && !Terrain.climbable(мир, туда))
                        || !годится(мир, туда, рост, вода)
                        || !были.add(туда)) continue;
                if (цель.test(туда)) return Outcome.ДОШЁЛ;
                очередь.add(туда);
            }
            // Checked after a cell's neighbours are added, so the set can pass предел by a few
            // cells.
            if (были.size() >= предел) return Outcome.ОТКРЫТО;
        }
        return Outcome.ЗАКРЫТО;
    }

    private static boolean годится(class_1937 мир, class_2338 где, double рост,
            boolean вода) {
        class_2680 там = мир.method_8320(где);
        // With вода false every wet cell is rejected; otherwise a cell counts if it is standable
        // or a closed gate.
        if (!вода && Terrain.wet(там)) return false;
        return Terrain.standable(мир, где, рост, там)
                || Terrain.shutGate(мир, где);
    }
}
