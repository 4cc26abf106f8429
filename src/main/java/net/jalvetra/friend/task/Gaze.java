/*
 * Shared gaze and turning helpers used by several tasks. They compare horizontal directions as yaw
 * angles made by atan2 − 90°. They re-aim Борис's eyes only when the target has changed, and
 * release the eyes only when they are still on the caller's target. at turns the head at once and
 * the body at most BODY_STEP per tick. It leaves the body alone when lying, when a walker's legs
 * steer it, or while fleeing something hostile.
 */
package net.jalvetra.friend.task;

import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.entity.WalkerEntity;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_4050;

/**
 * Куда смотрит и как разворачивается тело — помощники одним набором для всех.
 */
public final class Gaze {

    /** На сколько градусов меньше предела поворота головы тело терпит без разворота. */
    public static final float HEAD_SLACK = 10.0F;
    /** Наибольший поворот тела за тик. */
    static final float BODY_STEP = 9.0F;

    /** Когда ходок сам ведёт тело ногами, здесь тело не поворачивается. */
    public static boolean ТЕЛО_У_НОГ = true;

    /** Квадрат расстояния, в котором точки взгляда считаются одной. */
    static final double ТА_ЖЕ_ТОЧКА = 1.0e-4;

    private Gaze() {}

    /**
     * На сколько градусов {@code point} в стороне от поворота головы — {@code 180} позади.
     */
    public static double вбокДо(class_1308 who, class_243 point) {
        // Horizontal only; a point less than 0.001 blocks away counts as straight ahead and gives
        // 0.
        double dx = point.field_1352 - who.method_23317();
        double dz = point.field_1350 - who.method_23321();
        if (dx * dx + dz * dz < 1.0e-6) {
            return 0;
        }
        float надо = (float) (class_3532.method_15349(dz, dx) * (180.0 / Math.PI)) - 90.0F;
        // Wrapping the difference into ±180 keeps the result between 0 and 180 degrees.
        return Math.abs(class_3532.method_15393(надо - who.method_5791()));
    }

    /** Смотрит на точку, если ещё не смотрит на неё. */
    public static void глазами(BoryaEntity who, class_243 point) {
        class_243 было = who.eyes().точка();
        // With ТА_ЖЕ_ТОЧКА at 1.0e-4 squared, points under 0.01 blocks apart count as the same
        // point, so the look is not restarted.
        if (было == null || было.method_1025(point) > ТА_ЖЕ_ТОЧКА) {
            who.eyes().смотреть(point, false);
        }
    }

    /**
     * Сдвигает точку так, чтобы она не выходила за ход зрачков от поворота головы.
     */
    public static class_243 вПределахЗрачков(BoryaEntity who, class_243 point) {
        class_243 глаза = who.method_33571();
        double dx = point.field_1352 - глаза.field_1352;
        double dz = point.field_1350 - глаза.field_1350;
        double даль = Math.hypot(dx, dz);
        if (даль < 1.0E-3) {
            return point;
        }
        float надо = (float) (class_3532.method_15349(dz, dx) * (180.0 / Math.PI)) - 90.0F;
        float мимо = class_3532.method_15393(надо - who.method_5791());
        // The limit is 90% of ходЗрачков. With head yaw 0 and a reach of 30°, a point at 60° is
        // swung to 27° on the same side, at the same horizontal distance and Y.
        float ход = who.eyes().ходЗрачков() * 0.9F;
        if (Math.abs(мимо) <= ход) {
            return point;
        }
        double поворот = Math.toRadians(who.method_5791() + Math.copySign(ход, мимо));
        return new class_243(
            глаза.field_1352 - Math.sin(поворот) * даль,
            point.field_1351,
            глаза.field_1350 + Math.cos(поворот) * даль
        );
    }

    /** Смотрит на существо, если ещё не на него. */
    public static void глазами(BoryaEntity who, class_1297 кто) {
        // Compared by identity, so a different entity always re-aims the eyes.
        if (who.eyes().кто() != кто) {
            who.eyes().смотреть(кто);
        }
    }

    /**
     * Отпускает взгляд, только если он ещё на {@code куда}.
     */
    public static void отпустить(BoryaEntity who, Object куда) {
        if (куда == null) {
            return;
        }
        class_243 глаза = who.eyes().точка();
        // Only an entity or a point can match; any other object leaves the eyes as they are.
        boolean наш = куда instanceof class_1297 кто
            ? who.eyes().кто() == кто
            : куда instanceof class_243 точка && (глаза != null && глаза.method_1025(точка) <= ТА_ЖЕ_ТОЧКА);
        if (наш) {
            who.eyes().отпустить();
        }
    }

    /**
     * Поворачивает голову к точке, а тело — понемногу, если голове не достать.
     * Лёжа не трогает.
     */
    public static void at(class_1308 who, class_243 point) {
        if (who.method_41328(class_4050.field_18078)) {
            return;
        }
        who.method_5988().method_20248(point.field_1352, point.field_1351, point.field_1350);

        double dx = point.field_1352 - who.method_23317();
        double dz = point.field_1350 - who.method_23321();
        if (dx * dx + dz * dz < 1e-4) {
            return;
        }
        float want = (float) (class_3532.method_15349(dz, dx) * (180.0 / Math.PI)) - 90.0F;
        float off = class_3532.method_15393(want - who.field_6283);
        // The body turns only when the target lies beyond the head's reach minus HEAD_SLACK. With
        // a reach of 75, off 80 exceeds 65 by 15, clamped to 9 this tick.
        float reach = who.method_5986() - HEAD_SLACK;
        if (Math.abs(off) <= reach) {
            return;
        }
        if (ТЕЛО_У_НОГ && who instanceof WalkerEntity ходок && ходок.ногиВедутТело()) {
            return;
        }
        // Убегая, тело не вертит
        if (who instanceof BoryaEntity боря && боря.бежитОтЗлого()) {
            return;
        }
        float turn = class_3532.method_15363(off - Math.copySign(reach, off), -BODY_STEP, BODY_STEP);
        float yaw = who.field_6283 + turn;
        // Both the body yaw and the yaw are set to the same new value.
        who.method_5636(yaw);
        who.method_36456(yaw);
    }
}
