// Stand-in for the game class class_315 (client/option/GameOptions): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/option/GameOptions */
public class class_315 {
    public class_315() {  }
    public class_304 field_1822 = key("key.inventory", 69);  // inventoryKey
    public class_304 field_1832 = key("key.sneak", 340);  // sneakKey
    public boolean field_1842;  // hudHidden
    public class_304 field_1849 = key("key.right", 68);  // rightKey
    public class_304 field_1867 = key("key.sprint", 341);  // sprintKey
    public class_304 field_1881 = key("key.back", 83);  // backKey
    public class_304 field_1894 = key("key.forward", 87);  // forwardKey
    public class_304 field_1903 = key("key.jump", 32);  // jumpKey
    public class_304 field_1913 = key("key.left", 65);  // leftKey
    private static class_304 key(String name, int code) { return new class_304(name, class_3675.class_307.field_1668, code, "key.categories.movement"); }
}
