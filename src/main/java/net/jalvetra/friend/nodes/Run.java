/*
 * Mutable context shared by one tree run. The task rebinds the entity and level on every call,
 * nodes read them through the public getters, and forget clears the remaining fields so nothing
 * carries over into the next run. Gift and giver are always set together, and gift is never null.
 */
package net.jalvetra.friend.nodes;

import net.jalvetra.friend.entity.BoryaEntity;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_3218;

/**
 * Всё, что дерево знает об исполнителе, и только это.
 */
public final class Run {

    BoryaEntity who;
    class_3218 level;
    class_2338 chest;
    class_1657 player;
    class_1297 lookAt;

    /**
     * Что узлу принесли. Пусто — подарка нет.
     */
    class_1799 gift = class_1799.field_8037;

    /**
     * Кто принёс. {@code null} — даритель не указан.
     */
    class_1657 giver;

    /** Уровень известен только на сервере, иначе {@code null}. */
    void bind(BoryaEntity who) {
        this.who = who;
        // The pattern test both checks and casts; any other level type leaves level null, which
        // makes claims return false and done return true.
        this.level = who.method_37908() instanceof class_3218 server ? server : null;
    }

    void forget() {
        this.chest = null;
        this.player = null;
        this.lookAt = null;
        this.gift = class_1799.field_8037;
        this.giver = null;
    }

    public BoryaEntity who() {
        return who;
    }

    public class_3218 level() {
        return level;
    }

    public class_2338 chest() {
        return chest;
    }

    public class_1657 player() {
        return player;
    }

    public class_1799 gift() {
        return gift;
    }

    public class_1657 giver() {
        return giver;
    }

    /** Подарок без дарителя. */
    public void gift(class_1799 stack) {
        gift(stack, null);
    }

    public void gift(class_1799 stack, class_1657 player) {
        // A null stack becomes field_8037, so readers can call methods on gift without a null
        // check.
        this.gift = stack == null ? class_1799.field_8037 : stack;
        this.giver = player;
    }
}
