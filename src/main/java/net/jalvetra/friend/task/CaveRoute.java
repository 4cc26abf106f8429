/*
 * Plans one outing through a cave from an entry position: it keeps the ordered points already
 * chosen and searches breadth-first for the next underground point away from the shaft. дальше
 * expands cells step by step from a start, uses встанет to decide which neighbours are reachable,
 * and uses рядомСШахтой and the Shaft queries to reject candidates. длина measures the planned
 * path so far, starting from окно.
 */
package net.jalvetra.friend.task;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jalvetra.friend.diary.Where;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.move.Heat;
import net.jalvetra.friend.move.Terrain;
import net.minecraft.class_2338;
import net.minecraft.class_3218;

/**
 * Вылазка по пещере: путь от окна и поиск следующей точки под землёй подальше от шахты.
 */
final class CaveRoute {
    /**
     * Ближе этого к местам, где Боря уже был, точку не берём.
     */
    static final double КРОШКА = 4.0;

    /**
     * Дальше этого числа шагов поиск не расходится.
     */
    static final int ОБХОД = 10;

    /**
     * Сколько клеток поиск обходит самое большее.
     */
    static final int КЛЕТОК = 700;

    static final double ПОВОДОК = 48.0;

    static final int НЕ_ДОЛЬШЕ = 3600;

    /**
     * С этого шага подходящая точка считается проходом дальше.
     */
    static final int ПРОХОД = 8;

    /**
     * Четыре стороны; по высоте каждая проверяется от -1 до +1.
     */
    private static final int[][] СТОРОНЫ = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
    /**
     * Fixed start of the route; путь is measured from here.
     */
    final class_2338 окно;
    final List<class_2338> путь = new ArrayList<>();
    final int начал;
    boolean назад;

CaveRoute(class_2338 окно, int тик) {
    this.окно = окно.method_10062();
    this.начал = тик;
}

// длина пути от окна через все точки по порядку
double длина() {
    // Sums the square root of method_10262 between each point and the one before it. For example,
    // окно then two points each giving 9 produce 3 + 3 = 6.
    double длина = 0;
    class_2338 прошлая = окно;
for (class_2338 точка : путь) {
    длина += Math.sqrt(точка.method_10262(прошлая));
    прошлая = точка;
}
return длина;
}

/**
 * Ищет от {@code от} по клеткам, где Боря встанет, точку под землёй вдали от шахты; {@code дошёл} заполняется всеми
 * достигнутыми клетками. Возвращает {@code null}, если прохода не нашлось, а клетки кончились раньше предела.
 */
static class_2338 дальше(class_3218 мир, BoryaEntity who, ShaftLayout ш,
        class_2338 от, Set<class_2338> дошёл, boolean начало) {
    // The caller's set is emptied first, so afterwards it holds only this search's cells.
    дошёл.clear();
    double рост = who.method_17682();
    Heat жар = Heat.of(мир);

    Map<class_2338, Integer> шаги = new HashMap<>();
    ArrayDeque<class_2338> очередь = new ArrayDeque<>();
    class_2338 старт = от.method_10062();
    шаги.put(старт, 0);
    очередь.add(старт);
    дошёл.add(старт);
    class_2338 лучшая = null;
    // When начало is false, проход is already true and the search takes the first suitable cell
    // from step 3. When начало is true, it keeps going until some suitable cell lies at step
    // ПРОХОД or more.
    boolean проход = !начало;

    // The size limit is checked only here, so one expansion can push шаги past КЛЕТОК by up to 12
    // cells.
    while (!очередь.isEmpty() && шаги.size() < КЛЕТОК) {
        class_2338 здесь = очередь.poll();
        int шаг = шаги.get(здесь);

        // первая подходящая точка от трёх шагов, а пока прохода нет — и любая от ПРОХОД шагов
        if ((лучшая == null && шаг >= 3 || !проход && шаг >= ПРОХОД)
                && !ш.место(здесь)
                && !ш.былТут(здесь, КРОШКА)
                && !ш.опасноБлиже(здесь, 12.0)
                && !рядомСШахтой(ш, здесь)
                && Where.подЗемлёй(мир, здесь)) {
            // лучшая keeps the first hit even if it lies nearer than ПРОХОД. A later far hit only
            // sets проход.
            if (лучшая == null) лучшая = здесь;
            проход |= шаг >= ПРОХОД;
        }
        // Cells at step ОБХОД are still tested as candidates but not expanded, so the search
        // reaches depth 10 at most.
        if (шаг >= ОБХОД) continue;

        for (int[] с : СТОРОНЫ) {
            // на пол как есть, на ступень вверх или на ступень вниз
            for (int dy = -1; dy <= 1; dy++) {
                class_2338 туда = здесь.method_10069(с[0], dy, с[1]);
                if (шаги.containsKey(туда)) continue;
                if (!мир.method_8477(туда)) continue;
                if (!встанет(мир, жар, здесь, туда, dy, рост)) continue;
                шаги.put(туда, шаг + 1);
                очередь.add(туда);
                дошёл.add(туда);
            }
        }
    }
    // If начало is true, the only hit is at step 4, and the search runs out of cells at 300, this
    // returns null. If it stopped at 700 cells, it returns that step-4 cell. It can also return
    // null when nothing at all qualified.
    return !проход && шаги.size() < КЛЕТОК ? null : лучшая;
}

// Можно ли шагнуть из здесь в туда: есть на чём стоять, без жидкости, голова не упрётся, жар терпим, нет сталактита.
private static boolean встанет(class_3218 мир, Heat жар, class_2338 здесь,
        class_2338 туда, int dy, double рост) {
    if (!Terrain.standable(мир, туда, рост)) return false;
    if (!мир.method_8316(туда).method_15769()) return false;    // не в жидкость
    if (!мир.method_8316(туда.method_10084()).method_15769()) return false;
    // For a step up, the cell two above the current one must be clear. For a step down, the cell
    // two above the target must be clear. A level step checks nothing extra.
    class_2338 надГоловой = dy > 0 ? здесь.method_10086(2) : (dy < 0 ? туда.method_10086(2) : null);
    if (надГоловой != null && !мир.method_8320(надГоловой).method_26220(мир, надГоловой).method_1110()) return false;
    return жар.body(туда) > 3 && !Теснота.подСталактитом(мир, туда);
}

// есть ли клетка шахты в кубе 5×3×5 вокруг
private static boolean рядомСШахтой(ShaftLayout ш, class_2338 где) {
    // Checks 5×5×3 = 75 cells; the first shaft cell ends the loop.
    for (class_2338 к : class_2338.method_10097(где.method_10069(-2, -1, -2), где.method_10069(2, 1, 2)))
        if (ш.место(к)) return true;
    return false;
}
}
