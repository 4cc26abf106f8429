// Stand-in for the game class class_2960 (util/Identifier): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** util/Identifier */
public class class_2960 {
    private final String ns, path;
    private class_2960(String ns, String path) { this.ns = ns; this.path = path; }
    public static class_2960 method_60655(String ns, String path) { return new class_2960(ns, path); }  // of
    public static class_2960 method_60656(String path) { return new class_2960("minecraft", path); }  // ofVanilla
    public static class_2960 method_60654(String id) { int i = id.indexOf(':'); return i < 0 ? method_60656(id) : new class_2960(id.substring(0, i), id.substring(i + 1)); }  // of
    public static class_2960 method_12829(String id) { return id == null || !id.matches("([a-z0-9_.-]+:)?[a-z0-9_./-]+") ? null : method_60654(id); }  // tryParse
    public String method_12832() { return path; }  // getPath
    public String method_12836() { return ns; }  // getNamespace
    public String method_42094() { return ns + "." + path; }
    @Override public boolean equals(Object o) { return o instanceof class_2960 i && i.ns.equals(ns) && i.path.equals(path); }
    @Override public int hashCode() { return 31 * ns.hashCode() + path.hashCode(); }
    @Override public String toString() { return ns + ":" + path; }
}
