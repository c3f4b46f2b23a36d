// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.client.multiplayer;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

/** The client's command source: parses the server's tree for suggestions, and runs client commands. */
public class ClientSuggestionProvider implements FabricClientCommandSource {
    private final ClientPacketListener connection;
    private final Minecraft minecraft;

    public ClientSuggestionProvider(ClientPacketListener connection, Minecraft minecraft) {
        this.connection = connection;
        this.minecraft = minecraft;
    }

    @Override
    public void sendFeedback(Component message) {
        ClientPacketListener.showChat(message);
    }

    @Override
    public void sendError(Component message) {
        // Errors print uncoloured here, while Fabric's client command source shows them in red.
        ClientPacketListener.showChat(message);
    }

    @Override
    public Minecraft getClient() {
        return minecraft;
    }

    @Override
    public LocalPlayer getPlayer() {
        return minecraft.player;
    }

    @Override
    public ClientLevel getWorld() {
        return minecraft.level;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }
}
