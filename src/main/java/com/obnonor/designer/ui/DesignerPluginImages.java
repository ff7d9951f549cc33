package com.obnonor.designer.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Image;

/**
 * The registry of the designer's images, read from the icons folder of the plug-in.
 */
public class DesignerPluginImages {

	/**
	 * The prefix of every image key; the file name of the icon follows it.
	 */
	private static final String NAME_PREFIX = "com.obnonor.designer.";

	/**
	 * The folder of the icons on the class path.
	 */
	private static final String ICONS_PATH = "/icons/";

	/**
	 * The 'create new' overlay, drawn over the image of a source importer.
	 */
	public static final ImageDescriptor DESC_CREATE_NEW_OBJECT = create("new_object_ovr.gif");

	/**
	 * @param key "com.obnonor.designer." followed by the file name of an icon.
	 * 
	 * @return the image of the icon, created once and kept in the registry.
	 */
	public static Image getImage(String key) {
		ImageRegistry registry = JFaceResources.getImageRegistry();
		// The descriptor is registered only once per key, so the registry creates the image on the
		// first get and returns that same image afterwards.
		if (registry.getDescriptor(key) == null) {
			// The prefix is cut off by length only, so the key must begin with it. The rest is the
			// file name under /icons/.
			registry.put(key, create(key.substring(NAME_PREFIX.length())));
		}

		return registry.get(key);
	}

	/**
	 * @param name the file name of an icon.
	 * 
	 * @return the descriptor of the icon.
	 */
	private static ImageDescriptor create(String name) {
		// The path starts with '/', so it is resolved from the class path root, not from this
		// class's package.
		return ImageDescriptor.createFromURL(DesignerPluginImages.class.getResource(ICONS_PATH + name));
	}
}
