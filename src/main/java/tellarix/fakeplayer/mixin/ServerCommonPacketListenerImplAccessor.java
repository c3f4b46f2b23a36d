/*
 * Accessor: Sets a connection's reported latency.
 */
package tellarix.fakeplayer.mixin;

import net.minecraft.server.network.ServerCommonPacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Writes the private latency field, the value the server reports for this connection; no matching
 * getter is provided here.
 */
@Mixin(ServerCommonPacketListenerImpl.class)
public interface ServerCommonPacketListenerImplAccessor {
    @Accessor("latency")
    void setLatency(int ms);
}
