/*
 * Turns head and target positions into pupil angles. It takes the world direction to the target,
 * makes it relative to the head's yaw and pitch, rebuilds the target as a point in head axes, then
 * aims again from an eye that may sit off the head's centre. wrap keeps angle differences within
 * -180..180. ниже and between are standalone helpers, and EyeWand.aim feeds pupil.
 */
package net.jalvetra.friend.face;

/**
 * Куда глядеть зрачкам — углы из координат головы и цели.
 */
public final class Aim {

    private Aim() {
    }

    /**
     * Углы зрачка к точке {@code at} от головы {@code head}, глаз в центре головы.
     *
     * @return {@code {вбок, ввысь}} в градусах, умноженные на {@code sweep}
     */
    public static float[] pupil(double headX, double headY, double headZ,
                                double atX, double atY, double atZ,
                                float headYaw, float headPitch, float sweep) {
        return pupil(headX, headY, headZ, atX, atY, atZ, headYaw, headPitch, 0, 0, sweep);
    }

    /**
     * То же, но глаз сдвинут от центра головы на {@code sideX} вбок и на
     * {@code sideY} вверх.
     *
     * @return {@code {вбок, ввысь}} в градусах, умноженные на {@code sweep}
     */
    public static float[] pupil(double headX, double headY, double headZ,
                                double atX, double atY, double atZ,
                                float headYaw, float headPitch, double sideX, double sideY, float sweep) {
        double dx = atX - headX;
        double dy = atY - headY;
        double dz = atZ - headZ;

        double горизонт = Math.sqrt(dx * dx + dz * dz);
        double далеко = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // A target closer than 1e-6 has no direction, so the pupil stays centred.
        if (далеко < 1.0e-6) return new float[]{0, 0};

        // направление на цель в мире
        float вбок = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90;
        float ввысь = (float) -Math.toDegrees(Math.atan2(dy, горизонт));

        // то же относительно поворота и наклона головы
        double угол = Math.toRadians(-wrap(вбок - headYaw));
        double угол2 = Math.toRadians(-wrap(ввысь - headPitch));

        // цель в осях головы
        double лево = далеко * Math.sin(угол) * Math.cos(угол2);
        double верх = далеко * Math.sin(угол2);
        double вперёд = далеко * Math.cos(угол) * Math.cos(угол2);

        // смотрим от глаза, а не от центра головы
        double блуд = лево - sideX;
        double блудВверх = верх - sideY;
        // A target behind the head has a negative вперёд, so atan2 returns more than 90° before
        // scaling.
        float вбокКлип = (float) Math.toDegrees(Math.atan2(блуд, вперёд));
        float ввысьКлип = (float) Math.toDegrees(Math.atan2(блудВверх, Math.sqrt(блуд * блуд + вперёд * вперёд)));

        return new float[]{вбокКлип * sweep, ввысьКлип * sweep};
    }

    /**
     * Угол наклона к точке на высоте {@code подъём} при расстоянии {@code даль};
     * 0, если подъём не меньше расстояния.
     */
    public static float ниже(double даль, double подъём) {
        // Example: distance 10 and rise 5 give asin(0.5), which is 30°. When |rise| reaches the
        // distance, asin would be out of range, so the method returns 0.
        return даль <= Math.abs(подъём) ? 0 : (float) Math.toDegrees(Math.asin(подъём / даль));
    }

    /** Угол к промежутку от -180 до 180 градусов. */
    static float wrap(float value) {
        // Java's % keeps the sign, so both corrections are needed. -190 stays -190 and then gains
        // 360 to give 170; 540 gives 180, which becomes -180.
        float result = value % 360.0F;
        if (result >= 180.0F) result -= 360.0F;
        if (result < -180.0F) result += 360.0F;
        return result;
    }

    /** Угол между двумя векторами в градусах; 0, если один из них нулевой. */
    public static float between(double ax, double ay, double az, double bx, double by, double bz) {
        double a = Math.sqrt(ax * ax + ay * ay + az * az);
        double б = Math.sqrt(bx * bx + by * by + bz * bz);
        if (a < 1.0e-9 || б < 1.0e-9) return 0.0F;
        double cos = (ax * bx + ay * by + az * bz) / (a * б);
        // Rounding can push the cosine just past ±1, and acos would then return NaN.
        cos = Math.max(-1, Math.min(1, cos));
        return (float) Math.toDegrees(Math.acos(cos));
    }
}
