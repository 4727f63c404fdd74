/*
 * Holds Open Graph properties in a map keyed by name, setting og:type first when a type is given;
 * toString prints them in insertion order.
 */
package com.syreto.cycledroid.activity.facebook;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An Open Graph object of a given type that holds the properties to be shared.
 */
class CustomOpenGraphObject {

    public static final String PROPERTY_TYPE = "og:type";

    /**
     * LinkedHashMap keeps the order in which properties were first set; setting a name again
     * replaces its value without moving it.
     */
    private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

    public CustomOpenGraphObject(String type) {
        if (type != null) {
            setProperty(PROPERTY_TYPE, type);
        }
    }

    public void setTitle(String title) {
        setProperty("og:title", title);
    }

    public void setDescription(String description) {
        setProperty("og:description", description);
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    @Override
    public String toString() {
        return properties.toString();
    }
}
