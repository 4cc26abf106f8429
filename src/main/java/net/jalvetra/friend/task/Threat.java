/*
 * Decides whether a live class_1308 counts as a threat to players or to Боря. It does if its
 * target, taken from method_5968 or from memory field_22355, is a player or BoryaEntity. It also
 * does if, as a class_5354 passing method_29511, it passes method_29923 or its method_29508 UUID
 * resolves to one of them, or if one of them stands near the point in memory field_33484. занят
 * and наКого reuse the same target and memory lookups.
 */
package net.jalvetra.friend.task;

import java.util.Optional;
import java.util.UUID;

import net.jalvetra.friend.entity.BoryaEntity;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_4095;
import net.minecraft.class_4140;
import net.minecraft.class_5354;

/**
 * Кто сейчас угроза для игроков и Бори.
 */
public final class Threat {

    /** Радиус вокруг цели тарана, в котором ищем игрока или Борю. */
    private static final double RAM = 2;

    private Threat() {
    }

    /**
     * Моб — угроза, если целится в игрока или Борю, злится на них
     * или собирается их таранить.
     */
    public static boolean угроза(class_1297 кто) {
        // Anything that is not a class_1308, or fails method_5805, is never a threat.
        if (!(кто instanceof class_1308 моб) || !моб.method_5805()) return false;

        class_1309 за = target(моб);
        if (isPlayerOrBorya(за)) return true;

        if (моб instanceof class_5354 нейтральный && нейтральный.method_29511()) {
            if (нейтральный.method_29923(моб.method_37908())) return true;
            UUID на = нейтральный.method_29508();
            if (на != null && моб.method_37908() instanceof class_3218 мир) {
                if (isPlayerOrBorya(мир.method_14190(на))) return true;
            }
        }

        // Целится тараном туда, где стоит игрок или Боря
        Optional<class_243> куда = memory(моб.method_18868(), class_4140.field_33484);
        // The search box is built around the remembered point and widened by RAM; any player or
        // BoryaEntity in it other than the mob itself makes the mob a threat.
        return куда.isPresent()
                && !моб.method_37908().method_8333(моб,
                        new class_238(куда.get(), куда.get()).method_1014(RAM),
                        Threat::isPlayerOrBorya).isEmpty();
    }

    /** У него есть цель или цель тарана. */
    public static boolean занят(class_1308 кто) {
        return target(кто) != null
                || memory(кто.method_18868(), class_4140.field_33484).isPresent();
    }

    /** Кого он сейчас атакует. */
    public static class_1309 наКого(class_1308 кто) {
        return target(кто);
    }

    private static class_1309 target(class_1308 кто) {
        class_1309 цель = кто.method_5968();
        // A target failing method_5805 is ignored and memory field_22355 is tried instead; if that
        // entity also fails method_5805 or is absent, the result is null.
        if (цель != null && цель.method_5805()) return цель;
        return memory(кто.method_18868(), class_4140.field_22355)
                .filter(class_1309::method_5805)
                .orElse(null);
    }

    /** Память есть не у каждого мозга: о незарегистрированной не спрашиваем. */
    private static <U> Optional<U> memory(class_4095<?> мозг, class_4140<U> какая) {
        // method_18896 is checked first so an unregistered memory is never read; in that case the
        // result is Optional.empty().
        return мозг.method_18896(какая) ? мозг.method_18904(какая) : Optional.empty();
    }

    private static boolean isPlayerOrBorya(class_1297 кто) {
        return кто instanceof class_1657 || кто instanceof BoryaEntity;
    }
}
