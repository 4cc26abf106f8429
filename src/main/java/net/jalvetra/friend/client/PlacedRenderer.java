/*
 * Client-side overlay that, while switched on, sends a PlacedAsk with radius 48 every 20 ticks and
 * draws the replies. Replies come in through the two accept methods. Cell sets are turned into
 * outline edges once per change, and zone lists are stored; in mode 2 the zone is also summarised
 * in a message to the player. render runs each frame and draws either the edges (mode 1) or the
 * zone prisms (mode 2) twice, first faint through walls and then bright. All state is static and
 * shared: toggle sets the mode and forget clears the data.
 */
package net.jalvetra.friend.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.List;
import java.util.Locale;

import net.jalvetra.friend.home.HomeGuess;
import net.jalvetra.friend.home.HomeZones;
import net.jalvetra.friend.home.PlacedAsk;
import net.jalvetra.friend.home.PlacedMarks;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_757;

/**
 * Рендер поставленных блоков и зон дома. Режимы по кругу: выкл → контуры поставленных
 * клеток → зоны-вероятности → выкл. Пока включено, данные запрашиваются раз в секунду.
 */
@Environment(EnvType.CLIENT)
public final class PlacedRenderer {
    /**
     * КАЖДЫЕ is the countdown reset value, so at 20 ticks per second a request goes out about once
     * a second.
     */
    private static final int ОКРЕСТ = 48;                  // радиус запроса
    private static final int КАЖДЫЕ = 20;                  // тиков между запросами

    private PlacedRenderer() {}

    /**
     * Only mode 1 uses this colour; mode 2 picks a colour per zone in цвет.
     */
    private static final float[] ЦВЕТ = {1.00f, 0.78f, 0.25f};   // тёплый золотой

    /**
     * Only toggle changes this; when it is 0, tick, both accept methods and render do nothing.
     */
    private static int режим = 0;                         // 0 выкл / 1 клетки / 2 зоны
    /**
     * клетки is the last received set and рёбра is built from it by контур; accept replaces them
     * together, so they always match.
     */
    private static LongOpenHashSet клетки = new LongOpenHashSet();
    private static int[] рёбра = new int[0];              // линии контура клеток
    private static List<HomeZones.Зона> зоны = List.of();

    public static int toggle() {
        режим = (режим + 1) % 3;
        // Resetting the countdown makes the next tick send at once, because --ждать gives -1,
        // which is not above 0.
        ждать = 0;
        // Clearing on switch-off means re-enabling starts empty instead of drawing stale data.
        if (режим == 0) forget();
        return режим;
    }

    private static int ждать = 0;

    /** Запросить набор клеток/зон раз в секунду, если включено. */
    public static void tick(class_310 client) {
        if (режим == 0 || client.field_1724 == null || client.method_1562() == null) return;
        // Decrement comes first: after a reset to 20 the next 19 ticks return, and the 20th sends.
        if (--ждать > 0) return;
        ждать = КАЖДЫЕ;                                   // раз в секунду
        ClientPlayNetworking.send(new PlacedAsk(ОКРЕСТ));
    }

    public static void forget() { // при оффе — всё сбросить
        клетки = new LongOpenHashSet();
        рёбра = new int[0];
        зоны = List.of();
    }

    public static void accept(PlacedMarks marks) {
        // Replies that arrive after switch-off are dropped, so the reset done by forget stays in
        // effect.
        if (режим == 0) return;                          // выключено — пропустить
        // Comparing hash sets ignores order, so the same cells sent in a new order cause no
        // rebuild; контур visits twelve edges per cell, which is why it runs only on a real
        // change.
        LongOpenHashSet новые = new LongOpenHashSet(marks.cells());
        if (!новые.equals(клетки)) { // пересобираем контур только при изменении набора
            клетки = новые;
            рёбра = контур(новые);
        }
    }

    public static void accept(HomeZones оценки) {
        if (режим == 0) return;
        // Zones are stored in mode 1 as well, so switching to mode 2 can draw the last list at
        // once.
        зоны = оценки.зоны();
        class_310 client = class_310.method_1551();
        // режим 2: показать оценку зоны, где стоит игрок, или ближайшей
        if (режим == 2 && client.field_1724 != null) {
            // Only the player's x and z are used, so zone height plays no part in the choice.
            HomeZones.Зона здесь = где(client.field_1724.method_23317(), client.field_1724.method_23321());
            // The line shows the probability as a whole percent (0.734 gives "73%") with its stage
            // word and clues. The material part appears only when non-empty, the natural-wall and
            // lived-in shares only from 0.05 up, and the Боря stage only when боря() is not
            // negative, since it indexes Ступень.values().
            client.field_1724.method_7353(class_2561.method_43470("[дом] "
                + (здесь == null ? "зон рядом нет"
                   : String.format(Locale.ROOT, "%.0f%%, %s — %s%s",
                        здесь.вероятность() * 100.0, HomeGuess.ступень(здесь.вероятность()).слово,
                        HomeGuess.словами(здесь.улики()),
                        HomeGuess.материалом(здесь.доли()).isEmpty() ? "" : "; " + HomeGuess.материалом(здесь.доли()))
                     + (здесь.природные() < 0.05f ? "" : String.format(Locale.ROOT, "; стены природные %.0f%%", здесь.природные() * 100))
                     + (здесь.обжито() < 0.05f ? "" : String.format(Locale.ROOT, "; обжито %.0f%%", здесь.обжито() * 100))
                     + (здесь.боря() < 0 ? "" : "; Боря: «" + HomeGuess.HomeStage.values()[здесь.боря()].слово + "»"))), true);
        }
    }

    /** Зона, которой нужно дать оценку — внутрь какой встал, либо с ближайшим центром. */
    private static HomeZones.Зона где(double px, double pz) {
        // The first zone containing the point wins. Otherwise the zone with the nearest
        // vertex-based centre is chosen by squared distance, which ranks the same as true distance
        // without a square root. An empty list gives null, which the caller reports as no zones
        // nearby.
        HomeZones.Зона ближе = null;
        double лучше = Double.MAX_VALUE;
        for (HomeZones.Зона з : зоны) {
            if (внутри(з, px, pz)) return з;
            double cx = 0, cz = 0;
            for (int i = 0; i < з.x().length; i++) { cx += з.x()[i] / з.x().length; cz += з.z()[i] / з.z().length; }
            double д = (cx - px) * (cx - px) + (cz - pz) * (cz - pz);
            if (д < лучше) { лучше = д; ближе = з; }
        }
        return ближе;
    }

    private static boolean внутри(HomeZones.Зона з, double px, double pz) {
        // The point is inside when the 2D cross product of each edge i→j with the vector to the
        // point is non-negative, i.e. it is on the same side of every edge. This works only for
        // convex polygons wound that way, and points on an edge count as inside. Example: edge
        // (0,0)→(10,0) with point (5,3) gives 10·3 − 0·5 = 30, so it passes.
        int n = з.x().length;
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            if ((з.x()[j] - з.x()[i]) * (pz - з.z()[i]) - (з.z()[j] - з.z()[i]) * (px - з.x()[i]) < 0) return false;
        }
        return true;
    }

    /** Контурные рёбра набора клеток: по шесть чисел (начало и конец) на ребро. */
    public static int[] контур(LongOpenHashSet set) {
        IntArrayList out = new IntArrayList();
        // There is one seen-set per axis because edges are keyed by their lower corner, and edges
        // along different axes can share that corner. This way each edge is tested once, even
        // though up to four cells produce it.
        LongOpenHashSet[] видел = {new LongOpenHashSet(), new LongOpenHashSet(), new LongOpenHashSet()};
        for (long к : set) {
            int x = class_2338.method_10061(к), y = class_2338.method_10071(к), z = class_2338.method_10083(к);
            for (int ось = 0; ось < 3; ось++)
                for (int da = 0; da <= 1; da++)
                    for (int db = 0; db <= 1; db++) {
                        // These are the 12 cube edges: for axis ось, the edge starts at the corner
                        // offset by da and db in the other two axes and runs one step along ось.
                        // For example, ось 0, da 1, db 0 on cell (2,5,7) starts at (2,6,7).
                        int ex = x + (ось == 0 ? 0 : da), ey = y + (ось == 1 ? 0 : (ось == 0 ? da : db)), ez = z + (ось == 2 ? 0 : db);
                        if (!видел[ось].add(class_2338.method_10064(ex, ey, ez))) continue;
                        // четыре ячейки, делящие это ребро: −−,+−,−+,++
                        boolean p00, p10, p01, p11;
                        if (ось == 0) { p00 = set.contains(class_2338.method_10064(ex, ey - 1, ez - 1)); p10 = set.contains(class_2338.method_10064(ex, ey, ez - 1));
                              p01 = set.contains(class_2338.method_10064(ex, ey - 1, ez));     p11 = set.contains(class_2338.method_10064(ex, ey, ez)); }
                        else if (ось == 1) { p00 = set.contains(class_2338.method_10064(ex - 1, ey, ez - 1)); p10 = set.contains(class_2338.method_10064(ex, ey, ez - 1));
                              p01 = set.contains(class_2338.method_10064(ex - 1, ey, ez));     p11 = set.contains(class_2338.method_10064(ex, ey, ez)); }
                        else { p00 = set.contains(class_2338.method_10064(ex - 1, ey - 1, ez)); p10 = set.contains(class_2338.method_10064(ex, ey - 1, ez));
                               p01 = set.contains(class_2338.method_10064(ex - 1, ey, ez));     p11 = set.contains(class_2338.method_10064(ex, ey, ez)); }
                        // The source cell is always one of the four, so n is at least 1. An n of 4
                        // is buried inside, and 2 side by side lie in one flat face, so neither is
                        // drawn. An n of 1 or 3 is a convex or concave corner, and 2 on a diagonal
                        // (exactly when p00 == p11) touch only along this edge.
                        int n = (p00 ? 1 : 0) + (p10 ? 1 : 0) + (p01 ? 1 : 0) + (p11 ? 1 : 0);
                        if (n == 1 || n == 3 || (n == 2 && p00 == p11)) {   // контурное ребро — рисуем
                            out.add(ex); out.add(ey); out.add(ez);
                            out.add(ex + (ось == 0 ? 1 : 0)); out.add(ey + (ось == 1 ? 1 : 0)); out.add(ez + (ось == 2 ? 1 : 0));
                        }
                    }
        }
        // A lone cell yields all 12 edges, which is 72 ints.
        return out.toIntArray();
    }

    public static void render(WorldRenderContext context) {
        // When the current mode has nothing to draw, this returns before any render state is
        // changed.
        if (режим == 0 || (режим == 1 ? рёбра.length == 0 : зоны.isEmpty())) return;
        class_4587 stack = context.matrixStack();
        class_243 камера = context.camera().method_19326();
        RenderSystem.enableBlend();
        RenderSystem.blendFuncSeparate(GlStateManager.class_4535.SRC_ALPHA, GlStateManager.class_4534.ONE_MINUS_SRC_ALPHA,
                GlStateManager.class_4535.ONE, GlStateManager.class_4534.ZERO);
        RenderSystem.lineWidth(2.5f);
        // With depth writes off, the overlay lines leave the depth buffer untouched.
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.setShader(class_757::method_34535);
        // сначала бледно сквозь стены, затем ярко с проверкой глубины
        RenderSystem.disableDepthTest();
        показать(stack, камера, 0.30f);
        RenderSystem.enableDepthTest();
        показать(stack, камера, 1.00f);
        // Cull, depth writes and blend are restored here; depth test was already turned back on
        // before the second pass.
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
    }

    private static void показать(class_4587 stack, class_243 камера, float альфа) {
        // A fresh buffer is begun each pass and drawn at the end, so the two passes are separate
        // draws with the alpha baked into the vertex colours.
        class_287 buffer = class_289.method_1348().method_60827(class_293.class_5596.field_27377, class_290.field_29337);
        class_4587.class_4665 pose = stack.method_23760();
        if (режим == 1) {
            // Reads six ints per edge (start x, y, z, then end x, y, z); the i + 5 check stops at
            // a partial trailing group.
            for (int i = 0; i + 5 < рёбра.length; i += 6)
                линия(buffer, pose, камера, ЦВЕТ, альфа, рёбра[i], рёбра[i + 1], рёбра[i + 2], рёбра[i + 3], рёбра[i + 4], рёбра[i + 5]);
        } else {
            // зоны-вероятности: цвет по ступени, контур + вертикальные грани
            for (HomeZones.Зона з : зоны) {
                float[] цвет = цвет(з.вероятность());
                int n = з.x().length;
                // For each vertex this draws the bottom and top edges to the next vertex, with j
                // wrapping to 0 to close the ring, plus the vertical post at this vertex, so each
                // post is drawn once.
                for (int i = 0; i < n; i++) {
                    int j = (i + 1) % n;
                    линия(buffer, pose, камера, цвет, альфа, з.x()[i], з.низ(), з.z()[i], з.x()[j], з.низ(), з.z()[j]);
                    линия(buffer, pose, камера, цвет, альфа, з.x()[i], з.верх(), з.z()[i], з.x()[j], з.верх(), з.z()[j]);
                    линия(buffer, pose, камера, цвет, альфа, з.x()[i], з.низ(), з.z()[i], з.x()[i], з.верх(), з.z()[i]);
                }
            }
        }
        class_286.method_43433(buffer.method_60800());
    }

    private static float[] цвет(float chance) {
        return switch (HomeGuess.ступень(chance)) { // ступень → цвет
            case ПОСТРОЙКА -> new float[]{0.6f, 0.6f, 0.6f};    // серый
            case ВРЕМЯНКА  -> new float[]{1.00f, 0.65f, 0.20f}; // янтарный
            case ПОЧТИ_ДОМ -> new float[]{0.75f, 0.95f, 0.30f}; // жёлто-зелёный
            case ДОМ       -> new float[]{0.25f, 1.00f, 0.35f};  // зелёный
        };
    }

    private static void линия(class_287 buffer, class_4587.class_4665 pose,
                              class_243 камера, float[] цвет, float альфа, double x1, double y1, double z1, double x2, double y2, double z2) {
        double dx = x2 - x1, dy = y2 - y1, dz = z2 - z1;
        double длина = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Zero-length segments are skipped because dividing by the length for the normal would
        // give NaN.
        if (длина < 1.0E-9) return;
        // The unit direction is written as each vertex's normal and transformed by the pose.
        float nx = (float) (dx / длина), ny = (float) (dy / длина), nz = (float) (dz / длина);
        // The camera position is subtracted in double before narrowing to float, which keeps
        // precision at large world coordinates where float steps grow coarse.
        buffer.method_56824(pose, (float) (x1 - камера.field_1352), (float) (y1 - камера.field_1351), (float) (z1 - камера.field_1350)).method_22915(цвет[0], цвет[1], цвет[2], альфа).method_60831(pose, nx, ny, nz);
        buffer.method_56824(pose, (float) (x2 - камера.field_1352), (float) (y2 - камера.field_1351), (float) (z2 - камера.field_1350)).method_22915(цвет[0], цвет[1], цвет[2], альфа).method_60831(pose, nx, ny, nz);
    }
}
