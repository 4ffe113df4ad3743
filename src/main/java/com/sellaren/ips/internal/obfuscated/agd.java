package com.sellaren.ips.internal.obfuscated;

/**
 * A Timestamp under the short name some classes take the current time by.
 */
public final class agd extends Timestamp
{
    private agd(long millis)
    {
        super(millis);
    }

    /** Now. */
    public static agd a()
    {
        return new agd(System.currentTimeMillis());
    }
}
