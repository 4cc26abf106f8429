// Stand-in for the game class class_3675 (client/util/InputUtil): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/util/InputUtil */
public class class_3675 {
    public class_3675() {  }
    public static final class_3675.class_306 field_16237 = new class_3675.class_306(class_3675.class_307.field_1668, -1);  // UNKNOWN_KEY
    public static class_3675.class_306 method_15981(java.lang.String a0) {  // fromTranslationKey: the key with this translation key, else the unknown key
        if (!a0.equals(field_16237.translationKeyForHost()))
            for (class_3675.class_307 type : class_3675.class_307.values())
                for (int code = 0; code <= 348; code++)  // GLFW's codes run up to 348
                    if (new class_3675.class_306(type, code).translationKeyForHost().equals(a0)) return new class_3675.class_306(type, code);
        return field_16237;
    }
    public static final java.util.Set<Integer> heldForHost = new java.util.HashSet<>();  // the keys held down now
    public static boolean method_15987(long a0, int a1) { return heldForHost.contains(a1); }  // isKeyPressed
    /** client/util/InputUtil.Key */
    public static class class_306 {
        private final class_3675.class_307 type; private final int code;
        public class_306(class_3675.class_307 type, int code) { this.type = type; this.code = code; }
        public class_306() { this(class_3675.class_307.field_1668, -1); }
        public class_3675.class_307 method_1442() { return type; }  // getCategory
        public int method_1444() { return code; }  // getCode
        /**
         * Host side: the key's translation key in the game's form: key.keyboard.a-z, 0-9, f1-f25 (GLFW codes 65-90, 48-57,
         * 290-314) and the named keys the bindings use; key.mouse.left, right, middle and key.mouse.N (button N, from 1)
         * for mouse buttons; key.keyboard.unknown for any other code.
         */
        public String translationKeyForHost() {
            if (type == class_3675.class_307.field_1672) return "key.mouse." + switch (code) { case 0 -> "left"; case 1 -> "right"; case 2 -> "middle"; default -> String.valueOf(code + 1); };
            String name = code >= 65 && code <= 90 || code >= 48 && code <= 57 ? String.valueOf((char) Character.toLowerCase(code))
                    : code >= 290 && code <= 314 ? "f" + (code - 289)
                    : switch (code) { case 32 -> "space"; case 340 -> "left.shift"; case 341 -> "left.control"; default -> "unknown"; };
            return "key.keyboard." + name;
        }
        /** Host side: the key's name as the client shows it: its translation key's text in the client's language, else the words after key.keyboard. or key.mouse., each capitalised ("K", "F6", "Left Shift"). */
        public String nameForHost() {
            String key = translationKeyForHost(), text = class_5250.translatedForHost(key);
            if (!text.equals(key)) return text;
            StringBuilder b = new StringBuilder();
            for (String word : key.replaceFirst("^key\\.(keyboard|mouse)\\.", "").split("\\."))
                b.append(b.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            return b.toString();
        }
    }
    /** client/util/InputUtil.Type */
    public enum class_307 {
        field_1668, field_1672;
    }
}
