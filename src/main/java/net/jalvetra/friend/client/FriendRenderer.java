/*
 * Draws every FriendEntity with one fixed player texture, building its model from the context's
 * class_5602.field_27577 layer.
 */
package net.jalvetra.friend.client;

import net.jalvetra.friend.entity.FriendEntity;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_5602;
import net.minecraft.class_5617;
import net.minecraft.class_591;
import net.minecraft.class_909;

@Environment(EnvType.CLIENT)
public class FriendRenderer extends class_909<FriendEntity, class_591<FriendEntity>> {
    private static final class_2960 TEXTURE =
            class_2960.method_60656("textures/entity/player/wide/steve.png");

    public FriendRenderer(class_5617.class_5618 context) {
        super(context, new class_591<>(
                context.method_32167(class_5602.field_27577), false), 0.5f);
    }

    @Override
    public class_2960 method_3931(FriendEntity entity) {
        // The entity argument is ignored, so every FriendEntity looks the same whatever its state.
        return TEXTURE;
    }
}
