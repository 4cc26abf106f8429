// Stand-in for the game class class_9334 (component/DataComponentTypes): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** component/DataComponentTypes */
public class class_9334 {
    public class_9334() {  }
    public static final class_9331<class_9279> field_49628 = new class_9331<class_9279>() { };  // CUSTOM_DATA
    public static final class_9331<class_9300> field_49630 = new class_9331<class_9300>() { };  // UNBREAKABLE
    public static final class_9331<class_9290> field_49632 = new class_9331<class_9290>() { };  // LORE
    public static final class_9331<class_4174> field_50075 = new class_9331<class_4174>() { };  // FOOD
    public static final class_9331<class_2561> field_50239 = new class_9331<class_2561>() { };  // CUSTOM_NAME
}
