/*
 * Lists five finish-type constants that carry no data or behavior of their own.
 */
package me.elmemex.surfevents.enums

enum class FinishType {
    CANCELRUNNING, CANCELWARMUP, TIMELMIT, REGULAR, NOTENOUGHPLAYERS
}
