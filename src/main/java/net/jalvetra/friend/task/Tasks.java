/*
 * Keeps Боря's tasks sorted by rank and decides each tick which one he is doing. forBorya builds
 * the list and tick runs step. step drops the current task on an order, on fleeing, on getting
 * unstuck or when it ends on its own, then hands control to the first higher-ranked task that
 * claims him, then ticks whichever task is current. Every switch goes through drop, which clears
 * current, logs, cuts the bubble line and calls end. A RuntimeException from any task is caught in
 * tick or прервать and becomes a pause of BROKEN_TICKS during which step is not called at all.
 */
package net.jalvetra.friend.task;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.nodes.built.Built;

public final class Tasks {

    /** Стоп-кран: дело с таким именем никогда не подберётся. */
    static final Set<String> ВЫКЛЮЧЕНЫ = Set.of(
            "Поесть"
    );

    /** Сколько тактов после сбоя дела не берутся вовсе (30 с). */
    private static final int BROKEN_TICKS = 600;
    /**
     * Sorted once by descending rank and never reordered; step relies on this order to stop at the
     * first task not ranked above the current one.
     */
    private final List<Task> all;
    /**
     * null while idle; only step assigns it, and drop and fault clear it.
     */
    private Task current;
    /** Дело, ради которого сейчас бросают текущее; есть только во время drop. */
    private Task displacing;
    /** Сколько тактов ещё осталось стоять после сбоя. */
    private int broken;

    private Tasks(List<Task> tasks) {
        this.all = new ArrayList<>(tasks);
        // List.sort is stable, so tasks of equal rank keep their order from forBorya and the
        // earlier one wins a tie.
        all.sort(Comparator.comparingInt(Task::rank).reversed());
    }

    /** Полный набор дел Бори: встроенные и построенные ({@link Built}), кроме выключенных. */
    public static Tasks forBorya() {
        // Wrapped in a new ArrayList because List.of gives an unmodifiable list and built tasks
        // are appended below.
        List<Task> tasks = new ArrayList<>(List.of(
                new Fallen(),
                new Faint(),
                new SeekWetShelter(),
                new Fight(),
                new Foe(),
                new WalledInTask(),
                new ChestUnloadTask(),
                new WalkHomeTask(),
                new LearnMiningTask(),
                new PickaxeGriefTask(),
                new НоваяКирка(),
                new GiveOre(),
                new AfterSleepTask(),
                new YieldToBuilder(),
                new Flower(),
                new ShowOreTask(),
                new RetrieveDroppedItemTask(),
                new Добывает(),
                new ListenUndergroundTask(),
                new ОтдаётРуду(),
                new LookAroundTask(),
                new ИграетСКристаллами(),
                new BerryPickingTask(),
                new FishTask(),
                new GiftTask(),
                new ReceivedItemTask(),
                new ReturnTask(),
                new InstrumentTask(),
                new ValuableTask(),
                new HungerTask(),
                new BeggForFoodTask(),
                new ПроситсяВШахту(),
                new ПроситсяДнём(),
                new AskToSparTask(),
                new Follow(),
                new Boom(),
                new Ashore(),
                new Fear(),
                new Sleep(),
                new Pickup(),
                new BedCarry(),
                new Grumble(),
                new Tell(),
                new Hide(),
                new Wood(),
                new СамВШахту(),
                new Afar(),
                new Разобрать(),
                new SurplusStashTask(),
                new StashOre(),
                new ЗаСаженцами(),
                new GroveTask(),
                new StoreSaplingsTask(),
                new StoneDigTask(),
                new BlocksTask(),
                new ДелаетВещи(),
                new HomeIdle(),
                new WaitAtEntrance(),
                new NothingToDo()
        ));
        // Построенные дела добавляются к встроенным, если не выключены.
        for (Task built : Built.all()) {
            if (!ВЫКЛЮЧЕНЫ.contains(built.name())) tasks.add(built);
        }
        return new Tasks(tasks);
    }

    /** Боре сейчас нечего делать. */
    public boolean безДела() {
        // current == null also counts as idle, as happens right after a task ended or failed.
        return current == null || current instanceof Follow
                || current instanceof NothingToDo || current instanceof HomeIdle
                || current instanceof WaitAtEntrance
                || current instanceof BlocksTask;
    }

    /** Ведёт ли сейчас следом в тоннеле. */
    public boolean ведётВТоннеле(BoryaEntity who) {
        return current instanceof Follow за && за.ведётВТоннеле(who);
    }

    /** Идёт ли следом и стоит ли рядом. */
    public boolean стоитЗаТобой(BoryaEntity who) {
        return current instanceof Follow за && за.стоитРядом(who);
    }

    /** Идёт ли следом. */
    public boolean заТобой() {
        return current instanceof Follow;
    }

    /** Текущая задача — для диагностики и реакций. */
    public Task current() {
        return current;
    }

    /** Дело, которое сейчас вытесняет текущее; вне смены дела — null. */
    public Task вытесняет() {
        return displacing;
    }

    /** Откуда взялось текущее дело: что скажет само дело, иначе имя его класса. */
    public String откуда() {
        if (current == null) return null;
        String откуда = current.откуда();
        // Example: a current Wood task whose откуда() returns null reports "Wood.claims".
        return откуда != null ? откуда : current.getClass().getSimpleName() + ".claims";
    }

    /** Чем он сейчас занят: имя дела и, если есть, что именно делает. */
    public String now() {
        if (current == null) return "—";
        String doing = current.doing();
        // An empty doing() yields just the name, such as "Wood"; otherwise the name, " · " and the
        // doing text are joined.
        return doing.isEmpty() ? current.name() : current.name() + " · " + doing;
    }

    /** Такт списка дел. Сбой дела не роняет Борю: дела просто стоят {@link #BROKEN_TICKS} тактов. */
    public void tick(BoryaEntity who) {
        // While broken counts down, step is skipped entirely, so after a fault 600 calls of tick
        // pass before any task runs again.
        if (broken > 0) {
            broken--;
            return;
        }
        try {
            step(who);
        } catch (RuntimeException fault) {
            fault(who, fault);
        }
    }

    private void step(BoryaEntity who) {
        // An order, fleeing or getting unstuck beats every task: the current one is dropped as
        // interrupted, and no task is picked or ticked this tick, so nothing starts until the flag
        // clears. A fall is the exception: knocked out, he neither flees nor gets unstuck and those
        // two flags cannot clear till he wakes, so they do not hold back his tasks while he is down.
        if (who.ordered()) {
            drop(who, "приказ человека", true);
            return;
        }
        if (who.fleeing() && !who.погиб()) {
            drop(who, "жар — отходит", true);
            return;
        }
        if (who.выбирается() && !who.погиб()) {
            drop(who, "застрял — выбирается", true);
            return;
        }

        // Своё закончилось само — тут же, не дожидаясь остальных
        Task ended = null;
        // A finished task is dropped as not interrupted, so its bubble line is not cut, and it is
        // kept in ended so it cannot reclaim him in this same pass.
        if (current != null && current.done(who)) {
            ended = current;
            drop(who, "кончилось само", false);
            who.освободился();
        }

        // Первое по важности дело, которое хочет взяться, — и только оно
        for (Task task : all) {
            // Because all is sorted by descending rank, once ranks reach the current one nothing
            // further can displace it; equal rank does not displace, only strictly higher.
            if (current != null && task.rank() <= current.rank()) break;

            if (task == ended || !task.claims(who)) continue;

            // Держащее дело уступает только очень важному
            boolean податься = current == null
                    || !current.держит(who)
                    || task.rank() >= 60;
            if (податься) {
                // displacing is readable by drop and by anything called from end during the
                // switch, and the finally clears it even if drop throws.
                displacing = task;
                try {
                    drop(who, "важнее «" + task.name() + "»", true);
                } finally {
                    displacing = null;
                }
                // current is assigned only after drop has ended the old task, so begin runs with
                // the old one already finished.
                current = task;
                McFriend.LOGGER.info("Боря: взялся за «{}»", task.name());
                task.begin(who);
            }
            break;
        }

        if (current != null) {
            // Ticks the task that was already current, or the one just begun, in the same tick.
            current.tick(who);
        }
    }

    /** Бросить текущее дело; если бросить не вышло — как при сбое. */
    public void прервать(BoryaEntity who, String why) {
        try {
            // A failure while ending the task is handled like a task failure, including the pause.
            drop(who, why, true);
        } catch (RuntimeException fault) {
            fault(who, fault);
        }
    }

    private void drop(BoryaEntity who, String why, boolean interrupted) {
        // When idle there is nothing to drop, so a second drop in a row does nothing.
        if (current == null) return;
        Task was = current;
        // current is cleared before end runs, so if end throws, fault finds current already null.
        current = null;
        McFriend.LOGGER.info("Боря: бросил «{}» — {}", was.name(), why);
        // Врага, которого вытеснила драка, не обрываем.
        if (interrupted && !(was instanceof Foe && displacing instanceof Fight)) {
            who.bubble().оборвать(was);
        }
        was.end(who);
    }

    /** Сбой дела: бросить его, убрать за ним и постоять. */
    private void fault(BoryaEntity who, RuntimeException fault) {
        Task was = current;
        current = null;
        // broken is set before cleanup, so the pause holds even if end throws again below; the log
        // shows 600 / 20 = 30 seconds.
        broken = BROKEN_TICKS;
        McFriend.LOGGER.error("Боря: ДЕЛО УПАЛО{} — дела стоят {} с",
                was == null ? "" : " в «" + was.name() + "»", BROKEN_TICKS / 20, fault);
        // If the failure came after current was already cleared, for example inside drop, there is
        // no task to clean up and only the pause remains.
        if (was == null) return;
        who.bubble().оборвать(was);
        try {
            was.end(who);
        } catch (RuntimeException again) {
            McFriend.LOGGER.error("Боря: и убрать за делом не вышло", again);
        }
    }
}
