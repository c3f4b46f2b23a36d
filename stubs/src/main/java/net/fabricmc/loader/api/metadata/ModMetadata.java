// Plain stand-in for the Fabric loader, written for this project; not the real thing.
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

import java.util.Collection;

/** What a mod's fabric.mod.json says about it. */
public interface ModMetadata {
    String getId();

    String getName();

    Version getVersion();

    Collection<ModDependency> getDependencies();
}
