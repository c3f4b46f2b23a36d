/*
 * The connection a bot joins with. Nothing is on the other end, so packets sent to it go nowhere.
 */
package tellarix.fakeplayer.bot.connection;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;

public class BotClientConnection extends Connection {
    public BotClientConnection(PacketFlow flow) {
        super(flow);
    }

    @Override
    public void send(Packet<?> packet) {
    }
}
