// Stand-in for the game class class_1311 (entity/SpawnGroup): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/SpawnGroup: the game's groups its types fall into, with their caps (misc has none). */
public enum class_1311 {
    field_6302(70), field_6294(10), field_6303(15), field_30092(5), field_17715(-1);
    private final int capacity;
    class_1311(int capacity) { this.capacity = capacity; }
    public int method_6134() { return capacity; }  // getCapacity
}
