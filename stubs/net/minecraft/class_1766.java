// Stand-in for the game class class_1766 (item/MiningToolItem): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** item/MiningToolItem */
public class class_1766 extends class_1831 {
    public class_1766() {  }
    public class_1766(class_1832 m) { super(m); }
    private java.util.function.Supplier<class_6862<class_2248>> effectiveForHost = () -> null;
    /** Host side: a tool of this material, fast on the blocks of its mineable tag (read when used, so the tag table may load after the items). */
    public class_1766(class_1832 m, java.util.function.Supplier<class_6862<class_2248>> mineable) { super(m); effectiveForHost = mineable; }
    /** Host side: the mining speed on a block: the material's speed on the blocks of its mineable tag, 1 otherwise, as the game's tool rules give. */
    public float miningSpeedForHost(class_2680 s) { return method_8022() != null && mineableForHost(s) ? method_8022().miningSpeedForHost() : 1; }
    /** Host side: whether the block is in this tool's mineable tag. */
    public boolean mineableForHost(class_2680 s) { return s != null && s.method_26164(effectiveForHost.get()); }
}
