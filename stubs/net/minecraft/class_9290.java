// Stand-in for the game class class_9290 (component/type/LoreComponent): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** component/type/LoreComponent */
public class class_9290 {
    public class_9290() {  }
    public class_9290(java.util.List<class_2561> a0) {  }
}
