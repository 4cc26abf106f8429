// Stand-in for the game class class_7833 (util/math/RotationAxis): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** util/math/RotationAxis */
public interface class_7833 {
    class_7833 field_40714 = r -> new org.joml.Quaternionf().rotationX(r);  // POSITIVE_X
    class_7833 field_40716 = r -> new org.joml.Quaternionf().rotationY(r);  // POSITIVE_Y
    class_7833 field_40718 = r -> new org.joml.Quaternionf().rotationZ(r);  // POSITIVE_Z
    org.joml.Quaternionf rotation(float rad);
    default org.joml.Quaternionf rotationDegrees(float deg) { return rotation((float) Math.toRadians(deg)); }
}
