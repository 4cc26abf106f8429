/*
 * Registers a client command "камера" that either toggles a follow mode or, given a "даль"
 * argument, turns it on with a new distance. While the mode is on, the end-of-tick handler finds
 * the nearest WalkerEntity that is not a BoryaEntity and moves client.field_1724 behind it along
 * its method_5720 vector. The command handlers and the tick handler share only the static enabled
 * and distance fields. init registers both and is meant to run once.
 */
package net.jalvetra.friend.client;

import com.mojang.brigadier.arguments.DoubleArgumentType;

import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.entity.WalkerEntity;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class CameraCommand {

    private CameraCommand() {}

    /**
     * Starts false. The bare command flips it and the argument form forces it true.
     */
    private static boolean enabled;
    /**
     * Measured in blocks. The argument parser bounds it to 2..40, and the (int) cast in feedback
     * truncates it, so 6.7 is shown as 6.
     */
    private static double distance = 6.0;

    public static void init() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
                dispatcher.register(ClientCommandManager.literal("камера")
                        .executes(context -> {
                            enabled = !enabled;
                            context.getSource().sendFeedback(class_2561.method_43470(
                                    enabled
                                            ? "Камера за Ходоком: вкл, " + (int) distance
                                                    + " бл. Режим наблюдателя: /gamemode spectator"
                                            : "Камера за Ходоком: выкл"));
                            return 1;
                        })
                        .then(ClientCommandManager.argument("даль", DoubleArgumentType.doubleArg(2, 40))
                                .executes(context -> {
                                    // The argument form never toggles, so repeating it only
                                    // changes the distance and keeps the mode on.
                                    distance = DoubleArgumentType.getDouble(context, "даль");
                                    enabled = true;
                                    context.getSource().sendFeedback(class_2561.method_43470(
                                            "Камера за Ходоком: вкл, " + (int) distance + " бл"));
                                    return 1;
                                }))));

        ClientTickEvents.END_CLIENT_TICK.register(CameraCommand::onTick);
    }

    private static void onTick(class_310 client) {
        // Nothing happens while off or while either client field is null, for example before a
        // world is joined.
        if (!enabled || client.field_1724 == null || client.field_1687 == null) {
            return;
        }

        class_1297 target = null;
        double closest = Double.MAX_VALUE;

        for (class_1297 entity : client.field_1687.method_18112()) {
            if (entity instanceof WalkerEntity
                    && !(entity instanceof BoryaEntity)) {
                // Comparing squared distances is enough to find the minimum. The strict < keeps
                // the first of several equally close entities.
                double distSq = entity.method_5858(client.field_1724);
                if (distSq < closest) {
                    closest = distSq;
                    target = entity;
                }
            }
        }

        // With no matching entity the position is left untouched for this tick.
        if (target == null) {
            return;
        }

        // The anchor sits at 0.8 of the target's method_17682 above its position. With a height of
        // 2 that is 1.6 up.
        class_243 center = target.method_19538().method_1031(0, target.method_17682() * 0.8, 0);
        // Steps distance blocks against the look vector. With distance 6 and a look vector of
        // (0,0,1), eyes lands 6 blocks toward -z from center.
        class_243 eyes = center.method_1020(client.field_1724.method_5720().method_1021(distance));
        // method_5751 is subtracted from y so that the position plus that offset lands on eyes,
        // not the position itself.
        client.field_1724.method_5814(eyes.field_1352, eyes.field_1351 - client.field_1724.method_5751(), eyes.field_1350);
        client.field_1724.method_18799(class_243.field_1353);
    }
}
