/*
 * Draws a paw image on the beds in a list of positions sent by the server. accept and forget
 * replace the shared кровати array, and render reads it on every world render. For each listed
 * position within 48 blocks that still holds the expected bed block, render shifts the pose
 * relative to the camera and emits the four corners that углы computes from the bed's facing.
 */
package net.jalvetra.friend.client;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.home.BoryaBeds;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1921;
import net.minecraft.class_2244;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2742;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_638;
import net.minecraft.class_761;

/**
 * Лапка на изголовьях кроватей Бори. Какие кровати его, знает только сервер и присылает их список (BoryaBeds);
 * картинку рисуем сами, прямо в мире.
 */
@Environment(EnvType.CLIENT)
public final class BedPawRenderer {

    private static final class_2960 ЛАПКА = McFriend.id("textures/block/borya_paw.png");

    /**
     * Sizes are in 64ths of a block, so ШИРЕ is 0.375, ДЛИНЕ about 0.328 and ОТ_ИЗГОЛОВЬЯ about
     * 0.102.
     */
    private static final float ПИКСЕЛЬ = 1f / 64f;
    /** Ширина лапки поперёк кровати. */
    static final float ШИРЕ = 24 * ПИКСЕЛЬ;
    /** Длина лапки вдоль кровати. */
    static final float ДЛИНЕ = 21 * ПИКСЕЛЬ;
    /** Отступ лапки от края изголовья. */
    static final float ОТ_ИЗГОЛОВЬЯ = 6.5f * ПИКСЕЛЬ;
    /** Высота рисунка над низом блока. */
    static final float ВЫСОТА = 0.5665F;

    /** Дальше этого расстояния лапку не рисуем. */
    private static final double ВИДНО = 48;

    /** Присланные сервером изголовья. Пока список пуст, ничего не рисуем. */
    private static long[] кровати = new long[0];

    private BedPawRenderer() {
    }

    /** Полный список кроватей от сервера; заменяет прежний. */
    public static void accept(BoryaBeds пакет) {
        // The packet's array replaces the old list whole. Positions stay packed as long values and
        // are unpacked in render.
        кровати = пакет.heads();
    }

    /** Забыть список кроватей. */
    public static void forget() {
        кровати = new long[0];
    }

    /** Четыре угла лапки в координатах блока: x, z и координаты текстуры u, v. */
    static float[][] углы(class_2350 смотрит) {
        // The x and z steps of смотрит point toward the headboard, and (-z, x) is that direction
        // turned a quarter, giving the crosswise axis.
        float кИзголовьюX = смотрит.method_10148();
        float кИзголовьюZ = смотрит.method_10165();
        float поперёкX = -кИзголовьюZ;
        float поперёкZ = кИзголовьюX;
        float[][] текстура = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};
        float[][] углы = new float[4][];
        for (int i = 0; i < 4; i++) {
            float поперёк = (текстура[i][0] - 0.5f) * ШИРЕ;
            float отИзголовья = ОТ_ИЗГОЛОВЬЯ + текстура[i][1] * ДЛИНЕ;
            // u moves a corner across the bed by half of ШИРЕ either way, and v moves it from
            // ОТ_ИЗГОЛОВЬЯ to ОТ_ИЗГОЛОВЬЯ plus ДЛИНЕ inward from the block edge on the смотрит
            // side. For steps (0, 1), corner u0 v0 lands at x 0.6875, z 0.898, and corner u1 v1 at
            // x 0.3125, z 0.570.
            float x = 0.5f + кИзголовьюX * (0.5f - отИзголовья) + поперёкX * поперёк;
            float z = 0.5f + кИзголовьюZ * (0.5f - отИзголовья) + поперёкZ * поперёк;
            углы[i] = new float[] {x, z, текстура[i][0], текстура[i][1]};
        }
        return углы;
    }

    public static void render(WorldRenderContext context) {
        // An empty list returns before touching the world or the buffers.
        if (кровати.length == 0) return;
        class_638 мир = context.world();
        class_4597 буферы = context.consumers();
        if (мир == null || буферы == null) return;
        class_243 камера = context.camera().method_19326();
        class_4587 стопка = context.matrixStack();
        class_4588 кисть = null;
        for (long к : кровати) {
            class_2338 где = class_2338.method_10092(к);
            // Compares squared distances, with 48 squared being 2304.
            if (где.method_19770(камера) > ВИДНО * ВИДНО) continue;
            class_2680 s = мир.method_8320(где);
            // A position is drawn only while its block is a class_2244 whose field_9967 is
            // field_12560. Other entries are skipped but stay in the list.
            if (!(s.method_26204() instanceof class_2244)
                    || s.method_11654(class_2244.field_9967) != class_2742.field_12560) continue;
            // The buffer is fetched once, on the first bed that passes, so a frame with no bed in
            // range requests none.
            if (кисть == null) кисть = буферы.getBuffer(class_1921.method_23578(ЛАПКА));
            int свет = class_761.method_23794(мир, где);
            стопка.method_22903();
            // Translating by block minus camera puts the block corner at the origin, so углы can
            // work in 0..1. Push and pop keep one bed's offset from carrying over to the next.
            стопка.method_22904(где.method_10263() - камера.field_1352, где.method_10264() - камера.field_1351,
                    где.method_10260() - камера.field_1350);
            class_4587.class_4665 поза = стопка.method_23760();
            for (float[] у : углы(s.method_11654(class_2244.field_11177))) {
                // All four vertices sit at height ВЫСОТА, white and opaque, with overlay
                // field_21444, the bed's light and a normal pointing up.
                кисть.method_56824(поза, у[0], ВЫСОТА, у[1])
                        .method_1336(255, 255, 255, 255)
                        .method_22913(у[2], у[3])
                        .method_22922(class_4608.field_21444)
                        .method_60803(свет)
                        .method_60831(поза, 0, 1, 0);
            }
            стопка.method_22909();
        }
    }
}
