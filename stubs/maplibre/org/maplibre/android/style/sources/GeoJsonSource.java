/*
 * Stand-in for the MapLibre map renderer (its native renderer cannot run here): only the members this
 * project calls, keeping their state in memory and calling back; it draws nothing.
 */
package org.maplibre.android.style.sources;

import com.google.gson.JsonElement;

import org.maplibre.android.style.expressions.Expression;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.FeatureCollection;

import java.util.ArrayList;
import java.util.List;

/** A source holding GeoJSON features. */
public class GeoJsonSource extends Source {
    private List<Feature> features = new ArrayList<>();

    public GeoJsonSource(String id) {
        super(id);
    }

    public GeoJsonSource(String id, FeatureCollection features) {
        super(id);
        setGeoJson(features);
    }

    public void setGeoJson(FeatureCollection featureCollection) {
        List<Feature> all = featureCollection.features();
        features = all == null ? new ArrayList<>() : new ArrayList<>(all);
    }

    /** The features that pass the filter; all of them for null. */
    public List<Feature> querySourceFeatures(Expression filter) {
        List<Feature> found = new ArrayList<>();
        for (Feature feature : features) {
            if (filter == null || Boolean.TRUE.equals(evaluate(filter.toArray(), feature))) found.add(feature);
        }
        return found;
    }

    /** Evaluates the filter operators "all", "==" and "get" on the feature. */
    private static Object evaluate(Object expression, Feature feature) {
        if (!(expression instanceof Object[])) {
            return expression instanceof Number ? ((Number) expression).doubleValue() : expression;
        }
        Object[] array = (Object[]) expression;
        switch ((String) array[0]) {
            case "get":
                JsonElement value = feature.getProperty((String) array[1]);
                if (value == null || !value.isJsonPrimitive()) return null;
                return value.getAsJsonPrimitive().isNumber() ? value.getAsDouble() : value.getAsString();
            case "==":
                Object one = evaluate(array[1], feature);
                return one != null && one.equals(evaluate(array[2], feature));
            case "all":
                for (int i = 1; i < array.length; i++) {
                    if (!Boolean.TRUE.equals(evaluate(array[i], feature))) return false;
                }
                return true;
            default:
                throw new IllegalArgumentException("Unsupported filter operator " + array[0]);
        }
    }
}
