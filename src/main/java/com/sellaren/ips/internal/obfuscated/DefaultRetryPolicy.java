package com.sellaren.ips.internal.obfuscated;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Retries a request that fails with an IOException: up to maxAttempts attempts, waiting
 * backoffSeconds before the second and twice as long before each further one. An interrupt
 * while waiting ends the retries with InterruptedException.
 */
public final class DefaultRetryPolicy
{
    private final double backoffSeconds;
    private final int maxAttempts;

    public DefaultRetryPolicy(double backoffSeconds, Integer maxAttempts)
    {
        this.backoffSeconds = backoffSeconds;
        this.maxAttempts = maxAttempts;
    }

    /**
     * Bit 1 of mask takes the default backoff (0.25 s), bit 2 the default attempts (3); marker is
     * always null.
     */
    public DefaultRetryPolicy(double backoffSeconds, Integer maxAttempts, int mask, Object marker)
    {
        this((mask & 1) != 0 ? 0.25 : backoffSeconds, (mask & 2) != 0 ? Integer.valueOf(3) : maxAttempts);
    }

    public <T> T execute(Callable<T> request) throws Exception
    {
        long waitMillis = (long) (backoffSeconds * 1000);
        for (int attempt = 1; ; attempt++)
        {
            try
            {
                return request.call();
            }
            catch (IOException e)
            {
                if (attempt >= maxAttempts) throw e;
            }
            Thread.sleep(waitMillis);
            waitMillis *= 2;
        }
    }
}
