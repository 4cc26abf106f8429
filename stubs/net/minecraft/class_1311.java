// Stand-in for the game class class_1311 (entity/SpawnGroup): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/SpawnGroup: the game's groups its types fall into, with their ids and caps (misc has none). */
public enum class_1311 {
    field_6302("monster", 70), field_6294("creature", 10), field_6303("ambient", 15), field_30092("axolotls", 5), field_17715("misc", -1);
    private final String id;
    private final int capacity;
    class_1311(String id, int capacity) { this.id = id; this.capacity = capacity; }
    public int method_6134() { return capacity; }  // getCapacity
    /** Host side: the group's id, as the game names it. */
    public String idForHost() { return id; }
}
