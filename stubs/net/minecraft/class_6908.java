// Stand-in for the game class class_6908 (registry/tag/BiomeTags): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** registry/tag/BiomeTags */
public class class_6908 {
    public class_6908() {  }
    public static final class_6862<class_1959> field_36509 = null;
    public static final class_6862<class_1959> field_36510 = null;
    public static final class_6862<class_1959> field_36511 = null;
    public static final class_6862<class_1959> field_36512 = null;
    public static final class_6862<class_1959> field_36513 = null;
    public static final class_6862<class_1959> field_36514 = null;
    public static final class_6862<class_1959> field_36515 = null;
    public static final class_6862<class_1959> field_36516 = null;
    public static final class_6862<class_1959> field_36517 = null;
    public static final class_6862<class_1959> field_37392 = null;
}
