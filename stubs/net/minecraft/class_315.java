// Stand-in for the game class class_315 (client/option/GameOptions): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/option/GameOptions */
public class class_315 {
    public class_315() {  }
    public class_304 field_1822;  // inventoryKey
    public class_304 field_1832;  // sneakKey
    public boolean field_1842;  // hudHidden
    public class_304 field_1849;  // rightKey
    public class_304 field_1867;  // sprintKey
    public class_304 field_1881;  // backKey
    public class_304 field_1894;  // forwardKey
    public class_304 field_1903;  // jumpKey
    public class_304 field_1913;  // leftKey
}
