package org.geotools.data;

import java.io.IOException;

/**
 * Stand-in for the GeoTools type: next() gives a new feature, write() keeps it, close() saves.
 */
public interface FeatureWriter<T, F> {
	/**
	 * Unlike GeoTools, declares no IOException.
	 */
	F next();

	void write();

	void close() throws IOException;
}
