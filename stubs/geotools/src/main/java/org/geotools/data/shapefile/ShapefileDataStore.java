/*
 * The transaction argument is ignored, and close() rewrites the .shp, .shx and .dbf files from
 * only the features written through this writer. GeoTools instead saves by transaction and keeps
 * the existing features.
 */
package org.geotools.data.shapefile;

import com.linuxense.javadbf.DBFDataType;
import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFReader;
import com.linuxense.javadbf.DBFWriter;
import com.vividsolutions.jts.algorithm.CGAlgorithms;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateArrays;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Polygon;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.geotools.data.FeatureWriter;
import org.geotools.data.Transaction;
import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.data.simple.SimpleFeatureSource;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;

/**
 * Stand-in for the GeoTools class. Writes a polygon layer (.shp/.shx/.dbf/.prj) and reads Point,
 * PolyLine, Polygon and MultiPoint records; the .shp/.shx records are written and read here, the
 * .dbf attributes through javadbf in the set charset.
 */
public class ShapefileDataStore {
	private static final GeometryFactory FACTORY = new GeometryFactory();
	private final String base;
	private final String typeName;
	private Charset charset = StandardCharsets.ISO_8859_1;
	private SimpleFeatureType schema;

	public ShapefileDataStore(URL url) {
		File file;
		try {
			file = new File(url.toURI());
		} catch (URISyntaxException e) {
			file = new File(url.getPath());
		}
		String path = file.getPath();
		base = path.substring(0, path.length() - 4);
		typeName = file.getName().substring(0, file.getName().length() - 4);
	}

	public void setCharset(Charset charset) {
		this.charset = charset;
	}

	public String[] getTypeNames() {
		return new String[] { typeName };
	}

	/**
	 * This releases nothing, whereas GeoTools frees the files and caches the store holds.
	 */
	public void dispose() {
	}

	public void createSchema(SimpleFeatureType type) throws IOException {
		schema = type;
		write(Collections.emptyList());
		if (type.crs != null && type.crs.wkt != null) {
			Files.write(new File(base + ".prj").toPath(), type.crs.wkt.getBytes(StandardCharsets.UTF_8));
		}
	}

	public FeatureWriter<SimpleFeatureType, SimpleFeature> getFeatureWriter(String typeName, Transaction transaction) {
		List<SimpleFeature> written = new ArrayList<>();
		return new FeatureWriter<SimpleFeatureType, SimpleFeature>() {
			SimpleFeature current;

			public SimpleFeature next() {
				current = new SimpleFeature(typeName + "." + (written.size() + 1), schema);
				return current;
			}

			public void write() {
				written.add(current);
			}

			public void close() throws IOException {
				ShapefileDataStore.this.write(written);
			}
		};
	}

	/** Writes the polygon records and their attributes. */
	private void write(List<SimpleFeature> features) throws IOException {
		String geometryName = schema.geometryName();
		List<byte[]> records = new ArrayList<>();
		Envelope bounds = new Envelope();
		int length = 100;
		for (SimpleFeature feature : features) {
			Geometry geometry = (Geometry) feature.getAttribute(geometryName);
			records.add(polygonRecord(geometry));
			length += 8 + records.get(records.size() - 1).length;
			if (geometry != null) {
				bounds.expandToInclude(geometry.getEnvelopeInternal());
			}
		}
		ByteBuffer shp = header(length, bounds);
		ByteBuffer shx = header(100 + 8 * records.size(), bounds);
		for (int i = 0; i < records.size(); i++) {
			shx.putInt(shp.position() / 2).putInt(records.get(i).length / 2);
			shp.putInt(i + 1).putInt(records.get(i).length / 2).put(records.get(i));
		}
		Files.write(new File(base + ".shp").toPath(), shp.array());
		Files.write(new File(base + ".shx").toPath(), shx.array());

		List<AttributeDescriptor> columns = new ArrayList<>(schema.descriptors);
		columns.removeIf(d -> d.getName().getLocalPart().equals(geometryName));
		DBFField[] fields = new DBFField[columns.size()];
		for (int i = 0; i < fields.length; i++) {
			boolean numeric = Number.class.isAssignableFrom(columns.get(i).binding);
			fields[i] = numeric ? new DBFField(columns.get(i).getName().getLocalPart(), DBFDataType.NUMERIC, 19, 0)
					: new DBFField(columns.get(i).getName().getLocalPart(), DBFDataType.CHARACTER, 254);
		}
		try (OutputStream out = new FileOutputStream(base + ".dbf")) {
			DBFWriter dbf = new DBFWriter(out, charset);
			dbf.setFields(fields);
			for (SimpleFeature feature : features) {
				Object[] row = new Object[fields.length];
				for (int i = 0; i < row.length; i++) {
					Object value = feature.getAttribute(fields[i].getName());
					row[i] = fields[i].getType() == DBFDataType.CHARACTER || value == null || value instanceof Number ? value : number(value);
				}
				dbf.addRecord(row);
			}
			dbf.close();
		}
	}

	/** A value stored in a numeric column: its text as a number, or nothing when it is none. */
	private static BigDecimal number(Object value) {
		try {
			return new BigDecimal(value.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static ByteBuffer header(int length, Envelope bounds) {
		ByteBuffer header = ByteBuffer.allocate(length);
		header.putInt(9994).position(24);
		header.putInt(length / 2).order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(5);
		if (!bounds.isNull()) {
			header.putDouble(bounds.getMinX()).putDouble(bounds.getMinY()).putDouble(bounds.getMaxX()).putDouble(bounds.getMaxY());
		}
		return header.position(100).order(ByteOrder.BIG_ENDIAN);
	}

	/** A Polygon record: shells clockwise, holes counter-clockwise; a null shape for no geometry. */
	private static byte[] polygonRecord(Geometry geometry) {
		if (geometry == null) {
			return new byte[4];
		}
		List<Coordinate[]> rings = new ArrayList<>();
		int points = 0;
		for (int i = 0; i < geometry.getNumGeometries(); i++) {
			// Every geometry is written as a Polygon record under shape type 5, so a point or line
			// geometry fails this cast. GeoTools writes the shape type that the schema's geometry
			// calls for.
			Polygon polygon = (Polygon) geometry.getGeometryN(i);
			rings.add(orient(polygon.getExteriorRing().getCoordinates(), false));
			for (int h = 0; h < polygon.getNumInteriorRing(); h++) {
				rings.add(orient(polygon.getInteriorRingN(h).getCoordinates(), true));
			}
		}
		for (Coordinate[] ring : rings) {
			points += ring.length;
		}
		Envelope box = geometry.getEnvelopeInternal();
		ByteBuffer record = ByteBuffer.allocate(44 + 4 * rings.size() + 16 * points).order(ByteOrder.LITTLE_ENDIAN);
		record.putInt(5).putDouble(box.getMinX()).putDouble(box.getMinY()).putDouble(box.getMaxX()).putDouble(box.getMaxY());
		record.putInt(rings.size()).putInt(points);
		int start = 0;
		for (Coordinate[] ring : rings) {
			record.putInt(start);
			start += ring.length;
		}
		for (Coordinate[] ring : rings) {
			for (Coordinate c : ring) {
				record.putDouble(c.x).putDouble(c.y);
			}
		}
		return record.array();
	}

	private static Coordinate[] orient(Coordinate[] ring, boolean counterClockwise) {
		if (CGAlgorithms.isCCW(ring) == counterClockwise) {
			return ring;
		}
		Coordinate[] reversed = ring.clone();
		CoordinateArrays.reverse(reversed);
		return reversed;
	}

	public SimpleFeatureSource getFeatureSource(String typeName) throws IOException {
		ByteBuffer shp = ByteBuffer.wrap(Files.readAllBytes(new File(base + ".shp").toPath()));
		List<AttributeDescriptor> descriptors = new ArrayList<>();
		// Attribute bindings here are only Geometry and Object, not the column types GeoTools
		// derives from the files.
		descriptors.add(new AttributeDescriptor("the_geom", Geometry.class));
		List<SimpleFeature> features = new ArrayList<>();
		try (InputStream in = new FileInputStream(base + ".dbf")) {
			DBFReader dbf = new DBFReader(in, charset);
			for (int i = 0; i < dbf.getFieldCount(); i++) {
				descriptors.add(new AttributeDescriptor(dbf.getField(i).getName(), Object.class));
			}
			// No .prj is read, so the type has no coordinate system, while GeoTools reads it from
			// the .prj file.
			SimpleFeatureType type = new SimpleFeatureType(typeName, descriptors, null);
			shp.position(100);
			// All records are read into memory at once, unlike GeoTools, which reads them as they
			// are iterated.
			while (shp.remaining() > 8) {
				int recordNumber = shp.order(ByteOrder.BIG_ENDIAN).getInt();
				int length = shp.getInt() * 2;
				int start = shp.position();
				SimpleFeature feature = new SimpleFeature(typeName + "." + recordNumber, type);
				feature.setAttribute("the_geom", readShape(shp.order(ByteOrder.LITTLE_ENDIAN)));
				Object[] row = dbf.nextRecord();
				for (int i = 0; row != null && i < row.length; i++) {
					feature.setAttribute(dbf.getField(i).getName(), row[i]);
				}
				features.add(feature);
				shp.position(start + length);
			}
			return new SimpleFeatureSource(type, new SimpleFeatureCollection(features));
		}
	}

	private static Geometry readShape(ByteBuffer shp) throws IOException {
		int type = shp.getInt();
		if (type == 0) {
			return null;
		}
		if (type == 1) {
			return FACTORY.createPoint(new Coordinate(shp.getDouble(), shp.getDouble()));
		}
		shp.position(shp.position() + 32);
		if (type == 8) {
			return FACTORY.createMultiPoint(coordinates(shp, shp.getInt()));
		}
		if (type != 3 && type != 5) {
			// Z and M shape types also end here, though GeoTools reads them.
			throw new IOException("unsupported shape type " + type);
		}
		int[] parts = new int[shp.getInt() + 1];
		parts[parts.length - 1] = shp.getInt();
		for (int i = 0; i < parts.length - 1; i++) {
			parts[i] = shp.getInt();
		}
		List<LineString> lines = new ArrayList<>();
		List<Polygon> polygons = new ArrayList<>();
		LinearRing shell = null;
		List<LinearRing> holes = new ArrayList<>();
		for (int i = 0; i < parts.length - 1; i++) {
			Coordinate[] part = coordinates(shp, parts[i + 1] - parts[i]);
			if (type == 3) {
				lines.add(FACTORY.createLineString(part));
			} else if (shell == null || !CGAlgorithms.isCCW(part)) {
				addPolygon(polygons, shell, holes);
				shell = FACTORY.createLinearRing(part);
			} else {
				holes.add(FACTORY.createLinearRing(part));
			}
		}
		if (type == 3) {
			return FACTORY.createMultiLineString(lines.toArray(new LineString[0]));
		}
		addPolygon(polygons, shell, holes);
		return FACTORY.createMultiPolygon(polygons.toArray(new Polygon[0]));
	}

	private static void addPolygon(List<Polygon> polygons, LinearRing shell, List<LinearRing> holes) {
		if (shell != null) {
			polygons.add(FACTORY.createPolygon(shell, holes.toArray(new LinearRing[0])));
		}
		holes.clear();
	}

	private static Coordinate[] coordinates(ByteBuffer shp, int count) {
		Coordinate[] coordinates = new Coordinate[count];
		for (int i = 0; i < count; i++) {
			coordinates[i] = new Coordinate(shp.getDouble(), shp.getDouble());
		}
		return coordinates;
	}
}
