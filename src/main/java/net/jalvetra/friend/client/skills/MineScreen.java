/*
 * Client screen for the mine skill tree. It lays out ten nodes in five columns divided by four
 * chain walls with locks, animates the window opening, the taking of a node and the unlocking of
 * walls, and runs a small rope simulation for four lanterns that can be dragged. Every frame the
 * render method recomputes the layout, advances clock(), which runs at most one phase at a time
 * (opening, then taking, then unlocking), and stepLamps(), then draws background() and scene()
 * under a pose measured in window points. Real progress lives in MineProgress. The screen keeps
 * its own shownWalls and shownNodes, which lag behind that progress so that each newly reachable
 * wall or node is revealed by an animation, and it saves them through запомнитьПоказ(). Mouse
 * input acts only once opening and unlocking are over: a press tries a lantern first, then a node.
 */
package net.jalvetra.friend.client.skills;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.skills.MineProgress;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1041;
import net.minecraft.class_1058;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_276;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_6367;
import net.minecraft.class_757;
import net.minecraft.class_7833;
import net.minecraft.class_8002;
import net.minecraft.class_8658;
import net.minecraft.class_8690;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Окно навыков шахты: узлы с кирками и находками, стены с замками между столбцами,
 * подсказки к узлам и фонари на цепях, которые можно раскачивать мышью.
 */
@Environment(EnvType.CLIENT)
public class MineScreen extends class_437 {
  /**
   * The window is ОШ x ОВ points (376 x 250), and F is the frame border that insets the interior
   * on every side, which leaves 352 x 226, the values of IW and IH.
   */
  static final int ОШ = 376, ОВ = 250, F = 12;
  /**
   * Nodes sit on a grid whose columns are КОЛ points wide and whose rows are ШАГ apart; ШП is the
   * header height, used to clip the rails and to place the brackets and side lanterns.
   */
  static final int ШП = 40, КОЛ = 70, ШАГ = 46;
  /**
   * ВЕРХ and НИЗ bound the steps area vertically (52 to 238); ДХ shifts the columns, so the seam
   * of wall с is at ДХ + с*КОЛ, for example 83 for wall 1 and 293 for wall 4.
   */
  static final int IW = 352, IH = 226, ЗАПАС = 128, ВЕРХ = 52, ДХ = 13, НИЗ = 238;
  /**
   * Brackets and side lanterns are skipped whenever they would come within УГОЛОК (30) points of a
   * corner.
   */
  static final int ТАБЛ_Ш = 144, ТАБЛ_В = 26, УГОЛОК = 30;
  /**
   * Half of СКОБА (3 after integer division) centres each bracket on its line; ВЫСТУП_ВЕРХ lowers
   * the top lantern pivots and ПОЛКА places the lower ledge below the interior top.
   */
  static final int СЖАТО = 14, ЦЕПЬ_ПОДНЯТА = 16, СКОБА = 7, ВЫСТУП_ВЕРХ = 6, ПОЛКА = 25;
  /** Рельсы в шапке: зазор сверху, поле тени, центр от края окна. */
  static final int РЕЛЬСЫ_СВЕРХУ = 4, РЕЛЬСЫ_ПОЛЕ = 4, РЕЛЬСЫ_ОТ_КРАЯ = 74;
  static final double РЕЛЬСЫ_ТЕНЬ_ДХ = 1;
  /**
   * These are exactly half of ОШ and ОВ: the opening animation grows the half-sizes toward them,
   * so the window counts as full when both are reached.
   */
  static final float CX = 188, CY = 125;

  /**
   * Each mine texture id is built once per name and reused; fightTexture below builds a fresh id
   * on every call, but it is only called from static fields.
   */
  private static final Map<String, class_2960> textureCache = new HashMap<>();
  private static class_2960 texture(String имя) {
    return textureCache.computeIfAbsent(имя,
        и -> McFriend.id("textures/gui/skills/mine/" + и + ".png"));
  }
  private static class_2960 fightTexture(String имя) {
    return McFriend.id("textures/gui/skills/fight/" + имя + ".png");
  }
  static final class_2960 РАМКА = texture("frame");
  static final class_2960 РАМКА_ШИРЕ = texture("frame_wide");
  static final class_2960 ТАБЛ = texture("plaque");
  static final class_2960 ТАБЛ_БУКВЫ = texture("plaque_letters");
  static final class_2960 ТАБЛ_ТЕНЬ = texture("plaque_shadow");
  static final class_2960 ШАПКА = texture("header");
  static final class_2960 СТУПЕНИ = texture("steps");
  static final class_2960 ТЕНЬ_ОКНА = texture("window_shadow");
  static final class_2960 СКОБА_СТОЙКА = texture("bracket_post");
  static final class_2960 СКОБА_БАЛКА = texture("bracket_beam");
  static final class_2960 РЕЛЬСЫ_Л = texture("rails_left");
  static final class_2960 РЕЛЬСЫ_П = texture("rails_right");
  static final class_2960 ТЕНЬ_РЕЛЬСОВ_Л = texture("rails_shadow_left");
  static final class_2960 ТЕНЬ_РЕЛЬСОВ_П = texture("rails_shadow_right");
  static final class_2960 ВЫСТУП_НИЗ = texture("ledge_low");
  static final class_2960 ВЫСТУП_ДОСКА = texture("ledge_top");
  static final class_2960 ФОНАРЬ = texture("lantern");
  static final class_2960 РУЧКА = texture("lantern_handle");
  static final class_2960 КОРПУС = texture("lantern_body");
  static final class_2960 КРЮК_Л = texture("hook_left");
  static final class_2960 КРЮК_П = texture("hook_right");
  static final class_2960 ЗВЕНО = texture("chain_link");
  static final class_2960 РЕБРО = texture("chain_edge");
  static final class_2960 СВЕТ = texture("lantern_light");
  static final class_2960 ЯДРО = texture("lantern_core");
  static final class_2960 ЦЕПЬ = fightTexture("chain");
  static final class_2960 ТРОЛЛЬ = fightTexture("troll");
  static final class_2960 ЗАТЕМНЕНИЕ = fightTexture("backdrop");
  static final class_2960 ЗАМОК_НОЛЬ = fightTexture("lock_wall_0");
  private static final class_2960[] УГОЛКИ = {
      texture("corner_tl"), texture("corner_tr"), texture("corner_bl"), texture("corner_br")
  };
  /**
   * Vanilla GUI sprites; they are drawn through the GUI atlas by drawSprite and drawSpriteLeft,
   * not as standalone textures.
   */
  private static final class_2960 ЗАМОК = class_2960.method_60656("container/cartography_table/locked");
  private static final class_2960 ТЕНЬ_КРУЖКА = McFriend.id("skills/branch_shadow");
  private static final class_2960 ОПЫТ_ФОН = class_2960.method_60656("hud/experience_bar_background");
  private static final class_2960 ОПЫТ = class_2960.method_60656("hud/experience_bar_progress");
  /**
   * Pixel size of the window shadow texture, which is drawn over the window area plus 20 points of
   * margin on each side.
   */
  private static final int ТЕНЬ_Ш = 832, ТЕНЬ_В = 580;

  /** Дополнительный значок в веере узла и его угол поворота. */
  @Environment(EnvType.CLIENT)
  record Веер(String значок, float угол) {}

  /** Узел навыка: место в сетке, значок и тексты подсказки. */
  @Environment(EnvType.CLIENT)
  record Узел(String id, int ряд, int ст, String значок, int sx, int sy, float рукX, float рукY,
      List<Веер> веер, String нужен, String имя, String шутка, String даёт) {
    /** Центр узла в точках окна. */
    float cx() {
      // Column 1 is centred at 13 + 70 - 35 = 48 and each further column adds 70, so column 5 is
      // at 328.
      return ДХ + ст * КОЛ - КОЛ / 2f;
    }
    float cy() {
      // Row 0 is at 75 and each row adds ШАГ, so rows 1 and 2 are at 121 and 167.
      return 75f + ряд * ШАГ;
    }
  }

  /**
   * All pickaxes sit in row 1; the (-1, -2) icon shift and the (-11, 13) hand point set where the
   * icon pivots when инструменты rotates it with its fan.
   */
  private static Узел pickaxeNode(String id, int ст, String значок,
      List<Веер> веер, String имя, String шутка, String даёт) {
    return new Узел(id, 1, ст, значок, -1, -2, -11, 13, веер, null, имя, шутка, даёт);
  }

  private static Узел itemNode(String id, int ряд, int ст, String значок,
      String имя, String шутка, String даёт) {
    return itemNode(id, ряд, ст, значок, null, имя, шутка, даёт);
  }

  /** Узел, который открывается после узла {@code нужен}, а не после соседа по ряду. */
  private static Узел itemNode(String id, int ряд, int ст, String значок, String нужен,
      String имя, String шутка, String даёт) {
    // Item nodes get no icon shift and no fan, and they pivot around (0, 13).
    return new Узел(id, ряд, ст, значок, 0, 0, 0, 13, List.of(), нужен, имя, шутка, даёт);
  }

  /**
   * Pickaxes fill row 1 across all five columns, luck runs along row 0 from column 3 to 5, and row
   * 2 holds columns 3 and 4; сам reaches back to к3 through нужен, and находки follows сам by the
   * row rule.
   */
  static final List<Узел> УЗЛЫ = List.of(
      pickaxeNode("к1", 1, "wooden_pickaxe", List.of(),
          "Деревянная кирка",
          "Старая кирка ведьмы так и лежала у Бори без дела. Боря посмотрел, как ты копаешь, и решил попробовать сам!",
          "Боря научится пользоваться деревянной киркой."),
      pickaxeNode("к2", 2, "stone_pickaxe", List.of(new Веер("golden_pickaxe", -32)),
          "Каменная и золотая кирка",
          "Каменная кирка крепче старой и берёт уже железо! Золотая копает быстрее всех, но ломается почти сразу.",
          "Боря научится пользоваться каменной и золотой киркой."),
      pickaxeNode("к3", 3, "iron_pickaxe", List.of(),
          "Железная кирка",
          "Настоящая кирка шахтёра! С ней Боре по силам и золото, и алмазы. Главное, не кричать от радости на всю пещеру, когда увидишь эти самые алмазы.",
          "Боря научится пользоваться железной киркой."),
      pickaxeNode("к4", 4, "diamond_pickaxe", List.of(),
          "Алмазная кирка",
          "Кирка из алмазов, чтобы добывать алмазы! Боря так и не понял, как это работает. Но копать ей одно удовольствие.",
          "Боря научится пользоваться алмазной киркой."),
      pickaxeNode("к5", 5, "netherite_pickaxe", List.of(),
          "Незеритовая кирка",
          "Самая крепкая кирка на свете, её не берёт даже лава! Сам Боря такую никогда не скрафтит. Только если ты подаришь.",
          "Боря научится пользоваться незеритовой киркой."),
      itemNode("сам", 2, 3, "lantern", "к3",
          "Сам ходит в шахту",
          "Боря больше не боится темноты! Теперь он сам ходит в шахту, когда ему нужна руда. Или когда ты очень попросишь.",
          "Боря научится ходить в шахту без тебя, сам или по твоей просьбе."),
      itemNode("удача1", 0, 3, "rabbit_foot", "Удача I",
          "Зачарование «Удача» на Борю почему-то не работает. Но Боря кот, поэтому у него есть своя удача. Не спрашивай, как это работает.",
          "Боря научится иногда добывать с блока больше руды."),
      itemNode("удача2", 0, 4, "rabbit_foot", "Удача II",
          "Удача Бори растёт! Руда будто сама просится к нему в лапы.",
          "Боря будет чаще добывать с блока больше руды."),
      itemNode("удача3", 0, 5, "rabbit_foot", "Удача III",
          "Самый везучий кот во всей шахте! Руда у него выпадает двойной так часто, что Боря перестал удивляться.",
          "Боря будет ещё чаще добывать с блока больше руды."),
      itemNode("находки", 2, 4, "enchanted_book", "Находки",
          "Все коты носят друзьям подарки. Только Боря вместо мышей тащит из шахты кое-что поинтереснее!",
          "Боря научится приносить из шахты находки: зачарованные книги, золотые яблоки и пластинки."));

  /** Ряды, узлы которых не связаны с соседями по ряду. */
  private static final Set<Integer> noLinkRows = Set.of(3);

  /**
   * Only the first pickaxe matches. It cannot be taken by a click, and instead gets a one-time
   * flash once MineProgress reports it taken.
   */
  private static boolean isPickaxe(Узел n) {
    return "к1".equals(n.id());
  }

  private static Узел nodeById(String id) {
    // This is a linear scan over the fixed node list and returns null for an id that is not in it.
    for (Узел n : УЗЛЫ) {
      if (n.id().equals(id)) {
        return n;
      }
    }
    return null;
  }

  /** Вид узла: взят, можно взять или закрыт. */
  @Environment(EnvType.CLIENT)
  enum Вид { ЕСТЬ, МОЖНО, НЕТ }

  /** Узел, который надо взять перед этим, или null, если такого нет. */
  private static Узел предыдущий(Узел n) {
    // An explicit нужен overrides the row rule, so сам (row 2, column 3) depends on к3 instead of
    // a row-2 neighbour.
    if (n.нужен() != null) {
      return nodeById(n.нужен());
    }
    // Rows listed in noLinkRows have no implicit predecessor, so their nodes depend only on walls.
    if (noLinkRows.contains(n.ряд())) {
      return null;
    }
    // Otherwise the predecessor is the node one column to the left in the same row: удача2 depends
    // on удача1, while удача1 has nothing in column 2 of row 0 and depends only on walls.
    for (Узел m : УЗЛЫ) {
      if (m.ряд() == n.ряд() && m.ст() == n.ст() - 1) {
        return m;
      }
    }
    return null;
  }

  /** Предыдущий узел взят или его нет. */
  private static boolean толькоСтенка(Узел n) {
    Узел п = предыдущий(n);
    return п == null || MineProgress.взят(п.id());
  }

  /**
   * Taken nodes are counted across every row, up to and including column ст, so pickaxes, luck and
   * row-2 nodes all count toward the same wall.
   */
  private static int takenUpTo(int ст) {
    int k = 0;
    for (Узел n : УЗЛЫ) {
      if (n.ст() <= ст && MineProgress.взят(n.id())) {
        k++;
      }
    }
    return k;
  }
  /** Сколько ещё узлов нужно взять, чтобы открылась стена после столбца {@code после}. */
  private static int wallsLeft(int после) {
    // НУЖНО is indexed from 0, so после must be 1 to 4. Example: if НУЖНО[1] is 5 and four nodes
    // in columns 1 and 2 are taken, wall 2 still needs 1; the max keeps extra takes from showing a
    // negative count.
    return Math.max(0, MineProgress.НУЖНО[после - 1] - takenUpTo(после));
  }
  private static boolean wallOpen(int после) {
    return wallsLeft(после) == 0;
  }
  /** Узел не взят, все стены перед ним открыты и предыдущий взят. */
  private static boolean доступен(Узел n) {
    // A taken node is never available, which keeps nextUnlock from queueing it again.
    if (MineProgress.взят(n.id())) {
      return false;
    }
    // Every wall to the left must be open by the progress rule; whether it has been shown open
    // does not matter here.
    for (int с = 1; с < n.ст(); с++) {
      if (!wallOpen(с)) {
        return false;
      }
    }
    return толькоСтенка(n);
  }

  // Что уже показано игроку: открытые стены и узлы.
  private final Set<Integer> shownWalls = new HashSet<>();
  /**
   * Both sets lag behind MineProgress: вид() and wallClosed() read them, so a node that has just
   * become available keeps its lock until an unlock animation adds its id here.
   */
  private final Set<String> shownNodes = new HashSet<>();
  /** Кирка взята, но её вспышку ещё не показывали. */
  private boolean pickaxeFlash;
  /**
   * Opening timeline in milliseconds from openedAt. The backdrop fades over 0-300 and the plaque
   * pops at 250 for 420. The steps start at 330, one column every 70, 180 each. Rings start at
   * 420, plus 80 per column and 30 per row, and each pops over 600. ПЕРЕЛЁТ is the overshoot of
   * the window growth, and УПРУГОСТЬ and ПЕРИОД are the elastic parameters.
   */
  private static final double ФОН_МС = 300, УГОЛКИ_МС = 320, ПЕРЕЛЁТ = 1.4,
      ТАБЛ_С = 250, ТАБЛ_МС = 420,
      СТУП_С = 330, СТУП_МЕЖДУ = 70, СТУП_МС = 180,
      КРУЖКИ_С = 420, КРУЖКИ_МЕЖДУ = 80, РЯДЫ_МЕЖДУ = 30, КРУЖКИ_МС = 600,
      УПРУГОСТЬ = 1.25, ПЕРИОД = 0.8;
  /**
   * Volumes of the corner, plaque, ring and lock sounds; the lock volume is also halved or scaled
   * for node locks in звукиОтпирания.
   */
  private static final double ГРОМ_УГОЛКИ = 0.25, ГРОМ_ТАБЛ = 0.25, ГРОМ_КРУЖКИ = 0.10,
      ГРОМ_ЗАМОК = 0.25;
  /**
   * Unlock timeline in milliseconds from unlock.t0. The wall lock shakes for 0-450 and then
   * shatters, with shards flying for 900. The chain rises from 530 over 900 and the column
   * lightens from 750 over 400. Nodes behind the wall start breaking at 1150, 300 apart; without a
   * wall they start at 150, 150 apart.
   */
  private static final double ТРЯСКА_МС = 450, ТРЯСКА_СИЛА = 1.5, ЛОМКА_МС = 900, ПОДЪЁМ_МС = 900,
      ЦЕПЬ_РАЗГОН = 0.45,
      ЦЕПЬ_УПРУГОСТЬ = 1.0,
      ЦЕПЬ_ПЕРИОД = 0.45,
      СВЕТЛЕЕТ_МС = 400, ПОДЪЁМ_С = 530, СВЕТ_С = 750, УЗЛЫ_С = 1150,
      ТРЯСКА_УЗЛА = 250, МЕЖДУ_ЗАМКАМИ = 300, МЕЖДУ_ВЗЯТЫМ = 150, ТЯЖЕСТЬ = 900;

  /** Стена ещё не показана открытой. */
  private boolean wallClosed(int после) {
    // A wall counts as closed until it has been shown open, even when progress already opened it.
    return !shownWalls.contains(после);
  }
  /** Перед столбцом есть хотя бы одна закрытая стена. */
  private boolean behindWall(int ст) {
    // Walls 1 to ст-1 lie to the left of column ст, so column 1 is never behind a wall.
    for (int с = 1; с < ст; с++) {
      if (wallClosed(с)) {
        return true;
      }
    }
    return false;
  }
  private Вид вид(Узел n) {
    // The node being taken keeps its takeable look until clock() sets вспыхнул, so the flash
    // starts from the dark ring.
    if (taking != null && taking.n == n && !taking.вспыхнул) {
      return Вид.МОЖНО;
    }
    // A pending pickaxe flash keeps к1 looking takeable until the flash plays.
    if (pickaxeFlash && isPickaxe(n)) {
      return Вид.МОЖНО;
    }
    if (MineProgress.взят(n.id())) {
      return Вид.ЕСТЬ;
    }
    // An untaken node looks takeable only once it has been shown; availability by progress alone
    // is not enough.
    return shownNodes.contains(n.id()) ? Вид.МОЖНО : Вид.НЕТ;
  }
  private boolean открыт(Узел n) {
    return вид(n) != Вид.НЕТ;
  }
  private void запомнитьПоказ() {
    // Fresh list copies of both sets are handed to MineProgress.
    MineProgress.показать(new ArrayList<>(shownWalls), new ArrayList<>(shownNodes));
  }

  /** Затемнение столбца по числу закрытых стен перед ним. */
  private static final double[] dimLevels = {0.0, 0.45, 0.65, 0.80, 0.90};
  /**
   * Length of the take phase; after it clock() drops the take and looks for the next unlock.
   */
  private static final double ВСПЫШКА_МС = 760;
  private static double clamp(double x, double a, double b) {
    return Math.max(a, Math.min(b, x));
  }
  /**
   * Back-style ease with overshoot: at t = 0 it gives 1 - (c1 + 1) + c1 = 0, at t = 1 it gives 1,
   * and in between it rises above 1; a larger c1 overshoots more.
   */
  private static double easeOvershoot(double t, double c1) {
    double c3 = c1 + 1;
    return 1 + c3 * Math.pow(t - 1, 3) + c1 * Math.pow(t - 1, 2);
  }
  static double easeOvershootDefault(double t) {
    return easeOvershoot(t, 1.70158);
  }
  static double smoothstep(double t) {
    // Cubic smoothstep: 0 to 0, 0.5 to 0.5 and 1 to 1, with zero slope at both ends, used for
    // every fade.
    return t * t * (3 - 2 * t);
  }
  /**
   * Elastic ease-out: it decays as 2^(-10t) while oscillating with period п, so the value
   * overshoots 1 and settles. An amplitude below 1 is raised to 1 because asin(1/a) needs 1/a of
   * at most 1.
   */
  static double elastic(double t, double a, double п) {
    if (t <= 0) {
      return 0;
    }
    if (t >= 1) {
      return 1;
    }
    a = Math.max(1, a);
    double s = п / (2 * Math.PI) * Math.asin(1 / a);
    return a * Math.pow(2, -10 * t) * Math.sin((t - s) * (2 * Math.PI) / п) + 1;
  }

  static double progress(double t, double t0, double t1) {
    // Normalised position inside [t0, t1] with the overshoot ease. The max(1, …) keeps a
    // zero-length interval from dividing by zero, and an exact 1 is returned at the end so that
    // the full size is reached exactly.
    double p = clamp((t - t0) / Math.max(1, t1 - t0), 0, 1);
    return p >= 1 ? 1 : easeOvershoot(p, ПЕРЕЛЁТ);
  }
  /** Полуразмеры окна во время открытия: сначала растёт ширина, потом высота. */
  private static double[] windowSize(double t) {
    // The width eases over 0-192 ms and the height over 128-320 ms. Both half-sizes start at 14,
    // so the window grows from a 28 x 28 square to 376 x 250 and overshoots slightly on the way.
    double ex = progress(t, 0, 192), ey = progress(t, 128, 320);
    return new double[]{14 + (CX - 14) * ex, 14 + (CY - 14) * ey};
  }
  /** Когда начинает появляться кружок узла. */
  private static double ringStart(int ст, int ряд) {
    // Example: column 5, row 2 starts at 420 + 4*80 + 2*30 = 800 ms.
    return КРУЖКИ_С + (ст - 1) * КРУЖКИ_МЕЖДУ + ряд * РЯДЫ_МЕЖДУ;
  }
  /**
   * The opening lasts until the last ring finishes popping. With the current nodes that is к5
   * (column 5, row 1), which starts at 770 and ends at 1370 ms, beyond the 790 ms needed by the
   * steps and the plaque.
   */
  private static double openEnd() {
    double t = Math.max(Math.max(ФОН_МС, УГОЛКИ_МС),
        Math.max(ТАБЛ_С + ТАБЛ_МС, СТУП_С + 4 * СТУП_МЕЖДУ + СТУП_МС));
    t = Math.max(t, СТУП_С + 200);
    for (Узел n : УЗЛЫ) {
      t = Math.max(t, ringStart(n.ст(), n.ряд()) + КРУЖКИ_МС);
    }
    return t;
  }
  /** Прогресс подъёма цепи от 0 до 1: разгон по параболе, затем затухающие колебания. */
  static double chainProgress(double p) {
    if (p <= 0) {
      return 0;
    }
    if (p >= 1) {
      return 1;
    }
    double a = clamp(ЦЕПЬ_РАЗГОН, 0.05, 0.95);
    // Acceleration phase: the position follows (p/a)^2 and reaches 1 at p = a with slope 2/a.
    if (p < a) {
      double q = p / a;
      return q * q;
    }
    // Afterwards τ runs from 0 to 1. v0 = 2(1-a)/a is the same slope rescaled to τ, so the sine
    // term starts at matching speed. With a = 0.45, v0 is about 2.44 and ω about 14. The result
    // passes above 1 and settles as exp(-5τ) shrinks, so the chain rises past its raised height
    // and bounces back.
    double τ = (p - a) / (1 - a);
    double ω = 2 * Math.PI / Math.max(0.05, ЦЕПЬ_ПЕРИОД);
    double v0 = 2 * (1 - a) / a;
    return 1 + v0 / ω * Math.exp(-5 * τ) * Math.sin(ω * τ);
  }

  /** Форма замка 5x7: из клеток с '#' получаются осколки. */
  private static final String[] lockCells = {".###.", "#####", "##.##", "#####", "#####", "#####", "#####"};
  @Environment(EnvType.CLIENT)
  record Осколок(int u, int v, double x0, double y0, double vx, double vy) {}

  /**
   * The random source is seeded from зерно, so a given seed always produces the same burst; кус is
   * the cell size in points, 4 for wall locks and 2 for node locks.
   */
  static List<Осколок> shards(int кус, long зерно) {
    FightScreen.SeededRandom с = new FightScreen.SeededRandom(зерно);
    List<Осколок> out = new ArrayList<>();
    double Ш = 5 * кус, В = 7 * кус;
    for (int j = 0; j < lockCells.length; j++) {
      for (int i = 0; i < 5; i++) {
        if (lockCells[j].charAt(i) == '#') {
          // Осколки разлетаются от центра замка и подлетают вверх.
          double xx = i * кус, y = j * кус;
          // The cell offset from the centre works out to ((i-2)*кус, (j-3)*кус), so the direction
          // points outward from the middle of the lock.
          double dx = xx + кус / 2.0 - Ш / 2, dy = y + кус / 2.0 - В / 2;
          double дл = Math.hypot(dx, dy);
          // Cell i = 2, j = 3 is a '#' lying exactly on the centre; its length 0 is replaced by 1,
          // so it moves only by the jitter and the upward kick.
          if (дл == 0) {
            дл = 1;
          }
          // Wall shards (кус 4) fly out faster than node shards, with a base of 45 against 35,
          // each plus up to 50.
          double ск = (кус == 4 ? 45 : 35) + 50 * с.next();
          out.add(new Осколок(
              i * кус, j * кус,
              xx - Ш / 2,
              y - В / 2,
              dx / дл * ск + (с.next() - 0.5) * 30,
              dy / дл * ск * 0.5 - 90 - 60 * с.next()));
        }
      }
    }
    return out;
  }
  /**
   * Four bursts of each kind are filled by the static block with fixed seeds; nodes reuse them in
   * turn by index.
   */
  private static final List<List<Осколок>> wallShards = new ArrayList<>();
  private static final List<List<Осколок>> nodeShards = new ArrayList<>();

  private final SkillsScreen родитель;
  /**
   * Marks that the opening has not started; the first clock() replaces it with the real start
   * time.
   */
  private static final long НАЧАТЬ = Long.MIN_VALUE;

  @Environment(EnvType.CLIENT)
  record Искра(double x0, double y0, double vx, double vy, double жизнь, int р, int цв) {}

  /** Искры при взятии узла; разлёт зависит только от id узла. */
  private static List<Искра> искры(Узел n) {
    // The id's characters are folded into a hash (h*31 + c, kept below Integer.MAX_VALUE) that
    // seeds the sparks, so a given node always bursts the same way.
    double h = 7;
    for (char c : n.id().toCharArray()) {
      h = (h * 31 + c) % Integer.MAX_VALUE;
    }
    FightScreen.SeededRandom с = new FightScreen.SeededRandom(h);
    int[] ЦВ = {0xFFFFFFFF, 0xFFFFE14D, 0xFFFFF3A0};
    List<Искра> out = new ArrayList<>();
    for (int i = 0; i < 12; i++) {
      // Spark i gets a random angle within its own twelfth of the arc from -200° to +20°. Screen y
      // points down, so negative sines point upward and the fan opens mostly above and to the
      // sides of the node.
      double у = (-200.0 + 220 * (i + с.next()) / 12) * Math.PI / 180;
      double ск = 55 + 50 * с.next();
      // Each spark starts on a 13-point circle around the centre with speed 55-105 plus an extra
      // 50-110 upward. It lives 520-760 ms, is a 2-point square 70% of the time, and takes its
      // colour from the three entries in turn.
      out.add(new Искра(13 * Math.cos(у), 13 * Math.sin(у),
          Math.cos(у) * ск, Math.sin(у) * ск - 50 - 60 * с.next(),
          520 + 240 * с.next(),
          с.next() < 0.7 ? 2 : 1,
          ЦВ[i % 3]));
    }
    return out;
  }

  /** Начало анимации открытия; {@link #НАЧАТЬ} до первого кадра, -1 после её конца. */
  private long openedAt = НАЧАТЬ;
  /**
   * Keys of the opening sounds already played, so each one plays once.
   */
  private final Set<String> openedOnce = new HashSet<>();
  /** Окно закрыто возвратом к родителю. */
  private boolean назад;

  /** Стена и узлы, которые сейчас отпираются. */
  @Environment(EnvType.CLIENT)
  private static final class Отпир {
    /** Номер отпираемой стены, 0 если открываются только узлы. */
    final int с;
    /**
     * The nodes to break, each with its start time in ms relative to t0.
     */
    final List<Ломается> ломаются;
    /**
     * Stays -1 until clock() stamps the first frame, so the timeline starts when the unlock is
     * first processed, not when it was queued.
     */
    long t0 = -1;
    /**
     * Keys of the unlock sounds already played.
     */
    final Set<String> было = new HashSet<>();
    Отпир(int с, List<Ломается> ломаются) {
      this.с = с;
      this.ломаются = ломаются;
    }
  }

  @Environment(EnvType.CLIENT)
  private record Ломается(Узел n, double t) {}

  /**
   * At most one unlock runs at a time; it is null when idle, and nextUnlock only creates one once
   * the opening is over.
   */
  private Отпир unlock;

  /** Узел, который сейчас берут. */
  @Environment(EnvType.CLIENT)
  private static final class Взятие {
    final Узел n;
    /**
     * Click time; the flash, the scale pulse and the sparks are all measured from it.
     */
    final long t0;
    /**
     * Set by clock() after the take starts; until then вид() keeps showing the node as takeable.
     */
    boolean вспыхнул;
    final Set<String> было = new HashSet<>();
    /**
     * Computed once per take from the node id, so redrawing does not reshuffle the sparks.
     */
    final List<Искра> искры;
    Взятие(Узел n, long t0) {
      this.n = n;
      this.t0 = t0;
      this.искры = MineScreen.искры(n);
    }
  }

  private Взятие taking;
  public MineScreen(SkillsScreen родитель) {
    super(class_2561.method_43470("Шахта"));
    this.родитель = родитель;
    // Показ сохранён с прошлого раза; иначе показать то, что уже доступно.
    List<Integer> с = MineProgress.показСтенки();
    List<String> у = MineProgress.показУзлы();
    if (с != null && у != null) {
      shownWalls.addAll(с);
      shownNodes.addAll(у);
    } else {
      // With no saved state, whatever is already open is marked shown at once, so only progress
      // made afterwards gets an animation.
      for (int i = 1; i <= 4; i++) {
        if (wallOpen(i)) {
          shownWalls.add(i);
        }
      }
      for (Узел n : УЗЛЫ) {
        if (доступен(n)) {
          shownNodes.add(n.id());
        }
      }
      запомнитьПоказ();
    }
    // The first pickaxe can become taken outside this screen; if it has not been shown yet,
    // clock() plays its flash when the opening ends.
    pickaxeFlash = MineProgress.взят("к1") && !MineProgress.киркаПоказана();
    MineProgress.окноШахтыОткрылось();
  }

  @Override
  public void method_25410(class_310 mc, int w, int h) {
    // The parent is resized first, because background() renders the parent every frame and it must
    // match the new size.
    родитель.method_25410(mc, w, h);
    super.method_25410(mc, w, h);
  }

  @Override
  public void method_25419() {
    // назад is set before switching screens, so the removal hook below already sees that the exit
    // is a return.
    назад = true;
    field_22787.method_1507(родитель);
  }

  @Override
  public void method_25432() {
    // При любом уходе засчитать всё доступное как показанное.
    засчитатьВсё();
    // The sharp-world snapshot framebuffer is freed, so it is not kept once the screen is gone.
    if (resolutionSnapshot != null) {
      resolutionSnapshot.method_1238();
      resolutionSnapshot = null;
    }
    if (!назад) {
      // Ушли не к родителю: он сам уже не откроется, отпускаем его.
      родитель.отпустить();
    }
  }

  @Override
  public boolean method_25421() {
    return false;
  }

  /** Всё доступное сразу считается показанным, без анимаций. */
  private void засчитатьВсё() {
    // Walls open by progress are marked shown directly, skipping the chain animation the next
    // opening would otherwise play.
    for (int i = 1; i <= 4; i++) {
      if (wallOpen(i)) {
        shownWalls.add(i);
      }
    }
    for (Узел n : УЗЛЫ) {
      // Only nodes that progress makes available or already taken are added; locked ones stay
      // unshown.
      if (!доступен(n) && !MineProgress.взят(n.id())) {
        continue;
      }
      shownNodes.add(n.id());
    }
    // A running unlock is dropped; the walls and nodes it would have revealed are already added
    // above.
    unlock = null;
    запомнитьПоказ();
    // The pickaxe flash is consumed, so leaving early does not replay it on the next opening.
    if (MineProgress.взят("к1")) {
      MineProgress.показатьКирку();
      pickaxeFlash = false;
    }
  }

  // --- геометрия ---

  private float scale = 1, x0, y0;
  private double pixelScale = 1;

  private void layout() {
    class_1041 окно = field_22787.method_22683();
    // p is the whole number of device pixels per window point chosen by
    // FightScreen.пикселейНаТочку for a 376 x 250 window.
    int p = FightScreen.пикселейНаТочку(окно, ОШ, ОВ);
    double gs = окно.method_4495();
    // Dividing by the GUI scale turns p into GUI units per point, which the pose uses.
    scale = (float) (p / gs);
    // The window is centred on whole device pixels before converting back to GUI units, so window
    // points align with the pixel grid.
    x0 = (float) (Math.floor((окно.method_4489() - ОШ * p) / 2.0) / gs);
    // Vertically it is centred and then shifted down by 3 points.
    y0 = (float) (Math.floor((окно.method_4506() - ОВ * p) / 2.0 + 3 * p) / gs);
    pixelScale = p;
  }
  /** Округление до целого экранного пикселя. */
  private double snapPixel(double v) {
    // Example with p = 3: 10.4 becomes round(31.2) / 3 = 10.333…, the nearest whole device pixel.
    return Math.round(v * pixelScale) / pixelScale;
  }

  /** Курсор в точках окна. */
  private double mouseGridX = -1, mouseGridY = -1;
  /**
   * Durations in ms of the hover tween toward 1 and back to 0, and of the tooltip pop-in.
   */
  private static final int ВЫЕЗД = 160;
  private static final int ВОЗВРАТ = 120;
  private static final int ПОДСКАЗКА_МС = 160;

  /** Анимация наведения на узел: цель, начальное значение, текущее, время старта. */
  @Environment(EnvType.CLIENT)
  static final class Ход {
    int цель;
    double от;
    double v;
    long t0;
    boolean идёт;
  }

  /**
   * One tween per node id, created on first use.
   */
  private final Map<String, Ход> hoverStates = new HashMap<>();
  /**
   * The node last found under the cursor by clock(); the tooltip is drawn for it.
   */
  private Узел hovered;
  /**
   * Time the current hover began; подсказка measures its pop-in and the delayed tails from here.
   */
  private long подсказкаС = -1;
  /** Резкий снимок мира до размытия фона. */
  private class_6367 resolutionSnapshot;
  private static final double ВНУТРЬ = 0.015625;

  private Ход ход(Узел n) {
    return hoverStates.computeIfAbsent(n.id(), id -> new Ход());
  }

  static int рост(double v) {
    // Hover progress maps to ring sprite size 0 to 2: above 0.66 the largest, above 0.2 the middle
    // one.
    return v > 0.66 ? 2 : v > 0.2 ? 1 : 0;
  }

  /** Наведённый узел едет к 1, остальные возвращаются к 0. */
  private void навести(Узел над, long now) {
    for (Узел n : УЗЛЫ) {
      Ход х = ход(n);
      int цель = n == над ? 1 : 0;
      // Only a change of target restarts the tween, and it starts from the current value, so
      // moving back onto a node mid-way continues smoothly instead of jumping.
      if (х.цель != цель) {
        х.цель = цель;
        х.от = х.v;
        х.t0 = now;
        х.идёт = true;
      }
    }
  }

  private void stepHover(long now) {
    for (Ход х : hoverStates.values()) {
      if (!х.идёт) {
        continue;
      }
      // Toward 1 the tween takes 160 ms with overshoot; back to 0 it takes 120 ms with smoothstep,
      // scaled from the value it started at.
      double t = Math.min(1, (now - х.t0) / (double) (х.цель == 1 ? ВЫЕЗД : ВОЗВРАТ));
      х.v = х.цель == 1
          ? х.от + (1 - х.от) * easeOvershootDefault(t)
          : х.от * (1 - smoothstep(t));
      // A finished tween stops updating until навести gives it a new target.
      х.идёт = t < 1;
    }
  }

  /** Узел под курсором; только когда анимации закончились и фонарь не схвачен. */
  private Узел findHover() {
    // Nothing is hovered while the window opens, a wall unlocks or a lantern is held, so tooltips
    // and hover motion never overlap those animations.
    if (openedAt != -1 || unlock != null || grip >= 0) {
      return null;
    }
    // Наведённый узел держит курсор в чуть большем радиусе.
    if (hovered != null
        && Math.hypot(mouseGridX + 0.5 - hovered.cx(), mouseGridY + 0.5 - hovered.cy()) <= 19) {
      // A node already hovered stays hovered out to 19 points, while a new one needs 16, so the
      // cursor on the edge does not flicker between states.
      return hovered;
    }
    for (Узел n : УЗЛЫ) {
      // The first node in list order within 16 points wins; nodes are at least 46 apart, so two
      // never match together.
      if (Math.hypot(mouseGridX + 0.5 - n.cx(), mouseGridY + 0.5 - n.cy()) <= 16) {
        return n;
      }
    }
    return null;
  }

  private void setMouse(double mouseX, double mouseY) {
    // The layout is recomputed first because the offset and scale depend on the current window
    // size.
    layout();
    // The cursor is floored to whole window points, and callers add 0.5 to measure from the centre
    // of that point.
    mouseGridX = Math.floor((mouseX - x0) / scale);
    mouseGridY = Math.floor((mouseY - y0) / scale);
  }
  @Override
  public boolean method_25402(double mouseX, double mouseY, int кнопка) {
    // Only the left button (0) grabs or takes; any other button falls through to the default
    // handling.
    if (кнопка == 0) {
      setMouse(mouseX, mouseY);
      // A lantern under the cursor takes priority over a node, and only when the window is idle.
      if (openedAt == -1 && unlock == null) {
        int i = lampUnderMouse();
        if (i >= 0) {
          // Grabbing clears the hover, and навести(null) sends every icon back to rest while the
          // lantern is held.
          grip = i;
          hovered = null;
          навести(null, class_156.method_658());
          return true;
        }
      }
      Узел n = findHover();
      if (n != null) {
        взять(n);
        return true;
      }
    }
    return super.method_25402(mouseX, mouseY, кнопка);
  }

  @Override
  public boolean method_25403(double mouseX, double mouseY, int кнопка, double dx, double dy) {
    // While a lantern is held, the render method stops updating the cursor, so drag events are the
    // only thing that moves the hand target.
    if (grip >= 0) {
      setMouse(mouseX, mouseY);
      return true;
    }
    return super.method_25403(mouseX, mouseY, кнопка, dx, dy);
  }

  @Override
  public boolean method_25406(double mouseX, double mouseY, int кнопка) {
    // Releasing the left button lets the lantern go; stepLamps then sees держали without схвачен
    // and limits the throw speed.
    if (кнопка == 0 && grip >= 0) {
      grip = -1;
      return true;
    }
    return super.method_25406(mouseX, mouseY, кнопка);
  }
  private void взять(Узел n) {
    // Clicks are ignored during the opening, an unlock or another take.
    if (openedAt != -1 || unlock != null || taking != null) {
      return;
    }
    // Only nodes drawn as takeable respond; locked and taken nodes do nothing.
    if (вид(n) != Вид.МОЖНО) {
      return;
    }
    // Кирку так не взять, а без очков не взять ничего.
    if (isPickaxe(n) || !MineProgress.взять(n.id())) {
      // isPickaxe is tested first, so MineProgress.взять is never called for к1; either refusal
      // plays the low failure sound.
      playSound(class_3417.field_14624.comp_349(), 0.35, 0.7);
      return;
    }
    // clock() plays the take from here and, after ВСПЫШКА_МС, calls nextUnlock, since a take can
    // open the next node or a wall.
    taking = new Взятие(n, class_156.method_658());
  }
  /**
   * Следующее отпирание: первая открывшаяся, но не показанная стена вместе с узлами за ней,
   * иначе доступные непоказанные узлы перед закрытыми стенами.
   */
  private void nextUnlock() {
    if (openedAt != -1 || unlock != null) {
      return;
    }
    // This finds the leftmost wall that progress has opened but the player has not yet seen open.
    int с = 0;
    for (int i = 1; i <= 4; i++) {
      if (wallClosed(i) && wallOpen(i)) {
        с = i;
        break;
      }
    }
    List<Узел> кто = new ArrayList<>();
    for (Узел n : УЗЛЫ) {
      // With a wall, the candidates are the available unseen nodes in the column right after it;
      // without one, they are the available unseen nodes not hidden behind any closed wall.
      if (!shownNodes.contains(n.id()) && доступен(n)
          && (с > 0 ? n.ст() == с + 1 : !behindWall(n.ст()))) {
        кто.add(n);
      }
    }
    // A wall unlock runs even with no nodes behind it, so the wall animation can play alone; a
    // node-only unlock with nothing to show stops here.
    if (с > 0) {
      кто.sort(Comparator.comparingInt(Узел::ряд));
    } else {
      if (кто.isEmpty()) {
        return;
      }
      // Without a wall, locks break left to right and then top to bottom.
      кто.sort(Comparator.comparingInt(Узел::ст)
          .thenComparingInt(Узел::ряд));
    }
    List<Ломается> ломаются = new ArrayList<>();
    for (int j = 0; j < кто.size(); j++) {
      // Break times after a wall are 1150, 1450, 1750 ms…; without a wall they are 150, 450, 750
      // ms…, each МЕЖДУ_ЗАМКАМИ apart.
      ломаются.add(new Ломается(кто.get(j),
          (с > 0 ? УЗЛЫ_С : МЕЖДУ_ВЗЯТЫМ) + j * МЕЖДУ_ЗАМКАМИ));
    }
    // The hover is cleared because findHover returns null for the whole unlock.
    hovered = null;
    навести(null, class_156.method_658());
    unlock = new Отпир(с, ломаются);
  }

  private double unlockEnd() {
    // With a wall, its slowest part is the chain rise, 530 + 900 = 1430 ms. Each node adds its
    // start plus 250 ms of shaking and 900 ms of shards, so one node at 1150 ends the unlock at
    // 2300 ms.
    double t = unlock.с > 0
        ? Math.max(ТРЯСКА_МС + ЛОМКА_МС, Math.max(ПОДЪЁМ_С + ПОДЪЁМ_МС, СВЕТ_С + СВЕТЛЕЕТ_МС)) : 0;
    for (Ломается л : unlock.ломаются) {
      t = Math.max(t, л.t() + ТРЯСКА_УЗЛА + ЛОМКА_МС);
    }
    return t;
  }

  private void unlocked() {
    // unlock is cleared before anything else so that nextUnlock below can queue the next one.
    Отпир о = unlock;
    unlock = null;
    // Progress is checked again before marking anything shown; a wall or node that is no longer
    // open is left for later.
    if (о.с > 0 && wallOpen(о.с)) {
      shownWalls.add(о.с);
    }
    for (Ломается л : о.ломаются) {
      if (!доступен(л.n()) && !MineProgress.взят(л.n().id())) {
        continue;
      }
      shownNodes.add(л.n().id());
    }
    запомнитьПоказ();
    // Unlocks chain one after another until nothing new is left to reveal.
    nextUnlock();
  }

  /** Срабатывает ровно один раз, когда анимация прошла отметку. */
  static void once(Set<String> было, String ключ, double когда, double t, Runnable что) {
    // Set.add returns false for a key already present, so each key fires at most once per set,
    // even when a frame jumps past the mark.
    if (t >= когда && было.add(ключ)) {
      что.run();
    }
  }
  private static void playSound(class_3414 з, double громкость, double высота) {
    SkillSounds.звук(з, громкость, высота);
  }
  private static double jitter(double k) {
    // Pitch is multiplied by 1 plus SkillSounds.разброс() scaled by k, so k = 0.05 gives a small
    // random variation around the base.
    return 1 + SkillSounds.разброс() * k;
  }
  private void звукЗахода() {
    playSound(class_3417.field_15204.comp_349(), 0.15, 1.6 * jitter(0.05));
  }
  private void звукиОткрытия(double t) {
    // The corners sound at 0 and the plaque at 250; five ring clicks follow at 420 + i*80 ms,
    // rising in pitch from 1.0 to 1.4.
    once(openedOnce, "уголки", 0, t,
        () -> playSound(class_3417.field_48793, ГРОМ_УГОЛКИ, 1));
    once(openedOnce, "табличка", ТАБЛ_С, t,
        () -> playSound(class_3417.field_15197, 0.15, 0.8));
    for (int i = 0; i < 5; i++) {
      int ii = i;
      once(openedOnce, "кружки" + i, КРУЖКИ_С + i * КРУЖКИ_МЕЖДУ, t,
          () -> playSound(class_3417.field_15197, 0.05, 1 + 0.10 * ii));
    }
  }

  private void звукиОтпирания(double тз) {
    Отпир о = unlock;
    // The wall plays a shake at 0, a break at 450 and the chain rise at 530 ms.
    if (о.с > 0) {
      once(о.было, "тряска", 0, тз,
          () -> playSound(class_3417.field_15191.comp_349(), ГРОМ_ЗАМОК, jitter(0.05)));
      once(о.было, "поломка", ТРЯСКА_МС, тз,
          () -> playSound(class_3417.field_15075, ГРОМ_ЗАМОК, 0.90));
      once(о.было, "цепь", ПОДЪЁМ_С, тз,
          () -> playSound(class_3417.field_48793, ГРОМ_ЗАМОК, 1));
    }
    // Each node plays a quieter shake at its start and a break 250 ms later, the break pitch
    // rising by 0.10 per node.
    for (int j = 0; j < о.ломаются.size(); j++) {
      Ломается л = о.ломаются.get(j);
      int jj = j;
      once(о.было, "узел-тряска" + j, л.t(), тз,
          () -> playSound(class_3417.field_15191.comp_349(),
              ГРОМ_ЗАМОК / 2, 1.25));
      once(о.было, "узел-ломка" + j, л.t() + ТРЯСКА_УЗЛА, тз,
          () -> playSound(class_3417.field_15075, ГРОМ_ЗАМОК * 0.6, 1.15 + 0.10 * jj));
    }
  }

  private void звукиВзятия(double т) {
    Взятие в = taking;
    // The take sounds at 0 and 30 ms after the click.
    once(в.было, "взял", 0, т, () -> playSound(class_3417.field_22463, 0.40, jitter(0.05)));
    once(в.было, "очко", 30, т,
        () -> playSound(class_3417.field_14627, 0.22, 1.10));
  }

  /** Продвигает открытие, взятие и отпирание по времени и обновляет наведение. */
  private void clock(long now) {
    // The first frame stamps the start, so the opening is timed from the first draw, not from
    // construction.
    if (openedAt == НАЧАТЬ) {
      openedAt = now;
    }
    if (openedAt != -1) {
      double t = now - openedAt;
      звукиОткрытия(t);
      // At the end openedAt becomes -1, which every other method reads as fully open. A pending
      // pickaxe flash comes before the first unlock.
      if (t >= openEnd()) {
        openedAt = -1;
        if (pickaxeFlash) {
          // Кирка взята вне окна: показать её взятие вспышкой.
          pickaxeFlash = false;
          MineProgress.показатьКирку();
          // The take is created inside this same call, so the taking branch does not run this
          // frame and вспыхнул stays false while it is drawn.
          taking = new Взятие(nodeById("к1"), now);
        } else {
          nextUnlock();
        }
      }
    } else if (taking != null) {
      double т = now - taking.t0;
      звукиВзятия(т);
      // From the take's first clock tick on, вид() reports the node's real state.
      taking.вспыхнул = true;
      // After 760 ms the take ends and the next reveal is looked for.
      if (т >= ВСПЫШКА_МС) {
        taking = null;
        nextUnlock();
      }
    } else if (unlock != null) {
      // The first frame of an unlock stamps its start.
      if (unlock.t0 < 0) {
        unlock.t0 = now;
      }
      double тз = now - unlock.t0;
      звукиОтпирания(тз);
      if (тз >= unlockEnd()) {
        unlocked();
      }
    }
    // The hover is updated every frame in every phase; findHover returns null while a phase blocks
    // it.
    Узел н = findHover();
    if (н != hovered) {
      hovered = н;
      навести(н, now);
      // The hover sound and the tooltip timer start only on entering a node, not on leaving.
      if (н != null) {
        звукЗахода();
        подсказкаС = now;
      }
    }
    // Tweens advance after their targets are set, so a new hover moves in the same frame.
    stepHover(now);
  }

  @Override
  public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
    long now = class_156.method_658();
    layout();
    // Пока фонарь схвачен, курсор обновляет перетаскивание.
    if (grip < 0) setMouse(mouseX, mouseY);
    // clock() runs before drawing, so the state the drawing reads matches this frame.
    clock(now);
    stepLamps(now);
    // t is ms since the opening began, or +∞ once it is over; drawing code tests isInfinite to
    // skip all intro timing.
    double t = openedAt == -1 ? Double.POSITIVE_INFINITY : now - openedAt;
    // тз is -1 with no unlock or before its first stamp, and the lock and shard code treats that
    // as "not started".
    double тз = unlock == null || unlock.t0 < 0 ? -1 : now - unlock.t0;
    // The backdrop fades in over the first 300 ms and then stays at 1.
    double аф = Double.isInfinite(t) ? 1 : smoothstep(clamp(t / ФОН_МС, 0, 1));
    background(g, partialTick, аф);
    class_4587 pose = g.method_51448();
    pose.method_22903();
    // Everything in scene() is in window points: the origin moves to the centred window and units
    // are scaled by scale.
    pose.method_46416(x0, y0, 0);
    pose.method_22905(scale, scale, 1);
    scene(g, t, тз, now);
    // The tooltip is shown only when the window is fully open and idle.
    if (Double.isInfinite(t) && unlock == null && hovered != null) {
      // The screen's right edge and top are converted to window points, so the tooltip can flip
      // sides and stay on screen.
      подсказка(g, hovered, now, (field_22789 - x0) / scale, -y0 / scale);
    }
    pose.method_22909();
    // Shader colour and blending are restored for whatever draws after this screen.
    resetColor();
    RenderSystem.defaultBlendFunc();
    RenderSystem.disableBlend();
  }

  /** Фон: родительский экран, размытый мир и затемнение; резкий снимок мира плавно гаснет поверх. */
  private void background(class_332 g, float partialTick, double аф) {
    // The parent is drawn with the mouse far off screen, so nothing on it shows as hovered.
    родитель.method_25394(g, -10000, -10000, partialTick);
    // Queued GUI drawing is flushed before the world framebuffer is touched.
    g.method_51452();
    class_276 мир = field_22787.method_1522();
    // The sharp copy is needed only while the backdrop is still fading in.
    boolean таять = аф < 1;
    if (таять) {
      // The snapshot is recreated whenever the world framebuffer size changes, because the blit
      // below copies its full size.
      if (resolutionSnapshot == null
          || resolutionSnapshot.field_1482 != мир.field_1482
          || resolutionSnapshot.field_1481 != мир.field_1481) {
        if (resolutionSnapshot != null) {
          resolutionSnapshot.method_1238();
        }
        resolutionSnapshot = new class_6367(мир.field_1482, мир.field_1481, false,
            class_310.field_1703);
      }
      // Копия цвета мира до размытия (GL_READ_FRAMEBUFFER, GL_DRAW_FRAMEBUFFER).
      GlStateManager._glBindFramebuffer(36008, мир.field_1476);
      // The full world image is copied into the snapshot before the blur step below changes it.
      GlStateManager._glBindFramebuffer(36009, resolutionSnapshot.field_1476);
      GlStateManager._glBlitFrameBuffer(0, 0, мир.field_1482, мир.field_1481,
          0, 0, мир.field_1482, мир.field_1481, 16384, 9728);
      // Цвет как есть, альфу к единице.
      resolutionSnapshot.method_1235(false);
      RenderSystem.colorMask(false, false, false, true);
      RenderSystem.clearColor(0, 0, 0, 1);
      RenderSystem.clear(16384, class_310.field_1703);
      RenderSystem.colorMask(true, true, true, true);
    } else if (resolutionSnapshot != null) {
      resolutionSnapshot.method_1238();
      resolutionSnapshot = null;
    }
    // The game renderer produces the blurred world shown behind the window; the world target is
    // then bound again for drawing.
    field_22787.field_1773.method_57796(partialTick);
    мир.method_1235(false);
    // A 512 x 288 backdrop texture is stretched over the whole screen.
    drawImage(g, ЗАТЕМНЕНИЕ, 0, 0, field_22789, field_22790, 0, 0, 512, 288, 512, 288);
    if (таять) {
      enableBlend();
      RenderSystem.setShader(class_757::method_34543);
      RenderSystem.setShaderTexture(0, resolutionSnapshot.method_30277());
      Matrix4f м = g.method_51448().method_23760().method_23761();
      float a = (float) (1 - аф);
      class_287 bb = class_289.method_1348().method_60827(
          class_293.class_5596.field_27382,
          class_290.field_1575);
      // v runs from 1 at the top to 0 at the bottom because framebuffer rows start at the bottom.
      // Alpha 1 - аф fades the sharp copy out as the blurred view shows through.
      bb.method_22918(м, 0, 0, 0).method_22913(0, 1).method_22915(1, 1, 1, a);
      bb.method_22918(м, 0, field_22790, 0).method_22913(0, 0).method_22915(1, 1, 1, a);
      bb.method_22918(м, field_22789, field_22790, 0).method_22913(1, 0).method_22915(1, 1, 1, a);
      bb.method_22918(м, field_22789, 0, 0).method_22913(1, 1).method_22915(1, 1, 1, a);
      class_286.method_43433(bb.method_60800());
    }
  }

  private static void enableBlend() {
    RenderSystem.enableBlend();
    RenderSystem.defaultBlendFunc();
  }

  // --- рисование ---

  /** Текстурированный четырёхугольник с дробными UV в пикселях текстуры размера tw x th. */
  private static void texturedQuad(class_332 g, class_2960 tex, double x0, double y0, double x1, double y1,
      double u0, double v0, double u1, double v1, int tw, int th) {
    // Empty or inverted rectangles are skipped.
    if (x1 <= x0 || y1 <= y0) {
      return;
    }
    enableBlend();
    RenderSystem.setShaderTexture(0, tex);
    RenderSystem.setShader(class_757::method_34542);
    // UVs are divided by the texture size, so callers pass pixel coordinates; the atlas callers
    // pass size 1 because their UVs are already normalised.
    quad(g, x0, y0, x1, y1, (float) (u0 / tw), (float) (v0 / th), (float) (u1 / tw),
        (float) (v1 / th));
  }

  private static void quad(class_332 g, double x0, double y0, double x1, double y1,
      float a0, float b0, float a1, float b1) {
    // Vertices pass through the current pose matrix, so the quad follows every translate, scale
    // and rotation pushed by callers, with fractional positions kept.
    Matrix4f м = g.method_51448().method_23760().method_23761();
    class_287 bb = class_289.method_1348().method_60827(
        class_293.class_5596.field_27382,
        class_290.field_1585);
    bb.method_22918(м, (float) x0, (float) y0, 0).method_22913(a0, b0);
    bb.method_22918(м, (float) x0, (float) y1, 0).method_22913(a0, b1);
    bb.method_22918(м, (float) x1, (float) y1, 0).method_22913(a1, b1);
    bb.method_22918(м, (float) x1, (float) y0, 0).method_22913(a1, b0);
    class_286.method_43433(bb.method_60800());
  }
  static void drawImage(class_332 g, class_2960 tex, double x, double y, double w, double h,
      int u, int v, int uw, int vh, int tw, int th) {
    texturedQuad(g, tex, x, y, x + w, y + h, u, v, u + uw, v + vh, tw, th);
  }
  private static void drawWhole(class_332 g, class_2960 tex, double x, double y, int w, int h) {
    drawImage(g, tex, x, y, w, h, 0, 0, w, h, w, h);
  }
  /** Свечение: аддитивное смешивание поверх уже нарисованного. */
  private static void drawLight(class_332 g, class_2960 tex, double x0, double y0, double x1, double y1) {
    RenderSystem.enableBlend();
    RenderSystem.setShaderTexture(0, tex);
    RenderSystem.setShader(class_757::method_34542);
    // Colour is added, scaled by one minus the source colour, which lightens without clipping
    // harshly; destination alpha stays as it is.
    RenderSystem.blendFuncSeparate(
        GlStateManager.class_4535.ONE, GlStateManager.class_4534.ONE_MINUS_SRC_COLOR,
        GlStateManager.class_4535.ZERO, GlStateManager.class_4534.ONE);
    quad(g, x0, y0, x1, y1, 0, 0, 1, 1);
    // The default blend is restored so later quads are not drawn additively.
    RenderSystem.defaultBlendFunc();
  }
  /** Спрайт GUI-атласа; растягиваемые рисуются напрямую с отступом в долю текселя от краёв. */
  private static void drawSprite(class_332 g, class_2960 s, int x, int y, int w, int h) {
    class_8658 атлас = class_310.method_1551().method_52699();
    class_1058 sp = атлас.method_18667(s);
    // Stretch-mode sprites are drawn as raw quads so they can sit at fractional positions under
    // the pose. Their UVs move inward by 1/64 of a texel so atlas neighbours do not bleed at the
    // edges. Other modes go through the context's own sprite call.
    if (атлас.method_52714(sp) instanceof class_8690.class_8693) {
      double du = (sp.method_4577() - sp.method_4594()) / sp.method_45851().method_45807() * ВНУТРЬ;
      double dv = (sp.method_4575() - sp.method_4593()) / sp.method_45851().method_45815() * ВНУТРЬ;
      texturedQuad(g, sp.method_45852(), x, y, x + w, y + h, sp.method_4594() + du, sp.method_4593() + dv,
          sp.method_4577() - du, sp.method_4575() - dv, 1, 1);
    } else {
      enableBlend();
      g.method_52706(s, x, y, w, h);
    }
  }
  /** Левая часть спрайта шириной {@code часть}, для полоски опыта. */
  private static void drawSpriteLeft(class_332 g, class_2960 s, int x, int y, int w, int h, int часть) {
    class_1058 sp = class_310.method_1551().method_52699().method_18667(s);
    double du = (sp.method_4577() - sp.method_4594()) / sp.method_45851().method_45807() * ВНУТРЬ;
    double dv = (sp.method_4575() - sp.method_4593()) / sp.method_45851().method_45815() * ВНУТРЬ;
    // The right UV is proportional to the part shown: part 91 of 182 ends halfway across the
    // sprite, and a full bar uses the inset edge instead.
    double u1 = часть >= w ? sp.method_4577() - du
        : sp.method_4594() + (sp.method_4577() - sp.method_4594()) * часть / w;
    texturedQuad(g, sp.method_45852(), x, y, x + Math.min(часть, w), y + h,
        sp.method_4594() + du, sp.method_4593() + dv, u1, sp.method_4575() - dv, 1, 1);
  }
  /**
   * A 1 x 1 fill is scaled to the rectangle, so fractional edges survive that the integer fill
   * call cannot express.
   */
  static void fillRect(class_332 g, double x0, double y0, double x1, double y1, int argb) {
    if (x1 <= x0 || y1 <= y0) {
      return;
    }
    class_4587 pose = g.method_51448();
    pose.method_22903();
    pose.method_22904(x0, y0, 0);
    pose.method_22905((float) (x1 - x0), (float) (y1 - y0), 1);
    g.method_25294(0, 0, 1, 1, argb);
    pose.method_22909();
  }
  /** Умножает альфу в ARGB. */
  private static int withAlpha(int argb, double a) {
    // Example: alpha 0xFF with a = 0.5 gives round(127.5) = 128; a is clamped to 0..1 first, so
    // the alpha never wraps.
    int aa = (int) Math.round(((argb >>> 24) & 0xFF) * clamp(a, 0, 1));
    return (aa << 24) | (argb & 0xFFFFFF);
  }

  private static void setColor(double r, double gg, double b, double a) {
    RenderSystem.setShaderColor((float) r, (float) gg, (float) b, (float) a);
  }
  private static void resetColor() {
    RenderSystem.setShaderColor(1, 1, 1, 1);
  }

  /** Стек ножниц в пикселях окна; каждые новые пересекаются с внешними. */
  private final Deque<int[]> scissorStack = new ArrayDeque<>();
  /**
   * Built once by связи() and shared by all instances, since the node list never changes.
   */
  private static List<Связь> cachedLinks;
  private static final double РОСТ_ЗНАЧКА = 0.12;
  /**
   * Both chain definitions are built in the static block below.
   */
  private static final Звено[] topChains;
  private static final Звено[] sideChains;
  /**
   * Top lanterns hang this far in from the left and right window edges.
   */
  private static final double ФОНАРЬ_У_УГЛА = 36;
  /**
   * Gravity is in window points per second squared, and the damping rate is per second.
   */
  private static final double ФОНАРЬ_G = 1000, ФОНАРЬ_ЗАТУХ = 1.4, ФОНАРЬ_ОТ_ОКНА = 0.12;
  /**
   * More constraint passes keep the links closer to their lengths after a strong pull.
   */
  private static final int ФОНАРЬ_ПРОХОДОВ = 12;
  private static final double РУКА_ПРЕДЕЛ = 1.7453292519943295, БРОСОК_ПРЕДЕЛ = 2.0943951023931953;
  /**
   * Below a swing of ХВОСТ_ОТ points, extra damping up to ХВОСТ_ЗАТУХ per second is added.
   */
  private static final double ХВОСТ_ОТ = 1.5, ХВОСТ_ЗАТУХ = 7.0;

  private void pushScissor(class_332 g, double x0, double y0, double x1, double y1) {
    // Сбросить накопленное, чтобы оно нарисовалось под старыми ножницами.
    g.method_51452();
    // The corners are mapped through the current pose to GUI coordinates and then multiplied by
    // the GUI scale into window pixels, so scissors follow any transform.
    Matrix4f м = g.method_51448().method_23760().method_23761();
    Vector3f a = м.transformPosition((float) x0, (float) y0, 0, new Vector3f());
    Vector3f b = м.transformPosition((float) x1, (float) y1, 0, new Vector3f());
    double s = field_22787.method_22683().method_4495();
    int[] r = {(int) Math.round(Math.min(a.x, b.x) * s), (int) Math.round(Math.min(a.y, b.y) * s),
        (int) Math.round(Math.max(a.x, b.x) * s), (int) Math.round(Math.max(a.y, b.y) * s)};
    // A nested scissor is intersected with the enclosing one, so inner clipping never widens the
    // outer clip.
    int[] над = scissorStack.peek();
    if (над != null) {
      r = new int[]{Math.max(r[0], над[0]), Math.max(r[1], над[1]),
          Math.min(r[2], над[2]), Math.min(r[3], над[3])};
    }
    scissorStack.push(r);
    applyScissor(r);
  }

  private void popScissor(class_332 g) {
    // Queued drawing is flushed under the old scissor before it changes.
    g.method_51452();
    scissorStack.pop();
    int[] над = scissorStack.peek();
    if (над == null) {
      RenderSystem.disableScissor();
    } else {
      applyScissor(над);
    }
  }

  private void applyScissor(int[] r) {
    int H = field_22787.method_22683().method_4506();
    // The scissor origin is at the bottom left, so y is measured from the window height; an empty
    // intersection gets size 0 and clips everything.
    RenderSystem.enableScissor(r[0], H - r[3], Math.max(0, r[2] - r[0]), Math.max(0, r[3] - r[1]));
  }

  /** Текст в дробной позиции; почти прозрачный не рисуется. */
  private void text(class_332 g, String s, double x, double y, int argb, boolean тень) {
    // Text with alpha below 4 is skipped entirely.
    if ((argb >>> 24) < 4) {
      return;
    }
    class_4587 pose = g.method_51448();
    pose.method_22903();
    pose.method_22904(x, y, 0);
    // The position goes through the pose, so text can be placed at fractional points.
    g.method_51433(field_22793, s, 0, 0, argb, тень);
    pose.method_22909();
  }

  /** Текст с чёрной обводкой в 1 пиксель. */
  private void outlineText(class_332 g, String s, double x, double y, int argb, double a) {
    // Four black copies offset by one point form the outline, and they fade with the same alpha as
    // the text.
    int чёрный = withAlpha(0xFF000000, a);
    text(g, s, x + 1, y, чёрный, false);
    text(g, s, x - 1, y, чёрный, false);
    text(g, s, x, y + 1, чёрный, false);
    text(g, s, x, y - 1, чёрный, false);
    text(g, s, x, y, withAlpha(argb, a), false);
  }

  /** Вся сцена окна: тень, внутренность, рама, скобы, уголки, опыт, связи, узлы, завеса, фонари, табличка. */
  private void scene(class_332 g, double t, double тз, long now) {
    boolean открыто = Double.isInfinite(t);
    // Half-sizes are either final or taken from the growing window; X, Y, w and h are the current
    // window rectangle.
    double[] пол = открыто ? new double[]{CX, CY} : windowSize(t);
    double X = CX - пол[0], Y = CY - пол[1], w = 2 * пол[0], h = 2 * пол[1];
    class_4587 pose = g.method_51448();
    pose.method_22903();
    pose.method_46416(CX, CY, 0);
    // The shadow is drawn at full size and scaled around the centre by the current half-sizes, so
    // it shrinks together with the window during the opening.
    pose.method_22905((float) (пол[0] / CX), (float) (пол[1] / CY), 1);
    drawImage(g, ТЕНЬ_ОКНА, -CX - 20, -CY - 20, 2 * CX + 40, 2 * CY + 40, 0, 0, ТЕНЬ_Ш, ТЕНЬ_В, ТЕНЬ_Ш, ТЕНЬ_В);
    pose.method_22909();
    double вx = X + F, вy = Y + F, вw = w - 2 * F, вh = h - 2 * F;
    if (вw > 0 && вh > 0) {
      // The dark interior is snapped to device pixels so its edges stay sharp at any scale.
      fillRect(g, snapPixel(вx), snapPixel(вy), snapPixel(вx + вw), snapPixel(вy + вh), 0xFF0E0C10);
      pushScissor(g, вx, вy, вx + вw, вy + вh);
      // The header and ledge textures are wider than the window and start at -116; the interior
      // scissor crops them.
      drawImage(g, ШАПКА, -116, snapPixel(вy), 608, 40, 0, 0, 608, 40, 608, 40);
      рельсыВШапке(g, X, w, вx, вy, вw, Math.min(вh, ШП));
      выступыШапки(g, вy);
      // Ступени проявляются по столбцам.
      for (int i = 0; i < 5; i++) {
        // Each step column fades in 70 ms after the previous one.
        double а = smoothstep(clamp((t - СТУП_С - i * СТУП_МЕЖДУ) / СТУП_МС, 0, 1));
        if (а <= 0) {
          continue;
        }
        // Columns are sliced by x: i = 1 covers 71 to 141, the first starts at 0 and the last ends
        // at IW = 352. The steps texture is four times finer, so u and the source size are
        // multiplied by 4.
        int xa = i == 0 ? 0 : 1 + i * КОЛ, xb = i == 4 ? IW : 1 + (i + 1) * КОЛ;
        setColor(1, 1, 1, а);
        drawImage(g, СТУПЕНИ, F + xa, ВЕРХ, xb - xa, НИЗ - ВЕРХ, xa * 4, 0, (xb - xa) * 4,
            (НИЗ - ВЕРХ) * 4, 4 * IW, 4 * (НИЗ - ВЕРХ));
        resetColor();
      }
      popScissor(g);
    }
    // The frame texture is used only at exactly full size. While growing, and during the
    // overshoot, the frame is assembled from four strips cut from the centre of the wider texture,
    // so it never stretches.
    if (w == ОШ && h == ОВ) {
      drawImage(g, РАМКА, snapPixel(X - 2), snapPixel(Y - 2), ОШ + 4, ОВ + 4, 0, 0, ОШ + 4, ОВ + 4, ОШ + 4, ОВ + 4);
    } else {
      // Пока окно растёт, рама собирается из полос широкой текстуры.
      double РШ = 632, РВ = 506, Б = F + 2, Бт = Б + 2;
      // Strip lengths follow the window but are capped by the wide texture's size.
      double дw = Math.min(w + 2, РШ + 2), дh = Math.min(h + 2, РВ + 2);
      strip(g, 1, 2 + РВ / 2 - дh / 2, Бт, дh, X - 1, CY - дh / 2);
      strip(g, 2 + РШ - F - 1, 2 + РВ / 2 - дh / 2, Б, дh, X + w - F - 1, CY - дh / 2);
      strip(g, 2 + РШ / 2 - дw / 2, 1, дw, Бт, CX - дw / 2, Y - 1);
      strip(g, 2 + РШ / 2 - дw / 2, 2 + РВ - F - 1, дw, Б, CX - дw / 2, Y + h - F - 1);
    }
    brackets(g, X, Y, w, h);
    corner(g, 0, X - 2, Y - 2);
    corner(g, 1, X + w + 2 - УГОЛОК, Y - 2);
    corner(g, 2, X - 2, Y + h + 2 - УГОЛОК);
    corner(g, 3, X + w + 2 - УГОЛОК, Y + h + 2 - УГОЛОК);
    // The XP bar fades in over 200 ms from the start of the steps.
    double ао = smoothstep(clamp((t - СТУП_С) / 200, 0, 1));
    if (ао > 0) {
      xpBar(g, ао);
    }
    drawLinks(g, t);
    // Масштаб появления каждого узла и альфа его тени.
    List<Узел> видны = new ArrayList<>();
    // Each visible node stores its pop scale and a shadow alpha that reaches 1 a quarter of the
    // way into its pop.
    Map<Узел, double[]> мера = new HashMap<>();
    for (Узел n : УЗЛЫ) {
      double q = открыто ? 1 : (t - ringStart(n.ст(), n.ряд())) / КРУЖКИ_МС;
      double м = q <= 0 ? 0 : q >= 1 ? 1 : elastic(q, УПРУГОСТЬ, ПЕРИОД);
      // A scale within 0.005 of 1 is snapped to exactly 1 so the node switches to the settled
      // branch, which draws hover motion.
      if (Math.abs(м - 1) < 0.005) {
        м = 1;
      }
      if (м > 0.001) {
        видны.add(n);
        мера.put(n, new double[]{м, clamp(q * 4, 0, 1)});
      }
    }
    // Взятый узел рисуется отдельно, своим кадром.
    Узел берётся = taking != null && открыто ? taking.n : null;
    // All shadows are drawn before any ring so that no shadow covers a neighbouring ring.
    for (Узел n : видны) {
      if (n == берётся) {
        continue;
      }
      double[] ма = мера.get(n);
      pose.method_22903();
      pose.method_46416(n.cx(), n.cy() + 2, 0);
      pose.method_22905((float) ма[0], (float) ма[0], 1);
      setColor(1, 1, 1, ма[1]);
      drawSprite(g, ТЕНЬ_КРУЖКА, -26, -26, 52, 52);
      resetColor();
      pose.method_22909();
    }
    for (Узел n : видны) {
      if (n == берётся) {
        continue;
      }
      double м = мера.get(n)[0];
      pose.method_22903();
      pose.method_46416(n.cx(), n.cy(), 0);
      pose.method_22905((float) м, (float) м, 1);
      // Ring size follows the hover only when the window is open; during the opening every ring
      // uses the smallest size.
      drawSprite(g, кольцо(n, открыто ? рост(ход(n).v) : 0, false), -24, -24, 48, 48);
      pose.method_22909();
    }
    // Значки по возрастанию наведения: наведённый ложится выше остальных.
    List<Узел> поПорядку = new ArrayList<>(видны);
    // Icons are sorted by hover progress, and each gets 30 more depth than the last, so the
    // hovered icon and its fan lie over nearby rings and icons.
    поПорядку.sort(Comparator.comparingDouble(n1 -> ход(n1).v));
    int слой = 0;
    for (Узел n : поПорядку) {
      pose.method_22903();
      pose.method_46416(0, 0, 30 + 30 * слой++);
      double м = мера.get(n)[0];
      // The node being taken draws its shadow, ring, flash, icon and sparks in one frame of its
      // own.
      if (n == берётся) {
        взятиеКадр(g, n, now);
      } else if (м < 1) {
        pose.method_22903();
        pose.method_46416(n.cx(), n.cy(), 0);
        pose.method_22905((float) м, (float) м, 1);
        pose.method_46416(-n.cx(), -n.cy(), 0);
        значокВПокое(g, n);
        замок(g, n, тз);
        pose.method_22909();
      } else {
        инструменты(g, n, открыто ? ход(n).v : 0);
        замок(g, n, тз);
      }
      pose.method_22909();
    }
    pose.method_22903();
    // The curtain, lanterns, plaque and shards sit at depth 600, above all icons.
    pose.method_46416(0, 0, 600);
    curtain(g, t, тз, X, Y, w, h);
    // Queued context drawing is flushed so that it ends up under the lanterns' direct quads.
    g.method_51452();
    drawLamps(g, X, Y, w, h);
    double pt = открыто ? 1 : (t - ТАБЛ_С) / ТАБЛ_МС;
    if (pt > 0) {
      double м = pt >= 1 ? 1 : elastic(pt, УПРУГОСТЬ, ПЕРИОД);
      if (Math.abs(м - 1) < 0.005) {
        м = 1;
      }
      double тx = CX - ТАБЛ_Ш / 2.0, тy = Y - 7;
      // Once settled, the plaque is snapped to device pixels; while popping it is scaled around
      // its centre.
      if (м == 1) {
        plaque(g, snapPixel(тx), snapPixel(тy));
      } else if (м > 0.001) {
        pose.method_22903();
        pose.method_22904(тx + ТАБЛ_Ш / 2.0, тy + ТАБЛ_В / 2.0, 0);
        pose.method_22905((float) м, (float) м, 1);
        plaque(g, -ТАБЛ_Ш / 2.0, -ТАБЛ_В / 2.0);
        pose.method_22909();
      }
    }
    // Shards are drawn last, over everything else.
    if (тз >= 0) {
      lockShards(g, тз);
    }
    pose.method_22909();
  }

  private void strip(class_332 g, double sx, double sy, double sw, double sh, double dx, double dy) {
    if (sw <= 0 || sh <= 0) {
      return;
    }
    // The source rectangle (sx, sy, sw, sh) of the wide frame texture is copied 1:1 to (dx, dy),
    // with the edges snapped to device pixels.
    texturedQuad(g, РАМКА_ШИРЕ, snapPixel(dx), snapPixel(dy), snapPixel(dx + sw), snapPixel(dy + sh),
        sx, sy, sx + sw, sy + sh, 636, 510);
  }
  private void corner(class_332 g, int i, double x, double y) {
    drawImage(g, УГОЛКИ[i], snapPixel(x), snapPixel(y), УГОЛОК, УГОЛОК, 0, 0, УГОЛОК, УГОЛОК, УГОЛОК, УГОЛОК);
  }
  /** Скобы на боковых брусьях рамы и на верхнем и нижнем, если помещаются между уголками. */
  private void brackets(class_332 g, double X, double Y, double w, double h) {
    // Side brackets go at the bottom of the header and at the middle of the space below it. On the
    // full window Y is 0, so they sit at 12 + 40 - 3 = 49 and 52 + 93 - 3 = 142.
    int пол = СКОБА / 2;
    for (double sy : new double[]{
        Y + F + ШП - пол,
        Y + F + ШП + Math.floor((h - 2 * F - ШП) / 2) - пол}) {
      // A bracket is skipped when it would overlap a corner piece, which happens while the window
      // is still small.
      if (sy <= Y + УГОЛОК || sy + СКОБА >= Y + h - УГОЛОК) {
        continue;
      }
      drawWhole(g, СКОБА_СТОЙКА, snapPixel(X - 2), snapPixel(sy - 1), 16, 9);
      drawWhole(g, СКОБА_СТОЙКА, snapPixel(X + w - F - 2), snapPixel(sy - 1), 16, 9);
    }
    // Top and bottom brackets go at a quarter and three quarters of the width.
    for (double sx : new double[]{
        X + Math.floor(w / 4) - пол,
        X + Math.floor(3 * w / 4) - пол}) {
      if (sx <= X + УГОЛОК || sx + СКОБА >= X + w - УГОЛОК) {
        continue;
      }
      drawWhole(g, СКОБА_БАЛКА, snapPixel(sx - 1), snapPixel(Y - 2), 9, 16);
      drawWhole(g, СКОБА_БАЛКА, snapPixel(sx - 1), snapPixel(Y + h - F - 2), 9, 16);
    }
  }
  /** Рельсы с тенями в шапке слева и справа, обрезанные по высоте шапки. */
  private void рельсыВШапке(class_332 g, double X, double w, double вx, double вy, double вw, double шh) {
    if (шh <= 0) {
      return;
    }
    pushScissor(g, вx, вy, вx + вw, вy + шh);
    // The shadow texture of 256 x 136 is drawn at a quarter size, 64 x 34.
    double тw = 256 * 0.25, тh = 136 * 0.25;
    double y = вy + РЕЛЬСЫ_СВЕРХУ;
    for (int сторона = 0; сторона < 2; сторона++) {
      double cx = сторона == 0 ? X + РЕЛЬСЫ_ОТ_КРАЯ : X + w - РЕЛЬСЫ_ОТ_КРАЯ;
      // The rail image is 56 wide, so x = round(cx - 28) centres it on a point 74 in from the
      // window edge.
      double x = Math.round(cx - 28);
      double тx = сторона == 0 ? x - 4.0 : x - 4.0 + 2.0;
      drawImage(g, сторона == 0 ? ТЕНЬ_РЕЛЬСОВ_Л : ТЕНЬ_РЕЛЬСОВ_П, тx, y - РЕЛЬСЫ_ПОЛЕ, тw, тh, 0, 0, 256, 136, 256, 136);
      drawWhole(g, сторона == 0 ? РЕЛЬСЫ_Л : РЕЛЬСЫ_П, snapPixel(x), snapPixel(y), 56, 26);
    }
    popScissor(g);
  }

  /** Выступы шапки: нижний под полкой и верхняя доска. */
  private void выступыШапки(class_332 g, double вy) {
    // Both ledges span the same 608-point strip as the header, cropped by the interior scissor.
    drawImage(g, ВЫСТУП_НИЗ, -116, snapPixel(вy + ПОЛКА), 608, 13, 0, 0, 608, 13, 608, 13);
    drawImage(g, ВЫСТУП_ДОСКА, -116, snapPixel(вy), 608, 9, 0, 0, 608, 9, 608, 9);
  }


  private void plaque(class_332 g, double x, double y) {
    drawImage(g, ТАБЛ, x, y, ТАБЛ_Ш, ТАБЛ_В, 0, 0, ТАБЛ_Ш, ТАБЛ_В, ТАБЛ_Ш, ТАБЛ_В);
    // Тень в четырёхкратном разрешении: 576x104.
    drawImage(g, ТАБЛ_ТЕНЬ, x, y, ТАБЛ_Ш, ТАБЛ_В, 0, 0, 576, 104, 576, 104);
    // The letters are drawn last, over the shadow layer.
    drawImage(g, ТАБЛ_БУКВЫ, x, y, ТАБЛ_Ш, ТАБЛ_В, 0, 0, ТАБЛ_Ш, ТАБЛ_В, ТАБЛ_Ш, ТАБЛ_В);
  }

  /** Полоса опыта шахты с уровнем над ней и очками справа. */
  private void xpBar(class_332 g, double а) {
    // The bar is centred on x = 188, the window centre, and is 182 wide, from 97 to 279.
    int ox = 188;
    int oy = 43;
    setColor(1, 1, 1, а);
    drawSprite(g, ОПЫТ_ФОН, ox - 91, oy, 182, 5);
    // The filled width is floored, so the bar never shows more than the real fraction.
    int пw = (int) Math.floor(182f * MineProgress.доля());
    if (пw > 0) {
      drawSpriteLeft(g, ОПЫТ, ox - 91, oy, 182, 5, пw);
    }
    resetColor();
    String ур = String.valueOf(MineProgress.уровень());
    // The level number is centred above the bar in outlined green.
    outlineText(g, ур, ox - field_22793.method_1727(ур) / 2 + 1, oy - 9, 0xFF80FF20, а);
    int очки = MineProgress.очки();
    // The points line is right-aligned to x = 356 and shown only when there are points.
    if (очки > 0) {
      String тк = "Очки: " + очки;
      text(g, тк, 356 - field_22793.method_1727(тк), oy - 2, withAlpha(0xFF80FF20, а), true);
    }
  }

  /** Связь между двумя узлами: пиксели пути от a к b. */
  @Environment(EnvType.CLIENT)
  private record Связь(Узел a, Узел b, List<int[]> точки) {}

  /** Пиксели ломаной по её вершинам. */
  private static List<int[]> точкиПути(int[][] p) {
    // Each segment must be horizontal, vertical or exactly diagonal, because x and y step by their
    // signs together for max(|dx|, |dy|) steps; all paths built in связи() keep to this.
    List<int[]> out = new ArrayList<>();
    for (int k = 1; k < p.length; k++) {
      int x0 = p[k - 1][0], y0 = p[k - 1][1];
      int x1 = p[k][0], y1 = p[k][1];
      int dx = Integer.signum(x1 - x0), dy = Integer.signum(y1 - y0);
      int n = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
      // Later segments skip their first point, which is the previous segment's last point, so no
      // pixel is listed twice.
      for (int i = k == 1 ? 0 : 1; i <= n; i++) {
        out.add(new int[]{x0 + dx * i, y0 + dy * i});
      }
    }
    return out;
  }

  /** Все связи: соседи по ряду и обходные пути к узлам с {@code нужен}. */
  private static List<Связь> связи() {
    // Links are built once and cached statically.
    if (cachedLinks != null) {
      return cachedLinks;
    }
    List<Связь> все = new ArrayList<>();
    for (int r = 0; r < 4; r++) {
      if (noLinkRows.contains(r)) {
        continue;
      }
      List<Узел> ряд = new ArrayList<>();
      for (Узел n : УЗЛЫ) {
        if (n.ряд() == r) {
          ряд.add(n);
        }
      }
      ряд.sort(Comparator.comparingInt(Узел::ст));
      // Within a row, neighbours in sorted column order are joined by a straight horizontal line.
      for (int k = 1; k < ряд.size(); k++) {
        Узел a = ряд.get(k - 1);
        Узел b = ряд.get(k);
        все.add(new Связь(a, b,
            точкиПути(new int[][]{{(int) a.cx(), (int) a.cy()}, {(int) b.cx(), (int) b.cy()}})));
      }
    }
    for (Узел n : УЗЛЫ) {
      if (n.нужен() == null) {
        continue;
      }
      Узел a = nodeById(n.нужен());
      int ax = (int) a.cx(), ay = (int) a.cy();
      int bx = (int) n.cx(), by = (int) n.cy();
      // A node with нужен is reached by a detour around the left side of its prerequisite, with
      // 4-point diagonal corners.
      int d = 4;
      int x = ax - 26;
      int вн = by == ay ? 1 : Integer.signum(by - ay);
      // Example for сам after к3: (188,121) → (166,121) → (162,125) → (162,163) → (166,167) →
      // (188,167).
      все.add(new Связь(a, n,
          точкиПути(new int[][]{{ax, ay}, {x + d, ay}, {x, ay + вн * d}, {x, by - вн * d},
              {x + d, by}, {bx, by}})));
    }
    cachedLinks = все;
    return все;
  }

  /** Связи с тенью; во время открытия тянутся от узла к узлу. */
  private void drawLinks(class_332 g, double t) {
    boolean открыто = Double.isInfinite(t);
    List<Связь> все = связи();
    // The number of path pixels to draw for each link in this frame.
    int[] сколько = new int[все.size()];
    for (int i = 0; i < все.size(); i++) {
      Связь с = все.get(i);
      double доля = 1;
      if (!открыто) {
        // During the opening a link grows from 150 ms after its start node's ring begins to 150 ms
        // after its end node's ring begins.
        double t0 = ringStart(с.a().ст(), с.a().ряд()) + 150;
        double t1 = ringStart(с.b().ст(), с.b().ряд()) + 150;
        доля = clamp((t - t0) / Math.max(1, t1 - t0), 0, 1);
      }
      // The count is rounded up, so any positive fraction shows at least one pixel.
      сколько[i] = (int) Math.ceil(с.точки().size() * доля);
    }
    g.method_51741(() -> {
      for (int i = 0; i < все.size(); i++) {
        for (int j = 0; j < сколько[i]; j++) {
          int[] p = все.get(i).точки().get(j);
          // Every 3 x 3 shadow square is drawn before any 1-pixel line, so shadows never cover
          // lines.
          g.method_25294(p[0] - 1, p[1] - 1, p[0] + 2, p[1] + 2, 0xC7000000);
        }
      }
      for (int i = 0; i < все.size(); i++) {
        Связь с = все.get(i);
        // A link is white only when both ends are shown as takeable or taken, and grey otherwise.
        int c = открыт(с.a()) && открыт(с.b()) ? 0xFFFFFFFF : 0xFF828288;
        for (int j = 0; j < сколько[i]; j++) {
          int[] p = с.точки().get(j);
          g.method_25294(p[0], p[1], p[0] + 1, p[1] + 1, c);
        }
      }
    });
  }

  private class_2960 кольцо(Узел n, int рост, boolean белое) {
    // Example: a column 2 node at hover size 1 that is not taken uses skills/fight/ring_2_1_dark;
    // the white variant is used only for the take flash.
    return McFriend.id("skills/fight/ring_" + n.ст() + "_" + рост
        + (белое ? "_white" : вид(n) == Вид.ЕСТЬ ? "" : "_dark"));
  }

  /** Значок предмета 32x32, повёрнутый на {@code угол} вокруг точки руки; при {@code тень > 0} рисуется тенью. */
  private void предмет(class_332 g, String имя, float рукX, float рукY, double x, double y,
      double мас, double угол, boolean тёмный, double тень, double a) {
    // Icons that are almost invisible are skipped.
    if (a <= 0.001) {
      return;
    }
    class_4587 pose = g.method_51448();
    pose.method_22903();
    // The pivot is the hand point scaled with the icon, and the icon rotates around it.
    double px = рукX * мас, py = рукY * мас;
    pose.method_22904(x + px, y + py, 0);
    if (угол != 0) {
      pose.method_22907(class_7833.field_40718.rotationDegrees((float) угол));
    }
    // After rotating, the origin moves back so that the 32*мас icon is centred on (x, y) before
    // rotation.
    pose.method_22904(-16 * мас - px, -16 * мас - py, 0);
    // The dark texture is used only for a normal icon; shadows always use the plain one.
    class_2960 tex = texture("icon_" + имя + (тёмный && тень <= 0 ? "_dark" : ""));
    if (тень > 0) {
      setColor(0, 0, 0, тень * a);
    } else {
      setColor(1, 1, 1, a);
    }
    // Icon textures are 128 x 128 and are drawn at 32*мас points.
    drawImage(g, tex, 0, 0, 32 * мас, 32 * мас, 0, 0, 128, 128, 128, 128);
    resetColor();
    pose.method_22909();
  }

  private void значокВПокое(class_332 g, Узел n) {
    boolean тёмный = вид(n) != Вид.ЕСТЬ;
    double x = n.cx() + n.sx(), y = n.cy() + n.sy();
    // The shadow lies 2 points lower at 60% black, and the icon goes on top, dark unless the node
    // is taken.
    предмет(g, n.значок(), n.рукX(), n.рукY(), x, y + 2, 1, 0, false, 0.6, 1);
    предмет(g, n.значок(), n.рукX(), n.рукY(), x, y, 1, 0, тёмный, 0, 1);
  }

  /** Значок узла при наведении {@code f}: приподнимается, растёт и раскрывает веер. */
  private void инструменты(class_332 g, Узел n, double f) {
    // Without hover, the resting drawing is reused.
    if (f <= 0.001) {
      значокВПокое(g, n);
      return;
    }
    Вид в = вид(n);
    boolean тёмный = в != Вид.ЕСТЬ;
    // Only takeable nodes light up on hover: a bright copy fades in over the dark icon with alpha
    // f.
    double свет = в == Вид.МОЖНО ? Math.min(1, Math.max(0, f)) : 0;
    double cx = n.cx() + n.sx(), cy = n.cy() + n.sy() - f;
    // Hover lifts the icon by f, grows it by 12% at f = 1, grows the shadow by 4%, and drops the
    // shadow 2 + f below.
    double к = 1 + РОСТ_ЗНАЧКА * f, кт = 1 + 0.04 * f, сдв = 2 + f;
    // The fan is fully opaque at a quarter of the hover, and the shadow lightens from 0.6 to 0.5.
    double ал = Math.min(1, Math.max(0, f * 4)), тень = 0.6 - 0.1 * f;
    boolean пара = n.веер().size() == 1;
    // With one fan icon, both icons turn by half of its angle in opposite directions: for к2 the
    // golden pickaxe goes to -16·f and the main icon to +16·f.
    double своё = пара ? -n.веер().get(0).угол() / 2f : 0;
    // All shadows are drawn before the icons, so shadows never cover a fan icon.
    for (Веер вр : n.веер()) {
      double угол = (пара ? вр.угол() / 2f : вр.угол()) * f;
      предмет(g, вр.значок(), n.рукX(), n.рукY(), cx, cy + сдв, кт, угол, false, тень, ал);
    }
    предмет(g, n.значок(), n.рукX(), n.рукY(), cx, cy + сдв, кт, своё * f, false, тень, 1);
    for (Веер вр : n.веер()) {
      double угол = (пара ? вр.угол() / 2f : вр.угол()) * f;
      предмет(g, вр.значок(), n.рукX(), n.рукY(), cx, cy, к, угол, тёмный, 0, ал);
      if (свет > 0) {
        предмет(g, вр.значок(), n.рукX(), n.рукY(), cx, cy, к, угол, false, 0, ал * свет);
      }
    }
    предмет(g, n.значок(), n.рукX(), n.рукY(), cx, cy, к, своё * f, тёмный, 0, 1);
    if (свет > 0) {
      предмет(g, n.значок(), n.рукX(), n.рукY(), cx, cy, к, своё * f, false, 0, свет);
    }
  }

  /** Замок на закрытом узле; при отпирании дрожит, потом исчезает. */
  private void замок(class_332 g, Узел n, double тз) {
    // Only nodes drawn as locked carry a small lock.
    if (вид(n) != Вид.НЕТ) {
      return;
    }
    double dx = 0, dy = 0;
    if (unlock != null && тз >= 0) {
      for (Ломается л : unlock.ломаются) {
        if (л.n() != n) {
          continue;
        }
        // Once the node's shake ends, the lock disappears and its shards take over.
        if (тз >= л.t() + ТРЯСКА_УЗЛА) {
          return;
        }
        if (тз >= л.t()) {
          double τ = тз - л.t();
          // The shake has different x and y periods (40 and 33 ms), so the lock jitters instead of
          // moving in a line.
          dx = 0.8 * Math.sin(τ / 40 * 2 * Math.PI);
          dy = 0.3 * Math.sin(τ / 33 * 2 * Math.PI);
        }
      }
    }
    class_4587 pose = g.method_51448();
    pose.method_22903();
    // The 10 x 14 lock is centred on the node.
    pose.method_22904(n.cx() - 5f + dx, n.cy() - 7f + dy, 0);
    setColor(0, 0, 0, 0.7);
    drawSprite(g, ЗАМОК, 1, 1, 10, 14);
    resetColor();
    drawSprite(g, ЗАМОК, 0, 0, 10, 14);
    pose.method_22909();
  }

  /** Затемнение столбца {@code ст}; при отпирании стены перед ним плавно светлеет на ступень. */
  private double тусклость(int ст, double тз) {
    // k counts the closed walls to the left of the column and indexes dimLevels.
    int k = 0;
    boolean сОтпиром = false;
    for (int с = 1; с < ст; с++) {
      if (wallClosed(с)) {
        k++;
        if (unlock != null && unlock.с == с) {
          сОтпиром = true;
        }
      }
    }
    if (k == 0) {
      return 0;
    }
    // When the wall being unlocked is one of them, the dimming eases down one level during
    // 750-1150 ms. Example: column 3 with walls 1 and 2 closed while wall 1 unlocks fades from
    // 0.65 to 0.45.
    if (сОтпиром && тз >= 0) {
      double p = smoothstep(clamp((тз - СВЕТ_С) / СВЕТЛЕЕТ_МС, 0, 1));
      return dimLevels[k] + (dimLevels[k - 1] - dimLevels[k]) * p;
    }
    return dimLevels[k];
  }

  /** Затемнение столбцов за закрытыми стенами, цепи стен и их замки. */
  private void curtain(class_332 g, double t, double тз, double X, double Y, double w, double h) {
    boolean открыто = Double.isInfinite(t);
    // The curtain covers the steps area, clipped to the current interior while the window grows.
    double x0 = F, y0 = F, x1 = ОШ - F, y1 = НИЗ;
    if (!открыто) {
      x0 = Math.max(x0, X + F);
      x1 = Math.max(x0, Math.min(x1, X + w - F));
      y0 = Math.max(y0, Y + F);
      y1 = Math.max(y0, Math.min(y1, Y + h - F));
    }
    pushScissor(g, x0, y0, x1, y1);
    // i = 1 to 4 are columns 2 to 5; column 1 is never dimmed.
    for (int i = 1; i < 5; i++) {
      double тс = тусклость(i + 1, тз);
      if (тс <= 0) {
        continue;
      }
      double а = открыто ? 1 : smoothstep(clamp((t - СТУП_С - i * СТУП_МЕЖДУ) / СТУП_МС, 0, 1));
      if (а <= 0) {
        continue;
      }
      // Column bounds match the step slices, so the dimming lines up with each column's steps.
      int xa = 1 + i * КОЛ, xb = i == 4 ? IW : 1 + (i + 1) * КОЛ;
      g.method_25294(F + xa, ВЕРХ, F + xb, НИЗ, withAlpha(0xFF08060A, тс));
    }
    стенки(g, t, тз);
    popScissor(g);
    замкиСтенок(g, t, тз);
  }

  /** Цепи-стены между столбцами: опущены, пока стена закрыта, и поднимаются при отпирании. */
  private void стенки(class_332 g, double t, double тз) {
    boolean открыто = Double.isInfinite(t);
    // A raised chain ends at y = 68, leaving a 16-point stub below ВЕРХ. вц is 20*12 = 240, a
    // length that covers the whole steps height in 12-point links.
    int поднята = 68;
    int вц = (int) Math.ceil(19.5) * 12;
    for (int с = 1; с <= 4; с++) {
      double а = открыто ? 1 : smoothstep(clamp((t - СТУП_С - с * СТУП_МЕЖДУ) / СТУП_МС, 0, 1));
      if (а <= 0) {
        continue;
      }
      // The chain hangs to the bottom until the wall is shown open.
      double конец = wallClosed(с) ? НИЗ : поднята;
      if (unlock != null && тз >= 0 && unlock.с == с) {
        // While its wall unlocks, the bottom end follows chainProgress from 238 up to 68, briefly
        // rising past 68 on the overshoot.
        конец = НИЗ - (НИЗ - поднята) * chainProgress((тз - ПОДЪЁМ_С) / ПОДЪЁМ_МС);
      }
      double вид = конец - ВЕРХ;
      if (вид <= 0) {
        continue;
      }
      // The seam of wall с is at 13 + 70с. ys ties the link pattern to the bottom end of the
      // chain: when closed the visible length is 186, (240 - 186) % 12 = 6, so links start at 46
      // and the last one ends at 238.
      int шов = ДХ + с * КОЛ;
      // Звенья привязаны к нижнему концу цепи, поэтому при подъёме они едут вверх.
      double ys = ВЕРХ - (вц - вид) % 12;
      // The first pass draws a half-transparent black copy one point down and right as a shadow;
      // the second draws the chain.
      for (int тень = 1; тень >= 0; тень--) {
        pushScissor(g, шов - 3 + тень, ВЕРХ + тень, шов + 3 + тень, ВЕРХ + тень + вид);
        if (тень == 1) {
          setColor(0, 0, 0, 0.5 * а);
        } else {
          setColor(1, 1, 1, а);
        }
        for (double y = ys; y < ВЕРХ + вид; y += 12) {
          drawImage(g, ЦЕПЬ, шов - 3 + тень, y + тень, 6, 12, 0, 0, 6, 12, 6, 12);
        }
        resetColor();
        popScissor(g);
      }
    }
  }

  /** Большие замки на стенах с числом узлов, которых ещё не хватает. */
  private void замкиСтенок(class_332 g, double t, double тз) {
    boolean открыто = Double.isInfinite(t);
    double сер = 145;
    class_4587 pose = g.method_51448();
    for (int с = 1; с <= 4; с++) {
      boolean отпир = unlock != null && тз >= 0 && unlock.с == с;
      // The big lock is shown while the wall is closed, and during its own unlock only until the
      // 450 ms shake ends and the shards replace it.
      if ((wallClosed(с) || отпир) && (!отпир || !(тз >= ТРЯСКА_МС))) {
        // It pops in together with the top ring of the column right after the wall.
        double q = открыто ? 1 : (t - ringStart(с + 1, 0)) / КРУЖКИ_МС;
        double м = q <= 0 ? 0 : q >= 1 ? 1 : elastic(q, УПРУГОСТЬ, ПЕРИОД);
        if (Math.abs(м - 1) < 0.005) {
          м = 1;
        }
        if (!(м <= 0.001)) {
          double dx = 0, dy = 0;
          if (отпир) {
            // The shake strength grows from 35% to 100% of ТРЯСКА_СИЛА over the shake, with
            // different x and y periods.
            double сила = ТРЯСКА_СИЛА * Math.min(1, 0.35 + тз / ТРЯСКА_МС);
            dx = сила * Math.sin(тз / 45 * 2 * Math.PI);
            dy = 0.35 * сила * Math.sin(тз / 37 * 2 * Math.PI);
          }
          // The number shows the nodes still missing; during the unlock it shows 0.
          String число = String.valueOf(отпир ? 0 : wallsLeft(с));
          pose.method_22903();
          // The lock is centred on the seam at y = 145 and drawn at twice its 10 x 14 size, 20 x
          // 28, with the number under it at y 17.
          pose.method_22904(ДХ + с * КОЛ + dx, сер + dy, 0);
          pose.method_22905((float) м, (float) м, 1);
          pose.method_46416(-10, -14, 0);
          pose.method_22903();
          pose.method_22905(2, 2, 1);
          setColor(0, 0, 0, 0.48999999999999994);
          drawSprite(g, ЗАМОК, 1, 1, 10, 14);
          resetColor();
          drawSprite(g, ЗАМОК, 0, 0, 10, 14);
          pose.method_22909();
          outlineText(g, число, Math.round(10 - (field_22793.method_1727(число) - 1) / 2.0), 17, -1, 1);
          pose.method_22909();
        }
      }
    }
  }

  /** Осколки разбитых замков стены и узлов. */
  private void lockShards(class_332 g, double тз) {
    if (unlock == null) {
      return;
    }
    // Shards live 0.9 s, clipped to the steps area.
    double T = 0.9;
    pushScissor(g, F, F, ОШ - F, НИЗ);
    if (unlock.с > 0) {
      // Wall shards start when the shake ends, using the burst of that wall.
      груда(g, wallShards.get(unlock.с - 1), ДХ + unlock.с * КОЛ, 145,
          (тз - ТРЯСКА_МС) / 1000, 4, T);
    }
    for (int j = 0; j < unlock.ломаются.size(); j++) {
      Ломается л = unlock.ломаются.get(j);
      // Node shards start 250 ms after each node's start and reuse the four bursts in turn.
      груда(g, nodeShards.get(j % nodeShards.size()), л.n().cx(), л.n().cy(),
          (тз - л.t() - ТРЯСКА_УЗЛА) / 1000, 2, T);
    }
    popScissor(g);
  }

  /** Осколки одного замка через {@code τ} секунд полёта; к концу гаснут. */
  private void груда(class_332 g, List<Осколок> куски, double x0, double y0, double τ,
      int кус, double T) {
    // Shards are drawn only inside their flight time.
    if (τ < 0 || τ > T) {
      return;
    }
    // Fully opaque for 66% of the flight (0.594 s), then fading linearly to 0 at 0.9 s.
    double а = τ < T * 0.66 ? 1 : Math.max(0, 1 - (τ - T * 0.66) / (T * 0.34));
    class_4587 pose = g.method_51448();
    setColor(1, 1, 1, а);
    for (Осколок о : куски) {
      double x = snapPixel(x0 + о.x0() + о.vx() * τ);
      // y adds 450·τ² of gravity, so upward shards arc back down.
      double y = snapPixel(y0 + о.y0() + о.vy() * τ + 450 * τ * τ);
      // 4-point pieces come from the 20 x 28 texture whose size matches the 5 x 7 grid at 4 points
      // per cell.
      if (кус == 4) {
        drawImage(g, ЗАМОК_НОЛЬ, x, y, 4, 4, о.u(), о.v(), 4, 4, 20, 28);
        continue;
      }
      pose.method_22903();
      pose.method_22904(x, y, 0);
      enableBlend();
      // 2-point pieces are the 2 x 2 region at (u, v) of the 10 x 14 lock sprite.
      g.method_52708(ЗАМОК, 10, 14, о.u(), о.v(), 0, 0, 2, 2);
      pose.method_22909();
    }
    resetColor();
  }

  /** Кадр взятия узла: толчок масштаба, белая вспышка кольца и искры. */
  private void взятиеКадр(class_332 g, Узел n, long now) {
    double т = now - taking.t0;
    // The scale rises to 1.16 within 70 ms with an ease-out, then follows FightScreen.качание;
    // values within 0.004 of 1 are snapped to exactly 1.
    double s = т < 70 ? 1 + 0.16 * (1 - Math.pow(1 - т / 70, 2))
        : 1 + FightScreen.качание((т - 70) / 1000, 0.16, 9.0, 24.1660973353061);
    if (Math.abs(s - 1) < 0.004) {
      s = 1;
    }
    // The white ring fades from 0.9 to 0 over 260 ms, quadratically.
    double бел = т < 260 ? 0.9 * Math.pow(1 - т / 260, 2) : 0;
    double f = ход(n).v;
    int р = рост(f);
    float cx = n.cx(), cy = n.cy();
    class_4587 pose = g.method_51448();
    pose.method_22903();
    pose.method_46416(cx, cy, 0);
    pose.method_22905((float) s, (float) s, 1);
    pose.method_46416(-cx, -cy, 0);
    drawSprite(g, ТЕНЬ_КРУЖКА, (int) cx - 26, (int) cy - 24, 52, 52);
    drawSprite(g, кольцо(n, р, false), (int) cx - 24, (int) cy - 24, 48, 48);
    if (бел > 0) {
      setColor(1, 1, 1, бел);
      drawSprite(g, кольцо(n, р, true), (int) cx - 24, (int) cy - 24, 48, 48);
      resetColor();
    }
    инструменты(g, n, f);
    pose.method_22909();
    // Sparks are clipped to the steps area, so those flying past the header or frame disappear.
    pushScissor(g, F, F, ОШ - F, НИЗ);
    for (Искра и : taking.искры) {
      if (т > и.жизнь()) {
        continue;
      }
      double τ = т / 1000;
      double q = т / и.жизнь();
      double x = snapPixel(cx + и.x0() + и.vx() * τ);
      double y = snapPixel(cy + и.y0() + и.vy() * τ + 450 * τ * τ);
      // A spark is fully opaque for 70% of its life and then fades out.
      double а = q < 0.7 ? 1 : Math.max(0, 1 - (q - 0.7) / 0.3);
      fillRect(g, x, y, x + и.р(), y + и.р(), withAlpha(и.цв(), а));
    }
    popScissor(g);
  }

  /** Звено цепи фонаря: длина, масса, текстура, её размер и смещение от точки крепления. */
  @Environment(EnvType.CLIENT)
  private record Звено(double L, double m, class_2960 tex, int w, int h, int ox, int oy) {}

  /** Место фонаря: подвес, длина статичной цепи, звенья, звено для хвата и крюк. */
  @Environment(EnvType.CLIENT)
  private record Место(double px, double py, int цепь, Звено[] звенья,
      int хватЗа, class_2960 крюк, double кx, double кy) {}

  /** Состояние физики фонаря. */
  @Environment(EnvType.CLIENT)
  private static final class Фонарь {
    /** Концы звеньев и их позиции на прошлом шаге. */
    double[] x, y, хп, уп;
    /** Подвес на прошлом шаге. */
    double x0, y0;
    /**
     * Estimated horizontal swing amplitude of the lantern body, in points; it decides how much
     * extra damping applies.
     */
    double размах;
    /** Смещение точки хвата от курсора. */
    double смX, смY;
    /**
     * покой means drawn as a single still image; держали means held on the previous step; смещение
     * means the grab offset is applied.
     */
    boolean покой = true, держали, смещение;
  }

  /**
   * Indices 0 and 1 are the top lanterns (left, right) and 2 and 3 the side ones, matching
   * lampSpots.
   */
  private final Фонарь[] lamps = {new Фонарь(), new Фонарь(), new Фонарь(), new Фонарь()};
  /**
   * Time of the previous physics step; -1 makes the first step use dt = 0.
   */
  private long lampTime = -1;
  /** Индекс схваченного фонаря или -1. */
  private int grip = -1;
  private static final int ПЕРЕНОС = 190;

  static {
    for (int i = 0; i < 4; i++) {
      // Fixed seeds make every wall and node burst the same on every run.
      wallShards.add(shards(4, 7 + 13 * i));
      nodeShards.add(shards(2, 101 + 17 * i));
    }
    // A top lantern is a handle (8) and a body (10); the body weighs 4, so it dominates the
    // handle.
    topChains = new Звено[]{
        new Звено(8, 1, РУЧКА, 32, 10, -16, -2),
        new Звено(10, 4, КОРПУС, 32, 22, -16, 0)};
    // A side lantern hangs a link and an edge piece before the handle and body, 30 points in all.
    sideChains = new Звено[]{
        new Звено(8, 1, ЗВЕНО, 6, 8, -3, 0),
        new Звено(4, 1, РЕБРО, 6, 4, -3, 0),
        new Звено(8, 1, РУЧКА, 32, 10, -16, -2),
        new Звено(10, 2, КОРПУС, 32, 22, -16, 0)};
  }

  /** Места фонарей для окна данного размера: два сверху у углов и два на боковых крюках. */
  private static Место[] lampSpots(double X, double Y, double w, double h) {
    Место[] все = new Место[4];
    int пол = СКОБА / 2;
    // The top lanterns appear only once the growing window is at least 104 x 64, and they hang 19
    // points below its top.
    if (w >= 104 && h >= 64) {
      double пy = Y + F + 1 + ВЫСТУП_ВЕРХ;
      все[0] = new Место(X + ФОНАРЬ_У_УГЛА, пy, 0, topChains, 1, null, 0, 0);
      все[1] = new Место(X + w - ФОНАРЬ_У_УГЛА, пy, 0, topChains, 1, null, 0, 0);
    }
    // Side lanterns sit at the middle bracket, and need it plus 50 points below to clear both
    // corners.
    double sy = Y + F + ШП + Math.floor((h - 2 * F - ШП) / 2) - пол;
    if (sy > Y + УГОЛОК && sy + 25 * 2 < Y + h - УГОЛОК) {
      int цепь = 12;
      // On the full window, the left pivot is at (19, 149) under the hook at (11, 142), and the
      // right pivot is at (356, 149).
      все[2] = new Место(X + F + СКОБА, sy + СКОБА, цепь, sideChains, 2, КРЮК_Л, X + F - 1, sy);
      все[3] = new Место(X + w - F - 8, sy + СКОБА, цепь, sideChains, 2, КРЮК_П, X + w - F - 10, sy);
    }
    return все;
  }
  private static double длина(Место м) {
    double s = 0;
    for (Звено з : м.звенья()) {
      s += з.L();
    }
    return s;
  }

  /** Концы звеньев от подвеса по углам звеньев; без углов цепь висит отвесно. */
  private static double[][] точкиФонаря(Место м, double[] углы) {
    // Angles are measured from straight down: x adds L·sin and y adds L·cos, because screen y
    // points down.
    int n = м.звенья().length;
    double[] xs = new double[n], ys = new double[n];
    double x = м.px(), y = м.py();
    for (int k = 0; k < n; k++) {
      double а = углы != null ? углы[k] : 0;
      x += м.звенья()[k].L() * Math.sin(а);
      y += м.звенья()[k].L() * Math.cos(а);
      xs[k] = x;
      ys[k] = y;
    }
    return new double[][]{xs, ys};
  }

  /** Углы звеньев по текущим точкам физики. */
  private static double[] углыФонаря(Место м, Фонарь ф) {
    int n = м.звенья().length;
    double[] out = new double[n];
    double x = м.px(), y = м.py();
    for (int k = 0; k < n; k++) {
      // atan2(dx, dy) reverses that convention, so feeding these angles back to точкиФонаря
      // rebuilds points at exact link lengths.
      out[k] = Math.atan2(ф.x[k] - x, ф.y[k] - y);
      x = ф.x[k];
      y = ф.y[k];
    }
    return out;
  }

  /** Где светит стекло: конец последнего звена. */
  private static double[] стеклоФонаря(Место м, Фонарь ф) {
    // Physics state is used only when it matches this spot's link count; otherwise the glass is
    // taken at rest.
    double[][] т = ф != null && ф.x != null && ф.x.length == м.звенья().length
        ? точкиФонаря(м, углыФонаря(м, ф)) : точкиФонаря(м, null);
    int n = т[0].length;
    return new double[]{т[0][n - 1], т[1][n - 1]};
  }

  /** Куда тянуть схваченное звено: к курсору, но в пределах длины цепи и угла от вертикали. */
  private double[] цельРуки(Место м, Фонарь ф) {
    // R is the chain length up to and including the grabbed link, so the hand cannot stretch it.
    double R = 0;
    for (int k = 0; k <= м.хватЗа(); k++) {
      R += м.звенья()[k].L();
    }
    double смX = ф.смещение ? ф.смX : 0;
    double смY = ф.смещение ? ф.смY : 0;
    double x = mouseGridX + 0.5 + смX - м.px();
    double y = mouseGridY + 0.5 + смY - м.py();
    // The direction from the pivot is clamped to РУКА_ПРЕДЕЛ either side of straight down, so a
    // drag cannot flip the lantern over its hook.
    double а = Math.max(-РУКА_ПРЕДЕЛ, Math.min(РУКА_ПРЕДЕЛ, Math.atan2(x, y)));
    // The distance stays between 3 points and just under R, which avoids a zero-length link and
    // overstretching.
    double r = Math.max(3, Math.min(R - 0.05, Math.hypot(x, y)));
    return new double[]{м.px() + r * Math.sin(а), м.py() + r * Math.cos(а)};
  }
  /** Текущие X, Y, ширина и высота окна с учётом анимации открытия. */
  private double[] windowNow(long now) {
    // Before the first frame and after the opening, the window is full size at the origin.
    if (openedAt == -1 || openedAt == НАЧАТЬ) {
      return new double[]{0, 0, ОШ, ОВ};
    }
    double[] пол = windowSize(now - openedAt);
    return new double[]{CX - пол[0], CY - пол[1], 2 * пол[0], 2 * пол[1]};
  }

  /** Шаг физики фонарей: Верле с затуханием и гравитацией, затем проходы по длинам звеньев. */
  private void stepLamps(long now) {
    // dt is capped at 1/30 s, so a stalled frame cannot fling the lanterns.
    double dt = lampTime < 0 ? 0 : Math.min((now - lampTime) / 1000.0, 1 / 30.0);
    lampTime = now;
    double[] о = windowNow(now);
    // Spots are computed for the current window size, so lanterns follow the window while it
    // grows.
    Место[] места = lampSpots(о[0], о[1], о[2], о[3]);
    for (int i = 0; i < 4; i++) {
      Место м = места[i];
      Фонарь ф = lamps[i];
      // When a spot vanishes, its state is dropped and rebuilt at rest when the spot returns.
      if (м == null) {
        ф.x = null;
        continue;
      }
      Звено[] зв = м.звенья();
      int n = зв.length, с = n - 1;
      double R = длина(м);
      boolean схвачен = grip == i;
      // New state, or state after a change in link count, starts hanging straight down at rest.
      if (ф.x == null || ф.x.length != n) {
        double[][] т = точкиФонаря(м, null);
        ф.x = т[0];
        ф.y = т[1];
        ф.хп = т[0].clone();
        ф.уп = т[1].clone();
        ф.x0 = м.px();
        ф.y0 = м.py();
        ф.покой = true;
        ф.держали = false;
        ф.размах = 0;
        // Боковые фонари, появившиеся во время открытия, сразу качнуть.
        if (openedAt != -1 && м.крюк() != null) {
          for (int k = 0; k < n; k++) {
            // The push grows with the square of the depth ratio, so lower links move most; left
            // and right lanterns swing opposite ways.
            double д = (ф.y[k] - м.py()) / R;
            ф.хп[k] += (i == 2 ? 1 : -1) * 0.8 * д * д;
          }
          ф.покой = false;
        }
      }
      // В покое и без движения подвеса считать нечего.
      if (ф.покой && !схвачен && м.px() == ф.x0 && м.py() == ф.y0) {
        // A resting lantern whose pivot did not move and which is not held needs no simulation.
        continue;
      }
      // Цепь едет за подвесом, отставая на долю его сдвига.
      double нос = 0.88;
      // All points, current and previous, shift by 88% of the pivot's move. Velocity stays
      // unchanged, so the remaining 12% becomes a pull from the first constraint that makes the
      // chain trail and swing.
      double dx = (м.px() - ф.x0) * нос, dy = (м.py() - ф.y0) * нос;
      ф.x0 = м.px();
      ф.y0 = м.py();
      for (int k = 0; k < n; k++) {
        ф.x[k] += dx;
        ф.y[k] += dy;
        ф.хп[k] += dx;
        ф.уп[k] += dy;
      }
      if (dt > 0) {
        if (ф.держали && !схвачен) {
          // После броска скорость ограничена той, что даёт падение с запаса высоты.
          double запас = Math.max(0, ф.y[с] - (м.py() + R * Math.cos(БРОСОК_ПРЕДЕЛ)));
          // Only on the step right after release, since держали is rewritten below. The height
          // reserve is measured above the level the body would reach at БРОСОК_ПРЕДЕЛ from
          // vertical, so a throw cannot swing higher than that.
          double можно = dt * Math.sqrt(2 * ФОНАРЬ_G * запас);
          double v = Math.hypot(ф.x[с] - ф.хп[с], ф.y[с] - ф.уп[с]);
          // Scaling all previous points by k slows the whole chain evenly without changing its
          // direction of motion.
          if (v > можно) {
            double к = можно / v;
            for (int k = 0; k < n; k++) {
              ф.хп[k] = ф.x[k] - (ф.x[k] - ф.хп[k]) * к;
              ф.уп[k] = ф.y[k] - (ф.y[k] - ф.уп[k]) * к;
            }
          }
        }
        // Малые раскачивания затухают сильнее, чтобы фонарь быстрее успокоился.
        double хвост = !схвачен && openedAt == -1
            ? Math.max(0, 1 - ф.размах / ХВОСТ_ОТ) : 0;
        // Example: with размах 0.75 the tail factor is 0.5, so damping is 1.4 + 3.5 = 4.9 per
        // second instead of 1.4; a held lantern or an opening window uses only the base rate.
        double зат = Math.exp(-(ФОНАРЬ_ЗАТУХ + ХВОСТ_ЗАТУХ * хвост) * dt);
        // Gravity per step is g·dt², about 0.28 points at 60 frames per second.
        double gg = ФОНАРЬ_G * dt * dt;
        for (int k = 0; k < n; k++) {
          // Verlet step: velocity is the difference from the previous point, damped, and the
          // current point becomes the new previous one.
          double vx = (ф.x[k] - ф.хп[k]) * зат, vy = (ф.y[k] - ф.уп[k]) * зат;
          ф.хп[k] = ф.x[k];
          ф.уп[k] = ф.y[k];
          ф.x[k] += vx;
          ф.y[k] += vy + gg;
        }
        int h = м.хватЗа();
        if (схвачен && !ф.держали) {
          // В момент хвата запомнить, где звено относительно курсора.
          double[][] по = точкиФонаря(м, углыФонаря(м, ф));
          // No offset applies when the grabbed link is the last one, so the body itself snaps to
          // the cursor.
          ф.смещение = h != n - 1;
          if (ф.смещение) {
            ф.смX = по[0][h] - mouseGridX - 0.5;
            ф.смY = по[1][h] - mouseGridY - 0.5;
          }
        }
        // The grabbed link is pinned to the hand target before the constraints run.
        if (схвачен) {
          double[] р = цельРуки(м, ф);
          ф.x[h] = р[0];
          ф.y[h] = р[1];
        }
        // Обратные массы; схваченное звено неподвижно.
        double[] обр = new double[n];
        // Inverse mass 0 keeps a point fixed in the constraints: the pivot always, and the grabbed
        // link while held.
        for (int k = 0; k < n; k++) {
          обр[k] = схвачен && k == h ? 0 : 1 / зв[k].m();
        }
        for (int проход = 0; проход < ФОНАРЬ_ПРОХОДОВ; проход++) {
          // Направление обхода чередуется.
          for (int j = 0; j < n; j++) {
            // Odd passes go from bottom to top, so neither end of the chain is always corrected
            // last.
            int k = проход % 2 == 1 ? n - 1 - j : j;
            double ax = k > 0 ? ф.x[k - 1] : м.px(), ay = k > 0 ? ф.y[k - 1] : м.py();
            double wa = k > 0 ? обр[k - 1] : 0, wb = обр[k];
            if (wa + wb == 0) {
              continue;
            }
            double ex = ф.x[k] - ax, ey = ф.y[k] - ay;
            double d = Math.hypot(ex, ey);
            if (d == 0) {
              d = 1e-6;
            }
            // Each link is corrected along its own line by the length error, which is split
            // between its ends by their inverse masses; a link between two fixed points is
            // skipped.
            double разн = (d - зв[k].L()) / d / (wa + wb);
            if (k > 0) {
              ф.x[k - 1] += ex * разн * wa;
              ф.y[k - 1] += ey * разн * wa;
            }
            ф.x[k] -= ex * разн * wb;
            ф.y[k] -= ey * разн * wb;
          }
        }
      }
      // Почти отвесно и почти без скорости: вернуть в покой.
      double[][] т = точкиФонаря(м, null);
      // Deviation is measured on points rebuilt from the angles, so leftover stretch does not
      // count as swinging.
      double[][] по = точкиФонаря(м, углыФонаря(м, ф));
      double откл = 0, скор = 0;
      for (int k = 0; k < n; k++) {
        откл = Math.max(откл, Math.hypot(по[0][k] - т[0][k], по[1][k] - т[1][k]));
        скор = Math.max(скор, Math.hypot(ф.x[k] - ф.хп[k], ф.y[k] - ф.уп[k]));
      }
      // Records whether the lantern was held on this step, for the release check on the next one.
      ф.держали = схвачен;
      // Below 0.1 points off vertical and 0.02 points per step of motion, the lantern snaps to
      // rest and is drawn as a single image again.
      if (!схвачен && откл < 0.1 && скор < 0.02) {
        ф.x = т[0];
        ф.y = т[1];
        ф.хп = т[0].clone();
        ф.уп = т[1].clone();
        ф.покой = true;
        ф.размах = 0;
      } else {
        ф.покой = false;
        if (dt > 0) {
          // Размах по энергии груза: высота над нижней точкой плюс скорость.
          double v = Math.hypot(ф.x[с] - ф.хп[с], ф.y[с] - ф.уп[с]) / dt;
          // H is the body's height above its rest point plus its kinetic height v²/2g.
          double H = Math.max(0, т[1][с] - ф.y[с]) + v * v / (2 * ФОНАРЬ_G);
          // For small swings H ≈ A²/(2R), so A = √(2RH): with R = 30 and H = 0.0375 the swing is
          // 1.5, where the tail damping starts.
          ф.размах = Math.sqrt(2 * R * H);
        }
      }
    }
  }

  private void drawLamps(class_332 g, double X, double Y, double w, double h) {
    // Сначала свечение всех фонарей, потом сами фонари поверх.
    Место[] места = lampSpots(X, Y, w, h);
    // Every glow is drawn before any lantern body, so no glow lightens another lantern's metal.
    for (int i = 0; i < 4; i++) {
      Место м = места[i];
      if (м == null) {
        continue;
      }
      double[] с = стеклоФонаря(м, lamps[i]);
      // A wide 52-point light and a bright 18-point core are centred on the glass.
      drawLight(g, СВЕТ, с[0] - 26, с[1] - 26, с[0] + 26, с[1] + 26);
      drawLight(g, ЯДРО, с[0] - 9, с[1] - 9, с[0] + 9, с[1] + 9);
    }
    class_4587 pose = g.method_51448();
    for (int i = 0; i < 4; i++) {
      Место м = места[i];
      if (м == null) {
        continue;
      }
      Фонарь ф = lamps[i];
      if (м.крюк() != null) {
        // Side hooks are drawn even when the lantern is at rest.
        drawWhole(g, м.крюк(), snapPixel(м.кx()), snapPixel(м.кy()), 11, 8);
      }
      // At rest, or without matching physics state, the lantern is one 32 x 32 image hanging from
      // the pivot.
      if (ф.x == null || ф.покой || ф.x.length != м.звенья().length) {
        // В покое фонарь рисуется целой картинкой.
        if (м.цепь() > 0) {
          // Side lanterns also show one 12-point chain tile between the hook and the handle.
          drawWhole(g, ЦЕПЬ, snapPixel(м.px() - 3), snapPixel(м.py()), 6, 12);
        }
        drawWhole(g, ФОНАРЬ, snapPixel(м.px() - 16), snapPixel(м.py() + м.цепь() - 2), 32, 32);
        continue;
      }
      double[] углы = углыФонаря(м, ф);
      double x = м.px(), y = м.py();
      for (int k = 0; k < м.звенья().length; k++) {
        Звено з = м.звенья()[k];
        pose.method_22903();
        pose.method_22904(x, y, 0);
        // Each link texture is rotated by minus its angle around its attachment point; the next
        // link starts at this link's end.
        pose.method_22907(class_7833.field_40718.rotation((float) -углы[k]));
        drawImage(g, з.tex(), з.ox(), з.oy(), з.w(), з.h(), 0, 0, з.w(), з.h(), з.w(), з.h());
        pose.method_22909();
        x += з.L() * Math.sin(углы[k]);
        y += з.L() * Math.cos(углы[k]);
      }
    }
  }

  /** Индекс фонаря, стекло которого под курсором, или -1. */
  private int lampUnderMouse() {
    if (openedAt != -1 || unlock != null) {
      return -1;
    }
    // Full-window spots are used because grabbing only works after the opening.
    Место[] места = lampSpots(0, 0, ОШ, ОВ);
    for (int i = 0; i < 4; i++) {
      Место м = места[i];
      if (м == null) {
        continue;
      }
      double[] с = стеклоФонаря(м, lamps[i]);
      // The glass catches the cursor within 11 points.
      if (Math.hypot(mouseGridX + 0.5 - с[0], mouseGridY + 0.5 - с[1]) <= 11) {
        return i;
      }
    }
    return -1;
  }

  // --- подсказка ---
  /** Перенос по словам по ширине {@link #ПЕРЕНОС}. */
  private List<String> wrapText(String текст) {
    List<String> вышло = new ArrayList<>();
    String т = "";
    // Lines fill word by word up to ПЕРЕНОС (190) pixels; a single word longer than that still
    // gets its own line.
    for (String слово : текст.split(" ")) {
      String н = т.isEmpty() ? слово : т + " " + слово;
      // A line is closed only when it already holds text, so an empty line is never emitted.
      if (!т.isEmpty() && field_22793.method_1727(н) > ПЕРЕНОС) {
        вышло.add(т);
        т = слово;
      } else {
        т = н;
      }
    }
    if (!т.isEmpty()) {
      вышло.add(т);
    }
    return вышло;
  }

  /** Строки подсказки: название, шутка, что даёт и состояние узла. */
  private List<FightScreen.Строка> строки(Узел n) {
    List<FightScreen.Строка> стр = new ArrayList<>();
    стр.add(new FightScreen.Строка(n.имя(), 0xFFFFFF));
    for (String s : wrapText(n.шутка())) {
      стр.add(new FightScreen.Строка(s, 0xAAAAAA));
    }
    for (String s : wrapText(n.даёт())) {
      стр.add(new FightScreen.Строка(s, 0x55FFFF));
    }
    // сам always carries an extra red warning line.
    if ("сам".equals(n.id())) {
      стр.add(new FightScreen.Строка("Пока очень забаговано", 0xFF5555));
    }
    Вид в = вид(n);
    // Status lines are chosen in order: taken or being taken, the pickaxe rule, coming soon,
    // takeable, and otherwise the reasons it is locked.
    if (в == Вид.ЕСТЬ || taking != null && taking.n == n) {
      стр.add(new FightScreen.Строка("Взято", 0x55FF55));
    } else if (isPickaxe(n)) {
      стр.add(new FightScreen.Строка("Откроется сама, в шахте с тобой", 0x8A8A8A));
    } else if (MineProgress.скоро(n.id())) {
      стр.add(new FightScreen.Строка("Скоро", 0x8A8A8A));
    } else if (в == Вид.МОЖНО) {
      // The takeable line has two tails that subtly appear only after a long hover; подсказка
      // animates them.
      FightScreen.Строка s = new FightScreen.Строка("Можно взять — нужно очко", 0xFFAA00);
      s.хвост = "твое";
      s.хвост2 = ". Нагибайся";
      стр.add(s);
    } else {
      if (behindWall(n.ст())) {
        стр.add(new FightScreen.Строка("Откроется позже", 0x8A8A8A));
      }
      Узел п = предыдущий(n);
      if (п != null && !MineProgress.взят(п.id())) {
        стр.add(new FightScreen.Строка("Требуется навык: «" + п.имя() + "»", 0x8A8A8A));
      }
    }
    return стр;
  }

  private int ширина(FightScreen.Строка s) {
    int w = field_22793.method_1727(s.t);
    // Each tail adds its width multiplied by its reveal fraction, so the box widens smoothly
    // instead of jumping when a tail appears.
    if (s.хвост != null && s.шире > 0) {
      w += (int) Math.round((4 + field_22793.method_1727(s.хвост)) * s.шире);
    }
    if (s.хвост2 != null && s.шире2 > 0) {
      w += (int) Math.round((field_22793.method_1727(s.хвост2) + 4 + FightScreen.КАРТИНКА_Ш) * s.шире2);
    }
    return w;
  }

  private void подсказка(class_332 g, Узел n, long now, float справа, float сверху) {
    List<FightScreen.Строка> строки = строки(n);
    // Хвосты строк появляются после долгого наведения.
    double τ = подсказкаС < 0 ? -1 : now - подсказкаС - 6000;
    // The first tail starts widening 6 s into the hover, over 300 ms, and then fades in over 2.5
    // s.
    for (FightScreen.Строка s : строки) {
      if (s.хвост == null) {
        continue;
      }
      s.шире = clamp(τ / 300.0, 0, 1);
      s.хвостА = smoothstep(clamp((τ - 300) / 2500.0, 0, 1));
      // The second tail with its picture starts 7.8 s after the first, following the same pattern.
      double τ2 = τ - 7800;
      s.шире2 = clamp(τ2 / 300.0, 0, 1);
      s.хвост2А = smoothstep(clamp((τ2 - 300) / 2500.0, 0, 1));
    }
    int w = 0;
    for (FightScreen.Строка s : строки) {
      w = Math.max(w, ширина(s));
    }
    // One line needs 8 points and several take 10 each.
    int h = строки.size() == 1 ? 8 : строки.size() * 10;
    int cx = (int) n.cx(), cy = (int) n.cy();
    // The box opens above the node unless it would cross the top edge, in which case it goes
    // below.
    boolean вниз = cy - 12 - h - 4 < сверху + 4f;
    int ay = вниз ? cy + 12 : cy - 12;
    // It goes to the right unless it would pass the right edge, in which case it goes to the left.
    boolean вправо = cx + 12 + w + 8 <= справа;
    int ox = вправо ? cx + 12 : cx - 12;
    int x = вправо ? ox + 4 : ox - w - 4;
    int y = вниз ? ay + 4 : ay - h - 4;
    // It pops in over 160 ms with an overshoot, scaled from the corner nearest the node.
    double p = Math.min(1, (now - подсказкаС) / (double) ПОДСКАЗКА_МС);
    double м = Math.max(0, easeOvershootDefault(p));
    if (м <= 0.01) {
      return;
    }
    class_4587 pose = g.method_51448();
    pose.method_22903();
    // Depth 700 puts the tooltip over the lanterns and the plaque.
    pose.method_46416(ox, ay, 700);
    pose.method_22905((float) м, (float) м, 1);
    pose.method_46416(-ox, -ay, 0);
    // The tooltip background is drawn first, sized to the widest line.
    class_8002.method_47946(g, x, y, w, h, 0);
    int yy = y;
    for (int i = 0; i < строки.size(); i++) {
      FightScreen.Строка s = строки.get(i);
      // Line colours are stored without alpha, so they are made opaque here.
      int c = 0xFF000000 | s.c;
      text(g, s.t, x, yy, c, true);
      if (s.хвост != null) {
        text(g, s.хвост, x + field_22793.method_1727(s.t) + 4, yy,
            withAlpha(c, s.хвостА), true);
      }
      if (s.хвост2 != null && s.хвост2А > 0) {
        // The second tail starts right after the first tail's full width, whatever that tail's
        // reveal state.
        int x2 = x + field_22793.method_1727(s.t) + 4
            + field_22793.method_1727(s.хвост);
        text(g, s.хвост2, x2, yy, withAlpha(c, s.хвост2А), true);
        setColor(1, 1, 1, s.хвост2А);
        // The 68 x 64 picture is drawn 12 points high, faded together with the second tail.
        drawImage(g, ТРОЛЛЬ, x2 + field_22793.method_1727(s.хвост2) + 4,
            yy + 4 - 6.0, FightScreen.КАРТИНКА_Ш, 12.0, 0, 0, 68, 64, 68, 64);
        resetColor();
      }
      // После заголовка небольшой отступ.
      yy += 10 + (i == 0 ? 2 : 0);
    }
    pose.method_22909();
  }
}
