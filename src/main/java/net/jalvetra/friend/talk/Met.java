/*
 * Per-kind conversation memory: how many times each kind of remark was met, which one-time lines
 * were already said, a deck of lines used per kind, and the last line per kind. Remark records
 * into it after each spoken line. A silent flag blocks every recording method but not forgetting
 * or loading, and save and load round-trip all four stores under one "Встречи" compound.
 */
package net.jalvetra.friend.talk;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2960;

public final class Met {

    /**
     * Counts per kind; LinkedHashMap keeps first-seen order, which save and снимок preserve.
     */
    private final Map<class_2960, Integer> сколько = new LinkedHashMap<>();
    /**
     * Flat set of "kind|text" keys rather than a per-kind map, so forgetting a kind must filter by
     * prefix.
     */
    private final Set<String> сказаноРаз = new HashSet<>();
    private final Map<class_2960, Set<String>> колода = new LinkedHashMap<>();
    private final Map<class_2960, String> прошлая = new LinkedHashMap<>();

    /** Пока включено — встречи и сказанное не запоминаются. Не сохраняется. */
    private boolean молчит;

    public Set<String> колода(class_2960 вид) {
        // Creates and stores an empty set on first access, so callers can add to the returned set
        // directly and the change persists.
        return колода.computeIfAbsent(вид, any -> new HashSet<>());
    }

    public String прошлая(class_2960 вид) {
        return прошлая.get(вид);
    }

    public void молчит(boolean да) {
        молчит = да;
    }

    public void прошлая(class_2960 вид, String текст) {
        // While silent the previous value stays untouched rather than being cleared.
        if (молчит) return;
        прошлая.put(вид, текст);
    }

    public int встреч(class_2960 вид) {
        return сколько.getOrDefault(вид, 0);
    }

    public void встретил(class_2960 вид) {
        if (молчит) return;
        // Starts at 1 for an unseen kind, e.g. three calls give 3.
        сколько.merge(вид, 1, Integer::sum);
    }

    public boolean сказанаРаз(class_2960 вид, String текст) {
        return сказаноРаз.contains(ключ(вид, текст));
    }

    public void сказалРаз(class_2960 вид, String текст) {
        if (молчит) return;
        сказаноРаз.add(ключ(вид, текст));
    }

    /** Стирает всё запомненное о виде. */
    public void забыть(class_2960 вид) {
        сколько.remove(вид);
        // The "|" in the prefix keeps kind "a:b" from erasing keys of "a:bc", since "a:bc|x" does
        // not start with "a:b|".
        сказаноРаз.removeIf(к -> к.startsWith(вид + "|"));
        колода.remove(вид);
        прошлая.remove(вид);
    }

    public Map<class_2960, Integer> снимок() {
        // A copy, so callers cannot change the counts through it; only counts are included.
        return new LinkedHashMap<>(сколько);
    }

    /**
     * For kind "a:b" and text "hi" the key is "a:b|hi"; the same format is written to and read
     * back from the save.
     */
    private static String ключ(class_2960 вид, String текст) {
        return вид + "|" + текст;
    }

    public void save(class_2487 tag) {
        class_2487 встречи = new class_2487();
        for (Map.Entry<class_2960, Integer> одна : сколько.entrySet()) {
            встречи.method_10569(одна.getKey().toString(), одна.getValue());
        }
        class_2499 раз = new class_2499();
        for (String к : сказаноРаз) раз.add(class_2519.method_23256(к));

        class_2487 колоды = new class_2487();
        for (Map.Entry<class_2960, Set<String>> одна : колода.entrySet()) {
            class_2499 сказано = new class_2499();
            for (String текст : одна.getValue()) сказано.add(class_2519.method_23256(текст));
            колоды.method_10566(одна.getKey().toString(), сказано);
        }

        class_2487 последние = new class_2487();
        for (Map.Entry<class_2960, String> одна : прошлая.entrySet()) {
            последние.method_10582(одна.getKey().toString(), одна.getValue());
        }

        class_2487 всё = new class_2487();
        всё.method_10566("сколько", встречи);
        всё.method_10566("один раз", раз);
        всё.method_10566("колода", колоды);
        всё.method_10566("прошлая", последние);
        tag.method_10566("Встречи", всё);
    }

    public void load(class_2487 tag) {
        // Everything is cleared first, so a tag without "Встречи" leaves the memory empty rather
        // than keeping old data; the silent flag is not touched.
        сколько.clear();
        сказаноРаз.clear();
        колода.clear();
        прошлая.clear();
        if (!tag.method_10545("Встречи")) return;
        class_2487 всё = tag.method_10562("Встречи");

        class_2487 встречи = всё.method_10562("сколько");
        for (String вид : встречи.method_10541()) {
            // Keys that do not parse as identifiers are skipped instead of failing the whole load.
            class_2960 кто = class_2960.method_12829(вид);
            if (кто != null) сколько.put(кто, встречи.method_10550(вид));
        }

        // 8 is the string tag type, so only string entries are read from the list.
        class_2499 раз = всё.method_10554("один раз", 8);
        for (int i = 0; i < раз.size(); i++) сказаноРаз.add(раз.method_10608(i));

        class_2487 колоды = всё.method_10562("колода");
        for (String вид : колоды.method_10541()) {
            class_2960 кто = class_2960.method_12829(вид);
            if (кто == null) continue;
            class_2499 сказано = колоды.method_10554(вид, 8);
            // Goes through колода(кто) so the set is created on first entry.
            for (int i = 0; i < сказано.size(); i++) колода(кто).add(сказано.method_10608(i));
        }

        class_2487 последние = всё.method_10562("прошлая");
        for (String вид : последние.method_10541()) {
            class_2960 кто = class_2960.method_12829(вид);
            if (кто != null) прошлая.put(кто, последние.method_10558(вид));
        }
    }
}
