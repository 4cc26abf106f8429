/*
 * Drives how the entity reacts to hostile mobs: claims decides whether this task should run right
 * now, and begin chooses the first Step from state that outlives a restart (box, burrow, pillar, a
 * hit at home, escort) and then from threats in a fixed order of urgency. The current Step lives
 * in шаг and is read through doing() and through static helpers that look at
 * who.tasks().current(), so other code can ask what the running Foe is doing. Most fields are
 * per-episode state that the steps share.
 */
package net.jalvetra.friend.task;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.minecraft.class_1308;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;

/**
 * Дело «враг атакует»: Боря замечает злых мобов, оглядывается на шум
 * и прячется или убегает от них.
 */
public final class Foe implements Task {

    /** Поиск комнаты: живые злые, о которых Боря знает, и где они стоят. */
    private static final class DoorSearch {
        /**
         * Parallel lists: the entry at index i of где is where the mob at index i of злые stood
         * when it was added, so both lists must only ever grow together.
         */
        final List<class_1308> злые = new ArrayList<>();
        final List<class_2338> где = new ArrayList<>();
        /**
         * A copy of неВышло, so marking places during one search never changes the task's own set.
         */
        final Set<class_2338> мимо;
        final List<Breach.Result> двери = new ArrayList<>();
        /**
         * Starts at 3 and only rises to the largest method_5850 of any mob taken in; with mobs
         * reporting 2 and 5 it ends at 5.
         */
        int падение = 3;
        int заливок;
        int клеток;
        long нс;

        /**
         * Takes in only mobs that pass method_5805 and that who.враги().знает reports, recording
         * each one's method_24515 position.
         */
        DoorSearch(BoryaEntity who, Set<class_2338> неВышло) {
            мимо = new HashSet<>(неВышло);
            for (class_1308 м : who.враги().злые()) {
                if (м.method_5805() && who.враги().знает(м)) {
                    злые.add(м);
                    где.add(м.method_24515());
                    падение = Math.max(падение, м.method_5850());
                }
            }
        }

        /**
         * Adds a mob later without duplicating it: a mob already in злые is ignored, which keeps
         * злые and где the same length.
         */
        void учесть(class_1308 м) {
            if (!злые.contains(м)) {
                злые.add(м);
                где.add(м.method_24515());
                падение = Math.max(падение, м.method_5850());
            }
        }
    }

    /**
     * When this is set and the escort state is ПРОСИТ, begin clears it and says the repeated
     * request line exactly once.
     */
    private boolean проситьСнова;
    static final int RANK = 55;
    static final double ОПАСНО_БЛИЖЕ = 16;
    static final double ПЯТИТСЯ = 20;
    static final double ПЯТИТСЯ_ДО = 22;
    static final double БЕЖАТЬ = 10;
    static final double К_ТЕБЕ = 32;
    static final double ДОМ = 100;
    static final double ДОМ_САМ = 30;
    /**
     * Public, mutable and static, so a change here applies to every Foe at once; they start from
     * ДОМ_САМ and ДОМ.
     */
    public static double домСамПроводы = ДОМ_САМ;
    public static double домСам = ДОМ;
    static final int ТЫ_БЕЖИШЬ = 20;
    static final double ТЫ_БЕЖИШЬ_ШАГ = 2.4;
    static final int НА_СТОН = 25;
    static final int ДОМА_ГЛЯДИТ = 50;
    static final double СТОН_УГОЛ = 70;
    static final int ДОМА_ДАЛЬ = 12;
    static final double КРИЧИТ_БЛИЖЕ = 7;
    static final int ТУТ_ЖДЁТ = 40;
    static final int ТУТ_НЕДАВНО = 100;
    static final double ОТКОПАЛ_БЛИЖЕ = 8;
    static final int ВЫШЕЛ_ИДЁТ = 100;
    static final int УЗНАЛ_ЗЛЫХ = 10;
    static final double УШЁЛ_ОТ_НОРЫ = 10;
    static final double РЯДОМ_С_ТОБОЙ = 8;
    static final int ГЛЯДИТ = 30;
    static final int УДИВИЛСЯ = 12;
    static final int ОГЛЯДЫВАЕТСЯ = 30;
    static final int ДОСМОТРЕТЬ = 6;
    static final double БЕЖАТЬ_СРАЗУ = 8;
    static final double ВПЛОТНУЮ = 3;
    static final int ПЯТИТЬСЯ_ТИКОВ = 200;
    static final int ТИШИНА = 200;
    static final double ЗА_СПИНОЙ = 2;
    static final int ЗА_СПИНОЙ_ВЫСОТА = 1;
    static final double ДОШЁЛ = 1.6;
    static final double ОТСТАЛ = 3;
    static final int СПОКОЙНО = 40;
    static final int СПОКОЙНО_УБИТ = 20;
    static final int ЗА_СПИНОЙ_ГОВОРИТ = 100;
    static final int ПРОЧЬ = 14;
    /** Веер направлений, в которых ищется путь прочь. */
    static final double[] ПРОЧЬ_ВЕЕР = {0, 0.5, -0.5, 1, -1, 1.5, -1.5, 2, -2};
    static final int ПРОЧЬ_ВЫСОТА = 8;
    static final int ПРОЧЬ_ДУМАЕТ = 10;
    static final int ПРОЧЬ_ДУМАЕТ_ДО = 80;
    static final double СТОЛБ_ОТРЫВ = 8;
    static final int ДОМ_НЕ_ДОВЕРЯЕТ = 1200;
    static final int ДОМОЙ_ТИКОВ = 600;
    static final int ДВЕРЬ_ТИКОВ = 200;
    static final double У_ДВЕРИ = 1.6;
    static final double У_ДВЕРИ_ПОЧТИ = 2.2;
    static final int ЗАЛИВКА = 10;
    static final int ДВЕРЕЙ = 4;
    static final double ТЫ_У_ДВЕРИ = 2;
    static final double КОМНАТ_ДАЛЬ = 16;
    static final int КОМНАТ = 6;
    static final double НЕ_МИМО = 2;
    static final double НАСТИГ = 2;
    static final double КРИПЕР_БЛИЖЕ = 8;
    private static final Set<Step> СЛЫШИТ_НА_БЕГУ = EnumSet.of(Step.К_ТЕБЕ,
            Step.ЗА_СПИНОЙ, Step.ДОМОЙ, Step.НОРА, Step.ПРОЧЬ);
    static final double ОТ_КРИПЕРА = 8;
    static final int ОТ_КРИПЕРА_ТИКОВ = 120;
    static final double ЩИТ_ОТ_КРИПЕРА = 6;
    static final int УКРЫТИЕ_ИЩЕТ = 10;
    static final double ПОДОШЁЛ = 4;
    static final double УШЁЛ = 24;
    static final int ТИХО_ВЫЙТИ = 100;
    static final int СЛАТЬ_НЕ_ЧАЩЕ = 20;
    static final int НЕ_ПРОЙТИ = 3;
    static final int К_ТЕБЕ_НЕЛЬЗЯ = 600;
    static final int БИЛИ_У_ТЕБЯ = 40;
    static final double У_ТЕБЯ = 4;

    /** Шаг дела; подпись показывается как то, чем Боря сейчас занят. */
    enum Step {
        ГЛЯДИТ("заметил злого"),
        ОГЛЯДЫВАЕТСЯ("оглянулся на звук"),
        ПЯТИТСЯ("пятится от злого"),
        К_ТЕБЕ("бежит к тебе"),
        ЗА_СПИНОЙ("у тебя за спиной"),
        ДОМОЙ("бежит домой"),
        ДОМА("прячется дома"),
        ДВЕРЬ("закрывает дверь"),
        В_КОМНАТУ("прячется в другой комнате"),
        НОРА("прячется в нору"),
        СТОЛБ("лезет на столб"),
        НА_СТОЛБЕ("сидит на столбе"),
        СЛЕЗАЕТ("слезает со столба"),
        КОРОБКА("окапывается"),
        В_КОРОБКЕ("сидит в коробке"),
        В_НОРЕ("сидит в норе"),
        ВЫХОДИТ("выходит из норы"),
        ПРОЧЬ("убегает"),
        ОТ_КРИПЕРА("убегает от крипера"),
        УКРЫТИЕ("прячется от стрел"),
        ВЫКАПЫВАЕТСЯ("выкапывается к тебе"),
        ВЫШЕЛ_К_ТЕБЕ("вылез, идёт к тебе"),
        ПРОСИТ("просит проводить до дома"),
        ПРОВОЖАЮТ("идёт домой с тобой"),
        ОТ_ВЫЗЫВАТЕЛЯ("отходит от вызывателя"),
        НЕТ("");

        final String label;

        Step(String label) {
            this.label = label;
        }
    }

    /**
     * Starts at НЕТ; провожают(), doing() and the static queries all read it, so a change of step
     * is seen by them at once.
     */
    private Step шаг = Step.НЕТ;

    public boolean провожают() {
        return шаг == Step.ПРОВОЖАЮТ;
    }

    /**
     * Covers the steps in which the entity is hiding or running; the noticing, looking-around,
     * climbing-down, coming-out, escort and НЕТ steps are left out.
     */
    private static final Set<Step> ПРЯЧЕТСЯ = EnumSet.of(Step.ПЯТИТСЯ,
            Step.К_ТЕБЕ, Step.ЗА_СПИНОЙ, Step.ДОМОЙ,
            Step.ДОМА, Step.ДВЕРЬ, Step.В_КОМНАТУ, Step.НОРА,
            Step.СТОЛБ, Step.НА_СТОЛБЕ, Step.КОРОБКА,
            Step.В_КОРОБКЕ, Step.В_НОРЕ, Step.ПРОЧЬ,
            Step.ОТ_КРИПЕРА, Step.УКРЫТИЕ, Step.ОТ_ВЫЗЫВАТЕЛЯ);
    private class_1308 моб;
    private int тиков;
    private int trip = -1;
    private class_2338 куда;
    private Burrow нора;
    private boolean нораПодЗемлёй;
    private boolean лёжа;
    private boolean сказал;
    private int доехал = -1;
    private String откудаШаг;
    private class_2338 через;
    private boolean безОбхода;
    private long оглянулсяВ = -1;
    private long оглянутьсяВ;
    private class_1308 глядит;
    private class_1657 заКем;
    private Set<class_2338> дом = Set.of();
    private boolean закрыватьДвери;
    private ArrayDeque<class_2338[]> комнаты;
    private DoorSearch комнатаПоиск;
    private class_2338 дверь;
    private class_2338 уДвери;
    private boolean закрывает;
    private final Set<class_2338> неВышло = new HashSet<>();
    private long заливкаВ;
    private boolean дырявый;
    private class_2338 ждётУ;
    private long спокойноС = -1;
    private long прочьВ;
    private int прочьСдвиг;
    private long домНеДоверяетДо = Long.MIN_VALUE;
    private class_2338[] кКомнате;
    private Set<class_2338> ударенДома;
    private int кКомнатеТиков;
    private long ударенДомаВ;
    private long кТебеНельзяДо = Long.MIN_VALUE;
    // Половина минимума: разность с текущим временем не переполняется.
    private long послалВ = Long.MIN_VALUE / 2;
    private int неДошёл;
    private boolean загнан;
    private long нораСноваВ = Long.MIN_VALUE / 2;
    private boolean пятитсяЗаТобой;
    private int толкнул;
    private long толкнутьВ = Long.MIN_VALUE / 2;
    private long стонБыл = Long.MIN_VALUE;
    private List<class_2338> проёмы;
    private class_243 домаКуда;
    private long домаДо;
    private class_243 тыБыл;
    private long тыБылВ;
    private long тыБежишьС = -1;
    private boolean самДомой;
    private boolean комнатаВыбрана;
    private boolean кНореШёл;
    private boolean кНореПодошёл;
    private boolean крикнулТут;
    private boolean крикнулОнТут;
    private long ближеС = -1;
    private long кричалТутВ = Long.MIN_VALUE / 2;
    private boolean приТебе;
    private boolean сказатьЗарылся;
    private boolean зарылсяСказал;
    private long шлоВ = Long.MIN_VALUE / 2;
    private Pillar столб;
    private Bunker коробка;
    static final double КОРОБКА_НЕ_БЛИЖЕ = 1.5;
    static final double У_КОРОБКИ = 16;
    private boolean сказатьЗаметил;
    static final int СКАЗАТЬ_НЕ_ПОЗЖЕ = 15;
    static final int ОГЛЯНУТЬСЯ_КАЖДЫЕ = 50;
    static final int ОГЛЯНУТЬСЯ_НА = 10;
    static final double ОБХОД = 2;
    static final double ОБХОД_СБОКУ = 3;
    static final double ДОБЕЖАЛ = 6;
    static final double ПРИЖАЛ = 1;
    static final double МЕСТО_ОТЪЕХАЛО = 1;
    static final double МЕСТО_ДОШЁЛ = 0.5;
    static final double СТРЕЛА_ДО_ТЕБЯ = 8;

    /**
     * Looks at the task that is running now, so a Foe that is not current never counts even if its
     * лёжа is still set.
     */
    public static boolean лежит(BoryaEntity who) {
        return who.tasks().current() instanceof Foe дело && дело.лёжа;
    }

    public static boolean сидитДома(BoryaEntity who) {
        return who.tasks().current() instanceof Foe дело && дело.шаг == Step.ДОМА;
    }

    /** Игрок, за чьей спиной Боря сейчас прячется, или null. */
    public static class_1657 прячетсяЗа(BoryaEntity who) {
        // Returns заКем only during ЗА_СПИНОЙ; in any other step it gives null, even if заКем
        // still holds a player.
        return who.tasks().current() instanceof Foe дело && дело.шаг == Step.ЗА_СПИНОЙ
                ? дело.заКем : null;
    }

    public static boolean бежитКТебе(BoryaEntity who) {
        return who.tasks().current() instanceof Foe дело && дело.шаг == Step.К_ТЕБЕ;
    }

    /**
     * True for the step alone, unlike прячетсяЗа, which can still return null during this step
     * when заКем is null.
     */
    static boolean заСпиной(BoryaEntity who) {
        return who.tasks().current() instanceof Foe дело && дело.шаг == Step.ЗА_СПИНОЙ;
    }

    @Override
    public String name() {
        return "враг атакует";
    }

    @Override
    public int rank() {
        return RANK;
    }

    @Override
    public String doing() {
        return шаг.label;
    }

    @Override
    public boolean claims(BoryaEntity who) {
        // Never claims unless the world is a class_3218, the entity passes method_5805, is not
        // погиб, and fails method_6113.
        if (!(who.method_37908() instanceof class_3218)
                || !who.method_5805() || who.погиб() || who.method_6113()) return false;
        // An open burrow keeps the task unless обморокСохранён is set; any escort state other than
        // НЕТ keeps it as well.
        if (!who.нораОткрыть().isEmpty() && !who.обморокСохранён()) return true;
        if (who.проводить() != BoryaEntity.EscortState.НЕТ) return true;
        if (столб != null && столб.наСтолбе(who)) return true;
        if (коробка != null && коробка.наМесте(who)) return true;
        var enemies = who.враги();
        // On the way home only three things take over: a hissing creeper within ОТ_КРИПЕРА (8), a
        // вызыватель, or being ранен with an enemy within ОПАСНО_БЛИЖЕ (16).
        if (who.вПутиДомой()) {
            return enemies.шипит(who, ОТ_КРИПЕРА) != null
                    || вызыватель(who) != null
                    || who.ранен() && enemies.ближний(who, ОПАСНО_БЛИЖЕ) != null;
        }
        // Taken only when none of the urgent threats exists; Follow.наХоду then wins, so the
        // weaker reasons cannot break off following.
        if (enemies.шипит(who, ОТ_КРИПЕРА) == null && вызыватель(who) == null
                && бежатьОт(who) == null
                && !(who.ранен() && enemies.ближний(who, ОПАСНО_БЛИЖЕ) != null)) {
            if (Follow.наХоду(who)) return false;
            // && binds tighter than ||, so a heard mob counts only when neither Cave nor
            // ShaftDigTask is listening itself; a new mob or a reason to back away counts either
            // way.
            return enemies.новый(who) != null
                    || enemies.услышан(who) != null && !Cave.слушаетСам(who)
                        && !ShaftDigTask.слушаетСам(who)
                    || пятиться(who) != null;
        }
        // At least one urgent threat exists, so the task claims even while Follow.наХоду is true.
        return true;
    }

    /** Стрелок или нацелившийся моб, от которого надо бежать, или null. */
    private static class_1308 бежатьОт(BoryaEntity who) {
        var enemies = who.враги();
        var стрелок = enemies.стрелок(who);
        if (стрелок != null && !HostileMover.заСтеной(who, стрелок)) return стрелок;
        var нацелился = enemies.нацелился(who);
        return нацелился != null && (нацелился.method_5739(who) <= БЕЖАТЬ || who.field_6235 > 0 || рядомСТобой(who))
                && !Fight.возьмётся(who, нацелился)
                && !HostileMover.заСтеной(who, нацелился) ? нацелился : null;
    }

    /**
     * True for as long as any Foe is the current task, whatever its step, even when there is no
     * target and no near enemy.
     */
    public static boolean рядомОпасно(BoryaEntity who) {
        var enemies = who.враги();
        return who.tasks().current() instanceof Foe
                || enemies.нацелился(who) != null
                || enemies.ближний(who, ОПАСНО_БЛИЖЕ) != null;
    }

    public static Set<String> тонОтказа(BoryaEntity who) {
        var enemies = who.враги();
        var м = enemies.нацелился(who);
        // The tone is built from the targeting mob if there is one, else from the nearest enemy
        // within 16, and is wrapped as a one-element set.
        return Set.of(FightConfidence.тонДоДраки(who, м != null ? м : enemies.ближний(who, ОПАСНО_БЛИЖЕ)));
    }

    @Override
    public void begin(BoryaEntity who) {
        // Runs before everything else, so every branch below starts from reset per-episode state;
        // the box, burrow and pillar checks that follow still use коробка, столб and the entity's
        // burrow.
        сброс();
        // With шлоВ at its starting Long.MIN_VALUE / 2 the difference is huge, far above ТИШИНА
        // (200), so on the first start зарылсяСказал is cleared; later it is cleared only after
        // more than 200 ticks of quiet.
        if (who.method_37908().method_8510() - шлоВ > ТИШИНА) зарылсяСказал = false;
        // A box or pillar is taken up again only if the entity is still on it; otherwise it is
        // dropped with a log line, and begin goes on to the threat checks.
        if (коробка != null) {
            if (коробка.наМесте(who)) {
                моб = who.враги().нацелился(who);
                сказатьЗарылся = true;
                наШаг(Step.КОРОБКА);
                return;
            }
            McFriend.LOGGER.info("Боря: сбили с места — коробку бросаю");
            коробка = null;
        }
        // An open burrow means the entity lies down again and continues as В_КОРОБКЕ or В_НОРЕ,
        // depending on нораСтоя.
        if (!who.нораОткрыть().isEmpty()) {
            McFriend.LOGGER.info("Боря: перезашли — сижу в норе дальше");
            лечь(who);
            наШаг(who.нораСтоя() ? Step.В_КОРОБКЕ : Step.В_НОРЕ);
            return;
        }
        if (столб != null) {
            if (столб.наСтолбе(who)) {
                моб = who.враги().нацелился(who);
                наШаг(столб.готов() ? Step.НА_СТОЛБЕ : Step.СТОЛБ);
                return;
            }
            McFriend.LOGGER.info("Боря: сбили со столба — бросаю его");
            столб = null;
        }
        // Only when a hit at home was recorded; if послеУдараДома returns true it has chosen the
        // step itself.
        if (ударенДома != null && послеУдараДома(who)) return;
        // Escort states come before threats, so a pending request or an active escort is never
        // replaced here by running away.
        if (who.проводить() == BoryaEntity.EscortState.ПРОСИТ) {
            наШаг(Step.ПРОСИТ);
            if (проситьСнова) {
                проситьСнова = false;
                McFriend.LOGGER.info("Боря: опасность кончилась — прошу снова");
                Remark.сказать(who, who.дом().дом() != null
                        ? Lines.БОЙ_ПРОВОДИ_СНОВА : Lines.БОЙ_С_ТОБОЙ_СНОВА, this);
            }
            return;
        }
        if (who.проводить() == BoryaEntity.EscortState.ПРОВОЖАЮТ) { провожают(who); return; }
        var enemies = who.враги();
        // The threat order matches claims: hissing creeper, then вызыватель, then бежатьОт, then a
        // near enemy while ранен, then a new mob, then a heard mob, then backing away.
        var крипер = enemies.шипит(who, ОТ_КРИПЕРА);
        if (крипер != null) { отКрипера(who, крипер); return; }
        var вызыватель = вызыватель(who);
        if (вызыватель != null) {
            enemies.заметил(вызыватель);
            отВызывателя(who, вызыватель); return;
        }
        var стрелок = бежатьОт(who);
        if (стрелок != null) {
            // Ещё не замеченного моба сперва замечает или оглядывается на него.
            if (!enemies.замечен(стрелок) && !сразу(who, стрелок)) {
                if (enemies.видит(стрелок)) {
                    заметить(who, стрелок);
                } else {
                    оглянуться(who, стрелок);
                }
                return;
            }
            // The mob is marked as noticed before running, so the next begin goes straight to
            // running instead of noticing it again.
            enemies.заметил(стрелок);
            бежать(who, стрелок, null); return;
        }
        // A near enemy matters here only while ранен; unwounded, a nearby mob is handled by the
        // noticing, hearing and backing-away checks below.
        var рядом = who.ранен() ? enemies.ближний(who, ОПАСНО_БЛИЖЕ) : null;
        if (рядом != null) {
            enemies.заметил(рядом);
            бежать(who, рядом, Lines.БОЙ_РАНЕН); return;
        }
        var новый = enemies.новый(who);
        if (новый != null) {
            заметить(who, новый); return;
        }
        var услышан = enemies.услышан(who);
        if (услышан != null) {
            оглянуться(who, услышан); return;
        }
        // The last choice; if пятиться finds no mob, begin sets no step of its own and шаг keeps
        // whatever сброс left.
        var от = пятиться(who);
        if (от != null) {
            пятиться(who, от);
        }
    }

}
