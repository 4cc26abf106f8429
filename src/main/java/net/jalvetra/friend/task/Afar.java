/*
 * Implements a rank-1 task in which the idle entity picks the nearest visible mob within ДАЛЬ that
 * Lines allows to be hailed from afar, says a phrase about it and keeps its eyes on it. claims
 * does a cheap check every ПРОВЕРЯТЬ ticks and then calls кого. begin calls кого again, records
 * the speech in said() and met(), and starts the bubble. tick follows the target while the bubble
 * talks and for ВСЛЕД ticks after that, and end releases the gaze.
 */
package net.jalvetra.friend.task;

import java.util.List;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.talk.Lines;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_2960;

/**
 * Заметил издалека существо, о котором можно сказать: говорит фразу и провожает его взглядом.
 */
public final class Afar implements Task {

    /**
     * Lower than Ashore (20) and BedCarry (15).
     */
    static final int RANK = 1;
    /** Радиус, в котором ищет, кого заметить. */
    static final double ДАЛЬ = 32.0;
    /** Проверять раз в столько тиков. */
    static final int ПРОВЕРЯТЬ = 4;
    /** Сколько тиков ещё глядеть вслед, когда договорил. */
    static final int ВСЛЕД = 20;

    private class_1297 кто;
    private boolean сказал;
    private int вслед;
    /**
     * Starts true, so done() reports finished before begin has ever run.
     */
    private boolean кончилось = true;

    @Override
    public String name() { return "издали"; }

    @Override
    public int rank() { return RANK; }

    @Override
    public String doing() {
        return кто == null ? "" : "смотрит на " + кто.method_5864().method_5897().getString();
    }

    @Override
    public boolean claims(BoryaEntity who) {
        // Scans only when field_6012 is a multiple of 4: values 8 and 12 pass, while 9 to 11
        // return false without scanning.
        if (who.field_6012 % ПРОВЕРЯТЬ != 0) return false;
        if (who.неДоРазговоров()) return false;
        if (who.вода().занят(who)) return false;
        if (who.погода().вСухомУДождя()) return false;
        Task сейчас = who.tasks().current();
        // Claims only when no task is running or the current one is NothingToDo, so it never
        // displaces other work.
        if (сейчас != null && !(сейчас instanceof NothingToDo)) return false;
        return кого(who) != null;
    }

    @Override
    public void begin(BoryaEntity who) {
        // The target is looked up again rather than carried over from claims, so it may differ
        // from the one found there. A null result ends the task at once.
        кто = кого(who);
        сказал = false;
        вслед = ВСЛЕД;
        кончилось = кто == null;
        if (кончилось) return;
        class_2960 вид = Lines.имя(кто);
        long сейчас = who.method_37908().method_8510();
        Lines.Фраза фраза = Lines.про(кто, who.met(), who.method_59922());
        if (фраза.пусто()) {
            кончилось = true; // сказать нечего
            return;
        }
        // said and met are updated only after a non-empty phrase, so an empty phrase leaves the
        // cooldown checked by said().можно untouched.
        who.said().сказал(вид, сейчас);
        who.met().встретил(вид);
        who.bubble().сказать(фраза, this);
        who.eyes().смотреть(кто);
        who.eyes().выходка(фраза.взглядНачала(), фраза.прогон(0));
        сказал = true;
        McFriend.LOGGER.info("Боря: заметил издалека {} — «{}»", вид, фраза.текст());
    }

    @Override
    public void tick(BoryaEntity who) {
        if (кончилось) return;
        if (кто == null || !кто.method_5805() || кто.method_31481()) {
            кончилось = true;
            return;
        }
        who.eyes().смотреть(кто); // ведёт взглядом, пока говорит и ещё немного после
        // вслед is not decremented while the bubble is talking. Once it stops, the target is
        // watched for 20 more ticks before кончилось is set.
        if (who.bubble().говорит()) return;
        if (--вслед <= 0) кончилось = true;
    }

    @Override
    public void end(BoryaEntity who) {
        who.eyes().отпустить();
        кто = null;
        кончилось = true;
    }

    @Override
    public boolean done(BoryaEntity who) { return кончилось; }

    /**
     * Ближайшее видимое существо в пределах {@link #ДАЛЬ}, которое можно окликнуть издалека и о котором ещё можно говорить.
     */
    static class_1297 кого(BoryaEntity who) {
        long сейчас = who.method_37908().method_8510();
        List<class_1308> рядом = who.method_37908().method_8390(class_1308.class,
                who.method_5829().method_1014(ДАЛЬ),
                кто -> кто.method_5805()
                        && Lines.издалека(кто)
                        && !Threat.угроза(кто)
                        && кто.method_5739(who) <= Lines.издалекаДаль(кто)
                        && who.said().можно(Lines.имя(кто), сейчас));
        class_1297 ближний = null;
        // Starting at ДАЛЬ squared (1024) lets squared distances be compared without a square
        // root. With <=, a mob exactly at the edge still counts, and a later mob at an equal
        // distance replaces an earlier one.
        double ближе = ДАЛЬ * ДАЛЬ;
        for (class_1308 кто : рядом) {
            double даль = кто.method_5858(who); // квадрат расстояния
            // Sights.видно is called only for candidates at least as close as the best so far,
            // which keeps the number of visibility checks down.
            if (даль <= ближе && Sights.видно(who, кто)) {
                ближе = даль;
                ближний = кто;
            }
        }
        return ближний;
    }
}
