// Stand-in for the game class class_1132 (server/integrated/IntegratedServer): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** server/integrated/IntegratedServer */
public class class_1132 extends net.minecraft.server.MinecraftServer {
    public class_1132() {  }
    public class_1132(java.nio.file.Path runDir) { super(runDir); }
}
