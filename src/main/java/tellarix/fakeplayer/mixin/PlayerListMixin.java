/*
 * Gives a joining BotPlayer a BotPlayerNetHandler in place of the plain game packet listener, so
 * kicks, disconnects and teleports take the bot's own path.
 */
package tellarix.fakeplayer.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.PlayerList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import tellarix.fakeplayer.bot.BotPlayer;
import tellarix.fakeplayer.bot.connection.BotPlayerNetHandler;

/**
 * Only the one constructor call inside placeNewPlayer is wrapped; the rest of the join runs as
 * usual.
 */
@Mixin(PlayerList.class)
public abstract class PlayerListMixin {
    @WrapOperation(method = "placeNewPlayer",
            at = @At(value = "NEW", target = "net/minecraft/server/network/ServerGamePacketListenerImpl"))
    private ServerGamePacketListenerImpl tellarix$botHandler(MinecraftServer server, Connection connection,
            ServerPlayer player, CommonListenerCookie cookie, Operation<ServerGamePacketListenerImpl> original) {
        // The arguments are handed on unchanged, so a bot's handler is built from the same server,
        // connection, player and cookie a real player's would be; every other player goes through
        // the original construction, and the result is whatever that call returns.
        if (player instanceof BotPlayer) return new BotPlayerNetHandler(server, connection, player, cookie);
        return original.call(server, connection, player, cookie);
    }
}
