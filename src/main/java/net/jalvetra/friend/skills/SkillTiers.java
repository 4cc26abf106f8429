/*
 * Gives the current and shown tier, 1 to 5, for any branch. Fight and mine delegate to
 * FightProgress and MineProgress. Borya derives its tier from tool skills and keeps its shown tier
 * in WorldSkills. Every other branch lives only in the two static maps here. The shown tier trails
 * the current one until показать moves it forward, so a raised tier can be presented later.
 */
package net.jalvetra.friend.skills;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Ступени веток скилов 1..5: итоговая и показанная. Бой, шахта и Боря
 * берут их из своих классов и {@link WorldSkills}; остальные ветки хранятся здесь.
 */
public final class SkillTiers {
	private SkillTiers() {}

	/** Все ветки скилов. */
	public static final String[] ВЕТКИ = {
			"borya", "mine", "herd", "garden", "fight", "friend"};

	/** Итоговые ступени прочих веток. */
	private static final Map<String, Integer> СТУПЕНЬ = new ConcurrentHashMap<>();
	/** Показанные ступени прочих веток. */
	private static final Map<String, Integer> ПОКАЗАНО = new ConcurrentHashMap<>();

	/** Итоговая ступень ветки. У Бори — по инструментам, не меньше 1. */
	public static int ступень(String ветка) {
		if (OpenSkills.БОЙ.equals(ветка)) {
			return FightProgress.ступень();
		}
		if (OpenSkills.ШАХТА.equals(ветка)) {
			return MineProgress.ступень();
		}
		if (OpenSkills.БОРЯ.equals(ветка)) {
			// A branch with no tool skills still gets tier 1.
			return Math.max(1, OpenSkills.инструменты());
		}
		// A branch never set starts at tier 1.
		return СТУПЕНЬ.getOrDefault(ветка, 1);
	}

	/** Показанная ступень ветки, не выше итоговой. */
	public static int показано(String ветка) {
		if (OpenSkills.БОЙ.equals(ветка)) {
			return Math.min(ступень(ветка), FightProgress.показаннаяСтупень());
		}
		if (OpenSkills.ШАХТА.equals(ветка)) {
			return Math.min(ступень(ветка), MineProgress.показаннаяСтупень());
		}
		if (OpenSkills.БОРЯ.equals(ветка)) {
			Integer п = WorldSkills.get().ступеньБориПоказана;
			return Math.min(ступень(ветка), п == null ? 1 : п);
		}
		// A branch with no shown entry counts as fully shown.
		return Math.min(ступень(ветка), ПОКАЗАНО.getOrDefault(ветка, ступень(ветка)));
	}

	/** Ветка, чья ступень хранится не здесь. */
	private static boolean своя(String ветка) {
		return OpenSkills.БОЙ.equals(ветка)
				|| OpenSkills.БОРЯ.equals(ветка)
				|| OpenSkills.ШАХТА.equals(ветка);
	}

	/** Поставить ступень прочей ветки (1..5) и сразу показать её. */
	public static void поставить(String ветка, int n) {
		if (своя(ветка)) return;
		// Values are clamped: 9 becomes 5 and 0 becomes 1.
		int ст = Math.max(1, Math.min(5, n));
		СТУПЕНЬ.put(ветка, ст);
		ПОКАЗАНО.put(ветка, ст);
	}

	/** Поднять ступень прочей ветки на одну, не выше 5. Показанная остаётся
	 * прежней. synchronized — read-modify-write. */
	public static synchronized boolean повысить(String ветка) {
		if (своя(ветка)) return false;
		int ст = ступень(ветка);
		if (ст >= 5) return false;
		// Take a new branch garden: its ступень is 1, so ПОКАЗАНО gets 1 and СТУПЕНЬ gets 2, and
		// показано stays 1. Without this entry, показано would default to 2 and the raise would
		// already look shown.
		ПОКАЗАНО.putIfAbsent(ветка, ст);   // в первый раз показанной остаётся прежняя ступень
		СТУПЕНЬ.put(ветка, ст + 1);
		return true;
	}

	/** Сдвинуть показанную ступень ветки, в пределах 1..итоговой. */
	public static void показать(String ветка, int n) {
		// With a current tier of 3, a request for 7 stores 3 and a request for 0 stores 1.
		int ст = Math.max(1, Math.min(ступень(ветка), n));
		if (OpenSkills.БОЙ.equals(ветка)) {
			FightProgress.показатьСтупень(ст);
			return;
		}
		if (OpenSkills.ШАХТА.equals(ветка)) {
			MineProgress.показатьСтупень(ст);
			return;
		}
		if (OpenSkills.БОРЯ.equals(ветка)) {
			WorldSkills п = WorldSkills.get();
			п.ступеньБориПоказана = ст;
			п.изменено();
			return;
		}
		ПОКАЗАНО.put(ветка, ст);
	}

	/** Есть ли такая ветка. */
	public static boolean есть(String ветка) {
		for (String в : ВЕТКИ) if (в.equals(ветка)) return true;
		return false;
	}
}
