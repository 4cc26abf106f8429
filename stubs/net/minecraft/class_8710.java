// Stand-in for the game class class_8710 (network/packet/CustomPayload): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** network/packet/CustomPayload */
public interface class_8710 {
    class_8710.class_9154<? extends class_8710> method_56479();  // getId
    static <B, T extends class_8710> class_9139<B, T> method_56484(class_9143<B, T> enc, class_9141<B, T> dec) { return class_9139.method_56438(enc, dec); }  // codecOf
    /** network/packet/CustomPayload.Id */
    public static class class_9154<T extends class_8710> {
        private final class_2960 id;
        public class_9154(class_2960 id) { this.id = id; }
        public class_2960 comp_2242() { return id; }  // id
    }
}
