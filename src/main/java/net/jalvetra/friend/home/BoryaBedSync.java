/*
 * Every INTERVAL server ticks, builds for each world that has players a sorted list of bed
 * positions from live BORYA entities. It sends that list to each player whose last received list
 * differs. sent is static, shared across worlds and keyed by player id. забыть must be called when
 * a player leaves, so that a rejoin gets the full list again.
 */
package net.jalvetra.friend.home;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.jalvetra.friend.entity.ModEntities;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1309;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Рассылает игрокам список кроватей кумиров в мире: список один на мир и уходит
 * игроку не чаще раза в секунду — только когда он изменился.
 */
public final class BoryaBedSync {

    private static final int INTERVAL = 20;

    /** Что каждому игроку уже отправлено. */
    private static final Map<UUID, long[]> sent = new HashMap<>();

    private BoryaBedSync() {
    }

    public static void тик(MinecraftServer server) {
        // With INTERVAL 20, checks run on ticks 0, 20, 40 and so on.
        if (server.method_3780() % INTERVAL != 0) {
            return;
        }
        for (class_3218 мир : server.method_3738()) {
            List<class_3222> игроки = мир.method_18456();
            if (игроки.isEmpty()) {
                continue;
            }
            long[] кровати = кровати(мир);
            for (class_3222 игрок : игроки) {
                // A player not yet in sent maps to null, which never equals the array, so new
                // players always get a send.
                if (Arrays.equals(sent.get(игрок.method_5667()), кровати)) {
                    continue;
                }
                // The list is recorded only after an actual send, so a player who cannot receive
                // the payload yet is retried at the next interval.
                if (ServerPlayNetworking.canSend(игрок, BoryaBeds.TYPE)) {
                    ServerPlayNetworking.send(игрок, new BoryaBeds(кровати));
                    sent.put(игрок.method_5667(), кровати);
                }
            }
        }
    }

    /** Забыть того, кто вышел — придёт снова, получит список целиком. */
    public static void забыть(class_3222 игрок) {
        sent.remove(игрок.method_5667());
    }

    public static long[] кровати(class_3218 мир) {
        // Sorting and distinct make the array canonical, so Arrays.equals compares by content and
        // two entities sharing one bed give one entry. Positions that are null, fail method_8477
        // or fail BoryaBed.изголовье are dropped.
        return мир.method_18198(ModEntities.BORYA, class_1309::method_5805).stream()
                .map(боря -> боря.кровать().где())
                .filter(где -> где != null && мир.method_8477(где)
                        && BoryaBed.изголовье(мир, где))
                .mapToLong(class_2338::method_10063)
                .sorted()
                .distinct()
                .toArray();
    }
}
