// Stand-in for PacketEvents' connected user.
package com.github.retrooper.packetevents.protocol.player;

public class User {
    private final ClientVersion clientVersion;

    public User(ClientVersion clientVersion) {
        this.clientVersion = clientVersion;
    }

    public ClientVersion getClientVersion() {
        return clientVersion;
    }
}
