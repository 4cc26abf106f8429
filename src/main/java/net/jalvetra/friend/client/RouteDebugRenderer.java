/*
 * Keeps the latest route report per planner in a static map and draws each stored route in the
 * world while the display mode is on. accept stores or drops reports and, when the view is on,
 * posts planning timing to the action bar. render walks the map each frame, finds the mob from the
 * entity id held in the key's upper bits, and hands the route to draw. draw lays a white line
 * through the steps and a tinted box on each step. It also collects outlines for the blocks that
 * Moves.broken reports for each leg, which siding draws over the terrain after the batched boxes
 * are flushed.
 */
package net.jalvetra.friend.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.jalvetra.friend.debug.RouteReport;
import net.jalvetra.friend.entity.ModEntities;
import net.jalvetra.friend.move.Move;
import net.jalvetra.friend.move.Moves;
import net.jalvetra.friend.move.Terrain;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1297;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_757;
import net.minecraft.class_863;

/**
 * Client-side view of planned routes: a line through the steps, a box per step coloured by the
 * move that reaches it, and outlines of the blocks each move has to break.
 */
@Environment(EnvType.CLIENT)
public final class RouteDebugRenderer {
	/**
	 * The render layer drawStrip writes the route line into and then flushes by name.
	 */
	private static final class_1921 LINES = class_1921.method_49043(3.0);

	/** The live route per planner, keyed by {@code entityId << 8 | channel}. */
	private static final Map<Long, RouteReport> ROUTES = new HashMap<>();
	/** 0 off, 1 routes, 2 routes with step numbers. */
	private static int mode;

	private RouteDebugRenderer() {}

	/**
	 * Steps to the next display mode.
	 *
	 * @return the new mode
	 */
	public static int cycle() {
		// Wraps 0→1→2→0, so from mode 2 the next call returns 0 and turns the view off; accept
		// keeps filling ROUTES while the view is off.
		mode = (mode + 1) % 3;
		return mode;
	}

	/** Files a report; an empty route removes the planner's entry. */
	public static void accept(RouteReport report) {
		// The emptiness check runs first, so every route held in ROUTES has at least one step.
		if (report.steps().isEmpty()) {
			ROUTES.remove(key(report));
		} else {
			ROUTES.put(key(report), report);
			clock(report);
		}
	}

	private static long key(RouteReport report) {
		// The entity id goes in the upper bits and the channel in the low byte. For example, id 5
		// on channel 2 gives 5·256+2 = 1282, and render gets 5 back with >> 8. The cast to long
		// happens before the shift, so large ids keep their high bits.
		return (long) report.entityId() << 8 | report.channel() & 0xFF;
	}

	/** Shows how long the plan took while the view is on. */
	private static void clock(RouteReport report) {
		// A cell count of zero or less returns here, which also keeps the division below from
		// dividing by zero.
		if (mode == 0 || report.cells() <= 0) return;
		class_310 client = class_310.method_1551();
		if (client.field_1724 == null) return;
		// For example, 4.0 ms over 800 cells is 4000 µs / 800 = 5.0 µs per cell.
		double microsPerCell = report.millis() * 1000.0 / report.cells();
		client.field_1724.method_7353(class_2561.method_43470(String.format("%s  %.1f мс · %d клеток · %.0f мкс/клетка",
				report.channel() == 1 ? "Указка:" : "Ходок:", report.millis(), report.cells(), microsPerCell)),
				true); // action bar
	}

	/**
	 * Clears every stored route; apart from this, entries leave the map only through empty
	 * reports.
	 */
	public static void forget() {
		ROUTES.clear();
	}

	public static void render(WorldRenderContext context) {
		if (mode == 0 || ROUTES.isEmpty()) return;

		class_310 client = class_310.method_1551();
		class_4587 matrices = context.matrixStack();
		if (client.field_1687 == null || matrices == null) return;
		class_243 camera = context.camera().method_19326();
		class_4597 consumers = context.consumers();
		for (Map.Entry<Long, RouteReport> entry : ROUTES.entrySet()) {
			// A route whose mob is not in the client world is skipped but stays in the map, so it
			// shows again once the mob is present.
			class_1297 mob = client.field_1687.method_8469((int) (entry.getKey() >> 8));
			if (mob == null) continue;
			RouteReport report = entry.getValue();
			// A negative step index marks a route with no progress yet; this changes both where
			// the line starts and the tile shape.
			boolean preview = report.step() < 0;
			// Channel 2 routes are drawn in one colour as cubes, with no broken-block pass.
			boolean move = report.channel() == 2;

			matrices.method_22903();
			// Labels are drawn before the camera offset is applied.
			if (report.goal() != null) {
				class_2338 g = report.goal();
				class_863.method_23105(matrices, consumers, "ЦЕЛЬ", g.method_10263() + 0.5, g.method_10264() + 1.2,
						g.method_10260() + 0.5, -1);
			}
			// Labels count from 0, the same index draw uses, so label 0 sits on the start step.
			if (mode == 2) {
				List<class_2338> labels = report.steps();
				for (int i = 0; i < labels.size(); i++) {
					class_2338 p = labels.get(i);
					class_863.method_23105(matrices, consumers, String.valueOf(i),
							p.method_10263() + 0.5, floor(p) + 0.35, p.method_10260() + 0.5, -1);
				}
			}
			matrices.method_22909();

			matrices.method_22903();
			// From here on, positions are world coordinates minus the camera position.
			matrices.method_22904(-camera.field_1352, -camera.field_1351, -camera.field_1350);

			// A route without progress starts at its first step, otherwise at the mob.
			class_2338 anchor = report.steps().isEmpty() ? null : report.steps().get(0);
			// For example, a preview whose first step is (10, 64, 3) starts at (10.5, 64.2, 3.5);
			// other routes start half a block above the mob's position.
			class_243 base = !preview || anchor == null
					? mob.method_19538().method_1031(0.0, 0.5, 0.0)
					: new class_243(anchor.method_10263() + 0.5, anchor.method_10264() + 0.2, anchor.method_10260() + 0.5);
			draw(matrices, consumers, report, base, move, preview);
			matrices.method_22909();
		}
	}

	/**
	 * The single colour used for every step of a channel 2 route.
	 */
	private static final float[] HUMAN = {0.75F, 0.45F, 1.0F};

	/**
	 * @param preview the route has no progress yet, so its steps are drawn over their footing
	 */
	private static void draw(class_4587 matrices, class_4597 consumers, RouteReport report, class_243 eye,
			boolean move, boolean preview) {
		List<class_2338> steps = report.steps();

		// Outline boxes and thread segments are only collected here; siding draws them after the
		// flush at the end.
		List<Ghost> siding = new ArrayList<>();
		List<class_243[]> limbs = new ArrayList<>();
		// Reused for each leg so that Moves.broken always fills an empty list.
		List<class_2338> shaded = new ArrayList<>(3); // cleared per leg
		List<class_243> spine = new ArrayList<>(steps.size() + 1);
		spine.add(eye);
		// The line runs from the start point through each step's centre, 0.2 above its foot
		// height.
		for (class_2338 step : steps) spine.add(new class_243(step.method_10263() + 0.5, floor(step) + 0.2, step.method_10260() + 0.5));
		drawStrip(matrices, consumers, spine);

		for (int i = 0; i < steps.size(); i++) {
			// Steps at or before report.step() are already reached and drawn faint (alpha 0.15);
			// later steps use 0.55. In a preview, step() is negative, so no step counts as
			// reached.
			boolean anchored = i <= report.step();
			// A step takes the colour of the move that reaches it; the start is white.
			float[] tint = move ? HUMAN : i == 0 ? START : colorOf(kindAt(report, i - 1));
			class_2338 step = steps.get(i);
			// Channel 2 routes use a box built from the whole block, previews use a slab as wide
			// as the footing, and other routes use a small centred tile.
			class_238 tile = move
					? new class_238(step).method_1011(0.25)
					: preview ? footing(step) : tile(step);
			class_863.method_23102(matrices, consumers, tile,
					tint[0], tint[1], tint[2], move ? 0.55F : anchored ? 0.15F : 0.55F);

			if (i > 0 && !move) {
				class_2338 prev = steps.get(i - 1);
				shaded.clear();
				// The stored kind is used as an ordinal into Move.Kind.values(), and the walker's
				// height and width size the body that must pass between prev and step.
				Moves.broken(class_310.method_1551().field_1687, prev, step, height(), width(),
						Move.Kind.values()[kindAt(report, i - 1)], shaded);
				if (!shaded.isEmpty()) {
					for (class_2338 cell : shaded) {
						siding.add(new Ghost(new class_238(cell).method_1014(0.006), DIGGING));
					}
					// The step entered once the blocks are broken, and a thread leading to it.
					siding.add(new Ghost(new class_238(step.method_10263() + 0.18, step.method_10264() + 0.03,
							step.method_10260() + 0.18, step.method_10263() + 0.82, step.method_10264() + 0.09,
							step.method_10260() + 0.82), WALK_THROUGH));
					// The thread starts at prev's foot height and ends at step's block y, both
					// raised by 0.06.
					limbs.add(new class_243[] {
							new class_243(prev.method_10263() + 0.5, floor(prev) + 0.06, prev.method_10260() + 0.5),
							new class_243(step.method_10263() + 0.5, step.method_10264() + 0.06, step.method_10260() + 0.5)});
				}
			}
		}

		if (report.goal() != null) {
			// The goal gets a white box at alpha 0.35 on top of the step boxes.
			class_863.method_23102(matrices, consumers, new class_238(report.goal()).method_1011(0.2),
					1.0F, 1.0F, 1.0F, 0.35F);
		}
		// Flush the batched boxes before drawing the outlines directly.
		if (consumers instanceof class_4597.class_4598 batch) batch.method_22993();

		siding(matrices, siding, limbs);
	}

	private static int kindAt(RouteReport report, int move) {
		// An index outside kinds falls back to 0, so a short kinds list gives its missing steps
		// colorOf(0).
		return move >= 0 && move < report.kinds().size() ? report.kinds().get(move) : 0;
	}

	/** The foot height in a cell, or its block y without a world. */
	private static double floor(class_2338 pos) {
		class_310 client = class_310.method_1551();
		// Without a world, the block's own y is used, so tiles sit on the block's bottom face.
		return client.field_1687 == null ? pos.method_10264() : Terrain.footHeight(client.field_1687, pos);
	}

	private static class_238 tile(class_2338 pos) {
		double y = floor(pos);
		// The tile is inset 0.2 on each side, giving a 0.6-wide, 0.1-thick plate lifted 0.02 above
		// the foot height.
		return new class_238(pos.method_10263() + 0.2, y + 0.02, pos.method_10260() + 0.2, pos.method_10263() + 0.8,
				y + 0.12, pos.method_10260() + 0.8);
	}

	/** A slab spanning as far as the footing reaches in each horizontal direction. */
	private static class_238 footing(class_2338 pos) {
		class_310 client = class_310.method_1551();
		if (client.field_1687 == null) {
			return tile(pos);
		}
		double y = floor(pos);
		// Each reach is measured from the cell centre. Reaches of 0.5 in every direction give a
		// slab covering exactly the block, and larger reaches let it overhang onto neighbours.
		double east = Terrain.footingReach(client.field_1687, pos, 1.0, 0.0);
		double west = Terrain.footingReach(client.field_1687, pos, -1.0, 0.0);
		double south = Terrain.footingReach(client.field_1687, pos, 0.0, 1.0);
		double north = Terrain.footingReach(client.field_1687, pos, 0.0, -1.0);
		return new class_238(pos.method_10263() + 0.5 - west, y + 0.02, pos.method_10260() + 0.5 - north,
				pos.method_10263() + 0.5 + east, y + 0.14, pos.method_10260() + 0.5 + south);
	}

	private static final float[] START = {1.0F, 1.0F, 1.0F};

	private static float[] colorOf(int kind) {
		// Kinds 0 to 4 each get their own colour; any other value falls to the same brown as
		// DIGGING.
		switch (kind) {
			case 0:
				return new float[] {0.25F, 1.0F, 0.35F};
			case 1:
				return new float[] {0.3F, 0.8F, 1.0F};
			case 2:
				return new float[] {1.0F, 0.9F, 0.2F};
			case 3:
				return new float[] {1.0F, 0.55F, 0.15F};
			case 4:
				return new float[] {1.0F, 0.2F, 0.5F};
			default:
				return new float[] {0.62F, 0.42F, 0.22F};
		}
	}

	@Environment(EnvType.CLIENT)
	private record Ghost(class_238 cell, float[] tint) {}

	private static final float[] WALK_THROUGH = {1.0F, 1.0F, 1.0F};
	private static final float[] DIGGING = {0.62F, 0.42F, 0.22F};

	/**
	 * The walker entity type's dimensions, passed to Moves.broken as the body to clear.
	 */
	private static double height() { return ModEntities.WALKER.method_18386().comp_2186(); }
	private static double width() { return ModEntities.WALKER.method_18386().comp_2185(); }

	/** Outlines the ghost boxes and threads in one batch, on top of the world. */
	private static void siding(class_4587 matrices, List<Ghost> cells, List<class_243[]> threads) {
		// Returns before touching render state when there is nothing to outline.
		if (cells.isEmpty() && threads.isEmpty()) return;
		RenderSystem.enableBlend();
		RenderSystem.blendFuncSeparate(GlStateManager.class_4535.SRC_ALPHA,
				GlStateManager.class_4534.ONE_MINUS_SRC_ALPHA, GlStateManager.class_4535.ONE,
				GlStateManager.class_4534.ZERO);
		RenderSystem.lineWidth(3.0F);
		// Every state set here is undone at the end of this method, so a new setting needs a
		// matching reset there.
		RenderSystem.depthMask(false);
		RenderSystem.disableCull();
		// always on top: the outlines show through the terrain
		RenderSystem.disableDepthTest();
		RenderSystem.setShader(class_757::method_34535);

		// One buffer holds every box edge and thread and is drawn with a single call below.
		class_287 fills = class_289.method_1348().method_60827(class_293.class_5596.field_27377, class_290.field_29337);
		for (Ghost ghost : cells) {
			edges(fills, matrices, ghost.cell(), ghost.tint());
		}
		for (class_243[] s : threads) {
			edge(fills, matrices, s[0].field_1352, s[0].field_1351, s[0].field_1350, s[1].field_1352,
					s[1].field_1351, s[1].field_1350, WALK_THROUGH);
		}
		class_286.method_43433(fills.method_60800());

		RenderSystem.enableDepthTest();
		RenderSystem.enableCull();
		RenderSystem.depthMask(true);
		RenderSystem.disableBlend();
	}

	/** The twelve edges of a box. */
	private static void edges(class_287 buffer, class_4587 matrices, class_238 cell, float[] tint) {
		// The four corners of the box's horizontal rectangle, in order around it. Each i adds the
		// bottom edge, the top edge and the vertical edge at corner a: 4 × 3 = 12 edges.
		double[][] corners = {{cell.field_1323, cell.field_1321}, {cell.field_1320, cell.field_1321},
				{cell.field_1320, cell.field_1324}, {cell.field_1323, cell.field_1324}};
		for (int i = 0; i < 4; i++) {
			double[] a = corners[i];
			double[] b = corners[(i + 1) % 4];
			edge(buffer, matrices, a[0], cell.field_1322, a[1], b[0], cell.field_1322, b[1], tint);
			edge(buffer, matrices, a[0], cell.field_1325, a[1], b[0], cell.field_1325, b[1], tint);
			edge(buffer, matrices, a[0], cell.field_1322, a[1], a[0], cell.field_1325, a[1], tint);
		}
	}

	/** One line segment; its normal is the line direction. Degenerate segments are skipped. */
	private static void edge(class_287 buffer, class_4587 matrices, double x1, double y1, double z1, double x2,
			double y2, double z2, float[] tint) {
		double dx = x2 - x1;
		double dy = y2 - y1;
		double dz = z2 - z1;
		double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
		// A zero-length segment is skipped because the normal below would divide by zero.
		if (len < 1e-09) {
			return;
		}
		float nx = (float) (dx / len);
		float ny = (float) (dy / len);
		float nz = (float) (dz / len);
		class_4587.class_4665 pose = matrices.method_23760();
		buffer.method_56824(pose, (float) x1, (float) y1, (float) z1).method_22915(tint[0], tint[1], tint[2], 1.0F)
				.method_60831(pose, nx, ny, nz);
		buffer.method_56824(pose, (float) x2, (float) y2, (float) z2).method_22915(tint[0], tint[1], tint[2], 1.0F)
				.method_60831(pose, nx, ny, nz);
	}

	private static void drawStrip(class_4587 matrices, class_4597 consumers, List<class_243> points) {
		drawStrip(matrices, consumers, points, null);
	}

	/** A line strip through the points, white when no colour is given, flushed right away. */
	private static void drawStrip(class_4587 matrices, class_4597 consumers, List<class_243> points, float[] rgb) {
		if (points.size() < 2) {
			return;
		}
		class_4588 lines = consumers.getBuffer(LINES);
		class_4587.class_4665 pose = matrices.method_23760();
		for (int i = 0; i < points.size(); i++) {
			class_243 point = points.get(i);
			// The last point uses itself as next, so its direction is zero. The same happens for
			// repeated points, and both fall back to an upward normal.
			class_243 next = points.get(Math.min(i + 1, points.size() - 1));
			class_243 normal = next.method_1020(point);
			normal = normal.method_1027() < 1e-06 ? new class_243(0.0, 1.0, 0.0) : normal.method_1029();
			lines.method_56824(pose, (float) point.field_1352, (float) point.field_1351, (float) point.field_1350)
					.method_22915(rgb == null ? 1.0F : rgb[0], rgb == null ? 1.0F : rgb[1], rgb == null ? 1.0F : rgb[2],
							0.9F)
					.method_60831(pose, (float) normal.field_1352, (float) normal.field_1351, (float) normal.field_1350);
		}
		// Flushed only when the consumers are this batch type; other providers draw the strip on
		// their own schedule.
		if (consumers instanceof class_4597.class_4598 batch) {
			batch.method_22994(LINES);
		}
	}
}
