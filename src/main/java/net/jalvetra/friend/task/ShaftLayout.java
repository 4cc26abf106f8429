/*
 * Keeps the state of one dug mine and the current ore trip: an ordered list of stair steps from an
 * entry, up to three horizontal floors (one per depth band), and a quota split across the bands.
 * Steps and dug floor cells are mirrored into hash sets and a map keyed by packed position longs,
 * so lookups are constant time; whenever steps or floors shrink, those sets are rebuilt from the
 * lists rather than edited. Floor hands out the next two-cell face to dig, and прошёл or упёрся
 * then advance or close that piece. Bounded lists remember visited spots, danger spots and walls,
 * dropping the oldest entry first. Everything is saved to and read back from one nested tag, and
 * load clamps or defaults missing and out-of-range values.
 */
package net.jalvetra.friend.task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.wheel.Wheel;
import net.minecraft.class_1657;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class ShaftLayout {

	/**
	 * Same height as the last entry of ЭТАЖИ, the lowest floor level.
	 */
	public static final int ДНО = -58;
	/**
	 * Lower and upper ends of the quota that норма() returns.
	 */
	public static final int НОРМА_ОТ = 8, НОРМА_ДО = 32;
	public static final long ПОХОД_НЕ_ДОЛЬШЕ = 24000L;

	public static final int ПОЯСОВ = 3;
	/**
	 * Number of ore kinds, used as the stride of the flattened виды array.
	 */
	public static final int ВИДОВ = Cave.OreKind.values().length;

	// 0 — above zero, 1 — down to -32, 2 — deeper
	public static int пояс(int y) {
		// Examples: y = 0 gives 0, y = -1 and y = -32 give 1, y = -33 gives 2.
		return y >= 0 ? 0 : y >= -32 ? 1 : 2;
	}

	/**
	 * Per-trip quota state; доля and добыто are indexed by band, and виды holds per-band, per-kind
	 * counts.
	 */
	public static final class Trek {
		public UUID чей;
		public long начат;
		public int норма;
		public final int[] доля = new int[ПОЯСОВ];
		public int согнали;
		public final int[] добыто = new int[ПОЯСОВ];
		/**
		 * Index is band * ВИДОВ + ore ordinal, so each band owns one contiguous block of ВИДОВ
		 * counters.
		 */
		public final int[] виды = new int[ПОЯСОВ * ВИДОВ];
		public Goal шаг = Goal.ВНИЗ;
		public boolean заМной;
		public String бросил = "";
		public long неРаньше = -1L;
		public boolean гость;

		public int всего() {
			int n = 0;
			for (int x : добыто) n += x;
			return n;
		}
		public boolean надо(int пояс) { return добыто[пояс] < доля[пояс]; }
		/**
		 * In the deepest band any kind counts while that band is short. Elsewhere a kind counts
		 * only while its count in this band is under half the band share (rounded up) and its
		 * count over all bands is under a third of the quota (rounded up). Example: доля 4 and
		 * норма 10 give limits (4+1)/2 = 2 per band and (10+2)/3 = 4 overall.
		 */
		public boolean вСчёт(int пояс, Cave.OreKind вид) {
			if (!надо(пояс)) return false;
			if (пояс == 2) return true;
			int k = вид.ordinal(), всего = 0;
			for (int p = 0; p < ПОЯСОВ; p++) всего += виды[p * ВИДОВ + k];
			return виды[пояс * ВИДОВ + k] < (доля[пояс] + 1) / 2 && всего < (норма + 2) / 3;
		}
		/**
		 * Moves the unmet remainder of every shallower band onto this band, leaving those bands
		 * with доля equal to добыто; a band that is over its share keeps it. Example: доля
		 * {4,3,3}, добыто {1,3,0}, call with 2 gives доля {1,3,6}.
		 */
		public void перенестиВниз(int пояс) {
			for (int из = 0; из < пояс; из++) {
				int остаток = доля[из] - добыто[из];
				if (остаток > 0) { доля[из] -= остаток; доля[пояс] += остаток; }
			}
		}
		public void выкопал(int пояс, Cave.OreKind вид) {
			добыто[пояс]++; виды[пояс * ВИДОВ + вид.ordinal()]++;
		}
		/**
		 * Done once the total reaches the quota, even if some band is still short. Example: норма
		 * 9 and добыто {5,4,0} is done. Otherwise it is done only when no band is short.
		 */
		public boolean набрал() {
			if (всего() >= норма) return true;
			for (int p = 0; p < ПОЯСОВ; p++) if (надо(p)) return false;
			return true;
		}
		/**
		 * Only ПРИ_ВСТРЕЧЕ counts as a trip that is no longer running.
		 */
		public boolean идёт() { return шаг != Goal.ПРИ_ВСТРЕЧЕ; }
	}

	public enum Goal {
		МЕСТО,
		ВНИЗ,
		НАВЕРХ,
		ОТДАТЬ,
		ПРИ_ВСТРЕЧЕ
	}

	/**
	 * Base height of each band's floor: bands 0 and 1 step downward from theirs, band 2 steps
	 * upward from its base.
	 */
	public static final int[] ЭТАЖИ = {16, -16, -58};
	public static final int КОРИДОР = 64;
	public static final int ВЕТКА = 16;
	public static final int МЕЖДУ = 3;
	public static final int ЭТАЖ_ШАГ = 5;
	/**
	 * Example, band 0: 16, 11, 6 and 1 qualify, but 21 does not. Band 2: -58, -53 and so on up to
	 * -33 qualify, since -28 already lies in band 1.
	 */
	public static boolean высотаЭтажа(int пояс, int y) {
		return пояс(y) == пояс && Math.floorMod(ЭТАЖИ[пояс] - y, ЭТАЖ_ШАГ) == 0
				&& (пояс == 2 ? y >= ЭТАЖИ[пояс] : y <= ЭТАЖИ[пояс]);
	}


	/**
	 * Four horizontal unit steps in x and z in rotation order, so adding 1 (mod 4) turns a quarter
	 * and adding 2 reverses.
	 */
	private static final int[][] СТОРОНЫ = {{1, 0}, {0, 1}, {-1, 0}, {0, -1}};

	/**
	 * от is the cell being stood in and к the next cell to open; коридор is 0 or 1, and ветка is
	 * -1 for the corridor itself or 0/1 for a side branch.
	 */
	public record Face(class_2338 от, class_2338 к, int коридор, int ветка) {}

	/**
	 * One floor: two corridors run in opposite directions from the landing, at right angles to
	 * вдоль. Branches of up to ВЕТКА cells leave every 4th corridor cell, one along вдоль and one
	 * against it.
	 */
	public static final class Floor {
		private class_2338 площадка;
		private int вдоль;
		/**
		 * Cells dug per corridor, from 0 to КОРИДОР; the landing itself is not counted.
		 */
		private final int[] длина = new int[2];
		private final boolean[] закрыт = new boolean[2];
		/**
		 * Corridor length up to which branch pairs are finished, so a finished pair is not
		 * reopened.
		 */
		private final int[] веткиДо = new int[2];
		/**
		 * Dug length of the branch pair now being worked, at index corridor * 2 + side.
		 */
		private final int[] ветка = new int[4];
		private final boolean[] веткаЗакрыта = new boolean[4];
		/**
		 * Dug length of each side of every finished branch pair, -1 when unknown. Not saved, so
		 * after a load every finished pair counts as ВЕТКА again.
		 */
		private final int[] длинаВеток = new int[2 * (КОРИДОР / 4) * 2];

		public boolean начат() { return площадка != null; }
		public class_2338 площадка() { return площадка; }

		void начать(class_2338 площадка, int вдоль) {
			this.площадка = площадка.method_10062();
			// floorMod keeps the direction in 0..3 even for negative input, so -1 becomes 3.
			this.вдоль = Math.floorMod(вдоль, 4);
			Arrays.fill(длина, 0);
			Arrays.fill(закрыт, false);
			Arrays.fill(веткиДо, 0);
			Arrays.fill(ветка, 0);
			Arrays.fill(веткаЗакрыта, false);
			Arrays.fill(длинаВеток, -1);
		}
		/**
		 * Builds the whole cell list just to count it, so the cost grows with how much has been
		 * dug.
		 */
		public int выкопано() { return клетки().size(); }

		/**
		 * Example: with вдоль 0, corridor 0 runs toward index 1 and corridor 1 toward index 3,
		 * exactly opposite.
		 */
		private int вбок(int коридор) { return (вдоль + (коридор == 0 ? 1 : 3)) % 4; }
		private class_2338 вКоридоре(int коридор, int i) {
			int d = вбок(коридор);
			return площадка.method_10069(СТОРОНЫ[d][0] * i, 0, СТОРОНЫ[d][1] * i);
		}
		private class_2338 вВетке(int коридор, int у, int бок, int j) {
			// Side 0 runs along вдоль and side 1 the opposite way.
			int d = бок == 0 ? вдоль : (вдоль + 2) % 4;
			return вКоридоре(коридор, у).method_10069(СТОРОНЫ[d][0] * j, 0, СТОРОНЫ[d][1] * j);
		}
		private static int пара(int коридор, int у, int бок) {
			return (коридор * (КОРИДОР / 4) + у / 4 - 1) * 2 + бок;
		}
		private int готово(int коридор, int у, int бок) {
			int д = длинаВеток[пара(коридор, у, бок)];
			return д < 0 ? ВЕТКА : д;
		}

		// next piece to dig: side branches every 4 blocks first, then the corridor itself
		public Face следующий() {
			// An unstarted floor has nothing to dig.
			if (площадка == null) return null;
			for (int к = 0; к < 2; к++) {
				if (закрыт[к]) continue;
				int у = длина[к];
				// At a positive length that is a multiple of 4 and whose branch pair is not
				// finished, branches come before the corridor: side 0 up to ВЕТКА, then side 1.
				// Example: длина[0] = 4, ветка = {16, 3} returns side 1 from cell 3 to 4.
				if (у > 0 && у % 4 == 0 && веткиДо[к] < у) {
					for (int бок = 0; бок < 2; бок++) {
						int м = к * 2 + бок;
						if (!веткаЗакрыта[м] && ветка[м] < ВЕТКА)
							return new Face(вВетке(к, у, бок, ветка[м]),
									вВетке(к, у, бок, ветка[м] + 1), к, бок);
					}
					// Both sides are full or closed, so the pair's dug lengths are kept, it is
					// marked done and the counters are reset for the next pair 4 cells on.
					веткиДо[к] = у;
					for (int бок = 0; бок < 2; бок++) {
						длинаВеток[пара(к, у, бок)] = ветка[к * 2 + бок];
						ветка[к * 2 + бок] = 0;
						веткаЗакрыта[к * 2 + бок] = false;
					}
				}
				// Corridor 0 is always finished or closed before corridor 1 is offered.
				if (у < КОРИДОР) return new Face(вКоридоре(к, у), вКоридоре(к, у + 1), к, -1);
				// This query can change state: reaching КОРИДОР closes the corridor here.
				закрыт[к] = true;
			}
			return null;
		}

		/**
		 * Must get a face that следующий returned for this same floor, since the face's indexes
		 * pick which counter grows.
		 */
		void прошёл(Face з) {
			if (з.ветка() < 0) длина[з.коридор()]++;
			else ветка[з.коридор() * 2 + з.ветка()]++;
		}
		/**
		 * Closes only the piece the face belongs to, so the next следующий moves on to the other
		 * side, the next pair or the other corridor.
		 */
		void упёрся(Face з) {
			if (з.ветка() < 0) закрыт[з.коридор()] = true;
			else веткаЗакрыта[з.коридор() * 2 + з.ветка()] = true;
		}
		/**
		 * Closes the corridor and both its current branches at once.
		 */
		void закрыть(int коридор) {
			закрыт[коридор] = true;
			веткаЗакрыта[коридор * 2] = true;
			веткаЗакрыта[коридор * 2 + 1] = true;
		}

		/**
		 * Projects the horizontal offset from the landing onto each corridor's direction and
		 * returns the first corridor with a positive projection. The landing itself, or any point
		 * level with it across the corridors, gives -1; y is ignored.
		 */
		int коридорГде(class_2338 ноги) {
			if (площадка == null) return -1;
			for (int к = 0; к < 2; к++) {
				int d = вбок(к);
				if ((ноги.method_10263() - площадка.method_10263()) * СТОРОНЫ[d][0]
						+ (ноги.method_10260() - площадка.method_10260()) * СТОРОНЫ[d][1] > 0)
					return к;
			}
			return -1;
		}

		/**
		 * Rebuilds every dug cell. Corridor cells run from 1 to длина, landing excluded. Pairs at
		 * or below веткиДо are listed at their kept lengths (ВЕТКА if unknown), the pair at the
		 * corridor's current end at its live counters, and others not at all. Example: длина 9,
		 * веткиДо 8 and full branches give 9 corridor cells plus 16 cells on each side at 4 and 8.
		 */
		List<class_2338> клетки() {
			List<class_2338> клетки = new ArrayList<>();
			if (площадка == null) return клетки;
			for (int к = 0; к < 2; к++) {
				for (int i = 1; i <= длина[к]; i++) {
					клетки.add(вКоридоре(к, i));
					if (i % 4 == 0) for (int бок = 0; бок < 2; бок++) {
						int до = i <= веткиДо[к] ? готово(к, i, бок)
								: i == длина[к] ? ветка[к * 2 + бок] : 0;
						for (int j = 1; j <= до; j++) клетки.add(вВетке(к, i, бок, j));
					}
				}
			}
			return клетки;
		}

		/**
		 * An unstarted floor saves an empty tag, which load treats as unstarted because "landing"
		 * is absent.
		 */
		class_2487 save() {
			class_2487 т = new class_2487();
			if (площадка != null) {
				т.method_10544("landing", площадка.method_10063());
				т.method_10569("along", вдоль);
				т.method_10539("length", длина);
				т.method_10539("branchesUpTo", веткиДо);
				т.method_10539("branch", ветка);
				т.method_10570("closed", new byte[]{(byte) (закрыт[0] ? 1 : 0), (byte) (закрыт[1] ? 1 : 0)});
				byte[] ветки = new byte[4];
				for (int i = 0; i < 4; i++) ветки[i] = (byte) (веткаЗакрыта[i] ? 1 : 0);
				т.method_10570("branchClosed", ветки);
			}
			return т;
		}

		/**
		 * Resets everything first, so a tag without "landing" leaves a clean unstarted floor.
		 * Lengths are clamped to 0..КОРИДОР and branches to 0..ВЕТКА, and short arrays fill in
		 * zeros.
		 */
		void load(class_2487 т) {
			площадка = null;
			Arrays.fill(длина, 0); Arrays.fill(закрыт, false);
			Arrays.fill(веткиДо, 0); Arrays.fill(ветка, 0);
			Arrays.fill(веткаЗакрыта, false); Arrays.fill(длинаВеток, -1);
			if (!т.method_10545("landing")) return;
			площадка = class_2338.method_10092(т.method_10537("landing"));
			вдоль = Math.floorMod(т.method_10550("along"), 4);
			int[] длина = т.method_10561("length");
			int[] веткиДо = т.method_10561("branchesUpTo");
			int[] ветка = т.method_10561("branch");
			byte[] закрыт = т.method_10547("closed");
			byte[] ветки = т.method_10547("branchClosed");
			for (int i = 0; i < 2; i++) {
				this.длина[i] = i < длина.length ? Math.max(0, Math.min(КОРИДОР, длина[i])) : 0;
				this.веткиДо[i] = i < веткиДо.length ? веткиДо[i] : 0;
				this.закрыт[i] = i < закрыт.length && закрыт[i] != 0;
			}
			for (int i = 0; i < 4; i++) {
				this.ветка[i] = i < ветка.length ? Math.max(0, Math.min(ВЕТКА, ветка[i])) : 0;
				веткаЗакрыта[i] = i < ветки.length && ветки[i] != 0;
			}
		}
	}

	/**
	 * One floor per band; the array index equals the band.
	 */
	private final Floor[] этажи = {new Floor(), new Floor(), new Floor()};

	public Floor этаж(int пояс) { return этажи[пояс]; }

	/**
	 * Packed position of each dug floor cell mapped to its band.
	 */
	private final Map<Long, Integer> ходы = new HashMap<>();
	private class_2338 вход;

	/**
	 * Checks the entity's own cell, then its four horizontal neighbours, and returns the band of
	 * the first hit, or -1.
	 */
	public int этажГде(BoryaEntity who) {
		class_2338 я = who.method_24515();
		for (class_2338 к : new class_2338[]{я, я.method_10095(), я.method_10072(),
				я.method_10078(), я.method_10067()}) {
			Integer этаж = ходы.get(к.method_10063());
			if (этаж != null) return этаж;
		}
		return -1;
	}

	public int этажКлетки(class_2338 ноги) {
		Integer этаж = ходы.get(ноги.method_10063());
		return этаж == null ? -1 : этаж;
	}

	public void начатьЭтаж(int пояс, class_2338 площадка, int вдоль) { этажи[пояс].начать(площадка, вдоль); }
	/**
	 * Advances the floor counters, then registers the newly entered cell к in the lookup sets.
	 */
	public void прошёл(int пояс, Face з) {
		этажи[пояс].прошёл(з);
		учестьХод(пояс, з.к());
	}

	/**
	 * A floor cell counts as a standing place and a floor cell of its band, with solid floor below
	 * and two cells of headroom kept as own.
	 */
	private void учестьХод(int пояс, class_2338 ноги) {
		места.add(ноги.method_10063());
		ходы.put(ноги.method_10063(), пояс);
		полы.add(ноги.method_10074().method_10063());
		свои.add(ноги.method_10063());
		свои.add(ноги.method_10084().method_10063());
	}

	/**
	 * Steps in the order they were added; the last one is низ, and indexes here are what гдеЯ,
	 * ближняя and обрезать work with.
	 */
	private final List<class_2338> ступени = new ArrayList<>();
	/**
	 * Together with свои, места and ходы, derived from ступени and the floors; on removal they are
	 * rebuilt, never edited.
	 */
	private final Set<Long> полы = new HashSet<>();
	private final Set<Long> свои = new HashSet<>();
	private final Set<Long> места = new HashSet<>();
	/**
	 * At most КРОШЕК entries; the oldest is dropped first.
	 */
	private final List<class_2338> крошки = new ArrayList<>();
	private static final int КРОШЕК = 600;

	public void крошка(class_2338 где) {
		// Between whole-block positions a distance under 1.0 means the very same position, so this
		// only skips exact repeats.
		if (былТут(где, 1.0)) return;
		крошки.add(где.method_10062());
		if (крошки.size() > КРОШЕК) крошки.remove(0);
	}

	public boolean былТут(class_2338 где, double ближе) {
		for (class_2338 крошка : крошки)
			if (крошка.method_10262(где) < ближе * ближе) return true;
		return false;
	}

	private final List<class_2338> опасные = new ArrayList<>();
	private static final int ОПАСНЫХ = 24;
	static final int ОПАСНО_ВПЛОТНУЮ = 6;
	public void опасно(class_2338 где) {
		// A new spot within 3 blocks of a known one is folded into it instead of stored.
		if (опасноБлиже(где, 3.0)) return;
		опасные.add(где.method_10062());
		if (опасные.size() > ОПАСНЫХ) опасные.remove(0);
	}

	public List<class_2338> опасные() { return опасные; }

	public boolean опасноБлиже(class_2338 где, double ближе) {
		for (class_2338 о : опасные)
			if (о.method_10262(где) < ближе * ближе) return true;
		return false;
	}

	static final int ОПАСНО_ОБХОД = 14;
	static final int ОПАСНО_ЦЕНА = 150;
	// -1 means the cell is too close to a danger spot and must not be entered
	int ценаОпасности(int x, int y, int z, class_2338 старт) {
		// Each danger spot within ОПАСНО_ОБХОД adds ОПАСНО_ЦЕНА. A cell within ОПАСНО_ВПЛОТНУЮ is
		// refused only if it is no farther from that spot than the start, so a path starting
		// inside the radius can still move away. Example: start 4 blocks from a spot; a cell 5
		// away costs 150, a cell 3 away returns -1.
		int цена = 0;
		for (class_2338 о : опасные) {
			double dx = x - о.method_10263(), dy = y - о.method_10264(), dz = z - о.method_10260();
			double даль = dx * dx + dy * dy + dz * dz;
			if (даль < ОПАСНО_ВПЛОТНУЮ * ОПАСНО_ВПЛОТНУЮ && даль <= о.method_10262(старт)) return -1;
			if (даль < ОПАСНО_ОБХОД * ОПАСНО_ОБХОД) цена += ОПАСНО_ЦЕНА;
		}
		return цена;
	}

	private final List<class_2338> стены = new ArrayList<>();
	private Chased согнали;
	private boolean наверхСам;

	public void стена(class_2338 где) {
		стены.add(где.method_10062());
		// Keeps only the latest 64 walls.
		if (стены.size() > 64) стены.remove(0);
	}

	public List<class_2338> стены() { return стены; }

	public record Chased(class_2338 злой, List<class_2338> стена, long когда) {}

	/**
	 * Stores a copy of the wall list, so later changes to the caller's list are not seen; null
	 * becomes an empty list.
	 */
	public void согнал(class_2338 злой, List<class_2338> стена, long когда) {
		согнали = new Chased(злой.method_10062(),
				стена == null ? List.of() : List.copyOf(стена), когда);
	}

	/**
	 * Take-and-clear: a second call returns null until согнал is called again.
	 */
	public Chased взятьСогнали() {
		Chased с = согнали;
		согнали = null;
		return с;
	}

	public void наверхСам(boolean сам) { наверхСам = сам; }
	public boolean наверхСам() { return наверхСам; }

	private final Set<class_2338> неКопать = new HashSet<>();

	private class_2338 окно;

	public Set<class_2338> неКопать() { return неКопать; }

	/**
	 * Replaces the whole set instead of adding to it.
	 */
	public void запретить(Set<class_2338> стенки) {
		неКопать.clear();
		неКопать.addAll(стенки);
	}

	public class_2338 окно() { return окно; }
	public void окно(class_2338 окно) { this.окно = окно == null ? null : окно.method_10062(); }

	private long спокойноС = -1L;
	private long коробкаС = -1L;
	private long коробкаВидел = -1L;
	private Trek поход;
	private boolean вернутьКнопку;
	public static final double ДАЛЕКО = 200.0;
	private static final long ЖДАТЬ_ДОЖДЬ = 24000L;
	private UUID послеДождяЧей;

	public long спокойноС() { return спокойноС; }
	public void спокойноС(long с) { спокойноС = с; }

	public long коробкаС() { return коробкаС; }
	public void коробкаС(long с) { коробкаС = с; }
	public long коробкаВидел() { return коробкаВидел; }
	public void коробкаВидел(long с) { коробкаВидел = с; }

	/**
	 * Keeps steps 0..до and drops the rest, returning how many were dropped. A negative до, or one
	 * at or past the last index, changes nothing and returns 0. Example: 10 steps with до 6 drops
	 * 7, 8 and 9 and returns 3. Floors whose landing was a dropped step are reset, and all lookup
	 * sets are rebuilt.
	 */
	public int обрезать(int до) {
		if (до < 0 || до >= ступени.size() - 1) return 0;
		int было = ступени.size();
		Set<Long> брошены = new HashSet<>();
		// Keys are collected before the sublist view is cleared on the next line.
		for (int i = до + 1; i < было; i++) брошены.add(ступени.get(i).method_10063());
		ступени.subList(до + 1, было).clear();
		for (Floor э : этажи)
			if (э.начат() && брошены.contains(э.площадка().method_10063()))
				э.load(new class_2487());
		полы.clear(); свои.clear(); места.clear();
		ходы.clear();
		// Steps are registered before floor cells, the same order load uses.
		for (class_2338 с : ступени) учесть(с);
		for (int i = 0; i < этажи.length; i++)
			for (class_2338 клетка : этажи[i].клетки()) учестьХод(i, клетка);
		return было - ступени.size();
	}

	public boolean есть() { return вход != null && !ступени.isEmpty(); }
	public class_2338 вход() { return вход; }
	public List<class_2338> ступени() { return ступени; }
	public class_2338 низ() { return ступени.isEmpty() ? null : ступени.get(ступени.size() - 1); }
	public Trek поход() { return поход; }
	public boolean вПоходе() { return поход != null && поход.идёт(); }
	public boolean пол(class_2338 где) { return полы.contains(где.method_10063()); }
	public boolean своя(class_2338 где) { return свои.contains(где.method_10063()); }
	public boolean место(class_2338 ноги) { return места.contains(ноги.method_10063()); }

	/**
	 * Starts a new shaft with the entry as step 0, clearing the old steps, floors and memories.
	 */
	public void основать(class_2338 вход) {
		this.вход = вход.method_10062();
		ступени.clear(); полы.clear(); свои.clear(); места.clear();
		забытьЭтажи();
		добавить(вход);
	}

	/**
	 * Besides floors, this also clears crumbs, danger spots and walls; each floor is reset by
	 * loading an empty tag.
	 */
	private void забытьЭтажи() {
		ходы.clear(); крошки.clear(); опасные.clear(); стены.clear();
		for (Floor э : этажи) э.load(new class_2487());
	}

	public void добавить(class_2338 ноги) {
		class_2338 ступень = ноги.method_10062();
		ступени.add(ступень);
		учесть(ступень);
	}

	/**
	 * A step keeps three cells of headroom as own, one more than a floor cell.
	 */
	private void учесть(class_2338 ступень) {
		места.add(ступень.method_10063());
		полы.add(ступень.method_10074().method_10063());
		свои.add(ступень.method_10063());
		свои.add(ступень.method_10084().method_10063());
		свои.add(ступень.method_10086(+2).method_10063());
	}

	// fills the dug cells back with grass, dirt, stone or deepslate depending on depth
	public void засыпатьИЗабыть(class_3218 мир) {
		// Steps and floor cells are gathered into one list, so both are refilled.
		List<class_2338> клетки = new ArrayList<>(ступени);
		for (Floor э : этажи) клетки.addAll(э.клетки());
		for (class_2338 ступень : клетки) {
			// Loads the chunk holding the cell (block coordinates shifted right by 4) before
			// reading the column height.
			мир.method_8497(ступень.method_10263() >> 4, ступень.method_10260() >> 4);
			int земля = мир.method_14178().method_12129().method_16397(
					ступень.method_10263(), ступень.method_10260(),
					class_2902.class_2903.field_13195, мир,
					мир.method_14178().method_41248());
			for (int i = 0; i < 3; i++) {
				class_2338 к = ступень.method_10086(i);
				// Only cells below the column height are refilled, up to three cells from each dug
				// cell.
				if (к.method_10264() >= земля) continue;
				// Cells that are no longer empty in shape, or that hold fluid, are left as they
				// are.
				if (!мир.method_8320(к).method_26220(мир, к).method_1110()) continue;
				if (!мир.method_8316(к).method_15769()) continue;
				// Example: with земля 70, y 69 gets the first block, 66..68 the second, 0..65 the
				// third and negative y the fourth.
				мир.method_8652(к,
						(к.method_10264() == земля - 1 ? class_2246.field_10219
								: к.method_10264() >= земля - 4 ? class_2246.field_10566
										: к.method_10264() >= 0 ? class_2246.field_10340
												: class_2246.field_28888).method_9564(), 3);
			}
		}
		// After refilling, the shaft and any trip are dropped completely.
		вход = null;
		ступени.clear(); полы.clear(); свои.clear(); места.clear();
		забытьЭтажи();
		поход = null;
		вернутьКнопку = false;
	}
	/**
	 * Index of the closest step, measured to its cell centre, that is within 1.6 blocks and at
	 * most one block off in height; otherwise -1.
	 */
	public int гдеЯ(BoryaEntity who) {
		class_2338 я = who.method_24515();
		int лучшая = -1;
		double ближе = 1.6 * 1.6;
		for (int i = 0; i < ступени.size(); i++) {
			class_2338 с = ступени.get(i);
			if (Math.abs(с.method_10264() - я.method_10264()) > 1) continue;
			double даль = who.method_5649(с.method_10263() + 0.5, с.method_10264(), с.method_10260() + 0.5);
			if (даль < ближе) { ближе = даль; лучшая = i; }
		}
		return лучшая;
	}

	/**
	 * Nearest step at any distance; -1 only when there are no steps.
	 */
	public int ближняя(BoryaEntity who) {
		int лучшая = -1;
		double ближе = Double.MAX_VALUE;
		for (int i = 0; i < ступени.size(); i++) {
			class_2338 с = ступени.get(i);
			double даль = who.method_5649(с.method_10263() + 0.5, с.method_10264(), с.method_10260() + 0.5);
			if (даль < ближе) { ближе = даль; лучшая = i; }
		}
		return лучшая;
	}

	/**
	 * Scales linearly from НОРМА_ОТ at level 1 to НОРМА_ДО at the last level, with the level
	 * clamped into range. Example: последний 5, уровень 3 gives 8 + round(24 * 2 / 4) = 20. A
	 * последний of 1 or less gives НОРМА_ДО.
	 */
	public static int норма(int уровень, int последний) {
		if (последний <= 1) return НОРМА_ДО;
		int у = Math.max(1, Math.min(последний, уровень));
		return НОРМА_ОТ + Math.round((float) ((НОРМА_ДО - НОРМА_ОТ) * (у - 1)) / (последний - 1));
	}
	private long послеДождяС = -1L;

	public void послеДождя(UUID чей, long сейчас) { послеДождяЧей = чей; послеДождяС = сейчас; }
	public boolean ждётДождя() { return послеДождяЧей != null; }

	public boolean гость() { return поход != null && поход.гость; }

	public void забыть() {
		вход = null; ступени.clear(); полы.clear(); свои.clear(); места.clear();
		крошки.clear();
		забытьЭтажи();
		поход = null;
		вернутьКнопку = false;
	}

	/**
	 * Quota is at least 1 and is split evenly, with the remainder going to the shallowest bands.
	 * Example: 10 gives {4,3,3}. Without a shaft the trip starts at МЕСТО instead of ВНИЗ.
	 */
	public Trek начать(UUID чей, long сейчас, int норма, boolean заМной) {
		послеДождяЧей = null;
		Trek п = new Trek();
		п.чей = чей;
		п.начат = сейчас;
		п.норма = Math.max(1, норма);
		п.заМной = заМной;
		п.шаг = есть() ? Goal.ВНИЗ : Goal.МЕСТО;
		for (int i = 0; i < ПОЯСОВ; i++) п.доля[i] = п.норма / ПОЯСОВ + (i < п.норма % ПОЯСОВ ? 1 : 0);
		поход = п;
		вернутьКнопку = false;
		неКопать.clear();
		return п;
	}
	/**
	 * кнопку sets the flag that tick later acts on, once the entity has nothing to carry or a
	 * player is near.
	 */
	public void кончить(boolean кнопку) {
		поход = null; наверхСам = false;
		неКопать.clear();
		вернутьКнопку = кнопку;
	}

	// checked once a second
	public void tick(BoryaEntity who) {
		// Runs every 20 ticks, only on a server world; the rain check always runs, and the rest
		// only while the flag is set.
		if (who.field_6012 % 20 == 0 && who.method_37908() instanceof class_3218 мир) {
			послеДождяПроверить(who, мир);
			if (!вернутьКнопку) return;
			class_1657 ты = мир.method_18460(who, 16.0);
			// Clears the flag when there is nothing to carry, or the nearest player within 16
			// blocks is alive and not a spectator. It then turns "ходить за мной" on unless
			// шахта() forbids it.
			if (StashOre.нести(who).isEmpty()
					|| ты != null && ты.method_5805() && !ты.method_7325()) {
				вернутьКнопку = false;
				if (!who.шахта().нельзяЗаТобой()) who.flip("ходить за мной", true);
			}
		}
	}

	/**
	 * While there is no trip and no more than ЖДАТЬ_ДОЖДЬ ticks have passed since the promise,
	 * each check retries. If it is not raining and nothing blocks the way, it starts the trip and
	 * tells the owner if they are alive within 24 blocks.
	 */
	private void послеДождяПроверить(BoryaEntity who, class_3218 мир) {
		if (послеДождяЧей == null) return;
		long сейчас = мир.method_8510();
		if (поход == null && сейчас - послеДождяС <= ЖДАТЬ_ДОЖДЬ) {
			if (!Wood.дождь(мир, who) && Wheel.вШахтуНельзя(who).isEmpty()) {
				UUID чей = послеДождяЧей;
				McFriend.LOGGER.info("Боря: своя шахта — дождь кончился: иду в шахту, как обещал");
				Wheel.вШахтуПойти(who, чей, сейчас);
				if (мир.method_18470(чей) instanceof class_3222 игрок && игрок.method_5805() && игрок.method_5739(who) <= 24.0) who.ответить(Lines.САМ_В_ШАХТУ_ИДУ, игрок);
			}
			// The wait is not cleared on this path; начать clears it once a trip begins.
			return;
		}
		// A trip already exists or the window has passed, so the wait is dropped.
		послеДождяЧей = null;
	}

	/**
	 * Shaft data is written only when an entry exists; the button, rain wait and trip are written
	 * on their own, and наверхСам is stored inside the trip.
	 */
	public void save(class_2487 tag) {
		class_2487 т = new class_2487();
		if (вход != null) {
			т.method_10544("entry", вход.method_10063());
			long[] ступени = new long[this.ступени.size()];
			for (int i = 0; i < ступени.length; i++) ступени[i] = this.ступени.get(i).method_10063();
			т.method_10564("steps", ступени);
			for (int i = 0; i < этажи.length; i++) т.method_10566("floor" + i, этажи[i].save());
			long[] крошки = new long[this.крошки.size()];
			for (int i = 0; i < крошки.length; i++) крошки[i] = this.крошки.get(i).method_10063();
			т.method_10564("crumbs", крошки);
			long[] опасные = new long[this.опасные.size()];
			for (int i = 0; i < опасные.length; i++) опасные[i] = this.опасные.get(i).method_10063();
			т.method_10564("danger", опасные);
			long[] стены = new long[this.стены.size()];
			for (int i = 0; i < стены.length; i++) стены[i] = this.стены.get(i).method_10063();
			т.method_10564("walls", стены);
		}
		т.method_10556("button", вернутьКнопку);
		if (послеДождяЧей != null) {
			т.method_25927("rainOwner", послеДождяЧей);
			т.method_10544("rainSince", послеДождяС);
		}
		if (поход != null) {
			class_2487 п = new class_2487();
			п.method_25927("owner", поход.чей);
			п.method_10544("start", поход.начат);
			п.method_10569("quota", поход.норма);
			п.method_10539("share", поход.доля);
			п.method_10539("got", поход.добыто);
			п.method_10539("kinds", поход.виды);
			п.method_10582("step", поход.шаг.name());
			п.method_10556("follow", поход.заМной);
			п.method_10582("quit", поход.бросил);
			п.method_10544("notBefore", поход.неРаньше);
			п.method_10556("guest", поход.гость);
			п.method_10569("scared", поход.согнали);
			п.method_10556("upself", наверхСам);
			т.method_10566("trip", п);
		}
		tag.method_10566("СвояШахта", т);
	}

	public void load(class_2487 tag, long сейчас) {
		// Every field is reset first, so a missing or partial tag leaves a consistent empty state.
		вход = null; ступени.clear(); полы.clear(); свои.clear(); места.clear();
		забытьЭтажи();
		this.поход = null; вернутьКнопку = false;
		послеДождяЧей = null; послеДождяС = -1L;
		крошки.clear();
		согнали = null;
		окно = null; наверхСам = false;
		неКопать.clear();
		if (!tag.method_10545("СвояШахта")) return;
		class_2487 т = tag.method_10562("СвояШахта");
		if (т.method_25928("rainOwner")) {
			послеДождяЧей = т.method_25926("rainOwner");
			// Saved times are capped at сейчас, so a time ahead of the world clock cannot stretch
			// the wait.
			послеДождяС = Math.min(т.method_10537("rainSince"), сейчас);
		}
		if (т.method_10545("entry")) {
			вход = class_2338.method_10092(т.method_10537("entry"));
			for (long ступень : т.method_10565("steps")) {
				class_2338 с = class_2338.method_10092(ступень);
				ступени.add(с); учесть(с);
			}
			// A save with an entry but no steps still gets the entry as step 0.
			if (ступени.isEmpty()) добавить(вход);
			for (int i = 0; i < этажи.length; i++) {
				этажи[i].load(т.method_10562("floor" + i));
				// Floor cells are registered after the steps, rebuilding ходы.
				for (class_2338 клетка : этажи[i].клетки()) учестьХод(i, клетка);
			}
			for (long крошка : т.method_10565("crumbs")) крошки.add(class_2338.method_10092(крошка));
			for (long о : т.method_10565("danger")) опасные.add(class_2338.method_10092(о));
			for (long с : т.method_10565("walls")) стены.add(class_2338.method_10092(с));
		}
		вернутьКнопку = т.method_10577("button");
		if (т.method_10545("trip")) {
			class_2487 п = т.method_10562("trip");
			Trek поход = new Trek();
			поход.чей = п.method_25928("owner") ? п.method_25926("owner") : null;
			поход.начат = Math.min(п.method_10537("start"), сейчас);
			поход.норма = Math.max(1, п.method_10550("quota"));
			int[] доля = п.method_10561("share");
			int[] добыто = п.method_10561("got");
			for (int i = 0; i < ПОЯСОВ; i++) {
				поход.доля[i] = i < доля.length ? доля[i] : 0;
				поход.добыто[i] = i < добыто.length ? добыто[i] : 0;
			}
			int[] виды = п.method_10561("kinds");
			for (int i = 0; i < поход.виды.length && i < виды.length; i++) поход.виды[i] = виды[i];
			try { поход.шаг = Goal.valueOf(п.method_10558("step")); }
			catch (IllegalArgumentException неизвестный) { поход.шаг = Goal.НАВЕРХ; }
			поход.заМной = п.method_10577("follow");
			поход.бросил = п.method_10558("quit");
			// Capped at one minute (1200 ticks) past сейчас. Example: saved 50000 with сейчас 1000
			// becomes 2200.
			поход.неРаньше = п.method_10545("notBefore")
					? Math.min(п.method_10537("notBefore"), сейчас + 1200L) : -1L;
			поход.гость = п.method_10577("guest");
			поход.согнали = п.method_10550("scared");
			наверхСам = п.method_10577("upself");
			// Same rule as начать: without a shaft a downward trip starts at МЕСТО.
			if (!есть() && поход.шаг == Goal.ВНИЗ) поход.шаг = Goal.МЕСТО;
			this.поход = поход;
		}
	}

}
