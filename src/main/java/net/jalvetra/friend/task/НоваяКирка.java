/*
 * When the entity's pickaxe has broken and it holds none, this task places a верстак from its bag
 * nearby and crafts the first pickaxe it can afford, stone before wood, on the spot. claims
 * filters out busy, ordered, frightened or threatened states and remembers each break moment
 * already tried, so one break gets at most one attempt. begin places the block and builds a
 * Мастерская, tick drives that workshop until it reports done, and end abandons unfinished work.
 * Both finishing and interruption go through забрать, which picks the block back up within 6
 * blocks or records it as уличный otherwise.
 */
package net.jalvetra.friend.task;

import java.util.List;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;

/** Сломалась кирка — поставить верстак и сделать новую на месте. */
final class НоваяКирка implements Task, Crafter {
    /**
     * Value returned by rank(); one above ОтдаётРуду's 11.
     */
    static final int RANK = 12;
    /** Враги ближе этого — не мастерим. */
    static final double ЗЛЫЕ_РЯДОМ = 10;

    /**
     * Chosen in claims, used by begin, cleared in end so the next claim chooses afresh; null means
     * no pickaxe is affordable.
     */
    private ToolPlanner.CraftOrder какую;
    /** Куда ставили верстак — подобрать потом. */
    private class_2338 верстак;
    /**
     * Non-null only while crafting is under way, which is how tick and end tell a finished run
     * from an interrupted one.
     */
    private CraftTask мастерская;
    private boolean кончил;
    /** Момент поломки, который уже пробовали — чтобы не пробовать его снова. */
    private long пробовалЗа = Long.MIN_VALUE;

    @Override
    public String name() {
        return "делает кирку";
    }

    @Override
    public String doing() {
        // Empty string before anything is chosen; the position is appended only once begin has
        // placed the block.
        return (какую == null ? "" : какую.имя())
                + (верстак == null ? "" : ", верстак " + верстак.method_23854());
    }

    @Override
    public int rank() {
        return RANK;
    }

    @Override
    public class_1799 мастерит() {
        // While the workshop runs it answers; before that, a new stack of the chosen item, or
        // class_1799.field_8037 when nothing is chosen.
        return мастерская != null
                ? мастерская.мастерит()
                : какую == null ? class_1799.field_8037
                : new class_1799(какую.предмет());
    }

    /** Первая кирка (каменная, потом деревянная), на которую хватает материала. */
    static ToolPlanner.CraftOrder какую(BoryaEntity who) {
        ToolPlanner.WoodCount д = ToolPlanner.вМешке(who);
        // Stone is tried first so it wins when both fit; a tier passes only if the recipe is
        // known, the bag's wood covers it and the held stone reaches з.камня(), else null.
        for (ToolPlanner.ToolTier с : new ToolPlanner.ToolTier[] {
            ToolPlanner.ToolTier.КАМЕНЬ, ToolPlanner.ToolTier.ДЕРЕВО
        }) {
            ToolPlanner.CraftOrder з = new ToolPlanner.CraftOrder(ToolPlanner.ToolKind.КИРКА, с);
            if (ToolPlanner.умеет(з.вещь(), с)
                    && ToolPlanner.хватит(д, List.of(з), false)
                    && ToolPlanner.камняУНего(who) >= з.камня()) {
                return з;
            }
        }
        return null;
    }

    @Override
    public boolean claims(BoryaEntity who) {
        // begin and tick repeat this check because the world can change between calls.
        if (!(who.method_37908() instanceof class_3218)) {
            return false;
        }
        if (!ToolPlanner.наборНужен() || who.естьКирка()) {
            return false;
        }
        // Занят собой — не мастерим.
        if (who.method_6113() || who.method_5799() || who.вОбмороке()) {
            return false;
        }
        // Есть приказ — не мастерим.
        if (who.ordered()) {
            return false;
        }
        // Каждую поломку пробуем только один раз.
        long когда = who.кирка().сломаласьВ;
        // A negative сломаласьВ means no break is recorded; equal to пробовалЗа means this break
        // was already tried by a failed claim or by begin.
        if (когда < 0 || когда == пробовалЗа) {
            return false;
        }
        // Боится — не мастерим.
        if (who.tasks().current() instanceof Fear) {
            return false;
        }
        // Враг рядом — не мастерим.
        if (who.враги().рядом(who, ЗЛЫЕ_РЯДОМ)) {
            return false;
        }
        // The assignment inside the condition is how какую gets set for begin.
        if (ToolPlanner.верстакВМешке(who) && (какую = какую(who)) != null) {
            return true;
        }
        // Reached only when no верстак is in the bag or no tier is affordable; marking the break
        // stops this claim and its log line from repeating until the next break.
        пробовалЗа = когда;
        McFriend.LOGGER.info("Боря: кирка сломалась — новую на месте сделать не из чего (верстак {}, палок {}, досок {}, камня {})",
                ToolPlanner.верстакВМешке(who), ToolPlanner.вМешке(who).палок(),
                ToolPlanner.вМешке(who).вДосках(), ToolPlanner.камняУНего(who));
        return false;
    }

    @Override
    public void begin(BoryaEntity who) {
        кончил = false;
        мастерская = null;
        верстак = null;
        // Recording the break here too keeps claims from taking the same break again after this
        // run, whatever its outcome.
        пробовалЗа = who.кирка().сломаласьВ;

        if (!(who.method_37908() instanceof class_3218 world) || какую == null) {
            кончил = true;
            return;
        }
        // Halts current movement before placing the block.
        who.stop();

        class_2338 где = ToolPlanner.гдеПоставить(world, who, who.method_24515());
        if (где == null || !ToolPlanner.поставитьВерстак(who, world, где)) {
            McFriend.LOGGER.info("Боря: кирка сломалась — верстак поставить негде, новую на месте не делаю");
            кончил = true;
            return;
        }
        верстак = где;
        мастерская = new CraftTask(где, List.of(какую));
        мастерская.безФразы = true;
        // Сказать вслух, только если ты рядом.
        if (ToolPlanner.тыРядом(who) != null) {
            Remark.сказать(who, Lines.КАМЕНЬ_КИРКА_ТУТ, this);
        }
        McFriend.LOGGER.info("Боря: кирка сломалась — ставлю верстак {} и делаю {} на месте",
                где.method_23854(), какую.имя());
    }

    @Override
    public void tick(BoryaEntity who) {
        if (!(who.method_37908() instanceof class_3218 world) || кончил || мастерская == null) {
            кончил = true;
            return;
        }
        // тик returns true only once the workshop has finished; until then the task keeps running.
        if (!мастерская.тик(who, world, this)) {
            return;
        }
        McFriend.LOGGER.info("Боря: кирка — на месте сделал {}{}", мастерская.сделал,
                мастерская.почему.isEmpty() ? "" : ", " + мастерская.почему);
        // Cleared before end runs so a finished workshop is not passed to бросить.
        мастерская = null;
        забрать(who, world);
        кончил = true;
    }

    @Override
    public boolean done(BoryaEntity who) {
        return кончил;
    }

    @Override
    public void end(BoryaEntity who) {
        // Still set means tick never saw the workshop finish.
        if (мастерская != null) {
            // Прервали — бросаем мастерскую.
            мастерская.бросить(who);
            мастерская = null;
        }
        if (who.method_37908() instanceof class_3218 world) {
            забрать(who, world);
        }
        // В следующий раз выбрать заново.
        какую = null;
    }

    /** Подобрать поставленный верстак, если он в пределах 6 блоков;
     *  иначе запомнить его как уличный. */
    private void забрать(BoryaEntity who, class_3218 world) {
        // Only acts if the block at that spot is still field_9980; otherwise the position is
        // simply forgotten.
        if (верстак != null && world.method_8320(верстак).method_27852(class_2246.field_9980)) {
            // Squared distance against 36, so 6 blocks without a square root.
            if (верстак.method_19770(who.method_19538()) <= 6 * 6) {
                Gaze.глазами(who, class_243.method_24953(верстак));
                ToolPlanner.забратьВерстак(who, world, верстак);
            } else {
                who.запасДерева().уличныйВерстак(верстак);
            }
        }
        // Cleared in every case, so the second call from end after tick does nothing.
        верстак = null;
    }
}
