/*
 * Chooses a hiding place for the entity and then moves it through the hiding steps one tick at a
 * time. найти first tries a spot inside the remembered home. Failing that, it scores every nearby
 * wall niche or ground ditch by digging ticks plus five per block of walking distance, and keeps
 * the cheapest. The caller then calls tick once per tick until it returns false or the stage
 * reaches ЛЕЖИТ. шаг, номер, trip, шёл and пауза carry progress between calls. Digging progress
 * sits in a shared weak map keyed by the caller's object.
 */
package net.jalvetra.friend.task;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.entity.ToolInventory;
import net.jalvetra.friend.home.HomeGuess;
import net.jalvetra.friend.home.HomeMemory;
import net.jalvetra.friend.home.Zones;
import net.jalvetra.friend.move.Breaking;
import net.jalvetra.friend.move.Moves;
import net.minecraft.class_1268;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2498;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3419;
import net.minecraft.class_5712;

/** Укрытие: где встать, что выкопать, где лечь и что заложить за собой.
 *  ДОМ — место в запомненном доме, СТЕНА — ниша в стене рядом, ВНИЗ — канава в земле рядом. */
public final class Burrow {
    enum BurrowKind { ДОМ, СТЕНА, ВНИЗ }
    /** Шаги: идёт → копает → заходит → закрывает → лежит. Дом не копают и не закрывают,
     *  канаву закрывают сразу после копания. */
    enum BurrowStage { ИДЁТ, КОПАЕТ, ЗАХОДИТ, ЗАКРЫВАЕТ, ЛЕЖИТ }

    final BurrowKind вид;
    /** Где встать — клетка перед выемкой. */
    final class_2338 стоять;
    /** Блоки, которые надо выкопать, по порядку. */
    final List<class_2338> копать;
    /** Куда лечь — клетка внутри выемки. */
    final class_2338 лечь;
    /** Куда повернуться, ложась. */
    final class_2350 вдоль;
    /** Клетки, которые надо заложить за собой. */
    final List<class_2338> закрыть;
    /** Клетки, которые потом надо раскопать, чтобы выйти. */
    final List<class_2338> открыть;

    /**
     * Only tick and the stage methods move this forward. ЛЕЖИТ is final, and tick keeps returning
     * true there.
     */
    BurrowStage шаг = BurrowStage.ИДЁТ;
    /**
     * -1 means no route has been sent for the current walk. Otherwise it holds the who.trip()
     * value captured right after sendTo, so a later mismatch means the route is no longer this
     * one.
     */
    private int trip = -1;
    /**
     * Tick counter shared by идёт and заходит. It is reset only when digging ends, so a walk
     * straight from идёт into заходит keeps counting against the same budget.
     */
    private int шёл;
    /**
     * Index into копать while digging, or into закрыть while closing. Cells already dug or filled
     * are skipped past it.
     */
    private int номер;
    /**
     * Ticks left to wait before the next block is placed.
     */
    private int пауза;
    /**
     * Radius passed to враги().рядом. While enemies are that close, blocks are placed with no
     * pause.
     */
    static final double ЗЛОЙ_РЯДОМ = 5.0;
    /**
     * Number of pushes made while closing. At most two are ever made.
     */
    private int толкнул;
    /**
     * World time before which no new push is allowed; each push sets it twelve ticks ahead.
     */
    private long толкнутьВ;
    /** Уже уложен — чтобы не укладывать дважды. */
    boolean лёг;

    /**
     * Built only by вДом, вСтену and вниз, which pass List.of lists, so the plans cannot be
     * changed afterwards.
     */
    private Burrow(BurrowKind вид, class_2338 стоять, List<class_2338> копать, class_2338 лечь,
                   class_2350 вдоль, List<class_2338> закрыть, List<class_2338> открыть) {
        this.вид = вид;
        this.стоять = стоять;
        this.копать = копать;
        this.лечь = лечь;
        this.вдоль = вдоль;
        this.закрыть = закрыть;
        this.открыть = открыть;
    }

    @Override
    public String toString() {
        // Used in the log messages of the stage methods.
        return switch (вид) {
            case ДОМ -> "в дом, " + лечь.method_23854();
            case СТЕНА -> "ниша в стене у " + стоять.method_23854();
            case ВНИЗ -> "канава у " + стоять.method_23854();
        };
    }

    /** Сначала место в доме, иначе ниша в стене или канава. */
    static Burrow найти(BoryaEntity who, class_3218 мир) {
        // A home spot digs nothing, so it skips the home-overlap check that найтиБезДома applies.
        Burrow дом = вДом(who, мир);
        if (дом != null) return дом;
        return найтиБезДома(who, мир);
    }

    /** Ниша или канава; та, что задевает места дома, не годится. */
    static Burrow найтиБезДома(BoryaEntity who, class_3218 мир) {
        // A niche always wins over a ditch, even a cheaper one. If the chosen niche touches home
        // places the result is null, and no ditch is tried instead.
        Burrow стена = вСтену(who, мир);
        Burrow нора = стена != null ? стена : вниз(who, мир);
        // Home places are gathered within ДОМ_НЕ_КОПАТЬ, which is wider than the 32 blocks вДом
        // uses. A home between 32 and 48 blocks away is therefore never a target, yet still
        // forbids digging next to it.
        return нора != null && нора.копаетДом(местаДома(who, мир, ДОМ_НЕ_КОПАТЬ)) ? null : нора;
    }

    /**
     * True when the standing cell is a home place, or any dug cell or one of its six neighbours
     * is. For example, a home place directly under a ditch cell rejects the ditch.
     */
    private boolean копаетДом(Set<class_2338> дом) {
        if (дом.isEmpty()) return false;
        if (дом.contains(стоять)) return true;
        for (class_2338 к : копать) {
            if (дом.contains(к)) return true;
            for (class_2350 сторона : class_2350.values())
                if (дом.contains(к.method_10093(сторона))) return true;
        }
        return false;
    }

    /** Места запомненного дома, если он в пределах радиуса; клетки с дверью не в счёт. */
    public static Set<class_2338> местаДома(BoryaEntity who, class_3218 мир, double радиус) {
        HomeMemory.Home дом = who.дом().дом();
        // Fewer than three corners cannot form an area, so there are no places.
        if (дом == null || дом.углыX().length < 3) return Set.of();
        // Only horizontal distance to the home's x and z counts; height is ignored.
        if (Math.hypot(who.method_23317() - дом.x(), who.method_23321() - дом.z()) > радиус) return Set.of();
        // The corners are copied into double arrays sized by углыX, so углыZ must be at least as
        // long as углыX.
        double[] x = new double[дом.углыX().length];
        double[] z = new double[дом.углыZ().length];
        for (int i = 0; i < x.length; i++) { x[i] = дом.углыX()[i]; z[i] = дом.углыZ()[i]; }
        // A LinkedHashSet keeps the order HomeGuess.места returns and drops repeated cells.
        Set<class_2338> места = new LinkedHashSet<>();
        for (class_2338 p : HomeGuess.места(мир, new Zones.Zone(x, z, дом.низ(), дом.верх(), 0), who.method_17682())) {
            // Клетки с дверью и под дверью пропускаем.
            if (мир.method_8320(p).method_26204() instanceof class_2323) continue;
            // A cell directly under a door is also dropped, not just the door cell itself.
            if (мир.method_8320(p.method_10084()).method_26204() instanceof class_2323) continue;
            места.add(p.method_10062());
        }
        return места;
    }

    /** Место, ближайшее к середине всех мест. */
    static class_2338 серединаДома(Set<class_2338> места) {
        if (места.isEmpty()) return null;
        double сx = 0, сz = 0;
        for (class_2338 p : места) {
            сx += p.method_10263() + 0.5;
            сz += p.method_10260() + 0.5;
        }
        сx /= места.size();
        сz /= места.size();
        class_2338 лучше = null;
        double ближе = Double.MAX_VALUE;
        for (class_2338 p : места) {
            double даль = Math.pow(p.method_10263() + 0.5 - сx, 2) + Math.pow(p.method_10260() + 0.5 - сz, 2);
            if (даль < ближе) { ближе = даль; лучше = p; }
        }
        return лучше;
    }

    static final double ДОМ_БЛИЖЕ = 16;
    private static final double ДОМ_НЕ_КОПАТЬ = 48.0;
    /** Ближайшее к нему место в доме, если дом недалеко. */
    private static Burrow вДом(BoryaEntity who, class_3218 мир) {
        HomeMemory.Home дом = who.дом().дом();
        if (дом == null || дом.углыX().length < 3) return null;
        // A home more than 32 blocks away horizontally is not used as a hiding place.
        if (Math.hypot(who.method_23317() - дом.x(), who.method_23321() - дом.z()) > 32.0)
            return null;
        double[] x = new double[дом.углыX().length];
        double[] z = new double[дом.углыZ().length];
        for (int i = 0; i < x.length; i++) { x[i] = дом.углыX()[i]; z[i] = дом.углыZ()[i]; }
        // Unlike местаДома, this list still includes door cells.
        List<class_2338> места = HomeGuess.места(мир, new Zones.Zone(x, z, дом.низ(), дом.верх(), 0), who.method_17682());
        class_2338 лучше = null;
        // method_19770 is compared against 16 squared, so only places within 16 blocks of the
        // entity can be picked.
        double ближе = ДОМ_БЛИЖЕ * ДОМ_БЛИЖЕ;
        for (class_2338 p : места) {
            double даль = p.method_19770(who.method_19538());
            if (даль < ближе) { ближе = даль; лучше = p; }
        }
        if (лучше == null) return null;
        // It faces along the first horizontal direction whose neighbour is also a home place, so
        // it lies lengthwise in the room. With no such neighbour it keeps field_11043.
        class_2350 вдоль = class_2350.field_11043;
        for (class_2350 d : class_2350.class_2353.field_11062)
            if (места.contains(лучше.method_10093(d))) { вдоль = d; break; }
        // Standing and lying cell are the same, and the dig, close and open lists are empty. This
        // is why идёт can go straight to ЗАХОДИТ.
        return new Burrow(BurrowKind.ДОМ, лучше.method_10062(), List.of(), лучше.method_10062(), вдоль, List.of(), List.of());
    }

    /**
     * Search box of 9 by 9 foot cells over three heights, with four directions each, so up to 972
     * candidates.
     */
    static final int СТЕНА_БЛИЖЕ = 4;
    private static Burrow вСтену(BoryaEntity who, class_3218 мир) {
        class_2338 у = who.method_24515();
        Burrow лучше = null;
        double дешевле = Double.MAX_VALUE;
        int есть = блоков(who);
        for (int dx = -СТЕНА_БЛИЖЕ; dx <= СТЕНА_БЛИЖЕ; dx++)
            for (int dz = -СТЕНА_БЛИЖЕ; dz <= СТЕНА_БЛИЖЕ; dz++)
                for (int dy = -1; dy <= 1; dy++) {
                    // ф1 and ф2 are two standing cells side by side. н1 and н2 are the two-high
                    // niche cells one step вглубь from them.
                    class_2338 ф1 = у.method_10069(dx, dy, dz);
                    if (!стоятьМожно(мир, ф1)) continue;
                    for (class_2350 вглубь : class_2350.class_2353.field_11062) {
                        class_2350 вбок = вглубь.method_10170();
                        class_2338 ф2 = ф1.method_10093(вбок);
                        class_2338 н1 = ф1.method_10093(вглубь);
                        class_2338 н2 = н1.method_10093(вбок);
                        if (!стоятьМожно(мир, ф2)) continue;
                        // The four front cells are later walled up, so no other living entity may
                        // be in them now.
                        if (!никого(мир, who, List.of(ф1, ф2, ф1.method_10084(), ф2.method_10084()))) continue;
                        // Each column is dug from the top down, н1 before н2. копает follows this
                        // order.
                        List<class_2338> копать = List.of(
                                н1.method_10084(), н1, н2.method_10084(), н2);
                        double время = время(who, мир, копать);
                        if (время < 0) continue;
                        // Back wall, outer sides, the layer above and the floor must all be full
                        // dry blocks, so the niche stays open only at the front that закрыть
                        // seals.
                        List<class_2338> вокруг = List.of(
                                н1.method_10093(вглубь), н1.method_10084().method_10093(вглубь),
                                н2.method_10093(вглубь), н2.method_10084().method_10093(вглубь),
                                н1.method_10093(вбок.method_10153()), н1.method_10084().method_10093(вбок.method_10153()),
                                н2.method_10093(вбок), н2.method_10084().method_10093(вбок),
                                н1.method_10086(2), н2.method_10086(2),
                                // и потолок, и пол выемки
                                н1.method_10074(), н2.method_10074());
                        // Four cells are closed, so at least four layable blocks are needed,
                        // counting those carried and those the dig should yield.
                        if (!твёрдое(мир, вокруг) || !сухо(мир, копать) || есть + выпадет(who, мир, копать) < 4) continue;
                        // Дешевле — быстрее выкопать и ближе идти.
                        double цена = время + Math.sqrt(ф1.method_10262(у)) * 5.0;
                        if (цена < дешевле) {
                            дешевле = цена;
                            // It lies in н1 facing вбок, toward н2. The whole 2 by 2 front is
                            // sealed, but only the ф1 column, top first, is dug to get out.
                            лучше = new Burrow(BurrowKind.СТЕНА, ф1.method_10062(), копать,
                                    н1.method_10062(), вбок,
                                    List.of(ф1, ф2, ф1.method_10084(), ф2.method_10084()),
                                    List.of(ф1.method_10084(), ф1));
                        }
                    }
                }
        return лучше;
    }

    /**
     * Ditches are searched over a smaller box, 5 by 5 foot cells over three heights.
     */
    static final int ВНИЗ_БЛИЖЕ = 2;
    /** Канава в два блока в земле рядом. */
    private static Burrow вниз(BoryaEntity who, class_3218 мир) {
        class_2338 у = who.method_24515();
        Burrow лучше = null;
        double дешевле = Double.MAX_VALUE;
        int есть = блоков(who);
        for (int dx = -ВНИЗ_БЛИЖЕ; dx <= ВНИЗ_БЛИЖЕ; dx++)
            for (int dz = -ВНИЗ_БЛИЖЕ; dz <= ВНИЗ_БЛИЖЕ; dz++)
                for (int dy = -1; dy <= 1; dy++) {
                    // р1 is where it stands, and р2 is the next cell along. т1 and т2 under them
                    // are dug out to make the ditch.
                    class_2338 р1 = у.method_10069(dx, dy, dz);
                    if (!стоятьМожно(мир, р1)) continue;
                    for (class_2350 вдоль : class_2350.class_2353.field_11062) {
                        class_2350 вбок = вдоль.method_10170();
                        class_2338 р2 = р1.method_10093(вдоль);
                        class_2338 т1 = р1.method_10074();
                        class_2338 т2 = р2.method_10074();
                        // р2 must be empty at both heights, since it is refilled after lying down.
                        if (!пусто(мир, р2) || !пусто(мир, р2.method_10084())) continue;
                        if (!никого(мир, who, List.of(р1, р2))) continue;
                        List<class_2338> копать = List.of(т1, т2);
                        double время = время(who, мир, копать);
                        if (время < 0) continue;
                        // Both ends, both sides of each ditch cell and the floor under it must be
                        // full blocks. The open top is covered by закрыть.
                        List<class_2338> вокруг = List.of(
                                т1.method_10093(вдоль.method_10153()), т2.method_10093(вдоль),
                                т1.method_10093(вбок), т1.method_10093(вбок.method_10153()),
                                т2.method_10093(вбок), т2.method_10093(вбок.method_10153()),
                                т1.method_10074(), т2.method_10074());
                        // Two cells are closed, so two layable blocks are needed.
                        if (!твёрдое(мир, вокруг) || !сухо(мир, копать) || есть + выпадет(who, мир, копать) < 2) continue;
                        double цена = время + Math.sqrt(р1.method_10262(у)) * 5.0;
                        if (цена < дешевле) {
                            дешевле = цена;
                            // It lies in т1 facing toward т2. The same two cells above are filled
                            // and later dug out again.
                            лучше = new Burrow(BurrowKind.ВНИЗ, р1.method_10062(), копать,
                                    т1.method_10062(), вдоль, List.of(р1, р2), List.of(р1, р2));
                        }
                    }
                }
        return лучше;
    }

    boolean ниша() {
        return вид == BurrowKind.СТЕНА;
    }

    /** Свободны ли клетки ног и головы. */
    static boolean вРост(BoryaEntity who) {
        class_2338 ноги = who.method_24515();
        return who.method_37908().method_8320(ноги).method_26220(who.method_37908(), ноги).method_1110()
                && who.method_37908().method_8320(ноги.method_10084()).method_26220(who.method_37908(), ноги.method_10084()).method_1110();
    }

    /** Уложить лицом к клетке, где он стоял перед выемкой. */
    void лицомКВыходу(BoryaEntity who) {
        // Looks for the horizontal side of лечь that touches стоять. Only a niche has one, since
        // н1 is one step вглубь from ф1. For a ditch лечь sits under стоять, and for a home they
        // are the same cell, so nothing is done.
        for (class_2350 к : class_2350.class_2353.field_11062)
            if (лечь.method_10093(к).equals(стоять)) {
                уложить(who, лечь, к);
                return;
            }
    }

    /** Две клетки пусты, а блок под ними держит сверху. */
    private static boolean стоятьМожно(class_3218 мир, class_2338 p) {
        return пусто(мир, p) && пусто(мир, p.method_10084())
                && мир.method_8320(p.method_10074()).method_26206(мир, p.method_10074(), class_2350.field_11036);
    }

    /** Нет ли в клетках других существ. */
    private static boolean никого(class_3218 мир, BoryaEntity who, List<class_2338> где) {
        for (class_2338 p : где) {
            // Any living entity other than who counts, checked in a unit box at each cell.
            if (!мир.method_8390(class_1309.class, new class_238(p), е -> е != who).isEmpty()) return false;
        }
        return true;
    }

    /** Живой враг в клетке, если есть. */
    private static class_1308 злойВ(class_3218 мир, class_2338 где) {
        // Returns only the first living match, and only if Enemies.злой accepts it.
        List<class_1308> злые = мир.method_8390(class_1308.class, new class_238(где),
                кто -> кто.method_5805() && Enemies.злой(кто));
        return злые.isEmpty() ? null : злые.get(0);
    }

    /** Без жидкости, и воздух или заменяемый блок. */
    private static boolean пусто(class_3218 мир, class_2338 p) {
        class_2680 s = мир.method_8320(p);
        return s.method_26227().method_15769() && (s.method_26215() || s.method_45474());
    }

    /** Все клетки — полные блоки без жидкости. */
    private static boolean твёрдое(class_3218 мир, List<class_2338> где) {
        for (class_2338 p : где) {
            class_2680 s = мир.method_8320(p);
            // A cell fails if it holds fluid or is not a full block.
            if (!s.method_26227().method_15769() || !s.method_26234(мир, p)) return false;
        }
        return true;
    }

    /** Ни у одной клетки нет жидкости по соседству. */
    private static boolean сухо(class_3218 мир, List<class_2338> где) {
        // Checks all six neighbours of each cell, so water beside or above a dug block rejects the
        // whole plan.
        for (class_2338 p : где)
            for (class_2350 d : class_2350.values())
                if (!мир.method_8316(p.method_10093(d)).method_15769()) return false;
        return true;
    }

    /** Суммарное время копания в тиках, или -1, если хоть один блок нельзя или слишком долго копать. */
    private static double время(BoryaEntity who, class_3218 мир, List<class_2338> где) {
        double всего = 0;
        for (class_2338 p : где) {
            class_2680 s = мир.method_8320(p);
            // Air, any block where method_8321 is non-null, or a partial block makes the whole
            // plan unusable.
            if (s.method_26215() || мир.method_8321(p) != null || !s.method_26234(мир, p)) return -1;
            double тиков = Breaking.ticks(мир, p, s, лучшийДля(who, s));
            // The limit is per block, not for the sum. Four blocks of 15 ticks each pass with a
            // total of 60.
            if (тиков > КОПАТЬ_ДОЛЬШЕ) return -1;
            всего += тиков;
        }
        return всего;
    }

    /** Лучший для блока предмет из руки и мешка. */
    static class_1799 лучшийДля(BoryaEntity who, class_2680 s) {
        // Starts from the held item and switches to a bag item only when Breaking.лучшеДляДобычи
        // prefers it. The result may be the held item, or an empty stack if that is what the hand
        // or bag holds.
        class_1799 лучше = who.method_6047();
        double дешевле = Breaking.perHardness(s, лучше, 0, 1, true);
        boolean добыча = Breaking.сДобычей(s, лучше);
        for (int i = 0; i < who.bag().method_5439(); i++) {
            class_1799 с = who.bag().method_5438(i);
            double цена = Breaking.perHardness(s, с, 0, 1, true);
            boolean сДобычей = Breaking.сДобычей(s, с);
            if (!Breaking.лучшеДляДобычи(сДобычей, цена, добыча, дешевле)) continue;
            дешевле = цена;
            лучше = с;
            добыча = сДобычей;
        }
        return лучше;
    }

    static final double КОПАТЬ_ДОЛЬШЕ = 60;

    /** Сколько выкопанных блоков выпадет годными для закладки. */
    private static int выпадет(BoryaEntity who, class_3218 мир, List<class_2338> где) {
        int всего = 0;
        for (class_2338 p : где) {
            class_2680 s = мир.method_8320(p);
            class_1799 чем = лучшийДля(who, s);
            // A block counts as yielding itself when it needs no proper tool, or when the chosen
            // item is proper for it.
            boolean добыча = !s.method_29291() || чем.method_7951(s);
            // Adds one per dug block whose item can be laid, whatever the real drop count.
            if (добыча && Moves.canLayWith(new class_1799(s.method_26204().method_8389()))) всего++;
        }
        return всего;
    }

    /** Сколько блоков для закладки в руке и мешке. */
    static int блоков(BoryaEntity who) {
        // Stack counts are summed: a held stack of 10 and a bag stack of 3 give 13.
        int всего = Moves.canLayWith(who.method_6047()) ? who.method_6047().method_7947() : 0;
        for (int i = 0; i < who.bag().method_5439(); i++) {
            class_1799 с = who.bag().method_5438(i);
            if (Moves.canLayWith(с)) всего += с.method_7947();
        }
        return всего;
    }

    /**
     * false means give up on this burrow. true means keep calling, including once it is lying.
     */
    boolean tick(BoryaEntity who, class_3218 мир) {
        return switch (шаг) {
            case ИДЁТ -> идёт(who);
            case КОПАЕТ -> копает(who, мир);
            case ЗАХОДИТ -> заходит(who);
            case ЗАКРЫВАЕТ -> закрывает(who, мир);
            case ЛЕЖИТ -> true;
        };
    }

    /**
     * 400 ticks. The log divides by 20 and reports it as 20 seconds.
     */
    static final int ИДТИ_ДОЛЬШЕ = 20 * 20;

    private boolean идёт(BoryaEntity who) {
        // Arrival is tested first, so a walk that reaches the spot on the same tick its route ends
        // still counts.
        if (дошёл(who, стоять)) {
            // It stops only if the current route is still the one it sent.
            if (trip >= 0 && who.trip() == trip) who.stop();
            шаг = вид == BurrowKind.ДОМ ? BurrowStage.ЗАХОДИТ : BurrowStage.КОПАЕТ;
            номер = 0;
            return true;
        }
        if (trip < 0 || who.trip() != trip) {
            // Only the first tick sends a route. If an earlier route has ended or been replaced,
            // it gives up rather than sending a new one.
            if (trip >= 0 || !who.sendTo(стоять)) {
                McFriend.LOGGER.info("Боря: прячусь — до {} не дойти", this);
                return false;
            }
            trip = who.trip();
        }
        if (++шёл > ИДТИ_ДОЛЬШЕ) {
            who.stop();
            McFriend.LOGGER.info("Боря: прячусь — до {} не дошёл за {} с", this, ИДТИ_ДОЛЬШЕ / 20);
            return false;
        }
        return true;
    }

    private boolean копает(BoryaEntity who, class_3218 мир) {
        while (номер < копать.size() && мир.method_8320(копать.get(номер)).method_26215()) номер++;
        if (номер >= копать.size()) {
            // A ditch goes straight to closing. trip and шёл are reset so a niche's walk into н1
            // starts a fresh route and budget.
            шаг = вид == BurrowKind.ВНИЗ ? BurrowStage.ЗАКРЫВАЕТ : BurrowStage.ЗАХОДИТ;
            номер = 0;
            trip = -1;
            шёл = 0;
            // В канаву ложатся сразу, заходить некуда.
            if (вид == BurrowKind.ВНИЗ) {
                // The entity is placed into the ditch now, before closing, and лёг stops закрывает
                // from doing it again.
                уложить(who, лечь, вдоль);
                лёг = true;
            }
            return true;
        }
        class_2338 где = копать.get(номер);
        // выкопать keeps this burrow's progress under this as the key, and номер moves on only
        // once the block is gone.
        if (выкопать(who, мир, где, this)) номер++;
        return true;
    }

    private boolean заходит(BoryaEntity who) {
        if (дошёл(who, лечь)) {
            if (trip >= 0 && who.trip() == trip) who.stop();
            // It snaps to the cell centre and zeroes its motion so its box leaves the cells in
            // front free for closing.
            who.method_5808(лечь.method_10263() + 0.5, лечь.method_10264(), лечь.method_10260() + 0.5,
                    who.method_36454(), who.method_36455());
            who.method_18799(class_243.field_1353);
            if (вид == BurrowKind.ДОМ) {
                уложить(who, лечь, вдоль);
                лёг = true;
                шаг = BurrowStage.ЛЕЖИТ;
            } else {
                шаг = BurrowStage.ЗАКРЫВАЕТ;
                номер = 0;
            }
            return true;
        }
        if (trip < 0 || who.trip() != trip) {
            if (trip >= 0 || !who.sendTo(лечь)) {
                McFriend.LOGGER.info("Боря: прячусь — в {} не зайти", this);
                return false;
            }
            trip = who.trip();
        }
        // This walk gives up without a log line, unlike идёт.
        if (++шёл > ИДТИ_ДОЛЬШЕ) { who.stop(); return false; }
        return true;
    }

    /**
     * Pause in ticks between placed blocks when no one threatens it.
     */
    static final int СТАВИТЬ = 5;

    /** Закладывает клетки по одной; если во всех оставшихся враги — ждёт или толкает их. */
    private boolean закрывает(BoryaEntity who, class_3218 мир) {
        if (пауза > 0) { пауза--; return true; }
        while (номер < закрыть.size() && !пусто(мир, закрыть.get(номер))) номер++;
        if (номер >= закрыть.size()) {
            // Both lists are stored on the entity; the static открыть later reads нораОткрыть from
            // there to dig the way out.
            who.нораОткрыть(открыть);
            who.нораВход(закрыть);
            if (!лёг) {
                уложить(who, лечь, вдоль);
                лёг = true;
            }
            шаг = BurrowStage.ЛЕЖИТ;
            McFriend.LOGGER.info("Боря: спрятался — {}", this);
            return true;
        }
        class_2338 куда = null;
        // Takes the first empty cell from номер on that has no living enemy, so a blocked cell
        // does not hold up the others.
        for (int i = номер; i < закрыть.size() && куда == null; i++) {
            class_2338 где = закрыть.get(i);
            if (пусто(мир, где) && злойВ(мир, где) == null) куда = где;
        }
        if (куда == null) {
            long сейчас = мир.method_8510();
            // At most two pushes are made, twelve ticks apart. A push at tick 100 allows the next
            // at 112. After the second, it only waits.
            if (толкнул < 2 && сейчас >= толкнутьВ) {
                for (int i = номер; i < закрыть.size(); i++) {
                    class_1308 злой = злойВ(мир, закрыть.get(i));
                    if (злой == null) continue;
                    толкнул++;
                    толкнутьВ = сейчас + 12;
                    Bunker.оттолкнуть(who, злой);
                    return true;
                }
            }
            return true; // ждём, пока сам уйдёт
        }
        // If its own box overlaps the target cell, it re-centres on its current cell, keeping its
        // height, and checks again before giving up.
        if (who.method_5829().method_994(new class_238(куда))) {
            class_2338 своя = who.method_24515();
            who.method_5808(своя.method_10263() + 0.5, who.method_23318(), своя.method_10260() + 0.5,
                    who.method_36454(), who.method_36455());
            if (who.method_5829().method_994(new class_238(куда))) {
                McFriend.LOGGER.info("Боря: прячусь — блок встал бы в меня, {}", this);
                return false;
            }
        }
        // Running out of blocks is not a failure: it records the lists and stays where it is, half
        // closed.
        if (!поставить(who, мир, куда)) {
            McFriend.LOGGER.info("Боря: закрыться нечем — лежу как есть, {}", this);
            who.нораОткрыть(открыть);
            who.нораВход(закрыть);
            шаг = BurrowStage.ЛЕЖИТ;
            return true;
        }
        // Пауза между блоками, только если его не бьют и врагов рядом нет.
        пауза = who.field_6235 <= 0 && !who.враги().рядом(who, ЗЛОЙ_РЯДОМ) ? СТАВИТЬ : 0;
        return true;
    }

    /**
     * A swing, sound and particles happen on the first dig tick and then every sixth.
     */
    static final int ВЗМАХ = 6;

    /** Как далеко выкопан текущий блок. */
    private static final class DigProgress {
        class_2338 где;
        double сделано;
        int взмах;
    }

    /**
     * Static and shared by all callers. Entries vanish once their key object is no longer
     * reachable.
     */
    private static final Map<Object, DigProgress> ХОДЫ = new WeakHashMap<>();

    private static DigProgress ходы(Object чей) {
        return ХОДЫ.computeIfAbsent(чей, к -> new DigProgress());
    }

    /** Копает блок понемногу каждый тик; true, когда блока больше нет. */
    static boolean выкопать(BoryaEntity who, class_3218 мир, class_2338 где, Object чей) {
        class_2680 s = мир.method_8320(где);
        // Air or negative hardness counts as done. The crack overlay is cleared, and an
        // unbreakable block is left in place while the caller moves on.
        if (s.method_26215() || s.method_26214(мир, где) < 0) {
            мир.method_8517(who.method_5628(), где, -1);
            return true;
        }
        DigProgress ход = ходы(чей);
        // A new cell resets progress and picks a tool. The same cell carries its fraction over
        // between calls.
        if (!где.equals(ход.где)) {
            ход.где = где;
            ход.сделано = 0;
            ход.взмах = 0;
            who.инструментДля(s);
        }
        class_243 середина = class_243.method_24953(где);
        Gaze.глазами(who, середина);
        if (ход.взмах++ % ВЗМАХ == 0) {
            who.method_6104(class_1268.field_5808);
            class_2498 звук = s.method_26231();
            // For example, a sound volume of 1.0 gives 0.25 here, and pitch is halved.
            мир.method_8396(null, где, звук.method_10596(), class_3419.field_15245,
                    (звук.method_10597() + 1.0F) / 8.0F, звук.method_10599() * 0.5F);
            мир.method_14199(new class_2388(class_2398.field_11217, s),
                    середина.field_1352, середина.field_1351, середина.field_1350, 6, 0.3, 0.3, 0.3, 0.02);
        }
        // At least one tick, so a block rated at 8 ticks adds 0.125 per call.
        double тиков = Math.max(1, Breaking.ticksКакНаЗемле(мир, где, s, who));
        ход.сделано += 1.0 / тиков;
        // Трещины на блоке по мере копания.
        мир.method_8517(who.method_5628(), где, Math.min(9, (int) (ход.сделано * 10)));
        if (ход.сделано < 1) return false;
        мир.method_8517(who.method_5628(), где, -1);
        // The block is broken with its drops, which подобрать then collects.
        мир.method_8651(где, true, who);
        who.подобрать(где);
        // Clearing the cell makes the next call, even at the same position, start a fresh count.
        ход.где = null;
        return true;
    }

    /** Ставит блок из руки или мешка; false, если нечем. */
    static boolean поставить(BoryaEntity who, class_3218 мир, class_2338 где) {
        // The held item is used first if it can be laid.
        class_1799 чем = Moves.canLayWith(who.method_6047()) ? who.method_6047() : class_1799.field_8037;
        // Next come the bag's БЛОКИ slots, after дополнитьБлоки, taking the first layable one.
        if (чем.method_7960() && who.bag() instanceof ToolInventory мешок) {
            мешок.дополнитьБлоки();
            for (int i : ToolInventory.БЛОКИ)
                if (чем.method_7960() && Moves.canLayWith(мешок.method_5438(i))) чем = мешок.method_5438(i);
        }
        // Last is any bag slot. The loop stops as soon as something is found.
        for (int i = 0; чем.method_7960() && i < who.bag().method_5439(); i++)
            if (Moves.canLayWith(who.bag().method_5438(i))) чем = who.bag().method_5438(i);
        if (чем.method_7960()) return false;
        // The cast relies on canLayWith accepting only items of type class_1747.
        class_2680 s = ((class_1747) (Object) чем.method_7909()).method_7711().method_9564();
        мир.method_8652(где, s, 3);
        мир.method_8396(null, где, s.method_26231().method_10598(), class_3419.field_15245, 1, 0.8f);
        мир.method_43276(class_5712.field_28164, где,
                class_5712.class_7397.method_43286(who, s));
        who.method_6104(class_1268.field_5808);
        Gaze.глазами(who, class_243.method_24953(где));
        // The chosen stack itself is shrunk by one, so the hand or bag loses the block.
        чем.method_7934(1);
        return true;
    }

    /** Останавливает и кладёт в середину клетки лицом вдоль. */
    static void уложить(BoryaEntity who, class_2338 где, class_2350 вдоль) {
        // Stops the route and motion, then sets position, body and head to the direction's yaw
        // with pitch 0.
        who.stop();
        who.method_18799(class_243.field_1353);
        who.method_5808(где.method_10263() + 0.5, где.method_10264(), где.method_10260() + 0.5,
                вдоль.method_10144(), 0);
        who.method_5636(вдоль.method_10144());
        who.method_5847(вдоль.method_10144());
    }

    private static boolean дошёл(BoryaEntity who, class_2338 где) {
        double dx = who.method_23317() - (где.method_10263() + 0.5);
        double dz = who.method_23321() - (где.method_10260() + 0.5);
        // 0.2025 is 0.45 squared, so arrival means within 0.45 blocks of the cell centre
        // horizontally and less than one block vertically.
        return dx * dx + dz * dz <= 0.2025 && Math.abs(who.method_23318() - где.method_10264()) < 1;
    }

    /** Раскапывает заложенный выход; true, когда всё раскопано. */
    static boolean открыть(BoryaEntity who, class_3218 мир, Object чей) {
        // Works on a copy, drops leading cells that are already air, and writes the list back each
        // time, so progress survives between calls. At most one block is dug per call.
        List<class_2338> то = new ArrayList<>(who.нораОткрыть());
        while (!то.isEmpty() && мир.method_8320(то.get(0)).method_26215()) то.remove(0);
        who.нораОткрыть(то);
        if (то.isEmpty()) return true;
        if (выкопать(who, мир, то.get(0), чей)) {
            то.remove(0);
            who.нораОткрыть(то);
        }
        return то.isEmpty();
    }
}
