package net.jalvetra.friend.client.okno;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Random;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.ToolInventory;
import net.jalvetra.friend.okno.SyncedBorya;
import net.jalvetra.friend.okno.ОкноБори;
import net.jalvetra.friend.okno.ОкноБориСостояние;
import net.jalvetra.friend.okno.BoryaWindowFigure;
import net.jalvetra.friend.task.ToolPlanner;
import net.jalvetra.friend.task.ДругойМир;
import net.jalvetra.friend.task.IronPlanner;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1041;
import net.minecraft.class_1058;
import net.minecraft.class_1109;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_156;
import net.minecraft.class_1661;
import net.minecraft.class_1723;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_276;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3936;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_490;
import net.minecraft.class_5481;
import net.minecraft.class_6367;
import net.minecraft.class_757;

import org.joml.Matrix4f;

/**
 * Borya's window: the frame grows open from the centre, a plaque drops onto it,
 * then the inside shows his armour, his tools, a view of him and, on the right,
 * where he is, what he does, his bars and what he needs.
 */
@Environment(EnvType.CLIENT)
public final class BoryaMenuScreen extends class_437 implements class_3936<ОкноБори> {

	/** The last state received for the menu. */
	static volatile ОкноБориСостояние состояние;

	/** Stand-in body for the view, fed with figures while the screen is open. */
	private static SyncedBorya kukla;
	/** Entity id whose body the stand-in mirrors. */
	private static int куклаЧья;

	/**
	 * Queues a figure for the stand-in while this screen is open; only the newest
	 * few are kept. The stand-in is rebuilt when the world or the body changes.
	 */
	static void фигура(BoryaWindowFigure ф) {
		// Figures are ignored unless a world is loaded and this screen is the one showing, so the
		// queue does not fill while the window is closed.
		class_310 игра = class_310.method_1551();
		if (игра.field_1687 == null || !(игра.field_1755 instanceof BoryaMenuScreen)) return;
		if (kukla == null || kukla.method_37908() != игра.field_1687 || куклаЧья != ф.боря()) {
			kukla = new SyncedBorya(игра.field_1687);
			куклаЧья = ф.боря();
		}
		// After adding, the oldest entries are dropped while more than three wait, so a fourth
		// figure pushes out the first.
		ждутКукле.add(ф);
		while (ждутКукле.size() > КУКЛЕ_ЗАПАС) ждутКукле.poll();
	}

	/**
	 * Static, so it outlives any one screen: фигура fills it, the tick drains one entry per call,
	 * and забытьКуклу empties it.
	 */
	private static final ArrayDeque<BoryaWindowFigure> ждутКукле = new ArrayDeque<>();
	/** How many figures may wait at once; older ones are dropped. */
	static final int КУКЛЕ_ЗАПАС = 3;
	/** Window size used for the layout. */
	private static final int ШИР = 370, ВЫС = 244;
	/** Size of the frame texture. */
	private static final int КАРТ_Ш = 374, КАРТ_В = 253;

	/** Drops the queued figures. */
	static void забытьКуклу() { ждутКукле.clear(); }

	// --- frame and layout, in design px ---

	private static final class_2960 РАМКА = McFriend.id("textures/gui/okno/borya_window_frame.png");
	/** The plaque that drops onto the top of the frame. */
	private static final class_2960 ТАБЛИЧКА =
			McFriend.id("textures/gui/okno/borya_window_plaque.png");
	/** Plaque texture size and its x on the frame. */
	private static final int ТАБЛ_Ш = 84, ТАБЛ_В = 26, ТАБЛ_X = 143;
	/** Frame size, bar thickness (top and sides / bottom), corner size and tiling step. */
	private static final int РАМКА_Ш = 374, РАМКА_В = 248, ПОЛОСА = 12, ПОЛОСА_НИЗ = 13, УГОЛОК = 26, ШАГ_РИСУНКА = 16;
	/** Centre of the frame. */
	private static final int ЦX = 185, ЦY = 122;
	/** Half-size the frame grows from. */
	private static final int СЖАТО = 14;
	/** Background fade time, time until the frame is fully open, and the grow overshoot. */
	private static final double ФОН_МС = 150, УГОЛКИ_МС = 160, ПЕРЕЛЁТ = 1.4;
	/** When the plaque starts dropping, and for how long. */
	private static final double ТАБЛ_С = 125, ТАБЛ_МС = 210;
	/** When the inside's veil starts clearing and for how long; the plaque's spring. */
	private static final double ВНУТРИ_С = 165, ВНУТРИ_МС = 150, УПРУГОСТЬ = 1.25, ПЕРИОД = 0.8;
	/** Length of the whole opening; a close plays back from where the opening got to. */
	private static final double КОНЕЦ = Math.max(ВНУТРИ_С + ВНУТРИ_МС, ТАБЛ_С + ТАБЛ_МС);
	/** Fill inside the growing frame. */
	private static final int ТЁМНЫЙ = 0xFF131313;
	/** Marks an opening that has not started yet. */
	private static final long НАЧАТЬ = Long.MIN_VALUE;
	/**
	 * откр holds the clock reading of the first draw, or НАЧАТЬ until then. закр holds the reading
	 * when closing began, or -1 while not closing. закрОт is how far the opening had got at that
	 * moment, capped at КОНЕЦ; the close counts down from there.
	 */
	private long откр = НАЧАТЬ, закр = -1;
	private double закрОт;
	/** Whether the plaque's sound has played. */
	private boolean звукТаблички;
	/** Sharp copy of the world, faded out over the blurred background while opening. */
	private class_6367 резкий;

	// --- the inside ---

	/** Heart icon for the health bar. */
	private static final class_2960 СЕРДЦЕ = class_2960.method_60656("hud/heart/full");
	/** Food icon for the hunger bar. */
	private static final class_2960 ЕДА = class_2960.method_60656("hud/food_full");
	/** Energy icon, from the mod's own sprites. */
	private static final class_2960 МОЛНИЯ = McFriend.id("okno/energy");

	/**
	 * Armour slot i sits at x 17, y 30 + 38i (30, 68, 106, 144) and is 32 px square. The view box
	 * spans 53..197 by 30..176; the camera draws 1 px inside it and the fallback figure 2 px
	 * inside.
	 */
	private static final int БРОНЯ_X = 17, БРОНЯ_Y = 30, БРОНЯ_Я = 32, БРОНЯ_ШАГ = 38;
	private static final int БОРЯ_X1 = 53, БОРЯ_Y1 = 30, БОРЯ_X2 = 197, БОРЯ_Y2 = 176;
	/** Tool slots: seven in a row, then the shield's slot. */
	private static final int ИНСТР_X = 17, ИНСТР_Y = 184, ИНСТР_Я = 22, ЩИТ_X = 175;

	/** Right column. */
	private static final int П_X1 = 203, П_X2 = 353;
	/** Right-column panels: where he is, what he does, the bars, what he needs. */
	private static final int ГДЕ_Y1 = 30, ГДЕ_Y2 = 58;
	private static final int ДЕЛО_Y1 = 62, ДЕЛО_Y2 = 104;
	private static final int ПОЛОСЫ_Y1 = 108, ПОЛОСЫ_Y2 = 170;
	private static final int НУЖНО_Y1 = 174, НУЖНО_Y2 = 206;

	/** Bars: number of segments and segment width. */
	private static final int ЧАСТЕЙ = 10, ЧАСТЬ = 12;

	/**
	 * Label grey, value white, and the gold outline drawn round an empty tool slot that shows what
	 * Borya holds for it.
	 */
	private static final int ПОДПИСЬ = 0xFFB4B4B4, БЕЛЫЙ = 0xFFFFFFFF, РУКА = 0xFFE8C547;

	/** Silhouettes for empty armour slots. */
	private static final class_2960[] СИЛУЭТ = {
			class_1723.field_21669, class_1723.field_21670,
			class_1723.field_21671, class_1723.field_21672
	};

	/**
	 * Armour is read from this menu's slots 8..11 and tools from slots 0 upward; method_7595 is
	 * called on it when the screen is removed.
	 */
	private final ОкноБори menu;

	/** Design px → gui px scale and the window's top-left corner, recomputed every frame. */
	private float k = 1f, x0, y0;
	/** Whether a camera drag from inside the view is live. */
	private boolean тянем;

	/**
	 * @param menu   the menu
	 * @param твой   unused
	 * @param title  the screen title
	 */
	public BoryaMenuScreen(ОкноБори menu, class_1661 твой, class_2561 title) {
		super(title);
		this.menu = menu;
		// The chunk and entity caches are emptied when a screen is built and again when it is
		// removed, so a new opening never starts with data from an earlier one.
		ChunkCache.ОН.clear();
		EntitySync.очистить();
	}

	@Override
	public ОкноБори method_17577() { return menu; }

	/** Does not pause the game. */
	@Override
	public boolean method_25421() { return false; }

	/** Whole-number pixel scale that fits the window into the screen, and the window's position. */
	private void раскладка() {
		// p is the largest whole device-pixel scale at which 370×244 fits in 60% of the window's
		// width and 75% of its height, and at least 1. For example, 1920×1080 gives min(3.11,
		// 3.32), floored to 3.
		class_1041 окно = field_22787.method_22683();
		int p = (int) Math.max(1, Math.floor(Math.min(
				0.60 * окно.method_4489() / ШИР,
				0.75 * окно.method_4506() / ВЫС)));
		double gs = окно.method_4495();
		// Dividing by the GUI scale turns device px into GUI px. With p 3 and GUI scale 2, k is
		// 1.5, so one design px is exactly three device px.
		k = (float) (p / gs);
		// The origin is floored in device px before dividing, so the window's edges fall on whole
		// pixels.
		x0 = (float) (Math.floor((окно.method_4489() - ШИР * p) / 2.0) / gs);
		// Shifted a little down.
		y0 = (float) (Math.floor((окно.method_4506() - ВЫС * p) / 2.0 + 3 * p) / gs);
	}

	@Override
	public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
		// Once a close has started, t runs back towards 0. At 0 nothing is drawn, and the tick
		// finishes the close.
		double t = миг();
		if (закр >= 0 && t <= 0) return; // closing animation has run out

		// The background fades in over the first 150 ms, smoothstepped after clamping t/150 to
		// 0..1.
		фон(g, mouseX, mouseY, partialTick, плавно(зажать(t / ФОН_МС, 0, 1)));

		// Recomputed every frame, so a window resize takes effect at once. k, x0 and y0 are also
		// read by the input handlers.
		раскладка();
		// The volatile field is read once, so the whole frame uses one snapshot. It is null until
		// the first state arrives, and each helper handles that.
		ОкноБориСостояние с = состояние;
		// Before 160 ms only the growing frame is drawn, and from then on the full frame texture
		// and the inside. During a close the same threshold works backwards, so the inside
		// vanishes as the frame shrinks.
		boolean раскрыта = t >= УГОЛКИ_МС;

		class_4587 pose = g.method_51448();
		pose.method_22903();
		// Translating to the origin and then scaling by k lets every later draw in this block use
		// design px.
		pose.method_46416(x0, y0, 0);
		pose.method_22905(k, k, 1f);
		RenderSystem.enableBlend();

		if (раскрыта) {
			// The frame texture is larger than the layout (374×253 against 370×244) and is placed
			// 2 px left of and 7 px above the layout origin.
			g.method_25290(РАМКА, -2, -7, 0, 0, КАРТ_Ш, КАРТ_В, КАРТ_Ш, КАРТ_В);
			ящик(g, БОРЯ_X1, БОРЯ_Y1, БОРЯ_X2, БОРЯ_Y2);
			броня(g);
			инструменты(g, с);
			справа(g, с);
		} else {
			рамка(g, t);
		}
		// The pose is popped before боря, which works out its own screen coordinates from x0, y0
		// and k.
		pose.method_22909();

		if (раскрыта) {
			боря(g, с, mouseX, mouseY);
			// A dark veil over the inside that clears after the frame has opened.
			double а = 1.0 - плавно(зажать((t - ВНУТРИ_С) / ВНУТРИ_МС, 0, 1));
			if (а > 0.002) {
				pose.method_22903();
				pose.method_46416(x0, y0, 400);
				pose.method_22905(k, k, 1f);
				// The veil covers design px 10,10 to 360,233 at z 400, above the view. Its alpha
				// falls from 255 to 0 between 165 and 315 ms. For example, t = 240 gives progress
				// 0.5, smoothstep 0.5, alpha 128.
				g.method_25294(10, 10, 370 - 10, 253 - 20, ((int) Math.round(а * 255)) << 24 | 0x131313);
				pose.method_22909();
			}
		}
		// The plaque is drawn after everything else, at z 500, so it also sits above the veil.
		табличка(g, t);

		// Tooltips appear only after the whole opening, 335 ms, and never while closing.
		if (t >= КОНЕЦ && закр < 0) подсказка(g, mouseX, mouseY);
	}

	/** Animation time: time since opening, or while closing, what is left of it. */
	private double миг() {
		// All durations are compared against differences of this clock reading.
		long сейчас = class_156.method_658();
		// The clock starts at the first render.
		if (откр == НАЧАТЬ) { откр = сейчас; звук(class_3417.field_48793, 0.25, 1.0); }
		// КОНЕЦ is max(165 + 150, 125 + 210) = 335, so t never exceeds 335.
		double t = Math.min(сейчас - откр, КОНЕЦ);
		// While closing, t is the time left. For example, a close at 200 ms of opening gives t =
		// 150 fifty ms later. That is below 160, so the frame is drawn as growing again, now
		// shrinking.
		if (закр >= 0) return Math.max(0, закрОт - (сейчас - закр));
		// Second sound when the plaque starts to drop.
		if (!звукТаблички && t >= ТАБЛ_С) {
			звукТаблички = true;
			звук(class_3417.field_15197, 0.15, 0.8);
		}
		return t;
	}

	/**
	 * Takes volume before pitch and passes pitch first to method_4757.
	 */
	private static void звук(class_3414 з, double громкость, double высота) {
		class_310.method_1551().method_1483()
				.method_4873(class_1109.method_4757(з, (float) высота, (float) громкость));
	}

	static double зажать(double x, double a, double b) { return Math.max(a, Math.min(b, x)); }
	/**
	 * Smoothstep: 0 gives 0, 0.5 gives 0.5 and 1 gives 1, with zero slope at both ends. Callers
	 * clamp t to 0..1 first.
	 */
	private static double плавно(double t) { return t * t * (3 - 2 * t); }
	/** Ease-out with overshoot. */
	private static double сПерелётом(double t, double c1) {
		// With c1 = 1.4, c3 is 2.4: t = 0 gives 1 − 2.4 + 1.4 = 0, and t = 1 gives 1. In between
		// it rises above 1, e.g. t = 0.8 gives 1 − 0.0192 + 0.056 ≈ 1.037.
		double c3 = c1 + 1;
		return 1 + c3 * Math.pow(t - 1, 3) + c1 * Math.pow(t - 1, 2);
	}

	/** Elastic ease-out: thrown, overshoot, settle. */
	private static double упруго(double t, double a, double п) {
		// Pinning both ends makes the spring start and finish exactly.
		if (t <= 0) return 0;
		if (t >= 1) return 1;
		// a of at least 1 keeps asin(1/a) defined. The phase s makes the sine equal −1/a at t = 0,
		// so the result there is 0. With a 1.25 and period 0.8, s ≈ 0.118.
		a = Math.max(1, a);
		double s = п / (2 * Math.PI) * Math.asin(1 / a);
		return a * Math.pow(2, -10 * t) * Math.sin((t - s) * (2 * Math.PI) / п) + 1;
	}

	/** Eased progress between t0 and t1. */
	private static double ход(double t, double t0, double t1) {
		// The divisor of at least 1 avoids dividing by zero when t0 equals t1. A finished span
		// returns exactly 1, so the frame lands on its full size.
		double p = зажать((t - t0) / Math.max(1, t1 - t0), 0, 1);
		return p >= 1 ? 1 : сПерелётом(p, ПЕРЕЛЁТ);
	}

	/** Half-size (x, y) of the growing frame at time t. */
	private static int[] размер(double t) {
		// The width eases over 0–96 ms and the height over 64–160 ms, so the frame stretches
		// sideways before it grows tall and is fully open at УГОЛКИ_МС.
		double ex = ход(t, 0, 96);   // width first
		double ey = ход(t, 64, 160); // height follows
		// The half-sizes run from 14 to 187 and from 14 to 124, and overshoot briefly passes them.
		// For example, ex 1.037 gives round(14 + 173 × 1.037) = 193.
		return new int[] {
				(int) Math.round(СЖАТО + (РАМКА_Ш / 2 - СЖАТО) * ex),
				(int) Math.round(СЖАТО + (РАМКА_В / 2 - СЖАТО) * ey),
		};
	}

	/** Draws the growing frame: dark fill, tiled bars and the four corners. */
	private void рамка(class_332 g, double t) {
		int[] пол = размер(t);
		int x = ЦX - пол[0], y = ЦY - пол[1];
		int w = пол[0] * 2, h = пол[1] * 2;
		// The dark fill is drawn only once the frame is wider than two bars and taller than two
		// bars plus 1, since the bottom bar is 13 thick. Otherwise the fill's rectangle would be
		// inverted.
		if (w > ПОЛОСА * 2 && h > ПОЛОСА * 2 + 1)
			g.method_25294(x + ПОЛОСА, y + ПОЛОСА, x + w - ПОЛОСА, y + h - ПОЛОСА_НИЗ, ТЁМНЫЙ);
		вдоль(g, x, y, w, 5, ПОЛОСА);           // top bar
		вдоль(g, x, y + h - ПОЛОСА_НИЗ, w, 240, ПОЛОСА_НИЗ);   // bottom bar
		поперёк(g, x, y, h, 0, ПОЛОСА);         // left wall
		поперёк(g, x + w - ПОЛОСА, y, h, 362, ПОЛОСА);
		// Corners.
		g.method_25290(РАМКА, x, y, 0, 5, УГОЛОК, УГОЛОК, КАРТ_Ш, КАРТ_В);
		g.method_25290(РАМКА, x + w - УГОЛОК, y, 348, 5, УГОЛОК, УГОЛОК, КАРТ_Ш, КАРТ_В);
		g.method_25290(РАМКА, x, y + h - УГОЛОК, 0, 227, УГОЛОК, УГОЛОК, КАРТ_Ш, КАРТ_В);
		g.method_25290(РАМКА, x + w - УГОЛОК, y + h - УГОЛОК, 348, 227, УГОЛОК, УГОЛОК, КАРТ_Ш, КАРТ_В);
	}

	/**
	 * Tiles a horizontal band of the frame texture over length {@code w}, taking
	 * only the part between the corners.
	 */
	private void вдоль(class_332 g, int x, int y, int w, int v, int tt) {
		// Each piece's texture u is its screen x plus 2, stepped by 16 into 26..347, so the
		// pattern stays tied to screen position as the frame grows. A piece runs at most to u 348,
		// so it never reads into the right corner. For example, d = 10 gives s = 28 and at most
		// 320 px.
		for (int d = x; d < x + w; ) {
			int s = d + 2;
			while (s < УГОЛОК) s += ШАГ_РИСУНКА;
			while (s >= 348) s -= ШАГ_РИСУНКА;
			int n = Math.min(x + w - d, 348 - s);
			g.method_25290(РАМКА, d, y, s, v, n, tt, КАРТ_Ш, КАРТ_В);
			d += n;
		}
	}

	/** Same as {@link #вдоль} for a vertical band. */
	private void поперёк(class_332 g, int x, int y, int h, int u, int tt) {
		for (int d = y; d < y + h; ) {
			// The same stepping for the vertical band, with offset 7 and v kept within 31..226.
			int s = d + 7;
			while (s < 31) s += ШАГ_РИСУНКА;
			while (s >= 227) s -= ШАГ_РИСУНКА;
			int n = Math.min(y + h - d, 227 - s);
			g.method_25290(РАМКА, x, d, u, s, tt, n, КАРТ_Ш, КАРТ_В);
			d += n;
		}
	}

	/** The plaque springs in and stays on the top of the frame, above everything else. */
	private void табличка(class_332 g, double t) {
		// Progress runs from 125 ms over 210 ms and is negative before the plaque starts.
		double pt = (t - ТАБЛ_С) / ТАБЛ_МС;
		if (pt <= 0) return;
		double м = pt >= 1 ? 1 : упруго(pt, УПРУГОСТЬ, ПЕРИОД);
		if (Math.abs(м - 1) < 5e-3) м = 1;   // snap to full size once close enough
		// A plaque too small to see is skipped, which also avoids a zero scale.
		if (м <= 1e-3) return;
		// Top edge of the frame, open or still growing.
		int верх = t >= УГОЛКИ_МС ? ЦY - РАМКА_В / 2 : ЦY - размер(t)[1];
		int тy = верх - 5;
		class_4587 pose = g.method_51448();
		pose.method_22903();
		pose.method_46416(x0, y0, 500);
		pose.method_22905(k, k, 1f);
		RenderSystem.enableBlend();
		if (м == 1) {
			// At x 143 and 84 px wide, the plaque's centre is 185, the frame's centre.
			g.method_25290(ТАБЛИЧКА, ТАБЛ_X, тy, 0, 0, ТАБЛ_Ш, ТАБЛ_В, ТАБЛ_Ш, ТАБЛ_В);
		} else {
			// Scaled around the plaque's centre.
			pose.method_22904(ЦX, тy + ТАБЛ_В / 2.0, 0);
			pose.method_22905((float) м, (float) м, 1f);
			g.method_25290(ТАБЛИЧКА, -ТАБЛ_Ш / 2, -ТАБЛ_В / 2, 0, 0, ТАБЛ_Ш, ТАБЛ_В, ТАБЛ_Ш, ТАБЛ_В);
		}
		pose.method_22909();
	}

	/**
	 * The background. While it fades in, a sharp copy of the world is taken before
	 * the background is drawn and is then laid over it, fading out.
	 */
	private void фон(class_332 g, int mouseX, int mouseY, float доля, double аф) {
		class_276 мир = field_22787.method_1522();
		boolean таять = аф < 1;
		if (таять) {
			// The copy is rebuilt when it is missing or when the world target's size differs, and
			// the old one is freed first.
			if (резкий == null || резкий.field_1482 != мир.field_1482
					|| резкий.field_1481 != мир.field_1481) {
				if (резкий != null) резкий.method_1238();
				резкий = new class_6367(мир.field_1482, мир.field_1481, false, class_310.field_1703);
			}
			// Copy the world: read framebuffer → draw framebuffer, colour, nearest.
			GlStateManager._glBindFramebuffer(36008, мир.field_1476);
			GlStateManager._glBindFramebuffer(36009, резкий.field_1476);
			GlStateManager._glBlitFrameBuffer(0, 0, мир.field_1482, мир.field_1481,
					0, 0, мир.field_1482, мир.field_1481, 16384, 9728);
			// The copy is bound and its alpha alone is cleared to 1. The world target is then
			// bound again so the following draws land there.
			резкий.method_1235(false);
			// Make the copy fully opaque: clear only its alpha.
			RenderSystem.colorMask(false, false, false, true);
			RenderSystem.clearColor(0, 0, 0, 1);
			RenderSystem.clear(16384, class_310.field_1703);
			RenderSystem.colorMask(true, true, true, true);
			мир.method_1235(false);
		} else if (резкий != null) {
			// Fully faded in: the copy is no longer needed.
			резкий.method_1238();
			резкий = null;
		}
		method_25420(g, mouseX, mouseY, доля);

		g.method_51452();
		if (таять) {
			RenderSystem.enableBlend();
			RenderSystem.defaultBlendFunc();
			RenderSystem.setShader(class_757::method_34543);
			RenderSystem.setShaderTexture(0, резкий.method_30277());
			Matrix4f м = g.method_51448().method_23760().method_23761();
			// The copy's alpha is 1 − аф: fully over the background at the start, gone when the
			// fade completes.
			float a = (float) (1 - аф);
			class_287 bb = class_289.method_1348().method_60827(
					class_293.class_5596.field_27382, class_290.field_1575);
			// The quad covers the whole screen. The top edge takes v 1 and the bottom edge v 0,
			// because framebuffer rows run bottom-up.
			bb.method_22918(м, 0, 0, 0).method_22913(0, 1).method_22915(1, 1, 1, a);
			bb.method_22918(м, 0, field_22790, 0).method_22913(0, 0).method_22915(1, 1, 1, a);
			bb.method_22918(м, field_22789, field_22790, 0).method_22913(1, 0).method_22915(1, 1, 1, a);
			bb.method_22918(м, field_22789, 0, 0).method_22913(1, 1).method_22915(1, 1, 1, a);
			class_286.method_43433(bb.method_60800());
		}
	}

	@Override
	public void method_25393() {
		super.method_25393();
		EntitySync.тик();
		// One queued figure per tick goes to the stand-in.
		BoryaWindowFigure ф = ждутКукле.poll();
		if (ф != null && kukla != null
				&& kukla.method_37908() == field_22787.field_1687) {
			kukla.принять(ф);
		}
		// The real menu close happens here, once the backward animation reaches 0; method_25419
		// only starts it.
		if (закр >= 0 && миг() <= 0 && field_22787.field_1724 != null)
			field_22787.field_1724.method_7346(); // closing animation done: close the menu
	}

	/** Distance to Borya, shrunk to fit the panel if needed. */
	private void даль(class_332 g, ОкноБориСостояние с, int x, int y) {
		if (field_22787.field_1724 == null) return;
		// The distance is measured from the player to the centre of Borya's block in x and z, with
		// y as given.
		double dx = с.x() + 0.5 - field_22787.field_1724.method_23317();
		double dy = с.y() - field_22787.field_1724.method_23318();
		double dz = с.z() + 0.5 - field_22787.field_1724.method_23321();
		String слова = далью(Math.sqrt(dx * dx + dy * dy + dz * dz));
		// Room runs up to design x 348. Wider text is scaled down and moved down by half the
		// height it loses. For example, 180 px of text in 120 px of room gives scale 0.667 and,
		// with font height 9, a 1.5 px shift.
		int влезет = 348 - x, ширина = field_22793.method_1727(слова);
		if (ширина <= влезет) {
			g.method_51433(field_22793, слова, x, y, БЕЛЫЙ, true);
		} else {
			float мельче = влезет / (float) ширина;
			g.method_51448().method_22903();
			class_4587 pose = g.method_51448();
			pose.method_46416(x, y + (1 - мельче) * field_22793.field_2221 / 2f, 0);
			g.method_51448().method_22905(мельче, мельче, 1f);
			g.method_51433(field_22793, слова, 0, 0, БЕЛЫЙ, true);
			g.method_51448().method_22909();
		}
	}

	private boolean вКрае() {
		return field_22787.field_1687 != null
				&& ДругойМир.Мир.какой(field_22787.field_1687) == ДругойМир.Мир.КРАЙ;
	}

	private boolean вДругомМире() {
		return field_22787.field_1687 != null
				&& !ДругойМир.верхний(field_22787.field_1687);
	}

	/** Static noise in place of the view. */
	private void шум(class_332 g, int x1, int y1, int x2, int y2) {
		g.method_25294(x1, y1, x2, y2, 0xFF181818);
		int шаг = Math.max(2, Math.round(k));
		// The seed changes every 50 ms, so the pattern holds for that span and changes 20 times a
		// second. Cells are at least 2 px, with greys from 40 to 239.
		Random жребий = new Random(class_156.method_658() / 50);
		for (int y = y1; y < y2; y += шаг)
			for (int x = x1; x < x2; x += шаг) {
				int v = 40 + жребий.nextInt(200);
				g.method_25294(x, y, Math.min(x + шаг, x2), Math.min(y + шаг, y2),
						0xFF000000 | v << 16 | v << 8 | v);
			}
	}

	static String далью(double блоков) {
		long n = Math.round(блоков);
		// Under 1 block gives the fixed phrase. Otherwise the ending is singular only when n ends
		// in 1 but not 11: 21 gives блоке, 11 gives блоках.
		if (блоков < 1) return "рядом с тобой";
		boolean одном = n % 10 == 1 && n % 100 != 11;
		return "в " + n + (одном ? " блоке" : " блоках") + " от тебя";
	}

	/** A panel: light bottom-right edge, dark top-left edge, translucent body. */
	private void ящик(class_332 g, int x1, int y1, int x2, int y2) {
		g.method_25294(x1, y1, x2, y2, 0xFF5A5A5A);
		g.method_25294(x1, y1, x2 - 1, y2 - 1, 0xFF0B0B0B);
		g.method_25294(x1 + 1, y1 + 1, x2 - 1, y2 - 1, 0xC0121212);
	}

	/** A hand-drawn slot. */
	private void ячейка(class_332 g, int x, int y, int я) {
		g.method_25294(x, y, x + я, y + я, 0xFF6E6E6E);
		g.method_25294(x, y, x + я - 1, y + я - 1, 0xFF1A1A1A);
		g.method_25294(x + 1, y + 1, x + я - 1, y + я - 1, 0xFF2E2E2E);
	}

	/** An item with its count, scaled, at the design-px corner. */
	private void вещь(class_332 g, class_1799 что, int x, int y, float мас) {
		// An empty stack draws nothing. Scaling is about the item's top-left corner.
		if (что.method_7960()) return;
		class_4587 pose = g.method_51448();
		pose.method_22903();
		pose.method_46416(x, y, 0f);
		pose.method_22905(мас, мас, 1f);
		g.method_51427(что, 0, 0);
		g.method_51431(field_22793, что, 0, 0);
		pose.method_22909();
	}

	/** The menu's four armour slots. */
	private void броня(class_332 g) {
		for (int i = 0; i < 4; i++) {
			int x = БРОНЯ_X, y = БРОНЯ_Y + i * БРОНЯ_ШАГ;
			// Armour comes from menu slots 8..11, and the same index i picks silhouette i.
			class_1799 что = menu.method_7611(8 + i).method_7677();
			ячейка(g, x, y, БРОНЯ_Я);
			if (что.method_7960()) {
				// Empty: the slot's silhouette.
				RenderSystem.enableBlend();
				g.method_25298(x + 4, y + 4, 0, 24, 24,
						field_22787.method_1549(class_1723.field_21668).apply(СИЛУЭТ[i]));
			} else {
				вещь(g, что, x + 4, y + 4, 1.5f);
			}
		}
	}

	/** Seven tool slots in a row; the eighth is the shield's. */
	private static int инструментX(int i) {
		// Indices 0..6 give x 17, 39, … 149. Every index from 7 up lands on 175.
		return i < 7 ? ИНСТР_X + i * ИНСТР_Я : ЩИТ_X;
	}

	/** Tool slots; an empty one shows, outlined, what Borya holds for it, or else its outline. */
	private void инструменты(class_332 g, ОкноБориСостояние с) {
		for (int i = 0; i < ToolInventory.В_ОКНЕ.length; i++) {
			int x = инструментX(i), y = ИНСТР_Y, я = ИНСТР_Я;
			// The menu slot is index i, while the hand match uses the value В_ОКНЕ[i].
			class_1799 что = menu.method_7611(i).method_7677();
			ячейка(g, x, y, я);
			if (!что.method_7960()) {
				вещь(g, что, x + 3, y + 3, 1f);
				continue;
			}
			// With no state yet, an empty slot shows only its outline.
			class_1799 вРуке = с == null ? class_1799.field_8037 : вРукеДля(с, ToolInventory.В_ОКНЕ[i]);
			if (!вРуке.method_7960()) {
				g.method_49601(x + 1, y + 1, я - 2, я - 2, РУКА);
				вещь(g, вРуке, x + 3, y + 3, 1f);
			} else {
				RenderSystem.enableBlend();
				g.method_25298(x + 3, y + 3, 0, 16, 16,
						field_22787.method_1549(class_1723.field_21668)
								.apply(ToolInventory.контур(ToolInventory.В_ОКНЕ[i])));
			}
		}
	}

	/** The item in Borya's hands that belongs in this slot, if any (never for slot 35). */
	private static class_1799 вРукеДля(ОкноБориСостояние с, int ячейка) {
		// The main hand is checked before the off hand, so if both belong to this slot the main
		// hand wins.
		for (class_1799 что : new class_1799[] {с.вРуке(), с.вЛевой()}) {
			int своя = ToolInventory.своя(что);
			if (своя == ячейка && своя != 35) return что;
		}
		return class_1799.field_8037;
	}

	private void справа(class_332 g, ОкноБориСостояние с) {
		int x = П_X1 + 5;
		ящик(g, П_X1, ГДЕ_Y1, П_X2, ГДЕ_Y2);
		g.method_51433(field_22793, "Где он:", x, ГДЕ_Y1 + 5, ПОДПИСЬ, true);

		ящик(g, П_X1, ДЕЛО_Y1, П_X2, ДЕЛО_Y2);
		g.method_51433(field_22793, "Что делает:", x, ДЕЛО_Y1 + 5, ПОДПИСЬ, true);

		ящик(g, П_X1, ПОЛОСЫ_Y1, П_X2, ПОЛОСЫ_Y2);

		ящик(g, П_X1, НУЖНО_Y1, П_X2, НУЖНО_Y2);
		g.method_51433(field_22793, "Ему нужно:", x, НУЖНО_Y1 + 5, ПОДПИСЬ, true);
		// Panel boxes and labels are drawn even without state; their contents need it.
		if (с == null) return;

		if (вКрае()) {
			// In the End the coordinates are hidden.
			g.method_51433(field_22793, "X: ?   Y: ?   Z: ?", x, ГДЕ_Y1 + 17, БЕЛЫЙ, true);
		} else {
			g.method_51433(field_22793, "X: " + с.x() + "   Y: " + с.y() + "   Z: " + с.z(), x, ГДЕ_Y1 + 17, БЕЛЫЙ, true);
		}
		// The distance is drawn only when DimensionUtil.верхний holds for the current world. It
		// sits on the label's line, just after "Где он: ".
		if (!вДругомМире())
			даль(g, с, x + field_22793.method_1727("Где он: "), ГДЕ_Y1 + 5);

		// What he is doing: an icon, then one or two lines of text.
		int ty = ДЕЛО_Y1 + 18, тx = x + 20;
		значокДела(g, с, x, ty);
		// The text wraps at design x 348 and at most two lines show. A single line is moved 4 px
		// down so it lines up with the icon.
		List<class_5481> строки = field_22793.method_1728(class_2561.method_43470(с.дело()), 348 - тx);
		if (строки.size() == 1)
			g.method_51430(field_22793, строки.get(0), тx, ty + 4, БЕЛЫЙ, true);
		else
			for (int i = 0; i < Math.min(2, строки.size()); i++)
				g.method_51430(field_22793, строки.get(i), тx, ty + i * 10, БЕЛЫЙ, true);

		// доля gives 0 when the maximum is 0 or less, and otherwise clamps the fraction to 0..1.
		полоса(g, СЕРДЦЕ, ПОЛОСЫ_Y1 + 4, доля(с.здоровье(), с.здоровьеИз()), 0xFFE02828, 0xFFFF6A5A, 0xFF8E1010);
		полоса(g, ЕДА, ПОЛОСЫ_Y1 + 23, доля(с.сытость(), с.сытостьИз()), 0xFFF0961E, 0xFFFFC46A, 0xFF9A5208);
		полоса(g, МОЛНИЯ, ПОЛОСЫ_Y1 + 42, доля(с.силы(), с.силыИз()), 0xFF2EA8F0, 0xFF8ED8FF, 0xFF145E9A);

		if (с.блоки() >= 0) {
			int ny = НУЖНО_Y1 + 14;
			вещь(g, new class_1799(class_1802.field_8831), x, ny, 1f);
			g.method_51433(field_22793, "Блоки", x + 20, ny + 4, БЕЛЫЙ, true);
			// Any nonzero fraction shows at least one segment. For example, 0.04 rounds to 0 and
			// is raised to 1; 0.96 gives 10.
			int полных = с.блоки() <= 0 ? 0 : Math.max(1, Math.round(с.блоки() * ЧАСТЕЙ));
			int px = x + 22 + field_22793.method_1727("Блоки") + 6, py = ny + 3;
			// Segment width: what fits after the label, at most the bars' own.
			int часть = Math.max(4, Math.min(12, (348 - px) / ЧАСТЕЙ));
			for (int i = 0; i < ЧАСТЕЙ; i++) {
				int x1 = px + i * часть, x2 = x1 + часть - 1;
				g.method_25294(x1, py, x2, py + 10, 0xFF0A0A0A);
				if (i < полных) {
					g.method_25294(x1 + 1, py + 1, x2 - 1, py + 9, 0xFF8B5A2B);
					g.method_25294(x1 + 1, py + 1, x2 - 1, py + 3, 0xFFB98A55);
					g.method_25294(x1 + 1, py + 7, x2 - 1, py + 9, 0xFF5A3818);
				} else {
					g.method_25294(x1 + 1, py + 1, x2 - 1, py + 9, 0xFF262626);
				}
			}
		}

		// вещи is a bitmask with one bit per tool order and armour piece, laid out in enum order.
		// vx advances only when an item is drawn, so after the first item that does not fit before
		// x 351, none of the later ones are drawn.
		if (с.вещи() != 0) {
			// With the blocks bar shown, the wanted items go smaller into the label's row.
			boolean близко = с.блоки() >= 0;
			float мас = близко ? 0.75f : 1f;
			int шаг = близко ? 13 : 18;
			int vx = близко ? x + field_22793.method_1727("Ему нужно:") + 6 : x;
			int vy = близко ? НУЖНО_Y1 + 2 : НУЖНО_Y1 + 14;
			for (ToolPlanner.ToolKind в : ToolPlanner.ToolKind.values())
				for (ToolPlanner.ToolTier ст : ToolPlanner.ToolTier.values()) {
					ToolPlanner.CraftOrder з = new ToolPlanner.CraftOrder(в, ст);
					if (((с.вещи() & з.бит()) != 0) && vx + шаг <= П_X2 - 2) {
						вещь(g, new class_1799(з.предмет()), vx, vy, мас);
						vx += шаг;
					}
				}
			for (IronPlanner.Armor д : IronPlanner.Armor.values())
				if (((с.вещи() & д.бит()) != 0) && vx + шаг <= П_X2 - 2) {
					вещь(g, new class_1799(д.предмет()), vx, vy, мас);
					vx += шаг;
				}
		}
	}

	private void значокДела(class_332 g, ОкноБориСостояние с, int x, int y) {
		// Code 1 shows the heart and 2 the energy icon; anything else shows the state's item icon.
		if (с.значокОсобый() == 1 || с.значокОсобый() == 2) {
			RenderSystem.enableBlend();
			g.method_52706(с.значокОсобый() == 1 ? СЕРДЦЕ : МОЛНИЯ, x - 1, y - 1, 18, 18);
		} else {
			вещь(g, с.значок(), x, y, 1f);
		}
	}

	private static float доля(float сколько, float из) {
		// For example, 15 of 20 gives 0.75; in полоса that is round(7.5) = 8 segments.
		return из <= 0 ? 0 : Math.max(0, Math.min(1, сколько / из));
	}

	/** An icon and a bar of ten segments. */
	private void полоса(class_332 g, class_2960 значок, int y, float доля, int цвет, int свет, int тень) {
		int x = П_X1 + 5;
		RenderSystem.enableBlend();
		g.method_52706(значок, x, y, 18, 18);

		int полных = доля <= 0 ? 0 : Math.max(1, Math.round(доля * ЧАСТЕЙ));
		int px = x + 24, py = y + 4;
		for (int i = 0; i < ЧАСТЕЙ; i++) {
			// With a fixed segment width of 12, the ten segments span 120 px from x + 24.
			int x1 = px + i * ЧАСТЬ, x2 = x1 + ЧАСТЬ - 1;
			g.method_25294(x1, py, x2, py + 10, 0xFF0A0A0A);
			if (i < полных) {
				g.method_25294(x1 + 1, py + 1, x2 - 1, py + 9, цвет);
				g.method_25294(x1 + 1, py + 1, x2 - 1, py + 3, свет);
				g.method_25294(x1 + 1, py + 7, x2 - 1, py + 9, тень);
			} else {
				g.method_25294(x1 + 1, py + 1, x2 - 1, py + 9, 0xFF262626);
			}
		}
	}

	/**
	 * Borya in the view: his loaded entity, else the stand-in. Drawn through the
	 * camera when it can, else as an inventory-style figure; noise in the End.
	 */
	private void боря(class_332 g, ОкноБориСостояние с, int mouseX, int mouseY) {
		SyncedBorya копия = kukla;
		int чей = с != null ? с.боря() : копия != null ? куклаЧья : -1;
		class_1297 найден = чей >= 0 && field_22787.field_1687 != null
				? field_22787.field_1687.method_8469(чей) : null;
		class_1309 кого = найден instanceof class_1309 живой ? живой : копия;
		// The End check comes before the null check, so noise shows even when there is nothing to
		// draw.
		if (вКрае()) {
			шум(g, Math.round(x0 + (БОРЯ_X1 + 1) * k), Math.round(y0 + (БОРЯ_Y1 + 1) * k),
					Math.round(x0 + (БОРЯ_X2 - 1) * k), Math.round(y0 + (БОРЯ_Y2 - 1) * k));
			return;
		}
		if (кого == null) return;
		if (BoryaCamera.можно()) {
			// BoryaCamera takes device px, so the GUI coordinates are multiplied by the GUI scale.
			double gs = field_22787.method_22683().method_4495();
			BoryaCamera.рисовать(g, кого,
					(int) Math.round((x0 + (БОРЯ_X1 + 1) * k) * gs), (int) Math.round((y0 + (БОРЯ_Y1 + 1) * k) * gs),
					(int) Math.round((x0 + (БОРЯ_X2 - 1) * k) * gs), (int) Math.round((y0 + (БОРЯ_Y2 - 1) * k) * gs),
					field_22787.method_60646().method_60637(false));
			return;
		}
		int x1 = Math.round(x0 + (БОРЯ_X1 + 2) * k), y1 = Math.round(y0 + (БОРЯ_Y1 + 2) * k);
		int x2 = Math.round(x0 + (БОРЯ_X2 - 2) * k), y2 = Math.round(y0 + (БОРЯ_Y2 - 2) * k);
		// The figure's size is 42% of the box height.
		int мас = Math.round((y2 - y1) * 0.42f);
		class_490.method_2486(g, x1, y1, x2, y2, мас, 0.0625f, mouseX, mouseY, кого);
	}

	/** Tooltip for the armour and tool slots. */
	private void подсказка(class_332 g, int mouseX, int mouseY) {
		// Undoes the render transform to get design px. The armour and tool rectangles do not
		// overlap, so at most one sets над.
		float mx = (mouseX - x0) / k, my = (mouseY - y0) / k;
		class_1799 над = class_1799.field_8037;
		for (int i = 0; i < 4; i++) {
			int x = БРОНЯ_X, y = БРОНЯ_Y + i * БРОНЯ_ШАГ;
			if (mx >= x && mx < x + БРОНЯ_Я && my >= y && my < y + БРОНЯ_Я)
				над = menu.method_7611(8 + i).method_7677();
		}
		for (int i = 0; i < ToolInventory.В_ОКНЕ.length; i++) {
			int x = инструментX(i);
			if (mx >= x && mx < x + ИНСТР_Я && my >= ИНСТР_Y && my < ИНСТР_Y + ИНСТР_Я) {
				над = menu.method_7611(i).method_7677();
				// Empty slot: show what he holds for it.
				ОкноБориСостояние с = состояние;
				// Like the drawn slot, an empty tool slot's tooltip shows the item held for it.
				if (над.method_7960() && с != null) над = вРукеДля(с, ToolInventory.В_ОКНЕ[i]);
			}
		}
		if (!над.method_7960()) {
			g.method_51446(field_22793, над, mouseX, mouseY);
		}
	}

	/** Whether the mouse is over the view, in design px. */
	private boolean вКамере(double mouseX, double mouseY) {
		double mx = (mouseX - x0) / k, my = (mouseY - y0) / k;
		return mx >= БОРЯ_X1 + 1 && mx < БОРЯ_X2 - 1
				&& my >= БОРЯ_Y1 + 1 && my < БОРЯ_Y2 - 1;
	}

	@Override
	public boolean method_25402(double mouseX, double mouseY, int кнопка) {
		// No clicks while closing.
		if (закр >= 0) return true;
		if (кнопка == 0 && BoryaCamera.можно() && вКамере(mouseX, mouseY)) {
			тянем = true;
			BoryaCamera.взять();
			return true;
		}
		return super.method_25402(mouseX, mouseY, кнопка);
	}

	@Override
	public boolean method_25403(double mouseX, double mouseY, int кнопка, double dx, double dy) {
		if (тянем) {
			// The view is 144 × 146 design px, so a drag across its full width or height passes
			// 1.0 to тянуть.
			BoryaCamera.тянуть(dx / (144 * k), dy / (146 * k));
			return true;
		}
		return super.method_25403(mouseX, mouseY, кнопка, dx, dy);
	}

	@Override
	public boolean method_25406(double mouseX, double mouseY, int кнопка) {
		// Releasing the left button ends a drag even outside the view.
		if (кнопка == 0 && тянем) {
			тянем = false;
			BoryaCamera.отпустить();
			return true;
		}
		return super.method_25406(mouseX, mouseY, кнопка);
	}

	/**
	 * Keys are ignored while closing. The window's own key closes only when it was
	 * not already held; the inventory key closes too.
	 */
	@Override
	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		if (закр >= 0) return true;
		if (WindowKeys.key != null && WindowKeys.key.method_1417(keyCode, scanCode)) {
			if (!WindowKeys.wasHeld) method_25419();
			return true;
		}
		if (field_22787.field_1690.field_1822.method_1417(keyCode, scanCode)) {
			method_25419();
			return true;
		}
		return super.method_25404(keyCode, scanCode, modifiers);
	}

	@Override
	public void method_25419() {
		if (закр >= 0) return;
		// Without a first draw there is no timeline to play back, so the menu closes at once.
		if (откр == НАЧАТЬ) { // never drawn: close at once
			field_22787.field_1724.method_7346();
			return;
		}
		закр = class_156.method_658();
		// For example, a close at 120 ms plays back from 120. A close after the window fully
		// opened plays back from 335.
		закрОт = Math.min(закр - откр, КОНЕЦ);
		тянем = false;
		// The camera is released so a drag cut short by the close does not stay held.
		BoryaCamera.отпустить();
		звук(class_3417.field_48799, 0.25, 1.0);
	}

	@Override
	public void method_25432() {
		if (field_22787.field_1724 != null) {
			menu.method_7595(field_22787.field_1724);
		}
		kukla = null;
		ChunkCache.ОН.clear();
		EntitySync.очистить();
		BoryaCamera.закрыть();
		// The sharp copy is freed if a fade was still running when the screen was removed.
		if (резкий != null) { резкий.method_1238(); резкий = null; }
	}
}
