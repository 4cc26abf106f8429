// Stand-in for the game class class_5218 (util/WorldSavePath): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** util/WorldSavePath */
public class class_5218 {
    public static final class_5218 field_24188 = new class_5218(".");  // ROOT
    private String name = "";
    public class_5218(String n) { name = n; }
    public String name() { return name; }
}
