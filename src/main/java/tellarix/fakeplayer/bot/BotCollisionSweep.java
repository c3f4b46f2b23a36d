/*
 * Block collision tests for bots over the loaded chunks, reading block collision shapes directly.
 * sweep answers 0 for no collision, 1 for a collision (with suffocation set: a suffocating block)
 * and 2 when it cannot answer because the box reaches into a chunk that is not loaded.
 * supportingBlock answers the block under the feet nearest the bot, empty for none, and null when
 * it cannot answer.
 */
package tellarix.fakeplayer.bot;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

public final class BotCollisionSweep {
    /** Off with -Dtellarix.collisionSweep=false, which leaves every test to the inherited code. */
    public static final boolean ENABLED = !"false".equals(System.getProperty("tellarix.collisionSweep"));

    private BotCollisionSweep() {}

    public static int sweep(ServerLevel level, BotPlayer bot, AABB box, boolean suffocation) {
        if (!loaded(level, box)) return 2;
        VoxelShape area = Shapes.create(box);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = Mth.floor(box.minX); x <= Mth.floor(box.maxX); x++) {
            for (int y = Mth.floor(box.minY); y <= Mth.floor(box.maxY); y++) {
                for (int z = Mth.floor(box.minZ); z <= Mth.floor(box.maxZ); z++) {
                    pos.set(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    if (suffocation && !state.isSuffocating(level, pos)) continue;
                    if (hits(state, level, pos, area)) return 1;
                }
            }
        }
        return 0;
    }

    public static @Nullable Optional<BlockPos> supportingBlock(ServerLevel level, BotPlayer bot, AABB feet) {
        if (!loaded(level, feet)) return null;
        VoxelShape area = Shapes.create(feet);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (int x = Mth.floor(feet.minX); x <= Mth.floor(feet.maxX); x++) {
            for (int y = Mth.floor(feet.minY); y <= Mth.floor(feet.maxY); y++) {
                for (int z = Mth.floor(feet.minZ); z <= Mth.floor(feet.maxZ); z++) {
                    pos.set(x, y, z);
                    if (!hits(level.getBlockState(pos), level, pos, area)) continue;
                    // The block whose centre lies nearest the bot wins, as in the inherited search.
                    double dx = x + 0.5 - bot.getX(), dy = y + 0.5 - bot.getY(), dz = z + 0.5 - bot.getZ();
                    double d = dx * dx + dy * dy + dz * dz;
                    if (d < bestDist) { bestDist = d; best = new BlockPos(x, y, z); }
                }
            }
        }
        return Optional.ofNullable(best);
    }

    private static boolean hits(BlockState state, ServerLevel level, BlockPos pos, VoxelShape area) {
        VoxelShape shape = state.getCollisionShape(level, pos);
        return !shape.isEmpty() && Shapes.joinIsNotEmpty(shape.move(pos), area, BooleanOp.AND);
    }

    private static boolean loaded(ServerLevel level, AABB box) {
        for (int cx = Mth.floor(box.minX) >> 4; cx <= Mth.floor(box.maxX) >> 4; cx++) {
            for (int cz = Mth.floor(box.minZ) >> 4; cz <= Mth.floor(box.maxZ) >> 4; cz++) {
                if (!level.hasChunk(cx, cz)) return false;
            }
        }
        return true;
    }
}
