// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.server.players;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The players on the server, their saved data (one text file per player, world/playerdata/ID.json) and the operators. */
public class PlayerList {
    private static final Logger LOGGER = LoggerFactory.getLogger("PlayerList");
    private final MinecraftServer server;
    private final Path playerDir;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    /**
     * Operators are kept only in memory, with no permission level; the game keeps them with their
     * levels in ops.json, which survives a restart.
     */
    private final Set<UUID> ops = ConcurrentHashMap.newKeySet();

    public PlayerList(MinecraftServer server, Path playerDir) {
        this.server = server;
        this.playerDir = playerDir;
    }

    /** Makes the player's game listener, loads its saved data, puts it in its level and tells everyone. */
    public void placeNewPlayer(Connection connection, ServerPlayer player, CommonListenerCookie cookie) {
        ServerGamePacketListenerImpl listener = new ServerGamePacketListenerImpl(this.server, connection, player, cookie);
        Optional<CompoundTag> saved = loadPlayerData(player.nameAndId());
        ServerLevel level = player.level();
        if (saved.isPresent()) {
            player.load(TagValueInput.create(ProblemReporter.DISCARDING, player.registryAccess(), saved.get()));
        } else {
            player.snapTo(0.5, level.getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0.5, 0.0F, 0.0F);
        }
        server.services().nameToIdCache().add(player.nameAndId());
        players.add(player);
        level.addNewPlayer(player);
        // Everyone learns of the new player; the new player learns of everyone.
        broadcastAll(ClientboundPlayerInfoUpdatePacket.createPlayerInitializing(List.of(player)));
        listener.send(ClientboundPlayerInfoUpdatePacket.createPlayerInitializing(players));
        broadcastSystemMessage(Component.translatable("multiplayer.player.joined", player.getDisplayName())
                .withStyle(ChatFormatting.YELLOW), false);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(listener, listener::send, server);
        server.getCommands().sendCommands(player);
    }

    /** Saves the player and takes it out of its level and the list. */
    public void remove(ServerPlayer player) {
        save(player);
        player.level().removePlayerImmediately(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
        broadcastAll(new ClientboundPlayerInfoRemovePacket(List.of(player.getUUID())));
    }

    public void save(ServerPlayer player) {
        try {
            TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, player.registryAccess());
            player.saveWithoutId(output);
            Files.createDirectories(playerDir);
            // The tag is written in its text form; the game instead writes compressed binary NBT
            // to a .dat file named by the id.
            Files.writeString(playerDir.resolve(player.getUUID() + ".json"), output.buildResult().toString());
        } catch (IOException e) {
            LOGGER.warn("Failed to save player data for {}", player.getGameProfile().name(), e);
        }
    }

    public void saveAll() {
        for (ServerPlayer p : players) save(p);
    }

    /** The data saved when the player last left, if any. */
    public Optional<CompoundTag> loadPlayerData(NameAndId player) {
        Path file = playerDir.resolve(player.id() + ".json");
        if (!Files.isRegularFile(file)) return Optional.empty();
        try {
            return Optional.of(TagParser.parseCompoundFully(Files.readString(file)));
        } catch (IOException | CommandSyntaxException e) {
            LOGGER.warn("Failed to load player data for {}", player.name(), e);
            return Optional.empty();
        }
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().name().equalsIgnoreCase(name)) return p;
        return null;
    }

    public void broadcastAll(Packet<?> packet) {
        for (ServerPlayer p : players) p.connection.send(packet);
    }

    public void broadcastAll(Packet<?> packet, ResourceKey<Level> dimension) {
        for (ServerPlayer p : players) if (p.level().dimension() == dimension) p.connection.send(packet);
    }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        LOGGER.info("[CHAT] {}", message.getString());
        broadcastAll(new ClientboundSystemChatPacket(message, overlay));
    }

    public void op(NameAndId player) {
        ops.add(player.id());
    }

    public boolean isOp(NameAndId player) {
        return ops.contains(player.id());
    }
}
