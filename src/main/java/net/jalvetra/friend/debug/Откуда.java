/*
 * Builds a short "where was this called" label for ActionLog from the two nearest stack frames.
 * Frames from listed helper classes, from methods named наШаг and from one extra class given by
 * the caller are skipped.
 */
package net.jalvetra.friend.debug;

import java.util.Set;
import java.util.stream.Collectors;

/**
 * Находит место вызова для {@link ActionLog}: два ближайших кадра стека,
 * минуя служебные классы и методы.
 */
public final class Откуда {

    private Откуда() {
    }

    private static final Set<String> МИМО = Set.of(
            "net.jalvetra.friend.debug.Откуда",
            "net.jalvetra.friend.talk.Bubble",
            "net.jalvetra.friend.talk.Remark",
            "net.jalvetra.friend.face.Eyes",
            "net.jalvetra.friend.task.Gaze"
    );

    /** Пропускаются по имени метода. */
    private static final Set<String> МИМО_МЕТОДЫ = Set.of("наШаг");

    private static final StackWalker ХОДОК = StackWalker.getInstance();

    public static String где() {
        return где(Откуда.class);
    }

    /**
     * Returns null when ActionLog is not writing, so callers must allow for null. Otherwise it
     * gives innermost-first frames, such as "A.java:42 run ← B.java:10 go". This is shorter, or
     * empty, when too few frames are left.
     */
    public static String где(Class<?> мимо) {
        if (!ActionLog.пишет()) return null;
        String ещё = мимо.getName();
        return ХОДОК.walk(кадры -> кадры
                        .filter(к -> !МИМО.contains(к.getClassName())
                                && !МИМО_МЕТОДЫ.contains(к.getMethodName())
                                && !к.getClassName().equals(ещё))
                        .limit(2)
                        .map(к -> файл(к.getClassName()) + ":" + к.getLineNumber() + " " + к.getMethodName())
                        .collect(Collectors.joining(" ← ")));
    }

    private static String файл(String класс) {
        String имя = класс.substring(класс.lastIndexOf('.') + 1);
        int вложен = имя.indexOf('$');
        // "a.b.C$Inner" becomes "C.java". A name starting with $ is kept whole.
        return (вложен > 0 ? имя.substring(0, вложен) : имя) + ".java";
    }
}
