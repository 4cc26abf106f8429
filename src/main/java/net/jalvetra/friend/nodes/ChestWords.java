/*
 * Steps for unloading items into a chest, sharing the chosen chest through run.chest. Near picks
 * the nearest own chest that is not tagged full or unreachable. Walk sends the walker to a spot
 * from which that chest is visible, clearing run.chest if it gives up. Put opens the chest, moves
 * matching items one at a time, then closes it and clears run.chest. Chests found full or out of
 * reach are tagged in the level's Book with the current time, and Near reads those tags.
 */
package net.jalvetra.friend.nodes;

import java.util.Set;
import java.util.function.Predicate;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.box.Box;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.move.Terrain;
import net.jalvetra.friend.place.Book;
import net.jalvetra.friend.task.Gaze;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;

/**
 * Набор слов для разгрузки в сундук.
 */
final class ChestWords {

    private ChestWords() {}

    /**
     * Tags that Put and Walk write to the Book and that Near reads back.
     */
    static final String FULL = "полон";

    static final String UNREACHABLE = "не подойти";

    static final double REACH = 3.5;

    /** Ближайшее допустимое расстояние по горизонтали от сундука. */
    static final int INNER = 1;

    /** Дальнее допустимое расстояние по горизонтали от сундука. */
    static final int OUTER = 2;

    /**
     * Vertical range searched by where, measured below and above the chest.
     */
    static final int DOWN = 3;

    static final int UP = 3;

    /** Сколько тиков идти к сундуку, прежде чем сдаться. */
    static final int GIVE_UP = 1200;

    /** Пауза после открытия сундука, в тиках. */
    static final int BEFORE = 12;

    /** Пауза перед закрытием сундука, в тиках. */
    static final int AFTER = 8;

    /** Пауза между перекладываниями, в тиках. */
    static final int SLOT_PAUSE = 6;

    private static class_243 centre(class_2338 chest) {
        return class_243.method_24953(chest);
    }

    static final class Near implements Question {

        private final double within;

        Near(double within) { this.within = within; }

        @Override
        public String ask(Run run) {
            // A chest that is already chosen answers yes without a new lookup, so Walk and Put
            // keep working on the same one.
            if (run.chest != null) return "да";
            var level = run.level;
            var where = Book.of(level);
            var since = level.method_8510();
            // A chest qualifies only if it lies within the given distance, Book does not report it
            // under FULL or UNREACHABLE at the current level time, and Box still finds a container
            // there.
            run.chest = where.nearestOwn(run.who.method_24515(), within, at ->
                    !where.found(at, FULL, since)
                            && !where.found(at, UNREACHABLE, since)
                            && Box.at(level, at) != null);
            return run.chest != null ? "да" : "нет";
        }
    }

    /**
     * Ближайшее к ходоку место, где можно стоять и откуда с высоты глаз виден сундук.
     */
    static class_2338 where(BoryaEntity who,
                               class_3218 level,
                               class_2338 chest) {
        // Scans columns whose squared horizontal offset lies between 1 and 4: the eight neighbours
        // at offset 1 and the four straight ones at offset 2, but not the chest column or offsets
        // like 2,1. Each column is tried at heights from -DOWN to UP, 84 spots in all, and on a
        // tie the first spot found is kept.
        class_2338 spot = null;
        double nearest = Double.MAX_VALUE;
        for (int dx = -OUTER; dx <= OUTER; dx++) {
            for (int dz = -OUTER; dz <= OUTER; dz++) {
                int flat = dx * dx + dz * dz;
                if (flat < INNER * INNER || flat > OUTER * OUTER) continue;
                for (int dy = -DOWN; dy <= UP; dy++) {
                    var candidate = chest.method_10069(dx, dy, dz);
                    if (!Terrain.standable(level, candidate, who.method_17682())) continue;
                    // видно ли сундук с высоты глаз на этом месте
                    var eyes = new class_243(
                            candidate.method_10263() + 0.5,
                            candidate.method_10264() + who.method_5751(),
                            candidate.method_10260() + 0.5);
                    if (!Box.visible(level, eyes, chest)) continue;
                    double dist = candidate.method_10262(who.method_24515());
                    if (dist < nearest) { nearest = dist; spot = candidate; }
                }
            }
        }
        return spot;
    }

    static final class Walk implements Action {

        /**
         * -1 means this action has not started a trip yet.
         */
        private int trip = -1;

        /**
         * Counts go calls while the walker is on this action's trip; once the count passes
         * GIVE_UP, the chest is given up.
         */
        private int walked;

        /**
         * Set by skip, so the failure is reported as done on the next call after RUNNING has been
         * returned.
         */
        private boolean failed;

        private class_243 gaze;

        @Override
        public Step start(Run run) {
            // All state is reset, so a restarted Walk does not carry over an earlier trip or
            // failure.
            trip = -1;
            walked = 0;
            failed = false;
            return go(run);
        }

        @Override
        public Step tick(Run run) {
            return go(run);
        }

        @Override
        public void stop(Run run) {
            // Stops the walker only if it is still on this action's trip, so a trip started by
            // other code is left alone.
            if (mine(run.who)) run.who.stop();
            Gaze.отпустить(run.who, gaze);
        }

        @Override public String doing() { return "идёт к сундуку"; }
        @Override public boolean gazes() { return true; }

        /** Ходок всё ещё идёт по поездке, начатой этим действием. */
        private boolean mine(BoryaEntity who) {
            return trip >= 0 && who.trip() == trip;
        }

        private Step go(Run run) {
            if (failed) {
                failed = false;
                Gaze.отпустить(run.who, gaze);
                return Step.done("не дошёл");
            }

            var chest = run.chest;
            var who = run.who;
            var level = run.level;

            if (chest == null) {
                Gaze.отпустить(who, gaze);
                return Step.done("не дошёл");
            }

            Gaze.глазами(who, centre(chest));
            // The gaze point is remembered so that stop and the failure paths release exactly that
            // point.
            gaze = who.eyes().точка();

            // Arrival needs both conditions: being within 3.5 of the chest centre, compared
            // squared as 12.25, and having a line of sight from the eyes.
            boolean close = who.method_5707(centre(chest)) <= REACH * REACH;
            if (close && Box.visible(level, who.method_33571(), chest)) {
                if (mine(who)) who.stop();
                return Step.done("дошёл");
            }

            // While the walker is on its own trip, each call counts one tick. Once it is not, a
            // new spot is chosen and a new trip begun.
            if (mine(who)) {
                if (++walked <= GIVE_UP) return Step.RUNNING;
                McFriend.LOGGER.info(
                        "Боря: до сундука в {} не дойти", chest.method_23854());
                skip(run, chest);
                return Step.RUNNING;
            }

            class_2338 spot = ChestWords.where(who, level, chest);
            if (spot == null) {
                McFriend.LOGGER.info(
                        "Боря: к сундуку в {} не подойти так, чтобы достать", chest.method_23854());
                skip(run, chest);
                return Step.RUNNING;
            }
            who.sendTo(spot);
            trip = who.trip();
            walked = 0;
            return Step.RUNNING;
        }

        /** Помечает сундук недоступным и завершает действие на следующем тике. */
        private void skip(Run run, class_2338 chest) {
            Book.of(run.level)
                    .looked(chest, Set.of(UNREACHABLE), run.level.method_8510());
            run.chest = null;
            failed = true;
        }
    }

    static final class Put implements Action {

        private final Predicate<class_1799> rule;

        private enum Phase {
            OPEN("открывает"),
            PUT("складывает"),
            CLOSE("закрывает");

            final String said;
            Phase(String said) { this.said = said; }
        }
        /**
         * OPEN waits BEFORE ticks, PUT makes one moveOne call every SLOT_PAUSE ticks, and CLOSE
         * waits AFTER ticks and then shuts the chest.
         */
        private Phase phase = Phase.OPEN;

        private class_2338 chest;
        private int waited;

        /** Сундук открыт этим действием и ещё не закрыт. */
        private boolean lifted;
        /**
         * Set by finish, so DONE is returned on the tick after the chest is shut.
         */
        private boolean over;

        Put(Predicate<class_1799> rule) { this.rule = rule; }

        @Override
        public Step start(Run run) {
            chest = run.chest;
            waited = 0;
            over = false;
            phase = Phase.OPEN;
            // Without a chest, nothing is opened and the action ends at once.
            if (chest == null) return Step.DONE;

            Box.open(run.level, chest);
            lifted = true;
            return Step.RUNNING;
        }

        @Override
        public Step tick(Run run) {
            if (over) {
                over = false;
                return Step.DONE;
            }

            var who = run.who;
            var level = run.level;
            switch (phase) {
                case OPEN -> {
                    Gaze.глазами(who, centre(chest));
                    if (++waited >= BEFORE) phase = Phase.PUT;
                }
                case PUT -> {
                    Gaze.глазами(who, centre(chest));
                    var box = Box.at(level, chest);
                    // If the container is gone, the chest is shut and the action finishes without
                    // tagging it.
                    if (box == null) {
                        shut(level);
                        finish(run);
                        return Step.RUNNING;
                    }
                    // waited is not reset on leaving OPEN, so it already stands at BEFORE here:
                    // the first move happens on the first PUT tick, and later moves come every
                    // SLOT_PAUSE ticks.
                    if (++waited < SLOT_PAUSE) return Step.RUNNING;
                    waited = 0;

                    int moved = Box.moveOne(who.bag(), box, rule);
                    // After a successful move, PUT continues only while the bag still holds
                    // something that rule accepts; otherwise it falls through to CLOSE.
                    if (moved > 0) {
                        who.method_6104(class_1268.field_5808);
                        McFriend.LOGGER.info(
                                "Боря: убрал {} в сундук {}", moved, chest.method_23854());
                        // есть что ещё перекладывать
                        if (Box.has(who.bag(), rule)) return Step.RUNNING;
                    } else {
                        // ничего не влезло — сундук полон
                        McFriend.LOGGER.info(
                                "Боря: сундук {} полон", chest.method_23854());
                        // A move of nothing tags the chest FULL, and Near checks that tag.
                        Book.of(level)
                                .looked(chest, Set.of(FULL), level.method_8510());
                    }
                    waited = 0;
                    phase = Phase.CLOSE;
                }
                case CLOSE -> {
                    Gaze.глазами(who, centre(chest));
                    if (++waited < AFTER) return Step.RUNNING;
                    shut(level);
                    finish(run);
                }
            }
            return Step.RUNNING;
        }

        @Override
        public void stop(Run run) {
            // Closes the chest only if this action opened it and has not closed it yet, which
            // lifted tracks.
            if (run.level != null) shut(run.level);
            if (chest != null) Gaze.отпустить(run.who, centre(chest));
        }

        @Override public String doing() { return phase.said; }
        @Override public boolean gazes() { return true; }

        private void finish(Run run) {
            if (chest != null) Gaze.отпустить(run.who, centre(chest));
            run.chest = null;
            over = true;
        }

        private void shut(class_3218 level) {
            // lifted keeps the chest from being closed twice when both finish and stop call this.
            if (!lifted || chest == null) return;
            Box.close(level, chest);
            lifted = false;
        }
    }
}
