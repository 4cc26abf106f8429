// Stand-in for the game class class_1940 (world/level/LevelInfo): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/level/LevelInfo */
public class class_1940 {
    public class_1940() {  }
    public class_1940(String a0, class_1934 a1, boolean a2, class_1267 a3, boolean a4, class_1928 a5, class_7712 a6) {  }
}
