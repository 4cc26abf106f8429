/*
 * Decides each tick whether Боря watches the player: she looks at the player's latest nearby
 * placed or broken block, crouches while several such blocks keep coming, or glances at the player
 * while they move close by and in sight. tick first takes every matching sound from who.уши(),
 * trims the list of recent block times, and updates the last movement time and the visibility
 * flag. Then it either stops watching or adds a tick to копилка until копилка reaches a randomly
 * drawn threshold верх. Ticks missed between calls drain копилка as if she had not been watching.
 * Callers read занят, присел and the one-shot сел after tick, and кончил clears the flags without
 * touching eyes or pose.
 */
package net.jalvetra.friend.task;

import it.unimi.dsi.fastutil.longs.LongArrayList;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.perception.Ears;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_5712;

/**
 * Боря следит за тобой: смотрит на блоки, которые ты ставишь или ломаешь рядом,
 * приседает, когда ты строишь, и поглядывает, когда ты бегаешь поблизости.
 * Со временем ей это надоедает.
 */
final class Следит {

    /** Дальше этого она не следит ни за тобой, ни за твоими блоками. */
    static final double БЛИЖЕ = 10.0;
    /** Сколько тиков следить, пока не надоест: от… */
    static final int ВЕРХ_ОТ = 8 * 20;
    /** …и до. */
    static final int ВЕРХ_ДО = 15 * 20;
    /** Столько тиков после твоего последнего движения ты ещё бегаешь рядом. */
    static final int ТЫ_ВСТАЛ = 2 * 20;
    /** Столько тиков она смотрит на твой блок. */
    static final int НА_БЛОК = (int) (1.5 * 20);
    /** Не чаще этого переводит взгляд на новый блок. */
    static final int ПЕРЕВОДИТ_ЧЕРЕЗ = (int) (0.5 * 20);
    /** Столько блоков подряд — это уже ты что-то строишь. */
    static final int БЛОКОВ = 3;
    /** Сколько тиков помнит твои блоки. */
    static final int БЛОКОВ_ЗА = (20 - 10) * 20;
    /** Столько тиков без новых блоков — и она встаёт. */
    static final int ВСТАЁТ = 4 * 20;
    /** Сдвиг за тик больше этого — ты двигаешься. */
    static final double ДВИЖЕШЬСЯ = 0.03;

    /**
     * Visibility is refreshed only when who.field_6012 is a multiple of this, so between checks
     * видно keeps its last value.
     */
    static final int ВИДНО_КАЖДЫЕ = 10;

    /** Сколько уже насмотрелась; убывает, пока не смотрит. */
    private int копилка;
    /** Порог копилки, после которого надоедает; 0 — ещё не выбран. */
    private int верх;
    /**
     * Set when копилка reaches верх and blocks all watching until убыло drains копилка back to
     * zero.
     */
    private boolean надоело;
    /**
     * Tick of the previous tick call; -1 means there was no call yet, so the first call drains
     * nothing for a gap.
     */
    private long былТик = -1;
    /** Где ты был в прошлый тик. */
    private class_243 тыБыл;
    /** Когда ты двигался. */
    private long двигалсяВ = Long.MIN_VALUE / 2;
    /** Твой блок, на который она смотрит. */
    private class_243 блок;
    /**
     * Tick of the latest accepted block sound; starting at Long.MIN_VALUE / 2 makes every "сейчас
     * - блокВ" huge and positive, so nothing counts as recent, and the subtraction cannot
     * overflow.
     */
    private long блокВ = Long.MIN_VALUE / 2;
    /** Когда последний раз перевела взгляд на новый блок. */
    private long перевёлВ = Long.MIN_VALUE / 2;
    /** Тики твоих недавних блоков. */
    private final LongArrayList блоки = new LongArrayList();
    /** Видит ли тебя; проверяется раз в ВИДНО_КАЖДЫЕ тиков. */
    private boolean видно;
    /**
     * True while watching; перестать releases the eyes only when this is set.
     */
    private boolean смотрит;
    /** Присела смотреть, как ты строишь. */
    private boolean присел;
    /** Только что присела; сбрасывается при чтении. */
    private boolean сел;

    boolean занят() {
        return смотрит;
    }

    boolean присел() {
        return присел;
    }

    /**
     * Returns сел and clears it, so each new crouch is reported to only one reader.
     */
    boolean сел() {
        boolean был = сел;
        сел = false;
        return был;
    }

    /**
     * можно false forces a stop; глазаМои tells перестать whether it may release the eyes; ты may
     * be null.
     */
    void tick(BoryaEntity who, class_1657 ты, boolean можно, boolean глазаМои) {
        long сейчас = who.method_37908().method_8510();
        // Missed ticks drain копилка: previous call at 100 and this one at 105 drains 4, and the
        // stop branch below may drain 1 more; the Math.min keeps the int cast from overflowing on
        // huge gaps.
        if (былТик >= 0 && сейчас - былТик > 1) {
            убыло((int) Math.min(сейчас - былТик - 1, Integer.MAX_VALUE));
        }
        былТик = сейчас;
        Ears.Noise звук;
        // Every accepted sound counts in блоки, but the gaze target moves at most once per
        // ПЕРЕВОДИТ_ЧЕРЕЗ ticks: after switching at tick 100, a sound at 105 keeps the old block
        // and one at 110 switches.
        while ((звук = who.уши().взять(сейчас,
                з -> твойБлок(who, з))) != null) {
            блокВ = сейчас;
            блоки.add(сейчас);
            if (сейчас - перевёлВ >= ПЕРЕВОДИТ_ЧЕРЕЗ) {
                блок = звук.где();
                перевёлВ = сейчас;
            }
        }
        // Times are added in order, so the oldest is at index 0; anything older than БЛОКОВ_ЗА
        // (200 ticks) is dropped.
        while (!блоки.isEmpty()
                && сейчас - блоки.getLong(0) > БЛОКОВ_ЗА) {
            блоки.removeLong(0);
        }
        // The first call with a player only stores the position; тыБыл is not cleared when ты is
        // null, so the next comparison spans the whole absence.
        if (ты != null) {
            /* Квадрат ДВИЖЕШЬСЯ. */
            if (тыБыл != null && ты.method_19538().method_1025(тыБыл)
                    > 0.0009) {
                двигалсяВ = сейчас;
            }
            тыБыл = ты.method_19538();
        }

        // The player counts as near only when method_7325() is false and they are within БЛИЖЕ of
        // who.
        boolean рядом = ты != null && !ты.method_7325()
                && ты.method_5739(who) <= БЛИЖЕ;
        // Leaving range clears видно at once, but after returning it waits for the next check, up
        // to 9 ticks later.
        if (!рядом) {
            видно = false;
        } else if (who.field_6012 % ВИДНО_КАЖДЫЕ == 0) {
            видно = who.method_6057(ты);
        }

        // Three reasons to watch: наБлок for 30 ticks after a block; работаешь while blocks come
        // less than 80 ticks apart and she is already crouched or there were 3 or more in 200
        // ticks; наТебя while a visible nearby player moved within 40 ticks. Since присел keeps
        // работаешь true, once crouched one block per 79 ticks keeps her down.
        boolean наБлок = сейчас - блокВ < НА_БЛОК;
        boolean работаешь = сейчас - блокВ < ВСТАЁТ
                && (присел || блоки.size() >= БЛОКОВ);
        boolean наТебя = рядом && видно
                && сейчас - двигалсяВ < ТЫ_ВСТАЛ;
        // Every stop path also drains one tick of копилка.
        if (!можно || надоело || (!наБлок && !работаешь && !наТебя)) {
            перестать(who, глазаМои);
            убыло(1);
            return;
        }
        // Drawn once per boredom cycle: ВЕРХ_ОТ (160) plus a draw with bound ВЕРХ_ДО - ВЕРХ_ОТ + 1
        // = 141; убыло resets it to 0.
        if (верх == 0) {
            верх = ВЕРХ_ОТ + who.method_59922().method_43048(ВЕРХ_ДО - ВЕРХ_ОТ + 1);
        }
        // On boredom блоки is cleared, so the crouch reason cannot resume from old blocks; the log
        // prints копилка / 20 seconds, e.g. 200 ticks gives 10.
        if (++копилка >= верх) {
            надоело = true;
            блоки.clear();
            перестать(who, глазаМои);
            McFriend.LOGGER.info("Боря: насмотрелся на тебя за {} с,"
                    + " занимаюсь своим", копилка / 20);
            return;
        }
        // Logged only on the transition into watching.
        if (!смотрит) {
            McFriend.LOGGER.info("Боря: слежу за тобой — {}",
                    наБлок ? "твой блок"
                            : работаешь ? "ты строишь"
                            : "ты бегаешь рядом");
        }
        смотрит = true;
        /* Когда строишь — она приседает. */
        if (работаешь != присел) {
            присел = работаешь;
            сел = работаешь;
            who.присесть(работаешь);
            McFriend.LOGGER.info("Боря: {}", работаешь
                    ? "присел смотреть, как ты строишь"
                    : "встал: ты больше не строишь");
        }
        /* Глаза на твой блок или на тебя. */
        if (наБлок || ты == null) {
            who.eyes().смотреть(блок, false);
        } else {
            who.eyes().смотреть(ты);
        }
    }

    /** Копилка убывает; опустела — снова можно следить. */
    private void убыло(int сколько) {
        // Clamped at zero; reaching zero ends boredom and forgets верх, so the next cycle draws a
        // new threshold.
        копилка = Math.max(0, копилка - сколько);
        if (копилка == 0) {
            надоело = false;
            верх = 0;
        }
    }

    /** Перестать следить: отпустить глаза, если они её, и встать. */
    private void перестать(BoryaEntity who, boolean глазаМои) {
        // The eyes are released only if she was watching and the caller says they are hers, so
        // another owner's gaze is left alone.
        if (смотрит && глазаМои) {
            who.eyes().отпустить();
        }
        if (присел) {
            who.присесть(false);
        }
        смотрит = false;
        присел = false;
    }

    /** Сбросить состояние, не трогая глаза и позу. */
    void кончил() {
        // Unlike перестать, this never calls присесть(false) or releases the eyes; the caller
        // handles those.
        смотрит = false;
        присел = false;
    }

    /** Игрок поставил или сломал блок рядом с ней. */
    private static boolean твойБлок(BoryaEntity who, Ears.Noise з) {
        // Only sounds made by a class_1657, of event field_28164 or field_28165, and within БЛИЖЕ
        // of who.method_33571() count.
        return з.кто() instanceof class_1657
                && (з.это(class_5712.field_28164)
                        || з.это(class_5712.field_28165))
                && з.где().method_1022(who.method_33571()) <= БЛИЖЕ;
    }
}
