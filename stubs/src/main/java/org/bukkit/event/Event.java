// Stand-in for a Bukkit event, dispatched as Paper does from callEvent.
package org.bukkit.event;

import org.bukkit.Bukkit;

public abstract class Event {
    /** Returns false when a listener cancelled the event. */
    public boolean callEvent() {
        // Any thread works here; Bukkit throws for synchronous events off the main thread.
        Bukkit.getPluginManager().callEvent(this);
        return !(this instanceof Cancellable cancellable) || !cancellable.isCancelled();
    }
}
