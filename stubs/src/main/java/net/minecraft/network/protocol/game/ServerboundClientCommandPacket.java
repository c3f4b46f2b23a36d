// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** A client request such as respawning. */
public class ServerboundClientCommandPacket implements Packet<Object> {
    private final Action action;

    public ServerboundClientCommandPacket(Action action) {
        this.action = action;
    }

    public Action getAction() {
        return action;
    }

    public enum Action {
        PERFORM_RESPAWN, REQUEST_STATS
    }
}
