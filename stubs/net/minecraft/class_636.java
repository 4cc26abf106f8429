// Stand-in for the game class class_636 (client/network/ClientPlayerInteractionManager): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/network/ClientPlayerInteractionManager */
public class class_636 {
    public class_636() {  }
    public boolean method_2908() { return false; }  // hasStatusBars
}
