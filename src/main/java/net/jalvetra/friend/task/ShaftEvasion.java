/*
 * Decides how the entity escapes hostile mobs while it travels its own shaft underground: whether
 * a foe can reach it, where to retreat along the shaft's steps, when to seal the passage with
 * placed blocks, and when to give up and dig upward. Reachability uses two searches: an A*-style
 * search through open cells for the entity's own route (искать) and a breadth-first walking search
 * for the foe (пешком). Results are cached per UUID in static maps stamped with the entity's
 * field_6012 tick count. Most public entry points first require свои, so they act only during a
 * down or up trek in an existing shaft. Wall, danger and timer state is kept in the Shaft from
 * свояШахта.
 */
package net.jalvetra.friend.task;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.UUID;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.diary.Where;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.home.Placed;
import net.jalvetra.friend.move.Moves;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1628;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3532;

/**
 * Своя шахта и злые: как {@link BoryaEntity} уходит от них под землёй — закладывает
 * ход стеной, отступает по своим ступеням, а из коробки выкапывается наверх.
 */
public final class ShaftEvasion {

    /** Дальше этого от себя путь не ищу. */
    static final int ДАЛЬ = 20;

    /** Сколько клеток перебираю в поиске пути. */
    static final int КЛЕТОК = 15_000;

    /** Длиннее пути не ищу. */
    static final int ШАГОВ = 40;

    /** То же, когда злой отстал. */
    static final int ШАГОВ_ОТСТАЛ = 80;
    /** Сколько тиков верю поставленной стене. */
    static final int ВЕРИТ_СТЕНЕ = 200;
    /**
     * Wider reach and a larger cell budget, used with ШАГОВ_ОТСТАЛ only by отстали when walling
     * off a foe that fell behind.
     */
    static final int ДАЛЬ_ОТСТАЛ = 40;
    static final int КЛЕТОК_ОТСТАЛ = 20_000;

    /** Шире сечения стену не ставлю. */
    static final int СТЕНА_НЕ_БОЛЬШЕ = 4;

    /** С какого шага пути ищу место для стены. */
    static final int СТЕНА_ОТ = 2;

    /** До какого шага пути ищу место для стены. */
    static final int СТЕНА_ДО = 8;

    static final int РАНЬШЕ_ЗЛОГО = 3;

    /** Злые и опасные места дальше этого не в счёт. */
    static final double ХОД_ОТ = 40.0;

    /** Сколько тиков помню, достанет ли меня злой. */
    static final int ПЕРЕСЧЁТ = 10;

    /** Сколько тиков сижу в коробке, пока не выкопаюсь наверх. */
    static final long В_КОРОБКЕ = 600L;

    static final int ОТСТУПИТЬ = 8;
    static final int ОТ_СТРЕЛКА = 3;
    static final int ОТ_СТРЕЛКА_ШАГОВ = 8;
    static final double РУДА_НЕ_БЛИЖЕ = 10.0;
    static final double ПЕЩЕРА_НЕ_БЛИЖЕ = 12.0;
    static final int СОГНАЛИ_ДОМОЙ = 3;
    static final long СОГНАЛИ_РАЗ_В = 600L;

    /** Со скольких злых рядом их уже много. */
    static final int МНОГО = 2;

    static final double МНОГО_БЛИЖЕ = 16.0;

    /** Поиск пешего пути злого: шагов, спуск, клеток и даль от него. */
    static final int ПЕШКОМ_ШАГОВ = 40;
    /**
     * The drop limit is applied per side step: a floor up to 8 cells below is accepted, and a drop
     * of 9 or more is not entered at all.
     */
    static final int ПЕШКОМ_ВНИЗ = 8;
    static final int ПЕШКОМ_КЛЕТОК = 6_000;
    /**
     * ПЕШКОМ_ДАЛЬ bounds only x and z distance from the foe's start cell; height is limited only
     * by the step count.
     */
    static final int ПЕШКОМ_ДАЛЬ = 24;
    /** Сколько тиков помню, дойдёт ли злой пешком. */
    static final int ПЕШКОМ_РАЗ_В = 20;

    /** Когда включено, дойдёт ли злой, решаю только по стене. */
    public static volatile boolean ПО_ВОЗДУХУ;

    /** Ходы злых, посчитанные последним {@link #ходЗлых}. */
    private static final List<ReachablePath> ХОДЫ = new ArrayList<>();

    private ShaftEvasion() {}

    /** Иду ли я своей шахтой вниз или наверх, под землёй и без игрока рядом. */
    public static boolean свои(BoryaEntity who) {
        // Only a class_3218 world is handled; the pattern also binds мир for the height tests
        // below.
        if (!(who.method_37908() instanceof class_3218 мир)) {
            return false;
        }
        ShaftLayout ш = who.свояШахта();
        ShaftLayout.Trek п = ш.поход();
        // && binds tighter than ||, so this rejects: no trek, a goal other than ВНИЗ or НАВЕРХ, a
        // shaft that doesn't exist, or any non-null result from Foe.игрок within 32.
        if (п == null || п.шаг != ShaftLayout.Goal.ВНИЗ && п.шаг != ShaftLayout.Goal.НАВЕРХ || !ш.есть()
                || Foe.игрок(who, 32.0) != null) {
            return false;
        }
        class_2338 я = who.method_24515();
        // Being underground per Where.подЗемлёй is enough by itself; otherwise the feet must be at
        // least 3 below the entrance (entrance y 64 means y 61 or lower) and either inside the own
        // passage or more than 2 below the method_8624 height of that column.
        return Where.подЗемлёй(мир, я) || я.method_10264() <= ш.вход().method_10264() - 3
                && (вСвоёмХоде(ш, who) || мир.method_8624(class_2902.class_2903.field_13203,
                        я.method_10263(), я.method_10260()) > я.method_10264() + 2);
    }

    /** Злой, которого знаю и не возьмусь бить, не дальше {@code r} от {@code где}. */
    public static class_1308 злойУ(BoryaEntity who, class_2338 где, double r) {
        // Returns the first match in the order of злые(), not the nearest one.
        if (!свои(who)) {
            return null;
        }
        for (class_1308 м : who.враги().злые()) {
            if (м.method_5805() && who.враги().знает(м) && !Fight.возьмётся(who, м)
                    && м.method_24515().method_19771(где, r)) {
                return м;
            }
        }
        return null;
    }

    /** Стою ли я в своём ходе: на месте шахты, на ступени или на этаже. */
    static boolean вСвоёмХоде(ShaftLayout ш, BoryaEntity who) {
        // гдеЯ and этажГде give a negative index when the entity is on no step or floor, so any
        // non-negative result means it is in the passage.
        return ш.место(who.method_24515()) || ш.гдеЯ(who) >= 0 || ш.этажГде(who) >= 0;
    }

    /**
     * НЕ_ЗНАЮ means the cell budget ran out; callers never treat it as proof that no path exists.
     */
    private enum SearchVerdict { ДА, НЕТ, НЕ_ЗНАЮ; }

    /**
     * путь is set only with ДА and runs from a start cell to a goal cell inclusive.
     */
    private record SearchResult(SearchVerdict итог, List<class_2338> путь) {}

    /**
     * оценка is steps so far plus Manhattan distance to the goal; номер is the push order, so
     * equal scores pop first-in and the search order is deterministic.
     */
    private record SearchNode(int оценка, int шагов, long где, int номер)
            implements Comparable<SearchNode> {
        @Override
        public int compareTo(SearchNode другой) {
            return оценка != другой.оценка
                    ? Integer.compare(оценка, другой.оценка)
                    : Integer.compare(номер, другой.номер);
        }
    }

    /**
     * A cell counts as open when method_8477 holds for it and its block's shape from method_26220
     * passes method_1110; every search here builds on this test.
     */
    private static boolean открыта(class_3218 мир, class_2338 к) {
        return мир.method_8477(к) && мир.method_8320(к).method_26220(мир, к).method_1110();
    }

    /**
     * A cell fits when it is open and so is the one above or below, giving a two-cell gap. The
     * mutable position is moved and then set back to y, because the caller reuses it.
     */
    private static boolean пролезет(class_3218 мир, class_2338.class_2339 к) {
        if (!открыта(мир, к)) {
            return false;
        }
        int y = к.method_10264();
        boolean над = открыта(мир, к.method_33098(y + 1));
        boolean под = над || открыта(мир, к.method_33098(y - 1));
        к.method_33098(y);
        return под;
    }

    /**
     * A* от моих ног (и от клетки над головой) до любой клетки {@code цель} по
     * открытым клеткам, минуя {@code закрыто}, не дальше {@code дальше} от себя.
     * {@link SearchVerdict#НЕ_ЗНАЮ} — кончились клетки раньше, чем нашёлся ответ.
     */
    private static SearchResult искать(class_3218 мир, BoryaEntity who, class_238 цель,
            Set<Long> закрыто, int дальше, int неБольше, int шаговНеБольше) {
        // The search lets the route move in all six directions with no gravity, so it answers "is
        // there an open passage" rather than "can it be walked".
        class_2338 от = who.method_24515();
        Set<Long> цели = new HashSet<>();
        class_238 коробка = цель.method_1011(0.1);
        // Goal cells are every cell the target box touches after growing it by 0.1; a box from x
        // 3.7 to 4.3 grows to 3.6..4.4 and yields x 3 and 4.
        for (int x = class_3532.method_15357(коробка.field_1323);
                x <= class_3532.method_15357(коробка.field_1320); x++) {
            for (int y = class_3532.method_15357(коробка.field_1322);
                    y <= class_3532.method_15357(коробка.field_1325); y++) {
                for (int z = class_3532.method_15357(коробка.field_1321);
                        z <= class_3532.method_15357(коробка.field_1324); z++) {
                    цели.add(class_2338.method_10064(x, y, z));
                }
            }
        }
        // The heuristic aims at the box's x/z middle and bottom y, while any goal cell ends the
        // search.
        int цx = class_3532.method_15357((цель.field_1323 + цель.field_1320) / 2.0);
        int цy = class_3532.method_15357(цель.field_1322);
        int цz = class_3532.method_15357((цель.field_1321 + цель.field_1324) / 2.0);
        PriorityQueue<SearchNode> очередь = new PriorityQueue<>();
        Map<Long, Long> откуда = new HashMap<>();
        Map<Long, Integer> шаги = new HashMap<>();
        int номер = 0;
        // Both the feet cell and the cell above start at 0 steps unless closed, so a wall covering
        // just one of them doesn't stop the search.
        for (class_2338 старт : new class_2338[] { от, от.method_10084() }) {
            long к = старт.method_10063();
            if (!закрыто.contains(к)) {
                шаги.put(к, 0);
                очередь.add(new SearchNode(Math.abs(старт.method_10263() - цx)
                        + Math.abs(старт.method_10264() - цy) + Math.abs(старт.method_10260() - цz),
                        0, к, номер++));
            }
        }
        class_2338.class_2339 туда = new class_2338.class_2339();
        int клеток = 0;
        while (!очередь.isEmpty()) {
            SearchNode узел = очередь.poll();
            // A node pushed before a shorter route to the same cell was found is stale and
            // dropped.
            if (шаги.getOrDefault(узел.где, Integer.MAX_VALUE) < узел.шагов) {
                continue;                     // сюда уже пришёл короче
            }
            // Goal test happens on pop; the path is walked back through откуда until a start cell,
            // which has no entry there.
            if (цели.contains(узел.где)) {
                List<class_2338> путь = new ArrayList<>();
                for (Long к = узел.где; к != null; к = откуда.get(к)) {
                    путь.add(class_2338.method_10092(к));
                }
                Collections.reverse(путь);
                return new SearchResult(SearchVerdict.ДА, путь);
            }
            // The counter is checked after the goal test, so up to неБольше + 1 cells are expanded
            // before giving up with НЕ_ЗНАЮ.
            if (клеток++ > неБольше) {
                return new SearchResult(SearchVerdict.НЕ_ЗНАЮ, null);
            }
            int x = class_2338.method_10061(узел.где);
            int y = class_2338.method_10071(узел.где);
            int z = class_2338.method_10083(узел.где);
            for (class_2350 d : class_2350.values()) {
                int nx = x + d.method_10148();
                int ny = y + d.method_10164();
                int nz = z + d.method_10165();
                // Neighbours outside a cube of half-size дальше around the start are ignored, so
                // НЕТ only means "no route within these bounds".
                if (Math.abs(nx - от.method_10263()) > дальше
                        || Math.abs(ny - от.method_10264()) > дальше
                        || Math.abs(nz - от.method_10260()) > дальше) {
                    continue;
                }
                long к = class_2338.method_10064(nx, ny, nz);
                // A neighbour is taken only if it stays within the step limit, isn't closed and is
                // strictly shorter than any route already recorded for it.
                if (узел.шагов + 1 > шаговНеБольше || закрыто.contains(к)
                        || шаги.getOrDefault(к, Integer.MAX_VALUE) <= узел.шагов + 1) {
                    continue;
                }
                туда.method_10103(nx, ny, nz);
                // Goal cells are entered even when not passable, so a foe standing in a low spot
                // is still found; other cells need пролезет.
                if (цели.contains(к) || пролезет(мир, туда)) {
                    шаги.put(к, узел.шагов + 1);
                    откуда.put(к, узел.где);
                    очередь.add(new SearchNode(узел.шагов + 1 + Math.abs(nx - цx)
                            + Math.abs(ny - цy) + Math.abs(nz - цz), узел.шагов + 1, к, номер++));
                }
            }
        }
        // The queue ran dry inside the budget: no route within the distance and step limits.
        return new SearchResult(SearchVerdict.НЕТ, null);
    }

    /** Достанет ли меня злой: тик проверки и 1 — достанет, 0 — нет. */
    private static final Map<UUID, long[]> ДОСТАНЕТ = new HashMap<>();
    /** До какого тика злой заведомо за моей стеной. */
    private static final Map<UUID, Integer> ЗА_СТЕНОЙ_ДО = new HashMap<>();

    /** Нет ли злому пути ко мне. */
    public static boolean заСтеной(BoryaEntity who, class_1308 м) {
        // A dead or null mob, or being outside свои, never counts as walled off.
        if (м == null || !м.method_5805() || !свои(who)) {
            return false;
        }
        Integer верит = ЗА_СТЕНОЙ_ДО.get(м.method_5667());
        if (верит != null) {
            // A deadline more than ВЕРИТ_СТЕНЕ ahead (field_6012 lower than when it was stored) is
            // treated as expired, as is one already passed.
            if (who.field_6012 < верит && верит - who.field_6012 <= ВЕРИТ_СТЕНЕ) {
                return true;                      // ещё верю своей стене
            }
            ЗА_СТЕНОЙ_ДО.remove(м.method_5667()); // срок вышел
        }
        long[] было = ДОСТАНЕТ.get(м.method_5667());
        // A cached verdict is reused for under ПЕРЕСЧЁТ ticks; an entry stamped at a later tick
        // than now is recomputed.
        if (было != null && who.field_6012 >= было[0] && who.field_6012 - было[0] < ПЕРЕСЧЁТ) {
            return было[1] == 0;
        }
        // The cache is bounded crudely: past 64 entries it is emptied.
        if (ДОСТАНЕТ.size() > 64) {
            ДОСТАНЕТ.clear();
        }
        // Only a definite НЕТ means behind a wall; НЕ_ЗНАЮ is cached and returned as reachable.
        SearchVerdict итог = искать((class_3218) who.method_37908(), who, м.method_5829(),
                Set.of(), ДАЛЬ, КЛЕТОК, ШАГОВ).итог;
        ДОСТАНЕТ.put(м.method_5667(), new long[] { who.field_6012, итог == SearchVerdict.НЕТ ? 0 : 1 });
        return итог == SearchVerdict.НЕТ;
    }

    /** Сколько блоков могу поставить из того, что несу. */
    private static int блоков(BoryaEntity who) {
        // Sums the count of the method_6047 stack and of every bag slot that Moves.canLayWith
        // accepts; this caps how wide a wall can be.
        int всего = Moves.canLayWith(who.method_6047()) ? who.method_6047().method_7947() : 0;
        for (int i = 0; i < who.bag().method_5439(); i++) {
            class_1799 с = who.bag().method_5438(i);
            if (Moves.canLayWith(с)) {
                всего += с.method_7947();
            }
        }
        return всего;
    }

    /**
     * Открытые клетки хода в {@code клетка} поперёк оси {@code ось}: то, что надо
     * заложить, чтобы перекрыть ход. {@code null}, если сечение шире
     * {@link #СТЕНА_НЕ_БОЛЬШЕ}.
     */
    private static List<class_2338> сечение(class_3218 мир, class_2338 клетка, class_2350.class_2351 ось) {
        // Flood fill from the given cell through open neighbours, skipping the two directions
        // along the axis. The start cell is counted whether open or not. In a 1×2 tunnel along x
        // the fill finds the cell and the one above and returns 2; a 3×2 hall returns null once a
        // fifth cell is added.
        List<class_2338> стена = new ArrayList<>();
        Set<Long> было = new HashSet<>();
        стена.add(клетка.method_10062());
        было.add(клетка.method_10063());
        for (int i = 0; i < стена.size(); i++) {
            for (class_2350 d : class_2350.values()) {
                if (d.method_10166() == ось) {
                    continue;                 // вдоль хода — не в сечение
                }
                class_2338 рядом = стена.get(i).method_10093(d);
                // было also records closed cells, so each neighbour is tested only once.
                if (!было.add(рядом.method_10063()) || !открыта(мир, рядом)) {
                    continue;                 // уже видел, или уже стена
                }
                стена.add(рядом);
                if (стена.size() > СТЕНА_НЕ_БОЛЬШЕ) {
                    return null;              // сечение шире, чем согласен закладывать
                }
            }
        }
        return стена;
    }

    /**
     * Закладываю ход между собой и {@code цель}: ищу на пути самое узкое сечение,
     * после которого пути нет, и ставлю его.
     *
     * @return поставленные блоки; пустой список, если пути к цели и так нет;
     *         {@code null}, если заложить не вышло
     */
    private static List<class_2338> стена(class_3218 мир, BoryaEntity who, class_238 цель, int дальше,
            int неБольше, int шагов) {
        // No route at all gives an empty list; a budget-exhausted search gives null, since no wall
        // could be proven.
        SearchResult путь = искать(мир, who, цель, Set.of(), дальше, неБольше, шагов);
        if (путь.итог == SearchVerdict.НЕТ) {
            return List.of();
        }
        if (путь.итог != SearchVerdict.ДА) {
            return null;
        }
        int есть = блоков(who);
        class_2338 я = who.method_24515();
        List<class_2338> лучшая = null;
        // Candidates are path indices 2 up to the smaller of size−2 and 8, skipping the start
        // cells and the goal; a 6-cell path tries indices 2, 3 and 4.
        for (int i = СТЕНА_ОТ; i <= Math.min(путь.путь.size() - 2, СТЕНА_ДО); i++) {
            class_2338 к = путь.путь.get(i);
            class_2338 пред = путь.путь.get(i - 1);
            // The cross-section axis is the one along which this step moved from the previous
            // cell.
            class_2350.class_2351 ось = к.method_10263() != пред.method_10263()
                    ? class_2350.class_2351.field_11048
                    : к.method_10264() != пред.method_10264()
                            ? class_2350.class_2351.field_11052
                            : class_2350.class_2351.field_11051;
            List<class_2338> стена = сечение(мир, к, ось);
            // Too wide, or more cells than blocks carried: skip.
            if (стена == null || стена.size() > есть) {
                continue;
            }
            // A later candidate replaces the best only if strictly smaller.
            if (лучшая != null && стена.size() >= лучшая.size()) {
                continue;
            }
            Set<Long> закрыто = new HashSet<>();
            boolean занято = false;
            for (class_2338 с : стена) {
                закрыто.add(с.method_10063());
                // A cell is unusable if it is the entity's own feet or head cell or any class_1309
                // is inside it.
                if (с.equals(я) || с.equals(я.method_10084())
                        || !мир.method_18467(class_1309.class, new class_238(с)).isEmpty()) {
                    занято = true;
                }
            }
            if (занято) {
                continue;
            }
            // с этой стеной пути к цели быть не должно
            if (искать(мир, who, цель, закрыто, дальше, неБольше, шагов).итог != SearchVerdict.НЕТ) {
                continue;
            }
            лучшая = стена;
            // A section of 2 or fewer is taken at once without trying later candidates.
            if (стена.size() <= 2) {
                break;
            }
        }
        if (лучшая == null) {
            return null;
        }
        // Blocks are placed from the lowest up; placing stops at the first failure.
        лучшая.sort((а, б) -> Integer.compare(а.method_10264(), б.method_10264())); // снизу вверх
        Placed твоё = Placed.of(мир);
        List<class_2338> поставил = new ArrayList<>();
        for (class_2338 с : лучшая) {
            if (!Burrow.поставить(who, мир, с)) {
                break;                        // поставить не вышло
            }
            // Each placed block is recorded both in Placed and as a wall of the shaft before
            // moving to the next.
            твоё.отметить(с);
            who.свояШахта().стена(с);
            поставил.add(с);
        }
        // Cleared even after a partial placement, since any placed block can change reachability.
        ДОСТАНЕТ.clear();              // пути изменились
        // A partial wall returns null, but the blocks already placed stay recorded.
        return поставил.size() == лучшая.size() ? поставил : null; // без всего сечения ход не закрыт
    }

    public static boolean ходыЕсть() {
        // True when the last ходЗлых kept at least one foe path that isn't shared with the entity.
        return !ХОДЫ.isEmpty();
    }

    /**
     * Collects the exact positions of known foes within ХОД_ОТ that Fight.возьмётся rejects, and
     * hands them with the live ХОДЫ list to a new Passage.
     */
    static PathFinder лаз(BoryaEntity who, class_3218 мир) {
        class_2338 я = who.method_24515();
        List<class_243> злые = new ArrayList<>();
        for (class_1308 м : who.враги().злые()) {
            if (м.method_5805() && who.враги().знает(м) && !Fight.возьмётся(who, м)
                    && м.method_24515().method_19771(я, ХОД_ОТ)) {
                злые.add(м.method_19538());
            }
        }
        return new PathFinder(мир, who, who.свояШахта(), я, ХОДЫ, злые);
    }

    /**
     * Считаю ходы злых и опасных мест рядом и запрещаю шахте копать камень у них,
     * пока хватает {@code камня}.
     */
    public static void ходЗлых(BoryaEntity who, class_3218 мир, int камня) {
        // Gathers known foes within ХОД_ОТ that Fight.возьмётся rejects, plus the shaft's danger
        // spots within the same range; each becomes the start of a ReachablePath toward the
        // entity.
        ShaftLayout ш = who.свояШахта();
        class_2338 я = who.method_24515();
        List<class_2338> места = new ArrayList<>();
        for (class_1308 м : who.враги().злые()) {
            if (м.method_5805() && who.враги().знает(м) && !Fight.возьмётся(who, м)
                    && м.method_24515().method_19771(я, ХОД_ОТ)) {
                места.add(м.method_24515());
            }
        }
        for (class_2338 о : ш.опасные()) {
            if (о.method_19771(я, ХОД_ОТ)) {
                места.add(о);
            }
        }
        Set<class_2338> стенки = new HashSet<>();
        List<ReachablePath> ходы = new ArrayList<>();
        int клеток = 0;
        int общих = 0;
        for (class_2338 место : места) {
            boolean посчитан = false;
            for (ReachablePath был : ходы) {
                // A place already inside a computed path, by its own cell or the one above, would
                // only repeat that path.
                if (был.есть(место) || был.есть(место.method_10084())) {
                    посчитан = true;
                    break;
                }
            }
            if (посчитан) {
                continue;                     // место уже в посчитанном ходе
            }
            ReachablePath ход = ReachablePath.от(мир, место, я);
            if (ход.пуст()) {
                continue;
            }
            ходы.add(ход);
            // A path shared with the entity is still kept in ходы so later places in it are
            // skipped, but it adds no no-dig stones and isn't stored in ХОДЫ.
            if (ход.общий()) {
                общих++;                      // в одном ходе со мной
                continue;
            }
            клеток += ход.клеток();
            ход.стенки(мир, камня, стенки);
        }
        // Change is judged by set size alone, and only a change of size is logged.
        boolean сменилось = стенки.size() != ш.неКопать().size();
        ш.запретить(стенки);
        // ХОДЫ is rebuilt from scratch each call with the non-shared paths only.
        ХОДЫ.clear();
        for (ReachablePath ход : ходы) {
            if (!ход.общий()) {
                ХОДЫ.add(ход);
            }
        }
        if (сменилось) {
            McFriend.LOGGER.info("Боря: своя шахта — ход злых: мест {}, ходов {} (в одном ходе со мной {}), клеток {}; камень у хода не ломаю: {} бл, держу {} бл; я в {}",
                    места.size(), ходы.size(), общих, клеток, стенки.size(), камня, я.method_23854());
        }
    }

    /**
     * Display name of the mob's type, for log lines.
     */
    private static String имя(class_1308 м) {
        return м.method_5864().method_5897().getString();
    }

    /**
     * Distance to the entity with one decimal; Locale.ROOT keeps a dot as the separator.
     */
    private static String даль(BoryaEntity who, class_1308 м) {
        return String.format(Locale.ROOT, "%.1f", м.method_5739(who));
    }

    /** Закладываю ход от злого, если отбиться не могу. */
    public static boolean заложить(BoryaEntity who, class_3218 мир, class_1308 м) {
        // Returns true when the situation is handled (walled, no path, or foe left behind) and
        // false when no wall could be set, so the caller needs another plan.
        if (м == null || !м.method_5805() || !свои(who)) {
            return false;
        }
        ShaftLayout ш = who.свояШахта();
        Enemies враги = who.враги();
        // With no one aiming and no shooter, a foe farther than 16 blocks (squared 256) or already
        // walled off is treated as left behind.
        if (враги.нацелился(who) == null && враги.стрелок(who) == null
                && (м.method_5858(who) > 256.0 || заСтеной(who, м))) {
            отстали(who, мир, м);
            return true;
        }
        // null means a budget-exhausted search or no usable section; the empty list means the foe
        // has no route at all.
        List<class_2338> стена = стена(мир, who, м.method_5829(), ДАЛЬ, КЛЕТОК, ШАГОВ);
        if (стена == null) {
            return false;
        }
        if (стена.isEmpty()) {
            McFriend.LOGGER.info("Боря: своя шахта — {} в {} бл до меня не достанет (прохода нет): не бегу; я в {}",
                    имя(м), даль(who, м), who.method_24515().method_23854());
            return true;
        }
        // The foe's cell is marked dangerous and recorded as a place driven off from, with this
        // wall and the world time.
        class_2338 где = м.method_24515();
        ш.опасно(где);
        ш.согнал(где, стена, мир.method_8510());
        // заСтеной will answer true for this mob without searching for the next ВЕРИТ_СТЕНЕ ticks.
        ЗА_СТЕНОЙ_ДО.put(м.method_5667(), who.field_6012 + ВЕРИТ_СТЕНЕ);
        McFriend.LOGGER.info("Боря: своя шахта — {} в {} бл, отбиться не могу: закладываю ход, блоков {}, в {}; злой в {}, я в {}",
                имя(м), даль(who, м), стена.size(), стена.get(0).method_23854(), где.method_23854(),
                who.method_24515().method_23854());
        who.eyes().выходка(5, 1.0F);
        return true;
    }

    /** Сколько тиков не отступаю, если отступить не вышло. */
    static final int НЕ_ОТСТУПАТЬ = 200;

    /** Ближний из злых рядом, если их много. */
    public static class_1308 многоЗлых(BoryaEntity who, class_3218 мир) {
        // Returns the nearest counted foe only when at least МНОГО are counted; otherwise null.
        if (!свои(who)) {
            return null;
        }
        List<class_1308> рядом = new ArrayList<>();
        for (class_1308 м : who.враги().злые()) {
            if (вСчёт(who, мир, м)) {
                рядом.add(м);
            }
        }
        if (рядом.size() < МНОГО) {
            return null;
        }
        // Sorted by squared distance; only the first is used.
        рядом.sort(Comparator.comparingDouble(м -> м.method_5858(who)));
        return рядом.get(0);
    }

    /** Этот в счёт: знаю его, близко, под землёй и дойдёт до меня. */
    private static boolean вСчёт(BoryaEntity who, class_3218 мир, class_1308 м) {
        // Within 16 blocks (squared 256), underground at its own cell, and reaching the entity per
        // дойдёт.
        return м.method_5805() && who.враги().знает(м) && !Fight.возьмётся(who, м)
                && м.method_5858(who) <= МНОГО_БЛИЖЕ * МНОГО_БЛИЖЕ
                && Where.подЗемлёй(мир, м.method_24515())
                && дойдёт(who, мир, м);
    }

    /** Сколько злых рядом в счёт. */
    public static int злыхРядом(BoryaEntity who) {
        // Unlike многоЗлых this count doesn't require свои, only a class_3218 world.
        if (!(who.method_37908() instanceof class_3218 мир)) {
            return 0;
        }
        int сколько = 0;
        for (class_1308 м : who.враги().злые()) {
            if (вСчёт(who, мир, м)) {
                сколько++;
            }
        }
        return сколько;
    }

    /** Дойдёт ли злой до меня. */
    static boolean дойдёт(BoryaEntity who, class_3218 мир, class_1308 м) {
        // With ПО_ВОЗДУХУ set, every mob is judged by the open-cell search alone.
        if (ПО_ВОЗДУХУ) {
            return !заСтеной(who, м);
        }
        // стрелок, который меня видит, достанет и так
        if (Enemies.стрелок(м) && м.method_6057(who)) {
            return true;
        }
        // class_1628 mobs also skip the walking search and use the open-cell search.
        if (м instanceof class_1628) {
            return !заСтеной(who, м);
        }
        // A walking verdict is reused for under ПЕШКОМ_РАЗ_В ticks; an entry from a later tick is
        // recomputed.
        long[] было = ПЕШКОМ.get(м.method_5667());
        if (было != null && who.field_6012 >= было[0] && who.field_6012 - было[0] < ПЕШКОМ_РАЗ_В) {
            return было[1] != 0;
        }
        if (ПЕШКОМ.size() > 64) {
            ПЕШКОМ.clear();
        }
        // The walk is searched from the foe's cell toward the entity's cell.
        boolean да = пешком(мир, м.method_24515(), who.method_24515());
        ПЕШКОМ.put(м.method_5667(), new long[] { who.field_6012, да ? 1 : 0 });
        return да;
    }

    /** Можно ли тут стоять: тело и голова в открытом, пол под ногами. */
    private static boolean стоять(class_3218 мир, class_2338.class_2339 к) {
        // The mutable position is set back to y before returning, because callers reuse it.
        int y = к.method_10264();
        boolean да = открыта(мир, к)                          // тело
                && открыта(мир, к.method_33098(y + 1))        // голова
                && !открыта(мир, к.method_33098(y - 1));      // пол
        к.method_33098(y);
        return да;
    }

    /**
     * Дойдёт ли пешком от {@code от} до {@code цель}: поиск в ширину по клеткам,
     * где можно стоять, с шагом на блок вверх и спуском не глубже
     * {@link #ПЕШКОМ_ВНИЗ}.
     */
    private static boolean пешком(class_3218 мир, class_2338 от, class_2338 цель) {
        class_2338.class_2339 к = new class_2338.class_2339();
        // старт — первая клетка под ногами, где можно стоять
        long старт = Long.MIN_VALUE;
        // Looks from the foe's cell down to 3 below for the first standable cell; Long.MIN_VALUE
        // marks none found.
        for (int dy = 0; dy <= 3 && старт == Long.MIN_VALUE; dy++) {
            if (стоять(мир, к.method_10103(от.method_10263(), от.method_10264() - dy, от.method_10260()))) {
                старт = к.method_10063();
            }
        }
        if (старт == Long.MIN_VALUE) {
            return false;
        }
        Long2IntOpenHashMap шаги = new Long2IntOpenHashMap();
        LongArrayFIFOQueue очередь = new LongArrayFIFOQueue();
        шаги.defaultReturnValue(-1);
        шаги.put(старт, 0);
        очередь.enqueue(старт);
        // Stops once ПЕШКОМ_КЛЕТОК cells are recorded; unlike искать, an exhausted budget simply
        // answers false.
        while (!очередь.isEmpty() && шаги.size() < ПЕШКОМ_КЛЕТОК) {
            long тут = очередь.dequeueLong();
            int шагов = шаги.get(тут);
            int x = class_2338.method_10061(тут);
            int y = class_2338.method_10071(тут);
            int z = class_2338.method_10083(тут);
            // подошёл вплотную
            if (Math.abs(x - цель.method_10263()) + Math.abs(z - цель.method_10260()) <= 1
                    && Math.abs(y - цель.method_10264()) <= 1) {
                return true;
            }
            if (шагов >= ПЕШКОМ_ШАГОВ) {
                continue;
            }
            // A step up needs the cell two above the current one open, so the head clears while
            // climbing.
            boolean вверх = открыта(мир, к.method_10103(x, y + 2, z));
            // Only the x and z offsets of these directions are used.
            for (class_2350 d : class_2350.class_2353.field_11062) {
                int nx = x + d.method_10148();
                int nz = z + d.method_10165();
                if (Math.abs(nx - от.method_10263()) > ПЕШКОМ_ДАЛЬ
                        || Math.abs(nz - от.method_10260()) > ПЕШКОМ_ДАЛЬ) {
                    continue;
                }
                // When climbing is possible and the raised cell is standable, the step goes up;
                // otherwise the same-level body and head cells must be open and the walker drops
                // to the first floor below.
                if (вверх && стоять(мир, к.method_10103(nx, y + 1, nz))) {
                    long туда = к.method_10063();
                    if (!шаги.containsKey(туда)) {
                        шаги.put(туда, шагов + 1);
                        очередь.enqueue(туда);
                    }
                } else if (открыта(мир, к.method_10103(nx, y, nz))
                        && открыта(мир, к.method_10103(nx, y + 1, nz))) {
                    // спуск до пола, не глубже ПЕШКОМ_ВНИЗ
                    int вниз = 0;
                    // Descends while the cell below stays open; at вниз 8 with y−9 still open the
                    // loop ends without recording anything.
                    while (вниз <= ПЕШКОМ_ВНИЗ) {
                        if (открыта(мир, к.method_10103(nx, y - вниз - 1, nz))) {
                            вниз++;
                            continue;
                        }
                        long туда = class_2338.method_10064(nx, y - вниз, nz);
                        if (!шаги.containsKey(туда)) {
                            шаги.put(туда, шагов + 1);
                            очередь.enqueue(туда);
                        }
                        break;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Откуда отступал: тик, x, y, z, сколько раз подряд не добежал и до какого
     * тика не отступаю.
     */
    private static final Map<UUID, long[]> ОТСТУПАЛ = new HashMap<>();

    public static class_2338 кудаБежать(BoryaEntity who, class_3218 мир, class_1308 м) {
        // Short form for a single foe with no others nearby.
        return кудаБежать(who, мир, м, false);
    }

    /**
     * Куда отступить по своему ходу от злого {@code м}: к ступени или площадке,
     * до которой дойду раньше него. {@code рядом} — злых рядом несколько.
     */
    public static class_2338 кудаБежать(BoryaEntity who, class_3218 мир, class_1308 м,
            boolean рядом) {
        if (м == null || !свои(who)) {
            return null;
        }
        long[] было = ОТСТУПАЛ.get(who.method_5667());
        // After неДобежал set a block, retreat is refused until that tick, unless it lies more
        // than ВЕРИТ_СТЕНЕ ahead.
        if (было != null && who.field_6012 < было[5] && было[5] - who.field_6012 <= ВЕРИТ_СТЕНЕ) {
            return null;                     // недавно отступить не вышло
        }

        ShaftLayout ш = who.свояШахта();
        class_2338 я = who.method_24515();
        // Under arrows or with several foes, only short retreats are allowed below.
        boolean стреляет = Enemies.стрелок(м) && м.method_5805() && м.method_6057(who);
        boolean подСтрелами = рядом || стреляет;   // далеко не бегу

        int последняя = ш.ступени().size() - 1;
        List<class_2338> места = new ArrayList<>();
        // Outside its own passage the candidates are built around the shaft's окно: the floor
        // platform there, steps 3 either way when under fire, steps 8 either way, the окно itself
        // and the nearest step.
        if (!вСвоёмХоде(ш, who)) {
            class_2338 окно = ш.окно();
            if (окно != null) {
                int этаж = ш.этажКлетки(окно);
                int w = ш.ступени().indexOf(окно);
                if (этаж >= 0 && ш.этаж(этаж).начат()) {
                    места.add(ш.этаж(этаж).площадка());
                }
                if (w >= 0) {
                    if (подСтрелами) {
                        // Indexes are clamped to the step list; with w 2 and last index 20 this
                        // adds steps 0, 5, 0 and 10.
                        места.add(ш.ступени().get(Math.max(0, w - 3)));
                        места.add(ш.ступени().get(Math.min(последняя, w + 3)));
                    }
                    места.add(ш.ступени().get(Math.max(0, w - 8)));
                    места.add(ш.ступени().get(Math.min(последняя, w + 8)));
                }
                места.add(окно);
            }
            места.add(ш.ступени().get(ш.ближняя(who)));
        } else {
            // Inside the passage the index comes from гдеЯ, else from the started floor's platform
            // in the step list, else from ближняя.
            int k = ш.гдеЯ(who);
            int этаж = k < 0 ? ш.этажГде(who) : -1;
            if (k < 0) {
                k = этаж >= 0 && ш.этаж(этаж).начат()
                        ? ш.ступени().indexOf(ш.этаж(этаж).площадка())
                        : ш.ближняя(who);
            }
            // indexOf gives −1 if the platform isn't among the steps.
            if (k < 0) {
                return null;
            }
            // Under fire only the step 3 back is added, not 3 forward.
            if (подСтрелами) {
                места.add(ш.ступени().get(Math.max(0, k - ОТ_СТРЕЛКА)));
            }
            места.add(ш.ступени().get(Math.max(0, k - 8)));
            места.add(ш.ступени().get(Math.min(последняя, k + 8)));
            if (этаж >= 0 && ш.этаж(этаж).начат()) {
                места.add(ш.этаж(этаж).площадка());
            }
        }

        // из мест выбираю то, до которого злому дальше всего
        ReachablePath ход = ReachablePath.от(мир, м.method_24515(),
                я);
        class_2338 цель = null;
        int дальше = -1;
        for (class_2338 место : места) {
            // Places within 2.5 of the entity are already reached and skipped.
            if (место.method_19771(я, 2.5)) {
                continue;                              // уже тут
            }
            // The grown cell box makes exactly one goal cell.
            SearchResult путь = искать(мир, who,
                    new class_238(место).method_1011(0.2), Set.of(),
                    ДАЛЬ, КЛЕТОК, ШАГОВ);
            if (путь.итог != SearchVerdict.ДА) {
                continue;
            }
            // Under fire a path longer than 8 cells, start included, is rejected.
            if (подСтрелами && путь.путь.size() > ОТ_СТРЕЛКА_ШАГОВ) {
                continue;
            }
            boolean в_зрачке = false;
            for (int i = 0; i < путь.путь.size(); i++) {
                // злой будет на этой клетке раньше меня или почти вместе со мной
                int злому = ход.шагов(путь.путь.get(i));
                // For a path cell at index i, a foe needing fewer than i+3 steps beats or nearly
                // meets the entity there; at i 4, a foe needing 6 rejects the place and one
                // needing 7 doesn't.
                if (злому >= 0 && злому < i + РАНЬШЕ_ЗЛОГО) {
                    в_зрачке = true;
                    break;
                }
            }
            if (в_зрачке) {
                continue;
            }
            int злому = ход.шагов(место);
            // A place the foe can't reach ranks highest; with strict > the first of equal places
            // wins.
            int даль = злому < 0 ? Integer.MAX_VALUE : злому;
            if (даль > дальше) {
                цель = место;
                дальше = даль;
            }
        }
        if (цель == null) {
            if (стреляет) {
                McFriend.LOGGER.info("Боря: своя шахта — {} в {} бл видит меня и стреляет: своего хода рядом нет, не бегу, закрываюсь тут; я в {}",
                        имя(м), даль(who, м), я.method_23854());
            }
            return null;
        }
        McFriend.LOGGER.info(стреляет
                ? "Боря: своя шахта — {} в {} бл видит меня и стреляет: свой ход рядом — туда, к {}, и заложу за собой; я в {}"
                : рядом
                ? "Боря: своя шахта — злых рядом несколько, ближний {} в {} бл: в пещеру не выхожу, отхожу в свой ход, к {}, и заложу за собой; я в {}"
                : "Боря: своя шахта — {} в {} бл, тут не заложить: отступаю в свой ход, к {}; я в {}",
                имя(м), даль(who, м), цель.method_23854(), я.method_23854());
        // Stores the start tick and position, keeps the miss count from before and clears the
        // block.
        ОТСТУПАЛ.put(who.method_5667(), new long[] { who.field_6012, я.method_10263(),
                я.method_10264(), я.method_10260(),
                было == null ? 0 : было[4], 0 });
        return цель;
    }

    /**
     * Отступать по своей лестнице пришлось бы до самого входа: тогда бегу домой,
     * как на земле.
     *
     * @return {@code true}, если {@code куда} — у входа
     */
    public static boolean домойОтВхода(BoryaEntity who, class_3218 мир, class_1308 м,
            class_2338 куда) {
        ShaftLayout ш = who.свояШахта();
        // Only a target within 2.5 of the shaft entrance triggers the run home.
        if (!ш.есть() || !куда.method_19771(ш.вход(), 2.5)) {
            return false;
        }
        ShaftLayout.Trek п = ш.поход();
        // Only on the way down is the foe's cell marked dangerous and recorded as driven off from,
        // with no wall.
        if (п != null && п.шаг == ShaftLayout.Goal.ВНИЗ) {
            class_2338 где = м.method_24515();
            ш.опасно(где);
            ш.согнал(где, List.of(), мир.method_8510());
        }
        McFriend.LOGGER.info("Боря: своя шахта — {} в {} бл, отступать по своей лестнице — до самого входа ({}): бегу домой, как на земле; я в {}",
                имя(м), даль(who, м), куда.method_23854(), who.method_24515().method_23854());
        return true;
    }

    /** Дойдёт ли злой пешком: тик проверки и 1 — дойдёт, 0 — нет. */
    private static final Map<UUID, long[]> ПЕШКОМ = new HashMap<>();

    /** После стольких недобежек подряд бросаю отступать. */
    static final int НЕ_ДОШЁЛ_РАЗ = 3;

    /** Отступал к {@code куда}, а не добежал: считаю разы и на время бросаю отступать. */
    public static void неДобежал(BoryaEntity who, class_2338 куда) {
        // Nothing happens without a stored retreat or a target.
        long[] было = ОТСТУПАЛ.get(who.method_5667());
        if (было == null || куда == null) {
            return;
        }
        class_2338 я = who.method_24515();
        // Still within 1.5 of where the retreat began means no progress at all.
        boolean наМесте = я.method_19771(new class_2338((int) было[1], (int) было[2],
                (int) было[3]), 1.5);
        // Having moved and being within 2.5 of the target counts as arrived, resetting the miss
        // count.
        if (!наМесте && куда.method_19771(я, 2.5)) {
            было[4] = 0L;                     // добежал
            return;
        }
        было[4] += 1L;
        // No progress, or НЕ_ДОШЁЛ_РАЗ misses in a row, blocks retreat for НЕ_ОТСТУПАТЬ ticks and
        // resets the count.
        if (наМесте || было[4] >= НЕ_ДОШЁЛ_РАЗ) {
            было[4] = 0L;
            было[5] = who.field_6012 + НЕ_ОТСТУПАТЬ;
            McFriend.LOGGER.info("Боря: своя шахта — отступить не вышло ({}), до точки {} далеко: не отступаю, коробка тут; я в {}",
                    наМесте ? "дороги бегом нет" : "не дошёл который раз",
                    куда.method_23854(), я.method_23854());
        }
    }

    /**
     * На бегу: закладываю ход от того, кто гонится, а если погони давно нет —
     * останавливаюсь.
     */
    public static boolean наБегу(BoryaEntity who, class_3218 мир, class_1308 моб) {
        if (!свои(who)) {
            return false;
        }
        ShaftLayout ш = who.свояШахта();
        Enemies враги = who.враги();
        class_1308 гонится = враги.нацелился(who);
        class_1308 от = гонится != null ? гонится : моб;
        // A wall is tried only every fifth tick, against the mob aiming at the entity if any, else
        // the given one; success resets the calm timer.
        if (who.field_6012 % 5 == 0 && от != null && от.method_5805() && заложить(who, мир, от)) {
            ш.спокойноС(-1L);
            return true;
        }
        // The given mob counts as near within 10 blocks (squared 100) when it isn't walled off.
        boolean рядом = моб != null && моб.method_5805() && моб.method_5858(who) <= 100.0
                && !заСтеной(who, моб);
        // Calm means nobody is aiming, the mob isn't near, and the entity is either unhurt or has
        // no enemy within 16.
        if (гонится == null && !рядом && (!who.ранен() || враги.ближний(who, 16.0) == null)) {
            long сейчас = мир.method_8510();
            // −1 means the calm period hasn't started; it has to last 40 ticks of world time
            // before stopping.
            if (ш.спокойноС() < 0L) {
                ш.спокойноС(сейчас);
            }
            if (сейчас - ш.спокойноС() < 40L) {
                return false;
            }
            ш.спокойноС(-1L);
            отстали(who, мир, моб);
            return true;
        }
        // Any sign of pursuit restarts the calm wait from zero.
        ш.спокойноС(-1L);
        return false;
    }

    /** Злой отстал: закладываю ход за собой, если выйдет, и больше туда не иду. */
    private static void отстали(BoryaEntity who, class_3218 мир, class_1308 м) {
        // With no mob there is nothing to wall off or mark; only the stop is logged.
        ShaftLayout ш = who.свояШахта();
        if (м == null) {
            McFriend.LOGGER.info("Боря: своя шахта — за мной никто не гонится: останавливаюсь; я в {}",
                    who.method_24515().method_23854());
            return;
        }
        class_2338 где = м.method_24515();
        // A dead mob gets no wall attempt; a living one is searched with the wider ОТСТАЛ limits.
        List<class_2338> стена = м.method_5805()
                ? стена(мир, who, м.method_5829(), ДАЛЬ_ОТСТАЛ, КЛЕТОК_ОТСТАЛ, ШАГОВ_ОТСТАЛ)
                : null;
        if (стена != null && !стена.isEmpty()) {
            ЗА_СТЕНОЙ_ДО.put(м.method_5667(), who.field_6012 + ВЕРИТ_СТЕНЕ);
        }
        // The foe's cell is marked and recorded whether or not the wall succeeded, passing null,
        // empty or the placed list.
        ш.опасно(где);
        ш.согнал(где, стена, мир.method_8510());
        McFriend.LOGGER.info("Боря: своя шахта — {} отстал (до него {} бл): останавливаюсь, туда больше не пойду; {}; злой в {}, я в {}",
                имя(м), даль(who, м),
                стена == null
                        ? "ход за собой заложить не вышло"
                        : стена.isEmpty()
                        ? "прохода ко мне и так нет"
                        : "ход за собой заложил, блоков " + стена.size(),
                где.method_23854(), who.method_24515().method_23854());
    }

    /**
     * Сижу в коробке, а злые не уходят: после {@link #В_КОРОБКЕ} тиков бросаю
     * поход и выкапываюсь наверх. {@code тихо} — только считаю время.
     */
    public static boolean изКоробкиНаверх(BoryaEntity who, class_3218 мир, boolean тихо) {
        // Returns true only on the call that ends the trek and sends the entity upward.
        if (!свои(who)) {
            return false;
        }
        ShaftLayout ш = who.свояШахта();
        long сейчас = мир.method_8510();
        // A gap of more than 40 ticks since the last call restarts the box timer, so callers must
        // keep calling to let time add up.
        if (ш.коробкаС() < 0L || сейчас - ш.коробкаВидел() > 40L) {
            ш.коробкаС(сейчас);               // в коробке заново
        }
        ш.коробкаВидел(сейчас);
        // With тихо set only the timer is kept up, and nothing triggers before В_КОРОБКЕ ticks in
        // the box.
        if (тихо || сейчас - ш.коробкаС() < В_КОРОБКЕ) {
            return false;
        }
        // свои at the top already ensured a trek exists, so п is non-null here.
        ShaftLayout.Trek п = ш.поход();
        ш.коробкаС(-1L);
        ш.опасно(who.method_24515());
        // An earlier reason for dropping the trek is kept.
        if (п.бросил.isEmpty()) {
            п.бросил = "злые";
        }
        // The trek switches to НАВЕРХ and наверхСам is set; the box timer was cleared above, so
        // the next box counts from zero.
        п.шаг = ShaftLayout.Goal.НАВЕРХ;
        ш.наверхСам(true);
        McFriend.LOGGER.info("Боря: своя шахта — {} с в коробке, злые не уходят: выкапываюсь наверх и домой; руды {} из {} ({}/{}/{}), я в {}",
                30L, п.всего(), п.норма, п.добыто[0], п.добыто[1], п.добыто[2],
                who.method_24515().method_23854());
        return true;
    }
}
