// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.entity;

/** A kind of entity, with its standing size. */
public class EntityType<T extends Entity> {
    public static final EntityType<net.minecraft.server.level.ServerPlayer> PLAYER =
            new EntityType<>("player", new EntityDimensions(0.6F, 1.8F, 1.62F));
    public static final EntityType<net.minecraft.world.entity.item.ItemEntity> ITEM =
            new EntityType<>("item", new EntityDimensions(0.25F, 0.25F, 0.2125F));

    private final String name;
    private final EntityDimensions dimensions;

    public EntityType(String name, EntityDimensions dimensions) {
        this.name = name;
        this.dimensions = dimensions;
    }

    public EntityDimensions getDimensions() {
        return dimensions;
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
