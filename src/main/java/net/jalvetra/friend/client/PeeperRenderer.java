/*
 * Draws the Peeper entity using one fixed texture, with a FaceLayer attached in the constructor.
 * The texture lookup ignores the entity and always returns SKIN.
 */
package net.jalvetra.friend.client;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.face.Peeper;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_5602;
import net.minecraft.class_5617;
import net.minecraft.class_591;
import net.minecraft.class_909;

/** Рендер пипера: модель игрока со своей текстурой и слоем лица. */
@Environment(EnvType.CLIENT)
public class PeeperRenderer extends class_909<Peeper, class_591<Peeper>> {

    private static final class_2960 SKIN =
            McFriend.id("textures/entity/borya2.png");

    public PeeperRenderer(class_5617.class_5618 context) {
        super(context, new class_591<>(
                context.method_32167(class_5602.field_27581), true), 0.5f);
        // The FaceLayer is added after super() because it is constructed with this renderer.
        this.method_4046(new FaceLayer<>(this));
    }

    @Override
    public class_2960 method_3931(Peeper peeper) {
        return SKIN;
    }
}
