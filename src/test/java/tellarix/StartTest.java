/*
 * Checks that the test start has a joined player with the mod's hooks in place, and that the login
 * version query lets clients in both when they answer with another version and when they do not
 * answer. The handshake tests swap the handler registered for the version channel in Fabric's
 * client login receiver map, reached through receivers(), join an extra client by name, and put
 * the original handler back in finally so later joins answer as usual. They then read the harness
 * output for the server's log line and check that the player list holds the new client.
 */
package tellarix;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import io.netty.buffer.Unpooled;
import net.fabricmc.fabric.api.client.networking.v1.ClientLoginNetworking;
import net.fabricmc.fabric.api.client.networking.v1.ClientLoginNetworking.LoginQueryRequestHandler;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.Test;

import tellarix.fakeplayer.bot.connection.ServerPlayerInterface;
import tellarix.net.PanelSnapshot;

class StartTest {
    @Test
    void startJoinsThePlayerWithTheModsMixinsAndEntrypoints() {
        assertNotNull(Game.player(), "the player joined");
        // ServerPlayerMixin gave the joined player its action pack.
        assertNotNull(((ServerPlayerInterface) Game.player()).getActionPack());
        // The client entrypoint registered the panel receiver, so the server can send it.
        assertTrue(ServerPlayNetworking.canSend(Game.player(), PanelSnapshot.TYPE));
    }

    @Test
    void handshakeAnswerReachesTheServer() throws Exception {
        Map<Identifier, LoginQueryRequestHandler> receivers = receivers();
        LoginQueryRequestHandler own = receivers.get(TellaRix.VERSION_CHANNEL);
        // A client that answers with another version: the server logs it and lets it in.
        receivers.put(TellaRix.VERSION_CHANNEL, (client, handler, buf, listeners) -> {
            FriendlyByteBuf answer = new FriendlyByteBuf(Unpooled.buffer());
            answer.writeUtf("0.9");
            return CompletableFuture.completedFuture(answer);
        });
        int mark = Game.mark();
        try {
            ClientPacketListener.join(Game.server, new Minecraft(Game.server), "OldClient");
        } finally {
            receivers.put(TellaRix.VERSION_CHANNEL, own);
        }
        String out = Game.printedSince(mark, "OldClient joined", 40);
        assertTrue(out.contains("A client joined with TellaRix 0.9 (server is 1.0.0)"), out);
        assertNotNull(Game.server.getPlayerList().getPlayerByName("OldClient"));
    }

    @Test
    void clientThatDoesNotUnderstandTheQueryIsLetIn() throws Exception {
        // With no handler on the channel the client cannot answer the query, yet it must still
        // join.
        LoginQueryRequestHandler own = receivers().remove(TellaRix.VERSION_CHANNEL);
        int mark = Game.mark();
        try {
            ClientPacketListener.join(Game.server, new Minecraft(Game.server), "PlainClient");
        } finally {
            receivers().put(TellaRix.VERSION_CHANNEL, own);
        }
        String out = Game.printedSince(mark, "PlainClient joined", 40);
        assertTrue(out.contains("query tellarix:version not understood"), out);
        assertNotNull(Game.server.getPlayerList().getPlayerByName("PlainClient"));
    }

    @SuppressWarnings("unchecked")
    static Map<Identifier, LoginQueryRequestHandler> receivers() throws ReflectiveOperationException {
        // RECEIVERS is a private static field, so it is read reflectively with a null instance.
        Field f = ClientLoginNetworking.class.getDeclaredField("RECEIVERS");
        f.setAccessible(true);
        return (Map<Identifier, LoginQueryRequestHandler>) f.get(null);
    }
}
