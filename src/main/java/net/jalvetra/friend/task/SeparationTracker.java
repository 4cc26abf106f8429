/*
 * Counts how long the bot stays more than 60 blocks from the nearest player, and after a long
 * separation says Lines.ДОЛГИЙ_ПУТЬ once it is within 8 blocks and sees that player. tick runs
 * every CHECK_INTERVAL ticks when method_8608 is false, adding 20 to apartTicks per far check
 * unless isWaiting holds. Once the bot is within 60 blocks, separations under LONG_APART_TICKS are
 * dropped, and longer ones wait up to MEET_WAIT_TICKS for the meeting. Only apartTicks is saved,
 * and nearSince returns to -1 after a load or a set.
 */
package net.jalvetra.friend.task;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.minecraft.class_1301;
import net.minecraft.class_1657;
import net.minecraft.class_2487;

/**
 * Считает, сколько бот был далеко от ближайшего игрока, и после долгой
 * разлуки радуется вслух, когда подходит и видит его.
 */
public final class SeparationTracker {

    /** Дальше столько блоков — врозь. */
    static final double APART_DISTANCE = 60.0;
    /** Меньше стольких тиков врозь — не долгая разлука. */
    static final long LONG_APART_TICKS = 12_000L;
    /** Ближе — встретились. */
    static final double MEET_DISTANCE = 8.0;
    /** Подошёл ближе {@link #APART_DISTANCE}, но за столько тиков не встретились — забывает. */
    static final long MEET_WAIT_TICKS = 3 * 60 * 20L;
    /**
     * Checks run when field_6012 is a multiple of 20, and each far check adds exactly 20, so
     * apartTicks moves in steps of 20.
     */
    static final int CHECK_INTERVAL = 20;

    /** Сколько тиков врозь. */
    private long apartTicks;

    /** С какого тика рядом; -1 — не рядом. */
    private long nearSince = -1L;

    public long врозь() { return apartTicks; }

    /**
     * Setting the count also clears nearSince, which restarts the meeting window.
     */
    public void врозь(long тиков) {
        this.apartTicks = тиков;
        this.nearSince = -1L;
    }

    public void tick(BoryaEntity бот) {
        if (бот.method_37908().method_8608() || бот.field_6012 % CHECK_INTERVAL != 0) return;
        // Finds the nearest player at any distance (-1.0) that is alive and passes
        // class_1301.field_6155; if there is none, nothing changes.
        class_1657 ты = бот.method_37908().method_8604(бот.method_23317(), бот.method_23318(), бот.method_23321(), -1.0,
                кто -> class_1301.field_6155.test(кто) && кто.method_5805());
        if (ты == null) return;
        double даль = бот.method_5739(ты);
        long сейчас = бот.method_37908().method_8510();

        // Далеко: копим разлуку, если бот не ждёт сам.
        if (даль > APART_DISTANCE) {
            nearSince = -1L;
            if (!isWaiting(бот)) apartTicks += CHECK_INTERVAL;
            return;
        }
        // Near again after a short separation, the count resets silently; for example, 6000 ticks
        // apart is under 12000.
        if (apartTicks < LONG_APART_TICKS) {
            apartTicks = 0;
            nearSince = -1L;
            return;
        }
        // Records when the bot first came within 60 blocks, which starts the MEET_WAIT_TICKS
        // window.
        if (nearSince < 0) nearSince = сейчас;

        if (даль <= MEET_DISTANCE && !бот.method_6113() && !бот.вОбмороке()
                && Sights.видитТебя(бот, ты)) {
            // минут only feeds the log; for example, 24000 ticks gives 20.
            long минут = apartTicks / 1200L;
            // Не сказал — попробует на следующей проверке.
            if (Remark.сказать(бот, Lines.ДОЛГИЙ_ПУТЬ, null)) {
                McFriend.LOGGER.info("Боря: долго шёл к тебе — {} мин врозь, дошёл: радуюсь",
                        минут);
                apartTicks = 0;
                nearSince = -1L;
            }
            return;
        }
        // MEET_WAIT_TICKS is 3600 ticks; if that passes without a meeting, the separation is
        // dropped.
        if (сейчас - nearSince > MEET_WAIT_TICKS) {
            // Рядом, но встречи так и не было — забыть.
            McFriend.LOGGER.info("Боря: долгая разлука — пришёл ближе {} бл, а встречи нет 3 мин: забыл",
                    (int) APART_DISTANCE);
            apartTicks = 0;
            nearSince = -1L;
        }
    }

    /** Бот ждёт сам (дома, в шахте, откуда нельзя за тобой, или спит) — это время врозь не считается. */
    static boolean isWaiting(BoryaEntity бот) {
        return бот.уДома() || бот.шахта().нельзяЗаТобой() || бот.method_6113();
    }

    public void save(class_2487 tag) {
        tag.method_10544("РазлукаВрозь", apartTicks);
    }

    public void load(class_2487 tag) {
        // nearSince is not saved, so after loading the meeting window starts over.
        apartTicks = tag.method_10537("РазлукаВрозь");
        nearSince = -1L;
    }
}
