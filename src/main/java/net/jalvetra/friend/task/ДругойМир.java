/*
 * Keeps per-Боря state for the time a player spends outside ВЕРХ: whether he walks home and to
 * which position, whether the player has come back, which chunks this code has forced, and whether
 * a dragon win waits to be celebrated. Two server event handlers registered by подключить feed it:
 * world changes call тыПерешёл on every living Боря in ВЕРХ worlds, and a qualifying unload in
 * КРАЙ sets драконПобеждён. tick then drives дорогаДомой every 10 and держать plus
 * радоватьсяПобеде every 20, while save and load persist all five fields under one tag.
 */
package net.jalvetra.friend.task;

import java.util.HashSet;
import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.entity.ModEntities;
import net.jalvetra.friend.home.HomeMemory;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1510;
import net.minecraft.class_1657;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7134;

/**
 * Что делает Боря, когда ты уходишь из Верха в ад или Край:
 * идёт домой пешком (или сразу переносится, если ты в Крае),
 * держит куски вокруг себя загруженными, пока ты не в Верхе,
 * и радуется при встрече, если дракон в Крае убит.
 */
public final class ДругойМир {

    private boolean домойПешком;
    private class_2338 куда;
    private boolean тыВернулся;
    /**
     * Chunk keys this code itself forced in Боря's world; only these are ever released, so chunks
     * forced by anything else are left alone.
     */
    private final Set<Long> держу = new HashSet<>();
    private boolean драконПобеждён;

    public boolean домойПешком() { return домойПешком; }
    public class_2338 куда() { return куда; }

    /** Для стенда: держать куски, как будто ты не в Верхе. */
    public static boolean ТЫ_ВНЕ_ДЛЯ_СТЕНДА;

    static final double ДОГНАЛ = 10;
    /**
     * Arrival radius in blocks, measured horizontally to the centre of куда's column.
     */
    static final double ДОШЁЛ = 5;
    /**
     * Radius in chunks around Боря's own chunk: 1 gives a 3 by 3 square, nine chunks.
     */
    static final int ДЕРЖАТЬ = 1;
    public enum Мир { ВЕРХ, АД, КРАЙ;
        public static Мир какой(class_1937 мир) {
            // A world whose type matches neither of the two keys counts as ВЕРХ.
            return мир.method_40134().method_40225(class_7134.field_37667) ? АД
                 : мир.method_40134().method_40225(class_7134.field_37668) ? КРАЙ : ВЕРХ;
        } }

    public static boolean верхний(class_1937 мир) { return Мир.какой(мир) == Мир.ВЕРХ; }

    public static void подключить() {
        // Fires for every player change; each living Боря in every ВЕРХ world is notified, with no
        // filtering by whose Боря it is.
        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.register((ты, откуда, куда) -> {
            for (class_3218 мир : ты.field_13995.method_3738()) {
                if (!верхний(мир)) continue;
                for (BoryaEntity б : мир.method_18198(ModEntities.BORYA, e -> e.method_5805())) {
                    б.другойМир().тыПерешёл(б, Мир.какой(откуда), Мир.какой(куда));
                }
            }
        });
        ServerEntityEvents.ENTITY_UNLOAD.register((кто, край) -> {
            // Reacts only to a class_1510 leaving a КРАЙ world with removal reason field_26998
            // while players are still there, which the log below treats as the dragon being
            // killed.
            if (!(кто instanceof class_1510) || кто.method_35049() != class_1297.class_5529.field_26998
                || Мир.какой(край) != Мир.КРАЙ || край.method_18456().isEmpty()) return;
            for (class_3218 мир : край.method_8503().method_3738()) {
                if (!верхний(мир)) continue;
                for (BoryaEntity б : мир.method_18198(ModEntities.BORYA, e -> e.method_5805())) {
                    // ещё не радовался победе — отметить, порадуется при встрече
                    if (б.met().встреч(Lines.ШАХТА_ДРАКОН) == 0) {
                        б.другойМир().драконПобеждён = true;
                        McFriend.LOGGER.info("Боря: дракон в Крае убит, пока ты там — при встрече порадуюсь");
                    }
                }
            }
        });
    }

    /**
     * Arriving in ВЕРХ only marks тыВернулся if Боря is already walking home; a move between АД
     * and КРАЙ returns early and changes nothing.
     */
    public void тыПерешёл(BoryaEntity who, Мир откуда, Мир куда) {
        if (куда == Мир.ВЕРХ) {
            if (домойПешком && откуда != Мир.ВЕРХ) {
                тыВернулся = true;
                McFriend.LOGGER.info("Боря: ты вернулся из {}, я иду домой — догонишь, пойду с тобой",
                    откуда == Мир.АД ? "ада" : "Края");
            }
            return;
        }
        if (откуда != Мир.ВЕРХ) return;

        // Any one of these three reasons makes a trip to АД send Боря home on foot; кнопка is read
        // before flip turns the switch off.
        boolean кнопка = who.switched("ходить за мной");
        boolean вместеВШахте = who.шахта().заперта();
        boolean провожали = who.проводить() != BoryaEntity.EscortState.НЕТ && Теснота.подЗемлёй(who.method_37908(), who.method_24515());
        if (кнопка) who.flip("ходить за мной", false);
        class_2338 домой = домой(who);

        // КРАЙ never uses walking: Боря is teleported straight to домой and any walk in progress
        // is dropped, whether or not the teleport succeeded.
        if (куда == Мир.КРАЙ) {
            домойПешком = false;
            тыВернулся = false;
            boolean перенёс = Teleport.вМир(who, домой, "ты ушёл в Край — сразу "
                + (who.дом().дом() != null ? "домой" : "к точке появления мира"));
            McFriend.LOGGER.info("Боря: ты в Крае — кнопка {}, {}", кнопка ? "погасла" : "не была",
                перенёс ? "перенёсся" : "перенестись не вышло");
            держатьСразу(who);
            return;
        }

        // With no reason to follow, a trip to АД leaves Боря's routine alone; chunks are still
        // held because the player is now outside ВЕРХ.
        if (!кнопка && !вместеВШахте && !провожали) {
            McFriend.LOGGER.info("Боря: ты ушёл в ад — живу, как жил");
            держатьСразу(who);
            return;
        }
        // Walking home also cancels проводить and calls stop before the walk begins.
        домойПешком = true;
        this.куда = домой;
        тыВернулся = false;
        who.проводить(BoryaEntity.EscortState.НЕТ);
        who.stop();
        McFriend.LOGGER.info("Боря: ты ушёл в ад ({}) — иду {} пешком, {}",
            кнопка ? "с кнопкой" : вместеВШахте ? "шахта вместе" : "проводы",
            who.дом().дом() != null ? "домой" : "к точке появления", домой.method_23854());
        держатьСразу(who);
    }

    /** Держать куски сразу, не дожидаясь тика. */
    private void держатьСразу(BoryaEntity who) {
        // Runs only when Боря's world is a class_3218; otherwise nothing is held until a tick
        // finds such a world.
        if (who.method_37908() instanceof class_3218 мир) держать(мир, who);
    }

    private class_2338 домой(BoryaEntity who) {
        HomeMemory.Home дом = who.дом().дом();
        // The home target is the home's x and z at its низ height; without a home, the world's
        // method_43126 position is used.
        if (дом != null) return class_2338.method_49637(дом.x(), дом.низ(), дом.z());
        return who.method_37908().method_43126();
    }

    public void tick(BoryaEntity who) {
        if (!(who.method_37908() instanceof class_3218 мир)) return;
        // When field_6012 is a multiple of 10 the walk is checked, and at multiples of 20 the
        // chunks and the victory remark too; at 40 all three run.
        if (who.field_6012 % 10 == 0 && домойПешком) дорогаДомой(мир, who);
        if (who.field_6012 % 20 == 0) {
            держать(мир, who);
            радоватьсяПобеде(мир, who);
        }
    }

    private void радоватьсяПобеде(class_3218 мир, BoryaEntity who) {
        if (!драконПобеждён) return;
        // уже радовался — больше не надо
        if (who.met().встреч(Lines.ШАХТА_ДРАКОН) > 0) { драконПобеждён = false; return; }
        if (who.method_6113() || who.вОбмороке()) return;
        class_1657 ты = мир.method_18460(who, 10);
        if (ты == null || ты.method_7325() || !ты.method_5805() || !who.method_6057(ты)) return;
        // The flag is cleared only if the remark was actually spoken, so a refused remark is
        // retried on the next 20-tick check.
        if (Remark.сказать(who, Lines.ШАХТА_ДРАКОН, null)) {
            who.met().встретил(Lines.ШАХТА_ДРАКОН);
            драконПобеждён = false;
            McFriend.LOGGER.info("Боря: ты вернулся из Края с победой — радуюсь");
        }
    }

    private void дорогаДомой(class_3218 мир, BoryaEntity who) {
        // Without a target the walk simply ends; this covers state loaded with no куда.
        if (куда == null) { домойПешком = false; return; }

        double dx = куда.method_10263() + 0.5 - who.method_23317();
        double dz = куда.method_10260() + 0.5 - who.method_23321();
        // Height is ignored. Example: home at x 100, z 200 and Боря at 103.5, 204.5 give dx -3, dz
        // -4, distance 5, which counts as arrived.
        if (Math.sqrt(dx * dx + dz * dz) <= ДОШЁЛ) {
            домойПешком = false;
            тыВернулся = false;
            who.stop();
            McFriend.LOGGER.info("Боря: дошёл {} пешком", who.дом().дом() != null ? "домой" : "до точки появления");
            return;
        }
        // Until the player is back in ВЕРХ, only arrival is checked.
        if (!тыВернулся) return;

        class_1657 ты = мир.method_18460(who, 10);
        // The player must be within 10 blocks, alive, not method_7325, and visible to Боря;
        // otherwise the walk goes on and this is rechecked 10 ticks later.
        if (ты == null || ты.method_7325() || !ты.method_5805() || !who.method_6057(ты)) return;

        домойПешком = false;
        тыВернулся = false;
        who.stop();
        // Turns following back on and hands заМнойОтсюда the player's position and the current
        // method_8510 value.
        who.flip("ходить за мной", true);
        who.заМнойОтсюда(ты.method_24515(), мир.method_8510());
        boolean сказал = Remark.сказать(who, Lines.ШАХТА_ВЕРНУЛСЯ, null);
        McFriend.LOGGER.info("Боря: ты догнал меня по дороге домой — снова «иди за мной»{}", сказал ? ", рад" : "");
    }

    private void держать(class_3218 мир, BoryaEntity who) {
        // Chunks are needed while walking home, while any player on the server is in a non-ВЕРХ
        // world, or when the stand flag is set.
        boolean надо = домойПешком;
        for (class_3222 игрок : мир.method_8503().method_3760().method_14571()) {
            if (!верхний(игрок.method_37908())) надо = true;
        }
        if (ТЫ_ВНЕ_ДЛЯ_СТЕНДА) надо = true;
        Set<Long> куски = new HashSet<>();
        // If Боря himself is not in ВЕРХ the set stays empty, so everything held is released
        // below.
        if (надо && верхний(мир)) {
            class_1923 ц = who.method_31476();
            for (int dx = -ДЕРЖАТЬ; dx <= ДЕРЖАТЬ; dx++)
                for (int dz = -ДЕРЖАТЬ; dz <= ДЕРЖАТЬ; dz++)
                    куски.add(class_1923.method_8331(ц.field_9181 + dx, ц.field_9180 + dz));
        }
        for (long к : куски) {
            // Chunks already in method_17984 are skipped and not recorded, so the release loop
            // never turns off a chunk this code did not turn on.
            if (!держу.contains(к) && !мир.method_17984().contains(к)) {
                мир.method_17988(class_1923.method_8325(к), class_1923.method_8332(к), true);
                держу.add(к);
            }
        }
        // Iterates a copy because держу is changed inside the loop; removing from the set being
        // iterated would throw ConcurrentModificationException.
        for (long к : Set.copyOf(держу)) {
            if (!куски.contains(к)) {
                мир.method_17988(class_1923.method_8325(к), class_1923.method_8332(к), false);
                держу.remove(к);
            }
        }
    }

    /**
     * Releases every held chunk at once in Боря's current world; if that world is not a class_3218
     * the set is kept as is.
     */
    public void отпустить(BoryaEntity who) {
        if (!(who.method_37908() instanceof class_3218 мир)) return;
        for (long к : держу) мир.method_17988(class_1923.method_8325(к), class_1923.method_8332(к), false);
        держу.clear();
    }

    public int держим() { return держу.size(); }

    public void save(class_2487 tag) {
        class_2487 моё = new class_2487();
        моё.method_10556("домойПешком", домойПешком);
        моё.method_10556("тыВернулся", тыВернулся);
        моё.method_10556("драконПобеждён", драконПобеждён);
        if (куда != null) моё.method_10544("куда", куда.method_10063());
        // Held chunk keys are saved so a reloaded Боря can still release them.
        моё.method_10564("держу", держу.stream().mapToLong(Long::longValue).toArray());
        tag.method_10566("mcfriend_другой_мир", моё);
    }

    public void load(class_2487 tag) {
        // Without the tag every field keeps its current value.
        if (!tag.method_10545("mcfriend_другой_мир")) return;
        class_2487 моё = tag.method_10562("mcfriend_другой_мир");
        домойПешком = моё.method_10577("домойПешком");
        тыВернулся = моё.method_10577("тыВернулся");
        драконПобеждён = моё.method_10577("драконПобеждён");
        куда = моё.method_10545("куда") ? class_2338.method_10092(моё.method_10537("куда")) : null;
        держу.clear();
        // Loaded keys are only recorded, not forced again; the next держать keeps those still
        // wanted and releases the rest.
        for (long к : моё.method_10565("держу")) держу.add(к);
    }
}
