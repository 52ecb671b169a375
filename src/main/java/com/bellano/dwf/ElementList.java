/*
 * Collects UrlAndGeometry elements in insertion order in a Vector and rejects null.
 */
package com.bellano.dwf;

import java.util.Vector;

public class ElementList {
	protected Vector elements;

	public ElementList() {
		super();
		elements = new Vector();
	}
	public void add(UrlAndGeometry element) throws IllegalArgumentException {
		if (element == null)
			throw new IllegalArgumentException("element == null");
		elements.addElement(element);
	}
}
