/*
 * Lists five elimination-type constants that carry no data or behavior of their own.
 */
package me.elmemex.surfevents.enums

enum class EliminationType {
    DISCONNECTION, COMMANDINGAME, COMMANDWARMUP, REGULAR, FINISHING
}
