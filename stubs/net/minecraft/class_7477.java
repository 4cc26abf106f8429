// Stand-in for the game class class_7477 (world/poi/PointOfInterestTypes): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/poi/PointOfInterestTypes */
public class class_7477 {
    public class_7477() {  }
    public static final class_5321<class_4158> field_39291 = null;
}
