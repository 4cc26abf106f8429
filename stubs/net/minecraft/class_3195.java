// Stand-in for the game class class_3195 (world/gen/structure/Structure): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/gen/structure/Structure */
public class class_3195 {
    public class_3195() {  }
    public class_3449 method_41614(class_5455 a0, class_2794 a1, class_1966 a2, class_7138 a3, class_3485 a4, long a5, class_1923 a6, int a7, class_5539 a8, java.util.function.Predicate a9) { return new class_3449(); }  // createStructureStart
}
