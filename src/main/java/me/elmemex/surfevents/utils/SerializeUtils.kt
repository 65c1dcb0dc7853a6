package me.elmemex.surfevents.utils

import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import java.io.File
import org.bukkit.Bukkit
import org.bukkit.block.data.BlockData
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.inventory.ItemStack

/**
 * Turns items and block data into strings for the JSON files under data/<game>/ and back.
 */
object SerializeUtils {

    fun serializeItemstack(item: ItemStack): String {
        val yaml = YamlConfiguration()
        yaml.set("item", item)
        return yaml.saveToString()
    }

    fun deserializeItemstack(serialized: String): ItemStack {
        val yaml = YamlConfiguration()
        yaml.loadFromString(serialized)
        return yaml.getItemStack("item")!!
    }

    fun serializeBlock(block: BlockData): String = block.asString

    fun deserializeBlock(serialized: String): BlockData = Bukkit.createBlockData(serialized)

    /**
     * Drops the first {"Slot", "Item"} entry of the file whose item equals the given one.
     */
    fun removeSerializedFromFile(file: File, item: ItemStack) {
        // A missing file means nothing to remove, and no file is created.
        if (!file.exists()) return
        val jsonArray = JsonParser.parseString(file.readText()).asJsonArray
        // Entries are compared with ItemStack equality, and only the first match is dropped, so
        // duplicates of the same item stay in the file.
        val found = jsonArray.firstOrNull { deserializeItemstack(it.asJsonObject.get("Item").asString) == item }
        if (found != null) {
            jsonArray.remove(found)
            // The file is rewritten, pretty-printed, only when an entry was removed.
            file.writeText(GsonBuilder().setPrettyPrinting().create().toJson(jsonArray))
        }
    }
}
