package com.sellaren.ips.internal.obfuscated;

/**
 * A point in time, in milliseconds since the epoch; compares by value.
 */
public class Timestamp
{
    private final long millis;

    public Timestamp(long millis)
    {
        this.millis = millis;
    }

    public static Timestamp now()
    {
        return new Timestamp(System.currentTimeMillis());
    }

    public final long getMillis()
    {
        return millis;
    }

    public final boolean isAfter(Timestamp other)
    {
        return millis > other.millis;
    }

    /**
     * The time one wait after this one: before it, a position of the kind just reported is held
     * back.
     */
    public final Timestamp nextAllowedPositionTime(SessionInfo wait)
    {
        return new Timestamp(millis + wait.getWaitTime());
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof Timestamp && ((Timestamp) other).millis == millis;
    }

    @Override
    public int hashCode()
    {
        return Long.hashCode(millis);
    }

    @Override
    public String toString()
    {
        return "Timestamp(" + millis + ")";
    }
}
