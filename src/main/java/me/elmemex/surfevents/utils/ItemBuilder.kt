/*
 * Fluent builder where name() and lore() change one ItemMeta taken from the item factory for the
 * material, turning '&' colour codes into real ones, and build() puts that meta on a new
 * ItemStack.
 */
package me.elmemex.surfevents.utils

import org.bukkit.Bukkit
import org.bukkit.ChatColor
import org.bukkit.Material
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.meta.ItemMeta

class ItemBuilder(private val material: Material) {
    /**
     * The !! throws if the factory gives no meta for this material.
     */
    private val meta: ItemMeta = Bukkit.getItemFactory().getItemMeta(material)!!
    private var durability: Short = 0

    fun name(name: String): ItemBuilder {
        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name))
        return this
    }

    fun lore(vararg lines: String): ItemBuilder {
        // Each call replaces any lore set before.
        meta.lore = lines.map { ChatColor.translateAlternateColorCodes('&', it) }
        return this
    }

    fun build(): ItemStack {
        val item = ItemStack(material)
        item.itemMeta = meta
        item.durability = durability
        return item
    }
}
