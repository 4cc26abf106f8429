/*
 * Builds a 64×64 ARGB face image from a skin, with movable pupils, an eyelid and, from step 2 up,
 * a collar whose decorations grow with the step. X and Y map face units to 5-pixel cells offset to
 * (12, 9), so the 8×8 skin face covers pixels 12–51 by 9–48. Every shape is painted by прямо,
 * which rounds and clips a rectangle. ключ repeats the eye clamping and rounding, so its string
 * changes only when the drawn eyes would change.
 */
package net.jalvetra.friend.client.skills;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Рисует лицо 64×64 по шкуре: глаза, веко и ошейник по ступени. */
@Environment(EnvType.CLIENT)
final class BoryaFace {

    static final int W = 64;
    private static final int K = 5, OX = 12, OY = 9;

    private BoryaFace() {
    }

    /**
     * Example: u = 2.8 gives 12 + 14 = 26, and v = 7.01 gives 44.05.
     */
    private static double X(double u) { return OX + u * K; }
    private static double Y(double v) { return OY + v * K; }

    /**
     * Each string is one pattern row, and '.' is skipped. Any other letter is looked up in the
     * matching colour method, and a letter not listed there gets that method's default colour.
     */
    private static final String[] КОЛОКОЛЬЧИК = {
            "..jfj..", ".fhkhf.", "fhkkihf", "fhkiihf", "fhiiihf", "jfhhhfj", "..jjj.."};

    private static final String[] БИРКА = {
            ".hhh.", "hgigh", "hi.ih", "hiiih", "higih", "hiiih", ".hhh."};

    private static int цветКолокольчика(char c) {
        return switch (c) {
            case 'h' -> 0xFFFED639;
            case 'i' -> 0xFFFFEC4F;
            case 'k' -> 0xFFFFF68D;
            case 'f' -> 0xFFD39632;
            default -> 0xFF9C4F16;
        };
    }

    private static int цветБирки(char c) {
        return switch (c) {
            case 'h' -> 0xFF5C4417;
            case 'i' -> 0xFFE6C78C;
            default -> 0xFFCEAC6D;
        };
    }

    /** Цвета ошейника: светлый верх, основа, тень снизу; второй набор — для ступени 5. */
    private static final int[][] ОШЕЙНИК = {
            {0xFFE0544A, 0xFFB02E26, 0xFF7A1C17},
            {0xFFFFF68D, 0xFFF5CC27, 0xFFB4652A},
    };

    /** Слои шкуры и глаза (если не толькоОшейник), затем со ступени 2 ошейник:
     * с 3 — колокольчик, на 4 — бирка, на 5 — другие цвета и вставки. */
    static int[] нарисовать(int[] шкура, int шкураW, int ступень, double[][] зр, double веко, boolean толькоОшейник) {
        // Preconditions: шкура needs at least 16 rows of шкураW ≥ 48 pixels, and зр needs two rows
        // of at least two values. Unpainted pixels stay zero, so толькоОшейник with ступень below
        // 2 returns an all-zero array.
        int[] p = new int[W * W];

        if (!толькоОшейник) {
            слой(p, шкура, шкураW, 8);
            for (int e = 0; e < 2; e++) {
                boolean левый = e == 0;
                // The left eye spans u −0.05..2.8, which rounds to columns 12..25. The right eye
                // spans 5.2..8.05, which rounds to columns 38..51.
                double ex0 = левый ? -0.05 : 5.2, ex1 = левый ? 2.8 : 8.05;
                // Смещение зрачка, ограниченное глазом
                double зx = левый ? Math.max(-1.04, Math.min(0.4, зр[e][0])) : Math.max(-0.4, Math.min(1.04, зр[e][0]));
                double зy = Math.max(-0.85, Math.min(0.75, зр[e][1]));
                double зрачок = левый ? 0.35 : 5.6;
                double бел0 = левый ? 3.85 : 3.85, бел1 = левый ? 6.05 : 6.05;
                прямо(p, X(ex0), Y(2.98), X(ex1), Y(7.01), 0xFFFFF566);
                double wx0 = левый ? -0.69 : 8.05, wx1 = левый ? -0.05 : 8.69;
                // These shorter strips sit outside each eye; for the left eye they cover columns
                // 9..11, beyond the face edge.
                прямо(p, X(wx0), Y(3.72), X(wx1), Y(6.18), 0xFFFFF566);
                прямо(p, X(ex0), Y(6.2), X(ex1), Y(7.01), 0xFFFEE917);
                // The pupil is 2.05 units wide and is shifted by the clamped offset. For example,
                // the left pupil with зx = 0 spans X(0.35) = 13.75 to X(2.4) = 24, which paints
                // columns 14..23.
                прямо(p, X(зрачок + зx), Y(бел0 + зy), X(зрачок + зx + 2.05), Y(бел1 + зy), 0xFF0F0F0F);
                if (веко > 0) {
                    // Верхнее веко опускается на долю веко от высоты глаза.
                    double нв = 2.98 + веко * (7.01 - 2.98);
                    // For example, веко = 0.5 gives нв ≈ 4.995 and covers rows 24..33, while веко
                    // = 1 covers every row of the eye.
                    прямо(p, X(ex0), Y(2.98), X(ex1), Y(нв), 0xFF0A0A0A);
                    прямо(p, X(wx0), Y(3.72), X(wx1), Y(Math.min(6.18, нв)), 0xFF0A0A0A);
                }
            }
            // The overlay layer is drawn after the eyes, so its opaque pixels cover them.
            слой(p, шкура, шкураW, 40);
        }

        if (ступень < 2) {
            return p;
        }

        int[] кр = ОШЕЙНИК[ступень == 5 ? 1 : 0];
        double x0 = 17.0, x1 = 47.0, y0 = 49.0, h = 5.0;
        // т evaluates to 1, so the collar spans rows 49..53 and columns 17..46, with the highlight
        // on row 49 and the shadow on row 53.
        int т = Math.max(1, (int) (1.25 + 0.5));
        прямо(p, x0, y0, x1, y0 + h, кр[1]);        // основа
        прямо(p, x0, y0, x1, y0 + т, кр[0]);        // светлый верх
        прямо(p, x0, y0 + h - т, x1, y0 + h, кр[2]); // тень снизу
        if (ступень == 5) {
            // Две вставки на ошейнике пятой ступени.
            for (double xi : new double[]{x0 + 6.0, x0 + 23.0}) {
                // Each insert covers columns 23..25 or 40..42 on rows 50..52, between the
                // highlight and the shadow.
                прямо(p, xi, y0 + т, xi + 2.5, y0 + h - т, 0xFFFFFDE0);
            }
        }
        // Bell cells are s = 5/3.5 ≈ 1.43 pixels, so its 7 cells span 10 pixels from x = 27,
        // centred on 32. The bell starts one cell above the collar bottom, at about 52.57.
        double s = K / 3.5, ax = W / 2.0;
        if (ступень >= 3) узором(p, КОЛОКОЛЬЧИК, true, ax - 3.5 * s, y0 + h - s, s);
        if (ступень == 4) {
            // The tag uses its own cell size. It runs from about 17.07 to 26.0, ending just left
            // of the bell at 27.
            узором(p, БИРКА, false, ax - 3.5 * s - 8.928571428571429 - 1.0, y0 + h - s, 1.7857142857142858);
        }
        return p;
    }

    /** Ключ кадра: ступень, округлённые края зрачков и положение века. */
    static String ключ(int ступень, double[][] зр, double веко) {
        StringBuilder к = new StringBuilder().append(ступень);
        for (int e = 0; e < 2; e++) {
            boolean левый = e == 0;
            double zx = левый ? Math.max(-1.04, Math.min(0.4, зр[e][0])) : Math.max(-0.4, Math.min(1.04, зр[e][0]));
            double zy = Math.max(-0.85, Math.min(0.75, зр[e][1]));
            double зрачок = левый ? 0.35 : 5.6;
            к.append('|')
                    .append((int) (X(зрачок + zx) + 0.5)).append(',')
                    .append((int) (X(зрачок + zx + 2.05) + 0.5)).append(',')
                    .append((int) (Y(3.85 + zy) + 0.5)).append(',')
                    .append((int) (Y(6.05 + zy) + 0.5));
        }
        if (веко > 0) {
            double нв = 2.98 + веко * (7.01 - 2.98);
            к.append("|в").append((int) (Y(нв) + 0.5)).append(',').append((int) (Y(Math.min(6.18, нв)) + 0.5));
        }
        return к.toString();
    }

    /**
     * Copies skin rows 8..15 and columns du..du+7 into 5×5 cells. Zero-alpha pixels are skipped
     * and any other alpha is forced opaque, so half-transparent overlay pixels fully replace what
     * is under them.
     */
    private static void слой(int[] p, int[] шкура, int шкураW, int du) {
        for (int v = 0; v < 8; v++) {
            for (int u = 0; u < 8; u++) {
                int c = шкура[(8 + v) * шкураW + du + u];
                if (c >>> 24 > 0) {
                    прямо(p, X(u), Y(v), X(u + 1), Y(v + 1), 0xFF000000 | (c & 0xFFFFFF));
                }
            }
        }
    }

    /**
     * Pattern cell (i, j) becomes an s-sized square at (x0 + i·s, y0 + j·s).
     */
    private static void узором(int[] p, String[] узор, boolean колокольчик, double x0, double y0, double s) {
        for (int j = 0; j < узор.length; j++) {
            for (int i = 0; i < узор[j].length(); i++) {
                char c = узор[j].charAt(i);
                if (c != '.') {
                    прямо(p, x0 + i * s, y0 + j * s, x0 + (i + 1) * s, y0 + (j + 1) * s,
                            колокольчик ? цветКолокольчика(c) : цветБирки(c));
                }
            }
        }
    }

    /**
     * Corners are rounded half up, and the rectangle is half-open and clipped to the image. An
     * inverted or out-of-range rectangle therefore paints nothing, and x 11.75..26 paints columns
     * 12..25.
     */
    private static void прямо(int[] p, double x0, double y0, double x1, double y1, int цвет) {
        int ix0 = (int) (x0 + 0.5), iy0 = (int) (y0 + 0.5), ix1 = (int) (x1 + 0.5), iy1 = (int) (y1 + 0.5);
        for (int y = Math.max(0, iy0); y < Math.min(W, iy1); y++) {
            for (int x = Math.max(0, ix0); x < Math.min(W, ix1); x++) {
                p[y * W + x] = цвет;
            }
        }
    }
}
