package org.geotools.feature.simple;

import java.util.ArrayList;
import java.util.List;

import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Stand-in for the GeoTools class: collects a name, a coordinate system and attributes.
 */
public class SimpleFeatureTypeBuilder {
	private String name;
	private CoordinateReferenceSystem crs;
	private final List<AttributeDescriptor> descriptors = new ArrayList<>();

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The CRS is kept for the type in any call order, whereas GeoTools applies it only to geometry
	 * attributes added later.
	 */
	public void setCRS(CoordinateReferenceSystem crs) {
		this.crs = crs;
	}

	public void add(String name, Class<?> binding) {
		descriptors.add(new AttributeDescriptor(name, binding));
	}

	public SimpleFeatureType buildFeatureType() {
		return new SimpleFeatureType(name, new ArrayList<>(descriptors), crs);
	}
}
