package org.opengis.feature.simple;

import com.vividsolutions.jts.geom.Geometry;

import java.util.List;

import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Stand-in for the GeoTools type: a named list of attributes; the first one holding geometries is
 * the default geometry.
 */
public class SimpleFeatureType {
	public final String name;
	public final List<AttributeDescriptor> descriptors;
	public final CoordinateReferenceSystem crs;

	public SimpleFeatureType(String name, List<AttributeDescriptor> descriptors, CoordinateReferenceSystem crs) {
		this.name = name;
		this.descriptors = descriptors;
		this.crs = crs;
	}

	public List<AttributeDescriptor> getAttributeDescriptors() {
		return descriptors;
	}

	public String geometryName() {
		for (AttributeDescriptor d : descriptors) {
			if (Geometry.class.isAssignableFrom(d.binding)) {
				return d.getName().getLocalPart();
			}
		}
		return null;
	}
}
