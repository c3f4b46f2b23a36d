/*
 * Makes every Connection a ClientConnectionInterface, so the mod can set its netty channel.
 */
package tellarix.fakeplayer.mixin;

import io.netty.channel.Channel;

import net.minecraft.network.Connection;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

import tellarix.fakeplayer.bot.connection.ClientConnectionInterface;

@Mixin(Connection.class)
public abstract class ConnectionMixin implements ClientConnectionInterface {
    @Shadow private Channel channel;

    @Override
    public void setChannel(Channel channel) {
        this.channel = channel;
    }
}
