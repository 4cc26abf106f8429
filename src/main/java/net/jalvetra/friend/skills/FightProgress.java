/*
 * Tracks the fight branch in WorldSkills. Experience from добавитьОпыт rolls over into levels,
 * each level adds a point, and взять spends points to open fight skills in OpenSkills. Spending
 * also needs Borya's бой skill, per естьНаЧтоПотратить. The shown walls, nodes and tier are
 * display state: ступень derives the tier from the shown walls, and сброс clears everything back
 * to level 0, leaving nulls that the readers treat as defaults. Mutators synchronize on the class
 * and call изменено after each change.
 */
package net.jalvetra.friend.skills;

import java.util.List;

/**
 * Ветка боя: очки, уровень, опыт и показанные стенки/узлы.
 */
public final class FightProgress {
	private FightProgress() {}

	public static final int[] НУЖНО = {2, 5, 9, 12};

	/** Невложенные очки ветки. */
	public static int очки() {
		return Math.max(0, WorldSkills.get().очкиБоя);
	}

	/** Текущий уровень ветки. */
	public static int уровень() {
		return Math.max(0, WorldSkills.get().уровеньБоя);
	}

	public static boolean естьНаЧтоПотратить() {
		return очки() > 0 && OpenSkills.бой();
	}

	/** Скил ветки уже изучен. */
	public static boolean взят(String id) {
		return OpenSkills.открыт(OpenSkills.БОЙ, id);
	}

	/**
	 * Потратить очко на скил ветки. true, если вышло. synchronized — последнее
	 * очко не должны съесть два взятия сразу.
	 */
	public static synchronized boolean взять(String id) {
		WorldSkills н = WorldSkills.get();
		// This uses the raw counter rather than the clamped очки(), and it refuses an already open
		// skill without spending a point.
		if (н.очкиБоя <= 0 || взят(id)) return false;
		н.очкиБоя--;
		OpenSkills.открыть(OpenSkills.БОЙ, id);
		н.изменено();
		return true;
	}

	/** Сколько зомби нужно на каждый уровень; опыта на уровень — в шесть раз больше. */
	private static final int[] ЗОМБИ_НА_УРОВЕНЬ =
			{2, 3, 4, 5, 6, 8, 11, 15, 20, 27, 36, 47, 63, 84, 112};
	/** Последний уровень — дальше копить не на что. */
	public static final int ПОСЛЕДНИЙ = ЗОМБИ_НА_УРОВЕНЬ.length;

	/** Набранный опыт к следующему уровню. */
	public static int опыт() { return Math.max(0, WorldSkills.get().опытБоя); }

	/** Опыта до следующего уровня. На последнем уровне — 0. */
	public static int нужноОпыта() {
		// Level 0 needs 2 × 6 = 12 experience, level 14 needs 112 × 6 = 672, and level 15 gives 0.
		return уровень() >= ПОСЛЕДНИЙ ? 0 : ЗОМБИ_НА_УРОВЕНЬ[уровень()] * 6;
	}

	/** Доля до следующего уровня — для полоски. 1.0 у потолка. */
	public static float доля() {
		int нужно = нужноОпыта();
		return нужно <= 0 ? 1f : Math.min(1f, (float) опыт() / нужно);
	}

	/**
	 * Добавить опыт ветки; остаток переходит на следующий уровень, каждый
	 * уровень даёт очко. Возвращает новый уровень, если он вырос, иначе 0.
	 */
	public static synchronized int добавитьОпыт(int сколько) {
		WorldSkills н = WorldSkills.get();
		if (н.уровеньБоя >= ПОСЛЕДНИЙ) return 0;
		н.опытБоя += сколько;
		int был = н.уровеньБоя;
		// Leftover experience carries over. From level 0 with 40 experience, 40 − 12 = 28 reaches
		// level 1, then 28 − 18 = 10 reaches level 2, and 10 < 24 stops; that yields two points
		// and returns 2.
		while (н.уровеньБоя < ПОСЛЕДНИЙ
				&& н.опытБоя >= ЗОМБИ_НА_УРОВЕНЬ[н.уровеньБоя] * 6) {
			н.опытБоя -= ЗОМБИ_НА_УРОВЕНЬ[н.уровеньБоя] * 6;
			н.уровеньБоя += 1;
			н.очкиБоя += 1;
		}
		/* На последнем уровне копить нечего — полоска не висит. */
		if (н.уровеньБоя >= ПОСЛЕДНИЙ) {
			н.опытБоя = 0;
		}
		н.изменено();
		// The result is the new level, not the number of levels gained.
		return н.уровеньБоя > был ? н.уровеньБоя : 0;
	}

	/** Добавляет уровень и очко. */
	public static synchronized void плюсУровень() {
		WorldSkills н = WorldSkills.get();
		// Experience is left as it is.
		н.уровеньБоя += 1;
		н.очкиБоя += 1;
		н.изменено();
	}

	/** Полный сброс ветки боя: скилы, очки, уровень, опыт и показанное. */
	public static synchronized void сброс() {
		WorldSkills н = WorldSkills.get();
		OpenSkills.закрытьВетку(OpenSkills.БОЙ);
		н.очкиБоя = 0;
		н.уровеньБоя = 0;
		н.опытБоя = 0;
		// Null lists make ступень and показаннаяСтупень fall back to 1.
		н.стенкиПоказаны = null;
		н.узлыПоказаны = null;
		н.ступеньБояПоказана = null;
		н.изменено();
	}

	/** Итоговая ступень: самая высокая показанная стенка + 1, не выше 5. */
	public static int ступень() {
		List<Integer> с = показСтенки();
		int выше = 0;
		if (с != null) for (int после : с) выше = Math.max(выше, после);
		// Shown walls [1, 3] give 4, [7] is capped at 5, and null or empty gives 1.
		return Math.min(5, 1 + выше);
	}

	/** Показанная ступень; по умолчанию 1. */
	public static int показаннаяСтупень() {
		Integer п = WorldSkills.get().ступеньБояПоказана;
		return п == null ? 1 : п;
	}

	/** Запомнить показанную ступень. */
	public static synchronized void показатьСтупень(int n) {
		WorldSkills н = WorldSkills.get();
		н.ступеньБояПоказана = n;
		н.изменено();
	}

	/** Номера стенок к показу, или null. */
	public static List<Integer> показСтенки() { return WorldSkills.get().стенкиПоказаны; }

	/** Узлы к показу, или null. */
	public static List<String> показУзлы() { return WorldSkills.get().узлыПоказаны; }

	/** Записать показанные стенки и узлы. */
	public static synchronized void показать(List<Integer> стенки, List<String> узлы) {
		WorldSkills н = WorldSkills.get();
		// List.copyOf stores an immutable copy and throws NullPointerException on a null list or
		// element, so lists stored here contain no null.
		н.стенкиПоказаны = List.copyOf(стенки);
		н.узлыПоказаны = List.copyOf(узлы);
		н.изменено();
	}

	/** Сломан ли замок ветки боя. */
	public static boolean замокСломан() {
		return WorldSkills.get().замокБояСломан;
	}

	/** Записать состояние замка; без изменений не сохраняем. */
	public static synchronized void замокСломан(boolean сломан) {
		WorldSkills н = WorldSkills.get();
		if (н.замокБояСломан != сломан) {
			н.замокБояСломан = сломан;
			н.изменено();
		}
	}

}
