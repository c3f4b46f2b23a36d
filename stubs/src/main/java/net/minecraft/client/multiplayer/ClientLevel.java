// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

/** The client's world: a view showing the same blocks, entities and time as the server's level. */
public class ClientLevel extends Level {
    public ClientLevel(Level shown) {
        super(shown, true);
    }
}
