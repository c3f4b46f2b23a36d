// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A kind of block: its shapes, hardness, map colour and tags. Each block has one state. */
public class Block implements ItemLike {
    private final Identifier id;
    private final VoxelShape collisionShape;
    private final VoxelShape shape;
    private final float destroyTime;
    private final boolean requiresTool;
    private final MapColor mapColor;
    private final Set<TagKey<Block>> tags;
    private final BlockState defaultState;

    /**
     * destroyTime is the hardness (0 breaks at once, -1 never); requiresTool slows bare hands
     * as for stone.
     */
    public Block(String name, VoxelShape collisionShape, VoxelShape shape, float destroyTime, boolean requiresTool,
            MapColor mapColor, Set<TagKey<Block>> tags) {
        this.id = Identifier.withDefaultNamespace(name);
        this.collisionShape = collisionShape;
        this.shape = shape;
        this.destroyTime = destroyTime;
        this.requiresTool = requiresTool;
        this.mapColor = mapColor;
        this.tags = tags;
        this.defaultState = new BlockState(this);
    }

    public BlockState defaultBlockState() { return defaultState; }

    public Identifier getId() { return id; }

    public VoxelShape getCollisionShape() { return collisionShape; }

    public VoxelShape getShape() { return shape; }

    public float defaultDestroyTime() { return destroyTime; }

    public boolean requiresCorrectToolForDrops() { return requiresTool; }

    public MapColor defaultMapColor() { return mapColor; }

    public boolean isIn(TagKey<Block> tag) { return tags.contains(tag); }

    public FluidState getFluidState() { return Fluids.EMPTY.defaultFluidState(); }

    /** The item of the same id, or air when there is none. */
    @Override
    public Item asItem() { return BuiltInRegistries.ITEM.getValue(id); }

    @Override
    public String toString() { return "Block{" + id + "}"; }
}
