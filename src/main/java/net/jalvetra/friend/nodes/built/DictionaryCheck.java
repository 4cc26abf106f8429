/*
 * Calls every Words entry point once with sample arguments. If any of them is removed, renamed or
 * changes its parameters, this class stops compiling. The method is private and nothing calls it,
 * so none of these calls ever runs.
 */
package net.jalvetra.friend.nodes.built;

import net.jalvetra.friend.nodes.Words;

/**
 * Список ниже называет каждое слово словаря: если слово пропадёт или его вызов изменится, файл
 * перестанет компилироваться.
 */
final class DictionaryCheck {

    private DictionaryCheck() {
    }

    private static void everyWord() {
        Words.meterBelow("сытость", 1);
        Words.meterAbove("сытость", 1);
        // Uses the same thresholds Belts gives for this meter, plus one label per band, so three
        // thresholds need four labels.
        Words.belt("сытость", new double[] {3, 5, 7},
                "меньше 3", "от 3 до 5", "от 5 до 7", "7 и больше");
        Words.sumBelow("сытость", "сытость", 1);
        Words.flagSet("проба");
        Words.markSet("проба");
        Words.counterReached("проба", 1);
        Words.bagHas("лишнее");
        Words.costly(Words.playerNear(1));
        Words.chestNear("игрока", 1);
        Words.chance(0.5);
        Words.switchOn("ходить за мной");

        Words.setFlag("проба");
        Words.clearFlag("проба");
        Words.setMark("проба", 1);
        Words.countUp("проба");
        Words.resetCounters();
        Words.changeMeter("сытость", 1);
        Words.goTo("сундук");
        Words.comeTo(1);
        Words.putIntoChest("лишнее");
        Words.eat("скромное");
        Words.eatGift();
        Words.giveBack();
        Words.giveTo("лишнее", "число", 1, "скромное");
        Words.giftMatches("лишнее");
        Words.foodThatFits();
        Words.happened("игрок дал", "лишнее", 1);
        Words.talk("проба", "проба", "да", 1, "да", 1, "проба");
        Words.waitFor(1, 1);
        Words.lookAt("игрока", 1, 1);
    }
}
