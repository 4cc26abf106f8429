/*
 * An AI goal that walks the friend to a nearby item it may take and collects it. method_6264 picks
 * a target with nearest, method_6268 closes in and calls collect once within GRAB_RANGE, and the
 * goal ends when the target is gone, taken, unreachable, or after GIVE_UP_TICKS of walking.
 */
package net.jalvetra.friend.entity;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.class_1352;
import net.minecraft.class_1542;
import net.minecraft.class_238;

/**
 * Подбирает лежащие рядом предметы, которые друг может взять и до которых может дойти.
 */
public class PickUpGoal extends class_1352 {

	/** Радиус поиска по горизонтали. */
	private static final double SEARCH_RANGE = 10.0;
	/** С какого расстояния предмет уже подбираем. */
	private static final double GRAB_RANGE = 3.2;
	/** Сколько тиков идти к предмету, прежде чем бросить. */
	private static final int GIVE_UP_TICKS = 100;
	/** Сколько ближайших предметов проверять на проходимость. */
	private static final int CANDIDATES = 3;

	private final FriendEntity friend;
	private class_1542 target;
	private int walkedTicks;
	private int failedMoves;

	public PickUpGoal(FriendEntity friend) {
		this.friend = friend;
		// Claims these two control flags, so other goals using either of them do not run alongside
		// this one.
		this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
	}

	@Override
	public boolean method_6264() {
		target = nearest();
		return target != null;
	}

	@Override
	public boolean method_6266() {
		// walkedTicks is reset only in method_6269, so the 100-tick limit covers one whole
		// attempt.
		return target != null && target.method_5805() && !target.method_31481() && walkedTicks < GIVE_UP_TICKS;
	}

	@Override
	public void method_6269() {
		walkedTicks = 0;
		failedMoves = 0;
	}

	@Override
	public void method_6270() {
		target = null;
		friend.method_5942().method_6340();
	}

	@Override
	public boolean method_38846() {
		// тикать каждый тик
		return true;
	}

	@Override
	public void method_6268() {
		if (target == null) {
			return;
		}
		friend.method_5988().method_6226(target, 30.0f, 30.0f);
		// Squared distances are compared: 3.2 blocks of reach means 10.24.
		if (friend.method_5858(target) <= GRAB_RANGE * GRAB_RANGE) {
			// дотянулись — подбираем
			friend.collect(target);
			target = null;
			return;
		}
		walkedTicks++;
		// When the navigation reports method_31267, the item is dropped at once instead of waiting
		// for the tick limit.
		if (friend.method_5942().method_31267()) {
			target = null;
			return;
		}
		// новый путь — только когда прежний кончился
		if (!friend.method_5942().method_6357()) {
			return;
		}
		// failedMoves grows only when building a path fails; the fourth failure clears target,
		// which ends the goal through method_6266.
		if (!friend.method_5942().method_6335(target, 1.1) && ++failedMoves > 3) {
			target = null;
		}
	}

	private class_1542 nearest() {
		// The box grows 10 blocks sideways and 4 up and down from the friend's bounds.
		class_238 area = friend.method_5829().method_1009(SEARCH_RANGE, 4.0, SEARCH_RANGE);
		List<class_1542> items = friend.method_37908().method_8390(class_1542.class, area,
				item -> item.method_5805()
						&& !item.method_6977() // пока нельзя поднять
						&& !item.method_6983().method_7960()
						&& friend.method_20820(item.method_6983()));
		// Nearest first by squared distance; only the first CANDIDATES go through canWalkTo, so if
		// the three closest are all unreachable, a farther reachable item is never tried and the
		// goal does not start.
		items.sort(Comparator.comparingDouble(friend::method_5858));
		int checked = 0;
		for (class_1542 item : items) {
			if (checked++ >= CANDIDATES) {
				break;
			}
			// берём ближайший, до которого можно дойти
			if (friend.canWalkTo(item.method_24515())) {
				return item;
			}
		}
		return null;
	}
}
