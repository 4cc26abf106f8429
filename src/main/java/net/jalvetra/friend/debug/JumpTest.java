/*
 * Runs an automated jump measurement as a tick-driven state machine with one active instance at a
 * time. start() builds the test from a start block and a line block, and tickAll() advances it
 * each tick. Each of the four legs (player walking, player sprinting, walker walking, walker
 * running) goes through countdown, run-up and flight. During flight the code records per-tick
 * positions and then logs a table and totals. nextLeg() chains the legs in enum order, and
 * finish() or stop() release the held keys, restore the walker and clear the active instance.
 */
package net.jalvetra.friend.debug;

import java.util.ArrayList;
import java.util.List;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.WalkerEntity;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1309;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5134;

/**
 * Автоматический замер прыжка: игрок (пешком и бегом) и ходок (пешком и бегом)
 * по очереди разбегаются от старта до черты и прыгают на ней. Потиковые числа
 * полёта и итоги пишутся в лог.
 */
public final class JumpTest {
	/**
	 * Countdown length in ticks; announcements come every 20 ticks, so with 80 the player sees 3,
	 * 2, 1 before the run-up.
	 */
	private static final int COUNTDOWN = 80;
	private static final double MIN_RUNUP = 5.0;
	/**
	 * Also reused in the flight phase as the limit for how long the subject may stay on the ground
	 * after the jump was requested.
	 */
	private static final int MAX_RUNUP_TICKS = 300;
	/**
	 * A leg ends after this many airborne ticks even if the subject never lands.
	 */
	private static final int MAX_AIR_TICKS = 60;

	/**
	 * Holds the only running test; finish() and stop() set it back to null, which stops tickAll()
	 * from driving it.
	 */
	private static JumpTest active;

	private final class_3222 player;
	private WalkerEntity walker;
	private final class_2338 startPos;

	private final class_243 start;

	private final class_243 axis;

	private final double runup;

	private final float yaw;

	/**
	 * Ordinal order is the run order: nextLeg() steps through values() by index.
	 */
	private enum Leg { WALK, SPRINT, WALKER_WALK, WALKER_RUN }

	private static boolean isWalker(Leg leg) {
		return leg == Leg.WALKER_WALK || leg == Leg.WALKER_RUN;
	}

	private enum Phase { COUNTDOWN, RUNUP, FLIGHT }

	/**
	 * One row per airborne tick: horizontal distance from the launch point, horizontal speed, and
	 * height relative to launch.
	 */
	private final List<double[]> flight = new ArrayList<>();
	/**
	 * Collected across all legs and printed only by finish().
	 */
	private final List<String> summary = new ArrayList<>();
	private int legIndex;
	private Phase phase;
	private int ticks;
	private class_243 last;
	private class_243 launchAt;
	private boolean airborne;
	private double launchSpeed;
	private double peak;

	private JumpTest(class_3222 player, class_2338 startPos, class_2338 linePos) {
		this.player = player;
		this.startPos = startPos;
		this.start = class_243.method_24955(startPos);
		class_243 line = class_243.method_24955(linePos);
		// Only the horizontal components are kept; for example, a start at (0,0) and a line at
		// (3,4) give a run-up of 5 and an axis of (0.6, 0, 0.8).
		class_243 flat = new class_243(line.field_1352 - start.field_1352, 0, line.field_1350 - start.field_1350);
		this.runup = flat.method_1033();
		// This guards against division by zero when both blocks coincide, though start() rejects
		// such tests anyway.
		this.axis = runup < 1.0E-6 ? new class_243(0, 0, 1) : flat.method_1021(1.0 / runup);
		// The heading is derived from the axis: an axis of (0,0,1) gives atan2 = 90°, so yaw is 0,
		// and an axis of (1,0,0) gives yaw -90.
		this.yaw = (float) (Math.atan2(axis.field_1350, axis.field_1352) * (180 / Math.PI)) - 90;
	}

	public static boolean running() { return active != null; }

	/**
	 * The test is built first so its run-up length can be checked; anything under MIN_RUNUP is
	 * refused and active is left unchanged.
	 */
	public static void start(class_3222 player, class_2338 from, class_2338 line) {
		JumpTest test = new JumpTest(player, from, line);
		if (test.runup < MIN_RUNUP) {
			say(player, "Разбег коротковат: нужно хотя бы 5 блоков");
			return;
		}
		active = test;
		McFriend.LOGGER.info("=== ЗАМЕР ПРЫЖКА: разбег {} бл от {} до черты {} ===",
			String.format("%.2f", test.runup), from.method_23854(), line.method_23854());
		McFriend.LOGGER.info("За чертой нужен ровный пол — он приземлится дальше неё");
		test.beginLeg(0);
	}

	/**
	 * Aborts without logging the summary, but still restores the walker and releases the keys.
	 */
	public static void stop() {
		if (active != null) {
			active.restoreWalker();
			active.release();
			active = null;
		}
	}

	public static void tickAll() {
		if (active != null) active.tick();
	}

	private class_1309 subject() {
		// The current leg decides whether the player or the walker is the one being measured.
		return isWalker(Leg.values()[legIndex]) ? walker : player;
	}

	private WalkerEntity findWalker() {
		// Takes the first walker in a box grown by 64 around the player.
		List<WalkerEntity> near = player.method_51469()
			.method_18467(WalkerEntity.class, player.method_5829().method_1014(64.0));
		return near.isEmpty() ? null : near.get(0);
	}

	/** Ставит участников отрезка на старт (второго — в стороне позади) и запускает отсчёт. */
	private void beginLeg(int index) {
		// Clears all per-leg state; last is nulled here and set again in countdown() before
		// speedOf() needs it.
		legIndex = index;
		phase = Phase.COUNTDOWN;
		ticks = 0;
		flight.clear();
		last = null;
		launchAt = null;
		airborne = false;
		peak = 0;
		Leg leg = Leg.values()[index];
		if (isWalker(leg)) {
			// The walker found for the first walker leg is reused for the next one.
			if (walker == null) walker = findWalker();
			if (walker == null) {
				say(player, "Ходока рядом нет — пропускаю его отрезки");
				summary.add(name() + ": Ходок не найден");
				// If the walker is missing, the code recurses into the next leg, so both walker
				// legs are skipped in turn and finish() runs.
				nextLeg();
				return;
			}
			walker.method_5728(leg == Leg.WALKER_RUN);

			walker.stop();
			walker.method_5996(class_5134.field_23719).method_6192(leg == Leg.WALKER_RUN
				? 0.27738461538461534
				: 0.3163);
			walker.method_5808(start.field_1352, startPos.method_10264(), start.field_1350, yaw, 0);
			walker.method_5636(yaw);
			walker.method_18799(class_243.field_1353);
			// The non-measured participant is placed 4 blocks behind the start along the axis.
			player.field_13987.method_14363(
				start.field_1352 - axis.field_1352 * 4, startPos.method_10264(),
				start.field_1350 - axis.field_1350 * 4, yaw, 0);
		} else {
			if (walker != null) {
				walker.stop();
				walker.method_5728(false);
				walker.method_5808(start.field_1352 - axis.field_1352 * 4, startPos.method_10264(),
					start.field_1350 - axis.field_1350 * 4, yaw, 0);
				walker.method_18799(class_243.field_1353);
			}

			player.field_13987.method_14363(start.field_1352, startPos.method_10264(), start.field_1350, yaw, 0);
			player.method_18799(class_243.field_1353);
		}

		say(player, name() + " — приготовься, отпусти клавиши");
	}

	private void tick() {
		ticks++;
		switch (phase) {
			case COUNTDOWN -> countdown();
			case RUNUP -> runup();
			case FLIGHT -> fly();
		}
	}

	private void countdown() {
		// With ticks 20, 40 and 60 this shows (80-20)/20=3, then 2, then 1; at 80 the run-up
		// begins.
		if (ticks % 20 == 0 && ticks < COUNTDOWN) say(player, String.valueOf((COUNTDOWN - ticks) / 20));
		if (ticks < COUNTDOWN) return;
		phase = Phase.RUNUP;
		ticks = 0;
		// The run-up speed is measured from this position.
		last = subject().method_19538();

		// Key holding is only sent to the player's client; the walker is steered by navigation in
		// runup().
		if (!isWalker(Leg.values()[legIndex])) ServerPlayNetworking.send(player, new HoldKeys(true, Leg.values()[legIndex] == Leg.SPRINT, false));
		say(player, "РАЗБЕГ");
	}

	private void runup() {
		Leg leg = Leg.values()[legIndex];
		class_243 now = subject().method_19538();
		if (isWalker(leg)) {
			// ходок ведётся к точке далеко за чертой, чтобы не тормозил на ней
			double far = runup + 12;
			walker.method_5962().method_6239(
				start.field_1352 + axis.field_1352 * far, startPos.method_10264(),
				start.field_1350 + axis.field_1350 * far, 1);
			walker.method_5728(leg == Leg.WALKER_RUN);
		}
		// пройденное вдоль оси разбега
		double along = (now.field_1352 - start.field_1352) * axis.field_1352
			+ (now.field_1350 - start.field_1350) * axis.field_1350;
		if (along >= runup) {
			// Launch values are provisional and keep moving in fly() until the subject actually
			// leaves the ground.
			launchAt = now;
			launchSpeed = speedOf(now);
			peak = now.field_1351;
			if (isWalker(leg)) {
				walker.method_5993().method_6233();
			} else {
				ServerPlayNetworking.send(player, new HoldKeys(true, leg == Leg.SPRINT, true));
			}
			phase = Phase.FLIGHT;
			ticks = 0;
			last = now;
			return;
		}

		last = now;
		// If the line is not reached within the tick limit, the code logs only the summary
		// gathered so far.
		if (ticks > MAX_RUNUP_TICKS) {
			say(player, "Разбег не дошёл до черты — обрываю");
			finish();
		}
	}

	private void fly() {
		Leg leg = Leg.values()[legIndex];
		class_243 now = subject().method_19538();
		double speed = speedOf(now);
		if (isWalker(leg)) {
			double far = runup + 12;
			walker.method_5962().method_6239(
				start.field_1352 + axis.field_1352 * far, startPos.method_10264(),
				start.field_1350 + axis.field_1350 * far, 1);
		} else if (ticks == 1) {
			// прыжок зажат только один тик
			ServerPlayNetworking.send(player, new HoldKeys(true, leg == Leg.SPRINT, false));
		}

		if (!airborne) {
			if (subject().method_24828()) {
				// finish() clears active, so the return below ends this test for good.
				if (ticks > MAX_RUNUP_TICKS) {
					say(player, "Прыжок не сработал — обрываю");
					finish();
				}
				// пока не оторвался, точка отрыва сдвигается вместе с ним
				launchAt = now;
				launchSpeed = speed;
				peak = now.field_1351;
				last = now;
				return;
			}
			airborne = true;
			// The airborne tick count restarts at 1, so ticks now counts flight ticks for
			// MAX_AIR_TICKS.
			ticks = 1;
		}
		peak = Math.max(peak, now.field_1351);
		// Horizontal distance is measured straight from the launch point, not along the axis.
		double gone = Math.sqrt((now.field_1352 - launchAt.field_1352) * (now.field_1352 - launchAt.field_1352)
			+ (now.field_1350 - launchAt.field_1350) * (now.field_1350 - launchAt.field_1350));
		flight.add(new double[] {gone, speed, now.field_1351 - launchAt.field_1351});
		last = now;

		boolean landed = subject().method_24828();
		if (landed || ticks > MAX_AIR_TICKS) {
			report(gone, now.field_1351 - launchAt.field_1351);
			nextLeg();
		}
	}

	/**
	 * Gives horizontal blocks moved since the previous tick, which is the per-tick speed; it needs
	 * last to be non-null.
	 */
	private double speedOf(class_243 now) {
		double dx = now.field_1352 - last.field_1352;
		double dz = now.field_1350 - last.field_1350;
		return Math.sqrt(dx * dx + dz * dz);
	}

	private void nextLeg() {
		release();
		// After the last leg the summary is logged; otherwise the next leg starts at once.
		if (legIndex + 1 >= Leg.values().length) {
			finish();
			return;
		}
		beginLeg(legIndex + 1);
	}

	private void release() {
		ServerPlayNetworking.send(player, new HoldKeys(false, false, false));
	}

	private void report(double distance, double drop) {
		McFriend.LOGGER.info("--- {} ---", name());
		McFriend.LOGGER.info("тик | пролетел бл | скорость бл/тик | высота над отрывом");
		for (int i = 0; i < flight.size(); i++) {
			double[] f = flight.get(i);
			McFriend.LOGGER.info("{} | {} | {} | {}",
				String.format("%2d", i + 1), String.format("%7.3f", f[0]),
				String.format("%.4f", f[1]), String.format("%+.3f", f[2]));
		}
		int air = flight.size();
		// Peak starts at the launch height, so this is never negative.
		double up = peak - launchAt.field_1351;
		McFriend.LOGGER.info("ИТОГ {}: скорость толчка {} бл/тик | в воздухе {} тиков",
			name(), String.format("%.4f", launchSpeed), air);
		McFriend.LOGGER.info("улетел {} бл | поднялся на {} | сел на {} относительно отрыва",
			String.format("%.3f", distance), String.format("%.3f", up), String.format("%+.3f", drop));
		// Compares constant launch speed over the air time with the distance actually covered.
		McFriend.LOGGER.info("скорость × тики = {} — сравни с настоящим {}",
			String.format("%.3f", launchSpeed * air), String.format("%.3f", distance));

		if (!flight.isEmpty()) {
			double first = flight.get(0)[1];
			// For example, a first airborne tick of 0.35 after a ground speed of 0.28 gives +0.07,
			// which is above 0.05 and so counts as a boost.
			double bonus = first - launchSpeed;
			McFriend.LOGGER.info("ПИНОК: первый тик {} против наземных {} — надбавка {} {}",
				String.format("%.4f", first), String.format("%.4f", launchSpeed),
				String.format("%+.4f", bonus),
				bonus > 0.05 ? "← ЕСТЬ" : bonus < -0.02 ? "← нет, наоборот просел" : "← нет");
			summary.add(String.format("   надбавка при отрыве: %+.4f", bonus));
		}
		summary.add(String.format("%s: толчок %.4f бл/тик, %d тиков, улетел %.3f бл, подъём %.3f",
			name(), launchSpeed, air, distance, up));
	}

	/**
	 * The walker is restored and the keys released before active is cleared, so this also ends the
	 * test after aborts.
	 */
	private void finish() {
		McFriend.LOGGER.info("=== ЗАМЕР ПРЫЖКА ЗАКОНЧЕН ===");
		for (String line : summary) McFriend.LOGGER.info(line);
		say(player, "Замер прыжка закончен — числа в логе");
		restoreWalker();
		release();
		active = null;
	}

	private void restoreWalker() {
		if (walker == null) return;
		// Resets the attribute changed in beginLeg() to the value the walker-run leg used, then
		// calls the walker's own default-speed routine.
		walker.method_5996(class_5134.field_23719).method_6192(0.27738461538461534);
		walker.applyDefaultSpeed();
	}

	private String name() {
		return switch (Leg.values()[legIndex]) {
			case WALK -> "ИГРОК пешком";
			case SPRINT -> "ИГРОК бегом";
			case WALKER_WALK -> "ХОДОК пешком";
			case WALKER_RUN -> "ХОДОК бегом";
		};
	}

	private static void say(class_3222 player, String text) {
		player.method_7353(class_2561.method_43470("[прыжок] " + text), true);
	}
}
