/*
 * Defines a fixed checklist of manual in-game checks for Borya's inventory handling. Each
 * Check.CheckStep holds a title, instructions for the tester, the expected behaviour, and a
 * setup callback that receives the scene builder с. The callbacks fill Borya's bag through
 * PrankCatalog.мешок, sometimes put a stack into the player's selected slot, and, for the house
 * scenarios, place a chest next to ДОМИК through сундук. Every position is an offset from the
 * single ДОМИК anchor, so moving the anchor moves all the scenes together.
 */
package net.jalvetra.friend.debug;

import java.util.ArrayList;
import java.util.List;

import net.jalvetra.friend.box.Box;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.home.HomeMemory;
import net.minecraft.class_1263;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3218;

/** Чек-лист проверки инвентаря Бори. */
public final class InventoryTaskList {
    /**
     * Only static members, so instances are never created.
     */
    private InventoryTaskList() { }

    /** Домик, от которого отсчитываются позиции в пунктах. */
    private static final class_2338 ДОМИК = new class_2338(4423, 0, -3103);

    /**
     * List.of makes the list unmodifiable, and its order is the order the steps are listed in.
     */
    public static final List<Check.CheckStep> ПУНКТЫ = List.of(

            new Check.CheckStep(
                    "Инвентарь: запасные ячейки",
                    "У Бори три алмазные кирки и три железных меча. Включи креатив, "
                            + "присядь и щёлкни по Боре левой кнопкой: откроется его инвентарь.",
                    "В нижнем ряду, после двух ячеек земли, стоят запасные: кирка и меч. "
                            + "В ячейках кирки и меча над ними тоже по одной. Третья кирка и "
                            + "третий меч лежат в обычном инвентаре сверху.",
                    с -> ПроверкаГолод.голодный(с, 10.0, б -> {
                        // навык(5) runs before the bag is filled, so the scenario starts with the
                        // skill already set.
                        PrankCatalog.навык(5);
                        // вещи(…, 3, …, 3) gives six single items: indices 0–2 are the first item
                        // and 3–5 the second.
                        PrankCatalog.мешок(б, вещи(class_1802.field_8377, 3,
                                class_1802.field_8371, 3));
                    })),

            new Check.CheckStep(
                    "Инвентарь: цветок-подарок исчезает",
                    "В руке у тебя мак. Брось его Боре (Q), глядя на него. Когда он "
                            + "договорит, включи креатив, присядь и щёлкни по Боре левой кнопкой.",
                    "Держит мак и говорит фразу про цветок. Договорил: рука пустая, "
                            + "и в его инвентаре мака нет.",
                    с -> ПроверкаГолод.голодный(с, 10.0, б -> {
                        // The no-argument varargs call passes an empty array, so Borya starts this
                        // step with nothing in his bag.
                        PrankCatalog.мешок(б);
                        class_1661 инв = с.ты.method_31548();
                        // The stack goes into the slot whose index is field_7545 of the player's
                        // inventory, which replaces whatever was held there.
                        инв.method_5447(инв.field_7545, new class_1799(class_1802.field_8880));
                    })),

            new Check.CheckStep(
                    "Инвентарь: дома лишнее в сундук",
                    "Домик за ним, в домике пустой сундук. У Бори в инвентаре 10 стаков "
                            + "гравия, 20 хлеба и алмаз. Смотри.",
                    "Молча идёт в дом к сундуку, открывает его, кладёт гравий, алмаз и "
                            + "почти весь хлеб, закрывает. Себе оставляет 4 хлеба (посмотреть: "
                            + "креатив, присядь, левый щелчок по Боре).",
                    с -> с.домик(ДОМИК)
                            .поле(ДОМИК.method_10263() + 14, ДОМИК.method_10260(), 5)
                            .через(1, б -> {
                                ПроверкаГолод.сытость(б, 10.0);
                                ПроверкаГолод.безЗверей(б);
                                // Twelve entries: ten full stacks at indices 0–9, a 20-count stack
                                // at 10 and a single item at 11, matching the "10 stacks, 20, one"
                                // in the instructions.
                                class_1799[] вещи = new class_1799[12];
                                for (int i = 0; i < 10; i++) {
                                    вещи[i] = new class_1799(class_1802.field_8110, 64);
                                }
                                вещи[10] = new class_1799(class_1802.field_8229, 20);
                                вещи[11] = new class_1799(class_1802.field_8477);
                                PrankCatalog.мешок(б, вещи);
                                // The chest is placed after the bag is filled. It depends on
                                // Borya's home memory already holding a house, and it is skipped
                                // when there is none.
                                сундук(б);
                            })),

            new Check.CheckStep(
                    "Инвентарь: забит посреди рубки",
                    "Домик с пустым сундуком в 45 блоках. Рядом два дерева. Инвентарь Бори "
                            + "забит гравием, топор у него есть. Встань рядом с ним, нажми R и "
                            + "выбери «Добудь дерева». Стой рядом, ближе 10 блоков.",
                    "Рубит. Брёвна не влезают: говорит, что инвентарь забит и он сбегает "
                            + "домой. Идёт к сундуку, кладёт гравий, возвращается, подбирает "
                            + "брёвна и рубит дальше.",
                    с -> с.домик(ДОМИК)
                            .деревоНаЗемле(ДОМИК.method_10263() + 40, ДОМИК.method_10260() + 5)
                            .деревоНаЗемле(ДОМИК.method_10263() + 43, ДОМИК.method_10260() - 4)
                            .поле(ДОМИК.method_10263() + 46, ДОМИК.method_10260(), 4)
                            .через(1, б -> {
                                ПроверкаГолод.сытость(б, 10.0);
                                ПроверкаГолод.безЗверей(б);
                                PrankCatalog.навык(5);
                                // An ArrayList is needed because the List.of result can't be added
                                // to. The single item goes first, followed by 27 full stacks, for
                                // 28 entries in total.
                                List<class_1799> вещи = new ArrayList<>(List.of(
                                        new class_1799(class_1802.field_8475)));
                                вещи.addAll(List.of(стаки(class_1802.field_8110, 27)));
                                // toArray(class_1799[]::new) turns the list into the varargs array
                                // that мешок takes.
                                PrankCatalog.мешок(б, вещи.toArray(class_1799[]::new));
                                сундук(б);
                            })),

            new Check.CheckStep(
                    "Инвентарь: выкидывает лишнее",
                    "Дома у Бори нет. Инвентарь забит: гравий и кожа. В руке у тебя 2 "
                            + "железных слитка. Брось их Боре (Q), глядя на него.",
                    "Выкидывает сбоку стак гравия, кожу не трогает. Говорит, что выкидывает "
                            + "лишнее, и подбирает слитки.",
                    с -> ПроверкаГолод.голодный(с, 10.0, б -> {
                        List<class_1799> вещи = new ArrayList<>(List.of(стаки(class_1802.field_8110, 26)));
                        вещи.add(new class_1799(class_1802.field_8745, 10));
                        PrankCatalog.мешок(б, вещи.toArray(class_1799[]::new));
                        class_1661 инв = с.ты.method_31548();
                        инв.method_5447(инв.field_7545, new class_1799(class_1802.field_8620, 2));
                    })),

            new Check.CheckStep(
                    "Инвентарь: «Иди за мной», дом рядом",
                    "«Иди за мной» нажата. Домик с пустым сундуком в 14 блоках. Инвентарь "
                            + "Бори забит гравием. Походи рядом с ним, не уходя далеко.",
                    "Говорит, что забит, сбегает домой и догонит. Бежит к сундуку, кладёт "
                            + "гравий и возвращается к тебе.",
                    с -> с.домик(ДОМИК)
                            .поле(ДОМИК.method_10263() + 14, ДОМИК.method_10260(), 3)
                            .заТобой()
                            .через(1, б -> {
                                ПроверкаГолод.сытость(б, 10.0);
                                ПроверкаГолод.безЗверей(б);
                                // 27 full stacks of a single item, with nothing else in the bag.
                                PrankCatalog.мешок(б, стаки(class_1802.field_8110, 27));
                                сундук(б);
                            })),

            new Check.CheckStep(
                    "Инвентарь: «Иди за мной», дом далеко",
                    "«Иди за мной» нажата. Дома у Бори нет. Инвентарь забит гравием и "
                            + "кожей. Постой рядом с ним полминуты.",
                    "Один раз говорит, что инвентарь забит и неплохо бы вернуться домой "
                            + "разгрузиться. Больше не повторяет.",
                    с -> ПроверкаГолод.голодный(с, 10.0, б -> {
                        // Same bag as the "выкидывает лишнее" step (26 stacks plus 10 of
                        // field_8745), but without a house. The chained заТобой() puts Borya into
                        // follow mode.
                        List<class_1799> вещи = new ArrayList<>(List.of(стаки(class_1802.field_8110, 26)));
                        вещи.add(new class_1799(class_1802.field_8745, 10));
                        PrankCatalog.мешок(б, вещи.toArray(class_1799[]::new));
                    }).заТобой())
    );

    /**
     * Builds an array of сколько separate 64-count stacks of что. For example, стаки(x, 27) gives
     * 27 entries, 1728 items in all. A count of 0 gives an empty array, and a negative count
     * throws NegativeArraySizeException.
     */
    private static class_1799[] стаки(class_1792 что, int сколько) {
        class_1799[] вещи = new class_1799[сколько];
        // A new class_1799 is created for each index, so the entries are distinct objects rather
        // than one shared stack.
        for (int i = 0; i < сколько; i++) вещи[i] = new class_1799(что, 64);
        return вещи;
    }

    /**
     * Builds an array of count-one stacks: сколькоА of а first, then сколькоБ of б starting at
     * index сколькоА.
     */
    private static class_1799[] вещи(class_1792 а, int сколькоА,
                                     class_1792 б, int сколькоБ) {
        class_1799[] вещи = new class_1799[сколькоА + сколькоБ];
        for (int i = 0; i < сколькоА; i++) вещи[i] = new class_1799(а);
        for (int i = 0; i < сколькоБ; i++) вещи[сколькоА + i] = new class_1799(б);
        return вещи;
    }

    /** Ставит пустой сундук у домика на высоте пола дома из памяти Бори. */
    private static void сундук(BoryaEntity б) {
        // The cast assumes Borya's world is a class_3218. Any other world type makes this throw
        // ClassCastException.
        class_3218 мир = (class_3218) б.method_37908();
        HomeMemory.Home дом = б.дом().дом();
        if (дом == null) return; // без дома сундук ставить некуда
        // X and Z are offset from ДОМИК by +1 and −1. Y comes from the remembered house's низ(),
        // so the chest stands on the floor Borya remembers rather than at the anchor's Y of 0.
        class_2338 где = new class_2338(ДОМИК.method_10263() + 1, дом.низ(), ДОМИК.method_10260() - 1);
        // The block is set with flag value 3, and it overwrites whatever block was at that
        // position.
        мир.method_8652(где, class_2246.field_10034.method_9564(), 3);
        class_1263 ящик = Box.at(мир, где);
        // Box.at can return null, so method_5448 runs only when a container is actually found at
        // the spot.
        if (ящик != null) ящик.method_5448();
    }
}
