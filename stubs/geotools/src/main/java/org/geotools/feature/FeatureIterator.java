package org.geotools.feature;

/**
 * Stand-in for the GeoTools type.
 */
public interface FeatureIterator<F> {
	boolean hasNext();

	F next();

	void close();
}
