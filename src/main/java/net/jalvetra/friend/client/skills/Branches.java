/*
 * Holds the static layout data for the skill-tree canvas. Each node is a record that carries its
 * grid row and column, its availability, its icon with a fan of extra items, its offsets, its mark
 * and its text. A static initializer builds the single branch БОРЯ once, when the class loads. It
 * fills row 0 from the parallel tool tables and adds three fixed nodes and a set of ПУСТО
 * placeholders. It then freezes the result into an immutable SkillBranch.
 */
package net.jalvetra.friend.client.skills;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;

/** Данные веток: какие узлы где стоят на полотне. */
@Environment(EnvType.CLIENT)
final class Branches {
    /**
     * The private constructor means the class is never instantiated; callers read only its static
     * members.
     */
    private Branches() {
    }

    @Environment(EnvType.CLIENT)
    enum Вид {
        ЕСТЬ,
        МОЖНО,
        ПУСТО
    }

    @Environment(EnvType.CLIENT)
    enum NodeMark {
        НИЧЕГО,
        КРИТ,
        ВЗМАХ
    }

    /** Предмет веера вокруг значка узла и его угол. */
    @Environment(EnvType.CLIENT)
    record FanItem(class_1799 что, float угол) {
    }

    /** Узел ветки: место в сетке, вид, значок с веером и подписи. */
    @Environment(EnvType.CLIENT)
    record Узел(String id, int ряд, int ст, Вид вид, class_1799 значок, float sx,
                     float sy, float рукX, float рукY, List<FanItem> веер,
                     boolean место, NodeMark знак, String имя, String что) {
    }

    /**
     * The node list and the row titles are positional data; безСвязей is a set of integers, and
     * БОРЯ passes an empty one.
     */
    @Environment(EnvType.CLIENT)
    record SkillBranch(String id, String название, class_2960 окно, List<Узел> узлы,
                       List<String> ряды, Set<Integer> безСвязей) {
    }

    /** Узлы, которые пока работают с ошибками, их подпись и её цвет. */
    static final Set<String> ЗАБАГОВАНЫ = Set.of("шахта", "добыча");
    static final String ЗАБАГОВАНО = "Пока очень забаговано";
    static final int ЗАБАГОВАНО_ЦВЕТ = 0xFF5555;

    // ===== ветка «Боря» =====

    private static final String[] МАТЕРИАЛ = {"Деревянные", "Каменные и золотые", "Железные",
            "Алмазные", "Незеритовые"};
    /**
     * Index i here matches index i of МАТЕРИАЛ and of ИНСТРУМЕНТЫ, so all three arrays need
     * exactly five entries in the same order.
     */
    private static final String[] ЧЕМ = {"деревянными", "каменными и золотыми", "железными",
            "алмазными", "незеритовыми"};
    /**
     * There are five rows of three items: element 0 becomes the node icon, while elements 1 and 2
     * become the fan items at -38 and 38.
     */
    private static final class_1792[][] ИНСТРУМЕНТЫ = {
            {class_1802.field_8406, class_1802.field_8876, class_1802.field_8167},
            {class_1802.field_8062, class_1802.field_8776, class_1802.field_8431},
            {class_1802.field_8475, class_1802.field_8699, class_1802.field_8609},
            {class_1802.field_8556, class_1802.field_8250, class_1802.field_8527},
            {class_1802.field_22025, class_1802.field_22023, class_1802.field_22026}};

    static final SkillBranch БОРЯ;

    static {
        // Nodes are collected in a mutable list first and copied into an immutable one at the end.
        List<Узел> узлы = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            class_1792[] и = ИНСТРУМЕНТЫ[i];
            // For i = 2 this builds id "и3" at row 0, column 3, with the third material's label
            // and description.
            узлы.add(new Узел("и" + (i + 1), 0, i + 1, Вид.МОЖНО,
                    new class_1799(и[0]), -1f, -2f, -11f, 13f,
                    List.of(new FanItem(new class_1799(и[1]), -38f),
                            new FanItem(new class_1799(и[2]), 38f)),
                    true, NodeMark.НИЧЕГО, МАТЕРИАЛ[i] + " инструменты",
                    "Работает " + ЧЕМ[i] + " инструментами."));
        }
        // The three row-1 nodes share the tool nodes' offset values but have no fan.
        узлы.add(new Узел("бой", 1, 1, Вид.МОЖНО,
                new class_1799(class_1802.field_8371), -1f, -2f, -11f, 13f, List.of(), true,
                NodeMark.НИЧЕГО, "Бой", "Учится драться. Открывает ветку боя."));
        узлы.add(new Узел("шахта", 1, 2, Вид.МОЖНО,
                new class_1799(class_1802.field_16539), -1f, -2f, -11f, 13f, List.of(), true,
                NodeMark.НИЧЕГО, "Шахта", "Ходит с тобой в шахту."));
        узлы.add(new Узел("добыча", 1, 4, Вид.МОЖНО,
                new class_1799(class_1802.field_8465), -1f, -2f, -11f, 13f, List.of(), true,
                NodeMark.НИЧЕГО, "Добыча", "Сам делает себе вещи."));
        // пустые клетки сетки: {ряд, столбец}
        int[][] пустые = {{1, 5}, {2, 1}, {2, 3}, {2, 5}, {3, 2}, {3, 3}, {3, 5}};
        // The id joins the row and column digits, so {1, 5} becomes "?15". Grid cells absent from
        // both this table and the nodes above, such as row 1 column 3, get no node at all.
        for (int[] п : пустые) {
            узлы.add(new Узел("?" + п[0] + п[1], п[0], п[1], Вид.ПУСТО,
                    class_1799.field_8037, 0f, 0f, 0f, 0f, List.of(), true, NodeMark.НИЧЕГО, "", ""));
        }
        // The branch ends up with 5 + 3 + 7 = 15 nodes, and it gets four row titles for rows 0 to
        // 3.
        БОРЯ = new SkillBranch("borya", "Боря",
                McFriend.id("textures/gui/skills/branch_borya.png"), List.copyOf(узлы),
                List.of("Инструменты", "Ловкость", "Выносливость", "Мешок"), Set.of());
    }

}
