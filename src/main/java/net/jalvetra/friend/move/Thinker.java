/*
 * Runs a path search off the calling thread: start takes a snapshot of the world around the start
 * point, configures a Router search from the optional sets and queues it on a shared daemon pool.
 * The pool thread advances the search in short slices, counted either in time or in visited nodes.
 * It keeps going until the search finishes, hits a budget or is dropped, then publishes the route
 * and sets ready. Callers poll ready() and answer(), and the live set lets cancelAll reach every
 * search that is queued or running.
 */
package net.jalvetra.friend.move;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;

import net.jalvetra.friend.McFriend;
import net.minecraft.class_1937;
import net.minecraft.class_2338;

/**
 * Поиск пути для Ходока не на главном потоке: по снимку мира, в общем пуле
 * фоновых потоков.
 */
public final class Thinker {

    /**
     * Pool size comes from the mcfriend.thinkers system property, which defaults to 1 and is never
     * taken below 1. The threads are daemons, so a pending search does not keep the JVM alive, and
     * they run at minimum priority.
     */
    private static final ThreadPoolExecutor ПОРТ = (ThreadPoolExecutor) Executors.newFixedThreadPool(
        Math.max(1, Integer.getInteger("mcfriend.thinkers", 1)),
        (Runnable r) -> {
            var t = new Thread(r, "Ходок: поиск пути");
            t.setDaemon(true);
            t.setPriority(Thread.MIN_PRIORITY);
            return t;
        });

    /** Поиски, которые сейчас стоят в очереди или считаются. */
    private static final Set<Thinker> ВЖИВУЮ = ConcurrentHashMap.newKeySet();

    /** Радиус снимка мира вокруг старта. */
    private static final int ЗОНА = 160;
    /** Сколько миллисекунд думать за один заход. */
    private static final double ЛОМОМЕР = 20;

    /** Предел времени поиска при погоне, в миллисекундах. */
    private static final double ПОТЛОК = 8000;

    /** Предел числа узлов при погоне. */
    private static final int НАВСЕГДА = 300_000;

    /** Сколько запросов за край снимка допустимо при погоне. */
    private static final int РЫБОГЛАЗ = 20_000;

    /** Считать бюджет поиска в пройденных узлах, а не в миллисекундах. */
    public static volatile boolean ПО_РАБОТЕ = false;
    /**
     * Node budgets for work mode: a positive cap below ДОВЕСТИ allows ДОВЕСТИ nodes, and any cap
     * from ДОВЕСТИ up allows ЛАПКИ. A chase stops at ДО_УПОРА nodes whatever the cap.
     */
    private static final int ДОВЕСТИ = 1_000;
    private static final int  ЛАПКИ = 12_000;
    private static final int ДО_УПОРА = 60_000;
    /** Сколько узлов добавлять за один заход. */
    private static final int СМОТРИК = 250;

    private final Router.Search search;

    private final Snapshot world;

    private final class_2338 from;

    private final int chunks;

    /** Бюджет поиска; {@code <= 0} — без ограничения. */
    private final double cap;

    private final boolean aiming;

    /**
     * Set before the task is submitted and cleared when it ends, so drop only cancels a task that
     * may still be queued or running.
     */
    private volatile FutureTask<Void> job;

    /**
     * Written before ready is set true; the volatile write to ready makes this answer visible to
     * any thread that then reads ready as true.
     */
    private volatile Route answer;

    private volatile boolean ready;

    /**
     * The search loop checks this between slices, so a drop takes effect within one slice; a
     * dropped search never sets ready.
     */
    private volatile boolean dropped;

    /** Сколько миллисекунд уже потрачено. */
    private volatile double spent;

    /** Поиск упёрся в край снимка мира. */
    private volatile boolean edged;

    private volatile String chose = "";

    private static final double HOZIPON = 0.5;

    private Thinker(Router.Search search, Snapshot world, class_2338 from,
                    int chunks, double cap, boolean aiming) {
        this.search = search;
        this.world = world;
        this.from = from;
        this.chunks = chunks;
        this.cap = cap;
        this.aiming = aiming;
    }

    public static Thinker start(class_1937 level,
                                class_2338 from, class_2338 to,
                                Moves.Body body, double roughness, boolean untilReached) {
        return start(level, from, to, body, roughness, untilReached, Set.of());
    }

    public static Thinker start(class_1937 level,
                                class_2338 from, class_2338 to,
                                Moves.Body body, double roughness, boolean untilReached,
                                Set<class_2338> straggle) {
        return start(level, from, to, body, roughness, untilReached, straggle, Set.of());
    }

    public static Thinker start(class_1937 level,
                                class_2338 from, class_2338 to,
                                Moves.Body body, double roughness, boolean untilReached,
                                Set<class_2338> straggle,
                                Set<Router.Leap> avoid) {
        return start(level, from, to, body, roughness, untilReached, straggle, avoid, Set.of(), Set.of());
    }

    public static Thinker start(class_1937 level,
                                class_2338 from, class_2338 to,
                                Moves.Body body, double roughness, boolean untilReached,
                                Set<class_2338> straggle,
                                Set<Router.Leap> avoid,
                                Set<class_2338> sticked,
                                Set<class_2338> pendant) {
        return start(level, from, to, body, roughness, untilReached, straggle, avoid, sticked, pendant, Set.of());
    }

    public static Thinker start(class_1937 level,
                                class_2338 from, class_2338 to,
                                Moves.Body body, double roughness, boolean untilReached,
                                Set<class_2338> straggle,
                                Set<Router.Leap> avoid,
                                Set<class_2338> sticked,
                                Set<class_2338> pendant,
                                Set<class_2338> straggler) {
        // The snapshot is taken here on the calling thread, before the task is queued, and its
        // size is kept as chunks.
        var world = Snapshot.around(level, from, ЗОНА);
        var search = Router.begin(world, from, to, body);
        if (!sticked.isEmpty() || !pendant.isEmpty() || !straggler.isEmpty()) {
            search.pending(sticked, pendant, straggler);
        }
        if (!straggle.isEmpty()) search.sticky(straggle, HOZIPON);
        if (!avoid.isEmpty()) {
            search.avoid(avoid);
        }
        // A chase (untilReached) also caps the search at НАВСЕГДА, and it switches on the aiming
        // stop rules in grind and grindByWork.
        if (untilReached) {
            search.cap(НАВСЕГДА);
        }
        var t = new Thinker(search, world, from, world.size(), roughness, untilReached);
        t.enqueue();
        return t;
    }

    /**
     * job is stored and the task registered in the live set before execution, so a drop racing
     * with a fast start still finds both.
     */
    private void enqueue() {
        FutureTask<Void> f = new FutureTask<>(this::chew, null);
        job = f;
        ВЖИВУЮ.add(this);
        ПОРТ.execute(f);
    }

    /**
     * Any failure still publishes Route.NONE and sets ready, so a caller polling ready is not left
     * waiting; VirtualMachineError and ThreadDeath are rethrown after that. The finally block
     * always leaves the live set and clears job, whether the search succeeded, failed or was
     * dropped.
     */
    private void chew() {
        try {
            grind();
        } catch (Throwable crashed) {
            answer = Route.NONE;
            ready = true;
            McFriend.LOGGER.error(
                    "Ходок: ПОИСК УПАЛ В СВОЕМ ПОТОКЕ (снимок мира, {} кусков)", chunks, crashed);
            if (crashed instanceof VirtualMachineError vme) throw vme;
            if (crashed instanceof ThreadDeath td) throw td;
        } finally {
            ВЖИВУЮ.remove(this);
            job = null;
        }
    }

    private void grind() {
        if (ПО_РАБОТЕ) {
            grindByWork();
            return;
        }
        // Time-slice mode: each think call gets ЛОМОМЕР milliseconds, and spent is the wall time
        // measured from this point.
        var т = System.nanoTime();
        while (!dropped) {
            var done = search.think(ЛОМОМЕР);
            spent = (System.nanoTime() - т) / 1e6;
            if (done) break;
            // When lookups past the snapshot edge reach РЫБОГЛАЗ, a chase ends and reports this
            // through edged().
            if (aiming && world.unknown() >= РЫБОГЛАЗ) {
                edged = true;
                break;
            }
            if (aiming && spent >= ПОТЛОК) break;
            // The time cap ends the search only once aiming() holds a non-empty route; without
            // one, the loop keeps slicing until it is done or dropped. With cap 50, the earliest
            // stop comes after about the third 20 ms slice, when spent first passes 50.
            if (cap > 0 && !(spent < cap) && !search.aiming().isEmpty()) break;
        }
        // A dropped search leaves answer null and ready false, so answer() then reports
        // Route.NONE.
        if (dropped) return;
        answer = pick();
        chose = search.candidates();
        ready = true;
    }

    private void grindByWork() {
        var т = System.nanoTime();
        // Here the millisecond cap only picks a node tier: a cap of 0 or less means no limit, cap
        // 500 gives 1,000 nodes and cap 2,500 gives 12,000.
        int hardWork;
        if (cap <= 0) hardWork = Integer.MAX_VALUE;
        else if (cap < ДОВЕСТИ) hardWork = ДОВЕСТИ;
        else hardWork = ЛАПКИ;
        while (!dropped) {
            // Each pass lets the search go СМОТРИК nodes beyond the count visited so far.
            var done = search.thinkUpTo(search.visited() + СМОТРИК);
            spent = (System.nanoTime() - т) / 1e6;
            if (done) break;
            if (aiming && world.unknown() >= РЫБОГЛАЗ) {
                edged = true;
                break;
            }
            if (aiming && search.visited() >= ДО_УПОРА) break;
            // As in grind, the node limit stops the search only when aiming() already has a route.
            if (search.visited() >= hardWork && !search.aiming().isEmpty()) break;
        }
        if (dropped) return;
        answer = pick();
        chose = search.candidates();
        ready = true;
    }

    // Дошли до цели — полный путь; в погоне — лучший путь к цели, если он есть.
    private Route pick() {
        if (search.reached()) return search.route();
        if (aiming) {
            var got = search.aiming();
            if (!got.isEmpty()) return got;
        }
        // This is the fallback used when the goal was not reached and no chase route is available.
        return search.route();
    }

    public boolean ready() {
        return ready;
    }

    public Route answer() {
        // Before the search publishes, or after a drop, answer is null and this reports Route.NONE
        // instead.
        return answer == null ? Route.NONE : answer;
    }

    public class_2338 from() {
        return from;
    }

    public double spent() {
        return spent;
    }

    public int chunks() {
        return chunks;
    }

    public boolean edged() {
        return edged;
    }

    public String chose() {
        return chose;
    }

    /**
     * dropped is set first, so a running loop stops at its next check. cancel(false) does not
     * interrupt the thread, and remove takes the task out of the pool queue if it has not started
     * yet.
     */
    public void drop() {
        dropped = true;
        var f = job;
        if (f != null) {
            f.cancel(false);
            ПОРТ.remove(f);
        }
        ВЖИВУЮ.remove(this);
    }

    public static void cancelAll() {
        // Iterates over an array copy because each drop removes itself from the live set; purge
        // then clears cancelled tasks still sitting in the pool queue.
        for (var t : ВЖИВУЮ.toArray(Thinker[]::new)) t.drop();
        ПОРТ.purge();
    }
}
