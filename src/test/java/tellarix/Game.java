package tellarix;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import tellarix.bot.BotManager;
import tellarix.fakeplayer.bot.BotPlayer;

/**
 * Test helper: one stand-in game per test JVM, started as the start does (player "Tester", fresh
 * world and config folders), with what it prints recorded so tests can read chat, screens and logs.
 */
public final class Game {
    public static final Minecraft client;
    public static final MinecraftServer server;
    /** Apart from Game, so that threads printing while Game starts do not wait for it. */
    private static final class Out {
        static final List<String> lines = new ArrayList<>();
    }

    static {
        for (String dir : new String[]{"world", "config"}) delete(Path.of(dir));
        System.setOut(record(System.out));
        System.setErr(record(System.err));
        System.setProperty("java.awt.headless", "true");
        client = Main.start("Tester");
        server = client.getSingleplayerServer();
    }

    private Game() {
    }

    /** One line of the start's input (a command, click, key, type, scroll or shot), on the client thread. */
    public static void input(String line) {
        CompletableFuture.runAsync(() -> Main.handle(client, line), client).join();
    }

    public static void ticks(int n) {
        try {
            Main.waitTicks(server, n);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T> T onServer(Supplier<T> body) {
        return server.submit(body).join();
    }

    public static <T> T onClient(Supplier<T> body) {
        return CompletableFuture.supplyAsync(body, client).join();
    }

    /** Spawns the bot a block above the ground at x z and waits until it has joined. */
    public static BotPlayer spawnBot(String name, double x, double z) {
        onServer(() -> BotPlayer.createFake(name, server, new Vec3(x, 65, z), 0, 0, Level.OVERWORLD, GameType.SURVIVAL, false));
        for (int i = 0; i < 100; i++) {
            BotPlayer bot = onServer(() -> BotManager.bot(server, name));
            if (bot != null) return bot;
            ticks(1);
        }
        throw new AssertionError(name + " never joined");
    }

    public static ServerPlayer player() {
        return server.getPlayerList().getPlayerByName("Tester");
    }

    /**
     * Runs the command as a player whose client lacks the channel, and checks that the player is
     * told to install the client mod and that no screen opens.
     */
    static void assertToldToInstallTheClientMod(Identifier channel, String command) {
        Set<Identifier> channels = player().connection.getConnection().getRemoteChannels();
        channels.remove(channel);
        try {
            int mark = mark();
            input(command);
            assertTrue(printedSince(mark, "Install the TellaRix client mod", 40).contains("Install the TellaRix client mod"));
            assertNull(onClient(() -> client.gui.screen()));
        } finally {
            channels.add(channel);
        }
    }

    /** How many lines have been printed so far; pass it to {@link #printedSince}. */
    public static int mark() {
        synchronized (Out.lines) {
            return Out.lines.size();
        }
    }

    /** Lets ticks pass until {@code done} holds, failing after {@code maxTicks}. */
    public static void until(int maxTicks, BooleanSupplier done) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue(i < maxTicks, "waited " + maxTicks + " ticks");
            ticks(1);
        }
    }

    /** The lines printed since {@code mark}, waiting up to {@code maxTicks} for one containing {@code text}. */
    public static String printedSince(int mark, String text, int maxTicks) {
        for (int i = 0; ; i++) {
            synchronized (Out.lines) {
                String all = String.join("\n", Out.lines.subList(mark, Out.lines.size()));
                if (all.contains(text) || i >= maxTicks) return all;
            }
            ticks(1);
        }
    }

    private static PrintStream record(PrintStream real) {
        return new PrintStream(new OutputStream() {
            private final ByteArrayOutputStream line = new ByteArrayOutputStream();

            @Override
            public synchronized void write(int b) {
                real.write(b);
                if (b != '\n') {
                    line.write(b);
                    return;
                }
                synchronized (Out.lines) {
                    Out.lines.add(line.toString());
                }
                line.reset();
            }
        }, true);
    }

    private static void delete(Path dir) {
        if (!Files.exists(dir)) return;
        try (Stream<Path> walk = Files.walk(dir)) {
            walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
