// Stand-in for the game class class_5712 (world/event/GameEvent): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/event/GameEvent */
public class class_5712 {
    public class_5712() {  }
    /**
     * These entries carry only a key, so their value reads null, unlike the game, where each
     * registered game event entry holds its GameEvent.
     */
    private static class_6880<class_5712> of(String path) { return new class_6880.class_6883<>(class_5321.method_29179(new class_5321<class_2378<class_5712>>(), class_2960.method_60656(path))); }
    public static final class_6880<class_5712> field_28152 = of("lightning_strike");
    public static final class_6880<class_5712> field_28164 = of("block_change");
    public static final class_6880<class_5712> field_28165 = of("block_destroy");
    public static final class_6880<class_5712> field_28168 = of("block_close");
    public static final class_6880<class_5712> field_28176 = of("block_open");
    public static final class_6880<class_5712> field_28178 = of("explode");
    public static final class_6880<class_5712> field_28727 = of("prime_fuse");
    public static final class_6880<class_5712> field_28735 = of("container_open");
    /** world/event/GameEvent.Emitter */
    public static class class_7397 {
        private class_1297 source;
        private class_2680 state;
        public class_7397() {  }
        public static class_5712.class_7397 method_43286(class_1297 a0, class_2680 a1) { class_5712.class_7397 e = new class_5712.class_7397(); e.source = a0; e.state = a1; return e; }  // of
        public class_1297 comp_713() { return source; }  // sourceEntity
    }
}
