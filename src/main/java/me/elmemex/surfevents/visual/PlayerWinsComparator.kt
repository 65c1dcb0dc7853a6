package me.elmemex.surfevents.visual

import kotlin.Pair

import me.elmemex.surfevents.data.PlayerRecord

/**
 * Orders pairs by ascending wins. Both records must be non-null, or the !! throws.
 */
internal class PlayerWinsComparator<T> : Comparator<Pair<T, PlayerRecord?>> {
    override fun compare(a: Pair<T, PlayerRecord?>, b: Pair<T, PlayerRecord?>): Int {
        return compareValues(a.second!!.wins, b.second!!.wins)
    }
}
