/*
 * Keeps a per-world record of the logs players chop and makes it available to the rest of the
 * friend code. A block-break listener lets through only logs that have live leaves nearby and
 * appends them to ChopData. ChopData also keeps each player's recent breeds and the start of their
 * current chopping streak, and рубил feeds the same log from other code. ChopData.of always
 * reaches the instance held by the server's method_30002 world. The static field сейчас caches
 * that instance when the field_25179 world loads and is swapped for an empty one on server stop,
 * so серия, забыть and последняя can read it without a world; method_75 and load move ChopData's
 * three maps to and from storage.
 */
package net.jalvetra.friend.wood;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.class_1799;
import net.minecraft.class_18;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2520;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7225;
import net.minecraft.class_7923;

/**
 * Glue between game events and the wood brain.
 *
 * {@link ChopData} is the friend's own memory (a {@link class_18}): which
 * trees have been chopped in this world and when, plus the breeds chopped
 * per player. The chop log is appended from the block break event,
 * whoever made the chop.
 */
public final class Chops {

    /** How many breeds we remember per player. */
    static final int ПОМНИТ = 5;

    private Chops() {}

    /** One chop in the log. */
    public record ChopEvent(long когда, class_2338 где, class_2248 порода, int топор) {}

    /**
     * Shared by the static accessors below, and volatile so a swap made by the load or stop
     * callback is seen by any thread reading it. Until a matching world loads, it is a bare new
     * ChopData not obtained through ChopData.of, so lookups answer -1 or null.
     */
    private static volatile ChopData сейчас = new ChopData();

    public static void register() {
        ServerWorldEvents.LOAD.register((сервер, мир) -> {
            // Only the world whose method_27983 equals class_1937.field_25179 replaces the cache;
            // loading any other world leaves it as it was.
            if (мир.method_27983() == class_1937.field_25179) сейчас = ChopData.of(мир);
        });
        // Falling back to a fresh instance on stop keeps a later server from answering with the
        // previous server's players.
        ServerLifecycleEvents.SERVER_STOPPED.register(сервер -> сейчас = new ChopData());

        // Each guard returns early, so an entry is added only for a server player breaking a block
        // on a server world, where Trees.бревно accepts the block and leaves are found around it;
        // any other break leaves log, streak and breeds untouched.
        PlayerBlockBreakEvents.AFTER.register((мир, игрок, где, что, блок) -> {
            if (!(игрок instanceof class_3222 кто)) return;
            if (!(мир instanceof class_3218 сервер)) return;
            if (!Trees.бревно(что)) return;
            if (!листваРядом(сервер, где)) return; // столб/мост/фундамент — не дерево
            // Writes through ChopData.of rather than сейчас; the time stamp is the world's
            // method_8510 value, which рубка compares against ПЕРЕРЫВ.
            ChopData.of(сервер).рубка(кто.method_5667(),
                    new ChopEvent(сервер.method_8510(), где.method_10062(), что.method_26204(),
                            Axes.ступень(кто.method_6047())));
        });
    }

    /** Свежая листва в трёхмерном окружении лога — главный признак живого
     *  дерева. */
    static boolean листваРядом(class_3218 мир, class_2338 где) {
        // Scans the box from offset (-2,-1,-2) to (2,3,2) around the broken log, reaching three
        // blocks up but only one down, and returns on the first cell Trees.живаяЛиства accepts;
        // false comes only after every cell failed.
        for (class_2338 p : class_2338.method_10097(где.method_10069(-2, -1, -2), где.method_10069(2, 3, 2)))
            if (Trees.живаяЛиства(мир.method_8320(p))) return true;
        return false;
    }

    /** Breeds: what the world remembers, plus the logs the player
     *  carries right now. */
    public static java.util.Set<class_2248> породы(class_3218 мир, java.util.UUID кто) {
        // The LinkedHashSet keeps the remembered breeds first, newest to oldest, then appends
        // carried ones not already present; a null UUID finds no stored deque and skips the
        // inventory loop, so the result is empty.
        java.util.Set<class_2248> породы = new java.util.LinkedHashSet<>(ChopData.of(мир).породы(кто));
        // Only a player whose method_18470 lookup is a class_3222 is scanned; a stack counts when
        // it has the class_3489.field_15539 tag and its item is a class_1747, whose block is
        // added.
        if (кто != null && мир.method_18470(кто) instanceof class_3222 игрок)
            for (class_1799 s : игрок.method_31548().field_7547)
                if (s.method_31573(net.minecraft.class_3489.field_15539)
                        && s.method_7909() instanceof net.minecraft.class_1747 б)
                    породы.add(б.method_7711());
        return породы;
    }

    /** Ticks between chops that still keep the same streak. */
    public static final long ПЕРЕРЫВ = 600;

    /** Начало текущей серии рубки игрока (-1 — серии нет). */
    public static long серия(java.util.UUID кто) { return сейчас.серия(кто); }

    /**
     * Clears the player's log and streak in the cached instance; the remembered breeds stay.
     */
    public static void забыть(java.util.UUID кто) { сейчас.забыть(кто); }

    /** Records a chop into the same log. */
    public static void рубил(class_3222 кто, class_2338 где, class_2248 порода, int топор) {
        // Goes through the same рубка as the break listener, so a record made here also extends or
        // restarts the streak and updates the breeds.
        ChopData.of(кто.method_51469())
                .рубка(кто.method_5667(), new ChopEvent(кто.method_51469().method_8510(), где.method_10062(), порода, топор));
    }

    /** The chop data itself, stored with the overworld. */
    public static final class ChopData extends class_18 {

        /**
         * ChopData::new builds the empty state when nothing is stored under ИМЯ; ChopData::load
         * rebuilds it from saved data.
         */
        static final class_8645<ChopData> FACTORY = new class_8645<>(ChopData::new, ChopData::load, null);
        static final String ИМЯ = "mcfriend_chops";

        /**
         * Breed ids per player, newest first, without duplicates and at most ПОМНИТ long.
         */
        private final Map<java.util.UUID, Deque<class_2960>> породы = new HashMap<>();
        /** The chop log, newest first, at most 40 entries per player. */
        private final Map<java.util.UUID, Deque<ChopEvent>> рубки = new HashMap<>();
        /** Current streak: the moment of the first chop of the streak; each
         *  new chop in time keeps the streak, a break tears it. */
        private final Map<java.util.UUID, Long> серии = new HashMap<>();
        static final String РУБКИ = "рубки";
        static final String СЕРИИ = "серии";

        public static ChopData of(class_3218 мир) {
            // Whatever world is passed, the lookup goes through its server's method_30002 world,
            // so callers in any dimension share one instance.
            return мир.method_8503().method_30002().method_17983().method_17924(FACTORY, ИМЯ);
        }

        void рубка(java.util.UUID кто, ChopEvent р) {
            Deque<ChopEvent> мои = рубки.computeIfAbsent(кто, к -> new ArrayDeque<>());
            // Compares with the newest entry before the new one is added: with the previous chop
            // at 1000, a chop at 1500 (gap 500) keeps the streak start, while one at 1700 (gap 700
            // > ПЕРЕРЫВ) moves it to 1700. A first chop always starts a streak, and an earlier
            // time gives a negative gap that keeps it.
            if (мои.isEmpty() || р.когда() - мои.peekFirst().когда() > ПЕРЕРЫВ)
                серии.put(кто, р.когда()); // новое задание с головы
            // The newest entry goes to the head and the oldest fall off the tail once the log
            // passes 40; streak checks only look at the head, so trimming never changes them.
            мои.addFirst(р);
            while (мои.size() > 40) мои.removeLast();
            срубил(кто, р.порода());
            // method_80 runs on every chop, even when срубил returned early for a repeated breed.
            method_80();
        }

        /** The last chop, or null. */
        ChopEvent последняя(java.util.UUID кто) {
            Deque<ChopEvent> мои = рубки.get(кто);
            return мои == null || мои.isEmpty() ? null : мои.peekFirst();
        }

        /** Start of the player's current streak (-1 — no such thing). */
        long серия(java.util.UUID кто) { return серии.getOrDefault(кто, -1L); }

        void забыть(java.util.UUID кто) {
            boolean было = рубки.remove(кто) != null;
            // The compound assignment always evaluates both removals, so the streak is cleared
            // even when there was no log; method_80 runs only if either map held the player.
            было |= серии.remove(кто) != null;
            if (было) method_80();
        }

        /** Remembers the breed: most recent — first. */
        void срубил(java.util.UUID кто, class_2248 порода) {
            class_2960 имя = class_7923.field_41175.method_10221(порода);
            Deque<class_2960> мои = породы.computeIfAbsent(кто, к -> new ArrayDeque<>());
            // A repeat of the head breed returns before method_80. Otherwise the old copy is
            // removed and re-added at the head, so [A, B] with B chopped becomes [B, A], and a
            // sixth distinct breed pushes out the oldest.
            if (имя.equals(мои.peekFirst())) return;
            мои.remove(имя);
            мои.addFirst(имя);
            while (мои.size() > ПОМНИТ) мои.removeLast();
            method_80();
        }

        public List<class_2248> породы(java.util.UUID кто) {
            List<class_2248> всё = new ArrayList<>();
            // Ids the registry no longer resolves are skipped, so the list can be shorter than the
            // stored deque; an unknown player gets an empty list.
            for (class_2960 имя : породы.getOrDefault(кто, new ArrayDeque<>()))
                class_7923.field_41175.method_17966(имя).ifPresent(всё::add);
            return всё;
        }

        @Override
        public class_2487 method_75(class_2487 tag, class_7225.class_7874 registries) {
            // Breed deques become top-level entries keyed by the UUID string, next to the "рубки"
            // and "серии" compounds, each a list of id strings in newest-first order.
            for (Map.Entry<java.util.UUID, Deque<class_2960>> е : породы.entrySet()) {
                class_2499 список = new class_2499();
                for (class_2960 имя : е.getValue()) список.add(class_2519.method_23256(имя.toString()));
                tag.method_10566(е.getKey().toString(), список);
            }
            class_2487 рубки = new class_2487();
            for (Map.Entry<java.util.UUID, Deque<ChopEvent>> е : this.рубки.entrySet()) {
                class_2499 список = new class_2499();
                for (ChopEvent р : е.getValue()) {
                    class_2487 одна = new class_2487();
                    одна.method_10544("когда", р.когда());
                    // The position is stored as the packed long from method_10063 and read back
                    // with method_10092.
                    одна.method_10544("где", р.где().method_10063());
                    одна.method_10582("порода", class_7923.field_41175.method_10221(р.порода()).toString());
                    одна.method_10569("топор", р.топор());
                    список.add(одна);
                }
                рубки.method_10566(е.getKey().toString(), список);
            }
            tag.method_10566("рубки", рубки);
            class_2487 серии = new class_2487();
            this.серии.forEach((кто, с) -> серии.method_10544(кто.toString(), с));
            tag.method_10566("серии", серии);
            return tag;
        }

        public static ChopData load(class_2487 tag, class_7225.class_7874 registries) {
            ChopData п = new ChopData();
            class_2487 рубки = tag.method_10562("рубки");
            for (String кто : рубки.method_10541()) {
                try {
                    Deque<ChopEvent> мои = new ArrayDeque<>();
                    // Each element is cast to class_2487. An entry whose breed id fails to parse
                    // or is missing from the registry is skipped, and the rest of that player's
                    // log is kept; addLast preserves the newest-first order save wrote.
                    for (class_2520 т : рубки.method_10554(кто, 10)) {
                        class_2487 одна = (class_2487) т;
                        class_2960 имя = class_2960.method_12829(одна.method_10558("порода"));
                        class_2248 порода = имя == null ? null
                                : class_7923.field_41175.method_17966(имя).orElse(null);
                        if (порода == null) continue;
                        мои.addLast(new ChopEvent(одна.method_10537("когда"),
                                class_2338.method_10092(одна.method_10537("где")), порода,
                                одна.method_10550("топор")));
                    }
                    // A key that is not a UUID makes fromString throw IllegalArgumentException,
                    // and that player's whole log is dropped.
                    п.рубки.put(java.util.UUID.fromString(кто), мои);
                } catch (IllegalArgumentException ignored) {}
            }
            class_2487 серии = tag.method_10562("серии");
            for (String кто : серии.method_10541()) {
                try { п.серии.put(java.util.UUID.fromString(кто), серии.method_10537(кто)); }
                catch (IllegalArgumentException ignored) {}
            }
            // Every top-level key is tried as a player, including "рубки" and "серии"; those fail
            // UUID.fromString and the catch skips them, which keeps them out of the breed map.
            for (String кто : tag.method_10541()) {
                try {
                    Deque<class_2960> мои = new ArrayDeque<>();
                    for (class_2520 т : tag.method_10554(кто, 8)) {
                        class_2960 имя = class_2960.method_12829(т.method_10714());
                        if (имя != null) мои.addLast(имя);
                    }
                    п.породы.put(java.util.UUID.fromString(кто), мои);
                } catch (IllegalArgumentException ignored) {}
            }
            return п;
        }
    }

    /** The last chop (or null). */
    public static ChopEvent последняя(java.util.UUID кто) { return сейчас.последняя(кто); }
}
