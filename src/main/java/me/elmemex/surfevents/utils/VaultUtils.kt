/*
 * Connects to Vault's economy service when the plugin's vault flag is set, stores the registered
 * provider on the plugin instance and reports whether one was found.
 */
package me.elmemex.surfevents.utils

import me.elmemex.surfevents.SurfEvents

import net.milkbowl.vault.economy.Economy

import org.bukkit.Bukkit

class VaultUtils {

    fun setupEconomy(): Boolean {
        if (!SurfEvents.instance.vault) return false
        val rsp = Bukkit.getServer().servicesManager.getRegistration(
            Economy::class.java
        )?: return false
        SurfEvents.instance.econ = rsp.provider
        return SurfEvents.instance.econ != null
    }

}
