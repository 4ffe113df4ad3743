package com.sellaren.ips.internal.obfuscated;

/**
 * The SDK's shared loggers.
 */
public final class LoggerRegistry
{
    /** Writes each report to the SDK's log at error level. */
    private static final GrayLogger GRAY_LOGGER = (event, throwable) -> {
        SdkLogger logger = SdkLogger.INSTANCE;
        int level = logger.getLevels().error();
        if (level >= logger.getMinLevel() && logger.getMinLevel() != 0)
        {
            logger.getPrinter().print(level, logger.getTag(), event + "\n" + Throwables.stackTraceOf(throwable));
        }
    };

    private LoggerRegistry()
    {
    }

    public static GrayLogger getGrayLogger()
    {
        return GRAY_LOGGER;
    }
}
