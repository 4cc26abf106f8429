// Stand-in for the game class class_3449 (structure/StructureStart): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** structure/StructureStart */
public class class_3449 {
    public class_3449() {  }
    public java.util.List<class_3443> method_14963() { return new java.util.ArrayList<>(); }  // getChildren
    public class_3341 method_14969() { return null; }  // getBoundingBox
    public void method_14974(class_5281 a0, class_5138 a1, class_2794 a2, class_5819 a3, class_3341 a4, class_1923 a5) { }  // place
    public boolean method_16657() { return false; }  // hasChildren
    public class_1923 method_34000() { return null; }  // getPos
}
