/*
 * Runs one mob's speech on the server and mirrors it to the client through a single tracked
 * record. A line comes in through сказать or сказатьСЛицом. It is either dropped, queued in ждут,
 * held in тебеЖдёт, or handed to начать, which loads its chunks into очередь. tick counts осталось
 * down and calls дальше, which shows each chunk, waits out a chunk's pause, or starts the next
 * queued line after a МЕЖДУ-tick gap. Each shown chunk is packed by сложить and written by
 * положить; on the client, число or числа call разобрать to read it back. For a BoryaEntity, lines
 * that drive the face also put faces on and take them off through its eyes as the chunks change.
 */
package net.jalvetra.friend.talk;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.debug.ActionLog;
import net.jalvetra.friend.debug.Откуда;
import net.jalvetra.friend.entity.BoryaEntity;
import net.minecraft.class_1308;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2945;

/**
 * One entity's speech: which line is being spoken, its chunks, the lines
 * queued behind it, and the record synced to the client.
 */

public final class Bubble {

    /**
     * The speaking mob: its world supplies the game time, its tracked-data holder carries the
     * record, and when it is a BoryaEntity it gates lines and shows faces.
     */
    private final class_1308 who;
    /**
     * Tracked-data key under which положить writes the record and разобрать reads it back; числа
     * matches incoming entries against its comp_2327.
     */
    private final class_2940<class_2487> КЛЮЧ;
    public Bubble(class_1308 who, class_2940<class_2487> ключ) {
        this.who = who;
        this.КЛЮЧ = ключ;
    }

    /** An empty synced record — a mob that has said nothing. */
    public static class_2487 начало() {
        // Empty text, calm tone and number 0, the same three fields положить writes, so разобрать
        // on the client finds them before anything has been said.
        return сложить("", "спокойно", 0);
    }

    /** The chunks of the current line yet to appear. */
    private final Deque<Lines.Кусок> очередь = new ArrayDeque<>();

    /** Ticks until the next chunk. */
    private int осталось;

    /** Running count of chunks shown; synced with each one. */
    private int номер;

    /** The tone of the chunk in hand; it stays after the line ends. */
    private String настроение = "спокойно";

    /** Index of the chunk in the current line; the face timing follows from it. */
    private int кусок = -1;

    /** Whose the current line is; {@link #оборвать(Object)} drops lines by it. */
    private Object чья;

    /** The line drives the face, so its chunks may change it mid-line. */
    private boolean лицоВедёт;
    /**
     * Line whose chunks are being shown, after any fear retone; лицоКуска reads its hold times
     * through it and does nothing while it is null.
     */
    private Lines.Фраза фразаСейчас;

    /** A line on hold: which line, whose it is, whether it drives the face. */
    private record PendingLine(Lines.Фраза фраза, Object чья, boolean лицо,
            String откуда, String место) {}

    /** The line's current face. */
    private int лицоСейчас = 0;

    /**
     * A face that came while a fright was playing waits here and is put on
     * once the fright is over, for what is left of its time.
     */
    private int лицоЖдёт = 0;
    /**
     * Game time at which the held face's time runs out; tick puts the face on only for what
     * remains of it.
     */
    private long лицоЖдётДо;

    /** Lines waiting for the current one to finish. */
    private final Deque<PendingLine> ждут = new ArrayDeque<>();

    /** Pause in ticks before the next queued line starts. */
    static final int МЕЖДУ = 10;
    /**
     * True during the gap between lines; осталось then counts the gap, and звучит reports silence
     * even though говорит is still true.
     */
    private boolean между;

    /** Where the line came from and the place it is tagged with, for the log and the face. */
    private String откуда;
    /**
     * Place tag of the current line, compared in ставитьЛицо and passed to the log and to the
     * recent-lines list.
     */
    private String место;

    /**
     * A line meant for the player, held until he is seen. After
     * {@code ТЕБЕ_ЖДАТЬ} ticks it is dropped and logged.
     */
    private PendingLine тебеЖдёт;
    /**
     * Game time at which the held player line is given up; set once per line, so ТЕБЕ_ЖДАТЬ of 100
     * ticks gives the five seconds the log message names.
     */
    private long тебеЖдётДо;
    static final int ТЕБЕ_ЖДАТЬ = 100;

    /** Says a line that does not drive the face. */
    public void сказать(Lines.Фраза фраза, Object чья) {
        сказать(фраза, чья, false);
    }

    /** Says a line whose chunks drive the face. */
    public void сказатьСЛицом(Lines.Фраза фраза, Object чья) {
        сказать(фраза, чья, true, null);
    }

    /** The same, tagged with a place. */
    public void сказатьСЛицом(Lines.Фраза фраза, Object чья, String место) {
        сказать(фраза, чья, true, место);
    }

    public String откуда() {
        return откуда;
    }

    /**
     * Whether a face may be put on now: always, unless the eyes are hunting;
     * then only for a {@code БОЙ_СЗАДИ} line, which makes it mandatory.
     */
    private boolean ставитьЛицо(BoryaEntity боря, float секунд) {
        // A БОЙ_СЗАДИ line overrides the hunting eyes and marks its face as mandatory for the
        // given number of seconds, so it is the only line shown during a hunt.
        if (!боря.eyes().охотится()) {
            return true;
        }
        // The place tag must equal the string that method_12832 gives for Lines.БОЙ_СЗАДИ; null or
        // any other tag is refused while the eyes are hunting.
        if (!Lines.БОЙ_СЗАДИ.method_12832().equals(место)) {
            return false;
        }
        боря.eyes().обязательное(секунд);
        return true;
    }

    private void сказать(Lines.Фраза фраза, Object чья, boolean лицо) {
        сказать(фраза, чья, лицо, null);
    }

    private void сказать(Lines.Фраза фраза, Object чья, boolean лицо, String место) {
        if (спит || фраза.куски().isEmpty()) {
            return;
        }
        // The caller is captured now, while it is still on the stack.
        String откуда = null;
        // The stack lookup runs only while ActionLog is writing; otherwise откуда stays null and
        // no face gets a source label.
        if (ActionLog.пишет()) {
            String где = Откуда.где();
            // The caller and the tag are joined with a middle dot: caller "A" with tag "B" gives
            // "A · B", a null or empty caller gives just "B", and no tag gives just the caller.
            откуда = место == null
                    ? где : где != null && !где.isEmpty() ? где + " · " + место : место;
        }
        // Angry and silent towards this owner: the line is dropped.
        if (who instanceof BoryaEntity боря && боря.злитсяМолчит(чья)) {
            return;
        }
        // At home without the player nearby: nothing is said.
        if (who instanceof BoryaEntity тихий && тихий.молчитБезТебя()) {
            вЛог("не сказана: дома, тебя рядом нет", фраза, чья, место);
            return;
        }
        // Already talking: the line waits its turn.
        if (говорит()) {
            ждут.add(new PendingLine(фраза, чья, лицо, откуда, место));
            вЛог("ждёт очереди", фраза, чья, место);
            return;
        }
        начать(фраза, чья, лицо, откуда, место);
    }

    /** Logs what happened to a line; only for Borya. */
    private void вЛог(String что, Lines.Фраза фраза, Object чья, String место) {
        if (!(who instanceof BoryaEntity) || фраза == null) {
            return;
        }
        McFriend.LOGGER.info("Боря: фраза {} — «{}» ({}{}, {})",
                что, фраза.текст(), место == null ? "" : место + ", ",
                фраза.тебе() ? "тебе" : "в пространство",
                чья == null ? "ничья" : чья.getClass().getSimpleName());
    }

    /** Per owner, the point its line must be said near, and how far from it. */
    private final Map<Object, Landmark> места = new IdentityHashMap<>();

    /** Asleep: new lines are not taken. */
    private boolean спит;

    /** Marker for "no time known yet". */
    private static final long НЕ_ЗНАЕМ = Long.MIN_VALUE;
    private record Landmark(class_243 точка, double блоков) {}

    /**
     * This owner's line may be said only while within {@code блоков} blocks
     * of {@code точка}.
     */
    public void неДальше(Object чья, class_243 точка, double блоков) {
        if (чья != null) {
            места.put(чья, new Landmark(точка, блоков));
        }
    }

    /** Drops the place limit for this owner. */
    public void безМеста(Object чья) {
        места.remove(чья);
    }

    private void начать(Lines.Фраза фраза, Object чья, boolean лицо,
            String откуда, String место) {
        // Checked again at the start: a queued line may come when the player is gone.
        if (who instanceof BoryaEntity тихий && тихий.молчитБезТебя()) {
            вЛог("не сказана: дома, тебя рядом нет", фраза, чья, место);
            тебеЖдёт = null;
            if (чья != null) {
                места.remove(чья);
            }
            паузаПередСледующей();
            return;
        }
        // A line for the player waits until he is seen.
        if (фраза.тебе() && who instanceof BoryaEntity боря && боря.тебяНеВидит(чья)) {
            // A new hold is made only for a different line object; offering the same object again
            // keeps its first deadline instead of restarting the five seconds.
            if (тебеЖдёт == null || тебеЖдёт.фраза() != фраза) {
                тебеЖдёт = new PendingLine(фраза, чья, лицо, откуда, место);
                тебеЖдётДо = who.method_37908().method_8510() + ТЕБЕ_ЖДАТЬ;
                вЛог("ждёт, пока увидит тебя", фраза, чья, место);
            }
            return;
        }
        // Moved too far from where the line belongs: it is not said.
        Landmark место0 = чья == null ? null : места.remove(чья);
        if (место0 != null
                && who.method_19538().method_1022(место0.точка()) > место0.блоков()) {
            McFriend.LOGGER.info("Боря: фраза не сказана — отошёл от места на {} бл, "
                    + "а говорить её не дальше {}",
                    String.format(Locale.ROOT, "%.1f",
                            who.method_19538().method_1022(место0.точка())), место0.блоков());
            тебеЖдёт = null;
            паузаПередСледующей();
            return;
        }
        тебеЖдёт = null;
        // In the dark every line is said in fear.
        if (who instanceof BoryaEntity вТьме && вТьме.постройки().тьма()) {
            // The retone is applied before the line is stored and its chunks are queued, so every
            // later step sees the fear-toned line.
            фраза = фраза.тон("страх", null);
        }
        this.откуда = откуда;
        this.место = место;
        // Resets all per-line state, because a new line can start straight from the queue while
        // the fields still hold the previous line's leftovers.
        очередь.clear();
        this.чья = чья;
        кусок = -1;
        между = false;
        лицоВедёт = лицо;
        фразаСейчас = фраза;
        лицоСейчас = 0;
        вЛог("говорит", фраза, чья, место);
        прозвучали.addFirst(new Прозвучала(фраза.текст(),
                who.method_37908().method_8510(), место));
        // Only the three newest lines are kept; older ones drop off the tail.
        while (прозвучали.size() > 3) {
            прозвучали.removeLast();
        }
        if (фраза.вена() && who instanceof BoryaEntity злой) {
            злой.вена(фраза.длится());
        }
        // No blinking for the whole line, plus half a second.
        if (лицо && фраза.неМоргает() && who instanceof BoryaEntity боря) {
            // Blink suppression in ticks: a line lasting 2.0 s gives 40 + 10 = 50.
            боря.eyes().неМоргать(Math.round(фраза.длится() * 20f) + 10);
        }
        очередь.addAll(фраза.куски());
        if (фраза.тебе() && who instanceof BoryaEntity тебеБоря) {
            тебеБоря.тебеЗазвучала(фраза, чья);
        }
        // With the countdown at zero, дальше shows the first chunk at once instead of waiting a
        // tick.
        осталось = 0;
        дальше();
    }

    /** Says plain text, cut into chunks at sentence ends. */
    public void сказать(String фраза, String настроение, Object чья) {
        // A null or blank tone falls back to "спокойно"; every chunk gets face 0 and no pause, so
        // plain text never changes the face.
        String как = настроение == null || настроение.isBlank() ? "спокойно" : настроение;
        List<Lines.Кусок> куски = new ArrayList<>();
        for (String кусок : нарезать(фраза)) {
            куски.add(new Lines.Кусок(кусок, 0, как));
        }
        сказать(new Lines.Фраза(куски, 0, как), чья);
    }

    public void сказать(String фраза, String настроение) {
        сказать(фраза, настроение, null);
    }

    public void сказать(String фраза) {
        сказать(фраза, "спокойно", null);
    }

    /** How long the text stays up, in seconds. */
    public static float секунд(String фраза) {
        // Uses висеть on the bare text, so purring is not counted: "Привет." holds 32 ticks and
        // gives 1.6 seconds.
        int тиков = 0;
        for (String кусок : нарезать(фраза)) {
            тиков += висеть(кусок);
        }
        return тиков / 20f;
    }

    /** The line in hand. */
    public Lines.Фраза фразаСейчас() {
        return фразаСейчас;
    }

    /** Whether something is said now or soon. */
    public boolean говорит() {
        // True during a chunk, a chunk's pause, the gap before a queued line, or a hold for the
        // player; звучит below excludes the gap and the hold.
        return осталось > 0 || !очередь.isEmpty() || !ждут.isEmpty() || тебеЖдёт != null;
    }

    private boolean звучит() {
        return !между && (осталось > 0 || !очередь.isEmpty());
    }

    /** Whose line is being heard now, or null. */
    public Object чья() {
        return звучит() ? чья : null;
    }

    /**
     * Whether this owner has a line anywhere here — being heard, queued, or
     * waiting for the player to be seen.
     */
    public boolean моя(Object чья) {
        // Owners are compared by identity, matching the IdentityHashMap used for landmarks.
        if (чья == null) {
            return false;
        }
        if (звучит() && this.чья == чья) {
            return true;
        }
        if (тебеЖдёт != null && тебеЖдёт.чья() == чья) {
            return true;
        }
        for (PendingLine ж : ждут) {
            if (ж.чья() == чья) {
                return true;
            }
        }
        return false;
    }

    /** Which chunk is being heard, or -1. */
    public int кусок() {
        return звучит() ? кусок : -1;
    }

    public void спит(boolean спит) {
        спит(спит, false);
    }

    /**
     * Falls asleep or wakes. With {@code досказать} the line in progress is
     * finished and only the queue is dropped; otherwise everything stops.
     */
    public void спит(boolean спит, boolean досказать) {
        // Waking only clears the flag; nothing that was dropped comes back, and new lines are
        // taken again from then on.
        this.спит = спит;
        if (спит) {
            if (досказать) {
                ждут.clear();
            } else {
                // Without досказать, замолчать logs and clears everything, including the line
                // being shown.
                замолчать();
            }
        }
    }

    /** Stops talking and drops every waiting line, logging each. */
    public void замолчать() {
        if (фразаСейчас != null) {
            вЛог("оборвана (замолчал)", фразаСейчас, чья, место);
        }
        for (PendingLine ж : ждут) {
            вЛог("выброшена из очереди (замолчал)", ж.фраза(), ж.чья(), ж.место());
        }
        if (тебеЖдёт != null) {
            вЛог("выброшена, ждала тебя (замолчал)",
                    тебеЖдёт.фраза(), тебеЖдёт.чья(), тебеЖдёт.место());
        }
        ждут.clear();
        тебеЖдёт = null;
        // The queue is emptied before стихнуть, so no pause for a next line follows.
        стихнуть();
    }

    /** Clears the current line without logging. */
    private void стихнуть() {
        // The face this line put on is taken off.
        if (лицоВедёт && лицоСейчас != 0 && who instanceof BoryaEntity боря) {
            // Only a face this line put on is taken off; a face merely waiting in лицоЖдёт is
            // dropped without touching the eyes.
            боря.eyes().погасить(лицоСейчас);
        }
        лицоВедёт = false;
        фразаСейчас = null;
        лицоСейчас = 0;
        лицоЖдёт = 0;
        очередь.clear();
        осталось = 0;
        чья = null;
        кусок = -1;
        между = false;
        // The record is rewritten with empty text, keeping the last tone and number.
        положить("");
    }

    /**
     * Drops every line of this owner: queued, waiting for the player, or
     * being heard.
     */
    public void оборвать(Object чья) {
        if (чья == null) {
            return;
        }
        for (PendingLine ж : ждут) {
            if (ж.чья() == чья) {
                вЛог("выброшена из очереди (дело кончилось)", ж.фраза(), ж.чья(), ж.место());
            }
        }
        // The queue is filtered before any pause starts, so паузаПередСледующей below only waits
        // for other owners' lines.
        ждут.removeIf(ж -> ж.чья() == чья);
        места.remove(чья);
        if (тебеЖдёт != null && тебеЖдёт.чья() == чья) {
            вЛог("выброшена, ждала тебя (дело кончилось)",
                    тебеЖдёт.фраза(), чья, тебеЖдёт.место());
            тебеЖдёт = null;
            // Dropping the held line frees the speaker, so a remaining queued line is started
            // after the gap.
            паузаПередСледующей();
        }
        if (звучит() && this.чья == чья) {
            вЛог("оборвана (дело кончилось)", фразаСейчас, чья, место);
            стихнуть();
            паузаПередСледующей();
        }
    }

    /** Game time when something was last heard. */
    private long звучалоВ = НЕ_ЗНАЕМ;

    /**
     * How long he keeps quiet.
     *
     * @return ticks, or 0 so long as he talks.
     */
    public long молчит() {
        long сейчас = who.method_37908().method_8510();
        // A stamp that is unset or ahead of the current time is reset to now, so the result is
        // never negative; for example, last heard at 1000 and now at 1200 gives 200.
        if (звучалоВ == НЕ_ЗНАЕМ || звучалоВ > сейчас) {
            звучалоВ = сейчас;
        }
        return звучит() ? 0 : сейчас - звучалоВ;
    }

    /** Sets a past silence, for tests. */
    public void молчитДляПроверки(long тиков) {
        // Moves the stamp back so молчит reports the given silence until tick overwrites it; tick
        // overwrites it only while a line is being heard.
        звучалоВ = who.method_37908().method_8510() - тиков;
    }

    /** A line that was said: its text, when, and its place tag. */
    public static record Прозвучала(String текст, long когда, String место) {}

    /**
     * Recent lines, newest at the head; начать adds at the front and trims the tail to three.
     */
    private final ArrayDeque<Прозвучала> прозвучали = new ArrayDeque<>();

    /** The last lines said, newest first. */
    public List<Прозвучала> прозвучали() {
        return List.copyOf(прозвучали);
    }

    public void tick() {
        // When field_9236 is set, tick does nothing, so all timing runs on the server alone and
        // the client only reads the record.
        if (who.method_37908().field_9236) {
            return; // Server-side timer.
        }
        // The stamp follows the clock while a line is heard, so молчит counts from the end of the
        // last chunk.
        if (звучит() || звучалоВ == НЕ_ЗНАЕМ) {
            звучалоВ = who.method_37908().method_8510();
        }
        // A face held back by a fright is put on once the fright is over,
        // if more than half a second of it is left.
        if (лицоЖдёт != 0 && who instanceof BoryaEntity боря && !боря.eyes().испугИграет()) {
            long осталосьТиков = лицоЖдётДо - who.method_37908().method_8510();
            // 10 ticks is half a second; the face is shown for the remaining ticks divided by 20,
            // and is cleared either way, so it is tried only once.
            if (осталосьТиков > 10 && ставитьЛицо(боря, осталосьТиков / 20f)) {
                боря.eyes().откудаЛица(откуда == null
                        ? null : "фраза: " + откуда);
                боря.eyes().лицоРеплики(лицоЖдёт, осталосьТиков / 20f);
            }
            лицоЖдёт = 0;
        }
        // A line for the player starts as soon as he is seen, or is dropped when time runs out.
        if (тебеЖдёт != null) {
            PendingLine ж = тебеЖдёт;
            if (who instanceof BoryaEntity боря && боря.тебяНеВидит(ж.чья())) {
                // The chunk countdown below is skipped while a line waits for the player, so
                // nothing queued can overtake it.
                if (who.method_37908().method_8510() >= тебеЖдётДо) {
                    тебеЖдёт = null;
                    места.remove(ж.чья());
                    McFriend.LOGGER.info("Боря: фраза тебе не сказана — 5 с не видел тебя");
                    паузаПередСледующей();
                }
                return;
            }
            тебеЖдёт = null;
            // The hold is cleared before начать, which checks sight again and makes a fresh hold
            // with a new deadline if the player is lost at that moment.
            начать(ж.фраза(), ж.чья(), ж.лицо(), ж.откуда(), ж.место());
            return;
        }
        if (осталось <= 0) {
            return;
        }
        if (--осталось <= 0) {
            дальше();
        }
    }

    /** If a line is queued, waits {@code МЕЖДУ} ticks before starting it. */
    private void паузаПередСледующей() {
        // With an empty queue nothing is set, and the speaker goes idle once the countdown is at
        // zero.
        if (!ждут.isEmpty()) {
            между = true;
            осталось = МЕЖДУ;
        }
    }

    /** Shows the next chunk, or starts the next queued line after a pause. */
    private void дальше() {
        // The gap is over: the oldest queued line starts, and it can itself be dropped or held by
        // начать.
        if (между) {
            между = false;
            PendingLine следующая = ждут.poll();
            if (следующая != null) {
                начать(следующая.фраза(), следующая.чья(),
                        следующая.лицо(), следующая.откуда(), следующая.место());
            }
            return;
        }
        Lines.Кусок часть = очередь.poll();
        // A paused chunk goes back to the front with pause 0: a chunk with pause 15 waits 15 ticks
        // and is then shown for its own hold time.
        if (часть != null && часть.пауза() > 0) {
            // Wait out the pause first, then show the same chunk without it.
            очередь.addFirst(new Lines.Кусок(часть.текст(), часть.взгляд(),
                    часть.голос(), 0, часть.моргнуть()));
            осталось = часть.пауза();
            return;
        }
        // The line is over: per-line state is cleared, but настроение keeps the last tone for the
        // empty record.
        if (часть == null) {
            // The line is over.
            чья = null;
            кусок = -1;
            лицоВедёт = false;
            фразаСейчас = null;
            лицоСейчас = 0;
            лицоЖдёт = 0;
            положить("");
            паузаПередСледующей();
            return;
        }
        String кусок = часть.текст();
        // A null or blank voice falls back to "спокойно"; this tone goes out with the chunk and
        // stays after the line ends.
        настроение = часть.голос() == null || часть.голос().isBlank() ? "спокойно" : часть.голос();
        осталось = висеть(часть);
        // The number rises with every chunk shown, so two chunks with the same text still give
        // different records.
        номер++;
        this.кусок++;
        положить(кусок);
        if (лицоВедёт) {
            лицоКуска(часть);
        }
    }

    /** Applies the face and blink a chunk asks for. */
    private void лицоКуска(Lines.Кусок часть) {
        if (!(who instanceof BoryaEntity боря) || фразаСейчас == null) {
            return;
        }
        if (часть.моргнуть()) {
            боря.eyes().моргнутьСейчас();
        }
        int лицо = часть.взгляд();
        // Nothing changes when the face is already set and is either 0, waiting for a fright to
        // end, or already showing on the eyes.
        if (лицо == лицоСейчас && (лицо == 0 || лицоЖдёт != 0
                || боря.eyes().выходкаСейчас() == лицо)) {
            // Same face already on or waiting.
            return;
        }
        лицоЖдёт = 0;
        // Faces 0 and 5 are not held back by a fright; any other face waits in лицоЖдёт and tick
        // puts it on later.
        if (лицо != 0 && лицо != 5 && боря.eyes().испугИграет()) {
            // A fright is playing: the face waits for it to end.
            лицоЖдёт = лицо;
            лицоЖдётДо = who.method_37908().method_8510()
                    + Math.round(фразаСейчас.держать(кусок) * 20);
            лицоСейчас = лицо;
            return;
        }
        if (лицо != 0) {
            float секунд = фразаСейчас.держать(кусок);
            // A refused face leaves лицоСейчас at 0, so a later chunk with the same face tries
            // again.
            if (!ставитьЛицо(боря, секунд)) {
                лицоСейчас = 0;
                return;
            }
            боря.eyes().откудаЛица(откуда == null
                    ? null : "фраза: " + откуда);
            if (боря.eyes().выходкаСейчас() == лицо) {
                // The same face is already on: only extend it.
                боря.eyes().продлитьРеплики(лицо, секунд);
            } else {
                боря.eyes().лицоРеплики(лицо, секунд);
            }
        } else if (лицоСейчас != 0) {
            // The face ended: it is taken off.
            боря.eyes().погасить(лицоСейчас);
        }
        лицоСейчас = лицо;
    }

    /**
     * The face the line is showing now.
     *
     * @return 0 when no line drives the face.
     */
    public int лицоРеплики() {
        // Zero during the gap between lines and for lines that do not drive the face, even if
        // лицоСейчас still holds a value.
        return лицоВедёт && звучит() ? лицоСейчас : 0;
    }

    /** Writes the chunk into the synced record. */
    private void положить(String текст) {
        who.method_5841().method_12778(КЛЮЧ, сложить(текст, настроение, номер));
    }

    /** How many ticks a chunk stays up, by its length, between 24 and 240. */
    static int висеть(String кусок) {
        // 3.2 ticks per character plus 10, clamped to 24–240: "Да." gives 20 and is raised to 24,
        // while 100 characters give 330 and are cut to 240.
        int тиков = 10 + Math.round(кусок.length() * 3.2f);
        return Math.max(24, Math.min(240, тиков));
    }

    static int висеть(Lines.Кусок кусок) {
        // A purring chunk always holds for МУРЧАТЬ ticks, whatever its length.
        return кусок.мурчит() ? МУРЧАТЬ : висеть(кусок.текст());
    }

    /** Ticks a purring chunk stays up. */
    static final int МУРЧАТЬ = 70;

    /** Cuts text into chunks after runs of sentence-ending marks. */
    static List<String> нарезать(String фраза) {
        List<String> куски = new ArrayList<>();
        if (фраза == null) {
            return куски;
        }
        StringBuilder кусок = new StringBuilder();
        for (int i = 0; i < фраза.length(); i++) {
            char з = фраза.charAt(i);
            кусок.append(з);
            if (з == '.' || з == '!' || з == '?' || з == '…') {
                // A run of end marks stays with its chunk: "Ну что?! Пошли…" gives "Ну что?!" and
                // "Пошли…".
                while (i + 1 < фраза.length() && ".!?…".indexOf(фраза.charAt(i + 1)) >= 0) {
                    i++;
                    кусок.append(фраза.charAt(i));
                }
                добавить(куски, кусок);
            }
        }
        // The text after the last end mark becomes a chunk as well, so text without end marks
        // becomes one chunk.
        добавить(куски, кусок);
        return куски;
    }

    private static void добавить(List<String> куски, StringBuilder кусок) {
        String готово = кусок.toString().trim();
        // Chunks without a letter or digit are dropped, so a stray "..." never becomes a chunk of
        // its own.
        if (!готово.isEmpty() && готово.chars().anyMatch(Character::isLetterOrDigit)) {
            куски.add(готово);
        }
        кусок.setLength(0);
    }

    private static class_2487 сложить(String текст, String настроение, int номер) {
        class_2487 свёрток = new class_2487();
        // The keys "т", "как" and "н" must match those read in разобрать.
        свёрток.method_10582("т", текст);
        свёрток.method_10582("как", настроение);
        свёрток.method_10569("н", номер);
        return свёрток;
    }

    // Client side: the values read from the synced record.

    private String текст = "";
    /**
     * Client copies of the record's fields; they change only when разобрать runs.
     */
    private String какСейчас = "спокойно";
    private int номерСейчас;

    /** A tracked value changed: re-read the record if it is ours. */
    public void число(class_2940<?> ключ) {
        if (КЛЮЧ.equals(ключ)) {
            разобрать();
        }
    }

    /** A batch of tracked values arrived: re-read the record if ours is among them. */
    public void числа(List<class_2945.class_7834<?>> список) {
        for (class_2945.class_7834<?> ч : список) {
            // An entry is matched by comparing its comp_1115 with the key's comp_2327; the record
            // is re-read once, however many matching entries arrive.
            if (ч.comp_1115() == КЛЮЧ.comp_2327()) {
                разобрать();
                return;
            }
        }
    }

    private void разобрать() {
        class_2487 свёрток = who.method_5841().method_12789(КЛЮЧ);
        текст = свёрток.method_10558("т");
        какСейчас = свёрток.method_10558("как");
        номерСейчас = свёрток.method_10550("н");
    }

    public String текст() {
        return текст;
    }

    public String настроение() {
        return какСейчас;
    }

    public int номер() {
        return номерСейчас;
    }
}
