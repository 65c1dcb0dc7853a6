/*
 * Defines the two constants RED and BLUE, which carry no data or behavior.
 */
package me.elmemex.surfevents.enums

enum class DuoName {
    RED, BLUE
}
