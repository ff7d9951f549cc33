/*
 * A plain stand-in for the Eclipse workbench, which is the host of this plug-in and is not run
 * here. It fills an extension registry from every plugin.xml on the class path and opens the
 * code generation wizard on a project folder.
 */
package com.obnonor.mda.workbench;

import com.obnonor.mda.wizards.code.MdaCodeGenerationWizard;
import com.obnonor.mda.wizards.code.common.MdaEventModel;
import com.obnonor.mda.wizards.code.common.MdaSourceWizardNode;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.IRegistryProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardSelectionPage;
import org.eclipse.swt.widgets.Display;

/**
 * Stand-in for the workbench: the extension registry and a wizard dialog on a project folder.
 */
public class WorkbenchStandIn {

	/**
	 * The token that grants access to the registry.
	 */
	private static final Object TOKEN = new Object();

	/**
	 * Fills an extension registry from every plugin.xml on the class path and makes it the
	 * default one; a registry can be set once per JVM, so later calls do nothing.
	 * 
	 * @throws Exception when a plugin.xml cannot be read or the registry cannot be set.
	 */
	public static synchronized void setUpRegistry() throws Exception {
		if (RegistryFactory.getRegistry() != null) {
			return;
		}

		final IExtensionRegistry registry = RegistryFactory.createRegistry(null, TOKEN, TOKEN);
		Enumeration<URL> urls = WorkbenchStandIn.class.getClassLoader().getResources("plugin.xml");
		while (urls.hasMoreElements()) {
			URL url = urls.nextElement();
			InputStream in = url.openStream();
			try {
				registry.addContribution(in, ContributorFactorySimple.createContributor(url.toString()),
										 false, url.toString(), null, TOKEN);
			}
			finally {
				in.close();
			}
		}

		RegistryFactory.setDefaultRegistryProvider(new IRegistryProvider() {
			/*
			 * @see IRegistryProvider#getRegistry()
			 */
			public IExtensionRegistry getRegistry() {
				return registry;
			}
		});
	}

	/**
	 * Opens the code generation wizard on a project folder and, on Finish, prints the text of the
	 * chosen source.
	 * 
	 * @param args the project folder.
	 * 
	 * @throws Exception when the registry cannot be set up.
	 */
	public static void main(String[] args) throws Exception {
		setUpRegistry();

		Display display = new Display();
		MdaCodeGenerationWizard wizard = new MdaCodeGenerationWizard(new MdaEventModel(new File(args[0])));
		WizardDialog dialog = new WizardDialog(null, wizard);
		if (dialog.open() == Window.OK) {
			WizardSelectionPage page = (WizardSelectionPage) wizard.getStartingPage();
			System.out.println(((MdaSourceWizardNode) page.getSelectedNode()).getText());
		}
		display.dispose();
	}
}
