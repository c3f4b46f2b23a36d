// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.network.ServerConnectionListener;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.PlayerList;
import net.minecraft.util.thread.ReentrantBlockableEventLoop;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.phys.Vec3;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The integrated server: its levels, players, commands and task queue, ticked 20 times a second on
 * the "Server thread" once {@link #startServer} ran.
 */
public class MinecraftServer extends ReentrantBlockableEventLoop<TickTask> implements CommandSource {
    private static final Logger LOGGER = LoggerFactory.getLogger("MinecraftServer");
    private static final long TICK_NANOS = 50_000_000L;
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final Commands commands = new Commands();
    private final Services services = Services.createOffline();
    private final ServerConnectionListener connection = new ServerConnectionListener(this);
    private final Scoreboard scoreboard = new Scoreboard();
    private volatile Thread serverThread;
    private volatile boolean running;
    private volatile int tickCount;

    public MinecraftServer(Path worldDir) {
        super("Server");
        this.worldDir = worldDir;
        // All three dimensions get a level at once in the constructor; the game builds its levels
        // while loading the world.
        for (ResourceKey<Level> key : java.util.List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            levels.put(key, new ServerLevel(this, key));
        }
        this.playerList = new PlayerList(this, worldDir.resolve("playerdata"));
    }

    /** Lets mods register their commands, then starts the tick loop on the "Server thread". */
    public void startServer() {
        CommandRegistrationCallback.EVENT.invoker().register(commands.getDispatcher(), new CommandBuildContext(),
                Commands.CommandSelection.INTEGRATED);
        running = true;
        serverThread = new Thread(this::runServer, "Server thread");
        serverThread.setDaemon(true);
        serverThread.start();
    }

    private void runServer() {
        long next = System.nanoTime();
        while (running) {
            try {
                tickServer();
            } catch (Throwable t) {
                // A failing tick is only logged and the loop goes on; in the game such an
                // exception stops the server with a crash report.
                LOGGER.error("Exception ticking the server", t);
            }
            next += TICK_NANOS;
            long now;
            // Between ticks, run the tasks handed over meanwhile.
            while (running && (now = System.nanoTime()) < next) {
                if (!pollTask()) LockSupport.parkNanos(next - now);
            }
        }
        playerList.saveAll();
        LOGGER.info("Server stopped");
    }

    /** One tick: queued tasks, then each level (and its entities), then the connections. */
    public void tickServer() {
        tickCount++;
        runAllTasks();
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        // The supplier always reports time left; the game passes its own check of the time
        // remaining in the tick.
        for (ServerLevel level : levels.values()) level.tick(() -> true);
        connection.tick();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** Stops the tick loop (players are saved as it ends); waits for it when asked. */
    public void halt(boolean waitForServer) {
        running = false;
        Thread t = serverThread;
        if (t == null) return;
        LockSupport.unpark(t);
        if (waitForServer && t != Thread.currentThread()) {
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    protected TickTask wrapRunnable(Runnable runnable) {
        return new TickTask(tickCount, runnable);
    }

    @Override
    protected boolean shouldRun(TickTask task) {
        // Tasks take their tick from this count, so each one queued qualifies; the game also holds
        // a task back unless time is left in the tick or it has waited over three ticks.
        return task.getTick() <= tickCount;
    }

    @Override
    protected Thread getRunningThread() {
        return serverThread;
    }

    public int getTickCount() {
        return tickCount;
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Collection<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public Services services() {
        return services;
    }

    public ServerConnectionListener getConnection() {
        return connection;
    }

    public Path getWorldPath() {
        return worldDir;
    }

    public boolean isDedicatedServer() {
        return false;
    }

    public boolean usesAuthentication() {
        return false;
    }

    /** Operators get level 4, everyone else 0. */
    public int getProfilePermissions(NameAndId player) {
        return playerList.isOp(player) ? 4 : 0;
    }

    /** The server console as a command source. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, Vec3.ZERO, Vec2.ZERO, overworld(), 4, "Server", Component.literal("Server"),
                this, null);
    }

    @Override
    public void sendSystemMessage(Component message) {
        LOGGER.info(message.getString());
    }
}
