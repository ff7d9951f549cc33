package com.obnonor.mda.wizards.code.common;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects the UML model files of a project as sources.
 */
public class MdaModelFileSourceCollector {

	/**
	 * The extension of a UML model file.
	 */
	private static final String MODEL_FILE_EXTENSION = ".uml";

	/**
	 * The folder of the project to look in.
	 */
	private File project;

	/**
	 * @param project the folder of the project to look in.
	 */
	public void setProject(File project) {
		this.project = project;
	}

	/**
	 * @return the paths of the project's UML model files, relative to the project with '/'
	 *         between folders, sorted; none when there is no project or its folder is missing.
	 */
	public List<String> getSources() {
		List<String> sources = new ArrayList<String>();
		// A null project, or a path that is not a directory, gives an empty list rather than an
		// error.
		if (project != null && project.isDirectory()) {
			collect(project, "", sources);
			// listFiles promises no order, so sorting keeps the list stable. In plain string
			// order, 'b.uml' comes before 'models/a.uml'.
			Collections.sort(sources);
		}

		return sources;
	}

	/**
	 * Adds the model files of a folder and of all its sub-folders.
	 * 
	 * @param folder the folder to look in.
	 * @param prefix the path of the folder relative to the project, ending with '/'.
	 * @param sources the list the paths are added to.
	 */
	private void collect(File folder, String prefix, List<String> sources) {
		File[] files = folder.listFiles();
		// listFiles gives null when the folder cannot be read, and such a folder is skipped.
		if (files != null) {
			for (File file : files) {
				// A folder named like a model file, such as 'd.uml', is searched but is never
				// listed itself.
				if (file.isDirectory()) {
					collect(file, prefix + file.getName() + "/", sources);
				}
				else if (file.getName().endsWith(MODEL_FILE_EXTENSION)) {
					sources.add(prefix + file.getName());
				}
			}
		}
	}
}
