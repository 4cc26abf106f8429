/*
 * Item that sends the nearest WalkerEntity within SEARCH blocks up to open ground. It first asks
 * Surface.outside, then Surface.near for a nearby exit. Only if both fail does it start
 * Surface.farLater, whose result is handled later on the server's executor. Every path that finds
 * an exit goes through go, which calls sendTo and reports the target and the rise.
 */
package net.jalvetra.friend.item;

import java.util.Comparator;

import net.jalvetra.friend.entity.WalkerEntity;
import net.jalvetra.friend.move.Surface;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;

/**
 * Выход: отправляет ближайшего Ходока наверх, под открытое небо.
 *
 * <p>Сначала ищется выход рядом; если его нет, поиск по карте мира идёт
 * отложенно, а ответ обрабатывается на потоке сервера.
 */
public class Exit extends class_1792 {

	/** Радиус поиска Ходока. */
	private static final double SEARCH = 256.0;

	public Exit(class_1792.class_1793 properties) {
		super(properties);
	}

	@Override
	public class_1271<class_1799> method_7836(class_1937 level,
			class_1657 player, class_1268 hand) {
		class_1799 stack = player.method_5998(hand);
		if (level.field_9236) {
			return class_1271.method_22427(stack);
		}

		// The search box is the player's bounding box grown by SEARCH on every side, so reach is
		// measured per axis, not as a sphere.
		var walkers = level.method_18467(WalkerEntity.class,
				player.method_5829().method_1014(SEARCH));
		if (walkers.isEmpty()) {
			say(player, "Ходока рядом нет");
			return class_1271.method_22431(stack);
		}
		walkers.sort(Comparator.comparingDouble(player::method_5858));
		WalkerEntity walker = walkers.get(0);
		class_2338 where = walker.method_24515();

		// The casts to class_3218 rely on the field_9236 check above having returned already.
		if (Surface.outside((class_3218) level, where)) {
			say(player, "Он и так под открытым небом");
			return class_1271.method_22431(stack);
		}

		// A null result means no nearby exit; it does not end the use, it leads on to the wider
		// search.
		Surface.Exit exit = Surface.near((class_3218) level, where);
		if (exit != null) {
			go(walker, player, where, exit);
			return class_1271.method_22427(stack);
		}

		// рядом выхода нет — ищем дальний, ответ приходит на поток сервера
		say(player, "Рядом выхода нет — ищу сушу по карте мира…");
		// Passing the server from method_8503 as the executor runs the callback on that thread,
		// not on the thread that finished farLater.
		Surface.farLater((class_3218) level, where).thenAcceptAsync(far -> {
			// Time passes before the answer arrives, so the walker must still pass method_5805 and
			// the player must not be removed; otherwise the answer is dropped without a message.
			if (!walker.method_5805() || player.method_31481()) {
				return;
			}
			if (far == null) {
				say(player, "Выхода наверх не нашёл даже по карте мира — вокруг вода");
				return;
			}
			go(walker, player, where, far);
		}, ((class_3218) level).method_8503());
		return class_1271.method_22427(stack);
	}

	/** Отправляет Ходока к выходу и сообщает игроку, куда и насколько вверх. */
	private static void go(WalkerEntity walker, class_1657 player,
			class_2338 where, Surface.Exit exit) {
		class_2338 top = exit.feet();
		walker.sendTo(top, player);
		// The rise is measured from the position taken at click time, e.g. top y=70 and where y=12
		// give 58 blocks, even if the walker has since moved.
		say(player, "Наверх, до " + top.method_23854()
				+ " (" + (top.method_10264() - where.method_10264()) + " блоков вверх, "
				+ exit.how() + ")");
	}

	private static void say(class_1657 player, String text) {
		player.method_7353(
				class_2561.method_43470("[выход] " + text), true);
	}
}
