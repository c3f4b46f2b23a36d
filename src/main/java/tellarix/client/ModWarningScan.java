/*
 * Builds a sorted list of mods other than TellaRix's own that depend on tellarix, have vex in their id
 * or name, or ship a Mixin config aimed at classes under the tellarix package; the list is built
 * once per run. Both kinds of match are merged into an insertion-ordered map keyed by id, so each
 * mod appears once. Nested mods are reported under their outermost container, and a Mixin config
 * with no known owning mod is listed under its own name. Mixin configs are gathered both by
 * reflecting into the active transformer and by asking Mixins directly, and each source can fail
 * without stopping the others. The method is synchronized and caches its result, so later calls
 * return the same unmodifiable list.
 */
package tellarix.client;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.ModDependency;

import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.extensibility.IMixinConfig;
import org.spongepowered.asm.mixin.transformer.Config;

import tellarix.TellaRix;

/**
 * Finds the installed mods that touch TellaRix.
 *
 * <p>Besides the mod list, this reads the loaded Mixin configs, so a mod that only
 * mixes into TellaRix's classes is found too.</p>
 */
public final class ModWarningScan {

    /** TellaRix's own mods, which are never reported. */
    static final Set<String> OFFICIAL = Set.of("tellarix", "vexpull", "vexshop", "vexsim", "vextrial", "vexnull");

    /**
     * id is what ModWarning saves as acknowledged; name is what the warning shows.
     */
    public record Found(String id, String name) {
    }

    /**
     * Null until the first scan, and never reset after it.
     */
    private static List<Found> found;

    private ModWarningScan() {
    }

    /** The unofficial mods that touch TellaRix, found once and cached. */
    public static synchronized List<Found> found() {
        if (found != null) return found;
        FabricLoader loader = FabricLoader.getInstance();
        // Keyed by mod id, so a mod found by both checks, or by several Mixin configs, is kept
        // once, under the first entry made for it.
        Map<String, Found> out = new LinkedHashMap<>();

        // What the mod list itself says, which needs no Mixin at all.
        try {
            for (ModContainer mod : loader.getAllMods()) {
                // namedVex matches a mod on its id or name alone, in any case, even when it
                // declares no dependency. Official ids are still filtered out in add.
                if (dependsOnTellaRix(mod) || namedVex(mod)) add(out, mod);
            }
        } catch (Throwable t) {
            TellaRix.LOGGER.warn("[TellaRix] mod warning: could not read the mod list", t);
        }
        // Mixin configs that target TellaRix's classes.
        for (IMixinConfig config : mixinConfigs()) {
            try {
                if (!targetsTellaRix(config.getTargets())) continue;
                // The decoration is only used when it is a String; any other value is treated as
                // having no owner.
                Object owner = config.getDecoration("fabric-modId");
                Optional<ModContainer> mod = owner instanceof String id
                        ? loader.getModContainer(id) : Optional.empty();
                // A config whose owner cannot be resolved is keyed with a mixin: prefix, which
                // keeps it apart from plain mod ids, and is shown by its config name.
                if (mod.isPresent()) add(out, mod.get());
                else out.putIfAbsent("mixin:" + config.getName(),
                        new Found("mixin:" + config.getName(), config.getName()));
            } catch (Throwable t) {
                TellaRix.LOGGER.warn("[TellaRix] mod warning: could not read mixin config {}",
                        config.getName(), t);
            }
        }
        List<Found> list = new ArrayList<>(out.values());
        // Sorted by lower-cased name, so the order in the warning does not depend on load order or
        // letter case.
        list.sort(Comparator.comparing(f -> f.name().toLowerCase(Locale.ROOT)));
        // Stored as an unmodifiable copy, so callers cannot change the cached list.
        found = List.copyOf(list);
        if (!found.isEmpty()) TellaRix.LOGGER.info("[TellaRix] non-official mods that touch TellaRix: {}", found);
        return found;
    }

    private static boolean dependsOnTellaRix(ModContainer mod) {
        // Any declared dependency entry that names tellarix counts.
        for (ModDependency dep : mod.getMetadata().getDependencies()) {
            if ("tellarix".equals(dep.getModId())) return true;
        }
        return false;
    }

    private static boolean namedVex(ModContainer mod) {
        String id = mod.getMetadata().getId();
        String name = mod.getMetadata().getName();
        return (id != null && id.toLowerCase(Locale.ROOT).contains("vex"))
                || (name != null && name.toLowerCase(Locale.ROOT).contains("vex"));
    }

    private static boolean targetsTellaRix(Set<String> targets) {
        if (targets == null) return false;
        for (String target : targets) {
            // Targets are normalised from slashes to dots before the tellarix package prefix is
            // matched, so tellarix/Foo and tellarix.Foo both count.
            if (target != null && target.replace('/', '.').startsWith("tellarix.")) return true;
        }
        return false;
    }

    private static void add(Map<String, Found> out, ModContainer mod) {
        // Walks up getContainingMod to the outermost mod, so a mod nested inside another jar is
        // reported as the mod that ships it.
        ModContainer root = mod;
        Optional<ModContainer> parent = root.getContainingMod();
        while (parent.isPresent()) {
            root = parent.get();
            parent = root.getContainingMod();
        }
        String id = root.getMetadata().getId();
        // Official ids are checked on the outermost mod, so a mod nested inside an official one is
        // never reported.
        if (OFFICIAL.contains(id)) return;
        String name = root.getMetadata().getName();
        // A missing or blank display name falls back to the id.
        out.putIfAbsent(id, new Found(id, name == null || name.isBlank() ? id : name));
    }

    private static List<IMixinConfig> mixinConfigs() {
        List<IMixinConfig> out = new ArrayList<>();
        try {
            Object transformer = MixinEnvironment.getCurrentEnvironment().getActiveTransformer();
            // processor is looked up by field name. If it is missing, the exception goes to the
            // catch below and only the second source is used.
            Object processor = field(transformer, "processor");
            // The processor's config lists are read by reflection; both are checked.
            for (String name : new String[]{"configs", "pendingConfigs"}) {
                Object list = field(processor, name);
                // A missing field throws and ends this whole block; a field that is present but
                // not a List is just skipped.
                if (!(list instanceof List<?> configs)) continue;
                for (Object o : configs) {
                    if (o instanceof IMixinConfig config) out.add(config);
                }
            }
        } catch (Throwable t) {
            TellaRix.LOGGER.warn("[TellaRix] mod warning: could not read Mixin's configs ({}); only dependencies are checked",
                    t.toString());
        }
        try {
            // Configs found here may already have been found above, so one config can be listed
            // twice; found() still adds each mod only once.
            for (Config config : Mixins.getConfigs()) {
                if (config.getConfig() != null) out.add(config.getConfig());
            }
        } catch (Throwable ignored) {
            // Whatever was found above is used.
        }
        return out;
    }

    private static Object field(Object object, String name) throws ReflectiveOperationException {
        // A null transformer is turned into an exception, so the caller's catch handles it like a
        // missing field.
        if (object == null) throw new NoSuchFieldException(name + " (no active transformer)");
        // Searches the runtime class and then each superclass, since getDeclaredField only sees
        // fields declared on the one class.
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field f = type.getDeclaredField(name);
                // setAccessible lets a non-public field be read. If access is refused, the
                // exception propagates to the caller's catch.
                f.setAccessible(true);
                return f.get(object);
            } catch (NoSuchFieldException ignored) {
                // keep looking up the hierarchy
            }
        }
        throw new NoSuchFieldException(name);
    }
}
