/*
 * Draws and runs a full-screen skill menu: branches placed on a circle around a rendered Borya
 * entity, each with a progress ring, medal, icon, level badge and effects, and sends clicks on
 * them to sub-screens. Each frame the render method works out its own integer GUI scale and
 * layout, advances the opening, upgrade, hover and gaze animations, then draws particles, rings,
 * icons, locks, overlays, labels and the done button, and draws the entity last through an
 * offscreen buffer. Textures are built in init through SkillArt and looked up again by string
 * keys. Textures that change every frame (live face, glint, cracks) are uploaded again into one
 * texture per branch. A static key binding and release flag stop the screen from reopening while
 * its key is still held, and the behind flag keeps GPU resources alive while another screen is
 * open on top.
 */
package net.jalvetra.friend.client.skills;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.entity.ModEntities;
import net.jalvetra.friend.face.Eyes;
import net.jalvetra.friend.skills.BoryaProgress;
import net.jalvetra.friend.skills.FightProgress;
import net.jalvetra.friend.skills.MineProgress;
import net.jalvetra.friend.skills.OpenSkills;
import net.jalvetra.friend.skills.SkillTiers;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1041;
import net.minecraft.class_1109;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_276;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_490;
import net.minecraft.class_5244;
import net.minecraft.class_6367;
import net.minecraft.class_757;
import net.minecraft.class_7833;
import net.minecraft.class_8251;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * Per-branch animation state lives in maps keyed by branch id, filled for every branch in
 * SkillBranches.ВСЕ. Lookups by id during render therefore find an entry for each slot in the
 * layout.
 */
@Environment(EnvType.CLIENT)
public class SkillsScreen extends class_437 {

    //слоты на окружности 
    private static final int RADIUS = 15, SIZE = 48, CENTER = 24, GROW = 33;
    private static final int SMOOTH = 3;
    /**
     * Sprite ids for the done button's three states. Render picks disabled first when locked()
     * holds, then hover.
     */
    private static final class_2960 BUTTON = class_2960.method_60656("widget/button");
    private static final class_2960 BUTTON_HOVER = class_2960.method_60656("widget/button_highlighted");
    private static final class_2960 BUTTON_DISABLED = class_2960.method_60656("widget/button_disabled");

    private static final float GROW_ICON = 0.3f;

    //покачивание через шум: ±1.2 пикселя и ±6 градусов
    private static final float WIGGLE_SHIFT = 1.2f;
    /**
     * Kept in radians because it scales a noise value and is added to the pick angle, and the sum
     * goes straight into a Z rotation.
     */
    private static final double WIGGLE_TURN = Math.toRadians(6);

    private static final int FIELD = 8;
    /**
     * Per-channel multipliers passed to SkillArt.блеск for steps whose золото flag is set; other
     * steps pass null.
     */
    private static final float[] GOLD_GLINT = {1.25f, 1.05f, 0.5f};

    // клавиша открытия экрана навыков; может быть null
    public static class_304 клавиша;
    /**
     * Static so it outlives the closed screen instance. It is set when the screen is closed with
     * its own key, and only можноОткрыть clears it, once isKeyDown reports the key up.
     */
    private static boolean awaitingRelease;
    /**
     * Per instance: false when the key was already down at construction, true after the key's
     * release event. Closing with the key is ignored until then.
     */
    private boolean keyReleased;
    // просьба открыть шахту, как только экран будет готов
    public static volatile boolean шахтуСразу;

    /**
     * Created once in init. A non-null art also marks that init already ran, and removal sets it
     * back to null.
     */
    private SkillArt art;
    private SkillClip clip;
    private SkillUpgrades upgrades;
    private SkillOpening opening;
    // замок на запертых ветках
    private static final class_2960 LOCK_ICON = class_2960.method_60656("container/cartography_table/locked");

    public SkillsScreen() {
        super(class_2561.method_43471("screen.mcfriend.skills"));
        //клавишу, зажатую при открытии, для закрытия сначала нужно отпустить
        this.keyReleased = клавиша == null || !клавиша.method_1434();
    }

    /**
     * Polls the raw key state through the window handle instead of relying on key events, so it
     * can be asked when this screen is not receiving input. Only inputs of type field_1668 with a
     * non-negative code are polled; any other binding, or no binding, reads as up.
     */
    private static boolean isKeyDown(class_310 minecraft) {
        if (клавиша == null) return false;
        class_3675.class_306 input = class_3675.method_15981(клавиша.method_1428());
        return input.method_1442() == class_3675.class_307.field_1668
                && input.method_1444() >= 0
                && class_3675.method_15987(minecraft.method_22683().method_4490(), input.method_1444());
    }

    //шахта открывается, когда анимация появления встала и экран не заперт
    public void шахтуЕслиМожно() {
        // Every condition must hold: a pending request, this screen being the current one, the
        // opening animation settled and no upgrade running. Otherwise the request stays pending
        // and the call does nothing, so it can be repeated until it succeeds.
        if (!шахтуСразу || field_22787 == null || field_22787.field_1755 != this || opening == null
                || !opening.встали(class_156.method_658())
                || locked()) return;
        // Cleared before switching so one request opens the mine screen only once.
        шахтуСразу = false;
        // Set before the switch so that method_25432, if it runs during the switch, returns early
        // and keeps textures and buffers for the return.
        behind = true;
        field_22787.method_1507(new MineScreen(this));
    }

    //после закрытия нужно отпустить клавишу, иначе экран переоткроется
    public static boolean можноОткрыть(class_310 minecraft) {
        // The flag clears only when the key is seen up, so holding the key after closing never
        // lets the screen reopen.
        if (awaitingRelease && !isKeyDown(minecraft)) awaitingRelease = false;
        return !awaitingRelease;
    }


    @Override
    public boolean method_25404(int key, int scanCode, int modifiers) {
        // The screen's own key is always consumed here, even when it does not close, so it never
        // reaches the default handling.
        if (клавиша != null && клавиша.method_1417(key, scanCode)) {
            // Closing needs a release seen since opening and no running upgrade. For example,
            // opening with the key held and keeping it down sends repeat presses that are
            // swallowed.
            if (keyReleased && !locked()) {
                //закрыли своей клавишей: ждём её отпускания
                awaitingRelease = true;
                method_25419();
            }
            return true;
        }
        return super.method_25404(key, scanCode, modifiers);
    }

    @Override
    public boolean method_16803(int keyCode, int scanCode, int modifiers) {
        if (клавиша != null && клавиша.method_1417(keyCode, scanCode)) keyReleased = true;
        return super.method_16803(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25421() { return upgrades != null && upgrades.занят(); }

    @Override
    public boolean method_25422() { return !locked(); }

    //пока идёт повышение, экран не закрывается
    private boolean locked() { return upgrades != null && upgrades.занят(); }

    /**
     * Fed the mouse, layout and hovers once per frame in render. ensureBorya later reads body,
     * head and tilt angles from it for the entity.
     */
    private final SkillGaze gaze = new SkillGaze();
    //кукла, через которую экран управляет глазами Бори
    private final Eyes.Кукла puppet = new Eyes.Кукла();

    /**
     * Long.MIN_VALUE means no frame has been rendered yet. The first render stamps it, and the
     * background fade is timed from it.
     */
    private long openedAt = Long.MIN_VALUE;
    /**
     * Per-branch result of opening.кружок for the current frame: [0] and [1] are offsets in GUI
     * pixels, and a non-zero [2] hides the slot from drawing and hit tests.
     */
    private final Map<String, double[]> shifts = new HashMap<>();
    /**
     * LinkedHashMap, so values() keeps the SkillBranches.ВСЕ order for SkillUpgrades and the gaze.
     */
    private final Map<String, SkillHover> hovers = new LinkedHashMap<>();
    /**
     * Final hover per branch for this frame, with locked branches forced to false. Drawing and
     * clicks read it, so the render loop must fill it before any draw call unboxes it.
     */
    private final Map<String, Boolean> hovered = new HashMap<>();

    @Override
    protected void method_25426() {
        // init can run more than once for the same screen. The guard keeps the existing animation
        // state and textures instead of rebuilding them.
        if (art != null) return;
        this.art = new SkillArt();
        // May give null. Every use of clip checks for that, which turns off the sword clip, slash
        // frames and the automatic lock break.
        this.clip = SkillClip.load(field_22787.method_1478());
        for (SkillBranches.Branch b : SkillBranches.ВСЕ)
            this.hovers.put(b.id(), new SkillHover(b));
        // Given the same SkillHover objects the render loop updates and draws.
        this.upgrades = new SkillUpgrades(hovers.values());
        this.opening = new SkillOpening(SkillBranches.ВСЕ);
        prepare();
    }

    //все текстуры загружаем заранее, рендер потом только берёт готовые
    private void prepare() {
        for (SkillBranches.Branch b : SkillBranches.ВСЕ) {
            // Only tiers from the last shown one up to the current one are prepared, since a
            // pending upgrade steps through them. For example, показано 2 and ступень 4 prepares
            // tiers 2, 3 and 4. Tiers are 1-based, hence get(tier - 1).
            for (int tier = SkillTiers.показано(b.id()); tier <= SkillTiers.ступень(b.id()); tier++) {
                SkillBranches.Step st = b.ступени().get(tier - 1);
                // The key is the id plus the tier, e.g. mine3, the same form drawIconAt builds.
                // iconAtPixel and iconLarge append their own suffix to it.
                String key = b.id() + tier;
                SkillArt.ImageData img = iconImage(st, tier);
                iconAtPixel(key, img);
                iconLarge(key, img);

                // Loot item textures for particles; the name шерсть is skipped here.
                for (SkillBranches.Share shot : st.лут())
                    if (!shot.что().equals("шерсть"))
                        item(shot.что());

                // Collars exist from tier 2 on; promotionCollar also returns early when the old
                // tier is below 2.
                if (b.id().equals("borya") && tier >= 2)
                    collar(tier);
            }
        }

        // During a face promotion drawIconAt draws step 1, so the tier-1 face is needed whenever a
        // borya promotion is pending.
        if (SkillTiers.ступень("borya") > SkillTiers.показано("borya"))
            iconLarge("borya1", face(1, false));

        // Ten crack stages, matching crackStage's range 0..9.
        for (int i = 0; i < 10; i++) stage(i);
        white();
        flash();
        item("poisonous_potato");
        // Cube faces for particles with the куб flag; drawParticles asks cube() for them by the
        // same names.
        for (String face : new String[]{"white_wool", "light_gray_wool", "gray_wool",
                "black_wool", "brown_wool", "pink_wool"}) cube(face);
        // Only clip frames flagged in эффект get a slash texture, and clipEffect draws only those
        // frames.
        if (clip != null)
            for (int i = 0; i < clip.frameCount; i++)
                if (clip.effectFrames[i]) slash(i);
        particle("heart");
        particle("critical_hit");
    }

    private SkillArt.GlTexture item(String name) {
        // The пр_ prefix keeps item keys apart from cube, particle, icon and medal keys that share
        // one art cache.
        return art.текстура("пр_" + name,
                art.картинка(class_2960.method_60656("textures/item/" + name + ".png")), 1, 0, false);
    }

    private SkillArt.GlTexture cube(String name) {
        return art.текстура("куб_" + name,
                art.картинка(McFriend.id("textures/gui/skills/cube_" + name + ".png")), 1, 0, true);
    }

    private SkillArt.GlTexture slash(int frame) {
        return art.текстура("slash_" + frame,
                art.картинка(McFriend.id("textures/gui/skills/slash_" + frame + ".png")), 1, 0, true);
    }

    private SkillArt.ImageData stage(int stage) {
        return art.картинка(class_2960.method_60656("textures/block/destroy_stage_" + stage + ".png"));
    }

    //белый пиксель под осколки и искры, цвет задаётся в квадрате
    private SkillArt.GlTexture white() {
        // A pixel value of -1 has every bit set, so all four channels are at full and the colour
        // passed to квад tints it directly.
        return art.текстура("белая", new SkillArt.ImageData(1, 1, new int[]{-1}), 1, 0, false);
    }

    //мягкий круг для вспышки
    private SkillArt.GlTexture flash() {
        return art.текстура("вспышка", SkillArt.круг(64), 1, 2, true);
    }

    //только ошейник ступени, без морды
    private SkillArt.GlTexture collar(int tier) {
        return art.текстура("ошейник" + tier, face(tier, true), 2, 8, true);
    }

    private SkillArt.GlTexture particle(String name) {
        return art.текстура("ч_" + name,
                art.картинка(class_2960.method_60656("textures/particle/" + name + ".png")), 1, 0, false);
    }

    // свой целый масштаб GUI: самый крупный, при котором экран не меньше 420×300
    private int guiW = 400, guiH = 260, scale = 1;
    //переводит GUI-пиксель в пиксель окна
    private double pixelScale = 1;

    /**
     * Example: a 1920×1080 window (method_4489 × method_4506). Scale 2 passes because 960 ≥ 420
     * and 540 ≥ 300. Scale 3 passes with 640 and 360. Scale 4 fails because 270 < 300. So scale is
     * 3 and the GUI is 640×360. With a game scale of 2, pixelScale is 1.5, and render multiplies
     * the pose by it to turn own-GUI units into the game's GUI units.
     */
    private void updateScale() {
        class_1041 win = field_22787.method_22683();
        int window = win.method_4489();
        int windowOn = win.method_4506();
        int scale = 1;
        while ((window / (scale + 1)) >= 420 && (windowOn / (scale + 1)) >= 300) scale++;
        this.scale = scale;
        guiW = window / scale;
        guiH = windowOn / scale;
        pixelScale = scale / win.method_4495();
    }

    //курсор в пикселях своего GUI; пока экран позади другого, уводим его за край
    private double[] mouse() {
        // A screen kept behind another reports a point far outside every slot and the button, so
        // nothing stays hovered or clickable.
        if (behind) return new double[]{-10000, -10000};
        class_1041 w = field_22787.method_22683();
        // The cursor is converted from method_4480/method_4507 units into method_4489/method_4506
        // units before dividing by scale. Math.max(1, …) avoids dividing by zero for a zero-sized
        // window.
        double gx = field_22787.field_1729.method_1603() * w.method_4489() / Math.max(1, w.method_4480());
        double gy = field_22787.field_1729.method_1604() * w.method_4506() / Math.max(1, w.method_4507());
        return new double[]{Math.floor(gx / scale), Math.floor(gy / scale)};
    }

    //округление до пикселя окна
    private float toPixel(double v) {
        // Example: scale 3 and v = 10.4 give 31.2 + 0.5, which floors to 31, so the result is
        // 10.333, the nearest multiple of one third.
        return (float) (Math.floor(v * scale + 0.5) / scale);
    }

    /**
     * Sixty degrees from vertical. In layout, sin(APEX) limits the radius so a slot at this angle
     * still ends 58 units from the side.
     */
    private static final double APEX = Math.PI / 3;

    private record BranchSlot(SkillBranches.Branch branch, int x, int y) {}
    /**
     * unit is the size of one model unit in GUI pixels. cx and footY mark where the entity's feet,
     * the glow and the shadow are centred.
     */
    private record Layout(double unit, int cx, int footY, List<BranchSlot> slots) {}

    //ветки по окружности вокруг Бори, unit — размер одной единицы модели
    private Layout layout() {
        // Worked example for a 640×360 GUI. Rows run from 46 to 297, cx is 320, cy is 171.5. ry =
        // min(125.5, 262 / 0.866 ≈ 302.5) = 125.5. top = 77 and bottom = 274. unit = min(197 / 33
        // ≈ 5.97, (108.7 − 27) / 7 ≈ 11.7) = 5.97. footY = round(175.5 + 95.5) = 271.
        double yTop = 46, yBottom = guiH - 63;
        double cx = Math.floor(guiW / 2.0);
        double cy = (yTop + yBottom) / 2;
        // The vertical half-gap bounds the radius, and so does the width, so a slot at APEX fits.
        // rx equals ry, so the ring is a circle.
        double ry = Math.min((yBottom - yTop) / 2, (Math.floor(guiW / 2.0) - 58) / Math.sin(APEX));
        double rx = ry;
        double top = cy - ry + RADIUS + 16;
        double bottom = cy + ry - RADIUS - 8;
        // unit is the smaller of two fits: GROW units filling the inner height, and 7 units beside
        // a slot at APEX. It never drops below 1.5, even on a tiny window.
        double unit = Math.max(1.5, Math.min((bottom - top) / GROW, (rx * Math.sin(APEX) - RADIUS - 12) / 7));
        int footY = (int) Math.round((top + bottom) / 2 + 16 * unit);
        List<BranchSlot> slots = new ArrayList<>();
        for (SkillBranches.Branch b : SkillBranches.ВСЕ) {
            // Angles are in degrees, with 0 at the top. Since y is cy − ry·cos, positive angles
            // move clockwise on screen.
            double a = Math.toRadians(b.угол());
            slots.add(new BranchSlot(b, (int) Math.round(cx + rx * Math.sin(a)),
                    (int) Math.round(cy - ry * Math.cos(a))));
        }
        return new Layout(unit, (int) cx, footY, slots);
    }

    /**
     * The hit area is a disc of radius 19 around the slot plus a box below it down to the name.
     * The box is half as wide as the name plus 2, and at least 10.5. Once the slot has been
     * hovered (былНад), both grow by 3, so the cursor must move further to leave than to enter,
     * which stops flicker at the edge.
     */
    private boolean isOverBranch(BranchSlot slot, SkillHover h, double mouseX, double mouseY) {
        int pad = h.былНад ? 3 : 0;
        double slotHalf = Math.max(field_22793.method_1727(slot.branch().название()) / 2.0 + 2, SIZE / 2.0 - 13.5) + pad;
        return Math.hypot(mouseX - slot.x(), mouseY - slot.y()) <= 19 + pad
                || (Math.abs(mouseX - slot.x()) <= slotHalf
                && mouseY >= slot.y()
                && mouseY <= slot.y() + RADIUS + 16 + pad);
    }

    //растровая окружность вокруг центра клетки 48×48 и границы каждой её строки
    private static final class RingMask {
        private final Set<Long> filled = new HashSet<>();
        private final Map<Integer, int[]> rows = new HashMap<>();

        RingMask(double radius) {
            for (int x = 0; ; x++) {
                // Example for radius 15.5 at x = 0: sqrt(240.25 − 0.25) − 0.5 ≈ 14.99, which
                // rounds to 15, so the top, bottom, left and right points sit 15 pixels from the
                // centre line.
                int y = (int) Math.round(Math.sqrt(Math.max(0, radius * radius - (x + 0.5) * (x + 0.5))) - 0.5);
                if (x > y) break;
                for (int[] se : new int[][]{{x, y}, {y, x}}) {
                    point(CENTER + se[0], CENTER + se[1]);
                    point(CENTER - 1 - se[0], CENTER + se[1]);
                    point(CENTER + se[0], CENTER - 1 - se[1]);
                    point(CENTER - 1 - se[0], CENTER - 1 - se[1]);
                }
            }
        }

        private static long key(int x, int y) {
            // Packs x into the high 32 bits and y into the low 32. Masking y stops a negative y
            // from sign-extending into x's bits.
            return ((long) x << 32) ^ (y & 0xFFFFFFFFL);
        }

        private void point(int x, int y) {
            filled.add(key(x, y));
            // Each row keeps its leftmost and rightmost circle pixel; inside() reads these bounds.
            int[] row = rows.computeIfAbsent(y, k -> new int[]{x, x});
            row[0] = Math.min(row[0], x);
            row[1] = Math.max(row[1], x);
        }

        boolean contains(int x, int y) { return filled.contains(key(x, y)); }

        //строго между краями строки и не на самой окружности
        boolean inside(int x, int y) {
            int[] row = rows.get(y);
            return row != null && x > row[0] && x < row[1] && !contains(x, y);
        }
    }

    //пиксель кольца: доля — угол по часовой от верха, edge — внешний край
    private record RingDot(int x, int y, float fraction, boolean edge) {}

    /**
     * One dot list per grow level 0..2. drawCircleAt indexes it with h.рост, so that value has to
     * stay within 0..2.
     */
    private static final List<List<RingDot>> RINGS = List.of(ring(0), ring(1), ring(2));

    private static List<RingDot> ring(int grow) {
        // The inner circle has radius 15.5 + grow and the outer 18 + grow. The ring is the band
        // between them plus the outer outline.
        RingMask dark = new RingMask(RADIUS + 0.5 + grow);
        RingMask outer = new RingMask(RADIUS + 3.0 + grow);
        List<RingDot> dots = new ArrayList<>();
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                boolean edge = outer.contains(x, y);
                // Keeps outline pixels, plus pixels strictly inside the outer circle that are
                // neither on nor inside the inner one.
                if (!edge && (!outer.inside(x, y) || dark.contains(x, y) || dark.inside(x, y))) continue;
                // atan2(dx, −dy) measures from straight up and grows clockwise on screen because y
                // points down. For example, the pixel just right of centre gives about π/2, a
                // fraction of 0.25.
                double angle = Math.atan2(x + 0.5 - CENTER, -(y + 0.5 - CENTER));
                if (angle < 0) angle += Math.PI * 2;
                dots.add(new RingDot(x, y, (float) (angle / (Math.PI * 2)), edge));
            }
        }
        return dots;
    }

    //при открытии резкий кадр мира плавно сменяется размытым фоном
    private static final long FADE_MS = 300;
    private class_6367 snapshot;

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {
        // The eased fade runs from 0 to 1 over FADE_MS after the first frame. Before any frame,
        // openedAt is unset and the fade counts as finished.
        double fade = openedAt == Long.MIN_VALUE ? 1.0
                : SkillHover.плавно(Math.max(0, Math.min(1, (class_156.method_658() - openedAt) / (double) FADE_MS)));
        // After the fade, or with no world loaded, the default background is drawn and the
        // snapshot buffer is freed.
        if (fade >= 1.0 || field_22787.field_1687 == null) {
            if (snapshot != null) { snapshot.method_1238(); snapshot = null; }
            super.method_25420(g, mouseX, mouseY, delta);
            return;
        }

        class_276 main = field_22787.method_1522();
        // The copy buffer is reallocated only when the main buffer's size changes, e.g. after a
        // window resize.
        if (snapshot == null || snapshot.field_1482 != main.field_1482 || snapshot.field_1481 != main.field_1481) {
            if (snapshot != null) snapshot.method_1238();
            snapshot = new class_6367(main.field_1482, main.field_1481, false, class_310.field_1703);
        }
        g.method_51452();
        // Copies the current main colour buffer, the sharp frame, into the snapshot at the same
        // size.
        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, main.field_1476);
        GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, snapshot.field_1476);
        GlStateManager._glBlitFrameBuffer(0, 0, main.field_1482, main.field_1481,
                0, 0, main.field_1482, main.field_1481, GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);
        // The snapshot must be the target for the clear below. Only alpha is written, so the
        // copied colours stay while alpha becomes fully opaque and the quad's alpha alone sets its
        // opacity.
        snapshot.method_1235(false);
        //альфа копии — единица
        RenderSystem.colorMask(false, false, false, true);
        RenderSystem.clearColor(0, 0, 0, 1);
        RenderSystem.clear(GL11.GL_COLOR_BUFFER_BIT, class_310.field_1703);
        RenderSystem.colorMask(true, true, true, true);
        // main then gets the blurred background from field_1773, while the snapshot keeps the
        // sharp copy.
        field_22787.field_1773.method_57796(delta);
        main.method_1235(false);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(class_757::method_34543);
        RenderSystem.setShaderTexture(0, snapshot.method_30277());
        Matrix4f m = g.method_51448().method_23760().method_23761();
        // The sharp copy fades out as the fade advances; at 0.25 it is drawn at alpha 0.75.
        float a = (float) (1 - fade);
        class_287 buf = class_289.method_1348()
                .method_60827(class_293.class_5596.field_27382, class_290.field_1575);
        // V runs from 1 at the top to 0 at the bottom because framebuffer rows start at the
        // bottom.
        buf.method_22918(m, 0, 0, 0).method_22913(0, 1).method_22915(1, 1, 1, a);
        buf.method_22918(m, 0, field_22790, 0).method_22913(0, 0).method_22915(1, 1, 1, a);
        buf.method_22918(m, field_22789, field_22790, 0).method_22913(1, 0).method_22915(1, 1, 1, a);
        buf.method_22918(m, field_22789, 0, 0).method_22913(1, 1).method_22915(1, 1, 1, a);
        class_286.method_43433(buf.method_60800());
        // method_57735 is drawn over the copy with alpha equal to fade, and the tint is reset
        // after so later drawing is not dimmed.
        g.method_51422(1, 1, 1, (float) fade);
        method_57735(g);
        g.method_51422(1, 1, 1, 1);
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        long now = class_156.method_658();
        if (openedAt == Long.MIN_VALUE) openedAt = now;
        method_25420(g, mouseX, mouseY, delta);
        // Scale is recomputed every frame, so a window resize takes effect at once.
        updateScale();

        Layout lay = layout();
        // This local scale is the layout unit, not the integer GUI scale field. The glow and
        // shadow sizes below use it.
        double scale = lay.unit();

        double[] mouse = mouse();

        // The opening animation is advanced before боря and кружок read it for this frame.
        opening.кадр(now);

        // headway grows Borya, his shadow and the distance the circles travel with him during the
        // opening.
        double headway = opening.боря(now);
        for (BranchSlot slot : lay.slots())
            shifts.put(slot.branch().id(), opening.кружок(slot.branch().id(), now,
                    slot.x(), slot.y(), lay.cx(), lay.footY(), lay.unit() * headway, gaze.тело()));

        // The upgrade animation only advances while no other screen is on top. oldIcon supplies
        // the previous tier's image to it.
        if (!behind) upgrades.кадр(now, this::oldIcon);
        // Runs before the hover loop so isDark and the lock state are current for this frame's
        // drawing.
        updateLock(now);
        for (BranchSlot slot : lay.slots()) {
            SkillHover h = hovers.get(slot.branch().id());
            boolean over = !isHidden(slot) && isOverBranch(slot, h, mouse[0], mouse[1]);
            if (заперта(slot.branch().id())) {
                //запертая ветка дёргается и щёлкает только в момент наведения
                if (over && !Boolean.TRUE.equals(hoveredLocked.get(slot.branch().id()))) {
                    h.дёрг = now;
                    SkillSounds.звук(class_3417.field_14731, 0.35, 1);
                }
                hoveredLocked.put(slot.branch().id(), over);
                // Locked branches never count as hovered for drawing, the gaze or clicks.
                over = false;
            }
            hovered.put(slot.branch().id(), over);
            h.кадр(over, now, clip);
        }
        // Runs after the hovers have been updated so the gaze reacts to this frame's hover state.
        gaze.кадр(now, mouse[0], mouse[1], lay.cx(), lay.footY(), lay.unit(), hovers.values(), puppet);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        class_4587 pose = g.method_51448();

        pose.method_22903();
        // From here on, coordinates are in the screen's own GUI units.
        pose.method_22905((float) pixelScale, (float) pixelScale, 1);

        // Example: unit 5.97 gives a glow radius of 275, centred 14 units above the feet.
        int glowRadius = (int) Math.round(46 * scale);
        g.method_52706(McFriend.id("skills/glow"),
                lay.cx() - glowRadius, (int) Math.round(lay.footY() - 14 * scale) - glowRadius,
                2 * glowRadius, 2 * glowRadius);

        //тень растёт вместе с Борей
        int shadowW = (int) Math.round(20 * scale * headway);
        // The height is at least 2, so the shadow appears as soon as its width reaches 2. For
        // example, headway 0.02 with unit 5.97 gives width round(2.39) = 2 and height 2.
        int shadowH = Math.max(2, (int) Math.round(4.4 * scale * headway));
        if (shadowW >= 2)
            g.method_52706(McFriend.id("skills/shadow"),
                    lay.cx() - shadowW / 2, lay.footY() - shadowH / 2, shadowW, shadowH);

        // Draw order sets layering: particles, rings and medals, icons, locks, hearts and stars,
        // then labels and the button.
        for (BranchSlot slot : lay.slots()) drawParticles(pose, slot, now);

        for (BranchSlot slot : lay.slots()) drawCircle(g, slot, now);
        // Flushes the batched ring and name drawing before the icons, which are drawn directly
        // through SkillArt.квад.
        g.method_51452();

        for (BranchSlot slot : lay.slots()) drawIcon(pose, slot, now, mouse);

        for (BranchSlot slot : lay.slots()) drawLockOnCircle(g, slot, now);


        for (BranchSlot slot : lay.slots()) drawHeartsAndStars(pose, slot, now);

        pose.method_22903();
        // Labels, title and button are raised to z 300 so they stay above the icons.
        pose.method_46416(0, 0, 300);
        for (BranchSlot slot : lay.slots()) drawLabels(g, slot, now);

        g.method_27534(field_22793, field_22785, guiW / 2, 6, 0xFFFFFF);

        // The button is 200×20, centred, 27 units above the bottom. method_25402 uses the same
        // numbers for its hit test.
        int buttonX = (guiW - 200) / 2, buttonY = guiH - 27;
        boolean buttonHovered = mouse[0] >= buttonX && mouse[0] < buttonX + 200
                && mouse[1] >= buttonY && mouse[1] < buttonY + 20;
        boolean block = locked();
        g.method_52706(block ? BUTTON_DISABLED : buttonHovered ? BUTTON_HOVER : BUTTON, buttonX, buttonY, 200, 20);

        g.method_27534(field_22793, class_5244.field_24334, buttonX + 100, buttonY + 6,
                block ? 0xA0A0A0 : 0xFFFFFF);

        // Pops the z shift, then the pixelScale scale, so drawBorya starts from the original pose.
        pose.method_22909();
        pose.method_22909();
        //Боря рисуется последним, поверх всего
        drawBorya(g, lay, headway);

        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only the left button is handled here; other buttons go to the default handling.
        if (button == 0) {
            // The event's coordinates are in game GUI units, so the click is tested against the
            // screen's own units from mouse() instead.
            updateScale();
            double[] mouse = mouse();
            int buttonX = (guiW - 200) / 2, buttonY = guiH - 27;
            if (mouse[0] >= buttonX && mouse[0] < buttonX + 200
                    && mouse[1] >= buttonY && mouse[1] < buttonY + 20) {
                // A click on the button during an upgrade is consumed without closing.
                if (locked()) return true;
                field_22787.method_1483().method_4873(class_1109.method_47978(class_3417.field_15015, 1));
                method_25419();
                return true;
            }
            if (!locked()) {
                // fight opens only when OpenSkills.бой holds and its medal is not dark, and mine
                // only when not заперта and not dark. Both set behind so this screen keeps its
                // resources. borya goes through BranchScreen with a click sound.
                Branches.SkillBranch branch = null;
                if (Boolean.TRUE.equals(hovered.get("fight")) && OpenSkills.бой()
                        && !isDark(hovers.get("fight")))
                    { behind = true; field_22787.method_1507(new FightScreen(this)); return true; }
                else if (Boolean.TRUE.equals(hovered.get("mine")) && !заперта("mine")
                        && !isDark(hovers.get("mine")))
                    { behind = true; field_22787.method_1507(new MineScreen(this)); return true; }
                else if (Boolean.TRUE.equals(hovered.get("borya"))) branch = Branches.БОРЯ;
                if (branch != null) {
                    field_22787.method_1483().method_4873(class_1109.method_47978(class_3417.field_15015, 1));
                    field_22787.method_1507(new BranchScreen(this, branch));
                    return true;
                }
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    //тряска: сдвиг на пиксель меняется каждые 17 мс
    private final Map<String, long[]> shakes = new HashMap<>();

    /**
     * s holds the x offset, the y offset and the time the next offset is due, per branch.
     */
    private long[] shake(SkillHover h, long now) {
        long[] s = shakes.computeIfAbsent(h.ветка.id(), k -> new long[3]);

        // Outside the shake window the offsets return to zero so the ring rests on its slot.
        if (now >= h.тряскаДо) {
            s[1] = 0;
            s[0] = 0;
        } else if (now >= s[2] || s[2] - now > 17) {
            // Random values in −1..1 round to −1, 0 or 1 pixel.
            s[0] = Math.round(SkillSounds.случ(-1, 1));
            s[1] = Math.round(SkillSounds.случ(-1, 1));
            s[2] = now + 17;
        }

        return s;
    }

    private boolean isHidden(BranchSlot slot) {
        double[] d = shifts.get(slot.branch().id());
        return d != null && d[2] != 0;
    }

    private void drawCircle(class_332 g, BranchSlot slot, long now) {
        if (isHidden(slot)) return;

        double[] d = shifts.get(slot.branch().id());
        g.method_51448().method_22903();
        // The offset is snapped to whole window pixels, then the slot position is subtracted again
        // so drawCircleAt can keep using slot coordinates.
        g.method_51448().method_46416(toPixel(slot.x() + d[0]) - slot.x(), toPixel(slot.y() + d[1]) - slot.y(), 0);
        drawCircleAt(g, slot, now);
        g.method_51448().method_22909();
    }

    private void drawCircleAt(class_332 g, BranchSlot slot, long now) {
        SkillBranches.Branch br = slot.branch();
        SkillHover h = hovers.get(br.id());
        boolean hover = hovered.get(br.id());
        int grow = h.рост(hover);
        long[] shake = shake(h, now);
        // Top-left of the 48 cell, placed so the ring centre lands on the slot, plus the shake.
        int x0 = slot.x() - CENTER + (int) shake[0], y0 = slot.y() - CENTER + (int) shake[1];


        for (RingDot dot : RINGS.get(grow)) {
            // The outline is white when hovered and translucent black otherwise. Band pixels whose
            // clockwise fraction is below the branch's experience take the branch colour fully
            // opaque, the rest stay dim. For example, experience 0.25 fills the quarter from 12 to
            // 3 o'clock.
            int color = dot.edge()
                    ? (hover ? 0xFFFFFFFF : 0x99000000)
                    : (dot.fraction() < experience(br) ? 0xFF000000 | br.цвет() : 0x6B000000);
            g.method_25294(x0 + dot.x(), y0 + dot.y(), x0 + dot.x() + 1, y0 + dot.y() + 1, color);
        }

        boolean dark = isDark(h);
        // The sprite name joins id, visible step and grow level, e.g. fight_2_1.
        String medal = br.id() + "_" + h.видимая() + "_" + grow;
        // The static sprite is used unless the medal is dark or its lock is breaking. In those
        // cases drawFightMedal draws it dimmed, or scaled by pop with a white overlay.
        if (!dark && !isBreaking(h, now)) g.method_52706(McFriend.id("skills/" + medal), x0, y0, SIZE, SIZE);
        else drawFightMedal(g, medal, x0, y0, dark, pop(h, now), whiteness(h, now));

        //трещины по кругу во время повышения
        if (h.пов != null && !h.пов.разбит && now - h.пов.t0 < 690) {
            SkillArt.GlTexture tr = circleCracks(br.id(), h.пов.старая, grow, crackStage(now - h.пов.t0));
            if (tr != null)
                SkillArt.квадУмножить(g.method_51448().method_23760().method_23761(), tr, x0, y0, x0 + SIZE, y0 + SIZE);
        }

        g.method_25300(field_22793, br.название(),
                slot.x(), slot.y() + RADIUS + 7,
                hover ? 0xFFFF55 : (dark ? 0x8A8A8A : 0xFFFFFF));

        if (заперта(br.id()) && Boolean.TRUE.equals(hoveredLocked.get(br.id())))
            g.method_25300(field_22793, "Откроется позже",
                    slot.x(), slot.y() + RADIUS + 18, 0xAAAAAA);
    }

    private void drawLabels(class_332 g, BranchSlot slot, long now) {
        if (isHidden(slot)) return;

        double[] d = shifts.get(slot.branch().id());
        g.method_51448().method_22903();
        g.method_51448().method_46416(toPixel(slot.x() + d[0]) - slot.x(), toPixel(slot.y() + d[1]) - slot.y(), 0);
        drawLabelsAt(g, slot, now);
        g.method_51448().method_22909();
    }

    private void drawLabelsAt(class_332 g, BranchSlot slot, long now) {
        SkillBranches.Branch br = slot.branch();
        SkillHover h = hovers.get(br.id());
        // Locked branches get no level badge and no plus.
        if (заперта(br.id())) return;

        String level = String.valueOf(level(br));
        // The badge is the text width plus 5. The outer rectangle in the branch colour forms a
        // one-pixel border around the dark inner one.
        int w = field_22793.method_1727(level) + 5, bx = slot.x() + 5, by = slot.y() + 6;
        g.method_25294(bx - 1, by - 1, bx + w + 1, by + 11, 0xFF000000 | br.цвет());
        g.method_25294(bx, by, bx + w, by + 10, 0xFF0C0C0E);

        g.method_51433(field_22793, level, bx + 3, by + 1, 0x80FF20, true);

        if (points(br) > 0) {
            //плюс подпрыгивает на пиксель
            int bob = Math.sin(now / 260.0) > 0 ? -1 : 0;
            // The plus sits above the ring and moves up with the ring's growth.
            g.method_52706(McFriend.id("skills/plus"), slot.x() - 4, slot.y() - RADIUS - 13 - h.рост(hovered.get(br.id())) + bob, 8, 8);
        }
    }

    /**
     * herd, garden and friend are always locked. mine stays locked until OpenSkills.шахта holds.
     */
    static boolean заперта(String id) {
        return switch (id) {
            case "herd", "garden", "friend" -> true;
            case "mine" -> !OpenSkills.шахта();
            default -> false;
        };
    }

    /**
     * Previous frame's raw hover for locked branches, so the twitch, click and hint react to each
     * entry exactly once.
     */
    private final Map<String, Boolean> hoveredLocked = new HashMap<>();

    /**
     * Ids outside the three progress branches read 0; experience and points below do the same.
     */
    private static int level(SkillBranches.Branch br) {
        return switch (br.id()) {
            case "fight" -> FightProgress.уровень();
            case "mine" -> MineProgress.уровень();
            case "borya" -> BoryaProgress.заработано();
            default -> 0;
        };
    }

    private static float experience(SkillBranches.Branch br) {
        return switch (br.id()) {
            case "fight" -> FightProgress.доля();
            case "mine" -> MineProgress.доля();
            case "borya" -> BoryaProgress.доля();
            default -> 0;
        };
    }

    private static int points(SkillBranches.Branch br) {
        return switch (br.id()) {
            case "fight" -> FightProgress.очки();
            case "mine" -> MineProgress.очки();
            case "borya" -> BoryaProgress.очки();
            default -> 0;
        };
    }

    /**
     * May return null when art.картинка finds no image. iconAtPixel and iconLarge then return null
     * and the icon is skipped.
     */
    private SkillArt.ImageData iconImage(SkillBranches.Step st, int step) {
        //не спрайт — берём текстуру предмета из игры
        if (!st.спрайт())
            return art.картинка(class_2960.method_60656("textures/item/" + st.текстура() + ".png"));
        // A значок starting with face_ is replaced by Borya's face drawn for that step.
        return st.значок().startsWith("face_") ? face(step, false)
                : art.картинка(McFriend.id("textures/gui/sprites/skills/" + st.значок() + ".png"));
    }
    /**
     * The cache key is the tier plus о for collar-only, e.g. 3 and 3о. A null result is not stored
     * by computeIfAbsent, so a missing skin is tried again next time.
     */
    private final Map<String, SkillArt.ImageData> faces = new HashMap<>();
    /**
     * One pair of textures shared by whichever face is alive at the moment; liveKey records what
     * they currently show.
     */
    private SkillArt.GlTexture liveTex, liveTexLarge;
    private String liveKey;
    /**
     * Slot shift of the icon being drawn, stored by drawIcon so drawIconAt can aim the face's eyes
     * from the shifted position.
     */
    private double iconDx, iconDy;

    //морда Бори со шкуры; collarOnly — только ошейник
    private SkillArt.ImageData face(int tier, boolean collarOnly) {
        return faces.computeIfAbsent(tier + (collarOnly ? "о" : ""), k -> {
            SkillArt.ImageData skin = art.картинка(McFriend.id("textures/entity/borya2.png"));
            if (skin == null) return null;
            // A zero 2×2 pupil array and lid 0 draw the resting face; liveFace passes the real
            // pupil and lid values.
            return new SkillArt.ImageData(64, 64,
                    BoryaFace.нарисовать(skin.p(), skin.w(), tier, new double[2][2], 0, collarOnly));
        });
    }

    private SkillArt.GlTexture iconAtPixel(String key, SkillArt.ImageData img) {
        return img == null ? null : art.текстура(key + "|т", img, 1, 0, false);
    }

    private SkillArt.GlTexture iconLarge(String key, SkillArt.ImageData img) {
        // The upscale factor is 128 divided by the width, at least 1. A 16-pixel item becomes ×8
        // and a 64-pixel face ×2.
        return img == null ? null : art.текстура(key + "|к", img, Math.max(1, 128 / img.w()), 8, true);
    }

    /**
     * Unlike drawCircle, the shift is not snapped here. drawIconAt snaps only when the icon is at
     * rest.
     */
    private void drawIcon(class_4587 pose, BranchSlot slot, long now, double[] mouse) {
        if (isHidden(slot)) return;

        double[] d = shifts.get(slot.branch().id());
        iconDx = d[0];
        iconDy = d[1];
        pose.method_22903();
        pose.method_46416((float) d[0], (float) d[1], 0);

        // pop scales the icon about the slot centre; at exactly 1 the extra transforms are
        // skipped.
        double pp = pop(hovers.get(slot.branch().id()), now);
        if (pp != 1) {
            pose.method_46416(slot.x(), slot.y(), 0);
            pose.method_22905((float) pp, (float) pp, 1);
            pose.method_46416(-slot.x(), -slot.y(), 0);
        }
        drawIconAt(pose, slot, now, mouse);
        pose.method_22909();
    }

    private void drawIconAt(class_4587 pose, BranchSlot slot, long now, double[] mouse) {
        SkillBranches.Branch br = slot.branch();
        SkillHover h = hovers.get(br.id());
        boolean hover = hovered.get(br.id());
        int step = h.видимая();
        SkillBranches.Step st = br.ступени().get(step - 1);
        double progress = h.progress(hover);

        SkillHover.Promotion promo = h.пов;

        // With no promotion, t is set very large; the promo == null checks below decide those
        // cases first.
        long t = promo == null ? 2305843009213693951L : now - promo.t0;
        // When the sword clip has a frame, it replaces normal icon drawing, and only shards and
        // flash are added.
        if (h.бой && clip != null && promo == null
                && swordClip(pose, slot, h, st, step, hover, now)) {
            shardsAndFlash(pose, slot, h, now);
            return;
        }
        // A promotion has two phases: cracks during 0..690 ms, then the new icon appears over 420
        // ms. For example, t = 900 gives appear 0.5.
        boolean cracking = promo != null && t < 690;
        double appear = promo == null  || cracking ? 1.0
                : Math.min(1.0, (t - 690) / 420.0);
        boolean facePromo = h.мордочка && promo != null && (cracking || appear < 1.0);
        // For faces, at appear 0.5 the scale is 1 − 0.25·0.125 + 0.3·1·0.5 = 1.119, a swell that
        // settles to 1. Other icons use сПерелётом, floored at 0.
        double scaleK = facePromo
                ? (cracking ? 1.0
                     : 1 - 0.25 * Math.pow(1 - appear, 3) + 0.3 * Math.sin(Math.PI * appear) * (1 - appear))
                : appear < 1.0 ? Math.max(0.0, SkillHover.сПерелётом(appear)) : 1.0;
        // Tremor grows linearly to 1.6 pixels by the end of cracking.
        double tremor = cracking ? 1.6 * t / 690.0 : 0.0;
        double blinkPromo = facePromo ? (cracking
                ? 0.6 * SkillHover.плавно(t / 690.0)
                : (appear < 0.3 ? 1 : 0)) : 0;
        //при смене морды сдвиг значка плавно переходит от прошлой ступени к новой
        double sx0 = st.dx(), sy0 = st.dy();
        if (facePromo && !cracking) {
            SkillBranches.Step prev = br.ступени().get(promo.старая - 1);
            double q = SkillHover.плавно(appear);
            sx0 = prev.dx() + (sx0 - prev.dx()) * q;
            sy0 = prev.dy() + (sy0 - prev.dy()) * q;
        }
        double sx = tremor > 0 ? sx0 + SkillSounds.случ(-tremor, tremor) : sx0;
        double sy = tremor > 0 ? sy0 + SkillSounds.случ(-tremor, tremor) : sy0;
        double stretch = h.протяжка(hover, now), beat = h.биение(hover, now);
        // Stretch and beat only change the drawn size. sizeTex for the shadow leaves them out.
        double squash = (1 + h.tuning.протяжка() * stretch) * (1 + 0.16 * beat);
        // The icon rises 1.5 pixels at full hover, and stretch pushes it back down.
        double cx = slot.x() + sx, cy = slot.y() + sy - 1.5 * progress + 1.5 * stretch;

        //значок растёт при наведении
        double size = 32 * (1 + GROW_ICON * progress) * scaleK * squash;
        double sizeTex = 32 * (1 + 0.1 * progress) * scaleK;
        double shadowOff = 2 + 2 * progress;

        //покачивание

        double sec = now / 1000.0 * h.tuning.скоростьВигла(), force = h.tuning.силаВигла() * progress;
        double wx = WIGGLE_SHIFT * force * SkillHover.шум(sec, 1.37);
        double wy = WIGGLE_SHIFT * force * SkillHover.шум(sec, 2.71);
        // dt is capped at 100 ms so a long pause does not wipe out the pick angle in one step.
        double dt = h.значокБыло == Long.MIN_VALUE ? 0 : Math.min(100, now - h.значокБыло);
        h.значокБыло = now;
        // Scaling by dt keeps the decay independent of frame rate; a 33 ms frame applies about 0.8
        // squared.
        h.уголКирки = hover ? h.уголУдара(now) : h.уголКирки * Math.pow(0.8, dt * 60 / 1000); // ×0.8 за кадр при 60 к/с
        double wr = WIGGLE_TURN * force * SkillHover.шум(sec, 5.19) + h.уголКирки;

        double pr = 1 + GROW_ICON * progress;         //сдвиг рукояти попадает и в тень, и в блеск
        // Pick and sword icons rotate about a point 10 left and 13 below the centre, scaled with
        // the hover growth.
        double ox = (h.удар || h.бой) ? -10 * pr : 0, oy = (h.удар || h.бой) ? 13 * pr : 0;

        // The pixel-snapped path is used only when nothing moves. Any hover, swing, beat or
        // promotion switches to the smooth path.
        boolean smooth = progress > 0.001 || Math.abs(h.уголКирки) > 0.001 || beat > 0.001 || promo != null;

        //во время трещин показываем картинку прошлого шага
        SkillArt.GlTexture tex, large, shadow;
        // Non-face icons show the old step with cracks while cracking; the shadow is the old icon
        // without cracks.
        if (cracking && !facePromo) {
            SkillBranches.Step prev = br.ступени().get(promo.старая - 1);
            SkillArt.ImageData oldImg = iconImage(prev, promo.старая);
            large = iconCracks(br.id(), br.id() + promo.старая, oldImg, crackStage(t));
            tex = large;
            shadow = iconLarge(br.id() + promo.старая, oldImg);
        } else if (h.мордочка) {
            // A face promotion draws step 1 as the base face while the collar layer changes on
            // top.
            int faceStep = facePromo ? 1 : step;
            // The promotion blink can close the lid even when the live face leaves it open.
            double lid = Math.max(h.живаяМордочка(hover, mouse[0], mouse[1], slot.x() + iconDx + sx, slot.y() + iconDy + sy, progress, now), blinkPromo);
            //живая морда нужна, только если веко прикрыто или зрачки сдвинуты
            boolean alive = lid != 0 || h.мзр[0][0] != 0 || h.мзр[0][1] != 0
                    || h.мзр[1][0] != 0 || h.мзр[1][1] != 0;
            // When liveFace cannot draw (no skin image), the static face textures are used
            // instead.
            if (alive && liveFace(faceStep, h.мзр, lid)) {
                tex = liveTex;
                large = liveTexLarge;
            }
            else {
                tex = iconAtPixel("borya" + faceStep, face(faceStep, false));
                large = iconLarge("borya" + faceStep, face(faceStep, false));
            }
            shadow = iconLarge("borya" + faceStep, face(faceStep, false));
        } else {
            boolean dark = isDark(h);
            String key = br.id() + step + (dark ? "|тёмный" : "");
            SkillArt.ImageData img = dark ? darkIcon(st, step) : iconImage(st, step);
            tex = iconAtPixel(key, img);
            large = iconLarge(key, img);
            shadow = large;
        }

        // Any missing texture skips the icon entirely for this frame.
        if (tex == null || large == null || shadow == null) return;

        if (!smooth) {
            //в покое значок стоит ровно по пикселям
            float X = toPixel(cx), Y = toPixel(cy);
            // The shadow is offset 2 pixels down and right, at 60% black.
            float xt = toPixel(slot.x() + sx + 2), yt = toPixel(slot.y() + sy + 2);
            Matrix4f base = pose.method_23760().method_23761();
            SkillArt.квад(base, tex, xt - 16f, yt - 16f, xt + 16f, yt + 16f, 0, 0, 0, 0.6f, false);
            SkillArt.квад(base, tex, X - 16f, Y - 16f, X + 16f, Y + 16f, 1, 1, 1, 1, false);
            if (st.блеск() && !isDark(h)) drawGlint(base, h, st, step, X - 16f, Y - 16f, X + 16f, Y + 16f, now);
            shardsAndFlash(pose, slot, h, now);
            return;
        }

        // The shadow lightens from alpha 0.6 to 0.45 at full hover.
        float tn = (float) (0.6 - 0.15 * progress);
        // The pivot offset is scaled by sizeTex/size so the smaller shadow turns about the
        // matching point; 1e-6 guards a zero size.
        drawRotated(pose, shadow, slot.x() + sx + wx + shadowOff, slot.y() + sy + wy + shadowOff, sizeTex, wr, ox * sizeTex / Math.max(size, 1e-6), oy * sizeTex / Math.max(size, 1e-6), 0, 0, 0, tn);

        double X = cx + wx, Y = cy + wy;
        // size is 0 at the start of a non-face appear, since scaleK is floored at 0, so nothing is
        // drawn then.
        if (size > 0) {
            drawRotated(pose, large, X, Y, size, wr, ox, oy, 1, 1, 1, 1);
            if (facePromo) promotionCollar(pose, h, t, X, Y, size, wr);
            else if (st.блеск() && !cracking && !isDark(h)) {
                pose.method_22903();
                pose.method_46416((float) (X + ox), (float) (Y + oy), 0);
                pose.method_22907(class_7833.field_40718.rotation((float) wr));
                drawGlint(pose.method_23760().method_23761(), h, st, step, (float) (-size / 2 - ox), (float) (-size / 2 - oy), (float) (size / 2 - ox), (float) (size / 2 - oy), now);
                pose.method_22909();
            }
        }
        shardsAndFlash(pose, slot, h, now);
    }

    //стадия трещин 0..9 за 690 мс
    private static int crackStage(long t) {
        // Example: t = 345 gives floor(5.0) = stage 5. Values below 0 or past 690 ms are clamped
        // to 0 and 9.
        return (int) Math.max(0, Math.min(9, Math.floor(10.0 * t / 690.0)));
    }

    /**
     * Face branches use the old collar only, since the face itself is drawn as step 1 during the
     * promotion.
     */
    private SkillArt.ImageData oldIcon(SkillHover h) {
        int oldStep = h.пов.старая;
        return h.мордочка ? face(oldStep, true)
                : iconImage(h.ветка.ступени().get(oldStep - 1), oldStep);
    }

    private final Map<String, SkillArt.GlTexture> cracks = new HashMap<>();
    private final Map<String, SkillArt.GlTexture> ringCracks = new HashMap<>();
    /**
     * Last uploaded key per branch, prefixed з for icon cracks and к for ring cracks, so a texture
     * is uploaded again only when its stage or image changes.
     */
    private final Map<String, String> crackKeys = new HashMap<>();

    //одна текстура трещин на ветку, перезаливается при смене стадии
    private SkillArt.GlTexture iconCracks(String id, String key, SkillArt.ImageData img, int stage) {
        SkillArt.ImageData st = stage(stage);
        if (img == null || st == null) return null;
        String k = key + "|" + stage;
        SkillArt.GlTexture t = cracks.get(id);
        // Uses the same upscale factor as iconLarge so the cracked icon matches the plain one in
        // size and filtering.
        int large = Math.max(1, 128 / img.w());
        if (t == null) {
            t = art.новая(SkillArt.трещины(img, st), large, 8, true);
            cracks.put(id, t);
        } else if (!k.equals(crackKeys.get("з" + id)))
            art.залить(t, SkillArt.трещины(img, st), large, 8, true);
        crackKeys.put("з" + id, k);
        return t;
    }

    /**
     * Loads the old step's medal sprite at the current grow level and lays the crack stage over
     * it.
     */
    private SkillArt.GlTexture circleCracks(String id, int oldStep, int grow, int stage) {
        SkillArt.ImageData st = stage(stage);
        SkillArt.ImageData medal = art.картинка(McFriend.id("textures/gui/sprites/skills/"
                + id + "_" + oldStep + "_" + grow + ".png"));
        if (st == null || medal == null) return null;
        String k = oldStep + "|" + grow + "|" + stage;
        SkillArt.GlTexture t = ringCracks.get(id);
        if (t == null) {
            t = art.новая(SkillArt.трещиныКруга(st, medal), 1, 0, false);
            ringCracks.put(id, t);
        } else if (!k.equals(crackKeys.get("к" + id)))
            art.залить(t, SkillArt.трещиныКруга(st, medal), 1, 0, false);
        crackKeys.put("к" + id, k);
        return t;
    }

    //ошейник при повышении морды: старый трескается, новый выпрыгивает
    private void promotionCollar(class_4587 pose, SkillHover h, long t, double X, double Y, double size, double wr) {
        SkillHover.Promotion p = h.пов;

        SkillArt.GlTexture tr;

        double mass;
        if (t < 690) {
            if (p.старая < 2) return;
            tr = iconCracks("borya", "ошейник" + p.старая,
                    face(p.старая, true), crackStage(t));
            mass = 1.0;
        } else {
            tr = collar(p.в);
            double k = Math.max(0.0, SkillHover.сПерелётом(Math.min(1.0, (t - 690) / 420.0)));
            mass = k;
        }
        if (tr == null) return;
        // The collar pivot is 0.359375 of the icon size below the icon centre, so the new collar
        // grows out from that point.
        double ox = 0 * size, oy = 0.359375 * size;
        pose.method_22903();
        pose.method_46416((float) X, (float) Y, 0);
        pose.method_22907(class_7833.field_40718.rotation((float) wr));
        pose.method_46416((float) ox, (float) oy, 0);
        pose.method_22905((float) mass, (float) mass, 1);
        // The quad bounds subtract the pivot offset, so the unscaled collar lines up exactly with
        // the rotated icon.
        SkillArt.квад(pose.method_23760().method_23761(), tr, (float) (-size / 2 - ox), (float) (-size / 2 - oy), (float) (size / 2 - ox), (float) (size / 2 - oy), 1, 1, 1, 1, false);
        pose.method_22909();
    }

    private void shardsAndFlash(class_4587 pose, BranchSlot slot, SkillHover h, long now) {
        Matrix4f base = pose.method_23760().method_23761();
        //вспышка в первые 260 мс после разбития

        if (h.пов != null && h.пов.разбит) {
            // The break happens at 690 ms into the promotion. The flash lasts 260 ms after it,
            // fading from alpha 0.8 to 0 over a 37-pixel square.
            double t = (now - h.пов.t0) - 690;
            SkillArt.GlTexture fl = flash();
            if (t >= 0 && t < 260 && fl != null) {
                float a = (float) (0.8 * (1 - t / 260.0));
                float hh = 18.5f;
                SkillArt.квад(base, fl, slot.x() - hh, slot.y() - hh, slot.x() + hh, slot.y() + hh, a, a, a, a, false);
            }
        }

        // Each shard is [x, y, alpha, colour], relative to the slot.
        List<double[]> shards = h.осколкиКадр(now);
        SkillArt.GlTexture white = shards.isEmpty() ? null : white();
        for (double[] o : shards) {
            float a = (float) o[2];
            // Casting through long keeps the low 32 bits of an ARGB colour stored as a double. A
            // direct int cast would clamp values above Integer.MAX_VALUE.
            int c = (int) (long) o[3];
            float x = toPixel(slot.x() + o[0]);
            float y = toPixel(slot.y() + o[1]);
            // Colour channels are multiplied by alpha, like every other квад call in this file.
            SkillArt.квад(base, white, x, y, x + 2, y + 2,
                    (c >> 16 & 0xFF) / 255f * a, (c >> 8 & 0xFF) / 255f * a, (c & 0xFF) / 255f * a, a, false);
        }
    }

    /**
     * Rotates about (x + ox, y + oy), then draws a z-sized square shifted back by the offset. ox
     * and oy thus choose the pivot without moving the unrotated image.
     */
    private void drawRotated(class_4587 pose, SkillArt.GlTexture t, double x, double y, double z, double angle, double ox, double oy, float r, float g, float b, float a) {
        pose.method_22903();
        pose.method_46416((float) (x + ox), (float) (y + oy), 0);
        pose.method_22907(class_7833.field_40718.rotation((float) angle));
        float h = (float) (z / 2);
        SkillArt.квад(pose.method_23760().method_23761(), t, (float) (-h - ox), (float) (-h - oy), (float) (h - ox), (float) (h - oy), r * a, g * a, b * a, a, false);
        pose.method_22909();
    }

    /**
     * The face is redrawn and uploaded only when BoryaFace.ключ changes. It returns false only
     * when the skin image is missing.
     */
    private boolean liveFace(int tier, double[][] pupils, double lid) {
        String key = BoryaFace.ключ(tier, pupils, lid);

        if (!key.equals(liveKey)) {
            SkillArt.ImageData skin = art.картинка(McFriend.id("textures/entity/borya2.png"));
            if (skin == null) return false;

            SkillArt.ImageData img = new SkillArt.ImageData(64, 64, BoryaFace.нарисовать(skin.p(), skin.w(), tier, pupils, lid, false));
            if (liveTex == null) {
                liveTex = art.новая(img, 1, 0, false);
                liveTexLarge = art.новая(img, 2, 8, true);
            } else {
                art.залить(liveTex, img, 1, 0, false);
                art.залить(liveTexLarge, img, 2, 8, true);
            }
            liveKey = key;
        }
        return true;
    }

    private final Map<String, boolean[]> masks = new HashMap<>();
    private final Map<String, SkillArt.GlTexture> glints = new HashMap<>();
    /**
     * Reused 32×32 pixel buffer that SkillArt.блеск fills for each glint frame.
     */
    private final int[] glintPixels = new int[32 * 32];
    private int[] glintTex;
    private int glintSize = 128;

    private void drawGlint(Matrix4f m, SkillHover h, SkillBranches.Step st, int step, float x0, float y0, float x1, float y1, long now) {
        // The vanilla glint is loaded and prepared once; a non-square image leaves glintTex null,
        // and no glint is drawn.
        if (glintTex == null) {
            SkillArt.ImageData t = art.картинка(class_2960.method_60656("textures/misc/enchanted_glint_item.png"));
            if (t == null || t.w() != t.h()) return;

            glintTex = SkillArt.подготовитьБлеск(t);
            glintSize = t.w();
        }

        String key = h.ветка.id() + step;
        // A mask is cached per branch and step. A null mask is not stored by computeIfAbsent, so
        // it is tried again each frame.
        boolean[] mask = masks.computeIfAbsent(key, k -> {
            SkillArt.ImageData img = h.мордочка ? face(step, true) : iconImage(st, step);
            return img == null ? null : SkillArt.маска32(img);
        });

        if (mask == null) return;

        SkillArt.блеск(glintTex, glintSize, mask, st.золото() ? GOLD_GLINT : null, now, glintPixels);
        SkillArt.ImageData frame = new SkillArt.ImageData(32, 32, glintPixels);
        // One glint texture per branch, uploaded again every frame because the glint animates with
        // now.
        SkillArt.GlTexture t = glints.get(h.ветка.id());

        if (t == null) {
            t = art.новая(frame, 1, 0, false);
            glints.put(h.ветка.id(), t);
        } else art.залить(t, frame, 1, 0, false);

        SkillArt.квад(m, t, x0, y0, x1, y1, 1, 1, 1, 1, true);
    }

    //три угла значка меча в покое: левый верхний, правый верхний, левый нижний
    private static double[] swordRest(BranchSlot slot, SkillBranches.Step st) {
        double x = slot.x() + st.dx();
        double y = slot.y() + st.dy();

        return new double[]{
                x - 16, y - 16,
                x + 16, y - 16,
                x - 16, y + 16};
    }

    //матрица, переводящая единичный квадрат в параллелограмм по трём углам
    private static Matrix4f toCorners(Matrix4f base, double[] t, double dx, double dy) {
        // The JOML constructor takes columns. Column 0 maps the unit x axis to corner1 − corner0,
        // column 1 maps the y axis to corner2 − corner0, and column 3 moves the origin to corner0
        // plus (dx, dy). The rest corners give an axis-aligned 32-pixel square.
        return new Matrix4f(base).mul(new Matrix4f(
                (float) (t[2] - t[0]), (float) (t[3] - t[1]), 0, 0,
                (float) (t[4] - t[0]), (float) (t[5] - t[1]), 0, 0,
                0, 0, 1, 0,
                (float) (t[0] + dx), (float) (t[1] + dy), 0, 1));
    }

    private boolean swordClip(class_4587 pose, BranchSlot slot, SkillHover h,
                              SkillBranches.Step st, int step, boolean hover, long now) {
        SkillClip c = clip;
        // A null frame means no clip runs now, and drawIconAt falls back to normal drawing.
        SkillHover.SwordFrame sf = h.мечКадр(hover, now, c, slot.x(), slot.y(), swordRest(slot, st));
        if (sf == null) return false;
        double[] t = sf.т();

        boolean dark = isDark(h);
        String key = h.ветка.id() + step + (dark ? "|тёмный" : "");
        SkillArt.GlTexture large = iconLarge(key, dark ? darkIcon(st, step) : iconImage(st, step));
        if (large == null) return false;

        double tn = sf.tн();
        double shadowOff = 2 + 2 * tn;
        Matrix4f base = pose.method_23760().method_23761();
        // The shadow alpha drops from 0.6 to 0.45 as tн grows, and is multiplied by the frame's
        // transparency.
        float shadow = (float) ((0.6 - 0.15 * tn) * sf.прозр());
        float p = (float) sf.прозр();
        SkillArt.квад(toCorners(base, t, shadowOff, shadowOff), large, 0, 0, 1, 1, 0, 0, 0, shadow, false);
        //эффект клипа под мечом
        if (c.behind) clipEffect(base, slot, h, now);
        Matrix4f shifted = toCorners(base, t, 0, 0);
        SkillArt.квад(shifted, large, 0, 0, 1, 1, p, p, p, p, false);
        if (st.блеск() && !dark) drawGlint(shifted, h, st, step, 0, 0, 1, 1, now);
        return true;
    }

    //кадр следа удара из клипа
    private void clipEffect(Matrix4f base, BranchSlot slot, SkillHover h, long now) {
        // Nothing is drawn before the clip has started, while it plays back, or when the frame has
        // no slash.
        if (h.клипНачало == Long.MIN_VALUE || h.клипНазад || !h.слеш) return;
        SkillClip c = clip;
        int i = h.кадрКлипа(now, c);
        if (i < 0 || i >= c.frameCount || !c.effectFrames[i]) return;
        SkillArt.GlTexture t = slash(i);
        if (t != null)
            SkillArt.квад(base, t, slot.x() + c.effectX, slot.y() + c.effectY,
                    slot.x() + c.effectX + c.effectW, slot.y() + c.effectY + c.effectH, 1, 1, 1, 1, false);
        // Recording the frame time stops drawHeartsAndStars from drawing the same slash a second
        // time this frame.
        h.эффектКадр = now;
    }

    private static final long BREAK_MS = 900;

    /**
     * Drives the fight lock. Before OpenSkills.бой it is locked and the stored broken flag is
     * reset. Once сломан is set, the stored flag is set. With that flag the lock is gone.
     * Otherwise it is breaking, and the clip is started automatically when idle.
     */
    private void updateLock(long now) {
        SkillHover h = hovers.get("fight");
        if (h == null) return;
        if (!OpenSkills.бой()) {
            FightProgress.замокСломан(false);
            h.замок = SkillHover.Lock.ЗАПЕРТ;
            h.сломан = Long.MIN_VALUE;
            return;
        }
        if (h.сломан != Long.MIN_VALUE && !FightProgress.замокСломан())
            FightProgress.замокСломан(true);
        if (FightProgress.замокСломан()) { h.замок = SkillHover.Lock.НЕТ; return; }

        h.замок = SkillHover.Lock.ЛОМАЕТСЯ;
        //замок ломается сам ударом меча, когда всё остальное стоит
        if (!h.сам && h.клипНачало == Long.MIN_VALUE && !h.клипНазад
                && h.пов == null && clip != null && !upgrades.занят()
                 && opening.встали(now)) h.клипСам(now);
    }

    /**
     * fight is dark while its lock stands and has not been hit; заперта branches are always dark.
     */
    private boolean isDark(SkillHover h) {
        return (h.бой && h.замок != SkillHover.Lock.НЕТ && h.сломан == Long.MIN_VALUE)
                || заперта(h.ветка.id());
    }

    private boolean isBreaking(SkillHover h, long now) {
        return h.бой && h.сломан != Long.MIN_VALUE && now - h.сломан < BREAK_MS;
    }

    //вздутие медали после слома замка: рывок за 70 мс и затухающее качание
    private static double pop(SkillHover h, long now) {
        if (h == null || !h.бой || h.сломан == Long.MIN_VALUE) return 1;
        double t = now - h.сломан;
        double p = t < 70
                ? 1 + 0.16 * (1 - Math.pow(1 - t / 70, 2))
                : 1 + FightScreen.качание((t - 70) / 1000,
                0.16, 9.0, 24.1660973353061);
        // Values within 0.004 of 1 snap to exactly 1, so drawIcon skips its extra transforms once
        // the swing has died down.
        return Math.abs(p - 1) < 0.004 ? 1 : p;
    }

    private static double whiteness(SkillHover h, long now) {
        if (h == null || !h.бой || h.сломан == Long.MIN_VALUE) return 0;
        double t = now - h.сломан;
        // Example: t = 130 gives 0.9 × 0.25 = 0.225, and the overlay is gone from 260 ms.
        return t < 260 ? 0.9 * Math.pow(1 - t / 260, 2) : 0;
    }

    /**
     * Shared cache of dimmed images for medals and icons; icon keys are prefixed значок to stay
     * apart from medal names.
     */
    private final Map<String, SkillArt.ImageData> dimmed = new HashMap<>();

    private void drawFightMedal(class_332 g, String name, int x0, int y0, boolean dark, double pop, double whiteness) {
        SkillArt.ImageData img = art.картинка(McFriend.id("textures/gui/sprites/skills/" + name + ".png"));
        if (img == null) return;
        SkillArt.GlTexture t = dark
                ? art.текстура(name + "|тёмный",
                dimmed.computeIfAbsent(name, k -> SkillArt.тусклее(img, 0.45, 0.35)), 1, 0, false)
                : art.текстура(name + "|т", img, 1, 0, false);
        class_4587 pose = g.method_51448();
        pose.method_22903();
        // pop scales the medal about its own centre.
        float cx = x0 + SIZE / 2f, cy = y0 + SIZE / 2f;
        pose.method_46416(cx, cy, 0);
        pose.method_22905((float) pop, (float) pop, 1);
        pose.method_46416(-cx, -cy, 0);
        SkillArt.квад(pose.method_23760().method_23761(), t, x0, y0, x0 + SIZE, y0 + SIZE, 1, 1, 1, 1, false);
        //белая засветка поверх медали
        if (whiteness > 0) {
            SkillArt.GlTexture w = art.текстура(name + "|белый", SkillArt.белая(img), 1, 0, false);
            float a = (float) whiteness;
            SkillArt.квад(pose.method_23760().method_23761(), w, x0, y0, x0 + SIZE, y0 + SIZE, a, a, a, a, false);
        }
        pose.method_22909();
    }

    private SkillArt.ImageData darkIcon(SkillBranches.Step st, int step) {
        SkillArt.ImageData img = iconImage(st, step);
        return img == null ? null
                : dimmed.computeIfAbsent("значок" + st.значок() + step,
                k -> SkillArt.тусклее(img, 0.45, 0.45));
    }

    //осколки замка — клетки 2×2 его спрайта 10×14, и искры
    private static final List<double[]> LOCK_SHARDS = new ArrayList<>();
    private static final List<double[]> LOCK_SPARKS = new ArrayList<>();
    /**
     * Seven rows of five 2×2 cells covering the 10×14 lock sprite. Each # cell becomes one shard.
     */
    private static final String[] LOCK_CELLS = {
            ".###.", "#####", "##.##", "#####", "#####", "#####", "#####"};


    static {
        // A fixed seed gives the same burst every time the lock breaks.
        FightScreen.SeededRandom rnd = new FightScreen.SeededRandom(12345);

        for (int j = 0; j < 7; j++) {
            for (int i = 0; i < 5; i++) {
                if (LOCK_CELLS[j].charAt(i) != '#') continue;
                // Cell centres are measured from the lock centre (5, 7). For example, the top-left
                // cell gives dx −4 and dy −6. Speed is 40..90 outward. Horizontal speed gains +25
                // plus up to ±15. Vertical speed is halved and reduced by 90..150, throwing shards
                // upward.
                double xx = 2 * i, y = 2 * j,
                        dx = xx + 1 - 5, dy = y + 1 - 7, len = Math.hypot(dx, dy),
                        speed = 40 + 50 * rnd.next(); len = len == 0 ? 1 : len;
                //u, v в спрайте, x, y от центра замка, vx, vy
                LOCK_SHARDS.add(new double[]{xx, y, xx - 5, y - 7,
                        dx / len * speed + 25 + (rnd.next() - 0.5) * 30,
                        dy / len * speed * 0.5 - 90 - 60 * rnd.next()});
            }
        }
        int[] cols = {0xFFFFFFFF, 0xFFFFE14D, 0xFFFFF3A0};
        for (int i = 0; i < 12; i++) {
            // Twelve sparks spread from −200° to 20°, each jittered within its own twelfth,
            // starting 13 pixels from the centre.
            double angle = (-200 + 220 * (i + rnd.next()) / 12) * Math.PI / 180, speed = 55 + 50 * rnd.next();
            //x, y, vx, vy, время жизни, размер, цвет
            LOCK_SPARKS.add(new double[]{13 * Math.cos(angle), 13 * Math.sin(angle), Math.cos(angle) * speed,
                    Math.sin(angle) * speed - 50 - 60 * rnd.next(), 520 + 240 * rnd.next(),
                    rnd.next() < 0.7 ? 2 : 1, cols[i % 3]});
        }
    }

    private void drawLockOnCircle(class_332 g, BranchSlot slot, long now) {
        SkillHover h = hovers.get(slot.branch().id());
        boolean locked = isDark(h), breaking = isBreaking(h, now);
        // Returns when the slot is neither locked nor breaking, or when it is hidden by the
        // opening.
        if (!locked && !breaking || isHidden(slot)) return;
        double[] d = shifts.get(slot.branch().id());
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(toPixel(slot.x() + d[0]) - slot.x(), toPixel(slot.y() + d[1]) - slot.y(), 0);
        int cx = slot.x(), cy = slot.y();
        g.method_51452();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        if (locked) {
            int dx = 0, dy = 0;
            // The twitch lasts 300 ms, with amplitude decaying from 1.5 pixels; the two axes use
            // different frequencies.
            if (h.дёрг != Long.MIN_VALUE && now - h.дёрг < 300) {
                double dt = now - h.дёрг, a = 1.5 * (1 - dt / 300.0);
                dx = (int) Math.round(a * Math.sin(dt * 0.11));
                dy = (int) Math.round(a * 0.6 * Math.cos(dt * 0.17));
            }
            // The shadow is drawn first, one pixel down-right, at 70% black.
            RenderSystem.setShaderColor(0, 0, 0, 0.7f);
            g.method_52706(LOCK_ICON, cx - 4 + dx, cy - 6 + dy, 10, 14);
            RenderSystem.setShaderColor(1, 1, 1, 1);
            g.method_52706(LOCK_ICON, cx - 5 + dx, cy - 7 + dy, 10, 14);
        }

        //разлёт осколков и искр под гравитацией
        if (breaking) {
            double t = now - h.сломан, sec = t / 1000.0;
            // Debris is fully opaque for 600 ms, then fades out by 900 ms, which matches BREAK_MS.
            RenderSystem.setShaderColor(1, 1, 1,
                    (float) (t < 600 ? 1 : Math.max(0, 1 - (t - 600) / 300.0)));
            for (double[] s : LOCK_SHARDS) {
                pose.method_22903();
                // Position is start + velocity·t + 450·t², giving a constant downward pull.
                pose.method_46416(toPixel(cx + s[2] + s[4] * sec), toPixel(cy + s[3] + s[5] * sec + 450 * sec * sec), 0);
                // Each shard draws its own 2×2 region of the 10×14 lock sprite.
                g.method_52708(LOCK_ICON, 10, 14, (int) s[0], (int) s[1], 0, 0, 2, 2);
                pose.method_22909();
            }
            RenderSystem.setShaderColor(1, 1, 1, 1);
            Matrix4f m = pose.method_23760().method_23761();
            SkillArt.GlTexture white = white();
            for (double[] sp : LOCK_SPARKS) {
                // Expired sparks are skipped; live ones fade over the last 30% of their life.
                if (t > sp[4]) continue;
                double q = t / sp[4];
                float a = (float) (q < 0.7 ? 1 : Math.max(0, 1 - (q - 0.7) / 0.3));
                float x = toPixel(cx + sp[0] + sp[2] * sec), y = toPixel(cy + sp[1] + sp[3] * sec + 450 * sec * sec);
                int c = (int) sp[6];
                SkillArt.квад(m, white, x, y, x + (float) sp[5], y + (float) sp[5],
                        (c >> 16 & 0xFF) / 255f * a, (c >> 8 & 0xFF) / 255f * a, (c & 0xFF) / 255f * a, a, false);
            }
        }

        pose.method_22909();
    }

    private void drawParticles(class_4587 pose, BranchSlot slot, long now) {
        SkillHover h = hovers.get(slot.branch().id());
        Matrix4f base = pose.method_23760().method_23761();


        for (SkillHover.ParticleFrame pf : h.частицыКадр(now)) {
            SkillHover.Particle pt = pf.ч();
            float a = (float) pf.a();
            SkillArt.GlTexture t = pt.куб ? cube(pt.имя) : item(pt.имя);
            // Particles are 16-pixel squares centred on the slot plus their offset.
            float x = toPixel(slot.x() + pf.x() - 8), y = toPixel(slot.y() + pf.y() - 8);
            if (t != null) {
                SkillArt.квад(base, t, x, y, x + 16, y + 16, a, a, a, a, false);
            }
        }
    }

    private void drawHeartsAndStars(class_4587 pose, BranchSlot slot, long now) {
        SkillHover h = hovers.get(slot.branch().id());
        Matrix4f base = pose.method_23760().method_23761();

        List<double[]> hearts = h.сердцаКадр(now);
        if (!hearts.isEmpty()) {
            SkillArt.GlTexture t = particle("heart");
            for (double[] s : hearts) {
                float a = (float) s[2];
                // Hearts and stars are 8-pixel squares centred on their offset.
                float x = toPixel(slot.x() + s[0] - 4), y = toPixel(slot.y() + s[1] - 4);
                if (t != null) {
                    SkillArt.квад(base, t, x, y, x + 8, y + 8, a, a, a, a, false);
                }
            }
        }

        //след удара, если в этом кадре его ещё не рисовали под мечом
        if (h.бой && clip != null && h.клипНачало != Long.MIN_VALUE
                && h.эффектКадр != now) clipEffect(base, slot, h, now);


        List<double[]> stars = h.звёздыКадр(now);
        if (!stars.isEmpty()) {
            SkillArt.GlTexture t = particle("critical_hit");
            for (double[] s : stars) {
                float a = (float) s[2];
                float x = toPixel(slot.x() + s[0] - 4), y = toPixel(slot.y() + s[1] - 4);
                if (t != null) {
                    SkillArt.квад(base, t, x, y, x + 8, y + 8, a, a, a, a, false);
                }
            }
        }
    }

    private BoryaEntity borya;
    private class_6367 layer;

    /**
     * The entity is created once, and only when a world exists; its eyes are attached to the
     * puppet so the screen drives them.
     */
    private BoryaEntity ensureBorya() {
        if (borya == null && field_22787.field_1687 != null) {
            borya = ModEntities.BORYA.method_5883(field_22787.field_1687);
            if (borya != null) borya.eyes().кукла(puppet);
        }
        //поворот тела, головы и наклон берутся из взгляда экрана
        if (borya != null) {
            // field_6012 advances from the clock in 50 ms steps.
            borya.field_6012 = (int) (class_156.method_658() / 50);
            // Every field that takes body, head or tilt gets the same value each frame, so no
            // stale angle remains between frames.
            float body = (float) (180 - gaze.тело());
            float head = (float) (180 - gaze.голова());
            float tilt = (float) -gaze.наклон();
            borya.field_6220 = body;
            borya.field_6283 = body;
            borya.method_36456(body);
            borya.field_5982 = body;
            borya.field_6259 = head;
            borya.field_6241 = head;
            borya.method_36457(tilt);
            borya.field_6004 = tilt;
        }
        return borya;
    }

    // Боря рисуется в свой буфер в три раза плотнее окна, затем сглаженно переносится на экран

    private void drawBorya(class_332 g, Layout lay, double headway) {
        BoryaEntity entity = ensureBorya();
        // Skipped when the entity would be smaller than 0.05 window pixels per model unit, e.g. at
        // the very start of the opening.
        if (entity == null || lay.unit() * headway * scale < 0.05) return;

        float K = (float) lay.unit();
        // The entity's bounds, 26 units wide and from 37 above the feet to 3 below, in game GUI
        // units after pixelScale.
        float x0 = (float) ((lay.cx() - 13 * K) * pixelScale), x1 = (float) ((lay.cx() + 13 * K) * pixelScale);
        float y0 = (float) ((lay.footY() - 37 * K) * pixelScale), y1 = (float) ((lay.footY() + 3 * K) * pixelScale);

        double gameScale = field_22787.method_22683().method_4495();
        // Example: unit 5.97 and pixelScale 1.5 give a width of 232.8, so with game scale 2 the
        // buffer is ceil(232.8 × 2 × 3) = 1397 pixels wide.
        int tw = Math.max(1, (int) Math.ceil((x1 - x0) * gameScale * 3));
        int th = Math.max(1, (int) Math.ceil((y1 - y0) * gameScale * 3));

        // The buffer is reallocated only when its size changes.
        if (layer == null || layer.field_1482 != tw || layer.field_1481 != th) {
            if (layer != null) layer.method_1238();
            layer = new class_6367(tw, th, true, class_310.field_1703);
        }

        g.method_51452();
        // Projection and sorting are saved here and restored in finally, so the GUI keeps
        // rendering correctly afterwards.
        Matrix4f projection = new Matrix4f(RenderSystem.getProjectionMatrix());
        class_8251 sorting = RenderSystem.getVertexSorting();

        // Cleared to fully transparent so only the entity ends up in the layer.
        layer.method_1236(0, 0, 0, 0);
        layer.method_1230(class_310.field_1703);
        layer.method_1235(true);
        // The orthographic view covers exactly the entity's bounds, with y0 and y1 swapped so y
        // grows downward as in GUI space.
        RenderSystem.setProjectionMatrix(new Matrix4f().setOrtho(x0, x1, y1, y0, 1000, 21000), class_8251.field_43361);
        RenderSystem.defaultBlendFunc();
        // finally rebinds the main buffer and projection even if entity drawing throws.
        try {
            g.method_51448().method_22903();
            g.method_51448().method_22905((float) pixelScale, (float) pixelScale, 1);
            // Drawn at the feet position with size 16·unit·headway, so the entity grows with the
            // opening.
            class_490.method_48472(g, lay.cx(), lay.footY(), (float) (16 * K * headway),
                    new Vector3f(), new Quaternionf().rotateZ((float) Math.PI), new Quaternionf(), entity);
            g.method_51448().method_22909();
        } finally {
            field_22787.method_1522().method_1235(true);
            RenderSystem.setProjectionMatrix(projection, sorting);
        }

        //мипмапы сглаживают уменьшение буфера
        RenderSystem.bindTexture(layer.method_30277());
        GL30.glGenerateMipmap(GL11.GL_TEXTURE_2D);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR_MIPMAP_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        RenderSystem.enableBlend();
        // Source colours are added unscaled, so the layer's colours count as already multiplied by
        // alpha.
        RenderSystem.blendFunc(GlStateManager.class_4535.ONE, GlStateManager.class_4534.ONE_MINUS_SRC_ALPHA);
        RenderSystem.setShader(class_757::method_34542);
        RenderSystem.setShaderTexture(0, layer.method_30277());
        g.method_51448().method_22903();
        // z 400 puts the entity above labels and the button at z 300.
        g.method_51448().method_46416(0, 0, 400);
        Matrix4f m = g.method_51448().method_23760().method_23761();
        class_287 buf = class_289.method_1348()
                .method_60827(class_293.class_5596.field_27382, class_290.field_1585);
        // V is flipped because the buffer's rows start at the bottom.
        buf.method_22918(m, x0, y0, 0).method_22913(0, 1);
        buf.method_22918(m, x0, y1, 0).method_22913(0, 0);
        buf.method_22918(m, x1, y1, 0).method_22913(1, 0);
        buf.method_22918(m, x1, y0, 0).method_22913(1, 1);
        class_286.method_43433(buf.method_60800());
        g.method_51448().method_22909();

        RenderSystem.defaultBlendFunc();
    }

    @Override
    public void method_49589() { behind = false; }

    //экран позади открытого поверх него; ресурсы в это время не освобождаются
    private boolean behind;

    /**
     * Clears behind first so the cleanup in method_25432 always runs.
     */
    void отпустить() {
        behind = false;
        method_25432();
    }

    @Override
    public void method_25432() {
        // While behind another screen, nothing is freed, so returning needs no reload.
        if (behind) return;
        if (layer != null) { layer.method_1238(); layer = null; }
        if (snapshot != null) { snapshot.method_1238(); snapshot = null; }
        // With art null, a later init builds everything again instead of returning early.
        if (art != null) { art.close(); art = null; }
        // Texture handles and crack keys are dropped with art, so no cache keeps pointing at
        // closed textures.
        liveTex = liveTexLarge = null;
        liveKey = null;
        glints.clear();
        cracks.clear();
        ringCracks.clear();
        crackKeys.clear();
        super.method_25432();
    }
}
