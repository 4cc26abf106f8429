/*
 * Builds one numbered cave plot at a corner: fills a hill of one of two rock blocks, carves a
 * dwelling of the kind chosen for the number, furnishes it and returns a Участок. A single
 * Random seeded from seed and number drives furnishing, rock and sizes, so the same seed and
 * number always rebuild the same plot; вид uses its own Random, so the kind depends only on seed
 * and number. The order is fixed: furnishing draws, rock draw, hill, carving, then
 * HomePlots.сомкнуть and a count of positions in с.свои that stayed empty.
 */
package net.jalvetra.friend.debug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2399;
import net.minecraft.class_2555;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

/**
 * Пещерные участки: холм из камня или земли, в нём вырытое жильё. Первые шесть
 * номеров — якоря с заданным видом и обстановкой: 1 — кровать, сундук и свет,
 * 2 и 5 — одна кровать, 3 — кровать и сундук, 4 — только сундук, 6 — кровать,
 * сундук и верстак. Дальше вид берётся из перемешанного по семечку ведра, а
 * обстановка и порода — случайно.
 */
public final class CavePlots {
	private CavePlots() {}

	public static final int РЯД = 6;
	/** Границы холма на участке. */
	private static final int X0 = 4, X1 = 16, Z0 = 1, СКЛОН = 11;
	/**
	 * The hill covers x 4..16 and z 1..11, with layers y 0..5. ВХОД is both the x of the entrance
	 * column and the z of a burrow's front row, so doorways fall on z 11, the hill's last row.
	 */
	private static final int ВЫСОТА = 6, ВХОД = 10;

	public enum CaveKind { НОРА_ДВЕРЬ, НОРА_ПРОЁМ, НОРА_СТЕНА, ЗАМУРОВАНА, ЛЮК, КАРМАН, ОТКРЫТАЯ, ШАХТА, ПОЛУ_ВРЫТЫЙ }

	/**
	 * Indexed by номер - 1, so numbers 1..6 map straight onto these kinds; номер must be at least
	 * 1.
	 */
	private static final CaveKind[] ЯКОРЯ = {
			CaveKind.НОРА_ДВЕРЬ, CaveKind.НОРА_ПРОЁМ, CaveKind.ОТКРЫТАЯ, CaveKind.ШАХТА,
			CaveKind.ЗАМУРОВАНА, CaveKind.ПОЛУ_ВРЫТЫЙ };

	/** Веса остальных видов; реже всего замурованное, лестничное и шахта. */
	private static final Object[][] ОСТАЛЬНЫЕ = {
			{ CaveKind.НОРА_ДВЕРЬ, 7 }, { CaveKind.НОРА_ПРОЁМ, 5 }, { CaveKind.НОРА_СТЕНА, 4 },
			{ CaveKind.ПОЛУ_ВРЫТЫЙ, 3 }, { CaveKind.ОТКРЫТАЯ, 3 }, { CaveKind.ШАХТА, 2 },
			{ CaveKind.КАРМАН, 3 }, { CaveKind.ЗАМУРОВАНА, 1 }, { CaveKind.ЛЮК, 2 } };

	/**
	 * Вид уровня — детерминированно от семечка: первые 6 — якоря, дальше
	 * перемешанное ведро.
	 */
	public static CaveKind вид(long зерно, int номер) {
		if (номер <= ЯКОРЯ.length) return ЯКОРЯ[номер - 1];
		List<CaveKind> все = new ArrayList<>();
		for (Object[] сколько : ОСТАЛЬНЫЕ)
			for (int i = 0; i < (int) сколько[1]; i++) все.add((CaveKind) сколько[0]);
		// The shuffle seed depends only on зерно, so every number above 6 reads from the same
		// ordering of the 30 entries.
		Collections.shuffle(все, new Random(зерно * 7919L + 17));
		// Number 7 takes index 0 and number 36 takes index 29; number 37 wraps back to index 0, so
		// kinds repeat every 30 numbers.
		return все.get((номер - ЯКОРЯ.length - 1) % все.size());
	}

	public static HomePlots.Участок построить(class_3218 мир, class_2338 угол, int номер, long зерно) {
		// Every later draw comes from this stream in call order, so reordering or adding draws
		// changes plots built from an existing seed.
		Random r = new Random(зерно * 1_000_033L + номер * 31L);
		CaveKind вид = вид(зерно, номер);
		HomePlots.Стройка с = new HomePlots.Стройка(мир, угол);
		HomePlots.Проект п = обстановка(r, номер);
		boolean земля = r.nextDouble() < 0.25;   // пещеры бывают и в земле, не только в камне

		// The hill must exist before carving, because every carve replaces hill blocks with
		// field_10124.
		холм(мир, угол, земля ? class_2246.field_10566 : class_2246.field_10340);
		String порода = земля ? "в земле" : "в камне";

		String что = switch (вид) {
			case ОТКРЫТАЯ -> открытая(мир, с, п, порода);
			case ШАХТА -> шахта(мир, с, п, порода);
			case ПОЛУ_ВРЫТЫЙ -> полуврытый(мир, с, п, r, порода);
			// Covers НОРА_ДВЕРЬ, НОРА_ПРОЁМ, НОРА_СТЕНА, ЗАМУРОВАНА, ЛЮК and КАРМАН.
			default -> нора(мир, с, п, r, вид, порода);
		};

		HomePlots.сомкнуть(мир, с.свои);
		// Runs after сомкнуть, so a position in с.свои still reporting method_26215 is counted as
		// not placed.
		for (class_2338 p : с.свои)
			if (мир.method_8320(p).method_26215()) с.неВстало++;
		String обстановка = String.join(", ", с.обстановка);
		return new HomePlots.Участок(номер, с.свои.size(), с.неВстало,
				что + (обстановка.isEmpty() ? "" : "; " + обстановка));
	}

	/**
	 * Every number draws цвет and фонарь first, anchors included, before the number decides the
	 * rest.
	 */
	private static HomePlots.Проект обстановка(Random r, int номер) {
		HomePlots.Проект п = new HomePlots.Проект();
		п.цвет = r.nextInt(6);
		п.фонарь = r.nextBoolean();
		switch (номер) {
			case 1 -> { п.кровать = true; п.сундук = 1; п.свет = true; }
			case 2 -> п.кровать = true;
			case 3 -> { п.кровать = true; п.сундук = 1; }
			case 4 -> п.сундук = 1;
			case 5 -> п.кровать = true;
			case 6 -> { п.кровать = true; п.сундук = 1; п.верстак = true; }
			default -> {
				п.кровать = r.nextDouble() < 0.6;
				double сн = r.nextDouble();
				// One draw chooses among three chest values: below 0.35 gives -1, 0.35 to 0.55
				// gives 0, and above that gives 1. шахта places a chest only for 0 or 1.
				п.сундук = сн < 0.35 ? -1 : сн < 0.55 ? 0 : 1;
				п.верстак = r.nextDouble() < 0.35;
				п.печь = r.nextDouble() < 0.30;
				п.свет = r.nextDouble() < 0.65;
				п.ковры = r.nextDouble() < 0.25;
				п.горшки = r.nextDouble() < 0.15;
				п.полки = r.nextDouble() < 0.10;
				п.свечи = r.nextDouble() < 0.10;
				п.пол = r.nextDouble() < 0.20 ? class_2246.field_10161 : null;
			}
		}
		return п;
	}

	/** Холм: порода по всей площадке, дёрн сверху. */
	private static void холм(class_3218 мир, class_2338 угол, class_2248 земля) {
		// Writes 13 × 11 × 6 blocks through природа rather than с.блок; only the top layer, y 5,
		// gets field_10219.
		for (int x = X0; x <= X1; x++)
			for (int z = Z0; z <= СКЛОН; z++)
				for (int y = 0; y < ВЫСОТА; y++)
					природа(мир, угол, x, y, z, y == ВЫСОТА - 1 ? class_2246.field_10219 : земля);
	}

	private static String нора(class_3218 мир, HomePlots.Стройка с, HomePlots.Проект п,
			Random r, CaveKind вид, String порода) {
		// КАРМАН is always 2 wide and НОРА_СТЕНА always 5. The || short-circuits for НОРА_СТЕНА,
		// so that kind skips one nextBoolean and shifts every later draw.
		int ш = вид == CaveKind.КАРМАН ? 2 : (вид == CaveKind.НОРА_СТЕНА || r.nextBoolean() ? 5 : 3);
		int г = вид == CaveKind.КАРМАН ? 2 : (r.nextBoolean() ? 3 : 2);
		int в = вид == CaveKind.КАРМАН ? 2 : (r.nextBoolean() ? 3 : 2);
		// The room is centred on ВХОД: width 5 gives x 8..12, width 3 gives 9..11, and width 2
		// gives 9..10.
		int x0 = ВХОД - ш / 2, x1 = x0 + ш - 1;
		// The back wall is derived from the front row at z 10, so depth 3 spans z 8..10.
		int z1 = ВХОД, z0 = z1 - г + 1;
		вырыть(мир, с.угол, x0, x1, 0, в - 1, z0, z1);
		// The optional floor goes one layer below the carved space, at y -1.
		if (п.пол != null)
			for (int x = x0; x <= x1; x++)
				for (int z = z0; z <= z1; z++)
					с.блок(x, -1, z, п.пол.method_9564());

		String вход = switch (вид) {
			case НОРА_ДВЕРЬ -> {
				// A one-wide, two-high gap cut through the hill's front row z 11, in front of the
				// room.
				вырыть(мир, с.угол, ВХОД, ВХОД, 0, 1, ВХОД + 1, ВХОД + 1);
				HomePlots.дверь(с, ВХОД, ВХОД + 1, class_2246.field_10149);
				yield "дверь";
			}
			case НОРА_СТЕНА -> {
				// Cuts three columns wide, then refills the outer two with field_10161, leaving
				// the door in the middle.
				вырыть(мир, с.угол, ВХОД - 1, ВХОД + 1, 0, 1, ВХОД + 1, ВХОД + 1);
				for (int y = 0; y <= 1; y++) {
					с.блок(ВХОД - 1, y, ВХОД + 1, class_2246.field_10161.method_9564());
					с.блок(ВХОД + 1, y, ВХОД + 1, class_2246.field_10161.method_9564());
				}
				HomePlots.дверь(с, ВХОД, ВХОД + 1, class_2246.field_10149);
				yield "стена из досок с дверью";
			}
			case ЗАМУРОВАНА -> {
				// The gap is carved and then refilled at both heights with field_10445, so the
				// room stays sealed.
				вырыть(мир, с.угол, ВХОД, ВХОД, 0, 1, ВХОД + 1, ВХОД + 1);
				с.блок(ВХОД, 0, ВХОД + 1, class_2246.field_10445.method_9564());
				с.блок(ВХОД, 1, ВХОД + 1, class_2246.field_10445.method_9564());
				yield "заложен булыжником";
			}
			case ЛЮК -> {
				// Вход сверху: лестница от пола пещеры до люка в дёрне.
				вырыть(мир, с.угол, x0, x0, в, 4, z0, z0);
				for (int y = 0; y <= 4; y++)
					с.блок(x0, y, z0, class_2246.field_9983.method_9564().method_11657(class_2399.field_11253, class_2350.field_11035));
				с.блок(x0, 5, z0, class_2246.field_10137.method_9564());
				с.занять(x0, z0);
				yield "люк сверху";
			}
			default -> {
				вырыть(мир, с.угол, ВХОД, ВХОД, 0, 1, ВХОД + 1, ВХОД + 1);
				yield "проём";
			}
		};
		// Sealed and hatch entrances don't open onto the front row, so only the other kinds mark a
		// passage there.
		if (вид != CaveKind.ЗАМУРОВАНА && вид != CaveKind.ЛЮК) с.проход(ВХОД, z1);
		HomePlots.обставить(с, п, x0, z0, x1, z1);
		// Locale.ROOT keeps the number formatting the same on every system locale.
		return String.format(Locale.ROOT, "%s %s %d×%d×%d; вход: %s%s",
				вид == CaveKind.КАРМАН ? "карман" : "нора", порода, ш, г, в, вход,
				п.пол == null ? "" : "; пол " + HomePlots.имя(п.пол));
	}

	private static String открытая(class_3218 мир, HomePlots.Стройка с, HomePlots.Проект п,
			String порода) {
		вырыть(мир, с.угол, 5, 15, 0, 2, 4, 10);
		// This second carve removes the front row z 11 across the full width, opening the cave to
		// the hill's edge.
		вырыть(мир, с.угол, 5, 15, 0, 2, 11, 11);
		HomePlots.обставить(с, п, 9, 6, 11, 8);
		return "большая пещера " + порода + " 11×7×3, открыта на юг во всю ширину";
	}

	private static String шахта(class_3218 мир, HomePlots.Стройка с, HomePlots.Проект п,
			String порода) {
		// Ход 1×2 длиной 10, факелы на стене через каждые три блока.
		вырыть(мир, с.угол, 10, 10, 0, 1, 2, 11);
		// Torches go at y 1 on z 3, 6 and 9.
		for (int z = 3; z <= 9; z += 3)
			с.блок(10, 1, z, class_2246.field_10099.method_9564().method_11657(class_2555.field_11731, class_2350.field_11034));
		// Any chest goes at z 2, the far end of the tunnel.
		if (п.сундук >= 0) HomePlots.сундук(с, 10, 2, п.сундук > 0);
		return "шахта " + порода + ": ход 1×2 длиной 10, факелы на стене";
	}

	private static String полуврытый(class_3218 мир, HomePlots.Стройка с, HomePlots.Проект п,
			Random r, String порода) {
		int x0 = 7, x1 = 13;
		// Задняя часть уходит в холм, передняя выложена досками поверх, с дощатой
		// крышей.
		вырыть(мир, с.угол, x0, x1, 0, 2, 9, 11);
		for (int y = 0; y <= 2; y++) {
			for (int z = 11; z <= 14; z++) {
				с.блок(x0 - 1, y, z, class_2246.field_10161.method_9564());
				с.блок(x1 + 1, y, z, class_2246.field_10161.method_9564());
			}
			for (int x = x0; x <= x1; x++)
				if (x != ВХОД || y > 1) с.блок(x, y, 14, class_2246.field_10161.method_9564());
		}
		HomePlots.дверь(с, ВХОД, 14, class_2246.field_10149);
		// The roof at y 3 spans the side walls too, x 6..14.
		for (int x = x0 - 1; x <= x1 + 1; x++)
			for (int z = 11; z <= 14; z++)
				с.блок(x, 3, z, class_2246.field_10161.method_9564());
		// Marks the square just inside the door.
		с.проход(ВХОД, 13);
		HomePlots.обставить(с, п, x0, 9, x1, 13);
		return "дом наполовину " + порода + ": сзади вырыто, спереди доски, дверь";
	}

	// ---- служебное -------------------------------------------------------

	// Флаги 18 = 2 | 16: сообщить клиентам, не обновляя соседей.
	private static void природа(class_3218 мир, class_2338 угол, int x, int y, int z,
			class_2248 блок) {
		мир.method_8652(угол.method_10069(x, y, z), блок.method_9564(), 18);
	}

	/**
	 * Bounds are inclusive on all three axes; a reversed range writes nothing. Blocks go straight
	 * to the world with flags 18, not through Стройка.
	 */
	private static void вырыть(class_3218 мир, class_2338 угол, int x0, int x1, int y0, int y1, int z0, int z1) {
		for (int x = x0; x <= x1; x++)
			for (int y = y0; y <= y1; y++)
				for (int z = z0; z <= z1; z++)
					мир.method_8652(угол.method_10069(x, y, z), class_2246.field_10124.method_9564(), 18);
	}
}
