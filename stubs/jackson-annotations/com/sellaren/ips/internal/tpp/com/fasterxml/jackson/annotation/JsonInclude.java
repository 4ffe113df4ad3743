/*
 * Stand-in for Jackson's JsonInclude annotation (jackson-annotations), which the SDK carries
 * relocated into its own package; no published artifact serves it under this name. Only what the
 * SDK uses: the inclusion rule of a class or field, and its Value.
 */
package com.sellaren.ips.internal.tpp.com.fasterxml.jackson.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Which values of a property are written: on a class for all its properties, on a field for one.
 */
@Target({ElementType.TYPE, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonInclude
{
    Include value() default Include.ALWAYS;

    enum Include
    {
        /** Every value, null too. */
        ALWAYS,
        /** Every value but null. */
        NON_NULL,
        /** Neither null nor an empty value (string, collection). */
        NON_EMPTY,
        /** The rule of the enclosing class or configuration. */
        USE_DEFAULTS
    }

    /**
     * An inclusion rule as a value.
     */
    final class Value
    {
        private final Include valueInclusion;

        private Value(Include valueInclusion)
        {
            this.valueInclusion = valueInclusion;
        }

        public static Value construct(Include valueInclusion)
        {
            return new Value(valueInclusion);
        }

        /** The rule of the annotation, or null without one. */
        public static Value from(JsonInclude annotation)
        {
            return annotation == null ? null : new Value(annotation.value());
        }

        public Include getValueInclusion()
        {
            return valueInclusion;
        }
    }
}
