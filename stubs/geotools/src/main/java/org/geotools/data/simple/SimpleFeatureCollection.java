package org.geotools.data.simple;

import java.util.List;

import org.opengis.feature.simple.SimpleFeature;

/**
 * Stand-in for the GeoTools type: the features read from a file.
 */
public class SimpleFeatureCollection {
	private final List<SimpleFeature> features;

	public SimpleFeatureCollection(List<SimpleFeature> features) {
		this.features = features;
	}

	public SimpleFeatureIterator features() {
		return SimpleFeatureIterator.of(features.iterator());
	}
}
