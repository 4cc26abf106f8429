/*
 * Dumps an axis-aligned box of the level into hand-built JSON holding the start and goal cells,
 * the body parameters, a dictionary of block-state strings and a list of cells that point into
 * that dictionary by index. write normalizes the two corners, writes the header and body section,
 * then scans every cell once, filling the dictionary as it goes. It then writes the same text
 * twice: once under the given name and once as a fixed latest file. cells gives the inclusive box
 * volume without scanning.
 */
package net.jalvetra.friend.debug;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.jalvetra.friend.move.Moves;
import net.minecraft.class_1937;
import net.minecraft.class_2259;
import net.minecraft.class_2338;
import net.minecraft.class_2680;

/**
 * Срез мира в файл: блоки коробки, точки начала и цели и параметры тела в JSON.
 */
public final class Cut {

    private static final Path FOLDER = Path.of("Z:/polygon/срезы");

    public static final long MAX_CELLS = 2_000_000;

    private Cut() {
    }

    /**
     * Holds the written file name with its .json suffix, the count of cells actually written, and
     * the full inclusive volume of the box.
     */
    public record Done(String name, int blocks, long cells) {
    }

    /** Пишет срез коробки между a и b в FOLDER под именем name и копией в «последний.json». */
    public static Done write(class_1937 level, class_2338 a, class_2338 b,
                             class_2338 start, class_2338 goal,
                             Moves.Body body, String tool, String name) throws IOException {
        // Taking the min and max per axis lets a and b be any two opposite corners; a=(5,0,2) and
        // b=(1,3,2) give lo=(1,0,2) and hi=(5,3,2).
        class_2338 lo = new class_2338(Math.min(a.method_10263(), b.method_10263()),
                Math.min(a.method_10264(), b.method_10264()),
                Math.min(a.method_10260(), b.method_10260()));
        class_2338 hi = new class_2338(Math.max(a.method_10263(), b.method_10263()),
                Math.max(a.method_10264(), b.method_10264()),
                Math.max(a.method_10260(), b.method_10260()));

        StringBuilder out = new StringBuilder(1 << 16);
        out.append("{\n");
        out.append("  \"формат\": \"срез-из-игры\",\n");
        out.append("  \"версия\": 1,\n");
        out.append("  \"снят\": \"")
                .append(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")))
                .append("\",\n");
        out.append("  \"начало\": ").append(cell(start)).append(",\n");
        out.append("  \"цель\": ").append(cell(goal)).append(",\n");
        // body closes its object with a trailing comma, so the world section can follow directly.
        body(out, body, tool);

        // Insertion order lets keySet list each spec at the position equal to its id; ids.size()
        // is read before the insert, so the first spec gets 0 and the second gets 1.
        Map<String, Integer> ids = new LinkedHashMap<>();
        List<String> cells = new ArrayList<>();
        for (int x = lo.method_10263(); x <= hi.method_10263(); x++) {
            for (int y = lo.method_10264(); y <= hi.method_10264(); y++) {
                for (int z = lo.method_10260(); z <= hi.method_10260(); z++) {
                    class_2338 at = new class_2338(x, y, z);
                    class_2680 state = level.method_8320(at);
                    if (state.method_26215()) continue; // воздух не пишем
                    String spec = class_2259.method_9685(state);
                    // номер состояния в словаре — по порядку первого появления
                    int id = ids.computeIfAbsent(spec, k -> ids.size());
                    // Each kept cell becomes [x,y,z,id]; Locale.ROOT keeps the digits plain
                    // whatever the default locale is.
                    cells.add(String.format(Locale.ROOT, "[%d,%d,%d,%d]", x, y, z, id));
                }
            }
        }

        out.append("  \"мир\": {\n");
        out.append("    \"от\": ").append(cell(lo)).append(",\n");
        out.append("    \"до\": ").append(cell(hi)).append(",\n");
        out.append("    \"словарь\": [");
        int k = 0;
        for (String spec : ids.keySet()) {
            // Only the first entry lacks a leading comma, and embedded double quotes are escaped
            // so each spec stays a single JSON string.
            out.append(k++ > 0 ? ",\n      " : "\n      ").append('"').append(spec.replace("\"", "\\\"")).append('"');
        }
        out.append("\n    ],\n");
        out.append("    \"блоки\": [");
        for (int i = 0; i < cells.size(); i++) {
            // A comma goes before every entry but the first, and a line break before indices 0, 8,
            // 16 and so on, giving eight cells per line.
            out.append(i > 0 ? "," : "").append(i % 8 == 0 ? "\n      " : " ").append(cells.get(i));
        }
        out.append("\n    ]\n");
        out.append("  }\n");
        out.append("}\n");

        // Creating the folder first lets the writes succeed when it does not yet exist; an
        // existing folder is left as is.
        Files.createDirectories(FOLDER);
        String file = name + ".json";
        Files.writeString(FOLDER.resolve(file), out.toString(), StandardCharsets.UTF_8);
        // Each call overwrites this file, so it holds the latest slice; if the first write throws,
        // this one is never reached.
        Files.writeString(FOLDER.resolve("последний.json"), out.toString(), StandardCharsets.UTF_8);
        // Skipped cells are counted too, so Done.blocks never exceeds this; a 5×4×1 box gives 20.
        long total = (long) (hi.method_10263() - lo.method_10263() + 1)
                * (hi.method_10264() - lo.method_10264() + 1)
                * (hi.method_10260() - lo.method_10260() + 1);
        return new Done(file, cells.size(), total);
    }

    /** Число клеток в коробке между двумя углами, включительно. */
    public static long cells(class_2338 a, class_2338 b) {
        // The long cast on the first factor makes both multiplications run in long; corners
        // (0,0,0) and (2,1,0) give 3·2·1 = 6.
        return (long) (Math.abs(a.method_10263() - b.method_10263()) + 1)
                * (Math.abs(a.method_10264() - b.method_10264()) + 1)
                * (Math.abs(a.method_10260() - b.method_10260()) + 1);
    }

    /** Параметры тела и инструмент. */
    private static void body(StringBuilder out, Moves.Body body, String tool) {
        out.append("  \"тело\": {\n");
        out.append(num("ценаШага", body.walkCost())).append(",\n");
        out.append(num("шаг", body.stepHeight())).append(",\n");
        out.append(num("рост", body.height())).append(",\n");
        out.append(num("ширина", body.width())).append(",\n");
        out.append(num("дольВВоздухе", body.airKeep())).append(",\n");
        out.append("    \"прыгает\": ").append(body.canJump()).append(",\n");
        out.append("    \"честнаяОпора\": ").append(body.honest()).append(",\n");
        out.append("    \"копает\": ").append(body.digging().allowed()).append(",\n");
        out.append(num("эффективность", body.digging().mining())).append(",\n");
        out.append(num("спешка", body.digging().haste())).append(",\n");
        // A null tool is written as an empty string.
        out.append("    \"инструмент\": \"").append(tool == null ? "" : tool).append("\"\n");
        out.append("  },\n");
    }

    private static String num(String key, double value) {
        // Values always get six decimals with a dot separator.
        return String.format(Locale.ROOT, "    \"%s\": %.6f", key, value);
    }

    private static String cell(class_2338 pos) {
        return String.format(Locale.ROOT, "[%d, %d, %d]", pos.method_10263(), pos.method_10264(), pos.method_10260());
    }
}
