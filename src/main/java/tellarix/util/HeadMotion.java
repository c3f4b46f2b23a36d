/*
 * Keeps a bot's head turned where it aims; other players' heads are left alone. The head is set
 * to the aim before the action pack works and again after, and the head turn is sent to the
 * players in the bot's dimension whenever it changed; the last sent yaw is kept in
 * BotPlayer.headMotionState.
 */
package tellarix.util;

import net.minecraft.network.protocol.game.ClientboundRotateHeadPacket;
import net.minecraft.server.level.ServerPlayer;

import tellarix.fakeplayer.bot.BotPlayer;

public final class HeadMotion {
    private HeadMotion() {}

    public static void withAim(ServerPlayer player, Runnable body) {
        if (!(player instanceof BotPlayer bot)) { body.run(); return; }
        bot.setYHeadRot(bot.getYRot());
        body.run();
        bot.setYHeadRot(bot.getYRot());
        Float sent = bot.headMotionState instanceof Float f ? f : null;
        if (sent != null && sent == bot.yHeadRot) return;
        bot.headMotionState = bot.yHeadRot;
        // One turn is 256 steps on the wire, as in BotPlayer.placeBot.
        bot.level().getServer().getPlayerList().broadcastAll(
                new ClientboundRotateHeadPacket(bot, (byte) ((bot.yHeadRot * 256f) / 360f)), bot.level().dimension());
    }
}
