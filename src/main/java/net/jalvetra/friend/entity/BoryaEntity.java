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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.debug.ActionLog;
import net.jalvetra.friend.debug.CallerLocator;
import net.jalvetra.friend.diary.Diary;
import net.jalvetra.friend.diary.When;
import net.jalvetra.friend.diary.Where;
import net.jalvetra.friend.face.Eyes;
import net.jalvetra.friend.face.Faced;
import net.jalvetra.friend.talk.Bubble;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Met;
import net.jalvetra.friend.talk.Remark;
import net.jalvetra.friend.talk.Said;
import net.jalvetra.friend.talk.Speaks;
import net.jalvetra.friend.task.Boom;
import net.jalvetra.friend.task.BoryaStructures;
import net.jalvetra.friend.task.Fear;
import net.jalvetra.friend.task.Fight;
import net.jalvetra.friend.task.Foe;
import net.jalvetra.friend.task.Gear;
import net.jalvetra.friend.task.RecentBlocks;
import net.jalvetra.friend.task.SpaceCheck;
import net.jalvetra.friend.task.Task;
import net.jalvetra.friend.task.Tasks;
import net.minecraft.class_1268;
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
import net.minecraft.class_1548;
import net.minecraft.class_1657;
import net.minecraft.class_1665;
import net.minecraft.class_1686;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3532;
import net.minecraft.class_4050;
import net.minecraft.class_4081;
import net.minecraft.class_5134;
import net.minecraft.class_6880;
import net.minecraft.class_8103;
import net.minecraft.class_8111;

public class BoryaEntity extends WalkerEntity implements Faced, Speaks {

    /** До какого тика Боря обижен. */
    private long обиделсяДо = -1;

    /** Что на нём надето. */
    private final Gear снаряжение = new Gear();

    /**
     * Consulted by the присесть() override: while постройки.присев() is true the crouch is forced
     * on, whatever присел says.
     */
    private final BoryaStructures постройки = new BoryaStructures();

    /** Дневник Бори. */
    private final Diary diary = new Diary();

    private final Map<String, Want> хочет;

    private long помощьНеНадо;

    private String дроваОтказ;

    private String едаОтказ;

    private int твоихСмертей;

    private final ArrayDeque<Picked> подобрано;

    /** Тумблеры — то, что разрешено по просьбе игроков. */
    private final Map<String, Boolean> switches;

    /**
     * Built by Tasks.forBorya(); current() decides whether anger counts as important in
     * method_5773 and is passed to remarks, and прервать is called when a hit interrupts work in
     * method_5643.
     */
    private final Tasks tasks;

    private long целишьсяКогда;
    private long сломалКогда;
    private int стоитНаЗвукДо;

    private final RecentBlocks постройка;
    private long вплавьДо;
    private long наверхЖдуС;
    private long кругБлижеТик;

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

    /**
     * Bound to the FACE entry; field initialisers like this one run only after the super
     * constructor returns.
     */
    private final Eyes eyes = new Eyes(this, FACE).головаСвоя(false);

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

    private static final class_2940<Integer> LIE =
        class_2945.method_12791(BoryaEntity.class, class_2943.field_13327);

    private static final class_2940<Boolean> SHOWS =
        class_2945.method_12791(BoryaEntity.class, class_2943.field_13323);

    /**
     * Plain read of the synced SHOWS flag; the setter below writes every time, unlike охотаСила,
     * which filters small changes.
     */
    public boolean показывает() { return (Boolean) this.field_6011.method_12789(SHOWS); }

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
    public boolean тесно() { return (Boolean) this.field_6011.method_12789(TIGHT); }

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
        return (Boolean) this.field_6011.method_12789(LOOKS);
    }

    /** Держит флаг осмотра ещё пару тиков; без новых вызовов он сбросится сам. */
    public void осматриваться() {
        // Writes LOOKS only when it is not already set; method_5773 clears it once field_6012
        // passes осматриваетсяДо, so calling this every tick keeps it up.
        this.осматриваетсяДо = this.field_6012 + 2;
        if (!(Boolean) this.field_6011.method_12789(LOOKS)) {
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
        return (Float) this.field_6011.method_12789(HUNT);
    }

    /** Меняется только при заметной разнице, чтобы не слать мелочь клиенту. */
    public void охотаСила(float сила) {
        // Example: stored 0.50, a request of 0.51 is ignored and 0.53 is written, so the stored
        // value may lag a request by under 0.02.
        if (Math.abs((Float) this.field_6011.method_12789(HUNT) - сила) >= 0.02F) {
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
    private boolean присел;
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
                && (Boolean) this.field_6011.method_12789(LOOKS)) {
            this.field_6011.method_12778(LOOKS, false);
        }
        // Раз в пять тиков: узко, под землёй и рядом игрок — тесно на 40 тиков.
        if (!method_37908().field_9236 && this.field_6012 % 5 == 0) {
            if (SpaceCheck.узко(method_37908(), method_24515())
                && SpaceCheck.подЗемлёй(method_37908(), method_24515())) {
                if (method_37908().method_8604(method_23317(), method_23318(), method_23321(),
                    8.0, кто -> class_1301.field_6155.test(кто)) != null) {
                    this.теснотаДо = this.field_6012 + 40;
                }
            }
        }
        // TIGHT is written only when the computed value differs from the tracked one.
        if (!method_37908().field_9236
            && (this.field_6012 < this.теснотаДо) != (Boolean) this.field_6011.method_12789(TIGHT)) {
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
        return super.method_27298() && method_18798().method_37267() > 0.1;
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
            if (method_6115()) method_6021();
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
                щитГде = CallerLocator.где(BoryaEntity.class);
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
                щитГде = CallerLocator.где(BoryaEntity.class);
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
}
