package com.obnonor.mda.wizards.code.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules by which the collector finds the model files of a project.
 */
public class MdaModelFileSourceCollectorTest {

	/**
	 * The folder of the project.
	 */
	@Rule
	public TemporaryFolder project = new TemporaryFolder();

	/**
	 * No project or a missing folder gives no source; nested folders are searched and other
	 * files are left out.
	 * 
	 * @throws Exception when the project cannot be written.
	 */
	@Test
	public void collectsTheModelFilesOfTheProject() throws Exception {
		MdaModelFileSourceCollector collector = new MdaModelFileSourceCollector();
		// With no project set, the collector gives no sources.
		assertTrue(collector.getSources().isEmpty());

		collector.setProject(new File(project.getRoot(), "missing"));
		// A folder that does not exist also gives no sources.
		assertTrue(collector.getSources().isEmpty());

		project.newFolder("a", "b");
		project.newFile("a/b/deep.uml");
		project.newFile("c.uml");
		project.newFile("b.uml");
		project.newFile("a/model.uml");
		// The name must end with ".uml", so "model.uml.txt" is left out.
		project.newFile("a/model.uml.txt");
		// A folder named "d.uml" is searched, but it is never listed as a source.
		project.newFolder("d.uml");
		collector.setProject(project.getRoot());
		// Plain string order puts "a/b/deep.uml" before "a/model.uml", because 'b' sorts before
		// 'm'.
		assertEquals(Arrays.asList("a/b/deep.uml", "a/model.uml", "b.uml", "c.uml"), collector.getSources());
	}
}
