/*
 * A network payload carrying two optional block positions, each paired with a flag saying whether
 * it is set. write and read keep the same order: flag, position, flag, position.
 */
package net.jalvetra.friend.debug;

import net.jalvetra.friend.McFriend;
import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Маячки отладки: два блока, у каждого флаг, задан ли он.
 */
public record BoxReport(boolean hasA, class_2338 a, boolean hasB, class_2338 b) implements class_8710 {

	public static final class_8710.class_9154<BoxReport> TYPE = new class_8710.class_9154<>(McFriend.id("box"));

	public static final class_9139<class_2540, BoxReport> CODEC = class_8710.method_56484((value, buf) -> value.write(buf),
			BoxReport::read);

	/** Пустое сообщение — маячков нет. */
	public static BoxReport none() {
		// Both flags are false, but the positions are still sent, because the codec always writes
		// all four fields.
		return new BoxReport(false, class_2338.field_10980, false, class_2338.field_10980);
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return TYPE;
	}

	private void write(class_2540 buf) {
		buf.method_52964(hasA);
		buf.method_10807(a);
		buf.method_52964(hasB);
		buf.method_10807(b);
	}

	private static BoxReport read(class_2540 buf) {
		return new BoxReport(buf.readBoolean(), buf.method_10811(), buf.readBoolean(), buf.method_10811());
	}
}
