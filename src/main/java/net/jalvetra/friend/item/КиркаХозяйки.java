/*
 * Creates and recognises a special pickaxe stack. новая builds a stack with a custom name, a
 * styled lore line, a boolean flag in custom data, and damage set so that only БЛОКОВ uses remain.
 * она checks both the item type and that flag. спрятана also depends on the "к1" progress entry,
 * and осталось reports the remaining durability.
 */
package net.jalvetra.friend.item;

import java.util.List;

import net.jalvetra.friend.skills.MineProgress;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_9279;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/** Кирка прежней хозяйки — метка в данных предмета, не правка ванильной кирки. */
public final class КиркаХозяйки {
    /**
     * This is the key of the flag in custom data; changing it makes existing stacks unrecognised.
     */
    private static final String TAG = "mcfriend_kirka_hozyaiki";
    public static final int БЛОКОВ = 40;
    public static final int ТРЕЩИТ = 5;

    private КиркаХозяйки() {}

    public static class_1799 новая() {
        class_1799 stack = new class_1799(class_1802.field_8647);
        stack.method_57379(class_9334.field_50239, class_2561.method_43470("Кирка прежней хозяйки"));
        stack.method_57379(class_9334.field_49632, new class_9290(List.of(
                class_2561.method_43470("Досталась Феде от прежней хозяйки. Совсем старая.")
                        .method_27694(style -> style.method_10977(class_124.field_1080).method_10978(false)))));

        class_2487 data = new class_2487();
        data.method_10556(TAG, true);
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(data));
        // Damage is max minus БЛОКОВ: with a maximum of 250 the damage is 210, leaving 40; a
        // maximum below 40 clamps to 0.
        stack.method_7974(Math.max(0, stack.method_7936() - БЛОКОВ));
        return stack;
    }

    public static boolean она(class_1799 stack) {
        // An empty stack or a different item returns false before any data is read.
        if (stack.method_7960() || !stack.method_31574(class_1802.field_8647)) return false;
        class_9279 data = stack.method_57824(class_9334.field_49628);
        // A stack with no custom data, or without the flag, is not this pickaxe.
        return data != null && data.method_57461().method_10577(TAG);
    }

    public static boolean спрятана(class_1799 stack) {
        // Counts as hidden only while progress entry "к1" is not taken.
        return она(stack) && !MineProgress.взят("к1");
    }

    public static int осталось(class_1799 stack) {
        // Remaining = maximum − damage, so a fresh stack reports БЛОКОВ whenever its maximum is at
        // least 40.
        return stack.method_7936() - stack.method_7919();
    }
}
