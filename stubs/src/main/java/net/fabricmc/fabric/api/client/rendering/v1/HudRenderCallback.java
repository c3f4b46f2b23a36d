// Plain stand-in for Fabric API, not the real thing.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Called when the HUD is drawn, after the game's own HUD. */
@FunctionalInterface
public interface HudRenderCallback {
    Event<HudRenderCallback> EVENT = EventFactory.createArrayBacked(HudRenderCallback.class,
            listeners -> (graphics, tickDelta) -> {
                for (HudRenderCallback l : listeners) l.onHudRender(graphics, tickDelta);
            });

    void onHudRender(GuiGraphicsExtractor graphics, float tickDelta);
}
