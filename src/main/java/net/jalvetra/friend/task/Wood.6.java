/*
 * Lifts the `BoryaEntity` toward tree logs and takes the lift apart again. It jumps and places a
 * block in the cell it left, which builds `р.столб`. It lays a short `р.мост` sideways toward a
 * log of `дерево`. Afterwards it walks back over the bridge and chops both lists down. `Request р`
 * keeps the placed positions in placement order, so the last entry is always the newest block.
 * `шагнуть` only records a smooth step, and `шагает` must then be called once per tick until it
 * returns false. `прыжок`, `шагнуть` and `поставить` push `паузаДо` forward so the caller can wait
 * out the motion.
 */
package net.jalvetra.friend.task;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.move.Moves;
import net.jalvetra.friend.wood.Request;
import net.jalvetra.friend.wood.Trees;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2382;
import net.minecraft.class_2397;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3489;
import net.minecraft.class_5712;

public final class Wood implements Task {

    private Trees.Поиск поиск;
    /**
     * -1 means this task started no trip; otherwise `разобратьСЗемли` compares it with
     * `who.trip()` so it only stops movement it started itself.
     */
    private int trip = -1;
    private Trees.Дерево дерево;
    /**
     * Pillar block currently being chopped; reset to null once the block leaves the list.
     */
    private class_2338 рублю;
    /**
     * Cell the jump started from; `прыжок` dereferences it without a check, so it must be non-null
     * while a jump is running, and both outcomes clear it.
     */
    private class_2338 прыгнулС;
    /**
     * World tick of the jump, used for the 12-tick fallback in `прыжок`.
     */
    private long прыгнулВ;
    /**
     * Counts consecutive `мостик` calls made in the air; reset on landing.
     */
    private int неНаЗемле;
    private long паузаДо;
    private class_243 шагОт;
    private class_243 шагКуда;
    private int шагТик;
    /**
     * Length of the current step in ticks, at least 2.
     */
    private int шагТиков;
    /**
     * When set with `столбКТебе`, `поставить` never spends logs.
     */
    private Request просьба;

    /** Тик, с которого иду обратно к верху столба; -1 — не иду. */
    private long кВерхуС = -1;
    /**
     * Runs each tick of a jump. It holds the entity centred over `прыгнулС` and waits until the
     * feet reach one block above the cell, or until more than 12 ticks have passed. Example: for
     * cell y=64, feet at 65.0 count as high enough. It then fills the cell and clears the jump
     * either way.
     */
    private void прыжок(BoryaEntity who, class_3218 мир, Request р) {
        class_2338 клетка = прыгнулС;
        net.minecraft.class_243 v = who.method_18798();
        // Horizontal velocity is zeroed and vertical kept, so the jump stays straight up over the
        // cell.
        who.method_18800(0, v.field_1351, 0);
        who.method_5808(клетка.method_10263() + 0.5, who.method_23318(),
                клетка.method_10260() + 0.5, who.method_36454(), who.method_36455());
        boolean выше = who.method_23318() >= клетка.method_10264() + 1.0;
        boolean долго = мир.method_8510() - прыгнулВ > 12;
        if (!выше && !долго) return;

        net.minecraft.class_2680 вНогах = мир.method_8320(клетка);
        // A non-air block that passes the `method_45474` check is broken first, so the cell is air
        // before the air check below.
        if (!вНогах.method_26215() && вНогах.method_45474()) {
            мир.method_8651(клетка, false, who);
        }
        if (мир.method_8320(клетка).method_26215()
                && поставить(who, мир, клетка, р.столб)) {
            McFriend.LOGGER.info("Боря: дрова — столб: блок {} в {} ({}, тиков {})",
                    р.столб.size(), клетка.method_23854(),
                    выше ? "в прыжке" : "подставил", мир.method_8510() - прыгнулВ);
            // On the timeout path the feet never rose, so the entity is moved onto the top of the
            // new block instead of being left inside it.
            if (!выше) who.method_5808(клетка.method_10263() + 0.5, клетка.method_10264() + 1.0,
                    клетка.method_10260() + 0.5, who.method_36454(), who.method_36455());
            прыгнулС = null;
            // A 4-tick pause after a successful placement.
            паузаДо = мир.method_8510() + 4;
        } else {
            McFriend.LOGGER.info("Боря: дрова — столб: не поставил в {} ({}), выше {}, тиков {}",
                    клетка.method_23854(), мир.method_8320(клетка).method_26204(),
                    выше, мир.method_8510() - прыгнулВ);
            прыгнулС = null;
        }
    }

    static class_1799 чемСтавить(BoryaEntity who) { return чемСтавить(who, true); }

    /**
     * Чем ставить блок: сперва брёвна, если можно, иначе любой годный блок из мешка.
     */
    static class_1799 чемСтавить(BoryaEntity who, boolean брёвна) {
        // First pass returns the first stack with the log tag, if logs are allowed. The second
        // pass returns the first stack `Moves.canLayWith` accepts, skipping logs when `брёвна` is
        // false. It returns the empty-stack constant when nothing fits.
        class_1263 мешок = who.bag();
        if (брёвна) for (int i = 0; i < мешок.method_5439(); i++)
            if (мешок.method_5438(i).method_31573(class_3489.field_15539))
                return мешок.method_5438(i);
        for (int i = 0; i < мешок.method_5439(); i++) {
            class_1799 s = мешок.method_5438(i);
            if (Moves.canLayWith(s) && (брёвна || !s.method_31573(class_3489.field_15539)))
                return s;
        }
        return class_1799.field_8037;
    }

    /** сколько блоков НЕ брёвен уже везёт в мешке. */
    static int сколькоНеБрёвен(BoryaEntity who) {
        class_1263 мешок = who.bag();
        int n = 0;
        for (int i = 0; i < мешок.method_5439(); i++) {
            class_1799 s = мешок.method_5438(i);
            // Sums stack sizes. Example: 10 and 5 in two accepted non-log stacks give 15.
            if (Moves.canLayWith(s) && !s.method_31573(class_3489.field_15539)) n += s.method_7947();
        }
        return n;
    }

    private boolean безБрёвен() { return просьба != null && просьба.столбКТебе; }

    /**
     * я уже на своей постройке (её блок под ногами)?
     */
    private boolean наСвоём(BoryaEntity who, Request р) {
        class_2338 под = who.method_24515().method_10074();
        return р.столб.contains(под) || р.мост.contains(под);
    }

    /**
     * Поставленный блок больше не считается бревном дерева.
     */
    private void неДерево(Request р, class_2338 где) {
        // The tree record is rebuilt without this position so a placed log-tag block is not later
        // taken for a tree log. The key is also removed from `р.брёвнаДерева` whether or not
        // `дерево` held it.
        if (дерево != null && дерево.брёвна().contains(где)) {
            java.util.List<class_2338> без = new java.util.ArrayList<>(дерево.брёвна());
            без.remove(где);
            дерево = new Trees.Дерево(дерево.низ(), дерево.порода(), java.util.List.copyOf(без),
                    дерево.гигант(), дерево.твоё());
        }
        р.брёвнаДерева.rem(где.method_10063());
    }

    /**
     * поставить один блок из мешка в `где` и записать его в `куда`.
     */
    private boolean поставить(BoryaEntity who, class_3218 мир, class_2338 где, java.util.List<class_2338> куда) {
        // Fails with no usable stack or a non-block item. Otherwise it sets the block's default
        // state, plays its place sound, emits a game event, swings the main hand, takes one item
        // and records the position in `куда`.
        class_1799 чем = чемСтавить(who, !безБрёвен());
        if (чем.method_7960() || !(чем.method_7909() instanceof class_1747 блок)) return false;
        net.minecraft.class_2680 s = блок.method_7711().method_9564();
        мир.method_8652(где, s, 3);
        мир.method_8396(null, где, s.method_26231().method_10598(),
                net.minecraft.class_3419.field_15245, 1.0f, 0.8f);
        мир.method_43276(class_5712.field_28164, где,
                class_5712.class_7397.method_43286(who, s));
        who.method_6104(class_1268.field_5808);
        чем.method_7934(1);
        куда.add(где.method_10062());
        if (просьба != null) неДерево(просьба, где);
        return true;
    }

    /**
     * Спуск: сперва назад по мостику, потом разбирает столб под ногами.
     */
    private void спуск(BoryaEntity who, class_3218 мир, Request р) {
        // The pending `поиск` is advanced one step per call even while descending.
        if (поиск != null && !поиск.готов()) поиск.шаг(мир);
        // Order matters: the bridge is undone first, then the pillar, and `слез` runs only once
        // both lists are empty.
        if (!р.мост.isEmpty()) {
            назадПоМосту(who, мир, р);
            return;
        }
        if (р.столб.isEmpty()) {
            слез(who, мир, р);
            return;
        }
        if (!who.method_24828()) return; // в полёте не руби ноги
        class_2338 под = who.method_24515().method_10074();
        int i = р.столб.indexOf(под);
        // Сошёл со столба, а столб к тебе — вернуться наверх, но не дольше 600 тиков.
        if (i < 0 && р.столбКТебе) {
            class_2338 наВерх = р.столб.get(р.столб.size() - 1).method_10084();
            if (кВерхуС < 0) кВерхуС = мир.method_8510();
            // Within 1.5 horizontally and 0.6 vertically it steps instead of walking. Example: top
            // block (10,70,5) gives target (10.5, 71, 5.5).
            if (Math.hypot(who.method_23317() - наВерх.method_10263() - 0.5,
                    who.method_23321() - наВерх.method_10260() - 0.5) <= 1.5
                    && Math.abs(who.method_23318() - наВерх.method_10264()) < 0.6) {
                шагнуть(who, мир, new class_243(наВерх.method_10263() + 0.5, наВерх.method_10264(),
                        наВерх.method_10260() + 0.5), true);
                return;
            }
            if (мир.method_8510() - кВерхуС < 600) {
                подойти(who, наВерх, 0.45);
                return;
            }
            // Logged once, on the exact 600th tick. From then on it falls through to
            // `разобратьСЗемли`, because `кВерхуС` is reset only when standing on the pillar
            // again.
            if (мир.method_8510() - кВерхуС == 600)
                McFriend.LOGGER.info("Боря: дрова — к верху столба не вернуться: разбираю, что достану");
        } else if (i >= 0) кВерхуС = -1;

        // Не на столбе: разобрать, что осталось, с земли.
        if (i < 0) {
            if (разобратьСЗемли(who, мир, р)) слез(who, мир, р);
            return;
        }

        if (рублю == null || !рублю.equals(под)) рублю = под;
        net.minecraft.class_2680 s = мир.method_8320(под);
        // The block at index `i` leaves the list when it is already air or `удар` returns true.
        // Otherwise the same block is hit again on the next call.
        if (s.method_26215() || удар(who, мир, под, s)) {
            р.столб.remove(i);
            рублю = null;
        }
    }

    /**
     * Плавный шаг в точку `куда` за несколько тиков.
     */
    private void шагнуть(BoryaEntity who, class_3218 мир, class_243 куда, boolean лицом) {
        // Cancels navigation and forgets the trip, so the interpolated step is the only motion.
        who.stop();
        trip = -1;
        class_243 от = who.method_19538();
        double вбок = Math.hypot(куда.field_1352 - от.field_1352, куда.field_1350 - от.field_1350);
        double даль = вбок + Math.abs(куда.field_1351 - от.field_1351);
        шагОт = от;
        шагКуда = куда;
        шагТик = 0;
        // The step moves at 0.144 blocks per tick. Example: 1 block sideways plus 1 up gives
        // `даль` 2, so ceil(13.9) = 14 ticks and a pause of 16 ticks.
        шагТиков = Math.max(2, (int) Math.ceil(даль / 0.144));
        паузаДо = мир.method_8510() + шагТиков + 2;
        if (лицом && вбок > 0.3) { // смотрит туда, куда ступает
            // The yaw comes from atan2 of dz and dx in degrees minus 90. It is applied to all
            // three rotations so body and head agree.
            float угол = (float) (Math.atan2(куда.field_1350 - от.field_1350,
                    куда.field_1352 - от.field_1352) * (180.0 / Math.PI)) - 90.0f;
            who.method_36456(угол);
            who.method_5636(угол);
            who.method_5847(угол);
        }
    }

    /**
     * Ведёт начатый шаг; true, пока шаг не кончился.
     */
    private boolean шагает(BoryaEntity who) {
        // Horizontal progress eases over the whole step. A rise completes in the first half and a
        // drop only in the second, so it climbs before moving over an edge and moves over before
        // dropping. Example: at t=0.25 a rise is at 0.5 and sideways progress is 0.156.
        if (шагКуда == null) return false;
        шагТик++;
        double t = Math.min(1.0, (double) шагТик / шагТиков);
        double вбок = плавно(t); // по земле вперёд
        double вверх = шагКуда.field_1351 >= шагОт.field_1351
                ? плавно(Math.min(1.0, 2 * t)) // подъём в первой половине шага
                : плавно(Math.max(0.0, 2 * t - 1)); // спуск во второй половине
        double x = шагОт.field_1352 + (шагКуда.field_1352 - шагОт.field_1352) * вбок;
        double y = шагОт.field_1351 + (шагКуда.field_1351 - шагОт.field_1351) * вверх;
        double z = шагОт.field_1350 + (шагКуда.field_1350 - шагОт.field_1350) * вбок;
        // Zeroing velocity every tick keeps physics from adding drift to the set position.
        who.method_18799(net.minecraft.class_243.field_1353); // скорость не копится
        who.method_5814(x, y, z);
        // After the last tick the step fields are cleared, so later calls return false at once.
        if (t < 1.0) return true;
        шагКуда = null;
        шагОт = null;
        return false;
    }

    /**
     * Сглаживание 3t² − 2t³.
     */
    private static double плавно(double t) { return t * t * (3.0 - 2.0 * t); }

    /**
     * Мостик к ближайшему бревну того же дерева на высоте ног; true — занят мостиком.
     */
    private boolean мостик(BoryaEntity who, class_3218 мир, Request р) {
        // The bridge is capped at 4 blocks.
        if (р.мост.size() >= 4 || дерево == null) return false;
        if (!who.method_24828()) {
            if (неНаЗемле >= 20)
                McFriend.LOGGER.info("Боря: дрова — мостик: секунду не на земле, стою в {}",
                        who.method_19538());
            // Reports busy for the first 20 airborne calls. From the 20th on it logs and returns
            // false on every call until landing.
            return неНаЗемле++ < 20;
        }
        неНаЗемле = 0;
        class_2338 ноги = who.method_24515();
        class_2338 цель = null;
        double ближе = Double.MAX_VALUE;
        // Picks the log of the tree's kind nearest horizontally, among those within 3 blocks of
        // foot height.
        for (class_2338 б : дерево.брёвна()) {
            if (мир.method_8320(б).method_27852(дерево.порода())
                    && Math.abs(б.method_10264() - ноги.method_10264()) <= 3) {
                double d = Math.hypot(б.method_10263() - ноги.method_10263(),
                        б.method_10260() - ноги.method_10260());
                if (d < ближе) {
                    цель = б;
                    ближе = d;
                }
            }
        }
        if (цель != null && ближе >= 1.5) {
            int dx = цель.method_10263() - ноги.method_10263();
            int dz = цель.method_10260() - ноги.method_10260();
            // The step goes one block along the axis with the larger offset, toward its sign, and
            // ties go to x. Example: dx=3, dz=-1 steps toward +x.
            class_2350 к = Math.abs(dx) >= Math.abs(dz)
                    ? (dx > 0 ? class_2350.field_11034 : class_2350.field_11039)
                    : (dz > 0 ? class_2350.field_11035 : class_2350.field_11043);
            class_2338 куда = ноги.method_10093(к);
            int рост = (int) Math.ceil(who.method_17682());
            // Где встать — должно быть свободно на весь рост; листву срубаю.
            for (int k = 0; k < рост; k++) {
                class_2338 c = куда.method_10086(k);
                class_2680 s = мир.method_8320(c);
                if (s.method_26204() instanceof class_2397) {
                    удар(who, мир, c, s);
                    return true;
                }
                if (!s.method_26220(мир, c).method_1110()) {
                    McFriend.LOGGER.info("Боря: дрова — мостик: дальше {} ({})",
                            c.method_23854(), s.method_26204());
                    return false;
                }
            }
            class_2338 опора = куда.method_10074();
            class_2680 под = мир.method_8320(опора);
            if (под.method_26204() instanceof class_2397) {
                удар(who, мир, опора, под);
                return true;
            }
            // A solid top face is used as is. Air, or a block passing the `method_45474` check, is
            // replaced by a new bridge block recorded in `р.мост`.
            if (!под.method_26215() && !под.method_45474()) {
                if (!под.method_26206(мир, опора, class_2350.field_11036)) {
                    McFriend.LOGGER.info("Боря: дрова — мостик: не на что встать у {} ({})",
                            опора.method_23854(), под.method_26204());
                    return false;
                }
            } else {
                if (!под.method_26215()) мир.method_8651(опора, false, who);
                if (!поставить(who, мир, опора, р.мост)) return false;
            }
            шагнуть(who, мир, new class_243(куда.method_10263() + 0.5, куда.method_10264(),
                    куда.method_10260() + 0.5), true);
            McFriend.LOGGER.info("Боря: дрова — мостик: блок {} к ветке у {}, шагаю {} тиков",
                    р.мост.size(), цель.method_23854(), шагТиков);
            return true;
        }
        if (цель == null && дерево.осталось(мир) > 0) {
            McFriend.LOGGER.info("Боря: дрова — мостик: веток на высоте ног ±3 нет (ноги {})",
                    ноги.method_23854());
        } else if (цель != null) {
            McFriend.LOGGER.info("Боря: дрова — мостик: ветка у {} рядом, а не достать",
                    цель.method_23854());
        }
        return false;
    }

    /**
     * Назад по мостику: отступает на предыдущий блок и срубает последний.
     */
    private void назадПоМосту(BoryaEntity who, class_3218 мир, Request р) {
        if (!who.method_24828()) return;
        class_2338 под = who.method_24515().method_10074();
        class_2338 последний = р.мост.get(р.мост.size() - 1);
        // Не на своём — мостик разбирать как остаток столба.
        if (!р.мост.contains(под) && !р.столб.contains(под)) {
            р.столб.addAll(р.мост);
            р.мост.clear();
            return;
        }
        if (под.equals(последний)) {
            // It steps back onto the previous bridge block, or onto the pillar top when only one
            // bridge block is left. The +1.0 puts the feet on top of it.
            class_2338 назад = р.мост.size() >= 2 ? р.мост.get(р.мост.size() - 2)
                    : р.столб.isEmpty() ? null : р.столб.get(р.столб.size() - 1);
            if (назад == null) {
                р.столб.addAll(р.мост);
                р.мост.clear();
                return;
            }
            шагнуть(who, мир, new class_243(назад.method_10263() + 0.5, назад.method_10264() + 1.0,
                    назад.method_10260() + 0.5), true);
            return;
        }
        // Only once the entity is off the last block is that block chopped.
        class_2680 s = мир.method_8320(последний);
        if (s.method_26215() || удар(who, мир, последний, s)) {
            р.мост.remove(р.мост.size() - 1);
            рублю = null;
        }
    }

    /** До какого тика разбирать остаток столба с земли; -1 — не разбираю. */
    private long остатокДо = -1;
    /** Где встать у низа остатка столба. */
    private class_2338 уОстатка;
    /** Куда сейчас смотрит: точка или сущность. */
    private Object взгляд;
    private Request.Шаг взглядШаг;
    static final double ГЛЯДИТ_НА_ПОДХОДЕ = 32.0;
    static final double СМОТРЕТЬ_НА_ДЕРЕВО = 5.0;
    static final double ДЕРЕВО_ВПЕРЕДИ = 60.0;
    static final int ЗАРАНЕЕ_ОСТАЛОСЬ = 3;
    static final double ВЫШЕ = 1.0;
    static final long ЖДАТЬ_СПУСКА = 1200L;
    static final long ПОПРОБОВАТЬ_СНОВА = 400L;
    private boolean вверхБросал;
    private boolean сказалОтдаю;
    private class_243 тыГдеБросил;
    static final double ТЫ_НЕ_УБЕЖАЛ = 3.0;
    static final long БРОСИТЬ_НЕ_РАНЬШЕ = 20;
    static final long БРОСИТЬ_НЕ_ПОЗЖЕ = 40;
    private long броситьНеРаньше;
    private long броситьНеПозже;
    private long дойтиВ;
    static final double БРОСИТЬ_ОТСЮДА = 5.0;

    /**
     * Разобрать с земли остаток столба, если сбили с него; true — разбирать больше нечего.
     */
    private boolean разобратьСЗемли(BoryaEntity who, class_3218 мир, Request р) {
        // Blocks already broken by anything else are dropped first, so an emptied pillar ends at
        // once.
        р.столб.removeIf(б -> мир.method_8320(б).method_26215());
        if (р.столб.isEmpty()) {
            остатокДо = -1;
            уОстатка = null;
            return true;
        }
        if (остатокДо < 0) {
            // The 400-tick deadline is set once per cleanup and cleared whenever the cleanup ends.
            остатокДо = мир.method_8510() + 400L;
            McFriend.LOGGER.info("Боря: дрова — сбили со столба, разберу остаток с земли ({} бл)",
                    р.столб.size());
        }
        // Что достаю с места — ломаю, начиная снизу.
        class_2338 цель = достать(who, р.столб);
        if (цель != null) {
            // It stops only the trip this task started, so it can swing from where it stands.
            if (trip >= 0 && who.trip() == trip) {
                who.stop();
                trip = -1;
            }
            net.minecraft.class_2680 s = мир.method_8320(цель);
            if (удар(who, мир, цель, s)) р.столб.remove(цель);
            return false;
        }
        // Не достаю — иду встать рядом с нижним блоком.
        if (уОстатка == null) {
            // The standing spot is computed once and cached in `уОстатка`.
            class_2338 низ = р.столб.stream().min(java.util.Comparator.comparingInt(class_2382::method_10264)).orElseThrow();
            уОстатка = рядомСНизом(мир, низ, who);
        }
        boolean дошёл = уОстатка != null && подойти(who, уОстатка, 0.6);
        // It gives up when there is no standing spot, when the deadline has passed, or when it has
        // arrived and still reaches nothing.
        if (уОстатка == null || мир.method_8510() > остатокДо || дошёл) {
        } else return false;
        // Время вышло или дошёл, а достать нечем — оставляю остаток.
        McFriend.LOGGER.info("Боря: дрова — остаток столба не достать, оставляю {} бл",
                р.столб.size());
        р.столб.clear();
        остатокДо = -1;
        уОстатка = null;
        return true;
    }

    /**
     * Нижний из блоков, до которых дотянуться с места (до 4.5 от глаз).
     */
    private class_2338 достать(BoryaEntity who, java.util.List<class_2338> что) {
        class_243 глаза = who.method_33571();
        // Measures from the eyes to the block centre, keeps those within 4.5, and returns the
        // lowest. It returns null when none are in reach.
        return что.stream().filter(б -> глаза.method_1022(class_243.method_24953(б)) <= 4.5)
                .min(java.util.Comparator.comparingInt(class_2382::method_10264))
                .orElse(null);
    }

    /**
     * Ближайшее место рядом с нижним блоком, где можно стоять.
     */
    private static class_2338 рядомСНизом(class_3218 мир, class_2338 низ, BoryaEntity who) {
        int рост = (int) Math.ceil(who.method_17682());
        class_2338 лучшее = null;
        double ближе = Double.MAX_VALUE;
        // Checks 12 candidates: four horizontal neighbours, each at dy -1, 0 and +1. It keeps the
        // one nearest by squared distance to the entity's block.
        for (class_2350 к : class_2350.class_2353.field_11062)
            for (int dy = -1; dy <= 1; dy++) {
                class_2338 ноги = низ.method_10093(к).method_10086(dy);
                if (можноСтоять(мир, ноги, рост)) {
                    double d = ноги.method_10262(who.method_24515());
                    if (d < ближе) {
                        лучшее = ноги.method_10062();
                        ближе = d;
                    }
                }
            }
        return лучшее;
    }

    // ─── Взгляд ───

    private void смотреть(BoryaEntity who, class_243 куда) {
        Gaze.глазами(who, куда);
        взгляд = куда;
    }

    private void смотретьНа(BoryaEntity who, class_1297 кто) {
        Gaze.глазами(who, кто);
        взгляд = кто;
    }

    private void отпуститьВзгляд(BoryaEntity who) {
        if (взгляд != null) {
            Gaze.отпустить(who, взгляд);
            взгляд = null;
        }
    }

    private void глядетьНаПодходе(BoryaEntity who, class_3222 ты) {
        // It looks at the player only within `ГЛЯДИТ_НА_ПОДХОДЕ`, with line of sight, and with
        // `Gaze.вбокДо` below `ДЕРЕВО_ВПЕРЕДИ`. Otherwise it releases any held gaze.
        if (ты.method_5739(who) <= ГЛЯДИТ_НА_ПОДХОДЕ && who.method_6057(ты)
                && Gaze.вбокДо(who, ты.method_33571()) < ДЕРЕВО_ВПЕРЕДИ)
            смотретьНа(who, ты);
        else отпуститьВзгляд(who);
    }
}
