/*
 * Stages a debug scene where б is struck down beside the player and later revived, and exposes it
 * as a one-step check list. The builder places the player, clears nearby animals and hands out
 * items. It then chains a teleport for б, a delayed spawn-and-strike, and a condition that removes
 * the attacker. A shared one-slot array carries the attacker from the delayed action to that
 * condition.
 */
package net.jalvetra.friend.debug;

import java.util.List;

import net.jalvetra.friend.McFriend;
import net.minecraft.class_1299;
import net.minecraft.class_1429;
import net.minecraft.class_1576;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2902;
import net.minecraft.class_3218;

final class LyingScene {
    static final int X = -48;
    static final int Z = -240;

    private LyingScene() {}

    /**
     * Shifting by 4 floors each coordinate to a multiple of 16 (X and Z give -3 and -15) before
     * the height of the exact column is read.
     */
    private static int земля(class_3218 мир, int x, int z) {
        мир.method_8497(x >> 4, z >> 4);
        return мир.method_8624(class_2902.class_2903.field_13203, x, z);
    }

    /**
     * Через секунду после начала сцены кадавр укладывает Борю без сознания.
     * Когда Боря очнётся, кадавр убирается.
     */
    private static Check.SceneBuilder лёжа(Check.SceneBuilder с) {
        class_3218 мир = с.мир;
        int y = земля(мир, X + 3, Z);
        с.наМесте(new class_2338(X + 3, y, Z), 90f);
        // Removes every class_1429 within 24 blocks sideways and 16 blocks vertically of the
        // player's ground height.
        for (class_1429 зверь : мир.method_18467(class_1429.class, new class_238(
                X - 24, y - 16, Z - 24, X + 24, y + 16, Z + 24))) {
            зверь.method_31472();
        }

        // Three of one item go into the slot indexed by field_7545 and sixteen of another are
        // added, the items the step asks the tester to throw.
        с.ты.method_31548().method_5447(с.ты.method_31548().field_7545, new class_1799(class_1802.field_8477, 3));
        с.ты.method_31548().method_7394(new class_1799(class_1802.field_8118, 16));

        // Lambdas capture only effectively final locals, hence the array. It stays null until a
        // spawn succeeds, so the condition cannot fire earlier or after a failed spawn.
        final class_1576[] кадавры = {null};
        return с.потом(б -> б.method_5859(X + 0.5, земля(мир, X, Z), Z + 0.5))
                .когда(б -> кадавры[0] != null && !б.погиб(),
                        б -> {
                    кадавры[0].method_31472();
                    McFriend.LOGGER.info("ПРОВЕРКА | лёжа: очнулся — кадавр прочь");
                })
                .через(20, б -> {
                    class_1576 кадавр = class_1299.field_6071.method_5883(мир);
                    if (кадавр == null) return;
                    кадавры[0] = кадавр;
                    кадавр.method_5808(X - 9.5, земля(мир, X - 10, Z), Z + 0.5,
                            270f, 0f);
                    кадавр.method_5977(true);
                    кадавр.method_5803(true);
                    мир.method_8649(кадавр);
                    // Health drops to 1 before a 100-point hit credited to кадавр, so the hit far
                    // exceeds what is left.
                    б.method_6033(1f);
                    б.method_5643(б.method_48923().method_48812(кадавр), 100f);
                    McFriend.LOGGER.info("ПРОВЕРКА | лёжа: кадавр уложил Борю, без сознания {}",
                            б.погиб());
                });
    }

    /**
     * Each step holds a title, tester instructions, expected behaviour and the builder that stages
     * it.
     */
    static final List<Check.CheckStep> ПУНКТЫ = List.of(
            new Check.CheckStep(
                    "Без сознания: лежит, как упал",
                    "Боря без сознания у тебя под ногами, в 10 блоках за ним "
                            + "стоит кадавр: это он его уложил. У тебя в руке "
                            + "3 алмаза и доски. Брось Боре алмаз и пару "
                            + "досок, ударь его пару раз, походи вокруг. "
                            + "Потом напиши /боря очнись.",
                    "Пока лежит, тело и голова не поворачиваются ни к кадав"
                            + "ру, ни на брошенное, ни на тебя. Руки и ноги "
                            + "не покачиваются. Алмаз и доски лежат рядом, "
                            + "он их не подбирает. Очнулся: кадавр пропадает, "
                            + "Боря встаёт, оглядывается как обычно и "
                            + "подбирает алмаз.",
                    с -> лёжа(с))
    );
}
