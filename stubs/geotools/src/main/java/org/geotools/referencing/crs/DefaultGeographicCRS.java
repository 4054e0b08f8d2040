package org.geotools.referencing.crs;

import org.locationtech.proj4j.CRSFactory;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Stand-in for the GeoTools class: WGS84 longitude/latitude (EPSG:4326).
 */
public class DefaultGeographicCRS {
	public static final CoordinateReferenceSystem WGS84 = new CoordinateReferenceSystem(new CRSFactory().createFromName("EPSG:4326"),
			"GEOGCS[\"WGS 84\",DATUM[\"WGS_1984\",SPHEROID[\"WGS 84\",6378137,298.257223563]],PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.0174532925199433]]");
}
