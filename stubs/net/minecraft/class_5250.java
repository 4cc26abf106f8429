// Stand-in for the game class class_5250 (text/MutableText): only what the mod calls, for compiling and running without the game; translatable texts read as the client shows them, from the ru_ru lang files on the class path.
package net.minecraft;

/** text/MutableText */
public class class_5250 implements class_2561 {
    private final StringBuilder text = new StringBuilder();
    private class_2583 style = class_2583.field_24360;
    public class_5250(String s) { text.append(s); }
    public class_5250 method_10852(class_2561 t) { text.append(t == null ? "" : t.getString()); return this; }  // append
    public class_5250 method_27693(String s) { text.append(s); return this; }  // append
    public class_5250 method_27692(class_124 f) { return this; }  // formatted
    public class_5250 method_27694(java.util.function.UnaryOperator<class_2583> f) { style = f.apply(style); return this; }  // styled
    public class_5250 method_10862(class_2583 s) { style = s; return this; }
    public class_2583 method_10866() { return style; }
    public String getString() { return text.toString(); }
    @Override public String toString() { return text.toString(); }

    /** Host side: a translatable text as the game's client shows it: the key's text in the client's language (else the key), its %s and %n$s filled with the arguments, %% a percent sign; a text whose placeholders don't fit its arguments reads as it stands. */
    static String translatedForHost(String key, Object... args) {
        String format = LanguageForHost.TEXTS.getOrDefault(key, key);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)").matcher(format);
        StringBuilder b = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String put;
            if (m.group(2).equals("%") && m.group(1) == null) put = "%";
            else if (!m.group(2).equals("s")) return format;
            else {
                int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                if (i < 0 || i >= args.length) return format;
                put = args[i] instanceof class_2561 t ? t.getString() : String.valueOf(args[i]);
            }
            m.appendReplacement(b, java.util.regex.Matcher.quoteReplacement(put));
        }
        return m.appendTail(b).toString();
    }

    /** Host side: the client's language, the one the mod speaks: every assets/<namespace>/lang/ru_ru.json on the class path. */
    private static final class LanguageForHost {
        static final java.util.Map<String, String> TEXTS = new java.util.HashMap<>();
        static {
            try {
                for (java.net.URL assets : java.util.Collections.list(class_5250.class.getClassLoader().getResources("assets"))) {
                    java.net.URI uri = assets.toURI();
                    if (uri.getScheme().equals("jar")) {
                        try (java.nio.file.FileSystem jar = java.nio.file.FileSystems.newFileSystem(uri, java.util.Map.of())) { read(jar.getPath("assets")); }
                    } else read(java.nio.file.Path.of(uri));
                }
            } catch (java.io.IOException | java.net.URISyntaxException e) {
                throw new IllegalStateException("the lang files on the class path", e);
            }
        }
        private static void read(java.nio.file.Path assets) throws java.io.IOException {
            try (java.util.stream.Stream<java.nio.file.Path> namespaces = java.nio.file.Files.list(assets)) {
                for (java.nio.file.Path lang : namespaces.map(n -> n.resolve("lang/ru_ru.json")).filter(java.nio.file.Files::isRegularFile).toList()) {
                    try (java.io.Reader r = java.nio.file.Files.newBufferedReader(lang)) {
                        com.google.gson.JsonParser.parseReader(r).getAsJsonObject().entrySet().forEach(e -> TEXTS.put(e.getKey(), e.getValue().getAsString()));
                    }
                }
            }
        }
    }
}
