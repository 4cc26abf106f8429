/*
 * Holds the items a walker can break blocks with and, for each block state, picks the one that
 * Breaking rates best, caching that choice. The factories gather stacks from a main hand, an
 * inventory or a list, skipping duplicates and storing copies. best compares every kit item
 * against the bare hand and remembers the winner per state for the life of the instance.
 */
package net.jalvetra.friend.move;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.class_1263;
import net.minecraft.class_1799;
import net.minecraft.class_2680;

/**
 * Набор инструментов ходока: всё, чем он может добыть блок.
 */
public final class Tools {

    /**
     * An empty kit: best always returns the bare-hand stack without consulting Breaking.
     */
    public static final Tools BARE = new Tools(List.of(), 0.0);

    private final List<class_1799> kit;
    private final double efficiency;

    /** Выбранный инструмент для каждого уже встреченного состояния блока. */
    private final Map<class_2680, class_1799> memory = new ConcurrentHashMap<>();

    private Tools(List<class_1799> kit, double efficiency) {
        this.kit = kit;
        this.efficiency = efficiency;
    }

    /**
     * The main hand goes first, then inventory slots in index order; a null inventory gives a kit
     * built from the main hand alone. The resulting list is unmodifiable.
     */
    public static Tools of(class_1799 mainhand, class_1263 inventory, double efficiency) {
        List<class_1799> got = new ArrayList<>();
        add(got, mainhand);
        if (inventory != null) {
            for (int slot = 0; slot < inventory.method_5439(); slot++) {
                add(got, inventory.method_5438(slot));
            }
        }
        return new Tools(List.copyOf(got), efficiency);
    }

    /**
     * Works like the overload above, except that a stack is kept only if allowed accepts it, and
     * this includes the main hand.
     */
    public static Tools of(class_1799 mainhand, class_1263 inventory, double efficiency,
                           Predicate<class_1799> allowed) {
        List<class_1799> got = new ArrayList<>();
        if (allowed.test(mainhand)) add(got, mainhand);
        if (inventory != null) {
            for (int slot = 0; slot < inventory.method_5439(); slot++) {
                var stack = inventory.method_5438(slot);
                if (allowed.test(stack)) add(got, stack);
            }
        }
        return new Tools(List.copyOf(got), efficiency);
    }

    public static Tools of(List<class_1799> stacks, double efficiency) {
        List<class_1799> got = new ArrayList<>();
        for (var stack : stacks) add(got, stack);
        return new Tools(List.copyOf(got), efficiency);
    }

    /**
     * Skips null stacks and those for which method_7960 is true, and keeps only the first of any
     * pair that method_31577 matches. It stores method_7972 of the stack rather than the stack
     * passed in.
     */
    private static void add(List<class_1799> got, class_1799 stack) {
        if (stack == null || stack.method_7960()) return;
        for (var have : got) {
            // одинаковые стопки кладём в набор один раз
            if (class_1799.method_31577(have, stack)) return;
        }
        got.add(stack.method_7972());
    }

    public class_1799 best(class_2680 state) {
        // An empty kit returns before the cache is touched, so nothing is ever stored for BARE.
        if (kit.isEmpty()) return class_1799.field_8037;

        var known = memory.get(state);
        if (known != null) return known;

        // начинаем с пустой руки
        class_1799 bestTool = class_1799.field_8037;
        // The bare hand is the baseline that a tool must beat under лучшеДляДобычи; if no tool
        // beats it, the bare hand is cached and returned.
        double bestPer = Breaking.perHardness(state, class_1799.field_8037, efficiency, 1, true);
        boolean troveHarvest = Breaking.сДобычей(state, class_1799.field_8037);
        for (var tool : kit) {
            var per = Breaking.perHardness(state, tool, efficiency, 1, true);
            var harvested = Breaking.сДобычей(state, tool);
            if (Breaking.лучшеДляДобычи(harvested, per, troveHarvest, bestPer)) {
                bestPer = per;
                bestTool = tool;
                troveHarvest = harvested;
            }
        }
        // efficiency is fixed for the instance, so each state's choice is computed once and then
        // reused.
        memory.put(state, bestTool);
        return bestTool;
    }

    public boolean isEmpty() {
        return kit.isEmpty();
    }

    public int size() {
        return kit.size();
    }

    @Override
    public String toString() {
        if (kit.isEmpty()) return "набор пуст";
        StringBuilder sb = new StringBuilder("набор из " + kit.size() + ": ");
        for (int i = 0; i < kit.size(); i++) {
            sb.append(i == 0 ? "" : ", ").append(kit.get(i).method_7909());
        }
        return sb.toString();
    }
}
