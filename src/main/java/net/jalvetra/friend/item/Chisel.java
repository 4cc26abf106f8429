/*
 * Debug item that forwards clicks to ChiselTest and Slice. A plain use or a block click without
 * method_5715 calls ChiselTest.toggle for the player; a block click with method_5715 calls
 * Slice.dump on the clicked position. Both handlers act only when field_9236 is false.
 */
package net.jalvetra.friend.item;

import net.jalvetra.friend.debug.ChiselTest;
import net.jalvetra.friend.debug.Slice;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1937;

/**
 * Долото — отладочный инструмент.
 *
 * <p>Правый клик включает и выключает {@link ChiselTest}; клик по блоку
 * с шифтом вызывает {@link Slice#dump} для этого блока.
 */
public class Chisel extends class_1792 {

	public Chisel(class_1792.class_1793 properties) {
		super(properties);
	}

	@Override
	public class_1271<class_1799> method_7836(class_1937 level,
			class_1657 player, class_1268 hand) {
		class_1799 stack = player.method_5998(hand);
		// The stack is returned as success whether or not toggle ran.
		if (!level.field_9236) {
			ChiselTest.toggle(player);
		}
		return class_1271.method_22427(stack);
	}

	@Override
	public class_1269 method_7884(class_1838 context) {
		class_1657 player = context.method_8036();
		// A missing player also ends here, because toggle and dump both need one; field_5812 is
		// returned on every path.
		if (context.method_8045().field_9236 || player == null) {
			return class_1269.field_5812;
		}

		if (player.method_5715()) {
			Slice.dump(player, context.method_8037());
		} else
			ChiselTest.toggle(player);
		return class_1269.field_5812;
	}
}
