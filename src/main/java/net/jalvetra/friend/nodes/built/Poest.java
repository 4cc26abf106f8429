/*
 * Builds a fixed decision graph for the "Поесть" task. Numbered nodes are registered on one sheet
 * as questions (ask), actions (act) or exits (end). Arrows then wire the nodes by id, each either
 * labelled with an outcome of its node or unlabelled for a single successor. Control runs from
 * node 1 to the satiety belt at node 2, and only the middle belt goes on to choose between eating
 * own food, asking the player, or offering food to the player. Every path reaches an end node or
 * returns to node 2 after eating.
 */
package net.jalvetra.friend.nodes.built;

import net.jalvetra.friend.nodes.Tree;
import net.jalvetra.friend.nodes.Words;
import net.jalvetra.friend.task.Task;

/**
 * Holds no state, and the private constructor leaves it usable only through its static factory.
 */
public final class Poest {
    private Poest() {}

    /**
     * Each call builds a new graph. Node ids are sparse and need not follow registration order,
     * but every arrow must name ids registered above and, where labelled, a label its node's word
     * produces.
     */
    public static Task make() {
        Tree.Builder tree = Tree.builder("Поесть", 11, "дела\\поесть.json");
        Tree.Sheet s1 = tree.sheet("лист 1");
        s1.task(1, "дело «Поесть», старшинство 11");
        // The three bounds split satiety into four belts whose names must match the arrow labels
        // from node 2. For example, satiety 6 falls in "от 5 до 7" and continues to node 4, while
        // the other belts lead straight to end nodes.
        s1.ask(2, "в каком поясе сытость?",
                Words.belt("сытость", new double[]{3, 5, 7},
                        "меньше 3", "от 3 до 5", "от 5 до 7", "7 и больше"));
        s1.end(3, "продолжать то, что делал");
        // With relations 8 and attention desire 6 the sum 14 is below 15. The answer is then "да",
        // so the own-food check at node 6 follows without involving the player.
        s1.ask(4, "отношения + желание внимания меньше 15?",
                Words.sumBelow("отношения", "желание внимания", 15));
        s1.ask(5, "было «игрок дал» съедобная еда за 10 мин?",
                Words.happened("игрок дал", "съедобная еда", 10));
        s1.ask(6, "есть еда, которая влезет?", Words.foodThatFits());
        s1.end(7, "продолжать то, что делал");
        s1.act(9, "поесть скромное", Words.eat("скромное"));
        s1.end(10, "продолжать то, что делал");
        s1.end(11, "продолжать то, что делал");
        s1.ask(13, "стоит флаг «не спрашивать про еду»?", Words.flagSet("не спрашивать про еду"));
        s1.act(14, "поставить флаг «из_внимания»", Words.setFlag("из_внимания"));
        // The last four strings are this talk's outcomes, reused verbatim as arrow labels from
        // nodes 16 and 33.
        s1.act(16, "разговор «попросить еду»: есть что поесть?", Words.talk("попросить еду", "есть что поесть?", "да", 30, "да", 0, "дал вещь", "игрок отказал", "молчит", "сказал что у самого нет"));
        s1.ask(17, "та вещь — съедобная еда?", Words.giftMatches("съедобная еда"));
        // Relations rise by half a point only after an edible gift is eaten. A non-edible gift is
        // handed back at node 38 instead and bumps the "терпение" counter.
        s1.act(18, "съесть ту вещь", Words.eatGift());
        s1.act(19, "отношения +0.5", Words.changeMeter("отношения", 0.5));
        s1.ask(20, "стоит флаг «из_внимания»?", Words.flagSet("из_внимания"));
        s1.act(22, "желание внимания -10", Words.changeMeter("желание внимания", -10));
        s1.act(23, "снять флаг «из_внимания»", Words.clearFlag("из_внимания"));
        s1.act(25, "разговор «это не еда»: это не еда", Words.talk("это не еда", "это не еда", "нет", 20, "да", 0));
        s1.act(26, "отношения -0.5", Words.changeMeter("отношения", -0.5));
        s1.act(28, "сбросить счётчики", Words.resetCounters());
        s1.end(29, "продолжать то, что делал");
        s1.act(31, "счётчик «терпение» +1", Words.countUp("терпение"));
        // The first wrong gift leaves the counter at 1, so node 33 asks again. The second wrong
        // gift reaches 2 and leads to node 26, which lowers relations.
        s1.ask(32, "счётчик «терпение» дошёл до 2?", Words.counterReached("терпение", 2));
        s1.act(33, "разговор «напомнить что просил еду»: дай пожалуйста еды чувак", Words.talk("напомнить что просил еду", "дай пожалуйста еды чувак", "да", 30, "да", 0, "дал вещь", "игрок отказал", "молчит", "сказал что у самого нет"));
        s1.ask(35, "игрок ближе 64 блоков?", Words.costly(Words.playerNear(64)));
        s1.act(37, "разговор «сказать спасибо за еду»: Спасибо больше чел", Words.talk("сказать спасибо за еду", "Спасибо больше чел", "нет", 0.5, "да", 0));
        s1.act(38, "вернуть ту вещь", Words.giveBack());
        s1.act(39, "ждать 1 с", Words.waitFor(1, 0));
        s1.act(40, "разговор «Проверить есть ли еда в инвентаре»: хм....", Words.talk("Проверить есть ли еда в инвентаре", "хм....", "нет", 0.5, "да", 0));
        s1.ask(41, "в мешке есть съедобная еда?", Words.bagHas("съедобная еда"));
        s1.act(42, "разговор «хочет дать еду»: ща! погодь! кажется в карманах у меня что-то завалялось", Words.talk("хочет дать еду", "ща! погодь! кажется в карманах у меня что-то завалялось", "нет", 0.5, "да", 1));
        s1.ask(44, "отношения больше 5?", Words.meterAbove("отношения", 5));
        s1.act(46, "ждать 1 с", Words.waitFor(1, 0));
        s1.act(47, "разговор «ок, нет еды»: ну ладно...", Words.talk("ок, нет еды", "ну ладно...", "нет", 0.5, "да", 0));
        s1.ask(48, "стоит флаг «из_внимания»?", Words.flagSet("из_внимания"));
        s1.act(49, "желание внимания -10", Words.changeMeter("желание внимания", -10));
        s1.act(50, "снять флаг «из_внимания»", Words.clearFlag("из_внимания"));
        s1.act(51, "сбросить счётчики", Words.resetCounters());
        s1.end(52, "продолжать то, что делал");
        // Reached from node 41 only when relations exceed 5 and the bag holds edible food.
        s1.act(53, "отдать игроку: съедобная еда — сколько не хватает человеку", Words.giveTo("съедобная еда", "сколько не хватает", 1, "сытное"));
        s1.act(54, "разговор «тест1»: типа начал дело \"поиск еды", Words.talk("тест1", "типа начал дело \"поиск еды", "нет", 30, "нет", 0));
        s1.act(56, "желание внимания -8", Words.changeMeter("желание внимания", -8));
        s1.act(58, "сбросить счётчики", Words.resetCounters());
        s1.act(59, "подойти к игроку на 3 блоков", Words.comeTo(3));
        // Arrows are grouped by source node.
        s1.arrow(1, 2); s1.arrow(2, "меньше 3", 10); s1.arrow(2, "от 3 до 5", 11);
        s1.arrow(2, "от 5 до 7", 4); s1.arrow(2, "7 и больше", 3); s1.arrow(4, "да", 6);
        s1.arrow(4, "нет", 5); s1.arrow(5, "нет", 13); s1.arrow(5, "да", 6);
        // A "да" from node 6 passes through 56 and 58 to eating at node 9, which loops back to the
        // satiety check at node 2.
        s1.arrow(6, "нет", 7); s1.arrow(6, "да", 56); s1.arrow(9, 2);
        s1.arrow(13, "да", 6); s1.arrow(13, "нет", 35); s1.arrow(14, 59);
        s1.arrow(16, "дал вещь", 17); s1.arrow(16, "игрок отказал", 26);
        s1.arrow(16, "молчит", 26); s1.arrow(16, "сказал что у самого нет", 40);
        s1.arrow(17, "да", 18); s1.arrow(17, "нет", 39); s1.arrow(18, 19);
        s1.arrow(19, 37); s1.arrow(20, "да", 22); s1.arrow(20, "нет", 28);
        s1.arrow(22, 23); s1.arrow(23, 28); s1.arrow(25, 32); s1.arrow(26, 20);
        s1.arrow(28, 29); s1.arrow(31, 25); s1.arrow(32, "да", 26);
        s1.arrow(32, "нет", 33); s1.arrow(33, "дал вещь", 17);
        s1.arrow(33, "игрок отказал", 26); s1.arrow(33, "молчит", 26);
        s1.arrow(33, "сказал что у самого нет", 40); s1.arrow(35, "да", 14);
        s1.arrow(35, "нет", 6); s1.arrow(37, 20); s1.arrow(38, 31);
        s1.arrow(39, 38); s1.arrow(40, 44); s1.arrow(41, "да", 42);
        s1.arrow(41, "нет", 54); s1.arrow(42, 53); s1.arrow(44, "нет", 46);
        s1.arrow(44, "да", 41); s1.arrow(46, 47); s1.arrow(47, 48);
        s1.arrow(48, "да", 49); s1.arrow(48, "нет", 51); s1.arrow(49, 50);
        s1.arrow(50, 51); s1.arrow(51, 52); s1.arrow(53, 48);
        // If the approach at node 59 does not arrive, control falls back to checking own food at
        // node 6.
        s1.arrow(54, 48); s1.arrow(56, 58); s1.arrow(58, 9); s1.arrow(59, "дошёл", 16);
        s1.arrow(59, "не дошёл", 6);
        return tree.build();
    }
}
