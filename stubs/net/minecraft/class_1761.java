// Stand-in for the game class class_1761 (item/ItemGroup): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** item/ItemGroup */
public class class_1761 {
    public class_1761() {  }
    /** item/ItemGroup.Entries */
    public static class class_7704 {
        public class_7704() {  }
        public void method_45421(class_1935 a0) { }  // add
    }
}
