// Stand-in for Bukkit's registered listener: one listener for one event class at one priority.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class RegisteredListener {
    final Class<? extends Event> type;
    final EventPriority priority;
    private final Listener listener;
    private final EventExecutor executor;

    RegisteredListener(Class<? extends Event> type, Listener listener, EventPriority priority, EventExecutor executor) {
        this.type = type;
        this.listener = listener;
        this.priority = priority;
        this.executor = executor;
    }

    public void callEvent(Event event) {
        executor.execute(listener, event);
    }
}
