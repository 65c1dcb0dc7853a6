/*
 * Tests the event schedule in config.yml. Entries are "game, HH:mm[, day]" strings set through the
 * plug-in's config and loaded by /event reload. day(n) names the weekday n days from today, so
 * entries land on chosen days. Two parkour games and SchedAnn are created once for the class, and
 * each test begins with any running event reset. Tests that start events by time wait on the wall
 * clock, then poll for the started game.
 */
package me.elmemex.surfevents

import java.time.LocalDate
import java.time.LocalTime
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class ScheduleTest {
    /**
     * For example, on a Friday day(1) is "saturday".
     */
    private fun day(plus: Long) = LocalDate.now().plusDays(plus).dayOfWeek.name.lowercase()

    /** Writes the schedule as a user would edit config.yml, then runs /event reload. */
    private fun schedule(vararg entries: String): List<String> {
        SurfEvents.instance.config.set("schedule", entries.toList())
        // Saved to disk before the reload that reads these entries.
        SurfEvents.instance.saveConfig()
        return Harness.run("event reload")
    }

    companion object {
        @JvmStatic @BeforeAll
        fun setUpAll() { Harness.run("join SchedAnn", "event create parkour schedone", "event create parkour schedtwo") }
    }

    /** The start reads the type's defaults through CompletableFuture, which Harness.settle does not wait for on 1-2 CPUs. */
    private fun awaitStart() {
        // Polls up to 100 times, 20 ms apart, ticking each time, then ticks once more.
        repeat(100) { if (SurfEvents.instance.currentMinigame == null) { Thread.sleep(20); Harness.run("tick 1") } }
        Harness.run("tick 1")
    }

    @BeforeEach
    fun setUp() = Harness.reset()

    @Test
    fun parsesEntriesSkippingBadOnes() {
        // A bad time and an entry with no comma are both skipped, and the bad time prints an
        // error. No day means everyday, and Monday is kept in lower case.
        val out = schedule("schedone, 10:00", "schedtwo, 9:3x", "lonely", "schedtwo, 08:15, Monday")
        assertTrue(out.has("Error parsing schedule entry: schedtwo, 9:3x"))
        assertEquals(listOf("schedone" to "10:00 everyday", "schedtwo" to "08:15 monday"),
            SurfEvents.instance.scheduledTasks.map { it.first to "${it.second.time} ${it.second.day}" })
    }

    @Test
    fun nextEventAcrossDays() {
        schedule("schedone, 10:00, ${day(1)}", "schedtwo, 08:00, ${day(2)}", "schedtwo, 09:00, ${day(6)}")
        // Tomorrow at 10:00 is the soonest entry and is the one reported.
        assertTrue(Harness.run("as SchedAnn /event next").has("Next event: Parkour at 10:00."))
        // A random entry: its time for next_time, random-name for next, with a player and without.
        schedule("random, 07:30, ${day(1)}", "schedtwo, 08:00, ${day(2)}")
        for (who in listOf("SchedAnn", "-"))
            // With a player and without, next gives the random-name text and next_time gives the
            // entry's time.
            assertTrue(Harness.run("papi $who %surfevents_next%@%surfevents_next_time%").has("§eRandom event@07:30"))
        schedule()
        // With no entries, the reported time is 00:00.
        assertTrue(Harness.run("as SchedAnn /event next").has(" at 00:00."))
    }

    /** Fewer ticks than a minute's worth pass before the entry's minute comes, as on a slow server. */
    @Test
    fun slowTicksStillReachTheNextMinute() {
        // Schedules schedtwo for the next minute, as HH:mm cut from the current time.
        schedule("schedtwo, ${LocalTime.now().plusMinutes(1).toString().substring(0, 5)}")
        Harness.run("event schedule")
        // Sleeps until 200 ms past the next minute boundary: 60200 minus the ms already spent in
        // this minute. For example, at 12:00:45.300 that is 14900 ms.
        Thread.sleep(60_200L - LocalTime.now().let { it.second * 1000L + it.nano / 1_000_000 })
        // Only 20 ticks pass then, fewer than a minute's worth.
        Harness.run("tick 20")
        awaitStart()
        assertEquals("schedtwo", SurfEvents.instance.currentMinigame?.gameName)
        Harness.reset()
        // The toggle above enabled the scheduler. This one disables it again for later tests.
        assertTrue(Harness.run("event schedule").has("The event scheduler is now DISABLED"))
        schedule()
    }

    @Test
    fun dueEntryStartsItsEventAndToggles() {
        // From second 57 on, a 4 s sleep moves into the next minute, so the entry's minute cannot
        // pass before the toggle.
        if (LocalTime.now().second >= 57) Thread.sleep(4000)
        schedule("schedtwo, ${LocalTime.now().toString().substring(0, 5)}")
        // Marks the log so lines printed during awaitStart are read too.
        val mark = Harness.lines.size
        assertTrue(Harness.run("event schedule").has("The event scheduler is now ENABLED"))
        assertTrue(SurfEvents.instance.config.getBoolean("schedule-enabled"))
        awaitStart()
        assertTrue(Harness.lines.drop(mark).has("[SchedAnn] [Surf Events] A Parkour event is starting!"))
        assertEquals("schedtwo", SurfEvents.instance.currentMinigame?.gameName)
        Harness.reset()
        assertTrue(Harness.run("event schedule").has("The event scheduler is now DISABLED"))
        assertFalse(SurfEvents.instance.config.getBoolean("schedule-enabled"))
        schedule()
    }

    @Test
    fun viewerShowsADayAndPages() {
        // Forty-six daily entries from 01:00 to 01:45 fill more than one page, plus one entry at
        // 05:00 tomorrow only.
        schedule(*Array(46) { "schedone, 01:${"%02d".format(it)}" }, "schedtwo, 05:00, ${day(1)}")
        Harness.run("as SchedAnn /events")
        var out = Harness.run("click SchedAnn 53", "inv SchedAnn")
        // Slot 53 turns the page. Its first item is the 46th entry, 01:45, and 05:00 is not in
        // today's view.
        assertTrue(out.has("0: FEATHER x1 \"Parkour\" [01:45]") && !out.has("[05:00]"))
        // Slot 45 goes back to the first page, which starts at 01:00.
        assertTrue(Harness.run("click SchedAnn 45", "inv SchedAnn").has("0: FEATHER x1 \"Parkour\" [01:00]"))
        // Day buttons start at slot 46 for Monday, by weekday ordinal. On tomorrow's second page,
        // 05:00 follows 01:45.
        out = Harness.run("click SchedAnn ${46 + LocalDate.now().plusDays(1).dayOfWeek.ordinal}", "click SchedAnn 53", "inv SchedAnn")
        assertTrue(out.has("1: FEATHER x1 \"Parkour\" [05:00]"))
        Harness.run("close SchedAnn")
        schedule()
    }
}
