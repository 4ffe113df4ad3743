/*
 * Answer values carry an integer code and redeclare equals and hashCode.
 */
package com.sellaren.ips.internal.obfuscated;

public interface Answer {
    int getCode();

    @Override
    boolean equals(Object other);

    @Override
    int hashCode();
}
