// Stand-in for the game class class_2540 (network/PacketByteBuf): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** network/PacketByteBuf */
public class class_2540 {
    protected final io.netty.buffer.ByteBuf buf;
    public class_2540(io.netty.buffer.ByteBuf b) { buf = b; }
    public class_2540() { this(io.netty.buffer.Unpooled.buffer()); }
    public io.netty.buffer.ByteBuf unwrap() { return buf; }
    public float readFloat() { return buf.readFloat(); }
    public double readDouble() { return buf.readDouble(); }
    public boolean readBoolean() { return buf.readBoolean(); }
    public long readLong() { return buf.readLong(); }
    public int readInt() { return buf.readInt(); }
    public byte readByte() { return buf.readByte(); }
    public short readUnsignedByte() { return buf.readUnsignedByte(); }
    public int readableBytes() { return buf.readableBytes(); }
    public class_2540 clear() { buf.clear(); return this; }
    public class_2540 writeInt(int v) { buf.writeInt(v); return this; }
    public class_2540 method_52940(double v) { buf.writeDouble(v); return this; }  // writeDouble
    public class_2540 method_52941(float v) { buf.writeFloat(v); return this; }  // writeFloat
    public class_2540 method_52964(boolean v) { buf.writeBoolean(v); return this; }  // writeBoolean
    public class_2540 method_52974(long v) { buf.writeLong(v); return this; }  // writeLong
    public class_2540 method_52997(int v) { buf.writeByte(v); return this; }  // writeByte
    public class_2540 method_52979(byte[] dst) { buf.readBytes(dst); return this; }  // readBytes
    public class_2540 method_10804(int v) { while ((v & ~0x7F) != 0) { buf.writeByte(v & 0x7F | 0x80); v >>>= 7; } buf.writeByte(v); return this; }  // writeVarInt
    /**
     * Unlike the game's buffer, which throws once a VarInt runs past five bytes, this stub keeps
     * reading while the high bit is set.
     */
    public int method_10816() { int v = 0, s = 0; byte b; do { b = buf.readByte(); v |= (b & 0x7F) << s; s += 7; } while ((b & 0x80) != 0); return v; }  // readVarInt
    public class_2540 method_10813(byte[] a) { method_10804(a.length); buf.writeBytes(a); return this; }  // writeByteArray
    public byte[] method_10795() { byte[] a = new byte[method_10816()]; buf.readBytes(a); return a; }  // readByteArray
    public class_2540 method_10814(String s) { return method_10813(s.getBytes(java.nio.charset.StandardCharsets.UTF_8)); }  // writeString
    /**
     * Unlike the game, which rejects strings over 32767 characters, this stub checks no length.
     */
    public String method_19772() { return new String(method_10795(), java.nio.charset.StandardCharsets.UTF_8); }  // readString
    public class_2540 method_10807(class_2338 p) { buf.writeLong(p.method_10063()); return this; }  // writeBlockPos
    public class_2338 method_10811() { return class_2338.method_10092(buf.readLong()); }  // readBlockPos
    public class_2540 method_10812(class_2960 id) { return method_10814(id.toString()); }  // writeIdentifier
    public class_2960 method_10810() { return class_2960.method_60654(method_19772()); }  // readIdentifier
    public class_2540 method_10789(long[] a) { method_10804(a.length); for (long l : a) buf.writeLong(l); return this; }  // writeLongArray
    /**
     * The game caps this length by the readable bytes; this stub allocates whatever length it
     * reads.
     */
    public long[] method_33134() { long[] a = new long[method_10816()]; for (int i = 0; i < a.length; i++) a[i] = buf.readLong(); return a; }  // readLongArray
}
