// Stand-in for the game class class_2625 (block/entity/SignBlockEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/entity/SignBlockEntity */
public class class_2625 extends class_2586 {
    public class_2625() {  }
    public boolean method_49840(class_8242 a0, boolean a1) { return false; }  // setText
    public class_8242 method_49853() { return null; }  // getFrontText
}
