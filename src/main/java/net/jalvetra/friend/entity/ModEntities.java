/*
 * Registers three mob types in the entity registry when the class initialises, all 0.6 by 1.8 in
 * size and in the same class_1311 group, and attaches their default attributes in register.
 * Calling register loads the class first, so the type registrations always happen before the
 * attribute registrations.
 */
package net.jalvetra.friend.entity;

import net.jalvetra.friend.McFriend;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_2378;
import net.minecraft.class_7923;

public class ModEntities {

    /**
     * Each type pairs its constructor with an id built by McFriend.id, and the same name is passed
     * to method_5905.
     */
    public static final class_1299<FriendEntity> FRIEND = class_2378.method_10230(
            class_7923.field_41177,
            McFriend.id("friend"),
            class_1299.class_1300.method_5903(FriendEntity::new, class_1311.field_6294)
                    .method_17687(0.6f, 1.8f)
                    .method_5905("friend")
    );

    public static final class_1299<WalkerEntity> WALKER = class_2378.method_10230(
            class_7923.field_41177,
            McFriend.id("walker"),
            class_1299.class_1300.method_5903(WalkerEntity::new, class_1311.field_6294)
                    .method_17687(0.6f, 1.8f)
                    .method_5905("walker")
    );

    public static final class_1299<BoryaEntity> BORYA = class_2378.method_10230(
            class_7923.field_41177,
            McFriend.id("borya"),
            class_1299.class_1300.method_5903(BoryaEntity::new, class_1311.field_6294)
                    .method_17687(0.6f, 1.8f)
                    // Меньшая дальность отслеживания клиентом.
                    .method_27299(10)
                    .method_5905("borya")
    );

    public static void register() {
        FabricDefaultAttributeRegistry.register(FRIEND, FriendEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(WALKER, WalkerEntity.createAttributes());
        // BORYA is given WalkerEntity's attribute set, with the same health and speed values as
        // WALKER.
        FabricDefaultAttributeRegistry.register(BORYA, WalkerEntity.createAttributes());
    }
}
