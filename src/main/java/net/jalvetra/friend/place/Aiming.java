/*
 * Passes two server-side block events on to BoryaEntity. Using a block item calls целишьсяВ on
 * every BoryaEntity whose box meets the target cell. Breaking a block calls сломалРядом on every
 * BoryaEntity within a box grown by 2 around it.
 */
package net.jalvetra.friend.place;

import net.jalvetra.friend.entity.BoryaEntity;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1269;
import net.minecraft.class_1747;
import net.minecraft.class_3218;

/**
 * Tells Borya when a player places a block where he stands or breaks one
 * close to him.
 */
public final class Aiming {

    private Aiming() {
    }

    public static void register() {
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            // Client-side calls and any level that is not a class_3218 are passed through
            // untouched.
            if (!(world instanceof class_3218 level) || world.field_9236) {
                return class_1269.field_5811;
            }
            var stack = player.method_5998(hand);
            // Any block item counts, and the check runs before placement, so the target is where
            // the block would go.
            if (!(stack.method_7909() instanceof class_1747)) {
                return class_1269.field_5811;
            }
            // A replaceable block is placed into; otherwise the cell on the clicked face.
            var target = level.method_8320(hit.method_17777()).method_45474()
                    ? hit.method_17777()
                    : hit.method_17777().method_10093(hit.method_17780());
            // The one-block box means only kids overlapping that exact cell are told.
            for (var kid : level.method_18467(BoryaEntity.class, new net.minecraft.class_238(target))) {
                kid.целишьсяВ(target);
            }
            return class_1269.field_5811;
        });

        PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, blockEntity) -> {
            if (world instanceof class_3218 level) {
                // Breaking at 10, 64, 10 gives a box from 8 to 13 on each axis, so kids within two
                // blocks around the cell are told.
                for (var kid : level.method_18467(BoryaEntity.class,
                        new net.minecraft.class_238(pos).method_1014(2))) {
                    kid.сломалРядом(pos);
                }
            }
        });
    }
}
