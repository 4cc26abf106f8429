/*
 * Takes over while the entity is burning (per method_5809) and runs it to the nearest cell that is
 * water, or that counts as under rain when it is raining. The search is a shortest-path pass over
 * nearby cells, capped at ШАГОВ blocks of path. claims() runs this search at most once every
 * ИСКАТЬ_КАЖДЫЕ ticks and caches the result in нашёл; begin() reuses it, and end() clears both
 * targets. A failed send or a run that times out sets неИскатьДо, and claims() then refuses for
 * НЕ_ИСКАТЬ ticks.
 */
package net.jalvetra.friend.task;

import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.move.Terrain;
import net.minecraft.class_1937;
import net.minecraft.class_2338;

/**
 * Боря горит: бежит в ближайшую воду или под дождь, если такая клетка есть
 * не дальше {@link #ШАГОВ} блоков пути.
 */
public final class SeekWetShelter implements Task {
    static final int RANK = 57;
    /** Дальше этой длины пути воду не ищет. */
    static final int ШАГОВ = 8;
    /** На сколько блоков можно спуститься за один шаг. */
    static final int ВНИЗ = 3;
    /** Злой ближе этого — тушиться не бежит. */
    static final double ЗЛОЙ_БЛИЖЕ = 8.0;
    /** Длина шага наискось. */
    private static final double НАИСКОСЬ = Math.sqrt(2.0);
    /** Искать заново не чаще, чем раз в столько тиков. */
    static final int ИСКАТЬ_КАЖДЫЕ = 5;
    /** Столько тиков бежит, потом бросает. */
    static final int БЕЖАТЬ = 160;
    /** Не добежал или нет пути — столько тиков не искать. */
    static final int НЕ_ИСКАТЬ = 60;

    /**
     * Target picked in begin; it is also read by the timeout log in tick and cleared in end.
     */
    private class_2338 куда;
    private boolean подДождь;
    /**
     * Tick count when begin ran; tick uses it to time out the run and to log how long it took.
     */
    private int с;
    /** Половина минимума: разность с текущим тиком не переполняется. */
    private int искалВ = Integer.MIN_VALUE / 2;
    /**
     * Result of the last search done in claims. It can be up to ИСКАТЬ_КАЖДЫЕ ticks old when begin
     * picks it up.
     */
    private class_2338 нашёл;
    /**
     * claims refuses while the tick count is below this; it starts at zero.
     */
    private int неИскатьДо;
    private boolean кончил;

    /** Бежит под дождь или в воду. */
    @Override public String doing() {
        return подДождь ? "горит, бежит под дождь" : "горит, бежит в воду";
    }

    @Override public String name() { return "тушится"; }

    @Override public int rank() { return RANK; }

    @Override
    public boolean claims(BoryaEntity who) {
        // Refuses unless the entity is burning, and also in any of the listed states or during the
        // back-off window set after a failed run.
        if (!who.method_5809() || who.method_5799() || who.method_5771()
                || who.method_6113() || who.вОбмороке() || who.method_5765()
                || who.field_6012 < неИскатьДо) return false;
        var дело = who.tasks().current();
        // Never preempts fight, faint, fall or walled-in tasks; a Foe task yields only while
        // провожают() is true.
        if (дело instanceof Fight || who.дерётсяСейчас()
                || дело instanceof Foe foe && !foe.провожают()
                || дело instanceof Faint || дело instanceof Fallen
                || дело instanceof WalledInTask)
            return false;
        // Stays put while any enemy targets the entity or one is within ЗЛОЙ_БЛИЖЕ blocks.
        if (who.враги().нацелился(who) != null
                || who.враги().ближний(who, ЗЛОЙ_БЛИЖЕ) != null)
            return false;
        // Search is throttled: a search at tick 100 is reused by claims at ticks 101 to 104 and
        // redone at 105. For a non-negative tick, the initial MIN_VALUE/2 makes the first
        // difference large without overflow, so the first call always searches.
        if (who.field_6012 - искалВ >= ИСКАТЬ_КАЖДЫЕ) {
            искалВ = who.field_6012;
            нашёл = куда(who);
        }
        return нашёл != null;
    }

    /** Узел поиска: клетка и длина пути до неё. */
    private record PathNode(class_2338 где, double блоков) {}

    /**
     * Ближайшая клетка с водой или под дождём не дальше {@link #ШАГОВ} блоков
     * пути; клетки перебираются по возрастанию длины пути.
     */
    static class_2338 куда(BoryaEntity who) {
        class_1937 мир = who.method_37908();
        double рост = who.method_17682();
        boolean дождь = мир.method_8419();
        class_2338 старт = who.method_24515();
        // Queue ordered by path length. лучше holds the shortest known length for each cell, so a
        // cell may be queued more than once.
        PriorityQueue<PathNode> очередь = new PriorityQueue<>(
                (а, б) -> Double.compare(а.блоков(), б.блоков()));
        Map<class_2338, Double> лучше = new HashMap<>();
        очередь.add(new PathNode(старт, 0));
        лучше.put(старт, 0.0);
        while (!очередь.isEmpty()) {
            PathNode п = очередь.poll();
            class_2338 где = п.где();
            // Drops entries that were superseded by a shorter path found after they were queued.
            if (п.блоков() > лучше.getOrDefault(где, Double.MAX_VALUE)) continue;
            // The start cell never qualifies because its length is 0. Since step costs are
            // positive, the first qualifying cell polled is the nearest by path length.
            if (п.блоков() > 0 && (Terrain.wet(мир, где)
                    || дождь && мир.method_8520(где.method_10084()))) return где;
            // Expands to the eight horizontal neighbours; any change in height comes from
            // следующая.
            for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) continue;
                boolean наискось = dx != 0 && dz != 0;
                // A diagonal step needs both side cells clear at foot and head height, so the path
                // never cuts a corner.
                if (наискось && (!свободно(мир, где.method_10069(dx, 0, 0))
                        || !свободно(мир, где.method_10069(0, 0, dz))))
                    continue;
                // Straight steps cost 1 and diagonal ones √2. For example, five diagonals cost
                // 7.07, and after that no step fits, since even a straight one gives 8.07, which
                // is over ШАГОВ.
                double блоков = п.блоков() + (наискось ? НАИСКОСЬ : 1.0);
                // Steps beyond the ШАГОВ budget are not resolved at all, which keeps the search to
                // a small area.
                class_2338 рядом = блоков <= ШАГОВ
                        ? следующая(мир, где.method_10069(dx, 0, dz), рост) : null;
                // Only a strictly shorter path replaces a recorded length, so an equal-length
                // duplicate is never queued.
                if (рядом == null
                        || блоков >= лучше.getOrDefault(рядом, Double.MAX_VALUE)) continue;
                лучше.put(рядом, блоков);
                очередь.add(new PathNode(рядом, блоков));
            }
        }
        // Reached when nothing within ШАГОВ qualifies; claims then returns false.
        return null;
    }

    /** Клетка и клетка над ней проходимы. */
    private static boolean свободно(class_1937 мир, class_2338 клетка) {
        return Terrain.passable(мир, клетка) && Terrain.passable(мир, клетка.method_10084());
    }

    /** Куда встанет шаг в клетку: в неё, на блок выше или до {@link #ВНИЗ} блоков ниже. */
    private static class_2338 следующая(class_1937 мир, class_2338 клетка, double рост) {
        // Tries the same level first, then one block up (which needs room two above the original
        // cell), then dropping.
        if (годится(мир, клетка, рост)) return клетка;
        if (Terrain.passable(мир, клетка.method_10086(2))
                && годится(мир, клетка.method_10084(), рост))
            return клетка.method_10084();
        // If the cell is solid and climbing failed, there is nothing to drop through.
        if (!Terrain.passable(мир, клетка)) return null; // упёрлись в стену
        // Every level passed on the way down must be passable, so a drop stops at the first solid
        // cell. Falls of up to ВНИЗ = 3 blocks are accepted.
        for (int вниз = 1; вниз <= ВНИЗ; вниз++) {
            class_2338 ниже = клетка.method_10087(вниз);
            if (годится(мир, ниже, рост)) return ниже;
            if (!Terrain.passable(мир, ниже)) return null; // упёрлись в глухое
        }
        return null; // яма слишком глубокая
    }

    /** В воде с местом над головой или там можно стоять. */
    private static boolean годится(class_1937 мир, class_2338 ноги, double рост) {
        // Water with room above counts even where standable fails, so cells that can only be swum
        // into are valid targets.
        return Terrain.wet(мир, ноги) && Terrain.passable(мир, ноги.method_10084())
                || Terrain.standable(мир, ноги, рост);
    }

    @Override
    public void begin(BoryaEntity who) {
        с = who.field_6012;
        кончил = false;
        // Uses the cached result from claims when there is one; otherwise it searches again.
        куда = нашёл != null ? нашёл : куда(who);
        if (куда == null) {
            кончил = true;
            return;
        }
        // A target that is not wet can only have been chosen for rain; this flag picks the text
        // shown by doing().
        подДождь = !Terrain.wet(who.method_37908(), куда);
        // Turned on here and turned off again in end.
        who.вплавь(true);
        // A failed send ends the task and starts the back-off, so claims does not at once pick the
        // same unreachable target again.
        if (!who.sendTo(куда)) {
            кончил = true;
            неИскатьДо = who.field_6012 + НЕ_ИСКАТЬ;
            return;
        }
        McFriend.LOGGER.info("Боря: горю — бегу {} {}",
                подДождь ? "под дождь" : "в воду", куда.method_23854());
    }

    @Override
    public void tick(BoryaEntity who) {
        // Fire is out: finishes the task and logs the elapsed ticks.
        if (!who.method_5809()) {
            McFriend.LOGGER.info("Боря: потушился за {} тиков{}", who.field_6012 - с,
                    who.method_5799() ? ", в воде" : "");
            кончил = true;
            return;
        }
        // Слишком долго бежит — бросает.
        if (who.field_6012 - с > БЕЖАТЬ) {
            // With БЕЖАТЬ = 160, a run begun at tick 1000 is given up on the first tick after
            // 1160, with the same back-off as a failed send.
            McFriend.LOGGER.info("Боря: горю — к {} не добежал за {} с, бросаю",
                    куда.method_23854(), ШАГОВ);
            кончил = true;
            неИскатьДо = who.field_6012 + НЕ_ИСКАТЬ;
        }
    }

    @Override
    public boolean done(BoryaEntity who) {
        // Also true when the fire goes out between ticks, so the task can finish without tick
        // noticing.
        return кончил || !who.method_5809();
    }

    @Override
    public void end(BoryaEntity who) {
        // Undoes begin's settings and clears both targets. Because нашёл is null, claims returns
        // false until its throttle allows a new search.
        who.вплавь(false);
        who.stop();
        куда = null;
        нашёл = null;
    }
}
