/*
 * Builds and sends snapshots of the entities near a BoryaEntity that pass a visibility check. Each
 * entity gets one record holding its position, angles, tick count, raw synched data, items, swing,
 * hurt and death counters, an optional GameProfile and one extra number. из gathers, filters,
 * sorts and caps the entities, then hands each one to снять, which passes class_1309 instances on
 * to снятьЖивое. записать and прочитать together form CODEC and must stay field-for-field in the
 * same order, because the stream carries no field tags.
 */
package net.jalvetra.friend.okno;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.mixin.SynchedEntityDataAccess;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1303;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1530;
import net.minecraft.class_1540;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_238;
import net.minecraft.class_2945;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Снимок сущностей вокруг БОРИ, которые ему видны, для окна:
 * положение, поворот, метаданные, вещи и поза каждой.
 */
public record BoryaWindowBeingsPacket(List<BoryaWindowBeing> кто) implements class_8710 {

    /**
     * State of one entity. вещи must hold exactly BoryaWindowFigure.МЕСТА.size() stacks because
     * прочитать always reads that many, and профиль may be null, which the stream marks with a
     * leading boolean.
     */
    public record BoryaWindowBeing(
            int номер, class_2960 вид,
            double x, double y, double z,
            float поворот, float наклон, float тело, float голова,
            int тик,
            List<class_2945.class_7834<?>> числа,
            List<class_1799> вещи, float замах, boolean правой,
            int боль, int смерть,
            GameProfile профиль,
            int особое
    ) {}

    /**
     * Id under which CODEC is registered; method_56479 returns it for every instance.
     */
    public static final class_8710.class_9154<BoryaWindowBeingsPacket> TYPE =
            new class_8710.class_9154<>(McFriend.id("borya_window_beings"));
    public static final class_9139<class_9129, BoryaWindowBeingsPacket> CODEC =
            class_9139.method_56437((buf, с) -> записать(buf, с), BoryaWindowBeingsPacket::прочитать);

    /** насколько вокруг БОРИ собирать сущности. */
    public static final double ВОКРУГ = 30.0;
    /**
     * Cap on snapshotted entities, applied after sorting: with 60 candidates only the first 48 in
     * sort order are kept, so far-away non-living ones are dropped first.
     */
    public static final int НЕ_БОЛЬШЕ = 48;
    /** метка конца списка метаданных. */
    private static final int КОНЕЦ = 255;

    public static BoryaWindowBeingsPacket из(BoryaEntity боря) {
        // The search area comes from БОРЯ's method_5829 box passed through method_1014 with
        // ВОКРУГ; entities outside it are never considered.
        class_238 где = боря.method_5829().method_1014(BoryaWindowBeingsPacket.ВОКРУГ);
        // не шлём то, чего БОРЯ не видит, и некоторые виды сущностей
        List<class_1297> рядом = боря.method_37908().method_8333(боря, где,
                e -> !e.method_31481()
                        && !e.method_7325()
                        && e.method_5864() != class_1299.field_33456
                        && e.method_5864() != class_1299.field_42623
                        && e.method_5864() != class_1299.field_6083
                        && МирВокругБори.видноБоре(
                        боря, e.method_23317(), e.method_23318() + 0.1, e.method_23321()));
        // живое — первым, затем по близости к БОРЕ: при упоре в НЕ_БОЛЬШЕ дальние не
        // выпадут вместо ближайших
        рядом.sort(Comparator
                .comparingInt((class_1297 e) -> e instanceof class_1309 ? 0 : 1)
                .thenComparingDouble(боря::method_5858));
        List<BoryaWindowBeing> кто = new ArrayList<>();
        // subList is taken over the already sorted list, and Math.min keeps it in range when fewer
        // than НЕ_БОЛЬШЕ were found; finding nothing yields a packet with an empty list.
        for (class_1297 e : рядом.subList(0, Math.min(НЕ_БОЛЬШЕ, рядом.size()))) {
            кто.add(снять(e));
        }
        return new BoryaWindowBeingsPacket(кто);
    }

    /**
     * class_1309 instances go to снятьЖивое. For every other entity, each slot is filled with
     * class_1799.field_8037, swing and both counters are 0, правой is true, профиль is null, and
     * особое carries the type-specific number.
     */
    static BoryaWindowBeing снять(class_1297 e) {
        if (e instanceof class_1309 живое) {
            return снятьЖивое(живое);
        }
        List<class_2945.class_7834<?>> числа = new ArrayList<>();
        // «сырой» снимок всех синхронизируемых данных сущности
        for (class_2945.class_2946<?> item : ((SynchedEntityDataAccess) e.method_5841()).mcfriend$все()) {
            // Null entries in the accessor's array are skipped, so only present items are
            // captured.
            if (item != null) {
                числа.add(item.method_46359());
            }
        }
        // Still one stack per МЕСТА slot, since the reader always decodes that many stacks.
        List<class_1799> пусто = new ArrayList<>(BoryaWindowFigure.МЕСТА.size());
        for (int i = 0; i < BoryaWindowFigure.МЕСТА.size(); i++) {
            пусто.add(class_1799.field_8037);
        }
        // A non-living entity supplies a single yaw here, method_36454, which is reused for
        // поворот, тело and голова.
        return new BoryaWindowBeing(e.method_5628(),
                class_7923.field_41177.method_10221(e.method_5864()),
                e.method_23317(), e.method_23318(), e.method_23321(),
                e.method_36454(), e.method_36455(), e.method_36454(), e.method_36454(),
                e.field_6012, числа, пусто, 0, true, 0, 0, null, особое(e));
    }

    /**
     * Дополнительное число для некоторых сущностей: состояние блока у падающего
     * блока, сторона у висящей сущности, значение у шарика.
     */
    static int особое(class_1297 e) {
        // Checks run in this order and the first match wins; any other entity gets 0, which is
        // also the value снятьЖивое always sends.
        if (e instanceof class_1540 падает) {
            return class_2248.method_9507(падает.method_6962());
        }
        if (e instanceof class_1530 висит) {
            return висит.method_5735().method_10146();
        }
        if (e instanceof class_1303 шарик) {
            return шарик.method_5919();
        }
        return 0;
    }

    /**
     * Metadata is captured the same way as in снять, plus the real per-slot items in МЕСТА order
     * and body and head angles from field_6283 and field_6241. правой is true unless field_6266
     * equals class_1268.field_5810, a GameProfile is taken only from class_1657 instances, and
     * особое is always 0.
     */
    static BoryaWindowBeing снятьЖивое(class_1309 e) {
        // полный «сырой» снимок метаданных, как у прочих сущностей
        List<class_2945.class_7834<?>> числа = new ArrayList<>();
        for (class_2945.class_2946<?> item : ((SynchedEntityDataAccess) e.method_5841()).mcfriend$все()) {
            if (item != null) {
                числа.add(item.method_46359());
            }
        }
        List<class_1799> вещи = new ArrayList<>(BoryaWindowFigure.МЕСТА.size());
        for (class_1304 слот : BoryaWindowFigure.МЕСТА) {
            вещи.add(e.method_6118(слот).method_7972());
        }
        return new BoryaWindowBeing(e.method_5628(),
                class_7923.field_41177.method_10221(e.method_5864()),
                e.method_23317(), e.method_23318(), e.method_23321(),
                e.method_36454(), e.method_36455(), e.field_6283, e.field_6241,
                e.field_6012, числа, вещи,
                e.field_6251, e.field_6266 != class_1268.field_5810,
                e.field_6235, e.field_6213,
                e instanceof class_1657 игрок ? игрок.method_7334() : null,
                0);
    }

    /**
     * Writes the count as a varint, then each being in exactly the order прочитать reads it.
     */
    private static void записать(class_9129 buf, BoryaWindowBeingsPacket с) {
        buf.method_10804(с.кто.size());
        for (BoryaWindowBeing к : с.кто) {
            buf.method_10804(к.номер);
            buf.method_10812(к.вид);
            buf.method_52940(к.x);
            buf.method_52940(к.y);
            buf.method_52940(к.z);
            buf.method_52941(к.поворот);
            buf.method_52941(к.наклон);
            buf.method_52941(к.тело);
            buf.method_52941(к.голова);
            buf.method_10804(к.тик);
            // список метаданных: id свойства байтом, 255 — конец списка
            for (class_2945.class_7834<?> ч : к.числа) {
                ч.method_46361(buf);
            }
            // End marker for the metadata list; an id of 255 would be read back as this marker and
            // cut the list short, so written ids must stay below it.
            buf.method_52997(КОНЕЦ);
            // Writes as many stacks as the list holds, while the reader decodes exactly
            // МЕСТА.size(), so the two counts must match.
            for (class_1799 вещь : к.вещи) {
                class_1799.field_49268.encode(buf, вещь);
            }
            buf.method_52941(к.замах);
            buf.method_52964(к.правой);
            buf.method_10804(к.боль);
            buf.method_10804(к.смерть);
            // The presence flag lets a null профиль travel without a value; прочитать decodes a
            // profile only after reading true.
            buf.method_52964(к.профиль != null);
            if (к.профиль != null) {
                class_9135.field_49679.encode(buf, к.профиль);
            }
            buf.method_10804(к.особое);
        }
    }

    private static BoryaWindowBeingsPacket прочитать(class_9129 buf) {
        // The count is read as a varint and used to presize the list; 0 gives an empty packet.
        int сколько = buf.method_10816();
        List<BoryaWindowBeing> кто = new ArrayList<>(сколько);
        for (int n = 0; n < сколько; n++) {
            int номер = buf.method_10816();
            class_2960 вид = buf.method_10810();
            double x = buf.readDouble();
            double y = buf.readDouble();
            double z = buf.readDouble();
            float поворот = buf.readFloat();
            float наклон = buf.readFloat();
            float тело = buf.readFloat();
            float голова = buf.readFloat();
            int тик = buf.method_10816();
            List<class_2945.class_7834<?>> числа = new ArrayList<>();
            // Reads ids as unsigned bytes until КОНЕЦ; each id goes to method_46362, which reads
            // that entry's value from the same buffer.
            for (int номерЧисла = buf.readUnsignedByte(); номерЧисла != КОНЕЦ; номерЧисла = buf.readUnsignedByte()) {
                числа.add(class_2945.class_7834.method_46362(buf, номерЧисла));
            }
            List<class_1799> вещи = new ArrayList<>(BoryaWindowFigure.МЕСТА.size());
            for (int i = 0; i < BoryaWindowFigure.МЕСТА.size(); i++) {
                вещи.add(class_1799.field_49268.decode(buf));
            }
            float замах = buf.readFloat();
            boolean правой = buf.readBoolean();
            int боль = buf.method_10816();
            int смерть = buf.method_10816();
            GameProfile профиль = buf.readBoolean() ? class_9135.field_49679.decode(buf) : null;
            int особое = buf.method_10816();
            кто.add(new BoryaWindowBeing(номер, вид, x, y, z, поворот, наклон,
                    тело, голова, тик, числа, вещи, замах, правой, боль, смерть, профиль, особое));
        }
        return new BoryaWindowBeingsPacket(кто);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
