// Stand-in for PacketEvents' client versions: a few releases by protocol number.
package com.github.retrooper.packetevents.protocol.player;

public enum ClientVersion {
    /**
     * Lists only four releases here, while PacketEvents lists every supported one.
     */
    V_1_8(47), V_1_20_3(765), V_1_20_5(766), V_1_21(767),
    UNKNOWN(-1), HIGHER_THAN_SUPPORTED_VERSIONS(Integer.MAX_VALUE);

    private final int protocolVersion;

    ClientVersion(int protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public boolean isOlderThan(ClientVersion other) {
        return protocolVersion < other.protocolVersion;
    }

    public static ClientVersion getById(int protocolVersion) {
        for (ClientVersion version : values()) {
            if (version.protocolVersion == protocolVersion) return version;
        }
        return protocolVersion > V_1_21.protocolVersion ? HIGHER_THAN_SUPPORTED_VERSIONS : UNKNOWN;
    }
}
