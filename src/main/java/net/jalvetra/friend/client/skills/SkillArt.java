/*
 * Loads images from game resources into ARGB pixel arrays and builds enlarged OpenGL textures from
 * them. It draws those textures as quads and supplies pure pixel helpers for derived images such
 * as dimmed, white, cracked, circular and shine images. Images and textures are cached per
 * instance in two maps. Every texture id the instance creates is recorded so that close() can
 * release it. The usual flow is картинка, then any pixel helpers, then текстура or новая, and
 * finally квад. залить refreshes an existing texture in place.
 */
package net.jalvetra.friend.client.skills;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.TextureUtil;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_757;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL30;

@Environment(EnvType.CLIENT)
final class SkillArt implements AutoCloseable {
    /** Сырые пикселы картинки (ARGB). */
    @Environment(EnvType.CLIENT)
    record ImageData(int w, int h, int[] p) {
    }

    /** Текстура на GPU. Поле — доля ширины, на которую квад расширяется с каждой стороны. */
    @Environment(EnvType.CLIENT)
    record GlTexture(int id, float поле) {
    }

    /**
     * These are the ids of every texture made by новая; close() releases exactly these.
     */
    private final List<Integer> мои = new ArrayList<>();
    /**
     * The texture cache is keyed by the caller's own string, not by the image.
     */
    private final Map<String, GlTexture> текстуры = new HashMap<>();
    /**
     * The image cache is keyed by the identifier string and can hold null values for missing or
     * unreadable images.
     */
    private final Map<String, ImageData> картинки = new HashMap<>();

    /** Картинка по идентификатору, читается один раз. Нет файла или он не читается — null. */
    ImageData картинка(class_2960 где) {
        String ключ = где.toString();
        // containsKey is used instead of a null check so that a cached null is honoured and a
        // missing file is not looked up again.
        if (картинки.containsKey(ключ)) {
            return картинки.get(ключ);
        }
        ImageData к = null;
        Optional<class_3298> r = class_310.method_1551().method_1478().method_14486(где);
        if (r.isPresent()) {
            try (InputStream in = r.get().method_14482();
                 class_1011 im = class_1011.method_4310(class_1011.class_1012.field_4997, in)) {
                int w = im.method_4307();
                int h = im.method_4323();
                int[] p = new int[w * h];
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        int c = im.method_4315(x, y);
                        // This swaps the low byte with bits 16–23 and keeps alpha and green. For
                        // example, 0xFF112233 becomes 0xFF332211, which gives the ARGB order that
                        // ImageData expects.
                        p[y * w + x] = (c & 0xFF00FF00) | ((c & 0xFF) << 16) | ((c >>> 16) & 0xFF);
                    }
                }
                к = new ImageData(w, h, p);
            } catch (IOException беда) {
                к = null;
            }
        }
        // Failures are stored as well, so a later call returns null straight from the cache.
        картинки.put(ключ, к);
        return к;
    }

    /** Текстура под ключом (с высоким масштабом и запасом). Без картинки — null. */
    GlTexture текстура(String ключ, ImageData к, int крупно, int поле, boolean гладко) {
        GlTexture т = текстуры.get(ключ);
        // An existing entry wins even if a different image is passed under the same key. A missing
        // image with no cached entry yields null.
        if (т == null && к != null) {
            т = новая(к, крупно, поле, гладко);
            текстуры.put(ключ, т);
        }
        return т;
    }

    /** Текстура, которую можно сколько угодно обновлять заливкой поверх. */
    GlTexture новая(ImageData к, int крупно, int поле, boolean гладко) {
        int id = TextureUtil.generateTextureId();
        мои.add(id);
        // With a 16-pixel image, крупно 4 and поле 8, the texture is 16·4 + 16 = 80 pixels wide.
        int w = к.w() * крупно + 2 * поле;
        int h = к.h() * крупно + 2 * поле;
        TextureUtil.prepareImage(id, гладко ? уровней(Math.min(w, h)) : 0, w, h);
        залить(id, к, крупно, поле, гладко);
        // The margin is stored as a fraction of the scaled image width, so 8 / 64 gives 0.125.
        // квад uses this to widen the drawn rectangle.
        return new GlTexture(id, (float) поле / (к.w() * крупно));
    }

    /**
     * Returns floor(log2 n) for n ≥ 1 by counting shifts. For n = 80 that is 6, because 80 >> 7 is
     * 0.
     */
    private static int уровней(int n) {
        int k = 0;
        while ((n >> (k + 1)) > 0) {
            k++;
        }
        return k;
    }

    /** Переливает в ту же текстуру другую картинку, не пересоздавая её. */
    void залить(GlTexture т, ImageData к, int крупно, int поле, boolean гладко) {
        // The private overload uploads without binding, so this overload binds the target texture
        // first.
        GlStateManager._bindTexture(т.id());
        залить(т.id(), к, крупно, поле, гладко);
    }

    private void залить(int id, ImageData к, int крупно, int поле, boolean гладко) {
        // The size must match the size used in новая, or the upload would not fit the allocated
        // texture.
        int w = к.w() * крупно + 2 * поле;
        int h = к.h() * крупно + 2 * поле;
        try (class_1011 im = new class_1011(w, h, true)) {
            for (int y = 0; y < к.h(); y++) {
                for (int x = 0; x < к.w(); x++) {
                    // цвет заранее умножается на альфу и пишется в порядке ABGR
                    int c = к.p()[y * к.w() + x];
                    int a = c >>> 24;
                    // Fully transparent pixels and the whole margin are left unwritten, so they
                    // keep whatever the fresh image starts with.
                    if (a == 0) {
                        continue;
                    }
                    // For 0x80FF0000, a = 128 gives r = 255·128/255 = 128, so the result written
                    // is 0x80000080.
                    int r = ((c >> 16) & 0xFF) * a / 255;
                    int g = ((c >> 8) & 0xFF) * a / 255;
                    int b = (c & 0xFF) * a / 255;
                    int abgr = (a << 24) | (b << 16) | (g << 8) | r;
                    // Each source pixel fills a крупно×крупно block, shifted by поле, so the image
                    // sits inside the margin.
                    for (int j = 0; j < крупно; j++) {
                        for (int i = 0; i < крупно; i++) {
                            im.method_4305(поле + x * крупно + i, поле + y * крупно + j, abgr);
                        }
                    }
                }
            }
            im.method_22619(0, 0, 0, 0, 0, w, h, гладко, true, гладко, false);
        }
        if (гладко) {
            // после перезаливки мипмапы строятся заново, иначе остались бы старые
            GL30.glGenerateMipmap(GL30.GL_TEXTURE_2D);
        }
    }

    /** Квад с текстурой: обычное смешение или, если «сложить», сложение цветов. */
    static void квад(Matrix4f м, GlTexture т, float x0, float y0, float x1, float y1,
                     float r, float g, float b, float a, boolean сложить) {
        квад(м, т, x0, y0, x1, y1, r, g, b, a, сложить ? 1 : 0);
    }

    /** Квад, умножающий на себя уже нарисованное под ним. */
    static void квадУмножить(Matrix4f м, GlTexture т, float x0, float y0, float x1, float y1) {
        квад(м, т, x0, y0, x1, y1, 1f, 1f, 1f, 1f, 2);
    }

    private static void квад(Matrix4f м, GlTexture т, float x0, float y0, float x1, float y1,
                             float r, float g, float b, float a, int смесь) {
        // The same fraction is applied to both axes. A 64-wide rectangle at поле 0.125 grows by 8
        // on each side, from -8 to 72, so the texture's margin falls outside the requested area.
        float пx = (x1 - x0) * т.поле();
        float пy = (y1 - y0) * т.поле();
        x0 -= пx;
        x1 += пx;
        y0 -= пy;
        y1 += пy;
        RenderSystem.setShader(class_757::method_34543);
        RenderSystem.setShaderTexture(0, т.id());
        RenderSystem.enableBlend();
        if (смесь == 1) {
            // Mode 1 is additive: the source is added to what is already drawn.
            RenderSystem.blendFunc(GlStateManager.class_4535.ONE, GlStateManager.class_4534.ONE);
        } else if (смесь == 2) {
            // Mode 2 multiplies the destination colour by the source colour and adds the
            // destination scaled by one minus source alpha. Its alpha factors ZERO and ONE keep
            // the destination alpha unchanged.
            RenderSystem.blendFuncSeparate(GlStateManager.class_4535.DST_COLOR,
                    GlStateManager.class_4534.ONE_MINUS_SRC_ALPHA,
                    GlStateManager.class_4535.ZERO, GlStateManager.class_4534.ONE);
        } else {
            // Mode 0 uses ONE as the source factor because the texture colours are already
            // multiplied by alpha in залить.
            RenderSystem.blendFunc(GlStateManager.class_4535.ONE, GlStateManager.class_4534.ONE_MINUS_SRC_ALPHA);
        }
        class_287 bb = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1575);
        // The corners run (x0,y0), (x0,y1), (x1,y1), (x1,y0), and each corner carries the matching
        // texture coordinate and the same tint.
        bb.method_22918(м, x0, y0, 0).method_22913(0, 0).method_22915(r, g, b, a);
        bb.method_22918(м, x0, y1, 0).method_22913(0, 1).method_22915(r, g, b, a);
        bb.method_22918(м, x1, y1, 0).method_22913(1, 1).method_22915(r, g, b, a);
        bb.method_22918(м, x1, y0, 0).method_22913(1, 0).method_22915(r, g, b, a);
        class_286.method_43433(bb.method_60800());
        // Restoring the default blend keeps later drawing unaffected by the mode chosen here.
        RenderSystem.defaultBlendFunc();
    }

    /** Та же картинка, темнее в k раз и серее на долю «серость». */
    static ImageData тусклее(ImageData к, double k, double серость) {
        int[] p = new int[к.p().length];
        for (int i = 0; i < p.length; i++) {
            int c = к.p()[i];
            int r = c >> 16 & 0xFF;
            int g = c >> 8 & 0xFF;
            int b = c & 0xFF;
            // Each channel first moves toward the channel mean by the fraction серость and is then
            // multiplied by k; alpha is kept. For rgb (200, 100, 0), серость 0.5 and k 0.5, the
            // mean is 100, giving (150, 100, 50) and then (75, 50, 25).
            double m = (r + g + b) / 3.0;
            p[i] = c & 0xFF000000
                    | (int) ((r + (m - r) * серость) * k) << 16
                    | (int) ((g + (m - g) * серость) * k) << 8
                    | (int) ((b + (m - b) * серость) * k);
        }
        return new ImageData(к.w(), к.h(), p);
    }

    /** Та же альфа, что у оригинала, но цвет белый. */
    static ImageData белая(ImageData к) {
        int[] p = new int[к.p().length];
        for (int i = 0; i < p.length; i++) {
            p[i] = к.p()[i] & 0xFF000000 | 0xFFFFFF;
        }
        return new ImageData(к.w(), к.h(), p);
    }

    @Override
    public void close() {
        // Only textures created through новая are released. Clearing both caches makes later calls
        // reload images and rebuild textures.
        for (int id : мои) {
            TextureUtil.releaseTextureId(id);
        }
        мои.clear();
        текстуры.clear();
        картинки.clear();
    }

    /** Готовит текстуру блеска заранее: каналы ослабляются и возводятся в квадрат. */
    static int[] подготовитьБлеск(ImageData т) {
        int[] out = new int[т.w() * т.h()];
        for (int i = 0; i < out.length; i++) {
            int c = т.p()[i];
            // Each channel is scaled by 0.75 and then squared over 255, which darkens mid-tones
            // more than highlights. A value of 255 becomes 191.25² / 255 ≈ 143. The output is
            // always fully opaque.
            int r = (int) (Math.pow((c >> 16 & 0xFF) * 0.75, 2) / 255);
            int g = (int) (Math.pow((c >> 8 & 0xFF) * 0.75, 2) / 255);
            int b = (int) (Math.pow((c & 0xFF) * 0.75, 2) / 255);
            out[i] = 0xFF000000 | r << 16 | g << 8 | b;
        }
        return out;
    }

    private static final double КОС = Math.cos(0.17453292);
    private static final double СИН = Math.sin(0.17453292);

    /** Движущийся блеск на сетке 32×32: повёрнутая текстура T×T ползёт со временем,
     *  вне маски — прозрачно; если задан цвет, блеск красится им по яркости. */
    static void блеск(int[] текстура, int T, boolean[] маска, float[] цвет,
                      long now, int[] out) {
        // The offsets repeat over time. ox goes round every 27 500 units of now and oy every 7
        // 500, each sweeping one full texture width T.
        long l = now * 4L;
        double ox = -T * (l % 110000L / 110000.0);
        double oy = T * (l % 30000L / 30000.0);
        // The caller must supply a текстура of length T·T, and маска and out of at least 32·32
        // entries. i walks them row by row.
        int i = 0;
        for (int j = 0; j < 32; j++) {
            for (int k = 0; k < 32; k++) {
                if (!маска[i]) {
                    out[i] = 0x00000000;
                    i++;
                    continue;
                }
                // Cell centres are halved, so one texel spans two grid cells before the rotation
                // by КОС/СИН and the time offsets are applied.
                double px = (k + 0.5) / 2.0;
                double py = (j + 0.5) / 2.0;
                double u = КОС * px - СИН * py + ox - 0.5;
                double v = СИН * px + КОС * py + oy - 0.5;
                // Subtracting 0.5 earlier aligns sampling with texel centres. floorMod wraps
                // negative coordinates, so the texture tiles seamlessly.
                int u0 = (int) Math.floor(u);
                int v0 = (int) Math.floor(v);
                double fu = u - u0;
                double fv = v - v0;
                int x0 = Math.floorMod(u0, T);
                int y0 = Math.floorMod(v0, T);
                int x1 = (x0 + 1) % T;
                int y1 = (y0 + 1) % T;
                int[] к = new int[3];
                // билинейная выборка по каждому каналу
                for (int c = 0, сдв = 16; c < 3; c++, сдв -= 8) {
                    double a = текстура[y0 * T + x0] >> сдв & 0xFF;
                    double b1 = текстура[y0 * T + x1] >> сдв & 0xFF;
                    double c1 = текстура[y1 * T + x0] >> сдв & 0xFF;
                    double d1 = текстура[y1 * T + x1] >> сдв & 0xFF;
                    к[c] = байт((a * (1 - fu) + b1 * fu) * (1 - fv) + (c1 * (1 - fu) + d1 * fu) * fv);
                }
                if (цвет != null) {
                    // The tint uses the plain average of the three channels, multiplied by each
                    // component of цвет and clamped.
                    double y = (к[0] + к[1] + к[2]) / 3.0;
                    for (int c = 0; c < 3; c++) {
                        к[c] = байт(y * цвет[c]);
                    }
                }
                out[i] = 0xFF000000 | к[0] << 16 | к[1] << 8 | к[2];
                i++;
            }
        }
    }

    private static int байт(double v) {
        // Rounds to the nearest integer and clamps to 0–255.
        return (int) Math.max(0, Math.min(255, Math.rint(v)));
    }

    /** Значок с наложенной поверх стадией трещин, растянутой на весь значок. */
    static ImageData трещины(ImageData значок, ImageData стадия) {
        int w = значок.w();
        int h = значок.h();
        int[] p = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = значок.p()[y * w + x];
                int a = c >>> 24;
                if (a == 0) {
                    continue;
                }
                // The stage is sampled nearest-neighbour at the icon's size. With a 32-pixel icon
                // and a 16-pixel stage, x = 31 reads stage column 15.
                int t = стадия.p()[y * стадия.h() / h * стадия.w() + x * стадия.w() / w];
                // The stage alpha is capped at 90%, so some of the icon always shows through; the
                // icon's own alpha is kept.
                double ta = (t >>> 24) / 255.0 * 0.9;
                int r = (int) Math.round((t >> 16 & 0xFF) * ta + (c >> 16 & 0xFF) * (1 - ta));
                int g = (int) Math.round((t >> 8 & 0xFF) * ta + (c >> 8 & 0xFF) * (1 - ta));
                int b = (int) Math.round((t & 0xFF) * ta + (c & 0xFF) * (1 - ta));
                p[y * w + x] = a << 24 | r << 16 | g << 8 | b;
            }
        }
        return new ImageData(w, h, p);
    }

    /** Стадия трещин плиткой, осветлённая вдвое и обрезанная по альфе медальона. */
    static ImageData трещиныКруга(ImageData стадия, ImageData медальон) {
        int w = медальон.w();
        int h = медальон.h();
        int[] p = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Coordinates wrap with modulo, so a smaller stage repeats across the whole
                // medallion.
                int t = стадия.p()[y % стадия.h() * стадия.w() + x % стадия.w()];
                // The two alphas are multiplied, so the cracks appear only where both the stage
                // and the medallion are opaque.
                int a = (t >>> 24) * (медальон.p()[y * w + x] >>> 24) / 255;
                if (a == 0) {
                    continue;
                }
                // Channels are doubled and clamped, so 100 becomes 200 and 200 becomes 255.
                int r = Math.min(255, 2 * (t >> 16 & 0xFF));
                int g = Math.min(255, 2 * (t >> 8 & 0xFF));
                int b = Math.min(255, 2 * (t & 0xFF));
                p[y * w + x] = a << 24 | r << 16 | g << 8 | b;
            }
        }
        return new ImageData(w, h, p);
    }

    /** Белый круг n×n со сглаженным краем. */
    static ImageData круг(int n) {
        int[] p = new int[n * n];
        double r = n / 2.0;
        for (int y = 0; y < n; y++) {
            for (int x = 0; x < n; x++) {
                double d = Math.hypot(x + 0.5 - r, y + 0.5 - r);
                // Alpha ramps over about one pixel at the rim. For n = 16 (r = 8), a pixel centre
                // at distance 8 gets a = 0.5, or 128.
                double a = Math.max(0, Math.min(1, r - d + 0.5));
                p[y * n + x] = (int) Math.round(a * 255) << 24 | 0xFFFFFF;
            }
        }
        return new ImageData(n, n, p);
    }

    /** Маска 32×32: где картинка заметно непрозрачна. */
    static boolean[] маска32(ImageData к) {
        boolean[] м = new boolean[32 * 32];
        for (int j = 0; j < 32; j++) {
            for (int k = 0; k < 32; k++) {
                // Sampling is nearest-neighbour from any image size, and an alpha of 128 or more
                // counts as opaque.
                м[j * 32 + k] = к.p()[j * к.h() / 32 * к.w() + k * к.w() / 32] >>> 24 > 127;
            }
        }
        return м;
    }

}
