/*
 * Times the opening of the skills screen from one start moment. The first кадр call fixes the
 * start and plays the appear sound, and later calls play a launch sound as each circle's slot
 * comes due. боря and кружок are pure reads of elapsed time, giving the figure's growth and each
 * circle's offset from its resting place. Circles launch in the order of their branch angle, as
 * sorted in the constructor.
 */
package net.jalvetra.friend.client.skills;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_3417;

/**
 * Как открываются навыки: сначала появляется Боря, затем по часовой стрелке
 * одна за другой вылетают ветки и упруго встают на места.
 */
@Environment(EnvType.CLIENT)
final class SkillOpening {

    /** Длина появления Бори, мс. */
    static final long БОРЯ_МС = 270L;

    /** Через сколько после начала вылетает первый кружок, мс. */
    static final long КРУЖКИ_ПОСЛЕ = 180L;

    /** Зазор между соседними кружками, мс. */
    static final long МЕЖДУ = 85L;

    /** Длина полёта одного кружка, мс. */
    static final long ПОЛЁТ = 940L;

    /** Упругость перелёта кружка. */
    private static final double ELASTICITY = 1.25;

    /** Период колебаний кружка. */
    private static final double PERIOD = 0.8;

    /** Размах покачивания кружков. */
    private static final double WIGGLE = 1.2;

    /** Темп покачивания кружков. */
    private static final double WIGGLE_SPEED = 0.25;

    private static final double BORYA_VOLUME = 0.25;

    private static final double CIRCLES_VOLUME = 0.1;

    /** Полная длина открытия, мс. */
    static final long ДЛИНА_МС = КРУЖКИ_ПОСЛЕ + МЕЖДУ * 5 + ПОЛЁТ;

    /** Откуда вылетает кружок ветки, относительно ног Бори: вбок и вверх. */
    private static double[] support(String id) {
        // Offsets are in figure units and are scaled by KБори in кружок. An unknown id starts just
        // above the feet.
        return switch (id) {
            case "garden" -> new double[] {-2, 5};
            case "mine" -> new double[] {-5.5, 22};
            case "herd" -> new double[] {5.5, 22};
            case "fight" -> new double[] {2, 5};
            case "borya" -> new double[] {0, 30};
            default -> new double[] {0, 1};
        };
    }

    private final List<String> CLOCKWISE = new ArrayList<>();
    /** Время начала открытия. */
    private long START = Long.MIN_VALUE;
    private boolean BORYA_SOUNDED;
    private final boolean[] LAUNCHED;

    SkillOpening(List<SkillBranches.Branch> ветки) {
        List<SkillBranches.Branch> в = new ArrayList<>(ветки);
        // кружки вылетают по часовой стрелке
        в.sort(Comparator.comparingInt(x -> Math.floorMod(x.угол(), 360)));
        for (SkillBranches.Branch x : в)
            CLOCKWISE.add(x.id());
        // One launch flag per branch, indexed in sorted order.
        LAUNCHED = new boolean[в.size()];
    }

    /** Кадр открытия: звук появления Бори и звук вылета каждого кружка. */
    void кадр(long now) {
        // The start is taken on the first кадр call. Until then боря returns 0 and кружок uses
        // time 0.
        if (START == Long.MIN_VALUE) START = now;
        if (!BORYA_SOUNDED) {
            BORYA_SOUNDED = true;
            SkillSounds.звук(class_3417.field_15197, 0.15, 0.8);
        }
        long t = now - START;
        for (int i = 0; i < LAUNCHED.length; i++) {
            if (LAUNCHED[i]) continue;
            // Circle i launches at 180 + 85i ms. Each launch plays once, pitched 0.1 higher than
            // the one before.
            if (t >= КРУЖКИ_ПОСЛЕ + i * МЕЖДУ) {
                LAUNCHED[i] = true;
                SkillSounds.звук(class_3417.field_15197, 0.05, 1.0 + i * 0.1);
            }
        }

    }

    /** Все ли кружки уже встали на места. */
    boolean встали(long now) {
        return START != Long.MIN_VALUE && now - START >= 1845L;
    }

    double боря(long now) {
        double p = START == Long.MIN_VALUE ? 0
                : Math.max(0, Math.min(1.0, (now - START) / (double) БОРЯ_МС));
        // Progress p is clamped to [0, 1] over 270 ms. Only the values before the end go through
        // сПерелётом, and those are floored at 0.
        return p < 1 ? Math.max(0, SkillHover.сПерелётом(p)) : 1;
    }

    /**
     * Сдвиг кружка ветки от его места: {dx, dy, скрыт}. Пока не вылетел - скрыт;
     * в полёте едет от Бори к месту, потом лишь покачивается.
     */
    double[] кружок(String id, long now, double x, double y, double cx, double footY,
                     double KБори, double тело) {
        // An id that is not in the list gets index 0 and times like the first circle.
        int i = Math.max(0, CLOCKWISE.indexOf(id));
        long t = START == Long.MIN_VALUE ? 0 : now - START;
        double q = (t - КРУЖКИ_ПОСЛЕ - i * МЕЖДУ) / (double) ПОЛЁТ;
        // The third value 1 marks the circle as hidden before its launch time.
        if (q < 0) return new double[] {0.0, 0.0, 1.0};
        double dx = 0, dy = 0;
        if (q < 1.0) {
            double e = упруго(q, ELASTICITY, PERIOD);
            double[] o = support(id);
            // (1 - e) of the vector from the resting place back to the launch point. At q = 0 the
            // circle sits at the launch point, and the sideways part shrinks with the cosine of
            // the body turn.
            dx = (cx + KБори * o[0] * Math.cos(Math.toRadians(тело)) - x) * (1.0 - e);
            dy = (footY - KБори * o[1] - y) * (1.0 - e);
        }
        // The wiggle runs on absolute time, not elapsed time, and is added both during and after
        // the flight.
        double сек = now / 1000.0 * WIGGLE_SPEED;
        double зерно = 11 + 7.3 * i; // у каждого кружка своё покачивание
        return new double[] {dx + WIGGLE * SkillHover.шум(сек, зерно),
                dy + WIGGLE * SkillHover.шум(сек, зерно + 3.7), 0};
    }

    /**
     * Упругий выход от 0 к 1 с перелётом.
     * @param a амплитуда перелёта
     * @param п период колебаний
     */
    static double упруго(double t, double a, double п) {
        if (t <= 0) return 0;
        if (t >= 1) return 1;
        // An amplitude below 1 is raised to 1, which keeps asin defined.
        a = Math.max(1, a);
        // This phase shift makes the curve start at 0: at t = 0 the sine gives -1/a, times a plus
        // 1 is 0. With a = 1.25 and п = 0.8, s ≈ 0.118.
        double s = п / (2 * Math.PI) * Math.asin(1 / a);
        return a * Math.pow(2, -10 * t) * Math.sin((t - s) * (2 * Math.PI) / п) + 1;
    }
}
