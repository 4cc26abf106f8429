/*
 * Names of the face tricks: the expression codes that tasks pass to Eyes.выходка and that a Face
 * carries in trick. The sign of a code only says which eye leads, so the name ignores it. Codes
 * without a name here are still shown, by number.
 */
package net.jalvetra.friend.face;

/**
 * Выходки лица по номерам.
 */
public final class Trick {

    private Trick() {
    }

    /** Имена по номеру выходки; 1–4 — шалости лупоглазыча, остальные — лица Бори. */
    private static final String[] ИМЕНА = {
            "спокойное",
            "косится",
            "закатил глаза",
            "прищур",
            "удивление",
            "испуг",
            "восторг",
            "грусть",
            "тревога",
            "радость",
            "храбрится",
            "задумался",
            "сердится",
            "сонный",
            "мокрый",
            "настороже",
            "опаска",
            "охота",
    };

    /** Имя выходки {@code лицо}; знак не важен. */
    public static String имя(int лицо) {
        int номер = Math.abs(лицо);
        return номер >= 0 && номер < ИМЕНА.length ? ИМЕНА[номер] : "выходка " + номер;
    }
}
