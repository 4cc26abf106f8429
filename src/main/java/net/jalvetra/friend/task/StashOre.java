/*
 * Moves spare ore from the entity's bag into containers at its own home, visiting up to СУНДУКОВ
 * of them per run. claims() runs the costly container search at most every СМОТРЕТЬ_КАЖДЫЕ ticks
 * and keeps the result in решено. begin() moves that result into сундук. tick() then runs a small
 * step machine: step 0 walks and opens, step 1 deposits, step 2 closes and moves on, with 10-tick
 * pauses set by паузаДо. нести() is recomputed at every check, so ore that IronPlanner holds back
 * for the entity is never deposited. end() closes any container still open and restarts the search
 * timer.
 */
package net.jalvetra.friend.task;

import java.util.LinkedHashMap;
import java.util.Map;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.box.Box;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.home.BoryaBed;
import net.jalvetra.friend.home.HomeMemory;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2614;
import net.minecraft.class_3218;
import net.minecraft.class_3532;

/**
 * У своего дома кладёт лишнюю руду из мешка в сундуки дома.
 */

public final class StashOre implements Task {

    static final int RANK = 1;
    /**
     * Ticks between searches in claims(). A failed search pushes смотрелВ into the future: failing
     * at tick 1000 sets it to 1200, so the next search runs at 1240.
     */
    static final int СМОТРЕТЬ_КАЖДЫЕ = 40;
    static final int НЕТ_СУНДУКА = 200;
    /**
     * Maximum distance from the entity to a container, compared squared (4096).
     */
    static final double ДАЛЬ = 64;
    /**
     * Ticks allowed to reach one container, counted from с, before the whole run ends.
     */
    static final int ДОЙТИ = 1_200;
    static final int У_СУНДУКА = 10;
    /**
     * Container limit per run; begin() already counts the first container.
     */
    static final int СУНДУКОВ = 4;

    /**
     * Starts far in the past so the first claims() always searches. Halving keeps t - смотрелВ
     * from overflowing.
     */
    private long смотрелВ = Long.MIN_VALUE / 2;
    /**
     * Result of the last search. claims() reports it until the next search, and begin() consumes
     * it.
     */
    private class_2338 решено;

    private boolean кончил;
    private class_2338 сундук;
    /**
     * The container this task opened, so закрыть closes it exactly once.
     */
    private class_2338 открыт;
    private int шаг;
    private long паузаДо;
    private long с;
    /**
     * Id of the walk this task started; -1 when none.
     */
    private int trip = -1;
    /**
     * Когда в последний раз посылали к текущему сундуку — шлём раз в секунду, а не каждый тик.
     */
    private int послалВ = Integer.MIN_VALUE / 2;
    /**
     * Сколько сундуков уже обслужено за заход.
     */
    private int сундуков;
    private int положено;

    @Override
    public String name() {
        return "кладёт руду в сундук";
    }

    @Override
    public String doing() {
        return сундук == null ? "" : "сундук " + сундук.method_23854();
    }

    @Override
    public int rank() {
        return RANK;
    }

    @Override
    public boolean claims(BoryaEntity who) {
        // While running, the task keeps its claim until it finishes and skips every entry check
        // below.
        if (who.tasks().current() == this) return !кончил;
        if (!Кирка.умеет() || who.ordered() || who.method_6113() || who.method_5799()
                || who.вОбмороке()) return false;
        if (!(who.method_37908() instanceof class_3218 мир)) return false;
        Task сейчас = who.tasks().current();
        // Only takes over from idle tasks; any other current task blocks it.
        if (сейчас != null && !(сейчас instanceof NothingToDo) && !(сейчас instanceof HomeIdle)) {
            return false;
        }
        long t = мир.method_8510();
        // Between searches the previous answer is reused, so the scan runs at most once per
        // СМОТРЕТЬ_КАЖДЫЕ ticks.
        if (t - смотрелВ < СМОТРЕТЬ_КАЖДЫЕ) return решено != null;
        смотрелВ = t;
        решено = null;

        if (who.дом().дом() == null || !who.запасБлоков().уСвоегоДома(who)) return false;
        if (нести(who).isEmpty()) return false;
        решено = сундук(who, мир);
        if (решено == null) смотрелВ = t + НЕТ_СУНДУКА;
        return решено != null;
    }

    /**
     * Руда, которую стоит нести: рудное из мешка сверх того, что положено держать при себе.
     */
    static Map<class_1792, Integer> нести(BoryaEntity who) {
        // LinkedHashMap keeps bag slot order for the map and the log.
        Map<class_1792, Integer> есть = new LinkedHashMap<>();
        class_1263 мешок = who.bag();
        for (int i = 0; i < мешок.method_5439(); i++) {
            class_1799 s = мешок.method_5438(i);
            if (Cave.рудное(s)) {
                // Counts are summed per item across all slots; for example, stacks of 40 and 20
                // give 60.
                есть.merge(s.method_7909(), s.method_7947(), Integer::sum);
            }
        }
        // Subtracts what подЗемлёй().твоей returns for each item. With 60 held and 20 returned, 40
        // remain; items at zero or below are then dropped.
        есть.replaceAll((что, n) -> n - who.подЗемлёй().твоей(что));
        есть.values().removeIf(n -> n <= 0);

        // The map is handed to IronPlanner.оставитьСебе before being returned; claims, сундук and
        // положить all work from this result.
        IronPlanner.оставитьСебе(who, есть);
        return есть;
    }

    /**
     * Сундук у дома для руды: не в ловушке, в доме и с местом под руду.
     * Из подходящих берёт самый родственный по {@link #род}, среди равных — ближний.
     */
    static class_2338 сундук(BoryaEntity who, class_3218 мир) {
        HomeMemory.Home дом = who.дом().дом();
        if (дом == null) return null;
        // Gives up when the entity is more than 88 blocks from the home point horizontally, before
        // scanning anything.
        if (Math.hypot(who.method_23317() - дом.x(), who.method_23321() - дом.z()) > 88) return null;
        Map<class_1792, Integer> руда = нести(who);
        if (руда.isEmpty()) return null;

        // The scan box is 49 by 49 blocks around the floored home centre, from one below низ to
        // one above верх.
        int cx = class_3532.method_15357(дом.x());
        int cz = class_3532.method_15357(дом.z());
        class_2338 лучший = null;
        int лучшийРод = Integer.MAX_VALUE;
        // Starts at 64 squared, matching the ДАЛЬ limit.
        double ближе = 64 * 64;
        for (class_2338 p : class_2338.method_10094(cx - 24, дом.низ() - 1, cz - 24,
                cx + 24, дом.верх() + 1, cz + 24)) {
            // Each candidate must pass these checks in order: method_8477, a class_2281 block, not
            // trapped, inside the home, within ДАЛЬ, and room for some of the ore.
            if (!мир.method_8477(p)) continue;
            if (!(мир.method_8320(p).method_26204() instanceof class_2281)) continue;
            if (Box.trapped(мир, p)) continue;
            if (!BoryaBed.вДоме(дом, p)) continue;
            double d = who.method_5707(class_243.method_24953(p));
            if (d > ДАЛЬ * ДАЛЬ) continue;
            class_1263 ящик = Box.at(мир, p);
            if (ящик == null || !местоЕсть(ящик, руда)) continue;
            int род = род(ящик, руда);
            // Lower род wins; on equal род the nearer one wins. For example, род 1 at squared
            // distance 9 beats род 2 at squared distance 4.
            if (род < лучшийРод || род == лучшийРод && d < ближе) {
                лучший = p.method_10062();
                лучшийРод = род;
                ближе = d;
            }
        }
        return лучший;
    }

    /** Насколько ящик подходит под руду: 0 — такая руда уже лежит, 1 — лежит другая руда, 2 — руды нет. */
    static int род(class_1263 ящик, Map<class_1792, Integer> руда) {
        // Returns 0 at the first matching item. Otherwise any other ore-like item lowers the
        // default 2 to 1, so a container with no ore scores 2.
        int род = 2;
        for (int i = 0; i < ящик.method_5439(); i++) {
            class_1799 s = ящик.method_5438(i);
            if (s.method_7960()) continue;
            if (руда.containsKey(s.method_7909())) return 0;
            if (Cave.рудное(s)) род = 1;
        }
        return род;
    }

    /** Лезет ли туда хоть что-то из {@link #нести}: пустой слот или докладываемый стак. */
    static boolean местоЕсть(class_1263 ящик, Map<class_1792, Integer> руда) {
        for (int i = 0; i < ящик.method_5439(); i++) {
            class_1799 s = ящик.method_5438(i);
            // Any empty slot qualifies. A filled slot qualifies only for an item in руда that is
            // below its max stack size.
            if (s.method_7960()) return true;
            if (руда.containsKey(s.method_7909()) && s.method_7947() < s.method_7914()) return true;
        }
        return false;
    }

    @Override
    public void begin(BoryaEntity who) {
        // If claims() found nothing, the task is already finished.
        кончил = решено == null;
        сундук = решено;
        решено = null;
        шаг = 0;
        с = who.method_37908().method_8510();
        trip = -1;
        послалВ = Integer.MIN_VALUE / 2;
        // The first container counts, so at most СУНДУКОВ (4) are visited per run.
        сундуков = 1;
        положено = 0;
        if (!кончил) {
            McFriend.LOGGER.info("Боря: дома — несу руду в сундук {}: {}", сундук.method_23854(), нести(who));
        }
    }

    @Override
    public void tick(BoryaEntity who) {
        if (кончил || !(who.method_37908() instanceof class_3218 мир)) return;
        long сейчас = мир.method_8510();

        // Сундука на месте нет — ищем другой.
        if (сундук == null || !(мир.method_8320(сундук).method_26204() instanceof class_2281)) {
            дальше(who, мир);
            return;
        }

        if (шаг == 0) {
            double dx = who.method_23317() - (сундук.method_10263() + 0.5);
            double dz = who.method_23321() - (сундук.method_10260() + 0.5);
            // Arrival means within 1.8 horizontally of the block centre and less than 2.5
            // vertically.
            if (Math.hypot(dx, dz) > 1.8 || Math.abs(who.method_23318() - сундук.method_10264()) >= 2.5) {
                // Ends the run after 1200 ticks without arriving. с is reset for each new
                // container in дальше.
                if (сейчас - с > ДОЙТИ) {
                    McFriend.LOGGER.info("Боря: дома — до сундука {} с рудой не дошёл", сундук.method_23854());
                    кончил = true;
                    return;
                }
                // Раз в секунду, а не каждый тик.
                if (who.field_6012 - послалВ >= 20) {
                    послалВ = who.field_6012;
                    // trip is recorded only when sendTo succeeds, so стоп never cancels a walk
                    // started elsewhere.
                    if (who.sendTo(сундук)) trip = who.trip();
                }
                return;
            }

            // On arrival: stop this task's walk, open the container, then wait 10 ticks before
            // depositing.
            стоп(who);
            Box.open(мир, сундук);
            открыт = сундук;
            Gaze.глазами(who, class_243.method_24953(сундук));
            шаг = 1;
            паузаДо = сейчас + У_СУНДУКА;
            return;
        }

        // Keeps facing the container on every tick through both pauses.
        Gaze.глазами(who, class_243.method_24953(сундук));
        if (сейчас < паузаДо) return;

        if (шаг == 1) {
            // Себе нужное уже отделено в нести(who) — тут только класть.
            class_1263 ящик = Box.at(мир, сундук);
            // If the container can't be read, nothing moves, but the step sequence still
            // continues.
            int n = ящик == null ? 0 : положить(who, ящик);
            положено += n;
            McFriend.LOGGER.info("Боря: дома — положил руду в сундук {}: {} шт.", сундук.method_23854(), n);
            who.method_6104(class_1268.field_5808);
            шаг = 2;
            паузаДо = сейчас + У_СУНДУКА;
            return;
        }

        // Step 2, after the second 10-tick pause: close the container and move on.
        закрыть(мир);
        дальше(who, мир);
    }

    /** Этот сундук отслужил: идёт к другому или заканчивает. */
    private void дальше(BoryaEntity who, class_3218 мир) {
        закрыть(мир);
        // Continues only while under the container limit and while ore is still left to carry. A
        // search that returns the same container ends the run instead of revisiting it.
        if (сундуков < СУНДУКОВ && !нести(who).isEmpty()) {
            class_2338 другой = сундук(who, мир);
            if (другой != null && !другой.equals(сундук)) {
                сундук = другой;
                сундуков++;
                шаг = 0;
                с = мир.method_8510();
                послалВ = Integer.MIN_VALUE / 2;
                return;
            }
        }
        кончил = true;
    }

    /** Кладёт руду из списка нести(who) в сундук. Возвращает сколько положил. */
    static int положить(BoryaEntity who, class_1263 ящик) {
        // The allowance per item shrinks as stacks go in, so ore spread over slots never exceeds
        // it. With an allowance of 40 and two slots of 32, the first moves 32 and the second moves
        // 8.
        Map<class_1792, Integer> нести = нести(who);
        class_1263 мешок = who.bag();
        int положил = 0;
        for (int i = 0; i < мешок.method_5439(); i++) {
            class_1799 s = мешок.method_5438(i);
            Integer можно = s.method_7960() ? null : нести.get(s.method_7909());
            if (можно == null || можно <= 0) continue;
            int сколько = Math.min(можно, s.method_7947());
            // A separate stack of сколько items is offered, so the bag slot only changes by what
            // actually fit.
            class_1799 кладу = s.method_46651(сколько);
            class_1792 что = кладу.method_7909();
            // Возвращает непоместившийся остаток.
            class_1799 не = class_2614.method_11260(мешок, ящик, кладу, class_2350.field_11036);
            // Only the part that fit is taken from the slot, reported to кирка().отдал and
            // counted.
            int легло = сколько - не.method_7947();
            if (легло > 0) {
                s.method_7934(легло);
                // An emptied slot is set to class_1799.field_8037.
                мешок.method_5447(i, s.method_7960() ? class_1799.field_8037 : s);
                нести.put(что, можно - легло);
                who.кирка().отдал(что, легло);
                положил += легло;
            }
        }
        // Both inventories are marked changed, even when nothing moved.
        ящик.method_5431();
        мешок.method_5431();
        return положил;
    }

    private void стоп(BoryaEntity who) {
        // Stops movement only if the current trip is still the one this task started.
        if (trip >= 0 && who.trip() == trip) who.stop();
        trip = -1;
    }

    private void закрыть(class_3218 мир) {
        if (открыт != null) {
            Box.close(мир, открыт);
            открыт = null;
        }
    }

    @Override
    public boolean done(BoryaEntity who) {
        return кончил;
    }

    @Override
    public void end(BoryaEntity who) {
        стоп(who);
        if (who.method_37908() instanceof class_3218 мир) закрыть(мир);
        сундук = null;
        // Restarting смотрелВ here makes the next search wait СМОТРЕТЬ_КАЖДЫЕ ticks after the run
        // ends.
        смотрелВ = who.method_37908().method_8510();
    }
}
