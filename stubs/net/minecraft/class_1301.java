// Stand-in for the game class class_1301 (predicate/entity/EntityPredicates): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** predicate/entity/EntityPredicates */
public class class_1301 {
    public class_1301() {  }
    public static final java.util.function.Predicate<class_1297> field_6155 = e -> !(e instanceof class_1657 p && p.method_7325());  // EXCEPT_SPECTATOR
}
