/*
 * Poses Borya's model on top of the parent class_591 model. method_17086 picks the poses for both
 * arms from the item in use before the parent runs. method_17087 then adjusts the finished angles:
 * in pose field_18078 the arms and legs are zeroed, and otherwise the second arm is raised while
 * showing something or holding a tagged item. Each changed part is copied to its paired part so
 * the two move together.
 */
package net.jalvetra.friend.client;

import java.util.List;

import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.entity.WalkerEntity;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1268;
import net.minecraft.class_1802;
import net.minecraft.class_3489;
import net.minecraft.class_4050;
import net.minecraft.class_572;
import net.minecraft.class_591;
import net.minecraft.class_630;

@Environment(EnvType.CLIENT)
final class BoryaModel extends class_591<WalkerEntity> {

    /** Наклон руки вперёд, когда Боря что-то показывает или держит во второй руке предмет из этих тегов. */
    private static final float РУКА_ВПЕРЁД = -0.8F;

    BoryaModel(class_630 root) {
        super(root, true);
    }

    @Override
    public void method_17086(WalkerEntity who, float шаг, float размах, float доля) {
        // Each pose falls back to field_3409 when its condition fails. The model keeps its fields
        // between calls, so a value left from an earlier entity would otherwise stay.
        field_3395 = who.method_6115() && who.method_6030().method_31574(class_1802.field_8102)
                ? class_572.class_573.field_3403 : class_572.class_573.field_3409;
        // Поза для предмета, который используется во второй руке.
        field_3399 = who.method_6115() && who.method_6058() == class_1268.field_5810
                && who.method_6030().method_31574(class_1802.field_8255) ? class_572.class_573.field_3406
                : class_572.class_573.field_3409;
        // Both poses are set before super.method_17086, so that call works with this frame's
        // values.
        super.method_17086(who, шаг, размах, доля);
    }

    @Override
    public void method_17087(WalkerEntity who, float шаг, float размах, float время, float голова, float наклон) {
        super.method_17087(who, шаг, размах, время, голова, наклон);
        // The four limb parts are zeroed and copied to their pairs. The early return means the
        // raised arm below never applies in this pose.
        if (who.method_41328(class_4050.field_18078)) {
            for (class_630 часть : List.of(field_3401, field_27433, field_3392, field_3397)) {
                часть.field_3654 = 0;
                часть.field_3675 = 0;
                часть.field_3674 = 0;
            }
            field_3486.method_17138(field_3401);
            field_3484.method_17138(field_27433);
            field_3479.method_17138(field_3392);
            field_3482.method_17138(field_3397);
            return;
        }
        boolean показывает = who instanceof BoryaEntity боря && боря.показывает();
        // True while showing, or while the second-hand item is in any of the four class_3489 tags.
        if (показывает || who.method_6079().method_31573(class_3489.field_20344)
                || who.method_6079().method_31573(class_3489.field_15527)
                || who.method_6079().method_31573(class_3489.field_42611)
                || who.method_6079().method_31573(class_3489.field_42612)) {
            field_27433.field_3654 = РУКА_ВПЕРЁД;
            field_27433.field_3675 = 0;
            field_27433.field_3674 = 0;
            // The copy keeps field_3484 aligned with the raised arm.
            field_3484.method_17138(field_27433);
        }
    }
}
