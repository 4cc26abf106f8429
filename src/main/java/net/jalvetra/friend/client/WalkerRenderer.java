/*
 * Draws WalkerEntity with a class_591 player model and a fixed skin texture. The public
 * constructor uses TEXTURE, and the protected ones let a subclass supply another skin or model.
 * The body setup adds a tilt in proportion to the value read into swim.
 */
package net.jalvetra.friend.client;

import net.jalvetra.friend.entity.WalkerEntity;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_5602;
import net.minecraft.class_5617;
import net.minecraft.class_591;
import net.minecraft.class_7833;
import net.minecraft.class_909;

/**
 * Рендер Воркера — модель игрока с тонкими руками. В плавании тело
 * кладётся горизонтально.
 */
@Environment(EnvType.CLIENT)
public class WalkerRenderer extends class_909<WalkerEntity, class_591<WalkerEntity>> {

    private static final class_2960 TEXTURE = class_2960.method_60656("textures/entity/player/slim/alex.png");
    private final class_2960 skin;

    public WalkerRenderer(class_5617.class_5618 context) {
        this(context, TEXTURE);
    }

    protected WalkerRenderer(class_5617.class_5618 context, class_2960 skin) {
        // The model is baked from the field_27581 layer, and the true argument selects the
        // thin-armed variant that matches the slim texture.
        this(context, skin, new class_591<>(context.method_32167(class_5602.field_27581), true));
    }

    protected WalkerRenderer(class_5617.class_5618 context, class_2960 skin,
                             class_591<WalkerEntity> model) {
        super(context, model, 0.5f);
        this.skin = skin;
    }

    @Override
    public class_2960 method_3931(WalkerEntity entity) {
        return skin;
    }

    @Override
    protected void method_4058(WalkerEntity walker, class_4587 stack, float bodyBearing,
                               float facing, float tickDelta, float scale) {
        // When swim is zero or below, only the parent's setup runs.
        float swim = walker.method_6024(tickDelta);
        if (swim <= 0.0F) {
            super.method_4058(walker, stack, bodyBearing, facing, tickDelta, scale);
            return;
        }
        super.method_4058(walker, stack, bodyBearing, facing, tickDelta, scale);
        // The tilt is interpolated from 0 toward toFace by swim: at swim 0.5 out of water it is
        // -45 degrees, and in water with method_5695 returning 20 at swim 1 it is -110.
        float toFace = walker.method_5799() ? -90.0F - walker.method_5695(tickDelta) : -90.0F;
        float tilted = class_3532.method_16439(swim, 0.0F, toFace);
        stack.method_22907(class_7833.field_40714.rotationDegrees(tilted));
        // When method_20232 holds, the model is also shifted 1 down and 0.3 along the third axis;
        // because this comes after the rotation, the offset follows the tilted frame.
        if (walker.method_20232()) {
            stack.method_46416(0.0F, -1.0F, 0.3F);
        }
    }
}
