package com.obnonor.visualeditor.element;

/**
 * A model element of the visual editor, holding named attributes.
 */
public interface ElementModel {

	/**
	 * @param name the name of the attribute.
	 * 
	 * @return the value of the attribute, or null when the element has none.
	 */
	String getAttribute(String name);
}
