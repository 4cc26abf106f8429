// Stand-in for the game class class_9129 (network/RegistryByteBuf): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** network/RegistryByteBuf */
public class class_9129 extends class_2540 {
    public class_9129(io.netty.buffer.ByteBuf b) { super(b); }
    public class_9129() { super(); }
}
