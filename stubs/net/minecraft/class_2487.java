// Stand-in for the game class class_2487 (nbt/NbtCompound): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** nbt/NbtCompound */
public class class_2487 implements class_2520 {
    public class_2487() {  }
    private final java.util.LinkedHashMap<String, Object> map = new java.util.LinkedHashMap<>();
    /** Host side: the NBT tag id of a value held here. */
    static byte typeOf(Object v) { return (byte) (v instanceof class_2520 e ? e.method_10711() : v instanceof Byte ? 1 : v instanceof Boolean ? 1 : v instanceof Short ? 2 : v instanceof Integer ? 3 : v instanceof Long ? 4 : v instanceof Float ? 5 : v instanceof Double ? 6 : v instanceof byte[] ? 7 : v instanceof String ? 8 : v instanceof int[] ? 11 : v instanceof long[] ? 12 : 0); }
    private Number num(String k) { Object v = map.get(k); return v instanceof Number n ? n : v instanceof Boolean b ? (b ? 1 : 0) : v instanceof class_2497 i ? i.method_10701() : 0; }
    public byte method_10711() { return 10; }
    /** Host side: the entries as they are held, plain values or tags, in the order they were put. */
    java.util.Map<String, Object> entriesForHost() { return java.util.Collections.unmodifiableMap(map); }
    public java.util.Set<String> method_10541() { return map.keySet(); }  // getKeys
    public boolean method_10545(String k) { return map.containsKey(k); }  // contains
    public boolean method_10573(String k, int t) { Object v = map.get(k); if (v == null) return false; byte ty = typeOf(v); return ty == t || t == 99 && ty >= 1 && ty <= 6; }  // contains
    public boolean method_33133() { return map.isEmpty(); }  // isEmpty
    public void method_10569(String k, int v) { map.put(k, v); }  // putInt
    public void method_10544(String k, long v) { map.put(k, v); }  // putLong
    public void method_10548(String k, float v) { map.put(k, v); }  // putFloat
    public void method_10549(String k, double v) { map.put(k, v); }  // putDouble
    public void method_10556(String k, boolean v) { map.put(k, (byte) (v ? 1 : 0)); }  // putBoolean
    public void method_10567(String k, byte v) { map.put(k, v); }  // putByte
    public void method_10582(String k, String v) { map.put(k, v); }  // putString
    /**
     * Stores a copy of the array, as the next two setters also do; the game's tag keeps the
     * caller's array, so later changes to it show through there.
     */
    public void method_10539(String k, int[] v) { map.put(k, v.clone()); }  // putIntArray
    public void method_10564(String k, long[] v) { map.put(k, v.clone()); }  // putLongArray
    public void method_10570(String k, byte[] v) { map.put(k, v.clone()); }  // putByteArray
    public void method_25927(String k, java.util.UUID u) { map.put(k, new int[]{(int) (u.getMostSignificantBits() >> 32), (int) u.getMostSignificantBits(), (int) (u.getLeastSignificantBits() >> 32), (int) u.getLeastSignificantBits()}); }  // putUuid
    /**
     * Returns null when the previous value was put by a typed setter, since those are held raw;
     * the game returns that previous tag.
     */
    public class_2520 method_10566(String k, class_2520 v) { Object o = map.put(k, v); return o instanceof class_2520 e ? e : null; }  // put
    public int method_10550(String k) { return num(k).intValue(); }  // getInt
    public long method_10537(String k) { return num(k).longValue(); }  // getLong
    public float method_10583(String k) { return num(k).floatValue(); }  // getFloat
    public double method_10574(String k) { return num(k).doubleValue(); }  // getDouble
    public byte method_10571(String k) { return num(k).byteValue(); }  // getByte
    public short method_10568(String k) { return num(k).shortValue(); }  // getShort
    public boolean method_10577(String k) { return num(k).intValue() != 0; }  // getBoolean
    public String method_10558(String k) { Object v = map.get(k); return v instanceof String s ? s : v instanceof class_2519 s ? s.method_10714() : ""; }  // getString
    public int[] method_10561(String k) { return map.get(k) instanceof int[] a ? a : map.get(k) instanceof class_2495 a ? a.method_10588() : new int[0]; }  // getIntArray
    public long[] method_10565(String k) { return map.get(k) instanceof long[] a ? a : map.get(k) instanceof class_2501 a ? a.method_10615() : new long[0]; }  // getLongArray
    public byte[] method_10547(String k) { return map.get(k) instanceof byte[] a ? a : new byte[0]; }  // getByteArray
    public class_2487 method_10562(String k) { return map.get(k) instanceof class_2487 c ? c : new class_2487(); }  // getCompound
    public class_2499 method_10554(String k, int t) { if (map.get(k) instanceof class_2499 l && (l.isEmpty() || l.get(0).method_10711() == t)) return l; return new class_2499(); }  // getList
    public class_2520 method_10580(String k) { Object v = map.get(k); return v instanceof class_2520 e ? e : null; }
    public void method_10551(String k) { map.remove(k); }
    public boolean method_25928(String k) { return map.get(k) instanceof int[] a && a.length == 4; }  // containsUuid
    /**
     * Gives null for a missing or wrong-length value, where the game throws instead.
     */
    public java.util.UUID method_25926(String k) { int[] a = method_10561(k); return a.length != 4 ? null : new java.util.UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL); }  // getUuid
    /**
     * Raw arrays are shared between the original and the copy, while the game's copy clones them.
     */
    public class_2487 method_10553() { class_2487 c = new class_2487(); map.forEach((k, v) -> c.map.put(k, v instanceof class_2520 e ? e.method_10707() : v)); return c; }  // copy
    public class_2520 method_10707() { return method_10553(); }
    /**
     * Prints Java map form such as {a=1}, not the game's SNBT text.
     */
    @Override public String toString() { return map.toString(); }
}
