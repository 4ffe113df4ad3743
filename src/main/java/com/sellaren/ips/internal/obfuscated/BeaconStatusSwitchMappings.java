/*
 * Holds four lookup tables, one per setting-state enum. Each is indexed by a constant's ordinal
 * and holds 1, 2 or 3 for UNKNOWN, ENABLED and DISABLED; any other constant keeps 0. Each array is
 * sized to its enum's values() length, so every ordinal is a valid index.
 */
package com.sellaren.ips.internal.obfuscated;

// Switch tables for the beacon setting state enums.
public final class BeaconStatusSwitchMappings {
    public static final int[] $EnumSwitchMapping$0 = new int[IwmState.values().length];
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;
    public static final int[] $EnumSwitchMapping$3;

    static {
        $EnumSwitchMapping$0[IwmState.IWM_UNKNOWN.ordinal()] = 1;
        $EnumSwitchMapping$0[IwmState.IWM_ENABLED.ordinal()] = 2;
        $EnumSwitchMapping$0[IwmState.IWM_DISABLED.ordinal()] = 3;
        // $EnumSwitchMapping$0 above covers IwmState through its IWM_-prefixed constants; $1
        // covers EnabledState, $2 SwitchState and $3 ToggleState, all with the same three numbers.
        $EnumSwitchMapping$1 = new int[EnabledState.values().length];
        $EnumSwitchMapping$1[EnabledState.UNKNOWN.ordinal()] = 1;
        $EnumSwitchMapping$1[EnabledState.ENABLED.ordinal()] = 2;
        $EnumSwitchMapping$1[EnabledState.DISABLED.ordinal()] = 3;
        $EnumSwitchMapping$2 = new int[SwitchState.values().length];
        $EnumSwitchMapping$2[SwitchState.UNKNOWN.ordinal()] = 1;
        $EnumSwitchMapping$2[SwitchState.ENABLED.ordinal()] = 2;
        $EnumSwitchMapping$2[SwitchState.DISABLED.ordinal()] = 3;
        $EnumSwitchMapping$3 = new int[ToggleState.values().length];
        $EnumSwitchMapping$3[ToggleState.UNKNOWN.ordinal()] = 1;
        $EnumSwitchMapping$3[ToggleState.ENABLED.ordinal()] = 2;
        $EnumSwitchMapping$3[ToggleState.DISABLED.ordinal()] = 3;
    }
}
