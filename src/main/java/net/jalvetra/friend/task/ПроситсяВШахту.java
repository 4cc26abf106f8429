/*
 * Runs the mine request while who.шахта().просится() holds. begin picks the nearest matching
 * entity as ты. Each tick then either walks toward it, teleports behind it, or stands and asks;
 * once asked, it waits for an answer until the target goes beyond УШЁЛ or шахта().ждётДолго
 * reports a timeout. Movement goes through идти and стоять, which track the number from who.trip()
 * so that only the path this task started is ever stopped. The phrase is retried for up to
 * СКАЗАТЬ_ПРОБУЕТ ticks, and шахта().попросился() is called whether or not it was spoken.
 */
package net.jalvetra.friend.task;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.minecraft.class_1301;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_3218;

/**
 * Ты в шахте без кнопки: Боря идёт к тебе, просится с тобой в шахту и ждёт ответа колесом.
 * Не дойти до тебя — просится оттуда, где стоит.
 */
public final class ПроситсяВШахту implements Task {

    static final int RANK = 10;

    /** Ближе этого считается, что подошёл — и дальше идти незачем. */
    static final double ПОДОШЁЛ = 4.0;

    static final double ПОДОЙТИ = 5.0;

    /** Дальше — ждать ответа перестаёт: не ответил и ушёл. */
    static final double УШЁЛ = 24.0;

    /** Дальше — вдогонку не идёт, просьбу бросает. */
    static final double НЕ_ДОГНАТЬ = 40.0;

    /** Столько тиков без сближения — и он просится оттуда, где стоит. */
    static final int НЕ_ДОЙТИ = 200;

    /** Столько тиков пробует сказать фразу, потом просится и без неё. */
    static final int СКАЗАТЬ_ПРОБУЕТ = 40;

    /**
     * Target of the walk and the request; tick picks it again through ближний when it is null,
     * fails method_5805, or is in a different level than who.
     */
    private class_1657 ты;

    /** Куда послан и номер его пути — останавливать только свой путь. */
    private int trip = -1;
    /**
     * Block the current trip was sent to; идти sends again only once the target is more than 1.5
     * blocks from it.
     */
    private class_2338 куда;
    /**
     * Tick of the last send, which limits repeat sends to one per 20 ticks while the own trip is
     * running.
     */
    private int послалВ;

    /**
     * Closest distance so far and the tick it was reached; they change only when the distance
     * drops by more than a block, so small jitter never restarts the НЕ_ДОЙТИ count.
     */
    private double ближе;
    private int ближеВ;
    /**
     * Tick by which the phrase must be said, or -1 before the asking stage; once set it stays, so
     * walking never resumes in this run.
     */
    private int сказатьДо = -1;

    /**
     * Status text for doing(), kept in step with the current stage.
     */
    private String делает = "";

    @Override
    public String name() {
        return "просится с тобой в шахту";
    }

    @Override
    public int rank() {
        return RANK;
    }

    @Override
    public String doing() {
        return делает;
    }

    @Override
    public boolean claims(BoryaEntity who) {
        // Claims only on a class_3218 level, with the mine request active and none of method_6113,
        // вОбмороке or погиб true.
        return who.method_37908() instanceof class_3218
            && who.шахта().просится() && !who.method_6113()
            && !who.вОбмороке() && !who.погиб();
    }

    private static class_1657 ближний(BoryaEntity who) {
        return who.method_37908().method_8604(who.method_23317(), who.method_23318(), who.method_23321(),
            -1, кто -> class_1301.field_6155.test(кто) && кто.method_5805());
    }

    @Override
    public void begin(BoryaEntity who) {
        ты = ближний(who);
        // All per-run state is reset here because the same instance can begin again after end.
        trip = -1;
        куда = null;
        послалВ = 0;
        ближе = Double.MAX_VALUE;
        ближеВ = who.field_6012;
        сказатьДо = -1;
        // Half of MIN_VALUE lets the first teleport check pass without the subtraction
        // overflowing: at tick 0, 0 minus it is about 1.07 billion, well above 20.
        заСпинуВ = Integer.MIN_VALUE / 2;
        делает = who.шахта().ждётОтвета() ? "ждёт ответа" : "идёт к тебе";
        McFriend.LOGGER.info("Боря: ты в шахте без кнопки — {}",
            who.шахта().ждётОтвета()
                ? "жду ответа: «Пошли» или «Нет»" : "иду к тебе, попрошусь с тобой");
    }

    @Override
    public void tick(BoryaEntity who) {
        if (ты == null || !ты.method_5805() || ты.method_37908() != who.method_37908()) {
            ты = ближний(who);
        }
        // With no target at all the request ends as unanswered.
        if (ты == null) {
            who.шахта().неОтветил(who, "тебя нет");
            return;
        }

        double до = who.method_5739(ты);

        // Уже попросился — стоит, смотрит на тебя и ждёт ответа.
        if (who.шахта().ждётОтвета()) {
            делает = "ждёт ответа";
            // While waiting he never walks: going past 24 blocks or a long wait judged from
            // method_8510 ends the wait, otherwise he stands and looks at the target.
            if (до > УШЁЛ) {
                who.шахта().неОтветил(who, "не ответил и ушёл дальше 24 блоков");
                return;
            }
            if (who.шахта().ждётДолго(who.method_37908().method_8510())) {
                who.шахта().промолчал(who);
                return;
            }
            Gaze.at(who, ты.method_33571());
            стоять(who);
            return;
        }

        // Слишком далеко — не догнать.
        if (до > НЕ_ДОГНАТЬ) {
            who.шахта().неОтветил(who, "ты ушёл, пока я шёл к тебе");
            return;
        }

        // Запоминаем, когда в последний раз стал ближе: долго без сближения — просится издали.
        if (до < ближе - 1.0) {
            ближе = до;
            ближеВ = who.field_6012;
        }
        // Example: closest distance 10.0 reached at tick 100, and nothing later below 9.0; at tick
        // 301 the gap is 201, more than 200, so he asks from where he stands.
        boolean недойти = who.field_6012 - ближеВ > НЕ_ДОЙТИ;

        if (!(до <= ПОДОШЁЛ) && !недойти && сказатьДо < 0) {
            // За спину — не чаще раза в секунду.
            if (who.field_6012 - заСпинуВ >= 20) {
                заСпинуВ = who.field_6012;
                // On success he stands instead of pathing, and ближе and ближеВ take the new
                // distance so the НЕ_ДОЙТИ count starts over.
                if (Teleport.заСпину(who, ты, ПОДОШЁЛ)) {
                    стоять(who);
                    ближе = who.method_5739(ты);
                    ближеВ = who.field_6012;
                    return;
                }
            }
            делает = "идёт к тебе";
            идти(who);
            return;
        }

        // Подошёл (или не дойти) — просится.
        стоять(who);
        Gaze.глазами(who, ты);
        делает = "просится";
        // The deadline is set once, on the first asking tick.
        if (сказатьДо < 0) {
            сказатьДо = who.field_6012 + СКАЗАТЬ_ПРОБУЕТ;
        }
        boolean сказал = Remark.сказать(who, Lines.ШАХТА_ПРОСИТСЯ, this);
        // Example: first asking tick 500 gives сказатьДо 540, so if Remark.сказать keeps failing,
        // попросился() is still called at tick 540.
        if (сказал || who.field_6012 >= сказатьДо) {
            who.шахта().попросился();
            McFriend.LOGGER.info("Боря: {} — прошусь с тобой в шахту{}, жду ответа колесом",
                недойти && до > ПОДОШЁЛ ? "не дойти до тебя, прошу отсюда" : "подошёл",
                сказал ? "" : " (фразу сказать не вышло)");
        }
    }

    /** Телепорт «за спину» не чаще раза в секунду. */
    private int заСпинуВ = Integer.MIN_VALUE / 2;

    /**
     * Sends who toward the target's block and stores who.trip() if sendTo succeeds, or -1 if it
     * fails.
     */
    private void идти(BoryaEntity who) {
        class_2338 где = ты.method_24515();
        boolean идёт = trip >= 0 && who.trip() == trip;
        // Пересылаем, если своего пути нет или ты отошёл дальше полутора блоков (не чаще раза в секунду).
        if (!идёт || who.field_6012 - послалВ >= 20
            && (куда == null || где.method_10262(куда) > 2.25)) {
            // Because && binds tighter than ||, a lost or failed trip is sent again every tick;
            // the 20-tick limit and the 2.25 check (1.5 squared, for method_10262) apply only
            // while the own trip runs.
            trip = who.sendTo(где) ? who.trip() : -1;
            куда = где;
            послалВ = who.field_6012;
        }
    }

    /**
     * Calls stop only if who is still on this task's own trip, leaving any path set elsewhere
     * alone; the trip is forgotten either way.
     */
    private void стоять(BoryaEntity who) {
        if (trip >= 0 && who.trip() == trip) {
            who.stop();
        }
        trip = -1;
        куда = null;
    }

    @Override
    public boolean done(BoryaEntity who) {
        return !who.шахта().просится();
    }

    @Override
    public void end(BoryaEntity who) {
        // Stopping comes first so an own path never outlives the task.
        стоять(who);
        Gaze.отпустить(who, ты);
        Task кто = who.tasks().вытесняет();
        // Перебила срочная задача — попросится снова, когда она кончится.
        if (who.шахта().просится() && (кто instanceof Foe || кто instanceof Fight
            || кто instanceof Fear || кто instanceof Boom || кто instanceof Faint
            || кто instanceof Fallen || кто instanceof SeekWetShelter || кто instanceof Ashore
            || кто instanceof WalledInTask)) {
            who.шахта().проситьСнова();
            McFriend.LOGGER.info("Боря: просился с тобой — перебили ({}), потом попрошусь снова",
                кто.name());
        }
        ты = null;
    }
}
