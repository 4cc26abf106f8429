/*
 * Draws one skill branch as a fixed-size canvas that is scaled to the window, with node circles,
 * row links, item icons, an experience bar and a tooltip for the node under the cursor. Each
 * frame, the render method converts the mouse position into canvas coordinates and finds the
 * hovered node, then advances the per-node hover animations and draws everything under one pushed
 * pose. A node's taken state comes from OpenSkills. Points, level and taking a node go through
 * BoryaProgress. The hover, its animation map and the tooltip start time are shared between
 * rendering and clicking.
 */
package net.jalvetra.friend.client.skills;

import java.util.HashMap;
import java.util.Map;

import net.jalvetra.friend.skills.BoryaProgress;
import net.jalvetra.friend.skills.OpenSkills;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_7833;
import net.minecraft.class_8002;

// Экран одной ветки навыков: круги узлов, связи между ними, значки, полоса опыта и подсказка.
@Environment(EnvType.CLIENT)
public class BranchScreen extends class_437 {
    /**
     * Canvas size in units before scaling; FRAME_PAD and HEADER set where the node grid starts
     * inside it.
     */
    private static final int WIDTH = 370, HEIGHT = 244;
    private static final int FRAME_PAD = 9;
    private static final int HEADER = 40;
    private static final int COL_STEP = 70, ROW_STEP = 46;

    // холст фона, чуть больше рамки
    private static final int MAP_W = 374, MAP_H = 253;

    /**
     * The two particle textures are drawn as extra overlays on nodes marked with a sweep or crit
     * sign.
     */
    private static final class_2960 CRIT_TEX = class_2960.method_60656("textures/particle/critical_hit.png");
    private static final class_2960 SWEEP_TEX = class_2960.method_60656("textures/particle/sweep_3.png");
    private static final class_2960 EXP_BACKGROUND_TEX = class_2960.method_60656("hud/experience_bar_background");
    private static final class_2960 EXP_PROGRESS_TEX = class_2960.method_60656("hud/experience_bar_progress");

    /**
     * This screen is shown again when this one closes.
     */
    private final class_437 parent;
    private final Branches.SkillBranch branch;

    public BranchScreen(class_437 parent, Branches.SkillBranch branch) {
        super(class_2561.method_43470(branch.название()));
        this.parent = parent;
        this.branch = branch;
    }

    @Override
    public void method_25419() {
        // закрытие возвращает на родительский экран
        this.field_22787.method_1507(parent);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Placeholder nodes stay ПУСТО; any other node is ЕСТЬ if OpenSkills lists it as opened for
     * this branch and МОЖНО otherwise. МОЖНО here only means not yet taken, because prerequisites
     * are not checked at this point.
     */
    private Branches.Вид availability(Branches.Узел node) {
        if (node.вид() == Branches.Вид.ПУСТО) return Branches.Вид.ПУСТО;
        return OpenSkills.открыт(branch.id(), node.id()) ? Branches.Вид.ЕСТЬ : Branches.Вид.МОЖНО;
    }

    // левый клик по доступному узлу пытается его взять; звук зависит от успеха
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only left clicks on a not-yet-taken hovered node are handled. The click is consumed
        // whether or not taking succeeds, so super never sees it.
        if (button == 0 && hovered != null && availability(hovered) == Branches.Вид.МОЖНО) {
            // BoryaProgress.взять decides whether the node can really be taken (points,
            // prerequisites), and its boolean picks the success sounds or the single failure
            // sound.
            if (BoryaProgress.взять(hovered.id())) {
                this.field_22787.method_1483().method_4873(net.minecraft.class_1109.method_47978(
                        net.minecraft.class_3417.field_15015, 1.0f));
                SkillSounds.звук(net.minecraft.class_3417.field_14627, 0.22, 1.1);
                SkillSounds.звук(net.minecraft.class_3417.field_26980, 0.5, 1.0);
            } else {
                SkillSounds.звук(net.minecraft.class_3417.field_14624.comp_349(), 0.35, 0.7);
            }
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    // центр круга узла в координатах холста
    private static int centerX(Branches.Узел node) {
        // Worked example: column 1 gives 9 + 1 + 70 − 35 = 45, and column 2 gives 115, so columns
        // sit 70 units apart.
        return FRAME_PAD + 1 + node.ст() * COL_STEP - 35;
    }

    private static int centerY(Branches.Узел node) {
        // Row 0 gives 40 + 32 = 72, and row 1 gives 118.
        return HEADER + 32 + node.ряд() * ROW_STEP;
    }

    /**
     * FightScreen's pixels per canvas unit, divided by the window's GUI scale, gives the factor
     * that maps canvas units to GUI coordinates.
     */
    private float scale() {
        net.minecraft.class_1041 window = this.field_22787.method_22683();
        return (float) (FightScreen.пикселейНаТочку(window, WIDTH, HEIGHT) / window.method_4495());
    }

    // ---------- анимация наведения ----------

    private static final int OUT_MS = 160, BACK_MS = 120, TIP_MS = 160;
    /**
     * At lift 1 the main icon grows by 12%.
     */
    private static final float GROW_ICON = 0.12f;

    // value идёт к 1 при наведении на узел и обратно к 0, когда курсор ушёл
    @Environment(EnvType.CLIENT)
    private static final class NodeAnim {
        /**
         * target is 1 while the node is hovered and 0 otherwise. from is the value when the
         * current transition began, and startTime is the clock reading at that moment.
         */
        int target;
        double from, value;
        long startTime = -1;
        boolean running;
    }

    /**
     * Animation state is keyed by node id and created lazily at target 0 and value 0. Nodes with
     * the same id share one entry.
     */
    private final Map<String, NodeAnim> anims = new HashMap<>();
    /**
     * Holds the node currently under the cursor, or null. It is read by clicking, by hover
     * hit-testing and by the tooltip.
     */
    private Branches.Узел hovered;
    /**
     * The clock reading when the hover last moved onto a node; it drives the tooltip pop and its
     * delayed tails.
     */
    private long tipSince;

    private NodeAnim anim(Branches.Узел node) {
        return anims.computeIfAbsent(node.id(), id -> new NodeAnim());
    }

    // плавный выход с небольшим перелётом за 1
    private static double easeOut(double t) {
        // This curve goes from 0 at t = 0 to 1 at t = 1, passing above 1 in between. For example,
        // t = 0.6 gives 1 − 0.173 + 0.272 ≈ 1.10.
        double c1 = 1.70158, c3 = c1 + 1;
        return 1 + c3 * Math.pow(t - 1, 3) + c1 * Math.pow(t - 1, 2);
    }

    private static double smoothstep(double t) {
        // Eases from 0 to 1 with a flat start and end; t = 0.5 gives 0.5.
        return t * t * (3 - 2 * t);
    }

    // номер текстуры круга по стадии анимации
    private static int growLevel(double value) {
        // Example: 0.5 gives level 1, 0.7 gives level 2, and 0.1 gives level 0.
        return value > 0.66 ? 2 : value > 0.2 ? 1 : 0;
    }

    private void setHover(Branches.Узел over, long now) {
        // Every node of the branch is visited so that the previously hovered one is switched back
        // to target 0.
        for (Branches.Узел node : branch.узлы()) {
            NodeAnim a = anim(node);
            int target = node == over ? 1 : 0;
            // A transition restarts only when the target changes, and it starts from the current
            // value. Reversing mid-way therefore continues smoothly instead of jumping.
            if (a.target != target) {
                a.target = target;
                a.from = a.value;
                a.startTime = now;
                a.running = true;
            }
        }
    }

    private void stepAnims(long now) {
        for (NodeAnim a : anims.values()) {
            if (!a.running) continue;
            // t is the fraction of the transition elapsed, capped at 1. Growing takes OUT_MS and
            // shrinking takes BACK_MS.
            double t = Math.min(1, (double) (now - a.startTime) / (a.target == 1 ? OUT_MS : BACK_MS));
            // Growing example: from 0.3, 80 ms into 160 gives t = 0.5, and 0.3 + 0.7 × 1.088 ≈
            // 1.06, so it overshoots. Shrinking example: from 1, 60 ms into 120 gives 1 × (1 −
            // 0.5) = 0.5. The shrink never goes below 0 or above from.
            a.value = a.target == 1 ? a.from + (1 - a.from) * easeOut(t) : a.from * (1 - smoothstep(t));
            // Once t reaches 1 the entry stops updating and keeps its last value.
            a.running = t < 1;
        }
    }

    private Branches.Узел findHover(double x, double y) {
        // у уже наведённого узла зона шире, чтобы курсор не прыгал между соседними кругами
        if (hovered != null
                && Math.hypot(x + 0.5 - centerX(hovered), y + 0.5 - centerY(hovered)) <= 19) {
            return hovered;
        }
        // The first node in list order within 16 units wins, so overlapping zones go to the
        // earlier node.
        for (Branches.Узел node : branch.узлы()) {
            if (Math.hypot(x + 0.5 - centerX(node), y + 0.5 - centerY(node)) <= 16) {
                return node;
            }
        }
        return null;
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        this.method_25420(g, mouseX, mouseY, partialTick);
        long now = net.minecraft.class_156.method_658();
        float k = scale();
        net.minecraft.class_1041 window = this.field_22787.method_22683();
        double gs = window.method_4495();
        double pixels = k * gs;
        // The origin is floored in physical pixels and then divided by the GUI scale, so the
        // canvas starts on a whole pixel. y0 is also pushed down by three canvas units.
        float x0 = (float) (Math.floor((window.method_4489() - WIDTH * pixels) / 2) / gs);
        float y0 = (float) (Math.floor((window.method_4506() - HEIGHT * pixels) / 2 + 3 * pixels) / gs);

        // Mouse coordinates are mapped into canvas units by undoing the translation and the scale
        // that are applied to the pose below.
        Branches.Узел over = findHover((mouseX - x0) / k, (mouseY - y0) / k);
        // The hover sound plays and the tooltip clock resets only when the cursor enters a
        // different node. Moving off all nodes updates the animations but resets neither.
        if (over != hovered) {
            hovered = over;
            setHover(over, now);
            if (over != null) {
                // The pitch is 1.6 scaled by 1 + 0.05 × SkillSounds.разброс(), so it varies a
                // little on each entry.
                SkillSounds.звук(
                        net.minecraft.class_3417.field_15204.comp_349(),
                        0.15, 1.6 * (SkillSounds.разброс() * 0.05 + 1.0));
                tipSince = now;
            }
        }
        // Animations step after the hover update, so a new target takes effect in the same frame.
        stepAnims(now);

        class_4587 pose = g.method_51448();
        // Everything below is drawn in canvas units under this pose and popped at the end, so the
        // canvas transform does not leak into later drawing.
        pose.method_22903();
        pose.method_46416(x0, y0, 0);
        pose.method_22905(k, k, 1);
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        // The background is drawn at (−2, −7) with the larger MAP size, so it spills slightly past
        // the frame.
        g.method_25290(branch.окно(), -2, -7, 0, 0, MAP_W, MAP_H, MAP_W, MAP_H);
        drawLinks(g);
        for (Branches.Узел node : branch.узлы()) {
            drawCircle(g, node, growLevel(anim(node).value));
        }
        // значки рисуются по возрастанию подъёма: поднятый оказывается поверх остальных
        java.util.List<Branches.Узел> sorted = new java.util.ArrayList<>(branch.узлы());
        // List.sort is stable, so nodes with equal values keep the branch's order.
        sorted.sort((a, b) -> Double.compare(anim(a).value, anim(b).value));
        for (Branches.Узел node : sorted) {
            drawIcon(g, node, anim(node).value);
        }
        drawExperience(g);
        if (hovered != null) {
            // The right edge of the screen is converted to canvas units so the tooltip can decide
            // which side of the circle fits.
            drawTip(g, hovered, now, (this.field_22789 - x0) / k);
        }
        pose.method_22909();
    }

    // линии между соседними узлами ряда; белые, если взяты оба
    private void drawLinks(class_332 g) {
        // Only rows 0–3 and columns 1–5 are scanned for links; nodes outside that grid get no
        // link.
        for (int row = 0; row < 4; row++) {
            if (branch.безСвязей().contains(row)) continue;
            Branches.Узел prev = null;
            for (int col = 1; col <= 5; col++) {
                Branches.Узел node = nodeAt(row, col);
                // Missing grid cells are skipped without clearing prev, so a gap links the nodes
                // on either side of it.
                if (node == null) continue;
                if (prev != null) {
                    int x1 = centerX(prev), x2 = centerX(node);
                    int y = centerY(node);
                    boolean on = availability(prev) == Branches.Вид.ЕСТЬ
                            && availability(node) == Branches.Вид.ЕСТЬ;
                    // A translucent dark rectangle, one unit larger on each side, frames the
                    // one-unit line drawn over it.
                    g.method_25294(x1 - 1, y - 1, x2 + 2, y + 2, 0xC7000000);
                    g.method_25294(x1, y, x2 + 1, y + 1, on ? 0xFFFFFFFF : 0xFF828288);
                }
                prev = node;
            }
        }
    }

    private Branches.Узел nodeAt(int row, int col) {
        for (Branches.Узел node : branch.узлы()) {
            // This is a linear scan that returns the first node at that cell, or null if there is
            // none.
            if (node.ряд() == row && node.ст() == col) return node;
        }
        return null;
    }

    // тень круга, золотая подложка у взятых узлов и сам круг
    private void drawCircle(class_332 g, Branches.Узел node, int grow) {
        int cx = centerX(node), cy = centerY(node);
        g.method_51452();
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();
        // The shadow is 52 units square and placed at −26/−24, so it sits two units lower and
        // wider than the 48-unit circle.
        g.method_52706(net.jalvetra.friend.McFriend.id("skills/branch_shadow"), cx - 26, cy - 24, 52, 52);
        net.jalvetra.friend.client.skills.Branches.Вид av = availability(node);
        if (av == Branches.Вид.ЕСТЬ) {
            // The gold underlay and the circle share the grow suffix 0–2, so both change stage
            // together.
            g.method_52706(net.jalvetra.friend.McFriend.id("skills/branch_gold_" + grow), cx - 24, cy - 24, 48, 48);
        }
        g.method_52706(net.jalvetra.friend.McFriend.id(
                av == Branches.Вид.ПУСТО ? "skills/branch_empty_" + grow : "skills/borya_3_" + grow),
                cx - 24, cy - 24, 48, 48);
    }

    // Значок узла: тени, веер дополнительных предметов при подъёме, сам предмет и наложения.
    private void drawIcon(class_332 g, Branches.Узел node, double lift) {
        // Placeholder nodes get only a grey question mark and no item, shadows or fan.
        if (node.вид() == Branches.Вид.ПУСТО) {
            g.method_51433(this.field_22793, "?", centerX(node) - 2, centerY(node) - 4, 0x9A9A9A, true);
            return;
        }
        float cx = centerX(node) + node.sx();
        // lift can pass 1 because of the overshoot; it is clamped at 0 before it moves the icon up
        // and the shadow offset out.
        float cy = centerY(node) + node.sy() - (float) Math.max(0, lift);
        // At lift 1 the front icon scales by 1.12 while the shadow copies scale only by 1.04.
        float scale = 1.0f + GROW_ICON * (float) lift;
        float maxScale = 1.0f + 0.04f * (float) lift;
        float bob = 2.0f + (float) Math.max(0, lift);   // сдвиг тени растёт с подъёмом
        // Fan copies fade in four times faster than the lift: lift 0.1 gives 0.4, and anything
        // from 0.25 up is fully visible.
        float ghost = (float) Math.min(1, Math.max(0, lift * 4));
        // Shadow alpha goes from 0.6 at rest to 0.5 at lift 1.
        float ghostStrength = 0.6f - 0.1f * (float) Math.max(0, lift);

        boolean ghosts = !node.веер().isEmpty() && lift > 0.001;
        if (ghosts) {
            for (Branches.FanItem item : node.веер()) {
                // These are black shadow silhouettes of the fan items (colour 0,0,0), offset by
                // bob and rotated by the fan angle scaled with lift.
                drawItem(g, item.что(), cx + bob, cy + bob, maxScale, item.угол() * (float) lift,
                        node.рукX(), node.рукY(), 0, 0, 0, 0, ghost * ghostStrength);
            }
        }
        // The main icon's black shadow is drawn at depth 1, above the fan shadows at depth 0.
        drawItem(g, node.значок(), cx + bob, cy + bob, maxScale, 0, node.рукX(), node.рукY(),
                1.0f, 0, 0, 0, ghostStrength);
        if (ghosts) {
            for (Branches.FanItem item : node.веер()) {
                drawItem(g, item.что(), cx, cy, scale, item.угол() * (float) lift,
                        node.рукX(), node.рукY(), 2.0f, 1, 1, 1, ghost);
            }
        }
        if (node.знак() == Branches.NodeMark.ВЗМАХ) {
            // The layers go by depth: fan items at 2, sweep at 3, main icon at 4 and crit at 400,
            // so crit stays on top of everything.
            drawOverlay(g, SWEEP_TEX, cx, cy, scale, 0, 0, 16, 32, 3.0f, 0.75f);
        }
        drawItem(g, node.значок(), cx, cy, scale, 0, node.рукX(), node.рукY(), 4.0f, 1, 1, 1, 1);
        if (node.знак() == Branches.NodeMark.КРИТ) {
            drawOverlay(g, CRIT_TEX, cx, cy, scale, 8, 0, 8, 8, 400.0f, 1.0f);
        }
    }

    private void drawItem(class_332 g, class_1799 stack, float x, float y, float scale, float angle, float handX, float handY,
            float z, float red, float green, float blue, float alpha) {
        class_4587 pose = g.method_51448();
        pose.method_22903();
        // поворот вокруг точки хвата (handX, handY)
        pose.method_46416(x + handX * scale, y + handY * scale, z);
        if (angle != 0) {
            pose.method_22907(class_7833.field_40718.rotationDegrees(angle));
        }
        pose.method_46416(-16 * scale - handX * scale, -16 * scale - handY * scale, 0);
        pose.method_22905(2 * scale, 2 * scale, 1);
        // The shader colour tints or darkens the item and is reset to white afterwards, so later
        // drawing is not tinted.
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(red, green, blue, alpha);
        g.method_51427(stack, 0, 0);
        g.method_51452();
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1, 1, 1, 1);
        pose.method_22909();
    }

    private void drawOverlay(class_332 g, class_2960 tex, float x, float y, float scale,
            int u, int v, int size, int texSize, float z, float alpha) {
        class_4587 pose = g.method_51448();
        pose.method_22903();
        // The overlay is centred on (x, y) the same way as items, but without rotation.
        pose.method_46416(x - 16 * scale, y - 16 * scale, z);
        pose.method_22905(2 * scale, 2 * scale, 1);
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1, 1, 1, alpha);
        g.method_25293(tex, u, v, size, size, 0, 0, texSize, texSize, texSize, texSize);
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1, 1, 1, 1);
        pose.method_22909();
    }

    // полоса опыта 182×5, свободные очки справа и заработанный уровень над полосой
    private void drawExperience(class_332 g) {
        // originX is the bar centre, so the 182-wide bar runs from x = 94 to x = 276.
        int originX = 185;
        int originY = 40;
        g.method_51452();
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();
        g.method_52706(EXP_BACKGROUND_TEX, originX - 91, originY, 182, 5);
        // Example: a progress fraction of 0.5 gives a 91-unit fill. The fill is floored, so only a
        // full share fills the bar completely.
        int barW = (int) Math.floor(182 * BoryaProgress.доля());
        if (barW > 0) {
            g.method_52708(EXP_PROGRESS_TEX, 182, 5, 0, 0, originX - 91, originY, barW, 5);
        }
        int points = BoryaProgress.очки();
        if (points > 0) {
            String text = "Очки: " + points;
            // The points text is right-aligned so that it ends at x = 353.
            g.method_51433(this.field_22793, text, 353 - this.field_22793.method_1727(text), originY - 2, 0x80FF20, true);
        }
        // число с чёрной обводкой: четыре смещённые копии и сверху цветная
        String level = String.valueOf(BoryaProgress.заработано());
        // The level number is centred on the bar, one unit right of its centre, and sits nine
        // units above it.
        int textX = originX - this.field_22793.method_1727(level) / 2 + 1;
        int textY = originY - 9;
        g.method_51433(this.field_22793, level, textX + 1, textY, 0x000000, false);
        g.method_51433(this.field_22793, level, textX - 1, textY, 0x000000, false);
        g.method_51433(this.field_22793, level, textX, textY + 1, 0x000000, false);
        g.method_51433(this.field_22793, level, textX, textY - 1, 0x000000, false);
        g.method_51433(this.field_22793, level, textX, textY, 0x80FF20, false);
    }

    // имя предыдущего узла в том же ряду, для подсказки о недоступном узле
    private String previousName(Branches.Узел node) {
        // The previous column in the same row is looked up; when no node is there the result is
        // empty.
        Branches.Узел prev = nodeAt(node.ряд(), node.ст() - 1);
        return prev == null ? "" : prev.имя().toLowerCase(java.util.Locale.ROOT);
    }

    // строки подсказки: имя, описание, пометки и состояние узла
    private java.util.List<FightScreen.Строка> lines(Branches.Узел node) {
        if (node.вид() == Branches.Вид.ПУСТО) {
            // Placeholder nodes get only a header built from the row name and the column number,
            // plus a grey note.
            return java.util.List.of(
                    new FightScreen.Строка(branch.ряды().get(node.ряд()) + " — ступень "
                            + node.ст(), 0xFFFFFF),
                    new FightScreen.Строка("Что здесь будет — решим.", 0xAAAAAA));
        }
        final FightScreen.Строка status;
        if (availability(node) == Branches.Вид.ЕСТЬ) {
            status = new FightScreen.Строка("Взято", 0x55FF55);
        } else if (BoryaProgress.доступен(node.id())) {
            status = new FightScreen.Строка("Можно взять — нужно очко", 0xFFAA00);
            // Only this status line has tails, so only it animates in drawTip.
            status.хвост = "твое";
            status.хвост2 = ". Нагибайся";
        } else {
            status = new FightScreen.Строка("Сначала: " + previousName(node), 0x8A8A8A);
        }
        java.util.List<FightScreen.Строка> list = new java.util.ArrayList<>(java.util.List.of(
                new FightScreen.Строка(node.имя(), 0xFFFFFF),
                new FightScreen.Строка(node.что(), 0xAAAAAA)));
        // Warning lines go between the description and the status, so the status always comes
        // last.
        if (Branches.ЗАБАГОВАНЫ.contains(node.id())) {
            list.add(new FightScreen.Строка("Пока очень забаговано", 0xFF5555));
        }
        if (!node.место()) {
            list.add(new FightScreen.Строка("Место в древе — не решено", 0x8A8A8A));
        }
        list.add(status);
        return list;
    }

    // Подсказка над наведённым узлом: всплывает с перелётом, а хвосты строки
    // проявляются спустя несколько секунд после наведения.
    private void drawTip(class_332 g, Branches.Узел node, long now, float rightLimit) {
        // The lines are rebuilt on every frame, so the tail fields set below are computed from the
        // clock each time rather than kept.
        java.util.List<FightScreen.Строка> lines = lines(node);
        // Tail timing starts six seconds after the hover began.
        double elapsed = now - tipSince - 6000;
        for (FightScreen.Строка line : lines) {
            if (line.хвост == null) continue;
            // Each tail first widens the box over 300 ms, then fades in over 2500 ms. The second
            // tail follows the same timing 7.8 s later, starting 13.8 s after the hover.
            line.шире = FightScreen.зажать(elapsed / 300.0, 0, 1);
            line.хвостА = smoothstep(FightScreen.зажать((elapsed - 300.0) / 2500.0, 0, 1));
            double elapsed2 = elapsed - 7800.0;
            line.шире2 = FightScreen.зажать(elapsed2 / 300.0, 0, 1);
            line.хвост2А = smoothstep(FightScreen.зажать((elapsed2 - 300.0) / 2500.0, 0, 1));
        }

        int w = 0;
        for (FightScreen.Строка line : lines) w = Math.max(w, lineWidth(line));
        // One line gets height 8; otherwise 10 per line, so three lines give 30.
        int h = lines.size() == 1 ? 8 : lines.size() * 10;

        int cx = centerX(node), cy = centerY(node);
        int ay = cy - 12;
        // справа от круга, если помещается, иначе слева
        boolean toRight = cx + 12 + w + 8 <= rightLimit;
        int boxX = toRight ? cx + 12 : cx - 12;
        int x = toRight ? boxX + 4 : boxX - w - 4;
        int y = ay - h - 4;

        double p = Math.min(1, (now - tipSince) / (double) TIP_MS);
        // On the first frame p is 0 and easeOut(0) is 0, so the tooltip is skipped until it has
        // grown a little.
        double pop = Math.max(0, easeOut(p));
        if (pop < 0.01) return;

        class_4587 pose = g.method_51448();
        pose.method_22903();
        // Translating to the anchor, scaling, and translating back makes the pop grow from the box
        // corner next to the circle. Depth 400 keeps it above the icons.
        pose.method_46416(boxX, ay, 400);
        pose.method_22905((float) pop, (float) pop, 1);
        pose.method_46416(-boxX, -ay, 0);
        class_8002.method_47946(g, x, y, w, h, 0);

        int lineY = y;
        for (int i = 0; i < lines.size(); i++) {
            FightScreen.Строка line = lines.get(i);
            int color = 0xFF000000 | line.c;
            g.method_51433(this.field_22793, line.t, x, lineY, color, true);
            if (line.хвост != null) {
                drawText(g, line.хвост, x + this.field_22793.method_1727(line.t) + 4, lineY,
                        FightScreen.сАльфой(color, line.хвостА));
            }
            if (line.хвост2 != null && line.хвост2А > 0) {
                // The second tail starts right after the first tail's full width, even while the
                // box is still widening.
                int tailX = x + this.field_22793.method_1727(line.t) + 4 + this.field_22793.method_1727(line.хвост);
                drawText(g, line.хвост2, tailX, lineY, FightScreen.сАльфой(color, line.хвост2А));
                // картинка после второго хвоста проявляется вместе с ним
                com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1, 1, 1, (float) line.хвост2А);
                FightScreen.картинка(g, FightScreen.ТРОЛЛЬ,
                        tailX + this.field_22793.method_1727(line.хвост2) + 4, lineY + 4 - 6.0,
                        FightScreen.КАРТИНКА_Ш, 12.0, 0, 0, 68, 64, 68, 64);
                com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1, 1, 1, 1);
            }
            lineY += 10 + (i == 0 ? 2 : 0);      // после заголовка отступ чуть больше
        }
        pose.method_22909();
    }

    // ширина строки с учётом уже раскрытой части хвостов
    private int lineWidth(FightScreen.Строка line) {
        int w = this.field_22793.method_1727(line.t);
        if (line.хвост != null && line.шире > 0) {
            // Example: a 40-unit tail at шире 0.5 adds round(44 × 0.5) = 22 units, so the box
            // widens smoothly with the tail.
            w += (int) Math.round((4.0 + this.field_22793.method_1727(line.хвост)) * line.шире);
        }
        if (line.хвост2 != null && line.шире2 > 0) {
            w += (int) Math.round((this.field_22793.method_1727(line.хвост2) + 4 + FightScreen.КАРТИНКА_Ш) * line.шире2);
        }
        return w;
    }

    private void drawText(class_332 g, String s, int x, int y, int argb) {
        // The alpha byte is taken from ARGB; text with alpha below 4 is skipped entirely.
        if ((argb >>> 24) < 4) return;      // почти прозрачный текст не рисуем
        g.method_51433(this.field_22793, s, x, y, argb, true);
    }
}
