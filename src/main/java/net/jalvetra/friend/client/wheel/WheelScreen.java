/*
 * Shows a modal wheel of answer buttons taken from a WheelShow and sends the picked answer's id to
 * the server. method_25426 lays out the current folder through разложить and starts the entry
 * tweens. Each method_25394 call advances every Tween and hover fade, then draws the dim overlay,
 * the ring and lines, the buttons and the question. A click either opens a folder or picks an
 * answer: открытьПапку moves the old buttons into уходят and sets сменаВ so that расставитьПапку
 * runs later, while выбрать starts the exit. The screen is replaced with null once every tween has
 * settled, and the static ждётОтпускания outlives the instance so that reopening waits for the key
 * to be released.
 */
package net.jalvetra.friend.client.wheel;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.jalvetra.friend.wheel.WheelShow;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_156;
import net.minecraft.class_1921;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_4588;

/**
 * The answer wheel. The question sits in the center inside a ring; the answers are buttons on an oval
 * around it, pushed outward until none overlap, and the whole wheel is scaled down only if it would
 * not fit the screen. Lines run from the ring to each button.
 *
 * Folders: clicking one moves the old buttons into the center and lays out the folder's buttons;
 * ‹ (right click or a click inside the ring) walks up. Pressing the key again closes the wheel.
 */
@Environment(EnvType.CLIENT)
public class WheelScreen extends class_437 {

    // ---- buttons (native Minecraft) ----
    private static final int ВЫСОТА = 20;
    private static final int ПОЛЕ = 10;
    private static final int МИН = 64;
    private static final int МАКС = 200;

    private static final float ВОПРОС = 4f / 3f; // question text scale

    /**
     * Line height in screen pixels at scale 1; рисоватьВопрос divides it by ВОПРОС to get the
     * spacing in scaled text units.
     */
    private static final int СТРОКА = 15;
    /**
     * перенести compares this against the scaled width, so at 4/3 scale a line holds about 112
     * unscaled pixels of text; уйти also passes it as the exit tween length in milliseconds.
     */
    private static final int ВОПРОС_МАКС = 150;
    private static final int КОЛЬЦО = 6; // padding between the question and the ring

    // ---- packing ----
    private static final int ЩЕЛЬ = 5;  // gap between button edges
    private static final int ОТ_ЦЕНТРА = 24;  // extra clearance around the question
    private static final int Р_МИН = 52;  // smallest layout radius
    private static final int Р_МАКС = 700; // largest layout radius
    /**
     * Example: at r = 100, a button at θ = 90° rests at x = 130, y = 0, while one at θ = 0 rests
     * at x = 0, y = -100.
     */
    private static final float ОВАЛ = 1.3f; // x stretched over y -> wide oval
    private static final float ПОДРАСТАЕТ = 0.06f; // hovered button grows by this share

    // ---- palette ----
    private static final int ЗАТЕМНЕНИЕ = 0x40000000;

    // ---- inline ‹ back ----
    private static final int НАЗАД = 10;
    private static final float НАЗАД_ШРИФТ = 8f / 9f;
    private static final String НАЗАД_ТЕКСТ = "‹ назад";
    private static final int СМЕНА_УХОД = 140; // old set moves into the center
    private static final int СМЕНА_ВЫХОД = 120; // delay before the new set is laid out

    /**
     * рисоватьКнопку picks one of these three sprites from the answer's можно flag and the hover
     * amount.
     */
    private static final class_2960 КНОПКА = class_2960.method_60656("widget/button");
    private static final class_2960 КНОПКА_НАД = class_2960.method_60656("widget/button_highlighted");
    private static final class_2960 КНОПКА_НЕЛЬЗЯ = class_2960.method_60656("widget/button_disabled");

    /** The wheel's key binding; pressing it again while the wheel is open closes it. */
    public static class_304 клавиша;
    /**
     * Static so it survives after this screen is gone; only method_25404 sets it, when the key
     * closes the wheel, and only можноОткрыть clears it.
     */
    private static boolean ждётОтпускания; // key held when the wheel closed -> now wait for a fresh release
    /**
     * Per instance; it starts true only if the key was up when the screen was built, and
     * method_16803 sets it on release.
     */
    private boolean клавишаОтпущена;

    /** The wheel may open again only once the key that closed it has been released. */
    public static boolean можноОткрыть(class_310 игра) {
        // Example: the wheel is closed by the key and the key is still held, so every check
        // returns false; the first check made with the key up clears the flag and returns true.
        if (ждётОтпускания && !клавишаНажата(игра)) ждётОтпускания = false;
        return !ждётОтпускания;
    }

    private static boolean клавишаНажата(class_310 игра) {
        if (клавиша == null) return false;
        // Only keys of type field_1668 with a non-negative code are polled against the window
        // handle; any other binding, or no binding at all, counts as not pressed.
        class_3675.class_306 к = class_3675.method_15981(клавиша.method_1428());
        return к.method_1442() == class_3675.class_307.field_1668 && к.method_1444() >= 0
                && class_3675.method_15987(игра.method_22683().method_4490(), к.method_1444());
    }

    /** Eased animation of position, opacity and scale; изгиб is -1 once it has settled. */
    @Environment(EnvType.CLIENT)
    private static final class Tween {
        /**
         * Current values that drawing reads: x and y are the position, o the opacity and m the
         * scale; от* hold the start values captured by повести and до* the targets.
         */
        float x, y, o, m;
        float отX, отY, отO, отM, доX, доY, доO, доM;
        long начало;
        int длина, задержка;
        int изгиб = -1; // ВЫХОД or ВХОД easing; -1 = settled

        /**
         * Starts from whatever values the tween holds right now, so a redirect in mid-flight
         * continues without a jump; callers who want a fixed start set x, y, o and m before
         * calling it.
         */
        void повести(float x, float y, float o, float m, int длина, int задержка, int изгиб, long сейчас) {
            отX = this.x; отY = this.y; отO = this.o; отM = this.m;
            доX = x; доY = y; доO = o; доM = m;
            this.длина = длина; this.задержка = задержка; this.изгиб = изгиб; начало = сейчас;
        }

        /** @return true while still animating. */
        boolean шаг(long сейчас) {
            if (изгиб < 0) return false;
            // Progress waits out the delay, then runs linearly over длина. Example: длина 260,
            // задержка 64, 100 ms after начало gives p = 36/260 ≈ 0.14; a zero length jumps
            // straight to the end.
            float p = длина <= 0 ? 1f
                    : Math.min(1f, Math.max(0, (сейчас - начало - задержка)) / (float) длина);
            float e = изогнуть(изгиб, p);
            x = отX + (доX - отX) * e;
            y = отY + (доY - отY) * e;
            m = отM + (доM - отM) * e;
            // A fade-in reaches full opacity at p ≈ 0.59 (1/1.7); a fade-out follows p linearly,
            // and opacity never uses the easing curve.
            float q = доO > отO ? Math.min(1f, p * 1.7f) : p;
            o = отO + (доO - отO) * q;
            // Both curves give e(1) = 1, so a settled tween holds exactly its targets.
            if (p >= 1f) { изгиб = -1; return false; }
            return true;
        }
    }

    private static final int ВЫХОД = 0;
    private static final int ВХОД = 1;

    /**
     * ВЫХОД eases out with an overshoot: e = 1 + 2.35(p−1)³ + 1.35(p−1)². At p = 0 this gives 0;
     * at p = 0.8 it gives ≈ 1.035, about 3.5% past the target, before settling at 1. ВХОД starts
     * slowly and speeds up.
     */
    private static float изогнуть(int изгиб, float p) {
        return switch (изгиб) {
            case ВЫХОД -> {
                float c1 = 1.35f, c3 = c1 + 1f;
                yield 1f + c3 * (float) Math.pow(p - 1, 3) + c1 * (float) Math.pow(p - 1, 2);
            }
            default -> p * p * p; // ВХОД
        };
    }

    // ---- one answer button: its animation, resting place and hover state ----
    @Environment(EnvType.CLIENT)
    private static final class ButtonState {
        final WheelShow.WheelChoice ответ;
        final Tween тело = new Tween();
        int w;
        float местоX, местоY; // resting center
        /**
         * н is the hover amount from 0 to 1, eased from нОт toward нДо starting at нНачало; -1
         * means no fade has started yet.
         */
        float н, нОт, нДо;
        long нНачало = -1;
        boolean нажата; // the chosen button, kept highlighted
        ButtonState(WheelShow.WheelChoice ответ) { this.ответ = ответ; }
        /**
         * Example: with m = 1 and full hover (н = 1), the button is drawn at 1.06 scale.
         */
        float рост() { return тело.m * (1f + ПОДРАСТАЕТ * н); }
    }

    private final WheelShow колесо;
    /**
     * Buttons of the current folder; these are hit-tested, drawn on top and laid out by разложить.
     */
    private final java.util.List<ButtonState> кнопки = new java.util.ArrayList<>();
    private String папка = "";
    /**
     * The old folder's buttons are drawn behind and dropped in method_25394 once they have settled
     * and become nearly transparent.
     */
    private final java.util.List<ButtonState> уходят = new java.util.ArrayList<>(); // old folder's buttons moving out
    private long сменаВ = -1; // when the new folder is laid out; -1 = none pending
    /**
     * назадВидно is true in any subfolder; начато tells the first method_25426 call apart from
     * later ones, such as those on a resize.
     */
    private boolean назадВидно, начато;

    private final Tween вопрос = new Tween();
    private List<String> строкиВопроса = List.of();
    /**
     * центрW and центрH measure the question block before any scaling; радиус is the ring radius
     * before доля and вопрос.m are applied.
     */
    private float центрW, центрH, радиус;
    /**
     * доля is the whole wheel's shrink factor, between 0.35 and 1; cx and cy are the screen
     * center.
     */
    private float доля = 1f, cx, cy;

    /**
     * уходит is set once the exit starts; выбранВ holds the time an answer was picked, or -1 if
     * none was.
     */
    private boolean уходит;
    private long выбранВ = -1L;

    public WheelScreen(WheelShow колесо) {
        super(class_2561.method_43470(колесо.вопрос()));
        this.колесо = колесо;
        // If the key is still held when the screen opens, the press that opened it cannot close it
        // until it has been released.
        клавишаОтпущена = клавиша == null || !клавиша.method_1434();
    }

    @Override
    public boolean method_25421() { return false; }

    @Override
    protected void method_25426() {
        // method_25426 can run more than once; only the first call creates buttons and plays the
        // entry animation.
        boolean впервые = !начато;
        начато = true;
        cx = field_22789 / 2f;
        cy = field_22790 / 2f;
        long сейчас = class_156.method_658();
        if (сменаВ >= 0) { расставитьПапку(сейчас); return; } // a pending folder switch is laid out at once
        // On the first call кнопки is still empty, so this pass only measures the question and
        // sets доля; with no buttons the radius search stops at once.
        разложить();

        if (впервые) {
            for (WheelShow.WheelChoice о : WheelShow.вПапке(колесо.ответы(), папка))
                кнопки.add(new ButtonState(о));
            разложить();

            вопрос.x = cx; вопрос.y = cy; вопрос.o = 0f; вопрос.m = 0.85f;
            вопрос.повести(cx, cy, 1f, 1f, 180, 0, ВЫХОД, сейчас);
            for (int i = 0; i < кнопки.size(); i++) {
                ButtonState к = кнопки.get(i);
                к.тело.x = cx; к.тело.y = cy; к.тело.o = 0f; к.тело.m = 0.55f;
                // Staggered entry: button i starts i·32 ms later, so with 8 buttons the last one
                // starts at 224 ms and lands at 484 ms.
                к.тело.повести(к.местоX, к.местоY, 1f, 1f, 260, i * 32, ВЫХОД, сейчас);
            }
        } else {
            вопрос.x = cx; вопрос.y = cy; // resize -> follow (no re-animation)
            for (ButtonState к : кнопки) { к.тело.x = к.местоX; к.тело.y = к.местоY; }
        }
    }

    // ============ layout ============
    //
    // The ring encloses the question's square; the buttons are placed around it, and if the wheel
    // would be off-screen it is scaled down (доля) to fit.

    /** Lays out folder {@link #папка}: question lines -> ring radius -> button widths and positions. */
    private void разложить() {
        назадВидно = !папка.isEmpty();
        строкиВопроса = перенести(назадВидно ? WheelShow.имяПапки(папка) : колесо.вопрос());
        центрW = назадВидно ? field_22793.method_1727(НАЗАД_ТЕКСТ) * НАЗАД_ШРИФТ : 0;
        for (String с : строкиВопроса) центрW = Math.max(центрW, field_22793.method_1727(с) * ВОПРОС);
        центрH = строкиВопроса.size() * СТРОКА + (назадВидно ? НАЗАД : 0);
        // The ring must enclose the WHOLE question (its square).
        радиус = Math.max(центрW, центрH) / 2f + КОЛЬЦО;
        float запрет = 2 * радиус; // side of the square around the ring

        int n = кнопки.size();
        float[] x = new float[n], y = new float[n];
        int[] w = new int[n];
        for (int i = 0; i < n; i++) {
            ButtonState к = кнопки.get(i);
            // Width is the text plus 10 px on each side, clamped to 64–200; text 30 px wide gives
            // 64, and text 250 px wide gives 200.
            к.w = Math.min(МАКС, Math.max(МИН, field_22793.method_1727(к.ответ.текст()) + ПОЛЕ * 2));
            w[i] = к.w;
        }
        // Grow the oval until no two buttons overlap and none comes near the question.
        for (int r = Р_МИН; r <= Р_МАКС; r += 2) {
            for (int i = 0; i < n; i++) {
                // Button 0 sits at the top (x = 0, y = −r), and the rest follow clockwise on
                // screen, since y grows downward.
                double θ = 2 * Math.PI * i / n;
                x[i] = (float) (ОВАЛ * r * Math.sin(θ));
                y[i] = (float) (-r * Math.cos(θ));
            }
            if (!пересеклись(x, y, w, запрет)) break;
        }

        // Half extents of the wheel -> if it spills past the screen, shrink it.
        float шир = запрет / 2, выс = запрет / 2;
        for (int i = 0; i < n; i++) {
            шир = Math.max(шир, Math.abs(x[i]) + w[i] / 2f);
            выс = Math.max(выс, Math.abs(y[i]) + ВЫСОТА / 2f);
        }
        // Example: on a 320×240 screen with шир = 300 and выс = 100, the two ratios are 148/306 ≈
        // 0.48 and 108/106 ≈ 1.02, so доля ≈ 0.48; it never drops below 0.35, so a tiny screen can
        // still clip the wheel.
        доля = Math.max(0.35f, Math.min(1f, Math.min((field_22789 / 2f - 12) / (шир + 6),
                (field_22790 / 2f - 12) / (выс + 6))));
        // resting positions around the screen center
        for (int i = 0; i < n; i++) {
            ButtonState к = кнопки.get(i);
            к.местоX = cx + x[i] * доля;
            к.местоY = cy + y[i] * доля;
        }
    }

    private static boolean пересеклись(float[] x, float[] y, int[] w, float запрет) {
        for (int i = 0; i < x.length; i++) {
            // A button collides with the center when its box overlaps the ring's square, grown by
            // ОТ_ЦЕНТРА, on both axes at once.
            if (Math.abs(x[i]) < (w[i] + запрет) / 2f + ОТ_ЦЕНТРА
                    && Math.abs(y[i]) < (ВЫСОТА + запрет) / 2f + ОТ_ЦЕНТРА) return true;
            // Pairs are checked as boxes: a clash needs horizontal overlap within ЩЕЛЬ and
            // vertical overlap within the button height plus 5.
            for (int j = i + 1; j < x.length; j++)
                if (Math.abs(x[i] - x[j]) < (w[i] + w[j]) / 2f + ЩЕЛЬ
                        && Math.abs(y[i] - y[j]) < ВЫСОТА + 5) return true;
        }
        return false;
    }

    /**
     * Greedy word wrap. The first word of a line is always taken, so one long word can exceed
     * ВОПРОС_МАКС, and empty text still yields one empty line.
     */
    private List<String> перенести(String текст) {
        List<String> строки = new java.util.ArrayList<>();
        String сейчас = "";
        for (String слово : текст.trim().split("\\s+")) {
            String проба = сейчас.isEmpty() ? слово : сейчас + " " + слово;
            if (сейчас.isEmpty() || field_22793.method_1727(проба) * ВОПРОС <= ВОПРОС_МАКС) сейчас = проба;
            else { строки.add(сейчас); сейчас = слово; }
        }
        строки.add(сейчас);
        return строки;
    }

    // ============ rendering ============

    @Override
    public void method_25420(class_332 g, int мышьX, int мышьY, float доляКадра) {
        // plain dim overlay
        g.method_25294(0, 0, field_22789, field_22790, ЗАТЕМНЕНИЕ);
    }

    @Override
    public void method_25394(class_332 g, int мышьX, int мышьY, float доляКадра) {
        long сейчас = class_156.method_658();
        // A pending folder switch is laid out on the first frame at or after сменаВ.
        if (сменаВ >= 0 && сейчас >= сменаВ) расставитьПапку(сейчас);
        вопрос.шаг(сейчас);
        for (ButtonState к : уходят) {
            к.тело.шаг(сейчас);
            навести(к, false, сейчас); // leaving buttons don't hover
            шагНаведения(к, сейчас);
        }
        // A leaving button is dropped only when its tween has settled and its opacity is at most
        // 0.01.
        уходят.removeIf(к -> к.тело.изгиб < 0 && к.тело.o <= 0.01f);
        for (ButtonState к : кнопки) {
            к.тело.шаг(сейчас); // animate first so the hover test uses the current position
            // Hover is off during the exit and while a folder switch is pending; a picked button
            // stays lit through нажата.
            boolean над = !уходит && сменаВ < 0 && под(к, мышьX, мышьY);
            навести(к, над || к.нажата, сейчас);
            шагНаведения(к, сейчас);
        }

        method_25420(g, мышьX, мышьY, доляКадра);
        рисоватьЛинии(g);
        for (ButtonState к : уходят) рисоватьКнопку(g, к); // leaving folder, behind
        for (ButtonState к : кнопки) рисоватьКнопку(g, к); // current on top
        рисоватьВопрос(g);

        // Disabled answers that have a reason show it as a tooltip under the mouse, except during
        // the exit.
        if (!уходит) {
            for (ButtonState к : кнопки)
                if (!к.ответ.можно() && !к.ответ.почему().isEmpty() && под(к, мышьX, мышьY))
                    g.method_51438(field_22793, class_2561.method_43470(к.ответ.почему()), мышьX, мышьY);
        }
    }

    /**
     * The hit test uses the animated center and the scaled size, and buttons at opacity 0.5 or
     * less never count as hit.
     */
    private boolean под(ButtonState к, double мышьX, double мышьY) {
        float s = к.рост() * доля;
        return к.тело.o > 0.5f && Math.abs(мышьX - к.тело.x) <= к.w * s / 2f
                && Math.abs(мышьY - к.тело.y) <= ВЫСОТА * s / 2f;
    }

    /**
     * A fade restarts only when the target changes; the first call always starts one, because
     * нНачало begins at -1.
     */
    private void навести(ButtonState к, boolean над, long сейчас) {
        float цель = над ? 1f : 0f;
        if (цель == к.нДо && к.нНачало >= 0) return;
        к.нОт = к.н; к.нДо = цель; к.нНачало = сейчас;
    }

    private void шагНаведения(ButtonState к, long сейчас) {
        if (к.нНачало < 0) return;
        // A 150 ms cubic ease-out; example: at 75 ms, p = 0.5, so the fade is 1 − 0.125 = 0.875 of
        // the way.
        float p = Math.min(1f, (сейчас - к.нНачало) / 150f);
        к.н = к.нОт + (к.нДо - к.нОт) * (1f - (float) Math.pow(1 - p, 3));
    }

    private void рисоватьКнопку(class_332 g, ButtonState к) {
        float o = Math.max(0, Math.min(1, к.тело.o));
        if (o < 0.02f) return;
        float s = к.рост() * доля;
        int w = к.w, h = ВЫСОТА;
        boolean можно = к.ответ.можно(), наведена = можно && к.н > 0.5f;

        g.method_51448().method_22903();
        g.method_51448().method_46416(к.тело.x, к.тело.y, 0);
        g.method_51448().method_22905(s, s, 1f);

        // The shadow is offset 2 px, or 3 px when hovered; using w/2 and w − w/2 keeps odd widths
        // exact.
        int сдвиг = наведена ? 3 : 2;
        g.method_25294(-w / 2 + сдвиг, -h / 2 + сдвиг, w - w / 2 + сдвиг, h - h / 2 + сдвиг,
                argb(0.55f * o, 0, 0, 0));

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // The shader color carries the fade into the sprite and is reset right after, so later
        // draws are not tinted.
        g.method_51422(1, 1, 1, o);
        g.method_52706(!можно ? КНОПКА_НЕЛЬЗЯ : наведена ? КНОПКА_НАД : КНОПКА, -w / 2, -h / 2, w, h);
        g.method_51422(1, 1, 1, 1);

        if (o > 0.1f) {
            String текст = к.ответ.текст();
            int цвет = можно ? 0xFFFFFF : 0xA0A0A0;
            g.method_51433(field_22793, текст, -field_22793.method_1727(текст) / 2, -4,
                    argbЦвет(o, цвет), true);
        }
        g.method_51448().method_22909();
    }

    private void рисоватьВопрос(class_332 g) {
        float o = Math.max(0, Math.min(1, вопрос.o));
        if (o < 0.1f) return;

        // with ‹ shown, the question text moves up a little; the ring stays where it is
        float подъём = назадВидно ? 5 * вопрос.m * доля : 0;
        // Combines the text scale, the tween's scale and доля, so the question shrinks with the
        // whole wheel.
        float s = ВОПРОС * вопрос.m * доля;
        g.method_51448().method_22903();
        g.method_51448().method_46416(cx, cy - подъём, 0);
        g.method_51448().method_22905(s, s, 1f);
        // всего is the block height in scaled units. Example with two lines: всего = 22.5, so the
        // lines sit at y = round(−9.625) = −10 and y = round(1.625) = 2.
        float всего = строкиВопроса.size() * СТРОКА / ВОПРОС;
        for (int i = 0; i < строкиВопроса.size(); i++) {
            String с = строкиВопроса.get(i);
            int y = Math.round(-всего / 2 + i * СТРОКА / ВОПРОС + 1.625f);
            g.method_51433(field_22793, с, -field_22793.method_1727(с) / 2, y, argbЦвет(o, 0xFFFFFF), true);
        }
        g.method_51448().method_22909();

        if (назадВидно) {
            float sн = НАЗАД_ШРИФТ * вопрос.m * доля;
            // низ is the bottom of the question block in screen pixels; the ‹ label sits 5 scaled
            // units below it.
            float низ = строкиВопроса.size() * СТРОКА / 2f * вопрос.m * доля - подъём;
            g.method_51448().method_22903();
            g.method_51448().method_46416(cx, cy + низ + 5 * вопрос.m * доля, 0);
            g.method_51448().method_22905(sн, sн, 1f);
            g.method_51433(field_22793, НАЗАД_ТЕКСТ, -field_22793.method_1727(НАЗАД_ТЕКСТ) / 2, -4,
                    argbЦвет(o, 0xA0A0A0), true);
            g.method_51448().method_22909();
        }
    }

    /**
     * Draws the soft dark patch behind the question, the ring (broken where the lines leave it) and a
     * line from the ring to each button, in three passes: offset shadow, dark outline, white line.
     */
    private void рисоватьЛинии(class_332 g) { // class_332 <-> DrawContext
        float qo = Math.max(0, Math.min(1, вопрос.o)); // question opacity
        // The ring radius follows the question's tween scale, so the ring pulses in and out with
        // the question.
        float R = радиус * вопрос.m * доля;
        org.joml.Matrix4f м = g.method_51448().method_23760().method_23761();
        class_4588 кисть = g.method_51450().getBuffer(class_1921.method_51784()); // class_4588 <-> VertexConsumer

        // soft dark patch behind the question so the light ring stays readable; scales with the zoom
        if (qo > 0.03f) {
            // The patch covers at least the corners of the question box plus 4 px, then is
            // enlarged 1.8 times.
            float r0 = Math.max(R, (float) Math.hypot(центрW * доля / 2 + 4, центрH * доля / 2 + 4)) * 1.8f;
            пятно(кисть, м, cx, cy, r0, 0.34f * qo);
        }

        // rays as [ux, uy, start, end] and the buttons they lead to
        java.util.List<float[]> лучи = new java.util.ArrayList<>();
        java.util.List<ButtonState> чьи = new java.util.ArrayList<>();
        // Leaving buttons are included, so their lines shrink into the center along with them.
        java.util.List<ButtonState> все = new java.util.ArrayList<>(уходят);
        все.addAll(кнопки);
        for (ButtonState к : все) {
            if (к.тело.o < 0.03f) continue;
            float dx = к.тело.x - cx, dy = к.тело.y - cy, d = (float) Math.hypot(dx, dy);
            if (d < 1f) continue; // at the center: no line
            float ux = dx / d, uy = dy / d;
            float s = к.рост() * доля, hw = к.w * s / 2f, hh = ВЫСОТА * s / 2f;
            // t1 is where the ray enters the button's box, minus 3 px; example: d = 100 on a
            // horizontal ray with hw = 40 gives t1 = 57.
            float t1 = d - Math.min(ux != 0 ? hw / Math.abs(ux) : Float.MAX_VALUE,
                    uy != 0 ? hh / Math.abs(uy) : Float.MAX_VALUE) - 3f;
            // A line is skipped unless it reaches at least 2 px past the ring.
            if (t1 - R < 2f) continue; // too short to draw
            лучи.add(new float[]{ux, uy, R, t1});
            чьи.add(к);
        }
        // The ring is drawn only while the question is visible; otherwise only the lines remain.
        List<float[]> дуги = qo > 0.03f ? дугиКольца(лучи, чьи, R) : List.of();

        // The passes go in order: an offset dark shadow, a thick dark outline, then the thin light
        // line on top.
        for (int проход = 0; проход < 3; проход++) {
            float сдвиг = проход == 0 ? 1.5f : 0; // offset black shadow
            for (float[] дуга : дуги) {
                float толщина = проход == 1 ? 3 : 1f;
                int цвет = проход == 0 ? argb(0.6f * qo, 0, 0, 0)
                        : проход == 1 ? argb(0.38f * qo, 0, 0, 0) : argb(0.62f * qo, 1, 1, 1);
                дуга(кисть, м, cx + сдвиг, cy + сдвиг, R, дуга[0], дуга[1], толщина, цвет);
            }
            for (int i = 0; i < лучи.size(); i++) {
                float[] л = лучи.get(i);
                ButtonState к = чьи.get(i);
                float o = Math.min(1, к.тело.o);
                float светло = 0.62f + 0.38f * к.н; // hover brightens the light line
                float толщина = проход == 1 ? 3 : 1f + 0.6f * к.н; // and thickens it
                int цвет = проход == 0 ? argb(0.6f * o, 0, 0, 0)
                        : проход == 1 ? argb(0.38f * o, 0, 0, 0) : argb(светло * o, 1, 1, 1);
                линия(кисть, м, cx + л[0] * л[2] + сдвиг, cy + л[1] * л[2] + сдвиг,
                        cx + л[0] * л[3] + сдвиг, cy + л[1] * л[3] + сдвиг, толщина, цвет);
            }
        }
        g.method_51452();
    }

    /** Cuts a gap into the ring where each ray leaves it and returns the remaining arcs (angle from -> to).
     *  The gaps are sorted and merged, also across the seam at ±π. */
    private List<float[]> дугиКольца(List<float[]> лучи, List<ButtonState> чьи, float R) {
        List<float[]> разрывы = new java.util.ArrayList<>();
        for (int i = 0; i < лучи.size(); i++) {
            float[] л = лучи.get(i);
            ButtonState к = чьи.get(i);
            // The half-gap is an angle in radians that spans about 4 px of arc (6 px when hovered)
            // and shrinks as the button fades; with R = 66 it is ≈ 0.06 rad.
            float пол = 4f * (1 + 0.5f * к.н) * Math.min(1, к.тело.o) / Math.max(1f, R);
            float φ = (float) Math.atan2(л[1], л[0]);
            разрывы.add(new float[]{φ - пол, φ + пол});
        }
        // Gaps are sorted by their start so that overlapping neighbours can be merged in a single
        // pass.
        разрывы.sort((а, б) -> Float.compare(а[0], б[0]));
        List<float[]> слитые = new java.util.ArrayList<>();
        for (float[] р : разрывы) {
            float[] последний = слитые.isEmpty() ? null : слитые.get(слитые.size() - 1);
            if (последний != null && р[0] <= последний[1]) последний[1] = Math.max(последний[1], р[1]);
            else слитые.add(new float[]{р[0], р[1]});
        }
        float круг = (float) (2 * Math.PI);
        // Example: the gaps [−3.1, −3.0] and [3.1, 3.2] meet across ±π, since 3.2 ≥ −3.1 + 2π ≈
        // 3.18, so the first gap becomes [−3.18, −3.0].
        if (слитые.size() > 1 && слитые.get(слитые.size() - 1)[1] >= слитые.get(0)[0] + круг)
            слитые.get(0)[0] = слитые.remove(слитые.size() - 1)[0] - круг; // seam merges
        List<float[]> дуги = new java.util.ArrayList<>();
        // With no rays the ring is one full circle.
        if (слитые.isEmpty()) { дуги.add(new float[]{0, круг}); return дуги; }
        for (int i = 0; i < слитые.size(); i++) {
            float от = слитые.get(i)[1];
            // The last arc wraps around to the first gap's start plus 2π, closing the circle.
            float до = i + 1 < слитые.size() ? слитые.get(i + 1)[0] : слитые.get(0)[0] + круг;
            if (до > от) дуги.add(new float[]{от, до});
        }
        return дуги;
    }

    private static void линия(class_4588 кисть, org.joml.Matrix4f м, float x0, float y0,
                               float x1, float y1, float толщина, int цвет) {
        // Each line is a quad built from four corners offset half the thickness along the normal;
        // a line shorter than 0.01 is not drawn.
        float dx = x1 - x0, dy = y1 - y0, d = (float) Math.hypot(dx, dy);
        if (d < 0.01f) return;
        float nx = -dy / d * толщина / 2f, ny = dx / d * толщина / 2f;
        кисть.method_22918(м, x0 + nx, y0 + ny, 0).method_39415(цвет);
        кисть.method_22918(м, x0 - nx, y0 - ny, 0).method_39415(цвет);
        кисть.method_22918(м, x1 - nx, y1 - ny, 0).method_39415(цвет);
        кисть.method_22918(м, x1 + nx, y1 + ny, 0).method_39415(цвет);
    }

    /** Ring arc cut into ~4° strokes with a tiny overlap -> no visible joints. */
    private static void дуга(class_4588 кисть, org.joml.Matrix4f м, float cx, float cy, float R,
                              float от, float до, float толщина, int цвет) {
        // Example: a quarter circle (90°) is cut into ceil(90/4) = 23 strokes of about 3.9° each,
        // and each stroke is stretched 0.002 rad past both of its ends.
        int кусков = Math.max(1, (int) Math.ceil((до - от) / Math.toRadians(4)));
        float шаг = (до - от) / кусков;
        for (int i = 0; i < кусков; i++) {
            float а = от + i * шаг, б = а + шаг;
            линия(кисть, м, cx + R * (float) Math.cos(а - 0.002f), cy + R * (float) Math.sin(а - 0.002f),
                    cx + R * (float) Math.cos(б + 0.002f), cy + R * (float) Math.sin(б + 0.002f),
                    толщина, цвет);
        }
    }

    /** Soft round patch: a fan that smoothly fades. */
    private static void пятно(class_4588 кисть, org.joml.Matrix4f м, float cx, float cy, float r, float альфа) {
        // 48 slices, each written as a quad whose center vertex appears twice; the center is
        // opaque and the edge fully transparent, so the color fades outward.
        int кусков = 48;
        int середина = argb(альфа, 0, 0, 0), край = argb(0, 0, 0, 0);
        for (int i = 0; i < кусков; i++) {
            double а = 2 * Math.PI * i / кусков, б = 2 * Math.PI * (i + 1) / кусков;
            кисть.method_22918(м, cx, cy, 0).method_39415(середина);
            кисть.method_22918(м, cx + r * (float) Math.cos(а), cy + r * (float) Math.sin(а), 0).method_39415(край);
            кисть.method_22918(м, cx + r * (float) Math.cos(б), cy + r * (float) Math.sin(б), 0).method_39415(край);
            кисть.method_22918(м, cx, cy, 0).method_39415(середина);
        }
    }

    /**
     * Only alpha is clamped; callers here pass 0 or 1 for r, g and b.
     */
    private static int argb(float a, float r, float g, float b) {
        return ((int) (Math.max(0, Math.min(1, a)) * 255) << 24) | ((int) (r * 255) << 16)
                | ((int) (g * 255) << 8) | (int) (b * 255);
    }

    /**
     * The alpha byte never falls below 4, even when a is 0; example: a = 0.5 gives 127.
     */
    private static int argbЦвет(float a, int rgb) {
        return (Math.max(4, (int) (Math.max(0, Math.min(1, a)) * 255)) << 24) | rgb;
    }

    // ============ input ============

    @Override
    public boolean method_25402(double мышьX, double мышьY, int кнопкаМыши) {
        // Clicks during the exit, after a pick, or while a folder switch is pending are ignored,
        // but they are still consumed.
        if (уходит || выбранВ >= 0 || сменаВ >= 0) return true;
        if (кнопкаМыши == 1) { // right mouse: go back to the parent folder
            if (!папка.isEmpty()) открытьПапку(WheelShow.выше(папка));
            return true;
        }
        if (кнопкаМыши != 0) return true;
        for (ButtonState к : кнопки) {
            // Disabled buttons are skipped, so clicking one falls through to the ring test below.
            if (под(к, мышьX, мышьY) && к.ответ.можно()) {
                if (к.ответ.папкаЛи()) открытьПапку(к.ответ.открывает());
                else выбрать(к);
                return true;
            }
        }
        // click inside the ring -> back to the parent folder
        if (!папка.isEmpty() && Math.hypot(мышьX - cx, мышьY - cy) <= радиус * доля)
            открытьПапку(WheelShow.выше(папка));
        return true;
    }

    private void открытьПапку(String путь) {
        long сейчас = class_156.method_658();
        field_22787.method_1483().method_4873(class_1109.method_47978(class_3417.field_15015, 1f));
        for (ButtonState к : кнопки) {
            // Old buttons shrink into the center over СМЕНА_УХОД and stay drawn from уходят until
            // they fade.
            к.тело.повести(cx, cy, 0f, 0.55f, СМЕНА_УХОД, 0, ВХОД, сейчас); // shrink INTO the center
            уходят.add(к);
        }
        кнопки.clear();
        // The question fades over СМЕНА_ВЫХОД, and the new layout waits that long.
        вопрос.повести(cx, cy, 0f, 0.85f, СМЕНА_ВЫХОД, 0, ВХОД, сейчас);
        папка = путь;
        for (WheelShow.WheelChoice о : WheelShow.вПапке(колесо.ответы(), путь)) {
            // new buttons start hidden in the center
            ButtonState к = new ButtonState(о);
            // New buttons begin invisible at the center, so they cannot be hovered or clicked
            // until расставитьПапку sends them out.
            к.тело.x = cx; к.тело.y = cy; к.тело.o = 0f; к.тело.m = 0.55f;
            кнопки.add(к);
        }
        // Timeline: click at t, new layout at t+120, old buttons reach the center at t+140, so the
        // two sets overlap for 20 ms.
        сменаВ = сейчас + СМЕНА_ВЫХОД; // laid out once the question has faded
    }

    /** Lays out the new folder, then the question and buttons ease out (ВЫХОД) from the center onto
     *  their resting positions, like on the first opening. */
    private void расставитьПапку(long сейчас) {
        // The flag is cleared first, so hover and clicks resume at once; разложить then sizes the
        // wheel for the new folder.
        сменаВ = -1;
        разложить();
        вопрос.x = cx; вопрос.y = cy; вопрос.o = 0f; вопрос.m = 0.85f;
        вопрос.повести(cx, cy, 1f, 1f, 180, 0, ВЫХОД, сейчас);
        for (int i = 0; i < кнопки.size(); i++) {
            ButtonState к = кнопки.get(i);
            к.тело.x = cx; к.тело.y = cy; к.тело.o = 0f; к.тело.m = 0.55f;
            к.тело.повести(к.местоX, к.местоY, 1f, 1f, 260, i * 32, ВЫХОД, сейчас);
        }
    }

    private void выбрать(ButtonState к) {
        field_22787.method_1483().method_4873(class_1109.method_47978(class_3417.field_15015, 1f));
        к.нажата = true; // keeps the chosen button highlighted
        // A set выбранВ blocks further clicks, and method_25393 starts the exit СМЕНА_УХОД ms
        // later.
        выбранВ = class_156.method_658();
        // Sends the answer's id together with колесо.кровать() in a WheelPick.
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(
                new net.jalvetra.friend.wheel.WheelPick(к.ответ.id(), колесо.кровать()));
        if (field_22787.field_1724 != null)
            field_22787.field_1724.method_7353(class_2561.method_43470("Выбрано: " + к.ответ.текст()), true);
    }

    @Override
    public void method_25393() {
        long сейчас = class_156.method_658();
        // The exit waits 140 ms after the pick, so the highlighted choice stays on screen briefly.
        if (выбранВ >= 0 && !уходит && сейчас - выбранВ >= СМЕНА_УХОД) уйти();
        // The screen is replaced only once the question and every button, leaving or current, have
        // settled.
        if (уходит && вопрос.изгиб < 0
                && кнопки.stream().allMatch(к -> к.тело.изгиб < 0)
                && уходят.stream().allMatch(к -> к.тело.изгиб < 0)) field_22787.method_1507(null);
    }

    /** Animated exit: buttons to the center, the question fades. Called by the key and on close. */
    private void уйти() {
        // Repeated calls do nothing, so the key, a close request and a pick cannot restart the
        // exit.
        if (уходит) return;
        уходит = true;
        сменаВ = -1; // cancel any pending folder layout
        long сейчас = class_156.method_658();
        вопрос.повести(cx, cy, 0f, 0.85f, ВОПРОС_МАКС, 0, ВХОД, сейчас);
        // Buttons already in уходят keep their own tweens and are not redirected.
        for (ButtonState к : кнопки) к.тело.повести(cx, cy, 0f, 0.55f, ВОПРОС_МАКС, 0, ВХОД, сейчас);
    }

    @Override
    public void method_25419() { уйти(); }

    /**
     * The key again -> exit animation, but only once the key has been released since the wheel opened,
     * so holding it from the opening press does not close it at once. The key press is always eaten.
     * After closing, the wheel reopens only after a fresh release (see {@link #можноОткрыть}).
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // The wheel's key is always consumed here, so it never reaches the base handler.
        if (клавиша != null && клавиша.method_1417(keyCode, scanCode)) {
            if (клавишаОтпущена) { // only a RELEASED key still closes the open wheel
                // Makes можноОткрыть refuse to reopen until the key is up again.
                ждётОтпускания = true;
                уйти();
            }
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /** The wheel's key went back up -> its next press closes the wheel. */
    @Override
    public boolean method_16803(int keyCode, int scanCode, int modifiers) {
        // Any release of the wheel's key arms the next press to close the wheel.
        if (клавиша != null && клавиша.method_1417(keyCode, scanCode)) клавишаОтпущена = true;
        return super.method_16803(keyCode, scanCode, modifiers);
    }
}
