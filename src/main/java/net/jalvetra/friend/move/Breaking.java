/*
 * Estimates block-breaking time in ticks for path planning and tool choice. The public entry
 * points collect the held item, the mining and haste attributes and the ground state. All of them
 * end in the seven-argument ticks, which handles air, fluids and unbreakable blocks and otherwise
 * multiplies hardness by perHardness. The value 1 000 000 marks an impossible break, and сДобычей
 * and лучшеДляДобычи rank candidates by drops first and cost second.
 */
package net.jalvetra.friend.move;

import net.jalvetra.friend.item.Чары;
import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1324;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_2338;
import net.minecraft.class_2404;
import net.minecraft.class_2680;
import net.minecraft.class_5134;
import net.minecraft.class_6880;

/**
 * Сколько тиков уходит, чтобы сломать блок: с учётом инструмента, эффективности,
 * спешки и того, стоит ли ломающий на земле. Несломаемое стоит 1 000 000 тиков.
 */
public final class Breaking {

    /**
     * Divisor used when the block yields drops with the given tool; WITHOUT_TOOL, the larger one,
     * makes each hardness unit slower with an unsuitable tool.
     */
    private static final double WITH_TOOL = 30.0;
    private static final double WITHOUT_TOOL = 100.0;

    private Breaking() {
    }

    /** Этим инструментом, без бонусов, стоя на земле. */
    public static double ticks(class_1922 level, class_2338 pos, class_2680 state, class_1799 tool) {
        return ticks(level, pos, state, tool, 0.0, 1.0, true);
    }

    /** Предметом в главной руке, с атрибутами существа и с учётом того, на земле ли оно. */
    public static double ticks(class_1922 level, class_2338 pos, class_2680 state, class_1309 holder) {
        return ticks(level, pos, state, holder.method_6047(),
                mining(holder), haste(holder), holder.method_24828());
    }

    /** Всё то же, но так, будто существо стоит на земле. */
    public static double ticksКакНаЗемле(class_1922 level, class_2338 pos, class_2680 state, class_1309 holder) {
        return ticks(level, pos, state, holder.method_6047(), mining(holder), haste(holder), true);
    }

    public static double mining(class_1309 holder) {
        return value(holder, class_5134.field_51581, 0);
    }

    public static double haste(class_1309 holder) {
        // Haste is a multiplier in perHardness, so the fallback of 1 leaves speed unchanged.
        return value(holder, class_5134.field_49076, 1);
    }

    /** Значение атрибута или запасное, если такого атрибута у существа нет. */
    private static double value(class_1309 holder, class_6880<class_1320> what, double fallback) {
        class_1324 instance = holder.method_5996(what);
        return instance == null ? fallback : instance.method_6194();
    }

    public static double ticks(class_1922 level, class_2338 pos, class_2680 state,
                               class_1799 tool, double efficiency, double haste, boolean onGround) {
        if (state.method_26215()) {
            return 0;
        }
        // Fluids and negative hardness both count as unbreakable and share the sentinel, matching
        // the breakable test.
        if (state.method_26204() instanceof class_2404) {
            return 1_000_000.0;
        }
        double hardness = state.method_26214(level, pos);
        if (hardness < 0) {
            return 1_000_000.0;
        }
        if (hardness == 0) {
            return 0;
        }
        double per = perHardness(state, tool, efficiency, haste, onGround);
        // Only per is capped, and a finite per is multiplied by hardness with no further cap.
        // Example: hardness 1.5, bare hand, no tool required gives per 30/1 = 30, so 45 ticks.
        return per >= 1_000_000.0 ? 1_000_000.0 : hardness * per;
    }

    /**
     * Тиков на единицу твёрдости — без учёта твёрдости самого блока.
     */
    public static double perHardness(class_2680 state, class_1799 tool, double efficiency,
                                     double haste, boolean onGround) {
        // A bare hand counts as speed 1, and the enchantment bonus is added only when the tool is
        // faster than that, so a wrong tool gains nothing from it.
        double speed = tool.method_7960() ? 1 : tool.method_7924(state);
        if (speed > 1) {
            speed += Чары.эффективность(tool);
        }
        speed *= haste;
        if (!onGround) {
            // Breaking in the air is five times slower: speed 6 drops to 1.2, which turns per 30/6
            // = 5 into 25.
            speed /= 5;
        }
        // A zero or negative haste makes speed non-positive, and that case returns the sentinel
        // instead of dividing.
        if (speed <= 0) {
            return 1_000_000.0;
        }
        return divisor(state, tool) / speed;
    }

    private static double divisor(class_2680 state, class_1799 tool) {
        if (!state.method_29291()) {
            return WITH_TOOL;
        }
        // Uses the same test as сДобычей: the cheaper divisor applies when the block needs no
        // suitable tool or the held tool qualifies.
        return !tool.method_7960() && tool.method_7951(state) ? WITH_TOOL : WITHOUT_TOOL;
    }

    /** Выпадет ли с блока добыча, если ломать его этим инструментом. */
    public static boolean сДобычей(class_2680 state, class_1799 tool) {
        return !state.method_29291()
                || !tool.method_7960() && tool.method_7951(state);
    }

    /**
     * Лучше ли новый вариант выбранного: если добыча есть только у одного из них,
     * выигрывает тот, что с добычей, иначе — более дешёвый.
     */
    public static boolean лучшеДляДобычи(boolean сДобычейНовой, double ценаНовой,
                                         boolean сДобычейВыбранной, double цена) {
        // Drops decide first; between two options with the same drop status only a strictly lower
        // cost wins, so a tie keeps the option already chosen.
        return сДобычейНовой != сДобычейВыбранной ? сДобычейНовой : ценаНовой < цена;
    }

    /** Можно ли блок вообще сломать: не воздух, не жидкость и не неразрушимый. */
    public static boolean breakable(class_1922 level, class_2338 pos, class_2680 state) {
        return !state.method_26215() && !(state.method_26204() instanceof class_2404)
                && state.method_26214(level, pos) >= 0;
    }
}
