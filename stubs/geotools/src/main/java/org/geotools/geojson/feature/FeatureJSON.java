package org.geotools.geojson.feature;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.vividsolutions.jts.geom.Geometry;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.geotools.data.simple.SimpleFeatureIterator;
import org.geotools.feature.FeatureIterator;
import org.geotools.geojson.geom.GeometryJSON;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;

/**
 * Stand-in for the GeoTools class: reads a GeoJSON FeatureCollection (geometry attribute
 * "geometry", then the properties, id from "id") and writes one feature as GeoJSON.
 */
public class FeatureJSON {
	private final GeometryJSON geometryJSON;

	public FeatureJSON() {
		this(new GeometryJSON());
	}

	public FeatureJSON(GeometryJSON geometryJSON) {
		this.geometryJSON = geometryJSON;
	}

	public FeatureIterator<SimpleFeature> streamFeatureCollection(InputStream in) throws IOException {
		// The whole input is parsed before returning, while GeoTools reads features as the
		// iterator advances.
		JSONObject collection = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
		List<SimpleFeature> features = new ArrayList<>();
		for (Object item : collection.getJSONArray("features")) {
			JSONObject json = (JSONObject) item;
			JSONObject properties = json.get("properties") != null ? json.getJSONObject("properties") : new JSONObject();
			List<AttributeDescriptor> descriptors = new ArrayList<>();
			descriptors.add(new AttributeDescriptor("geometry", Geometry.class));
			properties.keySet().forEach(key -> descriptors.add(new AttributeDescriptor(key, Object.class)));
			SimpleFeature feature = new SimpleFeature(json.getString("id"), new SimpleFeatureType("feature", descriptors, null));
			feature.setAttribute("geometry", geometryJSON.read(json.getJSONObject("geometry")));
			properties.forEach(feature::setAttribute);
			features.add(feature);
		}
		return SimpleFeatureIterator.of(features.iterator());
	}

	public void writeFeature(SimpleFeature feature, Writer writer) throws IOException {
		String geometryName = feature.type.geometryName();
		JSONObject properties = new JSONObject(true);
		feature.values.forEach((name, value) -> {
			if (!name.equals(geometryName)) {
				properties.put(name, value);
			}
		});
		JSONObject json = new JSONObject(true).fluentPut("type", "Feature")
				.fluentPut("geometry", geometryJSON.write((Geometry) feature.getAttribute(geometryName)))
				.fluentPut("properties", properties).fluentPut("id", feature.getID());
		writer.write(JSON.toJSONString(json, SerializerFeature.WriteMapNullValue));
	}
}
