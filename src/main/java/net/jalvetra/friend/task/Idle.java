/*
 * Fills idle time for a standing entity. A countdown drawn from Settings picks a moment to either
 * take a short step to a spot from Spots.aside or choose a new head direction. Between those
 * moments the head pitch eases toward its target each tick. reset must run before tick so columns
 * and the countdown are set. While stepping, tick only drives shuffle until the spot is reached or
 * STEP_LIMIT runs out, and a shorter fixed pause follows; the owner passes mayStep and can call
 * halt to drop both step and gaze.
 */
package net.jalvetra.friend.task;

import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.mind.Settings;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3532;

/**
 * Безделье стоя на месте: время от времени оглядывается по сторонам, а иногда
 * делает шаг в сторону. Под дождём шагает только туда, где сухо ({@link Shelter#сухо}).
 */
final class Idle {

    /** Крутит ли головой. */
    private final boolean голова;
    /** Как далеко от глаз точка, куда он смотрит. */
    private static final double LOOK_DISTANCE = 8.0;
    /** Предел поворота от направления тела (градусы). */
    private static final float TURN_MOST = 135;
    /** Предел тангажа (градусы). */
    private static final float PITCH_MOST = 35;
    /** Скорость тангажа (градусы за тик). */
    private static final float PITCH_STEP = 4;

    /** Скорость коротких шажков в сторону. */
    private static final double STEP_SPEED = 0.8;
    /** Ближе этого к точке шага — дошёл. */
    private static final double STEP_DONE = 0.25;
    /** Дольше стольких тиков шаг не длится. */
    private static final int STEP_LIMIT = 40;
    /** Сколько тиков после шага до следующего оглядывания. */
    private static final int AFTER_STEP_MIN = 8, AFTER_STEP_MAX = 20;

    /** Ближе этого к точке шага замедляется, чтобы встать не рывком. */
    private static final double STEP_SLOW_FROM = 0.8;
    /** Наименьшая доля {@link #STEP_SPEED} у самой цели. */
    private static final double STEP_SLOWEST = 0.4;

    /** Тиков до следующего оглядывания. */
    private int nextTurn;
    /** Смотрит ли сейчас в сторону. */
    private boolean looking;
    /**
     * yaw and pitch are the chosen target. shownPitch is the pitch actually applied, moved at most
     * PITCH_STEP per tick.
     */
    private float yaw, pitch, shownPitch;   // плавный тангаж головы — ведём к целевому
    /** Куда шагает; null, когда не шагает. */
    private class_2338 step;
    /** Сколько тиков уже идёт к {@link #step}. */
    private int stepTicks;
    /**
     * Given by reset and passed to Spots.aside when choosing a step.
     */
    private Spots.Columns columns;

    Idle() { this(true); }

    /** Без головы не оглядывается, но шагать в сторону может. */
    Idle(boolean голова) { this.голова = голова; }

    /** Начать заново. */
    void reset(BoryaEntity who, Spots.Columns columns) {
        this.columns = columns;
        looking = false;
        step = null;
        // A fresh countdown, so the first look-around comes after a pause rather than at once.
        nextTurn = interval(who);
    }

    /** Шагает ли сейчас в сторону. */
    boolean stepping() { return step != null; }

    /** Бросить шаг и взгляд. */
    void halt() {
        step = null;
        looking = false;
    }

    /** Оглядеться или шагнуть. {@code mayStep} — можно ли шагнуть в сторону. */
    void tick(BoryaEntity who, boolean mayStep) {
        // Пока глаза заняты — не шагает и не крутит головой.
        if (who.eyes().оглядывается()) {
            // The step is dropped, not paused, so a half-made step is not resumed once the eyes
            // are free.
            step = null;
            looking = false;
            return;
        }
        // Уже шагает — дойти до точки.
        if (step != null) {
            shuffle(who);
            return;
        }
        // The countdown runs only when no step is in progress.
        if (--nextTurn <= 0) {
            nextTurn = interval(who);
            // A uniform random double is compared with the configured chance; with no usable spot
            // it falls back to a head turn.
            if (mayStep && who.method_59922().method_43058() < Settings.get().idleStepAsideChance()) {
                class_2338 spot = Spots.aside(who.method_37908(), columns, who);
                // Стоит в сухом под дождём — шагать только туда, где тоже сухо.
                if (spot != null && who.погода().вСухомУДождя()
                        && (!(who.method_37908() instanceof class_3218 мир)
                            || !Shelter.сухо(мир, spot)))
                    spot = null;
                // spot is null here when the aside search found nothing, or when standing dry in
                // rain and the spot is not dry or the world is not class_3218.
                if (spot != null) {
                    step = spot;
                    stepTicks = 0;
                    // The first push toward the spot is given this same tick.
                    shuffle(who);
                    return;
                }
            }
            turn(who);
        }
        // Голова плавно ведётся к выбранному наклону.
        if (looking && голова) {
            // Example: target pitch 20 with shown pitch 0 moves 4 per tick and reaches 20 after
            // five ticks.
            shownPitch += class_3532.method_15363(pitch - shownPitch, -PITCH_STEP, PITCH_STEP);
            class_243 eye = who.method_33571();
            // The look point lies LOOK_DISTANCE blocks from the eyes, along the direction built
            // from the shown pitch and the target yaw.
            Gaze.at(who, eye.method_1019(class_243.method_1030(shownPitch, yaw).method_1021(LOOK_DISTANCE)));
        }
    }

    /** Выбрать новый поворот и наклон головы. */
    private void turn(BoryaEntity who) {
        // Body yaw plus up to ±TURN_MOST; a random 0.75 gives body + 67.5 degrees.
        yaw = who.field_6283 + (who.method_59922().method_43057() * 2 - 1) * TURN_MOST;
        // The difference of two uniform floats keeps pitch within ±35 and favours level; draws of
        // 0.6 and 0.4 give 7.
        pitch = (who.method_59922().method_43057() - who.method_59922().method_43057()) * PITCH_MOST;
        if (!looking) {
            shownPitch = who.method_36455(); // начинаем с нынешнего наклона — без скачка
            looking = true;
        }
    }

    /** Шаг к {@link #step}; дошёл или шагал слишком долго — шаг окончен. */
    private void shuffle(BoryaEntity who) {
        // Centre of the step block. Only x and z enter the gap, so a height difference never
        // prevents arrival.
        class_243 centre = class_243.method_24955(step);
        double dx = centre.field_1352 - who.method_23317();
        double dz = centre.field_1350 - who.method_23321();
        double gap = Math.sqrt(dx * dx + dz * dz);
        // Coming within 0.25 or reaching the 41st tick ends the step; stepTicks grows only while
        // still short of the spot.
        if (gap <= STEP_DONE || ++stepTicks > STEP_LIMIT) {
            step = null;
            looking = false;
            // The pause after a step is 8 to 20 ticks inclusive and does not depend on Settings.
            nextTurn = AFTER_STEP_MIN + who.method_59922().method_43048(AFTER_STEP_MAX - AFTER_STEP_MIN + 1);
            return;
        }
        // У самой точки замедляется, чтобы встать в ней.
        double speed = STEP_SPEED * class_3532.method_15350(gap / STEP_SLOW_FROM, STEP_SLOWEST, 1.0);
        who.method_5962().method_6239(centre.field_1352, centre.field_1351, centre.field_1350, speed);
        // Looks at the spot at its own eye height, so the head stays level while stepping.
        if (голова) who.method_5988().method_20248(centre.field_1352, who.method_23320(), centre.field_1350);
    }

    /** Пауза между оглядываниями — из настроек. */
    private int interval(BoryaEntity who) {
        Settings settings = Settings.get();
        int least = settings.idleLookAroundMinTicks();
        int most = settings.idleLookAroundMaxTicks();
        // Inclusive range: min 20 and max 60 give 20 to 60 ticks.
        return least + who.method_59922().method_43048(most - least + 1);
    }
}
