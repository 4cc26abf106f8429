/*
 * A task an entity carries out. The contract gives a name, a rank, a claims test, begin, tick and
 * end hooks, and done to report completion; doing, откуда and держит have defaults, so
 * implementations may leave them out.
 */
package net.jalvetra.friend.task;

import net.jalvetra.friend.entity.BoryaEntity;

/**
 * Дело, которым занят НПС: начинается, идёт по тактам и кончается.
 */
public interface Task {

    /** Имя дела. */
    String name();

    /** Насколько дело важно среди других. */
    int rank();

    /** Берётся ли за это дело. */
    boolean claims(BoryaEntity self);
    void begin(BoryaEntity self);
    void tick(BoryaEntity self);
    void end(BoryaEntity self);
    /** Кончено ли дело. */
    boolean done(BoryaEntity self);

    /** Чем занят сейчас, словами; по умолчанию пусто. */
    default String doing() { return ""; }

    /** По умолчанию {@code null}. */
    default String откуда() { return null; }

    default boolean держит(BoryaEntity self) { return false; }
}
