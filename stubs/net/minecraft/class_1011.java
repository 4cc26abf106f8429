// Stand-in for the game class class_1011 (client/texture/NativeImage): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/texture/NativeImage */
public class class_1011 implements AutoCloseable {
    public class_1011() {  }
    public class_1011(int a0, int a1, boolean a2) {  }
    public class_1011(class_1011.class_1012 a0, int a1, int a2, boolean a3) {  }
    public void method_4305(int a0, int a1, int a2) { }  // setColor
    private int width, height;
    private int[] pixels = {};
    public int method_4307() { return width; }  // getWidth
    /** read: a PNG's size and pixels, each pixel as the game holds it (ABGR); what is no image throws. */
    public static class_1011 method_4310(class_1011.class_1012 f, java.io.InputStream in) throws java.io.IOException {
        java.awt.image.BufferedImage png = javax.imageio.ImageIO.read(in);
        if (png == null) throw new java.io.IOException("Bad PNG");
        class_1011 im = new class_1011();
        im.width = png.getWidth();
        im.height = png.getHeight();
        im.pixels = png.getRGB(0, 0, im.width, im.height, null, 0, im.width);
        for (int i = 0; i < im.pixels.length; i++) {   // ARGB to ABGR: red and blue change places
            int c = im.pixels[i];
            im.pixels[i] = (c & 0xFF00FF00) | ((c & 0xFF) << 16) | ((c >>> 16) & 0xFF);
        }
        return im;
    }
    public int method_4315(int x, int y) { return pixels[x + y * width]; }  // getColor
    public int method_4323() { return height; }  // getHeight
    public void method_22619(int a0, int a1, int a2, int a3, int a4, int a5, int a6, boolean a7, boolean a8, boolean a9, boolean a10) { }  // upload
    public void close() { }
    /** client/texture/NativeImage.Format */
    public enum class_1012 {
        field_4997;
    }
}
