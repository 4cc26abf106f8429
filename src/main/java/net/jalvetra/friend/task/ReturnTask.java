/*
 * Returns a handed item in two phases. begin puts it in his off hand and turns his eyes to it;
 * tick waits for the eyes or a short delay, then speak has him say he can't use it. The item goes
 * back on the "держи" part of the speech or when the bubble ends. The pending item comes from
 * снаряжение().обратно(); claims abandons it after WAIT_TICKS, and end still hands it back if the
 * task stops early.
 */
package net.jalvetra.friend.task;

import java.util.Locale;

import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.talk.Remark;
import net.minecraft.class_1268;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_3532;

/** Gives back an item he was handed but cannot use: holds it up in his off
 *  hand, looks at it, says that he can't use it, then returns it. */
public final class ReturnTask implements Task {
    static final int RANK = 11;

    /** After this long the return is given up and handled the old way. */
    static final int WAIT_TICKS = 20 * 3;

    private enum Phase { LOOKING, SPEAKING }

    private Phase step = Phase.LOOKING;
    private class_1657 player;
    private class_243 hand;
    private class_1799 heldBefore = class_1799.field_8037;
    private int takenAt;
    /** Tick when he started looking at the item; -1 until then. */
    private int lookStart;
    private boolean thrown;
    private boolean finished;

    static boolean canStart(BoryaEntity who) {
        return ReceivedItemTask.можно(who)
                || who.tasks().current() instanceof ReturnTask;
    }

    @Override
    public String name() { return "отдаёт обратно"; }
    @Override
    public int rank() { return RANK; }
    @Override
    public String doing() {
        if (step == Phase.LOOKING) return "смотрит, что дали";
        return thrown ? "отдал" : "говорит, что не умеет";
    }

    @Override
    public boolean claims(BoryaEntity who) {
        var returned = who.снаряжение().обратно();
        if (returned == null) return false;
        // Once 60 ticks have passed since the item arrived, claims hands it back through
        // вернутьПоСтарому and stops claiming.
        if (who.method_37908().method_8510() - returned.когда() > WAIT_TICKS) {
            who.снаряжение().вернутьПоСтарому(who);
            return false;
        }
        return canStart(who) && !who.bubble().говорит();
    }

    @Override
    public void begin(BoryaEntity who) {
        var returned = who.снаряжение().обратно();
        // All state is reset because the same instance may run again; with nothing pending the
        // task is finished at once.
        step = Phase.LOOKING;
        finished = returned == null;
        thrown = false;
        player = null;
        hand = null;
        heldBefore = class_1799.field_8037;
        if (returned == null) return;

        who.stop();
        player = returned.от();
        takenAt = who.field_6012;
        lookStart = -1;
        // The previous off-hand stack is kept so removeFromHand can put it back.
        heldBefore = who.method_6079();
        who.method_5673(class_1304.field_6171, returned.что().method_46651(1));
        who.method_5946(class_1304.field_6171, 0.0F);
        who.показывать(true);
        hand = handPosition(who);
        who.eyes().смотреть(hand, false);
    }

    /** A point in front of his chest, a little to the side, where the held item is. */
    private static class_243 handPosition(BoryaEntity who) {
        // Converts degrees to radians. At yaw 0 the point lies 0.55 blocks along +z and 0.30 along
        // +x, at 58% of his height.
        float yaw = who.field_6283 * 0.017453292F;
        double forward = 0.55;
        double side = 0.30;
        return new class_243(
                who.method_23317() - class_3532.method_15374(yaw) * forward
                        + class_3532.method_15362(yaw) * side,
                who.method_23318() + who.method_17682() * 0.58,
                who.method_23321() + class_3532.method_15362(yaw) * forward
                        + class_3532.method_15374(yaw) * side);
    }

    @Override
    public void tick(BoryaEntity who) {
        if (step == Phase.SPEAKING) {
            // Hands it back on the "держи" part of his speech, or once his bubble is gone.
            if (!thrown && (who.bubble().чья() == this && bubbleSaysHold(who) || !who.bubble().моя(this))) {
                throwAway(who);
            }
            // After throwing, he keeps his eyes on the player until his bubble ends.
            if (thrown && player != null) Gaze.глазами(who, player);
            return;
        }

        if (lookStart < 0) {
            // Looking starts when his eyes reach the target or 12 ticks after taking, whichever
            // comes first; speech follows 10 ticks later.
            if (!who.eyes().наЦели() && who.field_6012 - takenAt < 12) return;
            lookStart = who.field_6012;
        }
        if (who.field_6012 - lookStart >= 10) speak(who);
    }

    private static boolean bubbleSaysHold(BoryaEntity who) {
        var said = who.bubble().текст();
        return said != null && said.toLowerCase(Locale.ROOT).contains("держи");
    }

    private void speak(BoryaEntity who) {
        var returned = who.снаряжение().обратно();
        if (returned == null) { finished = true; return; }
        who.смотретьПокаГоворит(hand, this);
        // If the remark cannot be said, the item goes back at once and the task ends.
        if (!Remark.сказать(who, Снаряжение.неУмею(returned.что()), this, returned.метки())) {
            throwAway(who);
            finished = true;
            return;
        }
        step = Phase.SPEAKING;
    }

    private void throwAway(BoryaEntity who) {
        thrown = true;
        removeFromHand(who);
        who.method_6104(class_1268.field_5810);
        who.снаряжение().вернутьСейчас(who);
    }

    private void removeFromHand(BoryaEntity who) {
        // Puts back what was in that hand before.
        who.показывать(false);
        who.method_5673(class_1304.field_6171, heldBefore);
        who.method_5946(class_1304.field_6171, 0.085f);
        heldBefore = class_1799.field_8037;
    }

    @Override
    public boolean done(BoryaEntity who) {
        // Otherwise the task lasts until the item is thrown and the bubble no longer belongs to
        // this task.
        return finished || step == Phase.SPEAKING && thrown && !who.bubble().моя(this);
    }

    @Override
    public void end(BoryaEntity who) {
        // If interrupted, the item is still given back.
        if (!thrown && who.снаряжение().обратно() != null) throwAway(who);
        // Releases both gaze targets; hand and player are null if begin found nothing pending.
        Gaze.отпустить(who, hand);
        Gaze.отпустить(who, player);
        player = null;
        hand = null;
    }
}
