// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.server.level;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Set;

import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.SectionPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.Stat;
import net.minecraft.util.debug.DebugSubscription;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.PositionMoveRotation;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

/**
 * A player on the server. {@link #tick} is the level's tick (menu sync); {@link #doTick} is the
 * player's own update, which a client's packets drive for a real player.
 */
public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;
    public boolean seenCredits;
    public boolean wonGame;
    /** Set by death until the player respawns (or is revived in place). */
    public boolean respawnWait;
    private final ClientInformation clientInformation;
    private boolean isChangingDimension;
    private Vec3 knownMovement = Vec3.ZERO;
    private long lastActionTime = System.currentTimeMillis();
    private RespawnConfig respawnConfig;
    private SectionPos lastSectionPos;
    private Entity camera;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation info) {
        super(level, profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
        this.clientInformation = info;
        this.lastSectionPos = SectionPos.of(position());
        this.camera = this;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    @Override
    public boolean isCreative() {
        return gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    // ---- ticking ---------------------------------------------------------------------------------

    /** The level's tick of the player: hit cooldown, menu sync, camera and section bookkeeping. */
    @Override
    public void tick() {
        if (invulnerableTime > 0) invulnerableTime--;
        containerMenu.broadcastChanges();
        if (camera != this && (camera.isRemoved() || camera.level() != level())) camera = this;
        lastSectionPos = SectionPos.of(position());
    }

    /** The player's own update (movement, use, food, pose). */
    public void doTick() {
        super.tick();
    }

    public void resetLastActionTime() {
        lastActionTime = System.currentTimeMillis();
    }

    public void setKnownMovement(Vec3 movement) {
        knownMovement = movement;
    }

    /** The horizontal movement the player last made, as the client's input would ask for it. */
    public Vec3 getLastClientMoveIntent() {
        return new Vec3(knownMovement.x, 0, knownMovement.z);
    }

    public SectionPos getLastSectionPos() {
        return lastSectionPos;
    }

    /** The stand-in sends no debug data. */
    public Set<DebugSubscription<?>> debugSubscriptions() {
        return Set.of();
    }

    public Entity getCamera() {
        return camera;
    }

    /** Watches the world through another entity (spectating); null goes back to the player itself. */
    public void setCamera(Entity entity) {
        camera = entity == null ? this : entity;
    }

    // ---- messages and commands --------------------------------------------------------------------

    public void sendSystemMessage(Component message) {
        if (connection != null) connection.send(new ClientboundSystemChatPacket(message, false));
    }

    public CommandSource commandSource() {
        return new CommandSource() {
            @Override
            public void sendSystemMessage(Component message) {
                ServerPlayer.this.sendSystemMessage(message);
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
                return true;
            }
        };
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(commandSource(), position(), new Vec2(getXRot(), getYRot()), level(),
                server.getProfilePermissions(nameAndId()), getName().getString(), getDisplayName(), server, this);
    }

    public String getIpAddress() {
        SocketAddress a = connection.getRemoteAddress();
        return a instanceof InetSocketAddress i ? i.getHostString() : String.valueOf(a);
    }

    public boolean allowsListing() {
        return clientInformation.allowsListing();
    }

    /** Adds to every scoreboard objective that counts this stat. */
    public void awardStat(Stat<?> stat, int amount) {
        level().getScoreboard().forAllObjectives(stat, this, score -> score.add(amount));
    }

    // ---- items -------------------------------------------------------------------------------------

    /** Drops one item (or the whole stack) from the selected slot; false if it was empty. */
    public boolean drop(boolean all) {
        ItemStack taken = getInventory().removeFromSelected(all);
        if (taken.isEmpty()) return false;
        drop(taken, false, true);
        return true;
    }

    /** Throws the stack forward from the eyes (or in a random direction) as an item in the world. */
    public ItemEntity drop(ItemStack stack, boolean throwRandomly, boolean retainOwnership) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        Vec3 dir = throwRandomly
                ? new Vec3(random.nextDouble() - 0.5, 0.2, random.nextDouble() - 0.5)
                : getLookAngle();
        item.setDeltaMovement(dir.scale(0.3));
        level().addFreshEntity(item);
        return item;
    }

    // ---- experience and respawn -----------------------------------------------------------------

    public void setExperienceLevels(int levels) {
        experienceLevel = levels;
    }

    public void setExperiencePoints(int points) {
        totalExperience = points;
    }

    public void setRespawnPosition(RespawnConfig config, boolean showMessage) {
        respawnConfig = config;
        if (showMessage && config != null) sendSystemMessage(Component.literal("Respawn point set"));
    }

    /** There is no credits screen; watching them just counts as seen. */
    public void showEndCredits() {
        seenCredits = true;
    }

    /** The stand-in saves no ender pearls, so there are none to bring back. */
    public void loadAndSpawnEnderPearls(ValueInput input) {
    }

    /** The stand-in saves no vehicles, so there is none to bring back. */
    public void loadAndSpawnParentVehicle(ValueInput input) {
    }

    public record RespawnConfig(LevelData.RespawnData respawnData, boolean forced) {
    }

    // ---- damage and death ------------------------------------------------------------------------

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source)) return false;
        return super.hurtServer(level, source, amount);
    }

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        return super.isInvulnerableTo(level, source) || isSpectator() && !source.bypassesEverything();
    }

    /** Dies, tells everyone how, and waits for a respawn. */
    @Override
    public void die(DamageSource cause) {
        boolean already = dead;
        super.die(cause);
        if (already) return;
        String name = getName().getString();
        Entity killer = cause.getEntity();
        String how = killer != null && killer != this ? " was slain by " + killer.getDisplayName().getString()
                : cause.is(DamageTypes.FELL_OUT_OF_WORLD) ? " fell out of the world" : " died";
        server.getPlayerList().broadcastSystemMessage(Component.literal(name + how), false);
        respawnWait = true;
        if (connection != null) connection.markClientUnloadedAfterDeath();
    }

    // ---- moving between places -------------------------------------------------------------------

    public boolean isChangingDimension() {
        return isChangingDimension;
    }

    /** The client confirmed it arrived in the new dimension. */
    public void hasChangedDimension() {
        isChangingDimension = false;
    }

    /**
     * Moves to a place, in another level if {@code level} differs; coordinates in {@code relatives}
     * are offsets. The connection is told the new position.
     */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives, float yRot,
            float xRot, boolean setCamera) {
        if (relatives.contains(Relative.X)) x += getX();
        if (relatives.contains(Relative.Y)) y += getY();
        if (relatives.contains(Relative.Z)) z += getZ();
        if (relatives.contains(Relative.Y_ROT)) yRot += getYRot();
        if (relatives.contains(Relative.X_ROT)) xRot += getXRot();
        if (isSleeping()) stopSleeping();
        if (level != level()) {
            isChangingDimension = true;
            level().removePlayerImmediately(this, RemovalReason.CHANGED_DIMENSION);
            unsetRemoved();
            setLevel(level);
            snapTo(x, y, z, yRot, xRot);
            level.addNewPlayer(this);
        }
        if (setCamera) camera = this;
        if (connection != null) connection.teleport(new PositionMoveRotation(new Vec3(x, y, z), getDeltaMovement(),
                yRot, xRot), Set.of());
        else snapTo(x, y, z, yRot, xRot);
        setYHeadRot(yRot);
        return true;
    }

    public ServerPlayer teleport(TeleportTransition transition) {
        Vec3 p = transition.position();
        teleportTo(transition.newLevel(), p.x, p.y, p.z, Set.of(), transition.yRot(), transition.xRot(), true);
        setDeltaMovement(transition.deltaMovement());
        return this;
    }
}
