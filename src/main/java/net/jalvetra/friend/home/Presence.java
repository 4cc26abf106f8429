/*
 * Keeps a decaying stock of seconds for each level, counting the time each player spends in 4×4×4
 * block cells near a place marked in Placed. The static тик runs once per server tick. On every
 * 20th tick it credits players standing near a marked place through побыть, and on every 1200th
 * tick it calls подмести on every level. Each cell stores its stock as of its last update tick,
 * and readers such as сколько and последний decay it to the query time without writing back. The
 * whole map is saved to a tag through method_75 and restored through load.
 */
package net.jalvetra.friend.home;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2495;
import net.minecraft.class_2499;
import net.minecraft.class_2501;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

/**
 * Где игрок бывает и сколько.
 *
 * Пока игрок стоит рядом с отмеченным в Placed местом, ему набегает запас
 * присутствия в клетке, где он стоит. Клетка это куб 4×4×4 блока, у каждого
 * игрока клетки свои.
 *
 * Запас тает: за полупериод он падает вдвое. Почти растаявшие клетки
 * выметаются раз в минуту.
 */
public final class Presence extends class_18 {

    private static final String ИМЯ = "mcfriend_presence";
    /**
     * The first argument makes an empty instance when nothing is stored, and the second rebuilds
     * one from a saved tag; both are defined below.
     */
    public static final class_18.class_8645<Presence> FACTORY =
            new class_18.class_8645<>(Presence::new, Presence::load, null);

    /** Полупериод таяния запаса, в тиках мира. */
    public static final long ПОЛУРАСПАД = 2 * 60 * 1000L;

    /** Как близко к отмеченному месту надо стоять, чтобы набегал запас. */
    private static final int РЯДОМ = 6;
    /** Сдвиг координат блока в координаты клетки. */
    private static final int КЛЕТКА = 2;

    /**
     * подмести drops cells whose decayed stock falls under one second. A cell holding 8 seconds
     * falls below this just after three half-lives, about 360000 ticks.
     */
    private static final double ЗАБЫТО = 1.0;

    /**
     * A fresh cell has zero stock at tick 0, so the first decay in побыть yields 0 whatever the
     * elapsed time.
     */
    private static final class CellStat {
        /** запас в секундах, приведённый к моменту тик. */
        double секунд;
        long тик;
    }

    /**
     * Maps player id to cell key to stock. подмести removes players left with no cells, so the
     * outer map keeps no empty entries.
     */
    private final Map<UUID, Long2ObjectOpenHashMap<CellStat>> игроки = new HashMap<>();

    public static Presence of(class_3218 level) {
        // The state is fetched from the level's saved data under ИМЯ, so each level keeps its own
        // separate stock.
        return level.method_17983().method_17924(FACTORY, ИМЯ);
    }

    /** Раз в секунду: набегает запас тем, кто стоит рядом с отмеченным местом. */
    public static void тик(MinecraftServer server) {
        // Works only on ticks divisible by 20. The minute sweep below still runs, because any
        // multiple of 1200 is also a multiple of 20.
        if (server.method_3780() % 20 != 0) return;
        for (class_3222 игрок : server.method_3760().method_14571()) {
            // Players for whom method_7325 is true collect nothing.
            if (игрок.method_7325()) continue;
            class_3218 level = игрок.method_51469();
            class_2338 где = игрок.method_24515();
            if (!Placed.of(level).естьРядом(где, РЯДОМ)) continue;
            // A pass counts two seconds instead of one when the level's method_23886 check holds.
            double секунд = level.method_23886() ? 2.0 : 1.0;
            // The cell comes from the player's own block position, and the time from the level's
            // clock, which is the same clock the decay is measured in.
            of(level).побыть(игрок.method_5667(), где, секунд, level.method_8510());
        }
        if (server.method_3780() % (20 * 60) == 0) {
            for (class_3218 level : server.method_3738()) {
                of(level).подмести(level.method_8510());
            }
        }
    }

    /** Ключ клетки для блока позиции. */
    private static long клетка(class_2338 где) {
        // Arithmetic shift floors toward negative infinity. So x from -4 to -1 all land in cell -1
        // and x from 0 to 3 in cell 0, with no doubled cell at zero.
        return class_2338.method_10064(где.method_10263() >> 2,
                где.method_10264() >> 2, где.method_10260() >> 2);
    }

    /** Сколько запаса осталось спустя время от было до сейчас. */
    private static double тает(double секунд, long было, long сейчас) {
        // A clock that went backwards counts as no time passed, so stock never grows by decaying.
        long прошло = Math.max(0L, сейчас - было);
        // For example, 10 seconds become 5 after 120000 ticks and 2.5 after 240000 ticks.
        return секунд * Math.pow(0.5, прошло / (double) ПОЛУРАСПАД);
    }

    public void побыть(UUID кто, class_2338 где, double секунд, long сейчас) {
        // Creates the player's map and the cell on the first visit.
        CellStat к = игроки.computeIfAbsent(кто, u -> new Long2ObjectOpenHashMap<>())
                .computeIfAbsent(клетка(где), ключ -> new CellStat());
        // The old stock is first decayed to now and then the new seconds are added, which keeps
        // секунд valid as of тик.
        к.секунд = тает(к.секунд, к.тик, сейчас) + секунд;
        к.тик = сейчас;
        // Flags the state as changed so it is written out on the next save.
        method_80();
    }

    /**
     * Сколько запаса набрано в клетках зоны, расширенной на запас блоков.
     * Если кто равен null, считаются все игроки.
     */
    public double сколько(UUID кто, Zones.Zone зона, int запас, long сейчас) {
        double сумма = 0;
        for (var игрок : игроки.entrySet()) {
            // A null player means every player's cells are summed.
            if (кто != null && !кто.equals(игрок.getKey())) continue;
            for (var е : игрок.getValue().long2ObjectEntrySet()) {
                long ключ = е.getLongKey();
                // A cell's centre is its key shifted back to blocks plus half a cell; cell -1
                // gives -4 + 2 = -2.
                double cx = (class_2338.method_10061(ключ) << 2) + 2.0;
                double cy = (class_2338.method_10071(ключ) << 2) + 2.0;
                double cz = (class_2338.method_10083(ключ) << 2) + 2.0;
                // The vertical test widens the zone by запас both ways. The horizontal test is
                // left to HomeGuess.рядом with the same margin.
                if (cy < зона.низ() - запас || cy > зона.верх() + запас) continue;
                if (!HomeGuess.рядом(зона, cx, cz, запас)) continue;
                // Stock is decayed to сейчас only for the sum; stored values are not changed.
                сумма += тает(е.getValue().секунд, е.getValue().тик, сейчас);
            }
        }
        return сумма;
    }

    /**
     * Когда игрок последний раз бывал в клетках рядом с точкой.
     *
     * @return тик мира, или Long.MIN_VALUE, если не бывал
     */
    public long последний(UUID кто, double x, double z, int низ, int верх, double радиус) {
        Long2ObjectOpenHashMap<CellStat> клетки = игроки.get(кто);
        long когда = Long.MIN_VALUE;
        // A player with no cells returns Long.MIN_VALUE.
        if (клетки == null) return когда;
        for (var е : клетки.long2ObjectEntrySet()) {
            long ключ = е.getLongKey();
            double cx = (class_2338.method_10061(ключ) << 2) + 2.0;
            double cy = (class_2338.method_10071(ключ) << 2) + 2.0;
            double cz = (class_2338.method_10083(ключ) << 2) + 2.0;
            // The search region is a vertical cylinder. It takes the height band низ..верх widened
            // by радиус, and a horizontal distance of at most радиус from the cell centre to (x,
            // z).
            if (cy < низ - радиус || cy > верх + радиус) continue;
            if (Math.hypot(cx - x, cz - z) > радиус) continue;
            // The stored tick is the last time побыть touched the cell, so the largest one is the
            // latest visit.
            когда = Math.max(когда, е.getValue().тик);
        }
        return когда;
    }

    public void подмести(long сейчас) {
        boolean было = false;
        for (var клетки : игроки.values()) {
            // removeIf reports whether it removed anything, and that decides whether a save is
            // needed.
            было |= клетки.values().removeIf(к -> тает(к.секунд, к.тик, сейчас) < ЗАБЫТО);
        }
        // Players whose cells all melted are dropped too. That always coincides with a removal
        // above, so было already covers it.
        игроки.values().removeIf(Map::isEmpty);
        if (было) method_80();
    }

    @Override
    public class_2487 method_75(class_2487 tag, class_7225.class_7874 registries) {
        class_2499 список = new class_2499();
        for (var игрок : игроки.entrySet()) {
            // Each player becomes one compound with three parallel arrays filled in the same loop,
            // so index i refers to the same cell in all of them.
            int n = игрок.getValue().size();
            long[] ключи = new long[n];
            int[] секунды = new int[n];
            long[] тики = new long[n];
            int i = 0;
            for (var е : игрок.getValue().long2ObjectEntrySet()) {
                ключи[i] = е.getLongKey();
                // Stock is stored as the bits of a float inside an int array, so it keeps only
                // float precision through a save.
                секунды[i] = Float.floatToIntBits((float) е.getValue().секунд);
                тики[i] = е.getValue().тик;
                i++;
            }
            class_2487 один = new class_2487();
            один.method_25927("player", игрок.getKey());
            один.method_10566("cells", new class_2501(ключи));
            один.method_10566("seconds", new class_2495(секунды));
            один.method_10566("ticks", new class_2501(тики));
            список.add(один);
        }
        tag.method_10566("players", список);
        return tag;
    }

    public static Presence load(class_2487 tag, class_7225.class_7874 registries) {
        Presence presence = new Presence();
        // Reads the list as compounds, tag type 10.
        class_2499 список = tag.method_10554("players", 10);
        for (int i = 0; i < список.size(); i++) {
            class_2487 один = список.method_10602(i);
            long[] ключи = один.method_10565("cells");
            int[] секунды = один.method_10561("seconds");
            long[] тики = один.method_10565("ticks");
            Long2ObjectOpenHashMap<CellStat> клетки = new Long2ObjectOpenHashMap<>();
            // Arrays of unequal length are cut to the shortest one, so extra entries are ignored
            // rather than failing the load.
            for (int j = 0; j < Math.min(ключи.length,
                    Math.min(секунды.length, тики.length)); j++) {
                CellStat к = new CellStat();
                к.секунд = Float.intBitsToFloat(секунды[j]);
                к.тик = тики[j];
                клетки.put(ключи[j], к);
            }
            // A player with no cells is not restored, which matches what подмести keeps.
            if (!клетки.isEmpty()) {
                presence.игроки.put(один.method_25926("player"), клетки);
            }
        }
        return presence;
    }
}
