// Stand-in for the game class class_11 (entity/ai/pathing/Path): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/ai/pathing/Path */
public class class_11 {
    public class_11() {  }
    public int method_39() { return 0; }  // getCurrentNodeIndex
    public boolean method_21655() { return false; }  // reachesTarget
    public int method_38() { return 0; }  // getLength
    public class_2338 method_31032(int i) { return null; }  // getNodePos
}
