/*
 * Draws a box report in the world each frame from a single static field that accept() replaces and
 * forget() resets to an empty report. render() reads that field once and shifts the matrix stack
 * to camera-relative coordinates. It then draws a filled box for each mark that is present. When
 * both marks are present it also fills their combined span and calls lines() for an outline that
 * shows through walls. whole() turns the two block positions into one block-aligned box, and
 * edges() and edge() emit its twelve edges as line vertices with colour and normal.
 */
package net.jalvetra.friend.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import net.jalvetra.friend.debug.BoxReport;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_757;
import net.minecraft.class_863;

/**
 * Client-side display of a box report: the two marked blocks, the volume spanning them and its
 * outline. Nothing is drawn while there is no report.
 */
@Environment(EnvType.CLIENT)
public final class BoxRenderer {

    private BoxRenderer() {}

    /** Colour of the volume spanning both marks and of its outline. */
    private static final float[] EDGE = {1f, 0.82f, 0.15f};

    /** Colours of the first and the second marked block. */
    private static final float[] FIRST = {0.35f, 0.85f, 1f};
    private static final float[] SECOND = {1f, 0.45f, 0.35f};

    /** Beyond this distance from the camera the filled volume is not drawn. */
    private static final double FAR = 192;

    /** The report currently on display. */
    private static BoxReport shown = BoxReport.none();

    /**
     * Takes effect on the next render() call, since render() reads the field once at its start.
     */
    public static void accept(BoxReport report) {
        shown = report;
    }

    /**
     * Restores the empty report, so render() returns at its first check until accept() is called
     * again.
     */
    public static void forget() {
        shown = BoxReport.none();
    }

    public static void render(WorldRenderContext context) {
        // Read once into a local so every draw below uses the same report even if the field is
        // replaced during the frame.
        BoxReport box = shown;
        if (!box.hasA() && !box.hasB()) return;
        class_310 client = class_310.method_1551();
        class_4587 ms = context.matrixStack();
        // This check comes before the push, so returning here leaves the matrix stack untouched.
        if (client.field_1687 == null || ms == null) return;

        class_243 camera = context.camera().method_19326();
        class_4597 consumers = context.consumers();

        ms.method_22903();
        // After this translation, block coordinates can be passed directly. The matching pop at
        // the end must follow every push, which is why no early return comes after this point.
        ms.method_22904(-camera.field_1352, -camera.field_1351, -camera.field_1350);

        // Faint fill of the whole span, only when its centre is close enough.
        if (box.hasA() && box.hasB()) {
            class_238 whole = whole(box.a(), box.b());
            // The distance is measured from the span's centre, not its nearest face. A large span
            // whose centre is 192 or more away therefore loses its fill even when one end is
            // close.
            if (whole.method_1005().method_1022(camera) < FAR) {
                class_863.method_23102(ms, consumers, whole.method_1011(0.01), EDGE[0], EDGE[1], EDGE[2], 0.06f);
            }
        }
        // The marked blocks themselves, slightly enlarged so they sit over the block faces.
        if (box.hasA()) class_863.method_23102(ms, consumers,
                new class_238(box.a()).method_1014(0.01), FIRST[0], FIRST[1], FIRST[2], 0.55f);
        if (box.hasB()) class_863.method_23102(ms, consumers,
                new class_238(box.b()).method_1014(0.01), SECOND[0], SECOND[1], SECOND[2], 0.55f);

        // lines() checks for both marks itself, so it is called without a guard here.
        lines(ms, box);

        // Undoes the push above, giving back the stack as the context handed it in.
        ms.method_22909();
    }

    /** Outline of the whole span, drawn without depth test so it shows through walls. */
    private static void lines(class_4587 ms, BoxReport box) {
        // Exits before any render state is changed, so nothing needs restoring on this path.
        if (!box.hasA() || !box.hasB()) return;

        RenderSystem.enableBlend();
        RenderSystem.blendFuncSeparate(GlStateManager.class_4535.SRC_ALPHA,
                GlStateManager.class_4534.ONE_MINUS_SRC_ALPHA,
                GlStateManager.class_4535.ONE, GlStateManager.class_4534.ZERO);
        RenderSystem.lineWidth(3.0f);
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();

        // With the depth test off the outline draws over terrain. Depth writes are also off, so
        // the outline leaves no depth values behind for later drawing.
        RenderSystem.disableDepthTest();

        // Each vertex that edge() writes carries position, colour and normal, matching the buffer
        // format chosen here. The next two calls build the buffer and draw it at once.
        RenderSystem.setShader(class_757::method_34535);
        class_287 buffer = class_289.method_1348().method_60827(
                class_293.class_5596.field_27377, class_290.field_29337);
        edges(buffer, ms, whole(box.a(), box.b()));
        class_286.method_43433(buffer.method_60800());

        // Turns depth test, culling and depth writes back on and blending off, so later world
        // drawing does not inherit the see-through settings.
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
    }

    /** The block-aligned volume containing both positions. */
    private static class_238 whole(class_2338 a, class_2338 b) {
        // The minimum corner takes the smaller coordinates and the maximum corner takes the larger
        // ones plus one, because a block position names the unit cube starting there. For
        // a=(2,5,7) and b=(0,5,9) the box runs from (0,5,7) to (3,6,10): three blocks wide, one
        // high and three deep. Every side is therefore at least 1.
        return new class_238(Math.min(a.method_10263(), b.method_10263()), Math.min(a.method_10264(), b.method_10264()),
                Math.min(a.method_10260(), b.method_10260()), Math.max(a.method_10263(), b.method_10263()) + 1,
                Math.max(a.method_10264(), b.method_10264()) + 1, Math.max(a.method_10260(), b.method_10260()) + 1);
    }

    /** The twelve edges of a box, each as a line segment. */
    private static void edges(class_287 buffer, class_4587 ms, class_238 b) {
        double x0 = b.field_1323;
        double z0 = b.field_1321;
        double x1 = b.field_1320;
        double z1 = b.field_1324;
        // The corners go around the x–z rectangle in order, so each corner and the next one (the
        // fourth wrapping to the first) form one side.
        double[][] corners = {{x0, z0}, {x1, z0}, {x1, z1}, {x0, z1}};
        // Bottom edge, top edge and the vertical edge at each corner.
        for (int i = 0; i < 4; i++) {
            double[] a = corners[i], c = corners[(i + 1) % 4];
            edge(buffer, ms, a[0], b.field_1322, a[1], c[0], b.field_1322, c[1]);
            edge(buffer, ms, a[0], b.field_1325, a[1], c[0], b.field_1325, c[1]);
            // The vertical edge is drawn only at corner a. Since the loop visits each corner as a
            // exactly once, every upright is drawn once, giving 4 × 3 = 12 edges.
            edge(buffer, ms, a[0], b.field_1322, a[1], a[0], b.field_1325, a[1]);
        }
    }

    /** One line segment with its direction as the normal; degenerate segments are skipped. */
    private static void edge(class_287 buffer, class_4587 ms,
                             double ax, double ay, double az, double bx, double by, double bz) {
        double dx = bx - ax;
        double dy = by - ay;
        double dz = bz - az;
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // A zero-length segment has no direction to use as its normal, so it is dropped. Edges of
        // a box from whole() are never shorter than one block.
        if (len < 1.0e-9) return;
        float nx = (float) (dx / len);
        float ny = (float) (dy / len);
        float nz = (float) (dz / len);
        // Both ends share the segment's unit direction as normal and use the same current matrix
        // entry, the one render() translated by the camera offset.
        class_4587.class_4665 entry = ms.method_23760();
        buffer.method_56824(entry, (float) ax, (float) ay, (float) az)
                .method_22915(EDGE[0], EDGE[1], EDGE[2], 1f)
                .method_60831(entry, nx, ny, nz);
        buffer.method_56824(entry, (float) bx, (float) by, (float) bz)
                .method_22915(EDGE[0], EDGE[1], EDGE[2], 1f)
                .method_60831(entry, nx, ny, nz);
    }
}
