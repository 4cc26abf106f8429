/*
 * Keeps three stores keyed by name: boolean flags, marks that hold the tick until which they stay
 * alive, and integer counters. A mark's length is converted from seconds to ticks at 20 per
 * second, and an expired mark is dropped when it is read or when tidy sweeps the store. Only set
 * flags are written to and read back from the "Заметки" compound, so marks and counters do not
 * survive save and load.
 */
package net.jalvetra.friend.note;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.class_2487;

/**
 * Память Бори — три мешочка: флаги (да/нет), метки (до какого тика держатся) и счётчики (целые
 * числа).
 */
public final class Notes {

    private final Map<String, Boolean> flags = new HashMap<>();
    private final Map<String, Long> marks = new HashMap<>();
    private final Map<String, Integer> counters = new HashMap<>();

    /** Стоит ли флаг. */
    public boolean flag(String name) {
        // A missing name reads as false, and clearing a flag removes its entry, so the map only
        // ever holds true values.
        return Boolean.TRUE.equals(flags.get(name));
    }

    /** Ставит или снимает флаг. */
    public void flag(String name, boolean on) {
        if (on) {
            flags.put(name, true);
        } else {
            flags.remove(name);
        }
    }

    /** Жива ли метка сейчас. Просроченная смывается здесь же. */
    public boolean mark(String name, long now) {
        Long until = marks.get(name);
        if (until == null) {
            return false;
        }
        // The end tick itself still counts. A mark set at tick 100 for 1 second ends at 120, is
        // alive at 120 and is gone from 121.
        if (now > until) {
            marks.remove(name);
            return false;
        }
        return true;
    }

    /** Ставит метку на столько секунд; ноль и меньше снимает её. */
    public void mark(String name, double seconds, long now) {
        if (seconds <= 0) {
            marks.remove(name);
        } else {
            // Fractional seconds round to the nearest tick: 0.53 s is 10.6 ticks, which becomes
            // 11.
            marks.put(name, now + Math.round(seconds * 20));
        }
    }

    /** Значение счётчика, ноль если его нет. */
    public int count(String name) {
        return counters.getOrDefault(name, 0);
    }

    /** Прибавляет к счётчику единицу. */
    public void bump(String name) {
        // A missing counter starts at 1; an existing one goes up by 1.
        counters.merge(name, 1, Integer::sum);
    }

    /** Обнуляет счётчик. */
    public void reset(String name) {
        counters.remove(name);
    }

    /** Обнуляет все счётчики. */
    public void resetAll() {
        counters.clear();
    }

    /** Убирает просроченные метки. */
    public void tidy(long now) {
        // Removing through the iterator lets entries be dropped during the walk without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<String, Long>> walk = marks.entrySet().iterator();
        while (walk.hasNext()) {
            if (now > walk.next().getValue()) {
                walk.remove();
            }
        }
    }

    public String say() {
        return String.format("флагов %d, меток %d, счётчиков %d",
                flags.size(), marks.size(), counters.size());
    }

    public void save(class_2487 tag) {
        // сохраняются только флаги
        class_2487 mine = new class_2487();
        for (Map.Entry<String, Boolean> one : flags.entrySet()) {
            if (Boolean.TRUE.equals(one.getValue())) {
                mine.method_10556(one.getKey(), true);
            }
        }
        tag.method_10566("Заметки", mine);
    }

    public void load(class_2487 tag) {
        // All three stores are emptied first, so a tag without "Заметки" leaves empty memory
        // rather than stale entries.
        flags.clear();
        marks.clear();
        counters.clear();
        if (!tag.method_10545("Заметки")) {
            return;
        }
        class_2487 mine = tag.method_10562("Заметки");
        for (String name : mine.method_10541()) {
            // Only entries that read as true become flags.
            if (mine.method_10577(name)) {
                flags.put(name, true);
            }
        }
    }
}
