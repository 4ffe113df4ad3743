/*
 * Wraps the list of enabled features, and equality, hash and text all come from that list. Two
 * wrappers are therefore equal only when their lists hold equal features in the same order and
 * count, so [Wayfinding, ZoneDetection] differs from [ZoneDetection, Wayfinding].
 */
package com.sellaren.ips.internal.obfuscated;

import java.util.List;

public final class EnabledFeatures {
    private final List<EnabledFeature> features;

    public EnabledFeatures(List<? extends EnabledFeature> features) {
        ParamChecks.checkParameterIsNotNull(features, "features");
        // The list passed in is kept itself; the cast only changes its declared element type.
        this.features = (List<EnabledFeature>)features;
    }

    public final List<EnabledFeature> getFeatures() {
        return this.features;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof EnabledFeatures) {
                EnabledFeatures enabledFeatures = (EnabledFeatures)other;
                if (ParamChecks.areEqual(this.features, enabledFeatures.features)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        List<EnabledFeature> features = this.features;
        return features != null ? features.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "EnabledFeatures(features=" + this.features + ")";
    }
}
