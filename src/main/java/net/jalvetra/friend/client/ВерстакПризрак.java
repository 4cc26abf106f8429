/*
 * Draws a see-through ghost block, one of two block states picked by печка, in the cell the
 * crosshair's block hit points to, while показ has it switched on. render chooses the target cell,
 * shrinks the block model, positions it relative to the camera, and feeds its vertices through
 * TintedVertexConsumer. That wrapper lowers alpha and, when можно rejects the cell, dims green and
 * blue. The two flags are static state shared by показ, forget and render.
 */
package net.jalvetra.friend.client;

import net.jalvetra.friend.entity.BoryaEntity;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1087;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_4722;
import net.minecraft.class_638;
import net.minecraft.class_761;

/**
 * Призрачный верстак (или печка) в клетке, куда смотрит игрок.
 * Полупрозрачный; если место не годится — приглушённо-красный.
 */
@Environment(EnvType.CLIENT)
public final class ВерстакПризрак {

    private ВерстакПризрак() {}

    /**
     * The alpha ceiling out of 255: a fully opaque vertex ends up at 120.
     */
    private static final int АЛЬФА = 120;

    /**
     * ждёт switches drawing on, and печка picks which block state is drawn; forget leaves печка
     * unchanged.
     */
    private static boolean ждёт;
    private static boolean печка;

    /** Включает показ; печь — рисовать печку вместо верстака. */
    public static void показ(boolean on, boolean печь) {
        ждёт = on;
        печка = печь;
    }

    /** Больше не рисуем. */
    public static void forget() {
        ждёт = false;
    }

    public static void render(WorldRenderContext context) {
        if (!ждёт) return;

        class_310 mc = class_310.method_1551();
        class_638 мир = context.world();
        class_4597 буферы = context.consumers();
        if (мир == null || буферы == null || mc.field_1724 == null) return;
        // Only a block hit in the crosshair result counts; any other kind of result draws nothing.
        if (!(mc.field_1765 instanceof class_3965 прицел)
            || прицел.method_17783() != class_239.class_240.field_1332) return;

        // заменяемый блок занимается сам, иначе — клетка у грани, в которую смотрим
        class_2338 клетка = мир.method_8320(прицел.method_17777()).method_45474()
            ? прицел.method_17777()
            : прицел.method_17777().method_10093(прицел.method_17780());

        class_2680 верстак = (печка
            ? class_2246.field_10181
            : class_2246.field_9980).method_9564();
        class_1087 модель =
            mc.method_1541().method_3349(верстак);

        // сдвиг от камеры к клетке
        class_243 камера = context.camera().method_19326();
        class_4587 стопка = context.matrixStack();
        // This push must stay paired with the pop at the end, because the matrix stack belongs to
        // the shared render context.
        стопка.method_22903();
        // The matrices are relative to the camera, so the cell's corner is offset by the camera
        // position instead of being placed at world coordinates.
        стопка.method_22904(
            клетка.method_10263() - камера.field_1352,
            клетка.method_10264() - камера.field_1351,
            клетка.method_10260() - камера.field_1350);
        // чуть меньше куба — иначе z-файтинг мигает с соседними гранями
        стопка.method_46416(0.5F, 0.5F, 0.5F);
        // Scaling happens about the cell centre (move to centre, scale, move back), so each face
        // sits 0.002 inside the cell rather than the cube shrinking toward one corner.
        стопка.method_22905(0.996F, 0.996F, 0.996F);
        стопка.method_46416(-0.5F, -0.5F, -0.5F);

        // Validity is computed once per frame and fixed in the wrapper, so the whole model gets
        // one tint.
        class_4588 кисть = new TintedVertexConsumer(
            буферы.getBuffer(
                class_4722.method_24076()),
            можно(мир, клетка));
        // Light comes from the cell itself via method_23794, and the colour multipliers stay at 1,
        // so only the wrapper changes the colour.
        mc.method_1541().method_3350().method_3367(стопка.method_23760(), кисть, верстак,
            модель, 1.0F, 1.0F, 1.0F,
            class_761.method_23794(мир, клетка),
            class_4608.field_21444);

        стопка.method_22909();
    }

    /** Годится ли клетка: заменяемая, без жидкости, на твёрдой опоре
     *  и не занята игроком или Борей. */
    private static boolean можно(class_638 мир, class_2338 p) {
        // Checks run in this order: the cell must be replaceable and hold an empty fluid state,
        // the block below must pass method_26206 on the field_11036 face, and no player or
        // BoryaEntity may overlap the cell's box.
        class_2680 там = мир.method_8320(p);
        if (!там.method_45474() || !там.method_26227().method_15769()) return false;
        if (!мир.method_8320(p.method_10074()).method_26206(мир, p.method_10074(), class_2350.field_11036)) {
            return false;
        }
        // игрок или Боря в клетке — место занято
        return мир.method_8390(class_1309.class,
            new class_238(p),
            e -> e instanceof class_1657 || e instanceof BoryaEntity)
            .isEmpty();
    }

    /** Обёртка над буфером: делает вершины полупрозрачными, а если место
     *  не годится — приглушает зелёный и синий. */
    @Environment(EnvType.CLIENT)
    private record TintedVertexConsumer(class_4588 кисть,
                                        boolean можно)
        implements class_4588 {

        private int цвет(int a, int r, int g, int b) {
            // Alpha is scaled, not replaced: 255 gives 120 and 128 gives 60. For a rejected cell,
            // green and blue keep two fifths with integer division, so 200 becomes 80, while red
            // is left unchanged.
            int альфа = a * АЛЬФА / 255;
            return можно
                ? альфа << 24 | r << 16 | g << 8 | b
                : альфа << 24 | r << 16 | (g * 2 / 5) << 8 | b * 2 / 5;
        }

        /**
         * Every pass-through method returns the wrapper rather than the inner buffer's result, so
         * chained calls keep going through the tinting.
         */
        @Override public class_4588 method_22912(float x, float y, float z) {
            кисть.method_22912(x, y, z);
            return this;
        }

        @Override public class_4588 method_1336(int r, int g, int b, int a) {
            // The colour is packed and then unpacked again so that цвет can be reused; alpha is
            // read with an unsigned shift so the top byte never comes out negative.
            int ц = цвет(a, r, g, b);
            кисть.method_1336(ц >> 16 & 0xFF, ц >> 8 & 0xFF, ц & 0xFF, ц >>> 24);
            return this;
        }

        @Override public class_4588 method_22913(float u, float v) {
            кисть.method_22913(u, v);
            return this;
        }

        @Override public class_4588 method_60796(int u, int v) {
            кисть.method_60796(u, v);
            return this;
        }

        @Override public class_4588 method_22921(int u, int v) {
            кисть.method_22921(u, v);
            return this;
        }

        @Override public class_4588 method_22914(float x, float y, float z) {
            кисть.method_22914(x, y, z);
            return this;
        }

        @Override public void method_23919(float x, float y, float z, int цвет, float u, float v,
                                           int overlay, int light, float nx, float ny, float nz) {
            // The packed colour is split as alpha, red, green and blue from the top byte down,
            // tinted, and passed on packed in the same order.
            кисть.method_23919(x, y, z, цвет(цвет >>> 24, цвет >> 16 & 0xFF, цвет >> 8 & 0xFF, цвет & 0xFF),
                u, v, overlay, light, nx, ny, nz);
        }
    }
}
