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
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.meter.Tiredness;
import net.minecraft.class_1308;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;

/** Working my own mine: goes down, digs, climbs back up and hands over what was mined. */
public final class u421u430u43cu412u428u430u445u442u443 implements Task {
    /**
     * Returns the literal 2, which matches the RANK constant.
     */
    @Override public int rank() { return 2; }

    /** The current job, for the status screen. */
    @Override public String doing() { return что; }

    /**
     * Per-claim movement state; begin resets all of these except вышеВсего and безПодъёма, which
     * tick resets whenever the step is not НАВЕРХ.
     */
    private class_243 делоГде;
    private int застрял;
    private int уходит;
    private class_2338 кСтупени;
    private boolean поЛестнице;
    private int срывов;
    private int дошёлДо = -1;
    private int вышеВсего = Integer.MAX_VALUE;
    private int безПодъёма;
    private class_2338 неЧинится;
    private class_2338 чиню;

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
    private long несуПоход = -1L;
    /**
     * Final, so it lives as long as the task; begin empties it through сброс instead of replacing
     * it.
     */
    private final u41fu43eu441u44bu43bu43au430 кТебе = new u41fu43eu441u44bu43bu43au430();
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
    private boolean кончил;
    private String что = "";
    private int trip = -1;
    private class_2338 иду;
    private int послалВ;
    private int неДошёл;
    private u422u440u430u441u441u430 поиск;
    private final Deque<class_2338> план = new ArrayDeque<>();
    private int безТрассы;
    private class_2338 кандидат;
    private final Set<Long> плохиеМеста = new HashSet<>();
    private final List<class_2338> неДойти = new ArrayList<>();
    private static final double НЕ_ДОЙТИ_РЯДОМ = 12.0;
    private static final int НЕ_ДОЙТИ_МЕСТ = 4;
    private long местаПохода = -1L;
    private Set<Long> назад;
    private ArrayDeque<class_2338> назадОчередь;
    private long назадПоход = -1L;
    private boolean назадГотов;
    private int назадТиков;
    private static final int НАЗАД_КЛЕТОК = 40000;
    private static final int НАЗАД_ЗА_ТИК = 500;
    private long голоденС = -1L;
    private static final long ГОЛОДЕН_ЖДАТЬ = 600L;
    private u414u43eu431u44bu432u430u435u442 добыча;
    private u41au438u440u43au430.u416u438u43bu430 добычаЖила;
    private int добычаС;
    private int добычаБыло;
    public static volatile boolean безДобычиНаСтенде;
    private static final int ДОБЫЧА_НЕ_ДОЛЬШЕ = 4800;
    private class_2338 бью;
    private double сделано;
    private int взмах;
    private int осмотрелНа = -2;
    private boolean выбираюсь;
    private u41bu430u437 лазПоиск;
    private final Deque<class_2338> лаз = new ArrayDeque<>();
    private int ходыВ = -1000;
    private int лазНеРаньше;
    private int лазСбоев;
    private boolean лазКопает;
    private int лазаНет;
    private boolean безЛаза;
    private int наЭтаже = -1;
    private u412u44bu43bu430u437u43au430 вылазка;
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
    private int пустых;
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
        u421u432u43eu44fu428u430u445u442u430.u41fu43eu445u43eu434 п = who.свояШахта().поход();
        if (п == null || Tiredness.отдыхает(who)) return false;
        if (п.шаг == u421u432u43eu44fu428u430u445u442u430.u428u430u433.ПРИ_ВСТРЕЧЕ)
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
        u421u432u43eu44fu428u430u445u442u430.u41fu43eu445u43eu434 п0 = who.свояШахта().поход();
        if (!(п0 != null && п0.шаг == u421u432u43eu44fu428u430u445u442u430.u428u430u433.НАВЕРХ)) { безЛаза = false; лазаНет = 0; }
        безТрассы = 0; кандидат = null; добыча = null; добычаЖила = null; бью = null; осмотрелНа = -2;
        выбираюсь = false; кСтупени = null; наЭтаже = -1; упёрлась = false;
        осмотрелТут = null; окноСмотрел = null; уходит = 0; делоГде = null; застрял = 0; поЛестнице = false;
        срывов = 0; дошёлДо = -1; неЧинится = null; чиню = null;
        кТебе.сброс();
        // An unfinished sortie into a cave is turned back.
        if (вылазка != null) вылазка.назад = true;
        Arrays.fill(этажПройден, false);
        // The carry timer belongs to one trip only.
        u421u432u43eu44fu428u430u445u442u430.u41fu43eu445u43eu434 п = who.свояШахта().поход();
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
        u421u432u43eu44fu428u430u445u442u430 ш = who.свояШахта();
        u421u432u43eu44fu428u430u445u442u430.u41fu43eu445u43eu434 п = ш.поход();
        // Without a trip the task marks itself finished and does nothing else.
        if (п == null) { кончил = true; return; }
        u421u432u43eu44fu428u430u445u442u430.u421u43eu433u43du430u43bu438 согнали = ш.взятьСогнали();
        // The report from взятьСогнали is acted on only during the ВНИЗ and НАВЕРХ steps.
        if (согнали != null && (п.шаг == u421u432u43eu44fu428u430u445u442u430.u428u430u433.ВНИЗ
                || п.шаг == u421u432u43eu44fu428u430u445u442u430.u428u430u433.НАВЕРХ))
            послеОпасности(who, мир, ш, п, согнали);
        // Happens once per climb: the sortie is dropped, выбираюсь set, and послалВ backdated 20
        // ticks.
        if (ш.наверхСам() && п.шаг == u421u432u43eu44fu428u430u445u442u430.u428u430u433.НАВЕРХ && !выбираюсь) {
            вылазка = null; выбираюсь = true; послалВ = who.field_6012 - 20;
        }

        // The mine is told the current sortie window each tick, or null when there is no sortie.
        ш.окно(вылазка == null ? null : вылазка.окно);
        if (п.шаг != u421u432u43eu44fu428u430u445u442u430.u428u430u433.НАВЕРХ) { вышеВсего = Integer.MAX_VALUE; безПодъёма = 0; }
        // Retreating only applies while going down; in any other step a pending retreat target is
        // forgotten.
        if (п.шаг != u421u432u43eu44fu428u430u445u442u430.u428u430u433.ВНИЗ) отЗлыхКуда = null;
        else if (отЗлых(who, мир, ш, п)) return;
        if (слушает(who, мир)) return;
        if (п.шаг == u421u432u43eu44fu428u430u445u442u430.u428u430u433.ВНИЗ) { гость(who, мир, п); сторож(who, мир, ш, п); }
        if (п.шаг == u421u432u43eu44fu428u430u445u442u430.u428u430u433.ВНИЗ
                || п.шаг == u421u432u43eu44fu428u430u445u442u430.u428u430u433.МЕСТО) {
            // пораДомой returns a reason string, or null when there is none.
            String пора = пораДомой(who, мир, п);
            if (пора != null) {
                // While mining, some reasons to go home can wait.
                if (добыча == null || !терпит(пора)) домой(who, мир, ш, п, пора);
            }
        }
        // Hungry and waiting for food: does not go into the mine yet.
        if (п.шаг == u421u432u43eu44fu428u430u445u442u430.u428u430u433.ВНИЗ
                || п.шаг == u421u432u43eu44fu428u430u445u442u430.u428u430u433.МЕСТО) {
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
    private boolean отЗлых(BoryaEntity who, class_3218 мир, u421u432u43eu44fu428u430u445u442u430 ш,
            u421u432u43eu44fu428u430u445u442u430.u41fu43eu445u43eu434 п) {
        if (БЕЗ_МНОГО_ЗЛЫХ) return false;
        // Heading back out of a cave along her own points to the window.
        if (отЗлыхНазад) {
            class_1308 от = отЗлыхОт;
            // Cave return continues only while all hold: a sortie exists, she is outside the mine
            // area, the hostile is alive in this world within 24 blocks (576 squared), not behind
            // a wall, and the 1200-tick limit has not passed.
            if (вылазка != null && !ш.место(who.method_24515()) && от != null && от.method_5805()
                    && от.method_37908() == мир && от.method_5858(who) <= 24.0 * 24.0
                    && !u417u43bu43eu439u412u428u430u445u442u435.заСтеной(who, от)
                    && who.field_6012 - отЗлыхС <= ОТ_ЗЛЫХ_НАЗАД) {
                // The wall count before the attempt tells whether заложить added a wall or the
                // hostiles simply cannot reach her.
                int стенБыло = ш.стены().size();
                // A wall is attempted only every fifth tick.
                if (who.field_6012 % 5 == 0 && u417u43bu43eu439u412u428u430u445u442u435.заложить(who, мир, от)) {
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
                    || от.method_5858(who) > 24.0 * 24.0
                    || u417u43bu43eu439u412u428u430u445u442u435.заСтеной(who, от))
                от = u417u43bu43eu439u412u428u430u445u442u435.многоЗлых(who, мир);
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
                if (u417u43bu43eu439u412u428u430u445u442u435.заложить(who, мир, от)) {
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
        class_1308 от = u417u43bu43eu439u412u428u430u445u442u435.многоЗлых(who, мир);
        if (от == null) return false;
        int рядом = u417u43bu43eu439u412u428u430u445u442u435.злыхРядом(who);
        McFriend.LOGGER.info(
                "Боря: своя шахта — злых рядом {}, ближний {} в {} бл, на меня ещё никто не идёт: в пещеру не выхожу; я в {}, на ступени {} из {}",
                рядом, от.method_5864().method_5897().getString(),
                String.format(Locale.ROOT, "%.1f", от.method_5739(who)),
                who.method_24515().method_23854(), ш.гдеЯ(who), ш.ступени().size());
        // Mining is stopped before any wall or retreat attempt.
        кончитьДобычу(who, мир, п, "рядом злые");
        дело(who);
        // Walling off on the spot ends the matter without a retreat target.
        if (u417u43bu43eu439u412u428u430u445u442u435.заложить(who, мир, от)) { стоять(who); return true; }
        class_2338 куда = u417u43bu43eu439u412u428u430u445u442u435.кудаБежать(who, мир, от, true);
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

}
