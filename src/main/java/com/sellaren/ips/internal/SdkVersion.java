/*
 * Exposes the SDK version both as its name string and as a parsed semantic version.
 */
package com.sellaren.ips.internal;

import com.sellaren.ips.internal.obfuscated.SemanticVersion;

public final class SdkVersion {
    /** Holds helpful version information. */
    public static final SdkVersion INSTANCE = new SdkVersion();

    private static final String VERSION_NAME = "7.0.0";

    /**
     * Parsed once from VERSION_NAME when the class initializes, and shared by every caller.
     */
    private static final SemanticVersion versionInfo;

    static {
        versionInfo = new SemanticVersion(VERSION_NAME);
    }

    private SdkVersion() {}

    public final String getVersionName() {
        return VERSION_NAME;
    }

    public static final SemanticVersion getVersionInfo() {
        return versionInfo;
    }
}
