/*
 * Logs a text picture of the blocks around a centre point. It draws a vertical cut along the axis
 * the player faces, then horizontal layers over the same heights, then a deduplicated list of
 * block kinds and a legend of marks. The cut and the layers both feed one insertion-ordered map
 * keyed by mark plus block name, so each kind is listed once, with the description of the first
 * cell where it was seen. mark turns a cell's collision shape into one character, and describe
 * adds the numbers behind it. overJump is a separate helper that reports what blocks a straight
 * move and what clearing it would cost.
 */
package net.jalvetra.friend.debug;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.move.Moves;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_265;
import net.minecraft.class_2680;

/**
 * Отладочный срез блоков вокруг точки: вертикальный разрез по направлению
 * взгляда, те же клетки слоями сверху и список того, что стоит, — всё в лог.
 */
public final class Slice {

    /** Сколько блоков в стороны, вниз и вверх от центра. */
    private static final int WIDE = 4;
    /**
     * Rows run from y+UP down to y−DOWN inclusive, which is 8 rows. WIDE gives 9 columns, from −4
     * to +4.
     */
    private static final int DOWN = 2;
    private static final int UP = 5;

    private Slice() {
    }

    /** Пишет срез в лог, игроку показывает только короткую строку над хотбаром. */
    public static void dump(class_1657 player, class_2338 centre) {
        class_1937 level = player.method_37908();
        class_2350 look = player.method_5735();
        // When the facing's axis is field_11048, the cut varies x and holds z. Otherwise it varies
        // z and holds x.
        boolean alongX = look.method_10166() == class_2350.class_2351.field_11048;
        // Insertion order plus putIfAbsent keep the first description found for each mark-and-name
        // key.
        Map<String, String> found = new LinkedHashMap<>();

        McFriend.LOGGER.info("=== СРЕЗ вокруг {} · вдоль {} · смотришь на {} ===",
                centre.method_23854(), alongX ? "X" : "Z", side(look));
        // The eight leading spaces match the "%6d  " row prefix. Each "%4d" header cell is four
        // characters wide, like the " [%s]" and "  %s " cells below it.
        StringBuilder head = new StringBuilder("        ");
        for (int d = -WIDE; d <= WIDE; d++) {
            int ось = alongX ? centre.method_10263() + d : centre.method_10260() + d;
            head.append(String.format("%4d", ось));
        }
        McFriend.LOGGER.info(head.toString());

        // The loop goes top to bottom so the log reads like a picture, with higher blocks first.
        for (int y = centre.method_10264() + UP; y >= centre.method_10264() - DOWN; y--) {
            StringBuilder row = new StringBuilder(String.format("%6d  ", y));
            for (int d = -WIDE; d <= WIDE; d++) {
                class_2338 pos = alongX
                        ? new class_2338(centre.method_10263() + d, y, centre.method_10260())
                        : new class_2338(centre.method_10263(), y, centre.method_10260() + d);
                class_2680 state = level.method_8320(pos);
                String mark = mark(level, pos, state);
                // Cells marked "." are left out of the list, so an all-"." area leaves found
                // empty.
                if (!state.method_26215()) {
                    found.putIfAbsent(mark + " " + state.method_26204().method_9518().getString(),
                            describe(level, pos, state));
                }
                // Центральная клетка — в скобках.
                boolean hit = d == 0 && y == centre.method_10264();
                row.append(String.format(hit ? " [%s]" : "  %s ", mark));
            }
            McFriend.LOGGER.info(row.toString());
        }
        McFriend.LOGGER.info("        неподвижная ось: {} = {}", alongX ? "z" : "x",
                alongX ? centre.method_10260() : centre.method_10263());

        // Called after the cut, so kinds seen in the cut keep their first place in the list.
        layers(level, centre, found);

        McFriend.LOGGER.info("--- что стоит ---");
        for (Map.Entry<String, String> e : found.entrySet()) {
            McFriend.LOGGER.info("{}  {}", e.getKey(), e.getValue());
        }
        if (found.isEmpty()) {
            McFriend.LOGGER.info("пусто, один воздух");
        }
        McFriend.LOGGER.info("--- знаки ---");
        McFriend.LOGGER.info(".  воздух    ~ проходимо, но не воздух    # полный блок");
        McFriend.LOGGER.info("=  верх 0,5..1    _ низкий, до 0,5    ^ висит сверху    T выше своей клетки");
        player.method_7353(class_2561.method_43470("[срез вокруг " + centre.method_23854()
                + " — в логе]"), true);
    }

    /** Те же клетки слоями по высоте, вид сверху. */
    private static void layers(class_1937 level, class_2338 centre, Map<String, String> found) {
        McFriend.LOGGER.info("--- то же слоями, вид сверху ---");
        // Unlike the cut, layers ignore facing: columns are always x and rows are always z. That
        // is 9×9 cells per layer, over 8 layers.
        McFriend.LOGGER.info("столбцы: x от {} до {} · строки: z от {} до {}",
                centre.method_10263() - WIDE, centre.method_10263() + WIDE,
                centre.method_10260() - WIDE, centre.method_10260() + WIDE);
        for (int y = centre.method_10264() + UP; y >= centre.method_10264() - DOWN; y--) {
            McFriend.LOGGER.info("слой y={}:", y);
            for (int z = centre.method_10260() - WIDE; z <= centre.method_10260() + WIDE; z++) {
                StringBuilder row = new StringBuilder("  ");
                for (int x = centre.method_10263() - WIDE; x <= centre.method_10263() + WIDE; x++) {
                    class_2338 pos = new class_2338(x, y, z);
                    class_2680 state = level.method_8320(pos);
                    String sign = mark(level, pos, state);
                    if (!state.method_26215()) {
                        found.putIfAbsent(sign + " " + state.method_26204().method_9518().getString(),
                                describe(level, pos, state));
                    }
                    row.append(' ').append(sign);
                }
                McFriend.LOGGER.info(row.toString());
            }
        }
    }

    /** Знак клетки по её форме столкновения: верх и низ формы по высоте. */
    private static String mark(class_1937 level, class_2338 pos, class_2680 state) {
        // The order of tests decides overlaps: T wins over ^, and ^ wins over #. Examples: top 1.5
        // gives T; bottom 0.5 with top 1 gives ^; top 1 gives #; top 0.5625 gives =; top exactly
        // 0.5 gives _. The 0.999 and 0.01 margins absorb floating-point error.
        if (state.method_26215()) {
            return ".";
        }
        class_265 shape = state.method_26220(level, pos);
        if (shape.method_1110()) {
            return "~";
        }
        double top = shape.method_1105(class_2350.class_2351.field_11052);
        double bottom = shape.method_1091(class_2350.class_2351.field_11052);
        if (top > 1.0) {
            return "T";
        }
        if (bottom > 0.01) {
            return "^";
        }
        if (top >= 0.999) {
            return "#";
        }
        return top > 0.5 ? "=" : "_";
    }

    /** Прочность блока и верх с низом его формы. */
    private static String describe(class_1937 level, class_2338 pos, class_2680 state) {
        class_265 shape = state.method_26220(level, pos);
        // An empty shape gets a shorter line with only the hardness. A negative hardness on a
        // solid shape adds the НЕ СЛОМАТЬ flag.
        if (shape.method_1110()) {
            return String.format("прочн %.2f · не держит и не мешает",
                    state.method_26214(level, pos));
        }
        return String.format("прочн %.2f · верх %.2f · низ %.2f%s",
                state.method_26214(level, pos),
                shape.method_1105(class_2350.class_2351.field_11052),
                shape.method_1091(class_2350.class_2351.field_11052),
                state.method_26214(level, pos) < 0.0 ? " · НЕ СЛОМАТЬ" : "");
    }

    /** Что мешает телу пройти напрямую от from до to и во сколько тиков обойдётся расчистка. */
    public static String overJump(class_1937 level, class_2338 from, class_2338 to, Moves.Body body) {
        List<class_2338> blocked = new ArrayList<>(4);
        // Moves.corridor fills blocked with the cells that stop a body of this height and width.
        Moves.corridor(level, from, to, body.height(), body.width(), blocked);
        if (blocked.isEmpty()) {
            return "   коридор чист";
        }
        // The clearing price is only computed when something blocks. A value of 1.0E6 or more is
        // reported as impossible instead of as a number of ticks.
        double price = Moves.clearing(level, from, to, body);
        StringBuilder sb = new StringBuilder();
        for (class_2338 cell : blocked) {
            // Cells are joined with " · ", and the separator is skipped before the first one.
            sb.append(sb.length() == 0 ? "" : " · ")
                    .append(level.method_8320(cell).method_26204().method_9518().getString())
                    .append(' ').append(cell.method_23854());
        }
        return String.format("   коридор: %d помех, убрать %s — %s", blocked.size(),
                price >= 1.0E6 ? "НЕЛЬЗЯ (не ломается или не дотянуться)" : String.format("%.1f тиков", price), sb);
    }

    private static String side(class_2350 look) {
        // Only three facings are named explicitly. Every other value falls to "восток".
        return switch (look) {
            case field_11043 -> "север";
            case field_11035 -> "юг";
            case field_11039 -> "запад";
            default -> "восток";
        };
    }
}
