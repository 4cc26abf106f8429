/*
 * Runs Borya's hunger every tick, outside the task queue. It notices food handed over, sets how
 * fast satiety drains, tracks when hunger starts and ends, announces once when food cannot be
 * reached, and wounds him when satiety is empty. It also holds the state HungerTask reads and
 * writes through package methods: request cooldowns, the player whose answer is awaited, the "give
 * me a bite?" exchange, and how long he waited alone. Only four fields survive save and load.
 */
package net.jalvetra.friend.task;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.food.Food;
import net.jalvetra.friend.meter.Meter;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Голод Бори — не задача, а то, что тикает всегда: сытость, просьбы о еде, еда из рук и ожидание игрока.
 * Сама еда — в {@link HungerTask}.
 */
public final class HungerTracker {
    /**
     * Просить еду не чаще, в тиках.
     */
    static final long ПРОСИТ_НЕ_ЧАЩЕ = 20 * 60 * 5;
    /**
     * Сколько тиков голодным без игрока, чтобы потом сказать, что ждал.
     */
    static final long ЖДАЛ_ДОЛЬШЕ = 20 * 60 * 2;
    /**
     * Тег: ждать недолго.
     */
    public static final String ЖДАЛ_БЫСТРО = "голод_ждал_быстро";
    /**
     * With the ЖДАЛ_БЫСТРО tag he needs 400 ticks alone instead of 2400.
     */
    static final long ЖДАЛ_БЫСТРО_ТИКОВ = 20 * 20;
    /**
     * Тег: просить чаще.
     */
    public static final String ПРОСИТ_БЫСТРО = "голод_просит_быстро";
    /**
     * Evaluates to 500 ticks, used instead of 6000 when the ПРОСИТ_БЫСТРО tag is present.
     */
    static final long ПРОСИТ_БЫСТРО_ТИКОВ = (long) (1000 * 0.5);
    /**
     * -1 means he has not asked since the last reset or load.
     */
    private long просилВ = -1;
    private long безТебяС = -1;
    private boolean ждалТебя;
    public static final double СОВСЕМ = 2.0;
    private boolean сообщил;
    static final int ТЕРЯЕТ_КАЖДЫЕ = 4 * 20;
    private boolean голоден;
    private boolean сразуПросит;
    /** Теги: без обхода; без жребия на просьбу сразу. */
    public static final String БЕЗ_ОБХОДА = "голод_без_обхода";
    public static final String БЕЗ_ЖРЕБИЯ = "голод_без_жребия";

private boolean ушёлСКнопки;
private boolean поелСКнопки;
private long обошёлВ = -1;
static final long ОБХОД_НЕ_ЧАЩЕ = 20L * 60 * 5;
static final double ПОЕЛ_РЯДОМ = 8.0;
private boolean некуда;
/** Чьего ответа ждёт и ответили ли «нет». */
private UUID ждётОт;
private boolean ответилНет;
/** Кто спросил «дашь откусить?» и когда. */
private UUID кусочекОт;
/**
 * Starts at half of Long.MIN_VALUE so that сейчас - кусочекВ cannot overflow. It also makes
 * можноКусочек true and кусочекЖдёт false from the start.
 */
private long кусочекВ = Long.MIN_VALUE / 2;
/** Что дали на «дашь откусить?». */
private BoryaEntity.Подобрал кусочекДали;
static final long КУСОЧЕК_ЖДЁТ = 20L * 30;
static final long КУСОЧЕК_НЕ_ЧАЩЕ = 20L * 60;

/** До какого времени подобранное уже разобрано. */
private long виделДо = Long.MIN_VALUE;
static final double ПОЛОСКА = 10.0;

public void tick(BoryaEntity who) {
    if (!(who.method_37908() instanceof class_3218 мир)) return;

    // новое подобранное — не дали ли еду из рук
    BoryaEntity.Подобрал подобрал = who.подобрал();
    // The mark jumps to the time of подобрал(), so entries stamped at or before it are never
    // reconsidered.
    if (подобрал != null && подобрал.когда() > виделДо) {
        List<BoryaEntity.Подобрал> новое = new ArrayList<>();
        for (BoryaEntity.Подобрал п : who.подобрано()) if (п.когда() > виделДо) новое.add(п);
        виделДо = подобрал.когда();
        дали(who, новое, мир.method_8510());
    }

    double сыт = who.meters().value("сытость");
    // во сне сытость падает вдвое медленнее
    Meter сытость = who.meters().get("сытость");
    if (сытость != null) сытость.speed(who.method_6113() ? 0.5 : 1.0);

    if (сыт < 5.0) {
        if (!голоден) {
            голоден = true;
            // On the tick hunger starts, there is a 1 in 10 roll to ask at once; the БЕЗ_ЖРЕБИЯ
            // tag turns the roll off.
            сразуПросит = !who.method_5752().contains(БЕЗ_ЖРЕБИЯ)
                    && who.method_59922().method_43048(10) == 0;
            поелСКнопки = false;
        }
        if (who.field_6012 % 20 == 0) безТебя(who, мир);
    } else {
        // Being fed ends the hunger episode: the roll, the visit cooldown, the "nowhere to get
        // food" flag and the waiting clock all reset.
        голоден = false;
        сразуПросит = false;
        обошёлВ = -1;
        некуда = false;
        безТебяС = -1;
        ждалТебя = false;
    }
    // совсем голоден и еды не достать — один раз пишет в чат
    if (сыт >= СОВСЕМ) сообщил = false;
    else if (!сообщил && некуда && !who.погиб() && HungerTask.выбрать(who, сыт).method_7960()
            && !(who.tasks().current() instanceof HungerTask)) {
        сообщил = true;
        McFriend.LOGGER.info("Боря: голоден, сытость {}, еды не достать — в чат",
                String.format(Locale.ROOT, "%.1f", сыт));
        for (class_3222 ты : мир.method_8503().method_3760().method_14571())
            ты.method_7353(class_2561.method_43471("mcfriend.hungry").method_27692(class_124.field_1061), false);
    }
    // без еды теряет здоровье, но не до смерти
    if (сыт <= 0 && who.method_5805() && !who.погиб() && !who.method_6113()
            && who.method_6032() > 1F && who.field_6012 % ТЕРЯЕТ_КАЖДЫЕ == 0) {
        // The damage is never more than health minus 1. At 1.5 health he takes 0.5, and the check
        // above then stops any further loss.
        who.method_5643(who.method_48923().method_48825(), Math.min(1F, who.method_6032() - 1F));
    }

    // поел, ходя за игроком, — скажет, когда увидит его рядом
    if (поелСКнопки && !(who.tasks().current() instanceof HungerTask)) {
        // The pending remark is dropped if following is switched off. Otherwise it waits for a
        // visible, live, non-spectator player within ПОЕЛ_РЯДОМ.
        if (!who.switched("ходить за мной")) поелСКнопки = false;
        else {
            class_1657 ты = мир.method_8604(who.method_23317(), who.method_23318(), who.method_23321(),
                    ПОЕЛ_РЯДОМ, кто -> !кто.method_7325() && кто.method_5805());
            if (ты != null && who.method_6057(ты)) { поелСКнопки = false; Remark.сказать(who, Lines.ЕДА_ПОЕЛ, null); }
        }
    }
}

// Еда из рук одного игрока без просьбы: кусочек на «дашь откусить?» или отзыв по тому, сколько еды было.
private void дали(BoryaEntity who, List<BoryaEntity.Подобрал> новое, long сейчас) {
    class_1657 от = null;
    List<BoryaEntity.Подобрал> еда = new ArrayList<>();
    for (BoryaEntity.Подобрал п : новое) {
        if (п.от() == null || п.от().method_7325()) continue;
        if (!HungerTask.можноИзРук(п.что())) continue;
        // Only the first eligible giver counts; items from other players in the same batch are
        // skipped.
        if (от != null && п.от() != от) continue;
        // рыба на «сколько дашь рыбы» — не еда
        if (who.рыба().дело(п)) {
            McFriend.LOGGER.info("Боря: {} — рыба в минуту после «сколько дашь рыбы», про еду молчу",
                    п.что().method_7964().getString());
            continue;
        }
        от = п.от();
        еда.add(п);
    }
    if (еда.isEmpty()) return;
    // Gifts are ignored while an answer is awaited or while HungerTask is asking, since that
    // exchange handles them.
    if (ждётОт != null) return;
    if (who.tasks().current() instanceof HungerTask поесть && поесть.просит()) return;
    // Only the first item's time is compared with the bite request. A match within 600 ticks
    // stores that item for взятьКусочек and clears the request.
    if (кусочекОт != null && кусочекОт.equals(от.method_5667()) && еда.get(0).когда() - кусочекВ <= КУСОЧЕК_ЖДЁТ) {
        кусочекОт = null;
        кусочекДали = еда.get(0);
        McFriend.LOGGER.info("Боря: ты дал {} на «дашь откусить?» — съем сразу и спасибо",
                еда.get(0).что().method_7964().getString());
        return;
    }
    StringBuilder что = new StringBuilder();
    double прибыло = 0;
    for (BoryaEntity.Подобрал п : еда) {
        что.append(что.isEmpty() ? "" : ", ").append(п.что().method_7947()).append(' ').append(п.что().method_7964().getString());
        // Only food he may eat himself counts toward прибыло: restores × stack size.
        if (HungerTask.можноСамому(п.что())) прибыло += Food.restores(п.что()) * п.что().method_7947();
    }
    if (who.злится() || who.method_6113() || who.вОбмороке() || Foe.рядомОпасно(who)) {
        McFriend.LOGGER.info("Боря: ты дал {} без просьбы — не до того, молча", что);
        return;
    }
    // Stock before the gift. If запас gives 25 and the gift brought 20, было is 5, so he thanks;
    // 30 or more gets the "already plenty" line, and anything between gets silence.
    double было = HungerTask.запас(who) - прибыло;
    if (было < 10.0) who.ответить(Lines.ЕДА_БЕЗ_ПРОСЬБЫ, от);
    else if (было >= 30.0) who.ответить(Lines.ЕДА_БЕЗ_ПРОСЬБЫ_МНОГО, от);
    McFriend.LOGGER.info("Боря: ты дал {} без просьбы, еды у меня было на {} — {}", что,
            String.format(Locale.ROOT, "%.1f", было),
            было < 10.0 ? "спасибо" : было >= 30.0 ? "и так много" : "молча");
}

boolean кусочекЖдёт(long сейчас) { return кусочекОт != null && сейчас - кусочекВ <= КУСОЧЕК_ЖДЁТ; }
boolean можноКусочек(long сейчас) { return сейчас - кусочекВ >= КУСОЧЕК_НЕ_ЧАЩЕ; }
void кусочек(UUID кому, long сейчас) { кусочекОт = кому; кусочекВ = сейчас; }
BoryaEntity.Подобрал кусочекДали() { return кусочекДали; }
/** Отдаёт кусочек и забывает его. */
BoryaEntity.Подобрал взятьКусочек() { BoryaEntity.Подобрал п = кусочекДали; кусочекДали = null; return п; }

/**
 * When he has never asked this episode, asking is allowed at once.
 */
boolean можноПросить(BoryaEntity who, long сейчас) { return просилВ < 0 || сейчас - просилВ >= (who.method_5752().contains(ПРОСИТ_БЫСТРО) ? ПРОСИТ_БЫСТРО_ТИКОВ : ПРОСИТ_НЕ_ЧАЩЕ); }

/** Раз в секунду, пока голоден: нет игрока рядом — запоминает с каких пор; вернулся после долгого — ждал. */
private void безТебя(BoryaEntity who, class_3218 мир) {
    long сейчас = мир.method_8510();
    // The start of an absence is recorded once and not moved while the player stays away.
    if (HungerTask.рядом(who, мир) == null) { if (безТебяС < 0) безТебяС = сейчас; return; }
    // Returning only counts as waited if he is still hungry. For example, absent from tick 1000
    // and back at 3400 makes 2400 ≥ ЖДАЛ_ДОЛЬШЕ.
    if (ждалБы(who, сейчас)) {
        ждалТебя = true;
        McFriend.LOGGER.info("Боря: голоден, тебя не было {} с, ты вернулся — попрошу «наконец-то!»", (сейчас - безТебяС) / 20);
        безВышел(who);
    }
    // Any sighting of a player restarts the absence clock, whether or not it counted as a wait.
    безТебяС = -1;
}

// снимает отложенную реплику про выход из шахты
private static void безВышел(BoryaEntity who) {
    // Cleared only when the pending remark is ШАХТА_ВЫШЕЛ; other pending remarks stay.
    if (Lines.ШАХТА_ВЫШЕЛ.equals(who.скажуКогдаПодойдёшь())) who.скажуКогдаПодойдёшь(null, null, 0);
}

boolean ждалБы(BoryaEntity who, long сейчас) { return голоден && безТебяС >= 0 && сейчас - безТебяС >= (who.method_5752().contains(ЖДАЛ_БЫСТРО) ? ЖДАЛ_БЫСТРО_ТИКОВ : ЖДАЛ_ДОЛЬШЕ); }
boolean ждалТебя() { return ждалТебя; }
void дождался(BoryaEntity who) {
    ждалТебя = false; безТебяС = -1;
    безВышел(who);
}
void непросил() { просилВ = -1; }
void попросил(long сейчас) { просилВ = сейчас; }
boolean сразуПросит() { return сразуПросит; }
void некуда(boolean некуда) { this.некуда = некуда; }
public boolean ждётОтвета() { return ждётОт != null; }
/**
 * A "no" counts only from the player being waited on.
 */
public void ответНет(class_1657 ты) { if (ждётОт != null && ждётОт.equals(ты.method_5667())) ответилНет = true; }
void ждать(UUID кого) { ждётОт = кого; ответилНет = false; }
void неЖдать() { ждётОт = null; ответилНет = false; }
boolean ответилНет() { return ответилНет; }
boolean ушёлСКнопки() { return ушёлСКнопки; }
void ушёлСКнопки(boolean ушёл) { ушёлСКнопки = ушёл; }
void поелСКнопки(boolean поел) { поелСКнопки = поел; }

/**
 * -1 means no visit yet, so this is false.
 */
boolean обошёлНедавно(long сейчас) { return обошёлВ >= 0 && сейчас - обошёлВ < ОБХОД_НЕ_ЧАЩЕ; }
void обошёл(long сейчас) { обошёлВ = сейчас; }

public void save(class_2487 tag) {
    tag.method_10544("ГолодПросилВ", просилВ);
    tag.method_10556("ГолодСообщил", сообщил);
    tag.method_10544("ГолодБезТебяС", безТебяС);
    tag.method_10556("ГолодЖдалТебя", ждалТебя);
}

public void load(class_2487 tag, long сейчас) {
    // времена из будущего обрезаются до сейчас
    просилВ = tag.method_10545("ГолодПросилВ") ? Math.min(tag.method_10537("ГолодПросилВ"), сейчас) : -1;
    сообщил = tag.method_10577("ГолодСообщил");
    // A negative or missing value loads as -1 (no absence running).
    безТебяС = tag.method_10545("ГолодБезТебяС") && tag.method_10537("ГолодБезТебяС") >= 0 ? Math.min(tag.method_10537("ГолодБезТебяС"), сейчас) : -1;
    ждалТебя = tag.method_10577("ГолодЖдалТебя");
}
}
