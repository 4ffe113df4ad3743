package com.sellaren.ips.internal.obfuscated;

import android.util.Log;

/**
 * The SDK's log: messages at or above the minimum level (Android's log priorities) are printed to
 * Android's log under the SDK's tag; a minimum level of 0 turns logging off.
 */
public final class SdkLogger
{
    public static final SdkLogger INSTANCE = new SdkLogger();

    public static final class Levels
    {
        public int info()
        {
            return Log.INFO;
        }

        public int warn()
        {
            return Log.WARN;
        }

        public int error()
        {
            return Log.ERROR;
        }
    }

    public interface Printer
    {
        void print(int level, String tag, String message);
    }

    private final Levels levels = new Levels();
    private final Printer printer = Log::println;

    private SdkLogger()
    {
    }

    public Levels getLevels()
    {
        return levels;
    }

    public int getMinLevel()
    {
        return Log.INFO;
    }

    public Printer getPrinter()
    {
        return printer;
    }

    public String getTag()
    {
        return "SellarenIPS";
    }
}
