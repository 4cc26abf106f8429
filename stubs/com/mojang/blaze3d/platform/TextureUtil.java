// Stand-in for the game's texture helper (com.mojang.blaze3d.platform.TextureUtil): no GL here.
package com.mojang.blaze3d.platform;

public final class TextureUtil {
    private TextureUtil() { }
    private static int next = 1;
    public static int generateTextureId() { return next++; }
    public static void prepareImage(int id, int levels, int w, int h) { }
    public static void releaseTextureId(int id) { }
}
