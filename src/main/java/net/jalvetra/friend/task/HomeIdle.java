/*
 * Keeps the entity at its home. While claims holds (at home per who.уДома(), house known, not
 * sleeping, not fainted), tick first walks it to the stored house, retrying with a growing delay
 * and teleporting out after repeated failures. After that it runs an embedded NothingToDo, which
 * it begins, ticks and ends itself. сперваДомой forces the walk until the house is first reached,
 * and живёт marks that the embedded task is running so броситьЖизнь ends it once. обходил and
 * обходилВ record which hostile mobs were known when the path was last laid, so that a newly
 * noticed one triggers a new path.
 */
package net.jalvetra.friend.task;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.entity.WalkerEntity;
import net.jalvetra.friend.home.HomeMemory;
import net.jalvetra.friend.meter.Tiredness;
import net.minecraft.class_1308;
import net.minecraft.class_2338;
import net.minecraft.class_3218;

/**
 * Дома: ведёт Борю домой, а дойдя, живёт там обычной жизнью ({@link NothingToDo}).
 */
public final class HomeIdle implements Task {
    static final int RANK = 0;
    /** В таком радиусе от дома он живёт дома. */
    public static final double ВОКРУГ = 32.0;
    private static final int СТОЯТЬ_ОТ = 100, СТОЯТЬ_ДО = 400;

    private int trip = -1;
    private long стоитДо;
    /** Раньше этого игрового времени снова домой не посылать. */
    private long идтиНеРаньше;
    /** Сколько раз посылал домой впустую; дома сбрасывается. */
    private int неВышло;
    private String делает = "";
    /** Жизнь дома — отдельная задача, разыгранная тут же. */
    private final NothingToDo жизнь = new NothingToDo(true);
    private boolean живёт;
    /** Ещё не дошёл до дома с начала задачи. */
    private boolean сперваДомой;
    /** Злые, о которых знал, когда прокладывал путь, и когда это было. */
    private Set<UUID> обходил;
    private long обходилВ;

    /** Дальше этого злой не в счёт. */
    private static final double НОВЫЙ_ЗЛОЙ = 24.0;
    /** Через сколько тиков пересчитать путь, когда знакомый злой близко. */
    private static final long ПЕРЕСЧЁТ_В_КРУГЕ = 40L;

    public HomeIdle() {
        жизнь.хозяин(this);
        // Empty until the first send, so обойтиЗаново treats every known hostile as new.
        обходил = Set.of();
    }

    /** Уже живёт дома, а не идёт к нему. */
    boolean живёт() { return живёт; }

    private void броситьЖизнь(BoryaEntity who) {
        // The guard lets both tick and end call this, while жизнь.end still runs at most once per
        // жизнь.begin.
        if (!живёт) return;
        живёт = false;
        жизнь.end(who);
    }

    private static Set<UUID> знаетЗлых(BoryaEntity who) {
        Set<UUID> кто = new HashSet<>();
        // Same filter as обойтиЗаново: alive, not removed, within НОВЫЙ_ЗЛОЙ (24) and known to
        // враги(). The two therefore agree on which mobs count.
        for (class_1308 м : who.враги().злые())
            if (м.method_5805() && !м.method_31481() && м.method_5739(who) <= НОВЫЙ_ЗЛОЙ
                    && who.враги().знает(м))
                кто.add(м.method_5667());
        return кто;
    }

    /** Так близко к дому — значит дошёл. */
    private static final double ДОШЁЛ = 6.0;

    /** Виден знакомый злой, которого путь не учитывал, или пора пересчитать путь, потому что знакомый злой близко. */
    private boolean обойтиЗаново(BoryaEntity who, long сейчас) {
        boolean вКруге = false;
        for (class_1308 м : who.враги().злые()) {
            if (!м.method_5805() || м.method_31481() || м.method_5739(who) > НОВЫЙ_ЗЛОЙ
                    || !who.враги().знает(м)) continue;
            // A known hostile missing from the set taken when the path was laid: recompute at
            // once.
            if (!обходил.contains(м.method_5667())) return true;
            // Hostiles already in the set ask for a periodic recompute only when closer than 16.
            вКруге |= м.method_5739(who) < 16.0;
        }
        // Example: a counted hostile 10 blocks away with обходилВ 40 ticks ago gives true; at 20
        // blocks it never does.
        return вКруге && сейчас - обходилВ >= ПЕРЕСЧЁТ_В_КРУГЕ;
    }

    @Override public String name() { return "дома"; }
    @Override public int rank() { return RANK; }

    @Override
    public String doing() {
        return живёт() ? жизнь.doing() : делает;
    }

    @Override
    public boolean claims(BoryaEntity who) {
        return who.уДома() && who.дом().дом() != null
                && !who.method_6113() && !who.вОбмороке();
    }

    @Override
    public void begin(BoryaEntity who) {
        trip = -1;
        стоитДо = 0;
        делает = "";
        сперваДомой = true;
        неВышло = 0;
        живёт = false;
        // Cleared here and set again in tick once it is close enough to the house.
        who.домДошёл(false);
        McFriend.LOGGER.info("Боря: дома — тебя рядом нет, я у дома");
    }

    @Override
    public void tick(BoryaEntity who) {
        HomeMemory.Home дом = who.дом().дом();
        if (дом == null || !(who.method_37908() instanceof class_3218 мир)) return;

        boolean идёт = trip >= 0 && who.trip() == trip;
        int способ = WalkerEntity.СПОСОБ_ЗЛЫЕ;
        // While a route search is running (mode ≥ 1), обходилВ keeps moving to the current time,
        // so the 40-tick recompute clock starts after the search.
        if (способ >= 1 && who.ищетДорогу()) обходилВ = мир.method_8510();
        // По пути домой появился новый злой — проложить путь заново.
        if (способ <= 2 && идёт && who.field_6012 % 10 == 0 && who.вПутиДомой()
                && (способ < 1 || !who.ищетДорогу())
                && обойтиЗаново(who, мир.method_8510())) {
            // Dropping the trip and the delay lets the send branch below lay a new path this same
            // tick.
            trip = -1;
            идтиНеРаньше = 0;
            идёт = false;
        }

        // Дошёл — у самого дома, или хотя бы в округе, если дойти не выходит.
        double отДома = Math.hypot(who.method_23317() - дом.x(), who.method_23321() - дом.z());
        // Example: 20 blocks from the house counts as arrival only after more than one failed
        // send; 5 blocks always counts.
        if (отДома <= ДОШЁЛ || (отДома <= ВОКРУГ && неВышло > 1)) {
            сперваДомой = false;
            who.домДошёл(true);
        }

        // Until the first arrival, or whenever it is more than ВОКРУГ away, home life is dropped
        // and the walk is driven.
        if (отДома > ВОКРУГ || сперваДомой) {
            броситьЖизнь(who);
            // Не выходит дойти или застрял глубоко в шахте — выбраться к дому.
            if (мир.method_8510() % 20 == 0 && (неВышло > 1
                    || who.шахта().нельзяЗаТобой() && who.шахта().онГлубоко())
                    && Teleport.выбраться(who, дом)) {
                trip = -1;
                неВышло = 0;
                идтиНеРаньше = 0;
                return;
            }
            // Keeps the current walk and waits out the delay between sends.
            if (идёт || мир.method_8510() < идтиНеРаньше) return;
            class_2338 куда = class_2338.method_49637(дом.x(), дом.низ(), дом.z());
            // A previous trip that ended without arrival counts as a failure.
            if (trip >= 0) неВышло++;
            who.hurry(true);
            who.вплавь(!Tiredness.устал(who));
            обходил = знаетЗлых(who);
            обходилВ = who.method_37908().method_8510();
            // trip is -1 when sendTo refuses, and that also counts as a failure.
            trip = who.sendTo(куда) ? who.trip() : -1;
            if (trip < 0) неВышло++;
            // After two or more failures the next try waits 200 ticks instead of 40.
            идтиНеРаньше = мир.method_8510() + (неВышло > 1 ? 200 : 40);
            делает = неВышло > 1 ? "не может дойти домой" : "идёт домой";
            return;
        }
        // Within ВОКРУГ after arrival, earlier failures are forgotten.
        неВышло = 0;

        // Ноги ещё идут домой — дать дойти.
        if (идёт && !живёт) return;

        if (!живёт) {
            живёт = true;
            // The walk home is no longer treated as this task's own, so end will not stop walks
            // made during home life.
            trip = -1;
            who.hurry(false);
            who.вплавь(false);
            жизнь.begin(who);
        }
        жизнь.tick(who);
    }

    @Override
    public void end(BoryaEntity who) {
        броситьЖизнь(who);
        // Stops the legs only while the walk home is still this task's trip.
        if (trip >= 0 && who.trip() == trip) who.stop();
        who.hurry(false);
        who.вплавь(false);
        trip = -1;
    }

    @Override
    public boolean done(BoryaEntity who) { return !claims(who); }
}
