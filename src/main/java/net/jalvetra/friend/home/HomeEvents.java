/*
 * Tracks zones near Borya that look like a home and raises three ordered milestones for each
 * remembered place: starting, almost a home, a home. Each milestone is logged to the diary once
 * when laid and spoken once. проверить is the per-inspection entry point. It snapshots which zone
 * centres are above ПОРОГ_ПОЧТИ or at the home stage, tries milestone 1, then milestones 2 and 3
 * against the previous snapshot, and finally lets вОчередь pick one awaiting milestone. Speech
 * goes through приготовить or сказатьТебе, which return an Utterance; if it was not heard,
 * несказано hands the milestone back and postpones it. save and load persist places, spoken ticks
 * and the item cells already looked at.
 */
package net.jalvetra.friend.home;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.diary.Diary;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.talk.Lines;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2244;
import net.minecraft.class_2248;
import net.minecraft.class_2281;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3481;
import net.minecraft.class_3708;
import net.minecraft.class_7923;

/**
 * События вокруг дома: Боря замечает, что место обустраивают, что оно стало «почти домом»
 * и что оно стало домом, и про каждое место говорит каждый пункт ровно один раз.
 *
 * Пункты идут строго по порядку:
 *
 *   1. НАЧАЛ — в зоне поставили вещь или появилось не меньше {@value #НУЖНО_БЛОКОВ} свежих блоков.
 *   2. ПОЧТИ — вероятность дома держится не ниже {@value #ПОРОГ_ПОЧТИ} два осмотра подряд.
 *   3. ДОМ — зона два осмотра подряд на ступени «дом».
 */
public final class HomeEvents {

    /** Вид записи в дневнике: место начали обустраивать. */
    public static final String ОБУСТРАИВАЕТ = "дом обустраивает";
    /** Вид записи в дневнике: место стало почти домом. */
    public static final String ПОЧТИ_ДОМ = "дом почти";
    /** Вид записи в дневнике: место стало домом. */
    public static final String СТАЛ_ДОМ = "дом стал";

    /** Радиус поиска свежепоставленных блоков вокруг Бори. */
    public static final int ДАЛЬ_БОРИ = 32;
    /** Насколько свежими должны быть блоки, в тиках. */
    public static final long ОКНО = 2400;
    /** Сколько свежих блоков в зоне нужно, чтобы считать, что место строят сами. */
    public static final int НУЖНО_БЛОКОВ = 20;

    /** Наименьшая вероятность дома, при которой поставленная вещь запускает пункт 1. */
    public static final double ПОРОГ_ВЕЩИ = 0.35;
    /** Вероятность дома, начиная с которой зона считается «почти домом». */
    public static final double ПОРОГ_ПОЧТИ = 0.65;

    /** Сколько тиков должно пройти после предыдущего пункта того же места. */
    public static final long ПОСЛЕ_ПРЕДЫДУЩЕГО = 6000;
    /** На сколько тиков откладывается пункт после отказа. */
    public static final long ОТЛОЖИТЬ = 1200;
    /** Наименьший промежуток в тиках между двумя новыми местами. */
    public static final long ПЕРЕРЫВ = 12000;

    /** Как устроено место; слово попадает в метки. */
    public enum Origin {
        /**
         * The слово of the chosen origin becomes the first label of a new place and is stored in
         * the Spot, so it is saved with the place.
         */
        СТРОИТ("строит сам"), ПЕЩЕРА("пещера"), ЧУЖОЙ("чужой дом");

        public final String слово;

        Origin(String слово) {
            this.слово = слово;
        }
    }

    /** Три пункта обустройства и файлы реплик к ним. */
    public enum Milestone {
        /**
         * Ordinal order is the speaking order: Spot arrays are indexed by ordinal, следующий walks
         * values() in sequence, and save writes the arrays by index, so reordering constants
         * changes both behaviour and the meaning of saved data.
         */
        НАЧАЛ(Lines.ДОМ_НАЧАЛ), ПОЧТИ(Lines.ДОМ_ПОЧТИ), ДОМ(Lines.ДОМ_СТАЛ);

        public final class_2960 файл;

        Milestone(class_2960 файл) {
            this.файл = файл;
        }
    }

    /** Одно замеченное место и что про него уже положено и сказано. */
    private static final class Spot {
        /**
         * Centre of the zone when the place was first created; later zones count as the same place
         * if their centre is within ТОТ_ЖЕ of it or the zone contains this point.
         */
        final double x, z;
        final Set<String> метки;
        /**
         * положен[i] becomes true once milestone i is logged; сказан[i] holds the tick it was
         * spoken, or -1 while unspoken.
         */
        final boolean[] положен = new boolean[Milestone.values().length];
        final long[] сказан = new long[Milestone.values().length];
        /** Осмотренные клетки: позиция → знак блока, который там был. */
        final Map<Long, Integer> осмотрено = new HashMap<>();
        /** Когда пункт отложили, см. {@link #ОТЛОЖИТЬ}. */
        long отложено = Long.MIN_VALUE / 2;
        /** Последняя ступень этого места, см. {@link HomeGuess#ступень}. */
        HomeGuess.HomeStage ступень;
        /** Приготовленная фраза и пункт, для которого она приготовлена. */
        Lines.Фраза готова;
        /**
         * готова is reused only while готовПункт equals the awaiting milestone, so a phrase
         * prepared for one milestone is never said for another.
         */
        Milestone готовПункт;

        Spot(double x, double z, Set<String> метки) {
            this.x = x;
            this.z = z;
            this.метки = метки;
            // -1 marks unspoken, because 0 is a valid tick.
            Arrays.fill(сказан, -1L);
        }

        /** Следующий пункт, который можно сказать об этом месте; {@code null} — сказать нечего
            или рано после предыдущего. */
        Milestone следующий(long сейчас) {
            // Stops at the first milestone that is not laid, so a later one can never jump ahead;
            // returns the first laid but unspoken one. If the previous milestone was spoken less
            // than ПОСЛЕ_ПРЕДЫДУЩЕГО ago, it returns nothing. Example: НАЧАЛ spoken at 1000, ПОЧТИ
            // laid; at 5000, 4000 < 6000 gives null; at 7000 it gives ПОЧТИ.
            for (Milestone п : Milestone.values()) {
                int i = п.ordinal();
                if (!положен[i]) return null;
                if (сказан[i] < 0) {
                    return i > 0 && сейчас - сказан[i - 1] < ПОСЛЕ_ПРЕДЫДУЩЕГО ? null : п;
                }
            }
            // Reached only when all three milestones are laid and spoken.
            return null;
        }
    }

    /** Пункт, выбранный для места, но ещё не сказанный. */
    private record Awaiting(Milestone пункт, Set<String> метки, Zones.Zone зона, Spot место) {}

    /** Вещь в доме: середина, её клетки и знак блока. */
    public record Item(class_243 где, long[] клетки, int знак) {}

    /** Фраза о пункте вместе с вещами, к которым она относится. */
    public static final class Utterance {
        private final Lines.Фраза фраза;
        private final List<Item> вещи;
        private final Spot место;
        private final Milestone пункт;

        /**
         * Private, so only сказатьТебе and приготовить create utterances, always tied to a real
         * Spot and milestone.
         */
        private Utterance(Lines.Фраза фраза, List<Item> вещи, Spot место, Milestone пункт) {
            this.фраза = фраза;
            this.вещи = вещи;
            this.место = место;
            this.пункт = пункт;
        }

        /** Пункт не прозвучал: вернуть его месту вместе с фразой и отложить. */
        public void несказано(long сейчас) {
            // Resetting the spoken tick lets следующий offer this milestone again, and keeping the
            // phrase makes фраза() return the same text next time. ждёт stays empty until a later
            // проверить re-queues it.
            место.сказан[пункт.ordinal()] = -1;
            место.готова = фраза;
            место.готовПункт = пункт;
            // Sets the postponement start, so отложена reports true for the next ОТЛОЖИТЬ ticks
            // once the milestone is queued again.
            место.отложено = сейчас;
        }

        public Lines.Фраза фраза() {
            return фраза;
        }

        public List<Item> вещи() {
            return вещи;
        }

        /** Запоминает знак вещи для каждой её клетки. */
        public void осмотрел(Item вещь) {
            // Recorded cells make новыеВещи skip this item later, unless a different block later
            // stands in one of its cells.
            for (long к : вещь.клетки()) место.осмотрено.put(к, вещь.знак());
        }
    }

    /**
     * Every remembered place; searched linearly by место() and never pruned except by сбросить and
     * load.
     */
    private final List<Spot> места = new ArrayList<>();

    /** Центры зон с вероятностью не ниже {@link #ПОРОГ_ПОЧТИ} на последнем осмотре. */
    private final List<double[]> выше = new ArrayList<>();
    /** Центры зон на ступени «дом» на последнем осмотре. */
    private final List<double[]> домом = new ArrayList<>();
    /** Когда заметили последнее новое место. */
    private long последнее = Long.MIN_VALUE / 2;

    /**
     * The single milestone chosen to be said next; null when there is nothing to say. сказатьТебе
     * clears it.
     */
    private Awaiting ждёт;
    /**
     * пункт, было and метки describe the last chosen milestone, origin and labels for callers;
     * clearing ждёт leaves them as they are.
     */
    private Milestone пункт;
    private Origin было;
    private Set<String> метки = Set.of();
    /** Текст последней сказанной фразы. */
    private String последняя;
    /** Фраза, которая звучит сейчас. */
    private Utterance звучит;

    static {
        // Runs when the class initialises, so the three kinds are registered with the diary before
        // any write from here.
        Diary.класс(ОБУСТРАИВАЕТ, Diary.Класс.ВПЕЧАТЛЕНИЯ);
        Diary.класс(ПОЧТИ_ДОМ, Diary.Класс.ВПЕЧАТЛЕНИЯ);
        Diary.класс(СТАЛ_ДОМ, Diary.Класс.ВПЕЧАТЛЕНИЯ);
    }

    public Origin было() {
        return было;
    }

    public Milestone пункт() {
        return пункт;
    }

    public Set<String> метки() {
        return метки;
    }

    public boolean ждёт() {
        return ждёт != null;
    }

    public boolean тыУПостройки(class_1657 ты) {
        // Uses the zone of the awaiting milestone, so it is false whenever nothing waits.
        return ждёт != null && ты != null && у(ждёт.зона(), ты);
    }

    /** Игрок у зоны: по высоте и по плану с запасом {@link #У_ПОСТРОЙКИ}. */
    private static boolean у(Zones.Zone з, class_1657 ты) {
        // Vertically the player may be up to У_ПОСТРОЙКИ blocks below низ or above верх; the plan
        // check is delegated to HomeGuess.рядом with the same margin.
        return ты.method_23318() >= з.низ() - У_ПОСТРОЙКИ && ты.method_23318() <= з.верх() + У_ПОСТРОЙКИ
                && HomeGuess.рядом(з, ты.method_23317(), ты.method_23321(), У_ПОСТРОЙКИ);
    }

    public Zones.Zone зона() {
        return ждёт == null ? null : ждёт.зона();
    }

    public boolean тыВДоме(class_1657 ты) {
        if (ждёт == null || ты == null) return false;
        Zones.Zone з = ждёт.зона();
        // Stricter than у(): only one block of vertical slack, and the position must lie inside
        // the plan outline.
        return ты.method_23318() >= з.низ() - 1 && ты.method_23318() <= з.верх() + 1
                && HomeGuess.внутри(з, ты.method_23317(), ты.method_23321());
    }

    public boolean отложена(long сейчас) {
        // Example: postponed at 5000; at 6000 the difference 1000 < 1200 gives true, and at 6200
        // it gives false.
        return ждёт != null && сейчас - ждёт.место.отложено < ОТЛОЖИТЬ;
    }

    public void отложить(long сейчас) {
        if (ждёт != null) ждёт.место.отложено = сейчас;
    }

    /** Готовит фразу для ждущего пункта, не снимая его с очереди. */
    public Utterance приготовить(BoryaEntity who) {
        // Leaves ждёт and the spoken tick untouched, but caches the phrase in the Spot, so a later
        // сказатьТебе for the same milestone says the same text.
        if (ждёт == null) return null;
        Awaiting ж = ждёт;
        Lines.Фраза фраза = фраза(who, ж);
        // Items are gathered only when the phrase refers to them, and are ordered nearest to
        // Borya's eyes first.
        List<Item> вещи = фраза.наВещи()
                ? новыеВещи(who.method_37908(), ж.зона, ж.место, who.method_33571()) : List.of();
        return new Utterance(фраза, вещи, ж.место, ж.пункт);
    }

    /** Текст уже приготовленной для ждущего пункта фразы или {@code null}. */
    public String готовая() {
        // Null unless a phrase is cached for exactly the awaiting milestone.
        return ждёт == null || ждёт.место.готова == null || ждёт.место.готовПункт != ждёт.пункт
                ? null : ждёт.место.готова.текст();
    }

    public String сказаноПоследним() {
        return последняя;
    }

    public void говорит(Utterance сказано) {
        звучит = сказано;
    }

    public void договорил() {
        звучит = null;
    }

    public int новыхВещей(class_1937 level) {
        // -1 means nothing is waiting. A fixed point stands in for the eyes because only the count
        // is used, not the order.
        return ждёт == null ? -1
                : новыеВещи(level, ждёт.зона, ждёт.место, class_243.field_1353).size();
    }

    /** Фраза для пункта; приготовленная раньше для того же пункта берётся повторно. */
    private static Lines.Фраза фраза(BoryaEntity who, Awaiting ж) {
        Spot м = ж.место;
        // Builds a new phrase only when none is cached or it was cached for another milestone.
        if (м.готова == null || м.готовПункт != ж.пункт) {
            // For the starting milestone of a place labelled СВОЙ_В_ДЕРЕВНЕ, Lines.про gets an
            // extra set holding that label; every other case uses the shorter call.
            м.готова = ж.пункт == Milestone.НАЧАЛ && ж.метки.contains(СВОЙ_В_ДЕРЕВНЕ)
                    ? Lines.про(ж.пункт.файл, who, who.met(), who.method_59922(), ж.метки, Set.of(СВОЙ_В_ДЕРЕВНЕ))
                    : Lines.про(ж.пункт.файл, who, who.met(), who.method_59922(), ж.метки);
            м.готовПункт = ж.пункт;
        }
        return м.готова;
    }

    public void сбросить() {
        // Half of Long.MIN_VALUE, so сейчас minus this stays far below ПЕРЕРЫВ without
        // overflowing, and the first new place is never blocked by the gap.
        последнее = Long.MIN_VALUE / 2;
        места.clear();
        выше.clear();
        домом.clear();
        ждёт = null;
        пункт = null;
        было = null;
        метки = Set.of();
        последняя = null;
        звучит = null;
    }

    /**
     * Осмотр зон рядом: кладёт новые пункты и выбирает, какой сказать следующим.
     *
     * @param игрок игрок, рядом с которым Боря
     * @param рядом оценки зон поблизости
     */
    public void проверить(BoryaEntity who, class_3222 игрок, List<HomeGuess.HomeEstimate> рядом) {
        class_3218 мир = игрок.method_51469();
        long сейчас = мир.method_8510();

        // Прошлый осмотр нужен, чтобы пункты 2 и 3 срабатывали только на то, что держится.
        List<double[]> прошлые = new ArrayList<>(выше);
        List<double[]> былиДомом = new ArrayList<>(домом);
        выше.clear();
        домом.clear();
        for (HomeGuess.HomeEstimate о : рядом) {
            if (о.вероятность() >= ПОРОГ_ПОЧТИ) выше.add(середина(о));
            // ступень() also writes the smoothed stage back into a known Spot, so every inspection
            // updates that stage as a side effect.
            if (ступень(о) == HomeGuess.HomeStage.ДОМ) домом.add(середина(о));
        }

        // When milestone 1 fires, nothing else is laid in this pass. Otherwise milestones 2 and 3
        // may each lay at most one, possibly for different zones.
        if (!пунктПервый(who, мир, рядом, сейчас)) {
            пунктВторой(who, мир, рядом, прошлые, сейчас);
            пунктТретий(who, мир, рядом, былиДомом, сейчас);
        }
        // Runs even when nothing new was laid, so milestones laid earlier but not yet spoken are
        // queued once their spacing has passed.
        вОчередь(игрок, рядом, сейчас);
    }

    /** Пункт 1: в зоне поставили вещь или много свежих блоков. */
    private boolean пунктПервый(BoryaEntity who, class_3218 мир,
                                List<HomeGuess.HomeEstimate> рядом, long сейчас) {
        // At most one new place per ПЕРЕРЫВ ticks. Example: last place at 10000, now 20000; 10000
        // < 12000, so nothing starts.
        if (сейчас - последнее < ПЕРЕРЫВ) return false;
        // Only blocks marked by Placed within ДАЛЬ_БОРИ of Borya and newer than ОКНО ticks are
        // considered.
        List<class_2338> свежие = Placed.of(мир).свежие(who.method_24515(), ДАЛЬ_БОРИ, сейчас - ОКНО);
        if (свежие.isEmpty()) return false;

        // Поставленная вещь в закрытой зоне со стенами не от игрока: пещера или чужая постройка.
        for (class_2338 p : свежие) {
            class_2680 state = мир.method_8320(p);
            if (!вещь(state)) continue;
            HomeGuess.HomeEstimate о = зона(рядом, p);
            // The block must sit in a zone with the КОРОБКА clue, probability at least ПОРОГ_ВЕЩИ,
            // and at least half natural walls. Known places and zones other than Borya's existing
            // home are skipped.
            if (о == null || !о.есть(HomeGuess.HomeClue.КОРОБКА)
                    || о.вероятность() < ПОРОГ_ВЕЩИ || о.признаки().природные() < 0.5f) continue;
            if (место(о) != null || другойДом(who, о)) continue;
            float чужие = о.признаки().чужие();
            // Natural share minus foreign share. Example: natural 0.9 and foreign 0.3 give 0.6, so
            // a cave. Natural 0.7 and foreign 0.4 give 0.3; foreign is under 0.5, so the block is
            // ignored. A game structure at the block outranks both.
            float природа = о.признаки().природные() - чужие;
            Structures.StructureInfo постройка = Structures.какая(мир, p);
            Set<String> метки = new LinkedHashSet<>();
            Origin как;
            if (постройка != null) {
                как = Origin.ЧУЖОЙ;
                метки.addAll(постройка.метки());
            } else if (природа >= 0.5f) {
                как = Origin.ПЕЩЕРА;
            } else if (чужие >= 0.5f) {
                как = Origin.ЧУЖОЙ;
                метки.add("чужая постройка");
            } else continue;
            событие(who, о, как, метки, сейчас,
                    String.format(Locale.ROOT, "поставил %s%s; стены: природа %.0f%%, чужое %.0f%%",
                            state.method_26204().method_9518().getString(),
                            постройка == null || постройка.часть().isEmpty()
                                    ? "" : "; часть " + постройка.часть(),
                            природа * 100, чужие * 100));
            // Only the first qualifying block starts a place; the remaining fresh blocks are not
            // looked at in this pass.
            return true;
        }

        // Зона, которую в основном только что построили.
        for (HomeGuess.HomeEstimate о : рядом) {
            if (место(о) != null || другойДом(who, о)) continue;
            int свежих = 0;
            for (class_2338 p : свежие) if (внутри(о, p)) свежих++;
            // Needs at least НУЖНО_БЛОКОВ fresh blocks, and they must make up at least half the
            // zone's cells. Example: 20 fresh in a 30-cell zone passes, since 40 >= 30; 20 fresh
            // in a 50-cell zone fails, since 40 < 50.
            if (свежих < НУЖНО_БЛОКОВ || свежих * 2 < о.зона().клеток()) continue;
            событие(who, о, Origin.СТРОИТ, своё(мир, о), сейчас,
                    String.format(Locale.ROOT, "%d свежих из %d", свежих, о.зона().клеток()));
            return true;
        }
        return false;
    }

    /** Пункт 2: вероятность держится не ниже {@link #ПОРОГ_ПОЧТИ} второй осмотр подряд. */
    private void пунктВторой(BoryaEntity who, class_3218 мир,
                             List<HomeGuess.HomeEstimate> рядом, List<double[]> прошлые, long сейчас) {
        for (HomeGuess.HomeEstimate о : рядом) {
            // Requires the probability now and a matching centre in the previous inspection's
            // snapshot, so one high reading is not enough.
            if (о.вероятность() < ПОРОГ_ПОЧТИ || !держалось(прошлые, о)) continue;
            if (другойДом(who, о)) continue;
            Spot м = место(о);
            if (м == null) {
                // Пункт 1 для этого места не звучал — положить его сейчас.
                if (сейчас - последнее < ПЕРЕРЫВ) continue;
                Set<String> постройка = new LinkedHashSet<>();
                Origin как = какУстроено(мир, о, постройка);
                // Creates the place with milestone 1 laid, the same as a normal start, so
                // следующий still makes milestone 1 be said before milestone 2.
                м = событие(who, о, как, постройка, сейчас,
                        String.format(Locale.ROOT, "место уже %.0f%%, а пункт 1 про него не звучал",
                                о.вероятность() * 100));
            }
            // A zone whose place already has this milestone is skipped, and the search moves on to
            // the next zone.
            if (м.положен[Milestone.ПОЧТИ.ordinal()]) continue;
            м.положен[Milestone.ПОЧТИ.ordinal()] = true;
            Set<String> метки = new LinkedHashSet<>(м.метки);
            // The stage word goes into the diary labels and the метки getter, but not into the
            // Spot's stored labels.
            метки.add(о.ступень().слово);
            this.метки = Collections.unmodifiableSet(метки);
            who.diary().write(сейчас, ПОЧТИ_ДОМ, String.join(", ", метки), "", 1, "",
                    String.format(Locale.ROOT, "%.0f%%, у %.0f %.0f", о.вероятность() * 100, м.x, м.z));
            // Only one almost-home milestone is laid per inspection.
            return;
        }
    }

    /** Пункт 3: зона на ступени «дом» второй осмотр подряд. */
    private void пунктТретий(BoryaEntity who, class_3218 мир,
                             List<HomeGuess.HomeEstimate> рядом, List<double[]> былиДомом,
                             long сейчас) {
        for (HomeGuess.HomeEstimate о : рядом) {
            // The zone must match a home-stage centre both in this inspection and in the previous
            // one.
            if (!держалось(домом, о) || !держалось(былиДомом, о)) continue;
            if (другойДом(who, о)) continue;
            Spot м = место(о);
            if (м == null) {
                if (сейчас - последнее < ПЕРЕРЫВ) continue;
                Set<String> постройка = new LinkedHashSet<>();
                Origin как = какУстроено(мир, о, постройка);
                м = событие(who, о, как, постройка, сейчас,
                        String.format(Locale.ROOT,
                                "место уже дом, %.0f%%, а пункт 1 про него не звучал",
                                о.вероятность() * 100));
            }
            if (м.положен[Milestone.ДОМ.ordinal()]) continue;
            Set<String> метки = new LinkedHashSet<>(м.метки);
            метки.add(о.ступень().слово);
            String где = String.format(Locale.ROOT, "%.0f%%, у %.0f %.0f",
                    о.вероятность() * 100, м.x, м.z);
            // Пункт 2 не мог быть пропущен: кладём его вместе с третьим.
            if (!м.положен[Milestone.ПОЧТИ.ordinal()]) {
                // Both diary entries share the same labels and place text; the almost entry is
                // marked as written together with milestone 3.
                м.положен[Milestone.ПОЧТИ.ordinal()] = true;
                who.diary().write(сейчас, ПОЧТИ_ДОМ, String.join(", ", метки), "", 1, "",
                        где + ", вместе с пунктом 3");
            }
            м.положен[Milestone.ДОМ.ordinal()] = true;
            this.метки = Collections.unmodifiableSet(метки);
            who.diary().write(сейчас, СТАЛ_ДОМ, String.join(", ", метки), "", 1, "", где);
            return;
        }
    }

    /** Ступень зоны; для известного места учитывает его прежнюю ступень. */
    private HomeGuess.HomeStage ступень(HomeGuess.HomeEstimate о) {
        // An unknown zone uses the estimate's own stage. A known place passes its previous stage
        // into HomeGuess.ступень and keeps the result.
        Spot м = место(о);
        if (м == null) return о.ступень();
        м.ступень = HomeGuess.ступень(о.вероятность(), м.ступень);
        return м.ступень;
    }

    /** Расстояние, в пределах которого центры зон считаются одним местом. */
    private static final double ТОТ_ЖЕ = 4;

    /** Была ли эта зона среди прошлых центров. */
    private static boolean держалось(List<double[]> прошлые, HomeGuess.HomeEstimate о) {
        // A zone held if a previous centre lies within ТОТ_ЖЕ of its centre or inside its outline.
        double[] с = середина(о);
        for (double[] было : прошлые)
            if (Math.hypot(было[0] - с[0], было[1] - с[1]) <= ТОТ_ЖЕ
                    || HomeGuess.внутри(о.зона(), было[0], было[1])) return true;
        return false;
    }

    /** Запас в блоках вокруг зоны, в пределах которого игрок считается у постройки. */
    public static final int У_ПОСТРОЙКИ = 3;
    /** Метка места в деревне или рядом с ней. */
    static final String СВОЙ_В_ДЕРЕВНЕ = "свой в деревне";
    /** Радиус поиска деревни вокруг места. */
    static final int У_ДЕРЕВНИ = 16;

    /** Метки своей постройки: в деревне или рядом с ней. */
    private static Set<String> своё(class_3218 мир, HomeGuess.HomeEstimate о) {
        Set<String> метки = new LinkedHashSet<>();
        double[] с = середина(о);
        // Probes at the zone's centre and bottom height.
        class_2338 где = class_2338.method_49637(с[0], о.зона().низ(), с[1]);
        Structures.StructureInfo игры = Structures.какая(мир, где);
        // Village label comes from a game structure tagged "деревня", from мир.method_19500 at the
        // probe, or from Structures.уДеревни within У_ДЕРЕВНИ blocks.
        if (игры != null && игры.метки().contains("деревня")
                || мир.method_19500(где) || Structures.уДеревни(мир, где, У_ДЕРЕВНИ)) {
            метки.add(СВОЙ_В_ДЕРЕВНЕ);
        }
        return метки;
    }

    /** Как устроено место; метки постройки добавляются в {@code постройка}. */
    private static Origin какУстроено(class_3218 мир, HomeGuess.HomeEstimate о,
                                      Set<String> постройка) {
        double[] с = середина(о);
        class_2338 где = class_2338.method_49637(с[0], о.зона().низ(), с[1]);
        Structures.StructureInfo игры = Structures.какая(мир, где);
        if (игры != null) {
            // Внутри постройки игры, но стены не природные — значит, строили сами.
            if (о.признаки().природные() < 0.5f) {
                постройка.addAll(своё(мир, о));
                return Origin.СТРОИТ;
            }
            постройка.addAll(игры.метки());
            return Origin.ЧУЖОЙ;
        }
        float чужие = о.признаки().чужие();
        // Same natural-minus-foreign split as milestone 1. Where milestone 1 would skip the zone,
        // this falls back to СТРОИТ.
        if (о.признаки().природные() - чужие >= 0.5f) return Origin.ПЕЩЕРА;
        if (чужие >= 0.5f) {
            постройка.add("чужая постройка");
            return Origin.ЧУЖОЙ;
        }
        return Origin.СТРОИТ;
    }

    /** Выбирает следующий пункт для сказа; зона, у которой стоит игрок, важнее. */
    private void вОчередь(class_3222 игрок, List<HomeGuess.HomeEstimate> рядом, long сейчас) {
        // Only zones matching a known place with a ready milestone compete. The first one wins
        // unless a later one is at the player while the current pick is not. Example: A ready and
        // away, B ready at the player, C ready at the player; the result is B.
        HomeGuess.HomeEstimate выбрал = null;
        Spot место = null;
        Milestone какой = null;
        boolean тамТы = false;
        for (HomeGuess.HomeEstimate о : рядом) {
            Spot м = место(о);
            Milestone п = м == null ? null : м.следующий(сейчас);
            if (п == null) continue;
            boolean ты = у(о.зона(), игрок);
            if (выбрал != null && (!ты || тамТы)) continue;
            выбрал = о;
            место = м;
            какой = п;
            тамТы = ты;
        }
        if (выбрал == null) return;
        // Другое место заменяет ждущее, только если игрок у нового и не у прежнего.
        if (ждёт != null && ждёт.место != место && (!тамТы || тыУПостройки(игрок))) return;
        Set<String> метки = new LinkedHashSet<>(место.метки);
        // Стены уже не природные — «чужой дом» перестроили сами.
        if (место.метки.contains(Origin.ЧУЖОЙ.слово) && выбрал.признаки().природные() < 0.5f) {
            метки = new LinkedHashSet<>();
            метки.add(Origin.СТРОИТ.слово);
            метки.addAll(своё(игрок.method_51469(), выбрал));
        }
        метки.add(выбрал.ступень().слово);
        ждёт = new Awaiting(какой, Collections.unmodifiableSet(метки), выбрал.зона(), место);
        пункт = какой;
    }

    /** Говорит ждущий пункт и снимает его с очереди. */
    public Utterance сказатьТебе(BoryaEntity who, Object чья) {
        // ждёт is cleared and the spoken tick stamped before the phrase is built. If the caller
        // later calls несказано, both are undone.
        if (ждёт == null) return null;
        Awaiting ж = ждёт;
        ждёт = null;
        ж.место.сказан[ж.пункт.ordinal()] = who.method_37908().method_8510();
        Lines.Фраза фраза = фраза(who, ж);
        // Clearing the cache after taking the phrase makes the next milestone of this place get a
        // fresh phrase.
        ж.место.готова = null;
        ж.место.готовПункт = null;
        List<Item> вещи = фраза.наВещи()
                ? новыеВещи(who.method_37908(), ж.зона, ж.место, who.method_33571()) : List.of();
        // The log line reads "реплики нет, молчит" when the phrase has no pieces; the bubble call
        // is still made.
        McFriend.LOGGER.info("Боря: дом — {}{} — {}{}",
                String.join(", ", ж.метки),
                ж.пункт == Milestone.ПОЧТИ ? " (почти дом)"
                        : ж.пункт == Milestone.ДОМ ? " (стало домом)" : "",
                фраза.куски().isEmpty() ? "реплики нет, молчит" : "«" + фраза.текст() + "»",
                фраза.наВещи() ? "; новых вещей " + вещи.size() : "");
        who.bubble().сказатьСЛицом(фраза, чья);
        последняя = фраза.текст();
        // The returned Utterance is what the caller hands to говорит, and to несказано if the line
        // was not heard.
        return new Utterance(фраза, вещи, ж.место, ж.пункт);
    }

    /** Заводит новое место с положенным пунктом 1 и пишет об этом в дневник. */
    private Spot событие(BoryaEntity who, HomeGuess.HomeEstimate о, Origin как,
                         Set<String> постройка, long сейчас, String почему) {
        // The Spot keeps the origin word plus structure labels; only the diary and метки copy also
        // get the current stage word.
        Set<String> своё = new LinkedHashSet<>();
        своё.add(как.слово);
        своё.addAll(постройка);
        Set<String> метки = new LinkedHashSet<>(своё);
        метки.add(о.ступень().слово);
        double[] середина = середина(о);
        Spot м = new Spot(середина[0], середина[1], Collections.unmodifiableSet(своё));
        м.положен[Milestone.НАЧАЛ.ordinal()] = true;
        м.ступень = о.ступень();
        места.add(м);
        // Resets the ПЕРЕРЫВ gap for both milestone 1 and the implicit starts in milestones 2 and
        // 3.
        последнее = сейчас;
        было = как;
        this.метки = Collections.unmodifiableSet(метки);
        who.diary().write(сейчас, ОБУСТРАИВАЕТ, String.join(", ", метки), "", 1, "",
                String.format(Locale.ROOT, "%s, у %.0f %.0f", почему, середина[0], середина[1]));
        return м;
    }

    /** Известное место для зоны или {@code null}. */
    private Spot место(HomeGuess.HomeEstimate о) {
        // First match wins, so when places overlap, the one created earliest is returned.
        double[] с = середина(о);
        for (Spot м : места)
            if (Math.hypot(м.x - с[0], м.z - с[1]) <= ТОТ_ЖЕ
                    || HomeGuess.внутри(о.зона(), м.x, м.z)) return м;
        return null;
    }

    /** У Бори уже есть дом, и эта зона не он. */
    private static boolean другойДом(BoryaEntity who, HomeGuess.HomeEstimate о) {
        HomeMemory.Home дом = who.дом().дом();
        // False when Borya has no home. Otherwise true only if the home point is more than ТОТ_ЖЕ
        // from the zone centre and outside the zone outline.
        return дом != null && Math.hypot(дом.x() - середина(о)[0], дом.z() - середина(о)[1]) > ТОТ_ЖЕ
                && !HomeGuess.внутри(о.зона(), дом.x(), дом.z());
    }

    /**
     * Поставленные игроком вещи в зоне, которые ещё не осмотрены или изменились.
     * Соседние клетки одного блока собираются в одну вещь; ближние к глазам идут первыми.
     */
    private static List<Item> новыеВещи(class_1937 level, Zones.Zone з, Spot место, class_243 глаза) {
        // Anything other than a class_3218 world yields no items.
        if (!(level instanceof class_3218 мир)) return List.of();
        Placed отметки = Placed.of(мир);
        Map<Long, class_2680> клетки = new LinkedHashMap<>();
        // Bounding box of the outline's vertices, used to limit the cell scan.
        double x0 = Double.MAX_VALUE, x1 = -Double.MAX_VALUE, z0 = Double.MAX_VALUE, z1 = -Double.MAX_VALUE;
        for (int i = 0; i < з.x().length; i++) {
            x0 = Math.min(x0, з.x()[i]);
            x1 = Math.max(x1, з.x()[i]);
            z0 = Math.min(z0, з.z()[i]);
            z1 = Math.max(z1, з.z()[i]);
        }
        class_2338.class_2339 p = new class_2338.class_2339();
        // y runs from низ inclusive to верх exclusive. A column is scanned only if its cell centre
        // lies inside the outline, and a cell is kept only if Placed marks it.
        for (int y = з.низ(); y < з.верх(); y++)
            for (int x = (int) Math.floor(x0); x < Math.ceil(x1); x++)
                for (int z = (int) Math.floor(z0); z < Math.ceil(z1); z++) {
                    if (!HomeGuess.внутри(з, x + 0.5, z + 0.5)) continue;
                    p.method_10103(x, y, z);
                    if (!отметки.есть(p)) continue;
                    class_2680 s = мир.method_8320(p);
                    // Keys are packed positions. LinkedHashMap keeps scan order, so grouping below
                    // starts from the lowest cells.
                    if (дляОсмотра(s)) клетки.put(p.method_10063(), s);
                }
        List<Item> вещи = new ArrayList<>();
        Set<Long> взяты = new HashSet<>();
        // Breadth-first fill over the six neighbours joins touching cells of the same block into
        // one item; взяты keeps each cell in exactly one item. Example: two adjacent cells of one
        // block give one item with two cells.
        for (Map.Entry<Long, class_2680> к : клетки.entrySet()) {
            if (!взяты.add(к.getKey())) continue;
            class_2248 блок = к.getValue().method_26204();
            List<Long> своя = new ArrayList<>();
            ArrayDeque<Long> очередь = new ArrayDeque<>();
            своя.add(к.getKey());
            очередь.add(к.getKey());
            while (!очередь.isEmpty()) {
                class_2338 тут = class_2338.method_10092(очередь.poll());
                for (class_2350 сторона : class_2350.values()) {
                    long рядом = тут.method_10093(сторона).method_10063();
                    class_2680 там = клетки.get(рядом);
                    if (там != null && там.method_26204() == блок && взяты.add(рядом)) {
                        своя.add(рядом);
                        очередь.add(рядом);
                    }
                }
            }
            int знак = знак(блок);
            long[] где = new long[своя.size()];
            double sx = 0, sy = 0, sz = 0;
            boolean новая = false;
            for (int i = 0; i < где.length; i++) {
                где[i] = своя.get(i);
                class_2338 клетка = class_2338.method_10092(где[i]);
                sx += клетка.method_10263() + 0.5;
                sy += клетка.method_10264() + 0.5;
                sz += клетка.method_10260() + 0.5;
                Integer был = место.осмотрено.get(где[i]);
                // An item counts as new if any of its cells was never recorded, or was recorded
                // with a different знак.
                новая |= был == null || был != знак;
            }
            // The item's position is the mean of its cell centres, e.g. cells at x 3 and 4 give x
            // 4.0.
            if (новая) вещи.add(new Item(new class_243(sx / где.length, sy / где.length, sz / где.length), где, знак));
        }
        // Sorted by method_1025 distance from глаза, nearest first.
        вещи.sort(Comparator.comparingDouble(в -> в.где().method_1025(глаза)));
        return вещи;
    }

    /** Блок, который стоит осматривать: мебель, двери и светящиеся блоки. */
    private static boolean дляОсмотра(class_2680 s) {
        // Blocks with the field_15479 tag are excluded before any other test.
        if (s.method_26164(class_3481.field_15479)) return false;
        // Kept if HomeGuess.мебель accepts the block, it is a class_2323, or method_26213 is above
        // zero.
        return HomeGuess.мебель(s) || s.method_26204() instanceof class_2323
                || s.method_26213() > 0;
    }

    /** Знак блока — хеш его идентификатора в реестре. */
    private static int знак(class_2248 блок) {
        // String.hashCode is fixed by the Java specification, so знак values stay comparable after
        // save and load.
        return class_7923.field_41175.method_10221(блок).toString().hashCode();
    }

    public void save(class_2487 tag) {
        class_2487 с = new class_2487();
        class_2499 список = new class_2499();
        for (Spot м : места) {
            class_2487 точка = new class_2487();
            точка.method_10549("x", м.x);
            точка.method_10549("z", м.z);
            class_2499 метки = new class_2499();
            for (String метка : м.метки) метки.add(class_2519.method_23256(метка));
            точка.method_10566("метки", метки);
            byte[] положен = new byte[м.положен.length];
            for (int i = 0; i < положен.length; i++) положен[i] = (byte) (м.положен[i] ? 1 : 0);
            точка.method_10570("положен", положен);
            // Звучащий сейчас пункт сохраняется как несказанный.
            long[] сказан = м.сказан.clone();
            // A milestone that is being spoken right now is stored as unspoken, so it is said
            // again after loading.
            if (звучит != null && звучит.место == м) сказан[звучит.пункт.ordinal()] = -1L;
            точка.method_10564("сказан", сказан);
            // Cells and signs are written as two parallel arrays in the same iteration order.
            long[] клетки = new long[м.осмотрено.size()];
            int[] знаки = new int[клетки.length];
            int k = 0;
            for (Map.Entry<Long, Integer> о : м.осмотрено.entrySet()) {
                клетки[k] = о.getKey();
                знаки[k] = о.getValue();
                k++;
            }
            точка.method_10564("осмотрено", клетки);
            точка.method_10539("знаки", знаки);
            точка.method_10544("отложено", м.отложено);
            // -1 stands for no stage; load ignores values outside the enum's range.
            точка.method_10567("ступень", (byte) (м.ступень == null ? -1 : м.ступень.ordinal()));
            список.add(точка);
        }
        с.method_10566("места", список);
        с.method_10544("последнее", последнее);
        tag.method_10566("СобытияДома", с);
    }

    /**
     * All stored ticks are capped at сейчас, so сейчас minus any of them is never negative. The
     * getter fields пункт, было, метки and последняя are not reset here.
     */
    public void load(class_2487 tag, long сейчас) {
        места.clear();
        выше.clear();
        домом.clear();
        ждёт = null;
        звучит = null;
        последнее = Long.MIN_VALUE / 2;
        // With no saved compound, the reset state above is the result.
        if (!tag.method_10545("СобытияДома")) return;
        class_2487 с = tag.method_10562("СобытияДома");

        // Старый формат: места, про которые пункт 1 уже сказан.
        class_2499 прежние = с.method_10554("объявлено", 10);
        // Places under объявлено get only milestone 1, laid and spoken at сейчас, so milestone 2
        // waits ПОСЛЕ_ПРЕДЫДУЩЕГО from load.
        for (int i = 0; i < прежние.size(); i++) {
            class_2487 точка = прежние.method_10602(i);
            Spot м = new Spot(точка.method_10574("x"), точка.method_10574("z"), Set.of());
            м.положен[Milestone.НАЧАЛ.ordinal()] = true;
            м.сказан[Milestone.НАЧАЛ.ordinal()] = сейчас;
            места.add(м);
        }
        class_2499 список = с.method_10554("места", 10);
        for (int i = 0; i < список.size(); i++) {
            class_2487 точка = список.method_10602(i);
            class_2499 метки = точка.method_10554("метки", 8);
            Set<String> своё = new LinkedHashSet<>();
            for (int k = 0; k < метки.size(); k++) своё.add(метки.method_10608(k));
            Spot м = new Spot(точка.method_10574("x"), точка.method_10574("z"),
                    Collections.unmodifiableSet(своё));
            // The presence of "положен" decides which record layout is read.
            if (точка.method_10545("положен")) {
                byte[] положен = точка.method_10547("положен");
                long[] сказан = точка.method_10565("сказан");
                for (int k = 0; k < м.положен.length; k++) {
                    // Shorter saved arrays leave the remaining milestones not laid and unspoken;
                    // negative ticks stay -1.
                    м.положен[k] = k < положен.length && положен[k] != 0;
                    м.сказан[k] = k < сказан.length && сказан[k] >= 0
                            ? Math.min(сказан[k], сейчас) : -1;
                }
                long[] клетки = точка.method_10565("осмотрено");
                int[] знаки = точка.method_10561("знаки");
                // Pairs are read only up to the shorter of the two arrays.
                for (int k = 0; k < клетки.length && k < знаки.length; k++)
                    м.осмотрено.put(клетки[k], знаки[k]);
                if (точка.method_10545("отложено")) {
                    м.отложено = Math.min(точка.method_10537("отложено"), сейчас);
                }
                int ступень = точка.method_10545("ступень")
                        ? точка.method_10571("ступень") : -1;
                if (ступень >= 0 && ступень < HomeGuess.HomeStage.values().length) {
                    м.ступень = HomeGuess.HomeStage.values()[ступень];
                }
            } else {
                // Старый формат записи места.
                long когда = точка.method_10537("первыйДосказан");
                м.положен[Milestone.НАЧАЛ.ordinal()] = true;
                // A negative первыйДосказан means milestone 1 was laid but not spoken.
                м.сказан[Milestone.НАЧАЛ.ordinal()] = когда < 0 ? -1 : Math.min(когда, сейчас);
                if (точка.method_10577("почти")) {
                    м.положен[Milestone.ПОЧТИ.ordinal()] = true;
                    // почти marks milestone 2 as both laid and spoken at load time.
                    м.сказан[Milestone.ПОЧТИ.ordinal()] = сейчас;
                }
            }
            места.add(м);
        }
        if (с.method_10545("последнее"))
            последнее = Math.min(с.method_10537("последнее"), сейчас);
    }

    /** Вещь, которая запускает пункт 1: кровать, сундук, печь или дверь. */
    private static boolean вещь(class_2680 state) {
        // Only these four block classes can start milestone 1 through a placed item.
        return state.method_26204() instanceof class_2244
                || state.method_26204() instanceof class_2281
                || state.method_26204() instanceof class_3708
                || state.method_26204() instanceof class_2323;
    }

    /** Зона, в которой стоит блок, или {@code null}. */
    private static HomeGuess.HomeEstimate зона(List<HomeGuess.HomeEstimate> рядом, class_2338 p) {
        // First zone in list order that contains the block wins.
        for (HomeGuess.HomeEstimate о : рядом) if (внутри(о, p)) return о;
        return null;
    }

    private static boolean внутри(HomeGuess.HomeEstimate о, class_2338 p) {
        // Height is checked against the zone's [низ, верх) range, and the plan position uses the
        // cell centre.
        return p.method_10264() >= о.зона().низ() && p.method_10264() < о.зона().верх()
                && HomeGuess.внутри(о.зона(), p.method_10263() + 0.5, p.method_10260() + 0.5);
    }

    /** Середина зоны: среднее её вершин по x и z. */
    private static double[] середина(HomeGuess.HomeEstimate о) {
        // Plain mean of the vertices rather than the area centroid. Example: square 0,0 10,0 10,10
        // 0,10 gives 5,5. With no vertices it stays 0,0.
        double cx = 0, cz = 0;
        int n = о.зона().x().length;
        for (int i = 0; i < n; i++) {
            cx += о.зона().x()[i] / n;
            cz += о.зона().z()[i] / n;
        }
        return new double[]{cx, cz};
    }

}
