package org.geotools.geometry.jts;

import com.vividsolutions.jts.geom.Geometry;

import org.locationtech.proj4j.ProjCoordinate;
import org.opengis.referencing.operation.MathTransform;

/**
 * Stand-in for the GeoTools class: transforms every coordinate of a copy of the geometry with
 * proj4j; the input stays as it was.
 */
public class JTS {

	public static Geometry transform(Geometry geom, MathTransform transform) {
		Geometry copy = (Geometry) geom.clone();
		copy.apply((com.vividsolutions.jts.geom.CoordinateFilter) c -> {
			ProjCoordinate to = transform.transform.transform(new ProjCoordinate(c.x, c.y), new ProjCoordinate());
			c.x = to.x;
			c.y = to.y;
		});
		copy.geometryChanged();
		return copy;
	}
}
