package com.sellaren.ips.internal.obfuscated;

import kotlin.jvm.internal.Intrinsics;

/**
 * Null checks of Java code that Kotlin code calls with non-null types; each throws a
 * NullPointerException naming the parameter or expression.
 */
public final class ParamChecks
{
    private ParamChecks()
    {
    }

    public static void checkParameterIsNotNull(Object value, String paramName)
    {
        Intrinsics.checkNotNullParameter(value, paramName);
    }

    public static void checkExpressionValueIsNotNull(Object value, String expression)
    {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    /** Equality that takes two nulls as equal. */
    public static boolean areEqual(Object first, Object second)
    {
        return Intrinsics.areEqual(first, second);
    }
}
