// Stand-in for the game class class_9221 (entity/data/DataTracked): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/data/DataTracked */
public interface class_9221 {
    default void method_5674(class_2940<?> d) { }  // onTrackedDataSet  // onTrackedDataSet
    default void method_48850(java.util.List<class_2945.class_7834<?>> l) { }  // onDataTrackerUpdate
}
