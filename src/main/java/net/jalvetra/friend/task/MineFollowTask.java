/*
 * Tracks the nearest player every tenth tick and decides whether Borya follows them underground,
 * asks to come along, waits at the entrance or heads home. tick() is the driver: it refreshes the
 * entrance (the player's last surface spot), then counts consecutive checks in a streak until a
 * descent or exit is confirmed and hands off to descend(), descendTogether() or exitMine(). Those
 * set tick-based deadlines (waitUntil, jumpUntil, meetUntil, noAskUntil) that the public queries
 * compare against world time, with -1 meaning "none". The answer methods (ответ, промолчал,
 * неОтветил, позвал) resolve a pending request, and save/load keep the state across reloads.
 */
package net.jalvetra.friend.task;

import java.util.Locale;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.diary.Where;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.meter.Tiredness;
import net.jalvetra.friend.skills.OpenSkills;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.minecraft.class_1301;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3218;

/**
 * Шахта: раз в 10 тиков следит за ближайшим игроком. Замечает, когда игрок спустился под землю
 * ниже точки входа и когда вышел обратно, и решает, идти ли Боре следом, проситься с ним,
 * ждать у входа или идти домой.
 */
public final class MineFollowTask {
    /** раз в 10 тиков (2 раза в секунду). */
    private static final int CHECK_INTERVAL = 10;
    /** сколько проверок подряд игрок должен быть глубоко под землёй, чтобы считать, что он спустился. */
    private static final int DESCEND_DELAY = 2;
    /** сколько проверок подряд игрок должен быть не под землёй, чтобы считать, что он вышел. */
    private static final int EXIT_DELAY = 6;
    /** сколько тиков Боря ждёт у входа, прежде чем идти домой. */
    private static final long WAIT_TICKS = 600L;
    /** на сколько блоков ниже входа игрок должен уйти, чтобы считаться спустившимся. */
    public static final int ГЛУБЖЕ = 15;
    /** та же глубина, когда навык шахты есть, а кнопки «ходить за мной» нет. */
    public static final int ГЛУБЖЕ_ПРОСИТСЯ = 10;
    /** глубина, с которой Боря сам считается «глубоко». */
    public static final int ГЛУБОКО = 20;
    /** пределы высоты над рельефом, в которых игрок считается стоящим на земле. */
    private static final int GROUND_MIN_OFFSET = 3;
    /**
     * Together with GROUND_MIN_OFFSET this gives the band in isOnSurface: a height relative to the
     * terrain from -2 to 3 inclusive counts as ground, so 3 passes, 4 fails, -2 passes and -3
     * fails.
     */
    private static final int GROUND_MAX_OFFSET = 2;
    /** радиус, на котором игрок ещё получает сообщение, что Боря не полезет в шахту. */
    private static final double NOTIFY_RANGE = 64.0;
    /** радиус, на котором Боря ещё говорит с игроком, ждёт его и просится. */
    private static final double SPEAK_RANGE = 32.0;
    /** не больше одного такого сообщения за это время (тики). */
    private static final long NOTIFY_COOLDOWN = 1200L;
    /** с какого времени под землёй игрок считается долго пропадавшим. */
    private static final long LONG_WAIT = 600L;
    /** сколько тиков после выхода Боря помнит, что надо встретить игрока. */
    private static final long MEET_MEMORY_TICKS = 24000L;

    /** игрок спустился под землю без Бори. */
    private boolean underground;
    /** сам Боря в шахте. */
    private boolean boryaUnderground;
    /** сам Боря в шахте и ниже входа на {@link #ГЛУБЖЕ} блоков. */
    private boolean boryaDeep;
    /**
     * Count of consecutive checks on which the watched condition held; tick() resets it to 0 on
     * any miss and after every confirmed transition.
     */
    private int streak;
    /** последняя точка, где игрок стоял на земле, — точка отсчёта глубины. */
    private class_2338 entrance;
    /** игровой тик, когда игрок спустился под землю. */
    private long descendedAt;
    /** {@code -1} — не ждём; иначе тик, до которого Боря ждёт у входа. */
    private long waitUntil = -1L;
    /** был ли игрок ближе {@link #NOTIFY_RANGE} в момент спуска. */
    private boolean nearAtDescent;
    /** было ли у Бори дело в момент спуска. */
    private boolean busyAtDescent;
    /** {@code -1} — нет; иначе тик, до которого Боре можно прыгнуть к игроку. */
    private long jumpUntil = -1L;
    /** последний тик, когда игроку отправлено сообщение о шахте. */
    private long notifiedAt = Long.MIN_VALUE / 2;
    /** {@code -1} — нет; иначе тик, до которого Боря идёт встречать игрока. */
    private long meetUntil = -1L;
    /** спустились вдвоём — кнопка «ходить за мной» заперта, пока оба не выйдут. */
    private boolean together;
    /** Боря просится с игроком в шахту. */
    private boolean asking;
    /** вопрос задан, ответа ещё нет. */
    private boolean awaitingAnswer;
    /** до какого тика Боря не просится снова. */
    private long noAskUntil = -1L;
    /**
     * 6000 ticks is the five minutes named in the log lines, at the 20 ticks per second implied by
     * CHECK_INTERVAL's comment.
     */
    public static final long НЕ_ПРОСИТЬ = 6000L;
    /**
     * The companion's own mine question; ответ() routes an answer here first whenever it is
     * waiting for one.
     */
    private final СамПросится askState = new СамПросится();

    public СамПросится сам() {
        return askState;
    }

    /** Спустились вдвоём — кнопка заперта. */
    public boolean заперта() {
        return together;
    }

    /** Игрок под землёй без Бори. */
    public boolean нельзяЗаТобой() {
        return underground;
    }

    public boolean просится() {
        return asking && underground && OpenSkills.шахта();
    }

    /** Спрошено — и ответ ещё не пришёл. */
    public boolean ждётОтвета() {
        // && binds tighter than ||, so this reads (own request asked and unanswered) or (the
        // companion state is waiting), with no skill check on the second part.
        return просится() && awaitingAnswer || askState.ждётОтветаВШахту();
    }

    public void попросился() {
        awaitingAnswer = true;
        // Clearing the start tick makes ждётДолго() start its clock on the next call rather than
        // at the moment of asking.
        awaitingSince = -1L;
    }

    /** тик, с которого ждём ответа; {@code -1} — часы ещё не пошли. */
    private long awaitingSince = -1L;
    static final long НЕ_ОТВЕТИЛ_ЗА = 400L;

    /** Ждёт ответа дольше {@link #НЕ_ОТВЕТИЛ_ЗА}; часы пускаются при первом вызове. */
    public boolean ждётДолго(long сейчас) {
        if (!awaitingAnswer) {
            return false;
        }
        if (awaitingSince < 0L) {
            awaitingSince = сейчас;
        }
        // Example: the first call at tick 1000 stores 1000 and returns false; a call at 1400
        // returns true, since 400 ticks have passed.
        return сейчас - awaitingSince >= НЕ_ОТВЕТИЛ_ЗА;
    }

    public void проситьСнова() {
        awaitingAnswer = false;
    }

    public boolean непросит(BoryaEntity who) {
        // With the default -1, any non-negative tick compares as not blocked.
        return who.method_37908().method_8510() < noAskUntil;
    }

    public void недавноОтказал(BoryaEntity who) {
        noAskUntil = who.method_37908().method_8510() + НЕ_ПРОСИТЬ;
    }

    /** Ответ игрока на просьбу: сначала на вопрос компаньона, потом на свою. */
    public void ответ(BoryaEntity who, boolean пошли) {
        // A pending companion question takes priority, so one answer never settles both requests.
        if (askState.ждётОтветаВШахту()) {
            askState.ответ(who, пошли);
            return;
        }
        // Answers with no open request are dropped, for example after exitMine() has already
        // treated the player's leaving as a refusal.
        if (!ждётОтвета()) {
            return;
        }
        long сейчас = who.method_37908().method_8510();
        asking = false;
        awaitingAnswer = false;
        if (пошли) {
            // Must run before the button flip: позвал() only acts while underground is true, and
            // it clears that flag and sets together.
            позвал(who);
            who.flip("ходить за мной", true);
            Remark.сказать(who, Lines.ШАХТА_ПОШЛИ, null);
            McFriend.LOGGER.info("Боря: колесо — «Пошли»: иду с тобой в шахту, кнопка заперта, пока оба не выйдем");
            return;
        }
        // A "No" blocks new requests for НЕ_ПРОСИТЬ and starts a WAIT_TICKS stay at the entrance,
        // the same two deadlines refuse() sets.
        noAskUntil = сейчас + НЕ_ПРОСИТЬ;
        waitUntil = сейчас + WAIT_TICKS;
        Remark.сказать(who, Lines.ШАХТА_НЕ_ВЗЯЛ, null);
        McFriend.LOGGER.info("Боря: колесо — «Нет»: поднимаюсь, жду у входа; 5 минут не прошусь");
    }

    /** Молчание на просьбу считается отказом. */
    public void промолчал(BoryaEntity who) {
        if (!asking) {
            return;
        }
        boolean сказал = Remark.сказать(who, Lines.ШАХТА_НЕ_ВЗЯЛ, null);
        // refuse() rechecks asking, so this path only adds the spoken line and a log detail on
        // whether it was said.
        refuse(who, "не ответил за 20 секунд", сказал ? "фраза, как на «Нет»" : "фразу сказать не вышло");
    }

    public void неОтветил(BoryaEntity who, String почему) {
        refuse(who, почему, "молча");
    }

    /**
     * Same outcome as a spoken "No" in ответ(), but without any remark of its own; callers decide
     * whether something was said.
     */
    private void refuse(BoryaEntity who, String почему, String как) {
        if (!asking) {
            return;
        }
        long сейчас = who.method_37908().method_8510();
        asking = false;
        awaitingAnswer = false;
        noAskUntil = сейчас + НЕ_ПРОСИТЬ;
        waitUntil = сейчас + WAIT_TICKS;
        McFriend.LOGGER.info("Боря: просился — {}: как «Нет», {}; поднимаюсь, жду у входа; 5 минут не прошусь",
                почему, как);
    }

    /** Игрок позвал «Иди за мной», уже будучи под землёй: идём вдвоём, кнопка заперта. */
    public void позвал(BoryaEntity who) {
        // Only a player already confirmed underground alone, with the mine skill open, can be
        // joined; otherwise nothing changes.
        if (!underground || !OpenSkills.шахта()) {
            return;
        }
        underground = false;
        together = true;
        asking = false;
        awaitingAnswer = false;
        streak = 0;
        waitUntil = -1L;
        meetUntil = -1L;
        jumpUntil = -1L;
        // Drops a pending "player came out" greeting left by exitMine(), since the two are now
        // going down together.
        if (Lines.ШАХТА_ВЫШЕЛ.equals(who.скажуКогдаПодойдёшь())) {
            who.скажуКогдаПодойдёшь(null, null, 0L);
        }
        McFriend.LOGGER.info("Боря: ты позвал «Иди за мной», а ты уже под землёй — иду к тебе, кнопка заперта, пока оба не выйдем");
    }

    public boolean тыНедоступен() {
        // True while the player is underground alone and Borya has not himself gone ЗАГЛУБЖЕ-deep,
        // that is, at least ГЛУБЖЕ blocks below the entrance.
        return нельзяЗаТобой() && !boryaDeep;
    }

    /** Можно ли Боре идти в эту точку. */
    public boolean можноТуда(BoryaEntity who, class_2338 куда) {
        // While Borya stands underground, any target under a stalactite is refused first,
        // regardless of the mine rules below.
        if (Теснота.подЗемлёй(who.method_37908(), who.method_24515())
                && Теснота.подСталактитом(who.method_37908(), куда)) {
            return false;
        }
        // Once Borya is deep, mine cells are no longer filtered; the rule only limits entering or
        // going further down from above.
        if (!boryaDeep && who.method_37908() instanceof class_3218 мир
                && Where.вШахте(мир, куда)) {
            // без игрока в шахту — только если Боря уже там и не глубже входа
            if (!together && !asking) {
                // Example: entrance at Y 64 and target at Y 50 gives 14 blocks, under ГЛУБЖЕ, so
                // the move is allowed if Borya is already underground; at Y 49 it is refused.
                return boryaUnderground && !isBelowEntrance(куда);
            }
            return true;
        }
        return true;
    }

    public boolean глубоко(BoryaEntity who) {
        if (who.method_37908() instanceof class_3218 мир) {
            class_2338 я = who.method_24515();
            if (!Where.вШахте(мир, я)) {
                return false;
            }
            // With a known entrance, deep means at least 20 blocks below it; without one, at least
            // 20 below the terrain at his own spot.
            return entrance != null ? isBelowEntranceBy(я, ГЛУБОКО) : Where.нижеРельефа(мир, я) >= ГЛУБОКО;
        }
        return false;
    }

    private boolean isBelowEntrance(class_2338 где) {
        return isBelowEntranceBy(где, ГЛУБЖЕ);
    }

    private boolean isBelowEntranceBy(class_2338 где, int порог) {
        // A null entrance always yields false, so nothing counts as below the entrance until the
        // player has been seen on the surface.
        return entrance != null && entrance.method_10264() - где.method_10264() >= порог;
    }

    private static boolean isOnSurface(class_3218 мир, class_1657 ты, class_2338 ноги) {
        int ниже = Where.нижеРельефа(мир, ноги);
        // Requires the check at ty.method_24828(), a terrain offset in the GROUND_* band, and no
        // roof above the feet.
        return ты.method_24828()
                && ниже <= GROUND_MIN_OFFSET
                && ниже >= -GROUND_MAX_OFFSET
                && !Where.подКрышей(мир, ноги);
    }

    public class_2338 вход() {
        return entrance;
    }

    public boolean можноПрыгнуть(BoryaEntity who) {
        // The window opens in exitMine() and is closed early by tick() once the player is within
        // 60 blocks.
        return jumpUntil >= 0L && !underground && who.method_37908().method_8510() <= jumpUntil;
    }

    public boolean онГлубоко() {
        return boryaDeep;
    }

    public boolean пораДомой(BoryaEntity who) {
        // When the player was farther than SPEAK_RANGE at descent, waitUntil is -1, so any
        // non-negative tick makes it time to go home at once.
        return нельзяЗаТобой() && who.method_37908().method_8510() >= waitUntil;
    }

    public boolean ждётУВхода(BoryaEntity who) {
        // Without a home there is nowhere else to go, so he keeps waiting past waitUntil; with
        // one, the wait ends when пораДомой() turns true.
        return нельзяЗаТобой() && entrance != null && !who.уДома()
                && (who.дом().дом() == null || !пораДомой(who));
    }

    public boolean встретить(BoryaEntity who) {
        return meetUntil >= 0L && !underground && who.method_37908().method_8510() <= meetUntil;
    }

    public void tick(BoryaEntity who) {
        // Only ticks where field_6012 is a multiple of CHECK_INTERVAL proceed; all streak counts
        // below are in these checks, not in ticks.
        if (who.field_6012 % CHECK_INTERVAL != 0) {
            return;
        }
        // Everything below needs the server world (class_3218) for world time and the Where
        // lookups.
        if (!(who.method_37908() instanceof class_3218 мир)) {
            return;
        }
        // The companion state advances on every check, including when no player is found below.
        askState.tick(who, together);
        // навыка больше нет — снимаем и «вдвоём», и просьбу
        if (!OpenSkills.шахта() && (together || asking)) {
            together = false;
            asking = false;
            awaitingAnswer = false;
        }
        // Picks the player nearest to Borya who passes the class_1301.field_6155 predicate and
        // method_5805().
        class_1657 ты = мир.method_8604(who.method_23317(), who.method_23318(), who.method_23321(), -1.0,
                кто -> class_1301.field_6155.test(кто) && кто.method_5805());
        // With no such player no flag or deadline changes on this check.
        if (ты == null) {
            return;
        }
        class_2338 ноги = ты.method_24515();
        // свой дом шахтой не считается
        boolean подЗемлёй = Where.вШахте(мир, ноги) && !isInHome(who, ноги);
        class_2338 я = who.method_24515();
        boryaUnderground = Where.вШахте(мир, я);
        boryaDeep = boryaUnderground && isBelowEntrance(я);

        if (!подЗемлёй && isOnSurface(мир, ты, ноги)) {
            // Refreshed on every surface check, so depth is always measured from the player's last
            // spot on the surface.
            entrance = ноги;
        }

        if (together) {
            // Both count as out when the player is above ground and Borya is either above ground
            // or inside his home.
            boolean оба = !подЗемлёй && (!boryaUnderground || isInHome(who, я));
            streak = оба ? streak + 1 : 0;
            // Example: six such checks in a row, three seconds, release the lock; one miss in
            // between restarts the count.
            if (streak >= EXIT_DELAY) {
                streak = 0;
                together = false;
                who.заМнойОтсюда(ты.method_24515(), мир.method_8510());
                McFriend.LOGGER.info("Боря: мы оба вышли из-под земли — «Иди за мной» снова можно выключить");
            }
            return;
        }

        boolean кнопка = кнопка(who);
        // With the skill and no follow mode he would ask to come, so a shallower 10-block descent
        // already counts; otherwise 15.
        int порог = OpenSkills.шахта() && !кнопка ? ГЛУБЖЕ_ПРОСИТСЯ : ГЛУБЖЕ;
        // Reads as: below the entrance by the threshold, or (no entrance known and at least ГЛУБЖЕ
        // below the terrain and (skill with follow mode, or Borya not underground)).
        boolean глубоко = isBelowEntranceBy(ноги, порог) || entrance == null
                && Where.нижеРельефа(мир, ноги) >= ГЛУБЖЕ
                && (OpenSkills.шахта() && кнопка || !boryaUnderground);

        // While the player is marked underground the awaited change is leaving; otherwise it is a
        // deep enough descent.
        boolean другое = underground ? !подЗемлёй : подЗемлёй && глубоко;
        streak = другое ? streak + 1 : 0;
        // Descent is confirmed after 2 checks (one second), exit only after 6 (three seconds).
        if (streak >= (underground ? EXIT_DELAY : DESCEND_DELAY)) {
            streak = 0;
            if (underground) {
                exitMine(who, мир, ты);
            } else if (OpenSkills.шахта() && кнопка) {
                descendTogether(ты);
            } else {
                descend(who, мир, ты);
            }
        }

        // Follow mode stays forced off for as long as the player is underground without Borya.
        if (underground && who.switched("ходить за мной")) {
            who.flip("ходить за мной", false);
        }

        // The meeting ends when its window expires or the player comes within 5 blocks.
        if (meetUntil >= 0 && (мир.method_8510() > meetUntil || ты.method_5739(who) <= 5)) {
            meetUntil = -1;
        }
        // The jump permission is dropped on expiry or once the player is within 60 blocks.
        if (jumpUntil >= 0 && (мир.method_8510() > jumpUntil || ты.method_5739(who) <= 60)) {
            jumpUntil = -1;
        }
    }

    /** Боря сейчас ходит за игроком: кнопкой, за дровами или за едой. */
    static boolean кнопка(BoryaEntity who) {
        // Precedence reads as: button on, or a wood task following the player, or a food search
        // following the player.
        return who.switched("ходить за мной")
                || who.дрова() != null && who.дрова().заМной
                || who.найдиЕды() != null && who.найдиЕдыЗаМной();
    }

    /**
     * Стоит ли точка в доме Бори (с запасом в 2 блока по углам и высоте);
     * без углов — в пределах 8 блоков от центра дома.
     */
    private static boolean isInHome(BoryaEntity who, class_2338 ноги) {
        // Without a home nothing counts as inside, so the whole mine rule applies.
        var дом = who.дом().дом();
        if (дом == null) {
            return false;
        }
        // Heights outside two blocks below the floor or above the top are rejected before any
        // horizontal test.
        if (ноги.method_10264() < дом.низ() - 2 || ноги.method_10264() > дом.верх() + 2) {
            return false;
        }
        float[] х = дом.углыX(), з = дом.углыZ();
        if (х == null || з == null || х.length == 0 || з.length == 0) {
            // With no corner data the home is treated as a circle of radius 8 around its centre.
            return Math.hypot(ноги.method_10263() - дом.x(), ноги.method_10260() - дом.z()) <= 8.0;
        }
        // The extremes start inverted so the first corner sets both bounds.
        float лево = Float.MAX_VALUE, право = -Float.MAX_VALUE, низ = Float.MAX_VALUE, верх = -Float.MAX_VALUE;
        for (float к : х) {
            лево = Math.min(лево, к);
            право = Math.max(право, к);
        }
        for (float к : з) {
            низ = Math.min(низ, к);
            верх = Math.max(верх, к);
        }
        // Example: X corners 10 and 20 accept X 8 through 22; Z is bounded the same way.
        return ноги.method_10263() >= лево - 2F && ноги.method_10263() <= право + 2F
                && ноги.method_10260() >= низ - 2F && ноги.method_10260() <= верх + 2F;
    }

    /** Игрок спустился с кнопкой «ходить за мной» — идём вдвоём без вопросов. */
    private void descendTogether(class_1657 ты) {
        // No waiting or asking state is set here; tick() runs only the together branch from now
        // until both are out.
        together = true;
        meetUntil = -1L;
        jumpUntil = -1L;
        McFriend.LOGGER.info("Боря: ты спустился под землю с «Иди за мной», {} — иду с тобой, кнопка заперта, пока оба не выйдем",
                ты.method_24515().method_23854());
    }

    /**
     * Runs once a solo descent is confirmed; it records the descent and then either asks to come,
     * or with no mine skill refuses, warns and chooses home or entrance.
     */
    private void descend(BoryaEntity who, class_3218 мир, class_1657 ты) {
        long сейчас = мир.method_8510();
        double даль = ты.method_5739(who);
        underground = true;
        descendedAt = сейчас;
        meetUntil = -1L;
        // Waiting at the entrance only applies if the player left from within SPEAK_RANGE; from
        // farther away пораДомой() is true at once.
        waitUntil = даль <= SPEAK_RANGE ? сейчас + WAIT_TICKS : -1L;
        nearAtDescent = даль <= NOTIFY_RANGE;
        jumpUntil = -1L;

        if (Lines.ШАХТА_ВЫШЕЛ.equals(who.скажуКогдаПодойдёшь())) {
            who.скажуКогдаПодойдёшь(null, null, 0L);
        }

        boolean домЕсть = who.дом().дом() != null;
        Task дело = who.tasks().current();
        // Only idle, following and home-idle tasks count as free; anything else marks him busy,
        // which later grants the jump window.
        boolean свободен = дело == null || дело instanceof NothingToDo || дело instanceof Follow || дело instanceof HomeIdle;
        busyAtDescent = !свободен;

        // With the mine skill this branch returns early, so the chat notice and the refusal remark
        // below are never sent.
        if (OpenSkills.шахта()) {
            who.flip("ходить за мной", false);
            // рядом, свободен, в силах и не отказывали недавно — просится с игроком
            if (свободен && даль <= SPEAK_RANGE && !who.method_6113() && !who.вОбмороке()
                    && !Tiredness.безСил(who) && !who.злится() && сейчас >= noAskUntil) {
                asking = true;
                awaitingAnswer = false;
                McFriend.LOGGER.info("Боря: ты спустился под землю, {}, ты в {} бл — навык шахты есть, кнопки нет: спускаюсь к тебе, попрошусь с тобой",
                        ты.method_24515().method_23854(), String.format(Locale.ROOT, "%.0f", даль));
            } else {
                McFriend.LOGGER.info("Боря: ты спустился под землю, {}, ты в {} бл — навык шахты есть, кнопки нет: без тебя не иду, жду у входа {}",
                        ты.method_24515().method_23854(), String.format(Locale.ROOT, "%.0f", даль),
                        entrance == null ? "?" : entrance.method_23854());
            }
            return;
        }
        McFriend.LOGGER.info("Боря: ты спустился под землю, {}, ты в {} бл — навыка шахты нет, не лезу: {}",
                ты.method_24515().method_23854(), String.format(Locale.ROOT, "%.0f", даль),
                домЕсть ? "домой" : "жду у входа " + (entrance == null ? "?" : entrance.method_23854()));

        // A chat notice goes out only within NOTIFY_RANGE and at most once per NOTIFY_COOLDOWN
        // ticks.
        if (даль <= NOTIFY_RANGE && сейчас - notifiedAt >= NOTIFY_COOLDOWN) {
            notifiedAt = сейчас;
            // The translation key changes when Wood.отдастКогдаВылезешь reports something to hand
            // over after the player comes out.
            ты.method_7353(class_2561.method_43471(Wood.отдастКогдаВылезешь(who)
                    ? "mcfriend.follow.mine.wood"
                    : "mcfriend.follow.mine"), false);
        }

        who.flip("ходить за мной", false);
        // The spoken line needs the closer SPEAK_RANGE and Borya being free, beyond what the chat
        // notice needs.
        if (свободен && даль <= SPEAK_RANGE && !who.method_6113()) {
            Remark.сказать(who, домЕсть ? Lines.ШАХТА_ДОМОЙ : Lines.ШАХТА_НЕ_ПОЛЕЗУ, null);
        }
    }

    /**
     * Runs once an exit is confirmed; it clears the descent, opens a jump window and, after a long
     * absence, a meeting.
     */
    private void exitMine(BoryaEntity who, class_3218 мир, class_1657 ты) {
        long сейчас = мир.method_8510();
        long пробыл = сейчас - descendedAt;
        underground = false;
        // The jump window opens only if the player was within NOTIFY_RANGE at descent or Borya was
        // busy then.
        jumpUntil = !nearAtDescent && !busyAtDescent
                ? -1L
                : сейчас + MEET_MEMORY_TICKS;

        // просился, а игрок вышел, не ответив, — как отказ
        if (asking) {
            asking = false;
            awaitingAnswer = false;
            noAskUntil = сейчас + НЕ_ПРОСИТЬ;
            McFriend.LOGGER.info("Боря: просился, а ты вышел, не ответив — как «Нет»; 5 минут не прошусь");
        }

        McFriend.LOGGER.info("Боря: ты вышел из-под земли, {}, был внизу {} с, ты в {} бл",
                ты.method_24515().method_23854(), пробыл / 20L,
                String.format(Locale.ROOT, "%.0f", ты.method_5739(who)));

        // A stay of 600 ticks (30 seconds) or more triggers a meeting that lasts
        // MEET_MEMORY_TICKS.
        if (пробыл >= LONG_WAIT) {
            meetUntil = сейчас + MEET_MEMORY_TICKS;
            // The greeting is queued only with no wood task and no food condition that would claim
            // the wait.
            if (who.дрова() == null && !who.голод().ждалБы(who, сейчас)) {
                who.скажуКогдаПодойдёшь(Lines.ШАХТА_ВЫШЕЛ, ты, MEET_MEMORY_TICKS);
            }
        }
    }

    /**
     * Stores the state that outlives a reload; streak, the Borya-position flags and awaitingSince
     * are rebuilt by later checks and calls.
     */
    public void save(class_2487 tag) {
        tag.method_10556("ШахтаВнизу", underground);
        tag.method_10544("ШахтаСпустилсяВ", descendedAt);
        tag.method_10544("ШахтаЖдатьДо", waitUntil);
        tag.method_10556("ШахтаРядомПриСпуске", nearAtDescent);
        tag.method_10556("ШахтаЗанятПриСпуске", busyAtDescent);
        tag.method_10544("ШахтаПрыгнутьДо", jumpUntil);
        tag.method_10544("ШахтаВстретитьДо", meetUntil);
        tag.method_10556("ШахтаВместе", together);
        tag.method_10556("ШахтаПросится", asking);
        tag.method_10556("ШахтаЖдётОтвета", awaitingAnswer);
        tag.method_10544("ШахтаНеПроситьДо", noAskUntil);
        // The companion state writes into the same tag, so its keys must not collide with the
        // Шахта ones.
        askState.save(tag);
        // An unknown entrance writes no key; load() turns the missing key back into null.
        if (entrance != null) {
            tag.method_10544("ШахтаВход", entrance.method_10063());
        }
    }

    public void load(class_2487 tag) {
        underground = tag.method_10577("ШахтаВнизу");
        descendedAt = tag.method_10537("ШахтаСпустилсяВ");
        // Missing timer keys load as -1, keeping the "none" convention instead of a zero deadline.
        waitUntil = tag.method_10545("ШахтаЖдатьДо") ? tag.method_10537("ШахтаЖдатьДо") : -1L;
        nearAtDescent = tag.method_10577("ШахтаРядомПриСпуске");
        busyAtDescent = tag.method_10577("ШахтаЗанятПриСпуске");
        jumpUntil = tag.method_10545("ШахтаПрыгнутьДо") ? tag.method_10537("ШахтаПрыгнутьДо") : -1L;
        meetUntil = tag.method_10545("ШахтаВстретитьДо") ? tag.method_10537("ШахтаВстретитьДо") : -1L;
        together = tag.method_10577("ШахтаВместе");
        asking = tag.method_10577("ШахтаПросится");
        awaitingAnswer = tag.method_10577("ШахтаЖдётОтвета");
        noAskUntil = tag.method_10545("ШахтаНеПроситьДо") ? tag.method_10537("ШахтаНеПроситьДо") : -1L;
        askState.load(tag);
        // Without the key the entrance stays null until the player is next seen on the surface.
        entrance = tag.method_10545("ШахтаВход") ? class_2338.method_10092(tag.method_10537("ШахтаВход")) : null;
    }
}
