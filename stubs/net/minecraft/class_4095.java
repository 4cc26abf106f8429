// Stand-in for the game class class_4095 (entity/ai/brain/Brain): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/ai/brain/Brain */
public class class_4095<E extends class_1309> {
    public class_4095() {  }
    public boolean method_18876(class_4140 a0, class_4141 a1) { return false; }  // isMemoryInState
    public <U> void method_18878(class_4140<U> m, U v) { }  // remember
    public boolean method_18896(class_4140 a0) { return false; }  // hasMemoryModule
    public <U> java.util.Optional<U> method_18904(class_4140<U> m) { return java.util.Optional.empty(); }  // getOptionalRegisteredMemory
}
