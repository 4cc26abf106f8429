/*
 * Walks Borya home from the grove once everything is planted. начать stamps the start tick and
 * resets the Посылка. тик is then called each tick and returns true when there is no home, when
 * Borya is within 1 block of the home's edge, or when 2400 ticks have passed. Otherwise it
 * re-sends him toward the home point through the Посылка. стоп halts only a move that the Посылка
 * still has running.
 */
package net.jalvetra.friend.task;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.home.HomeMemory;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;

/**
 * Идёт из рощи домой, когда всё посадил. Дошёл до края дома или шёл дольше двух минут — конец.
 */
final class ИзРощиДомой {

    /** Дольше двух минут домой не идёт. */
    static final int ДОЛЬШЕ = 20 * 60 * 2;

    /** На таком расстоянии от края дома — дошёл. */
    static final double ДОШЁЛ = 1.0;

    /** Тик, когда пошёл домой. */
    private int начал;

    /**
     * Reset in начать; given the target on every тик and asked in стоп whether its move is still
     * running.
     */
    private final SendThrottle посылка = new SendThrottle();

    void начать(BoryaEntity who) {
        начал = who.field_6012;
        посылка.сброс();
        McFriend.LOGGER.info("Боря: роща — посадил всё, иду домой");
    }

    /**
     * @return true, когда дошёл домой, бросил идти или дома нет.
     */
    boolean тик(class_3218 мир, BoryaEntity who) {
        HomeMemory.Home дом = who.дом().дом();
        // Without a home this finishes at once, without stopping any movement.
        if (дом == null) return true;
        // Distance from the home's edge is taken from Borya's x and z only, so height does not
        // count.
        if (BlockStock.отКраяДома(дом, who.method_23317(), who.method_23321()) <= ДОШЁЛ
                || who.field_6012 - начал > ДОЛЬШЕ) {
            McFriend.LOGGER.info("Боря: роща — {}", who.field_6012 - начал > ДОЛЬШЕ
                    ? "домой не дошёл за 2 минуты" : "дома");
            стоп(who);
            return true;
        }
        // The target is the home's x, lowest y and z, passed as the block and as its bottom
        // centre, with 2.0 as the last argument.
        class_2338 ц = class_2338.method_49637(дом.x(), дом.низ(), дом.z());
        посылка.к(who, ц, class_243.method_24955(ц), 2.0);
        return false;
    }

    void стоп(BoryaEntity who) {
        // Stops Borya only when the current move belongs to the Посылка, so a move started by
        // another task is left alone.
        if (посылка.идёт(who)) who.stop();
    }
}
