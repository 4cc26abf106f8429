/*
 * Implements a rank-15 task that runs while the entity carries a bed in a class_3218 world: it
 * finds a sheltered spot with BedShelter, walks there, turns to face it and places the bed, or
 * drops it nearby on failure. begin reuses a spot stored in кровать() if BedShelter.годится still
 * accepts it, and otherwise starts a search. tick then runs one of three phases: searching (ищет),
 * walking (место set, ставит below 0) and aiming (ставит counting up). Each failed spot goes into
 * плохие and uses up one of the ПОПЫТОК attempts. After the third failure, or when the entity is
 * more than ДАЛЕКО from where the bed was taken, the task calls положитьРядом.
 */
package net.jalvetra.friend.task;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.home.BoryaBed;
import net.minecraft.class_1268;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;

/**
 * Несёт взятую кровать под навес и ставит её там; не вышло — кладёт рядом.
 */
public final class BedCarry implements Task {

    static final int RANK = 15;
    /** Сколько тиков идти к месту, прежде чем сдаться. */
    static final int ИДТИ = 1800;
    /** Сколько раз искать другое место, а потом — класть рядом. */
    static final int ПОПЫТОК = 3;
    /** Насколько близко к месту считается, что дошёл. */
    static final double ДОШЁЛ = 1.0;
    /** Дальше этого от места, откуда взял кровать, — не искать навес, а класть рядом. */
    static final double ДАЛЕКО = 100.0;
    /** Сколько тиков минимум доворачивать взгляд перед постановкой. */
    static final int ПРИЦЕЛ = 6;
    /** Допустимое отклонение взгляда от места, в градусах. */
    static final double ГЛЯДЯ = 15.0;

    /**
     * A single searcher is reused across attempts, and end calls бросить so that any search in
     * progress is abandoned.
     */
    private final BedShelter навес = new BedShelter();
    /** Места, где поставить не вышло. */
    private final Set<class_2338> плохие = new HashSet<>();
    private BedShelter.Spot место;
    /**
     * Stays -1 while walking and counts aiming ticks from the arrival tick onward.
     */
    private int ставит = -1;
    /**
     * Eye point recorded while aiming, handed back to Gaze.отпустить on placement, on failure or
     * in end.
     */
    private class_243 взгляд;
    private boolean ищет;
    private boolean кончил;
    private int trip = -1;
    private int шёл;
    private int попыток;

    @Override
    public String name() { return "нести кровать"; }

    @Override
    public int rank() { return RANK; }

    @Override
    public String doing() {
        return место == null ? "ищет навес" : "к " + место.голова().method_23854();
    }

    @Override
    public boolean claims(BoryaEntity who) {
        return who.method_37908() instanceof class_3218 && who.кровать().несёт();
    }

    @Override
    public void begin(BoryaEntity who) {
        кончил = false;
        ищет = false;
        место = null;
        ставит = -1;
        trip = -1;
        шёл = 0;
        попыток = 0;
        плохие.clear();
        if (!(who.method_37908() instanceof class_3218 мир)) {
            кончил = true;
            return;
        }
        who.безЛопаты(true);
        who.вплавь(true);
        BoryaBed к = who.кровать();
        // Уже выбранное место ещё годится — идти прямо туда.
        if (к.несуВ() != null && к.несуСмотрит() != null) {
            class_2338 встать = BedShelter.годится(мир, к.несуВ(), к.несуСмотрит(), who.method_17682());
            if (встать != null) {
                // Distance from the stored spot to where the bed was taken, or 0 when that place
                // is unknown.
                double даль = к.взялОтсюда() == null ? 0 : Math.sqrt(к.несуВ().method_10262(к.взялОтсюда()));
                идти(who, мир, new BedShelter.Spot(к.несуВ(), к.несуСмотрит(), встать, false, даль));
                return;
            }
        }
        искать(who, мир);
    }

    private void искать(BoryaEntity who, class_3218 мир) {
        class_2338 откуда = who.кровать().взялОтсюда();
        if (откуда == null) {
            откуда = who.method_24515();
        }
        // For example, 120 blocks away exceeds ДАЛЕКО (100), so the bed is put down without any
        // search.
        if (who.method_19538().method_1022(class_243.method_24953(откуда)) > ДАЛЕКО) {
            положитьРядом(who, мир, "унесло далеко от старого места");
            return;
        }
        место = null;
        ищет = true;
        навес.искать(who, откуда, плохие);
    }

    private void идти(BoryaEntity who, class_3218 мир, BedShelter.Spot куда) {
        место = куда;
        шёл = 0;
        ставит = -1;
        // Stored in кровать() before walking, so a later begin can resume towards the same spot.
        who.кровать().несуВ(куда.голова(), куда.смотрит());
        // A false return from sendTo counts as a failed attempt straight away.
        if (!who.sendTo(куда.встать())) {
            неДошёл(who, мир, "ноги не взяли цель");
            return;
        }
        trip = who.trip();
        McFriend.LOGGER.info("Боря: несу кровать — {}", куда.словами());
    }

    @Override
    public void tick(BoryaEntity who) {
        if (кончил || !(who.method_37908() instanceof class_3218 мир)) {
            return;
        }
        BoryaBed к = who.кровать();
        if (!к.несёт()) {
            кончил = true;
            return;
        }
        if (ищет) {
            навес.tick(who);
            if (навес.место() != null) {
                ищет = false;
                идти(who, мир, навес.место());
            } else if (навес.нет()) {
                ищет = false;
                положитьРядом(who, мир, "навеса нет: " + навес.итог());
            }
            return;
        }
        if (место == null) {
            return;
        }
        // Once aiming has started (ставит >= 0), arrival is not checked again, so drifting while
        // turning does not restart the walk.
        if (ставит < 0 && !дошёл(who)) {
            if (!идёт(who)) {
                неДошёл(who, мир, String.format(Locale.ROOT, "ноги встали в %.1f бл от места",
                        who.method_19538().method_1022(class_243.method_24955(место.встать()))));
                return;
            }
            // ИДТИ is 1800 ticks, which at 20 ticks per second is the 90 s in the message.
            if (++шёл > ИДТИ) {
                who.stop();
                неДошёл(who, мир, "за 90 с не дошёл");
            }
            return;
        }
        // Дошёл: остановиться, довернуть взгляд на место и только потом ставить.
        if (идёт(who)) {
            who.stop();
        }
        class_243 цель = BoryaBed.середина(место.голова(), место.смотрит());
        Gaze.глазами(who, цель);
        взгляд = who.eyes().точка();
        // ставит is 0 on the first aiming tick. Placement therefore needs the gaze within ГЛЯДЯ
        // from the seventh aiming tick, or happens regardless on the 31st.
        if (++ставит >= ПРИЦЕЛ && (Gaze.вбокДо(who, цель) <= ГЛЯДЯ || ставит >= 30)) {
            поставить(who, мир);
        }
    }

    private boolean дошёл(BoryaEntity who) {
        class_243 к = class_243.method_24955(место.встать());
        double dx = who.method_23317() - к.field_1352;
        double dz = who.method_23321() - к.field_1350;
        // Расстояние по горизонтали и по высоте проверяются отдельно.
        return Math.sqrt(dx * dx + dz * dz) <= ДОШЁЛ && Math.abs(who.method_23318() - к.field_1351) <= ДОШЁЛ;
    }

    private void поставить(BoryaEntity who, class_3218 мир) {
        BedShelter.Spot м = место;
        // Перепроверить место перед постановкой.
        if (BedShelter.годится(мир, м.голова(), м.смотрит(), who.method_17682()) == null
                || !BoryaBed.никого(мир, who, м.голова(), м.ноги())) {
            неДошёл(who, мир, "место заняли");
            return;
        }
        double мимо = Gaze.вбокДо(who, BoryaBed.середина(м.голова(), м.смотрит()));
        who.кровать().мимоПоставил(мимо);
        McFriend.LOGGER.info(String.format(Locale.ROOT,
                "Боря: ставлю кровать — взгляд мимо места на %.0f° (поворачивался %d тиков)",
                мимо, ставит));
        Gaze.отпустить(who, взгляд);
        взгляд = null;
        who.method_6104(class_1268.field_5810);
        BoryaBed.поставить(мир, who, who.кровать().несу(), м.голова(), м.смотрит());
        who.кровать().поставил(who, м.голова(), "под навес");
        // Если оказался внутри поставленной кровати — переставить на неё.
        if (who.method_5829().method_994(new class_238(м.голова()).method_991(new class_238(м.ноги())))) {
            who.method_5814(м.голова().method_10263() + 0.5, м.голова().method_10264() + 0.5625,
                    м.голова().method_10260() + 0.5);
        }
        кончил = true;
    }

    private void неДошёл(BoryaEntity who, class_3218 мир, String почему) {
        McFriend.LOGGER.info("Боря: с кроватью до {} не дошёл — {}",
                место == null ? "места" : место.голова().method_23854(), почему);
        if (место != null) {
            плохие.add(место.голова());
        }
        место = null;
        ставит = -1;
        trip = -1;
        Gaze.отпустить(who, взгляд);
        взгляд = null;
        // The third failure gives up and drops the bed. Earlier failures search again, with the
        // failed head now in плохие.
        if (++попыток >= ПОПЫТОК) {
            положитьРядом(who, мир, почему);
            return;
        }
        искать(who, мир);
    }

    private void положитьРядом(BoryaEntity who, class_3218 мир, String почему) {
        who.кровать().положитьРядом(who, мир, почему);
        кончил = true;
    }

    @Override
    public void end(BoryaEntity who) {
        if (идёт(who)) {
            who.stop();
        }
        навес.бросить();
        who.безЛопаты(false);
        who.вплавь(false);
        ищет = false;
        место = null;
        ставит = -1;
        trip = -1;
        Gaze.отпустить(who, взгляд);
        взгляд = null;
    }

    @Override
    public boolean done(BoryaEntity who) { return кончил; }

    private boolean идёт(BoryaEntity who) {
        // Same trip rule as in Ashore: a replaced order is neither treated as walking nor stopped.
        return trip >= 0 && who.trip() == trip;
    }
}
