/*
 * Stand-in for the MapLibre map renderer (its native renderer cannot run here): only the members this
 * project calls, keeping their state in memory and calling back; it draws nothing.
 */
package org.maplibre.android.style.layers;

import org.maplibre.android.style.expressions.Expression;

import java.util.HashMap;
import java.util.Map;

/** A layer of a style: the features of one source it shows, within a zoom range, through a filter. */
public abstract class Layer {
    private final String id;
    private final String sourceId;
    private final Map<String, Object> properties = new HashMap<>();
    private float minZoom = 0f;
    private float maxZoom = 24f;
    private Expression filter;

    protected Layer(String id, String sourceId) {
        this.id = id;
        this.sourceId = sourceId;
    }

    public String getId() {
        return id;
    }

    public String getSourceId() {
        return sourceId;
    }

    public float getMinZoom() {
        return minZoom;
    }

    public void setMinZoom(float zoom) {
        minZoom = zoom;
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    public void setMaxZoom(float zoom) {
        maxZoom = zoom;
    }

    /** Null when the layer shows every feature of its source. */
    public Expression getFilter() {
        return filter;
    }

    public void setFilter(Expression filter) {
        this.filter = filter;
    }

    /** Whether the layer is shown: {@link Property#VISIBLE} (the default) or {@link Property#NONE}. */
    public PropertyValue<String> getVisibility() {
        return new PropertyValue<>("visibility", (String) properties.getOrDefault("visibility", Property.VISIBLE));
    }

    public void setProperties(PropertyValue<?>... values) {
        for (PropertyValue<?> value : values) {
            properties.put(value.name, value.value);
        }
    }
}
