/*
 * Stand-in for ksoap2's SoapObject, which no registry here serves: a named element with ordered,
 * named properties, each a String or a nested SoapObject.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<String> names = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    public SoapObject() {
        this("", "");
    }

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public int getPropertyCount() {
        return values.size();
    }

    public Object getProperty(int index) {
        return values.get(index);
    }

    public String getPropertyName(int index) {
        return names.get(index);
    }

    public boolean hasProperty(String name) {
        return names.contains(name);
    }

    /** The named property as text; throws when there is none. */
    public String getPropertyAsString(String name) {
        int index = names.indexOf(name);
        if (index < 0) {
            throw new RuntimeException("illegal property: " + name);
        }
        return String.valueOf(values.get(index));
    }

    /** The named property as text, or "" when there is none. */
    public String getPropertySafelyAsString(String name) {
        return hasProperty(name) ? getPropertyAsString(name) : "";
    }

    /** The named property, or, when there is none, a placeholder that is no SoapObject and reads as null. */
    public Object getPropertySafely(String name) {
        int index = names.indexOf(name);
        return index < 0 ? new Object() {
            @Override
            public String toString() {
                return null;
            }
        } : values.get(index);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(name).append('{');
        for (int i = 0; i < values.size(); i++) {
            text.append(names.get(i)).append('=').append(values.get(i)).append("; ");
        }
        return text.append('}').toString();
    }
}
