// Stand-in for the game class class_3448 (stat/StatType): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** stat/StatType */
public class class_3448<T> {
    public class_3448() {  }
    public class_3445<T> method_14956(T v) { return new class_3445<>(); }  // getOrCreateStat
}
