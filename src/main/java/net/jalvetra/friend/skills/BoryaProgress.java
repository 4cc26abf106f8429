/*
 * Turns advances of the world clock into Borya's development points and spends them on Borya's
 * skills. боряЕсть records the starting clock once, тик adds each positive advance to прожито, and
 * часыСдвинули moves the reference point without counting the jump. A negative прожито means
 * counting has not started. Earned points are recomputed from прожито through нужно's triangular
 * thresholds, and spending only raises очкиБориВзято, so lived time is never reduced.
 */
package net.jalvetra.friend.skills;

import net.minecraft.class_3218;

/**
 * Очки развития Бори за прожитое в мире время. Прожитое копится из часов
 * мира и прокачкой не обнуляется. Очков к трате = заработано − потрачено.
 */
public final class BoryaProgress {
	private BoryaProgress() {}

	/** Тиков прожитого на первое очко; каждое следующее дороже на столько же. */
	static final long ШАГ = 2 * 3000L;

	/** Нужно прожитого для n заработанных очков (треугольные отрезки). */
	static long нужно(int очков) {
		// The product is computed in long because ШАГ is long. The thresholds run 6000, 18000 and
		// 36000 for one, two and three points.
		return ШАГ * очков * (очков + 1) / 2;
	}

	/** Под игровыми тестами Fabric начало прожитого не записывается. */
	private static final boolean СТЕНД = System.getProperty("fabric-api.gametest") != null;

	/** Первый вход: начинаем прожитое с нуля от текущих часов мира. */
	public static void боряЕсть(class_3218 мир) {
		WorldSkills п = WorldSkills.get();
		// Under gametests the start is never recorded, so прожито stays negative and тик adds
		// nothing.
		if (!СТЕНД && п.прожито < 0) {
			п.прожито = 0;
			п.часыБыли = мир.method_8532();
			п.изменено();
		}
	}

	/** Копит прошедшие с прошлого тика часы мира в прожитое; назад не считает. */
	static void тик(class_3218 мир) {
		WorldSkills п = WorldSkills.get();
		if (п.прожито < 0) return;   // начало ещё не записано
		long часы = мир.method_8532();
		long прошло = часы - п.часыБыли;
		// The reading is stored before the check, so a backwards or unchanged clock adds nothing
		// and the next tick measures from the new reading.
		п.часыБыли = часы;
		if (прошло > 0) {
			п.прожито += прошло;
			п.изменено();
		}

	}

	/** Часы мира сдвинули вручную: скачок не засчитываем, отсчёт идёт от новых часов. */
	public static void часыСдвинули(class_3218 мир) {
		WorldSkills п = WorldSkills.get();
		if (п.прожито >= 0) {
			п.часыБыли = мир.method_8532();
			п.изменено();
		}
	}

	/** Сколько очков заработано всего. */
	public static int заработано() {
		long прожито = WorldSkills.get().прожито;
		// The loop finds the largest n with нужно(n) ≤ прожито. For 20000 it gives 2, since 18000
		// ≤ 20000 < 36000; a negative прожито gives 0.
		int очков = 0;
		while (прожито >= нужно(очков + 1)) очков++;
		return очков;
	}

	/** 0..1 — доля до следующего заработанного очка. */
	public static float доля() {
		long прожито = WorldSkills.get().прожито;
		if (прожито <= 0) return 0f;
		// For прожито 20000 the share is (20000 − 18000) / (36000 − 18000), about 0.11.
		long было = нужно(заработано());
		return (float) (прожито - было)
				/ (нужно(заработано() + 1) - было);
	}

	/** Сколько очков можно вложить сейчас: заработанное минус потраченное, не меньше нуля. */
	public static int очки() {
		return Math.max(0, заработано() - WorldSkills.get().очкиБориВзято);
	}

	/** Скилы, что берутся за одно очко. */
	private static final String[] ЗА_ОЧКО = {"и1", "и2", "и3", "и4", "и5", "бой", "шахта", "добыча"};

	/** Есть ли хоть один скил, который можно взять. */
	public static boolean естьЧтоВзять() {
		for (String id : ЗА_ОЧКО) if (доступен(id)) return true;
		return false;
	}

	/** Есть очко и есть что на него взять. */
	public static boolean естьНаЧтоПотратить() {
		return очки() > 0 && естьЧтоВзять();
	}

	/**
	 * Можно ли взять скил. Открытое взять нельзя; и{n} берутся по порядку
	 * (нужен открытый и{n-1}); остальные скилы доступны всегда.
	 */
	public static boolean доступен(String id) {
		if (OpenSkills.открыт(OpenSkills.БОРЯ, id)) return false;
		if (id.length() == 2
				&& id.charAt(0) == 'и'
				&& Character.isDigit(id.charAt(1))) {
			int ст = id.charAt(1) - '0';
			// For и3 the result depends on и2 being open; и1 has no predecessor and is always
			// takeable while closed.
			return ст == 1 || OpenSkills.открыт(OpenSkills.БОРЯ, "и" + (ст - 1));
		}
		return true;
	}

	/**
	 * Потратить одно очко на скил Бори. true, если получилось.
	 *
	 * synchronized: два одновременных взятия на последнем очке не должны пройти оба.
	 */
	public static synchronized boolean взять(String id) {
		// The check and the increment share the class lock, so two callers cannot both spend one
		// remaining point.
		if (очки() <= 0 || !доступен(id)) return false;
		WorldSkills п = WorldSkills.get();
		п.очкиБориВзято++;
		OpenSkills.открыть(OpenSkills.БОРЯ, id);
		п.изменено();
		return true;
	}

	/**
	 * Новое заработанное очко с прошлого показа — для попапа. 0, если новых нет.
	 * Считается по заработанному, поэтому траты на показ не влияют.
	 */
	public static synchronized int новоеОчко() {
		WorldSkills п = WorldSkills.get();
		int заработано = заработано();
		// This returns the total earned, not the count of new points. With 2 shown and 4 earned it
		// returns 4 once, then 0 until a fifth point is earned.
		if (заработано <= п.очкиБориПоказано) return 0;
		п.очкиБориПоказано = заработано;
		п.изменено();
		return заработано;
	}
}
