/*
 * Network payload with the id "wheel_show" that opens an answer wheel: a question, a flat list of
 * choices each tagged with a "/"-separated folder path, and a кровать mark that WheelPick echoes
 * back. Folders are not sent as a tree. вПапке rebuilds one level at a time from the paths,
 * turning deeper choices into folder entries whose id is ПАПКА plus the path, and имяПапки and
 * выше supply the name and parent for navigation.
 */
package net.jalvetra.friend.wheel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Открыть колесо с ответами на вопрос; {@code кровать} — метка этого открытия, её же несёт {@link WheelPick}. */
public record WheelShow(String вопрос, List<WheelChoice> ответы, long кровать) implements class_8710 {

    /** один ответ колеса; {@code папка} — путь папки через «/», в которой он показывается, пустое — корень. */
    public record WheelChoice(String id, String текст, boolean можно, String почему, String папка) {

        public WheelChoice(String id, String текст, boolean можно, String почему) {
            this(id, текст, можно, почему, "");
        }

        /** позиция ведёт в под-папку, а не является ответом. */
        public boolean папкаЛи() {
            // Folder entries from вПапке are told apart only by this id prefix, so any id starting
            // with ПАПКА is treated as a folder.
            return id.startsWith(ПАПКА);
        }

        /** путь папки, в которую ведёт позиция. */
        public String открывает() {
            return id.substring(ПАПКА.length());
        }
    }

    /** приставка {@code id} у позиций-папок. */
    public static final String ПАПКА = "папка:";

    /** ответы одной папки и по одной позиции на каждую её прямую под-папку, собранной из путей более глубоких ответов. */
    public static List<WheelChoice> вПапке(List<WheelChoice> все, String папка) {
        List<WheelChoice> круг = new ArrayList<>();
        Set<String> уже = new HashSet<>();
        // The trailing slash makes the prefix test match whole segments: for folder "a", the path
        // "ab" is outside it but "a/b" is inside. The root uses an empty prefix, so every path
        // matches.
        String начало = папка.isEmpty() ? "" : папка + "/";
        for (WheelChoice о : все) {
            if (о.папка().equals(папка)) {
                круг.add(о);
                continue;
            }
            if (!о.папка().startsWith(начало) || о.папка().length() == начало.length()) continue;
            // Cuts the path just after the first segment below the current folder. Example: in
            // folder "a", a choice in "a/b/c" gives конец 3 and путь "a/b", shown as text "b" with
            // id "папка:a/b".
            int конец = о.папка().indexOf('/', начало.length());
            String путь = конец < 0 ? о.папка() : о.папка().substring(0, конец);
            // The set keeps one entry per direct subfolder, however many choices lie under it,
            // placed where its first choice appeared.
            if (уже.add(путь))
                круг.add(new WheelChoice(ПАПКА + путь, путь.substring(начало.length()), true, "", папка));
        }
        return круг;
    }

    /** последний сегмент пути папки. */
    public static String имяПапки(String папка) {
        return папка.substring(папка.lastIndexOf('/') + 1);
    }

    /** путь папки уровнем выше; для корневой — пустой. */
    public static String выше(String папка) {
        int i = папка.lastIndexOf('/');
        return i < 0 ? "" : папка.substring(0, i);
    }

    public static final class_8710.class_9154<WheelShow> TYPE = new class_8710.class_9154<>(McFriend.id("wheel_show"));
    public static final class_9139<class_2540, WheelShow> CODEC = class_8710.method_56484(
            (value, buf) -> value.write(buf), buf -> read(buf));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    private void write(class_2540 buf) {
        buf.method_10814(вопрос);
        // The count goes ahead of the choices so read knows how many five-field entries to
        // consume; read mirrors this exact order.
        buf.method_10804(ответы.size());
        for (WheelChoice о : ответы) {
            buf.method_10814(о.id());
            buf.method_10814(о.текст());
            buf.method_52964(о.можно());
            buf.method_10814(о.почему());
            buf.method_10814(о.папка());
        }
        buf.method_52974(кровать);
    }

    private static WheelShow read(class_2540 buf) {
        String question = buf.method_19772();
        int n = buf.method_10816();
        List<WheelChoice> answers = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            answers.add(new WheelChoice(buf.method_19772(), buf.method_19772(), buf.readBoolean(), buf.method_19772(),
                    buf.method_19772()));
        }
        return new WheelShow(question, answers, buf.readLong());
    }
}
