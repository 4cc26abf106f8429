/*
 * Measures how long breaking a block takes. toggle flips one static flag, clears pending starts
 * and sends ChiselMode to the client. began stores the world tick under a player-and-position key,
 * and broke removes that tick. broke then compares the elapsed ticks with Breaking.ticks and
 * prints hardness, tool speed, whether the tool fits, and a table for sample items. All state is
 * static and shared by every player and world.
 */
package net.jalvetra.friend.debug;

import java.util.HashMap;
import java.util.Map;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.move.Breaking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_5134;

/** Режим замера разрушения: см. {@link ChiselMode}. Включение шлёт пакет клиенту. */
public final class ChiselTest {
	private ChiselTest() {}

	private static boolean measuring;
	/** Тик начала удара по ключу «игрок@блок». */
	private static final Map<String, Long> STARTED = new HashMap<>();

	public static boolean measuring() { return measuring; }

	/** Переключает режим; возвращает новое состояние. */
	public static boolean toggle(class_1657 player) {
		measuring = !measuring;
		// Clearing drops starts from the previous session, so a later broke can't measure across a
		// toggle.
		STARTED.clear();
		say(player, measuring
				? "зубило: замер включён — бей блоки чем угодно"
				: "зубило: замер выключен");
		// Only a class_3222 player gets the packet; the flag still flips for others.
		if (player instanceof class_3222 server)
			ServerPlayNetworking.send(server, new ChiselMode(measuring));
		return measuring;
	}

	private static void tell(class_1657 player, String line) {
		McFriend.LOGGER.info(line);
		player.method_43496(class_2561.method_43470(line));
	}

	/** Одна строка в плашке над хотбаром — не теряется среди чата. */
	private static void say(class_1657 player, String text) {
		player.method_7353(class_2561.method_43470("[" + text + "]"), true);
	}

	private static String key(class_1657 p, class_2338 pos) {
		// Combines the player's method_5667 value with the position packed into a long, so one
		// player can time several blocks at once.
		return String.valueOf(p.method_5667()) + "@" + pos.method_10063();
	}

	/** Начало удара: запоминает тик. */
	public static void began(class_1657 player, class_1937 world, class_2338 pos) {
		// Nothing is recorded while measuring is off or when world.field_9236 is set.
		if (!measuring || world.field_9236) return;
		STARTED.put(key(player, pos), world.method_8510());
	}

	/** Конец удара: отчёт — параметры, предсказание, факт, таблица инструментов. */
	public static void broke(class_1657 player, class_1937 world, class_2338 pos, class_2680 state) {
		if (!measuring || world.field_9236) return;
		// remove uses each start once; with no recorded start, actual becomes -1 and the report
		// says the start wasn't caught.
		Long began = STARTED.remove(key(player, pos));
		class_1799 tool = player.method_6047();
		double hardness = state.method_26214(world, pos);
		// An empty hand counts as speed 1.0.
		double speed = tool.method_7960() ? 1.0 : tool.method_7924(state);
		boolean needs = state.method_29291();
		// A block that doesn't require a tool counts as fitting any item.
		boolean fits = !needs || (!tool.method_7960() && tool.method_7951(state));
		double predicted = Breaking.ticks(world, pos, state, player);
		// Started at tick 100 and broken at tick 118 gives 18.
		long actual = began == null ? -1 : world.method_8510() - began;

		tell(player, String.format("=== %s · %s ===",
				state.method_26204().method_9518().getString(),
				tool.method_7960() ? "рукой" : tool.method_7964().getString()));
		double bonus = player.method_45325(class_5134.field_51581);
		tell(player, String.format(
				"прочность %.2f | скорость предмета %.1f%s | требует инструмент: %s | годится: %s",
				hardness, speed,
				bonus > 0 ? String.format(" + %.0f за чары", bonus) : "",
				needs ? "да" : "нет", fits ? "да" : "НЕТ, делитель штрафной"));
		// Breaking.ticks results of 1E6 or more are treated as unbreakable.
		if (predicted >= 1E6) {
			tell(player, "ПРЕДСКАЗАНО: сломать нельзя");
		} else if (actual < 0) {
			tell(player, String.format("ПРЕДСКАЗАНО %.2f тиков | начало удара не поймано", predicted));
		} else {
			// Predicting 15 and getting 18 gives +3.00, shown as +20%. Predictions under 0.01
			// print a label instead of a percentage, which avoids dividing by nearly zero.
			double off = actual - predicted;
			tell(player, String.format("ПРЕДСКАЗАНО %.2f | вышло %d | расхождение %+.2f (%s)",
					predicted, actual, off, predicted < 0.01
							? "мгновенный" : String.format("%+.0f%%", off / predicted * 100)));
		}
		// Таблица: сколько тиков ушло бы на этот блок у каждого предмета из образца.
		table(player, world, pos, state);
	}

	/**
	 * The null entry stands for the bare hand.
	 */
	private static final class_1792[] SAMPLE = {
			null,
			class_1802.field_8647,
			class_1802.field_8387,
			class_1802.field_8403,
			class_1802.field_8377,
			class_1802.field_22024,
			class_1802.field_8250,
			class_1802.field_8556,
	};

	private static void table(class_1657 player, class_1937 world, class_2338 pos, class_2680 state) {
		tell(player, "--- чем ломать этот блок ---");
		for (var item : SAMPLE) {
			class_1799 stack = item == null ? class_1799.field_8037 : new class_1799(item);
			// Uses the stack overload, so these rows are computed from the item alone, not from
			// the player. At 20 ticks per second, 30 ticks prints as 1.50 seconds.
			double t = Breaking.ticks(world, pos, state, stack);
			tell(player, String.format("%-20s %s", item == null ? "рукой" : stack.method_7964().getString(),
					t >= 1E6 ? "нельзя"
							: String.format("%7.2f тика = %.2f сек", t, t / 20.0)));
		}
	}
}
