/*
 * Drives the companion through mining an ore vein one block at a time. claims decides whether the
 * task may start or keep running, begin clears per-run state and opens a vein through Кирка, and
 * each tick either waits out a remark or moves on to the next ore block. кЦели picks one action
 * per tick: hit from where it stands, dig an obstacle, walk, or build toward a spot from which the
 * ore is in reach. бить builds up break progress, drops the block, grants experience and may show
 * a first find. end undoes the walking, building and dig-behind-blocks flags this task set.
 */
package net.jalvetra.friend.task;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.item.КиркаХозяйки;
import net.jalvetra.friend.meter.Tiredness;
import net.jalvetra.friend.move.Breaking;
import net.jalvetra.friend.skills.MineProgress;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.minecraft.class_1268;
import net.minecraft.class_1277;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2388;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2449;
import net.minecraft.class_2498;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3419;
import net.minecraft.class_7923;

/**
 * Добыча жилы руды: подхожу к каждому блоку и выбиваю его киркой.
 */
public final class Добывает implements Task {

  static final int RANK = 11;
  /** Досягаемость руки в блоках. */
  static final double РУКА = 4.5;

  /** Для какой руды посчитано {@link #место}. */
  private class_2338 местоДля;

  /** Расстояние от глаз до последнего выкопанного блока. */
  public static volatile double стоялВ = -1.0;
  /** Место к руде строю, а не просто иду к нему. */
  private boolean строя;

  /** Сколько помех можно выкопать на одну цель. */
  static final int ПОМЕХ = 4;

  /**
   * Obstacles already dug for the current target. It is reset to 0 whenever a new target is chosen
   * in tick and is capped by ПОМЕХ.
   */
  private int помех;

  /** Копание за блоками включил я сам — выключу в конце. */
  private boolean копаетКРуде;
  /** Тиков без продвижения к цели, после которых её бросаю. */
  static final int ДОЙТИ = 240;

  static final int ПЕРЕПОСЛАТЬ = 20; // не чаще, чем раз в столько тиков, посылаю заново
  static final int ВЗМАХ = 6; // взмах рукой раз в столько тиков

  /** Опыт за блок руды. */
  static int вес(Cave.OreKind какая) {
    // The switch has no default, so every Руда constant must be listed or it will not compile. For
    // example, a diamond block passes 6 to MineProgress.добавитьОпыт in бить.
    return switch (какая) {
      case УГОЛЬ -> 1;
      case ЖЕЛЕЗО, КРАСНАЯ -> 2;
      case ЛАЗУРИТ, ЗОЛОТО -> 3;
      case АЛМАЗ, ИЗУМРУД -> 6;
    };
  }

  /** Шанс двойной добычи по уровню удачи. */
  static final double[] УДАЧА = {0.0, 0.25, 1.0 / 3.0, 0.50};

  /** Сколько раз сработала двойная добыча. */
  public static volatile int двойных;

  /** Первая находка: вещь, была ли уже, отметить сказанной, реплика. */
  private record FirstFindMilestone(class_1792 кусок, BooleanSupplier была,
      Runnable сказана, class_2960 вид) {
  }

  /**
   * Order matters. бить takes the first entry whose item was newly gained and not yet announced,
   * then returns, so one broken block gives at most one first-find remark.
   */
  private static final List<FirstFindMilestone> ПЕРВЫЕ = List.of(
      new FirstFindMilestone(class_1802.field_8713, MineProgress::первыйУголь,
          MineProgress::первыйУгольСказан, Lines.ШАХТА_ПЕРВЫЙ_УГОЛЬ),
      new FirstFindMilestone(class_1802.field_33400, MineProgress::первоеЖелезо,
          MineProgress::первоеЖелезоСказано, Lines.ШАХТА_ПЕРВОЕ_ЖЕЛЕЗО),
      new FirstFindMilestone(class_1802.field_8759, MineProgress::первыйЛазурит,
          MineProgress::первыйЛазуритСказан, Lines.ШАХТА_ПЕРВЫЙ_ЛАЗУРИТ),
      new FirstFindMilestone(class_1802.field_33402, () -> MineProgress.перваяБыла("золото"),
          () -> MineProgress.перваяСказана("золото"), Lines.ШАХТА_ПЕРВОЕ_ЗОЛОТО),
      new FirstFindMilestone(class_1802.field_8725, () -> MineProgress.перваяБыла("красная"),
          () -> MineProgress.перваяСказана("красная"), Lines.ШАХТА_ПЕРВАЯ_КРАСНАЯ),
      new FirstFindMilestone(class_1802.field_8477, () -> MineProgress.перваяБыла("алмаз"),
          () -> MineProgress.перваяСказана("алмаз"), Lines.ШАХТА_ПЕРВЫЙ_АЛМАЗ),
      new FirstFindMilestone(class_1802.field_8687, () -> MineProgress.перваяБыла("изумруд"),
          () -> MineProgress.перваяСказана("изумруд"), Lines.ШАХТА_ПЕРВЫЙ_ИЗУМРУД));

  /** Есть ли для этой вещи реплика первой находки. */
  static boolean показывает(class_1799 stack) {
    // Linear scan over the milestones, matching the stack against each milestone's item with
    // method_31574.
    for (FirstFindMilestone п : ПЕРВЫЕ)
      if (stack.method_31574(п.кусок()))
        return true;
    return false;
  }

  /** Незажжённый блок, который умеет светиться, зажигаю, как от удара. */
  private static class_2680 зажечь(class_3218 мир, class_2338 б, class_2680 state) {
    // Only class_2449 blocks whose field_11392 property is false are changed. The lit state is
    // written to the world and returned, so the caller hits and breaks the lit state.
    if (state.method_26204() instanceof class_2449
        && !state.method_11654(class_2449.field_11392)) {
      state = state.method_11657(class_2449.field_11392, true);
      мир.method_8652(б, state, 3);
    }
    return state;
  }

  /**
   * ИДЁТ covers both approaching and hitting. ГОВОРИТ lasts while the speech bubble belongs to
   * this task, and tick sends every call to говорит until убратьПоказ switches back.
   */
  private enum MiningStep {ИДЁТ, ГОВОРИТ}

  private MiningStep шаг = MiningStep.ИДЁТ;
  private boolean кончил;

  private class_2338 цель; // руда
  private class_2338 место; // где встать
  private int кЦелиС; // тик последнего продвижения к цели

  /**
   * Sentinel far in the past, so who.field_6012 - послалВ is well above ПЕРЕПОСЛАТЬ and the first
   * send in кЦели is never throttled. It is restored in begin and when a walk is stopped early.
   */
  private int послалВ = -1073741824;

  /**
   * Compared with who.trip() to tell whether the walk in progress is still the one this task
   * started. -1 means no walk of ours.
   */
  private int trip = -1; // id своей прогулки

  private class_2338 послалКуда; // куда ведёт trip

  /**
   * Smallest distance reached so far toward the spot. Only gains of more than half a block count
   * as progress, which resets the ДОЙТИ timer.
   */
  private double ближе = Double.MAX_VALUE;

  private class_2338 заслон; // блок, что закрывает руду с моей стороны

  /**
   * Packed positions visited during the current walk. A newly added position counts as progress,
   * so a long detour is not mistaken for being stuck.
   */
  private final Set<Long> былТут = new HashSet<>();
  private class_2338 кМесту; // куда послал
  private class_2338 сРуки; // руда, которую бью с того места, где стою
  private boolean пешкомПослан;
  /**
   * Spots already proven unreachable on foot, valid only while standing at пешкомНетОткуда. The
   * set is cleared once the check is made from another block.
   */
  private final Set<Long> пешкомНет = new HashSet<>();
  private class_2338 пешкомНетОткуда;
  /**
   * Counts switches between walking and walking-with-digging. Reaching СМЕН ends the
   * back-and-forth and the ore is hit from where it stands.
   */
  private int смен;
  /** Как шёл в прошлый раз: пешком или с копанием. */
  private Boolean шёлПешком;

  /** После стольких смен не мечусь, бью отсюда. */
  static final int СМЕН = 2;

  /**
   * Block under the hammer. сделано is its break progress from 0 to 1, and both are reset when a
   * different block is hit.
   */
  private class_2338 бью;
  private double сделано;
  private int взмах;
  /** На каком тике начал бить этот блок. */
  private int бьюС;

  /**
   * Point looked at while showing an item; also passed to Gaze.отпустить when the showing ends.
   */
  private class_243 рука;

  @Override
  public String name() {
    return "добывает руду";
  }

  @Override
  public String doing() {
    return switch (шаг) {
      case ИДЁТ -> бью != null ? "копает руду" : строя ? "строит к руде" : "идёт к руде";
      case ГОВОРИТ -> "глядит на вещь в руке";
    };
  }

  @Override
  public int rank() {
    return RANK;
  }

  @Override
  public boolean claims(BoryaEntity who) {
    // Once this task is current, only кончил matters, so the checks below only gate starting.
    if (who.tasks().current() == this)
      return !кончил;
    if (!(who.method_37908() instanceof class_3218 мир) || !Cave.свободен(who)
        || who.method_5799() || who.method_5765()) {
      return false;
    }

    if (who.свояШахта().вПоходе())
      return false;

    if (!MineProgress.первоеКопаниеМожно()) {
      // While waiting, logs once every 200 ticks instead of every call.
      if (who.field_6012 % 200 == 0)
        McFriend.LOGGER.info(
            "Боря: добыча — первый раз жду, пока ты не вернёшься в игру из окна шахты");
      return false;
    }

    Кирка к = who.кирка();
    // A vein left from before is resumed only if докопать allows it; otherwise it is dropped and a
    // fresh search decides.
    if (к.жила != null
        && !к.докопать(мир, who))
      к.бросить(мир, "докапывать нельзя");
    if (к.жила != null)
      return true;

    return к.найти(мир, who) != null;
  }

  @Override
  public void begin(BoryaEntity who) {
    // Clears every per-run field so that a previous run's target, walk or sets cannot carry over
    // into this one.
    кончил = false;
    шаг = MiningStep.ИДЁТ;
    цель = null;
    место = null;
    строя = false;
    бью = null;
    trip = -1;
    кМесту = null;
    сРуки = null;
    пешкомПослан = false;
    пешкомНет.clear();
    пешкомНетОткуда = null;
    смен = 0;
    шёлПешком = null;
    былТут.clear();
    заслон = null;
    послалВ = -1073741824;
    рука = null;
    if (!(who.method_37908() instanceof class_3218 мир)) {
      кончил = true;
      return;
    }
    Кирка к = who.кирка();
    // Building stays allowed for the whole run; end switches it back off.
    who.строить(true);
    // A vein already held by Кирка, for example one kept in claims, is resumed without calling
    // начать or marking the first dig again.
    if (к.жила == null) {
      var start = к.найти(мир, who);
      if (start == null || !к.начать(мир, who, start)) {
        кончил = true;
        return;
      }
      MineProgress.первоеКопаниеБыло();
    }
  }

  @Override
  public void tick(BoryaEntity who) {
    if (кончил)
      return;
    if (!(who.method_37908() instanceof class_3218 мир))
      return;
    Кирка к = who.кирка();
    // While speaking, mining does not advance and tiredness, distance and pickaxe checks are
    // skipped.
    if (шаг == MiningStep.ГОВОРИТ) {
      говорит(who);
      return;
    }

    var жила = к.жила;
    if (жила == null) {
      кончил = true;
      return;
    }
    жила.тиков++;

    boolean сам = к.сам();

    if (Tiredness.устал(who)) {
      if (!сам)
        Remark.сказать(who, Lines.ШАХТА_УСТАЛ, null);
      McFriend.LOGGER.info("Боря: добыча — устал посреди жилы, бросаю");
      к.бросить(мир, "устал");
      кончил = true;
      return;
    }

    // Consecutive ticks with no player within 24 blocks; 0 in self-run mode or when the player is
    // near. The limit is 20 * 30 = 600 ticks, so the vein is dropped on tick 601.
    жила.безТебя = сам ? 0 : (Кирка.ты(мир, who, 24.0) == null ? жила.безТебя + 1 : 0);
    if (жила.безТебя > 20 /* тиков в секунду */ * 30) {
      McFriend.LOGGER.info(
          "Боря: добыча — ты дальше {} бл, без тебя копаю уже 30 с, хватит; осталось блоков {}",
          24, к.осталось(мир));
      к.бросить(мир, "ты ушёл, 30 секунд");
      кончил = true;
      return;
    }

    // Leaves if the player has broken any block of this vein.
    if (жила.блоки.stream().anyMatch(б -> who.подЗемлёй().тыЛомалЖилу(б))) {
      McFriend.LOGGER.info("Боря: добыча — ты ломаешь эту жилу, ухожу");
      к.бросить(мир, "ты её ломаешь");
      кончил = true;
      return;
    }

    if (!Кирка.естьЧем(who, жила.руда())) {
      McFriend.LOGGER.info("Боря: добыча — кирки нет, жилу бросаю");
      к.бросить(мир, "кирки нет");
      кончил = true;
      return;
    }

    // A new target is needed when there is none or the block is no longer this ore. The old target
    // goes to следующий and all per-target approach state is reset.
    if (цель == null || !Кирка.рудаЛи(мир, цель, жила.какая)) {
      цель = к.следующий(мир, who, цель);
      место = null;
      строя = false;
      помех = 0;
      кЦелиС = who.field_6012;
      ближе = Double.MAX_VALUE;
      смен = 0;
      шёлПешком = null;
      былТут.clear();
      заслон = null;
      послалКуда = null;
      бью = null;
      if (цель == null) {
        McFriend.LOGGER.info("Боря: добыча — жила кончилась, добыл блоков {}", жила.добыто);
        к.докопал(мир);
        кончил = true;
        return;
      }
    }
    кЦели(who, мир, к);
  }

  /**
   * Checks run in a fixed order, and each branch that acts returns, so at most one action happens
   * per tick: hit, dig a shield or obstacle, give up, keep walking, or send a new walk.
   */
  private void кЦели(BoryaEntity who, class_3218 мир, Кирка к) {
    var b = цель;
    var стою = Кирка.гдеСтоит(мир, who);
    // Руду под собой бью, только если под ней можно стоять.
    boolean достаёт = who.method_24828()
        && Кирка.дотянется(мир, who, who.method_33571(), b)
        && (!b.equals(who.method_24515().method_10074()) || Кирка.можноПодСобой(мир, b));

    // In reach, but not within 2.5 blocks: tries a closer spot unless building or this ore is
    // already marked to hit from here (сРуки).
    if (достаёт && !строя && !b.equals(сРуки)
        && !Кирка.дотянется(мир, who, who.method_33571(), b, 2.5)) {
      // гдеВстать is cached per ore through местоДля, so it is not recomputed every tick.
      if (!b.equals(местоДля)) {
        место = Кирка.гдеВстать(мир, who, b);
        местоДля = b.method_10062();
      }
      // This closer spot already failed on foot from this very block, so hit from here instead of
      // retrying.
      if (место != null && who.method_24515().equals(пешкомНетОткуда)
          && пешкомНет.contains(место.method_10063())) {
        McFriend.LOGGER.info(
            "Боря: добыча — к месту поближе {} у {} пешком отсюда не дойти (уже искал), бью отсюда",
            место.method_23854(), b.method_23854());
        сРуки = b.method_10062();
      } else
        достаёт = место == null || !Кирка.близко(who, место, b) || стою.equals(место);
    }

    if (достаёт) {
      // Stops only a walk this task started, so someone else's walk is not cancelled.
      if (trip >= 0 && who.trip() == trip) {
        who.stop();
        trip = -1;
      }
      бить(who, мир, к, b);
      return;
    }
    бью = null;

    // The shield is dug only while the companion is on the ground with its eyes within 4.5 blocks
    // of the block box (squared distance under 20.25); otherwise it is forgotten.
    if (заслон != null) {
      if (who.method_24828() && new class_238(заслон).method_49271(who.method_33571()) <= 4.5 * 4.5) {
        кЦелиС = who.field_6012;
        if (Burrow.выкопать(who, мир, заслон, this)) {
          помех++;
          McFriend.LOGGER.info(
              "Боря: добыча — руду {} с моей стороны закрывал блок {}: выбил его ({} из {})",
              b.method_23854(), заслон.method_23854(), помех, ПОМЕХ);
          заслон = null;
          место = null;
          строя = false;
          местоДля = null;
        }
        return;
      }
      заслон = null;
    }

    // Up to ПОМЕХ blocks between the companion and an out-of-reach ore are dug out, one per call.
    if (who.method_24828() && помех < ПОМЕХ
        && !Кирка.дотянется(мир, who, who.method_33571(), b)) {
      var block = Кирка.помеха(мир, who, b);
      if (block != null) {
        if (trip >= 0 && who.trip() == trip) {
          who.stop();
          trip = -1;
        }
        кЦелиС = who.field_6012;
        if (Burrow.выкопать(who, мир, block, this)) {
          помех++;
          место = null;
          строя = false;
          местоДля = null;
          McFriend.LOGGER.info("Боря: добыча — руду {} закрывал блок {}: выкопал его ({} из {})",
              b.method_23854(), block.method_23854(), помех, ПОМЕХ);
        }
        return;
      }
    }

    // Measures to the spot if there is one, otherwise to the ore block's center.
    var g = Math.sqrt(who.method_5707(class_243.method_24953(место != null ? место : b)));
    if (g < ближе - 0.5) {
      ближе = g;
      кЦелиС = who.field_6012;
    }
    if (trip >= 0 && who.trip() == trip && who.цельХода() != null
        && !who.ищетДорогу() && былТут.add(who.method_24515().method_10063()))
      кЦелиС = who.field_6012;
    // More than ДОЙТИ (240) ticks, 12 seconds, without progress: the block is marked with
    // недостать and the target is dropped.
    if (who.field_6012 - кЦелиС > ДОЙТИ) {
      McFriend.LOGGER.info("Боря: добыча — до {} не добраться за {} с, этот блок пока не трогаю",
          b.method_23854(), 240 / 20);
      к.недостать(мир, b);
      цель = null;
      return;
    }

    // Uses where the eyes will be after landing, so a mid-air position does not give a false
    // in-reach or out-of-reach result.
    var глаза = стоя(мир, who);
    boolean отсюда = Кирка.дотянется(мир, who, глаза.глаза(), b)
        && (!b.equals(глаза.опора()) || Кирка.можноПодСобой(мир, b));
    // On our walk to a close spot and not there yet: if reachable now and the walk was not on foot
    // only, it stops and clears the throttle; if the route gave up, it hits from here.
    if (место != null && место.equals(кМесту) && trip >= 0 && who.trip() == trip
        && Кирка.близко(who, место, b) && !стою.equals(место)) {
      if (отсюда && !пешкомПослан) {
        who.stop();
        trip = -1;
        послалВ = -1073741824;
      } else {
        if (who.ищетДорогу())
          return;
        if (!who.getRoute().reached() && who.method_24828() && отсюда) {
          McFriend.LOGGER.info(
              "Боря: добыча — к месту вплотную {} у {} не пройти ({}), бью отсюда",
              место.method_23854(), b.method_23854(), who.getRoute().why());
          сРуки = b.method_10062();
          return;
        }
      }
    }

    // An on-foot walk to this spot ended (trip id changed) without arriving, so the spot is
    // recorded as unreachable on foot from the current block.
    if (!строя && пешкомПослан && место != null && место.equals(послалКуда)
        && trip >= 0 && who.trip() != trip && !who.ищетДорогу() && who.method_24828() && отсюда
        && !стою.equals(место)) {
      McFriend.LOGGER.info(
          "Боря: добыча — к месту поближе {} у {} пешком не дойти ({}), бью отсюда",
          место.method_23854(), b.method_23854(), who.getRoute().why());
      if (!who.method_24515().equals(пешкомНетОткуда)) {
        пешкомНет.clear();
        пешкомНетОткуда = who.method_24515().method_10062();
      }
      пешкомНет.add(место.method_10063());
      сРуки = b.method_10062();
      trip = -1;
      return;
    }

    if (!строя && смен >= СМЕН && отсюда && who.method_24828()) {
      McFriend.LOGGER.info("Боря: добыча — к {} подходил то пешком, то с копанием ({} смены): "
          + "не мечусь, бью отсюда; я в {}",
          b.method_23854(), смен, who.method_24515().method_23854());
      if (trip >= 0 && who.trip() == trip)
        who.stop();
      сРуки = b.method_10062();
      trip = -1;
      return;
    }

    // Still on our walk to the same spot in the same mode; the mode matches when пешкомПослан
    // equals the current reach result.
    if (место != null && место.equals(послалКуда) && trip >= 0 && who.trip() == trip
        && who.цельХода() != null && (строя || пешкомПослан == отсюда))
      return;
    // A building walk ended without arriving, so the spot is marked bad and a new one is sought.
    if (строя && место != null && место.equals(послалКуда) && trip >= 0
        && who.trip() != trip && !who.ищетДорогу() && who.method_24828() && !стою.equals(место)) {
      McFriend.LOGGER.info("Боря: добыча — к точке {} у {} ходок не довёл ({}), беру другую",
          место.method_23854(), b.method_23854(), who.getRoute().why());
      к.плохоеМесто(место);
      место = null;
      строя = false;
      послалКуда = null;
      trip = -1;
    }

    // Falling onto the ore itself with it in reach from the landing point: it waits to land.
    if (место == null && !who.method_24828() && !who.method_5799() && b.equals(глаза.опора())
        && отсюда)
      return;
    // At most one new send every ПЕРЕПОСЛАТЬ ticks; every fallback below is throttled by this.
    if (who.field_6012 - послалВ < ПЕРЕПОСЛАТЬ)
      return;
    послалВ = who.field_6012;

    // Fallback chain: a stand spot, then a spot to build toward, then the lava check, a spot
    // without line of sight, a shielding block, and finally deferral.
    if (место == null) {
      место = Кирка.гдеВстать(мир, who, b);
      строя = false;
    }
    if (место == null) {
      место = Кирка.гдеСтроить(мир, who, b);
      строя = место != null;
      if (строя) {
        McFriend.LOGGER.info(
            "Боря: добыча — готового места у {} нет: строю к точке {}, я в {}, блоков {}",
            b.method_23854(), место.method_23854(), who.method_24515().method_23854(),
            Burrow.блоков(who));
      }
    }
    if (место == null && Кирка.местоУЛавы(мир, who, b)) {
      McFriend.LOGGER.info(
          "Боря: добыча — у {} встать можно только ближе трёх клеток к лаве: не беру, мимо; я в {}",
          b.method_23854(), who.method_24515().method_23854());
      к.уЛавы(мир, b);
      цель = null;
      return;
    }

    if (место == null && помех < ПОМЕХ) {
      var стоичем = Кирка.гдеВстатьБезЛуча(мир, who, b);
      if (стоичем != null && !стою.equals(стоичем)) {
        место = стоичем;
        местоДля = b.method_10062();
        return;
      }
    }

    if (место == null && who.method_24828() && помех < ПОМЕХ) {
      var черпает = Кирка.заслон(мир, who, b);
      if (черпает != null) {
        if (trip >= 0 && who.trip() == trip) {
          who.stop();
          trip = -1;
        }
        McFriend.LOGGER.info(
            "Боря: добыча — к {} ни встать, ни построить, а с моей стороны её закрывает {}: выбиваю его, я в {}",
            b.method_23854(), черпает.method_23854(), who.method_24515().method_23854());
        заслон = черпает;
        кЦелиС = who.field_6012;
        return;
      }
    }

    if (место == null) {
      McFriend.LOGGER.info("Боря: добыча — к {} ни встать, ни построить ({}): пока откладываю",
          b.method_23854(),
          who.естьЧемСтроить() ? "точки рядом нет" : "строить нечем");
      к.отложить(b);
      цель = null;
      return;
    }
    // Already standing on the chosen spot yet the ore is still not reachable, so the spot is
    // useless.
    if (стою.equals(место) && who.method_24828()) {
      к.плохоеМесто(место);
      место = null;
      строя = false;
      return;
    }

    boolean послал;
    // Building uses an exact destination with on-foot mode off; dig-behind-blocks is enabled only
    // in self-run mode.
    if (строя) {
      who.пешком(false);
      пешкомПослан = false;
      if (к.сам()) {
        who.копатьЗаБлоками(true);
        копаетКРуде = true;
      }
      послал = who.sendToExact(место);
    } else {
      // Each flip of mode counts once. For example, foot, dig, foot gives смен 2, which stops the
      // back-and-forth on the next pass.
      if (шёлПешком != null && шёлПешком != отсюда)
        смен++;
      шёлПешком = отсюда;
      who.пешком(отсюда);
      пешкомПослан = отсюда;

      if (к.сам()) {
        who.копатьЗаБлоками(!отсюда);
        копаетКРуде = true;
      }
      послал = who.sendTo(место);
    }
    // A failed send marks the spot bad and clears the cache, so the next allowed send picks
    // another spot.
    if (послал) {
      trip = who.trip();
      кМесту = место;
      послалКуда = место;
    } else {
      к.плохоеМесто(место);
      место = null;
      строя = false;
      местоДля = null;
    }
  }

  /**
   * Predicted eye position and the block that will be stood on.
   */
  private record StandPosition(class_243 глаза, class_2338 опора) {}

  /** Где будут глаза и опора, когда встану: в воздухе ищу, на что опущусь. */
  private static StandPosition стоя(class_3218 мир, BoryaEntity who) {
    // In the air, scans down through five blocks for the first collision shape whose top is at or
    // below the feet, with 0.01 tolerance. The eyes are that top plus who.method_5751(). If none
    // is found, it falls back to the current eyes and the block below.
    if (!who.method_24828()) {
      class_2338 bp = who.method_24515();

      for (int d = 0; d <= 4; ++d) {
        class_265 shape = мир.method_8320(bp).method_26220(мир, bp);
        if (!shape.method_1110()) {
          double top = bp.method_10264() + shape.method_1105(class_2350.class_2351.field_11052);
          if (top <= who.method_23318() + 0.01) {
            return new StandPosition(new class_243(who.method_23317(), top + who.method_5751(),
                who.method_23321()), bp);
          }
        }
        bp = bp.method_10074();
      }
    }

    return new StandPosition(who.method_33571(), who.method_24515().method_10074());
  }

  /** Бьёт блок руды, пока он не сломается, и считает добычу. */
  private void бить(BoryaEntity who, class_3218 мир, Кирка к, class_2338 цель) {
    var жила = к.жила;
    // The player within 64 blocks; if that player stands on the target, it is marked unreachable
    // rather than broken.
    class_1657 owner = Кирка.ты(мир, who, 64.0);
    if (Кирка.подТобой(owner, цель)) {
      к.недостать(мир, цель);
      this.цель = null;
      return;
    }

    // Ore directly underfoot is hit only if можноПодСобой allows it; otherwise it is deferred.
    if (цель.equals(who.method_24515().method_10074())) {
      if (!Кирка.можноПодСобой(мир, цель)) {
        McFriend.LOGGER.info(
            "Боря: добыча — руда {} под ногами, а под ней лава или пусто: не бью, пока стою на ней",
            цель.method_23854());
        к.отложить(цель);
        this.цель = null;
        return;
      }
      if (!цель.equals(бью)) {
        McFriend.LOGGER.info(
            "Боря: добыча — руда {} под ногами: бью под собой, опущусь на её место; я в {}",
            цель.method_23854(), who.method_24515().method_23854());
      }
    }

    var state = зажечь(мир, цель, мир.method_8320(цель));

    // New block: progress, swing counter and start tick are reset and a tool is chosen.
    // другойКиркой is true only during the инструментДля call.
    if (!цель.equals(бью)) {
      бью = цель;
      сделано = 0.0;
      взмах = 0;
      бьюС = who.field_6012;
      к.другойКиркой = Кирка.хозяйкинаНеБерёт(who, state);
      who.инструментДля(state);
      к.другойКиркой = false;
    }

    var кирка = who.method_6047();
    // If the held stack fails method_7951 for this state, it stops hitting; the next tick starts
    // this block over.
    if (!кирка.method_7951(state)) {
      бью = null;
      return;
    }

    class_243 c = class_243.method_24953(цель);
    Gaze.глазами(who, c);
    who.копаетДелом();
    // Swing, sound and particles happen on the first tick of a block and then every ВЗМАХ ticks.
    if (взмах++ % ВЗМАХ == 0) {
      who.method_6104(class_1268.field_5808);
      class_2498 звук = state.method_26231();
      мир.method_8396(null, цель, звук.method_10596(), class_3419.field_15245,
          (звук.method_10597() + 1.0F) / 8.0F, звук.method_10599() * 0.5F);
      мир.method_14199(new class_2388(class_2398.field_11217, state),
          c.field_1352, c.field_1351, c.field_1350, 6, 0.3, 0.3, 0.3, 0.02);
      if (state.method_26204() instanceof class_2449) {
        мир.method_14199(class_2390.field_11188,
            c.field_1352, c.field_1351, c.field_1350, 8, 0.45, 0.45, 0.45, 0.0);
      }
    }
    // Break time is at least one tick, and each call adds 1/тиков. For 4 ticks: 0.25, 0.5, 0.75
    // show crack stages 2, 5, 7, and the fourth call reaches 1.0 and breaks the block.
    double тиков = Math.max(1.0, Breaking.ticksКакНаЗемле(мир, цель, state, who));
    сделано += 1.0 / тиков;
    мир.method_8517(who.method_5628(), цель, Math.min(9, (int) (сделано * 10)));
    if (сделано < 1.0)
      return;

    мир.method_8517(who.method_5628(), цель, -1);
    бью = null;

    boolean хозяйкина = КиркаХозяйки.она(кирка);
    // Ore items held before the break, diffed afterwards to find what this block actually gave.
    Map<class_1792, Integer> что = Кирка.рудноеУНего(who);

    int удача = MineProgress.удача();
    // The luck level indexes УДАЧА directly, so levels 1 to 3 give chances 0.25, 1/3 and 0.5. The
    // extra drops spawn before the normal break adds its own.
    if (удача > 0 && who.method_59922().method_43058() < УДАЧА[удача]) {
      for (class_1799 stack : class_2248.method_9609(state, мир, цель, null, who, class_1799.field_8037))
        class_2248.method_9577(мир, цель, stack);
      мир.method_14199(class_2398.field_11211, c.field_1352, c.field_1351, c.field_1350,
          14, 0.45, 0.45, 0.45, 0.0);
      двойных++;
      McFriend.LOGGER.info("Боря: удача {} — двойная добыча в {}", удача, цель.method_23854());
    }
    мир.method_8651(цель, true, who);
    who.подобрать(цель);
    жила.добыто++;

    // Выбитый пол своего хода чиню, когда жила кончится.
    if (к.сам() && who.свояШахта().пол(цель)) {
      к.полВыбит.add(цель.method_10062());
      McFriend.LOGGER.info("Боря: добыча — руда {} была полом моего хода: выбил, пол починю, когда кончу жилу",
          цель.method_23854());
    }

    // Only a damageable pickaxe loses one point per block.
    if (кирка.method_7963()) {
      кирка.method_7970(1, who, class_1304.field_6173);
    }

    // Items gained since the snapshot, including luck extras, are credited to the vein through
    // добыл.
    Map<class_1792, Integer> now = Кирка.рудноеУНего(who);
    Set<class_1792> новых = new HashSet<>();
    for (var e : now.entrySet()) {
      int made = e.getValue() - что.getOrDefault(e.getKey(), 0);
      if (made > 0) {
        к.добыл(e.getKey(), made);
        новых.add(e.getKey());
      }
    }

    // A positive level means a new level was reached; it is added to the log line.
    int уровень = MineProgress.добавитьОпыт(вес(жила.какая));
    McFriend.LOGGER.info(
        "Боря: добыча — выкопал {} в {} за {} тиков (как ты: {}), +{} опыта ({} из {}{}), кирка: {}, {}, стоял в {} бл",
        жила.какая.метка, цель.method_23854(), who.field_6012 - бьюС,
        (int) Math.ceil(тиков), вес(жила.какая), MineProgress.опыт(), MineProgress.нужноОпыта(),
        уровень > 0 ? ", уровень " + уровень : "",
        кирка.method_7960() ? "сломалась" : кирка.method_7936() - кирка.method_7919() + " осталось",
        КиркаХозяйки.она(кирка) ? "хозяйки" : (кирка.method_7960() ? "-"
            : class_7923.field_41178.method_10221(кирка.method_7909()).method_12832()),
        String.format(Locale.ROOT, "%.1f", стоялВ = Math.sqrt(
            new class_238(цель).method_49271(who.method_33571()))));

    // Self-run mode counts the block toward the trip and skips all remarks.
    if (к.сам()) {
      СамВШахту.вСчётПохода(who, цель, жила.какая);
      return;
    }

    // Первую находку каждого вида показываю.
    for (FirstFindMilestone milestone : ПЕРВЫЕ) {
      // Only item kinds gained by this very break are considered.
      if (!новых.contains(milestone.кусок()))
        continue;
      if (!milestone.была().getAsBoolean()) {
        milestone.сказана().run();
        показать(who, new class_1799(milestone.кусок()), milestone.вид());
        return;
      }
    }

    // Warns once about the owner's pickaxe with 5 or fewer uses left, guarded by трещалаСказал on
    // Кирка.
    if (хозяйкина && !кирка.method_7960() && КиркаХозяйки.осталось(кирка) <= 5 && !к.трещалаСказал) {
      к.трещалаСказал = true;
      показать(who, кирка, Lines.ШАХТА_КИРКА_ТРЕЩИТ);
    }
  }

  /**
   * Берёт вещь в левую руку, смотрит на неё и говорит реплику.
   */
  private void показать(BoryaEntity who, class_1799 вещь, class_2960 вид) {
    // Moves the main-hand item into the bag: the hand is emptied if everything fit, or set to the
    // remainder if only part did.
    var inHand = who.method_6047();
    if (!inHand.method_7960() && who.bag() instanceof class_1277 мешок) {
      var spare = мешок.method_5491(inHand.method_7972());
      if (spare.method_7960())
        who.method_6122(class_1268.field_5808, class_1799.field_8037);
      else if (spare.method_7947() != inHand.method_7947()) {
        who.method_6122(class_1268.field_5808, spare);
      }
    }

    // Frees the off hand by stowing its item, puts back what did not fit, and places one copy of
    // the item only if the hand ended up empty.
    who.stop();
    var off = who.method_6079();
    if (!off.method_7960()) {
      var остаток = who.stow(off);
      who.method_5673(class_1304.field_6171, остаток);
    }
    if (who.method_6079().method_7960()) {
      who.method_5673(class_1304.field_6171, вещь.method_46651(1));
      who.method_5946(class_1304.field_6171, 0.0F);
      who.кирка().показано = вещь.method_7909();
    }
    who.показывать(true);

    // Looks at the hand and switches to ГОВОРИТ; if the remark is not spoken, the showing is
    // undone at once.
    рука = LearnMiningTask.гдеРука(who);
    who.eyes().смотреть(рука, false);
    шаг = MiningStep.ГОВОРИТ;
    if (!Remark.сказать(who, вид, this))
      убратьПоказ(who);
  }

  /**
   * Keeps looking every tick and ends the showing once the bubble no longer belongs to this task.
   */
  private void говорит(BoryaEntity who) {
    if (рука != null)
      who.eyes().смотреть(рука, false);
    if (!who.bubble().моя(this))
      убратьПоказ(who);
  }

  /**
   * Restores the right tool for the vein's ore, if a vein is still held, before mining resumes.
   */
  private void убратьПоказ(BoryaEntity who) {
    Кирка.убратьПоказ(who);
    if (who.кирка().жила != null)
      who.инструментДля(who.кирка().жила.руда());
    if (рука != null)
      Gaze.отпустить(who, рука);
    рука = null;
    шаг = MiningStep.ИДЁТ;
  }

  @Override
  public boolean done(BoryaEntity who) {
    return кончил;
  }

  @Override
  public void end(BoryaEntity who) {
    if (trip >= 0 && who.trip() == trip)
      who.stop();
    // Clears the crack overlay on a half-broken block so it does not stay shown.
    if (бью != null && who.method_37908() instanceof class_3218 мир)
      мир.method_8517(who.method_5628(), бью, -1);
    Кирка.убратьПоказ(who);
    if (рука != null)
      Gaze.отпустить(who, рука);
    who.строить(false);
    who.пешком(false);
    if (копаетКРуде) {
      who.копатьЗаБлоками(false);
      копаетКРуде = false;
    }
    цель = null;
    место = null;
    строя = false;
    бью = null;
    рука = null;
    trip = -1;
  }
}
