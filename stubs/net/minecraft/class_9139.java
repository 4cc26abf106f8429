// Stand-in for the game class class_9139 (network/codec/PacketCodec): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** network/codec/PacketCodec */
public interface class_9139<B, V> extends class_9141<B, V>, class_9142<B, V> {
    static <B, V> class_9139<B, V> method_56431(V v) { return new class_9139<B, V>() { public V decode(B b) { return v; } public void encode(B b, V x) { } }; }  // unit
    static <B, V> class_9139<B, V> method_56438(class_9143<B, V> enc, class_9141<B, V> dec) { return new class_9139<B, V>() { public V decode(B b) { return dec.decode(b); } public void encode(B b, V v) { enc.encode(v, b); } }; }  // of
    static <B, V> class_9139<B, V> method_56437(class_9142<B, V> enc, class_9141<B, V> dec) { return new class_9139<B, V>() { public V decode(B b) { return dec.decode(b); } public void encode(B b, V v) { enc.encode(b, v); } }; }  // ofStatic
}
