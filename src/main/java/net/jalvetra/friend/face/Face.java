/*
 * Describes a face as one immutable value holding pupil, lid, eye shape, glint, sway, trick and
 * blink settings. Changes come from copy methods that rebuild the whole record with a few
 * components replaced. Most of them return the same instance when nothing would change. Eye
 * geometry is worked out from Clip rectangles scaled by spread. save and load move every component
 * through a tag under its own key, and CALM supplies the defaults that load falls back on.
 */
package net.jalvetra.friend.face;

import net.minecraft.class_243;
import net.minecraft.class_2487;

/**
 * Every with-method, looking, load and CALM pass all components positionally in this exact order,
 * so adding, removing or reordering one means editing every constructor call here as well as the
 * save key and the load default.
 */
public record Face(float pupilX, float pupilY,
                   float pupilW, float pupilH,
                   boolean aiming, float aimX, float aimY, float aimZ,
                   float leftUp, float leftUpTilt, float leftDown, float leftDownTilt,
                   float rightUp, float rightUpTilt, float rightDown, float rightDownTilt,
                   float eyeW, float eyeH, float gap, float band, float bump,
                   float flare, float flareH, float reach,
                   boolean lensPupil, float lensPad, float sweep,
                   float eyeSpeed, float pupilTime, float lidTime,
                   float glintFrom, float glintSize, float glintX, float glintY, float glintSecond,
                   boolean alive,
                   float sway, float swayAlive, float swayWait, float swayPause, float swaySpeed,
                   boolean swaySmooth,
                   int trick, int trickId, float trickHold,
                   float hurtBack,
                   boolean rimPupil, boolean rimWhole,
                   float spread, float lift, float ahead, float thick,
                   int blink) {

    public static final long BLINK_MILLIS = 233;
    public static final float BLINK_DEPTH = 96;

    /**
     * Raises the left upper lid by a blink amount without storing it, capped at 100 only from
     * above; with leftUp 6 and an amount of 96 the sum 102 comes back as 100, while a negative
     * amount is not clamped.
     */
    public float leftUpWith(float blinkAmount) {
        return Math.min(100, leftUp + blinkAmount);
    }

    public float rightUpWith(float blinkAmount) {
        return Math.min(100, rightUp + blinkAmount);
    }

    /**
     * Unlike the other copy methods, this always builds a new record even when id already equals
     * blink.
     */
    public Face withBlink(int id) {
        return new Face(pupilX, pupilY, pupilW, pupilH, aiming, aimX, aimY, aimZ,
                leftUp, leftUpTilt, leftDown, leftDownTilt,
                rightUp, rightUpTilt, rightDown, rightDownTilt,
                eyeW, eyeH, gap, band, bump, flare, flareH, reach,
                lensPupil, lensPad, sweep, eyeSpeed, pupilTime, lidTime,
                glintFrom, glintSize, glintX, glintY, glintSecond,
                alive, sway, swayAlive, swayWait, swayPause, swaySpeed, swaySmooth,
                trick, trickId, trickHold, hurtBack, rimPupil, rimWhole,
                spread, lift, ahead, thick, id);
    }

    /**
     * A non-positive amount returns this unchanged, so it can only raise lids; with both lids at 6
     * and 10 added, the result passes 16 and 16 on, and lids already at 100 stay 100 so
     * withUpperLids returns the same instance.
     */
    public Face withUpperLidsPlus(float ниже) {
        return ниже <= 0 ? this : withUpperLids(Math.min(100, leftUp + ниже), Math.min(100, rightUp + ниже));
    }

    /**
     * Uses float equality, so a NaN argument never matches and always yields a new record.
     */
    public Face withUpperLids(float левое, float правое) {
        if (leftUp == левое && rightUp == правое) {
            return this;
        }
        return new Face(pupilX, pupilY, pupilW, pupilH, aiming, aimX, aimY, aimZ,
                левое, leftUpTilt, leftDown, leftDownTilt,
                правое, rightUpTilt, rightDown, rightDownTilt,
                eyeW, eyeH, gap, band, bump, flare, flareH, reach,
                lensPupil, lensPad, sweep, eyeSpeed, pupilTime, lidTime,
                glintFrom, glintSize, glintX, glintY, glintSecond,
                alive, sway, swayAlive, swayWait, swayPause, swaySpeed, swaySmooth,
                trick, trickId, trickHold, hurtBack, rimPupil, rimWhole,
                spread, lift, ahead, thick, blink);
    }

    /**
     * Sets both upper lids to one value, keeping tilts and lower lids; returns this only when both
     * already equal it.
     */
    public Face withUpperLids(float сколько) {
        if (leftUp == сколько && rightUp == сколько) {
            return this;
        }
        return new Face(pupilX, pupilY, pupilW, pupilH, aiming, aimX, aimY, aimZ,
                сколько, leftUpTilt, leftDown, leftDownTilt,
                сколько, rightUpTilt, rightDown, rightDownTilt,
                eyeW, eyeH, gap, band, bump, flare, flareH, reach,
                lensPupil, lensPad, sweep, eyeSpeed, pupilTime, lidTime,
                glintFrom, glintSize, glintX, glintY, glintSecond,
                alive, sway, swayAlive, swayWait, swayPause, swaySpeed, swaySmooth,
                trick, trickId, trickHold, hurtBack, rimPupil, rimWhole,
                spread, lift, ahead, thick, blink);
    }

    /**
     * Identity is kept only when kind, number and hold all match exactly.
     */
    public Face withTrick(int какая, int номер, float держит) {
        if (какая == trick && номер == trickId && держит == trickHold) {
            return this;
        }
        return new Face(pupilX, pupilY, pupilW, pupilH, aiming, aimX, aimY, aimZ,
                leftUp, leftUpTilt, leftDown, leftDownTilt,
                rightUp, rightUpTilt, rightDown, rightDownTilt,
                eyeW, eyeH, gap, band, bump, flare, flareH, reach,
                lensPupil, lensPad, sweep, eyeSpeed, pupilTime, lidTime,
                glintFrom, glintSize, glintX, glintY, glintSecond,
                alive, sway, swayAlive, swayWait, swayPause, swaySpeed, swaySmooth,
                какая, номер, держит, hurtBack, rimPupil, rimWhole,
                spread, lift, ahead, thick, blink);
    }

    /**
     * Same as the three-argument form but carries trickHold over, so only kind and number decide
     * whether a copy is made.
     */
    public Face withTrick(int какая, int номер) {
        if (какая == trick && номер == trickId) {
            return this;
        }
        return new Face(pupilX, pupilY, pupilW, pupilH, aiming, aimX, aimY, aimZ,
                leftUp, leftUpTilt, leftDown, leftDownTilt,
                rightUp, rightUpTilt, rightDown, rightDownTilt,
                eyeW, eyeH, gap, band, bump, flare, flareH, reach,
                lensPupil, lensPad, sweep, eyeSpeed, pupilTime, lidTime,
                glintFrom, glintSize, glintX, glintY, glintSecond,
                alive, sway, swayAlive, swayWait, swayPause, swaySpeed, swaySmooth,
                какая, номер, trickHold, hurtBack, rimPupil, rimWhole,
                spread, lift, ahead, thick, blink);
    }

    /**
     * Always switches aiming on and copies the vector's three components, narrowed to float, into
     * aimX, aimY and aimZ; alive is replaced too, so callers must pass its current value to keep
     * it.
     */
    public Face looking(class_243 at, boolean живая) {
        return new Face(pupilX, pupilY, pupilW, pupilH, true, (float) at.field_1352, (float) at.field_1351, (float) at.field_1350,
                leftUp, leftUpTilt, leftDown, leftDownTilt,
                rightUp, rightUpTilt, rightDown, rightDownTilt,
                eyeW, eyeH, gap, band, bump, flare, flareH, reach,
                lensPupil, lensPad, sweep, eyeSpeed, pupilTime, lidTime,
                glintFrom, glintSize, glintX, glintY, glintSecond,
                живая, sway, swayAlive, swayWait, swayPause, swaySpeed, swaySmooth,
                trick, trickId, trickHold, hurtBack, rimPupil, rimWhole,
                spread, lift, ahead, thick, blink);
    }

    public Clip.Rect eye(boolean left) {
        return Clip.eye(left, eyeW, eyeH, gap);
    }

    /**
     * Offsets the eye's centre from 450, scales by spread/900 and divides by 16; with spread 8 a
     * centre at 630 gives 180 × 8/900 = 1.6, then 0.1.
     */
    public double eyeSideX(boolean left) {
        return (eye(left).midX() - 450.0) * вКлетку() / 16.0;
    }

    /**
     * The sign is flipped, so a larger midY gives a smaller result; with CALM's lift of -0.95 and
     * a centre at 210 the value is -(0 - 4 + 0.95)/16 = 0.190625.
     */
    public double eyeSideY(boolean left) {
        return -((eye(left).midY() - 210.0) * вКлетку() + FACE_MID_Y - lift) / 16.0;
    }

    private double вКлетку() {
        return spread / 900.0;
    }

    public static final double HEAD_PIVOT = 1.501;
    public static final float FACE_MID_Y = -4F;

    /**
     * How far the pupil may travel in sweep units: half the spare width left beside the pupil,
     * divided by sweep. It measures only the left eye's width for both eyes. A sweep of zero or
     * less means no limit and gives Float.MAX_VALUE rather than dividing by zero. For an eye 331
     * wide and pupilW 231, the spare is 50, and sweep 1.5 gives about 33.3.
     */
    public float pupilReach() {
        if (sweep <= 0) {
            return Float.MAX_VALUE;
        }
        float вЧислах = Math.max(0, (float) (eye(true).w() - pupilW) / 2);
        return вЧислах / sweep;
    }

    /**
     * Each key here must match the one load reads; renaming a key makes older saved tags load the
     * CALM default for that component instead.
     */
    public class_2487 save() {
        class_2487 tag = new class_2487();
        tag.method_10548("зх", pupilX);
        tag.method_10548("зу", pupilY);
        tag.method_10556("целимся", aiming);
        tag.method_10548("цх", aimX);
        tag.method_10548("цу", aimY);
        tag.method_10548("цз", aimZ);
        tag.method_10548("зш", pupilW);
        tag.method_10548("зв", pupilH);

        tag.method_10548("лвв", leftUp);
        tag.method_10548("лвн", leftUpTilt);
        tag.method_10548("лнв", leftDown);
        tag.method_10548("лнн", leftDownTilt);
        tag.method_10548("пвв", rightUp);
        tag.method_10548("пвн", rightUpTilt);
        tag.method_10548("пнв", rightDown);
        tag.method_10548("пнн", rightDownTilt);

        tag.method_10548("гш", eyeW);
        tag.method_10548("гв", eyeH);
        tag.method_10548("промежуток", gap);
        tag.method_10548("полоса", band);
        tag.method_10548("выступ", bump);
        tag.method_10548("вылет", flare);
        tag.method_10548("вылетВысота", flareH);
        tag.method_10548("заход", reach);

        tag.method_10556("поЗрачку", lensPupil);
        tag.method_10548("запас", lensPad);
        tag.method_10548("размах", sweep);
        tag.method_10548("скоростьЗрачка", eyeSpeed);
        tag.method_10548("размерЗа", pupilTime);
        tag.method_10548("векиЗа", lidTime);
        tag.method_10548("бликОт", glintFrom);
        tag.method_10548("бликРазмер", glintSize);
        tag.method_10548("бликХ", glintX);
        tag.method_10548("бликУ", glintY);
        tag.method_10548("бликВторой", glintSecond);
        tag.method_10556("живая", alive);

        tag.method_10548("плавРазмах", sway);
        tag.method_10548("плавНаЖивом", swayAlive);
        tag.method_10548("плавЖдёт", swayWait);
        tag.method_10548("плавПауза", swayPause);
        tag.method_10548("плавСкорость", swaySpeed);
        tag.method_10556("плавРовно", swaySmooth);
        // trick, trickId and blink are the only integer entries; everything else is a float or a
        // boolean.
        tag.method_10569("выходка", trick);
        tag.method_10569("выходкаНомер", trickId);
        tag.method_10548("выходкаДержит", trickHold);
        tag.method_10548("отпускатьЗа", hurtBack);
        tag.method_10556("торецЗрачком", rimPupil);
        tag.method_10556("торецЦеликом", rimWhole);
        tag.method_10548("ширина", spread);
        tag.method_10548("выше", lift);
        tag.method_10548("вперёд", ahead);
        tag.method_10548("толщина", thick);
        tag.method_10569("моргание", blink);
        return tag;
    }

    /**
     * A null or empty tag yields the shared CALM instance itself rather than a copy.
     */
    public static Face load(class_2487 tag) {
        if (tag == null || tag.method_33133()) {
            return CALM;
        }
        // Missing floats take CALM's value, and aim coordinates take 0. Missing aiming and alive
        // keys give false, and lensPupil and swaySmooth fall back to CALM. A missing rimPupil
        // gives true, and a missing rimWhole falls back to CALM's true. The three
        // integers are read without any presence check.
        return new Face(
                get(tag, "зх", CALM.pupilX), get(tag, "зу", CALM.pupilY),
                get(tag, "зш", CALM.pupilW), get(tag, "зв", CALM.pupilH),
                tag.method_10545("целимся") && tag.method_10577("целимся"),
                get(tag, "цх", 0), get(tag, "цу", 0), get(tag, "цз", 0),
                get(tag, "лвв", CALM.leftUp), get(tag, "лвн", CALM.leftUpTilt),
                get(tag, "лнв", CALM.leftDown), get(tag, "лнн", CALM.leftDownTilt),
                get(tag, "пвв", CALM.rightUp), get(tag, "пвн", CALM.rightUpTilt),
                get(tag, "пнв", CALM.rightDown), get(tag, "пнн", CALM.rightDownTilt),
                get(tag, "гш", CALM.eyeW), get(tag, "гв", CALM.eyeH),
                get(tag, "промежуток", CALM.gap), get(tag, "полоса", CALM.band), get(tag, "выступ", CALM.bump),
                get(tag, "вылет", CALM.flare), get(tag, "вылетВысота", CALM.flareH), get(tag, "заход", CALM.reach),
                tag.method_10545("поЗрачку") ? tag.method_10577("поЗрачку") : CALM.lensPupil,
                get(tag, "запас", CALM.lensPad),
                get(tag, "размах", CALM.sweep),
                get(tag, "скоростьЗрачка", CALM.eyeSpeed),
                get(tag, "размерЗа", CALM.pupilTime), get(tag, "векиЗа", CALM.lidTime),
                get(tag, "бликОт", CALM.glintFrom), get(tag, "бликРазмер", CALM.glintSize),
                get(tag, "бликХ", CALM.glintX), get(tag, "бликУ", CALM.glintY), get(tag, "бликВторой", CALM.glintSecond),
                tag.method_10545("живая") && tag.method_10577("живая"),
                get(tag, "плавРазмах", CALM.sway),
                get(tag, "плавНаЖивом", CALM.swayAlive),
                get(tag, "плавЖдёт", CALM.swayWait),
                get(tag, "плавПауза", CALM.swayPause),
                get(tag, "плавСкорость", CALM.swaySpeed),
                tag.method_10545("плавРовно") ? tag.method_10577("плавРовно") : CALM.swaySmooth,
                tag.method_10550("выходка"), tag.method_10550("выходкаНомер"),
                get(tag, "выходкаДержит", CALM.trickHold),
                get(tag, "отпускатьЗа", CALM.hurtBack),
                !tag.method_10545("торецЗрачком") || tag.method_10577("торецЗрачком"),
                tag.method_10545("торецЦеликом") ? tag.method_10577("торецЦеликом") : CALM.rimWhole,
                get(tag, "ширина", CALM.spread), get(tag, "выше", CALM.lift),
                get(tag, "вперёд", CALM.ahead), get(tag, "толщина", CALM.thick),
                tag.method_10550("моргание")
        );
    }

    /**
     * Reads a float only when the key is present, so absent entries never override the supplied
     * fallback.
     */
    private static float get(class_2487 tag, String key, float fallback) {
        return tag.method_10545(key) ? tag.method_10583(key) : fallback;
    }

    /**
     * Positional defaults in component order: centred pupils with no aim, upper lids at 6 and
     * lower at 4 on both sides, not alive, no trick, blink 0, and spread 8 with lift -0.95 for the
     * eye side offsets.
     */
    public static final Face CALM = new Face(
            0F, 0F,
            231F, 248F,
            false, 0F, 0F, 0F,
            6F, 0F, 4F, 0F,
            6F, 0F, 4F, 0F,
            320.5F, 503.5F,
            270.5F, 244.5F,
            0F, 0.64F, 276.5F, 1F,
            true,
            0F,
            1.5F,
            500F, 0.03F, 0.07F,
            240F, 22F,
            -0.45F, -0.45F, 45F,
            false, 5F, 35F, 1.2F, 0.5F, 40F, false, 0, 0, 0.35F, 3F, true, true,
            8F, -0.95F,
            -0.83F,
            0.89F, 0
    );
}
