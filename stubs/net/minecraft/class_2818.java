// Stand-in for the game class class_2818 (world/chunk/WorldChunk): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/chunk/WorldChunk */
public class class_2818 extends class_2791 {
    private final class_1937 worldForHost;
    private final class_1923 posForHost;
    public class_2818(class_1937 w, class_1923 p) { worldForHost = w; posForHost = p; }
    public class_2818() { this(null, new class_1923(0, 0)); }
    public class_1937 method_12200() { return worldForHost; }  // getWorld
    public class_1923 method_12004() { return posForHost; }  // getPos
    public class_2680 method_8320(class_2338 p) { return worldForHost == null ? class_2246.field_10124.method_9564() : worldForHost.method_8320(p); }
    public class_2680 method_12010(class_2338 p, class_2680 s, boolean moved) { class_2680 old = method_8320(p); if (worldForHost != null) worldForHost.method_8501(p, s); return old; }  // setBlockState
    public java.util.Map<class_2338, class_2586> method_12214() { return new java.util.HashMap<>(); }  // getBlockEntities
}
