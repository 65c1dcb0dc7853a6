// Stand-in server: console verbs for blocks and worlds (setblock, fill, sign, block, world, break, place).
package standin;

import java.util.Arrays;
import java.util.Locale;
import org.bukkit.Material;
import org.bukkit.block.sign.Side;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;

public final class WorldVerbs {
    private WorldVerbs() {}

    static void need(String[] a, int n, String usage) { if (a.length < n) throw new IllegalArgumentException("usage: " + usage); }
    /**
     * Only plain numbers are read, floored to a whole block, so the relative coordinates with
     * tilde or caret that Minecraft commands accept fail here as not a number.
     */
    static int i(String s) {
        try { return (int) Math.floor(Double.parseDouble(s)); } catch (NumberFormatException e) { throw new IllegalArgumentException("not a number: " + s); }
    }
    /** A material name or block data string (`snow_block`, `minecraft:oak_sign[rotation=4]`). */
    static StandinBlockData data(String s) {
        try { return StandinBlockData.parse(s); } catch (IllegalArgumentException e) { throw new IllegalArgumentException("unknown block " + s); }
    }
    static StandinWorld world(StandinServer s, String[] a, int at) { return s.world(a.length > at ? a[at] : "world"); }
    static String at(StandinBlock b) { return b.getWorld().getName() + " " + b.getX() + " " + b.getY() + " " + b.getZ(); }

    public static void register(Console c) {
        StandinServer s = c.server;
        c.register("setblock", a -> {
            need(a, 4, "setblock <x> <y> <z> <MATERIAL> [world]");
            StandinBlock b = world(s, a, 4).getBlockAt(i(a[0]), i(a[1]), i(a[2]));
            b.setBlockData(data(a[3]));
            s.out("block " + at(b) + " is " + b.getBlockData().getAsString());
        });
        c.register("fill", a -> {
            need(a, 7, "fill <x1> <y1> <z1> <x2> <y2> <z2> <MATERIAL> [world]");
            StandinWorld w = world(s, a, 7);
            StandinBlockData d = data(a[6]);
            int x1 = i(a[0]), y1 = i(a[1]), z1 = i(a[2]), x2 = i(a[3]), y2 = i(a[4]), z2 = i(a[5]);
            long n = (long) (Math.abs(x2 - x1) + 1) * (Math.abs(y2 - y1) + 1) * (Math.abs(z2 - z1) + 1);
            if (n > 1_000_000) throw new IllegalArgumentException("too many blocks: " + n);
            for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++)
                for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++)
                    for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) w.set(x, y, z, d);
            s.out("filled " + n + " blocks with " + d.getAsString() + " in " + w.getName());
        });
        c.register("sign", a -> {
            need(a, 4, "sign <x> <y> <z> <front|back> <l1>|<l2>|<l3>|<l4>");
            StandinBlock b = s.world("world").getBlockAt(i(a[0]), i(a[1]), i(a[2]));
            Side side = switch (a[3].toLowerCase(Locale.ROOT)) {
                case "front" -> Side.FRONT;
                case "back" -> Side.BACK;
                default -> throw new IllegalArgumentException("side must be front or back");
            };
            if (!b.isSign()) b.setType(Material.OAK_SIGN);
            String[] l = c.rest(5).split("\\|", -1);
            if (l.length > 4) throw new IllegalArgumentException("a sign has 4 lines");
            for (int k = 0; k < 4; k++) b.setLine(side, k, k < l.length ? l[k] : "");
            s.out("sign " + at(b) + " " + side.name().toLowerCase(Locale.ROOT) + ": " + String.join(" | ", b.lines(side)));
        });
        c.register("block", a -> {
            need(a, 3, "block <x> <y> <z> [world]");
            StandinBlock b = world(s, a, 3).getBlockAt(i(a[0]), i(a[1]), i(a[2]));
            String line = "block " + at(b) + ": " + b.getType() + " " + b.getBlockData().getAsString();
            if (b.isSign()) line += " front: " + String.join(" | ", b.lines(Side.FRONT)) + " back: " + String.join(" | ", b.lines(Side.BACK));
            s.out(line);
        });
        c.register("world", a -> {
            need(a, 1, "world <name>");
            if (s.worlds.containsKey(a[0])) s.out("world " + a[0] + " exists (" + s.worlds.get(a[0]).blockCount() + " blocks)");
            else { s.worlds.put(a[0], new StandinWorld(a[0])); s.out("created world " + a[0]); }
        });
        c.register("break", a -> {
            need(a, 4, "break <player> <x> <y> <z>");
            StandinPlayer p = s.player(a[0]);
            StandinBlock b = ((StandinWorld) p.getWorld()).getBlockAt(i(a[1]), i(a[2]), i(a[3]));
            BlockBreakEvent e = new BlockBreakEvent(b, p);
            s.pluginManager.callEvent(e);
            if (e.isCancelled()) s.out("break " + at(b) + " cancelled (" + b.getType() + " stays)");
            else { Material was = b.getType(); b.setType(Material.AIR); s.out(p.getName() + " broke " + was + " at " + at(b)); }
        });
        c.register("place", a -> {
            need(a, 5, "place <player> <x> <y> <z> <MATERIAL>");
            StandinPlayer p = s.player(a[0]);
            StandinBlock b = ((StandinWorld) p.getWorld()).getBlockAt(i(a[1]), i(a[2]), i(a[3]));
            StandinBlockData before = b.getBlockData(), d = data(a[4]);
            b.setBlockData(d);
            BlockPlaceEvent e = new BlockPlaceEvent(b, p);
            s.pluginManager.callEvent(e);
            if (e.isCancelled()) { b.setBlockData(before); s.out("place " + at(b) + " cancelled (" + before.getMaterial() + " stays)"); }
            else s.out(p.getName() + " placed " + d.getMaterial() + " at " + at(b));
        });
    }
}
