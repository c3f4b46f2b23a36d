/*
 * While the client's camera is another player (spectating a bot is how its point of view is watched),
 * the HUD shows "BOT POV" and that player's name in the top-left corner.
 */
package tellarix.client;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class BotPovHud {
    private BotPovHud() {
    }

    public static void register() {
        HudRenderCallback.EVENT.register((graphics, partial) -> draw(graphics));
    }

    private static void draw(GuiGraphicsExtractor graphics) {
        Minecraft mc = Minecraft.getInstance();
        Entity camera = mc.getCameraEntity();
        if (!(camera instanceof Player watched) || camera == mc.player) return;
        String name = watched.getName().getString();
        int w = Math.max(mc.font.width("BOT POV"), mc.font.width(name)) + 8;
        graphics.fill(4, 4, 4 + w, 28, 0x90000000);
        graphics.text(mc.font, "BOT POV", 8, 7, 0xFFE5484D, true);
        graphics.text(mc.font, name, 8, 17, 0xFFE9EDF4, true);
    }
}
