package cn.garravan.valririo.checkout.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Named properties carried by a basket item or a discount result, in insertion order.
 */
public class PropertyBag implements Serializable {
    private Map<String, Object> properties = new LinkedHashMap<String, Object>();

    public void putProperty(String name, Object value) {
        properties.put(name, value);
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    /**
     * Returns the default when the property is missing or null.
     */
    public Object getProperty(String name, Object defaultValue) {
        Object value = properties.get(name);
        return value == null ? defaultValue : value;
    }

    /**
     * Returns null when the property is missing or not of the given type.
     */
    public <T> T getProperty(String name, Class<T> type) {
        Object value = properties.get(name);
        return type.isInstance(value) ? type.cast(value) : null;
    }

    public boolean hasProperty(String name) {
        return properties.containsKey(name);
    }

    public void removeProperty(String name) {
        properties.remove(name);
    }

    /**
     * A new list, so properties can be removed while iterating it.
     */
    public List<String> getAllPropertyNames() {
        return new ArrayList<String>(properties.keySet());
    }

    public Map<String, Object> toMap() {
        return new LinkedHashMap<String, Object>(properties);
    }

    /**
     * Copies every property of the other bag into this one, replacing equal names.
     */
    public void merge(PropertyBag other) {
        if (other != null) {
            properties.putAll(other.properties);
        }
    }
}
