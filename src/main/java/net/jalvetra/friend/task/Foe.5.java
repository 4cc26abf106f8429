/*
 * Drives one entity's response to hostiles by picking between closing an open door of the house,
 * hiding behind a door in another room, digging into a burrow and walling itself into a box of
 * blocks. Each branch records its target in fields, switches the step through наШаг and resets
 * тиков, and later per-tick methods read that shared state until they succeed or give up. Finding
 * a door to close is spread over ticks: a DoorSearch runs one flood per call with a ten-tick
 * cooldown between searches, and выбрать picks a door when the search ends. Failures fall back to
 * вДоме, изДома or прочь.
 */
package net.jalvetra.friend.task;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.diary.Where;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.minecraft.class_1301;
import net.minecraft.class_1308;
import net.minecraft.class_1657;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3532;

/**
 * Foe handling: closes the doors of the house, hides in another room, digs into a burrow or walls
 * himself into a box.
 */
public final class Foe implements Task {
    /** Horizontal distance from {@code т} to the segment {@code а}–{@code б}. */
    private static double доОтрезка(class_243 т, class_243 а, class_243 б) {
        // Only x and z are used, so the distance ignores height.
        double dx = б.field_1352 - а.field_1352;
        double dz = б.field_1350 - а.field_1350;
        double длина = dx * dx + dz * dz;
        // доля is where т projects onto the segment, clamped to 0..1; a segment shorter than 1e-3
        // uses а itself. Example: а=(0,0), б=(4,0), т=(2,3) gives длина 16 and доля 8/16=0.5, so
        // the distance is 3; for т=(6,3) the raw 24/16=1.5 clamps to 1 and the distance is
        // hypot(2,3)≈3.61.
        double доля = длина < 1.0E-6 ? 0.0
                : class_3532.method_15350(((т.field_1352 - а.field_1352) * dx
                        + (т.field_1350 - а.field_1350) * dz) / длина, 0.0, 1.0);
        return Math.hypot(т.field_1352 - (а.field_1352 + dx * доля),
                          т.field_1350 - (а.field_1350 + dz * доля));
    }

    /**
     * The hostile being hidden from, set when a burrow dig is caught or a box is started.
     */
    private class_1308 моб;
    /**
     * Ticks spent in the current step; every step change resets it, and the door steps give up
     * past 200.
     */
    private int тиков;
    /**
     * Set to -1 when he already stands at the target, so no walk is started.
     */
    private int trip = -1;

    /** The burrow being hidden in. */
    private Burrow нора;
    /**
     * Whether he was underground when the burrow or box was started.
     */
    private boolean нораПодЗемлёй;
    /**
     * The mob being looked at; released through Gaze.отпустить before a door is closed.
     */
    private class_1308 глядит;
    /** Blocks of the house. */
    private Set<class_2338> дом = Set.of();
    /** Whether doors of the house get closed against hostiles. */
    private boolean закрыватьДвери;
    /** The door being closed, and the square it is closed from; null when there is none. */
    private class_2338 дверь;
    /**
     * The square to close the door from, taken together with дверь.
     */
    private class_2338 уДвери;
    /** Closing of {@link #дверь} has been started. */
    private boolean закрывает;
    /** Doors that could not be closed; skipped by the search. */
    private final Set<class_2338> неВышло = new HashSet<>();
    /** The house can be reached from outside past its doors. */
    private boolean дырявый;
    /**
     * When set, a hostile closing in during the dig or box start is pushed instead of ending the
     * attempt; cleared on lying down or finishing the box.
     */
    private boolean загнан;
    /**
     * Set 100 ticks ahead after a failed burrow; it starts far below any world time.
     */
    private long нораСноваВ = -4611686018427387904L;
    /**
     * Pushes made so far, at most 2; handed to the box and copied back if the box fails.
     */
    private int толкнул;
    /**
     * The tick before which no push is made, 12 ticks after the previous one.
     */
    private long толкнутьВ = -4611686018427387904L;
    /**
     * Set when he settles in the burrow, true if a player is within 16 blocks.
     */
    private boolean приТебе;
    /**
     * Armed when a box is started; with зарылсяСказал the hiding message is sent at most once.
     */
    private boolean сказатьЗарылся;
    private boolean зарылсяСказал;
    /** The box being built around him. */
    private Bunker коробка;

    /**
     * A hostile got into the house: hides in another room, behind the door {@code где[0]}, closing
     * it from {@code где[1]}.
     */
    private void вКомнату(BoryaEntity who, class_2338[] где, class_1308 вДоме) {
        McFriend.LOGGER.info("Боря: злой в доме — прячусь в другой комнате, за дверью {}",
                где[0].method_23854());
        // The door held so far is handed to неЗакрывать before the fields point at the new door.
        who.неЗакрывать(дверь);
        дверь = где[0];
        уДвери = где[1];
        закрывает = false;
        наШаг(Step.В_КОМНАТУ);
        тиков = 0;
        who.безЛопаты(true);
        who.удирает(true);
        who.eyes().отпустить();
        Remark.сказать(who, Lines.БОЙ_В_ДОМЕ, this, Enemies.про(вДоме));
        // Within 1 block of the closing square he just stops; otherwise, if no walk can be
        // started, he leaves the house through изДома.
        if (who.method_19538().method_1022(class_243.method_24955(где[1])) <= 1.0) {
            if (идёт(who)) who.stop();
            trip = -1;
        } else if (!послать(who, где[1])) {
            изДома(who, вДоме, null, false);
        }
    }

    /**
     * Holds in the room: walks to the door, closes it and stays behind it. Leaves the house when
     * the door is gone, time runs out or a hostile catches him.
     */
    private void вКомнате(BoryaEntity who) {
        class_2680 s = who.method_37908().method_8320(дверь);
        class_1308 нацелился = who.враги().нацелился(who);
        // Caught means the targeting hostile is within 2 blocks and can see him.
        boolean настиг = нацелился != null && нацелился.method_5739(who) < 2.0
                && нацелился.method_6057(who);

        // 1.6 blocks counts as standing at the closing square here and in the other door code.
        boolean наМесте = who.method_19538().method_1022(class_243.method_24955(уДвери)) <= 1.6;
        boolean закрывают = who.закрываетДверь();
        // Leaves when the block is no longer a door, after 200 ticks, when caught at the square
        // with the door already shut or caught away from it without a way past, when closing
        // stopped with the door still open, or when the walk ended short of the square.
        if (!(s.method_26204() instanceof class_2323) || тиков > 200
                || (настиг && (наМесте ? !s.method_11654(class_2323.field_10945)
                        : !неМимо(who, уДвери, List.of(нацелился))))
                || (закрывает && !закрывают && s.method_11654(class_2323.field_10945))
                || (!идёт(who) && !наМесте && !закрывают)) {
            изДома(who, who.враги().вДоме(who, дом), нацелился, настиг);
            return;
        }
        if (закрывают) return; // still closing it

        // The door is shut: once at the square he is hidden, and the door goes into неВышло so
        // later searches skip it; away from the square he keeps waiting.
        if (!s.method_11654(class_2323.field_10945)) {
            if (наМесте) {
                McFriend.LOGGER.info("Боря: спрятался за дверью {}", дверь.method_23854());
                неВышло.add(дверь); отДвери(who); вДоме(who);
            }
            return;
        }
        // закрывает records that closing began, so a later stop with the door still open counts as
        // failure.
        if (наМесте && !закрывает) {
            if (идёт(who)) who.stop();
            who.закрытьДверь(дверь, уДвери);
            закрывает = true;
            return;
        }
    }

    /**
     * Looks for a door through which hostiles outside could reach him and goes to close it.
     * {@code true} once a door is chosen.
     */
    private boolean закрытьЕсли(BoryaEntity who) {
        // Only with closing enabled, no close already under way and a server world.
        if (!закрыватьДвери || who.закрываетДверь() || !(who.method_37908() instanceof class_3218 мир)) return false;

        // A new search waits for the заливкаВ cooldown; one already running continues on every
        // call.
        if (поиск == null) {
            if (мир.method_8510() < заливкаВ) return false;
            поиск = new DoorSearch(who, неВышло);
        }
        // null while the search is still collecting doors.
        class_2338[] найдена = искать(who, мир);
        if (найдена == null) return false;
        дверь = найдена[0];
        уДвери = найдена[1];
        закрывает = false;
        наШаг(Step.ДВЕРЬ);
        тиков = 0;
        // Within 1.6 blocks of the door he closes it from where he stands.
        if (доДвери(who, найдена[0]) <= 1.6) {
            if (идёт(who)) who.stop();
            trip = -1;
        } else if (!послать(who, найдена[1])) {
            // The door cannot be reached: stays home as it is
            McFriend.LOGGER.info("Боря: к двери не пройти — сижу дома как есть");
            // The unreachable door goes into неВышло, so the next search skips it.
            неВышло.add(найдена[0]); отДвери(who); вДоме(who);
        }
        return true;
    }

    /** Walks to the chosen door and closes it. */
    private void кДвери(BoryaEntity who) {
        // When опасноДома returns true nothing else happens this tick.
        if (опасноДома(who)) return;
        class_2680 s = who.method_37908().method_8320(дверь);
        if (!(s.method_26204() instanceof class_2323) || !s.method_11654(class_2323.field_10945)) {
            // Already shut, or no longer a door
            McFriend.LOGGER.info("Боря: дверь {} закрыта — сижу дома", дверь.method_23854());
            отДвери(who); вДоме(who);
            return;
        }
        // A player at the door is remembered in ждётУ and the door is dropped, so a later search
        // can choose it again.
        if (who.method_37908() instanceof class_3218 мир && тыУ(мир, дверь)) {
            McFriend.LOGGER.info("Боря: ты у двери {} — жду, пока отойдёшь", дверь.method_23854());
            ждётУ = дверь;
            отДвери(who); вДоме(who);
            return;
        }
        // The door is known to be open here, so a stopped close means it failed.
        if (тиков > 200 || (закрывает && !who.закрываетДверь())) {
            McFriend.LOGGER.info("Боря: дверь {} закрыть не вышло — сижу дома как есть", дверь.method_23854());
            неВышло.add(дверь);
            отДвери(who); вДоме(who);
            return;
        }
        if (закрывает) return; // still closing it
        // Looks at the nearest hostile within 32 blocks while walking.
        глядетьНа(who, who.враги().ближний(who, 32.0));
        boolean уДвери = доДвери(who, дверь) <= 1.6;
        if (идёт(who) && !уДвери) return;
        // A walk that stopped between 1.6 and 2.2 blocks still closes from there; beyond 2.2 the
        // door is given up.
        if (!уДвери && доДвери(who, дверь) > 2.2) {
            // The walk ended out of reach of the door
            McFriend.LOGGER.info("Боря: до двери {} не дошёл — сижу дома как есть", дверь.method_23854());
            неВышло.add(дверь);
            отДвери(who); вДоме(who);
            return;
        }
        if (идёт(who)) who.stop();
        if (глядит != null) { Gaze.отпустить(who, глядит); глядит = null; }
        // this.уДвери is the closing square; the local уДвери is only the in-reach flag.
        who.закрытьДверь(дверь, this.уДвери);
        закрывает = true;
    }

    /** Horizontal distance to the door. */
    private static double доДвери(BoryaEntity who, class_2338 дверь) {
        // Horizontal length of the offset from his position to the door's point.
        return who.method_19538().method_1020(class_243.method_24955(дверь)).method_37267();
    }

    /**
     * Drops the door and any search; заливкаВ set to 0 lets the next search start without the
     * cooldown.
     */
    private void отДвери(BoryaEntity who) {
        who.неЗакрывать(дверь);
        дверь = null;
        уДвери = null;
        закрывает = false;
        заливкаВ = 0;
        поиск = null;
    }

    /** A door search spread over several ticks, one flood each. */
    private static final class DoorSearch {
        /** The known hostiles and where they stood when the search began. */
        final List<class_1308> злые = new ArrayList<>();
        /**
         * Parallel to злые: где[i] is where злые[i] stood when it was counted, and the search uses
         * these fixed points.
         */
        final List<class_2338> где = new ArrayList<>();
        /**
         * Copy of неВышло plus every door found, so each flood must find a new door.
         */
        final Set<class_2338> мимо;
        /** Doors found so far. */
        final List<Breach.Result> двери = new ArrayList<>();
        /**
         * At least 3, raised to the largest method_5850 of the counted hostiles, and passed to
         * Breach.найти.
         */
        int падение = 3;
        /**
         * Floods, cells and nanoseconds, kept only for the log line.
         */
        int заливок;
        int клеток;
        long нс;

        /**
         * Only living hostiles that враги().знает are counted.
         */
        DoorSearch(BoryaEntity who, Set<class_2338> неВышло) {
            this.мимо = new HashSet<>(неВышло);
            for (class_1308 м : who.враги().злые()) {
                if (!м.method_5805() || !who.враги().знает(м)) continue;
                злые.add(м);
                где.add(м.method_24515());
                падение = Math.max(падение, м.method_5850());
            }
        }

        /**
         * A hostile already counted is ignored; a new one is recorded where it stands now.
         */
        void учесть(class_1308 м) {
            if (злые.contains(м)) return;
            злые.add(м);
            где.add(м.method_24515());
            падение = Math.max(падение, м.method_5850());
        }
    }

    /**
     * null when no search is running.
     */
    private DoorSearch поиск;
    /** The next door search does not start before this tick. */
    private long заливкаВ;

    /**
     * One flood of the search. Returns {@code null} until four doors are found or the flood gives
     * another result; then picks a door.
     */
    private class_2338[] искать(BoryaEntity who, class_3218 мир) {
        DoorSearch п = поиск;
        long с = System.nanoTime();
        // Every flood starts from his current block and skips the doors in мимо.
        Breach.Result итог = Breach.найти(мир, who.method_24515(), дом, п.где, п.падение, п.мимо);
        п.нс += System.nanoTime() - с;
        п.клеток += итог.клеток();
        п.заливок++;
        // A found door is kept and excluded; under four doors the search goes on next tick.
        if (итог.вид() == Breach.Kind.ДВЕРЬ) {
            п.двери.add(итог);
            п.мимо.add(итог.дверь());
            if (п.двери.size() < 4) return null;
        } else if (итог.вид() == Breach.Kind.ДЫРЯВЫЙ && п.двери.isEmpty() && !дырявый
                && дом.contains(who.method_24515())) {
            дырявый = true;
            McFriend.LOGGER.info("Боря: дом дырявый — с улицы дойдут мимо дверей, двери не трогаю"
                    + " (заливка {} клеток)", п.клеток);
        }
        // Any non-door result or the fourth door ends the search, and the next one waits 10 ticks.
        поиск = null;
        заливкаВ = мир.method_8510() + 10;
        return выбрать(who, мир, п);
    }

    /**
     * Picks the door whose inside square is nearest to him, skipping doors a hostile is closer to
     * and doors a player stands at.
     */
    private class_2338[] выбрать(BoryaEntity who, class_3218 мир, DoorSearch п) {
        Breach.Result лучше = null;
        double ближе = Double.MAX_VALUE;
        for (Breach.Result д : п.двери) {
            class_243 середина = class_243.method_24953(д.дверь());
            double мне = who.method_19538().method_1022(середина);
            // Skips the door when any counted hostile is now nearer to its centre than he is.
            if (п.злые.stream().anyMatch(м -> м.method_19538().method_1022(середина) < мне)) continue;
            if (тыУ(мир, д.дверь())) {
                if (!д.дверь().equals(ждётУ)) { // log it once per door
                    ждётУ = д.дверь();
                    McFriend.LOGGER.info("Боря: ты у двери {} — жду, пока отойдёшь", д.дверь().method_23854());
                }
                continue;
            }
            // Distance to the door's inside square decides the choice; the smaller wins.
            double даль = who.method_5707(class_243.method_24955(д.изнутри()));
            if (даль < ближе) { ближе = даль; лучше = д; }
        }
        // No eligible door: null, and ждётУ keeps the last door a player stood at.
        if (лучше == null) return null;
        // Cleared once a door is chosen, so a player at a door is logged again later.
        ждётУ = null;
        McFriend.LOGGER.info("Боря: с улицы дойдут через дверь {} — иду закрыть (дверей {}, заливок {}"
                        + " по тику, {} клеток, {} мс)",
                лучше.дверь().method_23854(), п.двери.size(), п.заливок, п.клеток,
                String.format(Locale.ROOT, "%.2f", п.нс / 1_000_000.0));
        // Door first, inside square second, as закрытьЕсли reads them into дверь and уДвери.
        return new class_2338[] { лучше.дверь(), лучше.изнутри() };
    }

    /** The door a player was last seen standing at. */
    private class_2338 ждётУ;

    /** Whether a living player stands right at the door. */
    private static boolean тыУ(class_3218 мир, class_2338 дверь) {
        class_243 середина = class_243.method_24955(дверь);
        // Counts a player that passes class_1301.field_6155, is alive, and is under 2 blocks away
        // both vertically and horizontally; a player exactly 2 blocks off does not count.
        for (class_1657 ты : мир.method_18456())
            if (class_1301.field_6155.test(ты) && ты.method_5805()
                    && Math.abs(ты.method_23318() - середина.field_1351) < 2.0
                    && ты.method_19538().method_1020(середина).method_37267() < 2.0)
                return true;
        return false;
    }

    /** Hides in a burrow, or runs away if there is none. */
    private boolean вНору(BoryaEntity who, class_3218 мир, boolean говорить) {
        // Returns false after starting the run, so the caller knows no burrow was found.
        if (зарыться(who, мир, говорить)) return true;
        McFriend.LOGGER.info("Боря: злой нацелился — спрятаться негде, бегу прочь");
        прочь(who);
        return false;
    }

    private boolean зарыться(BoryaEntity who, class_3218 мир, boolean говорить) {
        Burrow нора = Burrow.найтиБезДома(who, мир);
        // No burrow leaves every field as it was.
        if (нора == null) return false;
        McFriend.LOGGER.info("Боря: злой нацелился — прячусь: {}", нора);
        if (говорить) {
            // The remark's tags describe the моб field set earlier, plus the tags from небо.
            Set<String> метки = new HashSet<>(Enemies.про(моб));
            метки.addAll(небо(who));
            Remark.сказать(who, Lines.БОЙ_НОРА, this, метки);
        }
        this.нора = нора;
        нораПодЗемлёй = Where.подЗемлёй(мир, who.method_24515());
        наШаг(Step.НОРА);
        тиков = 0;
        изНорыЗабыть();
        who.безЛопаты(true);
        who.удирает(true);
        who.eyes().отпустить();
        return true;
    }

    /** Digging into the burrow; runs if caught before lying down. */
    private void прячется(BoryaEntity who, class_3218 мир) {
        class_1308 нацелился = who.враги().нацелился(who);
        // Caught before lying down and not cornered, he drops the burrow and tries наСтолб, else
        // runs.
        if (нацелился != null && нацелился.method_5739(who) < 2.0 && !нора.лёг && !загнан) {
            нора = null;
            моб = нацелился;
            if (наСтолб(who, мир, нацелился)) return;
            McFriend.LOGGER.info("Боря: прятался — настиг, бегу");
            прочь(who);
            return;
        }
        // Cornered, he pushes the hostile instead, at most twice and 12 ticks apart, and keeps
        // digging.
        if (нацелился != null && загнан && !нора.лёг && нацелился.method_5739(who) < 2.0
                && толкнул < 2 && мир.method_8510() >= толкнутьВ) {
            толкнул++;
            толкнутьВ = мир.method_8510() + 12L;
            Bunker.оттолкнуть(who, нацелился);
        }
        // When the burrow's tick fails, burrows are held back 100 ticks and he runs.
        if (!нора.tick(who, мир)) {
            McFriend.LOGGER.info("Боря: спрятаться не вышло — {}", нора);
            нора = null;
            нораСноваВ = мир.method_8510() + 100L;
            прочь(who);
            return;
        }
        // лечь runs on every tick while лёг; the step changes to В_НОРЕ only when the burrow
        // reaches ЛЕЖИТ.
        if (нора.лёг) {
            лечь(who);
            if (нора.шаг == Burrow.Step.ЛЕЖИТ) {
                if (нора.ниша()) нора.лицомКВыходу(who);
                приТебе = игрок(who, 16.0) != null;
                наШаг(Step.В_НОРЕ);
                тиков = 0;
                загнан = false;
                зарылся(who, мир);
            }
        }
    }

    /** Tells the nearest living player where he hid, once. */
    private void зарылся(BoryaEntity who, class_3218 мир) {
        // Only after a box armed сказатьЗарылся; the message goes to the nearest living player
        // within 512 blocks with his block coordinates, and its key depends on нораСтоя.
        if (сказатьЗарылся && !зарылсяСказал) {
            сказатьЗарылся = false;
            зарылсяСказал = true;
            class_1657 кому = мир.method_8604(who.method_23317(), who.method_23318(), who.method_23321(), 512.0,
                    кто -> кто.method_5805());
            if (кому != null) {
                кому.method_7353(class_2561.method_43469(who.нораСтоя() ? "mcfriend.box.hid"
                        : "mcfriend.burrow.hid",
                        new Object[]{who.method_31477(), who.method_31478(), who.method_31479()}), false);
            }
            return;
        }
    }

    /** Walls himself into a box of blocks around where he stands. */
    private boolean вКоробку(BoryaEntity who, class_3218 мир, class_1308 от, boolean говорить) {
        // No place for a box means false with nothing changed.
        Bunker коробка = Bunker.вокруг(who, мир, от);
        if (коробка == null) return false;
        // A hostile within 1.5 blocks: наСтолб first; not cornered means giving up, cornered means
        // a limited push before building.
        if (от != null && от.method_5739(who) < 1.5) {
            if (наСтолб(who, мир, от)) return true;
            if (!загнан) return false;
            if (толкнул < 2 && мир.method_8510() >= толкнутьВ) {
                толкнул++;
                толкнутьВ = мир.method_8510() + 12L;
                Bunker.оттолкнуть(who, от);
            }
        }
        McFriend.LOGGER.info("Боря: {} в {} бл — окапываюсь в {}",
                от != null ? от.method_5864().method_5897().getString() : "злых нет",
                от != null ? String.format(Locale.ROOT, "%.1f", от.method_5739(who)) : "-",
                коробка.низ.method_23854());
        if (говорить) {
            Remark.сказать(who, Lines.БОЙ_КОРОБКА, this,
                    от != null ? Enemies.про(от) : Set.of());
        }
        // The box keeps counting pushes from the same total.
        коробка.толкнул = толкнул;
        this.коробка = коробка;
        нораПодЗемлёй = Where.подЗемлёй(мир, who.method_24515());
        нора = null;
        моб = от;
        сказатьЗарылся = true;
        наШаг(Step.КОРОБКА);
        тиков = 0;
        // Unlike the burrow, he stands still, stops fleeing and keeps the shovel while building.
        if (идёт(who)) who.stop();
        who.удирает(false);
        who.безЛопаты(false);
        who.eyes().отпустить();
        коробка.держать(who);
        return true;
    }

    private void строитКоробку(BoryaEntity who, class_3218 мир) {
        // On completion the box's blocks to break are added to those already held in нораОткрыть,
        // and нораСтоя picks the box message.
        if (коробка.готов()) {
            McFriend.LOGGER.info("Боря: окопался — {} блоков, {}",
                    коробка.поставлено.size(), коробка.низ.method_23854());
            List<class_2338> ломать = new ArrayList<>(who.нораОткрыть());
            ломать.addAll(коробка.чтоЛомать(who, мир));
            who.нораОткрыть(ломать);
            who.нораСтоя(true);
            коробка = null;
            загнан = false;
            наШаг(Step.В_КОРОБКЕ);
            тиков = 0;
            изНорыЗабыть();
            зарылся(who, мир);
            return;
        }
        // Building continues while he stays in place and строить succeeds; while the box waits he
        // looks at a visible targeting hostile.
        if (коробка.наМесте(who) && коробка.строить(who, мир)) {
            if (коробка.ждёт()) {
                class_1308 нацелился = who.враги().нацелился(who);
                if (нацелился != null && who.method_6057(нацелился)) Gaze.глазами(who, нацелился);
            }
            return;
        }
        McFriend.LOGGER.info("Боря: коробка не вышла — поставил {}", коробка.поставлено.size());
        // The push count returns from the box so the limit of two still holds.
        толкнул = коробка.толкнул;
        коробка = null;
        class_1308 нацелился = who.враги().нацелился(who);
        if (нацелился == null || !наСтолб(who, мир, нацелился)) прочь(who);
    }

    private static boolean злойУКоробки(BoryaEntity who) {
        // True when враги().рядом finds one within 16 blocks.
        return who.враги().рядом(who, 16.0);
    }
}
