/*
 * Finds whether the entity can get from its cell to outside a house, and, when the best route
 * passes through house doors, which door to use and which cell inside to approach it from. найти
 * runs a 0-1 breadth-first flood over standable cells. Stepping into a cell that дверьДома accepts
 * costs 1 and every other move costs 0, so the first outside cell taken from the queue is reached
 * with the fewest such doors. Foot heights are computed once per cell and cached. Step, jump, drop
 * and headroom limits decide which neighbours link. итог then walks back-pointers from the exit to
 * choose the door.
 */
package net.jalvetra.friend.task;

import it.unimi.dsi.fastutil.longs.Long2DoubleOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.List;
import java.util.Set;

import net.jalvetra.friend.move.Terrain;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2349;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2756;
import net.minecraft.class_3218;

/**
 * Заливка от Бори наружу: можно ли выйти из дома на улицу, и если только через дверь дома — через
 * какую.
 */
public final class Breach {

  /**
   * Body height and width, free step and jump limit, in blocks; used for headroom, door passage
   * and height differences between cells.
   */
  static final double РОСТ = 1.95;
  static final double ШИРИНА = 0.6;
  static final double ШАГ = 0.6;
  static final double ПРЫЖОК = 1.125;
  /** Насколько за границы дома начинается улица. */
  static final int УЛИЦА = 8;
  /** Предел числа клеток заливки. */
  static final int КЛЕТОК = 20000;

  /** Каков дом. */
  public enum Kind {
    /** Выхода на улицу нет. */
    ЗАКРЫТО,
    /** Выйти можно, минуя двери дома. */
    ДЫРЯВЫЙ,
    /** Выйти можно через дверь дома. */
    ДВЕРЬ
  }

  /**
   * {@code изнутри} — клетка дома рядом с дверью, откуда к ней подходить.
   */
  public record Result(Kind вид, class_2338 дверь, class_2338 изнутри, int клеток) {}

  /**
   * Static methods only; no instances.
   */
  private Breach() {}

  /**
   * Заливка от {@code боря}, пока не выйдет на улицу. Проход через дверь дома стоит 1, прочие
   * переходы — 0, так что находится путь с наименьшим числом дверей.
   */
  public static Result найти(class_3218 мир, class_2338 боря, Set<class_2338> дом,
      List<class_2338> злые, int падение, Set<class_2338> мимо) {
    // An empty house gives ЗАКРЫТО at once; otherwise the bounds below would be built from the
    // MAX/MIN starting values.
    if (дом.isEmpty()) {
      return new Result(Kind.ЗАКРЫТО, null, null, 0);
    }
    int x0 = Integer.MAX_VALUE, x1 = Integer.MIN_VALUE, y0 = Integer.MAX_VALUE, y1 = Integer.MIN_VALUE,
        z0 = Integer.MAX_VALUE, z1 = Integer.MIN_VALUE;
    for (class_2338 п : дом) {
      x0 = Math.min(x0, п.method_10263());
      x1 = Math.max(x1, п.method_10263());
      y0 = Math.min(y0, п.method_10264());
      y1 = Math.max(y1, п.method_10264());
      z0 = Math.min(z0, п.method_10260());
      z1 = Math.max(z1, п.method_10260());
    }
    // For example, a house spanning x 10 to 20 gives x limits 2 and 28, so reaching x = 1 counts
    // as outside.
    int[] пределы = {x0 - УЛИЦА, x1 + УЛИЦА, y0 - УЛИЦА, y1 + УЛИЦА, z0 - УЛИЦА, z1 + УЛИЦА};
    // цена holds the fewest doors found per packed position and defaults to Integer.MAX_VALUE.
    // откуда stores back-pointers. ноги caches foot heights, where NaN means the cell cannot be
    // stood in.
    Long2IntOpenHashMap цена = new Long2IntOpenHashMap();
    цена.defaultReturnValue(Integer.MAX_VALUE);
    Long2LongOpenHashMap откуда = new Long2LongOpenHashMap();
    Long2DoubleOpenHashMap ноги = new Long2DoubleOpenHashMap();
    LongOpenHashSet готово = new LongOpenHashSet();
    LongArrayFIFOQueue очередь = new LongArrayFIFOQueue();
    long старт = боря.method_10063();
    цена.put(старт, 0);
    ноги.put(старт, Terrain.footHeight(мир, боря));
    очередь.enqueue(старт);
    while (!очередь.isEmpty()) {
      long к = очередь.dequeueLong();
      // A cell may be queued again when its cost drops. Only its first removal from the queue is
      // expanded, and in a 0-1 queue that removal carries the lowest cost.
      if (!готово.add(к)) {
        continue;
      }
      class_2338 сюда = class_2338.method_10092(к);
      int ц = цена.get(к);
      // Reaching КЛЕТОК is treated like reaching the street, so a very large interior still goes
      // through итог and does not end as ЗАКРЫТО.
      if (готово.size() > КЛЕТОК || улица(мир, сюда, пределы, злые)) {
        return итог(мир, к, ц, откуда, дом, готово.size(), цена);
      }
      double ногиСюда = ноги.get(к);
      for (class_2350 ход : class_2350.class_2353.field_11062) {
        if (дверьМешает(мир, сюда, ход, true)) {
          continue;
        }
        // The neighbour column lies opposite ход. The same ход goes to both door checks: входит is
        // true for this cell and false for the neighbour.
        class_2338 колонна = сюда.method_10093(ход.method_10153());
        // With падение 3, dy runs from −1 to 4.
        for (int dy = -1; dy <= падение + 1; dy++) {
          // Выше двух клеток — только пока над головой свободно.
          if (dy >= 2 && !Terrain.clearBand(мир, сюда, ногиСюда,
              сюда.method_10264() + dy + РОСТ)) {
            // break, not continue, because every higher dy needs at least the same headroom.
            break;
          }
          class_2338 оттуда = колонна.method_10086(dy);
          long о = оттуда.method_10063();
          // Cells in мимо are never entered.
          if (готово.contains(о) || мимо.contains(оттуда)) {
            continue;
          }
          double ногиОттуда;
          if (ноги.containsKey(о)) {
            ногиОттуда = ноги.get(о);
          } else {
            ногиОттуда = ноги(мир, оттуда);
            ноги.put(о, ногиОттуда);
          }
          if (Double.isNaN(ногиОттуда)) {
            continue;
          }
          // Positive h means this cell's feet are higher than the neighbour's. Example: 65.0
          // against 64.0 gives h = 1.0, which is above ШАГ but within ПРЫЖОК, so the clear band
          // over the neighbour decides. When the neighbour is higher, −h may not exceed падение,
          // and beyond ШАГ it needs the band over this cell.
          double h = ногиСюда - ногиОттуда;
          if (h > ПРЫЖОК) {
            continue;
          }
          if (h > ШАГ
              && !Terrain.clearBand(мир, оттуда, ногиОттуда, ногиСюда + РОСТ)) {
            continue;
          }
          if (-h > падение) {
            continue;
          }
          if (-h > ШАГ && !Terrain.clearBand(мир, сюда, ногиСюда, ногиОттуда + РОСТ)) {
            continue;
          }
          if (дверьМешает(мир, оттуда, ход, false)) {
            continue;
          }
          // The strict less-than keeps the first back-pointer among equal costs.
          int новая = ц + (дверьДома(мир, оттуда, дом) ? 1 : 0);
          if (новая < цена.get(о)) {
            цена.put(о, новая);
            откуда.put(о, к);
            // Переходы без цены — в начало очереди, через дверь — в конец.
            if (новая == ц) {
              очередь.enqueueFirst(о);
            } else {
              очередь.enqueue(о);
            }
          }
        }
      }
    }
    // The queue emptied before reaching the street or the cell limit; клеток reports how many
    // cells were expanded.
    return new Result(Kind.ЗАКРЫТО, null, null, готово.size());
  }

  /** Без дверей на пути — дыра; иначе первая с конца дверь дома, у которой есть клетка изнутри. */
  private static Result итог(class_3218 мир, long конец, int цена, Long2LongOpenHashMap откуда,
      Set<class_2338> дом, int клеток, Long2IntOpenHashMap цены) {
    // Zero cost means the exit was reached without entering any house door.
    if (цена == 0) {
      return new Result(Kind.ДЫРЯВЫЙ, null, null, клеток);
    }
    // The start cell has no back-pointer, which ends the walk. The first qualifying door met is
    // the one nearest the exit.
    for (long к = конец; откуда.containsKey(к); к = откуда.get(к)) {
      class_2338 где = class_2338.method_10092(к);
      // A door without a cheaper inside neighbour is passed over, and the walk continues toward
      // the start.
      class_2338 изнутри = дверьДома(мир, где, дом) ? изнутри(мир, где, дом, цены) : null;
      if (изнутри != null) {
        return new Result(Kind.ДВЕРЬ, где, изнутри, клеток);
      }
    }
    return new Result(Kind.ДЫРЯВЫЙ, null, null, клеток);
  }

  /**
   * Соседняя с дверью клетка дома вдоль её направления, достигнутая дешевле самой двери, или
   * {@code null}.
   */
  private static class_2338 изнутри(class_3218 мир, class_2338 дверь, Set<class_2338> дом,
      Long2IntOpenHashMap цены) {
    class_2350 вдоль = мир.method_8320(дверь).method_11654(class_2323.field_10938);
    int своя = цены.get(дверь.method_10063());
    class_2338 лучшая = null;
    // Requiring a cost strictly lower than the door's picks the side the flood reached first.
    // Unvisited cells keep the MAX_VALUE default and never qualify.
    int дешевле = своя;
    for (class_2338 рядом : new class_2338[] {
        дверь.method_10093(вдоль), дверь.method_10093(вдоль.method_10153())}) {
      int ц = цены.get(рядом.method_10063());
      if (дом.contains(рядом) && ц < дешевле) {
        дешевле = ц;
        лучшая = рядом;
      }
    }
    return лучшая;
  }

  private static boolean улица(class_3218 мир, class_2338 где, int[] пределы, List<class_2338> злые) {
    int x = где.method_10263();
    int y = где.method_10264();
    int z = где.method_10260();
    // За пределами дома с запасом — улица.
    if (x < пределы[0] || x > пределы[1] || y < пределы[2] || y > пределы[3] || z < пределы[4]
        || z > пределы[5]) {
      return true;
    }
    // Within 1 horizontally and 2 vertically of any entry in злые counts as outside. For example,
    // an entry at (5, 64, 5) makes (6, 66, 4) outside.
    for (class_2338 з : злые) {
      if (Math.abs(x - з.method_10263()) <= 1 && Math.abs(z - з.method_10260()) <= 1
          && Math.abs(y - з.method_10264()) <= 2) {
        return true;
      }
    }
    // Рядом не загруженный чанк — тоже считается улицей.
    for (class_2350 к : class_2350.class_2353.field_11062) {
      if (мир.method_14178().method_21730(
          (x + к.method_10148()) >> 4, (z + к.method_10165()) >> 4) == null) {
        return true;
      }
    }
    return false;
  }

  /** Высота ног в клетке или {@code NaN}, если встать в ней нельзя. */
  private static double ноги(class_3218 мир, class_2338 где) {
    class_2680 s = мир.method_8320(где);
    // A closed gate at feet or head level blocks the cell.
    if (закрытаяКалитка(s) || закрытаяКалитка(мир.method_8320(где.method_10084()))) {
      return Double.NaN;
    }
    // A door cell whose half is field_12609 gives NaN, and so does any cell directly above a door
    // block.
    if (s.method_26204() instanceof class_2323 && s.method_11654(class_2323.field_10946) == class_2756.field_12609) {
      return Double.NaN;
    }
    class_2680 под = мир.method_8320(где.method_10074());
    if (под.method_26204() instanceof class_2323) {
      return Double.NaN;
    }
    // In fluid the cell above must be dry; out of fluid the cell also needs support under it. Both
    // cases need room for РОСТ.
    boolean можно = Terrain.wet(s)
        ? (!Terrain.wet(мир, где.method_10084()) && Terrain.fits(мир, где, РОСТ, s))
        : (Terrain.fits(мир, где, РОСТ, s) && Terrain.supported(мир, где, s));
    if (!можно) {
      return Double.NaN;
    }
    return Terrain.footHeight(мир, где, s);
  }

  private static boolean закрытаяКалитка(class_2680 s) {
    // Closed means its field_11026 property is false.
    return s.method_26204() instanceof class_2349 && !s.method_11654(class_2349.field_11026);
  }

  /** Дверь в клетке или над ней не пускает в направлении {@code ход}. */
  private static boolean дверьМешает(class_3218 мир, class_2338 клетка, class_2350 ход, boolean входит) {
    // The cell and the one above are both checked, covering a body of РОСТ 1.95.
    return Terrain.doorBars(мир, клетка, ход, входит, ШИРИНА)
        || Terrain.doorBars(мир, клетка.method_10084(), ход, входит, ШИРИНА);
  }

  /** Открываемая дверь, с одной из сторон которой клетка дома. */
  static boolean дверьДома(class_3218 мир, class_2338 где, Set<class_2338> дом) {
    class_2680 s = мир.method_8320(где);
    // Only a door cell in the field_12607 half with field_10945 set counts. It must also have a
    // house cell on one side along its facing.
    if (!Terrain.openableDoor(s) || s.method_11654(class_2323.field_10946) != class_2756.field_12607
        || !s.method_11654(class_2323.field_10945)) {
      return false;
    }
    class_2350 вдоль = s.method_11654(class_2323.field_10938);
    return дом.contains(где.method_10093(вдоль)) || дом.contains(где.method_10093(вдоль.method_10153()));
  }
}
