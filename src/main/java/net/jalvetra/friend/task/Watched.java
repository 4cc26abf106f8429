/*
 * Each tick, finds the nearest living player within ДАЛЬ passing class_1301.field_6155 and checks
 * whether they look at Боря's head. A counter, hoard, rises by one per tick of watching once at
 * least ПОСЛЕ_РЕЧИ quiet ticks have passed, capped at ПОТОЛОК, and falls by one otherwise. Speech
 * in the bubble resets the quiet count to 0. The getters return what the last tick computed.
 */
package net.jalvetra.friend.task;

import net.jalvetra.friend.entity.BoryaEntity;
import net.minecraft.class_1301;
import net.minecraft.class_1657;
import net.minecraft.class_243;

/**
 * Смотрит ли на Борю ближайший игрок, и сколько уже смотрит молча.
 */
public final class Watched {

    /** Как далеко ищем смотрящего игрока. */
    public static final double ДАЛЬ = 16;

    /** Поперечник головы, в которую должен попадать взгляд. */
    static final double ГОЛОВА_ШИРЕ = 0.6;

    /** Сколько тактов тишины после речи, прежде чем взгляд снова копится. */
    public static final int ПОСЛЕ_РЕЧИ = 40;
    /** Потолок копилки взгляда. */
    public static final int ПОТОЛОК = 140;

    private int hoard;
    /**
     * Starts full, so watching can count from the very first tick.
     */
    private int silence = ПОСЛЕ_РЕЧИ;
    private boolean watching;
    /** Копилка только что начала расти с нуля. */
    private boolean started;
    private class_1657 watcher;

    public void tick(BoryaEntity who) {
        class_1657 игрок = who.method_37908().method_8604(
                who.method_23317(), who.method_23318(), who.method_23321(), ДАЛЬ,
                кто -> class_1301.field_6155.test(кто) && кто.method_5805());
        int было = hoard;

        // Разговор гасит копилку
        silence = who.bubble().говорит() ? 0 : Math.min(ПОСЛЕ_РЕЧИ, silence + 1);

        watcher = игрок;
        watching = смотритНа(игрок, who);

        // Копится, только когда смотрят и давно молчат
        boolean копить = watching && silence >= ПОСЛЕ_РЕЧИ;
        hoard = копить ? Math.min(ПОТОЛОК, hoard + 1) : Math.max(0, hoard - 1);
        // True only on the tick hoard moves from 0 to 1.
        started = было == 0 && hoard > 0;
    }

    /** Смотрят ли прямо сейчас. */
    public boolean смотрит() {
        return watching;
    }

    public int копилка() {
        return hoard;
    }

    public boolean началось() {
        return started;
    }

    /** Ближайший игрок в пределах {@link #ДАЛЬ}. */
    public class_1657 кто() {
        return watcher;
    }

    /** Смотрит ли игрок Боре в голову: дальность, угол и видимость через {@link Sights}. */
    static boolean смотритНа(class_1657 игрок, BoryaEntity who) {
        if (игрок == null || !игрок.method_5805() || игрок.method_7325()) return false;

        class_243 туда = who.method_33571().method_1020(игрок.method_33571());
        double даль = туда.method_1033();
        // Closer than 0.5 counts as not looking, which also keeps the division by даль below away
        // from zero.
        if (даль < 0.5 || даль > ДАЛЬ) return false;

        double косинус = игрок.method_5828(1).method_1026(туда.method_1021(1 / даль));
        // The cosine is clamped to [-1, 1] because Math.acos returns NaN outside that range.
        double угол = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, косинус))));
        // The allowed angle shrinks with distance: at 6 blocks atan2(0.6, 6) is about 5.7 degrees,
        // and at 0.6 blocks it is 45.
        if (угол > Math.toDegrees(Math.atan2(ГОЛОВА_ШИРЕ, даль))) return false;

        return Sights.видно(игрок, who);
    }
}
