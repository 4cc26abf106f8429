/*
 * Runs one conversation for the behaviour runner. start picks a listener and opens a Talk.Line,
 * and tick keeps calling step until Talk settles that line. While an item answer is awaited, fetch
 * looks for items the same player dropped nearby, walks to the nearest one and holds the Talk
 * deadline meanwhile. Walks are tracked by the entity's trip number, so the action only stops
 * walks it started. On finishing, it releases its gaze, passes any given item to run.gift and ends
 * with the answer; stop cancels the line and clears all fetch state.
 */
package net.jalvetra.friend.talk;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.mind.Settings;
import net.jalvetra.friend.nodes.Action;
import net.jalvetra.friend.nodes.Run;
import net.jalvetra.friend.nodes.Step;
import net.jalvetra.friend.task.Gaze;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_3222;

/**
 * Поговорить: сказать игроку и, если надо, дождаться ответа кнопкой
 * или брошенной вещи.
 */
public final class TalkAction implements Action {
    /** Дальше этого игрока не ищет. */
    static final double HEARING = 32;
    /** Дальше за брошенной вещью не пойдёт. */
    static final double FETCH_FROM = 16;
    /** Столько тиков идёт за вещью, потом бросает. */
    static final int WALK_GIVE_UP = 200;
    /** Раз в столько тиков ищет вещь и проверяет путь. */
    static final int LOOK_EVERY = 5;
    /** Если вещь откатилась от цели дальше этого — перенаправиться. */
    static final double REAIM = 1.5;

    private final String name;
    private final String task;
    private final List<String> answers;
    private final boolean wait;
    private final int seconds;
    private final boolean looking;
    /** Пауза после сказанного в тиках. Ноль — из настроек. */
    private final int held;

    /* Открытый разговор. */
    private Talk.Line line;
    /**
     * The listener: the run's player or the nearest player found in start. It may be null or a
     * non-server player, in which case no line is opened.
     */
    private class_1657 to;
    /** Тик, когда сказал. */
    private int said;

    /* Брошенная вещь, за которой идёт. null — ни за чем. */
    private class_1542 fetching;
    /** Куда послан путь. Вещь ушла дальше REAIM — перенаправить. */
    private class_243 aimedAt = class_243.field_1353;
    /** Номер своего похода. -1 — не ходит. */
    private int trip = -1;
    /**
     * Ticks spent on the current own walk; every aim resets it, so WALK_GIVE_UP counts from the
     * latest re-aim.
     */
    private int walked;
    /**
     * Entity age before which no new search or re-aim check runs.
     */
    private int nextLook;
    /** Вещи, за которыми уже не пошёл. Ещё раз не полезть. */
    private final Set<class_1542> refused = new HashSet<>();

    /** На что сейчас смотрит. null — ни на что. */
    private Object взгляд;

    public TalkAction(String name, String task, List<String> answers, boolean wait, int seconds, boolean looking,
            int held) {
        this.name = name;
        this.task = task;
        // Copied so that later changes to the caller's list cannot reach the buttons.
        this.answers = List.copyOf(answers);
        this.wait = wait;
        this.seconds = seconds;
        this.looking = looking;
        this.held = held;
    }

    /** Сколько стоять после сказанного. Не задано — взять из настроек. */
    private int pause() {
        // A held value of 0 or below falls back to the talkPause setting.
        return held > 0 ? held : Settings.get().talkPause();
    }

    @Override
    public Step start(Run run) {
        var who = run.who();

        // Prefers the run's player; otherwise method_18460 is asked for a player within HEARING,
        // and the result may be null.
        to = run.player() != null ? run.player() : who.method_37908().method_18460(who, HEARING);
        // The entity's age at the moment of speaking; the no-wait pause is measured from here.
        said = who.field_6012;

        // Only a server player can receive buttons; any other value, including null, ends the
        // action at once.
        if (to instanceof class_3222 player) {
            line = Talk.begin(who, player, name, task, answers, wait, seconds,
                    who.switched("говорить через ЛЛМ"), who.tasks().current());
            watch(who);
            // A no-wait line comes back already answered with "", so step runs now and starts the
            // pause; an awaited line reports RUNNING.
            return line.answer() == null ? Step.RUNNING : step(run);
        }

        /* Некого звать — нечего ждать. */
        line = null;
        // With nobody to talk to, a question ends as МОЛЧИТ and a plain statement ends with an
        // empty answer, the same results Talk would give.
        return Step.done(wait ? Talk.МОЛЧИТ : "");
    }

    @Override
    public Step tick(Run run) {
        // line is null when start found nobody, or after stop.
        if (line == null) {
            return Step.done(wait ? Talk.МОЛЧИТ : "");
        }
        return step(run);
    }

    private Step step(Run run) {
        var who = run.who();
        String answer = line.answer();

        // While the line is open, the action either goes after an item answer or keeps looking at
        // the player.
        if (answer == null) {
            fetch(who);
            return Step.RUNNING;
        }

        /* Сказал без ожидания ответа — держим паузу. */
        if (!wait && who.field_6012 - said < pause()) {
            watch(who);
            return Step.RUNNING;
        }
        // Stops any own walk and releases the gaze before ending, so a finished action leaves
        // neither running.
        halt(who);
        неГлядеть(who);

        /* Ответ вещью — отдать её дальше. */
        if (Talk.ДАЛ_ВЕЩЬ.equals(answer)) {
            // given and giver were filled in by Talk.gift.
            run.gift(line.given(), line.giver());
        }

        return Step.done(answer);
    }

    private void fetch(BoryaEntity who) {
        // Fetching only happens for awaited lines that accept an item.
        if (!wait || !line.wantsGift) {
            watch(who);
            return;
        }

        // A target that is no longer alive is refused and cleared, so a new search can start
        // below.
        if (fetching != null && !alive(fetching)) {
            giveUp(who, "вещь пропала");
        }
        if (fetching == null) {
            // When there is no target, the search runs at most once every LOOK_EVERY ticks.
            if (who.field_6012 < nextLook) {
                watch(who);
                return;
            }
            nextLook = who.field_6012 + LOOK_EVERY;
            fetching = thrown(who);
            if (fetching == null) {
                watch(who);
                return;
            }
            // A fresh target has no walk yet, so the mine check below leads to aim.
            trip = -1;
            walked = 0;
            McFriend.LOGGER.info("Боря: «{}» — за брошенным: {}", name, fetching.method_6983().method_7964().getString());
        }

        if (looking) {
            Gaze.глазами(who, fetching);
            взгляд = fetching;
        }

        /* Пока идёт за вещью, разговор не истекает. */
        Talk.hold(line);

        // Once the item is in reach the walk stops and the action waits for Talk.gift to end the
        // line. hold runs on every tick that has a target, so the deadline does not pass
        // meanwhile.
        if (within(who, fetching)) {
            halt(who);
            return;
        }

        // When the walk is not ours: trip ≥ 0 means our walk ended or was replaced while still out
        // of reach, so the item is refused; trip -1 means no walk has been started yet.
        if (!mine(who)) {
            /* Свой поход кончился, а до вещи не дошёл — бросить; ещё не ходил — послать. */
            if (trip >= 0) {
                giveUp(who, "ноги встали, а до вещи не добрались");
            } else {
                aim(who);
            }
            return;
        }

        // Counts only ticks on our own walk; more than 200 since the last aim means giving up.
        if (++walked > WALK_GIVE_UP) {
            giveUp(who, "иду слишком долго");
            return;
        }

        if (who.field_6012 >= nextLook) {
            nextLook = who.field_6012 + LOOK_EVERY;
            // Compares squared distances against REAIM²: if the item has rolled more than 1.5
            // blocks from where the path was sent, a new path is sent.
            if (fetching.method_19538().method_1025(aimedAt) > REAIM * REAIM) {
                aim(who);
            }
        }
    }

    /** Ближайшая живая вещь, брошенная тем, с кем говорит. */
    private class_1542 thrown(BoryaEntity who) {
        if (to == null) {
            return null;
        }
        class_1542 best = null;
        // Starts at 16² = 256, so only items strictly closer than FETCH_FROM can win.
        double closest = FETCH_FROM * FETCH_FROM;
        // The box grows 16 sideways and 8 up and down. Items whose method_24921 is not this same
        // player object are skipped, as are refused and dead ones.
        for (class_1542 dropped : who.method_37908().method_18467(class_1542.class,
                who.method_5829().method_1009(FETCH_FROM, 8, FETCH_FROM))) {
            if (alive(dropped) && !refused.contains(dropped) && dropped.method_24921() == to) {
                double away = who.method_5858(dropped);
                if (away < closest) {
                    closest = away;
                    best = dropped;
                }
            }
        }
        return best;
    }

    /** Послать к вещи и запомнить, куда и каким походом. */
    private void aim(BoryaEntity who) {
        // trip is read after sendTo, so it holds the number of the walk just started, which mine
        // compares against.
        who.sendTo(fetching.method_24515());
        aimedAt = fetching.method_19538();
        trip = who.trip();
        walked = 0;
        nextLook = who.field_6012 + LOOK_EVERY;
    }

    /** Бросить вещь и больше за ней не ходить. */
    private void giveUp(BoryaEntity who, String why) {
        if (fetching != null) {
            // Refused items stay ignored until stop clears the set.
            refused.add(fetching);
            McFriend.LOGGER.info("Боря: «{}» — за брошенным не пошёл: {}", name, why);
        }
        halt(who);
        fetching = null;
    }

    /** Тормозит только свой поход. */
    private void halt(BoryaEntity who) {
        // Movement is stopped only when the current walk is ours, so a walk started by something
        // else keeps going.
        if (mine(who)) {
            who.stop();
        }
        trip = -1;
    }

    private void watch(BoryaEntity who) {
        if (looking && to != null && to.method_5805()) {
            Gaze.глазами(who, to);
            взгляд = to;
        }
    }

    private void неГлядеть(BoryaEntity who) {
        Gaze.отпустить(who, взгляд);
        взгляд = null;
    }

    private boolean mine(BoryaEntity who) {
        // A trip of -1 never matches, so after a reset the current walk never counts as ours.
        return trip >= 0 && who.trip() == trip;
    }

    /* Вещь в пределах досягаемости для подбора. */
    private boolean within(BoryaEntity who, class_1542 what) {
        double reach = Settings.get().pickupReach();
        // The entity's box is widened by pickupReach sideways and 0.5 vertically, then tested for
        // overlap with the item's box.
        return who.method_5829().method_1009(reach, 0.5, reach).method_994(what.method_5829());
    }

    private static boolean alive(class_1542 what) {
        return what.method_5805() && !what.method_31481();
    }

    @Override
    public void stop(Run run) {
        halt(run.who());
        неГлядеть(run.who());
        fetching = null;
        // Clearing refused lets a restarted action try the same items again.
        refused.clear();
        /* Ушли из разговора — ответ уже не придёт. */
        Talk.cancel(line);
        // With line null, a later tick ends at once instead of reading a cancelled line.
        line = null;
    }

    @Override
    public String doing() {
        if (fetching != null) {
            return "идёт за брошенным";
        }
        // While waiting for an item, the fetch status takes priority over the waiting status.
        return wait ? "ждёт ответа" : "говорит";
    }

    @Override
    public boolean gazes() {
        return looking;
    }
}
