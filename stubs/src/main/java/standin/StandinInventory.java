// Stand-in inventory for the stand-in server: a chest-like array of slots (Bukkit.createInventory), with a title.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class StandinInventory implements Inventory {
    protected final InventoryHolder holder;
    protected final InventoryType type;
    protected final ItemStack[] items;
    protected final String title;
    protected final List<HumanEntity> viewers = new ArrayList<>();

    public StandinInventory(InventoryHolder holder, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("Size for custom inventory must be a multiple of 9 between 9 and 54 slots (got " + size + ")");
        this.holder = holder; this.type = InventoryType.CHEST; this.items = new ItemStack[size]; this.title = title == null ? "Chest" : title;
    }
    public StandinInventory(InventoryHolder holder, InventoryType type, String title) {
        this.holder = holder; this.type = type; this.items = new ItemStack[type.getDefaultSize()];
        this.title = title != null ? title : type == InventoryType.CHEST ? "Chest" : type == InventoryType.CRAFTING ? "Crafting" : "Inventory";
    }
    public StandinInventory(InventoryHolder holder, InventoryType type) { this(holder, type, null); }

    public String getTitle() { return title; }
    public int getSize() { return items.length; }
    public InventoryType getType() { return type; }
    public ItemStack getItem(int index) { return items[index]; }
    public void setItem(int index, ItemStack item) { items[index] = empty(item) ? null : item.clone(); }
    /** Slots addItem may fill: 0 until this. */
    protected int storageSize() { return items.length; }
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < add.length; i++) {
            ItemStack it = add[i];
            if (empty(it)) continue;
            int n = it.getAmount(), max = maxStack(it.getType());
            for (int s = 0; s < storageSize() && n > 0; s++)
                if (items[s] != null && items[s].isSimilar(it) && items[s].getAmount() < max) {
                    int k = Math.min(n, max - items[s].getAmount());
                    items[s].setAmount(items[s].getAmount() + k); n -= k;
                }
            for (int s = 0; s < storageSize() && n > 0; s++)
                if (items[s] == null) {
                    int k = Math.min(n, max);
                    items[s] = it.clone(); items[s].setAmount(k); n -= k;
                }
            if (n > 0) { ItemStack rest = it.clone(); rest.setAmount(n); left.put(i, rest); }
        }
        return left;
    }
    public ItemStack[] getContents() { return items.clone(); }
    public void setContents(ItemStack[] contents) {
        if (contents.length > items.length) throw new IllegalArgumentException("Invalid inventory size (" + contents.length + "); expected " + items.length + " or less");
        for (int i = 0; i < items.length; i++) setItem(i, i < contents.length ? contents[i] : null);
    }
    public boolean isEmpty() { return Arrays.stream(items).allMatch(StandinInventory::empty); }
    public void clear() { Arrays.fill(items, null); }
    public List<HumanEntity> getViewers() { return new ArrayList<>(viewers); }
    public InventoryHolder getHolder() { return holder; }
    public Iterator<ItemStack> iterator() { return Arrays.asList(items.clone()).iterator(); }

    static boolean empty(ItemStack i) { return i == null || StandinWorld.isAir(i.getType()) || i.getAmount() <= 0; }
    /**
     * Stack limits come from name patterns. A material that none of them matches, such as a bed or
     * a music disc, gets 64 here even though the game allows only 1.
     */
    static int maxStack(Material m) {
        String n = m.name();
        if (n.endsWith("_SWORD") || n.endsWith("_AXE") || n.endsWith("_PICKAXE") || n.endsWith("_SHOVEL") || n.endsWith("_HOE")
            || n.endsWith("_HELMET") || n.endsWith("_CHESTPLATE") || n.endsWith("_LEGGINGS") || n.endsWith("_BOOTS") || n.endsWith("_BOAT")
            || n.endsWith("POTION") || n.endsWith("_BUCKET") || n.matches("WRITABLE_BOOK|BOW|CROSSBOW|SHIELD|TRIDENT|FISHING_ROD|ELYTRA|SADDLE|TOTEM_OF_UNDYING|FLINT_AND_STEEL|SHEARS")) return 1;
        if (n.matches("WRITTEN_BOOK|SNOWBALL|EGG|ENDER_PEARL|BUCKET|HONEY_BOTTLE|ARMOR_STAND") || n.endsWith("_SIGN") || n.endsWith("_BANNER")) return 16;
        return 64;
    }
    /** `MATERIAL xN "name" [lore...]` for the `inv` verb. */
    static String describe(ItemStack i) {
        if (empty(i)) return "empty";
        StringBuilder b = new StringBuilder(i.getType() + " x" + i.getAmount());
        if (i.hasItemMeta() && i.getItemMeta() instanceof StandinItemMeta m) {
            if (m.hasDisplayName()) b.append(" \"").append(org.bukkit.ChatColor.stripColor(m.getDisplayName())).append('"');
            if (m.hasLore()) b.append(" [").append(String.join(" | ", m.getLore().stream().map(org.bukkit.ChatColor::stripColor).toList())).append(']');
        }
        return b.toString();
    }
}
