/*
 * Keeps every permanently opened skill of all branches in one list in WorldSkills, keyed as branch
 * name, dot, id, so "mine" and "к1" become "mine.к1". Readers check membership in the current
 * list. Writers copy the list, change the copy and store an immutable replacement through
 * сохранить under the class lock, so a list already read is never changed in place.
 */
package net.jalvetra.friend.skills;

import java.util.ArrayList;
import java.util.List;

/**
 * Открытые насовсем скилы. Хранятся в {@link WorldSkills} одним списком
 * ключей вида "ветка.id".
 */
public final class OpenSkills {
	/** Имена веток — они же префиксы ключей их скилов. */
	public static final String БОРЯ = "borya";
	public static final String БОЙ = "fight";
	public static final String ШАХТА = "mine";

	private OpenSkills() {}

	/** Скил открыт. */
	public static boolean открыт(String ветка, String id) {
		return список().contains(ветка + "." + id);
	}

	/**
	 * Переключить скил: открыть закрытый, закрыть открытый. Возвращает true,
	 * если теперь открыт.
	 * synchronized — read-modify-write одного списка.
	 */
	public static synchronized boolean переключить(String ветка, String id) {
		List<String> новые = new ArrayList<>(список());
		String ключ = ветка + "." + id;
		// remove returns true when the key was present, so an open skill is closed and a missing
		// one is added.
		boolean открыт = !новые.remove(ключ);   // не было в списке — теперь открыт
		if (открыт) новые.add(ключ);
		сохранить(новые);
		return открыт;
	}

	/**
	 * Открыть скил. Уже открытый не трогается.
	 * synchronized — read-modify-write, как у {@link #переключить}.
	 */
	public static synchronized void открыть(String ветка, String id) {
		String ключ = ветка + "." + id;
		// An already open skill returns before сохранить, so no duplicate key is stored and
		// изменено is not called.
		if (список().contains(ключ)) return;
		List<String> новые = new ArrayList<>(список());
		новые.add(ключ);
		сохранить(новые);
	}

	/** Закрыть все скилы ветки. Сравнение по префиксу "ветка.", чтобы не
	 * зацепить другую ветку с тем же началом имени. */
	public static synchronized void закрытьВетку(String ветка) {
		List<String> новые = new ArrayList<>(список());
		новые.removeIf(к -> к.startsWith(ветка + "."));
		сохранить(новые);
	}

	/**
	 * Ступень инструментов Бори — наибольший открытый и{n} (1..5).
	 * 0 — ни одного.
	 */
	public static int инструменты() {
		// The search runs from 5 down, so the highest open и{n} wins even if a lower one is
		// missing.
		for (int ст = 5; ст >= 1; ст--) {
			if (открыт(БОРЯ, "и" + ст)) return ст;
		}
		return 0;
	}

	/** Открыта ли у Бори ветка боя. */
	public static boolean бой() { return открыт(БОРЯ, "бой"); }

	/** Открыта ли у Бори ветка шахты. */
	public static boolean шахта() { return открыт(БОРЯ, "шахта"); }

	/** Открыта ли у Бори добыча. */
	public static boolean добыча() { return открыт(БОРЯ, "добыча"); }

	private static List<String> список() {
		return WorldSkills.get().открытые;
	}

	private static void сохранить(List<String> новые) {
		WorldSkills п = WorldSkills.get();
		п.открытые = List.copyOf(новые);
		п.изменено();
	}
}
