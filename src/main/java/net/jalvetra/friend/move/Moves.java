package net.jalvetra.friend.move;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2346;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2682;
import net.minecraft.class_3481;
import net.minecraft.class_3486;
import net.minecraft.class_3612;

/** The moves a body can make from a cell, with their costs in ticks. */
public final class Moves {
	public static final double NO_WAY = 1e6;
	/** Falls up to this many blocks onto dry ground are allowed. */
	public static final double MAX_FALL = 3;
	/** The deepest drop looked at; deeper than MAX_FALL only into water. */
	public static final int WATER_FALL = 16;
	/** The highest rise a jump clears. */
	public static final double JUMP_HEIGHT = 1.25;
	/** The base cost of a dry shaft. */
	private static final double SHAFT_DOOR = 40.0;
	/** How deep a dry shaft is dug at most. */
	private static final int SHAFT_DEPTH = 4;
	/** The cost of laying one block. */
	public static final double PLACE_COST = 20.0;
	/** The extra cost of stepping out of water onto a laid block. */
	public static final double STEP_OUT_COST = 3.0;

	private Moves() {}

	public record Digging(boolean allowed, class_1799 tool, double mining, double haste, Tools kit, Only only,
			boolean underfoot, boolean shaft, Set<class_2338> own, Set<class_2338> чужое) {
		public static final Digging NO = new Digging(false, class_1799.field_8037, 0, 1);

		public Digging(boolean allowed, class_1799 tool, double mining, double haste, Tools kit, Only only,
				boolean underfoot, boolean shaft, Set<class_2338> own) {
			this(allowed, tool, mining, haste, kit, only, underfoot, shaft, own, Set.of());
		}

		public Digging(boolean allowed, class_1799 tool, double mining, double haste, Tools kit, Only only,
				boolean underfoot, boolean shaft) {
			this(allowed, tool, mining, haste, kit, only, underfoot, shaft, Set.of());
		}

		public Digging(boolean allowed, class_1799 tool, double mining, double haste, Tools kit, Only only,
				boolean underfoot) {
			this(allowed, tool, mining, haste, kit, only, underfoot, false);
		}

		public Digging(boolean allowed, class_1799 tool, double mining, double haste, Tools kit, Only only) {
			this(allowed, tool, mining, haste, kit, only, false);
		}

		public Digging(boolean allowed, class_1799 tool, double mining, double haste, Tools kit) {
			this(allowed, tool, mining, haste, kit, Only.ANY);
		}

		public Digging(boolean allowed, class_1799 tool, double mining, double haste) {
			this(allowed, tool, mining, haste, tool.method_7960() ? Tools.BARE : Tools.of(List.of(tool), mining));
		}

		/** The same digging, allowed a shaft. */
		public Digging withShaft() {
			return new Digging(allowed, tool, mining, haste, kit, only, underfoot, true, own, чужое);
		}

		/** The same digging, but only of the floor underfoot. */
		public Digging underfootOnly() {
			return new Digging(false, tool, mining, haste, kit, only, true, shaft, own, чужое);
		}

		/** The same digging, also allowed to break the floor underfoot. */
		public Digging lastResort() {
			return new Digging(allowed, tool, mining, haste, kit, only, true, shaft, own, чужое);
		}

		/** The same digging, allowed only the given kind of block. */
		public Digging only(Only what) {
			return new Digging(allowed, tool, mining, haste, kit, what, underfoot, shaft, own, чужое);
		}

		/** The same digging, these cells allowed whatever their kind. */
		public Digging own(Collection<class_2338> cells) {
			return new Digging(allowed, tool, mining, haste, kit, only, underfoot, shaft, Set.copyOf(cells), чужое);
		}

		/** The same digging, these cells never to be broken. */
		public Digging чужое(Collection<class_2338> cells) {
			return new Digging(allowed, tool, mining, haste, kit, only, underfoot, shaft, own, Set.copyOf(cells));
		}

		public boolean lets(class_2338 cell, class_2680 state) {
			return !чужое.contains(cell) && (only.lets(state) || own.contains(cell));
		}
	}

	/** The kinds of block a digging is allowed; all of them, the world's own, or the soft ones. */
	public enum Only {
		ANY,
		NATURE,
		МЯГКОЕ;

		public boolean lets(class_2680 state) {
			return switch (this) {
				case ANY -> true;
				case NATURE -> Terrain.natural(state);
				case МЯГКОЕ -> state.method_26164(class_3481.field_29822) || state.method_26164(class_3481.field_15466)
						|| state.method_27852(class_2246.field_10255) || state.method_27852(class_2246.field_43227)
						|| state.method_27852(class_2246.field_10460);
			};
		}
	}

	/** What the bearer may lay: a brick, its block, how many, and whether carefully. */
	public record Laying(boolean allowed, class_1799 brick, class_2680 state, int stock, boolean careful) {
		public static final Laying NO = new Laying(false, class_1799.field_8037, null, 0);

		public Laying(boolean allowed, class_1799 brick, class_2680 state, int stock) {
			this(allowed, brick, state, stock, false);
		}

		public Laying(boolean allowed, class_1799 brick, class_2680 state) {
			this(allowed, brick, state, Integer.MAX_VALUE);
		}

		/** The same laying, marked careful. */
		public Laying cautious() {
			return new Laying(allowed, brick, state, stock, true);
		}
	}

	/** The body the move search is for: its pace, stride, height, and what it may do. */
	public record Body(double walkCost, double stepHeight, double height, boolean canJump, double width, boolean honest,
			double airKeep, Digging digging, Laying laying, boolean fearsWater, boolean hops, Danger danger) {
		public Body(double walkCost, double stepHeight, double height, boolean canJump, double width, boolean honest,
				double airKeep, Digging digging, Laying laying, boolean fearsWater, boolean hops) {
			this(walkCost, stepHeight, height, canJump, width, honest, airKeep, digging, laying, fearsWater, hops,
					Danger.NONE);
		}

		public Body(double walkCost, double stepHeight, double height, boolean canJump, double width, boolean honest,
				double airKeep, Digging digging, Laying laying) {
			this(walkCost, stepHeight, height, canJump, width, honest, airKeep, digging, laying, false);
		}

		public Body(double walkCost, double stepHeight, double height, boolean canJump, double width, boolean honest,
				double airKeep, Digging digging, Laying laying, boolean fearsWater) {
			this(walkCost, stepHeight, height, canJump, width, honest, airKeep, digging, laying, fearsWater, false);
		}

		public Body(double walkCost, double stepHeight, double height, boolean canJump, double width) {
			this(walkCost, stepHeight, height, canJump, width, false, Moves.AIR_WALK, Digging.NO, Laying.NO);
		}

		public Body(double walkCost, double stepHeight, double height, boolean canJump, double width,
				double airKeep) {
			this(walkCost, stepHeight, height, canJump, width, false, airKeep, Digging.NO, Laying.NO);
		}

		public Body(double walkCost, double stepHeight, double height, boolean canJump, double width,
				boolean honest, double airKeep, Digging digging) {
			this(walkCost, stepHeight, height, canJump, width, honest, airKeep, digging, Laying.NO);
		}

		/** The same body, with another danger. */
		public Body danger(Danger with) {
			return new Body(walkCost, stepHeight, height, canJump, width, honest, airKeep, digging, laying,
					fearsWater, hops, with);
		}

		/** The same body, allowed another way of breaking blocks. */
		public Body digging(Digging with) {
			return new Body(walkCost, stepHeight, height, canJump, width, honest, airKeep, with, laying,
					fearsWater, hops, danger);
		}

		/** The same body, allowed another way of laying blocks. */
		public Body laying(Laying with) {
			return new Body(walkCost, stepHeight, height, canJump, width, honest, airKeep, digging, with,
					fearsWater, hops, danger);
		}

		/** The same body, told it can jump. */
		public Body jumping() {
			return new Body(walkCost, stepHeight, height, true, width, honest, airKeep, digging, laying,
					fearsWater, hops, danger);
		}

		/** The same body, avoiding water. */
		public Body afraidOfWater() {
			return new Body(walkCost, stepHeight, height, canJump, width, honest, airKeep, digging, laying,
					true, hops, danger);
		}

		/** The same body, allowed the parkour hops. */
		public Body hopping() {
			return new Body(walkCost, stepHeight, height, canJump, width, honest, airKeep, digging, laying,
					fearsWater, true, danger);
		}

		/** The same body, told to be honest about the distance it can jump. */
		public Body honestly() {
			return new Body(walkCost, stepHeight, height, canJump, width, true, airKeep, digging, laying,
					fearsWater, hops, danger);
		}

		public double jumpCost() {
			return 3.0;
		}

		public double diagonalCost() {
			return walkCost * 1.4142;
		}
	}

	/** The moves open from the cell at feet 'at', added to 'out'. */
	public static void from(class_1922 level, class_2338 at, Body body, List<Move> out) {
		int was = out.size();
		for (class_2350 side : class_2350.class_2353.field_11062) {
			straight(level, at, side, body, out);
		}
		diagonals(level, at, body, out);
		parkour(level, at, body, out);
		for (class_2350 side : class_2350.class_2353.field_11062) {
			climb(level, at, side, body, out);
		}
		ladder(level, at, body, out);
		swim(level, at, body, out);
		laying(level, at, body, out);
		stepOut(level, at, body, out);
		underfoot(level, at, body, out);
		dryShaft(level, at, body, out);
		swept(level, at, out, was);
		inWaterColumnWithoutWork(level, at, body, out, was);
		if (body.fearsWater())
			dry(level, at, out, was);
	}

	/** Inside a column of water under a stream, drops the new moves that would break or lay blocks. */
	private static void inWaterColumnWithoutWork(class_1922 level, class_2338 at, Body body, List<Move> out, int was) {
		if (ВОДА_ЧИНИТЬ && out.size() != was && Terrain.wet(level, at) && Terrain.wet(level, at.method_10084())
				&& Terrain.подСтруёй(level, at, level.method_8320(at))) {
			List<class_2338> broke = new ArrayList<>();
			for (int i = out.size() - 1; i >= was; i--) {
				Move move = out.get(i);
				Move.Kind kind = move.kind();
				boolean work = kind == Move.Kind.DIG || kind == Move.Kind.DRY_SHAFT
						|| placed(move) != null || !move.breaks().isEmpty();
				if (!work && kind != Move.Kind.JUMP && kind != Move.Kind.DROP) {
					broke.clear();
					broken(level, move.from(), move.to(), body.height(), body.width(), kind, broke);
					work = !broke.isEmpty();
				}
				if (work) out.remove(i);
			}
		}
	}

	/** A shaft dug straight down out of water, walled with dirt, to a cell from which the way goes on. */
	private static void dryShaft(class_1922 level, class_2338 at, Body body, List<Move> out) {
		Digging digs = body.digging();
		if (!digs.allowed() || !digs.shaft() || !wet(level, at)) return;
		class_2338 below = at.method_10074();
		if (!level.method_8320(below).method_26206(level, below, class_2350.field_11036)) return;
		Set<class_2338> walls = Set.copyOf(shaftWalls(level, at));
		class_2680 dirt = class_2246.field_10566.method_9564();
		Set<class_2338> drained = Set.of(at.method_10062(), at.method_10084().method_10062());
		List<class_2338> dugCells = new ArrayList<>(4);
		double cost = walls.size() * PLACE_COST + SHAFT_DOOR;
		for (int depth = 1; depth <= SHAFT_DEPTH; depth++) {
			class_2338 cell = at.method_10087(depth).method_10062();
			double dig = price(new Carved(level, Set.copyOf(dugCells), walls, dirt, drained), cell, digs);
			if (dig >= NO_WAY) return;
			dugCells.add(cell);
			class_1922 dug = new Carved(level, Set.copyOf(dugCells), walls, dirt, drained);
			if (!Terrain.standable(dug, cell, body.height()) || wet(dug, cell)
					|| lavaBelow(level, cell)) return;
			cost += dig + (depth > 1 ? body.walkCost() : 0);
			if (onward(dug, cell, body)) {
				out.add(new Move(at, cell, cost, Move.Kind.DRY_SHAFT).breaking(List.copyOf(dugCells)));
				return;
			}
		}
	}

	/** Whether lava lies within two blocks below the cell or its neighbours. */
	private static boolean lavaBelow(class_1922 level, class_2338 cell) {
		for (int down = 1; down <= 2; down++)
			for (int dx = -1; dx <= 1; dx++)
				for (int dz = -1; dz <= 1; dz++)
					if (level.method_8316(cell.method_10069(dx, -down, dz)).method_15767(class_3486.field_15518)) return true;
		return false;
	}

	/** Whether some move from 'at' that does not climb leads on. */
	private static boolean onward(class_1922 level, class_2338 at, Body body) {
		List<Move> next = new ArrayList<>();
		from(level, at, body, next);
		for (Move move : next) {
			if (move.to().method_10264() > at.method_10264()) continue;
			List<class_2338> cells;
			if (move.kind() == Move.Kind.JUMP || move.kind() == Move.Kind.DROP || move.kind() == Move.Kind.DRY_SHAFT)
				cells = move.breaks();
			else {
				cells = new ArrayList<>(3);
				broken(level, move.from(), move.to(), body.height(), body.width(), move.kind(), cells);
			}
			if (cells.isEmpty() || Terrain.standable(new Carved(level, Set.copyOf(cells)), move.to(), body.height()))
				return true;
		}
		return false;
	}

	/** The cells around and above a shaft's top that hold fluid and need walling. */
	public static List<class_2338> shaftWalls(class_1922 level, class_2338 at) {
		List<class_2338> walls = new ArrayList<>(13);
		for (int up = -1; up <= 1; up++)
			for (class_2350 side : class_2350.class_2353.field_11062) {
				class_2338 cell = at.method_10086(up).method_10093(side);
				if (!level.method_8316(cell).method_15769()) walls.add(cell.method_10062());
			}
		class_2338 roof = at.method_10086(2);
		if (!level.method_8316(roof).method_15769()) walls.add(roof.method_10062());
		return walls;
	}

	/** Drops the new moves that swim or end in water, unless 'at' is already wet or in a pocket. */
	private static void dry(class_1922 level, class_2338 at, List<Move> out, int was) {
		if (wet(level, at)) return;
		for (int i = out.size() - 1; i >= was; i--) {
			Move move = out.get(i);
			if (move.kind() == Move.Kind.SWIM || wet(level, move.to())) {
				if (Terrain.pocket(level, at)) return; // In a pocket, every move is kept.
				out.remove(i);
			}
		}
	}

	/** Whether water is at the given feet or the cell above them. */
	private static boolean wet(class_1922 level, class_2338 feet) {
		return level.method_8316(feet).method_15772().method_15780(class_3612.field_15910)
				|| level.method_8316(feet.method_10084()).method_15772().method_15780(class_3612.field_15910);
	}

	/** Bridging moves sideways and a pillar up, by laying blocks. */
	private static void laying(class_1922 level, class_2338 at, Body body, List<Move> out) {
		Laying laying = body.laying();
		if (!laying.allowed() || laying.state() == null) return;
		if (canReplace(level, at.method_10074())) return; // Nothing solid underfoot.
		for (class_2350 side : class_2350.class_2353.field_11062) {
			class_2338 ahead = at.method_10093(side);
			class_2338 under = ahead.method_10074();
			if (!canReplace(level, under) || !canReplace(level, ahead)) continue;
			class_1922 after = new Carved(level, Set.of(), Set.of(under.method_10062()), laying.state());
			if (!Terrain.standable(after, ahead, body.height()) || !headroom(after, at, ahead, body)) continue;
			double wet = intoWater(level, at, ahead, body);
			if (wet >= NO_WAY) continue;
			offer(out, new Move(at, ahead, body.walkCost() + PLACE_COST + wet, Move.Kind.BRIDGE));
		}
		if (!body.canJump() || Terrain.wet(level, at)) return; // No pillar from water.
		class_2338 up = at.method_10084();
		class_2338 over = up.method_10084();
		if (!canReplace(level, at) || !canReplace(level, up) || !canReplace(level, over)) return;
		class_1922 after = new Carved(level, Set.of(), Set.of(at.method_10062()), laying.state());
		double wet = intoWater(level, at, up, body);
		if (Terrain.standable(after, up, body.height()) && wet < NO_WAY)
			offer(out, new Move(at, up, body.jumpCost() + PLACE_COST + wet, Move.Kind.PILLAR));
	}

	/** The extra cost of a move into or through water, entry toll included. */
	private static double intoWater(class_1922 level, class_2338 from, class_2338 to, Body body) {
		double wet = wetExtra(level, from, to, body);
		return wet >= NO_WAY ? NO_WAY : wet + entryToll(level, from, to, body);
	}

	/** Stepping out of water onto a block laid in the water beside. */
	private static void stepOut(class_1922 level, class_2338 at, Body body, List<Move> out) {
		Laying laying = body.laying();
		if (!laying.allowed() || laying.state() == null) return;
		if (!Terrain.wet(level, at) || Terrain.wet(level, at.method_10084())) return;
		for (class_2350 side : class_2350.class_2353.field_11062) {
			class_2338 cell = at.method_10093(side);
			class_2338 up = cell.method_10084();
			if (!Terrain.wet(level, cell) || !canReplace(level, cell) || Terrain.wet(level, up)) continue;
			if (leanOn(level, cell, at) == null) continue;
			class_1922 after = new Carved(level, Set.of(), Set.of(cell.method_10062()), laying.state());
			if (!Terrain.standable(after, up, body.height()) || !Terrain.fits(after, at.method_10084(), body.height())
					|| !headroom(after, at, up, body)) continue;
			Move exit = classify(after, at, up, side, body, body.walkCost(), Move.Kind.WALK);
			if (exit == null) continue;
			out.add(new Move(at, up, exit.cost() + STEP_OUT_COST, Move.Kind.STEP_OUT));
		}
	}

	/** A solid block to lay 'cell' against: below it, or beside it other than 'from'; null if none. */
	public static class_2338 leanOn(class_1922 level, class_2338 cell, class_2338 from) {
		class_2338 below = cell.method_10074();
		if (leanable(level, below)) return below;
		for (class_2350 side : class_2350.class_2353.field_11062) {
			class_2338 wall = cell.method_10093(side);
			if (!wall.equals(from) && leanable(level, wall)) return wall;
		}
		return null;
	}

	private static boolean leanable(class_1922 level, class_2338 cell) {
		class_2680 state = level.method_8320(cell);
		return !state.method_45474() && !Terrain.unknown(state);
	}

	/** Whether a block could be laid into the cell. */
	private static boolean canReplace(class_1922 level, class_2338 cell) {
		return level.method_8320(cell).method_45474();
	}

	/** Whether a stack can be laid: a block item whose block does not fall and passes the shape check. */
	public static boolean canLayWith(class_1799 stack) {
		if (stack.method_7960() || !(stack.method_7909() instanceof class_1747 item)) return false;
		class_2248 block = item.method_7711();
		if (block instanceof class_2346) return false;
		return class_2248.method_9614(block.method_9564()
				.method_26220(class_2682.field_12294, class_2338.field_10980));
	}

	/** The cell a laying move fills, or null if none. */
	public static class_2338 placed(Move move) {
		return switch (move.kind()) {
			case BRIDGE, STEP_OUT -> move.to().method_10074();
			case PILLAR -> move.from();
			default -> null;
		};
	}

	/** Whether swimming costs count the current along the move; otherwise moves swept aside are dropped. */
	public static volatile boolean ТЕЧЕНИЕ_ВДОЛЬ_ХОДА = true;
	/** The share of the current's pull that is counted. */
	public static volatile double ДОЛЯ_ТЕЧЕНИЯ = 1.0 / 3;

	/** A factor brought toward 1 by the current's share. */
	private static double weaker(double factor) {
		return ДОЛЯ_ТЕЧЕНИЯ >= 1 ? factor : 1 + (factor - 1) * ДОЛЯ_ТЕЧЕНИЯ;
	}

	/** Whether the checks for columns of water are on. */
	public static volatile boolean ВОДА_ЧИНИТЬ = true;
	/** The current's speed, blocks per tick at its full share. */
	private static final double SWEEP_SPEED = 0.07;
	/** How far aside the current may carry a move before it is dropped. */
	private static final double HALF_CELL = 0.5;
	/** Climbing up and down a ladder or vine, ticks per block. */
	private static final double CLIMB_UP = 8.5034;
	private static final double CLIMB_DOWN = 6.6667;
	/** The extra ticks of stepping on or off a ladder sideways. */
	private static final double CLIMB_STEP = 6.0;
	/** The longest water column looked at above and below a swimmer. */
	private static final int SHAFT_UP = 32;
	private static final int SHAFT_DOWN = 48;
	/** The farthest a jump is tried, per axis and in a straight line. */
	private static final int MAX_JUMP = 4;
	private static final double LONGEST_JUMP = 4.8;
	/** Air speed factors, walking and running. */
	public static final double AIR_WALK = 0.818;
	public static final double AIR_RUN = 1.1385;
	/** How far a jump may leave from the middle of the takeoff cell. */
	private static final double TAKEOFF_EDGE = 0.7;
	/** How far a landing may be from the middle of the landing cell. */
	private static final double LAND_EDGE = 0.7;
	/** How far down the column of a landing is searched for a floor. */
	private static final int LOOK_DOWN = 3;
	/** A jump's apex. */
	private static final double JUMP_APEX = 1.2521;
	/** How far the body can reach to break a block. */
	public static final double REACH = 3.2;
	private static final double HEAD_SLACK = 0.0;
	/** The extra cost of landing on uneven or narrow ground. */
	private static final double SHAKY_COST = 20.0;
	private static final double NARROW_LAND = 20.0;
	/** The extra cost of stepping onto narrow ground. */
	private static final double NARROW_STEP = 8.0;
	/** Flights at least this long are checked for drops below them. */
	private static final double RISK_LENGTH = 3;
	/** Drops below a flight at least this deep cost extra. */
	private static final double RISK_DEPTH = 5;
	/** Drops below a flight at least this deep cost the most. */
	private static final double DEADLY_DEPTH = 15;
	/** The extra costs of a risky and of a deadly drop below a flight. */
	private static final double RISK_COST = 40;
	private static final double DEADLY_COST = 120;
	/** What is taken off each footing's reach. */
	private static final double FOOTHOLD = 0.1;
	/** What is taken off a jump's reach. */
	private static final double REACH_SLACK = 0.25;
	/** The ticks of opening a door or gate. */
	private static final double OPEN_COST = 6.0;
	/** Ticks per cell of swimming in deep water and of wading. */
	private static final double SWIM_COST = 5.0;
	private static final double WADE_COST = 8.77;
	/** Swimming factors along and across a current. */
	private static final double CURRENT = 2.23;
	private static final double ACROSS = 2.94;
	/** The cosine from which a move counts as along the current. */
	private static final double ALONG_ENOUGH = 0.5;
	/** The default fear of water, in ticks. */
	private static final double FEAR = 40.0;
	/** The default detour, in blocks. */
	public static final double DETOUR = 30.0;
	/** The most ticks an underfoot break may take when digging is otherwise not allowed; also its price in walks. */
	public static final double ПОД_СЕБЯ_БЫСТРО = 30.0;

	/** Without the current along the move, drops the moves the current would carry too far aside. */
	private static void swept(class_1922 level, class_2338 at, List<Move> out, int was) {
		if (ТЕЧЕНИЕ_ВДОЛЬ_ХОДА) return;
		class_243 flow = Terrain.sweep(level, at);
		if (flow.method_1027() < 1e-6) return;
		double length = flow.method_1033();
		for (int i = out.size() - 1; i >= was; i--) {
			Move move = out.get(i);
			if (move.kind() == Move.Kind.SWIM) continue;
			double dx = move.to().method_10263() - move.from().method_10263();
			double dz = move.to().method_10260() - move.from().method_10260();
			double way = Math.sqrt(dx * dx + dz * dz);
			if (way < 1e-6) continue;
			double across = Math.abs(dx * flow.field_1350 - dz * flow.field_1352) / (way * length);
			double ticks = swimCost(level, at, move.to()) * way;
			double aside = SWEEP_SPEED * Math.min(1, ДОЛЯ_ТЕЧЕНИЯ) * ticks * across;
			if (aside > HALF_CELL) out.remove(i);
		}
	}

	/** Swimming: into water from the dry, and up or down within it. */
	private static void swim(class_1922 level, class_2338 at, Body body, List<Move> out) {
		if (!Terrain.wet(level, at)) {
			for (class_2350 side : class_2350.class_2353.field_11062) {
				class_2338 ahead = at.method_10093(side);
				if (Terrain.wet(level, ahead) && !Terrain.surface(level, ahead)
						&& Terrain.fits(level, ahead, body.height()) && headroom(level, at, ahead, body))
					out.add(new Move(at, ahead,
							swimCost(level, at, ahead) + (fearOnEntry ? entryToll(level, at, ahead, body) : fear),
							Move.Kind.SWIM));
			}
			return;
		}
		class_2338 up = at.method_10084();
		double scared = fearOnEntry ? 0 : fear;
		if (Terrain.wet(level, up) && Terrain.fits(level, up, body.height()) && !высоко(level, at, 1, SHAFT_UP))
			out.add(new Move(at, up, SWIM_UP + scared, Move.Kind.SWIM));
		class_2338 down = at.method_10074();
		if (Terrain.wet(level, down) && Terrain.fits(level, down, body.height()) && !высоко(level, at, -1, SHAFT_DOWN))
			out.add(new Move(at, down, SWIM_DOWN + scared, Move.Kind.SWIM));
	}

	/** Whether, from a cell whose fluid fails the still check, water runs on in the given direction past the limit. */
	private static boolean высоко(class_1922 level, class_2338 at, int step, int limit) {
		if (!ВОДА_ЧИНИТЬ || level.method_8316(at).method_15771()) return false;
		class_2338.class_2339 probe = at.method_25503();
		for (int i = 0; i <= limit; i++) {
			probe.method_10100(0, step, 0);
			if (!Terrain.wet(level, probe)) return false;
		}
		return true;
	}

	/** Ladder and vine moves: on, up, down, off the top, and letting go. */
	private static void ladder(class_1922 level, class_2338 at, Body body, List<Move> out) {
		if (!Terrain.climbSafe(level, at)) {
			// Off a ladder: onto one below, or down onto the top of one beside.
			class_2338 below = at.method_10074();
			if (Terrain.climbSafe(level, below) && Terrain.fits(level, below, body.height()))
				out.add(new Move(at, below, CLIMB_DOWN, Move.Kind.LADDER));
			for (class_2350 side : class_2350.class_2353.field_11062) {
				class_2338 rung = at.method_10093(side).method_10074();
				if (!Terrain.climbTop(level, rung) || !Terrain.fits(level, rung, body.height())) continue;
				if (!Terrain.fits(level, at.method_10093(side), body.height())) continue;
				out.add(new Move(at, rung, CLIMB_DOWN + CLIMB_STEP, Move.Kind.LADDER));
			}
			return;
		}
		class_2338 up = at.method_10084();
		if (Terrain.climbSafe(level, up) && Terrain.fits(level, up, body.height()))
			out.add(new Move(at, up, CLIMB_UP, Move.Kind.LADDER));
		else if (Terrain.climbSafe(level, up) && body.digging().allowed()) {
			double price = rungClearing(level, at, up, body); // Climb on by breaking what is in the way.
			if (price < NO_WAY) out.add(new Move(at, up, CLIMB_UP + price, Move.Kind.LADDER));
		}
		if (Terrain.climbTop(level, at) && body.digging().allowed()) clearedExits(level, at, body, out);
		class_2338 down = at.method_10074();
		if ((Terrain.climbSafe(level, down) || Terrain.standable(level, down, body.height()))
				&& Terrain.fits(level, down, body.height()))
			out.add(new Move(at, down, CLIMB_DOWN, Move.Kind.LADDER));
		else if (!Terrain.climbable(level, down)) {
			// Let go of the ladder, down to a floor or into water.
			class_2338 floor = letGo(level, at, body);
			if (floor != null) {
				double wet = Terrain.wet(level, floor) ? intoWater(level, at, floor, body) : 0;
				if (wet < NO_WAY) out.add(new Move(at, floor, CLIMB_DOWN * (at.method_10264() - floor.method_10264()) + wet, Move.Kind.LADDER));
			}
		}
		if (!Terrain.climbTop(level, at)) return;
		for (class_2350 side : class_2350.class_2353.field_11062) {
			class_2338 onto = up.method_10093(side);
			if (!Terrain.standable(level, onto, body.height()) || Terrain.climbable(level, onto)) continue;
			if (Terrain.footHeight(level, onto) > up.method_10264() + 0.01) continue;
			if (!Terrain.fits(level, up, body.height())) continue;
			out.add(new Move(at, onto, CLIMB_UP + CLIMB_STEP, Move.Kind.LADDER));
		}
	}

	/** Exits off the top of a ladder that need blocks broken first. */
	private static void clearedExits(class_1922 level, class_2338 at, Body body, List<Move> out) {
		class_2338 up = at.method_10084();
		for (class_2350 side : class_2350.class_2353.field_11062) {
			class_2338 onto = up.method_10093(side);
			if (Terrain.climbable(level, onto)) continue;
			List<class_2338> blocked = new ArrayList<>(4);
			rungBlocked(level, at, up, onto, body.height(), blocked);
			if (blocked.isEmpty()) continue;
			double price = 0;
			for (class_2338 cell : blocked) {
				price += price(level, cell, body.digging());
				if (price >= NO_WAY) break;
			}
			price += fallen(level, blocked, body.digging());
			if (price >= NO_WAY) continue;
			class_1922 after = new Carved(level, Set.copyOf(blocked), Set.of(), null);
			if (Terrain.standable(after, onto, body.height())
					&& !(Terrain.footHeight(after, onto) > up.method_10264() + 0.01)
					&& Terrain.fits(after, up, body.height()))
				out.add(new Move(at, onto, CLIMB_UP + CLIMB_STEP + price, Move.Kind.LADDER));
		}
	}

	/** The price of breaking what blocks a climb from 'at' to 'to', or no way. */
	private static double rungClearing(class_1922 level, class_2338 at, class_2338 to, Body body) {
		List<class_2338> blocked = new ArrayList<>(3);
		rungBlocked(level, at, to, to, body.height(), blocked);
		double price = 0;
		for (class_2338 cell : blocked) {
			price += price(level, cell, body.digging());
			if (price >= NO_WAY) return NO_WAY;
		}
		return price + fallen(level, blocked, body.digging());
	}

	/** The cells other than ladders that block a climb from 'from' through 'through' to 'to'. */
	static void rungBlocked(class_1922 level, class_2338 from, class_2338 through, class_2338 to, double height,
			List<class_2338> out) {
		if (to.method_10264() < from.method_10264()) return;
		List<class_2338> found = new ArrayList<>(4);
		double top = to.method_10264() + height;
		column(level, to, to.method_10264(), top, found);
		if (to.method_10264() > from.method_10264()) {
			column(level, from, from.method_10264(), top, found);
			if (!through.equals(to) && !through.equals(from)) column(level, through, through.method_10264(), top, found);
		}
		for (class_2338 cell : found)
			if (!Terrain.climbable(level, cell) && !out.contains(cell)) out.add(cell);
	}

	/** The height of the feet on arriving at 'to' off a ladder. */
	public static double rungFloor(class_1922 level, class_2338 to) {
		if (!Terrain.climbable(level, to) && !Terrain.wet(level, to))
			return Math.max(to.method_10264(), Terrain.footHeight(level, to));
		return to.method_10264();
	}

	/** A floor or water a few blocks below a ladder to let go down to, or null. */
	private static class_2338 letGo(class_1922 level, class_2338 at, Body body) {
		for (int depth = 1; depth <= LOOK_DOWN; depth++) {
			class_2338 feet = at.method_10087(depth);
			if (!Terrain.fits(level, feet, body.height())) return null;
			if (Terrain.standable(level, feet, body.height()) || Terrain.wet(level, feet)) return feet;
		}
		return null;
	}

	/** The ticks of a jump that lands 'rise' blocks above its takeoff. */
	public static double jumpTicks(double rise) {
		return riseTicks(JUMP_APEX) + fallTicks(JUMP_APEX - rise);
	}

	/** The air ticks counted for reach: whole ticks unless the jump rises. */
	private static double airSteps(double ticks, double rise) {
		return rise > 0 ? ticks : Math.ceil(ticks);
	}

	/** The ticks a jump takes to rise the given blocks. */
	public static double riseTicks(double blocks) {
		if (blocks <= 0) return 0;
		double left = blocks;
		for (int ticks = 1; ticks <= 20; ticks++) {
			double perTick = -3.92 + 4.34 * Math.pow(0.98, ticks - 1);
			if (perTick <= 0) return ticks - 1;
			if (left <= perTick) return ticks - 1 + left / perTick;
			left -= perTick;
		}
		return 20;
	}

	/** Jumps to landings two to four cells away; in the open only for hopping bodies, and then only level ones. */
	private static void parkour(class_1922 level, class_2338 at, Body body, List<Move> out) {
		if (!body.canJump()) return;
		boolean open = openAllAround(level, at, body);
		if (open && !body.hops()) return;
		if (Terrain.climbable(level, at)) return;
		if (Terrain.wet(level, at)) return;
		if (Terrain.slippery(level, at)) return;

		double takeoff = Terrain.footHeight(level, at);
		List<class_2338> blocked = new ArrayList<>(4);
		for (int dx = -MAX_JUMP; dx <= MAX_JUMP; dx++)
			for (int dz = -MAX_JUMP; dz <= MAX_JUMP; dz++) {
				if (Math.max(Math.abs(dx), Math.abs(dz)) < 2 || Math.sqrt(dx * dx + dz * dz) > LONGEST_JUMP) continue;
				class_2338 column = at.method_10069(dx, 0, dz);
				int before = out.size();
				land(level, at, column, takeoff, body, blocked, out);
				if (open)
					// In the open, only level jumps are kept.
					for (int i = out.size() - 1; i >= before; i--) {
						Move hop = out.get(i);
						if (hop.kind() != Move.Kind.JUMP || Math.abs(Terrain.footHeight(level, hop.to()) - takeoff) > 0.001)
							out.remove(i);
					}
			}
	}

	private static boolean openAllAround(class_1922 level, class_2338 at, Body body) {
		for (class_2350 side : class_2350.class_2353.field_11062)
			if (!Terrain.standable(level, at.method_10093(side), body.height())) return false;
		return true;
	}

	/** Whether 'cell' is within breaking reach of a body standing at 'at'. */
	private static boolean reachable(class_2338 at, class_2338 cell, Body body) {
		double dx = cell.method_10263() - at.method_10263();
		double dz = cell.method_10260() - at.method_10260();
		double dy = cell.method_10264() + 0.5 - (at.method_10264() + body.height() * 0.9); // Eyes at nine tenths of the height.
		return dx * dx + dy * dy + dz * dz <= REACH * REACH;
	}

	/** The cells a jumping body passes through on its way from 'at' to 'landing'. */
	public static void corridor(class_1922 level, class_2338 at, class_2338 landing, double height, double width, List<class_2338> out) {
		sweep(level, at, landing, height, width, true, out);
	}

	/** The cells a body passes through walking off a ledge from 'at' down to 'landing'. */
	public static void slide(class_1922 level, class_2338 at, class_2338 landing, double height, double width, List<class_2338> out) {
		sweep(level, at, landing, height, width, false, out);
	}

	private static void sweep(class_1922 level, class_2338 at, class_2338 landing, double height, double width, boolean rising, List<class_2338> out) {
		double low = Terrain.footHeight(level, at);
		double halfWidth = width / 2;
		double fromX = at.method_10263() + 0.5;
		double fromZ = at.method_10260() + 0.5;
		double dx = landing.method_10263() + 0.5 - fromX;
		double dz = landing.method_10260() + 0.5 - fromZ;
		double length = Math.sqrt(dx * dx + dz * dz);
		int steps = Math.max(1, (int) Math.ceil(length / 0.25));
		double landFloor = Terrain.footHeight(level, landing);
		double totalDrop = Math.max(0, low - landFloor);
		double totalTicks = rising ? 0 : fallTicks(totalDrop);
		// The columns touched by the body, each with its lowest floor, its first floor and its ceiling.
		long[] seen = new long[64];
		double[] lows = new double[64];
		double[] firsts = new double[64];
		double[] highs = new double[64];
		int seenCount = 0;
		// The lowest point of the jump's arc over each column.
		double[] arcs = new double[64];
		boolean hazards = rising && landFloor < low - 0.01;
		double jumpTotal = hazards ? Math.ceil(jumpTicks(landFloor - low)) : 0;
		double jumpUp = hazards ? riseTicks(JUMP_APEX) : 0;
		class_2338.class_2339 probe = new class_2338.class_2339();
		for (int i = 0; i <= steps; i++) {
			double part = (double) i / steps;
			double cx = fromX + dx * part;
			double cz = fromZ + dz * part;
			double hereFloor = totalTicks <= 0 ? low : low - fallAfter(part * totalTicks);
			double top = hereFloor + height + (rising ? JUMP_APEX : 0);
			int fromCellX = (int) Math.floor(cx - halfWidth);
			int toCellX = (int) Math.floor(cx + halfWidth);
			int fromCellZ = (int) Math.floor(cz - halfWidth);
			int toCellZ = (int) Math.floor(cz + halfWidth);
			for (int x = fromCellX; x <= toCellX; x++) {
				for (int z = fromCellZ; z <= toCellZ; z++) {
					long key = ((long) x << 32) ^ (z & 0xFFFFFFFFL);
					int known = -1;
					for (int k = 0; k < seenCount; k++)
						if (seen[k] == key) { known = k; break; }
					// Over the landing column the body stands on the landing's floor.
					boolean overLanding = x == landing.method_10263() && z == landing.method_10260();
					double bottom = overLanding ? landFloor : hereFloor;
					double ceiling = overLanding && !rising ? low + height : top;
					double arc = bottom;
					if (hazards && !overLanding) {
						double ticks = Math.min(1, part + 1.0 / steps) * jumpTotal;
						if (ticks > jumpUp)
							arc = Math.min(bottom, Math.max(landFloor, low + JUMP_APEX - fallAfter(ticks - jumpUp)));
					}
					if (known >= 0) { lows[known] = Math.min(lows[known], bottom); arcs[known] = Math.min(arcs[known], arc); }
					else if (seenCount < seen.length) { seen[seenCount] = key; lows[seenCount] = bottom; firsts[seenCount] = bottom; highs[seenCount] = ceiling; arcs[seenCount] = arc; seenCount++; }
					else intruders(level, x, z, bottom, bottom, ceiling, low, probe, out);
				}
			}
		}
		// Blocks in each column, and harmful blocks the arc dips into below the floor.
		for (int k = 0; k < seenCount; k++) {
			intruders(level, (int) (seen[k] >> 32), (int) (seen[k] & 0xFFFFFFFFL), lows[k], firsts[k], highs[k], low, probe, out);
			if (hazards && arcs[k] < lows[k] - 0.01) {
				int x = (int) (seen[k] >> 32), z = (int) (seen[k] & 0xFFFFFFFFL);
				for (int y = (int) Math.floor(arcs[k]); y < (int) Math.floor(lows[k]); y++) {
					probe.method_10103(x, y, z);
					if (Terrain.ранит(level, probe) && (Terrain.top(level, probe) <= 0
							|| y + Terrain.top(level, probe) > arcs[k] + 0.01))
						out.add(probe.method_10062());
				}
			}
		}
	}

	private static void intruders(class_1922 level, int x, int z, double bottom, double first, double ceiling,
			double low, class_2338.class_2339 probe, List<class_2338> out) {
		for (int y = (int) Math.floor(bottom); y <= (int) Math.floor(ceiling); y++) {
			probe.method_10103(x, y, z);
			if (Terrain.intrudes(level, probe, first, ceiling)) out.add(probe.method_10062());
			// Below the first floor, only blocks that top out under the takeoff.
			else if (bottom < first && Terrain.intrudes(level, probe, bottom, ceiling)
					&& y + Terrain.top(level, probe) < low - 0.01) out.add(probe.method_10062());
		}
	}

	/** The price of clearing a jump's way from 'at' to 'landing', or no way. */
	public static double clearing(class_1922 level, class_2338 at, class_2338 landing, Body body) {
		return clearing(level, at, landing, body, true);
	}

	/** The price of clearing a jump's or drop's way from 'at' to 'landing', or no way. */
	public static double clearing(class_1922 level, class_2338 at, class_2338 landing, Body body, boolean rising) {
		return clearing(level, at, landing, body, rising, new ArrayList<>(4));
	}

	/** Collects the cells in the way into 'blocked', which it clears first, and returns the price of
	 * breaking them, or no way. */
	public static double clearing(class_1922 level, class_2338 at, class_2338 landing, Body body, boolean rising, List<class_2338> blocked) {
		blocked.clear();
		if (rising) corridor(level, at, landing, body.height(), body.width(), blocked);
		else slide(level, at, landing, body.height(), body.width(), blocked);
		if (blocked.isEmpty()) return 0;
		Digging digs = body.digging();
		if (!digs.allowed()) return NO_WAY;
		double price = 0;
		for (class_2338 cell : blocked) {
			if (!reachable(at, cell, body)) return NO_WAY;
			double ticks = price(level, cell, digs);
			if (ticks >= NO_WAY) return NO_WAY;
			price += ticks;
		}
		return price + fallen(level, blocked, digs);
	}

	/** The jumps and drops into the column, from one above the takeoff to LOOK_DOWN below. */
	private static void land(class_1922 level, class_2338 at, class_2338 column, double takeoff, Body body, List<class_2338> blocked, List<Move> out) {
		Move leap = null;
		boolean needLeap = true;
		boolean needSlip = true;
		int known = 0; // The cells already standable, as bits.
		for (int dy = 1; dy >= -LOOK_DOWN && (needLeap || needSlip); dy--) {
			class_2338 cell = new class_2338(column.method_10263(), column.method_10264() + dy, column.method_10260());
			if (!Terrain.standable(level, cell, body.height())) continue;
			known |= 1 << (1 - dy);
			if (Terrain.door(level, cell) || Terrain.shutGate(level, cell)) continue;
			if (Terrain.climbable(level, cell)) continue;
			double rise = Terrain.footHeight(level, cell) - takeoff;
			if (needLeap) {
				leap = flight(level, at, cell, takeoff, rise, body, true, blocked);
				if (leap != null) { out.add(leap); needLeap = false; }
			}
			if (needSlip && -rise > body.stepHeight()) {
				Move slip = flight(level, at, cell, takeoff, rise, body, false, blocked);
				if (slip != null) {
					if (leap == null || !slip.to().equals(leap.to()) || slip.cost() < leap.cost()) out.add(slip);
					needSlip = false;
				}
			}
		}
		if ((needLeap || needSlip) && body.digging().allowed())
			carved(level, at, column, takeoff, body, needLeap, needSlip, known, out);
	}

	/** Jumps and drops onto the first floor in the column that becomes standable once its blocks are broken. */
	private static void carved(class_1922 level, class_2338 at, class_2338 column, double takeoff, Body body, boolean needLeap, boolean needSlip, int known, List<Move> out) {
		for (int dy = 1; dy >= -LOOK_DOWN; dy--) {
			class_2338 cell = new class_2338(column.method_10263(), column.method_10264() + dy, column.method_10260());
			if ((known & 1 << (1 - dy)) != 0) return;
			if (!Terrain.supported(level, cell)) continue;
			if (Terrain.door(level, cell) || Terrain.shutGate(level, cell)) return;
			if (Terrain.climbable(level, cell)) return;
			List<class_2338> lift = new ArrayList<>(3);
			column(level, cell, cell.method_10264(), cell.method_10264() + body.height(), lift);
			if (lift.isEmpty()) return;
			double toll = 0;
			for (class_2338 each : lift) {
				if (!reachable(at, each, body)) return;
				double ticks = price(level, each, body.digging());
				if (ticks >= NO_WAY) return;
				toll += ticks;
			}
			toll += fallen(level, lift, body.digging());
			if (toll >= NO_WAY) return;
			class_1922 after = new Carved(level, Set.copyOf(lift));
			if (!Terrain.standable(after, cell, body.height())) return;
			double rise = Terrain.footHeight(after, cell) - takeoff;
			if (needLeap) dug(out, flight(after, at, cell, takeoff, rise, body, true, new ArrayList<>(4)), toll, lift);
			if (needSlip && -rise > body.stepHeight()) dug(out, flight(after, at, cell, takeoff, rise, body, false, new ArrayList<>(4)), toll, lift);
			return;
		}
	}

	/** Adds the move, if any, with the landing's broken cells and their price. */
	private static void dug(List<Move> out, Move move, double toll, List<class_2338> lift) {
		if (move == null) return;
		List<class_2338> all = new ArrayList<>(move.breaks());
		all.addAll(lift);
		out.add(new Move(move.from(), move.to(), move.cost() + toll, move.kind()).breaking(all));
	}

	/** The flight into 'cell': a jump if 'rising', a walked-off drop otherwise, or null. */
	private static Move flight(class_1922 level, class_2338 at, class_2338 cell, double takeoff, double rise, Body body, boolean rising, List<class_2338> blocked) {
		if (rising && Terrain.slippery(level, cell)) return null;
		double aside = cell.method_10263() - at.method_10263();
		double ahead = cell.method_10260() - at.method_10260();
		double travel = Math.sqrt(aside * aside + ahead * ahead);
		double air = rising ? jumpTicks(rise) : fallTicks(-rise);
		double speed = rising ? airSpeed(body) : 1 / body.walkCost();
		double reach = rising
				? (body.honest() ? honestReach(level, at, cell, rise, travel, body) : maxReach(rise, body))
				: speed * air + TAKEOFF_EDGE + LAND_EDGE;
		if (travel > reach) return null;
		if (Terrain.wet(level, cell) && travel > 1.5) return null;
		if (!Terrain.wet(level, cell) && -rise + (rising ? JUMP_HEIGHT : 0) > MAX_FALL) return null;
		double overhead = clearing(level, at, cell, body, rising, blocked);
		if (overhead >= NO_WAY) return null;
		double ground = Math.max(0, travel - speed * air);
		double entry = entryToll(level, at, cell, body);
		return new Move(at, cell,
						air + ground * body.walkCost() + overhead + risky(level, at, cell, travel, takeoff) + shaky(level, cell) + entry,
						rising ? Move.Kind.JUMP : Move.Kind.DROP).breaking(blocked);
	}

	/** The extra cost of landing on uneven or narrow ground. */
	private static double shaky(class_1922 level, class_2338 landing) {
		class_2338 under = Terrain.support(level, landing);
		return Terrain.uneven(level, under) || Terrain.uneven(level, landing) ? SHAKY_COST
				: Terrain.narrow(level, under) || Terrain.narrow(level, landing) ? NARROW_LAND : 0;
	}

	/** The extra cost of deep drops below a long flight. */
	private static double risky(class_1922 level, class_2338 at, class_2338 landing, double travel, double takeoff) {
		if (travel < RISK_LENGTH) return 0;
		double fromX = at.method_10263() + 0.5, fromZ = at.method_10260() + 0.5;
		double dx = landing.method_10263() + 0.5 - fromX, dz = landing.method_10260() + 0.5 - fromZ;
		double worst = 0;
		// Sampled every half block.
		int steps = Math.max(2, (int) Math.ceil(travel * 2));
		int wasX = Integer.MIN_VALUE, wasZ = Integer.MIN_VALUE;
		for (int i = 1; i < steps; i++) {
			double part = (double) i / steps;
			class_2338 column = new class_2338((int) Math.floor(fromX + dx * part), at.method_10264(), (int) Math.floor(fromZ + dz * part));
			if (column.method_10263() == wasX && column.method_10260() == wasZ) continue;
			wasX = column.method_10263();
			wasZ = column.method_10260();
			if ((column.method_10263() == at.method_10263() && column.method_10260() == at.method_10260())
					|| (column.method_10263() == landing.method_10263() && column.method_10260() == landing.method_10260())) continue;
			worst = Math.max(worst, depth(level, column, takeoff));
		}
		if (worst >= DEADLY_DEPTH) return DEADLY_COST;
		if (worst >= RISK_DEPTH) return RISK_COST;
		return 0;
	}

	/** The depth of free fall in the column below the takeoff height; DEADLY_DEPTH when nothing holds. */
	private static double depth(class_1922 level, class_2338 column, double from) {
		for (int drop = 0; drop <= WATER_FALL; drop++) {
			class_2338 cell = new class_2338(column.method_10263(), (int) Math.floor(from) - drop, column.method_10260());
			if (!Terrain.passable(level, cell)) return Math.max(0, from - (cell.method_10264() + 1.0));
		}
		return DEADLY_DEPTH;
	}

	/** The reach of a jump that rises 'rise', from edge to edge. */
	private static double maxReach(double rise, Body body) {
		if (rise > JUMP_HEIGHT) return 0;
		return airSpeed(body) * airSteps(jumpTicks(rise), rise) + TAKEOFF_EDGE + LAND_EDGE - REACH_SLACK;
	}

	/** The body's air speed, blocks per tick. */
	public static double airSpeed(Body body) {
		return body.airKeep() / body.walkCost();
	}

	/** The reach of a jump that rises 'rise', counting how far each footing really reaches toward the other. */
	private static double honestReach(class_1922 level, class_2338 at, class_2338 cell, double rise, double travel, Body body) {
		if (rise > JUMP_HEIGHT) return 0;
		double half = body.width() / 2;
		double ux = (cell.method_10263() - at.method_10263()) / travel, uz = (cell.method_10260() - at.method_10260()) / travel;
		double takeoff = Terrain.footingReach(level, at, ux, uz);
		double landing = Terrain.footingReach(level, cell, -ux, -uz);
		return airSpeed(body) * airSteps(jumpTicks(rise), rise)
						+ Math.max(0, takeoff + half - FOOTHOLD) + Math.max(0, landing + half - FOOTHOLD)
						- REACH_SLACK;
	}

	/** Moves to the side: walking, stepping up, doors, dropping down, digging and stairs. */
	private static void straight(class_1922 level, class_2338 at, class_2350 side, Body body, List<Move> out) {
		class_2338 ahead = at.method_10093(side);
		if (Terrain.climbSafe(level, at) || Terrain.climbSafe(level, ahead)) {
			rungStep(level, at, ahead, side, body, out);
			return;
		}
		if (Terrain.door(level, ahead) || Terrain.door(level, at) || Terrain.shutGate(level, ahead) || Terrain.shutGate(level, at)) {
			if (!door(level, at, ahead, side, body, out)) {
				descend(level, at, ahead, side, body, out);
				dig(level, at, ahead, side, body, out);
				stair(level, at, ahead, side, body, out);
			}
			return;
		}
		if (Terrain.standable(level, ahead, body.height()) && headroom(level, at, ahead, body)) {
			offer(out, classify(level, at, ahead, side, body, body.walkCost(), Move.Kind.WALK));
			stair(level, at, ahead, side, body, out);
			return;
		}
		class_2338 up = ahead.method_10084();
		if (Terrain.standable(level, up, body.height()) && Terrain.fits(level, at.method_10084(), body.height())) {
			if (Terrain.door(level, up) || Terrain.shutGate(level, up)) {
				door(level, at, up, side, body, out);
				return;
			}
			Move step = headroom(level, at, up, body) ? classify(level, at, up, side, body, body.walkCost(), Move.Kind.WALK) : null;
			offer(out, step);
		}
		if (Terrain.fits(level, ahead, body.height())) {
			descend(level, at, ahead, side, body, out);
			return;
		}
		dig(level, at, ahead, side, body, out);
		stair(level, at, ahead, side, body, out);
	}

	/** A move through a door or gate, opening included; false if there is none to take. */
	private static boolean door(class_1922 level, class_2338 at, class_2338 ahead, class_2350 side, Body body, List<Move> out) {
		boolean mechAhead = Terrain.mechNear(level, ahead);
		boolean mechAt = Terrain.mechNear(level, at);
		double toll = doorToll(level, at, at.method_10093(side.method_10153()), side, false, body.width())
				+ doorToll(level, ahead, at, side, true, body.width());
		if (toll >= NO_WAY) return false;
		class_1922 room = level;
		if (mechAhead || mechAt) {
			Set<class_2338> off = new HashSet<>(4);
			if (mechAhead) { off.add(ahead); off.add(ahead.method_10084()); }
			if (mechAt) { off.add(at); off.add(at.method_10084()); }
			room = new Carved(level, off);
		}
		if (!Terrain.standable(room, ahead, body.height()) || !headroom(room, at, ahead, body)) return false;
		double bank = bankToll(level, at, ahead);
		if (bank >= NO_WAY) return false;
		if (bank == 0 && Math.abs(rise(level, at, ahead)) > body.stepHeight()) return false;
		out.add(new Move(at, ahead, body.walkCost() + toll + bank, Move.Kind.DOOR));
		return true;
	}

	/** The ticks of getting through a door or gate in the cell, or no way. */
	private static double doorToll(class_1922 level, class_2338 cell, class_2338 from, class_2350 side, boolean entering, double width) {
		if (Terrain.shutGate(level, cell)) // A shut gate is paid for on entering.
			return entering ? OPEN_COST : 0;
		if (!Terrain.door(level, cell)) return 0;
		if (!Terrain.doorBars(level, cell, side, entering, width)) return 0;
		class_2338 mech = Terrain.mechPos(level, cell, from);
		if (mech != null)
			return Terrain.plate(level.method_8320(mech)) ? 0.0 : OPEN_COST;
		class_2680 state = level.method_8320(cell);
		if (Terrain.openableDoor(state) && Terrain.shut(state))
			return OPEN_COST;
		return NO_WAY;
	}

	/** The extra ticks water costs. */
	private static volatile double fear = FEAR;
	/** Whether water is feared only on entering it. */
	private static volatile boolean fearOnEntry = true;
	/** The blocks of walking that entering water is worth. */
	private static volatile double detour = DETOUR;
	/** Ticks of swimming one block up and one block down. */
	private static final double SWIM_UP = 8.43;
	private static final double SWIM_DOWN = 5.5;
	/** The ticks of climbing a bank out of water. */
	private static final double BANK_COST = 5.0;
	/** The highest banks out of water: a low lip, and the highest climbable. */
	private static final double BANK_LIP = 0.2;
	private static final double BANK_TOP = 1.2;
	/** The extra ticks of a cell of water with air below it. */
	private static final double WATER_COLUMN_TOLL = 10.0;
	/** The extra ticks of breaking a block in the listed tags. */
	private static final double WILD_TAX = 2.0;
	/** The extra ticks of breaking any other block. */
	private static final double MADE_TAX = 30.0;

	/** Sets the extra cost of water, in ticks. */
	public static void setFear(double ticks) {
		fear = ticks;
	}

	/** Sets whether water is feared only on entering it (true) or on every move in it. */
	public static void setFearOnEntry(boolean once) {
		fearOnEntry = once;
	}

	/** Sets how many blocks of walking entering water is worth. */
	public static void setDetour(double blocks) {
		detour = blocks;
	}

	/** Restores the default fear of water. */
	public static void resetFear() {
		fear = FEAR;
		fearOnEntry = true;
		detour = DETOUR;
	}

	/** The toll of stepping out of the dry into the water, when fearing it only on entry. */
	private static double entryToll(class_1922 level, class_2338 from, class_2338 to, Body body) {
		return fearOnEntry && !Terrain.wet(level, from) && Terrain.wet(level, to) ? detour * body.walkCost() : 0;
	}

	/** The ticks of swimming from one cell to the next, the current counted either along the move or by its direction. */
	private static double swimCost(class_1922 level, class_2338 from, class_2338 to) {
		if (ТЕЧЕНИЕ_ВДОЛЬ_ХОДА) {
			boolean deep = Terrain.wet(level, to.method_10074());
			double ownCost = deep ? SWIM_COST : WADE_COST;
			class_243 current = Terrain.sweep(level, from).method_1019(Terrain.sweep(level, to));
			double ddx = to.method_10263() - from.method_10263();
			double ddz = to.method_10260() - from.method_10260();
			double path = Math.sqrt(ddx * ddx + ddz * ddz);
			if (current.method_1027() < 1e-6 || path < 1e-6) return ownCost;
			double along = (ddx * current.field_1352 + ddz * current.field_1350) / (path * current.method_1033());
			double k = ДОЛЯ_ТЕЧЕНИЯ * 0.014 / (deep ? 0.02 : 0.0114);
			return ownCost / Math.max(0.2, 1 + k * along); // Faster with the current, slower against it.
		}
		class_243 flow = Terrain.sweep(level, to);
		if (flow.method_1027() < 1e-6) return Terrain.wet(level, to.method_10074()) ? SWIM_COST : WADE_COST;
		double dx = to.method_10263() - from.method_10263();
		double dz = to.method_10260() - from.method_10260();
		double way = Math.sqrt(dx * dx + dz * dz);
		if (way < 1e-6) return SWIM_COST * weaker(CURRENT);
		double cos = (dx * flow.field_1352 + dz * flow.field_1350) / (way * flow.method_1033());
		return SWIM_COST * weaker(Math.abs(cos) >= ALONG_ENOUGH ? CURRENT : ACROSS);
	}

	/** What water adds over walking one cell; half when only one of the cells is wet. */
	private static double wetExtra(class_1922 level, class_2338 from, class_2338 to, Body body) {
		boolean here = Terrain.wet(level, from);
		boolean there = Terrain.wet(level, to);
		if (!here && !there) return 0;
		if (fearOnEntry) {
			// The entry toll is paid apart: only the swimming itself counts here.
			double honest = swimCost(level, from, to) - body.walkCost();
			if (honest >= NO_WAY) return NO_WAY;
			return (here && there ? honest : honest / 2) + waterColumnToll(level, to);
		}
		double dearer = swimCost(level, from, to) + fear - body.walkCost();
		if (dearer >= NO_WAY) return NO_WAY;
		if (here && there) return dearer + waterColumnToll(level, to);
		return dearer / 2 + waterColumnToll(level, to);
	}

	/** The extra ticks of a cell of water two high with no water below it. */
	private static double waterColumnToll(class_1922 level, class_2338 to) {
		return ВОДА_ЧИНИТЬ && Terrain.wet(level, to) && Terrain.wet(level, to.method_10084()) && !Terrain.wet(level, to.method_10074())
				? WATER_COLUMN_TOLL : 0;
	}

	/** The extra ticks of climbing out of water onto a bank, or no way if it is too high. */
	private static double bankToll(class_1922 level, class_2338 from, class_2338 to) {
		if (!Terrain.wet(level, from) || Terrain.wet(level, to)) return 0; // Not out of water.
		double rise = Terrain.footHeight(level, to) - Terrain.footHeight(level, from);
		if (rise <= BANK_LIP) return BANK_COST;
		return rise <= BANK_TOP ? BANK_COST : NO_WAY;
	}

	/** Whether the bank out of water is too high to climb. */
	private static boolean trapped(class_1922 level, class_2338 from, class_2338 to) {
		return bankToll(level, from, to) >= NO_WAY;
	}

	/** A step sideways between a ladder or vine and the ground, from the top or foot of a ladder or onto one. */
	private static void rungStep(class_1922 level, class_2338 at, class_2338 ahead, class_2350 side, Body body,
			List<Move> out) {
		if (!Terrain.climbSafe(level, at) || Terrain.climbTop(level, at) || Terrain.climbFoot(level, at)) {
			if (Terrain.standable(level, ahead, body.height()) && headroom(level, at, ahead, body)) {
				if (Math.abs(rise(level, at, ahead)) > body.stepHeight()) return;
				out.add(new Move(at, ahead, body.walkCost() + CLIMB_STEP + perch(level, ahead), Move.Kind.LADDER));
			}
		}
	}

	/** The extra cost of stepping onto narrow ground. */
	private static double perch(class_1922 level, class_2338 to) {
		class_2338 under = Terrain.support(level, to);
		return Terrain.narrow(level, under) || Terrain.narrow(level, to) ? NARROW_STEP : 0;
	}

	/** A drop down the open column ahead to the first floor, deeper than MAX_FALL only into water. */
	private static void descend(class_1922 level, class_2338 at, class_2338 ahead, class_2350 side, Body body,
			List<Move> out) {
		for (int depth = 1; depth <= WATER_FALL; depth++) {
			class_2338 below = ahead.method_10087(depth);
			class_2680 state = level.method_8320(below);
			if (Terrain.standable(level, below, body.height(), state)) {
				if (depth > MAX_FALL && !Terrain.wet(state))
					return; // Too deep a fall onto dry ground.
				if (headroom(level, at, below, body)) offer(out, classify(level, at, below, side, body, body.walkCost(), Move.Kind.WALK));
				return;
			}
			if (!Terrain.passable(level, below, state)) return;
		}
	}

	/** The cells of the column at 'at' that intrude between 'low' and 'high', door halves included. */
	private static void column(class_1922 level, class_2338 at, double low, double high, List<class_2338> out) {
		for (int y = (int) Math.floor(low); y <= (int) Math.floor(high); y++) {
			class_2338 cell = new class_2338(at.method_10263(), y, at.method_10260());
			if (Terrain.intrudes(level, cell, low, high)) out.add(cell);
		}
		twins(level, out);
	}

	/** Adds the other half of every door in the list. */
	private static void twins(class_1922 level, List<class_2338> out) {
		for (int i = out.size() - 1; i >= 0; i--) {
			class_2338 twin = Terrain.doorTwin(level, out.get(i));
			if (twin != null && !out.contains(twin)) out.add(twin);
		}
	}

	/** The price of clearing the column at 'at' between 'low' and 'high', or no way. */
	private static double clearing(class_1922 level, class_2338 at, double low, double high, Digging digs) {
		List<class_2338> blocked = new ArrayList<>(3);
		column(level, at, low, high, blocked);
		double price = 0;
		for (class_2338 cell : blocked) {
			class_2338 twin = Terrain.doorTwin(level, cell);
			if (twin != null && blocked.indexOf(twin) < blocked.indexOf(cell)) continue; // A door is paid for once.
			double ticks = price(level, cell, digs);
			if (ticks >= NO_WAY) return NO_WAY;
			price += ticks;
		}
		return price + fallen(level, blocked, digs);
	}

	/** The price of breaking a cell, or no way. */
	private static double price(class_1922 level, class_2338 cell, Digging digs) {
		class_2680 state = level.method_8320(cell);
		if (Terrain.leaky(level, cell, state)) return NO_WAY;
		if (!digs.lets(cell, state)) return NO_WAY;
		double ticks = Breaking.ticks(level, cell, state, digs.kit().best(state), digs.mining(), digs.haste(), true);
		return ticks >= NO_WAY ? ticks : ticks + tax(state);
	}

	/** The price of breaking the falling blocks that would drop into the broken cells, or no way. */
	private static double fallen(class_1922 level, List<class_2338> cells, Digging digs) {
		double price = 0;
		for (class_2338 cell : cells) {
			class_2338 up = cell.method_10084();
			if (cells.contains(up)) continue; // Already broken itself.
			for (int i = 0; i < 32; i++) {
				class_2680 state = level.method_8320(up);
				if (!(state.method_26204() instanceof class_2346)) break;
				if (!digs.lets(up, state)) return NO_WAY;
				double ticks = Breaking.ticks(level, up, state, digs.kit().best(state), digs.mining(), digs.haste(), true);
				if (ticks >= NO_WAY) return NO_WAY;
				price += ticks + tax(state);
				up = up.method_10084();
			}
		}
		return price;
	}

	/** The extra ticks of breaking a block: little for the listed tags, much for the rest. */
	private static double tax(class_2680 state) {
		if (state.method_26164(class_3481.field_25806) || state.method_26164(class_3481.field_25807)
				|| state.method_26164(class_3481.field_28992) || state.method_26164(class_3481.field_28993)
				|| state.method_26164(class_3481.field_29822) || state.method_26164(class_3481.field_15466)
				|| state.method_26164(class_3481.field_29823) || state.method_26164(class_3481.field_36265)
				|| state.method_26164(class_3481.field_15503) || state.method_27852(class_2246.field_10255)) return WILD_TAX;
		if (state.method_26164(class_3481.field_29193) || state.method_26164(class_3481.field_28988)
				|| state.method_26164(class_3481.field_29195) || state.method_26164(class_3481.field_23062)
				|| state.method_26164(class_3481.field_28990) || state.method_26164(class_3481.field_28991)
				|| state.method_26164(class_3481.field_28989) || state.method_26164(class_3481.field_29194)) return WILD_TAX;
		return MADE_TAX;
	}

	/** The cells a walk from 'from' to 'to' has to break. */
	public static void broken(class_1922 level, class_2338 from, class_2338 to, double height, List<class_2338> out) {
		broken(level, from, to, height, 0.6, Move.Kind.WALK, out);
	}

	/** The cells a move of the given kind from 'from' to 'to' has to break. */
	public static void broken(class_1922 level, class_2338 from, class_2338 to, double height, double width, Move.Kind kind,
			List<class_2338> out) {
		if (kind == Move.Kind.DRY_SHAFT) { // Only the first solid cell below, once the shaft's top is air.
			if (level.method_8320(from).method_26215() && level.method_8320(from.method_10084()).method_26215())
				for (class_2338 cell = from.method_10074(); cell.method_10264() >= to.method_10264(); cell = cell.method_10074())
					if (!level.method_8320(cell).method_26220(level, cell).method_1110()) {
						out.add(cell);
						return;
					}
			return;
		}
		if (kind == Move.Kind.DOOR) return;
		if (kind == Move.Kind.LADDER) {
			rungBlocked(level, from, from, to, height, out);
			return;
		}
		if (kind == Move.Kind.JUMP || kind == Move.Kind.DROP) {
			if (kind == Move.Kind.JUMP) corridor(level, from, to, height, width, out);
			else slide(level, from, to, height, width, out);
			landing(level, to, height, out);
			return;
		}
		if (to.method_10264() < from.method_10264()) {
			column(level, to, Terrain.footHeight(level, to), Terrain.footHeight(level, from) + height, out);
			return;
		}
		double floor = Terrain.footHeight(level, to);
		column(level, to, floor, floor + height, out);
		if (to.method_10264() > from.method_10264()) column(level, from, floor, floor + height, out);
	}

	/** Adds the cells of the landing that still block standing once the flight's cells are broken. */
	private static void landing(class_1922 level, class_2338 to, double height, List<class_2338> out) {
		if (Terrain.door(level, to) || Terrain.shutGate(level, to) || Terrain.climbable(level, to)) return;
		class_1922 after = out.isEmpty() ? level : new Carved(level, Set.copyOf(out));
		if (Terrain.standable(after, to, height)) return;
		List<class_2338> lift = new ArrayList<>(3);
		column(after, to, to.method_10264(), to.method_10264() + height, lift);
		for (class_2338 each : lift) if (!out.contains(each)) out.add(each);
	}

	/** Climbing up onto the cell above the one ahead, breaking what is in the way. */
	private static void climb(class_1922 level, class_2338 at, class_2350 side, Body body, List<Move> out) {
		Digging digs = body.digging();
		if (!digs.allowed()) return;
		if (Terrain.climbable(level, at)) return;
		class_2338 ahead = at.method_10093(side);
		class_2338 up = ahead.method_10084();
		if (!Terrain.supported(level, up)) return;
		double floor = Terrain.footHeight(level, up);
		double head = floor + body.height();
		double price = clearing(level, at, floor, head, digs); // Above the body...
		if (price >= NO_WAY) return;
		double there = clearing(level, up, floor, head, digs); // ...and where it lands.
		if (there >= NO_WAY) return;
		price += there;
		if (price <= 0) return; // Nothing to break: an ordinary step.
		double rise = floor - Terrain.footHeight(level, at);
		if (rise > JUMP_HEIGHT) return;
		double cost = body.walkCost() + price + (rise > body.stepHeight() ? body.jumpCost() : 0);
		out.add(new Move(at, up, cost, Move.Kind.ASCEND));
	}

	/** Digging through the cell ahead, or down into the column ahead to the first floor within LOOK_DOWN. */
	private static void dig(class_1922 level, class_2338 at, class_2338 ahead, class_2350 side, Body body, List<Move> out) {
		Digging digs = body.digging();
		if (!digs.allowed()) return;
		if (Terrain.supported(level, ahead)) {
			double floor = Terrain.footHeight(level, ahead);
			double price = clearing(level, ahead, floor, floor + body.height(), digs);
			if (price >= NO_WAY || price <= 0) return;
			double rise = floor - Terrain.footHeight(level, at);
			if (rise > JUMP_HEIGHT) return;
			double wet = intoWater(level, at, ahead, body);
			if (wet >= NO_WAY) return;
			double cost = body.walkCost() + price + wet + (rise > body.stepHeight() ? body.jumpCost() : 0);
			out.add(new Move(at, ahead, cost, Move.Kind.DIG));
			return;
		}
		for (int depth = 1; depth <= LOOK_DOWN; depth++) {
			class_2338 below = ahead.method_10087(depth);
			if (!Terrain.passable(level, below)) return;
			if (!Terrain.supported(level, below)) continue;
			double price = clearing(level, below, Terrain.footHeight(level, below), Terrain.footHeight(level, at) + body.height(), digs);
			if (price >= NO_WAY || price <= 0) return;
			offer(out, digging(classify(level, at, below, side, body, body.walkCost() + price, Move.Kind.WALK)));
			return;
		}
	}

	/** A step down into the cell below the one ahead, dug out first. */
	private static void stair(class_1922 level, class_2338 at, class_2338 ahead, class_2350 side, Body body, List<Move> out) {
		Digging digs = body.digging();
		if (!digs.allowed()) return;
		class_2338 step = ahead.method_10074();
		if (Terrain.passable(level, step)) return;
		if (!Terrain.supported(level, step)) return;
		List<class_2338> lift = new ArrayList<>(3);
		column(level, step, step.method_10264(), Terrain.footHeight(level, at) + body.height(), lift);
		if (lift.isEmpty()) return;
		double price = 0;
		for (class_2338 cell : lift) {
			if (!reachable(at, cell, body)) return;
			double ticks = price(level, cell, digs);
			if (ticks >= NO_WAY) return;
			price += ticks;
		}
		price += fallen(level, lift, digs);
		if (price >= NO_WAY) return;
		class_1922 after = new Carved(level, Set.copyOf(lift));
		if (!Terrain.standable(after, step, body.height())) return;
		Move made = classify(after, at, step, side, body, body.walkCost() + price, Move.Kind.WALK);
		if (made != null) out.add(digging(made).breaking(lift));
	}

	/** Breaking the floor underfoot and dropping into its cell. */
	private static void underfoot(class_1922 level, class_2338 at, Body body, List<Move> out) {
		Digging digs = body.digging();
		if (!digs.underfoot()) return;
		class_2338 floor = at.method_10074();
		if (Terrain.passable(level, floor)) return; // Nothing to break.
		double ticks = price(level, floor, digs);
		if (ticks >= NO_WAY) return;
		// Without digging allowed, only quick breaks, unless the cell is in the own set.
		if (!digs.allowed() && ticks > ПОД_СЕБЯ_БЫСТРО && !digs.own().contains(floor)) return;
		// Without digging allowed, and not in the own set, only where the floor has an open side.
		if (!digs.allowed() && !digs.own().contains(floor) && !roomy(level, floor)) return;
		if (!Terrain.standable(new Carved(level, Set.of(floor)), floor, body.height())) return;
		out.add(new Move(at, floor, body.walkCost() + ticks + ПОД_СЕБЯ_БЫСТРО * body.walkCost(), Move.Kind.DIG)
			.breaking(List.of(floor)));
	}

	/** Whether a side of the cell is passable or in the tag checked here. */
	private static boolean roomy(class_1922 level, class_2338 cell) {
		for (class_2350 side : class_2350.class_2353.field_11062) {
			class_2338 near = cell.method_10093(side);
			if (Terrain.passable(level, near) || level.method_8320(near).method_26164(class_3481.field_15503)) return true;
		}
		return false;
	}

	private static Move digging(Move move) {
		return move == null ? null : new Move(move.from(), move.to(), move.cost(), Move.Kind.DIG);
	}

	/** Diagonal steps, with both side cells open and no doors, gates or ladders around. */
	private static void diagonals(class_1922 level, class_2338 at, Body body, List<Move> out) {
		for (class_2350 first : class_2350.class_2353.field_11062) {
			class_2350 second = first.method_10170();
			class_2338 corner = at.method_10093(first).method_10093(second);
			if (Terrain.door(level, corner)
					|| Terrain.door(level, at)
					|| Terrain.door(level, at.method_10093(first))
					|| Terrain.door(level, at.method_10093(second))
					|| Terrain.shutGate(level, corner)
					|| Terrain.shutGate(level, at.method_10093(first))
					|| Terrain.shutGate(level, at.method_10093(second))
					|| Terrain.climbable(level, corner)
					|| Terrain.climbable(level, at)
					|| trapped(level, at, corner)) continue;
			if (!Terrain.standable(level, corner, body.height())) continue;
			if (!Terrain.fits(level, at.method_10093(first), body.height()) || !Terrain.fits(level, at.method_10093(second), body.height())) continue;
			if (Math.abs(rise(level, at, corner)) > body.stepHeight()) continue;
			if (!headroom(level, at, corner, body)) continue;
			// Water costs as much as a straight move's, times the diagonal's length.
			out.add(new Move(at, corner,
					body.diagonalCost() + wetExtra(level, at, corner, body) * 1.4142
						+ entryToll(level, at, corner, body),
					Move.Kind.DIAGONAL));
		}
	}

	private static void offer(List<Move> out, Move move) {
		if (move != null) out.add(move);
	}

	/** How much higher the feet stand at 'to' than at 'from'. */
	private static double rise(class_1922 level, class_2338 from, class_2338 to) {
		return Terrain.footHeight(level, to) - Terrain.footHeight(level, from);
	}

	private static boolean headroom(class_1922 level, class_2338 from, class_2338 to, Body body) {
		return Terrain.enters(level, to, Terrain.footHeight(level, from) + body.height())
				&& Terrain.enters(level, from, Terrain.footHeight(level, to) + body.height());
	}

	/** A move from 'from' to 'to' as a flat step, a climb or a descent, with its costs; null if impossible. */
	private static Move classify(class_1922 level, class_2338 from, class_2338 to, class_2350 side, Body body, double base, Move.Kind flat) {
		if (trapped(level, from, to)) return null;
		double narrow = perch(level, to) + wetExtra(level, from, to, body) + entryToll(level, from, to, body);
		double rise = rise(level, from, to);
		double bank = bankToll(level, from, to);
		if (bank > 0) return new Move(from, to, base + narrow + bank, flat);
		if (rise > body.stepHeight()) {
			class_2338 support = Terrain.support(level, to);
			double lip = support.method_10264() + Terrain.edgeHeight(level, support, side.method_10153());
			// The climb is measured at the edge facing the body.
			double climb = lip - Terrain.footHeight(level, from);
			if (climb <= body.stepHeight()) return new Move(from, to, base + narrow, flat);
			if (climb > JUMP_HEIGHT) return null;
			return new Move(from, to, base + body.jumpCost() + narrow, Move.Kind.ASCEND);
		}
		if (rise < -body.stepHeight()) {
			if (-rise > MAX_FALL && !Terrain.wet(level, to))
				return null; // Too deep a fall onto dry ground.
			return new Move(from, to, Math.max(base, fallTicks(-rise)) + narrow, Move.Kind.DESCEND);
		}
		return new Move(from, to, base + narrow, flat);
	}

	/** How far a body falls in the given ticks. */
	public static double fallAfter(double ticks) {
		double sum = 0;
		int whole = (int) Math.floor(ticks);
		for (int t = 1; t <= whole && t < 200; t++) sum += (Math.pow(0.98, t) - 1) * -3.92;
		double rest = ticks - whole;
		if (rest > 0 && whole < 200) sum += rest * (Math.pow(0.98, whole + 1) - 1) * -3.92;
		return sum;
	}

	/** The ticks of free fall over a drop, fractional at the end. */
	public static double fallTicks(double blocks) {
		if (blocks <= 0) return 0;
		double left = blocks;
		int ticks = 0;
		while (ticks < 200) {
			ticks++;
			double perTick = (Math.pow(0.98, ticks) - 1) * -3.92;
			if (left <= perTick) return ticks - 1 + left / perTick;
			left -= perTick;
		}
		return ticks;
	}

}
