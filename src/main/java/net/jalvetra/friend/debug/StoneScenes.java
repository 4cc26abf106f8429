/*
 * The stone scenes of the check tour. Check names ПУНКТЫ in its circle and its ПУНКТЫ, and calls
 * безСледов before every placement to clear what these scenes left in the world. The scenes are not
 * part of this build: the list is empty and there is nothing of theirs to clear.
 */
package net.jalvetra.friend.debug;

import java.util.List;

import net.minecraft.class_3218;

/** Сцены проверки: камень. */
public final class StoneScenes {
    private StoneScenes() {}

    public static final List<Check.CheckStep> ПУНКТЫ = List.of();

    /** Убирает следы своих сцен: их в этой сборке нет, убирать нечего. */
    static void безСледов(class_3218 мир) {
    }
}
