package org.geotools.referencing;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;

/**
 * Stand-in for the GeoTools class, handing the work to proj4j and its EPSG table. Axis order is
 * always x = easting/longitude, y = northing/latitude; an unknown code throws.
 */
public class CRS {

	public static CoordinateReferenceSystem decode(String code) {
		return new CoordinateReferenceSystem(new CRSFactory().createFromName(code), null);
	}

	public static CoordinateReferenceSystem decode(String code, boolean longitudeFirst) {
		// The flag is ignored; GeoTools with false keeps the authority's axis order.
		return decode(code);
	}

	public static MathTransform findMathTransform(CoordinateReferenceSystem source, CoordinateReferenceSystem target) {
		return new MathTransform(new CoordinateTransformFactory().createTransform(source.proj, target.proj));
	}

	public static MathTransform findMathTransform(CoordinateReferenceSystem source, CoordinateReferenceSystem target, boolean lenient) {
		return findMathTransform(source, target);
	}
}
