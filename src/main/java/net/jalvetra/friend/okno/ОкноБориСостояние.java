/*
 * A snapshot packet of Borya for the window. It holds her id, block position, health, food and
 * energy with their maxima, the current task text and icon, the items in both hands, sky and
 * weather values, and two values the window shows. из builds it on the server from a live entity;
 * write and read encode the fields in one fixed order.
 */
package net.jalvetra.friend.okno;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.meter.Meter;
import net.minecraft.class_1799;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Состояние Бори для окна — всё в одном пакете. */
public record ОкноБориСостояние(int боря, int x, int y, int z,
        float здоровье, float здоровьеИз, float сытость, float сытостьИз,
        float силы, float силыИз, String дело, class_1799 значок,
        int значокОсобый, class_1799 вРуке, class_1799 вЛевой, float солнце, float дождь, float гроза, float блоки, int вещи) implements class_8710 {

    public static final class_8710.class_9154<ОкноБориСостояние> TYPE =
            new class_8710.class_9154<>(McFriend.id("borya_window_state"));

    public static final class_9139<class_9129, ОкноБориСостояние> CODEC =
            class_9139.method_56437(ОкноБориСостояние::write, ОкноБориСостояние::read);

    public static ОкноБориСостояние из(BoryaEntity borya) {
        // The meters are looked up by string key; a missing one gives 0 for both the value and the
        // maximum.
        Meter food = borya.meters().get("сытость");
        Meter energy = borya.meters().get("энергия");
        // ДелоСтрокой supplies three fields at once: the task text, the icon stack and its byte
        // flag.
        var reply = ДелоСтрокой.из(borya);
        return new ОкноБориСостояние(borya.method_5628(),
                borya.method_31477(), borya.method_31478(), borya.method_31479(),
                borya.method_6032(), borya.method_6063(),
                food == null ? 0 : (float) food.value(), food == null ? 0 : (float) food.max(),
                energy == null ? 0 : (float) energy.value(), energy == null ? 0 : (float) energy.max(),
                reply.строка(), reply.значок(), reply.особый(),
                borya.method_6047().method_7972(),
                borya.method_6079().method_7972(),
                borya.method_37908().method_8597().method_28528(borya.method_37908().method_8532()),
                borya.method_37908().method_8430(1.0f), borya.method_37908().method_8478(1.0f),
                borya.запасБлоков().доляВОкне(borya),
                // Вещи дерева и железа — одним числом, побитовым «или».
                borya.запасДерева().вещиВОкне() | borya.запасЖелеза().вОкне());
    }

    /**
     * The field order here must match read and the record's components exactly.
     */
    private static void write(class_9129 buf, ОкноБориСостояние state) {
        buf.method_10804(state.боря);
        buf.method_10804(state.x);buf.method_10804(state.y);buf.method_10804(state.z);
        buf.method_52941(state.здоровье); buf.method_52941(state.здоровьеИз);
        buf.method_52941(state.сытость); buf.method_52941(state.сытостьИз);
        buf.method_52941(state.силы); buf.method_52941(state.силыИз);
        buf.method_10814(state.дело);
        class_1799.field_49268.encode(buf, state.значок);
        // It is read back with readByte, so the client gets a value only in the range -128..127.
        buf.method_52997(state.значокОсобый);
        class_1799.field_49268.encode(buf, state.вРуке);
        class_1799.field_49268.encode(buf, state.вЛевой);
        buf.method_52941(state.солнце); buf.method_52941(state.дождь); buf.method_52941(state.гроза);
        buf.method_52941(state.блоки); buf.method_10804(state.вещи);
    }

    private static ОкноБориСостояние read(class_9129 buf) {
        // Java evaluates arguments left to right, so the reads follow write's order. Reordering
        // record components means changing both methods.
        return new ОкноБориСостояние(buf.method_10816(), buf.method_10816(), buf.method_10816(), buf.method_10816(),
                buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                buf.readFloat(), buf.readFloat(), buf.method_19772(),
                class_1799.field_49268.decode(buf), buf.readByte(),
                class_1799.field_49268.decode(buf), class_1799.field_49268.decode(buf), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                buf.readFloat(), buf.method_10816());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
