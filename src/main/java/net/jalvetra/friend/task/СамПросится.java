/*
 * Decides whether the companion asks on its own to go mining by day or to train fighting by night,
 * using one coin flip per day number for each. пораВШахту and пораДраться run cheap gates, then
 * the flip, then the situational checks. The ask then moves through начал, попросился and ответ,
 * промолчал or неОтветил, or through the night-side counterparts. tick stamps shared mine days and
 * shared fights, which block the next ask for that day and the following one. save and load keep
 * the flips and stamps but drop the in-progress ask flags.
 */
package net.jalvetra.friend.task;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.diary.Where;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.entity.FirstVisitData;
import net.jalvetra.friend.meter.Tiredness;
import net.jalvetra.friend.skills.FightProgress;
import net.jalvetra.friend.skills.MineProgress;
import net.jalvetra.friend.skills.OpenSkills;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.jalvetra.friend.wheel.Wheel;
import net.minecraft.class_124;
import net.minecraft.class_1301;
import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Боря сам просится: днём — в шахту, ночью — тренироваться драться. На каждый день
 * и на каждую ночь он бросает свой жребий и по нему решает, проситься ли.
 */
public final class СамПросится {

    /** Дальше — «ты в стороне», и сам не зовёт. */
    static final double РЯДОМ = 16;

    /** С какого времени дня зовёт в шахту. */
    static final long ДЕНЬ_С = 1000L;
    /** До какого времени дня зовёт в шахту. */
    static final long ДЕНЬ_ДО = 11000L;

    /** На стенде тестов жребий всегда «нет». */
    private static final boolean НА_СТЕНДЕ = System.getProperty("fabric-api.gametest") != null;

    /** Столько тактов после появления он ни о чём не просится. */
    static final int ТОЛЬКО_ПОЯВИЛСЯ = 40;

    // --- В ШАХТУ ДНЁМ --------------------------------------------------------

    /** Жребий шахты на текущий день. */
    private long деньЖребия = -1;
    /** Бросил ли он жребий «да»: проситься сегодня в шахту. */
    private boolean хочетВШахту;
    /** Просится ли прямо сейчас. */
    private boolean просится;
    /** Ждёт ли ответа — колесо открыто. */
    private boolean ждётОтвета;
    /** С какого такта он ждёт. */
    private long ждётОтветаС = -1;
    /** В какой день он последний раз был в шахте с тобой. */
    private long деньВШахте = -1;

    // --- НА СТРАЖЕ НОЧЬЮ -----------------------------------------------------

    /** Так близко ты был, пока он ночью дрался, — значит, дрались вместе. */
    static final double ДРАЛИСЬ_РЯДОМ = 32;

    /** Жребий драки на текущую ночь. */
    private long ночьЖребия = -1;
    /** Бросил ли он жребий «да» — просится сегодня ночью драться. */
    private boolean хочетДраться;
    /** Просится ли прямо сейчас. */
    private boolean проситсяДраться;
    /** В какую ночь он попросился. */
    private long ночьПросьбы = -1;
    /** В какую ночь они последний раз дрались. */
    private long ночьДраки = -1;

    // --- ОПОВЕЩЕНИЯ -----------------------------------------------------------

    /** Всего вариантов фразы — чтобы два раза подряд не повторяться. */
    static final int ОПОВЕЩЕНИЙ = 6;

    /** Сколько раз писал в чат. */
    private int оповещений;

    /** Какой вариант писал последним. */
    private String оповещение = "";

    /**
     * Counts chat notices since construction; it is not saved, so it restarts at zero after a
     * load.
     */
    public int оповещений() {
        return оповещений;
    }

    /**
     * Translation key of the last notice, empty until the first one is sent.
     */
    public String оповещение() {
        return оповещение;
    }

    /**
     * Пишет игроку в чат о своей просьбе. Вариант фразы выбирает наугад, но не тот же,
     * что в прошлый раз.
     */
    void оповестить(BoryaEntity who, class_1657 ты, String какое) {
        // Non-player targets return before any change, so neither the counter nor the last key
        // moves.
        if (!(ты instanceof class_3222 игрок)) return;
        // Вариант — любой, кроме прошлого: два раза подряд одной фразой он не пишет.
        int n = 1 + who.method_59922().method_43048(ОПОВЕЩЕНИЙ);
        // The comparison includes какое, so two different kinds of ask never block each other's
        // variant.
        if (("mcfriend.ask." + какое + "." + n).equals(оповещение)) {
            // Shifts to the next variant and wraps around: 3 becomes 4, and 6 becomes 6 % 6 + 1 =
            // 1, so the result stays in 1..6.
            n = n % ОПОВЕЩЕНИЙ + 1;
        }
        оповещение = "mcfriend.ask." + какое + "." + n;
        оповещений++;
        // Клавишу колеса подставляет привязка клавиш, а не готовый текст.
        игрок.method_7353(class_2561.method_43469(оповещение, class_2561.method_43472("key.mcfriend.wheel"))
                .method_27692(class_124.field_1060), false);
        McFriend.LOGGER.info("Боря: оповещение тебе в чат — {}", оповещение);
    }

    /**
     * Both the day side and the night side key their state by this number, for example 50000 /
     * 24000 = 2.
     */
    static long день(class_3218 мир) {
        return мир.method_8532() / 24000L;
    }

    /** Отмечает день в шахте вместе и ночную драку, если ты был рядом. */
    void tick(BoryaEntity who, boolean вместеВШахте) {
        // Outside the checked world type, nothing is stamped.
        if (!(who.method_37908() instanceof class_3218 мир)) return;
        if (вместеВШахте) {
            // Stamping today makes пораВШахту refuse today and tomorrow.
            деньВШахте = день(мир);
        }
        // A shared fight is counted once per day number: at night, while the current task is
        // Fight, with a living matching entity within 32 blocks.
        if (Sleep.ночь(мир) && who.tasks().current() instanceof Fight && ночьДраки != день(мир)
                && who.method_37908().method_8604(who.method_23317(), who.method_23318(), who.method_23321(),
                        ДРАЛИСЬ_РЯДОМ, кто -> class_1301.field_6155.test(кто) && кто.method_5805()) != null) {
            // This stamp makes пораДраться refuse this night and the next one.
            ночьДраки = день(мир);
            McFriend.LOGGER.info("Боря: ночью дерусь, а ты рядом — дрались вместе: этой и следующей ночью тренироваться не прошусь");
        }
    }

    public boolean проситсяДраться() {
        return проситсяДраться;
    }

    /**
     * The night counterpart of пораВШахту, with the same shape but fewer conditions: no first-days
     * rule, no time window and no rain check.
     */
    boolean пораДраться(BoryaEntity who) {
        if (!(who.method_37908() instanceof class_3218 мир)) return false;
        // Только что появился — не спрашиваем сразу.
        if (who.field_6012 < ТОЛЬКО_ПОЯВИЛСЯ) return false;
        if (!OpenSkills.бой()) return false;
        if (FightProgress.взят("м3")) return false;
        if (!Sleep.ночь(мир)) return false;

        long ночь = день(мир);

        // Жребий один на ночь.
        if (ночьЖребия != ночь) {
            ночьЖребия = ночь;
            // The flip is consumed as soon as the cheap gates pass, even if later checks fail, and
            // it is not re-rolled until the day number changes.
            хочетДраться = !НА_СТЕНДЕ && who.method_59922().method_43056();
            McFriend.LOGGER.info("Боря: жребий ночи {} — тренироваться драться {}", ночь, хочетДраться ? "попрошусь" : "не попрошусь");
        }
        if (!хочетДраться) return false;
        // Дрались этой или прошлой ночью — не просится.
        if (ночьДраки >= 0 && ночьДраки >= ночь - 1) return false;

        // A hunger meter value below 5.0 blocks the ask, as do sleeping, orders, busy tasks, mine
        // locks and an open wheel.
        if (who.method_6113() || who.вОбмороке() || who.погиб() || who.ordered()
                || !безДела(who) || who.meters().value("сытость") < 5.0
                || Tiredness.устал(who) || who.шахта().нельзяЗаТобой()
                || who.шахта().заперта() || Wheel.ждётОтвета(who)) {
            return false;
        }
        class_1657 ты = тыРядом(who);
        // Needs an awake player within РЯДОМ, and neither that player nor the companion may be
        // underground.
        return ты != null && !Where.подЗемлёй(мир, who.method_24515()) && !Where.подЗемлёй(мир, ты.method_24515());
    }

    /** Начал проситься ночью. */
    void началНочью() {
        проситсяДраться = true;
    }

    /** Попросился — этой ночью больше не просится. */
    void попросилсяНочью(BoryaEntity who) {
        // Clearing хочетДраться keeps пораДраться false for the rest of this day number.
        проситсяДраться = false;
        хочетДраться = false;
        if (who.method_37908() instanceof class_3218 мир) {
            // ночьПросьбы is what тренировочнаяНочь and хотелДраться test.
            ночьПросьбы = день(мир);
        }
    }

    /** Не попросился — этой ночью больше не просится. */
    void неПопросилсяНочью(BoryaEntity who, String почему) {
        проситсяДраться = false;
        // Unlike попросилсяНочью, ночьПросьбы is not stamped, so тренировочнаяНочь stays false.
        хочетДраться = false;
        McFriend.LOGGER.info("Боря: шёл проситься тренироваться — {}: этой ночью не прошусь", почему);
    }

    /** Сбрасывает просьбу — жребий ночи остаётся, и при случае попросится снова. */
    void проситьНочьюСнова() {
        // хочетДраться is kept, so a later пораДраться in the same night can ask again.
        проситсяДраться = false;
    }

    /** Попросился ли он этой ночью, и идёт ли ещё ночь. */
    public boolean тренировочнаяНочь(BoryaEntity who) {
        // -1 means no ask has been recorded.
        if (ночьПросьбы < 0) return false;
        if (!(who.method_37908() instanceof class_3218 мир)) return false;
        return ночьПросьбы == день(мир) && Sleep.ночь(мир);
    }

    /** Попросился этой ночью, а вместе ещё не дрались. */
    public boolean хотелДраться(BoryaEntity who) {
        // If he asked on night 10 and they fought on night 10, this returns false.
        return тренировочнаяНочь(who) && ночьДраки != ночьПросьбы;
    }

    /** Задаёт жребий этой ночи и сбрасывает ночное. */
    public void жребийНочи(BoryaEntity who, boolean выпал) {
        if (!(who.method_37908() instanceof class_3218 мир)) return;
        // Setting ночьЖребия to today stops пораДраться from re-rolling over the forced value.
        ночьЖребия = день(мир);
        хочетДраться = выпал;
        проситсяДраться = false;
        ночьПросьбы = -1;
        ночьДраки = -1;
    }

    /** Будто дрались прошлой ночью. */
    public void прошлойНочьюДрались(BoryaEntity who) {
        if (who.method_37908() instanceof class_3218 мир) {
            // Yesterday's stamp satisfies the rule in пораДраться, so tonight's ask is blocked.
            ночьДраки = день(мир) - 1;
        }
    }

    /** Дрались ли вместе этой ночью. */
    public boolean дралисьЭтойНочью(BoryaEntity who) {
        if (ночьДраки < 0) return false;
        if (!(who.method_37908() instanceof class_3218 мир)) return false;
        return ночьДраки == день(мир);
    }

    /** Сейчас ли он просится в шахту. */
    public boolean проситсяВШахту() {
        return просится;
    }

    /** Просится в шахту и ждёт ответа. */
    public boolean ждётОтветаВШахту() {
        return просится && ждётОтвета;
    }

    /** Ближайший игрок рядом, если он не спит. */
    private static class_1657 тыРядом(BoryaEntity who) {
        // Takes the nearest matching living entity within 16 blocks; if that one sleeps, the
        // result is null and no other player is tried.
        class_1657 ты = who.method_37908().method_8604(who.method_23317(), who.method_23318(), who.method_23321(),
                РЯДОМ, кто -> class_1301.field_6155.test(кто) && кто.method_5805());
        return ты != null && !ты.method_6113() ? ты : null;
    }

    /** Без дела ли — или просто стоит рядом, следуя за тобой. */
    private static boolean безДела(BoryaEntity who) {
        Task сейчас = who.tasks().current();
        // Following counts as idle only while Follow reports standing near the companion.
        return сейчас == null || сейчас instanceof NothingToDo
                || сейчас instanceof Follow за && за.стоитРядом(who);
    }

    /** Сейчас ли пора просить пойти в шахту. Жребий один на день. */
    boolean пораВШахту(BoryaEntity who) {
        // Gate order: world type, age, unlocked skill, progress, first days, daily flip, time
        // window, recent mine day, state, then a nearby player.
        if (!(who.method_37908() instanceof class_3218 мир)) return false;
        // Только что появился — не спрашиваем сразу.
        if (who.field_6012 < ТОЛЬКО_ПОЯВИЛСЯ) return false;
        if (!OpenSkills.шахта()) return false;
        if (MineProgress.взят("сам")) return false;
        // В первые дни не зовёт.
        if (FirstVisitData.первыеДни(мир)) return false;

        long сегодня = день(мир);
        if (деньЖребия != сегодня) {
            деньЖребия = сегодня;
            хочетВШахту = !НА_СТЕНДЕ && who.method_59922().method_43056();
            McFriend.LOGGER.info("Боря: жребий дня {} — в шахту сегодня {}", сегодня, хочетВШахту ? "попрошусь" : "не попрошусь");
        }
        if (!хочетВШахту) return false;

        // Зовёт только днём.
        long час = мир.method_8532() % 24000L;
        if (час < ДЕНЬ_С || час >= ДЕНЬ_ДО) return false;

        // Был в шахте сегодня или вчера — не зовёт.
        if (деньВШахте >= сегодня - 1 && деньВШахте >= 0) return false;

        // Differs from the night checks: outdoor rain blocks here, and Tiredness.шагом replaces
        // Tiredness.устал.
        if (who.method_6113() || who.вОбмороке() || who.погиб() || who.ordered()
                || !безДела(who) || who.погода().снаружиДождь()
                || who.meters().value("сытость") < 5.0
                || Tiredness.шагом(who) || who.шахта().нельзяЗаТобой()
                || who.шахта().заперта() || Wheel.ждётОтвета(who)) {
            return false;
        }
        class_1657 ты = тыРядом(who);
        return ты != null && !Where.подЗемлёй(мир, who.method_24515()) && !Where.подЗемлёй(мир, ты.method_24515());
    }

    /** Начал проситься в шахту. */
    void начал() {
        просится = true;
        // The ask has started, but no question is pending yet, so ждётОтветаВШахту stays false.
        ждётОтвета = false;
        ждётОтветаС = -1;
    }

    /** Спросил и ждёт «да/нет». */
    void попросился() {
        ждётОтвета = true;
        // Resetting the start lets ждётДолго begin counting at its next call, not at this moment.
        ждётОтветаС = -1;
    }

    /** Сбрасывает просьбу — жребий дня остаётся, и при случае попросится снова. */
    void проситьСнова() {
        просится = false;
        ждётОтвета = false;
        ждётОтветаС = -1;
    }

    /** Ждёт ли ответа 400 тактов и дольше; отсчёт идёт с первого вызова. */
    boolean ждётДолго(long сейчас) {
        if (!ждётОтвета) return false;
        // The timer starts on the first call after попросился: a first call at tick 1000 stores
        // 1000, and a call at 1400 returns true.
        if (ждётОтветаС < 0) ждётОтветаС = сейчас;
        return сейчас - ждётОтветаС >= 400L;
    }

    /** Вопрос снят — сегодня в шахту больше не просится. */
    private void кончил() {
        просится = false;
        ждётОтвета = false;
        ждётОтветаС = -1;
        // Clearing хочетВШахту ends the asking for the current day number; проситьСнова keeps it.
        хочетВШахту = false;
    }

    /**
     * Ответ пришёл. {@code true} — «Пошли»: включает «ходить за мной».
     * {@code false} — «Нет».
     */
    void ответ(BoryaEntity who, boolean пошли) {
        // Answers that arrive without a pending question are ignored, and so is a second answer,
        // because кончил clears the pending flag.
        if (!ждётОтветаВШахту()) return;
        кончил();
        if (пошли) {
            // A yes answer switches on the follow mode named by this key.
            who.flip("ходить за мной", true);
            Remark.сказать(who, Lines.ШАХТА_ДНЁМ_ПОШЛИ, null);
            McFriend.LOGGER.info("Боря: колесо — «Пошли»: «Иди за мной» включена, идём в шахту");
        } else {
            Remark.сказать(who, Lines.ШАХТА_ДНЁМ_НЕТ, null);
            McFriend.LOGGER.info("Боря: колесо — «Нет»: в шахту сегодня больше не прошусь");
        }
    }

    /** Не ответил вовремя — считается как «Нет», с той же фразой. */
    void промолчал(BoryaEntity who) {
        // Requires only просится, so this also ends an ask whose question was never put.
        if (!просится) return;
        // The line is spoken before the state is cleared; its success only affects the log text.
        boolean сказал = Remark.сказать(who, Lines.ШАХТА_ДНЁМ_НЕТ, null);
        кончил();
        // The logged 20 seconds matches the 400-tick limit in ждётДолго at 20 ticks per second.
        McFriend.LOGGER.info("Боря: просился в шахту — не ответил за {} секунд: как «Нет», {}; сегодня больше не прошусь", 20L, сказал ? "фраза, как на «Нет»" : "фразу сказать не вышло");
    }

    /** Ответа не будет по названной причине — как «Нет», молча. */
    void неОтветил(BoryaEntity who, String почему) {
        if (!просится) return;
        кончил();
        McFriend.LOGGER.info("Боря: просился в шахту — {}: как «Нет», молча; сегодня больше не прошусь", почему);
    }

    /** Задаёт жребий этого дня и сбрасывает дневное. */
    public void жребий(BoryaEntity who, boolean выпал) {
        if (!(who.method_37908() instanceof class_3218 мир)) return;
        // Pinning деньЖребия to today prevents a re-roll, and clearing деньВШахте removes the
        // recent-mine block.
        деньЖребия = день(мир);
        хочетВШахту = выпал;
        просится = false;
        ждётОтвета = false;
        ждётОтветаС = -1;
        деньВШахте = -1;
    }

    /** Будто был в шахте вчера. */
    public void вчераВШахте(BoryaEntity who) {
        if (who.method_37908() instanceof class_3218 мир) {
            // Yesterday's stamp blocks today's ask through the rule in пораВШахту.
            деньВШахте = день(мир) - 1;
        }
    }

    public boolean хочетВШахту() {
        return хочетВШахту;
    }

    /**
     * Only the flips and day stamps are stored; the asking and awaiting flags and the notice
     * counters are not.
     */
    void save(class_2487 tag) {
        tag.method_10544("СамДеньЖребия", деньЖребия);
        tag.method_10556("СамХочетВШахту", хочетВШахту);
        tag.method_10544("СамДеньВШахте", деньВШахте);
        tag.method_10544("СамНочьЖребия", ночьЖребия);
        tag.method_10556("СамХочетДраться", хочетДраться);
        tag.method_10544("СамНочьПросьбы", ночьПросьбы);
        tag.method_10544("СамНочьДраки", ночьДраки);
    }

    void load(class_2487 tag) {
        // Missing keys fall back to -1, because 0 is a real day number and would count as a stamp
        // on day 0.
        деньЖребия = tag.method_10545("СамДеньЖребия") ? tag.method_10537("СамДеньЖребия") : -1;
        хочетВШахту = tag.method_10577("СамХочетВШахту");
        деньВШахте = tag.method_10545("СамДеньВШахте") ? tag.method_10537("СамДеньВШахте") : -1;
        ночьЖребия = tag.method_10545("СамНочьЖребия") ? tag.method_10537("СамНочьЖребия") : -1;
        хочетДраться = tag.method_10577("СамХочетДраться");
        ночьПросьбы = tag.method_10545("СамНочьПросьбы") ? tag.method_10537("СамНочьПросьбы") : -1;
        ночьДраки = tag.method_10545("СамНочьДраки") ? tag.method_10537("СамНочьДраки") : -1;
        // An ask in progress at save time is dropped on load, but the kept flips let it come again
        // the same day.
        проситсяДраться = false;
        просится = false;
        ждётОтвета = false;
        ждётОтветаС = -1;
    }
}
