/*
 * Implements Internals by casting vanilla game objects to accessor and interface types from the
 * tellarix packages, which expose hidden fields and methods. A few methods call Fabric networking or
 * the chunk system directly. The class holds no state, and every method works only on the objects
 * passed in. The settings and panel sends come in pairs with checks that report whether the
 * player's client registered the matching payload type.
 */
package tellarix.platform;

import com.mojang.authlib.GameProfile;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;

import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.NonNullList;
import net.minecraft.core.SectionPos;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.ChunkLevel;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.DistanceManager;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerConnectionListener;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlocksAttacks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

import tellarix.fakeplayer.bot.BotPlayerActionPack;
import tellarix.fakeplayer.bot.connection.ClientConnectionInterface;
import tellarix.fakeplayer.bot.connection.ServerPlayerInterface;
import tellarix.fakeplayer.mixin.ChunkMapAccessor;
import tellarix.fakeplayer.mixin.EntityAccessor;
import tellarix.fakeplayer.mixin.LivingEntityAccessor;
import tellarix.fakeplayer.mixin.PlayerAccessor;
import tellarix.fakeplayer.mixin.ServerCommonPacketListenerImplAccessor;
import tellarix.fakeplayer.mixin.ServerConnectionListenerAccessor;
import tellarix.net.PanelSnapshot;
import tellarix.net.SettingsSnapshot;
import tellarix.voice.JoinAddresses;

public final class FabricInternals implements Internals {
    @Override
    public boolean replaceInventoryItems(Inventory inv, NonNullList<ItemStack> list) {
        // Swaps the inventory's backing list for the given one instead of copying the stacks into
        // it, then reports success.
        inv.items = list;
        return true;
    }

    @Override
    public boolean endTickCountedInTickTimes() {
        return false;
    }

    @Override
    public void setConnectionChannel(Connection connection, Channel channel) {
        ((ClientConnectionInterface) connection).setChannel(channel);
    }

    @Override
    public void setGameProfile(Player player, GameProfile profile) {
        ((PlayerAccessor) player).setGameProfile(profile);
    }

    @Override
    public ChunkMap.TrackedEntity trackedEntity(ChunkMap chunkMap, int entityId) {
        return ((ChunkMapAccessor) chunkMap).getEntityMap().get(entityId);
    }

    @Override
    public void detectEquipmentUpdates(LivingEntity entity) {
        ((LivingEntityAccessor) entity).invokeDetectEquipmentUpdates();
    }

    @Override
    public boolean checkTotemDeathProtection(LivingEntity entity, DamageSource source) {
        return ((LivingEntityAccessor) entity).invokeCheckTotemDeathProtection(source);
    }

    @Override
    public void playSecondaryHurtSound(LivingEntity entity, DamageSource source) {
        ((LivingEntityAccessor) entity).invokePlaySecondaryHurtSound(source);
    }

    @Override
    public void setLastDamage(LivingEntity entity, DamageSource source, long gameTime) {
        ((LivingEntityAccessor) entity).setLastDamageSource(source);
        ((LivingEntityAccessor) entity).setLastDamageStamp(gameTime);
    }

    @Override
    public void disableBlocking(BlocksAttacks blocksAttacks, ServerLevel level, LivingEntity blocker, float seconds,
            ItemStack stack, LivingEntity attacker) {
        // Only level, blocker, seconds and stack are passed to disable; attacker is not used here.
        blocksAttacks.disable(level, blocker, seconds, stack);
    }

    @Override
    public BotPlayerActionPack actionPack(ServerPlayer player) {
        return ((ServerPlayerInterface) player).getActionPack();
    }

    @Override
    public void setLatency(ServerPlayer player, int ms) {
        ((ServerCommonPacketListenerImplAccessor) player.connection).setLatency(ms);
    }

    @Override
    public AttributeModifier sprintSpeedModifier() {
        return LivingEntityAccessor.tellarix$sprintModifier();
    }

    @Override
    public void setBotSimulationDistance(ServerPlayer bot, int chunks, boolean changed) {
        // Returns early when changed is false or the bot is not in a ServerLevel; the chunks
        // argument is never read in this method.
        if (!changed || !(bot.level() instanceof ServerLevel level)) {
            return;
        }
        // Re-register the bot so the distance manager picks up the new simulation distance
        DistanceManager dm = level.getChunkSource().chunkMap.getDistanceManager();
        // Removing and re-adding the bot use the same last section position, so the distance
        // manager registers it again at the same place.
        SectionPos section = bot.getLastSectionPos();
        dm.removePlayer(section, bot);
        dm.addPlayer(section, bot);
    }

    @Override
    public LevelChunk fullChunkNow(ServerLevel level, int cx, int cz) {
        // Same packing as ChunkPos.asLong
        long key = (cx & 0xFFFFFFFFL) | ((cz & 0xFFFFFFFFL) << 32);
        // The masks stop a negative cx from sign-extending into the high half. For example, cx = 1
        // and cz = -1 give the key 0xFFFFFFFF00000001. Only a holder that is already visible is
        // looked up, so nothing is loaded or generated.
        ChunkHolder holder = ((ChunkMapAccessor) level.getChunkSource().chunkMap).invokeGetVisibleChunkIfPresent(key);
        // A higher ticket level means a less loaded chunk, so a holder whose level is above the
        // FULL-status level yields null.
        if (holder == null || holder.getTicketLevel() > ChunkLevel.byStatus(ChunkStatus.FULL)) {
            return null;
        }
        // The pattern match returns null for a missing chunk and for any full-status chunk that is
        // not a LevelChunk.
        return holder.getChunkIfPresent(ChunkStatus.FULL) instanceof LevelChunk chunk ? chunk : null;
    }

    @Override
    public boolean onGroundNoBlocks(Entity entity) {
        return ((EntityAccessor) entity).getOnGroundNoBlocks();
    }

    @Override
    public void setOnGroundNoBlocks(Entity entity, boolean value) {
        ((EntityAccessor) entity).setOnGroundNoBlocks(value);
    }

    @Override
    public List<ChannelFuture> serverChannels(MinecraftServer server) {
        ServerConnectionListener listener = server.getConnection();
        // Returns an empty list when the server has no connection listener. Otherwise it returns
        // the listener's own channel list through the accessor.
        return listener == null ? List.of() : ((ServerConnectionListenerAccessor) listener).tellarix$channels();
    }

    @Override
    public String joinAddress(ServerPlayer player) {
        return JoinAddresses.of(player.connection.getRemoteAddress());
    }

    @Override
    public boolean hasSettingsClient(ServerPlayer player) {
        // canSend checks whether this player's client registered the SettingsSnapshot payload
        // type. It pairs with sendSettings below.
        return ServerPlayNetworking.canSend(player, SettingsSnapshot.TYPE);
    }

    @Override
    public void sendSettings(ServerPlayer player, SettingsSnapshot snapshot) {
        ServerPlayNetworking.send(player, snapshot);
    }

    @Override
    public boolean hasPanelClient(ServerPlayer player) {
        // Makes the same check as hasSettingsClient, but for the PanelSnapshot type, and pairs
        // with sendPanel.
        return ServerPlayNetworking.canSend(player, PanelSnapshot.TYPE);
    }

    @Override
    public void sendPanel(ServerPlayer player, PanelSnapshot snapshot) {
        ServerPlayNetworking.send(player, snapshot);
    }

    @Override
    public CommandSourceStack capturingSource(ServerPlayer player, Consumer<Component> sink) {
        // Every system message goes to sink. Because acceptsSuccess and acceptsFailure both return
        // true, success and failure feedback are both captured. Since shouldInformAdmins returns
        // false, the command output is not echoed to operators.
        CommandSource out = new CommandSource() {
            @Override
            public void sendSystemMessage(Component c) {
                sink.accept(c);
            }

            @Override
            public boolean acceptsSuccess() {
                return true;
            }

            @Override
            public boolean acceptsFailure() {
                return true;
            }

            @Override
            public boolean shouldInformAdmins() {
                return false;
            }
        };
        // Starts from the player's own command source stack, keeping its permissions and position,
        // and swaps in only the output target.
        return player.createCommandSourceStack().withSource(out);
    }
}
