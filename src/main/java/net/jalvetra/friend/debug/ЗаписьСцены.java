/*
 * Records a test scene into a JSON-lines file named by the SAM_ZAPIS environment variable. начать
 * opens the file, fixes a box of cells around Боря, writes a header line and a full block
 * snapshot, then hands тик to Check.ждать. тик adds a frame every second tick and, every fourth
 * tick, block changes and the no-dig count through блоки and запреты. All of these share static
 * state: the open file, the box corner and size, the last block snapshot and the last no-dig
 * count. Only one scene is written at a time, and строка closes the file on the first write error.
 */
package net.jalvetra.friend.debug;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.minecraft.class_1308;
import net.minecraft.class_1569;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_7923;

/**
 * Запись сцены для проверки. Включается переменной окружения {@code SAM_ZAPIS}
 * (путь к файлу без расширения); каждая сцена пишется в свой {@code .jsonl}.
 *
 * <p>Каждые два такта — позиции Бори и злых мобов рядом, каждые четыре — сменившиеся
 * блоки в коробке вокруг Бори и запреты копать.
 */
final class ЗаписьСцены {

    // Размеры коробки вокруг Бори: вбок по X и Z, вниз и вверх.
    private static final int ВБОК_X = 18;

    private static final int ВБОК_Z = 14;

    private static final int ВНИЗ = 6;

    private static final int ВВЕРХ = 32;

    /**
     * Counts the scenes started; each one gets its own numbered file.
     */
    private static int сцен;

    /**
     * Null whenever no scene is being written; тик and строка both check it.
     */
    private static Writer файл;

    private static class_2338 угол;

    private static int dx, dy, dz;

    /** Последнее состояние блоков коробки — сменившиеся уходят в строку. */
    private static char[] было;

    /**
     * Set to -1 on every start, which no real size can equal, so the first check in a scene always
     * writes the no-dig list.
     */
    private static int запретовБыло = -1;

    private static long начало;

    private ЗаписьСцены() {
    }

    /**
     * Without SAM_ZAPIS this returns without touching the previous scene's file. Otherwise it
     * closes that file first and then numbers the new one, so SAM_ZAPIS "/tmp/s" gives
     * "/tmp/s-1.jsonl", then "/tmp/s-2.jsonl".
     */
    static void начать(class_3218 мир, BoryaEntity б) {
        String путь = System.getenv("SAM_ZAPIS");
        if (путь == null || путь.isBlank()) return;
        закрыть();
        сцен++;
        try {
            Path куда = Path.of(путь.trim() + "-" + сцен + ".jsonl");
            if (куда.getParent() != null) Files.createDirectories(куда.getParent());
            файл = Files.newBufferedWriter(куда, StandardCharsets.UTF_8);
        } catch (IOException e) {
            McFriend.LOGGER.warn("ПРОВЕРКА | запись сцены: файл {} не открыть: {}", путь, e.toString());
            файл = null;
            return;
        }
        class_2338 я = б.method_24515();
        угол = new class_2338(я.method_10263() - ВБОК_X, я.method_10264() - ВНИЗ, я.method_10260() - ВБОК_Z);
        // The box is 37 by 39 by 29 cells. The array therefore holds 41847 characters, one per
        // cell.
        dx = 2 * ВБОК_X + 1;
        dy = ВНИЗ + ВВЕРХ + 1;
        dz = 2 * ВБОК_Z + 1;
        было = new char[dx * dy * dz];
        запретовБыло = -1;
        начало = мир.method_8510();
        строка(String.format(Locale.ROOT, "{\"вид\":\"шапка\",\"угол\":[%d,%d,%d],\"размер\":[%d,%d,%d],\"z\":%d}",
                угол.method_10263(), угол.method_10264(), угол.method_10260(), dx, dy, dz, я.method_10260()));
        блоки(мир, б, true);
        McFriend.LOGGER.info("ПРОВЕРКА | запись сцены {} начата: коробка от {} размером {}×{}×{}",
                сцен, угол.method_23854(), dx, dy, dz);
        // The first callback records a frame and returns false every time. The second callback
        // does nothing.
        Check.ждать(кто -> {
            тик(мир, кто);
            return false;
        }, кто -> {
        });
    }

    private static void тик(class_3218 мир, BoryaEntity б) {
        if (файл == null) return;
        // t counts from the scene start. So t=6 writes only a frame, and t=8 writes block changes,
        // no-dig cells and then the frame.
        long t = мир.method_8510() - начало;
        if (t % 2 != 0) return;
        if (t % 4 == 0) {
            блоки(мир, б, false);
            запреты(б, t);
        }
        StringBuilder с = new StringBuilder(160);
        с.append("{\"вид\":\"кадр\",\"t\":").append(t)
                .append(String.format(Locale.ROOT, ",\"б\":[%.2f,%.2f,%.2f]",
                        б.method_23317(), б.method_23318(), б.method_23321()))
                .append(String.format(Locale.ROOT, ",\"hp\":%.0f", б.method_6032()))
                .append(",\"дело\":\"").append(б.tasks().now().replace("\\", "/").replace("\"", "'")).append('"')
                .append(",\"злые\":[");
        boolean первый = true;
        // Hostile mobs are found within 48 blocks of the bounding box returned by method_5829().
        // Each one is written as three coordinates and its registry path.
        for (class_1308 м : мир.method_8390(class_1308.class, б.method_5829().method_1014(48.0),
                кто -> кто instanceof class_1569 && кто.method_5805())) {
            с.append(первый ? "" : ",").append(String.format(Locale.ROOT, "[%.2f,%.2f,%.2f,\"%s\"]",
                    м.method_23317(), м.method_23318(), м.method_23321(),
                    class_7923.field_41177.method_10221(м.method_5864()).method_12832()));
            первый = false;
        }
        строка(с.append("]}").toString());
    }

    /** Блоки коробки: в первый раз — все сплошной строкой, дальше — только сменившиеся клетки. */
    private static void блоки(class_3218 мир, BoryaEntity б, boolean все) {
        // The walls are copied into a HashSet for lookups. The reused position к is moved with
        // method_10103, so contains compares its current coordinates.
        Set<class_2338> стены = new HashSet<>(б.свояШахта().стены());
        StringBuilder с = new StringBuilder();
        class_2338.class_2339 к = new class_2338.class_2339();
        int i = 0;
        for (int z = 0; z < dz; z++) {
            for (int y = 0; y < dy; y++) {
                // i follows the loop order of z, then y, then x, so i = z*dx*dy + y*dx + x. For
                // example, x=1, y=2, z=3 gives 3*1443 + 2*37 + 1 = 4404. запреты uses the same
                // layout.
                for (int x = 0; x < dx; x++, i++) {
                    к.method_10103(угол.method_10263() + x, угол.method_10264() + y, угол.method_10260() + z);
                    class_2680 блок = мир.method_8320(к);
                    // W — стена своей шахты, ~ — жидкость, . — сквозь можно пройти, # — твёрдое.
                    char знак = стены.contains(к) && !блок.method_26215() ? 'W'
                            : !блок.method_26227().method_15769() ? '~'
                            : блок.method_26220(мир, к).method_1110() ? '.' : '#';
                    // The tests are tried in order, so a wall beats liquid and liquid beats the
                    // shape test. The first pass only fills было, so every later pass compares
                    // against a real snapshot and not against zero characters.
                    if (все) было[i] = знак;
                    else if (было[i] != знак) {
                        было[i] = знак;
                        с.append(с.length() == 0 ? "" : ",").append("[").append(i).append(",\"").append(знак).append("\"]");
                    }
                }
            }
        }
        if (все) {
            // The full snapshot is always stamped t=0 because it is taken at начать.
            строка("{\"вид\":\"блоки\",\"t\":0,\"все\":\"" + new String(было) + "\"}");
        } else if (с.length() > 0) {
            строка("{\"вид\":\"блоки\",\"t\":" + (мир.method_8510() - начало) + ",\"смена\":[" + с + "]}");
        }
    }

    /** Запреты копать — только когда их число изменилось. */
    private static void запреты(BoryaEntity б, long t) {
        var ш = б.свояШахта();
        int сейчас = ш.неКопать().size();
        // Only a change in the count is noticed. A swap that keeps the same size is not written.
        if (сейчас == запретовБыло) return;
        запретовБыло = сейчас;
        StringBuilder с = new StringBuilder();
        for (class_2338 к : ш.неКопать()) {
            int x = к.method_10263() - угол.method_10263(), y = к.method_10264() - угол.method_10264(),
                    z = к.method_10260() - угол.method_10260();
            // Cells outside the box are left out of the list, but "всего" still counts every
            // no-dig cell.
            if (x < 0 || x >= dx || y < 0 || y >= dy || z < 0 || z >= dz) continue;
            с.append(с.length() == 0 ? "" : ",").append(z * dx * dy + y * dx + x);
        }
        строка("{\"вид\":\"запреты\",\"t\":" + t + ",\"всего\":" + сейчас + ",\"клетки\":[" + с + "]}");
    }

    private static void строка(String что) {
        if (файл == null) return;
        try {
            файл.write(что);
            файл.write('\n');
            файл.flush();
        } catch (IOException e) {
            McFriend.LOGGER.warn("ПРОВЕРКА | запись сцены: не пишется: {}", e.toString());
            закрыть();
        }
    }

    /**
     * Errors on close are ignored. Setting файл to null is what stops тик from writing.
     */
    private static void закрыть() {
        if (файл != null) {
            try {
                файл.close();
            } catch (IOException ignored) {
            }
            файл = null;
        }
    }
}
