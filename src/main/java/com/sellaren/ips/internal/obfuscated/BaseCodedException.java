package com.sellaren.ips.internal.obfuscated;

/**
 * An exception that carries an error code and, once set, a detail; its message names both.
 */
public abstract class BaseCodedException extends Exception
{
    private final ErrorCode errorCode;
    protected ErrorDetail detail;

    protected BaseCodedException(ErrorCode errorCode, String message)
    {
        super(message);
        this.errorCode = errorCode;
    }

    protected BaseCodedException(ErrorCode errorCode, String message, Throwable cause)
    {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode()
    {
        return errorCode;
    }

    public abstract Object getCode();

    @Override
    public String getMessage()
    {
        return "[" + errorCode + "] " + super.getMessage() + (detail != null ? " (" + detail + ")" : "");
    }
}
