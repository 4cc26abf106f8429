// Stand-in for the game's render-state facade (com.mojang.blaze3d.systems.RenderSystem): there is
// no renderer here, so it keeps the few values the mod reads back and draws nothing.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import com.mojang.blaze3d.platform.GlStateManager;
import net.minecraft.class_2960;
import net.minecraft.class_5944;
import net.minecraft.class_6854;
import net.minecraft.class_8251;
import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

public final class RenderSystem {
    private static Matrix4f projection = new Matrix4f();
    private static class_8251 sorting = class_8251.field_43361;
    private static final Matrix4fStack modelView = new Matrix4fStack(16);
    private static float fogStart, fogEnd;
    private static float[] fogColor = {0, 0, 0, 1};
    private static class_6854 fogShape = class_6854.field_36350;
    private RenderSystem() { }
    /**
     * Like every empty method in this stub, this changes no GL state, whereas the game's
     * RenderSystem applies each such call to the GL context.
     */
    public static void applyModelViewMatrix() { }
    public static void bindTexture(int id) { }
    public static void blendFunc(GlStateManager.class_4535 s, GlStateManager.class_4534 d) { }
    public static void blendFuncSeparate(GlStateManager.class_4535 a, GlStateManager.class_4534 b, GlStateManager.class_4535 c, GlStateManager.class_4534 d) { }
    public static void blendFuncSeparate(int a, int b, int c, int d) { }
    public static void clear(int mask, boolean mac) { }
    public static void clearColor(float r, float g, float b, float a) { }
    public static void colorMask(boolean r, boolean g, boolean b, boolean a) { }
    public static void defaultBlendFunc() { }
    public static void depthFunc(int f) { }
    public static void depthMask(boolean m) { }
    public static void disableBlend() { }
    public static void enableBlend() { }
    public static void disableCull() { }
    public static void enableCull() { }
    public static void disableDepthTest() { }
    public static void enableDepthTest() { }
    public static void disableScissor() { }
    public static void enableScissor(int x, int y, int w, int h) { }
    public static Matrix4fStack getModelViewStack() { return modelView; }
    public static Matrix4f getProjectionMatrix() { return projection; }
    public static class_8251 getVertexSorting() { return sorting; }
    public static void setProjectionMatrix(Matrix4f m, class_8251 s) { projection = m; sorting = s; }
    public static float[] getShaderFogColor() { return fogColor; }
    public static void setShaderFogColor(float r, float g, float b, float a) { fogColor = new float[]{r, g, b, a}; }
    public static void setShaderFogColor(float r, float g, float b) { setShaderFogColor(r, g, b, 1); }
    public static float getShaderFogStart() { return fogStart; }
    public static void setShaderFogStart(float v) { fogStart = v; }
    public static float getShaderFogEnd() { return fogEnd; }
    public static void setShaderFogEnd(float v) { fogEnd = v; }
    public static class_6854 getShaderFogShape() { return fogShape; }
    public static void setShaderFogShape(class_6854 s) { fogShape = s; }
    public static void lineWidth(float w) { }
    /**
     * This only runs r, while the game's version switches the graphics setting to fancy for the
     * call and restores it afterwards.
     */
    public static void runAsFancy(Runnable r) { r.run(); }
    public static void setShader(Supplier<class_5944> s) { }
    public static void setShaderColor(float r, float g, float b, float a) { }
    public static void setShaderTexture(int unit, class_2960 id) { }
    public static void setShaderTexture(int unit, int id) { }
}
