// Stand-in for the game class class_2741 (state/property/Properties): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** state/property/Properties */
public class class_2741 {
    public class_2741() {  }
    public static final class_2754<class_2745> field_12506 = new class_2754<>("type");  // CHEST_TYPE
    public static final class_2746 field_12548 = new class_2746("lit");  // LIT
}
