/*
 * Saved kits: kit name (any case) to the 41 inventory slots (hotbar 0-8, inventory 9-35, armour
 * 36-39, off hand 40), each an item id with its count. Kept in tellarix_kits.json in the config
 * folder and written on every change.
 */
package tellarix.bot;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

import tellarix.TellaRix;
import tellarix.net.PanelNet;
import tellarix.net.PanelSnapshot;
import tellarix.platform.Platform;

public final class Kits {
    public static final int SLOTS = 41;

    private record Entry(String id, int count) {
    }

    private static final Map<String, Entry[]> KITS = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    private Kits() {
    }

    public static synchronized List<String> names() {
        return new ArrayList<>(KITS.keySet());
    }

    /** The kit's name as saved, or null when there is no such kit. */
    public static synchronized @Nullable String find(String kit) {
        for (String k : KITS.keySet()) if (k.equalsIgnoreCase(kit)) return k;
        return null;
    }

    /** Saves the player's whole inventory under the name, replacing a kit of that name. */
    public static synchronized void save(String name, ServerPlayer player) {
        Inventory inv = player.getInventory();
        Entry[] slots = new Entry[SLOTS];
        for (int i = 0; i < SLOTS; i++) {
            ItemStack s = inv.getItem(i);
            if (s.isEmpty()) continue;
            slots[i] = new Entry(PanelNet.id(s), s.getCount());
        }
        String old = find(name);
        if (old != null) KITS.remove(old);
        KITS.put(name, slots);
        write();
    }

    public static synchronized boolean delete(String kit) {
        String k = find(kit);
        if (k == null) return false;
        KITS.remove(k);
        write();
        return true;
    }

    /** Replaces the player's inventory with the kit; false when there is no such kit. */
    public static synchronized boolean give(String kit, ServerPlayer player) {
        String k = find(kit);
        if (k == null) return false;
        Entry[] slots = KITS.get(k);
        Inventory inv = player.getInventory();
        inv.clearContent();
        for (int i = 0; i < SLOTS; i++) {
            Entry e = slots[i];
            if (e != null) inv.setItem(i, stack(e.id(), e.count()));
        }
        return true;
    }

    /** A stack of the item with that id, or an empty stack for an unknown id. */
    private static ItemStack stack(String id, int count) {
        Identifier key = Identifier.tryParse(id);
        return key == null ? ItemStack.EMPTY
                : BuiltInRegistries.ITEM.getOptional(key).map(item -> new ItemStack(item, count)).orElse(ItemStack.EMPTY);
    }

    /** The kit's slots as the control panel shows them; an empty view for no or an unknown kit. */
    public static synchronized PanelSnapshot.KitView view(String kit) {
        String k = find(kit);
        if (k == null) return new PanelSnapshot.KitView("", List.of());
        List<PanelSnapshot.Slot> out = new ArrayList<>(SLOTS);
        for (Entry e : KITS.get(k)) out.add(e == null ? new PanelSnapshot.Slot("", 0, "") : new PanelSnapshot.Slot(e.id(), e.count(), ""));
        return new PanelSnapshot.KitView(k, out);
    }

    private static Path file() {
        return Platform.get().configDir().resolve("tellarix_kits.json");
    }

    /** Format: kit name to an array of filled slots, each {slot, id, count}. */
    public static synchronized void load() {
        try {
            Path f = file();
            if (!Files.isRegularFile(f)) return;
            KITS.clear();
            JsonObject o = JsonParser.parseString(Files.readString(f)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> kit : o.entrySet()) {
                Entry[] slots = new Entry[SLOTS];
                for (JsonElement el : kit.getValue().getAsJsonArray()) {
                    JsonObject s = el.getAsJsonObject();
                    int slot = s.get("slot").getAsInt();
                    if (slot >= 0 && slot < SLOTS) slots[slot] = new Entry(s.get("id").getAsString(), s.get("count").getAsInt());
                }
                KITS.put(kit.getKey(), slots);
            }
        } catch (Exception e) {
            TellaRix.LOGGER.warn("[TellaRix] Could not read tellarix_kits.json: {}", e.toString());
        }
    }

    private static void write() {
        try {
            JsonObject o = new JsonObject();
            KITS.forEach((name, slots) -> {
                JsonArray a = new JsonArray();
                for (int i = 0; i < SLOTS; i++) {
                    Entry e = slots[i];
                    if (e == null) continue;
                    JsonObject s = new JsonObject();
                    s.addProperty("slot", i);
                    s.addProperty("id", e.id());
                    s.addProperty("count", e.count());
                    a.add(s);
                }
                o.add(name, a);
            });
            Path f = file();
            Files.createDirectories(f.getParent());
            Files.writeString(f, o.toString());
        } catch (Exception e) {
            TellaRix.LOGGER.warn("[TellaRix] Could not write tellarix_kits.json: {}", e.toString());
        }
    }
}
