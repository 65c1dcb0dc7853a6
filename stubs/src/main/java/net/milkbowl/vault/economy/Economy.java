// Stand-in for Vault's Economy service (no registry serves it): only the members SurfEvents calls.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {
    EconomyResponse depositPlayer(OfflinePlayer player, double amount);
    double getBalance(OfflinePlayer player);
}
