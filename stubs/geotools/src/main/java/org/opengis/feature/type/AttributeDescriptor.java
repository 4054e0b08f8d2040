package org.opengis.feature.type;

/**
 * Stand-in for the GeoTools type: an attribute's name and the class of its values.
 */
public class AttributeDescriptor {
	private final Name name;
	/**
	 * GeoTools reads this through getType().getBinding().
	 */
	public final Class<?> binding;

	public AttributeDescriptor(String name, Class<?> binding) {
		this.name = new Name(name);
		this.binding = binding;
	}

	public Name getName() {
		return name;
	}

	public static class Name {
		private final String localPart;

		Name(String localPart) {
			this.localPart = localPart;
		}

		public String getLocalPart() {
			return localPart;
		}
	}
}
