/*
 * Walks a precomputed Route one move per server tick and decides each tick whether to stand, leap,
 * mine, lay a block, open a door or drop the route and search again. The AI tick (method_5958)
 * runs the recovery checks first, then instinct, угроза, ponder and walk. walk consumes
 * route.move(step) and advances step once the move's target is reached. When a chunk ends or the
 * body drifts off the plan, carryOn counts the reason and weighs progress through closest and
 * fruitless, then запасИлиПоиск adopts the spare route next, waits while sliding, or replans. The
 * entity tick (method_5773) also drives the swimming pose and a six-tick arm swing, and open
 * shares opened/закрытьИз with step advancing so a door can be closed behind.
 */
package net.jalvetra.friend.entity;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.move.Move;
import net.jalvetra.friend.move.Moves;
import net.jalvetra.friend.move.Route;
import net.jalvetra.friend.move.Terrain;
import net.jalvetra.friend.move.Thinker;
import net.minecraft.class_1268;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1314;
import net.minecraft.class_1657;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2349;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4050;

public class WalkerEntity extends class_1314 {

    private class_2338 goal;
    private class_2338 выходНаверх;                 // выход наверх; если задан, считается вместо goal

    private Route route = Route.NONE;
    /**
     * Index into route.moves(); walk treats step >= route.size() as the route being finished, and
     * adopting a spare route resets it to 0.
     */
    private int step;
    private int stuck;
    private class_2338 opened;                      // дверь, что он открыл — чтобы закрыть за собой
    private boolean закрыватьЗаСобой;
    private class_2338 toPress;                     // кнопка или рычаг, который ему надо нажать сейчас
    private int turning;
    /**
     * Smallest away() seen so far; carryOn counts progress only when the new distance beats it by
     * more than half a block.
     */
    private double closest;
    /**
     * Consecutive carryOn calls without such progress, compared against the mode's patience.
     */
    private int fruitless;
    private int sinceSearch;
    private int traced;

    /** С каким духом ищет маршрут. */
    public enum Mode {
        FULL("полный"),
        DIRECTION("по направлению");

        private final String name;
        Mode(String name) { this.name = name; }
        public String label() { return name; }
    }

    private Mode mode = Mode.FULL;

    private final LeapTally счёт = new LeapTally();
    private long ближеТик;

    private boolean стартОтНог;
    private boolean наверхПотом;

    /**
     * -1 means unset; while it is >= 0, walk only calls наПлаву and does nothing else.
     */
    private int rejoinAt = -1;
    private Thinker thinking;

    private String ярлык = "";
    private boolean стоитСейчас;
    private int стоялТиков;
    private boolean fleeing;

    /**
     * Static and volatile, so one value governs every walker: 3 and above lets запасИлиПоиск wait
     * for a pending computation, 5 and above keeps a misfit spare as своя.
     */
    public static volatile int СПОСОБ_ЗЛЫЕ = 6;
    private boolean сменаНаХоду;
    private List<Move> своя = List.of();
    private boolean свояДошла;
    private boolean ждуСвою;
    private boolean leaping;

    /** Сообщение поручившему игроку над панелью быстрого доступа. */
    private void tell(String text) {
        // Does nothing when no player gave the order or when the world is not a class_3218; an
        // offline player is skipped too.
        if (orderedBy == null || !(method_37908() instanceof class_3218 server)) return;
        class_1657 player = server.method_18470(orderedBy);
        if (player != null) player.method_7353(class_2561.method_43470("[ходок] " + text), true);
    }

    protected boolean короткийПервый(class_2338 from, class_2338 where) {
        return false;
    }

    private String thinkingWhy = "";
    private boolean thinkingTrial;
    private boolean thinkingKeep;
    private class_2338 thinkingFrom;
    private class_2338 thinkingGoal;
    private Route next = Route.NONE;
    private static final double AIM_MS    = 300.0;
    private static final int    AIM_TICKS = 2;
    private static final int REFRESH_LOG_EVERY = 20;
    private int quietRefresh;
    private static final double AHEAD_MS  = 2000.0;
    /** Игрок, который поручил идти. null — гуляет сам. */
    private UUID orderedBy;

    private float searchMillis;
    private int searchCells;
    private int searchesTotal;
    private double searchMillisTotal;

    public int searchesTotal() { return searchesTotal; }
    public double searchMillisTotal() { return searchMillisTotal; }

    /** Маршрут, по которому он сейчас катит. */
    public Route plan() { return route; }
    public int planStep() { return step; }
    public boolean pondering() { return thinking != null; }

    /** Сколько блоков по прямой до цели (или до выхода наверх). */
    private double away() {
        class_2338 куда = выходНаверх != null ? выходНаверх : goal;
        // With neither target set the distance is 0; otherwise it is the root of the squared
        // distance from the feet block, so an offset of 3 and 4 blocks gives 5.
        return куда == null ? 0.0 : Math.sqrt(method_24515().method_10262(куда));
    }

    /** Живые мобы в радиусе 3 блоков — для лога. */
    private String ктоРядом() {
        List<class_1308> мобы = method_37908()
                .method_8390(class_1308.class, method_5829().method_1014(3.0), м -> м != this && м.method_5805());
        if (мобы.isEmpty()) return "никого";
        StringBuilder с = new StringBuilder();
        for (class_1308 м : мобы) {
            class_1309 на = м.method_5968();
            // The separator is added only when the builder already holds an entry, so the first
            // mob has no leading "; ".
            с.append(с.length() == 0 ? "" : "; ").append(м.method_5864().method_5897().getString())
                    .append(String.format(Locale.ROOT, " %.1f %.1f %.1f (%.1f бл)",
                            м.method_23317(), м.method_23318(), м.method_23321(), м.method_5739(this)))
                    .append(на == null ? ", ни на кого" : ", идёт на " + на.method_5477().getString());
        }
        return с.toString();
    }

    /**
     * Бросает текущий маршрут: считает причину, следит, подобрался ли ближе к цели,
     * и, если терпение не кончилось, ищет продолжение.
     */
    private void carryOn(String why) {
        // Counts each reason in счёт.пересчётов; a new reason starts at 1 and a repeat is summed.
        счёт.пересчётов.merge(why, 1, Integer::sum);
        McFriend.LOGGER.info(ярлык() + "Ходок: БРОСАЮ МАРШРУТ — {} | пройдено {} из {}, до цели {} бл",
                why, step, route.size(), String.format("%.0f", away()));
        McFriend.LOGGER.info(ярлык() + "Ходок: рядом — {}", ктоРядом());

        double now = away();
        if (next.isEmpty() && thinking != null) {
            McFriend.LOGGER.info(ярлык() + "Ходок: кусок кончился, продолжение ЕЩЁ СЧИТАЕТСЯ — стою");
        }

        // On the fourth fruitless call in FULL mode, ++fruitless gives 4 > 3 and the walker gives
        // up; DIRECTION tolerates 12.
        int patience = mode == Mode.DIRECTION ? 12 : 3;
        // Closest 20 and now 19.6 is not progress, but 19.4 is: that resets fruitless and records
        // the tick.
        if (now < closest - 0.5) { closest = now; fruitless = 0; ближеТик = method_37908().method_8510(); }
        else if (++fruitless > patience) {
            // Order matters: tryHarder first, then послеПоследней, and only then stop; both
            // recovery branches reset fruitless before leaving.
            if (tryHarder("ближе не подобраться")) { fruitless = 0; begin(false, "вторая попытка", false); return; }
            if (послеПоследней()) { fruitless = 0; replan(); return; }
            McFriend.LOGGER.info(ярлык() + "Ходок: ближе {} блоков не подобраться, стою",
                    String.format("%.0f", now));
            stop();
            return;
        }

        // Reached after progress or while patience lasts, and may wait for the body to settle.
        запасИлиПоиск(true);
    }

    /**
     * Upper bound in ticks on how long walk keeps waiting before retrying.
     */
    private static final int ЖДУ_ЗАПАС = 10; // полсекунды
    /**
     * Tick at which the wait began, -1 when not waiting; walk polls it once the route is
     * exhausted.
     */
    private int ждуЗапасС = -1;

    /** В воздухе или ещё едет по горизонтали. */
    private boolean ещёСкользит() {
        return !method_24828() || method_18798().method_37267() > 0.05;
    }

    /** Конец куска: берём готовый запас, если он начинается под ногами, иначе ищем заново. */
    private void запасИлиПоиск(boolean можноЖдать) {
        // Продолжение ещё считается — ждём его.
        if (next.isEmpty() && thinking != null
                && (thinkingKeep || ждуСвою) && СПОСОБ_ЗЛЫЕ >= 3 && сменаНаХоду) {
            ждуЗапасС = field_6012;
            return;
        }
        if (!next.isEmpty()) {
            Route ready = next;
            // The spare fits only when its first move starts exactly at the current feet block.
            boolean fits = ready.moves().get(0).from().equals(method_24515());
            // Only the call from carryOn may wait; walk's retry passes false so it decides at
            // once.
            if (!fits && можноЖдать && ещёСкользит()) {
                // Пока тело скользит, клетка под ногами ещё не окончательная.
                ждуЗапасС = field_6012;
                McFriend.LOGGER.info(ярлык() + "Ходок: кусок кончился, запас от {}, стою в {} — ещё скольжу, жду, пока встану",
                        ready.moves().get(0).from().method_23854(), method_24515().method_23854());
                return;
            }
            // Cleared before deciding, so a spare is used at most once whether it fits or not.
            next = Route.NONE;
            McFriend.LOGGER.info(ярлык() + "Ходок: кусок кончился, запас {} (запас от {}, стою в {})",
                    fits ? "ГОДЕН — иду дальше" : "не годится, считаю заново",
                    ready.moves().get(0).from().method_23854(), method_24515().method_23854());
            if (fits) { route = ready; step = 0; stuck = 0; traced = 0; return; }
            // A misfit spare is kept as своя with its reached flag; if вернуться succeeds, no
            // fresh search is made.
            if (СПОСОБ_ЗЛЫЕ >= 5 && сменаНаХоду) {
                своя = ready.moves();
                свояДошла = ready.reached();
                if (вернуться()) return;
            }
        }
        // A failed replan ends in stop, so the walker stands.
        if (!replan()) {
            McFriend.LOGGER.info(ярлык() + "Ходок: продолжения нет, стою");
            stop();
        }
    }

    @Override
    public void method_5773() {
        // Runs the deferred replan once, off the client side, clearing the flag first so it does
        // not repeat.
        if (наверхПотом && !method_37908().method_8608()) { наверхПотом = false; replan(); }
        super.method_5773();
        swimLook();
        // Анимация взмаха рукой длиной 6 тиков.
        if (field_6252) {
            field_6279++;
            if (field_6279 >= 6) { field_6279 = 0; field_6252 = false; }
        } else {
            field_6279 = 0;
        }
        field_6251 = field_6279 / 6.0F;
    }

    protected boolean присесть() {
        return false;
    }

    private void swimLook() {
        // Pose is left alone on the client side, when method_6113 holds, or while безСознания.
        if (method_37908().field_9236 || method_6113() || безСознания()) return;
        // Меняем позу только когда она действительно другая.
        boolean afloat = deepWater() && гребёт();
        if (afloat != method_5681()) method_5796(afloat);
        class_4050 want = afloat ? class_4050.field_18079
                : (присесть() ? class_4050.field_18081
                : class_4050.field_18076);
        if (method_18376() != want) method_18380(want);
        swimTilt(afloat);
    }

    /** Гребёт, пока есть маршрут, идёт расчёт или тело движется.
     *  Пауза дольше 20 тиков — считаем, что «уже не гребёт». */
    private boolean гребёт() {
        // && binds tighter than ||, so an active step, a running computation or any motion above
        // the threshold each refresh грёбТик.
        if (!route.isEmpty() && step < route.size() || thinking != null
                || method_18798().method_37268() > 0.0009) {
            грёбТик = field_6012;
        }
        // After activity at tick 100 this stays true through tick 120; the initial -1000 keeps it
        // false until the first activity.
        return field_6012 - грёбТик <= 20;
    }

    private int грёбТик = -1000;

    /** Сколько блоков воды от ног вниз нужно, чтобы плыть. */
    private static final int SWIM_DEPTH = 2;
    private boolean wasAfloat;
    private float swimPitch;
    private class_2338 закрытьИз;
    private int отходитТиков;
    private class_243 отходитКуда;
    private static final int ОТХОДИТЬ = 20;
    private static final double ОТОШЁЛ = 1.3;
    private static final double ДВЕРЬ_ЗАБЫТЬ = 8.0;

    /** В воде, и под ногами столб воды не меньше SWIM_DEPTH блоков. */
    private boolean deepWater() {
        if (!method_5799()) return false;
        class_2338 at = method_24515();
        // When the feet block is dry the column is measured from the block below.
        if (!Terrain.wet(method_37908(), at)) at = at.method_10074();
        int deep = 0;
        while (deep < SWIM_DEPTH && Terrain.wet(method_37908(), at.method_10087(deep))) deep++;
        return deep >= SWIM_DEPTH;
    }

    /** Наклон по целевому сегменту, не по скорости. Плавно ползём к углу сегмента. */
    private void swimTilt(boolean afloat) {
        if (!afloat) {
            // Leveling happens once, on the first tick out of the water.
            if (wasAfloat) { method_36457(0.0F); wasAfloat = false; }
            return;
        }
        if (!wasAfloat) swimPitch = 0.0F; // первый гребок — с ровной
        wasAfloat = true;
        float want = 0.0F;
        if (!route.isEmpty() && step < route.size()) want = swimWant(route.moves().get(step));
        // Closes a quarter of the gap per tick: heading for -45 from 0 gives -11.25, then about
        // -19.69.
        swimPitch += (want - swimPitch) * 0.25F;
        method_36457(swimPitch);
    }

    /** Угол подъёма/погружения хода относительно горизонтали. */
    private float swimWant(Move m) {
        double dx = m.to().method_10263() - m.from().method_10263();
        double dy = m.to().method_10264() - m.from().method_10264();
        double dz = m.to().method_10260() - m.from().method_10260();
        double flat = Math.sqrt(dx * dx + dz * dz);
        // A move with no length keeps the current pitch, so the easing does not change.
        if (flat < 0.01 && Math.abs(dy) < 0.01) return swimPitch;
        // Negated, so a rising move gives a negative angle: dy 1 over flat 1 gives -45.
        return (float) -Math.toDegrees(Math.atan2(dy, flat));
    }

    @Override
    protected void method_5958() {
        super.method_5958();
        // Без сознания — стоим, только падаем.
        if (безСознания()) {
            // Clears navigation and horizontal speed but keeps vertical speed, so gravity still
            // applies.
            method_5942().method_6340();
            class_243 v = method_18798();
            method_18800(0.0, v.field_1351, 0.0);
            return;
        }
        sinceSearch++;

        // Each of these takes over the whole tick; report still runs.
        if (выбраться()) { report(); return; }
        if (отдышаться()) { report(); return; }

        instinct();
        угроза();
        ponder();
        walk();
        report();
    }

    /**
     * Ведёт по текущему маршруту. Делает один посильный шаг и не думает —
     * думает только когда упёрся в стену или кончился маршрут.
     */
    private void walk() {
        стоитСейчас = false;
        забытьДальнююДверь();
        // Each early handler consumes the tick, so their order sets priority before ordinary
        // walking.
        if (rejoinAt >= 0) { наПлаву(); return; }
        if (pressUp()) return;
        if (отходит()) return;
        if (closeUp()) return;
        if (порогЗакрыть()) return;
        if (route.isEmpty() || step >= route.size()) {
            hold(false);
            наПлаву();
            // Resumes after a wait once the body settles or ЖДУ_ЗАПАС ticks pass, whichever comes
            // first.
            if (ждуЗапасС >= 0 && (!ещёСкользит() || field_6012 - ждуЗапасС >= ЖДУ_ЗАПАС)) {
                ждуЗапасС = -1;
                запасИлиПоиск(false);
            }
            return;
        }
        Move move = route.move(step);

        {
            double epsilon = 0.5;
            // Feet standing more than 0.5 below the foot height of both ends of the move, while
            // grounded, dry and not leaping, means the plan is above the body; feet heights of 64
            // with Y 63.4 trigger it.
            boolean inside = !leaping && method_24828() && !method_5799()
                    && method_23318() < net.jalvetra.friend.move.Terrain
                    .footHeight(method_37908(), move.from()) - epsilon
                    && method_23318() < net.jalvetra.friend.move.Terrain
                    .footHeight(method_37908(), move.to()) - epsilon;
            if (inside) {
                McFriend.LOGGER.info(ярлык() + "Ходок: ход {} начинается в {}, а я стою ниже ({}) — пересчитываю от себя",
                        move.kind(), move.from().method_23854(),
                        String.format(Locale.ROOT, "%.2f", method_23318()));
                // Set before carryOn so the next search starts from the body's own position.
                стартОтНог = true;
                carryOn("план не там, где тело");
                return;
            }

            // В воде течение сносит с хода — если отнесло далеко, считаем заново от себя.
            if (Moves.ВОДА_ЧИНИТЬ && !leaping && method_5799() && (move.kind() == Move.Kind.WALK
                    || move.kind() == Move.Kind.DIAGONAL || move.kind() == Move.Kind.ASCEND
                    || move.kind() == Move.Kind.DESCEND)
                    && мимоХода(move) > 1.3) {
                McFriend.LOGGER.info(ярлык() + "Ходок: в воде снесло с хода {} {} -> {} на {} бл — пересчитываю от себя",
                        move.kind(), move.from().method_23854(), move.to().method_23854(),
                        String.format(Locale.ROOT, "%.1f", мимоХода(move)));
                carryOn("снесло с хода в воде"); return;
            }
        }

        hold(move);
        створкуСДороги(move);
        // A pending stand is skipped while leaping, fleeing, or when злойБлизко reports danger.
        if (!leaping && !fleeing && !злойБлизко() && постоять(move)) {
            // The post-increment logs only on the first tick of a stand.
            if (стоялТиков++ == 0) McFriend.LOGGER.info(ярлык() + "Ходок: СТОЮ перед ходом {} {} -> {}",
                    move.kind(), move.from().method_23854(), move.to().method_23854());
            стоять(move);
            return;
        }
        if (стоялТиков > 0) {
            McFriend.LOGGER.info(ярлык() + "Ходок: постоял {} тиков, иду дальше", стоялТиков);
            стоялТиков = 0;
        }
        // Priority within a move: DRY_SHAFT, then lay, then mine, and only then a leap for JUMP,
        // DROP or a leap already under way.
        if (move.kind() == Move.Kind.DRY_SHAFT && dryShaft(move)) return;
        if (!leaping && lay(move)) return;
        if (!leaping && mine(move)) return;
        if (leaping || move.kind() == Move.Kind.JUMP || move.kind() == Move.Kind.DROP) {
            leap(move);
            return;
        }

        // Дошли до точки хода — берём следующий.
        if (reached(route.target(step))) {
            // Advancing needs rungDone, and for a спускПешком move also support, water,
            // method_6101, or спускТормозит returning false.
            if (rungDone(move) && (!спускПешком(move)
                    || method_24828() || method_5799() || method_6101() || !спускТормозит())) {
                step++;
                stuck = 0;
                // When the move just finished started at the remembered door, its end becomes
                // закрытьИз.
                if (opened != null && route.move(step - 1).from().equals(opened))
                    закрытьИз = route.move(step - 1).to().method_10062();
                if (порогЗакрыть()) return;
                if (step >= route.size()) {
                    // At the route's end with a door to close, the walker first steps away from
                    // it; arrived comes later.
                    if (opened != null && закрытьИз != null) { отойтиОтДвери(); return; }
                    arrived();
                    return;
                }
                // lookAhead may replace or empty the route, so bounds are checked again before
                // reading the next move.
                lookAhead();
                if (route.isEmpty() || step >= route.size()) return;
                move = route.move(step);
                hold(move);
                if (lay(move)) return;
                if (mine(move)) return;
                if (move.kind() == Move.Kind.JUMP) { leap(move); return; }
            }
        }
        // Every driven tick first tries doors, then moves the body.
        open(move);  // подходим к двери — открываем
        drive(move);

    }

    /** На ходу прошли в дверь — открыть (и запомнить, чтобы закрыть за собой). */
    private void open(Move move) {
        int dx = move.to().method_10263() - move.from().method_10263();
        int dz = move.to().method_10260() - move.from().method_10260();
        // True when both axes are unchanged or both changed, as in a diagonal (1,1) or a purely
        // vertical move.
        if ((dx == 0) == (dz == 0)) return; // только прямой шаг по одной оси
        class_2350 side = dx != 0 ? (dx > 0 ? class_2350.field_11034 : class_2350.field_11039)
                                  : (dz > 0 ? class_2350.field_11035 : class_2350.field_11043);
        // Both cells are checked, so doors at the start or the end of the step are handled.
        open(move.from(), side);
        open(move.to(), side);
    }

    /** Калитку или дверь в клетке открывает сам, а запертую механизмом — через кнопку или рычаг. */
    private void open(class_2338 at, class_2350 side) {
        // Cells whose centre is more than 3 blocks away (squared distance 9) are ignored.
        if (method_5707(class_243.method_24953(at)) > 9.0) return;
        class_2680 state = method_37908().method_8320(at);
        if (Terrain.shut(state) || Terrain.shutGate(method_37908(), at)) {
            class_2338 mech = Terrain.mechPos(method_37908(), at, method_24515());
            // A mechanism other than a pressure plate becomes toPress with turning 6, and the door
            // itself is left shut for walk's pressUp to handle.
            if (mech != null && !Terrain.plate(method_37908().method_8320(mech))) {
                toPress = mech;
                turning = 6;
                return;
            }
        }
        if (Terrain.shutGate(method_37908(), at)) {
            method_6104(class_1268.field_5808);
            // Sets the gate's field_11026 property to true directly, swings the main hand, plays
            // the sound and remembers the cell.
            method_37908().method_8652(at, state.method_11657(class_2349.field_11026, true), 10);
            method_37908().method_8396(null, at, class_3417.field_14766, class_3419.field_15245, 1.0F, 1.0F);
            opened = at.method_10062();
            return;
        }
        // Дверь уже открыта — запоминаем, чтобы закрыть за собой.
        if (закрыватьЗаСобой && opened == null && Terrain.openableDoor(state) && !Terrain.shut(state)) {
            opened = at.method_10062();
            return;
        }
        if (Terrain.openableDoor(state) && Terrain.shut(state)) {
            // Opens only when doorBars returns true for at least one of its two flag values.
            if (!Terrain.doorBars(method_37908(), at, side, true, method_17681())
                    && !Terrain.doorBars(method_37908(), at, side, false, method_17681())) {
                return;
            }
            method_6104(class_1268.field_5808);
            ((class_2323) state.method_26204()).method_10033(this, method_37908(), state, at, true);
            opened = at.method_10062();
        }
    }

}
