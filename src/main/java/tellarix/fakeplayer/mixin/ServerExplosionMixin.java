/*
 * Adjusts server-side explosions. Fire and block destruction are both cancelled whenever
 * ExplosionRules.blocksAllowed rejects this explosion's level, centre, source entities and damage
 * source, while entity damage still runs. Knockback on bot players goes through pushAfterPing
 * instead of an immediate push.
 */
package tellarix.fakeplayer.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ServerExplosion;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import tellarix.fakeplayer.bot.BotPlayer;
import tellarix.util.ExplosionRules;

@Mixin(ServerExplosion.class)
public class ServerExplosionMixin {

   // no fire when ExplosionRules forbids block damage for this explosion
   @Inject(method = "createFire", at = @At("HEAD"), cancellable = true)
   private void explodeWithoutFire(List<BlockPos> positions, CallbackInfo ci) {
      // Cancelling at HEAD skips all fire placement for this explosion.
      if (!tellarix$blocksAllowed()) ci.cancel();
   }

   // same rule as createFire — skip block destruction while leaving
   // entity damage intact
   @Inject(method = "interactWithBlocks", at = @At("HEAD"), cancellable = true)
   private void tellarix$doBlockExplosion(List<BlockPos> affectedBlocks, CallbackInfo ci) {
      if (!tellarix$blocksAllowed()) ci.cancel();
   }

   @Unique
   private boolean tellarix$blocksAllowed() {
      ServerExplosion self = (ServerExplosion) (Object) this;
      // Both hooks pass the same five values, so fire and block damage are allowed or denied
      // together.
      return ExplosionRules.blocksAllowed(self.level(), self.center(), self.getDirectSourceEntity(), self.getIndirectSourceEntity(), this.damageSource);
   }

   /**
    * Shadowed so the explosion's private damage source can be passed to ExplosionRules.
    */
   @Shadow @Final private DamageSource damageSource;

   /**
    * With require and expect set to 0, startup does not fail if the push call cannot be matched;
    * in that case bots get the vanilla push.
    */
   @WrapOperation(
      method = "hurtEntities",
      at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;push(Lnet/minecraft/world/phys/Vec3;)V"),
      require = 0,
      expect = 0
   )
   private void tellarix$laggedPush(Entity instance, Vec3 direction, Operation<Void> original) {
      // bots take the explosion push through pushAfterPing
      if (instance instanceof BotPlayer bot) {
         // The direction is handed to the bot and not applied now, and the return skips the
         // vanilla push so the bot is not pushed twice.
         bot.pushAfterPing(direction);
         return;
      }
      // other entities get the vanilla push
      original.call(instance, direction);
   }
}
