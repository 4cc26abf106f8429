/*
 * Turns a uniform random number into a blink pause, using an exponential spread that is capped and
 * floored.
 */
package net.jalvetra.friend.face;

/**
 * Когда моргать.
 */
public final class Blink {

    private Blink() {
    }

    /**
     * Сколько тиков до следующего моргания: случайная пауза со средним
     * {@code среднее} секунд, не длиннее пяти средних и не короче {@code пол}.
     *
     * @param ровное  равномерное случайное число от 0 до 1
     * @param среднее средняя пауза в секундах; если не больше 0 — сразу {@code пол}
     * @param пол     самая короткая пауза в тиках
     * @return пауза в тиках
     */
    public static int gap(double ровное, float среднее, int пол) {
        if (среднее <= 0) return пол;
        // -ln(1-u) has a mean of 1, and multiplying by seconds × 20 gives ticks. Example: u 0.5
        // with a mean of 3 gives 0.693 × 60, about 42 ticks. u near 1 grows without bound, so it
        // hits the 300-tick cap.
        double до = -Math.log(1 - ровное);
        double потолок = среднее * 20 * 5;
        long главнее = Math.round(Math.min(до * среднее * 20, потолок));
        return (int) Math.max(пол, Math.min((long) Integer.MAX_VALUE, главнее));
    }
}
