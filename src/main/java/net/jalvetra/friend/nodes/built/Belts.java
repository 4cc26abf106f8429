/*
 * Maps a meter name to its fixed, ascending thresholds. Each call returns a new array, and an
 * unknown name throws at once.
 */
package net.jalvetra.friend.nodes.built;

/** Пояса — готовые наборы порогов для каждого показателя. */
public final class Belts {

    private Belts() {
    }

    public static double[] of(String meter) {
        return switch (meter) {
            case "сытость" -> new double[] {3, 5, 7};
            case "отношения" -> new double[] {1, 4, 6, 8};
            // This meter has no thresholds, so it gets an empty array.
            case "желание внимания" -> new double[] {};
            default -> throw new IllegalArgumentException(
                    "показателя «" + meter + "» словарь нод не знает — правь пояса в ноды.html");
        };
    }
}
