/*
 * Renders a live view of the world copy in МирКопия.ОН around the borya from an orbiting camera
 * behind and above her, and blits it into a screen rectangle. рисовать is the per-frame entry
 * point. It eases the camera yaw toward the body, adds the mouse-drag offsets and places the eye
 * DISTANCE blocks back from a point 0.55 of her height up. It then rebuilds dirty section meshes
 * within a time budget and draws into an offscreen image in a fixed order: opaque layers through
 * the mask and cut, block entities, entities, the borya, weather, translucent layers, then
 * particles. MESHES, the shared byte buffers, image and mask live in static fields, are created
 * lazily, and are all released by закрыть, which also resets the eased camera, sky and water
 * state.
 */
package net.jalvetra.friend.client.okno;

import com.mojang.blaze3d.systems.RenderSystem;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.List;

import net.jalvetra.friend.okno.ОкноБориСостояние;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1059;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_156;
import net.minecraft.class_1921;
import net.minecraft.class_1944;
import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_243;
import net.minecraft.class_2464;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2826;
import net.minecraft.class_284;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_291;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3486;
import net.minecraft.class_3532;
import net.minecraft.class_3610;
import net.minecraft.class_4076;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_4696;
import net.minecraft.class_5819;
import net.minecraft.class_5944;
import net.minecraft.class_6367;
import net.minecraft.class_6854;
import net.minecraft.class_757;
import net.minecraft.class_761;
import net.minecraft.class_765;
import net.minecraft.class_776;
import net.minecraft.class_778;
import net.minecraft.class_824;
import net.minecraft.class_8251;
import net.minecraft.class_827;
import net.minecraft.class_898;
import net.minecraft.class_9799;
import net.minecraft.class_9801;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Quaternionf;
import org.lwjgl.opengl.GL11;

/**
 * Renders the world copy around the borya from a camera behind and above her into an
 * offscreen image and draws that image into a rectangle of the screen. Blocks between
 * the camera and the borya are cut away by the world shader.
 */
@Environment(EnvType.CLIENT)
public final class BoryaCamera {
    /**
     * Everything here is static; the class is never instantiated.
     */
    private BoryaCamera() {}

    /** The world shader; nothing is drawn while it is missing. */
    static class_5944 шейдер;

    // ----- tunables ----- //

    /** How far the camera is turned away from straight behind the body, in degrees. */
    static final float HALF_TURN = 40.0F;
    /** Default pitch of the camera, in degrees. */
    static final float TILT = 15.0F;
    /**
     * Pitch limits after drag: тянуть keeps dragUp inside TILT_MIN - TILT .. TILT_MAX - TILT,
     * which is -25..65, so TILT + dragUp always lands in -10..80.
     */
    static final float TILT_MIN = -10.0F;
    static final float TILT_MAX = 80.0F;
    /** How far from the borya's middle the eye is pulled back, in blocks. */
    static final float DISTANCE = 4.2F;
    /** Vertical field of view. */
    static final float FOV = 50.0F;
    /** Where the haze around the borya begins and where it has closed, in blocks. */
    static final float FOG_FROM = 22.0F;
    /**
     * Must stay above FOG_FROM, because haze divides by the difference, which is 8 blocks here.
     */
    static final float FOG_TO = 30.0F;

    /** Radius of the cylinder cut out between the camera and the borya. */
    static final float CUT_RADIUS = 1.25F;
    /** How far short of the borya's middle the cut stops, in blocks. */
    static final float CUT_END = 0.45F;
    /** Only what lies more than this above the borya's feet is cut away. */
    static final float CUT_ABOVE_FEET = 1.05F;
    /** Colour of the caps where the cut meets solid ground. */
    static final float[] GROUND_TINT = {0.07F, 0.06F, 0.055F};

    static final float HIGHLIGHT = 0.25F;

    /** Lowest block light the borya is drawn with. */
    static final int BORYA_LIGHT = 11;
    /** Lowest block light block entities are drawn with. */
    static final int ITEM_LIGHT = 9;
    /** Lowest block light other entities are drawn with. */
    static final int MOB_LIGHT = 9;

    // ----- rain and snow ----- //

    private static final class_2960 RAIN_TEXTURE =
            class_2960.method_60656("textures/environment/rain.png");
    private static final class_2960 SNOW_TEXTURE =
            class_2960.method_60656("textures/environment/snow.png");

    /** Columns of weather drawn on either side of the camera. */
    static final int PRECIP_RADIUS = 10;

    /**
     * Direction across each weather column, one (x, z) pair per column of a 32 x 32 grid
     * around the camera, so the streaks face the camera.
     */
    private static final float[] STREAM_X = new float[32 * 32];
    /**
     * Built once by the static block below. Each cell's pair is its offset from cell (16, 16),
     * rotated a quarter turn and normalised. Example: x=19, z=16 gives dx=3, dz=0, length 3,
     * stored (0, 1). precipitation reads these with the same z * 32 + x indexing.
     */
    private static final float[] STREAM_Z = new float[32 * 32];
    static {
        for (int z = 0; z < 32; z++) {
            for (int x = 0; x < 32; x++) {
                float dx = x - 16;
                float dz = z - 16;
                float length = class_3532.method_15355(dx * dx + dz * dz);
                // (z << 5) | x equals z * 32 + x because x stays below 32.
                STREAM_X[(z << 5) | x] = -dz / length;
                STREAM_Z[(z << 5) | x] = dx / length;
            }
        }
    }

    /** Time the remesher may spend per frame before it leaves the rest for the next frame. */
    static final long BUILD_BUDGET_NS = 5_000_000L;

    /** How far the camera turns per screen span of mouse drag, horizontally and vertically. */
    static final float MOUSE_SIDE = 240.0F;
    static final float MOUSE_UP = 120.0F;

    private static final float DEG_TO_RAD = 0.017453292F;

    /** The built buffers of one section: one per render layer, and its block entities. */
    @Environment(EnvType.CLIENT)
    private record Mesh(class_291[] layers, List<class_2586> items) {}

    /**
     * Built meshes keyed by section key. A key only has an entry if its section was non-empty when
     * last built. Its vertex buffers are owned here and are closed by free whenever the entry is
     * replaced or removed, or on закрыть.
     */
    private static final Long2ObjectOpenHashMap<Mesh> MESHES = new Long2ObjectOpenHashMap<>();

    /** One byte buffer per render layer, reused for every section built. */
    private static class_9799[] buffers;

    /** What the view draws into; blitted onto the screen at the end. */
    private static class_6367 image;

    /** Written by the first pass of the opaque layers and sampled by the roof pass. */
    private static class_6367 mask;

    /**
     * Eased camera yaw before drag. NaN means unset, so the first frame after закрыть snaps
     * straight to the target.
     */
    private static float base = Float.NaN;
    /**
     * Drag offsets in degrees, added to yaw and pitch. They decay toward zero while dragging is
     * false.
     */
    private static float dragSide;
    private static float dragUp;
    private static boolean dragging;
    /**
     * Time of the previous frame. Zero means there was none, so the first frame eases with a step
     * of 0.
     */
    private static long lastNanos;

    /** Water fog range at full vision, in blocks from the camera. */
    static final float WATER_FROM = -8.0F;
    static final float WATER_TO = 96.0F;

    /** Eased sky light above the borya's head. */
    private static float sky = Float.NaN;

    /** Time spent under water, in ticks, and the resulting water fog range. */
    private static float waterTicks;
    /**
     * Both are zero above water. waterFraction and particles treat waterTo > waterFrom as "water
     * fog is on".
     */
    private static float waterFrom;
    private static float waterTo;

    /** A camera standing at the view's eye, handed to the particle renderer. */
    private static final ParticleCamera PARTICLE_CAMERA = new ParticleCamera();

    /**
     * рисовать returns without drawing until шейдер is set.
     */
    static boolean можно() { return шейдер != null; }

    static void взять() { dragging = true; }

    /**
     * Horizontal drag accumulates without bound and becomes part of yaw. Vertical drag is clamped,
     * so that TILT plus it can never leave TILT_MIN..TILT_MAX.
     */
    static void тянуть(double side, double up) {
        dragSide += (float) (side * MOUSE_SIDE);
        dragUp = class_3532.method_15363(dragUp + (float) (up * MOUSE_UP), TILT_MIN - TILT, TILT_MAX - TILT);
    }

    static void отпустить() { dragging = false; }

    /**
     * Releases every GPU resource held here and resets all eased and drag state, so the next
     * рисовать starts as on first use: base and sky snap, and the step is zero.
     */
    static void закрыть() {
        for (Mesh mesh : MESHES.values()) free(mesh);
        MESHES.clear();
        // The keys queued for freeing refer to meshes just released above, so they are dropped
        // too.
        ChunkCache.ОН.removed.clear();
        if (buffers != null) {
            for (class_9799 buffer : buffers) buffer.close();
            buffers = null;
        }
        // image and mask are always created and resized together, so they are released together.
        if (image != null) { image.method_1238(); image = null; }
        if (mask != null) { mask.method_1238(); mask = null; }
        base = Float.NaN;
        sky = Float.NaN;
        waterTicks = 0.0F;
        waterTo = 0.0F;
        waterFrom = 0.0F;
        dragSide = 0.0F;
        dragUp = 0.0F;
        dragging = false;
        lastNanos = 0L;
    }

    /**
     * Layers that received no vertices are null in the array and are skipped.
     */
    private static void free(Mesh mesh) {
        for (class_291 vbo : mesh.layers()) if (vbo != null) vbo.close();
    }

    /**
     * Renders the world around the borya into an offscreen image and draws it into the
     * given rectangle of the screen.
     */
    static void рисовать(class_332 ctx, class_1309 borya, int x1, int y1, int x2, int y2, float delta) {
        class_310 client = class_310.method_1551();
        int w = x2 - x1;
        int h = y2 - y1;
        // A zero-sized rectangle or a missing shader returns before any state advances, so drag
        // decay and easing pause too.
        if (w <= 0 || h <= 0 || шейдер == null) return;

        ctx.method_51452();

        long nanos = class_156.method_658();
        // Frame step used by every easing below. It is zero on the first frame and capped at 0.1,
        // so after a long gap the yaw eases at most 1 - exp(-0.2), about 18% of the way, instead
        // of jumping.
        float dt = lastNanos == 0L ? 0.0F : Math.min(0.1F, (nanos - lastNanos) / 1.0E3F);
        lastNanos = nanos;

        class_243 here = borya.method_30950(delta);
        // Interpolated body yaw, turned 180 degrees to look from behind, then HALF_TURN off to the
        // side. For a body yaw of 90, the target is 90 + 180 - 40 = 230.
        float target = class_3532.method_17821(delta, borya.field_6220, borya.field_6283) + 180.0F - HALF_TURN;
        // the turn eases toward the body instead of snapping to it
        base = Float.isNaN(base)
                ? target
                : base + class_3532.method_15393(target - base) * (1.0F - (float) Math.exp(-dt / 0.5F));
        // When the mouse is released, both drag offsets shrink with a 0.25 time constant, swinging
        // the view back to the eased default; while dragging they hold.
        if (!dragging) {
            float pull = (float) Math.exp(-dt / 0.25F);
            dragSide *= pull;
            dragUp *= pull;
        }
        float yaw = base + dragSide;
        // Clamped again here because dragUp is only clamped inside тянуть.
        float pitch = class_3532.method_15363(TILT + dragUp, TILT_MIN, TILT_MAX);

        // The point the camera orbits and looks at: 0.55 of the borya's height above her feet.
        class_243 head = here.method_1031(0.0D, borya.method_17682() * 0.55F, 0.0D);
        // The eye sits DISTANCE blocks back from head, against the direction built from pitch and
        // yaw, so head lies on the view's centre line and the cut axis is DISTANCE long.
        class_243 eye = head.method_1020(class_243.method_1030(pitch, yaw).method_1021(DISTANCE));

        // Meshes are updated before any pass reads MESHES, so sections that finish building this
        // frame are drawn this frame.
        build(eye);

        // Without a window state, sun, rain and storm all fall back to 0.
        ОкноБориСостояние state = BoryaMenuScreen.состояние;
        float sun = state == null ? 0.0F : state.солнце();
        float rain = state == null ? 0.0F : state.дождь();
        float storm = state == null ? 0.0F : state.гроза();

        ChunkCache cache = ChunkCache.ОН;
        // Sky light one eye height above the borya's feet. It is eased into sky with a 0.6 time
        // constant so the background doesn't jump as she moves under cover.
        int light = cache.method_8314(class_1944.field_9284,
                class_2338.method_49637(here.field_1352, here.field_1351 + borya.method_5751(), here.field_1350));
        // The first frame after закрыть takes the sampled light directly.
        sky = Float.isNaN(sky) ? light : sky + (light - sky) * (1.0F - (float) Math.exp(-dt / 0.6F));
        // water returns null above water, and then background picks the colour. Under water the
        // water colour replaces it everywhere the background colour is used.
        float underwater[] = water(cache, eye, dt);
        float[] back = underwater != null
                ? underwater : background(cache, here, sun, rain, storm, sky / 15.0F);

        // Both targets are created on first use and resized together when the rectangle's pixel
        // size changes, so the mask always matches the image.
        if (image == null) {
            image = new class_6367(w, h, true, class_310.field_1703);
            mask = new class_6367(w, h, false, class_310.field_1703);
        } else if (image.field_1482 != w || image.field_1481 != h) {
            image.method_1234(w, h, class_310.field_1703);
            mask.method_1234(w, h, class_310.field_1703);
        }
        // Clearing to the background colour means anything not drawn reads as haze or water.
        image.method_1236(back[0], back[1], back[2], 1.0F);
        image.method_1230(class_310.field_1703);
        image.method_1235(true);

        // The far plane at 128 covers the full water fog range of 96 blocks.
        Matrix4f projection = new Matrix4f().perspective(FOV * DEG_TO_RAD, (float) w / h, 0.05F, 128.0F);
        // The view matrix only rotates. Every pass gives its positions relative to eye, so the
        // camera stays at the origin and coordinates stay small.
        Matrix4f view = new Matrix4f()
                .rotateX(pitch * DEG_TO_RAD)
                .rotateY((yaw + 180.0F) * DEG_TO_RAD);

        // The order matters. Opaque layers fill depth first, block entities and entities are then
        // depth-tested against them, translucent layers blend over both, and particles come last.
        drawSky(client, projection, view, eye, head, here, back, sun, rain, storm, w, h);
        drawItemsAndBorya(client, borya, projection, view, eye, head, here, delta, yaw, pitch, back);
        translucent(client, projection, view, eye);
        particles(client, projection, view, eye, yaw, pitch, delta, back);

        // Rebinds the client's main framebuffer so the blit below lands on screen.
        client.method_1522().method_1235(true);
        blit(ctx, client, x1, y1, x2, y2);
    }

    // ----- look ----- //

    private static float[] background(ChunkCache cache, class_243 here, float sun, float rain,
                                      float storm, float shellLight) {
        // The biome at the borya's block. With no biome, the fog colour falls back to a fixed
        // value.
        class_1959 biome = cache.getBiome(class_3532.method_15357(here.field_1352),
                class_3532.method_15357(here.field_1351), class_3532.method_15357(here.field_1350));
        int fog = biome != null ? biome.method_8697() : 0x78A7FF;

        // daylight from the time of day, never fully black at night
        float daylight = 0.18F + 0.82F * class_3532.method_15363(
                class_3532.method_15362(sun * (float) Math.PI * 2.0F) * 2.0F + 0.5F, 0.0F, 1.0F);
        // daylight is cos(2π·sun)·2 + 0.5, clamped to 0..1 and mapped into 0.18..1. At sun 0: 2.5
        // → 1 → 1.0. At sun 0.5: -1.5 → 0 → 0.18.
        float r = ((fog >> 16) & 0xFF) / 255.0F * daylight;
        float g = ((fog >> 8) & 0xFF) / 255.0F * daylight;
        float b = (fog & 0xFF) / 255.0F * daylight;
        // Rain pulls the colour toward a grey at 0.6 of its weighted brightness. At rain 1, mix is
        // 0.25, so three quarters of each channel becomes that grey.
        if (rain > 0.0F) {
            float grey = (r * 0.3F + g * 0.59F + b * 0.11F) * 0.6F;
            float mix = 1.0F - rain * 0.75F;
            r = r * mix + grey * (1.0F - mix);
            g = g * mix + grey * (1.0F - mix);
            b = b * mix + grey * (1.0F - mix);
        }
        // Storm repeats the blend after rain with a darker grey at 0.2 of the brightness, so both
        // effects stack.
        if (storm > 0.0F) {
            float grey = (r * 0.3F + g * 0.59F + b * 0.11F) * 0.2F;
            float mix = 1.0F - storm * 0.75F;
            r = r * mix + grey * (1.0F - mix);
            g = g * mix + grey * (1.0F - mix);
            b = b * mix + grey * (1.0F - mix);
        }
        // without sky light the background sinks toward this dark, slightly blue floor
        float bottom = 0.035F;
        // Interpolates from the dark floor at shellLight 0 to the weather-adjusted colour at 1.
        // The blue floor is 0.035 × 1.25 = 0.04375, which gives the dark its blue cast.
        return new float[]{
                class_3532.method_16439(shellLight, bottom, r),
                class_3532.method_16439(shellLight, bottom, g),
                class_3532.method_16439(shellLight, bottom * 1.25F, b)
        };
    }

    /**
     * Under water: sets the water fog range from the time spent under water and returns the
     * biome's water colour as the background. Returns null above water.
     */
    private static float[] water(ChunkCache cache, class_243 eye, float dt) {
        // The eye counts as under water only if its block holds water and the eye lies below that
        // block's fluid height.
        class_2338 at = class_2338.method_49638(eye);
        class_3610 fluid = cache.method_8316(at);
        boolean under = fluid.method_15767(class_3486.field_15517)
                && eye.field_1351 < at.method_10264() + fluid.method_15763(cache, at);
        // The step becomes ticks at 20 per unit. waterTicks climbs by that while under water, up
        // to 600, and falls ten times as fast above water, never below 0.
        float ticks = dt * 20.0F;
        waterTicks = under ? Math.min(600.0F, waterTicks + ticks) : Math.max(0.0F, waterTicks - 10.0F * ticks);

        // Above water the range collapses to zero, which turns water fog off in waterFraction and
        // particles.
        if (!under) {
            waterTo = 0.0F;
            waterFrom = 0.0F;
            return null;
        }

        // vision ramps up over the first 100 ticks, then slower up to 600
        float depth = waterTicks >= 600.0F
                ? 1.0F
                : class_3532.method_15363(waterTicks / 100.0F, 0.0F, 1.0F) * 0.6F
                + (waterTicks < 100.0F ? 0.0F : class_3532.method_15363((waterTicks - 100.0F) / 500.0F, 0.0F, 1.0F)) * 0.39999998F;
        // depth examples: 50 ticks gives 0.5·0.6 = 0.3; 350 ticks gives 0.6 + 0.5·0.4 = 0.8; 600
        // gives 1. waterTo is 96·depth but never below 24. Because waterFrom is -8 (behind the
        // camera), a point at the camera already has 8 / (waterTo + 8) of fog, which is 0.25 at
        // the 24-block minimum.
        waterFrom = WATER_FROM;
        waterTo = WATER_TO * Math.max(0.25F, depth);

        class_1959 biome = cache.getBiome(at.method_10263(), at.method_10264(), at.method_10260());
        // With no biome, the water colour falls back to a fixed value.
        int water = biome != null ? biome.method_8713() : 0x050533;
        // the colour is brightened toward its fullest shade as vision improves
        float r = ((water >> 16) & 0xFF) / 255.0F;
        float gr = ((water >> 8) & 0xFF) / 255.0F;
        float bl = (water & 0xFF) / 255.0F;
        // top is the largest factor that keeps every channel at or below 1, and depth blends
        // toward that brightest version. Example: (0.2, 0.4, 0.8) has top 1.25 and becomes (0.25,
        // 0.5, 1.0) at depth 1. A zero channel would divide by zero, so that case keeps the colour
        // as is.
        if (r > 0.0F && gr > 0.0F && bl > 0.0F) {
            float top = Math.min(1.0F / r, Math.min(1.0F / gr, 1.0F / bl));
            r = r * (1.0F - depth) + r * top * depth;
            gr = gr * (1.0F - depth) + gr * top * depth;
            bl = bl * (1.0F - depth) + bl * top * depth;
        }
        return new float[]{r, gr, bl};
    }

    /** How far into the water fog a point lies, 0 at its start and 1 at its end. */
    private static float waterFraction(double fromCamera) {
        // An empty range, which is the state above water, gives 0 everywhere.
        return waterTo > waterFrom
                ? (float) clamp((fromCamera - waterFrom) / (waterTo - waterFrom), 0.0D, 1.0D)
                : 0.0F;
    }

    // ----- the baked sections ----- //

    /**
     * Frees the meshes of removed sections and rebuilds dirty sections, nearest to the eye
     * first, until the time budget for this frame runs out.
     */
    private static void build(class_243 eye) {
        ChunkCache cache = ChunkCache.ОН;
        // Removals are processed first, so a section that is both removed and dirty is freed here
        // and then rebuilt, or left out if buildMesh finds nothing.
        for (long key : cache.removed.toLongArray()) {
            Mesh gone = MESHES.remove(key);
            if (gone != null) free(gone);
        }
        // The removed set is emptied every frame, so each key is handled once.
        cache.removed.clear();
        // The budget is checked before each build, so one slow section can overrun it. Dirty keys
        // left over stay in грязные for later frames.
        long started = System.nanoTime();
        while (!cache.dirty.isEmpty() && System.nanoTime() - started < BUILD_BUDGET_NS) {
            // nearest scans the whole dirty set for every section built.
            long key = nearest(cache.dirty, eye);
            cache.dirty.remove(key);

            // The old mesh is freed before building. If the new build returns null, the key has no
            // entry at all.
            Mesh old = MESHES.remove(key);
            if (old != null) free(old);

            Mesh mesh = buildMesh(cache, key, eye);
            if (mesh != null) MESHES.put(key, mesh);
        }
    }

    /**
     * Measures to each section's centre (its origin plus 8 on every axis), using squared distance.
     * Ties keep the first key seen. An empty set would return 0, but build only calls this while
     * the set is non-empty.
     */
    private static long nearest(LongOpenHashSet keys, class_243 eye) {
        long best = 0L;
        double closest = Double.MAX_VALUE;
        for (LongIterator iter = keys.iterator(); iter.hasNext(); ) {
            long key = iter.nextLong();
            double dx = class_4076.method_18688(class_4076.method_18686(key)) + 8 - eye.field_1352;
            double dy = class_4076.method_18688(class_4076.method_18689(key)) + 8 - eye.field_1351;
            double dz = class_4076.method_18688(class_4076.method_18690(key)) + 8 - eye.field_1350;
            double d = dx * dx + dy * dy + dz * dz;
            if (d < closest) {
                closest = d;
                best = key;
            }
        }
        return best;
    }

    private static Mesh buildMesh(ChunkCache cache, long key, class_243 eye) {
        class_2826 section = cache.getSection(key);
        // A missing section, or one method_38292 reports, yields null, so MESHES never holds an
        // entry for it.
        if (section == null || section.method_38292()) return null;

        class_310 client = class_310.method_1551();
        class_776 blocks = client.method_1541();
        List<class_1921> layers = class_1921.method_22720();

        // One byte buffer per render layer, sized by the layer. They are created on the first
        // build and reused for every section; they are reset at the end of each build.
        if (buffers == null) {
            buffers = new class_9799[layers.size()];
            for (int i = 0; i < layers.size(); i++) {
                buffers[i] = new class_9799(layers.get(i).method_22722());
            }
        }
        // Builders are created per layer only when a block first needs that layer, so untouched
        // layers stay null.
        class_287[] builders = new class_287[layers.size()];

        class_4587 stack = new class_4587();
        class_5819 random = class_5819.method_43047();
        // The section's corner in block coordinates. Block models are translated by local x, y, z,
        // so vertices are section-relative, and drawLayer later adds the origin minus the eye.
        int originX = class_4076.method_18688(class_4076.method_18686(key));
        int originY = class_4076.method_18688(class_4076.method_18689(key));
        int originZ = class_4076.method_18688(class_4076.method_18690(key));
        class_2338.class_2339 pos = new class_2338.class_2339();
        List<class_2586> items = new ArrayList<>();

        // Paired with the call in the finally block, so the pairing holds even if a block model
        // throws.
        class_778.method_20544();
        try {
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    for (int x = 0; x < 16; x++) {
                        class_2680 state = section.method_12254(x, y, z);
                        if (state.method_26215()) continue;
                        pos.method_10103(originX + x, originY + y, originZ + z);

                        class_3610 fluid = state.method_26227();
                        // Fluids are emitted in the fluid's own layer, separately from the block's
                        // model, so a block holding a fluid contributes both.
                        if (!fluid.method_15769()) {
                            blocks.method_3352(pos, cache, builder(builders, indexOf(layers, class_4696.method_23680(fluid))), state, fluid);
                        }

                        class_2464 shape = state.method_26217();
                        // Model blocks are baked into the section's buffers, with the stack pushed
                        // and popped around each so translations don't accumulate.
                        if (shape == class_2464.field_11458) {
                            int index = indexOf(layers, class_4696.method_23679(state));
                            stack.method_22903();
                            stack.method_46416(x, y, z);
                            blocks.method_3355(state, pos, cache, stack,
                                    builder(builders, index), true, random);
                            stack.method_22909();
                        } else if (shape == class_2464.field_11456 && state.method_26204() instanceof class_2343 entity) {
                            class_2586 be = entity.method_10123(pos.method_10062(), state);
                            if (be != null) {
                                be.method_31662(client.field_1687);
                                items.add(be);
                            }
                        }
                    }
                }
            }
        } finally {
            class_778.method_20545();
        }

        // Each non-empty builder becomes one uploaded vertex buffer. Layers with no data stay
        // null, which free and drawLayer skip.
        class_291[] vbos = new class_291[layers.size()];
        for (int i = 0; i < layers.size(); i++) {
            class_9801 data = builders[i] == null ? null : builders[i].method_60794();
            if (data == null) continue;
            // Translucent quads are sorted by distance from the eye at build time only, so the
            // order reflects the eye position when the section was built.
            if (layers.get(i) == class_1921.method_23583()) {
                // vertices are section-relative, so the translucency sort needs the camera in the same space
                data.method_60819(buffers[i], class_8251.method_49906(
                        (float) (eye.field_1352 - originX),
                        (float) (eye.field_1351 - originY),
                        (float) (eye.field_1350 - originZ)));
            }
            // Each buffer is bound before the upload, and the last one is unbound after the loop.
            class_291 vbo = new class_291(class_291.class_8555.field_44793);
            vbo.method_1353();
            vbo.method_1352(data);
            vbos[i] = vbo;
        }
        class_291.method_1354();
        // Resets the shared byte buffers so the next section starts writing from the beginning.
        for (class_9799 buffer : buffers) buffer.method_60809();
        return new Mesh(vbos, items);
    }

    private static class_287 builder(class_287[] builders, int index) {
        // Lazily creates a quad builder over that layer's shared byte buffer.
        if (builders[index] == null) {
            builders[index] = new class_287(buffers[index],
                    class_293.class_5596.field_27382, class_290.field_1590);
        }
        return builders[index];
    }

    private static int indexOf(List<class_1921> layers, class_1921 layer) {
        int index = layers.indexOf(layer);
        // A layer missing from the list falls back to index 0 instead of -1, keeping array
        // accesses in range.
        return index < 0 ? 0 : index;
    }

    // ----- world ----- //

    /**
     * Sets the world shader's uniforms and draws the opaque layers: first into the mask,
     * then the back faces of the solid layer against the mask, then the layers themselves.
     */
    private static void drawSky(class_310 client, Matrix4f projection, Matrix4f view, class_243 eye,
                                class_243 head, class_243 here, float[] back,
                                float sun, float rain, float storm, int w, int h) {
        class_5944 shader = шейдер;
        List<class_1921> layers = class_1921.method_22720();

        // night works out to cos(2π·sun)·2 + 0.2, clamped to 0..1: 1 at sun 0 and 0 at sun 0.5.
        // Rain and storm each take off up to 5/16, so both at full leave 121/256 ≈ 0.47.
        // brightness then maps it into 0.2..1.
        float night = 1.0F - class_3532.method_15363(1.0F - (class_3532.method_15362(sun * (float) Math.PI * 2.0F) * 2.0F + 0.2F), 0.0F, 1.0F);
        night *= 1.0F - rain * 5.0F / 16.0F;
        night *= 1.0F - storm * 5.0F / 16.0F;
        float brightness = night * 0.8F + 0.2F;
        // the dimmer the sky, the bluer its tint
        float tint = class_3532.method_16439(0.35F, brightness, 1.0F);
        // The cut axis, from the eye to the orbit point, in eye-relative space like every vertex.
        class_243 axis = head.method_1020(eye);
        shader.method_35785("SkyFactor").method_1251(brightness * 0.95F + 0.05F);
        shader.method_35785("SkyTint").method_1249(tint, tint, 1.0F);
        shader.method_35785("Gamma").method_1251(1.0F);
        shader.method_35785("Lift").method_1251(0.25F);
        shader.method_35785("CutTo").method_1249(
                (float) axis.field_1352, (float) axis.field_1351, (float) axis.field_1350);
        shader.method_35785("CutRadius").method_1251(CUT_RADIUS);
        // The fraction of the axis at which the cut stops, using the same bound as isCut. With a
        // 4.2-block axis it is 1 - 0.45/4.2 ≈ 0.893.
        shader.method_35785("CutEnd").method_1251(1.0F - CUT_END / (float) axis.method_1033());
        // The feet height relative to the eye, plus CUT_ABOVE_FEET. This is the same threshold
        // isCut applies to block entities and entities.
        shader.method_35785("CutFeet").method_1251((float) (here.field_1351 - eye.field_1351) + CUT_ABOVE_FEET);
        shader.method_35785("CapTint").method_1254(GROUND_TINT[0], GROUND_TINT[1], GROUND_TINT[2], 1.0F);
        shader.method_35785("MaskSize").method_1255(w, h);
        // Horizontal centre at the borya's feet and vertical centre at head height, matching what
        // haze measures against.
        shader.method_35785("FogCenter").method_1249(
                (float) (here.field_1352 - eye.field_1352), (float) (head.field_1351 - eye.field_1351),
                (float) (here.field_1350 - eye.field_1350));
        shader.method_35785("FogFrom").method_1251(FOG_FROM);
        shader.method_35785("FogTo").method_1251(FOG_TO);
        shader.method_35785("FogTint").method_1254(back[0], back[1], back[2], 1.0F);
        // Both zero above water, set by water earlier in the frame.
        shader.method_35785("WaterFrom").method_1251(waterFrom);
        shader.method_35785("WaterTo").method_1251(waterTo);

        RenderSystem.setShaderTexture(0, class_1059.field_5275);
        // The atlas id doubles as the MaskSampler binding for passes that do not read the mask.
        int atlasId = client.method_1531().method_4619(class_1059.field_5275).method_4624();

        // first pass: the opaque layers into the mask, without depth
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        // The mask is cleared to all zero and drawn with depth off and depth writes off, so every
        // opaque fragment reaches it regardless of order.
        mask.method_1236(0.0F, 0.0F, 0.0F, 0.0F);
        mask.method_1230(class_310.field_1703);
        mask.method_1235(true);
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);

        // Mode 1: the opaque layers into the mask.
        for (int i = 0; i < layers.size(); i++) {
            if (seeThrough(layers.get(i))) continue;
            drawLayer(client, shader, layers, i, 1.0F, atlasId, projection, view, eye);
        }

        // the back faces of the solid layer, sampling the mask
        image.method_1235(true);
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(GL11.GL_LEQUAL);
        RenderSystem.depthMask(true);
        GL11.glCullFace(GL11.GL_FRONT);
        // If the solid layer is missing from the list, indexOf gives -1 and drawLayer does
        // nothing.
        drawLayer(client, shader, layers, layers.indexOf(class_1921.method_23577()), 2.0F, mask.method_30277(),
                projection, view, eye);
        // Back-face culling is restored before the normal pass.
        GL11.glCullFace(GL11.GL_BACK);

        RenderSystem.disableBlend();
        // Mode 0: the opaque layers themselves. LEQUAL lets fragments at the same depth as the
        // previous pass still draw.
        for (int i = 0; i < layers.size(); i++) {
            if (seeThrough(layers.get(i))) continue;
            drawLayer(client, shader, layers, i, 0.0F, atlasId, projection, view, eye);
        }

        // Unbinds the last vertex buffer and leaves blending off with the default function for the
        // passes that follow.
        class_291.method_1354();
        RenderSystem.disableBlend();
        RenderSystem.defaultBlendFunc();
    }

    /** The translucent layers, drawn with blending after everything opaque and without the cut. */
    private static void translucent(class_310 client, Matrix4f projection, Matrix4f view, class_243 eye) {
        class_5944 shader = шейдер;
        List<class_1921> layers = class_1921.method_22720();
        image.method_1235(true);
        RenderSystem.setShaderTexture(0, class_1059.field_5275);
        int atlasId = client.method_1531().method_4619(class_1059.field_5275).method_4624();
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(GL11.GL_LEQUAL);
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.enableBlend();
        // Colour blends by source alpha, while the image's alpha channel accumulates coverage.
        RenderSystem.blendFuncSeparate(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA,
                GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA);
        // Radius 0 turns the cut off for translucent layers only. It is set back so the uniform
        // holds CUT_RADIUS again afterwards.
        shader.method_35785("CutRadius").method_1251(0.0F);
        for (int i = 0; i < layers.size(); i++) {
            if (!seeThrough(layers.get(i))) continue;
            drawLayer(client, shader, layers, i, 0.0F, atlasId, projection, view, eye);
        }
        shader.method_35785("CutRadius").method_1251(CUT_RADIUS);
        class_291.method_1354();
        RenderSystem.disableBlend();
        RenderSystem.defaultBlendFunc();
    }

    /** Whether a layer is drawn in the translucent pass. */
    private static boolean seeThrough(class_1921 layer) {
        // Exactly two layers are drawn in the translucent pass; every other layer goes through the
        // opaque passes.
        return layer == class_1921.method_23583() || layer == class_1921.method_29997();
    }

    /**
     * @param column the shader's Mode for this pass
     */
    private static void drawLayer(class_310 client, class_5944 shader, List<class_1921> layers,
                                  int index, float column, int stackId, Matrix4f projection, Matrix4f view,
                                  class_243 eye) {
        // A layer missing from the list arrives as -1 and is skipped.
        if (index < 0) return;
        class_1921 layer = layers.get(index);
        // Atlas filtering is set per layer, with the second argument false only for the
        // method_23581 layer.
        client.method_1531().method_4619(class_1059.field_5275)
                .method_4527(false, layer != class_1921.method_23581());
        shader.method_60897(class_293.class_5596.field_27382, view, projection, client.method_22683());
        shader.method_35785("ColorModulator").method_1254(1.0F, 1.0F, 1.0F, 1.0F);
        // Alpha cutoff per layer: 0.5 for method_23579, 0.1 for method_23581 and method_29997, and
        // 0 otherwise.
        shader.method_35785("AlphaCut").method_1251(layer == class_1921.method_23579() ? 0.5F
                : layer == class_1921.method_23581() || layer == class_1921.method_29997() ? 0.1F : 0.0F);
        shader.method_35785("Mode").method_1251(column);
        // The mask pass and the normal passes pass the atlas; only the back-face pass passes the
        // mask texture.
        shader.method_34583("MaskSampler", stackId);
        shader.method_34586();

        // The shader's per-draw offset uniform, which may be absent. When it is present, each
        // section gets its origin minus the eye, turning section-relative vertices into
        // eye-relative ones.
        class_284 retint = shader.field_29482;
        for (Long2ObjectMap.Entry<Mesh> entry : MESHES.long2ObjectEntrySet()) {
            class_291 vbo = entry.getValue().layers()[index];
            if (vbo == null) continue;
            long key = entry.getLongKey();
            // The uniform is uploaded right away because the shader is already bound.
            if (retint != null) {
                retint.method_1249(
                        (float) (class_4076.method_18688(class_4076.method_18686(key)) - eye.field_1352),
                        (float) (class_4076.method_18688(class_4076.method_18689(key)) - eye.field_1351),
                        (float) (class_4076.method_18688(class_4076.method_18690(key)) - eye.field_1350));
                retint.method_1300();
            }
            vbo.method_1353();
            vbo.method_35665();
        }
        // Reset to zero so the last section's offset does not carry over to whatever uses this
        // shader next.
        if (retint != null) retint.method_1249(0.0F, 0.0F, 0.0F);
        shader.method_34585();
    }

    // ----- particles ----- //

    /** A camera standing at the view's eye, handed to the particle renderer. */
    @Environment(EnvType.CLIENT)
    private static final class ParticleCamera extends class_4184 {
        /**
         * Sets the position to the view's eye and the rotation to its yaw and pitch, so the
         * particle renderer sees this view instead of the player's camera.
         */
        void place(class_243 at, float yaw, float pitch) {
            method_19322(at);
            method_19325(yaw, pitch);
        }
    }

    /** Draws the world's particles into the view, then restores the render state it changed. */
    private static void particles(class_310 client, Matrix4f projection, Matrix4f view,
                                  class_243 eye, float yaw, float pitch, float delta, float[] back) {
        // With no client world there are no particles to draw.
        if (client.field_1687 == null) return;
        image.method_1235(true);
        // Global projection, sorting, fog and model-view state is saved here and restored in the
        // finally block, even if the particle renderer throws.
        Matrix4f previousProjection = new Matrix4f(RenderSystem.getProjectionMatrix());
        class_8251 previousSorting = RenderSystem.getVertexSorting();
        float fogStart = RenderSystem.getShaderFogStart();
        float fogEnd = RenderSystem.getShaderFogEnd();
        float[] fogColor = RenderSystem.getShaderFogColor().clone();
        class_6854 fogShape = RenderSystem.getShaderFogShape();
        Matrix4fStack modelView = RenderSystem.getModelViewStack();
        RenderSystem.setProjectionMatrix(projection, class_8251.field_43360);
        modelView.pushMatrix();
        modelView.identity();
        modelView.mul(view);
        RenderSystem.applyModelViewMatrix();
        // With water fog on, particles use the water range, with the end capped at 34.2. Otherwise
        // they use 26.2..34.2, in the background colour.
        RenderSystem.setShaderFogStart(waterTo > waterFrom ? waterFrom : 26.2F);
        RenderSystem.setShaderFogEnd(waterTo > waterFrom ? Math.min(waterTo, 34.2F) : 34.2F);
        RenderSystem.setShaderFogColor(back[0], back[1], back[2], 1.0F);
        RenderSystem.setShaderFogShape(class_6854.field_36350);
        RenderSystem.enableDepthTest();
        // Placed every frame because the eye moves with the borya and the drag.
        PARTICLE_CAMERA.place(eye, yaw, pitch);
        // The model-view stack is pushed just above, so popMatrix in finally always has something
        // to pop.
        try {
            client.field_1713.method_3049(client.field_1773.method_22974(), PARTICLE_CAMERA, delta);
        } finally {
            modelView.popMatrix();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.setProjectionMatrix(previousProjection, previousSorting);
            RenderSystem.setShaderFogStart(fogStart);
            RenderSystem.setShaderFogEnd(fogEnd);
            RenderSystem.setShaderFogColor(fogColor[0], fogColor[1], fogColor[2], fogColor[3]);
            RenderSystem.setShaderFogShape(fogShape);
            RenderSystem.disableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.depthMask(true);
        }
    }

    // ----- the fog ----- //

    /**
     * How far into the haze a camera-relative point lies, 0 clear and 1 fully hidden: the
     * larger of its horizontal and vertical distance from the borya, or the water fog.
     */
    private static float haze(class_243 point, class_243 eye, class_243 here, class_243 head) {
        // The point is eye-relative. Subtracting the borya's eye-relative offset measures it from
        // her feet column horizontally and from her head vertically.
        double a = point.field_1352 - (here.field_1352 - eye.field_1352);
        double height = point.field_1351 - (head.field_1351 - eye.field_1351);
        double b = point.field_1350 - (here.field_1350 - eye.field_1350);
        // The larger of the horizontal and vertical distance, so haze closes equally far away
        // sideways and up or down.
        double along = Math.max(Math.sqrt(a * a + b * b), Math.abs(height));
        // Linear position within FOG_FROM..FOG_TO, then smoothed by t²(3 - 2t). At a distance of
        // 26, t = 0.5 gives 0.5; at 24, t = 0.25 gives 0.15625.
        double t = clamp((along - FOG_FROM) / (FOG_TO - FOG_FROM), 0.0, 1.0);
        // The water fog uses the straight distance from the camera, and the stronger of the two
        // fogs wins.
        return (float) Math.max(t * t * (3.0 - 2.0 * t), waterFraction(point.method_1033()));
    }

    private static double clamp(double v, double a, double b) {
        return Math.max(a, Math.min(b, v));
    }

    /**
     * Runs a draw with the fog set to cover it in the background colour at the given strength,
     * flushes it and gives the previous fog back.
     */
    private static void withHaze(class_4597.class_4598 buffers, float fraction, float[] back, Runnable draw) {
        // Below 0.001 the draw runs with the current fog. It is still flushed, so every call
        // leaves the buffers empty.
        if (fraction <= 0.001F) {
            draw.run();
            buffers.method_22993();
            return;
        }
        float start = RenderSystem.getShaderFogStart();
        float end = RenderSystem.getShaderFogEnd();
        float[] color = RenderSystem.getShaderFogColor().clone();
        // a fog that ends before the camera covers every fragment with the colour at the given alpha
        RenderSystem.setShaderFogStart(-1.0F);
        RenderSystem.setShaderFogEnd(0.0F);
        // The fog alpha carries the strength, so 0.5 paints the draw half over with the background
        // colour.
        RenderSystem.setShaderFogColor(back[0], back[1], back[2], fraction);
        draw.run();
        buffers.method_22993(); // flush while this fog is still set
        RenderSystem.setShaderFogStart(start);
        RenderSystem.setShaderFogEnd(end);
        RenderSystem.setShaderFogColor(color[0], color[1], color[2], color[3]);
    }

    // ----- block entities, entities, precipitation ----- //

    private static void drawItemsAndBorya(class_310 client, class_1309 borya, Matrix4f projection, Matrix4f view,
                                          class_243 eye, class_243 head, class_243 here, float delta,
                                          float yaw, float pitch, float[] back) {
        // Projection, sorting and the model-view stack are set to this view here and restored at
        // the end of the method.
        Matrix4f previousProjection = new Matrix4f(RenderSystem.getProjectionMatrix());
        class_8251 previousSorting = RenderSystem.getVertexSorting();
        RenderSystem.setProjectionMatrix(projection, class_8251.field_43360);
        Matrix4fStack previousView = RenderSystem.getModelViewStack();
        previousView.pushMatrix();
        // The model-view becomes the view rotation alone, because every position below is given
        // relative to the eye.
        previousView.set(view);
        RenderSystem.applyModelViewMatrix();
        // Lighting set here is paired with method_24211 before the matrices are restored.
        class_308.method_27869();

        class_4597.class_4598 buffers = client.method_22940().method_23000();
        class_4587 stack = new class_4587();
        ChunkCache cache = ChunkCache.ОН;
        class_243 axis = head.method_1020(eye);
        float bodyY = (float) (here.field_1351 - eye.field_1351);

        class_824 blockEntities = client.method_31975();
        for (Mesh mesh : MESHES.values()) {
            for (class_2586 item : mesh.items()) {
                class_827<class_2586> renderer = blockEntities.method_3550(item);
                class_2338 pos = item.method_11016();
                // Measured at the block's centre relative to the eye. A fully hazed block entity,
                // one without a renderer, or one inside the cut is not drawn.
                float fog = haze(pos.method_46558().method_1020(eye), eye, here, head);
                // hidden block entities are skipped
                if (renderer == null || fog >= 0.999F
                        || isCut(pos.method_46558().method_1020(eye), axis, bodyY)) continue;
                stack.method_22903();
                // Translates to the block's corner relative to the eye.
                stack.method_22904(pos.method_10263() - eye.field_1352, pos.method_10264() - eye.field_1351,
                        pos.method_10260() - eye.field_1350);
                withHaze(buffers, fog, back, () -> {
                    try {
                        // Block light is raised to at least ITEM_LIGHT so block entities stay
                        // visible in the dark.
                        renderer.method_3569(item, delta, stack, buffers,
                                light(cache, pos, ITEM_LIGHT), class_4608.field_21444);
                    } catch (RuntimeException ignored) {
                        // a block entity that fails to render is left out of this frame
                    }
                });
                stack.method_22909();
            }
        }

        class_898 entities = client.method_1561();
        // The entity renderer gets this view's orientation, built from the same yaw and pitch as
        // the view matrix, with yaw turned by π.
        entities.method_24196(new Quaternionf().rotationYXZ(3.1415927F - yaw * DEG_TO_RAD, -pitch * DEG_TO_RAD, 0.0F));
        // Switched off here and back on once every entity and the borya have been drawn.
        entities.method_3948(false);

        for (class_1297 entity : EntitySync.кого()) {
            class_243 at = entity.method_30950(delta);
            // The entity's middle, relative to the eye, is used for both the haze and the cut
            // tests.
            class_243 mid = at.method_1031(0.0D, entity.method_17682() * 0.5D, 0.0D).method_1020(eye);
            float fog = haze(mid, eye, here, head);
            // Checked 0.1 above the feet. Entities whose block there is loaded and passes
            // method_26216 are skipped, as are fully hazed entities and those inside the cut.
            class_2338 standing = class_2338.method_49637(at.field_1352, at.field_1351 + 0.1D, at.field_1350);
            // entities inside an opaque block are skipped
            if (fog >= 0.999F || isCut(mid, axis, bodyY)
                    || cache.есть(standing) && cache.method_8320(standing).method_26216(cache, standing)) continue;
            // Light at the entity's eye height, with block light raised to at least MOB_LIGHT.
            int entityLight = light(cache, class_2338.method_49637(at.field_1352,
                    at.field_1351 + entity.method_5751(), at.field_1350), MOB_LIGHT);
            withHaze(buffers, fog, back, () -> {
                try {
                    RenderSystem.runAsFancy(() -> entities.method_3954(entity,
                            at.field_1352 - eye.field_1352,
                            at.field_1351 - eye.field_1351,
                            at.field_1350 - eye.field_1350,
                            class_3532.method_16439(delta, entity.field_5982, entity.method_36454()), delta,
                            stack, buffers, entityLight));
                } catch (RuntimeException ignored) {
                    // an entity that fails to render is left out of this frame
                }
            });
        }
        // The borya is drawn last, with no haze, cut test or catch around the call, and with block
        // light raised to at least BORYA_LIGHT.
        int borjaLight = light(cache, class_2338.method_49637(here.field_1352,
                here.field_1351 + borya.method_5751(), here.field_1350), BORYA_LIGHT);
        RenderSystem.runAsFancy(() -> entities.method_3954(borya,
                here.field_1352 - eye.field_1352,
                here.field_1351 - eye.field_1351,
                here.field_1350 - eye.field_1350,
                class_3532.method_16439(delta, borya.field_5982, borya.method_36454()), delta,
                stack, buffers, borjaLight));
        // Flushes whatever the borya's draw left in the shared buffers.
        buffers.method_22993();
        entities.method_3948(true);

        // Drawn while this view's projection and model-view are still set.
        precipitation(client, cache, eye, delta);

        class_308.method_24211();
        previousView.popMatrix();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.setProjectionMatrix(previousProjection, previousSorting);
    }

    /** The weather cylinder around the camera: rain streaks and snow. */
    private static void precipitation(class_310 client, ChunkCache cache, class_243 eye, float delta) {
        ОкноБориСостояние state = BoryaMenuScreen.состояние;
        float force = state == null ? 0.0F : state.дождь();
        // No rain strength means no weather at all, and no GL state is touched.
        if (force <= 0.0F) return;

        // Turned on here and back off at the end of the method.
        client.field_1773.method_22974().method_3316();

        int cx = class_3532.method_15357(eye.field_1352);
        int cy = class_3532.method_15357(eye.field_1351);
        int cz = class_3532.method_15357(eye.field_1350);
        int radius = PRECIP_RADIUS;
        // -1 means no batch has been started, 0 means a rain batch is open, and 1 a snow batch.
        // Switching kinds flushes the open batch and binds the other texture.
        int drawn = -1;
        // The tick count only drives the texture animation.
        long ticks = class_156.method_658() / 50L;
        float time = ticks + delta;
        class_289 tess = class_289.method_1348();
        class_287 builder = null;

        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.setShader(class_757::method_34546);

        class_2338.class_2339 pos = new class_2338.class_2339();
        for (int z = cz - radius; z <= cz + radius; z++) {
            for (int x = cx - radius; x <= cx + radius; x++) {
                class_1959 biome = cache.getBiome(x, cy, z);
                int top = cache.getTopY(x, z);
                // Columns with no biome, a biome that method_48163 rejects, or no known top are
                // skipped.
                if (biome == null || !biome.method_48163() || top == Integer.MIN_VALUE) continue;

                // Maps column offsets -16..15 into the 32 × 32 table. With a radius of 10, offsets
                // run -10..10, that is cells 6..26.
                int idx = (z - cz + 16) * 32 + x - cx + 16;
                double sx = STREAM_X[idx] * 0.5D;
                double sz = STREAM_Z[idx] * 0.5D;

                // The column spans from the higher of cy - 10 and the top, up to the higher of cy
                // + 10 and the top. With cy 64 and top 70 it spans 70..74. With a top of 74 or
                // more the span is empty and the column is skipped.
                int bottom = Math.max(cy - radius, top);
                int column = Math.max(cy + radius, top);
                // Light is sampled at the top or at the camera's height, whichever is higher.
                int lit = Math.max(top, cy);
                if (bottom == column) continue;

                // The seed depends only on the column, so each column keeps the same speed and
                // offsets every frame.
                class_5819 random = class_5819.method_43049(x * x * 3121 + x * 45238971
                        ^ z * z * 418711 + z * 13761);
                pos.method_10103(x, bottom, z);
                // The kind of precipitation is decided at the column's bottom block.
                class_1959.class_1963 fall = biome.method_48162(pos);

                // The quad's two ends lie half a unit either side of the column centre along the
                // stream direction, relative to the eye.
                float x1 = (float) (x - eye.field_1352 - sx + 0.5D);
                float z1 = (float) (z - eye.field_1350 - sz + 0.5D);
                float x2 = (float) (x - eye.field_1352 + sx + 0.5D);
                float z2 = (float) (z - eye.field_1350 + sz + 0.5D);
                float top1 = (float) (column - eye.field_1351);
                float bottom1 = (float) (bottom - eye.field_1351);

                double ex = x + 0.5D - eye.field_1352;
                double ez = z + 0.5D - eye.field_1350;
                // 0 at the camera's column and 1 at PRECIP_RADIUS. Both alphas fade with the
                // square of it.
                float dist = (float) Math.sqrt(ex * ex + ez * ez) / radius;

                pos.method_10103(x, lit, z);
                int light = class_761.method_23794(cache, pos);

                // A rain batch is opened only when the previous column was not rain, so runs of
                // rain columns share one draw.
                if (fall == class_1959.class_1963.field_9382) {
                    if (drawn != 0) {
                        if (drawn >= 0) class_286.method_43433(builder.method_60800());
                        drawn = 0;
                        RenderSystem.setShaderTexture(0, RAIN_TEXTURE);
                        builder = tess.method_60827(class_293.class_5596.field_27382, class_290.field_1584);
                    }

                    // how far the texture has fallen, from the tick and a per-column offset
                    int phase = (int) (ticks & 131071L);
                    // A per-column offset in 0..255, so neighbouring columns don't scroll in step.
                    int seed = ((x * x * 3121) + (x * 45238971) + (z * z * 418711) + (z * 13761)) & 255;
                    // The speed is 3 plus a per-column random value.
                    float speed = 3.0F + random.method_43057();
                    // The scroll wraps within 32 by the remainder, and is negative so it grows the
                    // other way as time advances.
                    float shift = -((phase + seed + delta) / 32.0F * speed % 32.0F);
                    // Rain alpha is 1 at the centre and 0.5 at the edge, times the rain strength.
                    float alpha = ((1.0F - dist * dist) * 0.5F + 0.5F) * force;
                    // V advances 0.25 per block, so the texture repeats every 4 blocks of column
                    // height.
                    builder.method_22912(x1, top1, z1).method_22913(0.0F, bottom * 0.25F + shift)
                            .method_22915(1.0F, 1.0F, 1.0F, alpha).method_60803(light);
                    builder.method_22912(x2, top1, z2).method_22913(1.0F, bottom * 0.25F + shift)
                            .method_22915(1.0F, 1.0F, 1.0F, alpha).method_60803(light);
                    builder.method_22912(x2, bottom1, z2).method_22913(1.0F, column * 0.25F + shift)
                            .method_22915(1.0F, 1.0F, 1.0F, alpha).method_60803(light);
                    builder.method_22912(x1, bottom1, z1).method_22913(0.0F, column * 0.25F + shift)
                            .method_22915(1.0F, 1.0F, 1.0F, alpha).method_60803(light);
                } else if (fall == class_1959.class_1963.field_9383) {
                    if (drawn != 1) {
                        if (drawn >= 0) class_286.method_43433(builder.method_60800());
                        drawn = 1;
                        RenderSystem.setShaderTexture(0, SNOW_TEXTURE);
                        builder = tess.method_60827(class_293.class_5596.field_27382, class_290.field_1584);
                    }

                    // The snow scroll cycles every 512 ticks.
                    float fall2 = -((ticks & 511L) + delta) / 512.0F;
                    // Random per-column offsets plus a slow drift with time, so snow moves
                    // sideways and its scroll drifts.
                    float wobble = (float) (random.method_43058() + time * 0.01D * (float) random.method_43059());
                    float spin = (float) (random.method_43058() + time * (float) random.method_43059() * 0.001D);
                    float alpha = ((1.0F - dist * dist) * 0.3F + 0.5F) * force;
                    // Each packed light part becomes three quarters of its value plus 60: 0 → 60,
                    // while 240 stays 240. This brightens snow in the dark.
                    int skyLight = (light >> 16 & 65535) * 3 + 240 >> 2;
                    int blockLight = (light & 65535) * 3 + 240 >> 2;
                    builder.method_22912(x1, top1, z1).method_22913(0.0F + wobble, bottom * 0.25F + fall2 + spin)
                            .method_22915(1.0F, 1.0F, 1.0F, alpha).method_22921(blockLight, skyLight);
                    builder.method_22912(x2, top1, z2).method_22913(1.0F + wobble, bottom * 0.25F + fall2 + spin)
                            .method_22915(1.0F, 1.0F, 1.0F, alpha).method_22921(blockLight, skyLight);
                    builder.method_22912(x2, bottom1, z2).method_22913(1.0F + wobble, column * 0.25F + fall2 + spin)
                            .method_22915(1.0F, 1.0F, 1.0F, alpha).method_22921(blockLight, skyLight);
                    builder.method_22912(x1, bottom1, z1).method_22913(0.0F + wobble, column * 0.25F + fall2 + spin)
                            .method_22915(1.0F, 1.0F, 1.0F, alpha).method_22921(blockLight, skyLight);
                }
            }
        }
        // Flushes the batch still open after the last column.
        if (drawn >= 0) class_286.method_43433(builder.method_60800());

        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        RenderSystem.depthMask(true);
        client.field_1773.method_22974().method_3315();
    }

    /** Packed light at a position, with the block light raised to at least the given floor. */
    private static int light(ChunkCache cache, class_2338 pos, int floor) {
        // Example: block light 3 with floor 9 becomes 9, while sky light is passed through
        // unchanged.
        return class_765.method_23687(Math.max(cache.method_8314(class_1944.field_9282, pos), floor),
                cache.method_8314(class_1944.field_9284, pos));
    }

    // ----- the cut ----- //

    /**
     * Whether a camera-relative point lies inside the cylinder cut out along the axis from
     * the camera toward the borya's middle, and high enough above her feet.
     */
    private static boolean isCut(class_243 point, class_243 axis, float feetY) {
        double lengthSq = axis.method_1027();
        // An axis of near-zero length cuts nothing.
        if (lengthSq < 1.0E-4D) return false;
        // Points at or below the threshold over the feet are never cut, so the ground she stands
        // on stays drawn.
        if (point.field_1351 <= feetY + CUT_ABOVE_FEET) return false;
        // position along the axis: 0 at the camera, 1 at the borya's middle
        double t = point.method_1026(axis) / lengthSq;
        // Only points past the camera and short of the cut's end count. With a 4.2-block axis, the
        // end is at t ≈ 0.893.
        if (t <= 0.0D || t >= 1.0D - CUT_END / Math.sqrt(lengthSq)) return false;
        // Inside when the distance from the point to its projection on the axis is under
        // CUT_RADIUS.
        return point.method_1022(axis.method_1021(t)) < CUT_RADIUS;
    }

    // ----- present ----- //

    /** Draws the rendered image over the given rectangle of the screen. */
    private static void blit(class_332 ctx, class_310 client, int x1, int y1, int x2, int y2) {
        // The rectangle is in framebuffer pixels (it also sizes the image), so each edge is
        // divided by the window's scale factor to get the coordinates ctx draws in.
        float gs = (float) client.method_22683().method_4495();
        float ax = x1 / gs;
        float ay = y1 / gs;
        float bx = x2 / gs;
        float by = y2 / gs;
        Matrix4f m = ctx.method_51448().method_23760().method_23761();
        RenderSystem.disableDepthTest();
        RenderSystem.disableBlend();
        RenderSystem.setShader(class_757::method_34542);
        RenderSystem.setShaderTexture(0, image.method_30277());
        class_287 buf = class_289.method_1348().method_60827(
                class_293.class_5596.field_27382, class_290.field_1585);
        // V runs from 1 at the top edge to 0 at the bottom, because the rendered image's rows
        // start at the bottom.
        buf.method_22918(m, ax, ay, 0).method_22913(0, 1);
        buf.method_22918(m, ax, by, 0).method_22913(0, 0);
        buf.method_22918(m, bx, by, 0).method_22913(1, 0);
        buf.method_22918(m, bx, ay, 0).method_22913(1, 1);
        class_286.method_43433(buf.method_60800());
        RenderSystem.enableDepthTest();
    }
}
