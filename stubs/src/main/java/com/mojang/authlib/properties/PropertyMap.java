/* Stand-in for authlib's PropertyMap: a multimap from property name to properties. */
package com.mojang.authlib.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PropertyMap {
    private final Map<String, List<Property>> properties = new LinkedHashMap<>();

    /** Multimap.get: the properties under a name (empty when none). */
    public Collection<Property> get(String name) {
        // Read-only here, unlike the live, writable view that Guava's Multimap.get returns.
        List<Property> list = properties.get(name);
        return list == null ? Collections.emptyList() : Collections.unmodifiableList(list);
    }

    /** Multimap.put */
    public boolean put(String name, Property property) {
        return properties.computeIfAbsent(name, k -> new ArrayList<>()).add(property);
    }
}
