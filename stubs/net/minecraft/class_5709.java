// Stand-in for the game class class_5709 (-): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** game type */
public class class_5709 implements class_5716 {
    public class_5709() {  }
    private class_1297 entity;
    private float yOffset;
    public class_5709(class_1297 a0, float a1) { entity = a0; yOffset = a1; }
    public java.util.Optional<class_243> method_32956(class_1937 w) { return entity == null ? java.util.Optional.empty() : java.util.Optional.of(entity.method_19538().method_1031(0, yOffset, 0)); }  // getPos
}
