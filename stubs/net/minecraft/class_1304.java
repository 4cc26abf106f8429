// Stand-in for the game class class_1304 (entity/EquipmentSlot): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/EquipmentSlot */
public enum class_1304 {
    field_6166, field_6169, field_6171, field_6172, field_6173, field_6174;
    public class_1304.class_1305 method_5925() { return this == field_6171 || this == field_6173 ? null : class_1305.field_6178; }  // getType: armour for feet, legs, chest and head; the hands' type, which the mod never names, stays null
    /** entity/EquipmentSlot.Type */
    public enum class_1305 {
        field_6178;
    }
}
