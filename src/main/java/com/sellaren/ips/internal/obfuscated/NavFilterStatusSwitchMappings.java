/*
 * Maps each NavFilterStatus ordinal to a case number: WIFI 1, BLE 2, STEP 3. Any other constant
 * keeps 0, and the array length matches values().
 */
package com.sellaren.ips.internal.obfuscated;

// Switch table for NavFilterStatus constants.
public final class NavFilterStatusSwitchMappings {
    public static final int[] $EnumSwitchMapping$0 = new int[NavFilterStatus.values().length];

    static {
        $EnumSwitchMapping$0[NavFilterStatus.WIFI.ordinal()] = 1;
        $EnumSwitchMapping$0[NavFilterStatus.BLE.ordinal()] = 2;
        $EnumSwitchMapping$0[NavFilterStatus.STEP.ordinal()] = 3;
    }
}
