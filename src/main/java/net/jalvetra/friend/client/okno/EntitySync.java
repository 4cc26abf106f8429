/*
 * Keeps client-side copies of the beings listed in window packets and decides which entity to draw
 * for each. Packets enter through принять into a queue capped at three, and тик applies at most
 * one per call, so a burst is spread over ticks and older backlog is dropped. Applying a packet
 * reuses or builds a copy for each number. It pushes equipment, changed synced data, position and
 * body angles into that copy, then removes copies the packet no longer lists. кого reads the last
 * applied list, and очистить resets all of this shared state together.
 */
package net.jalvetra.friend.client.okno;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.jalvetra.friend.mixin.FallingBlockAccess;
import net.jalvetra.friend.mixin.HangingAccess;
import net.jalvetra.friend.mixin.ItemAgeAccess;
import net.jalvetra.friend.mixin.OrbAccess;
import net.jalvetra.friend.mixin.SynchedEntityDataAccess;
import net.jalvetra.friend.okno.BoryaWindowBeingsPacket;
import net.jalvetra.friend.okno.BoryaWindowFigure;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1303;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1530;
import net.minecraft.class_1540;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2350;
import net.minecraft.class_2945;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_745;
import net.minecraft.class_7923;

/** Копии существ для показа в окне; пакеты о них применяются по одному за тик. */
@Environment(EnvType.CLIENT)
public final class EntitySync {
    private EntitySync() {
    }

    /** Копии по номеру существа: повторяют его вид и данные. */
    private static final Int2ObjectOpenHashMap<class_1297> КОПИИ = new Int2ObjectOpenHashMap<>();

    /**
     * Holds the beings of the last packet that was actually applied, and кого walks them in this
     * order. It stays empty until a packet reaches применитьПакет while the window is open.
     */
    private static List<BoryaWindowBeingsPacket.BoryaWindowBeing> последние = List.of();

    /** Пакет ставится в очередь; в ней остаются не больше трёх последних. */
    static void принять(BoryaWindowBeingsPacket пакет) {
        ЖДУТ.add(пакет);
        while (ЖДУТ.size() > 3) ЖДУТ.poll();
    }

    private static final ArrayDeque<BoryaWindowBeingsPacket> ЖДУТ = new ArrayDeque<>();

    /** Раз в тик применяем следующий пакет из очереди. */
    static void тик() {
        var пакет = ЖДУТ.poll();
        // A polled packet is consumed even if применитьПакет then returns early, so packets that
        // arrive while the window is closed are discarded rather than deferred.
        if (пакет != null) применитьПакет(пакет);
    }

    private static void применитьПакет(BoryaWindowBeingsPacket пакет) {
        var игра = class_310.method_1551();
        // Copies need a world to be created in and the window screen to be open; otherwise nothing
        // changes, including последние.
        if (игра.field_1687 == null || !(игра.field_1755 instanceof BoryaMenuScreen)) {
            return;
        }
        // Holds the numbers seen in this packet; after the loop, retainAll removes every copy
        // whose number is absent.
        IntOpenHashSet есть = new IntOpenHashSet();
        for (BoryaWindowBeingsPacket.BoryaWindowBeing с : пакет.кто()) {
            есть.add(с.номер());
            class_1297 копия = КОПИИ.get(с.номер());
            // Копию пересоздаём, если её нет, она из другого мира или другого вида.
            boolean новая = копия == null || копия.method_37908() != игра.field_1687
                    || !class_7923.field_41177.method_10221(копия.method_5864()).equals(с.вид());
            if (новая) {
                копия = сделать(с, игра.field_1687);
                // Creation failed, so any older copy under this number, possibly of another kind,
                // is dropped; кого then shows nothing for it instead of a stale being.
                if (копия == null) {
                    КОПИИ.remove(с.номер());
                    continue;
                }
                КОПИИ.put(с.номер(), копия);
            }
            // новая tells применить to seed the previous-tick values with the received ones.
            применить(копия, с, новая);
        }
        КОПИИ.keySet().retainAll(есть);
        последние = пакет.кто();
    }

    /**
     * A profile in the packet always yields a player-type copy; otherwise the copy is built from
     * the registry by kind. The особое number supplies the block, side or experience value for the
     * three kinds that take it at creation. A kind the registry lacks, or any RuntimeException such
     * as a rejected особое, yields null, which the caller treats as no copy.
     */
    private static class_1297 сделать(BoryaWindowBeingsPacket.BoryaWindowBeing с, class_638 мир) {
        if (с.профиль() != null) {
            return new class_745(мир, с.профиль());
        }
        if (!class_7923.field_41177.method_10250(с.вид())) {
            return null;
        }
        class_1299<?> вид = class_7923.field_41177.method_10223(с.вид());
        try {
            class_1297 копия = вид.method_5883(мир);
            if (копия instanceof class_1540) {
                ((FallingBlockAccess) копия).mcfriend$блок(class_2248.method_9531(с.особое()));
            } else if (копия instanceof class_1530) {
                ((HangingAccess) копия).mcfriend$сторона(class_2350.method_10143(с.особое()));
            } else if (копия instanceof class_1303) {
                ((OrbAccess) копия).mcfriend$опыт(с.особое());
            }
            return копия;
        } catch (RuntimeException нельзя) {
            return null; // не вышло создать — копии не будет
        }
    }

    /**
     * Equipment is matched by index against BoryaWindowFigure.МЕСТА, and extra slots on either
     * side are ignored. A slot is replaced with a copy of the received stack only when the two
     * stacks differ.
     */
    private static void применить(class_1297 копия, BoryaWindowBeingsPacket.BoryaWindowBeing с, boolean новая) {
        if (копия instanceof class_1309 живое) {
            for (int i = 0; i < BoryaWindowFigure.МЕСТА.size() && i < с.вещи().size(); i++) {
                class_1304 место = BoryaWindowFigure.МЕСТА.get(i);
                class_1799 пришла = с.вещи().get(i);
                if (!class_1799.method_7973(живое.method_6118(место), пришла)) {
                    живое.method_5673(место, пришла.method_7972());
                }
            }
        }
        var мои = ((SynchedEntityDataAccess) копия.method_5841()).mcfriend$все();
        List<class_2945.class_7834<?>> новые = new ArrayList<>();
        // Example: a copy with 15 data entries ignores incoming numbers 20 and -1, and it skips
        // number 3 if the serializer differs, so no field receives a value of the wrong type.
        for (class_2945.class_7834<?> ч : с.числа()) {
            var моё = ч.comp_1115() >= 0 && ч.comp_1115() < мои.length ? мои[ч.comp_1115()] : null;
            // Берём только поля с тем же номером и сериализатором, чьё значение изменилось.
            if (моё == null || моё.method_12797().comp_2328() != ч.comp_1116() || равны(моё.method_12794(), ч.comp_1117())) {
                continue;
            }
            новые.add(ч);
        }
        if (!новые.isEmpty()) {
            // Changed entries are applied in one batch, and an empty list skips the call.
            копия.method_5841().method_12779(новые);
        }

        // Прошлые положение и повороты: у новой копии — присланные, иначе — текущие.
        копия.field_6014 = новая ? с.x() : копия.method_23317();
        копия.field_6036 = новая ? с.y() : копия.method_23318();
        копия.field_5969 = новая ? с.z() : копия.method_23321();
        копия.field_5982 = новая ? с.поворот() : копия.method_36454();
        копия.field_6004 = новая ? с.наклон() : копия.method_36455();
        // The previous values were written first, so for an existing copy they hold its pre-update
        // state and motion runs from the last packet to this one. A new copy starts with previous
        // equal to current, so it shows no jump.
        копия.method_5814(с.x(), с.y(), с.z());
        копия.method_36456(с.поворот());
        копия.method_36457(с.наклон());
        // The received тик sets the age counter, and item copies also get it as their own age
        // through ItemAgeAccess.
        копия.field_6012 = с.тик();
        if (копия instanceof class_1542 предмет) {
            ((ItemAgeAccess) предмет).mcfriend$возраст(с.тик());
        }
        if (копия instanceof class_1309 живое1) {
            // Body yaw, head yaw and swing follow the same previous/current pattern as position.
            живое1.field_6220 = новая ? с.тело() : живое1.field_6283;
            живое1.field_6259 = новая ? с.голова() : живое1.field_6241;
            живое1.field_6283 = с.тело();
            живое1.field_6241 = с.голова();
            живое1.method_29242(false);
            живое1.field_6229 = новая ? с.замах() : живое1.field_6251;
            живое1.field_6251 = с.замах();
            // правой picks between the two hand values, while боль and смерть are copied
            // unchanged.
            живое1.field_6266 = с.правой() ? class_1268.field_5808 : class_1268.field_5810;
            живое1.field_6235 = с.боль();
            живое1.field_6213 = с.смерть();
        }
    }

    /**
     * Item stacks use the same comparison as equipment, and everything else uses Objects.equals,
     * so two nulls count as equal and that entry is skipped.
     */
    private static boolean равны(Object было, Object пришло) {
        if (было instanceof class_1799 а && пришло instanceof class_1799 б) return class_1799.method_7973(а, б);
        return Objects.equals(было, пришло);
    }

    /** Кого рисовать: само существо из мира, если оно того же вида, иначе его копию. */
    static List<class_1297> кого() {
        // Order follows последние. A being with neither a same-kind world entity nor a copy is
        // left out, and with no world the list is empty.
        var игра = class_310.method_1551();
        List<class_1297> кого = new ArrayList<>();
        if (игра.field_1687 == null) return кого;
        for (var с : последние) {
            class_1297 само = игра.field_1687.method_8469(с.номер());
            if (само != null && class_7923.field_41177.method_10221(само.method_5864()).equals(с.вид())) {
                кого.add(само);
            } else if (КОПИИ.get(с.номер()) != null) {
                кого.add(КОПИИ.get(с.номер()));
            }
        }
        return кого;
    }

    static void очистить() {
        // Clearing the queue and the copies together means no stale packet is applied and кого
        // returns nothing until a new packet lands.
        ЖДУТ.clear();
        BoryaMenuScreen.забытьКуклу();
        КОПИИ.clear();
        последние = List.of();
    }
}
