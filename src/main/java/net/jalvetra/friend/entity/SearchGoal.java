/*
 * Idle wandering while the friend works with no mining target: it walks to random nearby spots and
 * now and then stops to turn in place and look around. method_6268 runs walk or lookAround
 * depending on pausing, and holdGaze runs every tick to aim the head along body yaw plus
 * headOffset, at headPitch. When the head reaches that direction, requestLook is called once per
 * aim, tracked by looked.
 */
package net.jalvetra.friend.entity;

import java.util.EnumSet;

import net.minecraft.class_1352;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_5534;

/**
 * Пока друг работает и ничего не копает, он бродит вокруг, время от времени останавливается и оглядывается.
 */
public class SearchGoal extends class_1352 {

	/** Дальность выбора точки для прогулки. */
	private static final int RANGE_H = 12;
	private static final int RANGE_V = 5;

	/** Сколько тиков идти до остановки и осмотра. */
	private static final int WALK_BEFORE_PAUSE = 160;
	/** Сколько поворотов за один осмотр. */
	private static final int TURN_STEPS = 5;
	/** Наибольший поворот тела за тик, в градусах. */
	private static final float TURN_SPEED = 7.0f;
	/** Насколько далеко в сторону отводить голову на ходу. */
	private static final float HEAD_SIDE = 60.0f;

	private final FriendEntity friend;
	private class_243 destination;
	private int walkTicks;
	private boolean pausing;
	private int turnStep;
	private float wantedBodyYaw;
	private int holdTicks;
	/** Насколько голова отведена в сторону от тела. */
	private float headOffset;
	private float headPitch;
	private int aimTicks;
	/** Голова уже повернулась в нужную сторону. */
	private boolean looked;

	public SearchGoal(FriendEntity friend) {
		this.friend = friend;
		this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
	}

	@Override
	public boolean method_6264() {
		// уже есть что копать — не бродим
		return friend.isWorking() && friend.getMiningTarget() == null;
	}

	@Override
	public boolean method_6266() {
		// Same test as starting, so the goal stops as soon as a mining target appears or work
		// ends.
		return method_6264();
	}

	@Override
	public boolean method_38846() {
		// тикать каждый тик
		return true;
	}

	@Override
	public void method_6269() {
		pausing = false;
		walkTicks = 0;
		aimTicks = 0;
		headOffset = 0.0f;
		// Starts slightly tilted down; in holdGaze a positive pitch points down.
		headPitch = 10.0f;
		pickDestination();
	}

	@Override
	public void method_6270() {
		friend.method_5942().method_6340();
		destination = null;
	}

	@Override
	public void method_6268() {
		if (pausing) {
			lookAround();
		} else {
			walk();
		}
		holdGaze();
	}

	private void walk() {
		walkTicks++;
		// A new destination is chosen when there is none or the navigation has finished; if none
		// is found, the friend pauses to look around instead.
		if ((destination == null || friend.method_5942().method_6357()) && !pickDestination()) {
			beginLookAround(); // идти некуда — оглядываемся
			return;
		}
		// After WALK_BEFORE_PAUSE (160) ticks the pause starts, even partway along the path.
		if (walkTicks > WALK_BEFORE_PAUSE) {
			beginLookAround();
			return;
		}
		// время от времени отводим голову в сторону
		if (--aimTicks <= 0) {
			// The random float is in 0 to 1, so the offset spans -60 to +60 degrees; 0.75 gives
			// 0.25 * 2 * 60 = 30.
			headOffset = (friend.method_59922().method_43057() - 0.5f) * 2.0f * HEAD_SIDE;
			headPitch = tilt(friend);
			// The next glance change comes in 12 to 21 ticks.
			aimTicks = 12 + friend.method_59922().method_43048(10);
			looked = false;
		}
	}

	private boolean pickDestination() {
		// Tries a random spot within 12 sideways and 5 vertically, then falls back to 4 and 2.
		class_243 pos = class_5534.method_31527(friend, RANGE_H, RANGE_V);
		// дальней точки нет — пробуем поближе
		if (pos == null) {
			pos = class_5534.method_31527(friend, 4, 2);
		}
		if (pos == null) {
			destination = null;
			return false;
		}
		destination = pos;
		friend.method_5942().method_6337(pos.field_1352, pos.field_1351, pos.field_1350, 1.0);
		return true;
	}

	/** Останавливается и начинает осмотр. */
	private void beginLookAround() {
		pausing = true;
		turnStep = 0;
		holdTicks = 0;
		headOffset = 0.0f;
		friend.method_5942().method_6340();
		nextTurn();
	}

	/** Поворачивается по шагам, на каждом ненадолго замирая. */
	private void lookAround() {
		float current = friend.method_36454();
		// Wrapped difference: turning from 350 to 10 degrees gives +20, not -340.
		float diff = class_3532.method_15381(current, wantedBodyYaw);
		if (Math.abs(diff) > 2.0f) {
			// At most TURN_SPEED (7) degrees a tick, so a 72-degree step takes about ten ticks.
			float next = current + class_3532.method_15363(diff, -TURN_SPEED, TURN_SPEED);
			friend.method_36456(next);
			friend.method_5636(next); // тело тоже
			looked = false; // повернулись — смотреть заново
			return;
		}
		// The hold counts down only once the body is within 2 degrees of the wanted yaw.
		if (--holdTicks > 0) {
			return;
		}
		turnStep++;
		// After TURN_STEPS (5) turns of about 72 degrees the friend has gone roughly a full
		// circle.
		if (turnStep >= TURN_STEPS) {
			walkTicks = 0;
			aimTicks = 0;
			if (pickDestination()) {
				pausing = false; // снова в путь
			} else {
				// With nowhere to go it stays paused and starts another circle.
				turnStep = 0; // идти некуда — ещё круг
			}
			return;
		}
		nextTurn();
	}

	/** Выбирает следующий поворот и сколько на нём стоять. */
	private void nextTurn() {
		// пятая часть круга с небольшим разбросом
		float jitter = (friend.method_59922().method_43057() - 0.5f) * 24.0f;
		// Jitter is -12 to +12, so each step turns 60 to 84 degrees from the current yaw.
		wantedBodyYaw = friend.method_36454() + 72.0f + jitter;
		headPitch = tilt(friend);
		// Stands 8 to 15 ticks on each step.
		holdTicks = 8 + friend.method_59922().method_43048(8);
		looked = false;
	}

	/** Случайный наклон головы. */
	private static float tilt(FriendEntity friend) {
		// Half the time 14, a quarter each for -8 and 30.
		switch (friend.method_59922().method_43048(4)) {
			case 0:  return -8.0f;        // чуть вверх
			case 1:  return 30.0f;        // вниз
			default: return 14.0f;
		}
	}

	private void holdGaze() {
		float yaw = friend.method_36454() + headOffset;
		double radYaw = Math.toRadians(yaw);
		double radPitch = Math.toRadians(headPitch);
		// The point lies 8 blocks away: the level part is scaled by cos(pitch), x uses -sin(yaw),
		// z uses cos(yaw), and y drops by sin(pitch); yaw 0 and pitch 30 give about 6.93 along +z
		// and 4 below the eyes.
		double horizontal = Math.cos(radPitch);
		class_243 eye = friend.method_33571();
		// точка в 8 блоках от глаз в нужном направлении
		friend.method_5988().method_20248(
				eye.field_1352 - Math.sin(radYaw) * horizontal * 8.0,
				eye.field_1351 - Math.sin(radPitch) * 8.0,
				eye.field_1350 + Math.cos(radYaw) * horizontal * 8.0);
		// голова дошла до нужного угла — просим посмотреть
		if (!looked) {
			float actual = class_3532.method_15381(friend.method_5791(), yaw);
			// Within 12 degrees counts as reached; looked stays true until a new aim or a body
			// turn resets it, so requestLook fires once per direction.
			if (Math.abs(actual) < 12.0f) {
				looked = true;
				friend.requestLook();
			}
		}
	}
}
