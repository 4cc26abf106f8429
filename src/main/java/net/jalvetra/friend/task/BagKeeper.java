/*
 * Decides how much of each bag slot the entity keeps, and acts on the rest. своё computes a
 * per-slot keep count from stacks needed for current work plus a food reserve. The public methods
 * each recompute it: to count or list surplus, to throw away the least needed unreserved stack, to
 * pick a home chest with room, and to move surplus into a container. No state is kept between
 * calls, so every method reflects the bag as it is at that moment.
 */
package net.jalvetra.friend.task;

import java.util.ArrayList;
import java.util.List;

import net.jalvetra.friend.box.Box;
import net.jalvetra.friend.drop.Toss;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.entity.ToolInventory;
import net.jalvetra.friend.food.Food;
import net.jalvetra.friend.home.BoryaBed;
import net.jalvetra.friend.home.HomeMemory;
import net.minecraft.class_1263;
import net.minecraft.class_1542;
import net.minecraft.class_1738;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3489;
import net.minecraft.class_3532;
import net.minecraft.class_9334;

/**
 * Что из мешка Боря держит при себе, что выкидывает и что кладёт в сундук дома.
 */
public final class BagKeeper {

    /**
     * The bag is scanned as РЯД × 3 = 27 slots throughout this class.
     */
    public static final int РЯД = 9;
    /** Столько еды (по восстановлению) Боря держит при себе. */
    static final double ЕДЫ_СЕБЕ = 10;

    /** Выкидывается первым. */
    static final int ПРОСТОЕ = 0;
    /** Выкидывается вторым. */
    static final int С_ЗВЕРЯ = 1;
    /** Выкидывается третьим. */
    static final int ЗАПАСНОЕ = 2;
    /** Выкидывается последним. */
    static final int ПРОЧЕЕ = 3;
    /** Не выкидывать. */
    static final int НИКОГДА = -1;

    private BagKeeper() {
    }

    /** Сколько штук каждой ячейки нужно считать своим. */
    public static int[] своё(BoryaEntity who) {
        // Stacks needed for work are kept whole. Edible stacks that are not needed are gathered as
        // reserve candidates and then filled weakest first until ЕДЫ_СЕБЕ is reached. All other
        // slots keep 0.
        class_1263 мешок = who.bag();
        int[] своё = new int[РЯД * 3];
        List<Integer> еда = new ArrayList<>();
        for (int i = 0; i < своё.length; i++) {
            class_1799 s = мешок.method_5438(i);
            if (s.method_7960()) {
                continue;
            }
            // A slot counted as needed is not considered for food, even if it is edible.
            if (твоёИлиНужное(who, s)) {
                своё[i] = s.method_7947();
            } else if (HungerTask.можноСамому(s)) {
                еда.add(i);
            }
        }
        // Запас набирается начиная с самой слабой еды.
        еда.sort((a, b) -> Double.compare(Food.restores(мешок.method_5438(a)),
                Food.restores(мешок.method_5438(b))));
        // For example, 3 items restoring 2 each are all kept, giving 6. A next slot restoring 6
        // then keeps ceil(4 / 6) = 1, giving 12, and any later slot keeps nothing.
        double набрано = 0;
        for (int i : еда) {
            if (набрано >= ЕДЫ_СЕБЕ) {
                break;
            }
            class_1799 s = мешок.method_5438(i);
            // The 0.1 floor prevents division by zero for food restoring nothing. Such a slot
            // keeps up to ceil(10 / 0.1) = 100, capped by its count.
            double даёт = Math.max(0.1, Food.restores(s));
            int надо = Math.min(s.method_7947(), (int) Math.ceil((ЕДЫ_СЕБЕ - набрано) / даёт));
            своё[i] = надо;
            набрано += надо * даёт;
        }
        return своё;
    }

    /** Стопка целиком своя: нужна для дел. */
    static boolean твоёИлиНужное(BoryaEntity who, class_1799 s) {
        // A stack with tag field_16444 always counts. Tag field_15539 counts only while дрова() is
        // set. Tree and iron items count while ToolPlanner.добыча() holds. Ore counts while the
        // underground job has a target.
        return s.method_31573(class_3489.field_16444)
                || who.дрова() != null && s.method_31573(class_3489.field_15539)
                || ToolPlanner.добыча() && (ToolPlanner.своёДерево(s) || IronPlanner.своё(who, s))
                || who.подЗемлёй().естьТвоя() && Cave.рудное(s);
    }

    /** Сколько ячеек держат больше своего. */
    public static int мест(BoryaEntity who) {
        // An empty slot counts 0 against a keep of 0, so it never adds to the total.
        int[] своё = своё(who);
        int n = 0;
        for (int i = 0; i < своё.length; i++) {
            if (who.bag().method_5438(i).method_7947() > своё[i]) {
                n++;
            }
        }
        return n;
    }

    public static boolean забит(BoryaEntity who) {
        // Full means no empty slot. Partly filled stacks still count as occupied.
        for (int i = 0; i < РЯД * 3; i++) {
            if (who.bag().method_5438(i).method_7960()) {
                return false;
            }
        }
        return true;
    }

    /** Очередь на выброс: меньше — раньше; НИКОГДА — не выкидывать. */
    static int ступень(class_1799 s) {
        // Stacks with component field_50075, stacks with a ValuableNotices mark, and stacks with
        // tag field_16444 are never thrown, whatever their item.
        if (s.method_57826(class_9334.field_50075)
                || ValuableNotices.метка(s) != null
                || s.method_31573(class_3489.field_16444)) {
            return НИКОГДА;
        }
        if (s.method_31574(class_1802.field_8110) || s.method_31574(class_1802.field_8858)
                || s.method_31574(class_1802.field_8200) || s.method_31574(class_1802.field_8145)
                || s.method_31573(class_3489.field_15528) || s.method_31574(class_1802.field_8600)
                || s.method_31573(class_3489.field_44591) || s.method_31574(class_1802.field_8317)
                || ToolInventory.блок(s) || s.method_31574(class_1802.field_29025)
                || s.method_31574(class_1802.field_20407) || s.method_31574(class_1802.field_20401)
                || s.method_31574(class_1802.field_20394) || s.method_31574(class_1802.field_27021)
                || s.method_31574(class_1802.field_8328) || s.method_31574(class_1802.field_8689)
                || s.method_31574(class_1802.field_8602) || s.method_31574(class_1802.field_8471)
                || s.method_31574(class_1802.field_8696) || s.method_31574(class_1802.field_20391)) {
            return ПРОСТОЕ;
        }
        if (s.method_31574(class_1802.field_8745) || s.method_31574(class_1802.field_8153)
                || s.method_31573(class_3489.field_15544)) {
            return С_ЗВЕРЯ;
        }
        // Armour items, tools with a ToolInventory slot, and tag field_42615 come third. Anything
        // not matched earlier falls to ПРОЧЕЕ.
        if (s.method_7909() instanceof class_1738 || ToolInventory.своя(s) >= 0
                || s.method_31573(class_3489.field_42615)) {
            return ЗАПАСНОЕ;
        }
        return ПРОЧЕЕ;
    }

    /** Выкидывает самое ненужное и возвращает его; пустой стек — если выкинуть нечего. */
    public static class_1799 выкинуть(BoryaEntity who) {
        // Only slots with no reserved share are candidates, so even one reserved food item
        // protects its whole slot.
        class_1263 мешок = who.bag();
        int[] своё = своё(who);
        int лучшее = -1;
        int ступеньЛучшего = Integer.MAX_VALUE;
        for (int i = 0; i < РЯД * 3; i++) {
            class_1799 s = мешок.method_5438(i);
            if (s.method_7960() || своё[i] > 0) {
                continue;
            }
            int с = ступень(s);
            if (с == НИКОГДА) {
                continue;
            }
            // Picks the lowest stage, and breaks ties by the smaller stack. For example, ПРОСТОЕ
            // stacks of 40 and 12 give the 12. The count comparison runs only after an earlier
            // pick set лучшее.
            if (с < ступеньЛучшего || с == ступеньЛучшего
                    && s.method_7947() < мешок.method_5438(лучшее).method_7947()) {
                лучшее = i;
                ступеньЛучшего = с;
            }
        }
        if (лучшее < 0) {
            return class_1799.field_8037;
        }
        // The stack is copied before the slot is cleared, so the copy is what gets thrown and
        // returned.
        class_1799 что = мешок.method_5438(лучшее).method_7972();
        мешок.method_5447(лучшее, class_1799.field_8037);
        мешок.method_5431();
        // Кидает вбок от взгляда.
        class_243 взгляд = who.method_5720();
        // Rotates the horizontal look vector a quarter turn, (x, z) to (-z, x), so items land
        // beside rather than ahead.
        class_243 вбок = new class_243(-взгляд.field_1350, 0, взгляд.field_1352);
        // When looking almost straight up or down the sideways vector is near zero, so the throw
        // falls back to 1.3 blocks along +X.
        class_243 куда = вбок.method_1027() < 1.0E-4
                ? who.method_19538().method_1031(1.3, 0, 0)
                : who.method_19538().method_1019(вбок.method_1029().method_1021(1.3));
        Toss.подНоги(who, что, куда);
        return что;
    }

    /** Ближайший сундук в доме, куда влезет лишнее; null — если такого нет. */
    public static class_2338 сундук(BoryaEntity who, class_3218 мир, double даль) {
        // Gives up when home is more than даль + 24 blocks away horizontally, or when nothing in
        // the bag exceeds its keep count.
        HomeMemory.Home home = who.дом().дом();
        if (home == null || Math.hypot(who.method_23317() - home.x(), who.method_23321() - home.z())
                > даль + 24.0) {
            return null;
        }
        List<class_1799> лишнее = лишнее(who);
        if (лишнее.isEmpty()) {
            return null;
        }
        // Scans a ±24 square around home from one below its низ to one above its верх. It keeps
        // chests that are not trapped and lie inside the home.
        int cx = class_3532.method_15357(home.x());
        int cz = class_3532.method_15357(home.z());
        class_2338 лучший = null;
        double ближе = даль * даль;
        for (class_2338 p : class_2338.method_10094(cx - 24, home.низ() - 1,
                cz - 24, cx + 24, home.верх() + 1,
                cz + 24)) {
            if (!цел(мир, p) || Box.trapped(мир, p) || !BoryaBed.вДоме(home, p)) {
                continue;
            }
            // Squared distance to the block centre is compared against даль², so chests beyond
            // даль are never chosen. An equal distance replaces the earlier pick.
            double d = who.method_5707(class_243.method_24953(p));
            if (d > ближе) {
                continue;
            }
            class_1263 ящик = Box.at(мир, p);
            // A chest qualifies if at least one unit of some surplus fits, not the whole surplus.
            if (ящик != null && местоЕсть(ящик, лишнее)) {
                лучший = p.method_10062();
                ближе = d;
            }
        }
        return лучший;
    }

    /** Всё сверх своего, по ячейкам. */
    static List<class_1799> лишнее(BoryaEntity who) {
        // Each entry is a copy sized to the slot's excess. The bag itself is unchanged.
        class_1263 мешок = who.bag();
        int[] своё = своё(who);
        List<class_1799> всё = new ArrayList<>();
        for (int i = 0; i < своё.length; i++) {
            class_1799 s = мешок.method_5438(i);
            if (s.method_7947() > своё[i]) {
                всё.add(s.method_46651(s.method_7947() - своё[i]));
            }
        }
        return всё;
    }

    static boolean цел(class_3218 мир, class_2338 p) {
        return p != null && мир.method_8477(p) && мир.method_8320(p).method_26204() instanceof class_2281;
    }

    /** Влезет ли в ящик хоть что-то из этого. */
    static boolean местоЕсть(class_1263 ящик, List<class_1799> что) {
        // Any empty slot that accepts a piece, or any matching stack below its maximum that
        // accepts it, is enough to return true.
        for (int i = 0; i < ящик.method_5439(); i++) {
            class_1799 там = ящик.method_5438(i);
            for (class_1799 s : что) {
                if (там.method_7960()
                        ? ящик.method_5437(i, s)
                        : class_1799.method_31577(там, s) && там.method_7947() < там.method_7914()
                                && ящик.method_5437(i, s)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Кладёт лишнее в ящик, сколько влезет; возвращает, сколько положил. */
    public static int положить(BoryaEntity who, class_1263 ящик) {
        // Surplus is taken per slot, so two slots of the same item each keep their own share. For
        // example, 20 items with a keep of 5 offer 15, and if the container takes 10, the slot is
        // left with 10.
        class_1263 мешок = who.bag();
        int[] своё = своё(who);
        int положил = 0;
        for (int i = 0; i < своё.length; i++) {
            class_1799 s = мешок.method_5438(i);
            // Считаем по ячейке, а не по типу.
            int лишнего = s.method_7947() - своё[i];
            if (лишнего <= 0) {
                continue;
            }
            class_1799 часть = s.method_46651(лишнего);
            // вЯщик shrinks the copy in place, so what it returns is the leftover. The bag is
            // reduced only by what actually went in.
            int легло = лишнего - вЯщик(ящик, часть).method_7947();
            if (легло > 0) {
                s.method_7934(легло);
                положил += легло;
                // A slot emptied by the move is set to the empty stack explicitly.
                if (s.method_7960()) {
                    мешок.method_5447(i, class_1799.field_8037);
                }
            }
        }
        мешок.method_5431();
        ящик.method_5431();
        return положил;
    }

    /** Докладывает в неполные стопки, потом в пустые ячейки; возвращает, что не влезло. */
    static class_1799 вЯщик(class_1263 ящик, class_1799 s) {
        // Mutates s and returns it. Existing matching stacks are topped up first, for example 60
        // of 64 takes 4 of 10, and the remaining 6 go to an empty slot.
        for (int i = 0; i < ящик.method_5439() && !s.method_7960(); i++) {
            class_1799 там = ящик.method_5438(i);
            if (!там.method_7960() && class_1799.method_31577(там, s)
                    && там.method_7947() < там.method_7914() && ящик.method_5437(i, s)) {
                int n = Math.min(там.method_7914() - там.method_7947(), s.method_7947());
                там.method_7933(n);
                s.method_7934(n);
            }
        }
        for (int i = 0; i < ящик.method_5439() && !s.method_7960(); i++) {
            if (ящик.method_5438(i).method_7960() && ящик.method_5437(i, s)) {
                // An empty slot receives no more than both the item's stack limit and the
                // container's method_5444 limit.
                int n = Math.min(s.method_7947(), Math.min(s.method_7914(), ящик.method_5444()));
                ящик.method_5447(i, s.method_46651(n));
                s.method_7934(n);
            }
        }
        return s;
    }

    /** Лежащий предмет нужен делам Бори. */
    static boolean нужнаДелу(BoryaEntity who, class_1542 e) {
        // An item on the ground counts as needed if it has component field_50075, tag field_15539,
        // or ore, or if its method_24921 is this entity.
        class_1799 s = e.method_6983();
        return s.method_57826(class_9334.field_50075) || s.method_31573(class_3489.field_15539)
                || Cave.рудное(s) || e.method_24921() == who;
    }
}
