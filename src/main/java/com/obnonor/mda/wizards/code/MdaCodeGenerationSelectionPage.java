package com.obnonor.mda.wizards.code;

import com.obnonor.common.utils.SWTUtil;
import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.designer.wizards.event.EventHelper;
import com.obnonor.designer.wizards.event.EventMessages;
import com.obnonor.mda.wizards.code.common.MdaEventModel;
import com.obnonor.mda.wizards.code.common.MdaModelFileSourceCollector;
import com.obnonor.mda.wizards.code.common.MdaSourceWizardNode;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardSelectionPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page for selecting the UML model file used for code generation.
 */
public class MdaCodeGenerationSelectionPage extends WizardSelectionPage {

	/**
	 * The model providing the active project.
	 */
	private MdaEventModel eventModel;

	/**
	 * The configuration elements specifying the available model types and sources.
	 */
	private IConfigurationElement [] configurationElements;
	
	/**
	 * The element for displaying a description of the current selection.
	 */
	private Text description;
	
	/**
	 * A viewer displaying all the model types in a tree.
	 */
	private TreeViewer modelType;
	
	/**
	 * The tab folder representing the source to bind.
	 */
	private TabFolder sourceFolder;
	
	/**
	 * The current source data displayed in the <code>sourceFolder</code>.
	 */
	private TableViewer currentSourceData;
	
	
	/**
	 * Creates a new model file selection wizard page.
	 */
	public MdaCodeGenerationSelectionPage(MdaEventModel eventModel) {
		super(MdaCodeGenerationSelectionPage.class.getName());
		
		this.eventModel = eventModel;
	
		setTitle("Select UML Model File");
		setDescription("Select the UML model file to generate code.");
		
		// instantiate the configuration element
		configurationElements = Platform.getExtensionRegistry()
							.getConfigurationElementsFor("com.obnonor.mda.modelTypeWizardSelectSource");
	}
	
	/*
	 * @see WizardPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		Composite rootPanel = new Composite(parent, SWT.NULL);
		// Two equal-width columns: the model type tree on the left and the source tab folder on
		// the right. The description spans both columns below them.
		GridLayout panelLayout = new GridLayout(2, true);
		panelLayout.horizontalSpacing = 10;
		rootPanel.setLayout(panelLayout);

		createSourceSelection(rootPanel);
		createDescription(rootPanel);

		setControl(rootPanel);
	}

	/**
	 * Create the groups allowing the selection of binding source.
	 */
	private void createSourceSelection(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);
		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 2;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label label = new Label(composite, SWT.LEFT);
		label.setText("Select model type");
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		SWTUtil.setBold(label);
		
		// A frame used to display the set of available model types.
		modelType = new TreeViewer(composite, SWT.SINGLE | SWT.BORDER);
		GridData gd_modelType = new GridData(GridData.FILL_BOTH);
		gd_modelType.widthHint = 230;
		gd_modelType.heightHint = 200;
		gd_modelType.verticalIndent = 3;
		modelType.getControl().setLayoutData(gd_modelType);
		modelType.setContentProvider(new ModelTypeContentProvider());
		modelType.setLabelProvider(new ModelTypeLabelProvider());
		modelType.addSelectionChangedListener(new ModelTypeSelectionChangedListener());

		// The folder goes on the root panel, not on the tree's composite, so it fills the second
		// grid column.
		sourceFolder = new TabFolder(parent, SWT.TOP);
		GridData gd_sourceFolder = new GridData(GridData.FILL_BOTH);
		gd_sourceFolder.widthHint = 230;
		gd_sourceFolder.heightHint = 200;
		sourceFolder.setLayoutData(gd_sourceFolder);
		sourceFolder.addSelectionListener(new SourceFolderSelectionListener());
		
		// create the source viewer.
		currentSourceData = new TableViewer(sourceFolder, SWT.SINGLE);
		currentSourceData.setContentProvider(new ArrayContentProvider());
		currentSourceData.setLabelProvider(new ModelFileLabelProvider());
		currentSourceData.addSelectionChangedListener(new ModelFileSelectionChangedListener());
		currentSourceData.addDoubleClickListener(new ModelFileDoubleClickListener());
	}

	/**
	 * Create a panel to show a description of the current selected source
	 * 
	 * @param parent
	 */
	private void createDescription(Composite parent) {
		description = new Text(parent, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | SWT.V_SCROLL);
		SWTUtil.autoHideVerticalScrollBar(description);
		GridData descriptionData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		// The height is fixed at eight lines of text in the description's font. The width stays a
		// fixed pixel hint.
		descriptionData.heightHint = new PixelConverter(description).convertHeightInCharsToPixels(8);
		descriptionData.widthHint = 300;
		description.setLayoutData(descriptionData);		
	}

	/*
	 * @see IDialogPage#setVisible(boolean)
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			// The tree input is rebuilt each time the page is shown, from the elements read once
			// in the constructor.
			modelType.setInput(getCategories());
			modelType.expandAll();
			validatePage();
		}
		else {
			// A hidden page marks itself complete so it does not hold back the wizard's Finish
			// state while another page is active.
			setPageComplete(true);
		}
		
		super.setVisible(visible);
	}
	
	/**
	 * @return the configuration element for type categories.
	 */
	private IConfigurationElement [] getCategories() {
		List list = new ArrayList();
		// Only top-level "category" elements become tree roots. Source groups are reached through
		// getChildren.
		for (IConfigurationElement element : configurationElements) {
			if (element.getName().equals("category")) {
				list.add(element);
			}
		}
		
		return (IConfigurationElement [])list.toArray(new IConfigurationElement[list.size()]);
	}

	/**
	 * @param element the category to look for source groups.
	 * 
	 * @return the configuration elements for source groups matching the category.
	 */
	private IConfigurationElement [] getSourceGroups(IConfigurationElement element) {
		// A category without an "id" attribute cannot match any group, so it gets an empty array
		// rather than null.
		String parent = element.getAttribute("id");
		if (parent != null) {
			List list = new ArrayList();
			for (IConfigurationElement e : configurationElements) {
				if (e.getName().equals("sourceGroup")) {
					String id = e.getAttribute("parent");
					// Checking id for null first skips groups that have no "parent" attribute.
					if (id != null && id.equals(parent)) {
						list.add(e);
					}
				}
			}
			
			return (IConfigurationElement [])list.toArray(new IConfigurationElement[list.size()]);
		}
		
		return new IConfigurationElement[0];
	}

	/**
	 * @param wizardNodes the list of current wizard nodes.
	 * @param element the configuration element updated with source collector(s) information.
	 */
	private void getSourceCollectorWizardNodes(final List<MdaSourceWizardNode> wizardNodes,
										  						  IConfigurationElement element) {
		try {
			// Each collector contributes one wizard node per source it reports. A collector with
			// no sources contributes nothing.
			for (IConfigurationElement collector : getSourceCollectors(element)) {
				MdaModelFileSourceCollector reader = (MdaModelFileSourceCollector) 
									collector.createExecutableExtension("collectorClass");
				reader.setProject(eventModel.getActiveProject());
				Assert.isNotNull(reader);
				
				// create a wizard node for each source.
				for (String source : reader.getSources()) {
					// A fresh handler extension is created for every source so each node keeps its
					// own source path.
					MdaSourceWizardNode wizardNode = (MdaSourceWizardNode) 
										collector.createExecutableExtension("handlerWizard");
					Assert.isNotNull(wizardNode);

					wizardNode.setSourcePath(source);
					wizardNode.setHandlerConfiguration(collector);

					wizardNodes.add(wizardNode);
				}
			}
		} 
		catch (CoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param wizardNodes the list of current wizard nodes.
	 * @param element the configuration element updated with source importer(s) information.
	 */
	private void getSourceImporterWizardNodes(final List<MdaSourceWizardNode> wizardNodes,
										  						  IConfigurationElement element) {
		try {
			// Each importer yields exactly one node, with no source path.
			for (IConfigurationElement importer : getSourceImporters(element)) {
				MdaSourceWizardNode wizardNode = (MdaSourceWizardNode) 
									importer.createExecutableExtension("handlerWizard");
				Assert.isNotNull(wizardNode);
				
				wizardNode.setHandlerConfiguration(importer);
				wizardNodes.add(wizardNode);
			}
		} 
		catch (CoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param element the source group to look for importers.
	 * 
	 * @return the configuration elements for importers matching the group.
	 */
	private IConfigurationElement [] getSourceImporters(IConfigurationElement element) {
		return getConfigurationElements(element, "sourceImporter");
	}

	/**
	 * @param element the source group to look for collectors.
	 * 
	 * @return the configuration elements for collectors matching the group.
	 */
	private IConfigurationElement [] getSourceCollectors(IConfigurationElement element) {
		return getConfigurationElements(element, "sourceCollector");
	}

	/**
	 * Utility method for getting configuration elements.
	 * 
	 * @param element the parent element whose id is matched.
	 * @param sourceType the name of the configuration elements to look for.
	 * 
	 * @return an array of IConfigurationElement.
	 */
	private IConfigurationElement[] getConfigurationElements(IConfigurationElement element,
														 	 String sourceType) {
		// Children are matched by their "parent" attribute against this element's "id". If there
		// is no id, the result is empty.
		String parent = element.getAttribute("id");
		if (parent != null) {
			List list = new ArrayList();
			for (IConfigurationElement e : configurationElements) {
				if (e.getName().equals(sourceType)) {
					String id = e.getAttribute("parent");
					if (id != null && id.equals(parent)) {
						list.add(e);
					}
				}
			}
			
			return (IConfigurationElement [])list.toArray(new IConfigurationElement[list.size()]);
		}
		
		return new IConfigurationElement[0];		
	}	
	
	/**
	 * The source selection has change. Some UI must be updated.
	 * 
	 * @param selectedElement the current selected source.
	 */
	protected void updateSourceFolder(IConfigurationElement selectedElement) {
		// remove any old tab item
		for (TabItem item : sourceFolder.getItems()) {
			item.dispose();
		}
		
		// create a new tab item.
		TabItem tabItem = new TabItem(sourceFolder, SWT.NULL);
		tabItem.setText("Model File");
		tabItem.setImage(DesignerPluginImages.getImage("com.obnonor.designer.obnonor_xal_file.gif"));
		// The same table control is reused as the content of each new tab.
		tabItem.setControl(currentSourceData.getControl());
		// GTK gives a tab added to an empty folder a 1x1 client area until the folder is resized.
		Point size = sourceFolder.getSize();
		sourceFolder.setSize(size.x + 1, size.y);
		sourceFolder.setSize(size);
	}
	
	/**
	 * @see org.eclipse.jface.wizard.WizardPage#getNextPage()
	 */
	public IWizardPage getNextPage() {
		MdaSourceWizardNode wizardNode = (MdaSourceWizardNode) getSelectedNode();
		if (wizardNode != null && wizardNode.isSourceImporter()) {
			return super.getNextPage();
		}
		
		return getWizard().getNextPage(this);
	}
	
	/**
	 * Check if the page can flip to the next page or if the finish button can be enabled 
	 */
	protected void validatePage() {
		// An error is shown only when there is no selected node.
		if (getSelectedNode() != null) {
			setErrorMessage(null);
			// If the selected node carries its own wizard, this page is left incomplete so Finish
			// stays off and the user goes on through Next. Without a wizard, the page counts as
			// complete.
			if (getSelectedNode().getWizard() != null) {
				setPageComplete(false);
			}
			else {
				setPageComplete(true);
			}
		}
		else {
			setErrorMessage("Please select a valid UML model file.");
			setPageComplete(false);
		}
	}
		
	/**
	 * Utility class for the <code>modelType</code> viewer.
	 */
	private class ModelTypeContentProvider implements ITreeContentProvider {

		/*
		 * @see ITreeContentProvider#getChildren(Object)
		 */
		public Object[] getChildren(Object element) {
			IConfigurationElement configurationElement = (IConfigurationElement)element;
			String type = configurationElement.getName();
			// Only categories have children, namely their source groups. The null return is never
			// reached through hasChildren.
			if (type != null && type.equals("category")) {
				return getSourceGroups(configurationElement);				
			}

			return null;
		}

		/*
		 * @see ITreeContentProvider#getParent(Object)
		 */
		public Object getParent(Object element) {
			return null;
		}
		
		/*
		 * @see ITreeContentProvider#hasChildren(Object)
		 */
		public boolean hasChildren(Object element) {
			// This must agree with getChildren: only categories are expandable.
			return (((IConfigurationElement)element).getName().equals("category"));
		}
	
		/*
		 * @see IStructuredContentProvider#getElements(Object)
		 */
		public Object[] getElements(Object inputElement) {
			// The input must be the IConfigurationElement array set in setVisible.
			return (IConfigurationElement [])inputElement;
		}
	
		/*
		 * @see IContentProvider#dispose()
		 */
		public void dispose() {
		}
	
		/*
		 * @see IContentProvider#inputChanged(Viewer, Object, Object)
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}
	
	/**
	 * Utility class for the <code>modelType</code> viewer.
	 */
	private class ModelTypeLabelProvider extends LabelProvider {
		
		/*
		 * @see ILabelProvider#getImage(Object)
		 */
		public Image getImage(Object element) {
			IConfigurationElement e = (IConfigurationElement)element;
			Image image = EventHelper.getImage(e);
			// The default LabelProvider image is used when no image is found for the element.
			return image != null ? image : super.getImage(element);
		}

		/*
		 * @see ILabelProvider#getText(Object)
		 */
		public String getText(Object element) {
			IConfigurationElement e = (IConfigurationElement)element;
			
			String name = e.getAttribute("label");
			// The default text is used when the element has no "label" attribute.
			return name != null ? name : super.getText(element);
		}
	}

	/**
	 * Utility class for the <code>modelType</code>.
	 */
	private class ModelTypeSelectionChangedListener implements ISelectionChangedListener {

		/*
		 * @see ISelectionChangedListener#selectionChanged(SelectionChangedEvent)
		 */
		public void selectionChanged(SelectionChangedEvent event) {
			ISelection selection = event.getSelection();
			if (selection instanceof StructuredSelection) {
				Object data = ((StructuredSelection)selection).getFirstElement();
				if (data == null) {
					return;
				}

				IConfigurationElement element = (IConfigurationElement)data;			
				// The table is cleared first. A selected category therefore shows an empty table,
				// and the input stays an array rather than a List.
				currentSourceData.setInput(new Object[0]);
				if (element.getName().equals("sourceGroup")) {
					ArrayList sourceList = new ArrayList(); 
					// Importers are added before collectors, so an importer, when present, becomes
					// the default first selection below.
					getSourceImporterWizardNodes(sourceList, element);
					getSourceCollectorWizardNodes(sourceList, element);
					currentSourceData.setInput(sourceList);
				}
				
				// set the tab folder representing the source tag used.
				updateSourceFolder(element);
				
				// show selected tag description
				String selectedDescription = element.getAttribute("description");
				// A missing or whitespace-only description is replaced with the standard
				// placeholder text.
				if (selectedDescription == null || selectedDescription.trim().length() == 0) {
					selectedDescription = EventMessages.No_description;
				}
				description.setText(selectedDescription);
				
				// update selection.
				// Only a source group leaves a List input. For a category this check fails, and
				// the selected node is cleared.
				if (currentSourceData != null && currentSourceData.getInput() instanceof List) {
					List<MdaSourceWizardNode> wizardNodes = (List<MdaSourceWizardNode>)currentSourceData.getInput();
					if (wizardNodes.size() > 0) {
						// default select the 1st one in the list.
						MdaSourceWizardNode nodeToSelect = wizardNodes.get(0);
						
						// update to a known label for edition purpose.
						String label = null;
						ElementModel model = null;
						if (model != null) {
							label = model.getAttribute("source");
							if (label != null && label.length() > 0) {
								for (MdaSourceWizardNode node : wizardNodes) {
									if (node.getText().equals(label)) {
										nodeToSelect = node;
										break;
									}
								}
							}
						}
		
						// select this source data.							
						currentSourceData.setSelection(new StructuredSelection(nodeToSelect));
					}
					else {
						// A group with no importers or collectors leaves nothing selected, so
						// validatePage reports an error.
						setSelectedNode(null);
					}
				}
				else {
					setSelectedNode(null);
				}
				
				// Validation runs after the table selection, so it sees the node chosen above.
				validatePage();
			}
		}
	}
	
	/**
	 * Utility class for the <code>currentSourceData</code>.
	 */
	private class ModelFileSelectionChangedListener implements ISelectionChangedListener {
		/*
		 * @see ISelectionChangedListener#selectionChanged(SelectionChangedEvent)
		 */
		public void selectionChanged(SelectionChangedEvent event) {
			ISelection selection = event.getSelection();
			if (selection instanceof StructuredSelection) {
				Object data = ((StructuredSelection)selection).getFirstElement();
				if (data == null) {
					return;
				}
				
				// show selected source description
				MdaSourceWizardNode wizardNode = (MdaSourceWizardNode)data;
				// The node's description replaces the group description shown by the tree
				// listener.
				description.setText(wizardNode.getDescription());
				
				// update the wizard seleted node.
				setSelectedNode(wizardNode);
			}
			
			// This runs even for non-structured selections. After an empty selection, the node set
			// earlier stays selected.
			validatePage();
		}
	}
	
	/**
	 * Utility class for the <code>currentSourceData</code>.
	 */
	private class ModelFileLabelProvider extends LabelProvider {
		
		/*
		 * @see ILabelProvider#getText(Object)
		 */
		public String getText(Object element) {
			MdaSourceWizardNode wizardNode = (MdaSourceWizardNode)element;
			return wizardNode.getText();
		}

		/*
		 * @see ILabelProvider#getImage(Object)
		 */
		public Image getImage(final Object element) {
			MdaSourceWizardNode wizardNode = (MdaSourceWizardNode)element;
			Image image = wizardNode.getImage();
			
			// add a 'create new' decoration if this is a source importer.
			if (image != null && wizardNode.isSourceImporter()) {
				image = JFaceResources.getResources().createImage(new DecorationOverlayIcon(image, 
												   DesignerPluginImages.DESC_CREATE_NEW_OBJECT, IDecoration.TOP_RIGHT));
			}
			
			return image;
		}
	}

	/**
	 * Utility class for the <code>currentSourceData</code>.
	 */
	private class ModelFileDoubleClickListener implements IDoubleClickListener {
		/*
		 * @see IDoubleClickListener#doubleClick(DoubleClickEvent)
		 */
		public void doubleClick(DoubleClickEvent event) {
			// A double-click only advances when the current selection allows flipping to the next
			// page.
			if (canFlipToNextPage()) {
				getContainer().showPage(getNextPage());
			}
		}
	}

	/**
	 * Utility class for the <code>sourceFolder</code>.
	 */
	private class SourceFolderSelectionListener implements SelectionListener {

		/*
		 * @see SelectionListener#widgetSelected(SelectionEvent)
		 */
		public void widgetSelected(SelectionEvent e) {
			// Choosing the tab selects the first row. That goes through the table's selection
			// listener, which sets the node and validates.
			if (currentSourceData != null && currentSourceData.getTable().getItemCount() > 0) {
				currentSourceData.setSelection(new StructuredSelection(currentSourceData.getTable().getItem(0).getData()));
			}
			else {
				// With an empty table, the node is cleared and the page is revalidated here, since
				// no selection event will fire.
				setSelectedNode(null);
				validatePage();
			}
		}

		/*
		 * @see SelectionListener#widgetDefaultSelected(SelectionEvent)
		 */
		public void widgetDefaultSelected(SelectionEvent e) {
		}
	}
}
