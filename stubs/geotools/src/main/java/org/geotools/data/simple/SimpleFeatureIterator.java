package org.geotools.data.simple;

import java.util.Iterator;

import org.geotools.feature.FeatureIterator;
import org.opengis.feature.simple.SimpleFeature;

/**
 * Stand-in for the GeoTools type, over features already read.
 */
public interface SimpleFeatureIterator extends FeatureIterator<SimpleFeature> {

	static SimpleFeatureIterator of(Iterator<SimpleFeature> features) {
		return new SimpleFeatureIterator() {
			public boolean hasNext() {
				return features.hasNext();
			}

			public SimpleFeature next() {
				return features.next();
			}

			// This releases nothing, whereas GeoTools iterators close their underlying readers.
			public void close() {
			}
		};
	}
}
