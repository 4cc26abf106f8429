// Stand-in for the game class class_591 (client/render/entity/model/PlayerEntityModel): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/render/entity/model/PlayerEntityModel */
public class class_591<T extends class_1309> extends class_572<T> {
    public class_591() {  }
    public class_591(class_630 a0, boolean a1) {  }
    public class_630 field_3479;  // rightPants
    public class_630 field_3482;  // leftPants
    public class_630 field_3484;  // leftSleeve
    public class_630 field_3486;  // rightSleeve
}
