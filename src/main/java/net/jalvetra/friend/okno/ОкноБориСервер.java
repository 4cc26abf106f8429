/*
 * The server side of Borya's window. It registers the payload types and the open receiver, finds
 * which Borya belongs to a player, opens the window and keeps it fed. open sends state, figure,
 * creatures and world straight away. Then every tick, tick resends figure and creatures. Every
 * WORLD_TICKS ticks it sends the world, and every OFTEN_TICKS ticks it tidies all live bags and
 * then sends fresh state. register must run once before any send, since the payload types it
 * registers are what those sends use.
 */
package net.jalvetra.friend.okno;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.entity.ModEntities;
import net.jalvetra.friend.entity.ToolInventory;
import net.jalvetra.friend.task.Task;
import net.jalvetra.friend.task.ReturnTask;
import net.jalvetra.friend.task.ДругойМир;
import net.jalvetra.friend.task.ReceivedItemTask;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_747;
import net.minecraft.server.MinecraftServer;

public final class ОкноБориСервер {

    private ОкноБориСервер() {
    }

    public static void register() {
        // getClass is only there to force ОкноБори's static initializer, which registers ТИП.
        ОкноБори.ТИП.getClass(); // кто-то должен тронуть ТИП, чтобы класс выполнился

        PayloadTypeRegistry.playC2S().register(ОкноБориОткрыть.TYPE, ОкноБориОткрыть.CODEC);
        PayloadTypeRegistry.playS2C().register(ОкноБориСостояние.TYPE, ОкноБориСостояние.CODEC);
        PayloadTypeRegistry.playS2C().register(BoryaWindowFigure.TYPE, BoryaWindowFigure.CODEC);
        PayloadTypeRegistry.playS2C().register(ОкноБориМир.TYPE, ОкноБориМир.CODEC);
        PayloadTypeRegistry.playS2C().register(BoryaWindowBeingsPacket.TYPE, BoryaWindowBeingsPacket.CODEC);

        ServerPlayNetworking.registerGlobalReceiver(ОкноБориОткрыть.TYPE,
                (payload, context) -> context.server().execute(() -> open(context.player())));

        ServerTickEvents.END_SERVER_TICK.register(ОкноБориСервер::tick);
    }

    /** Ближайшая живая Боря в мире игрока; если там её нет и мир игрока не верхний —
     *  первая живая Боря из верхнего мира. */
    public static BoryaEntity чей(class_3222 player) {
        // Among live Borya in the player's world, the one with the smallest squared distance to
        // the player.
        BoryaEntity borya = player.method_51469().method_18198(ModEntities.BORYA, candidate -> candidate.method_5805()).stream()
                .min(Comparator.comparingDouble(player::method_5858))
                .orElse(null);
        // The fallback runs only if none was found and the player is not in the верхний world.
        // There it takes the first live one found, not the nearest.
        if (borya == null && !ДругойМир.верхний(player.method_51469())) {
            for (class_3218 world : player.field_13995.method_3738()) {
                // The borya == null test stops after the first верхний world that yields one.
                if (borya == null && ДругойМир.верхний(world)) {
                    borya = world.method_18198(ModEntities.BORYA, candidate -> candidate.method_5805())
                                 .stream().findFirst().orElse(null);
                }
            }
        }
        return borya;
    }

    static void open(class_3222 player) {
        BoryaEntity borya = чей(player);
        if (borya == null) {
            // With no Borya found, the player gets a message and no window opens.
            player.method_7353(class_2561.method_43470("Бори в этом мире нет"), true);
            return;
        }
        player.method_17355(new class_747(
                (id, playerInv, p) -> new ОкноБори(id, playerInv, borya),
                class_2561.method_43470("Боря")));
        // Окно только открылось — клиенту сразу состояние, не ждать тика.
        ServerPlayNetworking.send(player, ОкноБориСостояние.из(borya));
        ServerPlayNetworking.send(player, BoryaWindowFigure.из(borya));
        // И существа вокруг — тоже сразу.
        ServerPlayNetworking.send(player, BoryaWindowBeingsPacket.из(borya));
        // И мир — сразу, до первого тика.
        if (player.field_7512 instanceof ОкноБори menu) sendWorld(player, menu);
    }

    /**
     * Шлёт игроку в открытом окне кадр мира вокруг Бори, если {@link МирВокругБори#что}
     * его вернул.
     */
    static void sendWorld(class_3222 player, ОкноБори menu) {
        BoryaEntity borya = menu.чей();
        // menu.мир lives in the window, so what has already been sent is tracked per window. When
        // что returns null, nothing is sent.
        ОкноБориМир world = borya == null ? null
                : МирВокругБори.что(menu.мир, borya);
        if (world != null) ServerPlayNetworking.send(player, world);
    }

    /**
     * Слоты мешка, которые прибирать нельзя: слот предмета в правой руке (кроме 35)
     * и 34, если в левой руке {@code class_1802.field_8255}, а текущее дело — не
     * {@link ReceivedItemTask} и не {@link ReturnTask}.
     */
    static Set<Integer> handsOccupied(BoryaEntity borya) {
        Set<Integer> occupied = new HashSet<>();
        // A negative slot means nothing was found, and that case is skipped just like slot 35.
        int playerHandSlot = ToolInventory.своя(borya.method_6047());
        if (playerHandSlot >= 0 && playerHandSlot != 35) {
            occupied.add(playerHandSlot);
        }
        Task current = borya.tasks().current();
        // Slot 34 is kept only while the off hand holds that item and the current task is neither
        // Получил nor Вернуть.
        boolean planMode = borya.method_6079().method_31574(class_1802.field_8255)
                && !(current instanceof ReceivedItemTask)
                && !(current instanceof ReturnTask);
        if (planMode) occupied.add(34);
        return occupied;
    }

    static void tick(MinecraftServer server) {
        // Каждый тик — фигура и существа всем, у кого открыто окно.
        for (class_3222 player : server.method_3760().method_14571()) {
            // Sent every tick, but only to windows that have an owner.
            if (player.field_7512 instanceof ОкноБори menu && menu.чей() != null) {
                ServerPlayNetworking.send(player, BoryaWindowFigure.из(menu.чей()));
                ServerPlayNetworking.send(player, BoryaWindowBeingsPacket.из(menu.чей()));
            }
        }

        // Мир — раз в WORLD_TICKS тиков.
        if (server.method_3780() % WORLD_TICKS == 0) {
            for (class_3222 player : server.method_3760().method_14571()) {
                if (player.field_7512 instanceof ОкноБори menu) sendWorld(player, menu);
            }
        }

        // This early return skips only tidying and state. The world is sent above, so it does not
        // depend on OFTEN_TICKS.
        if (server.method_3780() % OFTEN_TICKS != 0) return;

        // Прибрать мешки всех живых Борь, не трогая слоты того, что в руках.
        for (class_3218 world : server.method_3738()) {
            for (BoryaEntity borya : world.method_18198(ModEntities.BORYA, b -> b.method_5805())) {
                // Only a bag that is a МешокБори gets tidied, and the slots of the held items are
                // left alone.
                if (borya.bag() instanceof ToolInventory plan) plan.прибрать(handsOccupied(borya));
            }
        }

        // И свежее состояние — всем, у кого открыто окно.
        for (class_3222 player : server.method_3760().method_14571()) {
            if (player.field_7512 instanceof ОкноБори menu && menu.чей() != null) {
                ServerPlayNetworking.send(player, ОкноБориСостояние.из(menu.чей()));
            }
        }
    }
    static final int OFTEN_TICKS = 10;
    static final int WORLD_TICKS = 5;
}
