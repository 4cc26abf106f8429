/*
 * The grove-terrain scenes of the check tour, and the ground height the grove and house scenes
 * build on. Check names ПУНКТЫ in its circle (РЩ) and its ПУНКТЫ and calls безСледов before every
 * placement; the scenes are not part of this build, so the list is empty and there is nothing of
 * theirs to clear. рельеф is the height the chunk generator gives a column, the same height
 * Check.SceneBuilder.домик lays its floor on, so a spot taken from it stands on that floor.
 */
package net.jalvetra.friend.debug;

import java.util.List;

import net.minecraft.class_2902;
import net.minecraft.class_3218;

/** Сцены проверки рощи и высота рельефа под ними. */
public final class GroveTerrain {
    private GroveTerrain() {}

    public static final List<Check.CheckStep> ПУНКТЫ = List.of();

    /** Убирает следы своих сцен: их в этой сборке нет, убирать нечего. */
    static void безСледов(class_3218 мир) {
    }

    /** Высота рельефа по генератору чанков: поставленные сценами блоки её не меняют. */
    static int рельеф(class_3218 мир, int x, int z) {
        return мир.method_14178().method_12129().method_16397(
            x, z, class_2902.class_2903.field_13195, мир, мир.method_14178().method_41248());
    }
}
