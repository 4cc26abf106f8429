/*
 * Runs one helper entity's fight with hostile mobs as a task. `claims` decides each tick whether
 * to take over, `begin` draws a weapon and picks a target, and `tick` walks a fixed priority
 * chain: bow, class_1548 handling, sidestepping arrows, keeping several enemies in front of a
 * shield, crowd spacing, jumping, approaching and finally striking. `победил` and `бросил` end a
 * fight, `забыть` resets per-fight state, and `end` records whether another task knocked the fight
 * off. Static maps keep damage, credit and fight times across instances and are filled only after
 * `register` hooks the damage and death events.
 */
package net.jalvetra.friend.task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.debug.ActionLog;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.meter.Tiredness;
import net.jalvetra.friend.move.Terrain;
import net.jalvetra.friend.skills.FightProgress;
import net.jalvetra.friend.skills.OpenSkills;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1439;
import net.minecraft.class_1548;
import net.minecraft.class_1569;
import net.minecraft.class_1657;
import net.minecraft.class_1665;
import net.minecraft.class_1675;
import net.minecraft.class_1764;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2616;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_5134;
import net.minecraft.class_5354;

/**
 * Драка Бори со злыми мобами: ближний бой, лук, щит, уклонение от стрел,
 * отскок от крипера и работа против толпы.
 */
public final class Fight implements Task {

    /**
     * Value handed out by `rank()`; nothing else in this class reads it.
     */
    static final int RANK = 56;

    /** Драться, даже если навык боя ещё не открыт. */
    public static boolean всегда = false;

    /** Тег, при котором Боря не дерётся. */
    public static final String БЕЗ_ДРАКИ = "mcfriend.без_драки";

    /** Урон голой рукой. */
    static final float КУЛАК = 2.0f;

    /** Дальность удара. */
    static final double ДОСТАТЬ = 2.6;
    /** Тиков между ударами. */
    static final int УДАР_КАЖДЫЕ = 12;

    /** Тиков отхода после удара. */
    static final int ОТХОД = 8;

    /** Насколько далеко берёт того, кто нацелился на Борю. */
    static final double НА_БОРЮ = 16.0;

    /** Насколько далеко ищет игрока и тех, кто на него напал. */
    public static final double НА_ТЕБЯ = 32.0;

    /** Дальше цель не держит. */
    static final double ДЕРЖИТ = 40.0;

    /** Столько тиков не может достать цель — бросает. */
    static final int НЕ_ДОСТАЛ = 200;

    /** Столько тиков не берётся за драку после того, как бросил. */
    static final int ПОСЛЕ_БРОСИЛ = 100;

    /** Столько тиков держит цель, которая ни на кого не нацелена. */
    static final int ДЕРЖИТ_БЕЗ_ЦЕЛИ = 30;

    /** Не чаще этого меняет цель на более близкую. */
    static final int СМЕНА_ЦЕЛИ = 20;

    /**
     * Distance band for the bow in `луком`: below 5 or above 16 blocks the bow is put away and
     * melee logic runs instead.
     */
    private static final double ЛУК_БЛИЖЕ = 5.0;
    private static final double ЛУК_ДАЛЬШЕ = 16.0;
    /**
     * `ЛУК_НАТЯГ` is how many ticks the draw must last before `выстрел` fires. `ЛУК_ПАУЗА` is
     * added to `готовВ` after a shot, so the next draw can start 10 ticks later.
     */
    private static final int ЛУК_НАТЯГ = 20;
    private static final int ЛУК_ПАУЗА = 10;
    /**
     * Inaccuracy passed to `method_7485` when the arrow is launched.
     */
    private static final float ЛУК_РАЗБРОС = 2.0f;
    /**
     * Amount credited to `мойУрон` for every shot, whether or not the arrow hits.
     */
    private static final float ЛУК_УРОН = 3.0f;

    /**
     * Thresholds on the enemy's `method_6048` draw ticks in `уклоняется`. From 4 ticks a sidestep
     * onto a step may start, and from 12 ticks a sidestep on flat ground.
     */
    private static final int ВБОК_С_ТИКА = 12;
    private static final int ВБОК_С_ТИКА_НА_СТУПЕНЬКУ = 4;
    /**
     * Each time the sidestep is armed, `вбокДо` moves to 5 ticks ahead, so the dodge lasts at
     * least that long after the last trigger.
     */
    private static final int ВБОК_ПОСЛЕ = 5;
    /**
     * Distance at which the dodge has no forward part. `вперёд` = clamp((distance − 5) / 4, −0.5,
     * 1): at 3 blocks it is −0.5 (a slight backing off), at 7 it is 0.5, and at 9 or more it is 1.
     */
    private static final double ВБОК_ПРЯМО = 5.0;
    /**
     * Sidestep speed handed to `ходом` is 0.28 / (2.158 × movement attribute). With an attribute
     * of 0.25 that is 0.28 / 0.5395 ≈ 0.52. `ХОД_ЗА_ТИК` also scales a mob's expected step in
     * `шагКБоре`.
     */
    private static final double ВБОК_ЗА_ТИК = 0.28;
    private static final double ХОД_ЗА_ТИК = 2.158;
    /**
     * The arrow spawns 0.5 blocks horizontally toward the target and 0.2 below the `method_23320`
     * height.
     */
    private static final double ЛУК_ВПЕРЁД = 0.5;
    private static final double ЛУК_НИЖЕ_ГЛАЗ = 0.2;
    /**
     * `ОТСКОК` is the length of a retreat from a class_1548. `ОТСКОК_ТИКОВ` is how long after
     * hitting one `сКрипером` keeps retreating instead of closing in again.
     */
    private static final double ОТСКОК = 8.0;
    private static final int ОТСКОК_ТИКОВ = 30;
    /** Ближе этого шипящий крипер опасен. */
    private static final double КРИПЕР_ОПАСНО = 6.0;
    /**
     * Used by `успеет`: the assumed running speed per tick and a fixed number of start-up ticks
     * added before running.
     */
    private static final double БЕГОМ_ЗА_ТИК = 0.28;
    private static final int РАЗБЕГ = 3;
    /**
     * Used by `вЯме`: how many blocks ahead to probe, and how many blocks higher ground counts as
     * a wall.
     */
    private static final int ЯМА_СМОТРИТ = 6;
    private static final int ЯМА_ВЫШЕ = 2;
    /**
     * Knockback strength passed to `method_6005` when a melee hit on a class_1548 lands.
     */
    private static final double КРИПЕР_ОТБРОС = 0.5;

    /**
     * Tick until which `сКрипером` keeps retreating after a hit on a class_1548, set in `ударить`.
     */
    private long отскокДо;

    /**
     * Radius within which a non-ranged mob makes `подойти` raise the shield. In `держатьСпереди`
     * it is also the radius within which mobs not targeting this entity still count.
     */
    private static final double ЩИТ_ВБЛИЗИ = 4.0;
    /**
     * In `считатьЗаСпиной`, tracking stops once more than 40 ticks pass with neither
     * `Foe.заСпиной` nor `Foe.бежитКТебе` true.
     */
    private static final int НЕ_К_ТЕБЕ_ПОСЛЕ = 40;
    /**
     * In `задел`, the next graze is scheduled 60 plus a random 0..40 ticks ahead, because
     * `method_43048(41)` is exclusive of 41. That gives 60 to 100 ticks.
     */
    static final int ЗАДЕВАЕТ_ОТ = 60;
    static final int ЗАДЕВАЕТ_РАЗБРОС = 40;
    /**
     * A pre-fight line is said at most once per 300 ticks. It is scheduled 10 ticks after `begin`.
     */
    static final int ФРАЗА_НЕ_ЧАЩЕ = 300;
    static final int ФРАЗА_ЧЕРЕЗ = 10;
    /**
     * Minimum ticks between changes of `наКого` in `вражда`. It is 20 instead of 100 when the
     * nearest player is within 3 blocks.
     */
    static final int ПЕРЕКЛЮЧЕНИЕ = 100;
    static final int ПЕРЕКЛЮЧЕНИЕ_ЗА_СПИНОЙ = 20;

    /** Кого бил Боря: за смерть такого моба ему опыт. */
    private static final Map<UUID, BoryaEntity> БОРЯ_БИЛ = new ConcurrentHashMap<>();
    /** Сколько урона нанёс мобу игрок. */
    private static final Map<UUID, Float> ТВОЙ_УРОН = new ConcurrentHashMap<>();
    /** Сколько урона нанёс мобу Боря в этой драке. */
    private final Map<UUID, Float> мойУрон = new HashMap<>();

    /**
     * Unique mobs and group names hit in the current run of fights; they feed the victory remark's
     * labels. Only `забытьБитых` clears them, not `забыть`, so they survive from one fight to the
     * next while `изЗаСпины` holds.
     */
    private final Set<UUID> битые = new HashSet<>();
    private final Set<String> группыБитых = new HashSet<>();
    /**
     * UUIDs of the class_1548 that the retreat line or the shield line was already said about.
     * Each line is therefore said once per creature until `забыть` clears them.
     */
    private UUID отскокСказанПро;
    private UUID щитСказанПро;
    /**
     * Set by `рванул`. It keeps `рванул` from firing twice and suppresses the victory remark for
     * that fight.
     */
    private boolean криперРванул;

    /**
     * Records a mob as hit this fight, by UUID and by its `Enemies.группа` name.
     */
    private void побил(class_1308 м) {
        битые.add(м.method_5667());
        группыБитых.add(Enemies.группа(м));
    }

    private void забытьБитых() { битые.clear(); группыБитых.clear(); }

    /** Когда в последний раз Боря дрался с каждым крипером. */
    private static final Map<UUID, Long> КРИПЕР_ДРАКИ = new ConcurrentHashMap<>();

    /** Дрался ли Боря с этим крипером незадолго до указанного тика. */
    public static boolean ждалВзрыва(class_1297 кто, long когда) {
        // A null subject or an unknown UUID yields false. A fight recorded at tick 1000 answers
        // true for a query at 1100 and false at 1101.
        Long был = кто == null ? null : КРИПЕР_ДРАКИ.get(кто.method_5667());
        return был != null && когда - был <= 100L;
    }

    /**
     * Arrows seen flying at this entity, kept until they stop qualifying, so a miss can be
     * noticed. `putIfAbsent` keeps the first instance per UUID.
     */
    private final Map<UUID, class_1665> летятВБорю = new HashMap<>();

    /** Фраза о промахе — один раз из стольких. */
    public static final int ИЗРЕДКА = 3;

    /**
     * Current target. It is set only through `сНовым` and cleared by `забыть`.
     */
    private class_1308 цель;
    /**
     * True once a melee hit or a shot has landed this fight. It makes `кого` keep the target and
     * skip visibility checks, and it marks a fight interrupted mid-way for `begin`.
     */
    private boolean бил;
    /**
     * Returned by `done`; set by `победил`, `бросил`, a failed approach or an empty target search
     * in `begin`.
     */
    private boolean кончилось;
    private long натягиваетС;
    private long готовВ;
    /**
     * Tick fields start at Long.MIN_VALUE / 2 so that `сейчас - x` is huge but cannot overflow.
     * Cooldown checks therefore pass on first use.
     */
    private long послалВ = Long.MIN_VALUE / 2;
    /**
     * Point last sent to pathing in `подойти` or `отскочить`. Null forces the next `подойти` to
     * resend.
     */
    private class_2338 куда;
    /**
     * The route goal that `цельХода` reported right after a retreat was sent. It is compared later
     * to tell whether that retreat is still being run.
     */
    private class_2338 отскокКуда;
    private long отскокВ = Long.MIN_VALUE / 2;
    private long вбокДо = Long.MIN_VALUE / 2;
    /**
     * Side of the sidestep, +1 or −1. A new dodge starts by trying the opposite of the last side.
     */
    private int вбокСторона = 1;
    /**
     * Remaining ticks of backing off after a strike. `ударить` sets it to 8, and a jump resets it
     * to 0.
     */
    private int отходит;
    /**
     * Tick since which the target has been out of reach; −1 while not counting. After 200 ticks
     * `подойти` gives up.
     */
    private long доставалС = -1L;
    /**
     * Before this tick `claims` refuses to start a fight, unless the entity is cornered.
     */
    private long неБратьсяДо = Long.MIN_VALUE / 2;
    private long фразаВ = Long.MIN_VALUE / 2;
    /** Когда сказать фразу перед дракой; -1 — не надо. */
    private long фразаДракиВ = -1L;
    /** Самое трудное соотношение сил за драку. */
    private double труднее = Double.MAX_VALUE;
    /**
     * Chained-fight mode. It is set when `Foe.бежитКТебе` or `бросил` fires, and it keeps
     * `труднее` and the hit lists across fights. `claims` clears it only when no fight is running
     * and no hostile is alive within 40 blocks.
     */
    private boolean изЗаСпины;
    private long бежитЗаСпинуС = -1L;
    /**
     * Tick since which a target that was never hit has had no threat target. It is held for at
     * most 30 ticks.
     */
    private long безЦелиС = -1L;
    private long задетьВ = -1L;
    /**
     * Entity the current target is being made to attack, maintained by `вражда`.
     */
    private class_1309 наКого;
    /**
     * Reset by `сНовым` so the first aggro change on a new target happens at once.
     */
    private long переключилВ = Long.MIN_VALUE / 2;
    private long сменилЦельВ = Long.MIN_VALUE / 2;
    /**
     * Count of hits and shots this fight, logged by `победил`.
     */
    private int ударов;
    /** Загнан — дерётся до конца, не бросая. */
    private boolean доСмерти;

    /**
     * Within this distance a mob targeting the entity justifies fighting while heading home.
     */
    static final double ОТБИВАЕТСЯ_БЛИЖЕ = 8.0;
    /**
     * A passing arrow must end within 2.5 blocks of the chest to count as a near miss.
     */
    private static final double МИМО_РЯДОМ = 2.5;
    /**
     * Crowd logic counts mobs targeting this entity within 8 blocks. It backs away when the
     * nearest is under 2 blocks, treats a mob as moving when its last tick's shift is over 0.02,
     * and waits at most 60 ticks.
     */
    private static final double ТОЛПА_СЧИТАЕТ = 8.0;
    private static final double ТОЛПА_ДЕРЖИТ = 2.0;
    private static final double ТОЛПА_ДВИЖЕТСЯ = 0.02;
    private static final int ТОЛПА_ЖДЁТ = 60;

    /**
     * Read by other code to know the fight is cornered and will not be abandoned.
     */
    boolean доСмерти() { return доСмерти; }

    // ── Урон и опыт ─────────────────────────────────────────────────────

    public static void register() {
        // Урон, нанесённый мобам игроком.
        ServerLivingEntityEvents.AFTER_DAMAGE.register((кто, откуда, база, сколько, блок) -> {
            // Only mob victims damaged by a player source are counted. Past 256 entries the whole
            // map is cleared, which caps its size at the cost of losing earlier totals.
            if (!(кто instanceof class_1308)) return;
            if (!(откуда.method_5529() instanceof class_1657)) return;
            if (ТВОЙ_УРОН.size() > 256) ТВОЙ_УРОН.clear();
            // Totals per mob UUID accumulate over all hits.
            ТВОЙ_УРОН.merge(кто.method_5667(), сколько, Float::sum);
        });
        // Опыт за моба, которого бил Боря.
        ServerLivingEntityEvents.AFTER_DEATH.register((кто, откуда) -> {
            // Only `БОРЯ_БИЛ` drops the dead mob: `победил` reads `ТВОЙ_УРОН` after it. Experience
            // is given only if some instance recorded itself in `БОРЯ_БИЛ` and is still alive.
            if (!(кто instanceof class_1308 м)) return;
            var боря = БОРЯ_БИЛ.remove(м.method_5667());
            if (боря == null || !боря.method_5805()) return;
            опыт(боря, м);
        });
    }

    private static void опыт(BoryaEntity who, class_1308 м) {
        // Weight is a flat `ОПЫТ_ГОЛЕМ` (5) for class_1439. Otherwise `Уверенность.вес` is capped
        // at 50 and truncated: 63.7 gives 50, and 12.9 gives 12.
        int вес = м instanceof class_1439 ? ОПЫТ_ГОЛЕМ : (int) Math.min(
                FightConfidence.вес(м, Снаряжение.незеритВесь(who)), 50.0);
        int уровень = FightProgress.добавитьОпыт(вес);
        McFriend.LOGGER.info("Боря: опыт боя +{} за {}, теперь {}/{}, уровень {}",
                вес, м.method_5477().getString(), FightProgress.опыт(),
                FightProgress.нужноОпыта(), FightProgress.уровень());
        // A result of zero or less means no new level was reached, so only the log line is
        // written.
        if (уровень <= 0) return;
        if (!(who.method_37908() instanceof class_3218 мир)) return;
        // On a level-up it spawns particles over the entity, then notifies each player within 32
        // blocks with an overlay message, two sounds and a coloured chat line.
        мир.method_14199(class_2398.field_11211, who.method_23317(),
                who.method_23318() + 1.0, who.method_23321(), 40, 0.5, 0.9, 0.5, 0.05);
        who.показалУровень();
        for (class_1657 игрок : мир.method_18456()) {
            if (игрок.method_5739(who) > НА_ТЕБЯ) continue;
            игрок.method_7353(class_2561.method_43469(
                    "mcfriend.fight.level", уровень), true);
            игрок.method_17356(class_3417.field_26980,
                    class_3419.field_15248, 1.0f, 1.0f);
            игрок.method_17356(class_3417.field_14793.comp_349(),
                    class_3419.field_15248, 0.8f, 1.0f);
            игрок.method_7353(class_2561.method_43469(
                    "mcfriend.fight.level_chat", уровень,
                    class_2561.method_43472("key.mcfriend.skills"))
                    .method_27692(class_124.field_1060), false);
        }
    }

    @Override public String name() { return "дерётся"; }
    @Override public int rank() { return RANK; }
    @Override public String doing() { return цель == null ? "" : цель.method_5477().getString(); }

    /** По пути домой отбивается только от тех, кто уже лезет на него. */
    private static boolean наНегоВПути(BoryaEntity who) {
        // True when a mob targeting this entity is within 8 blocks, or when any such mob exists
        // while `field_6235` is above zero. Without a targeting mob, it is also true when
        // `field_6235` is positive and the attacker from `method_6065` is a class_1569.
        var м = who.враги().нацелился(who);
        if (м != null && (м.method_5739(who) <= ОТБИВАЕТСЯ_БЛИЖЕ || who.field_6235 > 0)) return true;
        return who.field_6235 > 0 && who.method_6065() instanceof class_1569;
    }

    @Override
    public boolean claims(BoryaEntity who) {
        // Chained mode ends only outside an active Fight and with no hostile left within 40
        // blocks. The difficulty record and hit lists are wiped with it.
        if (изЗаСпины && !(who.tasks().current() instanceof Fight)
                && злыхНет(who)) {
            изЗаСпины = false;
            бежитЗаСпинуС = -1L;
            труднее = Double.MAX_VALUE;
            забытьБитых();
        }
        // Chained mode starts when `Foe.бежитКТебе`, remembering the tick for `считатьЗаСпиной`.
        if (!изЗаСпины && Foe.бежитКТебе(who)) {
            изЗаСпины = true;
            бежитЗаСпинуС = who.method_37908().method_8510();
        }
        считатьЗаСпиной(who);
        boolean загнан = Foe.загнан(who);
        // All of these must hold. When `загнан`, the tiredness check, the `неБратьсяДо` cooldown
        // and the heading-home rule are skipped. Any open burrow request blocks, and so does a
        // current Foe task with `укрылся`.
        boolean можно = (всегда || OpenSkills.бой()) && !who.method_5752().contains(БЕЗ_ДРАКИ)
                && who.method_5805() && !who.погиб() && !who.method_6113() && !who.ordered()
                && (загнан || !(Tiredness.устал(who)
                || who.method_37908().method_8510() < неБратьсяДо
                || who.вПутиДомой() && !наНегоВПути(who)))
                && who.нораОткрыть().isEmpty()
                && (!(who.tasks().current() instanceof Foe foe) || !foe.укрылся());
        if (!можно) return false;
        var м = кого(who);
        // Загнан: ни убежать, ни спрятаться.
        if (м != null && загнан) {
            McFriend.LOGGER.info("Боря: ни убежать, ни зарыться — дерусь до конца");
            доСмерти = true;
            return true;
        }
        // A normal start also needs `Foe.можноВДраку`, `Уверенность.осилит`, and the entity must
        // not be wounded while the mob is pressed against a player.
        boolean берётся = м != null && Foe.можноВДраку(who, м)
                && FightConfidence.осилит(who, м)
                && !раненНаТебе(who, м);
        // Драку только что сбила другая задача, а браться снова нельзя — бросает её.
        if (!берётся && м != null && цель != null && who.method_37908().method_8510() - сбилиВ <= 1L) {
            бросил(who, цель, true);
        }
        return берётся;
    }

    private void считатьЗаСпиной(BoryaEntity who) {
        // Runs only while `бежитЗаСпинуС` is set.
        if (бежитЗаСпинуС < 0L) return;
        long сейчас = who.method_37908().method_8510();
        // Once `Foe.заСпиной`, tracking stops and one final 100-tick cooldown is set. While
        // `Foe.бежитКТебе` holds, the cooldown keeps being pushed forward every tick.
        if (Foe.заСпиной(who)) {
            бежитЗаСпинуС = -1L;
            неБратьсяДо = сейчас + ПОСЛЕ_БРОСИЛ;
        } else if (Foe.бежитКТебе(who)) {
            неБратьсяДо = сейчас + ПОСЛЕ_БРОСИЛ;
        } else if (сейчас - бежитЗаСпинуС > НЕ_К_ТЕБЕ_ПОСЛЕ) {
            бежитЗаСпинуС = -1L;
        }
    }

    /**
     * Static variant for other code. Tiredness and heading home always block here, and there is no
     * cornered exception, no `Foe.можноВДраку` check and no cooldown check.
     */
    static boolean возьмётся(BoryaEntity who, class_1308 м) {
        return (всегда || OpenSkills.бой())
                && !who.method_5752().contains(БЕЗ_ДРАКИ)
                && who.method_5805() && !who.погиб() && !who.method_6113() && !who.ordered()
                && !Tiredness.устал(who) && who.нораОткрыть().isEmpty()
                && FightConfidence.осилит(who, м)
                && !раненНаТебе(who, м) && !who.вПутиДомой();
    }

    /** Ранен, а моб вплотную к игроку. */
    private static boolean раненНаТебе(BoryaEntity who, class_1308 м) {
        // True only when wounded, the mob's threat target is a player, and `Уверенность.вплотную`
        // holds for that mob.
        return who.ранен() && Threat.наКого(м) instanceof class_1657
                && FightConfidence.вплотную(м);
    }

    private class_1308 кого(BoryaEntity who) {
        var враги = who.враги();
        // The current target is kept if it is alive, in the same world and within 40 blocks,
        // unless `ближеЦели` offers a closer attacker.
        if (цель != null && цель.method_5805()
                && цель.method_37908() == who.method_37908()
                && цель.method_5739(who) <= ДЕРЖИТ) {
            long сейчас = who.method_37908().method_8510();
            var ближе = ближеЦели(who, враги, сейчас);
            if (ближе != null) return ближе;
            // A target already hit, or one with a threat target, is kept indefinitely. Otherwise
            // it is held up to 30 ticks: with `безЦелиС` at 100 it is kept at 130 and dropped at
            // 131.
            if (бил || Threat.наКого(цель) != null) {
                безЦелиС = -1L;
                return цель;
            }
            if (безЦелиС < 0) безЦелиС = сейчас;
            if (сейчас - безЦелиС <= ДЕРЖИТ_БЕЗ_ЦЕЛИ) return цель;
        }
        {
            // Next choice is a mob targeting this entity within 16 blocks. It must be visible to
            // `враги`, or closer than 4, or a hit must have already landed.
            var наБорю = враги.нацелился(who);
            if (наБорю != null && наБорю.method_5739(who) <= НА_БОРЮ
                    && (бил || враги.видит(наБорю) || наБорю.method_5739(who) < 4)) {
                return наБорю;
            }
        }
        // По пути домой отвечает тому, кто ударил.
        if (who.вПутиДомой() && who.field_6235 > 0
                && who.method_6065() instanceof class_1308 ударил
                && (Enemies.злой(ударил)
                        && ударил.method_5739(who) <= НА_БОРЮ)) {
            return ударил;
        }
        {
            // Last resort is the nearest player within 32 blocks. If `method_7325` is true for
            // that player, the search ends with null and no further checks.
            var ты = who.method_37908().method_18460(who, НА_ТЕБЯ);
            if (ты != null) {
                if (ты.method_7325()) return null;
                var наТебя = враги.наТебя(ты);
                // A mob targeting that player is taken if visible or if a hit already landed.
                if (наТебя != null && (бил || враги.видит(наТебя))) return наТебя;
                // Тот, кого игрок недавно бил сам.
                return ты.method_6052() instanceof class_1308 бьёшь && (бьёшь.method_5805()
                        && Enemies.злой(бьёшь) && враги.видит(бьёшь)
                        && ты.field_6012 - ты.method_6083() <= 60) ? бьёшь : null;
            }
        }
        return null;
    }

    /** Нацелившийся на Борю, если он ближе текущей цели. */
    private class_1308 ближеЦели(BoryaEntity who, Enemies враги, long сейчас) {
        // At most one switch per 20 ticks, and only to a mob targeting this entity within 16
        // blocks that passes the same visibility rule as `кого`. It must be strictly closer than
        // the current target.
        if (сейчас - сменилЦельВ < СМЕНА_ЦЕЛИ) return null;
        var наБорю = враги.нацелился(who);
        if (наБорю == null || наБорю == цель || наБорю.method_5739(who) > НА_БОРЮ) return null;
        if (!(бил || враги.видит(наБорю) || наБорю.method_5739(who) < 4)) return null;
        return наБорю.method_5739(who) < цель.method_5739(who) ? наБорю : null;
    }

    @Override
    public void begin(BoryaEntity who) {
        // Per-start state is reset here. Fight memory such as `цель`, `бил` and `мойУрон` is kept
        // so an interrupted fight can resume.
        кончилось = false;
        отходит = 0;
        куда = null;
        доставалС = -1L;
        // A fresh fight is one with no landed hit and no chained mode. Only then are difficulty
        // and the hit lists cleared and a sword drawn anew; otherwise `вернутьМеч` is used.
        boolean свежая = !бил && !изЗаСпины;
        if (свежая) {
            труднее = Double.MAX_VALUE;
            забытьБитых();
        }
        who.дерётся(true);
        who.безЛопаты(true);
        var м = кого(who);
        // No target found: the task finishes at once through `done`.
        if (м == null) {
            кончилось = true;
            return;
        }
        if (свежая) who.снаряжение().достатьМеч(who, м);
        else who.снаряжение().вернутьМеч(who, м);
        long сейчас = who.method_37908().method_8510();
        // Resuming the same target skips `сНовым`, so `сменилЦельВ` and `наКого` keep their
        // earlier values.
        if (м != цель) сНовым(who, м);
        // In chained mode no pre-fight line is scheduled. Otherwise one is scheduled only if the
        // last line was at least 300 ticks ago.
        if (!изЗаСпины && сейчас - фразаВ >= ФРАЗА_НЕ_ЧАЩЕ) фразаДракиВ = сейчас + ФРАЗА_ЧЕРЕЗ;
    }

    private void передДракой(BoryaEntity who, class_1308 м, long сейчас) {
        // Fires once, at or after the scheduled tick. If a hit already landed by then, the line is
        // dropped but `фразаВ` is not updated.
        if (фразаДракиВ < 0 || сейчас < фразаДракиВ) return;
        фразаДракиВ = -1L;
        if (бил) return;
        фразаВ = сейчас;
        boolean наТебе = Threat.наКого(м) instanceof class_1657;
        McFriend.LOGGER.info(
                "Боря: дерусь — {} в {} бл, {}, сумма {} из {}",
                м.method_5477().getString(), String.format(Locale.ROOT, "%.1f", м.method_5739(who)),
                наТебе ? "на тебе, помогаю" : "на мне",
                String.format(Locale.ROOT, "%.1f", FightConfidence.сумма(who, м)),
                String.format(Locale.ROOT, "%.1f", FightConfidence.запас(who)));
        // A target whose threat target is a player gets the help line; otherwise the fighting line
        // with `Уверенность.метки`.
        if (наТебе) помочь(who, м);
        else Remark.сказать(who, Lines.БОЙ_ДЕРУСЬ, this, FightConfidence.метки(who, м));
    }

    /** Фраза о помощи: сперва по самой точной метке, у которой есть строки. */
    private void помочь(BoryaEntity who, class_1308 м) {
        var метки = FightConfidence.метки(who, м);
        List<String> точнее = new ArrayList<>();
        // Labels are ordered from most to least specific: "много", then each of `Enemies.ПРИМЕТЫ`
        // in its own order, then the mob's group. An empty group is skipped.
        if (метки.contains("много")) точнее.add("много");
        for (String почерк : Enemies.ПРИМЕТЫ) {
            if (метки.contains(почерк)) точнее.add(почерк);
        }
        String группа = Enemies.группа(м);
        if (!группа.isEmpty()) точнее.add(группа);

        // The first label that `Lines.сМеткой` has lines for is passed as the required label and
        // ends the search.
        for (String метка : точнее) {
            if (Lines.сМеткой(Lines.БОЙ_ПОМОГАЮ, метка)) {
                Remark.сказать(who, Lines.БОЙ_ПОМОГАЮ, this, метки, Set.of(метка));
                return;
            }
        }
        // Without any match, the line is chosen from the remaining labels after removing groups,
        // features and "много".
        var общие = new HashSet<>(метки);
        общие.removeAll(Enemies.ГРУППЫ);
        общие.removeAll(Enemies.ПРИМЕТЫ);
        общие.remove("много");
        Remark.сказать(who, Lines.БОЙ_ПОМОГАЮ, this, общие);
    }

    /** Насколько запас сил превышает нужное, от 0 до 1. */
    static float силаОхоты(BoryaEntity who, class_1308 м) {
        // Result is clamp(запас / сумма − 1, 0, 1). With сумма 10: запас 15 gives 0.5, запас 25
        // gives 1, and запас 8 gives 0. A сумма of zero or less gives 1.
        double сумма = FightConfidence.сумма(who, м);
        if (сумма <= 0) return 1f;
        double запас = FightConfidence.запас(who, FightConfidence.стрелкиВСчёте(who, м), м);
        return (float) class_3532.method_15350(запас / сумма - 1.0, 0.0, 1.0);
    }

    static boolean бьёт(BoryaEntity who, class_1308 м) {
        // True only while a Fight is the current task and its target is this mob.
        return who.tasks().current() instanceof Fight драка && драка.цель == м;
    }

    /**
     * Switching targets restarts the switch timer, the no-target timer and aggro switching, and
     * the current threat target seeds `наКого`.
     */
    private void сНовым(BoryaEntity who, class_1308 м) {
        цель = м;
        сменилЦельВ = who.method_37908().method_8510();
        who.eyes().стеречь(м);
        безЦелиС = -1L;
        наКого = Threat.наКого(м);
        переключилВ = Long.MIN_VALUE / 2;
        who.враги().заметил(м);
    }

    // ── Драка ───────────────────────────────────────────────────────────

    @Override
    public void tick(BoryaEntity who) {
        // Once finished, ticks do nothing until the scheduler calls `end`.
        if (кончилось) return;
        long тик = who.method_37908().method_8510();
        // A class_1548 target that is no longer alive yet still has health is treated as having
        // exploded, once per fight. While alive, its UUID is stamped with the current tick for
        // `ждалВзрыва`.
        if (цель instanceof class_1548 крипер) {
            if (!крипер.method_5805() && крипер.method_6032() > 0 && !криперРванул) {
                // Крипер пропал живым — значит, взорвался.
                рванул(who, крипер, тик);
            } else if (крипер.method_5805()) {
                КРИПЕР_ДРАКИ.put(крипер.method_5667(), тик);
            }
        }
        // Every 200 ticks, entries older than 200 ticks are pruned from the shared map.
        if (тик % 200L == 0) КРИПЕР_ДРАКИ.values().removeIf(когда -> тик - когда > 200L);
        // Arrow tracking runs before target selection, so misses are noticed even on the tick the
        // fight ends.
        мимо(who);
        var м = кого(who);
        // No target left counts as a win.
        if (м == null) {
            победил(who);
            return;
        }
        // Unless cornered, the fight is dropped as soon as it can no longer be won, the entity is
        // tired, or it is wounded beside a player-threatened mob.
        if (!доСмерти && (!FightConfidence.осилит(who, м) || Tiredness.устал(who)
                || раненНаТебе(who, м))) {
            бросил(who, м, false);
            return;
        }
        if (м != цель) сНовым(who, м);

        long сейчас = who.method_37908().method_8510();

        // Приземлился после прыжка — пауза перед следующим.
        if (прыгнулВ >= 0 && who.method_24828() && сейчас - прыгнулВ > 2) {
            прыгнулВ = -1L;
            безПрыжкаДо = сейчас + ПРОМАХ_БЕЗ_ПРЫЖКА;
        }

        who.охотаСила(силаОхоты(who, м));
        who.eyes().бой(17);

        передДракой(who, м, сейчас);

        // `труднее` keeps the lowest `Уверенность.сильнее` value seen during the fight; it sets
        // the victory line's tone.
        труднее = Math.min(труднее, FightConfidence.сильнее(who, м));

        who.снаряжение().дерётся(who);
        // Aggro is adjusted every tick before any movement decision.
        вражда(who, м, сейчас);
        who.eyes().смотреть(м);
        who.враги().стеречь(м);

        {
            var фраза = who.bubble().фразаСейчас();
            // A line of this task that wants backing away is cut short by a hissing class_1548
            // closer than 6 blocks.
            if (фраза != null && фраза.пятится() && who.bubble().моя(this)) {
                // Крипер зашипел рядом — не время пятиться с фразой.
                if (м instanceof class_1548
                        && Enemies.шипит(м) && who.method_5739(м) < КРИПЕР_ОПАСНО) {
                    McFriend.LOGGER.info(
                            "Боря: крипер зашипел — «{}» обрываю", фраза.текст());
                    who.bubble().замолчать();
                    фраза = null;
                }
            }
            // While such a line plays, the route is stopped and the entity steps back; the rest of
            // the tick is skipped.
            if (фраза != null && фраза.пятится() && who.bubble().моя(this)) {
                if (who.getRoute() != null && !who.getRoute().moves().isEmpty()) who.stop();
                Fear.шагНазад(who, м);
                return;
            }
        }

        // While airborne after a jump, only horizontal distance is used, so height does not take
        // the target out of reach.
        double даль = прыгнулВ >= 0 && !who.method_24828() ? поЗемле(who, м) : who.method_5739(м);

        // Each handler returns true when it has used the tick. Their order sets priority: bow,
        // class_1548, dodging, shield facing, crowd.
        if (луком(who, м, даль, сейчас)) return;

        if (м instanceof class_1548 крипер) {
            if (сКрипером(who, крипер, даль, сейчас)) return;
        }

        if (уклоняется(who, м, сейчас)) return;
        if (держатьСпереди(who, м, сейчас)) return;

        if (вТолпе(who, м, даль, сейчас)) return;

        // Out of reach (3.0 blocks while airborne, 2.6 otherwise) or without line of sight, it
        // approaches instead of striking.
        if (даль > (прыгнулВ >= 0 && !who.method_24828() ? ДОСТАТЬ_СВЕРХУ : ДОСТАТЬ)
                || !who.method_6057(м)) {
            // On the way in, a leap may be tried if not already jumping, the target is not a
            // class_1548, and the strike cooldown is within 6 ticks.
            if (прыгнулВ < 0 && !(м instanceof class_1548)
                    && сейчас >= готовВ - 6 && who.method_6057(м)
                    && прыгнуть(who, м, сейчас)) return;
            подойти(who, м, сейчас);
            return;
        }
        // In reach: the out-of-reach timer and any route are cleared.
        доставалС = -1L;

        if (who.getRoute() != null && !who.getRoute().moves().isEmpty()) who.stop();
        куда = null;
        // A graze from a player-threatened mob uses up the tick.
        if (задел(who, м, сейчас)) return;

        // Заряженный арбалет целится в Борю — прикрывается щитом.
        if (арбалет(м) && (целится(м) || летит(who, м)) && наБорю(who, м)
                && Снаряжение.умеетЩит(who) && who.снаряжение().достатьЩит(who)) {
            who.поднятьЩит();
            return;
        }
        // An active jump is handled by `вПрыжке` until it lands or times out.
        if (прыгнулВ >= 0 && вПрыжке(who, м, сейчас)) return;

        // The jump may start up to 6 ticks before the cooldown ends, so the strike can land on the
        // way down.
        if (сейчас >= готовВ - 6 && прыгнуть(who, м, сейчас)) return;

        // Between strikes the shield goes up only against a mob targeting this entity, and the
        // entity backs off for the remaining `отходит` ticks.
        if (сейчас >= готовВ) {
            who.опуститьЩит();
            ударить(who, м, сейчас, падает(who));
        } else {
            if (Снаряжение.умеетЩит(who) && наБорю(who, м)
                    && who.снаряжение().достатьЩит(who)) who.поднятьЩит();
            else who.опуститьЩит();
            if (отходит > 0) {
                отходит--;
                Fear.шагНазад(who, м);
            }
        }
    }

    /** Стреляет из лука на средней дистанции; false — лук не к месту. */
    private boolean луком(BoryaEntity who, class_1308 м, double даль, long сейчас) {
        // The bow is skipped for a hissing class_1548 under 6 blocks, outside the 5–16 band,
        // without the skill or sight, or when `наЛинии` finds something in the way.
        boolean рванёт = м instanceof class_1548
                && Enemies.шипит(м)
                && даль < КРИПЕР_ОПАСНО;
        if (даль < ЛУК_БЛИЖЕ || даль > ЛУК_ДАЛЬШЕ || рванёт || !Снаряжение.умеетЛук(who)
                || !who.method_6057(м) || наЛинии(who, м)) {
            // A draw in progress is released only when the item in use is `field_8102`.
            if (who.method_6115()
                    && who.method_6030().method_31574(class_1802.field_8102)) {
                who.method_6021();
            }
            who.снаряжение().убратьЛук(who, м);
            return false;
        }
        who.снаряжение().достатьЛук(who);
        // Using the bow stops movement and clears the approach state, so melee resumes from
        // scratch.
        if (who.getRoute() != null && !who.getRoute().moves().isEmpty()) who.stop();
        куда = null;
        доставалС = -1L;
        // An aimed or flying shot from the target at this entity takes priority, and the shield is
        // raised.
        if ((целится(м) || летит(who, м)) && наБорю(who, м)
                && Снаряжение.умеетЩит(who) && who.снаряжение().достатьЩит(who)) {
            who.поднятьЩит();
            return true;
        }
        who.опуститьЩит();
        // The draw is released once it has lasted at least 20 ticks. A new draw starts only after
        // `готовВ` and not on the tick the bow was just taken out.
        if (who.method_6115()) {
            if (сейчас - натягиваетС >= ЛУК_НАТЯГ) выстрел(who, м, сейчас);
        } else if (сейчас >= готовВ) {
            if (!who.снаряжение().лукТолькоВзял(who)) {
                who.method_6019(class_1268.field_5808);
                натягиваетС = сейчас;
            }
        }
        return true;
    }

    /**
     * Tick when the crowd started waiting for the mobs to come; −1 when not waiting.
     */
    private long толпаЖдётС = -1L;

    /** Крипер: бьёт, когда можно, иначе прикрывается щитом или отскакивает. */
    private boolean сКрипером(BoryaEntity who, class_1548 крипер,
            double даль, long сейчас) {
        // In reach with a ready strike, past the retreat window and with sight, the handler steps
        // aside and lets the normal strike run.
        if (даль <= ДОСТАТЬ && сейчас >= готовВ && сейчас >= отскокДо
                && who.method_6057(крипер)) {
            who.опуститьЩит();
            return false;
        }
        // A hissing class_1548 closer than 6 blocks: if `успеет` says escape is too late and a
        // shield is at hand, it faces the blast with the shield; otherwise it retreats.
        if (Enemies.шипит(крипер) && даль < КРИПЕР_ОПАСНО) {
            if (!успеет(who, крипер) && Снаряжение.умеетЩит(who)
                    && who.снаряжение().достатьЩит(who)) {
                // Не успеет отбежать — встречает взрыв щитом.
                if (who.getRoute() != null && !who.getRoute().moves().isEmpty()) who.stop();
                Fear.телом(who, крипер);
                who.поднятьЩит();
                if (!крипер.method_5667().equals(щитСказанПро)) {
                    щитСказанПро = крипер.method_5667();
                    Remark.сказать(who, Lines.БОЙ_КРИПЕР_ЩИТ, this);
                }
                return true;
            }
            who.опуститьЩит();
            отскочить(who, крипер, сейчас);
            отскокСказать(who, крипер);
            return true;
        }
        // During the 30 ticks after a hit it keeps retreating, and speaks only if the creature
        // hisses.
        if (сейчас < отскокДо) {
            who.опуститьЩит();
            отскочить(who, крипер, сейчас);
            if (Enemies.шипит(крипер)) {
                отскокСказать(who, крипер);
            }
            return true;
        }
        return false;
    }

    private void отскокСказать(BoryaEntity who, class_1548 крипер) {
        if (!крипер.method_5667().equals(отскокСказанПро)) {
            отскокСказанПро = крипер.method_5667();
            Remark.сказать(who, Lines.БОЙ_КРИПЕР_ОТСКОК, this);
        }
    }

    private void рванул(BoryaEntity who, class_1548 крипер, long сейчас) {
        криперРванул = true;
        // It counts as hit if `взрывомВ` is within 5 ticks of the moment the explosion was
        // noticed.
        boolean задело = сейчас - who.взрывомВ() <= 5L;
        McFriend.LOGGER.info("Боря: крипер рванул, {}", задело ? "задело" : "цел");
        Remark.сказать(who, задело ? Lines.БОЙ_КРИПЕР_ЗАДЕЛО : Lines.БОЙ_КРИПЕР_ЦЕЛ, this);
    }

    /**
     * Static entry for other code, with no owning task passed to `Remark.сказать`.
     */
    public static void рванулЗадело(BoryaEntity who) {
        McFriend.LOGGER.info("Боря: крипер рванул, задело");
        Remark.сказать(who, Lines.БОЙ_КРИПЕР_ЗАДЕЛО, null);
    }

    /** Следит за стрелами злых, летящими в Борю, и изредка замечает промах. */
    private void мимо(BoryaEntity who) {
        // Chest height is half of `method_17682` above the position.
        class_243 грудь = who.method_19538().method_1031(0.0, who.method_17682() * 0.5, 0.0);
        // Candidates are live arrows within 24 blocks whose owner is a hostile class_1308. They
        // must move faster than 0.5 per tick (squared length over 0.25) and toward the chest
        // (positive dot product).
        for (class_1665 стрела : who.method_37908().method_8390(class_1665.class,
                who.method_5829().method_1014(24.0),
                с -> с.method_5805() && с.method_24921() instanceof class_1308 м && Enemies.злой(м))) {
            class_243 скорость = стрела.method_18798();
            if (скорость.method_1027() > 0.25
                    && скорость.method_1026(грудь.method_1020(стрела.method_19538())) > 0.0) {
                летятВБорю.putIfAbsent(стрела.method_5667(), стрела);
            }
        }
        Iterator<class_1665> и = летятВБорю.values().iterator();
        while (и.hasNext()) {
            class_1665 стрела = и.next();
            class_243 скорость = стрела.method_18798();
            // An arrow leaves the list once it is gone, slows down or passes the chest.
            boolean летит = стрела.method_5805() && скорость.method_1027() > 0.25
                    && скорость.method_1026(грудь.method_1020(стрела.method_19538())) > 0.0;
            if (летит) continue;
            и.remove();
            // It counts as a miss only if still present within 2.5 blocks of the chest and not
            // recorded by `стрелаПопала`. Even then the remark comes with a one-in-`ИЗРЕДКА`
            // chance.
            if (стрела.method_5805() && стрела.method_19538().method_1022(грудь) <= МИМО_РЯДОМ
                    && !who.стрелаПопала(стрела.method_5667())
                    && who.method_59922().method_43048(ИЗРЕДКА) == 0) {
                McFriend.LOGGER.info("Боря: стрела мимо");
                Remark.сказать(who, Lines.БОЙ_МИМО, this);
            }
        }
    }

    private void отскочить(BoryaEntity who, class_1308 от, long сейчас) {
        var цель = who.цельХода();
        // If a retreat already running leads to a point farther from the danger than the current
        // position (squared block distances), it is left alone.
        boolean бежитТуда = отскокКуда != null && отскокКуда.equals(цель)
                && (who.ищетДорогу() || !who.getRoute().isEmpty());
        // Уже бежит туда, где дальше от опасности.
        if (бежитТуда && цель.method_10262(от.method_24515())
                > who.method_24515().method_10262(от.method_24515())) return;
        // New retreat points are sent at most every 10 ticks.
        if (отскокКуда != null && сейчас - отскокВ < 10L) return;
        куда = Foe.прочьОт(who, от, ОТСКОК, 0);
        // Fallback when `Foe.прочьОт` finds nothing: a point 8 blocks straight away, on the
        // `method_8624` surface. Standing at (0,0) with the danger at (3,4): the direction is
        // (−0.6, −0.8), the offset (−4.8, −6.4), floored to x −5 and z −7.
        if (куда == null) {
            // Некуда по пути — просто прочь по прямой.
            double прочьX = who.method_23317() - от.method_23317();
            double прочьZ = who.method_23321() - от.method_23321();
            // The 0.01 floor avoids dividing by zero when both stand in the same column.
            double даль = Math.max(0.01, Math.hypot(прочьX, прочьZ));
            int x = class_3532.method_15357(
                    who.method_23317() + прочьX / даль * ОТСКОК);
            int z = class_3532.method_15357(
                    who.method_23321() + прочьZ / даль * ОТСКОК);
            куда = new class_2338(x, who.method_37908().method_8624(
                    class_2902.class_2903.field_13203, x, z), z);
        }
        послалВ = сейчас;
        отскокВ = сейчас;
        who.hurry(true);
        who.sendTo(куда);
        отскокКуда = who.цельХода();
        ActionLog.отскок(who, от, куда);
    }

    private static boolean целится(class_1308 м) {
        // A crossbow counts as aimed only when loaded. Other shooters count once `method_6115` has
        // run for at least 6 ticks.
        if (!Enemies.стрелок(м)) return false;
        if (арбалет(м)) return заряжен(м);
        return м.method_6115() && м.method_6048() >= 6;
    }

    static boolean арбалет(class_1308 м) {
        return м.method_6047().method_7909() instanceof class_1764
                || м.method_6079().method_7909() instanceof class_1764;
    }

    static boolean заряжен(class_1308 м) {
        return class_1764.method_7781(м.method_6047())
                || class_1764.method_7781(м.method_6079());
    }

    private static boolean наБорю(BoryaEntity who, class_1308 м) {
        return Threat.наКого(м) == who;
    }

    /** Летит ли в Борю стрела этого стрелка. */
    private static boolean летит(BoryaEntity who, class_1308 стрелок) {
        // Looks only at arrows owned by this shooter within 24 blocks, with the same speed and
        // direction test as `мимо`.
        class_243 грудь = who.method_19538().method_1031(0.0, who.method_17682() * 0.5, 0.0);
        for (class_1665 стрела : who.method_37908().method_8390(
                class_1665.class,
                who.method_5829().method_1014(24.0),
                с -> с.method_5805() && с.method_24921() == стрелок)) {
            class_243 скорость = стрела.method_18798();
            if (скорость.method_1027() > 0.25
                    && скорость.method_1026(грудь.method_1020(стрела.method_19538())) > 0) {
                return true;
            }
        }
        return false;
    }

    static boolean успеет(BoryaEntity who, class_1548 крипер) {
        return успеет(who, крипер, 0);
    }

    /** Успеет ли отбежать из опасной зоны до взрыва, начав через {@code позже} тиков. */
    private static boolean успеет(BoryaEntity who, class_1548 крипер,
            int позже) {
        // Being boxed in (`вЯме`) means no escape.
        if (вЯме(who, крипер)) return false;
        // Distance still needed to leave the 6-block zone. Already outside means true.
        double надо = КРИПЕР_ОПАСНО - who.method_5739(крипер);
        if (надо <= 0) return true;
        // Ticks left fall from 30 at `method_7003` 0 to 2 at 1. At 3 blocks with 0.5 swell: 16
        // ticks left against 3 + 3 / 0.28 ≈ 13.7, so true. With a 12-tick delay the sum is ≈ 25.7,
        // so false.
        double осталось = 30.0 - крипер.method_7003(1.0f) * 28.0;
        return позже + РАЗБЕГ + надо / БЕГОМ_ЗА_ТИК < осталось;
    }

    /** Нет ли прохода прочь от моба: обрыв или стена впереди. */
    static boolean вЯме(BoryaEntity who, class_1308 от) {
        double dx = who.method_23317() - от.method_23317();
        double dz = who.method_23321() - от.method_23321();
        double даль = Math.max(0.01, Math.hypot(dx, dz));
        int ноги = who.method_31478();
        // Probes 1 to 6 blocks along the direction away from the mob. Missing ground, or ground 2
        // or more blocks above the feet, means blocked.
        for (int шаг = 1; шаг <= ЯМА_СМОТРИТ; шаг++) {
            int x = class_3532.method_15357(who.method_23317() + dx / даль * шаг);
            int z = class_3532.method_15357(who.method_23321() + dz / даль * шаг);
            var земля = Spots.ground(who.method_37908(),
                    x, z, ноги, 3, 4, who.method_17682());
            if (земля == null || земля.method_10264() - ноги >= ЯМА_ВЫШЕ) return true;
        }
        return false;
    }

    // ── Уклоняется ───────────────────────────────────────────────

    /** Без щита уходит боком от натянутого лука или заряженного арбалета. */
    private boolean уклоняется(BoryaEntity who, class_1308 м, long сейчас) {
        // Only against a shooter targeting this entity, and only when the shield skill is absent.
        if (!Enemies.стрелок(м)
                || Снаряжение.умеетЩит(who) || !наБорю(who, м)) return false;

        double кX = м.method_23317() - who.method_23317();
        double кZ = м.method_23321() - who.method_23321();
        double даль = Math.max(0.01, Math.hypot(кX, кZ));
        // Yaw that faces the shooter, from `method_15349` converted to degrees and shifted by 90.
        float лицом = (float) (class_3532.method_15349(кZ, кX) * 57.2957763671875) - 90.0f;

        float вперёд = (float) class_3532.method_15350(
                (даль - ВБОК_ПРЯМО) / 4.0, -0.5, 1.0);
        boolean арбалетЗаряжен = арбалет(м) && заряжен(м);
        // Arming needs a loaded crossbow, or a drawn `field_8102` held at least 4 ticks.
        if (арбалетЗаряжен
                || м.method_6115()
                        && м.method_6030().method_31574(class_1802.field_8102)
                        && м.method_6048() >= ВБОК_С_ТИКА_НА_СТУПЕНЬКУ) {
            boolean начат = сейчас <= вбокДо;
            if (!начат) {
                // A new dodge tries the side opposite the last one. It flips if that side is
                // blocked, or if it only offers a step while the other is flat.
                int сторона = -вбокСторона;
                var туда = боком(who, лицом, вперёд, сторона);
                var обратно = боком(who, лицом, вперёд, -сторона);
                if (туда == Side.НЕЛЬЗЯ || туда == Side.СТУПЕНЬКА && обратно == Side.РОВНО)
                    сторона = -сторона;
                var бок = боком(who, лицом, вперёд, сторона);
                // A step starts the dodge at once. Flat ground waits for a loaded crossbow or 12
                // draw ticks.
                if (бок == Side.СТУПЕНЬКА || арбалетЗаряжен || м.method_6048() >= ВБОК_С_ТИКА) {
                    начат = true;
                    вбокСторона = сторона;
                    ActionLog.вбок(who, м, м.method_6048(),
                            бок == Side.НЕЛЬЗЯ ? "некуда: по бокам стена, яма или вода"
                            : (сторона > 0 ? "боком влево" : "боком вправо")
                                    + (бок == Side.СТУПЕНЬКА ? ", на ступеньку" : ""));
                }
            }
            if (начат) вбокДо = сейчас + ВБОК_ПОСЛЕ;
        }

        // Outside the dodge window the handler yields. A blocked side flips once; both blocked
        // yields.
        if (сейчас > вбокДо) return false;
        if (боком(who, лицом, вперёд, вбокСторона) == Side.НЕЛЬЗЯ) {
            if (боком(who, лицом, вперёд, -вбокСторона) == Side.НЕЛЬЗЯ) return false;
            вбокСторона = -вбокСторона;
        }

        // Впереди ступенька — запрыгивает.
        if (who.method_24828()
                && ступенькаВпереди(who, лицом, вперёд, вбокСторона)) {
            who.method_5728(false);
            who.method_5993().method_6233();
        }

        // Direct movement replaces pathing: the route is stopped and body and head yaw face the
        // shooter.
        if (who.цельХода() != null || who.ищетДорогу()) who.stop();
        куда = null;
        who.method_36456(лицом);
        who.method_5636(лицом);
        who.ходом(вперёд, вбокСторона, ВБОК_ЗА_ТИК / (ХОД_ЗА_ТИК * who.method_45325(
                class_5134.field_23719)));
        who.опуститьЩит();

        // While dodging it may still strike a target in reach.
        if (даль <= ДОСТАТЬ && сейчас >= готовВ && who.method_6057(м)) {
            ударить(who, м, сейчас, падает(who));
        }
        return true;
    }

    // ── Держать спереди ───────────────────────────────────────────────

    /** Со щитом против нескольких: отходит так, чтобы все злые были спереди. */
    private boolean держатьСпереди(BoryaEntity who, class_1308 м, long сейчас) {
        // Needs the shield skill and is off during its cooldown. Crossbow shooters are ignored, as
        // are mobs over 10 blocks away and non-targeting mobs beyond 4 blocks.
        if (!Снаряжение.умеетЩит(who) || сейчас < спередиНеДо) return false;
        List<class_1308> злые = new ArrayList<>();
        class_1308 ближний = null;
        for (var з : who.враги().злые()) {
            if (Enemies.стрелок(з) && арбалет(з)) continue;
            double даль = з.method_5739(who);
            if (!з.method_5805() || даль > СПЕРЕДИ_СЧИТАЕТ || (!наБорю(who, з)
                    && даль > ЩИТ_ВБЛИЗИ)) continue;
            злые.add(з);
            ближний = ближний == null || даль < ближний.method_5739(who) ? з : ближний;
        }
        // Fewer than two relevant mobs: nothing to arrange.
        if (злые.size() < 2) { спередиС = -1L; return false; }

        double гx = м.method_23317() - who.method_23317();
        double гz = м.method_23321() - who.method_23321();
        double гд = Math.max(0.01, Math.hypot(гx, гz));
        // Every mob must lie within 70° of the direction to the target (cosine of the angle at or
        // above cos 70°).
        double порог = Math.cos(Math.toRadians(СПЕРЕДИ_УГОЛ));
        boolean всеСпереди = true;
        for (var з : злые) {
            double x = з.method_23317() - who.method_23317();
            double z = з.method_23321() - who.method_23321();
            double д = Math.max(0.01, Math.hypot(x, z));
            всеСпереди &= (x * гx + z * гz) / (д * гд) >= порог;
        }
        if (всеСпереди) { спередиС = -1L; return false; }

        // Trying to arrange them for more than 60 ticks gives up and blocks this handler for
        // another 60 ticks.
        if (спередиС < 0) { спередиС = сейчас; }
        else if (сейчас - спередиС > СПЕРЕДИ_ТИКОВ) {
            спередиС = -1L;
            спередиНеДо = сейчас + СПЕРЕДИ_ТИКОВ;
            return false;
        }

        // Moves away from the mobs' centre. If it stands within 0.5 of the centre, it moves away
        // from the nearest mob instead.
        double cx = 0, cz = 0;
        for (var з : злые) { cx += з.method_23317() / злые.size(); cz += з.method_23321() / злые.size(); }
        double ux = who.method_23317() - cx;
        double uz = who.method_23321() - cz;
        if (Math.hypot(ux, uz) < 0.5) { ux = who.method_23317() - ближний.method_23317(); uz = who.method_23321() - ближний.method_23321(); }
        double ud = Math.max(0.01, Math.hypot(ux, uz));
        ux /= ud; uz /= ud;
        // Насколько отойти от центра, чтобы все оказались в переднем секторе.
        double надо = 0;
        // Distance behind the centre so each mob's along-distance plus sideways / tan 60° fits.
        // The goal point is that distance plus 1 block further out.
        for (var з : злые) {
            double вдоль = (з.method_23317() - cx) * ux + (з.method_23321() - cz) * uz;
            double поперёк = Math.abs((з.method_23317() - cx) * -uz + (з.method_23321() - cz) * ux);
            надо = Math.max(надо, вдоль + поперёк / Math.tan(Math.toRadians(60.0)));
        }
        var туда = class_2338.method_49637(cx + ux * (надо + 1.0), who.method_23318(), cz + uz * (надо + 1.0));

        // The shield is raised only when the nearest mob is within 2.5 blocks.
        if (ближний.method_5739(who) <= СПЕРЕДИ_ЗА_ЩИТОМ && who.снаряжение().достатьЩит(who))
            who.поднятьЩит();
        else
            who.опуститьЩит();
        if (who.цельХода() != null || who.ищетДорогу()) who.stop();
        куда = null;
        // If `Fear.лицомК` cannot move there, it gives up with the same 60-tick block.
        if (!Fear.лицомК(who, м, туда)) {
            спередиС = -1L;
            спередиНеДо = сейчас + СПЕРЕДИ_ТИКОВ;
            return false;
        }

        // Strikes the target when in reach, lowering the shield first.
        if (who.method_5739(м) <= ДОСТАТЬ && сейчас >= готовВ && who.method_6057(м)) {
            who.опуститьЩит();
            ударить(who, м, сейчас, падает(who));
        }
        return true;
    }

    /**
     * Settings for `держатьСпереди`: front-sector half angle in degrees, counting radius,
     * shield-raise distance, and the give-up and cooldown period in ticks.
     */
    private static final double СПЕРЕДИ_УГОЛ = 70.0;
    private static final double СПЕРЕДИ_СЧИТАЕТ = 10.0;
    private static final double СПЕРЕДИ_ЗА_ЩИТОМ = 2.5;
    private static final int СПЕРЕДИ_ТИКОВ = 60;

    // ── В толпе ───────────────────────────────────────────────

    /** Против нескольких: отступает от толпы или ждёт, пока подойдут сами. */
    private boolean вТолпе(BoryaEntity who, class_1308 м, double даль, long сейчас) {
        // Crowd logic never applies to a class_1548 target and never counts them in a crowd.
        if (м instanceof class_1548) { толпаЖдётС = -1L; return false; }
        List<class_1308> злые = new ArrayList<>();
        class_1308 ближний = null;
        for (var з : who.враги().злые()) {
            if (!з.method_5805() || з instanceof class_1548
                    || !наБорю(who, з) || з.method_5739(who) > ТОЛПА_СЧИТАЕТ) continue;
            злые.add(з);
            ближний = ближний == null || з.method_5739(who) < ближний.method_5739(who) ? з : ближний;
        }
        if (злые.size() < 2) { толпаЖдётС = -1L; return false; }

        // When the nearest of at least two attackers is under 2 blocks and stepping back is
        // possible, it steps back and may still strike.
        if (ближний.method_5739(who) < ТОЛПА_ДЕРЖИТ && отТолпы(who, м, злые, ближний)) {
            if (who.getRoute() != null && !who.getRoute().moves().isEmpty()) who.stop();
            куда = null;
            толпаЖдётС = -1L;
            if (даль <= ДОСТАТЬ && сейчас >= готовВ && who.method_6057(м)) {
                who.опуститьЩит();
                ударить(who, м, сейчас, падает(who));
            }
            return true;
        }

        // Target already in reach: the crowd is fought normally.
        if (даль <= ДОСТАТЬ) { толпаЖдётС = -1L; return false; }

        boolean движутся = false;
        // Waiting makes sense only while some mob that is not `method_5987` actually moved last
        // tick.
        for (var з : злые) движутся |= !з.method_5987() && Math.hypot(
                з.method_23317() - з.field_6014, з.method_23321() - з.field_5969) > ТОЛПА_ДВИЖЕТСЯ;
        if (!движутся) { толпаЖдётС = -1L; return false; }

        // Waits at most 60 ticks standing still for the mobs to come. After that it yields until
        // the wait resets.
        if (толпаЖдётС < 0) { толпаЖдётС = сейчас; }
        else if (сейчас - толпаЖдётС > ТОЛПА_ЖДЁТ) return false;

        if (who.цельХода() != null || who.ищетДорогу()) who.stop();
        куда = null;
        return true;
    }

    /** Шаг прочь от центра толпы, лицом к цели. */
    private boolean отТолпы(BoryaEntity who, class_1308 м,
            List<class_1308> злые, class_1308 ближний) {
        double cx = 0, cz = 0;
        for (var з : злые) { cx += з.method_23317() / злые.size(); cz += з.method_23321() / злые.size(); }
        double ux = who.method_23317() - cx, uz = who.method_23321() - cz;
        if (Math.hypot(ux, uz) < 0.5) { ux = who.method_23317() - ближний.method_23317(); uz = who.method_23321() - ближний.method_23321(); }
        double ud = Math.max(0.01, Math.hypot(ux, uz));
        // Goal is 2 blocks from the current position, directly away from the crowd's centre, or
        // from the nearest mob when standing at the centre.
        var туда = class_2338.method_49637(who.method_23317() + ux / ud * 2.0, who.method_23318(), who.method_23321() + uz / ud * 2.0);
        return Fear.лицомК(who, м, туда);
    }

    private long спередиС = -1L;
    private long спередиНеДо = Long.MIN_VALUE / 2;

    // ── В прыжке ───────────────────────────────────────────────

    /** Дальность удара в прыжке. */
    private static final double ДОСТАТЬ_СВЕРХУ = 3.0;
    /**
     * Extra horizontal margin added to the inflated bounding box in `достанет`.
     */
    private static final double ПРЫЖОК_ЗАПАС = 0.15;
    /** Пауза после прыжка до следующего. */
    private static final int ПРОМАХ_БЕЗ_ПРЫЖКА = 20;
    /** Множитель урона в прыжке. */
    private static final float В_ПРЫЖКЕ = 1.5f;
    /**
     * `ПРЫЖОК_ТИКОВ` is the longest airborne time before a jump is abandoned. `ПРЫЖОК_ДО_СПУСКА`
     * is the ticks of mob movement projected before the strike. `ПРЫЖОК_ДО_ЗЕМЛИ` is the delay
     * given to `успеет` before an escape could start.
     */
    private static final int ПРЫЖОК_ТИКОВ = 16;
    private static final int ПРЫЖОК_ДО_СПУСКА = 6;
    private static final int ПРЫЖОК_ДО_ЗЕМЛИ = 12;
    /**
     * Tick of the current jump, −1 when not jumping.
     */
    private long прыгнулВ = -1L;
    private long безПрыжкаДо = Long.MIN_VALUE / 2;
    /**
     * Block the jump started from, handed to `Fear.назадВПрыжке`.
     */
    private class_2338 прыгнулНа = class_2338.field_10980;
    static final int ОПЫТ_ГОЛЕМ = 5;

    private enum Side { НЕЛЬЗЯ, РОВНО, СТУПЕНЬКА }

    /** Можно ли шагнуть вбок: ровно, на ступеньку или нельзя. */
    private static Side боком(BoryaEntity who, float лицом, float вперёд, int сторона) {
        // Checks 0.8 and 1.6 blocks sideways. Missing ground is blocked; a rise is a step only if
        // two blocks above the head space are passable.
        var итог = Side.РОВНО;
        for (int шаг = 1; шаг <= 2; шаг++) {
            var земля = землёйПоХоду(who, лицом, вперёд, сторона, 0.8 * шаг);
            if (земля == null) return Side.НЕЛЬЗЯ;
            if (земля.method_10264() > who.method_31478()) {
                var над = who.method_24515().method_10086(2);
                if (!Terrain.passable(who.method_37908(), над)
                        || !Terrain.passable(who.method_37908(), над.method_10084()))
                    return Side.НЕЛЬЗЯ;
                итог = Side.СТУПЕНЬКА;
            }
        }
        return итог;
    }

    private static boolean ступенькаВпереди(BoryaEntity who, float лицом, float вперёд, int сторона) {
        var земля = землёйПоХоду(who, лицом, вперёд, сторона, 1.4);
        // True only for ground exactly one block above the feet at 1.4 blocks out.
        return земля != null && земля.method_10264() == who.method_31478() + 1;
    }

    /** Земля по направлению хода на заданном расстоянии; null — нет или горит. */
    private static class_2338 землёйПоХоду(BoryaEntity who, float лицом, float вперёд,
            int сторона, double даль) {
        // Rotates the (side, forward) pair by the yaw. At yaw 0 the offset is x = side, z =
        // forward, then it is normalised and scaled by the distance.
        double sin = class_3532.method_15374(лицом * 0.017453292f);
        double cos = class_3532.method_15362(лицом * 0.017453292f);
        double x = сторона * cos - вперёд * sin;
        double z = вперёд * cos + сторона * sin;
        double длина = Math.max(0.01, Math.hypot(x, z));
        var земля = Spots.ground(who.method_37908(),
                class_3532.method_15357(who.method_23317() + x / длина * даль),
                class_3532.method_15357(who.method_23321() + z / длина * даль),
                who.method_31478(), 2, 1, who.method_17682());
        // Ground that is burning, or sits over a burning block, counts as no ground.
        if (земля == null) return null;
        if (Terrain.burning(who.method_37908(), земля)
                || Terrain.burning(who.method_37908(), земля.method_10074())) return null;
        return земля;
    }

    /** Стоит ли на линии выстрела игрок или мирное существо. */
    private static boolean наЛинии(BoryaEntity who, class_1308 м) {
        // Players are checked along the eye-to-eye line unless `method_7325` is true for them.
        // Other living entities in the line's box are checked unless they are hostile class_1308.
        class_243 от = who.method_33571();
        class_243 до = м.method_33571();
        for (class_1657 ты : who.method_37908().method_18456()) {
            if (!ты.method_7325() && мешает(ты, от, до)) return true;
        }
        var кого = who.method_37908().method_8390(class_1309.class,
                new class_238(от, до).method_1014(1.0),
                к -> к != who && к != м && к.method_5805()
                        && !(к instanceof class_1657)
                        && !(к instanceof class_1308 моб
                                && Enemies.злой(моб)));
        for (var к : кого) {
            if (мешает(к, от, до)) return true;
        }
        return false;
    }

    private static boolean мешает(class_1309 кто,
            class_243 от, class_243 до) {
        // A hit is either the shooter standing inside the entity's box grown by 0.5, or the
        // segment crossing that box.
        var кругом = кто.method_5829().method_1014(0.5);
        return кругом.method_1006(от) || кругом.method_992(от, до).isPresent();
    }

    private void выстрел(BoryaEntity who, class_1308 м, long сейчас) {
        // Releases the draw and sets the next ready tick before spawning the arrow.
        who.method_6021();
        готовВ = сейчас + ЛУК_ПАУЗА;
        var лук = who.method_6047();
        var стрела = class_1675.method_18813(who,
                new class_1799(class_1802.field_8107), 1.0f, лук);
        // Pickup mode depends on `Снаряжение.бесконечный` for the bow.
        стрела.field_7572 = Снаряжение.бесконечный(лук)
                ? class_1665.class_1666.field_7594
                : class_1665.class_1666.field_7593;
        double кудаX = м.method_23317() - who.method_23317();
        double кудаZ = м.method_23321() - who.method_23321();
        double вдаль = Math.max(0.01, Math.hypot(кудаX, кудаZ));
        // The arrow is placed 0.5 blocks ahead toward the target, so it starts in front of the
        // shooter.
        стрела.method_24203(
                who.method_23317() + кудаX / вдаль * ЛУК_ВПЕРЁД,
                who.method_23320() - ЛУК_НИЖЕ_ГЛАЗ,
                who.method_23321() + кудаZ / вдаль * ЛУК_ВПЕРЁД);

        // Aim is a third of the target's height, raised by 0.2 per block of horizontal distance:
        // 10 blocks away aims 2 blocks higher.
        кудаX = м.method_23317() - стрела.method_23317();
        кудаZ = м.method_23321() - стрела.method_23321();
        double выдаль = Math.hypot(кудаX, кудаZ);
        // Целится чуть выше с поправкой на дальность.
        стрела.method_7485(кудаX,
                м.method_23323(0.3333) - стрела.method_23318() + выдаль * 0.2,
                кудаZ, 1.6f, ЛУК_РАЗБРОС);

        // Sound pitch is 1 / (random × 0.4 + 0.8), so between 0.83 and 1.25.
        who.method_5783(class_3417.field_14600, 1.0f,
                1.0f / (who.method_59922().method_43057() * 0.4f + 0.8f));
        who.method_37908().method_8649(стрела);
        // One arrow is used and the bow takes one point of wear. Breakage, or running out of
        // arrows, triggers a line.
        Снаряжение.минусСтрела(who, лук);
        лук.method_7970(1, who, class_1304.field_6173);
        if (who.method_6047().method_7960()) {
            McFriend.LOGGER.info("Боря: лук сломался");
            Remark.сказать(who, Lines.БОЙ_СЛОМАЛОСЬ, this, Set.of("лук"));
        } else if (!Снаряжение.естьСтрелы(who)) {
            McFriend.LOGGER.info("Боря: стрелы кончились");
            Remark.сказать(who, Lines.БОЙ_СТРЕЛ_НЕТ, this);
        }
        // A shot credits this entity for experience and counts as a landed hit, whatever the arrow
        // does later.
        БОРЯ_БИЛ.put(м.method_5667(), who);
        побил(м);
        мойУрон.merge(м.method_5667(), ЛУК_УРОН, Float::sum);
        бил = true;
        ударов++;
    }

    private void подойти(BoryaEntity who, class_1308 м, long сейчас) {
        // Counts from the first tick the target is out of reach. More than 200 ticks of that ends
        // the fight with a 100-tick cooldown.
        if (доставалС < 0) доставалС = сейчас;
        if (сейчас - доставалС > НЕ_ДОСТАЛ) {
            McFriend.LOGGER.info(
                    "Боря: драка — {} не достать, бросаю", м.method_5477().getString());
            неБратьсяДо = сейчас + ПОСЛЕ_БРОСИЛ;
            кончилось = true;
            return;
        }
        class_2338 там = м.method_24515();
        boolean стрелок = Enemies.стрелок(м);
        boolean наНего = наБорю(who, м);
        // On the way in, the shield rises against a ranged mob aiming or shooting at this entity,
        // or against a melee mob targeting it within 4 blocks.
        boolean щит = стрелок && Снаряжение.умеетЩит(who);
        if (щит && наНего && (целится(м) || летит(who, м))
                && who.снаряжение().достатьЩит(who)) who.поднятьЩит();
        else if (!стрелок && наНего && who.method_5739(м) <= ЩИТ_ВБЛИЗИ
                && Снаряжение.умеетЩит(who) && who.снаряжение().достатьЩит(who)) who.поднятьЩит();
        else who.опуститьЩит();
        // Цель отошла от прежней точки — пересылает путь.
        boolean уехал = куда == null || там.method_10262(куда) > 1.5 * 1.5;
        // Repaths when the target drifted more than 1.5 blocks (2.25 squared) from the last goal,
        // no more than every 10 ticks. Chasing mode turns on beyond 6 blocks.
        if (уехал && сейчас - послалВ >= 10L) {
            послалВ = сейчас;
            куда = там;
            who.hurry(true);
            who.догоняет(who.method_5739(м) > 6.0);
            who.sendTo(там);
        }
    }

    private boolean прыгнуть(BoryaEntity who, class_1308 м, long сейчас) {
        // Needs the jump skill, the cooldown over, ground underfoot, and none of `method_5799`,
        // `method_5771` or `method_6101`.
        if (!Снаряжение.умеетПрыжок(who) || сейчас < безПрыжкаДо
                || !who.method_24828() || who.method_5799() || who.method_5771() || who.method_6101()) {
            return false;
        }
        // Never leaps at a hissing class_1548 if 12 ticks of delay would make escape too late.
        if (м instanceof class_1548 крипер
                && Enemies.шипит(крипер)
                && !успеет(who, крипер, ПРЫЖОК_ДО_ЗЕМЛИ)) return false;
        // A jump is useful only if the target will be within 2.6 blocks after 6 ticks of its own
        // approach, yet cannot reach this entity first.
        double шёл = шёлКБоре(who, м);
        if (поЗемле(who, м) - шёл * ПРЫЖОК_ДО_СПУСКА > ДОСТАТЬ
                || достанет(who, м, шагКБоре(who, м, шёл))) return false;
        // Any other mob targeting this entity that could close in during the jump also cancels it.
        for (class_1308 з : who.враги().злые()) {
            if (з == м || !з.method_5805() || !наБорю(who, з)) continue;
            if (достанет(who, з, шагКБоре(who, з, шёлКБоре(who, з)))) return false;
        }
        // Needs two passable blocks above the head.
        var над = who.method_24515().method_10086(2);
        if (!Terrain.passable(who.method_37908(), над)
                || !Terrain.passable(who.method_37908(), над.method_10084())) return false;

        who.method_5728(false);
        // Horizontal velocity is zeroed before the jump, so it goes straight up.
        who.method_18800(0, who.method_18798().field_1351, 0);
        отходит = 0;
        who.method_5993().method_6233();
        прыгнулВ = сейчас;
        прыгнулНа = who.method_24515();
        return true;
    }

    private static boolean падает(BoryaEntity who) {
        // True while falling with the jump skill, out of water and not climbing; `ударить` then
        // applies the jump bonus.
        return Снаряжение.умеетПрыжок(who) && !who.method_24828()
                && who.method_18798().field_1351 < 0
                && !who.method_5799() && !who.method_6101();
    }

    /** Удар на спуске прыжка; true — ещё в прыжке. */
    private boolean вПрыжке(BoryaEntity who, class_1308 м, long сейчас) {
        // On the ground, it still counts as jumping for 2 ticks after take-off.
        if (who.method_24828()) {
            return сейчас - прыгнулВ <= 2L;
        }
        // After 16 ticks in the air the jump is abandoned.
        if (сейчас - прыгнулВ > ПРЫЖОК_ТИКОВ) {
            прыгнулВ = -1L;
            return false;
        }
        // Strikes only while falling, ready, with sight and within 3 horizontal blocks. It then
        // ends the jump and moves back toward the take-off block.
        if (сейчас >= готовВ && who.method_18798().field_1351 < 0
                && поЗемле(who, м) <= ДОСТАТЬ_СВЕРХУ && who.method_6057(м)) {
            who.опуститьЩит();
            прыгнулВ = -1L;
            ударить(who, м, сейчас, true);
            Fear.назадВПрыжке(who, м, прыгнулНа);
        }
        return true;
    }

    /** Сколько моб прошёл за тик в сторону Бори. */
    private static double шёлКБоре(BoryaEntity who, class_1308 м) {
        // Projection of the mob's last-tick displacement onto the direction toward this entity;
        // negative when it backs away.
        double dx = who.method_23317() - м.method_23317();
        double dz = who.method_23321() - м.method_23321();
        double даль = Math.max(0.01, Math.hypot(dx, dz));
        return ((м.method_23317() - м.field_6014) * dx
                + (м.method_23321() - м.field_5969) * dz) / даль;
    }

    private static double шагКБоре(BoryaEntity who, class_1308 м, double шёл) {
        // For a mob targeting this entity that is not `method_5987`, it assumes at least 2.158 ×
        // speed² per tick. Speed 0.25 gives about 0.135.
        if (м.method_5987()
                || Threat.наКого(м) != who) return шёл;
        double скорость = м.method_45325(class_5134.field_23719);
        return Math.max(шёл, ХОД_ЗА_ТИК * скорость * скорость);
    }

    /** Дойдёт ли моб до Бори за время прыжка. */
    private static boolean достанет(BoryaEntity who, class_1308 м, double шаг) {
        double dx = who.method_23317() - м.method_23317();
        double dz = who.method_23321() - м.method_23321();
        double даль = Math.max(0.01, Math.hypot(dx, dz));
        // Shift is capped between 0 and the current distance, so a mob never overshoots.
        double сдвиг = Math.max(0.0, Math.min(даль, шаг * ПРЫЖОК_ДО_СПУСКА));
        // The moved box is widened on both sides by a fixed margin plus `ПРЫЖОК_ЗАПАС`, then
        // tested for overlap with this entity's box.
        double вбок = Math.sqrt(2.04) - 0.6 + ПРЫЖОК_ЗАПАС;
        return м.method_5829()
                .method_989(dx / даль * сдвиг, 0, dz / даль * сдвиг)
                .method_1009(вбок, 0, вбок)
                .method_994(who.method_5829());
    }

    private static double поЗемле(class_1309 кто, class_1309 до) {
        return Math.hypot(до.method_23317() - кто.method_23317(),
                до.method_23321() - кто.method_23321());
    }

    private void ударить(BoryaEntity who, class_1308 м, long сейчас, boolean вПрыжке) {
        // Cooldown and the back-off steps are set before the hit, so they apply even when it
        // misses.
        готовВ = сейчас + УДАР_КАЖДЫЕ;
        отходит = ОТХОД;
        who.method_6104(class_1268.field_5808);
        float было = м.method_6032();
        var меч = who.method_6047();
        // A sword tier above zero uses `Снаряжение.урон`; otherwise the fist damage of 2 is used.
        // A jump strike multiplies it by 1.5, so 2 becomes 3.
        boolean мечом = Снаряжение.ступеньМеча(меч) > 0;
        float сила = мечом ? Снаряжение.урон(меч, м) : КУЛАК;
        boolean размах = мечом && Снаряжение.умеетРазмах(who);
        // Credit is recorded before the hit, so a kill by this blow still earns experience.
        БОРЯ_БИЛ.put(м.method_5667(), who);
        boolean крипер = м instanceof class_1548;
        if (крипер) отскокДо = сейчас + ОТСКОК_ТИКОВ;
        // The player the mob was after is captured before the hit, because the hit can change the
        // mob's target.
        var былНа = Threat.наКого(м) instanceof class_1657 на ? на : null;
        boolean попал = м.method_5643(who.method_48923().method_48812(who),
                вПрыжке ? сила * В_ПРЫЖКЕ : сила);
        ActionLog.бьёт(who, м, попал, было, м.method_6032(), вПрыжке);
        // On a landed hit on a mostly healthy class_1439, its anger is sent back to that player.
        if (попал) големНаТебе(м, былНа);
        if (попал) {
            if (крипер) {
                м.method_6005(КРИПЕР_ОТБРОС,
                        who.method_23317() - м.method_23317(),
                        who.method_23321() - м.method_23321());
            }
            who.method_6114(м);
            // A jump hit sends a `class_2616` packet with value 4 and plays a different sound than
            // an ordinary hit.
            if (вПрыжке && who.method_37908() instanceof class_3218 мир) {
                мир.method_14178().method_18754(who,
                        new class_2616(м, 4));
                who.method_5783(class_3417.field_15016, 1f, 1f);
            } else {
                who.method_5783(мечом ? class_3417.field_14840
                        : class_3417.field_14625, 1f, 1f);
            }
            // Credited damage is the actual health drop, never negative.
            мойУрон.merge(м.method_5667(), Math.max(0, было - м.method_6032()), Float::sum);
            побил(м);
            бил = true;
            ударов++;
            if (размах) размах(who, м, сила);
            if (мечом) {
                меч.method_7970(1, who, class_1304.field_6173);
                // A sword worn out by this hit triggers a line and draws a replacement.
                if (who.method_6047().method_7960()) {
                    McFriend.LOGGER.info("Боря: меч сломался");
                    Remark.сказать(who, Lines.БОЙ_СЛОМАЛОСЬ, this, Set.of("меч"));
                    who.снаряжение().достатьМеч(who, м);
                }
            }
        }
    }

    /** Размах мечом: половина урона злым рядом с целью. */
    private void размах(BoryaEntity who, class_1308 м, float сила) {
        boolean задел = false;
        // Takes hostile mobs near the target whose threat target is this entity or a player,
        // within 3 blocks (9 squared), and deals half the strike's damage.
        var рядом = who.method_37908().method_8390(class_1308.class,
                м.method_5829().method_1009(1.0, 0.25, 1.0),
                д -> д != м && д.method_5805()
                        && Enemies.злой(д));
        for (var другой : рядом) {
            var на = Threat.наКого(другой);
            if (на != who && !(на instanceof class_1657)) continue;
            if (who.method_5858(другой) > 9.0) continue;
            float было = другой.method_6032();
            БОРЯ_БИЛ.put(другой.method_5667(), who);
            var другойНа = Threat.наКого(другой) instanceof class_1657 тот ? тот : null;
            if (другой.method_5643(who.method_48923().method_48812(who),
                    сила / 2.0f)) {
                големНаТебе(другой, другойНа);
                другой.method_6005(0.4,
                        who.method_23317() - другой.method_23317(),
                        who.method_23321() - другой.method_23321());
                мойУрон.merge(другой.method_5667(),
                        Math.max(0, было - другой.method_6032()), Float::sum);
                побил(другой);
                задел = true;
            }
        }
        // The sweep sound and particle play only if at least one extra mob was hit.
        if (задел && who.method_37908() instanceof class_3218 мир) {
            double кудаX = м.method_23317() - who.method_23317();
            double кудаZ = м.method_23321() - who.method_23321();
            double вдаль = Math.max(0.01, Math.hypot(кудаX, кудаZ));
            who.method_5783(class_3417.field_14706, 1f, 1f);
            мир.method_14199(class_2398.field_11227,
                    who.method_23317() + кудаX / вдаль,
                    who.method_23323(0.5),
                    who.method_23321() + кудаZ / вдаль,
                    0, кудаX / вдаль, 0, кудаZ / вдаль, 0);
        }
    }

    /** Моб, напавший на игрока, изредка задевает и стоящего вплотную Борю. */
    private boolean задел(BoryaEntity who, class_1308 м, long сейчас) {
        // Only after this entity has landed a hit, when the mob is pressed against a player and
        // has the `field_23721` attribute, and never for a class_1439 above half health.
        if (!бил || !(Threat.наКого(м) instanceof class_1657)
                || !FightConfidence.вплотную(м)
                || м.method_5996(class_5134.field_23721) == null
                || големЦел(м)) return false;
        // The first call only schedules the graze 60–100 ticks ahead. Each graze schedules the
        // next one.
        if (задетьВ < 0) задетьВ = сейчас + ЗАДЕВАЕТ_ОТ + who.method_59922()
                .method_43048(ЗАДЕВАЕТ_РАЗБРОС + 1);
        if (сейчас < задетьВ) return false;
        задетьВ = сейчас + ЗАДЕВАЕТ_ОТ + who.method_59922()
                .method_43048(ЗАДЕВАЕТ_РАЗБРОС + 1);
        // Разворачивает моба к Боре.
        float угол = (float) (Math.atan2(who.method_23321() - м.method_23321(),
                who.method_23317() - м.method_23317()) * 180.0 / Math.PI) - 90.0f;
        м.method_36456(угол);
        м.method_5847(угол);
        м.method_5636(угол);
        м.method_6104(class_1268.field_5808);
        boolean попал = м.method_6121(who);
        McFriend.LOGGER.info(
                "Боря: {} на тебе задел меня, попал {}, здоровье {}",
                м.method_5477().getString(), попал,
                String.format(Locale.ROOT, "%.1f", who.method_6032()));
        return попал;
    }

    /** Голем, у которого больше половины здоровья. */
    static boolean големЦел(class_1308 м) {
        // Strictly above half of `method_6063`.
        return м instanceof class_1439
                && м.method_6032() > м.method_6063() / 2;
    }

    /** Целый голем после удара Бори остаётся злым на игрока, а не на Борю. */
    private static void големНаТебе(class_1308 м,
            class_1657 былНа) {
        // Skipped when there was no live player target or the class_1439 is at half health or
        // less.
        if (былНа == null || !былНа.method_5805() || !големЦел(м)) return;
        м.method_6015(былНа);
        if (м instanceof class_5354 злится) {
            злится.method_29513(былНа.method_5667());
        }
        м.method_5980(былНа);
    }

    // ── Переключение ──────────────────────────────────────────────

    /** На кого должен злиться моб: на того, кто нанёс больше урона. */
    private void вражда(BoryaEntity who, class_1308 м, long сейчас) {
        // Player and player-damage are taken from the nearest player within 32 blocks; without
        // one, player damage counts as zero.
        var ты = who.method_37908().method_18460(who, НА_ТЕБЯ);
        float мой = мойУрон.getOrDefault(м.method_5667(), 0f);
        float твой = ты == null ? 0f : ТВОЙ_УРОН.getOrDefault(м.method_5667(), 0f);
        boolean заТобой = изЗаСпины && ты != null && ты.method_33190();
        // With no damage from either side and no chained protection, the mob keeps its own target.
        if (мой <= 0 && твой <= 0 && !заТобой) {
            наКого = Threat.наКого(м);
            return;
        }
        // The side that dealt more damage is chosen, and chained mode with a `method_33190` player
        // always chooses the player. A mostly healthy class_1439 is never turned onto this entity
        // when a player is near.
        class_1309 должен = твой > мой || заТобой ? ты : who;
        if (должен == who && ты != null && големЦел(м)) должен = ты;
        // In that chained case, other hostiles pressed against this entity are also turned onto
        // the player.
        if (заТобой) {
            for (var другой : who.враги().злые()) {
                if (другой == м || !другой.method_5805() || другой.method_5968() != who
                        || !FightConfidence.вплотную(другой)) continue;
                другой.method_5980(ты);
            }
        }
        if (должен != наКого) {
            boolean заСпиной = ты != null && who.method_5739(ты) < 3.0;
            // A change is applied when the old choice is gone or dead, or when enough ticks passed
            // (100, or 20 with the player within 3 blocks).
            if (наКого == null || !наКого.method_5805()
                    || сейчас - переключилВ >= (заСпиной ? ПЕРЕКЛЮЧЕНИЕ_ЗА_СПИНОЙ : ПЕРЕКЛЮЧЕНИЕ)) {
                наКого = должен;
                переключилВ = сейчас;
            }
        }
        // The mob is retargeted only if its current target differs.
        if (наКого != null && наКого.method_5805() && м.method_5968() != наКого) {
            м.method_5980(наКого);
        }
    }

    // ── Победа и поражение ──────────────────────────────────────────────

    private void победил(BoryaEntity who) {
        кончилось = true;
        // Whether chained mode should continue is decided before state is cleared, because
        // `забыть` resets `труднее`.
        boolean ещё = изЗаСпины && !злыхНет(who);
        double былоТруднее = труднее;
        // The victory line needs a landed hit and no explosion. Fighting alongside the player is
        // detected from any recorded player damage on the last target.
        if (бил && !криперРванул) {
            boolean вместе = цель != null && ТВОЙ_УРОН.containsKey(цель.method_5667());
            McFriend.LOGGER.info("Боря: драка кончилась, ударов {}, злых {}, здоровье {}{}",
                    ударов, битые.size(),
                    String.format(Locale.ROOT, "%.1f", who.method_6032()),
                    вместе ? ", вместе с тобой" : "");
            Set<String> метки = new HashSet<>();
            метки.add(FightConfidence.тон(труднее));
            метки.add(битые.size() > 1 ? "много злых" : "один злой");
            if (вместе) метки.add("вместе");
            // Group labels are added only when every hit mob shares one group. A single-witch
            // fight passes "ведьма" as the required label.
            if (группыБитых.size() == 1
                    && (группыБитых.contains("крипер") || группыБитых.contains("скелет")
                            || группыБитых.contains("ведьма"))) {
                метки.addAll(группыБитых);
            }
            if (группыБитых.size() == 1 && группыБитых.contains("ведьма")) {
                Remark.сказать(who, Lines.БОЙ_ПОБЕДИЛ,
                        this, метки, Set.of("ведьма"));
            } else {
                Remark.сказать(who, Lines.БОЙ_ПОБЕДИЛ,
                        this, метки);
            }
        }
        забыть();
        изЗаСпины = ещё;
        // Chained mode keeps its difficulty record and hit lists; otherwise the lists are cleared.
        if (ещё) труднее = былоТруднее; else забытьБитых();
    }

    private static boolean злыхНет(BoryaEntity who) {
        // True when no hostile known to `враги` is alive within 40 blocks.
        return who.враги().злые().stream()
                .noneMatch(м -> м.method_5805() && м.method_5739(who) <= ДЕРЖИТ);
    }

    private void бросил(BoryaEntity who, class_1308 м, boolean отУдара) {
        кончилось = true;
        long сейчас = who.method_37908().method_8510();
        // Dropping a fight blocks new ones for 100 ticks and starts tracking the move behind the
        // player.
        неБратьсяДо = сейчас + ПОСЛЕ_БРОСИЛ;
        бежитЗаСпинуС = сейчас;
        Set<String> метки = new HashSet<>(Enemies.про(м));
        // The "ранен" label comes from a hit that knocked the fight off, or from health below 60%
        // of `method_6063`.
        метки.add(отУдара || who.method_6032() < who.method_6063() * 0.6f
                ? "ранен" : "ещё");
        // If this entity had hit a mob the player also damaged, the apology line is chosen over
        // the plain one.
        boolean помогал = бил && ТВОЙ_УРОН.containsKey(м.method_5667());
        McFriend.LOGGER.info(
                "Боря: бросаю драку — сумма {} из {}, здоровье {}",
                String.format(Locale.ROOT, "%.1f", FightConfidence.сумма(who, м)),
                String.format(Locale.ROOT, "%.1f", FightConfidence.запас(who)),
                String.format(Locale.ROOT, "%.1f", who.method_6032()));
        Remark.сказать(who,
                помогал ? Lines.БОЙ_ИЗВИНИ : Lines.БОЙ_БРОСАЮ,
                this, метки);
        // The difficulty record survives the reset, and chained mode is forced on for the next
        // fight.
        double былоТруднее = Math.min(труднее, FightConfidence.сильнее(who, м));
        забыть();
        труднее = былоТруднее;
        изЗаСпины = true;
    }

    private void забыть() {
        // Per-fight state only. The hit lists, cooldowns, chained mode and movement timers are
        // left as they are.
        цель = null;
        бил = false;
        криперРванул = false;
        отскокСказанПро = null;
        щитСказанПро = null;
        летятВБорю.clear();
        труднее = Double.MAX_VALUE;
        ударов = 0;
        наКого = null;
        мойУрон.clear();
        задетьВ = -1L;
        фразаДракиВ = -1L;
    }

    @Override
    public boolean done(BoryaEntity who) { return кончилось; }

    @Override
    public void end(BoryaEntity who) {
        // Драку прервали не сами и не другой задачей — запоминает когда.
        сбилиВ = кончилось || who.tasks().вытесняет() != null
                ? -1L : who.method_37908().method_8510();
        // Cornered mode never outlives a single run of the task.
        доСмерти = false;
        // Any draw or use in progress is released, and movement flags, gaze and route are reset.
        if (who.method_6115()) who.method_6021();
        who.дерётся(false);
        who.безЛопаты(false);
        who.hurry(false);
        who.догоняет(false);
        who.eyes().отпустить();
        if (who.getRoute() != null && !who.getRoute().moves().isEmpty()) who.stop();
    }

    private long сбилиВ = -1L;
}
