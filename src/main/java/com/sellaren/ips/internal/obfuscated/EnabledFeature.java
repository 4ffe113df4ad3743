/*
 * Defines a closed set of three feature kinds, ZoneDetection, NativeFallback and Wayfinding, each
 * a single shared INSTANCE. None overrides equals, so comparing a feature against an INSTANCE
 * field, as DeviceInfoMapper does, matches only that instance.
 */
package com.sellaren.ips.internal.obfuscated;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class EnabledFeature {
    private EnabledFeature() {
    }

    /**
     * The marker argument is never read. This constructor only gives the nested subclasses a path
     * to the private no-argument one.
     */
    public EnabledFeature(DefaultConstructorMarker marker) {
        this();
    }

    public static final class ZoneDetection extends EnabledFeature {
        public static final ZoneDetection INSTANCE = new ZoneDetection();

        private ZoneDetection() {
            super((DefaultConstructorMarker)null);
        }
    }

    public static final class NativeFallback extends EnabledFeature {
        public static final NativeFallback INSTANCE = new NativeFallback();

        private NativeFallback() {
            super((DefaultConstructorMarker)null);
        }
    }

    public static final class Wayfinding extends EnabledFeature {
        public static final Wayfinding INSTANCE = new Wayfinding();

        private Wayfinding() {
            super((DefaultConstructorMarker)null);
        }
    }
}
