/*
 * Returns the built-in tasks, currently only the one from Poest.make(), as an unmodifiable
 * List.of.
 */
package net.jalvetra.friend.nodes.built;

import java.util.List;

import net.jalvetra.friend.task.Task;

/** Готовые чертежи. */
public final class Built {

    private Built() {
    }

    /** Все встроенные чертежи. */
    public static List<Task> all() {
        return List.of(
                Poest.make());
    }
}
