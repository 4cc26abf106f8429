/*
 * Lets Borya find, build, place, load, fuel, empty and pick up a furnace for smelting raw iron,
 * all as static helpers over a server world and Borya's bag. A target furnace is chosen first (the
 * one already smelting, his own, or the nearest free one near home), then input and fuel are
 * topped up so the fire covers every queued smelt at 200 ticks each. Ingots are later moved back
 * into the bag, and the same furnace can be taken back as an item. A static map shared by all
 * worlds remembers who broke a furnace and when, so later code can ask within 200 ticks.
 */
package net.jalvetra.friend.task;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.box.Box;
import net.jalvetra.friend.drop.Toss;
import net.jalvetra.friend.entity.BoryaEntity;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1720;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2363;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_2609;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_4076;
import net.minecraft.class_5712;

/**
 * Работа Бори с печкой для плавки железа: найти, поставить, загрузить,
 * растопить, забрать слитки и саму печку.
 */
public final class Печка {

    /** Радиус поиска печки в блоках. */
    public static final int ДАЛЬ = 32;
    /** Сколько булыжника уходит на печку. */
    public static final int БУЛЫЖНИКА = 8;
    /** Слоты печки: вход, топливо, выход. */
    static final int ВХОД = 0, ТОПЛИВО = 1, ВЫХОД = 2;
    /** Сколько тиков горит один уголь и одна доска. */
    static final int УГОЛЬ_ГОРИТ = 1600, ДОСКА_ГОРИТ = 300;

    private Печка() {}

    /** Печь в этой точке — или {@code null}. */
    static class_2609 тут(class_3218 мир, class_2338 p) {
        // Both checks are needed: the block state must be a furnace and the block entity must be
        // of the furnace type; a null position simply yields null.
        if (p == null || !мир.method_8320(p).method_27852(class_2246.field_10181)) return null;
        class_2586 be = мир.method_8321(p);
        return be instanceof class_2609 печь ? печь : null;
    }

    /** Сколько сырья сейчас во входе. */
    static int руды(class_2609 печь) {
        class_1799 s = печь.method_5438(ВХОД);
        // Only counts stacks that ЖелезныеВещи.сырьё accepts, so foreign items in the input read
        // as zero.
        return IronPlanner.сырьё(s) ? s.method_7947() : 0;
    }

    /** Сколько слитков лежит на выходе — то, что Боря ещё не унёс. */
    static int слитков(class_2609 печь) {
        class_1799 s = печь.method_5438(ВЫХОД);
        return IronPlanner.слиток(s) ? s.method_7947() : 0;
    }

    /** Сколько тиков печь ещё горит — прочитано из её сохранённых данных. */
    static int горит(class_3218 мир, class_2609 печь) {
        // Reads the "BurnTime" tag from the furnace's serialized data, so the value is whatever
        // the last save of the block entity would write.
        return печь.method_38244(мир.method_30349()).method_10568("BurnTime");
    }

    /** Запас огня в тиках: сколько ещё горит плюс всё топливо в слоте. */
    static int огня(class_3218 мир, class_2609 печь) {
        class_1799 s = печь.method_5438(ТОПЛИВО);
        // Adds each fuel item's burn value from the furnace fuel map, with 0 for items not in it;
        // e.g. 100 ticks left plus 2 coal at 1600 gives 3300.
        return горит(мир, печь)
                + s.method_7947() * class_2609.method_11196().getOrDefault(s.method_7909(), 0);
    }

    /** Свободна ли печь: вход и выход пусты и ни с одной стороны к ней не примыкает
     *  блок {@code class_2246.field_10312}. */
    static boolean свободна(class_3218 мир, class_2338 p) {
        class_2609 печь = тут(мир, p);
        // A furnace with anything in input or output counts as busy, even if the items are not
        // iron.
        if (печь == null || !печь.method_5438(ВХОД).method_7960() || !печь.method_5438(ВЫХОД).method_7960()) return false;
        // All six neighbours are checked, including above and below.
        for (class_2350 d : class_2350.values())
            if (мир.method_8320(p.method_10093(d)).method_27852(class_2246.field_10312)) return false;
        return true;
    }

    /** Ближайшая свободная печь в пределах {@code ДАЛЬ} от {@code где}, кроме
     *  {@code кроме}, — иначе {@code null}. Смотрит только загруженные чанки. */
    static class_2338 свободнаяРядом(class_3218 мир, class_2338 где, class_2338 кроме) {
        // Running best match; stays null when nothing qualifies.
        class_2338 лучшая = null;
        // Starting bound is a squared distance, so only furnaces within 32 blocks can win.
        double ближе = 32.0 * 32.0;
        // Scans every chunk column overlapping the square ДАЛЬ blocks around где; e.g. x = 100
        // covers blocks 68..132.
        for (int кx = class_4076.method_18675(где.method_10263() - ДАЛЬ); кx <= class_4076.method_18675(где.method_10263() + ДАЛЬ); кx++)
        for (int кz = class_4076.method_18675(где.method_10260() - ДАЛЬ); кz <= class_4076.method_18675(где.method_10260() + ДАЛЬ); кz++) {
            // Chunks that this call returns null for are skipped, so unloaded areas are never
            // searched.
            class_2818 кусок = мир.method_14178().method_21730(кx, кz);
            if (кусок == null) continue;
            class_2826[] части = кусок.method_12006();
            for (int ч = 0; ч < части.length; ч++) {
                class_2826 часть = части[ч];
                // Block Y of the section's bottom, from the chunk's lowest section index plus the
                // array index.
                int низЧасти = class_4076.method_18688(кусок.method_32891() + ч);
                // Skips empty sections, sections whose middle (bottom + 8) is more than 24 blocks
                // above or below где, and sections the palette check says hold no furnace; e.g.
                // где.y = 64 keeps a section starting at 32 (middle 40) but not one starting at
                // 96.
                if (часть == null || часть.method_38292() || Math.abs(низЧасти + 8 - где.method_10264()) > 24
                        || !часть.method_19523(s -> s.method_27852(class_2246.field_10181))) continue;
                for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) {
                    if (!часть.method_12254(x, y, z).method_27852(class_2246.field_10181)) continue;
                    // Converts section-local coordinates back to world block coordinates.
                    class_2338 p = new class_2338(class_4076.method_18688(кx) + x, низЧасти + y, class_4076.method_18688(кz) + z);
                    double д = p.method_10262(где);
                    // Equal distance does not fail the test, so a later furnace at the same
                    // distance replaces the earlier one; the excluded position and busy furnaces
                    // are passed over.
                    if (д > ближе || p.equals(кроме) || !свободна(мир, p)) continue;
                    ближе = д;
                    лучшая = p;
                }
            }
        }
        return лучшая;
    }

    /** На какую печь подходить этим разом: ту, где уже плавит; свою, если она
     *  есть и свободна (пропавшую забываем); иначе ближайшую свободную у дома. */
    static class_2338 выбрать(BoryaEntity who, class_3218 мир, class_2338 уДома) {
        IronFurnaceTask ж = who.запасЖелеза();
        // While a smelt is in progress, only that furnace counts; if it has vanished the result is
        // null rather than a search for another.
        if (ж.плавит() != null) return тут(мир, ж.плавит()) != null ? ж.плавит() : null;
        class_2338 своя = ж.печка();
        if (своя != null && мир.method_8477(своя)) {
            // Forgets his own furnace only when its position passes the world check but no furnace
            // stands there; a busy own furnace falls through to the nearby search.
            if (тут(мир, своя) == null) ж.печка(null, false);
            else if (свободна(мир, своя)) return своя;
        }
        // The search centres on home, not on Borya's current position.
        return свободнаяРядом(мир, уДома, null);
    }

    /** Есть ли печка в мешке. */
    static boolean вМешке(BoryaEntity who) {
        return Box.has(who.bag(), s -> s.method_31574(class_1802.field_8732));
    }

    /** Сделать печку из булыжника и убрать в мешок; не влезла — выбросить рядом.
     *  {@code false} — булыжника не хватило. */
    static boolean сделать(BoryaEntity who, class_3218 мир) {
        // Fails without side effects when fewer than БУЛЫЖНИКА cobblestone can be taken.
        if (!ToolPlanner.вынутьКамень(who, БУЛЫЖНИКА)) return false;
        class_1799 остаток = who.stow(new class_1799(class_1802.field_8732));
        // Whatever the bag could not hold is dropped next to Borya.
        if (!остаток.method_7960()) who.method_5775(остаток);
        McFriend.LOGGER.info("Боря: железо — сделал печку из {} булыжника", БУЛЫЖНИКА);
        return true;
    }

    /** Поставить печку из мешка на {@code где}, лицом к Боре, освободив место.
     *  {@code true} — поставил. */
    static boolean поставить(BoryaEntity who, class_3218 мир, class_2338 где) {
        // One furnace item is taken from the bag only after the spot check passes, so a failed
        // check costs nothing.
        if (!ToolPlanner.можноПоставить(мир, who, где)
                || Toss.take(who.bag(), new class_1799(class_1802.field_8732), 1).method_7960()) return false;
        // Any non-air block at the target is broken first, without drops.
        if (!мир.method_8320(где).method_26215()) мир.method_8651(где, false, who);
        // Horizontal vector from the block centre to Borya, so the furnace faces him.
        class_2350 к = class_2350.method_10142(
                who.method_23317() - (где.method_10263() + 0.5), 0, who.method_23321() - (где.method_10260() + 0.5));
        class_2680 s = class_2246.field_10181.method_9564()
                .method_11657(class_2363.field_11104,
                        к.method_10166().method_10179() ? к : class_2350.field_11043);
        // After setting the block, a place sound and a game event follow, then a hand swing.
        мир.method_8652(где, s, 3);
        мир.method_8396(null, где, s.method_26231().method_10598(), class_3419.field_15245, 1.0f, 0.8f);
        мир.method_43276(class_5712.field_28164, где,
                class_5712.class_7397.method_43286(who, s));
        who.method_6104(class_1268.field_5808);
        return true;
    }

    /** Забрать пустую печку обратно в мешок; не влезла — выбросить рядом. */
    static boolean забрать(BoryaEntity who, class_3218 мир, class_2338 где) {
        class_2609 печь = тут(мир, где);
        // Only an empty furnace may be taken, so nothing inside is lost.
        if (печь == null || !печь.method_5442()) return false;
        who.method_6104(class_1268.field_5808);
        // Broken without drops; the furnace item is created fresh and stowed instead.
        мир.method_8651(где, false, who);
        class_1799 остаток = who.stow(new class_1799(class_1802.field_8732));
        if (!остаток.method_7960()) who.method_5775(остаток);
        return true;
    }

    /** Положить во вход до {@code сколько} сырья из мешка — того вида, что уже
     *  лежит, или которого в мешке больше. Возвращает, сколько положил. */
    static int положитьРуду(BoryaEntity who, class_2609 печь, int сколько) {
        class_1799 вход = печь.method_5438(ВХОД);
        // Input holding something not raw iron is left alone.
        if (!вход.method_7960() && !IronPlanner.сырьё(вход)) return 0; // чужое в печке — не моё дело
        class_1263 мешок = who.bag();
        class_1792 вид = вход.method_7960()
                ? чегоБольше(мешок, IronPlanner::сырьё)
                : вход.method_7909();
        if (вид == null) return 0;
        // Room is a full stack for an empty input, else what is left; e.g. 40 of 64 gives 24, so
        // asking for 30 puts in 24.
        int место = вход.method_7960() ? new class_1799(вид).method_7914() : вход.method_7914() - вход.method_7947();
        class_1799 взял = Toss.take(мешок, new class_1799(вид), Math.min(сколько, место));
        if (взял.method_7960()) return 0;
        if (вход.method_7960()) печь.method_5447(ВХОД, взял);
        else { вход.method_7933(взял.method_7947()); печь.method_5431(); }
        return взял.method_7947();
    }

    /** Подходящий предмет, которого в мешке больше всего штук, — или {@code null}. */
    private static class_1792 чегоБольше(class_1263 мешок, Predicate<class_1799> что) {
        Map<class_1792, Integer> счёт = new HashMap<>();
        for (int i = 0; i < мешок.method_5439(); i++) {
            class_1799 s = мешок.method_5438(i);
            if (!s.method_7960() && что.test(s)) счёт.merge(s.method_7909(), s.method_7947(), Integer::sum);
        }
        // Picks the largest total across all slots; among equal totals the choice depends on map
        // iteration order.
        return счёт.entrySet().stream().max(Map.Entry.comparingByValue()).map(Map.Entry::getKey).orElse(null);
    }

    /** Докинуть в топку угля, а не хватит — досок (распилив брёвна), чтобы огня
     *  хватило на {@code руды} плавок по 200 тиков. {@code false} — топлива мало. */
    static boolean топить(BoryaEntity who, class_3218 мир, class_2609 печь,
            int руды) {
        // Shortfall in ticks; e.g. 3 smelts with 200 ticks of fire already gives 400.
        int надо = руды * IronPlanner.ТИКОВ_НА_ШТУКУ - огня(мир, печь); // 200 тиков на одну плавку
        if (надо <= 0) return true;
        class_1263 мешок = who.bag();
        class_1799 топка = печь.method_5438(ТОПЛИВО);
        // Coal is tried only if the fuel slot is empty (most plentiful coal kind in the bag) or
        // already holds coal.
        class_1792 уголь = топка.method_7960() ? чегоБольше(мешок, IronPlanner::уголь)
                : IronPlanner.уголь(топка) ? топка.method_7909() : null;
        if (уголь != null) {
            // Rounds up to whole coal; 400 ticks needs 1 coal, which credits 1600 and ends the
            // shortfall.
            надо -= доложить(who, мир, печь, уголь, (надо + УГОЛЬ_ГОРИТ - 1) / УГОЛЬ_ГОРИТ) * УГОЛЬ_ГОРИТ;
            // Re-read because доложить may have put a new stack into an empty slot.
            топка = печь.method_5438(ТОПЛИВО);
        }
        if (надо <= 0) return true;
        // Planks are tried only when the slot is empty or holds planks, so coal left in the slot
        // blocks this step.
        if (топка.method_7960() || ToolPlanner.доска(топка)) {
            // Rounds up; 500 missing ticks needs 2 planks, worth 600.
            int досок = (надо + ДОСКА_ГОРИТ - 1) / ДОСКА_ГОРИТ;
            // Logs are turned into planks first, so planks made this way are in the bag for the
            // choice below.
            ToolPlanner.вДоски(who, мир, досок);
            class_1792 доска = топка.method_7960()
                    ? чегоБольше(мешок, ToolPlanner::доска) : топка.method_7909();
            if (доска != null)
                надо -= доложить(who, мир, печь, доска, досок) * ДОСКА_ГОРИТ;
        }
        return надо <= 0;
    }

    /** Доложить в топку до {@code сколько} штук {@code что} из мешка, если топка
     *  пуста или в ней то же самое. Возвращает, сколько положил. */
    private static int доложить(BoryaEntity who, class_3218 мир, class_2609 печь,
            class_1792 что, int сколько) {
        class_1799 топка = печь.method_5438(ТОПЛИВО);
        // Refuses to mix a different item into the fuel slot.
        if (!топка.method_7960() && !топка.method_31574(что)) return 0;
        int место = топка.method_7960() ? new class_1799(что).method_7914()
                : топка.method_7914() - топка.method_7947();
        class_1799 взял = Toss.take(who.bag(), new class_1799(что), Math.min(сколько, место));
        if (взял.method_7960()) return 0;
        if (топка.method_7960()) печь.method_5447(ТОПЛИВО, взял);
        else { топка.method_7933(взял.method_7947()); печь.method_5431(); }
        // Fuel placed is recorded in Borya's iron stock so it can be accounted for later.
        who.запасЖелеза().положилТопливо(мир, что);
        McFriend.LOGGER.info("Боря: железо — положил в печку топливо: {} × {}",
                взял.method_7947(), что);
        return взял.method_7947();
    }

    /** Есть ли чем топить: уголь или доски в мешке. */
    static boolean естьЧемТопить(BoryaEntity who) {
        return IronPlanner.угляУНего(who) > 0
                || ToolPlanner.вМешке(who).вДосках() > 0;
    }

    /** Забрать с выхода в мешок до {@code сколько} слитков; что не влезло —
     *  остаётся в печке. Возвращает, сколько взял. */
    static int взятьСлитки(BoryaEntity who, class_2609 печь, int сколько) {
        class_1799 выход = печь.method_5438(ВЫХОД);
        // Nothing is taken unless the output holds ingots and a positive count was asked for.
        if (!IronPlanner.слиток(выход) || сколько <= 0) return 0;
        int n = Math.min(сколько, выход.method_7947());
        // Splits n off the output stack before stowing; any leftover is added back to the output.
        class_1799 остаток = who.stow(выход.method_7971(n));
        if (!остаток.method_7960()) выход.method_7933(остаток.method_7947());
        печь.method_5431();
        // Counts only what actually reached the bag.
        return n - остаток.method_7947();
    }

    /** Убрать из печки {@code сколько} штук своего: сначала слитки с выхода,
     *  потом сырьё со входа. */
    static void убратьМоё(class_3218 мир, class_2338 где, int сколько) {
        class_2609 печь = тут(мир, где);
        if (печь == null) return;
        // Ingots are removed before raw input, and the removed items go to no one.
        int осталось = сколько;
        class_1799 выход = печь.method_5438(ВЫХОД);
        if (IronPlanner.слиток(выход)) { int n = Math.min(осталось, выход.method_7947()); выход.method_7934(n); осталось -= n; }
        class_1799 вход = печь.method_5438(ВХОД);
        if (осталось > 0 && IronPlanner.сырьё(вход)) вход.method_7934(Math.min(осталось, вход.method_7947()));
        печь.method_5431();
    }

    /** Игрок у печки: ближайший с открытым меню печки, иначе просто ближайший
     *  живой не-наблюдатель рядом, — или {@code null}. */
    static class_3222 ктоУПечки(class_3218 мир, class_2338 p) {
        class_243 центр = class_243.method_24953(p);
        class_3222 сМеню = null, ближний = null;
        // A player with an open furnace menu is picked first even if farther, up to 8 blocks;
        // others only within 6.
        double ближеМеню = 64.0, ближе = 36.0; // квадраты расстояний: 8 и 6 блоков
        for (class_3222 игрок : мир.method_18456()) {
            // Spectators and dead players are never chosen.
            if (игрок.method_7325() || !игрок.method_5805()) continue;
            double д = игрок.method_5707(центр);
            if (игрок.field_7512 instanceof class_1720 && д <= ближеМеню) { ближеМеню = д; сМеню = игрок; }
            if (д <= ближе) { ближе = д; ближний = игрок; }
        }
        return сМеню != null ? сМеню : ближний;
    }

    /** Отнять у игрока до {@code сколько} штук: сперва с курсора, потом из
     *  инвентаря подходящее, а если мало — любое железо (кроме долга топливом).
     *  Возвращает, сколько отнял. */
    static int отнять(class_3222 игрок, IronFurnaceTask.Что что,
            class_1792 вещь, int сколько) {
        int осталось = сколько;
        class_1799 вРуке = игрок.field_7512.method_34255();
        // The item on the cursor is taken from before any inventory slot.
        if (подходит(вРуке, что, вещь)) {
            int n = Math.min(осталось, вРуке.method_7947());
            вРуке.method_7934(n);
            осталось -= n;
        }
        class_1263 инвентарь = игрок.method_31548();
        // First pass takes only matching items; the second takes any iron item, except when the
        // debt is fuel.
        for (int круг = 0; круг < 2 && осталось > 0; круг++)
        for (int i = 0; i < инвентарь.method_5439() && осталось > 0; i++) {
            class_1799 s = инвентарь.method_5438(i);
            boolean годится = круг == 0 ? подходит(s, что, вещь)
                    : что != IronFurnaceTask.Что.ТОПЛИВО && IronPlanner.железо(s);
            if (s.method_7960() || !годится) continue;
            int n = Math.min(осталось, s.method_7947());
            s.method_7934(n);
            осталось -= n;
        }
        // Every change is made in place on the stacks, so the inventory and both menus are told
        // afterwards.
        инвентарь.method_5431();
        игрок.field_7512.method_7623();
        игрок.field_7498.method_7623();
        // Can be less than asked when the player lacks enough; e.g. asking 5 with 3 ingots returns
        // 3.
        return сколько - осталось;
    }

    private static boolean подходит(class_1799 s, IronFurnaceTask.Что что,
            class_1792 вещь) {
        if (s.method_7960()) return false;
        // Ingot and raw debts accept any item of that class; fuel must be the exact item.
        return switch (что) {
            case СЛИТКИ -> IronPlanner.слиток(s);
            case РУДА -> IronPlanner.сырьё(s);
            case ТОПЛИВО -> s.method_31574(вещь);
        };
    }

    /** Кто и на каком тике сломал печь. */
    private record BreakRecord(UUID кто, long когда) {}

    /**
     * Keyed by block position, with only the latest breaker kept per position.
     */
    private static final Map<class_2338, BreakRecord> СЛОМАЛ = new HashMap<>();

    /** Запомнить, кто сломал печь; записи старше 200 тиков забываются. */
    public static void сломал(class_1937 level, class_1657 игрок,
            class_2338 где, class_2680 что) {
        // Ignores non-server worlds and blocks that are not furnaces.
        if (!(level instanceof class_3218 мир) || !что.method_27852(class_2246.field_10181)) return;
        long сейчас = мир.method_8510();
        // Prunes entries older than 200 ticks, and entries stamped after the current time, on
        // every recorded break.
        СЛОМАЛ.values().removeIf(с -> сейчас - с.когда() > 200L || сейчас < с.когда());
        СЛОМАЛ.put(где.method_10062(), new BreakRecord(игрок.method_5667(), сейчас));
    }

    /** Кто сломал печь в {@code где} за последние 200 тиков — или {@code null}.
     *  Запись при этом забывается. */
    static UUID ктоСломал(class_3218 мир, class_2338 где) {
        // The record is removed whether or not it is still fresh, so each break can be reported at
        // most once.
        BreakRecord с = СЛОМАЛ.remove(где);
        // Returns the breaker only if the break happened 0 to 200 ticks ago in this world's time.
        return с != null && мир.method_8510() - с.когда() <= 200L && мир.method_8510() >= с.когда()
                ? с.кто() : null;
    }
}
