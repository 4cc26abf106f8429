/*
 * Picks food stacks from a container and eats them, with every amount in one unit: the food
 * component value that restores reads, divided by SCALE. The selectors filter with edible and scan
 * slots in order. They return the stored stack itself, or the empty stack when nothing qualifies.
 * That stack is meant for eat, which shrinks it in place and clears its slot by identity.
 */
package net.jalvetra.friend.food;

import net.minecraft.class_1263;
import net.minecraft.class_1799;
import net.minecraft.class_4174;
import net.minecraft.class_9334;

/**
 * Выбор и поедание еды из сумки.
 *
 * <p>Сытость стака — насыщение его еды, делённое на {@link #SCALE}.
 */
public final class Food {

    /** Делитель насыщения еды. */
    public static final double SCALE = 2.0;

    private Food() {
    }

    /** Стак не пуст и у него есть компонент еды. */
    public static boolean edible(class_1799 stack) {
        return !stack.method_7960() && stack.method_57826(class_9334.field_50075);
    }

    /** Сколько даст стак: насыщение его еды, делённое на {@link #SCALE}. */
    public static double restores(class_1799 stack) {
        class_4174 food = stack.method_57824(class_9334.field_50075);
        // A stack without a food component gives 0. For example, a component value of 5 with SCALE
        // 2.0 gives 2.5.
        return food == null ? 0 : food.comp_2491() / SCALE;
    }

    /**
     * Самое сытное, что ещё влезает в {@code room}, — и не больше.
     */
    public static class_1799 best(class_1263 bag, double room) {
        class_1799 best = class_1799.field_8037;
        double most = 0;
        // A null bag or a room of zero or less returns the empty stack at once.
        if (bag == null || room <= 0) {
            return best;
        }
        for (int slot = 0; slot < bag.method_5439(); ++slot) {
            class_1799 stack = bag.method_5438(slot);
            if (!edible(stack)) {
                continue;
            }
            double gives = restores(stack);
            // The strict > keeps the earliest slot on ties and never picks food that gives 0. For
            // example, with room 3 and slots giving 2.5, 4, 2.5, slot 0 is returned.
            if (gives <= room && gives > most) {
                most = gives;
                best = stack;
            }
        }
        return best;
    }

    /**
     * Самое <em>скромное</em> съедобное, что влезает в {@code room}.
     *
     * @param room сколько ещё влезает, в тех же единицах, что {@link #restores}
     */
    public static class_1799 modest(class_1263 bag, double room) {
        class_1799 best = class_1799.field_8037;
        // Starting at Double.MAX_VALUE lets the first fitting item win. Ties keep the earlier
        // slot, and food giving 0 does qualify here.
        double least = Double.MAX_VALUE;
        if (bag == null || room <= 0) {
            return best;
        }
        for (int slot = 0; slot < bag.method_5439(); ++slot) {
            class_1799 stack = bag.method_5438(slot);
            if (!edible(stack)) {
                continue;
            }
            double gives = restores(stack);
            if (gives <= room && gives < least) {
                least = gives;
                best = stack;
            }
        }
        return best;
    }

    /**
     * Самое малое съедобное в сумке, без оглядки на то, сколько влезает.
     */
    public static class_1799 smallest(class_1263 bag) {
        class_1799 best = class_1799.field_8037;
        double least = Double.MAX_VALUE;
        if (bag == null) {
            return best;
        }
        for (int slot = 0; slot < bag.method_5439(); ++slot) {
            class_1799 stack = bag.method_5438(slot);
            if (!edible(stack)) {
                continue;
            }
            double gives = restores(stack);
            // There is no room check, so with items giving 4 and 6 this still returns the 4 even
            // when nothing would fit.
            if (gives < least) {
                least = gives;
                best = stack;
            }
        }
        return best;
    }

    /**
     * Сколько тиков он жуёт — время поедания еды в тиках, не меньше одного.
     */
    public static int chewTicks(class_1799 stack) {
        class_4174 food = stack.method_57824(class_9334.field_50075);
        // The component time is multiplied by 20 and rounded, with a floor of 1 tick: 1.6 gives 32
        // and 0.01 gives 1. A stack without food gives 0.
        return food == null ? 0 : Math.max(1, Math.round(food.comp_2494() * 20));
    }

    /** Съесть один предмет из стака; опустевший стак убирается из сумки. */
    public static double eat(class_1263 bag, class_1799 stack) {
        if (bag == null || !edible(stack)) {
            return 0;
        }
        // The value is read before shrinking, so the last item of a stack still reports what it
        // gave.
        double gives = restores(stack);
        stack.method_7934(1);
        // The slot is matched by identity, so the argument must be the object stored in the bag,
        // as the selectors return. If no slot matches, the stack is still shrunk but no slot is
        // cleared.
        for (int slot = 0; slot < bag.method_5439(); ++slot) {
            if (bag.method_5438(slot) == stack && stack.method_7960()) {
                bag.method_5447(slot, class_1799.field_8037);
                break;
            }
        }
        bag.method_5431();
        return gives;
    }
}
