// Stand-in for the Bukkit API (no registry serves it): only the members SurfEvents calls.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.inventory.meta.ItemMeta;
import standin.StandinItemMeta;

public class ItemStack implements Cloneable, ConfigurationSerializable {
    private Material type;
    private int amount;
    private short durability;
    private StandinItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }
    public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }

    public Material getType() { return type; }
    public void setType(Material type) { this.type = type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    @Deprecated public short getDurability() { return durability; }
    @Deprecated public void setDurability(short durability) { this.durability = durability; }

    /** A copy of this item's meta (a fresh one when it has none); null for air. */
    public ItemMeta getItemMeta() { return meta != null ? meta.clone() : StandinItemMeta.forMaterial(type); }
    public boolean hasItemMeta() { return meta != null && !meta.isEmpty(); }
    /**
     * Always returns true and casts the meta to this stub's own meta class; Bukkit instead
     * converts the meta to suit the item's material and returns false when it cannot apply it.
     */
    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? null : ((StandinItemMeta) itemMeta).clone();
        return true;
    }

    public boolean isSimilar(ItemStack o) {
        if (o == this) return true;
        return o != null && o.type == type && o.durability == durability && Objects.equals(o.usedMeta(), usedMeta());
    }
    private StandinItemMeta usedMeta() { return hasItemMeta() ? meta : null; }
    @Override public boolean equals(Object o) { return o instanceof ItemStack i && i.amount == amount && isSimilar(i); }
    @Override public int hashCode() { return Objects.hash(type, amount, durability, usedMeta()); }
    @Override public ItemStack clone() {
        try {
            ItemStack i = (ItemStack) super.clone();
            if (meta != null) i.meta = meta.clone();
            return i;
        } catch (CloneNotSupportedException e) { throw new Error(e); }
    }
    @Override public String toString() { return "ItemStack{" + type + " x " + amount + (hasItemMeta() ? ", " + meta : "") + "}"; }

    public Map<String, Object> serialize() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("type", type.name());
        if (amount != 1) m.put("amount", amount);
        if (durability != 0) m.put("damage", durability);
        if (hasItemMeta()) m.put("meta", meta.serialize());
        return m;
    }

    @SuppressWarnings("unchecked")
    public static ItemStack deserialize(Map<String, Object> m) {
        ItemStack i = new ItemStack(Material.valueOf(m.get("type").toString()), m.get("amount") instanceof Number n ? n.intValue() : 1);
        if (m.get("damage") instanceof Number d) i.durability = d.shortValue();
        Object meta = m.get("meta");
        if (meta instanceof ItemMeta im) i.setItemMeta(im);
        else if (meta instanceof Map<?, ?> mm) i.meta = StandinItemMeta.deserialize((Map<String, Object>) mm);
        return i;
    }
}
