/*
 * After class_1400's method_18415 picks a target, lets the nearest eligible Borya replace that
 * target when it is closer. Also implements Enemies.Targeting, so other code can ask whether the
 * goal looks for players and read its field_6642 conditions.
 */
package net.jalvetra.friend.mixin;

import java.util.List;

import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.task.Enemies;
import net.jalvetra.friend.task.Foe;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1400;
import net.minecraft.class_1405;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_3222;
import net.minecraft.class_4051;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Мобы, ищущие игрока, выбирают целью и Борю — если он ни за кем не прячется. */
@Mixin(class_1400.class)
public abstract class MobTargetsBorya extends class_1405 implements Enemies.Targeting {

    @Shadow @Final protected Class<?> field_6643;
    @Shadow protected class_1309 field_6644;
    @Shadow protected class_4051 field_6642;

    @Shadow protected abstract class_238 method_6321(double dist);

    /**
     * Exists only so the class compiles against class_1405's constructor; mixin classes themselves
     * are not constructed.
     */
    private MobTargetsBorya(class_1308 mob, boolean mustSee) {
        super(mob, mustSee);
    }

    @Inject(method = "method_18415", at = @At("TAIL"))
    private void mcfriend$иБорю(CallbackInfo info) {
        // Только для целей-игроков и только на сервере: ближайший Боря,
        // если он ближе уже найденной цели.
        if (!mcfriend$наИгрока() || field_6660.method_37908().field_9236) return;
        // The search box comes from method_6321 with the goal's method_6326 value. Any Borya for
        // which Foe.прячетсяЗа returns non-null is excluded.
        List<BoryaEntity> бори = field_6660.method_37908().method_8390(
            BoryaEntity.class, method_6321(method_6326()),
            боря -> Foe.прячетсяЗа(боря) == null);
        if (бори.isEmpty()) return;
        double x = field_6660.method_23317(),
               y = field_6660.method_23320(),
               z = field_6660.method_23321();
        // method_18468 picks one entry from the list using the goal's field_6642 conditions,
        // measured from the mob's x, method_23320 and z. It may return null.
        BoryaEntity боря = field_6660.method_37908().method_18468(
            бори, field_6642, field_6660, x, y, z);
        // Replaces the found target only when there is none or Borya is strictly closer by
        // method_5649. On a tie, the existing target stays.
        if (боря != null && (field_6644 == null
            || боря.method_5649(x, y, z) < field_6644.method_5649(x, y, z)))
            field_6644 = боря;
    }

    @Override
    public boolean mcfriend$наИгрока() {
        // Exact class comparison: only class_1657 or class_3222 count as a target class.
        return field_6643 == class_1657.class || field_6643 == class_3222.class;
    }

    @Override
    public class_4051 mcfriend$условия() {
        return field_6642;
    }
}
