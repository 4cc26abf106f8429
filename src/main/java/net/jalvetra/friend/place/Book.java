/*
 * Keeps, for a level, one map from block position to Note. Ownership is written to the save, while
 * the last look and the marks found there live only in memory and expire after FRESH ticks.
 * Callers record with own and looked and query with whose, since, found, nearest and nearestOwn,
 * all of which treat a stale look as none. looked tidies at most every TIDY_EVERY ticks unless the
 * map grows past LIMIT. save and load round-trip only the ownership part, keyed by coordinates.
 */
package net.jalvetra.friend.place;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.class_18;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3218;
import net.minecraft.class_4284;
import net.minecraft.class_7225;

/**
 * Per-level notes on places: whose they are, which is saved, and what was
 * last seen there, which is kept in memory only and goes stale.
 */
public final class Book extends class_18 {

    /** How long, in ticks, a look stays fresh. */
    public static final long FRESH = 6000;
    /** Most fresh looks kept at once; the oldest beyond this are forgotten. */
    public static final int LIMIT = 2000;
    /** Ticks between routine tidies. */
    private static final long TIDY_EVERY = 20;
    /**
     * Keys are added through at, which stores the position from method_10062, so a later change to
     * the caller's position object cannot move a stored key.
     */
    private final Map<class_2338, Note> notes = new HashMap<>();

    private static final String FILE = "mcfriend_места";

    /**
     * Loading builds a fresh Book and fills it from the tag; when no saved data exists, Book::new
     * alone is used.
     */
    private static final class_18.class_8645<Book> FACTORY = new class_18.class_8645<>(
            Book::new, (tag, lookup) -> {
                var loaded = new Book();
                loaded.load(tag);
                return loaded;
            }, class_4284.field_45079);

    public static Book of(class_3218 level) {
        return level.method_17983().method_17924(FACTORY, FILE);
    }

    /**
     * Writes into the tag passed in and returns that same tag.
     */
    public class_2487 method_75(class_2487 tag, class_7225.class_7874 lookup) {
        save(tag);
        return tag;
    }

    public enum Whose {OWN, FOREIGN, UNKNOWN}

    /**
     * A note with an unknown owner and no look is empty and should not stay in the map; own and
     * tidy remove such notes.
     */
    private static final class Note {
        Whose whose = Whose.UNKNOWN;
        /** game time of the last look, {@code -1} when none */
        long lookedAt = -1;
        /**
         * Always an immutable set: Set.of when nothing was found, otherwise a copy, so later
         * changes to the caller's set do not reach it.
         */
        Set<String> found = Set.of();

        boolean empty() {
            return whose == Whose.UNKNOWN && lookedAt < 0;
        }
    }

    public void own(class_2338 pos, Whose whose) {
        // Clearing never creates a note, and removes the existing note only if it holds no look
        // either.
        if (whose == Whose.UNKNOWN) {
            // Clearing the owner keeps whatever was seen there.
            var note = notes.get(pos);
            if (note != null) {
                note.whose = Whose.UNKNOWN;
                method_80();
                if (note.empty()) {
                    notes.remove(pos);
                }
            }
            return;
        }
        // Setting OWN or FOREIGN creates the note when it does not exist yet.
        at(pos).whose = whose;
        method_80();
    }

    /** The nearest own place within {@code radius} that passes {@code fits}, if given. */
    public class_2338 nearestOwn(class_2338 from, double radius, Predicate<class_2338> fits) {
        class_2338 best = null;
        // Distances are compared squared. Radius 10 gives 100, and a place at offset 6, 0, 8 also
        // measures 100, so it is still accepted.
        double bestDistance = radius * radius;
        for (var entry : notes.entrySet()) {
            if (entry.getValue().whose != Whose.OWN) {
                continue;
            }
            double distance = entry.getKey().method_10262(from);
            // fits runs only for places already within range; a tie replaces the earlier best.
            if (distance > bestDistance || fits != null && !fits.test(entry.getKey())) {
                continue;
            }
            bestDistance = distance;
            best = entry.getKey();
        }
        return best;
    }

    public Whose whose(class_2338 pos) {
        var note = notes.get(pos);
        return note == null ? Whose.UNKNOWN : note.whose;
    }

    public void looked(class_2338 pos, Set<String> found, long gameTime) {
        var note = at(pos);
        note.lookedAt = gameTime;
        // Null and an empty set both store the shared empty set; a non-empty set is copied.
        note.found = found == null || found.isEmpty() ? Set.of() : Set.copyOf(found);
        maybeTidy(gameTime);
    }

    public long since(class_2338 pos, long gameTime) {
        var note = notes.get(pos);
        // Worked: a look at 1000 is fresh up to 7000, giving 6000, and stale from 7001. A gameTime
        // earlier than the look gives a negative result, which callers read as not fresh.
        if (note == null || note.lookedAt < 0 || gameTime - note.lookedAt > FRESH) {
            return -1;
        }
        return gameTime - note.lookedAt;
    }

    /** Only a fresh look counts. */
    public boolean found(class_2338 pos, String mark, long gameTime) {
        if (since(pos, gameTime) < 0) {
            return false;
        }
        // The note exists at this point, because since returned 0 or more.
        return notes.get(pos).found.contains(mark);
    }

    /** The nearest place where {@code mark} was seen on a fresh look. */
    public class_2338 nearest(class_2338 from, String mark, long gameTime) {
        class_2338 best = null;
        double bestDistance = Double.MAX_VALUE;
        for (var entry : notes.entrySet()) {
            // The mark is tested before since; on a tie, whichever entry the map yields first is
            // kept.
            if (!entry.getValue().found.contains(mark)) {
                continue;
            }
            if (since(entry.getKey(), gameTime) < 0) {
                continue;
            }
            double distance = entry.getKey().method_10262(from);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = entry.getKey();
            }
        }
        return best;
    }

    private void maybeTidy(long gameTime) {
        // Tidies on the first call, when the map exceeds LIMIT, or once TIDY_EVERY ticks have
        // passed. Last tidy at 100, now 115 and 1500 notes: skipped. Now 120: runs.
        if (notes.size() <= LIMIT && lastTidy != Long.MIN_VALUE && gameTime - lastTidy < TIDY_EVERY) {
            return;
        }
        tidy(gameTime);
    }

    /**
     * Long.MIN_VALUE marks that no tidy has run yet.
     */
    private long lastTidy = Long.MIN_VALUE;

    /**
     * Drops stale looks and notes left with nothing in them, then forgets the
     * oldest looks beyond {@link #LIMIT}.
     */
    public void tidy(long gameTime) {
        lastTidy = gameTime;
        var shortLife = new java.util.ArrayList<Map.Entry<class_2338, Note>>();
        var iter = notes.entrySet().iterator();
        while (iter.hasNext()) {
            var entry = iter.next();
            var note = entry.getValue();
            // Same staleness rule as since, so a look that since treats as stale loses its marks
            // here.
            if (note.lookedAt >= 0 && gameTime - note.lookedAt > FRESH) {
                // Both go together or not at all — no remembered-but-empty facts.
                note.lookedAt = -1;
                note.found = Set.of();
            }
            if (note.empty()) {
                iter.remove();
            } else if (note.lookedAt >= 0) {
                shortLife.add(entry);
            }
        }
        if (shortLife.size() <= LIMIT) {
            return;
        }
        // Sorted oldest look first. With 2005 fresh looks the five oldest lose their look, and
        // each is removed if nothing else is left in it.
        shortLife.stream()
                .sorted((a, b) -> Long.compare(a.getValue().lookedAt, b.getValue().lookedAt))
                .limit(shortLife.size() - LIMIT)
                .toList()
                .forEach(entry -> {
                    entry.getValue().lookedAt = -1;
                    entry.getValue().found = Set.of();
                    if (entry.getValue().empty()) {
                        notes.remove(entry.getKey());
                    }
                });
    }

    public int size() {
        return notes.size();
    }

    public void save(class_2487 tag) {
        var list = new class_2499();
        for (var entry : notes.entrySet()) {
            if (entry.getValue().whose == Whose.UNKNOWN) {
                // Only ownership is saved; looks stay in memory.
                continue;
            }
            var note = new class_2487();
            // Coordinates and the owner name are stored per entry under the same keys that load
            // reads back.
            note.method_10569("х", entry.getKey().method_10263());
            note.method_10569("у", entry.getKey().method_10264());
            note.method_10569("з", entry.getKey().method_10260());
            note.method_10582("чьё", entry.getValue().whose.name());
            list.add(note);
        }
        tag.method_10566("Места", list);
    }

    public void load(class_2487 tag) {
        // Replaces everything in memory, fresh looks included.
        notes.clear();
        class_2499 list = tag.method_10554("Места", 10);
        for (int i = 0; i < list.size(); i++) {
            var note = list.method_10602(i);
            Whose whose;
            try {
                // An owner name that matches no Whose constant skips that entry instead of failing
                // the whole load.
                whose = Whose.valueOf(note.method_10558("чьё"));
            } catch (IllegalArgumentException silly) {
                continue;
            }
            // Goes through at, so a duplicate coordinate keeps the last owner read.
            at(new class_2338(note.method_10550("х"), note.method_10550("у"), note.method_10550("з"))).whose = whose;
        }
    }

    private Note at(class_2338 pos) {
        return notes.computeIfAbsent(pos.method_10062(), key -> new Note());
    }

    /** What is known about a place, in words. */
    public String say(class_2338 pos, long gameTime) {
        var note = notes.get(pos);
        if (note == null) {
            return "ничего не знаю";
        }
        var text = new StringBuilder(switch (note.whose) {
            case OWN -> "твой";
            case FOREIGN -> "чужой";
            case UNKNOWN -> "чей — не знаю";
        });
        long since = since(pos, gameTime);
        if (since < 0) {
            return text.append(", не заглядывал").toString();
        }
        // since is in ticks; dividing by 20 gives whole seconds, so 130 ticks prints 6.
        text.append(", заглядывал ").append(since / 20).append(" с назад");
        if (!note.found.isEmpty()) {
            // Marks are joined in the hash set's iteration order, which is not fixed.
            text.append(", видел: ").append(String.join(", ", new HashSet<>(note.found)));
        } else {
            text.append(", пусто");
        }
        return text.toString();
    }
}
