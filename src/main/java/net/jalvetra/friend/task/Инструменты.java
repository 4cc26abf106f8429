/*
 * Decides what the companion does with tools a player drops for it: which to keep, which to hand
 * back, and what to say. Gifts enter the waiting queue through подобрал or searchStray. тик then
 * picks the moment and mode to answer and calls безРуки, which runs выбрать, принять, кинуть and
 * finally ответить. выбрать matches each gift to a stack the companion holds, ranks it against its
 * own tools of that kind and builds one Выбор for the whole batch. принять empties the batch from
 * the queue and starts per-kind cooldowns, and кинуть throws the returns toward the giver.
 * сохранить and прочитать persist the cooldowns and the held-apart items; items read from a save
 * are parsed and dropped on the next тик.
 */
package net.jalvetra.friend.task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.drop.Drops;
import net.jalvetra.friend.drop.Toss;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.entity.ToolInventory;
import net.jalvetra.friend.item.КиркаХозяйки;
import net.jalvetra.friend.mind.Settings;
import net.jalvetra.friend.skills.OpenSkills;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.wood.Request;
import net.minecraft.class_1277;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1831;
import net.minecraft.class_1834;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3489;
import net.minecraft.class_7225;

/**
 * Инструменты, которые игрок дал Боре: оставить ли их себе или вернуть, и что при этом сказать.
 */
public final class Инструменты {

    /**
     * Род инструмента; {@code имя} идёт в ключи фраз и сохранения.
     */
    public enum Род {
        /**
         * имя goes into Lines.подарок keys and is the key under "Фраза" in сохранить and
         * прочитать, so changing it loses saved cooldowns for that kind.
         */
        КИРКА("pickaxe"), ТОПОР("axe"), ЛОПАТА("shovel"), МОТЫГА("hoe"), УДОЧКА("rod");

        final String имя;

        Род(String имя) {
            this.имя = имя;
        }
    }

    /** Перерыв между фразами об одном роде, в тиках. */
    public static final long ПЕРЕРЫВ = 1200L;
    /** Брошенные не дальше этого друг от друга (в тиках) — одна пачка. */
    static final int ВМЕСТЕ = 30;
    /** Сколько ждать, пока руки освободятся, прежде чем признать занятость. */
    static final int СОБРАТЬ = 12;
    /** Сколько ждать протянутой руки, прежде чем решить без неё. */
    static final int ЖДЁТ_РУКИ = 60;
    /** Предел, ниже которого вещь считается совсем убитой. */
    static final double ПОЧТИ = 0.1;
    /**
     * Radius passed to враги().рядом in молча; while an enemy is that close, every gift is settled
     * silently.
     */
    static final double ЗЛЫЕ_БЛИЖЕ = 16.0;

    /** Чем кончился разбор одного подарка. */
    enum Итог {
        СПАСИБО, ЗАПАС, ТРЕТИЙ, ЛУЧШЕ_ЗАПАСНОГО, ЛУЧШЕ_В_ДЕЛЕ, НЕ_ПО_СИЛАМ, УДОЧКА, НЕКУДА;

        /** Оставил ли Боря подарок себе. */
        boolean оставил() {
            // The four outcomes where the gift ends up among the companion's own tools; выбрать
            // uses this to choose the group line and the almost-broken line.
            return this == СПАСИБО || this == ЗАПАС || this == ЛУЧШЕ_ЗАПАСНОГО || this == ЛУЧШЕ_В_ДЕЛЕ;
        }

        /** Придётся ли что-то отдать обратно. */
        boolean держи() {
            // ЛУЧШЕ_ЗАПАСНОГО is both kept and returning, because keeping the gift pushes the
            // worst existing spare out; the other four return the gift itself.
            return this == ТРЕТИЙ || this == ЛУЧШЕ_ЗАПАСНОГО
                    || this == НЕ_ПО_СИЛАМ || this == УДОЧКА || this == НЕКУДА;
        }
    }

    /** В каком положении Боря отвечает на подарок. */
    enum Режим {
        РУКА,
        /** занят другим делом */
        ЗАНЯТ,
        /** идёт за игроком */
        НА_ХОДУ,
        /** решает, не дождавшись руки */
        БЕЗ_РУКИ,
        /** беда или враги рядом — без фраз */
        МОЛЧА
    }

    /** Инструмент, ждущий протянутой руки. {@code некуда} — мешок полон, класть некуда. */
    record Подарок(class_1799 что, Род род, class_1657 от, long брошен, long взял, boolean некуда) {
    }

    /** Что вернуть. {@code некуда} — вещь держится отдельно от мешка. */
    record Возврат(class_1799 что, boolean некуда) {}

    /** Решение по пачке: фраза, метки и что вернуть. */
    record Выбор(net.minecraft.class_2960 вид, Set<String> метки,
                 class_1799 вРуке, boolean смотретьНаВещь, boolean держи,
                 List<Возврат> обратно, List<Подарок> пачка, Set<Род> роды,
                 class_1657 от, List<class_1799> неПоСилам, String словами) {
    }

    /**
     * Gifts in arrival order; the first one anchors the batch in bunch, and its взял tick drives
     * every timeout in тик and ждётРуку.
     */
    private final List<Подарок> waiting = new ArrayList<>();
    /** Которые положить некуда, пока не нашлось карманов — чтобы вернуть. */
    private final List<class_1799> unplaced = new ArrayList<>();
    /** Прочитанные из сохранения вещи — кинуть при первом тике. */
    private final List<class_1799> restored = new ArrayList<>();
    /**
     * Raw list read by прочитать, parsed only in тик because registries come from the entity;
     * сохранить writes a copy of it if saving happens before that first tick.
     */
    private net.minecraft.class_2499 savedItems;
    /** Когда каждый род сказал свою. Кулдаун на повтор — и переживает перезагрузку. */
    private final Map<Род, Long> lastSpokenAt = new EnumMap<>(Род.class);
    /**
     * Captured on every тик; until then сохранить cannot encode unplaced or restored items.
     */
    private class_7225.class_7874 registries;
    /** Столько тиков после настоящего дела подбор ещё считается занятостью. */
    static final int ЗАНЯТ_НЕДАВНО = 200;

    /** Какой это род, или {@code null}, если не наш и разбирать нечего. */
    public static Род род(class_1799 s) {
        // Empty input gives null; after that the first matching tag wins, so the check order
        // decides the kind of anything carrying several tags.
        if (s.method_7960()) {
            return null;
        }
        if (s.method_31573(class_3489.field_42614)) {
            return Род.КИРКА;
        }
        if (s.method_31573(class_3489.field_42612)) {
            return Род.ТОПОР;
        }
        if (s.method_31573(class_3489.field_42615)) {
            return Род.ЛОПАТА;
        }
        if (s.method_31573(class_3489.field_42613)) {
            return Род.МОТЫГА;
        }
        // The rod is recognised by a single item comparison, not by a tag.
        return s.method_31574(class_1802.field_8378) ? Род.УДОЧКА : null;
    }

    /**
     * Разбирать ли этот предмет: топор, которого Боря сам ждёт для рубки, — нет.
     */
    public static boolean судить(BoryaEntity who, class_1799 s) {
        Род р = род(s);
        return р != null && !(р == Род.ТОПОР && ждётТопор(who));
    }

    /** Ждёт ли Боря топор по просьбе о дровах. */
    static boolean ждётТопор(BoryaEntity who) {
        Request р = who.дрова();
        // True only while the wood request sits at step ТОПОР and its question is exactly "топор";
        // axes then bypass gift handling entirely.
        return р != null && р.шаг == Request.Step.ТОПОР && "топор".equals(р.вопрос);
    }

    /** Беда или враг поблизости. */
    static boolean молча(BoryaEntity who) {
        return Flowers.беда(who) || who.враги().рядом(who, ЗЛЫЕ_БЛИЖЕ);
    }

    /**
     * Можно ли сейчас ответить на подарок: свободен, не строит и не подбирает сразу после
     * другого дела.
     */
    boolean свободен(BoryaEntity who) {
        // Answering is allowed if free or standing on its own, not while a Блоки task runs, and
        // during Pickup only once more than ЗАНЯТ_НЕДАВНО ticks have passed since busyAt. Example:
        // busyAt 1000, pickup at 1150 gives 150, which does not count as free; at 1201 it does.
        // busyAt starts at Long.MIN_VALUE / 2 so the subtraction cannot overflow before any real
        // work.
        return (Flowers.свободен(who) || Follow.самСтоит(who))
                && !(who.tasks().current() instanceof BlocksTask)
                && (!(who.tasks().current() instanceof Pickup)
                || who.method_37908().method_8510() - busyAt > ЗАНЯТ_НЕДАВНО);
    }

    /** Когда Боря последний раз был занят настоящим делом. */
    private long busyAt = Long.MIN_VALUE / 2;
    /** Ключ последней показанной подсказки. */
    public static volatile String последняяПодсказка;

    /**
     * Запоминает время, когда Боря занят делом, а не подбором или ответом на подарок.
     */
    private void rememberTask(BoryaEntity who) {
        Task дело = who.tasks().current();
        // Gift handling itself, following, grumbling or yielding, and danger never stamp busyAt,
        // so only real work makes a later pickup count as busy.
        if (дело != null && (!Flowers.свободен(who) || дело instanceof BlocksTask)
                && !(дело instanceof Pickup) && !(дело instanceof InstrumentTask)
                && !(дело instanceof ReceivedItemTask) && !(дело instanceof ReturnTask)
                && !(дело instanceof FishTask) && !(дело instanceof Follow)
                && !shouldWait(who) && !молча(who)) {
            busyAt = who.method_37908().method_8510();
        }
    }

    /** Идёт за игроком, а не стоит рядом. */
    private static boolean isOnTheWay(BoryaEntity who) {
        return who.tasks().current() instanceof Follow && !Follow.стоитСТобой(who);
    }

    /** Ворчит или уступает. */
    private static boolean shouldWait(BoryaEntity who) {
        Task дело = who.tasks().current();
        return дело instanceof Grumble || дело instanceof YieldToBuilder;
    }

    /**
     * A kind with no recorded line is never on break. Example: spoke at 5000, so at 6100 the gap
     * is 1100 < 1200 and it stays on break; at 6200 it is free.
     */
    private boolean onBreak(Род род, long сейчас) {
        Long было = lastSpokenAt.get(род);
        return было != null && сейчас - было < ПЕРЕРЫВ;
    }

    /** Сбрасывает перерывы фраз. */
    public void безПерерыва() {
        lastSpokenAt.clear();
    }

    /**
     * Записывает подобранный инструмент от игрока; без дарителя не записывает.
     */
    public void подобрал(BoryaEntity who, Drops.Taken взятое) {
        // A pickup without a giver, a non-tool, or an axe during the wood request is ignored.
        Род род = род(взятое.what());
        if (род == null || взятое.from() == null || (род == Род.ТОПОР && ждётТопор(who))) {
            return;
        }
        long сейчас = who.method_37908().method_8510();
        // брошен is computed back from the item's age to the tick it was thrown, which is what
        // bunch groups by; взял is the pickup tick used for the timeouts.
        waiting.add(new Подарок(взятое.what().method_46651(1),
                род, взятое.from(), сейчас - взятое.возраст(), сейчас, false));
        McFriend.LOGGER.info("Боря: инструмент {} от тебя — поднял",
                взятое.what().method_7909());
    }

    /**
     * Кидает вещи после загрузки, ищет лежащие инструменты и отвечает на ждущие, когда пора.
     */
    public void тик(BoryaEntity who) {
        registries = who.method_56673();
        if (savedItems != null) {
            // Entries that fail to parse are skipped silently.
            for (int i = 0; i < savedItems.size(); i++) {
                net.minecraft.class_1799.method_57360(registries, savedItems.method_10602(i))
                        .ifPresent(restored::add);
            }
            savedItems = null;
        }
        if (!restored.isEmpty()) {
            // Items are dropped at a player found within 32.0 of the companion, or at its own
            // position if none is found.
            class_1657 ты = who.method_37908().method_18460(who, 32.0);
            for (class_1799 s : restored) {
                Toss.подНоги(who, s, ты != null ? ты.method_19538() : who.method_19538());
            }
            McFriend.LOGGER.info("Боря: инструменты — вышел из игры, не кинув {} шт., кинул сейчас",
                    restored.size());
            restored.clear();
        }
        rememberTask(who);

        // Лежащие инструменты ищет раз в 10 тиков.
        if (who.field_6012 % 10 == 5) {
            searchStray(who);
        }

        // While an Инструмент task is current, the hand exchange is already running, so no timer
        // may settle the batch under it.
        if (waiting.isEmpty() || who.tasks().current() instanceof InstrumentTask) {
            return;
        }
        long сейчас = who.method_37908().method_8510();
        Подарок первый = waiting.get(0);

        if (молча(who)) {
            безРуки(who, Режим.МОЛЧА);
            return;
        }

        // If every kind in the batch is on break there is nothing to say, so waiting for a hand
        // would only delay the returns.
        if (allOnBreak(сейчас)) {
            безРуки(who, Режим.БЕЗ_РУКИ);
            return;
        }
        // When busy but not grumbling or yielding, it waits СОБРАТЬ ticks after the first pickup
        // so the batch can fill. Example: picked at 100, answered at 112 as НА_ХОДУ when following
        // and walking, else ЗАНЯТ.
        if (!свободен(who) && !shouldWait(who)) {
            if (сейчас - первый.взял() >= СОБРАТЬ) {
                безРуки(who, isOnTheWay(who) ? Режим.НА_ХОДУ : Режим.ЗАНЯТ);
            }
            return;
        }
        // When free it waits for a held-out hand up to ЖДЁТ_РУКИ; picked at 100, it settles
        // without one at tick 161.
        if (сейчас - первый.взял() > ЖДЁТ_РУКИ) {
            безРуки(who, Режим.БЕЗ_РУКИ);
        }
    }

    /**
     * Ждёт ли Боря руки, чтобы ответить на подарок.
     */
    boolean ждётРуку(BoryaEntity who) {
        if (waiting.isEmpty() || молча(who) || ждётТопор(who)) {
            return false;
        }
        long сейчас = who.method_37908().method_8510();
        // Mirrors the branches in тик: a hand is awaited only within ЖДЁТ_РУКИ ticks of the first
        // pickup, and only if some kind in the batch may still speak.
        return сейчас - waiting.get(0).взял() <= ЖДЁТ_РУКИ && !allOnBreak(сейчас);
    }

    private boolean allOnBreak(long сейчас) {
        // bunch always contains the first gift, so with a non-empty queue this checks at least one
        // kind; callers check that waiting is not empty.
        for (Подарок п : bunch()) {
            if (!onBreak(п.род(), сейчас)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Подарки, брошенные вместе с первым, — одна пачка.
     */
    private List<Подарок> bunch() {
        // Grouping is by distance from the first gift only, so it is not chained. Example: gifts
        // thrown at 0, 25 and 50 give a batch of 0 and 25, and 50 waits for the next round.
        Подарок первый = waiting.get(0);
        List<Подарок> пачка = new ArrayList<>();
        for (Подарок п : waiting) {
            if (Math.abs(п.брошен() - первый.брошен()) <= ВМЕСТЕ) {
                пачка.add(п);
            }
        }
        return пачка;
    }

    /** Отвечает на пачку, не дожидаясь руки. */
    void безРуки(BoryaEntity who, Режим режим) {
        // выбрать returns null only when the queue is empty, so clearing here just keeps the state
        // consistent.
        Выбор выбор = выбрать(who, режим);
        if (выбор == null) {
            waiting.clear();
            return;
        }
        // принять must run first: it removes the batch and stamps cooldowns before items are
        // thrown and the line is played.
        принять(who, выбор, режим);
        кинуть(who, выбор);
        if (выбор.вид() != null) {
            who.ответить(выбор.вид(), выбор.от(), выбор.метки());
        }
    }

    /**
     * Подбирает лежащие инструменты от игрока, которые в мешок не влезут, чтобы подержать и
     * вернуть.
     */
    private void searchStray(BoryaEntity who) {
        // Stays quiet about stray tools while an axe is awaited or danger is near.
        if (ждётТопор(who) || молча(who)) {
            return;
        }
        long сейчас = who.method_37908().method_8510();
        double рука = Settings.get().pickupReach();
        for (class_1542 e : who.method_37908().method_8390(class_1542.class,
                who.method_5829().method_1009(рука, 0.5, рука),
                в -> в.method_5805() && Drops.ОТЛЕЖАВШЕЕСЯ.test(в)
                        && Drops.notFrom(who).test(в)
                        && в.method_24921() instanceof class_1657
                        && род(в.method_6983()) != null
                        && !who.цветокМусор(в))) {
            class_1799 лежит = e.method_6983();
            Род род = род(лежит);
            // Tools that would fit in the bag, tools of a kind on cooldown, and tools whose owner
            // is not a player are left lying.
            boolean влезет = !(who.bag() instanceof class_1277 мешок) || мешок.method_27070(лежит);
            if (влезет || onBreak(род, сейчас) || !(e.method_24921() instanceof class_1657 от)) {
                continue;
            }
            // A copy is taken before the entity is discarded. That same object goes into unplaced
            // and into the gift, and выбрать and toss later match it by reference.
            class_1799 взял = лежит.method_7972();
            who.method_6103(e, взял.method_7947());
            e.method_31472();
            unplaced.add(взял);
            waiting.add(new Подарок(взял, род, от,
                    сейчас - e.method_6985(), сейчас, true));
            McFriend.LOGGER.info("Боря: инструмент {} от тебя — класть некуда, мешок полон: подержу и верну",
                    взял.method_7909());
        }
    }

    /**
     * Свои инструменты этого рода: в руке и в мешке.
     */
    private static List<class_1799> findOwned(BoryaEntity who, Род род) {
        // Order is the main hand first, then bag slots by index; выбрать ranks after sorting, so
        // the order only affects which equal stack a gift claims.
        List<class_1799> все = new ArrayList<>();
        if (род(who.method_6047()) == род) {
            все.add(who.method_6047());
        }
        for (int i = 0; i < who.bag().method_5439(); i++) {
            class_1799 s = who.bag().method_5438(i);
            if (род(s) == род) {
                все.add(s);
            }
        }
        return все;
    }

    private static int weightOf(class_1799 s) {
        return ToolInventory.весИнструмента(s);
    }

    /**
     * Прочности осталось меньше десятой доли.
     */
    static boolean почти(class_1799 s) {
        // Only for damageable items with a positive maximum. Example: maximum 250 and damage 230
        // leave 20 < 25, so true; damage 225 leaves 25, which is not below 25.
        return s.method_7963() && s.method_7936() > 0
                && s.method_7936() - s.method_7919() < ПОЧТИ * s.method_7936();
    }

    /** Решает кучу целиком и возвращает одну фразу на весь ворох. */
    Выбор выбрать(BoryaEntity who, Режим режим) {
        if (waiting.isEmpty()) {
            return null;
        }
        long сейчас = who.method_37908().method_8510();
        List<Подарок> пачка = bunch();

        // One list per kind, filled lazily and shared by all gifts of that kind, so claims,
        // sorting and removals below all act on the same list.
        Map<Род, List<class_1799>> было = new EnumMap<>(Род.class);

        // Каждому подарку — своя вещь у Бори, одна вещь не на двоих.
        Map<Подарок, class_1799> чьё = new IdentityHashMap<>();
        Set<class_1799> поднято = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Подарок п : пачка) {
            // A held-apart gift can only match its own object in unplaced; if toss already removed
            // it, the gift stays unmatched.
            if (п.некуда()) {
                // Держится отдельно от мешка.
                for (class_1799 s : unplaced) {
                    if (s == п.что()) {
                        чьё.put(п, s);
                    }
                }
                continue;
            }
            for (class_1799 s : было.computeIfAbsent(п.род(), р -> findOwned(who, р))) {
                if (!поднято.contains(s) && class_1799.method_31577(s, п.что())) {
                    поднято.add(s);
                    чьё.put(п, s);
                    break;
                }
            }
        }
        // After this, было holds only the tools owned before the gifts, which is what the ranking
        // compares against.
        for (List<class_1799> все : было.values()) {
            все.removeIf(поднято::contains);
        }

        Map<Подарок, Итог> итоги = new IdentityHashMap<>();
        List<Возврат> обратно = new ArrayList<>();
        List<class_1799> неПоСилам = new ArrayList<>();
        StringBuilder словами = new StringBuilder();

        for (Подарок п : пачка) {
            class_1799 s = чьё.get(п);
            // An unmatched gift gets no outcome, no return and no line, yet принять still drops it
            // from the queue with the batch.
            if (s == null) {
                continue;
            }
            Итог итог;
            // Check order matters: a rod is always returned, then skill, then a full bag, and only
            // then is the gift ranked.
            if (п.род() == Род.УДОЧКА) {
                итог = Итог.УДОЧКА;
            } else if (!ToolInventory.поСилам(s)) {
                итог = Итог.НЕ_ПО_СИЛАМ;
                неПоСилам.add(s);
            } else if (п.некуда()) {
                итог = Итог.НЕКУДА;
            } else {
                // Sorted heaviest first on every gift, because earlier gifts may have added to or
                // removed from the list. Example: own weights [5, 3]. A gift of 6 gives
                // ЛУЧШЕ_В_ДЕЛЕ, 4 gives ЛУЧШЕ_ЗАПАСНОГО, 2 gives ТРЕТИЙ, and an empty list gives
                // СПАСИБО.
                List<class_1799> свои = было.get(п.род());
                свои.sort(Comparator.comparingInt(Инструменты::weightOf).reversed());
                int n = свои.size();
                int в = weightOf(s);
                if (n == 0) {
                    итог = Итог.СПАСИБО;
                } else if (в > weightOf(свои.get(0))) {
                    итог = Итог.ЛУЧШЕ_В_ДЕЛЕ;
                } else if (n == 1) {
                    итог = Итог.ЗАПАС;
                } else if (в > weightOf(свои.get(1))) {
                    итог = Итог.ЛУЧШЕ_ЗАПАСНОГО;
                } else {
                    итог = Итог.ТРЕТИЙ;
                }

                // A third-best gift is handed straight back.
                if (итог == Итог.ТРЕТИЙ) {
                    обратно.add(new Возврат(s, false));
                } else {
                    // With two or more owned tools, keeping the gift means returning the lightest
                    // one that is not the hostess pickaxe; if all of them are, nothing is returned
                    // and the list grows.
                    if (n >= 2) {
                        // Кирку хозяйки не отдаёт — возвращает худший из остальных
                        int худший = n - 1;
                        while (худший >= 0 && КиркаХозяйки.она(свои.get(худший))) {
                            худший--;
                        }
                        if (худший >= 0) {
                            обратно.add(new Возврат(свои.remove(худший), false));
                        }
                    }
                    // Adding the gift lets a second gift of the same kind in the batch be ranked
                    // against the updated set.
                    свои.add(s);
                }
            }

            // Эти всегда возвращаются
            if (итог == Итог.УДОЧКА || итог == Итог.НЕ_ПО_СИЛАМ || итог == Итог.НЕКУДА) {
                // The некуда flag is passed on so toss takes the item from unplaced instead of
                // searching the bag.
                обратно.add(new Возврат(s, п.некуда()));
            }
            итоги.put(п, итог);
            словами.append(s.method_7909()).append(' ').append(итог)
                    .append(onBreak(п.род(), сейчас) ? " (перерыв)" : "").append("; ");
        }

        // All returns and the line go to the giver of the first gift, even if later gifts in the
        // batch came from someone else.
        class_1657 от = пачка.get(0).от();

        // In silence only held-apart items are thrown back; everything else stays in the bag, no
        // hint is sent, and the empty kind set starts no cooldown.
        if (режим == Режим.МОЛЧА) {
            // Молча возвращает только то, что держал отдельно от мешка.
            обратно.removeIf(в -> !в.некуда());
            неПоСилам.clear();
            return new Выбор(null, Set.of(), class_1799.field_8037, false, false, обратно, пачка, Set.of(), от,
                    неПоСилам, словами.toString());
        }

        // Говорит только о родах не на перерыве.
        List<Подарок> громкие = new ArrayList<>();
        // Only gifts that got an outcome and whose kind is off cooldown can be spoken about.
        for (Подарок п : пачка) {
            if (итоги.containsKey(п) && !onBreak(п.род(), сейчас)) {
                громкие.add(п);
            }
        }

        // Nothing to say: returns still happen, but no line, no tags and no cooldown.
        if (громкие.isEmpty()) {
            return new Выбор(null, Set.of(), class_1799.field_8037, false, false, обратно, пачка, Set.of(), от,
                    неПоСилам, словами.toString());
        }

        // Insertion order keeps the kinds in gift order; принять stamps a cooldown for each of
        // them.
        Set<Род> роды = new LinkedHashSet<>();
        boolean оставил = false;
        for (Подарок п : громкие) {
            роды.add(п.род());
            оставил |= итоги.get(п).оставил();
        }

        Подарок г = громкие.get(0);
        class_1799 его = чьё.get(г);
        Итог итог = итоги.get(г);

        // Several audible gifts with at least one kept get a single group line, the busy variant
        // in ЗАНЯТ.
        if (громкие.size() >= 2 && оставил) {
            return new Выбор(режим == Режим.ЗАНЯТ
                    ? Lines.ПОДАРОК_ЗАНЯТ : Lines.ПОДАРОК_МНОГО, Set.of(), его, false, false, обратно, пачка, роды, от,
                    неПоСилам, словами.toString());
        }

        if (режим == Режим.ЗАНЯТ && итог.оставил()) {
            return new Выбор(Lines.ПОДАРОК_ЗАНЯТ, Set.of(), его, false, false,
                    обратно, пачка, роды, от, неПоСилам, словами.toString());
        }

        // A kept tool that is almost broken gets its own line before the per-outcome one.
        if (итог.оставил() && почти(его)) {
            return new Выбор(Lines.ПОДАРОК_ПОЧТИ, Set.of(), его, false, false,
                    обратно, пачка, роды, от, неПоСилам, словами.toString());
        }

        // The companion looks at the item when the gift itself goes back; for ЛУЧШЕ_ЗАПАСНОГО the
        // gift is kept and a different tool is returned.
        boolean наВещь = итог.держи() && итог != Итог.ЛУЧШЕ_ЗАПАСНОГО;
        return new Выбор(pickReaction(г.род(), итог), tagsFor(г.род(), итог, его),
                его, наВещь, итог.держи(), обратно, пачка, роды, от, неПоСилам, словами.toString());
    }

    private static class_2960 pickReaction(Род род, Итог итог) {
        // Each kept or returned outcome maps to a per-kind key built from имя; the shovel has a
        // separate line for lacking the skill, and the rod and full-bag lines are shared by all
        // kinds.
        return switch (итог) {
            case СПАСИБО -> Lines.подарок(род.имя, "thanks");
            case ЗАПАС -> Lines.подарок(род.имя, "spare");
            case ТРЕТИЙ -> Lines.подарок(род.имя, "third");
            case ЛУЧШЕ_ЗАПАСНОГО -> Lines.подарок(род.имя, "better_spare");
            case ЛУЧШЕ_В_ДЕЛЕ -> Lines.подарок(род.имя, "better_main");
            case НЕ_ПО_СИЛАМ -> род == Род.ЛОПАТА ? Lines.ЛОПАТА_НЕ_УМЕЮ
                    : Lines.подарок(род.имя, "too_good");
            case УДОЧКА -> Lines.ПОДАРОК_УДОЧКА;
            case НЕКУДА -> Lines.ПОДАРОК_НЕКУДА;
        };
    }

    private static Set<String> tagsFor(Род род, Итог итог, class_1799 что) {
        // The material adjective is masculine only for the axe and feminine for the other kinds;
        // any material not matched by the first five checks falls to the last word.
        if (итог == Итог.НЕ_ПО_СИЛАМ && что.method_7909() instanceof class_1831 t) {
            boolean он = род == Род.ТОПОР;
            String материал = t.method_8022() == class_1834.field_8922 ? (он ? "деревянный" : "деревянная")
                    : t.method_8022() == class_1834.field_8927 ? (он ? "каменный" : "каменная")
                    : t.method_8022() == class_1834.field_8923 ? (он ? "железный" : "железная")
                    : t.method_8022() == class_1834.field_8929 ? (он ? "золотой" : "золотая")
                    : t.method_8022() == class_1834.field_8930 ? (он ? "алмазный" : "алмазная")
                    : (он ? "незеритовый" : "незеритовая");
            return род == Род.ЛОПАТА ? Set.of("лопата", материал) : Set.of(материал);
        }
        return Set.of();
    }

    void принять(BoryaEntity who, Выбор выбор, Режим режим) {
        long сейчас = who.method_37908().method_8510();
        // The whole batch leaves the queue, including gifts that got no outcome.
        waiting.removeAll(выбор.пачка());
        for (Род р : выбор.роды()) {
            lastSpokenAt.put(р, сейчас);
        }
        // With no line, and not in silence, the answer is a gesture through eyes().выходка.
        if (выбор.вид() == null && режим != Режим.МОЛЧА) {
            // Без фразы — ответ глазами
            who.eyes().выходка(9, 1.5F);
        }
        for (class_1799 s : выбор.неПоСилам()) {
            Род р = род(s);
            // The pickaxe hint depends on state: whether OpenSkills.шахта() allows the branch and
            // whether Кирка.умеет(); every other kind that is too good falls through to the axe
            // key.
            String ключ = р == Род.ЛОПАТА ? "mcfriend.gear.no_shovel"
                    : р == Род.МОТЫГА ? "mcfriend.gear.no_hoe"
                    : р == Род.КИРКА ? !OpenSkills.шахта() ? "mcfriend.gear.no_pickaxe_branch"
                    : !Кирка.умеет() ? "mcfriend.gear.no_pickaxe_learn" : "mcfriend.gear.no_pickaxe"
                    : "mcfriend.gear.no_axe";
            // The key is kept in a static volatile field so the last hint can be read from outside
            // this instance.
            последняяПодсказка = ключ;
            выбор.от().method_7353(net.minecraft.class_2561.method_43471(ключ)
                    .method_27692(net.minecraft.class_124.field_1080), false);
        }
        McFriend.LOGGER.info("Боря: инструменты, {} — {}фраза {}, обратно {} шт.",
                режим, выбор.словами(), выбор.вид() == null ? "молча" : выбор.вид().method_12832(), выбор.обратно().size());
    }

    void кинуть(BoryaEntity who, Выбор выбор) {
        for (Возврат в : выбор.обратно()) {
            toss(who, в, выбор.от());
        }
    }

    /**
     * Without a giver, returns land at the companion's own position.
     */
    private void toss(BoryaEntity who, Возврат в, class_1657 от) {
        class_1799 s = в.что();
        class_243 куда = от != null ? от.method_19538() : who.method_19538();
        // Держалась отдельно от мешка — кинуть, если ещё у него
        if (в.некуда()) {
            // Removal by reference makes each held-apart item throwable only once, even if the
            // batch is settled twice.
            if (unplaced.removeIf(x -> x == s)) {
                Toss.подНоги(who, s, куда);
            }
            return;
        }
        // The exact object is searched first; if it is not found, the fallback takes any stack
        // that compares equal.
        class_1799 взято = takeOut(who, s, true);
        if (взято.method_7960()) {
            взято = takeOut(who, s, false);
        }
        if (!взято.method_7960()) {
            Toss.подНоги(who, взято, куда);
        }
    }

    private class_1799 takeOut(BoryaEntity who, class_1799 s, boolean та) {
        class_1799 вРуке = who.method_6047();
        // та = true matches by reference and false uses the item comparison; the hand is checked
        // before the bag.
        if (та ? вРуке == s : class_1799.method_31577(вРуке, s)) {
            who.method_6122(net.minecraft.class_1268.field_5808, class_1799.field_8037);
            return вРуке;
        }
        for (int i = 0; i < who.bag().method_5439(); i++) {
            class_1799 там = who.bag().method_5438(i);
            if (!там.method_7960() && (та ? там == s : class_1799.method_31577(там, s))) {
                who.bag().method_5447(i, class_1799.field_8037);
                return там;
            }
        }
        // class_1799.field_8037 means nothing matched; toss tests it with method_7960.
        return class_1799.field_8037;
    }

    public void сохранить(class_2487 тег) {
        class_2487 и = new class_2487();
        class_2487 когда = new class_2487();
        for (var одно : lastSpokenAt.entrySet()) {
            когда.method_10544(одно.getKey().имя, одно.getValue());
        }
        и.method_10566("Фраза", когда);
        // Items still unparsed from a load are carried over as a copy, so saving twice before the
        // first tick keeps them.
        net.minecraft.class_2499 вещи = savedItems != null ? savedItems.method_10612() : new net.minecraft.class_2499();
        if (registries != null) {
            for (class_1799 s : unplaced) {
                if (!s.method_7960()) {
                    вещи.add(s.method_57358(registries));
                }
            }
            for (class_1799 s : restored) {
                if (!s.method_7960()) {
                    вещи.add(s.method_57358(registries));
                }
            }
        }
        // The "Некуда" entry is written only when something is pending, and прочитать then treats
        // it as absent.
        if (!вещи.isEmpty()) {
            и.method_10566("Некуда", вещи);
        }
        тег.method_10566("Инструменты", и);
    }

    public void прочитать(class_2487 тег) {
        class_2487 и = тег.method_10562("Инструменты");
        class_2487 когда = и.method_10562("Фраза");
        // All in-memory gifts are cleared; only cooldowns and the raw item list survive a load,
        // and тик throws those items on its next run.
        lastSpokenAt.clear();
        for (Род р : Род.values()) {
            if (когда.method_10545(р.имя)) {
                lastSpokenAt.put(р, когда.method_10537(р.имя));
            }
        }
        waiting.clear();
        unplaced.clear();
        restored.clear();
        savedItems = и.method_10545("Некуда") ? и.method_10554("Некуда", 10).method_10612() : null;
    }
}
