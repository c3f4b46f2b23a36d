// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.core;

public interface HolderLookup {
    /** Access to the registries (the stand-in's are all static, see BuiltInRegistries). */
    interface Provider {
    }
}
