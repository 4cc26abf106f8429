// Stand-in for the game class class_2259 (command/argument/BlockArgumentParser): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** command/argument/BlockArgumentParser */
public class class_2259 {
    public class_2259() {  }
    /** stringifyBlockState: the block's id, then its properties in brackets sorted by name as the game orders them (none: no brackets). */
    public static java.lang.String method_9685(class_2680 a0) {
        StringBuilder b = new StringBuilder(String.valueOf(class_7923.field_41175.method_10221(a0.method_26204())));
        java.util.List<java.util.Map.Entry<class_2769<?>, Comparable<?>>> props = new java.util.ArrayList<>(a0.propertiesForHost().entrySet());
        props.sort(java.util.Comparator.comparing(e -> e.getKey().toString()));
        for (int i = 0; i < props.size(); i++)
            b.append(i == 0 ? '[' : ',').append(props.get(i).getKey()).append('=').append(props.get(i).getKey().valueNameForHost(props.get(i).getValue()));
        return props.isEmpty() ? b.toString() : b.append(']').toString();
    }
    public static class_2259.class_7211 method_41957(class_7225<class_2248> r, String s, boolean nbt) throws com.mojang.brigadier.exceptions.CommandSyntaxException {  // block: a block id read through the block registry (no properties)
        class_2960 id = class_2960.method_12829(s);
        class_2248 b = id == null ? null : class_7923.field_41175.method_10223(id);
        if (b == null) throw new com.mojang.brigadier.exceptions.CommandSyntaxException("Unknown block type '" + s + "'");
        return new class_2259.class_7211(b.method_9564());
    }  // block
    /** game type */
    public static class class_7211 {
        private class_2680 state;
        public class_7211() {  }
        class_7211(class_2680 s) { state = s; }
        public class_2680 comp_622() { return state; }  // blockState
    }
}
