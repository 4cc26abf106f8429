/*
 * Defines the entity whose eyes are driven by an Eyes object bound to one tracked value FACE. It
 * registers FACE with the default from Eyes.начало(), advances the eyes after each super tick,
 * reports accepted hits to them, takes both head rotation limits from them, and forwards tracked
 * value updates to them.
 */
package net.jalvetra.friend.face;

import java.util.List;

import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1314;
import net.minecraft.class_1347;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

public class Peeper extends class_1314 implements Faced {

	/**
	 * Created once for the class, so every instance shares this key.
	 */
	private static final class_2940<class_2487> FACE =
		class_2945.method_12791(Peeper.class, class_2943.field_13318);

	/**
	 * Field initializers run after the super constructor, so eyes is still null during it, which
	 * the checks below allow for.
	 */
	private final Eyes eyes = new Eyes(this, FACE);

	public Peeper(class_1299<? extends class_1314> type, class_1937 level) {
		super(type, level);
		// Имя над головой.
		this.method_5665(class_2561.method_43470("Лупоглазыч"));
		this.method_5880(true);
	}

	/**
	 * Sets two attributes, to 20.0 and 0.0, on top of the base builder; Peepers registers the
	 * result.
	 */
	public static class_5132.class_5133 createAttributes() {
		return class_1314.method_26828()
			.method_26868(class_5134.field_23716, 20.0D)
			.method_26868(class_5134.field_23719, 0.0D);
	}

	@Override
	public Eyes eyes() {
		return this.eyes;
	}

	@Override
	protected void method_5693(class_2945.class_9222 builder) {
		super.method_5693(builder);
		builder.method_56912(FACE, Eyes.начало());
	}

	@Override
	protected void method_5959() {
		// Adds a single goal at priority 0 and calls no super, so no other goals come from here.
		this.field_6201.method_6277(0, new class_1347(this));
	}

	@Override
	public void method_5773() {
		super.method_5773();
		this.eyes.tick();
	}

	@Override
	public boolean method_5643(class_1282 source, float amount) {
		boolean was = super.method_5643(source, amount);
		// Eyes hear of a hit only when super accepted the damage and the level's field_9236 is
		// false; the result from super is returned either way.
		if (was && !this.method_37908().field_9236) {
			this.eyes.ударили(source);
		}
		return was;
	}

	@Override
	public int method_20240() {
		// Both head limits are delegated to eyes.
		return this.eyes.getHeadRotSpeed();
	}

	@Override
	public int method_5986() {
		return this.eyes.getMaxHeadYRot();
	}

	@Override
	public boolean method_5810() {
		return false;
	}

	@Override
	public void method_5674(class_2940<?> key) {
		super.method_5674(key);
		// Может прийти ещё из конструктора предка, пока глаз нет.
		if (this.eyes == null) return;
		this.eyes.число(key);
	}

	@Override
	public void method_48850(List<class_2945.class_7834<?>> values) {
		super.method_48850(values);
		if (this.eyes == null) return;
		this.eyes.числа(values);
	}
}
