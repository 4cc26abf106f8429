/*
 * Says in Russian what a block looks like to someone who does not know its name, for the friend's
 * "Слушай, тут … Что это?" question. The block's registry path picks the look: the ore kind gives
 * the specks, and a deepslate or nether path changes the stone around them.
 */
package net.jalvetra.friend.perception;

import net.minecraft.class_2248;
import net.minecraft.class_7923;

/**
 * Как выглядит блок, словами того, кто не знает, что это.
 */
public final class Descriptions {

    private Descriptions() {
    }

    /** Вид крапинок по кусочку имени блока; первый подошедший выигрывает. */
    private static final String[][] КРАПИНКИ = {
            {"coal", "с чёрными вкраплениями"},
            {"iron", "с рыжими крапинками"},
            {"copper", "с зелёно-оранжевыми пятнами"},
            {"gold", "с жёлтыми блёстками"},
            {"redstone", "с красными светящимися точками"},
            {"lapis", "с синими пятнышками"},
            {"diamond", "с голубыми кристалликами"},
            {"emerald", "с зелёными кристалликами"},
            {"quartz", "с белыми прожилками"},
    };

    /** Описание блока, например «тёмный глубинный камень с рыжими крапинками». */
    public static String of(class_2248 block) {
        String путь = class_7923.field_41175.method_10221(block).method_12832();
        if (путь.equals("ancient_debris")) {
            return "тёмный камень в прожилках, будто обгоревшее дерево";
        }
        String камень = путь.startsWith("deepslate_") ? "тёмный глубинный камень"
                : путь.startsWith("nether_") ? "красный адский камень"
                : "серый камень";
        if (путь.endsWith("_ore")) {
            for (String[] к : КРАПИНКИ) {
                if (путь.contains(к[0])) return камень + " " + к[1];
            }
            return камень + " с какими-то вкраплениями";
        }
        return "какой-то незнакомый блок";
    }
}
