// Stand-in for the game class class_4153 (world/poi/PointOfInterestStorage): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/poi/PointOfInterestStorage */
public class class_4153 {
    public class_4153() {  }
    public java.util.Optional<class_2338> method_19126(java.util.function.Predicate<class_6880<class_4158>> t, java.util.function.BiPredicate<class_6880<class_4158>, class_2338> p, class_2338 c, int r) { return java.util.Optional.empty(); }  // getPosition
    public java.util.stream.Stream<com.mojang.datafixers.util.Pair<class_6880<class_4158>, class_2338>> method_30957(java.util.function.Predicate<class_6880<class_4158>> t, java.util.function.Predicate<class_2338> p, class_2338 c, int r, class_4153.class_4155 s) { return java.util.stream.Stream.empty(); }  // getSortedTypesAndPositions
    /** world/poi/PointOfInterestStorage.OccupationStatus */
    public enum class_4155 {
        field_18489;
    }
}
