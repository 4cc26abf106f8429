// Stand-in for the game class class_3612 (fluid/Fluids): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** fluid/Fluids */
public class class_3612 {
    public class_3612() {  }
    public static final class_3609 field_15910 = new class_3609();  // WATER
    public static final class_3609 field_15906 = new class_3609();  // EMPTY
    public static final class_3609 field_15908 = new class_3609();  // LAVA (host side: the lava block's fluid)
    static { field_15910.tagForHost = class_3486.field_15517; field_15908.tagForHost = class_3486.field_15518; }
}
