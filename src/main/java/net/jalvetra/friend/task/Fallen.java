/*
 * While погиб() is true, this task keeps him lying still: begin stops him, marks the bubble as
 * sleeping, releases the eyes and sets the lying pose. Each tick keeps only his vertical velocity.
 * done() turns true once погиб() is false, and then end restores the pose. Its rank of 100 is
 * above Fear's 3 and Grumble's 1.
 */
package net.jalvetra.friend.task;

import net.jalvetra.friend.entity.BoryaEntity;
import net.minecraft.class_243;
import net.minecraft.class_4050;

/**
 * Без сознания: здоровье кончилось, он лежит на месте, пока не очнётся.
 */
public final class Fallen implements Task {

    static final int RANK = 100;

    @Override
    public String name() {
        return "без сознания";
    }

    @Override
    public int rank() {
        return RANK;
    }

    @Override
    public String doing() {
        return "лежит, здоровье кончилось";
    }

    @Override
    public boolean claims(BoryaEntity who) {
        return who.погиб();
    }

    @Override
    public void begin(BoryaEntity who) {
        who.stop();
        who.bubble().спит(true);
        who.eyes().отпустить();
        who.method_18380(class_4050.field_18078);
    }

    @Override
    public void tick(BoryaEntity who) {
        // The lying pose is set again whenever it has changed while he is down.
        if (!who.method_41328(class_4050.field_18078)) {
            who.method_18380(class_4050.field_18078);
        }
        class_243 vel = who.method_18798();
        who.method_18800(0, vel.field_1351, 0);
        who.method_5646();
        who.method_5855(who.method_5748());
    }

    @Override
    public void end(BoryaEntity who) {
        // If the task ends while he is still down, the lying pose and the sleeping bubble are
        // kept.
        if (who.погиб()) {
            return;
        }
        who.method_18380(class_4050.field_18076);
        who.bubble().спит(false);
    }

    @Override
    public boolean done(BoryaEntity who) {
        return !who.погиб();
    }
}
