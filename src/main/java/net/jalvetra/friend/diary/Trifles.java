/*
 * Collects ticks of repeated small actions, grouped by name, and turns them into one summary
 * string. Each тик call adds one tick to a Chunk and to the batch total, and records the batch
 * start. сжать then keeps only chunks with at least НЕ_МЕНЬШЕ ticks, and only if the whole batch
 * reached НЕ_КОРОЧЕ. It resets the counters whatever the outcome. Diary reads начало and глава
 * before calling сжать.
 */
package net.jalvetra.friend.diary;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Счётчик мелочей: копит их по тикам и сворачивает в одну строку
 * для журнала.
 */
public final class Trifles {
    /** Под каким событием сводка попадает в журнал. */
    public static final String СОБЫТИЕ = "мелочи";

    /** Через сколько тиков накопленное сворачивается принудительно. */
    public static final long ПОТОЛОК = 6_000L;

    /** Сводка короче этого числа тиков не записывается. */
    public static final long НЕ_КОРОЧЕ = 600;

    /** Мелочь, набравшая меньше тиков, в сводку не попадает. */
    static final int НЕ_МЕНЬШЕ = 20;

    /** Сколько тиков набралось для одной мелочи и с какими уточнениями. */
    private static final class Chunk {
        /**
         * Incremented once per тик call for this name.
         */
        int тиков;
        /** Уточнения в порядке появления, без повторов. */
        final Set<String> про = new LinkedHashSet<>();
    }

    /** Мелочи в порядке появления. */
    private final Map<String, Chunk> куски = new LinkedHashMap<>();

    /** Тик начала сводки или -1, пока ничего не накоплено. */
    private long начало = -1;

    /** Общее число тиков в сводке. */
    private long тиков;

    /** Глава последней учтённой мелочи. */
    private String глава = "";

    public long начало() { return начало; }

    public String глава() { return глава; }

    /** Учесть один тик мелочи {@code что}. */
    void тик(long сейчас, String что, String про, String глава) {
        // The first тик after a reset fixes the batch start. The chapter is overwritten on every
        // call, so the summary carries the last chapter seen.
        if (начало < 0) начало = сейчас;
        Chunk кусок = куски.computeIfAbsent(что, новый -> new Chunk());
        кусок.тиков++;
        // Repeated details are stored once. Null or empty ones are ignored, but the tick still
        // counts.
        if (про != null && !про.isEmpty()) кусок.про.add(про);
        тиков++;
        this.глава = глава == null ? "" : глава;
    }

    /**
     * Сворачивает накопленное в строку и обнуляет счётчик; null, если
     * записывать нечего.
     */
    String сжать() {
        // Example: 700 ticks with "копать" at 650 (detail "камень") and "бег" at 50. "бег" falls
        // under НЕ_МЕНЬШЕ and is left out, giving "1 мин — копать: камень".
        List<String> части = new ArrayList<>();
        for (Map.Entry<String, Chunk> одна : куски.entrySet()) {
            if (одна.getValue().тиков < НЕ_МЕНЬШЕ) continue;
            Set<String> про = одна.getValue().про;
            части.add((про.isEmpty() ? одна.getKey() : одна.getKey() + ": " + String.join(", ", про)));
        }
        // The state is cleared whether or not a string is returned, so a short batch, or one with
        // only rare trifles, is discarded. глава survives until the next тик.
        long было = тиков;
        куски.clear();
        начало = -1;
        тиков = 0;
        if (было < НЕ_КОРОЧЕ || части.isEmpty()) return null;
        return сколько(было) + " — " + String.join("; ", части);
    }

    /** Длительность в минутах, а если меньше минуты — в секундах. */
    private static String сколько(long тиков) {
        // Example: 1800 ticks are 1.5 minutes, rounded to "2 мин", and 600 ticks round 0.5 up to
        // "1 мин".
        long минут = Math.round(тиков / 1200.0);
        return минут < 1 ? (тиков / 20) + " с" : минут + " мин";
    }
}
