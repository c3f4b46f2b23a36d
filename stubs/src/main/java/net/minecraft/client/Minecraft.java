// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.client;

import java.util.concurrent.locks.LockSupport;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.thread.ReentrantBlockableEventLoop;
import net.minecraft.world.entity.Entity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The one in-process client of the integrated server. Its "Render thread" runs the task queue and
 * the end-of-tick event 20 times a second; there is no window, screens are drawn on request.
 */
public class Minecraft extends ReentrantBlockableEventLoop<Runnable> {
    private static final Logger LOGGER = LoggerFactory.getLogger("Minecraft");
    private static volatile Minecraft instance;

    public final Gui gui = new Gui();
    public final Font font = new Font();
    public volatile LocalPlayer player;
    public volatile ClientLevel level;
    /** Where the mouse is, in GUI pixels; the start's input moves it. */
    public volatile double mouseX = Screen.WIDTH / 2.0, mouseY = Screen.HEIGHT / 2.0;
    private final MinecraftServer server;
    private final LanguageManager languageManager = new LanguageManager("en_us");
    private final Thread thread;
    private volatile boolean running = true;

    public Minecraft(MinecraftServer server) {
        super("Client");
        this.server = server;
        // The first client is the game's own; a client made later (a test's second player) does not replace it.
        if (instance == null) instance = this;
        thread = new Thread(this::run, "Render thread");
        thread.setDaemon(true);
        thread.start();
    }

    public static Minecraft getInstance() {
        return instance;
    }

    private void run() {
        long next = System.nanoTime();
        while (running) {
            try {
                runAllTasks();
                tick();
                // A frame each tick, as the game draws every frame: screens collect their click boxes while drawing.
                renderFrame();
            } catch (Throwable t) {
                LOGGER.error("client tick failed", t);
            }
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) LockSupport.parkNanos(wait);
            else next = System.nanoTime();
        }
    }

    private void tick() {
        ServerPlayer self = serverPlayer();
        if (player != null && self != null) {
            // The client's player follows its server twin (there is no client-side movement here).
            player.snapTo(self.getX(), self.getY(), self.getZ(), self.getYRot(), self.getXRot());
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** Draws one frame: the open screen, else the HUD, over a plain background (there is no world picture). */
    public GuiGraphicsExtractor renderFrame() {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(Screen.WIDTH, Screen.HEIGHT);
        g.fill(0, 0, Screen.WIDTH, Screen.HEIGHT, 0xFF1E1E1E);
        Screen screen = gui.screen();
        if (screen != null) screen.extractRenderState(g, (int) mouseX, (int) mouseY, 1f);
        else gui.extractRenderState(g, 1f);
        return g;
    }

    /** The server's copy of this client's player, or null before the join. */
    private ServerPlayer serverPlayer() {
        return player == null ? null : server.getPlayerList().getPlayer(player.getUUID());
    }

    /** What the player sees through: another entity while spectating one, else the player. */
    public Entity getCameraEntity() {
        ServerPlayer self = serverPlayer();
        return self == null || self.getCamera() == self ? player : self.getCamera();
    }

    /** Stops the render thread. */
    public void stop() {
        running = false;
    }

    @Override
    protected Runnable wrapRunnable(Runnable runnable) {
        return runnable;
    }

    @Override
    protected Thread getRunningThread() {
        return thread;
    }

    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public boolean hasSingleplayerServer() {
        return server != null;
    }

    public MinecraftServer getSingleplayerServer() {
        return server;
    }

    /** Takes down the open screen (if any) and shows {@code screen} (null shows none). */
    public void setScreenAndShow(Screen screen) {
        Screen old = gui.screen();
        if (old != null) {
            old.removed();
            System.out.println("[SCREEN] closed");
        }
        gui.setScreen(screen);
        if (screen != null) {
            System.out.println("[SCREEN] open " + screen.getClass().getSimpleName());
            screen.init(this, Screen.WIDTH, Screen.HEIGHT);
        }
    }
}
