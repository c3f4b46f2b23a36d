/*
 * Hooks LivingEntity to collect bot statistics, run the TotemOfNull hooks, decide shield blocking
 * for bots, and hide the hurt flash when a real player's shield blocks a hit. Several hooks share
 * per-entity fields within one call. The hurtServer HEAD hook stores health plus absorption for
 * bot hits in tellarix$statsHpBefore, the RETURN hook turns the difference into damage_dealt, and
 * the armor hook reads the same field while the hit is in progress. The totem HEAD and RETURN pair
 * shares tellarix$nullTotemAtRisk, and trackBlockedHit sets blockedHit for handleBlockedHit to
 * consume when hurtServer returns.
 */
package tellarix.fakeplayer.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlocksAttacks;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import tellarix.fakeplayer.bot.BotPlayer;
import tellarix.nullsys.TotemOfNull;
import tellarix.stats.Stats;

@Mixin(LivingEntity.class)
public abstract class LivingEntityMixin extends Entity {
    protected LivingEntityMixin(EntityType<?> type, Level level) {
        super(type, level);
    }

    // count mob kills by bots. Skip player deaths here; onPlayerDeath in
    // ServerPlayerMixin handles those.
    @Inject(method = "die", at = @At("HEAD"))
    private void tellarix$statsMobKill(DamageSource source, CallbackInfo ci) {
        // Stats are gathered only on the server side and only while they are enabled.
        if (!Stats.enabled() || this.level().isClientSide()) return;
        if ((Object) this instanceof Player) return;
        // gate on !=this so an entity's own death isn't credited to itself
        if (source.getEntity() instanceof BotPlayer
                && source.getEntity() != (Object) this) {
            // ServerPlayerMixin passes whether the victim is a bot and true as the second
            // argument, while a mob kill passes false for both.
            Stats.kill(false, false);
        }
    }

    // armor broke — a bot's own armor counts as used; armor on anything a
    // bot is hitting (or was last hurt by a bot) counts as broken.
    @Inject(method = "onEquippedItemBroken", at = @At("HEAD"), require = 0)
    private void tellarix$statsArmorBroke(CallbackInfo ci, @Local(argsOnly = true) EquipmentSlot equipmentSlot) {
        if (!Stats.enabled() || this.level().isClientSide()) return;
        // Only humanoid armor slots count; hand items and other slot types are ignored.
        if (equipmentSlot.getType() != EquipmentSlot.Type.HUMANOID_ARMOR) return;
        // tellarix$statsHpBefore is non-negative only between the HEAD and RETURN of a hurtServer
        // call whose source entity is a bot. Armor that breaks during such a hit therefore counts
        // as armor_broken even when the entity's last-hurt-by-mob is not a bot.
        LivingEntity self = (LivingEntity) (Object) this;
        // bot armor broke -> armor_used  (durability spent)
        // any other mob -> armor_broken      (only if a bot landed the hit)
        if (self instanceof BotPlayer) Stats.inc("armor_used");
        else if (tellarix$statsHpBefore >= 0 || self.getLastHurtByMob() instanceof BotPlayer) Stats.inc("armor_broken");
    }

    // Set at the head of the totem check when TotemOfNull prepared this entity,
    // so the RETURN injection knows whether to react to a pop.
    @Unique private boolean tellarix$nullTotemAtRisk;

    @Inject(method = "checkTotemDeathProtection", at = @At("HEAD"), require = 0)
    private void tellarix$nullTotemHand(DamageSource source, CallbackInfoReturnable<Boolean> cir) {
        // The flag is overwritten at every HEAD and is always false on the client, so a value from
        // an earlier call is never reused.
        tellarix$nullTotemAtRisk = !this.level().isClientSide()
                && TotemOfNull.beforeTotemCheck((LivingEntity) (Object) this);
    }

    @Inject(method = "checkTotemDeathProtection", at = @At("RETURN"), require = 0)
    private void tellarix$nullTotemPopped(DamageSource source, CallbackInfoReturnable<Boolean> cir) {
        // act only when a totem popped and the HEAD injection flagged this call
        boolean popped = cir.getReturnValueZ() && tellarix$nullTotemAtRisk;
        // The flag is cleared before onPopped is called, so it stays false for the next check even
        // if onPopped throws.
        tellarix$nullTotemAtRisk = false;
        if (popped) TotemOfNull.onPopped((LivingEntity) (Object) this);
    }

    // totems popped (by a bot) or forced (a bot made something else pop one)
    @Inject(method = "checkTotemDeathProtection", at = @At("RETURN"), require = 0)
    private void tellarix$statsTotem(DamageSource source, CallbackInfoReturnable<Boolean> cir) {
        // A false return means no totem was used, so nothing is counted.
        if (!cir.getReturnValueZ() || !Stats.enabled()) return;
        // A bot popping its own totem counts only as totems_popped; totems_forced is counted only
        // when the victim is not a bot.
        if ((Object) this instanceof BotPlayer) Stats.inc("totems_popped");
        else if (source.getEntity() instanceof BotPlayer) Stats.inc("totems_forced");
    }

    // damage dealt by bots — health plus absorption before a hit from a bot,
    // compared after the hit; -1 when the current hit isn't tracked.
    @Unique private float tellarix$statsHpBefore = -1f;

    @Inject(method = "hurtServer", at = @At("HEAD"))
    private void tellarix$statsDamageBefore(ServerLevel level, DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        // Resetting to -1 on untracked hits stops the RETURN hook from using a value left over
        // from an earlier hit.
        if (!Stats.enabled() || !(source.getEntity() instanceof BotPlayer)) { tellarix$statsHpBefore = -1f; return; }
        // gate on !=this so a bot hurting itself isn't counted
        if (source.getEntity() == (Object) this) { tellarix$statsHpBefore = -1f; return; }
        LivingEntity self = (LivingEntity) (Object) this;
        // Absorption is included so damage soaked by absorption hearts still counts; for example,
        // 20 health plus 4 absorption gives 24 before the hit.
        tellarix$statsHpBefore = self.getHealth() + self.getAbsorptionAmount();
    }

    @Inject(method = "hurtServer", at = @At("RETURN"))
    private void tellarix$statsDamageAfter(ServerLevel level, DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        if (tellarix$statsHpBefore < 0) return;
        LivingEntity self = (LivingEntity) (Object) this;
        float after = self.getHealth() + self.getAbsorptionAmount();
        // For example, 24 before and 17.5 after gives 6.5 lost, which rounds to 7; a fully blocked
        // hit or a heal gives zero or less and adds nothing.
        float lost = tellarix$statsHpBefore - after;
        // The field is cleared before recording so the next hurtServer call starts untracked.
        tellarix$statsHpBefore = -1f;
        if (lost > 0) Stats.add("damage_dealt", Math.round(lost));
    }

    @Inject(method = "getItemBlockingWith", at = @At("HEAD"), cancellable = true)
    private void tellarix$botShieldBlock(CallbackInfoReturnable<ItemStack> cir) {
        // Only bots get this override; every other entity keeps the vanilla result.
        if (!((Object) this instanceof BotPlayer bot)) return;
        if (!bot.isUsingItem()) return;
        ItemStack use = bot.getUseItem();
        if (!use.has(DataComponents.BLOCKS_ATTACKS)) return;
        // An item on cooldown blocks nothing, so null is returned and the vanilla check is
        // cancelled.
        if (bot.getCooldowns().isOnCooldown(use)) { cir.setReturnValue(null); return; }
        BlocksAttacks blocksAttacks = use.get(DataComponents.BLOCKS_ATTACKS);
        // The bot must have held the item up for at least the item's block delay; with a delay of
        // 5 ticks, shieldUpTicks 3 returns null and shieldUpTicks 5 returns the item.
        cir.setReturnValue(bot.shieldUpTicks() >= blocksAttacks.blockDelayTicks() ? use : null);
    }

    @Unique
    private boolean blockedHit = false;

    // remember whether a real (non-bot) player's shield blocked part of this hit
    @WrapOperation(
            method = "hurtServer",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;applyItemBlocking(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/damagesource/DamageSource;F)F")
    )
    private float trackBlockedHit(LivingEntity instance, ServerLevel serverLevel, DamageSource damageSource, float damageAmount, Operation<Float> original) {
        // The vanilla blocking runs unchanged, and its result is treated here as the blocked
        // amount and passed back as it is.
        float blockedAmount = original.call(instance, serverLevel, damageSource, damageAmount);
        // applyItemBlocking is the single block decision; bots are left out
        blockedHit = blockedAmount > 0.0f && instance instanceof Player && !(instance instanceof BotPlayer);
        return blockedAmount;
    }

    @ModifyReturnValue(
            method = "hurtServer",
            at = @At("RETURN")
    )
    private boolean handleBlockedHit(boolean original) {
        // blockedHit is reset as soon as it is used, so the next hurtServer call starts from
        // false.
        if (blockedHit) {
            blockedHit = false;
            LivingEntity self = (LivingEntity) (Object) this;
            // clear the red-flash timers so a shield-block shows no hurt animation
            self.hurtDuration = 0;
            self.hurtTime = 0;
        }
        // The return value of hurtServer passes through unchanged.
        return original;
    }

}
