// Stand-in for the game class class_2244 (block/BedBlock): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/BedBlock */
public class class_2244 extends class_2383 implements class_2343 {
    public class_2244() {  }
    public static final class_2754<class_2742> field_9967 = new class_2754<>("field_9967");  // PART
    public static final class_2746 field_9968 = new class_2746("field_9968");  // OCCUPIED
}
