// Stand-in for the game class class_630 (client/model/ModelPart): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/model/ModelPart */
public class class_630 {
    public class_630() {  }
    public float field_3654;  // pitch
    public float field_3674;  // roll
    public float field_3675;  // yaw
    public void method_17138(class_630 a0) { }  // copyTransform
    public void method_22703(class_4587 a0) { }  // rotate
    public void method_35745(class_4587 a0, class_630.class_6229 a1) { }  // forEachCuboid
    /** client/model/ModelPart.Cuboid */
    public static class class_628 {
        public class_628() {  }
        public float field_3643;  // minZ
        public float field_3644;  // minY
        public float field_3645;  // minX
        public float field_3646;  // maxZ
        public float field_3647;  // maxY
        public float field_3648;  // maxX
    }
    /** game type */
    public interface class_6229 {
        void visit(class_4587.class_4665 entry, String path, int index, class_630.class_628 cuboid);
    }
}
