/*
 * Pairs a key with a score; sorting orders entries by ascending score only.
 */
package me.elmemex.surfevents.data

data class ScoreEntries(val key: String, val score: Int) : Comparable<ScoreEntries> {
    override fun compareTo(other: ScoreEntries): Int {
        // Entries with equal scores but different keys compare as 0.
        return score.compareTo(other.score)
    }
}
