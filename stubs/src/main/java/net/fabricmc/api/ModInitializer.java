// Plain stand-in for the Fabric loader, written for this project; not the real thing.
package net.fabricmc.api;

/** A mod's "main" entrypoint, run once at start. */
public interface ModInitializer {
    void onInitialize();
}
