/*
 * Plans Borya's iron work: it counts ingots, raw iron and coal in his bag, the furnace and his
 * home chests, then walks a fixed priority list and hands that pooled iron to the tools and armour
 * he still lacks. посчитать turns those counts into a Plan. цель, сейчас and оставитьСебе read a
 * plan through борь.запасЖелеза().расклад. оставитьСебе trims a give-away map so the raw iron and
 * coal the plan still needs stay with him. сделать takes ingots and planks out of the bag to
 * produce a piece of armour.
 */
package net.jalvetra.friend.task;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import net.jalvetra.friend.box.Box;
import net.jalvetra.friend.entity.BoryaEntity;
import net.minecraft.class_1263;
import net.minecraft.class_1304;
import net.minecraft.class_1738;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1819;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3489;

/**
 * Железная цепочка хозяйства Бори: учёт слитков, сырья и угля, расклад железа по инструментам и доспехам,
 * изготовление доспехов.
 */
public final class IronPlanner {
    /** С какого бита начинаются биты доспехов. */
    public static final int БИТ_ДОСПЕХОВ = 15;

    /**
     * Only static helpers live here, so instances are never created.
     */
    private IronPlanner() {}

    /**
     * Доспех как {@link ToolPlanner.Craftable}: предмет, слот, слитки на него и доски сверх.
     */
    public enum Armor implements ToolPlanner.Craftable {
        /**
         * Entry order matters because бит is derived from ordinal: НАГРУДНИК gets 1<<15 and ЩИТ,
         * the fifth entry, gets 1<<19. Reordering or inserting entries shifts every armour bit.
         * The shield needs 1 ingot plus 6 planks, while every other entry needs ingots only.
         */
        НАГРУДНИК(class_1802.field_8523, class_1304.field_6174, 8, 0, "железный нагрудник", "делает нагрудник"),
        ПОНОЖИ   (class_1802.field_8396, class_1304.field_6172, 7, 0, "железные поножи",    "делает поножи"),
        БОТИНКИ  (class_1802.field_8660, class_1304.field_6166, 4, 0, "железные ботинки",   "делает ботинки"),
        ШЛЕМ     (class_1802.field_8743, class_1304.field_6169, 5, 0, "железный шлем",      "делает шлем"),
        ЩИТ      (class_1802.field_8255, class_1304.field_6171, 1, 6, "щит",                "делает щит");

        public final class_1792 вещь;
        public final class_1304 место;
        /** Сколько слитков на вещь. */
        public final int железа;
        /** Сколько досок нужно сверх слитков. */
        public final int досок;
        public final String имя;
        public final String дело;

        Armor(class_1792 вещь, class_1304 место, int железа, int досок, String имя, String дело) {
            this.вещь = вещь;
            this.место = место;
            this.железа = железа;
            this.досок = досок;
            this.имя = имя;
            this.дело = дело;
        }

        @Override public class_1792 предмет() { return вещь; }
        @Override public String имя() { return имя; }
        @Override public String дело() { return дело; }
        /**
         * Every armour entry reports the iron tier, so code that is generic over Craftable treats
         * armour as iron-tier work.
         */
        @Override public ToolPlanner.ToolTier ступень() { return ToolPlanner.ToolTier.ЖЕЛЕЗО; }
        @Override public int железа() { return железа; }
        @Override public int досокСверх() { return досок; }
        // биты доспехов идут с 15-го, по порядку в перечислении
        public int бит() { return 1 << (БИТ_ДОСПЕХОВ + ordinal()); }
    }

    /**
     * Порядок, в котором железо распределяется по вещам: мечи, кирки, топоры, доспехи, щит, лопата и мотыга.
     */
    private static final Object[] ПОРЯДОК = { ToolPlanner.ToolKind.МЕЧ, ToolPlanner.ToolKind.КИРКА,
            ToolPlanner.ToolKind.ТОПОР, Armor.НАГРУДНИК, Armor.ПОНОЖИ, Armor.БОТИНКИ, Armor.ШЛЕМ, Armor.ЩИТ,
            ToolPlanner.ToolKind.ЛОПАТА, ToolPlanner.ToolKind.МОТЫГА };

    /** Тиков на одну штуку плавки. */
    public static final int ТИКОВ_НА_ШТУКУ = 200;

    /** Слиток. */
    public static boolean слиток(class_1799 стек) {
        return стек.method_31574(class_1802.field_8620);
    }

    /** Сырьё: сырое железо или железная руда. */
    public static boolean сырьё(class_1799 стек) {
        // The second check matches any stack in the item tag class_3489.field_28994, so every item
        // in that tag counts as raw iron, not just one item.
        return стек.method_31574(class_1802.field_33400) || стек.method_31573(class_3489.field_28994);
    }

    /** Руда и слиток вместе. */
    public static boolean железо(class_1799 стек) {
        return слиток(стек) || сырьё(стек);
    }

    /** Уголь или древесный уголь — топливо печи. */
    public static boolean уголь(class_1799 стек) {
        return стек.method_31574(class_1802.field_8713) || стек.method_31574(class_1802.field_8665);
    }

    /** Слитков в сумке Бори. */
    public static int слитковУНего(BoryaEntity борь) {
        // Box.count sums over the whole bag the stacks that pass the predicate; the coal and
        // raw-iron counters below work the same way.
        return Box.count(борь.bag(), IronPlanner::слиток);
    }

    /** Сырья в сумке Бори. */
    public static int сырьяУНего(BoryaEntity борь) {
        return Box.count(борь.bag(), IronPlanner::сырьё);
    }

    /** Угля в сумке Бори. */
    public static int угляУНего(BoryaEntity борь) {
        return Box.count(борь.bag(), IronPlanner::уголь);
    }

    /** Железо (слиток или сырьё) во всех сундуках дома. */
    public static int вСундуках(BoryaEntity борь, class_3218 мир) {
        int всего = 0;
        // Only the chests that ToolPlanner.сундукиДома lists for this home are scanned.
        for (class_2338 p : ToolPlanner.сундукиДома(борь, мир)) {
            class_1263 ящик = Box.at(мир, p);
            // Box.at can yield null for a position with no container, and such positions are
            // skipped. Ingots and raw iron are added together, so one raw ore in a chest counts
            // the same as one ingot.
            if (ящик != null) всего += Box.count(ящик, IronPlanner::железо);
        }
        return всего;
    }

    /**
     * Считает ли Боря стек своим: железо и уголь — только пока ему нужно железное или он что-то плавит.
     */
    public static boolean своё(BoryaEntity борь, class_1799 стек) {
        // A stack of this one item is always his, whatever the plan says.
        if (стек.method_31574(class_1802.field_8732)) return true;
        // Iron and coal stay his only while the stock reports that an iron item is needed or that
        // something is smelting (плавит() is not null).
        return (железо(стек) || уголь(стек))
                && (борь.запасЖелеза().нужноЖелезное() || борь.запасЖелеза().плавит() != null);
    }

    /** Добирает ли Боря железо под инструменты и броню. */
    public static boolean делает() {
        return ToolPlanner.добыча() && ToolPlanner.железоКакВИгре();
    }

    /** Нужна ли Боре железная вещь этого вида: своей нет, она хуже железной или все почти сломаны. */
    public static boolean нужнаЖелезная(BoryaEntity борь, ToolPlanner.ToolKind вид) {
        // If the iron tier of this kind is not available, he never wants it.
        if (!ToolPlanner.умеет(вид, ToolPlanner.ToolTier.ЖЕЛЕЗО)) return false;
        List<class_1799> мои = ToolPlanner.мои(борь, вид);
        // He needs it if he owns none, if his owned ones rank worse than iron, or if every owned
        // one is nearly broken.
        return мои.isEmpty() || ToolPlanner.хуже(вид, мои, ToolPlanner.ToolTier.ЖЕЛЕЗО)
                || мои.stream().allMatch(ToolPlanner::почтиСломана);
    }

    /** Нужен ли Боре этот доспех: ни надетого, ни в сумке подходящего нет. */
    public static boolean нужен(BoryaEntity борь, Armor дох) {
        // With iron disabled no armour is ever needed, and that includes the shield.
        if (!ToolPlanner.железоКакВИгре()) return false;
        class_1263 мешок = борь.bag();
        if (дох == Armor.ЩИТ) {
            // A shield is needed only when shields are allowed, his offhand item is not a
            // class_1819, and no class_1819 is already in the bag.
            if (Снаряжение.умеетЩит() && !(борь.method_6079().method_7909() instanceof class_1819)) {
                return !Box.has(мешок, s -> s.method_7909() instanceof class_1819);
            }
            return false;
        }
        // For worn armour, a rank below 2 from Gear.ступеньБрони in the slot makes him look for a
        // replacement. Any armour in the bag for the same slot with rank 2 or more cancels the
        // need.
        if (Снаряжение.умеетЖелезнуюБроню() && Снаряжение.ступеньБрони(борь.method_6118(дох.место)) < 2) {
            for (int i = 0; i < мешок.method_5439(); i++) {
                class_1799 s = мешок.method_5438(i);
                if (s.method_7909() instanceof class_1738 броня
                        && броня.method_7685() == дох.место && Снаряжение.ступеньБрони(s) >= 2) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Расклад железа: что нужно, что уже можно сделать и из чего складывается запас.
     */
    public static final class Plan {
        /** Железные инструменты, на которые запаса хватает. */
        public final EnumSet<ToolPlanner.ToolKind> цель = EnumSet.noneOf(ToolPlanner.ToolKind.class);
        /** Железные инструменты, на которые хватает слитков уже сейчас. */
        public final EnumSet<ToolPlanner.ToolKind> сейчас = EnumSet.noneOf(ToolPlanner.ToolKind.class);
        /** Доспехи, на которые запаса хватает. */
        public final List<Armor> доспехи = new ArrayList<>();
        /** Доспехи, на которые хватает слитков уже сейчас. */
        public final List<Armor> доспехиСейчас = new ArrayList<>();
        /** Все нужные железные инструменты. */
        public final EnumSet<ToolPlanner.ToolKind> нужныВсе = EnumSet.noneOf(ToolPlanner.ToolKind.class);
        /** Все нужные доспехи. */
        public final List<Armor> доспехиВсе = new ArrayList<>();
        /** Сколько железа нужно на всё. */
        public int нужно;
        /** Из чего слагается запас. */
        public int слитков, сырья, вПечке, вСундуках;
        /** Цена первой вещи, которой не хватило слитков. */
        public int первойЖдёт;
        /** Сколько слитков тогда оставалось под неё. */
        public int слитковПодНеё;
        /** Сколько железа отдано под цели. */
        public int наЦель;

        /**
         * The pool counts raw iron, furnace contents and chest iron one-for-one with ingots.
         */
        public int всего() {
            return слитков + сырья + вПечке + вСундуках;
        }

        /** Сколько железа не хватает на всё нужное. */
        public int неХватает() {
            // Clamped so that a surplus reads as 0 and not as a negative number.
            return Math.max(0, нужно - всего());
        }

        /** Можно ли что-то сделать прямо сейчас. */
        public boolean естьСейчас() {
            return !сейчас.isEmpty() || !доспехиСейчас.isEmpty();
        }

        @Override
        public String toString() {
            return "нужно " + нужно + " (" + нужныВсе + доспехиВсе + "), слитков " + слитков + ", сырья "
                    + сырья + ", в печке " + вПечке + ", в сундуках " + вСундуках + "; цель " + цель
                    + доспехи + ", сейчас " + сейчас + доспехиСейчас;
        }
    }

    static Plan посчитать(BoryaEntity борь, class_3218 мир) {
        Plan р = new Plan();
        // With iron disabled the plan stays empty: no needs, no targets and all counts zero.
        if (!ToolPlanner.железоКакВИгре()) return р;
        р.слитков = слитковУНего(борь);
        р.сырья = сырьяУНего(борь);
        р.вПечке = борь.запасЖелеза().моёВПечке();
        // Chests are counted only when a home is set.
        р.вСундуках = борь.дом().дом() == null ? 0 : вСундуках(борь, мир);
        int есть = р.всего();
        int слитков = р.слитков;
        // Once one item in priority order cannot be covered, this flag stays false. Later items
        // still add to нужно and to the "all" lists, but never to the targets, even if they are
        // cheap enough. Example with armour, pool 10 and ingots 6: НАГРУДНИК (8) fits the pool,
        // leaving 2. It is not "now", so первойЖдёт becomes 8 and слитковПодНеё becomes 6. ПОНОЖИ
        // (7) then fails, and БОТИНКИ (4) is skipped as well.
        boolean хватает = true;
        // железо раздаётся по порядку, пока его хватает
        for (Object о : ПОРЯДОК) {
            int надо;
            if (о instanceof ToolPlanner.ToolKind вид) {
                if (!нужнаЖелезная(борь, вид)) continue;
                надо = вид.досок;
                р.нужныВсе.add(вид);
            } else {
                Armor дох = (Armor) о;
                if (!нужен(борь, дох)) continue;
                надо = дох.железа;
                р.доспехиВсе.add(дох);
            }
            р.нужно += надо;
            if (хватает && есть >= надо) {
                есть -= надо;
                р.наЦель += надо;
                boolean сейчас = слитков >= надо;
                // Only the first shortfall is recorded, with 0 meaning none has been recorded yet.
                if (!сейчас && р.первойЖдёт == 0) {
                    р.первойЖдёт = надо;
                    р.слитковПодНеё = слитков;
                }
                // An item that could not be covered by ingots alone takes all the remaining
                // ingots. That leaves 0, so no later target can count as doable now.
                слитков = сейчас ? слитков - надо : 0;
                if (о instanceof ToolPlanner.ToolKind вид) {
                    р.цель.add(вид);
                    if (сейчас) р.сейчас.add(вид);
                } else {
                    р.доспехи.add((Armor) о);
                    if (сейчас) р.доспехиСейчас.add((Armor) о);
                }
            } else {
                хватает = false;
            }
        }
        return р;
    }

    /** Входит ли железный инструмент этого вида в цели расклада. */
    public static boolean цель(BoryaEntity борь, ToolPlanner.ToolKind вид) {
        // Without a server-side class_3218 world there is no plan, so the answer is false.
        if (!ToolPlanner.железоКакВИгре() || !(борь.method_37908() instanceof class_3218 МИР)) {
            return false;
        }
        return борь.запасЖелеза().расклад(борь, МИР).цель.contains(вид);
    }

    /** Можно ли сделать железный инструмент этого вида прямо сейчас. */
    public static boolean сейчас(BoryaEntity борь, class_3218 мир, ToolPlanner.ToolKind вид) {
        // There is no iron-enabled check here; in that case the plan's empty сейчас set gives
        // false.
        return борь.запасЖелеза().расклад(борь, мир).сейчас.contains(вид);
    }

    /** Битовая маска всех нужных железных вещей и доспехов. */
    public static int маска(Plan р) {
        int маска = 0;
        for (ToolPlanner.ToolKind вид : р.нужныВсе) {
            // Tool bits come from a CraftOrder of the kind at iron tier, and armour bits come from
            // Armor.бит. The mask covers every needed item, not only the ones that fit the pool.
            маска |= new ToolPlanner.CraftOrder(вид, ToolPlanner.ToolTier.ЖЕЛЕЗО).бит();
        }
        for (Armor дох : р.доспехиВсе) маска |= дох.бит();
        return маска;
    }

    /** Угля на руду: одна штука на восемь, с округлением вверх. */
    public static int угляНа(int руды) {
        // Example: 9 ore → 16/8 = 2 coal; 8 → 1; 0 → 0.
        return (руды + 7) / 8;
    }

    /** Досок на переплавку руды: две трети, с округлением вверх. */
    public static int досокНаПлавку(int руды) {
        // Example: 4 ore → 10/3 = 3 planks (ceil of 8/3); 3 → 8/3 = 2; 0 → 0.
        return (руды * 2 + 2) / 3;
    }

    /**
     * Убирает из отдаваемого сырьё и уголь, которые Боре нужны на свои железные вещи; возвращает, сколько оставил.
     */
    public static int оставитьСебе(BoryaEntity борь, Map<class_1792, Integer> отдаёт) {
        // Leaves the map untouched and returns 0 when iron gathering is off, the world is not a
        // server world, or nothing is being given.
        if (!делает() || !(борь.method_37908() instanceof class_3218 мир) || отдаёт.isEmpty()) return 0;
        Plan р = борь.запасЖелеза().расклад(борь, мир);
        // Example: need 12, ingots 3, furnace 2 → up to 7 raw iron is held back from the
        // give-away.
        int надоСырья = Math.max(0, р.нужно - р.слитков - р.вПечке);
        int оставил = 0, сырьяОставил = 0;
        for (var е : отдаёт.entrySet()) {
            if (надоСырья <= 0) break;
            // Each map key is tested by wrapping it in a one-item stack so that the stack
            // predicates can be reused.
            if (сырьё(new class_1799(е.getKey()))) {
                int n = Math.min(е.getValue(), надоСырья);
                // Counts are lowered in place through the entry, so the caller's map itself
                // changes.
                е.setValue(е.getValue() - n);
                надоСырья -= n;
                сырьяОставил += n;
                оставил += n;
            }
        }
        // уголь — под большее из оставленного и уже имеющегося нужного сырья
        int сырьяВсего = Math.min(Math.max(0, р.нужно - р.слитков - р.вПечке), р.сырья);
        int угляНадо = сырьяОставил <= 0 && сырьяВсего <= 0
                ? 0
                : угляНа(Math.max(сырьяОставил, сырьяВсего));
        for (var е : отдаёт.entrySet()) {
            if (угляНадо <= 0) break;
            if (уголь(new class_1799(е.getKey()))) {
                int n = Math.min(е.getValue(), угляНадо);
                е.setValue(е.getValue() - n);
                угляНадо -= n;
                оставил += n;
            }
        }
        // Entries reduced to zero are removed, so the caller sees only what is still given away.
        отдаёт.values().removeIf(n -> n <= 0);
        // The result is raw iron and coal kept, added together.
        return оставил;
    }

    /** Вынуть из сумки столько слитков. */
    static boolean вынутьСлитки(BoryaEntity борь, int сколько) {
        return ToolPlanner.вынуть(борь, IronPlanner::слиток, сколько);
    }

    /**
     * Собрать доспех; если не хватает слитков или досок — пустой стек.
     */
    public static class_1799 сделать(BoryaEntity борь, class_3218 мир, Armor д) {
        // Ingots are checked first, so planks are not prepared or taken when the ingots are
        // already short.
        if (слитковУНего(борь) < д.железа) return class_1799.field_8037;
        if (д.досок > 0) {
            // ToolPlanner.вДоски is asked to make up д.досок planks before they are taken from the
            // bag.
            ToolPlanner.вДоски(борь, мир, д.досок);
            if (!ToolPlanner.вынуть(борь, ToolPlanner::доска, д.досок)) return class_1799.field_8037;
        }
        if (!вынутьСлитки(борь, д.железа)) return class_1799.field_8037;
        // The result is a fresh one-item stack of the armour.
        return new class_1799(д.вещь);
    }
}
