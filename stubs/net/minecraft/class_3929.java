// Stand-in for the game class class_3929 (client/gui/screen/ingame/HandledScreens): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/gui/screen/ingame/HandledScreens */
public class class_3929 {
    public class_3929() {  }
    public static <M extends class_1703, U extends class_437 & class_3936<M>> void method_17542(class_3917<? extends M> type, class_3929.class_3930<M, U> provider) { }  // register  // register
    /** game type */
    public interface class_3930<T extends class_1703, U extends class_437> {
        U create(T handler, class_1661 inventory, class_2561 title);
    }
}
