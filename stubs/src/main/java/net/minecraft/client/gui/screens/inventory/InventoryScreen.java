// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.LivingEntity;

/** Only the entity preview the inventory screen draws. */
public class InventoryScreen {
    private InventoryScreen() {
    }

    /**
     * Draws the entity in the box x0,y0 - x1,y1: here a placeholder figure (head, body, arms,
     * legs) standing on the box's centre, {@code size} pixels per block of the entity's height.
     */
    public static void extractEntityInInventoryFollowsMouse(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1,
            int size, float yOffset, float mouseX, float mouseY, LivingEntity entity) {
        int cx = (x0 + x1) / 2;
        int h = Math.min(y1 - y0 - 4, Math.round(size * 1.8f));
        int u = Math.max(1, h / 8);
        int feet = (y0 + y1) / 2 + h / 2;
        int top = feet - 8 * u;
        g.fill(cx - u, top, cx + u, top + 2 * u, 0xFFD8A878);
        g.fill(cx - u, top + 2 * u, cx + u, top + 5 * u, 0xFF3C7DC4);
        g.fill(cx - 2 * u, top + 2 * u, cx - u, top + 5 * u, 0xFFD8A878);
        g.fill(cx + u, top + 2 * u, cx + 2 * u, top + 5 * u, 0xFFD8A878);
        g.fill(cx - u, top + 5 * u, cx, feet, 0xFF3B3B8F);
        g.fill(cx, top + 5 * u, cx + u, feet, 0xFF33337A);
    }
}
