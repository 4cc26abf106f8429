// Stand-in for the game class class_2323 (block/DoorBlock): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/DoorBlock */
public class class_2323 extends class_2248 {
    public class_2323() {  }
    public static final class_2753 field_10938 = new class_2753("facing");  // FACING
    public static final class_2746 field_10945 = new class_2746("open");  // OPEN
    public static final class_2754<class_2756> field_10946 = new class_2754<>("half");  // HALF
    public void method_10033(class_1297 a0, class_1937 a1, class_2680 a2, class_2338 a3, boolean a4) { }  // setOpen
    public static boolean method_24796(class_2680 a0) { return false; }  // canOpenByHand
}
