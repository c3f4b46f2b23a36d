// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.network.protocol;

/** The direction packets travel. */
public enum PacketFlow {
    SERVERBOUND, CLIENTBOUND;

    public PacketFlow getOpposite() {
        return this == CLIENTBOUND ? SERVERBOUND : CLIENTBOUND;
    }
}
