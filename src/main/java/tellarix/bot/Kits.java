/*
 * Saved kits: kit name (any case) to the 41 inventory slots (hotbar 0-8, inventory 9-35, armour
 * 36-39, off hand 40), each an item id with its count and enchantments. Kept in tellarix_kits.json
 * in the config folder and written on every change.
 */
package tellarix.bot;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

import org.jspecify.annotations.Nullable;

import tellarix.TellaRix;
import tellarix.net.PanelNet;
import tellarix.net.PanelSnapshot;
import tellarix.platform.Platform;

public final class Kits {
    public static final int SLOTS = 41;

    /** enchantments: enchantment id to level. */
    private record Entry(String id, int count, Map<String, Integer> enchantments) {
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
            Map<String, Integer> ench = new LinkedHashMap<>();
            ItemEnchantments e = s.getEnchantments();
            for (Holder<Enchantment> h : e.keySet()) ench.put(h.getRegisteredName(), e.getLevel(h));
            slots[i] = new Entry(PanelNet.id(s), s.getCount(), ench);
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
            if (e != null) inv.setItem(i, stack(e, player.registryAccess()));
        }
        return true;
    }

    /** The slot's stack with its known enchantments, or an empty stack for an unknown id. */
    private static ItemStack stack(Entry e, RegistryAccess access) {
        Identifier key = Identifier.tryParse(e.id());
        ItemStack stack = key == null ? ItemStack.EMPTY
                : BuiltInRegistries.ITEM.getOptional(key).map(item -> new ItemStack(item, e.count())).orElse(ItemStack.EMPTY);
        Registry<Enchantment> enchantments = access.lookupOrThrow(Registries.ENCHANTMENT);
        e.enchantments().forEach((id, level) -> {
            Identifier ek = Identifier.tryParse(id);
            if (ek != null) enchantments.get(ek).ifPresent(h -> stack.enchant(h, level));
        });
        return stack;
    }

    /**
     * The kit's slots as the control panel shows them, each with its enchantments as info (such as
     * "Sharpness V, Unbreaking III"); an empty view for no or an unknown kit.
     */
    public static synchronized PanelSnapshot.KitView view(String kit, RegistryAccess access) {
        String k = find(kit);
        if (k == null) return new PanelSnapshot.KitView("", List.of());
        List<PanelSnapshot.Slot> out = new ArrayList<>(SLOTS);
        for (Entry e : KITS.get(k)) {
            if (e == null) {
                out.add(new PanelSnapshot.Slot("", 0, ""));
                continue;
            }
            ItemEnchantments ench = stack(e, access).getEnchantments();
            List<String> info = new ArrayList<>();
            for (Holder<Enchantment> h : ench.keySet()) info.add(Enchantment.getFullname(h, ench.getLevel(h)).getString());
            out.add(new PanelSnapshot.Slot(e.id(), e.count(), String.join(", ", info)));
        }
        return new PanelSnapshot.KitView(k, out);
    }

    private static Path file() {
        return Platform.get().configDir().resolve("tellarix_kits.json");
    }

    /** Format: kit name to an array of filled slots, each {slot, id, count, enchantments: {id: level}}. */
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
                    Map<String, Integer> ench = new LinkedHashMap<>();
                    if (s.has("enchantments")) {
                        for (Map.Entry<String, JsonElement> en : s.getAsJsonObject("enchantments").entrySet()) {
                            ench.put(en.getKey(), en.getValue().getAsInt());
                        }
                    }
                    if (slot >= 0 && slot < SLOTS) {
                        slots[slot] = new Entry(s.get("id").getAsString(), s.get("count").getAsInt(), ench);
                    }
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
                    JsonObject ench = new JsonObject();
                    e.enchantments().forEach(ench::addProperty);
                    s.add("enchantments", ench);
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
