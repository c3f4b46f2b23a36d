/*
 * The game calls the bot code makes for dropping, swinging and interacting with entities, kept in
 * one place.
 */
package tellarix.compat;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class McCompat {
    private McCompat() {}

    /**
     * The third argument to drop is always false here, so callers choose only whether the stack is
     * thrown randomly.
     */
    public static void drop(ServerPlayer player, ItemStack stack, boolean throwRandomly) {
        player.drop(stack, throwRandomly, false);
    }

    /**
     * The second argument to swing is always true here.
     */
    public static void swing(ServerPlayer player, InteractionHand hand) {
        player.swing(hand, true);
    }

    /**
     * The target's own interactAt runs, with the hit given relative to the target; note the player
     * comes second here but first in interactOn.
     */
    public static InteractionResult interactAt(Entity target, ServerPlayer player, Vec3 localHit, InteractionHand hand) {
        return target.interactAt(player, localHit, hand);
    }

    /**
     * The interaction runs from the player's side, with the hand passed before the hit position.
     */
    public static InteractionResult interactOn(ServerPlayer player, Entity target, InteractionHand hand, Vec3 localHit) {
        return player.interactOn(target, hand, localHit);
    }
}
