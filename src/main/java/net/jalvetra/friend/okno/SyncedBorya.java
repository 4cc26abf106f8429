/*
 * A figure entity that does not tick on its own. Each call to принять copies a snapshot onto it.
 * Equipment and synced data change only where they differ. Position, rotation, swing, hurt and
 * swim values are set, and the values they replace move into the previous-frame fields used for
 * interpolation. The приняла flag makes the first snapshot fill both the current and previous
 * fields from the snapshot. The overrides answer swim amount, in-water and bed direction from the
 * stored snapshot values.
 */
package net.jalvetra.friend.okno;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.entity.ModEntities;
import net.jalvetra.friend.mixin.SynchedEntityDataAccess;
import net.minecraft.class_1268;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2350;
import net.minecraft.class_2945;
import net.minecraft.class_3532;

/**
 * Кукла Бори для окна: не живёт своим тиком, а принимает состояние, привезённое в
 * {@link BoryaWindowFigure}.
 */
public class SyncedBorya extends BoryaEntity {

    /** Доля плавания сейчас и на прошлой укладке. */
    private float плавает;
    private float плавалО;
    private boolean вВоде;
    /** Направление кровати; null, если её нет */
    private class_2350 bed;
    /** Принята ли уже хоть одна укладка: до неё интерполировать нечего */
    private boolean приняла;

    public SyncedBorya(class_1937 мир) {
        super(ModEntities.BORYA, мир);
    }

    /** Применяет привезённое состояние фигуры. */
    public void принять(BoryaWindowFigure ф) {
        // вещи по местам экипировки, меняются только отличные
        for (int i = 0; i < BoryaWindowFigure.МЕСТА.size()
                && i < ф.вещи().size(); i++) {
            class_1304 место = BoryaWindowFigure.МЕСТА.get(i);
            class_1799 пришла = ф.вещи().get(i);
            if (!class_1799.method_7973(method_6118(место), пришла)) {
                method_5673(место, пришла.method_7972());
            }
        }
        class_2945.class_2946<?>[] мои =
                ((SynchedEntityDataAccess) method_5841()).mcfriend$все();
        List<class_2945.class_7834<?>> новые = new ArrayList<>();
        for (class_2945.class_7834<?> ч : ф.числа()) {
            // An index outside this entity's data array is skipped rather than throwing.
            class_2945.class_2946<?> моё = ч.comp_1115() >= 0 && ч.comp_1115() < мои.length
                    ? мои[ч.comp_1115()] : null;
            // An entry is applied only if its id matches the local entry's and its value actually
            // changed. Unchanged entries therefore cause no update call.
            if (моё != null && моё.method_12797().comp_2328() == ч.comp_1116()
                    && !равны(моё.method_12794(), ч.comp_1117())) {
                новые.add(ч);
            }
        }
        if (!новые.isEmpty()) {
            method_5841().method_12779(новые);
        }

        if (приняла) {
            // прошлые координаты — те, что были до method_5814
            field_6014 = method_23317();
            field_6036 = method_23318();
            field_5969 = method_23321();
        } else {
            // первая укладка — сразу на место, без интерполяции
            field_6014 = ф.x();
            field_6036 = ф.y();
            field_5969 = ф.z();
        }
        method_5814(ф.x(), ф.y(), ф.z());
        field_5982 = приняла ? method_36454() : ф.поворот();
        field_6004 = приняла ? method_36455() : ф.наклон();
        field_6220 = приняла ? field_6283 : ф.тело();
        field_6259 = приняла ? field_6241 : ф.голова();
        method_36456(ф.поворот());
        method_36457(ф.наклон());
        field_6283 = ф.тело();
        field_6241 = ф.голова();
        method_29242(false);

        // This fires only when the hurt value rises between snapshots, for example from 0 to 10.
        // The first snapshot never fires it.
        if (приняла && ф.боль() > field_6235) {
            field_42108.method_48567(1.5F);
        }
        // Shifting the old swing into field_6229 before overwriting field_6251 keeps a valid
        // previous value for interpolation.
        field_6229 = приняла ? field_6251 : ф.замах();
        field_6251 = ф.замах();
        field_6266 = ф.правой() ? class_1268.field_5808 : class_1268.field_5810;
        field_6235 = ф.боль();
        field_6213 = ф.смерть();
        плавалО = приняла ? плавает : ф.плавает();
        плавает = ф.плавает();
        вВоде = ф.вВоде();
        field_6222 = ф.тянет();
        // A negative bed value means there is no bed, so method_18401 returns null.
        bed = ф.кровать() >= 0 ? class_2350.method_10139(ф.кровать()) : null;
        field_6012 = ф.тик();
        приняла = true;
        if (method_37908().field_9236) {
            eyes().tick();
        }
    }

    private static boolean равны(Object было, Object пришло) {
        // Item stacks are compared with method_7973, as in the equipment loop. Other values use
        // Objects.equals, which also treats two nulls as equal.
        if (было instanceof class_1799 а && пришло instanceof class_1799 б) {
            return class_1799.method_7973(а, б);
        }
        return Objects.equals(было, пришло);
    }

    @Override
    public float method_6024(float доля) {
        // Blends the previous and current swim amounts by доля.
        return class_3532.method_16439(доля, плавалО, плавает);
    }

    @Override
    public boolean method_5799() {
        return вВоде;
    }

    @Override
    public class_2350 method_18401() {
        return bed;
    }
}
