package org.opengis.referencing.crs;

/**
 * Stand-in for the GeoTools type: a proj4j coordinate system, with the WKT written to a .prj
 * file where one is known.
 */
public class CoordinateReferenceSystem {
	public final org.locationtech.proj4j.CoordinateReferenceSystem proj;
	/**
	 * GeoTools gives this through toWKT().
	 */
	public final String wkt;

	public CoordinateReferenceSystem(org.locationtech.proj4j.CoordinateReferenceSystem proj, String wkt) {
		this.proj = proj;
		this.wkt = wkt;
	}
}
