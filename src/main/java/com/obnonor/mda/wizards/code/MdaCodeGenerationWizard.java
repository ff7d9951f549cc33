package com.obnonor.mda.wizards.code;

import com.obnonor.mda.wizards.code.common.MdaEventModel;

import org.eclipse.jface.wizard.Wizard;

/**
 * Wizard for generating code from a UML model file.
 */
public class MdaCodeGenerationWizard extends Wizard {

	/**
	 * The model providing the active project.
	 */
	private MdaEventModel eventModel;

	/**
	 * Creates a new code generation wizard.
	 * 
	 * @param eventModel the model providing the active project.
	 */
	public MdaCodeGenerationWizard(MdaEventModel eventModel) {
		this.eventModel = eventModel;

		setWindowTitle("Generate Code");
		// The selection page is alone in the wizard; Next leads on to the wizard of a source.
		setForcePreviousAndNextButtons(true);
	}

	/*
	 * @see IWizard#addPages()
	 */
	public void addPages() {
		// The only page of this wizard. It gets the model holding the active project.
		addPage(new MdaCodeGenerationSelectionPage(eventModel));
	}

	/*
	 * @see IWizard#performFinish()
	 */
	public boolean performFinish() {
		// Finish needs no work here. The chosen node stays readable from the selection page after
		// the dialog closes.
		return true;
	}
}
