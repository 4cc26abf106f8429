/*
 * Forwards particle and world-event packets to players whose open BoryaMenu belongs to a
 * BoryaEntity in the same world. A place qualifies only if it is near that БОРЯ, visible to it and
 * far from the player. частицы and событие both loop over the world's players and share the
 * смотрит test, differing only in the player-distance limit and in the packet they build.
 */
package net.jalvetra.friend.okno;

import net.jalvetra.friend.entity.BoryaEntity;
import net.minecraft.class_2338;
import net.minecraft.class_2394;
import net.minecraft.class_2673;
import net.minecraft.class_2675;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Рассылает частицы и мировые события игрокам, у которых открыто окно БОРИ
 * из того же мира, если место видно БОРЕ и слишком далеко от самого игрока.
 */
public final class WindowBroadcast {

    private WindowBroadcast() {}

    /**
     * дальность от БОРИ и дальности, дальше которых от игрока частицы и события
     * досылаются через окно.
     */
    static final double У_БОРИ = 30.0;
    static final double ИГРА_ЧАСТИЦЫ = 32.0;
    static final double ИГРА_СОБЫТИЯ = 64.0;

    /**
     * открыто ли у игрока окно БОРИ из этого мира, видно ли место БОРЕ
     * и дальше ли оно от игрока, чем играШлёт.
     */
    private static boolean смотрит(class_3222 игрок, class_3218 мир,
                                  double x, double y, double z, double играШлёт) {
        // An open menu of any other type, a menu whose owner is not a BoryaEntity, or an owner in
        // a different world ends the check with false.
        if (!(игрок.field_7512 instanceof ОкноБори окно)
                || !(окно.чей() instanceof BoryaEntity боря)
                || боря.method_37908() != мир) {
            return false;
        }
        // Distances are compared squared, so 30 becomes 900 and 32 becomes 1024. The visibility
        // test runs last and only when both range checks pass.
        return боря.method_5649(x, y, z) <= У_БОРИ * У_БОРИ
                && игрок.method_5649(x, y, z) > играШлёт * играШлёт
                && МирВокругБори.видноБоре(боря, x, y, z);
    }

    /** частицы, шлёт всем смотрящим на БОРЮ зрителям. */
    public static <T extends class_2394> void частицы(class_3218 мир, T что,
                                                      double x, double y, double z,
                                                      int сколько,
                                                      double dx, double dy, double dz, double скорость) {
        for (class_3222 игрок : мир.method_18456()) {
            if (смотрит(игрок, мир, x, y, z, ИГРА_ЧАСТИЦЫ)) {
                // The offsets and speed are narrowed to float for the packet.
                игрок.field_13987.method_14364(new class_2675(
                        что, true, x, y, z, (float) dx, (float) dy, (float) dz, (float) скорость, сколько));
            }
        }
    }

    /** мировое событие: вид события, место и его данные. */
    public static void событие(class_3218 мир, int вид, class_2338 где, int данные) {
        for (class_3222 игрок : мир.method_18456()) {
            // Block events are tested at the block centre, so position (10, 64, -3) is checked as
            // (10.5, 64.5, -2.5).
            if (смотрит(игрок, мир, где.method_10263() + 0.5, где.method_10264() + 0.5, где.method_10260() + 0.5, ИГРА_СОБЫТИЯ)) {
                игрок.field_13987.method_14364(new class_2673(вид, где, данные, false));
            }
        }
    }

}
