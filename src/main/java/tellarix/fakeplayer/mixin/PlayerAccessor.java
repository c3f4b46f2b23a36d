/*
 * Accessor: Replaces a Player's game profile.
 */
package tellarix.fakeplayer.mixin;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Mixin applies this interface to Player, so a caller casts a Player to PlayerAccessor to reach
 * the setter.
 */
@Mixin(Player.class)
public interface PlayerAccessor {
    @Accessor("gameProfile") @Mutable
    void setGameProfile(GameProfile profile);
}
