/*
 * Tracks the mine branch in WorldSkills and the state of its first-dig tutorial. Levels start at 1
 * only through плюсУровень, which also opens the starter pickaxe. Experience added earlier is kept
 * and converted by поднять once the level is at least 1; each level after the first adds a point
 * that взять spends. The first-dig wait runs in order: ждатьПервоеКопание starts it,
 * окноШахтыОткрылось and вИгре record the window and the return, первоеКопаниеМожно decides from
 * those timestamps, and первоеКопаниеБыло ends it. Ore lists are replaced by immutable copies on
 * each write rather than changed in place.
 */
package net.jalvetra.friend.skills;

import java.util.List;

/**
 * Ветка шахты: очки, уровень, опыт, показанные стенки/узлы и состояние
 * обучения (первое копание, первые руды, время вместе в шахте).
 */
public final class MineProgress {
	private MineProgress() {}

	public static final int[] НУЖНО = {1, 2, 4, 7};

	/** Опыта на переход с уровня n на n+1 (индекс n-1). */
	private static final int[] ЦЕНЫ = {30, 40, 54, 72, 96, 128, 170, 226, 300};
	/** Последний уровень; на нём опыт больше не копится. */
	public static final int ПОСЛЕДНИЙ = ЦЕНЫ.length + 1;

	/** Стартовая кирка — выдаётся первым уровнем, за очко не берётся. */
	public static final String КИРКА = "к1";
	public static final String КАМЕННАЯ = "к2";

	/** Сколько ждать первое копание после открытия окна шахты. */
	public static final long ПЕРВОЕ_ЖДЁТ_МС = 30_000L;
	/** Предохранитель, если окно шахты так и не открылось. */
	public static final long ПЕРВОЕ_БЕЗ_ОКНА_МС = 120_000L;

	/** Невложенные очки ветки. */
	public static int очки() { return Math.max(0, WorldSkills.get().очкиШахты); }

	public static int уровень() { return Math.max(0, WorldSkills.get().уровеньШахты); }

	public static int опыт() { return Math.max(0, WorldSkills.get().опытШахты); }

	/** Опыта до следующего уровня. На последнем уровне — 0. */
	public static int нужноОпыта() {
		int у = уровень();
		// Level 0 and level 1 both use ЦЕНЫ[0] = 30, level 9 needs 300, and level 10 gives 0.
		return у >= ПОСЛЕДНИЙ ? 0 : ЦЕНЫ[Math.max(0, у - 1)];
	}

	public static float доля() {
		int нужно = нужноОпыта();
		return нужно <= 0 ? 1f : Math.min(1f, (float) опыт() / нужно);
	}

	/** Скил уже изучен (ветка mine). */
	public static boolean взят(String id) {
		return OpenSkills.открыт(OpenSkills.ШАХТА, id);
	}

	public static boolean естьНаЧтоПотратить() {
		return очки() > 0 && OpenSkills.шахта();
	}

	/** Скил ещё не готов — в карте помечен «скоро». */
	public static boolean скоро(String id) {
		return "находки".equals(id);
	}

	/** Потратить очко на скил шахты. Стартовую кирку и «скоро» взять нельзя.
	 * synchronized — последнее очко не должны съесть два взятия сразу. */
	public static synchronized boolean взять(String id) {
		// The starter pickaxe comes only from плюсУровень and skills marked скоро cannot be taken,
		// so both are refused before any point is checked.
		if (КИРКА.equals(id) || скоро(id) || очки() <= 0 || взят(id)) return false;
		WorldSkills н = WorldSkills.get();
		н.очкиШахты -= 1;
		OpenSkills.открыть(OpenSkills.ШАХТА, id);
		н.изменено();
		return true;
	}

	/** Добавить опыт шахты. Возвращает новый уровень, если он вырос, иначе 0. */
	public static synchronized int добавитьОпыт(int сколько) {
		WorldSkills н = WorldSkills.get();
		// A non-positive amount is ignored, so this method never lowers experience.
		if (н.уровеньШахты >= ПОСЛЕДНИЙ || сколько <= 0) return 0;
		int был = н.уровеньШахты;
		н.опытШахты += сколько;
		поднять(н);
		н.изменено();
		return н.уровеньШахты > был ? н.уровеньШахты : 0;
	}

	/** Переводит набранный опыт в уровни (с уровня 1); каждый уровень даёт очко. */
	private static void поднять(WorldSkills н) {
		// At level 0 nothing converts; the experience waits until плюсУровень moves the level to
		// 1.
		while (н.уровеньШахты >= 1
				&& н.уровеньШахты < ПОСЛЕДНИЙ
				&& н.опытШахты >= ЦЕНЫ[н.уровеньШахты - 1]) {
			н.опытШахты -= ЦЕНЫ[н.уровеньШахты - 1];
			н.уровеньШахты += 1;
			н.очкиШахты += 1;
		}
		// At the cap leftover experience is dropped. доля already returns 1 there, since
		// нужноОпыта is 0.
		if (н.уровеньШахты >= ПОСЛЕДНИЙ) н.опытШахты = 0;
	}

	/** Поднять уровень. С нуля — уровень 1 и стартовая кирка без очка;
	 * дальше — уровень и очко. */
	public static synchronized void плюсУровень() {
		WorldSkills н = WorldSkills.get();
		if (н.уровеньШахты >= ПОСЛЕДНИЙ) return;
		// Take level 0 with 75 stored experience. This branch sets level 1 and opens к1 with no
		// point, then поднять spends 30 and then 40 to reach level 3 with two points and 5 left.
		if (н.уровеньШахты == 0) {
			н.уровеньШахты = 1;
			OpenSkills.открыть(OpenSkills.ШАХТА, КИРКА);
		} else {
			н.уровеньШахты += 1;
			н.очкиШахты += 1;
		}
		// Conversion runs on both paths, since stored experience may already cover the new level's
		// price, especially after waiting at level 0.
		поднять(н);
		н.изменено();
	}

	/** Полный сброс ветки шахты, как {@link FightProgress#сброс()}, плюс состояние обучения. */
	public static synchronized void сброс() {
		WorldSkills н = WorldSkills.get();
		OpenSkills.закрытьВетку(OpenSkills.ШАХТА);
		н.очкиШахты      = 0;
		н.уровеньШахты       = 0;
		н.опытШахты  = 0;
		н.стенкиШахтыПоказаны   = null;
		н.узлыШахтыПоказаны   = null;
		н.ступеньШахтыПоказана    = null;
		н.киркаШахтыПоказана = false;
		н.вместеВШахте   = 0L;
		// Ore lists become empty rather than null, so their contains checks keep working after a
		// reset.
		н.рудыУчёбы     = List.of();
		н.первыйУголь        = false;
		н.первоеЖелезо        = false;
		н.первыйЛазурит       = false;
		н.первыеРуды        = List.of();
		н.изменено();
	}

	/** Итоговая ступень: самая высокая показанная стенка + 1, не выше 5. */
	public static int ступень() {
		List<Integer> с = показСтенки();
		int выше = 0;
		if (с != null) for (int после : с) выше = Math.max(выше, после);
		return Math.min(5, 1 + выше);
	}

	/** Показанная ступень; по умолчанию 1. */
	public static int показаннаяСтупень() {
		Integer п = WorldSkills.get().ступеньШахтыПоказана;
		return п == null ? 1 : п;
	}

	/** Запомнить показанную ступень. */
	public static synchronized void показатьСтупень(int n) {
		WorldSkills н = WorldSkills.get();
		н.ступеньШахтыПоказана = n;
		н.изменено();
	}

	public static List<Integer> показСтенки() { return WorldSkills.get().стенкиШахтыПоказаны; }

	public static List<String> показУзлы() { return WorldSkills.get().узлыШахтыПоказаны; }

	/** Записать показанные стенки и узлы шахты. */
	public static synchronized void показать(List<Integer> стенки, List<String> узлы) {
		WorldSkills н = WorldSkills.get();
		н.стенкиШахтыПоказаны = List.copyOf(стенки);
		н.узлыШахтыПоказаны = List.copyOf(узлы);
		н.изменено();
	}

	/** Показана ли уже кирка шахты. */
	public static boolean киркаПоказана() {
		return WorldSkills.get().киркаШахтыПоказана;
	}

	/** Начать ожидание первого копания: окно ещё не открывалось, отсчёт от сейчас. */
	public static synchronized void ждатьПервоеКопание() {
		WorldSkills н = WorldSkills.get();
		н.первоеКопаниеЖдёт = true;
		н.окноШахтыОткрылосьМс = 0L;
		н.вернулсяВИгру = false;
		// The wall-clock start drives the fallback timeout. A zero window time means the window
		// has not opened yet.
		н.первоеКопаниеЖдётСМс = System.currentTimeMillis();
		н.изменено();
	}

	/** Можно ли уже первое копание: после открытия окна шахты — по возврату
	 * в игру или через {@link #ПЕРВОЕ_ЖДЁТ_МС}; без окна — через {@link #ПЕРВОЕ_БЕЗ_ОКНА_МС}. */
	public static boolean первоеКопаниеМожно() {
		WorldSkills н = WorldSkills.get();
		// With no wait pending, digging is always allowed.
		if (!н.первоеКопаниеЖдёт) return true;

		long сейчас = System.currentTimeMillis();
		// A zero start time is replaced with now, so the fallback counts from the first check.
		// This write does not call изменено.
		if (н.первоеКопаниеЖдётСМс == 0L) {
			н.первоеКопаниеЖдётСМс = сейчас;
		}
		if (н.окноШахтыОткрылосьМс > 0L) {
			// If the window opened at time T, digging is allowed as soon as вИгре has run, or
			// otherwise from T + 30000 ms.
			return н.вернулсяВИгру || сейчас - н.окноШахтыОткрылосьМс >= ПЕРВОЕ_ЖДЁТ_МС;
		}
		// With no window yet, digging is allowed 120000 ms after the wait started.
		return сейчас - н.первоеКопаниеЖдётСМс >= ПЕРВОЕ_БЕЗ_ОКНА_МС;
	}

	/** Первое копание было — ожидание снято. */
	public static synchronized void первоеКопаниеБыло() {
		WorldSkills н = WorldSkills.get();
		// Only the first call after a wait marks a change.
		if (н.первоеКопаниеЖдёт) { н.первоеКопаниеЖдёт = false; н.изменено(); }
	}

	/** Окно шахты открылось: от этого момента отсчитывается ожидание первого копания. */
	public static void окноШахтыОткрылось() {
		WorldSkills н = WorldSkills.get();
		// This tolerates a missing WorldSkills instance and changes nothing unless a wait is
		// pending. Reopening the window restarts the 30-second count and clears the return flag.
		if (н != null && н.первоеКопаниеЖдёт) {
			н.окноШахтыОткрылосьМс = System.currentTimeMillis();
			н.вернулсяВИгру = false;
		}
	}

	/** Игрок вернулся в игру после открытия окна шахты. */
	public static void вИгре() {
		WorldSkills н = WorldSkills.get();
		// The return counts only after the window has opened during the current wait. These fields
		// are set without calling изменено.
		if (н != null && н.первоеКопаниеЖдёт && н.окноШахтыОткрылосьМс > 0L
				&& !н.вернулсяВИгру) {
			н.вернулсяВИгру = true;
		}
	}

	/** Отметить, что кирка показана. */
	public static synchronized void показатьКирку() {
		WorldSkills н = WorldSkills.get();
		// Only the first call marks a change.
		if (!н.киркаШахтыПоказана) { н.киркаШахтыПоказана = true; н.изменено(); }
	}

	/** Сколько тиков провели вместе в шахте. */
	public static long вместеВШахте() {
		return Math.max(0L, WorldSkills.get().вместеВШахте);
	}

	/** Добавить тики вместе в шахте; возвращает новое значение. */
	public static synchronized long плюсВместе(long тиков) {
		WorldSkills н = WorldSkills.get();
		// A negative stored value counts as 0: a stored −5 plus 20 gives 20.
		н.вместеВШахте = Math.max(0L, н.вместеВШахте) + тиков;
		н.изменено();
		return н.вместеВШахте;
	}

	/** Поставить время вместе в шахте, не меньше нуля. */
	public static synchronized void вместеСтало(long тиков) {
		WorldSkills н = WorldSkills.get();
		н.вместеВШахте = Math.max(0L, тиков);
		н.изменено();
	}

	/** Руды, уже пройденные в обучении. */
	public static List<String> рудыУчёбы() {
		List<String> р = WorldSkills.get().рудыУчёбы;
		// A null list reads as empty.
		return р == null ? List.of() : р;
	}

	/** Добавить руду обучения. true, если её раньше не было. */
	public static synchronized boolean плюсРуда(String метка) {
		WorldSkills н = WorldSkills.get();
		List<String> было = н.рудыУчёбы == null ? List.of() : н.рудыУчёбы;
		// A duplicate leaves the list unchanged and returns false; a null list is treated as
		// empty.
		if (было.contains(метка)) return false;
		List<String> стало = new java.util.ArrayList<>(было);
		стало.add(метка);
		н.рудыУчёбы = List.copyOf(стало);
		н.изменено();
		return true;
	}

	/** Сказано ли уже про первый уголь. */
	public static boolean первыйУголь() { return WorldSkills.get().первыйУголь; }

	/** Запомнить, что про первый уголь сказано. */
	public static synchronized void первыйУгольСказан() {
		WorldSkills н = WorldSkills.get();
		н.первыйУголь = true;
		н.изменено();
	}

	/** Сказано ли уже про первое железо. */
	public static boolean первоеЖелезо() { return WorldSkills.get().первоеЖелезо; }

	/** Запомнить, что про первое железо сказано. */
	public static synchronized void первоеЖелезоСказано() {
		WorldSkills н = WorldSkills.get();
		н.первоеЖелезо = true;
		н.изменено();
	}

	/** Сказано ли уже про первый лазурит. */
	public static boolean первыйЛазурит() { return WorldSkills.get().первыйЛазурит; }

	/** Запомнить, что про первый лазурит сказано. */
	public static synchronized void первыйЛазуритСказан() {
		WorldSkills н = WorldSkills.get();
		н.первыйЛазурит = true;
		н.изменено();
	}

	/** Поставить флаги первого железа и лазурита разом. */
	public static synchronized void первыеРуды(boolean железоБыло, boolean лазуритБыл) {
		WorldSkills н = WorldSkills.get();
		// Both flags are overwritten, so passing false clears a flag that was set.
		н.первоеЖелезо = железоБыло;
		н.первыйЛазурит = лазуритБыл;
		н.изменено();
	}

	/** Сказано ли уже про первую руду этого вида. */
	public static boolean перваяБыла(String руда) {
		return WorldSkills.get().первыеРуды.contains(руда);
	}

	/** Запомнить, что про первую руду этого вида сказано. */
	public static synchronized void перваяСказана(String руда) {
		WorldSkills н = WorldSkills.get();
		// A repeated ore is ignored without calling изменено.
		if (!н.первыеРуды.contains(руда)) {
			List<String> стало = new java.util.ArrayList<>(н.первыеРуды);
			стало.add(руда);
			н.первыеРуды = List.copyOf(стало);
			н.изменено();
		}
	}

	/** Заменить список руд, про которые уже сказано. */
	public static synchronized void первыеБыли(java.util.Collection<String> были) {
		WorldSkills н = WorldSkills.get();
		// The collection is copied, so later changes by the caller do not reach the stored list.
		н.первыеРуды = List.copyOf(были);
		н.изменено();
	}

	/** Уровень удачи по взятым скилам удача1..удача3; 0, если ни один не взят. */
	public static int удача() {
		// The highest open level wins: with удача1 and удача3 open, the result is 3.
		return взят("удача3") ? 3 : взят("удача2") ? 2 : взят("удача1") ? 1 : 0;
	}
}
