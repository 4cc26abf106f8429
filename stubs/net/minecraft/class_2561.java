// Stand-in for the game class class_2561 (text/Text): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** text/Text */
public interface class_2561 extends class_5348 {
    static class_5250 method_43470(String s) { return new class_5250(s); }  // literal
    static class_5250 method_43471(String key) { return new class_5250(class_5250.translatedForHost(key)); }  // translatable: reads as the client's language gives it
    static class_5250 method_43469(String key, Object... args) { return new class_5250(class_5250.translatedForHost(key, args)); }  // translatable
    static class_5250 method_43472(String key) { return new class_5250(class_304.keybindTextForHost(key)); }  // keybind: reads as the bound key's name
    static class_5250 method_43473() { return new class_5250(""); }  // empty
    default String getString() { return toString(); }
    default class_2583 method_10866() { return class_2583.field_24360; }
}
