// Stand-in for the game class class_9300 (component/type/UnbreakableComponent): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** component/type/UnbreakableComponent */
public class class_9300 {
    public class_9300() {  }
    public class_9300(boolean a0) {  }
}
