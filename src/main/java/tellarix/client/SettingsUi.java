/*
 * The settings panel as an immediate-mode interface, like the control panel: each draw repaints the
 * fixed 420 by 250 panel from the latest SettingsSnapshot and registers a box and a Runnable for
 * every clickable thing; clicked() then runs the topmost box under the mouse. The panel shows a
 * title naming the scope, a filter box, a scrolling list of rows (name and value, and for a team
 * whether the team overrides), and a footer with a "Control panel" button. Every change leaves
 * through Host.send as a SettingsClick; the server answers with a fresh snapshot.
 */
package tellarix.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tellarix.net.SettingsClick;
import tellarix.net.SettingsSnapshot;

/**
 * The settings panel's interface: it draws only through {@link Canvas} and talks to the client
 * only through {@link Host}.
 */
public final class SettingsUi {

    /** Drawing surface; rectangles are given as two corners x0,y0 and x1,y1. */
    public interface Canvas {
        void fill(int x0, int y0, int x1, int y1, int argb);

        void text(int x, int y, String s, int argb);

        int width(String s);

        /** The widest prefix of s that fits in max pixels. */
        String trim(String s, int max);
    }

    /** What the panel needs from the client. */
    public interface Host {
        void close();

        /** Runs a command line (no leading slash) as the player. */
        void runCommand(String command);

        void send(SettingsClick click);
    }

    static final int W = 420, H = 250, HEADER = 26, FOOTER = 22, ROW = 22;
    private static final int LIST_TOP = HEADER + 26, LIST_BOTTOM = H - FOOTER - 4;
    private static final int C_TEXT = 0xFFE9EDF4, C_DIM = 0xFF8A94A6, C_HINT = 0xFF5C6678, C_GOLD = 0xFFF5C451;
    private static final int C_ON = 0xFF46A758, C_OFF = 0xFF8E2C2F, C_LINE = 0xFF242B38, C_PRIMARY = 0xFF2F7FF0;

    private final Host host;
    private SettingsSnapshot data;
    /** Case-insensitive filter over the row names, capped at 40 characters. */
    private String query = "";
    /** Index of the first visible row; clamped every frame. */
    private int scroll;

    /** One clickable box: x0,y0 inclusive, x1,y1 exclusive. */
    private record Hit(int x0, int y0, int x1, int y1, Runnable run) {}

    /** Refilled on every draw; later entries sit on top. */
    private final List<Hit> hits = new ArrayList<>();
    /** Whether shift was held for the click being handled. */
    private boolean shift;

    public SettingsUi(Host host, SettingsSnapshot data) {
        this.host = host;
        this.data = data;
    }

    /** Takes a fresh snapshot; a snapshot of another scope starts with a clear filter. */
    public void accept(SettingsSnapshot next) {
        if (!next.team().equals(data.team())) {
            query = "";
            scroll = 0;
        }
        this.data = next;
    }

    public void draw(Canvas c, int mx, int my) {
        hits.clear();
        c.fill(-1, -1, W + 1, H + 1, C_LINE);
        c.fill(0, 0, W, H, 0xFF131620);

        // Header: title and close box.
        c.fill(0, 0, W, HEADER, 0xFF0E1117);
        c.fill(0, HEADER - 1, W, HEADER, C_LINE);
        c.text(10, 9, "TellaRix", C_GOLD);
        String title = data.global() ? "Settings" : "Team " + data.team() + " settings";
        c.text(14 + c.width("TellaRix"), 9, c.trim(title, W - 60 - c.width("TellaRix")), C_TEXT);
        boolean hotX = hot(W - 22, 4, W - 4, HEADER - 4, mx, my);
        if (hotX) c.fill(W - 22, 4, W - 4, HEADER - 4, 0xFF2A3242);
        c.text(W - 16, 9, "x", hotX ? C_TEXT : C_DIM);
        hit(W - 22, 4, W - 4, HEADER - 4, host::close);

        // Filter box.
        int sy = HEADER + 6;
        c.fill(8, sy, W - 8, sy + 14, 0xFF0A0C11);
        c.fill(8, sy + 13, W - 8, sy + 14, query.isEmpty() ? C_LINE : 0xFF4A9EFF);
        if (query.isEmpty()) c.text(12, sy + 3, "Type to filter", C_HINT);
        else c.text(12, sy + 3, c.trim(query, W - 30) + (blink() ? "_" : ""), C_TEXT);

        // Rows.
        List<SettingsSnapshot.Row> rows = shown();
        int visible = (LIST_BOTTOM - LIST_TOP) / ROW;
        scroll = Math.max(0, Math.min(scroll, rows.size() - visible));
        if (rows.isEmpty()) c.text(12, LIST_TOP + 6, data.rows().isEmpty() ? "No settings." : "Nothing matches.", C_HINT);
        for (int i = 0; i < visible && scroll + i < rows.size(); i++) {
            SettingsSnapshot.Row r = rows.get(scroll + i);
            int y0 = LIST_TOP + i * ROW, y1 = y0 + ROW - 2;
            c.fill(8, y0, W - 12, y1, hot(8, y0, W - 12, y1, mx, my) ? 0xFF1C2636 : 0xFF181C25);
            String value = r.value() ? "ON" : "OFF";
            int pw = 36, px = W - 20 - pw;
            c.fill(px, y0 + 4, px + pw, y1 - 4, r.value() ? C_ON : C_OFF);
            c.text(px + (pw - c.width(value)) / 2, y0 + 6, value, C_TEXT);
            int nameRoom = px - 24;
            if (!data.global()) {
                String tag = r.override() ? "team" : "global";
                int tx = px - 8 - c.width(tag);
                c.text(tx, y0 + 6, tag, r.override() ? C_GOLD : C_HINT);
                nameRoom = tx - 24;
            }
            c.text(16, y0 + 6, c.trim(r.key(), nameRoom), C_TEXT);
            // A click flips the row; shift-click puts a team's row back to the global value.
            hit(8, y0, W - 12, y1, () -> host.send(new SettingsClick(data.team(), r.key(), shift && !data.global())));
        }
        if (rows.size() > visible) {
            int th = Math.max(10, (LIST_BOTTOM - LIST_TOP) * visible / rows.size());
            int ty = LIST_TOP + (LIST_BOTTOM - LIST_TOP - th) * scroll / Math.max(1, rows.size() - visible);
            c.fill(W - 8, LIST_TOP, W - 6, LIST_BOTTOM, 0xFF1A1F29);
            c.fill(W - 8, ty, W - 6, ty + th, 0xFF343C4C);
        }

        // Footer: hint and the "Control panel" button.
        int fy = H - FOOTER;
        c.fill(0, fy, W, H, 0xFF0E1117);
        c.fill(0, fy, W, fy + 1, C_LINE);
        String label = "Control panel";
        int bx1 = W - 6, bx0 = bx1 - c.width(label) - 14;
        boolean hotB = hot(bx0, fy + 4, bx1, H - 3, mx, my);
        c.fill(bx0, fy + 4, bx1, H - 3, hotB ? 0xFF4A92F5 : C_PRIMARY);
        c.text(bx0 + 7, fy + 7, label, C_TEXT);
        hit(bx0, fy + 4, bx1, H - 3, () -> host.runCommand("tellarix controlpanel"));
        String hint = data.global() ? "Click to switch \u00b7 type to filter \u00b7 Esc closes"
                : "Click to switch \u00b7 shift-click follows global";
        c.text(8, fy + 7, c.trim(hint, bx0 - 16), C_HINT);
    }

    /** The rows whose name contains the filter, in snapshot order. */
    private List<SettingsSnapshot.Row> shown() {
        String q = query.toLowerCase(Locale.ROOT);
        List<SettingsSnapshot.Row> out = new ArrayList<>();
        for (SettingsSnapshot.Row r : data.rows()) {
            if (r.key().toLowerCase(Locale.ROOT).contains(q)) out.add(r);
        }
        return out;
    }

    // Input -------------------------------------------------------------

    /** Left clicks only; a click inside the panel that hits nothing is still taken. */
    public boolean clicked(int mx, int my, int button, boolean shift) {
        if (button != 0) return false;
        this.shift = shift;
        for (int i = hits.size() - 1; i >= 0; i--) {
            Hit hb = hits.get(i);
            if (hot(hb.x0, hb.y0, hb.x1, hb.y1, mx, my)) {
                hb.run.run();
                return true;
            }
        }
        return hot(0, 0, W, H, mx, my);
    }

    /** Wheel up (dy > 0) moves toward the top, one row a notch; drawing clamps the end. */
    public void scrolled(double dy) {
        int step = dy > 0 ? -1 : (dy < 0 ? 1 : 0);
        scroll = Math.max(0, scroll + step);
    }

    /** Typed text goes into the filter; control characters are refused. */
    public boolean typed(String s) {
        if (s == null || s.isEmpty() || s.charAt(0) < 32) return false;
        if (query.length() < 40) query += s;
        scroll = 0;
        return true;
    }

    // Key codes: 256 Esc, 259 Backspace.
    public boolean key(int key) {
        if (key == 256) {
            host.close();
            return true;
        }
        if (key == 259) {
            if (!query.isEmpty()) query = query.substring(0, query.length() - 1);
            scroll = 0;
            return true;
        }
        return false;
    }

    private void hit(int x0, int y0, int x1, int y1, Runnable run) {
        hits.add(new Hit(x0, y0, x1, y1, run));
    }

    private static boolean hot(int x0, int y0, int x1, int y1, int mx, int my) {
        return mx >= x0 && mx < x1 && my >= y0 && my < y1;
    }

    /** Flips every 500 ms for the cursor. */
    private static boolean blink() {
        return (System.currentTimeMillis() / 500) % 2 == 0;
    }
}
