/*
 * Lists the JSON files named "след-*.json" in a fixed folder, keeps each player's current pick as
 * an index in a static map, and builds the picked file's blocks into the world. Using it on a
 * block builds above that block, or, while sneaking, moves the pick on. Using it in the air prints
 * the list with the current entry marked. A build reads the file, rejects it if it is over the
 * block limit, shifts all coordinates so the minimum corner lands on the target cell, places each
 * block, then adds marker columns from the optional "поиск" section.
 */
package net.jalvetra.friend.item;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import net.jalvetra.friend.McFriend;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2259;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Оттиск: миры лежат на диске «Z:/polygon/следы/след-*.json», предмет ставит их в мир.
 *
 * Список собирается сам, выбор каждого игрока хранится в памяти. ПКМ по блоку — поставить
 * выбранный над блоком, шифт+ПКМ — следующий. ПКМ в воздух — список в чат.
 */
public class Stamp extends class_1792 {

    /**
     * The folder is listed again on every use with nothing cached, so files added or removed show
     * up at the next click.
     */
    private static final Path ПАПКА = Path.of("Z:/polygon/следы");

    /** Предохранитель от случайной многотысячной постройки. */
    private static final int ПРЕДЕЛ_БЛОКОВ = 20_000;

    public Stamp(class_1792.class_1793 свойства) { super(свойства); }

    /**
     * Works only on the server side with a known player. Every branch returns the same result,
     * including an empty list and the sneak branch.
     */
    @Override
    public class_1269 method_7884(class_1838 по) {
        class_1937 мир = по.method_8045();
        class_1657 игрок = по.method_8036();
        // Client-side calls and contexts without a player stop here, so the build runs once, on
        // the server.
        if (мир.field_9236 || игрок == null) return class_1269.field_5812;

        java.util.List<Path> миры = миры(игрок);
        if (миры.isEmpty()) return class_1269.field_5812;

        // Sneaking only advances the pick and never builds anything.
        if (игрок.method_5715()) {
            следующий(игрок, миры);
            return class_1269.field_5812;
        }
        Path выбранный = миры.get(выбор(игрок, миры));
        // The cell above the clicked block is the target; the file's minimum corner is placed
        // exactly there.
        поставить(мир, игрок, выбранный, по.method_8037().method_10084());
        return class_1269.field_5812;
    }

    /**
     * Use in the air is read-only: it prints a header, every name with the current one marked, and
     * a hint, and never writes PICKED.
     */
    @Override
    public class_1271<class_1799> method_7836(class_1937 мир, class_1657 игрок, class_1268 рука) {
        class_1799 стак = игрок.method_5998(рука);
        if (мир.field_9236) return class_1271.method_22427(стак);

        java.util.List<Path> миры = миры(игрок);
        if (миры.isEmpty()) return class_1271.method_22427(стак);

        // The index is reduced modulo the current list size, so a pick stored while the list was
        // longer still points at a valid entry.
        int теперь = выбор(игрок, миры);

        say(игрок, "Оттиск. Выбран: " + имя(миры.get(теперь)), class_124.field_1065);
        for (int и = 0; и < миры.size(); и++) {
            say(игрок, (и == теперь ? "  > " : "    ") + имя(миры.get(и)),
                    и == теперь ? class_124.field_1054 : class_124.field_1080);
        }
        say(игрок, "тычок по блоку — поставить, шифт-тычок — следующий", class_124.field_1063);
        return class_1271.method_22427(стак);
    }

    //--------------------------------------------------------------------------------

    private void поставить(class_1937 мир, class_1657 игрок, Path файл, class_2338 угол0) {
        JsonObject корень;
        JsonArray блоки;
        try {
            // The whole file is read as UTF-8 and must parse as a single JSON object.
            корень = JsonParser.parseString(Files.readString(файл, StandardCharsets.UTF_8)).getAsJsonObject();
            // Expected layout: "мир" holds the array "блоки", and each entry has the coordinate triple
            // "м" as [x, y, z] plus either "состояние" or "id".
            блоки = корень.getAsJsonObject("мир").getAsJsonArray("блоки");
        } catch (IOException e) {
            say(игрок, "не прочёлся файл: " + e.getMessage(), class_124.field_1061);
            return;
        } catch (RuntimeException e) {
            say(игрок, "не разобрался файл: " + e.getMessage(), class_124.field_1061);
            return;
        }
        if (блоки == null) {
            say(игрок, "в файле нет раздела «мир» с «блоки»", class_124.field_1061);
            return;
        }
        // The limit is checked before any block is placed, so an oversized file leaves the world
        // untouched.
        if (блоки.size() > ПРЕДЕЛ_БЛОКОВ) {
            say(игрок, "слишком большой мир: " + блоки.size() + " блоков, предел " + ПРЕДЕЛ_БЛОКОВ,
                    class_124.field_1061);
            return;
        }

        //сдвиг по минимуму — след остаётся целым и кладётся ОДНИМ углом
        int mx = Integer.MAX_VALUE, my = Integer.MAX_VALUE, mz = Integer.MAX_VALUE;
        // The first pass finds the minimum on each axis independently, which gives the corner of
        // the bounding box even if no block sits there.
        for (JsonElement э : блоки) {
            JsonArray м = э.getAsJsonObject().getAsJsonArray("м");
            mx = Math.min(mx, м.get(0).getAsInt());
            my = Math.min(my, м.get(1).getAsInt());
            mz = Math.min(mz, м.get(2).getAsInt());
        }
        // Example: minimum (10, 64, -5) and target (100, 70, 200) give an offset of (90, 6, 205),
        // so a block stored at (12, 65, -5) lands at (102, 71, 200).
        int сх = угол0.method_10263() - mx, сy = угол0.method_10264() - my, сz = угол0.method_10260() - mz;

        int поставлено = 0, не_понял = 0;
        for (JsonElement э : блоки) {
            JsonObject о = э.getAsJsonObject();
            JsonArray м = о.getAsJsonArray("м");
            class_2338 куда = new class_2338(м.get(0).getAsInt() + сх, м.get(1).getAsInt() + сy, м.get(2).getAsInt() + сz);
            class_2680 состояние = состояние(о);
            // An entry whose state cannot be resolved is counted and skipped, so one bad entry
            // does not stop the build.
            if (состояние == null) { не_понял++; continue; }
            //флаги 3 — рассылка клиентам и обновление соседей
            мир.method_8652(куда, состояние, 3);
            поставлено++;
        }

        //маркеры из раздела «поиск» — зелёный столбик у начала, красный у цели
        метка(мир, корень, "старт", сх, сy, сz, class_2246.field_10157);
        метка(мир, корень, "цель",  сх, сy, сz, class_2246.field_10272);

        say(игрок, "Поставлен «" + имя(файл) + "»: блоков " + поставлено
                + (не_понял > 0 ? ", не понял " + не_понял : ""), class_124.field_1060);
        say(игрок, "зелёный столбик — начало, красный — цель", class_124.field_1080);
        McFriend.LOGGER.info("Оттиск: {} — {} блоков в {}", имя(файл), поставлено, угол0);
    }

    /** "состояние" — это уже запись blockstate, "id" — имя «край:путь». Что пришло, то и верно. */
    private static class_2680 состояние(JsonObject блок) {
        // If both keys are present, "состояние" wins; when it fails to parse, the result is null,
        // with no fallback to "id".
        if (блок.has("состояние")) {
            try {
                return class_2259.method_41957(
                        class_7923.field_41175.method_46771(),
                        блок.get("состояние").getAsString(), false).comp_622();
            } catch (Exception е) {
                return null;
            }
        }
        if (!блок.has("id")) return null;
        // An unknown name gives an empty lookup and so null; a known block gives its default
        // state.
        return class_7923.field_41175
                .method_17966(class_2960.method_60654(блок.get("id").getAsString()))
                .map(class_2248::method_9564)
                .orElse(null);
    }

    /** Сдвинутый маячок по имени из файла. Нет такого — молчим, бывают миры без цели. */
    private static void метка(class_1937 мир, JsonObject корень, String что,
                              int сх, int сy, int сz, class_2248 стекло) {
        // A file without "поиск", or without the requested key, places no marker.
        JsonObject поиск = корень.getAsJsonObject("поиск");
        if (поиск == null || !поиск.has(что)) return;
        JsonArray м = поиск.getAsJsonArray(что);
        class_2338 куда = new class_2338(м.get(0).getAsInt() + сх, м.get(1).getAsInt() + сy, м.get(2).getAsInt() + сz);
        //столбик в три блока, только в пустые клетки
        for (int д = 0; д < 3; д++) {
            class_2338 где = куда.method_10086(д);
            if (мир.method_8320(где).method_26215()) мир.method_8652(где, стекло.method_9564(), 3);
        }
    }

    //--------------------------------------------------------------------------------
    //выбор каждого игрока, только в памяти

    private static final Map<UUID, Integer> PICKED = new HashMap<>();

    /**
     * Only names with the expected prefix and suffix are kept, sorted by path, so index order is
     * stable between calls. A read failure is reported and leaves the list empty, which also
     * triggers the empty-folder message, so the player sees both.
     */
    private static java.util.List<Path> миры(class_1657 игрок) {
        java.util.List<Path> миры = new ArrayList<>();
        try (Stream<Path> поток = Files.list(ПАПКА)) {
            поток.filter(п -> {
                        String имя = п.getFileName().toString();
                        return имя.startsWith("след-") && имя.endsWith(".json");
                    })
                    .sorted()
                    .forEach(миры::add);
        } catch (IOException e) {
            say(игрок, "не читается папка " + ПАПКА + ": " + e.getMessage(), class_124.field_1061);
        }
        if (миры.isEmpty()) {
            say(игрок, "в " + ПАПКА + " нет ни одного следа", class_124.field_1061);
        }
        return миры;
    }

    /**
     * Players who never advanced get index 0. Callers pass only non-empty lists, so the modulo
     * never divides by zero.
     */
    private static int выбор(class_1657 игрок, java.util.List<Path> миры) {
        return PICKED.getOrDefault(игрок.method_5667(), 0) % миры.size();
    }

    private static void следующий(class_1657 игрок, java.util.List<Path> миры) {
        // Wraps around: with three files, index 2 moves to 0.
        int теперь = (выбор(игрок, миры) + 1) % миры.size();
        PICKED.put(игрок.method_5667(), теперь);
        say(игрок, "Оттиск: выбран «" + имя(миры.get(теперь)) + "»", class_124.field_1054);
    }

    /** «след-колизей.json» → «колизей». */
    private static String имя(Path файл) {
        String имя = файл.getFileName().toString();
        // Relies on the filter in миры, which guarantees both prefix and suffix are present, so
        // the substring bounds are valid.
        return имя.substring("след-".length(), имя.length() - ".json".length());
    }

    private static void say(class_1657 игрок, String текст, class_124 цвет) {
        игрок.method_7353(class_2561.method_43470(текст).method_27692(цвет), false);
    }
}
