/*
 * Draws per-mob pathfinding debug overlays in the world from the latest PathReport received for
 * each entity id. accept stores reports, forget clears them, toggle flips drawing, and render runs
 * each frame after entities. For every stored mob still present in the client world, render draws
 * text labels, then block boxes, the green route line and the orange attempt line, with the last
 * three placed relative to the camera. Nothing is drawn while disabled or when no report is
 * stored.
 */
package net.jalvetra.friend.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.jalvetra.friend.debug.PathReport;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1297;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_863;

/**
 * Отладка: маршруты мобов линиями прямо в мире.
 *
 * - красным: отвергнутые блоки («нет пути»);
 * - жёлтым: блоки в очереди;
 * - зелёным: готовый маршрут и цель;
 * - оранжевым: незавершённая попытка.
 *
 * Читаем отчёт сервера (см. {@link PathReport}) и держим только
 * последний на моба. Сбрасывается при выходе с сервера.
 */
@Environment(EnvType.CLIENT)
public final class PathDebugRenderer {

    private PathDebugRenderer() {}

    /** Полоса линий толщиной 2.5: вершина задаётся позицией и направлением. */
    private static final class_1921 LINES = class_1921.method_49043(2.5);

    /**
     * Keyed by entity id, so a newer report replaces the older one and at most one report per mob
     * is kept; entries for mobs that left the world remain until forget.
     */
    private static final Map<Integer, PathReport> REPORTS = new HashMap<>();
    private static boolean enabled = false; // выключено по умолчанию (F7)

    /** F7: переключить показ. */
    public static void toggle() {
        enabled = !enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /** Пришёл отчёт с сервера: заменяем сведения по тому же мобу. */
    public static void accept(PathReport report) {
        REPORTS.put(report.entityId(), report);
    }

    public static void forget() {
        REPORTS.clear();
    }

    public static void render(WorldRenderContext context) {
        // Checked first so no world lookup happens when there is nothing to draw.
        if (!enabled || REPORTS.isEmpty()) return;
        class_310 client = class_310.method_1551();
        class_4587 matrices = context.matrixStack();
        // Without a world there is nothing to resolve entity ids against, and without a matrix
        // stack nothing can be positioned.
        if (client.field_1687 == null || matrices == null) return;
        class_243 cam = context.camera().method_19326();
        class_4597 consumers = context.consumers();

        for (Map.Entry<Integer, PathReport> entry : REPORTS.entrySet()) {
            // A report whose entity is absent on the client is skipped for this frame but kept.
            class_1297 mob = client.field_1687.method_8469(entry.getKey());
            if (mob == null) continue;
            PathReport report = entry.getValue();

            // подписи — до смещения к камере: их позиция абсолютная
            matrices.method_22903();
            labels(matrices, consumers, report);
            matrices.method_22909();

            matrices.method_22903();
            // Translating by the negative camera position lets boxes and lines use world
            // coordinates; with the camera at x=100, a point at x=105.5 ends up 5.5 units along x.
            matrices.method_22904(-cam.field_1352, -cam.field_1351, -cam.field_1350);
            // Line start point: the mob's position raised by 0.6.
            class_243 ogon = mob.method_19538().method_1031(0.0, 0.6, 0.0);

            boxes(matrices, consumers, report);
            route(matrices, consumers, report, ogon);
            attempt(matrices, consumers, report, ogon);
            matrices.method_22909();
        }
    }

    /** Рамки отвергнутых блоков, очереди и цели. */
    private static void boxes(class_4587 m, class_4597 c, PathReport r) {
        // отвергнутые — красным
        for (class_2338 pos : r.rejected()) {
            // Growing each box by 0.004 keeps its outline just off the block faces instead of
            // exactly on them.
            class_238 box = new class_238(pos).method_1014(0.004);
            class_863.method_23102(m, c, box, 1.0F, 0.15F, 0.15F, 0.4F);
        }
        // в очереди — жёлтым
        for (class_2338 pos : r.queued()) {
            class_238 box = new class_238(pos).method_1014(0.004);
            class_863.method_23102(m, c, box, 1.0F, 0.9F, 0.2F, 0.3F);
        }
        // цель — ярко-зелёным
        if (r.target() != null) {
            // The target gets a wider 0.02 margin and higher alpha so it stands apart from queued
            // or rejected boxes on the same block.
            class_238 t = new class_238(r.target()).method_1014(0.02);
            class_863.method_23102(m, c, t, 0.2F, 1.0F, 0.35F, 0.55F);
        }
    }

    /**
     * Полный путь — одна зелёная ломаная от моба через узлы; без узлов —
     * прямая к цели. Пройденные узлы тусклые, впереди яркие.
     */
    private static void route(class_4587 m, class_4597 c, PathReport r, class_243 eyes) {
        List<class_2338> route = r.route();
        // With no route nodes the line runs straight from the mob to the target block's center, or
        // nothing is drawn when there is no target.
        if (route.isEmpty()) {
            if (r.target() != null) {
                strip(m, c, List.of(eyes, class_243.method_24953(r.target())),
                        0.2F, 1.0F, 0.35F);
            }
            return;
        }
        List<class_243> pts = new ArrayList<>();
        pts.add(eyes);
        for (class_2338 n : route) {
            pts.add(step(n));
        }
        strip(m, c, pts, 0.2F, 1.0F, 0.35F);

        for (int i = 0; i < route.size(); i++) {
            class_2338 n = route.get(i);
            // Nodes with an index below nextNode count as passed and get alpha 0.15 instead of
            // 0.45; for example nextNode 3 dims nodes 0 to 2.
            boolean passed = i < r.nextNode();
            class_238 box = box(n);
            class_863.method_23102(m, c, box, 0.2F, 1.0F, 0.35F, passed ? 0.15F : 0.45F);
        }
    }

    /**
     * Незавершённая попытка: оранжевая ломаная и метка на последнем узле.
     */
    private static void attempt(class_4587 m, class_4597 c, PathReport r, class_243 eyes) {
        List<class_2338> attempt = r.attempt();
        if (attempt.isEmpty()) return;
        List<class_243> pts = new ArrayList<>();
        pts.add(eyes);
        for (class_2338 n : attempt) {
            pts.add(step(n));
        }
        strip(m, c, pts, 1.0F, 0.45F, 0.05F);
        // The marker is built from the last attempted node's box and drawn nearly opaque so the
        // end of the attempt is easy to spot.
        class_238 head = box(attempt.get(attempt.size() - 1)).method_1014(0.28);
        class_863.method_23102(m, c, head, 1.0F, 0.25F, 0.05F, 0.85F);
    }

    private static class_243 step(class_2338 n) {
        // Line points sit at the block's horizontal center, 0.15 above its base; node (2, 64, -3)
        // gives (2.5, 64.15, -2.5).
        return new class_243(n.method_10263() + 0.5, n.method_10264() + 0.15, n.method_10260() + 0.5);
    }

    private static class_238 box(class_2338 n) {
        // A flat plate half a block wide in x and z, from 0.02 to 0.1 above the block base.
        return new class_238(n.method_10263() + 0.25, n.method_10264() + 0.02, n.method_10260() + 0.25,
                n.method_10263() + 0.75, n.method_10264() + 0.1, n.method_10260() + 0.75);
    }

    /** Ломаная: нормаль вершины — направление к следующей точке. */
    private static void strip(class_4587 m, class_4597 c, List<class_243> pts,
                              float r, float g, float b) {
        // One point cannot form a segment, so fewer than two points draws nothing.
        if (pts.size() < 2) return;
        class_4588 vc = c.getBuffer(LINES);
        class_4587.class_4665 entry = m.method_23760();
        for (int i = 0; i < pts.size(); i++) {
            class_243 p = pts.get(i);
            class_243 next = pts.get(Math.min(i + 1, pts.size() - 1));
            class_243 d = next.method_1020(p); // у последней вершины направление нулевое => нормаль по умолчанию
            // The last vertex is paired with itself and gets a zero vector; any direction with
            // squared length under 1e-6 falls back to straight up, and the rest are normalized to
            // unit length.
            d = d.method_1027() < 1.0e-6 ? new class_243(0, 1, 0) : d.method_1029();
            vc.method_56824(entry, (float) p.field_1352, (float) p.field_1351, (float) p.field_1350)
                    .method_22915(r, g, b, 0.9F)
                    .method_60831(entry, (float) d.field_1352, (float) d.field_1351, (float) d.field_1350);
        }
        // Flushing an immediate consumer for LINES after each strip ends that batch, so the next
        // strip's vertices are drawn separately.
        if (c instanceof class_4597.class_4598 immediate) {
            immediate.method_22994(LINES);
        }
    }

    /** Подписи: цель, «нет пути» и очередь. */
    private static void labels(class_4587 m, class_4597 c, PathReport r) {
        if (r.target() != null) {
            // Label colors are ARGB with full alpha and match the box colors for the same
            // category.
            text(m, c, "ЦЕЛЬ", r.target(), 0xFF33FF55);
        }
        for (class_2338 pos : r.rejected()) {
            text(m, c, "НЕТ ПУТИ", pos, 0xFFFF4444);
        }
        for (class_2338 pos : r.queued()) {
            text(m, c, "в очереди", pos, 0xFFFFDD33);
        }
    }

    private static void text(class_4587 m, class_4597 c, String text, class_2338 pos, int color) {
        // Text is centered on the block horizontally and placed 1.1 above its base, just over the
        // block's top.
        class_863.method_23105(m, c, text,
                pos.method_10263() + 0.5, pos.method_10264() + 1.1, pos.method_10260() + 0.5, color);
    }
}
