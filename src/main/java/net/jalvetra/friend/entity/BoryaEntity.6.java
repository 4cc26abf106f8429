/*
 * Governs how a walking companion may dig, lay blocks and swim, and records where it last aimed
 * and broke a block, with the tick of each. body() turns the flags (ordered, вплавь, строить,
 * подЗемлёйКопает, digging, подСебя, копатьЗаБлоками, пешком) into the Moves.Body handed to the
 * WalkerEntity base through overrides. When no route is found, tryHarder raises one flag per call,
 * and послеПоследней leaves the last-resort mode, retrying or giving up after two fruitless
 * rounds. Public setters let other code toggle the flags. After a teleport the entity keeps its
 * chunk loaded, and on removal it releases loading and its debug panel entry.
 */
package net.jalvetra.friend.entity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.IntStream;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.debug.Panel;
import net.jalvetra.friend.diary.Where;
import net.jalvetra.friend.face.Faced;
import net.jalvetra.friend.home.Placed;
import net.jalvetra.friend.item.КиркаХозяйки;
import net.jalvetra.friend.move.Danger;
import net.jalvetra.friend.move.Move;
import net.jalvetra.friend.move.Moves;
import net.jalvetra.friend.move.Terrain;
import net.jalvetra.friend.talk.Speaks;
import net.jalvetra.friend.task.Enemies;
import net.jalvetra.friend.task.HomeIdle;
import net.jalvetra.friend.task.NothingToDo;
import net.jalvetra.friend.task.Spots;
import net.jalvetra.friend.task.Task;
import net.jalvetra.friend.task.Tasks;
import net.jalvetra.friend.task.Teleport;
import net.jalvetra.friend.task.Water;
import net.jalvetra.friend.task.ДругойМир;
import net.jalvetra.friend.task.Кирка;
import net.jalvetra.friend.task.ПоказываетРуду;
import net.jalvetra.friend.task.Постройка;
import net.jalvetra.friend.task.Разглядывает;
import net.jalvetra.friend.task.СвояШахта;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1569;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1810;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2709;
import net.minecraft.class_2902;
import net.minecraft.class_3218;

public class BoryaEntity extends WalkerEntity implements Faced, Speaks {

  private final Кирка кирка = new Кирка();

  private final ДругойМир другойМир = new ДругойМир();
  private final Enemies враги = new Enemies();

  private final Water вода = new Water();

  private final СвояШахта свояШахта = new СвояШахта();
  private final Tasks tasks;
  /**
   * When set, body() drops the nature-only and own-block limits, кирпич accepts any stack the base
   * accepts, and положил stops recording cells into постройка.
   */
  private boolean ordered;
  /** Куда целилась последний раз — и в какой тик. */
  private class_2338 целишьсяВ;
  private long целишьсяКогда;
  /** Где недавно сломала блок — и в какой тик. */
  private class_2338 сломалГде;
  private long сломалКогда;
  /** До какого тика стоять на месте после звука. */
  private int стоитНаЗвукДо;
  /** Можно ли плыть. */
  private boolean вплавь;
  /** Можно ли строить мосты и подсыпать под ноги. */
  private boolean строить;
  /** Начать строить, если пешком не пройти. */
  private boolean строитьЕслиНет;
  /** Копать за блоками: прокапывает природное, твоё рядом не трогает. */
  private boolean копатьЗаБлоками;
  /** Блоки, выложенные ею самой. */
  private final Постройка постройка;
  /** До какого тика плывёт по делу. */
  private long вплавьДо;
  /** Копает на этом ходу. */
  private boolean digging;
  /** Копать с лопатой нельзя. */
  private boolean безЛопаты;
  /** Последняя попытка: копает только под себя, без стройки. */
  private boolean подСебя;
  /** Под землёй дороги нет — копает. */
  private boolean подЗемлёйКопает;
  /** Только пешком: не строит и не копает сверх обычного. */
  private boolean пешком;
  /** С какого тика ждёт переноса наверх без кирки; -1 — не ждёт. */
  private long наверхЖдуС;
  /** Круги подряд, в которых поиск исчерпан без продвижения. */
  private int круговБезТолку;
  /** Тик продвижения к цели, замеченный на прошлом круге. */
  private long кругБлижеТик;

  @Override
  public boolean method_48105(class_3218 level, double x, double y,
      double z, Set<class_2709> relatives, float yRot, float xRot) {
    // The chunk is re-held whatever the base transfer returned, so a failed transfer still keeps
    // the current chunk loaded.
    boolean teled = super.method_48105(level, x, y, z, relatives, yRot, xRot);
    держатьПослеПереноса();
    return teled;
  }

  /** После переноса грузит чанк под собой и держит его загруженным. */
  private void держатьПослеПереноса() {
    // Works only on a server level and only for a live, not-removed entity; it forces the chunk at
    // the entity's chunk coordinates to load before handing it to OwnLoading.
    if (method_37908() instanceof class_3218 level) {
      if (method_5805() && !method_31481()) {
        level.method_8497(method_31476().field_9181, method_31476().field_9180);
        OwnLoading.держать(this);
      }
    }
  }

  /** Запомнить, куда целится — и когда. */
  public void целишьсяВ(class_2338 cell) {
    // Keeps an immutable copy so a mutable position the caller reuses cannot shift the remembered
    // cell; the world time is stored with it.
    целишьсяВ = cell.method_10062();
    целишьсяКогда = method_37908().method_8510();
  }

  public class_2338 целишьсяВ() {
    return целишьсяВ;
  }

  public long целишьсяКогда() {
    return целишьсяКогда;
  }

  /** Запомнить, где недавно сломала блок — и когда. */
  public void сломалРядом(class_2338 cell) {
    сломалГде = cell.method_10062();
    сломалКогда = method_37908().method_8510();
  }

  public class_2338 сломалГде() {
    return сломалГде;
  }

  public long сломалКогда() {
    return сломалКогда;
  }

  @Override
  protected boolean постоять(Move next) {
    // Checks short-circuit in order, so the water, gaze and sound holds are consulted only when
    // the base does not already hold the entity in place.
    return super.постоять(next) || вода.постоять(this, next) || стоитГлядя()
        || стоитНаЗвук();
  }

  /** Встать на месте на столько тиков от сейчас. */
  public void стоятьНаЗвук(int тиков) {
    // The deadline is counted in the entity's own age ticks, not world time: at age 100 with тиков
    // 20 it stands until age 120.
    стоитНаЗвукДо = field_6012 + тиков;
  }

  private boolean стоитНаЗвук() {
    // The sound hold applies only while on the ground and not in water or climbing, so it never
    // freezes the entity mid-swim or mid-climb.
    return field_6012 < стоитНаЗвукДо && method_24828()
        && !method_5799() && !method_6101();
  }

  @Override
  protected boolean hasWaterDoor() {
    return true;
  }

  @Override
  protected Danger злыеРядом() {
    // Hostiles are reported only on the way home; otherwise the path gets no danger at all.
    if (!вПутиДомой()) {
      return Danger.NONE;
    }
    List<class_243> где = new ArrayList<>();
    for (class_1308 м : method_37908().method_8390(class_1308.class,
        method_5829().method_1014(48.0), м1 -> (Object)м1 instanceof class_1569 && м1.method_5805())) {
      // A mob counts as the recent hitter only within 40 ticks of the hit: hit at age 500, it
      // still counts at 530 but not at 545.
      boolean ударил = (м == method_6065() && field_6012 - method_6117() <= 40);
      if (враги.знает(м) || м.method_5968() == this || ударил) {
        где.add(м.method_19538());
      }
    }
    // An empty list gives Danger.NONE rather than a Danger with no positions.
    return где.isEmpty() ? Danger.NONE : new Danger(List.copyOf(где));
  }

  @Override
  protected boolean объезжатьЗлых() {
    // Detours around hostiles only while the current task is HomeIdle.
    return tasks.current() instanceof HomeIdle;
  }

  @Override
  public Moves.Body body() {
    Moves.Body body = super.body();
    // Shaft digging is added in every case, before any other limit.
    body = body.digging(body.digging().withShaft());
    // Last-resort mode: unordered digging is limited to natural blocks plus its own builds,
    // nothing is laid, and water is avoided unless ordered or swimming is allowed.
    if (подСебя) {
      Moves.Digging копать = ordered ? body.digging()
          : body.digging().only(Moves.Only.NATURE).own(постройка.блоки());
      if (копатьЗаБлоками && !ordered) {
        копать = копать.чужое(твоёРядом());
      }
      Moves.Body последняя = body.digging(копать.lastResort())
          .laying(Moves.Laying.NO);
      return ordered || (вплавь)
          ? последняя : последняя.afraidOfWater();
    }
    if (ordered) {
      return body;
    }
    // Blocks are laid, cautiously, only when building is allowed or underground digging has been
    // switched on.
    Moves.Laying стелет = (строить || подЗемлёйКопает)
        ? body.laying().cautious() : Moves.Laying.NO;
    boolean вШахтеКопает = вШахтеКопает();
    // Underground or in a mine it may dig any block with a pickaxe, only soft blocks without one,
    // and never the player's nearby blocks; elsewhere only natural blocks and its own builds.
    Moves.Digging копать = (подЗемлёйКопает || вШахтеКопает)
        ? body.digging().only(естьКирка() ? Moves.Only.ANY : Moves.Only.МЯГКОЕ)
            .own(постройка.блоки()).чужое(твоёРядом())
        : body.digging().only(Moves.Only.NATURE).own(постройка.блоки());
    if (копатьЗаБлоками) {
      копать = копать.чужое(твоёРядом());
    }
    // без копания и не в шахте — копает только под ногами
    Moves.Body сам = body.digging(!digging && !вШахтеКопает
        && !выбираетсяНаружу() ? копать.underfootOnly() : копать)
        .laying(стелет);
    Moves.Body итог = вплавь ? сам : сам.afraidOfWater();
    // Danger is attached only on this normal path, not in last-resort or ordered mode.
    return итог.danger(злыеРядом());
  }

  public void вплавь(boolean можно) {
    вплавь = можно;
  }

  public void строить(boolean можно) {
    строить = можно;
  }

  public void строитьЕслиНет(boolean можно) {
    строитьЕслиНет = можно;
  }

  public void копатьЗаБлоками(boolean можно) {
    копатьЗаБлоками = можно;
  }

  /** Твои блоки рядом и то, что в своей шахте копать нельзя. */
  private Set<class_2338> твоёРядом() {
    // Placed cells within 72 of the current position are stored as packed longs and decoded back
    // into positions; on a client level the set is empty.
    if (method_37908() instanceof class_3218 level) {
      Set<class_2338> твоё = new HashSet<>();
      for (long к : Placed.of(level).рядом(method_24515(), 72)) {
        твоё.add(class_2338.method_10092(к));
      }
      твоё.addAll(свояШахта().неКопать());
      return твоё;
    }
    return Set.of();
  }

  public boolean естьЧемСтроить() {
    // Only the two item types counted here are treated as building material, matching кирпич and
    // кирпичей.
    return howMany(class_1802.field_20412) + howMany(class_1802.field_8831) > 0;
  }

  @Override
  protected boolean стелитьВообще() {
    // Unordered, laying is always allowed here; ordered, the base decides.
    return !ordered || super.стелитьВообще();
  }

  @Override
  protected boolean кирпич(class_1799 stack) {
    return super.кирпич(stack) && (ordered
        || stack.method_31574(class_1802.field_20412) || stack.method_31574(class_1802.field_8831));
  }

  @Override
  protected int кирпичей(class_1799 found) {
    return ordered ? super.кирпичей(found)
        : howMany(class_1802.field_20412) + howMany(class_1802.field_8831);
  }

  @Override
  protected void положил(class_2338 cell) {
    // Only unordered placements are recorded, so the own() exemption in body() covers just blocks
    // it laid by itself.
    if (!ordered) {
      постройка.положил(cell);
    }
  }

  public Постройка постройка() {
    return постройка;
  }

  /** Держать вплавь до такого тика. */
  public void вплавьДо(long до) {
    вплавьДо = до;
  }

  @Override
  protected boolean плывётПоДелу() {
    // вплавьДо is compared with world time; until it is set, the field's zero default leaves this
    // false.
    return method_37908().method_8510() < вплавьДо;
  }

  public void безЛопаты(boolean нельзя) {
    безЛопаты = нельзя;
  }

  public boolean подЗемлёйКопает() {
    return подЗемлёйКопает;
  }

  private boolean вШахтеКопает() {
    // пешком also disables mine digging, even underground.
    return !пешком && method_37908() instanceof class_3218 level
        && Where.подЗемлёй(level, method_24515());
  }

  public void пешком(boolean только) {
    пешком = только;
  }

  /** Есть ли ради чего копать под землёй: выбирается наружу или идёт к игроку у цели. */
  private boolean подЗемлёйКопатьЕсть() {
    if (выбираетсяНаружу()) {
      return true;
    }
    // Showing ore, looking around, having nothing to do, or no task at all give no reason to dig.
    Task дело = tasks().current();
    if (дело == null || дело instanceof ПоказываетРуду
        || дело instanceof Разглядывает || дело instanceof NothingToDo) {
      return false;
    }
    class_2338 цель = цельХода();
    // Digging is justified only if a living non-spectator player stands within 8 blocks of the
    // move target's centre.
    return цель != null && method_37908().method_8604(цель.method_10263() + 0.5,
        цель.method_10264(), цель.method_10260() + 0.5, 8.0,
        кто -> !кто.method_7325() && кто.method_5805()) != null;
  }

  @Override
  protected boolean наверхБезКирки(class_2338 from) {
    // Returns false at once when a pickaxe is available or the level is not a server level.
    if (естьКирка() || !(method_37908() instanceof class_3218 level)) {
      return false;
    }
    long сейчас = level.method_8510();
    // ждёт переноса наверх не дольше 600 тиков
    if (наверхЖдуС >= 0 && сейчас - наверхЖдуС > 600) {
      return false;
    }
    int x = from.method_10263();
    int z = from.method_10260();
    // The chunk column under the start cell is loaded before its heightmap is read; x >> 4 turns a
    // block coordinate into a chunk coordinate.
    level.method_8497(x >> 4, z >> 4);
    class_2338 над = new class_2338(x, level.method_8624(class_2902.class_2903.field_13203,
            x, z), z);
    if (Teleport.наверх(this, над)) {
      // A successful transfer clears the waiting marker so the next climb starts a fresh wait.
      наверхЖдуС = -1L;
      McFriend.LOGGER.info("Боря: выбираюсь наверх, а кирки нет — камень рукой не ломаю: наверх над собой, в {}, дальше пешком",
          method_24515().method_23854());
      return true;
    }
    // On the first failure the start tick is recorded and logged once; later failures still return
    // true, keeping it waiting without digging.
    if (наверхЖдуС < 0) {
      наверхЖдуС = сейчас;
      McFriend.LOGGER.info("Боря: выбираюсь наверх, а кирки нет — наверх перенестись не вышло (ты видишь или места нет): жду");
    }
    return true;
  }

  public boolean естьКирка() {
    // Counts a pickaxe in the main hand, the offhand, or any bag slot.
    return кирка(method_6047()) || кирка(method_6079())
        || IntStream.range(0, bag().method_5439())
            .mapToObj(i -> bag().method_5438(i)).anyMatch(BoryaEntity::кирка);
  }

  private static boolean кирка(class_1799 s) {
    // A stack counts only if it is a pickaxe item, not hidden by КиркаХозяйки, and allowed by
    // МешокБори.поСилам.
    return (Object)s.method_7909() instanceof class_1810 && !КиркаХозяйки.спрятана(s)
        && МешокБори.поСилам(s);
  }

  @Override
  protected boolean mustReach() {
    return подСебя;
  }

  @Override
  protected boolean послеПоследней() {
    if (!подСебя) {
      return false;
    }
    // Last-resort mode is always left here, whether the search is retried or abandoned.
    подСебя = false;
    if (обычныйПусто() || давноНеБлиже()) {
      return false;
    }
    if (обычныйИсчерпан()) {
      // второй круг подряд без продвижения — сдаётся
      круговБезТолку = ближеТик() == кругБлижеТик
          ? круговБезТолку + 1 : 1;
      кругБлижеТик = ближеТик();
      if (круговБезТолку >= 2) {
        круговБезТолку = 0;
        McFriend.LOGGER.info("Боря: поиск обшарил всё, дороги нет и с копанием, второй круг подряд — сдаюсь сразу");
        return false;
      }
    } else {
      круговБезТолку = 0;
    }
    McFriend.LOGGER.info("Боря: последняя попытка пути до цели не дала — снова обычный поиск");
    return true;
  }
  @Override
  protected boolean tryHarder(String why) {
    // Escalates one step per call, each true meaning retry: turn on building, dig underground, dig
    // under itself, dig behind blocks, dig only if stuck; пешком stops all of it.
    if (пешком) {
      return false;
    }
    if (строитьЕслиНет && !строить && !подСебя) {
      строить = true;
      McFriend.LOGGER.info("Боря: {} — пешком к тебе не пройти, строю дорогу",
          why);
      return true;
    }
    boolean подЗемлёй = !подЗемлёйКопает && !подСебя
        && method_37908() instanceof class_3218 m
        && Where.подЗемлёй(m, method_24515())
        && подЗемлёйКопатьЕсть();
    if (подЗемлёй) {
      подЗемлёйКопает = true;
      digging = true;
      McFriend.LOGGER.info("Боря: {} — под землёй дороги нет: копаю {}, строю тем, что есть, твоё не трогаю",
          why, естьКирка()
              ? "всё, кроме твоего"
              : "рукой (земля, песок, гравий)");
      return true;
    }
    // With безЛопаты set or last-resort mode active, no further digging steps are offered and the
    // call returns false.
    if (!безЛопаты && !подСебя) {
      if (ordered || digging) {
        подСебя = true;
        McFriend.LOGGER.info("Боря: {} — последняя попытка: копать под себя, без стройки",
            why);
        return true;
      }
      if (копатьЗаБлоками) {
        digging = true;
        McFriend.LOGGER.info("Боря: {} — иду за блоками: прокапываю природное, твоё не трогаю",
            why);
        return true;
      }
      if (!застрял()) {
        McFriend.LOGGER.info("Боря: {} — но я не застрял, копать не стану",
            why);
        return false;
      }
      digging = true;
      McFriend.LOGGER.info("Боря: {} — застрял, пробую ещё раз, с лопатой (только природное)",
          why);
      return true;
    }
    return false;
  }

  /** Застряла ли: обходит пешком доступные клетки вокруг; меньше 64 клеток
   *  и все чанки загружены — значит, застряла. */
  private boolean застрял() {
    class_1937 level = method_37908();
    Spots.Columns place = Spots.of(level);
    double height = method_17682();
    // Breadth-first flood fill over standable cells, one horizontal step at a time, trying heights
    // +0, +1, -1, -2, -3 in that order.
    ArrayDeque<class_2338> quests = new ArrayDeque<>();
    Set<class_2338> seen = new HashSet<>();
    quests.add(method_24515());
    seen.add(method_24515());
    int[][] sides = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
    int[] рядом = {0, 1, -1, -2, -3};
    while (!quests.isEmpty()) {
      class_2338 here = quests.poll();
      for (int[] dir : sides) {
        int x = here.method_10263() + dir[0];
        int z = here.method_10260() + dir[1];
        // An unloaded neighbouring column ends the check as not stuck, so missing terrain never
        // triggers digging.
        if (!place.loaded(x, z)) {
          return false;
        }
        for (int dy : рядом) {
          class_2338 там = new class_2338(x, here.method_10264() + dy, z);
          class_2680 state = level.method_8320(там);
          if (Terrain.wet(state)) {
            continue;
          }
          if (Terrain.standable(level, там, height, state)) {
            if (seen.add(там)) {
              // Reaching 64 distinct cells means enough room to walk, so it is not stuck; emptying
              // the queue first means it is enclosed.
              if (seen.size() >= 64) {
                return false;
              }
              quests.add(там);
            }
            // Only the first standable height in a column is taken, so each step adds at most one
            // cell per column.
            break;
          }
        }
      }
    }
    return true;
  }

  @Override
  public void method_5650(class_1297.class_5529 reason) {
    // Loading is released only on the server; the other-world hold is released too when
    // method_31486 on the reason returns true.
    if (!method_37908().field_9236) {
      OwnLoading.отпустить(this, reason);
      if (reason.method_31486()) {
        другойМир.отпустить(this);
      }
    }
    super.method_5650(reason);
    // The debug panel entry is dropped by entity id on both client and server, after the base
    // removal.
    Panel.forget(method_5628());
  }
}
