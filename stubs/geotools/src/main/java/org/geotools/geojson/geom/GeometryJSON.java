package org.geotools.geojson.geom;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Stand-in for the GeoTools class: GeoJSON geometries (Point, LineString, Polygon and their Multi
 * forms) to and from JTS, coordinates written rounded to the decimals given (4 when not given).
 */
public class GeometryJSON {
	private static final GeometryFactory FACTORY = new GeometryFactory();
	private final int decimals;

	public GeometryJSON() {
		this(4);
	}

	public GeometryJSON(int decimals) {
		this.decimals = decimals;
	}

	/**
	 * This returns the object, whereas GeoTools writes the JSON to a given Writer or stream.
	 */
	public JSONObject write(Geometry geometry) {
		if (geometry == null) {
			return null;
		}
		return new JSONObject(true).fluentPut("type", geometry.getGeometryType()).fluentPut("coordinates", coordinates(geometry));
	}

	private Object coordinates(Geometry geometry) {
		if (geometry instanceof Point) {
			return point(geometry.getCoordinate());
		}
		if (geometry instanceof LineString) {
			return points(geometry.getCoordinates());
		}
		JSONArray parts = new JSONArray();
		if (geometry instanceof Polygon) {
			Polygon polygon = (Polygon) geometry;
			parts.add(points(polygon.getExteriorRing().getCoordinates()));
			for (int i = 0; i < polygon.getNumInteriorRing(); i++) {
				parts.add(points(polygon.getInteriorRingN(i).getCoordinates()));
			}
		} else {
			for (int i = 0; i < geometry.getNumGeometries(); i++) {
				parts.add(coordinates(geometry.getGeometryN(i)));
			}
		}
		return parts;
	}

	private JSONArray points(Coordinate[] coordinates) {
		JSONArray points = new JSONArray();
		for (Coordinate c : coordinates) {
			points.add(point(c));
		}
		return points;
	}

	private JSONArray point(Coordinate c) {
		return new JSONArray().fluentAdd(round(c.x)).fluentAdd(round(c.y));
	}

	private double round(double value) {
		return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * This takes an already parsed object, while GeoTools reads from a Reader, InputStream or
	 * String.
	 */
	public Geometry read(JSONObject json) {
		if (json == null) {
			return null;
		}
		JSONArray c = json.getJSONArray("coordinates");
		switch (json.getString("type")) {
			case "Point":
				return FACTORY.createPoint(point(c));
			case "LineString":
				return FACTORY.createLineString(points(c));
			case "Polygon":
				return polygon(c);
			case "MultiPoint":
				return FACTORY.createMultiPoint(points(c));
			case "MultiLineString":
				LineString[] lines = new LineString[c.size()];
				for (int i = 0; i < lines.length; i++) {
					lines[i] = FACTORY.createLineString(points(c.getJSONArray(i)));
				}
				return FACTORY.createMultiLineString(lines);
			case "MultiPolygon":
				Polygon[] polygons = new Polygon[c.size()];
				for (int i = 0; i < polygons.length; i++) {
					polygons[i] = polygon(c.getJSONArray(i));
				}
				return FACTORY.createMultiPolygon(polygons);
			// GeometryCollection ends here, though GeoTools reads it.
			default:
				throw new IllegalArgumentException("unsupported geometry type " + json.getString("type"));
		}
	}

	private static Polygon polygon(JSONArray rings) {
		LinearRing[] holes = new LinearRing[rings.size() - 1];
		for (int i = 0; i < holes.length; i++) {
			holes[i] = FACTORY.createLinearRing(points(rings.getJSONArray(i + 1)));
		}
		return FACTORY.createPolygon(FACTORY.createLinearRing(points(rings.getJSONArray(0))), holes);
	}

	private static Coordinate[] points(JSONArray points) {
		Coordinate[] coordinates = new Coordinate[points.size()];
		for (int i = 0; i < coordinates.length; i++) {
			coordinates[i] = point(points.getJSONArray(i));
		}
		return coordinates;
	}

	private static Coordinate point(JSONArray point) {
		return new Coordinate(point.getDoubleValue(0), point.getDoubleValue(1));
	}
}
