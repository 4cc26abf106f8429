/*
 * Keeps a journal of game events as entries in a deque, ordered from oldest to newest, and prunes
 * each entry once it is older than the lifetime of its event kind. Callers record events through
 * write, feed small repeated actions through мелочь, and query with happened, times, amount, last
 * and all. The static map КЛАССЫ links event names to kinds and is shared by all journals. Trifles
 * are counted in a separate Trifles batch, which сводка folds into a single entry; every write
 * calls сводка first. save and load move the deque to and from a tag.
 */
package net.jalvetra.friend.diary;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.class_2487;
import net.minecraft.class_2499;

/**
 * Журнал событий. Каждая запись живёт не дольше срока своего класса
 * и забывается журналом сама.
 */
public final class Diary {
    /** Сутки в тиках. */
    public static final long СУТКИ = 24_000L;

    /**
     * Класс события задаёт, сколько тиков помнится запись. Больше суток
     * помнить нельзя: такой класс не создастся.
     */
    public enum Класс {
        ПРОЧЕЕ("прочее", СУТКИ),
        ТЫ_И_ОН("ты и он", СУТКИ),
        ВПЕЧАТЛЕНИЯ("впечатления", СУТКИ),
        ОПАСНОСТЬ("опасность", СУТКИ);

        public final String имя;
        /** На какой срок помнится событие этого класса. Не больше суток. */
        public final long срок;

        /**
         * This check runs when the enum class initialises, so a constant with a term over СУТКИ
         * makes the first use of EventKind fail. The term also caps the within that times accepts.
         */
        Класс(String имя, long срок) {
            if (срок > СУТКИ) {
                throw new IllegalArgumentException(
                        "«" + имя + "» помнит дольше суток, а можно не больше одного дня");
            }
            this.имя = имя;
            this.срок = срок;
        }
    }

    /** Классы событий по имени; незнакомое событие считается {@link Класс#ПРОЧЕЕ}. */
    private static final Map<String, Класс> КЛАССЫ = new ConcurrentHashMap<>();

    /** Назначить событию класс. */
    public static void класс(String what, Класс класс) {
        // A later call replaces the earlier kind. ConcurrentHashMap rejects null, so neither
        // argument may be null.
        КЛАССЫ.put(what, класс);
    }

    /**
     * Unregistered names fall back to ПРОЧЕЕ, so every event has a lifetime. what must not be
     * null, because the map rejects null keys.
     */
    public static Класс классСобытия(String what) {
        return КЛАССЫ.getOrDefault(what, Класс.ПРОЧЕЕ);
    }

    /** Сколько тиков помнится событие этого класса. */
    public static long life(String what) {
        return классСобытия(what).срок;
    }

    /**
     * Одна запись. {@code place} и {@code daytime} берутся из обстановки
     * на момент записи; пустые строки значат «неизвестно».
     */
    public record Entry(long id, long when, String what, String detail, String thing,
                        int count, String chapter, String why, String whom, String place, String daytime) {}

    /** Где и когда происходит событие; пусто, если неизвестно. */
    public record Situation(String где, String когда) {
        public static final Situation НЕ_ЗНАЕМ = new Situation("", "");
    }

    // Откуда взять обстановку на момент события.
    private Supplier<Situation> обстановка = () -> Situation.НЕ_ЗНАЕМ;

    /**
     * The supplier is called once per write and once at the start of each trifle batch.
     */
    public void обстановка(Supplier<Situation> откуда) { обстановка = откуда; }

    /**
     * A null result or a thrown RuntimeException both become НЕ_ЗНАЕМ, so place and daytime are
     * never null. save relies on this when it calls isEmpty on them.
     */
    private Situation сейчас() {
        try {
            Situation о = обстановка.get();
            return о == null ? Situation.НЕ_ЗНАЕМ : о;
        } catch (RuntimeException беда) {
            // Обстановка недоступна, но записать событие всё равно надо.
            return Situation.НЕ_ЗНАЕМ;
        }
    }

    /** Записи от старых к свежим. */
    private final Deque<Entry> entries = new ArrayDeque<>();
    /**
     * Starts at 1 and only grows. load raises it past every stored id, so drop finds one entry per
     * id.
     */
    private long nextId = 1;

    /**
     * These overloads fill the missing why and whom with empty strings.
     */
    public void write(long now, String what, String detail, String thing, int count, String chapter) {
        write(now, what, detail, thing, count, chapter, "");
    }

    public void write(long now, String what, String detail, String thing,
                      int count, String chapter, String why) {
        write(now, what, detail, thing, count, chapter, why, "");
    }

    /** Запись, а за ней сразу и чистка: устаревшие события тут же выносятся. */
    public void write(long now, String what, String detail, String thing,
                      int count, String chapter, String why, String whom) {
        // Накопленные мелочи случились раньше, поэтому попадают в журнал первыми.
        сводка();
        // The situation is read after сводка, so a trifle summary keeps the situation captured
        // when its batch began, not this one.
        Situation о = сейчас();
        // The count is clamped to at least 1, so a write with count 0 or -5 still records one
        // occurrence. Null strings other than what become empty strings.
        entries.addLast(new Entry(nextId++, now, what, detail == null ? "" : detail,
                thing == null ? "" : thing, Math.max(1, count),
                chapter == null ? "" : chapter, why == null ? "" : why, whom == null ? "" : whom,
                о.где(), о.когда()));
        // Pruning runs on every write, against this write's time.
        forget(now);
    }

    /**
     * Records a single occurrence, with empty why and whom.
     */
    public void write(long now, String what, String detail, String thing, String chapter) {
        write(now, what, detail, thing, 1, chapter);
    }

    /** Мелочи копятся отдельно и попадают в журнал одной сводкой. */
    private final Trifles мелочи = new Trifles();

    /**
     * Example: a batch started at tick 1000 and a trifle arrives at tick 7000. Since 7000 - 1000 =
     * 6000 ≥ ПОТОЛОК, the batch is summarised first, and this trifle opens a new batch with a
     * fresh situation. This path never prunes.
     */
    public void мелочь(long now, String что, String про, String глава) {
        // Копится слишком долго — сворачиваем накопленное.
        if (мелочи.начало() >= 0 && now - мелочи.начало() >= Trifles.ПОТОЛОК) сводка();
        // Обстановку запоминаем в начале сводки, а не в момент её записи.
        if (мелочи.начало() < 0) обстановкаМелочей = сейчас();
        мелочи.тик(now, что, про, глава);
    }

    private Situation обстановкаМелочей = Situation.НЕ_ЗНАЕМ;

    static {
        // Runs once at class initialisation, so summaries live as long as ВПЕЧАТЛЕНИЯ allows. A
        // later класс call for the same name overrides this.
        КЛАССЫ.put(Trifles.СОБЫТИЕ, Класс.ВПЕЧАТЛЕНИЯ);
    }

    /** Сворачивает накопленные мелочи в одну запись, если набралось достаточно. */
    public void сводка() {
        // начало and глава must be read before сжать, because сжать resets the start to -1. The
        // summary is dated at the batch start, not the current tick. When сжать returns null, the
        // batch is dropped without an entry.
        long начало = мелочи.начало();
        String глава = мелочи.глава();
        String строка = мелочи.сжать();
        if (строка != null) {
            entries.addLast(new Entry(nextId++, начало, Trifles.СОБЫТИЕ,
                    строка, "", 1, глава, "", "",
                    обстановкаМелочей.где(), обстановкаМелочей.когда()));
        }
    }

    /** Удалить запись по номеру. */
    public boolean drop(long id) {
        // Returns false when no entry has that id.
        return entries.removeIf(entry -> entry.id() == id);
    }

    /** Было ли такое событие за последние {@code within} тиков. */
    public boolean happened(long now, String what, long within) {
        // Inherits the limit on within from times.
        return times(now, what, within) > 0;
    }

    /** Было ли за последние {@code within} тиков такое событие, подходящее под {@code fits}. */
    public boolean happened(long now, String what, long within, Predicate<Entry> fits) {
        return times(now, what, within, fits) > 0;
    }

    /** Сколько раз за последние {@code within} тиков такое было. */
    public int times(long now, String what, long within) {
        return times(now, what, within, entry -> true);
    }

    /** Как {@link #happened(long, String, long, Predicate)}, но считаем. */
    public int times(long now, String what, long within, Predicate<Entry> fits) {
        // Спрашивать дальше срока памяти события нельзя: ответ был бы неверен.
        if (within > life(what)) {
            // Example: with a term of 24000, a within of 24000 is accepted and 24001 throws,
            // whatever now is.
            throw new IllegalArgumentException("спросили про «" + what + "» за " + within
                    + " тиков, а журнал помнит его " + life(what)
                    + ". Ответ был бы враньём — удлини память события");
        }
        // Example: now 30000 and within 6000 give since 24000, so an entry at 24000 counts and one
        // at 23999 does not. Because within never exceeds the term, entries gone stale since the
        // last pruning fall before since and are skipped.
        long since = now - within;
        int count = 0;
        for (Entry entry : entries) {
            if (entry.when() < since) continue;
            if (!entry.what().equals(what)) continue;
            if (!fits.test(entry)) continue;
            count++;
        }
        return count;
    }

    /**
     * Сумма поля {@link Entry#count()} за время, а не число записей:
     * {@link #times} отвечает «сколько раз», эта — «сколько всего».
     */
    public int amount(long now, String what, long within) {
        // Example: two matching entries in the window with counts 3 and 1 give 4, where times
        // gives 2. This method does not prune.
        long since = now - within;
        int sum = 0;
        for (Entry entry : entries) {
            if (entry.when() >= since && entry.what().equals(what)) sum += entry.count();
        }
        return sum;
    }

    /** Последняя запись такого события или null. */
    public Entry last(String what) {
        // Scans the whole deque and keeps the last match, which is the most recently appended one.
        // It does not prune, so it can return an entry past its term until the next write, all or
        // forget.
        Entry found = null;
        for (Entry entry : entries) {
            if (entry.what().equals(what)) found = entry;
        }
        return found;
    }

    /** Живые записи от свежих к старым. */
    public List<Entry> all(long now) {
        // Prunes against now first. The result is a fresh ArrayList, so changing it leaves the
        // journal untouched.
        forget(now);
        List<Entry> out = new ArrayList<>(entries);
        Collections.reverse(out);
        return out;
    }

    /** Выносит записи старше срока их класса. */
    public void forget(long now) {
        // The comparison is strict: with a term of 24000, an entry at tick 1000 survives at now
        // 25000 and is removed at 25001. The term is looked up by name on every pass, so
        // reassigning a kind changes how long existing entries live.
        entries.removeIf(entry -> now - entry.when() > life(entry.what()));
    }

    public boolean isEmpty() { return entries.isEmpty(); }

    public void save(class_2487 tag) {
        // With nothing to save, the tag is left untouched and no Журнал key is added.
        if (entries.isEmpty()) return;
        class_2499 list = new class_2499();
        for (Entry entry : entries) {
            class_2487 one = new class_2487();
            // Empty strings and a count of 1 are left out. load must therefore handle missing keys
            // for those fields.
            one.method_10544("номер", entry.id());
            one.method_10544("когда", entry.when());
            one.method_10582("что", entry.what());
            if (!entry.detail().isEmpty()) one.method_10582("с", entry.detail());
            if (!entry.thing().isEmpty()) one.method_10582("вещь", entry.thing());
            if (entry.count() > 1) one.method_10569("сколько", entry.count());
            if (!entry.chapter().isEmpty()) one.method_10582("дело", entry.chapter());
            if (!entry.why().isEmpty()) one.method_10582("почему", entry.why());
            if (!entry.whom().isEmpty()) one.method_10582("кому", entry.whom());
            if (!entry.place().isEmpty()) one.method_10582("где", entry.place());
            // Своим ключом, чтобы не затереть время записи под «когда».
            if (!entry.daytime().isEmpty()) one.method_10582("пора", entry.daytime());
            list.add(one);
        }
        tag.method_10566("Журнал", list);
    }

    public void load(class_2487 tag) {
        // Existing entries are discarded first, so load replaces rather than merges. Without a
        // Журнал key the journal ends up empty.
        entries.clear();
        if (!tag.method_10545("Журнал")) return;
        class_2499 list = tag.method_10554("Журнал", 10);
        for (int i = 0; i < list.size(); i++) {
            class_2487 one = list.method_10602(i);
            long id = one.method_10537("номер");
            // The count is clamped to at least 1, as in write. The stored order is kept, so last
            // and all see the same sequence as before saving.
            entries.addLast(new Entry(
                    id,
                    one.method_10537("когда"),
                    one.method_10558("что"),
                    one.method_10558("с"),
                    one.method_10558("вещь"),
                    Math.max(1, one.method_10550("сколько")),
                    one.method_10558("дело"),
                    one.method_10558("почему"),
                    one.method_10558("кому"),
                    one.method_10558("где"),
                    one.method_10558("пора")));
            // nextId is only ever raised, so ids created after loading stay above every loaded id.
            if (id >= nextId) nextId = id + 1;
        }
    }
}
