package com.obnonor.designer.wizards.event;

import org.eclipse.osgi.util.NLS;

/**
 * The messages of the event wizards.
 */
public class EventMessages extends NLS {

	/**
	 * The name of the properties file holding the messages.
	 */
	private static final String BUNDLE_NAME = "com.obnonor.designer.wizards.event.messages";

	/**
	 * The text shown for an element that has no description.
	 */
	public static String No_description;

	static {
		// Fills each public static String field from the key of the same name in the properties
		// file.
		NLS.initializeMessages(BUNDLE_NAME, EventMessages.class);
	}

	/**
	 * No instances: the messages are static fields.
	 */
	private EventMessages() {
	}
}
