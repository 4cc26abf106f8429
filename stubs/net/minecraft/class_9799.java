// Stand-in for the game class class_9799 (client/util/BufferAllocator): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/util/BufferAllocator */
public class class_9799 {
    public class_9799() {  }
    public class_9799(int a0) {  }
    public void method_60809() { }  // clear
    public void close() { }
}
