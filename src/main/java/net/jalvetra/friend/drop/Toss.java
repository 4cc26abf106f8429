/*
 * Spawns copies of a stack as item entities thrown from the hand point, 0.3 below `who`'s eye
 * height, and swings the main hand. `toss` and `подНоги` share `бросить`, which pushes toward the
 * target with a fixed lift and sets the thrower and the pickup delay. `вверх` instead searches for
 * an arc with `дугаВверх`, which solves the item's per-tick gravity and drag for each flight time
 * and checks each candidate against blocks with `чисто`. `можноВверх` runs the same search without
 * spawning anything. `take` and `name` are stack helpers for pulling matching items out of a
 * container and labelling a stack.
 */
package net.jalvetra.friend.drop;

import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3959;

/**
 * Броски предметов из руки.
 */
public final class Toss {
    private Toss() {}

    /** Горизонтальная скорость обычного броска. */
    public static final float SPEED = 0.3F;
    /** Подъём при броске. */
    public static final float LIFT = 0.1F;
    /** Тиков до подбора — 2 секунды. */
    public static final int DELAY = 40;

    /** Скорость броска под ноги — дальность, делённая на это. */
    static final double ДАЛЬ_НА_СКОРОСТЬ = 11.1;
    /** Задержка подбора при броске под ноги, в тиках. */
    static final int ПОД_НОГИ_ЖДАТЬ = 10;
    /** Предел скорости броска под ноги. */
    static final float ПОД_НОГИ_ДАЛЬШЕ = 0.5F;
    /** Ближе этого по горизонтали бросаем прямо вверх. */
    static final double ВВЕРХ_ВПЛОТНУЮ = 1.2;
    /** Наибольшая начальная вертикальная скорость броска вверх. */
    static final double ВВЕРХ_НЕ_РЕЗЧЕ = 1.0;
    /** Наибольшая начальная горизонтальная скорость броска вверх. */
    static final double ВВЕРХ_ВБОК_НЕ_РЕЗЧЕ = 0.6;

    public static class_1542 toss(class_1309 who, class_1799 what, class_243 where) {
        return бросить(who, what, where, SPEED, DELAY);
    }

    /** Бросок под ноги: чем ближе цель, тем слабее, и подобрать можно почти сразу. */
    public static class_1542 подНоги(class_1309 who, class_1799 what, class_243 where) {
        double даль = Math.hypot(where.field_1352 - who.method_23317(), where.field_1350 - who.method_23321());
        // Speed grows with horizontal distance and is capped at 0.5. A target 3.33 blocks away
        // gives 3.33 / 11.1 = 0.3, the same as `SPEED`; from about 5.55 blocks on, the cap
        // applies.
        return бросить(who, what, where, (float) Math.min(ПОД_НОГИ_ДАЛЬШЕ, даль / ДАЛЬ_НА_СКОРОСТЬ), ПОД_НОГИ_ЖДАТЬ);
    }

    /**
     * Бросает вещь по дуге вверх к where. Если ни одна дуга не проходит чисто — null.
     */
    public static class_1542 вверх(class_1309 who, class_1799 what, class_243 where) {
        if (what == null || what.method_7960()) return null;
        // This start point must match the one `можноВверх` tests from, or the checked arc would
        // differ from the flown one.
        var рука = new class_243(who.method_23317(), who.method_23320() - 0.3, who.method_23321());
        var дуга = дугаВверх(who, рука, where);
        if (дуга == null) return null;
        var itemEntity = new class_1542(who.method_37908(), рука.field_1352, рука.field_1351, рука.field_1350, what.method_7972());
        itemEntity.method_18799(дуга);
        itemEntity.method_6981(who);
        // Zero pickup delay, unlike the 40 and 10 ticks used by `бросить`.
        itemEntity.method_6982(0);
        who.method_37908().method_8649(itemEntity);
        who.method_6104(class_1268.field_5808);
        return itemEntity;
    }

    /** Можно ли докинуть вверх до where. */
    public static boolean можноВверх(class_1309 who, class_243 where) {
        return дугаВверх(who, new class_243(who.method_23317(), who.method_23320() - 0.3, who.method_23321()), where) != null;
    }

    /**
     * Подбирает начальную скорость, с которой предмет долетит от руки до where за 6–40 тиков,
     * по той же физике, что у лежащего предмета, и не упрётся в блоки.
     */
    private static class_243 дугаВверх(class_1309 who, class_243 рука, class_243 where) {
        // Вплотную — бросаем прямо вверх над рукой.
        boolean вплотную = Math.hypot(where.field_1352 - рука.field_1352, where.field_1350 - рука.field_1350) <= ВВЕРХ_ВПЛОТНУЮ;
        // Within 1.2 blocks horizontally, the target is moved to a point straight above the hand,
        // so the item rises and drops back near `who`. In both cases the aim is raised by 0.3.
        var куда = вплотную
                ? new class_243(рука.field_1352, where.field_1351 + 0.3, рука.field_1350)
                : where.method_1031(0, 0.3, 0);

        double вбокX = куда.field_1352 - рука.field_1352, вбокZ = куда.field_1350 - рука.field_1350;
        double вбок = Math.hypot(вбокX, вбокZ);
        double вверх = куда.field_1351 - рука.field_1351;
        // Each tick the item moves by its vertical speed minus g and is then damped by d, so the
        // per-tick step tends to -g/(1-d) = -0.04/0.02 = -2.
        double g = 0.04, d = 0.98, предел = -g / (1 - d);               // вертикальная скорость падает к этой
        // К цели предмет должен уже падать, а не подлетать.
        double ПОДЛЁТ = -0.05;
        for (int тиков = 6; тиков <= 40; тиков++) {
            // The geometric sum of d^k for k below `тиков` is how far a unit start speed carries
            // over that many ticks without gravity. For 6 ticks it is (1 - 0.98^6) / 0.02 ≈ 5.71.
            double сумма = (1 - Math.pow(d, тиков)) / (1 - d);
            // The step in tick k is (v0 - g - `предел`)·d^k + `предел`. Summing these over `тиков`
            // steps and setting the total equal to `вверх` gives this formula for v0.
            double v0 = g + предел + (вверх - тиков * предел) / сумма;
            double w0 = вбок / сумма;
            // This is the vertical step in the last tick. It must be below -0.05 so the item is
            // already falling when it arrives.
            double подлёт = предел + (v0 - g - предел) * Math.pow(d, тиков - 1);
            // Слишком резкие броски не берём.
            if (подлёт > ПОДЛЁТ || v0 > ВВЕРХ_НЕ_РЕЗЧЕ || w0 > ВВЕРХ_ВБОК_НЕ_РЕЗЧЕ) continue;
            // When the target is straight above, the direction is undefined, so the horizontal
            // speed is set to zero instead of dividing by a near-zero length.
            double wx = вбок < 1e-4 ? 0 : вбокX / вбок * w0, wz = вбок < 1e-4 ? 0 : вбокZ / вбок * w0;
            if (чисто(who, рука, wx, v0, wz, тиков)) return new class_243(wx, v0, wz);
        }
        return null;
    }

    /** Та же парабола, проверенная по блокам. */
    private static boolean чисто(class_1309 who, class_243 от, double wx, double vy, double wz, int тиков) {
        var было = от;
        double x = wx, y = vy, z = wz;
        // The start point must pass the same 0.25 box check that every later point passes.
        if (!who.method_37908().method_18026(class_238.method_30048(от, 0.25, 0.25, 0.25))) return false;
        for (int т = 0; т < тиков; т++) {
            // Subtracting gravity, moving, then damping by 0.98 mirrors the model in `дугаВверх`,
            // so a start speed v0 moves v0 - 0.04 in the first tick.
            y -= 0.04;
            var стало = было.method_1031(x, y, z);
            // A raycast from the previous point to the new one catches blocks that lie between
            // sampled points. Any result other than `field_1333` rejects the arc.
            var hit = who.method_37908().method_17742(new class_3959(
                    было, стало, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, who));
            if (hit.method_17783() != class_239.class_240.field_1333
                    || !who.method_37908().method_18026(class_238.method_30048(стало, 0.25, 0.25, 0.25))) return false;
            было = стало;
            x *= 0.98; y *= 0.98; z *= 0.98;
        }
        return true;
    }

    /**
     * Бросает копию what в сторону where (или куда смотрит, если where нет) с заданной скоростью
     * и задержкой подбора.
     */
    private static class_1542 бросить(class_1309 who, class_1799 what, class_243 where, float скорость, int ждать) {
        // A null or empty stack spawns nothing and returns null.
        if (what == null || what.method_7960()) return null;
        var itemEntity = new class_1542(who.method_37908(),
                who.method_23317(), who.method_23320() - 0.3, who.method_23321(), what.method_7972());
        // Целимся от руки — чуть ниже глаз.
        var aim = where == null
                ? who.method_5720()
                : where.method_1023(who.method_23317(), who.method_23320() - 0.3, who.method_23321());
        var flat = new class_243(aim.field_1352, 0, aim.field_1350);
        // If the horizontal aim is nearly zero (squared length below 1e-4), only the lift is
        // applied. Otherwise the direction is normalised and scaled. With `SPEED`, the push is 0.3
        // along the aim plus 0.1 upward.
        var push = flat.method_1027() < 1.0e-4
                ? new class_243(0, LIFT, 0)
                : flat.method_1029().method_1021(скорость).method_1031(0, LIFT, 0);
        itemEntity.method_18799(push);
        itemEntity.method_6981(who);
        itemEntity.method_6982(ждать);
        who.method_37908().method_8649(itemEntity);
        who.method_6104(class_1268.field_5808); // махнул рукой
        return itemEntity;
    }

    /**
     * Вынимает из bag до howMany предметов, совпадающих с like.
     * Возвращает фактически вынутое; если что-то вынуто, bag помечается изменённым.
     */
    public static class_1799 take(class_1263 bag, class_1799 like, int howMany) {
        // Invalid input returns the empty constant without touching `bag`.
        if (bag == null || like == null || like.method_7960() || howMany <= 0) return class_1799.field_8037;
        class_1799 out = class_1799.field_8037;
        int left = howMany;
        // Slots are scanned in order until `howMany` is gathered. For example, asking for 10 from
        // slots holding 4 and 8 takes 4, then 6, and leaves 2.
        for (int i = 0; i < bag.method_5439() && left > 0; i++) {
            var s = bag.method_5438(i);
            if (s.method_7960() || !class_1799.method_31577(s, like)) continue;
            int n = Math.min(left, s.method_7947());
            // The first match starts `out` as a copy of n items; later matches only raise its
            // count, since `method_31577` has already matched them to `like`.
            if (out.method_7960()) out = s.method_46651(n); else out.method_7933(n);
            s.method_7934(n);
            left -= n;
            // An emptied slot is set to the empty constant explicitly.
            if (s.method_7960()) bag.method_5447(i, class_1799.field_8037);
        }
        if (!out.method_7960()) bag.method_5431();
        return out;
    }

    /** Подпись стопки: название и количество. */
    public static String name(class_1799 what) {
        if (what == null || what.method_7960()) return "ничего";
        String n = what.method_7964().getString();
        // A single item shows only its name; a count above 1 appends " ×count".
        return what.method_7947() > 1 ? n + " ×" + what.method_7947() : n;
    }
}
