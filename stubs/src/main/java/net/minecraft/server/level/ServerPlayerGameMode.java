// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

/** A player's game mode and what it lets the player do to blocks and with items. */
public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;
    private BlockPos destroyPos;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType getGameModeForPlayer() {
        return gameModeForPlayer;
    }

    public boolean isCreative() {
        return gameModeForPlayer == GameType.CREATIVE;
    }

    /** Sets the mode and the abilities that come with it; false if it was already the mode. */
    public boolean changeGameModeForPlayer(GameType type) {
        if (type == gameModeForPlayer) return false;
        gameModeForPlayer = type;
        var a = player.getAbilities();
        a.mayfly = type == GameType.CREATIVE || type == GameType.SPECTATOR;
        a.instabuild = type == GameType.CREATIVE;
        a.invulnerable = type == GameType.CREATIVE || type == GameType.SPECTATOR;
        a.mayBuild = type != GameType.ADVENTURE && type != GameType.SPECTATOR;
        a.flying = type == GameType.SPECTATOR || a.mayfly && a.flying;
        player.onUpdateAbilities();
        return true;
    }

    /**
     * A dig step from the client: creative and instantly broken blocks go at START; others go when the
     * client sends STOP for the block it started on.
     */
    public void handleBlockBreakAction(BlockPos pos, ServerboundPlayerActionPacket.Action action, Direction face,
            int maxY, int sequence) {
        Level level = player.level();
        if (pos.getY() >= maxY || player.blockActionRestricted(level, pos, gameModeForPlayer)) return;
        switch (action) {
            case START_DESTROY_BLOCK -> {
                if (isCreative() || level.getBlockState(pos).getDestroyProgress(player, level, pos) >= 1.0F) {
                    destroyBlock(pos);
                    destroyPos = null;
                } else {
                    destroyPos = pos;
                }
            }
            case STOP_DESTROY_BLOCK -> {
                if (pos.equals(destroyPos)) destroyBlock(pos);
                destroyPos = null;
            }
            case ABORT_DESTROY_BLOCK -> destroyPos = null;
            default -> {
            }
        }
    }

    /** Turns the block to air; false if there was nothing to break. */
    public boolean destroyBlock(BlockPos pos) {
        Level level = player.level();
        if (level.getBlockState(pos).isAir()) return false;
        return level.removeBlock(pos, false);
    }

    /** Uses the held item on its own (eat, drink, raise a shield, put on armour). */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (gameModeForPlayer == GameType.SPECTATOR || stack.isEmpty()) return InteractionResult.PASS;
        if (player.getCooldowns().isOnCooldown(stack)) return InteractionResult.PASS;
        return stack.use(level, player, hand);
    }

    /**
     * Uses the held item on a block. No block of the stand-in reacts to use and no item of it acts on
     * a block, so the use passes on to using the item itself.
     */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand,
            BlockHitResult hit) {
        return InteractionResult.PASS;
    }
}
