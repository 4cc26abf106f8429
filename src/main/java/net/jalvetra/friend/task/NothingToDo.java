/*
 * Drives the companion's idle behaviour while a player is within FAR blocks, or near the
 * remembered home when built with дома set. Each tick() refreshes company through notice() and
 * then runs a phase machine: stand and glance around (REST), walk to and inspect an animal or
 * thing (LOOK_GO, LOOK_AT), gaze at the player, sun or moon, think aloud, turn before a walk,
 * stare back at a watching player, wander, and pause after failures. Phase switches go through
 * helpers such as rest(), inspect(), go(), pause() and вОтвет(), which reset counters like left,
 * прицел and кусок, so each counter means something only in the phase that set it. A walk is
 * tracked by trip, a copy of who.trip() taken when the walk starts, and end() undoes crouching,
 * eye targets and expressions that the active phase left behind.
 */
package net.jalvetra.friend.task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.entity.FirstVisitData;
import net.jalvetra.friend.home.HomeMemory;
import net.jalvetra.friend.mind.Settings;
import net.jalvetra.friend.perception.Ears;
import net.jalvetra.friend.talk.Hears;
import net.jalvetra.friend.talk.Lines;
import net.minecraft.class_1297;
import net.minecraft.class_1301;
import net.minecraft.class_1657;
import net.minecraft.class_1675;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3532;
import net.minecraft.class_5712;

public class NothingToDo implements Task {

    /**
     * Fixed at construction. When true the anchor is the home record rather than the player,
     * notice() never searches for a player and company is always true; the public no-argument
     * constructor sets it false.
     */
    private final boolean дома;

    /**
     * Owner token handed to the speech bubble, so bubble().чья() and моя() can tell this task's
     * lines from others; it defaults to the task itself and хозяин(Object) can replace it.
     */
    private Object хозяин = this;

    void хозяин(Object чей) {
        this.хозяин = чей;
    }

    /**
     * Centre that inspection and wandering are measured from: the home's x, низ and z when дома is
     * set, else the player's position. Returns null with no home or no player, and callers then
     * rest or skip the search.
     */
    private class_243 якорь(BoryaEntity who) {
        if (дома) {
            HomeMemory.Home дом = who.дом().дом();
            return дом == null ? null : new class_243(дом.x(), дом.низ(), дом.z());
        }
        return player == null ? null : player.method_19538();
    }

    /**
     * Away from home speech is always allowed; at home it is allowed only while
     * who.молчитБезТебя() is false.
     */
    boolean слышат(BoryaEntity who) {
        return !дома || !who.молчитБезТебя();
    }

    /**
     * Radius around the anchor for inspection targets and wander spots. Callers compare squared
     * distances, so the limit drops from 576 (24 squared) to 36 (6 squared) when notice() found
     * the player underground.
     */
    private double room() {
        return тыПодЗемлёй ? ROOM_ПОД_ЗЕМЛЁЙ : ROOM;
    }

    public NothingToDo() {
        this(false);
    }

    NothingToDo(boolean дома) {
        this.дома = дома;
    }

    static final double LEASH = 32.0;

    static final double WANDER_MIN = 4.0;

    static final double WANDER_MAX = 28.0;

    /**
     * Search radius for player(); end() also logs it when nobody was found that close.
     */
    static final double FAR = 64.0;

    /**
     * Splits wander distances in roam(): short walks span WANDER_MIN to SHORT_MAX, long ones
     * SHORT_MAX to WANDER_MAX.
     */
    static final double SHORT_MAX = 10.0;

    /**
     * notice() rescans at most once per this many ticks, so player and company can be up to one
     * second stale.
     */
    static final int CHECK_EVERY = 20;

    /**
     * When the REST timer runs out while who.вода() is busy, the timer is rearmed with this
     * instead of leaving REST.
     */
    static final int ВОДА_ЖДАТЬ = 20;

    static final double ROOM = 24.0;

    static final double ROOM_ПОД_ЗЕМЛЁЙ = 6.0;

    private boolean тыПодЗемлёй;

    static final int WANDER_TRIES = 16;

    static final int WANDER_SPAN = 6;

    /**
     * Horizontal arrival radius in reached(), and the distance a chased animal may drift from
     * зверьБыл before догнать() plans a new route.
     */
    static final double NEAR = 2.5;

    static final int PAUSE_FIRST = 40;

    static final int PAUSE_MOST = 600;

    /**
     * Tick budgets passed to walk() for WANDER and LOOK_GO; going past them abandons the walk.
     */
    static final int WANDER_LIMIT = 900;

    static final int LOOK_LIMIT = 600;

    /**
     * Chance per finished REST to inspect a random thing, tried only once the INSPECT_GAP cooldown
     * has passed.
     */
    static final float INSPECT_CHANCE = 0.35f;

    static final int INSPECT_GAP = 600;

    /**
     * Ticks an inspected thing or notable block stays in seen before it may be picked again.
     */
    static final int SEEN_FOR = 6000;

    static final int SIGHT_RADIUS = 12;

    static final int SIGHT_HEIGHT = 4;

    static final int SIGHT_TRIES = 4;

    /**
     * Within this many blocks of the eyes a thing can be inspected without walking; animals
     * between this and СКВОЗЬ_СТЕКЛО qualify only through glass.
     */
    static final double LOOK_REACH = 3.5;

    static final double СКВОЗЬ_СТЕКЛО = 6.0;

    static final int LOOK_MIN = 30;

    static final int LOOK_MAX = 50;

    static final int GLANCE_MIN = 40;

    static final int GLANCE_MAX = 60;

    static final int GLANCE_GAP = 400;

    /**
     * Chance in afterRest() to try зверьПоглазеть() when no animal with a line was found.
     */
    static final float ПОГЛАЗЕТЬ = 0.50f;

    /**
     * Search box growth for ближайшийЗверь(); times 1.5 it is also the distance at which a watched
     * creature is dropped.
     */
    static final double ПОГЛЯДЫВАТЬ = 10.0;

    static final int ВЗГЛЯД_ОТ = 40;

    static final int ВЗГЛЯД_ДО = 80;

    static final int СМОТРИТ_ОТ = 30;

    static final int СМОТРИТ_ДО = 60;

    static final double ПЕРЕСТРОИТЬ = 2.5;

    /**
     * Interval in ticks for the chase checks in догнать(), and the least wait in ticks before a
     * sky line is spoken.
     */
    static final int ПРОВЕРЯТЬ = 10;

    /**
     * Consecutive on-target ticks required in LOOK_AT before the line is said.
     */
    static final int ПОСМОТРЕЛ = 10;

    /**
     * Total off-target ticks after which the line in LOOK_AT is given up.
     */
    static final int ЖДАТЬ_ПРИЦЕЛ = 100;

    static final double ПРОСЬБА = 24.0;

    /**
     * The next sky look is scheduled this many to НЕБО_ДО ticks ahead.
     */
    static final int НЕБО_ОТ = 1_200;

    static final int НЕБО_ДО = 6_000;

    static final int НА_НЕБО_ОТ = 60;

    static final int НА_НЕБО_ДО = 100;

    static final int НЕБО_СНОВА = 100;

    static final double НЕБО_НИЖЕ = 0.1;

    static final double ДО_НЕБА = 100.0;

    /**
     * Moon phase number on which лунаВидна() always reports false.
     */
    static final int НОВОЛУНИЕ = 4;

    /**
     * Yaw difference in degrees that counts as facing the walk target in поворачивается().
     */
    static final float ПОВЕРНУЛСЯ = 15.0f;

    static final int ПОВОРОТ_ДОЛЬШЕ = 40;

    static final int ОГЛЯДЕТЬСЯ = 10;

    static final int УСТАВИЛСЯ_ОТ = 40;

    static final int УСТАВИЛСЯ_ДО = 60;

    static final int УСТАВИЛСЯ_ГОВОРИТ = 120;

    static final int ГЛЯНУЛ_И_ГОВОРИТ = 20;

    static final int ОТВЁЛ_ВЗГЛЯД = 20;

    static final int ГЛЯДЕТЬ_ДОЛЬШЕ = 200;

    static final int НЕ_ОТВЕЧАТЬ = 400;

    static final int НЕ_ОТВЕЧАТЬ_СРАЗУ = 40;

    static final int LOOK_INNER = 1, LOOK_OUTER = 2;

    static final int LOOK_DOWN = 2, LOOK_UP = 1;

    /**
     * Used both as the silence the bubble must report before a thought and as the cooldown in
     * ticks after one.
     */
    public static final long МЫСЛЬ_МОЛЧАТЬ = 3_600L;

    static final double МЫСЛЬ_ТЫ_БЛИЖЕ = 16.0;

    static final double МЫСЛЬ_ВДАЛЬ = 24.0;

    /**
     * Tick before which no new thought may start; думать() sets it even when the line turns out
     * empty.
     */
    private int мысльНеРаньше;

    /**
     * Each phase carries the label that doing() reports, and tick() dispatches on the current
     * value.
     */
    enum Phase { REST("осматривается"), LOOK_GO("идёт осмотреть"), LOOK_AT("осматривает"),
        GLANCE("смотрит на игрока"), SKY("смотрит на солнце"), MOON("смотрит на луну"),
        THINK("думает вслух"), TURN("поворачивается"), EYE("смотрит в ответ"),
        WANDER("бродит"), PAUSE("передышка");
        final String label;

        Phase(String label) {
            this.label = label;
        }
    }

    /**
     * Result of walk(): GOING while the tracked trip runs, ARRIVED or FAILED once it has ended.
     */
    private enum Walk {GOING, ARRIVED, FAILED}

    /**
     * A thing to inspect and the cell to stand on; a null spot means it is viewable from here and
     * inspect() goes straight to lookAt().
     */
    record Visit(Sights.Thing thing, class_2338 spot) {
    }

    private Phase phase = Phase.REST;

    /**
     * Decided once per LOOK_AT, SKY or MOON; cleared when waiting for aim takes too long or the
     * moment passes.
     */
    private boolean хочуСказать;

    private boolean сказал;

    /**
     * Consecutive on-target ticks in LOOK_AT, or ticks waited before speaking in SKY and MOON.
     */
    private int прицел;

    private int ждёмПрицел;

    /**
     * Set once the opening expression of a LOOK_AT line has played; end() and сталУгрозой() clear
     * the expression only when it is set.
     */
    private boolean удивился;

    /**
     * Expression currently shown, passed to eyes().погасить() when the phase ends; отвестиГлаза()
     * treats 0 as none.
     */
    private int взгляд = 0;

    /**
     * Index of the speech chunk whose face was last applied: -1 before speaking and 0 right after
     * a line starts, so лицоПоКуску() acts only when the bubble moves to a new chunk.
     */
    private int кусок = -1;

    /**
     * Creature being glanced at during REST; while set, REST skips осмотр and можноОтвлечься()
     * reports false.
     */
    private class_1297 глядитНа;

    private int глядеть;

    /**
     * Ticks left before the next attempt to pick a creature to glance at.
     */
    private int доВзгляда;

    /**
     * Animal position when the route to it was planned; догнать() replans only after it moves more
     * than NEAR from here.
     */
    private class_243 зверьБыл;

    /**
     * Ticks spent chasing the current animal, checked against LOOK_LIMIT.
     */
    private int догоняем;

    private Lines.Фраза реплика;

    /**
     * Countdown for the current phase, decremented by that phase's handler.
     */
    private int left;

    private final Idle idle = new Idle(false);

    private final Survey осмотр = new Survey();

    private final Следит следит = new Следит();

    /**
     * -1 when no walk is tracked; otherwise the trip number taken in пойти().
     */
    private int trip = -1;

    private class_2338 target;

    private int walked;

    /**
     * Consecutive failures counted by pause(); begin() and a successful arrival reset it, and each
     * step doubles the next pause.
     */
    private int fails;

    /**
     * True while the task should run; done() and claims() both read it.
     */
    private boolean company;

    private int nextCheck;

    /**
     * Nearest qualifying player from the last notice(); always null at home.
     */
    private class_1657 player;

    private Sights.Thing sight;

    /**
     * Marks an inspection started by request, so the diary entry records that.
     */
    private boolean велели;

    private int nextInspect;

    private int nextGlance;

    /**
     * 0 until пораНаНебо() first schedules a sky look.
     */
    private int nextSky;

    private class_2960 небо;

    /**
     * Destination and follow-up phase queued behind TURN, handed to пойти() when turning ends.
     */
    private class_2338 кудаИдти;

    private Phase зачемИдти;

    private int поворотТиков;

    /**
     * -1 while still turning; then counts down ОГЛЯДЕТЬСЯ ticks of looking at the destination
     * before the walk starts.
     */
    private int огляделся;

    /**
     * Stare length the watch counter must reach before staring back; redrawn each time a stare
     * starts.
     */
    private int заметитЗа = УСТАВИЛСЯ_ДО;

    /**
     * Consecutive ticks the player has looked away during EYE.
     */
    private int отвёл;

    private int вОтветТиков;

    /**
     * Tick before which a new stare is not answered.
     */
    private int неОтвечатьДо;

    private int неОглядыватьсяДо;

    /**
     * Point the player was last sampled looking at, with the time it has held steady in
     * тыСмотришьТиков.
     */
    private class_243 тыСмотришь;

    private int тыСмотришьТиков;

    private int неТудаЖеДо;

    static final double СЛЫШИТ = 12.0;

    static final int ОГЛЯНУТЬСЯ = 30;

    static final int НЕ_ОГЛЯДЫВАТЬСЯ = 160;

    static final int ТЫ_УСТАВИЛСЯ = 40;

    static final int ТУДА_ЖЕ = 40;

    static final int НЕ_ТУДА_ЖЕ = 400;

    static final double ТА_ЖЕ = 1.5;

    static final int ТУДА_ЖЕ_КАЖДЫЕ = 5;

    static final double ТЫ_ДАЛЬ = 24.0;

    static final double ПРИМЕТНОЕ_ОТ = 3.0;

    static final double ПРИМЕТНОЕ_ДО = 12.0;

    static final double К_ПРИМЕТНОМУ = 0.4;

    static final int РАЗГЛЯДЫВАТЬ = 40;

    /**
     * Notable block the current wander is heading for; arrive() looks at it and then clears it.
     */
    private Sights.SignAt кПримете;

    /**
     * Keys are either Sights.Thing.key() values or block positions from кПриметному(), mapped to
     * the tick until which they are skipped; both pruning calls drop entries whose deadline has
     * passed.
     */
    private final Map<Object, Integer> seen = new HashMap<>();

    /**
     * Refreshed every tick only for doing().
     */
    private boolean ждётНочи;

    static final int ПОДАЛЬШЕ_ОТ = 3;

    static final int ПОДАЛЬШЕ_ДО = 4;

    static final int ПОДАЛЬШЕ_ВВЕРХ = 3;

    static final double ПОД_ДОЖДЁМ_ДАЛЬ = 4.0;

    static final int ПОД_ДОЖДЁМ_ПОПЫТОК = 6;

    @Override
    public String name() {
        return "nothing to do";
    }

    @Override
    public int rank() {
        return 0;
    }

    /**
     * Refreshes company at most every CHECK_EVERY ticks and claims control whenever there is
     * company; rank() is 0.
     */
    @Override
    public boolean claims(BoryaEntity who) {
        notice(who);
        return company;
    }

    @Override
    public void begin(BoryaEntity who) {
        // Clears any walk or target left from an earlier run, and resets fails so the first pause
        // is short again.
        trip = -1;
        target = null;
        sight = null;
        fails = 0;
        who.hurry(false);
        rest(who);
    }

    @Override
    public void tick(BoryaEntity who) {
        // Recorded before the company check so doing() stays current.
        ждётНочи = who.ждётНочиУ() != null;
        notice(who);
        if (!company) {
            return;
        }
        // A request is handled before the phase logic, so it can replace the current phase within
        // this tick.
        var велено = who.велено();
        if (велено != null) {
            поПросьбе(who, велено);
        }

        // Phases in which the eyes are free. следит gets two flags: the first also excludes TURN
        // and requires можноОтвлечься(), the second only this.
        boolean глазаМои = phase == Phase.REST && глядитНа == null || phase == Phase.PAUSE ||
                phase == Phase.GLANCE || phase == Phase.WANDER || phase == Phase.TURN ||
                phase == Phase.LOOK_GO;
        следит.tick(who, player, глазаМои && phase != Phase.TURN && можноОтвлечься(who),
                глазаМои);

        // When следит reports сел, any walk stops and the phase returns to REST.
        if (следит.сел()) {
            if (walking(who)) {
                who.stop();
            }
            idle.halt();
            rest(who);
        }

        Watched взгляд = who.watched();
        boolean смотрит = взгляд.смотрит();
        // The delay is redrawn at every new stare, so the reaction comes after 40 to 60 ticks of
        // being watched.
        if (взгляд.началось()) {
            заметитЗа = between(who, УСТАВИЛСЯ_ОТ, УСТАВИЛСЯ_ДО);
        }
        // Stare back once the watch counter reaches that delay, the cooldown from the last
        // look-away is over and the current phase may be interrupted.
        if (phase != Phase.EYE && смотрит && player != null &&
                взгляд.копилка() >= заметитЗа && who.field_6012 >= неОтвечатьДо && можноОтвлечься(who)) {
            вОтвет(who);
        }

        // Sound, gaze-following and diary notes run before the phase handler on every tick,
        // whatever the phase.
        уши(who);
        тудаЖе(who, смотрит);
        мелочь(who);
        switch (phase) {
            case REST -> {
                // Idle stepping is skipped while следит reports присел.
                if (!следит.присел()) {
                    idle.tick(who, true);
                }
                boolean взглядЗанят = who.оДожде().держитВзгляд();
                if (!взглядЗанят) {
                    поглядывать(who);
                }
                // Looking around runs only with no creature glanced at, the eyes not held by
                // weather and следит not busy.
                if (глядитНа == null && !взглядЗанят && !следит.занят()) {
                    осмотр.tick(who);
                }
                boolean вода = who.вода().занят(who);
                // No sky look while stepping, busy with water or alert to enemies; пораНаНебо()
                // reschedules itself when nothing is visible.
                var небо = idle.stepping() || вода || who.враги().настороже() ? null
                        : пораНаНебо(who);
                // Priority: a thought first, then the sky, then the end of the standing timer.
                if (!idle.stepping() && !вода && !взглядЗанят && пораДумать(who)) {
                    думать(who);
                } else if (небо != null) {
                    наНебо(who, небо);
                } else if (--left <= 0 && !idle.stepping()) {
                    // In water the timer is rearmed for ВОДА_ЖДАТЬ ticks instead of choosing what
                    // comes next.
                    if (вода) {
                        left = ВОДА_ЖДАТЬ;
                    } else {
                        afterRest(who);
                    }
                }
            }
            case LOOK_GO -> {
                // Both checks may already have changed the phase, so the walk is not polled on
                // that tick.
                if (сталУгрозой(who)) {
                    return;
                }
                if (догнать(who)) {
                    return;
                }
                Walk walk = walk(who, LOOK_LIMIT);
                if (walk == Walk.ARRIVED) {
                    lookAt(who);
                } else if (walk == Walk.FAILED) {
                    pause(who, "не подошёл к " + sight.what());
                    sight = null;
                    who.eyes().отпустить();
                }
            }
            case LOOK_AT -> inspecting(who);
            case GLANCE -> glancing(who);
            case SKY, MOON -> смотритНаНебо(who);
            case THINK -> думает(who);
            case TURN -> поворачивается(who);
            case EYE -> глядитВОтвет(who);
            case WANDER -> {
                // A thought can interrupt a wander; otherwise the walk is polled with WANDER_LIMIT
                // and arrive() handles the result.
                if (!who.вода().занят(who) && !who.оДожде().держитВзгляд() &&
                        пораДумать(who)) думать(who);
                else arrive(who, walk(who, WANDER_LIMIT));
            }
            case PAUSE -> {
                // When the pause ends, roam() tries another wander.
                idle.tick(who, false);
                if (!who.оДожде().держитВзгляд() && !следит.занят()) осмотр.tick(who);
                if (!who.вода().занят(who) && !who.оДожде().держитВзгляд() &&
                        пораДумать(who)) думать(who);
                else if (--left <= 0) roam(who);
            }
        }

        // Any phase other than REST and PAUSE stops stepping and resets осмотр, so neither runs
        // under a walk or a gaze.
        if (phase != Phase.REST && phase != Phase.PAUSE) {
            idle.halt();
            осмотр.сброс(who);
        }
    }

    /**
     * Undoes everything the phases may have set: walk, hurry, the shovel flag, crouch, eye target,
     * and the expression shown in LOOK_AT (only after удивился), SKY, MOON or EYE.
     */
    @Override
    public void end(BoryaEntity who) {
        who.diary().сводка();
        if (walking(who)) {
            who.stop();
        }
        who.hurry(false);
        who.безЛопаты(false);
        if (!company)
            McFriend.LOGGER.info("Боря: игрока нет ближе {} блоков — стою, жду",
            String.format("%.0f", FAR));
        idle.halt();
        осмотр.сброс(who);
        следит.кончил();
        who.eyes().отпустить();
        who.присесть(false);
        if (phase == Phase.LOOK_AT && удивился) {
            who.eyes().погасить(взгляд);
        }
        if (phase == Phase.SKY || phase == Phase.MOON || phase == Phase.EYE) {
            who.eyes().погасить(взгляд);
        }
        trip = -1;
        target = null;
        sight = null;
    }

    @Override
    public boolean done(BoryaEntity who) {
        return !company;
    }

    @Override
    public String doing() {
        var занят = занят();
        return ждётНочи ? "ждёт ночи у кровати · " + занят : занят;
    }

    /**
     * Following wins, then stepping in REST, then the phase label joined with what осмотр reports
     * in REST or PAUSE.
     */
    private String занят() {
        if (следит.занят()) {
            return следит.присел() ? "смотрит, как ты строишь" : "следит за тобой";
        }
        var что = осмотр.что();
        if (phase == Phase.REST && idle.stepping()) {
            return что.isEmpty() ? "переступает" : "переступает · " + что;
        }
        if ((phase == Phase.REST || phase == Phase.PAUSE) && !что.isEmpty()) {
            return phase.label + " · " + что;
        }
        return phase.label;
    }

    /**
     * Standing time is drawn between the Settings idleStandMinTicks and idleStandMaxTicks values,
     * any glance is dropped and the first glance comes 20 to 40 ticks later.
     */
    private void rest(BoryaEntity who) {
        var settings = Settings.get();
        phase = Phase.REST;
        left = between(who, settings.idleStandMinTicks(), settings.idleStandMaxTicks());
        глядитНа = null;
        глядеть = 0;
        доВзгляда = between(who, 20, 40);
        idle.reset(who, columns(who));
    }

    /**
     * Tries in order: an animal with a line near the anchor (this sets the inspection cooldown);
     * with chance ПОГЛАЗЕТЬ any unseen animal; then, if the cooldown is over and the
     * INSPECT_CHANCE draw passes, a random thing from visit(). Every miss falls to afterLook(); a
     * draw of 0.5 against 0.35 skips inspection even with the cooldown over.
     */
    private void afterRest(BoryaEntity who) {
        неГлядеть(who);
        var якорь = якорь(who);
        var зверь = якорь == null ? null : зверьРядом(who, якорь);
        if (зверь != null) {
            nextInspect = who.field_6012 + INSPECT_GAP;
            inspect(who, зверь);
        } else if (якорь != null && who.method_59922().method_43057() < ПОГЛАЗЕТЬ &&
                (зверь = зверьПоглазеть(who, якорь)) != null) {
            inspect(who, зверь);
        } else if (who.field_6012 < nextInspect || who.method_59922().method_43057() >= INSPECT_CHANCE) {
            afterLook(who);
        } else {
            nextInspect = who.field_6012 + INSPECT_GAP;
            var visit = якорь == null ? null : visit(who, якорь);
            if (visit != null) {
                inspect(who, visit);
            } else {
                afterLook(who);
            }
        }
    }

    /**
     * Marks the thing as seen before choosing how to look, so an aborted trip still keeps it from
     * being picked again for SEEN_FOR ticks. With a spot, the eyes lock on an animal at once, its
     * position is saved for догнать() and the walk goes through go(), which may turn first.
     */
    private void inspect(BoryaEntity who, Visit visit) {
        неГлядеть(who);
        sight = visit.thing();
        велели = false;
        seen.put(sight.key(), who.field_6012 + SEEN_FOR);
        if (visit.spot() == null) {
            lookAt(who);
        } else {
            McFriend.LOGGER.info("Боря: пойду посмотрю — {} в {}", sight.what(), sight.where().method_23854());
            if (sight.animal() != null) {
                who.eyes().смотреть(sight.animal());
                зверьБыл = sight.animal().method_19538();
                догоняем = 0;
            }
            go(who, visit.spot(), Phase.LOOK_GO);
        }
    }

    /**
     * Visibility is checked again because the animal may have moved. LOOK_AT then lasts LOOK_MIN
     * to LOOK_MAX ticks, whether to speak is decided once, and only animals make the companion
     * crouch.
     */
    private void lookAt(BoryaEntity who) {
        if (sight != null && sight.animal() != null && !visible(who, sight.animal())) {
            бросить(who, sight.what() + " — отсюда не видно");
            return;
        }
        phase = Phase.LOOK_AT;
        left = between(who, LOOK_MIN, LOOK_MAX);
        прицел = 0;
        ждёмПрицел = 0;
        сказал = удивился = false;
        кусок = -1;
        хочуСказать = сказатьМожно(who);
        if (sight.animal() != null) {
            who.eyes().смотреть(sight.animal());
            who.присесть(true);
        }
    }

    /**
     * While the thing passes sight.still within 24 blocks, the order is: wait and speak, then sync
     * the face while the bubble talks, then run the countdown. The countdown pauses during speech,
     * so talking lengthens the look; losing the thing ends it at once.
     */
    private void inspecting(BoryaEntity who) {
        if (сталУгрозой(who)) {
            return;
        }
        if (sight != null && sight.still(who, 24.0)) {
            if (хочуСказать && !сказал) {
                выждатьИСказать(who);
            } else if (who.bubble().говорит()) {
                лицоПоКуску(who);
                слушает(who);
            } else if (--left <= 0) {
                sight = null;
                who.eyes().отпустить();
                who.присесть(false);
                afterLook(who);
            }
        } else {
            sight = null;
            who.eyes().отпустить();
            who.присесть(false);
            afterLook(who);
        }
    }

    /**
     * An active glance ends when its timer runs out, the creature fails method_5805(), moves past
     * 15 blocks or becomes a threat. Otherwise, every ВЗГЛЯД_ОТ to ВЗГЛЯД_ДО ticks one visible
     * creature is picked and watched for СМОТРИТ_ОТ to СМОТРИТ_ДО ticks; a failed pick still waits
     * the full interval.
     */
    private void поглядывать(BoryaEntity who) {
        if (глядитНа != null) {
            boolean пропал = !глядитНа.method_5805() || глядитНа.method_5739(who) > ПОГЛЯДЫВАТЬ * 1.5 ||
                    Threat.угроза(глядитНа);
            if (--глядеть <= 0 || пропал) {
                неГлядеть(who);
            }
            return;
        }
        if (--доВзгляда > 0) {
            return;
        }
        доВзгляда = between(who, ВЗГЛЯД_ОТ, ВЗГЛЯД_ДО);
        var зверь = ближайшийЗверь(who);
        if (зверь == null) {
            return;
        }
        глядитНа = зверь;
        глядеть = between(who, СМОТРИТ_ОТ, СМОТРИТ_ДО);
        who.eyes().смотреть(зверь);
    }

    /**
     * Eyes are released only if a glance was active, so a look set by another phase is kept when
     * nothing was being glanced at.
     */
    private void неГлядеть(BoryaEntity who) {
        if (глядитНа != null) {
            who.eyes().отпустить();
        }
        глядитНа = null;
        глядеть = 0;
    }

    /**
     * Collects creatures within ПОГЛЯДЫВАТЬ of the bounding box that Sights.живое accepts and that
     * are visible, then picks one at random, not by distance.
     */
    private class_1297 ближайшийЗверь(BoryaEntity who) {
        List<class_1297> видно = new ArrayList<>();
        for (var рядом : who.method_37908().method_8333(who,
                who.method_5829().method_1014(ПОГЛЯДЫВАТЬ), Sights::живое)) {
            if (visible(who, рядом)) {
                видно.add(рядом);
            }
        }
        return видно.isEmpty() ? null : видно.get(who.method_59922().method_43048(видно.size()));
    }

    /**
     * Drops expired seen entries, collects unseen animals within room() of the anchor, and tries
     * them in random order until one is viewable from here or has a standing cell. Unlike
     * зверьРядом() it does not require a known line or a said() cooldown.
     */
    private Visit зверьПоглазеть(BoryaEntity who, class_243 якорь) {
        seen.values().removeIf(until -> until <= who.field_6012);
        List<Sights.Thing> звери = new ArrayList<>();
        for (var вещь : things(who)) {
            if (вещь.animal() != null && !seen.containsKey(вещь.key()) &&
                    !Cave.первуюОставить(who, вещь.animal()) &&
                    вещь.where().method_19770(якорь) <= room() * room()) {
                звери.add(вещь);
            }
        }
        while (!звери.isEmpty()) {
            var вещь = звери.remove(who.method_59922().method_43048(звери.size()));
            if (отсюда(who, вещь)) {
                return new Visit(вещь, null);
            }
            var где = гдеВстать(who, вещь.where(), вещь.animal());
            if (где != null) {
                return new Visit(вещь, где);
            }
        }
        return null;
    }

    /**
     * Checks run only on every ПРОВЕРЯТЬ-th tick of the chase. It gives up past LOOK_LIMIT (at
     * tick 610), stops early once the animal is viewable, and replans only when the animal has
     * moved more than NEAR since the last plan.
     */
    private boolean догнать(BoryaEntity who) {
        if (sight == null || sight.animal() == null || зверьБыл == null) {
            return false;
        }
        if (++догоняем % ПРОВЕРЯТЬ != 0) {
            return false;
        }
        var зверь = sight.animal();
        if (догоняем > LOOK_LIMIT) {
            бросить(who, "догонял " + sight.what() + " и не догнал");
            return true;
        }
        if (отсюда(who, sight)) {
            who.stop();
            trip = -1;
            lookAt(who);
            return true;
        }
        if (зверь.method_19538().method_1022(зверьБыл) <= NEAR) {
            return false;
        }
        var где = гдеВстать(who, зверь.method_24515(), зверь);
        if (где == null) {
            бросить(who, sight.what() + " ушла туда, где не встать рядом");
            return true;
        }
        McFriend.LOGGER.info("Боря: {} ушла — перестраиваю дорогу к {}", sight.what(), где.method_23854());
        зверьБыл = зверь.method_19538();
        // The count is carried over so the new route stays inside the same LOOK_LIMIT budget.
        int сколько = догоняем;
        go(who, где, Phase.LOOK_GO);
        догоняем = сколько;
        return true;
    }

    /**
     * Within LOOK_REACH a thing without an animal always qualifies and an animal must be visible.
     * Between LOOK_REACH and СКВОЗЬ_СТЕКЛО only an animal seen through glass qualifies, so an
     * animal 5 blocks away with a direct line needs a walk.
     */
    private boolean отсюда(BoryaEntity who, Sights.Thing вещь) {
        double даль = вещь.point().method_1022(who.method_33571());
        class_1297 зверь = вещь.animal();
        if (даль <= LOOK_REACH) {
            return зверь == null || visible(who, зверь);
        }
        return зверь != null && даль <= СКВОЗЬ_СТЕКЛО && throughGlass(who, зверь);
    }

    /**
     * Searches close cells first (Spots.near with 1, 2, 2, 1) and, for animals only, a wider ring
     * using the ПОДАЛЬШЕ values. Animal cells must see the animal, and when вСухомУДождя() holds
     * on a server world every cell must also be dry.
     */
    private class_2338 гдеВстать(BoryaEntity who, class_2338 где, class_1297 зверь) {
        Predicate<class_2338> видно = зверь == null
                ? клетка -> true : клетка -> visibleFrom(who, клетка, зверь);
        if (who.погода().вСухомУДождя() && who.method_37908() instanceof class_3218 мир) {
            // The predicate is copied to a local because видно is reassigned, and a lambda may
            // only capture effectively final variables.
            var откуда = видно;
            видно = клетка -> Shelter.сухо(мир, клетка) && откуда.test(клетка);
        }
        var вплотную = Spots.near(who.method_37908(), columns(who), где, 1, 2, 2, 1,
                who.method_24515(), who.method_17682(), видно);
        if (вплотную != null || зверь == null) {
            return вплотную;
        }
        return Spots.near(who.method_37908(), columns(who), где, ПОДАЛЬШЕ_ОТ, ПОДАЛЬШЕ_ДО, 2,
                ПОДАЛЬШЕ_ВВЕРХ, who.method_24515(), who.method_17682(), видно);
    }

    /**
     * Runs only when the inspected animal now counts as a threat: it cuts this task's speech,
     * clears expression and crouch, writes a diary entry and pauses. Returns true so callers skip
     * the rest of their tick.
     */
    private boolean сталУгрозой(BoryaEntity who) {
        if (sight == null || sight.animal() == null || !Threat.угроза(sight.animal())) {
            return false;
        }
        who.bubble().оборвать(хозяин);
        if (phase == Phase.LOOK_AT && удивился) {
            who.eyes().погасить(взгляд);
        }
        who.присесть(false);
        String кто = зовут(sight.animal());
        who.diary().write(who.method_37908().method_8510(),
                "бросил разговор", "", "", 1, name(), кто + " злится на нас", кто);
        бросить(who, sight.what() + " злится на нас — разговор кончен");
        return true;
    }

    /**
     * Common abort path: stops any walk, pauses (which raises fails) and forgets the target, the
     * chase point and the eye lock.
     */
    private void бросить(BoryaEntity who, String почему) {
        if (walking(who)) {
            who.stop();
        }
        trip = -1;
        pause(who, почему);
        sight = null;
        зверьБыл = null;
        who.eyes().отпустить();
    }

    /**
     * Once the eyes are on target the opening expression plays once, and the line is said after
     * ПОСМОТРЕЛ consecutive on-target ticks. Off-target ticks reset that run and add to
     * ждёмПрицел, which is never reset here, so after ЖДАТЬ_ПРИЦЕЛ of them in total the line is
     * dropped.
     */
    private void выждатьИСказать(BoryaEntity who) {
        if (who.eyes().наЦели()) {
            if (!удивился) {
                реплика = Lines.про(sight.animal(), who.met(),
                who.method_59922());
                взгляд = реплика.взглядНачала();
                // Hold time is 0.5 plus the first chunk's прогон value.
                float держать = 0.5f + реплика.прогон(0);
                who.eyes().выходка(взгляд, держать);
                удивился = true;
            }
            if (++прицел >= ПОСМОТРЕЛ) {
                сказатьПро(who, sight.animal(), реплика);
                сказал = true;
            }
        } else {
            прицел = 0;
            if (++ждёмПрицел > ЖДАТЬ_ПРИЦЕЛ) {
                хочуСказать = false;
            }
        }
    }

    /**
     * Speaking needs an animal with a known line, an audience according to слышат(), and that name
     * off the said() cooldown.
     */
    private boolean сказатьМожно(BoryaEntity who) {
        class_1297 зверь = sight.animal();
        return зверь != null && слышат(who) && Lines.знаем(зверь) && who.said().можно(Lines.имя(зверь),
                who.method_37908().method_8510());
    }

    private void сказатьПро(BoryaEntity who, class_1297 зверь, Lines.Фраза реплика) {
        if (реплика == null || реплика.пусто()) {
            return;
        }
        // Read before met().встретил records this meeting; afterwards the count could never be
        // zero.
        boolean впервые = who.met().встреч(Lines.имя(зверь)) == 0;
        who.said().сказал(Lines.имя(зверь), who.method_37908().method_8510());
        who.met().встретил(Lines.имя(зверь));
        who.bubble().сказать(реплика, хозяин);
        началоФразы(who, реплика);
        вЖурнал(who, зверь, реплика, впервые);
        кусок = 0;
        слушает(who);
        McFriend.LOGGER.info("Боря: заметил {} — «{}»", Lines.имя(зверь), реплика.текст());
    }

    /**
     * On every silent tick, writes a small diary note for the current phase. In REST and PAUSE the
     * осмотр text, with a leading "через плечо " removed, becomes the subject only if it starts
     * with "на ". THINK and the default case write nothing.
     */
    private void мелочь(BoryaEntity who) {
        if (who.bubble().говорит()) {
            return;
        }
        String что;
        String про = "";
        switch (phase) {
            case REST, PAUSE -> {
                if (глядитНа != null) {
                    что = "поглядывал на зверей";
                    про = зовут(глядитНа);
                } else {
                    что = "осматривался";
                    String куда = осмотр.что();
                    if (куда.startsWith("через плечо ")) {
                        куда = куда.substring("через плечо ".length());
                    }
                    про = куда.startsWith("на ") ? куда : "";
                }
            }
            case LOOK_GO -> {
                что = sight != null && sight.animal() != null
                        ? "подошёл к зверю" : "подошёл к вещи";
                про = чтоЭто();
            }
            case LOOK_AT -> {
                что = sight != null && sight.animal() != null
                        ? "разглядывал зверя" : "разглядывал вещь";
                про = чтоЭто();
            }
            case GLANCE -> что = "поглядывал на тебя";
            case SKY -> что = "смотрел на солнце";
            case MOON -> что = "смотрел на луну";
            case TURN -> {
                if (зачемИдти == Phase.LOOK_GO && sight != null) {
                    что = sight.animal() != null ? "подошёл к зверю" : "подошёл к вещи";
                    про = чтоЭто();
                } else {
                    что = "гулял";
                }
            }
            case EYE -> что = "смотрел на тебя";
            case WANDER -> что = "гулял";
            default -> что = null;
        }
        if (что != null) {
            who.diary().мелочь(who.method_37908().method_8510(), что, про, name());
        }
    }

    private String чтоЭто() {
        if (sight == null) {
            return "";
        }
        return sight.animal() != null ? зовут(sight.animal()) : sight.what().toLowerCase(Locale.ROOT);
    }

    /**
     * Known creatures use the Lines name, others the entity's display name; lowercasing with
     * Locale.ROOT keeps the result independent of the default locale.
     */
    private String зовут(class_1297 зверь) {
        return (Lines.знаем(зверь) ? Lines.зовут(Lines.имя(зверь))
                : зверь.method_5864().method_5897().getString()).toLowerCase(Locale.ROOT);
    }

    /**
     * Requested looks record the request as the reason; otherwise it is the first meeting or a
     * nearby creature, and a tame one gets " игрока" added to its name.
     */
    private void вЖурнал(BoryaEntity who, class_1297 зверь, Lines.Фраза реплика, boolean впервые) {
        boolean ручной = Lines.ручной(зверь);
        String кто = зовут(зверь) + (ручной ? " игрока" : "");
        String почему = велели ? "велели посмотреть из окна"
                : (впервые ? "первая встреча: " : "рядом ") + кто;
        String что = реплика.тебе() ? "сказал игроку" : (ручной ? "сказал зверю игрока" : "сказал зверю");
        who.diary().write(who.method_37908().method_8510(), что,
                "«" + реплика.текст() + "»", "", 1, name(), почему, реплика.тебе() ? "" : кто);
    }

    /**
     * Only animals implementing Hears are told to listen, until two game ticks from now;
     * inspecting() calls this on every speaking tick, so the window keeps renewing.
     */
    private void слушает(BoryaEntity who) {
        if (sight != null && sight.animal() instanceof Hears зверь) {
            зверь.mcfriend$слушать(who, who.method_37908().method_8510() + 2L);
        }
    }

    /**
     * Acts only on this task's bubble and only when it reaches a new chunk: it blinks if that
     * chunk asks for it and changes the expression when the chunk's gaze differs from the current
     * one.
     */
    private void лицоПоКуску(BoryaEntity who) {
        int сейчас = who.bubble().чья() == хозяин ? who.bubble().кусок() : -1;
        if (реплика == null || сейчас < 0 || сейчас == кусок) {
            return;
        }
        кусок = сейчас;
        if (сейчас < реплика.куски().size() && реплика.куски().get(сейчас).моргнуть()) {
            who.eyes().моргнутьСейчас();
        }
        int надо = реплика.взглядКуска(сейчас);
        if (надо == взгляд) {
            return;
        }
        взгляд = надо;
        who.eyes().выходка(надо, реплика.прогон(сейчас));
    }

    /**
     * Glances at the player only after the GLANCE_GAP cooldown and with the player visible;
     * otherwise decide() picks the next step.
     */
    private void afterLook(BoryaEntity who) {
        if (who.field_6012 < nextGlance || player == null || !visible(who, player)) {
            decide(who);
        } else {
            nextGlance = who.field_6012 + GLANCE_GAP;
            phase = Phase.GLANCE;
            left = between(who, GLANCE_MIN, GLANCE_MAX);
        }
    }

    /**
     * The phase sets no eye target itself and ends early if the player is gone or method_31481()
     * holds.
     */
    private void glancing(BoryaEntity who) {
        if (player == null || player.method_31481()) {
            decide(who);
            return;
        }
        if (--left <= 0) {
            decide(who);
        }
    }

    /**
     * Gates sounds, gaze-following, staring back and следит: never while speaking, busy in water
     * or held by weather. In TURN it is allowed only before a wander, so an approach to a thing is
     * not broken off.
     */
    private boolean можноОтвлечься(BoryaEntity who) {
        if (who.bubble().говорит()) {
            return false;
        }
        if (who.вода().занят(who)) {
            return false;
        }
        if (who.оДожде().держитВзгляд()) {
            return false;
        }
        return switch (phase) {
            case REST -> глядитНа == null;
            case GLANCE, WANDER, PAUSE -> true;
            case TURN -> зачемИдти == Phase.WANDER;
            default -> false;
        };
    }

    /**
     * Looks toward a sound accepted by послышалось() for ОГЛЯНУТЬСЯ ticks, at most once per
     * НЕ_ОГЛЯДЫВАТЬСЯ ticks, and only if no look-around is already running and the phase may be
     * interrupted.
     */
    private void уши(BoryaEntity who) {
        long сейчас = who.method_37908().method_8510();
        var звук = who.уши().взять(сейчас, з -> послышалось(who, з));
        if (звук == null || who.field_6012 < неОглядыватьсяДо || who.eyes().оглядывается() ||
                phase == Phase.EYE || !можноОтвлечься(who)) {
            return;
        }
        who.eyes().оглянуться(звук.где(), ОГЛЯНУТЬСЯ);
        неОглядыватьсяДо = who.field_6012 + НЕ_ОГЛЯДЫВАТЬСЯ;
        McFriend.LOGGER.info("Боря: послышалось — {}, оглянулся", Ears.словами(звук.что()));
    }

    /**
     * Ignores the companion's own sounds and anything more than СЛЫШИТ blocks from its eyes; only
     * the five listed game events count.
     */
    private static boolean послышалось(BoryaEntity who, Ears.Noise з) {
        if (з.кто() == who || з.где().method_1022(who.method_33571()) > СЛЫШИТ) {
            return false;
        }
        return з.это(class_5712.field_28165) || з.это(class_5712.field_28164) ||
                з.это(class_5712.field_28176) || з.это(class_5712.field_28168) ||
                з.это(class_5712.field_28735);
    }

    /**
     * Samples every ТУДА_ЖЕ_КАЖДЫЕ ticks. If the point stays within ТА_ЖЕ blocks, 5 ticks are
     * added per sample, so after 8 steady samples (40 ticks) the companion looks there for ТУДА_ЖЕ
     * ticks and then waits НЕ_ТУДА_ЖЕ. Being watched or a moved point restarts the count.
     */
    private void тудаЖе(BoryaEntity who, boolean наМеня) {
        if (who.field_6012 % ТУДА_ЖЕ_КАЖДЫЕ != 0) {
            return;
        }
        class_243 куда = наМеня || player == null ? null : кудаСмотришь(who);
        if (куда == null) {
            тыСмотришь = null;
            тыСмотришьТиков = 0;
            return;
        }
        if (тыСмотришь == null || тыСмотришь.method_1022(куда) > ТА_ЖЕ) {
            тыСмотришь = куда;
            тыСмотришьТиков = 0;
            return;
        }
        тыСмотришьТиков += ТУДА_ЖЕ_КАЖДЫЕ;
        if (тыСмотришьТиков < ТУДА_ЖЕ || who.field_6012 < неТудаЖеДо || who.eyes().оглядывается() ||
                phase == Phase.EYE || !можноОтвлечься(who)) {
            return;
        }
        who.eyes().оглянуться(тыСмотришь, ТУДА_ЖЕ);
        неТудаЖеДо = who.field_6012 + НЕ_ТУДА_ЖЕ;
        тыСмотришьТиков = 0;
        McFriend.LOGGER.info("Боря: ты куда-то смотришь — глянул туда же");
    }

    /**
     * Casts the player's view up to ТЫ_ДАЛЬ blocks. An entity other than the companion and the
     * player wins if nearer than the block hit, whose squared distance (or ТЫ_ДАЛЬ squared when
     * the block result has type field_1333) bounds the search. The result is the entity's box
     * centre, else the block hit point, else null.
     */
    private class_243 кудаСмотришь(BoryaEntity who) {
        class_243 глаза = player.method_33571();
        class_243 туда = player.method_5828(1.0f).method_1021(ТЫ_ДАЛЬ);
        class_239 блок = player.method_5745(ТЫ_ДАЛЬ, 1.0f, false);
        double доБлока = блок.method_17783() == class_239.class_240.field_1333 ? ТЫ_ДАЛЬ * ТЫ_ДАЛЬ
                : блок.method_17784().method_1025(глаза);
        var кто = class_1675.method_18075(player, глаза, глаза.method_1019(туда),
                player.method_5829().method_18804(туда).method_1014(1.0),
                e -> e != who && e != player && e.method_5863(), доБлока);
        if (кто != null) {
            return кто.method_17782().method_5829().method_1005();
        }
        return блок.method_17783() == class_239.class_240.field_1333 ? null : блок.method_17784();
    }

    /**
     * Drops walk, crouch, glance and any pending line, clears the expression id and locks the eyes
     * on the player.
     */
    private void вОтвет(BoryaEntity who) {
        неГлядеть(who);
        if (walking(who)) {
            who.stop();
        }
        trip = -1;
        who.hurry(false);
        who.присесть(false);
        phase = Phase.EYE;
        отвёл = 0;
        вОтветТиков = 0;
        сказал = false;
        кусок = -1;
        реплика = null;
        взгляд = 0;
        who.eyes().смотреть(player);
        McFriend.LOGGER.info("Боря: на меня смотрят — смотрю в ответ");
    }

    /**
     * The tick count rises even during speech, so a long line can end the stare as soon as it
     * finishes. While watched, the stare ends after ГЛЯДЕТЬ_ДОЛЬШЕ ticks with the long cooldown,
     * and one line may be said once the watch counter reaches УСТАВИЛСЯ_ГОВОРИТ after at least
     * ГЛЯНУЛ_И_ГОВОРИТ ticks. ОТВЁЛ_ВЗГЛЯД straight ticks of being ignored end it with the short
     * cooldown.
     */
    private void глядитВОтвет(BoryaEntity who) {
        вОтветТиков++;
        if (who.bubble().говорит()) {
            лицоПоКуску(who);
            return;
        }
        if (who.watched().смотрит()) {
            отвёл = 0;
            if (вОтветТиков >= ГЛЯДЕТЬ_ДОЛЬШЕ) {
                отвестиГлаза(who, НЕ_ОТВЕЧАТЬ);
            } else if (!сказал && who.watched().копилка() >= УСТАВИЛСЯ_ГОВОРИТ &&
                    вОтветТиков >= ГЛЯНУЛ_И_ГОВОРИТ) {
                сказал = true;
                сказатьНаВзгляд(who);
            }
            return;
        }
        if (++отвёл >= ОТВЁЛ_ВЗГЛЯД) {
            отвестиГлаза(who, НЕ_ОТВЕЧАТЬ_СРАЗУ);
        }
    }

    /**
     * Clears the eye lock and any expression, blocks new stares for the given ticks and returns to
     * REST.
     */
    private void отвестиГлаза(BoryaEntity who, int неОтвечать) {
        who.eyes().отпустить();
        if (взгляд != 0) {
            who.eyes().погасить(взгляд);
        }
        неОтвечатьДо = who.field_6012 + неОтвечать;
        rest(who);
    }

    /**
     * сказал is already set by the caller, so a line that is unknown, on cooldown or empty is
     * skipped for the rest of this stare.
     */
    private void сказатьНаВзгляд(BoryaEntity who) {
        long сейчас = who.method_37908().method_8510();
        if (!Lines.знаем(Lines.УСТАВИЛСЯ) || !who.said().можно(Lines.УСТАВИЛСЯ, сейчас)) {
            return;
        }
        var фраза = Lines.про(Lines.УСТАВИЛСЯ, who, who.met(), who.method_59922());
        if (фраза.пусто()) {
            return;
        }
        реплика = фраза;
        взгляд = фраза.взглядНачала();
        who.said().сказал(Lines.УСТАВИЛСЯ, сейчас);
        who.met().встретил(Lines.УСТАВИЛСЯ);
        who.eyes().выходка(взгляд, фраза.прогон(0));
        who.bubble().сказать(фраза, хозяин);
        who.рыба().сказал(who, фраза);
        who.diary().write(сейчас, "сказал игроку", "«" + фраза.текст() + "»", "", 1, name(),
                "игрок смотрел на меня долго не отрываясь");
        началоФразы(who, фраза);
        кусок = 0;
        McFriend.LOGGER.info("Боря: на меня уставились — «{}»", фраза.текст());
    }

    /**
     * For lines that suppress blinking, blinking is held for the line's length in ticks plus 10: a
     * 2-second line holds 50 ticks.
     */
    private void началоФразы(BoryaEntity who, Lines.Фраза фраза) {
        if (фраза.неМоргает()) {
            who.eyes().неМоргать(Math.round(фраза.длится() * 20f) + 10);
        }
        if (!фраза.куски().isEmpty() && фраза.куски().get(0).моргнуть()) {
            who.eyes().моргнутьСейчас();
        }
    }

    /**
     * A thought needs a player for whom method_7325() is false, a known thought line, the
     * companion neither sleeping, angry nor on guard, no speech for МЫСЛЬ_МОЛЧАТЬ, the cooldown
     * over, and the player within 16 blocks and seen.
     */
    private boolean пораДумать(BoryaEntity who) {
        if (player == null || player.method_7325()) {
            return false;
        }
        if (!Lines.знаем(Lines.МЫСЛЬ) || who.method_6113() || who.злится()) {
            return false;
        }
        if (who.враги().настороже() || who.bubble().говорит()) {
            return false;
        }
        return who.field_6012 >= мысльНеРаньше && who.bubble().молчит() >= МЫСЛЬ_МОЛЧАТЬ &&
                who.method_5739(player) <= МЫСЛЬ_ТЫ_БЛИЖЕ && Sights.видитТебя(who, player);
    }

    private void думать(BoryaEntity who) {
        // The cooldown is set before the line is fetched, so an empty line still blocks the next
        // attempt for МЫСЛЬ_МОЛЧАТЬ ticks.
        мысльНеРаньше = who.field_6012 + (int) МЫСЛЬ_МОЛЧАТЬ;
        var фраза = Lines.про(Lines.МЫСЛЬ, who, who.met(), who.method_59922());
        if (фраза == null || фраза.пусто()) {
            return;
        }
        неГлядеть(who);
        if (walking(who)) {
            who.stop();
        }
        who.присесть(false);
        phase = Phase.THINK;
        sight = null;
        class_243 кТебе = player.method_19538().method_1020(who.method_19538()).method_18805(1.0, 0.0, 1.0);
        class_243 вдаль;
        // Under half a block of horizontal separation (squared length below 0.25) there is no
        // stable direction to the player, so the direction comes from field_6283 instead.
        if (кТебе.method_1027() < 0.25) {
            var яв = who.field_6283 * ((float) Math.PI / 180f);
            вдаль = new class_243(-Math.sin(яв), 0.0, Math.cos(яв));
        } else {
            // смотрит вбок от игрока, на 100–140° влево или вправо
            double угол = Math.toRadians(100.0 + who.method_59922().method_43058() * 40.0) *
                    (who.method_59922().method_43056() ? 1.0 : -1.0);
            вдаль = кТебе.method_1029().method_1024((float) угол);
        }
        who.eyes().смотреть(who.method_33571().method_1019(вдаль.method_1021(МЫСЛЬ_ВДАЛЬ)), false);
        who.bubble().сказатьСЛицом(фраза, хозяин, Lines.МЫСЛЬ.method_12832());
        началоФразы(who, фраза);
        who.said().сказал(Lines.МЫСЛЬ, who.method_37908().method_8510());
        who.met().встретил(Lines.МЫСЛЬ);
        // The phase lasts the line's length plus 60 ticks; a 3-second line gives 120.
        left = Math.round(фраза.длится() * 20f) + 60;
        McFriend.LOGGER.info("Боря: мысль вслух — «{}»", фраза.текст());
    }

    /**
     * Ends when the bubble no longer belongs to this task or the timer runs out.
     */
    private void думает(BoryaEntity who) {
        if (!who.bubble().моя(хозяин) || --left <= 0) {
            who.eyes().отпустить();
            afterLook(who);
        }
    }

    /**
     * The first call schedules the sky look 1200 to 6000 ticks ahead. Once it is due, a check that
     * finds nothing retries every НЕБО_СНОВА ticks, while a hit leaves rescheduling to наНебо().
     */
    private class_2960 пораНаНебо(BoryaEntity who) {
        if (nextSky == 0) {
            nextSky = who.field_6012 + between(who, НЕБО_ОТ, НЕБО_ДО);
        }
        if (who.field_6012 < nextSky) {
            return null;
        }
        var что = видноНебо(who);
        if (что == null) {
            nextSky = who.field_6012 + НЕБО_СНОВА;
        }
        return что;
    }

    /**
     * Whether to speak is settled here, and the hold time is left/20 seconds, raised to 0.5 plus
     * the line's length when speaking: left 80 gives 4, and a 5-second line raises it to 5.5. With
     * a line the expression uses выходка, otherwise мимоходом.
     */
    private void наНебо(BoryaEntity who, class_2960 что) {
        неГлядеть(who);
        if (walking(who)) {
            who.stop();
        }
        who.присесть(false);
        var луна = Lines.ЛУНА.equals(что);
        phase = луна ? Phase.MOON : Phase.SKY;
        небо = что;
        sight = null;
        left = between(who, НА_НЕБО_ОТ, НА_НЕБО_ДО);
        nextSky = who.field_6012 + between(who, НЕБО_ОТ, НЕБО_ДО);
        прицел = 0;
        сказал = false;
        кусок = -1;
        long сейчас = who.method_37908().method_8510();
        реплика = слышат(who) && Lines.знаем(что) && who.said().можно(что, сейчас) ? Lines.про(
        что, who, who.met(), who.method_59922()) : null;
        хочуСказать = реплика != null && !реплика.пусто();
        var туда = луна ? кЛуне(who.method_37908()) : кСолнцу(who.method_37908());
        who.eyes().смотреть(who.method_33571().method_1019(туда.method_1021(ДО_НЕБА)), false);
        float держать = left / 20f;
        if (хочуСказать) {
            держать = Math.max(держать, 0.5f + реплика.длится());
        }
        взгляд = Lines.взгляд(что);
        if (хочуСказать) {
            who.eyes().выходка(взгляд, держать);
        } else {
            who.eyes().мимоходом(взгляд, держать);
        }
        McFriend.LOGGER.info("Боря: смотрит на {}{}", луна ? "луну" : "солнце",
                хочуСказать ? " и скажет" : "");
    }

    /**
     * A pending line waits at least ПРОВЕРЯТЬ ticks and until the eyes are neither guarding nor
     * looking around; if left runs out first it is dropped. left keeps falling during speech, so
     * the look ends on the first silent tick after it is spent.
     */
    private void смотритНаНебо(BoryaEntity who) {
        left--;
        if (хочуСказать && !сказал) {
            if (++прицел >= ПРОВЕРЯТЬ && who.eyes().стережёт() == null && !who.eyes().оглядывается()) {
                сказатьПроНебо(who);
            } else if (прицел >= ПРОВЕРЯТЬ && left <= 0) {
                хочуСказать = false;
            }
            return;
        }
        if (who.bubble().говорит()) {
            лицоПоКуску(who);
            return;
        }
        if (left <= 0) {
            who.eyes().отпустить();
            who.eyes().погасить(взгляд);
            afterLook(who);
        }
    }

    private void сказатьПроНебо(BoryaEntity who) {
        who.said().сказал(небо, who.method_37908().method_8510());
        who.met().встретил(небо);
        who.bubble().сказать(реплика, хозяин);
        началоФразы(who, реплика);
        who.diary().write(who.method_37908().method_8510(),
                "сказал про небо", "«" + реплика.текст() + "»", "", 1, name(),
                Lines.ЛУНА.equals(небо) ? "посмотрел на луну" : "посмотрел на солнце");
        сказал = true;
        кусок = 0;
        McFriend.LOGGER.info("Боря: про {} — «{}»", небо.method_12832(), реплика.текст());
    }

    /**
     * Treats the method_8442 angle as radians and turns it into a unit direction in the x/y plane:
     * angle 0 points straight up (0, 1, 0) and a quarter turn gives (-1, 0, 0).
     */
    static class_243 кСолнцу(class_1937 мир) {
        double угол = мир.method_8442(1.0f);
        return new class_243(-Math.sin(угол), Math.cos(угол), 0.0);
    }

    /**
     * Always the exact opposite of the sun direction.
     */
    static class_243 кЛуне(class_1937 мир) {
        return кСолнцу(мир).method_1021(-1.0);
    }

    /**
     * Both visibility checks need the dimension flag comp_642 true, comp_643 false and
     * method_8419() false.
     */
    private static boolean небоОткрыто(class_1937 мир) {
        return мир.method_8597().comp_642() && !мир.method_8597().comp_643() && !мир.method_8419();
    }

    /**
     * The direction's y part must reach НЕБО_НИЖЕ, so a sun barely above the horizon does not
     * count, and the sky must be open along it.
     */
    static boolean солнцеВидно(BoryaEntity who) {
        class_1937 мир = who.method_37908();
        if (!небоОткрыто(мир)) {
            return false;
        }
        class_243 туда = кСолнцу(мир);
        return туда.field_1351 >= НЕБО_НИЖЕ && Sights.небоВидно(who, туда);
    }

    static boolean лунаВидна(BoryaEntity who) {
        class_1937 мир = who.method_37908();
        if (!небоОткрыто(мир) || мир.method_30273() == НОВОЛУНИЕ) {
            return false;
        }
        class_243 туда = кЛуне(мир);
        return туда.field_1351 >= НЕБО_НИЖЕ && Sights.небоВидно(who, туда);
    }

    /**
     * The sun is preferred; the moon is checked only when the sun is not visible.
     */
    static class_2960 видноНебо(BoryaEntity who) {
        if (солнцеВидно(who)) {
            return Lines.СОЛНЦЕ;
        }
        return лунаВидна(who) ? Lines.ЛУНА : null;
    }

    /**
     * With the Settings idleStandAgainChance the companion stands again; otherwise it tries to
     * wander.
     */
    private void decide(BoryaEntity who) {
        var settings = Settings.get();
        if (who.method_59922().method_43058() < settings.idleStandAgainChance()) {
            rest(who);
            return;
        }
        roam(who);
    }

    /**
     * With no anchor, or while следит is busy, it rests instead. It first tries a notable block
     * with chance К_ПРИМЕТНОМУ. Small walks, chosen when Появление.первыеДни or тренировочнаяНочь
     * holds or by the idleShortWalkChance draw, search WANDER_MIN to SHORT_MAX, others SHORT_MAX
     * to WANDER_MAX. An empty band falls back to the full 4 to 28 range, and a cell шахта forbids
     * counts as none.
     */
    private void roam(BoryaEntity who) {
        var якорь = якорь(who);
        if (якорь == null || следит.занят()) {
            rest(who);
            return;
        }
        кПримете = null;
        if (who.method_59922().method_43058() < К_ПРИМЕТНОМУ &&
                кПриметному(who)) {
            return;
        }
        var settings = Settings.get();
        boolean small =
                FirstVisitData.первыеДни(who.method_37908()) ||
                        who.шахта().сам().тренировочнаяНочь(who) ||
                        who.method_59922().method_43058() < settings.idleShortWalkChance();
        var spot = wanderSpot(who, якорь, small ? WANDER_MIN : SHORT_MAX, small ? SHORT_MAX : WANDER_MAX);
        if (spot == null) {
            spot = wanderSpot(who, якорь, WANDER_MIN, WANDER_MAX);
        }
        if (spot != null && !who.шахта().можноТуда(who, spot)) {
            spot = null;
        }
        if (spot == null) {
            pause(who, "некуда пойти");
            return;
        }
        McFriend.LOGGER.info("Боря: брожу — к {} ({} бл)", spot.method_23854(),
                String.format("%.0f", Math.sqrt(spot.method_19770(who.method_19538()))));
        go(who, spot, Phase.WANDER);
    }

    /**
     * Keeps only ЦВЕТОК, СВЕТ and РУДА blocks that шахта allows, within room() of home when at
     * home, within 6 blocks (36 squared) of an underground player, 3 to 12 blocks away
     * horizontally, not in seen, and visible. It then tries them at random for a standing cell and
     * marks the chosen one as seen.
     */
    private boolean кПриметному(BoryaEntity who) {
        List<Sights.SignAt> рядом = new ArrayList<>();
        class_243 уДома = дома ? якорь(who) : null;
        for (var п : Sights.приметное(who.method_37908(), who, 12,
                3, who.method_59922())) {
            if (п.вид() != Sights.Sign.ЦВЕТОК && п.вид() != Sights.Sign.СВЕТ
                    && п.вид() != Sights.Sign.РУДА) {
                continue;
            }
            if (!who.шахта().можноТуда(who, п.где())) {
                continue;
            }
            if (уДома != null && п.где().method_19770(уДома) > room() * room()) {
                continue;
            }
            if (тыПодЗемлёй && player != null && п.где().method_19770(player.method_19538()) > 36.0) {
                continue;
            }
            // Measured from the block's centre column, ignoring height.
            double даль = Math.hypot(п.где().method_10263() + 0.5 - who.method_23317(),
            п.где().method_10260() + 0.5 - who.method_23321());
            Integer до = seen.get(п.где());
            if (даль < ПРИМЕТНОЕ_ОТ || даль > ПРИМЕТНОЕ_ДО ||
                    до != null && who.field_6012 < до ||
                    !Sights.видноКлетку(who, п.где())) {
                continue;
            }
            рядом.add(п);
        }
        while (!рядом.isEmpty()) {
            var п = рядом.remove(who.method_59922().method_43048(рядом.size()));
            var встать = стоятьУ(who, п.где());
            if (встать == null) {
                continue;
            }
            кПримете = п;
            seen.put(п.где(), who.field_6012 + SEEN_FOR);
            McFriend.LOGGER.info("Боря: брожу — к приметному, {} у {}", п.вид().словами, п.где().method_23854());
            go(who, встать, Phase.WANDER);
            return true;
        }
        return false;
    }

    /**
     * Checks a ground cell beside the block toward each direction in
     * class_2350.class_2353.field_11062 and keeps the one nearest the companion by squared
     * distance; null when none qualifies.
     */
    private class_2338 стоятьУ(BoryaEntity who, class_2338 где) {
        class_2338 лучшая = null;
        double ближе = Double.MAX_VALUE;
        for (var сторона : class_2350.class_2353.field_11062) {
            class_2338 клетка = Spots.ground(who.method_37908(),
                    где.method_10263() + сторона.method_10148(),
                    где.method_10260() + сторона.method_10165(),
                    где.method_10264(), 2, 2, who.method_17682());
            if (клетка == null) {
                continue;
            }
            double даль = клетка.method_19770(who.method_19538());
            if (даль < ближе) {
                ближе = даль;
                лучшая = клетка;
            }
        }
        return лучшая;
    }

    /**
     * GOING matches no case and changes nothing. On arrival at a notable block the companion looks
     * at its centre for РАЗГЛЯДЫВАТЬ ticks, then rests.
     */
    private void arrive(BoryaEntity who, Walk walk) {
        switch (walk) {
            case ARRIVED -> {
                fails = 0;
                if (кПримете != null) {
                    who.eyes().оглянуться(class_243.method_24953(кПримете.где()), РАЗГЛЯДЫВАТЬ);
                    кПримете = null;
                }
                rest(who);
            }
            case FAILED -> pause(who, "не дошёл до " + target.method_23854());
        }
    }

    private void pause(BoryaEntity who, String why) {
        fails++;
        phase = Phase.PAUSE;
        // передышка удваивается с каждой неудачей подряд, но не дольше PAUSE_MOST
        left = Math.min(PAUSE_MOST, PAUSE_FIRST << Math.min(fails - 1, 10));
        idle.reset(who, columns(who));
        McFriend.LOGGER.info("Боря: {} — передышка {} с", why, left / 20);
    }

    /**
     * Sun or moon is looked at only if visible and no line is being finished. Any other kind picks
     * the nearest entity within ПРОСЬБА blocks whose Lines.имя equals the request and inspects it
     * from here or from a standing cell. Requests that cannot be served are only logged.
     */
    private void поПросьбе(BoryaEntity who, class_2960 вид) {
        if (who.вода().занят(who)) {
            McFriend.LOGGER.info("Боря: просили посмотреть на {}, а он занят водой", вид.method_12832());
            return;
        }
        boolean небесный = Lines.СОЛНЦЕ.equals(вид) || Lines.ЛУНА.equals(вид);
        if (небесный) {
            boolean видно = Lines.ЛУНА.equals(вид) ? лунаВидна(who) : солнцеВидно(who);
            if (who.bubble().говорит()) {
                McFriend.LOGGER.info("Боря: просили посмотреть на {}, а он договаривает",
                        вид.method_12832());
            } else if (видно) {
                наНебо(who, вид);
            } else {
                McFriend.LOGGER.info("Боря: просили посмотреть на {}, а не видно", вид.method_12832());
            }
            return;
        }
        class_1297 ближний = null;
        double ближе = ПРОСЬБА * ПРОСЬБА;
        for (var рядом : who.method_37908().method_8335(who,
                who.method_5829().method_1014(ПРОСЬБА))) {
            if (!вид.equals(Lines.имя(рядом))) {
                continue;
            }
            double даль = who.method_5858(рядом);
            if (даль < ближе) {
                ближе = даль;
                ближний = рядом;
            }
        }
        if (ближний == null) {
            McFriend.LOGGER.info("Боря: просили посмотреть на «{}», а рядом таких нет", вид);
            return;
        }
        var вещь = new Sights.Thing(ближний.method_5864().method_5897().getString(), null, ближний);
        if (отсюда(who, вещь)) {
            inspect(who, new Visit(вещь, null));
            // Set after inspect(), which clears it, so the request mark survives.
            велели = true;
            return;
        }
        var где = гдеВстать(who, вещь.where(), вещь.animal());
        if (где == null) {
            McFriend.LOGGER.info("Боря: к «{}» не подойти — встать негде", вид);
            return;
        }
        inspect(who, new Visit(вещь, где));
        велели = true;
    }

    /**
     * Refuses spots more than 16 blocks from the awaited bed (256 squared) and pauses instead. A
     * wander or approach started while not already walking turns first; one started mid-walk
     * begins at once.
     */
    private void go(BoryaEntity who, class_2338 spot, Phase then) {
        class_2338 кровать = who.ждётНочиУ();
        if (кровать != null && spot.method_10262(кровать) > 256.0) {
            pause(who, "жду ночи — от кровати дальше 16 блоков не иду");
            return;
        }
        if (then == Phase.WANDER || then == Phase.LOOK_GO) {
            if (!walking(who)) {
                повернуться(who, spot, then);
                return;
            }
        }
        пойти(who, spot, then);
    }

    /**
     * For animals the eyes already hold the animal, so only other targets get a look toward the
     * spot at eye height.
     */
    private void повернуться(BoryaEntity who, class_2338 spot, Phase then) {
        phase = Phase.TURN;
        кудаИдти = spot;
        зачемИдти = then;
        поворотТиков = 0;
        огляделся = -1;
        if (!идётКЗверю()) {
            who.eyes().смотреть(new class_243(spot.method_10263() + 0.5, who.method_23320(),
                    spot.method_10260() + 0.5), false);
        }
    }

    private boolean идётКЗверю() {
        return зачемИдти == Phase.LOOK_GO && sight != null && sight.animal() != null;
    }

    /**
     * Target yaw is atan2(dz, dx) in degrees minus 90, so a spot straight along +z gives 90 - 90 =
     * 0. It is compared with field_6283 through the wrapped difference within ПОВЕРНУЛСЯ, and
     * after ПОВОРОТ_ДОЛЬШЕ ticks turning counts as done anyway. A look at the spot follows for
     * ОГЛЯДЕТЬСЯ ticks before the walk starts.
     */
    private void поворачивается(BoryaEntity who) {
        if (идётКЗверю() && сталУгрозой(who)) {
            return;
        }
        поворотТиков++;
        if (огляделся < 0) {
            double dx = кудаИдти.method_10263() + 0.5 - who.method_23317();
            double dz = кудаИдти.method_10260() + 0.5 - who.method_23321();
            float туда = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90f;
            boolean повернулся = Math.abs(class_3532.method_15393(
                    туда - who.field_6283)) <= ПОВЕРНУЛСЯ;
            if (!повернулся && поворотТиков < ПОВОРОТ_ДОЛЬШЕ) {
                return;
            }
            огляделся = ОГЛЯДЕТЬСЯ;
            if (!идётКЗверю()) {
                who.eyes().глянуть(new class_243(кудаИдти.method_10263() + 0.5, кудаИдти.method_10264() + 0.1,
                        кудаИдти.method_10260() + 0.5));
            }
            return;
        }
        if (--огляделся > 0) {
            return;
        }
        if (!идётКЗверю()) {
            who.eyes().отпустить();
        }
        пойти(who, кудаИдти, зачемИдти);
    }

    /**
     * trip is read after walkTo(), so it reflects the walk just requested; безЛопаты is on only
     * for LOOK_GO.
     */
    private void пойти(BoryaEntity who, class_2338 spot, Phase then) {
        phase = then;
        target = spot;
        walked = 0;
        who.hurry(false);
        who.безЛопаты(then == Phase.LOOK_GO);
        walkTo(who, spot);
        trip = who.trip();
    }

    private boolean walking(BoryaEntity who) {
        return trip >= 0 && who.trip() == trip;
    }

    /**
     * While the tracked trip runs, it gives up if method_5624() holds without hurry, or after
     * limit ticks (WANDER_LIMIT 900 is 45 seconds). Once the trip ends, success is judged by
     * reached(), not by how the trip ended.
     */
    private Walk walk(BoryaEntity who, int limit) {
        if (walking(who)) {
            if (!who.hurrying() && who.method_5624()) {
                McFriend.LOGGER.info("Боря: шагом до {} не дойти, а бегом незачем — бросаю",
                        target.method_23854());
                return quit(who);
            }
            if (++walked > limit) {
                McFriend.LOGGER.info("Боря: шёл {} с и не дошёл до {} — бросаю", limit / 20,
                        target.method_23854());
                return quit(who);
            }
            return Walk.GOING;
        }
        trip = -1;
        who.hurry(false);
        return reached(who, target) ? Walk.ARRIVED : Walk.FAILED;
    }

    private Walk quit(BoryaEntity who) {
        who.stop();
        who.hurry(false);
        trip = -1;
        return Walk.FAILED;
    }

    /**
     * Within NEAR of the block centre horizontally and 2 blocks vertically: dx 1.5 and dz 2.0 give
     * 6.25, exactly 2.5 squared, which still counts.
     */
    private boolean reached(BoryaEntity who, class_2338 spot) {
        double dx = who.method_23317() - (spot.method_10263() + 0.5);
        double dz = who.method_23321() - (spot.method_10260() + 0.5);
        return dx * dx + dz * dz <= NEAR * NEAR && Math.abs(who.method_23318() - spot.method_10264()) <= 2.0;
    }

    /**
     * Away from home, company needs a player within FAR whom шахта does not forbid following, and
     * who.уДома() forces it false. At home company is always true and player stays null, which
     * also keeps тыПодЗемлёй false.
     */
    private void notice(BoryaEntity who) {
        if (who.field_6012 < nextCheck) {
            return;
        }
        nextCheck = who.field_6012 + CHECK_EVERY;
        player = дома ? null : player(who);
        company = дома || player != null && !who.шахта().нельзяЗаТобой();
        if (!дома && who.уДома()) {
            company = false;
        }
        тыПодЗемлёй = player != null && Теснота.подЗемлёй(who.method_37908(), player.method_24515());
    }

    /**
     * Both bounds are meant to be inclusive: between(who, 40, 60) adds method_43048(21) to 40.
     */
    private int between(BoryaEntity who, int least, int most) {
        return least + who.method_59922().method_43048(most - least + 1);
    }

    /**
     * While waiting for night, spots stay within 16 blocks of the bed and must be dry when
     * sheltered. In shelter they must lie within ПОД_ДОЖДЁМ_ДАЛЬ of the hiding place and be dry;
     * during rain they use the normal range but must be dry. Each case gets ПОД_ДОЖДЁМ_ПОПЫТОК
     * tries and returns null on failure; otherwise one Spots.wander call around the anchor is
     * made.
     */
    private class_2338 wanderSpot(BoryaEntity who, class_243 якорь, double least, double most) {
        class_2338 кровать = who.ждётНочиУ();
        if (кровать != null) {
            boolean сухо = who.погода().вУкрытии() || who.погода().вСухомУДождя();
            for (int попытка = 0; попытка < ПОД_ДОЖДЁМ_ПОПЫТОК; попытка++) {
                var spot = Spots.wander(who.method_37908(), columns(who), who,
                        class_243.method_24955(кровать), 1.0, Math.min(most, 16.0),
                        16.0, WANDER_TRIES, WANDER_SPAN);
                if (spot != null && (!сухо || !(who.method_37908() instanceof class_3218 мир) ||
                        Shelter.сухо(мир, spot))) {
                    return spot;
                }
            }
            return null;
        }
        if (who.погода().вУкрытии()) {
            var место = who.укрытие().спрятался();
            class_243 вокруг = место == null ? who.method_19538() : class_243.method_24955(место);
            for (int попытка = 0; попытка < ПОД_ДОЖДЁМ_ПОПЫТОК; попытка++) {
                var spot = Spots.wander(who.method_37908(), columns(who), who, вокруг,
                        1.0, ПОД_ДОЖДЁМ_ДАЛЬ, ПОД_ДОЖДЁМ_ДАЛЬ, WANDER_TRIES, WANDER_SPAN);
                if (spot != null && who.method_37908() instanceof class_3218 мир &&
                        Shelter.сухо(мир, spot)) {
                    return spot;
                }
            }
            return null;
        }
        if (who.погода().вСухомУДождя() && who.method_37908() instanceof class_3218 мир) {
            for (int попытка = 0; попытка < ПОД_ДОЖДЁМ_ПОПЫТОК; попытка++) {
                var spot = Spots.wander(who.method_37908(), columns(who), who, якорь, least, most,
                        room(), WANDER_TRIES, WANDER_SPAN);
                if (spot != null && Shelter.сухо(мир, spot)) {
                    return spot;
                }
            }
            return null;
        }
        return Spots.wander(who.method_37908(), columns(who), who, якорь, least,
                most, room(), WANDER_TRIES, WANDER_SPAN);
    }

    /**
     * Among animals with a known line that is off cooldown and within room() of the anchor, picks
     * the highest Lines.приоритет, breaking ties by nearest. If that one has no viewing spot it
     * returns null rather than trying the next.
     */
    private Visit зверьРядом(BoryaEntity who, class_243 якорь) {
        long сейчас = who.method_37908().method_8510();
        Sights.Thing лучший = null;
        int важность = Integer.MIN_VALUE;
        double ближе = Double.MAX_VALUE;
        for (var вещь : things(who)) {
            class_1297 зверь = вещь.animal();
            if (зверь == null || !Lines.знаем(зверь) || Cave.первуюОставить(who, зверь) ||
                    seen.getOrDefault(вещь.key(), 0) > who.field_6012 ||
                    !who.said().можно(Lines.имя(зверь), сейчас)) {
                continue;
            }
            if (вещь.where().method_19770(якорь) > room() * room()) {
                continue;
            }
            int его = Lines.приоритет(зверь);
            double даль = who.method_5858(зверь);
            if (его > важность || его == важность && даль < ближе) {
                лучший = вещь;
                важность = его;
                ближе = даль;
            }
        }
        if (лучший == null) {
            return null;
        }
        if (отсюда(who, лучший)) {
            return new Visit(лучший, null);
        }
        var где = гдеВстать(who, лучший.where(), лучший.animal());
        return где == null ? null : new Visit(лучший, где);
    }

    /**
     * Tries at most SIGHT_TRIES random unseen things within room() of the anchor, returning the
     * first that is viewable from here or has a standing cell.
     */
    private Visit visit(BoryaEntity who, class_243 якорь) {
        seen.values().removeIf(until -> until <= who.field_6012);
        List<Sights.Thing> found = things(who);
        found.removeIf(thing -> seen.containsKey(thing.key()) ||
                thing.where().method_19770(якорь) > room() * room() ||
                Cave.первуюОставить(who, thing.animal()));
        columns(who);
        for (int tries = 0; tries < SIGHT_TRIES && !found.isEmpty(); tries++) {
            var thing = found.remove(who.method_59922().method_43048(found.size()));
            if (отсюда(who, thing)) {
                return new Visit(thing, null);
            }
            var spot = гдеВстать(who, thing.where(), thing.animal());
            if (spot != null) {
                return new Visit(thing, spot);
            }
        }
        return null;
    }

    /**
     * Nearest player within FAR that passes class_1301.field_6155 and method_5805().
     */
    class_1657 player(BoryaEntity who) {
        return who.method_37908().method_8604(who.method_23317(), who.method_23318(),
                who.method_23321(), FAR,
                entity -> class_1301.field_6155.test(entity) && entity.method_5805());
    }

    boolean visible(BoryaEntity who, class_1297 what) {
        return Sights.видно(who, what);
    }

    // видно, но прямой линии взгляда нет — значит, через стекло
    boolean throughGlass(BoryaEntity who, class_1297 what) {
        return Sights.видно(who, what) && !who.method_6057(what);
    }

    boolean visibleFrom(BoryaEntity who, class_2338 where, class_1297 what) {
        return Sights.видноОттуда(who, where, what);
    }

    Spots.Columns columns(BoryaEntity who) {
        return Spots.of(who.method_37908());
    }

    /**
     * Things within SIGHT_RADIUS horizontally and SIGHT_HEIGHT vertically, as Sights.around
     * defines them.
     */
    List<Sights.Thing> things(BoryaEntity who) {
        return Sights.around(who.method_37908(), who, SIGHT_RADIUS, SIGHT_HEIGHT);
    }

    void walkTo(BoryaEntity who, class_2338 spot) {
        who.sendTo(spot);
    }
}
