// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.waypoints;

/** Something shown on other players' locator bars. */
public interface WaypointTransmitter {
    boolean isTransmittingWaypoint();
}
