// Stand-in inventory view for the stand-in server: an open top inventory over the player's own, with its title.
package standin;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class StandinInventoryView implements InventoryView {
    private final Inventory top;
    private final StandinPlayer player;
    private final String title;
    public StandinInventoryView(Inventory top, StandinPlayer player, String title) { this.top = top; this.player = player; this.title = title; }
    public Inventory getTopInventory() { return top; }
    public Inventory getBottomInventory() { return player.getInventory(); }
    public HumanEntity getPlayer() { return player; }
    public String getTitle() { return title; }
    private boolean crafting() { return top.getType() == InventoryType.CRAFTING; }
    /** The inventory a raw slot is in: top below its size, then player slots 9-35, then the hotbar 0-8
     *  (own crafting view: 0-4 crafting, 5-8 helmet..boots, 9-35, 36-44 hotbar, 45 offhand). */
    public Inventory inventoryOf(int raw) { return raw < (crafting() ? 5 : top.getSize()) ? top : getBottomInventory(); }
    public int localSlot(int raw) {
        if (crafting()) {
            if (raw < 0 || raw > 45) throw new IllegalArgumentException("slot " + raw + " is outside the view (0..45)");
            return raw < 5 ? raw : raw < 9 ? 44 - raw : raw < 36 ? raw : raw < 45 ? raw - 36 : StandinPlayerInventory.OFFHAND;
        }
        if (raw < top.getSize() && raw >= 0) return raw;
        int s = raw - top.getSize();
        if (s < 0 || s > 35) throw new IllegalArgumentException("slot " + raw + " is outside the view (0.." + (top.getSize() + 35) + ")");
        return s < 27 ? s + 9 : s - 27;
    }
    /** The raw slot showing a player-inventory slot (-1 when the view does not show it). */
    public int rawSlot(int local) {
        if (crafting()) return local < 9 ? local + 36 : local < 36 ? local : local < 40 ? 44 - local : local == 40 ? 45 : -1;
        return local < 9 ? top.getSize() + 27 + local : local < 36 ? top.getSize() + local - 9 : -1;
    }
}
