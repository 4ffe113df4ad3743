/*
 * Stand-in for the MapLibre map renderer (its native renderer cannot run here): only the members this
 * project calls, keeping their state in memory and calling back; it draws nothing.
 */
package org.maplibre.android.maps;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.maplibre.android.style.layers.CircleLayer;
import org.maplibre.android.style.layers.FillExtrusionLayer;
import org.maplibre.android.style.layers.FillLayer;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.layers.LineLayer;
import org.maplibre.android.style.layers.SymbolLayer;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.android.style.sources.Source;
import org.maplibre.geojson.FeatureCollection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A map's style: its layers, bottom first, its sources and its images. */
public final class Style {
    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }

    /** Makes a style from a style JSON: its "sources" (GeoJSON) and its "layers". */
    public static final class Builder {
        private String json;

        public Builder fromJson(String styleJson) {
            json = styleJson;
            return this;
        }

        Style build() {
            Style style = new Style();
            try {
                JSONObject root = new JSONObject(json);
                JSONObject sources = root.optJSONObject("sources");
                for (Iterator<String> ids = sources == null ? null : sources.keys(); ids != null && ids.hasNext(); ) {
                    String id = ids.next();
                    JSONObject data = sources.getJSONObject(id).optJSONObject("data");
                    // Each source becomes a GeoJSON source filled only from an inline "data"
                    // object; a vector source, or data given as a URL, stays empty here, where
                    // MapLibre would load it.
                    style.addSource(data == null ? new GeoJsonSource(id) : new GeoJsonSource(id, FeatureCollection.fromJson(data.toString())));
                }
                JSONArray layers = root.getJSONArray("layers");
                for (int i = 0; i < layers.length(); i++) {
                    JSONObject json = layers.getJSONObject(i);
                    Layer layer = newLayer(json.getString("type"), json.getString("id"), json.optString("source"));
                    layer.setMinZoom((float) json.optDouble("minzoom", 0));
                    layer.setMaxZoom((float) json.optDouble("maxzoom", 24));
                    style.addLayer(layer);
                }
            } catch (JSONException e) {
                throw new IllegalArgumentException("Malformed style: " + e.getMessage(), e);
            }
            return style;
        }

        private static Layer newLayer(String type, String id, String source) throws JSONException {
            switch (type) {
                case "fill": return new FillLayer(id, source);
                case "fill-extrusion": return new FillExtrusionLayer(id, source);
                case "line": return new LineLayer(id, source);
                case "circle": return new CircleLayer(id, source);
                case "symbol": return new SymbolLayer(id, source);
                // A "background" or "raster" layer makes this stub throw, while MapLibre supports
                // both.
                default: throw new JSONException("layer " + id + " has an unknown type " + type);
            }
        }
    }

    private final List<Layer> layers = new ArrayList<>();
    private final Map<String, Source> sources = new LinkedHashMap<>();
    private final Map<String, Bitmap> images = new HashMap<>();

    private Style() {
    }

    public List<Layer> getLayers() {
        return new ArrayList<>(layers);
    }

    public Layer getLayer(String id) {
        for (Layer layer : layers) {
            if (layer.getId().equals(id)) return layer;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Layer> T getLayerAs(String id) {
        return (T) getLayer(id);
    }

    /** On top of the others. */
    public void addLayer(Layer layer) {
        // A second layer with the same id is added here too; MapLibre throws instead.
        layers.add(layer);
    }

    /** Just below the layer [below], or on top when there is none. */
    public void addLayerBelow(Layer layer, String below) {
        Layer other = getLayer(below);
        layers.add(other == null ? layers.size() : layers.indexOf(other), layer);
    }

    public boolean removeLayer(Layer layer) {
        return layers.remove(layer);
    }

    public void addSource(Source source) {
        // A source whose id is taken replaces the old one here; MapLibre throws instead.
        sources.put(source.getId(), source);
    }

    public Source getSource(String id) {
        return sources.get(id);
    }

    @SuppressWarnings("unchecked")
    public <T extends Source> T getSourceAs(String id) {
        return (T) sources.get(id);
    }

    public boolean removeSource(String id) {
        return sources.remove(id) != null;
    }

    /** Replaces an image of the same name. */
    public void addImage(String name, Bitmap image) {
        images.put(name, image);
    }
}
