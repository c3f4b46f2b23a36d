/*
 * Gives every ServerPlayer, bot or real, a BotPlayerActionPack that is created at the end of
 * construction and updated at the start of each tick, and exposes it through
 * ServerPlayerInterface. It also skips per-tick container syncing for bots while botAdvancements
 * is off. On death it fires TellaRixEvents and records bot deaths and kills made by bots.
 */
package tellarix.fakeplayer.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import tellarix.BotSettings;
import tellarix.api.TellaRixEvents;
import tellarix.fakeplayer.bot.BotPlayer;
import tellarix.fakeplayer.bot.BotPlayerActionPack;
import tellarix.fakeplayer.bot.connection.ServerPlayerInterface;
import tellarix.stats.Stats;

@Mixin(value = ServerPlayer.class)
public abstract class ServerPlayerMixin implements ServerPlayerInterface {
   /**
    * This field is set in the constructor hook, so it is non-null for any player built through
    * that constructor, and onTick relies on this.
    */
   @Unique public BotPlayerActionPack actionPack;

   @Override
   public BotPlayerActionPack getActionPack() {
      return this.actionPack;
   }

   @Inject(method = "<init>", at = @At("RETURN"))
   private void onCtor(MinecraftServer server, ServerLevel world, GameProfile profile, ClientInformation clientOptions, CallbackInfo ci) {
      ServerPlayer self = (ServerPlayer) (Object) this;
      // The pack is created after the vanilla constructor has finished, so it receives a fully
      // built player.
      this.actionPack = new BotPlayerActionPack(self);
   }

   // per-tick action processing
   @Inject(method = "tick", at = @At("HEAD"))
   private void onTick(CallbackInfo ci) {
      // This runs before the vanilla tick body, so queued actions take effect in the same tick.
      this.actionPack.onUpdate();
   }

   // skip container sync for bots when botAdvancements is off
   // — broadcastChanges() runs every tick even though no real client is
   // there to receive the updates
   @WrapOperation(
      method = "tick",
      at = @At(value = "INVOKE", target = "Lnet/minecraft/world/inventory/AbstractContainerMenu;broadcastChanges()V"),
      require = 0 // non-critical optimisation
   )
   private void tellarix$skipBotMenuSync(AbstractContainerMenu instance, Operation<Void> original) {
      // With botAdvancements on, bots get the normal sync, and real players always do.
      if (!BotSettings.botAdvancements && (Object) this instanceof BotPlayer) return;
      original.call(instance);
   }

   @Inject(method = "die", at = @At("HEAD"))
   private void tellarix$onPlayerDeath(DamageSource source, CallbackInfo ci) {
      ServerPlayer self = (ServerPlayer) (Object) this;
      // Self-inflicted deaths and sources that are not players give a null killer.
      ServerPlayer killer = (source.getEntity() instanceof ServerPlayer sp && sp != self) ? sp : null;
      // notify listeners of every player death, with the killing player if any
      TellaRixEvents.fireDeath(self, killer);
      if (!Stats.enabled()) return;
      // bot death
      if (self instanceof BotPlayer) Stats.inc("bot_deaths");
      // player kills by a bot, split by whether the victim was a bot
      if (source.getEntity() instanceof BotPlayer && source.getEntity() != self) {
         // The first argument records whether the victim was a bot, and the check above keeps a
         // bot from being credited for its own death.
         Stats.kill(self instanceof BotPlayer, true);
      }
   }
}
