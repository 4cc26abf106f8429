// Stand-in for the game class class_5134 (entity/attribute/EntityAttributes): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/attribute/EntityAttributes */
public class class_5134 {
    public class_5134() {  }
    public static final class_6880<class_1320> field_23716 = new class_6880.class_6883<>();  // MAX_HEALTH
    public static final class_6880<class_1320> field_23717 = new class_6880.class_6883<>();  // FOLLOW_RANGE
    public static final class_6880<class_1320> field_23719 = new class_6880.class_6883<>();  // MOVEMENT_SPEED
    public static final class_6880<class_1320> field_23721 = new class_6880.class_6883<>();  // ATTACK_DAMAGE
    public static final class_6880<class_1320> field_47761 = new class_6880.class_6883<>();  // STEP_HEIGHT
    public static final class_6880<class_1320> field_49076 = new class_6880.class_6883<>();  // PLAYER_BLOCK_BREAK_SPEED (a multiplier on the mining speed, as Breaking reads it)
    public static final class_6880<class_1320> field_51581 = new class_6880.class_6883<>();  // PLAYER_MINING_EFFICIENCY
    /** Host side: an attribute's default value, as the game's attribute declares it. */
    public static double defaultForHost(class_6880<?> a) {
        if (a == field_23716) return 20.0;
        if (a == field_23717) return 32.0;
        if (a == field_23719) return 0.7;
        if (a == field_23721) return 2.0;
        if (a == field_47761) return 0.6;
        if (a == field_49076) return 1.0;
        if (a == field_51581) return 0.0;
        return 1.0;
    }
}
