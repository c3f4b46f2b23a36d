// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL("survival"), CREATIVE("creative"), ADVENTURE("adventure"), SPECTATOR("spectator");

    private final String name;

    GameType(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public boolean isCreative() { return this == CREATIVE; }
}
