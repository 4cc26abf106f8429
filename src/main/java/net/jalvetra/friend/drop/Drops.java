/*
 * Scans the world of `who` for item entities inside `where` and lets the caller's `into` function
 * absorb each accepted stack. The amount taken is the count before minus the count `into` returns.
 * An item entity that is left with nothing is removed; otherwise it keeps the remainder. Each
 * successful take plays a pickup sound and adds a `Taken` record holding the taken amount, the
 * thrower if that was a player, and the item's age value. The predicates at the end are ready-made
 * filters for `wanted`.
 */
package net.jalvetra.friend.drop;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_238;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * Подбор лежащих в мире предметов.
 */
public final class Drops {
    private Drops() {}

    public record Taken(class_1799 what, /*nullable*/ class_1657 from, int возраст) {}

    /**
     * Подбирает лежащие в области предметы, которые пропускает wanted, складывая их через into.
     * into получает лежащую стопку и возвращает то, что не влезло.
     */
    public static List<Taken> gather(class_1309 who, class_238 where, UnaryOperator<class_1799> into, Predicate<class_1542> wanted) {
        var took = new ArrayList<Taken>();
        for (var dropped : who.method_37908().method_18467(class_1542.class, where)) {
            if (!dropped.method_5805() || !wanted.test(dropped)) continue;
            var lying = dropped.method_6983();
            int had = lying.method_7947();
            var left = into.apply(lying);
            int got = had - left.method_7947();
            // If `into` hands back a stack as large as the original, `got` is zero and the item is
            // left alone. For example, had 16 and left 16 gives 0, so there is no sound and no
            // record.
            if (got <= 0) continue;                                       // ничего не влезло
            who.method_6103(dropped, got);
            if (left.method_7960()) dropped.method_31472();
            else dropped.method_6979(left);                               // сколько вошло — взято, остаток лежит дальше
            pop(who);
            // `from` is set only when the thrower is a player; any other thrower, or none, gives
            // null.
            took.add(new Taken(lying.method_46651(got),
                    dropped.method_24921() instanceof class_1657 t ? t : null, dropped.method_6985()));
        }
        return took;
    }

    /** Звук, как от обычного подбора. */
    private static void pop(class_1309 who) {
        // The pitch is the difference of two values from the entity's random source, times 0.7,
        // plus 1, and it is doubled at the call. For example, draws 0.9 and 0.1 give 1.56, which
        // is played at 3.12.
        float p = (who.method_59922().method_43057() - who.method_59922().method_43057()) * 0.7F + 1.0F;
        who.method_37908().method_43128(null, who.method_23317(), who.method_23318(), who.method_23321(),
                class_3417.field_15197, class_3419.field_15254, 0.2F, p * 2.0F);
    }

    /** Всякое, что в области. */
    public static final Predicate<class_1542> ЛЮБОЕ = d -> true;

    /** То, что уже можно подобрать: задержка подбора вышла. */
    public static final Predicate<class_1542> ОТЛЕЖАВШЕЕСЯ = d -> !d.method_6977();

    /** Всё, что бросил не who. */
    public static Predicate<class_1542> notFrom(class_1297 who) {
        // Compares by reference, so items with no thrower also pass.
        return d -> d.method_24921() != who;
    }
}
