/*
 * Keeps one entity's flower-remark state: a queue of gifts waiting for a remark, a shared counter
 * for ordinary flowers, per-kind counters for special ones, and the tick of the last remark.
 * подобрал sorts each picked-up flower into silence, a face plus a queued gift, or a plain queued
 * gift. Flower then polls ждёт, reads первый, asks выбрать what to say, and finishes with сказал
 * or забыть. Each gift carries its own deadline, and ждёт drops expired ones on every call. save
 * and load keep the counters and the last remark tick, but not the queue.
 */
package net.jalvetra.friend.task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.drop.Drops;
import net.jalvetra.friend.drop.Toss;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.talk.Lines;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Цветы, брошенные Боре: ждут ли фразы, какую фразу сказать и сколько их уже сказано.
 *
 * <p>Про обычные цветы всего до {@link #ОБЫЧНЫХ} фраз, про каждый особый — до {@link #ОСОБЫХ}.
 * Между фразами — пауза {@link #ПАУЗА}. Когда говорить нельзя, он только делает лицо
 * ({@link #лицо}).
 */
public final class Flowers {

    /** Сколько всего фраз про обычные цветы. */
    public static final int ОБЫЧНЫХ = 10;
    /** Сколько фраз про каждый особый цветок. */
    public static final int ОСОБЫХ = 3;
    /** Тиков между фразами про цветы. */
    public static final long ПАУЗА = 20 * 60;
    /** Брошенные в пределах стольких тиков — одна пачка. */
    public static final int ВМЕСТЕ = 30;
    /** Сколько тиков цветок ждёт фразы. */
    static final long ЖДЁТ = 300;
    /** Сколько секунд держится лицо. */
    public static final float ЛИЦО_СЕКУНД = 1.5f;
    /** В каком радиусе искать лежащие рядом цветы. */
    private static final double РЯДОМ = 10;
    /** Сколько тиков ждёт цветок, полученный на ходу. */
    static final long НА_ХОДУ_ЖДЁТ = 200;

    /** Цветок, что ждёт фразы: кто бросил и до какого тика ждёт. */
    record Gift(class_1799 что, class_2960 вид, long брошен, long взял,
            class_1657 от, long до) {}

    /** О каком цветке сказать, с какими пометками и что держать в руке. */
    record Choice(class_2960 вид, Set<String> есть, class_1799 вРуке) {}

    /**
     * In pickup order; первый reads index 0, so callers check ждёт first.
     */
    private final List<Gift> ждут = new ArrayList<>();

    /** Сколько фраз про обычные цветы уже сказано. */
    private int сказано;

    /** Сколько фраз сказано про каждый особый цветок. */
    private final Map<class_2960, Integer> особые = new HashMap<>();

    /** Тик последней фразы. */
    private long фразаВ = Long.MIN_VALUE / 2;

    public int сказано() { return сказано; }

    public void сказано(int сколько) { сказано = сколько; }

    /**
     * Keys go through Lines.цветок, so callers pass the bare flower name.
     */
    public int особых(String имя) { return особые.getOrDefault(Lines.цветок(имя), 0); }
    public void особых(String имя, int сколько) { особые.put(Lines.цветок(имя), сколько); }

    /** Будто давно не говорил: пауза не мешает. */
    public void безПаузы() { фразаВ = Long.MIN_VALUE / 2; }

    /**
     * Что за цветок, или {@code null}, если его нет в списках цветов.
     */
    public static class_2960 вид(class_1799 что) {
        // Items outside the minecraft namespace give null; the result is the Lines.цветок key, not
        // the item id.
        class_2960 имя = class_7923.field_41178.method_10221(что.method_7909());
        if (!"minecraft".equals(имя.method_12836())) return null;   // только ванильные
        String путь = имя.method_12832();
        return Lines.ЦВЕТЫ_ОБЫЧНЫЕ.contains(путь) || Lines.ЦВЕТЫ_ОСОБЫЕ.contains(путь)
                ? Lines.цветок(путь) : null;
    }

    private static String имя(class_2960 вид) {
        // Cuts as many leading characters as "flower_" has, so it expects keys built by
        // Lines.цветок.
        return вид.method_12832().substring("flower_".length());
    }

    private static boolean особый(class_2960 вид) {
        return Lines.ЦВЕТЫ_ОСОБЫЕ.contains(имя(вид));
    }

    /** Кончились ли фразы для этого вида. */
    private boolean кончились(class_2960 вид) {
        // Special kinds have separate counters, while ordinary kinds share one. After 10 ordinary
        // remarks every ordinary kind is exhausted, but each special kind still has its 3.
        return особый(вид)
                ? особые.getOrDefault(вид, 0) >= ОСОБЫХ
                : сказано >= ОБЫЧНЫХ;
    }

    /** Каким лицом глядит на этот цветок. */
    public static int лицо(class_2960 вид) {
        return switch (имя(вид)) {
            case "wither_rose" -> 16;
            case "torchflower" -> 6;
            default -> 9;
        };
    }

    /** Не занят ли он тем, что нельзя прервать ради цветка. */
    static boolean свободен(BoryaEntity who) {
        Task дело = who.tasks().current();
        // While method_5799 is true he is never free; otherwise any listed task counts, and so
        // does standing with you.
        return !who.method_5799() && (дело == null
                || дело instanceof NothingToDo
                || дело instanceof HomeIdle
                || дело instanceof WaitAtEntrance
                || дело instanceof Pickup
                || дело instanceof Tell
                || дело instanceof Afar
                || дело instanceof Flower
                || дело instanceof BlocksTask
                || Follow.стоитСТобой(who));
    }

    /** Занят ли он тем, при чём не до цветов. */
    static boolean беда(BoryaEntity who) {
        Task дело = who.tasks().current();
        return who.method_6113()
                || who.злится()
                || дело instanceof Foe || дело instanceof Fight || дело instanceof Boom
                || дело instanceof Faint || дело instanceof Fallen
                || дело instanceof Fear || дело instanceof WalledInTask
                || дело instanceof Sleep;
    }

    public void подобрал(BoryaEntity who, Drops.Taken взято) {
        class_2960 вид = вид(взято.what());
        // Non-flowers and flowers without a giver are ignored entirely.
        if (вид == null || взято.from() == null) return;

        // Runs for every recognised flower before any branch, so silence does not skip it.
        Toss.take(who.bag(), взято.what(), взято.what().method_7947());
        long сейчас = who.method_37908().method_8510();
        Task дело = who.tasks().current();

        // Branches are tried in order: trouble, following, free, and otherwise a face.
        if (беда(who)) {
            who.met().встретил(вид);
            McFriend.LOGGER.info("Боря: цветок {} молча, беда: {}", имя(вид), дело == null ? "-" : дело.name());
            return;
        }

        // A gift taken at tick 5000 while following waits until 5200. брошен is its age subtracted
        // from now and is used for batching.
        if (дело instanceof Follow && !свободен(who) && сейчас - фразаВ >= ПАУЗА && !кончились(вид)) {
            // Идёт за тобой: лицо сейчас, фраза — когда остановитесь.
            who.eyes().выходка(лицо(вид), ЛИЦО_СЕКУНД);
            ждут.add(new Gift(взято.what().method_46651(1), вид,
                    сейчас - взято.возраст(), сейчас, взято.from(), сейчас + НА_ХОДУ_ЖДЁТ));
            McFriend.LOGGER.info("Боря: цветок {} на ходу: улыбка, встанете за 10 с — фраза", имя(вид));
            return;
        }

        // Grumble and YieldToBuilder are allowed here even though свободен does not list them.
        if (сейчас - фразаВ >= ПАУЗА && !кончились(вид)
                && (свободен(who) || дело instanceof Grumble || дело instanceof YieldToBuilder)) {
            ждут.add(new Gift(взято.what().method_46651(1), вид,
                    сейчас - взято.возраст(), сейчас, взято.from(), сейчас + ЖДЁТ));
            McFriend.LOGGER.info("Боря: цветок {} ждёт фразы", имя(вид));
            return;
        }

        // Сказать нельзя — только лицо.
        who.met().встретил(вид);
        who.eyes().выходка(лицо(вид), ЛИЦО_СЕКУНД);
        McFriend.LOGGER.info("Боря: цветок {} молча, лицом: {}", имя(вид), дело == null ? "-" : дело.name());
    }

    boolean ждёт(long сейчас) {
        // Drops only gifts strictly past their deadline; a gift whose до equals now still waits.
        ждут.removeIf(п -> сейчас > п.до());
        return !ждут.isEmpty();
    }

    Gift первый() { return ждут.get(0); }

    void забыть() { ждут.clear(); }

    /** Что сказать про ждущие и лежащие рядом цветы; {@code null} — только лицо. */
    Choice выбрать(BoryaEntity who) {
        long сейчас = who.method_37908().method_8510();
        Gift первый = первый();
        // Виды, брошенные вместе с первым: и ждущие, и лежащие рядом.
        Set<class_2960> виды = new LinkedHashSet<>();
        // Batches by throw time: with the first gift thrown at 1000, one thrown at 1025 joins the
        // batch and one at 1040 does not.
        for (Gift п : ждут) if (Math.abs(п.брошен() - первый.брошен()) <= ВМЕСТЕ) виды.add(п.вид());
        // Nearby living player-thrown items join too, with their throw tick taken as now minus
        // method_6985.
        for (class_1542 лежит : who.method_37908().method_8390(class_1542.class,
                who.method_5829().method_1014(РЯДОМ), e -> e.method_5805()
                        && e.method_24921() instanceof class_1657)) {
            class_2960 вид = вид(лежит.method_6983());
            if (вид != null && Math.abs(сейчас - лежит.method_6985() - первый.брошен()) <= ВМЕСТЕ) {
                виды.add(вид);
            }
        }
        // Особый цветок, про который ещё есть что сказать, — первым.
        for (class_2960 вид : виды) {
            if (особый(вид) && !кончились(вид)) {
                // The tag counts from one ("раз 1" for the first remark); the hand gets a fresh
                // stack of that flower from the registry.
                return new Choice(вид, Set.of("раз " + (особые.getOrDefault(вид, 0) + 1)),
                        new class_1799(class_7923.field_41178.method_10223(
                                class_2960.method_60656(имя(вид)))));
            }
        }
        // Once ordinary remarks run out, even a mixed batch gets only a face.
        if (сказано >= ОБЫЧНЫХ) return null;
        // More than one kind gives the mixed-flowers line while he holds the first gift.
        if (виды.size() > 1) return new Choice(Lines.ЦВЕТЫ_РАЗНЫЕ, Set.of(), первый.что());
        class_2960 вид = первый.вид();
        // A single special kind with no remarks left gets only a face.
        if (особый(вид)) return null;
        return new Choice(вид, who.met().встреч(вид) == 0 ? Set.of("первый такой") : Set.of(), первый.что());
    }

    void сказал(BoryaEntity who, Choice выбор) {
        // Starts the ПАУЗА that подобрал checks.
        фразаВ = who.method_37908().method_8510();
        if (особый(выбор.вид())) особые.merge(выбор.вид(), 1, Integer::sum);
        else сказано++;
        // Every waiting kind counts as met before the queue is cleared.
        for (Gift п : ждут) who.met().встретил(п.вид());
        McFriend.LOGGER.info("Боря: цветок, фраза из {}: обычных {} из {}, особые {}",
                выбор.вид().method_12832(), сказано, ОБЫЧНЫХ, особые);
        ждут.clear();
    }

    // ---- Хранение ----------------------------------------------------------

    public void save(class_2487 tag) {
        class_2487 ц = new class_2487();
        class_2487 о = new class_2487();
        // The queue is not saved, so pending gifts are lost on reload.
        ц.method_10569("Сказано", сказано);
        ц.method_10544("ФразаВ", фразаВ);
        for (Map.Entry<class_2960, Integer> одно : особые.entrySet()) {
            о.method_10569(одно.getKey().toString(), одно.getValue());
        }
        ц.method_10566("Особые", о);
        tag.method_10566("Цветы", ц);
    }

    public void load(class_2487 tag) {
        class_2487 ц = tag.method_10562("Цветы");
        class_2487 о = ц.method_10562("Особые");
        сказано = ц.method_10550("Сказано");
        // A missing tick falls back to MIN_VALUE/2, so now minus it neither overflows nor stays
        // under ПАУЗА.
        фразаВ = ц.method_10545("ФразаВ") ? ц.method_10537("ФразаВ") : Long.MIN_VALUE / 2;
        особые.clear();
        for (String ключ : о.method_10541()) {
            // Keys that do not parse are skipped.
            class_2960 вид = class_2960.method_12829(ключ);
            if (вид != null) особые.put(вид, о.method_10550(ключ));
        }
    }
}
