// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import javax.imageio.ImageIO;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.MinecraftServer;

/**
 * The start: the integrated server and one client with one player (name from the command line),
 * then the player's input, one line at a time, from standard input (see {@link #handle}).
 */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Minecraft client = start(args.length > 0 ? args[0] : "Player");
        MinecraftServer server = client.getSingleplayerServer();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.strip().equals("quit")) {
            String cmd = line.strip();
            if (cmd.isEmpty()) continue;
            try {
                if (cmd.startsWith("tick ")) {
                    waitTicks(server, Integer.parseInt(cmd.substring(5).strip()));
                } else {
                    // Everything else acts on the client thread; wait so output keeps the input's order.
                    CompletableFuture.runAsync(() -> handle(client, cmd), client).join();
                }
            } catch (Exception e) {
                System.out.println("[INPUT] failed: " + cmd + ": " + e);
            }
            System.out.flush();
        }
        server.halt(true);
        client.stop();
        System.out.flush();
        System.exit(0);
    }

    /** Starts the server and the client, runs both entrypoints and joins with one player. */
    public static Minecraft start(String name) {
        MinecraftServer server = new MinecraftServer(Path.of("world"));
        FabricLoaderImpl.INSTANCE.invokeEntrypoints("main");
        Minecraft client = new Minecraft(server);
        FabricLoaderImpl.INSTANCE.invokeEntrypoints("client");
        server.startServer();
        ClientPacketListener.join(server, client, name);
        return client;
    }

    /** Lets {@code n} server ticks pass. */
    public static void waitTicks(MinecraftServer server, int n) throws InterruptedException {
        int until = server.getTickCount() + n;
        while (server.getTickCount() < until) Thread.sleep(5);
    }

    /** One input line, on the client thread. */
    public static void handle(Minecraft client, String cmd) {
        if (cmd.startsWith("/")) {
            client.getConnection().sendCommand(cmd.substring(1));
            return;
        }
        String[] w = cmd.split(" ", 2);
        String rest = w.length > 1 ? w[1] : "";
        Screen screen = client.gui.screen();
        if (w[0].equals("shot")) {
            shot(client, Path.of(rest.strip()));
            return;
        }
        if (screen == null) {
            System.out.println("[INPUT] no screen is open");
            return;
        }
        String[] a = rest.strip().split("\\s+");
        switch (w[0]) {
            case "click" -> {
                client.mouseX = Double.parseDouble(a[0]);
                client.mouseY = Double.parseDouble(a[1]);
                int button = a.length > 2 ? Integer.parseInt(a[2]) : 0;
                int mods = a.length > 3 && a[3].equals("shift") ? 1 : 0;
                screen.mouseClicked(new MouseButtonEvent(client.mouseX, client.mouseY, button, mods), false);
            }
            case "key" -> screen.keyPressed(new KeyEvent(Integer.parseInt(a[0]), 0, 0));
            case "type" -> rest.codePoints().forEach(cp -> {
                // Each character goes to the screen open at that moment.
                Screen now = client.gui.screen();
                if (now != null) now.charTyped(new CharacterEvent(cp, 0));
            });
            case "scroll" -> screen.mouseScrolled(client.mouseX, client.mouseY, 0, Double.parseDouble(a[0]));
            default -> System.out.println("[INPUT] unknown: " + cmd);
        }
    }

    /** Saves the open screen, or the HUD when none is open, as a PNG. */
    private static void shot(Minecraft client, Path file) {
        GuiGraphicsExtractor g = client.renderFrame();
        try {
            if (file.getParent() != null) java.nio.file.Files.createDirectories(file.getParent());
            ImageIO.write(g.image(), "png", file.toFile());
            System.out.println("[SHOT] " + file);
        } catch (java.io.IOException e) {
            System.out.println("[SHOT] failed: " + e);
        }
    }
}
