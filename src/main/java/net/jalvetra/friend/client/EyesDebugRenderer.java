/*
 * Debug overlay, switched by toggle(), for each Friend within 48 blocks of the camera. It boxes
 * every block that Eyes.inspect() reports for that Friend and draws the Friend's gaze cone.
 * Inspection results are cached per entity id, and the whole cache is dropped every 100 ms. This
 * means inspection runs at most once per Friend in each window rather than every frame. render()
 * shifts the matrix stack to camera-relative coordinates. drawViewCone() then builds one polyline
 * from the eye position and Eyes.gaze(), and flushes it when the consumers allow.
 */
package net.jalvetra.friend.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.jalvetra.friend.entity.FriendEntity;
import net.jalvetra.friend.perception.Eyes;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1297;
import net.minecraft.class_1921;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_863;

/**
 * Debug view of what each nearby Friend sees: every inspected block boxed in the colour of its
 * verdict, and a cone along the Friend's gaze.
 *
 * Colours: green seen, gray buried, blue out of view, orange blocked, purple too dark.
 */
@Environment(EnvType.CLIENT)
public final class EyesDebugRenderer {

    private EyesDebugRenderer() {}

    public static void toggle() {
        enabled = !enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /** Friends farther than this from the camera are skipped. */
    private static final double MAX_DISTANCE = 48;

    /** How often the cached inspections are dropped and recomputed. */
    private static final long RECOUNT_EVERY_MS = 100;

    /** Cosine of the cone's half angle. */
    private static final double FIELD_OF_VIEW = 0.5;

    /** Length of the cone's sides. */
    private static final double CONE_LENGTH = 3.0;

    /** Length of the gaze axis. */
    private static final double AXIS_LENGTH = 4.5;

    private static final int CONE_SEGMENTS = 16;

    private static final class_1921 LINES = class_1921.method_49043(2.0);

    /**
     * Off by default; toggle() flips it.
     */
    private static boolean enabled = false;

    /** Inspection results per Friend entity id. */
    private static final Map<Integer, List<Eyes.Sighting>> CACHE = new HashMap<>();
    private static long lastRecount = 0;

    public static void render(WorldRenderContext context) {
        if (!enabled) return;
        class_310 client = class_310.method_1551();
        class_4587 ms = context.matrixStack();
        if (client.field_1687 == null || ms == null) return;
        class_243 camera = context.camera().method_19326();
        class_4597 consumers = context.consumers();

        // The cache is cleared as a whole, not per entry, so all Friends are recomputed together
        // once each 100 ms has passed.
        if (System.currentTimeMillis() - lastRecount >= RECOUNT_EVERY_MS) {
            lastRecount = System.currentTimeMillis();
            CACHE.clear();
        }

        ms.method_22903();
        ms.method_22904(-camera.field_1352, -camera.field_1351, -camera.field_1350);
        for (class_1297 entity : client.field_1687.method_18112()) {
            if (!(entity instanceof FriendEntity friend)) continue;
            // Squared distance from the camera, compared with 48² = 2304.
            if (friend.method_5707(camera) > MAX_DISTANCE * MAX_DISTANCE) continue;
            // computeIfAbsent runs Eyes.inspect only for a Friend not yet cached since the last
            // clear.
            List<Eyes.Sighting> sightings = CACHE.computeIfAbsent(friend.method_5628(), id -> Eyes.inspect(friend));
            for (Eyes.Sighting sighting : sightings) {
                float[] rgb = colorOf(sighting.verdict());
                // The box is grown by 0.002 so it sits just outside the block.
                class_238 box = new class_238(sighting.pos()).method_1014(0.002);
                class_863.method_23102(ms, consumers, box, rgb[0], rgb[1], rgb[2], 0.35f);
            }
            // Unlike the cached sightings, the cone is rebuilt every frame from the current eye
            // position and gaze.
            drawViewCone(ms, consumers, friend.method_33571(), Eyes.gaze(friend));
        }
        ms.method_22909();
    }

    /**
     * The view cone as one continuous line: the sides from the eye to each rim point, the gaze
     * axis, then the rim itself.
     */
    private static void drawViewCone(class_4587 ms, class_4597 consumers,
                                     class_243 eye, class_243 look) {
        class_243 axis = look.method_1029();
        // Crossing the axis with a nearly parallel vector gives an almost zero result. For a
        // nearly vertical gaze (|y| > 0.99) the x axis is used instead of the y axis, so right and
        // up form a perpendicular frame with the axis.
        class_243 helper = Math.abs(axis.field_1351) > 0.99 ? new class_243(1, 0, 0) : new class_243(0, 1, 0);
        class_243 right = axis.method_1036(helper).method_1029();
        class_243 up = axis.method_1036(right).method_1029();

        double cos = FIELD_OF_VIEW;
        // A cosine of 0.5 gives a sine of √0.75 ≈ 0.866, which is a 60° half angle. With sides of
        // length 3, the rim has a radius of about 2.6.
        double sin = Math.sqrt(1 - cos * cos);
        List<class_243> rim = new ArrayList<>(CONE_SEGMENTS);
        for (int i = 0; i < CONE_SEGMENTS; i++) {
            double angle = 2 * Math.PI * i / CONE_SEGMENTS;
            class_243 direction = axis.method_1021(cos)
                    .method_1019(right.method_1021(sin * Math.cos(angle)))
                    .method_1019(up.method_1021(sin * Math.sin(angle)));
            rim.add(eye.method_1019(direction.method_1021(CONE_LENGTH)));
        }

        List<class_243> path = new ArrayList<>();
        for (class_243 point : rim) {
            path.add(eye);
            path.add(point);
        }
        // The path has 16 eye-to-rim pairs (32 points), then eye, axis tip and eye (3 points),
        // then the 16 rim points plus the first one again to close the rim: 52 points in all.
        path.add(eye);
        path.add(eye.method_1019(axis.method_1021(AXIS_LENGTH)));
        path.add(eye);
        path.addAll(rim);
        path.add(rim.get(0));

        class_4588 lines = consumers.getBuffer(LINES);
        class_4587.class_4665 entry = ms.method_23760();
        for (int i = 0; i < path.size(); i++) {
            class_243 point = path.get(i);
            // The last point uses itself as its next point, so its step is zero.
            class_243 next = path.get(Math.min(i + 1, path.size() - 1));
            class_243 normal = next.method_1020(point);
            // A zero or tiny step, such as at the repeated eye points or the final vertex, takes
            // the gaze axis as its normal instead of normalizing a near-zero vector.
            normal = normal.method_1027() < 1.0e-6 ? axis : normal.method_1029();
            lines.method_56824(entry, (float) point.field_1352, (float) point.field_1351, (float) point.field_1350)
                    .method_22915(1f, 0.95f, 0.35f, 0.85f)
                    .method_60831(entry, (float) normal.field_1352, (float) normal.field_1351, (float) normal.field_1350);
        }
        // With an immediate provider, the LINES buffer is drawn right away, which ends this
        // polyline before the next Friend's cone.
        if (consumers instanceof class_4597.class_4598 immediate) {
            immediate.method_22994(LINES);
        }
    }

    private static float[] colorOf(Eyes.Verdict verdict) {
        // The switch expression has no default, so it must list every Eyes.Verdict. A new verdict
        // needs a case and a colour here.
        return switch (verdict) {
            case SEEN -> new float[]{0.2f, 1.0f, 0.3f};
            case OUT_OF_VIEW -> new float[]{0.25f, 0.6f, 1.0f};
            case BLOCKED -> new float[]{1.0f, 0.55f, 0.1f};
            case TOO_DARK -> new float[]{0.7f, 0.25f, 0.95f};
            case BURIED -> new float[]{0.5f, 0.5f, 0.5f};
        };
    }
}
