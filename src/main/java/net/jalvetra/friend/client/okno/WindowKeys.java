/*
 * Wires the window feature into the client: a screen factory for BoryaMenu.ТИП, a key binding
 * polled every client tick that sends an open request, receivers that pass each incoming payload
 * to the screen, ChunkCache or EntitySync through the client's execute queue, and the okno_mir
 * core shader. register must run once before the tick handler or isHeld reads key.
 */
package net.jalvetra.friend.client.okno;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.okno.ОкноБори;
import net.jalvetra.friend.okno.ОкноБориОткрыть;
import net.jalvetra.friend.okno.ОкноБориСостояние;
import net.jalvetra.friend.okno.BoryaWindowBeingsPacket;
import net.jalvetra.friend.okno.BoryaWindowFigure;
import net.jalvetra.friend.okno.ОкноБориМир;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.CoreShaderRegistrationCallback;
import net.minecraft.class_290;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_3929;

import org.lwjgl.glfw.GLFW;

/// Client setup for the window: key binding, screen factory, packet
/// receivers and core shader.
@Environment(
	EnvType.CLIENT
)
public final class WindowKeys
{
	/**
	 * Set by register; null until then.
	 */
	static class_304 key;
	/**
	 * Held state sampled at the end of the previous tick, used to ignore presses while the key is
	 * still down.
	 */
	static boolean wasHeld;

	private WindowKeys()
	{
	}

	static boolean isHeld(class_310 client)
	{
		// Reads the key the user currently has bound, not the default, and polls its state
		// directly from the window rather than from the binding.
		class_3675.class_306 button = KeyBindingHelper.getBoundKeyOf(key);
		long window = client.method_22683().method_4490();
		return button.method_1442() == class_3675.class_307.field_1672
			/// Mouse buttons are read with glfwGetMouseButton; an
			/// unbound key never counts as held.
			? GLFW.glfwGetMouseButton(window, button.method_1444())
				== 1
			: button.method_1444() != class_3675.field_16237
				.method_1444()
			&& class_3675.method_15987(
				window,
				button.method_1444()
			);
	}

	public static void register()
	{
		class_3929.method_17542(
			ОкноБори.ТИП,
			BoryaMenuScreen::new
		);
		// Defaults to keyboard key 72 in category.mcfriend; users can rebind it.
		key = KeyBindingHelper
			.registerKeyBinding(
				new class_304(
					"key.mcfriend.borya_window",
					class_3675
						.class_307
						.field_1668,
					// GLFW.GLFW_KEY_H
					72,
					"category.mcfriend"
				)
			);
		// Requests the window on a fresh press while no screen is open.
		ClientTickEvents.END_CLIENT_TICK
			.register(
				client ->
				{
					// was must be read before wasHeld is overwritten, otherwise the comparison
					// would see the current tick's state.
					boolean was = wasHeld;
					wasHeld = isHeld(client);
					/// Drain all queued presses; only a press of a
					/// key that was not already held counts.
					boolean clicked = false;
					while (key.method_1436())
					{
						clicked = true;
					}
					// Requires no open screen and a present player, so the key does nothing in
					// menus or before joining a world.
					if (
						clicked && !was
						&& client.field_1755 == null
						&& client.field_1724 != null
					)
					{
						ClientPlayNetworking
							.send(new ОкноБориОткрыть());
					}
				}
			);
		ClientPlayNetworking.registerGlobalReceiver(
			ОкноБориСостояние.TYPE,
			(payload, context) ->
				context.client()
					.execute(() ->
					{
						// The state goes into a static field on the screen class, so it is kept
						// even while no screen is open.
						BoryaMenuScreen.состояние = payload;
					})
		);
		ClientPlayNetworking.registerGlobalReceiver(
			BoryaWindowFigure.TYPE,
			(figure, context) ->
				context.client()
					.execute(() ->
						BoryaMenuScreen.фигура(figure)
					)
		);
		ClientPlayNetworking.registerGlobalReceiver(
			ОкноБориМир.TYPE,
			(world, context) ->
				context.client()
					.execute(() ->
						ChunkCache.accept(world)
					)
		);
		ClientPlayNetworking.registerGlobalReceiver(
			BoryaWindowBeingsPacket.TYPE,
			(who, context) ->
				context.client()
					.execute(() ->
						EntitySync.принять(who)
					)
		);
		// The loaded shader, using vertex format field_1590, is stored in WindowShaders.шейдер for
		// later drawing.
		CoreShaderRegistrationCallback.EVENT
			.register(
				context ->
					context.register(
						McFriend.id(
							"okno_mir"
						),
						class_290.field_1590,
						shader ->
							BoryaCamera.шейдер =
								shader
					)
			);
	}
}
