// Stand-in player inventory for the stand-in server: 36 slots (0-8 hotbar), armour 36-39 (boots..helmet), offhand 40, held slot.
package standin;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.Material;

/**
 * Maps a player inventory onto the parent inventory's contents by fixed indices: storage 0-35 with
 * the hotbar at 0-8, armour 36-39 from boots up to helmet, and offhand at 40. The main hand is the
 * hotbar slot picked by the held index.
 */
public class StandinPlayerInventory extends StandinInventory implements PlayerInventory {
    public static final int BOOTS = 36, LEGGINGS = 37, CHESTPLATE = 38, HELMET = 39, OFFHAND = 40;
    private int held;
    public StandinPlayerInventory(StandinPlayer owner) { super(owner, InventoryType.PLAYER, "Inventory"); viewers.add(owner); }

    @Override protected int storageSize() { return 36; }
    @Override public StandinPlayer getHolder() { return (StandinPlayer) holder; }
    public int getHeldItemSlot() { return held; }
    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        held = slot;
    }
    private ItemStack orAir(ItemStack i) { return i == null ? new ItemStack(Material.AIR, 0) : i; }
    public ItemStack getItemInMainHand() { return orAir(getItem(held)); }
    public void setItemInMainHand(ItemStack item) { setItem(held, item); }
    @Deprecated public ItemStack getItemInHand() { return getItemInMainHand(); }
    @Deprecated public void setItemInHand(ItemStack item) { setItemInMainHand(item); }
    public ItemStack getItemInOffHand() { return orAir(getItem(OFFHAND)); }
    public void setItemInOffHand(ItemStack item) { setItem(OFFHAND, item); }
    public ItemStack getHelmet() { return getItem(HELMET); }
    public void setHelmet(ItemStack item) { setItem(HELMET, item); }
    public ItemStack getChestplate() { return getItem(CHESTPLATE); }
    public void setChestplate(ItemStack item) { setItem(CHESTPLATE, item); }
    public ItemStack getLeggings() { return getItem(LEGGINGS); }
    public void setLeggings(ItemStack item) { setItem(LEGGINGS, item); }
    public ItemStack getBoots() { return getItem(BOOTS); }
    public void setBoots(ItemStack item) { setItem(BOOTS, item); }
    static String slotName(int s) {
        return switch (s) { case BOOTS -> "boots"; case LEGGINGS -> "leggings"; case CHESTPLATE -> "chestplate"; case HELMET -> "helmet"; case OFFHAND -> "offhand"; default -> String.valueOf(s); };
    }
}
