// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.server.waypoints;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.world.waypoints.WaypointTransmitter;

/** The waypoints a level shows on locator bars. */
public class ServerWaypointManager {
    private final Set<WaypointTransmitter> waypoints = new LinkedHashSet<>();

    public void trackWaypoint(WaypointTransmitter waypoint) {
        waypoints.add(waypoint);
    }

    public void untrackWaypoint(WaypointTransmitter waypoint) {
        waypoints.remove(waypoint);
    }
}
