/*
 * Item whose use finds the nearest WalkerEntity within SEARCH blocks of the player. When
 * method_5715 is true it pulls the walker to the player and calls stop on it; otherwise it
 * teleports the player beside the walker. Both paths play a sound at the spots involved and report
 * the distance before the move.
 */
package net.jalvetra.friend.item;

import java.util.Comparator;

import net.jalvetra.friend.entity.WalkerEntity;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * Зов: без шифта переносит игрока к ближайшему Ходоку, с шифтом —
 * Ходока к игроку, снимая его приказ.
 */
public class Call extends class_1792 {

	/** Радиус поиска Ходока. */
	private static final double SEARCH = 1024.0;

	/** Сдвиг по x от Ходока при переносе игрока к нему. */
	private static final double ASIDE = 1.0;

	public Call(class_1792.class_1793 properties) {
		super(properties);
	}

	@Override
	public class_1271<class_1799> method_7836(class_1937 level,
			class_1657 player, class_1268 hand) {
		class_1799 stack = player.method_5998(hand);
		// When field_9236 is set, the use returns the stack as success at once and does no search
		// or move.
		if (level.field_9236) {
			return class_1271.method_22427(stack);
		}

		var walkers = level.method_18467(WalkerEntity.class,
				player.method_5829().method_1014(SEARCH));
		// Returns method_22431, not success, so an empty search ends the use without moving
		// anything.
		if (walkers.isEmpty()) {
			say(player, "Ходока поблизости нет — может, кусок мира не загружен");
			return class_1271.method_22431(stack);
		}
		// Sorting by method_5858 puts the closest walker first; only that one is used.
		walkers.sort(Comparator.comparingDouble(player::method_5858));
		WalkerEntity walker = walkers.get(0);

		// method_5858 acts as a squared distance here: its square root, rounded, gives whole
		// blocks, e.g. 2500 → 50.
		int away = (int) Math.round(
				Math.sqrt(player.method_5858(walker)));
		if (player.method_5715()) {
			bring(level, player, walker, away);
		} else {
			go(level, player, walker, away);
		}
		return class_1271.method_22427(stack);
	}

	/** Переносит игрока к Ходоку. */
	private void go(class_1937 level, class_1657 player, WalkerEntity walker,
			int away) {
		// The teleport call needs the class_3222 and class_3218 types; if either check fails,
		// nothing happens and no message is sent.
		if (!(player instanceof class_3222 server)
				|| !(level instanceof class_3218 world)) {
			return;
		}
		// The player lands ASIDE blocks along x from the walker at its height, keeping their own
		// method_36454/method_36455 values.
		double x = walker.method_23317() + ASIDE;
		double z = walker.method_23321();
		server.method_14251(world, x, walker.method_23318(), z,
				server.method_36454(), server.method_36455());
		puff(level, walker.method_24515());
		puff(level, class_2338.method_49637(x, walker.method_23318(), z));
		say(player, "Ты у Ходока (было " + away + " бл)");
	}

	/** Переносит Ходока к игроку и снимает его приказ. */
	private void bring(class_1937 level, class_1657 player, WalkerEntity walker,
			int away) {
		class_2338 where = player.method_24515();
		// The order is stopped first, then the walker is moved, so the walker is at the player's
		// block with no order left.
		walker.stop();
		// The +0.5 on x and z centres the walker on the player's block rather than its corner.
		walker.method_5859(where.method_10263() + 0.5, where.method_10264(), where.method_10260() + 0.5);
		puff(level, where);
		say(player, "Ходок здесь (был в " + away + " бл), приказ снят");
	}

	private void puff(class_1937 level, class_2338 where) {
		// No player is passed as the first argument; volume 0.6 and pitch 1.4 are the same for
		// every puff.
		level.method_8396(null, where, class_3417.field_14879,
				class_3419.field_15248, 0.6F, 1.4F);
	}

	private static void say(class_1657 player, String text) {
		player.method_7353(
				class_2561.method_43470("[зов] " + text), true);
	}
}
