// Stand-in for the game class class_1738 (item/ArmorItem): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** item/ArmorItem: a piece of armour of a material for one slot, with its protection and maximum damage; stacks of one. */
public class class_1738 extends class_1792 implements class_5151 {
    private final class_6880<class_1741> material;
    private final class_1304 slot;
    private final int protection, durability;
    /** Host side: the piece as the game's Items makes it (its material, slot, protection and maximum damage). */
    public class_1738(class_6880<class_1741> material, class_1304 slot, int protection, int durability) {
        super(new class_1792.class_1793().method_7889(1));
        this.material = material; this.slot = slot; this.protection = protection; this.durability = durability;
    }
    public class_6880<class_1741> method_7686() { return material; }  // getMaterial
    public int method_7687() { return protection; }  // getProtection
    public float method_26353() { return 0; }  // getToughness: 0, as for the leather and iron pieces stood in
    @Override public class_1304 method_7685() { return slot; }  // getSlotType
    public int durabilityForHost() { return durability; }  // the maximum damage
}
