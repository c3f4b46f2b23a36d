// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.server.level;

/** The options a player's client reports: language, view distance, shown skin layers, listing. */
public record ClientInformation(String language, int viewDistance, int modelCustomisation, boolean allowsListing) {
    public static ClientInformation createDefault() {
        return new ClientInformation("en_us", 2, 0, false);
    }
}
