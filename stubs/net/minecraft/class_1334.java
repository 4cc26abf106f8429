// Stand-in for the game class class_1334 (entity/ai/control/JumpControl): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/ai/control/JumpControl */
public class class_1334 {
    public class_1334() {  }
    public class_1334(class_1308 a0) {  }
    public boolean field_6365;  // active
    public void method_6233() { }  // setActive
}
