// Stand-in for the game class class_2183 (command/argument/EntityAnchorArgumentType): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** command/argument/EntityAnchorArgumentType */
public class class_2183 {
    public class_2183() {  }
    /** command/argument/EntityAnchorArgumentType.EntityAnchor */
    public enum class_2184 {
        field_9851;
    }
}
