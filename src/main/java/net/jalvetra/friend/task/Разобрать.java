/*
 * Dismantles blocks the entity placed itself: those within ДОМ_БЛИЖЕ of home while it stands
 * within СВОЙ_ДВОР of home, plus a column of at least СТОЛБ of its own blocks under its feet,
 * anywhere. claims runs что at most once per СМОТРЕТЬ_КАЖДЫЕ ticks and keeps the answer in было.
 * tick picks the highest target, postpones it while a player stands on it, and either breaks it
 * through Burrow.выкопать or walks to a spot chosen by место, abandoning the block after МЕСТ
 * failed spots. Near home, дойдёт spreads a search over several ticks so that a removal never cuts
 * off the walk home. новая resets the state kept for one target, and end also clears слезает and
 * the claims cache.
 */
package net.jalvetra.friend.task;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.home.HomeMemory;
import net.jalvetra.friend.move.Carved;
import net.jalvetra.friend.move.Terrain;
import net.minecraft.class_1657;
import net.minecraft.class_1922;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2382;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3532;
import net.minecraft.class_3726;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

/**
 * Разбирает блоки, которые Боря поставил сам: те, что у дома, и столб своих
 * блоков, на котором он стоит.
 */
final class Разобрать implements Task {

  static final int RANK = 1;

  /** Свои блоки дальше этого от дома не разбирает. */
  static final double ДОМ_БЛИЖЕ = 32.0;

  /** У дома разбирает, только если сам не дальше этого от него. */
  static final double СВОЙ_ДВОР = 48.0;

  /** Столб под ногами короче этого не считается. */
  static final int СТОЛБ = 3;

  /**
   * Per-axis horizontal limit, used by наверху: both |dx| and |dz| from the feet to the block
   * centre must stay within 8 for a column top to count.
   */
  static final double РЯДОМ_С_ВЕРХОМ = 8.0;

  /** Дотягивается до блока от глаз. */
  static final double РУКА = 4.5;

  /** Выше этого не падает, разбирая блок под собой. */
  static final int ПАДАТЬ = 3;

  /** Тиков идти к месту, прежде чем искать другое. */
  static final int ИДТИ_ДОЛЬШЕ = 400;

  /** Сколько мест пробует, прежде чем оставить блок. */
  static final int МЕСТ = 3;

  /** Минуту не трогает блок, на котором стоит игрок. */
  static final int ТЫ_НА_НЁМ = 20 * 60;

  /**
   * Between checks, claims returns the cached было. For example, after a check at tick 100 the
   * next real check happens at tick 120.
   */
  static final int СМОТРЕТЬ_КАЖДЫЕ = 20;

  /**
   * Current block to break. Null means tick chooses a new one, but only while the entity is on the
   * ground.
   */
  private class_2338 цель;

  /**
   * Spot being walked to. If the walk ends without reaching the block, the spot goes into неСтать
   * and мест grows by one.
   */
  private class_2338 стать;

  private int мест;

  /**
   * Spots already tried for the current target, which место skips. Only новая clears it.
   */
  private final Set<class_2338> неСтать = new HashSet<>();

  /**
   * Value of who.trip() taken when sendTo was issued, or -1. The walk is stopped only while
   * who.trip() still equals it, so someone else's walk is never cancelled.
   */
  private int trip = -1;

  /**
   * Tick after which a walk still in progress is treated as failed.
   */
  private long идтиДо;

  private boolean кончил;

  /** До какого тика блок не трогать. */
  private final Map<class_2338, Long> позже = new HashMap<>();

  /** Столб, с которого слезает; для него путь до дома не проверяется. */
  private final Set<class_2338> слезает = new HashSet<>();

  /**
   * World tick of the last real check in claims. The value -1 forces a recheck.
   */
  private long смотрелВ = -1;

  private boolean было;

  /**
   * Cap on cells the search visits. Reaching it ends the search, and the partial set is then used
   * as a finished result.
   */
  static final int ДОЙТИ_КЛЕТОК = 4000;

  /**
   * Horizontal radius around the home centre from which search seeds are taken.
   */
  static final double ДОМ_РЯДОМ = 3.5;

  /**
   * Cells polled from the queue per tick, which bounds the work a single tick does.
   */
  static final int ДОЙТИ_ЗА_ТИК = 500;

  @Override
  public String name() {
    return "разобрать стройку";
  }

  @Override
  public int rank() {
    return RANK;
  }

  @Override
  public String doing() {
    return цель == null ? "разбирает своё"
        : "разбирает свой блок " + цель.method_23854();
  }

  @Override
  public boolean claims(final BoryaEntity who) {
    if (who.ordered() || who.method_6113() || who.method_5799()) {
      return false;
    }
    // Nothing is claimed when no blocks are remembered or when the world is not a class_3218.
    if (who.постройка().блоки().isEmpty() || !(who.method_37908() instanceof final class_3218 мир)) {
      return false;
    }
    final long сейчас = мир.method_8510();
    if (смотрелВ < 0 || сейчас - смотрелВ >= СМОТРЕТЬ_КАЖДЫЕ) {
      смотрелВ = сейчас;
      // что has side effects: it forgets blocks that are no longer standing and adds any column
      // under the feet to слезает.
      было = !что(who, мир).isEmpty();
    }
    return было;
  }

  @Override
  public void begin(final BoryaEntity who) {
    кончил = false;
    новая();
  }

  @Override
  public void tick(final BoryaEntity who) {
    if (!(who.method_37908() instanceof final class_3218 мир)) {
      кончил = true;
      return;
    }
    final long сейчас = мир.method_8510();

    // The target disappeared without this task breaking it, so it is forgotten and a fresh target
    // is chosen below in the same tick.
    if (цель != null && !RecentBlocks.стоит(мир, цель)) {
      who.постройка().забыть(цель);
      новая();
    }
    if (цель == null) {
      // Targets are chosen only from the ground, because наверху finds no column while the entity
      // is airborne.
      if (!who.method_24828()) {
        return;
      }
      final List<class_2338> вРаботе = что(who, мир);
      if (вРаботе.isEmpty()) {
        кончил = true;
        return;
      }
      // The full remembered set is passed so that отОпоры never counts the entity's own blocks as
      // outside support, even those not in вРаботе.
      цель = следующий(мир, вРаботе, new HashSet<>(who.постройка().блоки()));
    }

    final class_2338 б = цель;
    for (final class_1657 ты : мир.method_18456()) {
      // A player counts as standing on the block when their box meets the block's box as adjusted
      // by method_1012(0, 1, 0). Players for which method_7325 is true are ignored.
      if (!ты.method_7325() && ты.method_5829().method_994(new class_238(б).method_1012(0, 1, 0))) {
        отложить(who, б, сейчас);
        return;
      }
    }

    final Set<class_2338> дойдёт = дойдёт(мир, who, б);
    // An identity check against the sentinel: while the search is unfinished the task waits
    // without walking or breaking.
    if (дойдёт == ЕЩЁ_СЧИТАЮ) {
      return;
    }
    if (who.method_24828() && можно(мир, who.method_19538(), who.method_33571(), б, дойдёт)) {
      if (trip >= 0 && who.trip() == trip) {
        who.stop();
      }
      trip = -1;
      // The block is forgotten and a new target chosen only when выкопать returns true. Otherwise
      // the call repeats on the next tick.
      if (Burrow.выкопать(who, мир, б, this)) {
        who.постройка().забыть(б);
        McFriend.LOGGER.info("Боря: разобрал свой блок {}, помню ещё {}",
            б.method_23854(), who.постройка().блоки().size());
        новая();
      }
      return;
    }
    // пока идет и не стал — нигде место не ищу
    if (trip >= 0 && who.trip() == trip && сейчас < идтиДо) {
      return;
    }
    // Reaching here with a spot set means the walk ended or timed out out of reach, so that spot
    // is excluded from further tries.
    if (стать != null) {
      if (trip >= 0 && who.trip() == trip) {
        who.stop();
      }
      неСтать.add(стать);
      мест++;
    }
    trip = -1;
    // Once МЕСТ spots (3) have failed, место is not called at all, and the block is abandoned.
    стать = мест < МЕСТ ? место(мир, who, б, дойдёт) : null;
    if (стать == null) {
      // неоткуда достать
      оставить(who, б);
      return;
    }
    who.строить(false);
    who.вплавь(false);
    who.sendTo(стать);
    trip = who.trip();
    // Example: a walk issued at tick 1000 gets until tick 1400.
    идтиДо = сейчас + ИДТИ_ДОЛЬШЕ;
  }

  @Override
  public void end(final BoryaEntity who) {
    if (trip >= 0 && who.trip() == trip) {
      who.stop();
    }
    if (цель != null) {
      // снять трещины с блока
      who.method_37908().method_8517(who.method_5628(), цель, -1);
    }
    новая();
    слезает.clear();
    trip = -1;
    // Resetting this makes the next claims recompute instead of reusing a stale было.
    смотрелВ = -1;
  }

  @Override
  public boolean done(final BoryaEntity who) {
    return кончил;
  }

  /**
   * Clears only the state for the current target, including the search, so a new target restarts
   * дойдёт. позже and слезает are kept.
   */
  private void новая() {
    цель = null;
    стать = null;
    мест = 0;
    неСтать.clear();
    дойдётДля = null;
    дойдётОткуда = null;
    дойдётОчередь = null;
    дойдётГотово = false;
  }

  /** Знак, что обход ещё не досчитан. */
  private static final Set<class_2338> ЕЩЁ_СЧИТАЮ = Collections.unmodifiableSet(new HashSet<>());

  private class_2338 дойдётДля;

  private Set<class_2338> дойдётОткуда;

  private ArrayDeque<class_2338> дойдётОчередь;

  private boolean дойдётГотово;

  private double дойдётМс;

  private double дойдётДолгийТик;

  private int дойдётТиков;

  /**
   * Клетки, откуда дойти до дома, если блока нет. Считается частями по нескольким
   * тикам; пока не досчитано — {@link #ЕЩЁ_СЧИТАЮ}. {@code null} — не проверять.
   */
  private Set<class_2338> дойдёт(final class_3218 мир, final BoryaEntity who, final class_2338 б) {
    final HomeMemory.Home дом = who.дом().дом();
    // Null disables the walk-home check. This happens when there is no home, when the block
    // belongs to the column being climbed down, or when the block is more than 32 horizontally
    // from home.
    if (дом == null || слезает.contains(б)
        || Math.hypot(б.method_10263() + 0.5 - дом.x(), б.method_10260() + 0.5 - дом.z())
            > ДОМ_БЛИЖЕ) {
      return null;
    }
    if (б.equals(дойдётДля) && дойдётГотово) {
      return дойдётОткуда;
    }
    final long начал = System.nanoTime();
    final class_1922 вид = new Carved(мир, Set.of(б));
    final double рост = who.method_17682();
    // The search restarts when the target changed or the queue was dropped. A finished search for
    // the same block has already returned above.
    final boolean сНачала = !б.equals(дойдётДля) || дойдётОчередь == null;
    if (сНачала) {
      дойдётДля = б.method_10062();
      дойдётОткуда = new HashSet<>();
      дойдётОчередь = new ArrayDeque<>();
      дойдётГотово = false;
      дойдётМс = 0;
      дойдётДолгийТик = 0;
      дойдётТиков = 0;
    }
    final ArrayDeque<class_2338> очередь = дойдётОчередь;
    final Set<class_2338> были = дойдётОткуда;

    // начало обхода — клетки у самого дома
    if (сНачала) for (int dx = -4; dx <= 4; dx++) {
      for (int dz = -4; dz <= 4; dz++) {
        for (int dy = -1; dy <= 1; dy++) {
          final class_2338 к = class_2338.method_49637(дом.x() + dx, дом.низ() + dy, дом.z() + dz);
          if (Math.hypot(к.method_10263() + 0.5 - дом.x(), к.method_10260() + 0.5 - дом.z())
                  <= ДОМ_РЯДОМ
              && мир.method_22340(к) && !Terrain.wet(мир, к)
              && Terrain.standable(вид, к, рост) && были.add(к)) {
            очередь.add(к);
          }
        }
      }
    }

    int взято = 0;
    // Post-increment means exactly ДОЙТИ_ЗА_ТИК cells are polled per tick, unless the queue
    // empties or the cap is reached first.
    while (!очередь.isEmpty() && были.size() < ДОЙТИ_КЛЕТОК && взято++ < ДОЙТИ_ЗА_ТИК) {
      final class_2338 сюда = очередь.poll();
      for (final class_2350 сторона : class_2350.class_2353.field_11062) {
        // The search spreads from home outward to neighbours from which one can reach сюда: a
        // neighbour one below needs a step up, one level or up to three above needs a drop.
        for (final int dy : new int[] { 0, -1, 1, 2, 3 }) {
          final class_2338 оттуда = сюда.method_10093(сторона).method_10086(dy);
          if (были.contains(оттуда) || !мир.method_22340(оттуда)
              || Terrain.wet(мир, оттуда)
              || !Terrain.standable(вид, оттуда, рост)) {
            continue;
          }
          // чтобы подняться, над клеткой должно быть пусто
          boolean пусто = true;
          // For a neighbour dy above, the cells from сюда+2 to сюда+dy+1 must have empty collision
          // shapes. For dy=3 that is +2, +3 and +4, while dy of 0 or -1 checks nothing.
          for (int y = 2; y <= dy + 1 && пусто; y++) {
            final class_2338 над = сюда.method_10086(y);
            пусто = вид.method_8320(над).method_26220(вид, над).method_1110();
          }
          if (пусто) {
            были.add(оттуда);
            очередь.add(оттуда);
          }
        }
      }
    }
    final double мс = (System.nanoTime() - начал) / 1_000_000.0;
    дойдётМс += мс;
    дойдётДолгийТик = Math.max(дойдётДолгийТик, мс);
    дойдётТиков++;

    // досчитаю в следующих тиках
    if (!очередь.isEmpty() && были.size() < ДОЙТИ_КЛЕТОК) {
      return ЕЩЁ_СЧИТАЮ;
    }
    дойдётГотово = true;
    // Dropping the queue marks the search finished for this block. Later calls return дойдётОткуда
    // directly.
    дойдётОчередь = null;
    McFriend.LOGGER.info("Боря: разобрать — откуда дойду до дома без блока {}: "
            + "клеток {}, сосчитано за {} мс в {} тиков (самый долгий тик {} мс)",
        б.method_23854(), были.size(),
        String.format(Locale.ROOT, "%.1f", дойдётМс),
        дойдётТиков, String.format(Locale.ROOT, "%.1f", дойдётДолгийТик));
    return были;
  }

  /** Где окажется, когда блок уберут: стоя на нём — упадёт ниже. */
  private static class_2338 окажется(final class_3218 мир, final class_243 ноги,
      final class_2338 б, final double рост) {
    // The cell holding the feet, raised by 0.01 so that standing exactly on a block top lands in
    // the cell above.
    final class_2338 тут = class_2338.method_49637(ноги.field_1352, ноги.field_1351 + 0.01, ноги.field_1350);
    if (!class_2338.method_49637(ноги.field_1352, ноги.field_1351 - 0.01, ноги.field_1350).equals(б)) {
      return тут;
    }
    final class_1922 вид = new Carved(мир, Set.of(б));
    class_2338 к = б;
    // When standing on б, the position drops through the view without б to the first standable
    // cell, checking б through б-3. If none of them is standable, б-4 is returned unchecked.
    for (int i = 0; i <= 3 && !Terrain.standable(вид, к, рост); i++) {
      к = к.method_10074();
    }
    return к;
  }

  /** Свои блоки, которые сейчас можно разбирать. */
  private List<class_2338> что(final BoryaEntity who, final class_3218 мир) {
    final RecentBlocks постройка = who.постройка();
    final long сейчас = мир.method_8510();
    final List<class_2338> есть = new ArrayList<>();
    // Iterates over a copy because забыть changes the remembered set during the loop.
    for (final class_2338 б : new ArrayList<>(постройка.блоки())) {
      // Unloaded blocks are skipped but stay remembered.
      if (!мир.method_22340(б)) {
        continue;
      }
      if (!RecentBlocks.стоит(мир, б)) {
        постройка.забыть(б);
        continue;
      }
      final Long до = позже.get(б);
      if (до != null && сейчас < до) {
        continue;
      }
      есть.add(б);
    }

    final List<class_2338> вРаботе = new ArrayList<>();
    // у дома — только когда сам рядом с домом
    final HomeMemory.Home дом = who.дом().дом();
    // Home blocks are worked only while the entity is within 48 horizontally of the home centre.
    if (дом != null && Math.hypot(who.method_23317() - дом.x(), who.method_23321() - дом.z())
        <= СВОЙ_ДВОР) {
      for (final class_2338 б : есть) {
        if (Math.hypot(б.method_10263() + 0.5 - дом.x(), б.method_10260() + 0.5 - дом.z())
            <= ДОМ_БЛИЖЕ) {
          вРаботе.add(б);
        }
      }
    }
    // и столб под ногами — где угодно
    слезает.addAll(наверху(who, есть));
    for (final class_2338 б : есть) {
      if (слезает.contains(б) && !вРаботе.contains(б)) {
        вРаботе.add(б);
      }
    }
    return вРаботе;
  }

  /** Столб своих блоков под ногами, не короче {@link #СТОЛБ}. */
  private static List<class_2338> наверху(final BoryaEntity who, final List<class_2338> есть) {
    if (!who.method_24828()) {
      return List.of();
    }
    final Set<class_2338> свои = new HashSet<>(есть);
    // The column top must lie one or two below the feet cell, must have no own block above it, and
    // must sit within РЯДОМ_С_ВЕРХОМ per axis. Example: feet at y=70 and own blocks at 69, 68 and
    // 67 give a column of 3, which is returned.
    final int ноги = class_3532.method_15357(who.method_23318() + 0.01);
    for (final class_2338 б : есть) {
      if (б.method_10264() > ноги - 1 || б.method_10264() < ноги - 2
          || свои.contains(б.method_10084())
          || Math.abs(б.method_10263() + 0.5 - who.method_23317()) > РЯДОМ_С_ВЕРХОМ
          || Math.abs(б.method_10260() + 0.5 - who.method_23321()) > РЯДОМ_С_ВЕРХОМ) {
        continue;
      }
      final List<class_2338> столб = new ArrayList<>();
      class_2338 к = б;
      while (свои.contains(к)) {
        столб.add(к);
        к = к.method_10074();
      }
      if (столб.size() >= СТОЛБ) {
        return столб;
      }
    }
    return List.of();
  }

  /** Сначала самый верхний, среди них — дальний от опоры. */
  private static class_2338 следующий(final class_3218 мир, final List<class_2338> вРаботе,
      final Set<class_2338> свои) {
    final Map<class_2338, Integer> даль = отОпоры(мир, вРаботе, свои);
    // Highest y wins. At equal height the larger support distance wins, and blocks the search
    // never reached score MAX_VALUE, so they go first.
    return вРаботе.stream()
        .max(Comparator.comparingInt(class_2382::method_10264)
            .thenComparingInt(б -> даль.getOrDefault(б, Integer.MAX_VALUE)))
        .orElse(null);
  }

  /** Сколько своих блоков до чужой твёрдой опоры. */
  private static Map<class_2338, Integer> отОпоры(final class_3218 мир, final List<class_2338> вРаботе,
      final Set<class_2338> свои) {
    // A multi-source breadth-first search. Work blocks touching any non-own block with a non-empty
    // collision shape get 0, and the distance spreads only through other work blocks. Example: own
    // blocks at 67–69 on ground at 66 get 0, 1 and 2.
    final Map<class_2338, Integer> даль = new HashMap<>();
    final ArrayDeque<class_2338> очередь = new ArrayDeque<>();
    final Set<class_2338> в = new HashSet<>(вРаботе);
    for (final class_2338 б : вРаботе) {
      for (final class_2350 сторона : class_2350.values()) {
        final class_2338 р = б.method_10093(сторона);
        if (!свои.contains(р) && !мир.method_8320(р).method_26220(мир, р).method_1110()) {
          даль.put(б, 0);
          очередь.add(б);
          break;
        }
      }
    }
    while (!очередь.isEmpty()) {
      final class_2338 б = очередь.poll();
      for (final class_2350 сторона : class_2350.values()) {
        final class_2338 р = б.method_10093(сторона);
        if (в.contains(р) && !даль.containsKey(р)) {
          даль.put(р, даль.get(б) + 1);
          очередь.add(р);
        }
      }
    }
    return даль;
  }

  private static boolean можно(final class_3218 мир, final class_243 ноги, final class_243 глаза,
      final class_2338 б, final Set<class_2338> дойдёт) {
    // Measured from the eyes to the block centre, with a limit of 4.5.
    if (глаза.method_1022(class_243.method_24953(б)) > РУКА) {
      return false;
    }
    // после блока должен остаться путь до дома
    if (дойдёт != null
        && !дойдёт.contains(окажется(мир, ноги, б, глаза.field_1351 - ноги.field_1351 + 0.2))) {
      return false;
    }
    // блок под ногами — лишь бы не падать высоко
    if (class_2338.method_49637(ноги.field_1352, ноги.field_1351 - 0.01, ноги.field_1350).equals(б)) {
      // The block under the feet skips the sight check. Only the drop distance matters, and a fire
      // below yields MAX_VALUE, which always fails.
      return падать(мир, б) <= ПАДАТЬ;
    }
    // A block below the feet level can only be broken from beside it when the walk-home check is
    // active.
    return (ноги.field_1351 <= б.method_10264() + 1.01 || дойдёт != null)
        && видно(мир, глаза, б);
  }

  /** Виден ли из глаз блок хоть в одной середине ребра. */
  private static boolean видно(final class_3218 мир, final class_243 глаза, final class_2338 б) {
    final double[] к = { 0.05, 0.5, 0.95 };
    for (final double x : к) {
      for (final double y : к) {
        for (final double z : к) {
          // Keeps the 12 points with exactly two coordinates at 0.05 or 0.95 and one at 0.5, which
          // are the edge midpoints.
          if ((x == 0.5 ? 0 : 1) + (y == 0.5 ? 0 : 1) + (z == 0.5 ? 0 : 1) != 2) {
            continue;
          }
          final class_243 точка = new class_243(б.method_10263() + x, б.method_10264() + y,
              б.method_10260() + z);
          final class_3965 луч = мир.method_17742(new class_3959(глаза, точка,
              class_3959.class_3960.field_17558, class_3959.class_242.field_1348,
              class_3726.method_16194()));
          // A point counts when the ray hits nothing or hits б itself.
          if (луч.method_17783() == class_239.class_240.field_1333 || луч.method_17777().equals(б)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /** Сколько падать, если убрать блок; {@code Integer.MAX_VALUE} — внизу огонь. */
  private static int падать(final class_3218 мир, final class_2338 б) {
    // Example: a solid block directly under б gives 1. Nothing solid within four blocks gives 4,
    // which exceeds ПАДАТЬ.
    for (int i = 1; i <= 4; i++) {
      final class_2338 к = б.method_10087(i);
      if (Terrain.burning(мир, к)) {
        return Integer.MAX_VALUE;
      }
      if (!мир.method_8320(к).method_26220(мир, к).method_1110()) {
        return i;
      }
    }
    return 4;
  }

  /** Ближайшее место, откуда блок можно достать. */
  private class_2338 место(final class_3218 мир, final BoryaEntity who,
      final class_2338 б, final Set<class_2338> дойдёт) {
    final double рост = who.method_17682();
    final double глаза = who.method_5751();
    class_2338 лучшее = null;
    double ближе = Double.MAX_VALUE;
    for (int dx = -4; dx <= 4; dx++) {
      for (int dz = -4; dz <= 4; dz++) {
        // Spots above the block are allowed up to 3 only when the walk-home check applies, and
        // otherwise up to 1, matching the rule in можно.
        for (int dy = -4; dy <= (дойдёт != null ? 3 : 1); dy++) {
          final class_2338 м = б.method_10069(dx, dy, dz);
          // Standability is tested on the real world, since the block is still there while the
          // entity walks.
          if (неСтать.contains(м) || !мир.method_22340(м) || Terrain.wet(мир, м)
              || !Terrain.standable(мир, м, рост)) {
            continue;
          }
          final class_243 ноги = class_243.method_24955(м);
          if (!можно(мир, ноги, ноги.method_1031(0, глаза, 0), б, дойдёт)) {
            continue;
          }
          // Squared distance from the current position, so the nearest acceptable spot wins.
          final double д = who.method_19538().method_1025(ноги);
          if (д < ближе) {
            ближе = д;
            лучшее = м;
          }
        }
      }
    }
    return лучшее;
  }

  /** Блок не достать: забыть его и свои блоки под ним. */
  private void оставить(final BoryaEntity who, final class_2338 б) {
    // Snapshot taken before forgetting. The walk goes down through own blocks and stops at the
    // first block not remembered.
    final Set<class_2338> свои = new HashSet<>(who.постройка().блоки());
    int сколько = 0;
    class_2338 к = б;
    while (свои.contains(к)) {
      who.постройка().забыть(к);
      сколько++;
      к = к.method_10074();
    }
    McFriend.LOGGER.info("Боря: свой блок {} не достать — оставляю его и под ним, {} бл",
        б.method_23854(), сколько);
    новая();
  }

  /** На блоке стоит игрок: блок и свои блоки под ним пока не трогать. */
  private void отложить(final BoryaEntity who, final class_2338 б, final long сейчас) {
    final Set<class_2338> свои = new HashSet<>(who.постройка().блоки());
    class_2338 к = б;
    while (свои.contains(к)) {
      // Example: found at tick 5000, the block and the own blocks under it are skipped by что
      // until tick 6200.
      позже.put(к, сейчас + ТЫ_НА_НЁМ);
      к = к.method_10074();
    }
    McFriend.LOGGER.info("Боря: ты стоишь на моём блоке {} — минуту не трогаю",
        б.method_23854());
    новая();
  }
}
