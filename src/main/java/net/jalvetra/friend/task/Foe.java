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
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.debug.Откуда;
import net.jalvetra.friend.diary.Where;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.face.Aim;
import net.jalvetra.friend.home.HomeMemory;
import net.jalvetra.friend.meter.Tiredness;
import net.jalvetra.friend.move.Terrain;
import net.jalvetra.friend.perception.Ears;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.minecraft.class_1267;
import net.minecraft.class_1301;
import net.minecraft.class_1308;
import net.minecraft.class_1548;
import net.minecraft.class_1564;
import net.minecraft.class_1642;
import net.minecraft.class_1657;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2389;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2756;
import net.minecraft.class_3218;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_4050;
import net.minecraft.class_5712;
import net.minecraft.class_5819;
import net.minecraft.class_8923;

/**
 * Дело «враг атакует»: Боря замечает злых мобов, оглядывается на шум
 * и прячется или убегает от них.
 * <p>
 * Реакция на злого — весь сценарий: заметил → глядит → пятится → убегает (к
 * тебе, домой, в нору, в укрытие, прочь от крипера).
 * <p>
 * Злой подошёл — уйти от него: бежать, спрятаться дома, в норе, в коробке или на столбе.
 * <p>
 * Foe handling: closes the doors of the house, hides in another room, digs into a burrow or walls
 * himself into a box.
 * <p>
 * Бой и бегство Бори: от кого он уходит, где прячется, как выкапывается из норы и просит
 * проводить его домой.
 */
public final class Foe implements Task {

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
    private boolean сказал;
    private String откудаШаг;
    private Pillar столб;
    static final double КОРОБКА_НЕ_БЛИЖЕ = 1.5;
    static final double У_КОРОБКИ = 16;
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
            // СамВШахту is listening itself; a new mob or a reason to back away counts either
            // way.
            return enemies.новый(who) != null
                    || enemies.услышан(who) != null && !Cave.слушаетСам(who)
                        && !СамВШахту.слушаетСам(who)
                    || пятиться(who) != null;
        }
        // At least one urgent threat exists, so the task claims even while Follow.наХоду is true.
        return true;
    }

    /** Стрелок или нацелившийся моб, от которого надо бежать, или null. */
    private static class_1308 бежатьОт(BoryaEntity who) {
        var enemies = who.враги();
        var стрелок = enemies.стрелок(who);
        if (стрелок != null && !ShaftEvasion.заСтеной(who, стрелок)) return стрелок;
        var нацелился = enemies.нацелился(who);
        return нацелился != null && (нацелился.method_5739(who) <= БЕЖАТЬ || who.field_6235 > 0 || рядомСТобой(who))
                && !Fight.возьмётся(who, нацелился)
                && !ShaftEvasion.заСтеной(who, нацелился) ? нацелился : null;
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

	/*
	 * Runs the reaction to a hostile mob as a Task that steps through a state machine held in шаг:
	 * notice, stare, back off, then flee toward you, home, a burrow, cover or away. tick runs once per
	 * world tick and first handles interrupts: грохнуло, the creeper shield and a hissing mob heard
	 * while running. Only then does it dispatch to the handler for the current step. Handlers change
	 * step through наШаг and start movement through послать, whose trip number lets идёт tell whether
	 * the entity is still on a trip this task began. end undoes every movement and gaze flag and
	 * records a hit taken at home before сброс wipes the per-episode fields. Static helpers let other
	 * tasks read the running Foe through who.tasks().current().
	 */
	/**
	 * Tick budget for staring: глядит decides to back off or stop once тиков reaches it, and
	 * досмотрел forces a decision at that count whatever else is seen.
	 */
	static final int ГЛЯДИТ = 30;
	/**
	 * Steps in which tick checks шипит every tick; a hit switches straight to отКрипера and the
	 * rest of that tick is skipped.
	 */
	private static final Set<Step> СЛЫШИТ_НА_БЕГУ = EnumSet.of(
			Step.К_ТЕБЕ, Step.ЗА_СПИНОЙ, Step.ДОМОЙ, Step.НОРА, Step.ПРОЧЬ);
	/**
	 * Radius passed to шипит while running.
	 */
	static final double ОТ_КРИПЕРА = 8;

	/**
	 * −1 means no trip is ours; otherwise it holds who.trip() as captured by the last successful
	 * послать.
	 */
	private int trip = -1;
	/**
	 * Set while lying down; end stands the entity up unless the displacing task is Faint or
	 * Fallen, which keep the pose.
	 */
	private boolean лёжа;
	/** Тик, когда повернулся к видимому злому (−1 — ещё нет). */
	private int доехал = -1;

	/** Когда оглянулся на бегу (−1 — не оглядывается) и когда оглянуться снова. */
	private long оглянулсяВ = -1;
	private long оглянутьсяВ;

	private class_2338[] кКомнате;
	/**
	 * ударенДома, кКомнате, кКомнатеТиков and ударенДомаВ are written by end and are not cleared
	 * by сброс, so they outlive the episode that set them.
	 */
	private Set<class_2338> ударенДома;
	private int кКомнатеТиков;
	private long ударенДомаВ;
	/**
	 * A far-past start keeps now − послалВ positive and clear of overflow, so можноСлать is true
	 * on the first call: 100 − (−2^62) still fits in a long.
	 */
	private long послалВ = -(1L << 62);

	// ---------------------------------------------------------------- Task

	/** Мировое время последнего тика. */
	private long шлоВ = -(1L << 62);
	/** Ещё сказать «заметил», когда повернётся к злому. */
	private boolean сказатьЗаметил;

	/**
	 * Order matters: nothing runs while idle or outside a class_3218 world, and the time is stored
	 * before грохнуло, which can consume the tick before тиков is counted; both creeper checks run
	 * before any step handler.
	 */
	@Override
	public void tick(BoryaEntity who) {
		if (шаг == Step.НЕТ) return;
		var mwt = who.method_37908();
		if (!(mwt instanceof class_3218 mw)) return;
		шлоВ = mw.method_8510();
		if (грохнуло(who, mw)) return;
		тиков++;
		if (ПРЯЧЕТСЯ.contains(шаг)) who.eyes().бой(16);
		if (щитОтКрипера(who)) return;
		if (СЛЫШИТ_НА_БЕГУ.contains(шаг)) {
			class_1308 шипит = who.враги().шипит(who, ОТ_КРИПЕРА);
			if (шипит != null) {
				who.крадётся(false);
				отКрипера(who, шипит);
				return;
			}
		}
		// Re-evaluated every tick, so the flag drops as soon as the step leaves the running set or
		// our trip ends.
		who.бежитОтЗлого(бежит(who));
		оглядыватьсяНаБегу(who);
		// Двери за собой закрывает, только когда бежит домой или в комнату.
		who.закрыватьЗаСобой(шаг == Step.ДОМОЙ
				|| шаг == Step.В_КОМНАТУ);
		switch (шаг) {
			case ГЛЯДИТ -> глядит(who);
			case ОГЛЯДЫВАЕТСЯ -> оглядывается(who);
			case ПЯТИТСЯ -> пятится(who);
			case К_ТЕБЕ, ЗА_СПИНОЙ -> уТебя(who);
			case ДОМОЙ -> бежитДомой(who);
			case ДОМА -> дома(who);
			case ДВЕРЬ -> кДвери(who);
			case В_КОМНАТУ -> вКомнате(who);
			case НОРА -> прячется(who, mw);
			case СТОЛБ -> строитСтолб(who, mw);
			case НА_СТОЛБЕ -> наСтолбе(who, mw);
			case СЛЕЗАЕТ -> слезает(who, mw);
			case КОРОБКА -> строитКоробку(who, mw);
			case В_КОРОБКЕ, В_НОРЕ -> вНоре(who, mw);
			case ВЫХОДИТ -> выходит(who, mw);
			case ПРОЧЬ -> убегает(who);
			case ОТ_КРИПЕРА -> отКрипера(who);
			case УКРЫТИЕ -> вУкрытии(who);
			case ВЫКАПЫВАЕТСЯ -> выкапывается(who, mw);
			case ВЫШЕЛ_К_ТЕБЕ -> вышелКТебе(who);
			case ПРОСИТ -> просит(who, mw);
			case ПРОВОЖАЮТ -> провожаешь(who, mw);
			case ОТ_ВЫЗЫВАТЕЛЯ -> отходитОтВызывателя(who);
			default -> {}
		}
	}

	/**
	 * вытесняет is read before anything is reset, because it decides below whether burrow blocks
	 * are broken and whether the entity stands up; сброс runs last because the hit check still
	 * reads шаг, дом, дверь and тиков.
	 */
	@Override
	public void end(BoryaEntity who) {
		Task кто = who.tasks().вытесняет();
		who.опуститьЩит();
		who.закрыватьЗаСобой(false);
		who.бежитОтЗлого(false);
		who.неЗакрывать(дверь);
		who.вплавь(false);
		who.строить(false);
		who.строитьЕслиНет(false);
		через = null;
		// Ударен злым, пока бежал в дом, — запомнить дом и дверь, куда бежал.
		if (who.field_6235 > 0 && who.method_6065() instanceof class_1308) {
			// When the entity was hit in В_КОМНАТУ but had stopped running to the room, the house
			// is still recorded, but кКомнате becomes null and no door is remembered.
			boolean бежит = шаг == Step.В_КОМНАТУ && ещёБежитВКомнату(who);
			if (бежит || шаг == Step.ДОМА || шаг == Step.ДВЕРЬ
					|| шаг == Step.В_КОМНАТУ) {
				кКомнате = бежит ? new class_2338[]{дверь, уДвери}
						: null;
				ударенДома = дом;
				кКомнатеТиков = тиков;
				ударенДомаВ = who.method_37908().method_8510();
			}
		}
		// Stops only a trip this task started, so movement begun by the displacing task is left
		// alone.
		if (идёт(who)) who.stop();
		вольно(who);
		if (who.ordered()) who.проводить(BoryaEntity.EscortState.НЕТ);
		// Блоки, открытые из норы, сломать и подобрать — если не упал в обморок.
		if (!(кто instanceof Faint) && !who.нораОткрыть().isEmpty()
				&& who.method_37908() instanceof class_3218 mwt) {
			for (class_2338 где : who.нораОткрыть()) {
				mwt.method_8651(где, true, who);
				who.подобрать(где);
			}
			who.нораОткрыть(List.of());
		}
		// Лежал — встать, если позу не держат Faint или Fallen.
		if (лёжа) {
			лёжа = false;
			if (!(кто instanceof Faint) && !(кто instanceof Fallen))
				who.method_18380(class_4050.field_18076);
		}
		сброс();
	}

	@Override
	public boolean done(BoryaEntity who) {
		return шаг == Step.НЕТ;
	}

	// ---------------------------------------------------------------- lifecycle

	private void сброс() {
		// Clears one episode's state. шлоВ, послалВ, оглянулсяВ, зарылсяСказал and the hit-at-home
		// fields are not touched here and carry over.
		наШаг(Step.НЕТ);
		моб = null;
		тиков = 0;
		trip = -1;
		куда = null;
		нора = null;
		сказал = false;
		доехал = -1;
		глядит = null;
		заКем = null;
		дом = Set.of();
		спокойноС = -1;
		неДошёл = 0;
		закрыватьДвери = false;
		дверь = null;
		уДвери = null;
		закрывает = false;
		неВышло.clear();
		заливкаВ = 0;
		поиск = null;
		комнаты = null;
		комнатаПоиск = null;
		дырявый = false;
		ждётУ = null;
		проёмы = null;
		домаКуда = null;
		тыБыл = null;
		тыБежишьС = -1;
		самДомой = false;
		комнатаВыбрана = false;
		сказатьЗарылся = false;
		прочьСдвиг = 0;
		загнан = false;
		нораСноваВ = -(1L << 62);
		толкнул = 0;
		толкнутьВ = -(1L << 62);
		пятитсяЗаТобой = false;
		изНорыЗабыть();
	}

	/** Страх прошёл: остановиться и сбросить шаг. */
	private void кончить(BoryaEntity who) {
		// Only moves to НЕТ, so done reports true. Episode fields stay until end calls сброс.
		if (идёт(who)) who.stop();
		вольно(who);
		наШаг(Step.НЕТ);
		зарылсяСказал = false;
		загнан = false;
	}

	/** Опасность прошла: глянуть на тебя и сказать, что спасся, и кончить. */
	private void спасся(BoryaEntity who) {
		McFriend.LOGGER.info("Боря: спасся ({})", шаг.label);
		// As after a creeper blast: a player within 16 gets the after-fight look, with nobody near
		// only the line is said.
		class_1657 ты = игрок(who, 16.0);
		if (ты != null) who.послеДраки(ты);
		else who.пронесло();
		who.враги().забытьДраку();
		кончить(who);
	}

	private void вольно(BoryaEntity who) {
		who.удирает(false);
		who.безЛопаты(false);
		who.крадётся(false);
		who.присесть(false);
		who.hurry(false);
		who.догоняет(false);
		who.eyes().отпустить();
	}

	private boolean идёт(BoryaEntity who) {
		// If who.trip() no longer equals the stored number, the current trip belongs to someone
		// else.
		return trip >= 0 && who.trip() == trip;
	}

	/**
	 * Reads шаг to choose swimming and building, so callers must switch step before sending. A
	 * failed sendTo clears trip and counts one more failure in неДошёл.
	 */
	private boolean послать(BoryaEntity who, class_2338 цель) {
		куда = цель;
		послалВ = who.method_37908().method_8510();
		// Вплавь — только провожая и не устав.
		boolean вплавь = шаг == Step.ПРОВОЖАЮТ && !Tiredness.устал(who);
		who.вплавь(вплавь);
		if (вплавь) who.вплавьДо(who.method_37908().method_8510() + 40L);
		who.строить(false);
		who.строитьЕслиНет(шаг == Step.К_ТЕБЕ
				|| шаг == Step.ЗА_СПИНОЙ);
		if (who.sendTo(цель)) {
			trip = who.trip();
			return true;
		}
		trip = -1;
		неДошёл++;
		return false;
	}

	/** Можно послать снова — прошло 20 тиков с прошлого раза. */
	private boolean можноСлать(BoryaEntity who) {
		// Sent at time 100 means it returns true again from 120.
		return who.method_37908().method_8510() - послалВ >= 20;
	}

	/** Заметил злого — глядит на него. */
	private void заметить(BoryaEntity who, class_1308 м) {
		// Resets тиков and доехал so досмотрел measures from this moment, and defers the spoken
		// line to сказатьКакДоехал through сказатьЗаметил.
		who.враги().заметил(м);
		наШаг(Step.ГЛЯДИТ);
		моб = м;
		тиков = 0;
		доехал = -1;
		who.eyes().смотреть(м);
		who.враги().стеречь(м);
		вздрогнуть(who, м);
		сказал = false;
		сказатьЗаметил = true;
		McFriend.LOGGER.info("Боря: заметил злого — {} в {} бл",
				м.method_5864().method_5897().getString(),
				String.format(Locale.ROOT, "%.1f", м.method_5739(who)));
	}

	/** Сказать «заметил», когда повернулся к злому или прошло 15 тиков. */
	private void сказатьКакДоехал(BoryaEntity who) {
		if (!сказатьЗаметил || моб == null || !моб.method_5805()) return;
		if (!(повёрнут(who, моб) || тиков >= СКАЗАТЬ_НЕ_ПОЗЖЕ)) return;
		сказатьЗаметил = false;
		// Tries the building-specific line first, then the dark-underground line or the generic
		// БОЙ_ЗАМЕТИЛ line; сказалПро is recorded only when one of them was spoken.
		сказал = BoryaStructures.заметил(who, моб, this)
				|| (Cave.вТемноте(who, моб)
						? Cave.вТемнотеСказал(who, моб, this)
						: Remark.сказать(who, Lines.БОЙ_ЗАМЕТИЛ, this,
								заметилМетки(who, моб)));
		if (сказал) who.подЗемлёй().сказалПро(моб);
	}

	public static boolean смотритНаЗлого(BoryaEntity who) {
		// False whenever the current task is not a Foe.
		return who.tasks().current() instanceof Foe дело
				&& (дело.шаг == Step.ГЛЯДИТ
						|| дело.шаг == Step.ОГЛЯДЫВАЕТСЯ);
	}

	private void глядит(BoryaEntity who) {
		рывком(who);
		сказатьКакДоехал(who);
		// Once the look counts as finished, бежатьЕсли may start a flight and end the tick;
		// otherwise staring goes on or the mob is gone.
		if (досмотрел(who) && бежатьЕсли(who)) return;
		if (моб == null || !моб.method_5805()) {
			кончить(who);
			return;
		}
		Gaze.глазами(who, моб);
		// At tick 12 with nothing said yet, the 15 gaze trick plays; if it is already running, it
		// is extended instead of restarted.
		if (тиков == 12 && !сказал) {
			if (who.eyes().выходкаСейчас() == 15) who.eyes().продлить(
					15, 1.0F);
			else who.eyes().выходка(15, 1.0F);
		}
		if (тиков < ГЛЯДИТ) return;
		// After ГЛЯДИТ ticks the entity either backs away from whoever qualifies, which need not
		// be the mob it stared at, or calms down.
		class_1308 подб = пятиться(who);
		if (подб != null) пятиться(who, подб);
		else кончить(who);
	}

	/** Услышал злого, не видя, — оборачивается в его сторону. */
	private void оглянуться(BoryaEntity who, class_1308 м) {
		who.враги().оглянулся(м);
		наШаг(Step.ОГЛЯДЫВАЕТСЯ);
		моб = м;
		тиков = 0;
		доехал = -1;
		// Within 8 blocks it flinches and snaps its gaze; farther away it only turns its eyes
		// toward the sound.
		boolean близко = м.method_5739(who) <= 8.0;
		who.eyes().смотреть(м.method_33571(), false);
		if (близко) {
			вздрогнуть(who, м);
			рывком(who);
		}
		McFriend.LOGGER.info("Боря: услышал злого — {}, оборачиваюсь{}",
				м.method_5864().method_5897().getString(), близко ? " рывком" : "");
	}

	/** Злой близко, а Боря к нему не повёрнут — дёрнуться взглядом к нему. */
	private void рывком(BoryaEntity who) {
		class_1308 м = моб;
		// Only for a live mob within 8 blocks that it is not already facing; a mob it faces or a
		// farther one leaves the gaze unchanged.
		if (м != null && м.method_5805() && м.method_5739(who) <= 8.0 && !повёрнут(who, м))
			who.eyes().вздрогнуть(м.method_33571(), 2);
	}

	private void оглядывается(BoryaEntity who) {
		рывком(who);
		if (досмотрел(who) && бежатьЕсли(who)) return;
		Enemies враги = who.враги();
		class_1308 новый = враги.новый(who);
		// A newly seen mob upgrades a heard one, restarting as ГЛЯДИТ with fresh counters.
		if (новый != null) {
			заметить(who, новый);
			return;
		}
		if (тиков >= ОГЛЯДЫВАЕТСЯ || моб == null || !моб.method_5805()) {
			class_1308 от = пятиться(who);
			if (от != null) пятиться(who, от);
			else кончить(who);
		}
	}

	/** Заметил или услышал злого на бегу — куда глянуть (null — никого). */
	static class_243 заметилНаБегу(BoryaEntity who, Object чья) {
		// For callers already running: a newly seen mob wins over a heard one. The result is the
		// eye position to glance at, and a heard mob makes the entity flinch only within 8 blocks.
		Enemies враги = who.враги();
		class_1308 новый = враги.новый(who);
		if (новый != null) {
			враги.заметил(новый);
			вздрогнуть(who, новый);
			boolean сказал = BoryaStructures.заметил(who, новый, чья)
					|| (Cave.вТемноте(who, новый)
							? Cave.вТемнотеСказал(who, новый, чья)
							: Remark.сказать(who, Lines.БОЙ_ЗАМЕТИЛ, чья,
									заметилМетки(who, новый)));
			if (сказал) who.подЗемлёй().сказалПро(новый);
			McFriend.LOGGER.info("Боря: заметил злого на бегу — {} в {} бл{}",
					новый.method_5864().method_5897().getString(),
					String.format(Locale.ROOT, "%.1f", новый.method_5739(who)),
					сказал ? ", сказал" : "");
			return новый.method_33571();
		}
		class_1308 услышан = враги.услышан(who);
		if (услышан == null) return null;
		враги.оглянулся(услышан);
		if (услышан.method_5739(who) <= 8.0) вздрогнуть(who, услышан);
		McFriend.LOGGER.info("Боря: услышал злого на бегу — {}",
				услышан.method_5864().method_5897().getString());
		return услышан.method_33571();
	}

	/** Метки реплики «заметил злого»: кто он и чем приметен. */
	static Set<String> заметилМетки(BoryaEntity who, class_1308 м) {
		return Enemies.про(м);
	}

	/** Злой, от которого стоит пятиться, или null. */
	private static class_1308 пятиться(BoryaEntity who) {
		Enemies враги = who.враги();
		// When рядомСТобой, an approaching mob within 20 is not looked for; the nearest within 10
		// is kept only if Threat.наКого does not point at who.
		class_1308 м = рядомСТобой(who) ? null : враги.подходит(who, 20.0);
		if (м == null) {
			м = враги.ближний(who, 10.0);
			if (м != null && Threat.наКого(м) == who) м = null;
		}
		// Then dropped if it is already avoided, if it is one the entity would not back from, or
		// if it is behind a wall in the mine.
		return м != null && !враги.сторонился(м) && !неПятится(who, м)
				&& !ShaftEvasion.заСтеной(who, м) ? м : null;
	}

	/** Злой ни на кого не нацелен, а Боря в драке с ним уверен — не пятится. */
	private static boolean неПятится(BoryaEntity who, class_1308 м) {
		// Requires the mob to have no target, not to be non-hostile right now, and тонДоДраки to
		// return exactly "уверенный".
		return Threat.наКого(м) == null && !Enemies.невраждебенСейчас(м)
				&& "уверенный".equals(FightConfidence.тонДоДраки(who, м));
	}

	private void пятиться(BoryaEntity who, class_1308 м) {
		наШаг(Step.ПЯТИТСЯ);
		моб = м;
		тиков = 0;
		if (идёт(who)) who.stop();
		who.крадётся(true);
		who.eyes().смотреть(м);
	}

	private void пятится(BoryaEntity who) {
		if (бежатьЕсли(who)) return;
		Enemies враги = who.враги();
		class_1308 м = моб;
		boolean ты = рядомСТобой(who);
		// && binds before ||, so backing stops when the mob is gone, or when it is past 10 blocks
		// and you are near, it is not approaching, or it is past 22. For example, at 15 blocks,
		// approaching, with you far away, backing goes on; at 25 it stops.
		boolean хватит = м == null || !м.method_5805() || м.method_5739(who) > 10.0
				&& (ты || !враги.подходит(м) || !(м.method_5739(who) <= 22.0));
		// Keeps stepping back for up to 200 ticks while шагНазад finds a step; only failure or the
		// time limit reaches the code below.
		if (!хватит && тиков <= ПЯТИТЬСЯ_ТИКОВ && Fear.шагНазад(who, м)) return;
		who.крадётся(false);
		if (!хватит) {
			// Пятиться некуда или слишком долго: если злой идёт на Борю — бежать.
			if (Threat.наКого(м) == who) {
				McFriend.LOGGER.info("Боря: пятиться {} — бегу",
						тиков > ПЯТИТЬСЯ_ТИКОВ ? "долго" : "некуда");
				враги.заметил(м);
				бежать(who, м, null);
				return;
			}
			враги.сторонится(м);
		} else if (ты && м != null && м.method_5805()) {
			враги.сторонится(м);
		}
		кончить(who);
	}

	private boolean досмотрел(BoryaEntity who) {
		return досмотрел(who, 0);
	}

	/** Досмотрел ли на злого — пора решать, бежать ли (наперёд — тиков вперёд). */
	private boolean досмотрел(BoryaEntity who, int наперёд) {
		// The local тиков is shifted by наперёд so callers can ask about a future tick. A decision
		// is immediate after ГЛЯДИТ ticks, or on a hisser within 8, or when facing a close mob, or
		// on a target that сразу accepts. Otherwise it waits 6 ticks after first facing a seen
		// mob: facing at tick 4 gives true from tick 10.
		int тиков = this.тиков + наперёд;
		Enemies враги = who.враги();
		class_1308 нацелился = враги.нацелился(who);
		class_1308 близкий = враги.ближний(who, 8.0);
		boolean обернулсяКБлизкому = моб != null && моб.method_5805()
				&& моб.method_5739(who) <= 8.0 && повёрнут(who, моб)
				&& !Sights.видноЧасть(who, моб);
		if (тиков < ГЛЯДИТ && враги.шипит(who, 8.0) == null
				&& (близкий == null || !повёрнут(who, близкий))
				&& !обернулсяКБлизкому
				&& (нацелился == null || !сразу(who, нацелился))) {
			if (доехал < 0 && моб != null && враги.видит(моб) && повёрнут(who, моб))
				доехал = тиков;
			return доехал >= 0 && тиков - доехал >= 6;
		}
		return true;
	}

	static boolean можноВДраку(BoryaEntity who, class_1308 м) {
		if (сразу(who, м)) return true;
		// Precedence makes this "not staring, or staring finished one tick ahead"; without a
		// running Foe, the answer is whether the mob was already noticed.
		if (who.tasks().current() instanceof Foe дело)
			return дело.шаг != Step.ГЛЯДИТ
					&& дело.шаг != Step.ОГЛЯДЫВАЕТСЯ || дело.досмотрел(who, 1);
		return who.враги().замечен(м);
	}

	public static boolean ударНеСбивает(BoryaEntity who) {
		if (who.tasks().current() instanceof Fight драка && драка.доСмерти()) return true;
		// True when cornered or running to you. For home, away and from-creeper it holds only
		// while the trip is still ours.
		return who.tasks().current() instanceof Foe дело && (дело.загнан
				|| дело.шаг == Step.К_ТЕБЕ || дело.идёт(who) && (дело.шаг == Step.ДОМОЙ
						|| дело.шаг == Step.ПРОЧЬ || дело.шаг == Step.ОТ_КРИПЕРА));
	}

	static boolean загнан(BoryaEntity who) {
		return who.tasks().current() instanceof Foe дело && дело.загнан;
	}

	private boolean бежит(BoryaEntity who) {
		// Needs a running step, удираетСейчас and our own trip, so standing still in a running
		// step does not count.
		return (шаг == Step.К_ТЕБЕ || шаг == Step.ДОМОЙ
				|| шаг == Step.НОРА || шаг == Step.ПРОЧЬ
				|| шаг == Step.ОТ_КРИПЕРА || шаг == Step.В_КОМНАТУ
				|| шаг == Step.ОТ_ВЫЗЫВАТЕЛЯ) && who.удираетСейчас()
				&& идёт(who);
	}

	/** На бегу оглядывается на погоню: на 10 тиков, потом снова через 50. */
	private void оглядыватьсяНаБегу(BoryaEntity who) {
		// Glances last 10 ticks, with the next one 50 ticks after release: a glance at 100 is
		// released at 110 and the next starts at 160. While not running, the schedule keeps being
		// pushed 50 ticks ahead, so a new run waits at least 50 ticks before its first glance.
		boolean бежит = бежит(who);
		class_1308 за = who.враги().нацелился(who);
		long сейчас = who.method_37908().method_8510();
		if (бежит && за != null) {
			if (оглянулсяВ >= 0) {
				if (сейчас - оглянулсяВ >= ОГЛЯНУТЬСЯ_НА) {
					оглянулсяВ = -1;
					оглянутьсяВ = сейчас + ОГЛЯНУТЬСЯ_КАЖДЫЕ;
					who.eyes().отпустить();
				}
				return;
			}
			if (сейчас >= оглянутьсяВ) {
				оглянулсяВ = сейчас;
				who.eyes().глянуть(за.method_33571());
			}
		} else {
			if (оглянулсяВ >= 0) who.eyes().отпустить();
			оглянулсяВ = -1;
			оглянутьсяВ = сейчас + ОГЛЯНУТЬСЯ_КАЖДЫЕ;
		}
	}

	/** Переводит шаг и запоминает, откуда он переведён. */
	private void наШаг(Step шаг) {
		this.шаг = шаг;
		// Records where the step was changed from, which откуда reports.
		this.откудаШаг = Откуда.где();
	}

	@Override
	public String откуда() {
		return откудаШаг;
	}

	/*
	 * Decides how Borya flees hostile mobs and drives a small state machine kept in шаг: run to the
	 * player (К_ТЕБЕ), hold a spot behind them (ЗА_СПИНОЙ), run home (ДОМОЙ), or hide in a box or
	 * burrow. бежатьЕсли picks a threat by priority and hands it to бежать, which chooses a
	 * destination and sets the step. уТебя is re-entered during the two player steps and uses кТебе to
	 * re-route; it also watches for calm, for failing to arrive, and for the player running off.
	 * Fields holding world ticks (спокойноС, домНеДоверяетДо, кТебеНельзяДо) are compared with the
	 * current tick to hold decisions for a while. неДошёл, через and безОбхода carry detour and stall
	 * state from one call to the next.
	 */

	/**
	 * Radius shared by бежатьЕсли, страшный and опасно, so all three agree on which enemy counts
	 * as near.
	 */
	private static final double БЛИЗКИЙ = 16.0;

	/**
	 * Reset to 0 on every phase change here. уТебя uses it modulo 10 to throttle re-routing, and
	 * past 20 or 100 as waiting thresholds.
	 */
	private int тиков;
	/** Обходная точка, если прямой путь к тебе идёт мимо злых. */
	private net.minecraft.class_2338 через;
	/** Обход не вышел — идём прямо. */
	private boolean безОбхода;

	/**
	 * Set to the player whenever the phase enters or stays in ЗА_СПИНОЙ.
	 */
	private net.minecraft.class_1657 заКем;
	/** Места дома, куда бежим или где сидим. */
	private Set<net.minecraft.class_2338> дом = Set.of();
	/** До этого тика к тебе не бежим. */
	private long кТебеНельзяДо = Long.MIN_VALUE;
	/** Сколько раз встал, не дойдя до места у тебя. */
	private int неДошёл;
	/** Пятится за тобой от злого. */
	private boolean пятитсяЗаТобой;

	/** Смотрят ли зрачки Бори на глаза {@code м}. */
	static boolean повёрнут(BoryaEntity who, net.minecraft.class_1308 м) {
		net.minecraft.class_243 глаза = м.method_33571();
		// Angles are measured from Borya's position raised by 1.501 toward the mob's eye position.
		// Only the larger of the two absolute angles is tested against ходЗрачков.
		float[] углы = Aim.pupil(who.method_23317(), who.method_23318() + 1.501, who.method_23321(),
			глаза.field_1352, глаза.field_1351, глаза.field_1350, who.method_5791(), who.method_36455(), 1.0F);
		return Math.max(Math.abs(углы[0]), Math.abs(углы[1])) <= who.eyes().ходЗрачков();
	}

	/** Вздрагивает при виде {@code м}. */
	private static void вздрогнуть(BoryaEntity who, net.minecraft.class_1308 м) {
		// A mob closer than 8 blocks gives выходка the argument 5; anything farther gives 15.
		who.eyes().выходка(м.method_5739(who) < 8.0 ? 5 : 15, 1.0F);
	}

	/** Реагировать сразу: злой вплотную или Борю только что ударили. */
	private static boolean сразу(BoryaEntity who, net.minecraft.class_1308 м) {
		return м.method_5739(who) <= ВПЛОТНУЮ || who.field_6235 > 0;
	}

	/**
	 * Бежит, если есть от кого: от шипящего крипера, от вызывателя, от нацелившегося
	 * или, если ранен, от ближнего злого. {@code true} — побежал.
	 */
	private boolean бежатьЕсли(BoryaEntity who) {
		// Checks run in fixed priority and the first hit wins: a hissing creeper within 8, then a
		// вызыватель, then a mob aimed at Borya, then, only when wounded, the nearest enemy within
		// БЛИЗКИЙ. Every branch clears крадётся first; the creeper branch alone skips заметил.
		Enemies враги = who.враги();
		net.minecraft.class_1308 крипер = враги.шипит(who, 8.0);
		if (крипер != null) {
			who.крадётся(false);
			отКрипера(who, крипер);
			return true;
		}
		net.minecraft.class_1308 вызыватель = вызыватель(who);
		if (вызыватель != null) {
			who.крадётся(false);
			враги.заметил(вызыватель);
			отВызывателя(who, вызыватель);
			return true;
		}
		net.minecraft.class_1308 нацелился = бежатьОт(who);
		if (нацелился != null) {
			who.крадётся(false);
			враги.заметил(нацелился);
			бежать(who, нацелился, null);
			return true;
		}
		net.minecraft.class_1308 рядом = who.ранен() ? враги.ближний(who, БЛИЗКИЙ) : null;
		if (рядом != null) {
			who.крадётся(false);
			враги.заметил(рядом);
			бежать(who, рядом, Lines.БОЙ_РАНЕН);
			return true;
		}
		return false;
	}

	/** Бежит от {@code м}: к тебе, домой, в коробку или в нору. */
	private void бежать(BoryaEntity who, net.minecraft.class_1308 м, net.minecraft.class_2960 первая) {
		this.моб = м;
		// Resetting to -1 restarts the calm timer that уТебя uses to decide Borya is safe.
		спокойноС = -1;
		net.minecraft.class_3218 мир = (net.minecraft.class_3218) who.method_37908();
		// Home is refused while the window set after a failed run home (1200 ticks) is still open.
		boolean домМожно = мир.method_8510() >= домНеДоверяетДо;
		boolean говорить = true;

		// When ShaftEvasion.заложить returns true the task ends at once, before any remark.
		if (ShaftEvasion.заложить(who, мир, м)) {
			кончить(who);
			return;
		}

		// With no opening line and a shooter present, БОЙ_СТРЕЛЯЕТ is used. If Remark.сказать
		// returns true, говорить becomes false, which silences the later remarks of this flight.
		if (первая == null && who.враги().стрелок(who) != null) первая = Lines.БОЙ_СТРЕЛЯЕТ;
		if (первая != null && Remark.сказать(who, первая, this, Enemies.про(м))) говорить = false;

		Set<net.minecraft.class_2338> места = домМожно ? домРядом(who, мир) : Set.of();
		// Already standing on a home cell: Borya stays inside with doors closing. The log
		// separates whether an enemy is inside, but both cases go to вДоме.
		if (места.contains(who.method_24515())) {
			McFriend.LOGGER.info(who.враги().вДоме(who, места) == null
				? "Боря: злой нацелился — я дома, сижу дома"
				: "Боря: злой нацелился — я дома, и он в доме");
			дом = места;
			закрыватьДвери = true;
			вДоме(who);
			return;
		}

		// Being hit next to the player while wounded bans running to them for 600 ticks.
		if (битУТебя(who)) {
			McFriend.LOGGER.info("Боря: у тебя бьют, а я ранен — бегу без тебя");
			кТебеНельзяДо = мир.method_8510() + К_ТЕБЕ_НЕЛЬЗЯ;
		}
		// A player within 32 becomes the target only once that ban has passed and Borya is not
		// вПутиДомой.
		net.minecraft.class_1657 ты = мир.method_8510() >= кТебеНельзяДо && !who.вПутиДомой()
			? игрок(who, 32) : null;

		if (ты != null) {
			McFriend.LOGGER.info("Боря: злой нацелился — бегу к тебе");
			наШаг(Step.К_ТЕБЕ);
			тиков = 0;
			куда = null;
			// For mobs of type field_38095 the remark is skipped when BoryaStructures.заметил
			// returns true.
			if (говорить && (м.method_5864() != net.minecraft.class_1299.field_38095 || !BoryaStructures.заметил(who, м, this))) Remark.сказать(who, Lines.БОЙ_К_ТЕБЕ, this, Enemies.про(м));
			who.безЛопаты(true);
			who.удирает(true);
			who.eyes().отпустить();
			// Detour state is cleared so that кТебе, called with сразу set, computes a fresh
			// обход.
			через = null;
			безОбхода = false;
			кТебе(who, ты, true);
			return;
		}

		// Destination is by default the centre of the home cells. A spot from кудаБежать keeps
		// home, silently, when домойОтВхода holds; otherwise the spot replaces home and empties
		// места. With no spot, свои drops home entirely. Example: a spot is found and домойОтВхода
		// is false, so место becomes вСвойХод and дом is set empty.
		net.minecraft.class_2338 место = Burrow.серединаДома(места);
		net.minecraft.class_2338 вСвойХод = ShaftEvasion.кудаБежать(who, мир, м);
		if (вСвойХод != null && место != null && ShaftEvasion.домойОтВхода(who, мир, м, вСвойХод)) {
			говорить = false;
		} else if (вСвойХод != null) {
			место = вСвойХод;
			места = Set.of();
			говорить = false;
		} else if (ShaftEvasion.свои(who)) {
			место = null;
			места = Set.of();
		}
		if (место != null) {
			McFriend.LOGGER.info("Боря: злой нацелился — бегу домой, {}", место.method_23854());
			наШаг(Step.ДОМОЙ);
			тиков = 0;
			комнатаВыбрана = false;
			if (говорить) Remark.сказать(who, Lines.БОЙ_ДОМОЙ, this, Enemies.про(м));
			who.безЛопаты(true);
			who.удирает(true);
			who.eyes().отпустить();
			this.дом = места;
			// If послать fails, home is distrusted for 1200 ticks and control falls through to the
			// box and burrow options.
			if (послать(who, место)) return;
			McFriend.LOGGER.info("Боря: домой не добежать — дальше");
			домНеДоверяетДо = мир.method_8510() + ДОМ_НЕ_ДОВЕРЯЕТ;
		}

		// домРядом is recomputed here without the домМожно check, and the box is tried only when
		// Borya is not standing on a home cell.
		if (!домРядом(who, мир).contains(who.method_24515()) && вКоробку(who, мир, м, говорить)) {
			return;
		}

		// Whatever вНору returns is kept in сказатьЗарылся.
		сказатьЗарылся = вНору(who, мир, говорить);
	}

	/**
	 * Обходная точка сбоку от тебя, если прямой путь к цели идёт вплотную к злым;
	 * {@code null} — обходить не надо или незачем.
	 */
	private static net.minecraft.class_2338 обход(BoryaEntity who, net.minecraft.class_1657 ты,
		net.minecraft.class_2338 цель) {
		// Only living enemies that Borya knows about and that are within 16 blocks of the player
		// count.
		List<net.minecraft.class_1308> рядом = new ArrayList<>();
		for (net.minecraft.class_1308 м : who.враги().злые()) {
			if (м.method_5805() && who.враги().знает(м) && м.method_5739(ты) <= 16.0) рядом.add(м);
		}
		net.minecraft.class_243 от = who.method_19538();
		net.minecraft.class_243 до = net.minecraft.class_243.method_24955(цель);
		double прямо = дальОтЗлых(от, до, рядом);
		// No detour when no such enemy exists or the straight segment passes at least 2 blocks
		// from all of them. This also keeps дальОтЗлых from returning Double.MAX_VALUE on an empty
		// list.
		if (рядом.isEmpty() || прямо >= 2.0) return null;
		// Centroid of the nearby enemies on the ground plane.
		double сx = 0, сz = 0;
		for (net.minecraft.class_1308 м : рядом) {
			сx += м.method_23317();
			сz += м.method_23321();
		}
		сx /= рядом.size();
		сz /= рядом.size();
		// Unit direction from the centroid to the player; the candidate points lie 3 blocks to
		// either side of it.
		double dx = ты.method_23317() - сx, dz = ты.method_23321() - сz;
		double длина = Math.hypot(dx, dz);
		if (длина < 0.001) return null;
		dx /= длина;
		dz /= длина;
		// Example: centroid (0,0) and player (4,0) give dx=1, dz=0, so лево is (4,3) and право is
		// (4,-3), both at the player's height.
		net.minecraft.class_243 лево = new net.minecraft.class_243(ты.method_23317() - dz * 3, ты.method_23318(),
			ты.method_23321() + dx * 3);
		net.minecraft.class_243 право = new net.minecraft.class_243(ты.method_23317() + dz * 3, ты.method_23318(),
			ты.method_23321() - dx * 3);
		// Each candidate scores the worse of its two legs, from Borya to the candidate and from
		// the candidate to the target.
		double л = Math.min(дальОтЗлых(от, лево, рядом), дальОтЗлых(лево, до, рядом));
		double п = Math.min(дальОтЗлых(от, право, рядом), дальОтЗлых(право, до, рядом));
		// A detour is used only if it beats the straight path. On a tie лево wins.
		if (Math.max(л, п) <= прямо) return null;
		return net.minecraft.class_2338.method_49638(л >= п ? лево : право);
	}

	/** Наименьшая даль по земле от злых до отрезка {@code а}—{@code б}. */
	private static double дальОтЗлых(net.minecraft.class_243 а, net.minecraft.class_243 б,
		List<net.minecraft.class_1308> злые) {
		double мин = Double.MAX_VALUE;
		for (net.minecraft.class_1308 м : злые) {
			// Each mob is projected onto the segment on the XZ plane, with k clamped to [0,1]. A
			// near-zero segment uses endpoint а. Example: а=(0,0), б=(10,0) and a mob at (5,2)
			// give k=0.5 and a distance of 2.
			double вx = б.field_1352 - а.field_1352, вz = б.field_1350 - а.field_1350;
			double дл = вx * вx + вz * вz;
			double k = дл < 1.0E-6 ? 0 : net.minecraft.class_3532.method_15350(
				((м.method_23317() - а.field_1352) * вx + (м.method_23321() - а.field_1350) * вz) / дл, 0, 1);
			мин = Math.min(мин, Math.hypot(м.method_23317() - (а.field_1352 + вx * k),
				м.method_23321() - (а.field_1350 + вz * k)));
		}
		return мин;
	}

	/** Лежит ли {@code где} от Бори в сторону прочь от {@code от}, а не к нему. */
	private static boolean сзади(BoryaEntity who, net.minecraft.class_1297 от, net.minecraft.class_2338 где) {
		double назадX = who.method_23317() - от.method_23317(), назадZ = who.method_23321() - от.method_23321();
		double кX = где.method_10263() + 0.5 - who.method_23317(), кZ = где.method_10260() + 0.5 - who.method_23321();
		double длины = Math.hypot(назадX, назадZ) * Math.hypot(кX, кZ);
		// Cosine between the away-from-threat direction and the direction to the block centre.
		// Accepting values down to -0.1 allows slightly past a right angle. Near-zero vectors give
		// false.
		return длины > 0.001 && (назадX * кX + назадZ * кZ) / длины >= -0.1;
	}

	/** Стоит ли в трёх блоках другой злой позади Бори, если пятиться от {@code от}. */
	private static boolean злойСзади(BoryaEntity who, net.minecraft.class_1297 от) {
		double кX = who.method_23317() - от.method_23317();
		double кZ = who.method_23321() - от.method_23321();
		for (net.minecraft.class_1308 м : who.method_37908().method_8390(net.minecraft.class_1308.class,
			who.method_5829().method_1014(3.0), к -> к != от && к.method_5805() && Enemies.злой(к))) {
			// A positive dot product with the away-from-threat vector puts that hostile on the
			// side Borya would back into.
			if ((м.method_23317() - who.method_23317()) * кX + (м.method_23321() - who.method_23321()) * кZ > 0)
				return true;
		}
		return false;
	}

	/** Точка в двух блоках за тобой на луче от моба (или от Бори) через тебя — туда надо встать. */
	private static net.minecraft.class_2338 заСпиной(BoryaEntity who, net.minecraft.class_1657 ты,
		net.minecraft.class_1308 м) {
		// Origin is the mob if alive, else Borya. If the player sits on the origin, the
		// Borya-to-player direction is used instead, and null is returned if that is degenerate
		// too.
		net.minecraft.class_243 от = м != null && м.method_5805() ? м.method_19538() : who.method_19538();
		double dx = ты.method_23317() - от.field_1352, dz = ты.method_23321() - от.field_1350;
		double длина = Math.hypot(dx, dz);
		if (длина < 0.01) {
			dx = ты.method_23317() - who.method_23317();
			dz = ты.method_23321() - who.method_23321();
			длина = Math.hypot(dx, dz);
		}
		if (длина < 0.01) return null;
		// Example: a mob at (0,0) and the player at (4,0) give x = floor(6) and z = 0.
		int x = net.minecraft.class_3532.method_15357(ты.method_23317() + dx / длина * 2.0);
		int z = net.minecraft.class_3532.method_15357(ты.method_23321() + dz / длина * 2.0);
		return Spots.ground(who.method_37908(), x, z, ты.method_31478(), 1, 1, who.method_17682());
	}

	/** Ведёт к тебе: за спину, рядом, если ты убегаешь, или в обход злых. */
	private void кТебе(BoryaEntity who, net.minecraft.class_1657 ты, boolean сразу) {
		// Target is near the player at 2.0 when тыУбегаешь, otherwise behind the player as seen
		// from страшный. It falls back to the player's own block.
		net.minecraft.class_2338 цель = тыУбегаешь(who) ? рядомСТобой(who, ты, 2.0)
			: заСпиной(who, ты, страшный(who, ты));
		if (цель == null) цель = ты.method_24515();

		// Coming within 1.6 of the detour point clears it and forces an immediate re-route toward
		// the real target.
		if (через != null && who.method_19538().method_1022(net.minecraft.class_243.method_24955(через)) <= 1.6) {
			через = null;
			сразу = true;
		}
		if (через == null && !безОбхода && (сразу || можноСлать(who))) {
			// This local shadows the field. The field is set only when послать accepts the detour
			// point.
			net.minecraft.class_2338 через = обход(who, ты, цель);
			if (через != null && послать(who, через)) {
				this.через = через;
				return;
			}
		}

		// While a detour is active, no direct orders are issued.
		if (через != null) return;

		boolean встал = !идёт(who) && who.method_19538().method_1022(net.minecraft.class_243.method_24955(цель)) > 1.6;
		if (!сразу && !можноСлать(who)) return;
		// Re-sends when forced, on the first order, when the target has moved more than 1.5 blocks
		// (squared 2.25), or when Borya has stalled. Stalls outside a forced call count toward
		// неДошёл.
		if (сразу || куда == null || цель.method_10262(куда) > 2.25 || встал) {
			if (встал && !сразу) неДошёл++;
			послать(who, цель);
		}
	}

	/**
	 * Самый страшный злой: стрелок, потом нацелившийся на Борю, нацелившийся на тебя,
	 * ближний, а там тот, от кого бежали, если жив.
	 */
	private net.minecraft.class_1308 страшный(BoryaEntity who, net.minecraft.class_1657 ты) {
		Enemies враги = who.враги();
		net.minecraft.class_1308 м = враги.стрелок(who);
		if (м == null) м = враги.нацелился(who);
		if (м == null && ты != null) м = враги.наТебя(ты);
		if (м == null) м = враги.ближний(who, БЛИЗКИЙ);
		// The last fallback is моб, used only while it is alive.
		return м != null ? м : (моб != null && моб.method_5805() ? моб : null);
	}

	/** Сколько тиков без опасности, чтобы успокоиться; меньше, если последнего злого убили. */
	private static int спокойно(BoryaEntity who) {
		// 20 ticks after the last enemy was killed, 40 otherwise.
		return who.враги().убилиПоследнего() ? СПОКОЙНО_УБИТ : СПОКОЙНО;
	}

	/** Опасно ли: злые у тебя или раненого Борю ждёт ближний злой. */
	private static boolean опасно(BoryaEntity who, net.minecraft.class_1657 ты) {
		Enemies враги = who.враги();
		return враги.злыеУ(ты) || who.ранен() && враги.ближний(who, БЛИЗКИЙ) != null;
	}

	/** Ты рядом, а раненого Борю только что ударил злой. */
	private static boolean битУТебя(BoryaEntity who) {
		net.minecraft.class_1657 ты = игрок(who, 32.0);
		// Requires the last attacker to be a class_1308, with field_6012 minus method_6117 at most
		// 40, and the player within 4.
		return ты != null && who.ранен() && who.method_6065() instanceof net.minecraft.class_1308
			&& who.field_6012 - who.method_6117() <= БИЛИ_У_ТЕБЯ && ты.method_5739(who) <= У_ТЕБЯ;
	}

	/** В Борю на бегу попала стрела, а ты далеко — прячется на месте. {@code true} — спрятался. */
	private boolean стрелаНаБегу(BoryaEntity who) {
		net.minecraft.class_1282 чем = who.method_6081();
		// Reacts only while field_6235 is positive and the damage source carries tag field_42247.
		if (чем != null && who.field_6235 > 0 && чем.method_48789(net.minecraft.class_8103.field_42247)
			&& who.method_37908() instanceof net.minecraft.class_3218 мир) {
			net.minecraft.class_1657 ты = игрок(who, 64.0);
			// A player within 8 blocks means Borya keeps running to them instead of hiding.
			if (ты != null && ты.method_5739(who) <= 8.0) {
				return false;
			}
			net.minecraft.class_1308 от = чем.method_5529() instanceof net.minecraft.class_1308 стрелок ? стрелок
				: страшный(who, null);
			String доТебя = ты == null ? "—"
				: String.format(Locale.ROOT, "%.1f", Float.valueOf(ты.method_5739(who)));
			// Tries the box first, then digging in. If both fail, the run to the player continues.
			if (!вКоробку(who, мир, от, true) && !зарыться(who, мир, true)) {
				return false;
			}
			McFriend.LOGGER.info("Боря: стрела на бегу к тебе, до тебя {} бл — дальше не бегу, прячусь на месте",
				доТебя);
			кТебеНельзяДо = мир.method_8510() + К_ТЕБЕ_НЕЛЬЗЯ;
			return true;
		}
		return false;
	}

	/** Шаги "к тебе" и "за спиной": бежит к тебе, встаёт за спину и ждёт, пока станет спокойно. */
	private void уТебя(BoryaEntity who) {
		// The arrow check applies only while running toward the player, not while holding
		// position.
		if (шаг == Step.К_ТЕБЕ && стрелаНаБегу(who)) {
			return;
		}
		// Re-flees on being hit only after the ban has passed, which keeps this from firing again
		// every call.
		if (битУТебя(who) && who.method_37908().method_8510() >= кТебеНельзяДо) {
			net.minecraft.class_1308 от = страшный(who, null);
			if (от != null) {
				бежать(who, от, null);
				return;
			}
		}
		// With no player within 64, Borya flees from the scariest enemy or finishes if there is
		// none.
		net.minecraft.class_1657 ты = игрок(who, 64.0);
		if (ты == null) {
			net.minecraft.class_1308 м = страшный(who, null);
			if (м == null) {
				спасся(who);
				return;
			}
			бежать(who, м, null);
			return;
		}
		long сейчас = who.method_37908().method_8510();
		// Any danger resets the timer, and the first calm tick records its start. Example: calm
		// from tick 1000 after the last enemy was killed ends the task at 1020.
		if (опасно(who, ты)) {
			спокойноС = -1;
		} else if (спокойноС < 0) {
			спокойноС = сейчас;
		}
		if (спокойноС >= 0 && сейчас - спокойноС >= спокойно(who)) {
			спасся(who);
			return;
		}
		net.minecraft.class_1308 страшный = страшный(who, ты);
		замеритьТебя(who, ты, страшный);
		// A player running off and more than 24 blocks away triggers a 600-tick ban and a flight
		// alone.
		if (тыУбегаешь(who) && ты.method_5739(who) > УШЁЛ) {
			McFriend.LOGGER.info("Боря: ты убежал — не догнать, бегу без тебя");
			кТебеНельзяДо = сейчас + К_ТЕБЕ_НЕЛЬЗЯ;
			net.minecraft.class_1308 м = страшный(who, null);
			if (м != null) {
				бежать(who, м, null);
			} else {
				спасся(who);
			}
			return;
		}
		if (шаг != Step.ЗА_СПИНОЙ && тиков % 10 == 0) {
			кТебе(who, ты, false);
		}
		double доМеста = куда == null ? 0.0
			: who.method_19538().method_1022(net.minecraft.class_243.method_24955(куда));
		// The detour is abandoned after 3 stalls, or when Borya is idle for more than 20 ticks
		// while over 1.6 from куда. безОбхода blocks further detours.
		if (через != null && (неДошёл >= 3 || !идёт(who) && доМеста > ДОШЁЛ && тиков > 20)) {
			McFriend.LOGGER.info("Боря: обход не вышел, {} — прямо к тебе", через.method_23854());
			через = null;
			безОбхода = true;
			неДошёл = 0;
			кТебе(who, ты, true);
			return;
		}
		// Stalling while being hit, or while targeted by a mob within 8, counts as 3 stalls at
		// once.
		if (шаг == Step.К_ТЕБЕ && !идёт(who) && доМеста > ДОШЁЛ && тиков > 20
			&& !добежал(who, ты) && (who.field_6235 > 0 || who.враги().нацелился(who) != null
			&& who.враги().нацелился(who).method_5739(who) < 8.0)) {
			неДошёл = 3;
		}
		if (неДошёл >= 3) {
			// Close enough to the player: holds the current block behind them instead of the
			// computed spot. Otherwise the player is banned for 600 ticks and Borya flees alone.
			if (добежал(who, ты)) {
				McFriend.LOGGER.info("Боря: на место не встать, но я рядом с тобой, в {} бл — за спину",
					String.format(Locale.ROOT, "%.1f", Float.valueOf(ты.method_5739(who))));
				неДошёл = 0;
				через = null;
				куда = who.method_24515();
				наШаг(Step.ЗА_СПИНОЙ);
				тиков = 0;
				заКем = ты;
				if (идёт(who)) {
					who.stop();
				}
				who.удирает(false);
				отдатьМобов(who, ты);
				return;
			}
			McFriend.LOGGER.info("Боря: к тебе не пройти — бегу без тебя");
			кТебеНельзяДо = сейчас + К_ТЕБЕ_НЕЛЬЗЯ;
			неДошёл = 0;
			net.minecraft.class_1308 м = страшный(who, null);
			if (м != null) {
				бежать(who, м, null);
			} else {
				спасся(who);
			}
			return;
		}
		if (доМеста <= ДОШЁЛ) {
			неДошёл = 0;
		}
		// Switches to holding only when there is no detour, the player is not running, and Borya
		// has reached куда or stalled near the player.
		if (шаг == Step.К_ТЕБЕ && через == null && !тыУбегаешь(who)
			&& (доМеста <= ДОШЁЛ || !идёт(who) && тиков > 20 && добежал(who, ты))) {
			наШаг(Step.ЗА_СПИНОЙ);
			тиков = 0;
			заКем = ты;
			if (идёт(who)) {
				who.stop();
			}
			who.удирает(false);
			отдатьМобов(who, ты);
		}
		if (шаг != Step.ЗА_СПИНОЙ) {
			return;
		}
		заКем = ты;
		if (тиков % 10 == 0) {
			отдатьМобов(who, ты);
		}
		net.minecraft.class_1297 отКого = страшный;
		// The spot behind the player is recomputed against the current threat each call.
		net.minecraft.class_2338 место = страшный != null ? заСпиной(who, ты, страшный) : null;
		double доНего = место == null ? доМеста
			: who.method_19538().method_1022(net.minecraft.class_243.method_24955(место));
		// уехало means the spot has moved more than 3 blocks away, which sends Borya back to
		// running.
		boolean уехало = доНего > 3.0;
		// Thresholds differ once backing has started (0.5 and 1.3 against 1.0 and 1.0), so Borya
		// does not flip between backing and standing every call.
		boolean местоСзади = место != null && доНего > (пятитсяЗаТобой ? 0.5 : 1.0)
			&& сзади(who, отКого, место);
		boolean надоНазад = страшный != null
			&& (ты.method_5739(who) < (пятитсяЗаТобой ? 1.3 : 1.0) || местоСзади);
		// Backs up only with no other hostile behind, while the player is not running, and when
		// Fear.лицомК holds. куда follows Borya's current block.
		if (надоНазад && !уехало && место != null && !тыУбегаешь(who)
			&& !злойСзади(who, отКого) && Fear.лицомК(who, отКого, место)) {
			// пятится за тобой, не отворачиваясь от злого
			пятитсяЗаТобой = true;
			куда = who.method_24515();
			who.присесть(false);
			return;
		}
		пятитсяЗаТобой = false;
		// Stands and watches the threat, crouching only when idle at the spot. After 100 ticks
		// with a threat it says БОЙ_ЗА_СПИНОЙ, tagged "на меня" when Borya is targeted.
		if ((!уехало && !надоНазад || !можноСлать(who)) && !тыУбегаешь(who)) {
			глядетьНа(who, страшный);
			who.присесть(!идёт(who) && доМеста <= ДОШЁЛ);
			if (страшный != null && тиков >= 100) {
				Set<String> метки = new HashSet<>(Enemies.про(страшный));
				if (who.враги().нацелился(who) != null) {
					метки.add("на меня");
				}
				Remark.сказать(who, Lines.БОЙ_ЗА_СПИНОЙ, this, метки);
			}
			return;
		}
		// Otherwise it goes back to the run step and re-routes immediately.
		наШаг(Step.К_ТЕБЕ);
		тиков = 0;
		who.присесть(false);
		who.удирает(true);
		глядетьНа(who, null);
		кТебе(who, ты, true);
	}

    /*
     * Drives fleeing from hostile mobs. The entity runs home, stays in the ДОМА step watching
     * doorways, moves to a closed neighbouring room when a mob breaks in, or leaves home and distrusts
     * it for 1200 ticks. The current step is held in шаг, and the methods hand control to each other
     * by switching it through наШаг, кончить and бежать. DoorSearch takes a snapshot of the known living
     * hostile mobs, where they stand and the largest fall height among them. Breach.найти checks rooms
     * against that snapshot. The ты* fields sample the player's movement so that mobs chasing the
     * entity can be handed over to the player.
     */

    /**
     * Target cell of the current walk. бежитДомой measures distance to its centre to decide
     * whether the entity has arrived.
     */
    private class_2338 куда;
    /**
     * Set on arrival at home and after a hit at home, so that дома tries закрытьЕсли before
     * looking around.
     */
    private boolean закрыватьДвери;
    /** Двери в комнаты, куда можно уйти от ворвавшегося, — ближние вперёд. */
    private ArrayDeque<class_2338[]> комнаты;
    /**
     * Built together with комнаты when a room search starts, so every queued door is judged
     * against the same hostile snapshot.
     */
    private DoorSearch комнатаПоиск;
    /** Двери, через которые выйти не вышло. */
    private final Set<class_2338> неВышло = new HashSet<>();
    /** До этого тика дому не верю (выгнан / не добежал). */
    private long домНеДоверяетДо = Long.MIN_VALUE;
    /** Когда слышал последний стон (Enemies.стонВ) — старый стон не считаю. */
    private long стонБыл = Long.MIN_VALUE;
    /** Кэш проёмов дома. */
    private List<class_2338> проёмы;
    /** Куда сейчас гляжу дома и до какого тика. */
    private class_243 домаКуда;
    private long домаДо;
    /**
     * тыБежишьС is -1 while the player is not moving away. Otherwise it holds the tick of the
     * sample where the run began.
     */
    private class_243 тыБыл; private long тыБылВ; private long тыБежишьС = -1;
    /** Сам бежал домой, не звали. */
    private boolean самДомой;
    /**
     * Makes the same-room check in бежитДомой run only once per trip.
     */
    private boolean комнатаВыбрана;

    /** Замеряю, бежишь ли ты прочь от злого. */
    private void замеритьТебя(BoryaEntity who, class_1657 ты, class_1308 злой) {
        long сейчас = who.method_37908().method_8510();
        // After the first sample, samples are taken at most every 10 ticks.
        if (тыБыл != null && сейчас - тыБылВ < 10) return;   // раз в полсекунды хватает.
        boolean прочь = false;
        // Movement is compared only against a sample at most 15 ticks old. After a longer gap,
        // прочь stays false and the run streak resets.
        if (тыБыл != null && злой != null && сейчас - тыБылВ <= 15) {
            double шx = ты.method_23317() - тыБыл.field_1352, шz = ты.method_23321() - тыБыл.field_1350;
            double шаг = Math.hypot(шx, шz);             // сколько ушёл с прошлого замера
            double отx = ты.method_23317() - злой.method_23317(), отz = ты.method_23321() - злой.method_23321();
            double от = Math.hypot(отx, отz);            // и туда ли, от злого
            // Cosine of the angle between the step and the direction away from the mob. Example:
            // the player moved (3,0) and the mob lies (4,3) behind; 12/(3*5)=0.8 ≥ 0.7, so this
            // counts as running away.
            if (шаг >= ТЫ_БЕЖИШЬ_ШАГ && от > 0.01 && (шx * отx + шz * отz) / (шаг * от) >= 0.7)
                прочь = true;
        }
        // While samples keep counting as "away", the start tick from the first of them is kept.
        if (!прочь) тыБежишьС = -1; else if (тыБежишьС < 0) тыБежишьС = тыБылВ;
        тыБыл = ты.method_19538(); тыБылВ = сейчас;
    }

    /** Ты рядом и тебя видно. */
    private static boolean добежал(BoryaEntity who, class_1657 ты) {
        return ты.method_5739(who) <= 6 && who.method_6057(ты);
    }

    /** Ближайший живой игрок не дальше {@code даль} блоков, или null. */
    static class_1657 игрок(BoryaEntity who, double даль) {
        return who.method_37908().method_8604(who.method_23317(), who.method_23318(), who.method_23321(),
                даль, кто -> class_1301.field_6155.test(кто) && кто.method_5805());
    }

    /** Ты рядом, не дальше {@link #РЯДОМ_С_ТОБОЙ} блоков. */
    static boolean рядомСТобой(BoryaEntity who) {
        return игрок(who, РЯДОМ_С_ТОБОЙ) != null;
    }

    /** Клетка на земле в {@code даль} блоках от тебя, со стороны Бори; {@code null} — не нашлось. */
    static class_2338 рядомСТобой(BoryaEntity who, class_1657 ты, double даль) {
        double dx = who.method_23317() - ты.method_23317(), dz = who.method_23321() - ты.method_23321();
        double длина = Math.hypot(dx, dz);
        // Standing on the same spot there is no side to take; the caller falls back to your block.
        if (длина < 0.01) return null;
        return Spots.ground(who.method_37908(), class_3532.method_15357(ты.method_23317() + dx / длина * даль),
                class_3532.method_15357(ты.method_23321() + dz / длина * даль), ты.method_31478(), 1, 1,
                who.method_17682());
    }

    /** Ты бежишь от злого не меньше секунды. */
    private boolean тыУбегаешь(BoryaEntity who) {
        // Needs at least 20 ticks since the streak began, which takes more than one away sample.
        return тыБежишьС >= 0 && who.method_37908().method_8510() - тыБежишьС >= ТЫ_БЕЖИШЬ;
    }

    /** Мобов, что шли на меня, перевести на тебя. */
    private void отдатьМобов(BoryaEntity who, class_1657 ты) {
        // If method_33190 is false, no mob is retargeted.
        if (!ты.method_33190()) return;
        int сколько = 0;
        for (class_1308 м : who.враги().злые())
            if (м.method_5805() && м.method_5968() == who) { м.method_5980(ты); сколько++; }
        if (сколько > 0)
            McFriend.LOGGER.info("Боря: добежал за спину — мобы на тебя ({})", сколько);
    }

    private void глядетьНа(BoryaEntity who, class_1308 м) {
        // Holds gaze only on a mob the tracker sees. Otherwise it releases the old gaze once and
        // clears глядит so the release is not repeated.
        if (м != null && who.враги().видит(м)) { Gaze.глазами(who, м); глядит = м; }
        else if (глядит != null) { Gaze.отпустить(who, глядит); глядит = null; }
    }

    /** Бегу домой: добежал — остаюсь дома, не добежал — бегу дальше. */
    private void бежитДомой(BoryaEntity who) {
        class_3218 мир = (class_3218) who.method_37908();
        if (ShaftEvasion.наБегу(who, мир, моб)) { кончить(who); return; }
        // Уже в доме и дверь за собой закрывать не надо: если цель в другой
        // комнате, вглубь не иду, встаю посреди этой.
        if (!комнатаВыбрана && дом.contains(who.method_24515())
                && !who.закроетЗаСобой()) {
            комнатаВыбрана = true;
            Set<class_2338> комната = комнатаГде(who.method_24515());
            if (куда != null && !комната.contains(куда)) {
                class_2338 сюда = Burrow.серединаДома(комната);
                McFriend.LOGGER.info("Боря: вошёл, дверь за собой закрыл — вглубь не иду, встану в {}",
                        сюда.method_23854());
                послать(who, сюда);
            }
        }
        // && binds tighter than ||, so закроетЗаСобой only blocks the "within 1 block of the
        // target" case. Being inside with no walk or no target always counts as arrived.
        if (дом.contains(who.method_24515())
                && (!идёт(who) || куда == null || who.method_19538().method_1022(class_243.method_24955(куда)) <= 1
                        && !who.закроетЗаСобой())) {
            // A trip the entity started on its own ends the task instead of entering the home
            // steps.
            if (самДомой) {
                McFriend.LOGGER.info("Боря: сам добежал домой");
                кончить(who); return;
            }
            закрыватьДвери = true;
            вДоме(who); return;
        }
        // Не дошёл за 30 с — дальше как было.
        if (самДомой && (!идёт(who) || тиков > ДОМОЙ_ТИКОВ)) {
            McFriend.LOGGER.info("Боря: сам до дома не дошёл — дальше как было");
            кончить(who); return;
        }
        // When sent home and it failed, the failure is reported, home is distrusted for 1200
        // ticks, and the entity flees from the scariest mob near a player within 32.
        if (!идёт(who) || тиков > ДОМОЙ_ТИКОВ) {
            McFriend.LOGGER.info("Боря: до дома не добежал — дальше");
            ShaftEvasion.неДобежал(who, куда);
            домНеДоверяетДо = мир.method_8510() + ДОМ_НЕ_ДОВЕРЯЕТ;
            class_1308 от = страшный(who, игрок(who, 32));
            if (от != null) бежать(who, от, null);
            else спасся(who);
        }
    }

    /** Клетки дома, связные с моей: шаг вбок, на блок выше или ниже. */
    private Set<class_2338> комнатаГде(class_2338 я) {
        // Breadth-first fill over дом from я, trying each horizontal direction at dy -1, 0 and 1.
        // я is always included, even when it is not in дом.
        Set<class_2338> комната = new HashSet<>();
        ArrayDeque<class_2338> очередь = new ArrayDeque<>();
        комната.add(я);
        очередь.add(я);
        while (!очередь.isEmpty()) {
            class_2338 к = очередь.poll();
            for (class_2350 ход : class_2350.class_2353.field_11062)
                for (int dy = -1; dy <= 1; dy++) {
                    class_2338 рядом = к.method_10093(ход).method_10086(dy);
                    if (дом.contains(рядом) && комната.add(рядом)) очередь.add(рядом);
                }
        }
        return комната;
    }

    // ===== В ДОМЕ: стою и смотрю, не покажется ли =====

    /** Дошёл домой: встал, больше не удираю, лопата снова можно. */
    private void вДоме(BoryaEntity who) {
        // тиков restarts so the ДОМА step counts from arrival.
        наШаг(Step.ДОМА); тиков = 0;
        if (идёт(who)) who.stop();
        who.удирает(false);
        who.безЛопаты(false);
        // Стоны, слышанные до прихода, не считаю.
        стонБыл = who.враги().стонВ();
        // The opening cache is dropped here, since дом may differ from the previous stay.
        проёмы = null;
        домаКуда = null;
    }

    private void дома(BoryaEntity who) {
        // Danger is checked before door closing and watching. Either check may use up the whole
        // tick.
        if (опасноДома(who)) return;
        if (закрытьЕсли(who)) return;
        Enemies враги = who.враги();
        // Кто-то неспокойный рядом — гляжу на него, иначе оглядываюсь по дому;
        // долго тихо — спасся.
        class_1308 ломится = враги.неспокойный(who, 32);
        глядетьНа(who, ломится);
        if (ломится == null) оглядыватьсяДома(who);
        // After 200 quiet ticks the entity counts as saved.
        if (враги.тихо() >= ТИШИНА) спасся(who);
    }

    /** Стоя дома, оглядываюсь: на новый стон — в проём в его сторону, иначе
     *  время от времени на что-нибудь видное у комнаты. */
    private void оглядыватьсяДома(BoryaEntity who) {
        class_3218 мир = (class_3218) who.method_37908();
        long сейчас = мир.method_8510();
        Enemies враги = who.враги();
        // Only a groan newer than стонБыл is returned. Recording стонВ right away stops the same
        // groan from firing twice.
        class_243 стон = враги.стонПосле(стонБыл);
        if (стон != null) {
            стонБыл = враги.стонВ();
            class_243 куда = проёмК(who, мир, стон);
            if (куда != null) {
                who.eyes().оглянуться(куда, НА_СТОН);
                домаКуда = куда;
                // 25 ticks to turn plus 50 to hold, so the random choice further down does not
                // override the look for 75 ticks.
                домаДо = сейчас + НА_СТОН + ДОМА_ГЛЯДИТ;
                // If behaviour 15 is already running it is extended. Otherwise it starts only when
                // nothing else is running.
                if (who.eyes().выходкаСейчас() == 15) who.eyes().продлить(15, 1f);
                else if (!who.eyes().выходкаИдёт()) who.eyes().выходка(15, 1f);
                McFriend.LOGGER.info("Боря: дома — стонут за стеной, гляжу на {} {}",
                        мир.method_8320(class_2338.method_49638(куда)).method_26204() instanceof class_2323 ? "дверь" : "окно",
                        class_2338.method_49638(куда).method_23854());
            }
        }
        if (домаКуда == null || сейчас >= домаДо) { // отсмотрел — выбираю новое.
            домаКуда = кудаДома(who, мир);
            // The new target is held for 50 ticks plus a random extra from жребий.
            домаДо = сейчас + ДОМА_ГЛЯДИТ + who.method_59922().method_43048(50);
        }
        if (домаКуда != null) Gaze.глазами(who, домаКуда);
    }

    /** Проёмы дома (двери и окна) поблизости, на высоте глаз. Считается
     *  один раз. */
    private List<class_2338> проёмы(BoryaEntity who, class_3218 мир) {
        // Computed once per stay at home. вДоме clears the cache.
        if (проёмы != null) return проёмы;
        Set<class_2338> нашли = new LinkedHashSet<>();
        class_2338 я = who.method_24515();
        for (class_2338 клетка : дом) {
            // Skips house cells further than 12 blocks away (squared distance 144).
            if (клетка.method_10262(я) > ДОМА_ДАЛЬ * ДОМА_ДАЛЬ) continue;
            for (class_2350 вбок : class_2350.class_2353.field_11062)
                for (int вверх = 0; вверх <= 2; вверх++) {
                    class_2338 где = клетка.method_10093(вбок).method_10086(вверх);
                    // Only neighbours outside дом can be openings.
                    if (дом.contains(где)) continue;
                    class_2680 блок = мир.method_8320(где);
                    // One door half is stored as is and the other is raised by one cell. Both
                    // halves of a door therefore map to the same cell, and the set keeps it once.
                    if (блок.method_26204() instanceof class_2323)
                        нашли.add(блок.method_11654(class_2323.field_10946)
                                == class_2756.field_12609
                                ? где.method_10062() : где.method_10084()); // нижняя → над ней
                    else if (блок.method_26204() instanceof class_8923
                            || блок.method_26204() instanceof class_2389)
                        нашли.add(где.method_10062()); // окно
                }
        }
        // LinkedHashSet keeps the order of discovery in the cached list.
        проёмы = new ArrayList<>(нашли);
        return проёмы;
    }

    /** Видный проём, ближе всех по направлению к стону (не дальше 70°).
     *  Не нашёл — своя дверь. */
    private class_243 проёмК(BoryaEntity who, class_3218 мир, class_243 стон) {
        class_243 глаза = who.method_33571();
        double кx = стон.field_1352 - глаза.field_1352, кz = стон.field_1350 - глаза.field_1350;
        double к = Math.hypot(кx, кz);
        // The starting bar is cos 70° ≈ 0.34. A larger cosine means a smaller angle, so the best
        // opening is the one most in line with the groan.
        class_243 лучше = null; double ближе = Math.cos(Math.toRadians(СТОН_УГОЛ));
        if (к > 0.01) for (class_2338 где : проёмы(who, мир)) {
            class_243 с = class_243.method_24953(где);
            double дx = с.field_1352 - глаза.field_1352, дz = с.field_1350 - глаза.field_1350;
            double д = Math.hypot(дx, дz);
            if (д < 0.5 || д > ДОМА_ДАЛЬ) continue;
            // Example: the groan lies along (1,0) and an opening at (3,3); 3/(1*4.24)=0.71 > 0.34,
            // so it is accepted unless a better one follows.
            double угол = (кx * дx + кz * дz) / (к * д);
            if (угол > ближе && Sights.видноВКлетке(who, где)) {
                ближе = угол; лучше = с;
            }
        }
        // Falls back when the groan is straight above (к ≤ 0.01) or no visible opening is within
        // 70°. The fallback may itself be null.
        return лучше != null ? лучше : своюДверь(who, мир);
    }

    /** Ближайшая видная дверь дома. */
    private class_243 своюДверь(BoryaEntity who, class_3218 мир) {
        class_243 лучше = null; double ближе = Double.MAX_VALUE;
        for (class_2338 где : проёмы(who, мир)) {
            if (!(мир.method_8320(где).method_26204() instanceof class_2323)) continue;
            // Uses squared distance from the eyes, which is enough for picking the nearest.
            double д = who.method_33571().method_1025(class_243.method_24953(где));
            if (д < ближе && Sights.видноВКлетке(who, где)) { ближе = д; лучше = class_243.method_24953(где); }
        }
        return лучше;
    }

    /** Куда глянуть дома: иногда на дверь, иначе наугад — видный проём или
     *  приметная вещь либо свет у комнаты; не туда же, куда глядел. */
    private class_243 кудаДома(BoryaEntity who, class_3218 мир) {
        class_5819 жребий = who.method_59922();
        if (жребий.method_43048(5) < 2) { // на дверь — в двух случаях из пяти.
            class_243 дверь = своюДверь(who, мир);
            // Squared distance 0.25 means within 0.5 blocks, so the door is not picked again right
            // after looking at it.
            if (дверь != null && (домаКуда == null || дверь.method_1025(домаКуда) > 0.25)) return дверь;
        }
        List<class_243> можно = new ArrayList<>();
        for (class_2338 где : проёмы(who, мир))
            if (Sights.видноВКлетке(who, где)) можно.add(class_243.method_24953(где));
        for (Sights.SignAt п : Sights.приметное(мир, who, 6, 2, жребий))
            if ((п.вид() == Sights.Sign.ВЕЩЬ || п.вид() == Sights.Sign.СВЕТ)
                    && уКомнаты(п.где()) && Sights.видноВКлетке(who, п.где()))
                можно.add(class_243.method_24953(п.где()));
        // The copy into было is needed because the lambda can only capture an effectively final
        // local.
        if (домаКуда != null) { var было = домаКуда; можно.removeIf(в -> в.method_1025(было) < 0.25); }
        // With no candidate, домаКуда stays null, so оглядыватьсяДома tries again on the next
        // tick.
        return можно.isEmpty() ? null : можно.get(жребий.method_43048(можно.size()));
    }

    /** Клетка в доме или вплотную к нему. */
    private boolean уКомнаты(class_2338 где) {
        if (дом.contains(где)) return true;
        // Checks all six directions, including up and down, unlike the horizontal-only scans
        // elsewhere.
        for (class_2350 к : class_2350.values())
            if (дом.contains(где.method_10093(к))) return true;
        return false;
    }

    /** Опасно ли дома. Злой в доме или настиг — ухожу в другую комнату, если
     *  есть закрытая, иначе из дома. */
    private boolean опасноДома(BoryaEntity who) {
        Enemies враги = who.враги();
        class_1308 вДоме = враги.вДоме(who, дом);
        class_1308 нацелился = враги.нацелился(who);
        // Counts as caught up when the mob targeting the entity is within 2 blocks and passes
        // method_6057.
        boolean настиг = нацелился != null && нацелился.method_5739(who) < 2
                && нацелился.method_6057(who);
        // Calm: any pending room search is dropped, so the next intrusion builds a fresh queue.
        if (вДоме == null && !настиг && всёЕщёДома(who)) { комнаты = null; return false; }
        class_1308 ворвался = вДоме != null ? вДоме : (настиг ? нацелился : null);
        // A room is only looked for while still home and in a class_3218 world. Otherwise the
        // entity goes straight to изДома.
        if (ворвался != null && всёЕщёДома(who) && who.method_37908() instanceof class_3218 мир) {
            if (комнаты == null) {
                комнаты = комнатыРядом(who, мир, ворвался);
                комнатаПоиск = new DoorSearch(who, Set.of());
                комнатаПоиск.учесть(ворвался);
            }
            class_2338[] где = комната(мир);
            if (где == ИЩЕТ) return true;   // проверю следующую комнату на следующем такте.
            // The queue is spent or a room was chosen. A null result means no closed room, so the
            // code falls through to leaving the house.
            комнаты = null;
            if (где != null) { вКомнату(who, где, ворвался); return true; }
        }
        комнаты = null;
        изДома(who, вДоме, нацелился, настиг);
        return true;
    }

    /** Ещё в доме ли — в нём или в двери дома. */
    private boolean всёЕщёДома(BoryaEntity who) {
        class_2338 где = who.method_24515();
        if (дом.contains(где)) return true;
        class_2680 s = who.method_37908().method_8320(где);
        // A door cell counts as home if the cell on either side along its field_10938 direction is
        // in дом.
        if (!(s.method_26204() instanceof class_2323)) return false;
        class_2350 вдоль = s.method_11654(class_2323.field_10938);
        return дом.contains(где.method_10093(вдоль)) || дом.contains(где.method_10093(вдоль.method_10153()));
    }

    /** Дома опасно — бегу дальше и дому пока не верю. */
    private void изДома(BoryaEntity who, class_1308 вДоме,
                               class_1308 нацелился, boolean настиг) {
        McFriend.LOGGER.info("Боря: дома опасно ({}) — бегу дальше", вДоме != null ? "злой в доме" : настиг ? "настиг" : "я не дома");
        // The entity first steps off the door, then distrusts home for 1200 ticks and flees.
        отДвери(who);
        домНеДоверяетДо = who.method_37908().method_8510() + ДОМ_НЕ_ДОВЕРЯЕТ;
        // Flees from the mob inside, else the targeting mob, else the mob the task started with.
        class_1308 м = вДоме != null ? вДоме : (нацелился != null ? нацелился : моб);
        бежать(who, м, вДоме != null ? Lines.БОЙ_В_ДОМЕ : null);
    }

    /** Метка: комнату ещё ищу. */
    private static final class_2338[] ИЩЕТ = new class_2338[0];

    /** Высота столба. */
    static final double У_СТОЛБА = 4.0;

    /** Закрытые нижние двери из дома в соседние комнаты, к которым можно пройти
     *  мимо злых, — до шести ближних: {дверь, клетка перед ней}. */
    private ArrayDeque<class_2338[]> комнатыРядом(BoryaEntity who, class_3218 мир, class_1308 вДоме) {
        // Uses an empty exclusion set and adds the intruder even if the tracker does not know it
        // yet.
        DoorSearch поиск = new DoorSearch(who, Set.of());
        поиск.учесть(вДоме);
        List<class_1308> злые = поиск.злые;
        List<class_2338[]> все = new ArrayList<>();
        for (class_2338 у : дом) {
            // Only house cells within 16 blocks (squared distance 256) are scanned.
            if (у.method_10262(who.method_24515()) > 256.0) continue;
            for (class_2350 к : class_2350.class_2353.field_11062) {
                class_2338 дверь = у.method_10093(к);
                class_2680 s = мир.method_8320(дверь);
                // The door must be openable, the half must equal field_12607, it must face along
                // the step direction, it must not be in неВышло, and the entity must be able to
                // reach it without passing the hostile mobs.
                if (Terrain.openableDoor(s) && s.method_11654(class_2323.field_10946) == class_2756.field_12607
                        && s.method_11654(class_2323.field_10938).method_10166() == к.method_10166()
                        && !неВышло.contains(дверь) && неМимо(who, у, злые))
                    все.add(new class_2338[]{дверь.method_10062(), у});
            }
        }
        // Nearest standing cell first. Only the six nearest are kept.
        все.sort(Comparator.comparingDouble(пара -> who.method_5707(class_243.method_24955(пара[1]))));
        return new ArrayDeque<>(все.subList(0, Math.min(6, все.size())));
    }

    /** Следующая комната из очереди: закрыта от злых — она; нет — ИЩЕТ,
     *  пока очередь не кончится, потом null. */
    private class_2338[] комната(class_3218 мир) {
        // Checks one room per call, which is why опасноДома gets ИЩЕТ across ticks. комнаты and
        // комнатаПоиск must already be set.
        class_2338[] к = комнаты.poll();
        if (к == null) return null;
        DoorSearch п = комнатаПоиск;
        // Only a ЗАКРЫТО result from Breach.найти, searched from the cell before the door, accepts
        // the room.
        Breach.Result итог = Breach.найти(мир, к[1], дом, п.где, п.падение, Set.of(к[0]));
        if (итог.вид() == Breach.Kind.ЗАКРЫТО) return к;
        // If the last queued room fails, null is returned at once rather than ИЩЕТ.
        return комнаты.isEmpty() ? null : ИЩЕТ;
    }

    /** Ударили дома недавно — остаюсь дома (в доме или к комнате), иначе
     *  дому не верю. */
    private boolean послеУдараДома(BoryaEntity who) {
        Set<class_2338> места = ударенДома;
        class_2338[] где = кКомнате;
        ударенДома = null;
        кКомнате = null;
        // A hit more than 40 ticks old is ignored. The saved state was already cleared above.
        if (who.method_37908().method_8510() - ударенДомаВ > 40) return false;
        class_1308 злой = who.враги().нацелился(who);
        // Falls back to the last attacker from method_6065 when it is a living mob.
        if (злой == null && who.method_6065() instanceof class_1308 м && м.method_5805()) злой = м;
        // Restores the house recorded at the hit, because the room and intrusion checks below read
        // дом.
        дом = места;
        if (всёЕщёДома(who) && злой != null) {
            class_1308 вДоме = who.враги().вДоме(who, места);
            boolean настиг = злой.method_5739(who) < 2 && злой.method_6057(who);
            if (где != null || вДоме != null || настиг) {
                моб = злой;
                закрыватьДвери = true;
                who.враги().заметил(злой);
                if (где == null) { вДоме(who); return true; }
                вКомнату(who, где, злой);
                // Restores the elapsed room ticks, so the timeout for reaching the room keeps
                // running.
                if (шаг == Step.В_КОМНАТУ) тиков = кКомнатеТиков;
                return true;
            }
        }
        // Not staying: home is forgotten and distrusted for 1200 ticks.
        дом = Set.of();
        домНеДоверяетДо = who.method_37908().method_8510() + ДОМ_НЕ_ДОВЕРЯЕТ;
        return false;
    }

    /** Укрылся ли: в норе, на столбе или в коробке. */
    boolean укрылся() {
        return switch (шаг) {
            case НОРА, СТОЛБ, НА_СТОЛБЕ, СЛЕЗАЕТ, КОРОБКА, В_КОРОБКЕ, В_НОРЕ, ВЫХОДИТ, ВЫКАПЫВАЕТСЯ -> true;
            default -> false;
        };
    }

    /** Дверь ещё стоит и либо открыта, либо я ещё не у неё. */
    private boolean ещёБежитВКомнату(BoryaEntity who) {
        // дверь and уДвери must have been set before this is called.
        class_2680 s = who.method_37908().method_8320(дверь);
        // The entity keeps going while the cell still holds a door that is either open
        // (field_10945) or more than 1.6 blocks from the centre of уДвери.
        return s.method_26204() instanceof class_2323 && (s.method_11654(class_2323.field_10945)
                || who.method_19538().method_1022(class_243.method_24955(уДвери)) > У_ДВЕРИ);
    }

    /** Можно ли дойти до клетки, не проходя рядом со злыми. */
    private static boolean неМимо(BoryaEntity who, class_2338 куда, List<class_1308> злые) {
        class_243 а = who.method_19538();
        class_243 б = class_243.method_24955(куда);
        for (class_1308 м : злые) {
            // A mob within 2 blocks blocks the way only if it lies less than 60° off the direction
            // to the target. Example: target east, mob north-east gives a dot of about 0.71, so
            // the way is blocked.
            if (м.method_19538().method_1022(а) < 2) {
                // злой вплотную — нельзя, если он в ту же сторону
                if (б.method_1020(а).method_1029().method_1026(м.method_19538().method_1020(а).method_1029()) > 0.5)
                    return false;
                continue;
            }
            // Any other mob blocks the way when it is within 2 blocks of the straight path to the
            // target.
            if (доОтрезка(м.method_19538(), а, б) < 2) return false;
        }
        return true;
    }

    /*
     * Drives one entity's response to hostiles by picking between closing an open door of the house,
     * hiding behind a door in another room, digging into a burrow and walling itself into a box of
     * blocks. Each branch records its target in fields, switches the step through наШаг and resets
     * тиков, and later per-tick methods read that shared state until they succeed or give up. Finding
     * a door to close is spread over ticks: a DoorSearch runs one flood per call with a ten-tick
     * cooldown between searches, and выбрать picks a door when the search ends. Failures fall back to
     * вДоме, изДома or прочь.
     */
    /** Horizontal distance from {@code т} to the segment {@code а}–{@code б}. */
    private static double доОтрезка(class_243 т, class_243 а, class_243 б) {
        // Only x and z are used, so the distance ignores height.
        double dx = б.field_1352 - а.field_1352;
        double dz = б.field_1350 - а.field_1350;
        double длина = dx * dx + dz * dz;
        // доля is where т projects onto the segment, clamped to 0..1; a segment shorter than 1e-3
        // uses а itself. Example: а=(0,0), б=(4,0), т=(2,3) gives длина 16 and доля 8/16=0.5, so
        // the distance is 3; for т=(6,3) the raw 24/16=1.5 clamps to 1 and the distance is
        // hypot(2,3)≈3.61.
        double доля = длина < 1.0E-6 ? 0.0
                : class_3532.method_15350(((т.field_1352 - а.field_1352) * dx
                        + (т.field_1350 - а.field_1350) * dz) / длина, 0.0, 1.0);
        return Math.hypot(т.field_1352 - (а.field_1352 + dx * доля),
                          т.field_1350 - (а.field_1350 + dz * доля));
    }

    /** The burrow being hidden in. */
    private Burrow нора;
    /**
     * Whether he was underground when the burrow or box was started.
     */
    private boolean нораПодЗемлёй;
    /**
     * The mob being looked at; released through Gaze.отпустить before a door is closed.
     */
    private class_1308 глядит;
    /** The door being closed, and the square it is closed from; null when there is none. */
    private class_2338 дверь;
    /**
     * The square to close the door from, taken together with дверь.
     */
    private class_2338 уДвери;
    /** Closing of {@link #дверь} has been started. */
    private boolean закрывает;
    /** The house can be reached from outside past its doors. */
    private boolean дырявый;
    /**
     * When set, a hostile closing in during the dig or box start is pushed instead of ending the
     * attempt; cleared on lying down or finishing the box.
     */
    private boolean загнан;
    /**
     * Pushes made so far, at most 2; handed to the box and copied back if the box fails.
     */
    private int толкнул;
    /**
     * The tick before which no push is made, 12 ticks after the previous one.
     */
    private long толкнутьВ = -4611686018427387904L;
    /**
     * Set when he settles in the burrow, true if a player is within 16 blocks.
     */
    private boolean приТебе;
    /**
     * Armed when a box is started; with зарылсяСказал the hiding message is sent at most once.
     */
    private boolean сказатьЗарылся;
    private boolean зарылсяСказал;
    /** The box being built around him. */
    private Bunker коробка;

    /**
     * A hostile got into the house: hides in another room, behind the door {@code где[0]}, closing
     * it from {@code где[1]}.
     */
    private void вКомнату(BoryaEntity who, class_2338[] где, class_1308 вДоме) {
        McFriend.LOGGER.info("Боря: злой в доме — прячусь в другой комнате, за дверью {}",
                где[0].method_23854());
        // The door held so far is handed to неЗакрывать before the fields point at the new door.
        who.неЗакрывать(дверь);
        дверь = где[0];
        уДвери = где[1];
        закрывает = false;
        наШаг(Step.В_КОМНАТУ);
        тиков = 0;
        who.безЛопаты(true);
        who.удирает(true);
        who.eyes().отпустить();
        Remark.сказать(who, Lines.БОЙ_В_ДОМЕ, this, Enemies.про(вДоме));
        // Within 1 block of the closing square he just stops; otherwise, if no walk can be
        // started, he leaves the house through изДома.
        if (who.method_19538().method_1022(class_243.method_24955(где[1])) <= 1.0) {
            if (идёт(who)) who.stop();
            trip = -1;
        } else if (!послать(who, где[1])) {
            изДома(who, вДоме, null, false);
        }
    }

    /**
     * Holds in the room: walks to the door, closes it and stays behind it. Leaves the house when
     * the door is gone, time runs out or a hostile catches him.
     */
    private void вКомнате(BoryaEntity who) {
        class_2680 s = who.method_37908().method_8320(дверь);
        class_1308 нацелился = who.враги().нацелился(who);
        // Caught means the targeting hostile is within 2 blocks and can see him.
        boolean настиг = нацелился != null && нацелился.method_5739(who) < 2.0
                && нацелился.method_6057(who);

        // 1.6 blocks counts as standing at the closing square here and in the other door code.
        boolean наМесте = who.method_19538().method_1022(class_243.method_24955(уДвери)) <= У_ДВЕРИ;
        boolean закрывают = who.закрываетДверь();
        // Leaves when the block is no longer a door, after 200 ticks, when caught at the square
        // with the door already shut or caught away from it without a way past, when closing
        // stopped with the door still open, or when the walk ended short of the square.
        if (!(s.method_26204() instanceof class_2323) || тиков > ДВЕРЬ_ТИКОВ
                || (настиг && (наМесте ? !s.method_11654(class_2323.field_10945)
                        : !неМимо(who, уДвери, List.of(нацелился))))
                || (закрывает && !закрывают && s.method_11654(class_2323.field_10945))
                || (!идёт(who) && !наМесте && !закрывают)) {
            изДома(who, who.враги().вДоме(who, дом), нацелился, настиг);
            return;
        }
        if (закрывают) return; // still closing it

        // The door is shut: once at the square he is hidden, and the door goes into неВышло so
        // later searches skip it; away from the square he keeps waiting.
        if (!s.method_11654(class_2323.field_10945)) {
            if (наМесте) {
                McFriend.LOGGER.info("Боря: спрятался за дверью {}", дверь.method_23854());
                неВышло.add(дверь); отДвери(who); вДоме(who);
            }
            return;
        }
        // закрывает records that closing began, so a later stop with the door still open counts as
        // failure.
        if (наМесте && !закрывает) {
            if (идёт(who)) who.stop();
            who.закрытьДверь(дверь, уДвери);
            закрывает = true;
            return;
        }
    }

    /**
     * Looks for a door through which hostiles outside could reach him and goes to close it.
     * {@code true} once a door is chosen.
     */
    private boolean закрытьЕсли(BoryaEntity who) {
        // Only with closing enabled, no close already under way and a server world.
        if (!закрыватьДвери || who.закрываетДверь() || !(who.method_37908() instanceof class_3218 мир)) return false;

        // A new search waits for the заливкаВ cooldown; one already running continues on every
        // call.
        if (поиск == null) {
            if (мир.method_8510() < заливкаВ) return false;
            поиск = new DoorSearch(who, неВышло);
        }
        // null while the search is still collecting doors.
        class_2338[] найдена = искать(who, мир);
        if (найдена == null) return false;
        дверь = найдена[0];
        уДвери = найдена[1];
        закрывает = false;
        наШаг(Step.ДВЕРЬ);
        тиков = 0;
        // Within 1.6 blocks of the door he closes it from where he stands.
        if (доДвери(who, найдена[0]) <= У_ДВЕРИ) {
            if (идёт(who)) who.stop();
            trip = -1;
        } else if (!послать(who, найдена[1])) {
            // The door cannot be reached: stays home as it is
            McFriend.LOGGER.info("Боря: к двери не пройти — сижу дома как есть");
            // The unreachable door goes into неВышло, so the next search skips it.
            неВышло.add(найдена[0]); отДвери(who); вДоме(who);
        }
        return true;
    }

    /** Walks to the chosen door and closes it. */
    private void кДвери(BoryaEntity who) {
        // When опасноДома returns true nothing else happens this tick.
        if (опасноДома(who)) return;
        class_2680 s = who.method_37908().method_8320(дверь);
        if (!(s.method_26204() instanceof class_2323) || !s.method_11654(class_2323.field_10945)) {
            // Already shut, or no longer a door
            McFriend.LOGGER.info("Боря: дверь {} закрыта — сижу дома", дверь.method_23854());
            отДвери(who); вДоме(who);
            return;
        }
        // A player at the door is remembered in ждётУ and the door is dropped, so a later search
        // can choose it again.
        if (who.method_37908() instanceof class_3218 мир && тыУ(мир, дверь)) {
            McFriend.LOGGER.info("Боря: ты у двери {} — жду, пока отойдёшь", дверь.method_23854());
            ждётУ = дверь;
            отДвери(who); вДоме(who);
            return;
        }
        // The door is known to be open here, so a stopped close means it failed.
        if (тиков > ДВЕРЬ_ТИКОВ || (закрывает && !who.закрываетДверь())) {
            McFriend.LOGGER.info("Боря: дверь {} закрыть не вышло — сижу дома как есть", дверь.method_23854());
            неВышло.add(дверь);
            отДвери(who); вДоме(who);
            return;
        }
        if (закрывает) return; // still closing it
        // Looks at the nearest hostile within 32 blocks while walking.
        глядетьНа(who, who.враги().ближний(who, 32.0));
        boolean уДвери = доДвери(who, дверь) <= У_ДВЕРИ;
        if (идёт(who) && !уДвери) return;
        // A walk that stopped between 1.6 and 2.2 blocks still closes from there; beyond 2.2 the
        // door is given up.
        if (!уДвери && доДвери(who, дверь) > У_ДВЕРИ_ПОЧТИ) {
            // The walk ended out of reach of the door
            McFriend.LOGGER.info("Боря: до двери {} не дошёл — сижу дома как есть", дверь.method_23854());
            неВышло.add(дверь);
            отДвери(who); вДоме(who);
            return;
        }
        if (идёт(who)) who.stop();
        if (глядит != null) { Gaze.отпустить(who, глядит); глядит = null; }
        // this.уДвери is the closing square; the local уДвери is only the in-reach flag.
        who.закрытьДверь(дверь, this.уДвери);
        закрывает = true;
    }

    /** Horizontal distance to the door. */
    private static double доДвери(BoryaEntity who, class_2338 дверь) {
        // Horizontal length of the offset from his position to the door's point.
        return who.method_19538().method_1020(class_243.method_24955(дверь)).method_37267();
    }

    /**
     * Drops the door and any search; заливкаВ set to 0 lets the next search start without the
     * cooldown.
     */
    private void отДвери(BoryaEntity who) {
        who.неЗакрывать(дверь);
        дверь = null;
        уДвери = null;
        закрывает = false;
        заливкаВ = 0;
        поиск = null;
    }

    /** A door search spread over several ticks, one flood each. */
    private static final class DoorSearch {
        /** The known hostiles and where they stood when the search began. */
        final List<class_1308> злые = new ArrayList<>();
        /**
         * Parallel to злые: где[i] is where злые[i] stood when it was counted, and the search uses
         * these fixed points.
         */
        final List<class_2338> где = new ArrayList<>();
        /**
         * Copy of неВышло plus every door found, so each flood must find a new door.
         */
        final Set<class_2338> мимо;
        /** Doors found so far. */
        final List<Breach.Result> двери = new ArrayList<>();
        /**
         * At least 3, raised to the largest method_5850 of the counted hostiles, and passed to
         * Breach.найти.
         */
        int падение = 3;
        /**
         * Floods, cells and nanoseconds, kept only for the log line.
         */
        int заливок;
        int клеток;
        long нс;

        /**
         * Only living hostiles that враги().знает are counted.
         */
        DoorSearch(BoryaEntity who, Set<class_2338> неВышло) {
            this.мимо = new HashSet<>(неВышло);
            for (class_1308 м : who.враги().злые()) {
                if (!м.method_5805() || !who.враги().знает(м)) continue;
                злые.add(м);
                где.add(м.method_24515());
                падение = Math.max(падение, м.method_5850());
            }
        }

        /**
         * A hostile already counted is ignored; a new one is recorded where it stands now.
         */
        void учесть(class_1308 м) {
            if (злые.contains(м)) return;
            злые.add(м);
            где.add(м.method_24515());
            падение = Math.max(падение, м.method_5850());
        }
    }

    /**
     * null when no search is running.
     */
    private DoorSearch поиск;
    /** The next door search does not start before this tick. */
    private long заливкаВ;

    /**
     * One flood of the search. Returns {@code null} until four doors are found or the flood gives
     * another result; then picks a door.
     */
    private class_2338[] искать(BoryaEntity who, class_3218 мир) {
        DoorSearch п = поиск;
        long с = System.nanoTime();
        // Every flood starts from his current block and skips the doors in мимо.
        Breach.Result итог = Breach.найти(мир, who.method_24515(), дом, п.где, п.падение, п.мимо);
        п.нс += System.nanoTime() - с;
        п.клеток += итог.клеток();
        п.заливок++;
        // A found door is kept and excluded; under four doors the search goes on next tick.
        if (итог.вид() == Breach.Kind.ДВЕРЬ) {
            п.двери.add(итог);
            п.мимо.add(итог.дверь());
            if (п.двери.size() < ДВЕРЕЙ) return null;
        } else if (итог.вид() == Breach.Kind.ДЫРЯВЫЙ && п.двери.isEmpty() && !дырявый
                && дом.contains(who.method_24515())) {
            дырявый = true;
            McFriend.LOGGER.info("Боря: дом дырявый — с улицы дойдут мимо дверей, двери не трогаю"
                    + " (заливка {} клеток)", п.клеток);
        }
        // Any non-door result or the fourth door ends the search, and the next one waits 10 ticks.
        поиск = null;
        заливкаВ = мир.method_8510() + ЗАЛИВКА;
        return выбрать(who, мир, п);
    }

    /**
     * Picks the door whose inside square is nearest to him, skipping doors a hostile is closer to
     * and doors a player stands at.
     */
    private class_2338[] выбрать(BoryaEntity who, class_3218 мир, DoorSearch п) {
        Breach.Result лучше = null;
        double ближе = Double.MAX_VALUE;
        for (Breach.Result д : п.двери) {
            class_243 середина = class_243.method_24953(д.дверь());
            double мне = who.method_19538().method_1022(середина);
            // Skips the door when any counted hostile is now nearer to its centre than he is.
            if (п.злые.stream().anyMatch(м -> м.method_19538().method_1022(середина) < мне)) continue;
            if (тыУ(мир, д.дверь())) {
                if (!д.дверь().equals(ждётУ)) { // log it once per door
                    ждётУ = д.дверь();
                    McFriend.LOGGER.info("Боря: ты у двери {} — жду, пока отойдёшь", д.дверь().method_23854());
                }
                continue;
            }
            // Distance to the door's inside square decides the choice; the smaller wins.
            double даль = who.method_5707(class_243.method_24955(д.изнутри()));
            if (даль < ближе) { ближе = даль; лучше = д; }
        }
        // No eligible door: null, and ждётУ keeps the last door a player stood at.
        if (лучше == null) return null;
        // Cleared once a door is chosen, so a player at a door is logged again later.
        ждётУ = null;
        McFriend.LOGGER.info("Боря: с улицы дойдут через дверь {} — иду закрыть (дверей {}, заливок {}"
                        + " по тику, {} клеток, {} мс)",
                лучше.дверь().method_23854(), п.двери.size(), п.заливок, п.клеток,
                String.format(Locale.ROOT, "%.2f", п.нс / 1_000_000.0));
        // Door first, inside square second, as закрытьЕсли reads them into дверь and уДвери.
        return new class_2338[] { лучше.дверь(), лучше.изнутри() };
    }

    /** The door a player was last seen standing at. */
    private class_2338 ждётУ;

    /** Whether a living player stands right at the door. */
    private static boolean тыУ(class_3218 мир, class_2338 дверь) {
        class_243 середина = class_243.method_24955(дверь);
        // Counts a player that passes class_1301.field_6155, is alive, and is under 2 blocks away
        // both vertically and horizontally; a player exactly 2 blocks off does not count.
        for (class_1657 ты : мир.method_18456())
            if (class_1301.field_6155.test(ты) && ты.method_5805()
                    && Math.abs(ты.method_23318() - середина.field_1351) < 2.0
                    && ты.method_19538().method_1020(середина).method_37267() < 2.0)
                return true;
        return false;
    }

    /** Hides in a burrow, or runs away if there is none. */
    private boolean вНору(BoryaEntity who, class_3218 мир, boolean говорить) {
        // Returns false after starting the run, so the caller knows no burrow was found.
        if (зарыться(who, мир, говорить)) return true;
        McFriend.LOGGER.info("Боря: злой нацелился — спрятаться негде, бегу прочь");
        прочь(who);
        return false;
    }

    /** Метки про небо над ним: ночь, дождь или гроза над головой. */
    private Set<String> небо(BoryaEntity who) {
        Set<String> метки = new HashSet<>();
        if (who.method_37908().method_23886()) метки.add("ночь");
        if (who.method_37908().method_8520(who.method_24515().method_10084()))
            метки.add(who.method_37908().method_8546() ? "гроза" : "дождь");
        return метки;
    }

    private boolean зарыться(BoryaEntity who, class_3218 мир, boolean говорить) {
        Burrow нора = Burrow.найтиБезДома(who, мир);
        // No burrow leaves every field as it was.
        if (нора == null) return false;
        McFriend.LOGGER.info("Боря: злой нацелился — прячусь: {}", нора);
        if (говорить) {
            // The remark's tags describe the моб field set earlier, plus the tags from небо.
            Set<String> метки = new HashSet<>(Enemies.про(моб));
            метки.addAll(небо(who));
            Remark.сказать(who, Lines.БОЙ_НОРА, this, метки);
        }
        this.нора = нора;
        нораПодЗемлёй = Where.подЗемлёй(мир, who.method_24515());
        наШаг(Step.НОРА);
        тиков = 0;
        изНорыЗабыть();
        who.безЛопаты(true);
        who.удирает(true);
        who.eyes().отпустить();
        return true;
    }

    /** Digging into the burrow; runs if caught before lying down. */
    private void прячется(BoryaEntity who, class_3218 мир) {
        class_1308 нацелился = who.враги().нацелился(who);
        // Caught before lying down and not cornered, he drops the burrow and tries наСтолб, else
        // runs.
        if (нацелился != null && нацелился.method_5739(who) < 2.0 && !нора.лёг && !загнан) {
            нора = null;
            моб = нацелился;
            if (наСтолб(who, мир, нацелился)) return;
            McFriend.LOGGER.info("Боря: прятался — настиг, бегу");
            прочь(who);
            return;
        }
        // Cornered, he pushes the hostile instead, at most twice and 12 ticks apart, and keeps
        // digging.
        if (нацелился != null && загнан && !нора.лёг && нацелился.method_5739(who) < 2.0
                && толкнул < 2 && мир.method_8510() >= толкнутьВ) {
            толкнул++;
            толкнутьВ = мир.method_8510() + 12L;
            Bunker.оттолкнуть(who, нацелился);
        }
        // When the burrow's tick fails, burrows are held back 100 ticks and he runs.
        if (!нора.tick(who, мир)) {
            McFriend.LOGGER.info("Боря: спрятаться не вышло — {}", нора);
            нора = null;
            нораСноваВ = мир.method_8510() + НОРА_СНОВА;
            прочь(who);
            return;
        }
        // лечь runs on every tick while лёг; the step changes to В_НОРЕ only when the burrow
        // reaches ЛЕЖИТ.
        if (нора.лёг) {
            лечь(who);
            if (нора.шаг == Burrow.BurrowStage.ЛЕЖИТ) {
                if (нора.ниша()) нора.лицомКВыходу(who);
                приТебе = игрок(who, 16.0) != null;
                наШаг(Step.В_НОРЕ);
                тиков = 0;
                загнан = false;
                зарылся(who, мир);
            }
        }
    }

    /** Tells the nearest living player where he hid, once. */
    private void зарылся(BoryaEntity who, class_3218 мир) {
        // Only after a box armed сказатьЗарылся; the message goes to the nearest living player
        // within 512 blocks with his block coordinates, and its key depends on нораСтоя.
        if (сказатьЗарылся && !зарылсяСказал) {
            сказатьЗарылся = false;
            зарылсяСказал = true;
            class_1657 кому = мир.method_8604(who.method_23317(), who.method_23318(), who.method_23321(), 512.0,
                    кто -> кто.method_5805());
            if (кому != null) {
                кому.method_7353(class_2561.method_43469(who.нораСтоя() ? "mcfriend.box.hid"
                        : "mcfriend.burrow.hid",
                        new Object[]{who.method_31477(), who.method_31478(), who.method_31479()}), false);
            }
            return;
        }
    }

    /** Walls himself into a box of blocks around where he stands. */
    private boolean вКоробку(BoryaEntity who, class_3218 мир, class_1308 от, boolean говорить) {
        // No place for a box means false with nothing changed.
        Bunker коробка = Bunker.вокруг(who, мир, от);
        if (коробка == null) return false;
        // A hostile within 1.5 blocks: наСтолб first; not cornered means giving up, cornered means
        // a limited push before building.
        if (от != null && от.method_5739(who) < 1.5) {
            if (наСтолб(who, мир, от)) return true;
            if (!загнан) return false;
            if (толкнул < 2 && мир.method_8510() >= толкнутьВ) {
                толкнул++;
                толкнутьВ = мир.method_8510() + 12L;
                Bunker.оттолкнуть(who, от);
            }
        }
        McFriend.LOGGER.info("Боря: {} в {} бл — окапываюсь в {}",
                от != null ? от.method_5864().method_5897().getString() : "злых нет",
                от != null ? String.format(Locale.ROOT, "%.1f", от.method_5739(who)) : "-",
                коробка.низ.method_23854());
        if (говорить) {
            Remark.сказать(who, Lines.БОЙ_КОРОБКА, this,
                    от != null ? Enemies.про(от) : Set.of());
        }
        // The box keeps counting pushes from the same total.
        коробка.толкнул = толкнул;
        this.коробка = коробка;
        нораПодЗемлёй = Where.подЗемлёй(мир, who.method_24515());
        нора = null;
        моб = от;
        сказатьЗарылся = true;
        наШаг(Step.КОРОБКА);
        тиков = 0;
        // Unlike the burrow, he stands still, stops fleeing and keeps the shovel while building.
        if (идёт(who)) who.stop();
        who.удирает(false);
        who.безЛопаты(false);
        who.eyes().отпустить();
        коробка.держать(who);
        return true;
    }

    private void строитКоробку(BoryaEntity who, class_3218 мир) {
        // On completion the box's blocks to break are added to those already held in нораОткрыть,
        // and нораСтоя picks the box message.
        if (коробка.готов()) {
            McFriend.LOGGER.info("Боря: окопался — {} блоков, {}",
                    коробка.поставлено.size(), коробка.низ.method_23854());
            List<class_2338> ломать = new ArrayList<>(who.нораОткрыть());
            ломать.addAll(коробка.чтоЛомать(who, мир));
            who.нораОткрыть(ломать);
            who.нораСтоя(true);
            коробка = null;
            загнан = false;
            наШаг(Step.В_КОРОБКЕ);
            тиков = 0;
            изНорыЗабыть();
            зарылся(who, мир);
            return;
        }
        // Building continues while he stays in place and строить succeeds; while the box waits he
        // looks at a visible targeting hostile.
        if (коробка.наМесте(who) && коробка.строить(who, мир)) {
            if (коробка.ждёт()) {
                class_1308 нацелился = who.враги().нацелился(who);
                if (нацелился != null && who.method_6057(нацелился)) Gaze.глазами(who, нацелился);
            }
            return;
        }
        McFriend.LOGGER.info("Боря: коробка не вышла — поставил {}", коробка.поставлено.size());
        // The push count returns from the box so the limit of two still holds.
        толкнул = коробка.толкнул;
        коробка = null;
        class_1308 нацелился = who.враги().нацелился(who);
        if (нацелился == null || !наСтолб(who, мир, нацелился)) прочь(who);
    }

    private static boolean злойУКоробки(BoryaEntity who) {
        // True when враги().рядом finds one within 16 blocks.
        return who.враги().рядом(who, 16.0);
    }

    /*
     * Drives a companion entity's reaction to a hostile mob as a step machine: fleeing, taking cover
     * from a shooter, building a pillar against a class_1642, shutting itself in a box or burrow, then
     * climbing out, calling to a nearby player or heading home. Every handler switches with наШаг and
     * resets тиков, so tick counters always measure time spent in the current step. Shared fields hold
     * the chased mob, the pillar and box, the call-out flags and world-time stamps that block repeats.
     * When cornered it tries the box, then the burrow, then stands still; the calm endings are спасся
     * or кончить.
     */
    /**
     * The mob being fled from or watched; the pillar steps replace it with whoever targets the
     * entity from below, and going home clears it.
     */
    private class_1308 моб;
    /**
     * World time of calm, -1 meaning unset; taking cover resets it.
     */
    private long спокойноС = -1L;
    /**
     * Offset passed to прочьОт when picking a flee target.
     */
    private int прочьСдвиг;
    /**
     * Earliest world time for another burrow attempt; starting near -2^62 makes the first check
     * pass and keeps later subtractions from overflowing.
     */
    private long нораСноваВ = -4611686018427387904L;
    private boolean кНореШёл;
    private boolean кНореПодошёл;
    /**
     * Once-per-visit flags for the two burrow call-outs, cleared together by изНорыЗабыть.
     */
    private boolean крикнулТут;
    private boolean крикнулОнТут;
    /**
     * World time the player first came within 7 blocks, -1 while unset.
     */
    private long ближеС = -1L;
    private long кричалТутВ = -4611686018427387904L;
    /**
     * Current head-turn offset in degrees, and the tick until which it is held.
     */
    private float сторонаВНоре;
    private int сторонаВНореДо;
    /**
     * Set when the player's stored reply starts an immediate dig-out.
     */
    private boolean сразуИдём;

    /** Every 10 ticks: if a wall of the box was broken, re-close it or run. */
    private boolean пробита(BoryaEntity who, class_3218 мир) {
        // The check runs only every 10 ticks; whenever a hole is found it returns true so the
        // caller stops its own tick, whether the box was re-closed, a flight began or the entity
        // gave up as safe.
        if (who.field_6012 % 10 == 0 && дыра(who, мир)) {
            class_1308 от = who.враги().нацелился(who);
            McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u043a\u043e\u0440\u043e\u0431\u043a\u0443 \u043f\u0440\u043e\u0431\u0438\u043b\u0438");
            if (вКоробку(who, мир, от, false)) {
                return true;
            }
            // Clears the recorded openings before leaving so later hole checks do not see the old
            // box.
            who.нораОткрыть(List.of());
            // Flees from whoever targets it now, falling back to the remembered mob, but only if
            // that one still passes method_5805.
            class_1308 кто = от != null ? от : моб;
            if (кто != null && кто.method_5805()) {
                бежать(who, кто, null);
            } else {
                спасся(who);
            }
            return true;
        }
        return false;
    }

    /**
     * Any recorded opening whose block state reports method_26215 counts as a breach; an empty
     * list never does.
     */
    private boolean дыра(BoryaEntity who, class_3218 мир) {
        for (class_2338 где : who.нораОткрыть()) {
            if (мир.method_8320(где).method_26215()) {
                return true;
            }
        }
        return false;
    }

    private boolean наСтолб(BoryaEntity who, class_3218 мир, class_1308 от) {
        // Only a class_1642 foe triggers a pillar, and only if Pillar.под returns a plan.
        Pillar столб = от instanceof class_1642 ? Pillar.под(who, мир, от) : null;
        if (столб == null) {
            return false;
        }
        McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: {} \u0432 {} \u0431\u043b \u2014 \u0441\u0442\u0430\u0432\u043b\u044e \u0441\u0442\u043e\u043b\u0431 \u0432 {} \u0431\u043b\u043e\u043a\u0430",
                от.method_5864().method_5897().getString(),
                String.format(Locale.ROOT, "%.1f", от.method_5739(who)),
                столб.высота);
        this.столб = столб;
        наШаг(Step.СТОЛБ);
        тиков = 0;
        // Stops any walk and turns off fleeing so the entity stays put while Pillar.держать holds
        // it in place.
        if (идёт(who)) {
            who.stop();
        }
        who.удирает(false);
        столб.держать(who);
        return true;
    }

    private void строитСтолб(BoryaEntity who, class_3218 мир) {
        // Once the pillar is done, the remark is made only once, guarded by the pillar's own
        // сказал flag.
        if (столб.готов()) {
            McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u043d\u0430 \u0441\u0442\u043e\u043b\u0431\u0435 \u2014 \u0441\u0438\u0436\u0443, \u043f\u043e\u043a\u0430 \u043d\u0435 \u0443\u0439\u0434\u0451\u0442");
            if (!столб.сказал) {
                столб.сказал = true;
                Remark.сказать(who, Lines.БОЙ_НА_СТОЛБЕ, this, Enemies.про(моб));
            }
            наШаг(Step.НА_СТОЛБЕ);
            тиков = 0;
            return;
        }
        // Keeps building only while still standing on the pillar and строить succeeds; meanwhile
        // it turns to face whoever targets it.
        if (столб.наСтолбе(who) && столб.строить(who, мир)) {
            class_1308 внизу = who.враги().нацелился(who);
            if (внизу != null) {
                моб = внизу;
                Gaze.глазами(who, внизу);
            }
            return;
        }
        McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u0441\u0442\u043e\u043b\u0431 \u043d\u0435 \u0432\u044b\u0448\u0435\u043b \u2014 \u0431\u0435\u0433\u0443");
        // Dropping the pillar before прочь keeps the pillar steps from running on a failed build.
        столб = null;
        прочь(who);
    }

    private void наСтолбе(BoryaEntity who, class_3218 мир) {
        class_1308 достаёт = Wood.достаёт(who);
        // Stays up only while still on the pillar and no mob can reach it, re-pinning its position
        // each tick.
        if (столб.наСтолбе(who) && достаёт == null) {
            столб.держать(who);
            class_1308 внизу = who.враги().нацелился(who);
            if (внизу != null) {
                моб = внизу;
                Gaze.глазами(who, внизу);
                return;
            }
            // Climbs down only when the area is calm and no hostile stands within 4 blocks of the
            // pillar.
            if (тихоРядом(who) && !злойУСтолба(who)) {
                McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u0443\u0448\u0451\u043b \u2014 \u0441\u043b\u0435\u0437\u0430\u044e, \u0440\u0430\u0437\u0431\u0438\u0440\u0430\u044f \u0441\u0442\u043e\u043b\u0431");
                наШаг(Step.СЛЕЗАЕТ);
                тиков = 0;
            }
            return;
        }
        McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u0441\u043e \u0441\u0442\u043e\u043b\u0431\u0430 \u2014 {}",
                достаёт != null
                ? "\u0434\u043e\u0441\u0442\u0430\u0451\u0442 " + достаёт.method_5864().method_5897().getString()
                : "\u0441\u0431\u0438\u043b\u0438");
        столб = null;
        // Knocked off or reached: flees from the reaching mob, else from the current targeter,
        // else counts itself safe.
        class_1308 от = достаёт != null ? достаёт : who.враги().нацелился(who);
        if (от != null) {
            бежать(who, от, null);
        } else {
            спасся(who);
        }
    }

    /** A living hostile within 4 blocks horizontally of the pillar. */
    private static boolean злойУСтолба(BoryaEntity who) {
        for (class_1308 м : who.враги().злые()) {
            if (м.method_5805()
                    && Math.hypot(м.method_23317() - who.method_23317(), м.method_23321() - who.method_23321()) <= 4.0) {
                return true;
            }
        }
        return false;
    }

    private void слезает(BoryaEntity who, class_3218 мир) {
        // Being targeted again sends it back up; тиков is not reset here.
        if (who.враги().нацелился(who) != null) {
            McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u0441\u043b\u0435\u0437\u0430\u043b \u2014 \u0441\u043d\u043e\u0432\u0430 \u043d\u0430\u0446\u0435\u043b\u0438\u043b\u0441\u044f, \u043d\u0430\u0432\u0435\u0440\u0445");
            наШаг(Step.СТОЛБ);
            return;
        }
        // The pillar is released only after разобрать reports it fully taken down, so this repeats
        // every tick until then.
        if (столб.разобрать(who, мир)) {
            McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u0441\u043b\u0435\u0437, \u0441\u0442\u043e\u043b\u0431 \u0440\u0430\u0437\u043e\u0431\u0440\u0430\u043b");
            столб = null;
            спасся(who);
        }
    }

    /** Lies down in a low burrow, stands in a box or a full-height niche; stops horizontal motion. */
    private void лечь(BoryaEntity who) {
        // Lies down when not in a box and the spot is low: the burrow's ниша answer if a burrow is
        // set, otherwise Burrow.вРост for the current spot.
        if (!who.нораСтоя() && (нора != null ? !нора.ниша() : !Burrow.вРост(who))) {
            лёжа = true;
            who.удирает(false);
            // The pose is set only when it differs, so it is not re-applied every tick.
            if (!who.method_41328(class_4050.field_18078)) {
                who.method_18380(class_4050.field_18078);
            }
            class_243 v = who.method_18798();
            // Both branches zero horizontal velocity while keeping the vertical part, so it can
            // still fall but not slide.
            who.method_18800(0.0, v.field_1351, 0.0);
            return;
        }
        лёжа = false;
        if (who.method_41328(class_4050.field_18078)) {
            who.method_18380(class_4050.field_18076);
        }
        class_243 стоя = who.method_18798();
        who.method_18800(0.0, стоя.field_1351, 0.0);
    }

    /**
     * Last tick this method ran; starting at -1000 makes the first call log.
     */
    private int вНореБыл = -1000;
    static final int НОРА_СНОВА = 100;
    static final double ЗЛОЙ_НА_ПОДХОДЕ = 8.0;
    static final double ЗАГНАЛ_БЛИЖЕ = 4.0;
    static final double ВЫЗЫВАТЕЛЬ_ДОСТАЁТ = 22.0;
    static final double ВЫЗЫВАТЕЛЬ_ДАЛЬ = 26.0;
    static final double ВЫЗЫВАТЕЛЬ_НЕ_ДАЛЬШЕ = 42.0;
    static final double ВЫЗЫВАТЕЛЬ_ЗАБЫТЬ = 48.0;

    /** Crouches, looks around and now and then turns the head to a random side. */
    private void бояться(BoryaEntity who) {
        if (!лёжа) {
            who.присесть(true);
        }
        who.осматриваться();
        // Logs only after a gap of more than 40 ticks, once per stay rather than every tick.
        if (who.field_6012 - вНореБыл > 40) {
            McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u0432 \u043d\u043e\u0440\u0435 \u2014 {}, \u0433\u043e\u043b\u043e\u0432\u0430 \u043f\u043e \u0441\u0442\u043e\u0440\u043e\u043d\u0430\u043c, \u043b\u0438\u0446\u043e \u0441\u0442\u0440\u0430\u0445",
                    лёжа ? "\u043b\u0451\u0436\u0430" : "\u043f\u0440\u0438\u0441\u0435\u043b");
        }
        вНореБыл = who.field_6012;
        // Keeps the current head turn until its deadline; a deadline over 120 ticks ahead, which
        // the setter below never makes, is treated as stale.
        if (who.field_6012 < сторонаВНореДо && сторонаВНореДо - who.field_6012 <= 120) {
            return;
        }
        // A turn of 20 to 60 degrees, flipped to the other side each time, so a previous +35 makes
        // the new value negative.
        float угол = 20.0F + who.method_59922().method_43057() * 40.0F;
        сторонаВНоре = сторонаВНоре > 0.0F ? -угол : угол;
        // About 30% of turns add a pitch between -5 and -20; the rest stay level.
        float наклон = who.method_59922().method_43057() < 0.3F
                ? -(5.0F + who.method_59922().method_43057() * 15.0F) : 0.0F;
        // The next turn comes at least 40 ticks later, with a random extra from method_43048(61).
        сторонаВНореДо = who.field_6012 + 40 + who.method_59922().method_43048(61);
        // The look target lies 8 blocks from the eyes along body yaw plus the offset.
        class_243 куда = who.method_33571()
                .method_1019(class_243.method_1030(наклон, who.field_6283 + сторонаВНоре)
                .method_1021(8.0));
        who.eyes().смотреть(куда, false);
        // The second argument is the remaining hold in ticks over 20, plus 0.5; 60 ticks give 3.5.
        who.eyes().выходка(16, (сторонаВНореДо - who.field_6012) / 20.0F + 0.5F);
    }

    private boolean ночьДляНоры(class_3218 мир) {
        // True only when method_23886 holds, difficulty is not class_1267.field_5801 and the
        // burrow is not underground.
        return мир.method_23886() && мир.method_8407() != class_1267.field_5801 && !нораПодЗемлёй;
    }

    private void вНоре(BoryaEntity who, class_3218 мир) {
        // Pose and fear run every tick before anything can leave the burrow.
        лечь(who);
        бояться(who);
        boolean вКоробке = who.нораСтоя();
        // A box is checked for breached walls, an open burrow for being dug open by a player;
        // either one ends this tick.
        if (вКоробке && пробита(who, мир)) {
            return;
        }
        if (!вКоробке && откопали(who, мир)) {
            return;
        }
        // Calm needs 10 ticks in the burrow and a quiet burrow; a box also needs 100 ticks and no
        // hostile beside it.
        boolean тихо = тиков >= 10 && тихоУНоры(who)
                && (!вКоробке || !злойУКоробки(who) && тиков >= 100);
        кричатьИзНоры(who, тихо);
        boolean вНише = !вКоробке && (нора != null ? нора.ниша() : Burrow.вРост(who));
        // Normal waiting runs unless the entity is in a box or niche and
        // ShaftEvasion.изКоробкиНаверх returns true; in that case the burrow is dropped and the task
        // ends.
        if (!вКоробке && !вНише
                || !ShaftEvasion.изКоробкиНаверх(who, мир, тихо)) {
            // At night, unless heading home unhurt, it stays hidden and leaves only to be
            // escorted.
            if (ночьДляНоры(мир) && (!who.вПутиДомой() || who.ранен())) {
                // The stored reply is compared with a fixed string and cleared, so it triggers one
                // immediate dig-out.
                if ("\u043f\u0440\u043e\u0432\u043e\u0436\u0443".equals(who.ответПроводить())) {
                    who.ответПроводить("");
                    сразуИдём = true;
                    наШаг(Step.ВЫКАПЫВАЕТСЯ);
                    тиков = 0;
                    return;
                }
                if (игрок(who, 4.0) != null && !who.отказалиПроводить() && тихо) {
                    наШаг(Step.ВЫКАПЫВАЕТСЯ);
                    тиков = 0;
                }
                return;
            }
            // In daytime a box opens as soon as it is calm; a burrow also needs 200 quiet ticks or
            // a player within 4 blocks.
            if (вКоробке ? тихо
                    : тихо && (who.враги().тихо() >= 200L || игрок(who, 4.0) != null)) {
                наШаг(Step.ВЫХОДИТ);
                тиков = 0;
                return;
            }
            return;
        }
        who.нораОткрыть(List.of());
        коробка = null;
        нора = null;
        лёжа = false;
        who.method_18380(class_4050.field_18076);
        кончить(who);
    }

    private static Set<class_2338> домРядом(BoryaEntity who, class_3218 мир) {
        HomeMemory.Home дом = who.дом().дом();
        // Home positions are gathered within 100 only if a home is recorded and its base passes
        // the method_8477 check; otherwise the set is empty.
        if (дом != null && мир.method_8477(class_2338.method_49637(дом.x(), дом.низ(), дом.z()))) {
            return Burrow.местаДома(who, мир, 100.0);
        }
        return Set.of();
    }

    private static boolean тихоРядом(BoryaEntity who) {
        Enemies враги = who.враги();
        // Calm means nobody targets the entity, no enemy within 16 blocks and the quiet counter at
        // 100 or more.
        return враги.нацелился(who) == null && враги.ближний(who, 16.0) == null
                && враги.тихо() >= 100L;
    }

    private static boolean тихоУНоры(BoryaEntity who) {
        class_1657 ты = игрок(who, 7.0);
        // With a player within 7 blocks, calm means no hostiles around the burrow as seen from
        // that player; otherwise the general test decides.
        return ты != null ? who.враги().уНоры(who, ты).isEmpty() : тихоРядом(who);
    }

    /** A player nearby opened the burrow's entrance. */
    private boolean откопали(BoryaEntity who, class_3218 мир) {
        class_1657 ты = игрок(who, 8.0);
        // Polls only every 5 ticks and only with a player within 8 blocks.
        if (ты != null && who.field_6012 % 5 == 0) {
            // Uses the entrance list when present, otherwise the recorded openings.
            List<class_2338> вход = who.нораВход().isEmpty() ? who.нораОткрыть()
                    : who.нораВход();
            if (вход.stream().noneMatch(где -> мир.method_8320(где).method_26215())) {
                return false;
            }
            McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u0442\u044b \u043c\u0435\u043d\u044f \u043e\u0442\u043a\u043e\u043f\u0430\u043b");
            List<class_1308> злые = who.враги().уНоры(who, ты);
            // With hostiles still near and room to stand, it breaks out and flees from the first
            // of them.
            if (!злые.isEmpty() && Burrow.вРост(who)) {
                who.нораОткрыть(List.of());
                лёжа = false;
                who.method_18380(class_4050.field_18076);
                бежать(who, злые.get(0), null);
                return true;
            }
            // At night, unless escort was refused, it digs out; otherwise it just exits.
            наШаг(ночьДляНоры(мир) && !who.отказалиПроводить()
                    ? Step.ВЫКАПЫВАЕТСЯ : Step.ВЫХОДИТ);
            тиков = 0;
            return true;
        }
        return false;
    }

    private void вылезКТебе(BoryaEntity who, class_3218 мир, class_1657 ты) {
        McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u0432\u044b\u043b\u0435\u0437 \u043a \u0442\u0435\u0431\u0435{}",
                приТебе
                ? ", \u0437\u0430\u0440\u044b\u043b\u0441\u044f \u043f\u0440\u0438 \u0442\u0435\u0431\u0435" : "");
        // If it called out within the last 100 world ticks, or the remark is not made, it plays
        // expression 9 instead.
        if (мир.method_8510() - кричалТутВ < ТУТ_НЕДАВНО
                || !Remark.сказать(who, Lines.БОЙ_ВЫЛЕЗ, this, тыПришёл())) {
            who.eyes().выходка(9, 1.0F);
        }
        class_2338 место = Spots.near(who.method_37908(), Spots.of(who.method_37908()), ты.method_24515(), 1, 4,
                4, 3, ты.method_24515(), who.method_17682());
        // Walks only to a spot near the player that differs from its own position; no spot, or a
        // path that fails, ends the task.
        if (место != null && !место.equals(who.method_24515())) {
            наШаг(Step.ВЫШЕЛ_К_ТЕБЕ);
            тиков = 0;
            who.hurry(true);
            if (!послать(who, место)) {
                кончить(who);
            }
            return;
        }
        кончить(who);
    }

    private Set<String> тыПришёл() {
        // The tag is left out when it burrowed next to the player.
        return приТебе ? Set.of() : Set.of("\u0442\u044b \u043f\u0440\u0438\u0448\u0451\u043b");
    }

    private void вышелКТебе(BoryaEntity who) {
        if (бежатьЕсли(who)) {
            return;
        }
        // Ends once it stops walking or after 100 ticks, unless бежатьЕсли started a flight first.
        if (!идёт(who) || тиков > 100) {
            кончить(who);
        }
    }

    /** Calls out of the burrow to a player who comes close or walks away. */
    private void кричатьИзНоры(BoryaEntity who, boolean тихо) {
        class_1657 ты = игрок(who, 16.0);
        // With no player within 16 blocks the distance is treated as infinite, so every near zone
        // fails.
        double даль = ты == null ? Double.MAX_VALUE : ты.method_5739(who);
        long сейчас = who.method_37908().method_8510();
        if (даль <= ПОДОШЁЛ) {
            кНореПодошёл = true;
        }
        if (даль <= КРИЧИТ_БЛИЖЕ) {
            кНореШёл = true;
            if (ближеС < 0L) {
                ближеС = сейчас;
            }
            // The "here" call needs calm, the player between 4 and 7 blocks, and at least 40 world
            // ticks since first coming within 7.
            if (тихо && !крикнулТут && даль > ПОДОШЁЛ && сейчас - ближеС >= ТУТ_ЖДЁТ) {
                крикнулТут = true;
                кричалТутВ = сейчас;
                McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u0438\u0437 \u043d\u043e\u0440\u044b \u0442\u0435\u0431\u0435 \u2014 \u00ab\u044f \u0442\u0443\u0442\u00bb");
                Remark.сказать(who, Lines.БОЙ_Я_ТУТ, this, тыПришёл());
            } else if (!тихо && !крикнулОнТут && тиков >= 10) {
                крикнулОнТут = true;
                int злых = who.враги().уНоры(who, ты).size();
                McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u0438\u0437 \u043d\u043e\u0440\u044b \u0442\u0435\u0431\u0435 \u2014 \u00ab\u043e\u043d \u0435\u0449\u0451 \u0442\u0443\u0442\u00bb, \u0437\u043b\u044b\u0445 {}",
                        злых);
                Remark.сказать(who, Lines.БОЙ_ОН_ТУТ, this,
                        Set.of(злых > 1 ? "\u043c\u043d\u043e\u0433\u043e \u0437\u043b\u044b\u0445"
                        : "\u043e\u0434\u0438\u043d \u0437\u043b\u043e\u0439"));
            }
            return;
        }
        // Leaving the 7-block zone restarts the 40-tick wait; between 7 and 10 blocks the flags
        // stay set.
        ближеС = -1L;
        // A player who came within 7 and then went past 10 gets a call only if never closer than
        // 4; afterwards all flags reset so a return can trigger them again.
        if (даль > 10.0 && кНореШёл) {
            if (!кНореПодошёл) {
                McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u0438\u0437 \u043d\u043e\u0440\u044b \u0442\u0435\u0431\u0435 \u2014 \u00ab\u043d\u0435 \u0443\u0445\u043e\u0434\u0438\u00bb");
                Remark.сказать(who, Lines.БОЙ_НЕ_УХОДИ, this);
            }
            изНорыЗабыть();
        }
    }

    private void изНорыЗабыть() {
        кНореШёл = false;
        кНореПодошёл = false;
        крикнулТут = false;
        крикнулОнТут = false;
        ближеС = -1L;
    }

    private boolean домойСам(BoryaEntity who, class_3218 мир) {
        Set<class_2338> места = домРядом(who, мир);
        // No usable home centre means no trip home and false.
        class_2338 место = Burrow.серединаДома(места);
        if (место == null) {
            return false;
        }
        дом = места;
        самДомой = true;
        моб = null;
        наШаг(Step.ДОМОЙ);
        тиков = 0;
        комнатаВыбрана = false;
        who.безЛопаты(true);
        who.hurry(true);
        who.догоняет(true);
        who.eyes().отпустить();
        // If the walk cannot start, the home flag is undone and вольно ends the episode.
        if (послать(who, место)) {
            return true;
        }
        самДомой = false;
        вольно(who);
        return false;
    }

    private void выходит(BoryaEntity who, class_3218 мир) {
        // In a box, being targeted again re-closes it instead of exiting.
        if (who.нораСтоя() && who.враги().нацелился(who) != null
                && вКоробку(who, мир, who.враги().нацелился(who), false)) {
            McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u0432\u044b\u0445\u043e\u0434\u0438\u043b \u0438\u0437 \u043a\u043e\u0440\u043e\u0431\u043a\u0438 \u2014 \u0441\u043d\u043e\u0432\u0430 \u043d\u0430\u0446\u0435\u043b\u0438\u043b\u0441\u044f, \u0437\u0430\u043a\u0440\u044b\u0432\u0430\u044e\u0441\u044c");
            return;
        }
        // Stays lying until Burrow.открыть reports the exit open, then stands up.
        if (!Burrow.открыть(who, мир, this)) {
            лечь(who);
            return;
        }
        лёжа = false;
        who.method_18380(class_4050.field_18076);
        class_1657 ты = игрок(who, 7.0);
        // A nearby player who did not fight gets the entity's attention: it flees from the
        // hostiles near the burrow, or comes out to that player.
        if (ты != null && !тыДрался(ты)) {
            List<class_1308> злые = who.враги().уНоры(who, ты);
            if (!злые.isEmpty()) {
                бежать(who, злые.get(0), null);
            } else {
                вылезКТебе(who, мир, ты);
            }
            return;
        }
        спасся(who);
    }

    /** Takes cover from a shooter, otherwise runs away from the mob. */
    private void прочь(BoryaEntity who) {
        class_1308 стрелок = who.враги().стрелок(who);
        // Cover is searched only when a shooter exists; cover wins over plain flight.
        class_2338 укрытие = стрелок != null ? укрытие(who, стрелок) : null;
        if (укрытие != null) {
            McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u0441\u0442\u0440\u0435\u043b\u044f\u044e\u0442 \u2014 \u0432 \u0443\u043a\u0440\u044b\u0442\u0438\u0435 {}",
                    укрытие.method_23854());
            Remark.сказать(who, Lines.БОЙ_СТРЕЛЯЕТ, this);
            моб = стрелок;
            наШаг(Step.УКРЫТИЕ);
            тиков = 0;
            спокойноС = -1L;
            who.безЛопаты(true);
            who.удирает(true);
            послать(who, укрытие);
            return;
        }
        // Flees from the remembered mob while it passes method_5805, else from the current
        // targeter; with neither, the task ends.
        class_1308 от = моб != null && моб.method_5805() ? моб : who.враги().нацелился(who);
        if (от == null) {
            кончить(who);
            return;
        }
        моб = от;
        наШаг(Step.ПРОЧЬ);
        тиков = 0;
        // Picks a target about 14 blocks away from the mob, shifted by прочьСдвиг; with no target
        // it is cornered.
        class_2338 цель = прочьОт(who, от, 14.0, прочьСдвиг);
        who.безЛопаты(true);
        who.удирает(true);
        // Records when this flight began.
        прочьВ = who.method_37908().method_8510();
        if (цель != null) {
            загнан = false;
            глядетьНа(who, null);
            послать(who, цель);
        } else {
            некуда(who);
        }
    }

    /** Cornered: box, then burrow; failing both, stands and watches the mob. */
    private void некуда(BoryaEntity who) {
        class_3218 мир = (class_3218) who.method_37908();
        // Keeps the old cornered flag before setting it, so the log below appears once per
        // cornering.
        boolean был = загнан;
        загнан = true;
        куда = null;
        if (вКоробку(who, мир,
                моб != null && моб.method_5805() ? моб : who.враги().нацелился(who), false)) {
            return;
        }
        // The burrow is tried only after нораСноваВ, and a success flags that the burrow should be
        // announced.
        if (мир.method_8510() >= нораСноваВ && зарыться(who, мир, false)) {
            сказатьЗарылся = true;
            return;
        }
        // Neither worked: it stops fleeing and stays in place.
        who.удирает(false);
        if (!был) {
            McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u0431\u0435\u0436\u0430\u0442\u044c \u043f\u0440\u043e\u0447\u044c \u043d\u0435\u043a\u0443\u0434\u0430, \u0437\u0430\u0440\u044b\u0442\u044c\u0441\u044f \u043d\u0435\u0433\u0434\u0435 \u2014 \u0441\u0442\u043e\u044e, \u0433\u043b\u044f\u0436\u0443 \u043d\u0430 \u043d\u0435\u0433\u043e");
        }
    }

    /*
     * Handles fleeing, hiding and asking to be escorted home: each state handler runs per tick, reads
     * the enemy list, the ears and the world, and then moves the entity with послать or прочь,
     * switches phase through наШаг, or ends with спасся or кончить. Fields such as шаг, моб, тиков,
     * куда, спокойноС, прочьВ and прочьСдвиг carry state between ticks. A handler that starts a phase
     * sets моб and resets тиков before later ticks read them. The static helpers прочьОт, укрытие and
     * вызыватель only compute cells or threats and leave task state alone.
     */

    /** Когда последний раз искал, куда отойти. */
    private long прочьВ;

    /** Бежит от моба, пока тот не отстанет; загнанный — смотрит на него и ищет, куда ещё отойти. */
    private void убегает(BoryaEntity who) {
        long now = who.method_37908().method_8510();
        class_1308 enemy = who.враги().нацелился(who);
        // Calm means nothing targets the entity and it is either unhurt or has no enemy within 16
        // blocks. The start tick is stored once, and спасся fires after спокойно(who) ticks
        // without a break.
        if (enemy == null && (!who.ранен() || who.враги().ближний(who, 16.0) == null)) {
            if (спокойноС < 0) спокойноС = now;
            if (now - спокойноС >= спокойно(who)) спасся(who);
            return;
        }
        // Any threat clears the calm streak, so the waiting period starts over.
        спокойноС = -1L;
        // Моб ещё далеко — сначала пробует спрятаться в коробку или залезть на столб.
        if (enemy != null && who.method_24828() && enemy.method_5739(who) >= 8.0
                && (вКоробку(who, (class_3218) who.method_37908(), enemy, true)
                || наСтолб(who, (class_3218) who.method_37908(), enemy))) {
            return;
        }
        // думает means it is walking but the route is still empty, so the path is not built yet.
        boolean идёт = идёт(who);
        boolean думает = идёт && who.getRoute().isEmpty();
        if (идёт && !думает) прочьСдвиг = 0;    // маршрут построен — веер снова с начала

        // Falls back to the nearest enemy within 16 blocks, so a hurt entity still reacts to a mob
        // that is not targeting it.
        class_1308 злой = enemy != null ? enemy : who.враги().ближний(who, 16.0);
        boolean вплотную = злой != null && злой.method_5739(who) < 4.0;
        // Стоит не там, куда шёл, а моб вплотную — дальше идти некуда.
        if (!идёт && !загнан && вплотную && куда != null
                && who.method_19538().method_1022(class_243.method_24955(куда)) > 1.6) {
            // некуда may change шаг. Flight continues here only if it chose ПРОЧЬ.
            некуда(who);
            if (шаг != Step.ПРОЧЬ) return;
        }
        // Загнан: раз в секунду пробует выбраться, а пока смотрит на моба.
        if (загнан && вплотную) {
            if (now - прочьВ >= 20L) { прочьВ = now; некуда(who); if (шаг != Step.ПРОЧЬ) return; }
            // Looks at the enemy only when method_6057 holds for it. Otherwise it just waits.
            if (who.method_6057(злой)) { Gaze.глазами(who, злой); глядит = злой; }
            return;
        }

        // Стоит — ищет, куда отойти, раз в секунду; маршрут не строится — пробует следующий сдвиг,
        // всё реже, но не реже раза в четыре секунды.
        if (!идёт && now - прочьВ >= 20L
                || думает && now - прочьВ >= Math.min(ПРОЧЬ_ДУМАЕТ_ДО, ПРОЧЬ_ДУМАЕТ << прочьСдвиг)) {
            // Moves to the next fan angle and wraps to 0 after the ninth.
            if (думает) прочьСдвиг = (прочьСдвиг + 1) % ПРОЧЬ_ВЕЕР.length;
            моб = enemy != null ? enemy : моб;
            прочь(who);
        }
    }

    /**
     * Взрыв рядом во время боя. Рванул знакомый крипер и опасности больше нет — бой кончен,
     * {@code true}. Иначе Боря вздрагивает и продолжает, {@code false}.
     */
    private boolean грохнуло(BoryaEntity who, class_3218 мир) {
        long now = мир.method_8510();
        Ears.Noise взрыв = who.уши().найти(now, з -> з.это(class_5712.field_28178));
        if (взрыв == null) return false;
        // The fight counts as over only if the blast came from a class_1548 whose method_5667 id
        // the enemies remember, Boom reports no danger nearby, and claims is false.
        if (взрыв.кто() instanceof class_1548 && who.враги().помнит(взрыв.кто().method_5667())
                && !Boom.опасноРядом(who) && !claims(who)) {
            McFriend.LOGGER.info(
                    "Боря: рванул крипер, больше никого — гляну, где рванул ({})", шаг.label);
            // A player within 16 blocks gets послеДраки. With nobody near, the entity calls
            // пронесло instead.
            class_1657 ты = игрок(who, 16.0);
            if (ты != null) who.послеДраки(ты);
            else who.пронесло();
            who.враги().забытьДраку();
            // true tells the caller the task has already ended this tick.
            кончить(who);
            return true;
        }
        // Takes exactly this noise (matched by identity) out of the ears before flinching.
        who.уши().взять(now, з -> з == взрыв);
        McFriend.LOGGER.info(
                "Боря: грохнуло в бою — вздрогнул ({})", шаг.label);
        Boom.вздрогнутьВБою(who, взрыв.где());
        return false;
    }

    /** Шипящий крипер рядом, а убежать не успеть — встаёт и закрывается щитом, если умеет. */
    private boolean щитОтКрипера(BoryaEntity who) {
        class_1308 крипер = who.враги().шипит(who, 6.0);
        // A shield is raised unless the source is a class_1548 that Fight.успеет says it can
        // outrun. It also needs Снаряжение to allow a shield and достатьЩит to succeed. A source that is
        // not class_1548 always fails the first check.
        if (крипер != null && !(крипер instanceof class_1548 к && Fight.успеет(who, к))
                && Снаряжение.умеетЩит(who) && who.снаряжение().достатьЩит(who)) {
            // Stops walking so it braces in place.
            if (идёт(who)) who.stop();
            Fear.телом(who, крипер);
            who.eyes().смотреть(крипер);
            who.поднятьЩит(); return true;
        }
        // Every tick without these conditions lowers the shield, so it never stays raised after
        // the threat.
        who.опуститьЩит(); return false;
    }

    /** Начинает уходить от шипящего крипера. */
    private void отКрипера(BoryaEntity who, class_1308 крипер) {
        McFriend.LOGGER.info("Боря: крипер шипит в {} бл — прочь",
                String.format(Locale.ROOT, "%.1f", крипер.method_5739(who)));
        наШаг(Step.ОТ_КРИПЕРА);
        моб = крипер;
        тиков = 0;
        Remark.сказать(who, Lines.БОЙ_КРИПЕР, this);
        who.безЛопаты(true);
        who.удирает(true);
        who.eyes().отпустить();
        отКрипераНоги(who, крипер);
    }

    private void отКрипераНоги(BoryaEntity who, class_1308 крипер) {
        // Aims 11 blocks away starting from the fan's first angle. With null it stays put until
        // отКрипера retries once it has stopped.
        class_2338 цель = прочьОт(who, крипер, 11.0, 0);
        if (цель != null) послать(who, цель);
    }

    /** Уходит, пока крипер близко и шипит; потом бежит от того, кто нацелился, или считает себя спасённым. */
    private void отКрипера(BoryaEntity who) {
        class_1308 крипер = моб;
        // Counts as far when the mob is gone, fails method_5805, or is 8 or more blocks away.
        boolean far = крипер == null || !крипер.method_5805() || крипер.method_5739(who) >= 8.0;
        // While the creeper is close, hissing and within the first 120 ticks, it only re-sends
        // itself when it has stopped and можноСлать allows.
        if (!far && Enemies.шипит(крипер) && тиков <= ОТ_КРИПЕРА_ТИКОВ) {
            if (!идёт(who) && можноСлать(who)) отКрипераНоги(who, крипер);
            return;
        }
        // Afterwards it flees a different targeting mob first, or the same creeper if Threat says
        // it aims at this entity and is still close. Otherwise it counts itself safe.
        class_1308 нацелился = who.враги().нацелился(who);
        if (нацелился != null && нацелился != крипер) {
            бежать(who, нацелился, null);
        } else if (крипер != null && крипер.method_5805() && Threat.наКого(крипер) == who && !far) {
            бежать(who, крипер, null);
        } else {
            спасся(who);
        }
    }

    /** На сколько блоков отходить от вызывателя. */
    private double отВызывателяДаль = ВЫЗЫВАТЕЛЬ_ДАЛЬ;
    /** Тик последнего удара, уже учтённого при отходе от вызывателя. */
    private int отВызывателяУдар;
    static final double СБОКУ = 2.0;
    static final double СТОИШЬ_РЯДОМ = 3.0;
    static final double ТЫ_ИДЁШЬ = 0.04;
    private class_243 провожуБыл;
    private long провожуБылВ;
    private class_243 провожуШёл;
    static final double НЕ_ТУДА = 16.0;
    static final double ПРОВОДЫ_БЕГОМ = 6.0;

    /** Ближайший живой вызыватель с целью в 22 блоках, за которого Боря не возьмётся. */
    static class_1308 вызыватель(BoryaEntity who) {
        class_1308 ближний = null; double ближе = Double.MAX_VALUE;
        // The box is inflated by 22. The loop also checks the real distance, since box corners
        // reach farther.
        for (class_1564 м : who.method_37908().method_8390(class_1564.class,
                who.method_5829().method_1014(ВЫЗЫВАТЕЛЬ_ДОСТАЁТ), м1 -> м1.method_5805() && м1.method_5968() != null)) {
            double д = м.method_5739(who);
            // Skips mobs that Fight.возьмётся would fight, so only avoided ones are returned.
            if (д <= ВЫЗЫВАТЕЛЬ_ДОСТАЁТ && д < ближе && !Fight.возьмётся(who, м)) { ближний = м; ближе = д; }
        }
        return ближний;
    }

    /** Начинает отходить от вызывателя. */
    private void отВызывателя(BoryaEntity who, class_1308 м) {
        // Only on first entry: reset the distance and note the current hit value, so an old hit is
        // not counted again.
        if (шаг != Step.ОТ_ВЫЗЫВАТЕЛЯ) {
            отВызывателяДаль = ВЫЗЫВАТЕЛЬ_ДАЛЬ;
            отВызывателяУдар = who.method_6117();
            McFriend.LOGGER.info("Боря: вызыватель в {} бл — отхожу от клыков",
                    String.format(Locale.ROOT, "%.1f", м.method_5739(who)));
        }
        наШаг(Step.ОТ_ВЫЗЫВАТЕЛЯ);
        моб = м;
        тиков = 0;
        who.удирает(true);
        who.eyes().отпустить();
        отВызывателяНоги(who, м);
    }

    private void отВызывателяНоги(BoryaEntity who, class_1308 м) {
        // Remaining distance plus 2, at least 4. With Даль 26 and the mob 10 away it asks for 18.
        // With the mob 25 away, max(4, 3) gives 4.
        double ещё = Math.max(4.0, отВызывателяДаль - м.method_5739(who) + 2.0);
        class_2338 цель = прочьОт(who, м, ещё, 0);
        if (цель != null) послать(who, цель);
    }

    /**
     * Держится от вызывателя на расстоянии: задели клыки — отходит ещё дальше, отошёл — стоит и
     * смотрит. Вызывателя не стало — дело кончено.
     */
    private void отходитОтВызывателя(BoryaEntity who) {
        Enemies враги = who.враги();
        // A hissing creeper within 8 blocks takes priority over the вызыватель.
        class_1308 крипер = враги.шипит(who, 8.0);
        if (крипер != null) { отКрипера(who, крипер); return; }
        class_1308 другой = вызыватель(who);
        if (другой != null) моб = другой;
        class_1308 м = моб;
        // Ends when the mob is not class_1564, fails method_5805, is in another world, is beyond
        // 48 blocks, or has no target and is beyond 22.
        if (!(м instanceof class_1564 вызыватель) || !вызыватель.method_5805()
                || вызыватель.method_37908() != who.method_37908()
                || вызыватель.method_5739(who) > ВЫЗЫВАТЕЛЬ_ЗАБЫТЬ
                || (вызыватель.method_5968() == null && вызыватель.method_5739(who) > ВЫЗЫВАТЕЛЬ_ДОСТАЁТ)) {
            McFriend.LOGGER.info("Боря: вызывателя не стало — дальше как было");
            who.удирает(false);
            кончить(who); return;
        }
        // Новый удар от вызывателя — отойти на 8 блоков дальше, но не больше чем на 42.
        if (who.method_6117() != отВызывателяУдар && who.method_6065() instanceof class_1564) {
            отВызывателяУдар = who.method_6117();
            // Successive hits go 26, 34, 42, then stay at 42.
            отВызывателяДаль = Math.min(ВЫЗЫВАТЕЛЬ_НЕ_ДАЛЬШЕ, отВызывателяДаль + 8.0);
            McFriend.LOGGER.info("Боря: клыки задели и тут — отхожу дальше, на {} бл", (int) отВызывателяДаль);
            who.удирает(true);
            отВызывателяНоги(who, вызыватель);
            return;
        }
        // Being within 2 blocks of the wanted distance counts as arrived. It stops and watches.
        if (вызыватель.method_5739(who) >= отВызывателяДаль - 2.0) {
            if (идёт(who)) who.stop();
            who.удирает(false);
            who.eyes().смотреть(вызыватель);
            return;
        }
        // Still too close and standing, so it sends itself again.
        if (!идёт(who) && можноСлать(who)) {
            who.удирает(true);
            отВызывателяНоги(who, вызыватель);
        }
    }

    /**
     * Клетка на земле в {@code даль} блоках от {@code от}, в сторону от него; перебирает сдвиги веера,
     * начиная с {@code сдвиг}, потом пробует 0.7 расстояния. {@code null} — не нашлось.
     */
    static class_2338 прочьОт(BoryaEntity who, class_1308 от, double даль, int сдвиг) {
        // Стоят в одной точке — направление случайное.
        double dx = who.method_23317() - от.method_23317(), dz = who.method_23321() - от.method_23321();
        // When the two points are closer than 0.01, atan2 gives no useful angle, so a random angle
        // is used.
        double угол = Math.hypot(dx, dz) < 0.01
                ? who.method_59922().method_43058() * Math.PI * 2 : Math.atan2(dz, dx);
        // Tries the full distance first and then 0.7 of it. With 11 that is 11 and then 7.7.
        for (double сколько : new double[] { даль, даль * 0.7 }) {
            // Starting from сдвиг skips fan angles that already failed on earlier retries.
            for (int i = сдвиг; i < ПРОЧЬ_ВЕЕР.length; i++) {
                double куда = угол + ПРОЧЬ_ВЕЕР[i];
                int x = class_3532.method_15357(who.method_23317() + Math.cos(куда) * сколько);
                int z = class_3532.method_15357(who.method_23321() + Math.sin(куда) * сколько);
                class_2338 клетка = Spots.ground(who.method_37908(), x, z,
                        who.method_31478(), 8, 8, who.method_17682());
                // Keeps only cells at least сколько - 1 from the mob, e.g. 10 for 11. This rejects
                // cells that Spots.ground snapped back toward it.
                if (клетка != null && class_243.method_24955(клетка).method_1022(от.method_19538()) >= сколько - 1.0)
                    return клетка;
            }
        }
        return null;
    }

    /** Ближайшая клетка в 10 блоках, где стрелок не видит ни головы, ни середины Бори. */
    private static class_2338 укрытие(BoryaEntity who, class_1308 стрелок) {
        class_2338 лучше = null; double ближе = Double.MAX_VALUE;
        class_243 глаза = стрелок.method_33571();
        for (int dx = -10; dx <= 10; dx++)
            for (int dz = -10; dz <= 10; dz++) {
                // Squared distance. Values over 100 fall outside a radius of 10.
                double даль = dx * dx + dz * dz;
                if (даль > 100 || даль >= ближе) continue;    // не дальше уже найденного
                class_2338 клетка = Spots.ground(who.method_37908(), who.method_31477() + dx,
                        who.method_31479() + dz, who.method_31478(), 3, 3, who.method_17682());
                if (клетка == null) continue;
                if (class_243.method_24955(клетка).method_1022(стрелок.method_19538()) < 4.0) continue; // под носом у стрелка
                class_243 низ = class_243.method_24955(клетка);
                // Both the eye height (method_5751) and half the height must be hidden. A cell
                // hidden at only one of them is rejected.
                if (!закрыто(who, глаза, низ.method_1031(0, who.method_5751(), 0), стрелок)
                        || !закрыто(who, глаза, низ.method_1031(0, who.method_17682() * 0.5, 0), стрелок)) continue;
                ближе = даль; лучше = клетка;
            }
        return лучше;
    }

    /** Есть ли блок между {@code от} и {@code до}. */
    private static boolean закрыто(BoryaEntity who, class_243 от, class_243 до, class_1308 стрелок) {
        // A raycast from the shooter's eyes that ignores the shooter itself. Any result type other
        // than field_1333 means something is in the way.
        return who.method_37908().method_17742(new class_3959(от, до,
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, стрелок)).method_17783()
                != class_239.class_240.field_1333;
    }

    /** Сидит в укрытии от стрелка; раз в секунду ищет укрытие получше, пока не станет спокойно. */
    private void вУкрытии(BoryaEntity who) {
        long now = who.method_37908().method_8510();
        class_1308 стрелок = who.враги().стрелок(who);
        class_1308 нацелился = who.враги().нацелился(who);
        if (нацелился != null && нацелился.method_5739(who) < 3.0) {   // вплотную — не стреляет, а бьёт
            моб = нацелился; прочь(who); return;
        }
        if (стрелок == null && нацелился == null) {
            if (спокойноС < 0) спокойноС = now;
            if (now - спокойноС >= спокойно(who)) спасся(who);
            return;
        }
        спокойноС = -1L;
        // Rechecks cover only while standing and when тиков is a multiple of 20.
        if (стрелок != null && !идёт(who) && тиков % 20 == 0) {
            class_2338 другое = укрытие(who, стрелок);
            // Ignores a result equal to the current target so it does not re-send to the same
            // cell.
            if (другое != null && !другое.equals(куда)) {
                who.удирает(true);
                послать(who, другое);
            }
        }
        // Once stopped, it drops the fleeing flag and watches the shooter, or the targeting mob if
        // there is no shooter.
        if (!идёт(who)) {
            who.удирает(false);
            глядетьНа(who, стрелок != null ? стрелок : нацелился);
        }
    }

    /**
     * Выкапывается из норы и решает, что дальше: сразу идти с тобой, идти за тобой, бежать домой
     * самому или просить проводить.
     */
    private void выкапывается(BoryaEntity who, class_3218 мир) {
        // If the burrow cannot be opened yet, it lies down and tries again on a later tick.
        if (!Burrow.открыть(who, мир, this)) { лечь(who); return; }
        лёжа = false;
        who.method_18380(class_4050.field_18076);
        // One-shot flag, cleared here so a later dig-out does not start walking at once.
        if (сразуИдём) {
            сразуИдём = false;
            who.проводить(BoryaEntity.EscortState.ПРОВОЖАЮТ);
            McFriend.LOGGER.info("Боря: позвал колесом у норы — выкопался, идём");
            Remark.сказать(who, Lines.БОЙ_ПОШЛИ, this);
            проводыНачались(who);
            провожают(who);
            return;
        }
        class_1657 рядом = игрок(who, 7.0);
        // Follow mode with a player within 7 blocks skips the escort request.
        if (who.switched("ходить за мной") && рядом != null) { вылезКТебе(who, мир, рядом); return; }
        // With no home, доДома is Double.MAX_VALUE, so this never passes and it asks instead.
        if (доДома(who) <= домСам && домойСам(who, мир)) {
            McFriend.LOGGER.info("Боря: ночью в норе — ты пришёл, дом близко, бегу домой сам");
            Remark.сказать(who, Lines.БОЙ_ИЗ_НОРЫ_ДОМОЙ, this);
            return;
        }
        who.проводить(BoryaEntity.EscortState.ПРОСИТ);
        наШаг(Step.ПРОСИТ);
        тиков = 0;
        McFriend.LOGGER.info("Боря: ночью в норе — ты пришёл, выкопался, прошу {}",
                who.дом().дом() != null ? "проводить" : "с тобой");
        // Если бросили — сначала говорит об этом; не сказалось — просит как обычно.
        if (!who.бросили() || !Remark.сказать(who, Lines.БОЙ_БРОСИЛ, this)) {
            Remark.сказать(who, who.дом().дом() != null
                    ? Lines.БОЙ_ПРОВОДИ : Lines.БОЙ_С_ТОБОЙ, this);
        }
    }

    /** Ждёт ответа, проводишь ли; ушёл без ответа — ночью зарывается обратно, днём дело кончено. */
    private void просит(BoryaEntity who, class_3218 мир) {
        // A threat interrupts the request. проситьСнова remembers to ask again after it.
        if (бежатьЕсли(who)) { проситьСнова = true; return; }
        // At night with nobody in the game it just keeps waiting.
        if (мир.method_23886() && никогоВИгре(мир)) return;
        class_1657 ты = игрок(who, 24.0);
        if (мир.method_23886() && ты != null) {
            Gaze.глазами(who, ты);
            String ответ = who.ответПроводить();
            // Answers other than these two keep the request open for the next tick.
            if ("провожу".equals(ответ)) {
                who.проводить(BoryaEntity.EscortState.ПРОВОЖАЮТ);
                McFriend.LOGGER.info("Боря: «Провожу» — идём домой");
                Remark.сказать(who, Lines.БОЙ_ПОШЛИ, this);
                проводыНачались(who);
                провожают(who);
            } else if ("не_провожу".equals(ответ)) {
                who.проводить(BoryaEntity.EscortState.НЕТ);
                who.отказалиПроводить(true);
                McFriend.LOGGER.info("Боря: «Нет» — зарываюсь обратно до утра");
                Remark.сказать(who, Lines.БОЙ_НЕ_ПРОВОДИЛ, this);
                вНору(who, мир, false);
            }
            return;
        }
        // Reached by day, or at night with no player within 24 blocks.
        who.проводить(BoryaEntity.EscortState.НЕТ);
        if (мир.method_23886()) {
            McFriend.LOGGER.info("Боря: ты ушёл, не ответив — зарываюсь обратно");
            вНору(who, мир, false);
        } else {
            кончить(who);
        }
    }

    // --- проводы: пешком до дома ---

    /** Сколько было до дома, когда начали провожать. */
    private double доДомаВНачале = -1;
    private boolean неТудаСказал;
    private HomeMemory.Home домПроводов;
    /** Тик, когда начались проводы. */
    private long проводыС;
    static final int ПО_ДОРОГЕ_НЕ_РАНЬШЕ = 600;
    private static final double У_ДОМА = 24.0;
    static final int ДРАЛСЯ = 100;

    /** Сидит ли Боря сейчас в норе или в коробке. */
    public static boolean вНоре(BoryaEntity who) {
        // Both the burrow and the box phases count as sitting inside.
        return who.tasks().current() instanceof Foe дело
                && (дело.шаг == Step.В_НОРЕ || дело.шаг == Step.В_КОРОБКЕ);
    }

    private void проводыНачались(BoryaEntity who) {
        // Stores the starting distance and tick, and clears неТудаСказал, at the start of each
        // escort.
        доДомаВНачале = доДома(who);
        неТудаСказал = false;
        проводыС = who.method_37908().method_8510();
    }

    /** Расстояние до дома по горизонтали; дома нет — {@link Double#MAX_VALUE}. */
    private static double доДома(BoryaEntity who) {
        HomeMemory.Home дом = who.дом().дом();
        return дом == null ? Double.MAX_VALUE
                : Math.hypot(who.method_23317() - дом.x(), who.method_23321() - дом.z());
    }

    private static boolean домЦел(HomeMemory.Home дом) {
        // A remembered home counts only if its вероятность is above 0 or ночует is set.
        return дом != null && (дом.вероятность() > 0 || дом.ночует());
    }

    /** В мире нет ни одного игрока. */
    private boolean никогоВИгре(class_3218 мир) {
        return мир.method_18456().isEmpty();
    }

    /** Ты бил злого не дольше {@link #ДРАЛСЯ} тиков назад. */
    private boolean тыДрался(class_1657 ты) {
        return ты.method_6052() instanceof class_1308 && ты.field_6012 - ты.method_6083() <= ДРАЛСЯ;
    }

    /** Начинает проводы: идёт домой рядом с тобой. */
    private void провожают(BoryaEntity who) {
        наШаг(Step.ПРОВОЖАЮТ);
        тиков = 0;
        провожуБыл = null;
        провожуШёл = null;
        вольно(who);
        McFriend.LOGGER.info("Боря: проводы — иду с тобой");
    }

    /**
     * Идёт домой с тобой. Злые — как без проводов; утро, ты лёг или ушёл дальше {@link #У_ДОМА} —
     * проводы кончены; уже дома — спасибо, дом ближе {@link #домСамПроводы} — дальше сам; иначе
     * держится сбоку от тебя, а стоишь — стоит рядом.
     */
    private void провожаешь(BoryaEntity who, class_3218 мир) {
        if (бежатьЕсли(who)) return;
        class_1308 от = пятиться(who);
        if (от != null) { пятиться(who, от); return; }
        class_1657 ты = игрок(who, У_ДОМА);
        if (!мир.method_23886() || ты == null || ты.method_6113()) {
            McFriend.LOGGER.info("Боря: проводы кончились — {}",
                    !мир.method_23886() ? "утро" : ты == null ? "ты ушёл" : "ты лёг");
            who.проводить(BoryaEntity.EscortState.НЕТ);
            if (!мир.method_23886()) Remark.сказать(who, Lines.БОЙ_УТРО, this);
            кончить(who);
            return;
        }
        long сейчас = мир.method_8510();
        HomeMemory.Home дом = who.дом().дом();
        if (домЦел(дом)) {
            // A home recognised or moved on the way restarts the wrong-way measure from here.
            if (домПроводов == null || дом.x() != домПроводов.x() || дом.z() != домПроводов.z()) {
                доДомаВНачале = доДома(who);
                неТудаСказал = false;
            }
            домПроводов = дом;
            if (доДома(who) <= домСамПроводы) {
                boolean дома = домРядом(who, мир).contains(who.method_24515());
                if (дома || домойСам(who, мир)) {
                    McFriend.LOGGER.info("Боря: проводы — {}", дома ? "дошли, я дома" : "дом близко, дальше сам");
                    who.проводить(BoryaEntity.EscortState.НЕТ);
                    Remark.сказать(who, дома ? Lines.БОЙ_ДОШЛИ : Lines.БОЙ_ДАЛЬШЕ_САМ, this);
                    if (дома) кончить(who);
                    return;
                }
            }
            if (!неТудаСказал && доДома(who) > доДомаВНачале + НЕ_ТУДА)
                неТудаСказал = Remark.сказать(who, Lines.БОЙ_НЕ_ТУДА, this);
        }
        // Enemies in sight with nobody to run from: warned about, but not right after the start.
        if (сейчас - проводыС >= ПО_ДОРОГЕ_НЕ_РАНЬШЕ && who.враги().ближний(who, БЛИЗКИЙ) != null)
            Remark.сказать(who, Lines.БОЙ_ПО_ДОРОГЕ, this);
        // Every 10 ticks: are you walking (faster than ТЫ_ИДЁШЬ a tick), and which way.
        if (провожуБыл == null || сейчас - провожуБылВ >= 10) {
            class_243 прошёл = провожуБыл == null ? class_243.field_1353 : ты.method_19538().method_1020(провожуБыл);
            провожуШёл = прошёл.method_37267() > ТЫ_ИДЁШЬ * (сейчас - провожуБылВ) ? прошёл : null;
            провожуБыл = ты.method_19538();
            провожуБылВ = сейчас;
        }
        double даль = ты.method_5739(who);
        who.hurry(даль > ПРОВОДЫ_БЕГОМ);
        // You stand and he is close: he stands and looks at you instead of circling round you.
        if (провожуШёл == null && даль <= СТОИШЬ_РЯДОМ) {
            if (идёт(who)) who.stop();
            Gaze.глазами(who, ты);
            return;
        }
        if (!можноСлать(who)) return;
        // Walking: the spot СБОКУ to the side of your way, on his side; standing: next to you.
        class_2338 место;
        if (провожуШёл == null) место = рядомСТобой(who, ты, СБОКУ);
        else {
            double бx = -провожуШёл.field_1350 / провожуШёл.method_37267();
            double бz = провожуШёл.field_1352 / провожуШёл.method_37267();
            double с = (who.method_23317() - ты.method_23317()) * бx + (who.method_23321() - ты.method_23321()) * бz < 0
                    ? -СБОКУ : СБОКУ;
            место = Spots.ground(мир, class_3532.method_15357(ты.method_23317() + бx * с),
                    class_3532.method_15357(ты.method_23321() + бz * с), ты.method_31478(), 1, 1, who.method_17682());
        }
        if (место == null) место = ты.method_24515();
        if (!идёт(who) || куда == null || место.method_10262(куда) > 2.25) послать(who, место);
    }
}
