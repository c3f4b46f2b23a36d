/*
 * Holds a fixed static lookup from command roots to a folder name and a one-line description, plus
 * a second table of descriptions for sub-words, both filled once in the static initializer. The
 * lookup methods lowercase their argument before reading either table, so callers may pass any
 * case; a missing entry yields the Other folder or empty text rather than null. ordered combines
 * group and hidden to turn an unordered list of roots into folder order, alphabetical within each
 * folder.
 */
package tellarix.client;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The command catalogue: which folder each command sorts into, and one plain
 * line saying what it does. Anything not listed still shows, listed under
 * "Other", so a new command is never silently hidden.
 *
 * Descriptions are deliberately plain: what the action does, not its syntax.
 */
public final class CommandCatalog {

    /** Folder order, top to bottom. */
    public static final List<String> GROUPS = List.of(
            "Bots", "Teams & armies", "Fighting", "Kits & gear",
            "Null army", "Recording", "Server & settings", "Other");

    /**
     * One catalogue row: the folder from GROUPS that the root belongs to, and its description.
     */
    private record Entry(String group, String text) {}

    /**
     * Keyed by lowercase root word; every key is written in lowercase so the lowercasing lookups
     * below can match them. Insertion order is kept, though ordered does not rely on it because it
     * sorts each folder.
     */
    private static final Map<String, Entry> ROOT = new LinkedHashMap<>();
    /** Descriptions for the words that recur under many roots. */
    private static final Map<String, String> SUB = new LinkedHashMap<>();

    /**
     * A later call with the same word replaces the earlier entry, as with any Map put; the group
     * passed here must match a GROUPS entry exactly or the root never appears in ordered.
     */
    private static void root(String group, String word, String text) {
        ROOT.put(word, new Entry(group, text));
    }

    static {
        // Bots
        root("Bots", "spawn",       "Spawn one bot by name, at a spot, with a kit.");
        // Both spellings are catalogued with the same text, so either form of the root lands in
        // Bots.
        root("Bots", "massspawn",   "Spawn many bots at once.");
        root("Bots", "mass_spawn",  "Spawn many bots at once.");
        root("Bots", "kill",        "Remove a bot, or every bot.");
        root("Bots", "list",        "List the bots on the server.");
        root("Bots", "status",      "What a bot is doing right now.");
        root("Bots", "tp",          "Teleport bots.");
        root("Bots", "nick",        "Rename a bot or give it another skin.");
        root("Bots", "skin",        "Change a bot's skin.");
        root("Bots", "hide",        "Make bots hide (or stop hiding).");
        root("Bots", "say",         "Make a bot say something in chat.");
        root("Bots", "look",        "Make bots stare at someone, a spot or a direction.");
        root("Bots", "yaw",         "Turn a bot to face a direction.");
        root("Bots", "pitch",       "Tilt a bot's head up or down.");
        root("Bots", "stop",        "Stop what a bot is doing.");
        root("Bots", "controlpanel","Open this panel (or the map panel).");
        root("Bots", "cpvppractice","A crystal PvP practice dummy that never dies.");
        root("Bots", "stunslampractice", "A shielding practice dummy for mace and spear dives.");
        root("Bots", "names",       "Which names new bots get.");
        root("Bots", "namepool",    "Pick, share or import the name pool new bots use.");
        root("Bots", "spawnarea",   "Where bots appear when a command does not say.");
        root("Bots", "wander",      "Let bots wander round an area.");
        root("Bots", "movement",    "Freeze or unfreeze every bot.");
        root("Bots", "when",        "Run a command automatically when something happens.");

        // Teams & armies
        root("Teams & armies", "team",          "Everything for teams: travel, follow, fight, kits, rods, settings.");
        root("Teams & armies", "ffa",           "Free-for-all: every bot fights the nearest non-teammate.");
        root("Teams & armies", "join",          "Join a team (or put players on one).");
        root("Teams & armies", "leave",         "Leave your team (or take players off one).");
        root("Teams & armies", "allies",        "Ally two teams so their bots never fight.");
        root("Teams & armies", "members",       "Add or remove a team's bots.");
        root("Teams & armies", "targets",       "Who a team is allowed to attack.");
        root("Teams & armies", "goto",          "Send bots somewhere: walking, on happy ghasts or by boat.");
        root("Teams & armies", "follow",        "Make bots follow a player or bot.");
        root("Teams & armies", "surround",      "Surround a target.");
        root("Teams & armies", "shoot",         "A firing line at a spot or a target.");
        // The pearl root's text covers both rod kinds, while pearlorbital and portal each name
        // one.
        root("Teams & armies", "pearl",         "Team Pearl Orbital Rods and Portal Rods.");
        root("Teams & armies", "pearlorbital",  "Team Pearl Orbital Rod.");
        root("Teams & armies", "portal",        "Team Portal Rod.");
        root("Teams & armies", "mine",          "Bots dig their way somewhere.");
        root("Teams & armies", "raid",          "Loot, blow up and tear down everything built in an area.");
        root("Teams & armies", "bodyguard",     "Bots ring a player and fight for them.");
        root("Teams & armies", "dimensiongoto", "Bots go to the Nether or the End through a real portal.");
        root("Teams & armies", "create",        "Make a new team.");
        root("Teams & armies", "delete",        "Delete a team.");

        // Fighting
        root("Fighting", "attack",         "Make a bot attack a player, or stop.");
        root("Fighting", "usepotion",      "Make bots splash or drink a potion they carry.");
        root("Fighting", "playstyle",      "Safe, default or aggressive fighting, per bot.");
        root("Fighting", "randomplaystyle","Give bots a random playstyle each.");
        root("Fighting", "randomplaystylechances", "How often each playstyle comes up.");
        root("Fighting", "prefer",         "Totem or shield in the off hand.");
        root("Fighting", "difficulty",     "How good the bots are.");
        root("Fighting", "effect",         "Give bots a potion effect.");
        root("Fighting", "restock",        "What bots take from a restock box.");
        root("Fighting", "forcerestock",   "Make a bot restock now.");
        root("Fighting", "pickuploot",     "Whether bots pick up dropped items.");

        // Kits & gear
        root("Kits & gear", "kit",                  "Kits: save, load and manage them.");
        root("Kits & gear", "createkit",            "Save your inventory as a kit.");
        root("Kits & gear", "updatekit",            "Overwrite a kit with your inventory.");
        root("Kits & gear", "renamekit",            "Rename a kit.");
        root("Kits & gear", "deletekit",            "Delete a kit.");
        root("Kits & gear", "givekit",              "Give a kit to a bot or player.");
        root("Kits & gear", "givekitall",           "Give a kit to every bot.");
        root("Kits & gear", "givekitid",            "Give a kit from a shared kit ID.");
        root("Kits & gear", "givekitallid",         "Give every bot a kit from a shared kit ID.");
        root("Kits & gear", "getkitid",             "Get a kit's shareable ID.");
        root("Kits & gear", "kitid",                "Import or share kits by ID.");
        root("Kits & gear", "kiticon",              "Set the icon a kit shows.");
        root("Kits & gear", "kitsettings",          "A kit's ender chest.");
        root("Kits & gear", "randomkit",            "Give bots a random saved kit.");
        root("Kits & gear", "randomgear",           "Give bots random gear.");
        root("Kits & gear", "randomgearconfig",     "What random gear can roll.");
        root("Kits & gear", "gear",                 "Roll gear onto bots.");
        root("Kits & gear", "gearconfig",           "Gear settings.");
        root("Kits & gear", "randomchestloot",      "Chests full of random loot in your hotbar.");
        root("Kits & gear", "randomchestlootconfig","What random chest loot can roll.");

        // Null army
        root("Null army", "null", "The null army: portals, pearl cannons, soldiers and rods.");

        // Recording
        root("Recording", "record",         "Record fight data to a file.");
        root("Recording", "recordpov",      "Watch and record a bot's first-person view.");
        root("Recording", "recordpovlist",  "List saved POV recordings.");
        root("Recording", "recordpovstop",  "Stop a POV recording.");

        // Server & settings
        root("Server & settings", "settings",      "Every TellaRix setting.");
        root("Server & settings", "version",       "Which TellaRix version is running.");
        root("Server & settings", "discord",       "The TellaRix Discord invite.");
        root("Server & settings", "extensions",    "Add-ons: list, download, unload.");
        root("Server & settings", "tag",           "BOT name tags on or off.");
        root("Server & settings", "voicelines",    "The sounds bots play.");
        root("Server & settings", "blockednotice", "The notice shown when a command is blocked.");
        // Moving a root to another folder needs only a change here; ordered picks up the new
        // folder with no other edit.
        root("Server & settings", "confirm",       "Confirm a command that asked you to.");

        // Words that recur.
        SUB.put("goto", "Travel: walk, ride happy ghasts or horses, or sail boats to a spot.");
        // SUB is keyed by the word alone, not by root and word, so one text serves every root it
        // appears under; goto, attack, follow and others sit in both tables with separate texts.
        SUB.put("happyghast", "Fly on happy ghasts, four bots each.");
        SUB.put("boat", "Sail in boats, two bots each.");
        SUB.put("horse", "Ride horses, one bot each; horse armor from their bags.");
        SUB.put("mounted", "How many ride; the rest walk.");
        SUB.put("riders", "Bots per ghast or boat.");
        SUB.put("spawn", "New ones are spawned for the trip.");
        SUB.put("nearby", "Use the ones already nearby; the missing ones are spawned.");
        SUB.put("land", "The ghasts come down and the bots step off.");
        SUB.put("jump", "The bots jump off and glide down on elytra.");
        SUB.put("then", "What to do on arrival.");
        SUB.put("hold", "Stay there.");
        SUB.put("attack", "Attack someone.");
        SUB.put("follow", "Follow a player or bot.");
        SUB.put("shoot", "A firing line.");
        SUB.put("surround", "Surround a target.");
        // Three spellings of the orbital rod share one text.
        SUB.put("pearl", "Pearl Orbital Rod.");
        SUB.put("orbital", "Pearl Orbital Rod.");
        SUB.put("pearlorbital", "Pearl Orbital Rod.");
        SUB.put("portal", "Portal Rod.");
        SUB.put("aim", "Where you look when you reel in.");
        SUB.put("noaim", "Where you stand.");
        SUB.put("kit", "Give the whole team a kit.");
        SUB.put("gear", "Roll random gear onto the team.");
        SUB.put("effect", "A potion effect on the team.");
        SUB.put("say", "The bots chat.");
        SUB.put("members", "Add or remove bots.");
        SUB.put("allies", "Ally another team.");
        SUB.put("targets", "Who they may attack.");
        SUB.put("tp", "Teleport the team.");
        SUB.put("look", "Stare at something.");
        SUB.put("mine", "Dig there.");
        SUB.put("raid", "Loot, TNT and tear down an area.");
        SUB.put("bodyguard", "Guard a player.");
        SUB.put("usepotion", "Use a potion now.");
        SUB.put("dimensiongoto", "Go to another dimension.");
        SUB.put("stop", "Stop the order.");
        SUB.put("status", "How the order is going.");
        SUB.put("names", "Name pool for this team.");
        SUB.put("forcerestock", "Restock now.");
        // moveto appears only in SUB, so as a root it would fall to Other with no description.
        SUB.put("moveto", "Walk to a spot.");
    }

    /**
     * Private constructor: the class is only static tables and lookups.
     */
    private CommandCatalog() {}

    /** The folder a command sorts into. Unknown roots go to {@code Other}. */
    public static String group(String root) {
        // Lowercasing with Locale.ROOT keeps the match stable whatever the default locale; for
        // example SPAWN and Spawn both find the spawn entry and give Bots, while an unlisted root
        // such as foo gives Other.
        Entry e = ROOT.get(root.toLowerCase(Locale.ROOT));
        return e == null ? "Other" : e.group();
    }

    /** The one-line description, or "" when none is written yet. */
    public static String describe(String root) {
        // Same lookup as group, but a missing root yields empty text instead of a folder name.
        Entry e = ROOT.get(root.toLowerCase(Locale.ROOT));
        // Never null, so callers can show the result directly.
        return e == null ? "" : e.text();
    }

    /** A description for a word that recurs under several roots. */
    public static String describeSub(String word) {
        // Only SUB is consulted here, so a root with no SUB entry, such as kill, gives empty text
        // even though describe knows it.
        String s = SUB.get(word.toLowerCase(Locale.ROOT));
        return s == null ? "" : s;
    }

    /** Roots that should never be offered: the panel test command, and every root
        starting with {@code team} other than {@code team} itself. */
    public static boolean hidden(String root) {
        // A null root throws at toLowerCase here, as it does in group, describe and describeSub;
        // callers must pass a word.
        String r = root.toLowerCase(Locale.ROOT);
        // && binds tighter than ||, so this reads as paneltest, or a team-prefixed root that is
        // not team itself; for example teamkit and teams are hidden, while team and ffa are not.
        return r.equals("paneltest") || r.startsWith("team") && !r.equals("team");
    }

    /** Group an unordered list of command roots into folders, in catalogue order,
        skipping anything that must stay hidden. */
    public static List<String> ordered(List<String> roots) {
        // Scans the whole input once per folder, eight passes in all; every root that is not
        // hidden lands in exactly one pass, because group returns either a catalogued folder or
        // Other, both listed in GROUPS.
        List<String> out = new java.util.ArrayList<>();
        for (String g : GROUPS) {
            List<String> in = new java.util.ArrayList<>();
            for (String r : roots) {
                // Duplicates in roots are not removed, so a repeated root is listed twice.
                if (!hidden(r) && group(r).equals(g)) in.add(r);
            }
            // Sorting uses String.compareTo, which is case-sensitive, while group matched
            // case-insensitively; example: roots tp, spawn, foo, teamkit give spawn, tp (Bots),
            // then foo (Other), with teamkit dropped.
            in.sort(String::compareTo);
            // Folders are appended whole, so every Bots root comes before any Teams & armies root,
            // and so on down GROUPS.
            out.addAll(in);
        }
        // An empty or all-hidden input gives an empty list.
        return out;
    }
}
