/*
 * Renders Borya as a WalkerRenderer with the borya2 skin and a BoryaModel, plus a face layer and a
 * class_970 layer built from two class_572 models. On each frame it lowers a crouching entity and
 * passes the crouch flag to the model. It can also draw a speech bubble after the body.
 */
package net.jalvetra.friend.client;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.WalkerEntity;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5602;
import net.minecraft.class_5617;
import net.minecraft.class_572;
import net.minecraft.class_591;
import net.minecraft.class_970;

@Environment(EnvType.CLIENT)
public class BoryaRenderer extends WalkerRenderer {

    private static final class_2960 SKIN = McFriend.id("textures/entity/borya2.png");

    public BoryaRenderer(class_5617.class_5618 context) {
        // A single BoryaModel is built here and used for every entity this renderer draws.
        super(context, SKIN, new BoryaModel(context.method_32167(class_5602.field_27581)));
        method_4046(new FaceLayer<>(this));
        method_4046(new class_970<>(this,
                new class_572<>(context.method_32167(class_5602.field_27582)),
                new class_572<>(context.method_32167(class_5602.field_27583)),
                context.method_48481()));
    }

    /** Как у игрока: присевший опускается на 1/8 блока. */
    @Override
    public class_243 method_23169(WalkerEntity who, float partialTick) {
        // When not crouching, the parent's offset is used.
        return who.method_18276() ? new class_243(0.0, -0.125, 0.0) : super.method_23169(who, partialTick);
    }

    @Override
    public void method_4054(WalkerEntity who, float yaw, float partialTick, class_4587 pose,
                       class_4597 buffer, int light) {
        // Модели передаём, присел ли он.
        ((class_591<?>) method_4038()).field_3400 = who.method_18276();
        super.method_4054(who, yaw, partialTick, pose, buffer, light);
        // Пузырь с репликой над головой, если так настроено.
        if (BubbleHud.надГоловой()) Bubbles.draw(who, pose, buffer, light);
    }
}
