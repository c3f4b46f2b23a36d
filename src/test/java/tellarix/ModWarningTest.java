package tellarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The mod warning needs its mods on the class path when the loader starts, so each case runs the
 * start itself in a fresh folder, with mod folders under {@code mods/} on its class path.
 */
class ModWarningTest {
    private static final String OPENED = "[SCREEN] open AlertScreen";

    @Test
    void vexModRaisesTheWarningUntilAcknowledgedAndANewOneRaisesItAgain(@TempDir Path dir) throws Exception {
        mod(dir, "vexprobe", "");
        // The button sits at the centre, 20 below the middle.
        String first = start(dir, "tick 10", "click 328 218", "tick 5");
        assertTrue(first.contains(OPENED) && first.contains("[SCREEN] closed"), first);
        assertTrue(Files.readString(dir.resolve("config/tellarix_modwarning.json")).contains("\"vexprobe\""));
        assertFalse(start(dir, "tick 10").contains(OPENED));
        mod(dir, "vexother", "");
        assertTrue(start(dir, "tick 10").contains(OPENED));
    }

    @Test
    void scanFindsModsThatTouchTellaRixButNoOfficialOne(@TempDir Path dir) throws Exception {
        mod(dir, "vexprobe", "");
        mod(dir, "i6named", ",\"name\":\"Vexing Names\"");
        mod(dir, "i6addon", ",\"name\":\"I6 Addon\",\"depends\":{\"tellarix\":\"*\"}");
        mod(dir, "i6mixins", ",\"mixins\":[\"i6mixins.mixins.json\"]");
        Files.writeString(dir.resolve("mods/i6mixins/i6mixins.mixins.json"),
                "{\"required\":true,\"package\":\"tellarix.probe\",\"mixins\":[\"VexTextProbe\"]}");
        mod(dir, "vexnull", "");
        mod(dir, "i6plain", "");
        String out = start(dir, "tick 10");
        assertTrue(out.contains("non-official mods that touch TellaRix: [Found[id=i6addon, name=I6 Addon], "
                + "Found[id=i6mixins, name=i6mixins], Found[id=i6named, name=Vexing Names], "
                + "Found[id=vexprobe, name=vexprobe]]"), out);
        // The add-on is also named to the joining operator.
        assertTrue(out.contains("[CHAT] [TellaRix] Add-ons loaded: I6 Addon"), out);
    }

    @Test
    void brokenAcknowledgedFileCountsAsNothingAcknowledged(@TempDir Path dir) throws Exception {
        mod(dir, "vexprobe", "");
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/tellarix_modwarning.json"), "{\"acknowledged\": [\"vexprobe\"");
        assertTrue(start(dir, "tick 10").contains(OPENED));
    }

    /** A mod folder under mods/ whose fabric.mod.json has the id followed by the given fields. */
    private static void mod(Path dir, String id, String fields) throws Exception {
        Path mod = Files.createDirectories(dir.resolve("mods").resolve(id));
        Files.writeString(mod.resolve("fabric.mod.json"), "{\"id\":\"" + id + "\"" + fields + "}");
    }

    /** Runs the start in dir (as start.sh does, with each mods/ folder on the class path) and returns what it printed. */
    private static String start(Path dir, String... input) throws Exception {
        StringBuilder cp = new StringBuilder(System.getProperty("java.class.path"));
        try (Stream<Path> mods = Files.list(dir.resolve("mods"))) {
            mods.sorted().forEach(m -> cp.append(File.pathSeparator).append(m));
        }
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        ManagementFactory.getRuntimeMXBean().getInputArguments().stream()
                .filter(a -> a.startsWith("-javaagent:")).forEach(cmd::add);
        cmd.addAll(List.of("-cp", cp.toString(), "net.minecraft.client.main.Main", "Probe"));
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
        try (OutputStream in = p.getOutputStream()) {
            in.write((String.join("\n", input) + "\nquit\n").getBytes(StandardCharsets.UTF_8));
        }
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue(), out);
        return out;
    }
}
