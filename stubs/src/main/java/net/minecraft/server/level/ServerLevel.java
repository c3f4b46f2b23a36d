// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.waypoints.ServerWaypointManager;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerExplosion;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;

/** A level on the server: it owns its entities, ticks them and runs explosions. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache();
    private final ServerWaypointManager waypointManager = new ServerWaypointManager();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    public ServerChunkCache getChunkSource() { return chunkSource; }

    public Scoreboard getScoreboard() { return server.getScoreboard(); }

    public ServerWaypointManager getWaypointManager() { return waypointManager; }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : contents.entities) {
            if (e instanceof ServerPlayer p && !e.isRemoved()) out.add(p);
        }
        return out;
    }

    /** Adds the entity (false if it is already here), tracks it and fires ENTITY_LOAD. */
    public boolean addFreshEntity(Entity entity) {
        for (Entity e : contents.entities) {
            if (e == entity || e.getUUID().equals(entity.getUUID())) return false;
        }
        contents.entities.add(entity);
        chunkSource.addEntity(entity);
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
        return true;
    }

    public void addNewPlayer(ServerPlayer player) {
        if (addFreshEntity(player)) chunkSource.move(player);
    }

    /** Removes the player from the level at once. */
    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        player.remove(reason);
        untrack(player);
    }

    private void untrack(Entity entity) {
        contents.entities.remove(entity);
        chunkSource.removeEntity(entity);
        if (entity instanceof ServerPlayer p) {
            DistanceManager dm = chunkSource.chunkMap.getDistanceManager();
            if (dm.getPlayerSection(p) != null) dm.removePlayer(dm.getPlayerSection(p), p);
        }
    }

    /** One game tick: time advances, each entity ticks, removed entities leave. */
    public void tick(BooleanSupplier hasTimeLeft) {
        contents.gameTime++;
        for (Entity e : contents.entities) {
            if (!e.isRemoved()) e.tick();
            if (e.isRemoved()) untrack(e);
        }
    }

    /** Runs an explosion at x y z (damageSource null: an explosion caused by source). */
    public ServerExplosion explode(Entity source, DamageSource damageSource, double x, double y, double z, float radius, boolean fire) {
        ServerExplosion explosion = new ServerExplosion(this, source, damageSource, new Vec3(x, y, z), radius, fire);
        explosion.explode();
        return explosion;
    }
}
