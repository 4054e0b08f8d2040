package org.opengis.feature.simple;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the GeoTools type: an id and attribute values by name, in the order of its type.
 */
public class SimpleFeature {
	private final String id;
	public final SimpleFeatureType type;
	public final Map<String, Object> values = new LinkedHashMap<>();

	public SimpleFeature(String id, SimpleFeatureType type) {
		this.id = id;
		this.type = type;
		type.descriptors.forEach(d -> values.put(d.getName().getLocalPart(), null));
	}

	public String getID() {
		return id;
	}

	public Object getAttribute(String name) {
		return values.get(name);
	}

	public void setAttribute(String name, Object value) {
		// Unknown names are added; GeoTools throws.
		values.put(name, value);
	}
}
