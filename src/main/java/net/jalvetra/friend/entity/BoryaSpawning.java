/*
 * Spawns hostile mobs in chunks around living Borya that are far from players, and records where
 * the Borya stand so ближе can count them as nearby. тик runs per world: it stores positions,
 * checks the rules, builds the chunk set with куски, counts hostiles already there with злых, and
 * spawns in shuffled chunks until a cap scaled to the chunk count is reached.
 */
package net.jalvetra.friend.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.WeakHashMap;

import net.jalvetra.friend.mind.Settings;
import net.minecraft.class_1267;
import net.minecraft.class_1308;
import net.minecraft.class_1311;
import net.minecraft.class_1923;
import net.minecraft.class_1928;
import net.minecraft.class_1937;
import net.minecraft.class_1948;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Спавнит злых мобов в кусках вокруг Борь, где рядом нет игроков.
 */
public final class BoryaSpawning {

	/** Куски ближе этого к игроку (не наблюдателю) пропускаем. */
	private static final double ИГРОК_БЛИЗКО = 128.0;

	/** На сколько кусков приходится один полный предел злых. */
	private static final int КУСКОВ_НА_ПРЕДЕЛ = 17 * 17;

	/** Где стоят живые Бори в каждом мире. */
	private static final Map<class_3218, List<class_243>> ГДЕ = new WeakHashMap<>();

	/** Сколько злых заспавнено всего. */
	public static long дал = 0;

	private BoryaSpawning() {
	}

	/**
	 * Квадрат расстояния до ближайшего: игрока (уже посчитан) или живого Бори.
	 */
	public static double ближе(double игроку, class_1937 мир, double x, double y, double z) {
		// Uses the positions from the last тик in this world; with no entry the player distance
		// comes back unchanged. Argument and result are both squared.
		List<class_243> бори = мир instanceof class_3218 с ? ГДЕ.get(с) : null;
		if (бори == null) {
			return игроку;
		}
		double d = игроку;
		for (class_243 б : бори) {
			d = Math.min(d, б.method_1028(x, y, z));
		}
		return d;
	}

	/**
	 * Запоминает, где стоят Бори, и доспавнивает злых вокруг них до предела.
	 */
	public static void тик(class_3218 мир) {
		List<? extends BoryaEntity> бори = мир.method_18198(ModEntities.BORYA, б -> б.method_5805());
		if (бори.isEmpty()) {
			// Clears the world's entry so ближе stops using old positions.
			ГДЕ.remove(мир);
			return;
		}

		List<class_243> где = new ArrayList<>(бори.size());
		for (BoryaEntity б : бори) {
			где.add(б.method_19538());
		}
		// Positions are stored before the spawn checks, so ближе sees Borya even when spawning is
		// skipped below.
		ГДЕ.put(мир, где);

		// Skips when game rule field_19390 is off, the difficulty is field_5801, or the server's
		// method_3783 is false.
		if (!мир.method_8450().method_8355(class_1928.field_19390) || мир.method_8407() == class_1267.field_5801
				|| !мир.method_8503().method_3783()) {
			return;
		}

		Set<Long> куски = куски(мир, бори);
		if (куски.isEmpty()) {
			return;
		}

		// предел злых — в доле от числа кусков
		int предел = class_1311.field_6302.method_6134() * куски.size() / КУСКОВ_НА_ПРЕДЕЛ;
		// A one-element array, so the spawn lambdas below can change the count.
		int[] злых = { злых(мир, куски) };
		if (злых[0] >= предел) {
			return;
		}

		List<Long> порядок = new ArrayList<>(куски);
		// Seeded from the world random, so the chunk order changes every tick; with the limit
		// checked per chunk, chunks early in the order get mobs first.
		Collections.shuffle(порядок, new Random(мир.field_9229.method_43055()));
		for (long к : порядок) {
			if (злых[0] >= предел) {
				break;
			}
			class_2818 кусок = мир.method_14178().method_21730(class_1923.method_8325(к), class_1923.method_8332(к));
			if (кусок == null) {
				continue;
			}
			// The first callback refuses new mobs once the count reaches the limit; the second
			// raises both the local count and the total дал after each spawn.
			class_1948.method_8663(class_1311.field_6302, мир, кусок,
					(тип, место, ч) -> злых[0] < предел,
					(моб, ч) -> { злых[0]++; дал++; });
		}
	}

	/**
	 * Куски вокруг Борь, где можно спавнить: радиус своей прогрузки минус два, без кусков рядом с игроками.
	 */
	public static Set<Long> куски(class_3218 мир, List<? extends BoryaEntity> бори) {
		// Two less than the loading radius, never below 0; a radius of 5 gives r = 3, a 7 by 7
		// square of 49 chunks per Borya, with overlaps kept once by the set.
		int r = Math.max(0, Settings.get().ownLoading() - 2);
		Set<Long> куски = new LinkedHashSet<>();
		for (BoryaEntity б : бори) {
			class_1923 ц = б.method_31476();
			for (int dx = -r; dx <= r; dx++) {
				for (int dz = -r; dz <= r; dz++) {
					class_1923 к = new class_1923(ц.field_9181 + dx, ц.field_9180 + dz);
					// Also skips chunks for which method_39998 or the world border check fails.
					if (игрокБлизко(мир, к) || !мир.method_39998(к) || !мир.method_8621().method_11951(к)) {
						continue;
					}
					куски.add(к.method_8324());
				}
			}
		}
		return куски;
	}

	private static boolean игрокБлизко(class_3218 мир, class_1923 к) {
		double x = к.method_33940();
		double z = к.method_33942();
		for (class_3222 игрок : мир.method_18456()) {
			double dx = x - игрок.method_23317();
			double dz = z - игрок.method_23321();
			// Horizontal distance only; spectators never count.
			if (!игрок.method_7325() && dx * dx + dz * dz < ИГРОК_БЛИЗКО * ИГРОК_БЛИЗКО) {
				return true;
			}
		}
		return false;
	}

	/** Сколько подходящих злых уже стоит в этих кусках. */
	public static int злых(class_3218 мир, Set<Long> куски) {
		// тик calls this only with a non-empty set; with an empty one the bounds would stay at the
		// Integer extremes.
		int x0 = Integer.MAX_VALUE;
		int z0 = Integer.MAX_VALUE;
		int x1 = Integer.MIN_VALUE;
		int z1 = Integer.MIN_VALUE;
		for (long к : куски) {
			x0 = Math.min(x0, class_1923.method_8325(к));
			z0 = Math.min(z0, class_1923.method_8332(к));
			x1 = Math.max(x1, class_1923.method_8325(к));
			z1 = Math.max(z1, class_1923.method_8332(к));
		}
		// One box over all the chunks, chunk coordinates times 16, full world height. It can take
		// in chunks outside the set, so the filter below checks each mob's chunk against the set.
		class_238 рамка = new class_238(x0 * 16.0, мир.method_31607(), z0 * 16.0, (x1 + 1) * 16.0, мир.method_31600(), (z1 + 1) * 16.0);
		return мир.method_8390(class_1308.class, рамка,
				м -> м.method_5864().method_5891() == class_1311.field_6302 && !м.method_5947() && !м.method_17326()
						&& куски.contains(class_1923.method_37232(м.method_24515())))
				.size();
	}
}
