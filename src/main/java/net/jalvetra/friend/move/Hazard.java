package net.jalvetra.friend.move;

import net.minecraft.class_2338;

/**
 * Опасность клеток для поиска пути.
 */
public interface Hazard {

    /** Насколько безопасно стоять в клетке: чем больше, тем лучше. */
    int body(class_2338 feet);

    /** Доплата к цене шага в клетку. */
    double toll(class_2338 feet, double walkCost);
}
