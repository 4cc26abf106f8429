/*
 * Runs a search, spread over several ticks, for a roofed place to put a two-cell bed around a
 * start point, and then checks that the place can be reached. искать resets all state and enters
 * КОЛЬЦА. Each tick then scans up to ЗА_ТИК columns, ring by ring, and keeps the highest valid
 * spot in each column. Once the rings pass ДАЛЬ, candidates are sorted home-first and then by
 * distance, and следующий asks Thinker for a path to each in turn, up to ПУТЕЙ tries. Unreachable
 * heads go into неудачи so that nearby spots are skipped. Callers poll место(), нет() and итог().
 */
package net.jalvetra.friend.task;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.home.BoryaBed;
import net.jalvetra.friend.home.HomeMemory;
import net.jalvetra.friend.move.Route;
import net.jalvetra.friend.move.Terrain;
import net.jalvetra.friend.move.Thinker;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2349;
import net.minecraft.class_2350;
import net.minecraft.class_2533;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3481;

/**
 * Ищет вокруг заданной точки место под крышей, куда поставить кровать, и проверяет, что до него
 * можно дойти.
 */
public final class BedShelter {

  public BedShelter() {}

  /** Места ближе этого к прежней неудаче не пробуются. */
  static final int РЯДОМ_С_НЕУДАЧЕЙ = 3;

  /**
   * Место для кровати. {@code голова} — клетка изголовья; {@code смотрит} — куда смотрит кровать;
   * {@code встать} — где встать; {@code вДоме} — внутри дома; {@code даль} — расстояние от точки поиска.
   */
  record Spot(class_2338 голова, class_2350 смотрит, class_2338 встать, boolean вДоме, double даль) {

    /** Клетка изножья. */
    class_2338 ноги() {
      // One step from the head, against смотрит.
      return голова.method_10093(смотрит.method_10153());
    }

    String словами() {
      // Locale.ROOT keeps the distance format the same on any server locale; ждатьДорогу uses this
      // text in its log line.
      return String.format(Locale.ROOT, "%s%s, %.0f бл от старой, встать %s",
          голова.method_23854(), вДоме ? " в доме" : "", даль,
          встать.equals(голова) ? "на кровать" : "рядом");
    }
  }

  /** Шаги поиска. */
  private enum Stage {
    /**
     * The starting state, and the state after бросить. tick does nothing here, and it also does
     * nothing in НАШЁЛ and НЕТ.
     */
    НЕ_ИЩЕТ,
    /** Обходит кольца наружу, проверяет столбы, копит места. */
    КОЛЬЦА,
    /** Место выбрано — ищется путь. */
    ПУТЬ,
    /** До места можно дойти. */
    НАШЁЛ,
    /** Подходящего места нет. */
    НЕТ
  }

  private Stage шаг = Stage.НЕ_ИЩЕТ;
  /**
   * Centre of the search: ring offsets, height limits and distances are all measured from it.
   */
  private class_2338 откуда;
  /**
   * Home taken at искать. место checks it for null, and with null no spot counts as вДоме.
   */
  private HomeMemory.Home дом;
  /**
   * кольцо and вКольце together let кольца resume on the next tick exactly where the budget ran
   * out.
   */
  private int кольцо;
  private int вКольце;
  /**
   * Filled during КОЛЬЦА, sorted once, then used up from the front by следующий.
   */
  private final List<Spot> кандидаты = new ArrayList<>();
  /**
   * Seeded from the caller's кроме and grown by each unreachable head.
   */
  private final List<class_2338> неудачи = new ArrayList<>();
  /**
   * Non-null only while a path search is pending; бросить drops it.
   */
  private Thinker дорога;
  private Spot пробуем;
  private Spot нашёл;
  /**
   * путей is capped by ПУТЕЙ; путей and столбов both go into log and итог texts.
   */
  private int путей;
  private int столбов;
  // Почему поиск кончился ничем.
  private String итог = "";

  /** Найденное место или {@code null}, пока его нет. */
  Spot место() {
    // In any other state it returns null, so an earlier нашёл is never exposed.
    return шаг == Stage.НАШЁЛ ? нашёл : null;
  }

  boolean нет() {
    return шаг == Stage.НЕТ;
  }

  /** Почему места нет. */
  String итог() {
    return итог;
  }

  /**
   * Calling this mid-search discards all progress. Positions in кроме and anything within
   * РЯДОМ_С_НЕУДАЧЕЙ of them are never tried.
   */
  void искать(BoryaEntity who, class_2338 откуда, Set<class_2338> кроме) {
    бросить();
    this.откуда = откуда.method_10062();
    this.дом = who.дом().дом();
    this.кольцо = 0;
    this.вКольце = 0;
    this.путей = 0;
    this.столбов = 0;
    this.кандидаты.clear();
    this.неудачи.clear();
    this.неудачи.addAll(кроме);
    this.нашёл = null;
    итог = "";
    шаг = Stage.КОЛЬЦА;
  }

  /**
   * Collected candidates stay until the next искать clears them.
   */
  void бросить() {
    if (дорога != null) {
      дорога.drop();
      дорога = null;
    }
    шаг = Stage.НЕ_ИЩЕТ;
  }

  void tick(BoryaEntity who) {
    // Off the server world the tick does nothing, and the stage stays the same.
    if (!(who.method_37908() instanceof class_3218 мир)) {
      return;
    }
    switch (шаг) {
      case КОЛЬЦА -> кольца(who, мир);
      case ПУТЬ -> ждатьДорогу(who);
      default -> {
      }
    }
  }

  /** Сколько столбов проверять за тик. */
  static final int ЗА_ТИК = 400;
  /** Радиус поиска, блоков. */
  static final int ДАЛЬ = 50;
  /** Насколько ниже верха столба спускаться. */
  static final int ВНИЗ = 12;
  /** Насколько выше и ниже точки поиска смотреть. */
  static final int ПО_ВЫСОТЕ = 24;
  /** Сколько путей пробовать. */
  static final int ПУТЕЙ = 8;

  /**
   * Обходит квадратные кольца вокруг точки поиска, не больше {@link #ЗА_ТИК} столбов за тик. Когда
   * кольца кончились, сортирует места: сначала в доме, потом ближние.
   */
  private void кольца(BoryaEntity who, class_3218 мир) {
    // Positions outside the circle also use up the budget, so one tick visits at most ЗА_ТИК ring
    // positions.
    int осталось = ЗА_ТИК;
    while (осталось > 0) {
      if (кольцо > ДАЛЬ) {
        // Sorting by !вДоме puts home spots first, because false orders before true. Ties go by
        // distance, so a home spot 40 blocks away beats an outside spot 2 blocks away.
        кандидаты.sort(Comparator.<Spot, Boolean>comparing(м -> !м.вДоме()).thenComparingDouble(Spot::даль));
        следующий(who);
        return;
      }
      int r = кольцо;
      // The square ring of radius r has 8r cells, and ring 0 is the centre alone. For r = 50 that
      // gives 400 cells, exactly one tick's budget.
      int длина = r == 0 ? 1 : 8 * r;
      while (вКольце < длина && осталось > 0) {
        int[] dxz = наКольце(r, вКольце);
        // Только столбы внутри круга радиуса ДАЛЬ.
        if (dxz[0] * dxz[0] + dxz[1] * dxz[1] <= ДАЛЬ * ДАЛЬ) {
          // Corners of outer rings fail the circle test and add nothing. For example, offset (40,
          // 40) gives 3200 > 2500.
          столбов++;
          Spot м = вСтолбе(мир, откуда.method_10263() + dxz[0], откуда.method_10260() + dxz[1],
              who.method_17682());
          if (м != null) {
            кандидаты.add(м);
          }
        }
        // Advancing before any return lets the next tick start at the following position.
        вКольце++;
        осталось--;
      }
      // The budget ran out mid-ring, so кольцо and вКольце are kept for the next tick.
      if (вКольце < длина) {
        return;
      }
      кольцо++;
      вКольце = 0;
    }
  }

  /** Смещение {@code i}-го столба на квадратном кольце радиуса {@code r}. */
  private static int[] наКольце(int r, int i) {
    // The ring is walked as four sides of 2r cells, with each corner counted once. Example: r = 1,
    // i = 5 gives сторона 2, грань 2, шаг 1, and so the offset (0, 1).
    if (r == 0) {
      return new int[] {0, 0};
    }
    int сторона = 2 * r;
    int грань = i / сторона;
    int шаг = i % сторона;
    return switch (грань) {
      case 0 -> new int[] {-r + шаг, -r};
      case 1 -> new int[] {r, -r + шаг};
      case 2 -> new int[] {r - шаг, r};
      default -> new int[] {-r, r - шаг};
    };
  }

  /** Первое сверху место в столбе {@code x, z} или {@code null}. */
  private Spot вСтолбе(class_3218 мир, int x, int z, double рост) {
    // x >> 4 and z >> 4 are chunk coordinates; a column whose chunk fails this check gives no
    // spot.
    if (!мир.method_8393(x >> 4, z >> 4)) {
      return null;
    }
    int верх = мир.method_8624(class_2902.class_2903.field_13203, x, z);
    // Scans from min(верх, y + ПО_ВЫСОТЕ) down to max(верх − ВНИЗ, y − ПО_ВЫСОТЕ). With верх 80
    // and start y 64 that is y 80 down to 68. With верх 120 and start y 64, низ is 108 above the
    // 88 start, so the column gives nothing.
    int низ = Math.max(верх - ВНИЗ, откуда.method_10264() - ПО_ВЫСОТЕ);
    class_2338.class_2339 где = new class_2338.class_2339();
    for (int y = Math.min(верх, откуда.method_10264() + ПО_ВЫСОТЕ); y >= низ; y--) {
      где.method_10103(x, y, z);
      // Cells beyond squared distance ДАЛЬ² are skipped even inside an accepted column.
      if (где.method_10262(откуда) > ДАЛЬ * ДАЛЬ) {
        continue;
      }
      // Returning the first hit keeps at most one spot per column: the highest.
      Spot м = место(мир, где.method_10062(), рост, дом, откуда);
      if (м != null) {
        return м;
      }
    }
    return null;
  }

  /**
   * Место с изголовьем в {@code голова} или {@code null}. Место, где можно встать рядом с кроватью,
   * лучше места, где встать можно только на неё.
   */
  static Spot место(class_3218 мир, class_2338 голова, double рост, HomeMemory.Home дом, class_2338 откуда) {
    // Only the head is checked here; годится checks the head again together with the foot.
    if (!клетка(мир, голова)) {
      return null;
    }
    Spot наКровать = null;
    // Facings are tried in field_11062 order. The first facing with a standing cell beside the bed
    // wins at once. A stand-on-bed spot is only kept as a fallback.
    for (class_2350 смотрит : class_2350.class_2353.field_11062) {
      class_2338 встать = годится(мир, голова, смотрит, рост);
      if (встать == null) {
        continue;
      }
      Spot м = new Spot(голова, смотрит, встать, дом != null && BoryaBed.вДоме(дом, голова),
          Math.sqrt(голова.method_10262(откуда)));
      if (!встать.equals(голова)) {
        return м;
      }
      if (наКровать == null) {
        наКровать = м;
      }
    }
    return наКровать;
  }

  /**
   * Где встать у кровати с изголовьем в {@code голова}, смотрящей в {@code смотрит}, или {@code null}.
   */
  public static class_2338 годится(class_3218 мир, class_2338 голова, class_2350 смотрит,
      double рост) {
    class_2338 ноги = голова.method_10093(смотрит.method_10153());
    // Both halves must pass клетка, so a bed needs two adjacent cells that are supported, roofed
    // and not next to a door.
    if (!клетка(мир, голова) || !клетка(мир, ноги)) {
      return null;
    }
    // Сначала сухая клетка рядом с любой половиной кровати.
    for (class_2338 половина : new class_2338[] {голова, ноги}) {
      for (class_2350 d : class_2350.class_2353.field_11062) {
        class_2338 рядом = половина.method_10093(d);
        // Skips the bed's own two cells, which are neighbours of each other.
        if (рядом.equals(голова) || рядом.equals(ноги)) {
          continue;
        }
        // Neighbours of the head are tried before those of the foot. The first dry cell that
        // Terrain.standable accepts for this height is returned.
        if (мир.method_8316(рядом).method_15769()
            && Terrain.standable(мир, рядом, рост)) {
          return рядом.method_10062();
        }
      }
    }
    // Иначе на саму кровать, если над ней свободно.
    if (пусто(мир, голова.method_10084()) && пусто(мир, голова.method_10086(2))) {
      // Returning the head itself marks the stand-on-bed case, which место and словами detect
      // through встать.equals(голова).
      return голова.method_10062();
    }
    return null;
  }

  /** В клетку можно поставить половину кровати: она пуста или заменяема, стоит на опоре, под крышей и не у двери. */
  static boolean клетка(class_3218 мир, class_2338 к) {
    class_2680 s = мир.method_8320(к);
    // Any fluid, or a block in the class_3481.field_21952 tag, rules the cell out.
    if (!s.method_26227().method_15769() || s.method_26164(class_3481.field_21952)) {
      return false;
    }
    // The cell must be empty or replaceable, so the bed can take its place.
    if (!s.method_26215() && !s.method_45474()) {
      return false;
    }
    class_2338 под = к.method_10074();
    // The block below must pass the solid-side check on its field_11036 face.
    if (!мир.method_8320(под).method_26206(мир, под,
        class_2350.field_11036)) {
      return false;
    }
    return подКрышей(мир, к) && !уДвери(мир, к);
  }

  /** Карта высот над клеткой выше, чем клетка над ней: сверху есть крыша. */
  static boolean подКрышей(class_3218 мир, class_2338 к) {
    // Example: a cell at y 64 passes with a heightmap value of 66. With 65 it fails, because 65 is
    // not greater than 65.
    return мир.method_8598(class_2902.class_2903.field_13197, к).method_10264() > к.method_10264() + 1;
  }

  /** Рядом дверь, калитка или люк. */
  private static boolean уДвери(class_3218 мир, class_2338 к) {
    // Only the four horizontal neighbours count; doors that are diagonal, above or below are not
    // seen.
    for (class_2350 d : class_2350.class_2353.field_11062) {
      class_2680 s = мир.method_8320(к.method_10093(d));
      if (s.method_26204() instanceof class_2323
          || s.method_26204() instanceof class_2349
          || s.method_26204() instanceof class_2533) {
        return true;
      }
    }
    return false;
  }

  /** Нет формы столкновения и нет жидкости. */
  private static boolean пусто(class_3218 мир, class_2338 к) {
    // Used for the two cells over the head in the stand-on-bed case.
    return мир.method_8320(к).method_26220(мир, к).method_1110()
        && мир.method_8316(к).method_15769();
  }

  private void следующий(BoryaEntity who) {
    // Filtering again on each call means a fresh failure also removes the candidates near it.
    кандидаты.removeIf(м -> уНеудачи(м.голова()));
    if (кандидаты.isEmpty()) {
      кончить(String.format(Locale.ROOT, "под крышей мест нет до %d бл, столбов %d, путей %d",
          ДАЛЬ, столбов, путей));
      return;
    }
    if (путей >= ПУТЕЙ) {
      кончить(String.format(Locale.ROOT, "до %d ближних не дойти, столбов %d", путей, столбов));
      return;
    }
    // Taking from the front follows the sorted order; each candidate is tried at most once per
    // search.
    пробуем = кандидаты.remove(0);
    путей++;
    дорога = Thinker.start(who.method_37908(), who.method_24515(), пробуем.встать(), who.body(),
        0.0, false);
    шаг = Stage.ПУТЬ;
  }

  /** Ждёт ответа о пути к пробуемому месту; при неудаче берёт следующее. */
  private void ждатьДорогу(BoryaEntity who) {
    // Polled every tick; nothing happens until Thinker reports ready.
    if (дорога == null || !дорога.ready()) {
      return;
    }
    Route ответ = дорога.answer();
    // Cleared before branching, so a later бросить does not drop a search that has finished.
    дорога = null;
    if (ответ.reached()) {
      нашёл = пробуем;
      шаг = Stage.НАШЁЛ;
      McFriend.LOGGER.info("Боря: навес для кровати — {} (столбов {}, путей {})",
          нашёл.словами(), столбов, путей);
      return;
    }
    McFriend.LOGGER.info("Боря: навес для кровати {} — не дойти: {}",
        пробуем.голова().method_23854(), ответ.why());
    // The next следующий rejects this head and every candidate within РЯДОМ_С_НЕУДАЧЕЙ of it.
    неудачи.add(пробуем.голова());
    следующий(who);
  }

  private boolean уНеудачи(class_2338 где) {
    for (class_2338 н : неудачи) {
      // The comparison includes the limit, so a distance of exactly 3 is still rejected.
      if (н.method_19455(где) <= РЯДОМ_С_НЕУДАЧЕЙ) {
        return true;
      }
    }
    return false;
  }

  /**
   * tick ignores НЕТ, so the search stays stopped until the next искать.
   */
  private void кончить(String почему) {
    шаг = Stage.НЕТ;
    итог = почему;
    McFriend.LOGGER.info("Боря: навеса для кровати нет — {}", почему);
  }
}
