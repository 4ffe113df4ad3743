package com.sellaren.ips.internal.obfuscated;

/**
 * A wait of the device-session reporter (between refreshes, or before a native position may be
 * reported after an IPS one); compares by value.
 */
public final class SessionInfo
{
    private final long waitTime;

    private SessionInfo(long waitTime)
    {
        this.waitTime = waitTime;
    }

    public static SessionInfo standardMinutes(long minutes)
    {
        return new SessionInfo(minutes * 60_000L);
    }

    public static SessionInfo standardSeconds(long seconds)
    {
        return new SessionInfo(seconds * 1_000L);
    }

    /** The wait in milliseconds. */
    public long getWaitTime()
    {
        return waitTime;
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof SessionInfo && ((SessionInfo) other).waitTime == waitTime;
    }

    @Override
    public int hashCode()
    {
        return Long.hashCode(waitTime);
    }

    @Override
    public String toString()
    {
        return "SessionInfo(" + waitTime + " ms)";
    }
}
