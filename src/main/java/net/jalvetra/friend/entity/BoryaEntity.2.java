/*
 * A walker entity with a face and a speech bubble. It keeps one entity's memory of its needs,
 * tiredness, burrow, wake-ups, grudges, pushes and pending lines. Most deadlines are absolute
 * world-tick values, checked against method_37908().method_8510() with a strict comparison. The
 * gaze helpers tell whose line is playing by comparing bubble.чья() by identity with private token
 * objects (ворчание, ответ, смотрюЧья). Each helper checks one piece of state, turns the eyes if
 * it still applies, and clears that state once its own end conditions are met.
 */
package net.jalvetra.friend.entity;

import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.face.Eyes;
import net.jalvetra.friend.face.Faced;
import net.jalvetra.friend.meter.Meters;
import net.jalvetra.friend.meter.Tiredness;
import net.jalvetra.friend.mind.Settings;
import net.jalvetra.friend.talk.Bubble;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.jalvetra.friend.talk.Speaks;
import net.jalvetra.friend.task.Ashore;
import net.jalvetra.friend.task.Boom;
import net.jalvetra.friend.task.Faint;
import net.jalvetra.friend.task.Fear;
import net.jalvetra.friend.task.Fight;
import net.jalvetra.friend.task.Foe;
import net.jalvetra.friend.task.Gaze;
import net.jalvetra.friend.task.HomeIdle;
import net.jalvetra.friend.task.NothingToDo;
import net.jalvetra.friend.task.Sights;
import net.jalvetra.friend.task.Task;
import net.jalvetra.friend.task.Tasks;
import net.jalvetra.friend.task.TiredTalk;
import net.jalvetra.friend.task.Замурован;
import net.jalvetra.friend.task.УВхода;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2960;

public class BoryaEntity extends WalkerEntity implements Faced, Speaks {

    /**
     * Set in a field initializer, so it is still null while the superclass constructor runs; the
     * synced-data hooks below test it for exactly that reason.
     */
    private final Eyes eyes = new Eyes(this, BoryaEntity.FACE).головаСвоя(false);

    /** Облачко слов. */
    private final Bubble bubble = new Bubble(this, BoryaEntity.SAYS);

    /**
     * Read by the gaze checks: while set, тебеГлядит stops turning without forgetting the phrase,
     * тебяНеВидит returns false and стоитГлядя is false.
     */
    private boolean дерётся;
    /**
     * tasks.current() is the single source for the faint, idle and danger checks below (вОбмороке,
     * безДела, опасно).
     */
    private final Tasks tasks;
    /**
     * Counts as danger in опасно, and selects which danger reason почемуНеСтеречь returns.
     */
    private boolean удирает;

    @Override
    public void method_5674(net.minecraft.class_2940<?> ключ) {
        super.method_5674(ключ);
        // Супер зовёт это в конструкторе, ещё до наших полей.
        if (eyes == null) return;

        // super has already run, so the base entity handles every key even on the early-return
        // path; eyes and bubble each see every key.
        eyes.число(ключ);
        bubble.число(ключ);
    }

    @Override
    public void method_48850(java.util.List<net.minecraft.class_2945.class_7834<?>> список) {
        super.method_48850(список);
        // Супер зовёт это в конструкторе, ещё до наших полей.
        if (eyes == null) return;

        // Same order as the single-key hook: base handling first, then eyes and bubble get the
        // full list.
        eyes.числа(список);
        bubble.числа(список);
    }

    /** Состояние нужд. */
    private final Meters meters = Meters.forBorya(Settings.get().satietyPerMinute(),
            Settings.get().attentionPerMinute(), Settings.get().energyPerMinute());

    /**
     * Each entity builds its instance once, and the per-minute rates are read from Settings.get()
     * at that moment.
     */
    public Meters meters() { return meters; }

    /** Уровень усталости. */
    private final Tiredness усталость = new Tiredness();

    public Tiredness усталость() { return усталость; }

    /** Фразы об усталости. */
    private final TiredTalk обУсталости = new TiredTalk();

    /**
     * False when there is no current task, because instanceof rejects null.
     */
    public boolean вОбмороке() {
        return tasks.current() instanceof Faint;
    }

    public TiredTalk обУсталости() { return обУсталости; }

    private boolean обморокСохранён;

    public boolean обморокСохранён() { return обморокСохранён; }
    public void обморокСохранён(boolean было) { обморокСохранён = было; }

    private java.util.List<net.minecraft.class_2338> нораОткрыть = java.util.List.of();

    public java.util.List<net.minecraft.class_2338> нораОткрыть() { return нораОткрыть; }

    public void нораОткрыть(java.util.List<net.minecraft.class_2338> что) {
        // List.copyOf stores an unmodifiable snapshot, so later changes to the caller's list do
        // not reach it; it throws on a null list or null elements.
        нораОткрыть = java.util.List.copyOf(что);
        // Норы больше нет — забыть и её вход.
        if (что.isEmpty()) {
            // Only an empty list resets the entrance state; a non-empty list leaves нораСтоя and
            // нораВход as they were.
            нораСтоя = false;
            нораВход = java.util.List.of();
        }
    }

    private java.util.List<net.minecraft.class_2338> нораВход = java.util.List.of();

    /** Стоит ли у входа в нору. */
    private boolean нораСтоя;

    /** У какой кровати ждёт ночи — или {@code null}. */
    private net.minecraft.class_2338 ждётНочиУ;

    public java.util.List<net.minecraft.class_2338> нораВход() { return нораВход; }

    public void нораВход(java.util.List<net.minecraft.class_2338> что) {
        // Same snapshot rule as нораОткрыть, but setting an empty entrance list does not touch
        // нораСтоя.
        нораВход = java.util.List.copyOf(что);
    }

    public boolean нораСтоя() { return нораСтоя; }

    public void нораСтоя(boolean стоя) { нораСтоя = стоя; }

    public net.minecraft.class_2338 ждётНочиУ() { return ждётНочиУ; }

    public void ждётНочиУ(net.minecraft.class_2338 кровать) { ждётНочиУ = кровать; }

    /** Когда его в последний раз будили (тики мира, {@code -1} — не будили). */
    private long разбудилиВ = -1L;

    private boolean разбудилиДоУтра;

    private boolean разбудилиБезСил;

    public long разбудилиВ() { return разбудилиВ; }

    public boolean разбудилиДоУтра() { return разбудилиДоУтра; }

    public boolean разбудилиБезСил() { return разбудилиБезСил; }

    /**
     * All three facts are replaced together, so the flags always describe the wake-up recorded at
     * разбудилиВ.
     */
    public void разбудили(long когда, boolean доУтра, boolean безСил) {
        разбудилиВ = когда;
        разбудилиДоУтра = доУтра;
        разбудилиБезСил = безСил;
    }

    /**
     * Restores the -1 sentinel and both flags, matching the field defaults.
     */
    public void разбудилиЗабыть() { разбудилиВ = -1L; разбудилиДоУтра = false; разбудилиБезСил = false; }

    /** Знак ворчания в облачке. */
    private final Object ворчание = new Object();

    /** На кого ворчит — или {@code null}. */
    private net.minecraft.class_1657 ворчитНа;

    /** Дальше этого ворчать на него перестаёт. */
    private static final double ВОРЧАТЬ_ДАЛЬ = 16.0;

    /** Сколько раз Борю ударили, пока он спит. */
    private int ударовВоСне;

    /** Начало счёта ударов во сне (тики мира); {@code -1} — счёта нет. */
    private long ударыВоСнеС = -1L;

    /** До каких тиков обижен. */
    private long обиделсяДо = -1L;

    /** Окно счёта ударов во сне ({@code 2 минуты}). */
    public static final long УДАРЫ_ОКНО = 2400L;

    /** На кого дуется. */
    private java.util.UUID дуетсяНа;

    /** До каких тиков дуется на {@link #дуетсяНа}. */
    private long дуетсяДо = -1L;

    public boolean ворчать(
            net.minecraft.class_2960 вид, java.util.Set<String> есть, net.minecraft.class_1657 кому) {
        // On refusal nothing changes, so the previous grumble target is kept.
        if (!Remark.сказать(this, вид, ворчание, есть)) return false;
        ворчитНа = кому;
        return true;
    }

    /** Ворчит, не глядя ни в чьи глаза. */
    public boolean ворчатьНеГлядя(net.minecraft.class_2960 вид) {
        // The target is cleared before speaking, so it stays null even if Remark refuses the line.
        ворчитНа = null;
        return Remark.сказать(this, вид, ворчание, java.util.Set.of());
    }

    public net.minecraft.class_1657 ворчитНа() { return ворчитНа; }

    // Забывает, на кого ворчит, когда ворчание кончилось или тот ушёл.
    private void ворчит() {
        if (ворчитНа == null) return;
        // The target is dropped when the bubble no longer holds the grumble token, or the player
        // fails method_5805, is in another world, or is farther than ВОРЧАТЬ_ДАЛЬ: at 16.5 blocks
        // it is dropped, at exactly 16 it is kept.
        if (!bubble.моя(ворчание) || !ворчитНа.method_5805()
                || ворчитНа.method_37908() != method_37908()
                || ворчитНа.method_5739(this) > ВОРЧАТЬ_ДАЛЬ) ворчитНа = null;
    }

    /**
     * Учитывает удар спящего Бори и возвращает, какой он по счёту, — {@code сейчас} тики мира.
     * Новый отсчёт ударов стартует, если прошлого не было или прошло больше
     * {@link #УДАРЫ_ОКНО}.
     */
    public int ударВоСне(long сейчас) {
        // The window runs from the first counted hit, not the latest. Hits at ticks 1000, 3000 and
        // 3500 return 1, 2 and then 1 again, because 3500 − 1000 = 2500 exceeds 2400.
        if (ударыВоСнеС < 0L || сейчас - ударыВоСнеС > УДАРЫ_ОКНО) {
            ударовВоСне = 0;
            ударыВоСнеС = сейчас;
        }
        return ++ударовВоСне;
    }

    /** Забыть счёт ударов. */
    public void ударыВоСнеЗабыть() { ударовВоСне = 0; ударыВоСнеС = -1L; }

    public long обиделсяДо() { return обиделсяДо; }

    public void обиделсяДо(long когда) { обиделсяДо = когда; }

    public void дуться(class_1657 на, long до) {
        // Only the UUID is kept, never the player object; на must not be null.
        дуетсяНа = на.method_5667();
        дуетсяДо = до;
    }

    public boolean дуетсяНа(class_1297 кто) {
        // The deadline is strict: at tick дуетсяДо the sulk is already over. The default -1 means
        // no sulk.
        return кто != null && дуетсяНа != null && дуетсяНа.equals(кто.method_5667())
                && method_37908().method_8510() < дуетсяДо;
    }

    /** На кого дуется сейчас — или {@code null}. */
    public class_1657 дуетсяНаКого() {
        // Uses the same strict deadline as дуетсяНа, then looks the stored UUID up through
        // method_18470.
        return дуетсяНа != null && method_37908().method_8510() < дуетсяДо
                ? method_37908().method_18470(дуетсяНа) : null;
    }

    /** До каких тиков обида за стену. */
    private long обидаЗаСтенуДо = -1L;

    public void обиделсяЗаСтену(long когда) {
        // Both fields get the same tick, which is how злитсяЗаСтену later recognises that the
        // latest grudge was this one.
        обиделсяДо = когда;
        обидаЗаСтенуДо = когда;
    }

    /** Злится ли, и последняя обида — именно за стену. */
    public boolean злитсяЗаСтену() {
        // The reason is recognised only by equal deadlines. Any later grudge with a different tick
        // makes this false even while the anger lasts. Two reasons given the same tick both test
        // true.
        return злится() && обиделсяДо == обидаЗаСтенуДо;
    }

    private long обидаЗаДобычуДо = -1L;

    /**
     * Same paired-deadline scheme as the wall grudge; the newest обиделся* call decides which
     * reason matches.
     */
    public void обиделсяЗаДобычу(long когда) {
        обиделсяДо = когда;
        обидаЗаДобычуДо = когда;
    }

    /** Обижен именно за добычу, не на всё подряд — как {@code злитсяЗаСтену()}. */
    public boolean злитсяЗаДобычу() {
        return злится() && обиделсяДо == обидаЗаДобычуДо;
    }

    private long обидаЗаВодуДо = -1L;

    public void обиделсяЗаВоду(long когда) {
        // Same pairing: the water check compares обиделсяДо with this copy.
        обиделсяДо = когда;
        обидаЗаВодуДо = когда;
    }

    /** Обижен ли именно за воду, не на всё подряд — как {@code злитсяЗаСтену()}. */
    public boolean злитсяЗаВоду() {
        return злится() && обиделсяДо == обидаЗаВодуДо;
    }

    private long обидаЗаПечкуДо = -1L;

    public void обиделсяЗаПечку(long когда) {
        // Same pairing for the stove reason.
        обиделсяДо = когда;
        обидаЗаПечкуДо = когда;
    }

    /** Обижен ли именно за печку, не на всё подряд — как {@code злитсяЗаСтену()}. */
    public boolean злитсяЗаПечку() {
        return злится() && обиделсяДо == обидаЗаПечкуДо;
    }

    /** Кто и когда его толкнул. */
    private java.util.UUID толкнулКто;
    // Половина минимума, чтобы вычитание из текущего времени не переполнялось.
    private long толкнулВ = Long.MIN_VALUE / 2;

    /** Кто толкнул за последние {@code тиков} — или {@code null}. */
    public net.minecraft.class_1657 толкнул(long тиков) {
        // With the default time, now − толкнулВ is huge and positive, so any window returns null.
        // A push exactly тиков ticks ago still counts, because the comparison is strict.
        if (толкнулКто == null || method_37908().method_8510() - толкнулВ > тиков) return null;
        return method_37908().method_18470(толкнулКто);
    }

    private void толкнули(net.minecraft.class_1657 кто) {
        толкнулКто = кто.method_5667();
        // Uses the same world clock that толкнул compares against.
        толкнулВ = method_37908().method_8510();
    }

    // Толчок о тело: на сервере запомнить толкнувшего игрока.
    @Override
    public void method_5697(net.minecraft.class_1297 кто) {
        // A push is recorded only when field_9236 is false and the pusher is a player failing
        // method_7325; super runs in every case.
        if (!method_37908().field_9236 && кто instanceof net.minecraft.class_1657 игрок
                && !игрок.method_7325()) толкнули(игрок);
        super.method_5697(кто);
    }

    private net.minecraft.class_1657 сдачиКому;
    private long сдачиВ = -1L;

    /** Дальше — уже не достанет. */
    private static final double СДАЧИ_ДОСТАТЬ = 3.5;

    private static final int СДАЧИ_ВСТАТЬ = 6;

    private static final int СДАЧИ_ЖДАТЬ = 160;

    private static final double СДАЧИ_ДОГОНЯТЬ = 16.0;

    private static final int СДАЧИ_ДОГОНЯТЬ_ТИКОВ = 200;

    private long сдачиДогоняетС = -1L;

    private static final long НЕ_ДОГНАЛ_ПОМНИТ = 2400L;

    /** Реплика, которую скажет, когда подойдёшь, — кому и до каких тиков помнит. */
    private net.minecraft.class_2960 подойдёшьВид;
    private net.minecraft.class_1657 подойдёшьКому;
    private long подойдёшьДо = -1L;

    /** Ближе — уже подошёл. */
    public static final double ПОДОЙДЁШЬ_БЛИЖЕ = 5.0;

    /** Куда смотрит, пока звучит реплика {@link #смотрюЧья}, и до каких тиков её ждёт. */
    private class_243 смотрюНа;
    private Object смотрюЧья;
    private long смотрюЖдатьДо;
    private boolean смотрюНачал;

    /**
     * The deadline is absolute: called at tick 500 with 1200, the line is remembered up to tick
     * 1700 and dropped at 1701.
     */
    public void скажуКогдаПодойдёшь(class_2960 вид, class_1657 кому, long помнитТиков) {
        подойдёшьВид = вид;
        подойдёшьКому = кому;
        подойдёшьДо = method_37908().method_8510() + помнитТиков;
    }

    public class_2960 скажуКогдаПодойдёшь() { return подойдёшьВид; }

    // Говорит отложенную реплику, когда ты подошёл; забывает её, если срок вышел или тебя нет.
    private void когдаПодойдёшь() {
        if (подойдёшьВид == null) return;
        class_1657 ты = подойдёшьКому;
        // Any of these ends the wait for good: the deadline passed, the player is gone, fails
        // method_5805, or is in another world.
        if (method_37908().method_8510() > подойдёшьДо || ты == null || !ты.method_5805()
                || ты.method_37908() != method_37908()) {
            подойдёшьВид = null;
            подойдёшьКому = null;
            return;
        }
        // These only postpone: too far (over 5 blocks), method_6113, fainted, or the bubble busy.
        // The line stays pending and is checked again on the next call.
        if (ты.method_5739(this) > ПОДОЙДЁШЬ_БЛИЖЕ || method_6113() || вОбмороке()
                || bubble.говорит()) return;
        // Cleared before speaking, so if ворчать refuses the line it is not retried; it is simply
        // lost.
        class_2960 вид = подойдёшьВид;
        подойдёшьВид = null;
        подойдёшьКому = null;
        ворчать(вид, Set.of(), ты);
        McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u0442\u044b \u043f\u043e\u0434\u043e\u0448\u0451\u043b \u2014 \u00ab{}\u00bb",
                вид.method_12832());
    }

    // Пока ворчит, оглядывается на того, на кого ворчит.
    private void ворчаГлядит() {
        // Stricter than ворчит: the grumble must be on screen now (чья), not just held by the
        // bubble. The eyes are not re-aimed while they already look at the target.
        if (ворчитНа != null && bubble.чья() == ворчание && !method_6113() && !вОбмороке()
                && eyes().кто() != ворчитНа) {
            eyes().оглянуться(ворчитНа.method_33571(), 2);
        }
    }

    /** Смотреть на {@code куда}, пока звучит реплика {@code чья}; ждёт её не дольше 600 тиков. */
    public void смотретьПокаГоворит(class_243 куда, Object чья) {
        // The deadline only bounds the wait for the line to start; once it shows, the gaze lasts
        // until the line ends.
        смотрюНа = куда;
        смотрюЧья = чья;
        смотрюЖдатьДо = method_37908().method_8510() + 600L;
        смотрюНачал = false;
    }

    public class_243 смотритПодРеплику() {
        // Returns the point only while that exact line is showing, not while it waits in the
        // queue.
        return смотрюНа != null && bubble.чья() == смотрюЧья ? смотрюНа : null;
    }

    private void смотритПокаГоворит() {
        if (смотрюНа == null) return;
        // Seen on screen once, so the next call where something else shows will forget the target.
        if (bubble.чья() == смотрюЧья) {
            смотрюНачал = true;
            if (!method_6113() && !вОбмороке()) eyes().оглянуться(смотрюНа, 2);
            return;
        }
        // Реплика отзвучала, пропала из очереди или так и не началась вовремя.
        if (смотрюНачал || !bubble.моя(смотрюЧья)
                || method_37908().method_8510() > смотрюЖдатьДо) {
            смотрюНа = null;
            смотрюЧья = null;
        }
    }

    /** Знак текущего ответа в облачке и кому он отвечает. */
    private Object ответ = new Object();
    private class_1657 отвечаю;
    private long отвечаюС = -1L;
    private long отвечаюДоехал = -1L;
    private long отвечаюВ = -1L;
    static final int ОТВЕТ_ЖДЁТ = 200;
    static final int ГЛЯНУТЬ_ОТВЕЧАЯ = 20;
    static final int ГЛЯНУТЬ_НЕ_ДОЛЬШЕ = 40;
    /**
     * Compared squared with method_5649, so the threshold is 16 × 16 = 256.
     */
    private static final double ПРЫЖОК_БЕЗ_ПОЛЁТА = 16.0;
    private Lines.Фраза тебеФраза;
    private class_1657 тебеКто;

    public boolean ответить(class_2960 вид, class_1657 кому) {
        return ответить(вид, кому, Set.of());
    }

    public boolean ответить(class_2960 вид, class_1657 кому, Set<String> есть) {
        // A fresh token per answer: a newer answer replaces ответ, and an older line still on
        // screen no longer counts as the answer.
        Object знак = new Object();
        if (!Remark.сказать(this, вид, знак, есть)) return false;
        ответ = знак;
        отвечаю = кому;
        отвечаюС = -1L;
        отвечаюДоехал = -1L;
        // The timing fields reset to -1 for each new answer; only the start tick is taken now.
        отвечаюВ = method_37908().method_8510();
        return true;
    }

    // На клиенте далёкий скачок позиции — сразу на место, без плавного перелёта.
    @Override
    public void method_5759(double x, double y, double z, float поворот, float наклон, int шагов) {
        if (method_37908().method_8608()
                && method_5649(x, y, z) > ПРЫЖОК_БЕЗ_ПОЛЁТА * ПРЫЖОК_БЕЗ_ПОЛЁТА) {
            // All six stored coordinates take the new values, so no frame blends from the old
            // place; super still runs afterwards with the same target.
            method_5814(x, y, z);
            field_6038 = x;
            field_6014 = x;
            field_5971 = y;
            field_6036 = y;
            field_5989 = z;
            field_5969 = z;
        }
        super.method_5759(x, y, z, поворот, наклон, шагов);
    }

    private boolean безДела() {
        Task дело = tasks.current();
        // No task counts as idle, and so does standing behind you as tasks.стоитЗаТобой reports.
        return дело == null || дело instanceof NothingToDo || дело instanceof HomeIdle
                || дело instanceof УВхода || tasks.стоитЗаТобой(this);
    }

    private long тебеС = -1L;
    private long тебеДоехал = -1L;
    static final double ТЕБЕ_РЯДОМ = 12.0;
    static final int ПОСЛЕ_ДРАКИ_ГЛЯДИТ = 30;
    static final int ПОСЛЕ_ДРАКИ_НЕ_ДОЛЬШЕ = 60;
    private class_1657 послеДракиКто;
    private long послеДракиС;

    /** Зазвучала фраза, обращённая к тебе, — глянуть на ближайшего игрока. */
    public void тебеЗазвучала(Lines.Фраза фраза, Object чья) {
        if (method_37908().method_8608() || фраза == null || method_6113() || вОбмороке()) return;
        // Lines that already carry their own gaze (answer, grumble, watched line) are left to it.
        if (свойВзгляд(чья)) return;
        if (фраза.наВещи() || фраза.прячется() || фраза.храбрится()
                || фраза.подКровать() || фраза.пятится()) return;
        // Only the nearest player within ТЕБЕ_РЯДОМ (12 blocks) is picked; with none, or one
        // failing the method_7325 check, nothing starts.
        class_1657 ты = method_37908().method_18460(this, ТЕБЕ_РЯДОМ);
        if (ты == null || ты.method_7325()) return;
        тебеФраза = фраза;
        тебеКто = ты;
        // Each new phrase restarts the timing: the start is now and arrival is unknown.
        тебеС = method_37908().method_8510();
        тебеДоехал = -1L;
    }

    public boolean фразаТебе() {
        Object чья = bubble.чья();
        if (чья == null) return false;

        // Ответ и ворчание всегда обращены к тебе.
        if (чья == ответ || чья == ворчание) return true;

        // For other lines, the phrase on screen decides through its тебе() flag.
        Lines.Фраза ф = bubble.фразаСейчас();
        return ф != null && ф.тебе();
    }

    public boolean тебяНеВидит(Object чья) {
        if (method_37908().method_8608() || method_6113() || вОбмороке()) return false;
        if (дерётся || опасно()) return false;
        Task текущая = tasks.current();
        // Both the current task and the line's owner token are checked, so a Foe or Fight line
        // blocks this even while another task runs.
        if (текущая instanceof Foe || чья instanceof Foe
                || чья instanceof Fight) return false;

        if (tasks.current() instanceof Замурован) return false;
        // Only the nearest player within 64 blocks is tested; the result is true only when Sights
        // says that player is not seen.
        var игрок = method_37908().method_18460(this, 64.0);
        if (игрок == null || игрок.method_7325()) return false;
        return !Sights.видитТебя(this, игрок);
    }

    /** Отвечает ли сейчас тебе или глядит на тебя под фразу. */
    public boolean отвечает() {
        // && binds tighter than ||, so any answer target is enough, while a phrase to you counts
        // only outside danger.
        return отвечаю != null
                || тебеФраза != null && !опасно();
    }

    // Глядит на тебя, пока звучит фраза тебе; без дела — до конца фразы.
    private void тебеГлядит() {
        if (тебеФраза == null) return;
        long сейчас = method_37908().method_8510();
        class_1657 ты = тебеКто;
        // The phrase is forgotten once another phrase shows, the player leaves, you sleep or
        // faint, or a watched line takes the screen.
        if (bubble.фразаСейчас() != тебеФраза || ты == null || !ты.method_5805()
                || ты.method_37908() != method_37908() || method_6113() || вОбмороке()
                || смотрюЧья != null && bubble.чья() == смотрюЧья) {
            тебеФраза = null;
            тебеКто = null;
            return;
        }
        // A fight or an angry glance pauses the look without forgetting the phrase.
        if (дерётся || Foe.смотритНаЗлого(this)) return;
        double вбок = Gaze.вбокДо(this, ты.method_33571());
        // Arrival is the first call where the sideways offset fits within the pupil travel; it is
        // recorded only once.
        if (тебеДоехал < 0L && вбок <= eyes().ходЗрачков()) тебеДоехал = сейчас;
        // Idle, it looks until the phrase ends. Busy: phrase at tick 100 and eyes arriving at 110
        // stop at 130; eyes that never arrive stop at 140.
        boolean хватит = !безДела() && (тебеДоехал >= 0L
                ? сейчас - тебеДоехал >= 20L : сейчас - тебеС >= 40L);
        if (хватит) {
            тебеФраза = null;
            тебеКто = null;
            return;
        }
        if (опасно()) {
            // В опасности только косится, если достаёт глазами.
            if (вбок <= eyes().ходЗрачков()) eyes().оглянуться(ты.method_33571(), 2);
            return;
        }
        // Outside danger the whole head turns, not just the eyes.
        eyes().глядетьГоловой(ты.method_33571(), 2);
    }

    private long послеДракиДоехал = -1L;
    private boolean послеДракиСказать;
    private boolean пронеслоСказать;

    /** После драки глянуть на тебя и сказать, что спасся. */
    public void послеДраки(class_1657 ты) {
        if (method_37908().method_8608() || ты == null || method_6113() || вОбмороке()) return;
        McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u043f\u043e\u0441\u043b\u0435 \u0434\u0440\u0430\u043a\u0438 \u2014 \u0433\u043b\u044f\u0436\u0443 \u043d\u0430 \u0442\u0435\u0431\u044f");
        послеДракиКто = ты;
        послеДракиС = method_37908().method_8510();
        послеДракиДоехал = -1L;
        послеДракиСказать = true;
    }

    public void пронесло() { пронеслоСказать = true; }

    private void послеДракиГлядит() {
        // Waits while the entity looks at an explosion. After that the flag is cleared even when
        // method_6113 holds or it has fainted, and then nothing is said or shown.
        if (пронеслоСказать && !Boom.смотритНаВзрыв(this)) {
            пронеслоСказать = false;
            // Не вышло сказать — хотя бы выходка лицом.
            if (!method_6113() && !вОбмороке() && !Remark.сказать(this, Lines.БОЙ_СПАССЯ, null)) {
                eyes().выходка(9, 1.0F);
            }
        }
        class_1657 ты = послеДракиКто;
        if (ты == null) return;
        long сейчас = method_37908().method_8510();
        // Пока смотрит на взрыв, отсчёт начинается заново.
        if (Boom.смотритНаВзрыв(this)) {
            послеДракиС = сейчас;
            послеДракиДоехал = -1L;
            return;
        }
        // Watching continues only within 24 blocks, in the same world, awake and not fainted; any
        // failure falls through to the log and forgets the player.
        if (ты.method_5805() && ты.method_37908() == method_37908() && !method_6113() && !вОбмороке()
                && !(ты.method_5739(this) > 24.0)) {
            double вбок = Gaze.вбокДо(this, ты.method_33571());
            if (послеДракиДоехал < 0L && вбок <= eyes().ходЗрачков()) {
                послеДракиДоехал = сейчас;
                // The escape line is tried once, on first arrival; a refusal is not retried.
                if (послеДракиСказать) {
                    послеДракиСказать = false;
                    Remark.сказать(this, Lines.БОЙ_СПАССЯ, null);
                }
            }
            // 30 ticks after the eyes arrive, or 60 after the start if they never do: started at
            // 200 and arrived at 215, it stops at 245.
            boolean хватит = послеДракиДоехал >= 0L
                    ? сейчас - послеДракиДоехал >= ПОСЛЕ_ДРАКИ_ГЛЯДИТ
                    : сейчас - послеДракиС >= ПОСЛЕ_ДРАКИ_НЕ_ДОЛЬШЕ;
            if (хватит) {
                послеДракиКто = null;
                return;
            }
            eyes().оглянуться(ты.method_33571(), 2);
            return;
        }
        McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u043f\u043e\u0441\u043b\u0435 \u0434\u0440\u0430\u043a\u0438 \u0433\u043b\u044f\u0434\u0435\u0442\u044c \u043d\u0435 \u0432\u044b\u0448\u043b\u043e \u2014 {}",
                !ты.method_5805() ? "\u0442\u0435\u0431\u044f \u043d\u0435\u0442"
                : method_6113() ? "\u0441\u043f\u0438\u0442"
                : вОбмороке() ? "\u0432 \u043e\u0431\u043c\u043e\u0440\u043e\u043a\u0435"
                : "\u0442\u044b \u0434\u0430\u043b\u0435\u043a\u043e");
        послеДракиКто = null;
    }

    /** Своя ли это реплика, под которую он и так глядит. */
    private boolean свойВзгляд(Object чья) {
        // These are exactly the tokens with gaze handling of their own elsewhere in this class.
        return чья != null && (чья == ответ || чья == ворчание || чья == смотрюЧья);
    }

    public boolean стеречьМожно() {
        // An answer blocks guarding only after отвечаюС has been set to a tick (≥ 0).
        return !method_6113() && !вОбмороке() && !опасно() && тебеФраза == null
                && (отвечаю == null || отвечаюС < 0L)
                && (смотрюЧья == null || bubble.чья() != смотрюЧья);
    }

    /** Почему сейчас нельзя сторожить — пустая строка, если можно. */
    public String почемуНеСтеречь() {
        // The checks follow стеречьМожно in order, so the first failing condition names the reason
        // and the result is empty exactly when стеречьМожно is true.
        if (method_6113()) return "\u0441\u043f\u0438\u0442";
        if (вОбмороке()) return "\u0432 \u043e\u0431\u043c\u043e\u0440\u043e\u043a\u0435";
        if (опасно()) {
            return удирает ? "\u0443\u0434\u0438\u0440\u0430\u0435\u0442"
                    : "\u043e\u043f\u0430\u0441\u043d\u043e";
        }
        if (тебеФраза != null) return "\u0444\u0440\u0430\u0437\u0430 \u0442\u0435\u0431\u0435";
        if (отвечаю != null && отвечаюС >= 0L) {
            return "\u043e\u0442\u0432\u0435\u0447\u0430\u0435\u0442 \u0442\u0435\u0431\u0435";
        }
        return смотрюЧья != null && bubble.чья() == смотрюЧья
                ? "\u0441\u043c\u043e\u0442\u0440\u0438\u0442, \u043f\u043e\u043a\u0430 \u0433\u043e\u0432\u043e\u0440\u0438\u0442"
                : "";
    }

    /** Опасно ли сейчас: страх, берег, взрыв, обморок, бегство, огонь или лава. */
    private boolean опасно() {
        Task дело = tasks.current();
        // Faint is included, so вОбмороке always implies danger.
        return дело instanceof Fear || дело instanceof Ashore || дело instanceof Boom
                || дело instanceof Faint || удирает
                || method_5809() || method_5771();
    }

    /** Стоит ли на месте, глядя на тебя. */
    private boolean стоитГлядя() {
        // Leading through a tunnel overrides standing still.
        if (tasks.ведётВТоннеле(this)) return false;
        boolean глядит = тебеФраза != null || отвечаю != null && отвечаюС >= 0L
                || послеДракиКто != null;
        // Also needs method_24828 to hold and method_5799 and method_6101 to be false; fights and
        // danger cancel it as well.
        return глядит && !дерётся && !опасно() && method_24828() && !method_5799() && !method_6101();
    }
}
