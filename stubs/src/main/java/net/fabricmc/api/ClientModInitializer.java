// Plain stand-in for the Fabric loader, written for this project; not the real thing.
package net.fabricmc.api;

/** A mod's "client" entrypoint, run once when the client starts. */
public interface ClientModInitializer {
    void onInitializeClient();
}
