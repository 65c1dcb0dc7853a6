// Stand-in server: console verbs that act as a player (move, items, inventories, fights, vehicles) and show a player's state.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import me.neznamy.tab.api.TabAPI;
import me.neznamy.tab.api.TabPlayer;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.*;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.*;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.*;
import org.bukkit.event.vehicle.VehicleExitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.scoreboard.Scoreboard;

public final class PlayerVerbs {
    private PlayerVerbs() {}
    private static StandinServer s() { return StandinServer.get(); }
    private static void out(String line) { s().out(line); }
    private static StandinPlayer p(String name) { return s().player(name); }
    private static <E extends Event> E call(E e) { Bukkit.getPluginManager().callEvent(e); return e; }
    private static boolean cancelled(Event e) { return e instanceof Cancellable c && c.isCancelled(); }
    private static String state(Event e) { return cancelled(e) ? "cancelled" : "not cancelled"; }
    private static void need(String[] a, int n, String usage) { if (a.length < n) throw new IllegalArgumentException("usage: " + usage); }
    private static String f(double d) { return String.format(Locale.ROOT, "%.2f", d); }
    private static String loc(Location l) { return l.getWorld().getName() + " " + f(l.getX()) + " " + f(l.getY()) + " " + f(l.getZ()); }
    private static String xyz(Block b) { Location l = b.getLocation(); return l.getBlockX() + " " + l.getBlockY() + " " + l.getBlockZ(); }
    private static Material material(String n) {
        Material m = Material.matchMaterial(n);
        if (m == null) throw new IllegalArgumentException("no material " + n);
        return m;
    }
    private static double coord(String a, double base) {
        return a.startsWith("~") ? base + (a.length() > 1 ? Double.parseDouble(a.substring(1)) : 0) : Double.parseDouble(a);
    }
    private static boolean isNumber(String a) { try { coord(a, 0); return true; } catch (NumberFormatException e) { return false; } }

    /** An entity by id (`12` or `#12`) or an online player by name. */
    static Entity entity(String ref) {
        String id = ref.startsWith("#") ? ref.substring(1) : ref;
        if (id.matches("\\d+")) {
            int n = Integer.parseInt(id);
            for (Entity e : allEntities()) if (e.getEntityId() == n) return e;
            if (ref.startsWith("#")) throw new IllegalArgumentException("no entity #" + n);
        }
        return p(ref);
    }
    static List<Entity> allEntities() {
        List<Entity> all = new ArrayList<>(s().players.values());
        for (StandinWorld w : s().worlds.values()) all.addAll(w.entities);
        return all;
    }
    private static ItemStack held(StandinPlayer p) {
        ItemStack i = p.getInventory().getItemInMainHand();
        return StandinInventory.empty(i) ? null : i;
    }

    /** Fires the damage event unless the victim cannot be hurt; applies it unless cancelled. */
    private static void hurt(EntityDamageEvent e, String what) {
        Entity v = e.getEntity();
        boolean immune = e.getCause() != DamageCause.VOID && (v instanceof StandinEntity se && se.isInvulnerable()
            || v instanceof Player pl && (pl.getGameMode() == GameMode.CREATIVE || pl.getGameMode() == GameMode.SPECTATOR));
        if (immune) { out(what + ": " + v.getName() + " cannot be hurt"); return; }
        call(e);
        if (e.isCancelled()) { out(what + ": cancelled"); return; }
        if (v instanceof StandinLiving l) {
            l.changeHealth(-e.getFinalDamage());
            out(what + ": " + f(e.getFinalDamage()) + " damage, " + v.getName() + " health " + f(l.getHealth()) + "/" + f(l.getMaxHealth()));
        } else out(what + ": not cancelled");
    }

    public static void register(Console c) {
        c.register("tp", a -> {
            need(a, 4, "tp <player> <x> <y> <z> [world] [yaw pitch]");
            StandinPlayer p = p(a[0]);
            Location from = p.getLocation();
            int i = 4;
            World w = a.length > i && !isNumber(a[i]) ? s().world(a[i++]) : from.getWorld();
            float yaw = a.length > i + 1 ? Float.parseFloat(a[i]) : from.getYaw(), pitch = a.length > i + 1 ? Float.parseFloat(a[i + 1]) : from.getPitch();
            Location to = new Location(w, coord(a[1], from.getX()), coord(a[2], from.getY()), coord(a[3], from.getZ()), yaw, pitch);
            // Only a PlayerMoveEvent is fired, while a real server teleport fires
            // PlayerTeleportEvent, its subclass, so listeners registered only for teleports see
            // nothing here.
            PlayerMoveEvent e = call(new PlayerMoveEvent(p, from.clone(), to));
            if (e.isCancelled() || e.getTo() == null) { out("tp " + p.getName() + ": move cancelled, at " + loc(p.getLocation())); return; }
            if (p.getVehicle() instanceof StandinEntity v) v.setLocation(e.getTo()); else p.setLocation(e.getTo());
            out("tp " + p.getName() + ": at " + loc(p.getLocation()));
        });
        c.register("give", a -> {
            need(a, 2, "give <player> <MATERIAL> [amount]");
            StandinPlayer p = p(a[0]);
            ItemStack it = new ItemStack(material(a[1]), a.length > 2 ? Integer.parseInt(a[2]) : 1);
            Map<Integer, ItemStack> left = p.getInventory().addItem(it);
            out("gave " + p.getName() + " " + it.getAmount() + " " + it.getType() + (left.isEmpty() ? "" : " (" + left.get(0).getAmount() + " did not fit)"));
        });
        c.register("hold", a -> {
            need(a, 2, "hold <player> <slot 0-8>");
            StandinPlayer p = p(a[0]);
            p.getInventory().setHeldItemSlot(Integer.parseInt(a[1]));
            out(p.getName() + " holds slot " + a[1] + ": " + StandinInventory.describe(p.getInventory().getItemInMainHand()));
        });
        c.register("inv", a -> {
            need(a, 1, "inv <player>");
            StandinPlayer p = p(a[0]);
            StandinInventoryView v = p.getOpenInventory();
            if (p.hasOpenInventory()) {
                Inventory top = v.getTopInventory();
                out("open: \"" + v.getTitle() + "\" (" + top.getSize() + " slots)");
                for (int i = 0; i < top.getSize(); i++) if (!StandinInventory.empty(top.getItem(i))) out("  " + i + ": " + StandinInventory.describe(top.getItem(i)));
            } else out("open: nothing");
            StandinPlayerInventory inv = p.getInventory();
            out("inventory of " + p.getName() + " (held slot " + inv.getHeldItemSlot() + ", view slots in brackets):");
            for (int i = 0; i < inv.getSize(); i++) {
                if (StandinInventory.empty(inv.getItem(i))) continue;
                int raw = v.rawSlot(i);
                out("  " + StandinPlayerInventory.slotName(i) + ": " + StandinInventory.describe(inv.getItem(i)) + (raw < 0 ? "" : " [" + raw + "]"));
            }
        });
        c.register("click", a -> {
            need(a, 2, "click <player> <slot> [left|right|shift|shift-right|middle|drop]");
            StandinPlayer p = p(a[0]);
            int raw = Integer.parseInt(a[1]);
            ClickType t = switch (a.length > 2 ? a[2].toLowerCase(Locale.ROOT) : "left") {
                case "left" -> ClickType.LEFT; case "right" -> ClickType.RIGHT; case "shift", "shift-left" -> ClickType.SHIFT_LEFT;
                case "shift-right" -> ClickType.SHIFT_RIGHT; case "middle" -> ClickType.MIDDLE; case "drop" -> ClickType.DROP;
                default -> throw new IllegalArgumentException("click type is left, right, shift, shift-right, middle or drop");
            };
            StandinInventoryView v = p.getOpenInventory();
            Inventory inv = v.inventoryOf(raw);
            int slot = v.localSlot(raw);
            ItemStack cur = inv.getItem(slot);
            InventoryClickEvent e = call(new InventoryClickEvent(v, p, inv, slot, t, cur));
            out("click " + p.getName() + " \"" + v.getTitle() + "\" slot " + raw + " " + t + " (" + StandinInventory.describe(cur) + "): " + state(e));
        });
        c.register("close", a -> {
            need(a, 1, "close <player>");
            StandinPlayer p = p(a[0]);
            boolean open = p.hasOpenInventory();
            p.closeInventory();
            out(open ? "closed " + p.getName() + "'s inventory" : p.getName() + " had no inventory open");
        });
        c.register("interact", a -> {
            need(a, 2, "interact <player> <left|right> [<x> <y> <z>]");
            StandinPlayer p = p(a[0]);
            boolean left = a[1].equalsIgnoreCase("left");
            if (!left && !a[1].equalsIgnoreCase("right")) throw new IllegalArgumentException("interact needs left or right");
            Block b = null;
            if (a.length >= 5) { Location l = p.getLocation(); b = l.getWorld().getBlockAt((int) Math.floor(coord(a[2], l.getX())), (int) Math.floor(coord(a[3], l.getY())), (int) Math.floor(coord(a[4], l.getZ()))); }
            Action act = b == null ? (left ? Action.LEFT_CLICK_AIR : Action.RIGHT_CLICK_AIR) : (left ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK);
            ItemStack it = held(p);
            // This fires even for a right click in air with an empty hand, which the Minecraft
            // client does not send, so a real server never raises this event in that case.
            PlayerInteractEvent e = call(new PlayerInteractEvent(p, act, it, b));
            out("interact " + p.getName() + " " + act + (b == null ? "" : " " + b.getType() + " at " + xyz(b))
                + " with " + StandinInventory.describe(it) + ": " + state(e));
        });
        c.register("interact-entity", a -> {
            need(a, 2, "interact-entity <player> <entity-id>");
            StandinPlayer p = p(a[0]);
            Entity t = entity(a[1]);
            out("interact-entity " + p.getName() + " -> " + t.getName() + " #" + t.getEntityId() + ": " + state(call(new PlayerInteractEntityEvent(p, t))));
        });
        c.register("drop", a -> {
            need(a, 1, "drop <player>");
            StandinPlayer p = p(a[0]);
            ItemStack it = held(p);
            if (it == null) { out(p.getName() + " has nothing to drop"); return; }
            // This is fired before any item entity exists and carries no item, while Bukkit's
            // event carries the already spawned Item, which the server removes when the event is
            // cancelled.
            PlayerDropItemEvent e = call(new PlayerDropItemEvent(p));
            if (!e.isCancelled()) {
                ItemStack one = it.clone(); one.setAmount(1);
                it.setAmount(it.getAmount() - 1);
                if (it.getAmount() <= 0) p.getInventory().setItemInMainHand(null);
                Entity item = StandinEntities.dropItem(p.getLocation(), one);
                out("drop " + p.getName() + ": " + one.getType() + " on the ground as #" + item.getEntityId());
            } else out("drop " + p.getName() + ": cancelled");
        });
        c.register("swap", a -> {
            need(a, 1, "swap <player>");
            StandinPlayer p = p(a[0]);
            // Bukkit's event carries the main and offhand items for listeners to replace, but this
            // one has none, and the swap below always uses the inventory's own items.
            PlayerSwapHandItemsEvent e = call(new PlayerSwapHandItemsEvent(p));
            if (!e.isCancelled()) {
                StandinPlayerInventory inv = p.getInventory();
                ItemStack main = inv.getItem(inv.getHeldItemSlot()), off = inv.getItem(StandinPlayerInventory.OFFHAND);
                inv.setItemInMainHand(off); inv.setItemInOffHand(main);
            }
            out("swap " + p.getName() + ": " + state(e) + "; main hand " + StandinInventory.describe(p.getInventory().getItemInMainHand())
                + ", offhand " + StandinInventory.describe(p.getInventory().getItemInOffHand()));
        });
        c.register("pickup", a -> {
            need(a, 2, "pickup <player> <MATERIAL> [amount]");
            StandinPlayer p = p(a[0]);
            StandinEntities.ItemEntity item = StandinEntities.dropItem(p.getLocation(), new ItemStack(material(a[1]), a.length > 2 ? Integer.parseInt(a[2]) : 1));
            EntityPickupItemEvent e = call(new EntityPickupItemEvent(p, item));
            if (!e.isCancelled() && item.isValid()) {
                Map<Integer, ItemStack> left = p.getInventory().addItem(item.getItemStack());
                if (left.isEmpty()) item.remove(); else item.setItemStack(left.get(0));
            }
            out("pickup " + p.getName() + " " + a[1].toUpperCase(Locale.ROOT) + ": " + state(e) + (item.isValid() ? "; item #" + item.getEntityId() + " stays on the ground" : ""));
        });
        c.register("attack", a -> {
            need(a, 2, "attack <attacker> <victim> [damage]");
            StandinPlayer p = p(a[0]);
            Entity v = entity(a[1]);
            double d = a.length > 2 ? Double.parseDouble(a[2]) : 1.0;
            hurt(new EntityDamageByEntityEvent(p, v, DamageCause.ENTITY_ATTACK, d), "attack " + p.getName() + " -> " + v.getName());
        });
        c.register("damage", a -> {
            need(a, 3, "damage <player> <CAUSE> <amount>");
            StandinPlayer p = p(a[0]);
            DamageCause cause = DamageCause.valueOf(a[1].toUpperCase(Locale.ROOT));
            hurt(new EntityDamageEvent(p, cause, Double.parseDouble(a[2])), "damage " + p.getName() + " " + cause);
        });
        c.register("hunger", a -> {
            need(a, 2, "hunger <player> <level>");
            StandinPlayer p = p(a[0]);
            FoodLevelChangeEvent e = call(new FoodLevelChangeEvent(p, Integer.parseInt(a[1])));
            if (!e.isCancelled()) p.setFoodLevel(e.getFoodLevel());
            out("hunger " + p.getName() + ": " + state(e) + ", food " + p.getFoodLevel());
        });
        c.register("heal", a -> {
            need(a, 2, "heal <player> <amount> [REGEN|SATIATED|EATING|MAGIC|MAGIC_REGEN|CUSTOM]");
            StandinPlayer p = p(a[0]);
            var reason = a.length > 2 ? EntityRegainHealthEvent.RegainReason.valueOf(a[2].toUpperCase(Locale.ROOT)) : EntityRegainHealthEvent.RegainReason.REGEN;
            EntityRegainHealthEvent e = call(new EntityRegainHealthEvent(p, Double.parseDouble(a[1]), reason));
            if (!e.isCancelled()) p.changeHealth(e.getAmount());
            out("heal " + p.getName() + " " + reason + ": " + state(e) + ", health " + f(p.getHealth()) + "/" + f(p.getMaxHealth()));
        });
        c.register("hit", a -> {
            need(a, 2, "hit <player> <target-player | x y z>");
            StandinPlayer p = p(a[0]);
            Projectile pr = p.lastProjectile;
            if (pr == null || !((StandinEntity) pr).isValid()) {
                ItemStack h = held(p);
                if (h == null || (h.getType() != Material.BOW && h.getType() != Material.CROSSBOW))
                    throw new IllegalArgumentException(p.getName() + " has no projectile in flight and holds no bow");
                pr = p.launchProjectile(Arrow.class);
            }
            p.lastProjectile = null;
            StandinEntity proj = (StandinEntity) pr;
            if (a.length >= 4) {
                Location l = p.getLocation();
                Block b = l.getWorld().getBlockAt((int) Math.floor(coord(a[1], l.getX())), (int) Math.floor(coord(a[2], l.getY())), (int) Math.floor(coord(a[3], l.getZ())));
                proj.setLocation(b.getLocation().add(0.5, 0.5, 0.5));
                ProjectileHitEvent e = call(new ProjectileHitEvent(pr, null, b));
                out("hit " + pr.getType() + " #" + pr.getEntityId() + " from " + p.getName() + " -> " + b.getType() + " at " + xyz(b) + ": " + state(e));
                if (!e.isCancelled() && !(pr instanceof AbstractArrow)) pr.remove();
                return;
            }
            Entity t = entity(a[1]);
            proj.setLocation(t.getLocation());
            ProjectileHitEvent e = call(new ProjectileHitEvent(pr, t, null));
            out("hit " + pr.getType() + " #" + pr.getEntityId() + " from " + p.getName() + " -> " + t.getName() + ": " + state(e));
            if (e.isCancelled()) return;
            // Every arrow deals a fixed 6 and other projectiles deal 0, while in Minecraft arrow
            // damage depends on the arrow's speed and the bow's enchantments.
            if (t instanceof LivingEntity)
                hurt(new EntityDamageByEntityEvent(pr, t, DamageCause.PROJECTILE, pr instanceof AbstractArrow ? 6.0 : 0.0), "damage " + t.getName() + " by " + pr.getType());
            pr.remove();
        });
        c.register("dismount", a -> {
            need(a, 1, "dismount <player>");
            StandinPlayer p = p(a[0]);
            Entity v = p.getVehicle();
            if (v == null) { out(p.getName() + " is not in a vehicle"); return; }
            // Only VehicleExitEvent is fired, and only for Vehicle entities, while Spigot also
            // fires an EntityDismountEvent for every dismount, which listeners here never get.
            if (v instanceof Vehicle vh) {
                VehicleExitEvent e = call(new VehicleExitEvent(vh, p));
                if (e.isCancelled()) { out("dismount " + p.getName() + " from " + v.getName() + " #" + v.getEntityId() + ": cancelled"); return; }
            }
            p.leaveVehicle();
            out("dismount " + p.getName() + " from " + v.getName() + " #" + v.getEntityId() + ": done");
        });
        c.register("entities", a -> {
            List<Entity> all = allEntities();
            if (all.isEmpty()) out("entities: none");
            for (Entity e : all) out(((StandinEntity) e).describe());
        });
        c.register("status", a -> {
            need(a, 1, "status <player>");
            status(p(a[0]));
        });
    }

    static void status(StandinPlayer p) {
        Location l = p.getLocation();
        out("status " + p.getName() + (p.op ? " (op)" : "") + ":");
        out("  location: " + loc(l) + " yaw " + f(l.getYaw()) + " pitch " + f(l.getPitch()));
        out("  game mode: " + p.getGameMode() + (p.isInvulnerable() ? ", invulnerable" : ""));
        out("  health: " + f(p.getHealth()) + "/" + f(p.getMaxHealth()) + (p.getHealth() <= 0 ? " (dead)" : "") + ", food: " + p.getFoodLevel()
            + (p.getFireTicks() > 0 ? ", fire ticks: " + p.getFireTicks() : ""));
        out("  level: " + p.getLevel() + ", exp: " + f(p.getExp()));
        List<String> fx = new ArrayList<>();
        for (PotionEffect e : p.getActivePotionEffects()) fx.add(e.getType().getKey().getKey().toUpperCase(Locale.ROOT) + " " + (e.getAmplifier() + 1) + " (" + e.getDuration() + " ticks)");
        out("  effects: " + (fx.isEmpty() ? "none" : String.join(", ", fx)));
        out("  flight: " + (p.getAllowFlight() ? "allowed" : "not allowed") + (p.isFlying() ? ", flying" : ""));
        out("  held: slot " + p.getInventory().getHeldItemSlot() + " " + StandinInventory.describe(p.getInventory().getItemInMainHand()));
        out("  open inventory: " + (p.hasOpenInventory() ? "\"" + p.getOpenInventory().getTitle() + "\"" : "none"));
        Entity v = p.getVehicle();
        out("  vehicle: " + (v == null ? "none" : v.getType() + " #" + v.getEntityId()));
        Scoreboard sb = p.getScoreboard();
        String side = sb instanceof StandinScoreboard ss ? ss.sidebar() : null;
        out("  " + (side == null ? "sidebar: none" : side));
        List<String> bars = new ArrayList<>();
        for (StandinBossBar b : StandinBossBar.of(s(), p)) bars.add(b.getTitle() + " (" + f(b.getProgress()) + ")");
        out("  boss bars: " + (bars.isEmpty() ? "none" : String.join(", ", bars)));
        TabAPI tab = TabAPI.getInstance();
        TabPlayer tp = tab == null ? null : tab.getPlayer(p.getUniqueId());
        if (tp != null) {
            String prefix = StandinPlugins.tabPrefix(p.getUniqueId());
            out("  TAB prefix: " + (prefix == null ? "none" : "\"" + prefix.replace('\u00a7', '&') + "\"")
                + (tab.getScoreboardManager() != null ? ", TAB scoreboard " + (tab.getScoreboardManager().hasScoreboardVisible(tp) ? "visible" : "hidden") : ""));
        }
        Double bal = StandinPlugins.balance(p.getUniqueId());
        if (bal != null) out("  balance: " + f(bal));
    }
}
