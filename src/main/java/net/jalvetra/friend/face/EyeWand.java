/*
 * An item that sets a single gaze target shared through static volatile fields. Using it on a
 * block stores a fixed point, using it on a living entity follows that entity, and using it in the
 * air clears everything. Only the branch where field_9236 is false changes the target.
 * target(level) answers only for the dimension the target was set in. aim hands the numbers to
 * Aim.pupil with no eye offset.
 */
package net.jalvetra.friend.face;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_5321;

/**
 * Палочка для глаз: клик по блоку или по существу задаёт, куда смотрят глаза;
 * клик в воздух отпускает взгляд обратно к ползункам.
 */
public class EyeWand extends class_1792 {

    /**
     * Static, so there is one target for the whole game instance, not one per player or per item.
     * volatile makes a write from one thread visible to readers on others.
     */
    private static volatile class_243 target;
    private static volatile class_5321<class_1937> where;
    // живая цель, за которой следит взгляд
    private static volatile class_1297 живое;

    public EyeWand(class_1792.class_1793 properties) {
        super(properties);
    }

    /**
     * Куда смотреть в этом мире, или {@code null}. Живая цель, пропавшая из
     * мира, забывается, и остаётся последняя точка.
     */
    public static class_243 target(class_1937 level) {
        // Each volatile is read once into a local, so a concurrent forget cannot clear the value
        // between the check and its use.
        class_5321<class_1937> мир = where;
        if (мир == null || !мир.equals(level.method_27983())) return null;
        class_1297 живое = EyeWand.живое;
        if (живое != null) {
            // A removed entity, or one now in another level, is dropped. The fallback is target,
            // the entity's eye position captured when it was clicked.
            if (живое.method_31481() || живое.method_37908() != level) {
                EyeWand.живое = null;
                return target;
            }
            return живое.method_33571();
        }
        return target;
    }

    /** Следит ли взгляд за живой целью. */
    public static boolean alive() {
        class_1297 живое = EyeWand.живое;
        return живое != null && !живое.method_31481();
    }

    /** Отпустить цель. */
    public static void forget() {
        target = null;
        where = null;
        живое = null;
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1937 level = context.method_8045();
        if (level.field_9236) return class_1269.field_5812;
        // The exact clicked point on the block. Clearing живое makes target(level) return this
        // fixed point from now on.
        target = context.method_17698();
        where = level.method_27983();
        живое = null;
        сказать(context.method_8036(), String.format("[глаза] смотрит сюда: %.1f %.1f %.1f",
                target.field_1352, target.field_1351, target.field_1350));
        return class_1269.field_21466;
    }

    @Override
    public class_1269 method_7847(class_1799 stack, class_1657 player,
                                  class_1309 кто, class_1268 hand) {
        class_1937 level = player.method_37908();
        if (level.field_9236) return class_1269.field_5812;
        EyeWand.живое = кто;
        target = кто.method_33571();
        where = level.method_27983();
        сказать(player, "[глаза] смотрит на " + кто.method_5477().getString()
                + " — цель живая, плавание слабее");
        return class_1269.field_21466;
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        if (!level.field_9236) {
            forget();
            сказать(player, "[глаза] отпустил, взгляд снова по ползункам");
        }
        return class_1271.method_29237(player.method_5998(hand), level.field_9236);
    }

    private static void сказать(class_1657 кому, String что) {
        if (кому != null) {
            кому.method_7353(class_2561.method_43470(что).method_27692(class_124.field_1080), true);
        }
    }

    /** Углы зрачка от глаз {@code eye} к точке {@code at}, см. {@link Aim#pupil}. */
    public static float[] aim(class_243 eye, class_243 at, float headYaw, float headPitch, float sweep) {
        // Passes no eye offset, so the eye is taken at the head's centre.
        return Aim.pupil(eye.field_1352, eye.field_1351, eye.field_1350, at.field_1352, at.field_1351, at.field_1350,
                headYaw, headPitch, sweep);
    }
}
