/*
 * Counts how long the player keeps running beside Боря and, once the count reaches a threshold,
 * has him ask where they are running to. tick runs once every twentieth tick. It records the
 * player's position through записать and calls сначала when the player sleeps, stands near home or
 * has not run for СТОЯЛИ ticks. Otherwise it adds 20 to бег or стоим, and calls сказать once бег
 * reaches ПЕРВАЯ, or СНОВА after the first question. сказать either speaks and resets the counters
 * or logs why it is waiting through the throttled ждать. бег, стоим and второй are kept by save
 * and load; the position history is not.
 */
package net.jalvetra.friend.task;

import java.util.ArrayDeque;
import java.util.Locale;
import java.util.UUID;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.diary.Where;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.home.HomeMemory;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.minecraft.class_1301;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_3218;

/**
 * Долгий бег: если Боря долго бежит рядом с тобой, он спрашивает, куда
 * мы так долго бежим.
 *
 * Бегом считается рывок, при котором за последние 10 проверок ты сместился
 * больше чем на 30 блоков. Стояли 3 минуты, лёг или пришёл к дому — счёт
 * с нуля. После первого вопроса следующий — через больший срок.
 */
public final class LongRunWatch {

    /** Бег до первого вопроса, в тиках (2 минуты). */
    static final long ПЕРВАЯ = 2400L;
    /** Бег до следующего вопроса, в тиках (3 минуты). */
    static final long СНОВА = 3600L;

    /** 3 минуты стояния — и больше не бегали. */
    static final long СТОЯЛИ = 3600L;
    /** На сколько блоков ты должен сместиться за записанный отрезок. */
    static final double НЕ_НА_МЕСТЕ = 30.0;

    /** Сколько проверок назад сравнивается точка. */
    static final int НАЗАД = 10;

    /** Ближе к дому — бег не считается. */
    static final double У_ДОМА = 16.0;
    /** Дальше — сначала переносится тебе за спину. */
    static final double СЛЫШНО = 10.0;
    /** Проверка раз в столько тиков. */
    static final int РАЗ_В = 20;
    /** Одна и та же причина ожидания пишется в лог не чаще раза в 10 секунд. */
    static final long ЖДЁТ_РАЗ_В = 200L;

    /**
     * Ticks of running counted toward the next question; it grows by 20 per qualifying check and
     * is cleared only by сначала or a spoken question, so short pauses do not lose it.
     */
    private long бег;
    /**
     * Ticks since the last check that counted as running; reaching СТОЯЛИ, 180 checks in a row,
     * resets everything.
     */
    private long стоим;
    /**
     * True once the question has been asked since the last reset; it switches the threshold from
     * ПЕРВАЯ to СНОВА.
     */
    private boolean второй;
    /** Сколько раз спрашивал. */
    private int сказано;

    /**
     * Player positions from consecutive checks, oldest first, capped at НАЗАД + 1 entries so the
     * first and last are ten checks (200 ticks) apart.
     */
    private final ArrayDeque<class_243> тыБыл = new ArrayDeque<>();
    /**
     * Whose positions тыБыл holds, and below it the world time of the last record; записать
     * compares both to decide whether the history is still continuous.
     */
    private UUID чей;
    private long записан = -4611686018427387904L;

    /**
     * Last wait reason logged and the time it was logged, used by ждать to throttle repeats.
     */
    private String ждёт = "";
    private long ждётВ = -4611686018427387904L;

    public long бег() { return бег; }
    public long стоим() { return стоим; }
    public boolean второй() { return второй; }
    public int сказано() { return сказано; }

    /**
     * Sets the three counters directly; the position history and сказано are left as they are.
     */
    public void поставить(long бег, long стоим, boolean второй) {
        this.бег = бег;
        this.стоим = стоим;
        this.второй = второй;
    }

    public void tick(BoryaEntity who) {
        // Proceeds only when field_6012 is a multiple of 20, matching РАЗ_В, which is why every
        // counter step below is 20.
        if (who.field_6012 % 20 != 0) return;
        if (!(who.method_37908() instanceof class_3218 мир)) return;

        // Picks a player through method_8604 with range -1.0, keeping only candidates that pass
        // class_1301.field_6155 and method_5805.
        class_1657 ты = мир.method_8604(who.method_23317(), who.method_23318(), who.method_23321(),
                -1.0, кто -> class_1301.field_6155.test(кто)
                        && кто.method_5805());
        // With no such player the history is dropped but бег and стоим are kept, so the count
        // resumes once a player is found again.
        if (ты == null) {
            тыБыл.clear();
            return;
        }
        // Recorded before the reset checks so the history stays continuous even while the count is
        // being reset.
        записать(мир, ты);

        // Лёг спать или стоишь у дома — счёт с нуля.
        if (ты.method_6113()) { сначала("ты лёг"); return; }
        HomeMemory.Home дом = who.дом().дом();
        // Horizontal distance only: with home at (100, 200) and the player at (110, 212) it is
        // about 15.6, within У_ДОМА, so the count resets.
        if (дом != null && Math.hypot(ты.method_23317() - дом.x(), ты.method_23321() - дом.z())
                <= У_ДОМА) {
            сначала("ты у дома");
            return;
        }

        // Running far from Боря, or while he is busy, counts as standing.
        if (вместе(who, ты) && бежишь(мир, ты)) {
            бег += 20;
            стоим = 0;
        } else {
            // One non-running check does not clear бег; only 3600 ticks of them in a row do.
            стоим += 20;
            // Три минуты не бежали — и считать нечего.
            if (стоим >= СТОЯЛИ) { сначала("3 минуты не бежали"); return; }
        }

        // Tested on every check once reached, so if сказать has to wait, бег keeps growing and the
        // question is retried 20 ticks later.
        if (бег >= (второй ? СНОВА : ПЕРВАЯ)) сказать(who, мир, ты);
    }

    // --- Журнал дорог ----------------------------------------------------

    /** Запоминает, где ты был на каждой проверке; другой игрок или разрыв больше 25 тиков — запись с начала. */
    private void записать(class_3218 мир, class_1657 ты) {
        long сейчас = мир.method_8510();
        // A gap above 25 ticks means a 20-tick check was missed; clearing keeps the first and last
        // entries exactly ten checks apart.
        if (!ты.method_5667().equals(чей) || сейчас - записан > 25) тыБыл.clear();
        чей = ты.method_5667();
        записан = сейчас;
        тыБыл.addLast(ты.method_19538());
        while (тыБыл.size() > НАЗАД + 1) тыБыл.removeFirst();
    }

    // --- Бежит — не бежит ------------------------------------------------

    static boolean вместе(BoryaEntity who, class_1657 ты) {
        // Боря must be within 60 by method_5739, idle or following, not under an order, not asleep
        // or fainted, not at home, not held back by the mine or shelter state, and былРядом;
        // сказать repeats this check before speaking.
        Task дело = who.tasks().current();
        return who.method_5739(ты) <= 60.0
                && (дело == null || дело instanceof Follow
                || дело instanceof NothingToDo)
                && !who.ordered()
                && !who.method_6113()
                && !who.вОбмороке()
                && !who.уДома()
                && !who.шахта().нельзяЗаТобой()
                && !who.погода().вУкрытии()
                && who.былРядом();
    }

    private boolean бежишь(class_3218 мир, class_1657 ты) {
        // Sprinting is required and four other player states rule the check out; with fewer than
        // НАЗАД + 1 points there is no verdict yet, so running is recognised only after eleven
        // continuous checks.
        if (!ты.method_5624() || ты.method_5799() || ты.method_5765() || ты.method_6128()
                || ты.method_31549().field_7479
                || тыБыл.size() <= НАЗАД) return false;
        // Под землёй бег не считается.
        if (Where.подЗемлёй(мир, ты.method_24515())) return false;
        class_243 тогда = тыБыл.peekFirst();
        class_243 сейчас = тыБыл.peekLast();
        // Straight horizontal distance between the oldest and newest points, ignoring the path
        // between: moving from (0, 0) to (24, 20) gives about 31.2, more than НЕ_НА_МЕСТЕ, so it
        // counts; running in a circle does not.
        return Math.hypot(сейчас.field_1352 - тогда.field_1352, сейчас.field_1350 - тогда.field_1350) > НЕ_НА_МЕСТЕ;
    }

    // --- Спросить ---------------------------------------------------------

    private void сказать(BoryaEntity who, class_3218 мир, class_1657 ты) {
        long сейчас = мир.method_8510();
        // Each refusal below leaves бег untouched, so the attempt repeats on the next check.
        if (!вместе(who, ты)) { ждать(сейчас, "Боря занят своим или не рядом"); return; }
        if (who.bubble().говорит()) { ждать(сейчас, "Боря говорит другое"); return; }
        // Злится или молчит — не спрашивает.
        if (who.злитсяМолчит(null)
                || who.молчитБезТебя()) {
            ждать(сейчас, "Боря сейчас молчит");
            return;
        }
        if (!who.said().можно(Lines.ДОЛГИЙ_БЕГ, сейчас)) { ждать(сейчас, "Боря сейчас молчит"); return; }

        // Дальше 10 блоков — сначала перенестись тебе за спину.
        double было = who.method_5739(ты);
        // The teleport is tried only beyond СЛЫШНО; if it fails nothing is said on this check.
        if (было > СЛЫШНО
                && !Teleport.заСпину(who, ты, СЛЫШНО)) {
            ждать(сейчас, "до тебя дальше " + (int) СЛЫШНО
                    + " блоков, а за спину не перенестись"
                    + ": ты смотришь на него или места нет");
            return;
        }

        long секунд = бег / 20;
        if (!Remark.сказать(who, Lines.ДОЛГИЙ_БЕГ, null)) {
            ждать(сейчас, "фраза не сказалась");
            return;
        }
        McFriend.LOGGER.info("Боря: долгий бег — {} с бега в счёт, спрашиваю, куда мы так долго бежим{}; до тебя {} бл (было {})",
                секунд, второй ? " (снова)" : "",
                String.format(Locale.ROOT, "%.1f", who.method_5739(ты)),
                String.format(Locale.ROOT, "%.1f", было));
        // Counters restart and второй raises the next threshold to СНОВА; ждёт is forgotten so the
        // next wait reason is logged at once.
        бег = 0;
        стоим = 0;
        второй = true;
        сказано++;
        ждёт = "";
    }

    private void ждать(long сейчас, String почему) {
        // The same reason is logged at most every ЖДЁТ_РАЗ_В ticks and a new one at once: logged
        // at 1000, the same reason is silent at 1100 and logged again at 1200.
        if (почему.equals(ждёт) && сейчас - ждётВ < ЖДЁТ_РАЗ_В) return;
        ждёт = почему;
        ждётВ = сейчас;
        McFriend.LOGGER.info("Боря: долгий бег — пора спросить, куда бежим, но ждёт: {}", почему);
    }

    /** Счёт бега с нуля; пишет в лог, если было что сбрасывать. */
    private void сначала(String почему) {
        // The log is skipped when there is nothing to clear, since this runs on every check while
        // the player sleeps or stands at home.
        if (бег > 0 || второй) {
            McFriend.LOGGER.info("Боря: долгий бег — счёт с нуля: {} (было {} с бега в счёт{})",
                    почему, бег / 20, второй ? ", первая фраза была" : "");
        }
        бег = 0;
        стоим = 0;
        второй = false;
    }

    // --- Память ----------------------------------------------------------

    public void save(class_2487 tag) {
        tag.method_10544("ДолгийБег", бег);
        tag.method_10544("ДолгийБегСтоим", стоим);
        tag.method_10556("ДолгийБегВторой", второй);
    }

    public void load(class_2487 tag) {
        бег = tag.method_10537("ДолгийБег");
        стоим = tag.method_10537("ДолгийБегСтоим");
        второй = tag.method_10577("ДолгийБегВторой");
        // After loading, running must again be seen for eleven continuous checks before it counts.
        тыБыл.clear();
    }
}
