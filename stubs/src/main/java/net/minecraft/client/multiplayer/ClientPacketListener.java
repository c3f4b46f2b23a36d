// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.Connection;
import net.minecraft.network.DisconnectionDetails;
import net.minecraft.network.PacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundCommandsPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerLoginPacketListenerImpl;

/** The client's end of its play connection: acts on what the server sends. */
public class ClientPacketListener implements PacketListener {
    private final Minecraft minecraft;
    private final Connection connection;
    private final GameProfile localGameProfile;
    private final ClientSuggestionProvider suggestionsProvider;
    private final Map<UUID, PlayerInfo> playerInfoMap = new ConcurrentHashMap<>();
    private volatile CommandDispatcher<ClientSuggestionProvider> commands = new CommandDispatcher<>();

    public ClientPacketListener(Minecraft minecraft, Connection connection, GameProfile localGameProfile) {
        this.minecraft = minecraft;
        this.connection = connection;
        this.localGameProfile = localGameProfile;
        this.suggestionsProvider = new ClientSuggestionProvider(this, minecraft);
        connection.setListener(this);
    }

    /**
     * Joins {@code client} to {@code server} as the player {@code name} (offline id): links a connection
     * pair, runs the login queries, then on the server thread makes the {@link ServerPlayer} and places
     * it, then on the client thread gives the client its level and player and fires the client join.
     * Call it from neither of those two threads; it returns once the client has joined.
     */
    public static ClientPacketListener join(MinecraftServer server, Minecraft client, String name) {
        GameProfile profile = new GameProfile(UUIDUtil.createOfflinePlayerUUID(name), name);
        Connection serverSide = new Connection(PacketFlow.SERVERBOUND);
        Connection clientSide = new Connection(PacketFlow.CLIENTBOUND);
        Connection.connect(serverSide, server, clientSide, client);
        new ServerLoginPacketListenerImpl(server, serverSide, profile)
                .runLoginQueries(new ClientHandshakePacketListenerImpl(client, clientSide));
        // Each side learns which play channels the other can receive.
        serverSide.getRemoteChannels().addAll(ClientPlayNetworking.getGlobalReceivers());
        clientSide.getRemoteChannels().addAll(ServerPlayNetworking.getGlobalReceivers());
        ClientPacketListener listener = new ClientPacketListener(client, clientSide, profile);
        server.getConnection().add(serverSide);
        ServerPlayer player = server.submit(() -> {
            ServerPlayer p = new ServerPlayer(server, server.overworld(), profile, ClientInformation.createDefault());
            // The integrated server's owner is an operator.
            server.getPlayerList().op(p.nameAndId());
            server.getPlayerList().placeNewPlayer(serverSide, p, CommonListenerCookie.createInitial(profile, false));
            return p;
        }).join();
        client.submit(() -> {
            client.level = new ClientLevel(player.level());
            client.player = new LocalPlayer(client, client.level, listener, profile);
            ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(listener, listener::send, client);
        }).join();
        return listener;
    }

    /** Shows a chat line to the player: the stand-in's chat is standard output. */
    public static void showChat(Component message) {
        System.out.println("[CHAT] " + message.getString());
    }

    @Override
    public void handlePacket(Packet<?> packet) {
        switch (packet) {
            case ClientboundSystemChatPacket p -> showChat(p.content());
            case ClientboundCustomPayloadPacket p -> ClientPlayNetworking.receive(this, p);
            case ClientboundCommandsPacket p -> handleCommands(p);
            case ClientboundPlayerInfoUpdatePacket p -> p.entries().forEach(e -> playerInfoMap.put(e.id(), new PlayerInfo(e)));
            case ClientboundPlayerInfoRemovePacket p -> p.profileIds().forEach(playerInfoMap::remove);
            // The client's level is a view of the server's, so positions and heads need no update here.
            default -> {
            }
        }
    }

    /** Takes the server's tree as this client's commands, and has mods register their client commands. */
    private void handleCommands(ClientboundCommandsPacket packet) {
        CommandDispatcher<ClientSuggestionProvider> d = new CommandDispatcher<>();
        for (CommandNode<ClientSuggestionProvider> child : packet.root().getChildren()) d.getRoot().addChild(child);
        commands = d;
        CommandDispatcher<FabricClientCommandSource> client = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(client, new CommandBuildContext());
        ClientCommandManager.setActiveDispatcher(client);
    }

    /** Runs a client command when the line starts with one; sends everything else to the server. */
    public void sendCommand(String command) {
        CommandDispatcher<FabricClientCommandSource> client = ClientCommandManager.getActiveDispatcher().orElse(null);
        if (client != null) {
            ParseResults<FabricClientCommandSource> parse = client.parse(command, suggestionsProvider);
            if (!parse.getContext().getNodes().isEmpty()) {
                try {
                    client.execute(parse);
                } catch (CommandSyntaxException e) {
                    suggestionsProvider.sendError(Component.literal(e.getMessage()));
                }
                return;
            }
        }
        send(new ServerboundChatCommandPacket(command));
    }

    public void send(Packet<?> packet) {
        connection.send(packet);
    }

    @Override
    public void onDisconnect(DisconnectionDetails details) {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(this, minecraft);
    }

    public CommandDispatcher<ClientSuggestionProvider> getCommands() {
        return commands;
    }

    public ClientSuggestionProvider getSuggestionsProvider() {
        return suggestionsProvider;
    }

    public Collection<PlayerInfo> getOnlinePlayers() {
        return playerInfoMap.values();
    }

    public Minecraft getMinecraft() {
        return minecraft;
    }

    public Connection getConnection() {
        return connection;
    }

    public GameProfile getLocalGameProfile() {
        return localGameProfile;
    }
}
