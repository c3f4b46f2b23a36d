// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.server.network;

import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.network.Connection;
import net.minecraft.network.DisconnectionDetails;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import net.minecraft.network.protocol.game.ServerboundClientCommandPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.PositionMoveRotation;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.phys.Vec3;

/** The server's end of a player's play connection: acts on what the player's client sends. */
public class ServerGamePacketListenerImpl extends ServerCommonPacketListenerImpl {
    public ServerPlayer player;
    private boolean clientLoaded = true;
    private Vec3 lastGoodPosition = Vec3.ZERO;

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player,
            CommonListenerCookie cookie) {
        super(server, connection, cookie);
        this.player = player;
        player.connection = this;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    /** The player's own update, as a client's movement packets would drive it. */
    @Override
    public void tick() {
        player.doTick();
    }

    public boolean hasClientLoaded() {
        return clientLoaded;
    }

    public void markClientUnloadedAfterDeath() {
        clientLoaded = false;
    }

    /** Takes the player's current position as the last one the server accepted. */
    public void resetPosition() {
        lastGoodPosition = player.position();
    }

    /** Moves the player; coordinates named in {@code relatives} are offsets from where it is. */
    public void teleport(PositionMoveRotation pos, Set<Relative> relatives) {
        Vec3 p = pos.position();
        double x = relatives.contains(Relative.X) ? player.getX() + p.x : p.x;
        double y = relatives.contains(Relative.Y) ? player.getY() + p.y : p.y;
        double z = relatives.contains(Relative.Z) ? player.getZ() + p.z : p.z;
        float yRot = relatives.contains(Relative.Y_ROT) ? player.getYRot() + pos.yRot() : pos.yRot();
        float xRot = relatives.contains(Relative.X_ROT) ? player.getXRot() + pos.xRot() : pos.xRot();
        player.snapTo(x, y, z, yRot, xRot);
        resetPosition();
    }

    @Override
    public void handlePacket(Packet<?> packet) {
        switch (packet) {
            case ServerboundCustomPayloadPacket p -> ServerPlayNetworking.receive(this, p);
            case ServerboundChatCommandPacket p -> handleChatCommand(p);
            case ServerboundClientCommandPacket p -> handleClientCommand(p);
            case ServerboundPlayerActionPacket p -> handlePlayerAction(p);
            default -> {
            }
        }
    }

    public void handleChatCommand(ServerboundChatCommandPacket packet) {
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), packet.command());
    }

    /** A respawn request brings a dead player back at full health (or ends the credits). */
    public void handleClientCommand(ServerboundClientCommandPacket packet) {
        if (packet.getAction() != ServerboundClientCommandPacket.Action.PERFORM_RESPAWN) return;
        if (player.wonGame) {
            player.wonGame = false;
        } else if (player.isDeadOrDying()) {
            player.setHealth(player.getMaxHealth());
            player.deathTime = 0;
            player.unsetRemoved();
        }
        clientLoaded = true;
    }

    /** Digging goes to the player's game mode; the stand-in has no spear stab or item drop here. */
    public void handlePlayerAction(ServerboundPlayerActionPacket packet) {
        switch (packet.getAction()) {
            case START_DESTROY_BLOCK, ABORT_DESTROY_BLOCK, STOP_DESTROY_BLOCK -> {
                player.resetLastActionTime();
                player.gameMode.handleBlockBreakAction(packet.getPos(), packet.getAction(), packet.getDirection(),
                        player.level().getMaxY(), 0);
            }
            default -> {
            }
        }
    }

    /** The player left: the others are told and it is taken off the server. */
    @Override
    public void onDisconnect(DisconnectionDetails details) {
        super.onDisconnect(details);
        if (!server.getPlayerList().getPlayers().contains(player)) return;
        server.getPlayerList().broadcastSystemMessage(Component.translatable("multiplayer.player.left",
                player.getDisplayName()).withStyle(ChatFormatting.YELLOW), false);
        server.getPlayerList().remove(player);
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(this, server);
    }
}
