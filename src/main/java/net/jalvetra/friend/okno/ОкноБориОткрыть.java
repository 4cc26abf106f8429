/*
 * An empty request from client to server asking to open Borya's window; it has no fields, and the
 * receiver in ОкноБориСервер answers it by calling open on the server thread.
 */
package net.jalvetra.friend.okno;

import net.jalvetra.friend.McFriend;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Клиент просит открыть окно Бори. Сервер ищет её и открывает. */
public record ОкноБориОткрыть() implements class_8710 {

    public static final class_8710.class_9154<ОкноБориОткрыть> TYPE =
            new class_8710.class_9154<>(McFriend.id("borya_window_open"));

    public static final class_9139<class_9129, ОкноБориОткрыть> CODEC =
            class_9139.method_56431(new ОкноБориОткрыть());

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
