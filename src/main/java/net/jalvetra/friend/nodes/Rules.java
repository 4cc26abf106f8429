/*
 * Maps a rule name to a Predicate over class_1799 stacks through the switch in of. The food rules
 * test whether a stack has the class_9334.field_50075 component, and ОТРАВА also walks that
 * component's effect list in poisons. ЛИШНЕЕ is the negation of mine, which combines tool with the
 * same component check. An unknown name fails at once instead of producing a rule that never
 * matches.
 */
package net.jalvetra.friend.nodes;

import java.util.function.Predicate;

import net.minecraft.class_1766;
import net.minecraft.class_1799;
import net.minecraft.class_1820;
import net.minecraft.class_1829;
import net.minecraft.class_4174;
import net.minecraft.class_9334;

/**
 * Правила отбора предметов по имени.
 * Неизвестное имя — ошибка, а не пустое правило.
 */
final class Rules {

    private Rules() {
    }

    /** Всё, что не инструмент и не еда. */
    static final String ЛИШНЕЕ = "лишнее";

    static final String ЕДА = "еда";

    /** Еда без отравы. */
    static final String СЪЕДОБНАЯ_ЕДА = "съедобная еда";

    /** Еда, у которой есть хоть один немгновенный эффект. */
    static final String ОТРАВА = "отрава";

    static final String ИНСТРУМЕНТ = "инструмент";

    /** Лишь бы не пусто. */
    static final String ЧТО_НИБУДЬ = "что-нибудь";

    /**
     * @throws IllegalArgumentException имя без правила.
     */
    static Predicate<class_1799> of(String name) {
        // A String switch compares with equals, so a name must match a constant exactly, hyphen
        // and spacing included; a null name throws NullPointerException before any case is tried.
        return switch (name) {
            case ЛИШНЕЕ -> stack -> !mine(stack);
            case ЕДА -> stack -> stack.method_57826(class_9334.field_50075);
            case СЪЕДОБНАЯ_ЕДА -> stack -> stack.method_57826(class_9334.field_50075) && !poisons(stack);
            case ОТРАВА -> Rules::poisons;
            case ИНСТРУМЕНТ -> Rules::tool;
            case ЧТО_НИБУДЬ -> stack -> !stack.method_7960();
            default -> throw new IllegalArgumentException("правила «" + name + "» мод не знает");
        };
    }

    /** Отрава — еда хотя бы с одним немгновенным эффектом. */
    private static boolean poisons(class_1799 stack) {
        class_4174 food = stack.method_57824(class_9334.field_50075);
        if (food == null) {
            return false;
        }
        // Returns true on the first entry whose method_5573 is false; an empty effect list, or a
        // stack without the component, gives false.
        for (class_4174.class_9423 effect : food.comp_2495()) {
            if (!effect.comp_2496().method_5579().comp_349().method_5573()) {
                return true;
            }
        }
        return false;
    }

    private static boolean tool(class_1799 stack) {
        return stack.method_7909() instanceof class_1766
                || stack.method_7909() instanceof class_1829
                || stack.method_7909() instanceof class_1820;
    }

    /** Своё — инструмент или еда. */
    private static boolean mine(class_1799 stack) {
        return tool(stack) || stack.method_57826(class_9334.field_50075);
    }
}
