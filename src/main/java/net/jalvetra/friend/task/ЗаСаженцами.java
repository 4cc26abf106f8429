/*
 * Runs a job in three steps: picking up drops lying near felled trees, planting saplings in the
 * grove, and sometimes walking home. claims() chooses the trees and stores them in решено. begin()
 * takes that list as цель and registers a time-limited want for matching items. tick() then moves
 * through шаг: it walks to the nearest drop until nothing is left or time runs out, plants if it
 * can, and then hands off to дальше(). end() stops the helpers and resets the fields, so the same
 * instance can be claimed again.
 */
package net.jalvetra.friend.task;

import java.util.Comparator;
import java.util.List;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.home.HomeMemory;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_3218;

/**
 * Собирает саженцы, упавшие у срубленных деревьев, и сажает их в роще.
 * Если саженцы кончились, а он не у своего дома, идёт домой.
 */
public final class ЗаСаженцами implements Task {

    static final int RANK = 1;
    public static final String ИМЯ = "собирает саженцы";
    static final int СМОТРЕТЬ_КАЖДЫЕ = 40;
    static final int СОБИРАТЬ = 1200;
    static final int ЕЩЁ_ДЕРЕВО = 600;
    static final int СОБИРАТЬ_ДОЛЬШЕ = 3600;

    /**
     * Steps only move forward, from СОБИРАТЬ to САЖАТЬ to ДОМОЙ, and each of the later two is
     * optional; end() sets the step back to СОБИРАТЬ.
     */
    private enum Step { СОБИРАТЬ, САЖАТЬ, ДОМОЙ }

    private List<Grove.CutTree> решено = List.of();   // решено в claims(), забирает begin()
    private List<Grove.CutTree> цель = List.of();     // деревья, к которым иду
    /** Заведомо давно, чтобы первый осмотр не ждал и не переполнял разность. */
    private Step шаг = Step.СОБИРАТЬ;
    private long смотрелВ = -4611686018427387904L;
    /**
     * Set when there are no targets or when a step finishes; while it is false, claims() keeps the
     * running task alive.
     */
    private boolean кончил;
    /**
     * Value of me.field_6012 at begin(), used as the base for the collect time limit.
     */
    private int начал;
    private int собирать;

    private final SendThrottle посылка = new SendThrottle();
    private final SaplingPlanter сажалка = new SaplingPlanter();
    private final ИзРощиДомой домой = new ИзРощиДомой();

    @Override public String name() {
        return switch (шаг) {
            case САЖАТЬ -> "сажает рощу";
            case ДОМОЙ -> "идёт домой";
            default -> ИМЯ;
        };
    }

    @Override public int rank() { return RANK; }

    @Override public boolean claims(BoryaEntity me) {
        // A running task only reports whether it has finished, and skips the 40-tick throttle.
        if (me.tasks().current() == this) return !кончил;
        if (!(me.method_37908() instanceof class_3218 level) || !Grove.свободен(me)) return false;
        long now = level.method_8510();
        // Осматривается не чаще раза в 40 тиков, между осмотрами отвечает решённым.
        if (now - смотрелВ < СМОТРЕТЬ_КАЖДЫЕ) return !решено.isEmpty();
        // The time is stamped before the checks below, so a failed check also waits 40 ticks
        // before trying again.
        смотрелВ = now;
        // Cleared first so that any early return leaves no stale decision behind.
        решено = List.of();
        // Нужен дом с сундуком, в котором есть место.
        HomeMemory.Home home = me.дом().дом();
        if (home == null || !Grove.можноИдти(level, me)
                || Grove.сундукСМестом(level, me, home) == null) return false;
        List<Grove.CutTree> mine = me.роща().заход(level, me);
        // Если льёт хоть у одного из деревьев, не идёт.
        if (mine.stream().anyMatch(c -> Grove.льёт(level, c.низ()))) return false;
        решено = mine;
        return !решено.isEmpty();
    }

    @Override public void begin(BoryaEntity me) {
        // begin() takes over the decision; with решено cleared, a second begin() without a fresh
        // claims() gets no targets and finishes at once.
        цель = решено;
        решено = List.of();
        кончил = цель.isEmpty();
        шаг = Step.СОБИРАТЬ;
        начал = me.field_6012;
        // На каждое следующее дерево даётся ещё время, но не сверх предела.
        собирать = Math.min(СОБИРАТЬ_ДОЛЬШЕ, СОБИРАТЬ + Math.max(0, цель.size() - 1) * ЕЩЁ_ДЕРЕВО);
        посылка.сброс();
        сажалка.reset();
        if (кончил || !(me.method_37908() instanceof class_3218 sl)) return;
        me.роща().отпустить();
        List<class_238> boxes = цель.stream().map(Grove.CutTree::рамка).toList();
        // Accepts only items whose position lies inside one of the trees' boxes, that
        // упавшееСДерева accepts, and whose method_24921 is not a class_1657; the want expires 200
        // ticks after the collect limit.
        me.хочу(ИМЯ, e -> boxes.stream().anyMatch(b -> b.method_1006(e.method_19538()))
                && Wood.упавшееСДерева(e.method_6983())
                && !(e.method_24921() instanceof class_1657), sl.method_8510() + собирать + 200L);
        // Все деревья уже навещались: идёт за тем, что нападало после.
        boolean again = цель.stream().allMatch(c -> c.заходов() > 0);
        McFriend.LOGGER.info("Боря: роща — иду за саженцами к деревьям ({}): {}{}{}",
                цель.size(), цель.stream().map(c -> c.низ().method_23854())
                        .collect(java.util.stream.Collectors.joining("; ")),
                again ? ", ещё раз: нападало после" : "",
                цель.stream().anyMatch(Grove.CutTree::вРоще) ? " (есть в роще)" : "");
        if (!again && Grove.тыРядом(me)) {  // говорит только о первом заходе
            Remark.сказать(me, Lines.САЖЕНЦЫ_ИДУ, this, me.роща().метки());
        }
    }

    @Override public void tick(BoryaEntity me) {
        if (кончил || !(me.method_37908() instanceof class_3218 level)) return;
        switch (шаг) {
            case САЖАТЬ -> {
                // тик() returns true once planting has ended, and only then does the task move on.
                if (сажалка.tick(level, me, me.роща())) {
                    McFriend.LOGGER.info("Боря: роща — посадил у срубленного {}, саженцев с собой {}",
                            сажалка.planted(), Grove.вМешке(me));
                    дальше(level, me);
                }
            }
            case ДОМОЙ -> {
                // The home step ends the whole task once домой.тик() reports true.
                if (домой.тик(level, me)) кончил = true;
            }
            default -> {
                // Drops from several trees are merged, and distinct() makes an item lying in
                // overlapping boxes count once.
                List<class_1542> drops = цель.stream()
                        .flatMap(c -> Grove.лежит(level, c).stream())
                        .distinct().toList();
                // Собирать нечего или время вышло: сбор закончен.
                if (drops.isEmpty() || me.field_6012 - начал > собирать) {
                    me.неХочу(ИМЯ);
                    // All targets are marked as collected, even if some items could not be
                    // reached.
                    me.роща().собрал(цель);
                    if (посылка.идёт(me)) me.stop();
                    McFriend.LOGGER.info("Боря: роща — собрал у деревьев ({}), саженцев с собой {}{}",
                            цель.size(), Grove.вМешке(me),
                            drops.isEmpty() ? "" : ", остальное не достал");
                    // Planting needs at least one target in the grove and saplings in the bag; if
                    // сажалка finds nowhere to plant, control falls through to дальше().
                    if (цель.stream().anyMatch(Grove.CutTree::вРоще)
                            && Grove.вМешке(me) > 0) {
                        сажалка.start(level, me, me.роща());
                        if (!сажалка.isEmpty()) {
                            шаг = Step.САЖАТЬ;
                            return;
                        }
                    }
                    дальше(level, me);
                    return;
                }
                // Nearest by me.method_5858; orElseThrow cannot fire because drops was checked to
                // be non-empty.
                class_1542 nearest = drops.stream()
                        .min(Comparator.comparingDouble(me::method_5858)).orElseThrow();
                // The target is re-chosen every tick, so a closer drop that appears takes over.
                посылка.к(me, nearest.method_24515(), nearest.method_19538(), 1.5D);
            }
        }
    }

    private void дальше(class_3218 level, BoryaEntity me) {
        // Саженцы ещё остались: роща запоминает время, задание закончено.
        if (Grove.вМешке(me) > 0) {
            me.роща().держать(level.method_8510());
            кончил = true;
            return;
        }
        // Всё посадил, а сам не у своего дома — идёт домой.
        if (шаг == Step.САЖАТЬ && !me.запасБлоков().уСвоегоДома(me)) {
            шаг = Step.ДОМОЙ;
            домой.начать(me);
            return;
        }
        кончил = true;
    }

    @Override public boolean done(BoryaEntity me) {
        if (кончил || !(me.method_37908() instanceof class_3218 level)) return true;
        // Дорогу домой не прерывают ни дождь, ни пораБросить.
        if (шаг == Step.ДОМОЙ) return false;
        // Otherwise the task stops when пораБросить says so or when it rains at his position.
        return Grove.пораБросить(level, me) || Grove.льёт(level, me.method_24515());
    }

    @Override public void end(BoryaEntity me) {
        // end() also runs on interruption, so it drops the want and stops every helper, whichever
        // step was active.
        me.неХочу(ИМЯ);
        if (посылка.идёт(me)) me.stop();
        сажалка.stop(me);
        сажалка.reset();
        домой.стоп(me);
        if (me.method_37908() instanceof class_3218 level) {
            // Прервал дождь — роща запоминает время.
            if (!кончил && Grove.льёт(level, me.method_24515())) {
                me.роща().держать(level.method_8510());
            }
            // Stamped so that the next claims() waits 40 ticks before looking again.
            смотрелВ = level.method_8510();
        }
        // Reset so the same instance starts clean the next time it is claimed.
        цель = List.of();
        шаг = Step.СОБИРАТЬ;
        кончил = false;
    }

    @Override public String doing() {
        return switch (шаг) {
            case САЖАТЬ -> "сажает у срубленного";
            case ДОМОЙ -> "домой";
            // While collecting, this gives for example "к деревьям 3" for three targets.
            default -> цель.isEmpty() ? "" : "к деревьям " + цель.size();
        };
    }
}
