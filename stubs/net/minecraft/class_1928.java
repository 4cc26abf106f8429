// Stand-in for the game class class_1928 (world/GameRules): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/GameRules */
public class class_1928 {
    public class_1928() {  }
    public static final class_1928.class_4313 field_19390 = new class_1928.class_4313(true);  // DO_MOB_SPAWNING: on in the game
    private final java.util.Map<class_1928.class_4313, Boolean> valuesForHost = new java.util.HashMap<>();
    public boolean method_8355(class_1928.class_4313 a0) { return valuesForHost.getOrDefault(a0, a0.defaultForHost); }  // getBoolean: a rule never set reads the game's default
    /** Host side: sets a boolean rule, as /gamerule does. */
    public void setForHost(class_1928.class_4313 rule, boolean value) { valuesForHost.put(rule, value); }
    /** game type */
    public static class class_4313 {
        private final boolean defaultForHost;
        /** Host side: a boolean rule with the game's default value. */
        public class_4313(boolean defaultValue) { defaultForHost = defaultValue; }
    }
}
