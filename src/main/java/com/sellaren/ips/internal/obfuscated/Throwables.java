/*
 * Turns a throwable's printed stack trace, including any "Caused by" sections, into a string.
 */
package com.sellaren.ips.internal.obfuscated;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Throwable helpers.
 */
public final class Throwables
{
    private Throwables()
    {
    }

    public static String stackTraceOf(Throwable throwable)
    {
        StringWriter text = new StringWriter();
        // printStackTrace writes the trace into the StringWriter through the PrintWriter.
        throwable.printStackTrace(new PrintWriter(text));
        return text.toString();
    }
}
