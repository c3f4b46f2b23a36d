// Plain stand-in for the Fabric loader, written for this project; not the real thing.
package net.fabricmc.loader.api.metadata;

/** A mod another mod's fabric.mod.json names under "depends". */
public interface ModDependency {
    String getModId();
}
