/*
 * Drives a companion mob that walks, runs, sleeps and works through its own tasks. Each update
 * call first takes switch flips, meter edits and diary deletions from the debug panel. It then
 * advances tiredness, meters, perception, home, weather, stock and task helpers in a fixed order,
 * and every fifth call publishes a JSON snapshot to the panel. Player orders enter through sendTo
 * and leave through stop or fled. All three bump the trip counter, and sendTo and stop also clear
 * the digging flags. Whether he runs or walks depends on the tiredness checks and on the ordered,
 * hurry, fleeing and catching-up flags.
 */
package net.jalvetra.friend.entity;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.debug.Panel;
import net.jalvetra.friend.debug.WeatherPanel;
import net.jalvetra.friend.diary.Diary;
import net.jalvetra.friend.face.Eyes;
import net.jalvetra.friend.face.Faced;
import net.jalvetra.friend.home.BoryaBed;
import net.jalvetra.friend.home.HomeEvents;
import net.jalvetra.friend.home.HomeMemory;
import net.jalvetra.friend.meter.Meter;
import net.jalvetra.friend.meter.Meters;
import net.jalvetra.friend.meter.Tiredness;
import net.jalvetra.friend.mind.Settings;
import net.jalvetra.friend.note.Notes;
import net.jalvetra.friend.perception.Ears;
import net.jalvetra.friend.perception.Weather;
import net.jalvetra.friend.talk.Bubble;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Met;
import net.jalvetra.friend.talk.Remark;
import net.jalvetra.friend.talk.Said;
import net.jalvetra.friend.talk.Speaks;
import net.jalvetra.friend.talk.Talk;
import net.jalvetra.friend.talk.TalkPanel;
import net.jalvetra.friend.task.Enemies;
import net.jalvetra.friend.task.Fight;
import net.jalvetra.friend.task.Foe;
import net.jalvetra.friend.task.NothingToDo;
import net.jalvetra.friend.task.RainTalk;
import net.jalvetra.friend.task.Shelter;
import net.jalvetra.friend.task.Sleep;
import net.jalvetra.friend.task.Task;
import net.jalvetra.friend.task.Tasks;
import net.jalvetra.friend.task.Teleport;
import net.jalvetra.friend.task.TiredTalk;
import net.jalvetra.friend.task.Watched;
import net.jalvetra.friend.task.Water;
import net.jalvetra.friend.task.Броски;
import net.jalvetra.friend.task.Голод;
import net.jalvetra.friend.task.ДолгийБег;
import net.jalvetra.friend.task.ДругойМир;
import net.jalvetra.friend.task.ЗапасБлоков;
import net.jalvetra.friend.task.ЗапасДерева;
import net.jalvetra.friend.task.ЗапасЖелеза;
import net.jalvetra.friend.task.Кирка;
import net.jalvetra.friend.task.ПодЗемлёй;
import net.jalvetra.friend.task.Поесть;
import net.jalvetra.friend.task.Постройки;
import net.jalvetra.friend.task.Разлука;
import net.jalvetra.friend.task.Роща;
import net.jalvetra.friend.task.СвояШахта;
import net.jalvetra.friend.task.Снаряжение;
import net.jalvetra.friend.task.УВхода;
import net.jalvetra.friend.task.Шахта;
import net.jalvetra.friend.wood.Request;
import net.minecraft.class_1301;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_5715;
import net.minecraft.class_7923;

/**
 * Extends WalkerEntity and overrides its run decisions and its sendTo, stop and fled hooks, so
 * that every order, stop and escape also resets this class's own flags.
 */
public class BoryaEntity extends WalkerEntity implements Faced, Speaks {

    // Лицо и пузырь с речью.
    private final Eyes eyes = new Eyes(this, BoryaEntity.FACE).головаСвоя(false);
    private final Bubble bubble = new Bubble(this, BoryaEntity.SAYS);

    private final Said said = new Said();

    private final Met met = new Met();
    /**
     * Cleared when an accepted order starts and when he flees. Nothing here sets it back to true.
     */
    private boolean присел;

    // Показатели: сытость, внимание и силы, с расходом в минуту из настроек.
    private final Meters meters = Meters.forBorya(
            Settings.get().satietyPerMinute(), Settings.get().attentionPerMinute(),
            Settings.get().energyPerMinute());
    private final Tiredness усталость = new Tiredness();
    private final TiredTalk обУсталости = new TiredTalk();

    private final Броски броски = new Броски();
    /**
     * While true, sendTo refuses any order that names an owner.
     */
    private boolean погиб;
    /**
     * Cleared in the update loop by the same world check that clears бросили.
     */
    private boolean отказалиПроводить;

    private final Снаряжение снаряжение = new Снаряжение();

    private final ПодЗемлёй подЗемлёй = new ПодЗемлёй();
    private final Кирка кирка = new Кирка();

    private final Постройки постройки = new Постройки();
    private final ДругойМир другойМир = new ДругойМир();

    // Запасы материала.
    private final ЗапасБлоков запасБлоков = new ЗапасБлоков();
    private final ЗапасДерева запасДерева = new ЗапасДерева();
    private final ЗапасЖелеза запасЖелеза = new ЗапасЖелеза();
    private final Роща роща = new Роща();

    private boolean бросили;

    private final Notes notes = new Notes();

    /**
     * Read through уши(). The update loop calls its небо and взрывы checks on every call.
     */
    private final class_5715<Ears> уши = new class_5715<>(new Ears(this));
    private final Enemies враги = new Enemies();
    private final Watched watched = new Watched();

    private final HomeMemory дом = new HomeMemory();

    private final BoryaBed кровать = new BoryaBed();

    private final HomeEvents событияДома = new HomeEvents();

    private final Water вода = new Water();

    private final Weather погода = new Weather();
    private final Шахта шахта = new Шахта();
    private final Разлука разлука = new Разлука();
    private final ДолгийБег долгийБег = new ДолгийБег();
    private final Голод голод = new Голод();
    private final СвояШахта свояШахта = new СвояШахта();
    private final Shelter укрытие = new Shelter();
    private final RainTalk оДожде = new RainTalk();

    private final Diary diary = new Diary();

    /**
     * The заМной flag on this request, like найдиЕдыЗаМной for the food errand, keeps the near-you
     * mark alive in рядомПроверить while he is busy.
     */
    private Request дрова;
    private UUID найдиЕды;
    private boolean найдиЕдыЗаМной;
    /**
     * While true, Появление.поздороваться runs on every fifth count of field_6012.
     */
    private boolean поздороваться;
    /**
     * Set only by the player lookup in рядомПроверить and cleared only by its busy branch.
     */
    private boolean былРядом;

    // Всё, что подбирал, по порядку.
    private final ArrayDeque<Подобрал> подобрано;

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
    private long заМнойС;
    /**
     * Its current task decides the free or busy branch in рядомПроверить and whether sleeping is
     * allowed. tasks.tick runs once per update call.
     */
    private final Tasks tasks;
    /** Идёт по приказу игрока. */
    private boolean ordered;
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
    private boolean бежитОтЗлого;
    /**
     * These four digging fields are reset by both sendTo and stop. The value -1 is what they put
     * in наверхЖдуС.
     */
    private boolean digging;
    private boolean подСебя;
    private boolean подЗемлёйКопает;
    private long наверхЖдуС;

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
                || сейчас instanceof УВхода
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
                    && (!(сейчас instanceof Поесть)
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

    /** Один подъём с земли: что, от кого и когда. */
    public record Подобрал(class_1799 что, class_1657 от, long когда,
                           long брошено) {}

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
            Появление.поздороваться(this);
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
                && Появление.первыеДни(method_37908())) {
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

}
