/*
 * Holds the shared random source and the sound events for the skill screen, and plays a sound with
 * a given volume and pitch. A listener set in слух takes every sound as an id string in place of
 * normal playback.
 */
package net.jalvetra.friend.client.skills;

import net.jalvetra.friend.McFriend;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_5819;

/** Звуки и случайности навыков. */
@Environment(EnvType.CLIENT)
final class SkillSounds {
    private SkillSounds() {
    }

    /** Общий источник случайностей для навыков. */
    static final class_5819 СЛУЧАЙ = class_5819.method_43047();
    static final class_3414 МУРЧАНИЕ = class_3414.method_47908(McFriend.id("skills.purr"));
    static final class_3414 АМЕТИСТ = class_3414.method_47908(McFriend.id("skills.amethyst"));
    static final class_3414 РАЙЗЕР = class_3414.method_47908(McFriend.id("skills.riser"));
    static final class_3414 СТУК = class_3414.method_47908(McFriend.id("skills.stone_hit"));

    /** Случайное число между a и b. */
    static float случ(double a, double b) {
        // Maps the draw linearly from a to b.
        return (float) (a + СЛУЧАЙ.method_43058() * (b - a));
    }

    /** Случайный разброс около нуля. */
    static float разброс() {
        // The difference of two draws from the same source.
        return СЛУЧАЙ.method_43057() - СЛУЧАЙ.method_43057();
    }

    /** Если задан, звуки отдаются ему вместо игры. */
    static Слух слух;

    /** Проиграть звук с громкостью и высотой; если задан {@link #слух}, отдать ему. */
    static void звук(class_3414 sound, double громкость, double высота) {
        Слух l = слух;
        // When a listener is set, it gets the sound's id and the call returns without playing
        // anything.
        if (l != null) {
            l.звук(sound.method_14833().toString(), громкость, высота);
            return;
        }
        // Note the order: высота goes to class_1109.method_4757 before громкость.
        class_310.method_1551().method_1483().method_4873(
                class_1109.method_4757(sound, (float) высота, (float) громкость));
    }

    @Environment(EnvType.CLIENT)
    interface Слух {
        void звук(String id, double volume, double pitch);
    }
}
