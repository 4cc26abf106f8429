// Stand-in for the game class class_8960 (block/TrialSpawnerBlock): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/TrialSpawnerBlock */
public class class_8960 extends class_2248 implements class_2343 {
    public class_8960() {  }
    public static final class_2754<class_8967> field_47349 = new class_2754<>("trial_spawner_state");  // TRIAL_SPAWNER_STATE
}
