package com.obnonor.mda.wizards.code.common;

import com.obnonor.designer.wizards.event.EventHelper;
import com.obnonor.designer.wizards.event.EventMessages;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardNode;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * A wizard node for one source of a model type: a model file found by a collector, or an
 * importer.
 */
public class MdaSourceWizardNode implements IWizardNode {

	/**
	 * The configuration element of the collector or importer handling this source.
	 */
	private IConfigurationElement handlerConfiguration;

	/**
	 * The path of the source, or null for an importer.
	 */
	private String sourcePath;

	/**
	 * The wizard of this source, created on demand.
	 */
	private IWizard wizard;

	/**
	 * @param sourcePath the path of the source.
	 */
	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}

	/**
	 * @param handlerConfiguration the configuration element of the collector or importer.
	 */
	public void setHandlerConfiguration(IConfigurationElement handlerConfiguration) {
		this.handlerConfiguration = handlerConfiguration;
	}

	/**
	 * @return true when this source is an importer.
	 */
	public boolean isSourceImporter() {
		// The handler must be set before any getter is called. Any element name other than
		// "sourceImporter" counts as a model file.
		return handlerConfiguration.getName().equals("sourceImporter");
	}

	/**
	 * @return the path of the source, or the label of an importer.
	 */
	public String getText() {
		return isSourceImporter() ? handlerConfiguration.getAttribute("label") : sourcePath;
	}

	/**
	 * @return the description of the handler, or the standard placeholder when it has none.
	 */
	public String getDescription() {
		String description = handlerConfiguration.getAttribute("description");
		return description != null ? description : EventMessages.No_description;
	}

	/**
	 * @return the image of the handler, or null when it has none.
	 */
	public Image getImage() {
		return EventHelper.getImage(handlerConfiguration);
	}

	/*
	 * @see IWizardNode#getWizard()
	 */
	public IWizard getWizard() {
		// The wizard is created at most once, and only when the handler names a wizardClass.
		// Otherwise this gives null.
		if (wizard == null && handlerConfiguration.getAttribute("wizardClass") != null) {
			try {
				wizard = (IWizard) handlerConfiguration.createExecutableExtension("wizardClass");
				// The wizard is cached, so its pages are added only once, right after it is
				// created.
				wizard.addPages();
			}
			catch (CoreException e) {
				// On failure the wizard stays null, so the next call tries to create it again.
				e.printStackTrace();
			}
		}

		return wizard;
	}

	/*
	 * @see IWizardNode#isContentCreated()
	 */
	public boolean isContentCreated() {
		// This is true only once a wizard exists, so before that dispose has nothing to release.
		return wizard != null;
	}

	/*
	 * @see IWizardNode#getExtent()
	 */
	public Point getExtent() {
		return new Point(-1, -1);
	}

	/*
	 * @see IWizardNode#dispose()
	 */
	public void dispose() {
		if (wizard != null) {
			wizard.dispose();
			// Clearing the field lets a later getWizard build a fresh wizard.
			wizard = null;
		}
	}
}
