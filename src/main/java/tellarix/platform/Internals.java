/*
 * Access to game internals the mod cannot reach through public API (private fields, invokers,
 * loader networking), behind a service locator the entry point fills once at start.
 */
package tellarix.platform;

import com.mojang.authlib.GameProfile;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.NonNullList;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlocksAttacks;
import net.minecraft.world.level.chunk.LevelChunk;

import tellarix.fakeplayer.bot.BotPlayerActionPack;
import tellarix.net.PanelSnapshot;
import tellarix.net.SettingsSnapshot;

/**
 * Every member except clearRespawnWait and the static locator is abstract, so the installed
 * implementation supplies them all. Callers reach it only through get().
 */
public interface Internals {
    boolean replaceInventoryItems(Inventory inv, NonNullList<ItemStack> list);

    boolean endTickCountedInTickTimes();

    void setConnectionChannel(Connection connection, Channel channel);

    /**
     * NickManager passes a new profile with the same id, the nickname and the dressed properties.
     */
    void setGameProfile(Player player, GameProfile profile);

    ChunkMap.TrackedEntity trackedEntity(ChunkMap chunkMap, int entityId);

    void detectEquipmentUpdates(LivingEntity entity);

    boolean checkTotemDeathProtection(LivingEntity entity, DamageSource source);

    void playSecondaryHurtSound(LivingEntity entity, DamageSource source);

    void setLastDamage(LivingEntity entity, DamageSource source, long gameTime);

    void disableBlocking(BlocksAttacks blocksAttacks, ServerLevel level, LivingEntity blocker, float seconds,
            ItemStack stack, LivingEntity attacker);

    BotPlayerActionPack actionPack(ServerPlayer player);

    void setLatency(ServerPlayer player, int ms);

    AttributeModifier sprintSpeedModifier();

    void setBotSimulationDistance(ServerPlayer bot, int chunks, boolean changed);

    LevelChunk fullChunkNow(ServerLevel level, int cx, int cz);

    boolean onGroundNoBlocks(Entity entity);

    void setOnGroundNoBlocks(Entity entity, boolean value);

    List<ChannelFuture> serverChannels(MinecraftServer server);

    String joinAddress(ServerPlayer player);

    /**
     * SettingsNet.send checks this first. When it is false, the player gets a text message instead
     * of a snapshot.
     */
    boolean hasSettingsClient(ServerPlayer player);

    /**
     * This is called only after hasSettingsClient returned true for the same player.
     */
    void sendSettings(ServerPlayer player, SettingsSnapshot snapshot);

    boolean hasPanelClient(ServerPlayer player);

    void sendPanel(ServerPlayer player, PanelSnapshot snapshot);

    CommandSourceStack capturingSource(ServerPlayer player, Consumer<Component> sink);

    /** Ends the wait for a respawn that death started (a revive in place replaces it). */
    default void clearRespawnWait(ServerPlayer player) {
        // The default implementation only clears the flag, so implementations need not override
        // it.
        player.respawnWait = false;
    }

    /**
     * A later call replaces the earlier instance. The volatile holder makes the new value visible
     * to other threads.
     */
    static void install(Internals internals) {
        Holder.internals = internals;
    }

    static Internals get() {
        // A call made before install throws this exception instead of failing later on a null.
        if (Holder.internals == null) throw new IllegalStateException("TellaRix internals not installed");
        return Holder.internals;
    }

    /**
     * Fields declared in an interface are implicitly public static final and cannot be reassigned.
     * This nested class holds a private, mutable volatile slot instead.
     */
    final class Holder {
        private static volatile Internals internals;

        private Holder() {
        }
    }
}
