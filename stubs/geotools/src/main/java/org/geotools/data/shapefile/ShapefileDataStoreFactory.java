package org.geotools.data.shapefile;

import java.io.Serializable;
import java.net.URL;
import java.util.Map;

/**
 * Stand-in for the GeoTools class: a store for the shapefile at the URL parameter.
 */
public class ShapefileDataStoreFactory {
	public static final Param URLP = new Param("url");

	public ShapefileDataStore createNewDataStore(Map<String, Serializable> params) {
		return new ShapefileDataStore((URL) params.get(URLP.key));
	}

	public static class Param {
		public final String key;

		Param(String key) {
			this.key = key;
		}
	}
}
