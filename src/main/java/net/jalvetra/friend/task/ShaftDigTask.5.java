/*
 * Drives the entity through a shaft trip: it walks to shaft steps or nearby surface cells and,
 * when the trip ends, either brings the ore to the trip's owner, finishes at home, or keeps the
 * ore until they meet. Movement goes through идти, which records the trip id, target and send tick
 * so repeated calls for the same target are throttled rather than resent every tick. стоять clears
 * that record and stops only a walk this task started. A climb path queue and its failure counter
 * back off after repeated restarts. отдать keeps its own carry timer across calls until the trip
 * is finished.
 */
package net.jalvetra.friend.task;

import java.util.ArrayDeque;
import java.util.Deque;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.diary.Where;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.move.Terrain;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_2902;
import net.minecraft.class_3218;

public final class ShaftDigTask implements Task {

	/**
	 * Set to true only by отдать, when the trip has been handed over, taken home or switched to
	 * carrying until the meeting.
	 */
	private boolean кончил;
	/**
	 * Current activity label; идти puts it into the log when a new target is sent.
	 */
	private String что = "";

	/** id похода, в который послан Боря, и куда он идёт. */
	private int trip = -1;
	private class_2338 иду;
	/**
	 * Value of who.field_6012 at the last successful send; both resend throttles in идти measure
	 * from it.
	 */
	private int послалВ;
	/** сколько раз подряд посылал к той же цели. */
	private int неДошёл;
	/**
	 * Cleared together with лаз in лазЗаново, so a restarted climb searches again from nothing.
	 */
	private Climb лазПоиск;
	private final Deque<class_2338> лаз = new ArrayDeque<>();
	/**
	 * Set to who.field_6012 + 200 after the fourth restart in a row.
	 */
	private int лазНеРаньше;
	/**
	 * Consecutive climb restarts; it goes back to zero here only when it reaches four.
	 */
	private int лазСбоев;

	/**
	 * Drops the queued climb path and any walk this task started, then counts the restart; on the
	 * fourth in a row the counter is zeroed and the pause is armed.
	 */
	private void лазЗаново(BoryaEntity who, class_2338 где, String почему) {
		лаз.clear();
		лазПоиск = null;
		стоять(who);
		лазСбоев++;
		McFriend.LOGGER.info("Боря: своя шахта — лаз наверх заново ({} раз подряд): {} в {}; я в {}",
				лазСбоев, почему, где == null ? "—" : где.method_23854(),
				who.method_24515().method_23854());
		if (лазСбоев >= 4) {
			// четыре сбоя подряд — пауза на 200 тиков
			лазСбоев = 0;
			лазНеРаньше = who.field_6012 + 200;
		}
	}

	/**
	 * Ближайшая к {@code тут} клетка поверхности в круге 3 блоков, на рельефе
	 * и не сильно выше или ниже, где можно встать; нет такой — null.
	 */
	private static class_2338 край(class_3218 мир, class_2338 тут) {
		// Checks the 48 columns of a 7×7 square around тут, centre excluded, using each column's
		// heightmap top; with strict <, the first column in dx-then-dz order wins ties.
		class_2338 лучший = null;
		double ближе = Double.MAX_VALUE;
		for (int dx = -3; dx <= 3; dx++) {
			for (int dz = -3; dz <= 3; dz++) {
				if (dx == 0 && dz == 0) continue;
				int x = тут.method_10263() + dx;
				int z = тут.method_10260() + dz;
				// Example: with тут at y 64, only tops from 61 to 70 pass the test below.
				int верх = мир.method_8624(class_2902.class_2903.field_13203, x, z);
				class_2338 клетка = new class_2338(x, верх, z);
				int ниже = Where.нижеРельефа(мир, клетка);
				// на рельефе или на блок ниже него, от 3 ниже до 6 выше меня
				if (верх < тут.method_10264() - 3 || верх > тут.method_10264() + 6 || ниже > 0 || ниже < -1) continue;
				if (!встать(мир, клетка)) continue;
				double даль = клетка.method_10262(тут);
				if (даль < ближе) {
					ближе = даль;
					лучший = клетка;
				}
			}
		}
		return лучший;
	}

	/** Можно ли встать: твёрдый пол без жидкости, в двух блоках тела пусто и нет жидкости. */
	private static boolean встать(class_3218 мир, class_2338 клетка) {
		// The floor is the block directly under the cell; it needs a non-empty collision shape and
		// no fluid.
		class_2338 под = клетка.method_10074();
		return !мир.method_8320(под).method_26220(мир, под).method_1110()
				&& мир.method_8316(под).method_15769()
				&& свободно(мир, клетка)
				&& свободно(мир, клетка.method_10084());
	}

	private static boolean свободно(class_3218 мир, class_2338 клетка) {
		return мир.method_8320(клетка).method_26220(мир, клетка).method_1110()
				&& мир.method_8316(клетка).method_15769();
	}

	/** Ближайшая ко мне ступень шахты, на которую можно встать. */
	private static class_2338 ближняяЦелая(BoryaEntity who, class_3218 мир, ShaftLayout ш) {
		// Distance is measured to the centre of the step's top face, and only steps that are
		// standable for the entity's height count.
		class_2338 лучшая = null;
		double ближе = Double.MAX_VALUE;
		for (class_2338 с : ш.ступени()) {
			double даль = who.method_5649(с.method_10263() + 0.5, с.method_10264(),
					с.method_10260() + 0.5);
			if (даль < ближе && Terrain.standable(мир, с, who.method_17682())) {
				ближе = даль;
				лучшая = с;
			}
		}
		// встать некуда — иду всё равно к ближней ступени
		return лучшая != null ? лучшая : ш.ступени().get(ш.ближняя(who));
	}

	/** С какого тика несу руду к тебе; -1 — не несу. */
	private long несуС = -1L;
	/** Начало похода, с рудой которого иду к тебе. */
	private long несуПоход = -1L;
	private final Parcel кТебе = new Parcel();

	/**
	 * Конец похода: руда есть и ты рядом — отдаю тебе; ты далеко — иду к тебе;
	 * тебя нет — несу домой, а без дома ношу с собой до встречи.
	 */
	private void отдать(BoryaEntity who, class_3218 мир, ShaftLayout ш, ShaftLayout.Trip п) {
		что = "несёт руду";
		boolean руда = !who.кирка().своя(who).isEmpty();
		class_1657 ты = ты(мир, who, п);
		// с рудой далеко от тебя — иду к тебе, но не дольше 1800 тиков
		if (ты != null && руда && who.method_5739(ты) > 8.0) {
			// The first call while carrying starts the 1800-tick clock and resets the parcel walk;
			// later calls reuse them until несуС is reset.
			if (несуС < 0L) {
				несуС = мир.method_8510();
				несуПоход = п.начат;
				кТебе.сброс();
				McFriend.LOGGER.info("Боря: своя шахта — несу руду тебе: до тебя {} бл",
						(int) who.method_5739(ты));
			}
			// Example: carrying begins at tick 1000; until tick 2800 it keeps walking toward the
			// owner. After that ты becomes null and the trip ends as if the owner were absent.
			if (мир.method_8510() - несуС <= 1800L) {
				who.пешком(false);
				// The parcel decides when to re-aim; Spots.near looks for a spot near the owner,
				// falling back to the owner's own position.
				if (кТебе.пора(who, ты.method_19538(), 2.0)) {
					class_2338 к = Spots.near(мир, Spots.of(мир), ты.method_24515(), 1, 2, 2, 2,
							who.method_24515(), who.method_17682());
					кТебе.кТебе(who, к != null ? к : ты.method_24515(), ты.method_19538(), 2.0);
				}
				return;
			}
			McFriend.LOGGER.info("Боря: своя шахта — до тебя с рудой не дошёл за {} с (осталось {} бл): несу, как будто тебя нет рядом",
					(мир.method_8510() - несуС) / 20L, (int) who.method_5739(ты));
			ты = null;
		}
		стоять(who);
		if (кТебе.идёт(who)) {
			who.stop();
		}
		// Reset so that a later carry starts a fresh clock.
		несуС = -1L;
		if (ты != null) {
			if (руда) GiveOre.нажал(who, ты);
			// Following is turned back on only if the trip was started while following and the
			// shaft still allows it.
			if (п.заМной && !who.шахта().нельзяЗаТобой()) who.flip("ходить за мной", true);
			McFriend.LOGGER.info("Боря: своя шахта — поход кончен ({}), ты рядом: {}; руды {} из {} ({}/{}/{}), за {} с",
					п.бросил.isEmpty() ? "норма" : п.бросил,
					руда ? "отдаю тебе" : "отдавать нечего",
					п.всего(), п.норма, п.добыто[0], п.добыто[1], п.добыто[2],
					(мир.method_8510() - п.начат) / 20L);
			ш.кончить(false);
			кончил = true;
			return;
		}
		// ни тебя, ни дома — ношу руду с собой до встречи
		if (who.дом().дом() == null && руда) {
			// Logs only on the first switch, since this branch repeats on later calls; each call
			// pushes неРаньше 100 ticks ahead.
			if (п.шаг != ShaftLayout.Direction.ПРИ_ВСТРЕЧЕ) {
				McFriend.LOGGER.info("Боря: своя шахта — поход кончен ({}), ни тебя, ни дома: ношу руду с собой, отдам при встрече",
						п.бросил.isEmpty() ? "норма" : п.бросил);
			}
			п.шаг = ShaftLayout.Direction.ПРИ_ВСТРЕЧЕ;
			п.неРаньше = мир.method_8510() + 100L;
			кончил = true;
			return;
		}
		McFriend.LOGGER.info("Боря: своя шахта — поход кончен ({}), тебя рядом нет: {}; руды {} из {} ({}/{}/{}), за {} с",
				п.бросил.isEmpty() ? "норма" : п.бросил,
				руда ? "несу домой в сундук" : "нести нечего",
				п.всего(), п.норма, п.добыто[0], п.добыто[1], п.добыто[2],
				(мир.method_8510() - п.начат) / 20L);
		ш.кончить(п.заМной);
		кончил = true;
	}

	/** Хозяин похода, если он жив, не наблюдатель и не дальше 60 блоков от меня. */
	private static class_1657 ты(class_3218 мир, BoryaEntity who, ShaftLayout.Trip п) {
		class_1657 ты = п.чей == null ? null : мир.method_18470(п.чей);
		return ты != null && ты.method_5805() && !ты.method_7325() && ты.method_5739(who) <= 60.0 ? ты : null;
	}

	/**
	 * True only while the entity's trip counter still equals the one recorded at send time, so a
	 * newer send from elsewhere counts as not ours.
	 */
	private boolean иду(BoryaEntity who) {
		return trip >= 0 && who.trip() == trip && who.цельХода() != null;
	}

	private void стоять(BoryaEntity who) {
		if (иду(who)) who.stop();
		trip = -1;
		иду = null;
	}

	private void идти(BoryaEntity who, class_2338 куда, boolean пешком) {
		boolean туда = куда.equals(иду);
		if (!туда) {
			неДошёл = 0;
		}
		// Same target, still walking and sent at most 300 ticks ago: nothing to do. After 300
		// ticks it is resent even mid-walk.
		if (туда && иду(who) && who.field_6012 - послалВ <= 300) return;
		// к той же цели посылаю не чаще раза в секунду
		if (туда && who.field_6012 - послалВ < 20) return;
		// после трёх попыток к той же цели — уже не пешком
		if (туда) неДошёл++;
		// The third resend to the same target sets неДошёл to 3 and disables walking mode.
		who.пешком(пешком && неДошёл < 3);
		// State is recorded only on a successful send, so a failed send is retried on a later
		// call.
		if (who.sendTo(куда)) {
			if (!туда) {
				ShaftLayout ш = who.свояШахта();
				McFriend.LOGGER.info("Боря: своя шахта — иду ({}) к {}, я в {}, на ступени {} из {}, низ {}",
						что, куда.method_23854(),
						who.method_24515().method_23854(),
						ш.гдеЯ(who), ш.ступени().size(),
						ш.есть() ? ш.низ().method_23854() : "—");
			}
			trip = who.trip();
			иду = куда.method_10062();
			послалВ = who.field_6012;
		}
	}

}
