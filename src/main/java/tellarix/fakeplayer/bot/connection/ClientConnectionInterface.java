/*
 * Lets the mod set a Connection's netty channel; made real by ConnectionMixin.
 */
package tellarix.fakeplayer.bot.connection;

import io.netty.channel.Channel;

public interface ClientConnectionInterface {
    void setChannel(Channel channel);
}
