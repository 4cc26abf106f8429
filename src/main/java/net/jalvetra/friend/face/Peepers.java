/*
 * Registers the entity type and the wand item in static fields; register then binds default
 * attributes to the entity, lists the wand in the tools and utilities tab and starts the face
 * panel.
 */
package net.jalvetra.friend.face;

import net.jalvetra.friend.McFriend;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class Peepers {
	private Peepers() {
	}

	/**
	 * The entity box is 0.6 by 1.8, and the same string lupoglazych is used for the registry id
	 * and the builder.
	 */
	public static final class_1299<Peeper> PEEPER = class_2378.method_10230(
		class_7923.field_41177,
		McFriend.id("lupoglazych"),
		class_1299.class_1300.method_5903(Peeper::new, class_1311.field_6294)
			.method_17687(0.6f, 1.8f)
			.method_5905("lupoglazych"));

	public static final class_1792 GAZE = class_2378.method_10230(
		class_7923.field_41178,
		McFriend.id("gaze"),
		new EyeWand(new class_1792.class_1793().method_7889(1)));

	private static final class_5321<class_1761> TOOLS =
		class_5321.method_29179(class_7924.field_44688, class_2960.method_60656("tools_and_utilities"));

	/**
	 * Calling register first initializes the class, so both static registrations run before the
	 * attributes are bound to PEEPER.
	 */
	public static void register() {
		FabricDefaultAttributeRegistry.register(PEEPER, Peeper.createAttributes());
		ItemGroupEvents.modifyEntriesEvent(TOOLS)
			.register(entries -> entries.method_45421(GAZE));
		// The panel returns early on its own outside a development environment.
		FacePanel.start();
	}
}
