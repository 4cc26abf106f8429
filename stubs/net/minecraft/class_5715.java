// Stand-in for the game class class_5715 (world/event/listener/EntityGameEventHandler): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/event/listener/EntityGameEventHandler */
public class class_5715<T extends class_5714> {
    public class_5715() {  }
    private T listener;
    public class_5715(T a0) { listener = a0; }
    public T method_43152() { return listener; }  // getListener
}
