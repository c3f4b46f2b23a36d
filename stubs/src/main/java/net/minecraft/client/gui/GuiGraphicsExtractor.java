// Plain stand-in for the game (Minecraft), not the real thing.
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/**
 * Draws GUI parts into an image: fills, fixed-width text, items (a blank placeholder box) and
 * entity previews. Everything goes through {@link #pose()} (translate and scale).
 */
public class GuiGraphicsExtractor {
    private final BufferedImage image;
    private final Graphics2D g;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    public GuiGraphicsExtractor(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        g = image.createGraphics();
        g.setComposite(AlphaComposite.SrcOver);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    }

    public BufferedImage image() {
        return image;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    /** Fills the rectangle between the two corners (in pose coordinates) with an ARGB colour. */
    public void fill(int x0, int y0, int x1, int y1, int argb) {
        Vector2f a = pose.transformPosition(new Vector2f(x0, y0));
        Vector2f b = pose.transformPosition(new Vector2f(x1, y1));
        int left = Math.round(Math.min(a.x, b.x)), right = Math.round(Math.max(a.x, b.x));
        int top = Math.round(Math.min(a.y, b.y)), bottom = Math.round(Math.max(a.y, b.y));
        if (right <= left || bottom <= top) return;
        g.setColor(new Color(argb, true));
        g.fillRect(left, top, right - left, bottom - top);
    }

    /** Draws a line of text with its top-left corner at x, y: 6 pixels a character, 9 a line. */
    public void text(Font font, String s, int x, int y, int argb, boolean shadow) {
        if (s == null || s.isEmpty()) return;
        if (shadow) {
            int dark = (argb & 0xFF000000) | ((argb & 0xFCFCFC) >> 2);
            glyphs(s, x + 1, y + 1, dark);
        }
        glyphs(s, x, y, argb);
    }

    private void glyphs(String s, int x, int y, int argb) {
        Vector2f at = pose.transformPosition(new Vector2f(x, y));
        float scale = pose.m00();
        g.setColor(new Color(argb, true));
        g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, Math.max(1, Math.round(9 * scale))));
        int i = 0;
        for (int cp : s.codePoints().toArray()) {
            g.drawString(Character.toString(cp), at.x + i++ * Font.CHAR_WIDTH * scale, at.y + 7 * scale);
        }
    }

    /** An item in a 16 by 16 slot: drawn as a blank placeholder box (there is no item art). */
    public void item(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        fill(x, y, x + 16, y + 16, 0xFF555555);
        fill(x + 1, y + 1, x + 15, y + 15, 0xFFC6C6C6);
    }

    /** The count text in the slot's lower right corner, as a container slot shows it. */
    public void itemDecorations(Font font, ItemStack stack, int x, int y, String text) {
        if (stack.isEmpty() || text == null) return;
        text(font, text, x + 17 - font.width(text), y + 9, 0xFFFFFFFF, true);
    }
}
