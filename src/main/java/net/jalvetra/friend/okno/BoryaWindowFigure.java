/*
 * Carries a full snapshot of one BoryaEntity: position, tick count, raw synched data, items in
 * МЕСТА order, swing, hurt and death counters, the values of method_6024, method_5799 and
 * method_6014, a direction index and four angles. из reads all of this from the entity in one
 * pass. записать and прочитать form CODEC and must keep the same field order. МЕСТА is shared with
 * BoryaWindowBeingsPacket, which sizes its own item lists by it.
 */
package net.jalvetra.friend.okno;

import java.util.ArrayList;
import java.util.List;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.mixin.SynchedEntityDataAccess;
import net.minecraft.class_1268;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_2350;
import net.minecraft.class_2945;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Слепок БОРИ целиком для окна: положение, метаданные, вещи и поза.
 */
public record BoryaWindowFigure(
        int боря, double x, double y, double z,
        int тик,
        List<class_2945.class_7834<?>> числа,
        List<class_1799> вещи, float замах, boolean правой,
        int боль, int смерть,
        float плавает, boolean вВоде, int тянет,
        int кровать, float поворот, float наклон, float тело, float голова
) implements class_8710 {

    public static final class_8710.class_9154<BoryaWindowFigure> TYPE =
            new class_8710.class_9154<>(McFriend.id("borya_window_figure"));
    public static final class_9139<class_9129, BoryaWindowFigure> CODEC =
            class_9139.method_56437((buf, ф) -> записать(buf, ф), BoryaWindowFigure::прочитать);

    /** порядок вещей в списке — порядок перечисления. */
    public static final List<class_1304> МЕСТА = List.of(
            class_1304.field_6173, class_1304.field_6171,
            class_1304.field_6166, class_1304.field_6172, class_1304.field_6174, class_1304.field_6169
    );
    /** метка конца списка метаданных. */
    private static final int КОНЕЦ = 255;

    /**
     * Builds the snapshot from the entity's current state; method_6024 is sampled with 1.0F.
     */
    public static BoryaWindowFigure из(BoryaEntity б) {
        List<class_2945.class_7834<?>> числа = new ArrayList<>();
        // «сырые» значения всех синхронизируемых данных
        for (class_2945.class_2946<?> item : ((SynchedEntityDataAccess) б.method_5841()).mcfriend$все()) {
            if (item != null) {
                числа.add(item.method_46359());
            }
        }
        List<class_1799> вещи = new ArrayList<>(МЕСТА.size());
        for (class_1304 слот : МЕСТА) {
            вещи.add(б.method_6118(слот).method_7972());
        }
        // A null method_18401 result is stored as -1; otherwise the class_2350's method_10161
        // index is stored.
        class_2350 кровать = б.method_18401();
        return new BoryaWindowFigure(
                б.method_5628(), б.method_23317(), б.method_23318(), б.method_23321(),
                б.field_6012, числа, вещи,
                б.field_6251, б.field_6266 != class_1268.field_5810,
                б.field_6235, б.field_6213,
                б.method_6024(1.0F), б.method_5799(), б.method_6014(),
                кровать == null ? -1 : кровать.method_10161(),
                б.method_36454(), б.method_36455(), б.field_6283, б.field_6241
        );
    }

    private static void записать(class_9129 buf, BoryaWindowFigure ф) {
        buf.method_10804(ф.боря);
        buf.method_52940(ф.x);
        buf.method_52940(ф.y);
        buf.method_52940(ф.z);
        buf.method_10804(ф.тик);
        // список метаданных: id свойства байтом, 255 — конец списка
        for (class_2945.class_7834<?> ч : ф.числа) {
            ч.method_46361(buf);
        }
        // An id of 255 would be read back as this marker and end the metadata list early, so
        // written ids must stay below it.
        buf.method_52997(КОНЕЦ);
        // The count written here is the list size, but прочитать always decodes МЕСТА.size()
        // stacks.
        for (class_1799 вещь : ф.вещи) {
            class_1799.field_49268.encode(buf, вещь);
        }
        buf.method_52941(ф.замах);
        buf.method_52964(ф.правой);
        buf.method_10804(ф.боль);
        buf.method_10804(ф.смерть);
        buf.method_52941(ф.плавает);
        buf.method_52964(ф.вВоде);
        buf.method_10804(ф.тянет);
        // Shifted by one so that -1 fits a non-negative byte; for example, index 2 is sent as 3.
        buf.method_52997(ф.кровать + 1); // -1 (не лежит) → 0
        buf.method_52941(ф.поворот);
        buf.method_52941(ф.наклон);
        buf.method_52941(ф.тело);
        buf.method_52941(ф.голова);
    }

    private static BoryaWindowFigure прочитать(class_9129 buf) {
        int боря = buf.method_10816();
        double x = buf.readDouble();
        double y = buf.readDouble();
        double z = buf.readDouble();
        int тик = buf.method_10816();
        List<class_2945.class_7834<?>> числа = new ArrayList<>();
        for (int номер = buf.readUnsignedByte(); номер != КОНЕЦ; номер = buf.readUnsignedByte()) {
            числа.add(class_2945.class_7834.method_46362(buf, номер));
        }
        List<class_1799> вещи = new ArrayList<>(МЕСТА.size());
        for (int i = 0; i < МЕСТА.size(); i++) {
            вещи.add(class_1799.field_49268.decode(buf));
        }
        float замах = buf.readFloat();
        boolean правой = buf.readBoolean();
        int боль = buf.method_10816();
        int смерть = buf.method_10816();
        float плавает = buf.readFloat();
        boolean вВоде = buf.readBoolean();
        int тянет = buf.method_10816();
        // readByte returns a signed value and subtracting 1 undoes the shift, so 0 becomes -1
        // again and 3 becomes 2.
        int кровать = buf.readByte() - 1;
        float поворот = buf.readFloat();
        float наклон = buf.readFloat();
        float тело = buf.readFloat();
        float голова = buf.readFloat();
        return new BoryaWindowFigure(
                боря, x, y, z, тик, числа, вещи,
                замах, правой, боль, смерть,
                плавает, вВоде, тянет,
                кровать, поворот, наклон, тело, голова);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
