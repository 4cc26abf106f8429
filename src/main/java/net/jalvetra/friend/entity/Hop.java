/*
 * A jump control whose pressed flag can be read and cleared from outside, plus a check that a jump
 * is needless when method_6101 holds and the wanted height lies within method_49476 above the
 * mob's Y.
 */
package net.jalvetra.friend.entity;

import net.minecraft.class_1308;
import net.minecraft.class_1334;

/**
 * Управление прыжком, у которого можно спросить, нажат ли прыжок, и отпустить его.
 */
public final class Hop extends class_1334 {

    public Hop(class_1308 mob) {
        super(mob);
    }

    /** Нажат ли прыжок. */
    public boolean pressed() {
        return field_6365;
    }

    /** Отпускает прыжок. */
    public void release() {
        this.field_6365 = false;
    }

    /** Прыгать незачем, если до нужной высоты хватает обычного шага. */
    public static boolean needless(class_1308 mob, double wantedY) {
        return mob.method_6101()
                && wantedY - mob.method_23318() <= mob.method_49476();
    }
}
