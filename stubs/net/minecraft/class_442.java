// Stand-in for the game class class_442 (client/gui/screen/TitleScreen): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/gui/screen/TitleScreen */
public class class_442 extends class_437 {
    public class_442() {  }
}
