/*
 * Makes the entity dig stone along a planned staircase that goes down and then turns into a
 * sideways tunnel two blocks high. `claims` decides whether the task may start, and it sets `ты`
 * only when there is no home, so `begin` must follow it. `begin` works out `надо` and builds the
 * plan with either `лесенкаРядом` or `лесенкаДома`; both end in `спланировать`, which fills
 * `клетки`, `стоять`, `свои`, `верх`, `куда` and `ступеней`. `tick` then takes the cells in order,
 * digging each one it can reach and walking through `подойти` when it cannot. `done` and `end`
 * handle stopping and cleanup, while `запасДерева` carries the remembered staircase and the
 * `безКамня` places across runs.
 */
package net.jalvetra.friend.task;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.home.BoryaBed;
import net.jalvetra.friend.home.HomeMemory;
import net.jalvetra.friend.home.Placed;
import net.jalvetra.friend.move.Terrain;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1810;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2346;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2384;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3481;

/**
 * Боря копает себе камень: лесенкой вниз до камня, потом тоннелем вбок.
 * Если дом есть — на своём месте подальше от дома, если нет — рядом с тобой.
 */
public final class StoneDigTask implements Task {
    /**
     * Value returned by `rank()`.
     */
    static final int RANK = 1;
    /** Больше ступеней вниз до камня не копает. */
    static final int ДО_КАМНЯ = 8;
    /** Длина тоннеля вбок, когда копает у дома. */
    static final int ВБОК = 10;
    /** Дальше этого от края дома место не ищет. */
    static final double ИСКАТЬ_ДО = 64;
    /** Столько тиков идёт до места, потом бросает его. */
    static final int ДОЙТИ = 1200;
    /** Столько тиков без единого выкопанного блока, потом бросает место. */
    static final int БЕЗ_ТОЛКУ = 600;
    /** Отошёл на столько — говорит, что идёт за камнем. */
    static final double ИДУ_ОТОШЁЛ = 1.5;
    /** Не чаще раза за столько тиков говорит, что копает рядом с тобой. */
    static final int РЯДОМ_СКАЗАТЬ_СНОВА = 600;
    static final int ВБОК_РЯДОМ = 8;
    /** Столько ближних мест пробует. */
    static final int МЕСТ_ИСКАТЬ = 150;
    static final double ЗАПАС_ОТ_ДОМА = 3;
    /** Дальше этого и от Бори, и от лесенки — ты ушёл. */
    static final double ТЫ_УШЁЛ = 8;

    /** Вызывается перед каждым копком: клетка и что в ней было. */
    public static BiConsumer<class_2338, class_2680> копнул;

    /**
     * `ИДТИ` is used only for a home staircase while walking to it, and the first reachable cell
     * switches it to `КОПАТЬ`; the near-player case starts in `КОПАТЬ`.
     */
    private enum Step { ИДТИ, КОПАТЬ }

    /**
     * Set in `begin` and set to null in `end`, so `name()` reports digging between runs.
     */
    private Step шаг;
    /**
     * Once true, `tick` does nothing and `done` returns true.
     */
    private boolean кончил;
    /**
     * Non-null means the near-player mode. Only `claims` sets it, and only when there is no home;
     * `end` clears it.
     */
    private class_1657 ты;
    /** Верхний блок, с которого начинается лесенка. */
    private class_2338 верх;
    private class_2350 куда;
    /** Сколько ступеней вниз до камня. */
    private int ступеней;
    /**
     * Dig order: each stair step adds three cells top-down, then each tunnel step adds the upper
     * cell and then the lower one. The same index in `стоять` gives the standing spot for that
     * cell.
     */
    private final List<class_2338> клетки = new ArrayList<>();
    /**
     * Packed longs of the committed `клетки`. `tick` passes this set as the plan to `годна`, so an
     * empty neighbour that belongs to the plan is not rejected as a void.
     */
    private Set<Long> свои = new HashSet<>();
    /**
     * Failure reason from `спланировать`; it is used only in log text.
     */
    private String почемуНет = "";
    /** Где стоять, чтобы копать клетку, тем же порядком. */
    private final List<class_2338> стоять = new ArrayList<>();
    /**
     * Index of the next cell. It only moves forward, past cells that are already empty.
     */
    private int номер;
    /**
     * The current target; null makes `tick` choose the next non-empty cell.
     */
    private class_2338 цель;
    private class_2338 стать;
    /**
     * -1 means no walk was sent. Otherwise it holds `who.trip()` from the last successful
     * `sendTo`, and it is compared again to tell whether that walk is still the current one.
     */
    private int trip = -1;
    private class_2338 послан;
    /**
     * World time before which `подойти` does not send a new walk.
     */
    private long идтиНеРаньше;
    /**
     * Counts failed walks for the whole run, not per cell; it is reset only in `begin`, and three
     * failures abandon the place.
     */
    private int неВышло;
    /**
     * World time at `begin`; the `ДОЙТИ` timeout while walking is measured from here.
     */
    private long шагС;
    /**
     * Time of the last successful dig. It is also set at `begin` and again when walking switches
     * to digging, so the `БЕЗ_ТОЛКУ` timeout starts fresh.
     */
    private long выкопалВ;
    private int выкопал;
    private int камняВыкопал;
    /**
     * Stone held at `begin`; it feeds the computed `надо` when nothing was requested.
     */
    private int камняБыло;
    /** Сколько камня надо нарыть. */
    private int надо;
    private class_243 идуОткуда;
    /**
     * Starts negative so the first check passes: at time 0, 0 - (-600) = 600 >= 600. `begin` never
     * resets it, so the throttle carries over between runs.
     */
    private long рядомСказалВ = -(long) РЯДОМ_СКАЗАТЬ_СНОВА;

    @Override public String name() {
        return шаг == Step.ИДТИ ? "идёт за камнем" : "копает себе камень";
    }

    /**
     * Status line such as "надо 5, выкопал камня 2 (блоков 4), клетка 3/20", with the near-player
     * prefix when `ты` is set.
     */
    @Override public String doing() {
        return (ты != null ? "рядом с тобой, " : "") + "надо " + надо + ", выкопал камня " + камняВыкопал + " (блоков " + выкопал + "), клетка "
                + номер + "/" + клетки.size() + (цель == null ? "" : " " + цель.method_23854());
    }

    @Override public int rank() { return RANK; }

    /**
     * Both static checks look at whatever task `who` is currently running, not at this instance.
     */
    static boolean копаетРядомСТобой(BoryaEntity who) {
        return who.tasks().current() instanceof StoneDigTask к && к.ты != null;
    }

    static boolean тыУшёл(BoryaEntity who) {
        return who.tasks().current() instanceof StoneDigTask к && к.тыДалеко(who);
    }

    /**
     * True only if both the player-to-Borya and the player-to-`верх` distances exceed 8. For
     * example, a player 10 blocks from Borya but 5 from the staircase top is not counted as gone.
     */
    private boolean тыДалеко(BoryaEntity who) {
        return ты != null && верх != null && who.method_5739(ты) > ТЫ_УШЁЛ
                && ты.method_19538().method_1022(class_243.method_24955(верх)) > ТЫ_УШЁЛ;
    }

    /**
     * Apart from returning the answer, this sets `ты`, which `begin` relies on to choose the mode.
     */
    @Override public boolean claims(BoryaEntity who) {
        if (!(who.method_37908() instanceof class_3218 мир)) return false;
        if (!(ToolPlanner.добыча() && !who.ordered() && !who.method_6113()
                && !who.method_5799() && !who.вОбмороке() && !who.злится()
                && Кирка.ступеньКирки() >= 1 && who.естьКирка())) return false;

        GatherTask з = who.запасДерева();
        // Без дома копает только рядом с тобой.
        if (who.дом().дом() == null) {
            // Without a home, the task is claimed only when `камняРядом()` holds and `тыСтоишь()`
            // gives a player.
            ты = з.камняРядом() ? з.тыСтоишь() : null;
            return ты != null;
        }
        // With a home, it needs a positive stone request and an idle current task, daytime, no
        // `Wood.дождь`, the player not lying down, and energy of at least 5.
        if (з.копатьКамня() <= 0) return false;
        Task сейчас = who.tasks().current();
        if (сейчас != null && !(сейчас instanceof NothingToDo) && !(сейчас instanceof HomeIdle)) return false;
        if (!BlockStock.днём(мир) || Wood.дождь(мир, who)) return false;
        if (Sleep.тыЛёг(мир, who) || who.meters().value("энергия") < 5) return false;
        // Clears any player left from an earlier claim, so the home run is not taken for the
        // near-player mode.
        ты = null;
        return true;
    }

    /**
     * Resets only the per-run progress; `шаг`, `свои` and `рядомСказалВ` are not reset here.
     */
    @Override public void begin(BoryaEntity who) {
        кончил = false;
        номер = 0;
        цель = null;
        стать = null;
        trip = -1;
        послан = null;
        неВышло = 0;
        идтиНеРаньше = 0;
        выкопал = 0;
        камняВыкопал = 0;
        идуОткуда = null;
        клетки.clear();
        стоять.clear();
        if (!(who.method_37908() instanceof class_3218 мир)) {
            кончил = true;
            return;
        }
        GatherTask з = who.запасДерева();
        шагС = мир.method_8510();
        выкопалВ = шагС;
        камняБыло = ToolPlanner.камняУНего(who);
        // Сколько решили раньше, а если не решили — сколько ждут вещи.
        int решил = з.копатьКамня();
        // A positive request wins; otherwise the amount is computed from the items that still wait
        // for stone, given `камняБыло`.
        надо = решил > 0 ? решил : ToolPlanner.камняНа(ToolPlanner.ждутКамня(ToolPlanner.нужны(who), камняБыло));
        // Consumes the request, so a later `claims` with a home fails until someone asks again.
        з.копатьКамня(0);
        if (ты != null && надо <= 0) {
            McFriend.LOGGER.info("Боря: камень — рядом с тобой: камня уже хватает ({}), не копаю", камняБыло);
            з.камняРядомХватит();
            кончил = true;
            return;
        }
        // Turns on building and digging-behind-blocks for the run; `end` turns both off.
        who.строить(who.естьЧемСтроить());
        who.копатьЗаБлоками(true);
        if (ты != null) {
            // In the near-player mode a failed plan is reported back through `камняРядомПусто` so
            // it is not retried at once.
            if (!лесенкаРядом(мир, who)) {
                McFriend.LOGGER.info("Боря: камень — рядом с тобой до {} вниз камня нет, тут не копаю",
                        ДО_КАМНЯ);
                з.камняРядомПусто();
                кончил = true;
                return;
            }
            шаг = Step.КОПАТЬ;
            // Greets the player at most once per `РЯДОМ_СКАЗАТЬ_СНОВА` ticks.
            if (шагС - рядомСказалВ >= РЯДОМ_СКАЗАТЬ_СНОВА) {
                рядомСказалВ = шагС;
                who.ответить(Lines.КАМЕНЬ_РЯДОМ, ты);
            }
        } else if (лесенкаДома(мир, who)) {
            шаг = Step.ИДТИ;
            // The start position lets `идуСказать` speak once Borya has moved 1.5 blocks away.
            идуОткуда = who.method_19538();
        } else {
            кончил = true;
            return;
        }
        McFriend.LOGGER.info("Боря: камень — {}: копаю себе {} камня, лесенка от {} на {}, ступеней {}, клеток в плане {}",
                ты != null ? "рядом с тобой" : "дома", надо, верх.method_23854(), куда,
                ступеней == 0 ? "до камня" : ступеней, клетки.size());
    }

    /**
     * Лесенка у дома: сначала своя прежняя, потом место из запаса блоков, потом ближние места
     * вокруг дома. Не нашлось — запоминает, что камня рядом нет.
     */
    private boolean лесенкаДома(class_3218 мир, BoryaEntity who) {
        GatherTask з = who.запасДерева();
        var дом = who.дом().дом();
        // The saved staircase is reused only if its top is loaded, more than 32 from the home
        // edge, still plans with the saved side and depth, and still has a non-empty cell.
        if (з.лесенка() != null) {
            var б = з.лесенка();
            boolean загружена = мир.method_8477(б);
            boolean неУДома = BlockStock.отКраяДома(дом, б.method_10263() + 0.5, б.method_10260() + 0.5) > 32;
            boolean план = загружена && неУДома
                    && спланировать(мир, б, з.лесенкаКуда(), дом, з.лесенкаГлубже());
            boolean хватает = план && естьЧтоКопать(мир);
            if (хватает) return true;
            McFriend.LOGGER.info("Боря: камень — своя лесенка {} больше не годится ({}), ищу другое место",
                    б.method_23854(), !загружена ? "не загружена" : !неУДома ? "у дома"
                            : !план ? "план не вышел: " + почемуНет : "всё выкопано, клеток " + клетки.size());
            // A staircase that failed is marked as stone-free, and the saved one is cleared so
            // later runs do not try it again.
            з.безКамня.add(б);
            з.лесенка(null, class_2350.field_11043, 0);
        }
        var место = who.запасБлоков().место(who, мир, дом);
        if (место != null) {
            var в = верх(мир, место.центр.method_10263(), место.центр.method_10260());
            if (попробовать(мир, who, дом, в)) return true;
        }
        int cx = (int) Math.floor(дом.x()), cz = (int) Math.floor(дом.z());
        // Места сеткой через 4 блока, не ближе 35 и не дальше ИСКАТЬ_ДО от края дома.
        List<class_2338> места = new ArrayList<>();
        // A grid every 4 blocks from -88 to 88 gives 45 × 45 = 2025 candidates. Only those more
        // than 35 and at most 64 from the home edge that pass `method_22340` are kept.
        for (int dx = -88; dx <= 88; dx += 4) for (int dz = -88; dz <= 88; dz += 4) {
            int x = cx + dx, z = cz + dz;
            double от = BlockStock.отКраяДома(дом, x + 0.5, z + 0.5);
            if (от > 35 && от <= ИСКАТЬ_ДО && мир.method_22340(new class_2338(x, 0, z))) места.add(new class_2338(x, 0, z));
        }
        // Nearest to the home edge first, and at most the first 150 are tried.
        места.sort(Comparator.comparingDouble(p -> BlockStock.отКраяДома(дом, p.method_10263() + 0.5,
                p.method_10260() + 0.5)));
        for (var p : места.subList(0, Math.min(места.size(), МЕСТ_ИСКАТЬ))) {
            var в = верх(мир, p.method_10263(), p.method_10260());
            if (в != null && попробовать(мир, who, дом, в)) return true;
        }
        // Records that no stone was found around home; the run then ends in `begin`.
        з.камняНетРядом(мир);
        return false;
    }

    /** Пробует лесенку с этого верха во все стороны, сначала прочь от дома. Не вышло — место без камня. */
    private boolean попробовать(class_3218 мир, BoryaEntity who, HomeMemory.Home дом, class_2338 в) {
        GatherTask з = who.запасДерева();
        // Rejects a null top, anything with `method_10262` below 16 against a `безКамня` entry, a
        // top that fails `годенВерх`, or one at most 35 from the home edge.
        if (в == null || з.безКамня.stream().anyMatch(б -> б.method_10262(в) < 16)
                || !годенВерх(мир, в, дом) || BlockStock.отКраяДома(дом, в.method_10263() + 0.5,
                в.method_10260() + 0.5) <= 35) return false;
        // Sides are tried pointing away from home first; the first side that plans is saved along
        // with the number of steps it used.
        for (var d : стороны(в.method_10263() + 0.5 - дом.x(), в.method_10260() + 0.5 - дом.z())) {
            if (спланировать(мир, в, d, дом, 0)) {
                з.лесенка(в, d, ступеней);
                return true;
            }
        }
        // No side planned, so the top is added to `безКамня` and skipped by later searches.
        з.безКамня.add(в);
        return false;
    }

    /** Лесенка в нескольких блоках от тебя, не вплотную, на твоей высоте. */
    private boolean лесенкаРядом(class_3218 мир, BoryaEntity who) {
        // Covers a 9 × 9 area around the player minus the central 3 × 3, which leaves 72 tops. A
        // top must lie within 2 of the level one below the player's block.
        class_2338 тут = ты.method_24515();
        List<class_2338> места = new ArrayList<>();
        for (int dx = -4; dx <= 4; dx++) for (int dz = -4; dz <= 4; dz++) {
            if (Math.abs(dx) <= 1 && Math.abs(dz) <= 1) continue;
            var в = верх(мир, тут.method_10263() + dx, тут.method_10260() + dz);
            if (в != null && Math.abs(в.method_10264() - (тут.method_10264() - 1)) <= 2 && годенВерх(мир, в, null)
                    && who.запасДерева().безКамня.stream().noneMatch(б -> б.method_10262(в) < 9)) места.add(в);
        }
        // Candidates closest to Borya come first, and directions away from the player are tried
        // first. A null home gives the 8-long tunnel and skips house checks.
        места.sort(Comparator.comparingDouble(p -> p.method_19770(who.method_19538())));
        for (var в : места)
            for (var d : стороны(в.method_10263() + 0.5 - ты.method_23317(), в.method_10260() + 0.5 - ты.method_23321()))
                if (спланировать(мир, в, d, null, 0)) return true;
        return false;
    }

    private static class_2338 верх(class_3218 мир, int x, int z) {
        if (!мир.method_22340(new class_2338(x, 0, z))) return null;
        // The top is the block one below the height that `method_8624` returns at (x, z).
        int y = мир.method_8624(class_2902.class_2903.field_13203, x, z) - 1;
        return new class_2338(x, y, z);
    }

    /** Верх годится: земля или камень без воды, не своя постройка, не в доме, и на нём можно стоять. */
    private static boolean годенВерх(class_3218 мир, class_2338 в, HomeMemory.Home дом) {
        var s = мир.method_8320(в);
        // Fluid or `class_2346` blocks are rejected, and the block must match one of the two tags
        // or the two listed blocks.
        if (!s.method_26227().method_15769() || s.method_26204() instanceof class_2346) return false;
        if (!(s.method_26164(class_3481.field_29822) || s.method_26164(class_3481.field_25806)
                || s.method_27852(class_2246.field_10445) || s.method_27852(class_2246.field_10491))) return false;
        if (Placed.of(мир).естьРядом(в, 2)) return false;
        if (дом != null && BoryaBed.вДоме(дом, в)) return false;
        // Needs 1.8 of standing room on the block above.
        return Terrain.standable(мир, в.method_10084(), 1.8);
    }

    /** Четыре стороны, та, что ближе к направлению (dx, dz), — первой. */
    private static List<class_2350> стороны(double dx, double dz) {
        List<class_2350> все = new ArrayList<>(class_2350.class_2353.field_11062.method_29716().toList());
        // Sorts by the negated dot product, so the best-aligned side comes first. With dx = 5 and
        // dz = 0 the side whose `method_10148()` is 1 scores -5 and leads, its opposite scores 5
        // and is last, and the perpendicular sides (0) keep their original order.
        все.sort(Comparator.comparingDouble(d -> -(d.method_10148() * dx + d.method_10165() * dz)));
        return все;
    }

    /**
     * План в сторону {@code side} от верха {@code в}: сначала {@code ступеней} ступеней вниз
     * ({@code ступеней <= 0} — до камня), потом тоннель в два блока высотой. Ступени должны
     * годиться все, тоннель обрезается на первой негодной клетке.
     */
    private boolean спланировать(class_3218 мир, class_2338 в, class_2350 side, HomeMemory.Home дом, int ступеней) {
        // The instance lists are cleared first, so after a failure they stay empty and
        // `естьЧтоКопать` returns false.
        this.клетки.clear();
        this.стоять.clear();
        boolean findfloor = ступеней <= 0;
        List<class_2338> клетки = new ArrayList<>(), стоять = new ArrayList<>(), полы = new ArrayList<>();
        class_2338 столб = в;
        // Feet level starts one above the top block.
        int ноги = в.method_10264() + 1;
        int ступ = 0;
        boolean камень = false;
        while (findfloor ? !камень : ступ < ступеней) {
            // More than 8 steps fails the whole plan; this also applies to a fixed depth over 8.
            if (++ступ > ДО_КАМНЯ) { почемуНет = "камня до 8 ступеней нет"; return false; }
            class_2338 с = столб.method_10093(side);
            // Borya stands on the current column while the next column is dug. With top y=64: feet
            // 65, cells at 66, 65 and 64, floor at 63, and the new feet at 64.
            class_2338 стой = new class_2338(столб.method_10263(), ноги, столб.method_10260());
            int н = ноги - 1;
            class_2338 пол = new class_2338(с.method_10263(), н - 1, с.method_10260());
            // Ступень в три клетки, сверху вниз.
            for (int h = 2; h >= 0; h--) {
                клетки.add(new class_2338(с.method_10263(), н + h, с.method_10260()));
                стоять.add(стой); полы.add(пол);
            }
            // Stone is checked in the middle cell of the step, so the search stops after the step
            // where it was first met.
            камень = даётКамень(мир.method_8320(new class_2338(с.method_10263(), н + 1, с.method_10260())));
            столб = с; ноги = н;
        }
        int ступенейКлеток = клетки.size();
        // The tunnel is 8 long near the player and 10 long at home, running at the last feet
        // level.
        for (int j = 0; j < (дом == null ? ДО_КАМНЯ : ВБОК); j++) {
            class_2338 с = столб.method_10093(side);
            class_2338 стой = new class_2338(столб.method_10263(), ноги, столб.method_10260());
            class_2338 пол = new class_2338(с.method_10263(), ноги - 1, с.method_10260());
            клетки.add(new class_2338(с.method_10263(), ноги + 1, с.method_10260()));
            стоять.add(стой); полы.add(пол);
            клетки.add(new class_2338(с.method_10263(), ноги, с.method_10260()));
            стоять.add(стой); полы.add(пол);
            столб = с;
        }
        // Lets `годна` ignore neighbours that are themselves going to be dug.
        Set<Long> план = new HashSet<>();
        for (var к : клетки) план.add(к.method_10063());
        Placed поставил = Placed.of(мир);
        int годных = клетки.size();
        // Any bad stair cell or missing floor fails the whole plan, while the tunnel is only cut
        // short.
        for (int i = 0; i < клетки.size(); i++)
            if (!годна(мир, клетки.get(i), дом, поставил, план, findfloor) || !твёрдый(мир, полы.get(i))) {
                if (i < ступенейКлеток) { почемуНет = "ступень " + (i / 3 + 1) + ", клетка " + клетки.get(i).method_23854()
                        + " " + мир.method_8320(клетки.get(i)).method_26204() + ", пол " + мир.method_8320(полы.get(i)).method_26204(); return false; }
                // Тоннель обрезается по целым шагам в две клетки.
                годных = ступенейКлеток + (i - ступенейКлеток) / 2 * 2;
                break;
            }
        // Commits only the valid prefix and rebuilds `свои` from it.
        this.клетки.addAll(клетки.subList(0, годных));
        this.стоять.addAll(стоять.subList(0, годных));
        свои = new HashSet<>();
        for (var к : this.клетки) свои.add(к.method_10063());
        // Records the steps actually planned, which is always at least 1 when this returns true.
        верх = в; куда = side; this.ступеней = ступ;
        return true;
    }

    private boolean естьЧтоКопать(class_3218 мир) {
        for (var к : клетки) if (!пусто(мир, к)) return true;
        return false;
    }

    static boolean даётКамень(class_2680 s) {
        return s.method_27852(class_2246.field_10340) || s.method_27852(class_2246.field_10445)
                || s.method_27852(class_2246.field_28888) || s.method_27852(class_2246.field_29031)
                || s.method_27852(class_2246.field_23869);
    }

    /** Воздух или заменяемый блок без жидкости и без формы. */
    private static boolean пусто(class_3218 мир, class_2338 к) {
        var s = мир.method_8320(к);
        return s.method_26215() || (s.method_45474() && s.method_26227().method_15769()
                && s.method_26220(мир, к).method_1110());
    }

    /** Без жидкости и с формой — на нём можно стоять. */
    private static boolean твёрдый(class_3218 мир, class_2338 к) {
        var s = мир.method_8320(к);
        return s.method_26227().method_15769() && !s.method_26220(мир, к).method_1110();
    }

    private static boolean надЗемлёй(class_3218 мир, class_2338 к) {
        return к.method_10264() >= мир.method_8624(class_2902.class_2903.field_13203, к.method_10263(), к.method_10260());
    }

    /**
     * Клетку можно копать: загружена, без жидкости, не сыпучая, не своя постройка и не в доме,
     * копается киркой или лопатой, над ней ничего не осыпется, а рядом нет жидкости и пустот
     * под землёй вне плана.
     */
    private static boolean годна(class_3218 мир, class_2338 к, HomeMemory.Home дом, Placed поставил,
                                 Set<Long> план, boolean findfloor) {
        if (!мир.method_8477(к)) return false;
        var s = мир.method_8320(к);
        // An empty cell is fine unless the plan is looking for stone and the cell is below the
        // `method_8624` height; an underground void there fails the stair.
        if (пусто(мир, к)) return !findfloor || надЗемлёй(мир, к);
        if (!s.method_26227().method_15769() || s.method_26204() instanceof class_2346
                || s.method_26204() instanceof class_2384 || s.method_31709() || поставил.есть(к)
                || (дом != null && BoryaBed.вДоме(дом, к))) return false;
        // Negative hardness or hardness above 3.5 is refused.
        float твёрдость = s.method_26214(мир, к);
        if (твёрдость < 0) return false;
        if (твёрдость > 3.5f) return false;
        if (!(s.method_26164(class_3481.field_33715) || s.method_26164(class_3481.field_33716))) return false;
        // A `class_2346` block above would fall into the dug cell.
        if (мир.method_8320(к.method_10084()).method_26204() instanceof class_2346) return false;
        // All six neighbours must be free of fluid, and none may be an empty below-ground cell
        // outside the plan.
        for (class_2350 с : class_2350.values()) {
            class_2338 р = к.method_10093(с);
            class_2680 rs = мир.method_8320(р);
            if (!rs.method_26227().method_15769()) return false;
            if (!план.contains(р.method_10063()) && пусто(мир, р) && !надЗемлёй(мир, р)) return false;
        }
        return true;
    }

    @Override public void tick(BoryaEntity who) {
        if (!(who.method_37908() instanceof class_3218 мир) || кончил) return;
        long сейчас = мир.method_8510();
        идуСказать(who);
        // Rechecks the target every tick against `свои`; if it changed, the same `method_8517`
        // call with -1 as in `end` is made and the run ends.
        if (цель != null && !пусто(мир, цель) && !годна(мир, цель, who.дом().дом(), Placed.of(мир), свои, false)) {
            McFriend.LOGGER.info("Боря: камень — клетку {} копать уже нельзя, кончаю", цель.method_23854());
            мир.method_8517(who.method_5628(), цель, -1);
            кончил = true;
            return;
        }

        if (цель == null) {
            // A new target is chosen only while Borya is on the ground.
            if (!who.method_24828()) return;
            if (хватает(who)) {
                McFriend.LOGGER.info("Боря: камень — хватает: выкопал камня {}, у меня {}",
                        камняВыкопал, ToolPlanner.камняУНего(who));
                if (ты != null) who.запасДерева().камняРядомХватит();
                кончил = true;
                return;
            }
            // `&&` binds tighter than `||`: the run fails after 600 ticks without a dig while
            // digging, or 1200 ticks since `begin` while walking. The logged number is ticks
            // divided by 20.
            if (шаг == Step.КОПАТЬ && сейчас - выкопалВ > БЕЗ_ТОЛКУ || шаг == Step.ИДТИ && сейчас - шагС > ДОЙТИ) {
                McFriend.LOGGER.info("Боря: камень — {} с без толку ({}), бросаю это место",
                        (сейчас - Math.max(выкопалВ, шагС)) / 20, шаг == Step.ИДТИ ? "не дошёл" : "ни блока");
                плохое(who);
                кончил = true;
                return;
            }
            // Уже пустые клетки пропускает.
            while (номер < клетки.size() && пусто(мир, клетки.get(номер))) номер++;
            if (номер >= клетки.size()) {
                McFriend.LOGGER.info("Боря: камень — лесенка {} кончилась: выкопал камня {}", верх.method_23854(),
                        камняВыкопал);
                // A finished staircase counts as used up; in the home mode the saved one is also
                // cleared.
                who.запасДерева().безКамня.add(верх);
                if (ты == null) who.запасДерева().лесенка(null, class_2350.field_11043, 0);
                кончил = true;
                return;
            }
            цель = клетки.get(номер);
            стать = стоять.get(номер);
        }

        var блок = цель;
        // Игрок стоит в клетке или над ней — не копает.
        boolean лезет = false;
        for (var игрок : мир.method_18456())
            if (игрок.method_5829().method_994(new class_238(блок).method_1009(0, 1, 0))) { лезет = true; break; }
        if (лезет) return;
        // If the cell can be reached from where Borya stands, his own walk is stopped when it is
        // still the current one.
        if (who.method_24828() && BlocksTask.достать(мир, who.method_19538(), who.method_33571(), блок)) {
            if (trip >= 0 && who.trip() == trip) who.stop();
            trip = -1;
            if (шаг == Step.ИДТИ) { шаг = Step.КОПАТЬ; выкопалВ = сейчас; }
            who.копаетДелом();
            // The block state and the item in hand are read before digging, for the stone count
            // and the durability check.
            var было = мир.method_8320(блок);
            boolean камень = даётКамень(было);
            var рука = who.method_6047();
            if (копнул != null) копнул.accept(блок.method_10062(), было);
            // If `Burrow.выкопать` fails, `цель` stays set and the next tick tries again.
            if (Burrow.выкопать(who, мир, блок, this)) {
                выкопал++;
                выкопалВ = сейчас;
                цель = null;
                if (камень) камняВыкопал++;
                // Кирка в руке та же — тратит её прочность.
                if (было.method_26164(class_3481.field_33715) && рука == who.method_6047()
                        && (рука.method_7909() instanceof class_1810)) рука.method_7970(1, who, class_1304.field_6173);
            }
            return;
        }
        подойти(who, мир, стать, сейчас);
    }

    private boolean хватает(BoryaEntity who) {
        // Stops when enough was dug, or when no item still waits for stone given the current
        // stock.
        return камняВыкопал >= надо
                || ToolPlanner.ждутКамня(ToolPlanner.нужны(who), ToolPlanner.камняУНего(who)).isEmpty();
    }

    /** Как только отошёл от места, откуда пошёл, говорит, что идёт за камнем, если ты рядом. */
    private void идуСказать(BoryaEntity who) {
        if (идуОткуда == null) return;
        // Speaking happens at most once per walk, and leaving the walking step cancels it.
        if (шаг != Step.ИДТИ) { идуОткуда = null; return; }
        if (Math.hypot(who.method_23317() - идуОткуда.field_1352, who.method_23321() - идуОткуда.field_1350) < ИДУ_ОТОШЁЛ) return;
        идуОткуда = null;
        if (ToolPlanner.тыРядом(who) == null) return;
        Object знак = new Object();
        who.смотретьПокаГоворит(class_243.method_24953(верх.method_10084()), знак);
        Remark.сказать(who, Lines.КАМЕНЬ_ИДУ, знак);
    }

    /** Место не вышло: рядом с тобой — камня рядом нет, дома — лесенку забывает. */
    private void плохое(BoryaEntity who) {
        // Near the player, the place is reported as empty; at home, the top is added to `безКамня`
        // and the saved staircase is dropped.
        if (ты != null) who.запасДерева().камняРядомПусто();
        else {
            who.запасДерева().безКамня.add(верх);
            who.запасДерева().лесенка(null, class_2350.field_11043, 0);
        }
    }

    /** Идёт к месту; после трёх неудач бросает его. */
    private void подойти(BoryaEntity who, class_3218 мир, class_2338 куда, long сейчас) {
        // `волкер` means our walk is still current; `новая` means the destination changed.
        boolean волкер = trip >= 0 && who.trip() == trip;
        boolean новая = послан == null || !послан.equals(куда);
        if (волкер && !новая || сейчас < идтиНеРаньше) return;
        // A walk to the same spot that is no longer current, without a dig, counts as a failure.
        if (!волкер && !новая && trip >= 0) неВышло++;
        if (неВышло >= 3) {
            McFriend.LOGGER.info("Боря: камень — до {} трижды не дошёл, бросаю это место", куда.method_23854());
            плохое(who);
            кончил = true;
            return;
        }
        who.вплавь(true);
        // Hurries only while walking to the place and when `method_5707` to the spot exceeds 256.
        who.hurry(шаг == Step.ИДТИ && who.method_5707(class_243.method_24953(куда)) > 256);
        if (who.sendTo(куда)) { trip = who.trip(); послан = куда.method_10062(); }
        else неВышло++;
        // Resending is limited to once every 20 ticks.
        идтиНеРаньше = сейчас + 20;
    }

    @Override public boolean done(BoryaEntity who) {
        if (кончил || !(who.method_37908() instanceof class_3218 мир)) return true;
        // Stops at `закат`, when the player is lying down, or when energy falls below 3.
        if (BlockStock.закат(мир) || Sleep.тыЛёг(мир, who) || who.meters().value("энергия") < 3) return true;
        // Without a pickaxe it stops only when the current target is stone.
        if (!who.естьКирка() && цель != null && даётКамень(мир.method_8320(цель))) return true;
        // Stops when `method_8419` holds and `method_8520` holds for the block above Borya.
        if (мир.method_8419() && мир.method_8520(who.method_24515().method_10084())) return true;
        if (ты == null) return false;
        // In the near-player mode it also stops on `method_5805` false, `method_7325` true, a
        // distance over 24, or `тыДалеко`.
        return !ты.method_5805() || ты.method_7325() || who.method_5739(ты) > 24.0 || тыДалеко(who);
    }

    @Override public void end(BoryaEntity who) {
        if (trip >= 0 && who.trip() == trip) who.stop();
        if (цель != null) who.method_37908().method_8517(who.method_5628(), цель, -1);
        // Runs before `ты` is cleared below, and speaks only if the player is alive and within 24
        // but away from both Borya and the staircase.
        if (ты != null && ты.method_5805() && who.method_5739(ты) <= 24.0 && тыДалеко(who))
            who.ответить(Lines.КАМЕНЬ_УБЕЖАЛ, ты);
        if (выкопал > 0) McFriend.LOGGER.info("Боря: камень — выкопал {} блоков, камня {}, у меня камня {}",
                выкопал, камняВыкопал, ToolPlanner.камняУНего(who));
        who.hurry(false);
        who.строить(false);
        who.копатьЗаБлоками(false);
        trip = -1;
        цель = null;
        ты = null;
        шаг = null;
    }
}
