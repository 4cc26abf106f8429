/*
 * Reads enchantment levels from a stack by a linear scan, and turns one specific enchantment's
 * level into the bonus level² + 1.
 */
package net.jalvetra.friend.item;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_1893;
import net.minecraft.class_5321;
import net.minecraft.class_6880;

/** Уровни чар на предмете. */
public final class Чары {
    private Чары() {}

    public static int уровень(class_1799 stack, class_5321<class_1887> enchantment) {
        // The first matching entry wins; if the enchantment is absent, the result is 0.
        for (Object2IntMap.Entry<class_6880<class_1887>> entry : stack.method_58657().method_57539()) {
            if (entry.getKey().method_40225(enchantment)) {
                return entry.getIntValue();
            }
        }
        return 0;
    }

    public static double эффективность(class_1799 stack) {
        int level = уровень(stack, class_1893.field_9131);
        // Level 1 gives 2, 2 gives 5 and 3 gives 10; level 0 stays 0 rather than 1.
        return level > 0 ? level * level + 1.0 : 0.0;
    }
}
