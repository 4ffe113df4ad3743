package com.sellaren.ips.internal.obfuscated;

/**
 * The null checks and equality of ParamChecks under the short name some classes call them by.
 */
public final class cak
{
    private cak()
    {
    }

    /** Throws a NullPointerException naming the parameter when value is null. */
    public static void b(Object value, String paramName)
    {
        ParamChecks.checkParameterIsNotNull(value, paramName);
    }

    /** Throws a NullPointerException naming the expression when value is null. */
    public static void a(Object value, String expression)
    {
        ParamChecks.checkExpressionValueIsNotNull(value, expression);
    }

    public static boolean a(Object first, Object second)
    {
        return ParamChecks.areEqual(first, second);
    }
}
