package net.jalvetra.friend.task;

import net.minecraft.class_1799;

/**
 * Тот, кто что-то мастерит.
 */
public interface Crafter {

    /** Что мастерит прямо сейчас. */
    class_1799 мастерит();
}
