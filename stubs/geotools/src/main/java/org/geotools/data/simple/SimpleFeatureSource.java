package org.geotools.data.simple;

import org.opengis.feature.simple.SimpleFeatureType;

/**
 * Stand-in for the GeoTools type: a file's schema and features.
 */
public class SimpleFeatureSource {
	private final SimpleFeatureType schema;
	private final SimpleFeatureCollection features;

	public SimpleFeatureSource(SimpleFeatureType schema, SimpleFeatureCollection features) {
		this.schema = schema;
		this.features = features;
	}

	public SimpleFeatureType getSchema() {
		return schema;
	}

	/**
	 * These features are already in memory, while GeoTools queries the store.
	 */
	public SimpleFeatureCollection getFeatures() {
		return features;
	}
}
