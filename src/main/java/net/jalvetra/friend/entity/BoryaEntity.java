/*
 * Defines a walking companion entity that adds a face, speech, crouching, shield handling and
 * damage reactions to WalkerEntity. The synced entries registered in method_5693 are written only
 * in guarded branches, mostly in the per-tick method_5773, and read through small getters that
 * gate pushing, collision and how the body turns. method_5773 ticks the eyes and bubble, expires
 * the LOOKS and TIGHT flags by tick counters, feeds anger into the eyes and logs every tick.
 * Shield state is tracked across method_6019, method_6021, method_6056 and method_5643, which sets
 * вЩитСейчас only around its super call so the knockback overrides can skip hits taken on the
 * shield.
 */
package net.jalvetra.friend.entity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.IntStream;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.debug.ActionLog;
import net.jalvetra.friend.debug.Panel;
import net.jalvetra.friend.debug.WeatherPanel;
import net.jalvetra.friend.debug.Откуда;
import net.jalvetra.friend.diary.Diary;
import net.jalvetra.friend.diary.When;
import net.jalvetra.friend.diary.Where;
import net.jalvetra.friend.drop.Drops;
import net.jalvetra.friend.face.Eyes;
import net.jalvetra.friend.face.Faced;
import net.jalvetra.friend.home.BoryaBed;
import net.jalvetra.friend.home.HomeEvents;
import net.jalvetra.friend.home.HomeMemory;
import net.jalvetra.friend.home.Placed;
import net.jalvetra.friend.item.КиркаХозяйки;
import net.jalvetra.friend.meter.Meter;
import net.jalvetra.friend.meter.Meters;
import net.jalvetra.friend.meter.Tiredness;
import net.jalvetra.friend.mind.Settings;
import net.jalvetra.friend.move.Danger;
import net.jalvetra.friend.move.Move;
import net.jalvetra.friend.move.Moves;
import net.jalvetra.friend.move.Terrain;
import net.jalvetra.friend.note.Notes;
import net.jalvetra.friend.perception.Ears;
import net.jalvetra.friend.perception.Weather;
import net.jalvetra.friend.skills.BoryaProgress;
import net.jalvetra.friend.skills.FightProgress;
import net.jalvetra.friend.talk.Bubble;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Met;
import net.jalvetra.friend.talk.Remark;
import net.jalvetra.friend.talk.Said;
import net.jalvetra.friend.talk.Speaks;
import net.jalvetra.friend.talk.Talk;
import net.jalvetra.friend.talk.TalkPanel;
import net.jalvetra.friend.task.Ashore;
import net.jalvetra.friend.task.BlockStock;
import net.jalvetra.friend.task.Boom;
import net.jalvetra.friend.task.BoryaStructures;
import net.jalvetra.friend.task.Cave;
import net.jalvetra.friend.task.Enemies;
import net.jalvetra.friend.task.Faint;
import net.jalvetra.friend.task.Fear;
import net.jalvetra.friend.task.Fight;
import net.jalvetra.friend.task.FishGift;
import net.jalvetra.friend.task.FishTask;
import net.jalvetra.friend.task.Flower;
import net.jalvetra.friend.task.Flowers;
import net.jalvetra.friend.task.Foe;
import net.jalvetra.friend.task.GatherTask;
import net.jalvetra.friend.task.Gaze;
import net.jalvetra.friend.task.GiftJudge;
import net.jalvetra.friend.task.Grove;
import net.jalvetra.friend.task.HomeIdle;
import net.jalvetra.friend.task.HungerTask;
import net.jalvetra.friend.task.HungerTracker;
import net.jalvetra.friend.task.IronFurnaceTask;
import net.jalvetra.friend.task.ItemPickupTask;
import net.jalvetra.friend.task.LongRunWatch;
import net.jalvetra.friend.task.LookAroundTask;
import net.jalvetra.friend.task.MineFollowTask;
import net.jalvetra.friend.task.NothingToDo;
import net.jalvetra.friend.task.RainTalk;
import net.jalvetra.friend.task.ReceivedItemTask;
import net.jalvetra.friend.task.RecentBlocks;
import net.jalvetra.friend.task.SeparationTracker;
import net.jalvetra.friend.task.ShaftLayout;
import net.jalvetra.friend.task.Shelter;
import net.jalvetra.friend.task.ShowOreTask;
import net.jalvetra.friend.task.Sights;
import net.jalvetra.friend.task.Sleep;
import net.jalvetra.friend.task.Spots;
import net.jalvetra.friend.task.Task;
import net.jalvetra.friend.task.Tasks;
import net.jalvetra.friend.task.Teleport;
import net.jalvetra.friend.task.TiredTalk;
import net.jalvetra.friend.task.ValuableNotices;
import net.jalvetra.friend.task.WaitAtEntrance;
import net.jalvetra.friend.task.WalledInTask;
import net.jalvetra.friend.task.Watched;
import net.jalvetra.friend.task.Water;
import net.jalvetra.friend.task.Wood;
import net.jalvetra.friend.task.ДругойМир;
import net.jalvetra.friend.task.Кирка;
import net.jalvetra.friend.task.Снаряжение;
import net.jalvetra.friend.task.Теснота;
import net.jalvetra.friend.wheel.Wheel;
import net.jalvetra.friend.wood.Request;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1295;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1301;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1330;
import net.minecraft.class_1542;
import net.minecraft.class_1548;
import net.minecraft.class_1569;
import net.minecraft.class_1657;
import net.minecraft.class_1665;
import net.minecraft.class_1686;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1810;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2709;
import net.minecraft.class_2902;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3468;
import net.minecraft.class_3532;
import net.minecraft.class_4050;
import net.minecraft.class_4081;
import net.minecraft.class_5134;
import net.minecraft.class_5715;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_8103;
import net.minecraft.class_8111;

public class BoryaEntity extends WalkerEntity implements Faced, Speaks {

    /** Что на нём надето. */
    private final Снаряжение снаряжение = new Снаряжение();
    public Снаряжение снаряжение() { return снаряжение; }

    /**
     * Consulted by the присесть() override: while постройки.присев() is true the crouch is forced
     * on, whatever присел says.
     */
    private final BoryaStructures постройки = new BoryaStructures();
    public BoryaStructures постройки() { return постройки; }

    /** Дневник Бори. */
    private final Diary diary = new Diary();

    private long помощьНеНадо;

    private String дроваОтказ;

    private String едаОтказ;

    private int твоихСмертей;

    /**
     * Built by Tasks.forBorya(); current() decides whether anger counts as important in
     * method_5773 and is passed to remarks, and прервать is called when a hit interrupts work in
     * method_5643.
     */
    private final Tasks tasks;

    private long целишьсяКогда;
    private long сломалКогда;

    public BoryaEntity(class_1299<? extends BoryaEntity> type, class_1937 level) {
        super(type, level);
        // The supplier reads the level each time it is called, so the diary gets place and time
        // for where the entity is at that moment; outside a class_3218 level it gets
        // Diary.Situation.НЕ_ЗНАЕМ.
        diary.обстановка(() -> {
            class_1937 currentLevel = method_37908();
            return currentLevel instanceof class_3218 мир
                ? new Diary.Situation(Where.словами(мир, method_24515()),
                    When.словами(мир, method_24515()))
                : Diary.Situation.НЕ_ЗНАЕМ;
        });
        this.хочет = new HashMap<>();
        this.помощьНеНадо = -2;
        this.дроваОтказ = "";
        this.едаОтказ = "";
        this.твоихСмертей = -1;
        this.подобрано = new ArrayDeque<>();
        // LinkedHashMap keeps the three switches in insertion order, and each starts false until a
        // player asks for it.
        this.switches = new LinkedHashMap<>();
        this.switches.put("ходить за мной", false);
        this.switches.put("брать из моих сундуков", false);
        this.switches.put("говорить через ЛЛМ", false);
        this.tasks = Tasks.forBorya();
        целишьсяКогда = -1;
        сломалКогда = -1;
        стоитНаЗвукДо = -1 << 30;
        постройка = new RecentBlocks();
        вплавьДо = Long.MIN_VALUE;
        наверхЖдуС = -1;
        кругБлижеТик = Long.MIN_VALUE;
    }

    // --- взгляд и речь: синхронизированные данные (их видит и клиент) ------

    private static final class_2940<class_2487> FACE =
        class_2945.method_12791(BoryaEntity.class, class_2943.field_13318);

    @Override
    public Eyes eyes() { return eyes; }

    /** Пока голову ставят глаза, скорость её поворота берётся у них. */
    @Override
    public int method_20240() {
        // eyes can still be null if this is called during the super constructor, so it is checked
        // before use.
        return eyes != null && eyes.ставитГолову() ? eyes.getHeadRotSpeed() : super.method_20240();
    }

    /** Куда смотреть, решают глаза. */
    @Override
    protected boolean глядетьГлазами(class_243 куда, boolean работа) {
        // Always returns true after passing the target and the работа flag on to eyes.ноги.
        eyes.ноги(куда, работа);
        return true;
    }

    private static final class_2940<class_2487> SAYS =
        class_2945.method_12791(BoryaEntity.class, class_2943.field_13318);

    private static final class_2940<Integer> VEIN =
        class_2945.method_12791(BoryaEntity.class, class_2943.field_13327);

    private static final class_2940<Float> VEIN_HOLD =
        class_2945.method_12791(BoryaEntity.class, class_2943.field_13320);

    /** Вена на лбу: VEIN — тик мира, когда вздулась, VEIN_HOLD — сколько секунд держится. */
    public void вена(float секунд) {
        this.field_6011.method_12778(VEIN, (int) method_37908().method_8510());
        this.field_6011.method_12778(VEIN_HOLD, секунд);
    }

    /** Размер вены: за пару тиков вздувается, держится, к концу опадает; 0 — вены нет. */
    public float венаМасштаб() {
        float прошло = ((int) method_37908().method_8510() - this.field_6011.method_12789(VEIN)) / 20.0F;
        float держится = this.field_6011.method_12789(VEIN_HOLD);
        return прошло < 0.0F || прошло > держится ? 0.0F
            : Math.min(1.0F, Math.min(прошло, держится - прошло) * 10.0F);
    }

    private static final class_2940<Integer> LIE =
        class_2945.method_12791(BoryaEntity.class, class_2943.field_13327);

    private static final class_2940<Boolean> SHOWS =
        class_2945.method_12791(BoryaEntity.class, class_2943.field_13323);

    /**
     * Plain read of the synced SHOWS flag; the setter below writes every time, unlike охотаСила,
     * which filters small changes.
     */
    public boolean показывает() { return this.field_6011.method_12789(SHOWS); }

    public void показывать(boolean да) {
        this.field_6011.method_12778(SHOWS, да);
    }

    /**
     * Set by осматриваться() and cleared in method_5773; while it is true the body follows the
     * head with a tighter bound.
     */
    private static final class_2940<Boolean> LOOKS =
        class_2945.method_12791(BoryaEntity.class, class_2943.field_13323);

    /** Тесно: узкое место под землёй, рядом игрок. */
    private static final class_2940<Boolean> TIGHT =
        class_2945.method_12791(BoryaEntity.class, class_2943.field_13323);
    /** До какого тика держится теснота. */
    private int теснотаДо;
    /** До какого тика он осматривается. */
    private int осматриваетсяДо;

    /**
     * Reads the synced TIGHT flag, so the push and collision overrides below behave the same
     * wherever the entry is read.
     */
    public boolean тесно() { return this.field_6011.method_12789(TIGHT); }

    // В тесноте его не толкают и он никого не толкает.
    @Override
    public boolean method_5810() { return !тесно() && super.method_5810(); }

    @Override
    public boolean method_5863() { return !тесно() && super.method_5863(); }

    @Override
    protected void method_6087(class_1297 кого) {
        if (тесно()) return;
        super.method_6087(кого);
    }

    public boolean осматривается() {
        return this.field_6011.method_12789(LOOKS);
    }

    /** Держит флаг осмотра ещё пару тиков; без новых вызовов он сбросится сам. */
    public void осматриваться() {
        // Writes LOOKS only when it is not already set; method_5773 clears it once field_6012
        // passes осматриваетсяДо, so calling this every tick keeps it up.
        this.осматриваетсяДо = this.field_6012 + 2;
        if (!this.field_6011.method_12789(LOOKS)) {
            this.field_6011.method_12778(LOOKS, true);
        }
    }

    /** Тело за головой: на ходу — по ходу, стоя — догоняет голову не сразу. */
    protected class_1330 method_5963() {
        return new class_1330(this) {
            // головаГде is the head angle (field_6241) last taken as reference, and головаСтоит
            // counts ticks the head has stayed within 15 degrees of it.
            private int головаСтоит;
            private float головаГде;

            @Override
            public void method_6224() {
                BoryaEntity я = BoryaEntity.this;
                double dx = я.method_23317() - я.field_6014;
                double dz = я.method_23321() - я.field_5969;
                float предел = я.method_5986();
                // dx and dz are the horizontal step since the previous position fields; a squared
                // step above the threshold counts as walking.
                if (dx * dx + dz * dz > 2.5000003E-7F) {
                    // Идёт — тело лицом по ходу, голова не дальше предела от тела.
                    я.field_6283 = я.method_36454();
                    я.field_6241 = class_3532.method_20306(я.field_6241, я.field_6283, предел);
                    головаГде = я.field_6241;
                    головаСтоит = 0;
                    return;
                }
                // When method_31483 returns a class_1308, the body angle is left untouched.
                if (я.method_31483() instanceof class_1308) return;
                // Осматривается — тело держится почти у головы.
                if (я.осматривается()) {
                    // Uses предел minus 10 rather than предел, a tighter bound than while walking,
                    // and resets the still-head counter.
                    я.field_6283 = class_3532.method_20306(
                        я.field_6283, я.field_6241, предел - 10.0F);
                    головаГде = я.field_6241;
                    головаСтоит = 0;
                    return;
                }
                // Голова повернулась заметно — тело за ней; голова стоит — тело
                // постепенно дотягивается до неё.
                if (Math.abs(я.field_6241 - головаГде) > 15.0F) {
                    головаСтоит = 0;
                    головаГде = я.field_6241;
                    я.field_6283 = class_3532.method_20306(я.field_6283, я.field_6241, предел);
                } else if (++головаСтоит > 10) {
                    float доля = class_3532.method_15363((головаСтоит - 10) / 10.0F, 0.0F, 1.0F);
                    я.field_6283 = class_3532.method_20306(
                        я.field_6283, я.field_6241, предел * (1.0F - доля));
                }
            }
        };
    }

    private static final class_2940<Float> HUNT =
        class_2945.method_12791(BoryaEntity.class, class_2943.field_13320);

    public float охотаСила() {
        return this.field_6011.method_12789(HUNT);
    }

    /** Меняется только при заметной разнице, чтобы не слать мелочь клиенту. */
    public void охотаСила(float сила) {
        // Example: stored 0.50, a request of 0.51 is ignored and 0.53 is written, so the stored
        // value may lag a request by under 0.02.
        if (Math.abs(this.field_6011.method_12789(HUNT) - сила) >= 0.02F) {
            this.field_6011.method_12778(HUNT, сила);
        }
    }

    // --- речь: облачко над головой и сказанное ---------------------------

    private final Bubble bubble = new Bubble(this, SAYS);

    @Override
    public Bubble bubble() { return bubble; }

    private final Said said = new Said();

    public Said said() { return said; }

    private final Met met = new Met();
    private class_2960 велено;
    private long веленоКогда;
    /** Насколько надо сдвинуться, чтобы присевший встал. */
    private static final double СДВИНУЛИ = 0.5;
    private class_243 гдеПрисел;
    private boolean крадётся;
    class_1923 билетГде;
    int билетРадиус;

    public Met met() { return met; }

    public void присесть(boolean надо) {
        // The position is taken only on the change into crouching, so repeated присесть(true)
        // calls do not move the anchor the override measures against.
        if (надо && !присел) {
            гдеПрисел = method_19538();
        }
        присел = надо;
    }

    public void крадётся(boolean надо) {
        крадётся = надо;
    }

    @Override
    protected boolean присесть() {
        // Either крадётся or постройки.присев() forces true. Otherwise присел is dropped for good
        // once the squared distance to гдеПрисел exceeds 0.25: moving 0.6 units (0.36) clears it,
        // 0.4 units (0.16) does not.
        if (!крадётся && !постройки.присев()) {
            // Сдвинули с места — больше не сидит.
            if (присел && гдеПрисел != null
                && method_19538().method_1025(гдеПрисел) > СДВИНУЛИ * СДВИНУЛИ) {
                присел = false;
            }
            return присел;
        }
        return true;
    }

    public void велеть(class_2960 вид) {
        this.велено = вид;
        this.веленоКогда = method_37908().method_8510();
    }

    public class_2960 велено() {
        // Reading consumes the order even when it is returned, so each order is taken at most
        // once; one read more than 100 ticks after велеть comes back null.
        class_2960 вид = this.велено;
        this.велено = null;
        if (вид != null && method_37908().method_8510() - веленоКогда > 100L) {
            return null;  // устаревшее веление не в счёт
        }
        return вид;
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        // Gives every key declared above its start value: FACE and SAYS from Eyes.начало() and
        // Bubble.начало(), LIE starts at -1, numbers at 0 and every flag false.
        super.method_5693(builder);
        builder.method_56912(FACE, Eyes.начало());
        builder.method_56912(SAYS, Bubble.начало());
        builder.method_56912(VEIN, 0);
        builder.method_56912(VEIN_HOLD, 0.0F);
        builder.method_56912(LIE, -1);
        builder.method_56912(SHOWS, false);
        builder.method_56912(HUNT, 0.0F);
        builder.method_56912(LOOKS, false);
        builder.method_56912(TIGHT, false);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // When неВСвоёмМире() is true, everything below is skipped, including eyes and bubble
        // ticking and logging.
        if (неВСвоёмМире()) return;
        // Флаг осмотра сбрасывается по сроку.
        if (!method_37908().field_9236 && this.field_6012 > осматриваетсяДо
                && this.field_6011.method_12789(LOOKS)) {
            this.field_6011.method_12778(LOOKS, false);
        }
        // Раз в пять тиков: узко, под землёй и рядом игрок — тесно на 40 тиков.
        if (!method_37908().field_9236 && this.field_6012 % 5 == 0) {
            if (Теснота.узко(method_37908(), method_24515())
                && Теснота.подЗемлёй(method_37908(), method_24515())) {
                if (method_37908().method_8604(method_23317(), method_23318(), method_23321(),
                    8.0, кто -> class_1301.field_6155.test(кто)) != null) {
                    this.теснотаДо = this.field_6012 + 40;
                }
            }
        }
        // TIGHT is written only when the computed value differs from the tracked one.
        if (!method_37908().field_9236
            && (this.field_6012 < this.теснотаДо) != this.field_6011.method_12789(TIGHT)) {
            this.field_6011.method_12778(TIGHT, this.field_6012 < this.теснотаДо);
        }
        eyes.tick();
        bubble.tick();

        // Calls вена(1.2F) at most once per 100 ticks, while злится() holds, the bubble is silent
        // and method_6113 is false.
        if (!method_37908().field_9236 && злится()
            && this.field_6012 % 100 == 0
            && !bubble.говорит()
            && !method_6113()) {
            вена(1.2F);
        }

        if (!method_37908().field_9236) {
            long сейчас = method_37908().method_8510();
            // Anger strength given to the eyes is the time left until обиделсяДо divided by 20:
            // 200 ticks left gives 10.0F. It is 0 once that time passes, or when the entity is not
            // alive, method_6113 is true or вОбмороке() holds; важное marks speech or a Boom or
            // Fear task.
            boolean злится = сейчас < обиделсяДо
                && method_5805() && !method_6113() && !вОбмороке();
            Task дело = tasks.current();
            boolean важное = bubble.говорит()
                || дело instanceof Boom
                || дело instanceof Fear;
            eyes.злиться(злится ? (обиделсяДо - сейчас) / 20.0F : 0.0F, важное);
        }
        if (!method_37908().field_9236 && method_5805()) {
            OwnLoading.держать(this);
        }
        if (!method_37908().field_9236 && method_60953()) {
            method_5932(true, true);
        }
        // Спит — голова и взгляд ровно по телу.
        if (!method_37908().field_9236 && method_41328(class_4050.field_18078)) {
            method_5847(this.field_6283);
            this.field_6259 = this.field_6241;
            method_36457(0.0F);
            this.field_6004 = 0.0F;
        }
        // Загорелся — скажет об этом один раз, в тот тик, когда занялось.
        if (!method_37908().field_9236) {
            // горел keeps the previous tick's state, so загорелся() runs only on the change from
            // not burning to burning; going out or dying resets it, so a later fire speaks again.
            boolean горит = method_5809() && method_5805();
            if (горит && !горел) загорелся();
            горел = горит;
        }
        // ActionLog.тикКлиента runs in the branch where field_9236 is true, ActionLog.тик in the
        // other.
        if (!method_37908().field_9236) {
            ActionLog.тик(this);
        } else {
            ActionLog.тикКлиента(this);
        }
    }

    /** Ушёл из своего мира посреди тика (портал, удалён) — остаток тика уже не его. */
    private boolean неВСвоёмМире() { return method_31481(); }

    @Override
    protected class_3414 method_6011(class_1282 источник) {
        // The same sound is returned for every damage source.
        return class_3417.field_14867;
    }

    /** Удар, принятый в щит, его не отталкивает. */
    @Override
    public void method_6005(double сила, double x, double z) {
        // вЩитСейчас is true only inside the super call in method_5643, so only pushes made during
        // that call are dropped.
        if (вЩитСейчас) return;
        super.method_6005(сила, x, z);
    }

    @Override
    protected void method_6013(class_1282 источник) {
        // Skipped on the same flag as method_6005, so both push paths are suppressed for a blocked
        // hit.
        if (вЩитСейчас) return;
        super.method_6013(источник);
    }

    @Override
    public boolean method_27298() {
        // The inherited result counts only while velocity length exceeds 0.1.
        return super.method_27298() && method_18798().method_37267() > ПЫЛЬ_ОТ;
    }

    public boolean method_5931() { return false; }

    /** Идёт ли сейчас удар, принятый в щит. */
    private boolean вЩитСейчас;

    private static final double ПЫЛЬ_ОТ = 0.1;

    /** До какого тика щита не может. */
    private long щитНельзяДо;
    /**
     * Holds the caller location from CallerLocator each time the shield is raised or lowered, or
     * the text щит сломался after it breaks; read through щитГде().
     */
    private String щитГде;

    /**
     * щитНельзяДо starts at 0, so before any disarm this depends only on world time being
     * non-negative.
     */
    public boolean щитМожно() { return method_37908().method_8510() >= щитНельзяДо; }

    public boolean щитПоднят() {
        return method_6115() && method_6030().method_31574(class_1802.field_8255);
    }

    public void поднятьЩит() {
        // Requires the shield in the method_6079 hand, the cooldown over and
        // снаряжение.щитТолькоВзял false; the raise always uses class_1268.field_5810.
        if (!щитПоднят()
            && method_6079().method_31574(class_1802.field_8255)
            && щитМожно() && !снаряжение.щитТолькоВзял(this)) {
            if (method_6115()) {
                long отпустилРаньше = отпустилВ;
                method_6021();
                отпустилВ = отпустилРаньше;
            }
            method_6019(class_1268.field_5810);
        }
    }

    public void опуститьЩит() {
        if (щитПоднят()) method_6021();
    }

    public String щитГде() { return щитГде; }

    /** Тик, когда отпустил предмет; по умолчанию далеко в прошлом. */
    private long отпустилВ = Long.MIN_VALUE / 2;

    @Override
    public void method_6019(class_1268 рука) {
        // В тот же тик, когда отпустил, снова не поднимает.
        if (!(method_37908().field_9236)) {
            // Compared with отпустилВ, which method_6021 stamps, so a use started in the same
            // world tick as a release is refused.
            if (method_37908().method_8510() == отпустилВ) return;
        }
        super.method_6019(рука);
        // Запоминает, откуда подняли щит.
        if (!(method_37908().field_9236)) {
            if (щитПоднят()) {
                // Recorded after super, and only if the item now in use is the shield.
                щитГде = Откуда.где(BoryaEntity.class);
            }
        }
    }

    @Override
    public void method_6021() {
        if (!(method_37908().field_9236)) {
            // Stamped before super.method_6021() runs, and щитГде is taken while щитПоднят() can
            // still be true.
            if (method_6115()) отпустилВ = method_37908().method_8510();
        }
        // Запоминает, откуда опустили щит.
        if (!(method_37908().field_9236)) {
            if (щитПоднят()) {
                щитГде = Откуда.где(BoryaEntity.class);
            }
        }
        super.method_6021();
    }

    @Override
    protected void дорогиНет(class_2338 куда) {
        // A missing path is only reported to ActionLog.
        ActionLog.дорогиНет(this, куда);
    }

    /** Щит тратится от ударов от трёх единиц; сломался — убирается из руки. */
    @Override
    public void method_6056(float урон) {
        // Wear applies only to a shield in field_6277 and only from 3.0 damage: 2.9 costs nothing.
        // When the stack ends up empty the slot matching method_6058's hand is cleared, field_6277
        // is emptied, a sound plays and БОЙ_СЛОМАЛОСЬ is said with the tag щит.
        if (!(field_6277.method_31574(class_1802.field_8255))) return;
        if (урон < 3.0F) return;
        class_1268 рука = method_6058();
        field_6277.method_7970(1 + class_3532.method_15375(урон), this,
            method_56079(рука));
        if (field_6277.method_7960()) {
            щитГде = "щит сломался";
            method_5673(рука == class_1268.field_5808
                ? class_1304.field_6173 : class_1304.field_6171,
                class_1799.field_8037);
            field_6277 = class_1799.field_8037;
            method_5783(class_3417.field_15239, 0.8F,
                0.8F + method_37908().field_9229.method_43057() * 0.4F);
            Remark.сказать(this, Lines.БОЙ_СЛОМАЛОСЬ, null, Set.of("щит"));
        }
    }

    /** Щит выбили — на 100 тиков без щита. */
    @Override
    protected void method_6090(class_1309 от) {
        super.method_6090(от);
        // Example: disarmed at tick 500, щитМожно() turns true again at 600; the current use is
        // stopped and status byte 30 is sent through method_8421.
        if (от.method_42149()) {
            щитНельзяДо = method_37908().method_8510() + 100L;
            method_6021();
            method_37908().method_8421(this, (byte) 30);
        }
    }

    private static final class_2960 ЩИТ_МЕДЛЕННО = McFriend.id("shield_slow");

    /** С поднятым щитом ходит медленнее. */
    private void щитЗамедляет() {
        class_1324 скорость = method_5996(class_5134.field_23719);
        if (скорость == null) return;
        // Returns early when the modifier's presence already matches щитПоднят(), so ЩИТ_МЕДЛЕННО
        // is added or removed only on a change.
        if (щитПоднят() == скорость.method_6196(ЩИТ_МЕДЛЕННО)) return;
        if (щитПоднят()) {
            скорость.method_26835(new class_1322(ЩИТ_МЕДЛЕННО,
                -0.8, class_1322.class_1323.field_6331));
        } else {
            скорость.method_6200(ЩИТ_МЕДЛЕННО);
        }
    }

    /** Последние прилетевшие в него стрелы. */
    private final ArrayDeque<UUID> стрелыВНего = new ArrayDeque<>();
    /** Когда его последний раз задело взрывом. */
    private long взрывомВ = -1000L;
    public static final float ЗЕЛЬЯ_СЛАБЕЕ = 2.5F;

    public boolean стрелаПопала(UUID стрела) {
        // Checks only the last 8 arrow ids, the window that method_5643 keeps.
        return стрелыВНего.contains(стрела);
    }

    public long взрывомВ() { return взрывомВ; }

    @Override
    public boolean method_37222(class_1293 эффект, class_1297 от) {
        // Every effect added to him goes through слабее first.
        return super.method_37222(слабее(эффект), от);
    }

    /** Вредный эффект, не мгновенный и не бесконечный, длится в ЗЕЛЬЯ_СЛАБЕЕ раз короче. */
    private static class_1293 слабее(class_1293 эффект) {
        class_6880<class_1291> что = эффект.method_5579();
        if (что.comp_349().method_18792()
            != class_4081.field_18272
            || что.comp_349().method_5561() || эффект.method_48559()) {
            return эффект;
        }
        // Example: a 200-tick effect becomes max(1, round(200 / 2.5)) = 80 ticks; a 1-tick one
        // gives round(0.4) = 0, raised to 1. Amplifier and the other properties are copied from
        // the original.
        return new class_1293(что,
            Math.max(1, Math.round(эффект.method_5584() / ЗЕЛЬЯ_СЛАБЕЕ)),
            эффект.method_5578(), эффект.method_5591(),
            эффект.method_5581(), эффект.method_5592());
    }

    /** Когда ему последний раз было больно; по умолчанию далеко в прошлом. */
    private long больноВ = Long.MIN_VALUE / 2;

    private boolean горел;

    /** Сколько тиков после боли ему не до разговоров. */
    public static final int НЕ_ДО_РАЗГОВОРОВ = 60;

    /** Горит или только что было больно — не до разговоров. */
    public boolean неДоРазговоров() {
        // Example: hurt at tick 1000, this is true until 1059 and false at 1060. Starting больноВ
        // at Long.MIN_VALUE / 2 keeps the subtraction from overflowing.
        return method_5809()
            || method_37908().method_8510() - больноВ < НЕ_ДО_РАЗГОВОРОВ;
    }

    /** Один раз, сразу как занялось. */
    private void загорелся() {
        // The && chain means Remark.сказать is not even tried while method_6113 or вОбмороке()
        // holds; the log records whether a line was said.
        boolean сказал = !method_6113() && !вОбмороке()
            && Remark.сказать(this, Lines.ГОРИТ, null);
        McFriend.LOGGER.info("Боря: загорелся"
            + " — {}", сказал ? "фраза про огонь" : "молча");
    }

    @Override
    public boolean method_5643(class_1282 источник, float амаунт) {
        // Часть урона по нему ослаблена.
        if (источник.method_49708(class_8111.field_42349)
            && источник.method_5529() == null && амаунт > 1.0F
            || источник.method_49708(class_8111.field_42329)
            && (источник.method_5526() instanceof class_1686
                || источник.method_5526() instanceof class_1295)) {
            амаунт /= 2.5F;
        }
        if (!method_37908().field_9236
            && источник.method_5526() instanceof class_1665 стрела) {
            стрелыВНего.addLast(стрела.method_5667());
            while (стрелыВНего.size() > 8) стрелыВНего.removeFirst();
        }

        // Shield state, health and velocity are taken before super, so the log can report what the
        // hit changed.
        boolean щит = щитПоднят();
        int щитТиков = щит ? method_6048() : -1;
        boolean держит = method_6039();
        boolean вЩит = !method_37908().field_9236 && method_6061(источник);
        float было = method_6032();
        class_243 ходДо = method_18798();

        // Set only for a blocked hit with a positive amount; the finally clears it even if super
        // throws, so later pushes are not suppressed.
        вЩитСейчас = вЩит && амаунт > 0.0F;

        boolean больно;
        try {
            больно = super.method_5643(источник, амаунт);
        } finally {
            вЩитСейчас = false;
        }
        if (!method_37908().field_9236) {
            // толкнули runs for any call from a player for whom method_7325 is false, even when no
            // damage was done.
            if (источник.method_5529()
                instanceof class_1657 игрок && !игрок.method_7325()) {
                толкнули(игрок);
            }
        }
        if (вЩит && амаунт > 0.0F) {
            method_5783(class_3417.field_15150, 1.0F,
                0.8F + method_37908().field_9229.method_43057() * 0.4F);
        }
        // Only damage that went through and matches field_42249 stamps взрывомВ.
        if (больно && !method_37908().field_9236) {
            if (источник.method_48789(class_8103.field_42249)) {
                взрывомВ = method_37908().method_8510();
            }
        }
        // Стрела в щит — иногда скажет об этом.
        if (вЩит && источник.method_5526()
            instanceof class_1665 && method_59922().method_43048(3) == 0) {
            Remark.сказать(this, Lines.БОЙ_В_ЩИТ, tasks.current());
        }

        // Logged only when the hit hurt or was blocked and has an attacker or a direct source.
        if (!method_37908().field_9236 && (больно || вЩит)
            && (источник.method_5529() != null || источник.method_5526() != null)) {
            ActionLog.поНему(this, источник, было, щит, щитТиков,
                держит, вЩит, method_18798().method_1020(ходДо).method_37267());
        }

        if (больно && !method_37908().field_9236) {
            eyes.ударили(источник);
            // Starts the НЕ_ДО_РАЗГОВОРОВ window checked by неДоРазговоров() and drops any
            // requested crouch.
            больноВ = method_37908().method_8510();
            присел = false;
            // Удар от кого-то или чего-то — замолкает и, если можно, бросает дело.
            if (источник.method_5529() != null || источник.method_5526() != null) {
                bubble.замолчать();
                // The current task survives when Foe.ударНеСбивает or ударНеСбиваетДорогуДомой
                // says so; otherwise it is interrupted with the reason ударили.
                if (!Foe.ударНеСбивает(this)
                    && !ударНеСбиваетДорогуДомой(источник)) {
                    tasks.прервать(this, "ударили");
                }
            }
        }
        // Задел взрыв крипера, которого он ждал.
        if (больно && !method_37908().field_9236
            && источник.method_48789(class_8103.field_42249)
            && источник.method_5529() instanceof class_1548 крипер
            && Fight.ждалВзрыва(крипер, method_37908().method_8510())) {
            Fight.рванулЗадело(this);
        }
        return больно;
    }

/*
 * A walker entity with a face and a speech bubble. It keeps one entity's memory of its needs,
 * tiredness, burrow, wake-ups, grudges, pushes and pending lines. Most deadlines are absolute
 * world-tick values, checked against method_37908().method_8510() with a strict comparison. The
 * gaze helpers tell whose line is playing by comparing bubble.чья() by identity with private token
 * objects (ворчание, ответ, смотрюЧья). Each helper checks one piece of state, turns the eyes if
 * it still applies, and clears that state once its own end conditions are met.
 */

    /**
     * Set in a field initializer, so it is still null while the superclass constructor runs; the
     * synced-data hooks below test it for exactly that reason.
     */
    private final Eyes eyes = new Eyes(this, BoryaEntity.FACE).головаСвоя(false);

    /**
     * Read by the gaze checks: while set, тебеГлядит stops turning without forgetting the phrase,
     * тебяНеВидит returns false and стоитГлядя is false.
     */
    private boolean дерётся;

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

    /** Лежит без сознания или в обмороке: ходок не ставит его на ноги. */
    @Override
    protected boolean безСознания() {
        return погиб || Faint.лежит(this);
    }

    public TiredTalk обУсталости() { return обУсталости; }

    public boolean обморокСохранён() { return обморокСохранён; }
    public void обморокСохранён(boolean было) { обморокСохранён = было; }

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

    /** Злится, пока не вышел срок обиды. */
    public boolean злится() { return method_37908().method_8510() < обиделсяДо; }

    /** Злится — молчит обо всём, кроме ворчания. */
    public boolean злитсяМолчит(Object чья) { return злится() && чья != ворчание; }

    /** На эту же обиду уже отказал — сравнивается срок обиды, как у обид за стену и прочее. */
    private long злойОтказалДо = -1L;

    public boolean злойОтказал() { return злойОтказалДо == обиделсяДо; }

    public void злойОтказал(long обидаДо) { злойОтказалДо = обидаДо; }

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

    public class_1657 сдачиКому() { return сдачиКому; }

    /** Ждёт ли сдачи тот, кто его ударил. */
    public boolean сдачиЖдут() { return сдачиКому != null; }

    /** Догоняет ли того, кому даст сдачи. */
    public boolean сдачиДогоняет() { return сдачиКому != null && сдачиДогоняетС >= 0L; }

    // Ударил игрок — встаёт и даёт сдачи, если достаёт; отошёл — догоняет, не догнал — скажет,
    // когда подойдёшь; далеко и не вернулся за СДАЧИ_ЖДАТЬ — забывает. Тики — его собственные
    // (field_6012), как и тик удара method_6117.
    private void сдачи() {
        // Новый удар игрока; спящий, в обмороке или без сознания сдачи не даёт.
        if (method_6065() instanceof class_1657 кто && method_6117() != сдачиВ) {
            сдачиВ = method_6117();
            if (!method_6113() && !вОбмороке() && !погиб && !кто.method_7325()) {
                сдачиКому = кто;
                сдачиДогоняетС = -1L;
            }
        }
        class_1657 ты = сдачиКому;
        if (ты == null || field_6012 - сдачиВ < СДАЧИ_ВСТАТЬ) return;
        double даль = ты.method_5739(this);
        boolean догоняет = сдачиДогоняетС >= 0L;
        if (!ты.method_5805() || ты.method_37908() != method_37908() || method_6113() || вОбмороке()
                || погиб) {
            сдачиКому = null;
        } else if (даль <= СДАЧИ_ДОСТАТЬ) {
            сдачиКому = null;
            method_6104(class_1268.field_5808);
            ты.method_5643(method_48923().method_48812(this), 2.0F); // кулаком, как в драке
            ворчать(Lines.ДАЛ_СДАЧИ, Set.of(), ты);
            McFriend.LOGGER.info("Боря: ты ударил — дал сдачи");
        } else if (!догоняет && даль <= СДАЧИ_ДОГОНЯТЬ) {
            сдачиДогоняетС = field_6012;
        } else if (догоняет && (даль > СДАЧИ_ДОГОНЯТЬ
                || field_6012 - сдачиДогоняетС > СДАЧИ_ДОГОНЯТЬ_ТИКОВ)) {
            сдачиКому = null;
            скажуКогдаПодойдёшь(Lines.НЕ_ДОГНАЛ, ты, НЕ_ДОГНАЛ_ПОМНИТ);
            McFriend.LOGGER.info("Боря: сдачи — не догнал, скажу, когда подойдёшь");
        } else if (!догоняет && field_6012 - сдачиВ > СДАЧИ_ЖДАТЬ) {
            сдачиКому = null;
        }
    }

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

    /** Та же реплика — смотреть дальше, в новую точку. */
    public void смотретьДальше(class_243 куда, Object чья) {
        if (смотрюЧья == чья) смотрюНа = куда;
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

    // Глядит на того, кому отвечает, пока звучит ответ; без дела — до конца ответа, за делом —
    // ГЛЯНУТЬ_ОТВЕЧАЯ тиков, как доехали глаза, и не дольше ГЛЯНУТЬ_НЕ_ДОЛЬШЕ. Ответ, не
    // начавшийся за ОТВЕТ_ЖДЁТ тиков, забывает.
    private void отвечаетГлядя() {
        if (отвечаю == null) return;
        long сейчас = method_37908().method_8510();
        class_1657 ты = отвечаю;
        boolean звучит = bubble.чья() == ответ;
        if (!ты.method_5805() || ты.method_37908() != method_37908() || method_6113() || вОбмороке()
                || !звучит && (отвечаюС >= 0L || !bubble.моя(ответ) || сейчас - отвечаюВ > ОТВЕТ_ЖДЁТ)) {
            отвечаю = null;
            return;
        }
        if (!звучит) return;
        if (отвечаюС < 0L) отвечаюС = сейчас;
        // Драка или взгляд на злого — не глядит, но ответ не забывает.
        if (дерётся || Foe.смотритНаЗлого(this)) return;
        double вбок = Gaze.вбокДо(this, ты.method_33571());
        if (отвечаюДоехал < 0L && вбок <= eyes().ходЗрачков()) отвечаюДоехал = сейчас;
        if (!безДела() && (отвечаюДоехал >= 0L ? сейчас - отвечаюДоехал >= ГЛЯНУТЬ_ОТВЕЧАЯ
                : сейчас - отвечаюС >= ГЛЯНУТЬ_НЕ_ДОЛЬШЕ)) {
            отвечаю = null;
            return;
        }
        if (опасно()) {
            // В опасности только косится, если достаёт глазами.
            if (вбок <= eyes().ходЗрачков()) eyes().оглянуться(ты.method_33571(), 2);
            return;
        }
        eyes().глядетьГоловой(ты.method_33571(), 2);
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
                || дело instanceof WaitAtEntrance || tasks.стоитЗаТобой(this);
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

        if (tasks.current() instanceof WalledInTask) return false;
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

/*
 * Holds the companion entity's state and its per-tick helpers: need meters, a speech bubble, task
 * objects and memories that other code reaches through accessors. Damage handling records the last
 * time health actually dropped, and that time gates slow self-healing. A lethal hit is replaced by
 * an unconscious state that blocks damage until очнуться restores health and resets the time.
 * Throttled helpers use field_6012 modulo a period to show action-bar hints and announce skill
 * points. A short history of the nearest player's positions feeds тыОстановился, and
 * заМнойДалекоПроверить holds a lock flag with separate far and near thresholds.
 */

	/** Когда его в последний раз ранили. Начальное значение — «давно», без переполнения при вычитании. */
	private long пострадалВ = -4611686018427387904L;

	private final Кирка кирка = new Кирка();

	public Кирка кирка() { return кирка; }

	/**
	 * A wanted-item entry that pairs a filter over class_1542 with a long bound до; entries are
	 * kept by name in the хочет map.
	 */
	public record Хочет(Predicate<class_1542> что, long до) {}
	private boolean бросили;
	/** До какого тика надпись про очки на полоске не показывается. */
	private int уровеньПоказанДо;

	public Grove роща() { return роща; }

	public void method_6105(net.minecraft.class_1282 откуда, float сколько) {
		// Hands the source and amount to method_57292 with a fixed array of four class_1304 slots.
		method_57292(откуда, сколько, new net.minecraft.class_1304[] {
				net.minecraft.class_1304.field_6166, net.minecraft.class_1304.field_6172,
				net.minecraft.class_1304.field_6174, net.minecraft.class_1304.field_6169
		});
	}

	@Override
	public void method_20235(net.minecraft.class_1792 что, net.minecraft.class_1304 место) {
		super.method_20235(что, место);
		// Runs after super, so the base behaviour always happens. When field_9236 is set on the
		// world, it returns before the remark, the logging and the re-equipping.
		if (method_37908().field_9236) return;
		// Slots whose method_5925 type is field_6178 count as armour: the entity logs, speaks the
		// line tagged "броня", and then Снаряжение.надеть tries to equip something new.
		if (место.method_5925() == net.minecraft.class_1304.class_1305.field_6178) {
			McFriend.LOGGER.info("Боря: сломалась броня — {}", что);
			Remark.сказать(this, Lines.БОЙ_СЛОМАЛОСЬ, null, java.util.Set.of("броня"));
			Снаряжение.надеть(this);
		}
		// This check is separate from the armour check, so one call can trigger both; the broken
		// item goes to кирка.
		if (место == net.minecraft.class_1304.field_6173) {
			кирка.сломалась(this, что);
		}
	}

	public boolean дерётсяСейчас() { return дерётся; }
	public void дерётся(boolean да) { дерётся = да; }

	public boolean бросили() { return бросили; }
	public void бросили(boolean было) { бросили = было; }

	/** Подсказка ближайшему игроку на полоске: колесо ждёт ответа или есть очки на трату. */
	private void ждётОтвета() {
		if (field_6012 % 40 != 0) return; // раз в две секунды, а не каждый тик
		boolean ждёт = Wheel.ждётОтвета(this);
		// The wheel hint ignores the suppression window. The points hint needs something to spend
		// in either branch and field_6012 at or past уровеньПоказанДо. Example: показалУровень at
		// tick 1000 sets 1060, so the check at 1040 is skipped and the one at 1080 shows.
		if (!ждёт && ((!FightProgress.естьНаЧтоПотратить() && !BoryaProgress.естьНаЧтоПотратить()) || field_6012 < уровеньПоказанДо)) return;
		class_1657 ты = method_37908().method_8604(method_23317(), method_23318(), method_23321(),
				32.0D, кто -> class_1301.field_6155.test(кто) && кто.method_5805());
		if (ты instanceof net.minecraft.class_3222 игрок) { // ближайшему игроку в пределах 32 блоков
			игрок.method_7353(ждёт
					? class_2561.method_43469("mcfriend.wheel.waiting", class_2561.method_43472("key.mcfriend.wheel"))
					: class_2561.method_43471("mcfriend.fight.points"), true); // по полоске — не спамить чат
		}
	}

	/** Новые очки ветки Бори, пока рядом есть игрок. */
	private void очкоБори() {
		if (!(method_37908() instanceof net.minecraft.class_3218 мир)) return;
		// Runs every server tick, before the 20-tick throttle below.
		BoryaProgress.боряЕсть(мир);

		// Continues only once per 20 ticks and only when some player is within 32 blocks by
		// method_5739.
		if (field_6012 % 20 != 0 || мир.method_18456().stream().noneMatch(игрок -> игрок.method_5739(this) <= 32.0D)) return;
		int очко = BoryaProgress.новоеОчко();
		// A non-positive result means no new point has been earned, so nothing is shown.
		if (очко <= 0) return;
		// With nothing to spend, the point is only logged: no particles, sounds or messages.
		if (!BoryaProgress.естьНаЧтоПотратить()) {
			McFriend.LOGGER.info("Боря: новое очко ветки Бори, заработано {}, неистрачено {} — потратить не на что, молчу", очко, BoryaProgress.очки());
			return;
		}
		McFriend.LOGGER.info("Боря: новое очко ветки Бори, заработано {}, неистрачено {}", очко, BoryaProgress.очки());
		мир.method_14199(net.minecraft.class_2398.field_11211,
				method_23317(), method_23318() + 1.0D, method_23321(), 40, 0.5D, 0.9D, 0.5D, 0.05D);
		// Holds back the points hint in ждётОтвета for 60 ticks so it does not repeat this
		// announcement.
		показалУровень();
		for (class_1657 игрок : мир.method_18456()) { // всем рядом сразу
			if (игрок.method_5739(this) <= 32.0D) {
				игрок.method_7353(class_2561.method_43471("mcfriend.borya.point"), true);
				игрок.method_17356(net.minecraft.class_3417.field_26980, net.minecraft.class_3419.field_15248, 1.0F, 1.0F);
				игрок.method_17356(net.minecraft.class_3417.field_14793.comp_349(), net.minecraft.class_3419.field_15248, 0.8F, 1.0F);
				// Each nearby player also gets a chat line, since the false flag sends it outside
				// the action bar. The line names the skills key.
				игрок.method_7353(class_2561.method_43469("mcfriend.borya.point_chat",
						class_2561.method_43472("key.mcfriend.skills")).method_27692(net.minecraft.class_124.field_1060), false);
			}
		}
	}

	/** На 60 тиков убирает надпись про очки с полоски. */
	public void показалУровень() { уровеньПоказанДо = field_6012 + 60; }

	/** Меньше половины здоровья. */
	public boolean ранен() {
		// Uses a strict comparison: with a maximum of 20, health 9.5 counts as hurt and 10 does
		// not.
		return method_6032() < method_6063() / 2.0F;
	}

	/** Сытый, не спящий и в сознании понемногу лечится, если его давно не ранили. */
	private void лечиться() {
		// Any of these blocks healing: unconscious, not alive, method_6113, fainted, already at
		// maximum, or satiety below 5.
		if (погиб || !method_5805() || method_6113() || вОбмороке()
				|| method_6032() >= method_6063()
				|| meters.value("сытость") < 5.0D) return;
		// With the initial пострадалВ of -2^62, the difference is the current time plus 2^62. That
		// passes the 200-tick check without overflowing for any realistic world time.
		if (method_37908().method_8510() - пострадалВ < 200L) return; // только что ранили — не отлёживается
		// Heals one point every 80 ticks, so recovering 10 points takes at least 800 ticks once
		// all gates pass.
		if (field_6012 % 80 == 0) method_6025(1.0F);
	}

	@Override
	protected void method_6074(net.minecraft.class_1282 откуда, float сколько) {
		if (откуда.method_5529() instanceof net.minecraft.class_1657) return; // игрок его не ранит
		float было = method_6032();
		// The time is recorded only when health really fell after super. A hit that changes
		// nothing does not restart the 200-tick wait in лечиться.
		super.method_6074(откуда, сколько);
		if (method_6032() < было) пострадалВ = method_37908().method_8510(); // стало меньше — ранили
	}

	/**
	 * Вместо смерти падает без сознания с одной единицей здоровья. Умирает только от урона,
	 * обходящего неуязвимость.
	 */
	@Override
	public void method_6078(net.minecraft.class_1282 откуда) {
		// The base death path runs only when field_9236 is set or the source carries tag
		// field_42242. Every other lethal source leaves the entity at one health.
		if (method_37908().field_9236 || откуда.method_48789(net.minecraft.class_8103.field_42242)) {
			super.method_6078(откуда);
			return;
		}
		method_6033(1.0F);
		// The flag keeps repeated lethal hits from writing the diary and broadcasting more than
		// once.
		if (!погиб) погибнуть();
	}

	private void погибнуть() {
		погиб = true;
		// The cause and position are taken first, before the bubble, tasks and movement are
		// stopped, so the diary, broadcast and log all report the same values.
		class_2561 причина = method_6066().method_5548();
		class_2338 где = method_24515();
		bubble.замолчать();
		tasks.прервать(this, "здоровье кончилось");
		stop();
		// ПОГИБ serves both as the entry kind and as one of the text fields, and the cause text
		// comes last.
		diary.write(method_37908().method_8510(), ПОГИБ, "упал без сознания", "", 1, ПОГИБ, причина.getString());
		if (method_37908() instanceof net.minecraft.class_3218 мир) { // всем в мире
			// Sent to every player on the server, not only to those nearby, and includes the block
			// coordinates.
			мир.method_8503().method_3760().method_43514(class_2561.method_43469("mcfriend.fell",
					причина, где.method_10263(), где.method_10264(), где.method_10260()), false);
		}
		McFriend.LOGGER.info("Боря: ЗДОРОВЬЕ КОНЧИЛОСЬ — без сознания, {} ({})", где.method_23854(),
				причина.getString());
	}

	/** Приходит в себя с полным здоровьем. */
	public void очнуться() {
		// Does nothing while conscious, so it cannot be used as a free heal.
		if (!погиб) return;
		погиб = false;
		method_6033(method_6063());
		пострадалВ = -4611686018427387904L; // очнулся — не ждёт отлёживаться
		McFriend.LOGGER.info("Боря: очнулся (/боря очнись)");
	}

	/** Без сознания неуязвим ко всему, кроме урона, обходящего неуязвимость. */
	@Override
	public boolean method_5679(net.minecraft.class_1282 откуда) {
		// Example: while unconscious, an ordinary hit is refused and a field_42242-tagged source
		// falls through to super. While conscious, only super decides.
		return (погиб && !откуда.method_48789(net.minecraft.class_8103.field_42242)) || super.method_5679(откуда);
	}

	@Override
	public boolean method_33190() {
		// Always false while unconscious, whatever the base class returns.
		return !погиб && super.method_33190();
	}

	private final Notes notes = new Notes();

	/**
	 * Public string keys shared with other code; ПОГИБ is the only one used in the code shown, in
	 * the diary write of погибнуть.
	 */
	public static final String ДАЛ = "игрок дал";
	public static final String СКАЗАЛ = "сказал игроку";
	public static final String СКАЗАЛ_ЗВЕРЮ_ИГРОКА = "сказал зверю игрока";
	public static final String СКАЗАЛ_ЗВЕРЮ = "сказал зверю";
	public static final String СКАЗАЛ_ПРО_НЕБО = "сказал про небо";
	public static final String БРОСИЛ_РАЗГОВОР = "бросил разговор";
	public static final String СКАЗАЛ_ПРО_ГРОХОТ = "сказал про грохот";
	public static final String ВЗДРОГНУЛ = "вздрогнул";
	public static final String ОБМОРОК = "обморок";
	public static final String ПОГИБ = "без сознания";
	public static final String ДИНАМИТ_ИГРОКА = "игрок поджёг динамит";

	public Notes notes() { return notes; }
	private final Enemies враги = new Enemies();
	public Enemies враги() { return враги; }
	/**
	 * Returns the Ears wrapped in уши, the same instance that method_42147 registers.
	 */
	public Ears уши() { return уши.method_43152(); }

	private final Watched watched = new Watched();
	public Watched watched() { return watched; }
	private final HomeMemory дом = new HomeMemory();
	public HomeMemory дом() { return дом; }
	private final BoryaBed кровать = new BoryaBed();
	public BoryaBed кровать() { return кровать; }

	private final HomeEvents событияДома = new HomeEvents();
	public HomeEvents событияДома() { return событияДома; }

	private final Water вода = new Water();
	public Water вода() { return вода; }
	private final Weather погода = new Weather();
	public SeparationTracker разлука() { return разлука; }
	public LongRunWatch долгийБег() { return долгийБег; }
	private final ValuableNotices ценности = new ValuableNotices();
	public ValuableNotices ценности() { return ценности; }
	public HungerTracker голод() { return голод; }

	public Flowers цветы() { return цветы; }
	public FishGift рыба() { return рыба; }

	/**
	 * Always false for this entity.
	 */
	public boolean method_5961() { return false; }

	public MineFollowTask шахта() { return шахта; }
	private final ShaftLayout свояШахта = new ShaftLayout();
	public ShaftLayout свояШахта() { return свояШахта; }

	public boolean заМнойДалеко() { return заМнойДалеко; }

	public void заМнойДалекоСразу() { заМнойДалекоПроверить(); }

	/** Последние позиции ближайшего игрока, не больше шести. */
	private final ArrayDeque<class_243> тыБыл = new ArrayDeque<>();
	private UUID тыБылКто;
	private boolean заМнойДалеко;
	public static final double ДАЛЕКО_ОТ_ДОМА = 100.0;
	public static final double ДОМА_РЯДОМ = 32.0;

	/** Записывает позицию ближайшего живого игрока; при смене игрока история начинается заново. */
	private void тыБылЗаписать() {
		// Passes -1.0D as the distance, where ждётОтвета passes 32.0D; the predicate is the same.
		class_1657 ты = method_37908().method_8604(method_23317(), method_23318(), method_23321(),
				-1.0D, кто -> class_1301.field_6155.test(кто) && кто.method_5805());
		// With no matching player, both the history and the remembered UUID are cleared, so
		// тыОстановился returns false until six new records exist.
		if (ты == null) {
			тыБыл.clear();
			тыБылКто = null;
			return;
		}
		// A different nearest player starts a fresh history, so positions of two players are never
		// mixed.
		if (!ты.method_5667().equals(тыБылКто)) {
			тыБыл.clear();
			тыБылКто = ты.method_5667();
		}
		тыБыл.addLast(ты.method_19538());
		while (тыБыл.size() > 6) тыБыл.removeFirst();
	}

	/** Игрок за шесть последних записей сдвинулся по горизонтали меньше чем на 10 блоков. */
	public boolean тыОстановился() {
		// Fewer than six records never count as stopped.
		if (тыБыл.size() < 6) return false;
		class_243 было = тыБыл.peekFirst();
		class_243 стало = тыБыл.peekLast();
		// Only horizontal distance matters. Example: first at x 0, z 0 and last at x 6, z 8 gives
		// exactly 10, which does not count as stopped.
		return Math.hypot(стало.field_1352 - было.field_1352, стало.field_1350 - было.field_1350) < 10.0D;
	}

	/**
	 * Запирает «Иди за мной», когда и игрок, и Боря дальше {@link #ДАЛЕКО_ОТ_ДОМА} от дома, и
	 * отпирает, когда оба снова ближе {@link #ДОМА_РЯДОМ}.
	 */
	private void заМнойДалекоПроверить() {
		if (!(method_37908() instanceof class_3218 мир)) return;
		HomeMemory.Home дом = this.дом.дом();
		// Any of three sources counts as the follow button. The null checks let the wood and food
		// requests be absent.
		boolean кнопка = switched("ходить за мной")
				|| дрова != null && дрова.заМной
				|| найдиЕды != null && найдиЕдыЗаМной;
		class_1657 ты = мир.method_8604(method_23317(), method_23318(), method_23321(),
				-1.0D, кто -> class_1301.field_6155.test(кто) && кто.method_5805());
		// Hysteresis: the lock is set only when both are beyond 100 blocks and released only when
		// both are within 32. Between those values the state is kept. Example: player 150 and
		// entity 120 locks it; 40 and 20 keeps it; 30 and 20 releases it.
		if (дом != null && кнопка && ты != null) {
			double ты_ = Math.hypot(ты.method_23317() - дом.x(), ты.method_23321() - дом.z());
			double он = Math.hypot(method_23317() - дом.x(), method_23321() - дом.z());
			if (!заМнойДалеко && ты_ > ДАЛЕКО_ОТ_ДОМА && он > ДАЛЕКО_ОТ_ДОМА) {
				заМнойДалеко = true;
				McFriend.LOGGER.info("Боря: мы с кнопкой далеко от дома (ты в {} бл, я в {} бл) — «Иди за мной» заперта, пока оба не вернёмся к дому",
						String.format(Locale.ROOT, "%.0f", ты_),
						String.format(Locale.ROOT, "%.0f", он));
			} else if (заМнойДалеко && ты_ <= ДОМА_РЯДОМ && он <= ДОМА_РЯДОМ) {
				заМнойДалеко = false;
				McFriend.LOGGER.info("Боря: мы оба у дома — «Иди за мной» снова можно выключить");
			}
			return;
		}
		// Losing the home, the button or the player always releases the lock, and the log names
		// which one was missing.
		if (заМнойДалеко) {
			заМнойДалеко = false;
			McFriend.LOGGER.info("Боря: кнопка «Иди за мной» далеко от дома больше не заперта — {}",
					дом == null ? "дома нет"
							: !кнопка ? "кнопка выключена"
							: "тебя в этом мире нет");
		}
	}

	public Weather погода() { return погода; }

	private final Shelter укрытие = new Shelter();
	public Shelter укрытие() { return укрытие; }

	private final RainTalk оДожде = new RainTalk();
	public RainTalk оДожде() { return оДожде; }

	public void method_42147(java.util.function.BiConsumer<net.minecraft.class_5715<?>, net.minecraft.class_3218> вешать) {
		if (method_37908() instanceof net.minecraft.class_3218 мир) {
			// слушатель вешается только на сервере
			вешать.accept(уши, мир);
		}
	}
	private static final int GATHER_EVERY = 10;
	private int sinceGathered;
	private UUID найдиЕды;
	private long найдиЕдыС;
	private boolean найдиЕдыЗаМной;
	private boolean найдиЕдыПозвал;
	private boolean уДома;
	private boolean домойПоКнопке;
	private boolean домДошёл;
	private boolean былЗанят;
	public static final double СЛЫШНО = 24.0;
	static final double КОРОТКИЙ_ДАЛЬШЕ = 64.0;
	static final double КОРОТКИЙ_ОТ_ДОМА = 32.0;
	/**
	 * Reason strings; дроваОтказ and едаОтказ are fields of type String.
	 */
	public static final String ОТКАЗ_ДОЖДЬ = "дождь";
	public static final String ОТКАЗ_УСТАЛ = "устал";

/*
 * Runs the server-side behaviour of a companion entity: gathering dropped items, choosing when it
 * goes home and waits there, clearing refusals, and walking back to a player who died far away.
 * Pickups are filtered by a predicate that combines short-lived wishes, held in a map keyed by
 * reason, with rules about who dropped the item. Each accepted item is recorded in a bounded
 * history and passed in turn to every task helper. The home-waiting state spans several flags
 * (уДома, домойПоКнопке, домойРазошлись, домДошёл, былЗанят) that уДомаПроверить rereads and
 * updates on every call, so each decision depends on the previous call's values.
 */

/**
 * Each task helper below is owned by this entity alone, and взял hands it every picked-up item.
 */

	private final GiftJudge броски = new GiftJudge();

	private final Cave подЗемлёй = new Cave();

	private final ДругойМир другойМир = new ДругойМир();

	public GiftJudge броски() { return броски; }
	public Cave подЗемлёй() { return подЗемлёй; }
	public ДругойМир другойМир() { return другойМир; }

	/** Ближний брошенный ему подарок или то, что он просил, — или {@code null}. */
	public class_1542 брошеноМне() { return брошеноМне(что -> true); }

	public class_1542 брошеноМне(Predicate<class_1799> что) { return броски.ближнийПодарок(this, что); }

	/** Брошенное игроком и признанное мусором: не поднимает. */
	public boolean цветокМусор(class_1542 лежит) { return броски.мусор(лежит); }

	// Глядит на брошенное: пока летит, на свежую просьбу и чуть после суда.
	private void глядетьНаБросок() {
		class_1542 что = броски.глядеть(method_37908().method_8510());
		if (что != null && !method_6113() && !вОбмороке()) eyes().оглянуться(что.method_19538(), 2);
	}

	/**
	 * Wishes keyed by reason, each with an expiry world tick; an entry lapses once that tick is
	 * past, and хочетПоднять removes lapsed ones.
	 */
	private final Map<String, Хочет> хочет;
	/**
	 * Latches true once the player is more than 60 away while the home button is active; only then
	 * can the player's return release the button.
	 */
	private boolean домойРазошлись;
	/**
	 * Static and volatile, so one value is shared by every instance and is visible across threads;
	 * the static block sets it true.
	 */
	public static volatile boolean УДАР_НЕ_СБИВАЕТ_ДОМОЙ;

	/**
	 * брошено is the tick the item was dropped, derived as the pickup tick minus the item's age.
	 */
	public record Подобрал(class_1799 что, class_1657 от, long когда, long брошено) {}

	private static final double ДОМОЙ_ВЕРНУТЬСЯ_БЛИЖЕ = 20.0;
	/**
	 * Holds at most ПОМНИТ_ПОДОБРАННОГО (32) records, newest last; взял drops the oldest once
	 * there are 33.
	 */
	private final ArrayDeque<Подобрал> подобрано;
	static final int ПОМНИТ_ПОДОБРАННОГО = 32;
	private static final int EVERY = 5;
	public static final String ЗА_МНОЙ = "ходить за мной";
	public static final String ИЗ_СУНДУКОВ = "брать из моих сундуков";
	public static final String ЛЛМ = "говорить через ЛЛМ";
	private long заМнойС;
	private boolean бежитОтЗлого;
	static final double ЗЛЫЕ_ДАЛЬ = 48.0;
	private static final double ПОД_ЗЕМЛЁЙ_К_ТЕБЕ = 8.0;
	private static final long НАВЕРХ_ЖДАТЬ = 600L;
	private static final int ПРОСТОР = 64;

	static {
		// Разделы дневника для записей.
		Diary.класс("сказал игроку", Diary.Класс.ТЫ_И_ОН);
		Diary.класс("сказал зверю игрока", Diary.Класс.ТЫ_И_ОН);
		Diary.класс("сказал зверю", Diary.Класс.ВПЕЧАТЛЕНИЯ);
		Diary.класс("сказал про небо", Diary.Класс.ВПЕЧАТЛЕНИЯ);
		Diary.класс("бросил разговор", Diary.Класс.ОПАСНОСТЬ);
		Diary.класс("сказал про грохот", Diary.Класс.ОПАСНОСТЬ);
		Diary.класс("вздрогнул", Diary.Класс.ОПАСНОСТЬ);
		Diary.класс("игрок поджёг динамит", Diary.Класс.ТЫ_И_ОН);
		Diary.класс("без сознания", Diary.Класс.ОПАСНОСТЬ);
		УДАР_НЕ_СБИВАЕТ_ДОМОЙ = true;
	}

	public Diary diary() {
		return diary;
	}

	@Override
	protected void given(net.minecraft.class_1657 who, class_1799 what) {
		// The parent handles the gift first, then it is noted as coming from that player.
		super.given(who, what);
		noteGift(what, who);
	}

	// ПКМ по Боре ничего не делает.
	@Override
	protected net.minecraft.class_1269 method_5992(
			net.minecraft.class_1657 player,
			net.minecraft.class_1268 hand) {
		// super is not called, so no inherited interaction handling runs.
		return net.minecraft.class_1269.field_5811;
	}

	private void gather() {
		// Returns before the counter moves, so ticks spent in this pose don't count toward the
		// next gather.
		if (method_41328(net.minecraft.class_4050.field_18078)) return;
		// The counter counts calls, not time: calls 1 to 9 return here, and the 10th resets it and
		// gathers.
		if (++sinceGathered < GATHER_EVERY) return;
		sinceGathered = 0;
		double reach = Settings.get().pickupReach();
		// The bounding box grows by the configured reach on the first and third axes and by 0.5 on
		// the second.
		class_238 коробка = method_5829().method_1009(reach, 0.5, reach);
		// Берёт то, что просит дело, и не своё: брошенное игроком (кроме цветочного
		// мусора, ждущего суда броска и лишнего камня) или то, что он хочет поднять.
		Predicate<class_1542> берёт = Drops.ОТЛЕЖАВШЕЕСЯ.and(лежит ->
				проситДело(лежит)
				|| (Drops.notFrom(this).test(лежит)
						&& ((брошеноТобой(лежит)
										&& !цветокМусор(лежит)
										&& !броски.ждётСуда(лежит)
										&& !Cave.лишнийКамень(this, лежит))
								|| хочетПоднять(лежит))));
		for (Drops.Taken taken : Drops.gather(this, коробка, this::stow, берёт))
			взял(taken);
		// The inventory helper gets the same box and filter for its own pickup pass.
		инвентарь.подбор(this, коробка, берёт);
	}

	private void взял(Drops.Taken taken) {
		// One world tick serves both the pickup time and the base for the drop time.
		long когда = method_37908().method_8510();
		noteGift(taken.what(), taken.from());
		// Example: picked up at tick 1000 with age 200, the item was dropped at tick 800.
		this.подобрал = new Подобрал(taken.what().method_7972(), taken.from(), когда, когда - taken.возраст());
		this.подобрано.addLast(подобрал);
		if (подобрано.size() > ПОМНИТ_ПОДОБРАННОГО) подобрано.removeFirst();
		// The helpers are notified in a fixed order, after the history has been updated.
		цветы.подобрал(this, taken);
		подЗемлёй.подобрал(this, taken);
		рыба.подобрал(this, taken);
		снаряжение.инструменты().подобрал(this, taken);
		ценности.подобрал(this, taken);
	}

	/**
	 * Подбирает именно этот лежащий предмет; true, если что-то взял.
	 */
	public boolean притянуть(class_1542 лежит) {
		boolean взял = false;
		// The box is the item's own, and the identity test limits the gather to exactly this item.
		for (Drops.Taken taken : Drops.gather(this, лежит.method_5829(), this::stow, Drops.ОТЛЕЖАВШЕЕСЯ.and(e -> e == лежит))) {
			взял(taken);
			взял = true;
		}
		return взял;
	}

	// Просроченные желания забываются.
	private boolean хочетПоднять(class_1542 лежит) {
		long сейчас = method_37908().method_8510();
		// removeIf on the values view deletes from the map itself; a wish whose expiry equals the
		// current tick is kept.
		хочет.values().removeIf(x -> x.до() < сейчас);
		for (Хочет x : хочет.values()) if (x.что().test(лежит)) return true;
		return false;
	}

	private static boolean брошеноТобой(class_1542 лежит) {
		// Anything whose method_24921 result is not a class_1657 counts as not thrown by a player.
		return лежит.method_24921() instanceof class_1657;
	}

	private boolean проситДело(class_1542 лежит) {
		// Checks only the "обратно" wish and tests its expiry here without removing it; it uses
		// the same bound as хочетПоднять, so the wish holds through its expiry tick.
		return хочет.containsKey("обратно") && хочет.get("обратно").что().test(лежит) && хочет.get("обратно").до() >= method_37908().method_8510();
	}

	public void хочу(String зачем, Predicate<class_1542> что, long до) {
		// A second wish with the same reason replaces the first.
		хочет.put(зачем, new Хочет(что, до));
	}

	public void неХочу(String зачем) {
		хочет.remove(зачем);
	}

	public UUID найдиЕды() { return найдиЕды; }
	public long найдиЕдыС() { return найдиЕдыС; }
	public boolean найдиЕдыЗаМной() { return найдиЕдыЗаМной; }

	public void найдиЕды(UUID кому, long с, boolean заМной) {
		найдиЕды = кому;
		найдиЕдыС = с;
		найдиЕдыЗаМной = заМной;
		// A new food request always starts with the player not yet called.
		найдиЕдыПозвал = false;
	}

	public boolean найдиЕдыПозвал() { return найдиЕдыПозвал; }

	public void найдиЕдыПозвать() {
		// Calling the player also forces following on.
		найдиЕдыПозвал = true;
		найдиЕдыЗаМной = true;
	}

	public Request дрова() { return дрова; }

	public void дрова(Request просьба) { дрова = просьба; }

	public long помощьНеНадо() { return помощьНеНадо; }

	public void помощьНеНадо(long серия) { помощьНеНадо = серия; }

	public boolean уДома() {
		return уДома;
	}

	public boolean домойПоКнопке() {
		return домойПоКнопке;
	}

	public void домой() {
		домойПоКнопке = true;
		домойРазошлись = false;
		// Clearing arrival makes вПутиДомой true while a home exists, until the walker marks
		// arrival again.
		домДошёл = false;
		уДома = true;
		McFriend.LOGGER.info("Боря: «Иди домой» — иду домой сам");
	}

	public boolean молчитБезТебя() {
		// Silent only in home-waiting mode, and only when the world lookup for this entity with 24
		// returns null.
		return уДома && method_37908().method_18460(this, 24) == null;
	}

	private boolean ударНеСбиваетДорогуДомой(net.minecraft.class_1282 откуда) {
		// All four must hold: the flag is set, the damage source is not a player, the current task
		// is HomeIdle, and it is still on the way home.
		return УДАР_НЕ_СБИВАЕТ_ДОМОЙ
				&& !(откуда.method_5529() instanceof class_1657)
				&& tasks.current() instanceof HomeIdle
				&& вПутиДомой();
	}

	public boolean вПутиДомой() {
		HomeMemory.Home д = дом.дом();
		// Example: after arriving but standing 40 blocks away on the horizontal plane, it still
		// counts as on the way home.
		return уДома && д != null && (!домДошёл || Math.hypot(method_23317() - д.x(), method_23321() - д.z()) > 32);
	}

	public void домДошёл(boolean да) {
		домДошёл = да;
	}

	public boolean поздороваться() {
		return поздороваться;
	}

	public void поздороваться(boolean да) {
		поздороваться = да;
	}

	// Сначала короткий путь — только к далёкой цели не под землёй и вдали от дома,
	// когда идёт за тобой или идёт домой при злых рядом.
	@Override
	protected boolean короткийПервый(class_2338 from, class_2338 where) {
		// The hostile-mob case applies only when СПОСОБ_ЗЛЫЕ equals 2.
		boolean приЗлых = СПОСОБ_ЗЛЫЕ == 2 && вПутиДомой() && злыеРядом().есть();
		// By Java precedence this reads (not following and not the hostile case) or target within
		// the 4096 threshold, and either makes it return false.
		if (!tasks().заТобой() && !приЗлых || from.method_10262(where) <= КОРОТКИЙ_ДАЛЬШЕ * КОРОТКИЙ_ДАЛЬШЕ) return false;
		if (подЗемлёй(method_37908(), from)) return false;
		var дом = дом().дом();
		// Distance is measured from the block centre (+0.5) to home; with no home remembered, the
		// short path always goes first.
		return дом == null || Math.hypot(from.method_10263() + 0.5 - дом.x(), from.method_10260() + 0.5 - дом.z()) > КОРОТКИЙ_ОТ_ДОМА;
	}

	public void освободился() {
		уДомаПроверить();
	}

	public String дроваОтказ() { return дроваОтказ; }
	public void дроваОтказ(String почему) { дроваОтказ = почему; }
	public String едаОтказ() { return едаОтказ; }
	public void едаОтказ(String почему) { едаОтказ = почему; }

	// Раз в секунду снимает отказ, когда его причина (усталость или дождь) прошла.
	private void дроваОтказПроверить() {
		if (field_6012 % 20 != 0) return;
		if (!(method_37908() instanceof net.minecraft.class_3218 мир)) return;
		// Food: any reason other than "устал" is treated as rain and is cleared once it stops
		// raining; "устал" is cleared once no longer tired.
		if (!едаОтказ.isEmpty() && (!"устал".equals(едаОтказ)
				? !Wood.дождь(мир, this) : !Tiredness.устал(this)))
			едаОтказ = "";
		if (дроваОтказ.isEmpty()) return;
		// Wood is the reverse case: any reason other than "дождь" is treated as tiredness. Both
		// strings must be non-null here, because isEmpty is called on them.
		boolean прошло = !"дождь".equals(дроваОтказ)
				? !Tiredness.устал(this) : !Wood.дождь(мир, this);
		if (прошло) дроваОтказ = "";
	}

	// Решает, ждать ли у дома: по кнопке «Иди домой» или когда освободился без тебя.
	private void уДомаПроверить() {
		Task сейчас = tasks.current();
		// Following, idle, home-idle and entrance tasks don't count as busy, so switching among
		// them never counts as becoming free.
		boolean занят = сейчас != null
				&& !(сейчас instanceof NothingToDo)
				&& !"ходить за мной".equals(сейчас.name())
				&& !(сейчас instanceof HomeIdle)
				&& !(сейчас instanceof WaitAtEntrance);
		// The player found is the nearest one that passes the predicate and is alive; all later
		// checks use that one player.
		net.minecraft.class_1657 ты = method_37908().method_8604(method_23317(), method_23318(), method_23321(), -1, п -> class_1301.field_6155.test(п) && п.method_5805());
		boolean вШахте = шахта.нельзяЗаТобой();
		boolean рядом = ты != null && method_5739(ты) <= 60 && !вШахте;
		boolean домЕсть = дом.дом() != null;
		// наблюдаешь and умер are only tested when no living player was found.
		boolean наблюдаешь = ты == null && method_37908().method_18456().stream().anyMatch(net.minecraft.class_1657::method_7325);
		boolean умер = ты == null && method_37908().method_18456().stream().anyMatch(п -> !п.method_5805() && !п.method_7325());
		// «Иди домой» держится, пока ты не отошёл далеко и не вернулся к нему.
		if (домойПоКнопке) {
			// With no player found, the distance is MAX_VALUE, which counts as having moved apart.
			double до = ты == null ? Double.MAX_VALUE : method_5739(ты);
			if (до > 60) домойРазошлись = true;
			// Example: after arrival, with the player gone 70 away and back to 50, the button
			// releases; before arrival the player must come within 20.
			if (!домЕсть || switched(ЗА_МНОЙ) || (домойРазошлись && до <= (домДошёл ? 60 : ДОМОЙ_ВЕРНУТЬСЯ_БЛИЖЕ))) {
				домойПоКнопке = false;
				домойРазошлись = false;
				McFriend.LOGGER.info("Боря: «Иди домой» — всё, {}", !домЕсть ? "дома нет" : switched(ЗА_МНОЙ) ? "«Иди за мной»" : "ты пришёл");
			} else {
				уДома = true;
				былЗанят = занят;
				// While the button holds, the early return skips the other rules but still updates
				// былЗанят.
				return;
			}
		}
		// Entering home mode takes a reason (just became free, someone watching, or the mine says
		// go home) plus no blocker: not busy, player not near, home exists, not following, not
		// already home, no dead player, not walking after a death, and no own-mine trip.
		if ((былЗанят || наблюдаешь || шахта.пораДомой(this)) && !занят && !рядом && домЕсть && !switched(ЗА_МНОЙ) && !уДома && !умер && !пешкомПослеСмерти && !свояШахта.вПоходе()) {
			уДома = true;
			McFriend.LOGGER.info("Боря: освободился без тебя — буду у дома");
		}
		if (уДома && (рядом || switched(ЗА_МНОЙ) || !домЕсть)) {
			уДома = false;
			McFriend.LOGGER.info("Боря: у дома — всё, {}", рядом ? "ты пришёл" : switched(ЗА_МНОЙ) ? "«Иди за мной»" : "дома нет");
		}
		// Stored for the next call, so a single change from busy to free can start home-waiting.
		былЗанят = занят;
	}
	private boolean пешкомПослеСмерти;

	public boolean былРядом() {
		return былРядом;
	}

	public void пешкомКТебе() {
		пешкомПослеСмерти = true;
		былРядом = false;
		// OwnLoading.держать runs only when the world's field_9236 is false.
		if (!method_37908().field_9236) OwnLoading.держать(this);
	}

	public boolean пешкомПослеСмерти() {
		// The other-world helper can also require walking.
		return пешкомПослеСмерти || другойМир.домойПешком();
	}

	// Следит за числом твоих смертей: умер далеко — идёт к тебе пешком, без
	// телепорта, пока не подойдёт ближе 60 блоков.
	private void послеСмертиПроверить() {
		if (!(method_37908() instanceof net.minecraft.class_3218 мир)) return;
		net.minecraft.class_1657 ты = мир.method_8604(method_23317(), method_23318(), method_23321(), -1, x -> class_1301.field_6155.test(x) && x.method_5805());
		if (!(ты instanceof class_3222 игрок)) return;
		// The count read through method_14248 and the class_3468 ids serves as the player's death
		// total.
		int смертей = игрок.method_14248().method_15025(class_3468.field_15419.method_14956(class_3468.field_15421));
		double даль = method_5739(игрок);
		// A negative stored count, or a lower new one, only resyncs and triggers nothing.
		if (твоихСмертей < 0 || смертей < твоихСмертей) {
			твоихСмертей = смертей;
		} else if (смертей > твоихСмертей) {
			твоихСмертей = смертей;
			// Dying within 60 updates the count without forcing a walk.
			if (даль > 60.0) {
				пешкомПослеСмерти = true;
				былРядом = false;
				McFriend.LOGGER.info("Боря: ты умер — иду к тебе пешком, без телепорта, пока не подойду ближе {} (ты в {} бл)", String.format("%.0f", 60.0), String.format("%.0f", даль));
			}
		}
		// The clearing check runs on every call, so a flag set by пешкомКТебе also clears.
		// Example: set at 100 blocks, cleared once the player is at 55.
		if (!пешкомПослеСмерти || даль > 60.0) return;
		пешкомПослеСмерти = false;
		McFriend.LOGGER.info("Боря: дошёл до тебя после твоей смерти (в {} бл) — телепорт снова можно", String.format("%.0f", даль));
	}

/*
 * Drives a companion mob that walks, runs, sleeps and works through its own tasks. Each update
 * call first takes switch flips, meter edits and diary deletions from the debug panel. It then
 * advances tiredness, meters, perception, home, weather, stock and task helpers in a fixed order,
 * and every fifth call publishes a JSON snapshot to the panel. Player orders enter through sendTo
 * and leave through stop or fled. All three bump the trip counter, and sendTo and stop also clear
 * the digging flags. Whether he runs or walks depends on the tiredness checks and on the ordered,
 * hurry, fleeing and catching-up flags.
 */

/**
 * Extends WalkerEntity and overrides its run decisions and its sendTo, stop and fled hooks, so
 * that every order, stop and escape also resets this class's own flags.
 */

    /**
     * Cleared when an accepted order starts and when he flees. Nothing here sets it back to true.
     */
    private boolean присел;
    /**
     * While true, sendTo refuses any order that names an owner.
     */
    private boolean погиб;

    public boolean погиб() { return погиб; }

    /**
     * Cleared in the update loop by the same world check that clears бросили.
     */
    private boolean отказалиПроводить;

    public boolean отказалиПроводить() { return отказалиПроводить; }
    public void отказалиПроводить(boolean да) { отказалиПроводить = да; }

    // Запасы материала.
    private final BlockStock запасБлоков = new BlockStock();
    private final GatherTask запасДерева = new GatherTask();
    private final IronFurnaceTask запасЖелеза = new IronFurnaceTask();
    public BlockStock запасБлоков() { return запасБлоков; }
    public GatherTask запасДерева() { return запасДерева; }
    public IronFurnaceTask запасЖелеза() { return запасЖелеза; }

    /**
     * Read through уши(). The update loop calls its небо and взрывы checks on every call.
     */
    private final class_5715<Ears> уши = new class_5715<>(new Ears(this));

    /**
     * The заМной flag on this request, like найдиЕдыЗаМной for the food errand, keeps the near-you
     * mark alive in рядомПроверить while he is busy.
     */
    private Request дрова;
    /**
     * While true, Появление.поздороваться runs on every fifth count of field_6012.
     */
    private boolean поздороваться;
    /**
     * Set only by the player lookup in рядомПроверить and cleared only by its busy branch.
     */
    private boolean былРядом;

    // Тики с последней отправки на панель.
    private int sinceShown;

    /**
     * Named on/off switches that the panel shows and flips. flip never adds a key, so an unknown
     * name stays absent, and switched reads it as false.
     */
    private final Map<String, Boolean> switches;
    /**
     * Set together with заМнойС by заМнойОтсюда, and reset to null by any flip of "ходить за
     * мной", whether it turns on or off.
     */
    private class_2338 заМнойМесто;
    /** Номер поручения: растёт с каждым приказом, остановкой и побегом. */
    private int trip;

    /** Торопиться и без приказа. */
    private boolean hurry;

    /**
     * When true and he is neither ordered nor tired, runsNow returns true without asking the
     * superclass.
     */
    private boolean догоняет;

    /**
     * The only flag that lets him run while Tiredness.шагом holds. It also blocks the forced
     * switch to walking in the update loop.
     */
    private boolean удирает;
    /**
     * These four digging fields are reset by both sendTo and stop. The value -1 is what they put
     * in наверхЖдуС.
     */
    private boolean digging;

    /**
     * Свободный Боря отмечает, что игрок рядом (не дальше 60 блоков); занятый
     * делом эту отметку сбрасывает, если его не ведут за собой и он не в бою.
     */
    private void рядомПроверить() {
        Task сейчас = tasks.current();
        // Free means no order and a current task that is missing, NothingToDo, УВхода, or named
        // "ходить за мной".
        boolean свободен = !ordered() && (сейчас == null
                || сейчас instanceof NothingToDo
                || сейчас instanceof WaitAtEntrance
                || "ходить за мной".equals(сейчас.name()));
        // When busy, the mark is dropped unless the follow switch is on, an errand with the follow
        // button is running, or the task is Fight or Foe. Either way he returns without looking
        // for a player.
        if (!свободен) {
            boolean поручениеСКнопкой = (дрова != null && дрова.заМной)
                    || (найдиЕды != null && найдиЕдыЗаМной);
            if (былРядом
                    && !switched("ходить за мной")
                    && !поручениеСКнопкой
                    && (!(сейчас instanceof HungerTask)
                        || !switched("ходить за мной"))
                    && !(сейчас instanceof Fight)
                    && !(сейчас instanceof Foe)) {
                былРядом = false;
            }
            return;
        }
        if (!былРядом) {
            // Looks up a player with method_8604 and the predicate shown. The 60-block limit is
            // applied afterwards through method_5739, so the mark is set only if someone is found
            // within that distance.
            var ты = method_37908().method_8604(
                    method_23317(), method_23318(), method_23321(), -1.0,
                    кто -> class_1301.field_6155.test(кто) && кто.method_5805());
            if (ты != null && method_5739(ты) <= 60) {
                былРядом = true;
                McFriend.LOGGER.info("Боря: рядом с тобой — отстану, догоню телепортом");
            }
        }
    }

    /** Последнее поднятое. */
    private Подобрал подобрал;

    /**
     * Null until something has been picked up.
     */
    public Подобрал подобрал() {
        return подобрал;
    }

    public Collection<Подобрал> подобрано() {
        // Read-only view of the live deque, so callers see later pickups but cannot change the
        // history.
        return Collections.unmodifiableCollection(подобрано);
    }

    // ── Отношение: вещь от игрока ──────────────

    /** Вещь от игрока: строчка в журнал и ответ на подарок. */
    private void noteGift(class_1799 what, class_1657 from) {
        // A null giver or an empty stack writes nothing and gets no reply.
        if (from == null || what.method_7960()) {
            return;
        }
        Task now = tasks.current();
        // The entry holds the world time, the display name, the registry id and count of the item,
        // and the current task's name, or an empty string when there is no task.
        diary.write(method_37908().method_8510(), "игрок дал",
                what.method_7964().getString(),
                class_7923.field_41178.method_10221(what.method_7909()).toString(),
                what.method_7947(),
                now == null ? "" : now.name());
        Talk.gift(this, from, what);
    }

    @Override
    protected void method_5958() {
        // The order below matters. Panel input is applied first so its edits count in this call's
        // meter tick, and tasks.tick runs after the teleport and long-run checks but before the
        // stock and equipment helpers.
        super.method_5958();

        notes.tidy(method_37908().method_8510());
        gather();

        // Переключатели, правки показателей и забытые записи с панели.
        for (Panel.Flip flip : Panel.flips(method_5628())) {
            flip(flip.name(), flip.on());
        }
        TalkPanel.take(this);
        for (Panel.Edit edit : Panel.take(method_5628())) {
            meters.set(edit.meter(), edit.value());
        }
        for (Panel.Forget forget : Panel.forgets(method_5628())) {
            diary.drop(forget.entry());
        }

        усталость.tick(this);
        // Поручение есть — сил нет → бросает.
        if (ordered && Tiredness.безСил(this)) {
            McFriend.LOGGER.info("Боря: сил нет — приказ бросаю");
            stop();
            Remark.сказать(this, Lines.БЕЗ_СИЛ, null);
        }
        ворчит();
        сдачи();
        когдаПодойдёшь();
        броски.тик(this);
        глядетьНаБросок();
        ворчаГлядит();
        смотритПокаГоворит();
        отвечаетГлядя();
        тебеГлядит();
        послеДракиГлядит();
        if (Tiredness.шагом(this) && !удирает) {
            наШаг("устал");
        }
        // Logs each band change. levels() - 1 is the top band index, so a meter with five bands
        // logs "из 4".
        for (Meters.Change change : meters.tick()) {
            McFriend.LOGGER.info("Боря: {} {} — пояс {} из {}", change.meter().name(),
                    change.down() ? "упало до" : "поднялось до", change.to(),
                    change.meter().levels() - 1);
        }
        уши().небо(this);
        уши().взрывы(this);
        watched.tick(this);
        погода.tick(this);
        укрытие.tick(this);
        WeatherPanel.боря(this);
        // Home events and the bed check run only on calls where дом.tick returns true.
        if (дом.tick(this)) {
            событияДома.проверить(this, дом.игрок(), дом.последние());
            кровать.проверить(this);
        }
        // Раз в секунду.
        if (field_6012 % 20 == 0) {
            кровать.глядеть(this);
        }

        if (field_6012 % 20 == 0) {
            кровать.сказатьПроНовую(this);
        }

        шахта.tick(this);
        свояШахта.tick(this);
        разлука.tick(this);
        голод.tick(this);

        // Home and death checks run before the silence flag is computed and passed to both met and
        // said.
        послеСмертиПроверить();

        уДомаПроверить();

        boolean тихо = молчитБезТебя();
        met.молчит(тихо);
        said.молчит(тихо);

        if (поздороваться && field_6012 % 5 == 0) {
            FirstVisitData.поздороваться(this);
        }

        // The near-player mark is refreshed before the far-follow check and the enemy tick that
        // follow.
        дроваОтказПроверить();

        рядомПроверить();
        if (field_6012 % 20 == 0) {
            заМнойДалекоПроверить();
            тыБылЗаписать();
        }
        враги.tick(this);
        лечиться();

        // С рассветом отказы и обиды забываются.
        if (отказалиПроводить && method_37908().method_8530()) {
            отказалиПроводить = false;
        }

        // The follow switch cannot stay on while Появление.первыеДни holds, so it is turned back
        // off on every call during that time.
        if (switched("ходить за мной")
                && FirstVisitData.первыеДни(method_37908())) {
            flip("ходить за мной", false);
        }

        if (бросили && method_37908().method_8530()) {
            бросили = false;
        }
        очкоБори();
        ждётОтвета();

        // Teleport and the long-run check act before the task tick, so a task sees the position
        // they leave.
        Teleport.tick(this);
        долгийБег.tick(this);
        tasks.tick(this);
        снаряжение.тик(this);
        запасБлоков.тик(this);
        запасДерева.тик(this);
        запасЖелеза.тик(this);
        роща.тик(this);
        постройки.tick(this);
        подЗемлёй.tick(this);
        кирка.tick(this);
        другойМир.tick(this);
        щитЗамедляет();

        // Спит не по задаче — встаёт; спит по задаче — лежит на своей кровати.
        if (method_6113() && !(tasks.current() instanceof Sleep)) {
            method_18400();
            bubble.спит(false);
        } else if (method_6113()) {
            method_18398().ifPresent(к -> {
                method_5814(к.method_10263() + 0.5,
                        к.method_10264() + 0.6875, к.method_10260() + 0.5);
                method_18799(class_243.field_1353);
            });
        }
        вода.tick(this);
        оДожде.tick(this);
        обУсталости.tick(this);

        // На панель — не каждый тик, а раз в пять.
        if (Panel.running() && ++sinceShown >= 5) {
            sinceShown = 0;
            Panel.publish(method_5628(), snapshot());
        }
    }

    /** Состояние Бори одной строкой JSON — для панели. */
    private String snapshot() {
        // Builds the JSON by hand. Every text value goes through Panel.quote, while numbers and
        // booleans are written raw. Health comes out like "17.5 из 20", and "дело" shows "приказ
        // человека" instead of the task whenever he is ordered.
        var json = new StringBuilder();
        json.append("{\"кто\":").append(method_5628())
            .append(",\"имя\":").append(Panel.quote(method_5477().getString()))
            .append(",\"где\":").append(Panel.quote(String.format("%d, %d, %d",
                    method_24515().method_10263(), method_24515().method_10264(), method_24515().method_10260())))
            .append(",\"дело\":").append(Panel.quote(
                    ordered ? "приказ человека" : tasks.now()))
            .append(",\"здоровье\":").append(Panel.quote(String.format(Locale.ROOT,
                    "%.1f из %.0f", method_6032(), method_6063())))
            .append(",\"погода\":").append(Panel.quote(погода.сейчас().словами()))
            .append(",\"мокрый\":").append(вода.мокрый() ? вода.уровень() : 0)
            .append(",\"вВоде\":").append(вода.вВоде())
            .append(",\"укрытие\":").append(Panel.quote(укрытие.словами()))
            .append(",\"показатели\":[");
        boolean first = true;
        // Each meter reports its value, bounds, band and rate per minute, rounded to two decimals,
        // followed by its band edges as a nested array.
        for (Meter meter : meters.all()) {
            if (!first) {
                json.append(',');
            }
            first = false;
            json.append("{\"имя\":").append(Panel.quote(meter.name()))
                .append(",\"число\":").append(round(meter.value()))
                .append(",\"низ\":").append(round(meter.min()))
                .append(",\"верх\":").append(round(meter.max()))
                .append(",\"пояс\":").append(meter.level())
                .append(",\"поясов\":").append(meter.levels())
                .append(",\"заминуту\":").append(round(meter.perMinute()))
                .append(",\"границы\":[");

            // Границы поясов.
            double[] edges = meter.edges();
            for (int i = 0; i < edges.length; i++) {
                if (i > 0) {
                    json.append(',');
                }
                json.append(round(edges[i]));
            }
            json.append("]}");
        }
        json.append("],\"выключатели\":[");
        boolean firstSwitch = true;
        for (Map.Entry<String, Boolean> one : switches.entrySet()) {
            if (!firstSwitch) {
                json.append(',');
            }
            firstSwitch = false;
            json.append("{\"имя\":").append(Panel.quote(one.getKey()))
                .append(",\"включён\":").append(one.getValue()).append('}');
        }
        json.append("],\"журнал\":[");
        long now = method_37908().method_8510();
        boolean firstEntry = true;
        for (Diary.Entry entry : diary.all(now)) {
            if (!firstEntry) {
                json.append(',');
            }
            firstEntry = false;
            // "назад" is the age of the entry in whole units of 20 by integer division, so an
            // entry 130 behind now shows 6.
            json.append("{\"номер\":").append(entry.id())
                .append(",\"назад\":").append((now - entry.when()) / 20)
                .append(",\"что\":").append(Panel.quote(entry.what()))
                .append(",\"с\":").append(Panel.quote(entry.detail()))
                .append(",\"вещь\":").append(Panel.quote(entry.thing()))
                .append(",\"сколько\":").append(entry.count())
                .append(",\"дело\":").append(Panel.quote(entry.chapter()))
                .append(",\"почему\":").append(Panel.quote(entry.why()))
                .append(",\"кому\":").append(Panel.quote(entry.whom()))
                .append(",\"где\":").append(Panel.quote(entry.place()))
                .append(",\"когда\":").append(Panel.quote(entry.daytime()))
                .append(",\"класс\":").append(Panel.quote(
                        Diary.классСобытия(entry.what()).имя))
                .append('}');
        }
        return json.append("]}").toString();
    }

    public boolean switched(String name) {
        // Boolean.TRUE.equals makes an absent name read as off instead of failing on null.
        return Boolean.TRUE.equals(switches.get(name));
    }

    public void flip(String name, boolean on) {
        // Only existing switches change, but the follow place below is cleared even when the name
        // is not in the map.
        if (switches.containsKey(name)) {
            switches.put(name, on);
        }
        // Переключили «ходить за мной» — старое место забываем.
        if ("ходить за мной".equals(name)) {
            заМнойМесто = null;
        }
    }

    public class_2338 заМнойМесто() {
        return заМнойМесто;
    }

    public long заМнойС() {
        return заМнойС;
    }

    public void заМнойОтсюда(class_2338 место, long с) {
        this.заМнойМесто = место;
        this.заМнойС = с;
    }

    /** Число с двумя знаками после точки. */
    private static String round(double raw) {
        // Locale.ROOT keeps a dot as the decimal separator under any default locale, so 3.14159
        // becomes "3.14" and the JSON stays valid.
        return String.format(Locale.ROOT, "%.2f", raw);
    }

    public boolean ordered() {
        return ordered;
    }

    public int trip() {
        return trip;
    }

    public Tasks tasks() {
        return tasks;
    }

    public boolean hurrying() {
        return hurry;
    }

    public void hurry(boolean hurry) {
        this.hurry = hurry;
    }

    /** Бежит, когда удирает или догоняет; по приказу или в спешке — как решит шаг. */
    @Override
    protected boolean runsNow() {
        // Устал — без бега, разве что удирает.
        if (Tiredness.шагом(this) && !удирает) {
            return false;
        }
        if (ordered) {
            return super.runsNow();
        }
        if (удирает || догоняет) {
            return true;
        }
        return hurry && super.runsNow();
    }

    public void догоняет(boolean надо) {
        this.догоняет = надо;
    }

    public boolean удираетСейчас() {
        return удирает;
    }

    public void удирает(boolean надо) {
        this.удирает = надо;
    }

    public boolean бежитОтЗлого() {
        return бежитОтЗлого;
    }

    public void бежитОтЗлого(boolean надо) {
        // Eyes react only when the flag goes from false to true, not on every call that repeats
        // true.
        if (надо && !бежитОтЗлого) {
            eyes().наБегу();
        }
        this.бежитОтЗлого = надо;
    }

    /**
     * With the same tiredness rule as runsNow, running instead of walking is allowed only while
     * ordered or hurrying.
     */
    @Override
    protected boolean mayRunInstead() {
        // Устал — без бега, разве что удирает.
        if (Tiredness.шагом(this) && !удирает) {
            return false;
        }
        return ordered || hurry;
    }

    @Override
    public boolean sendTo(class_2338 destination, class_1657 owner) {
        // Both refusals apply only to orders that name an owner, and they return before trip or
        // any flag changes. An order with no owner is always passed on.
        if (owner != null && погиб) {
            return false;
        }
        // Сил нет — приказ не берёт.
        if (owner != null && (Tiredness.безСил(this) || вОбмороке())) {
            McFriend.LOGGER.info("Боря: приказ не беру — сил нет");
            Remark.сказать(this, Lines.НЕ_ПОЙДУ, null);
            return false;
        }
        // A null owner clears ordered, so the move is not treated as a player's order.
        this.ordered = owner != null;
        digging = false;
        подСебя = false;
        подЗемлёйКопает = false;
        наверхЖдуС = -1;
        this.trip++;
        присел = false;
        return super.sendTo(destination, owner);
    }

    @Override
    public void stop() {
        // Unlike sendTo, stop leaves присел unchanged.
        super.stop();
        this.ordered = false;
        digging = false;
        подСебя = false;
        подЗемлёйКопает = false;
        наверхЖдуС = -1;
        this.trip++;
    }

    @Override
    protected void fled() {
        // Only the trip counter and the crouch flag change. ordered and the digging flags stay as
        // they were.
        this.trip++;
        присел = false;
    }

    @Override
    public void method_5859(double x, double y, double z) {
        // держатьПослеПереноса runs after the superclass call, on every call to this method.
        super.method_5859(x, y, z);
        держатьПослеПереноса();
    }

/*
 * Governs how a walking companion may dig, lay blocks and swim, and records where it last aimed
 * and broke a block, with the tick of each. body() turns the flags (ordered, вплавь, строить,
 * подЗемлёйКопает, digging, подСебя, копатьЗаБлоками, пешком) into the Moves.Body handed to the
 * WalkerEntity base through overrides. When no route is found, tryHarder raises one flag per call,
 * and послеПоследней leaves the last-resort mode, retrying or giving up after two fruitless
 * rounds. Public setters let other code toggle the flags. After a teleport the entity keeps its
 * chunk loaded, and on removal it releases loading and its debug panel entry.
 */

  /**
   * When set, body() drops the nature-only and own-block limits, кирпич accepts any stack the base
   * accepts, and положил stops recording cells into постройка.
   */
  private boolean ordered;
  /** Куда целилась последний раз — и в какой тик. */
  private class_2338 целишьсяВ;
  /** Где недавно сломала блок — и в какой тик. */
  private class_2338 сломалГде;
  /** До какого тика стоять на месте после звука. */
  private int стоитНаЗвукДо;
  /** Можно ли плыть. */
  private boolean вплавь;
  /** Можно ли строить мосты и подсыпать под ноги. */
  private boolean строить;
  /** Начать строить, если пешком не пройти. */
  private boolean строитьЕслиНет;
  /** Копать за блоками: прокапывает природное, твоё рядом не трогает. */
  private boolean копатьЗаБлоками;
  /** Блоки, выложенные ею самой. */
  private final RecentBlocks постройка;
  /** До какого тика плывёт по делу. */
  private long вплавьДо;
  /** Копать с лопатой нельзя. */
  private boolean безЛопаты;
  /** Последняя попытка: копает только под себя, без стройки. */
  private boolean подСебя;
  /** Под землёй дороги нет — копает. */
  private boolean подЗемлёйКопает;
  /** Только пешком: не строит и не копает сверх обычного. */
  private boolean пешком;
  /** С какого тика ждёт переноса наверх без кирки; -1 — не ждёт. */
  private long наверхЖдуС;
  /** Круги подряд, в которых поиск исчерпан без продвижения. */
  private int круговБезТолку;
  /** Тик продвижения к цели, замеченный на прошлом круге. */
  private long кругБлижеТик;

  @Override
  public boolean method_48105(class_3218 level, double x, double y,
      double z, Set<class_2709> relatives, float yRot, float xRot) {
    // The chunk is re-held whatever the base transfer returned, so a failed transfer still keeps
    // the current chunk loaded.
    boolean teled = super.method_48105(level, x, y, z, relatives, yRot, xRot);
    держатьПослеПереноса();
    return teled;
  }

  /** После переноса грузит чанк под собой и держит его загруженным. */
  private void держатьПослеПереноса() {
    // Works only on a server level and only for a live, not-removed entity; it forces the chunk at
    // the entity's chunk coordinates to load before handing it to OwnLoading.
    if (method_37908() instanceof class_3218 level) {
      if (method_5805() && !method_31481()) {
        level.method_8497(method_31476().field_9181, method_31476().field_9180);
        OwnLoading.держать(this);
      }
    }
  }

  /** Запомнить, куда целится — и когда. */
  public void целишьсяВ(class_2338 cell) {
    // Keeps an immutable copy so a mutable position the caller reuses cannot shift the remembered
    // cell; the world time is stored with it.
    целишьсяВ = cell.method_10062();
    целишьсяКогда = method_37908().method_8510();
  }

  public class_2338 целишьсяВ() {
    return целишьсяВ;
  }

  public long целишьсяКогда() {
    return целишьсяКогда;
  }

  /** Запомнить, где недавно сломала блок — и когда. */
  public void сломалРядом(class_2338 cell) {
    сломалГде = cell.method_10062();
    сломалКогда = method_37908().method_8510();
  }

  public class_2338 сломалГде() {
    return сломалГде;
  }

  public long сломалКогда() {
    return сломалКогда;
  }

  @Override
  protected boolean постоять(Move next) {
    // Checks short-circuit in order, so the water, gaze and sound holds are consulted only when
    // the base does not already hold the entity in place.
    return super.постоять(next) || вода.постоять(this, next) || стоитГлядя()
        || стоитНаЗвук();
  }

  /** Встать на месте на столько тиков от сейчас. */
  public void стоятьНаЗвук(int тиков) {
    // The deadline is counted in the entity's own age ticks, not world time: at age 100 with тиков
    // 20 it stands until age 120.
    стоитНаЗвукДо = field_6012 + тиков;
  }

  private boolean стоитНаЗвук() {
    // The sound hold applies only while on the ground and not in water or climbing, so it never
    // freezes the entity mid-swim or mid-climb.
    return field_6012 < стоитНаЗвукДо && method_24828()
        && !method_5799() && !method_6101();
  }

  @Override
  protected boolean hasWaterDoor() {
    return true;
  }

  @Override
  protected Danger злыеРядом() {
    // Hostiles are reported only on the way home; otherwise the path gets no danger at all.
    if (!вПутиДомой()) {
      return Danger.NONE;
    }
    List<class_243> где = new ArrayList<>();
    for (class_1308 м : method_37908().method_8390(class_1308.class,
        method_5829().method_1014(ЗЛЫЕ_ДАЛЬ), м1 -> (Object)м1 instanceof class_1569 && м1.method_5805())) {
      // A mob counts as the recent hitter only within 40 ticks of the hit: hit at age 500, it
      // still counts at 530 but not at 545.
      boolean ударил = (м == method_6065() && field_6012 - method_6117() <= 40);
      if (враги.знает(м) || м.method_5968() == this || ударил) {
        где.add(м.method_19538());
      }
    }
    // An empty list gives Danger.NONE rather than a Danger with no positions.
    return где.isEmpty() ? Danger.NONE : new Danger(List.copyOf(где));
  }

  @Override
  protected boolean объезжатьЗлых() {
    // Detours around hostiles only while the current task is HomeIdle.
    return tasks.current() instanceof HomeIdle;
  }

  @Override
  public Moves.Body body() {
    Moves.Body body = super.body();
    // Shaft digging is added in every case, before any other limit.
    body = body.digging(body.digging().withShaft());
    // Last-resort mode: unordered digging is limited to natural blocks plus its own builds,
    // nothing is laid, and water is avoided unless ordered or swimming is allowed.
    if (подСебя) {
      Moves.Digging копать = ordered ? body.digging()
          : body.digging().only(Moves.Only.NATURE).own(постройка.блоки());
      if (копатьЗаБлоками && !ordered) {
        копать = копать.чужое(твоёРядом());
      }
      Moves.Body последняя = body.digging(копать.lastResort())
          .laying(Moves.Laying.NO);
      return ordered || (вплавь)
          ? последняя : последняя.afraidOfWater();
    }
    if (ordered) {
      return body;
    }
    // Blocks are laid, cautiously, only when building is allowed or underground digging has been
    // switched on.
    Moves.Laying стелет = (строить || подЗемлёйКопает)
        ? body.laying().cautious() : Moves.Laying.NO;
    boolean вШахтеКопает = вШахтеКопает();
    // Underground or in a mine it may dig any block with a pickaxe, only soft blocks without one,
    // and never the player's nearby blocks; elsewhere only natural blocks and its own builds.
    Moves.Digging копать = (подЗемлёйКопает || вШахтеКопает)
        ? body.digging().only(естьКирка() ? Moves.Only.ANY : Moves.Only.МЯГКОЕ)
            .own(постройка.блоки()).чужое(твоёРядом())
        : body.digging().only(Moves.Only.NATURE).own(постройка.блоки());
    if (копатьЗаБлоками) {
      копать = копать.чужое(твоёРядом());
    }
    // без копания и не в шахте — копает только под ногами
    Moves.Body сам = body.digging(!digging && !вШахтеКопает
        && !выбираетсяНаружу() ? копать.underfootOnly() : копать)
        .laying(стелет);
    Moves.Body итог = вплавь ? сам : сам.afraidOfWater();
    // Danger is attached only on this normal path, not in last-resort or ordered mode.
    return итог.danger(злыеРядом());
  }

  public void вплавь(boolean можно) {
    вплавь = можно;
  }

  public void строить(boolean можно) {
    строить = можно;
  }

  public void строитьЕслиНет(boolean можно) {
    строитьЕслиНет = можно;
  }

  public void копатьЗаБлоками(boolean можно) {
    копатьЗаБлоками = можно;
  }

  /** Твои блоки рядом и то, что в своей шахте копать нельзя. */
  private Set<class_2338> твоёРядом() {
    // Placed cells within 72 of the current position are stored as packed longs and decoded back
    // into positions; on a client level the set is empty.
    if (method_37908() instanceof class_3218 level) {
      Set<class_2338> твоё = new HashSet<>();
      for (long к : Placed.of(level).рядом(method_24515(), 72)) {
        твоё.add(class_2338.method_10092(к));
      }
      твоё.addAll(свояШахта().неКопать());
      return твоё;
    }
    return Set.of();
  }

  public boolean естьЧемСтроить() {
    // Only the two item types counted here are treated as building material, matching кирпич and
    // кирпичей.
    return howMany(class_1802.field_20412) + howMany(class_1802.field_8831) > 0;
  }

  @Override
  protected boolean стелитьВообще() {
    // Unordered, laying is always allowed here; ordered, the base decides.
    return !ordered || super.стелитьВообще();
  }

  @Override
  protected boolean кирпич(class_1799 stack) {
    return super.кирпич(stack) && (ordered
        || stack.method_31574(class_1802.field_20412) || stack.method_31574(class_1802.field_8831));
  }

  @Override
  protected int кирпичей(class_1799 found) {
    return ordered ? super.кирпичей(found)
        : howMany(class_1802.field_20412) + howMany(class_1802.field_8831);
  }

  @Override
  protected void положил(class_2338 cell) {
    // Only unordered placements are recorded, so the own() exemption in body() covers just blocks
    // it laid by itself.
    if (!ordered) {
      постройка.положил(cell);
    }
  }

  public RecentBlocks постройка() {
    return постройка;
  }

  /** Держать вплавь до такого тика. */
  public void вплавьДо(long до) {
    вплавьДо = до;
  }

  @Override
  protected boolean плывётПоДелу() {
    // вплавьДо is compared with world time; until it is set, the field's zero default leaves this
    // false.
    return method_37908().method_8510() < вплавьДо;
  }

  public void безЛопаты(boolean нельзя) {
    безЛопаты = нельзя;
  }

  public boolean подЗемлёйКопает() {
    return подЗемлёйКопает;
  }

  private boolean вШахтеКопает() {
    // пешком also disables mine digging, even underground.
    return !пешком && method_37908() instanceof class_3218 level
        && Where.подЗемлёй(level, method_24515());
  }

  public void пешком(boolean только) {
    пешком = только;
  }

  /** Есть ли ради чего копать под землёй: выбирается наружу или идёт к игроку у цели. */
  private boolean подЗемлёйКопатьЕсть() {
    if (выбираетсяНаружу()) {
      return true;
    }
    // Showing ore, looking around, having nothing to do, or no task at all give no reason to dig.
    Task дело = tasks().current();
    if (дело == null || дело instanceof ShowOreTask
        || дело instanceof LookAroundTask || дело instanceof NothingToDo) {
      return false;
    }
    class_2338 цель = цельХода();
    // Digging is justified only if a living non-spectator player stands within 8 blocks of the
    // move target's centre.
    return цель != null && method_37908().method_8604(цель.method_10263() + 0.5,
        цель.method_10264(), цель.method_10260() + 0.5, 8.0,
        кто -> !кто.method_7325() && кто.method_5805()) != null;
  }

  @Override
  protected boolean наверхБезКирки(class_2338 from) {
    // Returns false at once when a pickaxe is available or the level is not a server level.
    if (естьКирка() || !(method_37908() instanceof class_3218 level)) {
      return false;
    }
    long сейчас = level.method_8510();
    // ждёт переноса наверх не дольше 600 тиков
    if (наверхЖдуС >= 0 && сейчас - наверхЖдуС > НАВЕРХ_ЖДАТЬ) {
      return false;
    }
    int x = from.method_10263();
    int z = from.method_10260();
    // The chunk column under the start cell is loaded before its heightmap is read; x >> 4 turns a
    // block coordinate into a chunk coordinate.
    level.method_8497(x >> 4, z >> 4);
    class_2338 над = new class_2338(x, level.method_8624(class_2902.class_2903.field_13203,
            x, z), z);
    if (Teleport.наверх(this, над)) {
      // A successful transfer clears the waiting marker so the next climb starts a fresh wait.
      наверхЖдуС = -1L;
      McFriend.LOGGER.info("Боря: выбираюсь наверх, а кирки нет — камень рукой не ломаю: наверх над собой, в {}, дальше пешком",
          method_24515().method_23854());
      return true;
    }
    // On the first failure the start tick is recorded and logged once; later failures still return
    // true, keeping it waiting without digging.
    if (наверхЖдуС < 0) {
      наверхЖдуС = сейчас;
      McFriend.LOGGER.info("Боря: выбираюсь наверх, а кирки нет — наверх перенестись не вышло (ты видишь или места нет): жду");
    }
    return true;
  }

  public boolean естьКирка() {
    // Counts a pickaxe in the main hand, the offhand, or any bag slot.
    return кирка(method_6047()) || кирка(method_6079())
        || IntStream.range(0, bag().method_5439())
            .mapToObj(i -> bag().method_5438(i)).anyMatch(BoryaEntity::кирка);
  }

  private static boolean кирка(class_1799 s) {
    // A stack counts only if it is a pickaxe item, not hidden by КиркаХозяйки, and allowed by
    // МешокБори.поСилам.
    return (Object)s.method_7909() instanceof class_1810 && !КиркаХозяйки.спрятана(s)
        && ToolInventory.поСилам(s);
  }

  @Override
  protected boolean mustReach() {
    return подСебя;
  }

  @Override
  protected boolean послеПоследней() {
    if (!подСебя) {
      return false;
    }
    // Last-resort mode is always left here, whether the search is retried or abandoned.
    подСебя = false;
    if (обычныйПусто() || давноНеБлиже()) {
      return false;
    }
    if (обычныйИсчерпан()) {
      // второй круг подряд без продвижения — сдаётся
      круговБезТолку = ближеТик() == кругБлижеТик
          ? круговБезТолку + 1 : 1;
      кругБлижеТик = ближеТик();
      if (круговБезТолку >= 2) {
        круговБезТолку = 0;
        McFriend.LOGGER.info("Боря: поиск обшарил всё, дороги нет и с копанием, второй круг подряд — сдаюсь сразу");
        return false;
      }
    } else {
      круговБезТолку = 0;
    }
    McFriend.LOGGER.info("Боря: последняя попытка пути до цели не дала — снова обычный поиск");
    return true;
  }
  @Override
  protected boolean tryHarder(String why) {
    // Escalates one step per call, each true meaning retry: turn on building, dig underground, dig
    // under itself, dig behind blocks, dig only if stuck; пешком stops all of it.
    if (пешком) {
      return false;
    }
    if (строитьЕслиНет && !строить && !подСебя) {
      строить = true;
      McFriend.LOGGER.info("Боря: {} — пешком к тебе не пройти, строю дорогу",
          why);
      return true;
    }
    boolean подЗемлёй = !подЗемлёйКопает && !подСебя
        && method_37908() instanceof class_3218 m
        && Where.подЗемлёй(m, method_24515())
        && подЗемлёйКопатьЕсть();
    if (подЗемлёй) {
      подЗемлёйКопает = true;
      digging = true;
      McFriend.LOGGER.info("Боря: {} — под землёй дороги нет: копаю {}, строю тем, что есть, твоё не трогаю",
          why, естьКирка()
              ? "всё, кроме твоего"
              : "рукой (земля, песок, гравий)");
      return true;
    }
    // With безЛопаты set or last-resort mode active, no further digging steps are offered and the
    // call returns false.
    if (!безЛопаты && !подСебя) {
      if (ordered || digging) {
        подСебя = true;
        McFriend.LOGGER.info("Боря: {} — последняя попытка: копать под себя, без стройки",
            why);
        return true;
      }
      if (копатьЗаБлоками) {
        digging = true;
        McFriend.LOGGER.info("Боря: {} — иду за блоками: прокапываю природное, твоё не трогаю",
            why);
        return true;
      }
      if (!застрял()) {
        McFriend.LOGGER.info("Боря: {} — но я не застрял, копать не стану",
            why);
        return false;
      }
      digging = true;
      McFriend.LOGGER.info("Боря: {} — застрял, пробую ещё раз, с лопатой (только природное)",
          why);
      return true;
    }
    return false;
  }

  /** Застряла ли: обходит пешком доступные клетки вокруг; меньше 64 клеток
   *  и все чанки загружены — значит, застряла. */
  private boolean застрял() {
    class_1937 level = method_37908();
    Spots.Columns place = Spots.of(level);
    double height = method_17682();
    // Breadth-first flood fill over standable cells, one horizontal step at a time, trying heights
    // +0, +1, -1, -2, -3 in that order.
    ArrayDeque<class_2338> quests = new ArrayDeque<>();
    Set<class_2338> seen = new HashSet<>();
    quests.add(method_24515());
    seen.add(method_24515());
    int[][] sides = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
    int[] рядом = {0, 1, -1, -2, -3};
    while (!quests.isEmpty()) {
      class_2338 here = quests.poll();
      for (int[] dir : sides) {
        int x = here.method_10263() + dir[0];
        int z = here.method_10260() + dir[1];
        // An unloaded neighbouring column ends the check as not stuck, so missing terrain never
        // triggers digging.
        if (!place.loaded(x, z)) {
          return false;
        }
        for (int dy : рядом) {
          class_2338 там = new class_2338(x, here.method_10264() + dy, z);
          class_2680 state = level.method_8320(там);
          if (Terrain.wet(state)) {
            continue;
          }
          if (Terrain.standable(level, там, height, state)) {
            if (seen.add(там)) {
              // Reaching 64 distinct cells means enough room to walk, so it is not stuck; emptying
              // the queue first means it is enclosed.
              if (seen.size() >= ПРОСТОР) {
                return false;
              }
              quests.add(там);
            }
            // Only the first standable height in a column is taken, so each step adds at most one
            // cell per column.
            break;
          }
        }
      }
    }
    return true;
  }

  @Override
  public void method_5650(class_1297.class_5529 reason) {
    // Loading is released only on the server; the other-world hold is released too when
    // method_31486 on the reason returns true.
    if (!method_37908().field_9236) {
      OwnLoading.отпустить(this, reason);
      if (reason.method_31486()) {
        другойМир.отпустить(this);
      }
    }
    super.method_5650(reason);
    // The debug panel entry is dropped by entity id on both client and server, after the base
    // removal.
    Panel.forget(method_5628());
  }

/*
 * Saves the companion entity's state to a compound tag and restores it. method_5749 restores every
 * field and helper object after the parent class reads its own part, and method_5652 writes the
 * same keys back. Most of the state lives in helper objects that load and save themselves into the
 * same tag, so no two of them can use the same key name. Several deadlines are capped against the
 * current world time on load, and block positions are stored as packed longs. Both methods must
 * stay in step: a key added to one needs a matching read or write in the other.
 */

    /**
     * The three per-minute rates are read from Settings once, when the entity is constructed.
     */
    private final Meters meters = Meters.forBorya(Settings.get().satietyPerMinute(),
            Settings.get().attentionPerMinute(), Settings.get().energyPerMinute());
    /**
     * Set only from the saved tag here; while it stays true, every save writes the faint flag as
     * true, even when вОбмороке() is false.
     */
    private boolean обморокСохранён;

    /**
     * The burrow block lists are held as immutable lists (List.of or List.copyOf), so they are
     * replaced as a whole rather than edited in place.
     */
    private List<class_2338> нораОткрыть = List.of();

    /**
     * -1 means not set; on load a saved value is capped at the current world time.
     */
    private long разбудилиВ = -1;
    /**
     * -1 means no deadline; on load it is capped at 1200 ticks past the current world time.
     */
    private long обиделсяДо = -1;

    /**
     * Not saved as a value of its own, only as a flag meaning it equals обиделсяДо; see
     * method_5652.
     */
    private long обидаЗаСтенуДо = -1;
    private class_2338 замуровал;
    private UUID замуровалКто;

    /** Где его замуровали (блок, что закрыл выход) — или {@code null}. */
    public class_2338 замуровал() { return замуровал; }
    public UUID замуровалКто() { return замуровалКто; }

    public void замуровал(class_2338 где, UUID кто) {
        замуровал = где;
        замуровалКто = кто;
    }

    /**
     * Saved by ordinal, so reordering or inserting constants changes what existing saves mean.
     */
    public enum EscortState {
        НЕТ,
        ПРОСИТ,
        ПРОВОЖАЮТ
    }

    private EscortState проводить = EscortState.НЕТ;
    /** Ответ колесом на «проводишь?» («провожу», «не_провожу») или пустая строка. */
    private String ответПроводить = "";

    public EscortState проводить() { return проводить; }

    /** Новое состояние проводов — прежний ответ уже не в счёт. */
    public void проводить(EscortState как) {
        проводить = как;
        ответПроводить = "";
    }

    public String ответПроводить() { return ответПроводить; }
    public void ответПроводить(String ответ) { ответПроводить = ответ; }

    /**
     * Set to true on every load, after другойМир has read its state.
     */
    private boolean изЗаписи;

    private final ItemPickupTask инвентарь = new ItemPickupTask();
    public ItemPickupTask инвентарь() { return инвентарь; }

    private final Grove роща = new Grove();
    private final MineFollowTask шахта = new MineFollowTask();
    private final SeparationTracker разлука = new SeparationTracker();

    private final LongRunWatch долгийБег = new LongRunWatch();

    private final Flowers цветы = new Flowers();

    private final HungerTracker голод = new HungerTracker();

    private final FishGift рыба = new FishGift();

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        // A missing UUID leaves null; the time and flag below then read as 0 and false, because
        // the tag's getters return defaults for absent keys.
        найдиЕды = tag.method_25928("НайдиЕды") ? tag.method_25926("НайдиЕды") : null;
        найдиЕдыС = tag.method_10537("НайдиЕдыС");
        найдиЕдыЗаМной = tag.method_10577("НайдиЕдыЗаМной");
        Flower.убратьИзРуки(this);
        FishTask.убратьИзРуки(this);
        ReceivedItemTask.убратьИзРуки(this);
        цветы.load(tag);
        рыба.load(tag);
        meters.load(tag);
        усталость.load(tag);
        обморокСохранён = tag.method_10577("Обморок");
        погиб = tag.method_10577("Погиб");
        int проводы = tag.method_10550("Проводы");
        // Example: a stored 1 gives ПРОСИТ, and a stored 5 or -1 falls back to НЕТ. An absent key
        // reads as 0, which is also НЕТ.
        проводить = проводы >= 0 && проводы < EscortState.values().length
                ? EscortState.values()[проводы]
                : EscortState.НЕТ;
        отказалиПроводить = tag.method_10577("ПроводыОтказ");
        бросили = tag.method_10577("ПроводыБросили");
        замуровал = tag.method_10545("Замуровал") ? class_2338.method_10092(tag.method_10537("Замуровал")) : null;
        замуровалКто = tag.method_25928("ЗамуровалКто") ? tag.method_25926("ЗамуровалКто") : null;
        снаряжение.прочитать(tag);
        запасБлоков.прочитать(tag);
        // The wood stock and the grove also receive the current world time, so the world must be
        // available when this runs.
        запасДерева.прочитать(tag, method_37908().method_8510());
        запасЖелеза.прочитать(tag);
        роща.прочитать(tag, method_37908().method_8510());
        заМнойМесто = tag.method_10545("ЗаМнойМесто") ? class_2338.method_10092(tag.method_10537("ЗаМнойМесто")) : null;
        заМнойС = tag.method_10537("ЗаМнойС");
        // Сохранённые сроки обрезаются по текущему времени мира.
        разбудилиВ = tag.method_10545("РазбудилиВ")
                ? Math.min(tag.method_10537("РазбудилиВ"), method_37908().method_8510())
                : -1;
        разбудилиДоУтра = tag.method_10577("РазбудилиДоУтра");
        разбудилиБезСил = tag.method_10577("РазбудилиБезСил");
        // Example: a saved 50_000 at world time 10_000 becomes min(50_000, 11_200) = 11_200, so a
        // grudge lasts at most 1200 ticks after loading.
        обиделсяДо = tag.method_10545("ОбиделсяДо")
                ? Math.min(tag.method_10537("ОбиделсяДо"), method_37908().method_8510() + 1_200)
                : -1;
        // The wall grudge has no stored time of its own: when the flag is set it copies
        // обиделсяДо, otherwise it is -1.
        обидаЗаСтенуДо = tag.method_10577("ОбидаЗаСтену") ? обиделсяДо : -1;
        ударовВоСне = tag.method_10550("УдаровВоСне");
        ударыВоСнеС = tag.method_10545("УдарыВоСнеС")
                ? Math.min(tag.method_10537("УдарыВоСнеС"), method_37908().method_8510())
                : -1;
        List<class_2338> нора = new ArrayList<>();
        for (long где : tag.method_10565("НораОткрыть")) нора.add(class_2338.method_10092(где));
        нораОткрыть = List.copyOf(нора);
        // Standing mode holds only when at least one burrow block was read.
        нораСтоя = tag.method_10577("НораСтоя") && !нора.isEmpty();
        List<class_2338> вход = new ArrayList<>();
        for (long где : tag.method_10565("НораВход")) вход.add(class_2338.method_10092(где));
        // Без норы и вход в неё не нужен.
        нораВход = нора.isEmpty() ? List.of() : List.copyOf(вход);

        notes.load(tag);
        diary.load(tag);
        дом.load(tag);
        кровать.load(tag);
        событияДома.load(tag, method_37908().method_8510());
        met.load(tag);
        said.load(tag, method_37908().method_8510());
        дрова = tag.method_10545("Дрова") ? Request.load(tag.method_10562("Дрова")) : null;
        инвентарь.load(tag.method_10562("Инвентарь"));
        уДома = tag.method_10577("УДома");
        домойПоКнопке = tag.method_10577("ДомойПоКнопке");
        домойРазошлись = tag.method_10577("ДомойРазошлись");
        поздороваться = tag.method_10577("Поздороваться");
        былРядом = tag.method_10577("БылРядом");
        заМнойДалеко = tag.method_10577("ЗаМнойДалеко");
        пешкомПослеСмерти = tag.method_10577("ПешкомПослеСмерти");
        // -1 marks an absent count, which keeps it distinct from a saved 0.
        твоихСмертей = tag.method_10545("ТвоихСмертей") ? tag.method_10550("ТвоихСмертей") : -1;

        шахта.load(tag);
        свояШахта.load(tag, method_37908().method_8510());
        разлука.load(tag);
        долгийБег.load(tag);
        подЗемлёй.load(tag);

        кирка.load(tag);
        постройки.load(tag);
        другойМир.load(tag);
        this.изЗаписи = true;
        голод.load(tag, method_37908().method_8510());
        постройка.load(tag);
        дуетсяНа = tag.method_25928("ДуетсяНа") ? tag.method_25926("ДуетсяНа") : null;
        // The same 1200-tick cap as обиделсяДо applies here. When no target was saved, the key is
        // absent too, and this gives -1.
        дуетсяДо = tag.method_10545("ДуетсяДо")
                ? Math.min(tag.method_10537("ДуетсяДо"), method_37908().method_8510() + 1_200)
                : -1;
        дроваОтказ = tag.method_10558("ДроваОтказ");
        // Saved names that are missing from the map are ignored, and map names that are missing
        // from the save keep their current values.
        if (tag.method_10545("Выключатели")) {
            class_2487 mine = tag.method_10562("Выключатели");
            for (String name : switches.keySet()) {
                if (mine.method_10545(name)) switches.put(name, mine.method_10577(name));
            }
        }
    }

    @Override
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);
        цветы.save(tag);
        рыба.save(tag);
        meters.save(tag);
        усталость.save(tag);
        // Обморок пишется, если он идёт сейчас или уже был прочитан из записи.
        tag.method_10556("Обморок", вОбмороке() || обморокСохранён);
        tag.method_10556("Погиб", погиб);
        // The food request is written only when a target exists; otherwise the load side leaves it
        // null.
        if (найдиЕды != null) {
            tag.method_25927("НайдиЕды", найдиЕды);
            tag.method_10544("НайдиЕдыС", найдиЕдыС);
            tag.method_10556("НайдиЕдыЗаМной", найдиЕдыЗаМной);
        }
        // The ordinal index must match the EscortState order that the load side indexes into.
        tag.method_10569("Проводы", проводить.ordinal());
        tag.method_10556("ПроводыОтказ", отказалиПроводить);
        tag.method_10556("ПроводыБросили", бросили);
        // The position is stored as a packed long; an absent key on load gives null.
        if (замуровал != null) tag.method_10544("Замуровал", замуровал.method_10063());
        if (замуровалКто != null) tag.method_25927("ЗамуровалКто", замуровалКто);
        снаряжение.сохранить(tag);
        запасБлоков.сохранить(tag);
        запасДерева.сохранить(tag);
        запасЖелеза.сохранить(tag);
        роща.сохранить(tag);
        if (заМнойМесто != null) tag.method_10544("ЗаМнойМесто", заМнойМесто.method_10063());
        tag.method_10544("ЗаМнойС", заМнойС);
        // A -1 survives the round trip, because the load computes min(-1, time), which stays -1.
        tag.method_10544("РазбудилиВ", разбудилиВ);
        tag.method_10556("РазбудилиДоУтра", разбудилиДоУтра);
        tag.method_10556("РазбудилиБезСил", разбудилиБезСил);
        tag.method_10544("ОбиделсяДо", обиделсяДо);
        // Example: when both deadlines are 11_200, this writes true and the load restores the wall
        // grudge to 11_200. When both are -1 it also writes true, which loads back as -1 because
        // обиделсяДо is -1.
        tag.method_10556("ОбидаЗаСтену", обиделсяДо == обидаЗаСтенуДо);
        tag.method_10569("УдаровВоСне", ударовВоСне);
        tag.method_10544("УдарыВоСнеС", ударыВоСнеС);
        // Positions are packed into a long array, and the load unpacks them in the same order.
        tag.method_10564("НораОткрыть", нораОткрыть.stream().mapToLong(class_2338::method_10063).toArray());
        tag.method_10556("НораСтоя", нораСтоя);
        tag.method_10564("НораВход", нораВход.stream().mapToLong(class_2338::method_10063).toArray());
        notes.save(tag);
        diary.save(tag);
        дом.save(tag);
        кровать.save(tag);
        событияДома.save(tag);
        met.save(tag);
        said.save(tag);
        if (дрова != null) tag.method_10566("Дрова", дрова.save());
        tag.method_10566("Инвентарь", инвентарь.save());
        tag.method_10556("УДома", уДома);
        tag.method_10556("ДомойПоКнопке", домойПоКнопке);
        tag.method_10556("ДомойРазошлись", домойРазошлись);
        tag.method_10556("Поздороваться", поздороваться);
        tag.method_10556("БылРядом", былРядом);
        tag.method_10556("ЗаМнойДалеко", заМнойДалеко);
        tag.method_10556("ПешкомПослеСмерти", пешкомПослеСмерти);
        // -1 is written as it is; since the key is then present, the load reads -1 back rather
        // than treating it as absent.
        tag.method_10569("ТвоихСмертей", твоихСмертей);
        шахта.save(tag);
        свояШахта.save(tag);
        разлука.save(tag);
        долгийБег.save(tag);
        подЗемлёй.save(tag);

        кирка.save(tag);
        постройки.save(tag);
        другойМир.save(tag);
        голод.save(tag);
        постройка.save(tag);
        // The pout deadline is written only together with its target; without the target, the load
        // finds no key and uses -1.
        if (дуетсяНа != null) {
            tag.method_25927("ДуетсяНа", дуетсяНа);
            tag.method_10544("ДуетсяДо", дуетсяДо);
        }
        tag.method_10582("ДроваОтказ", дроваОтказ);
        // Every switch is written, so a save always holds the full current map.
        class_2487 mine = new class_2487();
        for (Map.Entry<String, Boolean> one : switches.entrySet()) {
            mine.method_10556(one.getKey(), one.getValue());
        }
        tag.method_10566("Выключатели", mine);
    }
}
