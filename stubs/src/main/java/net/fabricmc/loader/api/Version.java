// Plain stand-in for the Fabric loader, written for this project; not the real thing.
package net.fabricmc.loader.api;

/** A mod's version. */
public interface Version {
    String getFriendlyString();
}
