/*
 * Exposes two flags; LocationEngine2 reads isEnabled into its starting stack state.
 */
package com.sellaren.ips.internal.obfuscated;

public interface LocationSettings {

    public boolean isEnabled();

    public boolean isDebugEnabled();

}
