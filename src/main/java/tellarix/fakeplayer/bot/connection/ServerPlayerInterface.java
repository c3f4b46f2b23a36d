/*
 * Gives every ServerPlayer its action pack; made real by ServerPlayerMixin.
 */
package tellarix.fakeplayer.bot.connection;

import tellarix.fakeplayer.bot.BotPlayerActionPack;

public interface ServerPlayerInterface {
    BotPlayerActionPack getActionPack();
}
