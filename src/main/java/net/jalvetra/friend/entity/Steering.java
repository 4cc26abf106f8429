/*
 * A movement controller for Borya that adds a one-tick direct step, ходом, on top of normal
 * point-to-point movement. ходом stores forward, sideways and speed and sets свойХод. The next
 * method_6240 applies them and clears the flag, so the command has to be repeated every tick to
 * keep stepping. It also forces field_6378 while afloat and cancels a pending hop that
 * Hop.needless reports as not needed.
 */
package net.jalvetra.friend.entity;

import net.minecraft.class_1308;
import net.minecraft.class_1335;
import net.minecraft.class_5134;

/**
 * Управление движением Бори: кроме обычного хода к цели, умеет шагать вперёд и вбок по прямой команде.
 */
final class Steering extends class_1335 {

	/** Шаг задан через {@link #ходом} на этот тик. */
	private boolean свойХод;

	Steering(class_1308 mob) {
		super(mob);
	}

	/** Шагнуть вперёд и вбок с заданной скоростью на один тик. */
	void ходом(float вперёд, float вбок, double скорость) {
		this.field_6368 = вперёд;
		this.field_6373 = вбок;
		this.field_6372 = скорость;
		this.field_6374 = class_1335.class_1336.field_6376;
		свойХод = true;
	}

	@Override
	public void method_6239(double x, double y, double z, double speed) {
		super.method_6239(x, y, z, speed);
		if (afloat()) {
			// While afloat the state is forced to field_6378 after the normal move call.
			this.field_6374 = class_1335.class_1336.field_6378;
		}
	}

	@Override
	public void method_6240() {
		if (this.field_6374 == class_1335.class_1336.field_6379 && afloat()) {
			// While afloat, a field_6379 state is turned into field_6377 before anything else
			// runs.
			this.field_6374 = class_1335.class_1336.field_6377;
		}

		Hop hop = this.field_6371.method_5993() instanceof Hop own ? own : null;
		boolean ours = hop != null && hop.pressed();
		// moving is read before super runs, so the hop check below compares the state at the start
		// of the tick with the state after it.
		boolean moving = this.field_6374 == class_1335.class_1336.field_6378;
		boolean вбок = this.field_6374 == class_1335.class_1336.field_6376;

		if (вбок && свойХод) {
			// свой шаг: скорость от атрибута скорости движения
			this.field_6371.method_6125((float) (this.field_6372 * this.field_6371.method_45325(class_5134.field_23719)));
			this.field_6371.method_5930(this.field_6368);
			this.field_6371.method_5938(this.field_6373);
			// Switches to field_6377, so without another ходом call the step ends after this tick.
			this.field_6374 = class_1335.class_1336.field_6377;
		} else {
			super.method_6240();
		}
		свойХод = false;
		if (!вбок) {
			// Clears sideways movement left over from an earlier strafe whenever this tick was not
			// a strafe.
			this.field_6371.method_5938(0.0f);
		}

		// прыжок не нужен — отменяем его и идём дальше
		if (hop != null && moving && !ours && this.field_6374 == class_1335.class_1336.field_6379
				&& Hop.needless(this.field_6371, this.field_6369)) {
			// Only a hop this Hop did not press itself is released, and the state goes back to
			// moving.
			hop.release();
			this.field_6374 = class_1335.class_1336.field_6378;
		}
	}

	/** В воде, в лаве или лезет вверх. */
	private boolean afloat() {
		return this.field_6371.method_5799() || this.field_6371.method_5771() || this.field_6371.method_6101();
	}
}
