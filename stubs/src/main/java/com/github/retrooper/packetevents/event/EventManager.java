// Stand-in for PacketEvents' event manager: hands each outgoing packet to the registered listeners.
package com.github.retrooper.packetevents.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventManager {
    private final List<PacketListenerCommon> listeners = new CopyOnWriteArrayList<>();

    public PacketListenerCommon registerListener(PacketListenerCommon listener) {
        listeners.add(listener);
        return listener;
    }

    public void unregisterListener(PacketListenerCommon listener) {
        listeners.remove(listener);
    }

    /**
     * Calls listeners in registration order, while PacketEvents orders them by priority.
     */
    public void callEvent(PacketSendEvent event) {
        listeners.forEach(listener -> listener.onPacketSend(event));
    }
}
