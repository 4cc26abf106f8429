// Stand-in for the game's GL state wrapper (com.mojang.blaze3d.platform.GlStateManager): no GL here.
package com.mojang.blaze3d.platform;

public final class GlStateManager {
    private GlStateManager() { }
    /** Source blend factors. */
    public enum class_4535 { ONE, ZERO, SRC_ALPHA, DST_COLOR, ONE_MINUS_SRC_ALPHA, DST_ALPHA, SRC_COLOR }
    /** Destination blend factors. */
    public enum class_4534 { ONE, ZERO, ONE_MINUS_SRC_ALPHA, SRC_ALPHA, ONE_MINUS_SRC_COLOR, SRC_COLOR }
    public static void _bindTexture(int id) { }
    public static void _glBindFramebuffer(int target, int fbo) { }
    public static void _glBlitFrameBuffer(int a, int b, int c, int d, int e, int f, int g, int h, int mask, int filter) { }
}
