/*
 * Adds Borya-related goals to every class_1308 that Lines knows, and implements Hears so other
 * code can tell a mob to listen to a given Borya. At construction it copies each look-at-player
 * goal into a look-at-Borya goal and adds HearBorya. mcfriend$слушать stores the Borya with a
 * deadline tick, and mcfriend$кого returns it only while it is still valid. The two unique fields
 * are per-mob state shared by those two methods.
 */
package net.jalvetra.friend.mixin;

import java.util.ArrayList;
import java.util.List;

import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.talk.HearBorya;
import net.jalvetra.friend.talk.Hears;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.task.Threat;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1355;
import net.minecraft.class_1361;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_4095;
import net.minecraft.class_4102;
import net.minecraft.class_4135;
import net.minecraft.class_4140;
import net.minecraft.class_4141;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Моб слушает Борю.
 *
 * <p>Каждая цель «смотреть на игрока» получает пару с теми же числами и тем же приоритетом —
 * «смотреть на Борю». Сверх того ставится {@link HearBorya} с приоритетом 1.
 */
@Mixin(class_1308.class)
public abstract class MobHearsBorya implements Hears {

    @Shadow @Final protected class_1355 field_6201;

    @Unique
    private BoryaEntity mcfriend$боря;
    @Unique
    private long mcfriend$до;

    /** Запоминает Борю и тик, до которого его слышно. */
    @Override
    public void mcfriend$слушать(BoryaEntity боря, long до) {
        // Overwrites any earlier Borya and deadline, so the latest call wins.
        mcfriend$боря = боря;
        mcfriend$до = до;
        // Если цель для ходьбы свободна и моб не занят угрозой — идёт к Боре.
        class_4095<?> мозг = ((class_1308) (Object) this).method_18868();
        // The walk-target memory is set only when method_18876 reports it in the field_18457 state
        // and Threat.занят is false. A mob for which Threat.занят is true gets no new walk target
        // here.
        if (мозг.method_18876(class_4140.field_18446, class_4141.field_18457)
                && !Threat.занят((class_1308) (Object) this)) {
            мозг.method_18878(class_4140.field_18446, new class_4102(боря, true));
        }
    }

    @Override
    public BoryaEntity mcfriend$кого() {
        class_1308 сам = (class_1308) (Object) this;
        BoryaEntity боря = mcfriend$боря;
        // Returns null, and clears the stored Borya, when there is none, it is no longer alive, it
        // is in another level, or the level time has passed the deadline. For example, with до =
        // 1000, tick 1000 still returns Borya, while tick 1001 clears it.
        if (боря == null || !боря.method_5805() || боря.method_37908() != сам.method_37908()
                || сам.method_37908().method_8510() > mcfriend$до) {
            mcfriend$боря = null;
            return null;
        }
        return боря;
    }

    @Inject(method = "<init>", at = @At("TAIL"))
    private void mcfriend$замечатьБорю(class_1299<? extends class_1308> type, class_1937 level,
                                       CallbackInfo info) {
        class_1308 сам = (class_1308) (Object) this;
        // Только на сервере и только для мобов, которых знает Lines.
        if (level == null || level.field_9236 || !Lines.знаем(сам)) return;
        List<class_4135> наИгрока = new ArrayList<>();
        // Goals are matched by exact class, so subclasses of class_1361 are skipped, and only
        // goals whose target class is class_1657 qualify. They are collected first so field_6201
        // is not changed while its goals are being iterated.
        for (class_4135 дело : field_6201.method_35115()) {
            if (дело.method_19058().getClass() == class_1361.class
                    && ((LookAtPlayerGoalAccess) дело.method_19058()).mcfriend$наКого() == class_1657.class)
                наИгрока.add(дело);
        }
        for (class_4135 дело : наИгрока) {
            LookAtPlayerGoalAccess числа = (LookAtPlayerGoalAccess) дело.method_19058();
            // Each copy gets the same priority and the same range, chance and flag values as its
            // original, with BoryaEntity as the target class.
            field_6201.method_6277(дело.method_19057(),
                new class_1361(сам, BoryaEntity.class,
                    числа.mcfriend$докуда(), числа.mcfriend$часто(), числа.mcfriend$толькоВбок()));
        }
        // Always priority 1, regardless of the mob's other goals, and added even when no
        // look-at-player goal was found.
        field_6201.method_6277(1, new HearBorya(сам));
    }
}
