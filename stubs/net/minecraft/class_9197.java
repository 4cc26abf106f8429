// Stand-in for the game class class_9197 (block/VaultBlock): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/VaultBlock */
public class class_9197 extends class_2248 implements class_2343 {
    public class_9197() {  }
    public static final class_2769<class_9206> field_48857 = new class_2769<>("vault_state");  // VAULT_STATE
}
