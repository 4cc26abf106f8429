// Stand-in for the game class class_3138 (server/command/SummonCommand): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** server/command/SummonCommand */
public class class_3138 {
    public class_3138() {  }
    public static class_1297 method_48758(class_2168 a0, class_6880.class_6883 a1, class_243 a2, class_2487 a3, boolean a4) throws com.mojang.brigadier.exceptions.CommandSyntaxException {  // summon
        class_1297 e = a1.comp_349() instanceof class_1299<?> t ? t.method_5883(a0.method_9225()) : null;
        if (e == null) throw new com.mojang.brigadier.exceptions.CommandSyntaxException("Unable to summon entity");
        e.method_5808(a2.field_1352, a2.field_1351, a2.field_1350, e.method_36454(), e.method_36455());
        a0.method_9225().method_8649(e);
        return e;
    }
}
