// Stand-in for the game class class_1707 (screen/GenericContainerScreenHandler): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** screen/GenericContainerScreenHandler */
public class class_1707 extends class_1703 {
    public class_1707() {  }
    public class_1707(class_3917<?> a0, int a1, class_1661 a2, class_1263 a3, int a4) {  }
}
