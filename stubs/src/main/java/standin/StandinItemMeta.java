// Stand-in item meta for the Bukkit API (no registry serves it): one value class behind every ItemMeta sub-type.
package standin;

import java.util.*;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Every non-air material gets this one class, so a check such as instanceof SkullMeta or BookMeta
 * succeeds for any item here, whereas Bukkit's item factory gives each material its own meta type.
 */
public final class StandinItemMeta implements LeatherArmorMeta, SkullMeta, FireworkMeta, BookMeta {
    private String displayName, title, author;
    private List<String> lore;
    private Integer customModelData, power;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private StandinDataContainer data = new StandinDataContainer();
    private Color color;
    private UUID owner;
    private List<FireworkEffect> effects = new ArrayList<>();
    private List<List<BaseComponent>> pages = new ArrayList<>();

    /** The meta a fresh item of this material gets, or null for air (which carries none). */
    public static StandinItemMeta forMaterial(Material material) {
        return material == null || material == Material.AIR || material == Material.CAVE_AIR || material == Material.VOID_AIR ? null : new StandinItemMeta();
    }

    public boolean hasDisplayName() { return displayName != null && !displayName.isEmpty(); }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String name) { displayName = name; }
    public boolean hasLore() { return lore != null && !lore.isEmpty(); }
    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }
    public void setCustomModelData(Integer data) { customModelData = data; }
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // ignoreLevelRestriction is not used, so any level is stored. Bukkit instead refuses, and
        // returns false for, a level outside the enchantment's range unless that flag is set.
        Integer old = enchants.put(enchantment, level);
        return old == null || old != level;
    }
    public StandinDataContainer getPersistentDataContainer() { return data; }

    public void setColor(Color color) { this.color = color; }
    public OfflinePlayer getOwningPlayer() { return owner == null ? null : Bukkit.getOfflinePlayer(owner); }
    public boolean setOwningPlayer(OfflinePlayer player) { owner = player == null ? null : player.getUniqueId(); return true; }
    public void addEffect(FireworkEffect effect) { effects.add(effect); }
    public List<FireworkEffect> getEffects() { return List.copyOf(effects); }
    public int getPower() { return power == null ? 0 : power; }
    public void setPower(int power) {
        if (power < 0 || power > 255) throw new IllegalArgumentException("Power cannot be less than 0 or greater than 255");
        this.power = power;
    }
    public String getTitle() { return title; }
    public boolean setTitle(String title) {
        if (title != null && title.length() > 32) return false;
        this.title = title;
        return true;
    }
    public void setAuthor(String author) { this.author = author; }
    public List<BaseComponent[]> getBookPages() { return pages.stream().map(p -> p.toArray(new BaseComponent[0])).toList(); }
    public BookMeta.Spigot spigot() {
        return new BookMeta.Spigot() {
            @Override public void addPage(BaseComponent[]... add) { for (BaseComponent[] p : add) pages.add(List.of(p)); }
        };
    }

    /** True when nothing is set, i.e. the item behaves as if it had no meta. */
    public boolean isEmpty() { return equals(new StandinItemMeta()); }

    @Override public StandinItemMeta clone() {
        try {
            StandinItemMeta m = (StandinItemMeta) super.clone();
            m.lore = lore == null ? null : new ArrayList<>(lore);
            m.enchants = new LinkedHashMap<>(enchants);
            m.data = data.copy();
            m.effects = new ArrayList<>(effects);
            m.pages = new ArrayList<>(pages);
            return m;
        } catch (CloneNotSupportedException e) { throw new Error(e); }
    }
    private List<Object> key() { return Arrays.asList(displayName, title, author, lore, customModelData, power, enchants, data, color, owner, effects, pages); }
    @Override public boolean equals(Object o) { return o instanceof StandinItemMeta m && m.key().equals(key()); }
    @Override public int hashCode() { return key().hashCode(); }
    @Override public String toString() { return "StandinItemMeta" + serialize(); }

    /**
     * Firework effects and book pages are not written, so they are lost on a trip through
     * serialize and deserialize, whereas Bukkit's serialized meta carries both.
     */
    public Map<String, Object> serialize() {
        Map<String, Object> m = new LinkedHashMap<>();
        if (displayName != null) m.put("display-name", displayName);
        if (lore != null) m.put("lore", new ArrayList<>(lore));
        if (customModelData != null) m.put("custom-model-data", customModelData);
        if (!enchants.isEmpty()) {
            Map<String, Object> e = new LinkedHashMap<>();
            enchants.forEach((k, v) -> e.put(k.getKey().toString(), v));
            m.put("enchants", e);
        }
        if (!data.isEmpty()) {
            Map<String, Object> d = new LinkedHashMap<>();
            data.raw().forEach((k, v) -> d.put(k.toString(), v));
            m.put("PublicBukkitValues", d);
        }
        if (color != null) m.put("color", color.asRGB());
        if (owner != null) m.put("skull-owner", owner.toString());
        if (power != null) m.put("power", power);
        if (title != null) m.put("title", title);
        if (author != null) m.put("author", author);
        return m;
    }

    public static StandinItemMeta deserialize(Map<String, Object> m) {
        StandinItemMeta r = new StandinItemMeta();
        r.displayName = (String) m.get("display-name");
        if (m.get("lore") instanceof List<?> l) r.lore = l.stream().map(String::valueOf).collect(java.util.stream.Collectors.toCollection(ArrayList::new));
        if (m.get("custom-model-data") instanceof Number n) r.customModelData = n.intValue();
        if (m.get("enchants") instanceof Map<?, ?> e) e.forEach((k, v) -> {
            Enchantment en = Enchantment.getByKey(key(k.toString()));
            if (en != null) r.enchants.put(en, ((Number) v).intValue());
        });
        if (m.get("PublicBukkitValues") instanceof Map<?, ?> d) d.forEach((k, v) -> r.data.raw().put(key(k.toString()), v));
        if (m.get("color") instanceof Number c) r.color = Color.fromRGB(c.intValue());
        if (m.get("skull-owner") != null) r.owner = UUID.fromString(m.get("skull-owner").toString());
        if (m.get("power") instanceof Number p) r.power = p.intValue();
        r.title = (String) m.get("title");
        r.author = (String) m.get("author");
        return r;
    }
    private static NamespacedKey key(String s) {
        int i = s.indexOf(':');
        return i < 0 ? NamespacedKey.minecraft(s) : new NamespacedKey(s.substring(0, i), s.substring(i + 1));
    }
}
