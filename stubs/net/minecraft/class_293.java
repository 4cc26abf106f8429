// Stand-in for the game class class_293 (client/render/VertexFormat): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/render/VertexFormat */
public class class_293 {
    public class_293() {  }
    /** client/render/VertexFormat.DrawMode */
    public enum class_5596 {
        field_27377, field_27382;
    }
}
