/*
 * Accessor: The server's listening channels.
 */
package tellarix.fakeplayer.mixin;

import io.netty.channel.ChannelFuture;

import java.util.List;

import net.minecraft.server.network.ServerConnectionListener;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads the private channels list of the server's connection listener; the tellarix$ prefix keeps
 * the name apart from the target class's own members.
 */
@Mixin(ServerConnectionListener.class)
public interface ServerConnectionListenerAccessor {
    @Accessor("channels")
    List<ChannelFuture> tellarix$channels();
}
