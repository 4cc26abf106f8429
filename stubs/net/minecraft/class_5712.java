// Stand-in for the game class class_5712 (world/event/GameEvent): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/event/GameEvent */
public class class_5712 {
    public class_5712() {  }
    public static final class_6880<class_5712> field_28152 = null;
    public static final class_6880<class_5712> field_28164 = null;
    public static final class_6880<class_5712> field_28165 = null;
    public static final class_6880<class_5712> field_28168 = null;
    public static final class_6880<class_5712> field_28176 = null;
    public static final class_6880<class_5712> field_28178 = null;
    public static final class_6880<class_5712> field_28727 = null;
    public static final class_6880<class_5712> field_28735 = null;
    /** world/event/GameEvent.Emitter */
    public static class class_7397 {
        public class_7397() {  }
        public static class_5712.class_7397 method_43286(class_1297 a0, class_2680 a1) { return new class_5712.class_7397(); }  // of
        public class_1297 comp_713() { return null; }  // sourceEntity
    }
}
