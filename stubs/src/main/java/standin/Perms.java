// Stand-in server: permission checks (op has all; per-player overrides; plugin.yml defaults true/op/false/not op).
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Perms {
    private Perms() {}
    /** Node (lower case) -> default from plugin.yml permissions. */
    public static final Map<String, String> defaults = new ConcurrentHashMap<>();

    public static boolean has(StandinPlayer p, String node) {
        if (node == null || node.isEmpty()) return true;
        Boolean set = lookup(p.perms, node.toLowerCase());
        if (set != null) return set;
        String d = defaults.get(node.toLowerCase());
        if (d == null) return p.op;
        // Bukkit also reads notoperator, !admin and notadmin as not op; here those fall to op.
        return switch (d.toLowerCase()) {
            case "true" -> true;
            case "false" -> false;
            case "!op", "not op", "notop" -> !p.op;
            default -> p.op;
        };
    }

    public static boolean isSet(StandinPlayer p, String node) { return lookup(p.perms, node.toLowerCase()) != null; }

    /** An explicit node, else the nearest `a.b.*` wildcard, else `*`. */
    private static Boolean lookup(Map<String, Boolean> perms, String node) {
        if (perms == null || perms.isEmpty()) return null;
        for (Map.Entry<String, Boolean> e : perms.entrySet()) if (e.getKey().equalsIgnoreCase(node)) return e.getValue();
        for (String n = node; n.contains("."); ) {
            n = n.substring(0, n.lastIndexOf('.'));
            Boolean b = perms.get(n + ".*");
            if (b != null) return b;
        }
        return perms.get("*");
    }
}
