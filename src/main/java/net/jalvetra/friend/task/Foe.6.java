/*
 * Drives a companion entity's reaction to a hostile mob as a step machine: fleeing, taking cover
 * from a shooter, building a pillar against a class_1642, shutting itself in a box or burrow, then
 * climbing out, calling to a nearby player or heading home. Every handler switches with наШаг and
 * resets тиков, so tick counters always measure time spent in the current step. Shared fields hold
 * the chased mob, the pillar and box, the call-out flags and world-time stamps that block repeats.
 * When cornered it tries the box, then the burrow, then stands still; the calm endings are спасся
 * or кончить.
 */
package net.jalvetra.friend.task;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.home.HomeMemory;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.minecraft.class_1267;
import net.minecraft.class_1308;
import net.minecraft.class_1642;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_4050;

public final class Foe implements Task {
    /**
     * The mob being fled from or watched; the pillar steps replace it with whoever targets the
     * entity from below, and going home clears it.
     */
    private class_1308 моб;
    /**
     * Ticks in the current step, reset to 0 on every step change; the burrow logic checks it
     * against 10 and 100.
     */
    private int тиков;
    private class_2338 куда;
    private Burrow нора;
    private boolean нораПодЗемлёй;
    private boolean лёжа;
    private Set<class_2338> дом = Set.of();
    /**
     * World time of calm, -1 meaning unset; taking cover resets it.
     */
    private long спокойноС = -1L;
    private long прочьВ;
    /**
     * Offset passed to прочьОт when picking a flee target.
     */
    private int прочьСдвиг;
    /**
     * Set when no flee target was found; некуда reads the old value so its log appears only on the
     * first cornering in a row.
     */
    private boolean загнан;
    /**
     * Earliest world time for another burrow attempt; starting near -2^62 makes the first check
     * pass and keeps later subtractions from overflowing.
     */
    private long нораСноваВ = -4611686018427387904L;
    private boolean самДомой;
    private boolean комнатаВыбрана;
    private boolean кНореШёл;
    private boolean кНореПодошёл;
    /**
     * Once-per-visit flags for the two burrow call-outs, cleared together by изНорыЗабыть.
     */
    private boolean крикнулТут;
    private boolean крикнулОнТут;
    /**
     * World time the player first came within 7 blocks, -1 while unset.
     */
    private long ближеС = -1L;
    private long кричалТутВ = -4611686018427387904L;
    private boolean приТебе;
    private boolean сказатьЗарылся;
    private Pillar столб;
    private Bunker коробка;
    /**
     * Current head-turn offset in degrees, and the tick until which it is held.
     */
    private float сторонаВНоре;
    private int сторонаВНореДо;
    /**
     * Set when the player's stored reply starts an immediate dig-out.
     */
    private boolean сразуИдём;

    /** Every 10 ticks: if a wall of the box was broken, re-close it or run. */
    private boolean пробита(BoryaEntity who, class_3218 мир) {
        // The check runs only every 10 ticks; whenever a hole is found it returns true so the
        // caller stops its own tick, whether the box was re-closed, a flight began or the entity
        // gave up as safe.
        if (who.field_6012 % 10 == 0 && дыра(who, мир)) {
            class_1308 от = who.враги().нацелился(who);
            McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u043a\u043e\u0440\u043e\u0431\u043a\u0443 \u043f\u0440\u043e\u0431\u0438\u043b\u0438");
            if (вКоробку(who, мир, от, false)) {
                return true;
            }
            // Clears the recorded openings before leaving so later hole checks do not see the old
            // box.
            who.нораОткрыть(List.of());
            // Flees from whoever targets it now, falling back to the remembered mob, but only if
            // that one still passes method_5805.
            class_1308 кто = от != null ? от : моб;
            if (кто != null && кто.method_5805()) {
                бежать(who, кто, null);
            } else {
                спасся(who);
            }
            return true;
        }
        return false;
    }

    /**
     * Any recorded opening whose block state reports method_26215 counts as a breach; an empty
     * list never does.
     */
    private boolean дыра(BoryaEntity who, class_3218 мир) {
        for (class_2338 где : who.нораОткрыть()) {
            if (мир.method_8320(где).method_26215()) {
                return true;
            }
        }
        return false;
    }

    private boolean наСтолб(BoryaEntity who, class_3218 мир, class_1308 от) {
        // Only a class_1642 foe triggers a pillar, and only if Pillar.под returns a plan.
        Pillar столб = от instanceof class_1642 ? Pillar.под(who, мир, от) : null;
        if (столб == null) {
            return false;
        }
        McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: {} \u0432 {} \u0431\u043b \u2014 \u0441\u0442\u0430\u0432\u043b\u044e \u0441\u0442\u043e\u043b\u0431 \u0432 {} \u0431\u043b\u043e\u043a\u0430",
                от.method_5864().method_5897().getString(),
                String.format(Locale.ROOT, "%.1f", от.method_5739(who)),
                столб.высота);
        this.столб = столб;
        наШаг(Step.СТОЛБ);
        тиков = 0;
        // Stops any walk and turns off fleeing so the entity stays put while Pillar.держать holds
        // it in place.
        if (идёт(who)) {
            who.stop();
        }
        who.удирает(false);
        столб.держать(who);
        return true;
    }

    private void строитСтолб(BoryaEntity who, class_3218 мир) {
        // Once the pillar is done, the remark is made only once, guarded by the pillar's own
        // сказал flag.
        if (столб.готов()) {
            McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u043d\u0430 \u0441\u0442\u043e\u043b\u0431\u0435 \u2014 \u0441\u0438\u0436\u0443, \u043f\u043e\u043a\u0430 \u043d\u0435 \u0443\u0439\u0434\u0451\u0442");
            if (!столб.сказал) {
                столб.сказал = true;
                Remark.сказать(who, Lines.БОЙ_НА_СТОЛБЕ, this, Enemies.про(моб));
            }
            наШаг(Step.НА_СТОЛБЕ);
            тиков = 0;
            return;
        }
        // Keeps building only while still standing on the pillar and строить succeeds; meanwhile
        // it turns to face whoever targets it.
        if (столб.наСтолбе(who) && столб.строить(who, мир)) {
            class_1308 внизу = who.враги().нацелился(who);
            if (внизу != null) {
                моб = внизу;
                Gaze.глазами(who, внизу);
            }
            return;
        }
        McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u0441\u0442\u043e\u043b\u0431 \u043d\u0435 \u0432\u044b\u0448\u0435\u043b \u2014 \u0431\u0435\u0433\u0443");
        // Dropping the pillar before прочь keeps the pillar steps from running on a failed build.
        столб = null;
        прочь(who);
    }

    private void наСтолбе(BoryaEntity who, class_3218 мир) {
        class_1308 достаёт = Wood.достаёт(who);
        // Stays up only while still on the pillar and no mob can reach it, re-pinning its position
        // each tick.
        if (столб.наСтолбе(who) && достаёт == null) {
            столб.держать(who);
            class_1308 внизу = who.враги().нацелился(who);
            if (внизу != null) {
                моб = внизу;
                Gaze.глазами(who, внизу);
                return;
            }
            // Climbs down only when the area is calm and no hostile stands within 4 blocks of the
            // pillar.
            if (тихоРядом(who) && !злойУСтолба(who)) {
                McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u0443\u0448\u0451\u043b \u2014 \u0441\u043b\u0435\u0437\u0430\u044e, \u0440\u0430\u0437\u0431\u0438\u0440\u0430\u044f \u0441\u0442\u043e\u043b\u0431");
                наШаг(Step.СЛЕЗАЕТ);
                тиков = 0;
            }
            return;
        }
        McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u0441\u043e \u0441\u0442\u043e\u043b\u0431\u0430 \u2014 {}",
                достаёт != null
                ? "\u0434\u043e\u0441\u0442\u0430\u0451\u0442 " + достаёт.method_5864().method_5897().getString()
                : "\u0441\u0431\u0438\u043b\u0438");
        столб = null;
        // Knocked off or reached: flees from the reaching mob, else from the current targeter,
        // else counts itself safe.
        class_1308 от = достаёт != null ? достаёт : who.враги().нацелился(who);
        if (от != null) {
            бежать(who, от, null);
        } else {
            спасся(who);
        }
    }

    /** A living hostile within 4 blocks horizontally of the pillar. */
    private static boolean злойУСтолба(BoryaEntity who) {
        for (class_1308 м : who.враги().злые()) {
            if (м.method_5805()
                    && Math.hypot(м.method_23317() - who.method_23317(), м.method_23321() - who.method_23321()) <= 4.0) {
                return true;
            }
        }
        return false;
    }

    private void слезает(BoryaEntity who, class_3218 мир) {
        // Being targeted again sends it back up; тиков is not reset here.
        if (who.враги().нацелился(who) != null) {
            McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u0441\u043b\u0435\u0437\u0430\u043b \u2014 \u0441\u043d\u043e\u0432\u0430 \u043d\u0430\u0446\u0435\u043b\u0438\u043b\u0441\u044f, \u043d\u0430\u0432\u0435\u0440\u0445");
            наШаг(Step.СТОЛБ);
            return;
        }
        // The pillar is released only after разобрать reports it fully taken down, so this repeats
        // every tick until then.
        if (столб.разобрать(who, мир)) {
            McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u0441\u043b\u0435\u0437, \u0441\u0442\u043e\u043b\u0431 \u0440\u0430\u0437\u043e\u0431\u0440\u0430\u043b");
            столб = null;
            спасся(who);
        }
    }

    /** Lies down in a low burrow, stands in a box or a full-height niche; stops horizontal motion. */
    private void лечь(BoryaEntity who) {
        // Lies down when not in a box and the spot is low: the burrow's ниша answer if a burrow is
        // set, otherwise Burrow.вРост for the current spot.
        if (!who.нораСтоя() && (нора != null ? !нора.ниша() : !Burrow.вРост(who))) {
            лёжа = true;
            who.удирает(false);
            // The pose is set only when it differs, so it is not re-applied every tick.
            if (!who.method_41328(class_4050.field_18078)) {
                who.method_18380(class_4050.field_18078);
            }
            class_243 v = who.method_18798();
            // Both branches zero horizontal velocity while keeping the vertical part, so it can
            // still fall but not slide.
            who.method_18800(0.0, v.field_1351, 0.0);
            return;
        }
        лёжа = false;
        if (who.method_41328(class_4050.field_18078)) {
            who.method_18380(class_4050.field_18076);
        }
        class_243 стоя = who.method_18798();
        who.method_18800(0.0, стоя.field_1351, 0.0);
    }

    /**
     * Last tick this method ran; starting at -1000 makes the first call log.
     */
    private int вНореБыл = -1000;
    static final int НОРА_СНОВА = 100;
    static final double ЗЛОЙ_НА_ПОДХОДЕ = 8.0;
    static final double ЗАГНАЛ_БЛИЖЕ = 4.0;
    static final double ВЫЗЫВАТЕЛЬ_ДОСТАЁТ = 22.0;
    static final double ВЫЗЫВАТЕЛЬ_ДАЛЬ = 26.0;
    static final double ВЫЗЫВАТЕЛЬ_НЕ_ДАЛЬШЕ = 42.0;
    static final double ВЫЗЫВАТЕЛЬ_ЗАБЫТЬ = 48.0;

    /** Crouches, looks around and now and then turns the head to a random side. */
    private void бояться(BoryaEntity who) {
        if (!лёжа) {
            who.присесть(true);
        }
        who.осматриваться();
        // Logs only after a gap of more than 40 ticks, once per stay rather than every tick.
        if (who.field_6012 - вНореБыл > 40) {
            McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u0432 \u043d\u043e\u0440\u0435 \u2014 {}, \u0433\u043e\u043b\u043e\u0432\u0430 \u043f\u043e \u0441\u0442\u043e\u0440\u043e\u043d\u0430\u043c, \u043b\u0438\u0446\u043e \u0441\u0442\u0440\u0430\u0445",
                    лёжа ? "\u043b\u0451\u0436\u0430" : "\u043f\u0440\u0438\u0441\u0435\u043b");
        }
        вНореБыл = who.field_6012;
        // Keeps the current head turn until its deadline; a deadline over 120 ticks ahead, which
        // the setter below never makes, is treated as stale.
        if (who.field_6012 < сторонаВНореДо && сторонаВНореДо - who.field_6012 <= 120) {
            return;
        }
        // A turn of 20 to 60 degrees, flipped to the other side each time, so a previous +35 makes
        // the new value negative.
        float угол = 20.0F + who.method_59922().method_43057() * 40.0F;
        сторонаВНоре = сторонаВНоре > 0.0F ? -угол : угол;
        // About 30% of turns add a pitch between -5 and -20; the rest stay level.
        float наклон = who.method_59922().method_43057() < 0.3F
                ? -(5.0F + who.method_59922().method_43057() * 15.0F) : 0.0F;
        // The next turn comes at least 40 ticks later, with a random extra from method_43048(61).
        сторонаВНореДо = who.field_6012 + 40 + who.method_59922().method_43048(61);
        // The look target lies 8 blocks from the eyes along body yaw plus the offset.
        class_243 куда = who.method_33571()
                .method_1019(class_243.method_1030(наклон, who.field_6283 + сторонаВНоре)
                .method_1021(8.0));
        who.eyes().смотреть(куда, false);
        // The second argument is the remaining hold in ticks over 20, plus 0.5; 60 ticks give 3.5.
        who.eyes().выходка(16, (сторонаВНореДо - who.field_6012) / 20.0F + 0.5F);
    }

    private boolean ночьДляНоры(class_3218 мир) {
        // True only when method_23886 holds, difficulty is not class_1267.field_5801 and the
        // burrow is not underground.
        return мир.method_23886() && мир.method_8407() != class_1267.field_5801 && !нораПодЗемлёй;
    }

    private void вНоре(BoryaEntity who, class_3218 мир) {
        // Pose and fear run every tick before anything can leave the burrow.
        лечь(who);
        бояться(who);
        boolean вКоробке = who.нораСтоя();
        // A box is checked for breached walls, an open burrow for being dug open by a player;
        // either one ends this tick.
        if (вКоробке && пробита(who, мир)) {
            return;
        }
        if (!вКоробке && откопали(who, мир)) {
            return;
        }
        // Calm needs 10 ticks in the burrow and a quiet burrow; a box also needs 100 ticks and no
        // hostile beside it.
        boolean тихо = тиков >= 10 && тихоУНоры(who)
                && (!вКоробке || !злойУКоробки(who) && тиков >= 100);
        кричатьИзНоры(who, тихо);
        boolean вНише = !вКоробке && (нора != null ? нора.ниша() : Burrow.вРост(who));
        // Normal waiting runs unless the entity is in a box or niche and
        // ЗлойВШахте.изКоробкиНаверх returns true; in that case the burrow is dropped and the task
        // ends.
        if (!вКоробке && !вНише
                || !ЗлойВШахте.изКоробкиНаверх(who, мир, тихо)) {
            // At night, unless heading home unhurt, it stays hidden and leaves only to be
            // escorted.
            if (ночьДляНоры(мир) && (!who.вПутиДомой() || who.ранен())) {
                // The stored reply is compared with a fixed string and cleared, so it triggers one
                // immediate dig-out.
                if ("\u043f\u0440\u043e\u0432\u043e\u0436\u0443".equals(who.ответПроводить())) {
                    who.ответПроводить("");
                    сразуИдём = true;
                    наШаг(Step.ВЫКАПЫВАЕТСЯ);
                    тиков = 0;
                    return;
                }
                if (игрок(who, 4.0) != null && !who.отказалиПроводить() && тихо) {
                    наШаг(Step.ВЫКАПЫВАЕТСЯ);
                    тиков = 0;
                }
                return;
            }
            // In daytime a box opens as soon as it is calm; a burrow also needs 200 quiet ticks or
            // a player within 4 blocks.
            if (вКоробке ? тихо
                    : тихо && (who.враги().тихо() >= 200L || игрок(who, 4.0) != null)) {
                наШаг(Step.ВЫХОДИТ);
                тиков = 0;
                return;
            }
            return;
        }
        who.нораОткрыть(List.of());
        коробка = null;
        нора = null;
        лёжа = false;
        who.method_18380(class_4050.field_18076);
        кончить(who);
    }

    private static Set<class_2338> домРядом(BoryaEntity who, class_3218 мир) {
        HomeMemory.Дом дом = who.дом().дом();
        // Home positions are gathered within 100 only if a home is recorded and its base passes
        // the method_8477 check; otherwise the set is empty.
        if (дом != null && мир.method_8477(class_2338.method_49637(дом.x(), дом.низ(), дом.z()))) {
            return Burrow.местаДома(who, мир, 100.0);
        }
        return Set.of();
    }

    private static boolean тихоРядом(BoryaEntity who) {
        Enemies враги = who.враги();
        // Calm means nobody targets the entity, no enemy within 16 blocks and the quiet counter at
        // 100 or more.
        return враги.нацелился(who) == null && враги.ближний(who, 16.0) == null
                && враги.тихо() >= 100L;
    }

    private static boolean тихоУНоры(BoryaEntity who) {
        class_1657 ты = игрок(who, 7.0);
        // With a player within 7 blocks, calm means no hostiles around the burrow as seen from
        // that player; otherwise the general test decides.
        return ты != null ? who.враги().уНоры(who, ты).isEmpty() : тихоРядом(who);
    }

    /** A player nearby opened the burrow's entrance. */
    private boolean откопали(BoryaEntity who, class_3218 мир) {
        class_1657 ты = игрок(who, 8.0);
        // Polls only every 5 ticks and only with a player within 8 blocks.
        if (ты != null && who.field_6012 % 5 == 0) {
            // Uses the entrance list when present, otherwise the recorded openings.
            List<class_2338> вход = who.нораВход().isEmpty() ? who.нораОткрыть()
                    : who.нораВход();
            if (вход.stream().noneMatch(где -> мир.method_8320(где).method_26215())) {
                return false;
            }
            McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u0442\u044b \u043c\u0435\u043d\u044f \u043e\u0442\u043a\u043e\u043f\u0430\u043b");
            List<class_1308> злые = who.враги().уНоры(who, ты);
            // With hostiles still near and room to stand, it breaks out and flees from the first
            // of them.
            if (!злые.isEmpty() && Burrow.вРост(who)) {
                who.нораОткрыть(List.of());
                лёжа = false;
                who.method_18380(class_4050.field_18076);
                бежать(who, злые.get(0), null);
                return true;
            }
            // At night, unless escort was refused, it digs out; otherwise it just exits.
            наШаг(ночьДляНоры(мир) && !who.отказалиПроводить()
                    ? Step.ВЫКАПЫВАЕТСЯ : Step.ВЫХОДИТ);
            тиков = 0;
            return true;
        }
        return false;
    }

    private void вылезКТебе(BoryaEntity who, class_3218 мир, class_1657 ты) {
        McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u0432\u044b\u043b\u0435\u0437 \u043a \u0442\u0435\u0431\u0435{}",
                приТебе
                ? ", \u0437\u0430\u0440\u044b\u043b\u0441\u044f \u043f\u0440\u0438 \u0442\u0435\u0431\u0435" : "");
        // If it called out within the last 100 world ticks, or the remark is not made, it plays
        // expression 9 instead.
        if (мир.method_8510() - кричалТутВ < 100L
                || !Remark.сказать(who, Lines.БОЙ_ВЫЛЕЗ, this, тыПришёл())) {
            who.eyes().выходка(9, 1.0F);
        }
        class_2338 место = Spots.near(who.method_37908(), Spots.of(who.method_37908()), ты.method_24515(), 1, 4,
                4, 3, ты.method_24515(), who.method_17682());
        // Walks only to a spot near the player that differs from its own position; no spot, or a
        // path that fails, ends the task.
        if (место != null && !место.equals(who.method_24515())) {
            наШаг(Step.ВЫШЕЛ_К_ТЕБЕ);
            тиков = 0;
            who.hurry(true);
            if (!послать(who, место)) {
                кончить(who);
            }
            return;
        }
        кончить(who);
    }

    private Set<String> тыПришёл() {
        // The tag is left out when it burrowed next to the player.
        return приТебе ? Set.of() : Set.of("\u0442\u044b \u043f\u0440\u0438\u0448\u0451\u043b");
    }

    private void вышелКТебе(BoryaEntity who) {
        if (бежатьЕсли(who)) {
            return;
        }
        // Ends once it stops walking or after 100 ticks, unless бежатьЕсли started a flight first.
        if (!идёт(who) || тиков > 100) {
            кончить(who);
        }
    }

    /** Calls out of the burrow to a player who comes close or walks away. */
    private void кричатьИзНоры(BoryaEntity who, boolean тихо) {
        class_1657 ты = игрок(who, 16.0);
        // With no player within 16 blocks the distance is treated as infinite, so every near zone
        // fails.
        double даль = ты == null ? Double.MAX_VALUE : ты.method_5739(who);
        long сейчас = who.method_37908().method_8510();
        if (даль <= 4.0) {
            кНореПодошёл = true;
        }
        if (даль <= 7.0) {
            кНореШёл = true;
            if (ближеС < 0L) {
                ближеС = сейчас;
            }
            // The "here" call needs calm, the player between 4 and 7 blocks, and at least 40 world
            // ticks since first coming within 7.
            if (тихо && !крикнулТут && даль > 4.0 && сейчас - ближеС >= 40L) {
                крикнулТут = true;
                кричалТутВ = сейчас;
                McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u0438\u0437 \u043d\u043e\u0440\u044b \u0442\u0435\u0431\u0435 \u2014 \u00ab\u044f \u0442\u0443\u0442\u00bb");
                Remark.сказать(who, Lines.БОЙ_Я_ТУТ, this, тыПришёл());
            } else if (!тихо && !крикнулОнТут && тиков >= 10) {
                крикнулОнТут = true;
                int злых = who.враги().уНоры(who, ты).size();
                McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u0438\u0437 \u043d\u043e\u0440\u044b \u0442\u0435\u0431\u0435 \u2014 \u00ab\u043e\u043d \u0435\u0449\u0451 \u0442\u0443\u0442\u00bb, \u0437\u043b\u044b\u0445 {}",
                        злых);
                Remark.сказать(who, Lines.БОЙ_ОН_ТУТ, this,
                        Set.of(злых > 1 ? "\u043c\u043d\u043e\u0433\u043e \u0437\u043b\u044b\u0445"
                        : "\u043e\u0434\u0438\u043d \u0437\u043b\u043e\u0439"));
            }
            return;
        }
        // Leaving the 7-block zone restarts the 40-tick wait; between 7 and 10 blocks the flags
        // stay set.
        ближеС = -1L;
        // A player who came within 7 and then went past 10 gets a call only if never closer than
        // 4; afterwards all flags reset so a return can trigger them again.
        if (даль > 10.0 && кНореШёл) {
            if (!кНореПодошёл) {
                McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u0438\u0437 \u043d\u043e\u0440\u044b \u0442\u0435\u0431\u0435 \u2014 \u00ab\u043d\u0435 \u0443\u0445\u043e\u0434\u0438\u00bb");
                Remark.сказать(who, Lines.БОЙ_НЕ_УХОДИ, this);
            }
            изНорыЗабыть();
        }
    }

    private void изНорыЗабыть() {
        кНореШёл = false;
        кНореПодошёл = false;
        крикнулТут = false;
        крикнулОнТут = false;
        ближеС = -1L;
    }

    private boolean домойСам(BoryaEntity who, class_3218 мир) {
        Set<class_2338> места = домРядом(who, мир);
        // No usable home centre means no trip home and false.
        class_2338 место = Burrow.серединаДома(места);
        if (место == null) {
            return false;
        }
        дом = места;
        самДомой = true;
        моб = null;
        наШаг(Step.ДОМОЙ);
        тиков = 0;
        комнатаВыбрана = false;
        who.безЛопаты(true);
        who.hurry(true);
        who.догоняет(true);
        who.eyes().отпустить();
        // If the walk cannot start, the home flag is undone and вольно ends the episode.
        if (послать(who, место)) {
            return true;
        }
        самДомой = false;
        вольно(who);
        return false;
    }

    private void выходит(BoryaEntity who, class_3218 мир) {
        // In a box, being targeted again re-closes it instead of exiting.
        if (who.нораСтоя() && who.враги().нацелился(who) != null
                && вКоробку(who, мир, who.враги().нацелился(who), false)) {
            McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u0432\u044b\u0445\u043e\u0434\u0438\u043b \u0438\u0437 \u043a\u043e\u0440\u043e\u0431\u043a\u0438 \u2014 \u0441\u043d\u043e\u0432\u0430 \u043d\u0430\u0446\u0435\u043b\u0438\u043b\u0441\u044f, \u0437\u0430\u043a\u0440\u044b\u0432\u0430\u044e\u0441\u044c");
            return;
        }
        // Stays lying until Burrow.открыть reports the exit open, then stands up.
        if (!Burrow.открыть(who, мир, this)) {
            лечь(who);
            return;
        }
        лёжа = false;
        who.method_18380(class_4050.field_18076);
        class_1657 ты = игрок(who, 7.0);
        // A nearby player who did not fight gets the entity's attention: it flees from the
        // hostiles near the burrow, or comes out to that player.
        if (ты != null && !тыДрался(ты)) {
            List<class_1308> злые = who.враги().уНоры(who, ты);
            if (!злые.isEmpty()) {
                бежать(who, злые.get(0), null);
            } else {
                вылезКТебе(who, мир, ты);
            }
            return;
        }
        спасся(who);
    }

    /** Takes cover from a shooter, otherwise runs away from the mob. */
    private void прочь(BoryaEntity who) {
        class_1308 стрелок = who.враги().стрелок(who);
        // Cover is searched only when a shooter exists; cover wins over plain flight.
        class_2338 укрытие = стрелок != null ? укрытие(who, стрелок) : null;
        if (укрытие != null) {
            McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u0441\u0442\u0440\u0435\u043b\u044f\u044e\u0442 \u2014 \u0432 \u0443\u043a\u0440\u044b\u0442\u0438\u0435 {}",
                    укрытие.method_23854());
            Remark.сказать(who, Lines.БОЙ_СТРЕЛЯЕТ, this);
            моб = стрелок;
            наШаг(Step.УКРЫТИЕ);
            тиков = 0;
            спокойноС = -1L;
            who.безЛопаты(true);
            who.удирает(true);
            послать(who, укрытие);
            return;
        }
        // Flees from the remembered mob while it passes method_5805, else from the current
        // targeter; with neither, the task ends.
        class_1308 от = моб != null && моб.method_5805() ? моб : who.враги().нацелился(who);
        if (от == null) {
            кончить(who);
            return;
        }
        моб = от;
        наШаг(Step.ПРОЧЬ);
        тиков = 0;
        // Picks a target about 14 blocks away from the mob, shifted by прочьСдвиг; with no target
        // it is cornered.
        class_2338 цель = прочьОт(who, от, 14.0, прочьСдвиг);
        who.безЛопаты(true);
        who.удирает(true);
        // Records when this flight began.
        прочьВ = who.method_37908().method_8510();
        if (цель != null) {
            загнан = false;
            глядетьНа(who, null);
            послать(who, цель);
        } else {
            некуда(who);
        }
    }

    /** Cornered: box, then burrow; failing both, stands and watches the mob. */
    private void некуда(BoryaEntity who) {
        class_3218 мир = (class_3218) who.method_37908();
        // Keeps the old cornered flag before setting it, so the log below appears once per
        // cornering.
        boolean был = загнан;
        загнан = true;
        куда = null;
        if (вКоробку(who, мир,
                моб != null && моб.method_5805() ? моб : who.враги().нацелился(who), false)) {
            return;
        }
        // The burrow is tried only after нораСноваВ, and a success flags that the burrow should be
        // announced.
        if (мир.method_8510() >= нораСноваВ && зарыться(who, мир, false)) {
            сказатьЗарылся = true;
            return;
        }
        // Neither worked: it stops fleeing and stays in place.
        who.удирает(false);
        if (!был) {
            McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u0431\u0435\u0436\u0430\u0442\u044c \u043f\u0440\u043e\u0447\u044c \u043d\u0435\u043a\u0443\u0434\u0430, \u0437\u0430\u0440\u044b\u0442\u044c\u0441\u044f \u043d\u0435\u0433\u0434\u0435 \u2014 \u0441\u0442\u043e\u044e, \u0433\u043b\u044f\u0436\u0443 \u043d\u0430 \u043d\u0435\u0433\u043e");
        }
    }
}
