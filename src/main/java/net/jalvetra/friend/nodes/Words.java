/*
 * Builds the questions and actions that Borya's brain nodes are made from. A question takes a Run
 * and returns an answer string: «да»/«нет» from yes(), or one belt label. An action is started
 * once with start() and then driven by tick() until it returns a finished Step; stop() cuts it
 * short. Nodes share state through Run: run.player is set by one node and reused by later ones.
 * Factories check their string arguments when the node is built and throw IllegalArgumentException
 * there, so a bad node fails when the brain is assembled, not during a tick.
 */
package net.jalvetra.friend.nodes;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.box.Box;
import net.jalvetra.friend.diary.Diary;
import net.jalvetra.friend.drop.Toss;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.food.Food;
import net.jalvetra.friend.meter.Meter;
import net.jalvetra.friend.mind.Settings;
import net.jalvetra.friend.talk.TalkAction;
import net.jalvetra.friend.task.Gaze;
import net.jalvetra.friend.task.Spots;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1301;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_7923;

/**
 * Слова, из которых собираются ноды мозга Бори: вопросы и действия.
 *
 * Всё, что живёт между тиками одного прохода, лежит в run.
 */
public final class Words {

    // Ответы на вопросы.
    static final String ДА = "да";
    static final String НЕТ = "нет";

    private Words() {}

    /**
     * Every yes/no question returns exactly one of these two strings, so node branches can match
     * the answer by text.
     */
    private static String yes(boolean answer) {
        return answer ? ДА : НЕТ;
    }

    /**
     * Спросить о том же — второй раз за {@link #COSTLY_EVERY} тиков не спрашивает,
     * а отдаёт прошлый ответ и прошлого игрока.
     */
    public static Question costly(Question question) {
        // Each costly() call makes its own wrapper with its own cache, so two nodes wrapping the
        // same question do not share answers.
        return new Question() {
            private int askedAt = Integer.MIN_VALUE;
            private String answer;
            private net.minecraft.class_1657 player;

            @Override
            public String ask(Run run) {
                // The entity's field_6012 counter is the clock. Example: an answer taken at 100 is
                // reused at 110 and 119. At 120, 120 - 100 = 20 is not below COSTLY_EVERY, so the
                // question is asked again. answer starts as null, so the first call always asks,
                // and the subtraction from Integer.MIN_VALUE is never reached. If the counter goes
                // below askedAt, the now >= askedAt check forces a fresh ask.
                int now = run.who.field_6012;
                if (answer != null && now >= askedAt && now - askedAt < COSTLY_EVERY) {
                    // The player found along with the cached answer is put back into run. Later
                    // nodes then see the same player the answer was about, not whatever run held
                    // before.
                    run.player = player;
                    return answer;
                }
                answer = question.ask(run);
                askedAt = now;
                player = run.player;
                return answer;
            }
        };
    }

    /** Показатели, о которых можно спросить. */
    private static final Set<String> METERS = Set.of("сытость", "отношения", "желание внимания");

    /**
     * Search radius in blocks, used when run holds no player yet.
     */
    static final double FAR = 64.0;
    /** Сколько тиков держится ответ {@link #costly}. */
    static final int COSTLY_EVERY = 20;
    /** Сколько тиков оглядываться на того, кому отдаёшь. */
    static final int ГЛЯНУТЬ_ОТДАВАЯ = 30;

    /** Имя шкалы должно быть у Бори. */
    private static String meter(String name) {
        // Called by the factories, so an unknown meter name fails when the node is built, before
        // any tick.
        if (!METERS.contains(name)) throw new IllegalArgumentException("показателя «" + name + "» у Бори нет");
        return name;
    }

    /** Строго меньше, а не «меньше или равно». */
    public static Question meterBelow(String meter, double number) {
        var name = meter(meter);
        // A value equal to number answers «нет».
        return run -> yes(run.who.meters().value(name) < number);
    }

    public static Question meterAbove(String meter, double number) {
        var name = meter(meter);
        return run -> yes(run.who.meters().value(name) > number);
    }

    /**
     * На каком поясе шкала: ответов ровно на один больше, чем границ.
     *
     * Если границы у показателя разошлись с границами этой ноды — это ошибка.
     */
    public static Question belt(String meter, double[] edges, String... answers) {
        var name = meter(meter);
        // There must be one answer per belt. Example: edges {30, 70} make three belts, so exactly
        // three answers are needed.
        if (answers.length != edges.length + 1) throw new IllegalArgumentException(
                "у «" + name + "» поясов " + (edges.length + 1) + ", а ответов " + answers.length);
        return run -> {
            var m = run.who.meters().get(name);
            // This check runs on every ask. It ensures that m.level(), used as the index below,
            // counts belts over the same edges the answers were written for.
            if (!Arrays.equals(m.edges(), edges)) throw new IllegalStateException(
                    "границы поясов «" + name + "» у показателя "
                            + Arrays.toString(m.edges())
                            + ", а у этой ноды " + Arrays.toString(edges)
                            + " — собранное из нод протухло, пересобери мод");
            return answers[m.level()];
        };
    }

    /** Сумма двух шкал меньше числа. */
    public static Question sumBelow(String first, String second, double number) {
        var a = meter(first);
        var b = meter(second);
        // Example: 8 and 5 with number 15 sum to 13 and answer «да». A sum of exactly 15 answers
        // «нет».
        return run -> yes(run.who.meters().value(a) + run.who.meters().value(b) < number);
    }

    /** Подвинуть показатель на заданную дельту. */
    public static Action changeMeter(String meter, double delta) {
        var name = meter(meter);
        // The action finishes in its start; a negative delta lowers the meter.
        return instant(run -> run.who.meters().get(name).add(delta));
    }

    /** Вещь под правило лежит в мешке. */
    public static Question bagHas(String rule) {
        // The rule is compiled once when the node is built, not on every ask.
        var fits = Rules.of(rule);
        return run -> yes(Box.has(run.who.bag(), fits));
    }

    /** Подаренная вещь подходит под правило. */
    public static Question giftMatches(String rule) {
        var fits = Rules.of(rule);
        // An empty gift answers «нет» without testing the rule.
        return run -> yes(!run.gift().method_7960() && fits.test(run.gift()));
    }

    /** «Да» с заданной долей вероятности. */
    public static Question chance(double share) {
        // A fresh draw is made from the entity's random source on every ask; wrap it in costly()
        // to hold one outcome for COSTLY_EVERY ticks.
        return run -> yes(run.who.method_59922().method_43058() < share);
    }

    /** Включена ли у Бори галочка с таким именем. */
    public static Question switchOn(String name) {
        // Only these two switch names are accepted; any other fails when the node is built.
        if (!"ходить за мной".equals(name) && !"брать из моих сундуков".equals(name)) {
            throw new IllegalArgumentException("галочки «" + name + "» у Бори нет");
        }
        return run -> yes(run.who.switched(name));
    }

    /** Игрок ближе заданного; найденный запоминается в run. */
    public static Question playerNear(double blocks) {
        return run -> {
            // run.player is overwritten even with null when nobody is near. Later nodes that reuse
            // run.player then fall back to their own search.
            run.player = nearest(run.who, blocks);
            return yes(run.player != null);
        };
    }

    /** Ближайший живой игрок в пределах within, или null. */
    static class_1657 nearest(BoryaEntity who, double within) {
        // Searches around the entity's current position within the given radius. The filter keeps
        // only entities that pass class_1301.field_6155 and method_5805.
        return who.method_37908().method_8604(who.method_23317(), who.method_23318(), who.method_23321(),
                within, entity -> class_1301.field_6155.test(entity) && entity.method_5805());
    }

    /** Посмотреть на игрока или вперёд себя — на случайное время от seconds до until. */
    public static Action lookAt(String what, double seconds, double until) {
        // Seconds become ticks at 20 per second, with negatives clamped to 0. Example: 1.5 becomes
        // 30 ticks.
        int from = (int) Math.round(Math.max(0, seconds) * 20);
        int to = (int) Math.round(Math.max(0, until) * 20);
        if (!"вперёд себя".equals(what) && !"игрока".equals(what)) {
            throw new IllegalArgumentException("смотреть на «" + what + "» мод пока не умеет");
        }
        return new Action() {
            /** Сколько тиков ещё смотреть. */
            private int left;

            @Override
            public Step start(Run run) {
                цель(run);
                // When until exceeds seconds, the duration is drawn between from and to. The +1
                // makes the upper end reachable, so from 20 and to 60 give 20 to 60. Otherwise it
                // is exactly from.
                left = to > from ? from + run.who.method_59922().method_43048(to - from + 1) : from;
                // A zero duration finishes inside start, so tick is never called.
                return left <= 0 ? Step.DONE : Step.RUNNING;
            }

            @Override
            public Step tick(Run run) {
                // The pre-decrement means left = 30 returns RUNNING for 29 tick calls and finishes
                // on the 30th.
                if (--left > 0) return Step.RUNNING;
                run.who.eyes().отпустить();
                run.lookAt = null;
                return Step.DONE;
            }

            /** Прерванный взгляд отпускаем, только если он ещё держался. */
            @Override
            public void stop(Run run) {
                // left > 0 means the look was still running. A finished look has already released
                // the eyes in tick, so they are not released twice.
                if (left > 0) {
                    run.who.eyes().отпустить();
                    run.lookAt = null;
                }
            }

            @Override public boolean gazes() { return true; }

            @Override public String doing() { return "смотрит"; }

            private void цель(Run run) {
                // «вперёд себя» only releases any gaze and clears run.lookAt; there is no target
                // to hold.
                if ("вперёд себя".equals(what)) {
                    run.who.eyes().отпустить();
                    run.lookAt = null;
                    return;
                }
                if (!"игрока".equals(what)) {
                    throw new IllegalArgumentException("смотреть на «" + what + "» мод пока не умеет");
                }
                // A player remembered by an earlier node is preferred; otherwise the nearest
                // within FAR is used. run.lookAt is set even when no player was found, and it is
                // then null.
                if (run.player == null) run.player = nearest(run.who, FAR);
                if (run.player != null) run.who.eyes().смотреть(run.player);
                run.lookAt = run.player;
            }
        };
    }

    /** Куда идти: к сундуку или к игроку. */
    public static Action goTo(String where) {
        return switch (where) {
            case "сундук" -> new ChestWords.Walk();
            // «игрок» walks to the same four-block distance as PlayerWalk.DEFAULT.
            case "игрок" -> new PlayerWalk(4.0);
            default -> throw new IllegalArgumentException("идти к «" + where + "» мод пока не умеет");
        };
    }

    /** Подойти к игроку на заданное число блоков. */
    public static Action comeTo(double blocks) {
        return new PlayerWalk(blocks);
    }

    /** Подходит к игроку и останавливается на расстоянии от него. */
    static final class PlayerWalk implements Action {
        /** По умолчанию — в четырёх блоках. */
        static final double DEFAULT = 4.0;
        /** Ближе не подходит. */
        static final double NEAREST = 1.0;
        /** Дальше не держится. */
        static final double FARTHEST = 16.0;
        /** На сколько блоков самое большее должен сдвинуться игрок, чтобы искать место заново. */
        static final double REAIM = 3.0;
        /** Как часто проверять, не ушёл ли игрок, в тиках. */
        static final int CHECK = 10;
        /** Сколько тиков идти, прежде чем сдаться — минуту. */
        static final int GIVE_UP = 1200;

        /** На каком расстоянии уже дошёл, и кольцо, в котором ищется место. */
        private final double close;
        private final int inner;
        private final int outer;
        /** На сколько должен сдвинуться игрок, чтобы искать место заново. */
        private final double reaim;

        /**
         * Worked values: blocks 4 gives outer 4, inner 2, close 3 and reaim 3. Blocks 1 gives
         * outer 1, inner 1 and close 1. Blocks 100 is clamped to 16, giving outer 16, inner 14,
         * close 15 and reaim 3. inner never drops below 1, and close is at least NEAREST.
         */
        PlayerWalk(double blocks) {
            double want = Math.max(NEAREST, Math.min(FARTHEST, blocks));
            this.outer = (int) Math.round(want);
            this.inner = Math.max(1, outer - 2);
            this.close = Math.max(NEAREST, want - 1);
            this.reaim = Math.max(NEAREST, Math.min(REAIM, close));
        }

        private class_1657 player;
        /** Где стоял игрок, когда Боря к нему пошёл. */
        private class_243 aimedAt;
        /**
         * -1 means this action has not started a path. A real trip number is stored only in aim().
         */
        private int trip = -1;
        /**
         * Counts ticks since start; aim() does not reset it, so re-aiming does not extend the
         * GIVE_UP limit.
         */
        private int walked;
        private int nextCheck;

        @Override
        public Step start(Run run) {
            // Prefers the player an earlier node put in run. The chosen player is written back, so
            // later nodes walk toward or talk to the same one.
            player = run.player != null ? run.player : nearest(run.who, FAR);
            trip = -1;
            walked = 0;
            // trip and walked are reset before any early return, so nothing from a previous run of
            // this node carries over.
            if (player == null) return Step.done("не дошёл");
            run.player = player;
            // When already within close, it finishes at once without moving.
            return close(run)
                    ? Step.done("дошёл")
                    : aim(run);
        }

        @Override
        public Step tick(Run run) {
            var who = run.who;
            // The walk ends as failed when method_31481 is true or method_5805 is false for the
            // player.
            if (player.method_31481() || !player.method_5805()) {
                stop(run);
                return Step.done("не дошёл");
            }
            // Смотрим на игрока каждый тик.
            Gaze.глазами(who, player);
            // Arrival is checked before the path ownership test, so reaching the player counts
            // even on the tick the path changes.
            if (close(run)) {
                stop(run);
                return Step.done("дошёл");
            }
            // Путь уже не наш — отпускаем и говорим, достаточно ли близко.
            if (!mine(who)) {
                Gaze.отпустить(who, player);
                // Example: with blocks 4, outer is 4, so being within 5 blocks when the path is
                // lost still counts as arrived.
                return Step.done(who.method_5739(player) <= outer + 1 ? "дошёл" : "не дошёл");
            }
            // 1200 ticks is the cap across all re-aims.
            if (++walked > GIVE_UP) {
                stop(run);
                return Step.done("не дошёл");
            }
            // The player's movement is checked only every CHECK ticks, not on every tick.
            if (who.field_6012 >= nextCheck) {
                nextCheck = who.field_6012 + CHECK;
                // Игрок ушёл от места, к которому целились, — ищем место заново.
                if (player.method_19538().method_1025(aimedAt) > reaim * reaim) return aim(run);
            }
            return Step.RUNNING;
        }

        @Override
        public void stop(Run run) {
            // The entity is stopped only if its current path is still this walk's. A path started
            // by someone else is left running.
            if (mine(run.who)) run.who.stop();
            Gaze.отпустить(run.who, player);
        }

        @Override
        public String doing() {
            return "идёт к игроку";
        }

        @Override
        public boolean gazes() {
            return true;
        }

        private boolean close(Run run) {
            // Compares the distance from method_5739 with close; with blocks 4, that means within
            // 3.
            return run.who.method_5739(player) <= close;
        }

        private boolean mine(BoryaEntity who) {
            return trip >= 0 && who.trip() == trip;
        }

        /** Выбрать место рядом с игроком и пойти туда. */
        private Step aim(Run run) {
            var who = run.who;
            // The spot is searched in the ring from inner to outer around the player's block, also
            // passing the entity's own block and method_17682. A null result ends the walk as
            // failed.
            class_2338 chosen = Spots.near(who.method_37908(), Spots.of(who.method_37908()), player.method_24515(),
                    inner, outer, 4, 3, who.method_24515(), who.method_17682());
            if (chosen == null) {
                stop(run);
                return Step.done("не дошёл");
            }
            // trip is read after sendTo, so mine() compares against the trip number the entity
            // holds once this path is started. aimedAt records the player's position used for the
            // re-aim check.
            who.sendTo(chosen);
            aimedAt = player.method_19538();
            trip = who.trip();
            nextCheck = who.field_6012 + CHECK;
            return Step.RUNNING;
        }
    }

    /** Есть ли рядом сундук игрока. */
    public static Question chestNear(String whose, double blocks) {
        // Only the player's chests are accepted; other owners fail when the node is built.
        if (!"игрока".equals(whose)) {
            throw new IllegalArgumentException("сундуки «" + whose + "» книжка мест пока не различает");
        }
        return new ChestWords.Near(blocks);
    }

    /** Положить в сундук то, что подходит под правило. */
    public static Action putIntoChest(String rule) {
        return new ChestWords.Put(Rules.of(rule));
    }

    /** Подождать случайное время от seconds до until. */
    public static Action waitFor(double seconds, double until) {
        // Same conversion as lookAt: seconds times 20, negatives clamped, and a random pick
        // between from and to inclusive.
        int from = (int) Math.round(Math.max(0, seconds) * 20);
        int to = (int) Math.round(Math.max(0, until) * 20);
        return new Action() {
            private int waited;
            private int ticks;

            @Override
            public Step start(Run run) {
                waited = 0;
                ticks = to > from ? from + run.who.method_59922().method_43048(to - from + 1) : from;
                return ticks <= 0 ? Step.DONE : Step.RUNNING;
            }

            @Override
            public Step tick(Run run) {
                // The pre-increment means ticks = 40 finishes on the 40th tick call.
                return ++waited >= ticks ? Step.DONE : Step.RUNNING;
            }

            @Override
            public String doing() {
                return "ждёт";
            }
        };
    }

    /** События, которые пишет журнал. */
    private static final Set<String> EVENTS = Set.of("игрок дал");

    /** Полная шкала голода игрока. */
    private static final int FULL = 20;

    private static String event(String name) {
        // Only events in EVENTS can be asked about. The message lists the allowed names, so a typo
        // in a node fails at build time.
        if (!EVENTS.contains(name)) {
            throw new IllegalArgumentException("события «" + name + "» мод не записывает. Есть: "
                    + String.join(", ", EVENTS));
        }
        return name;
    }

    private static boolean anything(String rule) {
        // A null rule, a blank rule or «что-нибудь» all mean any item.
        return rule == null || rule.isBlank() || "что-нибудь".equals(rule);
    }

    /**
     * Было ли событие за последние minutes минут — по журналу.
     *
     * Спрашивать дальше, чем журнал помнит событие, нельзя.
     */
    public static Question happened(String what, String rule, double minutes) {
        event(what);
        if (minutes < 0) {
            throw new IllegalArgumentException("«" + what + "» за " + minutes + " минут — назад журнал не смотрит");
        }
        // Minutes become ticks. Example: 2 minutes is 2 × 60 × 20 = 2400 ticks, rounded to a long.
        var within = Math.round(minutes * 60 * 20);
        // A window longer than Diary.life keeps for this event is refused at build time. The diary
        // would have forgotten older entries, so «нет» could be wrong.
        if (within > Diary.life(what)) {
            throw new IllegalArgumentException("нода спрашивает про «" + what + "» за " + minutes
                    + " минут, а журнал помнит его " + Diary.life(what) / (60.0 * 20) + ". "
                    + "Ответ был бы враньём — укороти вопрос или удлини память события");
        }
        // The rule is compiled once. «Any item» skips item lookup, so such entries match even when
        // their item name does not resolve.
        Predicate<Diary.Entry> fits = anything(rule) ? entry -> true : byRule(Rules.of(rule));
        // World time from method_8510 is passed as «now», and the window is counted back from it.
        return run -> yes(run.who.diary().happened(run.who.method_37908().method_8510(), what, within, fits));
    }

    /** Запись подходит, если её вещь подходит под правило. */
    private static Predicate<Diary.Entry> byRule(Predicate<class_1799> fits) {
        return entry -> {
            // The entry's item name is resolved to a stack on every check. An unknown name gives
            // an empty stack and the entry does not match.
            var stack = thing(entry.thing());
            return !stack.method_7960() && fits.test(stack);
        };
    }

    /**
     * Имя предмета — в стопку.
     *
     * Неизвестное имя даёт пустую стопку, которая ни с чем не совпадёт.
     */
    static class_1799 thing(String name) {
        if (name == null || name.isEmpty()) return class_1799.field_8037;
        // A name that does not parse as an identifier gives null here, and that maps to the empty
        // stack.
        var id = class_2960.method_12829(name);
        if (id == null) return class_1799.field_8037;
        class_1792 item = class_7923.field_41178.method_10223(id);
        // A registry result equal to class_1802.field_8162 is also treated as not found, so such
        // names never match any rule.
        return item == class_1802.field_8162 ? class_1799.field_8037 : new class_1799(item);
    }

    /**
     * Заговорить.
     */
    public static Action talk(String name, String task, String wait, double seconds,
                              String eye, double look, String... answers) {
        // wait is not trimmed, so it must be exactly «да» or «нет».
        boolean waiting = switch (wait) {
            case ДА -> true;
            case НЕТ -> false;
            default -> throw new IllegalArgumentException("ждать ответа — «" + ДА + "» или «" + НЕТ + "», а не «" + wait + "»");
        };
        // eye is trimmed, and null or blank means eye contact is on.
        boolean looking = switch (eye == null ? "" : eye.trim()) {
            case "да", "" -> true;
            case "нет" -> false;
            default -> throw new IllegalArgumentException("зрительный контакт — «" + ДА + "» или «" + НЕТ + "», а не «" + eye + "»");
        };
        if (name.isBlank()) {
            throw new IllegalArgumentException("у разговора нет имени — не понять, куда писать промт");
        }
        // look is converted to ticks. Example: 1.5 seconds becomes 30, and zero or negative
        // becomes 0.
        int held = look > 0 ? (int) Math.round(look * 20) : 0;
        // seconds is rounded to whole seconds, not converted to ticks. The name is trimmed before
        // it is passed on.
        return new TalkAction(name.trim(), task, List.of(answers), waiting, (int) Math.round(seconds), looking, held);
    }

    // === Заметки: флажки, метки, счётчики ===

    /** Поднят ли флажок. */
    public static Question flagSet(String name) {
        return run -> yes(run.who.notes().flag(name));
    }

    public static Action setFlag(String name) {
        return instant(run -> run.who.notes().flag(name, true));
    }

    public static Action clearFlag(String name) {
        return instant(run -> run.who.notes().flag(name, false));
    }

    /** Стоит ли ещё метка. */
    public static Question markSet(String name) {
        // The current world time is passed in so notes can judge whether the mark has run out.
        return run -> yes(run.who.notes().mark(name, run.who.method_37908().method_8510()));
    }

    public static Action setMark(String name, double seconds) {
        // The mark is set with its length in seconds and the world time it starts from.
        return instant(run -> run.who.notes().mark(name, seconds, run.who.method_37908().method_8510()));
    }

    public static Question counterReached(String name, double number) {
        // Inclusive: with number 3, the third countUp makes this answer «да».
        return run -> yes(run.who.notes().count(name) >= number);
    }

    public static Action countUp(String name) {
        return instant(run -> run.who.notes().bump(name));
    }

    public static Action resetCounters() {
        return instant(run -> run.who.notes().resetAll());
    }

    /**
     * Есть ли в мешке еда, которая влезет в сытость.
     */
    public static Question foodThatFits() {
        return run -> {
            // With no «сытость» meter, the answer is «нет» rather than an exception.
            var satiety = run.who.meters().get("сытость");
            if (satiety == null) return НЕТ;
            // Room is max minus value. Example: max 20 and value 14 leave room 6, and the answer
            // is «да» only if Food.best finds something for room 6.
            return yes(!Food.best(run.who.bag(), satiety.max() - satiety.value()).method_7960());
        };
    }

    /**
     * Съесть из мешка скромное или сытное.
     */
    public static Action eat(String how) {
        boolean modest = switch (how) {
            case "скромное" -> true;
            case "сытное" -> false;
            default -> throw new IllegalArgumentException("есть можно «скромное» или «сытное», а не «" + how + "»");
        };
        return eating(run -> {
            var satiety = run.who.meters().get("сытость");
            // Without the meter, room falls back to 10.
            double room = satiety == null ? 10.0 : satiety.max() - satiety.value();
            var food = modest ? Food.modest(run.who.bag(), room) : Food.best(run.who.bag(), room);
            // Ничего не влезает — берём самое маленькое.
            return food.method_7960() ? Food.smallest(run.who.bag()) : food;
        });
    }

    /**
     * Съесть то же, что подарили.
     */
    public static Action eatGift() {
        return eating(run -> {
            // Looks for a bag stack with the same item and data as the gift. An empty result makes
            // eating end in its start after this log.
            var same = alike(run.who.bag(), run.gift());
            if (same.method_7960()) {
                McFriend.LOGGER.info("Боря: «съесть ту вещь» — {}",
                        run.gift().method_7960()
                                ? "а вещи и не давали; иду дальше"
                                : "«" + run.gift().method_7964().getString() + "» в мешке нет; иду дальше");
            }
            return same;
        });
    }

    /**
     * Вернуть подарок тому, кто дал, а если его нет — бросить наземь.
     */
    public static Action giveBack() {
        return instant(run -> {
            var gift = run.gift();
            if (gift.method_7960()) {
                McFriend.LOGGER.info("Боря: «вернуть ту вещь» — а вещи и не давали; иду дальше");
                return;
            }
            // Asks Toss.take for as many as the gift's count, read with method_7947.
            var back = Toss.take(run.who.bag(), gift, gift.method_7947());
            if (back.method_7960()) {
                McFriend.LOGGER.info("Боря: «вернуть ту вещь» — {} в мешке нет; иду дальше", gift.method_7964().getString());
                return;
            }
            // The giver is preferred over run.player. With neither, the item is tossed without a
            // target.
            var to = run.giver() != null ? run.giver() : run.player;
            if (to != null) run.who.eyes().оглянуться(to.method_33571(), ГЛЯНУТЬ_ОТДАВАЯ);
            // The target is the player's position raised by half a block.
            Toss.toss(run.who, back, to == null ? null : to.method_19538().method_1031(0, 0.5, 0));
            McFriend.LOGGER.info("Боря: вернул {} {}", Toss.name(back),
                    to == null ? "просто наземь" : "человеку " + to.method_5477().getString());
        });
    }

    /**
     * Отдать игроку вещь из мешка: числом, сколько ему не хватает или половину своего.
     */
    public static Action giveTo(String rule, String how, int count, String which) {
        var fits = Rules.of(rule);
        String mode = how == null ? "" : how.trim();
        // The mode is checked at build time. The empty case branch only accepts the three valid
        // names.
        switch (mode) {
            case "число", "сколько не хватает", "половину своего" -> { }
            default -> throw new IllegalArgumentException("отдавать можно «число», «сколько не хватает» или «половину своего», а не «"
                    + how + "»");
        }
        boolean modest = switch (which == null ? "" : which.trim()) {
            case "скромное", "" -> true;
            case "сытное" -> false;
            default -> throw new IllegalArgumentException("отдавать можно «скромное» или «сытное», а не «" + which + "»");
        };
        return instant(run -> {
            // Reuses run.player or searches within FAR, then writes the chosen player back for
            // later nodes.
            var to = run.player != null ? run.player : nearest(run.who, FAR);
            if (to == null) {
                McFriend.LOGGER.info("Боря: «отдать игроку» — а игрока рядом нет; иду дальше");
                return;
            }
            run.player = to;
            var bag = run.who.bag();
            // pickOut picks the candidate stack; want is counted against it below.
            var pick = pickOut(bag, fits, modest);
            if (pick.method_7960()) {
                McFriend.LOGGER.info("Боря: «отдать игроку» — {} в мешке нет; иду дальше", rule);
                return;
            }
            int want = switch (mode) {
                case "сколько не хватает" -> toFill(to, pick);
                // Half of all matching items in the bag, at least one. Example: 7 gives 3, and 1
                // gives 1.
                case "половину своего" -> Math.max(1, sameCount(bag, pick) / 2);
                default -> count;
            };
            var out = Toss.take(bag, pick, want);
            if (out.method_7960()) {
                McFriend.LOGGER.info("Боря: «отдать игроку» — просил себя отдать {} шт., а отдавать нечего; иду дальше", want);
                return;
            }
            // The entity turns toward the player's eye position for ГЛЯНУТЬ_ОТДАВАЯ ticks while
            // the item is tossed.
            run.who.eyes().оглянуться(to.method_33571(), ГЛЯНУТЬ_ОТДАВАЯ);
            Toss.toss(run.who, out, to.method_19538().method_1031(0, 0.5, 0));
            McFriend.LOGGER.info("Боря: отдал {} человеку {}", Toss.name(out), to.method_5477().getString());
        });
    }

    /** Скромное — наименее сытное из подходящих, сытное — самое сытное. */
    private static class_1799 pickOut(class_1263 bag, Predicate<class_1799> fits, boolean modest) {
        class_1799 best = class_1799.field_8037;
        // The first fitting stack always becomes best. After that, modest replaces it only on a
        // strictly smaller Food.restores value and hearty only on a strictly larger one. Ties keep
        // the earlier slot.
        double mark = 0;
        if (bag == null) return best;
        for (int slot = 0; slot < bag.method_5439(); slot++) {
            var there = bag.method_5438(slot);
            if (there.method_7960() || !fits.test(there)) continue;
            double gives = Food.restores(there);
            if (best.method_7960() || (modest ? gives < mark : gives > mark)) {
                best = there;
                mark = gives;
            }
        }
        return best;
    }

    /** Сколько в мешке таких же вещей. */
    private static int sameCount(class_1263 bag, class_1799 like) {
        int found = 0;
        for (int slot = 0; slot < bag.method_5439(); slot++) {
            var there = bag.method_5438(slot);
            // Counts across every slot whose stack has the same item and data per method_31577,
            // not just the one picked.
            if (!there.method_7960() && class_1799.method_31577(there, like)) found += there.method_7947();
        }
        return found;
    }

    /**
     * Сколько штук нужно, чтобы наполнить голод игрока; хотя бы одна.
     */
    private static int toFill(class_1657 to, class_1799 good) {
        // Example: restores 2.5 gives 5. With hunger at 13 of FULL, missing is 7, and ceil(7 / 5)
        // is 2.
        double gives = Food.restores(good) * 2;
        // A non-positive value returns 1 before the division, so there is no division by zero.
        if (gives <= 0) return 1;
        int missing = Math.max(0, FULL - to.method_7344().method_7586());
        return Math.max(1, (int) Math.ceil(missing / gives));
    }

    /**
     * Такая же стопка в мешке — та же вещь с теми же данными.
     */
    private static class_1799 alike(class_1263 bag, class_1799 want) {
        // Returns the first matching slot's stack, or the empty stack when the bag, the wanted
        // stack or both are missing or empty.
        if (bag == null || want == null || want.method_7960()) return class_1799.field_8037;
        for (int slot = 0; slot < bag.method_5439(); slot++) {
            var stack = bag.method_5438(slot);
            if (!stack.method_7960() && class_1799.method_31577(stack, want)) return stack;
        }
        return class_1799.field_8037;
    }

    /**
     * Съесть выбранную еду: взять в руку, выждать паузу, пожевать и съесть из мешка.
     */
    private static Action eating(Function<Run, class_1799> choose) {
        // Each eating() call returns one action whose fields carry state from start through the
        // ticks. start picks the food and may put it in the hand. tick waits out the pause, chews,
        // then eats from the bag. stop and every ending path run undress.
        return new Action() {
            private class_1799 food = class_1799.field_8037;
            private boolean dressed;
            /** Стопка, которую дали в руку. */
            private class_1799 costume = class_1799.field_8037;
            private int pause;
            private int waited;
            private int chewed;
            private int chewing;

            @Override
            public Step start(Run run) {
                food = choose.apply(run);
                if (food.method_7960()) return Step.DONE;
                // В руку — только если она пуста или её удалось освободить.
                var held = run.who.method_6047();
                // The hand is used only if it is empty or stow leaves nothing over. Otherwise
                // eating goes ahead with dressed false, and no stack is shown in the hand.
                if (held.method_7960() || run.who.stow(held).method_7960()) {
                    // costume keeps the exact stack put into the hand, so undress can later
                    // recognise it by identity.
                    costume = food.method_46651(1);
                    run.who.method_6122(class_1268.field_5808, costume);
                    run.who.method_5946(class_1304.field_6173, 0);
                    dressed = true;
                }
                pause = Settings.get().eatPause();
                waited = 0;
                chewed = 0;
                // At least one chew tick. Example: chewTicks 32 gives 31.
                chewing = Math.max(1, Food.chewTicks(food) - 1);
                return Step.RUNNING;
            }

            @Override
            public Step tick(Run run) {
                // food is emptied by undress, so any tick after an ending returns DONE at once.
                if (food.method_7960()) {
                    undress(run);
                    return Step.DONE;
                }
                // Пауза перед едой; в конце её начинаем есть рукой.
                if (waited < pause) {
                    waited++;
                    // Hand use with method_6019 starts on the final pause tick, and only when
                    // something was put in the hand.
                    if (waited == pause && dressed) run.who.method_6019(class_1268.field_5808);
                    return Step.RUNNING;
                }
                // Example: chewing 31 finishes chewing on the 31st tick after the pause.
                if (++chewed < chewing) return Step.RUNNING;
                // Еду в руке прервали — не доедаем.
                if (dressed && !run.who.method_6115()) {
                    undress(run);
                    return Step.DONE;
                }
                if (dressed) run.who.method_6021();
                // Имя берём до того, как еда съедена.
                String name = food.method_7964().getString();
                // Food.eat returns what the food gave, and that value is added to «сытость» when
                // the meter exists.
                double gives = Food.eat(run.who.bag(), food);
                var satiety = run.who.meters().get("сытость");
                if (satiety != null) satiety.add(gives);
                run.who.усталость().поел(run.who);
                run.who.method_37908().method_43128(null, run.who.method_23317(), run.who.method_23318(), run.who.method_23321(),
                        class_3417.field_19149, class_3419.field_15254, 0.4F, 1.0F);
                McFriend.LOGGER.info("Боря: съел {} — сытости прибыло {}", name, String.format("%.1f", gives));
                undress(run);
                return Step.DONE;
            }

            @Override
            public void stop(Run run) {
                // method_6021 is called even when nothing was in the hand, before undress restores
                // the hand.
                run.who.method_6021();
                undress(run);
            }

            private void undress(Run run) {
                // food is cleared before the dressed check, so even an eat without a hand stack
                // ends up empty.
                food = class_1799.field_8037;
                if (!dressed) return;
                dressed = false;
                // Из руки убираем только свою стопку; иначе ищем её в мешке.
                if (run.who.method_6047() == costume) {
                    run.who.method_6122(class_1268.field_5808, class_1799.field_8037);
                    run.who.method_5946(class_1304.field_6173, 2);
                } else {
                    strip(run.who.bag(), costume);
                }
                costume = class_1799.field_8037;
            }

            @Override
            public String doing() {
                return "ест";
            }
        };
    }

    /** Убрать из мешка именно эту стопку. */
    private static void strip(class_1263 bag, class_1799 stack) {
        // Matches by identity. Only the first slot holding this exact stack is cleared, and
        // nothing happens if none does.
        for (int slot = 0; slot < bag.method_5439(); slot++) {
            if (bag.method_5438(slot) == stack) {
                bag.method_5447(slot, class_1799.field_8037);
                bag.method_5431();
                return;
            }
        }
    }

    /** Действие, которое делается сразу, за один старт. */
    private static Action instant(Consumer<Run> what) {
        // The work runs once inside start, which always returns DONE. tick does no work and also
        // returns DONE if it is called.
        return new Action() {
            @Override
            public Step start(Run run) {
                what.accept(run);
                return Step.DONE;
            }

            @Override
            public Step tick(Run run) {
                return Step.DONE;
            }
        };
    }
}
