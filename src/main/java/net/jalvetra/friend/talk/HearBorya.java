/*
 * A mob goal that, while the mob is listening to Borya and no threat occupies it, stops its
 * navigation on start and turns its head toward Borya's eye position on every tick. The mob is
 * cast to Hears to learn whom it hears, so any mob given this goal must implement that interface.
 */
package net.jalvetra.friend.talk;

import java.util.EnumSet;

import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.task.Threat;
import net.minecraft.class_1308;
import net.minecraft.class_1352;

/** Зверь останавливается и смотрит на Борю, которого слушает. Когда занят угрозой — нет. */
public final class HearBorya extends class_1352 {

    private final class_1308 зверь;
    private BoryaEntity боря;

    public HearBorya(class_1308 зверь) {
        this.зверь = зверь;
        method_6265(EnumSet.of(class_1352.class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
        // Clearing боря here keeps the tick from looking at a stale Borya once a threat takes
        // over.
        if (Threat.занят(зверь)) { боря = null; return false; }
        боря = ((Hears) зверь).mcfriend$кого();
        return боря != null;
    }

    @Override
    public boolean method_6266() {
        // Repeating the start check each tick refreshes боря and ends the goal the moment a threat
        // appears or listening stops.
        return method_6264();
    }

    @Override
    public void method_6269() { зверь.method_5942().method_6340(); }

    @Override
    public void method_6270() { боря = null; }

    @Override
    public boolean method_38846() { return true; }

    @Override
    public void method_6268() {
        if (боря != null) зверь.method_5988().method_20248(боря.method_23317(), боря.method_23320(), боря.method_23321());
    }
}
