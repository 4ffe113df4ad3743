package com.sellaren.ips.internal.obfuscated;

/**
 * The null checks and equality of ParamChecks under the names some classes call them by.
 */
public final class Checks
{
    private Checks()
    {
    }

    public static void checkParameterNotNull(Object value, String paramName)
    {
        ParamChecks.checkParameterIsNotNull(value, paramName);
    }

    public static void checkExpressionNotNull(Object value, String expression)
    {
        ParamChecks.checkExpressionValueIsNotNull(value, expression);
    }

    public static boolean areEqual(Object first, Object second)
    {
        return ParamChecks.areEqual(first, second);
    }
}
