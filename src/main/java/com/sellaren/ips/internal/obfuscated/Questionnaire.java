package com.sellaren.ips.internal.obfuscated;

/**
 * A set of questions; Type tells what kind a question is.
 */
public final class Questionnaire
{
    private Questionnaire()
    {
    }

    public enum Type
    {
    }
}
