/*
 * Lists four status constants; their ordinals follow declaration order, WARMUP first.
 */
package me.elmemex.surfevents.enums

enum class GameStatus {
    WARMUP, STARTING, RUNNING, FINISHING
}
