/*
 * Forwards log messages to a native logger loaded from the "multiplatform" library, tagging each
 * message with the calling class, method and line number taken from the current thread's stack
 * trace. The v, d, i, w and e methods either take a plain string or build one from an error
 * category, cause, optional intent and placeholder arguments. Every path ends in
 * internalGeneralLogger, which parses the caller's frame and calls the native LOG. setLogLevel
 * sets the native logger's threshold.
 */
package com.brabevel.core.nativecore.wrappers

import com.brabevel.core.map.models.error.ErrorCategory
import com.brabevel.core.map.models.error.ErrorCause
import com.brabevel.core.map.models.error.ErrorIntent

object Plog {

    /**
     * Runs on first access to Plog, so the native library is loaded before any external function
     * is called.
     */
    init {
        System.loadLibrary("multiplatform")
    }

    /**
     * The integer values are what the native side receives, both as the level of a message and as
     * the threshold in setLoggerLevel.
     */
    enum class LogLevel(val logLevel: Int) {
        VERBOSE(0),
        DEBUG(1),
        INFO(2),
        WARNING(3),
        ERROR(4)
    }
    private external fun LOG(functionString: String, line: Int, message: String, logLevel: Int)

    private external fun setLoggerLevel(level: Int)

    // Resolves the calling class, method and line from the stack trace and hands them to the native logger
    private fun internalGeneralLogger(message: String, logLevel: Int) {
        val stackTraceElements = Thread.currentThread().stackTrace
        // Element 4 is read below, so fewer than five frames means there is no caller frame to
        // parse and the message is dropped.
        if (stackTraceElements.size < 5) {
            "Cannot log message: $message - because the stack trace elements are malformed"
            return
        }
        // Treats the frame at index 4 as the caller, which is two frames above this method when
        // reached through a public logging method.
        val stackTrace = stackTraceElements[4].toString()
        // For "com.x.Foo.bar(Foo.java:42)" this gives [com, x, Foo, bar(Foo, java:42)], and the
        // last three pieces rejoin as "Foo.bar(Foo.java:42)".
        val functionString = stackTrace.split(".").dropLastWhile { it.isEmpty() }.toTypedArray()
        if (functionString.size < 3) {
            "Cannot log message: $message - because the stack trace elements are malformed"
            return
        }
        val pureFunctionName = functionString[functionString.size - 3] + "." +
                functionString[functionString.size - 2] + "." + functionString[functionString.size - 1]
        // Splitting "...(Foo.java:42)" on "java:" leaves "42)" as the second piece, and dropping
        // its last character leaves 42; a Kotlin frame such as "Plog.kt:42)" has no "java:" and
        // falls through to the branches below.
        val lineNumberSegment = stackTrace.split("java:").dropLastWhile { it.isEmpty() }.toTypedArray()
        if (lineNumberSegment.size > 1) {
            val lineNumber = lineNumberSegment[1].substring(0, lineNumberSegment[1].length - 1).toInt()
            LOG(pureFunctionName, lineNumber, message, logLevel)
        } else {
            // For "a.C.m(SourceFile:12)" the name is built from the last two dot pieces,
            // "C.m(SourceFile:12)", and the line is 12.
            val unknownFile = stackTrace.split("SourceFile:").dropLastWhile { it.isEmpty() }.toTypedArray()
            if (unknownFile.size > 1) {
                val lineNumber = unknownFile[1].substring(0, unknownFile[1].length - 1).toInt()
                LOG(functionString[functionString.size - 2] + "." +
                        functionString[functionString.size - 1], lineNumber, message, logLevel)
            } else {
                // With no recognisable file marker, -1 is passed as the line.
                LOG(pureFunctionName, -1, message, logLevel)
            }
        }
    }

    @JvmStatic
    fun v(message: String?) {
        // A null message is dropped without logging.
        if (message == null) return
        internalGeneralLogger(message, LogLevel.VERBOSE.logLevel)
    }

    @JvmStatic
    fun d(message: String?) {
        if (message == null) return
        internalGeneralLogger(message, LogLevel.DEBUG.logLevel)
    }

    @JvmStatic
    fun i(message: String?) {
        if (message == null) return
        internalGeneralLogger(message, LogLevel.INFO.logLevel)
    }

    @JvmStatic
    fun w(message: String?) {
        if (message == null) return
        internalGeneralLogger(message, LogLevel.WARNING.logLevel)
    }

    @JvmStatic
    fun e(message: String?) {
        if (message == null) return
        internalGeneralLogger(message, LogLevel.ERROR.logLevel)
    }

    /**
     * With category code 3, cause code 17 and intent code 2 this yields "<cause message> - Error
     * Code:3.17.2", or "...Error Code:3.17" when the intent is null.
     */
    private fun createErrorMessage(errorCategory: ErrorCategory, errorCause: ErrorCause, errorIntent: ErrorIntent?, vararg args: Any?): String {
        return "${errorCause.getMessageWithPlaceholder(args)} - Error Code:${
            if (errorIntent != null)
                "${errorCategory.categoryCode}.${errorCause.errorCode}.${errorIntent.intentCode}"
            else
                "${errorCategory.categoryCode}.${errorCause.errorCode}"
        }"
    }

    @JvmStatic
    fun d(errorCategory: ErrorCategory, errorCause: ErrorCause, errorIntent: ErrorIntent? = null, vararg args: Any?) {
        internalGeneralLogger(createErrorMessage(errorCategory, errorCause, errorIntent, *args), LogLevel.DEBUG.logLevel)
    }

    @JvmStatic
    fun e(
        errorCategory: ErrorCategory,
        errorCause: ErrorCause,
        errorIntent: ErrorIntent? = null,
        vararg args: Any?
    ) {
        internalGeneralLogger(createErrorMessage(errorCategory, errorCause, errorIntent, *args), LogLevel.ERROR.logLevel)
    }

    @JvmStatic
    fun i(errorCategory: ErrorCategory, errorCause: ErrorCause, errorIntent: ErrorIntent? = null, vararg args: Any?) {
        internalGeneralLogger(createErrorMessage(errorCategory, errorCause, errorIntent, *args), LogLevel.INFO.logLevel)
    }

    @JvmStatic
    fun v(errorCategory: ErrorCategory, errorCause: ErrorCause, errorIntent: ErrorIntent? = null, vararg args: Any?) {
        internalGeneralLogger(createErrorMessage(errorCategory, errorCause, errorIntent, *args), LogLevel.VERBOSE.logLevel)
    }

    @JvmStatic
    fun w(errorCategory: ErrorCategory, errorCause: ErrorCause, errorIntent: ErrorIntent? = null, vararg args: Any?) {
        internalGeneralLogger(createErrorMessage(errorCategory, errorCause, errorIntent, *args), LogLevel.WARNING.logLevel)
    }

    /**
     * Builds the message without placeholder arguments and sends it through the String overloads,
     * which puts one more frame between internalGeneralLogger and the outside caller than the
     * direct overloads do.
     */
    @JvmStatic
    internal fun log(errorCategory: ErrorCategory, errorCause: ErrorCause, errorIntent: ErrorIntent? = null, logLevel: LogLevel = LogLevel.ERROR) {
        val errorMessage = createErrorMessage(errorCategory, errorCause, errorIntent)

        when (logLevel) {
            LogLevel.VERBOSE -> v(errorMessage)
            LogLevel.DEBUG -> d(errorMessage)
            LogLevel.INFO -> i(errorMessage)
            LogLevel.WARNING -> w(errorMessage)
            LogLevel.ERROR -> e(errorMessage)
        }
    }

    @JvmStatic
    fun setLogLevel(level: LogLevel?) {
        // A null level sets the threshold to DEBUG.
        setLoggerLevel((level ?: LogLevel.DEBUG).logLevel)
    }
}
