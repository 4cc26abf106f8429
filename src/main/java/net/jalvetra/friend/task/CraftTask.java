/*
 * Runs a crafting job at one block position as a state machine that moves forward one step per
 * call to тик. It walks up to the block, turns to face it, knocks СТУКОВ times, makes the head of
 * the queue, and shows the result in the off hand. It then goes back to knocking for the next
 * item, or finishes. Finished items collect in сделал in queue order, and a failure stores its
 * reason in почему. The caller keeps calling тик until it returns true, and calls бросить to
 * abandon the job, which releases the show, any pending phrase, the gaze targets and the trip this
 * task started.
 */
package net.jalvetra.friend.task;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.entity.ToolInventory;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * Крафт у верстака: подойти → повернуться к нему → постучать → показать сделанное
 * и сложить его в сумку через {@link BoryaEntity#stow}.
 *
 * Пока Боря отвечает ({@link BoryaEntity#отвечает}), шаги стоят.
 */
final class CraftTask {
    // Темп постукивания: сколько стуков и сколько тиков между ними.
    static final int СТУКОВ = 3;
    /**
     * Knocks land on ticks 0, 7 and 14, so with 3 knocks the item is made once тиков reaches 3 * 7
     * = 21.
     */
    static final int МЕЖДУ = 7;
    // Сколько показывать готовое в руке, и сколько ждать своей фразы, если она стоит в очереди.
    static final int ПОКАЗ = 20;
    /**
     * Counted only while the phrase is still queued and not yet showing; the log divides it by 20
     * to report seconds.
     */
    static final int ФРАЗА_ЖДЁТ = 200;
    // На каком расстоянии от верстака считается, что дошёл.
    static final double ВПЛОТНУЮ = 2.0;

    // За минуту до верстака не дошёл — не вышло.
    static final int ДОЙТИ = 1200;

    /**
     * ГОТОВО and НЕ_ВЫШЛО are terminal, and тик returns true for them straight away.
     */
    enum Step { ИДТИ, ПОВЕРНУТЬСЯ, СТУЧАТЬ, ПОКАЗАТЬ, ГОТОВО, НЕ_ВЫШЛО }

    /**
     * Stored through method_10062 in the constructor; the block check, distance test and gaze all
     * use this value.
     */
    private final class_2338 верстак;
    /**
     * The head is the item being worked on. It is removed only when its show ends, so сейчас and
     * мастерит still report it during ПОКАЗАТЬ.
     */
    private final ArrayDeque<ToolPlanner.Craftable> очередь;

    /** Сделанное, в порядке очереди. */
    final List<ToolPlanner.Craftable> сделал = new ArrayList<>();

    /**
     * тиков is a per-step counter and is reset to 0 at every step change.
     */
    private Step шаг = Step.ИДТИ;
    private int тиков, стуков;
    /**
     * Guards былоВЛевой so a second show before убратьПоказ does not overwrite the saved off-hand
     * item with the shown one.
     */
    private boolean показывает;
    /** Что было в левой руке до показа — вернём как было. */
    private class_1799 былоВЛевой = class_1799.field_8037;
    /** Копия сделанного — чтобы после показа решить, брать ли её в лапу. */
    private class_1799 сделанная = class_1799.field_8037;

    // движение
    private int trip = -1;
    private class_2338 послан;
    /**
     * Earliest clock reading for the next sendTo attempt, which throttles retries to one per 20
     * ticks.
     */
    private long идтиНеРаньше;
    /**
     * -1 means no deadline yet; the first ИДТИ tick sets it.
     */
    private long дойтиДо = -1;
    /**
     * Failed attempts to find a spot or to send; at 3 the walk is abandoned.
     */
    private int неВышло;
    /**
     * Stays empty unless неВышло sets it.
     */
    String почему = "";

    // фраза «Сделал!»
    private Object фраза;
    /**
     * Counts only the ticks the phrase spends waiting behind another bubble.
     */
    private int фразуЖдёт;
    private class_243 рука;
    /** Не говорить «сделал» после крафта. */
    boolean безФразы;

    /**
     * The deque keeps the list order, and that order is the crafting order.
     */
    CraftTask(class_2338 верстак, List<? extends ToolPlanner.Craftable> что) {
        this.верстак = верстак.method_10062();
        this.очередь = new ArrayDeque<>(что);
    }

    class_2338 верстак() { return верстак; }
    /**
     * Null once the queue is empty.
     */
    ToolPlanner.Craftable сейчас() { return очередь.peek(); }

    /** Что он сейчас мастерит — первое в очереди. */
    class_1799 мастерит() {
        var з = очередь.peek();
        // A fresh stack built from the head's предмет(), or the empty stack when nothing is
        // queued.
        return з == null ? class_1799.field_8037 : new class_1799(з.предмет());
    }

    Step шаг() { return шаг; }

    /**
     * Returns true when the job has ended, either finished or failed, and false while it is still
     * in progress; the block check runs before the отвечает pause, so a removed block fails even
     * mid-answer.
     */
    boolean тик(BoryaEntity who, class_3218 мир, Object чья) {
        if (шаг == Step.ГОТОВО || шаг == Step.НЕ_ВЫШЛО) return true;
        // На месте уже не стоит — не за тем шёл.
        if (!мир.method_8320(верстак).method_27852(class_2246.field_9980))
            return неВышло(who, "верстака нет");
        // Пока отвечает — ничего не считается.
        if (who.отвечает()) return false;

        // Gaze target taken from the block position, used by both turning and knocking.
        class_243 центр = class_243.method_24953(верстак);
        switch (шаг) {
            case ИДТИ -> {
                // For example, if the clock reads 5000 on the first tick, the walk fails once it
                // passes 6200.
                if (дойтиДо < 0) дойтиДо = мир.method_8510() + ДОЙТИ;
                if (подойти(who, мир)) {
                    // Stops movement only if the current trip is still the one this task started.
                    if (trip >= 0 && who.trip() == trip) who.stop();
                    trip = -1;
                    шаг = Step.ПОВЕРНУТЬСЯ;
                    тиков = 0;
                } else if (неВышло >= 3 || мир.method_8510() > дойтиДо) {
                    return неВышло(who, "не дошёл до верстака");
                }
            }
            case ПОВЕРНУТЬСЯ -> {
                Gaze.глазами(who, центр);
                // The turn lasts at least 6 ticks and ends when Gaze.вбокДо is within 15.0, or
                // after 30 ticks in any case, so a blocked turn cannot stall the job.
                if (++тиков >= 6 && (Gaze.вбокДо(who, центр) <= 15.0 || тиков >= 30)) {
                    шаг = Step.СТУЧАТЬ;
                    тиков = 0;
                    стуков = 0;
                }
            }
            case СТУЧАТЬ -> {
                Gaze.глазами(who, центр);
                // Knocks on every МЕЖДУ-th tick until СТУКОВ knocks are done.
                if (тиков % МЕЖДУ == 0 && стуков < СТУКОВ) {
                    who.method_6104(class_1268.field_5808);
                    мир.method_8396(null, верстак, class_3417.field_14808, class_3419.field_15245,
                            0.7f, 0.85f + who.method_59922().method_43057() * 0.2f);
                    стуков++;
                }
                тиков++;
                // Waits for all knocks and the full 21-tick rhythm before making anything.
                if (стуков < СТУКОВ || тиков < СТУКОВ * МЕЖДУ) break;

                var в = очередь.peek();
                // Queue items must be CraftOrder or IronPlanner.Armor, because anything else is
                // cast to Armor.
                var вещь = (в instanceof ToolPlanner.CraftOrder заказ)
                        ? ToolPlanner.сделать(who, мир, заказ)
                        : IronPlanner.сделать(who, мир, (IronPlanner.Armor) в);
                // An empty result means the materials ran short, and the message names what the
                // item's tier needed.
                if (вещь.method_7960()) {
                    return неВышло(who, (в.ступень() == ToolPlanner.ToolTier.ЖЕЛЕЗО
                            ? "не хватило слитков, палок или досок на "
                            : в.ступень() == ToolPlanner.ToolTier.КАМЕНЬ
                                    ? "не хватило камня или палок на " : "не хватило дерева на ")
                            + в.имя());
                }
                // Пересчитать запас железа после крафта.
                who.запасЖелеза().пересчитать();

                // The show goes first because the stack then goes to stow; сделанная keeps a copy
                // for the hand check after the show.
                показать(who, вещь);
                // Копию — до того, как вещь уйдёт в сумку.
                сделанная = вещь.method_7972();
                class_1799 остаток = who.stow(вещь);
                // Whatever stow hands back as not stored is passed to method_5775.
                if (!остаток.method_7960()) who.method_5775(остаток);
                мир.method_8396(null, who.method_24515(), class_3417.field_15197,
                        class_3419.field_15254, 0.3f, 1.5f);

                McFriend.LOGGER.info("Боря: добыча — сделал {} у верстака {}",
                        в.имя(), верстак.method_23854());

                // Clears the previous item's token so a stale phrase is never waited on.
                фраза = null;
                фразуЖдёт = 0;
                // «Сделал!» — только когда рядом есть кому сказать.
                if (!безФразы && ToolPlanner.тыРядом(who) != null) {
                    // Своя метка фразы — по ней ждём, пока он договорит.
                    Object знак = new Object();
                    // The three "made it" lines share one cooldown.
                    var все = List.of(Lines.ИНСТР_СДЕЛАЛ, Lines.КАМЕНЬ_СДЕЛАЛ, Lines.ЖЕЛЕЗО_СДЕЛАЛ);
                    class_2960 вид = в.ступень() == ToolPlanner.ToolTier.ЖЕЛЕЗО ? Lines.ЖЕЛЕЗО_СДЕЛАЛ
                            : в.ступень() == ToolPlanner.ToolTier.КАМЕНЬ ? Lines.КАМЕНЬ_СДЕЛАЛ : Lines.ИНСТР_СДЕЛАЛ;
                    long t = мир.method_8510();
                    // Говорить, только если и другие «сделал» не на паузе; сказал — паузу получают и они.
                    boolean можно = все.stream().allMatch(д -> д.equals(вид) || who.said().можно(д, t));
                    if (можно && Remark.сказать(who, вид, знак, Set.of(), Set.of(),
                            Map.of("вещь", в.имя()))) {
                        фраза = знак;
                        // After a successful remark, the other two lines are marked as said at t
                        // so they pause too.
                        for (class_2960 д : все) {
                            if (!д.equals(вид)) who.said().было(д, t);
                        }
                    }
                }
                рука = LearnMiningTask.гдеРука(who);
                шаг = Step.ПОКАЗАТЬ;
                тиков = 0;
            }
            case ПОКАЗАТЬ -> {
                who.eyes().смотреть(рука, false);
                тиков++;
                // The phrase counts as speaking while the bubble still holds the token, whether it
                // is shown or still queued.
                boolean говорит = фраза != null && who.bubble().моя(фраза);
                // A phrase that stays queued for ФРАЗА_ЖДЁТ ticks is dropped so the show can end.
                if (говорит && who.bubble().чья() != фраза && ++фразуЖдёт >= ФРАЗА_ЖДЁТ) {
                    McFriend.LOGGER.info("Боря: добыча — фраза про {} не дождалась очереди за {} с: не говорю",
                            очередь.peek().имя(), ФРАЗА_ЖДЁТ / 20);
                    фразуПрочь(who);
                    говорит = false;
                }
                // The show lasts at least ПОКАЗ ticks and also until the phrase has finished.
                if (тиков >= ПОКАЗ && !говорит) {
                    фраза = null;
                    убратьПоказ(who);
                    // Сделанное — в лапу, если оно лучше того, что в ней.
                    вЛапуЛучшую(who, сделанная);
                    // Доспех — сразу надеть.
                    if (очередь.peek() instanceof IronPlanner.Armor) Снаряжение.надеть(who);
                    // Cleared so the next item's hand check cannot reuse it.
                    сделанная = class_1799.field_8037;

                    // The item is removed only now, after the show, so the head stayed valid for
                    // the logs and the armor check above.
                    сделал.add(очередь.poll());
                    if (очередь.isEmpty()) {
                        отпуститьВзгляд(who);
                        шаг = Step.ГОТОВО;
                        return true;
                    }
                    // Следующее — сразу стучать, без подхода.
                    шаг = Step.СТУЧАТЬ;
                    // Items after the first skip walking and turning and go straight back to
                    // knocking from tick 0.
                    тиков = 0;
                    стуков = 0;
                }
            }
        }
        return false;
    }

    /**
     * Shared failure path that cleans up the show, phrase and gaze; it always returns true so тик
     * can return its result directly.
     */
    private boolean неВышло(BoryaEntity who, String почему) {
        this.почему = почему;
        шаг = Step.НЕ_ВЫШЛО;
        фразуПрочь(who);
        убратьПоказ(who);
        отпуститьВзгляд(who);
        McFriend.LOGGER.info("Боря: добыча — за верстаком не вышло: {}", почему);
        return true;
    }

    /**
     * Сделанное — в лапу, если оно для той же ячейки и весит как инструмент больше того,
     * что в лапе; прежнее уходит в сумку на его место.
     */
    private static void вЛапуЛучшую(BoryaEntity who, class_1799 сделано) {
        // Swaps only when both stacks use the same tool slot and the new one weighs strictly more;
        // it takes the first bag stack that method_31577 matches against сделано and puts the old
        // hand item in its place.
        class_1799 вЛапе = who.method_6047();
        int ячейка = ToolInventory.своя(сделано);
        if (сделано.method_7960() || вЛапе.method_7960() || ячейка < 0
                || ToolInventory.своя(вЛапе) != ячейка
                || ToolInventory.весИнструмента(сделано) <= ToolInventory.весИнструмента(вЛапе)) return;
        class_1263 мешок = who.bag();
        for (int i = 0; i < мешок.method_5439(); i++) {
            class_1799 s = мешок.method_5438(i);
            if (class_1799.method_31577(s, сделано)) {
                мешок.method_5447(i, вЛапе);
                who.method_6122(class_1268.field_5808, s);
                who.method_5946(class_1304.field_6173, 2.0f);
                McFriend.LOGGER.info("Боря: добыча — {} в лапу вместо {}",
                        s.method_7964().getString(), вЛапе.method_7964().getString());
                return;
            }
        }
    }

    private void показать(BoryaEntity who, class_1799 вещь) {
        // Copies the off-hand item only on the first show, so a repeat show keeps the original.
        if (!показывает) былоВЛевой = who.method_6079().method_7972();
        // The off hand shows a one-count copy; the real stack is left to the caller.
        who.method_5673(class_1304.field_6171, вещь.method_46651(1));
        who.method_5946(class_1304.field_6171, 0.0f);
        who.показывать(true);
        показывает = true;
    }

    /**
     * Safe to call repeatedly: after the first call it returns early and the off hand is not
     * restored twice.
     */
    void убратьПоказ(BoryaEntity who) {
        if (!показывает) return;
        показывает = false;
        who.показывать(false);
        who.method_5673(class_1304.field_6171, былоВЛевой);
        who.method_5946(class_1304.field_6171, 0.085f);
        былоВЛевой = class_1799.field_8037;
    }

    private void фразуПрочь(BoryaEntity who) {
        // Cuts only a phrase that is still queued; one already being spoken is left to finish, and
        // the token is cleared either way.
        if (фраза != null && who.bubble().моя(фраза) && who.bubble().чья() != фраза)
            who.bubble().оборвать(фраза);
        фраза = null;
    }

    private void отпуститьВзгляд(BoryaEntity who) {
        // рука may still be null if the job never reached ПОКАЗАТЬ.
        Gaze.отпустить(who, рука);
        Gaze.отпустить(who, class_243.method_24953(верстак));
        рука = null;
    }

    /**
     * Abandons the job mid-way without setting a step or a reason.
     */
    void бросить(BoryaEntity who) {
        фразуПрочь(who);
        убратьПоказ(who);
        отпуститьВзгляд(who);
        if (trip >= 0 && who.trip() == trip) who.stop();
        trip = -1;
    }

    private boolean подойти(BoryaEntity who, class_3218 мир) {
        // Horizontal distance is measured to the block centre (+0.5). For example, standing 1.5
        // away and 1 block higher counts as arrived, since 1.5 ≤ 2.0 and 1 < 2.5.
        double dx = who.method_23317() - (верстак.method_10263() + 0.5);
        double dz = who.method_23321() - (верстак.method_10260() + 0.5);
        if (Math.hypot(dx, dz) <= ВПЛОТНУЮ
                && Math.abs(who.method_23318() - верстак.method_10264()) < 2.5) return true;

        long сейчас = мир.method_8510();
        boolean идёт = (trip >= 0 && who.trip() == trip);
        // A new trip is attempted only when none of ours is running and the throttle has passed;
        // each failure to find a spot or send counts toward the limit of 3.
        if (!идёт && сейчас >= идтиНеРаньше) {
            class_2338 куда = ToolPlanner.гдеВстать(мир, who, верстак);
            if (куда != null && who.sendTo(куда)) {
                trip = who.trip();
                послан = куда;
            } else {
                неВышло++;
            }
            идтиНеРаньше = сейчас + 20;
        }
        return false;
    }
}
