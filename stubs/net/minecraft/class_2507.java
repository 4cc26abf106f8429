// Stand-in for the game class class_2507 (nbt/NbtIo): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** nbt/NbtIo */
public class class_2507 {
    public class_2507() {  }
    /** writeCompressed: the compound in NBT's binary form, gzip'd, as the game's .nbt files are: the root compound (tag 10) under an empty name. */
    public static void method_30614(class_2487 a0, java.nio.file.Path a1) throws java.io.IOException {
        try (java.io.DataOutputStream out = new java.io.DataOutputStream(new java.io.BufferedOutputStream(new java.util.zip.GZIPOutputStream(java.nio.file.Files.newOutputStream(a1))))) {
            out.writeByte(10);
            out.writeUTF("");
            payloadForHost(out, a0);
        }
    }
    /** Host side: a value's payload in NBT's binary form: big-endian numbers, strings and names in modified UTF-8, a compound's entries as (tag id, name, payload) closed by tag 0, a list as its element tag id, size and payloads, an array as its length and elements. */
    private static void payloadForHost(java.io.DataOutput out, Object v) throws java.io.IOException {
        if (v instanceof class_2487 c) {
            for (var e : c.entriesForHost().entrySet()) {
                byte t = class_2487.typeOf(e.getValue());
                if (t == 0) continue;
                out.writeByte(t);
                out.writeUTF(e.getKey());
                payloadForHost(out, e.getValue());
            }
            out.writeByte(0);
        } else if (v instanceof class_2499 l) {
            out.writeByte(l.isEmpty() ? 0 : l.get(0).method_10711());
            out.writeInt(l.size());
            for (class_2520 e : l) payloadForHost(out, e);
        } else if (v instanceof class_2497 i) out.writeInt(i.method_10701());
        else if (v instanceof class_2519 s) out.writeUTF(s.method_10714());
        else if (v instanceof class_2495 a) payloadForHost(out, a.method_10588());
        else if (v instanceof class_2501 a) payloadForHost(out, a.method_10615());
        else if (v instanceof Byte b) out.writeByte(b);
        else if (v instanceof Boolean b) out.writeByte(b ? 1 : 0);
        else if (v instanceof Short s) out.writeShort(s);
        else if (v instanceof Integer i) out.writeInt(i);
        else if (v instanceof Long n) out.writeLong(n);
        else if (v instanceof Float f) out.writeFloat(f);
        else if (v instanceof Double d) out.writeDouble(d);
        else if (v instanceof String s) out.writeUTF(s);
        else if (v instanceof byte[] a) { out.writeInt(a.length); out.write(a); }
        else if (v instanceof int[] a) { out.writeInt(a.length); for (int x : a) out.writeInt(x); }
        else if (v instanceof long[] a) { out.writeInt(a.length); for (long x : a) out.writeLong(x); }
    }
}
