/*
 * Runs one trip in the entity's own mine as a rank-2 task, driven by the trip object from
 * свояШахта().поход() and the step stored in it. claims decides whether the task may start, begin
 * resets per-claim state while keeping a recent retreat, and end records where work stopped and
 * releases the mining subtask and block-break display. tick runs the checks in a fixed order:
 * danger report, retreat from hostiles, listening, guard duties, reasons to go home and hunger.
 * Only then does it dispatch on the step. отЗлых holds the retreat state across ticks in the
 * отЗлых* fields and can take over a whole tick.
 */
package net.jalvetra.friend.task;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.diary.Where;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.entity.WalkerEntity;
import net.jalvetra.friend.home.HomeMemory;
import net.jalvetra.friend.home.Placed;
import net.jalvetra.friend.meter.Tiredness;
import net.jalvetra.friend.move.Breaking;
import net.jalvetra.friend.move.Heat;
import net.jalvetra.friend.move.Surface;
import net.jalvetra.friend.move.Terrain;
import net.jalvetra.friend.skills.MineProgress;
import net.jalvetra.friend.talk.Lines;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1540;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2346;
import net.minecraft.class_2350;
import net.minecraft.class_2388;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2498;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3419;
import net.minecraft.class_3481;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

/** Working my own mine: goes down, digs, climbs back up and hands over what was mined. */
public final class СамВШахту implements Task {
    @Override public int rank() { return RANK; }

    /** The current job, for the status screen. */
    @Override public String doing() { return что; }

    /**
     * Per-claim movement state; begin resets all of these except вышеВсего and безПодъёма, which
     * tick resets whenever the step is not НАВЕРХ.
     */
    private class_243 делоГде;
    /** Сколько раз подряд застрял; на втором раз уходит домой. */
    private int застрял;
    /**
     * Grows by 10 per check, because гость runs every 10th tick; 10 checks in a row reach
     * ГОСТЬ_ЖДАТЬ.
     */
    private int уходит;
    private class_2338 кСтупени;
    /**
     * True only while heading for a ladder step; cleared on a floor landing and when climbing out
     * alone.
     */
    private boolean поЛестнице;
    /**
     * Reset when a new highest step is reached and when climbing out alone begins; reaching 6
     * triggers climbing out alone.
     */
    private int срывов;
    /** Самая высокая ступень, от которой считаются срывы. */
    private int дошёлДо = -1;
    /** Самая высокая ступень за подъём. */
    private int вышеВсего = Integer.MAX_VALUE;
    /** Сколько тиков подряд не поднялся выше. */
    private int безПодъёма;
    /** Последняя ступень, о которой уже сказал, что её не починить: чтоб не повторяться. */
    private class_2338 неЧинится;
    /**
     * Последние ступени, о которых уже сказал, что чиню их и что стою на их краю: чтоб не повторяться.
     */
    private class_2338 чиню, крайСказал;

    /**
     * -1 means no start tick is recorded; end puts it back to -1.
     */
    private int полС = -1;

    /**
     * begin restores this to 2 on every claim.
     */
    private int камня = 2;

    /**
     * -1 means the carry timer is not running; together with несуПоход it ties the timer to one
     * trip's начат value.
     */
    private long несуС = -1L;
	/** Начало похода, с рудой которого иду к тебе. */
	private long несуПоход = -1L;
    /**
     * Final, so it lives as long as the task; begin empties it through сброс instead of replacing
     * it.
     */
    private final SendThrottle кТебе = new SendThrottle();
    static final int RANK = 2;
    public static final String ИМЯ = "в своей шахте";
    private static final int ПЕРЕГОН = 6;
    private static final int ВЗМАХ = 6;
    private static final int ИСКАТЬ_ЗА_ТИК = 1000;
    private static final int ДОЙТИ = 300;
    private static final int НЕ_ДОШЁЛ = 3;
    private static final double ТЫ_РЯДОМ = 60.0;
    private static final double ОТ_ДОМА = 36.0;
    private static final double ОТ_ДОМА_ДО = 64.0;
    private static final double БЕЗ_ДОМА_ОТ = 6.0;
    private static final double БЕЗ_ДОМА_ДО = 24.0;
    private static final double ГОЛОДЕН = 3.0;
	/**
	 * Set to true only by отдать, when the trip has been handed over, taken home or switched to
	 * carrying until the meeting.
	 */
	private boolean кончил;
    /**
     * Status text; вниз sets it to "спускается" while walking the stairs and to "поднимается на
     * этаж выше" while climbing back.
     */
    private String что = "";
    /**
     * Set from who.trip() whenever a climb request is accepted.
     */
    private int trip = -1;
    /** Куда он сейчас идёт. */
    private class_2338 иду;
    /**
     * Tick of the last climb request; new requests wait until 20 ticks have passed since this
     * tick.
     */
    private int послалВ;
    /**
     * Compared with 3 when off both the ladder and any floor, with 6 otherwise, to switch to
     * climbing out alone; the passage also uses 3 to give up on a ready step.
     */
    private int неДошёл;
    /**
     * While non-null, сторож treats him as busy: both idle clocks restart and the stuck count is
     * zeroed.
     */
    private Трасса поиск;
    /**
     * Emptied on getting stuck and on going home; its size appears in the stuck log as the route
     * length.
     */
    private final Deque<class_2338> план = new ArrayDeque<>();
    private int безТрассы;
    private class_2338 кандидат;
    /**
     * Packed positions (method_10063) of rejected candidates, for both "no stairs from here" and
     * "could not reach"; both sets are cleared when п.начат changes, and местаПохода tracks that
     * change.
     */
    private final Set<Long> плохиеМеста = new HashSet<>();
    // Куда Боря дойти не смог: места ближе 12 блоков от них не берутся.
    private final List<class_2338> неДойти = new ArrayList<>();
    private static final double НЕ_ДОЙТИ_РЯДОМ = 12.0;
    private static final int НЕ_ДОЙТИ_МЕСТ = 4;
    private long местаПохода = -1L;
    /**
     * Passed to найтиМесто as the walk-back rule; null means the rule is off, and it is nulled
     * after founding or giving up so it is worked out again.
     */
    private Set<Long> назад;
    /**
     * Frontier of the walk-back search; null once the search has finished, or before any search
     * has started.
     */
    private ArrayDeque<class_2338> назадОчередь;
    /**
     * Holds the Shaft.Trek начат value that the current walk-back set belongs to; a different
     * value forces a fresh search.
     */
    private long назадПоход = -1;
    private boolean назадГотов;
    private int назадТиков;
    private static final int НАЗАД_КЛЕТОК = 40000;
    private static final int НАЗАД_ЗА_ТИК = 500;
    /** Когда он впервые оказался голодным без еды; -1 — не голоден. */
    private long голоденС = -1;
    private static final long ГОЛОДЕН_ЖДАТЬ = 600L;
    /**
     * Only its being non-null is reported here, as the active vein in the stuck log.
     */
    private Добывает добыча;
    /** Жила, которую сейчас добываем; null — руда без жилы. */
    private Кирка.Жила добычаЖила;
    /** Возраст Бори в тиках на начало добычи. */
    private int добычаС;
    /** {@code жила.добыто} на начало добычи. */
    private int добычаБыло;
    /** Выключает добычу руды из шахты. */
    public static volatile boolean безДобычиНаСтенде;
    private static final int ДОБЫЧА_НЕ_ДОЛЬШЕ = 4800;
    /** Блок, который он сейчас ломает. */
    private class_2338 бью;
    private double сделано;
    private int взмах;
    /**
     * Index of the stair last checked for a cave opening; it starts at -2, so it differs from
     * every index, including -1.
     */
    private int осмотрелНа = -2;
    /**
     * While true, наверх skips the ladder and floor logic entirely.
     */
    private boolean выбираюсь;
    /**
     * A passage search still in progress; while it is non-null, лазом only advances it and never
     * starts another.
     */
    private PathFinder лазПоиск;
    /** Клетки лаза наверх, которые ещё не пройдены. */
    private final Deque<class_2338> лаз = new ArrayDeque<>();
    /** На каком тике последний раз считали ходы злых. */
    private int ходыВ = -1000;
	/**
	 * Set to who.field_6012 + 200 after the fourth restart in a row.
	 */
	private int лазНеРаньше;
	/**
	 * Consecutive climb restarts; it goes back to zero here only when it reaches four.
	 */
	private int лазСбоев;
    /**
     * Passed as the last argument to every RoutePlanner2.ломается call in готовить, so it changes
     * which blocks count as breakable.
     */
    private boolean лазКопает;
    /**
     * Empty searches in a row; the third one sets безЛаза.
     */
    private int лазаНет;
    /**
     * Once set, лазом returns false straight away, so the walker climbs directly.
     */
    private boolean безЛаза;
    /**
     * Belt whose floor is still being worked; when it is 0 or more, вниз keeps handing control to
     * этаж before it looks at the stairs.
     */
    private int наЭтаже = -1;
    /**
     * While non-null, cells recorded in дошёл also count as places from which добывать looks for
     * ore.
     */
    private CaveRoute вылазка;
    /** Клетки, до которых я уже дошёл. */
    private final Set<class_2338> дошёл = new HashSet<>();
    private class_2338 окноСмотрел;
    private boolean упёрлась;
    /**
     * One flag per entry, three in all, cleared by begin on every claim.
     */
    private final boolean[] этажПройден = new boolean[3];
    private class_2338 осмотрелТут;
    private int мостик;
    private boolean подложил;
    private static final int МОСТИК = 10;
    private static final int ПУСТО_НА_ЭТАЖЕ = 100;
    /**
     * Reset to zero in добывать whenever a mining tick raises п.всего().
     */
    private int пустых;
    /**
     * прерванГде, прерванЭтаж and прерванВПещере record where work stopped; послеОпасности uses
     * them to choose what to abandon.
     */
    private class_2338 прерванГде;
    private int прерванЭтаж = -1;
    private boolean прерванВПещере;
    private long согналиВ = -4611686018427387904L;
    /**
     * Static and volatile, so one switch covers every instance and a write from another thread is
     * seen on the next tick; while true, отЗлых returns false at once.
     */
    public static volatile boolean БЕЗ_МНОГО_ЗЛЫХ;
    /**
     * A pending retreat older than this many ticks is dropped by begin.
     */
    private static final int ОТ_ЗЛЫХ_НЕ_ДОЛЬШЕ = 200;
    /**
     * In отЗлых this limits how long a retreat keeps walking: 200 ticks, ten seconds at the usual
     * 20 ticks per second.
     */
    private static final int ОТ_ЗЛЫХ_НЕ_ЧАЩЕ = 200;
    private class_2338 отЗлыхКуда;
    private int отЗлыхС;
    private class_1308 отЗлыхОт;
    private static final double ОТ_ЗЛЫХ_ДЕРЖИТ = 24.0;
    /**
     * The periodic hostile scan in отЗлых is skipped while the entity's tick counter is below this
     * value.
     */
    private int отЗлыхНеРаньше;
    private boolean отЗлыхНазад;
    /**
     * Length of the cave-return mode in ticks, counted from отЗлыхС; begin drops the flag once it
     * is exceeded.
     */
    private static final int ОТ_ЗЛЫХ_НАЗАД = 1200;
    /** Руда, о которой уже сказал в лог, что не беру её из-за злых. */
    private class_2338 рудаНеВзял;
    static final int ОБОРАЧИВАЕТСЯ = 30;
    static final long ОБОРАЧИВАЕТСЯ_НЕ_ЧАЩЕ = 400L;
    static final int ГЛЯНУЛ = 20;

    @Override public String name() { return ИМЯ; }

    /**
     * Refuses outside a server world, while sleeping or fainted, with no trip, or while Tiredness
     * says it is resting; any other step is claimed unconditionally.
     */
    @Override public boolean claims(BoryaEntity who) {
        if (!(who.method_37908() instanceof class_3218 мир) || who.method_6113() || who.вОбмороке()) return false;
        ShaftLayout.Trek п = who.свояШахта().поход();
        if (п == null || Tiredness.отдыхает(who)) return false;
        if (п.шаг == ShaftLayout.Goal.ПРИ_ВСТРЕЧЕ)
            return мир.method_8510() >= п.неРаньше && ты(мир, who, п) != null;
        return true;
    }

    @Override public void begin(BoryaEntity who) {
        кончил = false; что = ""; trip = -1; иду = null; неДошёл = 0;
        поиск = null; план.clear();
        // A retreat from hostiles that is too old (or from before a tick counter reset) is forgotten.
        if (отЗлыхКуда != null && (who.field_6012 - отЗлыхС > ОТ_ЗЛЫХ_НЕ_ДОЛЬШЕ || who.field_6012 < отЗлыхС)) {
            отЗлыхКуда = null; отЗлыхОт = null;
        }
        // The cave-return flag survives re-claiming for up to 1200 ticks after it was set.
        if (отЗлыхНазад && (who.field_6012 - отЗлыхС > ОТ_ЗЛЫХ_НАЗАД || who.field_6012 < отЗлыхС)) {
            отЗлыхНазад = false;
        }
        лазПоиск = null; лаз.clear(); лазНеРаньше = 0; лазСбоев = 0;
        камня = 2;
        // The "no passage" state is only kept while climbing up.
        ShaftLayout.Trek п0 = who.свояШахта().поход();
        if (!(п0 != null && п0.шаг == ShaftLayout.Goal.НАВЕРХ)) { безЛаза = false; лазаНет = 0; }
        безТрассы = 0; кандидат = null; добыча = null; добычаЖила = null; бью = null; осмотрелНа = -2;
        выбираюсь = false; кСтупени = null; наЭтаже = -1; упёрлась = false;
        осмотрелТут = null; окноСмотрел = null; уходит = 0; делоГде = null; застрял = 0; поЛестнице = false;
        срывов = 0; дошёлДо = -1; неЧинится = null; чиню = null;
        кТебе.сброс();
        // An unfinished sortie into a cave is turned back.
        if (вылазка != null) вылазка.назад = true;
        Arrays.fill(этажПройден, false);
        // The carry timer belongs to one trip only.
        ShaftLayout.Trek п = who.свояШахта().поход();
        // Re-claiming the same trip keeps the running timer; a different trip start, or no trip,
        // clears it.
        if (п == null || п.начат != несуПоход) несуС = -1L;
        if (п != null) McFriend.LOGGER.info("Боря: своя шахта — берусь за поход: шаг {}, руды {} из {} ({}/{}/{}), ступеней {}",
                п.шаг, п.всего(), п.норма, п.добыто[0], п.добыто[1], п.добыто[2], who.свояШахта().ступени().size());
    }

    /**
     * Stores position, floor and whether a sortie was active, so a later claim can resume; the
     * floor comes from наЭтаже when set, otherwise from the mine's этажГде.
     */
    @Override public void end(BoryaEntity who) {
        // Remember where the work was interrupted.
        прерванГде = who.method_24515().method_10062();
        прерванЭтаж = наЭтаже >= 0 ? наЭтаже : who.свояШахта().этажГде(who);
        прерванВПещере = вылазка != null;
        // The mining subtask is ended through its own end before the reference is dropped.
        if (добыча != null) { добыча.end(who); добыча = null; добычаЖила = null; }
        полС = -1;
        who.кирка().самОт = null;
        стоять(who); who.пешком(false);
        // Clear the block-breaking progress shown on the block being mined.
        if (бью != null && who.method_37908() instanceof class_3218 мир) мир.method_8517(who.method_5628(), бью, -1);
        бью = null; поиск = null;
    }

    /**
     * Finishes on its own flag or as soon as the mine no longer has a trip.
     */
    @Override public boolean done(BoryaEntity who) {
        return кончил || who.свояШахта().поход() == null;
    }

    @Override public void tick(BoryaEntity who) {
        if (!(who.method_37908() instanceof class_3218 мир)) return;
        ShaftLayout ш = who.свояШахта();
        ShaftLayout.Trek п = ш.поход();
        // Without a trip the task marks itself finished and does nothing else.
        if (п == null) { кончил = true; return; }
        ShaftLayout.Chased согнали = ш.взятьСогнали();
        // The report from взятьСогнали is acted on only during the ВНИЗ and НАВЕРХ steps.
        if (согнали != null && (п.шаг == ShaftLayout.Goal.ВНИЗ
                || п.шаг == ShaftLayout.Goal.НАВЕРХ))
            послеОпасности(who, мир, ш, п, согнали);
        // Happens once per climb: the sortie is dropped, выбираюсь set, and послалВ backdated 20
        // ticks.
        if (ш.наверхСам() && п.шаг == ShaftLayout.Goal.НАВЕРХ && !выбираюсь) {
            вылазка = null; выбираюсь = true; послалВ = who.field_6012 - 20;
        }

        // The mine is told the current sortie window each tick, or null when there is no sortie.
        ш.окно(вылазка == null ? null : вылазка.окно);
        if (п.шаг != ShaftLayout.Goal.НАВЕРХ) { вышеВсего = Integer.MAX_VALUE; безПодъёма = 0; }
        // Retreating only applies while going down; in any other step a pending retreat target is
        // forgotten.
        if (п.шаг != ShaftLayout.Goal.ВНИЗ) отЗлыхКуда = null;
        else if (отЗлых(who, мир, ш, п)) return;
        if (слушает(who, мир)) return;
        if (п.шаг == ShaftLayout.Goal.ВНИЗ) { гость(who, мир, п); сторож(who, мир, ш, п); }
        if (п.шаг == ShaftLayout.Goal.ВНИЗ
                || п.шаг == ShaftLayout.Goal.МЕСТО) {
            // пораДомой returns a reason string, or null when there is none.
            String пора = пораДомой(who, мир, п);
            if (пора != null) {
                // While mining, some reasons to go home can wait.
                if (добыча == null || !терпит(пора)) домой(who, мир, ш, п, пора);
            }
        }
        // Hungry and waiting for food: does not go into the mine yet.
        if (п.шаг == ShaftLayout.Goal.ВНИЗ
                || п.шаг == ShaftLayout.Goal.МЕСТО) {
            // Only when a hunger start time is recorded (голоденС >= 0) and ждётЕды agrees does
            // the task stand still and end the tick.
            if (голоденС >= 0 && ждётЕды(who, мир)) { стоять(who); что = "хочет есть, в шахту пока не идёт"; дело(who); return; }
        }
        // Dispatch happens only after all the checks above have passed without returning.
        switch (п.шаг) {
            case ВНИЗ -> вниз(who, мир, ш, п);
            case НАВЕРХ -> наверх(who, мир, ш, п);
            case ОТДАТЬ, ПРИ_ВСТРЕЧЕ -> отдать(who, мир, ш, п);
            case МЕСТО -> место(who, мир, ш, п);
        }
    }

    /** Backs away from a crowd of hostiles, walling the passage off where it can.
     *  {@code true}: busy with that this tick. */
    private boolean отЗлых(BoryaEntity who, class_3218 мир, ShaftLayout ш,
            ShaftLayout.Trek п) {
        if (БЕЗ_МНОГО_ЗЛЫХ) return false;
        // Heading back out of a cave along her own points to the window.
        if (отЗлыхНазад) {
            class_1308 от = отЗлыхОт;
            // Cave return continues only while all hold: a sortie exists, she is outside the mine
            // area, the hostile is alive in this world within 24 blocks (576 squared), not behind
            // a wall, and the 1200-tick limit has not passed.
            if (вылазка != null && !ш.место(who.method_24515()) && от != null && от.method_5805()
                    && от.method_37908() == мир && от.method_5858(who) <= ОТ_ЗЛЫХ_ДЕРЖИТ * ОТ_ЗЛЫХ_ДЕРЖИТ
                    && !ShaftEvasion.заСтеной(who, от)
                    && who.field_6012 - отЗлыхС <= ОТ_ЗЛЫХ_НАЗАД) {
                // The wall count before the attempt tells whether заложить added a wall or the
                // hostiles simply cannot reach her.
                int стенБыло = ш.стены().size();
                // A wall is attempted only every fifth tick.
                if (who.field_6012 % 5 == 0 && ShaftEvasion.заложить(who, мир, от)) {
                    McFriend.LOGGER.info("Боря: своя шахта — уходил от злых из пещеры{}; я в {}",
                            ш.стены().size() > стенБыло ? " и проход за собой заложил" : ": до меня они уже не дойдут",
                            who.method_24515().method_23854());
                    отЗлыхНазад = false; стоять(who); return true;
                }
                // Returns false so the normal step logic does the walking, with the sortie told to
                // head back.
                вылазка.назад = true;
                дело(who); return false;
            }
            // Any failed condition ends cave-return mode.
            отЗлыхНазад = false;
        }
        // Already retreating: keep going, try to wall off, or give up after a while.
        if (отЗлыхКуда != null) {
            class_1308 от = отЗлыхОт;
            // When the tracked hostile no longer qualifies, a fresh scan picks another; null means
            // the crowd is gone.
            if (от == null || !от.method_5805() || от.method_37908() != мир
                    || от.method_5858(who) > ОТ_ЗЛЫХ_ДЕРЖИТ * ОТ_ЗЛЫХ_ДЕРЖИТ
                    || ShaftEvasion.заСтеной(who, от))
                от = ShaftEvasion.многоЗлых(who, мир);
            отЗлыхОт = от;
            if (от == null) {
                McFriend.LOGGER.info("Боря: своя шахта — отходил от злых, а они ушли или до меня не дойдут: дальше своим ходом; я в {}", who.method_24515().method_23854());
                отЗлыхКуда = null; return false;
            }
            дело(who);
            // Arrival means within 1.5 blocks of the target and no longer moving.
            boolean дошёл = who.method_24515().method_19771(отЗлыхКуда, 1.5) && !иду(who);
            int стенБыло = ш.стены().size();
            if (дошёл || who.field_6012 % 5 == 0) {
                if (ShaftEvasion.заложить(who, мир, от)) {
                    McFriend.LOGGER.info("Боря: своя шахта — отошёл от злых{}; я в {}",
                            ш.стены().size() > стенБыло ? " и ход заложил" : ": до меня они уже не дойдут",
                            who.method_24515().method_23854());
                    стоять(who); отЗлыхКуда = null; return true;
                }
            }
            // Reached the target but could not wall off: go one step further up.
            if (дошёл && who.field_6012 - отЗлыхС <= ОТ_ЗЛЫХ_НЕ_ЧАЩЕ) {
                int k = ш.гдеЯ(who);
                if (k < 0) k = ш.ближняя(who);
                if (k > 0) { отЗлыхКуда = ш.ступени().get(k - 1); дошёл = false; }
            }
            // Walking continues only inside the 200-tick window.
            if (!дошёл && who.field_6012 - отЗлыхС <= ОТ_ЗЛЫХ_НЕ_ЧАЩЕ) {
                что = "отходит от злых";
                идти(who, отЗлыхКуда, true);
                return true;
            }
            неЗаложил(who, мир, ш, от, дошёл
                    ? "поднялся до входа, а заложить ход не вышло"
                    : "отхожу дольше десяти секунд, а заложить ход не вышло");
            return false;
        }
        // A new retreat starts only from a scan every tenth tick, and only once отЗлыхНеРаньше has
        // passed.
        if (who.field_6012 % 10 != 0 || who.field_6012 < отЗлыхНеРаньше) return false;
        class_1308 от = ShaftEvasion.многоЗлых(who, мир);
        if (от == null) return false;
        int рядом = ShaftEvasion.злыхРядом(who);
        McFriend.LOGGER.info(
                "Боря: своя шахта — злых рядом {}, ближний {} в {} бл, на меня ещё никто не идёт: в пещеру не выхожу; я в {}, на ступени {} из {}",
                рядом, от.method_5864().method_5897().getString(),
                String.format(Locale.ROOT, "%.1f", от.method_5739(who)),
                who.method_24515().method_23854(), ш.гдеЯ(who), ш.ступени().size());
        // Mining is stopped before any wall or retreat attempt.
        кончитьДобычу(who, мир, п, "рядом злые");
        дело(who);
        // Walling off on the spot ends the matter without a retreat target.
        if (ShaftEvasion.заложить(who, мир, от)) { стоять(who); return true; }
        class_2338 куда = ShaftEvasion.кудаБежать(who, мир, от, true);
        // In a cave with nowhere to run: turn back to the window along her own points.
        if (куда == null && вылазка != null && !ш.место(who.method_24515())) {
            вылазка.назад = true; отЗлыхНазад = true; отЗлыхОт = от; отЗлыхС = who.field_6012;
            McFriend.LOGGER.info(
                    "Боря: своя шахта — злых рядом {}, я в пещере, свой ход далеко: дальше не иду, по своим точкам назад к окну {}; я в {}",
                    рядом, вылазка.окно.method_23854(), who.method_24515().method_23854());
            return false;
        }
        if (куда == null) {
            неЗаложил(who, мир, ш, от, "тут не заложить, и своего хода рядом нет");
            return false;
        }
        // The start tick recorded here drives both the 200-tick walking limit and begin's expiry
        // check.
        отЗлыхКуда = куда; отЗлыхОт = от; отЗлыхС = who.field_6012;
        стоять(who);
        что = "отходит от злых";
        идти(who, куда, true);
        return true;
    }

/*
 * Runs one mining trip in a shaft that Borya digs himself, keeping the trip's state across ticks:
 * the walk target, the route queue, the vein being worked, the block being hit, the current outing
 * and the hazard and repair markers. Separate helpers do the per-tick checks. One stops him to
 * listen when a hostile is heard, one watches for him being stuck, one reacts to the owner coming
 * underground, and one picks a reason to leave. Stuck handling and домой clear overlapping but
 * different sets of these fields. The ShaftWorker and its Trip are passed in, and decisions are
 * written back into the Trip (бросил, шаг, гость, заМной).
 */
/**
 * Fields persist between ticks, so anything not cleared by сторож or домой keeps its value after a
 * retreat or a stuck reset.
 */

    /**
     * Злых рядом слишком много: место помечается опасным, и 200 тиков
     * он к нему не возвращается.
     */
    private void неЗаложил(BoryaEntity who, class_3218 мир,
                            ShaftLayout ш, class_1308 от,
                            String почему) {
        // The spot marked dangerous is the hostile's position, not his own.
        class_2338 где = от.method_24515();
        ш.опасно(где);
        ш.согнал(где, List.of(), мир.method_8510());
        // Dropping the retreat target together with the 200-tick delay means no new retreat is
        // chosen before who.field_6012 passes отЗлыхНеРаньше.
        отЗлыхКуда = null;
        отЗлыхНеРаньше = who.field_6012 + 200;
        McFriend.LOGGER.info("Боря: своя шахта — злых рядом несколько, {}: место запомнил, туда не пойду; злой в {}, я в {}",
                почему, где.method_23854(), who.method_24515().method_23854());
    }

    /**
     * True when the current task is a ShaftDigTask or HostileMover.свои holds for him.
     */
    static boolean слушаетСам(BoryaEntity who) {
        return who.tasks().current() instanceof СамВШахту
                || ShaftEvasion.свои(who);
    }

    /** Когда он в последний раз оборачивался на каждого злого. */
    private final Map<UUID, Long> слушал = new HashMap<>();
    /**
     * Half of Long.MIN_VALUE, so сейчас - обернулсяВ stays positive without overflow and the
     * 400-tick cooldown is already met on the first hearing.
     */
    private long обернулсяВ = Long.MIN_VALUE / 2;
    /**
     * Half of Integer.MIN_VALUE, so who.field_6012 < слушаетДо is false from the start and no
     * listening pause is active.
     */
    private int слушаетДо = Integer.MIN_VALUE / 2;
    /** Куда он глянул на ходу и до какого тика. */
    private class_243 глянулКуда;
    /**
     * Tick at which the on-the-move glance ends; it is set 20 ticks ahead.
     */
    private int глянулДо;

    /** Тиков на одном месте, после которых он считается застрявшим. */
    private static final int БЕЗ_ДЕЛА = 400;
    /** Тиков без дела на ходу, после которых он считается застрявшим. */
    private static final int БЕЗ_ДЕЛА_НА_ХОДУ = 1800;
    /** Насколько надо сдвинуться, чтобы не стоять на месте. */
    private static final double ДЕЛО_ШАГОВ = 4.0;
    /**
     * делоВ is when the watch last restarted, местоВ is when he last moved more than ДЕЛО_ШАГОВ,
     * and делоГде is the point that distance is measured from.
     */
    private int делоВ;
    private int местоВ;
    /**
     * Becomes a guest within 10 blocks. He counts as leaving only beyond 24 blocks and after
     * moving at least 12 from his last remembered spot, once 100 ticks of such checks have added
     * up.
     */
    private static final double ГОСТЬ_БЛИЖЕ = 10.0;
    private static final double ГОСТЬ_РЯДОМ = 24.0;
    private static final double ГОСТЬ_ОТОШЁЛ = 12.0;
    private static final int ГОСТЬ_ЖДАТЬ = 100;
    private class_243 тыБыл;

    /**
     * Услышав незнакомого злого, он останавливается и оборачивается;
     * знакомого — лишь глядит на ходу. true — пока стоит и слушает.
     */
    private boolean слушает(BoryaEntity who, class_3218 мир) {
        // The expired glance is released first, so it is freed even on the early returns below.
        if (глянулКуда != null && who.field_6012 >= глянулДо) {
            Gaze.отпустить(who, глянулКуда);
            глянулКуда = null;
        }
        // For 30 ticks after turning, every call reports that he is still standing and listening.
        if (who.field_6012 < слушаетДо) {
            что = "обернулся на звук";
            return true;
        }
        // Skips listening when Underground.слушаетСам holds.
        if (Cave.слушаетСам(who)) {
            return false;
        }
        Enemies враги = who.враги();
        class_1308 м = враги.услышан(who);
        if (м == null) {
            return false;
        }
        враги.оглянулся(м);
        long сейчас = мир.method_8510();
        // тех, кого слышал больше 600 тиков назад, забывает
        слушал.values().removeIf(когда -> сейчас - когда > 600L);
        // A mob counts as known only if it is still in слушал after the 600-tick purge above.
        boolean знает = слушал.containsKey(м.method_5667());
        class_243 где = м.method_33571();
        double даль = м.method_5739(who);
        boolean близко = даль < 8.0;
        String кто = м.method_5864().method_5897().getString();
        // A full stop-and-turn needs an unknown mob, at least 400 world ticks since the last turn,
        // and the three state checks on who. For example, after turning at tick 1000, a new mob
        // heard at 1300 only gets a glance.
        if (!знает && сейчас - обернулсяВ >= ОБОРАЧИВАЕТСЯ_НЕ_ЧАЩЕ && who.method_24828() && !who.method_5799()
                && !who.method_6101()) {
            // Recording the mob makes later hearings of it plain glances until it is forgotten.
            слушал.put(м.method_5667(), сейчас);
            обернулсяВ = сейчас;
            слушаетДо = who.field_6012 + ОБОРАЧИВАЕТСЯ;
            who.стоятьНаЗвук(ОБОРАЧИВАЕТСЯ);
            who.eyes().выходка(близко ? 5 : 15, 1.0F);
            if (близко) {
                who.eyes().вздрогнуть(где, ОБОРАЧИВАЕТСЯ);
            } else {
                who.eyes().оглянуться(где, ОБОРАЧИВАЕТСЯ);
            }
            что = "обернулся на звук";
            McFriend.LOGGER.info("Боря: своя шахта — услышал злого — {} в {} бл: встал, оборачиваюсь{}",
                    кто, String.format(Locale.ROOT, "%.1f", даль),
                    близко ? " рывком" : "");
            return true;
        }
        // Known mobs get a fresh timestamp so steady noise keeps them known. An unknown mob that
        // was refused only by the cooldown is not recorded, so he may still turn to it later.
        if (знает) {
            слушал.put(м.method_5667(), сейчас);
        }
        if (близко) {
            who.eyes().выходка(5, 1.0F);
        }
        // The glance target comes from Gaze.вПределахЗрачков and is held for 20 ticks, then
        // released at the top of the next call.
        глянулКуда = Gaze.вПределахЗрачков(who, где);
        глянулДо = who.field_6012 + ГЛЯНУЛ;
        who.eyes().глянуть(глянулКуда);
        McFriend.LOGGER.info("Боря: своя шахта — услышал злого — {} в {} бл: гляжу на ходу",
                кто, String.format(Locale.ROOT, "%.1f", даль));
        return false;
    }

    /**
     * Restarts both idle clocks from the current tick and position and clears the stuck count.
     */
    private void дело(BoryaEntity who) {
        делоВ = who.field_6012;
        местоВ = who.field_6012;
        делоГде = who.method_19538();
        застрял = 0;
    }

    /**
     * Следит, не застрял ли он: слишком долго на одном месте или слишком
     * долго без дела на ходу. В первый раз бросает текущее дело, во
     * второй — уходит домой.
     */
    private void сторож(BoryaEntity who, class_3218 мир,
                          ShaftLayout ш, ShaftLayout.Trek п) {
        // On the first call, and while a path search runs, the clocks are simply restarted;
        // застрял is zeroed only if a search is active, otherwise it survives.
        if (делоГде == null || поиск != null) {
            int было = застрял;
            дело(who);
            застрял = поиск != null ? 0 : было;
            return;
        }
        // Moving more than 4 blocks restarts only the place clock. Walking without ever calling
        // дело still trips the 1800-tick limit.
        if (who.method_19538().method_1022(делоГде) > ДЕЛО_ШАГОВ) {
            местоВ = who.field_6012;
            делоГде = who.method_19538();
        }
        boolean стоит = who.field_6012 - местоВ >= БЕЗ_ДЕЛА;
        boolean ходит = who.field_6012 - делоВ >= БЕЗ_ДЕЛА_НА_ХОДУ;
        if (!стоит && !ходит) {
            return;
        }
        // The clocks below restart but застрял does not, so unless дело runs in between, the next
        // trigger sends him home.
        застрял++;
        McFriend.LOGGER.info("Боря: своя шахта — застрял ({} раз): {} с без дела ({}), делал «{}», шёл к {}, я в {}, на ступени {} из {}, низ {}, трасса {} ступеней, жила {}, вылазка {}",
                застрял, (who.field_6012 - делоВ) / 20,
                стоит ? "на одном месте" : "на ходу", что,
                иду == null ? "—" : иду.method_23854(),
                who.method_24515().method_23854(),
                ш.гдеЯ(who), ш.ступени().size(),
                ш.есть() ? ш.низ().method_23854() : "—",
                план.size(), добыча != null, вылазка != null);
        if (застрял >= 2) {
            домой(who, мир, ш, п, "застрял");
            return;
        }
        // First trigger: drop the vein, stop, forget target, route and floor scan, and turn any
        // outing back, but stay on the trip.
        кончитьДобычу(who, мир, п, "застрял");
        стоять(who);
        иду = null;
        неДошёл = 0;
        план.clear();
        осмотрелНа = -2;
        осмотрелТут = null;
        наЭтаже = -1;
        if (вылазка != null) {
            вылазка.назад = true;
        }
        делоВ = who.field_6012;
        местоВ = who.field_6012;
        делоГде = who.method_19538();
    }

    /**
     * Игрок спустился к нему под землю — он рад и копает дальше; если
     * игрок уходит далеко, он бросает шахту и идёт с ним.
     */
    private void гость(BoryaEntity who, class_3218 мир,
                         ShaftLayout.Trek п) {
        // Checks only every 10th tick and never after the trip has been abandoned.
        if (who.field_6012 % 10 != 0 || !п.бросил.isEmpty()) {
            return;
        }
        class_1657 ты = п.чей == null ? null : мир.method_18470(п.чей);
        if (ты == null || !ты.method_5805() || ты.method_7325()) {
            уходит = 0;
            return;
        }
        double даль = ты.method_5739(who);
        // Guest status starts only when the player is within 10 blocks and both of them are
        // underground.
        if (!п.гость) {
            if (даль <= ГОСТЬ_БЛИЖЕ && Where.подЗемлёй(мир, who.method_24515())
                    && Where.подЗемлёй(мир, ты.method_24515())) {
                п.гость = true;
                тыБыл = ты.method_19538();
                уходит = 0;
                who.ответить(Lines.САМ_В_ШАХТУ_ТЫ_ПРИШЁЛ, ты);
                McFriend.LOGGER.info("Боря: своя шахта — ты пришёл ко мне ({} бл): рад, копаю дальше; уйдёшь — пойду с тобой",
                        (int) даль);
            }
            return;
        }
        // The reference spot is refreshed only while the player is within 24 blocks, so distance
        // moved is measured from where he was last seen nearby.
        if (даль <= ГОСТЬ_РЯДОМ || тыБыл == null) {
            тыБыл = ты.method_19538();
            уходит = 0;
            return;
        }
        // далеко, но стоит на месте — ещё не уходит
        if (ты.method_19538().method_1022(тыБыл) < ГОСТЬ_ОТОШЁЛ) {
            уходит = 0;
            return;
        }
        // Example: 10 consecutive far-and-moving checks add 10 each and reach 100, which abandons
        // the trip.
        уходит += 10;
        if (уходит >= ГОСТЬ_ЖДАТЬ) {
            п.бросил = "ты уходишь";
            // заМной is set together with the reason "ты уходишь", so the trip ends by following
            // the player.
            п.заМной = true;
            who.ответить(Lines.САМ_В_ШАХТУ_Я_С_ТОБОЙ, ты);
            McFriend.LOGGER.info(
                    "Боря: своя шахта — ты уходишь ({} бл от меня): иду с тобой, отдам, что накопал ({} из {})",
                    (int) даль, п.всего(), п.норма);
        }
    }

    /** Уход по норме или по времени — не срочный. */
    private static boolean терпит(String пора) {
        // Only these two exact reason strings from пораДомой count as non-urgent.
        return "норма".equals(пора) || "20 минут".equals(пора);
    }

    /** Причина уйти из шахты домой, или null, если причины нет. */
    private String пораДомой(BoryaEntity who, class_3218 мир,
                             ShaftLayout.Trek п) {
        // Reasons are checked in order and the first one wins; a trip that reached its quota while
        // tired reports "норма".
        if (!п.бросил.isEmpty()) {
            return п.бросил;
        }
        if (п.набрал()) {
            return "норма";
        }
        // 24000 world ticks at 20 per second is 20 minutes, which matches the label and the /20
        // conversion in домой's log.
        if (мир.method_8510() - п.начат >= ShaftLayout.ПОХОД_НЕ_ДОЛЬШЕ) {
            return "20 минут";
        }
        if (Tiredness.устал(who)) {
            return "устал";
        }
        if (!who.естьКирка()) {
            return "нет кирки";
        }
        // Underground, hunger below 3 ends the trip at once. Above ground it waits for food for
        // 600 ticks counted from голоденС before giving up.
        if (who.meters().value("сытость") < ГОЛОДЕН) {
            if (Where.подЗемлёй(мир, who.method_24515())) {
                return "голоден";
            }
            // наверху без еды ждёт её 600 тиков, потом сдаётся
            if (ждётЕды(who, мир)
                    && мир.method_8510() - голоденС >= ГОЛОДЕН_ЖДАТЬ) {
                McFriend.LOGGER.info("Боря: своя шахта — {} с голоден, еды с собой нет: в шахту не пойду",
                        30L);
                return "голоден";
            }
        } else {
            голоденС = -1;
        }
        // Leaves when health is at or below half of the maximum.
        if (who.method_6032() <= who.method_6063() / 2) {
            return "мало здоровья";
        }
        return null;
    }

    /** Голоден, наверху и без еды — ждёт её, запоминая, с какого тика. */
    private boolean ждётЕды(BoryaEntity who, class_3218 мир) {
        // Any of these three ends the wait and clears the hunger timer.
        if (who.meters().value("сытость") >= ГОЛОДЕН
                || Where.подЗемлёй(мир, who.method_24515())
                || естьЕда(who)) {
            голоденС = -1;
            return false;
        }
        // Only the first hungry tick is stored, so the 600-tick wait is not pushed back by later
        // calls.
        if (голоденС < 0) {
            голоденС = мир.method_8510();
            McFriend.LOGGER.info("Боря: своя шахта — голоден (сытость {}), еды с собой нет: в шахту пока не иду, жду еды",
                    String.format(java.util.Locale.ROOT, "%.1f", who.meters().value("сытость")));
        }
        return true;
    }

    /** Есть ли в сумке что-нибудь съедобное, кроме двух исключённых предметов. */
    private static boolean естьЕда(BoryaEntity who) {
        for (int i = 0; i < who.bag().method_5439(); i++) {
            class_1799 s = who.bag().method_5438(i);
            // Counts an item if it has component field_50075 and is neither of the two listed
            // items.
            if (s.method_57826(class_9334.field_50075)
                    && !s.method_31574(class_1802.field_8463)
                    && !s.method_31574(class_1802.field_8367)) {
                return true;
            }
        }
        return false;
    }

    private void домой(BoryaEntity who, class_3218 мир,
                        ShaftLayout ш, ShaftLayout.Trek п,
                        String почему) {
        п.бросил = почему;
        // Climbs when ShaftWorker.есть holds; otherwise it goes straight to the handing-over step.
        п.шаг = ш.есть()
                ? ShaftLayout.Goal.НАВЕРХ
                : ShaftLayout.Goal.ОТДАТЬ;
        кончитьДобычу(who, мир, п, почему);
        who.кирка().самОт = null;
        поиск = null;
        план.clear();
        неДошёл = 0;
        иду = null;
        наЭтаже = -1;
        поЛестнице = false;
        срывов = 0;
        дошёлДо = -1;
        неЧинится = null;
        чиню = null;
        if (вылазка != null) {
            вылазка.назад = true;
        }
        // The block being hit is reported to the world with -1 and then forgotten, so the next
        // trip starts with no block in progress.
        if (бью != null) {
            мир.method_8517(who.method_5628(), бью, -1);
            бью = null;
        }
        McFriend.LOGGER.info("Боря: своя шахта — домой ({}): руды {} из {} ({}/{}/{}), прошло {} с, я в {}",
                почему, п.всего(), п.норма,
                п.добыто[0], п.добыто[1], п.добыто[2],
                (мир.method_8510() - п.начат) / 20L,
                who.method_24515().method_23854());
    }

/*
 * Runs a bot's own mining shaft, one tick at a time. место picks an entrance candidate, walks to
 * it, runs RouteSearch in slices to find a stair path down, then founds the shaft, fills план with
 * that path and switches the trek to ВНИЗ. послеОпасности handles an alarm about a hostile: it
 * drops the current vein, finds where the hostile's wall sits relative to the stairs or a floor
 * corridor, and then trims the stairs, closes a corridor or heads home. The fields carry state
 * between ticks: the candidate, the pending search, places rejected on this trek and where work
 * was interrupted.
 */
/**
 * Своя шахта: место для входа, лестница вниз, отход от злых.
 */

    /** Злой помешал в своей шахте: решить, что бросить и куда уходить. */
    private void послеОпасности(BoryaEntity who, net.minecraft.class_3218 мир,
            ShaftLayout ш, ShaftLayout.Trek п,
            ShaftLayout.Chased с) {
        // An alarm is counted only after 600 quiet units since the previous one, because согналиВ
        // moves on every alarm: alarms at 1000, 1300 and 1700 count once, since no gap reaches
        // 600.
        if (мир.method_8510() - согналиВ >= ShaftEvasion.СОГНАЛИ_РАЗ_В) п.согнали++;
        согналиВ = мир.method_8510();
        net.minecraft.class_2338 я = who.method_24515();
        // Read before вылазка is cleared on the next line, because the cave case further down
        // depends on it.
        boolean былВПещере = прерванВПещере || вылазка != null;
        вылазка = null;
        // Falls back to the bot's own block when no interruption point is known.
        net.minecraft.class_2338 где = прерванГде != null ? прерванГде : я;
        // Жилу бросаем; на время броска «откуда уходить» — где стою, если не задано.
        Кирка к = who.кирка();
        if (к.жила != null) {
            net.minecraft.class_2338 было = к.самОт;
            к.самОт = было != null ? было : я.method_10062();
            к.бросить(мир, "опасное место");
            к.самОт = было;
        }
        // На какой ступени лестницы стоит стена злого.
        int стенаНа = -1;
        // Defaults to the first wall cell, so the floor check below still has a cell when no stair
        // step matches.
        net.minecraft.class_2338 стенаКлетка = с.стена().isEmpty() ? null : с.стена().get(0);
        // The first matching step wins; the inner break leaves only the inner loop, and стенаНа ≥
        // 0 stops the outer one. A wall cell matches a step with the same x and z and y from
        // step.y to step.y+2: for a step at y=40, y=42 matches and y=43 does not.
        for (int i = 0; i < ш.ступени().size() && стенаНа < 0; i++) {
            net.minecraft.class_2338 ст = ш.ступени().get(i);
            for (net.minecraft.class_2338 кл : с.стена())
                if (ст.method_10263() == кл.method_10263()
                        && ст.method_10260() == кл.method_10260()
                        && кл.method_10264() >= ст.method_10264()
                        && кл.method_10264() <= ст.method_10264() + 2) {
                    стенаНа = i;
                    стенаКлетка = кл;
                    break;
                }
        }
        int ступень = ш.гдеЯ(who);
        int этаж = ступень < 0 ? ш.этажГде(who) : -1;
        // Off the stairs, on a started floor the index of its площадка is used (-1 if indexOf
        // finds nothing); otherwise the nearest step is used.
        if (ступень < 0) ступень = этаж >= 0 && ш.этаж(этаж).начат()
                ? ш.ступени().indexOf(ш.этаж(этаж).площадка()) : ш.ближняя(who);
        // Злой между мной и выходом: стена на ступени выше моей или на моей же, но не ниже меня.
        boolean домЗаСтеной = стенаНа >= 0 && (стенаНа < ступень
                || стенаНа == ступень && стенаКлетка.method_10264() >= я.method_10264());
        // На этаже: стена в том же коридоре, что и я, но ближе меня к площадке.
        if (!домЗаСтеной && стенаНа < 0 && стенаКлетка != null && этаж >= 0
                && ш.этаж(этаж).начат()) {
            ShaftLayout.Floor э = ш.этаж(этаж);
            net.minecraft.class_2338 п0 = э.площадка();
            // Both corridor indexes must be valid and equal, and the wall cell must be nearer the
            // площадка than the bot by method_19455.
            домЗаСтеной = э.коридорГде(стенаКлетка) >= 0
                    && э.коридорГде(стенаКлетка) == э.коридорГде(я)
                    && стенаКлетка.method_19455(п0) < я.method_19455(п0);
        }
        if (домЗаСтеной) {
            // Лестницу ниже стены бросаю, коридор этажа закрываю, наверх выбираюсь сам.
            камня = 2;
            ShaftEvasion.ходЗлых(who, мир, камня);
            // Keeps the stairs above the wall by passing the step just above it; a wall on step 0,
            // or one found only on a floor, trims nothing.
            int брошено = стенаНа >= 1 ? ш.обрезать(стенаНа - 1) : 0;
            // The corridor is closed only when the wall was found on the floor, not on the stairs.
            if (этаж >= 0 && стенаНа < 0) {
                int коридор = ш.этаж(этаж).коридорГде(я);
                if (коридор >= 0) ш.этаж(этаж).закрыть(коридор);
            }
            McFriend.LOGGER.info("Боря: своя шахта — тут опасно (злой был в {}), "
                    + "он между мной и выходом: домой, наверх выберусь сам{}; "
                    + "согнали {} раз за поход; я в {}",
                    с.злой().method_23854(),
                    брошено > 0 ? ", лестницу от стены вниз бросаю"
                                + " (ступеней " + брошено + ")" : "", п.согнали, я.method_23854());
            вылазка = null;
            // Heads home only while the trek is going down; the bot climbs on its own either way,
            // and послалВ is set 20 back.
            if (п.шаг == ShaftLayout.Goal.ВНИЗ) домой(who, мир, ш, п, "злые");
            вылазка = null;
            выбираюсь = true;
            ш.наверхСам(true);
            послалВ = who.field_6012 - 20;
            return;
        }
        // Злой рядом с лестницей ниже меня.
        int ниже = -1;
        // Looks for steps below the bot within 8.0 of the hostile via method_19771. The scan is
        // skipped when a stair wall was found, when the bot was in a cave, or when the
        // interruption was on a floor.
        for (int i = ступень + 1; стенаНа < 0 && !былВПещере && прерванЭтаж < 0
                && i < ш.ступени().size() && ниже < 0; i++)
            if (ш.ступени().get(i).method_19771(с.злой(), 8.0)) ниже = i;
        String status;
        if (стенаНа < 0 && ниже < 0) {
            if (былВПещере) {
                status = "в ту пещеру больше не загляну";
            } else if (прерванЭтаж >= 0 && ш.этаж(прерванЭтаж).начат()) {
                // Коридор, где прервались (или следующий по очереди), закрываем.
                ShaftLayout.Floor э = ш.этаж(прерванЭтаж);
                // If the interruption point lies in no corridor, the next face's corridor is
                // closed instead; a null face means the floor was already finished.
                int коридор = э.коридорГде(где);
                if (коридор < 0) {
                    ShaftLayout.Face з = э.следующий();
                    коридор = з == null ? -1 : з.коридор();
                }
                if (коридор >= 0) э.закрыть(коридор);
                status = коридор < 0
                        ? "этаж " + (прерванЭтаж + 1) + " и так кончен"
                        : "коридор этажа " + (прерванЭтаж + 1) + (коридор == 0 ? " вправо" : " влево")
                                + " от лестницы бросаю, "
                                + (э.следующий() == null ? "этаж кончен" : "копаю в другую сторону");
            } else {
                status = "туда больше не пойду";
            }
        } else {
            // Лестницу ниже стены (или ниже меня) бросаю, трассу прокладываю заново.
            int до = стенаНа >= 0 ? Math.max(0, стенаНа - 1) : Math.max(0, ступень);
            int брошено = ш.обрезать(до);
            // Drops the old route, the pending search and the stuck counters, so the next tick
            // plans fresh stairs from the trimmed end.
            план.clear();
            поиск = null;
            упёрлась = false;
            безТрассы = 0;
            status = "лестницу ниже ступени " + до + " бросаю (ступеней " + брошено
                    + "), новую поведу в сторону";
        }
        McFriend.LOGGER.info("Боря: своя шахта — тут опасно (злой был в {}): {}; согнали {} раз за поход; я в {}",
                с.злой().method_23854(), status, п.согнали, я.method_23854());
        // Сгоняют снова и снова — домой.
        if (п.согнали >= ShaftEvasion.СОГНАЛИ_ДОМОЙ && п.шаг == ShaftLayout.Goal.ВНИЗ) домой(who, мир, ш, п, "злые");
    }

    /**
     * Per-tick entrance step: if a shaft already exists it only switches to ВНИЗ. Otherwise it
     * waits for назадСчитан, picks or keeps a candidate, walks to it, searches for stairs, and
     * either founds the shaft or rejects the place.
     */
    private void место(BoryaEntity who, net.minecraft.class_3218 мир, ShaftLayout ш, ShaftLayout.Trek п) {
        if (ш.есть()) { п.шаг = ShaftLayout.Goal.ВНИЗ; return; }
        // Новый поход — новые места.
        if (местаПохода != п.начат) {
            местаПохода = п.начат;
            плохиеМеста.clear();
            неДойти.clear();
        }
        if (!назадСчитан(who, мир, п)) {
            что = "ищет место для шахты";
            стоять(who);
            return;
        }
        if (кандидат == null) {
            кандидат = найтиМесто(who, мир);
            if (кандидат == null) {
                McFriend.LOGGER.info("Боря: своя шахта — места для входа нет (смотрел {} мест, не дошёл до {})",
                        плохиеМеста.size(), неДойти.size());
                назад = null;
                // No candidate at all ends the trek; назад is nulled first so it is worked out
                // again next time.
                домой(who, мир, ш, п, "нет места");
                return;
            }
            неДошёл = 0;
            HomeMemory.Home дом = who.дом().дом();
            McFriend.LOGGER.info("Боря: своя шахта — место входа {}, от края дома {}",
                    кандидат.method_23854(),
                    дом == null ? "дома нет"
                            : String.format(Locale.ROOT, "%.0f бл",
                                    BlockStock.отКраяДома(дом, кандидат.method_10263() + .5,
                                            кандидат.method_10260() + .5)));
        }

        что = "ищет место для шахты";
        // Сначала дойти до места.
        if (who.method_5707(net.minecraft.class_243.method_24955(кандидат)) > 6.25) {
            идти(who, кандидат, false);
            // After 6 failed approaches the place is marked both bad and unreachable; the fourth
            // unreachable place sends the bot home.
            if (неДошёл >= 6) {
                McFriend.LOGGER.info("Боря: своя шахта — до места {} не дойти (я в {}): "
                        + "рядом с ним больше не ищу; таких мест {}",
                        кандидат.method_23854(), who.method_24515().method_23854(), неДойти.size() + 1);
                плохиеМеста.add(кандидат.method_10063());
                неДойти.add(кандидат);
                кандидат = null;
                иду = null;
                неДошёл = 0;
                if (неДойти.size() >= НЕ_ДОЙТИ_МЕСТ) {
                    McFriend.LOGGER.info("Боря: своя шахта — места для входа нет: не дошёл до {} мест",
                            неДойти.size());
                    домой(who, мир, ш, п, "нет места");
                }
            }
            return;
        }
        стоять(who);
        // Лестницу ищем по частям, не более 1000 узлов за тик.
        if (поиск == null)
            поиск = new Трасса(мир, who, ш, кандидат, -1, -58);
        // RouteSearch is advanced by at most 1000 nodes per tick; false means not finished, and
        // the search resumes from the same object next tick.
        if (!поиск.шаг(1000)) return;
        List<net.minecraft.class_2338> путь = поиск.путь();
        int узлов = поиск.узлов();
        boolean доДна = поиск.доЦели();
        поиск = null;
        // A path is rejected if it is empty or its last cell is above Shaft.ЭТАЖИ[0], that is, if
        // the stairs cannot reach the first floor level.
        if (путь == null || путь.isEmpty()
                || путь.get(путь.size() - 1).method_10264() > ShaftLayout.ЭТАЖИ[0]) {
            McFriend.LOGGER.info("Боря: своя шахта — от {} лестницу не проложить (узлов {}): ищу другое место",
                    кандидат.method_23854(), узлов);
            плохиеМеста.add(кандидат.method_10063());
            кандидат = null;
            // The limit of 8 also counts unreachable places, since those are added to плохиеМеста
            // as well.
            if (плохиеМеста.size() >= 8) домой(who, мир, ш, п, "нет места");
            return;
        }
        ш.основать(кандидат);
        назад = null;
        план.clear();
        план.addAll(путь);
        п.шаг = ShaftLayout.Goal.ВНИЗ;
        McFriend.LOGGER.info("Боря: своя шахта — вход в {}, лестница {}: ступеней {}, поворотов {}, узлов поиска {}",
                кандидат.method_23854(), доДна ? "до дна"
                        : "до высоты " + путь.get(путь.size() - 1).method_10264() + " (до дна не пройти)",
                путь.size(), повороты(кандидат, путь), узлов);
        кандидат = null;
    }

    /** Сколько раз лестница меняет сторону. */
    private static int повороты(net.minecraft.class_2338 от, List<net.minecraft.class_2338> путь) {
        int повороты = 0;
        int было = -1;
        net.minecraft.class_2338 прошлая = от;
        for (net.minecraft.class_2338 с : путь) {
            int сторона = Трасса.сторона(прошлая, с);
            if (было >= 0 && сторона != было) повороты++;
            было = сторона;
            прошлая = с;
        }
        return повороты;
    }

    /** Почему место не годится под вход; первое — годится. */
    private static final String[] НЕ_ВХОД = {
        "годится",
        "не земля",
        "песок или гравий",
        "под листвой",
        "не встать",
        "твои блоки рядом",
        "вода или лава рядом",
        "уже смотрел",
        "рядом с местом, куда не дошёл",
        "мир не загружен",
        "оттуда пешком назад не дойти",
    };

    /** Место входа, откуда дойду назад пешком; такого нет — ближнее без этого правила. */
    private net.minecraft.class_2338 найтиМесто(BoryaEntity who, net.minecraft.class_3218 мир) {
        // When the walk-back rule is present, the search runs a second time without it, so a
        // fallback is ready and a changed choice can be logged.
        Set<Long> назад = this.назад;
        net.minecraft.class_2338 место = найтиМесто(who, мир, назад);
        if (назад == null) return место;
        net.minecraft.class_2338 безПравила = найтиМесто(who, мир, null);
        if (место == null) {
            McFriend.LOGGER.info("Боря: своя шахта — мест входа, откуда дойду назад пешком, нет "
                    + "(клеток обхода {}): беру, как раньше, {}",
                    назад.size(),
                    безПравила == null ? "и так места нет" : безПравила.method_23854());
            return безПравила;
        }
        if (!место.equals(безПравила)) {
            McFriend.LOGGER.info("Боря: своя шахта — место входа {} вместо ближнего {}: "
                    + "от ближнего пешком назад не дойти",
                    место.method_23854(),
                    безПравила == null ? "—" : безПравила.method_23854());
        }
        return место;
    }

/*
 * Walks a companion along a dug shaft's stair, and pauses the walk to mine ore seen from it.
 * готовить makes one step passable, one action per tick: it clears blocks above the step, waits
 * out falling blocks, removes loose blocks that would drop in, and backs an empty floor with a
 * placed block. чинить wraps готовить for a step that blocks the way. добывать starts, ticks and
 * ends a MiningTask using the vein state held by who.кирка(), and refuses ore near hostiles or
 * dangerous places. Per-instance fields remember the last step or ore already logged, so each
 * message is written once until its subject changes.
 */

    /**
     * Result of готовить: РАБОТАЮ means the caller should call again next tick, because the world
     * state is re-read on every call rather than tracked here.
     */
    private enum StepStatus {
        /** Ступень готова: можно вставать. */
        ГОТОВА,
        /** На этом тике над ступенью идёт работа. */
        РАБОТАЮ,
        /** Ступень не подготовить. */
        НЕЛЬЗЯ
    }

    /** Причина и место последнего {@link StepStatus#НЕЛЬЗЯ}: для лога. */
    private String плохоПочему = "";
    /**
     * Null until the first НЕЛЬЗЯ; set together with плохоПочему only by нельзя.
     */
    private class_2338 плохоГде;

    /**
     * Static volatile switch shared by every instance; when set, готовить skips the walk-and-log
     * guard and uses the simpler centring branch.
     */
    public static volatile boolean БЕЗ_СТОРОЖА_ПОДЪЁМА;

    /**
     * Короткий отчёт для лога: блоки вокруг ног, существа рядом и на чём Боря сидит.
     */
    private static String вокруг(class_3218 мир, BoryaEntity who, ShaftLayout ш) {
        // Used only for log text; it reads the world but changes nothing.
        class_2338 я = who.method_24515();
        StringBuilder с = new StringBuilder("ноги ").append(я.method_23854())
                .append(", на земле ").append(who.method_24828());
        // Rows run from two above the feet down to two below, each showing the 3x3 ring at that
        // height; air prints as "." and shaft cells get a "(С)" prefix.
        for (int dy = 2; dy >= -2; dy--) {
            с.append(" | y").append(dy > 0 ? "+" : "").append(dy).append(":");
            for (int dz = -1; dz <= 1; dz++) {
                с.append(dz == -1 ? " " : " / ");
                for (int dx = -1; dx <= 1; dx++) {
                    class_2338 к = я.method_10069(dx, dy, dz);
                    class_2680 s = мир.method_8320(к);
                    String имя = s.method_26215() ? "." : class_7923.field_41175.method_10221(s.method_26204()).method_12832();
                    с.append(dx == -1 ? "" : " ").append(ш.место(к) ? "(С)" : "").append(имя);
                }
            }
        }
        с.append(" | рядом:");
        int рядом = 0;
        // Lists entities within the hitbox grown by 2 blocks each way, stopping at 8 so the line
        // stays bounded, and prints "никого" when there are none.
        for (class_1297 кто : мир.method_8335(who, who.method_5829().method_1014(2.0))) {
            с.append(' ').append(class_7923.field_41177.method_10221(кто.method_5864()).method_12832())
                    .append('@').append(кто.method_24515().method_23854());
            if (++рядом >= 8) break;
        }
        if (рядом == 0) с.append(" никого");
        if (who.method_5854() != null) с.append(" | сидит в ")
                .append(class_7923.field_41177.method_10221(who.method_5854().method_5864()).method_12832());
        return с.toString();
    }

    /**
     * Always returns НЕЛЬЗЯ, so callers can write return нельзя(...) and still leave the cell and
     * reason behind for the log in чинить.
     */
    private StepStatus нельзя(class_2338 где, String почему) {
        плохоГде = где;
        плохоПочему = почему;
        return StepStatus.НЕЛЬЗЯ;
    }

    /**
     * Готовит ступеньку {@code след}.
     *
     * @param след куда ставим ноги
     * @param от   откуда: решает, долбить ли уровень над головой
     */
    private StepStatus готовить(
            BoryaEntity who, class_3218 мир, ShaftLayout ш, ShaftLayout.Trek п,
            class_2338 от, class_2338 след) {
        // Same as the full form with запас false, so a flat or rising step frees only one cell
        // above it.
        return готовить(who, мир, ш, п, от, след, false);
    }

    private StepStatus готовить(
            BoryaEntity who, class_3218 мир, ShaftLayout ш, ShaftLayout.Trek п,
            class_2338 от, class_2338 след, boolean запас) {
        Placed твоё = Placed.of(мир);
        // Сколько клеток над ступенью освободить: при спуске и с запасом — на одну больше.
        int выше = след.method_10264() >= от.method_10264() && !запас ? 1 : 2;
        if (жарко(мир, след)) return нельзя(след, "лава ближе трёх клеток");

        // При подъёме нужно место и над головой на старой ступени.
        List<class_2338> клетки = new ArrayList<>(4);
        if (след.method_10264() > от.method_10264()) клетки.add(от.method_10086(2));
        // Cells are listed top-down, and the loop acts on the first cell that needs work, so at
        // most one block is broken per call and upper cells are cleared first.
        for (int i = выше; i >= 0; i--) клетки.add(след.method_10086(i));

        for (class_2338 к : клетки) {
            class_2680 s = мир.method_8320(к);
            // Fluid is checked before emptiness, so a cell holding water or lava refuses even if
            // пусто would accept it.
            if (!s.method_26227().method_15769()) return нельзя(к, "вода или лава");
            if (Трасса.пусто(мир, к, s)) {
                if (Трасса.вредит(s)) return нельзя(к, "опасное");
                continue;
            }
            if (!Трасса.ломается(мир, who, ш, твоё, к, s, лазКопает)) return нельзя(к, "нельзя ломать");
            стоять(who);
            // Руду бью как руду, остальное просто копаю.
            if (Cave.руда(s) != null) бить(who, мир, п, к, s);
            else копнуть(who, мир, к, s);
            // Returning here leaves the rest of the list for later calls; the next call rebuilds
            // the list and skips cells that are already empty.
            return StepStatus.РАБОТАЮ;
        }

        class_2338 верх = след.method_10086(выше);
        // Над ступенью падают блоки: жду, пока упадут.
        if (!мир.method_18467(class_1540.class, new class_238(
                след.method_10263(), след.method_10264(), след.method_10260(),
                след.method_10263() + 1, след.method_10264() + 16, след.method_10260() + 1)).isEmpty()) {
            стоять(who);
            return StepStatus.РАБОТАЮ;
        }

        // Сыпучий блок над расчищенным местом обрушится: убираю его заранее.
        class_2338 над = верх.method_10084();
        class_2680 сверху = мир.method_8320(над);
        // Only digs the loose block when верх itself can be fallen through per
        // class_2346.method_10128 and the block may be broken; otherwise the step proceeds.
        if (сверху.method_26204() instanceof class_2346
                && class_2346.method_10128(мир.method_8320(верх))
                && Трасса.ломается(мир, who, ш, твоё, над, сверху, лазКопает)) {
            стоять(who);
            копнуть(who, мир, над, сверху);
            return StepStatus.РАБОТАЮ;
        }

        class_2338 пол = след.method_10074();
        class_2680 подНогами = мир.method_8320(пол);
        if (!подНогами.method_26227().method_15769())
            return нельзя(пол, "под ступенью вода или лава");

        // A floor without a solid top face is acceptable only if it is empty, which leads to the
        // placing branch; anything else refuses the step.
        if (!подНогами.method_26206(мир, пол, class_2350.field_11036)) {
            if (!Трасса.пусто(мир, пол, подНогами)) return нельзя(пол, "под ступенью не пол");
            // Под ступенью пусто, а я над этой пустотой: сперва встаю точно на середину своей ступени.
            if (who.method_5829().method_994(new class_238(пол)) && !БЕЗ_СТОРОЖА_ПОДЪЁМА) {
                if (!who.method_24515().equals(от) && !who.гдеСтоит().equals(от)) {
                    идти(who, от, true);
                } else {
                    // The edge message is logged once per step, tracked through крайСказал.
                    if (!who.method_24515().equals(от) && !от.equals(крайСказал)) {
                        крайСказал = от;
                        McFriend.LOGGER.info("Боря: своя шахта — стою на краю своей ступени {}, " +
                                        "серединой над {}: встаю на середину", от.method_23854(), who.method_24515().method_23854());
                    }
                    стоять(who);
                    // Horizontal velocity is zeroed and vertical kept, then he is moved to the
                    // centre of от at his current height with unchanged rotation.
                    var v = who.method_18798();
                    who.method_18800(0, v.field_1351, 0);
                    who.method_5808(от.method_10263() + 0.5, who.method_23318(),
                            от.method_10260() + 0.5, who.method_36454(), who.method_36455());
                }
                return StepStatus.РАБОТАЮ;
            }
            стоять(who);
            // With the guard off, centring depends only on method_24515 matching от; otherwise he
            // walks to от.
            if (БЕЗ_СТОРОЖА_ПОДЪЁМА &&
                    who.method_5829().method_994(new class_238(пол))) {
                if (who.method_24515().equals(от)) {
                    var v = who.method_18798();
                    who.method_18800(0, v.field_1351, 0);
                    who.method_5808(от.method_10263() + 0.5, who.method_23318(),
                            от.method_10260() + 0.5, who.method_36454(), who.method_36455());
                } else идти(who, от, true);
                return StepStatus.РАБОТАЮ;
            }
            // Подкладываю блок под ступень; нечего подложить — домой.
            if (!Burrow.поставить(who, мир, пол)) {
                McFriend.LOGGER.info("Боря: своя шахта — под ступень {} нечего подложить", след.method_23854());
                домой(who, мир, ш, п, "нет блоков");
            }
            return StepStatus.РАБОТАЮ;
        }
        return StepStatus.ГОТОВА;
    }

    /**
     * Чинит ступень {@code к}, если я стою у ступени {@code от}. Возвращает true, пока идёт починка.
     */
    private boolean чинить(BoryaEntity who, class_3218 мир, ShaftLayout ш, ShaftLayout.Trek п, int от, int к) {
        // от and к are indices into ш.ступени(); out-of-range values throw from get.
        class_2338 тут = ш.ступени().get(от), след = ш.ступени().get(к);
        // Repair happens only within 1.5 blocks of step от; farther away it returns false without
        // touching the step.
        if (!who.method_24515().method_19771(тут, 1.5)) return false;
        switch (готовить(who, мир, ш, п, тут, след)) {
            case РАБОТАЮ -> {
                // Each repaired step is logged once, tracked by чиню; что is set on every working
                // tick.
                if (!след.equals(чиню)) {
                    чиню = след;
                    McFriend.LOGGER.info("Боря: своя шахта — ступень {} не пройти: чиню её; " +
                            "я на ступени {}", след.method_23854(), тут.method_23854());
                }
                что = "чинит лестницу";
                return true;
            }
            // An unrepairable step is logged once per step through неЧинится, using the reason and
            // cell left by нельзя.
            case НЕЛЬЗЯ -> {
                if (!след.equals(неЧинится)) {
                    неЧинится = след;
                    McFriend.LOGGER.info("Боря: своя шахта — ступень {} не починить: {} в {}",
                            след.method_23854(), плохоПочему, плохоГде.method_23854());
                }
                return false;
            }
            // ГОТОВА means the step needs nothing, so there is no repair to continue.
            default -> {
                return false;
            }
        }
    }

    /**
     * Учитывает срыв с лестницы, если я шёл по ней.
     */
    private void сорвался(BoryaEntity who) {
        // Counts a slip only while поЛестнице is set and clears it, so repeated calls add one slip
        // until the flag is set again.
        if (!поЛестнице) return;
        поЛестнице = false;
        срывов++;
        McFriend.LOGGER.info("Боря: своя шахта — сошёл с лестницы, не дойдя ({} раз подряд); " +
                "я в {}", срывов, who.method_24515().method_23854());
    }

    /**
     * Ступень не выкопать: план сбрасывается, трасса ищется заново.
     */
    private void переложить(BoryaEntity who, class_2338 где, String почему) {
        McFriend.LOGGER.info("Боря: своя шахта — ступень не выкопать, {} в {}: ищу трассу заново",
                почему, где.method_23854());
        // Only logs and empties план; nothing else is reset here.
        план.clear();
    }

    /** Добыча руды из шахты; true, если этот тик занят добычей или починкой пола. */
    private boolean добывать(BoryaEntity who, class_3218 мир, ShaftLayout ш, ShaftLayout.Trek п) {
        if (безДобычиНаСтенде) return false;
        Кирка к = who.кирка();

        // Floor repair runs first, but only while no mining is in progress, so a running
        // MiningTask is never interrupted by it.
        if (добыча == null && чинитьПол(who, мир, ш)) return true;

        if (добыча == null) {
            class_2338 я = who.method_24515();
            // Смотрю руду только со своей шахты или с уже пройденных клеток вылазки.
            if (ш.место(я) || вылазка != null && дошёл.contains(я))
                к.самОт = я.method_10062();
            if (к.самОт == null) return false;

            // Прежняя жила: докапываю её или бросаю.
            if (к.жила != null) {
                // A leftover vein is dropped if it cannot be continued, or marked finished once it
                // is no longer near самОт.
                if (!к.докопать(мир, who)) к.бросить(мир, "докапывать нельзя");
                else if (!рядом(к.жила, к.самОт)) к.докопал(мир);
            }
            // A new ore search runs only when no vein remains, so an unfinished vein takes
            // priority.
            class_2338 начало = к.жила != null ? null : к.найти(мир, who);

            // Рядом много злых: руду не беру.
            if (!БЕЗ_МНОГО_ЗЛЫХ && (к.жила != null || начало != null)
                    && ShaftEvasion.многоЗлых(who, мир) != null) {
                class_2338 ближний = начало != null ? начало : к.следующий(мир, who, null);
                // The refusal is logged once per ore cell via рудаНеВзял; when no cell is known,
                // it is logged on every call because рудаНеВзял becomes null.
                if (ближний == null || !ближний.equals(рудаНеВзял)) {
                    рудаНеВзял = ближний == null ? null : ближний.method_10062();
                    McFriend.LOGGER.info("Боря: своя шахта — руда в {}, а злых рядом {}: не беру",
                            ближний == null ? "—" : ближний.method_23854(),
                            ShaftEvasion.злыхРядом(who));
                }
                // A vein is abandoned as a whole, while a single ore cell is marked unreachable
                // through недостать.
                if (к.жила != null) к.бросить(мир, "рядом злые");
                else if (ближний != null) к.недостать(мир, ближний);
                return false;
            }

            // Руда у злого или у опасного места: не беру.
            boolean злыеЕсть = (к.жила != null || начало != null)
                    && ShaftEvasion.злойУ(who, who.method_24515(), 32.0) != null;
            // Example: a hostile 20 blocks from him but 15 from the ore makes злыеЕсть true, yet
            // злой stays null, so the ore is still taken unless a dangerous place is within 10 of
            // it.
            if ((!ш.опасные().isEmpty() || злыеЕсть) && (к.жила != null || начало != null)) {
                class_2338 ближний = начало != null ? начало : к.следующий(мир, who, null);
                class_1308 злой = ближний == null || !злыеЕсть
                        ? null : ShaftEvasion.злойУ(who, ближний, ShaftEvasion.РУДА_НЕ_БЛИЖЕ);
                if (ближний != null && (злой != null || ш.опасноБлиже(ближний, ShaftEvasion.РУДА_НЕ_БЛИЖЕ))) {
                    McFriend.LOGGER.info("Боря: своя шахта — руда в {} у {}: не беру",
                            ближний.method_23854(), злой != null
                                    ? "злого (" + злой.method_5864().method_5897().getString()
                                    + " в " + злой.method_24515().method_23854() + ")"
                                    : "опасного места");
                    if (к.жила != null) к.бросить(мир, злой != null
                            ? "рядом злой" : "у опасного места");
                    else к.недостать(мир, ближний);
                    return false;
                }
            }
            if (к.жила == null && начало == null) return false;

            стоять(who);
            // A fresh MiningTask is created and begun for each mining run; its start age and the
            // vein's mined count are recorded for the timeout and for later comparison.
            добыча = new Добывает();
            добыча.begin(who);
            добычаЖила = к.жила;
            добычаС = who.field_6012;
            // For ore without a vein the baseline is 0.
            добычаБыло = к.жила == null ? 0 : к.жила.добыто;
            if (добычаЖила != null) {
                class_2338 где = начало != null ? начало : к.следующий(мир, who, null);
                McFriend.LOGGER.info("Боря: своя шахта — вижу руду: {} в {}, жила {} бл; " +
                                "я в {}, смотрю от {}{}",
                        добычаЖила.какая.метка, где == null ? "—" : где.method_23854(),
                        добычаЖила.блоки.size(), я.method_23854(),
                        к.самОт.method_23854(),
                        начало == null ? " (докапываю прежнюю, осталось " + к.осталось(мир) + ")" : "");
            }
        }

        // Мешок полон и выкинуть нечего: заканчиваю добычу.
        if (BagKeeper.забит(who) && BagKeeper.выкинуть(who).method_7960()) {
            п.бросил = "мешок полон";
            кончитьДобычу(who, мир, п, "мешок полон");
            return true;
        }
        // п.всего() is compared before and after the tick to tell whether this tick added
        // anything.
        int было = п.всего();
        добыча.tick(who);
        что = добыча.doing();
        дело(who);
        if (п.всего() > было) пустых = 0;
        if (добыча.done(who)) {
            кончитьДобычу(who, мир, п, null);
        } else if (who.field_6012 - добычаС > ДОБЫЧА_НЕ_ДОЛЬШЕ) {
            // Добыча затянулась.
            кончитьДобычу(who, мир, п, "долго");
        }
        // Once mining has started every path returns true, so the tick counts as busy even on the
        // tick mining ends.
        return true;
    }

    /**
     * Starts far in the past so the 8-tick gap between placements never holds back the first one.
     */
    private int полСтавилВ = -1073741824;
    private static final int ИЗНОС_КАМНЯ = 4;

    /**
     * Counts hard blocks dug on a damageable tool, so the tool loses durability on every fourth.
     */
    private int камней;

    /**
     * Static volatile switch shared by every instance and visible across threads.
     */
    public static volatile boolean НАВЕРХУ_ПО_СТАРОМУ;

/*
 * Gets the helper out of its own shaft, one tick at a time. наверх picks the route: the landing of
 * a started floor, the nearest intact step after a fall, a climb up the ladder, or, once выбираюсь
 * is set, climbing out on its own. When climbing on its own, лазом digs and walks a passage around
 * the hostile paths if one is found; otherwise the walker climbs, with extra handling when the sky
 * is open but the ground is still above. The fields carry state from tick to tick: the stall
 * counters, the cached target step and the queue of passage cells. Setting п.шаг to ОТДАТЬ ends
 * the climb.
 */

    /**
     * Each return ends this tick's work. Returning without setting п.шаг means the method runs
     * again on the next tick.
     */
    private void наверх(BoryaEntity who, class_3218 мир, ShaftLayout ш, ShaftLayout.Trek п) {
        // An active outing is turned back and handled by вылазка instead.
        if (вылазка != null) {
            вылазка.назад = true;
            вылазка(who, мир, ш, п);
            return;
        }
        что = "поднимается из шахты";
        if (!ш.есть()) { п.шаг = ShaftLayout.Goal.ОТДАТЬ; return; }
        int я = ш.гдеЯ(who);
        // Done at step index 0, or when standing outside within 6 blocks of the shaft entrance.
        if (я == 0 || (Surface.outside(мир, who.method_24515())
                && who.method_24515().method_19771(ш.вход(), 6.0))) {
            п.шаг = ShaftLayout.Goal.ОТДАТЬ;
            выбираюсь = false;
            McFriend.LOGGER.info("Боря: своя шахта — вышел наверх в {}", who.method_24515().method_23854());
            return;
        }
        // Floor repair runs only on the ladder route with no mining in progress; if it did work,
        // the tick ends there.
        if (!выбираюсь && добыча == null && чинитьПол(who, мир, ш)) return;
        /* Выбираюсь сам, не по лестнице: лазом в обход хода злых или как умеет ходок. */
        if (выбираюсь) {
            class_2338 тут = who.method_24515();
            boolean небо = WalkerEntity.выбрался(мир, тут);
            int земля = небо ? Where.рельеф(мир, тут.method_10263(), тут.method_10260(),
                    class_2902.class_2903.field_13195) : 0;
            // With the heightmap at 70, feet at 69.6 give 0.4, which is within 0.5 and counts as
            // on the ground; feet at 64 are 6 below and do not.
            boolean наЗемле = небо && (НАВЕРХУ_ПО_СТАРОМУ || земля - who.method_23318() <= 0.5);
            // The passage takes priority below ground level. A false result falls through to the
            // walker.
            if (!наЗемле && лазом(who, мир, ш, п)) return;
            boolean лезет = иду(who);
            if (небо) {
                int доЗемли = земля - тут.method_10264();
                // The sky is open but the ground is not reached and the walker is still moving:
                // keep climbing, and log this only once.
                if (!наЗемле && лезет) {
                    if (!ямуСказал) {
                        ямуСказал = true;
                        McFriend.LOGGER.info("Боря: своя шахта — над головой небо, а лаз не докопан (до земли {} бл): лезу дальше; я в {}", доЗемли, тут.method_23854());
                    }
                    return;
                }
                /* Над головой небо, но до земли далеко: долезаю до края ямы. */
                class_2338 край = наЗемле || кКраюСтоит >= К_КРАЮ_РАЗ ? null : край(мир, тут);
                if (край == null) {
                    п.шаг = ShaftLayout.Goal.ОТДАТЬ;
                    выбираюсь = false; кКраюОткуда = null; кКраюСтоит = 0; ямуСказал = false;
                    McFriend.LOGGER.info("Боря: своя шахта — выбрался наверх не по лестнице, в {}; до земли тут {} бл, ходок {}{}",
                            тут.method_23854(), Math.max(0, доЗемли), лезет ? "ещё лез" : "встал",
                            наЗемле ? "" : ", края рядом нет или не взять");
                    return;
                }
                if (who.field_6012 - послалВ >= 20) {
                    who.пешком(false);
                    // Counts requests made from the same block; moving resets it to 0. Five stuck
                    // requests push the count to 5, and the next tick ends the climb.
                    кКраюСтоит = тут.equals(кКраюОткуда) ? кКраюСтоит + 1 : 0;
                    кКраюОткуда = тут;
                    if (who.выбратьсяНаверх(край)) {
                        trip = who.trip(); послалВ = who.field_6012;
                        McFriend.LOGGER.info("Боря: своя шахта — лаз не докопан: над головой небо, а до земли {} бл — долезаю до края {}; я в {}, раз с этого места {}",
                                доЗемли, край.method_23854(), тут.method_23854(), кКраюСтоит + 1);
                    }
                }
                return;
            }
            // Underground the edge state no longer applies, so it is cleared.
            кКраюОткуда = null; кКраюСтоит = 0; ямуСказал = false;
            // A new climb request is made only when the walker has stopped and 20 ticks have
            // passed.
            if (!лезет && who.field_6012 - послалВ >= 20) {
                who.пешком(false);
                if (who.выбратьсяНаверх()) { trip = who.trip(); послалВ = who.field_6012; }
            }
            return;
        }
        /* Не на лестнице: с начатого этажа иду на его площадку, иначе к ближней целой ступени. */
        int этаж = я < 0 ? ш.этажГде(who) : -1;
        if (этаж >= 0 && ш.этаж(этаж).начат()) {
            поЛестнице = false;
            идти(who, ш.этаж(этаж).площадка(), true);
        } else if (я < 0) {
            сорвался(who);
            // The cached step is kept until ш.место rejects it, so the target does not jump around
            // every tick.
            if (кСтупени == null || !ш.место(кСтупени)) {
                кСтупени = ближняяЦелая(who, мир, ш);
            }
            идти(who, кСтупени, false);
        } else {
            кСтупени = null;
            // Smaller indices are higher steps (0 is the exit). Reaching a new highest step clears
            // the fall count.
            if (дошёлДо < 0 || я < дошёлДо) {
                дошёлДо = я; срывов = 0;
            }
            if (я < вышеВсего) {
                вышеВсего = я;
                безПодъёма = 0;
            }
            /* Сторож подъёма: долго не поднялся выше — выбираюсь сам. */
            if (!БЕЗ_СТОРОЖА_ПОДЪЁМА && ++безПодъёма > 600) {
                McFriend.LOGGER.info("Боря: своя шахта — {} с иду по своей лестнице, а выше ступени {} не поднялся: выбираюсь сам; я в {}",
                        600 / 20, вышеВсего, who.method_24515().method_23854());
                McFriend.LOGGER.info("Боря: своя шахта — что вокруг (сторож подъёма): {}", вокруг(мир, who, ш));
                безПодъёма = 0; выбираюсь = true; кСтупени = null; неДошёл = 0;
                срывов = 0; поЛестнице = false; стоять(who); return;
            }
            // Repairs the stretch between the current step and the one above it first.
            if (чинить(who, мир, ш, п, я, я - 1)) return;
            поЛестнице = true;
            // Aims six steps up, clamped at 0: from step 10 it heads for step 4, from step 4 for
            // step 0. The last argument stays true only while there have been fewer than 2 falls.
            идти(who, ш.ступени().get(Math.max(0, я - ПЕРЕГОН)), срывов < 2);
        }
        if (неДошёл >= (я < 0 && этаж < 0 ? 3 : 6) || срывов >= 6) {
            McFriend.LOGGER.info("Боря: своя шахта — по лестнице наверх не пройти, выбираюсь сам; я в {}",
                    who.method_24515().method_23854());
            McFriend.LOGGER.info("Боря: своя шахта — что вокруг (не пройти): {}",
                    вокруг(мир, who, ш));
            выбираюсь = true; кСтупени = null; неДошёл = 0; срывов = 0;
            поЛестнице = false; стоять(who);
        }
    }
    private class_2338 кКраюОткуда;
    private int кКраюСтоит;
    /** Уже сказал, что над головой небо, а лаз не докопан. */
    private boolean ямуСказал;
    private static final int КРАЙ_ВБОК = 3;
    private static final int КРАЙ_ВВЕРХ = 6;
    /** Сколько раз подряд лезу к краю с одного и того же места. */
    private static final int К_КРАЮ_РАЗ = 5;
    private static final double ДОНЕСТИ_ДО = 8.0;
    private static final int НЕСТИ_НЕ_ДОЛЬШЕ = 1800;

    /**
     * Копает лаз наверх в обход хода злых и идёт по нему.
     * Возвращает false, когда лаз не нужен или его нет и выбираться надо иначе.
     */
    private boolean лазом(BoryaEntity who, class_3218 мир, ShaftLayout ш, ShaftLayout.Trek п) {
        if (безЛаза) return false;
        class_2338 тут = who.method_24515();
        // Hostile paths are recomputed at most every 40 ticks, keeping the current stone margin
        // камня.
        if (who.field_6012 - ходыВ >= 40) {
            ходыВ = who.field_6012;
            ShaftEvasion.ходЗлых(who, мир, камня);
        }
        // No passage and no search running. With no hostile paths, the margin and failure counts
        // are reset and the walker takes over. Otherwise the helper stands still until
        // лазНеРаньше, then recomputes the paths before starting a search.
        if (лаз.isEmpty() && лазПоиск == null) {
            if (!ShaftEvasion.ходыЕсть()) { камня = 2; лазСбоев = 0; return false; }
            стоять(who);
            if (who.field_6012 < лазНеРаньше) { что = "ждёт в укрытии"; return true; }
            ходыВ = who.field_6012;
            ShaftEvasion.ходЗлых(who, мир, камня);
            if (!ShaftEvasion.ходыЕсть()) return false;
            лазПоиск = ShaftEvasion.лаз(who, мир);
        }
        if (лазПоиск != null) {
            что = "думает, куда копать";
            // Up to 1000 search steps per tick; false means the search is unfinished, so wait for
            // the next tick.
            if (!лазПоиск.шаг(1000)) return true;
            List<class_2338> путь = лазПоиск.путь();
            int узлов = лазПоиск.узлов();
            boolean доЗемли = лазПоиск.доЗемли();
            лазПоиск = null;
            if (путь == null || путь.isEmpty()) {
                /* Сначала пробую с одним блоком камня до хода, потом жду и ищу снова,
                 * а на третий раз подряд выбираюсь без лаза. */
                if (камня > 1) {
                    камня = 1;
                    McFriend.LOGGER.info("Боря: своя шахта — лаза наверх с двумя блоками камня до хода злых нет (узлов {}): тесно, держу один блок; я в {}", узлов, тут.method_23854());
                    return true;
                }
                камня = 2;
                if (++лазаНет >= 3) {
                    безЛаза = true;
                    ш.запретить(Set.of());
                    McFriend.LOGGER.info("Боря: своя шахта — лаза наверх в обход хода злых нет третий раз подряд (узлов {}): выбираюсь напрямик, как умеет ходок; я в {}", узлов, тут.method_23854());
                    return false;
                }
                лазНеРаньше = who.field_6012 + 200;
                McFriend.LOGGER.info("Боря: своя шахта — лаза наверх в обход хода злых нет (узлов {}, раз {}): камня рядом нет, жду в укрытии, через 10 с попробую снова; я в {}", узлов, лазаНет, тут.method_23854());
                return true;
            }
                // Cells with the same x and z below the current block are counted only for the
                // log.
                лазаНет = 0;
                int подСебя = 0;
                for (class_2338 к : путь) {
                    if (к.method_10263() == тут.method_10263() && к.method_10260() == тут.method_10260()
                            && к.method_10264() < тут.method_10264()) подСебя++;
                }
                лаз.addAll(путь);
                class_2338 конец = путь.get(путь.size() - 1);
                McFriend.LOGGER.info("Боря: своя шахта — лаз наверх в обход хода злых: клеток {}, под себя {}, {} {}, узлов поиска {}, камня до хода держу {} бл; я в {}",
                        путь.size(), подСебя, доЗемли ? "выйдет на землю в" : "пока до", конец.method_23854(), узлов, камня, тут.method_23854());
        }
        /* Клетки, где уже стою, из лаза убираю. */
        class_2338 след;
        // Removes cells already stood on from the front of the queue; each arrival clears
        // лазСбоев.
        for (след = лаз.peekFirst(); след != null && тут.equals(след);
             след = лаз.peekFirst()) {
            лаз.pollFirst();
            лазСбоев = 0;
        }
        // An empty queue ends the tick. On the next tick a new search starts if hostile paths
        // remain.
        if (след == null) return true;
        что = "копает лаз наверх";
        /* Следующая клетка прямо под ногами: копаю её. */
        if (след.method_10263() == тут.method_10263() && след.method_10260() == тут.method_10260()
                && след.method_10264() == тут.method_10264() - 1) {
            // A fluid below forces a re-plan. An empty cell needs no digging, so the helper just
            // waits. Ore is struck with бить; anything else is dug with копнуть.
            class_2680 s = мир.method_8320(след);
            if (!s.method_26227().method_15769()) {
                лазЗаново(who, след, "под ногами вода или лава");
                return true;
            }
            if (Трасса.пусто(мир, след, s)) return true;
            if (!Трасса.ломается(мир, who, ш, Placed.of(мир), след, s, true)) {
                лазЗаново(who, след, "под ногами нельзя ломать"); return true;
            }
            стоять(who);
            if (Cave.руда(s) != null) бить(who, мир, п, след, s);
            else копнуть(who, мир, след, s);
            return true;
        }
        /* Следующая клетка сбоку, не дальше одного блока по высоте: готовлю ступень и шагаю. */
        if (Трасса.сторона(тут, след) >= 0 && Math.abs(след.method_10264() - тут.method_10264()) <= 1) {
            // While the walker is moving nothing else is done.
            if (иду(who)) return true;
            boolean запас = false;
            Iterator<class_2338> дальше = лаз.iterator();
            дальше.next();
            // запас is true when the cell after the next one is higher, so the step is prepared
            // for climbing on.
            if (дальше.hasNext()) запас = дальше.next().method_10264() > след.method_10264();
            лазКопает = true;
            StepStatus ступень;
            // лазКопает is true only during готовить, and finally clears it even if готовить
            // throws.
            try { ступень = готовить(who, мир, ш, п, тут, след, запас); }
            finally { лазКопает = false; }
            switch (ступень) {
                case РАБОТАЮ: return true;
                case НЕЛЬЗЯ:
                    лазЗаново(who, плохоГде, плохоПочему);
                    return true;
                case ГОТОВА: break;
            }
            // Three failed arrivals on a ready step force a re-plan.
            if (след.equals(иду) && неДошёл >= 3) {
                лазЗаново(who, след, "на готовую ступень не встал"); return true;
            }
            идти(who, след, true);
            return true;
        }
        // Any other next cell (not beside the helper, or more than one block up or down) means the
        // helper has left the passage, so it is re-planned from here.
        лазЗаново(who, тут, "сошёл с лаза");
        return true;
    }

/*
 * Drives the entity through a shaft trip: it walks to shaft steps or nearby surface cells and,
 * when the trip ends, either brings the ore to the trip's owner, finishes at home, or keeps the
 * ore until they meet. Movement goes through идти, which records the trip id, target and send tick
 * so repeated calls for the same target are throttled rather than resent every tick. стоять clears
 * that record and stops only a walk this task started. A climb path queue and its failure counter
 * back off after repeated restarts. отдать keeps its own carry timer across calls until the trip
 * is finished.
 */

	/**
	 * Drops the queued climb path and any walk this task started, then counts the restart; on the
	 * fourth in a row the counter is zeroed and the pause is armed.
	 */
	private void лазЗаново(BoryaEntity who, class_2338 где, String почему) {
		лаз.clear();
		лазПоиск = null;
		стоять(who);
		лазСбоев++;
		McFriend.LOGGER.info("Боря: своя шахта — лаз наверх заново ({} раз подряд): {} в {}; я в {}",
				лазСбоев, почему, где == null ? "—" : где.method_23854(),
				who.method_24515().method_23854());
		if (лазСбоев >= 4) {
			// четыре сбоя подряд — пауза на 200 тиков
			лазСбоев = 0;
			лазНеРаньше = who.field_6012 + 200;
		}
	}

	/**
	 * Ближайшая к {@code тут} клетка поверхности в круге 3 блоков, на рельефе
	 * и не сильно выше или ниже, где можно встать; нет такой — null.
	 */
	private static class_2338 край(class_3218 мир, class_2338 тут) {
		// Checks the 48 columns of a 7×7 square around тут, centre excluded, using each column's
		// heightmap top; with strict <, the first column in dx-then-dz order wins ties.
		class_2338 лучший = null;
		double ближе = Double.MAX_VALUE;
		for (int dx = -КРАЙ_ВБОК; dx <= КРАЙ_ВБОК; dx++) {
			for (int dz = -КРАЙ_ВБОК; dz <= КРАЙ_ВБОК; dz++) {
				if (dx == 0 && dz == 0) continue;
				int x = тут.method_10263() + dx;
				int z = тут.method_10260() + dz;
				// Example: with тут at y 64, only tops from 61 to 70 pass the test below.
				int верх = мир.method_8624(class_2902.class_2903.field_13203, x, z);
				class_2338 клетка = new class_2338(x, верх, z);
				int ниже = Where.нижеРельефа(мир, клетка);
				// на рельефе или на блок ниже него, от 3 ниже до 6 выше меня
				if (верх < тут.method_10264() - 3 || верх > тут.method_10264() + КРАЙ_ВВЕРХ || ниже > 0 || ниже < -1) continue;
				if (!встать(мир, клетка)) continue;
				double даль = клетка.method_10262(тут);
				if (даль < ближе) {
					ближе = даль;
					лучший = клетка;
				}
			}
		}
		return лучший;
	}

	/** Можно ли встать: твёрдый пол без жидкости, в двух блоках тела пусто и нет жидкости. */
	private static boolean встать(class_3218 мир, class_2338 клетка) {
		// The floor is the block directly under the cell; it needs a non-empty collision shape and
		// no fluid.
		class_2338 под = клетка.method_10074();
		return !мир.method_8320(под).method_26220(мир, под).method_1110()
				&& мир.method_8316(под).method_15769()
				&& свободно(мир, клетка)
				&& свободно(мир, клетка.method_10084());
	}

	private static boolean свободно(class_3218 мир, class_2338 клетка) {
		return мир.method_8320(клетка).method_26220(мир, клетка).method_1110()
				&& мир.method_8316(клетка).method_15769();
	}

	/** Ближайшая ко мне ступень шахты, на которую можно встать. */
	private static class_2338 ближняяЦелая(BoryaEntity who, class_3218 мир, ShaftLayout ш) {
		// Distance is measured to the centre of the step's top face, and only steps that are
		// standable for the entity's height count.
		class_2338 лучшая = null;
		double ближе = Double.MAX_VALUE;
		for (class_2338 с : ш.ступени()) {
			double даль = who.method_5649(с.method_10263() + 0.5, с.method_10264(),
					с.method_10260() + 0.5);
			if (даль < ближе && Terrain.standable(мир, с, who.method_17682())) {
				ближе = даль;
				лучшая = с;
			}
		}
		// встать некуда — иду всё равно к ближней ступени
		return лучшая != null ? лучшая : ш.ступени().get(ш.ближняя(who));
	}

	/**
	 * Конец похода: руда есть и ты рядом — отдаю тебе; ты далеко — иду к тебе;
	 * тебя нет — несу домой, а без дома ношу с собой до встречи.
	 */
	private void отдать(BoryaEntity who, class_3218 мир, ShaftLayout ш, ShaftLayout.Trek п) {
		что = "несёт руду";
		boolean руда = !who.кирка().своя(who).isEmpty();
		class_1657 ты = ты(мир, who, п);
		// с рудой далеко от тебя — иду к тебе, но не дольше 1800 тиков
		if (ты != null && руда && who.method_5739(ты) > ДОНЕСТИ_ДО) {
			// The first call while carrying starts the 1800-tick clock and resets the parcel walk;
			// later calls reuse them until несуС is reset.
			if (несуС < 0L) {
				несуС = мир.method_8510();
				несуПоход = п.начат;
				кТебе.сброс();
				McFriend.LOGGER.info("Боря: своя шахта — несу руду тебе: до тебя {} бл",
						(int) who.method_5739(ты));
			}
			// Example: carrying begins at tick 1000; until tick 2800 it keeps walking toward the
			// owner. After that ты becomes null and the trip ends as if the owner were absent.
			if (мир.method_8510() - несуС <= НЕСТИ_НЕ_ДОЛЬШЕ) {
				who.пешком(false);
				// The parcel decides when to re-aim; Spots.near looks for a spot near the owner,
				// falling back to the owner's own position.
				if (кТебе.пора(who, ты.method_19538(), 2.0)) {
					class_2338 к = Spots.near(мир, Spots.of(мир), ты.method_24515(), 1, 2, 2, 2,
							who.method_24515(), who.method_17682());
					кТебе.кТебе(who, к != null ? к : ты.method_24515(), ты.method_19538(), 2.0);
				}
				return;
			}
			McFriend.LOGGER.info("Боря: своя шахта — до тебя с рудой не дошёл за {} с (осталось {} бл): несу, как будто тебя нет рядом",
					(мир.method_8510() - несуС) / 20L, (int) who.method_5739(ты));
			ты = null;
		}
		стоять(who);
		if (кТебе.идёт(who)) {
			who.stop();
		}
		// Reset so that a later carry starts a fresh clock.
		несуС = -1L;
		if (ты != null) {
			if (руда) GiveOre.нажал(who, ты);
			// Following is turned back on only if the trip was started while following and the
			// shaft still allows it.
			if (п.заМной && !who.шахта().нельзяЗаТобой()) who.flip("ходить за мной", true);
			McFriend.LOGGER.info("Боря: своя шахта — поход кончен ({}), ты рядом: {}; руды {} из {} ({}/{}/{}), за {} с",
					п.бросил.isEmpty() ? "норма" : п.бросил,
					руда ? "отдаю тебе" : "отдавать нечего",
					п.всего(), п.норма, п.добыто[0], п.добыто[1], п.добыто[2],
					(мир.method_8510() - п.начат) / 20L);
			ш.кончить(false);
			кончил = true;
			return;
		}
		// ни тебя, ни дома — ношу руду с собой до встречи
		if (who.дом().дом() == null && руда) {
			// Logs only on the first switch, since this branch repeats on later calls; each call
			// pushes неРаньше 100 ticks ahead.
			if (п.шаг != ShaftLayout.Goal.ПРИ_ВСТРЕЧЕ) {
				McFriend.LOGGER.info("Боря: своя шахта — поход кончен ({}), ни тебя, ни дома: ношу руду с собой, отдам при встрече",
						п.бросил.isEmpty() ? "норма" : п.бросил);
			}
			п.шаг = ShaftLayout.Goal.ПРИ_ВСТРЕЧЕ;
			п.неРаньше = мир.method_8510() + 100L;
			кончил = true;
			return;
		}
		McFriend.LOGGER.info("Боря: своя шахта — поход кончен ({}), тебя рядом нет: {}; руды {} из {} ({}/{}/{}), за {} с",
				п.бросил.isEmpty() ? "норма" : п.бросил,
				руда ? "несу домой в сундук" : "нести нечего",
				п.всего(), п.норма, п.добыто[0], п.добыто[1], п.добыто[2],
				(мир.method_8510() - п.начат) / 20L);
		ш.кончить(п.заМной);
		кончил = true;
	}

	/** Хозяин похода, если он жив, не наблюдатель и не дальше 60 блоков от меня. */
	private static class_1657 ты(class_3218 мир, BoryaEntity who, ShaftLayout.Trek п) {
		class_1657 ты = п.чей == null ? null : мир.method_18470(п.чей);
		return ты != null && ты.method_5805() && !ты.method_7325() && ты.method_5739(who) <= ТЫ_РЯДОМ ? ты : null;
	}

	/**
	 * True only while the entity's trip counter still equals the one recorded at send time, so a
	 * newer send from elsewhere counts as not ours.
	 */
	private boolean иду(BoryaEntity who) {
		return trip >= 0 && who.trip() == trip && who.цельХода() != null;
	}

	private void стоять(BoryaEntity who) {
		if (иду(who)) who.stop();
		trip = -1;
		иду = null;
	}

	private void идти(BoryaEntity who, class_2338 куда, boolean пешком) {
		boolean туда = куда.equals(иду);
		if (!туда) {
			неДошёл = 0;
		}
		// Same target, still walking and sent at most 300 ticks ago: nothing to do. After 300
		// ticks it is resent even mid-walk.
		if (туда && иду(who) && who.field_6012 - послалВ <= ДОЙТИ) return;
		// к той же цели посылаю не чаще раза в секунду
		if (туда && who.field_6012 - послалВ < 20) return;
		// после трёх попыток к той же цели — уже не пешком
		if (туда) неДошёл++;
		// The third resend to the same target sets неДошёл to 3 and disables walking mode.
		who.пешком(пешком && неДошёл < 3);
		// State is recorded only on a successful send, so a failed send is retried on a later
		// call.
		if (who.sendTo(куда)) {
			if (!туда) {
				ShaftLayout ш = who.свояШахта();
				McFriend.LOGGER.info("Боря: своя шахта — иду ({}) к {}, я в {}, на ступени {} из {}, низ {}",
						что, куда.method_23854(),
						who.method_24515().method_23854(),
						ш.гдеЯ(who), ш.ступени().size(),
						ш.есть() ? ш.низ().method_23854() : "—");
			}
			trip = who.trip();
			иду = куда.method_10062();
			послалВ = who.field_6012;
		}
	}

/*
 * Chooses and follows a staircase shaft for the bot. Entry picking scans a ring of columns around
 * home, or around the bot when there is no home, for the nearest acceptable surface cell. It runs
 * a strict pass first and a lenient one second. It can also require that the cell lies in a
 * walk-back set, which назадСчитан fills a slice at a time over several ticks. вниз then runs once
 * per tick while descending: it mines, runs cave detours, works floors, walks or digs the stairs,
 * or gives up and goes home. It keeps its progress in the instance fields.
 */

    // Сначала ищет строго, потом попроще.
    private class_2338 найтиМесто(final BoryaEntity who, final class_3218 мир, final Set<Long> назад) {

        // Index 0 of the tally stays unused, because вход returns 0 for success and почемуНет
        // starts reading at 1.
        int[] счёт = new int[НЕ_ВХОД.length];
        class_2338 место = найтиМесто(who, мир, true, счёт, назад);
        if (место != null) return место;

        // Lenient pass with its own tally, so the log can report the rejection reasons of both
        // passes separately.
        int[] проще = new int[НЕ_ВХОД.length];
        место = найтиМесто(who, мир, false, проще, назад);
        McFriend.LOGGER.info("Боря: своя шахта — хорошего места для входа нет ({}); {}",
                почемуНет(счёт),
                место == null
                        ? "и попроще нет (" + почемуНет(проще) + ")"
                        : "беру попроще, на сыпучем или под листвой: " + место.method_23854());
        return место;
    }

    /** Считает по частям, откуда Боря дойдёт назад пешком; false — пока не досчитано. */
    private boolean назадСчитан(final BoryaEntity who, final class_3218 мир,
                                  final ShaftLayout.Trek п) {
        // A set finished for the same trek is reused on every later call without recomputing it.
        if (назадПоход == п.начат && назадГотов) return true;
        HomeMemory.Home дом = who.дом().дом();
        class_2338 я = who.method_24515();
        int cx = дом != null ? (int) Math.floor(дом.x()) : я.method_10263();
        int cz = дом != null ? (int) Math.floor(дом.z()) : я.method_10260();
        // Eight cells wider than the entry search (96 or 24), so paths that bend just outside the
        // ring still count.
        int размах = (дом != null ? 96 : 24) + 8;
        double рост = who.method_17682();

        // Seeds a new search from the bot's own cell, plus standable dry loaded cells within 3.5
        // blocks of the home centre, three layers around its низ.
        if (назадПоход != п.начат || назадОчередь == null) {
            назадПоход = п.начат;
            назадГотов = false;
            назадТиков = 0;
            назад = new HashSet<>();
            назадОчередь = new ArrayDeque<>();
            if (Terrain.standable(мир, я, рост) && назад.add(я.method_10063()))
                назадОчередь.add(я);
            // Клетки у самого дома тоже считаются началом пути.
            for (int dx = -4; дом != null && dx <= 4; dx++)
                for (int dz = -4; dz <= 4; dz++)
                    for (int dy = -1; dy <= 1; dy++) {
                        class_2338 к = class_2338.method_49637(дом.x() + dx, дом.низ() + dy,
                                дом.z() + dz);
                        // Keeps only a rough disc: corner cells of the 9×9 square whose centres
                        // lie beyond 3.5 blocks are skipped.
                        if (Math.hypot(к.method_10263() + 0.5 - дом.x(),
                                к.method_10260() + 0.5 - дом.z()) > 3.5) continue;
                        if (мир.method_22340(к) && !Terrain.wet(мир, к)
                                && Terrain.standable(мир, к, рост)
                                && назад.add(к.method_10063())) назадОчередь.add(к);
                    }
        }

        ArrayDeque<class_2338> очередь = назадОчередь;
        Set<Long> были = назад;
        int взято = 0;
        назадТиков++;
        // At most 500 cells are expanded per call, and the search stops at 40000 known cells, so
        // one tick stays bounded.
        while (!очередь.isEmpty() && были.size() < НАЗАД_КЛЕТОК && взято++ < НАЗАД_ЗА_ТИК) {
            class_2338 сюда = очередь.poll();
            // Each horizontal neighbour is tried level, one down, or up to three up.
            for (class_2350 сторона : class_2350.class_2353.field_11062)
                for (int dy : НАЗАД_ШАГИ) {
                    class_2338 оттуда = сюда.method_10093(сторона).method_10086(dy);
                    if (Math.abs(оттуда.method_10263() - cx) > размах
                            || Math.abs(оттуда.method_10260() - cz) > размах) continue;
                    if (были.contains(оттуда.method_10063())) continue;
                    if (!мир.method_22340(оттуда) || Terrain.wet(мир, оттуда)) continue;
                    if (!Terrain.standable(мир, оттуда, рост)) continue;
                    // Над клеткой, откуда шагает, должно быть пусто на высоту подъёма.
                    boolean пусто = true;
                    // Head room is checked above the cell being left: for dy 3 it checks offsets 2
                    // to 4, for dy 1 only offset 2, and for 0 or -1 nothing.
                    for (int y = 2; y <= dy + 1 && пусто; y++) {
                        class_2338 над = сюда.method_10086(y);
                        пусто = мир.method_8320(над).method_26220(мир, над).method_1110();
                    }
                    if (!пусто) continue;
                    были.add(оттуда.method_10063());
                    очередь.add(оттуда);
                }
        }
        // Returns false while the frontier is non-empty and under the cap; when the cap is hit,
        // the set counts as done even though it is partial.
        if (!очередь.isEmpty() && были.size() < НАЗАД_КЛЕТОК) return false;
        McFriend.LOGGER.info("Боря: своя шахта — откуда дойду назад пешком: "
                        + "клеток {}{}, сосчитано за {} тиков",
                были.size(), очередь.isEmpty() ? "" : " (больше не считаю)",
                назадТиков);
        назадГотов = true;
        назадОчередь = null;
        return true;
    }

    /**
     * Vertical offsets tried per step, in this order.
     */
    private static final int[] НАЗАД_ШАГИ = {0, -1, 1, 2, 3};
    private boolean кСтупениВход;

    private class_2338 жарДля;
    private boolean жарТам;

    /**
     * Лава или огонь ближе трёх клеток к ногам или голове на ступени {@code где}, считая её уже
     * прокопанной; ответ для последней клетки помнится.
     */
    private boolean жарко(class_3218 мир, class_2338 где) {
        if (!где.equals(жарДля)) {
            Heat жар = Heat.of(мир);
            жарДля = где.method_10062();
            жарТам = Трасса.жарПосле(мир, жар, где) < 3 || Трасса.жарПосле(мир, жар, где.method_10084()) < 3;
        }
        return жарТам;
    }


    /**
     * Builds the log summary of non-zero rejection counts, labelled from НЕ_ВХОД; if all are zero,
     * the ring held no cells at all.
     */
    private static String почемуНет(final int[] счёт) {
        StringBuilder с = new StringBuilder();
        for (int i = 1; i < счёт.length; i++)
            if (счёт[i] > 0) с.append(с.length() == 0 ? "" : ", ")
                    .append(НЕ_ВХОД[i]).append(' ').append(счёт[i]);
        return с.length() == 0 ? "клеток в кольце нет" : "клеток: " + с;
    }


    /**
     * Walks every second column in a square of ±96 around home, or ±24 around the bot, and keeps
     * the candidate nearest the bot; ties go to the first one found.
     */
    private class_2338 найтиМесто(final BoryaEntity who, final class_3218 мир,
                                  final boolean строго, final int[] счёт, final Set<Long> назад) {
        HomeMemory.Home дом = who.дом().дом();
        class_2338 я = who.method_24515();
        int cx = дом != null ? (int) Math.floor(дом.x()) : я.method_10263();
        int cz = дом != null ? (int) Math.floor(дом.z()) : я.method_10260();
        int размах = дом != null ? 96 : 24;
        class_2338 лучшее = null;
        double лучше = Double.MAX_VALUE;
        class_2338.class_2339 p = new class_2338.class_2339();
        for (int dx = -размах; dx <= размах; dx += 2)
            for (int dz = -размах; dz <= размах; dz += 2) {
                int x = cx + dx, z = cz + dz;
                p.method_10103(x, я.method_10264(), z);
                if (дом != null) {
                    // Кольцо от 36 до 64 блоков от края дома.
                    double край = BlockStock.отКраяДома(дом, x + 0.5, z + 0.5);
                    if (край < ОТ_ДОМА || край > ОТ_ДОМА_ДО) continue;
                } else {
                    // Without a home the ring is 6 to 24 blocks from the bot, measured in column
                    // offsets.
                    double даль = Math.hypot(dx, dz);
                    if (даль < БЕЗ_ДОМА_ОТ || даль > БЕЗ_ДОМА_ДО) continue;
                }
                // Tally slot 9: the column at the bot's height fails this world check.
                if (!мир.method_8477(p)) {
                    счёт[9]++;
                    continue;
                }
                // The candidate is the surface cell taken from a world heightmap, not the bot's
                // own height.
                int y = мир.method_8624(class_2902.class_2903.field_13203, x, z);
                p.method_10103(x, y, z);
                double даль = p.method_10262(я);
                // Runs before the costlier checks, so a farther column is rejected without testing
                // it.
                if (даль >= лучше) continue;
                if (плохиеМеста.contains(p.method_10063())) {
                    счёт[7]++;
                    continue;
                }
                // Tally slot 8: within 12 blocks, horizontally, of a spot the bot failed to reach.
                boolean тотЖеБерег = false;
                for (class_2338 н : неДойти)
                    if (Math.hypot(н.method_10263() - x, н.method_10260() - z) < НЕ_ДОЙТИ_РЯДОМ) {
                        тотЖеБерег = true;
                        break;
                    }
                if (тотЖеБерег) {
                    счёт[8]++;
                    continue;
                }
                int почему = вход(мир, who, p, строго);
                if (почему != 0) {
                    счёт[почему]++;
                    continue;
                }
                // A null set disables this test; otherwise the cell must be in the walk-back set,
                // which is tally slot 10.
                if (назад != null && !назад.contains(p.method_10063())) {
                    // Оттуда пешком назад не дойти.
                    счёт[10]++;
                    continue;
                }
                лучшее = p.method_10062();
                лучше = даль;
            }
        return лучшее;
    }

    /** 0 — годится, иначе код отказа. */
    private static int вход(final class_3218 мир, final BoryaEntity who,
                                  final class_2338 ноги, final boolean строго) {
        // Returns 0 when the cell fits. Otherwise it returns the first failure: 1 for unsuitable
        // ground, 2 for a falling-type block in strict mode, 3 for a failed world check in strict
        // mode, 4 if not standable, 5 for placed blocks within 3, and 6 for any fluid in the box 4
        // blocks wide, 3 below and 1 above.
        class_2338 пол = ноги.method_10074();
        class_2680 земля = мир.method_8320(пол);
        boolean природное = Terrain.natural(земля)
                || земля.method_26164(class_3481.field_36265)
                || земля.method_27852(class_2246.field_9979)
                || земля.method_27852(class_2246.field_10344);
        if (!природное || !земля.method_26206(мир, пол, class_2350.field_11036)
                || земля.method_26164(class_3481.field_15503)) return 1;
        if (строго && земля.method_26204() instanceof class_2346) return 2;
        if (строго && !мир.method_8311(ноги)) return 3;
        if (!Terrain.standable(мир, ноги, who.method_17682())) return 4;
        if (Placed.of(мир).естьРядом(ноги, 3)) return 5;
        // Рядом не должно быть жидкости.
        for (class_2338 к : class_2338.method_10097(ноги.method_10069(-4, -3, -4),
                ноги.method_10069(4, 1, 4)))
            if (!мир.method_8316(к).method_15769()) return 6;
        return 0;
    }

    /**
     * Order matters: mining first, then a running detour, then floor work, then recovery when off
     * the stairs, then the stair walk, digging, and going home.
     */
    private void вниз(final BoryaEntity who, final class_3218 мир,
                         final ShaftLayout ш, final ShaftLayout.Trek п) {
        if (!ш.есть()) { п.шаг = ShaftLayout.Goal.МЕСТО; return; }

        if (добывать(who, мир, ш, п)) { поЛестнице = false; return; }

        if (вылазка != null) { поЛестнице = false; вылазка(who, мир, ш, п); return; }

        int я = ш.гдеЯ(who);
        // A saved floor wins; otherwise a floor lookup runs only when the bot is off the stairs.
        int этаж = наЭтаже >= 0 ? наЭтаже : (я < 0 ? ш.этажГде(who) : -1);
        if (этаж >= 0 && этаж(who, мир, ш, п, этаж, я)) { поЛестнице = false; return; }
        // Off the stairs and with no floor to work: it records a slip, and it goes home only if
        // кЛестнице returns true.
        if (я < 0) {
            сорвался(who);
            if (кЛестнице(who, мир, ш)) домой(who, мир, ш, п,
                    "до шахты не дойти");
            return;
        }
        выбираюсь = false;
        кСтупени = null;

        // Looks for a cave opening only once per stair index, so standing on one step does not
        // repeat the scan.
        if (я != осмотрелНа) {
            осмотрелНа = я;
            if (вПещеру(who, мир, ш, п)) return;
        }

        class_2338 ступень = ш.ступени().get(я);
        int пояс = ShaftLayout.пояс(ступень.method_10264());
        п.перенестиВниз(пояс);
        // The bottom stair counts as the end when it is at or below y -58, or when the stairs are
        // blocked.
        boolean конец = я == ш.ступени().size() - 1
                && (ступень.method_10264() <= -58 || упёрлась);
        if (п.надо(пояс)
                && (ShaftLayout.высотаЭтажа(пояс, ступень.method_10264()) || конец)) {
            ShaftLayout.Floor э = ш.этаж(пояс);
            // An unstarted floor begins at its belt's ЭТАЖИ height, or at the end. A started one
            // moves to this stair only if it has no next target and lies beyond the old platform:
            // higher for belt 2, lower for the others.
            boolean новый = !э.начат()
                    ? (ступень.method_10264() == ShaftLayout.ЭТАЖИ[пояс] || конец)
                    : (!э.площадка().equals(ступень) && э.следующий() == null
                    && (пояс == 2 ? ступень.method_10264() > э.площадка().method_10264()
                    : ступень.method_10264() < э.площадка().method_10264()));
            if (новый) {
                // The floor direction comes from the previous stair toward this one; on the first
                // stair, or when сторона is negative, it is 0.
                int вдоль = я > 0
                        ? Трасса.сторона(ш.ступени().get(я - 1), ступень)
                        : 0;
                ш.начатьЭтаж(пояс, ступень, Math.max(0, вдоль));
                этажПройден[пояс] = false;
                McFriend.LOGGER.info("Боря: своя шахта — начинаю этаж пояса {} "
                                + "на высоте {} от площадки {}",
                        пояс + 1, ступень.method_10264(), ступень.method_23854());
            }
            // Standing on the platform with work left means the bot stays on this floor; with
            // nothing left, the belt is marked done.
            if (э.начат() && э.площадка().equals(ступень) && !этажПройден[пояс]) {
                if (э.следующий() != null) { наЭтаже = пояс; пустых = 0; return; }
                этажПройден[пояс] = true;
            }
        }
        int низ = ш.ступени().size() - 1;
        if (я < низ) {
            // Reaching a deeper index clears the slip count.
            if (я > дошёлДо) { дошёлДо = я; срывов = 0; дело(who); }
            if (чинить(who, мир, ш, п, я, я + 1)) return;
            что = "спускается";
            поЛестнице = true;
            // Aims up to six stairs ahead but never past the last one, for example index 10 of 14
            // stairs targets index 13.
            идти(who, ш.ступени().get(Math.min(низ, я + ПЕРЕГОН)), срывов < 2);
            if (неДошёл >= 6 || срывов >= 6)
                домой(who, мир, ш, п, "лестницу завалило");
            return;
        }

        // Digs more stairs until the bottom is at or below -58 or the stairs are blocked.
        if (ш.низ().method_10264() > -58 && !упёрлась) {
            копатьСтупень(who, мир, ш, п);
            return;
        }

        // Вниз больше некуда: если нижний этаж не кончен, подняться к нему на ступень выше.
        int последний = ShaftLayout.пояс(ш.низ().method_10264());
        ShaftLayout.Floor нижний = ш.этаж(последний);
        if (п.надо(последний) && нижний.начат() && нижний.следующий() == null) {
            // Looks for a stair exactly 5 above the unfinished bottom floor's platform, and only
            // while that height is in the same belt and within 20 of the bottom.
            int выше = нижний.площадка().method_10264() + 5;
            int к = -1;
            for (int i = ш.ступени().size() - 1;
                 i >= 0 && ShaftLayout.пояс(выше) == последний
                 && выше <= ш.низ().method_10264() + 20; i--)
                if (ш.ступени().get(i).method_10264() == выше) { к = i; break; }
            if (к >= 0) {
                что = "поднимается на этаж выше";
                идти(who, ш.ступени().get(к), true);
                return;
            }
        }

        // It reaches this point only when no stairs remain to walk or dig and no floor is pending.
        домой(who, мир, ш, п, упёрлась ? "лестница упёрлась" : "дно");
    }

    /**
     * Копает следующую ступень вниз по плану. План кончился — ищет трассу дальше от нижней
     * ступени, по частям; трассы нет или она раз за разом упирается — лестница упёрлась.
     */
    private void копатьСтупень(BoryaEntity who, class_3218 мир, ShaftLayout ш, ShaftLayout.Trek п) {
        class_2338 низ = ш.низ();
        int ступеней = ш.ступени().size();
        // A plan that does not go on from the bottom step (the stairs were trimmed) is dropped.
        if (!план.isEmpty() && Трасса.сторона(низ, план.peekFirst()) < 0) план.clear();
        if (план.isEmpty()) {
            что = "думает, куда копать";
            стоять(who);
            if (поиск == null) поиск = new Трасса(мир, who, ш, низ, ступеней > 1
                    ? Трасса.сторона(ш.ступени().get(ступеней - 2), низ) : -1, ShaftLayout.ДНО);
            if (!поиск.шаг(ИСКАТЬ_ЗА_ТИК)) return;
            List<class_2338> путь = поиск.путь();
            int узлов = поиск.узлов();
            поиск = null;
            if (путь == null || путь.isEmpty()) {
                упёрлась = true;
                McFriend.LOGGER.info("Боря: своя шахта — от {} лестницу дальше не проложить (узлов {}): упёрлась",
                        низ.method_23854(), узлов);
                return;
            }
            план.addAll(путь);
            McFriend.LOGGER.info("Боря: своя шахта — лестница дальше от {}: ступеней {}, узлов поиска {}",
                    низ.method_23854(), путь.size(), узлов);
        }
        что = "копает лестницу";
        switch (готовить(who, мир, ш, п, низ, план.peekFirst())) {
            case ГОТОВА -> {
                ш.добавить(план.pollFirst());
                безТрассы = 0;
                дело(who);
            }
            case НЕЛЬЗЯ -> {
                переложить(who, плохоГде, плохоПочему);
                // Three fresh routes in a row that cannot be dug: the stairs are blocked.
                if (++безТрассы >= 3) упёрлась = true;
            }
            default -> { }
        }
    }

    /**
     * Копает этаж пояса {@code этаж} кусок за куском: встаёт у куска и готовит следующую клетку
     * коридора или ветки. Этаж кончен, норма пояса набрана или руды давно нет — бросает его.
     * {@code true} — этот тик занят этажом.
     */
    private boolean этаж(BoryaEntity who, class_3218 мир, ShaftLayout ш, ShaftLayout.Trek п,
                         int этаж, int я) {
        ShaftLayout.Floor э = ш.этаж(этаж);
        ShaftLayout.Face з = э.начат() && п.надо(этаж) && пустых < ПУСТО_НА_ЭТАЖЕ ? э.следующий() : null;
        if (з == null) {
            if (наЭтаже >= 0) McFriend.LOGGER.info("Боря: своя шахта — этаж пояса {} бросаю ({}), выкопано {} клеток; я в {}, на ступени {}",
                    этаж + 1, !п.надо(этаж) ? "норма пояса набрана"
                            : пустых >= ПУСТО_НА_ЭТАЖЕ ? "руды нет уже " + пустых + " блоков" : "этаж кончен",
                    э.выкопано(), who.method_24515().method_23854(), я);
            наЭтаже = -1;
            этажПройден[этаж] = true;
            return false;
        }
        наЭтаже = этаж;
        что = "копает этаж";
        if (!who.method_24515().method_19771(з.от(), 1.5)) {
            // The piece cannot be reached: it is closed, and the next one is taken.
            if (неДошёл >= НЕ_ДОШЁЛ && з.от().equals(иду)) {
                McFriend.LOGGER.info("Боря: своя шахта — этаж пояса {}: к {} не пройти, этот кусок бросаю",
                        этаж + 1, з.от().method_23854());
                э.упёрся(з);
                стоять(who);
                return true;
            }
            идти(who, з.от(), true);
            return true;
        }
        switch (готовить(who, мир, ш, п, з.от(), з.к())) {
            case ГОТОВА -> ш.прошёл(этаж, з);
            case НЕЛЬЗЯ -> {
                McFriend.LOGGER.info("Боря: своя шахта — этаж пояса {}: дальше {} не копать, {} в {}",
                        этаж + 1, з.к().method_23854(), плохоПочему, плохоГде.method_23854());
                э.упёрся(з);
            }
            default -> { }
        }
        return true;
    }

    /** Не на лестнице и не на этаже: иду к ближней целой ступени; {@code true} — до неё не дойти. */
    private boolean кЛестнице(BoryaEntity who, class_3218 мир, ShaftLayout ш) {
        if (кСтупени == null || !ш.место(кСтупени)) кСтупени = ближняяЦелая(who, мир, ш);
        что = "идёт к своей лестнице";
        идти(who, кСтупени, false);
        return неДошёл >= 6;
    }

 /** Заглядывает в пещеру, если с этого места виден проход туда, где Боря ещё не был. */
 private boolean вПещеру(final BoryaEntity who, final class_3218 мир,
                           final ShaftLayout ш, final ShaftLayout.Trek п) {
     // Starts a detour only when a new unseen direction is found; it returns false for everything
     // else, so вниз carries on.
     class_2338 я = who.method_24515();
     // It skips the cell it already looked from, belts not needed, cells that are not shaft
     // places, and cells that are not underground.
     if (я.equals(окноСмотрел) || !п.надо(ShaftLayout.пояс(я.method_10264()))
             || !ш.место(я) || !Where.подЗемлёй(мир, я)) {
         return false;
     }
     if (!БЕЗ_МНОГО_ЗЛЫХ && ShaftEvasion.многоЗлых(who, мир) != null) return false;
     // It records the cell before the search, so a failed look is not repeated from the same spot.
     окноСмотрел = я.method_10062();
     class_2338 куда = CaveRoute.дальше(мир, who, ш, я, дошёл, true);
     if (куда == null) return false;
     // The detour starts here with the found point as its first waypoint; the reset counters keep
     // an earlier walk from counting against it.
     вылазка = new CaveRoute(я, who.field_6012);
     вылазка.путь.add(куда);
     неДошёл = 0;
     осмотрелТут = null;
     McFriend.LOGGER.info("Боря: своя шахта — из {} виден проход в пещеру, "
                     + "где я не был: загляну (первая точка {})",
             я.method_23854(), куда.method_23854());
     return true;
 }

    /**
     * Вылазка в пещеру: от точки к точке, каждую следующую ищет с той, до которой дошёл. Долго,
     * норма пояса набрана, дальше хода нет или поводок кончился — по своим точкам назад к окну;
     * у окна вылазка кончена.
     */
    private void вылазка(BoryaEntity who, class_3218 мир, ShaftLayout ш, ShaftLayout.Trek п) {
        CaveRoute в = вылазка;
        class_2338 я = who.method_24515();
        ш.крошка(я);
        class_2338 цель = в.путь.isEmpty() ? в.окно : в.путь.get(в.путь.size() - 1);
        if (!в.назад) {
            boolean тут = я.method_19771(цель, 1.5);
            String почему = who.field_6012 - в.начал > CaveRoute.НЕ_ДОЛЬШЕ ? "долго"
                    : !п.надо(ShaftLayout.пояс(я.method_10264())) ? "норма пояса набрана"
                    : !тут && неДошёл >= 3 && цель.equals(иду) ? "до точки " + цель.method_23854() + " не дойти" : null;
            // At a point the next one is searched from here; the search also refills дошёл, the
            // cells from which добывать looks for ore.
            if (почему == null && тут) {
                class_2338 ещё = CaveRoute.дальше(мир, who, ш, я, дошёл, false);
                if (ещё == null) почему = "дальше хода нет";
                else if (в.длина() + Math.sqrt(ещё.method_10262(цель)) > CaveRoute.ПОВОДОК) почему = "от шахты далеко";
                else { в.путь.add(ещё); цель = ещё; }
            }
            if (почему != null) {
                в.назад = true;
                McFriend.LOGGER.info("Боря: своя шахта — из пещеры назад ({}): точек {}, путь {} бл; я в {}",
                        почему, в.путь.size(), (int) в.длина(), я.method_23854());
            }
        }
        что = в.назад ? "возвращается из пещеры" : "смотрит пещеру";
        if (в.назад) {
            // Back along his own points: the one before the last, then the window. A point reached,
            // or one he cannot get to, is dropped; with no points left he is at the window.
            цель = в.путь.size() > 1 ? в.путь.get(в.путь.size() - 2) : в.окно;
            boolean тут = я.method_19771(цель, 1.5);
            if (тут || неДошёл >= 3 && цель.equals(иду)) {
                if (в.путь.isEmpty()) {
                    McFriend.LOGGER.info("Боря: своя шахта — {} окна {}; я в {}",
                            тут ? "вернулся из пещеры до" : "из пещеры не дойти до", в.окно.method_23854(),
                            я.method_23854());
                    вылазка = null;
                    стоять(who);
                    return;
                }
                в.путь.remove(в.путь.size() - 1);
                return;
            }
        }
        идти(who, цель, true);
    }

/*
 * Drives the entity's own shaft work one tick at a time: patching floor cells its own mining
 * knocked out, mining ore and crediting it to the current Shaft.Trek quota by depth band, and
 * digging plain rock. Breaking is spread over many calls: бить and копнуть pick the target and
 * tool, удар advances the shared progress fields бью, сделано and взмах, and only after удар
 * reports completion do they remove the block and collect drops. новыйУдар must run whenever the
 * target changes, which both callers ensure by comparing it with бью. кончитьДобычу ends a vein
 * session and resets the route fields so the next step plans again.
 */

    /** Заделывает пол, выбитый по своему ходу; true — пока этим занят. */
    private boolean чинитьПол(BoryaEntity who, class_3218 мир, ShaftLayout ш) {
        Кирка к = who.кирка();
        if (к.полВыбит.isEmpty()) {
            полС = -1;
            return false;
        }
        // Cells whose block now reports a solid upward side are taken as covered and dropped,
        // whoever filled them.
        к.полВыбит.removeIf(п1 -> мир.method_8320(п1).method_26206(мир, п1, class_2350.field_11036));
        if (к.полВыбит.isEmpty()) {
            полС = -1;
            return false;
        }
        // The timer starts on the first call that finds open holes and is cleared whenever the set
        // empties or the repair is dropped.
        if (полС < 0) {
            полС = who.field_6012;
            McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u0441\u0432\u043e\u044f \u0448\u0430\u0445\u0442\u0430 \u2014 \u0447\u0438\u043d\u044e \u043f\u043e\u043b \u0441\u0432\u043e\u0435\u0433\u043e \u0445\u043e\u0434\u0430: \u0432\u044b\u0431\u0438\u0442\u043e {} \u0431\u043b, \u044f \u0432 {}",
                    к.полВыбит.size(), who.method_24515().method_23854());
        }
        // After 1200 ticks (the 60 passed to the log) the remaining holes are forgotten rather
        // than retried forever.
        if (who.field_6012 - полС > 1200) {
            McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u0441\u0432\u043e\u044f \u0448\u0430\u0445\u0442\u0430 \u2014 \u043f\u043e\u043b \u0441\u0432\u043e\u0435\u0433\u043e \u0445\u043e\u0434\u0430 \u0437\u0430 {} \u0441 \u043d\u0435 \u043f\u043e\u0447\u0438\u043d\u0438\u043b, \u043e\u0441\u0442\u0430\u0432\u043b\u044f\u044e: {} \u0431\u043b, \u044f \u0432 {}",
                    60, к.полВыбит.size(), who.method_24515().method_23854());
            к.полВыбит.clear();
            полС = -1;
            стоять(who);
            return false;
        }
        что = "\u0447\u0438\u043d\u0438\u0442 \u0441\u0432\u043e\u0439 \u0445\u043e\u0434";
        дело(who);
        class_2338 я = Кирка.гдеСтоит(мир, who);
        // Placement is tried only while on the ground, on a shaft spot, and not standing over one
        // of the holes.
        if (who.method_24828() && ш.место(я) && !к.полВыбит.contains(я.method_10074())) {
            class_243 глаза = who.method_33571();
            for (class_2338 п : к.полВыбит) {
                // Distance is squared from the eyes to the nearest point of the cell; 20.25 is 4.5
                // squared, so a hole 4 blocks away is in reach and one 5 away is not.
                class_238 клетка = new class_238(п);
                // Дотягиваюсь до дыры и сам в ней не стою.
                if (!(клетка.method_49271(глаза) > 20.25) && !who.method_5829().method_994(клетка)) {
                    стоять(who);
                    // At most one block every 8 ticks; returning true keeps the task busy while it
                    // waits.
                    if (who.field_6012 - полСтавилВ < 8) {
                        return true;
                    }
                    class_2680 там = мир.method_8320(п);
                    // Only a cell with no fluid that Track.пусто accepts is filled; anything else
                    // is dropped from the set below without placing.
                    if (там.method_26227().method_15769() && Трасса.пусто(мир, п, там)) {
                        // Failing to place abandons the whole repair, not just this hole.
                        if (!Burrow.поставить(who, мир, п)) {
                            McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u0441\u0432\u043e\u044f \u0448\u0430\u0445\u0442\u0430 \u2014 \u0432\u044b\u0431\u0438\u0442\u044b\u0439 \u043f\u043e\u043b \u0432 {} \u043d\u0435\u0447\u0435\u043c \u0437\u0430\u0434\u0435\u043b\u0430\u0442\u044c, \u043e\u0441\u0442\u0430\u0432\u043b\u044f\u044e {} \u0431\u043b",
                                    п.method_23854(), к.полВыбит.size());
                            к.полВыбит.clear();
                            полС = -1;
                            return false;
                        }
                        полСтавилВ = who.field_6012;
                        к.полВыбит.remove(п);
                        McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u0441\u0432\u043e\u044f \u0448\u0430\u0445\u0442\u0430 \u2014 \u043f\u043e\u0441\u0442\u0430\u0432\u0438\u043b \u0431\u043b\u043e\u043a \u043d\u0430 \u043c\u0435\u0441\u0442\u043e \u0432\u044b\u0431\u0438\u0442\u043e\u0433\u043e \u043f\u043e\u043b\u0430 \u0432 {}, \u043e\u0441\u0442\u0430\u043b\u043e\u0441\u044c {}; \u044f \u0432 {}",
                                п.method_23854(), к.полВыбит.size(), я.method_23854());
                        return true;
                    }
                    McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u0441\u0432\u043e\u044f \u0448\u0430\u0445\u0442\u0430 \u2014 \u0432\u044b\u0431\u0438\u0442\u044b\u0439 \u043f\u043e\u043b \u0432 {} \u043d\u0435 \u043f\u043e\u0441\u0442\u0430\u0432\u0438\u0442\u044c: \u0442\u0430\u043c {}",
                            п.method_23854(), там.method_26204());
                    к.полВыбит.remove(п);
                    return true;
                }
            }
        }
        // No hole is reachable from here, so walk to the best spot uДыры finds; null means none
        // exists and the repair is dropped.
        class_2338 место = уДыры(who, мир, ш, к.полВыбит);
        if (место == null) {
            McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u0441\u0432\u043e\u044f \u0448\u0430\u0445\u0442\u0430 \u2014 \u043a \u0432\u044b\u0431\u0438\u0442\u043e\u043c\u0443 \u043f\u043e\u043b\u0443 \u043d\u0435 \u043f\u043e\u0434\u043e\u0439\u0442\u0438, \u043e\u0441\u0442\u0430\u0432\u043b\u044f\u044e: {} \u0431\u043b, \u044f \u0432 {}",
                    к.полВыбит.size(), я.method_23854());
            к.полВыбит.clear();
            полС = -1;
            return false;
        }
        идти(who, место, false);
        return true;
    }

    /** Ближайшее место в шахте, откуда рукой достать до одной из дыр в полу. */
    private static class_2338 уДыры(BoryaEntity who, class_3218 мир, ShaftLayout ш,
            Set<class_2338> дыры) {
        // Scans a box around each hole, 4 blocks out in x and z, 3 down and 4 up. A spot must lie
        // in the shaft, not sit above another hole and not be the hole itself. It must also be
        // standable for the entity's height, with the eyes there within squared 16 (4 blocks) of
        // the hole cell. The 4-block limit is tighter than the 4.5 used when placing, so arriving
        // leaves the hole in reach. The spot nearest the current position wins; on ties the first
        // one found is kept.
        class_2338 лучшая = null;
        double лучше = Double.MAX_VALUE;
        double рука = 16.0;
        class_2338 я = who.method_24515();
        for (class_2338 п : дыры) {
            for (class_2338 к : class_2338.method_10097(п.method_10069(-4, -3, -4), п.method_10069(4, 4, 4))) {
                if (ш.место(к) && !дыры.contains(к.method_10074()) && !к.equals(п)) {
                    double д = к.method_10262(я);
                    if (!(д >= лучше)
                            && !(new class_238(п).method_49271(Кирка.глазаВ(who, к)) > рука)
                            && Terrain.standable(мир, к, who.method_17682())) {
                        лучше = д;
                        // The iterated position is made immutable before it is kept past the loop.
                        лучшая = к.method_10062();
                    }
                }
            }
        }
        return лучшая;
    }

    /**
     * True when any block of the vein lies within squared 256, i.e. 16 blocks, of от; an empty
     * vein gives false.
     */
    private static boolean рядом(Кирка.Жила жила, class_2338 от) {
        for (class_2338 б : жила.блоки) {
            if (б.method_10262(от) <= 256.0) {
                return true;
            }
        }
        return false;
    }

    /**
     * No-op when no session runs. With a reason and a vein still on the pickaxe, the pickaxe
     * abandons it first.
     */
    private void кончитьДобычу(BoryaEntity who, class_3218 мир,
            ShaftLayout.Trek п, String почему) {
        if (добыча == null) {
            return;
        }
        Кирка к = who.кирка();
        // The vein is captured before добычаЖила is cleared, because the report below still needs
        // it.
        Кирка.Жила жила = добычаЖила;
        if (почему != null && к.жила != null) {
            к.бросить(мир, почему);
        }
        добыча.end(who);
        добыча = null;
        добычаЖила = null;
        if (жила != null) {
            // The amount taken is the vein's добыто minus the baseline добычаБыло saved when the
            // session began.
            int[] счёт = Кирка.осталосьОткрыто(мир, who, жила);
            McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u0441\u0432\u043e\u044f \u0448\u0430\u0445\u0442\u0430 \u2014 \u0441 \u0436\u0438\u043b\u043e\u0439 \u0432\u0441\u0451 ({}): \u0432\u0437\u044f\u043b {} \u0438\u0437 {} \u0431\u043b, \u043e\u0441\u0442\u0430\u043b\u043e\u0441\u044c {}, \u043e\u0442\u043a\u0440\u044b\u0442\u044b\u0445 {} (\u0443 \u043b\u0430\u0432\u044b \u0438\u043b\u0438 \u0432\u043e\u0434\u044b {}){}; \u0432 \u0441\u0447\u0451\u0442\u0435 \u043f\u043e\u0445\u043e\u0434\u0430 {} \u0438\u0437 {}",
                    жила.какая.метка,
                    жила.добыто - добычаБыло,
                    жила.блоки.size(), счёт[0],
                    счёт[1], счёт[2],
                    почему == null ? "" : " (" + почему + ")", п.всего(),
                    п.норма);
            if (счёт[1] > 0) {
                // Не больше дюжины открытых остатков в журнал.
                int разобрано = 0;
                for (class_2338 б : жила.блоки) {
                    if (разобрано >= 12) {
                        break;
                    }
                    if (Кирка.рудаЛи(мир, б, жила.какая)
                            && Кирка.открыт(мир, б)) {
                        разобрано++;
                        McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u0441\u0432\u043e\u044f \u0448\u0430\u0445\u0442\u0430 \u2014 \u043e\u0441\u0442\u0430\u043b\u0441\u044f \u043e\u0442\u043a\u0440\u044b\u0442\u044b\u0439 \u0431\u043b\u043e\u043a: {} \u0432 {}; \u044f \u0432 {}: {}",
                                жила.какая.метка, б.method_23854(),
                                who.method_24515().method_23854(),
                                Кирка.почемуОстался(мир, who, б));
                    }
                }
            }
        }
        // The route fields are reset so the next tick plans its walk and survey again.
        иду = null;
        неДошёл = 0;
        осмотрелНа = -2;
        осмотрелТут = null;
    }

    /**
     * Credits an ore mined outside бить to the current trek; with no trek nothing is recorded. The
     * band comes from the block's height, and the log shows it 1-based (пояс + 1).
     */
    static void вСчётПохода(BoryaEntity who, class_2338 б,
            Cave.OreKind какая) {
        ShaftLayout.Trek п = who.свояШахта().поход();
        if (п == null) {
            return;
        }
        int пояс = ShaftLayout.пояс(б.method_10264());
        boolean вСчёт = п.вСчёт(пояс, какая);
        // Ore the trek does not count for that band is still logged, only marked as beyond quota.
        if (вСчёт) {
            п.выкопал(пояс, какая);
        }
        McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u0441\u0432\u043e\u044f \u0448\u0430\u0445\u0442\u0430 \u2014 \u0432\u044b\u043a\u043e\u043f\u0430\u043b {} \u0432 {} (\u043f\u043e\u044f\u0441 {}: {} \u0438\u0437 {}{}); \u0432\u0441\u0435\u0433\u043e {} \u0438\u0437 {}",
                какая.метка, б.method_23854(), пояс + 1,
                п.добыто[пояс], п.доля[пояс],
                вСчёт ? "" : ", \u0441\u0432\u0435\u0440\u0445 \u0441\u0447\u0451\u0442\u0430",
                п.всего(), п.норма);
    }

    /**
     * Mines one ore block over many calls; on the call that finishes it, extra luck drops,
     * durability, item gains and trek quota are all settled.
     */
    private void бить(BoryaEntity who, class_3218 мир,
            ShaftLayout.Trek п, class_2338 б, class_2680 s) {
        if (!б.equals(бью)) {
            новыйУдар(who, мир, б);
            Кирка к = who.кирка();
            // The flag is set only around the tool choice and cleared right after, so it affects
            // that choice alone.
            к.другойКиркой = Кирка.хозяйкинаНеБерёт(who, s);
            who.инструментДля(s);
            к.другойКиркой = false;
        }
        class_1799 кирка = who.method_6047();
        // A held item unsuited to this block drops the target; the next call starts a fresh
        // strike.
        if (!кирка.method_7951(s)) {
            бью = null;
            return;
        }
        // The full-bag check runs only before the first hit (сделано is 0); if nothing could be
        // thrown out, the trek is marked abandoned and the block is dug as plain rock.
        if (сделано == 0.0 && BagKeeper.забит(who)
                && BagKeeper.выкинуть(who).method_7960()) {
            п.бросил = "\u043c\u0435\u0448\u043e\u043a \u043f\u043e\u043b\u043e\u043d";
            копнуть(who, мир, б, s);
            return;
        }
        if (!удар(who, мир, б, s)) {
            return;
        }
        // Ore items held before the break, compared after pickup to find what this block yielded.
        Map<class_1792, Integer> было = Кирка.рудноеУНего(who);
        class_243 середина = class_243.method_24953(б);
        int удача = MineProgress.удача();
        // С удачей руда иногда выпадает второй раз.
        if (удача > 0
                && who.method_59922().method_43058() < Добывает.УДАЧА[удача]) {
            // The extra drops are computed with an empty tool stack and dropped at the block.
            for (class_1799 вещь : class_2248.method_9609(s, мир, б, null, who, class_1799.field_8037)) {
                class_2248.method_9577(мир, б, вещь);
            }
            мир.method_14199(class_2398.field_11211, середина.field_1352, середина.field_1351,
                    середина.field_1350, 14, 0.45, 0.45, 0.45, 0.0);
        }
        мир.method_8651(б, true, who);
        who.подобрать(б);
        if (кирка.method_7963()) {
            кирка.method_7970(1, who, class_1304.field_6173);
        }
        // Only positive gains are credited: 3 of an item before and 5 after reports 2 to the
        // pickaxe.
        for (Map.Entry<class_1792, Integer> е : Кирка.рудноеУНего(who).entrySet()) {
            int сколько = е.getValue() - было.getOrDefault(е.getKey(), 0);
            if (сколько > 0) {
                who.кирка().добыл(е.getKey(), сколько);
            }
        }
        Cave.OreKind какая = Cave.руда(s);
        int пояс = ShaftLayout.пояс(б.method_10264());
        boolean вСчёт = п.вСчёт(пояс, какая);
        // A counted ore also resets the count of plain blocks dug since the last useful find.
        if (вСчёт) {
            п.выкопал(пояс, какая);
            пустых = 0;
        }
        // Experience is added even when the ore is beyond quota.
        MineProgress.добавитьОпыт(Добывает.вес(какая));
        McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u0441\u0432\u043e\u044f \u0448\u0430\u0445\u0442\u0430 \u2014 \u0432\u044b\u043a\u043e\u043f\u0430\u043b {} \u0432 {} (\u043f\u043e\u044f\u0441 {}: {} \u0438\u0437 {}{}); \u0432\u0441\u0435\u0433\u043e {} \u0438\u0437 {}",
                какая.метка, б.method_23854(), пояс + 1,
                п.добыто[пояс], п.доля[пояс],
                вСчёт ? "" : ", \u0441\u0432\u0435\u0440\u0445 \u0441\u0447\u0451\u0442\u0430",
                п.всего(), п.норма);
    }

    /**
     * Digs one plain block over many calls. Drops are kept only for building blocks while fewer
     * than 128 are held and the bag is not full.
     */
    private void копнуть(BoryaEntity who, class_3218 мир, class_2338 где, class_2680 s) {
        if (!где.equals(бью)) {
            новыйУдар(who, мир, где);
            who.инструментДля(s);
        }
        // Hardness is read before the break, while the block is still there.
        float твёрдость = s.method_26214(мир, где);
        if (!удар(who, мир, где, s)) {
            return;
        }
        if (наЭтаже >= 0) {
            пустых++;
        }
        boolean взять = блокДляСтройки(s) && Burrow.блоков(who) < 128
                && !BagKeeper.забит(who);
        мир.method_8651(где, взять, who);
        if (взять) {
            who.подобрать(где);
        }
        // Пустая порода тупит инструмент лишь на каждом четвёртом блоке.
        class_1799 чем = who.method_6047();
        // The counter advances only for hard blocks on a damageable tool, so the 4th, 8th and
        // later such blocks cost 1 durability.
        if (твёрдость > 0.0F && чем.method_7963() && ++камней % ИЗНОС_КАМНЯ == 0) {
            чем.method_7970(1, who, class_1304.field_6173);
        }
    }

    /**
     * Blocks worth keeping from plain digging for later building, chosen by one tag and a few
     * specific blocks.
     */
    private static boolean блокДляСтройки(class_2680 s) {
        return s.method_26164(class_3481.field_25806) || s.method_27852(class_2246.field_10445)
                || s.method_27852(class_2246.field_29031) || s.method_27852(class_2246.field_10566)
                || s.method_27852(class_2246.field_10219) || s.method_27852(class_2246.field_10253);
    }

    /**
     * Clears the crack overlay left on the previous target (progress -1), then starts progress and
     * the swing count from zero.
     */
    private void новыйУдар(BoryaEntity who, class_3218 мир, class_2338 где) {
        if (бью != null) {
            мир.method_8517(who.method_5628(), бью, -1);
        }
        бью = где.method_10062();
        сделано = 0.0;
        взмах = 0;
    }

    /** Один тик копания; true — когда блок доломан. */
    private boolean удар(BoryaEntity who, class_3218 мир, class_2338 где, class_2680 s) {
        class_243 середина = class_243.method_24953(где);
        Gaze.глазами(who, середина);
        who.копаетДелом();
        // Swing, sound and particles fire on calls 0, 6, 12 and so on, not every tick.
        if (взмах++ % ВЗМАХ == 0) {
            who.method_6104(class_1268.field_5808);
            class_2498 звук = s.method_26231();
            мир.method_8396(null, где, звук.method_10596(), class_3419.field_15245,
                    (звук.method_10597() + 1.0F) / 8.0F, звук.method_10599() * 0.5F);
            мир.method_14199(new class_2388(class_2398.field_11217, s), середина.field_1352,
                    середина.field_1351, середина.field_1350, 6, 0.3, 0.3, 0.3, 0.02);
        }
        double тиков = Math.max(1.0, Breaking.ticksКакНаЗемле(мир, где, s, who));
        сделано += 1.0 / тиков;
        мир.method_8517(who.method_5628(), где, Math.min(9, (int) (сделано * 10.0)));
        if (сделано < 1.0) {
            return false;
        }
        // On completion the overlay is cleared and progress reset, so the next target starts
        // clean.
        мир.method_8517(who.method_5628(), где, -1);
        бью = null;
        сделано = 0.0;
        дело(who);
        return true;
    }
}
