/*
 * Static checks of the spot at given feet: узко counts open neighbouring columns and looks for a
 * low ceiling, подСталактитом inspects the first non-air block above the head, and подЗемлёй
 * defers to Where only when the mine skill is open and the world is a server world.
 */
package net.jalvetra.friend.task;

import net.jalvetra.friend.diary.Where;
import net.jalvetra.friend.move.Terrain;
import net.jalvetra.friend.skills.OpenSkills;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_5689;

/**
 * Проверки места вокруг: тесно ли, нет ли сталактита над головой, под землёй ли.
 */
public final class Теснота {

    /** Больше стольких проходов вокруг — уже не тесно. */
    static final int ПРОХОДОВ = 3;
    /** Как высоко над ногами искать потолок. */
    static final int ПОТОЛОК = 4;
    /** Как высоко над ногами искать сталактит. */
    static final int СТАЛАКТИТ_ВЫШЕ = 12;

    /**
     * Holds only static checks and is never instantiated.
     */
    private Теснота() {
    }

    /**
     * Тесно ли тут: вокруг не больше ПРОХОДОВ проходов и есть потолок
     * не выше ПОТОЛОК блоков над ногами.
     */
    public static boolean узко(class_1937 мир, class_2338 ноги) {
        // Eight neighbours are checked; the fourth passable one returns false at once. Example:
        // three open sides and a solid block at h = 3 give true.
        int проходов = 0;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) {
                    continue;
                }
                class_2338 к = ноги.method_10069(dx, 0, dz);
                /* Проход — где проходимы и ноги, и голова. */
                if (Terrain.passable(мир, к)
                        && Terrain.passable(мир, к.method_10084())) {
                    if (++проходов > ПРОХОДОВ) {
                        return false;
                    }
                }
            }
        }
        // The scan starts at h = 2 because the feet (0) and head (1) cells are the standing space;
        // the first impassable cell from 2 to 4 is the ceiling.
        for (int h = 2; h <= ПОТОЛОК; h++) {
            if (!Terrain.passable(мир, ноги.method_10086(h))) {
                return true;
            }
        }
        // No ceiling within ПОТОЛОК, so it is not tight even when walls surround the spot.
        return false;
    }

    /** Первый непустой блок над головой — сталактит остриём вниз. */
    public static boolean подСталактитом(class_1937 мир, class_2338 ноги) {
        // Only the first non-air block decides, so a stalactite above any other block does not
        // count; nothing within 12 blocks gives false.
        for (int h = 2; h <= СТАЛАКТИТ_ВЫШЕ; h++) {
            class_2680 что = мир.method_8320(ноги.method_10086(h));
            if (!что.method_26215()) {
                return что.method_27852(class_2246.field_28048)
                        && что.method_11654(class_5689.field_28050)
                                == class_2350.field_11033;
            }
        }
        return false;
    }

    /** Под землёй ли, если навык шахты открыт. */
    public static boolean подЗемлёй(class_1937 мир, class_2338 ноги) {
        // With the skill closed this is always false, whatever the world.
        if (!OpenSkills.шахта()) {
            return false;
        }
        // A world that is not a class_3218 always gives false.
        return мир instanceof class_3218 сервер && Where.подЗемлёй(сервер, ноги);
    }
}
