package com.obnonor.mda.wizards.code;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obnonor.designer.wizards.event.EventMessages;
import com.obnonor.mda.wizards.code.common.MdaEventModel;
import com.obnonor.mda.wizards.code.common.MdaSourceWizardNode;
import com.obnonor.mda.workbench.WorkbenchStandIn;

import java.io.File;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the selection page in the code generation wizard as a user would.
 */
public class MdaCodeGenerationSelectionPageTest {

	/**
	 * The error shown while no source is selected.
	 */
	private static final String ERROR = "Please select a valid UML model file.";

	/**
	 * The folder of the active project.
	 */
	@Rule
	public TemporaryFolder project = new TemporaryFolder();

	/**
	 * The dialog showing the wizard.
	 */
	private TestDialog dialog;

	/**
	 * The page under test.
	 */
	private MdaCodeGenerationSelectionPage page;

	/**
	 * The model type tree.
	 */
	private Tree tree;

	/**
	 * The tab folder of the sources.
	 */
	private TabFolder folder;

	/**
	 * The table of the sources.
	 */
	private Table table;

	/**
	 * The description text.
	 */
	private Text description;

	/**
	 * The wizard of the tests' source importer, with one page.
	 */
	public static class ImporterWizard extends Wizard {
		/*
		 * @see IWizard#addPages()
		 */
		public void addPages() {
			addPage(new WizardPage("import") {
				/*
				 * @see IDialogPage#createControl(Composite)
				 */
				public void createControl(Composite parent) {
					setControl(new Composite(parent, SWT.NONE));
				}
			});
		}

		/*
		 * @see IWizard#performFinish()
		 */
		public boolean performFinish() {
			return true;
		}
	}

	/**
	 * A wizard dialog giving its buttons.
	 */
	private static class TestDialog extends WizardDialog {
		/**
		 * @param wizard the wizard to show.
		 */
		TestDialog(Wizard wizard) {
			// A null parent makes the dialog a top-level shell.
			super(null, wizard);
		}

		/**
		 * Presses a button of the dialog.
		 * 
		 * @param id the id of the button.
		 */
		void press(int id) {
			Button button = getButton(id);
			// notifyListeners fires even on a disabled button, so this checks first that a user
			// could press it.
			assertTrue(button.isEnabled());
			button.notifyListeners(SWT.Selection, new Event());
			// Work queued by the listeners runs only when the event loop is pumped.
			flush();
		}
	}

	/**
	 * Fills the extension registry from the plugin.xml files on the class path.
	 * 
	 * @throws Exception when the registry cannot be set up.
	 */
	@BeforeClass
	public static void setUpRegistry() throws Exception {
		// The wizard reads its categories from this registry, so the registry must exist before
		// any wizard is opened.
		WorkbenchStandIn.setUpRegistry();
		// Creates the display on this thread, so flush can find it through Display.getCurrent.
		Display.getDefault();
	}

	/**
	 * Opens the wizard without blocking on a project holding model files and another file.
	 * 
	 * @throws Exception when the project cannot be written.
	 */
	@Before
	public void openWizard() throws Exception {
		// z.uml is created first so that the expected sorted order differs from the creation
		// order. notes.txt must never be listed.
		project.newFile("z.uml");
		project.newFolder("models");
		project.newFile("models/a.uml");
		project.newFile("b.uml");
		project.newFile("notes.txt");

		MdaCodeGenerationWizard wizard = new MdaCodeGenerationWizard(new MdaEventModel(project.getRoot()));
		dialog = new TestDialog(wizard);
		// Without blocking, open returns at once and the test drives the open dialog.
		dialog.setBlockOnOpen(false);
		dialog.open();
		flush();

		page = (MdaCodeGenerationSelectionPage) wizard.getStartingPage();
		// These indexes follow the page's layout, so moving a control breaks every test.
		Control[] controls = ((Composite) page.getControl()).getChildren();
		tree = (Tree) ((Composite) controls[0]).getChildren()[1];
		folder = (TabFolder) controls[1];
		description = (Text) controls[2];
	}

	/**
	 * Closes the dialog when a test left it open.
	 */
	@After
	public void closeWizard() {
		// The shell is null once the dialog has closed, as it does after Finish.
		if (dialog.getShell() != null) {
			dialog.close();
		}
	}

	/**
	 * Opening shows the categories with their groups and asks for a model file.
	 */
	@Test
	public void opensOnTheModelTypes() {
		assertEquals(1, tree.getItemCount());
		TreeItem category = tree.getItem(0);
		assertEquals("UML", category.getText());
		assertTrue(category.getExpanded());
		assertArrayEquals(new String[] {"UML Model", "Empty Group"}, texts(category.getItems()));
		assertEquals(ERROR, page.getErrorMessage());
		assertFalse(page.isPageComplete());
	}

	/**
	 * A group lists its importer, then the project's model files, and selects the first one.
	 */
	@Test
	public void listsTheSourcesOfAGroup() {
		selectGroup(0);

		// The importer row comes first, then the model files, sorted and with '/' in nested paths.
		// notes.txt is left out.
		assertArrayEquals(new String[] {"Import UML Model", "b.uml", "models/a.uml", "z.uml"},
						  texts(table.getItems()));
		// Checks that the layout gave the table room, not a collapsed size.
		assertTrue(table.getSize().x > 1 && table.getSize().y > 1);
		assertEquals(0, table.getSelectionIndex());
		assertEquals("Imports a UML model.", description.getText());
		assertNotNull(table.getItem(0).getImage());
		// The importer row and a model file row must show different images.
		assertNotSame(table.getItem(1).getImage(), table.getItem(0).getImage());
	}

	/**
	 * A category, or a group without sources, leaves nothing to choose.
	 */
	@Test
	public void showsTheErrorWithNothingToChoose() {
		selectGroup(0);
		// Choosing the category after a group must empty the table again.
		select(tree, tree.getItem(0));
		assertNothingChosen();

		selectGroup(1);
		assertNothingChosen();
		// The empty group has no description, so the placeholder text shows.
		assertEquals(EventMessages.No_description, description.getText());
	}

	/**
	 * A model file completes the page; the importer leads on to its own wizard.
	 */
	@Test
	public void choosesASource() {
		selectGroup(0);
		selectRow(1);
		assertTrue(page.isPageComplete());
		assertEquals("A UML model file (*.uml) of the active project.", description.getText());

		selectRow(0);
		// The importer does not complete the page, so Finish is off and only Next leads on.
		assertFalse(page.isPageComplete());
		dialog.press(IDialogConstants.NEXT_ID);
		assertEquals("import", dialog.getCurrentPage().getName());

		dialog.press(IDialogConstants.BACK_ID);
		assertSame(page, dialog.getCurrentPage());
		// A double-click on the importer row also leads to its wizard.
		table.notifyListeners(SWT.DefaultSelection, event(table.getItem(0)));
		flush();
		assertEquals("import", dialog.getCurrentPage().getName());
	}

	/**
	 * Selecting the tab selects the first source, or shows the error when there is none.
	 */
	@Test
	public void selectsTheFirstSourceWithTheTab() {
		selectGroup(0);
		selectRow(2);
		// Selecting the tab goes back to the first row, even after row 2 was chosen.
		select(folder, folder.getItem(0));
		assertEquals(0, table.getSelectionIndex());
		assertEquals("Import UML Model", ((MdaSourceWizardNode) page.getSelectedNode()).getText());

		selectGroup(1);
		select(folder, folder.getItem(0));
		assertNothingChosen();
	}

	/**
	 * Finish closes the dialog with the chosen model file selected.
	 */
	@Test
	public void finishesWithTheChosenModelFile() {
		selectGroup(0);
		selectRow(2);
		dialog.press(IDialogConstants.FINISH_ID);

		assertEquals(Window.OK, dialog.getReturnCode());
		// The selection stays readable after the dialog has closed.
		assertEquals("models/a.uml", ((MdaSourceWizardNode) page.getSelectedNode()).getText());
	}

	/**
	 * Checks that the page shows the error, has no source to choose and is incomplete.
	 */
	private void assertNothingChosen() {
		assertEquals(0, table.getItemCount());
		assertNull(page.getSelectedNode());
		assertEquals(ERROR, page.getErrorMessage());
		assertFalse(page.isPageComplete());
	}

	/**
	 * Chooses a group of the UML category.
	 * 
	 * @param index the index of the group.
	 */
	private void selectGroup(int index) {
		select(tree, tree.getItem(0).getItem(index));
		// The table is fetched after every group choice, since the tab may hold a new table.
		table = (Table) folder.getItem(0).getControl();
	}

	/**
	 * Chooses a row of the source table.
	 * 
	 * @param index the index of the row.
	 */
	private void selectRow(int index) {
		// setSelection sends no event, so the Selection event is sent by hand.
		table.setSelection(index);
		table.notifyListeners(SWT.Selection, event(table.getItem(index)));
		flush();
	}

	/**
	 * Selects an item and sends the event of a click on it.
	 * 
	 * @param control the tree or tab folder.
	 * @param item the item to select.
	 */
	private static void select(Control control, Widget item) {
		// Only a tree needs its selection set here. The tab folder gets its item through the event
		// alone.
		if (control instanceof Tree) {
			((Tree) control).setSelection((TreeItem) item);
		}
		control.notifyListeners(SWT.Selection, event(item));
		flush();
	}

	/**
	 * @param item the item of the event.
	 * 
	 * @return an event on the item.
	 */
	private static Event event(Widget item) {
		Event event = new Event();
		event.item = item;
		return event;
	}

	/**
	 * @param items tree or table items.
	 * 
	 * @return the texts of the items.
	 */
	private static String[] texts(org.eclipse.swt.widgets.Item[] items) {
		String[] texts = new String[items.length];
		for (int i = 0; i < items.length; i++) {
			texts[i] = items[i].getText();
		}
		return texts;
	}

	/**
	 * Runs the pending events of the display.
	 */
	private static void flush() {
		// readAndDispatch returns false once no events are waiting, which ends the loop.
		while (Display.getCurrent().readAndDispatch()) {
		}
	}
}
