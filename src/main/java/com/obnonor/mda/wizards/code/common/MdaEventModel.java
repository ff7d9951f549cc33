package com.obnonor.mda.wizards.code.common;

import java.io.File;

/**
 * The model of a code generation, giving the active project.
 */
public class MdaEventModel {

	/**
	 * The folder of the active project.
	 */
	private File activeProject;

	/**
	 * Creates a new model on a project.
	 * 
	 * @param activeProject the folder of the active project.
	 */
	public MdaEventModel(File activeProject) {
		// The folder is not checked here. The collector gives no sources when it is null or is not
		// a folder.
		this.activeProject = activeProject;
	}

	/**
	 * @return the folder of the active project.
	 */
	public File getActiveProject() {
		return activeProject;
	}
}
