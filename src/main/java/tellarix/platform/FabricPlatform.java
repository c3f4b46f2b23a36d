/*
 * Platform on the Fabric loader: the version comes from the tellarix mod container and the config
 * folder is the loader's.
 */
package tellarix.platform;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public final class FabricPlatform implements Platform {
    @Override
    public String modVersion() {
        return FabricLoader.getInstance().getModContainer("tellarix")
                .map(c -> c.getMetadata().getVersion().getFriendlyString())
                .orElse("unknown");
    }

    @Override
    public Path configDir() {
        return FabricLoader.getInstance().getConfigDir();
    }

    @Override
    public String loaderName() {
        return "Fabric";
    }
}
