/*
 * Holds one bounded number that every write clamps into [min, max]. Each drain call lowers it by
 * perMinute times speed, spread over TICKS_PER_MINUTE calls. It reports which band it sits in by
 * counting how many edges are at or below the current value.
 */
package net.jalvetra.friend.meter;

public final class Meter {

    public static final int TICKS_PER_MINUTE = 1200;

    private final String name;
    private final double min;
    private final double max;
    /**
     * Band thresholds. level() counts how many are <= value, so they need not be sorted. For
     * example, edges 1, 3, 5 with value 4 give level 2 out of levels() 4.
     */
    private final double[] edges;

    private double value;
    private double perMinute;
    private double speed = 1.0;

    public Meter(String name, double min, double max, double start, double perMinute, double... edges) {
        this.name = name;
        this.min = min;
        this.max = max;
        this.perMinute = perMinute;
        // The array is cloned, so the caller's array cannot shift the bands later. A null array
        // means there is a single band.
        this.edges = edges == null ? new double[0] : edges.clone();
        this.value = clamp(start);
    }

    public String name() { return name; }

    public double value() { return value; }

    public double min() { return min; }

    public double max() { return max; }

    public double[] edges() { return edges.clone(); }

    public int level() {
        int level = 0;
        for (double edge : edges) {
            if (value >= edge) level++;
        }
        return level;
    }

    public int levels() {
        return edges.length + 1;
    }

    public void set(double to) {
        this.value = clamp(to);
    }

    public void add(double howMuch) {
        this.value = clamp(value + howMuch);
    }

    void drain() {
        if (perMinute == 0 || speed == 0) return;
        // Each call removes perMinute*speed/1200. With perMinute 1/7 and speed 2 that is about
        // 0.000238. A negative perMinute makes the value rise instead.
        value = clamp(value - (perMinute * speed / TICKS_PER_MINUTE));
    }

    public double perMinute() { return perMinute; }

    public void perMinute(double howMuch) { this.perMinute = howMuch; }

    public double speed() { return speed; }

    /**
     * Negative multipliers are floored to 0, and drain then does nothing.
     */
    public void speed(double multiplier) { this.speed = Math.max(0, multiplier); }

    private double clamp(double raw) {
        return Math.max(min, Math.min(max, raw));
    }

    @Override
    public String toString() {
        return String.format("%s %.2f (пояс %d из %d)", name, value, level(), levels() - 1);
    }
}
