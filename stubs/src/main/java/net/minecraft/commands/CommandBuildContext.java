// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.commands;

/** What command builders may look up while building; the stand-in has nothing to offer here. */
public final class CommandBuildContext {
}
