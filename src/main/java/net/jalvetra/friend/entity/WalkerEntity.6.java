/*
 * Moves a mob along a planned Route one Move at a time. It breaks blocks in the way, places blocks
 * for pillar, bridge and step-out moves, and reshapes how water pushes it. lay and mine each
 * handle one tick of a move and return false when they have nothing to do here; true means the
 * tick was used, including when they handed control to carryOn or replan. Both share the stuck
 * counter, the main hand and the bag as their source of blocks and tools. Dig state (digging,
 * digProgress, sinceSwing) must go through stopDigging whenever the target cell changes, so the
 * crack overlay and progress never carry over to another block.
 */
package net.jalvetra.friend.entity;
import java.util.ArrayList;
import java.util.List;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.mind.Settings;
import net.jalvetra.friend.move.Breaking;
import net.jalvetra.friend.move.Move;
import net.jalvetra.friend.move.Moves;
import net.jalvetra.friend.move.Route;
import net.jalvetra.friend.move.Terrain;
import net.minecraft.class_1268;
import net.minecraft.class_1277;
import net.minecraft.class_1304;
import net.minecraft.class_1314;
import net.minecraft.class_1540;
import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2498;
import net.minecraft.class_2560;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3419;
import net.minecraft.class_3486;
import net.minecraft.class_3532;
import net.minecraft.class_3610;
import net.minecraft.class_3611;
import net.minecraft.class_3830;
import net.minecraft.class_3965;
import net.minecraft.class_5635;
import net.minecraft.class_6862;

public class WalkerEntity extends class_1314 {

	// --- state -----------------------------------------------------------------

	private Route route = Route.NONE;
	/**
	 * Printed in the trace next to route.size(), as the position reached in the route.
	 */
	private int step;
	/**
	 * Counts ticks lay spends failing to get into position; once it passes 40, lay gives the move
	 * up.
	 */
	private int stuck;

	/** Per-tick movement trace in the log; off by default. */
	public static boolean tracing;
	private int traced;

	// The cell being dug and how far the break has got.
	private class_2338 digging;
	/**
	 * Fraction from 0 to 1, raised by 1/ticks every mine tick; at 1.0 the block breaks. With ticks
	 * = 20 that takes 20 calls, and the overlay stage (int)(p*10) is capped at 9.
	 */
	private double digProgress;
	/**
	 * Ticks since the last arm swing; when it reaches SWING_TICKS, mine plays a swing, a sound and
	 * particles.
	 */
	private int sinceSwing;

	/**
	 * Reused every mine call: it is cleared first, so no cells from an earlier move are left in
	 * it.
	 */
	private final List<class_2338> breaking = new ArrayList<>(4);

	// BoryaEntity gets its own bag type; everyone else a plain 27-slot inventory.
	private final class_1277 bag = this instanceof BoryaEntity ? new МешокБори()
			: new class_1277(27);
	private boolean held;

	private String ярлык = "";
	private int выбираюсь;
	/**
	 * While set, mine stops any dig in progress and reports nothing to break.
	 */
	private boolean fleeing;

	/** Cells inside the body's box that hold slowing blocks. */
	private List<class_2338> вязкие() {
		// Visits every cell from the floored minimum corner to the floored maximum corner of the
		// box, inclusive on both ends.
		class_238 тело = method_5829();
		List<class_2338> все = new ArrayList<>(2);
		for (class_2338 клетка : class_2338.method_10094(class_3532.method_15357(тело.field_1323), class_3532.method_15357(тело.field_1322),
				class_3532.method_15357(тело.field_1321), class_3532.method_15357(тело.field_1320), class_3532.method_15357(тело.field_1325),
				class_3532.method_15357(тело.field_1324))) {
			class_2248 блок = method_37908().method_8320(клетка).method_26204();
			if (блок instanceof class_2560 || блок instanceof class_5635 || блок instanceof class_3830)
				все.add(клетка.method_10062());
		}
		return все;
	}

	/** Nearest dry standable cell around the feet, or null. */
	private class_2338 кудаВыйти() {
		// Scans the 3x3x3 block around the feet, top layer first. A cell must be standable for the
		// body height and not wet. Because the test is a strict <, a tie keeps the first cell
		// found, so a higher cell wins against a lower one at the same distance.
		class_2338 ноги = method_24515();
		double рост = body().height();
		class_2338 лучшая = null;
		double ближе = Double.MAX_VALUE;
		for (int dy = 1; dy >= -1; dy--)
			for (int dx = -1; dx <= 1; dx++)
				for (int dz = -1; dz <= 1; dz++) {
					if (dx == 0 && dz == 0 && dy != 1) continue; // в своём столбце — только поверху
					class_2338 клетка = ноги.method_10069(dx, dy, dz);
					if (!Terrain.standable(method_37908(), клетка, рост)
							|| Terrain.wet(method_37908(), клетка)) continue;
					double даль = class_243.method_24955(клетка).method_1025(method_19538());
					if (даль < ближе) { ближе = даль; лучшая = клетка; }
				}
		return лучшая;
	}

	public boolean выбирается() { return выбираюсь > 0; }
	private long некудаКогда = -1000;
	private int пережидаю = -1;
	private static final int ПЕРЕЖДАТЬ = 40;
	private static final int ПОЛЕГКУ = 30;
	private static final int ПОЛЕГКУ_ВЯЗКО = 100;

	private static final int SWING_TICKS = 6;
	/**
	 * Compared as a square (10.24) against the squared distance from the eyes to a cell centre, in
	 * both mine and lay.
	 */
	private static final double REACH = 3.2;

	/**
	 * True while lay is still getting into position or pausing between placements; every give-up
	 * and completion path clears it.
	 */
	private boolean laying;
	/**
	 * Set from Settings.layPause() after each placement and counted down once per lay call, before
	 * any other positioning.
	 */
	private int layRest; // паузы между укладками

	/**
	 * Doubles as the water depth at the feet below which the push is dropped, and as the
	 * horizontal offset a pillar may have from its column.
	 */
	private static final double ТОНКО = 0.3;
	private static final double СНЕСЛО = 1.3;
	/**
	 * Forward input used instead of 1.0 when sprinting in water that deepWater() reports as not
	 * deep.
	 */
	private static final double МЕЛКО_ГАЗ = 0.57;
	private static final double DUCK_ROOM = 0.05;
	private static final double DUCK_SPEED = 0.08;

	/** Whether falling blocks or pending fluid or block ticks are still around us. */
	private boolean неУлеглось() {
		// Only a server world is checked; anywhere else this always reports settled.
		if (!(method_37908() instanceof class_3218 server)) return false;
		// Looks for falling-block entities in the body box widened by 2 sideways and 6 up and
		// down.
		if (!server.method_18467(class_1540.class,
				method_5829().method_1009(2.0, 6.0, 2.0)).isEmpty()) return true;
		class_2338 feet = method_24515();
		// Checks a 5x5x5 cube from one below the feet to three above. A cell counts only when a
		// tick is scheduled for its own fluid or block; empty fluids and air are skipped.
		for (class_2338 клетка : class_2338.method_10097(feet.method_10069(-2, -1, -2), feet.method_10069(2, 3, 2))) {
			class_2680 state = server.method_8320(клетка);
			class_3610 fluid = state.method_26227();
			if (!fluid.method_15769() && server.method_14179().method_8674(клетка, fluid.method_15772())) return true;
			if (!state.method_26215() && server.method_14196().method_8674(клетка, state.method_26204())) return true;
		}
		return false;
	}

	/** Whether every cell yields quickly to the held item or to something in the bag. Nothing given = false. */
	private boolean быстроЛомается(List<class_2338> клетки) {
		if (клетки.isEmpty()) return false;
		for (class_2338 клетка : клетки) {
			class_2680 state = method_37908().method_8320(клетка);
			// Cells with hardness zero or below are not checked for a tool.
			if (state.method_26214(method_37908(), клетка) <= 0) continue;
			// A cell passes when some stack has a mining speed above 1.0 for it. The held item is
			// tried first, and the bag is searched only until one stack is found.
			boolean есть = method_6047().method_7924(state) > 1.0f;
			for (int слот = 0; !есть && слот < bag.method_5439(); слот++)
				есть = bag.method_5438(слот).method_7924(state) > 1.0f;
			if (!есть) return false;
		}
		return true;
	}

	/** One log line per call while tracing, at most 600: step, speed, distance to the target and heading. */
	private void trace(String what, double gap) {
		if (!tracing || traced >= 600) return;
		traced++;
		class_243 v = method_18798();
		// Speed is horizontal only (x and z). The heading is atan2(z, x) in degrees minus 90, so
		// it can be compared with the yaw printed before it.
		McFriend.LOGGER.info("след {} | ход {}/{} {} | скорость {} | до цели {} | земля={} | упёрся={} | смотрит {} | идёт {}",
				String.format("%3d", traced), step, route.size(), what,
				String.format("%.4f", Math.sqrt(v.field_1352 * v.field_1352 + v.field_1350 * v.field_1350)),
				String.format("%.3f", gap), method_24828(), field_5976,
				String.format("%+.0f", method_36454()),
				String.format("%+.0f", Math.toDegrees(Math.atan2(v.field_1350, v.field_1352)) - 90));
	}

	/**
	 * Places one block for a pillar, bridge or step-out move. Returns false when
	 * there is nothing to lay for this move here.
	 */
	private boolean lay(Move move) {
		class_2338 cell = Moves.placed(move);
		// A null cell from Moves.placed means this move needs no block here.
		if (cell == null) { laying = false; return false; }

		if (move.kind() == Move.Kind.PILLAR) lookUnderFeet(cell);
		class_1799 brick = brick();
		// With no block to place, the tick is still reported as used, because carryOn takes over.
		if (brick.method_7960()) {
			McFriend.LOGGER.info(ярлык() + "Ходок: стелить нечем, пересчитываю");
			laying = false;
			carryOn("блоки кончились");
			return true;
		}
		// Something already fills the cell.
		if (!method_37908().method_8320(cell).method_45474()) { laying = false; return false; }

		// Pause between placements: stand still and bleed off horizontal speed.
		if (layRest > 0) {
			// Each pause tick halves horizontal speed: 0.2 becomes 0.1, then 0.05.
			layRest--;
			method_5942().method_6340();
			class_243 speed = method_18798();
			method_18800(speed.field_1352 * 0.5, speed.field_1351, speed.field_1350 * 0.5);
			laying = true;
			return true;
		}

		class_243 опора = class_243.method_24955(move.from());
		// Horizontal distance from the column's anchor point, taken from move.from().
		double вширь = Math.hypot(method_23317() - опора.field_1352, method_23321() - опора.field_1350);
		// Pillar: first get centred on the column and jump above it.
		if (move.kind() == Move.Kind.PILLAR
				&& (method_23318() < move.from().method_10264() + 1.0 || method_18798().field_1351 > 0.0 || вширь > ТОНКО)) {
			// Reached while the body is below from.y + 1, still rising, or more than ТОНКО off the
			// column; placement waits until all three have cleared, so the block goes in at or
			// after the top of the jump.
			laying = true;
			// Past 40 ticks of failing to line up, the move is reported through jammed and blame,
			// and then carryOn is called.
			if (++stuck > 40) { laying = false; jammed(move); blame(move, "не встать к столбу"); carryOn("не встать к столбу"); return true; }
			method_5942().method_6340();
			class_243 капает = method_18798();
			if (method_24828() && (вширь > 0.15 || капает.method_37267() > 0.02)) {
				method_5962().method_6239(method_23317(), method_23318(), method_23321(), 1.0);
				// Pull towards the column centre with a speed cap.
				double ux = (опора.field_1352 - method_23317()) * 0.5, uz = (опора.field_1350 - method_23321()) * 0.5;
				double сила = Math.sqrt(ux * ux + uz * uz);
				if (сила > 0.2) { ux *= 0.2 / сила; uz *= 0.2 / сила; }
				method_18800(ux, method_18798().field_1351, uz);
				return true;
			}
			method_5962().method_6239(method_23317(), method_23318(), method_23321(), 1.0);
			// Once lined up on the ground, sprinting is dropped, horizontal speed is zeroed and a
			// jump is started.
			if (method_24828()) { method_5728(false); class_243 v = method_18798(); method_18800(0, v.field_1351, 0); method_5993().method_6233(); }
			return true;
		}

		class_2350 side; class_2338 against;
		if (move.kind() == Move.Kind.STEP_OUT) {
			// The face used is the one on the leaned-on block that touches the target cell.
			class_2338 стена = Moves.leanOn(method_37908(), cell, move.from());
			class_2350 из = стена == null ? null : towards(стена, cell);
			// Still inside the cell to be filled: move back to the start first.
			if (из != null && method_5829().method_994(new class_238(cell))) {
				// While the body still overlaps the cell to fill, it walks back to the move's
				// start at half speed; placement waits for a later tick.
				class_243 домой = class_243.method_24955(move.from());
				laying = true;
				method_5962().method_6239(домой.field_1352, method_23318(), домой.field_1350, 0.5);
				if (++stuck > 40) { laying = false; blame(move, "не отплыть от места под блок"); carryOn("не отплыть от места под блок"); }
				return true;
			}
			against = стена; side = из;
		} else {
			// Bridges and pillars place against the block under move.from(): a pillar on its top
			// face, a bridge on the side facing to's column.
			against = move.from().method_10074();
			side = move.kind() == Move.Kind.PILLAR ? class_2350.field_11036 : beside(move.from(), move.to());
		}
		if (side == null) { laying = false; return false; }

		class_243 центр = class_243.method_24953(cell);
		if (method_33571().method_1025(центр) > REACH * REACH) { laying = false; return false; }
		method_5942().method_6340();
		if (move.kind() == Move.Kind.PILLAR) lookUnderFeet(cell);
		else if (!глядетьГлазами(центр, true)) method_5988().method_20248(центр.field_1352, центр.field_1351, центр.field_1350);

		// place works on the main-hand stack, so the block has to be in hand before the call.
		takeBrick(brick);
		if (!place(method_6047(), against, side)) {
			McFriend.LOGGER.info(ярлык() + "Ходок: не дал положить блок в {} — пересчитываю", cell.method_23854());
			laying = false;
			carryOn("блок не лёг");
			return true;
		}
		method_6104(class_1268.field_5808);
		McFriend.LOGGER.info(ярлык() + "Ходок: положил блок в {} ({})", cell.method_23854(),
				move.kind() == Move.Kind.PILLAR ? "столб" : move.kind() == Move.Kind.STEP_OUT ? "из воды" : "мост");
		положил(cell.method_10062());
		laying = false; applySpeed(false);
		// The next lay call for a following placement begins with this many pause ticks.
		layRest = Settings.get().layPause();
		return true;
	}

	/** Swaps the given bag stack into the main hand, the held item going into its slot. */
	private void takeBrick(class_1799 want) {
		// Compared by reference, so want must be the very stack held in the bag; if it is not
		// found, nothing changes.
		if (method_6047() == want) return;
		for (int slot = 0; slot < bag.method_5439(); slot++) {
			if (bag.method_5438(slot) != want) continue;
			class_1799 held = method_6047();
			// The item that was held goes into the slot the block came from, so nothing is lost in
			// the swap.
			bag.method_5447(slot, held);
			method_6122(class_1268.field_5808, want);
			method_5946(class_1304.field_6173, 2.0F);
			return;
		}
	}

	/** The face of {@code from} that touches {@code to}, or null. */
	private static class_2350 towards(class_2338 from, class_2338 to) {
		// Tries all six directions and returns the first whose neighbour is to.
		for (class_2350 dir : class_2350.values())
			if (from.method_10093(dir).equals(to)) return dir;
		return null;
	}

	// Horizontal face of {@code from} whose neighbour is in {@code to}'s column, or null.
	private static class_2350 beside(class_2338 from, class_2338 to) {
		// Only horizontal directions are tried, and y is ignored, so a target one step up or down
		// still matches its column.
		for (class_2350 dir : class_2350.class_2353.field_11062) {
			class_2338 step = from.method_10093(dir);
			if (step.method_10263() == to.method_10263() && step.method_10260() == to.method_10260())
				return dir;
		}
		return null;
	}

	private boolean place(class_1799 stack, class_2338 against, class_2350 side) {
		// Only block-item stacks can be placed; anything else fails at once.
		if (!(stack.method_7909() instanceof class_1747 block)) return false;
		// The hit point sits on the centre of the chosen face. For side up against (10, 64, 5) it
		// is (10.5, 65.0, 5.5).
		class_243 spot = new class_243(
				against.method_10263() + 0.5 + side.method_10148() * 0.5,
				against.method_10264() + 0.5 + side.method_10164() * 0.5,
				against.method_10260() + 0.5 + side.method_10165() * 0.5);
		class_3965 hit = new class_3965(spot, side, against, false);
		// The use context is built with no player.
		class_1838 use = new class_1838(method_37908(), null,
				class_1268.field_5808, stack, hit) {};
		// True only when the placement result reports accepted.
		return block.method_7712(new class_1750(use)).method_23665();
	}

	/**
	 * Breaks what stands in the way of the move, one cell at a time, highest
	 * first. Returns false when there is nothing to break here.
	 */
	private boolean mine(Move move) {
		if (fleeing) {
			stopDigging();
			return false;
		}

		breaking.clear();
		// Fills breaking with the cells that block a body of this height and width for the move's
		// kind.
		Moves.broken(method_37908(), move.from(), move.to(), method_17682(), method_17681(), move.kind(), breaking);
		if (breaking.isEmpty()) {
			stopDigging();
			return false;
		}

		// On a ladder move, when method_6101 holds, a jump is triggered each tick so the climb
		// goes on while digging.
		if (move.kind() == Move.Kind.LADDER && method_6101()) method_5993().method_6233();

		class_2338 cell = breaking.get(0);
		// The highest cell is taken; among equal heights the earlier list entry stays.
		for (class_2338 c : breaking) if (c.method_10264() > cell.method_10264()) cell = c;
		class_243 центр = class_243.method_24953(cell);
		if (method_33571().method_1025(центр) > REACH * REACH) { stopDigging(); return false; }

		class_2680 state = method_37908().method_8320(cell);
		// A new target resets progress and the old overlay, and a tool is chosen once for each
		// cell.
		if (!cell.equals(digging)) {
			stopDigging();
			digging = cell;
			if (move.to().equals(move.from().method_10074()))
				McFriend.LOGGER.info(ярлык() + "Ходок: копаю ПОД СЕБЯ — {} в {}",
						state.method_26204().method_9518().getString(), cell.method_23854());
			takeBestFor(state);
		}

		method_5942().method_6340();
		{ class_243 m = method_18798(); method_18799(m.method_18805(0.6, 1.0, 0.6)); }
		if (!глядетьГлазами(центр, true)) method_5988().method_20248(центр.field_1352, центр.field_1351, центр.field_1350);

		double ticks = Breaking.ticks(method_37908(), cell, state, this);
		// A tick count of a million or more is treated as unbreakable, and carryOn takes over.
		if (ticks >= 1.0E6) {
			McFriend.LOGGER.info(ярлык() + "Ходок: {} не ломается — пересчитываю", cell.method_23854());
			stopDigging();
			carryOn("блок не ломается");
			return true;
		}

		if (++sinceSwing >= SWING_TICKS) {
			sinceSwing = 0;
			method_6104(class_1268.field_5808);
			class_2498 sound = state.method_26231();
			// Volume is (volume + 1) / 8 and pitch is half the sound's own pitch.
			method_37908().method_8396(null, cell, sound.method_10596(),
					class_3419.field_15245, (sound.method_10597() + 1) / 8F, sound.method_10599() * 0.5F);
			chips(cell, state);
		}

		// The floor of 1 makes quick blocks finish in a single tick: with ticks = 0.4 the step is
		// 1.0, not 2.5.
		digProgress += 1.0 / Math.max(ticks, 1);
		method_37908().method_8517(method_5628(), cell, Math.min(9, (int) (digProgress * 10)));

		if (digProgress >= 1.0) {
			// Taken before the tool is damaged, so a tool that breaks on this block can be told
			// apart from an empty hand.
			boolean armed = !method_6047().method_7960();
			// The tool takes one point of damage only for blocks with positive hardness.
			if (state.method_26214(method_37908(), cell) > 0) method_6047().method_7970(1, this, class_1304.field_6173);
			method_37908().method_8651(cell, true, this);
			pickUp(cell);
			stopDigging();
			// The tool broke on this block.
			if (armed && method_6047().method_7960()) {
				McFriend.LOGGER.info(ярлык() + "Ходок: инструмент сломался — пересчитываю");
				// When replan finds no route without the tool, the walker stops.
				if (!replan()) {
					McFriend.LOGGER.info(ярлык() + "Ходок: без инструмента дороги нет, стою");
					stop();
				}
			}
		}
		return true;
	}

	/**
	 * Can be called when nothing is being dug; it still zeroes progress and the swing counter.
	 */
	private void stopDigging() {
		if (digging != null) {
			// Stage -1 clears this entity's crack overlay on the old cell.
			method_37908().method_8517(method_5628(), digging, -1);
			digging = null;
		}
		digProgress = 0.0;
		sinceSwing = 0;
	}

	/** Block particles on the face of the cell turned towards us. */
	private void chips(class_2338 cell, class_2680 state) {
		// Particles are sent only from a server world.
		if (!(method_37908() instanceof class_3218 level)) return;
		class_243 centre = class_243.method_24953(cell);
		class_243 toMe = method_33571().method_1020(centre);
		// The face is the direction closest to the vector from the cell centre to the eyes, and
		// particles start 0.55 out from the centre, just past that face.
		class_2350 face = class_2350.method_10142(toMe.field_1352, toMe.field_1351, toMe.field_1350);
		level.method_14199(new class_2388(class_2398.field_11217,
						state),
						centre.field_1352 + face.method_10148() * 0.55,
						centre.field_1351 + face.method_10164() * 0.55,
						centre.field_1350 + face.method_10165() * 0.55,
						6, 0.12, 0.12, 0.12, 0.02);
	}

	// Swimming

	@Override
	public void method_6091(class_243 input) {
		// The third input component is the forward one. In water or lava any forward input becomes
		// full, keeping the sideways and vertical parts.
		if ((method_5799() || method_5771()) && input.field_1350 > 0) {
			// Moving forward in water or lava: full forward input, eased while sprinting in shallow water.
			super.method_6091(new class_243(input.field_1352, input.field_1351,
					(method_5799() && method_5624() && !deepWater()) ? МЕЛКО_ГАЗ : 1.0));
			return;
		}
		super.method_6091(input);
	}

	/**
	 * Water push: none in thin water, only the part along the route when so
	 * configured, otherwise the vanilla push scaled down. Thin water also
	 * reports dry.
	 */
	@Override
	public boolean method_5692(class_6862<class_3611> жидкость, double сила) {
		// Fluids other than water get the normal handling.
		if (жидкость != class_3486.field_15517)
			return super.method_5692(жидкость, сила);
		// Thin water applies only when Moves.ВОДА_ЧИНИТЬ is on and the water at the feet is
		// shallower than ТОНКО.
		boolean тонко = Moves.ВОДА_ЧИНИТЬ && водаУНог() < ТОНКО;
		boolean вВоде;
		if (тонко) {
			// A zero push factor still detects the water but moves nothing.
			вВоде = super.method_5692(жидкость, 0.0);
		} else if (Moves.ТЕЧЕНИЕ_ВДОЛЬ_ХОДА) {
			// The push is read before the zero-factor call; then only its part along вдольХода()
			// is added, scaled by Moves.ДОЛЯ_ТЕЧЕНИЯ. Pushes with squared length at or below 1e-10
			// are ignored.
			class_243 толчок = толчокТечения();
			вВоде = super.method_5692(жидкость, 0.0);
			class_243 вдоль = вВоде && толчок.method_1027() > 1.0e-10 ? вдольХода() : null;
			if (вдоль != null)
				method_18799(method_18798().method_1019(вдоль.method_1021(толчок.method_1026(вдоль) * Moves.ДОЛЯ_ТЕЧЕНИЯ)));
		} else {
			// Otherwise the normal push is scaled by ДОЛЯ_ТЕЧЕНИЯ, capped at 1 so it is never
			// stronger than normal.
			вВоде = super.method_5692(жидкость, сила * Math.min(1.0, Moves.ДОЛЯ_ТЕЧЕНИЯ));
		}
		if (вВоде && тонко) {
			// In thin water the stored water height is zeroed and false is returned, so the body
			// behaves as if on dry ground.
			field_5964.put(class_3486.field_15517, 0.0);
			method_38785();
			method_5646();
			return false;
		}
		return вВоде;
	}

}
