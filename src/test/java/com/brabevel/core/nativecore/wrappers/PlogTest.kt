/*
 * Checks the native logger by running this class's main in a child JVM with the same classpath and
 * library path, with its stderr merged into the output the test reads. The child sets the level to
 * INFO and logs one line at each plain level, then three category-and-cause errors. The parent
 * expects only the INFO, WARNING and two ERROR lines, in that order, with each error line carrying
 * its message and a dotted error code.
 */
package com.brabevel.core.nativecore.wrappers

import com.brabevel.core.map.models.error.ErrorCategory
import com.brabevel.core.map.models.error.ErrorCause
import com.brabevel.core.map.models.error.ErrorIntent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

/**
 * The native logger writes to the process's stderr, so the logging runs in a child JVM ([main])
 * whose output the test reads.
 */
class PlogTest {

    @Test
    fun logsAtAndAboveTheSetLevelWithFilledErrorCodes() {
        // The library path is passed on so the child JVM resolves native libraries from the same
        // directories as the test JVM.
        val process = ProcessBuilder(
            File(System.getProperty("java.home"), "bin/java").path,
            "-cp", System.getProperty("java.class.path"),
            "-Djava.library.path=" + System.getProperty("java.library.path"),
            PlogTest::class.java.name
        ).redirectErrorStream(true).start()
        // The output is read to its end before waitFor, so a child that fills the pipe buffer
        // cannot block while the parent waits on it.
        val lines = process.inputStream.bufferedReader().readLines()
        // The child's whole output is the failure message, so a crash in the child shows its log.
        assertEquals(lines.joinToString("\n"), 0, process.waitFor())

        // Keeps only lines shaped like an upper-case level, a space, a token ending in a colon and
        // an integer, a space and the message. This drops any other output the JVM writes.
        val logged = lines.filter { it.matches(Regex("[A-Z]+ \\S+:-?\\d+ .*")) }
        assertEquals(
            listOf("INFO", "WARNING", "ERROR", "ERROR"),
            logged.map { it.substringBefore(' ') }
        )
        assertTrue(logged[0].endsWith(" info line"))
        assertTrue(logged[1].endsWith(" warning line"))
        // The call passed ErrorIntent(7) and its code is expected to end in .7; the call without
        // an intent in the next line gets a two-part code.
        assertTrue(logged[2].endsWith(" Couldn't create bounds for site Main Campus - Error Code:1.3.7"))
        assertTrue(logged[3].endsWith(" Given site is null - Error Code:1.2"))
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            Plog.setLogLevel(Plog.LogLevel.INFO)
            // Verbose, debug and the debug-level error call below sit under INFO, which is why
            // only four lines are expected.
            Plog.v("verbose line")
            Plog.d("debug line")
            Plog.i("info line")
            Plog.w("warning line")
            Plog.e(ErrorCategory.InternalError, ErrorCause.CouldntCreateSiteBounds, ErrorIntent(7), "Main Campus")
            Plog.e(ErrorCategory.InternalError, ErrorCause.GivenSiteNull)
            Plog.d(ErrorCategory.MaplibreFailure, ErrorCause.MaplibreCameraError)
        }
    }
}
