// Stand-in for the game class class_265 (util/shape/VoxelShape): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** util/shape/VoxelShape */
public class class_265 {
    public class_265() {  }
    public java.util.List<class_238> method_1090() { return new java.util.ArrayList<>(); }  // getBoundingBoxes
    public double method_1091(class_2350.class_2351 a0) { return 0; }  // getMin
    public class_3965 method_1092(class_243 a0, class_243 a1, class_2338 a2) { return null; }  // raycast
    public class_265 method_1096(double a0, double a1, double a2) { return this; }  // offset
    public double method_1105(class_2350.class_2351 a0) { return 0; }  // getMax
    public boolean method_1110() { return false; }  // isEmpty
}
