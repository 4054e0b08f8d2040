package org.opengis.referencing.operation;

import org.locationtech.proj4j.CoordinateTransform;

/**
 * Stand-in for the GeoTools type: a proj4j transform between two coordinate systems.
 */
public class MathTransform {
	public final CoordinateTransform transform;

	public MathTransform(CoordinateTransform transform) {
		this.transform = transform;
	}
}
