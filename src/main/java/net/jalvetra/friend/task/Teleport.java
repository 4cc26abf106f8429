/*
 * Moves the companion entity next to, behind or near the nearest player, or near home, and decides
 * when it may. tick samples the player every ПРОВЕРЯТЬ ticks and triggers a move when the player
 * is farther than ДАЛЬ, when the Follow task reports it cannot get through, or when the player is
 * running. It then applies a chain of refusal gates, each logged through the throttled отказ.
 * Spots come from a random ring sample (куда), a reachability walk from the player (кТебе) or
 * Spots.near (перенести), and every placement must be out of the player's view. Per-entity state
 * lives in static concurrent maps keyed by UUID: refusal throttling, the player's recent positions
 * and the time of the last move made while the player was running.
 */
package net.jalvetra.friend.task;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.diary.Where;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.entity.FirstVisitData;
import net.jalvetra.friend.home.HomeMemory;
import net.jalvetra.friend.move.Heat;
import net.jalvetra.friend.move.Terrain;
import net.jalvetra.friend.okno.ОкноБори;
import net.jalvetra.friend.skills.OpenSkills;
import net.minecraft.class_1301;
import net.minecraft.class_1657;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_5819;

public final class Teleport {
	/** Дальше этого — переносится к тебе. */
	public static final double ДАЛЬ = 60.0D;

	/** Ближе этого на бегу не переносится. */
	public static final double ДАЛЬ_НА_БЕГУ = 20.0D;

	/** Переносить на бегу только того, кто держится рядом с тобой. */
	public static volatile boolean НА_БЕГУ_ТОЛЬКО_РЯДОМ = true;

	/** Шаг между отметками, при котором ты считаешься бегущим: не меньше этого… */
	static final double БЕЖИШЬ_ОТ = 4.0D;

	/** …и не больше этого. */
	static final double БЕЖИШЬ_ДО = 12.0D;

	/** Сколько надо пробежать от первой отметки до последней. */
	static final double БЕЖИШЬ_ЗА_3С = 15.0D;

	/** Пока идёт следом сам, на бегу переносится не чаще раза в столько тиков. */
	static final long НА_БЕГУ_НЕ_ЧАЩЕ = 60L;

	/**
	 * Search extent that перенести hands to Spots.near, next to a zero; it is shared by the home,
	 * world and climb-out moves that all go through перенести.
	 */
	private static final int ДОМОЙ_ВОКРУГ = 6;

	/** Дальше этого от тебя — домой переносится сразу. */
	public static final double ДОМОЙ_ДАЛЬ = 120.0D;

	/**
	 * Lower edge of the random ring in куда. In цена, a spot closer than this scores its own
	 * distance, which is below 10, so it always ranks under any farther spot, which scores at
	 * least 100.
	 */
	static final double БЛИЖЕ = 10.0D;

	/**
	 * Upper edge of the random ring, and also the horizontal limit of the reachability walk in
	 * кТебе.
	 */
	static final double ДАЛЬШЕ = 16.0D;

	/** Насколько поверхность может быть выше или ниже тебя. */
	static final int ПЕРЕПАД = 4;

	/** Половина угла, в котором ты видишь. */
	static final double ОБЗОР = 80.0D;

	/**
	 * tick does nothing except when field_6012 is a multiple of this, which also sets the 20-tick
	 * spacing between running samples.
	 */
	static final int ПРОВЕРЯТЬ = 20;

	/**
	 * Random tries in куда before it gives up and returns null.
	 */
	private static final int ПОПЫТОК = 32;

	/**
	 * Gate only for the running move. It is true when the flag is off or when any one of the four
	 * conditions holds.
	 */
	static boolean держитсяРядом(final BoryaEntity who) {
		return !Teleport.НА_БЕГУ_ТОЛЬКО_РЯДОМ
				|| who.switched("ходить за мной")
				|| FirstVisitData.первыеДни(who.method_37908())
				|| who.шахта().сам().тренировочнаяНочь(who);
	}

	private Teleport() {
	}

	public static void tick(final BoryaEntity who) {
		// Besides the 20-tick cadence, everything below needs a class_3218 level, since the
		// helpers all take that type.
		if (who.field_6012 % Teleport.ПРОВЕРЯТЬ != 0 || !(who.method_37908() instanceof class_3218 world)) {
			return;
		}

		// While it is under orders, when method_6113 holds, when it is carrying its bed, or when
		// any player has its window open, it is never moved.
		if (who.ordered() || who.method_6113() || who.кровать().несёт() || Teleport.окноОткрыто(who)) {
			return;
		}

		// The bed check comes before the sleep-time exit, so it still runs on night passes that
		// return just after it.
		if (Sleep.ночь(world)) {
			who.кровать().проверить(who);
		}

		if (Sleep.пораСпать(who)) {
			return;
		}

		final Task дело = who.tasks().current();
		final class_1657 ты = world.method_8604(who.method_23317(), who.method_23318(), who.method_23321(), -1.0D,
				кто -> class_1301.field_6155.test(кто) && кто.method_5805());
		// Unreachable is true only when the current task is Follow and that task reports it cannot
		// get there.
		final boolean непроход = дело instanceof Follow f && f.неДойти(who);
		// Calling тыБежишь records a sample. Samples are taken only on passes that reach this
		// line, so a pass that exits early leaves a gap, and a gap over 25 ticks resets the
		// history.
		final boolean бежишь = ты != null && Teleport.тыБежишь(who, world, ты);
		// Example: the player is running, the entity qualifies, and the distance is 35 blocks.
		// Since 20 < 35 ≤ 60, this is a running move, provided the throttle and the underground
		// checks in наБегуМожно allow it.
		final boolean наБегу = бежишь && !непроход && Teleport.держитсяРядом(who)
				&& who.method_5739(ты) > Teleport.ДАЛЬ_НА_БЕГУ && who.method_5739(ты) <= Teleport.ДАЛЬ
				&& Teleport.наБегуМожно(who, world, ты, дело instanceof Follow);
		// Continues only when the player is farther than 60 blocks, or unreachable, or running.
		// Example: at 45 blocks, walking, with the path open, it returns here.
		if (ты == null || (who.method_5739(ты) <= Teleport.ДАЛЬ && !непроход && !наБегу)) {
			return;
		}

		// Idle and Follow are the only tasks that allow a move; any other task is logged by name
		// as the refusal.
		if (дело != null && !(дело instanceof NothingToDo) && !(дело instanceof Follow)) {
			Teleport.отказ(who, world, "занят делом «" + дело.name() + "»");
			return;
		}

		if (who.уДома()) {
			Teleport.отказ(who, world, "живёт у дома без тебя");
			return;
		}

		if (who.свояШахта().вПоходе()) {
			Teleport.отказ(who, world, "в походе в свою шахту");
			return;
		}

		if (who.шахта().нельзяЗаТобой()) {
			Teleport.отказ(who, world, "ты в шахте, ему туда нельзя — ждёт, пока выйдешь");
			return;
		}

		// After the player's death it walks. The one exception is being stuck underground with no
		// path and no pickaxe, in which case it is lifted to the surface above itself.
		if (who.пешкомПослеСмерти()) {
			// Под землёй без кирки и без дороги — сперва наверх над собой, дальше пешком.
			if (непроход && !who.естьКирка() && Where.подЗемлёй(world, who.method_24515())) {
				final int x = who.method_31477();
				final int z = who.method_31479();
				world.method_8497(x >> 4, z >> 4); // поверхность видно только с прогруженного чанка

				// Top of its own column from the heightmap, which is why the chunk is loaded on
				// the line above.
				final class_2338 над = new class_2338(x, world.method_8624(class_2902.class_2903.field_13203, x, z), z);

				if (Teleport.наверх(who, над)) {
					who.tasks().прервать(who, "наверх после твоей смерти");
					McFriend.LOGGER.info(
							"Боря: после твоей смерти под землёй дороги нет, кирки нет — наверх над собой, дальше пешком");
					return;
				}

				Teleport.отказ(who, world, "после смерти под землёй без кирки — наверху над ним места не нашлось");
				return;
			}

			Teleport.отказ(who, world, "после твоей смерти — пешком, пока не ближе 60");
			return;
		}

		if (who.погода().вУкрытии()) {
			Teleport.отказ(who, world, "в укрытии от дождя");
			return;
		}

		if (!who.былРядом() && !who.шахта().можноПрыгнуть(who)) {
			Teleport.отказ(who, world, "рядом с тобой не был — сперва дойдёт сам");
			return;
		}

		// Its current position is tested before any spot search, so a player looking its way
		// blocks the move outright.
		if (Teleport.видишь(ты, who.method_19538(), who.method_17682())) {
			Teleport.отказ(who, world, "ты смотришь в его сторону");
			return;
		}

		final boolean тыПодЗемлёй = Теснота.подЗемлёй(world, ты.method_24515());

		if (тыПодЗемлёй && !OpenSkills.шахта()) {
			Teleport.отказ(who, world, "ты под землёй, а навыка «Шахта» нет");
			return;
		}

		// When unreachable, the walk search is used directly, because a random spot might be just
		// as cut off. Otherwise the cheaper random sample is tried first.
		class_2338 куда = непроход ? Teleport.кТебе(world, who, ты) : Teleport.куда(world, who, ты);

		if (куда == null && !непроход && тыПодЗемлёй) {
			// Под землёй наугад места обычно нет — ищем обходом от тебя.
			куда = Teleport.кТебе(world, who, ты);
		}

		if (куда == null) {
			Teleport.отказ(who, world, "места рядом с тобой, где ты не видишь, не нашлось");
			return;
		}

		// The distance is taken before moving so that the log can show it before and after.
		final double было = who.method_5739(ты);
		// Fixed move sequence shared by every entry point: stop, place at the block centre and
		// foot height, zero the velocity, then call method_38785. Only tick also interrupts tasks
		// first.
		who.tasks().прервать(who, "телепорт к тебе");
		who.stop();
		who.method_5859(куда.method_10263() + 0.5D, Terrain.footHeight(world, куда), куда.method_10260() + 0.5D);
		who.method_18799(class_243.field_1353);
		who.method_38785();

		// The time is recorded only for running moves; наБегуМожно reads it to space out repeats.
		if (наБегу) {
			Teleport.НА_БЕГУ_В.put(who.method_5667(), world.method_8510());
		}

		McFriend.LOGGER.info("Боря: {} — был в {} бл, стал в {} бл, {}",
				непроход ? "дороги нет, телепорт к тебе"
						: наБегу ? "ты бежишь, телепорт к тебе" :
						"телепорт к тебе",
				String.format("%.0f", было),
				String.format("%.1f", who.method_5739(ты)),
				куда.method_23854());
	}

	/**
	 * Works like the move in tick but without the distance, task, home, weather and running gates,
	 * and without interrupting tasks. The player must be in the same level object.
	 */
	public static boolean поближе(final BoryaEntity who, final class_1657 ты) {
		if (!(who.method_37908() instanceof class_3218 world)) {
			return false;
		}

		if (ты == null || ты.method_37908() != world || Teleport.видишь(ты, who.method_19538(), who.method_17682())) {
			return false;
		}

		if (who.шахта().нельзяЗаТобой() || who.пешкомПослеСмерти() || Teleport.окноОткрыто(who)) {
			return false;
		}

		// The random sample comes first; the walk is used only when the player is underground,
		// where it also needs the «Шахта» skill.
		class_2338 куда = Teleport.куда(world, who, ты);

		if (куда == null && Теснота.подЗемлёй(world, ты.method_24515())) {
			if (!OpenSkills.шахта()) {
				Teleport.отказ(who, world, "поближе: ты под землёй, а навыка «Шахта» нет");
				return false;
			}

			куда = Teleport.кТебе(world, who, ты);
		}

		if (куда == null) {
			Teleport.отказ(who, world, "поближе: места рядом с тобой, где ты не видишь, не нашлось");
			return false;
		}

		final double было = who.method_5739(ты);
		who.stop();
		who.method_5859(куда.method_10263() + 0.5D, Terrain.footHeight(world, куда), куда.method_10260() + 0.5D);
		who.method_18799(class_243.field_1353);
		who.method_38785();

		McFriend.LOGGER.info("Боря: поближе к тебе по делу — был в {} бл, стал в {} бл, {}",
				String.format("%.0f", было),
				String.format("%.1f", who.method_5739(ты)),
				куда.method_23854());
		return true;
	}

	/** Переносит за спину к тебе, в пределах радиуса, туда, где ты не видишь. */
	public static boolean заСпину(final BoryaEntity who, final class_1657 ты, final double радиус) {
		if (!(who.method_37908() instanceof class_3218 world)) {
			return false;
		}

		if (ты == null || Teleport.видишь(ты, who.method_19538(), who.method_17682())) {
			return false;
		}

		if (who.пешкомПослеСмерти() || Teleport.окноОткрыто(who)) {
			return false;
		}

		// The walk starts from the footing under the player's block; if no entity of its height
		// can stand there, no spot can be found.
		final double рост = who.method_17682();
		final class_2338 от = Terrain.footing(world, ты.method_24515(), рост);

		if (!Terrain.standable(world, от, рост)) {
			return false;
		}

		// Only the horizontal part of the look vector is used. When the player looks nearly
		// straight up or down, its length falls under 0.01 and every spot scores 0 for direction.
		final class_243 взгляд = ты.method_5828(1.0F);
		final double вперёдX = взгляд.field_1352;
		final double вперёдZ = взгляд.field_1350;
		final double длина = Math.hypot(вперёдX, вперёдZ);

		final class_5819 жребий = who.method_59922();
		final List<Teleport.Candidate> места = new ArrayList<>();
		final Heat жар = Heat.of(world);

		// This walk has a budget of ЗА_СПИНУ_ОБХОД (300), far smaller than ОБХОД, and it keeps
		// only cells within радиус horizontally. The visitor only collects cells and returns false
		// for each.
		RouteCheck.обойти(world, от, рост, ТУДА_И_ОБРАТНО, ЗА_СПИНУ_ОБХОД, false,
				клетка -> Math.hypot(клетка.method_10263() + 0.5D - ты.method_23317(),
						клетка.method_10260() + 0.5D - ты.method_23321()) <= радиус,
				туда -> {
					final double dx = туда.method_10263() + 0.5D - ты.method_23317();
					final double dz = туда.method_10260() + 0.5D - ты.method_23321();
					final double даль = Math.hypot(dx, dz);

					// Cells closer than 1.5 blocks, ladder-like cells, doors and unsafe cells are
					// never collected.
					if (даль >= Teleport.ЗА_СПИНУ_НЕ_БЛИЖЕ && !Terrain.climbable(world, туда)
							&& !Terrain.door(world, туда) && Teleport.безопасно(world, туда, жар)) {
						// Чем точнее позади взгляда, тем дороже; немного случая, чтоб не вставал в одно место.
						final double сзади = длина < 0.01D ? 0.0D
								: -(вперёдX * dx + вперёдZ * dz) / (длина * даль);
						места.add(new Teleport.Candidate(туда, сзади + жребий.method_43058() * 0.1D));
					}

					return false;
				});
		// Sorted from highest score down, so the spot most directly behind comes first.
		места.sort(Comparator.comparingDouble(Teleport.Candidate::цена).reversed());

		for (final Teleport.Candidate место : места) {
			final class_2338 где = место.где();

			// Visibility is tested only here, in score order, so sight checks stop at the first
			// hidden spot.
			if (Teleport.видишь(ты, new class_243(где.method_10263() + 0.5D, Terrain.footHeight(world, где),
					где.method_10260() + 0.5D), рост)) {
				continue;
			}

			final double было = who.method_5739(ты);
			who.stop();
			who.method_5859(где.method_10263() + 0.5D, Terrain.footHeight(world, где), где.method_10260() + 0.5D);
			who.method_18799(class_243.field_1353);
			who.method_38785();

			McFriend.LOGGER.info("Боря: к тебе за спину — был в {} бл, стал в {} бл, {}",
					String.format("%.0f", было),
					String.format("%.1f", who.method_5739(ты)),
					где.method_23854());
			return true;
		}

		return false;
	}

	/**
	 * Always uses the reachability walk and skips the distance and task gates. Every refusal is
	 * prefixed with the caller's почему.
	 */
	public static boolean кТебеНетДороги(final BoryaEntity who, final class_1657 ты, final String почему) {
		if (!(who.method_37908() instanceof class_3218 world)) {
			return false;
		}

		if (ты == null || ты.method_37908() != world || Teleport.окноОткрыто(who)) {
			return false;
		}

		if (who.пешкомПослеСмерти()) {
			Teleport.отказ(who, world, почему + ": после твоей смерти — пешком");
			return false;
		}

		if (Teleport.видишь(ты, who.method_19538(), who.method_17682())) {
			Teleport.отказ(who, world, почему + ": ты смотришь в его сторону");
			return false;
		}

		if (Теснота.подЗемлёй(world, ты.method_24515()) && !OpenSkills.шахта()) {
			Teleport.отказ(who, world, почему + ": ты под землёй, а навыка «Шахта» нет");
			return false;
		}

		final class_2338 куда = Teleport.кТебе(world, who, ты);

		if (куда == null) {
			Teleport.отказ(who, world, почему + ": места рядом с тобой, где ты не видишь, не нашлось");
			return false;
		}

		final double было = who.method_5739(ты);
		who.stop();
		who.method_5859(куда.method_10263() + 0.5D, Terrain.footHeight(world, куда), куда.method_10260() + 0.5D);
		who.method_18799(class_243.field_1353);
		who.method_38785();

		McFriend.LOGGER.info("Боря: {} — дороги нет, перенёсся к тебе: был в {} бл, стал в {} бл, {}",
				почему,
				String.format("%.0f", было),
				String.format("%.1f", who.method_5739(ты)),
				куда.method_23854());
		return true;
	}

	/** Последняя причина отказа у каждого. */
	private static final Map<UUID, String> ОТКАЗ = new ConcurrentHashMap<>();

	/**
	 * Game time at which the reason in ОТКАЗ was logged.
	 */
	private static final Map<UUID, Long> ОТКАЗ_В = new ConcurrentHashMap<>();

	/** Одну и ту же причину пишет не чаще раза в столько тиков. */
	static final long ОТКАЗ_РАЗ_В = 200L;

	/**
	 * One sample of the player: game time, player UUID and position.
	 */
	private record Sighting(long когда, UUID кто, class_243 где) {
	}

	/** Последние отметки, где ты был. */
	private static final Map<UUID, ArrayDeque<Sighting>> ТЫ_БЫЛ = new ConcurrentHashMap<>();

	/** Когда его в последний раз перенесли на бегу. */
	private static final Map<UUID, Long> НА_БЕГУ_В = new ConcurrentHashMap<>();

	/**
	 * Minimum horizontal distance from the player for заСпину, so it never lands on top of them.
	 */
	static final double ЗА_СПИНУ_НЕ_БЛИЖЕ = 1.5;

	private static final int ЗА_СПИНУ_ОБХОД = 300;

	/**
	 * Radii tried by выбраться go 16, 24, … up to this constant and never past the distance to
	 * home.
	 */
	static final int ВЫБРАТЬСЯ_ОТ = 16;

	static final int ВЫБРАТЬСЯ_ДО = 64;

	/** Половина угла экрана. */
	static final double ЭКРАН = 40.0D;

	/** Бежишь, если четыре отметки подряд ты каждый раз сдвигался на 4–12 блоков и всего — на 15. */
	private static boolean тыБежишь(final BoryaEntity who, final class_3218 world, final class_1657 ты) {
		final long сейчас = world.method_8510();
		final ArrayDeque<Teleport.Sighting> было = Teleport.ТЫ_БЫЛ.computeIfAbsent(who.method_5667(), кто -> new ArrayDeque<>());

		// Другой игрок или отметки давно не было — считаем заново.
		if (!было.isEmpty() && (!было.peekLast().кто().equals(ты.method_5667()) || сейчас - было.peekLast().когда() > 25L)) {
			было.clear();
		}

		было.addLast(new Teleport.Sighting(сейчас, ты.method_5667(), ты.method_19538()));

		// At most four samples are kept; fewer than four always gives false.
		while (было.size() > 4) {
			было.removeFirst();
		}

		if (было.size() < 4) {
			return false;
		}

		class_243 прошлая = null;

		for (final Teleport.Sighting точка : было) {
			if (прошлая != null) {
				final double шаг = Math.hypot(точка.где().field_1352 - прошлая.field_1352,
						точка.где().field_1350 - прошлая.field_1350);

				if (шаг < Teleport.БЕЖИШЬ_ОТ || шаг > Teleport.БЕЖИШЬ_ДО) {
					return false;
				}
			}

			прошлая = точка.где();
		}

		final class_243 первая = было.peekFirst().где();
		final class_243 последняя = было.peekLast().где();
		return Math.hypot(последняя.field_1352 - первая.field_1352,
				последняя.field_1350 - первая.field_1350) >= Teleport.БЕЖИШЬ_ЗА_3С;
	}

	/**
	 * The repeat throttle applies only while the entity follows on its own, that is, while its
	 * current task is Follow. Example: the last running move was at t=1000, so at t=1040 it is
	 * refused and at t=1060 it is allowed.
	 */
	private static boolean наБегуМожно(
			final BoryaEntity who, final class_3218 мир, final class_1657 ты, final boolean бежитСам) {
		final Long был = Teleport.НА_БЕГУ_В.get(who.method_5667());

		if (бежитСам && был != null && мир.method_8510() - был < Teleport.НА_БЕГУ_НЕ_ЧАЩЕ) {
			return false;
		}

		// Both the player and the entity must be above ground by Where.подЗемлёй.
		return !Where.подЗемлёй(мир, ты.method_24515()) && !Where.подЗемлёй(мир, who.method_24515());
	}

	/** Пишет, почему перенос не вышел; одну и ту же причину — не чаще раза в {@link #ОТКАЗ_РАЗ_В} тиков. */
	static void отказ(final BoryaEntity who, final class_3218 world, final String почему) {
		// Example: the same reason at t=1000 and t=1100 is logged once, and again at t=1200. A
		// different reason is logged immediately and restarts the timer.
		final long сейчас = world.method_8510();
		final String было = Teleport.ОТКАЗ.get(who.method_5667());
		final Long когда = Teleport.ОТКАЗ_В.get(who.method_5667());

		if (почему.equals(было) && когда != null && сейчас - когда < Teleport.ОТКАЗ_РАЗ_В) {
			return;
		}

		Teleport.ОТКАЗ.put(who.method_5667(), почему);
		Teleport.ОТКАЗ_В.put(who.method_5667(), сейчас);

		McFriend.LOGGER.info("Боря: перенос к тебе не вышел — {}", почему);
	}

	/** Когда ты далеко, переносит сразу к дому. */
	public static boolean домой(final BoryaEntity who, final HomeMemory.Home дом) {
		if (!(who.method_37908() instanceof class_3218 world) || who.пешкомПослеСмерти()) {
			return false;
		}

		// The nearest player is used both for the 120-block check and so that перенести avoids a
		// spot in their view.
		final class_1657 ты = Teleport.ближний(world, who);

		if (ты == null || who.method_5739(ты) <= Teleport.ДОМОЙ_ДАЛЬ) {
			return false;
		}

		return Teleport.перенести(world, who, ты, class_2338.method_49637(дом.x(), дом.низ(), дом.z()),
				"ты далеко, сразу домой");
	}

	/** Ставит около точки; если рядом негде — ищет поверхность кругами всё дальше. */
	public static boolean вМир(final BoryaEntity who, final class_2338 около, final String почему) {
		if (!(who.method_37908() instanceof class_3218 world)) {
			return false;
		}

		// With no player passed, the first attempt has no visibility filter.
		if (Teleport.перенести(world, who, null, около, почему)) {
			return true;
		}

		final Heat жар = Heat.of(world);

		// Rings r = 8, 16, …, 48, each with 16 points 22.5° apart. Example: r=8, шаг=4 gives angle
		// π/2 and offset (0, +8).
		for (int r = 8; r <= 48; r += 8) {
			for (int шаг = 0; шаг < 16; шаг++) {
				final double угол = шаг * Math.PI / 8.0D;
				final int x = около.method_10263() + (int) Math.round(Math.cos(угол) * r);
				final int z = около.method_10260() + (int) Math.round(Math.sin(угол) * r);
				world.method_8497(x >> 4, z >> 4);

				final class_2338 ноги = new class_2338(x, world.method_8624(class_2902.class_2903.field_13203, x, z), z);

				// The candidate must be standable and safe, and the fluid state at its feet and
				// under them must pass method_15769.
				if (Terrain.standable(world, ноги, who.method_17682())
						&& world.method_8316(ноги).method_15769()
						&& world.method_8316(ноги.method_10074()).method_15769()
						&& Teleport.безопасно(world, ноги, жар)) {
					who.stop();
					who.method_5859(ноги.method_10263() + 0.5D, Terrain.footHeight(world, ноги), ноги.method_10260() + 0.5D);
					who.method_18799(class_243.field_1353);
					who.method_38785();

					McFriend.LOGGER.info("Боря: {}, {} (в {} бл от места: ближе встать негде)",
							почему, ноги.method_23854(), r);
					return true;
				}
			}
		}

		return false;
	}

	public static boolean наверх(final BoryaEntity who, final class_2338 куда) {
		if (!(who.method_37908() instanceof class_3218 world) || Teleport.окноОткрыто(who)) {
			return false;
		}

		// The nearest player is passed so that перенести refuses when they see it now and skips
		// spots in their view.
		return Teleport.перенести(world, who, Teleport.ближний(world, who), куда,
				"застрял внизу, сам наверх");
	}

	/** Открыто ли у кого-нибудь из игроков его окно. */
	public static boolean окноОткрыто(final BoryaEntity who) {
		// Without a server there are no players to check, so the answer is false.
		if (who.method_5682() == null) {
			return false;
		}

		for (final class_3222 п : who.method_5682().method_3760().method_14571()) {
			// A player counts only when their open menu is a BoryaMenu for this very entity.
			if (п.field_7512 instanceof ОкноБори окно && окно.чей() == who) {
				return true;
			}
		}

		return false;
	}

	/** Застрял по дороге домой: из-под земли — наверх, иначе — вперёд в сторону дома. */
	public static boolean выбраться(final BoryaEntity who, final HomeMemory.Home дом) {
		if (!(who.method_37908() instanceof class_3218 world) || дом == null || Teleport.окноОткрыто(who)) {
			return false;
		}

		final class_1657 ты = Teleport.ближний(world, who);

		if (ты != null && Teleport.видишь(ты, who.method_19538(), who.method_17682())) {
			return false;
		}

		final int x = who.method_31477();
		final int z = who.method_31479();

		// Underground, it goes straight to the surface of its own column; the forward search below
		// only runs above ground.
		if (Where.подЗемлёй(world, who.method_24515())) {
			world.method_8497(x >> 4, z >> 4);
			return Teleport.перенести(world, who, ты,
					new class_2338(x, world.method_8624(class_2902.class_2903.field_13203, x, z), z),
					"застрял под землёй по дороге домой, сам наверх");
		}

		final double dx = дом.x() - who.method_23317();
		final double dz = дом.z() - who.method_23321();
		final double до = Math.hypot(dx, dz);
		final Heat жар = Heat.of(world);

		// A home closer than one block gives nothing to aim at, and it also keeps до away from
		// zero in the division below.
		if (до < 1.0D) {
			return false;
		}

		// If home is closer than 16 blocks, the loop never runs and the result is false. Example:
		// home 40 blocks away gives r = 16, 24, 32, 40.
		for (int r = Teleport.ВЫБРАТЬСЯ_ОТ; r <= Math.min(Teleport.ВЫБРАТЬСЯ_ДО, до); r += 8) {
			// Прямо к дому и чуть в стороны от этого направления.
			for (final double угол : new double[] {0.0D, 0.35D, -0.35D, 0.7D, -0.7D}) {
				final double c = Math.cos(угол);
				final double s = Math.sin(угол);
				final int tx = class_3532.method_15357(who.method_23317() + (dx * c - dz * s) / до * r);
				final int tz = class_3532.method_15357(who.method_23321() + (dx * s + dz * c) / до * r);
				world.method_8497(tx >> 4, tz >> 4);

				final class_2338 ноги = new class_2338(tx,
						world.method_8624(class_2902.class_2903.field_13203, tx, tz), tz);

				if (Terrain.standable(world, ноги, who.method_17682())
						&& world.method_8316(ноги).method_15769()
						&& world.method_8316(ноги.method_10074()).method_15769()
						&& Teleport.безопасно(world, ноги, жар) && (ты == null
								|| !Teleport.видишь(ты, class_243.method_24955(ноги), who.method_17682()))) {
					who.stop();
					who.method_5859(ноги.method_10263() + 0.5D, Terrain.footHeight(world, ноги), ноги.method_10260() + 0.5D);
					who.method_18799(class_243.field_1353);
					who.method_38785();

					McFriend.LOGGER.info("Боря: застрял по дороге домой — выбрался в сторону дома на {} бл, {}",
							r, ноги.method_23854());
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Same lookup as in tick: the nearest player that passes class_1301.field_6155 and
	 * method_5805.
	 */
	private static class_1657 ближний(final class_3218 мир, final BoryaEntity who) {
		return мир.method_8604(who.method_23317(), who.method_23318(), who.method_23321(), -1.0D,
				кто -> class_1301.field_6155.test(кто) && кто.method_5805());
	}

	/**
	 * Cell budget for the reachability walk in кТебе.
	 */
	private static final int ОБХОД = 2_000;

	/** Не ставить туда, где ты видишь. */
	public static volatile boolean НЕ_НА_ГЛАЗАХ = true;

	private static boolean перенести(
			final class_3218 мир, final BoryaEntity who, final class_1657 ты, final class_2338 около, final String почему) {
		if (ты != null && Teleport.видишь(ты, who.method_19538(), who.method_17682())) {
			return false;
		}

		// Прогрузить чанки вокруг точки.
		for (int dx = -6; dx <= 6; dx += 6) {
			for (int dz = -6; dz <= 6; dz += 6) {
				мир.method_22350(около.method_10069(dx, 0, dz));
			}
		}

		final Heat жар = Heat.of(мир);
		final double рост = who.method_17682();
		// The filter keeps a spot only if it is safe and, when a player is given and the flag is
		// set, the player cannot see it.
		final class_2338 куда = Spots.near(мир, Spots.of(мир), около, 0, Teleport.ДОМОЙ_ВОКРУГ, 3, 3, около,
				рост,
				место -> Teleport.безопасно(мир, место, жар) && (ты == null || !НЕ_НА_ГЛАЗАХ || !Teleport.видишь(ты,
						new class_243(место.method_10263() + 0.5D, Terrain.footHeight(мир, место),
								место.method_10260() + 0.5D), рост)));

		if (куда == null) {
			return false;
		}

		who.stop();
		who.method_5859(куда.method_10263() + 0.5D, Terrain.footHeight(мир, куда), куда.method_10260() + 0.5D);
		who.method_18799(class_243.field_1353);
		who.method_38785();

		McFriend.LOGGER.info("Боря: {}, {}", почему, куда.method_23854());
		return true;
	}

	/** Наугад место в 10–16 блоках от тебя, со своей стороны, где ты не видишь. */
	private static class_2338 куда(final class_3218 мир, final BoryaEntity who, final class_1657 ты) {
		final class_5819 жребий = who.method_59922();
		final Heat жар = Heat.of(мир);
		final double кБоре = Math.atan2(who.method_23321() - ты.method_23321(), who.method_23317() - ты.method_23317());

		for (int попытка = 0; попытка < Teleport.ПОПЫТОК; попытка++) {
			// The angle stays within ±π/2 of the direction from the player toward the entity.
			// Example: entity due east, draw 0.75, gives +π/4 at distance 10 + 0.5·6 = 13.
			final double угол = кБоре + (жребий.method_43058() - 0.5D) * Math.PI;
			final double даль = Teleport.БЛИЖЕ + жребий.method_43058() * (Teleport.ДАЛЬШЕ - Teleport.БЛИЖЕ);
			final int x = class_3532.method_15357(ты.method_23317() + Math.cos(угол) * даль);
			final int z = class_3532.method_15357(ты.method_23321() + Math.sin(угол) * даль);

			// A column at which method_22340 answers false is skipped before any heightmap read.
			if (!мир.method_22340(new class_2338(x, ты.method_31478(), z))) {
				continue;
			}

			final int поверх = мир.method_8624(class_2902.class_2903.field_13203, x, z);

			// A surface more than 4 blocks above or below the player's Y is skipped.
			if (Math.abs(поверх - ты.method_31478()) > Teleport.ПЕРЕПАД) {
				continue;
			}

			final class_2338 ноги = Spots.ground(мир, x, z, поверх, 0, 0, who.method_17682());

			if (ноги != null && Teleport.безопасно(мир, ноги, жар)
					&& !Teleport.видишь(ты, new class_243(x + 0.5D, Terrain.footHeight(мир, ноги), z + 0.5D),
							who.method_17682())) {
				return ноги;
			}
		}

		return null;
	}

	/**
	 * Offsets handed to RouteCheck.обойти by both walks.
	 */
	private static final int[] ТУДА_И_ОБРАТНО = {0, 1, -1};

	/**
	 * The under-ground band in ценаВнизу runs from this value to ВНИЗУ_ДАЛЬШЕ.
	 */
	static final double ВНИЗУ_БЛИЖЕ = 3.0D;

	static final double ВНИЗУ_ДАЛЬШЕ = 7.5D;

	/**
	 * A spot and its score; lists of these are sorted by score, highest first.
	 */
	private record Candidate(class_2338 где, double цена) {
	}

	/** Место, куда от тебя можно дойти и где ты не видишь; лучшее по цене. */
	private static class_2338 кТебе(final class_3218 мир, final BoryaEntity who, final class_1657 ты) {
		final double рост = who.method_17682();
		// Underground scoring is chosen from the player's position, not the entity's.
		final boolean низ = Теснота.подЗемлёй(мир, ты.method_24515());
		final class_2338 от = Terrain.footing(мир, ты.method_24515(), рост);

		if (!Terrain.standable(мир, от, рост)) {
			return null;
		}

		final class_5819 жребий = who.method_59922();
		final List<Teleport.Candidate> места = new ArrayList<>();
		final Heat жар = Heat.of(мир);

		// The walk starts at the player's footing, so every spot it returns is reachable from the
		// player within ДАЛЬШЕ.
		RouteCheck.обойти(мир, от, рост, ТУДА_И_ОБРАТНО, ОБХОД, false,
				клетка -> Math.hypot(клетка.method_10263() + 0.5D - ты.method_23317(),
						клетка.method_10260() + 0.5D - ты.method_23321()) <= Teleport.ДАЛЬШЕ,
				туда -> {
					if (!Terrain.climbable(мир, туда) && !Terrain.door(мир, туда) && Teleport.безопасно(мир, туда, жар)) {
						места.add(new Teleport.Candidate(туда, низ ? Teleport.ценаВнизу(who, ты, туда, жребий)
								: Teleport.цена(who, ты, туда, жребий)));
					}

					return false;
				});
		// Scores are computed for every cell, but sight checks run only down the sorted list until
		// one is hidden.
		места.sort(Comparator.comparingDouble(Teleport.Candidate::цена).reversed());

		for (final Teleport.Candidate место : места) {
			final class_2338 где = место.где();

			if (!Teleport.видишь(ты, new class_243(где.method_10263() + 0.5D, Terrain.footHeight(мир, где),
					где.method_10260() + 0.5D), рост)) {
				return где;
			}
		}

		return null;
	}

	/** Цена места: ближе {@link #БЛИЖЕ} — дешевле; дальше — дороже всего со своей стороны. */
	private static double цена(final BoryaEntity who, final class_1657 ты, final class_2338 где, final class_5819 жребий) {
		final double dx = где.method_10263() + 0.5D - ты.method_23317();
		final double dz = где.method_10260() + 0.5D - ты.method_23321();
		final double даль = Math.hypot(dx, dz);

		if (даль < Teleport.БЛИЖЕ) {
			return даль;
		}

		// Со своей стороны от тебя — там же, откуда он шёл.
		final boolean своя = dx * (who.method_23317() - ты.method_23317())
				+ dz * (who.method_23321() - ты.method_23321()) > 0.0D;
		// Ranking: own side at 10 blocks or more scores 200–201, the other side scores 100–101,
		// and anything under 10 scores its distance. Example: a spot 12 blocks away on the
		// entity's side beats one 15 away on the far side.
		return (своя ? 200.0D : 100.0D) + жребий.method_43058();
	}

	/** Цена места под землёй: лучше всего в 3–7.5 блоках от тебя. */
	private static double ценаВнизу(
			final BoryaEntity who, final class_1657 ты, final class_2338 где, final class_5819 жребий) {
		final double dx = где.method_10263() + 0.5D - ты.method_23317();
		final double dz = где.method_10260() + 0.5D - ты.method_23321();
		final double даль = Math.hypot(dx, dz);

		if (даль < Teleport.ВНИЗУ_БЛИЖЕ) {
			return даль;
		}

		if (даль > Teleport.ВНИЗУ_ДАЛЬШЕ) {
			// Beyond 7.5 blocks the score falls with distance. Example: 10 gives 40 and 16 gives
			// 34, both below the band's 100–201 but above spots under 3 blocks.
			return 50.0D - даль;
		}

		final boolean своя = dx * (who.method_23317() - ты.method_23317())
				+ dz * (who.method_23321() - ты.method_23321()) > 0.0D;
		return (своя ? 200.0D : 100.0D) + жребий.method_43058();
	}

	private static boolean безопасно(final class_3218 мир, final class_2338 ноги, final Heat жар) {
		final class_2680 под = мир.method_8320(ноги.method_10074());
		final class_2680 тут = мир.method_8320(ноги);

		// The feet and the block under them must not be burning, the floor and the feet block must
		// not be any of a fixed set of class_2246 blocks, and Heat must report body at 3 or more.
		return !Terrain.burning(мир, ноги) && !Terrain.burning(мир, ноги.method_10074())
				&& !под.method_27852(class_2246.field_10092) && !под.method_27852(class_2246.field_17350)
				&& !под.method_27852(class_2246.field_23860) && !под.method_27852(class_2246.field_10029)
				&& !тут.method_27852(class_2246.field_10036) && !тут.method_27852(class_2246.field_22089)
				&& !тут.method_27852(class_2246.field_27879) && !тут.method_27852(class_2246.field_16999)
				&& !тут.method_27852(class_2246.field_10343)
				&& жар.body(ноги) >= 3;
	}

	/** Виден ли он тебе на экране: низ, середина или верх. */
	public static boolean наЭкране(final class_1657 ты, final BoryaEntity who) {
		final class_243 ноги = who.method_19538();
		final double рост = who.method_17682();
		// Any one of three heights counts as on screen: 0.2 above the feet, half height, and 0.1
		// below the top.
		return Teleport.вКонусе(ты, ноги.method_1031(0.0D, 0.2D, 0.0D))
				|| Teleport.вКонусе(ты, ноги.method_1031(0.0D, рост / 2.0D, 0.0D))
				|| Teleport.вКонусе(ты, ноги.method_1031(0.0D, рост - 0.1D, 0.0D));
	}

	private static boolean вКонусе(final class_1657 ты, final class_243 точка) {
		final class_243 глаза = ты.method_33571();
		final class_243 до = точка.method_1020(глаза);
		final double длина = до.method_1033();

		// A point practically at the eyes counts as seen.
		if (длина < 0.01D) {
			return true;
		}

		// Outside the cone when the dot of the look vector with the direction, divided by the
		// distance, falls below cos 40°. Only points inside the cone go on to the line-of-sight
		// check.
		if (ты.method_5828(1.0F).method_1026(до) / длина < Math.cos(Math.toRadians(Teleport.ЭКРАН))) {
			return false;
		}

		return Sights.видноТочку(ты, глаза, точка);
	}

	/** Видишь ли ты низ, середину или верх того, кто стоит в этой точке. */
	private static boolean видишь(final class_1657 ты, final class_243 где, final double рост) {
		// The placement gate: the same three heights as наЭкране, but with the wider ОБЗОР cone.
		return Teleport.видишь(ты, где.method_1031(0.0D, 0.2D, 0.0D))
				|| Teleport.видишь(ты, где.method_1031(0.0D, рост / 2.0D, 0.0D))
				|| Teleport.видишь(ты, где.method_1031(0.0D, рост - 0.1D, 0.0D));
	}

	private static boolean видишь(final class_1657 ты, final class_243 точка) {
		final class_243 глаза = ты.method_33571();
		final class_243 до = точка.method_1020(глаза);
		final double длина = до.method_1033();

		if (длина < 0.01D) {
			return true;
		}

		// cos 80° is about 0.17, so points up to 80° off the look direction still pass on to the
		// line-of-sight test.
		if (ты.method_5828(1.0F).method_1026(до) / длина < Math.cos(Math.toRadians(Teleport.ОБЗОР))) {
			return false;
		}

		return Sights.видноТочку(ты, глаза, точка);
	}
}
