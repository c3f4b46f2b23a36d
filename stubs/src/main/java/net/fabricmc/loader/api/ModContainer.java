// Plain stand-in for the Fabric loader, written for this project; not the real thing.
package net.fabricmc.loader.api;

import net.fabricmc.loader.api.metadata.ModMetadata;

import java.util.Optional;

/** One loaded mod. */
public interface ModContainer {
    ModMetadata getMetadata();

    /** The mod whose jar this one is nested in; empty for a top-level mod. */
    Optional<ModContainer> getContainingMod();
}
