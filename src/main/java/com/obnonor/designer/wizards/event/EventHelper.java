package com.obnonor.designer.wizards.event;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Image;

/**
 * Utility methods for the configuration elements shown by the wizards.
 */
public class EventHelper {

	/**
	 * @param element a configuration element.
	 * 
	 * @return the image of the element's "icon" attribute, a path inside the plug-in, or null
	 *         when the element has no icon.
	 */
	public static Image getImage(IConfigurationElement element) {
		String icon = element.getAttribute("icon");
		if (icon == null) {
			return null;
		}

		ImageRegistry registry = JFaceResources.getImageRegistry();
		// The icon path itself is the registry key, so every element naming the same path shares
		// one image.
		if (registry.getDescriptor(icon) == null) {
			// A class loader resolves the path from the class path root, so the path is not
			// relative to this class's package.
			registry.put(icon, ImageDescriptor.createFromURL(EventHelper.class.getClassLoader().getResource(icon)));
		}

		return registry.get(icon);
	}
}
