/*
 * Walks a mob along a planned route of moves and reacts to enemies met on the way. The route is
 * held in `route` and read from index `step`. A continuation may be precomputed into `next`, with
 * `thinking` set while it is being computed. `nextStop` scans a few moves ahead so the walker
 * brakes before sharp corners and at the end. Every few ticks `угроза` measures the nearest enemy.
 * Walking near one, it either cuts the route and starts a detour (`объезд`) or replaces the route
 * with an escape route (`отбег`). `отбег` keeps the rest of the own route in `своя` so the walker
 * can come back to it.
 */
package net.jalvetra.friend.entity;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.debug.TickMeter;
import net.jalvetra.friend.move.Danger;
import net.jalvetra.friend.move.Escape;
import net.jalvetra.friend.move.Flood;
import net.jalvetra.friend.move.Heat;
import net.jalvetra.friend.move.Move;
import net.jalvetra.friend.move.Moves;
import net.jalvetra.friend.move.Route;
import net.jalvetra.friend.move.Thinker;
import net.minecraft.class_1314;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3532;

/**
 * Subclasses supply the enemies through `злыеРядом` and can switch detours off through
 * `объезжатьЗлых`; by default there are no enemies, so `угроза` does nothing.
 */
public class WalkerEntity extends class_1314 {

	private boolean running;
	/**
	 * `угроза` stays idle while this is null.
	 */
	private class_2338 goal;
	/** Exit to the top that is walked to first, before the goal itself. */
	private class_2338 выходНаверх;
	/**
	 * When set, reaching the end of the route counts as reaching the goal even if `выходНаверх` is
	 * still set.
	 */
	private boolean наверхПоход;

	// ── Path-following state ─────────────────────────────────────────────
	private Route route = Route.NONE;   // current segment
	/**
	 * Reset to 0 whenever a new route replaces the old one, as `отбег` does.
	 */
	private int step;                   // index of the move being walked
	private int stuck;
	/**
	 * Set to Double.MAX_VALUE together with `fruitless` = 0 whenever progress tracking starts
	 * over, such as on a new leg, a detour or an escape.
	 */
	private double closest;
	private int fruitless;
	private int traced;
	private long ближеТик;
	
	// ── Next route calculated in advance ──────────────────────────────────
	private int rejoinAt = -1;
	/**
	 * Non-null while a route computation is in flight; `drop()` abandons it.
	 */
	private Thinker thinking;
	/**
	 * Precomputed continuation; while it is non-empty, `nextStop` does not brake at the end of the
	 * current segment.
	 */
	private Route next = Route.NONE;

	private int ждуЗапасС = -1;

	private String ярлык = "";
	private int выбираюсь;
	private class_2338 выход;
	
	/**
	 * Horizontal distance to the next place to slow down and the speed there,
	 * or null when there is none close ahead.
	 */
	private double[] nextStop() {
		// The look-ahead covers at most 8 moves and 5 blocks of walked distance. Example: standing
		// at x=0.5, the next move ends at x=1.5 and the one after turns north. Then acc=1 and the
		// turn is 90°, so the result is {1.0, 0.03}.
		double px = method_23317(), pz = method_23321();
		double acc = 0; // horizontal distance walked along the route so far
		for (int i = step; i < route.size() && i < step + 8; i++) {
			Move m = route.move(i);
			if (m.kind() == Move.Kind.JUMP || m.kind() == Move.Kind.DROP) return null; // jumps and drops end the look-ahead
			class_243 c = class_243.method_24955(m.to());
			acc += Math.sqrt((c.field_1352 - px) * (c.field_1352 - px) + (c.field_1350 - pz) * (c.field_1350 - pz));
			px = c.field_1352; pz = c.field_1350;
			if (acc > 5) return null; // too far ahead to brake yet
			// At the last move with no continuation queued, the walker should stand still there,
			// so the speed is 0.
			if (i == route.size() - 1) return next.isEmpty() ? new double[]{acc, 0.0} : null; // stop at the end unless more route follows
			double turn = turn(m, route.move(i + 1));
			if (turn >= 60) return new double[]{acc, 0.03};       // sharp turn — nearly stop
			if (turn >= 25) return new double[]{acc, 0.10};       // gentle turn — slow down a little
		}
		return null; // no corner within reach
	}

	/** The turn angle between two moves, degrees. */
	private static double turn(Move a, Move b) {
		// Only horizontal direction counts; height changes are ignored.
		double ax = a.to().method_10263() - a.from().method_10263(), az = a.to().method_10260() - a.from().method_10260();
		double bx = b.to().method_10263() - b.from().method_10263(), bz = b.to().method_10260() - b.from().method_10260();
		double la = Math.sqrt(ax * ax + az * az), lb = Math.sqrt(bx * bx + bz * bz);
		// A purely vertical move has no horizontal direction, so it is treated as straight on.
		if (la < 1e-6 || lb < 1e-6) return 0;
		double c = (ax * bx + az * bz) / (la * lb);
		// Rounding can push the cosine slightly past ±1, and acos would then give NaN. Example:
		// a=(1,0), b=(1,1) gives c≈0.707, about 45°, a gentle turn.
		return Math.toDegrees(Math.acos(class_3532.method_15350(c, -1.0, 1.0)));
	}

	/** 
	 * The current segment does not reach the goal and nothing is being computed —
	 * start computing its continuation from its end.
	 */
	private void lookAhead() {
		// Nothing to continue when there is no route or it already reaches the goal.
		if (route.isEmpty() || route.reached()) return;
		// Only one continuation is computed at a time, and none while one is already waiting in
		// `next`.
		if (thinking == null && next.isEmpty()) {
			McFriend.LOGGER.info(ярлык() + "Ходок: кусок кончается ({} из {}) — считаю продолжение от {}",
					step, route.size(), route.target(route.size() - 1).method_23854());
			begin(running, "продолжение", false, true);
		}
	}

	/**
	 * Collects what the rest of the route will still change: blocks to break, blocks to place
	 * and cells to keep dry.
	 */
	private void unfinished(Set<class_2338> dig, Set<class_2338> pending, Set<class_2338> completed) {
		if (route == null || route.isEmpty()) return;
		List<class_2338> buf = new ArrayList<>();
		// Placed blocks are collected only when `laying()` has a state; otherwise nothing can be
		// placed.
		boolean lays = body().laying().state() != null; // nothing to place blocks with
		// Only moves not yet walked count.
		for (int i = Math.max(0, step); i < route.size(); i++) {
			Move m = route.move(i);
			// A dry shaft gives its breaks, its wall blocks to place, and its start cell plus the
			// cell above to keep dry.
			if (m.kind() == Move.Kind.DRY_SHAFT) {
				dig.addAll(m.breaks());
				pending.addAll(Moves.shaftWalls(method_37908(), m.from()));
				completed.add(m.from().method_10062());
				completed.add(m.from().method_10084().method_10062());
				continue;
			}
			// One buffer is reused for every move, so it must be cleared first.
			buf.clear();
			Moves.broken(method_37908(), m.from(), m.to(), method_17682(), method_17681(), m.kind(), buf);
			dig.addAll(buf);
			class_2338 p = Moves.placed(m);
			if (p != null && lays) pending.add(p.method_10062());
		}
	}

	/**
	 * End of the route: done fleeing, climbed out to the top, reached the goal,
	 * or the route ran out short of the goal.
	 */
	private void arrived() {
		// Checked first, so the end of an escape route only calms the walker; it never counts as
		// reaching the goal.
		if (fleeing) {
			McFriend.LOGGER.info(ярлык() + "Ходок: отошёл от опасности в {}", method_24515().method_23854());
			calm();
			return;
		}
		if (route.reached()) {
			// Reaching the exit to the top ends only the first leg. Progress tracking is reset and
			// planning starts again toward `goal`.
			if (выходНаверх != null && !наверхПоход) {
				// Reached the exit to the top, not the goal — plan on from up there.
				McFriend.LOGGER.info(ярлык() + "Ходок: выбрался наверх в {} — теперь к цели {}",
						выходНаверх.method_23854(), goal.method_23854());
				выходНаверх = null;
				closest = Double.MAX_VALUE;
				fruitless = 0;
				replan();
				return;
			}
			McFriend.LOGGER.info(ярлык() + "Ходок: дошёл до {}", goal.method_23854());
			stop();
		} else {
			// The segment ended short of the goal, so walking goes on from here.
			carryOn("маршрут кончился, до цели не дошёл");
		}
	}

	// ── Heat ────────────────────────────────────────────────────────────────
	private Heat  heat = Heat.NONE;
	private int heatAge = 4;
	private boolean fleeing;
	
	private class_2338 resumeGoal;
	private UUID resumeOwner;

	/**
	 * Initialised far in the past so the first time check always passes; `nowhereAt`, `объездВ`,
	 * `отбегВ` and `злойДоТик` use the same trick.
	 */
	private long heatReplanAt = -1_000_000;
	private class_2338 heatReplanCell;
	private boolean heatSameSaid;
	/**
	 * Ten seconds in game ticks.
	 */
	private static final int HEAT_SAME = 10 * 20;
	public static int обходовОгня;
	private long nowhereAt = -1_000_000;

	// ── Flood ──────────────────────────────────────
	private Flood  flood = Flood.NONE;
	private int floodAge = 4;
	
	private static final int БЕРЕГ_БЛОКОВ = 40, БЕРЕГ_КЛЕТОК = 6000;
	private long берегИскатьВ;
	private static final double ИЗ_ВОДЫ_ОТ_ЗЛЫХ = 8.0;
	
	protected boolean плывётПоДелу() { return false; }
	
	public boolean fleeing() { return fleeing; }

	/** All enemies around. */
	protected Danger злыеРядом() { return Danger.NONE; }

	// ── Enemies ──────────────────────────────
	
	/** How to deal with enemies: below 3 — ignore them, 3 — only run away, 5 and up — also keep the own route, 6 and up — stricter distances. */
	public static volatile int СПОСОБ_ЗЛЫЕ = 6;
	/**
	 * Alarm radius in mode 6 and up; lower modes use 16 instead.
	 */
	private static final double ТРЕВОГА       = 10.0;
	private static final double ОТБЕГ_БЛИЖЕ   = 10.0;
	private static final double ВПЛОТНУЮ_6    = 6.0;
	/**
	 * In mode 6 and up, a detour is cut at most this many moves ahead of `step`.
	 */
	private static final int ЗАПАС_ХОДОВ = 3;
	/** A detour starts no closer than this to enemies. */
	private static final double РЕЗАТЬ_НЕ_БЛИЖЕ = 14;
	/** Distance to the nearest enemy and the tick it was measured at. */
	private double злойДо = Double.MAX_VALUE;
	/**
	 * Starts far in the past, so `злойБлизко` sees the first measurement as stale.
	 */
	private int злойДоТик = -1_000_000;
	/** Look around for enemies every this many ticks. */
	private static final int УГРОЗА_КАЖДЫЕ  = 5;
	/** A route cell this far from enemies is where a detour rejoins the route. */
	private static final double КРУГ_ВЫХОД     = 20.0;
	/** An enemy closer than this to the next cell — run away instead of detouring. */
	private static final double ВПЛОТНУЮ          = 8.0;
	/**
	 * Escape distance below mode 6; mode 6 and up asks `Escape.find` for 16.
	 */
	private static final int ОТБЕГ_ДО = 22;
	private static final int ОТБЕГ_БЛОКОВ = 26, ОТБЕГ_КЛЕТОК = 2500;
	/**
	 * Minimum ticks between detours. The longer value applies when no rejoin cell exists and the
	 * detour heads for the goal.
	 */
	private static final int ОБЪЕЗД_НЕ_ЧАЩЕ = 10;
	private static final int ОБЪЕЗД_У_ЦЕЛИ_НЕ_ЧАЩЕ = 60;
	private static final int ОТБЕГ_НЕ_ЧАЩЕ = 20;
	private boolean объездИдёт;
	private boolean объездДоСвоей;
	
	/**
	 * Only in mode 6 and up, and only with a fresh measurement. Example: measured at tick 100 and
	 * checked at tick 111, the lag of 11 exceeds 10, so the answer is false.
	 */
	private boolean злойБлизко() {
		if (СПОСОБ_ЗЛЫЕ < 6) return false;
		int lag = field_6012 - злойДоТик; // do not use stale data
		return lag <= УГРОЗА_КАЖДЫЕ * 2 && злойДо < 16.0;
	}

	/** The rest of the own route past the enemies, to follow after the detour. */
	private List<Move> объездХвост = List.of();
	private boolean объездДошёлБы;
	private long объездВ = -1_000_000;
	private long отбегВ = -1_000_000;
	/**
	 * Set by every detour and escape; cleared when a check finds no enemies.
	 */
	private boolean сменаНаХоду;

	// ── The own route ─────────────────────────────
	/** The own route left behind when running away, to come back to. */
	private List<Move> своя = List.of();
	/** Whether that route reaches the goal. */
	private boolean свояДошла;
	private boolean ждуСвою;
	
	public int объездов, отбегов;

	// ── Leaping ─────────────────────────────
	private static final double JUMP_VELOCITY = 0.42;
	private static final double STRAIGHT_ON = 0.7;
	private static final double MIN_LEAP = 0.15;
	private static final int MAX_AIR = 40;
	private static final double ALIGN = 0.15;
	private static final double CENTER_PULL = 0.5;
	private static final double CENTER_PACE = 0.2;
	private static final double FOOTHOLD = 0.1;
	private static final double LEAP_MARGIN = 0.9;
	/**
	 * While leaping, `угроза` never starts an escape, because `сЗемли` is false.
	 */
	private boolean leaping;
	private int airTicks;
	private boolean leftGround;
	private boolean crashed;
	private double launchSpeed;
	private boolean braking;
	private double leapX;
	private double leapZ;

	// ── Water ─────────────────────────────
	private class_2338 пузырь;
	private static final int ВОЗДУХ_ДОЛЯ = 3;
	private static final double ВНИЗ_ЗА_ТИК = 0.19;
	private static final double ВВЕРХ_ЗА_ТИК = 0.15;
	private static final int МАРШРУТ_ВПЕРЁД = 40;
	private static final int ХОД_ТИКОВ = 10;
	private static final int ВОЗДУХ_ЗАПАС = 30;
	private static final int ВОЗДУХ_ПОЛОСА = 20;
	private static final int ВОДА_ДАЛЬ = 64;
	private static final int НЕ_ДОПЛЫТЬ = 1000000;
	private static final int УПЁРСЯ_ТИКОВ = 20;
	private static final int УПЁРСЯ_ЖДАТЬ = 200;
	private boolean ныряю;
	private static final double ГЛАЗА_ПОД_ДВЕРЬЮ = 1.9;
	private int пузырьМокро;
	private static final int ПУЗЫРЬ_МОКРО = 20;
	private boolean доПолного;
	private double всплылY;
	private int всплылТиков;
	private long вверхЗакрыто;

	/**
	 * Looks for enemies every УГРОЗА_КАЖДЫЕ ticks. Standing — runs away from a close one;
	 * walking — detours around enemies near the route, or runs away when one is right at the next cell.
	 */
	private void угроза() {
		// Skipped in mode below 3, while fleeing, without a goal, while `выбираюсь` is positive,
		// when `field_9236` is set, and on all but every fifth tick.
		if (СПОСОБ_ЗЛЫЕ < 3 || fleeing || goal == null || выбираюсь > 0
				|| method_37908().field_9236 || field_6012 % УГРОЗА_КАЖДЫЕ != 0) return;
		// An escape starts only outside a leap and when `method_24828()` or `method_5799()` holds.
		boolean сЗемли = !leaping && (method_24828() || method_5799());
		
		Danger злые = объезжатьЗлых() ? злыеРядом() : Danger.NONE;
		if (!злые.есть()) { сменаНаХоду = false; return; }
		long сейчас = method_37908().method_8510();
		class_2338 мы = method_24515();
		double доМеня = злые.дальность(мы);
		boolean идёт = !route.isEmpty() && step < route.size();
		злойДо = доМеня;
		злойДоТик = field_6012;

		// Not walking a route — run away right here.
		if (!идёт) {
			// Standing still, the walker runs only if no rejoin is pending, the enemy is inside
			// the alarm radius, and 20 ticks have passed since the last escape.
			if (rejoinAt < 0 && сЗемли && доМеня < (СПОСОБ_ЗЛЫЕ >= 6 ? ТРЕВОГА : 16.0)
					&& сейчас - отбегВ >= ОТБЕГ_НЕ_ЧАЩЕ) отбег(злые, доМеня);
			return;
		}
		if (rejoinAt >= 0) return;

		// First route cell that comes close to the enemies.
		int вход = -1;
		double тревога = СПОСОБ_ЗЛЫЕ >= 6 ? ТРЕВОГА : 16.0;
		for (int i = step; i < route.size(); i++) {
			double д = злые.дальность(route.target(i));
			// A cell counts only if it is at least a block closer to enemies than the walker is
			// now. Example: at 9 blocks away, a cell at 8.5 is skipped and one at 7.9 counts.
			if (д < тревога && д < доМеня - 1) {
				вход = i;
				break;
			}
		}
		// Nothing lies ahead, or a detour is already being computed or walked.
		if (вход < 0 || объездИдёт) return;
		// `&&` binds tighter than `||`. Mode 3 always runs away; other modes run only when the
		// very next cell is closer to an enemy than 6 blocks in mode 6 and up, or 8 blocks below
		// that.
		if (СПОСОБ_ЗЛЫЕ == 3 || вход == step && злые.дальность(route.target(step))
				< (СПОСОБ_ЗЛЫЕ >= 6 ? ВПЛОТНУЮ_6 : ВПЛОТНУЮ)) {
			if (сЗемли && сейчас - отбегВ >= ОТБЕГ_НЕ_ЧАЩЕ) отбег(злые, доМеня);
			return;
		}
		
		// First route cell past the enemies where the detour can rejoin.
		int выход = -1;
		for (int i = вход + 1; i < route.size(); i++) {
			// The rejoin cell is the first one at least 20 blocks from every enemy.
			if (злые.дальность(route.target(i)) >= КРУГ_ВЫХОД) { выход = i; break; }
		}
		if (сейчас - объездВ < (выход < 0 ? ОБЪЕЗД_У_ЦЕЛИ_НЕ_ЧАЩЕ : ОБЪЕЗД_НЕ_ЧАЩЕ)) return;
		объезд(вход, выход, сейчас);
	}

	/** Do we bypass enemies right now. */
	protected boolean объезжатьЗлых() { return true; }
	
	/** Forgets the detour and the own route. */
	private void сменуДорогиСбросить() {
		объездИдёт = false;
		объездХвост = List.of();
		своя = List.of();
		ждуСвою = false;
	}

	/** Cuts the route before the enemies and computes a detour to the rest of it past them, or to the goal. */
	private void объезд(int вход, int выход, long сейчас) {
		// Example in mode 6: step 10 and вход 20 give min(19, 13) = 13. The loop then walks back
		// while cell 13, 12 and so on are within 14 blocks of enemies, stopping at `step`.
		int резать = СПОСОБ_ЗЛЫЕ >= 6 ? Math.max(step, Math.min(вход - 1, step + ЗАПАС_ХОДОВ)) : step;
		if (СПОСОБ_ЗЛЫЕ >= 6) { // start the detour no closer than РЕЗАТЬ_НЕ_БЛИЖЕ to enemies
			Danger злые = злыеРядом();
			while (резать > step && злые.дальность(route.target(резать)) < РЕЗАТЬ_НЕ_БЛИЖЕ) резать--;
		}
		class_2338 от = route.target(резать);
		class_2338 куда = выход < 0 ? null : route.target(выход);
		// The rejoin cell is the detour's target; only the moves after it are kept as the tail.
		объездХвост = выход < 0 ? List.of() : List.copyOf(route.moves().subList(выход + 1, route.size()));
		// Joining the tail reaches the goal only if the cut route did.
		объездДошёлБы = выход >= 0 && route.reached();
		объездДоСвоей = выход >= 0;
		объездИдёт = true;
		объездВ = сейчас;
		сменаНаХоду = true;
		объездов++;
		McFriend.LOGGER.info(ярлык() + "Ходок: злой у дороги (ход {} из {}) — объезд на ходу от {} {}",
				вход + 1, route.size(), от.method_23854(),
				куда == null ? "до цели: за злым своей дороги нет"
				: "до своей дороги в " + куда.method_23854());
		// The old continuation belonged to the uncut route, so it is dropped.
		next = Route.NONE;
		// Keeps moves up to and including the cut point, marked as not reaching the goal.
		route = new Route(List.copyOf(route.moves().subList(0, резать + 1)),
				false, route.visited(), false, route.clipped());
		closest = Double.MAX_VALUE;
		fruitless = 0;
		ближеТик = сейчас;
		// With a rejoin cell the detour is planned from the cut point to it; otherwise it is
		// planned to the goal.
		if (куда != null) begin(running, "объезд", false, true, от, куда);
		else              begin(running, "объезд до цели", false, true);
	}

	/**
	 * Runs away from the enemies along an escape route, keeping the rest of the own route
	 * to come back to afterwards.
	 */
	private void отбег(Danger злые, double доМеня) {
		long сейчас = method_37908().method_8510();
		отбегВ = сейчас;
		// The search runs inside the tick, so its time is reported to `TickMeter`.
		long начал = System.nanoTime();
		Route т = Escape.find(method_37908(), method_24515(), body(), злые,
				СПОСОБ_ЗЛЫЕ >= 6 ? 16 : ОТБЕГ_ДО, ОТБЕГ_БЛОКОВ, ОТБЕГ_КЛЕТОК);
		double мс = (System.nanoTime() - начал) / 1e6;
		TickMeter.searched(мс);
		if (т.moves().isEmpty()) {
			McFriend.LOGGER.info(ярлык() + "Ходок: злой в {} бл, а отбежать некуда",
					String.format(Locale.ROOT, "%.0f", доМеня));
			return;
		}
		boolean идёт = !route.isEmpty() && step < route.size();
		// The route to the goal is still being computed — let it finish and return to it.
		boolean считается = СПОСОБ_ЗЛЫЕ >= 5 && !идёт && thinking != null && rejoinAt < 0 && !объездИдёт;
		if (СПОСОБ_ЗЛЫЕ >= 5 && !считается) {
			// Keep the own route to come back to.
			if (объездИдёт) {
				// During a detour, the own route is the tail saved past the enemies.
				своя = объездХвост;
				свояДошла = объездДошёлБы;
			} else if (идёт) {
				// The unwalked moves after the current one, plus any queued continuation. Whether
				// it reaches the goal is taken from its last piece.
				List<Move> остаток = new ArrayList<>(route.moves()
						.subList(Math.min(step + 1, route.size()), route.size()));
				boolean дошла = route.reached();
				if (!next.isEmpty()) {
					остаток.addAll(next.moves());
					дошла = next.reached();
				}
				своя = List.copyOf(остаток);
				свояДошла = дошла;
			}
		} else if (СПОСОБ_ЗЛЫЕ < 5) своя = List.of();
		// Any computation not being waited for is abandoned; the escape route replaces everything.
		if (!считается && thinking != null) {
			thinking.drop();
			thinking = null;
		}
		ждуСвою = считается;
		rejoinAt = -1;
		stopDigging();
		объездИдёт = false;
		объездХвост = List.of();
		сменаНаХоду = true;
		отбегов++;
		route = new Route(т.moves(), false, т.visited(), false, 0);
		next = Route.NONE;
		// All path-following state restarts for the escape route.
		ждуЗапасС = -1;
		step = 0;
		stuck = 0;
		traced = 0;
		closest = Double.MAX_VALUE;
		fruitless = 0;
		ближеТик = сейчас;
		running = true;
		applyDefaultSpeed();
		McFriend.LOGGER.info(ярлык() + "Ходок: злой в {} бл — отбегаю в {} ({} ходов; отбег сосчитан за {} мс в тике, клеток {}), {}",
				String.format(Locale.ROOT, "%.0f", доМеня),
				route.target(route.size() - 1).method_23854(), route.size(),
				String.format(Locale.ROOT, "%.1f", мс), т.visited(),
				считается ? "дорога к цели считается дальше — вернусь на неё"
				: !своя.isEmpty() ? "потом на свою дорогу"
				: "дорогу к цели считаю оттуда");
		// The pending computation will supply the route to the goal.
		if (считается) return;
		// Go back to the own route if possible, otherwise plan to the goal from the escape point.
		if (!своя.isEmpty() && вернуться()) return;
		begin(true, "от злого", false, true);
	}

}
