/*
 * Builds eye shapes on a fixed 900×420 canvas. window starts from a rectangle and clips it with
 * two lid lines; inside, above and below clip further with axis-aligned half-planes. Every clip
 * goes through cut, a one-line Sutherland–Hodgman pass, and fewer than three points means an empty
 * result. onSegment is a Liang–Barsky clip of a segment against a rectangle; band, wholeOn and
 * along build on segment fractions.
 */
package net.jalvetra.friend.face;

import java.util.ArrayList;
import java.util.List;

/**
 * Геометрия глаз на холсте: глаз, веки и зрачок как многоугольники,
 * обрезанные прямыми.
 */
public final class Clip {

    private Clip() {
    }

    /** Прямоугольник на холсте: левый верхний угол, ширина и высота; y растёт вниз. */
    public record Rect(double x, double y, double w, double h) {
        public double right() {
            return x + w;
        }

        public double bottom() {
            return y + h;
        }

        public double midX() {
            return x + w / 2;
        }

        public double midY() {
            return y + h / 2;
        }
    }

    public record Point(double x, double y) {
    }

    /** Размер холста. */
    public static final double CANVAS_W = 900, CANVAS_H = 420;

    // ── глаз ──────────────────────────────────────────────────────────────────

    /** Глаз на холсте: пара глаз по центру, между ними {@code gap}. */
    public static Rect eye(boolean left, double eyeW, double eyeH, double gap) {
        // Example: eyeW 200 and gap 100 give the left eye x = 450 - 50 - 200 = 200 and the right
        // eye x = 500. Both are centred vertically.
        double x = left ? CANVAS_W / 2 - gap / 2 - eyeW : CANVAS_W / 2 + gap / 2;
        double y = CANVAS_H / 2 - eyeH / 2;
        return new Rect(x, y, eyeW, eyeH);
    }

    // ── веки ──────────────────────────────────────────────────────────────────

    /**
     * Глаз, обрезанный верхним веком ({@code upShare} процентов сверху, наклон
     * {@code upTilt}) и нижним ({@code downShare} процентов снизу, наклон
     * {@code downTilt}); пустой, если веки сомкнулись.
     */
    public static List<Point> window(Rect eye,
                                     double upShare, double upTilt, double downShare, double downTilt) {
        return window(eye, eye, upShare, upTilt, downShare, downTilt);
    }

    /** То же, но веки считаются по {@code lidsFrom}, а режут {@code shape}. */
    public static List<Point> window(Rect shape, Rect lidsFrom,
                                     double upShare, double upTilt, double downShare, double downTilt) {
        List<Point> wh = new ArrayList<>(6);
        wh.add(new Point(shape.x(), shape.y()));
        wh.add(new Point(shape.right(), shape.y()));
        wh.add(new Point(shape.right(), shape.bottom()));
        wh.add(new Point(shape.x(), shape.bottom()));

        // The upper lid keeps what is below its line.
        wh = cut(wh, lid(lidsFrom, upShare, upTilt, true));
        // Once the upper lid has removed everything, the second cut is skipped.
        if (wh.size() < 3) return List.of();
        // The lower lid is placed at 100 - downShare percent from the top and keeps what is above
        // it. Example: downShare 20 puts the line at 80%.
        wh = cut(wh, lid(lidsFrom, 100 - downShare, downTilt, false));
        return wh.size() < 3 ? List.of() : wh;
    }

    /** Часть окна между веками, занятая зрачком. */
    public static List<Point> inside(List<Point> window, Rect pupil) {
        if (window.size() < 3) return List.of();
        List<Point> shards = window;
        // The four half-planes are x ≥ left, x ≤ right, y ≥ top and y ≤ bottom of the pupil.
        shards = cut(shards, new double[]{1, 0, -pupil.x()});
        shards = cut(shards, new double[]{-1, 0, pupil.right()});
        shards = cut(shards, new double[]{0, 1, -pupil.y()});
        shards = cut(shards, new double[]{0, -1, pupil.bottom()});
        return shards.size() < 3 ? List.of() : shards;
    }

    /** Часть многоугольника выше {@code y}. */
    public static List<Point> above(List<Point> poly, double y) {
        if (poly.size() < 3) return List.of();
        // {0, -1, y} holds where point y ≤ y, which is above the line on a canvas where y grows
        // downward.
        List<Point> shards = cut(poly, new double[]{0, -1, y});
        return shards.size() < 3 ? List.of() : shards;
    }

    /** Часть многоугольника ниже {@code y}. */
    public static List<Point> below(List<Point> poly, double y) {
        if (poly.size() < 3) return List.of();
        List<Point> shards = cut(poly, new double[]{0, 1, -y});
        return shards.size() < 3 ? List.of() : shards;
    }

    /** Полоса многоугольника между {@code top} и {@code bottom}. */
    public static List<Point> strip(List<Point> poly, double top, double bottom) {
        // below(top) keeps y ≥ top, then above(bottom) keeps y ≤ bottom.
        return above(below(poly, top), bottom);
    }

    // ── зрачок ────────────────────────────────────────────────────────────────

    /**
     * Зрачок размером {@code pw}×{@code ph}, сдвинутый от центра глаза на
     * {@code px} вбок и {@code py} вверх, но не дальше краёв глаза.
     */
    public static Rect pupil(Rect eye, double px, double py, double pw, double ph) {
        return pupil(eye, px, py, pw, ph, 0, true);
    }

    /**
     * То же, но к внешнему краю глаза ({@code left} — левый глаз) зрачок может
     * уйти ещё на {@code outward}.
     */
    public static Rect pupil(Rect eye, double px, double py, double pw, double ph,
                             double outward, boolean left) {
        // край is half the spare width. Example: eye width 200 and pupil 60 give 70; a left eye
        // with outward 30 may then move 100 left but only 70 right. Vertically, py is negated
        // because canvas y grows downward, and it is clamped to the full eye height.
        double край = (eye.w() - pw) / 2;
        double влево = left ? край + Math.max(0, outward) : край;
        double вправо = left ? край : край + Math.max(0, outward);
        double x = Math.max(-влево, Math.min(вправо, px));
        double y = Math.max(-eye.h(), Math.min(eye.h(), -py));
        return new Rect(eye.midX() + x - pw / 2, eye.midY() + y - ph / 2, pw, ph);
    }

    // ── линии ─────────────────────────────────────────────────────────────────

    /**
     * Часть отрезка a–b внутри прямоугольника {@code r} как {@code {от, до}}
     * в долях от 0 до 1, или {@code null}, если внутри ничего нет.
     */
    public static double[] onSegment(Point a, Point b, Rect r) {
        // Per edge, p is the direction term and q the distance to that edge. Entering edges raise
        // t0 and leaving edges lower t1.
        double dx = b.x() - a.x(), dy = b.y() - a.y();
        double[] p = {-dx, dx, -dy, dy};
        double[] q = {a.x() - r.x(), r.right() - a.x(),
                a.y() - r.y(), r.bottom() - a.y()};
        double t0 = 0, t1 = 1;
        for (int i = 0; i < 4; i++) {
            if (Math.abs(p[i]) < 1e-9) {
                if (q[i] < 0) return null;      // параллелен и снаружи
                continue;
            }
            double t = q[i] / p[i];
            if (p[i] < 0) {                      // входит
                if (t > t1) return null;
                if (t > t0) t0 = t;
            } else {                             // выходит
                if (t < t0) return null;
                if (t < t1) t1 = t;
            }
        }
        // A span of 1e-6 or less, such as touching at a corner, counts as nothing.
        return t1 - t0 > 1e-6 ? new double[]{t0, t1} : null;
    }

    /** Доли отрезка a–b между высотами {@code верх} и {@code низ}. */
    public static double[] band(Point a, Point b, double верх, double низ) {
        double dy = b.y() - a.y();
        // A horizontal segment is either wholly inside or gives {0, 0}. The inequalities are
        // strict, so a segment lying exactly on a boundary gives {0, 0}.
        if (Math.abs(dy) < 1e-6)
            return a.y() > верх && a.y() < низ ? new double[]{0, 1} : new double[]{0, 0};
        double t1 = (верх - a.y()) / dy;
        double t2 = (низ - a.y()) / dy;
        // Example: a.y 0, b.y 100, верх 20 and низ 60 give {0.2, 0.6}. A segment that misses the
        // band gives a from value greater than its to value.
        return new double[]{Math.max(0, Math.min(t1, t2)), Math.min(1, Math.max(t1, t2))};
    }

    /** Лежит ли отрезок a–b в {@code r} целиком. */
    public static boolean wholeOn(Point a, Point b, Rect r) {
        double[] s = onSegment(a, b, r);
        return s != null && s[0] <= 1e-6 && s[1] >= 1 - 1e-6;
    }

    /** Точка на доле {@code доля} пути от a к b. */
    public static Point along(Point a, Point b, double доля) {
        return new Point(a.x() + (b.x() - a.x()) * доля, a.y() + (b.y() - a.y()) * доля);
    }

    // ── внутреннее ────────────────────────────────────────────────────────────

    /**
     * Прямая века поперёк глаза на высоте {@code share} процентов сверху,
     * наклонённая на {@code tiltDeg} градусов.
     *
     * @return {@code {a, b, c}} прямой {@code a·x + b·y + c}, неотрицательной с
     *         оставляемой стороны: ниже прямой при {@code keepBelow}, иначе выше
     */
    private static double[] lid(Rect eye, double share, double tiltDeg, boolean keepBelow) {
        // p and q are the line's heights at the left and right edges of the eye. The line is set
        // to 0 at x = eye.x, y = p. With tilt 0 the slope is 0, and y - mid ≥ 0 keeps what is
        // below.
        double mid = eye.y() + eye.h() * share / 100;
        double skew = Math.tan(Math.toRadians(tiltDeg)) * eye.w() / 2;
        double p = mid - skew;
        double q = mid + skew;
        double slug = (q - p) / eye.w();
        double[] ln = {-slug, 1, slug * eye.x() - p};
        if (!keepBelow) {
            ln[0] = -ln[0];
            ln[1] = -ln[1];
            ln[2] = -ln[2];
        }
        return ln;
    }

    /** Оставляет часть многоугольника, где {@code a·x + b·y + c >= 0}. Пустое — тоже ответ. */
    private static List<Point> cut(List<Point> poly, double[] plane) {
        List<Point> out = new ArrayList<>(poly.size() + 2);
        for (int i = 0; i < poly.size(); i++) {
            Point a = poly.get(i);
            Point b = poly.get((i + 1) % poly.size());
            // The side values of both ends decide the case. A point with a value of 0 or more is
            // kept, and an edge that changes side adds its crossing at t = da / (da - db).
            double da = plane[0] * a.x() + plane[1] * a.y() + plane[2];
            double db = plane[0] * b.x() + plane[1] * b.y() + plane[2];
            if (da >= 0) out.add(a);
            if ((da >= 0) != (db >= 0)) {
                double t = da / (da - db);
                out.add(new Point(a.x() + (b.x() - a.x()) * t,
                        a.y() + (b.y() - a.y()) * t));
            }
        }
        return out;
    }
}
