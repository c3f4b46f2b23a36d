// Plain stand-in for the Fabric loader, written for this project; not the real thing.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModDependency;
import net.fabricmc.loader.api.metadata.ModMetadata;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** Knows the mods whose fabric.mod.json is on the class path, and runs their entrypoints. */
public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private final Map<String, Mod> mods = new LinkedHashMap<>();

    private FabricLoaderImpl() {
        try {
            Enumeration<URL> files = FabricLoaderImpl.class.getClassLoader().getResources("fabric.mod.json");
            while (files.hasMoreElements()) {
                URL url = files.nextElement();
                try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    Mod mod = Mod.read(JsonParser.parseReader(in).getAsJsonObject());
                    mods.putIfAbsent(mod.id(), mod);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read the mods' fabric.mod.json files", e);
        }
    }

    @Override
    public Collection<ModContainer> getAllMods() {
        // Only mods with a fabric.mod.json on the class path appear here; Fabric's loader also
        // counts built-in mods such as minecraft and java, so isModLoaded gives false for those
        // here.
        return Collections.unmodifiableCollection(mods.values());
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    @Override
    public boolean isModLoaded(String id) {
        return mods.containsKey(id);
    }

    @Override
    public Path getConfigDir() {
        // A relative path, neither made absolute nor created; Fabric's loader gives the config
        // folder inside the game directory.
        return Path.of("config");
    }

    /** Every mixin config the mods name, as {config file, mod id}. */
    public List<String[]> mixinConfigs() {
        List<String[]> out = new ArrayList<>();
        for (Mod mod : mods.values()) for (String config : mod.mixins()) out.add(new String[]{config, mod.id()});
        return out;
    }

    /** Makes each class the mods list under {@code key} ("main" or "client") and calls its initializer. */
    public void invokeEntrypoints(String key) {
        for (Mod mod : mods.values()) {
            for (String name : mod.entrypoints().getOrDefault(key, List.of())) {
                System.out.println("[Loader] " + key + " entrypoint " + name + " (" + mod.id() + ")");
                try {
                    // Only a class with a no-argument constructor works here; Fabric's loader also
                    // takes Class::member references and entrypoints made through language
                    // adapters.
                    Object entry = Class.forName(name, true, FabricLoaderImpl.class.getClassLoader())
                            .getDeclaredConstructor().newInstance();
                    if (key.equals("main") && entry instanceof ModInitializer m) m.onInitialize();
                    else if (key.equals("client") && entry instanceof ClientModInitializer c) c.onInitializeClient();
                    else throw new IllegalStateException(name + " is not a " + key + " entrypoint");
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Could not make entrypoint " + name + " of mod " + mod.id(), e);
                }
            }
        }
    }

    private record Ver(String text) implements Version {
        @Override
        public String getFriendlyString() {
            return text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    private record Dep(String id) implements ModDependency {
        @Override
        public String getModId() {
            return id;
        }
    }

    /** One fabric.mod.json: it is both the container and its metadata. */
    private record Mod(String id, String name, Version version, List<ModDependency> deps,
                       Map<String, List<String>> entrypoints, List<String> mixins)
            implements ModContainer, ModMetadata {

        static Mod read(JsonObject json) {
            String id = json.get("id").getAsString();
            List<ModDependency> deps = new ArrayList<>();
            // Only the ids under depends are kept, with no check; Fabric's loader checks that each
            // is present in a matching version and refuses to start otherwise.
            if (json.has("depends")) for (String dep : json.getAsJsonObject("depends").keySet()) deps.add(new Dep(dep));
            Map<String, List<String>> entrypoints = new LinkedHashMap<>();
            if (json.has("entrypoints")) {
                for (var e : json.getAsJsonObject("entrypoints").entrySet()) {
                    entrypoints.put(e.getKey(), strings(e.getValue(), "value"));
                }
            }
            // Any environment an object entry names is ignored, so every listed config is added on
            // either side, while Fabric's loader skips configs meant for the other environment.
            List<String> mixins = json.has("mixins") ? strings(json.get("mixins"), "config") : List.of();
            return new Mod(id, json.has("name") ? json.get("name").getAsString() : id,
                    new Ver(json.has("version") ? json.get("version").getAsString() : "0"), List.copyOf(deps),
                    entrypoints, mixins);
        }

        /** An array whose items are strings or objects holding the string under {@code field}. */
        private static List<String> strings(JsonElement array, String field) {
            List<String> out = new ArrayList<>();
            for (JsonElement e : array.getAsJsonArray()) {
                out.add(e.isJsonObject() ? e.getAsJsonObject().get(field).getAsString() : e.getAsString());
            }
            return out;
        }

        @Override
        public ModMetadata getMetadata() {
            return this;
        }

        @Override
        public Optional<ModContainer> getContainingMod() {
            return Optional.empty();
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Version getVersion() {
            return version;
        }

        @Override
        public Collection<ModDependency> getDependencies() {
            return deps;
        }
    }
}
