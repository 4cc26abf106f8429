// Stand-in for the game class class_5138 (world/gen/StructureAccessor): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/gen/StructureAccessor */
public class class_5138 {
    public class_5138() {  }
    public class_3449 method_38854(class_2338 a0, class_3195 a1) { return new class_3449(); }  // getStructureContaining: none here, the empty start
    public java.util.List<class_3449> method_41035(class_1923 p, java.util.function.Predicate<class_3195> f) { return new java.util.ArrayList<>(); }  // getStructureStarts
    public java.util.Map<class_3195, it.unimi.dsi.fastutil.longs.LongSet> method_41037(class_2338 p) { return new java.util.HashMap<>(); }  // getStructureReferences
    public class_3449 method_41413(class_2338 p, java.util.function.Predicate<class_6880<class_3195>> f) { return new class_3449(); }  // getStructureContaining: none here, the empty start
    public class_3449 method_57560(class_2338 a0, class_6862 a1) { return new class_3449(); }  // getStructureContaining: none here, the empty start
}
