/*
 * Keeps a running record of gift-probe calls in static fields: сказать stores only p and counts
 * the calls.
 */
package net.jalvetra.friend.debug;

import net.minecraft.class_1657;

/** Пробник подарков: запоминает последнюю посчитанную величину и сколько раз её считали. */
public final class GiftProbe {
    public static final String ТЕГ = "mcfriend.proba_podarka";

    private GiftProbe() {}

    /** Последняя посчитанная величина и сколько раз её считали. */
    public static double последний = -1;
    public static int посчитано;

    public static void сказать(class_1657 кто, String что, double p, boolean подарок,
            double угол, double взгляд, double даль, double близко, double упала,
            double рядом, double скорость, double стоял) {
        // Before any call, последний stays -1; each call overwrites it and increments посчитано.
        последний = p;
        посчитано++;
    }
}
