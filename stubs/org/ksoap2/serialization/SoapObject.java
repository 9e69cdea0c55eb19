// Stand-in for the ksoap2 SOAP library (org.ksoap2, not served by Maven Central):
// a SOAP element with a namespace, a name and ordered named properties.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * A SOAP element: the request's method element, or the answer's response element. Each
 * property is a child element: its text (a String) or, when it has children, a SoapObject.
 */
public class SoapObject {

	private final String namespace;
	private final String name;
	private final List<String> propertyNames = new ArrayList<String>();
	private final List<Object> propertyValues = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	/** Adds a child element; returns this object. */
	public SoapObject addProperty(String name, Object value) {
		propertyNames.add(name);
		propertyValues.add(value);
		return this;
	}

	/** The value of the child element at index (its text, or a SoapObject). */
	public Object getProperty(int index) {
		return propertyValues.get(index);
	}

	/** The element name of the child at index. */
	public String getPropertyName(int index) {
		return propertyNames.get(index);
	}

	public int getPropertyCount() {
		return propertyValues.size();
	}
}
