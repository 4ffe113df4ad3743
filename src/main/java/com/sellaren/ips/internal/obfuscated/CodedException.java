/*
 * Carries an ErrorCode with its message and optional cause, plus an ErrorDetail that can be
 * attached after construction; getCode exposes the same ErrorCode as an Object.
 */
package com.sellaren.ips.internal.obfuscated;

public class CodedException extends BaseCodedException {
    public CodedException(ErrorCode errorCode, String message) {
        super(errorCode, message);
    }

    public CodedException(ErrorCode errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }

    /**
     * Changes this exception in place and returns it, so a detail can be attached in the same
     * expression that creates the exception.
     */
    public CodedException setDetail(ErrorDetail detail) {
        this.detail = detail;
        return this;
    }

    @Override
    public ErrorCode getErrorCode() {
        return super.getErrorCode();
    }

    @Override
    public Object getCode() {
        return getErrorCode();
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }
}
