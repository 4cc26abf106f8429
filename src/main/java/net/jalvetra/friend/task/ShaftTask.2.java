/*
 * Drives the entity's own shaft work one tick at a time: patching floor cells its own mining
 * knocked out, mining ore and crediting it to the current Shaft.Trek quota by depth band, and
 * digging plain rock. Breaking is spread over many calls: бить and копнуть pick the target and
 * tool, удар advances the shared progress fields бью, сделано and взмах, and only after удар
 * reports completion do they remove the block and collect drops. новыйУдар must run whenever the
 * target changes, which both callers ensure by comparing it with бью. кончитьДобычу ends a vein
 * session and resets the route fields so the next step plans again.
 */
package net.jalvetra.friend.task;
import java.util.Map;
import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.move.Breaking;
import net.jalvetra.friend.move.Terrain;
import net.jalvetra.friend.skills.MineProgress;
import net.minecraft.class_1268;
import net.minecraft.class_1304;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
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
import net.minecraft.class_3481;

public final class ShaftTask implements Task {
    private String что = "";
    private class_2338 иду;
    private int неДошёл;
    private VeinMining добыча;
    private MiningTask2.Vein добычаЖила;
    private int добычаБыло;
    private class_2338 бью;
    private double сделано;
    private int взмах;
    /**
     * -2 is also the value кончитьДобычу restores when a vein session ends.
     */
    private int осмотрелНа = -2;
    /**
     * копнуть counts пустых only while this is 0 or more.
     */
    private int наЭтаже = -1;
    private class_2338 осмотрелТут;
    private int пустых;

    /**
     * Tick (field_6012) when the current floor repair began; -1 means no repair is timed.
     */
    private int полС = -1;
    /**
     * Starts far in the past so the 8-tick gap between placements never holds back the first one.
     */
    private int полСтавилВ = -1073741824;
    /**
     * Counts hard blocks dug on a damageable tool, so the tool loses durability on every fourth.
     */
    private int камней;

    /** Заделывает пол, выбитый по своему ходу; true — пока этим занят. */
    private boolean чинитьПол(BoryaEntity who, class_3218 мир, Shaft ш) {
        MiningTask2 к = who.кирка();
        if (к.полВыбит.isEmpty()) {
            полС = -1;
            return false;
        }
        // Cells whose block now reports a solid upward side are taken as covered and dropped,
        // whoever filled them.
        к.полВыбит.removeIf(п1 -> мир.method_8320(п1).method_26206(мир, п1, class_2350.field_11036));
        if (к.полВыбит.isEmpty()) {
            полС = -1;
            return false;
        }
        // The timer starts on the first call that finds open holes and is cleared whenever the set
        // empties or the repair is dropped.
        if (полС < 0) {
            полС = who.field_6012;
            McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u0441\u0432\u043e\u044f \u0448\u0430\u0445\u0442\u0430 \u2014 \u0447\u0438\u043d\u044e \u043f\u043e\u043b \u0441\u0432\u043e\u0435\u0433\u043e \u0445\u043e\u0434\u0430: \u0432\u044b\u0431\u0438\u0442\u043e {} \u0431\u043b, \u044f \u0432 {}",
                    к.полВыбит.size(), who.method_24515().method_23854());
        }
        // After 1200 ticks (the 60 passed to the log) the remaining holes are forgotten rather
        // than retried forever.
        if (who.field_6012 - полС > 1200) {
            McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u0441\u0432\u043e\u044f \u0448\u0430\u0445\u0442\u0430 \u2014 \u043f\u043e\u043b \u0441\u0432\u043e\u0435\u0433\u043e \u0445\u043e\u0434\u0430 \u0437\u0430 {} \u0441 \u043d\u0435 \u043f\u043e\u0447\u0438\u043d\u0438\u043b, \u043e\u0441\u0442\u0430\u0432\u043b\u044f\u044e: {} \u0431\u043b, \u044f \u0432 {}",
                    60, к.полВыбит.size(), who.method_24515().method_23854());
            к.полВыбит.clear();
            полС = -1;
            стоять(who);
            return false;
        }
        что = "\u0447\u0438\u043d\u0438\u0442 \u0441\u0432\u043e\u0439 \u0445\u043e\u0434";
        дело(who);
        class_2338 я = MiningTask2.гдеСтоит(мир, who);
        // Placement is tried only while on the ground, on a shaft spot, and not standing over one
        // of the holes.
        if (who.method_24828() && ш.место(я) && !к.полВыбит.contains(я.method_10074())) {
            class_243 глаза = who.method_33571();
            for (class_2338 п : к.полВыбит) {
                // Distance is squared from the eyes to the nearest point of the cell; 20.25 is 4.5
                // squared, so a hole 4 blocks away is in reach and one 5 away is not.
                class_238 клетка = new class_238(п);
                // Дотягиваюсь до дыры и сам в ней не стою.
                if (!(клетка.method_49271(глаза) > 20.25) && !who.method_5829().method_994(клетка)) {
                    стоять(who);
                    // At most one block every 8 ticks; returning true keeps the task busy while it
                    // waits.
                    if (who.field_6012 - полСтавилВ < 8) {
                        return true;
                    }
                    class_2680 там = мир.method_8320(п);
                    // Only a cell with no fluid that Track.пусто accepts is filled; anything else
                    // is dropped from the set below without placing.
                    if (там.method_26227().method_15769() && Track.пусто(мир, п, там)) {
                        // Failing to place abandons the whole repair, not just this hole.
                        if (!Burrow.поставить(who, мир, п)) {
                            McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u0441\u0432\u043e\u044f \u0448\u0430\u0445\u0442\u0430 \u2014 \u0432\u044b\u0431\u0438\u0442\u044b\u0439 \u043f\u043e\u043b \u0432 {} \u043d\u0435\u0447\u0435\u043c \u0437\u0430\u0434\u0435\u043b\u0430\u0442\u044c, \u043e\u0441\u0442\u0430\u0432\u043b\u044f\u044e {} \u0431\u043b",
                                    п.method_23854(), к.полВыбит.size());
                            к.полВыбит.clear();
                            полС = -1;
                            return false;
                        }
                        полСтавилВ = who.field_6012;
                        к.полВыбит.remove(п);
                        McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u0441\u0432\u043e\u044f \u0448\u0430\u0445\u0442\u0430 \u2014 \u043f\u043e\u0441\u0442\u0430\u0432\u0438\u043b \u0431\u043b\u043e\u043a \u043d\u0430 \u043c\u0435\u0441\u0442\u043e \u0432\u044b\u0431\u0438\u0442\u043e\u0433\u043e \u043f\u043e\u043b\u0430 \u0432 {}, \u043e\u0441\u0442\u0430\u043b\u043e\u0441\u044c {}; \u044f \u0432 {}",
                                п.method_23854(), к.полВыбит.size(), я.method_23854());
                        return true;
                    }
                    McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u0441\u0432\u043e\u044f \u0448\u0430\u0445\u0442\u0430 \u2014 \u0432\u044b\u0431\u0438\u0442\u044b\u0439 \u043f\u043e\u043b \u0432 {} \u043d\u0435 \u043f\u043e\u0441\u0442\u0430\u0432\u0438\u0442\u044c: \u0442\u0430\u043c {}",
                            п.method_23854(), там.method_26204());
                    к.полВыбит.remove(п);
                    return true;
                }
            }
        }
        // No hole is reachable from here, so walk to the best spot uДыры finds; null means none
        // exists and the repair is dropped.
        class_2338 место = уДыры(who, мир, ш, к.полВыбит);
        if (место == null) {
            McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u0441\u0432\u043e\u044f \u0448\u0430\u0445\u0442\u0430 \u2014 \u043a \u0432\u044b\u0431\u0438\u0442\u043e\u043c\u0443 \u043f\u043e\u043b\u0443 \u043d\u0435 \u043f\u043e\u0434\u043e\u0439\u0442\u0438, \u043e\u0441\u0442\u0430\u0432\u043b\u044f\u044e: {} \u0431\u043b, \u044f \u0432 {}",
                    к.полВыбит.size(), я.method_23854());
            к.полВыбит.clear();
            полС = -1;
            return false;
        }
        идти(who, место, false);
        return true;
    }

    /** Ближайшее место в шахте, откуда рукой достать до одной из дыр в полу. */
    private static class_2338 уДыры(BoryaEntity who, class_3218 мир, Shaft ш,
            Set<class_2338> дыры) {
        // Scans a box around each hole, 4 blocks out in x and z, 3 down and 4 up. A spot must lie
        // in the shaft, not sit above another hole and not be the hole itself. It must also be
        // standable for the entity's height, with the eyes there within squared 16 (4 blocks) of
        // the hole cell. The 4-block limit is tighter than the 4.5 used when placing, so arriving
        // leaves the hole in reach. The spot nearest the current position wins; on ties the first
        // one found is kept.
        class_2338 лучшая = null;
        double лучше = Double.MAX_VALUE;
        double рука = 16.0;
        class_2338 я = who.method_24515();
        for (class_2338 п : дыры) {
            for (class_2338 к : class_2338.method_10097(п.method_10069(-4, -3, -4), п.method_10069(4, 4, 4))) {
                if (ш.место(к) && !дыры.contains(к.method_10074()) && !к.equals(п)) {
                    double д = к.method_10262(я);
                    if (!(д >= лучше)
                            && !(new class_238(п).method_49271(MiningTask2.глазаВ(who, к)) > рука)
                            && Terrain.standable(мир, к, who.method_17682())) {
                        лучше = д;
                        // The iterated position is made immutable before it is kept past the loop.
                        лучшая = к.method_10062();
                    }
                }
            }
        }
        return лучшая;
    }

    /**
     * True when any block of the vein lies within squared 256, i.e. 16 blocks, of от; an empty
     * vein gives false.
     */
    private static boolean рядом(MiningTask2.Vein жила, class_2338 от) {
        for (class_2338 б : жила.блоки) {
            if (б.method_10262(от) <= 256.0) {
                return true;
            }
        }
        return false;
    }

    /**
     * No-op when no session runs. With a reason and a vein still on the pickaxe, the pickaxe
     * abandons it first.
     */
    private void кончитьДобычу(BoryaEntity who, class_3218 мир,
            Shaft.Trek п, String почему) {
        if (добыча == null) {
            return;
        }
        MiningTask2 к = who.кирка();
        // The vein is captured before добычаЖила is cleared, because the report below still needs
        // it.
        MiningTask2.Vein жила = добычаЖила;
        if (почему != null && к.жила != null) {
            к.бросить(мир, почему);
        }
        добыча.end(who);
        добыча = null;
        добычаЖила = null;
        if (жила != null) {
            // The amount taken is the vein's добыто minus the baseline добычаБыло saved when the
            // session began.
            int[] счёт = MiningTask2.осталосьОткрыто(мир, who, жила);
            McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u0441\u0432\u043e\u044f \u0448\u0430\u0445\u0442\u0430 \u2014 \u0441 \u0436\u0438\u043b\u043e\u0439 \u0432\u0441\u0451 ({}): \u0432\u0437\u044f\u043b {} \u0438\u0437 {} \u0431\u043b, \u043e\u0441\u0442\u0430\u043b\u043e\u0441\u044c {}, \u043e\u0442\u043a\u0440\u044b\u0442\u044b\u0445 {} (\u0443 \u043b\u0430\u0432\u044b \u0438\u043b\u0438 \u0432\u043e\u0434\u044b {}){}; \u0432 \u0441\u0447\u0451\u0442\u0435 \u043f\u043e\u0445\u043e\u0434\u0430 {} \u0438\u0437 {}",
                    жила.какая.метка,
                    жила.добыто - добычаБыло,
                    жила.блоки.size(), счёт[0],
                    счёт[1], счёт[2],
                    почему == null ? "" : " (" + почему + ")", п.всего(),
                    п.норма);
            if (счёт[1] > 0) {
                // Не больше дюжины открытых остатков в журнал.
                int разобрано = 0;
                for (class_2338 б : жила.блоки) {
                    if (разобрано >= 12) {
                        break;
                    }
                    if (MiningTask2.рудаЛи(мир, б, жила.какая)
                            && MiningTask2.открыт(мир, б)) {
                        разобрано++;
                        McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u0441\u0432\u043e\u044f \u0448\u0430\u0445\u0442\u0430 \u2014 \u043e\u0441\u0442\u0430\u043b\u0441\u044f \u043e\u0442\u043a\u0440\u044b\u0442\u044b\u0439 \u0431\u043b\u043e\u043a: {} \u0432 {}; \u044f \u0432 {}: {}",
                                жила.какая.метка, б.method_23854(),
                                who.method_24515().method_23854(),
                                MiningTask2.почемуОстался(мир, who, б));
                    }
                }
            }
        }
        // The route fields are reset so the next tick plans its walk and survey again.
        иду = null;
        неДошёл = 0;
        осмотрелНа = -2;
        осмотрелТут = null;
    }

    /**
     * Credits an ore mined outside бить to the current trek; with no trek nothing is recorded. The
     * band comes from the block's height, and the log shows it 1-based (пояс + 1).
     */
    static void вСчётПохода(BoryaEntity who, class_2338 б,
            Underground.Ore какая) {
        Shaft.Trek п = who.свояШахта().поход();
        if (п == null) {
            return;
        }
        int пояс = Shaft.пояс(б.method_10264());
        boolean вСчёт = п.вСчёт(пояс, какая);
        // Ore the trek does not count for that band is still logged, only marked as beyond quota.
        if (вСчёт) {
            п.выкопал(пояс, какая);
        }
        McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u0441\u0432\u043e\u044f \u0448\u0430\u0445\u0442\u0430 \u2014 \u0432\u044b\u043a\u043e\u043f\u0430\u043b {} \u0432 {} (\u043f\u043e\u044f\u0441 {}: {} \u0438\u0437 {}{}); \u0432\u0441\u0435\u0433\u043e {} \u0438\u0437 {}",
                какая.метка, б.method_23854(), пояс + 1,
                п.добыто[пояс], п.доля[пояс],
                вСчёт ? "" : ", \u0441\u0432\u0435\u0440\u0445 \u0441\u0447\u0451\u0442\u0430",
                п.всего(), п.норма);
    }

    /**
     * Mines one ore block over many calls; on the call that finishes it, extra luck drops,
     * durability, item gains and trek quota are all settled.
     */
    private void бить(BoryaEntity who, class_3218 мир,
            Shaft.Trek п, class_2338 б, class_2680 s) {
        if (!б.equals(бью)) {
            новыйУдар(who, мир, б);
            MiningTask2 к = who.кирка();
            // The flag is set only around the tool choice and cleared right after, so it affects
            // that choice alone.
            к.другойКиркой = MiningTask2.хозяйкинаНеБерёт(who, s);
            who.инструментДля(s);
            к.другойКиркой = false;
        }
        class_1799 кирка = who.method_6047();
        // A held item unsuited to this block drops the target; the next call starts a fresh
        // strike.
        if (!кирка.method_7951(s)) {
            бью = null;
            return;
        }
        // The full-bag check runs only before the first hit (сделано is 0); if nothing could be
        // thrown out, the trek is marked abandoned.
        if (сделано == 0.0 && BagKeeper.забит(who)
                && BagKeeper.выкинуть(who).method_7960()) {
            п.бросил = "\u043c\u0435\u0448\u043e\u043a \u043f\u043e\u043b\u043e\u043d";
            return;
        }
        if (!удар(who, мир, б, s)) {
            return;
        }
        // Ore items held before the break, compared after pickup to find what this block yielded.
        Map<class_1792, Integer> было = MiningTask2.рудноеУНего(who);
        class_243 середина = class_243.method_24953(б);
        int удача = MineProgress.удача();
        // С удачей руда иногда выпадает второй раз.
        if (удача > 0
                && who.method_59922().method_43058() < VeinMining.УДАЧА[удача]) {
            // The extra drops are computed with an empty tool stack and dropped at the block.
            for (class_1799 вещь : class_2248.method_9609(s, мир, б, null, who, class_1799.field_8037)) {
                class_2248.method_9577(мир, б, вещь);
            }
            мир.method_14199(class_2398.field_11211, середина.field_1352, середина.field_1351,
                    середина.field_1350, 14, 0.45, 0.45, 0.45, 0.0);
        }
        мир.method_8651(б, true, who);
        who.подобрать(б);
        if (кирка.method_7963()) {
            кирка.method_7970(1, who, class_1304.field_6173);
        }
        // Only positive gains are credited: 3 of an item before and 5 after reports 2 to the
        // pickaxe.
        for (Map.Entry<class_1792, Integer> е : MiningTask2.рудноеУНего(who).entrySet()) {
            int сколько = е.getValue() - было.getOrDefault(е.getKey(), 0);
            if (сколько > 0) {
                who.кирка().добыл(е.getKey(), сколько);
            }
        }
        Underground.Ore какая = Underground.руда(s);
        int пояс = Shaft.пояс(б.method_10264());
        boolean вСчёт = п.вСчёт(пояс, какая);
        // A counted ore also resets the count of plain blocks dug since the last useful find.
        if (вСчёт) {
            п.выкопал(пояс, какая);
            пустых = 0;
        }
        // Experience is added even when the ore is beyond quota.
        MineProgress.добавитьОпыт(VeinMining.вес(какая));
        McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u0441\u0432\u043e\u044f \u0448\u0430\u0445\u0442\u0430 \u2014 \u0432\u044b\u043a\u043e\u043f\u0430\u043b {} \u0432 {} (\u043f\u043e\u044f\u0441 {}: {} \u0438\u0437 {}{}); \u0432\u0441\u0435\u0433\u043e {} \u0438\u0437 {}",
                какая.метка, б.method_23854(), пояс + 1,
                п.добыто[пояс], п.доля[пояс],
                вСчёт ? "" : ", \u0441\u0432\u0435\u0440\u0445 \u0441\u0447\u0451\u0442\u0430",
                п.всего(), п.норма);
    }

    /**
     * Digs one plain block over many calls. Drops are kept only for building blocks while fewer
     * than 128 are held and the bag is not full.
     */
    private void копнуть(BoryaEntity who, class_3218 мир, class_2338 где, class_2680 s) {
        if (!где.equals(бью)) {
            новыйУдар(who, мир, где);
            who.инструментДля(s);
        }
        // Hardness is read before the break, while the block is still there.
        float твёрдость = s.method_26214(мир, где);
        if (!удар(who, мир, где, s)) {
            return;
        }
        if (наЭтаже >= 0) {
            пустых++;
        }
        boolean взять = блокДляСтройки(s) && Burrow.блоков(who) < 128
                && !BagKeeper.забит(who);
        мир.method_8651(где, взять, who);
        if (взять) {
            who.подобрать(где);
        }
        // Пустая порода тупит инструмент лишь на каждом четвёртом блоке.
        class_1799 чем = who.method_6047();
        // The counter advances only for hard blocks on a damageable tool, so the 4th, 8th and
        // later such blocks cost 1 durability.
        if (твёрдость > 0.0F && чем.method_7963() && ++камней % 4 == 0) {
            чем.method_7970(1, who, class_1304.field_6173);
        }
    }

    /**
     * Blocks worth keeping from plain digging for later building, chosen by one tag and a few
     * specific blocks.
     */
    private static boolean блокДляСтройки(class_2680 s) {
        return s.method_26164(class_3481.field_25806) || s.method_27852(class_2246.field_10445)
                || s.method_27852(class_2246.field_29031) || s.method_27852(class_2246.field_10566)
                || s.method_27852(class_2246.field_10219) || s.method_27852(class_2246.field_10253);
    }

    /**
     * Clears the crack overlay left on the previous target (progress -1), then starts progress and
     * the swing count from zero.
     */
    private void новыйУдар(BoryaEntity who, class_3218 мир, class_2338 где) {
        if (бью != null) {
            мир.method_8517(who.method_5628(), бью, -1);
        }
        бью = где.method_10062();
        сделано = 0.0;
        взмах = 0;
    }

    /** Один тик копания; true — когда блок доломан. */
    private boolean удар(BoryaEntity who, class_3218 мир, class_2338 где, class_2680 s) {
        class_243 середина = class_243.method_24953(где);
        Gaze.глазами(who, середина);
        who.копаетДелом();
        // Swing, sound and particles fire on calls 0, 6, 12 and so on, not every tick.
        if (взмах++ % 6 == 0) {
            who.method_6104(class_1268.field_5808);
            class_2498 звук = s.method_26231();
            мир.method_8396(null, где, звук.method_10596(), class_3419.field_15245,
                    (звук.method_10597() + 1.0F) / 8.0F, звук.method_10599() * 0.5F);
            мир.method_14199(new class_2388(class_2398.field_11217, s), середина.field_1352,
                    середина.field_1351, середина.field_1350, 6, 0.3, 0.3, 0.3, 0.02);
        }
        double тиков = Math.max(1.0, Breaking.ticksКакНаЗемле(мир, где, s, who));
        сделано += 1.0 / тиков;
        мир.method_8517(who.method_5628(), где, Math.min(9, (int) (сделано * 10.0)));
        if (сделано < 1.0) {
            return false;
        }
        // On completion the overlay is cleared and progress reset, so the next target starts
        // clean.
        мир.method_8517(who.method_5628(), где, -1);
        бью = null;
        сделано = 0.0;
        дело(who);
        return true;
    }
}
