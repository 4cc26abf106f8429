/*
 * Network payload carrying one boolean from server to client, identified by TYPE; CODEC writes the
 * flag and reads it back in the same order.
 */
package net.jalvetra.friend.debug;

import net.jalvetra.friend.McFriend;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * «Зубило»: сервер сообщает клиенту, включён ли режим замера разрушения
 * блоков.
 */
public record ChiselMode(boolean on) implements class_8710 {
	public static final class_8710.class_9154<ChiselMode> TYPE = new class_8710.class_9154<>(McFriend.id("chisel_mode"));
	public static final class_9139<class_2540, ChiselMode> CODEC =
			class_8710.method_56484(ChiselMode::write, buf -> new ChiselMode(buf.readBoolean()));

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

	private void write(class_2540 buf) { buf.method_52964(on); }
}
