// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/** Block tags; a block lists its tags when it is made (see Blocks). */
public final class BlockTags {
    public static final TagKey<Block> CLIMBABLE = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("climbable"));

    private BlockTags() {
    }
}
