// Stand-in for the game class class_5819 (util/math/random/Random): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** util/math/random/Random */
public interface class_5819 {
    static class_5819 method_43047() { return method_43049(System.nanoTime()); }  // create
    static class_5819 method_43049(long seed) { java.util.Random r = new java.util.Random(seed); return new class_5819() { public int method_43048(int n) { return r.nextInt(n); } public long method_43055() { return r.nextLong(); } public boolean method_43056() { return r.nextBoolean(); } public float method_43057() { return r.nextFloat(); } public double method_43058() { return r.nextDouble(); } public double method_43059() { return r.nextGaussian(); } public int method_43054() { return r.nextInt(); } }; }  // create
    int method_43048(int n);  // nextInt
    long method_43055();
    boolean method_43056();
    float method_43057();
    double method_43058();
    double method_43059();
    int method_43054();
    default int method_39332(int a, int b) { return a + method_43048(b - a + 1); }
}
