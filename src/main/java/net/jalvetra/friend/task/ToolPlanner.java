/*
 * Plans and crafts his tools. For each kind it picks the tier he needs from the world flags, his
 * strength and the tools he already holds, and turns those needs into orders. It then checks those
 * orders against the stone, logs, planks and sticks in his bag and in the chests of his home. The
 * list from нужны feeds сделаетИз and ждутКамня, which spend one shared stone count in list order,
 * and наДерево merges both into the set that wood gathering should cover. Crafting edits the bag
 * directly: вДоски saws logs, вПалки turns planks into sticks, and сделать takes sticks before the
 * head material so it can return them on failure. It also finds, places and picks up crafting
 * tables and finds home chests by scanning loaded chunks, while static flags switch mining, stone
 * and iron on for the test stand.
 */
package net.jalvetra.friend.task;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import net.jalvetra.friend.box.Box;
import net.jalvetra.friend.drop.Toss;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.entity.ToolInventory;
import net.jalvetra.friend.home.BoryaBed;
import net.jalvetra.friend.item.КиркаХозяйки;
import net.jalvetra.friend.skills.OpenSkills;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1829;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2595;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_3218;
import net.minecraft.class_3419;
import net.minecraft.class_3489;
import net.minecraft.class_3956;
import net.minecraft.class_4076;
import net.minecraft.class_5712;
import net.minecraft.class_9694;

/**
 * Decides which tools he needs and what they cost, and crafts them. Which tier
 * he can make comes from Кирка.ступеньКирки() and from whether this world
 * allows stone and iron at all.
 */
public final class ToolPlanner {
    /** How far to look for a crafting table. */
    public static final int ВЕРСТАК_ДАЛЬ = 32;
    /** Durability left below which a tool counts as nearly broken. */
    public static final int ПОЧТИ = 10;
    public static final int ЗАПАС = 8;
    /**
     * Boards per log, used by WoodCount.вДосках and by the ceiling divisions that turn missing
     * boards into logs.
     */
    public static final int ДОСОК_В_БРЕВНЕ = 4;
    /**
     * Boards a crafting table costs; both the kit count and сделатьВерстак use this value.
     */
    public static final int ДОСОК_НА_ВЕРСТАК = 4;
    /**
     * Test-stand switch for mining; добыча() reads it before the skill, so setting it forces
     * mining on whatever the skill says.
     */
    public static boolean добычаНаСтенде;

    private ToolPlanner() {}

    /** A kind of tool he carries and what it is made of. */
    public enum ToolKind {
        /**
         * Arguments in order: wooden, stone and iron item, slot, head material count, stick count,
         * three tier names, job phrase. For example, the pickaxe takes 3 head units and 2 sticks
         * at every tier.
         */
        МЕЧ(class_1802.field_8091, class_1802.field_8528, class_1802.field_8371, 31, 2, 1,
                "деревянный меч", "каменный меч", "железный меч", "делает меч"),
        КИРКА(class_1802.field_8647, class_1802.field_8387, class_1802.field_8403,
                27, 3, 2,
                "деревянная кирка", "каменная кирка", "железная кирка", "делает кирку"),
        ТОПОР(class_1802.field_8406, class_1802.field_8062, class_1802.field_8475, 28, 3, 2,
                "деревянный топор", "каменный топор", "железный топор", "делает топор"),
        ЛОПАТА(class_1802.field_8876, class_1802.field_8776, class_1802.field_8699,
                29, 1, 2,
                "деревянная лопата", "каменная лопата", "железная лопата", "делает лопату"),
        МОТЫГА(class_1802.field_8167, class_1802.field_8431, class_1802.field_8609, 30, 2, 2,
                "деревянная мотыга", "каменная мотыга", "железная мотыга", "делает мотыгу");

        /**
         * The three items this kind becomes at each tier; предмет(ToolTier) picks among them.
         */
        public final class_1792 деревянная, каменная, железная;
        /** The slot this kind is kept in. */
        public final int ячейка;
        /** Material units in the head: boards, or stone, or ingots. */
        public final int досок;
        /** Sticks in the handle. */
        public final int палок;
        public final String имя, имяКаменной, имяЖелезной;
        public final String дело;
        ToolKind(class_1792 деревянная, class_1792 каменная, class_1792 железная, int ячейка,
                int досок, int палок,
                String имя, String имяКаменной, String имяЖелезной, String дело) {
            this.деревянная = деревянная;
            this.каменная = каменная;
            this.железная = железная;
            this.ячейка = ячейка;
            this.досок = досок;
            this.палок = палок;
            this.имя = имя;
            this.имяКаменной = имяКаменной;
            this.имяЖелезной = имяЖелезной;
            this.дело = дело;
        }

        /** The item of this kind in a tier: wood unless the tier is stone or iron. */
        public class_1792 предмет(ToolTier с) {
            // Any tier other than stone or iron, null included, gives the wooden item.
            return с == ToolTier.ЖЕЛЕЗО ? железная : с == ToolTier.КАМЕНЬ ? каменная : деревянная;
        }
        public String имя(ToolTier с) {
            return с == ToolTier.ЖЕЛЕЗО ? имяЖелезной : с == ToolTier.КАМЕНЬ ? имяКаменной : имя;
        }

        /**
         * Stone per stone tool equals the head count, so a stone pickaxe costs 3 stone and a stone
         * shovel 1.
         */
        public int камня() {
            return досок; // same count as the boards in the head
        }

        /** Whether the stack is a tool of this kind; the sword is checked by class, the rest by tag. */
        public boolean этоОна(class_1799 s) {
            // An empty stack is rejected first, so the class and tag checks below only ever see
            // real items.
            if (s.method_7960()) return false;
            // The switch covers every constant, so adding a kind without a case here fails to
            // compile.
            return switch (this) {
                case МЕЧ -> s.method_7909() instanceof class_1829;
                case КИРКА -> s.method_31573(class_3489.field_42614);
                case ТОПОР -> s.method_31573(class_3489.field_42612);
                case ЛОПАТА -> s.method_31573(class_3489.field_42615);
                case МОТЫГА -> s.method_31573(class_3489.field_42613);
            };
        }

        /** Its own bit. */
        public int бит() {
            // One bit per kind in declaration order: МЕЧ 1, КИРКА 2, ТОПОР 4, ЛОПАТА 8, МОТЫГА 16.
            return 1 << ordinal();
        }

        /** Which kind a wooden or stone stack is, or null. */
        public static ToolKind из(class_1799 s) {
            // Only wooden and stone items are matched, so an iron tool gives null; the first kind
            // in declaration order that matches wins.
            for (ToolKind в : values())
                if (s.method_31574(в.деревянная) || s.method_31574(в.каменная)) return в;
            return null;
        }
    }

    /** The tier of a kind. */
    public enum ToolTier {
        /**
         * Wood needs no tool to gather its material; both stone and iron name the pickaxe as the
         * tool that gets theirs.
         */
        ДЕРЕВО(null),
        КАМЕНЬ(ToolKind.КИРКА),
        ЖЕЛЕЗО(ToolKind.КИРКА);

        /** The tool needed to get the material of this tier. */
        public final ToolKind средство;
        ToolTier(ToolKind средство) {
            this.средство = средство;
        }
    }

    /** Something he can craft. */
    public interface Craftable {
        /** The item a full craft yields. */
        class_1792 предмет();
        /** Its name, for the screen. */
        String имя();
        /** The job as a phrase. */
        String дело();
        /** The tier of the craft. */
        ToolTier ступень();
        /** Ingots the craft spends. */
        int железа();
        /** Extra boards beyond the kind's base cost. */
        int досокСверх();
    }

    /** A chosen kind at a chosen tier. */
    public record CraftOrder(ToolKind вещь, ToolTier ступень) implements Craftable {
        /** The wooden order for a kind. */
        public static CraftOrder дерево(ToolKind в) {
            return new CraftOrder(в, ToolTier.ДЕРЕВО);
        }

        @Override public class_1792 предмет() { return вещь.предмет(ступень); }
        @Override public String имя() { return вещь.имя(ступень); }
        @Override public String дело() { return вещь.дело; }
        /**
         * Iron cost equals the head count, so an iron pickaxe takes 3 ingots and an iron shovel 1.
         */
        @Override public int железа() { return ступень == ToolTier.ЖЕЛЕЗО ? вещь.досок : 0; }
        @Override public int досокСверх() { return 0; }
        /**
         * Boards are counted only for the wooden tier, because stone and iron heads use their own
         * material; sticks are the same at every tier.
         */
        public int досок() { return ступень == ToolTier.ДЕРЕВО ? вещь.досок : 0; }
        public int палок() { return вещь.палок; }
        public int камня() { return ступень == ToolTier.КАМЕНЬ ? вещь.камня() : 0; }
        /** Its own bit: kind and tier together, so different tiers of one kind don't share one. */
        public int бит() {
            // Addition binds tighter than the shift, so this is 1 << (kind + tier * 5). A stone
            // pickaxe gives 1 << 6 = 64 and an iron hoe 1 << 14, so all fifteen combinations fit
            // in an int without overlapping.
            return 1 << вещь.ordinal() + ступень.ordinal() * ToolKind.values().length;
        }
        @Override public String toString() {
            return имя();
        }
    }

    /** Wooden orders for the given kinds. */
    public static List<CraftOrder> деревянные(List<ToolKind> вещи) {
        // Stream.toList gives an unmodifiable list, so callers must copy it before adding to it.
        return вещи.stream().map(CraftOrder::дерево).toList();
    }

    /** On / off: on the test stand by its flag, in the game by the skill. */
    public static boolean добыча() {
        return добычаНаСтенде || OpenSkills.добыча();
    }

    /** Whether he can use this kind at this tier: the tier must be allowed in this world and within his strength. */
    public static boolean умеет(ToolKind в) {
        return умеет(в, ToolTier.ДЕРЕВО);
    }
    public static boolean умеет(ToolKind в, ToolTier с) {
        // The world permission is checked before strength; a tier the world forbids is refused
        // even if he could use it.
        if (с == ToolTier.КАМЕНЬ && !каменьКакВИгре()) return false;
        if (с == ToolTier.ЖЕЛЕЗО && !железоКакВИгре()) return false;
        // A fresh stack of the tier's item is built so that strength is judged on the item itself,
        // not on any worn copy he holds.
        class_1799 s = new class_1799(в.предмет(с));
        if (в == ToolKind.МЕЧ) {
            return Снаряжение.умеетМечом(s);
        }
        return ToolInventory.поСилам(s);
    }

    /** Whether this runs as a game test. */
    private static final boolean СТЕНД = System.getProperty("fabric-api.gametest") != null;
    /**
     * Stand-only permissions; in the game каменьКакВИгре and железоКакВИгре ignore these flags.
     */
    public static boolean каменьНаСтенде;
    public static boolean железоНаСтенде;
    /**
     * The kit holds 2 sticks and, while the pickaxe is below tier 2, 3 boards.
     */
    public static final int НАБОР_ПАЛОК = 2;
    public static final int НАБОР_ДОСОК = 3;
    /**
     * Radius in blocks for тыРядом.
     */
    public static final double ТЫ_РЯДОМ = 16.0;

    /** Whether stone tools are allowed: always in the game, on the stand only by its flag. */
    public static boolean каменьКакВИгре() {
        return !СТЕНД || каменьНаСтенде;
    }

    /** Whether iron tools are allowed: always in the game, on the stand only by its flag. */
    public static boolean железоКакВИгре() {
        return !СТЕНД || железоНаСтенде;
    }

    /** The best tier he can use for this kind: stone, else wood, else null. */
    public static ToolTier лучшая(ToolKind в) {
        // Iron is never returned here; the iron tier reaches the plan only through IronPlanner in
        // какаяНужна.
        return умеет(в, ToolTier.КАМЕНЬ) ? ToolTier.КАМЕНЬ
            : умеет(в, ToolTier.ДЕРЕВО) ? ToolTier.ДЕРЕВО : null;
    }

    /** This exact stack is a usable tool of the kind: not hidden and within his strength. */
    public static boolean годна(ToolKind в, class_1799 s) {
        // Three checks in one: the kind matches, the stack is not hidden, and he is strong enough
        // for it, with swords judged by Gear and the rest by ToolInventory.
        return в.этоОна(s) && !КиркаХозяйки.спрятана(s)
            && (в == ToolKind.МЕЧ ? Снаряжение.умеетМечом(s) : ToolInventory.поСилам(s));
    }

    /** His usable tools of the kind: both hands and the bag. */
    public static List<class_1799> мои(BoryaEntity who, ToolKind в) {
        List<class_1799> мои = new java.util.ArrayList<>();
        // Main hand first, then off hand, then bag slots in order; the order matters only to
        // callers that take the first entry.
        for (class_1799 s : new class_1799[] {who.method_6047(), who.method_6079()})
            if (годна(в, s)) мои.add(s);
        var мешок = who.bag();
        for (int i = 0; i < мешок.method_5439(); i++) {
            class_1799 s = мешок.method_5438(i);
            if (годна(в, s)) мои.add(s);
        }
        return мои;
    }

    /** The number that settles which tool is better: the sword's rank for swords, the tool weight for the rest. */
    static int вес(ToolKind в, class_1799 s) {
        // For swords the weight is the sword rank, so хуже and готоваяВ rank swords and other
        // tools on their own scales.
        if (в == ToolKind.МЕЧ) return Снаряжение.ступеньМеча(s);
        return ToolInventory.весИнструмента(s);
    }

    /** Whether all his tools of the kind are worse than a wooden one. */
    public static boolean хужеДеревянной(ToolKind в, List<class_1799> мои) {
        return хуже(в, мои, ToolTier.ДЕРЕВО);
    }

    /** Whether all his tools of the kind are worse than a new one of the given tier. */
    public static boolean хуже(ToolKind в, List<class_1799> мои, ToolTier с) {
        // A new stack of the tier is the yardstick; he is "worse" only when even his best tool
        // scores below it.
        class_1799 новая = new class_1799(в.предмет(с));
        if (в == ToolKind.МЕЧ) {
            // With no tools the best is Integer.MIN_VALUE, so an empty list always counts as
            // worse.
            int лучший = мои.stream()
                .mapToInt(Снаряжение::ступеньМеча)
                .max().orElse(Integer.MIN_VALUE);
            return лучший < Снаряжение.ступеньМеча(новая);
        }
        int лучшая = мои.stream().mapToInt(s -> вес(в, s)).max().orElse(Integer.MIN_VALUE);
        return лучшая < вес(в, новая);
    }

    /** Damageable and nearly used up. */
    public static boolean почтиСломана(class_1799 s) {
        // Remaining durability is method_7936 minus method_7919; with 59 and 50 that is 9, below
        // ПОЧТИ, so the tool counts as nearly broken, while 10 left does not.
        return s.method_7963() && s.method_7936() - s.method_7919() < ПОЧТИ;
    }

    /** Whether he needs a tool of this kind. */
    public static boolean нужна(BoryaEntity who, ToolKind в) {
        return какаяНужна(who, в) != null;
    }

    /**
     * Which tier of the kind he needs, or null for none. Iron when the iron
     * planner asks for it; otherwise the best tier he can use, if he has none
     * of the kind, or his are worse than it, or all of them are nearly broken.
     */
    public static ToolTier какаяНужна(BoryaEntity who, ToolKind в) {
        // The best tier is worked out first, but the iron check runs before the null test, so iron
        // can be asked for even when no lower tier is usable.
        ToolTier лучшая = лучшая(в);
        if (IronPlanner.нужнаЖелезная(who, в)
                && IronPlanner.цель(who, в)) return ToolTier.ЖЕЛЕЗО;
        if (лучшая == null) return null;
        List<class_1799> мои = мои(who, в);
        // No usable tool of the kind at all means he needs the best tier outright.
        if (мои.isEmpty()) return лучшая;
        // He needs nothing only when some tool is at least as good as the best tier and not every
        // tool is nearly broken; one nearly broken tool among good ones is not enough.
        return !хуже(в, мои, лучшая) && !мои.stream().allMatch(ToolPlanner::почтиСломана) ? null : лучшая;
    }

    /** The orders he needs, when mining is on. */
    public static List<CraftOrder> нужны(BoryaEntity who) {
        // When mining is off a fresh mutable list is returned, so callers may add to it either
        // way.
        return добыча() ? нужныВсегда(who) : new java.util.ArrayList<>();
    }

    /** The orders he needs, regardless of the mining switch. */
    public static List<CraftOrder> нужныВсегда(BoryaEntity who) {
        List<CraftOrder> список = new java.util.ArrayList<>();
        // Orders follow enum order, sword first and hoe last, and that order decides who gets
        // stone first in сделаетИз and ждутКамня.
        for (ToolKind в : ToolKind.values()) {
            ToolTier с = какаяНужна(who, в);
            if (с != null) список.add(new CraftOrder(в, с));
        }
        return список;
    }

    /** Is it stone. */
    public static boolean камень(class_1799 s) {
        return s.method_31573(class_3489.field_23802);
    }

    /** Stone he carries: the bag and his main hand. */
    public static int камняУНего(BoryaEntity who) {
        // Only the bag and main hand are counted; stone in the off hand is ignored here and by
        // вынутьКамень.
        class_1799 рука = who.method_6047();
        return Box.count(who.bag(), ToolPlanner::камень)
            + (камень(рука) ? рука.method_7947() : 0);
    }

    /** Stone in the chests of his home. */
    public static int камняВСундуках(BoryaEntity who, class_3218 мир) {
        int всего = 0;
        // Chests come from сундукиДома; a position without an inventory is skipped rather than
        // failing the sum.
        for (var p : сундукиДома(who, мир)) {
            var ящик = Box.at(мир, p);
            if (ящик != null) всего += Box.count(ящик, ToolPlanner::камень);
        }
        return всего;
    }

    /** Stone the orders take. */
    public static int камняНа(List<CraftOrder> заказы) {
        return заказы.stream().mapToInt(CraftOrder::камня).sum();
    }

    /** The stone orders. */
    public static List<CraftOrder> каменные(List<CraftOrder> заказы) {
        return заказы.stream().filter(з -> з.ступень() == ToolTier.КАМЕНЬ).toList();
    }

    /** Whether he can get the material of the tier himself: stone needs a pickaxe and stone in reach. */
    public static boolean добудетСам(BoryaEntity who, class_3218 мир, ToolTier с) {
        // Every tier but stone passes, iron included, since IronPlanner decides about iron. Stone
        // needs a pickaxe of tier 1 or more and stone in reach by his wood stock's check.
        return с != ToolTier.КАМЕНЬ
            || (Кирка.ступеньКирки() >= 1 && !who.запасДерева().камняНет(мир));
    }

    /**
     * What he can make for this order now. Iron when the iron planner allows it.
     * A stone order without enough stone falls back to the wooden one if he has
     * no tool of the kind; unless he can get the stone himself and this kind is
     * not the tool he gets it with, in which case he waits.
     */
    public static CraftOrder сейчас(BoryaEntity who, class_3218 мир, CraftOrder цель, int камняЕсть) {
        // Iron orders are passed through or dropped wholly by IronPlanner; they never fall back to
        // stone or wood.
        if (цель.ступень() == ToolTier.ЖЕЛЕЗО) return IronPlanner.сейчас(who, мир, цель.вещь()) ? цель : null;
        // Wooden orders always pass; a stone order passes unchanged when there is enough stone.
        if (цель.ступень() != ToolTier.ДЕРЕВО && камняЕсть < цель.камня()) {
            // Falls back only if he has no tool of the kind and can use the wooden one; otherwise
            // he keeps what he has and waits.
            if (мои(who, цель.вещь()).isEmpty() && умеет(цель.вещь(), ToolTier.ДЕРЕВО)) {
                // True for the pickaxe at stone tier. Without stone and without a pickaxe, he gets
                // a wooden pickaxe, since he needs one to mine stone. A stone axe with 1 of 3
                // stone gives null when he can mine stone himself, and a wooden axe when he
                // cannot.
                boolean средство = цель.вещь() == цель.ступень().средство;
                return !средство && добудетСам(who, мир, цель.ступень()) ? null
                    : CraftOrder.дерево(цель.вещь());
            }
            // He already has a tool of this kind, so the stone order just waits for stone.
            return null;
        }
        return цель;
    }

    /** What he can make of the orders with the stone he has, spending it in order. */
    public static List<CraftOrder> сделаетИз(BoryaEntity who, class_3218 мир, List<CraftOrder> нужны, int камняЕсть) {
        List<CraftOrder> сделает = new java.util.ArrayList<>();
        int камня = камняЕсть;
        for (CraftOrder з : нужны) {
            // Stone is spent only by what сейчас returns, and a wooden fallback costs 0. With 5
            // stone and stone pickaxe and axe orders, the pickaxe takes 3 and the axe is judged
            // against the 2 left.
            CraftOrder с = сейчас(who, мир, з, камня);
            if (с != null) {
                камня -= с.камня();
                сделает.add(с);
            }
        }
        return сделает;
    }

    /** The axe he can make now, or null. */
    public static CraftOrder топорСейчас(BoryaEntity who, class_3218 мир) {
        ToolTier с = лучшая(ToolKind.ТОПОР);
        // Only the stone he carries counts here, not stone in home chests.
        return с == null ? null : сейчас(who, мир, new CraftOrder(ToolKind.ТОПОР, с), камняУНего(who));
    }

    /** The stone orders the stone he has doesn't cover, spending it in order. */
    public static List<CraftOrder> ждутКамня(List<CraftOrder> нужны, int камняЕсть) {
        List<CraftOrder> ждут = new java.util.ArrayList<>();
        int камня = камняЕсть;
        for (CraftOrder з : нужны) {
            // Only stone orders are counted; they use the stone in list order, and whatever the
            // remainder cannot cover waits.
            if (з.ступень() != ToolTier.КАМЕНЬ) continue;
            // With 4 stone, a stone pickaxe (3) is covered, leaving 1, and a following stone axe
            // (3) is added to the waiting list.
            if (камня >= з.камня()) { камня -= з.камня(); continue; }
            ждут.add(з);
        }
        return ждут;
    }

    /** The orders to gather wood for: what he can make now, plus the stone orders still waiting for stone. */
    public static List<CraftOrder> наДерево(BoryaEntity who, class_3218 мир) {
        List<CraftOrder> нужны = нужны(who);
        // With no stone orders nothing waits for stone, so the plain needs are the answer.
        if (каменные(нужны).isEmpty()) return нужны;
        // Stone he carries plus what the chests of his home hold.
        int камня = камняУНего(who) + (who.дом().дом() == null ? 0 : камняВСундуках(who, мир));
        // A copy, since the result is added to below.
        List<CraftOrder> всё = new java.util.ArrayList<>(сделаетИз(who, мир, нужны, камня));
        for (CraftOrder з : ждутКамня(нужны, камня))
            if (!всё.contains(з)) всё.add(з);
        return всё;
    }

    /** Take {@code сколько} stone out of the bag and then his hand; false if he doesn't have that much. */
    static boolean вынутьКамень(BoryaEntity who, int сколько) {
        // The total is checked first, so he never ends up with part of the stone removed and a
        // false result.
        if (камняУНего(who) < сколько) return false;
        var мешок = who.bag();
        int осталось = сколько;
        for (int i = 0; i < мешок.method_5439() && осталось > 0; i++) {
            class_1799 s = мешок.method_5438(i);
            if (!камень(s)) continue;
            int взял = Math.min(осталось, s.method_7947());
            s.method_7934(взял);
            осталось -= взял;
            // An emptied slot is set to the empty stack explicitly rather than left as a
            // zero-count stack.
            if (s.method_7960()) мешок.method_5447(i, class_1799.field_8037);
        }
        мешок.method_5431();
        class_1799 рука = who.method_6047();
        // Whatever the bag could not cover comes from the main hand; the check above guarantees it
        // holds enough.
        if (осталось > 0 && камень(рука)) рука.method_7934(Math.min(осталось, рука.method_7947()));
        return true;
    }

    /** Whether he should carry a crafting kit: mining is on, stone is allowed and he has a pickaxe. */
    public static boolean наборНужен() {
        // All three must hold; without a pickaxe of tier 1 or more he carries no kit at all.
        return добыча() && каменьКакВИгре() && Кирка.ступеньКирки() >= 1;
    }

    /** Whether the kit includes boards: only while his pickaxe is below the second tier. */
    public static boolean наборСДосками() {
        // Once his pickaxe reaches tier 2 the kit drops its boards, leaving the table and sticks.
        return наборНужен() && Кирка.ступеньКирки() < 2;
    }

    /** He has the whole kit. */
    public static boolean наборПолон(BoryaEntity who) {
        // When no kit is needed it counts as complete; otherwise a table and 2 sticks are
        // required, plus 3 boards while boards are part of it.
        return !наборНужен() || (верстакВМешке(who) && Box.count(who.bag(), ToolPlanner::палка) >= НАБОР_ПАЛОК
            && (!наборСДосками() || Box.count(who.bag(), ToolPlanner::доска) >= НАБОР_ДОСОК));
    }

    /** Boards the kit still needs. */
    public static int досокНаНабор(BoryaEntity who) {
        if (!наборНужен()) return 0;
        // Example: no table, 1 stick and no boards with boards in the kit gives 4 + 2 + 3 = 9
        // boards.
        int досок = верстакВМешке(who) ? 0 : ДОСОК_НА_ВЕРСТАК;
        if (Box.count(who.bag(), ToolPlanner::палка) < НАБОР_ПАЛОК) досок += 2; // two boards make four sticks
        if (наборСДосками()) досок += Math.max(0, НАБОР_ДОСОК - Box.count(who.bag(), ToolPlanner::доска));
        return досок;
    }

    /** Put the kit together from what is in the bag. */
    public static boolean собратьНабор(BoryaEntity who, class_3218 мир) {
        if (!наборНужен()) return true;
        // The table comes first because it uses planks that the sticks and kit boards would
        // otherwise compete for.
        if (!верстакВМешке(who) && !сделатьВерстак(who, мир)) return false;
        // Sticks are made while keeping 3 planks when the kit has boards, so stick-making does not
        // eat the kit's own boards.
        if (!вПалки(who, мир, НАБОР_ПАЛОК, наборСДосками() ? НАБОР_ДОСОК : 0)) return false;
        // The logs this returns are ignored; the final check below decides success.
        if (наборСДосками()) вДоски(who, мир, НАБОР_ДОСОК);
        // Success is the kit being complete afterwards, not just each step having run.
        return наборПолон(who);
    }

    /** Is a log. */
    public static boolean бревно(class_1799 s) {
        return s.method_31573(class_3489.field_15539);
    }

    /** Is a plank. */
    public static boolean доска(class_1799 s) {
        return s.method_31573(class_3489.field_15537);
    }

    /** Is a stick. */
    public static boolean палка(class_1799 s) {
        return s.method_31574(class_1802.field_8600);
    }

    /** Is wood: log, plank or stick. */
    public static boolean дерево(class_1799 s) {
        return бревно(s) || доска(s) || палка(s);
    }

    /** Wood or a crafting table. */
    public static boolean своёДерево(class_1799 s) {
        return дерево(s) || s.method_31574(class_1802.field_8465);
    }

    /** Logs, planks and sticks, as numbers. */
    public record WoodCount(int брёвен, int досок, int палок) {
        public int вДосках() {
            // Logs count as 4 boards each: 2 logs and 3 boards make 11.
            return брёвен * ДОСОК_В_БРЕВНЕ + досок;
        }

        /**
         * Adds field by field; used to combine the bag and each chest.
         */
        WoodCount плюс(WoodCount д) {
            return new WoodCount(брёвен + д.брёвен, досок + д.досок, палок + д.палок);
        }
    }

    /** The wood in one inventory. */
    public static WoodCount вЯщике(class_1263 ящик) {
        // Three separate counts over the same inventory, so an item that matched two tags would be
        // counted twice.
        return new WoodCount(
            Box.count(ящик, ToolPlanner::бревно),
            Box.count(ящик, ToolPlanner::доска),
            Box.count(ящик, ToolPlanner::палка));
    }

    /** The wood in his bag. */
    public static WoodCount вМешке(BoryaEntity who) {
        return вЯщике(who.bag());
    }

    /**
     * Boards the orders take: their heads, plus boards for the sticks he still
     * lacks, plus the crafting table if asked.
     */
    public static int досокНа(List<CraftOrder> вещи, boolean верстак, int палокЕсть) {
        int досок = 0;
        int палок = 0;
        for (CraftOrder з : вещи) {
            досок += з.досок();
            палок += з.палок();
        }
        int палокДелать = Math.max(0, палок - палокЕсть);
        // Sticks come four per two boards, rounded up by whole batches. Wooden pickaxe plus axe: 3
        // + 3 head boards and 4 sticks; with 1 stick he lacks 3, that is one batch of 2 boards, 8
        // in all, or 12 with the table.
        досок += 2 * ((палокДелать + 3) / 4); // four sticks out of two boards
        return досок + (верстак ? 4 : 0);
    }

    /** Whether the wood is enough for the orders. */
    public static boolean хватит(WoodCount есть, List<CraftOrder> вещи, boolean верстак) {
        // Logs are counted as boards already sawn, so the answer assumes every log can become 4
        // planks.
        return есть.вДосках() >= досокНа(вещи, верстак, есть.палок());
    }

    /** Logs still missing for the orders. */
    public static int брёвенНеХватает(WoodCount есть, List<CraftOrder> вещи, boolean верстак) {
        // Rounded up to whole logs: 12 boards needed against 5 available leaves 7, which is 2
        // logs.
        int нет = досокНа(вещи, верстак, есть.палок()) - есть.вДосках();
        if (нет <= 0) return 0;
        return (нет + ДОСОК_В_БРЕВНЕ - 1) / ДОСОК_В_БРЕВНЕ;
    }

    /** His wood: the bag less {@code неЕго} logs that aren't his, plus the chests of his home. */
    public static WoodCount своё(BoryaEntity who, class_3218 мир, int неЕго) {
        WoodCount мешок = вМешке(who);
        // The logs that are not his are taken off the bag's logs only, never below zero; boards
        // and sticks are all counted as his.
        WoodCount есть = new WoodCount(
            Math.max(0, мешок.брёвен() - неЕго), мешок.досок(), мешок.палок());
        // Chests are added only when he has a home, since without one сундукиДома would return
        // nothing anyway.
        return who.дом().дом() == null ? есть : есть.плюс(вСундуках(who, мир));
    }

    /** Whether there is a crafting table near his home (or him, if homeless) or in his bag. */
    public static boolean верстакЕсть(BoryaEntity who, class_3218 мир) {
        var дом = who.дом().дом();
        // Looks near the home's floor point when he has a home, otherwise near where he stands.
        class_2338 где = дом == null ? who.method_24515()
            : class_2338.method_49637(дом.x(), дом.низ(), дом.z());
        return верстакРядом(мир, где) != null || верстакВМешке(who);
    }

    /** Logs he should gather for himself: the orders, the kit and a reserve, less the wood he has. */
    public static int брёвенСебе(BoryaEntity who, class_3218 мир, List<CraftOrder> нужны, int неЕго) {
        WoodCount есть = своё(who, мир, неЕго);
        // Adds a fixed 32-board reserve on top of the orders and the kit; the table is counted
        // only when none is near or carried. Needing 12 + 0 + 32 with 20 on hand leaves 24, so 6
        // logs.
        int нет = досокНа(нужны, !верстакЕсть(who, мир), есть.палок()) + досокНаНабор(who)
            + 32 - есть.вДосках();
        return нет <= 0 ? 0 : (нет + ДОСОК_В_БРЕВНЕ - 1) / ДОСОК_В_БРЕВНЕ;
    }

    /** The untrapped chests of his home, nearest first. */
    public static List<class_2338> сундукиДома(BoryaEntity who, class_3218 мир) {
        var дом = who.дом().дом();
        List<class_2338> сундуки = new java.util.ArrayList<>();
        if (дом == null) return сундуки;
        // Home coordinates are floored so that the ±24 block box and the chunk range agree.
        int cx = (int) Math.floor(дом.x());
        int cz = (int) Math.floor(дом.z());
        // Walks every chunk column that overlaps the box 24 blocks either side of the home.
        for (int кx = class_4076.method_18675(cx - 24);
             кx <= class_4076.method_18675(cx + 24); кx++)
        for (int кz = class_4076.method_18675(cz - 24);
             кz <= class_4076.method_18675(cz + 24); кz++) {
            var кусок = мир.method_14178().method_21730(кx, кz);
            // Unloaded chunks give null and are skipped, so chests in them are not found.
            if (кусок == null) continue;
            for (var be : кусок.method_12214().values()) {
                var p = be.method_11016();
                // The chunk range is wider than the box, so each chest is tested again against ±24
                // blocks, the home's height range widened by one each way, the home shape and not
                // being trapped.
                if (be instanceof class_2595
                    && Math.abs(p.method_10263() - cx) <= 24 && Math.abs(p.method_10260() - cz) <= 24
                    && p.method_10264() >= дом.низ() - 1 && p.method_10264() <= дом.верх() + 1
                    && BoryaBed.вДоме(дом, p) && !Box.trapped(мир, p))
                    сундуки.add(p.method_10062());
            }
        }
        // Sorted by squared distance to where he stands now, not to the home centre.
        сундуки.sort(Comparator.<class_2338>comparingDouble(
            p -> p.method_19770(who.method_19538())));
        return сундуки;
    }

    /** The wood in the chests of his home. */
    public static WoodCount вСундуках(BoryaEntity who, class_3218 мир) {
        WoodCount всего = new WoodCount(0, 0, 0);
        for (var p : сундукиДома(who, мир)) {
            var ящик = Box.at(мир, p);
            if (ящик != null) всего = всего.плюс(вЯщике(ящик));
        }
        return всего;
    }

    /** The nearest chest of his home holding a match, or null. */
    public static class_2338 сундукС(BoryaEntity who, class_3218 мир,
                                     Predicate<class_1799> что) {
        for (var p : сундукиДома(who, мир)) {
            var ящик = Box.at(мир, p);
            // Chests are tried nearest first, so the first match is the nearest one.
            if (ящик != null && Box.has(ящик, что)) return p;
        }
        return null;
    }

    /** The nearest chest of his home with room for a matching stack from his bag, or null. */
    public static class_2338 сундукКуда(BoryaEntity who, class_3218 мир,
                                        Predicate<class_1799> что) {
        var мешок = who.bag();
        for (var p : сундукиДома(who, мир)) {
            var ящик = Box.at(мир, p);
            if (ящик == null) continue;
            for (int i = 0; i < мешок.method_5439(); i++) {
                class_1799 s = мешок.method_5438(i);
                // Any matching bag stack that fits is enough; the first chest in nearest order
                // where one fits wins.
                if (что.test(s) && влезет(ящик, s)) return p;
            }
        }
        return null;
    }

    /** Whether the inventory has a free slot or a stack with room for s. */
    private static boolean влезет(class_1263 ящик, class_1799 s) {
        for (int i = 0; i < ящик.method_5439(); i++) {
            class_1799 там = ящик.method_5438(i);
            // An empty slot counts only if the inventory accepts this item in that slot.
            if (там.method_7960() && ящик.method_5437(i, s)) return true;
            // A partial stack counts when it holds the same item with the same components and is
            // below its maximum size.
            if (class_1799.method_31577(там, s) && там.method_7947() < там.method_7914()) return true;
        }
        return false;
    }

    /** The best tool of the kind in the inventory that beats his own and is not worse than the needed tier, or EMPTY. */
    public static class_1799 готоваяВ(class_1263 ящик, ToolKind в, List<class_1799> мои,
                                      ToolTier нужна) {
        class_1799 лучшая = готоваяВ(ящик, в, мои);
        // No tier wanted, or nothing found, returns the plain result.
        if (нужна == null || лучшая.method_7960()) return лучшая;
        // A candidate that scores below a new tool of the needed tier is refused, even if it beats
        // his own.
        return хуже(в, List.of(лучшая), нужна) ? class_1799.field_8037 : лучшая;
    }

    /** The best tool of the kind in the inventory that beats his own usable ones, or EMPTY. */
    public static class_1799 готоваяВ(class_1263 ящик, ToolKind в, List<class_1799> мои) {
        // Nearly broken tools are left out of his baseline; with none left the baseline is
        // Integer.MIN_VALUE, so any usable chest tool qualifies.
        int лучшаяМоя = мои.stream().filter(s -> !почтиСломана(s)).mapToInt(s -> вес(в, s))
            .max().orElse(Integer.MIN_VALUE);
        class_1799 лучшая = class_1799.field_8037;
        for (int i = 0; i < ящик.method_5439(); i++) {
            class_1799 s = ящик.method_5438(i);
            // Candidates must be usable, not nearly broken, strictly better than his best and
            // strictly better than the current pick; on a tie the earlier slot stays.
            if (годна(в, s) && !почтиСломана(s) && вес(в, s) > лучшаяМоя && (лучшая.method_7960() || вес(в, s) > вес(в, лучшая)))
                лучшая = s;
        }
        return лучшая;
    }

    /**
     * The nearest crafting table within range of {@code где}, or null. Reads
     * only the chunks already loaded, and compares squared distances.
     */
    public static class_2338 верстакРядом(class_3218 мир, class_2338 где) {
        class_2338 лучший = null;
        // Starts at 32 squared, so only tables within a true 32-block radius are kept; the
        // comparison below never takes a square root.
        double ближе = ВЕРСТАК_ДАЛЬ * ВЕРСТАК_ДАЛЬ;
        int даль = ВЕРСТАК_ДАЛЬ;
        for (int кx = class_4076.method_18675(где.method_10263() - даль); кx <= class_4076.method_18675(где.method_10263() + даль); кx++)
        for (int кz = class_4076.method_18675(где.method_10260() - даль); кz <= class_4076.method_18675(где.method_10260() + даль); кz++) {
            class_2818 кусок = мир.method_14178().method_21730(кx, кz);
            if (кусок == null) continue;
            class_2826[] части = кусок.method_12006();
            for (int ч = 0; ч < части.length; ч++) {
                class_2826 часть = части[ч];
                // The section's lowest block Y comes from the chunk's bottom section index plus
                // this array index.
                int низЧасти = class_4076.method_18688(кусок.method_32891() + ч);
                // Skip empty sections, ones too far up or down, and ones without a table.
                if (часть == null || часть.method_38292()) continue;
                // Sections whose middle is more than 24 blocks above or below the target are
                // skipped.
                if (Math.abs(низЧасти + 8 - где.method_10264()) > 24) continue;
                // Asks the section whether any table exists at all before scanning its 4096
                // blocks.
                if (!часть.method_19523(s -> s.method_27852(class_2246.field_9980))) continue;
                for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) {
                    if (часть.method_12254(x, y, z).method_27852(class_2246.field_9980)) {
                        // Section-local x and z are added to the chunk's first block coordinates
                        // to give world positions.
                        class_2338 p = new class_2338(class_4076.method_18688(кx) + x, низЧасти + y, class_4076.method_18688(кz) + z);
                        double д = p.method_10262(где);
                        // Uses less-or-equal, so among tables at the same distance the last one
                        // scanned wins.
                        if (д <= ближе) { ближе = д; лучший = p; }
                    }
                }
            }
        }
        return лучший;
    }

    /** He carries a crafting table. */
    public static boolean верстакВМешке(BoryaEntity who) {
        return Box.has(who.bag(), s -> s.method_31574(class_1802.field_8465));
    }

    /** The best spot near {@code около} to place a block, or null. */
    public static class_2338 гдеПоставить(class_3218 мир, BoryaEntity who, class_2338 около) {
        class_2338 лучшее = null;
        double лучше = Double.MAX_VALUE;
        for (int dy = -1; dy <= 1; dy++)
        for (int dx = -2; dx <= 2; dx++)
        for (int dz = -2; dz <= 2; dz++) {
            class_2338 p = около.method_10069(dx, dy, dz);
            // Prefer about 1.5 blocks away, on the same level.
            double д = Math.abs(Math.hypot(dx, dz) - 1.5) + Math.abs(dy) * 0.7;
            // Only a strictly lower score replaces the pick, so ties keep the earlier spot in loop
            // order, lowest level first.
            if (д >= лучше || !можноПоставить(мир, who, p)) continue;
            лучше = д;
            лучшее = p.method_10062();
        }
        return лучшее;
    }

    /** Replaceable, dry, on a solid top, and neither he nor a player stands in it. */
    public static boolean можноПоставить(class_3218 мир, BoryaEntity who, class_2338 p) {
        class_2680 там = мир.method_8320(p);
        // The spot must be replaceable and hold no fluid.
        if (!там.method_45474() || !там.method_26227().method_15769()) return false;
        // The block below must have a solid upper face to stand the new block on.
        if (!мир.method_8320(p.method_10074()).method_26206(мир, p.method_10074(), class_2350.field_11036)) return false;
        class_238 клетка = new class_238(p);
        // His own box and every player's box are tested, so the block is never placed inside
        // someone.
        if (who.method_5829().method_994(клетка)) return false;
        for (class_1657 игрок : мир.method_18456()) if (игрок.method_5829().method_994(клетка)) return false;
        return true;
    }

    /** The nearest free, dry spot with head room on solid ground beside the table; the table itself if none. */
    public static class_2338 гдеВстать(class_3218 мир, BoryaEntity who, class_2338 верстак) {
        class_2338 лучшее = null;
        double лучше = Double.MAX_VALUE;
        // Four horizontal sides at three heights give twelve candidates.
        for (var сторона : class_2350.class_2353.field_11062)
        for (int dy = -1; dy <= 1; dy++) {
            class_2338 p = верстак.method_10093(сторона).method_10086(dy);
            // Feet and head spaces must have empty collision, the feet space no fluid, and the
            // block under the feet a solid top.
            if (мир.method_8320(p).method_26220(мир, p).method_1110()
                    && мир.method_8320(p.method_10084()).method_26220(мир, p.method_10084()).method_1110()
                    && мир.method_8320(p).method_26227().method_15769()
                    && мир.method_8320(p.method_10074()).method_26206(мир, p.method_10074(), class_2350.field_11036)) {
                double д = p.method_19770(who.method_19538());
                if (д < лучше) { лучше = д; лучшее = p.method_10062(); }
            }
        }
        // With no free spot he is sent to the table position itself.
        return лучшее != null ? лучшее : верстак;
    }

    /** Place a crafting table from his bag at {@code где}. */
    public static boolean поставитьВерстак(BoryaEntity who, class_3218 мир, class_2338 где) {
        // The spot is checked before the table is taken, so a bad spot leaves the bag unchanged.
        if (!можноПоставить(мир, who, где)) return false;
        class_1799 взял = Toss.take(who.bag(), new class_1799(class_1802.field_8465), 1);
        // No table in the bag means nothing is placed.
        if (взял.method_7960()) return false;
        // Clear whatever replaceable block is there first.
        if (!мир.method_8320(где).method_26215()) мир.method_8651(где, false, who);
        class_2680 s = class_2246.field_9980.method_9564();
        мир.method_8652(где, s, 3);
        мир.method_8396(null, где, s.method_26231().method_10598(), class_3419.field_15245, 1.0F, 0.8F);
        // Emitted as his action.
        мир.method_43276(class_5712.field_28164, где,
            class_5712.class_7397.method_43286(who, s));
        who.method_6104(class_1268.field_5808);
        return true;
    }

    /** Break the crafting table at {@code где} and take it into his bag. */
    public static boolean забратьВерстак(BoryaEntity who, class_3218 мир, class_2338 где) {
        // Only a real crafting table at a non-null position is taken.
        if (где == null || !мир.method_8320(где).method_27852(class_2246.field_9980)) return false;
        who.method_6104(class_1268.field_5808);
        // Broken without a drop; he gets the table into his bag instead.
        мир.method_8651(где, false, who);
        class_1799 остаток = who.stow(new class_1799(class_1802.field_8465));
        // Whatever the bag cannot hold is passed to method_5775 rather than lost.
        if (!остаток.method_7960()) who.method_5775(остаток);
        return true;
    }

    /** Planks from one log, by the crafting recipe. Empty if there is none. */
    static class_1799 доскиИз(class_3218 мир, class_1799 бревно) {
        // A 1-by-1 input holding a single log copy with count 1, so one log is sawn per call.
        var вход = class_9694.method_59986(1, 1, List.of(бревно.method_46651(1)));
        // Uses the first matching recipe; a result that is not a plank is turned into the empty
        // stack, as is no recipe at all.
        return мир.method_8433().method_8132(class_3956.field_17545, вход, мир)
            .map(р -> р.comp_1933().method_8116(вход, мир.method_30349()))
            .filter(ToolPlanner::доска)
            .orElse(class_1799.field_8037);
    }

    /** Saw logs until the bag holds {@code надо} planks or runs out of logs. Returns the logs used. */
    static int вДоски(BoryaEntity who, class_3218 мир, int надо) {
        var мешок = who.bag();
        int ушло = 0;
        // The plank count is taken again on every step, so planks already in the bag reduce how
        // many logs are used.
        for (int i = 0; i < мешок.method_5439() && Box.count(мешок, ToolPlanner::доска) < надо; i++) {
            class_1799 s = мешок.method_5438(i);
            while (бревно(s) && Box.count(мешок, ToolPlanner::доска) < надо) {
                class_1799 доски = доскиИз(мир, s);
                // A log with no plank recipe stops work on this slot, and the loop moves to the
                // next slot.
                if (доски.method_7960()) break;
                s.method_7934(1);
                // An emptied slot is set to the empty stack before the planks are stowed, so they
                // can go into it.
                if (s.method_7960()) мешок.method_5447(i, class_1799.field_8037);
                мешок.method_5431();
                class_1799 остаток = who.stow(доски);
                if (!остаток.method_7960()) who.method_5775(остаток);
                ушло++;
            }
        }
        return ушло;
    }

    /** Take {@code сколько} matching items out of his bag; false, and nothing taken, if he doesn't have that many. */
    static boolean вынуть(BoryaEntity who, Predicate<class_1799> что, int сколько) {
        var мешок = who.bag();
        // All or nothing: the total is checked before any slot is touched.
        if (Box.count(мешок, что) < сколько) return false;
        int осталось = сколько;
        for (int i = 0; i < мешок.method_5439() && осталось > 0; i++) {
            class_1799 s = мешок.method_5438(i);
            if (!что.test(s)) continue;
            int взял = Math.min(осталось, s.method_7947());
            s.method_7934(взял);
            осталось -= взял;
            if (s.method_7960()) мешок.method_5447(i, class_1799.field_8037);
        }
        мешок.method_5431();
        return true;
    }

    /** Craft sticks until he has {@code надо}, keeping {@code досокОставить} planks. */
    static boolean вПалки(BoryaEntity who, class_3218 мир, int надо, int досокОставить) {
        while (Box.count(who.bag(), ToolPlanner::палка) < надо) {
            // Each pass makes sure there are enough planks for the kept ones plus the 2 this batch
            // uses.
            вДоски(who, мир, досокОставить + 2);
            // Runs out of planks and returns false; sticks made in earlier passes stay in the bag.
            if (!вынуть(who, ToolPlanner::доска, 2)) return false;
            // Two planks give 4 sticks, so he can end with up to 3 more than he asked for.
            class_1799 остаток = who.stow(new class_1799(class_1802.field_8600, 4));
            if (!остаток.method_7960()) who.method_5775(остаток);
        }
        return true;
    }

    /**
     * Craft the order from what is in his bag. Returns the tool, or EMPTY if the
     * material is missing; sticks already taken go back into the bag on failure.
     */
    public static class_1799 сделать(BoryaEntity who, class_3218 мир, CraftOrder з) {
        ToolKind в = з.вещь();
        // Only the bag counts here, chests not; the table is left out, and a stone order needs
        // boards only for its sticks.
        if (!хватит(вМешке(who), List.of(з), false)
                || камняУНего(who) < з.камня()) return class_1799.field_8037;
        // Sticks are made while keeping the head's planks, so a wooden head is not sawn into
        // sticks.
        if (!вПалки(who, мир, з.палок(), з.досок())) return class_1799.field_8037;
        if (з.ступень() == ToolTier.ЖЕЛЕЗО) {
            // Ingots are counted before the sticks are taken, but can still fail to come out,
            // which is why the sticks go back below.
            if (IronPlanner.слитковУНего(who) < з.железа() || !вынуть(who, ToolPlanner::палка, з.палок()))
                return class_1799.field_8037;
            if (!IronPlanner.вынутьСлитки(who, з.железа())) {
                who.stow(new class_1799(class_1802.field_8600, з.палок())); // no ingots: the sticks back
                return class_1799.field_8037;
            }
            return new class_1799(в.железная);
        }
        if (з.ступень() == ToolTier.КАМЕНЬ) {
            // Sticks first, then stone; the stone count was already checked above.
            if (!вынуть(who, ToolPlanner::палка, з.палок())) return class_1799.field_8037;
            if (!вынутьКамень(who, з.камня())) { // no stone: the sticks back
                who.stow(new class_1799(class_1802.field_8600, з.палок()));
                return class_1799.field_8037;
            }
            return new class_1799(в.каменная);
        }
        // Wood tier: planks for the head are sawn before the sticks and the head boards are taken.
        вДоски(who, мир, в.досок);
        if (!вынуть(who, ToolPlanner::палка, в.палок)) return class_1799.field_8037;
        if (!вынуть(who, ToolPlanner::доска, в.досок)) {
            who.stow(new class_1799(class_1802.field_8600, в.палок)); // no planks: the sticks back
            return class_1799.field_8037;
        }
        return new class_1799(в.деревянная);
    }

    /** Craft a crafting table from planks in his bag. */
    public static boolean сделатьВерстак(BoryaEntity who, class_3218 мир) {
        // Saws logs only if there are fewer than 4 planks, then takes exactly 4.
        вДоски(who, мир, ДОСОК_НА_ВЕРСТАК);
        if (!вынуть(who, ToolPlanner::доска, ДОСОК_НА_ВЕРСТАК)) return false;
        class_1799 остаток = who.stow(new class_1799(class_1802.field_8465));
        if (!остаток.method_7960()) who.method_5775(остаток);
        return true;
    }

    /** The logs in his bag. */
    public static int брёвенВМешке(BoryaEntity who) {
        return Box.count(who.bag(), ToolPlanner::бревно);
    }

    /** The nearest living, non-spectator player within range, or null. */
    public static class_1657 тыРядом(BoryaEntity who) {
        // The nearest player within 16 blocks of him, or null.
        class_1657 ты = who.method_37908().method_18460(who, ТЫ_РЯДОМ);
        // A spectator or a dead player counts as no one nearby.
        return ты != null && !ты.method_7325() && ты.method_5805() ? ты : null;
    }
}
