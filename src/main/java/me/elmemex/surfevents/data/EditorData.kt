/*
 * Holds a config key, its value, its type, a string list and a kit type.
 */
package me.elmemex.surfevents.data

data class EditorData(
    val config: String,
    val value: String,
    val type: String,
    val stringList: MutableList<String> = mutableListOf(),
    val gamekitType: String = "gamekit"
)
