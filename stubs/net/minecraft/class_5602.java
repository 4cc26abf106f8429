// Stand-in for the game class class_5602 (client/render/entity/model/EntityModelLayers): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/render/entity/model/EntityModelLayers */
public class class_5602 {
    public class_5602() {  }
    public static final class_5601 field_27582 = new class_5601();  // PLAYER_SLIM_INNER_ARMOR
    public static final class_5601 field_27583 = new class_5601();  // PLAYER_SLIM_OUTER_ARMOR
    public static final class_5601 field_27577 = new class_5601();
    public static final class_5601 field_27581 = new class_5601();
}
