/*
 * Runs a click-driven control panel as an immediate-mode interface: every draw call repaints the
 * whole panel from the latest PanelSnapshot and, while drawing, registers a clickable box and a
 * Runnable for each control through hit(). Input methods then act on what the last frame
 * registered: clicked() walks those boxes from last to first, and typed(), key() and scrolled()
 * change fields that the next frame reads. The panel state (tab, selections, queries, scroll
 * positions, the spawn settings and the command builder) is shared by the tabs and by a modal
 * Picker overlay. Flow chains pickers into a question-by-question wizard. Every effect on the
 * server leaves through Host.send as a PanelAction, most often a "cmd" action that carries a full
 * tellarix command line. draw() must run before clicked(), because clicks are matched only against
 * the boxes the previous frame collected.
 */
package tellarix.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import tellarix.bot.ai.FollowFormation;
import tellarix.net.PanelAction;
import tellarix.net.PanelSnapshot;

/**
 * The control panel's interface: click-driven logic that draws only through
 * {@link Canvas} and talks to the client only through {@link Host}.
 */
public final class ControlPanelUi {

    /**
     * Drawing surface the panel paints through each frame; every rectangle is passed as two
     * corners x0,y0 and x1,y1, the same corners later stored as half-open hit boxes.
     */
    public interface Canvas {
        void fill(int x0, int y0, int x1, int y1, int color);

        void text(int x, int y, String s, int color);

        int width(String s);

        /**
         * Shortens s to fit the given pixel width; callers pass the room left on the row and draw
         * whatever comes back as is.
         */
        String trim(String s, int width);

        /**
         * Draws the item with this id at x, y; callers fill a slot background first and skip the
         * call for empty ids.
         */
        void item(String id, int x, int y);

        /**
         * Draws the stack count over an item already drawn at the same position; only kit slots
         * use it.
         */
        void itemCount(String id, int count, int x, int y);

        /**
         * Display name for an item id, used in gear lists, hover tips and the kit contents column.
         */
        String itemName(String id);

        /** Draws the named entity's model. Returns false when it is not in view. */
        boolean entity(String name, int x0, int y0, int x1, int y1, int scale, int mouseX, int mouseY);
    }

    /** What the logic needs from the client: closing the screen and sending actions. */
    public interface Host {
        /**
         * Closes the screen; wired to the header's close box and to the team settings choice.
         */
        void close();

        /**
         * Outbound channel for every request: "refresh", "spawn", "viewkit", "newteam", "setteam"
         * and "cmd" actions all go through here.
         */
        void send(PanelAction action);

        /**
         * The local player's name; it is put straight into command lines such as "tp <me> <bot>"
         * and compared case-insensitively with a bot's following field.
         */
        String me();

        /** Map colour of the column at x, z; 0 draws nothing. */
        int terrain(int x, int z);
    }

    /**
     * TABS is the number of tabs and is used by the Tab key as a modulus, so the constants must
     * stay 0..TABS-1 with no gaps.
     */
    private static final int TAB_HOME = 0, TAB_BOTS = 1, TAB_SPAWN = 2, TAB_KITS = 3, TAB_TEAMS = 4, TAB_CMDS = 5, TABS = 6;
    /**
     * SLOT is the item slot size, HEADER and FOOTER the heights of the top and bottom bars, ROW
     * the height of one list row; the layout methods derive their positions from these.
     */
    private static final int SLOT = 20, HEADER = 26, FOOTER = 14, ROW = 22;
    /** Map radius in blocks for each zoom level. */
    private static final int[] ZOOMS = {16, 32, 64, 128};

    /** Per-team tint, picked by the team name's hash. */
    private static final int[] TEAM_COLORS = {
            0xFF4A9EFF, 0xFFF25C54, 0xFF5BD17A, 0xFFF5C451, 0xFFB57CF2, 0xFF4FD1C5, 0xFFF28C38, 0xFFEC6FB0};

    /**
     * The index into this array is the sort field, and filter() switches on the same 0..3 values,
     * so the two must change together.
     */
    private static final String[] SORTS = {"nearest", "name", "team", "lowest hp"};

    private static final int C_RED = 0xFFE5484D, C_GOLD = 0xFFF5C451, C_ARMOR = 0xFF9FB3C8;
    private static final int C_FOOD = 0xFFD9904A, C_GREEN = 0xFF46A758, C_DANGER = 0xFF8E2C2F;
    private static final int C_PRIMARY = 0xFF2F7FF0;

    /**
     * host is fixed for the panel's life; data is replaced wholesale by accept() and is never null
     * after construction.
     */
    private final Host host;
    private PanelSnapshot data;
    /**
     * Placeholder size until resize() is called; every layout computation reads w and h afresh
     * each frame.
     */
    private int w = 420, h = 250;

    private int tab = TAB_HOME;

    // Bots tab.
    private String selected = "";
    /**
     * Case-insensitive substring filter over bot names and teams; typed() caps it at 40
     * characters.
     */
    private String query = "";
    /**
     * scroll is the index of the first visible bot row and is clamped every frame in bots(); sort
     * is an index into SORTS, advanced by clicking the sort label.
     */
    private int scroll, sort;
    /**
     * Rebuilt by filter() at the start of every frame and before arrow-key moves, so it always
     * reflects the current snapshot and query.
     */
    private final List<PanelSnapshot.Bot> shown = new ArrayList<>();

    // Spawn tab.
    private int count = 5;
    /**
     * "-" means each bot keeps its own gear and "randomgear" means random gear; any other value is
     * a kit name, and accept() resets it to "-" when that kit disappears.
     */
    private String kit = "-";
    /**
     * "-" means no team; otherwise a team name that accept() drops back to "-" once the snapshot
     * no longer lists it.
     */
    private String team = "-";
    private String where = "me"; // "me", "look" or "at"
    /**
     * Block coordinates of the chosen map spot; picked records that a spot was ever set, so
     * choosing "Map spot" seeds it with the player's position only the first time.
     */
    private int pickX, pickZ;
    private boolean picked;
    /** Index into {@link #ZOOMS}: how many blocks out from the centre the map shows. */
    private int zoom = 1;

    // Map colour cache: 64x64 cells, refilled a few rows per frame.
    private final int[] cells = new int[64 * 64];
    /**
     * cellsCx starts at MIN_VALUE and cellsZoom at -1 so the first refillCells call always sees a
     * change and starts filling; fillRow is the next row to fill, and 64 means the cache is
     * complete.
     */
    private int cellsCx = Integer.MIN_VALUE, cellsCz, cellsZoom = -1, fillRow;

    // Kits tab.
    private String kitSel = "", kitQuery = "";
    /**
     * kitScroll is the first visible kit row; kitAsked is when the last "viewkit" request went
     * out, used to re-ask after 1.5 seconds.
     */
    private int kitScroll;
    private long kitAsked;

    // Teams tab.
    private String teamSel = "", teamQuery = "";
    /**
     * teamScroll counts list rows; memberScroll counts lines of the member grid, each line holding
     * one bot per column.
     */
    private int teamScroll, memberScroll;
    /**
     * Bounds of the member grid as last drawn, read by scrolled() to decide whether the wheel
     * scrolls members rather than the team list.
     */
    private int[] memberBox = {0, 0, 0, 0};

    // Advanced tab: the command under construction and the choice tree it walks.
    private final List<String> pieces = new ArrayList<>();
    /**
     * cmdValue is the text being typed for the next piece once a command is chosen; cmdQuery
     * filters the command list and is only typed into while no piece is chosen.
     */
    private String cmdValue = "", cmdQuery = "";
    private int cmdScroll, optScroll;
    /**
     * Cached list of commands, reloaded when empty or when rootsAt is more than three seconds old.
     */
    private List<String> cmdRoots = List.of();
    private long rootsAt;
    /**
     * step is the cached inspection of the line named in stepFor, recomputed only when the built
     * line changes.
     */
    private CommandTree.Step step;
    private String stepFor;
    /**
     * volatile because the suggest callback writes it; this keeps that write visible to the
     * drawing code whichever thread the callback runs on.
     */
    private volatile List<String> sugg = List.of();
    /**
     * The line whose suggestions were last requested; a callback that arrives after the line
     * changed finds a mismatch and is ignored.
     */
    private String suggAsked;
    private int[] cmdListBox = {0, 0, 0, 0};

    /**
     * The open modal overlay, or null; while it is set, the panel behind is drawn but registers no
     * clicks and no hover.
     */
    private Picker picker;
    /**
     * Key of the currently armed two-click action: a bot name for Despawn or "kit:" plus a kit
     * name for Delete kit. Arming one replaces any other, and it expires at confirmUntil.
     */
    private String confirmKey = "";
    private long confirmUntil;
    /**
     * notice is shown in the footer, and in an open picker, until noticeUntil; say() sets it for
     * five seconds, accept() for seven and doSpawn() for three.
     */
    private String notice = "";
    private long noticeUntil;
    /**
     * Time the last "refresh" request was sent, used by draw() to throttle requests.
     */
    private long lastRefresh;

    /**
     * One clickable box: x0,y0 inclusive, x1,y1 exclusive, and the action run when a left click
     * lands inside.
     */
    private record Hit(int x0, int y0, int x1, int y1, Runnable run) {}

    /**
     * Cleared and refilled on every draw in drawing order, so later entries sit on top and
     * clicked() tries them first.
     */
    private final List<Hit> hits = new ArrayList<>();
    // The picker is collected last, so clicks prefer it. While it is open the
    // panel behind keeps drawing but does not react to the mouse.
    private boolean live = true;
    /**
     * Position of the click being handled, stored before the hit's Runnable runs; the map hit
     * reads it to turn the click into world coordinates.
     */
    private int clickX, clickY;
    /**
     * Gear name under the mouse, set while drawing the icon row in detail() and drawn and cleared
     * at the end of the same call.
     */
    private String tip;

    /**
     * Going through accept() means a tab request or notice in the very first snapshot takes effect
     * at once.
     */
    public ControlPanelUi(Host host, PanelSnapshot data) {
        this.host = host;
        accept(data);
    }

    /**
     * Only stores the size; nothing is laid out here, since every draw recomputes positions from w
     * and h.
     */
    public void resize(int width, int height) {
        this.w = width;
        this.h = height;
    }

    /** Takes a fresh snapshot. */
    public void accept(PanelSnapshot next) {
        // Replaces the snapshot and then reconciles the UI state with it: an optional tab switch,
        // an optional notice, and selections that no longer exist.
        this.data = next;
        // The snapshot may ask for a tab to be opened.
        switch (next.open()) {
            // The snapshot's open codes do not match the TAB constants: 1..4 map to Bots, Spawn,
            // Kits and Teams and 5 maps to Home. Every switch also closes any picker, and any
            // other value leaves the tab alone.
            case 1 -> { tab = TAB_BOTS; picker = null; }
            case 2 -> { tab = TAB_SPAWN; picker = null; }
            case 3 -> { tab = TAB_KITS; picker = null; }
            case 4 -> { tab = TAB_TEAMS; picker = null; }
            case 5 -> { tab = TAB_HOME; picker = null; }
            default -> { }
        }
        // A blank or null notice leaves any current notice running.
        if (next.notice() != null && !next.notice().isBlank()) {
            notice = next.notice();
            noticeUntil = System.currentTimeMillis() + 7000;
        }
        // "randomgear" is kept even though it is never in the kit list, because it is a gear mode
        // rather than a kit name.
        if (!kit.equals("-") && !kit.equals("randomgear") && !next.kits().contains(kit)) kit = "-";
        if (!team.equals("-") && !next.teams().contains(team)) team = "-";
        // Cleared rather than moved, so kits() and teams() pick the first visible entry on the
        // next frame.
        if (!kitSel.isEmpty() && !next.kits().contains(kitSel)) kitSel = "";
        if (!teamSel.isEmpty() && !next.teams().contains(teamSel)) teamSel = "";
    }

    /**
     * Each frame: possibly request fresh data, reset the hit list, refilter bots, paint the chrome
     * and the active tab, then the footer and, last, the picker so it sits on top and wins clicks.
     */
    public void draw(Canvas c, int mx, int my) {
        long now = System.currentTimeMillis();
        // Requests fresh data at most every 500 ms, or every second once there are more than 150
        // bots; with 151 bots a refresh goes out at most once a second.
        if (now - lastRefresh > (data.bots().size() > 150 ? 1000 : 500)) {
            lastRefresh = now;
            host.send(new PanelAction("refresh", List.of()));
        }
        // live is false while a picker is open, so hit() and hot() ignore everything drawn behind
        // it.
        hits.clear();
        live = picker == null;
        // Runs every frame, so the bot list and the Bots tab count follow each new snapshot
        // without waiting for input.
        filter();

        // Border, then background.
        c.fill(-1, -1, w + 1, h + 1, 0xFF242B38);
        // The first fill reaches one pixel past each edge as a border; this fill repaints the
        // inside.
        c.fill(0, 0, w, h, 0xFF131620);

        // The header is drawn first so its hits sit below the tab content's in clicked()'s reverse
        // order.
        header(c, mx, my);
        switch (tab) {
            case TAB_HOME -> home(c, mx, my);
            case TAB_SPAWN -> spawn(c, mx, my);
            case TAB_KITS -> kits(c, mx, my);
            case TAB_TEAMS -> teams(c, mx, my);
            case TAB_CMDS -> commands(c, mx, my);
            default -> bots(c, mx, my);
        }
        // The footer goes after the tab so its hint or notice is not painted over.
        footer(c, now);

        // Turning live back on lets only the picker's boxes register, and since they are added
        // last they take priority in clicked().
        if (picker != null) {
            live = true;
            picker.draw(c, mx, my);
        }
    }

    // Layout ------------------------------------------------------------

    private void header(Canvas c, int mx, int my) {
        // Paints the bar, the title and the six tab buttons left to right, each placed at the
        // right edge returned by the previous one, then the close box at the right.
        c.fill(0, 0, w, HEADER, 0xFF0E1117);
        c.fill(0, HEADER - 1, w, HEADER, 0xFF242B38);
        int x = 10;
        c.text(x, 9, "TellaRix", C_GOLD);
        x += c.width("TellaRix") + 4;
        c.text(x, 9, "Panel", 0xFFE9EDF4);
        x += c.width("Panel") + 14;
        // Each button returns its right edge, and the next one starts 4 pixels further on; labels
        // carry live counts, so the positions shift as counts change.
        x = tabButton(c, x, "Home", TAB_HOME, mx, my);
        x = tabButton(c, x + 4, "Bots  " + data.bots().size(), TAB_BOTS, mx, my);
        x = tabButton(c, x + 4, "Spawn", TAB_SPAWN, mx, my);
        x = tabButton(c, x + 4, "Kits  " + data.kits().size(), TAB_KITS, mx, my);
        x = tabButton(c, x + 4, "Teams  " + data.teams().size(), TAB_TEAMS, mx, my);
        x = tabButton(c, x + 4, "Advanced", TAB_CMDS, mx, my);

        // Close box: a square SLOT-4 pixels wide, placed 2 pixels in from the right edge.
        int bx = w - SLOT - 2;
        boolean hot = hot(bx, 5, bx + SLOT - 4, 5 + SLOT - 4, mx, my);
        c.fill(bx, 5, bx + SLOT - 4, 5 + SLOT - 4, hot ? C_DANGER : 0xFF1F2531);
        c.text(bx + 5, 9, "x", 0xFFE9EDF4);
        hit(bx, 5, bx + SLOT - 4, 5 + SLOT - 4, host::close);
    }

    /**
     * A tab button is as wide as its label plus 14 pixels; it is shaded when active or hovered,
     * underlined when active, and a click switches tab and closes any picker. Returns the right
     * edge for the next button.
     */
    private int tabButton(Canvas c, int x, String label, int which, int mx, int my) {
        int x1 = x + c.width(label) + 14;
        boolean on = tab == which;
        boolean hot = hot(x, 4, x1, HEADER - 1, mx, my);
        if (on || hot) {
            c.fill(x, 4, x1, HEADER - 1, on ? 0xFF1C2636 : 0xFF181C25);
        }
        if (on) c.fill(x, HEADER - 3, x1, HEADER - 1, 0xFF4A9EFF);
        c.text(x + 7, 9, label, on ? 0xFFE9EDF4 : 0xFF8A94A6);
        hit(x, 4, x1, HEADER - 1, () -> { tab = which; picker = null; });
        return x1;
    }

    /**
     * An unexpired notice takes the whole footer and returns early; otherwise the active tab's
     * hint is shown.
     */
    private void footer(Canvas c, long now) {
        int y = h - FOOTER;
        c.fill(0, y, w, h, 0xFF0E1117);
        c.fill(0, y, w, y + 1, 0xFF242B38);
        if (now < noticeUntil && !notice.isEmpty()) {
            c.text(8, y + 3, c.trim(notice, w - 16), C_GOLD);
            return;
        }
        // The Advanced hint depends on whether a command has been chosen yet, matching what Enter
        // and Backspace do in key().
        String hint = switch (tab) {
            case TAB_HOME -> "Click what you want to do \u00b7 every choice is a click, no typing needed \u00b7 Esc closes";
            case TAB_SPAWN -> "Click the map to choose a spot \u00b7 scroll on it to zoom \u00b7 Enter spawns";
            case TAB_KITS -> "Type to search \u00b7 \u2191\u2193 pick a kit \u00b7 hover a slot for its enchantments";
            case TAB_TEAMS -> "Click a team on the left \u00b7 click a member to open it on Bots \u00b7 type to search";
            case TAB_CMDS -> pieces.isEmpty() ? "Type to search \u00b7 click a command \u00b7 Enter picks the first"
                    : "Click a choice or type a value + Enter \u00b7 Backspace goes back a step \u00b7 Enter on empty runs";
            default -> "Type to search \u00b7 \u2191\u2193 pick a bot \u00b7 Tab switches tabs \u00b7 Esc closes";
        };
        c.text(8, y + 3, c.trim(hint, w - 16), 0xFF5C6678);
    }

    // Shared list plumbing ----------------------------------------------

    private int listW() {
        // 34% of the panel width, clamped to 120..190 pixels; at w = 420 that gives 142, at w =
        // 800 it is capped at 190.
        return Math.max(120, Math.min(190, w * 34 / 100));
    }

    /**
     * Keeps bots whose name or team contains the lowercased query, sorts them by the current sort,
     * then repairs the selection.
     */
    private void filter() {
        shown.clear();
        String q = query.toLowerCase(Locale.ROOT);
        for (PanelSnapshot.Bot b : data.bots()) {
            if (!q.isEmpty()
                    && !b.name().toLowerCase(Locale.ROOT).contains(q)
                    && !b.team().toLowerCase(Locale.ROOT).contains(q)) {
                continue;
            }
            shown.add(b);
        }
        Comparator<PanelSnapshot.Bot> by = switch (sort) {
            case 1 -> Comparator.comparing(b -> b.name().toLowerCase(Locale.ROOT));
            case 2 -> Comparator.<PanelSnapshot.Bot, String>comparing(b ->
                    b.team().isEmpty() ? "\uffff" : b.team().toLowerCase(Locale.ROOT))
                    .thenComparing(b -> b.name().toLowerCase(Locale.ROOT));
            // Ascending total of health plus absorption, so the weakest bot comes first.
            case 3 -> Comparator.comparingDouble(b -> b.health() + b.absorption());
            // The default, sort 0, orders by straight-line distance to the player.
            default -> Comparator.comparingDouble(this::dist);
        };
        shown.sort(by);
        // find() looks in the whole snapshot, not in shown, so a bot hidden by the search stays
        // selected; only a bot that has left the snapshot is replaced by the first shown one, or
        // by "" when nothing is shown.
        if (find(selected) == null) selected = shown.isEmpty() ? "" : shown.get(0).name();
    }

    /**
     * Linear search by exact name; returns the first match or null.
     */
    private PanelSnapshot.Bot find(String name) {
        for (PanelSnapshot.Bot b : data.bots()) if (b.name().equals(name)) return b;
        return null;
    }

    /**
     * 3D Euclidean distance from the player's position in the snapshot.
     */
    private double dist(PanelSnapshot.Bot b) {
        double dx = b.x() - data.px(), dy = b.y() - data.py(), dz = b.z() - data.pz();
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * The list starts below the search box and the count line, 36 pixels under the header.
     */
    private int listTop() {
        return HEADER + 36;
    }

    /**
     * Stops 2 pixels above the footer.
     */
    private int listBottom() {
        return h - FOOTER - 2;
    }

    /**
     * How many ROW-high rows fit, at least 1; at h = 250 the list runs from 62 to 234, giving 172
     * / 22 = 7 rows.
     */
    private int listRows() {
        return Math.max(1, (listBottom() - listTop()) / ROW);
    }

    // Bots --------------------------------------------------------------

    private void bots(Canvas c, int mx, int my) {
        // Left column: search box, count and sort, then the scrolling bot list with its scrollbar.
        // The right side shows the selected bot's detail, or an empty state.
        int lw = listW();
        c.fill(0, HEADER, lw, h - FOOTER, 0xFF0E1117);
        c.fill(lw - 1, HEADER, lw, h - FOOTER, 0xFF242B38);

        int sy = HEADER + 6;
        c.fill(8, sy, lw - 8, sy + 14, 0xFF0A0C11);
        // The underline is highlighted while a query is active.
        c.fill(8, sy + 13, lw - 8, sy + 14, query.isEmpty() ? 0xFF242B38 : 0xFF4A9EFF);
        if (query.isEmpty()) {
            c.text(12, sy + 3, "Search bots or teams\u2026", 0xFF5C6678);
        } else {
            // blink() adds a cursor on alternate half seconds.
            c.text(12, sy + 3, c.trim(query, lw - 30) + (blink() ? "_" : ""), 0xFFE9EDF4);
        }

        int ly = HEADER + 24;
        // Counts the filtered list, not every bot.
        c.text(10, ly, shown.size() + (shown.size() == 1 ? " bot" : " bots"), 0xFF8A94A6);
        String s = "sort: " + SORTS[sort];
        int sx = lw - 10 - c.width(s);
        boolean sh = hot(sx - 3, ly - 2, lw - 7, ly + 10, mx, my);
        c.text(sx, ly, s, sh ? 0xFFE9EDF4 : 0xFF7A8498);
        // Each click advances the sort through SORTS and wraps, and returns to the top of the
        // list.
        hit(sx - 3, ly - 2, lw - 7, ly + 10, () -> { sort = (sort + 1) % SORTS.length; scroll = 0; });

        int rows = listRows();
        // Clamps to 0..size-rows; scrolled() only keeps the value non-negative, so an overshoot
        // from the wheel is corrected here before drawing.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, shown.size() - rows)));
        int y = listTop();
        // Draws at most rows entries starting at scroll, each ROW pixels below the last.
        for (int i = scroll; i < shown.size() && i < scroll + rows; i++, y += ROW) {
            PanelSnapshot.Bot b = shown.get(i);
            boolean sel = b.name().equals(selected);
            boolean hot = hot(0, y, lw - 1, y + ROW, mx, my);
            if (sel) c.fill(0, y, lw - 1, y + ROW, 0xFF1C2636);
            else if (hot) c.fill(0, y, lw - 1, y + ROW, 0xFF181C25);
            // A 3-pixel stripe in the bot's team colour runs down the row's left edge.
            c.fill(0, y, 3, y + ROW, teamColor(b.team()));

            // The distance is right-aligned, and the name is trimmed to leave room for it plus
            // padding.
            String d = Math.round(dist(b)) + "m";
            int dw = c.width(d);
            c.text(8, y + 3, c.trim(b.name(), lw - 24 - dw), sel ? 0xFFE9EDF4 : 0xFFC9D1DE);
            c.text(lw - 8 - dw, y + 3, d, 0xFF5C6678);
            // A 3-pixel health bar under the name, coloured by health fraction with absorption
            // appended.
            bar(c, 8, y + 14, lw - 8, 3, b.health(), b.maxHealth(), b.absorption());

            String name = b.name();
            // The name is copied into a local so the click closure keeps this row's bot.
            hit(0, y, lw - 1, y + ROW, () -> selected = name);
        }

        // Thumb height is the visible share of the track, at least 10 pixels, and its position
        // follows scroll; with 7 rows and 28 bots the 154-pixel track gets a 38-pixel thumb, which
        // reaches the bottom at scroll 21.
        if (shown.size() > rows) {
            int top = listTop(), bot = top + rows * ROW;
            int th = Math.max(10, (bot - top) * rows / shown.size());
            int ty = top + (bot - top - th) * scroll / Math.max(1, shown.size() - rows);
            c.fill(lw - 4, top, lw - 2, bot, 0xFF1A1F29);
            c.fill(lw - 4, ty, lw - 2, ty + th, 0xFF343C4C);
        }
        // Shown only when the server has no bots at all, not when the search merely hides them.
        if (data.bots().isEmpty()) {
            c.text(10, listTop() + 4, "No bots yet.", 0xFF8A94A6);
        }

        // The lookup runs again after the list, so a row clicked last frame is already reflected
        // here.
        PanelSnapshot.Bot b = find(selected);
        if (b == null) empty(c, lw, mx, my);
        else detail(c, b, lw, mx, my);
    }

    /**
     * Centres a message in the right-hand area; the "Spawn some" button appears only when there
     * are no bots at all, not when the search is empty.
     */
    private void empty(Canvas c, int lw, int mx, int my) {
        int cx = lw + (w - lw) / 2;
        int cy = (HEADER + h - FOOTER) / 2;
        String a = data.bots().isEmpty() ? "There are no bots on this server yet." : "Nothing matches the search.";
        c.text(cx - c.width(a) / 2, cy - 16, a, 0xFF8A94A6);
        if (data.bots().isEmpty()) {
            button(c, cx - 50, cy, cx + 50, cy + 18, "Spawn some", PRIMARY, mx, my, () -> tab = TAB_SPAWN);
        }
    }

    /**
     * Lays out the selected bot: the model box on the left, a name and team badge with stat bars
     * on the right, gear below when it fits, and two rows of four action buttons along the bottom.
     */
    private void detail(Canvas c, PanelSnapshot.Bot b, int lw, int mx, int my) {
        int bodyTop = HEADER + 8;
        int bodyBottom = h - FOOTER - 6;
        int actionsTop = bodyBottom - 38;
        // The model box is 30% of the space right of the list, clamped to 70..120 pixels.
        int mw = Math.max(70, Math.min(120, (w - lw) * 30 / 100));
        int mx0 = lw + 10, mx1 = mx0 + mw, my0 = bodyTop;
        // Capped at 170 pixels tall and always ending 8 pixels above the actions.
        int my1 = Math.min(actionsTop - 8, bodyTop + 170);

        c.fill(mx0, my0, mx1, my1, 0xFF0A0C11);
        c.fill(mx0, my1 - 14, mx1, my1, 0xFF0D1016);
        c.fill(mx0, my1 - 15, mx1, my1 - 14, 0xFF242B38);

        // Model scale is a third of the box height, never below 18.
        int scale = Math.max(18, (my1 - my0) * 33 / 100);
        // When the canvas reports the bot is not in view, text with the distance fills the box
        // instead.
        if (!c.entity(b.name(), mx0 + 2, my0 + 2, mx1 - 2, my1 - 4, scale, mx, my)) {
            // Not in view: say so, and how far away it is.
            String t1 = "Out of view", t2 = Math.round(dist(b)) + " m away";
            c.text((mx0 + mx1 - c.width(t1)) / 2, (my0 + my1) / 2 - 10, t1, 0xFF8A94A6);
            c.text((mx0 + mx1 - c.width(t2)) / 2, (my0 + my1) / 2 + 2, t2, 0xFF5C6678);
        }
        // shortDim gives a readable dimension name for the strip under the model.
        String dim = shortDim(b.dim());
        c.text((mx0 + mx1 - c.width(dim)) / 2, my1 - 11, dim, 0xFF5C6678);

        int x = mx1 + 12, x1 = w - 10;
        int y = bodyTop;
        // The name leaves 60 pixels for the team badge on the same line.
        c.text(x, y, c.trim(b.name(), x1 - x - 60), 0xFFE9EDF4);
        // The badge is right-aligned: a dark box, a 2-pixel team-colour edge and the team name.
        if (!b.team().isEmpty()) {
            String t = b.team();
            int tw = c.width(t) + 8, tx = x1 - tw;
            c.fill(tx, y - 2, x1, y + 10, 0xFF1F2531);
            c.fill(tx, y - 2, tx + 2, y + 10, teamColor(t));
            c.text(tx + 5, y, t, 0xFFE9EDF4);
        } else {
            String t = "no team";
            c.text(x1 - c.width(t), y, t, 0xFF5C6678);
        }
        y += 16;

        // stat() returns the y for the next row. The value reads like "15/20 +4" when absorption
        // is present, with fmt dropping ".0" from whole numbers.
        y = stat(c, x, x1, y, "Health", b.health(), b.maxHealth(), b.absorption(), C_RED,
                fmt(b.health()) + "/" + fmt(b.maxHealth()) + (b.absorption() > 0 ? " +" + fmt(b.absorption()) : ""));
        // Armor and food are drawn against a fixed maximum of 20.
        y = stat(c, x, x1, y, "Armor", b.armor(), 20, 0, C_ARMOR, String.valueOf(b.armor()));
        y = stat(c, x, x1, y, "Food", b.food(), 20, 0, C_FOOD, String.valueOf(b.food()));

        // Where the bot is and what it is doing.
        y += 2;
        // Rounded block coordinates, then the distance in metres, trimmed to the column.
        c.text(x, y, c.trim(Math.round(b.x()) + ", " + Math.round(b.y()) + ", "
                + Math.round(b.z()) + "  \u00b7  " + Math.round(dist(b)) + " m", x1 - x), 0xFF8A94A6);
        y += 12;
        c.text(x, y, "Fighting", 0xFF5C6678);
        c.text(x + 52, y, c.trim(b.target().isEmpty() ? "nobody" : b.target(), x1 - x - 52),
                b.target().isEmpty() ? 0xFF8A94A6 : C_RED);
        y += 11;
        c.text(x, y, "Following", 0xFF5C6678);
        c.text(x + 52, y, c.trim(b.following().isEmpty() ? "nobody" : b.following(), x1 - x - 52),
                b.following().isEmpty() ? 0xFF8A94A6 : C_GREEN);
        y += 14;

        // What the bot is wearing and holding.
        String[] labels = {"Head", "Chest", "Legs", "Feet", "Hand", "Off"};
        // Height left between the stat lines and the action rows.
        int room = actionsTop - 8 - y;
        // The wide layout needs 102 pixels of height (six 17-pixel lines) and 200 of width;
        // otherwise a single row of icons is used if one slot fits, and if not, gear is left out.
        if (room >= 102 && x1 - x >= 200) {
            // Room for item names beside a radar.
            int rs = Math.min(room, Math.min(130, (x1 - x) / 2 - 6));
            int lx1 = x1 - rs - 10;
            // gear is read in label order (Head, Chest, Legs, Feet, Hand, Off); a shorter list
            // just draws fewer lines.
            for (int i = 0; i < 6 && i < b.gear().size(); i++) {
                int gy = y + i * 17;
                String id = b.gear().get(i);
                c.fill(x, gy, x + SLOT - 3, gy + SLOT - 3, 0xFF0A0C11);
                if (!id.isEmpty()) c.item(id, x, gy);
                c.text(x + SLOT + 2, gy + 4,
                        c.trim(id.isEmpty() ? labels[i] + ": empty" : c.itemName(id), lx1 - x - 22),
                        id.isEmpty() ? 0xFF5C6678 : 0xFFC9D1DE);
            }
            // The radar sits at the right edge of the column, top-aligned with the gear list.
            radar(c, b, x1 - rs, y, x1, y + rs);
        } else if (y + SLOT - 2 <= actionsTop - 2) {
            // No room for readable lines: a row of icons (hover names them).
            int gx = x;
            // Icons are SLOT pixels apart, with an extra 6-pixel gap before the two hand slots.
            for (int i = 0; i < 6 && i < b.gear().size(); i++) {
                if (i == 4) gx += 6; // separate the hands from the armour
                c.fill(gx, y, gx + SLOT - 2, y + SLOT - 2, 0xFF0A0C11);
                // A floor line under the slot.
                c.fill(gx, y + SLOT - 3, gx + SLOT - 2, y + SLOT - 2, 0xFF242B38);
                String id = b.gear().get(i);
                // An empty slot shows the label's first letter, roughly centred in the slot.
                if (id.isEmpty()) c.text(gx + 9 - c.width(labels[i].substring(0, 1)) / 2, y + 5,
                        labels[i].substring(0, 1), 0xFF5C6678);
                else c.item(id, gx + 1, y + 1);
                // Hovering a filled slot sets tip; it is drawn at the end of detail() so it lies
                // over the buttons.
                if (hot(gx, y, gx + SLOT - 2, y + SLOT - 2, mx, my) && !id.isEmpty()) {
                    tip = labels[i] + ": " + c.itemName(id);
                }
                gx += SLOT;
            }
        }

        // Actions.
        String bn = b.name();
        // Read once, so every command built below names the same player.
        String me = host.me();
        // Four equal buttons across the area right of the list, 4 pixels apart.
        int bw = (x1 - lw - 10) / 4 - 4;
        int ax = lw + 10, ay = actionsTop;
        // Case-insensitive, so "Stop following" shows whenever the bot is following this player
        // under any capitalisation.
        boolean following = me.equalsIgnoreCase(b.following());
        boolean fighting = !b.target().isEmpty();
        // The Despawn button reads as armed only for this bot and only until confirmUntil.
        boolean confirm = confirmKey.equals(bn) && System.currentTimeMillis() < confirmUntil;
        button(c, ax, ay, ax + bw, ay + 16, "Teleport to", NORMAL, mx, my,
                () -> cmd("tp " + me + " " + bn));
        button(c, ax + (bw + 4), ay, ax + 2 * bw + 4, ay + 16, "Bring here", NORMAL, mx, my,
                () -> cmd("tp " + bn + " " + me));
        // Follow and Fight toggle: the label, the ON style and the command all depend on the state
        // read this frame.
        button(c, ax + 2 * (bw + 4), ay, ax + 3 * bw + 8, ay + 16,
                following ? "Stop following" : "Follow me", following ? ON : NORMAL, mx, my,
                () -> cmd(following ? "tellarix follow " + bn + " stop" : "tellarix follow " + bn + " " + me));
        button(c, ax + 3 * (bw + 4), ay, ax + 4 * bw + 12, ay + 16,
                fighting ? "Stop fighting" : "Fight me", fighting ? ON : NORMAL, mx, my,
                () -> cmd(fighting ? "tellarix attack stop " + bn : "tellarix attack " + me + " " + bn));
        ay += 20;
        button(c, ax, ay, ax + bw, ay + 16, "Give kit\u2026", NORMAL, mx, my,
                () -> kitPicker(bn));
        button(c, ax + (bw + 4), ay, ax + 2 * bw + 4, ay + 16, "Team\u2026", NORMAL, mx, my,
                () -> teamPicker(bn));
        button(c, ax + 2 * (bw + 4), ay, ax + 3 * bw + 8, ay + 16, "Skin\u2026", NORMAL, mx, my,
                () -> skinPicker(bn));
        // Two clicks are needed: the first stores this bot in confirmKey for 3 seconds, a second
        // click inside that window sends the kill and disarms; arming another bot or a kit
        // deletion replaces it.
        button(c, ax + 3 * (bw + 4), ay, ax + 4 * bw + 12, ay + 16,
                confirm ? "Click to confirm" : "Despawn", DANGER, mx, my, () -> {
                    // Re-checked at click time, since the label was decided at draw time and the
                    // window may have lapsed in between.
                    if (confirmKey.equals(bn) && System.currentTimeMillis() < confirmUntil) {
                        confirmKey = "";
                        cmd("tellarix kill " + bn);
                    } else {
                        confirmKey = bn;
                        confirmUntil = System.currentTimeMillis() + 3000;
                    }
                });

        // Drawn after the buttons so it overlaps them, then cleared so it does not carry over into
        // the next frame.
        if (tip != null) {
            // Kept inside the right edge; it sits 14 pixels above the pointer.
            int tw = c.width(tip) + 8, tx = Math.min(mx + 8, w - tw - 2);
            int ty = my - 14;
            c.fill(tx, ty, tx + tw, ty + 12, 0xF0090B10);
            c.text(tx + 4, ty + 2, tip, 0xFFE9EDF4);
            tip = null;
        }
    }

    /**
     * A small radar: the player at the centre and the bot at its real bearing,
     * scaled so the bot stays inside the box.
     */
    private void radar(Canvas c, PanelSnapshot.Bot b, int x0, int y0, int x1, int y1) {
        // The player is fixed at the centre and the bot is placed on the same north-up axes the
        // map uses, with +x to the right and +z downward.
        c.fill(x0, y0, x1, y1, 0xFF0A0C11);
        int cx = (x0 + x1) / 2, cy = (y0 + y1) / 2;
        // Usable radius in pixels, leaving 6 pixels of margin inside the box.
        int half = (x1 - x0) / 2 - 6;

        c.fill(x0, cy, x1, cy + 1, 0xFF181C25);
        c.fill(cx, y0, cx + 1, y1, 0xFF181C25);
        c.text(cx - c.width("N") / 2 + 1, y0 + 2, "N", 0xFF5C6678);

        // The range rounds up to whole 16 blocks with a quarter to spare.
        double dx = b.x() - data.px();
        double dz = b.z() - data.pz();
        double flat = Math.sqrt(dx * dx + dz * dz);
        // Horizontal distance times 1.25, rounded up to a multiple of 16, at least 16: a bot 40
        // blocks away gives 50, which rounds up to 64, so the bot lands at 40/64 of the radius.
        double range = Math.max(16, Math.ceil(flat * 1.25 / 16) * 16);

        // Linear scale from blocks to pixels; screen y follows world z, so south is down and north
        // up.
        int bx = cx + (int) Math.round(dx / range * half);
        int bz = cy + (int) Math.round(dz / range * half);

        // A dotted line from the player to the bot.
        int steps = Math.max(Math.abs(bx - cx), Math.abs(bz - cy));
        // Steps along the longer pixel axis and lights every second pixel, starting 2 pixels out
        // from the centre.
        for (int i = 2; i < steps; i += 2) {
            int px = cx + (bx - cx) * i / steps;
            int pz = cy + (bz - cy) * i / steps;
            c.fill(px, pz, px + 1, pz + 1, 0xFF3A4458);
        }

        // Black square with the player dot inside it; the bot marker is drawn afterwards, so it
        // stays visible when the two overlap.
        c.fill(cx - 2, cy - 2, cx + 3, cy + 3, 0xFF000000);
        c.fill(cx - 1, cy - 1, cx + 2, cy + 2, C_GOLD);

        c.fill(bx - 3, bz - 3, bx + 4, bz + 4, 0xFF000000);
        c.fill(bx - 2, bz - 2, bx + 3, bz + 3, b.team().isEmpty() ? 0xFFE9EDF4 : teamColor(b.team()));

        // Reads like "40 m NE"; within a block the direction is left off.
        String l = Math.round(flat) + " m " + compass(dx, dz);
        c.text(x0 + 4, y1 - 11, l, 0xFF8A94A6);
        // The current half-width of the radar in blocks, such as "±64".
        String r = "\u00b1" + (int) range;
        c.text(x1 - 4 - c.width(r), y1 - 11, r, 0xFF5C6678);
    }

    // Which way the bot is, in words: the scale already says how far.
    private static String compass(double dx, double dz) {
        // Within one block horizontally there is no meaningful bearing, so nothing is shown.
        if (dx * dx + dz * dz < 1) return "";
        String[] n = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"}; // -Z is north in Minecraft
        // atan2(dx, -dz) puts 0° at -z (north) and 90° at +x (east); dx = 10, dz = -10 gives 45°,
        // which is "NE".
        double deg = Math.toDegrees(Math.atan2(dx, -dz));
        // Rounding to the nearest 45° step and taking floorMod 8 maps negative angles too: -135°
        // gives -3, then 5, "SW"; ±180° both land on "S".
        return n[Math.floorMod(Math.round(deg / 45), 8)];
    }

    /**
     * Draws a label, a bar from 44 pixels in to just before the right-aligned value text, then the
     * value. Returns y plus one 12-pixel line.
     */
    private int stat(Canvas c, int x, int x1, int y, String label, float v, float max,
                     float extra, int color, String value) {
        c.text(x, y, label, 0xFF5C6678);
        int bx = x + 44;
        int vw = c.width(value), bx1 = x1 - vw - 6;
        // The bar is skipped when less than 10 pixels would remain for it.
        if (bx1 > bx + 10) {
            c.fill(bx, y + 2, bx1, y + 7, 0xFF1A1F29);
            float total = Math.max(max, v + extra);
            // The fill is v over the larger of max and v+extra, clamped to 0..1, with the divisor
            // at least 1; health 10 of 20 with 4 absorption fills half the bar and adds a 20% gold
            // segment after it.
            int fw = (int) ((bx1 - bx) * Math.max(0f, Math.min(1f, v / Math.max(1f, total))));
            c.fill(bx, y + 2, bx + fw, y + 7, color);
            if (extra > 0) {
                int ew = (int) ((bx1 - bx) * Math.min(1f, extra / Math.max(1f, total)));
                c.fill(bx + fw, y + 2, Math.min(bx1, bx + fw + ew), y + 7, C_GOLD);
            }
        }
        c.text(x1 - vw, y, value, 0xFFE9EDF4);
        // Every stat takes the same height whether or not its bar was drawn.
        return y + 12;
    }

    /**
     * A thin bar: the fill is hp over max(max, hp+abs), and abs follows in a lighter segment. The
     * colour uses hp/max alone: above 0.5 green, above 0.25 gold, otherwise red, so 6 of 20 (0.3)
     * draws gold.
     */
    private void bar(Canvas c, int x0, int y, int x1, int hgt, float hp, float max, float abs) {
        c.fill(x0, y, x1, y + hgt, 0xFF1A1F29);
        float total = Math.max(max, hp + abs);
        int fw = (int) ((x1 - x0) * Math.max(0f, Math.min(1f, hp / Math.max(1f, total))));
        float frac = hp / Math.max(1f, max);
        c.fill(x0, y, x0 + fw, y + hgt, frac > 0.5f ? C_GREEN : frac > 0.25f ? C_GOLD : C_RED);
        if (abs > 0) {
            int ew = (int) ((x1 - x0) * Math.min(1f, abs / Math.max(1f, total)));
            c.fill(x0 + fw, y, Math.min(x1, x0 + fw + ew), y + hgt, 0xFFFFE08A);
        }
    }

    // Spawn -------------------------------------------------------------

    private void spawn(Canvas c, int mx, int my) {
        // Left column holds the settings, 42% of the width clamped to 150..230; the map fills the
        // rest.
        int sw = Math.max(150, Math.min(230, w * 42 / 100));
        c.fill(0, HEADER, sw, h - FOOTER, 0xFF0E1117);
        c.fill(sw - 1, HEADER, sw, h - FOOTER, 0xFF242B38);
        int x = 10, x1 = sw - 10, y = HEADER + 8;

        // Count.
        c.text(x, y, "How many", 0xFF8A94A6);
        y += 11;
        // The minus and plus steps keep count within 1..200, the same range typed digits allow.
        button(c, x, y, x + 18, y + 16, "-", NORMAL, mx, my, () -> count = Math.max(1, count - 1));
        String n = String.valueOf(count);
        c.fill(x + 20, y, x + 56, y + 16, 0xFF0A0C11);
        c.text(x + 38 - c.width(n) / 2, y + 4, n, 0xFFE9EDF4);
        button(c, x + 58, y, x + 76, y + 16, "+", NORMAL, mx, my, () -> count = Math.min(200, count + 1));
        int qx = x + 82;
        // Preset chips stop at the first one that would run past the column, so narrow panels show
        // fewer presets.
        for (int q : new int[] {1, 5, 10, 25, 50}) {
            String l = String.valueOf(q);
            int qw = c.width(l) + 8;
            if (qx + qw > x1) break;
            // The chip matching the current count is drawn in the ON style.
            button(c, qx, y, qx + qw, y + 16, l, count == q ? ON : CHIP, mx, my, () -> count = q);
            qx += qw + 3;
        }
        y += 24;

        // Kit and team open a picker when clicked.
        c.text(x, y, "Kit", 0xFF8A94A6);
        y += 11;
        // Maps the stored token to a readable label: "-" is own gear, "randomgear" is random gear,
        // anything else is a kit name.
        String kl = kit.equals("-") ? "Their own gear" : kit.equals("randomgear") ? "Random gear (each bot)" : kit;
        // The kit and team fields open a picker instead of cycling values.
        select(c, x, y, x1, kl, mx, my, this::spawnKitPicker);
        y += 22;

        c.text(x, y, "Team", 0xFF8A94A6);
        y += 11;
        select(c, x, y, x1, team.equals("-") ? "No team" : team, mx, my, this::spawnTeamPicker);
        y += 22;

        c.text(x, y, "Where", 0xFF8A94A6);
        y += 11;
        int third = (x1 - x - 6) / 3;
        // Three equal chips; the 6 subtracted from the width covers the two 3-pixel gaps.
        button(c, x, y, x + third, y + 16, "At me", where.equals("me") ? ON : CHIP, mx, my, () -> where = "me");
        button(c, x + third + 3, y, x + 2 * third + 3, y + 16, "I look at", where.equals("look") ? ON : CHIP, mx, my,
                () -> where = "look");
        // Seeds the spot with the player's block position only if no spot was ever picked, so an
        // earlier pick survives switching modes.
        button(c, x + 2 * third + 6, y, x1, y + 16, "Map spot", where.equals("at") ? ON : CHIP, mx, my, () -> {
            where = "at";
            if (!picked) {
                pickX = (int) Math.floor(data.px());
                pickZ = (int) Math.floor(data.pz());
                picked = true;
            }
        });
        y += 20;
        // One line describing the chosen place, with the coordinates when a map spot is used.
        if (where.equals("at")) c.text(x, y, "Spot " + pickX + ", " + pickZ, C_GOLD);
        else if (where.equals("look")) c.text(x, y, "The block under your crosshair", 0xFF5C6678);
        else c.text(x, y, "Around where you stand", 0xFF5C6678);

        // The summary only shows when there is room for it above the button.
        int by1 = h - FOOTER - 8, by0 = by1 - 22;
        // The two-line summary and its divider are drawn only if they end at least 40 pixels above
        // the Spawn button.
        y += 18;
        if (y + 40 < by0) {
            c.fill(x, y, x1, y + 1, 0xFF242B38);
            y += 7;
            String what = count + (count == 1 ? " bot" : " bots") + " with "
                    + (kit.equals("-") ? "their own gear" : kit.equals("randomgear") ? "random gear" : "kit " + kit) + ",";
            String on = "on " + (team.equals("-") ? "no team" : "team " + team) + ", "
                    + (where.equals("me") ? "around you" : where.equals("look") ? "where you look"
                    : "at " + pickX + ", " + pickZ) + ".";
            c.text(x, y, c.trim(what, x1 - x), 0xFF8A94A6);
            c.text(x, y + 11, c.trim(on, x1 - x), 0xFF8A94A6);
        }
        // The label repeats the count with singular or plural so the button says what it will do.
        button(c, x, by0, x1, by1, "Spawn " + count + (count == 1 ? " bot" : " bots"), PRIMARY, mx, my,
                this::doSpawn);

        // The map takes the area right of the settings column.
        map(c, sw, mx, my);
    }

    /** A dropdown-looking button: click it, a picker of everything opens. */
    private void select(Canvas c, int x, int y, int x1, String label, int mx, int my, Runnable open) {
        boolean hot = hot(x, y, x1, y + 16, mx, my);
        c.fill(x, y, x1, y + 16, hot ? 0xFF1C2636 : 0xFF0A0C11);
        c.fill(x, y + 15, x1, y + 16, hot ? 0xFF4A9EFF : 0xFF242B38);
        c.text(x + 5, y + 4, c.trim(label, x1 - x - 20), 0xFFE9EDF4);
        c.text(x1 - 10, y + 4, "\u25be", 0xFF8A94A6);
        hit(x, y, x1, y + 16, open);
    }

    /**
     * Sends count, kit, team and where, plus x and z when where is "at", as in ["5", "-", "-",
     * "me"] or ["10", "randomgear", "Red", "at", "12", "-40"]. The short notice only confirms the
     * request was sent.
     */
    private void doSpawn() {
        List<String> args = new ArrayList<>(List.of(String.valueOf(count), kit, team, where));
        if (where.equals("at")) {
            args.add(String.valueOf(pickX));
            args.add(String.valueOf(pickZ));
        }
        host.send(new PanelAction("spawn", args));
        notice = "Spawning\u2026";
        noticeUntil = System.currentTimeMillis() + 3000;
    }

    /**
     * Centres the largest square that fits the area under the "Map" heading, at least 32 pixels.
     */
    private void map(Canvas c, int sw, int mx, int my) {
        int ax0 = sw + 10, ay0 = HEADER + 22;
        int ax1 = w - 10, ay1 = h - FOOTER - 8;
        // side is the smaller of the area's width and height, so the map is always square.
        int side = Math.max(32, Math.min(ax1 - ax0, ay1 - ay0));
        int x0 = ax0 + (ax1 - ax0 - side) / 2;
        int y0 = ay0 + (ay1 - ay0 - side) / 2;
        int radius = ZOOMS[zoom];

        c.text(ax0, HEADER + 8, "Map", 0xFF8A94A6);
        String zl = "\u00b1" + radius + " blocks";
        c.text(ax0 + c.width("Map") + 8, HEADER + 8, zl, 0xFF5C6678);
        // Zoom in and out, one step a click.
        button(c, ax1 - 36, HEADER + 5, ax1 - 20, HEADER + 19, "+", CHIP, mx, my,
                () -> zoom = Math.max(0, zoom - 1));
        // "+" lowers the zoom index (fewer blocks, closer) and "-" raises it; both stay inside
        // ZOOMS.
        button(c, ax1 - 16, HEADER + 5, ax1, HEADER + 19, "-", CHIP, mx, my,
                () -> zoom = Math.min(ZOOMS.length - 1, zoom + 1));

        // The crosshair shows only in "at" mode, and clicking the map switches to "at" and marks
        // the spot as picked.
        drawMap(c, x0, y0, side, mx, my,
                where.equals("at") ? new int[] {pickX, pickZ} : null,
                (px, pz) -> { pickX = px; pickZ = pz; picked = true; where = "at"; });
    }

    /**
     * A top-down map around the player with the bots on it, shared by the
     * Spawn tab and the map picker. A click reports the world x and z.
     */
    private void drawMap(Canvas c, int x0, int y0, int side, int mx, int my, int[] pick,
                         BiConsumer<Integer, Integer> onPick) {
        // Draws the terrain cache, the bots, the player and an optional crosshair, shows a hover
        // tip, and registers one hit for the whole square that reports world x and z.
        int x1 = x0 + side, y1 = y0 + side;
        int radius = ZOOMS[zoom];
        c.fill(x0 - 1, y0 - 1, x1 + 1, y1 + 1, 0xFF242B38);
        c.fill(x0, y0, x1, y1, 0xFF0B0E13);

        // Advances the terrain cache before painting, so this frame shows any rows filled just
        // now.
        refillCells(radius);
        // Cell edges are computed as index * side / 64, so the 64 cells tile the square with no
        // gaps even when side is not a multiple of 64.
        for (int gz = 0; gz < 64; gz++) {
            int py0 = y0 + gz * side / 64;
            int py1 = y0 + (gz + 1) * side / 64;
            for (int gx = 0; gx < 64; gx++) {
                int col = cells[gz * 64 + gx];
                // A cell left at 0, either not yet filled or reported as nothing by the host,
                // stays the background colour.
                if (col != 0) c.fill(x0 + gx * side / 64, py0, x0 + (gx + 1) * side / 64, py1, col);
            }
        }

        // Bots on the map, coloured by team.
        double cx = data.px(), cz = data.pz();
        // Blocks per screen pixel: a radius of 32 drawn 128 pixels wide gives 0.5 blocks per
        // pixel.
        double perPx = 2.0 * radius / side;
        for (PanelSnapshot.Bot b : data.bots()) {
            double dx = (b.x() - cx) / perPx, dz = (b.z() - cz) / perPx;
            // Bots within 2 pixels of the edge are skipped so their 7-pixel markers never spill
            // outside the map.
            if (Math.abs(dx) > side / 2.0 - 2 || Math.abs(dz) > side / 2.0 - 2) continue;
            int px = (int) (x0 + side / 2.0 + dx);
            int pz = (int) (y0 + side / 2.0 + dz);
            c.fill(px - 3, pz - 3, px + 4, pz + 4, 0xFF000000);
            c.fill(px - 2, pz - 2, px + 3, pz + 3, b.team().isEmpty() ? 0xFFE9EDF4 : teamColor(b.team()));
        }

        // The player, always at the centre.
        int ccx = x0 + side / 2, ccz = y0 + side / 2;
        c.fill(ccx - 4, ccz - 4, ccx + 5, ccz + 5, 0xFF000000);
        c.fill(ccx - 3, ccz - 3, ccx + 4, ccz + 4, C_GOLD);
        c.text(ccx + 7, ccz - 4, "You", C_GOLD);

        if (pick != null) {
            // +0.5 aims the crosshair at the middle of the picked block, not its corner.
            int sx = (int) (x0 + side / 2.0 + (pick[0] + 0.5 - cx) / perPx);
            int sz = (int) (y0 + side / 2.0 + (pick[1] + 0.5 - cz) / perPx);
            // Drawn only when the spot is inside the current view; zooming in can move it out.
            if (sx >= x0 && sx < x1 && sz >= y0 && sz < y1) {
                // A crosshair on the picked spot.
                c.fill(sx - 6, sz, sx - 2, sz + 1, C_GOLD);
                c.fill(sx + 3, sz, sx + 7, sz + 1, C_GOLD);
                c.fill(sx, sz - 6, sx + 1, sz - 2, C_GOLD);
                c.fill(sx, sz + 3, sx + 1, sz + 7, C_GOLD);
                c.fill(sx - 1, sz - 1, sx + 2, sz + 2, C_GOLD);
            }
        }

        // Hovering shows the coordinates under the pointer, or the name of a
        // bot right under it.
        if (mx >= x0 && mx < x1 && my >= y0 && my < y1 && live) {
            // The inverse of the bot placement: pixel offset from the centre times blocks per
            // pixel, plus the player's position, floored to a block.
            int wx = (int) Math.floor(cx + (mx - x0 - side / 2.0) * perPx);
            int wz = (int) Math.floor(cz + (my - y0 - side / 2.0) * perPx);
            String t = wx + ", " + wz;
            PanelSnapshot.Bot near = null;
            // Starting at 16 means only a bot within 4 pixels counts, and the nearest such bot
            // wins.
            double best = 16; // squared pixels: within 4 pixels of the pointer
            for (PanelSnapshot.Bot b : data.bots()) {
                double dx = (b.x() - cx) / perPx - (mx - x0 - side / 2.0);
                double dz = (b.z() - cz) / perPx - (my - y0 - side / 2.0);
                double d = dx * dx + dz * dz;
                if (d < best) {
                    best = d;
                    near = b;
                }
            }
            // A bot name, with its team when it has one, replaces the coordinates in the tip.
            if (near != null) t = near.name() + (near.team().isEmpty() ? "" : " \u00b7 " + near.team());
            // The tip is kept inside the map's right edge and no higher than its top.
            int tw = c.width(t) + 8, tx = Math.min(mx + 8, x1 - tw), ty = Math.max(y0, my - 14);
            c.fill(tx, ty, tx + tw, ty + 12, 0xF0090B10);
            c.text(tx + 4, ty + 2, t, 0xFFE9EDF4);
        }

        // The click position is read when the click lands.
        // The click position comes from clickX/clickY, stored by clicked() before this runs,
        // rather than the mouse position at draw time.
        hit(x0, y0, x1, y1, () -> onPick.accept(
                (int) Math.floor(cx + (clickX - x0 - side / 2.0) * perPx),
                (int) Math.floor(cz + (clickY - y0 - side / 2.0) * perPx)));
        // Recorded for scrolled(), which zooms on the Spawn tab only when the wheel is over this
        // box.
        this.mapBox = new int[] {x0, y0, x1, y1};
    }

    // Where the last map was, so the wheel over it means "zoom" and nothing else.
    private int[] mapBox = {0, 0, 0, 0};

    /**
     * Fills terrain colours for the map, up to eight rows a frame. The cache is
     * anchored to whole cells: moving to another cell or zooming starts the
     * refill over, and a zoom change or a jump of more than two cells also
     * clears what was there.
     */
    private void refillCells(int radius) {
        // cell is blocks per cache cell (1 at radius 32, 4 at radius 128); the anchor is the
        // player's position in whole cells.
        double cell = 2.0 * radius / 64;
        int cx = (int) Math.floor(data.px() / cell), cz = (int) Math.floor(data.pz() / cell);
        if (cx != cellsCx || cz != cellsCz || zoom != cellsZoom) {
            // A small shift keeps the old colours until they are refilled.
            if (zoom != cellsZoom || Math.abs(cx - cellsCx) > 2 || Math.abs(cz - cellsCz) > 2) {
                // A zoom change or a move of more than two cells wipes the cache; smaller moves
                // keep the old colours, slightly offset, until their rows are refilled.
                Arrays.fill(cells, 0);
            }
            cellsCx = cx;
            cellsCz = cz;
            cellsZoom = zoom;
            // Any change of anchor or zoom restarts the fill from the top row.
            fillRow = 0;
        }
        // A finished cache makes no terrain calls until the player changes cell or zoom.
        if (fillRow >= 64) return;

        // World position of the map's top-left corner; sampling uses the player's exact position
        // rather than the cell anchor.
        double ox = data.px() - radius, oz = data.pz() - radius;
        int spent = 0;
        // At most 8 rows of 64 columns (512 terrain calls) per frame, so a full refill spreads
        // over 8 frames.
        while (spent < 8 && fillRow < 64) {
            int gz = fillRow;
            for (int gx = 0; gx < 64; gx++) {
                // Each cell samples the column at its centre, floored to a block.
                int wx = (int) Math.floor(ox + (gx + 0.5) * cell);
                int wz = (int) Math.floor(oz + (gz + 0.5) * cell);
                cells[gz * 64 + gx] = host.terrain(wx, wz);
            }
            spent++;
            fillRow++;
        }
    }

    /** The search box every list tab uses. */
    private void search(Canvas c, int lw, String q, String hint) {
        // Same look as the Bots tab's box: a placeholder hint when empty, otherwise the trimmed
        // query with a blinking cursor.
        int sy = HEADER + 6;
        c.fill(8, sy, lw - 8, sy + 14, 0xFF0A0C11);
        c.fill(8, sy + 13, lw - 8, sy + 14, q.isEmpty() ? 0xFF242B38 : 0xFF4A9EFF);
        if (q.isEmpty()) c.text(12, sy + 3, hint, 0xFF5C6678);
        else c.text(12, sy + 3, c.trim(q, lw - 30) + (blink() ? "_" : ""), 0xFFE9EDF4);
    }

    /** Narrows a list by a search query. */
    private static List<String> matching(List<String> all, String q) {
        // Case-insensitive substring match that keeps the list's order; an empty query returns a
        // copy of the whole list.
        String ql = q.toLowerCase(Locale.ROOT);
        List<String> out = new ArrayList<>();
        for (String s : all) {
            if (ql.isEmpty() || s.toLowerCase(Locale.ROOT).contains(ql)) out.add(s);
        }
        return out;
    }

    /**
     * Draws nothing when everything fits; otherwise uses the same thumb sizing as the Bots list.
     */
    private void scrollbar(Canvas c, int x, int top, int rows, int total, int at) {
        if (total <= rows) return;
        int bot = top + rows * ROW;
        int th = Math.max(10, (bot - top) * rows / total);
        int ty = top + (bot - top - th) * at / Math.max(1, total - rows);
        c.fill(x, top, x + 2, bot, 0xFF1A1F29);
        c.fill(x, ty, x + 2, ty + th, 0xFF343C4C);
    }

    // Kits --------------------------------------------------------------

    private boolean armed(String key) {
        // True while this key is armed and the window has not expired.
        return confirmKey.equals(key) && System.currentTimeMillis() < confirmUntil;
    }

    /**
     * A second call for the same key inside the window disarms and returns true; any other call
     * arms this key for 3 seconds, replacing whatever was armed, and returns false.
     */
    private boolean confirmed(String key) {
        if (armed(key)) { confirmKey = ""; return true; }
        confirmKey = key;
        confirmUntil = System.currentTimeMillis() + 3000;
        return false;
    }

    /** A one- or two-line tooltip beside the mouse. */
    private void tooltip(Canvas c, int mx, int my, String line1, String line2) {
        // Sized to the wider line, no wider than the panel, and kept on screen; it sits just above
        // the pointer, with the second line in its own colour.
        int tw = Math.max(c.width(line1), line2 == null ? 0 : c.width(line2)) + 8;
        tw = Math.min(tw, w - 4);
        int th = line2 == null ? 12 : 23;
        int tx = Math.max(2, Math.min(mx + 10, w - tw - 2));
        int ty = Math.max(2, my - th - 2);
        c.fill(tx - 1, ty - 1, tx + tw + 1, ty + th + 1, 0xFF242B38);
        c.fill(tx, ty, tx + tw, ty + th, 0xF0090B10);
        c.text(tx + 4, ty + 2, c.trim(line1, tw - 8), 0xFFE9EDF4);
        if (line2 != null) c.text(tx + 4, ty + 13, c.trim(line2, tw - 8), 0xFFB57CF2);
    }

    /**
     * The kit list as filtered by the kit query, recomputed on every call.
     */
    private List<String> shownKits() {
        return matching(data.kits(), kitQuery);
    }

    /**
     * Selecting a kit asks for its contents; kitDetail shows "Loading" until a snapshot whose
     * kit() carries this name arrives.
     */
    private void selectKit(String k) {
        kitSel = k;
        kitAsked = System.currentTimeMillis();
        host.send(new PanelAction("viewkit", List.of(k)));
    }

    /**
     * Left column lists kits filtered by search, with the selected kit's slots and actions on the
     * right. Keeps the selection valid and re-requests kit contents until they arrive.
     */
    private void kits(Canvas c, int mx, int my) {
        int lw = listW();
        c.fill(0, HEADER, lw, h - FOOTER, 0xFF0E1117);
        c.fill(lw - 1, HEADER, lw, h - FOOTER, 0xFF242B38);
        search(c, lw, kitQuery, "Search kits\u2026");
        List<String> list = shownKits();
        c.text(10, HEADER + 24, list.size() + (list.size() == 1 ? " kit" : " kits"), 0xFF8A94A6);

        // With nothing selected, the first visible kit is selected and requested.
        if (kitSel.isEmpty() && !list.isEmpty()) selectKit(list.get(0));
        // If the snapshot still carries another kit 1.5 seconds after the request, the request is
        // sent again, and again every 1.5 seconds until it matches.
        if (!kitSel.isEmpty() && !kitSel.equals(data.kit().name())
                && System.currentTimeMillis() - kitAsked > 1500) {
            selectKit(kitSel); // the kit has not arrived yet: ask again
        }

        int rows = listRows();
        // Same clamping as the Bots list: wheel overshoot is corrected before drawing.
        kitScroll = Math.max(0, Math.min(kitScroll, Math.max(0, list.size() - rows)));
        int y = listTop();
        for (int i = kitScroll; i < list.size() && i < kitScroll + rows; i++, y += ROW) {
            String k = list.get(i);
            boolean sel = k.equals(kitSel), hot = hot(0, y, lw - 1, y + ROW, mx, my);
            if (sel) c.fill(0, y, lw - 1, y + ROW, 0xFF1C2636);
            else if (hot) c.fill(0, y, lw - 1, y + ROW, 0xFF181C25);
            if (sel) c.fill(0, y, 3, y + ROW, 0xFF4A9EFF);
            c.text(10, y + 7, c.trim(k, lw - 20), sel ? 0xFFE9EDF4 : 0xFFC9D1DE);
            hit(0, y, lw - 1, y + ROW, () -> selectKit(k));
        }
        // Drawn only when the filtered list is longer than the visible rows.
        scrollbar(c, lw - 4, listTop(), rows, list.size(), kitScroll);

        // With no kits at all, a how-to message replaces the detail pane.
        if (data.kits().isEmpty()) {
            c.text(10, listTop() + 4, "No kits saved yet.", 0xFF8A94A6);
            String a = "Save one with /tellarix createkit.";
            int cx = lw + (w - lw) / 2, cy = (HEADER + h - FOOTER) / 2;
            c.text(cx - c.width(a) / 2, cy - 4, a, 0xFF8A94A6);
            return;
        }
        // Empty after a deletion until the next frame picks again.
        if (kitSel.isEmpty()) return;
        kitDetail(c, lw, mx, my);
    }

    /**
     * Draws the selected kit as the game lays it out (armour and off-hand on the left, then
     * inventory and hotbar), a per-item contents column when there is room, and six action
     * buttons; the tooltip for the hovered slot is drawn last.
     */
    private void kitDetail(Canvas c, int lw, int mx, int my) {
        int x = lw + 12, x1 = w - 10, y = HEADER + 8;
        PanelSnapshot.KitView kv = data.kit();
        // Ready requires at least 41 slots, since indices 0..40 are read below: hotbar 0-8,
        // inventory 9-35, armour 36-39 and the off-hand at 40.
        boolean ready = kv.name().equals(kitSel) && kv.slots().size() >= 41;

        c.text(x, y, c.trim(kitSel, x1 - x - 80), 0xFFE9EDF4);
        if (!ready) {
            c.text(x, y + 20, "Loading the kit\u2026", 0xFF8A94A6);
            return;
        }
        int filled = 0;
        // Counts non-empty slots for the "slots used" label.
        for (PanelSnapshot.Slot s : kv.slots()) if (!s.id().isEmpty()) filled++;
        String fl = filled + (filled == 1 ? " slot used" : " slots used");
        c.text(x1 - c.width(fl), y, fl, 0xFF5C6678);
        y += 16;

        // The kit laid out as slots; the one under the mouse gives a tooltip.
        String hover = null, hover2 = null;
        int[] armor = {39, 38, 37, 36}; // helmet first, down to boots, like the game
        String[] armorLetter = {"H", "C", "L", "F"};
        int gy = y + 10;
        c.text(x, y, "Armor", 0xFF5C6678);
        for (int i = 0; i < 4; i++) {
            // slot() returns tooltip lines only for the hovered, filled slot; the last hit found
            // is kept.
            String[] t = slot(c, kv, armor[i], x, gy + i * SLOT, armorLetter[i], mx, my);
            if (t != null) {
                hover = t[0];
                hover2 = t[1];
            }
        }
        c.text(x, gy + 4 * SLOT + 3, "Off", 0xFF5C6678);
        // The off-hand slot sits below the armour column, under its own label.
        String[] ot = slot(c, kv, 40, x, gy + 4 * SLOT + 13, "O", mx, my);
        if (ot != null) {
            hover = ot[0];
            hover2 = ot[1];
        }

        int ix = x + SLOT + 12;
        c.text(ix, y, "Inventory", 0xFF5C6678);
        for (int r = 0; r < 3; r++) {
            for (int col = 0; col < 9; col++) {
                // Main inventory indices 9..35, three rows of nine, row by row.
                String[] t = slot(c, kv, 9 + r * 9 + col, ix + col * SLOT, gy + r * SLOT, null, mx, my);
                if (t != null) {
                    hover = t[0];
                    hover2 = t[1];
                }
            }
        }
        // The hotbar, indices 0..8, is drawn below the inventory after a gap, matching the game
        // screen.
        int hy = gy + 3 * SLOT + 13; // a gap before the hotbar
        c.text(ix, hy - 10, "Hotbar", 0xFF5C6678);
        for (int col = 0; col < 9; col++) {
            String[] t = slot(c, kv, col, ix + col * SLOT, hy, null, mx, my);
            if (t != null) {
                hover = t[0];
                hover2 = t[1];
            }
        }

        // What is in it, counted up per item, most first.
        int sx = ix + 9 * SLOT + 14, gridBottom = Math.max(hy + SLOT, gy + 4 * SLOT + 13 + SLOT);
        // The contents column needs at least 110 pixels right of the grid.
        if (x1 - sx >= 110) {
            // Totals counts per item id across all slots; 64 arrows in each of two slots gives
            // 128.
            Map<String, int[]> totals = new LinkedHashMap<>();
            for (PanelSnapshot.Slot s : kv.slots()) {
                if (s.id().isEmpty()) continue;
                totals.computeIfAbsent(s.id(), id -> new int[1])[0] += s.count();
            }
            List<Map.Entry<String, int[]>> rows = new ArrayList<>(totals.entrySet());
            // Most first; List.sort is stable, so equal totals keep the order their first slot was
            // met in.
            rows.sort((a, b) -> b.getValue()[0] - a.getValue()[0]);
            c.text(sx, y, "Contents", 0xFF5C6678);
            // As many 11-pixel lines as fit the grid's height, at least 1.
            int ly = gy, max = Math.max(1, (gridBottom - gy) / 11);
            for (int i = 0; i < rows.size() && i < max; i++) {
                Map.Entry<String, int[]> e = rows.get(i);
                // When items overflow, the last visible line becomes a "+N more" count: 12 items
                // with room for 8 lines shows 7 items and "+5 more".
                boolean last = i == max - 1 && rows.size() > max;
                String line = last ? "+" + (rows.size() - i) + " more"
                        : e.getValue()[0] + "\u00d7 " + c.itemName(e.getKey());
                c.text(sx, ly, c.trim(line, x1 - sx), last ? 0xFF5C6678 : 0xFFC9D1DE);
                ly += 11;
            }
        }

        // Actions.
        String k = kitSel, me = host.me();
        // Two rows of three buttons, with the second row 20 pixels lower.
        int by = h - FOOTER - 6 - 38, bw = (x1 - x) / 3 - 3;
        button(c, x, by, x + bw, by + 16, "Give to me", NORMAL, mx, my,
                () -> cmd("tellarix givekit " + k + " " + me));
        button(c, x + bw + 4, by, x + 2 * bw + 4, by + 16, "Give to a bot\u2026", NORMAL, mx, my,
                () -> giveKitToBotPicker(k));
        button(c, x + 2 * (bw + 4), by, x1, by + 16, "Give to a team\u2026", NORMAL, mx, my,
                () -> giveKitToTeamPicker(k));
        by += 20;
        // Puts the kit in the Spawn settings and switches tab; nothing is sent yet.
        button(c, x, by, x + bw, by + 16, "Spawn with it", PRIMARY, mx, my,
                () -> { kit = k; tab = TAB_SPAWN; });
        button(c, x + bw + 4, by, x + 2 * bw + 4, by + 16, "Summon rod\u2026", NORMAL, mx, my,
                () -> rodFlow(null, k));
        // Deleting asks twice: the first click only arms the button.
        button(c, x + 2 * (bw + 4), by, x1, by + 16,
                armed("kit:" + k) ? "Click to confirm" : "Delete kit", DANGER, mx, my, () -> {
                    // The first click only arms "kit:" plus the name; the command goes out on a
                    // second click within 3 seconds.
                    if (confirmed("kit:" + k)) {
                        cmd("tellarix deletekit " + k);
                        // Clearing the selection lets kits() select the first kit on the next
                        // frame.
                        kitSel = "";
                    }
                });

        // Drawn last so it sits above the grid and the buttons.
        if (hover != null) tooltip(c, mx, my, hover, hover2);
    }

    /**
     * Draws one slot and returns null, or {name, info or null} when the pointer is on a filled
     * slot. An empty slot may show a letter; the ready check in kitDetail guarantees the index
     * exists.
     */
    private String[] slot(Canvas c, PanelSnapshot.KitView kv, int index, int x, int y,
                          String empty, int mx, int my) {
        PanelSnapshot.Slot s = kv.slots().get(index);
        boolean hot = hot(x, y, x + SLOT - 2, y + SLOT - 2, mx, my);
        c.fill(x, y, x + SLOT - 2, y + SLOT - 2, hot && !s.id().isEmpty() ? 0xFF1C2636 : 0xFF0A0C11);
        c.fill(x, y + SLOT - 3, x + SLOT - 2, y + SLOT - 2, 0xFF242B38); // the slot's floor
        if (s.id().isEmpty()) {
            if (empty != null) c.text(x + 9 - c.width(empty) / 2, y + 5, empty, 0xFF3A4458);
            return null;
        }
        c.item(s.id(), x + 1, y + 1);
        c.itemCount(s.id(), s.count(), x + 1, y + 1);
        if (!hot) return null;
        // The name carries "×count" for stacks over one.
        String name = c.itemName(s.id()) + (s.count() > 1 ? " \u00d7" + s.count() : "");
        return new String[] {name, s.info().isEmpty() ? null : s.info()};
    }

    /**
     * Rows are [label, value, icon]; opts() turns the "  · team" part of a label into the card's
     * subtitle, and the value alone goes into the command.
     */
    private void giveKitToBotPicker(String k) {
        List<String[]> opts = new ArrayList<>();
        for (PanelSnapshot.Bot b : data.bots()) {
            opts.add(new String[] {b.name() + (b.team().isEmpty() ? "" : "  \u00b7 " + b.team()),
                    b.name(), "minecraft:player_head"});
        }
        picker = new Picker("Give " + k + " to a bot", opts, false,
                v -> cmd("tellarix givekit " + k + " " + v));
    }

    /**
     * The picked value is a team name, sent as "team <name> kit <kit>".
     */
    private void giveKitToTeamPicker(String k) {
        List<String[]> opts = new ArrayList<>();
        for (PanelSnapshot.Team t : data.teamInfo()) {
            opts.add(new String[] {t.name() + "  \u00b7 " + t.bots() + " bots", t.name(),
                    "minecraft:white_banner"});
        }
        picker = new Picker("Give " + k + " to every bot on a team", opts, false,
                v -> cmd("tellarix team " + v + " kit " + k));
    }

    // Teams -------------------------------------------------------------

    private List<Opt> teamOpts(String skip) {
        // One option per team, skipping the named one, with its bot count from the team info (0
        // when it has none).
        List<Opt> o = new ArrayList<>();
        for (String t : data.teams()) {
            if (t.equals(skip)) continue;
            PanelSnapshot.Team ti = teamInfo(t);
            int n = ti == null ? 0 : ti.bots();
            o.add(opt(t, n + (n == 1 ? " bot" : " bots"), t, "minecraft:white_banner"));
        }
        return o;
    }

    /**
     * own is the token for "their own gear", since flows expect different ones: spawnStep passes
     * "-", rodStep passes "owngear"; kitStep passes false and gets saved kits only.
     */
    private List<Opt> kitOpts(boolean gearChoices, String own) {
        List<Opt> o = new ArrayList<>();
        if (gearChoices) {
            o.add(opt("Their own gear", "What they spawn with", own, "minecraft:iron_chestplate"));
            o.add(opt("Random gear", "Each bot rolls its own", "randomgear",
                    "minecraft:experience_bottle"));
        }
        for (String k : data.kits()) o.add(opt(k, "Saved kit", k, "minecraft:chest"));
        return o;
    }

    /**
     * One option per bot name, skipping bots on skipTeam when it is given; a repeated name is
     * listed only once.
     */
    private List<Opt> botOpts(String skipTeam) {
        List<Opt> o = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        // The team test runs first, so a bot skipped for its team is never added to seen.
        for (PanelSnapshot.Bot b : data.bots()) {
            // Skips the given team's bots and repeated names.
            if (skipTeam != null && b.team().equals(skipTeam) || !seen.add(b.name())) continue;
            o.add(opt(b.name(), b.team().isEmpty() ? "" : "Team " + b.team(), b.name(),
                    "minecraft:player_head"));
        }
        return o;
    }

    /**
     * Formats with Locale.ROOT so the decimal separator is always '.', giving text like "12.5 64.0
     * -3.5".
     */
    private static String spot(double x, double y, double z) {
        return String.format(Locale.ROOT, "%.1f %.1f %.1f", x, y, z);
    }

    /** Checks typed coordinates; null, with a notice, when they are not x y z. */
    private String coords(String v) {
        // Accepts three space-separated tokens of digits, '.', '~' or '^', each with an optional
        // leading minus: "10 ~ -5" passes, "10,64,5" does not.
        if (v.strip().matches("-?[0-9.~^]+ -?[0-9.~^]+ -?[0-9.~^]+")) return v.strip();
        say("Coordinates are three numbers: x y z.");
        return null;
    }

    /**
     * Turns a place token into coordinates: "me" uses the player's position, "look" the block
     * under the crosshair (null with a notice when there is none), and anything else is returned
     * unchanged.
     */
    private String place(String v) {
        if (v.equals("me")) return spot(data.px(), data.py(), data.pz());
        if (v.equals("look")) {
            double[] l = CommandTree.lookSpot();
            if (l == null) {
                say("You are not looking at a block. Close the panel, look at the spot, open it again.");
                return null;
            }
            return spot(l[0], l[1], l[2]);
        }
        return v; // already a place
    }

    /** Asks for everything a summon rod needs, then gives it. */
    private void rodFlow(String fixedTeam, String fixedKit) {
        // Fixed answers make the matching questions skip, as when the Teams tab fixes the team or
        // the Kits tab fixes the kit.
        Flow f = new Flow("Summon rod");
        if (fixedTeam != null) f.fixed.put("team", fixedTeam);
        if (fixedKit != null) f.fixed.put("kit", fixedKit);
        f.step = () -> rodStep(f);
        f.step.run();
    }

    /**
     * Each run asks for the first missing answer in order: type, team, kit, count, portals (portal
     * rod only), aim and qty. Once all are in, one command goes out, such as "tellarix team Red
     * portal owngear 10 8 aim 1".
     */
    private void rodStep(Flow f) {
        if (!f.has("type")) {
            f.ask("type", "Which rod?", List.of(
                    opt("Pearl Orbital Rod", "Ender pearls rain down; a bot lands with each one",
                            "pearlorbital", "minecraft:ender_pearl"),
                    opt("Portal Rod", "Portals open in the sky and the bots drop out",
                            "portal", "minecraft:crying_obsidian")));
            return;
        }
        // Portal rods ask one more question, the portal count, and add it to the command.
        boolean portal = f.get("type").equals("portal");
        if (!f.has("team")) {
            var o = teamOpts(null);
            // With no teams there is nothing to join: the flow ends with a notice.
            if (o.isEmpty()) { picker = null; say("Make a team first: Teams tab, + New team."); return; }
            f.ask("team", "Which team do the bots join?", o);
            return;
        }
        // Here "owngear" stands for the bots' own gear, unlike "-" in the Spawn flow.
        if (!f.has("kit")) { f.ask("kit", "What do they wear?", kitOpts(true, "owngear")); return; }
        if (!f.has("count")) {
            f.askNumber("count", "How many bots come down?", 1, 200, 10, "bots",
                    1, 5, 10, 20, 50, 100);
            return;
        }
        // Questions 1..64, starting at 8.
        if (portal && !f.has("portals")) {
            f.askNumber("portals", "How many portals open?", 1, 64, 8, "portals",
                    4, 8, 12, 16, 24, 32);
            return;
        }
        if (!f.has("aim")) {
            f.ask("aim", "Where do they come down?", List.of(
                    opt("Where I'm looking", "Aim at the spot when you reel the rod in", "aim",
                            "minecraft:spyglass"),
                    opt("Where I'm standing", "They come down around you", "noaim",
                            "minecraft:compass")));
            return;
        }
        if (!f.has("qty")) {
            f.askNumber("qty", "How many rods do you want?", 1, 64, 1, "rods",
                    1, 2, 3, 5, 10);
            return;
        }
        // Used only for the closing notice, pluralised when more than one rod is asked for.
        String rod = portal ? "Portal Rod" : "Pearl Orbital Rod";
        // Answers are joined in a fixed order, and the portal count is present only for portal
        // rods.
        f.done("tellarix team " + f.get("team") + " " + f.get("type") + " " + f.get("kit")
                + " " + f.get("count") + (portal ? " " + f.get("portals") : "")
                + " " + f.get("aim") + " " + f.get("qty"),
                "Here " + (f.get("qty").equals("1") ? "is your " + rod : "are your " + rod + "s")
                        + ": cast it, then reel in.");
    }

    private void spawnFlow() {
        Flow f = new Flow("Spawn bots");
        f.step = () -> spawnStep(f);
        f.step.run();
    }

    /**
     * Asks count, kit, team, a new team's name when "+new" was chosen, and then where; after the
     * last answer it either sends a spawn action or hands over to the Spawn tab's map.
     */
    private void spawnStep(Flow f) {
        if (!f.has("count")) { f.askNumber("count", "How many bots?", 1, 200, 5, "bots",
                1, 5, 10, 25, 50, 100); return; }
        if (!f.has("kit")) { f.ask("kit", "What do they wear?", kitOpts(true, "-")); return; }
        if (!f.has("team")) {
            List<Opt> o = new ArrayList<>();
            o.add(opt("No team", "They fight anyone", "-", "minecraft:barrier"));
            o.addAll(teamOpts(null));
            o.add(opt("New team\u2026", "Name one and put them on it", "+new",
                    "minecraft:writable_book"));
            f.ask("team", "Which team are they on?", o);
            return;
        }
        // The check returns the name to accept it, or null after a notice, which makes askTyped
        // ask again.
        if (f.get("team").equals("+new") && !f.has("newteam")) {
            f.askTyped("newteam", "Name the new team", "Click one, or type your own name\u2026",
                    teamNameIdeas(), v -> {
                        if (!v.matches("[A-Za-z0-9_\\-]{1,32}")) {
                            say("A team name is 1-32 letters, digits, _ or -.");
                            return null;
                        }
                        return v;
                    });
            return;
        }
        if (!f.has("where")) {
            f.ask("where", "Where do they appear?", List.of(
                    opt("Around me", "Near where you stand", "me", "minecraft:compass"),
                    opt("Where I'm looking", "The block under your crosshair", "look",
                            "minecraft:spyglass"),
                    opt("Pick on the map", "Opens the Spawn tab's map", "map",
                            "minecraft:filled_map")));
            return;
        }
        // The new team is only made once every answer is in.
        String t = f.get("team");
        // The "newteam" action goes out just before the spawn, so backing out earlier creates
        // nothing.
        if (t.equals("+new")) {
            t = f.get("newteam");
            host.send(new PanelAction("newteam", List.of(t)));
        }
        // Count answers come from the number picker, so they always parse.
        int n = Integer.parseInt(f.get("count"));
        picker = null;
        // A map spot is picked on the Spawn tab, which takes over the answers.
        if (f.get("where").equals("map")) {
            // The answers are copied into the Spawn tab's fields; the user then clicks a spot and
            // presses Spawn.
            this.count = n;
            this.kit = f.get("kit");
            this.team = t;
            this.where = "at";
            // An earlier spot is kept; only the first time is the player's position used.
            if (!this.picked) {
                this.pickX = (int) Math.floor(data.px());
                this.pickZ = (int) Math.floor(data.pz());
                this.picked = true;
            }
            this.tab = TAB_SPAWN;
            say("Click the map where they should appear, then press Spawn.");
            return;
        }
        // where is "me" or "look" here, so no coordinates are sent.
        host.send(new PanelAction("spawn",
                List.of(String.valueOf(n), f.get("kit"), t, f.get("where"))));
        say("Spawning " + n + (n == 1 ? " bot" : " bots") + "\u2026");
    }

    /**
     * With no saved kits, a notice explains how to make one and no picker opens.
     */
    private void kitFlow(String fixedKit) {
        if (data.kits().isEmpty()) {
            say("No saved kits yet. Fill your inventory, then run /tellarix createkit <name>.");
            return;
        }
        Flow f = new Flow("Give a kit");
        if (fixedKit != null) f.fixed.put("kit", fixedKit);
        f.step = () -> kitStep(f);
        f.step.run();
    }

    /**
     * Asks which kit, then who gets it; "all" finishes at once, "team" asks for a team and "bot"
     * for a bot, each ending in a single command.
     */
    private void kitStep(Flow f) {
        if (!f.has("kit")) { f.ask("kit", "Which kit?", kitOpts(false, "")); return; }
        String k = f.get("kit");
        if (!f.has("who")) {
            f.ask("who", "Who gets " + k + "?", List.of(
                    opt("Every bot", "All " + data.bots().size() + " bots", "all",
                            "minecraft:totem_of_undying"),
                    opt("A team", "Every bot on one team", "team", "minecraft:white_banner"),
                    opt("One bot", "Pick it from a list", "bot", "minecraft:player_head")));
            return;
        }
        // Any value other than "all" or "team" falls through to the single-bot branch.
        switch (f.get("who")) {
            case "all" -> f.done("tellarix givekitall " + k, "Giving " + k + " to every bot.");
            case "team" -> {
                if (!f.has("team")) {
                    var o = teamOpts(null);
                    // back() forgets the "who" answer and asks it again, with a notice saying why.
                    if (o.isEmpty()) { f.back(); say("There are no teams yet."); return; }
                    f.ask("team", "Which team?", o);
                    return;
                }
                f.done("tellarix team " + f.get("team") + " kit " + k,
                        "Giving " + k + " to team " + f.get("team") + ".");
            }
            default -> {
                if (!f.has("bot")) { f.ask("bot", "Which bot?", botOpts(null)); return; }
                f.done("tellarix givekit " + k + " " + f.get("bot"),
                        "Giving " + k + " to " + f.get("bot") + ".");
            }
        }
    }

    /** Removes one bot, a team's bots or every bot, after asking to confirm. */
    private void removeFlow() {
        // Ends at once when there is nothing to remove.
        if (data.bots().isEmpty()) { say("There are no bots to remove."); return; }
        Flow f = new Flow("Remove bots");
        f.step = () -> removeStep(f);
        f.step.run();
    }

    /**
     * Asks what to remove, then which bot or team, then confirms with a count before sending kill
     * commands.
     */
    private void removeStep(Flow f) {
        if (!f.has("what")) {
            f.ask("what", "Which bots go?", List.of(
                    opt("One bot", "Pick it from a list", "bot", "minecraft:player_head"),
                    opt("A team's bots", "Every bot on one team", "team",
                            "minecraft:white_banner"),
                    opt("Every bot", "All " + data.bots().size() + " of them", "all",
                            "minecraft:tnt")));
            return;
        }
        // One of "bot", "team" or "all".
        String what = f.get("what");
        if (what.equals("bot") && !f.has("bot")) {
            f.ask("bot", "Which bot?", botOpts(null));
            return;
        }
        if (what.equals("team") && !f.has("team")) {
            var o = teamOpts(null);
            if (o.isEmpty()) { f.back(); say("There are no teams yet."); return; }
            f.ask("team", "Which team's bots?", o);
            return;
        }
        // Resolved here, so the confirmation can name a count.
        List<String> names = new ArrayList<>();
        // Resolved on every step from the current snapshot, so the confirmation's count matches
        // what is there at that moment.
        for (PanelSnapshot.Bot b : data.bots()) {
            if (what.equals("all")
                    || what.equals("bot") && b.name().equals(f.get("bot"))
                    || what.equals("team") && b.team().equals(f.get("team"))) {
                names.add(b.name());
            }
        }
        // "Yes" and "No" are answers like any other, so Back from here returns to the previous
        // question.
        if (!f.has("sure")) {
            String n = names.size() + (names.size() == 1 ? " bot" : " bots");
            f.ask("sure", "Remove " + n + "?", List.of(
                    opt("Yes, remove " + n, "They leave the server", "yes", "minecraft:barrier"),
                    opt("No, keep them", "", "no", "minecraft:lime_dye")));
            return;
        }
        picker = null;
        // Any answer but "yes" just closes the picker.
        if (!f.get("sure").equals("yes")) return;
        // "all" sends one bare "tellarix kill"; otherwise one kill command per matched name.
        if (what.equals("all")) cmd("tellarix kill");
        else for (String n : names) cmd("tellarix kill " + n);
        say("Removing " + names.size() + (names.size() == 1 ? " bot." : " bots."));
    }

    private void ffaFlow() {
        Flow f = new Flow("Free-for-all");
        f.step = () -> {
            if (!f.has("on")) {
                f.ask("on", "Free-for-all", List.of(
                        opt("Start it", "Every bot fights the nearest bot that is not a teammate",
                                "start", "minecraft:netherite_sword"),
                        opt("Stop it", "Everyone stops fighting", "stop",
                                "minecraft:white_banner")));
                return;
            }
            f.done("tellarix ffa " + f.get("on"),
                    f.get("on").equals("start") ? "Free-for-all started." : "Free-for-all stopped.");
        };
        f.step.run();
    }

    /** More orders for a team: stop, settings, every team command, or delete. */
    private void teamMore(String t, boolean following) {
        // following is computed by teamDetail; it decides whether "Stop" also sends a follow stop.
        Flow f = new Flow("Team " + t);
        f.step = () -> {
            if (!f.has("do")) {
                List<Opt> o = new ArrayList<>();
                o.add(opt("Stop", "Stop travelling and following; they stay where they are",
                        "stop", "minecraft:barrier"));
                o.add(opt("Team settings", "Names, skins, difficulty, targets\u2026", "settings",
                        "minecraft:comparator"));
                o.add(opt("Every team command", "The full list, one step at a time", "all",
                        "minecraft:command_block"));
                o.add(opt("Delete the team", "The bots stay, without a team", "delete",
                        "minecraft:lava_bucket"));
                f.ask("do", "More for " + t, o);
                return;
            }
            // Only the delete branch asks a further question; the others close the picker and act
            // at once.
            switch (f.get("do")) {
                case "stop" -> {
                    picker = null;
                    // Stopping always cancels travel, and cancels following only when some member
                    // was following.
                    cmd("tellarix team " + t + " goto stop");
                    if (following) cmd("tellarix team " + t + " follow stop");
                    say("Team " + t + " stopped.");
                }
                case "settings" -> {
                    picker = null;
                    // Sends the bare team command and closes the panel.
                    cmd("tellarix team " + t);
                    host.close();
                }
                case "all" -> {
                    picker = null;
                    // Seeds the command builder with "team <name>" and switches to Advanced, where
                    // the remaining pieces are chosen.
                    pieces.clear();
                    pieces.add("team");
                    pieces.add(t);
                    cmdValue = "";
                    optScroll = 0;
                    tab = TAB_CMDS;
                }
                default -> {
                    if (!f.has("sure")) {
                        f.ask("sure", "Delete team " + t + "?", List.of(
                                opt("Yes, delete it", "Its bots stay, without a team", "yes",
                                        "minecraft:lava_bucket"),
                                opt("No, keep it", "", "no", "minecraft:lime_dye")));
                        return;
                    }
                    picker = null;
                    if (f.get("sure").equals("yes")) {
                        // After deletion the selection is cleared so teams() picks the first team
                        // again.
                        cmd("tellarix team delete " + t + " confirm");
                        teamSel = "";
                    }
                }
            }
        };
        f.step.run();
    }

    /**
     * Linear search over team info by exact name; null when the team has no info entry.
     */
    private PanelSnapshot.Team teamInfo(String name) {
        for (PanelSnapshot.Team t : data.teamInfo()) if (t.name().equals(name)) return t;
        return null;
    }

    /**
     * The team list as filtered by the team query, recomputed on each call.
     */
    private List<String> shownTeams() {
        return matching(data.teams(), teamQuery);
    }

    /**
     * Left column lists teams filtered by search, plus a "+ New team" link; the right side shows
     * the selected team, or an invitation to make one when none exist.
     */
    private void teams(Canvas c, int mx, int my) {
        int lw = listW();
        c.fill(0, HEADER, lw, h - FOOTER, 0xFF0E1117);
        c.fill(lw - 1, HEADER, lw, h - FOOTER, 0xFF242B38);
        search(c, lw, teamQuery, "Search teams\u2026");
        List<String> list = shownTeams();
        int ly = HEADER + 24;
        c.text(10, ly, list.size() + (list.size() == 1 ? " team" : " teams"), 0xFF8A94A6);
        // A text link at the right end of the count line that opens the naming picker.
        String nl = "+ New team";
        int nx = lw - 10 - c.width(nl);
        boolean nh = hot(nx - 3, ly - 2, lw - 7, ly + 10, mx, my);
        c.text(nx, ly, nl, nh ? 0xFFE9EDF4 : C_GOLD);
        hit(nx - 3, ly - 2, lw - 7, ly + 10, this::newTeamPicker);

        // Keeps some team selected whenever the filtered list has one; a team gone from the data
        // was unselected by accept(), and a team just named waits here for its snapshot.
        if (teamSel.isEmpty() && !list.isEmpty()) {
            teamSel = list.get(0);
        }
        int rows = listRows();
        teamScroll = Math.max(0, Math.min(teamScroll, Math.max(0, list.size() - rows)));
        int y = listTop();
        for (int i = teamScroll; i < list.size() && i < teamScroll + rows; i++, y += ROW) {
            String t = list.get(i);
            PanelSnapshot.Team ti = teamInfo(t);
            boolean sel = t.equals(teamSel), hot = hot(0, y, lw - 1, y + ROW, mx, my);
            if (sel) c.fill(0, y, lw - 1, y + ROW, 0xFF1C2636);
            else if (hot) c.fill(0, y, lw - 1, y + ROW, 0xFF181C25);
            c.fill(0, y, 3, y + ROW, teamColor(t));
            c.fill(10, y + 7, 17, y + 14, teamColor(t));

            // Bot count, followed by "+N" when players are on the team: "5 +2".
            String n = ti == null ? "" : ti.bots() + (ti.players().isEmpty() ? "" : " +" + ti.players().size());
            int nw = c.width(n);
            c.text(22, y + 7, c.trim(t, lw - 34 - nw), sel ? 0xFFE9EDF4 : 0xFFC9D1DE);
            c.text(lw - 8 - nw, y + 7, n, 0xFF5C6678);
            // A new selection resets the member grid to its top.
            hit(0, y, lw - 1, y + ROW, () -> { teamSel = t; memberScroll = 0; });
        }
        scrollbar(c, lw - 4, listTop(), rows, list.size(), teamScroll);

        // With no teams, the detail area becomes a call to make one.
        if (data.teams().isEmpty()) {
            c.text(10, listTop() + 4, "No teams yet.", 0xFF8A94A6);
            int cx = lw + (w - lw) / 2, cy = (HEADER + h - FOOTER) / 2;
            String a = "Teams fight together, follow together and share kits.";
            c.text(cx - c.width(a) / 2, cy - 16, a, 0xFF8A94A6);
            button(c, cx - 55, cy, cx + 55, cy + 18, "Make a team", PRIMARY, mx, my, this::newTeamPicker);
            return;
        }
        if (!teamSel.isEmpty()) teamDetail(c, lw, mx, my);
    }

    /**
     * Shows a team's header counts, one combined health bar, who its members follow and fight, a
     * scrollable member grid, and two rows of order tiles.
     */
    private void teamDetail(Canvas c, int lw, int mx, int my) {
        String t = teamSel;
        String me = host.me();
        PanelSnapshot.Team ti = teamInfo(t);
        int x = lw + 12, x1 = w - 10, y = HEADER + 8;
        int col = teamColor(t);

        c.fill(x, y - 1, x + 9, y + 8, col);
        c.text(x + 14, y, c.trim(t, x1 - x - 140), 0xFFE9EDF4);

        // Members are taken from the bot list by exact team name and sorted case-insensitively by
        // name.
        List<PanelSnapshot.Bot> members = new ArrayList<>();
        for (PanelSnapshot.Bot b : data.bots()) if (b.team().equals(t)) members.add(b);
        members.sort(Comparator.comparing(b -> b.name().toLowerCase(Locale.ROOT)));

        // The header count prefers the team info's figure; it falls back to counting members.
        int total = ti == null ? members.size() : ti.bots();
        String counts = total + (total == 1 ? " bot" : " bots")
                + (ti != null && !ti.players().isEmpty() ? " \u00b7 " + ti.players().size()
                + " player" + (ti.players().size() == 1 ? "" : "s") : "");
        c.text(x1 - c.width(counts), y, counts, 0xFF5C6678);
        y += 14;

        // One health bar for the whole team.
        float hp = 0, max = 0;
        // hp includes absorption while max sums only maximum health, so the combined bar can fill
        // past its base total.
        Map<String, Integer> following = new HashMap<>(), fighting = new HashMap<>();
        for (PanelSnapshot.Bot b : members) {
            hp += b.health() + b.absorption();
            max += b.maxHealth();
            if (!b.following().isEmpty()) following.merge(b.following(), 1, Integer::sum);
            if (!b.target().isEmpty()) fighting.merge(b.target(), 1, Integer::sum);
        }
        // The most common follow target and attack target, or null when none; on a tie the first
        // one reached in the map's iteration order wins.
        String fol = top(following), fig = top(fighting);

        if (!members.isEmpty()) {
            // The health bar appears only when the team has members.
            y = stat(c, x, x1, y, "Health", hp, Math.max(1, max), 0, C_RED,
                    Math.round(hp) + "/" + Math.round(max));
        }
        c.text(x, y, "Following", 0xFF5C6678);
        c.text(x + 52, y, c.trim(fol == null ? "nobody" : fol + " (" + following.get(fol) + ")", x1 - x - 52),
                fol == null ? 0xFF8A94A6 : C_GREEN);
        y += 11;
        c.text(x, y, "Fighting", 0xFF5C6678);
        // Beyond the most common target, "+N more" counts the other distinct targets.
        c.text(x + 52, y, c.trim(fig == null ? "nobody"
                : fig + (fighting.size() > 1 ? " +" + (fighting.size() - 1) + " more" : ""), x1 - x - 52),
                fig == null ? 0xFF8A94A6 : C_RED);
        y += 11;
        if (ti != null && !ti.players().isEmpty()) {
            c.text(x, y, "Players", 0xFF5C6678);
            c.text(x + 52, y, c.trim(String.join(", ", ti.players()), x1 - x - 52), 0xFFC9D1DE);
            y += 11;
        }
        y += 4;

        // The members, as a scrollable grid.
        int actionsTop = h - FOOTER - 6 - 52;
        // Leaves room below for two 24-pixel tile rows with a 4-pixel gap, plus margins.
        int gx0 = x, gx1 = x1, gy0 = y, gy1 = actionsTop - 8;
        c.fill(gx0, gy0, gx1, gy1, 0xFF0A0C11);
        // Saved for scrolled() to know when the wheel is over the grid.
        memberBox = new int[] {gx0, gy0, gx1, gy1};
        // Cells are about 118 pixels wide: a 250-pixel grid gives (246) / 118 = 2 columns of 123
        // pixels.
        int colsN = Math.max(1, (gx1 - gx0 - 4) / 118);
        int cw = (gx1 - gx0 - 4) / colsN;
        // One line is 18 pixels; lines is the ceiling of members over columns.
        int rowsN = Math.max(1, (gy1 - gy0 - 4) / 18);
        // Rows needed to show every member, rounding up.
        int lines = (members.size() + colsN - 1) / colsN;
        memberScroll = Math.max(0, Math.min(memberScroll, Math.max(0, lines - rowsN)));

        if (members.isEmpty()) {
            String a = "No bots on " + t + " yet.";
            c.text((gx0 + gx1 - c.width(a)) / 2, (gy0 + gy1) / 2 - 10, a, 0xFF8A94A6);
            String hint = "Add bots, spawn some, or rain them in with a summon rod.";
            c.text((gx0 + gx1 - c.width(c.trim(hint, gx1 - gx0 - 8))) / 2, (gy0 + gy1) / 2 + 2,
                    c.trim(hint, gx1 - gx0 - 8), 0xFF5C6678);
        }
        // Draws members from memberScroll lines down, filling each line left to right.
        for (int i = memberScroll * colsN; i < members.size() && i < (memberScroll + rowsN) * colsN; i++) {
            PanelSnapshot.Bot b = members.get(i);
            // r is the row on screen after scrolling, cc the column.
            int r = i / colsN - memberScroll, cc = i % colsN;
            int bx0 = gx0 + 2 + cc * cw, by0 = gy0 + 2 + r * 18;
            int bx1 = bx0 + cw - 2, by1 = by0 + 16;
            boolean hot = hot(bx0, by0, bx1, by1, mx, my);
            c.fill(bx0, by0, bx1, by1, hot ? 0xFF1C2636 : 0xFF181C25);
            c.fill(bx0, by0, bx0 + 2, by1, col);
            String name = b.name();
            boolean xh = hot(bx1 - 12, by0, bx1, by1, mx, my);
            c.text(bx0 + 5, by0 + 2, c.trim(name, cw - 24), 0xFFE9EDF4);
            bar(c, bx0 + 5, by0 + 12, bx1 - 14, 2, b.health(), b.maxHealth(), b.absorption());
            // Clicking a cell, except its right 12 pixels, selects the bot on the Bots tab and
            // clears the search so it is listed.
            hit(bx0, by0, bx1 - 12, by1, () -> { selected = name; query = ""; tab = TAB_BOTS; });
            if (hot) {
                // The x takes the bot off the team; the rest of the cell opens it on Bots.
                c.text(bx1 - 9, by0 + 4, "x", xh ? C_RED : 0xFF8A94A6);
                // The remove box is only clickable while the cell is hovered; it sends a "setteam"
                // action with "-" to take the bot off the team.
                hit(bx1 - 12, by0, bx1, by1, () -> host.send(new PanelAction("setteam", List.of(name, "-"))));
            }
        }
        if (lines > rowsN) {
            // Shows the range on screen, as in "1–6 of 14 · scroll".
            String more = memberScroll * colsN + 1 + "\u2013"
                    + Math.min(members.size(), (memberScroll + rowsN) * colsN) + " of "
                    + members.size() + " \u00b7 scroll";
            c.text(gx1 - 4 - c.width(more), gy1 + 1, more, 0xFF5C6678);
        }

        // Orders, as two rows of tiles.
        int bw = (x1 - x - 12) / 4;
        // The second tile row starts 28 pixels lower.
        int ay = actionsTop;
        // True only when the most-followed name is this player and every member follows; the
        // Integer count unboxes for the comparison.
        boolean allFollowMe = !members.isEmpty() && me.equalsIgnoreCase(fol)
                && following.get(fol) == members.size();
        boolean anyFollow = fol != null;
        // Captured at draw time, so "Bring here" sends the position the player had in the last
        // snapshot.
        String pos = spot(data.px(), data.py(), data.pz());
        int bx = x;
        tile(c, bx, ay, bx + bw, ay + 24, "minecraft:happy_ghast_spawn_egg", "Travel",
                PRIMARY, mx, my, () -> travelFlow(t));
        bx += bw + 4;
        tile(c, bx, ay, bx + bw, ay + 24, "minecraft:fishing_rod", "Summon rod",
                PRIMARY, mx, my, () -> rodFlow(t, null));
        bx += bw + 4;
        tile(c, bx, ay, bx + bw, ay + 24, "minecraft:lead",
                allFollowMe ? "Stop following" : "Follow me",
                allFollowMe ? ON : NORMAL, mx, my,
                () -> cmd("tellarix team " + t + " follow " + (allFollowMe ? "stop" : me)));
        bx += bw + 4;
        tile(c, bx, ay, x1, ay + 24, "minecraft:ender_pearl", "Bring here",
                NORMAL, mx, my, () -> cmd("tellarix team " + t + " tp " + pos));
        ay += 28;
        bx = x;
        tile(c, bx, ay, bx + bw, ay + 24, "minecraft:chest", "Give kit",
                NORMAL, mx, my, () -> kitTeam(t));
        bx += bw + 4;
        tile(c, bx, ay, bx + bw, ay + 24, "minecraft:player_head", "Add bots",
                NORMAL, mx, my, () -> addBotsPicker(t));
        bx += bw + 4;
        tile(c, bx, ay, bx + bw, ay + 24, "minecraft:villager_spawn_egg", "Spawn more",
                NORMAL, mx, my, () -> { team = t; tab = TAB_SPAWN; });
        bx += bw + 4;
        tile(c, bx, ay, x1, ay + 24, "minecraft:comparator", "More\u2026",
                NORMAL, mx, my, () -> teamMore(t, anyFollow));
    }

    /**
     * Fixes "who" to "team" and the team itself, so kitStep asks only which kit.
     */
    private void kitTeam(String t) {
        if (data.kits().isEmpty()) {
            say("No saved kits yet. Fill your inventory, then run /tellarix createkit <name>.");
            return;
        }
        Flow f = new Flow("Give a kit");
        f.fixed.put("who", "team");
        f.fixed.put("team", t);
        f.step = () -> kitStep(f);
        f.step.run();
    }

    /**
     * Returns the key with the highest count, or null for an empty map; strictly greater means the
     * first one met keeps a tie.
     */
    private static String top(Map<String, Integer> counts) {
        String best = null;
        int n = 0;
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            if (e.getValue() > n) {
                n = e.getValue();
                best = e.getKey();
            }
        }
        return best;
    }

    /**
     * Suggested names, each with a banner icon, leaving out names that are already teams.
     */
    private List<Opt> teamNameIdeas() {
        String[][] ideas = {{"Red", "red"}, {"Blue", "blue"}, {"Green", "green"},
                {"Yellow", "yellow"}, {"Knights", "white"}, {"Raiders", "black"},
                {"Guards", "light_blue"}, {"Pirates", "brown"}};
        List<Opt> o = new ArrayList<>();
        for (String[] idea : ideas) {
            if (!data.teams().contains(idea[0])) o.add(opt(idea[0], "", idea[0], "minecraft:" + idea[1] + "_banner"));
        }
        return o;
    }

    /**
     * A typed picker, so any name can be entered; the name is checked before the "newteam" action
     * is sent.
     */
    private void newTeamPicker() {
        picker = new Picker("Name the new team: click one or type your own", true,
                teamNameIdeas(), v -> {
                    String n = v.strip();
                    // 1..32 letters, digits, '_' or '-'; the same rule the Spawn flow applies to
                    // new team names.
                    if (!n.matches("[A-Za-z0-9_\\-]{1,32}")) {
                        say("A team name is 1-32 letters, digits, _ or -.");
                        return;
                    }
                    // Selects the new name straight away.
                    teamSel = n;
                    host.send(new PanelAction("newteam", List.of(n)));
                });
    }

    /**
     * Starts the add loop with an empty set.
     */
    private void addBotsPicker(String t) {
        addBotsPicker(t, new HashSet<>());
    }

    /** Adds bots to a team one click at a time; the picker reopens after each. */
    private void addBotsPicker(String t, Set<String> added) {
        // Lists bots not on the team and not already added in this session, so a bot disappears
        // after one click even before the snapshot shows it moved.
        List<String[]> opts = new ArrayList<>();
        for (PanelSnapshot.Bot b : data.bots()) {
            if (!b.team().equals(t) && !added.contains(b.name())) {
                opts.add(new String[] {b.name() + (b.team().isEmpty() ? "" : "  \u00b7 on " + b.team()),
                        b.name(), "minecraft:player_head"});
            }
        }
        // When nothing is left to add, a notice is shown; the previous pick already closed the
        // picker.
        if (opts.isEmpty()) { say("Every bot is already on " + t + "."); return; }
        picker = new Picker("Add bots to " + t + (added.isEmpty() ? "" : " (" + added.size() + " added)"),
                opts, false, v -> {
            // Each pick sends one "setteam" action, records the bot and reopens the picker with
            // the running count in its title.
            host.send(new PanelAction("setteam", List.of(v, t)));
            added.add(v);
            addBotsPicker(t, added);
        });
    }

    // What each formation shape looks like, in a few words.
    private static final Map<String, String> SHAPES = Map.of(
            "line", "Side by side", "column", "One behind another", "rows", "A few lines deep",
            "triangle", "An arrowhead", "grid", "Even rows and columns", "square", "A hollow square",
            "circle", "A ring", "hexagon", "Six sides", "wall", "Shoulder to shoulder");

    // Button styles.
    private static final int NORMAL = 0, PRIMARY = 1, DANGER = 2, ON = 3, CHIP = 4;

    /** Sends a team somewhere, one question at a time: how they travel, and what they do there. */
    private void travelFlow(String fixedTeam) {
        // A fixed team skips the team question, as when started from the Teams tab.
        Flow f = new Flow("Send a team");
        if (fixedTeam != null) f.fixed.put("team", fixedTeam);
        f.step = () -> travelStep(f);
        f.step.run();
    }

    /**
     * Asks, in order and only as needed: team, travel mode, ride source, riders (or mounted
     * count), landing, formation, what to do on arrival, target, destination and its details. Then
     * one "goto" command is built.
     */
    private void travelStep(Flow f) {
        if (!f.has("team")) {
            var o = teamOpts(null);
            if (o.isEmpty()) { picker = null; say("Make a team first: Teams tab, + New team."); return; }
            f.ask("team", "Which team?", o);
            return;
        }
        String t = f.get("team");
        if (!f.has("how")) {
            f.ask("how", "How does " + t + " travel?", List.of(
                    opt("Walk", "On foot, in formation", "walk", "minecraft:leather_boots"),
                    opt("Fly on happy ghasts", "Four bots ride each ghast", "happyghast",
                            "minecraft:happy_ghast_spawn_egg"),
                    opt("Sail in boats", "Two bots a boat; needs water", "boat",
                            "minecraft:oak_boat"),
                    opt("Ride horses", "All of them, or some ride and the rest walk", "horse",
                            "minecraft:saddle")));
            return;
        }
        // One of "walk", "happyghast", "boat" or "horse".
        String how = f.get("how");
        boolean walk = how.equals("walk"), ghast = how.equals("happyghast");
        boolean horse = how.equals("horse");
        // The plural used in the questions for the non-walking modes.
        String ride = ghast ? "happy ghasts" : horse ? "horses" : "boats";
        // Every mode but walking asks whether to spawn new rides or use nearby ones.
        if (!walk && !f.has("src")) {
            f.ask("src", "Which " + ride + "?", List.of(
                    opt("Spawn new ones", "TellaRix brings enough " + ride, "spawn",
                            ghast ? "minecraft:happy_ghast_spawn_egg"
                                    : horse ? "minecraft:horse_spawn_egg" : "minecraft:oak_boat"),
                    opt("Use the ones nearby", "Any missing ones are spawned", "nearby",
                            "minecraft:spyglass")));
            return;
        }
        if (horse && !f.has("riders")) {
            var ti = teamInfo(t);
            int size = ti == null ? 0 : ti.bots();
            // The half option's value is a number: a team of 7 shows "3 on horses" and stores "3",
            // at least 1 even for tiny teams.
            f.ask("riders", "Who rides?", List.of(
                    opt("Everyone rides", "A horse for every bot", "all", "minecraft:saddle"),
                    opt("Half ride, half walk", (size / 2) + " on horses, the rest on foot",
                            String.valueOf(Math.max(1, size / 2)), "minecraft:leather_boots"),
                    opt("Pick how many ride", "The rest go on foot", "pick",
                            "minecraft:horse_spawn_egg")));
            return;
        }
        // "pick" asks for an exact number of riders, from 1 to the team's bot count.
        if (horse && f.get("riders").equals("pick") && !f.has("mounted")) {
            var ti = teamInfo(t);
            // At least 1, so the number picker always has a valid range.
            int size = Math.max(1, ti == null ? 1 : ti.bots());
            f.askNumber("mounted", "How many ride horses?", 1, size,
                    Math.max(1, size / 2), "bots", 5, 10, 20, 50);
            return;
        }
        // Ghasts and boats ask for riders per vehicle, stored under the same "riders" key the
        // horse questions use.
        if (!walk && !horse && !f.has("riders")) {
            List<Opt> o = new ArrayList<>();
            if (ghast) {
                o.add(opt("4 bots a ghast", "A full ghast: the fewest ghasts", "4",
                        "minecraft:player_head"));
                o.add(opt("3 bots a ghast", "", "3", "minecraft:player_head"));
                o.add(opt("2 bots a ghast", "", "2", "minecraft:player_head"));
                o.add(opt("1 bot a ghast", "Every bot gets its own ghast", "1",
                        "minecraft:player_head"));
            } else {
                o.add(opt("2 bots a boat", "The fewest boats", "2", "minecraft:player_head"));
                o.add(opt("1 bot a boat", "Every bot gets its own boat", "1",
                        "minecraft:player_head"));
            }
            f.ask("riders", ghast ? "How many bots ride each ghast?" : "How many bots in each boat?", o);
            return;
        }
        // Only ghasts ask how the bots get off.
        if (ghast && !f.has("arrive")) {
            f.ask("arrive", "How do they get off?", List.of(
                    opt("Land", "The ghasts come down and the bots step off", "land",
                            "minecraft:grass_block"),
                    opt("Jump off", "The bots jump and glide down on elytra", "jump",
                            "minecraft:elytra")));
            return;
        }
        // "none" adds no formation to the command; every other option is a formation name.
        if (!f.has("form")) {
            List<Opt> o = new ArrayList<>();
            o.add(opt("No formation", walk ? "Everyone just goes" : "A loose grid", "none",
                    "minecraft:barrier"));
            // Names are capitalised for display and described from SHAPES; an unlisted name gets
            // no subtitle.
            for (String s : FollowFormation.names()) {
                o.add(opt(s.substring(0, 1).toUpperCase(Locale.ROOT) + s.substring(1),
                        SHAPES.getOrDefault(s, ""), s, "minecraft:armor_stand"));
            }
            f.ask("form", "What formation?", o);
            return;
        }
        // Choosing "attack" adds a target question before the destination.
        if (!f.has("then")) {
            f.ask("then", "What do they do when they get there?", List.of(
                    opt("Hold the spot", "Stay there, ready", "hold", "minecraft:shield"),
                    opt("Attack someone", "Pick who next", "attack", "minecraft:iron_sword")));
            return;
        }
        // Decides the command's ending, "then attack <name>" or "then hold".
        boolean attack = f.get("then").equals("attack");
        if (attack && !f.has("target")) {
            f.askTyped("target", "Attack who?", "Click a bot, or type a player's name\u2026",
                    botOpts(t), v -> {
                        // Typed names must be 1..16 letters, digits or '_'; a clicked bot is
                        // accepted as is.
                        if (v.matches("[A-Za-z0-9_]{1,16}")) return v;
                        say("That is not a player or bot name.");
                        return null;
                    });
            return;
        }
        // For an attack, the target's current position is offered too, stored directly as
        // coordinates.
        if (!f.has("where")) {
            List<Opt> o = new ArrayList<>();
            o.add(opt("Where I'm looking", "The block under your crosshair", "look",
                    "minecraft:spyglass"));
            o.add(opt("Where I'm standing", "Right here", "me", "minecraft:compass"));
            o.add(opt("Pick on the map", "Click a spot on a map", "map", "minecraft:filled_map"));
            o.add(opt("To a player or bot", "Where they are", "who", "minecraft:player_head"));
            o.add(opt("Type coordinates", "x y z", "typed", "minecraft:oak_sign"));
            // Only a target that is a bot has a known position to offer.
            if (attack) {
                for (PanelSnapshot.Bot b : data.bots()) {
                    if (b.name().equals(f.get("target"))) {
                        o.add(opt("Where " + b.name() + " is", "Straight to the target",
                                spot(b.x(), b.y(), b.z()), "minecraft:target"));
                        break;
                    }
                }
            }
            f.ask("where", "Where to?", o);
            return;
        }
        // at receives the final place: coordinates or a player or bot name.
        String at;
        String wv = f.get("where");
        // The map answer comes back as "x z".
        if (wv.equals("map") && !f.has("spot")) {
            f.askMap("spot", "Click where " + t + " should go");
            return;
        }
        // Offers online players who are not bots, then bots not on this team; any valid name can
        // also be typed.
        if (wv.equals("who") && !f.has("whom")) {
            // Online players who are not bots, then the bots off this team.
            List<Opt> o = new ArrayList<>();
            // Bot names, used to keep bots out of the player list.
            Set<String> bots = new HashSet<>();
            for (PanelSnapshot.Bot b : data.bots()) bots.add(b.name());
            // Marks the local player as "You".
            for (String n : CommandTree.onlinePlayers()) {
                if (!bots.contains(n)) {
                    o.add(opt(n, n.equalsIgnoreCase(host.me()) ? "You" : "Player", n,
                            "minecraft:player_head"));
                }
            }
            // The bot options are copied with a different icon and a "Bot" subtitle.
            for (Opt b : botOpts(t)) {
                o.add(opt(b.title(), b.sub().isEmpty() ? "Bot" : "Bot \u00b7 " + b.sub(),
                        b.value(), "minecraft:skeleton_skull"));
            }
            f.askTyped("whom", "Go to whom?", "Click one, or type a name\u2026", o, v -> {
                if (v.matches("[A-Za-z0-9_]{1,16}")) return v;
                say("That is not a player or bot name.");
                return null;
            });
            return;
        }
        // Typed coordinates are checked by coords(), which asks again on a bad entry.
        if (wv.equals("typed") && !f.has("coords")) {
            f.askTyped("coords", "Type the coordinates",
                    "x y z, then Enter (you are at " + String.format(Locale.ROOT, "%.0f %.0f %.0f",
                            data.px(), data.py(), data.pz()) + ")\u2026",
                    List.of(), this::coords);
            return;
        }
        if (wv.equals("map")) {
            // The column's ground height, or the player's height when it is unknown.
            String[] xz = f.get("spot").split(" ");
            // The map answer is "x z" in whole blocks.
            int sx = Integer.parseInt(xz[0]), sz = Integer.parseInt(xz[1]);
            // The ground height is looked up for the picked column.
            int sy = CommandTree.groundY(sx, sz);
            // MIN_VALUE means the height is not known, and the player's height is used instead.
            double y = sy == Integer.MIN_VALUE ? data.py() : sy;
            at = spot(sx + 0.5, y, sz + 0.5);
        } else {
            // Only "look" can give null here, when no block is under the crosshair.
            at = wv.equals("who") ? f.get("whom") : wv.equals("typed") ? f.get("coords") : place(wv);
        }
        // back() removes the last answer, the destination, so the destination is asked again.
        if (at == null) {
            // No usable place: ask the last question again.
            f.back();
            return;
        }
        // Builds e.g. "tellarix team Red goto 10.5 64.0 -3.5 happyghast spawn riders 4 land line
        // then hold".
        StringBuilder sb = new StringBuilder("tellarix team ").append(t)
                .append(" goto ").append(at);
        // Horses add "horse <src>" and a mounted count unless everyone rides: picking 3 gives "
        // horse nearby mounted 3".
        if (horse) {
            sb.append(" horse ").append(f.get("src"));
            String rd = f.get("riders");
            // A count picked by number uses "mounted", as does the half option's stored number.
            if (rd.equals("pick")) {
                sb.append(" mounted ").append(f.get("mounted"));
            } else if (!rd.equals("all")) {
                sb.append(" mounted ").append(rd);
            }
            // Everyone rides: no count is added.
        } else if (!walk) {
            // Ghasts and boats add the mode, the source and riders per vehicle.
            sb.append(' ').append(how).append(' ').append(f.get("src"))
                    .append(" riders ").append(f.get("riders"));
        }
        if (ghast) sb.append(' ').append(f.get("arrive"));
        // "none" leaves the formation out.
        if (!f.get("form").equals("none")) sb.append(' ').append(f.get("form"));
        sb.append(attack ? " then attack " + f.get("target") : " then hold");
        // No closing notice for this flow.
        f.done(sb.toString(), null);
    }

    // Advanced ----------------------------------------------------------

    private String cmdLine() {
        // The built command without "tellarix"; pieces are joined with single spaces.
        return String.join(" ", pieces);
    }

    /**
     * A root matches when it contains the query, compared without lowercasing, or when its
     * description does, lowercased.
     */
    private List<String> shownRoots() {
        String q = cmdQuery.toLowerCase(Locale.ROOT);
        List<String> out = new ArrayList<>();
        for (String r : cmdRoots) {
            if (q.isEmpty() || r.contains(q)
                    || CommandCatalog.describe(r).toLowerCase(Locale.ROOT).contains(q)) {
                out.add(r);
            }
        }
        return out;
    }

    /**
     * Left: searchable command list under group headings. Right: the line built so far, its
     * description, the next step, a value box, clickable choices and Back, Clear and Run. The
     * inspection and suggestions are cached per line.
     */
    private void commands(Canvas c, int mx, int my) {
        long now = System.currentTimeMillis();
        // The list is reloaded every three seconds while this tab is drawn.
        if (cmdRoots.isEmpty() || now - rootsAt > 3000) {
            cmdRoots = CommandCatalog.ordered(CommandTree.roots());
            rootsAt = now;
        }
        int top = HEADER + 6, bottom = h - FOOTER - 6;
        int lx0 = 8, lx1 = listW();

        c.fill(lx0, top, lx1, top + 14, 0xFF0A0C11);
        // Only while no command is chosen does the search box take typing and show a cursor.
        if (pieces.isEmpty() && !cmdQuery.isEmpty()) {
            c.text(lx0 + 4, top + 3, c.trim(cmdQuery, lx1 - lx0 - 12) + (blink() ? "_" : ""), 0xFFE9EDF4);
        } else {
            c.text(lx0 + 4, top + 3, cmdQuery.isEmpty() ? "Search commands\u2026" : cmdQuery,
                    cmdQuery.isEmpty() ? 0xFF5C6678 : 0xFF8A94A6);
        }

        // The commands, under a heading per group.
        List<String[]> rows = new ArrayList<>();
        // A heading row is added whenever the group differs from the previous command's.
        String lastGroup = null;
        for (String r : shownRoots()) {
            String g = CommandCatalog.group(r);
            if (!g.equals(lastGroup)) {
                rows.add(new String[] {"g", g});
                lastGroup = g;
            }
            rows.add(new String[] {"c", r});
        }
        // Command rows are 12 pixels, shorter than the other lists.
        int ry0 = top + 18, rh = 12;
        // Headings take rows too, so vis counts both kinds.
        int vis = Math.max(1, (bottom - ry0) / rh);
        cmdListBox = new int[] {lx0, ry0, lx1, bottom};
        // Clamped the same way as the other lists.
        cmdScroll = Math.max(0, Math.min(cmdScroll, Math.max(0, rows.size() - vis)));

        // The chosen command is highlighted in the list.
        String first = pieces.isEmpty() ? "" : pieces.get(0);
        for (int i = cmdScroll; i < rows.size() && i < cmdScroll + vis; i++) {
            String[] r = rows.get(i);
            int y = ry0 + (i - cmdScroll) * rh;
            if (r[0].equals("g")) {
                c.text(lx0 + 2, y + 2, r[1], C_GOLD);
            } else {
                boolean sel = r[1].equals(first), hot = hot(lx0, y, lx1, y + rh, mx, my);
                if (sel || hot) c.fill(lx0, y, lx1, y + rh, sel ? 0xFF1C2636 : 0xFF181C25);
                c.text(lx0 + 8, y + 2, c.trim(r[1], lx1 - lx0 - 12), sel ? 0xFFE9EDF4 : 0xFFC9D1DE);
                String root = r[1];
                // Clicking a command starts over with it as the only piece.
                hit(lx0, y, lx1, y + rh, () -> { pieces.clear(); pieces.add(root); cmdValue = ""; optScroll = 0; });
            }
        }
        // An empty catalogue and an empty search get different messages.
        if (rows.isEmpty()) {
            c.text(lx0 + 4, ry0 + 2, cmdRoots.isEmpty() ? "No /tellarix commands for you." : "No match.", 0xFF8A94A6);
        }

        int x = lx1 + 10, x1 = w - 8, y = top;
        c.fill(lx1 + 4, top, lx1 + 5, bottom, 0xFF242B38);

        if (pieces.isEmpty()) {
            c.text(x, y + 4, "Pick a command on the left.", 0xFFE9EDF4);
            int yy = y + 20;
            for (String line : wrap(c, "The panel walks you through it one step at a time: click a choice "
                    + "or type a value and press Enter. When the command is complete, press Run. "
                    + "Only what you are allowed to run is listed.", x1 - x)) {
                c.text(x, yy, line, 0xFF8A94A6);
                yy += 11;
            }
            return;
        }

        // The command so far, then where the builder is.
        String line = cmdLine(), shownLine = "/tellarix " + line;
        while (c.width(shownLine) > x1 - x && shownLine.length() > 4) shownLine = "\u2026" + shownLine.substring(2);
        // The line is cut from the front, two characters at a time replaced by one ellipsis, until
        // it fits, so its end stays in view.
        c.fill(x, y, x1, y + 16, 0xFF0A0C11);
        c.text(x + 4, y + 4, shownLine, 0xFFE9EDF4);
        y += 20;

        // The chosen command's description, wrapped to the column.
        String about = CommandCatalog.describe(first);
        if (!about.isEmpty()) {
            for (String l : wrap(c, about, x1 - x)) {
                c.text(x, y, l, 0xFF8A94A6);
                y += 11;
            }
        }
        y += 2;

        // One inspection per command, shared by the status line and the buttons.
        if (!line.equals(stepFor)) {
            // Inspected once per distinct line, not every frame.
            stepFor = line;
            step = CommandTree.inspect(line);
        }
        // Suggestions are requested once per line; the callback keeps its result only if the line
        // has not changed since.
        if (!line.equals(suggAsked)) {
            suggAsked = line;
            sugg = List.of();
            CommandTree.suggest(line, found -> { if (line.equals(suggAsked)) sugg = found; });
        }

        boolean coords = false;
        String prompt;
        // Status line: an error, ready to run or nothing more fits, or what the next argument is.
        if (!step.valid()) {
            prompt = "\u2716 " + step.error() + " (Backspace to go back)";
        } else if (step.finished()) {
            prompt = step.runnable() ? "\u2714 Ready: press Run." : "Nothing more fits here.";
        } else {
            StringBuilder sb = new StringBuilder("Next: ");
            if (!step.args().isEmpty()) {
                String[] a = step.args().get(0);
                // A next argument of type "coordinates" switches on the position shortcuts and
                // allows multi-word suggestions.
                coords = a[1].equals("coordinates");
                sb.append(a[0]).append(" (").append(a[1]).append(")");
                if (!step.literals().isEmpty()) sb.append(" or pick one");
            } else {
                sb.append("pick one");
            }
            // A runnable command may still take more arguments.
            if (step.runnable()) sb.append(" \u00b7 or Run it as it is");
            prompt = sb.toString();
        }
        c.text(x, y, c.trim(prompt, x1 - x), step.valid() ? C_GOLD : C_RED);
        y += 13;

        // Value entry, for anything a click cannot describe.
        c.fill(x, y, x1, y + 14, 0xFF0A0C11);
        // The value box has its own underline and a placeholder that changes for coordinates.
        c.fill(x, y + 13, x1, y + 14, 0xFF4A9EFF);
        if (cmdValue.isEmpty()) {
            c.text(x + 4, y + 3, coords ? "Type x y z and press Enter\u2026" : "Type a value and press Enter\u2026",
                    0xFF5C6678);
        } else {
            c.text(x + 4, y + 3, c.trim(cmdValue, x1 - x - 12) + (blink() ? "_" : ""), 0xFFE9EDF4);
        }
        y += 18;

        // Choices as [label, value], with duplicates removed through seen.
        List<String[]> opts = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        // For coordinates, the player's position and, if any, the looked-at block head the
        // choices.
        if (coords) {
            opts.add(new String[] {"My position", String.format(Locale.ROOT, "%.1f %.1f %.1f",
                    data.px(), data.py(), data.pz())});
            // Only offered when the crosshair is on a block.
            double[] l = CommandTree.lookSpot();
            if (l != null) {
                opts.add(new String[] {"Where I look", String.format(Locale.ROOT, "%.1f %.1f %.1f",
                        l[0], l[1], l[2])});
            }
        }
        // Literals from the inspection first, then suggestions, none repeated.
        if (step.valid()) {
            for (String lit : step.literals()) {
                if (seen.add(lit)) opts.add(new String[] {lit, lit});
            }
            for (String suggestion : sugg) {
                // Suggestions with spaces are whole phrases; only coordinates
                // are offered that way.
                if (!suggestion.isBlank() && (!suggestion.contains(" ") || coords) && seen.add(suggestion)) {
                    opts.add(new String[] {suggestion, suggestion});
                }
            }
        }

        // The button row sits at the bottom, and the choices area ends 16 pixels above it.
        int buttonsY = bottom - 16;
        int cy0 = y, cy1 = buttonsY - 16;
        // cx tracks where the next chip goes on the current line.
        int cx = x;
        // Wrap the choices and scroll by line, so a long list never disappears below the fold.
        int lineNo = 0;
        // Chips are laid out first as line numbers, so scrolling can move whole lines.
        List<int[]> boxes = new ArrayList<>(); // x0, line, width
        for (String[] o : opts) {
            // A chip is its label plus 12 pixels, at most the full width.
            int cw = Math.min(x1 - x, c.width(o[0]) + 12);
            if (cx + cw > x1) {
                cx = x;
                lineNo++;
            }
            boxes.add(new int[] {cx, lineNo, cw});
            cx += cw + 4;
        }
        // Visible 18-pixel lines.
        int linesVis = Math.max(1, (cy1 - cy0) / 18);
        int totalLines = lineNo + 1;
        // Clamped the same way as the lists.
        optScroll = Math.max(0, Math.min(optScroll, Math.max(0, totalLines - linesVis)));
        String hint = "";
        for (int i = 0; i < opts.size(); i++) {
            int[] b = boxes.get(i);
            int ln = b[1] - optScroll;
            // Chips on lines above or below the view are neither drawn nor clickable.
            if (ln < 0 || ln >= linesVis) continue;
            int bx0 = b[0], by0 = cy0 + ln * 18;
            String[] o = opts.get(i);
            boolean hot = hot(bx0, by0, bx0 + b[2], by0 + 16, mx, my);
            // The hovered chip's description fills the line below the choices.
            if (hot) hint = CommandCatalog.describeSub(o[1]);
            String val = o[1];
            button(c, bx0, by0, bx0 + b[2], by0 + 16, o[0], CHIP, mx, my, () -> addPiece(val));
        }
        // Shown when nothing can be clicked and the command still needs more.
        if (opts.isEmpty() && step.valid() && !step.finished()) {
            c.text(x, cy0 + 2, "Type it in the box above.", 0xFF5C6678);
        }
        if (totalLines > linesVis) {
            c.text(x1 - c.width("scroll for more"), cy1 + 2, "scroll for more", 0xFF5C6678);
        }
        if (!hint.isEmpty()) c.text(x, cy1 + 2, c.trim(hint, x1 - x - 80), 0xFFC9D1DE);

        // Buttons.
        int bw = (x1 - x - 8) / 3;
        // Three buttons share the row after two 4-pixel gaps.
        button(c, x, buttonsY, x + bw, buttonsY + 16, "Back", NORMAL, mx, my, this::backPiece);
        button(c, x + bw + 4, buttonsY, x + 2 * bw + 4, buttonsY + 16, "Clear", NORMAL, mx, my,
                () -> { pieces.clear(); cmdValue = ""; });
        // Read at draw time and captured by the Run button.
        boolean can = step.valid() && step.runnable();
        // An incomplete command keeps its button but the click does nothing.
        button(c, x + 2 * bw + 8, buttonsY, x1, buttonsY + 16, can ? "Run" : "Not complete yet",
                can ? PRIMARY : CHIP, mx, my, () -> { if (can) runBuilt(); });
    }

    /**
     * A blank value adds nothing; a value with spaces, such as "1 2 3", becomes one piece and is
     * joined into the line unchanged.
     */
    private void addPiece(String v) {
        String trimmed = v.strip();
        if (trimmed.isEmpty()) return;
        pieces.add(trimmed);
        cmdValue = "";
        optScroll = 0;
    }

    /**
     * Backing up also clears the half-typed value and resets choice scrolling.
     */
    private void backPiece() {
        if (!pieces.isEmpty()) pieces.remove(pieces.size() - 1);
        cmdValue = "";
        optScroll = 0;
    }

    /**
     * The pieces stay as they are, so the same command can be run again.
     */
    private void runBuilt() {
        String line = cmdLine();
        cmd("tellarix " + line);
        say("Sent /tellarix " + line);
    }

    // Helpers -----------------------------------------------------------

    private static List<String> wrap(Canvas c, String text, int width) {
        // Greedy word wrap on spaces; a word wider than the width stays on its own line uncut.
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        for (String word : text.split(" ")) {
            String next = cur.isEmpty() ? word : cur + " " + word;
            // A line is closed only when it already holds a word, so the first word always goes
            // in.
            if (c.width(next) > width && !cur.isEmpty()) {
                out.add(cur.toString());
                cur = new StringBuilder(word);
            } else {
                cur = new StringBuilder(next);
            }
        }
        if (!cur.isEmpty()) out.add(cur.toString());
        return out;
    }

    /**
     * The command takes the kit first, then the bot.
     */
    private void kitPicker(String bot) {
        List<String[]> opts = new ArrayList<>();
        for (String k : data.kits()) opts.add(new String[] {k, k, "minecraft:chest"});
        picker = new Picker("Give a kit to " + bot, opts, false,
                v -> cmd("tellarix givekit " + v + " " + bot));
    }

    /**
     * "-" takes the bot off its team; otherwise a team name.
     */
    private void teamPicker(String bot) {
        List<String[]> opts = new ArrayList<>();
        opts.add(new String[] {"No team", "-", "minecraft:barrier"});
        for (String t : data.teams()) opts.add(new String[] {t, t, "minecraft:white_banner"});
        picker = new Picker("Put " + bot + " on a team", opts, false,
                v -> host.send(new PanelAction("setteam", List.of(bot, v))));
    }

    /**
     * A typed picker, so any skin or player name can be used.
     */
    private void skinPicker(String bot) {
        List<String[]> opts = new ArrayList<>();
        for (String s : data.skins()) opts.add(new String[] {s, s, "minecraft:player_head"});
        picker = new Picker("Skin for " + bot + " (saved, or type a player name)", opts, true, v -> {
            // 1..64 letters, digits, '_', '.' or '-'; anything else gives a notice and nothing is
            // sent.
            if (!v.matches("[A-Za-z0-9_.\\-]{1,64}")) { say("That is not a skin or player name."); return; }
            cmd("tellarix nick " + bot + " " + bot + " " + v);
        });
    }

    /**
     * Same choices and values as the Spawn tab's kit field.
     */
    private void spawnKitPicker() {
        List<String[]> opts = new ArrayList<>();
        opts.add(new String[] {"Their own gear", "-", "minecraft:iron_chestplate"});
        opts.add(new String[] {"Random gear: each bot rolls its own", "randomgear",
                "minecraft:experience_bottle"});
        for (String k : data.kits()) opts.add(new String[] {k, k, "minecraft:chest"});
        picker = new Picker("Spawn with", opts, false, v -> kit = v);
    }

    /**
     * "-" stands for no team, as in the team field.
     */
    private void spawnTeamPicker() {
        List<String[]> opts = new ArrayList<>();
        opts.add(new String[] {"No team", "-", "minecraft:barrier"});
        for (String t : data.teams()) opts.add(new String[] {t, t, "minecraft:white_banner"});
        picker = new Picker("Spawn onto", opts, false, v -> team = v);
    }

    // Picker ------------------------------------------------------------

    private record Opt(String title, String sub, String value, String icon) {}

    /**
     * Null subtitles and icons become "", so drawing code can test isEmpty().
     */
    private static Opt opt(String title, String sub, String value, String icon) {
        return new Opt(title, sub == null ? "" : sub, value, icon == null ? "" : icon);
    }

    /**
     * Turns [label, value, icon] rows into options; a label's "  · " or ": "
     * part becomes the subtitle.
     */
    private static List<Opt> opts(List<String[]> rows) {
        // Turns [label, value, icon] rows into options, splitting a label into title and subtitle.
        List<Opt> out = new ArrayList<>();
        for (String[] o : rows) {
            String label = o[0], sub = "";
            // "  · " is tried first, then ": ": "Random gear: each bot rolls its own" gives the
            // title "Random gear" and the subtitle "Each bot rolls its own".
            int cut = label.indexOf(": "), dot = label.indexOf("  \u00b7 ");
            // The offsets skip the separator: 4 characters for "  · ", 2 for ": ".
            if (dot > 0) {
                sub = label.substring(dot + 4);
                label = label.substring(0, dot);
            } else if (cut > 0) {
                sub = label.substring(cut + 2);
                label = label.substring(0, cut);
            }
            // The subtitle's first letter is upper-cased.
            if (!sub.isEmpty()) sub = sub.substring(0, 1).toUpperCase(Locale.ROOT) + sub.substring(1);
            out.add(opt(label, sub, o[1], o.length > 2 ? o[2] : ""));
        }
        return out;
    }

    /**
     * Modal chooser with three modes: a number when num is set, a map when spot is set, otherwise
     * a grid of cards with an optional search. Flow builds question chains from it, and pick()
     * closes it before running onPick so the callback can open the next one.
     */
    private final class Picker {
        final String title;
        final List<Opt> options;
        final boolean typed;
        final Consumer<String> onPick;
        /**
         * The flow's answers so far, shown under the title.
         */
        String trail = "";
        /**
         * Set by Flow when there is an answer to undo; used by the Back button and by Backspace on
         * an empty query.
         */
        Runnable back;
        int[] num;  // {min, max, value} when this asks for a number
        int[] spot; // {x, z, picked} when this asks for a place
        String unit = "";
        String hint = "";
        String q = "";
        /**
         * top is the first visible card line, clamped in cards() and moved by scroll().
         */
        int top, rowsShown = 1, colsShown = 1;
        /**
         * Options passing the current query, refilled on every draw and before Enter is handled.
         */
        final List<Opt> visible = new ArrayList<>();

        /**
         * For [label, value, icon] rows, converted by opts().
         */
        Picker(String title, List<String[]> rows, boolean typed, Consumer<String> onPick) {
            this(title, typed, ControlPanelUi.opts(rows), onPick);
        }

        /**
         * For option lists built directly.
         */
        Picker(String title, boolean typed, List<Opt> options, Consumer<String> onPick) {
            this.title = title;
            this.options = options;
            this.typed = typed;
            this.onPick = onPick;
        }

        /**
         * A search box shows for typed pickers or lists of more than nine options, never in number
         * mode.
         */
        private boolean searchable() {
            return num == null && (typed || options.size() > 9);
        }

        /**
         * Case-insensitive match on the title or the subtitle.
         */
        private void refilter() {
            visible.clear();
            String ql = q.toLowerCase(Locale.ROOT);
            for (Opt o : options) {
                if (ql.isEmpty() || o.title().toLowerCase(Locale.ROOT).contains(ql)
                        || o.sub().toLowerCase(Locale.ROOT).contains(ql)) visible.add(o);
            }
        }

        /**
         * True when the typed text equals an option's value or title, ignoring case; then Enter
         * and the "Use" button do not treat it as raw text.
         */
        private boolean exact() {
            return named(options) != null;
        }

        /** The first of these options whose value or title is the typed text, ignoring case, or null. */
        private Opt named(List<Opt> in) {
            for (Opt o : in) {
                if (o.value().equalsIgnoreCase(q.strip()) || o.title().equalsIgnoreCase(q.strip())) return o;
            }
            return null;
        }

        /**
         * Sizes the box to its content, registers a close-on-outside hit and a blocking hit for
         * the box, then draws the title, trail, footer buttons and the body for the current mode.
         */
        void draw(Canvas c, int mx, int my) {
            // The filtered list must be current before the body and its hits are drawn.
            refilter();
            c.fill(0, 0, w, h, 0xB4000000);
            int bw = Math.min(w - 24, 400);
            List<String> trailLines = trail.isEmpty() ? List.of() : wrap(c, trail, bw - 20);
            // More than two trail lines collapse to the first and an ellipsis with the last.
            if (trailLines.size() > 2) {
                trailLines = List.of(trailLines.get(0), "\u2026" + trailLines.get(trailLines.size() - 1));
            }
            // Sized to what is inside it.
            int body;
            // Body height per mode: 60 or 100 for numbers, depending on quick picks; 400 for the
            // map, later clamped to the screen; for cards, the grid's lines.
            if (num != null) {
                body = options.isEmpty() ? 60 : 100;
            } else if (spot != null) {
                body = 400; // the map takes whatever is left
            } else {
                int[] g = grid(options.size(), anySub(options), bw - 16);
                // Six options with subtitles at 384 pixels form 2 columns of 30-pixel cards: 3
                // lines of 34 pixels gives 102.
                body = (searchable() ? 21 : 0) + Math.max(1, (options.size() + g[0] - 1) / g[0]) * (g[1] + 4);
            }
            // Between 110 pixels and the panel height less 16.
            int bh = Math.max(110, Math.min(h - 16, 25 + trailLines.size() * 11 + body + 32));
            int x0 = (w - bw) / 2, y0 = (h - bh) / 2;
            int x1 = x0 + bw, y1 = y0 + bh;

            // The screen-wide hit closes the picker; the box's own empty hit is added later, so it
            // wins for clicks inside and keeps them from closing it.
            hit(0, 0, w, h, () -> picker = null);
            // Swallows clicks inside the box that no control takes.
            hit(x0, y0, x1, y1, () -> {});
            c.fill(x0 - 1, y0 - 1, x1 + 1, y1 + 1, 0xFF242B38);
            c.fill(x0, y0, x1, y1, 0xFF131620);
            c.fill(x0, y0, x1, y0 + 2, 0xFF4A9EFF);

            int ty = y0 + 9;
            c.text(x0 + 10, ty, c.trim(title, bw - 40), 0xFFE9EDF4);
            int cx = x1 - 18;
            boolean ch = hot(cx, y0 + 5, cx + 13, y0 + 18, mx, my);
            c.text(cx + 3, ty, "x", ch ? C_RED : 0xFF8A94A6);
            hit(cx, y0 + 5, cx + 13, y0 + 18, () -> picker = null);

            int y = ty + 13;
            for (String tl : trailLines) {
                c.text(x0 + 10, y, c.trim(tl, bw - 20), 0xFF5C6678);
                y += 11;
            }
            y += 3;

            // Footer row, 24 pixels above the bottom.
            int fy = y1 - 24;
            if (back != null) {
                button(c, x0 + 8, fy, x0 + 72, fy + 16, "\u2039 Back", NORMAL, mx, my, back);
            }
            if (spot != null) {
                // "Go here" appears only after a spot has been clicked.
                if (spot[2] == 1) {
                    button(c, x1 - 98, fy, x1 - 8, fy + 16, "Go here \u203a", PRIMARY,
                            mx, my, () -> pick(spot[0] + " " + spot[1]));
                } else {
                    c.text(x1 - 8 - c.width("Click the map"), fy + 4, "Click the map", 0xFF5C6678);
                }
            } else if (num != null) {
                button(c, x1 - 88, fy, x1 - 8, fy + 16, "Next \u203a", PRIMARY, mx, my,
                        () -> pick(String.valueOf(clampNum())));
            } else if (typed && !q.isBlank() && !exact()) {
                String use = "Use \"" + c.trim(q.strip(), 90) + "\"";
                int uw = Math.min(bw / 2, c.width(use) + 16);
                button(c, x1 - 8 - uw, fy, x1 - 8, fy + 16, use, PRIMARY, mx, my, () -> pick(q.strip()));
            }
            // The panel's notice shows in the picker's footer too.
            int areaY1 = fy - 6;
            // Notices, such as a failed check, stay readable while the picker covers the footer.
            if (System.currentTimeMillis() < noticeUntil && !notice.isEmpty()) {
                String nt = c.trim(notice, bw - 170);
                c.text((x0 + x1 - c.width(nt)) / 2, fy + 4, nt, C_GOLD);
            }

            // Number and map modes have no card grid, so drawing stops here.
            if (num != null) {
                drawNumber(c, x0, x1, y, areaY1, mx, my);
                return;
            }
            if (spot != null) {
                drawSpot(c, x0, x1, y, areaY1, mx, my);
                return;
            }

            if (searchable()) {
                c.fill(x0 + 8, y, x1 - 8, y + 15, 0xFF0A0C11);
                c.fill(x0 + 8, y + 14, x1 - 8, y + 15, q.isEmpty() ? 0xFF242B38 : 0xFF4A9EFF);
                if (q.isEmpty()) c.text(x0 + 13, y + 4, !hint.isEmpty() ? hint
                        : typed ? "Click one, or type a name\u2026" : "Click one, or type to narrow the list\u2026",
                        0xFF5C6678);
                else c.text(x0 + 13, y + 4, c.trim(q, bw - 30) + (blink() ? "_" : ""), 0xFFE9EDF4);
                y += 21;
            }

            cards(c, x0 + 8, y, x1 - 8, areaY1, mx, my);
        }

        /** The options as clickable cards in a scrollable grid. */
        private void cards(Canvas c, int ax0, int ay0, int ax1, int ay1, int mx, int my) {
            // Draws the visible options in a grid that scrolls by whole lines and registers a pick
            // for each card.
            int n = visible.size();
            if (n == 0) {
                String none = typed && !q.isBlank() ? "Press Enter or the button to use what you typed."
                        : "Nothing here.";
                c.text((ax0 + ax1 - c.width(none)) / 2, ay0 + 10, none, 0xFF8A94A6);
                return;
            }
            int aw = ax1 - ax0;
            // The grid shape comes from the full option list, not the filtered one, so cards keep
            // their size while typing narrows the list.
            int[] g = grid(options.size(), anySub(options), aw);
            int cols = g[0], ch = g[1];
            int gap = 4, cw = (aw - gap * (cols - 1)) / cols;
            // Lines that fit the area, counting the gap after each.
            int rows = Math.max(1, (ay1 - ay0 + gap) / (ch + gap));
            int lines = (n + cols - 1) / cols;
            // Keeps top within range when the list shrinks.
            top = Math.max(0, Math.min(top, Math.max(0, lines - rows)));
            rowsShown = rows;
            colsShown = cols;

            for (int i = top * cols; i < n && i < (top + rows) * cols; i++) {
                Opt o = visible.get(i);
                int r = i / cols - top, col = i % cols;
                int bx0 = ax0 + col * (cw + gap), by0 = ay0 + r * (ch + gap);
                int bx1 = bx0 + cw, by1 = by0 + ch;
                boolean hot = hot(bx0, by0, bx1, by1, mx, my);
                // With a query, the first card is marked because Enter picks it.
                boolean first = i == 0 && !q.isEmpty();

                c.fill(bx0, by0, bx1, by1, hot ? 0xFF4A9EFF : 0xFF242B38);
                c.fill(bx0 + 1, by0 + 1, bx1 - 1, by1 - 1,
                        hot ? 0xFF22324A : first ? 0xFF1C2636 : 0xFF1F2531);

                int tx = bx0 + 8;
                if (!o.icon().isEmpty()) {
                    // With an icon, the text moves right to make room.
                    c.item(o.icon(), bx0 + 6, by0 + (ch - 16) / 2);
                    tx = bx0 + 27;
                }
                int tw = bx1 - tx - 6;
                // Cards without a subtitle centre their title vertically.
                if (o.sub().isEmpty()) {
                    c.text(tx, by0 + (ch - 8) / 2, c.trim(o.title(), tw), 0xFFE9EDF4);
                } else {
                    c.text(tx, by0 + (ch >= 36 ? 8 : 6), c.trim(o.title(), tw), 0xFFE9EDF4);
                    c.text(tx, by0 + (ch >= 36 ? 20 : 17), c.trim(o.sub(), tw),
                            hot ? 0xFFB8C4D6 : 0xFF8A94A6);
                }
                String v = o.value();
                hit(bx0, by0, bx1, by1, () -> pick(v));
            }
            // The note says which way more cards lie.
            if (lines > rows) {
                String more = top + rows < lines ? "Scroll for more \u25be" : "\u25b4 Scroll up";
                c.text(ax1 - c.width(more), ay1 - 1, more, 0xFF5C6678);
            }
        }

        /** {columns, card height}, by how many options there are, whether they have subtitles and the width. */
        private int[] grid(int n, boolean subs, int aw) {
            // Up to 4 options with subtitles: 1 column; more than 8 and at least 300 pixels wide:
            // 3; otherwise 2.
            int cols = n <= 4 && subs ? 1 : n > 8 && aw >= 300 ? 3 : 2;
            // Up to 4 options without subtitles use as many columns as options, at most 2.
            if (n <= 4 && !subs) cols = Math.max(1, Math.min(n, 2));
            int ch = subs ? 30 : 22;
            // Cards are 30 pixels with subtitles and 22 without; three or fewer with subtitles get
            // 36.
            if (n <= 3 && subs) ch = 36;
            return new int[] {cols, ch};
        }

        /**
         * True when any option has a subtitle; the grid then sizes for two lines.
         */
        private boolean anySub(List<Opt> l) {
            for (Opt o : l) if (!o.sub().isEmpty()) return true;
            return false;
        }

        /** A map big enough to pick on, with the zoom on the side. */
        private void drawSpot(Canvas c, int x0, int x1, int y, int ay1, int mx, int my) {
            // The map is the largest square that fits below the zoom label, at least 40 pixels,
            // centred in the box.
            int side = Math.max(40, Math.min(x1 - x0 - 16, ay1 - y - 2));
            int mx0 = (x0 + x1 - side) / 2;
            String zl = "\u00b1" + ZOOMS[zoom] + " blocks";
            int zx = mx0 + side + 6;
            // The zoom buttons sit right of the map only if they fit; the wheel still zooms either
            // way.
            if (zx + 18 <= x1 - 4) {
                button(c, zx, y, zx + 16, y + 14, "+", CHIP, mx, my, () -> zoom = Math.max(0, zoom - 1));
                button(c, zx, y + 18, zx + 16, y + 32, "-", CHIP, mx, my,
                        () -> zoom = Math.min(ZOOMS.length - 1, zoom + 1));
            }
            c.text(x0 + 10, y + 2, zl, 0xFF5C6678);
            if (spot[2] == 1) c.text(x0 + 10, y + 14, spot[0] + ", " + spot[1], C_GOLD);
            // Clicks write the spot into the picker's own array and mark it picked, instead of
            // touching the Spawn tab's spot.
            drawMap(c, mx0, y, side, mx, my, spot[2] == 1 ? new int[] {spot[0], spot[1]} : null,
                    (px, pz) -> { spot[0] = px; spot[1] = pz; spot[2] = 1; });
        }

        /**
         * The value clamped to {min, max}, used by both Next and Enter.
         */
        private int clampNum() {
            return Math.max(num[0], Math.min(num[1], num[2]));
        }

        /** The number with steps of 1 and 10 on each side, and quick picks when there is room. */
        private void drawNumber(Canvas c, int x0, int x1, int y, int ay1, int mx, int my) {
            // The value sits centred between -10/-1 and +1/+10 buttons, with a range line and
            // optional quick picks below.
            int mid = (x0 + x1) / 2, fy = y + 10, bw = 26, bh = 22;

            // The unit's trailing "s" is dropped for exactly 1: "1 bot", "5 bots".
            String v = String.valueOf(num[2]) + (unit.isEmpty() ? ""
                    : " " + (num[2] == 1 && unit.endsWith("s") ? unit.substring(0, unit.length() - 1) : unit));
            int vw = Math.max(80, c.width(v) + 24);
            int vx0 = mid - vw / 2, vx1 = mid + vw / 2;
            c.fill(vx0, fy, vx1, fy + bh, 0xFF242B38);
            c.fill(vx0 + 1, fy + 1, vx1 - 1, fy + bh - 1, 0xFF0A0C11);
            c.text(mid - c.width(v) / 2, fy + 7, v, 0xFFE9EDF4);

            // Each step stops at the range limit rather than wrapping.
            button(c, vx0 - 4 - bw, fy, vx0 - 4, fy + bh, "-1", NORMAL, mx, my,
                    () -> num[2] = Math.max(num[0], num[2] - 1));
            button(c, vx0 - 8 - 2 * bw, fy, vx0 - 8 - bw, fy + bh, "-10", NORMAL, mx, my,
                    () -> num[2] = Math.max(num[0], num[2] - 10));
            button(c, vx1 + 4, fy, vx1 + 4 + bw, fy + bh, "+1", NORMAL, mx, my,
                    () -> num[2] = Math.min(num[1], num[2] + 1));
            button(c, vx1 + 8 + bw, fy, vx1 + 8 + 2 * bw, fy + bh, "+10", NORMAL, mx, my,
                    () -> num[2] = Math.min(num[1], num[2] + 10));

            String range = "From " + num[0] + " to " + num[1] + " \u00b7 you can also type the number";
            c.text(mid - c.width(range) / 2, fy + bh + 6, range, 0xFF5C6678);
            int py = fy + bh + 24;
            // Quick picks are drawn only when the options exist and one 16-pixel row fits above
            // the footer.
            if (!options.isEmpty() && py + 16 <= ay1) {
                String quick = "Quick picks";
                c.text(mid - c.width(quick) / 2, py, quick, 0xFF8A94A6);
                py += 12;
                int tot = 0;
                // Total width of all chips, used to centre the row.
                for (Opt o : options) tot += c.width(o.title()) + 16 + 4;
                int px = mid - (tot - 4) / 2;
                for (Opt o : options) {
                    int ow = c.width(o.title()) + 16, val;
                    // A quick pick whose value is not a number is skipped.
                    try {
                        val = Integer.parseInt(o.value());
                    } catch (NumberFormatException e) {
                        continue;
                    }
                    button(c, px, py, px + ow, py + 18, o.title(), num[2] == val ? ON : CHIP,
                            mx, my, () -> num[2] = val);
                    px += ow + 4;
                }
            }
        }

        /**
         * Clearing picker first lets onPick open another picker without it being overwritten.
         */
        void pick(String v) {
            picker = null;
            onPick.accept(v);
        }

        /**
         * The wheel zooms the map, changes the number (wheel up raises it, since the step is
         * negative) or scrolls the cards.
         */
        void scroll(int step) {
            if (spot != null) zoom = Math.max(0, Math.min(ZOOMS.length - 1, zoom + step));
            else if (num != null) num[2] = Math.max(num[0], Math.min(num[1], num[2] - step));
            else top = Math.max(0, top + step);
        }

        /**
         * A map ignores typing, a number takes digits only, and anything else extends the search
         * query; every case reports the key as handled.
         */
        boolean typed(String s) {
            if (spot != null) return true; // a map takes no typing
            if (num != null) {
                // Non-digits are swallowed in number mode.
                if (!s.matches("[0-9]")) return true;
                int next = num[2] * 10 + (s.charAt(0) - '0');
                // Digits build the number; one that would pass the maximum restarts from the digit
                // alone: with a maximum of 200, 25 followed by 7 becomes 7.
                num[2] = next > num[1] ? s.charAt(0) - '0' : next;
                return true;
            }
            // The query is capped at 64 characters and each keystroke returns to the first card
            // line.
            if (q.length() < 64) q += s;
            top = 0;
            return true;
        }

        /**
         * Handles Esc, Enter, Backspace and the arrow keys; anything else returns false to the
         * caller.
         */
        boolean key(int key) {
            switch (key) {
                case 256 -> picker = null; // Esc
                case 257, 335 -> { // Enter, keypad Enter
                    if (spot != null) {
                        // Enter takes the picked spot, same as the button.
                        if (spot[2] == 1) pick(spot[0] + " " + spot[1]);
                        return true;
                    }
                    if (num != null) {
                        pick(String.valueOf(clampNum()));
                        return true;
                    }
                    // Refiltered here so Enter acts on the current query even if no frame was
                    // drawn since the last keystroke.
                    refilter();
                    // Typed text matching no option is used as is; otherwise Enter picks the option
                    // the query names exactly, else the first card, when a query is present or when
                    // only one option is visible.
                    if (typed && !q.isBlank() && !exact()) pick(q.strip());
                    else if (!visible.isEmpty() && (!q.isEmpty() || visible.size() == 1)) {
                        Opt named = named(visible);
                        pick((named != null ? named : visible.get(0)).value());
                    }
                }
                case 259 -> { // Backspace
                    // Backspace drops the number's last digit, or the query's last character, or
                    // on an empty query goes back a question.
                    if (num != null) num[2] = num[2] / 10;
                    else if (!q.isEmpty()) q = q.substring(0, q.length() - 1);
                    else if (back != null) back.run();
                }
                case 264 -> scroll(1);  // Down
                case 265 -> scroll(-1); // Up
                default -> { return false; }
            }
            return true;
        }
    }

    /**
     * A question-by-question flow: each answer is kept, the answers so far form
     * the trail, and Back forgets only the last one.
     */
    private final class Flow {
        /**
         * Shown as the first part of the trail.
         */
        final String name;
        /**
         * Replaced by the caller before the first run.
         */
        Runnable step = () -> {};
        /**
         * Answers given up front; get() consults them only when no answer exists, and back() never
         * removes them.
         */
        final Map<String, String> fixed = new HashMap<>();
        /**
         * Answers in the order given; the crumb is the text shown in the trail for each.
         */
        final List<String[]> answers = new ArrayList<>(); // key, value, crumb

        /**
         * A flow starts with no answers.
         */
        Flow(String name) {
            this.name = name;
        }

        /**
         * The newest answer for the key wins, then the fixed value, then null.
         */
        String get(String key) {
            for (int i = answers.size() - 1; i >= 0; i--) {
                if (answers.get(i)[0].equals(key)) return answers.get(i)[1];
            }
            return fixed.get(key);
        }

        /**
         * Every step method tests answers through this before asking.
         */
        boolean has(String key) {
            return get(key) != null;
        }

        /**
         * The name, then each non-empty crumb after a "›" separator.
         */
        String trail() {
            StringBuilder sb = new StringBuilder(name);
            for (String[] a : answers) {
                if (!a[2].isEmpty()) sb.append("  \u203a  ").append(a[2]);
            }
            return sb.toString();
        }

        /**
         * Recording an answer reruns the step, which asks the next question or finishes.
         */
        void answer(String key, String value, String crumb) {
            answers.add(new String[] {key, value, crumb});
            step.run();
        }

        /**
         * With no answers, Back closes the picker; otherwise it forgets the last answer and reruns
         * the step, which asks that question again.
         */
        void back() {
            if (answers.isEmpty()) { picker = null; return; }
            answers.remove(answers.size() - 1);
            step.run();
        }

        /**
         * Every picker a flow opens gets the trail and, when there is something to undo, Back.
         */
        private Picker show(Picker p) {
            p.trail = trail();
            // The first question has no Back button.
            p.back = answers.isEmpty() ? null : this::back;
            picker = p;
            return p;
        }

        /**
         * The crumb is the chosen option's title, found by labelOf.
         */
        void ask(String key, String title, List<Opt> o) {
            show(new Picker(title, false, o, v -> answer(key, v, labelOf(o, v))));
        }

        /** Lists the options and also accepts a typed value, checked by {@code check}. */
        void askTyped(String key, String title, String hint, List<Opt> o, Function<String, String> check) {
            // Known options are accepted as clicked; other text goes through check, whose result
            // is stored and whose null reopens the question.
            Picker p = show(new Picker(title, true, o, v -> {
                // A card is what was clicked; a typed value is whatever the user wrote.
                for (Opt x : o) {
                    if (x.value().equals(v)) { answer(key, v, x.title()); return; }
                }
                // check may also rewrite the value, as coords() does by stripping spaces.
                String ok = check.apply(v);
                if (ok == null) {
                    step.run(); // check said no: ask again rather than drop out of the flow
                    return;
                }
                answer(key, ok, v);
            }));
            p.hint = hint;
        }

        /**
         * Asks a number in min..max, with the quick values as chips; the crumb reads like "10
         * bots" or "1 bot".
         */
        void askNumber(String key, String title, int min, int max, int start, String unit, int... quick) {
            List<Opt> o = new ArrayList<>();
            for (int qv : quick) o.add(opt(String.valueOf(qv), "", String.valueOf(qv), ""));
            Picker p = show(new Picker(title, false, o, v -> answer(key, v,
                    v + " " + (v.equals("1") && unit.endsWith("s") ? unit.substring(0, unit.length() - 1) : unit))));
            // Starts from the fixed or recorded value for the key when it parses as a number,
            // otherwise from start.
            String was = get(key);
            int at = start;
            // A value that does not parse is ignored and start is used.
            if (was != null) try { at = Integer.parseInt(was); } catch (NumberFormatException ignored) { }
            p.num = new int[] {min, max, at};
            p.unit = unit;
        }

        /** Asks for a spot on the map; the answer is "x z". */
        void askMap(String key, String title) {
            // The answer is "x z"; the crumb reads like "map 12, -40".
            Picker p = show(new Picker(title, false, List.of(), v -> {
                String[] xz = v.split(" ");
                answer(key, v, "map " + xz[0] + ", " + xz[1]);
            }));
            // Starts at the player's block, not yet picked, so "Go here" stays hidden until a
            // click.
            p.spot = new int[] {(int) Math.floor(data.px()), (int) Math.floor(data.pz()), 0};
        }

        /**
         * Closes the picker, sends the command, then shows the message if one is given.
         */
        void done(String command, String said) {
            picker = null;
            cmd(command);
            if (said != null) say(said);
        }
    }

    /**
     * Falls back to the raw value when no option has it.
     */
    private static String labelOf(List<Opt> o, String v) {
        for (Opt x : o) if (x.value().equals(v)) return x.title();
        return v;
    }

    // Input -------------------------------------------------------------

    public boolean clicked(int mx, int my, int button) {
        // Only the left button (0) is handled; any other button is reported as not taken.
        if (button != 0) return false;
        clickX = mx;
        clickY = my;
        // Reverse order: the last collected, i.e. topmost, wins.
        for (int i = hits.size() - 1; i >= 0; i--) {
            // Half-open test, the same rule hot() uses for highlighting.
            Hit hb = hits.get(i);
            if (mx >= hb.x0 && mx < hb.x1 && my >= hb.y0 && my < hb.y1) {
                hb.run.run();
                return true;
            }
        }
        // A click inside the panel that hits nothing still counts as taken, so it does not pass
        // through.
        return mx >= 0 && my >= 0 && mx < w && my < h; // a click inside the panel is always taken
    }

    /**
     * Routes the wheel to the picker when one is open, otherwise to whichever list or map is under
     * the pointer on the current tab.
     */
    public void scrolled(int mx, int my, double dy) {
        // dy > 0 means wheel up, which scrolls toward the top (step -1).
        int step = dy > 0 ? -1 : (dy < 0 ? 1 : 0);
        if (picker != null) {
            picker.scroll(step);
            return;
        }
        // Lists move two rows a notch; drawing clamps any overshoot at the bottom.
        if (tab == TAB_BOTS && mx < listW()) scroll = Math.max(0, scroll + step * 2);
        else if (tab == TAB_KITS && mx < listW()) kitScroll = Math.max(0, kitScroll + step * 2);
        else if (tab == TAB_TEAMS && mx < listW()) teamScroll = Math.max(0, teamScroll + step * 2);
        else if (tab == TAB_TEAMS && mx >= memberBox[0] && mx < memberBox[2] && my >= memberBox[1]
                && my < memberBox[3]) {
            // The member grid moves one line a notch and only while the pointer is inside it.
            memberScroll = Math.max(0, memberScroll + step);
        } else if (tab == TAB_CMDS && mx < listW()) cmdScroll = Math.max(0, cmdScroll + step * 2);
        else if (tab == TAB_CMDS) optScroll = Math.max(0, optScroll + step);
        else if (tab == TAB_SPAWN && mx >= mapBox[0] && mx < mapBox[2]
                && my >= mapBox[1] && my < mapBox[3]) {
            // On the Spawn tab the wheel zooms, and only while the pointer is over the last map
            // drawn.
            zoom = Math.max(0, Math.min(ZOOMS.length - 1, zoom + step));
        }
    }

    /**
     * Takes typed text; control characters (below 32) are refused, and the picker takes everything
     * while open.
     */
    public boolean typed(String s) {
        // Null, empty and control text return false so the caller can handle it.
        if (s == null || s.isEmpty() || s.charAt(0) < 32) return false;
        if (picker != null) return picker.typed(s);
        // Typing in the Bots tab extends the query (up to 40 characters), jumps to the top and
        // selects the bot named in full, else the first match.
        if (tab == TAB_BOTS) {
            if (query.length() < 40) query += s;
            scroll = 0;
            filter();
            // Filtered here so the new match is selected before the next frame.
            if (!shown.isEmpty()) selected = shown.stream().filter(b -> b.name().equalsIgnoreCase(query))
                    .findFirst().orElse(shown.get(0)).name();
            return true;
        }
        if (tab == TAB_KITS) {
            if (kitQuery.length() < 40) kitQuery += s;
            kitScroll = 0;
            List<String> l = shownKits();
            // The selection moves, and its contents are requested, only if the current kit dropped
            // out of the filtered list.
            if (!l.isEmpty() && !l.contains(kitSel)) selectKit(l.get(0));
            return true;
        }
        if (tab == TAB_TEAMS) {
            if (teamQuery.length() < 40) teamQuery += s;
            teamScroll = 0;
            List<String> l = shownTeams();
            // Same rule for teams, without any request.
            if (!l.isEmpty() && !l.contains(teamSel)) teamSel = l.get(0);
            return true;
        }
        if (tab == TAB_CMDS) {
            // Before a command is chosen, typing searches the list; afterwards it fills the value
            // box, up to 200 characters.
            if (pieces.isEmpty()) {
                if (cmdQuery.length() < 40) cmdQuery += s;
                cmdScroll = 0;
            } else if (cmdValue.length() < 200) {
                cmdValue += s;
            }
            return true;
        }
        // On the Spawn tab digits build the count like the number picker: past 200 it restarts at
        // the digit, and 0 is lifted to 1; with 20, typing 5 gives 205, so the count becomes 5.
        if (tab == TAB_SPAWN && s.matches("[0-9]")) {
            int next = count * 10 + (s.charAt(0) - '0');
            // count is never above 200 before this, so count * 10 cannot overflow.
            count = next > 200 ? (s.charAt(0) - '0') : next;
            if (count < 1) count = 1;
            return true;
        }
        return false;
    }

    // Key codes: 256 Esc, 257 Enter, 258 Tab, 259 Backspace, 264 Down, 265 Up, 335 keypad Enter.
    public boolean key(int key) {
        // An open picker gets every key first; Esc always counts as handled then, so it closes the
        // picker, not the panel.
        if (picker != null) return picker.key(key) || key == 256;
        // Tab cycles through all six tabs and wraps.
        if (key == 258) {
            tab = (tab + 1) % TABS;
            return true;
        }
        if (tab == TAB_HOME) return false; // nothing to type into; Esc still closes
        // Advanced: Backspace, Esc and Enter each act on the innermost thing that is set.
        if (tab == TAB_CMDS) {
            switch (key) {
                case 259 -> {
                    // Backspace removes a character of the value, then whole pieces, then
                    // characters of the search; with nothing left it returns false.
                    if (!cmdValue.isEmpty()) cmdValue = cmdValue.substring(0, cmdValue.length() - 1);
                    else if (!pieces.isEmpty()) backPiece();
                    else if (!cmdQuery.isEmpty()) cmdQuery = cmdQuery.substring(0, cmdQuery.length() - 1);
                    else return false;
                    return true;
                }
                // Esc clears the value, then the pieces, then the search; only when all are empty
                // does it return false, letting the caller close the panel.
                case 256 -> {
                    if (!cmdValue.isEmpty()) cmdValue = "";
                    else if (!pieces.isEmpty()) pieces.clear();
                    else if (!cmdQuery.isEmpty()) cmdQuery = "";
                    else return false;
                    return true;
                }
                // Enter adds the typed value as a piece, or with no command chosen takes the command
                // typed in full, else the first match, or runs a complete command.
                case 257, 335 -> {
                    // A blank value is not added.
                    if (!cmdValue.isBlank()) addPiece(cmdValue);
                    else if (pieces.isEmpty()) {
                        List<String> l = shownRoots();
                        String whole = cmdQuery.toLowerCase(Locale.ROOT);
                        if (!l.isEmpty()) { pieces.add(l.contains(whole) ? whole : l.get(0)); optScroll = 0; }
                    } else if (step != null && step.valid() && step.runnable()
                            && cmdLine().equals(stepFor)) {
                        // Runs only when the cached step belongs to the current line, since the
                        // inspection is refreshed in draw() and may lag a keystroke.
                        runBuilt();
                    }
                    return true;
                }
                default -> { return false; }
            }
        }
        // Kits and Teams share key handling; Esc and Backspace return false once the query is
        // empty so the caller can act.
        if (tab == TAB_KITS || tab == TAB_TEAMS) {
            boolean kits = tab == TAB_KITS;
            String q = kits ? kitQuery : teamQuery;
            switch (key) {
                case 256 -> {
                    if (q.isEmpty()) return false;
                    if (kits) kitQuery = ""; else teamQuery = "";
                }
                case 259 -> {
                    if (q.isEmpty()) return false;
                    if (kits) kitQuery = q.substring(0, q.length() - 1);
                    else teamQuery = q.substring(0, q.length() - 1);
                }
                case 265, 264 -> {
                    List<String> l = kits ? shownKits() : shownTeams();
                    if (l.isEmpty()) return true;
                    // A selection not in the filtered list counts as index 0 before moving.
                    int i = Math.max(0, l.indexOf(kits ? kitSel : teamSel));
                    i = Math.max(0, Math.min(l.size() - 1, i + (key == 264 ? 1 : -1)));
                    if (kits) selectKit(l.get(i));
                    else {
                        teamSel = l.get(i);
                        memberScroll = 0;
                    }
                    // Scrolls just enough to keep the new selection on screen.
                    int rows = listRows();
                    int sc = kits ? kitScroll : teamScroll;
                    if (i < sc) sc = i;
                    if (i >= sc + rows) sc = i - rows + 1;
                    if (kits) kitScroll = sc; else teamScroll = sc;
                }
                default -> { return false; }
            }
            return true;
        }
        // Bots: Esc clears and Backspace shortens the query; the arrows move the selection.
        if (tab == TAB_BOTS) {
            switch (key) {
                case 256 -> {
                    if (query.isEmpty()) return false;
                    query = "";
                }
                case 259 -> {
                    if (query.isEmpty()) return false;
                    query = query.substring(0, query.length() - 1);
                }
                case 265, 264 -> {
                    filter();
                    if (shown.isEmpty()) return true;
                    int i = 0;
                    // The selected bot's index; 0 when it is not in the filtered list.
                    for (int j = 0; j < shown.size(); j++) if (shown.get(j).name().equals(selected)) i = j;
                    i = Math.max(0, Math.min(shown.size() - 1, i + (key == 264 ? 1 : -1)));
                    selected = shown.get(i).name();
                    int rows = listRows();
                    if (i < scroll) scroll = i;
                    if (i >= scroll + rows) scroll = i - rows + 1;
                }
                default -> { return false; }
            }
            return true;
        }
        // Only the Spawn tab reaches here: Enter spawns with the current settings.
        if (key == 257 || key == 335) {
            doSpawn();
            return true;
        }
        // Backspace drops the count's last digit, never below 1: 125 becomes 12, and 7 stays 1.
        if (key == 259) {
            count = Math.max(1, count / 10);
            return true;
        }
        return false;
    }

    // Home --------------------------------------------------------------

    private record Card(String icon, String title, String sub, Runnable run) {}

    /** The home tab: a card for each common job. */
    private void home(Canvas c, int mx, int my) {
        // Nine cards in a three-column grid, each running a flow or opening a tab, under a count
        // summary, with a link to Advanced at the bottom.
        int x0 = 12, x1 = w - 12, y = HEADER + 10;
        c.text(x0, y, "What do you want to do?", 0xFFE9EDF4);
        // Bot, team and kit counts, each pluralised.
        String sum = data.bots().size() + (data.bots().size() == 1 ? " bot" : " bots") + "  \u00b7  "
                + data.teams().size() + (data.teams().size() == 1 ? " team" : " teams") + "  \u00b7  "
                + data.kits().size() + (data.kits().size() == 1 ? " kit" : " kits");
        c.text(x1 - c.width(sum), y, sum, 0xFF5C6678);
        y += 16;

        // The order matters: the first six cards start flows and are drawn with an accent.
        List<Card> cards = List.of(
                new Card("minecraft:villager_spawn_egg", "Spawn bots",
                        "How many, what they wear, which team", this::spawnFlow),
                new Card("minecraft:happy_ghast_spawn_egg", "Send a team",
                        "Walk, fly on happy ghasts or sail boats", () -> travelFlow(null)),
                new Card("minecraft:fishing_rod", "Summon rod",
                        "Rain bots down from pearls or sky portals", () -> rodFlow(null, null)),
                new Card("minecraft:chest", "Give a kit",
                        "To one bot, a team or every bot", () -> kitFlow(null)),
                new Card("minecraft:netherite_sword", "Free-for-all",
                        "Every bot fights, or everyone stops", this::ffaFlow),
                new Card("minecraft:tnt", "Remove bots",
                        "One bot, a team's bots or all of them", this::removeFlow),
                new Card("minecraft:white_banner", "Teams",
                        "Make teams and give them orders", () -> tab = TAB_TEAMS),
                new Card("minecraft:player_head", "Bots",
                        "Every bot's health, gear and skin", () -> tab = TAB_BOTS),
                new Card("minecraft:ender_chest", "Kits",
                        "Look inside your saved kits", () -> tab = TAB_KITS));

        // Three columns and a 6-pixel gap; linkH is the height kept for the Advanced link.
        int cols = 3, gap = 6, linkH = 16;
        int rows = (cards.size() + cols - 1) / cols;
        // Card height fits three rows above the link, clamped to 30..56: at h = 250, 148 pixels
        // remain, giving 49.
        int ch = Math.max(30, Math.min(56, (h - FOOTER - 8 - linkH - 6 - y - gap * (rows - 1)) / rows));
        int cw = (x1 - x0 - gap * (cols - 1)) / cols;
        // Each card gets a frame, an icon box and a title with up to two lines of subtitle.
        for (int i = 0; i < cards.size(); i++) {
            Card cd = cards.get(i);
            int r = i / cols, col = i % cols;
            int bx0 = x0 + col * (cw + gap), by0 = y + r * (ch + gap);
            int bx1 = bx0 + cw, by1 = by0 + ch;
            boolean hot = hot(bx0, by0, bx1, by1, mx, my);
            boolean main = i < 6; // the first six start a flow; the rest open a tab
            c.fill(bx0, by0, bx1, by1, hot ? 0xFF4A9EFF : 0xFF242B38);
            c.fill(bx0 + 1, by0 + 1, bx1 - 1, by1 - 1,
                    hot ? 0xFF22324A : main ? 0xFF1F2531 : 0xFF181C25);
            if (main) c.fill(bx0 + 1, by0 + 1, bx0 + 3, by1 - 1, hot ? 0xFF4A9EFF : C_GOLD);

            // The icon is centred vertically in the card.
            int iy = by0 + (ch - 16) / 2;
            c.fill(bx0 + 8, iy - 3, bx0 + 30, iy + 19, hot ? 0xFF2E4466 : 0xFF0A0C11);
            c.item(cd.icon(), bx0 + 11, iy);

            int tx = bx0 + 38, tw = bx1 - tx - 6;
            List<String> sub = wrap(c, cd.sub(), tw);
            // Two subtitle lines fit only when cards are at least 44 pixels tall.
            int lines = Math.min(sub.size(), ch >= 44 ? 2 : 1);
            // The title and subtitle block is centred vertically.
            int ty = by0 + (ch - (10 + lines * 10)) / 2;
            c.text(tx, ty, c.trim(cd.title(), tw), 0xFFE9EDF4);
            for (int l = 0; l < lines; l++) {
                c.text(tx, ty + 11 + l * 10, c.trim(sub.get(l), tw), hot ? 0xFFB8C4D6 : 0xFF8A94A6);
            }
            // The card's own Runnable is registered directly.
            hit(bx0, by0, bx1, by1, cd.run());
        }

        // The link is right-aligned and sits just above the footer.
        int ly = h - FOOTER - 6 - linkH + 4;
        String adv = "Every command, step by step (Advanced) \u203a";
        int ax = x1 - c.width(adv);
        boolean ah = hot(ax - 4, ly - 3, x1 + 2, ly + 11, mx, my);
        c.text(ax, ly, adv, ah ? 0xFFE9EDF4 : 0xFF5C6678);
        hit(ax - 4, ly - 3, x1 + 2, ly + 11, () -> tab = TAB_CMDS);
    }

    /**
     * Like button() but with an icon left of the label; DANGER and CHIP fall to the default
     * colours here.
     */
    private void tile(Canvas c, int x0, int y0, int x1, int y1, String icon, String label,
                      int style, int mx, int my, Runnable run) {
        boolean hot = hot(x0, y0, x1, y1, mx, my);
        int bg = switch (style) {
            case PRIMARY -> hot ? 0xFF4A92F5 : C_PRIMARY;
            case ON -> hot ? 0xFF2A4A75 : 0xFF223A5C;
            default -> hot ? 0xFF2A3242 : 0xFF1F2531;
        };
        c.fill(x0, y0, x1, y1, bg);
        if (style == ON) c.fill(x0, y1 - 1, x1, y1, 0xFF4A9EFF);
        int iy = y0 + (y1 - y0 - 16) / 2;
        c.item(icon, x0 + 4, iy);
        String t = c.trim(label, x1 - x0 - 26);
        c.text(x0 + 23, (y0 + y1) / 2 - 4, t, 0xFFE9EDF4);
        hit(x0, y0, x1, y1, run);
    }

    /**
     * A labelled box whose colours come from its style and hover state; the label is centred and
     * trimmed to fit.
     */
    private void button(Canvas c, int x0, int y0, int x1, int y1, String label, int style,
                        int mx, int my, Runnable run) {
        boolean hot = hot(x0, y0, x1, y1, mx, my);
        int bg = switch (style) {
            case PRIMARY -> hot ? 0xFF4A92F5 : C_PRIMARY;
            case DANGER -> hot ? 0xFFB23A3E : C_DANGER;
            case ON -> hot ? 0xFF2A4A75 : 0xFF223A5C;
            case CHIP -> hot ? 0xFF1C2636 : 0xFF1F2531;
            default -> hot ? 0xFF2A3242 : 0xFF1F2531;
        };
        c.fill(x0, y0, x1, y1, bg);
        if (style == ON) c.fill(x0, y1 - 1, x1, y1, 0xFF4A9EFF);
        String t = c.trim(label, x1 - x0 - 6);
        // A CHIP's label is dimmed until hovered.
        int fg = style == CHIP && !hot ? 0xFF8A94A6 : 0xFFE9EDF4;
        c.text((x0 + x1 - c.width(t)) / 2, (y0 + y1) / 2 - 4, t, fg);
        hit(x0, y0, x1, y1, run);
    }

    /**
     * Drops the box while live is false, so nothing drawn behind an open picker can be clicked.
     */
    private void hit(int x0, int y0, int x1, int y1, Runnable run) {
        if (live) hits.add(new Hit(x0, y0, x1, y1, run));
    }

    /**
     * Also needs live, so nothing behind an open picker lights up.
     */
    private boolean hot(int x0, int y0, int x1, int y1, int mx, int my) {
        return live && mx >= x0 && mx < x1 && my >= y0 && my < y1;
    }

    /**
     * Command text has no leading slash and goes out as a single-argument "cmd" action.
     */
    private void cmd(String command) {
        host.send(new PanelAction("cmd", List.of(command)));
    }

    /**
     * Notices from flows and checks last five seconds.
     */
    private void say(String s) {
        notice = s;
        noticeUntil = System.currentTimeMillis() + 5000;
    }

    /**
     * Flips every 500 ms, giving a steady cursor blink across all text fields.
     */
    private static boolean blink() {
        return (System.currentTimeMillis() / 500) % 2 == 0;
    }

    /**
     * Lowercased before hashing, so a name in any case gets the same tint; floorMod keeps negative
     * hashes in range; an empty or null team gets a fixed neutral value.
     */
    private static int teamColor(String team) {
        if (team == null || team.isEmpty()) return 0xFF5C6678;
        return TEAM_COLORS[Math.floorMod(team.toLowerCase(Locale.ROOT).hashCode(), TEAM_COLORS.length)];
    }

    /**
     * Whole values print without decimals and others with one: 20.0 gives "20", 7.5 gives "7.5".
     */
    private static String fmt(float v) {
        return v == Math.floor(v) ? String.valueOf((int) v) : String.format(Locale.ROOT, "%.1f", v);
    }

    /**
     * Null gives "". The three vanilla dimensions get friendly names; any other id loses its
     * namespace.
     */
    private static String shortDim(String dim) {
        if (dim == null) return "";
        return switch (dim) {
            case "minecraft:overworld" -> "Overworld";
            case "minecraft:the_nether" -> "Nether";
            case "minecraft:the_end" -> "The End";
            // "namespace:path" gives "path"; an id without a colon is returned unchanged.
            default -> dim.contains(":") ? dim.substring(dim.indexOf(':') + 1) : dim;
        };
    }
}
