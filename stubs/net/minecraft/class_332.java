// Stand-in for the game class class_332 (client/gui/DrawContext): only what the mod calls, for compiling and running without the game.
// It draws nothing: its matrix stack computes, its vertex consumers take vertices and show none.
package net.minecraft;

/** client/gui/DrawContext */
public class class_332 {
    public class_332() {  }
    public void method_25290(class_2960 a0, int a1, int a2, float a3, float a4, int a5, int a6, int a7, int a8) { }  // drawTexture
    public void method_25293(class_2960 a0, int a1, int a2, int a3, int a4, float a5, float a6, int a7, int a8, int a9, int a10) { }  // drawTexture
    public void method_25294(int a0, int a1, int a2, int a3, int a4) { }  // fill
    public void method_25298(int a0, int a1, int a2, int a3, int a4, class_1058 a5) { }  // drawSprite
    public void method_25300(class_327 a0, java.lang.String a1, int a2, int a3, int a4) { }  // drawCenteredTextWithShadow
    public void method_25302(class_2960 a0, int a1, int a2, int a3, int a4, int a5, int a6) { }  // drawTexture
    public void method_27534(class_327 a0, class_2561 a1, int a2, int a3, int a4) { }  // drawCenteredTextWithShadow
    public void method_35719(class_327 a0, class_5481 a1, int a2, int a3, int a4) { }  // drawCenteredTextWithShadow
    public void method_49601(int a0, int a1, int a2, int a3, int a4) { }  // drawBorder
    public int method_51421() { return 0; }  // getScaledWindowWidth
    public void method_51422(float a0, float a1, float a2, float a3) { }  // setShaderColor
    public void method_51427(class_1799 a0, int a1, int a2) { }  // drawItem
    public int method_51430(class_327 a0, class_5481 a1, int a2, int a3, int a4, boolean a5) { return 0; }  // drawText
    public void method_51431(class_327 a0, class_1799 a1, int a2, int a3) { }  // drawItemInSlot
    public int method_51433(class_327 a0, java.lang.String a1, int a2, int a3, int a4, boolean a5) { return 0; }  // drawText
    public void method_51438(class_327 a0, class_2561 a1, int a2, int a3) { }  // drawTooltip
    public int method_51443() { return 0; }  // getScaledWindowHeight
    public void method_51446(class_327 a0, class_1799 a1, int a2, int a3) { }  // drawItemTooltip
    private final class_4587 matrices = new class_4587();
    private final class_4597.class_4598 vertexConsumers = new class_4597.class_4598();
    public class_4587 method_51448() { return matrices; }  // getMatrices
    public class_4597.class_4598 method_51450() { return vertexConsumers; }  // getVertexConsumers
    public void method_51452() { }  // draw
    public void method_51741(java.lang.Runnable a0) { }  // draw
    public void method_52706(class_2960 a0, int a1, int a2, int a3, int a4) { }  // drawGuiTexture
    public void method_52708(class_2960 a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8) { }  // drawGuiTexture
}
