/*
 * Runs the daytime mine request through who.шахта().сам() rather than шахта(). It claims when
 * сам.проситсяВШахту() holds or сам.пораВШахту(who) says it is time, and begin calls сам.начал().
 * tick goes through the same stages as the in-mine request: pick the target again, wait for an
 * answer, give up beyond НЕ_ДОГНАТЬ, walk until within ПОДОШЁЛ or until НЕ_ДОЙТИ ticks pass
 * without closing in, then ask. It never teleports behind the target, and after asking it also
 * calls сам.оповестить with "mine".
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
 * Днём, наверху и без дела — Боря сам идёт к тебе и просится в шахту,
 * потом ждёт ответа колесом.
 */
public final class ПроситсяДнём implements Task {

    static final int RANK = 11;

    /**
     * Within 4 blocks counts as arrived; beyond 24 while waiting ends the request.
     */
    static final double ПОДОШЁЛ = 4.0;
    static final double УШЁЛ = 24.0;
    /** Дальше — не догонять. */
    static final double НЕ_ДОГНАТЬ = 40.0;
    /**
     * Ticks without closing in by more than a block before asking from afar, then ticks the phrase
     * is retried.
     */
    static final int НЕ_ДОЙТИ = 200;
    static final int СКАЗАТЬ_ПРОБУЕТ = 40;

    private class_1657 ты;
    /**
     * Path number from who.trip(), or -1; стоять stops only this path.
     */
    private int trip = -1;
    private class_2338 куда;
    private int послалВ;
    private double ближе;
    private int ближеВ;
    /**
     * -1 until the asking stage; once set, walking is never resumed in this run.
     */
    private int сказатьДо = -1;
    private String делает = "";

    @Override
    public String name() {
        return "просится в шахту";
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
        if (!(who.method_37908() instanceof class_3218) || who.method_6113() || who.вОбмороке()
            || who.погиб()) {
            return false;
        }
        СамПросится сам = who.шахта().сам();
        // Either an active request or пораВШахту(who) is enough to claim.
        return сам.проситсяВШахту() || сам.пораВШахту(who);
    }

    private static class_1657 ближний(BoryaEntity who) {
        return who.method_37908().method_8604(who.method_23317(), who.method_23318(), who.method_23321(),
            -1, кто -> class_1301.field_6155.test(кто) && кто.method_5805());
    }

    @Override
    public void begin(BoryaEntity who) {
        ты = ближний(who);
        trip = -1;
        куда = null;
        послалВ = 0;
        ближе = Double.MAX_VALUE;
        // The НЕ_ДОЙТИ count starts at begin, before any distance is measured.
        ближеВ = who.field_6012;
        сказатьДо = -1;
        делает = "идёт к тебе";
        who.шахта().сам().начал();
        McFriend.LOGGER.info("Боря: день, мы наверху, я без дела — иду к тебе проситься в шахту");
    }

    @Override
    public void tick(BoryaEntity who) {
        СамПросится сам = who.шахта().сам();
        if (ты == null || !ты.method_5805() || ты.method_37908() != who.method_37908()) {
            ты = ближний(who);
        }
        // With no target the request is dropped through сам.неОтветил.
        if (ты == null) {
            сам.неОтветил(who, "тебя нет");
            return;
        }
        double до = who.method_5739(ты);

        if (сам.ждётОтветаВШахту()) {
            делает = "ждёт ответа";
            if (до > УШЁЛ) {
                сам.неОтветил(who, "не ответил и ушёл дальше 24 блоков");
                return;
            }
            // The wait timeout is judged by сам from the level's method_8510.
            if (сам.ждётДолго(who.method_37908().method_8510())) {
                сам.промолчал(who);
                return;
            }
            Gaze.at(who, ты.method_33571());
            стоять(who);
            return;
        }

        if (до > НЕ_ДОГНАТЬ) {
            сам.неОтветил(who, "ты ушёл, пока я шёл к тебе");
            return;
        }
        // Долго без сближения — просится издали.
        if (до < ближе - 1.0) {
            ближе = до;
            ближеВ = who.field_6012;
        }
        boolean недойти = who.field_6012 - ближеВ > НЕ_ДОЙТИ;
        // Walking happens only while farther than ПОДОШЁЛ, still closing in, and before asking has
        // begun.
        if (!(до <= ПОДОШЁЛ) && !недойти && сказатьДо < 0) {
            делает = "идёт к тебе";
            идти(who);
            return;
        }

        стоять(who);
        Gaze.глазами(who, ты);
        делает = "просится";
        if (сказатьДо < 0) {
            сказатьДо = who.field_6012 + СКАЗАТЬ_ПРОБУЕТ;
        }
        boolean сказал = Remark.сказать(who, Lines.ШАХТА_ДНЁМ_ПРОСИТСЯ, this);
        // The phrase is tried for up to 40 ticks; after that the request is made without it.
        if (сказал || who.field_6012 >= сказатьДо) {
            сам.попросился();
            // The request is also announced through оповестить with the target and "mine".
            сам.оповестить(who, ты, "mine");
            McFriend.LOGGER.info("Боря: {} — прошусь в шахту{}, жду ответа колесом",
                недойти && до > ПОДОШЁЛ ? "не дойти до тебя, прошусь отсюда" : "подошёл",
                сказал ? "" : " (фразу сказать не вышло)");
        }
    }

    private void идти(BoryaEntity who) {
        class_2338 где = ты.method_24515();
        boolean идёт = trip >= 0 && who.trip() == trip;
        // && binds tighter than ||, so without an own trip a send happens every tick; otherwise at
        // most once per 20 ticks, and only once the target is more than 1.5 blocks (2.25 squared)
        // from куда.
        if (!идёт || who.field_6012 - послалВ >= 20
            && (куда == null || где.method_10262(куда) > 2.25)) {
            trip = who.sendTo(где) ? who.trip() : -1;
            куда = где;
            послалВ = who.field_6012;
        }
    }

    private void стоять(BoryaEntity who) {
        if (trip >= 0 && who.trip() == trip) {
            who.stop();
        }
        trip = -1;
        куда = null;
    }

    @Override
    public boolean done(BoryaEntity who) {
        // Ends as soon as сам no longer reports an active request.
        return !who.шахта().сам().проситсяВШахту();
    }

    @Override
    public void end(BoryaEntity who) {
        стоять(who);
        Gaze.отпустить(who, ты);
        // Перебила другая задача, а просьба ещё в силе — попросится снова.
        if (who.шахта().сам().проситсяВШахту() && who.tasks().вытесняет() != null) {
            who.шахта().сам().проситьСнова();
            McFriend.LOGGER.info("Боря: просился в шахту — перебили ({}), потом попрошусь снова",
                who.tasks().вытесняет().name());
        }
        ты = null;
    }
}
