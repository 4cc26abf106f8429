// Stand-in for the game class class_2558 (text/ClickEvent): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** text/ClickEvent */
public class class_2558 {
    public class_2558() {  }
    public class_2558(class_2558.class_2559 a0, String a1) {  }
    /** text/ClickEvent.Action */
    public enum class_2559 {
        field_11750;
    }
}
