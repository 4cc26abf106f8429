// Stand-in for the game class class_1269 (util/ActionResult): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** util/ActionResult */
public enum class_1269 {
    field_5811, field_5812, field_5814, field_21466;  // PASS, SUCCESS, FAIL, CONSUME
    public boolean method_23665() { return this == field_5812 || this == field_21466; }  // isAccepted: SUCCESS and CONSUME
    public static class_1269 method_29236(boolean a0) { return a0 ? field_5812 : field_21466; }  // success: SUCCESS when the hand swings (client), else CONSUME
}
