/*
 * Keeps bot players connected unless a disconnect should really apply to them. disconnect()
 * ignores kicks while the bot is still joining, and kicks whose nearest caller outside this class
 * is not in the net.minecraft, com.mojang or tellarix packages. Each ignored bot and reason pair is
 * logged only once. A kick that passes these checks schedules the bot to leave on the next tick
 * instead of running the vanilla disconnect. onDisconnect skips vanilla cleanup for bots no longer
 * in the player list, and teleport also asks the bot's path follower to replan and resyncs
 * position and chunk tracking.
 */
package tellarix.fakeplayer.bot.connection;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.Connection;
import net.minecraft.network.DisconnectionDetails;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.PositionMoveRotation;
import net.minecraft.world.entity.Relative;

import org.jspecify.annotations.NonNull;

import tellarix.TellaRix;
import tellarix.fakeplayer.bot.BotPlayer;

public class BotPlayerNetHandler extends ServerGamePacketListenerImpl {
   public BotPlayerNetHandler(MinecraftServer minecraftServer, Connection connection, ServerPlayer player, CommonListenerCookie commonListenerCookie) {
      super(minecraftServer, connection, player, commonListenerCookie);
   }

   public void onDisconnect(@NonNull DisconnectionDetails disconnectionDetails) {
      // A bot that is already gone from the player list skips the vanilla disconnect handling;
      // real players and bots still in the list fall through to it.
      if (this.player instanceof BotPlayer && !this.server.getPlayerList().getPlayers().contains(this.player)) {
         return;
      }
      super.onDisconnect(disconnectionDetails);
   }

   @Override
   public void disconnect(@NonNull Component reason) {
      // Real players take the vanilla path, while bots never reach super.disconnect from here.
      if (player instanceof BotPlayer bot) {
         if (bot.botJoining) {
            TellaRix.LOGGER.info("[TellaRix] Ignored a join-time disconnect for bot '{}' (reason: {}) — a client-required mod tried to kick it; keeping the bot.",
                    bot.getGameProfile().name(), reason.getString());
            return;
         }
         String caller = kickCaller();
         if (!trustedKicker(caller)) {
            // Kicks coming from outside vanilla or TellaRix are ignored; only
            // trusted callers get past this check.
            if (IGNORED_KICKS.add(bot.getGameProfile().name() + "|" + reason.getString())) {
               TellaRix.LOGGER.info("[TellaRix] Ignored a disconnect for bot '{}' from {} (reason: {}) — bots have no client for mods to talk to; keeping the bot.",
                     bot.getGameProfile().name(), caller, reason.getString());
            }
            return;
         }
         // A kick that passes the caller check removes the bot through leaveNextTick, which defers
         // the removal instead of calling the vanilla disconnect now.
         bot.leaveNextTick(reason);
      } else super.disconnect(reason);
   }

   // log each ignored kick only once per bot and reason so repeated
   // kicks don't flood the log
   private static final Set<String> IGNORED_KICKS = ConcurrentHashMap.newKeySet();

   // extract the class name that called disconnect() so trustedKicker can
   // check whether it's tellarix itself, vanilla or mojang
   private static String kickCaller() {
      // Frames whose class is this handler are dropped, so the first other class is the caller;
      // for example, the frames BotPlayerNetHandler, BotPlayerNetHandler, some.mod.Kick give
      // "some.mod.Kick". If every frame belongs to this class the result is an empty string, which
      // trustedKicker rejects.
      return StackWalker.getInstance().walk(frames -> frames
            .map(StackWalker.StackFrame::getClassName)
            .filter(c -> !c.equals(BotPlayerNetHandler.class.getName()))
            .findFirst()
            .orElse(""));
   }

   // allowed kick sources — tellarix code plus vanilla and mojang code.
   // Anything outside this list is ignored.
   private static boolean trustedKicker(String caller) {
      // This is a plain prefix match on the package name, and an empty caller matches none of the
      // prefixes.
      return caller.startsWith("net.minecraft.")
          || caller.startsWith("com.mojang.")
          || caller.startsWith("tellarix.");
   }

   public boolean hasClientLoaded() {
      // Every bot counts as having a loaded client, since no real client exists to report that it
      // has loaded.
      return this.player instanceof BotPlayer;
   }

   /**
    * The body is empty, so nothing changes here when the player dies.
    */
   public void markClientUnloadedAfterDeath() {
   }

   @Override
   public void teleport(@NonNull PositionMoveRotation destination, @NonNull Set<Relative> relatives) {
      super.teleport(destination, relatives);
      // The path follower replans from the new position after every teleport.
      if (this.player instanceof BotPlayer bot && bot.getPathFollower() != null) {
         bot.getPathFollower().requestRecalc();
      }
      // The position reset and the chunk-source update run only while the level can still find
      // this player by UUID.
      if (this.player.level().getPlayerByUUID(this.player.getUUID()) == null) return;
      this.resetPosition();
      this.player.level().getChunkSource().move(this.player);
   }
}
