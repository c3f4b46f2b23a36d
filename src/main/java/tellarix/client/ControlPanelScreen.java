/*
 * Hosts a panel whose state and behaviour live in ControlPanelUi, acting as both its host and its
 * drawing canvas. Snapshots from the server arrive through accept, which either opens a new screen
 * or hands the data to the panel already held in the static current field. init sizes the panel
 * and centres it. Drawing is translated into panel-local coordinates before being passed to the
 * ui, and mouse positions are shifted back by the same left and top offsets. Any failure while
 * drawing or handling input is logged and closes the screen instead of leaving it half working.
 */
package tellarix.client;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import tellarix.TellaRix;
import tellarix.net.PanelAction;
import tellarix.net.PanelSnapshot;

/**
 * The server-driven control panel. The server sends a {@link PanelSnapshot} to
 * make it appear, and sends another to update it.
 *
 * What the panel shows and does is in {@link ControlPanelUi}; this file only draws
 * that state and reports input back.
 */
public class ControlPanelScreen extends Screen implements ControlPanelUi.Host, ControlPanelUi.Canvas {

    /** The one panel being held, if any. */
    private static ControlPanelScreen current;

    /**
     * Owns the panel's state. It is created once per screen from the snapshot that opened it, and
     * later snapshots update it in place through accept.
     */
    private final ControlPanelUi ui;

    /** Only valid while {@link #extractRenderState} is running. */
    private GuiGraphicsExtractor gfx;

    /** Where the panel's top-left corner lands on screen, used to put a mouse position back into panel coordinates. */
    private int left;
    private int top;

    /**
     * Id to a drawable stack, cached to skip the registry lookup every frame.
     *
     * It is not cleared on {@link #removed()}: an id resolves to the same stack every time.
     */
    private final Map<String, ItemStack> stacks = new HashMap<>();

    /**
     * Private, so screens are only made through accept, which is also what keeps a single instance
     * in current.
     */
    private ControlPanelScreen(PanelSnapshot data) {
        super(Component.literal("TellaRix Control Panel"));
        this.ui = new ControlPanelUi(this, data);
    }

    /**
     * A snapshot has arrived. Open the screen if it calls for one, and update the open
     * one in place.
     */
    public static void accept(PanelSnapshot data) {
        // Any throwable is caught, so a bad snapshot or a failing screen constructor only logs,
        // and current is cleared so the next snapshot tries a fresh screen.
        try {
            // An open panel takes every snapshot, including one whose open value is zero or less;
            // this method never closes a panel.
            if (current != null) {
                current.ui.accept(data);
                return;
            }
            // With no panel held, only a positive open value makes one appear, and zero or a
            // negative value is dropped.
            if (data.open() <= 0) return;
            Minecraft.getInstance().setScreenAndShow(new ControlPanelScreen(data));
        } catch (Throwable t) {
            TellaRix.LOGGER.warn("[TellaRix] could not open the control panel", t);
            current = null;
        }
    }

    @Override
    protected void init() {
        // current is set here rather than in the constructor, so it only names a screen that has
        // actually been shown; assigning the same instance again on a later init changes nothing.
        current = this;
        // The panel is at most 640 by 360, and otherwise the window size less 8 on each side: a
        // 500 by 300 window gives 484 by 284, placed at left 8 and top 8.
        int pw = Math.min(640, this.width - 16);
        int ph = Math.min(360, this.height - 16);
        this.left = (this.width - pw) / 2;
        this.top = (this.height - ph) / 2;
        // The ui lays itself out from 0,0 to pw,ph, and only this class knows the screen offset.
        ui.resize(pw, ph);
    }

    @Override
    public void removed() {
        // Clears the static reference only when this instance is the one held, so a newer panel
        // that a later init registered is not forgotten when an older one is removed.
        if (current == this) current = null;
    }

    @Override
    public void close() {
        onClose();
    }

    @Override
    public void send(PanelAction action) {
        // Failures are logged and swallowed, so an action that cannot be sent is lost but the
        // panel keeps running.
        try {
            ClientPlayNetworking.send(action);
        } catch (Throwable t) {
            TellaRix.LOGGER.warn("[TellaRix] could not send a control panel action", t);
        }
    }

    @Override
    public String me() {
        // The local player's name, or an empty string when there is no client or player yet.
        return minecraft != null && minecraft.player != null
                ? minecraft.player.getName().getString() : "";
    }

    /**
     * The map colour of the loaded ground at a point, shaded like a map, or 0 where
     * nothing is loaded or there is nothing to draw.
     */
    @Override
    public int terrain(int x, int z) {
        // Chunk coordinates come from shifting the block coordinates right by 4, which also maps
        // negative positions correctly: x = -1 gives chunk -1.
        ClientLevel level = minecraft == null ? null : minecraft.level;
        if (level == null || !level.hasChunk(x >> 4, z >> 4)) return 0;

        // WORLD_SURFACE gives the first y above the top non-air block, so subtracting 1 lands on
        // that block; an empty column falls below getMinY and draws nothing.
        int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
        if (y < level.getMinY()) return 0;

        BlockPos pos = new BlockPos(x, y, z);
        BlockState state = level.getBlockState(pos);
        int col = state.getMapColor(level, pos).col;
        // A colour value of 0 is treated as nothing to draw, so such blocks leave the pixel
        // transparent.
        if (col == 0) return 0;

        // Map colours are flat per material, so shade by the height difference to the
        // block to the north: lighter when higher, darker when lower.
        int north = level.hasChunk(x >> 4, (z - 1) >> 4)
                ? level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z - 1) - 1
                : y;
        // When the northern chunk is not loaded, north equals y and the middle shade is used. With
        // a channel of 127: higher than the north neighbour keeps 127, equal gives 107 and lower
        // gives 88.
        float shade = y > north ? 1.0f : (y < north ? 0.70f : 0.85f);

        int r = (int) (((col >> 16) & 0xFF) * shade);
        int g = (int) (((col >> 8) & 0xFF) * shade);
        int b = (int) ((col & 0xFF) * shade);
        // The result is always fully opaque, which leaves 0 free to mean nothing to draw.
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    // ---- The drawing surface. Everything the panel can put on screen. ----

    @Override
    public void fill(int x0, int y0, int x1, int y1, int argb) {
        // gfx is only set during extractRenderState, so the canvas methods may only be called from
        // within ui.draw.
        gfx.fill(x0, y0, x1, y1, argb);
    }

    @Override
    public void text(int x, int y, String s, int argb) {
        gfx.text(font, s, x, y, argb, false);
    }

    @Override
    public int width(String s) {
        return font.width(s);
    }

    @Override
    public String trim(String s, int max) {
        // Text that fits comes back unchanged. Otherwise room for the ellipsis is held back and
        // the cut text plus the ellipsis fits within max; max is clamped at 0, so a very narrow
        // limit yields only the ellipsis.
        if (font.width(s) <= max) return s;
        return font.plainSubstrByWidth(s, Math.max(0, max - font.width("\u2026"))) + "\u2026";
    }

    /** A namespaced id to a drawable stack, or the empty stack. */
    private ItemStack stack(String id) {
        // Null and empty ids never reach the cache.
        if (id == null || id.isEmpty()) return ItemStack.EMPTY;
        // Misses are cached too: an id that does not parse or names no item is stored as the empty
        // stack, so the lookup is not retried.
        return stacks.computeIfAbsent(id, key -> {
            Identifier itemId = Identifier.tryParse(key);
            if (itemId == null) return ItemStack.EMPTY;
            return BuiltInRegistries.ITEM.getOptional(itemId)
                    .map(ItemStack::new)
                    .orElse(ItemStack.EMPTY);
        });
    }

    @Override
    public void item(String id, int x, int y) {
        ItemStack stack = stack(id);
        // An unknown id draws nothing rather than a placeholder.
        if (!stack.isEmpty()) gfx.item(stack, x, y);
    }

    @Override
    public void itemCount(String id, int count, int x, int y) {
        ItemStack stack = stack(id);
        // A count of 1 or less draws no number, just as a single item shows in a slot.
        if (stack.isEmpty() || count <= 1) return;
        // This is what the game draws under a slot in a container.
        gfx.itemDecorations(font, stack, x, y, String.valueOf(count));
    }

    @Override
    public String itemName(String id) {
        ItemStack stack = stack(id);
        // Falls back to the raw id when no item is known for it, so there is always text to show.
        return stack.isEmpty() ? id : stack.getHoverName().getString();
    }

    @Override
    public boolean entity(String name,
                          int x0, int y0, int x1, int y1, int scale, int mx, int my) {
        // False tells the panel no model was drawn, either because there is no world or because no
        // player with that name is in it.
        if (minecraft == null || minecraft.level == null) return false;
        Player player = null;
        // Names are compared ignoring case, and the first match in the level's player list wins.
        for (Player p : minecraft.level.players()) {
            if (p.getName().getString().equalsIgnoreCase(name)) {
                player = p;
                break;
            }
        }
        if (player == null) return false;

        // The panel works in local coordinates, so the rectangle and the mouse are put
        // back into screen ones.
        InventoryScreen.extractEntityInInventoryFollowsMouse(gfx,
                left + x0, top + y0, left + x1, top + y1,
                scale,
                0.0625F,
                left + mx, top + my,
                player);
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partial) {
        // pushed records whether the matrix was pushed, so the failure path pops only what it
        // pushed and the pose stack stays balanced.
        boolean pushed = false;
        try {
            this.gfx = graphics;
            // The panel is drawn in local coordinates.
            graphics.pose().pushMatrix();
            pushed = true;
            graphics.pose().translate(left, top);
            // The mouse is passed in the same local coordinates the panel draws in.
            ui.draw(this, mouseX - left, mouseY - top);
        } catch (Throwable t) {
            TellaRix.LOGGER.warn("[TellaRix] control panel failed to draw", t);
            // Undo the push, so later drawing is not left displaced.
            if (pushed) graphics.pose().popMatrix();
            gfx = null;
            bail();
            return;
        }
        graphics.pose().popMatrix();
        // Cleared after drawing, so a canvas call made outside a frame cannot reach a stale
        // extractor.
        gfx = null;
    }

    /** Something in the panel failed. Close it, ignoring any further failure. */
    private void bail() {
        try { onClose(); } catch (Throwable ignored) { /* nothing left to try */ }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        try {
            // Event positions are doubles and are truncated to int before the offset is removed. A
            // click the panel does not take falls through to the base screen's handling.
            if (ui.clicked((int) event.x() - left, (int) event.y() - top, event.button())) {
                return true;
            }
        } catch (Throwable t) {
            TellaRix.LOGGER.warn("[TellaRix] control panel failed on a click", t);
            bail();
            // After a failure the click is reported as handled, so nothing else acts on it while
            // the screen closes.
            return true;
        }
        return super.mouseClicked(event, doubled);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double dx, double dy) {
        // Always swallowed, so the scroll goes no further than the panel.
        try { ui.scrolled((int) mouseX - left, (int) mouseY - top, dy); } catch (Throwable t) { bail(); }
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        try {
            // Text the panel does not consume goes on to the base screen.
            if (ui.typed(event.codepointAsString())) return true;
        } catch (Throwable t) {
            TellaRix.LOGGER.warn("[TellaRix] control panel failed on a keystroke", t);
            bail();
            return true;
        }
        return super.charTyped(event);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        try {
            // Only keys the panel reports as unused reach the base screen's own key handling.
            if (ui.key(event.key())) return true;
        } catch (Throwable t) {
            TellaRix.LOGGER.warn("[TellaRix] control panel failed on a key", t);
            bail();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running behind the panel, even in singleplayer.
        return false;
    }
}
