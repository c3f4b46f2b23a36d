// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.level.material;

/** The colour a block shows on maps, as 0xRRGGBB. */
public class MapColor {
    public static final MapColor NONE = new MapColor(0x000000);
    public static final MapColor GRASS = new MapColor(0x7FB238);
    public static final MapColor DIRT = new MapColor(0x976D4D);
    public static final MapColor STONE = new MapColor(0x707070);
    public static final MapColor WOOL = new MapColor(0xC7C7C7);
    public static final MapColor FIRE = new MapColor(0xFF0000);

    public final int col;

    private MapColor(int col) {
        this.col = col;
    }
}
