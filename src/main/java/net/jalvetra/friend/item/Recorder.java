/*
 * An item that flips one recording flag on each use, in the air or on a block, and reports the new
 * state to the log, the player, and that player's client through a TraceMode packet.
 */
package net.jalvetra.friend.item;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.debug.TraceMode;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Самописец: каждый тык включает или выключает покадровую запись,
 * о смене сообщается игроку, в лог и клиенту.
 */
public class Recorder extends class_1792 {

    /**
     * A single static flag for the whole server, not per player: anyone's use flips it for
     * everyone, but only the user's client is sent the new state.
     */
    private static boolean writing;

    public Recorder(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 held = player.method_5998(hand);
        // Toggling only on the server side keeps one use from flipping the flag twice.
        if (!level.field_9236)
            toggle(player);
        return class_1271.method_22427(held);
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        if (!context.method_8045().field_9236 && context.method_8036() != null)
            toggle(context.method_8036());
        return class_1269.field_5812;
    }

    private static void toggle(class_1657 player) {
        // The flag flips first, so the message and the packet both carry the new state.
        writing = !writing;
        String line = writing
                ? "самописец: пишу каждый тик — иди и прыгай"
                : "самописец: остановлен, итог в логе";
        McFriend.LOGGER.info(line);
        player.method_7353(class_2561.method_43470(line), true);
        if (player instanceof class_3222 server)
            ServerPlayNetworking.send(server, new TraceMode(writing));
    }
}
