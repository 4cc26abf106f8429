// Stand-in for Fabric API's Event (net.fabricmc.fabric.api.event): register adds a listener; the invoker
// calls every listener in the order registered, combining their results as each event's factory says.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class Event<T> {
    // Copy-on-write: a listener may register another one while the event runs.
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final T invoker;

    /** invokerFactory gets the live listener list and returns the invoker that runs over it. */
    public Event(Function<List<T>, T> invokerFactory) {
        this.invoker = invokerFactory.apply(listeners);
    }

    public void register(T listener) {
        listeners.add(Objects.requireNonNull(listener, "listener"));
    }

    public T invoker() {
        return invoker;
    }
}
