/*
 * Lets Borya pick up a gift without stopping his follow. It runs only while Follow is the current
 * task, and it forwards each lifecycle call to one shared Pickup instance, so begin, tick, end and
 * done all act on the same state.
 */
package net.jalvetra.friend.task;

import net.jalvetra.friend.entity.BoryaEntity;

/**
 * Подбирает подарок, пока Боря идёт следом; вся работа — у {@link Pickup}.
 */
public final class GiftTask implements Task {

    static final int RANK = 11;

    private final Pickup ноги = new Pickup();

    @Override
    public String name() {
        return "за подарком на ходу";
    }

    @Override
    public int rank() {
        return RANK;
    }

    @Override
    public boolean claims(BoryaEntity борь) {
        // Both must hold: the current task is Follow, and the Pickup itself wants to claim.
        return борь.tasks().current() instanceof Follow && ноги.claims(борь);
    }

    @Override
    public void begin(BoryaEntity борь) {
        ноги.begin(борь);
    }

    @Override
    public void tick(BoryaEntity борь) {
        ноги.tick(борь);
    }

    @Override
    public void end(BoryaEntity борь) {
        ноги.end(борь);
    }

    @Override
    public boolean done(BoryaEntity борь) {
        return ноги.done(борь);
    }

    @Override
    public String doing() {
        return ноги.doing();
    }

}
