/*
 * Recognises natural trees in a loaded world and collects them around a centre. разглядеть
 * flood-fills the connected logs of one block from a starting position. It then runs a chain of
 * checks: size, player marks from Placed, live leaves, player blocks on the crown, game structures
 * and nearby hives. It returns a FoundTree, or null with the reason written into the caller's
 * StringBuilder. TreeScanner walks chunks nearest-first, a fixed number per tick, and passes each
 * trunk bottom to разглядеть. It records rejected bases and every base of accepted trees, so each
 * trunk is examined only once.
 */
package net.jalvetra.friend.wood;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.jalvetra.friend.home.Placed;
import net.jalvetra.friend.home.Structures;
import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2397;
import net.minecraft.class_2404;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_3218;
import net.minecraft.class_3481;
import net.minecraft.class_4076;

/**
 * Распознавание деревьев: обход брёвен одной породы и проверки,
 * что это не постройка игрока.
 */
public final class Trees {

    /**
     * The cap is checked after each log is added, so the 401st connected log rejects the group
     * without finishing the walk.
     */
    private static final int БРЁВЕН_МАКС = 400;   // больше — не дерево
    /**
     * Applied to x and z separately and measured from the starting log, not the current one, so
     * the search is a column 25 blocks wide on each horizontal axis and unbounded in y.
     */
    private static final int ВБОК = 12;             // дальше вбок от первого бревна не ищем
    /**
     * Leaves are counted once per adjacent log face, so one leaf touching two logs counts twice.
     */
    private static final int ЛИСТВЫ_МИН = 4;       // меньше живых листьев — не дерево
    /**
     * The hive search adds this plus 2 on x and z around the logs, and reaches this far above the
     * top log.
     */
    private static final int УЛЕЙ = 4;
    /**
     * With 6, the start leaf is step 0 and leaves up to step 5 are expanded, so a log up to 6
     * faces away still counts.
     */
    private static final int КРОНА = 6;      // сколько шагов по листве до своего бревна

    private Trees() {}

    /** Найденное дерево: основание, порода и брёвна. */
    public record FoundTree(class_2338 низ, class_2248 порода, List<class_2338> брёвна,
                            boolean гигант, boolean твоё) {
        /**
         * A log position counts only while it still holds this exact block; a log replaced by any
         * other block, even another log, is not counted.
         */
        public int осталось(class_3218 мир) {
            int n = 0;
            for (class_2338 б : брёвна) {
                if (мир.method_8320(б).method_27852(порода)) n++;
            }
            return n;
        }

        /** Рамка вокруг брёвен с запасом. */
        public class_238 рамка() {
            // Starting from the base keeps the box defined before any log is merged; the union is
            // then grown by 4 on x and z and 3 on y.
            class_238 р = new class_238(низ);
            for (class_2338 б : брёвна) р = р.method_991(new class_238(б));
            return р.method_1009(4, 3, 4);
        }
    }

    /**
     * The same tag test serves the first log, the scanner's section filter and the exclusions in
     * стройка.
     */
    public static boolean бревно(class_2680 s) {
        return s.method_26164(class_3481.field_15475);
    }

    /** Живая листва: лист, не помеченный как постоянный. */
    public static boolean живаяЛиства(class_2680 s) {
        // The property must exist and be false; leaf blocks without field_11200 are never counted
        // as live.
        return s.method_26204() instanceof class_2397
                && s.method_28498(class_2397.field_11200)
                && !s.<Boolean>method_11654(class_2397.field_11200);
    }

    /** Есть ли тут дерево и какое именно. Не дерево — null, причина в почему. */
    public static FoundTree разглядеть(class_3218 мир, class_2338 бревно, StringBuilder почему) {
        // Treats the tree as not yet started, so the live-leaf minimum applies.
        return разглядеть(мир, бревно, почему, false);
    }

    /**
     * @param начатое дерево уже начато — проверка живой листвы не нужна
     */
    public static FoundTree разглядеть(class_3218 мир, class_2338 бревно, StringBuilder почему,
                                       boolean начатое) {
        class_2680 первое = мир.method_8320(бревно);
        if (!бревно(первое)) return отказ(почему, "не бревно");
        // The species is the exact block of the first log, so logs of any other block stop the
        // fill.
        class_2248 порода = первое.method_26204();
        // обход по всем 26 соседям, но не дальше 12 вбок от первого бревна
        LongOpenHashSet видел = new LongOpenHashSet();
        ArrayDeque<class_2338> очередь = new ArrayDeque<>();
        List<class_2338> брёвна = new ArrayList<>();
        очередь.add(бревно.method_10062());
        видел.add(бревно.method_10063());
        // Breadth-first over all 26 neighbours, diagonals included, so branches joined only by an
        // edge or corner still belong to the tree.
        while (!очередь.isEmpty()) {
            class_2338 б = очередь.poll();
            брёвна.add(б);
            if (брёвна.size() > БРЁВЕН_МАКС) return отказ(почему, "брёвен больше " + БРЁВЕН_МАКС + " — не дерево");
            for (int dx = -1; dx <= 1; dx++)
                for (int dy = -1; dy <= 1; dy++)
                    for (int dz = -1; dz <= 1; dz++) {
                        class_2338 с = б.method_10069(dx, dy, dz);
                        if (Math.abs(с.method_10263() - бревно.method_10263()) > ВБОК
                                || Math.abs(с.method_10260() - бревно.method_10260()) > ВБОК) continue;
                        // The seen set is updated before the loaded and block checks, so a
                        // position that fails them is never tested again.
                        if (видел.add(с.method_10063()) && мир.method_8477(с)
                                && мир.method_8320(с).method_27852(порода)) очередь.add(с);
                    }
        }
        // Sorting by y, then x, then z makes element 0 the lowest log; the giant search and
        // улейРядом rely on this order.
        брёвна.sort(java.util.Comparator.comparingInt(class_2338::method_10264)
                .thenComparingInt(class_2338::method_10263).thenComparingInt(class_2338::method_10260));
        class_2338 низ = брёвна.get(0);
        class_2680 под = мир.method_8320(низ.method_10074());
        // A base over air or a class_2404 block only changes the refusal message below; it never
        // rejects on its own.
        boolean висит = под.method_26215()
                || под.method_26204() instanceof class_2404;

        // бревно, поставленное игроком, или прижатый к стволу блок игрока — не дерево
        Placed отметки = Placed.of(мир);
        boolean твоё = false;
        int листвы = 0;
        for (class_2338 б : брёвна) {
            if (отметки.есть(б)) {
                return отказ(почему, "бревно поставил игрок: " + б.method_23854());
            }
            // A log for which выросло is true marks the whole tree as твоё but does not reject it.
            твоё |= отметки.выросло(б);
            for (class_2350 к : class_2350.values()) {
                class_2338 с = б.method_10093(к);
                // факелы не считаются
                if (отметки.есть(с) && !мир.method_8320(с).method_26164(class_3481.field_15462)
                        && !факел(мир.method_8320(с))) {
                    return отказ(почему, "к дереву прижат блок игрока: " + с.method_23854());
                }
                // считаем живую листву вокруг брёвен
                if (живаяЛиства(мир.method_8320(с))) листвы++;
            }
        }
        // мало живой листвы — не дерево, если оно ещё не начато
        if (листвы < ЛИСТВЫ_МИН && !начатое) {
            return отказ(почему, висит
                    ? "ствол не на земле, живой листвы " + листвы + " — остатки"
                    : "живой листвы у брёвен " + листвы + " — не дерево");
        }
        // к кроне прилегает постройка игрока
        class_2338 накроне = твоёНаКроне(мир, отметки, брёвна);
        if (накроне != null) {
            return отказ(почему, "на кроне твоя постройка: " + накроне.method_23854());
        }
        // брёвна в структуре игры и вплотную к постройке — стена, а не дерево
        if (вПостройке(мир, брёвна) && касаетсяПостройки(мир, брёвна)) {
            return отказ(почему, "в постройке игры");
        }
        if (улейРядом(мир, брёвна)) return отказ(почему, "рядом улей");
        // гигант 2x2: у основания ищем квадрат из четырёх брёвен
        boolean гигант = false;
        // Walks the logs from the bottom; the first log that forms a 2x2 square with its
        // neighbours from method_10078, method_10072 and both combined becomes the base.
        for (class_2338 б : брёвна) {
            // смотрим только нижние слои
            if (б.method_10264() > низ.method_10264() + 3) break;
            if (мир.method_8320(б.method_10078()).method_27852(порода)
                    && мир.method_8320(б.method_10072()).method_27852(порода)
                    && мир.method_8320(б.method_10078().method_10072()).method_27852(порода)) {
                гигант = true;
                низ = б;
                break;
            }
        }
        // List.copyOf gives an unmodifiable list, so callers cannot alter the tree's logs.
        return new FoundTree(низ, порода, List.copyOf(брёвна), гигант, твоё);
    }

    /**
     * Ищет блок игрока около кроны, к которому прилегает живая листва,
     * держащаяся на брёвнах этого дерева. Нет такого — null.
     */
    private static class_2338 твоёНаКроне(class_3218 мир, Placed отметки, List<class_2338> брёвна) {
        // коробка брёвен
        int x0 = Integer.MAX_VALUE, y0 = x0, z0 = x0, x1 = Integer.MIN_VALUE, y1 = x1, z1 = x1;
        LongOpenHashSet свои = new LongOpenHashSet();
        for (class_2338 б : брёвна) {
            x0 = Math.min(x0, б.method_10263()); y0 = Math.min(y0, б.method_10264());
            z0 = Math.min(z0, б.method_10260()); x1 = Math.max(x1, б.method_10263());
            y1 = Math.max(y1, б.method_10264()); z1 = Math.max(z1, б.method_10260());
            свои.add(б.method_10063());
        }
        // Example: logs spanning x 0..2, y 64..72 and z 0..0 give centre (1, 68, 0) and radius 8/2
        // + 7 + 1 = 12.
        final int д = 7;   // запас вокруг коробки брёвен
        class_2338 центр = new class_2338((x0 + x1) / 2, (y0 + y1) / 2, (z0 + z1) / 2);
        int радиус = Math.max(Math.max(x1 - x0, y1 - y0), z1 - z0) / 2 + д + 1;
        for (long к : отметки.рядом(центр, радиус)) {
            class_2338 блок = class_2338.method_10092(к);
            // рядом yields candidates around the centre; this exact box test with margin д
            // discards the ones outside it.
            if (блок.method_10263() < x0 - д || блок.method_10263() > x1 + д
                    || блок.method_10264() < y0 - д || блок.method_10264() > y1 + д
                    || блок.method_10260() < z0 - д || блок.method_10260() > z1 + д) continue;
            // воздух и факелы не в счёт
            class_2680 там = мир.method_8320(блок);
            if (там.method_26215() || там.method_26164(class_3481.field_15462) || факел(там)) continue;
            for (class_2350 сторона : class_2350.values()) {
                class_2338 лист = блок.method_10093(сторона);
                // A marked leaf is itself a player block, so it cannot link the block to the tree.
                if (отметки.есть(лист)) continue;
                if (!живаяЛиства(мир.method_8320(лист))) continue;
                // Returns the first block found, so which block is reported depends on the order
                // рядом yields them.
                if (держится(мир, лист, свои)) return блок;
            }
        }
        return null;
    }

    /// Доходит ли лист по листве не дальше чем за КРОНА шагов до одного из своих брёвен.
    private static boolean держится(class_3218 мир, class_2338 лист, LongOpenHashSet свои) {
        LongOpenHashSet видел = new LongOpenHashSet();
        ArrayDeque<class_2338> очередь = new ArrayDeque<>();
        // This queue runs in step with the position queue, holding each position's leaf distance
        // from the start.
        ArrayDeque<Integer> шаги = new ArrayDeque<>();
        видел.add(лист.method_10063());
        очередь.add(лист);
        шаги.add(0);
        while (!очередь.isEmpty()) {
            class_2338 блок = очередь.poll();
            int шаг = шаги.poll();
            for (class_2350 сторона : class_2350.values()) {
                class_2338 под = блок.method_10093(сторона);
                // A log of this tree next to any expanded block ends the search, even one at the
                // last allowed depth.
                if (свои.contains(под.method_10063())) return true;
                // Any class_2397 block is walked, live or not; only the starting leaf had to be
                // live.
                if (шаг + 1 < КРОНА && видел.add(под.method_10063())
                        && мир.method_8477(под)
                        && мир.method_8320(под).method_26204() instanceof class_2397) {
                    очередь.add(под);
                    шаги.add(шаг + 1);
                }
            }
        }
        return false;
    }

    /**
     * Always returns null so callers can write return отказ(...); the builder is cleared first, so
     * it holds only the last reason, and a null builder is skipped.
     */
    private static FoundTree отказ(StringBuilder почему, String что) {
        if (почему != null) { почему.setLength(0); почему.append(что); }
        return null;
    }

    /// Лежит ли хоть одно бревно в структуре игры.
    private static boolean вПостройке(class_3218 мир, List<class_2338> брёвна) {
        for (class_2338 б : брёвна) {
            // One log inside a structure piece is enough; касаетсяПостройки decides the rest.
            if (Structures.естьЧасть(мир, б)) return true;
        }
        return false;
    }

    /// Прилегает ли к брёвнам вплотную блок постройки.
    private static boolean касаетсяПостройки(class_3218 мир, List<class_2338> брёвна) {
        for (class_2338 б : брёвна) {
            for (class_2350 к : class_2350.values()) {
                // Checks only the six face neighbours of each log, using the exclusions of
                // стройка.
                if (стройка(мир.method_8320(б.method_10093(к)))) return true;
            }
        }
        return false;
    }

    /// Блок постройки: не воздух и не то, что встречается в природе само.
    static boolean стройка(class_2680 s) {
        // A block counts as building only if it passes every exclusion: not air, in none of the
        // listed tags, method_45474 false, holding no fluid, and none of the eight listed blocks.
        return !s.method_26215()
                && !s.method_26164(net.minecraft.class_3481.field_15475)
                && !s.method_26164(net.minecraft.class_3481.field_15503)
                && !s.method_45474()
                && !s.method_26164(net.minecraft.class_3481.field_29822)
                && !s.method_26164(net.minecraft.class_3481.field_15466)
                && !s.method_26164(net.minecraft.class_3481.field_25806)
                && !s.method_26164(net.minecraft.class_3481.field_15462)
                && !s.method_26164(net.minecraft.class_3481.field_20339)
                && !s.method_26164(net.minecraft.class_3481.field_20341)
                && s.method_26227().method_15769()   // без жидкости
                && !((s.method_27852(net.minecraft.class_2246.field_10255))
                || s.method_27852(net.minecraft.class_2246.field_10362)
                || s.method_27852(net.minecraft.class_2246.field_10194)
                || s.method_27852(net.minecraft.class_2246.field_10491)
                || s.method_27852(net.minecraft.class_2246.field_10295)
                || s.method_27852(net.minecraft.class_2246.field_10597)
                || s.method_27852(net.minecraft.class_2246.field_10302)
                || s.method_27852(net.minecraft.class_2246.field_20421));
    }

    /// Факелы, в том числе настенные.
    static boolean факел(class_2680 s) {
        // Four exact block types; used so that torches attached to logs or crowns never count as
        // player blocks.
        return s.method_27852(net.minecraft.class_2246.field_10336)
                || s.method_27852(net.minecraft.class_2246.field_10099)
                || s.method_27852(net.minecraft.class_2246.field_22092)
                || s.method_27852(net.minecraft.class_2246.field_22093);
    }

    private static boolean улейРядом(class_3218 мир, List<class_2338> брёвна) {
        // Relies on the y-sorted list: the first and last elements give the lowest and highest
        // log.
        class_2338 низ = брёвна.get(0);
        class_2338 верх = брёвна.get(брёвна.size() - 1);
        int x0 = Integer.MAX_VALUE, x1 = Integer.MIN_VALUE, z0 = x0, z1 = x1;
        for (class_2338 б : брёвна) {
            x0 = Math.min(x0, б.method_10263()); x1 = Math.max(x1, б.method_10263());
            z0 = Math.min(z0, б.method_10260()); z1 = Math.max(z1, б.method_10260());
        }
        // Example: a single column at x=0, z=0 from y 64 to 70 scans x and z −6..6 and y 63..74,
        // which is 13·13·12 = 2028 positions.
        for (class_2338 с : class_2338.method_10094(x0 - УЛЕЙ - 2, низ.method_10264() - 1,
                z0 - УЛЕЙ - 2, x1 + УЛЕЙ + 2, верх.method_10264() + УЛЕЙ, z1 + УЛЕЙ + 2)) {
            // Unloaded positions are skipped rather than read.
            if (мир.method_8477(с) && мир.method_8320(с).method_26164(net.minecraft.class_3481.field_20340)) return true;
        }
        return false;
    }

    /**
     * Обход загруженных кусков вокруг центра, по нескольку за тик,
     * от ближних к дальним.
     */
    public static final class TreeScanner {

        static final int ЗА_ТИК = 12;   // кусков за тик

        private final class_2338 центр;
        private final int радиус;
        private final List<class_1923> куски = new ArrayList<>();
        private int следующий;
        /**
         * Long keys of trunk bottoms already decided, rejected or part of a found tree; ствол
         * skips them.
         */
        private final LongOpenHashSet стволы = new LongOpenHashSet();
        private final List<FoundTree> найдено = new ArrayList<>();
        /**
         * Counts refusals by reason with the part after the first colon cut off, so per-position
         * messages merge; TreeMap keeps the text sorted.
         */
        private final Map<String, Integer> негодные = new TreeMap<>();

        public TreeScanner(class_2338 центр, int радиус) {
            this.центр = центр.method_10062();
            this.радиус = радиус;
            // Example: radius 20 gives 20 >> 4 = 1, plus 1 = 2 chunks on each side, a 5x5 grid of
            // 25 chunks.
            int к = (радиус >> 4) + 1;
            class_1923 середина = new class_1923(центр);
            for (int dx = -к; dx <= к; dx++) {
                for (int dz = -к; dz <= к; dz++) {
                    куски.add(new class_1923(середина.field_9181 + dx, середина.field_9180 + dz));
                }
            }
            // ближние куски — первыми
            куски.sort(java.util.Comparator.comparingDouble(
                    ч -> Math.hypot(ч.method_33940() - центр.method_10263(), ч.method_33942() - центр.method_10260())));
        }

        /** Один тик. true — обход кончен. */
        public boolean шаг(class_3218 мир) {
            // With 25 chunks, the first two calls take 12 each and the third takes the last one
            // and returns true.
            for (int n = 0; n < ЗА_ТИК && следующий < куски.size(); n++) {
                кусок(мир, куски.get(следующий++));
            }
            return готов();
        }

        public boolean готов() {
            return следующий >= куски.size();
        }

        public List<FoundTree> найдено() {
            // Returns the live list, which keeps growing while scanning continues.
            return найдено;
        }

        public String негодные() {
            return негодные.toString();
        }

        private void кусок(class_3218 мир, class_1923 ч) {
            // A null chunk is skipped, and since следующий has already moved on, it is never
            // retried.
            class_2818 кусок = мир.method_14178().method_21730(ч.field_9181, ч.field_9180);
            if (кусок == null) return;
            class_2826[] секции = кусок.method_12006();
            for (int i = 0; i < секции.length; i++) {
                class_2826 секция = секции[i];
                // секции без брёвен пропускаем
                if (секция == null || секция.method_38292()
                        || !секция.method_19523(Trees::бревно)) continue;
                int y0 = class_4076.method_18688(кусок.method_31604(i));
                for (int y = 0; y < 16; y++) {
                    for (int z = 0; z < 16; z++) {
                        for (int x = 0; x < 16; x++) {
                            class_2680 s = секция.method_12254(x, y, z);
                            if (!Trees.бревно(s)) continue;
                            class_2338 где = new class_2338(ч.method_8326() + x, y0 + y, ч.method_8328() + z);
                            // The chunk grid is square, so this circle test drops logs in its
                            // corners beyond радиус on x and z.
                            if (Math.hypot(где.method_10263() - центр.method_10263(),
                                    где.method_10260() - центр.method_10260()) > радиус) continue;
                            // берём только нижнее бревно ствола
                            if (мир.method_8320(где.method_10074()).method_27852(s.method_26204())) continue;
                            ствол(мир, где);
                        }
                    }
                }
            }
        }

        private void ствол(class_3218 мир, class_2338 где) {
            if (стволы.contains(где.method_10063())) return;
            StringBuilder почему = new StringBuilder();
            FoundTree д = Trees.разглядеть(мир, где, почему);
            // The base is marked either way, so a rejected trunk is not examined again on later
            // ticks.
            if (д == null) {   // отказ запоминаем, чтобы не проверять этот ствол снова
                стволы.add(где.method_10063());
                // Example: "бревно поставил игрок: …" is counted under "бревно поставил игрок".
                негодные.merge(почему.toString().replaceAll(":.*$", ""), 1, Integer::sum);
                return;
            }
            // запоминаем нижние брёвна всех стволов дерева
            for (class_2338 б : д.брёвна()) {
                // Marks every log whose block below differs, so a giant's four bases and branches
                // resting on other blocks are not reported as new trees.
                if (!мир.method_8320(б.method_10074()).method_27852(д.порода())) стволы.add(б.method_10063());
            }
            найдено.add(д);
        }
    }

}
