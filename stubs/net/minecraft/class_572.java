// Stand-in for the game class class_572 (client/render/entity/model/BipedEntityModel): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/render/entity/model/BipedEntityModel */
public class class_572<T extends class_1309> extends class_4592<T> implements class_3882 {
    public class_572() {  }
    public class_572(class_630 a0) {  }
    public class_630 field_3392;  // rightLeg
    public class_572.class_573 field_3395;  // rightArmPose
    public class_630 field_3397;  // leftLeg
    public class_630 field_3398;  // head
    public class_572.class_573 field_3399;  // leftArmPose
    public boolean field_3400;  // sneaking
    public class_630 field_3401;  // rightArm
    public class_630 field_27433;  // leftArm
    /** client/render/entity/model/BipedEntityModel.ArmPose */
    public enum class_573 {
        field_3403, field_3406, field_3409;
    }
}
