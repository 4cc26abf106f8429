/*
 * Decides once per world, on the first player join, whether Borya spawns beside that player, and
 * keeps the decision in saved data on the overworld so it holds across restarts. register wires
 * the pieces together: the join event calls вошёл, the disconnect and join paths drop the player
 * from the shared ЗАГРУЖЕНЫ set, and the client-to-server WorldLoadedPayload handler adds the
 * player back on the server thread. поздороваться reads that set so that the first line goes only
 * to a player whose client has reported loading. появиться does the actual spawn: it fills the
 * bag, picks a spot, turns Borya toward the player and adds him to the world.
 */
package net.jalvetra.friend.entity;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.item.КиркаХозяйки;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.jalvetra.friend.task.Spots;
import net.jalvetra.friend.task.Teleport;
import net.jalvetra.friend.task.LeftWorldData;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_18;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3730;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

/**
 * «Этот мир новый» — при первом входе в свежий мир Боря появляется рядом с
 * игроком и здоровается.
 *
 * <p>Решение принимается один раз на мир и хранится на overworld. Игроков,
 * чей клиент прислал {@link WorldLoadedPayload}, запоминаем: первую фразу
 * Боря говорит только тому, кто мир уже загрузил и видит Борю на экране.
 */
public final class FirstVisitData extends class_18 {

    /**
     * Key of this data in the overworld's saved-data storage. Changing it makes existing worlds
     * look undecided again, so a second decision could run in an old save.
     */
    private static final String ИМЯ = "mcfriend_borya_appeared";
    /**
     * A world with no stored entry gets FirstVisitData::new, so решено starts false; a world with
     * a stored entry goes through load.
     */
    private static final class_18.class_8645<FirstVisitData> FACTORY =
            new class_18.class_8645<>(FirstVisitData::new, FirstVisitData::load, null);

    /** Сколько игровых дней мир считается «первыми днями». */
    private static final long ПЕРВЫЕ_ДНИ = 1L;

    /** На стенде интеграционных тестов «первые дни» есть, только если тест включил этот флаг. */
    public static boolean первыеДниНаСтенде = false;

    /** Запущен ли стенд интеграционных тестов. */
    private static final boolean СТЕНД = System.getProperty("fabric-api.gametest") != null;

    /** Сколько тиков игрового времени мир считается новым при первом входе. */
    private static final long НОВЫЙ_МИР = 1200;

    /**
     * Set once in вошёл and never cleared here. Once it is true, every later join returns before
     * the age check.
     */
    private boolean решено;

    /** Игроки, чьи клиенты сказали «мир загрузился» (UUID). */
    private static final Set<UUID> ЗАГРУЖЕНЫ = ConcurrentHashMap.newKeySet();

    /**
     * Сейчас — «первые дни» этого мира? Считается по времени суток мира.
     *
     * <p>На стенде интеграционных тестов — только когда включено
     * {@link #первыеДниНаСтенде}.
     */
    public static boolean первыеДни(class_1937 мир) {
        // Integer division by 24000 gives whole days: a time of 23999 gives 0 < 1, so true, and
        // 24000 gives 1, so false. On the test bench it is false unless первыеДниНаСтенде is set.
        return (!СТЕНД || первыеДниНаСтенде) && мир.method_8532() / 24000L < ПЕРВЫЕ_ДНИ;
    }

    private FirstVisitData() {
    }

    private static FirstVisitData load(class_2487 тег, class_7225.class_7874 реестры) {
        FirstVisitData память = new FirstVisitData();
        память.решено = тег.method_10577("решено");
        return память;
    }

    @Override
    public class_2487 method_75(class_2487 тег, class_7225.class_7874 реестры) {
        // Writes the flag under the same key that load reads. Renaming one without the other would
        // lose the decision on reload.
        тег.method_10556("решено", решено);
        return тег;
    }

    /** Подключить приём: знак «мир загрузился» и решение о появлении. */
    public static void register() {
        ServerPlayConnectionEvents.JOIN.register(
                (связь, отправитель, сервер) -> вошёл(связь.method_32311(), сервер));
        ServerPlayConnectionEvents.DISCONNECT.register(
                (связь, сервер) -> ЗАГРУЖЕНЫ.remove(связь.method_32311().method_5667()));
        PayloadTypeRegistry.playC2S().register(
                WorldLoadedPayload.TYPE, WorldLoadedPayload.CODEC);
        // The handler only schedules загрузился with execute, so the set changes on the server
        // thread in order with other server work.
        ServerPlayNetworking.registerGlobalReceiver(WorldLoadedPayload.TYPE,
                (знак, context) -> context.server()
                        .execute(() -> загрузился(context.player())));
    }

    /** Клиент сказал: мир загружен. */
    public static void загрузился(class_3222 игрок) {
        if (игрок != null) ЗАГРУЖЕНЫ.add(игрок.method_5667());
    }

    /** Прислал ли клиент этого игрока «мир загрузился». */
    static boolean загружен(class_1657 игрок) {
        return ЗАГРУЖЕНЫ.contains(игрок.method_5667());
    }

    /**
     * Первая фраза Бори: говорит её живому игроку не в режиме наблюдателя,
     * который загрузил мир и видит Борю на экране.
     *
     * <p>Если первой фразы нет среди реплик, Боря здоровается без неё.
     */
    public static void поздороваться(BoryaEntity боря) {
        if (!Lines.знаем(Lines.ПЕРВАЯ_ФРАЗА)) {
            боря.поздороваться(false);
            return;
        }
        // The first player who passes every check gets the line, and the loop stops.
        // Remark.сказать is tested last, so it runs only for an eligible player; if it returns
        // false, the next player is tried. If no one qualifies, Borya does not greet at all.
        for (class_1657 игрок : боря.method_37908().method_18456()) {
            if (игрок.method_5805() && !игрок.method_7325() && загружен(игрок)
                    && Teleport.наЭкране(игрок, боря)
                    && Remark.сказать(боря, Lines.ПЕРВАЯ_ФРАЗА, null)) {
                боря.поздороваться(false);
                McFriend.LOGGER.info("Боря: новый мир — ты меня увидел, первая фраза");
                return;
            }
        }
    }

    /** Игрок вошёл: один раз на мир решаем, появится ли Боря рядом с ним. */
    private static void вошёл(class_3222 игрок, MinecraftServer сервер) {
        ЗАГРУЖЕНЫ.remove(игрок.method_5667()); // при новом входе ждём от клиента новый знак
        // On the test bench a join never decides anything. This reads the property directly and
        // means the same as СТЕНД.
        if (System.getProperty("fabric-api.gametest") != null) return;
        class_3218 мир = сервер.method_30002();
        // Reads the overworld's storage whatever dimension the player joined in, so there is one
        // decision per save.
        FirstVisitData память = мир.method_17983()
                .method_17924(FACTORY, ИМЯ);
        if (память.решено) return;

        // The flag is set and the data marked for saving before the age and dimension checks. So a
        // join into an old world, or one outside the overworld, still uses up the single decision.
        память.решено = true;
        память.method_80();
        // Example: overworld time 1199 still counts as new and 1200 does not. A player who joins
        // in another dimension gets no spawn, and the decision is spent anyway.
        if (мир.method_8510() >= НОВЫЙ_МИР || игрок.method_51469() != мир) return;

        BoryaEntity боря = появиться(игрок);
        if (боря != null) боря.поздороваться(true);
    }

    /** Помещает Борю у игрока, если он не ушёл из этого мира навсегда. */
    public static BoryaEntity появиться(class_3222 игрок) {
        class_3218 мир = игрок.method_51469();
        if (LeftWorldData.ушёл(мир)) {
            McFriend.LOGGER.info("Боря: ушёл из этого мира навсегда — не появляюсь");
            return null;
        }
        // Creation can yield null, and then nothing is spawned.
        BoryaEntity боря = ModEntities.BORYA.method_5883(мир);
        if (боря == null) return null;

        // запасы и кирка в сумку
        боря.bag().method_5447(35, new class_1799(class_1802.field_8831, 64));
        боря.bag().method_5447(36, new class_1799(class_1802.field_8831, 64));
        боря.bag().method_5447(27, КиркаХозяйки.новая());

        // место рядом с игроком, если найдётся, иначе прямо у него
        class_2338 я = игрок.method_24515();
        // When the search finds nothing, место is null and Borya is placed at the player's own
        // block.
        class_2338 место = Spots.near(мир, Spots.of(мир), я, 2, 4, 4, 3, я,
                боря.method_17682());
        class_243 где = место != null ? class_243.method_24955(место)
                : class_243.method_24955(я);
        // The angle toward the player minus 90 turns Borya to face him. Example: a player due +Z
        // of Borya gives dx 0 and dz > 0, so atan2 is 90° and the yaw is 0.
        float поворот = (float) (Math.atan2(игрок.method_23321() - где.field_1350, игрок.method_23317() - где.field_1352)
                * 180 / Math.PI) - 90;
        боря.method_5808(где.field_1352, где.field_1351, где.field_1350, поворот, 0);
        боря.method_5847(поворот);
        // Comes after the position is set, so the block position passed here is Borya's final
        // spot.
        боря.method_5943(мир, мир.method_8404(боря.method_24515()),
                class_3730.field_16462, null);
        // The entity joins the world last, only after the bag, the position and the facing are all
        // set.
        мир.method_8649(боря);
        McFriend.LOGGER.info("Боря: новый мир — появился рядом с тобой, {}",
                боря.method_24515().method_23854());
        return боря;
    }
}
