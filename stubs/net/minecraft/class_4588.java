// Stand-in for the game class class_4588 (client/render/VertexConsumer): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/render/VertexConsumer */
public interface class_4588 {
    default class_4588 method_1336(int a0, int a1, int a2, int a3) { return this; }  // color
    default class_4588 method_22912(float a0, float a1, float a2) { return this; }  // vertex
    default class_4588 method_22913(float a0, float a1) { return this; }  // texture
    default class_4588 method_22914(float a0, float a1, float a2) { return this; }  // normal
    default class_4588 method_22915(float a0, float a1, float a2, float a3) { return this; }  // color
    default class_4588 method_22918(org.joml.Matrix4f a0, float a1, float a2, float a3) { return this; }  // vertex
    default class_4588 method_22921(int a0, int a1) { return this; }  // light
    default class_4588 method_22922(int a0) { return this; }  // overlay
    default void method_23919(float a0, float a1, float a2, int a3, float a4, float a5, int a6, int a7, float a8, float a9, float a10) { }  // vertex
    default class_4588 method_39415(int a0) { return this; }  // color
    default class_4588 method_56824(class_4587.class_4665 a0, float a1, float a2, float a3) { return this; }  // vertex
    default class_4588 method_60796(int a0, int a1) { return this; }  // overlay
    default class_4588 method_60803(int a0) { return this; }  // light
    default class_4588 method_60831(class_4587.class_4665 a0, float a1, float a2, float a3) { return this; }  // normal
}
