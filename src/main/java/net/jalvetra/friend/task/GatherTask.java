/*
 * Tracks what the companion still needs to craft tools from wood and stone, and decides when it
 * should ask for, search for or dig those materials. тик drives it: every tick it handles the
 * newest pickup, thanking the giver and bumping a change counter. Every СЧИТАТЬ ticks it
 * recomputes the craft list through ToolPlanner, refreshes the nearby-player tracking and decides
 * between digging stone and crafting beside that player. Other tasks read and set flags through
 * package-private accessors: stone and wood requests, dig count, staircase, shown place and
 * outdoor workbench. The workbench question and answer, and a pending promise to show a place,
 * coordinate with the player's reply. сохранить and прочитать persist the time bans and some
 * flags.
 */
package net.jalvetra.friend.task;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.talk.Lines;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_3218;

/**
 * Добыча дерева и камня на инструменты: что нужно сделать, когда просить,
 * когда не искать, и вопрос про верстак ({@link #вопрос} / {@link #ответ}).
 */
public final class GatherTask {
    /** Раз в сколько тактов пересчитывать, что нужно. */
    static final int СЧИТАТЬ = 20;

    /** Сколько тактов не ходить за деревом, если деревьев нет. */
    static final long НЕТ_ДЕРЕВЬЕВ = 12000;
    /** Что сейчас нужно сделать — пересчитывается в {@link #тик}. */
    private final List<ToolPlanner.CraftOrder> нужны = new ArrayList<>();
    /** До какого такта считать, что камня рядом нет. */
    private long камняНетДо = -1;
    /** Сколько тактов не искать камень, если его нет. */
    static final long НЕТ_КАМНЯ = 12_000;
    /** Попросил ли уже камень (чтобы не просить каждый такт). */
    private boolean камняПросил;
    /** Сколько камня копать самому (не меньше нуля). */
    private int копатьКамня;
    /** Стоит ли сейчас копать камень рядом со стоящим игроком. */
    private boolean камняРядом;
    /** Лесенка вниз за камнем: верх, направление и глубина. */
    private class_2338 лесенка;
    private class_2350 лесенкаКуда = class_2350.field_11043;
    private int лесенкаГлубже;
    /** Места, где камня нет. */
    final List<class_2338> безКамня = new ArrayList<>();

    /** Игрок, который стоит рядом: кто, где и с какого такта. */
    private class_1657 тыСтоишь;
    private class_243 тыГде;
    private long тыСтоишьС;
    /** Где стоял игрок, когда рядом камня не нашлось. */
    private class_243 рядомПустоГде;
    /** Последний уже разобранный подбор. */
    private BoryaEntity.Подобрал видел;
    /** До какого такта считать, что деревьев нет. */
    private long нетДеревьевДо = -1;
    /** Просил ли уже дерево (чтобы не просить каждый такт). */
    private boolean просилДерево;
    /** Верстак, поставленный на улице. */
    private class_2338 уличныйВерстак;
    /** Вопрос игроку и его ответ. */
    String вопрос = "";
    /**
     * An empty string means no answer yet; ждётТвоегоОтвета relies on isEmpty, so it must never be
     * null.
     */
    String ответ = "";
    /**
     * These values go into вопрос and ответ and are compared with equals, so callers must pass
     * exactly these strings.
     */
    public static final String ВЕРСТАК = "верстак";
    public static final String ПОКАЖУ = "покажу";
    public static final String ГДЕ_ХОЧЕШЬ = "где хочешь";
    /** Кто обещал показать место и какое место показал. */
    private UUID показывает;
    private class_2338 показано;
    private int вОкне;
    private int перемен;
    private boolean делатьРядом;
    /**
     * The same 16-block radius limits both the nearest-player search and the later distance checks
     * against that player.
     */
    private static final double ТЫ_РЯДОМ = 16.0;

    /** Камень пока не искать. */
    public boolean камняНет(class_3218 мир) {
        // The comparison is strict, so the ban ends at exactly камняНетДо; the initial -1 never
        // blocks at a non-negative time.
        return мир.method_8510() < камняНетДо;
    }

    /** Камня рядом с домом нет — не искать его ещё {@link #НЕТ_КАМНЯ} тактов. */
    public void камняНетРядом(class_3218 мир) {
        // For example, at time 5000 stone is skipped until 17000.
        камняНетДо = мир.method_8510() + НЕТ_КАМНЯ;
        McFriend.LOGGER.info("Боря: добыча — камня до 64 блоков от дома нет, не ищу до {}",
            камняНетДо);
    }

    boolean камняПросил() {
        return камняПросил;
    }

    void попросилКамень() {
        камняПросил = true;
    }

    int копатьКамня() {
        return копатьКамня;
    }

    void копатьКамня(int сколько) {
        // Negative counts clamp to zero, so копатьКамня(-3) stores 0.
        копатьКамня = Math.max(0, сколько);
    }

    boolean камняРядом() {
        return камняРядом;
    }

    /** Здесь камня не нашлось — не звать снова, пока игрок не отойдёт. */
    void камняРядомПусто() {
        // This stores the same object as тыГде, and считатьКамняРядом compares the two with ==. It
        // only allows another try once тыСтоишь records a new position, which happens after the
        // player changes or moves more than a block.
        рядомПустоГде = тыГде;
        камняРядом = false;
    }

    void камняРядомХватит() {
        камняРядом = false;
    }

    class_1657 тыСтоишь() {
        return тыСтоишь;
    }

    class_2338 лесенка() {
        return лесенка;
    }

    class_2350 лесенкаКуда() {
        return лесенкаКуда;
    }

    int лесенкаГлубже() {
        return лесенкаГлубже;
    }

    void лесенка(class_2338 верх, class_2350 куда, int глубже) {
        // A null top clears the staircase, and сохранить then writes none of its keys.
        лесенка = верх == null ? null : верх.method_10062();
        лесенкаКуда = куда;
        лесенкаГлубже = глубже;
    }

    /** Этот игрок обещал показать место и ещё не показал. */
    public boolean ждётПоказа(UUID кто) {
        // A null player never matches, and once a place is recorded the wait is over even for the
        // promising player.
        return кто != null && кто.equals(показывает) && показано == null;
    }

    public boolean показЖдёт() {
        // && binds tighter than ||, so this is true either while a promise is open or whenever the
        // workbench answer is ПОКАЖУ. The second case still holds after a place has been shown.
        return показывает != null && показано == null
            || ВЕРСТАК.equals(вопрос) && ПОКАЖУ.equals(ответ);
    }

    void ждатьПоказа(UUID кто) {
        // Any previously shown place is dropped, so ждётПоказа becomes true for the new player.
        показывает = кто;
        показано = null;
    }

    public void показал(class_2338 где) {
        показано = где.method_10062();
    }

    class_2338 показано() {
        return показано;
    }

    void показКончен() {
        показывает = null;
        показано = null;
    }

    /** Что нужно сделать — пересчитывается раз в {@link #СЧИТАТЬ} тактов. */
    public List<ToolPlanner.CraftOrder> нужны() {
        // This is the live list that тик clears and refills, not a copy, so holders see every
        // update.
        return нужны;
    }

    /** Нужные вещи — бит на каждую (см. {@link #маска}). */
    public int вещиВОкне() {
        // вОкне is refreshed every СЧИТАТЬ ticks from нужныВсегда even while gathering is off,
        // unlike нужны.
        return вОкне;
    }

    private static int маска(List<ToolPlanner.CraftOrder> вещи) {
        int маска = 0;
        // Bits are OR-ed, so duplicate orders of the same item set one bit.
        for (ToolPlanner.CraftOrder в : вещи) маска |= в.бит();
        return маска;
    }

    /** Счётчик перемен в нужном и в подарках. */
    public int перемен() {
        // It rises when the craft list changes and when a player hands over wood, stone or a tool,
        // so readers detect change by comparing with a value they kept.
        return перемен;
    }

    /** Задан вопрос про верстак. */
    public boolean ждётОтвета() {
        return ВЕРСТАК.equals(вопрос);
    }

    /** Задан вопрос про верстак, а ответа ещё нет. */
    public boolean ждётТвоегоОтвета() {
        return ВЕРСТАК.equals(вопрос) && ответ.isEmpty();
    }

    /** Записать ответ игрока: {@link #ПОКАЖУ} или {@link #ГДЕ_ХОЧЕШЬ}. */
    public void ответил(String что) {
        // An answer outside the workbench question is ignored, and a later answer overwrites an
        // earlier one.
        if (ждётОтвета()) ответ = что;
    }

    /** Нужна ли ему эта вещь. */
    public boolean просит(BoryaEntity who, class_1799 stack) {
        // Nothing is wanted while gathering is off or the list is empty.
        if (нужны.isEmpty() || !ToolPlanner.добыча()) return false;
        for (ToolPlanner.CraftOrder з : нужны) {
            // Orders whose item this stack cannot satisfy are skipped.
            if (!ToolPlanner.годна(з.вещь(), stack)) continue;
            // Деревянное годится любое, остальное — только не хуже того, что есть.
            if (з.ступень() == ToolPlanner.ToolTier.ДЕРЕВО
                || !ToolPlanner.хуже(з.вещь(), java.util.List.of(stack),
                                     з.ступень())) return true;
        }
        // Камень нужен, пока его меньше, чем на каменные вещи.
        if (ToolPlanner.камень(stack)) {
            // For example, holding 2 stone while the stone orders need 3 means the stack is still
            // wanted.
            return ToolPlanner.камняУНего(who)
                < ToolPlanner.камняНа(ToolPlanner.каменные(нужны));
        }
        // Дерево нужно, пока досок не хватает.
        return ToolPlanner.дерево(stack)
            && !ToolPlanner.хватит(ToolPlanner.вМешке(who), нужны, false);
    }

    boolean деревьевНет(class_3218 мир) {
        return мир.method_8510() < нетДеревьевДо;
    }

    /** Деревьев нет — не ходить за ними ещё {@link #НЕТ_ДЕРЕВЬЕВ} тактов. */
    public void нетДеревьев(class_3218 мир) {
        // For example, at time 5000 trees are skipped until 17000.
        нетДеревьевДо = мир.method_8510() + НЕТ_ДЕРЕВЬЕВ;
        McFriend.LOGGER.info(
            "Боря: добыча — деревьев нет, в поход не раньше {}", нетДеревьевДо);
    }

    boolean просилДерево() {
        return просилДерево;
    }

    void попросилДерево() {
        просилДерево = true;
    }

    class_2338 уличныйВерстак() {
        return уличныйВерстак;
    }

    void уличныйВерстак(class_2338 где) {
        уличныйВерстак = где == null ? null : где.method_10062();
    }

    /** Каждый такт: разобрать подобранное, раз в {@link #СЧИТАТЬ} тактов пересчитать нужное. */
    public void тик(BoryaEntity who) {
        // Everything below needs the server-side world type, so other worlds do nothing.
        if (!(who.method_37908() instanceof class_3218 мир)) return;
        List<ToolPlanner.CraftOrder> теперь =
            who.field_6012 % СЧИТАТЬ == 0 ? ToolPlanner.нужныВсегда(who) : null;
        // The mask is updated before the gathering check, so it stays current even when gathering
        // is off.
        if (теперь != null) вОкне = маска(теперь);
        // Добыча выключена — ничего не нужно и вопрос снят.
        if (!ToolPlanner.добыча()) {
            нужны.clear();
            вопрос = "";
            ответ = "";
            return;
        }

        BoryaEntity.Подобрал п = who.подобрал();
        // Pickups are compared by identity, so the same Picked object is handled only once,
        // however many ticks it stays returned.
        if (п != null && п != видел) {
            видел = п;
            подарок(who, п);
            // Only gifts from someone, and only of wood, stone or a tool kind, count as a change.
            if (п.от() != null && (ToolPlanner.дерево(п.что())
                || ToolPlanner.камень(п.что())
                || ToolPlanner.ToolKind.из(п.что()) != null)) {
                перемен++;
            }
        }

        // The remaining steps run only on recount ticks.
        if (теперь == null) return;
        // List equals compares element by element, so an identical recount neither logs nor bumps
        // the counter.
        if (!теперь.equals(нужны)) {
            McFriend.LOGGER.info("Боря: добыча — нужно {} (было {})", теперь, нужны);
            нужны.clear();
            нужны.addAll(теперь);
            перемен++;
        }
        // Once the tree ban has expired, the wood request flag resets so the next shortage can ask
        // again.
        if (!деревьевНет(мир)) просилДерево = false;
        // Камня хватает на все каменные вещи — просьба и копание сняты.
        if (ToolPlanner.каменные(нужны).isEmpty()
            || ToolPlanner.камняУНего(who)
                >= ToolPlanner.камняНа(ToolPlanner.каменные(нужны))) {
            камняПросил = false;
            копатьКамня = 0;
        }
        // Player tracking must update first because both checks read тыСтоишьС and тыГде. Crafting
        // nearby is considered only when stone digging is not chosen, so digging wins.
        тыСтоишь(мир, who);
        камняРядом = считатьКамняРядом(мир, who);
        делатьРядом = !камняРядом && считатьДелатьРядом(мир, who);
    }

    boolean делатьРядом() {
        return делатьРядом;
    }

    /** Стоит ли сделать вещи прямо здесь, рядом с игроком, за которым он идёт. */
    private boolean считатьДелатьРядом(class_3218 мир, BoryaEntity who) {
        // Crafting beside the player applies only when no home is set.
        if (who.дом().дом() != null) return false;
        if (нужны.isEmpty() || тыСтоишь == null) return false;
        // The player must have stood still for at least 60 ticks.
        if (мир.method_8510() - тыСтоишьС < 60) return false;
        if (who.ordered() || who.method_6113() || who.method_5799()
            || who.вОбмороке() || who.злится()) return false;
        if (who.method_5739(тыСтоишь) > ТЫ_РЯДОМ) return false;
        if (!(who.tasks().current() instanceof Follow за) || !за.стоитРядом(who)) return false;

        List<ToolPlanner.CraftOrder> делать = ToolPlanner.сделаетИз(
            who, мир, нужны, ToolPlanner.камняУНего(who));
        // Без верстака в мешке или рядом нужны доски и на него.
        boolean верстак = ToolPlanner.верстакВМешке(who)
            || ToolPlanner.верстакРядом(мир, who.method_24515()) != null;
        // Without a workbench in the bag or nearby, хватит gets true as its third argument, so the
        // plank count must also cover one.
        return !делать.isEmpty() && ToolPlanner.хватит(ToolPlanner.вМешке(who), делать, !верстак);
    }

    /** Запомнить ближнего игрока и с какого такта он стоит на месте. */
    private void тыСтоишь(class_3218 мир, BoryaEntity who) {
        class_1657 ты = мир.method_18460(who, ТЫ_РЯДОМ);
        // No player in range, or one for which method_7325 is true, clears all tracking.
        if (ты == null || ты.method_7325()) {
            тыСтоишь = null;
            тыГде = null;
            return;
        }
        // Другой игрок или сдвинулся больше чем на блок — отсчёт заново.
        if (ты != тыСтоишь || тыГде == null || ты.method_19538().method_1022(тыГде) > 1) {
            тыСтоишь = ты;
            тыГде = ты.method_19538();
            тыСтоишьС = мир.method_8510();
        }
    }

    /** Стоит ли сейчас копать камень рядом со стоящим игроком. */
    private boolean считатьКамняРядом(class_3218 мир, BoryaEntity who) {
        if (who.дом().дом() != null) return false;
        if (тыСтоишь == null) return false;
        if (мир.method_8510() - тыСтоишьС < 60) return false;
        // На этом месте уже не нашлось — ждём, пока игрок отойдёт.
        if (тыГде == рядомПустоГде) return false;
        if (who.запасБлоков().отпущен()) return false;
        if (who.ordered() || who.method_6113() || who.method_5799()
            || who.вОбмороке() || who.злится()) return false;
        if (who.method_5739(тыСтоишь) > ТЫ_РЯДОМ) return false;
        if (Кирка.ступеньКирки() < 1 || !who.естьКирка()) return false;
        // Только днём, пока игрок не лёг, не уставшим и не под дождём.
        if (!BlockStock.днём(мир) || Sleep.тыЛёг(мир, who)) return false;
        if (who.meters().value("энергия") < 5.0) return false;
        // If it is raining at the block above the standing player, digging is skipped.
        if (мир.method_8419() && мир.method_8520(тыСтоишь.method_24515().method_10084())) return false;
        // Занятого другим делом не отвлекаем.
        Task дело = who.tasks().current();
        // Digging is allowed only when idle, already digging stone, or following a player who is
        // standing nearby.
        if (дело != null && !(дело instanceof NothingToDo)
            && !(дело instanceof StoneDigTask)
            && (!(дело instanceof Follow за) || !за.стоитРядом(who))) return false;
        // It digs only while some orders still wait for stone beyond what it carries.
        return !ToolPlanner.ждутКамня(нужны, ToolPlanner.камняУНего(who)).isEmpty();
    }

    /** Поблагодарить за камень или дерево, если их не хватало. */
    private void подарок(BoryaEntity who, BoryaEntity.Подобрал п) {
        // Items found without a giver, or received when nothing is needed, get no thanks.
        if (п.от() == null || нужны.isEmpty()) return;
        if (ToolPlanner.камень(п.что())) {
            // The thanks depend on the earlier shortage, but the gift is logged either way.
            if (камняНеХватало(who, п, нужны)) who.ответить(Lines.КАМЕНЬ_СПАСИБО, п.от());
            McFriend.LOGGER.info("Боря: добыча — ты дал камня {} {}, у меня теперь {}",
                п.что().method_7947(), п.что().method_7909(),
                ToolPlanner.камняУНего(who));
            return;
        }
        if (!ToolPlanner.дерево(п.что())) return;
        ToolPlanner.WoodCount сейчас = ToolPlanner.вМешке(who);
        // Сколько досок было до подарка.
        int было = Math.max(0, сейчас.вДосках() - вДосках(п.что()));
        // It thanks only if the planks before the gift were fewer than the current orders need.
        if (было < ToolPlanner.досокНа(нужны, false, сейчас.палок())) {
            who.ответить(Lines.ИНСТР_СПАСИБО, п.от());
        }
        McFriend.LOGGER.info("Боря: добыча — ты дал {} {}, досок было {}",
            п.что().method_7947(), п.что().method_7909(), было);
    }

    /** Не хватало ли камня до этого подарка. */
    static boolean камняНеХватало(BoryaEntity who, BoryaEntity.Подобрал п,
                                  List<ToolPlanner.CraftOrder> нужны) {
        if (!ToolPlanner.добыча() || !ToolPlanner.камень(п.что())) return false;
        // For example, if it now holds 5 stone and the gift was 3, it held 2 before; the floor at
        // zero covers counts that no longer add up.
        int было = Math.max(0, ToolPlanner.камняУНего(who) - п.что().method_7947());
        return было < ToolPlanner.камняНа(ToolPlanner.каменные(нужны));
    }

    /** Стопка в досках: бревно — четыре доски, доска — одна. */
    private static int вДосках(class_1799 s) {
        // Any other item counts as zero planks.
        if (ToolPlanner.бревно(s)) return s.method_7947() * 4;
        return ToolPlanner.доска(s) ? s.method_7947() : 0;
    }

    /**
     * Only the bans, request flags, outdoor workbench and staircase are written. The craft list,
     * question, answer, promise and player tracking are not stored and start empty after loading.
     */
    public void сохранить(class_2487 t) {
        t.method_10544("ДеревоНетДо", нетДеревьевДо);
        t.method_10556("ДеревоПросил", просилДерево);
        // Optional keys are written only when set, and прочитать treats a missing key as null.
        if (уличныйВерстак != null) t.method_10544("ДеревоУличныйВерстак", уличныйВерстак.method_10063());
        t.method_10544("КаменьНетДо", камняНетДо);
        t.method_10556("КаменьПросил", камняПросил);
        if (лесенка != null) {
            t.method_10544("КаменьЛесенка", лесенка.method_10063());
            t.method_10569("КаменьЛесенкаКуда", лесенкаКуда.method_10161());
            t.method_10569("КаменьЛесенкаГлубже", лесенкаГлубже);
        }
    }

    /** Запреты по времени не дольше, чем от {@code сейчас}. */
    public void прочитать(class_2487 t, long сейчас) {
        // A saved deadline is capped at now plus the ban length: a saved 100000 read at time 5000
        // becomes 17000. A missing key gives -1, which means no ban.
        нетДеревьевДо = t.method_10545("ДеревоНетДо")
            ? Math.min(t.method_10537("ДеревоНетДо"), сейчас + НЕТ_ДЕРЕВЬЕВ) : -1;
        просилДерево = t.method_10577("ДеревоПросил");
        уличныйВерстак = t.method_10545("ДеревоУличныйВерстак")
            ? class_2338.method_10092(t.method_10537("ДеревоУличныйВерстак")) : null;
        камняНетДо = t.method_10545("КаменьНетДо")
            ? Math.min(t.method_10537("КаменьНетДо"), сейчас + НЕТ_КАМНЯ) : -1;
        камняПросил = t.method_10577("КаменьПросил");
        лесенка = t.method_10545("КаменьЛесенка")
            ? class_2338.method_10092(t.method_10537("КаменьЛесенка")) : null;
        лесенкаКуда = class_2350.method_10139(t.method_10550("КаменьЛесенкаКуда"));
        лесенкаГлубже = t.method_10550("КаменьЛесенкаГлубже");
    }
}
