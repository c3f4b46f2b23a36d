// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block as placed (the stand-in's blocks have no properties, so one state per block). */
public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() { return block; }

    public boolean is(Block other) { return block == other; }

    public boolean is(TagKey<Block> tag) { return block.isIn(tag); }

    public boolean isAir() { return block == Blocks.AIR; }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return block.getCollisionShape(); }

    /** The outline shape (what a look ray hits). */
    public VoxelShape getShape(BlockGetter level, BlockPos pos) { return block.getShape(); }

    public boolean blocksMotion() { return !block.getCollisionShape().isEmpty(); }

    /** Full solid blocks suffocate what is inside them. */
    public boolean isSuffocating(BlockGetter level, BlockPos pos) { return blocksMotion(); }

    public FluidState getFluidState() { return block.getFluidState(); }

    public MapColor getMapColor(BlockGetter level, BlockPos pos) { return block.defaultMapColor(); }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return block.defaultDestroyTime(); }

    /**
     * The share of the block broken per tick by bare hands (speed 1): 1/hardness/30, or /100 when
     * the block needs a tool; unbreakable blocks give 0.
     */
    public float getDestroyProgress(Player player, BlockGetter level, BlockPos pos) {
        float hardness = getDestroySpeed(level, pos);
        if (hardness < 0) return 0.0F;
        if (hardness == 0) return 1.0F;
        return 1.0F / hardness / (block.requiresCorrectToolForDrops() ? 100.0F : 30.0F);
    }

    /** A player starts hitting the block; none of the stand-in's blocks reacts to that. */
    public void attack(Level level, BlockPos pos, Player player) {
    }

    @Override
    public String toString() { return block.getId().toString(); }
}
