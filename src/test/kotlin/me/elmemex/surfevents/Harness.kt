package me.elmemex.surfevents

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.OutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.util.concurrent.ForkJoinPool
import java.util.concurrent.TimeUnit
import standin.Console
import standin.StandinServer

/**
 * One stand-in server with the plug-in enabled for the whole test run (the plug-in keeps its instance in
 * objects), driven through the console verbs as a person would.
 */
object Harness {
    val dir: File = Files.createTempDirectory("surfevents").toFile()
    /** Every line printed, by the server and by the plug-in's own println calls alike. */
    val lines = Capture(System.out).also { System.setOut(PrintStream(it, true, Charsets.UTF_8)) }.lines
    /**
     * Booted once per test run with the listed plug-ins, loading the plug-in from target/classes.
     */
    val server: StandinServer = StandinServer.boot(dir, listOf("Vault", "PlaceholderAPI", "WorldEdit", "TAB"), File("target/classes"))
    val console = Console(server)
    val data get() = File(dir, "plugins/SurfEvents")

    init { settle() }

    /** Runs console lines and returns what they printed, after the work they started has settled. */
    fun run(vararg lines: String): List<String> {
        // The mark is taken before running, so only this call's lines come back. toList copies
        // them because the list keeps growing.
        val mark = this.lines.size
        // Settling after each line lets the next line see its effects.
        for (line in lines) { console.run(line); settle() }
        return this.lines.subList(mark, this.lines.size).toList()
    }

    fun settle(ticks: Int = 2) {
        repeat(ticks) {
            // Pool work is allowed to finish, up to 5 s, before each tick and once after the last
            // one.
            ForkJoinPool.commonPool().awaitQuiescence(5, TimeUnit.SECONDS)
            server.tick(1)
        }
        ForkJoinPool.commonPool().awaitQuiescence(5, TimeUnit.SECONDS)
    }

    /** Ends whatever event is running, so every test starts with none. */
    fun reset() {
        // 200 ticks let the event's closing tasks finish.
        if (SurfEvents.instance.currentMinigame != null) run("event cancel", "tick 200")
    }
}

fun List<String>.has(text: String) = any { it.contains(text) }

/** Keeps each line written to System.out (its own class, so other threads never wait on Harness's init). */
class Capture(private val original: PrintStream) : OutputStream() {
    /**
     * Synchronized because plug-in threads print as well.
     */
    val lines: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())
    private val buffer = ByteArrayOutputStream()
    override fun write(b: Int) {
        // Lines split on \n only, so a \r stays in the line. A line is decoded only when complete,
        // so a multi-byte character is never split, and unterminated text waits in buffer.
        if (b == '\n'.code) { lines.add(buffer.toString(Charsets.UTF_8)); buffer.reset() } else buffer.write(b)
        original.write(b)
    }
}
