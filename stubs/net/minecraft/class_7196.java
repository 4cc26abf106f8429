// Stand-in for the game class class_7196 (server/integrated/IntegratedServerLoader): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** server/integrated/IntegratedServerLoader */
public class class_7196 {
    public class_7196() {  }
    public void method_41895(String n, class_1940 i, class_5285 g, java.util.function.Function<class_5455, ?> f, class_437 s) { }  // createAndStart
    public void method_57784(java.lang.String a0, java.lang.Runnable a1) { }  // start
}
