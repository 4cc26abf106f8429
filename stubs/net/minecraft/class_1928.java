// Stand-in for the game class class_1928 (world/GameRules): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/GameRules */
public class class_1928 {
    public class_1928() {  }
    public static final class_1928.class_4313 field_19390 = new class_1928.class_4313();  // DO_MOB_SPAWNING
    private final java.util.Map<class_1928.class_4313, Boolean> valuesForHost = new java.util.HashMap<>();
    public boolean method_8355(class_1928.class_4313 a0) { return valuesForHost.getOrDefault(a0, false); }  // getBoolean: a rule the host never set reads false
    /** Host side: sets a boolean rule, as /gamerule does. */
    public void setForHost(class_1928.class_4313 rule, boolean value) { valuesForHost.put(rule, value); }
    /** game type */
    public static class class_4313 {
        public class_4313() {  }
    }
}
