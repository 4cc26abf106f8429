// Stand-in for the game class class_9334 (component/DataComponentTypes): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** component/DataComponentTypes */
public class class_9334 {
    public class_9334() {  }
    public static final class_9331 field_49628 = null;
    public static final class_9331 field_49630 = null;
    public static final class_9331 field_49632 = null;
    public static final class_9331 field_50075 = null;
    public static final class_9331 field_50239 = null;
}
