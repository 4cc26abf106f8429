/*
 * Stages two debug scenes on a cleared meadow, with б at X and the player a chosen distance east.
 * Once б has reached 100 in field_6012 and is not speaking, it is marked as silent for МОЛЧИТ
 * ticks. The two steps differ only in that distance: 5 or 28 blocks.
 */
package net.jalvetra.friend.debug;

import java.util.List;

import net.jalvetra.friend.McFriend;
import net.minecraft.class_1429;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2902;
import net.minecraft.class_3218;

final class ThoughtsScene {
    static final int X = -48;
    static final int Z = -240;
    /** Сколько тиков Боря будто бы уже молчит. */
    static final long МОЛЧИТ = 3400;

    private ThoughtsScene() {}

    private static int земля(class_3218 мир, int x, int z) {
        мир.method_8497(x >> 4, z >> 4);
        return мир.method_8624(class_2902.class_2903.field_13203, x, z);
    }

    /**
     * даль is how many blocks east of б the player is placed.
     */
    private static Check.SceneBuilder луг(Check.SceneBuilder с, int даль) {
        class_3218 мир = с.мир;
        int y = земля(мир, X + даль, Z);
        с.наМесте(new class_2338(X + даль, y, Z), 90f);
        // The box reaches 24 blocks past the player's side, so with даль 28 it spans X - 24 to X +
        // 52.
        for (class_1429 зверь : мир.method_18467(class_1429.class, new class_238(
                X - 24, y - 16, Z - 24, X + даль + 24, y + 16, Z + 24))) {
            зверь.method_31472();
        }
        return с.потом(б -> б.method_5859(X + 0.5, земля(мир, X, Z), Z + 0.5))
                .когда(б -> б.field_6012 >= 100
                        && !б.bubble().говорит(),
                        б -> {
                    // The silence is set inside the condition's action, so it is applied only once
                    // that condition holds.
                    б.bubble().молчитДляПроверки(МОЛЧИТ);
                    McFriend.LOGGER.info("ПРОВЕРКА | мысли: будто молчит {} с", МОЛЧИТ / 20);
                });
    }

    static final List<Check.CheckStep> ПУНКТЫ = List.of(
            new Check.CheckStep(
                    "Мысли вслух: ты рядом",
                    "Стой в 5 блоках от Бори и смотри на него. Сцена ставит, "
                            + "будто он молчит почти 3 минуты.",
                    "Секунд через 15 Боря говорит мысль вслух, одну из 8. "
                            + "Смотрит в сторону, вдаль, не на тебя. Лицо по "
                            + "фразе: «Рыбки бы сейчас» с улыбкой, «Одно зелье "
                            + "хозяйки» со страхом. Договорил: живёт дальше "
                            + "как обычно. Постой рядом ещё 3 минуты: будет "
                            + "другая мысль.",
                    с -> луг(с, 5)),
            new Check.CheckStep(
                    "Мысли вслух: ты далеко, потом подходишь",
                    "Стой в 28 блоках от Бори. Сцена ставит, будто он молчит "
                            + "почти 3 минуты. Жди 20 секунд на месте, потом "
                            + "подойди к нему на 10 блоков.",
                    "Пока ты дальше 16 блоков, Боря молчит. Подошёл ближе: "
                            + "через секунду-две говорит мысль вслух. Наоборот "
                            + "к сцене «ты рядом».",
                    с -> луг(с, 28))
    );
}
