/*
 * Client screen for the fight skill tree, built like MineScreen: fifteen nodes in five columns
 * (swords, armour, tricks and foes) divided by four chain walls with locks. Every frame it works
 * out its whole-pixel scale, advances clock(), which runs one phase at a time (opening, taking a
 * node, unlocking a wall or nodes), and draws the scene in window points. Real progress lives in
 * FightProgress; the screen keeps its own shown walls and nodes, which lag behind it so that each
 * newly reachable wall or node is revealed by an animation, and saves them back. It also holds the
 * drawing helpers and small types the other skill screens share; the curves, shards, sparks and
 * plain drawing it has in common with MineScreen are MineScreen's.
 */
package net.jalvetra.friend.client.skills;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.skills.FightProgress;
import net.jalvetra.friend.skills.OpenSkills;
import net.jalvetra.friend.skills.SkillTiers;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1041;
import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_7923;
import net.minecraft.class_8002;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Окно навыков боя: мечи, броня, приёмы и враги по столбцам, стены-цепи с замками между ними
 * и подсказки к узлам. Здесь же общие помощники рисования для экранов навыков.
 */
@Environment(EnvType.CLIENT)
public class FightScreen extends class_437 {
    /** Окно ОШ × ОВ точек, F — рама. */
    static final int ОШ = 376, ОВ = 250, F = 12;
    /** Шапка, ширина столбца и шаг рядов. */
    static final int ШП = 40, КОЛ = 70, ШАГ = 46;
    /** Ступени узлов от ВЕРХ до НИЗ; ДХ сдвигает столбцы, шов стены с — на ДХ + с·КОЛ. */
    static final int ВЕРХ = 52, ДХ = 13, НИЗ = 238;
    /**
     * Centre of the ОШ × ОВ window in points; the window grows around it while opening, and the
     * title is centred on its x.
     */
    static final float CX = 188, CY = 125;
    /** Поле вокруг окна при выборе масштаба: там лежит тень. */
    private static final int ПОЛЕ = 20;

    /**
     * Uses the same texture as MineScreen. The tooltip draws it after the second tail at
     * КАРТИНКА_Ш × 12 points.
     */
    static final class_2960 ТРОЛЛЬ = MineScreen.ТРОЛЛЬ;
    /** Картинка после второго хвоста подсказки: 68 × 64 высотой 12 — шириной 13. */
    static final int КАРТИНКА_Ш = 13;
    /**
     * A 10 × 14 lock sprite. Closed nodes draw it at that size, and the wall locks draw it doubled
     * to 20 × 28. Node shards cut 2 × 2 pieces out of it, treating it as a 10 × 14 texture.
     */
    private static final class_2960 ЗАМОК = class_2960.method_60656("container/cartography_table/locked");
    /**
     * The shadow circle drawn 52 × 52 behind each 48 × 48 ring, offset two points right of the
     * ring.
     */
    private static final class_2960 ТЕНЬ_КРУЖКА = McFriend.id("skills/branch_shadow");
    /**
     * The experience bar sprites are drawn 182 × 5 points; the progress sprite is cropped to the
     * earned width.
     */
    private static final class_2960 ОПЫТ_ФОН = class_2960.method_60656("hud/experience_bar_background");
    private static final class_2960 ОПЫТ = class_2960.method_60656("hud/experience_bar_progress");

    // ── общие помощники ──────────────────────────────────────────────────────

    /**
     * Сколько целых пикселей окна игры на точку, чтобы окно {@code w × h} с полем для тени
     * уместилось целиком; не меньше одного.
     */
    static int пикселейНаТочку(class_1041 окно, int w, int h) {
        // Tries one more whole pixel per point while the window plus a ПОЛЕ margin on each side
        // still fits. For a 1920 × 1080 window and 416 × 290 with margins: 3 × 416 = 1248 and 3 ×
        // 290 = 870 fit, but 4 × 290 = 1160 > 1080, so the result is 3. If even one pixel per
        // point does not fit, it still returns 1.
        int p = 1;
        while ((p + 1) * (w + 2 * ПОЛЕ) <= окно.method_4489() && (p + 1) * (h + 2 * ПОЛЕ) <= окно.method_4506()) {
            p++;
        }
        return p;
    }

    /**
     * Clamps x into [от, до]; if от exceeds до, the result is от.
     */
    static double зажать(double x, double от, double до) {
        return Math.max(от, Math.min(до, x));
    }

    /** Умножает альфу цвета ARGB на {@code a} (0..1). */
    static int сАльфой(int argb, double a) {
        // Scales only the top byte, rounding; for example 0xFF at a = 0.5 gives round(127.5) =
        // 128. a is clamped to 0..1, so the alpha never leaves 0..255.
        int аа = (int) Math.round(((argb >>> 24) & 0xFF) * зажать(a, 0, 1));
        return (аа << 24) | (argb & 0xFFFFFF);
    }

    /**
     * Часть текстуры {@code u, v, uw × vh} размера {@code tw × th} в прямоугольник
     * {@code x, y, w × h} в дробных точках, через текущую позу.
     */
    static void картинка(class_332 g, class_2960 tex, double x, double y, double w, double h,
                         int u, int v, int uw, int vh, int tw, int th) {
        // Delegates to MineScreen, so both screens draw fractional-point images the same way.
        MineScreen.drawImage(g, tex, x, y, w, h, u, v, uw, vh, tw, th);
    }

    /**
     * Затухающее качание пружины через {@code t} секунд: начинается с {@code размах} без
     * скорости, гаснет как e^(−затухание·t) с частотой {@code частота} рад/с.
     */
    static double качание(double t, double размах, double затухание, double частота) {
        // Times at or before the start give the full amplitude, so the curve joins a preceding
        // rise without a jump.
        if (t <= 0) return размах;
        // The sine term weighted by затухание/частота cancels the cosine's slope at t = 0, so the
        // spring leaves its start value with zero velocity. With the taking animation's 0.16, 9
        // and 24.17 rad/s, it has decayed to about 0.16·e⁻⁹ ≈ 0.00002 after one second.
        return размах * Math.exp(-затухание * t)
                * (Math.cos(частота * t) + затухание / частота * Math.sin(частота * t));
    }

    /** Строка подсказки: текст, цвет и два хвоста, которые проявляются после долгого наведения. */
    @Environment(EnvType.CLIENT)
    static final class Строка {
        final String t;
        final int c;
        /**
         * Extra text shown after t once the mouse has stayed long enough; it is null for every
         * line except the "can take" status line built in строки.
         */
        String хвост;
        String хвост2;
        /** Насколько раскрыты хвосты (ширина) и насколько видны (альфа), 0..1. */
        double шире, шире2, хвостА, хвост2А;

        Строка(String t, int c) {
            this.t = t;
            this.c = c;
        }
    }

    /** Повторяемые случайности: одно зерно — одна и та же последовательность (Парк — Миллер). */
    @Environment(EnvType.CLIENT)
    static final class SeededRandom {
        /**
         * The modulus 2³¹ − 1; states stay between 1 and M − 1.
         */
        private static final double M = 2147483647;
        private double s;

        SeededRandom(double зерно) {
            // Uses the integer part of the absolute seed. A seed reducing to 0 is moved to M − 1,
            // because a zero state would stay zero forever under multiplication.
            s = Math.floor(Math.abs(зерно)) % M;
            if (s <= 0) s += M - 1;
        }

        /** Следующее число от 0 до 1. */
        double next() {
            // Every product of a state below 2³¹ and 16807 is below 2⁴⁶, so it is exact in a
            // double and the modulo is exact too.
            s = (s * 16807) % M;
            // Maps states 1..M − 1 to 0 ≤ r < 1, since the largest state gives (M − 2)/(M − 1).
            return (s - 1) / (M - 1);
        }
    }

    // ── узлы ─────────────────────────────────────────────────────────────────

    /** Узел: место в сетке, значок-предмет, узел перед ним и тексты подсказки. */
    @Environment(EnvType.CLIENT)
    record Узел(String id, int ряд, int ст, String предмет, String нужен, String имя, String шутка,
                String даёт) {
        float cx() {
            // Centres column ст between seams ст − 1 and ст. Column 1 lands at 13 + 70 − 35 = 48,
            // and column 3 at 188, which is CX.
            return ДХ + ст * КОЛ - КОЛ / 2f;
        }

        float cy() {
            // Row 0 is at y 75 and each row is ШАГ lower, so row 3 is at 213.
            return 75f + ряд * ШАГ;
        }
    }

    /**
     * Мечи в ряду 0 и броня в ряду 1 идут по порядку, приёмы и враги в ряду 2 зависят только от
     * стен, размах в ряду 3 — от железного меча. До стены с взято должно быть
     * {@link FightProgress#НУЖНО}[с − 1] узлов: 2, 5, 9 и 12, по числу узлов в столбцах до неё.
     */
    static final List<Узел> УЗЛЫ = List.of(
            new Узел("м1", 0, 1, "wooden_sword", null, "Деревянный меч",
                    "Меч из досок. Боря сначала принял его за палку для игры и долго гонял им бабочек.",
                    "Боря научится драться деревянным мечом."),
            new Узел("м2", 0, 2, "stone_sword", null, "Каменный и золотой меч",
                    "Каменный бьёт крепче, а золотой красивее. Только золотой ломается раньше, чем Боря успевает им похвастаться.",
                    "Боря научится драться каменным и золотым мечом."),
            new Узел("м3", 0, 3, "iron_sword", null, "Железный меч",
                    "Настоящее оружие! С ним Боря перестал прятаться у тебя за спиной. Ну, почти перестал.",
                    "Боря научится драться железным мечом."),
            new Узел("м4", 0, 4, "diamond_sword", null, "Алмазный меч",
                    "Блестит так, что зомби щурятся. Боря уверен, что это они от страха.",
                    "Боря научится драться алмазным мечом."),
            new Узел("м5", 0, 5, "netherite_sword", null, "Незеритовый меч",
                    "Самый тяжёлый меч на свете. Боря держит его двумя лапами и очень старается не уронить.",
                    "Боря научится драться незеритовым мечом."),
            new Узел("б1", 1, 2, "leather_chestplate", null, "Кожаная и кольчужная броня",
                    "Кожаная куртка греет, кольчуга звенит. Боря звенит громче всех и очень этим горд.",
                    "Боря научится носить кожаную и кольчужную броню."),
            new Узел("б2", 1, 3, "iron_chestplate", null, "Железная и золотая броня",
                    "В железной броне Боря похож на рыцаря. Маленького, пушистого и очень серьёзного.",
                    "Боря научится носить железную и золотую броню."),
            new Узел("б3", 1, 4, "diamond_chestplate", null, "Алмазная броня",
                    "Алмазы Боря обычно несёт тебе. Но эти он оставит себе, ладно?",
                    "Боря научится носить алмазную броню."),
            new Узел("б4", 1, 5, "netherite_chestplate", null, "Незеритовая броня",
                    "Её не берёт ни стрела, ни лава, ни крипер. Только почесать Борю за ухом теперь не выйдет.",
                    "Боря научится носить незеритовую броню."),
            new Узел("щит", 2, 1, "shield", null, "Щит",
                    "Боря прячется за щитом целиком, только хвост торчит.",
                    "Боря научится закрываться щитом от ударов и стрел."),
            new Узел("прыжок", 2, 2, "rabbit_foot", null, "Прыжок",
                    "Коты прыгают лучше всех. Теперь Боря прыгает ещё и с мечом: сверху и очень больно.",
                    "Боря научится бить в прыжке, сильнее обычного."),
            new Узел("лук", 2, 3, "bow", null, "Лук",
                    "Боря долго не понимал, зачем отпускать стрелу, если можно оставить её себе. Потом понял.",
                    "Боря научится стрелять из лука, если у него есть стрелы."),
            new Узел("крипер", 2, 4, "creeper_head", null, "Криперы",
                    "Шипение за спиной Боря теперь слышит раньше тебя.",
                    "Боря научится драться с криперами и отбегать, пока они не взорвались."),
            new Узел("скелеты", 2, 5, "skeleton_skull", null, "Скелеты",
                    "Скелеты стреляют издалека, а Боря научился подбираться к ним зигзагом.",
                    "Боря научится драться со скелетами и уходить от их стрел."),
            new Узел("размах", 3, 3, "iron_sword", "м3", "Размах",
                    "Один взмах, и все вокруг отлетают. Боря называет это «кошачий веер».",
                    "Боря научится бить мечом с размаху, задевая всех рядом."));

    /** Ряды, узлы которых не связаны с соседями по ряду. */
    private static final Set<Integer> БЕЗ_СВЯЗЕЙ = Set.of(2, 3);

    /**
     * Linear search by id over the fifteen nodes; it returns null for an id that no node has.
     */
    private static Узел узел(String id) {
        for (Узел n : УЗЛЫ) {
            if (n.id().equals(id)) return n;
        }
        return null;
    }

    /** Вид узла: взят, можно взять или закрыт. */
    @Environment(EnvType.CLIENT)
    enum Вид { ЕСТЬ, МОЖНО, НЕТ }

    /** Узел, который надо взять перед этим, или null. */
    private static Узел предыдущий(Узел n) {
        // An explicit нужен wins. This is how размах in row 3 depends on м3, although its row has
        // no links.
        if (n.нужен() != null) return узел(n.нужен());
        if (БЕЗ_СВЯЗЕЙ.contains(n.ряд())) return null;
        // Otherwise the predecessor is the node one column to the left in the same row. б1 in
        // column 2 has no row-1 node in column 1, so it has none, and neither has м1.
        for (Узел m : УЗЛЫ) {
            if (m.ряд() == n.ряд() && m.ст() == n.ст() - 1) return m;
        }
        return null;
    }

    /** Сколько узлов взято в столбцах до {@code ст} включительно. */
    private static int взятоДо(int ст) {
        // Counts taken nodes in every column up to ст, not just the last one, which matches the
        // cumulative НУЖНО thresholds.
        int k = 0;
        for (Узел n : УЗЛЫ) {
            if (n.ст() <= ст && FightProgress.взят(n.id())) k++;
        }
        return k;
    }

    /** Сколько ещё узлов взять, чтобы открылась стена после столбца {@code после}. */
    private static int стенеНадо(int после) {
        // Clamped at 0, so extra taken nodes never make the count negative. For example, wall 1
        // needs 2; with м1 and щит taken this gives 2 − 2 = 0, and the wall is open.
        return Math.max(0, FightProgress.НУЖНО[после - 1] - взятоДо(после));
    }

    private static boolean стенаОткрыта(int после) {
        return стенеНадо(после) == 0;
    }

    /** Не взят, стены перед ним открыты и предыдущий взят. */
    private static boolean доступен(Узел n) {
        // A node already taken is never "available", so nextUnlock and the shown-node bookkeeping
        // treat it separately.
        if (FightProgress.взят(n.id())) return false;
        // Uses real progress rather than shownWalls. A node can therefore be available before its
        // wall's unlock animation has run.
        for (int с = 1; с < n.ст(); с++) {
            if (!стенаОткрыта(с)) return false;
        }
        Узел п = предыдущий(n);
        return п == null || FightProgress.взят(п.id());
    }

    private static class_1799 предмет(String имя) {
        // Looks up the icon item in the item registry by its vanilla id.
        return new class_1799(class_7923.field_41178.method_10223(class_2960.method_60656(имя)));
    }

    // ── состояние ────────────────────────────────────────────────────────────

    private final SkillsScreen родитель;
    /** Что уже показано: открытые стены и узлы; отстают от FightProgress. */
    private final Set<Integer> shownWalls = new HashSet<>();
    /**
     * Ids of nodes already revealed on screen. Anything available but missing here is revealed
     * later by an unlock animation.
     */
    private final Set<String> shownNodes = new HashSet<>();
    /** Предметы-значки по id узла. */
    private final Map<String, class_1799> значки = new HashMap<>();

    /**
     * A sentinel meaning the opening has not started; it differs from −1 (finished) and from any
     * real millisecond time.
     */
    private static final long НАЧАТЬ = Long.MIN_VALUE;
    /** Начало открытия; {@link #НАЧАТЬ} до первого кадра, −1 после конца. */
    private long openedAt = НАЧАТЬ;
    /**
     * Keys of opening sounds already played, so MineScreen.once fires each of them only once per
     * screen.
     */
    private final Set<String> openedOnce = new HashSet<>();
    /** Окно закрыто возвратом к родителю. */
    private boolean назад;

    /** Тайминги в мс: открытие, взятие, отпирание. */
    private static final double ОКНО_МС = 320, КРУЖКИ_С = 260, КРУЖКИ_МЕЖДУ = 70, РЯДЫ_МЕЖДУ = 25,
            КРУЖКИ_МС = 560, УПРУГОСТЬ = 1.25, ПЕРИОД = 0.8, ВСПЫШКА_МС = 760,
            ТРЯСКА_МС = 450, ТРЯСКА_СИЛА = 1.5, ЛОМКА_МС = 900, ПОДЪЁМ_С = 530, ПОДЪЁМ_МС = 900,
            СВЕТ_С = 750, СВЕТЛЕЕТ_МС = 400, УЗЛЫ_С = 1150, ТРЯСКА_УЗЛА = 250, МЕЖДУ_ЗАМКАМИ = 300,
            МЕЖДУ_ВЗЯТЫМ = 150;
    /**
     * Base volume of the lock sounds; node locks play at a half or 0.6 of it.
     */
    private static final double ГРОМ_ЗАМОК = 0.25;
    /** Затемнение столбца по числу закрытых стен перед ним. */
    private static final double[] ТУСКЛОСТЬ = {0.0, 0.45, 0.65, 0.80, 0.90};

    /** Стена и узлы, которые сейчас отпираются. */
    @Environment(EnvType.CLIENT)
    private static final class Отпир {
        /**
         * The wall being unlocked, 1..4, or 0 when only nodes are revealed without a wall.
         */
        final int с;
        final List<Ломается> ломаются;
        /**
         * Set to the frame time by clock on the first frame of this unlock, so the animation
         * starts with drawing rather than with the call that queued it.
         */
        long t0 = -1;
        /**
         * Keys of the unlock sounds already played.
         */
        final Set<String> было = new HashSet<>();

        Отпир(int с, List<Ломается> ломаются) {
            this.с = с;
            this.ломаются = ломаются;
        }
    }

    /**
     * A node revealed by an unlock and the millisecond its lock starts shaking, counted from the
     * unlock's t0.
     */
    @Environment(EnvType.CLIENT)
    private record Ломается(Узел n, double t) {}

    /**
     * At most one unlock runs at a time. Each one chains the next through unlocked() →
     * nextUnlock().
     */
    private Отпир unlock;

    /** Узел, который сейчас берут. */
    @Environment(EnvType.CLIENT)
    private static final class Взятие {
        final Узел n;
        final long t0;
        /**
         * Set on the first clock frame after the click. Until then вид still reports МОЖНО,
         * although FightProgress already counts the node as taken.
         */
        boolean вспыхнул;
        final Set<String> было = new HashSet<>();
        /**
         * Built once per taking from the node id, so the same node always throws the same sparks.
         */
        final List<MineScreen.Искра> искры;

        Взятие(Узел n, long t0) {
            this.n = n;
            this.t0 = t0;
            this.искры = искры(n);
        }
    }

    private Взятие taking;

    /**
     * Per-node hover animation values from 0 to 1, created lazily by ход.
     */
    private final Map<String, MineScreen.Ход> hoverStates = new HashMap<>();
    private Узел hovered;
    /**
     * Time the current hover began; the tooltip pop-in and its delayed tails are measured from it.
     */
    private long подсказкаС = -1;
    /**
     * Hover rise and fall in ms, tooltip pop-in in ms, and the wrap width of tooltip text in
     * points.
     */
    private static final int ВЫЕЗД = 160, ВОЗВРАТ = 120, ПОДСКАЗКА_МС = 160, ПЕРЕНОС = 190;
    private static final double РОСТ_ЗНАЧКА = 0.12;

    /**
     * scale converts points to GUI units, and x0, y0 is the window's top-left corner in GUI units;
     * layout recomputes them.
     */
    private float scale = 1, x0, y0;
    /**
     * Window pixels per point, used to snap drawn positions to whole pixels.
     */
    private double pixelScale = 1;
    /**
     * The mouse as a whole point cell in window coordinates; it is −1 until the first mouse
     * update.
     */
    private double mouseGridX = -1, mouseGridY = -1;
    /**
     * Nested clip rectangles in window pixels; each one is already intersected with the one below
     * it.
     */
    private final Deque<int[]> scissorStack = new ArrayDeque<>();

    /**
     * Static, so every screen instance shares the same shard shapes.
     */
    private static final List<List<MineScreen.Осколок>> wallShards = new ArrayList<>();
    private static final List<List<MineScreen.Осколок>> nodeShards = new ArrayList<>();

    static {
        // One shard set per wall, indexed by wall − 1, and four node sets that unlocks reuse by
        // node index modulo 4. Each set gets its own seed.
        for (int i = 0; i < 4; i++) {
            wallShards.add(MineScreen.shards(4, 11 + 13 * i));
            nodeShards.add(MineScreen.shards(2, 211 + 17 * i));
        }
    }

    public FightScreen(SkillsScreen родитель) {
        super(class_2561.method_43470("Бой"));
        this.родитель = родитель;
        // Builds the icon stacks once, keyed by node id, so drawing does no registry lookups.
        for (Узел n : УЗЛЫ) значки.put(n.id(), предмет(n.предмет()));
        // Показ сохранён с прошлого раза; иначе всё уже доступное считается показанным.
        List<Integer> с = FightProgress.показСтенки();
        List<String> у = FightProgress.показУзлы();
        // Both saved lists are needed. Otherwise everything already open is counted as shown and
        // saved, so a first visit plays no unlock animations.
        if (с != null && у != null) {
            shownWalls.addAll(с);
            shownNodes.addAll(у);
        } else {
            for (int i = 1; i <= 4; i++) {
                if (стенаОткрыта(i)) shownWalls.add(i);
            }
            for (Узел n : УЗЛЫ) {
                if (доступен(n) || FightProgress.взят(n.id())) shownNodes.add(n.id());
            }
            запомнитьПоказ();
        }
    }

    private void запомнитьПоказ() {
        // Copies the sets into fresh lists for FightProgress.
        FightProgress.показать(new ArrayList<>(shownWalls), new ArrayList<>(shownNodes));
    }

    private boolean стенаЗакрыта(int после) {
        // Goes by what has been shown, not by real progress. A wall that FightProgress has opened
        // still draws closed until its unlock finishes.
        return !shownWalls.contains(после);
    }

    private boolean заСтеной(int ст) {
        // True if any wall left of column ст is still shown closed.
        for (int с = 1; с < ст; с++) {
            if (стенаЗакрыта(с)) return true;
        }
        return false;
    }

    private Вид вид(Узел n) {
        // The node being taken keeps its "available" look until clock marks the flash as started.
        if (taking != null && taking.n == n && !taking.вспыхнул) return Вид.МОЖНО;
        if (FightProgress.взят(n.id())) return Вид.ЕСТЬ;
        return shownNodes.contains(n.id()) ? Вид.МОЖНО : Вид.НЕТ;
    }

    private boolean открыт(Узел n) {
        return вид(n) != Вид.НЕТ;
    }

    // ── экран ────────────────────────────────────────────────────────────────

    @Override
    public void method_25410(class_310 mc, int w, int h) {
        // Resizes the parent as well, because it is drawn underneath this screen every frame.
        родитель.method_25410(mc, w, h);
        super.method_25410(mc, w, h);
    }

    @Override
    public void method_25419() {
        // Marks the close as a return, so the removal hook below does not call отпустить on the
        // parent.
        назад = true;
        field_22787.method_1507(родитель);
    }

    @Override
    public void method_25432() {
        // При любом уходе всё доступное засчитывается показанным.
        засчитатьВсё();
        if (!назад) родитель.отпустить();
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private void засчитатьВсё() {
        for (int i = 1; i <= 4; i++) {
            // The same rule as the constructor's fallback. It also drops any running unlock so
            // that no stale animation survives.
            if (стенаОткрыта(i)) shownWalls.add(i);
        }
        for (Узел n : УЗЛЫ) {
            if (доступен(n) || FightProgress.взят(n.id())) shownNodes.add(n.id());
        }
        unlock = null;
        запомнитьПоказ();
    }

    private void layout() {
        class_1041 окно = field_22787.method_22683();
        // p is whole framebuffer pixels per point, and gs is the GUI scale factor.
        int p = пикселейНаТочку(окно, ОШ, ОВ);
        double gs = окно.method_4495();
        // Points to GUI units. For example p = 3 and gs = 2 give 1.5.
        scale = (float) (p / gs);
        // Centres in framebuffer pixels and floors before dividing by gs, so the window's edge
        // falls on a whole pixel. For 1920 wide: floor((1920 − 1128)/2) = 396 pixels, which is 198
        // GUI units.
        x0 = (float) (Math.floor((окно.method_4489() - ОШ * p) / 2.0) / gs);
        // The same centring vertically, moved down by three points (3·p pixels).
        y0 = (float) (Math.floor((окно.method_4506() - ОВ * p) / 2.0 + 3 * p) / gs);
        pixelScale = p;
    }

    private double snapPixel(double v) {
        // Rounds to the nearest window pixel expressed in points. With p = 3, 10.4 becomes
        // round(31.2)/3 ≈ 10.333.
        return Math.round(v * pixelScale) / pixelScale;
    }

    private void setMouse(double mouseX, double mouseY) {
        // Runs layout first, because a click can arrive before the frame that would have updated
        // x0, y0 and scale.
        layout();
        // Floors to a whole point cell; findHover adds 0.5 to measure from the cell's centre.
        mouseGridX = Math.floor((mouseX - x0) / scale);
        mouseGridY = Math.floor((mouseY - y0) / scale);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int кнопка) {
        if (кнопка == 0) {
            setMouse(mouseX, mouseY);
            // A click on any node is consumed, even when взять refuses it.
            Узел n = findHover();
            if (n != null) {
                взять(n);
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, кнопка);
    }

    private void взять(Узел n) {
        // Clicks are ignored while the window opens, a wall or nodes unlock, or another node's
        // taking animation runs.
        if (openedAt != -1 || unlock != null || taking != null) return;
        if (вид(n) != Вид.МОЖНО) return;
        // When FightProgress refuses the node, only a short sound plays and no animation starts.
        if (!FightProgress.взять(n.id())) {
            SkillSounds.звук(class_3417.field_14624.comp_349(), 0.35, 0.7);
            return;
        }
        // Starts the taking animation. clock then plays its sounds and, 760 ms later, looks for
        // unlocks it caused.
        taking = new Взятие(n, class_156.method_658());
    }

    /** Следующее отпирание: первая открывшаяся непоказанная стена с узлами за ней или узлы без стены. */
    private void nextUnlock() {
        // Waits until the opening has ended and no other unlock is running; the end of each phase
        // calls this again.
        if (openedAt != -1 || unlock != null) return;
        int с = 0;
        // Picks the lowest wall that is open in progress but not yet shown, so several opened
        // walls play one after another from left to right.
        for (int i = 1; i <= 4; i++) {
            if (стенаЗакрыта(i) && стенаОткрыта(i)) {
                с = i;
                break;
            }
        }
        List<Узел> кто = new ArrayList<>();
        for (Узел n : УЗЛЫ) {
            // With a wall, only newly available nodes directly behind it join. Without one, only
            // newly available nodes not behind any shown-closed wall join, such as размах once м3
            // is taken.
            if (!shownNodes.contains(n.id()) && доступен(n)
                    && (с > 0 ? n.ст() == с + 1 : !заСтеной(n.ст()))) {
                кто.add(n);
            }
        }
        // Returns when there is nothing to reveal, so no empty unlock is queued.
        if (с == 0 && кто.isEmpty()) return;
        кто.sort(Comparator.comparingInt(Узел::ст).thenComparingInt(Узел::ряд));
        List<Ломается> ломаются = new ArrayList<>();
        for (int j = 0; j < кто.size(); j++) {
            // Nodes are sorted by column then row, and their locks break 300 ms apart. After a
            // wall they start at 1150 ms; without one they start at 150 ms. Wall 1 with м2, б1 and
            // прыжок gives 1150, 1450 and 1750.
            ломаются.add(new Ломается(кто.get(j), (с > 0 ? УЗЛЫ_С : МЕЖДУ_ВЗЯТЫМ) + j * МЕЖДУ_ЗАМКАМИ));
        }
        // Drops the hover so its tooltip and lifted icon fall back; findHover returns null while
        // the unlock runs.
        hovered = null;
        навести(null, class_156.method_658());
        unlock = new Отпир(с, ломаются);
    }

    private double unlockEnd() {
        // With a wall, the longest wall phase is the chain rise, 530 + 900 = 1430 ms. The others
        // end at 1350 and 1150 ms.
        double t = unlock.с > 0 ? Math.max(ТРЯСКА_МС + ЛОМКА_МС, Math.max(ПОДЪЁМ_С + ПОДЪЁМ_МС, СВЕТ_С + СВЕТЛЕЕТ_МС)) : 0;
        // Each node lock ends 250 ms of shaking plus 900 ms of shards after its start. A node
        // starting at 1750 ms keeps the unlock running until 2900 ms.
        for (Ломается л : unlock.ломаются) t = Math.max(t, л.t() + ТРЯСКА_УЗЛА + ЛОМКА_МС);
        return t;
    }

    private void unlocked() {
        Отпир о = unlock;
        unlock = null;
        // Checks real progress again before marking the wall and nodes shown, then saves and
        // chains to the next pending unlock.
        if (о.с > 0 && стенаОткрыта(о.с)) shownWalls.add(о.с);
        for (Ломается л : о.ломаются) {
            if (доступен(л.n()) || FightProgress.взят(л.n().id())) shownNodes.add(л.n().id());
        }
        запомнитьПоказ();
        nextUnlock();
    }

    private static double ringStart(int ст, int ряд) {
        // Start time of a node's ring pop in the opening. Column 3, row 2 starts at 260 + 140 + 50
        // = 450 ms.
        return КРУЖКИ_С + (ст - 1) * КРУЖКИ_МЕЖДУ + ряд * РЯДЫ_МЕЖДУ;
    }

    /**
     * The latest ring to start is column 5, row 2, at 590 ms. With its 560 ms pop the opening
     * lasts 1150 ms, longer than the window's 320 ms growth.
     */
    private static double openEnd() {
        double t = ОКНО_МС;
        for (Узел n : УЗЛЫ) t = Math.max(t, ringStart(n.ст(), n.ряд()) + КРУЖКИ_МС);
        return t;
    }

    private void clock(long now) {
        // Times the opening from the first drawn frame, not from construction.
        if (openedAt == НАЧАТЬ) openedAt = now;
        // The else-if chain allows one phase per frame, in this order: opening, taking, unlocking.
        // Hover handling below runs in every phase.
        if (openedAt != -1) {
            double t = now - openedAt;
            MineScreen.once(openedOnce, "окно", 0, t, () -> SkillSounds.звук(class_3417.field_48793, 0.25, 1));
            // One sound per column as that column's row-0 ring starts, pitched 1.0, 1.1 … 1.4 from
            // left to right.
            for (int i = 0; i < 5; i++) {
                int ii = i;
                MineScreen.once(openedOnce, "кружки" + i, КРУЖКИ_С + i * КРУЖКИ_МЕЖДУ, t,
                        () -> SkillSounds.звук(class_3417.field_15197, 0.05, 1 + 0.10 * ii));
            }
            // When the opening ends, −1 marks it done, and the first queued unlock can start.
            if (t >= openEnd()) {
                openedAt = -1;
                nextUnlock();
            }
        } else if (taking != null) {
            double т = now - taking.t0;
            MineScreen.once(taking.было, "взял", 0, т, () -> SkillSounds.звук(class_3417.field_22463, 0.40, 1 + SkillSounds.разброс() * 0.05));
            MineScreen.once(taking.было, "очко", 30, т, () -> SkillSounds.звук(class_3417.field_14627, 0.22, 1.10));
            taking.вспыхнул = true;
            // Taking a node can open a wall or make new nodes available, so nextUnlock runs once
            // the flash is over.
            if (т >= ВСПЫШКА_МС) {
                taking = null;
                nextUnlock();
            }
        } else if (unlock != null) {
            // Starts the unlock's clock on its first frame.
            if (unlock.t0 < 0) unlock.t0 = now;
            double тз = now - unlock.t0;
            звукиОтпирания(тз);
            if (тз >= unlockEnd()) unlocked();
        }
        // findHover returns null during the opening and unlocks, so this also clears the hover
        // then.
        Узел н = findHover();
        if (н != hovered) {
            hovered = н;
            навести(н, now);
            if (н != null) {
                // A hover sound and a fresh tooltip timer play only when the mouse moves onto a
                // different node, not on every frame spent over it.
                SkillSounds.звук(class_3417.field_15204.comp_349(), 0.15, 1.6 * (1 + SkillSounds.разброс() * 0.05));
                подсказкаС = now;
            }
        }
        stepHover(now);
    }

    private void звукиОтпирания(double тз) {
        Отпир о = unlock;
        // The wall sounds follow the drawn timeline: shaking at 0, breaking at 450 ms (ТРЯСКА_МС)
        // and the chain rising at 530 ms.
        if (о.с > 0) {
            MineScreen.once(о.было, "тряска", 0, тз,
                    () -> SkillSounds.звук(class_3417.field_15191.comp_349(), ГРОМ_ЗАМОК, 1));
            MineScreen.once(о.было, "поломка", ТРЯСКА_МС, тз, () -> SkillSounds.звук(class_3417.field_15075, ГРОМ_ЗАМОК, 0.90));
            MineScreen.once(о.было, "цепь", ПОДЪЁМ_С, тз, () -> SkillSounds.звук(class_3417.field_48793, ГРОМ_ЗАМОК, 1));
        }
        for (int j = 0; j < о.ломаются.size(); j++) {
            Ломается л = о.ломаются.get(j);
            int jj = j;
            // Each node lock sounds when it starts shaking and again when it breaks 250 ms later,
            // and the break pitch rises 0.10 per node in order.
            MineScreen.once(о.было, "узел-тряска" + j, л.t(), тз,
                    () -> SkillSounds.звук(class_3417.field_15191.comp_349(), ГРОМ_ЗАМОК / 2, 1.25));
            MineScreen.once(о.было, "узел-ломка" + j, л.t() + ТРЯСКА_УЗЛА, тз,
                    () -> SkillSounds.звук(class_3417.field_15075, ГРОМ_ЗАМОК * 0.6, 1.15 + 0.10 * jj));
        }
    }

    // ── наведение ────────────────────────────────────────────────────────────

    private MineScreen.Ход ход(Узел n) {
        // Creates the hover state on first use.
        return hoverStates.computeIfAbsent(n.id(), id -> new MineScreen.Ход());
    }

    private void навести(Узел над, long now) {
        for (Узел n : УЗЛЫ) {
            MineScreen.Ход х = ход(n);
            // The hovered node aims for 1 and every other node for 0.
            int цель = n == над ? 1 : 0;
            // An animation restarts only when its target changes, and it starts from the current
            // value, so reversing mid-way does not jump.
            if (х.цель != цель) {
                х.цель = цель;
                х.от = х.v;
                х.t0 = now;
                х.идёт = true;
            }
        }
    }

    private void stepHover(long now) {
        for (MineScreen.Ход х : hoverStates.values()) {
            if (!х.идёт) continue;
            // Progress from 0 to 1 over 160 ms when rising or 120 ms when falling.
            double t = Math.min(1, (now - х.t0) / (double) (х.цель == 1 ? ВЫЕЗД : ВОЗВРАТ));
            // Rising eases with overshoot from the start value to 1; falling scales the start
            // value down to 0 with a smoothstep.
            х.v = х.цель == 1 ? х.от + (1 - х.от) * MineScreen.easeOvershootDefault(t) : х.от * (1 - MineScreen.smoothstep(t));
            // Stops at t = 1, so idle states are skipped on later frames.
            х.идёт = t < 1;
        }
    }

    private Узел findHover() {
        // No hover during the opening or an unlock; hover is still allowed while a node is being
        // taken.
        if (openedAt != -1 || unlock != null) return null;
        // The current node stays hovered within 19 points, but a new node needs the mouse within
        // 16. The tooltip therefore does not flicker at a ring's edge.
        if (hovered != null
                && Math.hypot(mouseGridX + 0.5 - hovered.cx(), mouseGridY + 0.5 - hovered.cy()) <= 19) {
            return hovered;
        }
        for (Узел n : УЗЛЫ) {
            // The first node in list order within 16 points wins.
            if (Math.hypot(mouseGridX + 0.5 - n.cx(), mouseGridY + 0.5 - n.cy()) <= 16) return n;
        }
        return null;
    }

    // ── кадр ─────────────────────────────────────────────────────────────────

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        // layout and setMouse run before clock, so hover is tested against this frame's geometry.
        long now = class_156.method_658();
        layout();
        setMouse(mouseX, mouseY);
        clock(now);
        // t is ms since the opening began, or infinity once it has finished. тз is ms into the
        // current unlock, or −1 when none has started.
        double t = openedAt == -1 ? Double.POSITIVE_INFINITY : now - openedAt;
        double тз = unlock == null || unlock.t0 < 0 ? -1 : now - unlock.t0;
        // Fades the darkening in over the first 300 ms of the opening.
        double аф = Double.isInfinite(t) ? 1 : MineScreen.smoothstep(зажать(t / 300, 0, 1));
        // Родитель позади, без наведения, под размытием и затемнением.
        родитель.method_25394(g, -10000, -10000, partialTick);
        g.method_51452();
        field_22787.field_1773.method_57796(partialTick);
        field_22787.method_1522().method_1235(false);
        // The darkening alpha goes through the shader colour, and the next line resets it, so
        // later drawing is not faded.
        RenderSystem.setShaderColor(1, 1, 1, (float) аф);
        картинка(g, MineScreen.ЗАТЕМНЕНИЕ, 0, 0, field_22789, field_22790, 0, 0, 512, 288, 512, 288);
        RenderSystem.setShaderColor(1, 1, 1, 1);
        class_4587 pose = g.method_51448();
        // Everything in scene is drawn in points: translated to the window corner and scaled by
        // points-per-GUI-unit.
        pose.method_22903();
        pose.method_46416(x0, y0, 0);
        pose.method_22905(scale, scale, 1);
        scene(g, t, тз, now);
        // The tooltip appears only when the window is fully open and no unlock runs. The screen's
        // right edge and top edge are converted into points so it can flip to stay visible.
        if (Double.isInfinite(t) && unlock == null && hovered != null) {
            подсказка(g, hovered, now, (field_22789 - x0) / scale, -y0 / scale);
        }
        pose.method_22909();
        // Restores the shader colour and blending for whatever is drawn after this screen.
        RenderSystem.setShaderColor(1, 1, 1, 1);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    private void scene(class_332 g, double t, double тз, long now) {
        boolean открыто = Double.isInfinite(t);
        class_4587 pose = g.method_51448();
        // Окно вырастает из середины с перелётом.
        double м = открыто ? 1 : MineScreen.progress(t, 0, ОКНО_МС);
        if (м <= 0.001) return;
        pose.method_22903();
        // Scales around the window centre rather than its top-left corner.
        pose.method_22904(CX, CY, 0);
        pose.method_22905((float) м, (float) м, 1);
        pose.method_22904(-CX, -CY, 0);
        // Layers from back to front: a soft shadow, a dark outline snapped to whole pixels, the
        // frame, an inner border, the background, then the header band with its lower separator
        // line.
        MineScreen.fillRect(g, -6, -6, ОШ + 6, ОВ + 6, 0x60000000);
        MineScreen.fillRect(g, snapPixel(-2), snapPixel(-2), snapPixel(ОШ + 2), snapPixel(ОВ + 2), 0xFF1A0F0C);
        MineScreen.fillRect(g, 0, 0, ОШ, ОВ, 0xFF5A3426);
        MineScreen.fillRect(g, F - 2, F - 2, ОШ - F + 2, ОВ - F + 2, 0xFF2B1813);
        MineScreen.fillRect(g, F, F, ОШ - F, ОВ - F, 0xFF100C0E);
        MineScreen.fillRect(g, F, F, ОШ - F, F + ШП, 0xFF1E1416);
        MineScreen.fillRect(g, F, F + ШП - 1, ОШ - F, F + ШП, 0xFF3A2420);
        заголовок(g);
        опыт(g);
        pose.method_22909();
        // Links, rings, icons and locks wait until the window has finished growing.
        if (!открыто && t < ОКНО_МС) return;
        связи(g, t);
        List<Узел> видны = new ArrayList<>();
        Map<Узел, Double> мера = new HashMap<>();
        for (Узел n : УЗЛЫ) {
            // Each ring pops elastically from its own ringStart. Values within 0.005 of 1 snap to
            // exactly 1, so the settled rings draw unscaled.
            double q = открыто ? 1 : (t - ringStart(n.ст(), n.ряд())) / КРУЖКИ_МС;
            double к = q <= 0 ? 0 : q >= 1 ? 1 : MineScreen.elastic(q, УПРУГОСТЬ, ПЕРИОД);
            if (Math.abs(к - 1) < 0.005) к = 1;
            if (к > 0.001) {
                видны.add(n);
                мера.put(n, к);
            }
        }
        // The node being taken is drawn by взятиеКадр instead, and only after the opening.
        Узел берётся = taking != null && открыто ? taking.n : null;
        // Every ring is drawn before any icon, so a lifted icon is never hidden under a
        // neighbouring ring.
        for (Узел n : видны) {
            if (n == берётся) continue;
            double к = мера.get(n);
            pose.method_22903();
            pose.method_22904(n.cx(), n.cy(), 0);
            pose.method_22905((float) к, (float) к, 1);
            RenderSystem.enableBlend();
            g.method_52706(ТЕНЬ_КРУЖКА, -26, -24, 52, 52);
            g.method_52706(кольцо(n, открыто ? MineScreen.рост(ход(n).v) : 0, false), -24, -24, 48, 48);
            pose.method_22909();
        }
        g.method_51452();
        List<Узел> поПорядку = new ArrayList<>(видны);
        // Icons are sorted by hover value and lifted 30 z-units per step, so a hovered or rising
        // icon draws above the rest.
        поПорядку.sort(Comparator.comparingDouble(n1 -> ход(n1).v));
        int слой = 0;
        for (Узел n : поПорядку) {
            pose.method_22903();
            pose.method_46416(0, 0, 30 + 30 * слой++);
            if (n == берётся) {
                взятиеКадр(g, n, now);
            } else {
                double к = мера.get(n);
                pose.method_22903();
                pose.method_22904(n.cx(), n.cy(), 0);
                pose.method_22905((float) к, (float) к, 1);
                pose.method_22904(-n.cx(), -n.cy(), 0);
                // The hover lift applies only once a ring has fully popped.
                значок(g, n, открыто && к == 1 ? ход(n).v : 0);
                замок(g, n, тз);
                pose.method_22909();
            }
            pose.method_22909();
        }
        pose.method_22903();
        // Curtain, chains, wall locks and shards are drawn at z 600, above all icons.
        pose.method_46416(0, 0, 600);
        завеса(g, t, тз);
        if (тз >= 0) осколкиЗамков(g, тз);
        pose.method_22909();
    }

    private void заголовок(class_332 g) {
        String имя = "Бой · ступень " + SkillTiers.ступень(OpenSkills.БОЙ);
        // Centred on CX by measured text width, with a one-point outline.
        outlineText(g, имя, CX - field_22793.method_1727(имя) / 2.0, F + 6, 0xFFF0503F, 1);
    }

    /** Полоса опыта боя с уровнем над ней и очками справа. */
    private void опыт(class_332 g) {
        // The bar is 182 points wide and centred on x 188, under the header's title.
        int ox = 188, oy = 43;
        RenderSystem.enableBlend();
        g.method_52706(ОПЫТ_ФОН, ox - 91, oy, 182, 5);
        // The fill is floored to whole points, so a share of 0.5 gives 91. With a zero fill
        // nothing more is drawn.
        int пw = (int) Math.floor(182f * FightProgress.доля());
        if (пw > 0) g.method_52708(ОПЫТ, 182, 5, 0, 0, ox - 91, oy, пw, 5);
        String ур = String.valueOf(FightProgress.уровень());
        outlineText(g, ур, ox - field_22793.method_1727(ур) / 2.0 + 1, oy - 9, 0xFF80FF20, 1);
        int очки = FightProgress.очки();
        if (очки > 0) {
            String тк = "Очки: " + очки;
            // Points are right-aligned to x 356 and shown only when there are any.
            text(g, тк, 356 - field_22793.method_1727(тк), oy - 2, 0xFF80FF20, true);
        }
    }

    private class_2960 кольцо(Узел n, int рост, boolean белое) {
        // The texture depends on column, hover growth step and state. A taken column-3 node at
        // growth 0 uses ring_3_0; untaken nodes add _dark, and the flash adds _white.
        return McFriend.id("skills/fight/ring_" + n.ст() + "_" + рост
                + (белое ? "_white" : вид(n) == Вид.ЕСТЬ ? "" : "_dark"));
    }

    /** Связи по рядам и обходные к узлам с {@code нужен}; во время открытия тянутся. */
    private void связи(class_332 g, double t) {
        boolean открыто = Double.isInfinite(t);
        for (Узел b : УЗЛЫ) {
            Узел a = предыдущий(b);
            if (a == null) continue;
            double доля = 1;
            if (!открыто) {
                // During the opening, a link grows from 150 ms after its first ring starts until
                // 150 ms after its second. Math.max(1, …) guards against both rings starting
                // together.
                double t0 = ringStart(a.ст(), a.ряд()) + 150, t1 = ringStart(b.ст(), b.ряд()) + 150;
                доля = зажать((t - t0) / Math.max(1, t1 - t0), 0, 1);
            }
            if (доля <= 0) continue;
            // A link is white only when both of its nodes are open; otherwise it is grey.
            int цвет = открыт(a) && открыт(b) ? 0xFFFFFFFF : 0xFF828288;
            int ax = (int) a.cx(), ay = (int) a.cy(), bx = (int) b.cx(), by = (int) b.cy();
            if (ay == by) {
                линия(g, ax, ay, ax + (int) Math.round((bx - ax) * доля), ay, цвет);
            } else {
                // Обход слева от узла-предшественника: вниз по x − 26, потом вправо к узлу.
                int x = ax - 26;
                линия(g, ax, ay, x, ay, цвет);
                int низ = ay + (int) Math.round((by - ay) * доля);
                линия(g, x, ay, x, низ, цвет);
                if (доля >= 1) линия(g, x, by, bx, by, цвет);
            }
        }
    }

    private void линия(class_332 g, int xa, int ya, int xb, int yb, int цвет) {
        int x0 = Math.min(xa, xb), x1 = Math.max(xa, xb), y0 = Math.min(ya, yb), y1 = Math.max(ya, yb);
        // A black border one point wider on each side, then the one-point coloured line. Both
        // include their end points, hence the +1 and +2.
        g.method_25294(x0 - 1, y0 - 1, x1 + 2, y1 + 2, 0xC7000000);
        g.method_25294(x0, y0, x1 + 1, y1 + 1, цвет);
    }

    /** Значок узла: тень, предмет, при наведении приподнят и чуть больше; не взятый темнее. */
    private void значок(class_332 g, Узел n, double f) {
        Вид в = вид(n);
        // Taken icons are full brightness and closed ones 0.3. Available ones start at 0.45 and
        // reach 1 when fully hovered.
        double свет = в == Вид.ЕСТЬ ? 1 : в == Вид.МОЖНО ? 0.45 + 0.55 * зажать(f, 0, 1) : 0.3;
        double к = 1 + РОСТ_ЗНАЧКА * f;
        // The icon rises by the hover value. Its shadow adds the rise back, so it stays 2 points
        // below the node centre and only grows slightly and lightens from 0.6 to 0.5 alpha.
        double cx = n.cx(), cy = n.cy() - Math.max(0, f);
        предмет(g, n, cx, cy + 2 + Math.max(0, f), 1 + 0.04 * f, 0, 0.6 - 0.1 * f);
        предмет(g, n, cx, cy, к, свет, 1);
    }

    /** Предмет узла 32 × 32 с центром в (x, y); {@code свет} 0 — чёрная тень с альфой {@code a}. */
    private void предмет(class_332 g, Узел n, double x, double y, double мас, double свет, double a) {
        class_4587 pose = g.method_51448();
        pose.method_22903();
        // Items render 16 units wide. Scaling by 2·мас makes them 32·мас points, and the offset of
        // 16·мас centres them on (x, y).
        pose.method_22904(x - 16 * мас, y - 16 * мас, 0);
        pose.method_22905((float) (2 * мас), (float) (2 * мас), 1);
        RenderSystem.setShaderColor((float) свет, (float) свет, (float) свет, (float) a);
        g.method_51427(значки.get(n.id()), 0, 0);
        // Flushes the item before resetting the shader colour, so the tint or black shadow applies
        // to it.
        g.method_51452();
        RenderSystem.setShaderColor(1, 1, 1, 1);
        pose.method_22909();
    }

    /** Замочек на закрытом узле; при отпирании дрожит, потом разлетается. */
    private void замок(class_332 g, Узел n, double тз) {
        // Only nodes shown as closed carry a lock.
        if (вид(n) != Вид.НЕТ) return;
        double dx = 0, dy = 0;
        if (unlock != null && тз >= 0) {
            for (Ломается л : unlock.ломаются) {
                if (л.n() != n) continue;
                // Once its shaking time has passed, the lock is no longer drawn; its shards take
                // over in осколкиЗамков.
                if (тз >= л.t() + ТРЯСКА_УЗЛА) return;
                if (тз >= л.t()) {
                    double τ = тз - л.t();
                    // A small wobble of 0.8 points sideways with a 40 ms period and 0.3 points
                    // vertically with 33 ms.
                    dx = 0.8 * Math.sin(τ / 40 * 2 * Math.PI);
                    dy = 0.3 * Math.sin(τ / 33 * 2 * Math.PI);
                }
            }
        }
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_22904(n.cx() - 5 + dx, n.cy() - 7 + dy, 0);
        RenderSystem.enableBlend();
        // A black copy at 70% alpha, offset one point down-right, serves as the lock's shadow.
        RenderSystem.setShaderColor(0, 0, 0, 0.7f);
        g.method_52706(ЗАМОК, 1, 1, 10, 14);
        g.method_51452();
        RenderSystem.setShaderColor(1, 1, 1, 1);
        g.method_52706(ЗАМОК, 0, 0, 10, 14);
        pose.method_22909();
    }

    /** Затемнение столбцов за закрытыми стенами, цепи стен и большие замки с числом. */
    private void завеса(class_332 g, double t, double тз) {
        boolean открыто = Double.isInfinite(t);
        // Clips the dimming and chains to the inner area above the bottom row line НИЗ.
        pushScissor(g, F, F, ОШ - F, НИЗ);
        for (int i = 1; i < 5; i++) {
            int k = 0;
            boolean сОтпиром = false;
            // k counts shown-closed walls left of column i + 1 and picks its darkness. With walls
            // 1–3 closed, column 4 gets 0.80.
            for (int с = 1; с <= i; с++) {
                if (стенаЗакрыта(с)) {
                    k++;
                    if (unlock != null && unlock.с == с) сОтпиром = true;
                }
            }
            if (k == 0) continue;
            double тс = ТУСКЛОСТЬ[k];
            // While one of those walls unlocks, the dimming eases one step lighter, to ТУСКЛОСТЬ[k
            // − 1], between 750 and 1150 ms.
            if (сОтпиром && тз >= 0) {
                double p = MineScreen.smoothstep(зажать((тз - СВЕТ_С) / СВЕТЛЕЕТ_МС, 0, 1));
                тс = ТУСКЛОСТЬ[k] + (ТУСКЛОСТЬ[k - 1] - ТУСКЛОСТЬ[k]) * p;
            }
            // The strip for column i + 1 spans from 1 + i·70 to 1 + (i + 1)·70 inside the frame;
            // the last one runs to the inner right edge.
            int xa = 1 + i * КОЛ, xb = i == 4 ? ОШ - 2 * F : 1 + (i + 1) * КОЛ;
            g.method_25294(F + xa, ВЕРХ, F + xb, НИЗ, сАльфой(0xFF08060A, тс));
        }
        // Цепь висит до низа, пока стена закрыта, и поднимается при отпирании.
        int поднята = 68;
        for (int с = 1; с <= 4; с++) {
            double конец = стенаЗакрыта(с) ? НИЗ : поднята;
            if (unlock != null && тз >= 0 && unlock.с == с) {
                // While a wall unlocks, its chain end rises from НИЗ to the stub following
                // chainProgress, starting 530 ms in.
                конец = НИЗ - (НИЗ - поднята) * MineScreen.chainProgress((тз - ПОДЪЁМ_С) / ПОДЪЁМ_МС);
            }
            double длина = конец - ВЕРХ;
            if (длина <= 0) continue;
            int шов = ДХ + с * КОЛ;
            // Aligns the 12-point link grid to the chain's lower end. As the chain shortens, its
            // links move up with it instead of being cut by a fixed grid. For the full length of
            // 186: (240 − 186) % 12 = 6, so links start at y 46 and the last one ends at 238.
            double ys = ВЕРХ - (240 - длина) % 12;
            // Two passes: first a half-black copy offset one point, then the chain itself. Each is
            // clipped to the chain's current length.
            for (int тень = 1; тень >= 0; тень--) {
                pushScissor(g, шов - 3 + тень, ВЕРХ + тень, шов + 3 + тень, ВЕРХ + тень + длина);
                if (тень == 1) RenderSystem.setShaderColor(0, 0, 0, 0.5f);
                for (double y = ys; y < ВЕРХ + длина; y += 12) {
                    картинка(g, MineScreen.ЦЕПЬ, шов - 3 + тень, y + тень, 6, 12, 0, 0, 6, 12, 6, 12);
                }
                RenderSystem.setShaderColor(1, 1, 1, 1);
                popScissor(g);
            }
        }
        popScissor(g);
        class_4587 pose = g.method_51448();
        for (int с = 1; с <= 4; с++) {
            boolean отпир = unlock != null && тз >= 0 && unlock.с == с;
            // A wall lock is skipped once its wall is shown open. During an unlock it disappears
            // after the 450 ms shake, when its shards appear.
            if (!стенаЗакрыта(с) && !отпир || отпир && тз >= ТРЯСКА_МС) continue;
            // Wall locks pop in with the row-0 ring of the column to their right.
            double q = открыто ? 1 : (t - ringStart(с + 1, 0)) / КРУЖКИ_МС;
            double м = q <= 0 ? 0 : q >= 1 ? 1 : MineScreen.elastic(q, УПРУГОСТЬ, ПЕРИОД);
            if (м <= 0.001) continue;
            double dx = 0, dy = 0;
            if (отпир) {
                // The shake starts at 35% strength and reaches ТРЯСКА_СИЛА by the end of the
                // shake.
                double сила = ТРЯСКА_СИЛА * Math.min(1, 0.35 + тз / ТРЯСКА_МС);
                dx = сила * Math.sin(тз / 45 * 2 * Math.PI);
                dy = 0.35 * сила * Math.sin(тз / 37 * 2 * Math.PI);
            }
            // Shows how many more nodes open the wall, and 0 while it is breaking.
            String число = String.valueOf(отпир ? 0 : стенеНадо(с));
            pose.method_22903();
            pose.method_22904(ДХ + с * КОЛ + dx, 145 + dy, 0);
            pose.method_22905((float) м, (float) м, 1);
            // The doubled lock is 20 × 28 points, so the offset centres it on the seam at y 145.
            // The number is centred in its 20-point width 17 points down.
            pose.method_46416(-10, -14, 0);
            pose.method_22903();
            pose.method_22905(2, 2, 1);
            RenderSystem.enableBlend();
            RenderSystem.setShaderColor(0, 0, 0, 0.49f);
            g.method_52706(ЗАМОК, 1, 1, 10, 14);
            g.method_51452();
            RenderSystem.setShaderColor(1, 1, 1, 1);
            g.method_52706(ЗАМОК, 0, 0, 10, 14);
            pose.method_22909();
            outlineText(g, число, Math.round(10 - (field_22793.method_1727(число) - 1) / 2.0), 17, -1, 1);
            pose.method_22909();
        }
    }

    /** Осколки разбитых замков стены и узлов. */
    private void осколкиЗамков(class_332 g, double тз) {
        if (unlock == null) return;
        pushScissor(g, F, F, ОШ - F, НИЗ);
        // Wall shards start at the end of the wall shake, and node shards at each node's shake
        // end. Times are passed in seconds.
        if (unlock.с > 0) {
            груда(g, wallShards.get(unlock.с - 1), ДХ + unlock.с * КОЛ, 145, (тз - ТРЯСКА_МС) / 1000, 4);
        }
        for (int j = 0; j < unlock.ломаются.size(); j++) {
            Ломается л = unlock.ломаются.get(j);
            груда(g, nodeShards.get(j % nodeShards.size()), л.n().cx(), л.n().cy(),
                    (тз - л.t() - ТРЯСКА_УЗЛА) / 1000, 2);
        }
        popScissor(g);
    }

    private void груда(class_332 g, List<MineScreen.Осколок> куски, double x0, double y0, double τ, int кус) {
        // Shards live 0.9 s. They stay opaque for the first 66% and then fade. At τ = 0.75: 1 −
        // (0.75 − 0.594)/0.306 ≈ 0.49.
        double T = ЛОМКА_МС / 1000;
        if (τ < 0 || τ > T) return;
        double а = τ < T * 0.66 ? 1 : Math.max(0, 1 - (τ - T * 0.66) / (T * 0.34));
        class_4587 pose = g.method_51448();
        RenderSystem.setShaderColor(1, 1, 1, (float) а);
        for (MineScreen.Осколок о : куски) {
            double x = snapPixel(x0 + о.x0() + о.vx() * τ);
            // The same falling rule as the sparks: start offset plus velocity·τ plus 450·τ² points
            // of drop.
            double y = snapPixel(y0 + о.y0() + о.vy() * τ + 450 * τ * τ);
            // Size 4 cuts 4 × 4 pieces from the 20 × 28 ЗАМОК_НОЛЬ image. Any other size cuts 2 ×
            // 2 pieces from the 10 × 14 lock sprite.
            if (кус == 4) {
                картинка(g, MineScreen.ЗАМОК_НОЛЬ, x, y, 4, 4, о.u(), о.v(), 4, 4, 20, 28);
                continue;
            }
            pose.method_22903();
            pose.method_22904(x, y, 0);
            RenderSystem.enableBlend();
            g.method_52708(ЗАМОК, 10, 14, о.u(), о.v(), 0, 0, 2, 2);
            pose.method_22909();
        }
        g.method_51452();
        RenderSystem.setShaderColor(1, 1, 1, 1);
    }

    /** Кадр взятия: толчок масштаба с качанием, белая вспышка кольца и искры. */
    private void взятиеКадр(class_332 g, Узел n, long now) {
        double т = now - taking.t0;
        // For 70 ms the scale eases out to 1.16, reaching 1.12 at 35 ms, then swings back through
        // the spring. Values within 0.004 of 1 snap to 1.
        double s = т < 70 ? 1 + 0.16 * (1 - Math.pow(1 - т / 70, 2))
                : 1 + качание((т - 70) / 1000, 0.16, 9.0, 24.1660973353061);
        if (Math.abs(s - 1) < 0.004) s = 1;
        // A white ring overlay starting at 0.9 alpha falls quadratically to zero by 260 ms.
        double бел = т < 260 ? 0.9 * Math.pow(1 - т / 260, 2) : 0;
        double f = ход(n).v;
        int р = MineScreen.рост(f);
        float cx = n.cx(), cy = n.cy();
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(cx, cy, 0);
        pose.method_22905((float) s, (float) s, 1);
        RenderSystem.enableBlend();
        g.method_52706(ТЕНЬ_КРУЖКА, -26, -24, 52, 52);
        g.method_52706(кольцо(n, р, false), -24, -24, 48, 48);
        if (бел > 0) {
            g.method_51452();
            RenderSystem.setShaderColor(1, 1, 1, (float) бел);
            g.method_52706(кольцо(n, р, true), -24, -24, 48, 48);
            g.method_51452();
            RenderSystem.setShaderColor(1, 1, 1, 1);
        }
        pose.method_46416(-cx, -cy, 0);
        значок(g, n, f);
        pose.method_22909();
        // Sparks are clipped to the inner area, so none fly over the frame or header.
        pushScissor(g, F, F, ОШ - F, НИЗ);
        for (MineScreen.Искра и : taking.искры) {
            // Each spark vanishes after its own life. It keeps full alpha for 70% of it, then
            // fades to zero.
            if (т > и.жизнь()) continue;
            double τ = т / 1000, q = т / и.жизнь();
            double x = snapPixel(cx + и.x0() + и.vx() * τ);
            double y = snapPixel(cy + и.y0() + и.vy() * τ + 450 * τ * τ);
            double а = q < 0.7 ? 1 : Math.max(0, 1 - (q - 0.7) / 0.3);
            MineScreen.fillRect(g, x, y, x + и.р(), y + и.р(), сАльфой(и.цв(), а));
        }
        popScissor(g);
    }

    private static List<MineScreen.Искра> искры(Узел n) {
        double h = 7;
        // A rolling hash of the id characters seeds the generator. Each node therefore gets its
        // own sparks, the same every time.
        for (char c : n.id().toCharArray()) h = (h * 31 + c) % Integer.MAX_VALUE;
        SeededRandom с = new SeededRandom(h);
        int[] цв = {0xFFFFFFFF, 0xFFFFE14D, 0xFFFFF3A0};
        List<MineScreen.Искра> out = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            // Twelve sparks spread over 220°, from −200° to 20°, one jittered slot each. Screen y
            // grows downward, so the fan around −90° points upward.
            double у = (-200.0 + 220 * (i + с.next()) / 12) * Math.PI / 180;
            // Speed is 55–105 points/s, plus an extra 50–110 upward. Life is 520–760 ms; 70% of
            // sparks are 2 points wide, the rest 1, and the three colours cycle.
            double ск = 55 + 50 * с.next();
            out.add(new MineScreen.Искра(13 * Math.cos(у), 13 * Math.sin(у),
                    Math.cos(у) * ск, Math.sin(у) * ск - 50 - 60 * с.next(),
                    520 + 240 * с.next(), с.next() < 0.7 ? 2 : 1, цв[i % 3]));
        }
        return out;
    }

    // ── подсказка ────────────────────────────────────────────────────────────

    private List<String> перенос(String текст) {
        List<String> вышло = new ArrayList<>();
        String т = "";
        // Greedy word wrap at ПЕРЕНОС points. A single word wider than the limit still gets a line
        // of its own, unbroken.
        for (String слово : текст.split(" ")) {
            String н = т.isEmpty() ? слово : т + " " + слово;
            if (!т.isEmpty() && field_22793.method_1727(н) > ПЕРЕНОС) {
                вышло.add(т);
                т = слово;
            } else {
                т = н;
            }
        }
        // Empty text adds no line: splitting gives one empty word, and the pending line stays
        // empty.
        if (!т.isEmpty()) вышло.add(т);
        return вышло;
    }

    private List<Строка> строки(Узел n) {
        List<Строка> стр = new ArrayList<>();
        // Colours are plain RGB; the drawing code adds full alpha.
        стр.add(new Строка(n.имя(), 0xFFFFFF));
        for (String s : перенос(n.шутка())) стр.add(new Строка(s, 0xAAAAAA));
        for (String s : перенос(n.даёт())) стр.add(new Строка(s, 0x55FFFF));
        Вид в = вид(n);
        // A node being taken already counts as taken here, even before its flash has started.
        if (в == Вид.ЕСТЬ || taking != null && taking.n == n) {
            стр.add(new Строка("Взято", 0x55FF55));
        } else if (в == Вид.МОЖНО) {
            Строка s = new Строка("Можно взять — нужно очко", 0xFFAA00);
            s.хвост = "твое";
            s.хвост2 = ". Нагибайся";
            стр.add(s);
        } else {
            // A closed node can show both reasons: it is behind a shown-closed wall, and its
            // predecessor is not taken.
            if (заСтеной(n.ст())) стр.add(new Строка("Откроется позже", 0x8A8A8A));
            Узел п = предыдущий(n);
            if (п != null && !FightProgress.взят(п.id())) {
                стр.add(new Строка("Требуется навык: «" + п.имя() + "»", 0x8A8A8A));
            }
        }
        return стр;
    }

    private int ширина(Строка s) {
        int w = field_22793.method_1727(s.t);
        // Each tail adds its width in proportion to how far it has opened. The tooltip therefore
        // widens smoothly while the text fades in.
        if (s.хвост != null && s.шире > 0) {
            w += (int) Math.round((4 + field_22793.method_1727(s.хвост)) * s.шире);
        }
        if (s.хвост2 != null && s.шире2 > 0) {
            w += (int) Math.round((field_22793.method_1727(s.хвост2) + 4 + КАРТИНКА_Ш) * s.шире2);
        }
        return w;
    }

    private void подсказка(class_332 g, Узел n, long now, float справа, float сверху) {
        List<Строка> строки = строки(n);
        // Хвосты строк появляются после долгого наведения.
        double τ = подсказкаС < 0 ? -1 : now - подсказкаС - 6000;
        for (Строка s : строки) {
            if (s.хвост == null) continue;
            s.шире = зажать(τ / 300.0, 0, 1);
            s.хвостА = MineScreen.smoothstep(зажать((τ - 300) / 2500.0, 0, 1));
            double τ2 = τ - 7800;
            s.шире2 = зажать(τ2 / 300.0, 0, 1);
            s.хвост2А = MineScreen.smoothstep(зажать((τ2 - 300) / 2500.0, 0, 1));
        }
        int w = 0;
        for (Строка s : строки) w = Math.max(w, ширина(s));
        // A single line is 8 points high, and anything longer takes 10 points per line.
        int h = строки.size() == 1 ? 8 : строки.size() * 10;
        int cx = (int) n.cx(), cy = (int) n.cy();
        // Goes above the node unless that would pass 4 points below the screen top, then below. It
        // goes to the right unless that would cross the right screen edge, then to the left.
        boolean вниз = cy - 12 - h - 4 < сверху + 4f;
        int ay = вниз ? cy + 12 : cy - 12;
        boolean вправо = cx + 12 + w + 8 <= справа;
        int ox = вправо ? cx + 12 : cx - 12;
        int x = вправо ? ox + 4 : ox - w - 4;
        int y = вниз ? ay + 4 : ay - h - 4;
        // The pop-in eases with overshoot over 160 ms, scaled around the anchor point beside the
        // node, at z 700 over everything else.
        double p = Math.min(1, (now - подсказкаС) / (double) ПОДСКАЗКА_МС);
        double м = Math.max(0, MineScreen.easeOvershootDefault(p));
        if (м <= 0.01) return;
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(ox, ay, 700);
        pose.method_22905((float) м, (float) м, 1);
        pose.method_46416(-ox, -ay, 0);
        class_8002.method_47946(g, x, y, w, h, 0);
        int yy = y;
        for (int i = 0; i < строки.size(); i++) {
            Строка s = строки.get(i);
            // Adds full alpha to the RGB line colour; tails scale that alpha by their fade.
            int c = 0xFF000000 | s.c;
            text(g, s.t, x, yy, c, true);
            if (s.хвост != null) {
                text(g, s.хвост, x + field_22793.method_1727(s.t) + 4, yy, сАльфой(c, s.хвостА), true);
            }
            if (s.хвост2 != null && s.хвост2А > 0) {
                // The second tail starts after the first tail's full width, and its image follows
                // 4 points after its text.
                int x2 = x + field_22793.method_1727(s.t) + 4 + field_22793.method_1727(s.хвост);
                text(g, s.хвост2, x2, yy, сАльфой(c, s.хвост2А), true);
                g.method_51452();
                RenderSystem.setShaderColor(1, 1, 1, (float) s.хвост2А);
                картинка(g, ТРОЛЛЬ, x2 + field_22793.method_1727(s.хвост2) + 4, yy + 4 - 6.0,
                        КАРТИНКА_Ш, 12.0, 0, 0, 68, 64, 68, 64);
                RenderSystem.setShaderColor(1, 1, 1, 1);
            }
            // Two extra points separate the name from the lines below it.
            yy += 10 + (i == 0 ? 2 : 0);
        }
        pose.method_22909();
    }

    // ── рисование ────────────────────────────────────────────────────────────

    private void text(class_332 g, String s, double x, double y, int argb, boolean тень) {
        // The game's font renderer treats colours with alpha below 4 as opaque, so text that faint
        // is skipped instead of drawn.
        if ((argb >>> 24) < 4) return;
        class_4587 pose = g.method_51448();
        pose.method_22903();
        // Translating the pose lets text sit at fractional points, while the draw call itself
        // takes whole coordinates.
        pose.method_22904(x, y, 0);
        g.method_51433(field_22793, s, 0, 0, argb, тень);
        pose.method_22909();
    }

    private void outlineText(class_332 g, String s, double x, double y, int argb, double a) {
        // Four black copies, one point off in each direction, then the coloured text. The whole
        // outline shares the alpha a.
        int чёрный = сАльфой(0xFF000000, a);
        text(g, s, x + 1, y, чёрный, false);
        text(g, s, x - 1, y, чёрный, false);
        text(g, s, x, y + 1, чёрный, false);
        text(g, s, x, y - 1, чёрный, false);
        text(g, s, x, y, сАльфой(argb, a), false);
    }

    private void pushScissor(class_332 g, double x0, double y0, double x1, double y1) {
        // Flushes first, so earlier draws are clipped by the previous rectangle, not the new one.
        g.method_51452();
        // Maps the corners through the current pose into GUI units, then by the GUI scale into
        // window pixels.
        Matrix4f м = g.method_51448().method_23760().method_23761();
        Vector3f a = м.transformPosition((float) x0, (float) y0, 0, new Vector3f());
        Vector3f b = м.transformPosition((float) x1, (float) y1, 0, new Vector3f());
        double s = field_22787.method_22683().method_4495();
        int[] r = {(int) Math.round(Math.min(a.x, b.x) * s), (int) Math.round(Math.min(a.y, b.y) * s),
                (int) Math.round(Math.max(a.x, b.x) * s), (int) Math.round(Math.max(a.y, b.y) * s)};
        int[] над = scissorStack.peek();
        // Intersects with the enclosing clip, so a nested clip can only shrink the visible area.
        if (над != null) {
            r = new int[]{Math.max(r[0], над[0]), Math.max(r[1], над[1]),
                    Math.min(r[2], над[2]), Math.min(r[3], над[3])};
        }
        scissorStack.push(r);
        applyScissor(r);
    }

    private void popScissor(class_332 g) {
        g.method_51452();
        scissorStack.pop();
        int[] над = scissorStack.peek();
        // When the stack empties, clipping is turned off; otherwise the enclosing rectangle is
        // restored.
        if (над == null) {
            RenderSystem.disableScissor();
        } else {
            applyScissor(над);
        }
    }

    private void applyScissor(int[] r) {
        int H = field_22787.method_22683().method_4506();
        // The scissor's y is measured from the window bottom, hence H − r[3]. Width and height
        // stay non-negative when an intersection is empty.
        RenderSystem.enableScissor(r[0], H - r[3], Math.max(0, r[2] - r[0]), Math.max(0, r[3] - r[1]));
    }
}
