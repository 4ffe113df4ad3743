package com.sellaren.ips.internal.obfuscated;

/**
 * Carries a failure of a map download; the wrapped cause tells whether the download was
 * interrupted.
 */
public final class WrappedException extends Exception
{
    public WrappedException(Throwable cause)
    {
        super(cause);
    }

    public Throwable getWrappedCause()
    {
        return getCause();
    }
}
