// Stand-in for Fabric API's ScreenKeyboardEvents (net.fabricmc.fabric.api.client.screen.v1): one event per screen,
// fired after a key was pressed on that screen.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_437;

public final class ScreenKeyboardEvents {
    private static final Map<class_437, Event<AfterKeyPress>> AFTER_KEY_PRESS = Collections.synchronizedMap(new WeakHashMap<>());

    private ScreenKeyboardEvents() {
    }

    public static Event<AfterKeyPress> afterKeyPress(class_437 screen) {
        return AFTER_KEY_PRESS.computeIfAbsent(screen, s -> new Event<>(listeners -> (on, key, scancode, modifiers) -> {
            for (AfterKeyPress l : listeners) l.afterKeyPress(on, key, scancode, modifiers);
        }));
    }

    @FunctionalInterface
    public interface AfterKeyPress {
        void afterKeyPress(class_437 screen, int key, int scancode, int modifiers);
    }
}
