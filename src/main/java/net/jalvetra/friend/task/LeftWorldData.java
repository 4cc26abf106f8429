/*
 * Keeps one saved flag per server recording that Borya left for good, stored under ИМЯ in the data
 * storage of the method_30002 world. register() hooks entity loading, so any BoryaEntity loaded
 * after the flag is set is removed at once. The package helpers give the warning and farewell
 * lines. уйти() plays the departure effects, messages every player, sets the flag and marks it
 * dirty, then removes the entity.
 */
package net.jalvetra.friend.task;

import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.talk.Lines;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.class_124;
import net.minecraft.class_1299;
import net.minecraft.class_1538;
import net.minecraft.class_1657;
import net.minecraft.class_18;
import net.minecraft.class_1937;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

/**
 * Помнит, что Боря ушёл из этого мира навсегда: больше он здесь не появляется.
 */
public final class LeftWorldData extends class_18 {

    private static final String ИМЯ = "mcfriend_borya_left";

    private boolean ушёл;

    private LeftWorldData() {
    }

    /**
     * Must read the same key that method_75 writes, or a saved departure is lost on reload.
     */
    private static LeftWorldData load(class_2487 тег, class_7225.class_7874 реестры) {
        LeftWorldData у = new LeftWorldData();
        у.ушёл = тег.method_10577("\u0443\u0448\u0451\u043b");
        return у;
    }

    @Override
    public class_2487 method_75(class_2487 тег, class_7225.class_7874 реестры) {
        тег.method_10556("\u0443\u0448\u0451\u043b", ушёл);
        return тег;
    }

    /**
     * A fresh instance from the no-argument constructor starts with ушёл false.
     */
    private static final class_18.class_8645<LeftWorldData> FACTORY =
            new class_18.class_8645<>(LeftWorldData::new, LeftWorldData::load, null);

    private static LeftWorldData of(MinecraftServer сервер) {
        // Every world asks the same storage, so the flag is shared across all worlds of a server.
        return сервер.method_30002().method_17983().method_17924(FACTORY, ИМЯ);
    }

    public static boolean ушёл(class_1937 мир) {
        // A world that is not a class_3218 always reports false.
        return мир instanceof class_3218 с && of(с.method_8503()).ушёл;
    }

    /** Забыть уход — только для проверки. */
    public static void забытьДляПроверки(class_3218 мир) {
        LeftWorldData у = of(мир.method_8503());
        у.ушёл = false;
        // method_80 marks the data as changed so the reset is saved.
        у.method_80();
    }

    public static void register() {
        ServerEntityEvents.ENTITY_LOAD.register((сущность, мир) -> {
            // The type is checked before the flag, so storage is looked up only for Borya.
            if (!(сущность instanceof BoryaEntity)) return;
            if (!ушёл(мир)) return;
            McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u043e\u043d \u0443\u0448\u0451\u043b \u0438\u0437 \u044d\u0442\u043e\u0433\u043e \u043c\u0438\u0440\u0430 \u043d\u0430\u0432\u0441\u0435\u0433\u0434\u0430 \u2014 \u043d\u0435 \u043f\u043e\u044f\u0432\u043b\u044f\u0435\u0442\u0441\u044f");
            сущность.method_31472();
        });
    }

    /** Предупредить, что его снова замуровали. */
    static void предупредить(BoryaEntity who, class_1657 ты) {
        McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u0437\u0430\u043c\u0443\u0440\u043e\u0432\u0430\u043b \u2014 \u0442\u044b \u0441\u043d\u043e\u0432\u0430 \u0437\u0430\u043b\u043e\u0436\u0438\u043b \u043f\u0440\u043e\u0445\u043e\u0434: \u043f\u0440\u0435\u0434\u0443\u043f\u0440\u0435\u0436\u0434\u0430\u044e");
        who.bubble().замолчать();
        // With a player, it grumbles at them and sends them alone a red translated message.
        // Without one, it grumbles without looking.
        if (ты != null) {
            who.ворчать(Lines.ЗАМУРОВАН_ПРЕДУПРЕЖДАЮ, Set.of(), ты);
            ты.method_43496(class_2561.method_43471("mcfriend.walled.warn")
                    .method_27692(class_124.field_1061));
        } else {
            who.ворчатьНеГлядя(Lines.ЗАМУРОВАН_ПРЕДУПРЕЖДАЮ);
        }
    }

    /** Попрощаться перед уходом. */
    static void сказатьПрощай(BoryaEntity who, class_1657 ты) {
        who.bubble().замолчать();
        if (ты != null)
            who.ворчать(Lines.ЗАМУРОВАН_УХОЖУ, Set.of(), ты);
        else
            who.ворчатьНеГлядя(Lines.ЗАМУРОВАН_УХОЖУ);
    }

    /** Уйти навсегда: частицы, звук и молния, сообщить всем, запомнить уход и исчезнуть. */
    static void уйти(BoryaEntity who, class_3218 мир) {
        // Returning early keeps effects, messages and the flag from being repeated for an entity
        // that is already removed.
        if (who.method_31481()) return; // уже убран

        class_243 где = who.method_19538();
        // ЧАСТИЦ particles are spread 0.6 across and half the entity's height up and down, centred
        // at its mid-height.
        мир.method_14199(class_2398.field_11214, где.field_1352, где.field_1351 + who.method_17682() * 0.5,
                где.field_1350, ЧАСТИЦ, 0.6, who.method_17682() * 0.5, 0.6, 0.8);
        мир.method_43128(null, где.field_1352, где.field_1351, где.field_1350,
                class_3417.field_14879, class_3419.field_15254, 1.0f, 1.0f);
        // method_5883 may return null, and in that case no lightning is spawned.
        class_1538 молния = class_1299.field_6112.method_5883(мир);
        if (молния != null) {
            молния.method_24203(где.field_1352, где.field_1351, где.field_1350);
            мир.method_8649(молния);
        }

        // Every player on the server gets the message, not only those in this world.
        for (class_3222 игрок : мир.method_8503().method_3760().method_14571()) {
            игрок.method_43496(class_2561.method_43471("mcfriend.walled.left")
                    .method_27692(class_124.field_1061));
        }

        // The flag is set and marked dirty before removal, so the load hook removes any copy that
        // loads later.
        LeftWorldData у = of(мир.method_8503());
        у.ушёл = true;
        у.method_80();
        McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u0443\u0448\u0451\u043b \u0438\u0437 \u044d\u0442\u043e\u0433\u043e \u043c\u0438\u0440\u0430 \u043d\u0430\u0432\u0441\u0435\u0433\u0434\u0430, \u0443 {} {} {}",
                Math.round(где.field_1352), Math.round(где.field_1351), Math.round(где.field_1350));
        who.method_31472();
    }

    public static final boolean ВКЛЮЧЁН = true;

    static final int ЧАСТИЦ = 320;
}
