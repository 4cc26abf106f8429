/*
 * Item that marks a box with two block clicks and saves a world slice on use. Corners live in
 * BOXES per player UUID, shared by all Frame instances, and each change is sent to the player as a
 * BoxReport. Saving needs both corners, a route from Wand.lastPair whose ends lie inside the box,
 * and a box within the cell limit; then Cut.write records the slice and the result is reported and
 * logged.
 */
package net.jalvetra.friend.item;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.debug.BoxReport;
import net.jalvetra.friend.debug.Cut;
import net.jalvetra.friend.move.Moves;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/**
 * Рамка — записывает срез мира.
 *
 * <ul>
 *   <li>Клик по блоку ставит угол: первый — A, второй — B, следующий
 *       начинает заново с A. С шифтом — сбросить выделение.</li>
 *   <li>Правый клик записывает срез коробки вместе с последним
 *       маршрутом Указки; начало и цель должны лежать внутри рамки.</li>
 * </ul>
 */
public class Frame extends class_1792 {

	/** Выделенные углы коробки по игрокам. */
	private static final Map<UUID, class_2338[]> BOXES = new HashMap<>();

	public Frame(class_1792.class_1793 properties) {
		super(properties);
	}

	@Override
	public class_1269 method_7884(class_1838 context) {
		class_1657 player = context.method_8036();
		// Only a class_3222 player on the side where field_9236 is false gets past here, since
		// show and saving need that type.
		if (context.method_8045().field_9236
				|| !(player instanceof class_3222 server)) {
			return class_1269.field_5812;
		}
		class_2338 at = context.method_8037();
		// A shift-click clears the box from BOXES and sends an empty report; entries are removed
		// only here.
		if (player.method_5715()) {
			BOXES.remove(player.method_5667());
			show(server);
			say(server, "выделение сброшено");
			return class_1269.field_21466;
		}
		class_2338[] box = BOXES.computeIfAbsent(
				player.method_5667(), key -> new class_2338[2]);
		// Three states cycle: nothing set → A; only A → B; both set → a new A with B cleared. E.g.
		// clicks at P, Q, R leave A=R, B=null.
		if (box[0] == null || box[1] != null) {
			box[0] = at;
			box[1] = null;
			say(server, "угол A: " + at.method_23854());
		} else {
			box[1] = at;
			say(server, String.format("угол B: %s · коробка %s",
					at.method_23854(), size(box[0], box[1])));
		}
		show(server);
		return class_1269.field_21466;
	}

	@Override
	public class_1271<class_1799> method_7836(class_1937 level,
			class_1657 player, class_1268 hand) {
		class_1799 stack = player.method_5998(hand);
		if (level.field_9236 || !(player instanceof class_3222 server)) {
			return class_1271.method_22427(stack);
		}
		// Saving does not consume or change the stack; the stack is handed back either way.
		save(server);
		return class_1271.method_22428(stack);
	}

	/**
	 * Записывает срез выделенной коробки с последним маршрутом Указки.
	 */
	private void save(class_3222 player) {
		// Checks run in order: box, then route, then size, then route inside box; the first
		// failure sends one message and stops.
		class_2338[] box = BOXES.get(player.method_5667());
		if (box == null || box[0] == null || box[1] == null) {
			say(player, "сперва обведи область: два тычка по блокам");
			return;
		}
		// The route is shared with the Wand item; a box alone is not enough to save.
		class_2338[] pair = ModItems.Wand.lastPair(player);
		if (pair == null) {
			say(player, "сперва проложи маршрут Указкой: шифт-тычок начало,"
					+ " шифт-тычок конец");
			return;
		}

		long cells = Cut.cells(box[0], box[1]);
		// Cut.cells is checked before anything is written, so an oversized box never reaches
		// Cut.write.
		if (cells > 2000000L) {
			say(player, String.format("коробка великовата: %d клеток,"
					+ " больше %d нельзя", cells, 2000000L));
			return;
		}
		// Both route ends are checked with the inclusive bounds of inside, so a point on the box
		// face counts as inside.
		if (!inside(box, pair[0]) || !inside(box, pair[1])) {
			say(player, "начало или цель вне рамки — расширь её");
			return;
		}

		Moves.Body body = ModItems.Wand.bodyFor(player, true);
		// Records the registry id of the item in the method_6079 stack, or an empty string when
		// that stack is empty.
		String tool = player.method_6079().method_7960() ? ""
				: class_7923.field_41178.method_10221(
						player.method_6079().method_7909()).toString();
		// The name uses month-day-hour-minute-second, so two saves within the same second get the
		// same name.
		String name = "срез-"
				+ LocalDateTime.now().format(DateTimeFormatter
						.ofPattern("MM-dd-HH-mm-ss"));
		try {
			// Cut.write may throw IOException; on failure the player sees its message and the log
			// gets a warning with the stack trace.
			Cut.Done done = Cut.write(player.method_37908(), box[0], box[1],
					pair[0], pair[1], body, tool, name);
			say(player, String.format(
					"записано: %s · %d блоков из %d клеток",
					done.name(), done.blocks(), done.cells()));
			McFriend.LOGGER.info("Рамка: записан срез {} — {} блоков,"
					+ " коробка {} клеток, начало {}, цель {}",
					done.name(), done.blocks(), done.cells(),
					pair[0].method_23854(), pair[1].method_23854());
		} catch (IOException problem) {
			say(player, "не записалось: " + problem.getMessage());
			McFriend.LOGGER.warn("Рамка: не записалось", problem);
		}
	}

	private static boolean inside(class_2338[] box, class_2338 at) {
		// Min and max per axis make the test independent of which corner was clicked first, and
		// both bounds are inclusive.
		return at.method_10263() >= Math.min(box[0].method_10263(), box[1].method_10263())
				&& at.method_10263() <= Math.max(box[0].method_10263(), box[1].method_10263())
				&& at.method_10264() >= Math.min(box[0].method_10264(), box[1].method_10264())
				&& at.method_10264() <= Math.max(box[0].method_10264(), box[1].method_10264())
				&& at.method_10260() >= Math.min(box[0].method_10260(), box[1].method_10260())
				&& at.method_10260() <= Math.max(box[0].method_10260(), box[1].method_10260());
	}

	private static String size(class_2338 a, class_2338 b) {
		// Each side is |a-b|+1 because both corner blocks count, e.g. x 3 and 7 give 5.
		return String.format("%d×%d×%d = %d клеток",
				Math.abs(a.method_10263() - b.method_10263()) + 1,
				Math.abs(a.method_10264() - b.method_10264()) + 1,
				Math.abs(a.method_10260() - b.method_10260()) + 1,
				Cut.cells(a, b));
	}

	private static void show(class_3222 player) {
		class_2338[] box = BOXES.get(player.method_5667());
		// When a corner is missing, its flag is false and field_10980 fills the position slot, so
		// the report always carries two positions.
		BoxReport report = box == null
				? BoxReport.none() : new BoxReport(
						box[0] != null,
						box[0] == null ? class_2338.field_10980 : box[0],
						box[1] != null,
						box[1] == null ? class_2338.field_10980 : box[1]);
		// Sent after every change, including a reset, so the player's view of the box follows
		// BOXES.
		ServerPlayNetworking.send(player, report);
	}

	private static void say(class_3222 player, String text) {
		player.method_7353(
				class_2561.method_43470("[рамка] " + text), true);
	}
}
