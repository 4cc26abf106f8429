/*
 * A node's action: started once, then ticked until its Step reports completion.
 */
package net.jalvetra.friend.nodes;

/**
 * Действие узла: начинается, затем выполняется по тикам до завершения.
 */
public interface Action {

    Step start(Run run);

    Step tick(Run run);

    default void stop(Run run) {}

    default String doing() { return ""; }

    default boolean gazes() { return false; }
}
