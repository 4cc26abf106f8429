/*
 * Implements a rank-20 task that runs once the entity is out of water and вода() holds a deferred
 * phrase. begin takes the listener and the phrase from вода(), picks a spot near the listener with
 * Spots.near and sends the entity there. tick waits until the entity is within ПОДОШЁЛ, the trip
 * is no longer current, or ИДТИ ticks have passed. It then hands the phrase to
 * вода().сказатьНаБерегу with a note saying whether it arrived. фраза doubles as the running flag,
 * and done() is true once it is null.
 */
package net.jalvetra.friend.task;

import java.util.Locale;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.talk.Lines;
import net.minecraft.class_1657;
import net.minecraft.class_2338;

/**
 * Вылез из воды — подойти к тебе на берегу и сказать отложенную фразу (или что не дошёл).
 */
public final class Ashore implements Task {

    static final int RANK = 20;
    /** Параметры поиска места рядом с тобой для {@link Spots#near}. */
    static final int INNER = 1;
    static final int OUTER = 3;
    static final int DOWN = 4;
    static final int UP = 3;
    /** Ближе этого — считается, что подошёл. */
    static final double ПОДОШЁЛ = 3.5;
    /** Сколько тиков ждать, пока идёт к тебе. */
    static final int ИДТИ = 160;

    /** null — задачи нет. */
    private Lines.Фраза фраза;
    private class_1657 ты;
    /** -1 — никуда не идёт. */
    private int trip = -1;
    /**
     * Counts down from ИДТИ only while the entity is still walking and not yet close.
     */
    private int ждать;

    @Override
    public String name() { return "вылез из воды"; }

    @Override
    public int rank() { return RANK; }

    @Override
    public String doing() {
        return фраза == null ? "" : "подходит к тебе";
    }

    @Override
    public boolean claims(BoryaEntity who) {
        return who.вода().ждётПодойти() && !who.method_5799();
    }

    @Override
    public void begin(BoryaEntity who) {
        ты = who.вода().кому();
        фраза = who.вода().взятьПодойти();
        trip = -1;
        ждать = ИДТИ;
        // Clearing фраза here makes done() true at once, so nothing is said.
        if (ты == null || фраза == null) {
            фраза = null;
            return;
        }
        // Некуда идти — остаётся на месте и скажет отсюда.
        class_2338 куда = who.шахта().нельзяЗаТобой() ? null
                : Spots.near(who.method_37908(), Spots.of(who.method_37908()), ты.method_24515(),
                INNER, OUTER, DOWN, UP, who.method_24515(), who.method_17682());
        // With no spot, trip stays -1 and идёт is false, so the first tick speaks from where the
        // entity stands.
        if (куда == null) {
            return;
        }
        who.hurry(false);
        who.вплавь(false);
        who.безЛопаты(true);
        who.sendTo(куда);
        trip = who.trip();
        McFriend.LOGGER.info("Боря: вылез из воды — подхожу к тебе, ты в {} бл", String.format(Locale.ROOT, "%.1f", who.method_5739(ты)));
    }

    @Override
    public void tick(BoryaEntity who) {
        if (фраза == null) {
            return;
        }
        boolean подошёл = who.method_5739(ты) <= ПОДОШЁЛ;
        // For example, at 10 blocks and still walking, ждать drops from 160 each tick. The phrase
        // is said on the 160th tick at the latest, or earlier once the entity is within 3.5 blocks
        // or the trip number changes.
        if (!подошёл && идёт(who) && --ждать > 0) {
            return;
        }
        if (идёт(who)) {
            who.stop();
        }
        trip = -1;
        who.вода().сказатьНаБерегу(who, фраза, ты, подошёл ? "подошёл к тебе" : "не дошёл до тебя");
        фраза = null;
    }

    @Override
    public void end(BoryaEntity who) {
        if (идёт(who)) {
            who.stop();
        }
        who.безЛопаты(false);
        фраза = null;
        ты = null;
        trip = -1;
    }

    @Override
    public boolean done(BoryaEntity who) { return фраза == null; }

    private boolean идёт(BoryaEntity who) {
        // If who.trip() has moved on from the recorded number, a newer order replaced this walk,
        // so the task neither waits on it nor stops it.
        return trip >= 0 && who.trip() == trip;
    }
}
