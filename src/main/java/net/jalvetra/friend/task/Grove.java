/*
 * Chooses, remembers and saves a 20×20 grove plot near the bot's home, and drives planting in it
 * and the later collection of saplings under cut trees. searchSpot ranks plot corners on a 4-block
 * grid by how far the plot's middle is from the house edge, and it takes the first corner whose
 * columns pass scanColumns. From then on tops holds the surface height of every column, and all
 * cell checks read it through topAt. план turns empty cells and the saplings in the bag into
 * Planting records, and посадить places them. срубил records cut trees in cutTrees, заход offers
 * them back, собрал advances or drops them, and сохранить and прочитать carry the whole state
 * across saves.
 */
package net.jalvetra.friend.task;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.box.Box;
import net.jalvetra.friend.drop.Toss;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.home.BoryaBed;
import net.jalvetra.friend.home.HomeMemory;
import net.jalvetra.friend.home.Placed;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.wood.Trees;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2397;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2680;
import net.minecraft.class_2745;
import net.minecraft.class_3218;
import net.minecraft.class_3419;
import net.minecraft.class_3481;
import net.minecraft.class_3489;
import net.minecraft.class_3532;
import net.minecraft.class_5712;
import net.minecraft.class_5819;
import net.minecraft.class_7923;

/**
 * Роща у дома Бори: участок 20×20 из 25 клеток по 4×4, серединой в 32–64
 * блоках от края дома. Боря сажает туда саженцы из мешка и сундуков дома, а
 * после рубки возвращается к срубленным деревьям за упавшими саженцами.
 * <p>
 * Под стенд-тестами роща выключена, пока не задано свойство
 * {@code mcfriend.grove.stand}.
 */
public final class Grove {
    // участок: 5×5 клеток по 4×4
    static final int КЛЕТОК = 5, КЛЕТКА = 4, СТОРОНА = КЛЕТОК * КЛЕТКА; // 20
    // середина рощи — в 32–64 блоках от края дома
    static final double ОТ_ДОМА = 32.0, ДО_ДОМА = 64.0;
    /**
     * Public radius used by уДома: the bot counts as at home while it is within 64 blocks of the
     * house edge.
     */
    public static final double У_ДОМА = 64.0;
    // меньше саженцев — сажать не идёт (разве что досаживает)
    static final int ИДТИ_С = 10;
    // срубили — через минуту за саженцами, через пять минут забыть
    static final long СОБРАТЬ_ПОСЛЕ = 1200L, ПРОПАДУТ = 6000L;
    /**
     * заход never offers a cut tree whose stump is farther than this from the bot.
     */
    static final double ЗА_САЖЕНЦАМИ_ДО = 64.0;
    /**
     * Cap on remembered cut trees; срубил drops the oldest entries from the front once the list is
     * longer than this.
     */
    static final int СРУБЛЕННЫХ = 12;
    /**
     * место compares world time against searchedAt with this interval, so a failed search is not
     * repeated on every call.
     */
    static final long ИСКАТЬ_СНОВА = 1200L; // не чаще раза в минуту
    /**
     * ПЛОХИХ is how many of the 400 columns may fail columnFits before scanColumns rejects the
     * plot; КАНДИДАТОВ caps how many of the sorted candidates one search examines.
     */
    static final int ПЛОХИХ = 24, КАНДИДАТОВ = 400;
    /**
     * СТАК is the surplus over the needed cells at which тик says there are too many saplings;
     * СУНДУКИ_ДО is the horizontal half-width of the box that сундуки scans around the home point.
     */
    static final int СТАК = 64, СУНДУКИ_ДО = 24;
    /**
     * Search radius for the nearest player in тыРядом.
     */
    static final double ТЕБЕ_СЛЫШНО = 16.0;
    // второй заход — самое позднее через четыре минуты после рубки
    static final long ВТОРОЙ_НЕ_ПОЗЖЕ = 4800L;
    /**
     * Length in ticks of the hold set by держать.
     */
    static final long ДЕРЖИТ = 60L;
    /**
     * Read once at class load; when the gametest property is present, the grove stays off unless
     * наСтенде is true.
     */
    private static final boolean gameTest =
            System.getProperty("fabric-api.gametest") != null;

    /**
     * Public and not final, so it can be changed after class load; its starting value comes from
     * the system property.
     */
    public static boolean наСтенде = Boolean.getBoolean("mcfriend.grove.stand");
    /**
     * True only under gametest without the stand property; срубил, тик, своё and свободен return
     * early or return false when it holds.
     */
    public static boolean выключена() { return gameTest && !наСтенде; }

    /** Срубленное дерево: пень, рамка кроны, время рубки, сколько раз уже заходил. */
    record CutTree(class_2338 низ, class_238 рамка, long когда, boolean вРоще, int заходов) {}
    /** Что посадить и куда: одна лунка или квадрат из четырёх. */
    record Planting(List<class_2338> где, class_1792 что) {}
    /**
     * Result of клетка: ПУСТО when every column of the cell is free one block above its stored
     * top, ЗАНЯТО when some column matches one of the block checks in клетка, НЕЛЬЗЯ when a column
     * is not loaded.
     */
    enum CellState { ПУСТО, ЗАНЯТО, НЕЛЬЗЯ }

    /**
     * Null means there is no plot. It is set together with tops by searchSpot, прочитать and
     * поставитьДляПроверки, and место clears both together; its y is the height of its own column.
     */
    private class_2338 corner;      // угол участка
    /**
     * 400 entries, indexed dx*20+dz from corner; for example, the column at corner.x+3, corner.z+5
     * sits at 3*20+5 = 65. The heights are the ones measured when the plot was chosen and are
     * never refreshed.
     */
    private int[] tops;             // высоты столбов, x-major
    /**
     * Set only by a successful посадить; есть requires it, so a plot that was found but never
     * planted does not count as a grove.
     */
    private boolean planted;
    /**
     * While true, пораСажать lets the bot go with fewer than ИДТИ_С saplings, as long as it has at
     * least one.
     */
    private boolean replant;
    /**
     * Oldest first: срубил appends at the end and trims from the front.
     */
    private final List<CutTree> cutTrees = new ArrayList<>();
    // половина минимума: разность с текущим временем не переполняется
    private long holdUntil = Long.MIN_VALUE / 2, searchedAt = Long.MIN_VALUE / 2;
    // последний подбор, на который уже ответил
    private Object repliedTo;

    /**
     * A grove exists only once a plot is known and at least one planting has succeeded.
     */
    public boolean есть() { return corner != null && planted; }
    boolean досадить() { return replant; }
    void досадить(boolean да) { replant = да; }
    /**
     * One tag passed with replies, chosen by есть.
     */
    public Set<String> метки() {
        return Set.of(есть() ? "роща есть" : "рощи нет");
    }

    /**
     * Checks x and z only, ignores height, and uses half-open bounds: with corner x = 100 the plot
     * covers x 100 to 119.
     */
    public boolean вРоще(class_2338 p) {
        return corner != null
                && p.method_10263() >= corner.method_10263() && p.method_10263() < corner.method_10263() + СТОРОНА
                && p.method_10260() >= corner.method_10260() && p.method_10260() < corner.method_10260() + СТОРОНА;
    }

    /**
     * A tree is the grove's own only while the grove is enabled and its stump lies inside the
     * plot.
     */
    public boolean своё(Trees.FoundTree д) {
        return д != null && !выключена() && вРоще(д.низ());
    }
    /**
     * Returns false for any giant tree inside the grove, so only giants outside it are reported.
     */
    public boolean гигант(Trees.FoundTree д) {
        return д != null && д.гигант() && !своё(д);
    }

    /**
     * Measures from the remembered home rather than the plot; false when there is no home.
     */
    public static boolean уДома(BoryaEntity who) {
        HomeMemory.Home дом = who.дом().дом();
        return дом != null && BlockStock.отКраяДома(
                дом, who.method_23317(), who.method_23321()) <= У_ДОМА;
    }

    /** Боря срубил дерево: запомнить, чтобы потом вернуться за саженцами. */
    public void срубил(class_3218 мир, Trees.FoundTree д) {
        if (д == null || выключена()) return;
        long сейчас = мир.method_8510();
        // Removes an earlier entry for the same stump, so cutting there again restarts its timer.
        // It also removes entries at least ПРОПАДУТ old and entries stamped later than now.
        cutTrees.removeIf(с -> с.низ().equals(д.низ())
                || сейчас - с.когда() >= ПРОПАДУТ || с.когда() > сейчас);
        // Stores an immutable copy of the stump with a visit count of 0, so this tree waits for
        // the first pass.
        cutTrees.add(new CutTree(д.низ().method_10062(),
                д.рамка(), сейчас, вРоще(д.низ()), 0));
        while (cutTrees.size() > СРУБЛЕННЫХ) cutTrees.remove(0);
        McFriend.LOGGER.info("Боря: роща — срубил дерево {}{}, "
                + "через минуту за саженцами", д.низ().method_23854(),
                вРоще(д.низ()) ? " (в роще)" : "");
    }

    /** Срубленные деревья, к которым пора идти за саженцами, ближние первыми.
     *  Первый заход — через минуту после последней рубки, второй — когда
     *  листва осыпалась или прошло четыре минуты. Пусто, если саженцы
     *  нигде не лежат. */
    List<CutTree> заход(class_3218 мир, BoryaEntity who) {
        // Prunes the same way срубил does, on every call, before any timing is computed.
        long сейчас = мир.method_8510();
        cutTrees.removeIf(с -> сейчас - с.когда() >= ПРОПАДУТ
                || с.когда() > сейчас);
        // последняя ends up as the newest cut among all entries, so every unvisited tree waits
        // until a full minute after the latest cut. A run of cuts is therefore collected in one
        // trip.
        long последняя = Long.MIN_VALUE;
        // Earliest cut among trees already visited once; the second pass opens 4800 ticks after
        // it, or earlier once no decaying leaves remain.
        long раннийВторой = Long.MAX_VALUE;
        for (CutTree с : cutTrees) {
            последняя = Math.max(последняя, с.когда());
            if (с.заходов() > 0) раннийВторой = Math.min(раннийВторой, с.когда());
        }
        // Example: last cut at 10 000 and now 11 100 gives 1 100 < 1 200, so there is no first
        // pass yet; at 11 200 it opens.
        boolean первый = последняя != Long.MIN_VALUE
                && сейчас - последняя >= СОБРАТЬ_ПОСЛЕ;
        // Because && short-circuits, leavesHang runs only when some visited tree exists.
        boolean второй = раннийВторой != Long.MAX_VALUE
                && (сейчас - раннийВторой >= ВТОРОЙ_НЕ_ПОЗЖЕ
                    || !leavesHang(мир));
        // Pruning happens only while the second pass is open, and only for loaded stumps; unloaded
        // ones stay remembered.
        if (второй) {
            // где после первого захода саженцев не осталось, второй не нужен
            cutTrees.removeIf(c -> c.заходов() > 0 && мир.method_8477(c.низ())
                    && !саженцыЛежат(мир, c));
        }
        List<CutTree> куда = new ArrayList<>();
        for (CutTree с : cutTrees) {
            // Unvisited trees need the first pass to be open, visited ones the second.
            if (!(с.заходов() == 0 ? первый : второй)) continue;
            // Unloaded stumps are skipped for now but kept in the list.
            if (!мир.method_8477(с.низ())) continue;
            // method_5707 gives a squared distance, so its square root is compared against 64
            // blocks.
            if (Math.sqrt(who.method_5707(
                    class_243.method_24955(с.низ()))) > ЗА_САЖЕНЦАМИ_ДО) continue;
            куда.add(с);
        }
        // Returns nothing unless at least one chosen tree has a sapling lying under it; other
        // drops alone do not justify the trip.
        if (куда.stream().noneMatch(c -> саженцыЛежат(мир, c)))
            return List.of();
        // Squared distances sort in the same order as real distances, so the nearest tree comes
        // first.
        куда.sort(Comparator.comparingDouble(
                с -> who.method_5707(class_243.method_24955(с.низ()))));
        return куда;
    }

    /** Висит ли ещё в рамках уже обойдённых деревьев неприкреплённая листва,
     *  которая осыплется. */
    private boolean leavesHang(class_3218 мир) {
        // Only visited, loaded trees are checked; unvisited ones are still waiting for the first
        // pass anyway.
        for (CutTree с : cutTrees) {
            if (с.заходов() == 0 || !мир.method_8477(с.низ())) continue;
            class_238 р = с.рамка();
            // Walks every block of the stored frame: floor of each minimum to ceil of each maximum
            // minus one, so a frame from 10.0 to 14.0 covers blocks 10 to 13.
            for (class_2338 p : class_2338.method_10094(
                    class_3532.method_15357(р.field_1323), class_3532.method_15357(р.field_1322),
                    class_3532.method_15357(р.field_1321),
                    class_3532.method_15384(р.field_1320) - 1, class_3532.method_15384(р.field_1325) - 1,
                    class_3532.method_15384(р.field_1324) - 1)) {
                class_2680 s = мир.method_8320(p);
                // A leaf block that is not persistent and whose distance property has reached 7 is
                // cut off from logs and will decay, so leaves still hang.
                if (s.method_26204() instanceof class_2397
                        && !s.method_11654(class_2397.field_11200)
                        && s.method_11654(class_2397.field_11199) >= 7) return true;
            }
        }
        return false;
    }

    /** Упавшее с дерева и лежащее на земле в рамке срубленного. */
    static List<class_1542> лежит(class_3218 мир, CutTree с) {
        // Living item entities inside the frame whose stack passes Wood.упавшееСДерева and that
        // rest low. Items for which method_24921 yields a player are excluded.
        return мир.method_8390(class_1542.class, с.рамка(), e ->
                e.method_5805() && Wood.упавшееСДерева(e.method_6983())
                        && !(e.method_24921() instanceof class_1657)
                        && onGround(мир, e, с));
    }

    /** Не выше полутора блоков над пнём и не на листве. */
    private static boolean onGround(class_3218 мир, class_1542 e, CutTree с) {
        // Example: with the stump at y 64, an item above y 65.5 still counts as caught in the
        // crown.
        if (e.method_23318() > с.низ().method_10264() + 1.5) return false;
        // Looks at the block 0.2 below the item; an item resting on a leaf-tagged block is not on
        // the ground.
        class_2338 под = class_2338.method_49637(e.method_23317(), e.method_23318() - 0.2, e.method_23321());
        return !мир.method_8320(под).method_26164(class_3481.field_15503);
    }

    /**
     * Only sapling-tagged stacks count here; other fallen drops are ignored.
     */
    static boolean саженцыЛежат(class_3218 мир, CutTree с) {
        return лежит(мир, с).stream()
                .anyMatch(e -> e.method_6983().method_31573(class_3489.field_15528));
    }

    /**
     * Advances each listed tree: a visit count of 0 becomes 1, and a second visit removes the
     * tree.
     */
    void собрал(List<CutTree> какие) {
        for (CutTree с : какие) {
            // Lookup uses record equality, so an entry replaced in the meantime, for example by
            // cutting the same stump again, is not found and is left as it is.
            int i = cutTrees.indexOf(с);
            if (i < 0) continue;
            if (с.заходов() == 0) {
                cutTrees.set(i, new CutTree(с.низ(), с.рамка(), с.когда(),
                        с.вРоще(), 1));
            } else {
                cutTrees.remove(i);
            }
        }
    }

    /**
     * The hold is active strictly before holdUntil; the initial half-minimum value keeps it false
     * for any world time.
     */
    public boolean держит(long сейчас) { return сейчас < holdUntil; }
    /**
     * Starts a hold of ДЕРЖИТ ticks from the given time, replacing any earlier one.
     */
    void держать(long сейчас) { holdUntil = сейчас + ДЕРЖИТ; }
    /**
     * Resets to the same value as the initial one, ending any hold at once.
     */
    void отпустить() { holdUntil = Long.MIN_VALUE / 2; }

    /** Пора ли идти сажать: дом есть, день, хватает саженцев (или досаживает),
     *  место найдено, дождя нет и есть пустые клетки. */
    boolean пораСажать(class_3218 мир, BoryaEntity who) {
        HomeMemory.Home дом = who.дом().дом();
        // The checks go from cheap to costly: home, day, bed and energy first, then sapling
        // counts, then место, which may run a full search, then rain and the cell scan.
        if (дом == null || !можноИдти(мир, who)) return false;
        int есть = вСундуках(мир, дом) + вМешке(who);
        // Example: with 7 saplings the bot goes only when replant is set; with 0 it never goes.
        if (есть < ИДТИ_С && !(replant && есть > 0)) return false;
        // место runs before середина, so corner is set whenever середина is reached here.
        return место(мир, who) && !льёт(мир, середина())
                && надо(мир) > 0;
    }

    boolean досадитьЕщё(class_3218 мир) {
        // Keeps going only while replant is set and the known plot still has empty cells; saplings
        // are not counted here.
        return replant && corner != null && надо(мир) > 0;
    }

    /** У своего дома или не дальше стороны участка от его середины. */
    boolean рядом(BoryaEntity who) {
        if (who.запасБлоков().уСвоегоДома(who)) return true;
        class_2338 ц = corner == null ? null : середина();
        // Horizontal distance to the centre of the middle block, compared against the 20-block
        // side.
        return ц != null && Math.hypot(who.method_23317() - (ц.method_10263() + 0.5),
                who.method_23321() - (ц.method_10260() + 0.5)) <= СТОРОНА;
    }

    /** Сколько клеток можно засадить из мешка: тёмных по четыре на клетку. */
    static int клетокВМешке(BoryaEntity who) {
        // тёмные saplings count four to a cell. Example: 9 of them plus 3 others give 12 − 9 + 9/4
        // = 5 cells.
        int тёмных = Box.count(who.bag(),
                s -> s.method_31574(class_1802.field_17540));
        return вМешке(who) - тёмных + тёмных / 4;
    }

    /**
     * Collects chest positions inside the house, within ±24 blocks of the home point and one block
     * beyond the house's height range. Unloaded chests and those Box.trapped reports are skipped.
     */
    static List<class_2338> сундуки(class_3218 мир, HomeMemory.Home дом) {
        List<class_2338> все = new ArrayList<>();
        int cx = class_3532.method_15357(дом.x()), cz = class_3532.method_15357(дом.z());
        for (class_2338 p : class_2338.method_10094(cx - СУНДУКИ_ДО, дом.низ() - 1,
                cz - СУНДУКИ_ДО, cx + СУНДУКИ_ДО, дом.верх() + 1,
                cz + СУНДУКИ_ДО)) {
            if (!мир.method_8477(p)) continue;
            class_2680 s = мир.method_8320(p);
            if (!(s.method_26204() instanceof class_2281) || Box.trapped(мир, p)
                    || !BoryaBed.вДоме(дом, p)) continue;
            // двойной сундук считается по одной половине
            if (s.method_28498(class_2281.field_10770)
                    && s.method_11654(class_2281.field_10770) == class_2745.field_12574)
                continue;
            // Keeps only positions where Box.at yields an inventory, stored as immutable copies.
            if (Box.at(мир, p) != null) все.add(p.method_10062());
        }
        return все;
    }

    /**
     * Besides the sapling tag, the item must be a block item, because план and посадить cast it to
     * class_1747 to get the block they place.
     */
    static boolean саженец(class_1799 s) {
        return !s.method_7960() && s.method_31573(class_3489.field_15528)
                && s.method_7909() instanceof class_1747;
    }

    static int вСундуках(class_3218 мир, HomeMemory.Home дом) {
        int n = 0;
        for (class_2338 p : сундуки(мир, дом))
            n += Box.count(Box.at(мир, p), Grove::саженец);
        return n;
    }

    static int вМешке(BoryaEntity who) {
        return Box.count(who.bag(), Grove::саженец);
    }

    /**
     * True if any slot is empty, or holds a sapling stack below its maximum size; && binds tighter
     * than ||, so an empty slot qualifies on its own.
     */
    static boolean местоЕсть(class_1263 ящик) {
        if (ящик == null) return false;
        for (int i = 0; i < ящик.method_5439(); i++) {
            class_1799 s = ящик.method_5438(i);
            if (s.method_7960() || саженец(s)
                    && s.method_7947() < s.method_7914()) return true;
        }
        return false;
    }

    /**
     * Nearest chest, by squared distance to its centre, that can still take a sapling; null when
     * there is none.
     */
    static class_2338 сундукСМестом(class_3218 мир, BoryaEntity who,
                                  HomeMemory.Home дом) {
        class_2338 ближе = null;
        double даль = Double.MAX_VALUE;
        for (class_2338 p : сундуки(мир, дом)) {
            double d = who.method_5707(class_243.method_24953(p));
            if (d < даль && местоЕсть(Box.at(мир, p))) { ближе = p; даль = d; }
        }
        return ближе;
    }

    /**
     * Chest holding the most saplings; on a tie the first one found wins, and the result is null
     * when no chest has any.
     */
    static class_2338 сундукССаженцами(class_3218 мир, HomeMemory.Home дом) {
        class_2338 лучше = null;
        int больше = 0;
        for (class_2338 p : сундуки(мир, дом)) {
            int n = Box.count(Box.at(мир, p), Grove::саженец);
            if (n > больше) { лучше = p; больше = n; }
        }
        return лучше;
    }

    /** Берёт саженцы на столько клеток; тёмные — только четвёрками. */
    static int взять(BoryaEntity who, class_1263 ящик, int клеток) {
        // осталось counts cells and взял counts items; one тёмный cell costs four items.
        int взял = 0, осталось = клеток;
        for (int i = 0; i < ящик.method_5439() && осталось > 0; i++) {
            class_1799 s = ящик.method_5438(i);
            if (!саженец(s)) continue;
            class_1792 что = s.method_7909();
            // Example: a stack of 10 тёмные with 2 cells left takes min(10/4, 2)*4 = 8 items; a
            // stack of 3 gives 0 and is skipped.
            int надо = что == class_1802.field_17540
                    ? Math.min(s.method_7947() / 4, осталось) * 4
                    : Math.min(s.method_7947(), осталось);
            if (надо <= 0) continue;
            int n = Box.move(ящик, who.bag(), x -> x.method_31574(что), надо);
            взял += n;
            // Converts the number actually moved, which can be less than requested, back into
            // cells.
            осталось -= (что == class_1802.field_17540 ? n / 4 : n);
        }
        // Both inventories are marked as changed even when nothing moved.
        ящик.method_5431();
        who.bag().method_5431();
        return взял;
    }

    // === участок ===

    /** Есть ли участок; если дом ушёл от него — забыть и искать новый. */
    boolean место(class_3218 мир, BoryaEntity who) {
        HomeMemory.Home дом = who.дом().дом();
        if (дом == null) return false;
        // A known plot is kept while its middle is more than 32 and at most 104 blocks from the
        // house edge. Outside that range all plot state, including planted and replant, is reset.
        if (corner != null) {
            double от = BlockStock.отКраяДома(дом,
                    corner.method_10263() + СТОРОНА / 2.0,
                    corner.method_10260() + СТОРОНА / 2.0);
            if (от > ОТ_ДОМА && от <= 104.0) return true;
            McFriend.LOGGER.info("Боря: роща — дом теперь в {} блоках от неё,"
                    + " ищу новое место", Math.round(от));
            corner = null;
            tops = null;
            planted = false;
            replant = false;
        }
        long сейчас = мир.method_8510();
        // Searches at most once per ИСКАТЬ_СНОВА ticks, so a plot dropped above may not be
        // replaced until the interval has passed.
        if (сейчас - searchedAt < ИСКАТЬ_СНОВА) return false;
        searchedAt = сейчас;
        return searchSpot(мир, who, дом);
    }

    /** Ближайший к дому пригодный участок: середина не дальше 64 блоков от
     *  края дома, края и углы не ближе 32, не у ямы запаса блоков. */
    private boolean searchSpot(class_3218 мир, BoryaEntity who,
            HomeMemory.Home дом) {
        // Horizontal bounding box of the home point and the house corners.
        double minX = дом.x(), maxX = дом.x(), minZ = дом.z(), maxZ = дом.z();
        for (float x : дом.углыX()) { minX = Math.min(minX, x); maxX = Math.max(maxX, x); }
        for (float z : дом.углыZ()) { minZ = Math.min(minZ, z); maxZ = Math.max(maxZ, z); }

        List<double[]> кандидаты = new ArrayList<>(); // {x, z, расстояние}
        // Corner candidates on a 4-block grid. The lower bound also subtracts the side, because x
        // and z are the plot's corner rather than its middle.
        for (int x = class_3532.method_15357(minX - ДО_ДОМА - СТОРОНА);
                x <= class_3532.method_15384(maxX + ДО_ДОМА); x += КЛЕТКА) {
            for (int z = class_3532.method_15357(minZ - ДО_ДОМА - СТОРОНА);
                    z <= class_3532.method_15384(maxZ + ДО_ДОМА); z += КЛЕТКА) {
                double ц = BlockStock.отКраяДома(дом,
                        x + СТОРОНА / 2.0, z + СТОРОНА / 2.0);
                // The middle must lie within 64 blocks of the house edge. All four plot corners
                // and the four edge midpoints must be at least 32 blocks away.
                if (ц > ДО_ДОМА) continue;
                if (BlockStock.отКраяДома(дом, x, z) < ОТ_ДОМА
                        || BlockStock.отКраяДома(дом, x + СТОРОНА, z) < ОТ_ДОМА
                        || BlockStock.отКраяДома(дом, x, z + СТОРОНА) < ОТ_ДОМА
                        || BlockStock.отКраяДома(дом, x + СТОРОНА, z + СТОРОНА) < ОТ_ДОМА
                        || BlockStock.отКраяДома(дом, x + СТОРОНА / 2.0, z) < ОТ_ДОМА
                        || BlockStock.отКраяДома(дом, x + СТОРОНА / 2.0, z + СТОРОНА) < ОТ_ДОМА
                        || BlockStock.отКраяДома(дом, x, z + СТОРОНА / 2.0) < ОТ_ДОМА
                        || BlockStock.отКраяДома(дом, x + СТОРОНА, z + СТОРОНА / 2.0) < ОТ_ДОМА)
                    continue;
                кандидаты.add(new double[]{x, z, ц});
            }
        }
        // Nearest middles come first, so the first candidate that passes the checks is the closest
        // usable plot.
        кандидаты.sort((a, b) -> Double.compare(a[2], b[2]));

        BlockStock.Pit яма = who.запасБлоков().место();
        int проверено = 0;
        for (double[] к : кандидаты) {
            // Every candidate counts toward the 400 limit, including those skipped because of the
            // pit.
            if (проверено++ >= КАНДИДАТОВ) break;
            int x = (int) к[0], z = (int) к[1];
            // Skips plots whose area, widened by 12 blocks on each side, contains the pit centre.
            if (яма != null && яма.центр.method_10263() > x - 12
                    && яма.центр.method_10263() < x + СТОРОНА + 12
                    && яма.центр.method_10260() > z - 12
                    && яма.центр.method_10260() < z + СТОРОНА + 12) continue;
            int[] высоты = scanColumns(мир, x, z);
            if (высоты == null) continue;
            // corner takes the height of its own column, tops[0], as its y.
            corner = new class_2338(x, высоты[0], z);
            tops = высоты;
            planted = false;
            McFriend.LOGGER.info("Боря: роща — место {} … {}, середина в {}"
                    + " блоках от края дома",
                    corner.method_23854(), new class_2338(x + СТОРОНА - 1,
                            высоты[высоты.length - 1], z + СТОРОНА - 1).method_23854(),
                    Math.round(к[2]));
            return true;
        }
        McFriend.LOGGER.info("Боря: роща — места нет (кандидатов {}, проверил {})",
                кандидаты.size(), Math.min(проверено, кандидаты.size()));
        return false;
    }

    /** Высоты столбов участка или null, если участок не годится: плохая клетка,
     *  больше 24 плохих столбов, построенное рядом или запрещённый блок вокруг. */
    private static int[] scanColumns(class_3218 мир, int x0, int z0) {
        // Quick pass first: one column per cell, at offset 1,1 inside each 4×4 cell. One failure
        // rejects the plot before the full 400-column scan.
        for (int i = 0; i < КЛЕТОК; i++)
            for (int j = 0; j < КЛЕТОК; j++)
                if (!columnFits(мир, x0 + i * КЛЕТКА + 1,
                        z0 + j * КЛЕТКА + 1)) return null;
        int[] верх = new int[СТОРОНА * СТОРОНА];
        int плохих = 0, низ = Integer.MAX_VALUE, выс = Integer.MIN_VALUE;
        for (int dx = 0; dx < СТОРОНА; dx++)
            for (int dz = 0; dz < СТОРОНА; dz++) {
                int x = x0 + dx, z = z0 + dz;
                // Any unloaded column rejects the whole plot.
                if (!мир.method_8477(new class_2338(x, 0, z))) return null;
                int y = BlockStock.Pit.верхСтолба(мир, x, z);
                верх[dx * СТОРОНА + dz] = y;
                // Failing columns still get their height stored but do not widen the height range;
                // the 25th failure rejects the plot.
                if (!columnFits(мир, x, z)) { if (++плохих > ПЛОХИХ) return null; }
                else { низ = Math.min(низ, y); выс = Math.max(выс, y); }
            }
        // Plot centre at the mid height of the fitting columns, checked for built blocks within
        // 16.
        class_2338 ц = new class_2338(x0 + СТОРОНА / 2, (низ + выс) / 2, z0 + СТОРОНА / 2);
        if (Placed.of(мир).естьРядом(ц, 16)) return null;
        // Scans the plot widened by one cell on every side, from one below the lowest to one above
        // the highest fitting column; a single field_10362 block rejects it.
        for (class_2338 p : class_2338.method_10094(x0 - КЛЕТКА, низ - 1, z0 - КЛЕТКА,
                x0 + СТОРОНА + КЛЕТКА - 1, выс + 1, z0 + СТОРОНА + КЛЕТКА - 1))
            if (мир.method_8320(p).method_27852(class_2246.field_10362)) return null;
        return верх;
    }

    /** Земля сверху, над ней свободно, без жидкости и под открытым небом. */
    private static boolean columnFits(class_3218 мир, int x, int z) {
        // The top block must pass Pit.земля, the block above must pass сверхуМожно and hold no
        // fluid, and the block above that must see the sky.
        if (!мир.method_8477(new class_2338(x, 0, z))) return false;
        class_2338 земля = new class_2338(x, BlockStock.Pit.верхСтолба(мир, x, z), z);
        if (!BlockStock.Pit.земля(мир.method_8320(земля))) return false;
        class_2338 над = земля.method_10084();
        return BlockStock.Pit.сверхуМожно(мир.method_8320(над))
                && мир.method_8316(над).method_15769()
                && мир.method_8311(над.method_10084());
    }

    /**
     * Reads the stored height; x and z must lie inside the plot, or the index misses the array or
     * lands on the wrong column.
     */
    private int topAt(int x, int z) {
        return tops[(x - corner.method_10263()) * СТОРОНА + z - corner.method_10260()];
    }

    /** Середина участка, над рельефом. */
    class_2338 середина() {
        if (corner == null) return null;
        int x = corner.method_10263() + СТОРОНА / 2, z = corner.method_10260() + СТОРОНА / 2;
        // The middle column is corner+10 on both axes; y is one above its stored top.
        return new class_2338(x, topAt(x, z) + 1, z);
    }

    /**
     * Looks one block above each stored top, so the result reflects what stands there now rather
     * than the terrain at search time.
     */
    CellState клетка(class_3218 мир, int i, int j) {
        for (int dx = 0; dx < КЛЕТКА; dx++)
            for (int dz = 0; dz < КЛЕТКА; dz++) {
                int x = corner.method_10263() + i * КЛЕТКА + dx;
                int z = corner.method_10260() + j * КЛЕТКА + dz;
                class_2338 над = new class_2338(x, topAt(x, z) + 1, z);
                // One unloaded column makes the whole cell НЕЛЬЗЯ at once, even if earlier columns
                // were occupied.
                if (!мир.method_8477(над)) return CellState.НЕЛЬЗЯ;
                class_2680 s = мир.method_8320(над);
                if (s.method_26164(class_3481.field_15462) || s.method_27852(class_2246.field_37544)
                        || s.method_26164(class_3481.field_15475)) return CellState.ЗАНЯТО;
            }
        return CellState.ПУСТО;
    }

    int надо(class_3218 мир) {
        // Without a plot all 25 cells count as needed; otherwise only ПУСТО cells count, so
        // occupied and unloaded cells are excluded.
        if (corner == null) return КЛЕТОК * КЛЕТОК;
        int n = 0;
        for (int i = 0; i < КЛЕТОК; i++)
            for (int j = 0; j < КЛЕТОК; j++)
                if (клетка(мир, i, j) == CellState.ПУСТО) n++;
        return n;
    }

    // === посев ===

    /** План посадки по пустым клеткам в случайном порядке: тёмные квадратами
     *  по четыре, не рядом с другими тёмными, остальные по одному. */
    List<Planting> план(class_3218 мир, BoryaEntity who, class_5819 случай) {
        List<Planting> план = new ArrayList<>();
        if (corner == null) return план;

        List<int[]> свободные = new ArrayList<>();
        for (int i = 0; i < КЛЕТОК; i++)
            for (int j = 0; j < КЛЕТОК; j++)
                if (клетка(мир, i, j) == CellState.ПУСТО) свободные.add(new int[]{i, j});
        // Randomises which empty cells get planted first.
        shuffle(свободные, случай);

        // Each non-тёмный sapling becomes one list entry, so a stack of 5 adds 5 entries of that
        // item.
        List<class_1792> одиночки = new ArrayList<>();
        int тёмных = 0;
        class_1263 мешок = who.bag();
        for (int k = 0; k < мешок.method_5439(); k++) {
            class_1799 s = мешок.method_5438(k);
            if (!саженец(s)) continue;
            if (s.method_31574(class_1802.field_17540)) тёмных += s.method_7947();
            else for (int c = 0; c < s.method_7947(); c++) одиночки.add(s.method_7909());
        }
        shuffle(одиночки, случай);

        // Four тёмные make one square; a leftover of fewer than four is not planted.
        int квадратов = тёмных / 4;
        List<int[]> тёмныеКлетки = new ArrayList<>();
        for (int[] к : свободные) {
            if (квадратов == 0 && одиночки.isEmpty()) break;
            // квадрат выбирается с вероятностью по доле оставшихся квадратов
            if (квадратов > 0 && (одиночки.isEmpty()
                    || случай.method_43048(квадратов + одиночки.size()) < квадратов)
                    && !darkAdjacent(мир, к[0], к[1], тёмныеКлетки)) {
                class_2338 p = digHole(мир, к[0], к[1], true,
                        class_2246.field_10160.method_9564(), случай);
                if (p != null) {
                    // The four positions are p, p+1 on x, p+1 on z, and p+1 on both.
                    план.add(new Planting(List.of(p, p.method_10078(), p.method_10072(),
                            p.method_10072().method_10078()), class_1802.field_17540));
                    тёмныеКлетки.add(к);
                    квадратов--;
                    continue;
                }
            }
            if (!одиночки.isEmpty()) {
                // Takes from the end of the shuffled list, which makes the removal below
                // constant-time.
                class_1792 что = одиночки.get(одиночки.size() - 1);
                class_2338 p = digHole(мир, к[0], к[1], false,
                        ((class_1747) что).method_7711().method_9564(), случай);
                // When digging fails, the single stays in the list for the next cell.
                if (p != null) {
                    план.add(new Planting(List.of(p), что));
                    одиночки.remove(одиночки.size() - 1);
                }
            }
        }
        return план;
    }

    /** Есть ли тёмный в соседней клетке — в плане или уже посаженный. */
    private boolean darkAdjacent(class_3218 мир, int i, int j,
                                  List<int[]> вПлане) {
        // Neighbours include diagonals: a planned square within one cell on both axes blocks this
        // cell.
        for (int[] к : вПлане)
            if (Math.abs(к[0] - i) <= 1 && Math.abs(к[1] - j) <= 1) return true;
        for (int di = -1; di <= 1; di++)
            for (int dj = -1; dj <= 1; dj++) {
                int ci = i + di, cj = j + dj;
                // Skips the cell itself and any neighbour outside the 5×5 grid.
                if (di == 0 && dj == 0 || ci < 0 || cj < 0
                        || ci >= КЛЕТОК || cj >= КЛЕТОК) continue;
                for (int dx = 0; dx < КЛЕТКА; dx++)
                    for (int dz = 0; dz < КЛЕТКА; dz++) {
                        int x = corner.method_10263() + ci * КЛЕТКА + dx;
                        int z = corner.method_10260() + cj * КЛЕТКА + dz;
                        class_2680 s = мир.method_8320(new class_2338(x,
                                topAt(x, z) + 1, z));
                        // A field_10160 or field_10010 block one above a stored top, anywhere in a
                        // neighbouring cell, also blocks this cell.
                        if (s.method_27852(class_2246.field_10160)
                                || s.method_27852(class_2246.field_10010)) return true;
                    }
            }
        return false;
    }

    /** Место для саженца в углу клетки; квадрату нужна ровная площадка 2×2. */
    private class_2338 digHole(class_3218 мир, int i, int j, boolean квадрат,
                              class_2680 саженец, class_5819 случай) {
        // A square tries only the cell's corner offset (0,0), so its 2×2 stays inside the cell; a
        // single tries all four offsets 0–1 on each axis, in random order.
        List<int[]> сдвиги = new ArrayList<>(квадрат
                ? List.of(new int[]{0, 0})
                : List.of(new int[]{0, 0}, new int[]{0, 1}, new int[]{1, 0}, new int[]{1, 1}));
        shuffle(сдвиги, случай);
        for (int[] с : сдвиги) {
            int x = corner.method_10263() + i * КЛЕТКА + с[0];
            int z = corner.method_10260() + j * КЛЕТКА + с[1];
            class_2338 p = new class_2338(x, topAt(x, z) + 1, z);
            if (!годно(мир, p, саженец)) continue;
            if (квадрат) {
                boolean все = true;
                // The other three blocks of the square must share p's height and be plantable, so
                // the 2×2 is level.
                for (class_2338 q : List.of(p.method_10078(), p.method_10072(), p.method_10072().method_10078()))
                    if (topAt(q.method_10263(), q.method_10260()) + 1 != p.method_10264()
                            || !годно(мир, q, саженец)) { все = false; break; }
                if (!все) continue;
            }
            return p;
        }
        return null;
    }

    static boolean годно(class_3218 мир, class_2338 p, class_2680 саженец) {
        // The position must be loaded, pass сверхуМожно, hold no fluid and let the sapling state
        // survive there via method_26184. The block above must have an empty collision shape.
        return мир.method_8477(p)
                && BlockStock.Pit.сверхуМожно(мир.method_8320(p))
                && мир.method_8316(p).method_15769()
                && саженец.method_26184(мир, p)
                && мир.method_8320(p.method_10084()).method_26220(мир, p.method_10084()).method_1110();
    }

    /** Сажает по плану, если все лунки годны и саженцев в мешке хватает. */
    boolean посадить(class_3218 мир, BoryaEntity who, Planting л) {
        class_2680 s = ((class_1747) л.что()).method_7711().method_9564();
        // Every check is repeated at planting time, since the world may have changed after план.
        for (class_2338 p : л.где()) if (!годно(мир, p, s)) return false;
        // Needs one item per position, four for a square; nothing is taken or placed unless all of
        // them fit.
        if (Box.count(who.bag(), x -> x.method_31574(л.что())) < л.где().size()) return false;
        Toss.take(who.bag(), new class_1799(л.что()), л.где().size());
        who.bag().method_5431();
        for (class_2338 p : л.где()) {
            // Flag 3 is the usual flag that notifies neighbours and clients.
            мир.method_8652(p, s, 3);
            мир.method_43276(class_5712.field_28164, p,
                    class_5712.class_7397.method_43286(who, s));
        }
        // One placing sound at the first position, at pitch 0.8, however many blocks were placed.
        мир.method_8396(null, л.где().get(0), s.method_26231().method_10598(),
                class_3419.field_15245, 1.0F, 0.8F);
        who.method_6104(class_1268.field_5808);
        Gaze.глазами(who, class_243.method_24953(л.где().get(0)));
        // From here on есть becomes true, provided corner is set.
        planted = true;
        McFriend.LOGGER.info("Боря: роща — посадил {} в {}",
                class_7923.field_41178.method_10221(л.что()).method_12832(),
                л.где().get(0).method_23854());
        return true;
    }

    /**
     * Fisher–Yates shuffle in place using the given random. Example: with size 4 it swaps index 3
     * with a random 0–3, then 2 with 0–2, then 1 with 0–1.
     */
    private static <T> void shuffle(List<T> что, class_5819 случай) {
        for (int i = что.size() - 1; i > 0; i--) {
            int j = случай.method_43048(i + 1);
            T t = что.get(i); что.set(i, что.get(j)); что.set(j, t);
        }
    }

    // === ответ на подаренные саженцы ===

    public void тик(BoryaEntity who) {
        // Runs only on the server world and only on every fifth tick of the entity's age.
        if (!(who.method_37908() instanceof class_3218 мир)
                || who.field_6012 % 5 != 0 || выключена()) return;
        BoryaEntity.Подобрал п = who.подобрал();
        // Each pickup object is answered at most once, compared by identity.
        if (п == null || п == repliedTo) return;
        // Marked as answered before the remaining checks, so a pickup that fails them is not
        // looked at again.
        repliedTo = п;
        if (п.от() == null || !саженец(п.что())) return;
        HomeMemory.Home дом = who.дом().дом();
        if (дом == null) return;
        // Subtracts the gift, so the bag count is what was there before. Example: 3 in the bag
        // after receiving 2, plus 4 in chests, gives 5; with 20 empty cells the reply is thanks.
        int было = вМешке(who) - п.что().method_7947()
                + вСундуках(мир, дом);
        int надо = надо(мир);
        // Between надо and надо+63 saplings no reply is given.
        if (было < надо)
            who.ответить(Lines.САЖЕНЦЫ_СПАСИБО, п.от(), метки());
        else if (было >= надо + СТАК)
            who.ответить(Lines.САЖЕНЦЫ_МНОГО, п.от(), метки());
    }

    // === условия для дел ===

    static boolean свободен(BoryaEntity who) {
        // Free only when not ordered, when none of method_6113, method_5799 or вОбмороке holds,
        // and when the current task is none, NothingToDo or HomeIdle.
        if (выключена() || who.ordered() || who.method_6113()
                || who.method_5799() || who.вОбмороке()) return false;
        Task дело = who.tasks().current();
        return дело == null || дело instanceof NothingToDo
                || дело instanceof HomeIdle;
    }

    static boolean можноИдти(class_3218 мир, BoryaEntity who) {
        // Starting needs day, no Sleep.тыЛёг and energy of at least 5. пораБросить stops only
        // below 3, so energy between 3 and 5 keeps a started task going but does not start a new
        // one.
        return BlockStock.днём(мир)
                && !Sleep.тыЛёг(мир, who)
                && who.meters().value("энергия") >= 5.0;
    }

    static boolean пораБросить(class_3218 мир, BoryaEntity who) {
        return BlockStock.закат(мир) || Sleep.тыЛёг(мир, who)
                || who.meters().value("энергия") < 3.0;
    }

    static boolean льёт(class_3218 мир, class_2338 где) {
        // Rain counts only when it is raining and the block two above the given point receives
        // rain; a null position never counts.
        return где != null && мир.method_8419()
                && мир.method_8520(где.method_10086(2));
    }

    static boolean тыРядом(BoryaEntity who) {
        // Nearest player within 16 blocks; one for which method_7325 holds does not count.
        class_1657 ты = who.method_37908().method_18460(
                who, ТЕБЕ_СЛЫШНО);
        return ты != null && !ты.method_7325();
    }

    // === сохранение ===

    public void сохранить(class_2487 tag) {
        // The plot is saved only together with its heights; planted and replant are always
        // written.
        if (corner != null && tops != null) {
            tag.method_10544("РощаУгол", corner.method_10063());
            tag.method_10539("РощаВерх", tops);
        }
        tag.method_10556("РощаСажал", planted);
        tag.method_10556("РощаДосадить", replant);
        class_2499 список = new class_2499();
        // Each cut tree stores its stump as a packed long, its cut time, its flags and the six
        // frame bounds.
        for (CutTree с : cutTrees) {
            class_2487 t = new class_2487();
            t.method_10544("Низ", с.низ().method_10063());
            t.method_10544("Когда", с.когда());
            t.method_10556("ВРоще", с.вРоще());
            t.method_10569("Заходов", с.заходов());
            class_238 р = с.рамка();
            t.method_10549("X0", р.field_1323); t.method_10549("Y0", р.field_1322); t.method_10549("Z0", р.field_1321);
            t.method_10549("X1", р.field_1320); t.method_10549("Y1", р.field_1325); t.method_10549("Z1", р.field_1324);
            список.add(t);
        }
        tag.method_10566("РощаСрубленные", список);
    }

    public void прочитать(class_2487 tag, long сейчас) {
        // Clears the plot first, so a missing entry or a heights array of the wrong length leaves
        // no plot.
        corner = null;
        tops = null;
        if (tag.method_10545("РощаУгол") && tag.method_10545("РощаВерх")) {
            int[] в = tag.method_10561("РощаВерх");
            if (в.length == СТОРОНА * СТОРОНА) {
                corner = class_2338.method_10092(tag.method_10537("РощаУгол"));
                tops = в;
            }
        }
        planted = tag.method_10577("РощаСажал");
        replant = tag.method_10577("РощаДосадить");
        cutTrees.clear();
        // Type 10 selects compound elements; a missing list reads as empty.
        class_2499 список = tag.method_10554("РощаСрубленные", 10);
        for (int i = 0; i < список.size(); i++) {
            class_2487 t = список.method_10602(i);
            class_238 р = new class_238(t.method_10574("X0"), t.method_10574("Y0"),
                    t.method_10574("Z0"), t.method_10574("X1"),
                    t.method_10574("Y1"), t.method_10574("Z1"));
            // Stored times are clamped to now, so entries saved at a later world time are kept
            // rather than pruned as future-stamped.
            cutTrees.add(new CutTree(class_2338.method_10092(t.method_10537("Низ")),
                    р, Math.min(t.method_10537("Когда"), сейчас),
                    t.method_10577("ВРоще"), t.method_10550("Заходов")));
        }
    }

    // === тесты ===

    public void поставитьДляПроверки(class_3218 мир, class_2338 угол, boolean сажал) {
        // Builds heights the same way scanColumns does, but without any checks; corner's y is the
        // first column's height.
        int[] в = new int[СТОРОНА * СТОРОНА];
        for (int dx = 0; dx < СТОРОНА; dx++)
            for (int dz = 0; dz < СТОРОНА; dz++)
                в[dx * СТОРОНА + dz] = BlockStock.Pit.верхСтолба(мир,
                        угол.method_10263() + dx, угол.method_10260() + dz);
        corner = new class_2338(угол.method_10263(), в[0], угол.method_10260());
        tops = в;
        planted = сажал;
    }

    public void срубленоДляПроверки(class_3218 мир, class_2338 низ) {
        // Test frame: the stump block stretched up by 6, then widened by 4 on x and z and by 3 on
        // y on each side.
        class_238 рамка = new class_238(низ).method_1012(0.0, 6.0, 0.0).method_1009(4.0, 3.0, 4.0);
        // The cut time is set back by СОБРАТЬ_ПОСЛЕ, so the first pass is open at once.
        cutTrees.add(new CutTree(низ.method_10062(), рамка,
                мир.method_8510() - СОБРАТЬ_ПОСЛЕ, вРоще(низ), 0));
    }

    public class_2338 клеткаДляПроверки(int i, int j) {
        if (corner == null) return null;
        // Corner column of cell (i, j), one above its stored top; null without a plot.
        int x = corner.method_10263() + i * КЛЕТКА, z = corner.method_10260() + j * КЛЕТКА;
        return new class_2338(x, topAt(x, z) + 1, z);
    }
    public class_2338 угол() { return corner; }
    public boolean найтиДляПроверки(class_3218 мир, BoryaEntity who) {
        // Resets the search timer, so место searches immediately when no plot is kept.
        searchedAt = Long.MIN_VALUE / 2;
        return место(мир, who);
    }
    public static int сторона() { return СТОРОНА; }

    /** Состояние рощи для отметки: место, поиск, саженцы в сундуках и с собой. */
    public String дляОтметки(class_3218 мир, BoryaEntity who) {
        HomeMemory.Home дом = who.дом().дом();
        // Converted to seconds below by dividing ticks by 20.
        long искал = мир.method_8510() - searchedAt;
        // A searchedAt at or below Long.MIN_VALUE/4 can only be the initial value, which means no
        // search has run yet.
        String поиск = corner != null ? ""
                : (searchedAt <= Long.MIN_VALUE / 4 ? ", место ещё не искал"
                    : ", места нет (искал " + (искал / 20) + " с назад)");
        return кратко() + поиск
                + "; саженцев в сундуках дома "
                + (дом == null ? "— (дома нет)" : вСундуках(мир, дом))
                + ", с собой " + вМешке(who)
                + (выключена() ? "; роща выключена (стенд)" : "");
    }

    public String кратко() {
        // The count includes every remembered cut tree, visited or not.
        return corner == null ? "рощи нет" : "роща " + corner.method_23854()
                + (planted ? ", сажал" : ", ещё не сажал")
                + ", срубленных " + cutTrees.size();
    }
}
