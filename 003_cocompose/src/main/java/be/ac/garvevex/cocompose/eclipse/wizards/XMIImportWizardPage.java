package be.ac.garvevex.cocompose.eclipse.wizards;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.io.ModelWriter;
import be.ac.garvevex.cocompose.io.convert.UMLToCoCompose;
import be.ac.garvevex.cocompose.io.convert.XmiReaderFacade;
import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.log.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;

/**
 * The page of XMIImportWizard: a new model page that also picks the UML 1.3 XMI file whose model
 * fills the new model file.
 */
public class XMIImportWizardPage extends ModelWizardPage {

	private Text xmiFileText = null;
	private Log log = CoCompose.getDefault().getLog();

	/**
	 * The wizard never adds this page with addPage, so the page sets its wizard itself.
	 */
	public XMIImportWizardPage(IWizard wizard, IWorkbench workbench, IStructuredSelection selection) {
		super(workbench, selection);
		setWizard(wizard);
		setTitle("Import XMI Model");
		setDescription("Create a CoCompose model from the UML 1.3 model in an XMI file");
	}

	/**
	 * Below the new file's container and name comes a row for the XMI file.
	 */
	public void createControl(Composite parent) {
		super.createControl(parent);
		Composite row = new Composite((Composite) getControl(), SWT.NONE);
		row.setLayout(new GridLayout(3, false));
		row.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		new Label(row, SWT.NONE).setText("UML XMI file:");
		xmiFileText = new Text(row, SWT.BORDER);
		xmiFileText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		xmiFileText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setPageComplete(validatePage());
			}
		});
		Button browse = new Button(row, SWT.PUSH);
		browse.setText("Browse...");
		browse.addSelectionListener(this);
	}

	/**
	 * Complete once the new file is valid and an XMI file is named; the XMI file itself is read
	 * only on finish.
	 */
	protected boolean validatePage() {
		return super.validatePage() && xmiFileText != null && xmiFileText.getText().length() > 0;
	}

	/**
	 * The Browse button picks the XMI file.
	 */
	public void widgetSelected(SelectionEvent e) {
		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
		dialog.setFilterExtensions(new String[] {"*.xmi", "*.xml", "*.*"});
		String file = dialog.open();
		if( file != null )
			xmiFileText.setText(file);
	}

	/**
	 * Returns false to keep the wizard open.
	 */
	public boolean finish() {

		// The extension is added when missing, e.g. "foo" becomes "foo.cocompose".
		if( !getFileName().endsWith(".cocompose") ) {
			setFileName(getFileName()+".cocompose");
		}

		// The model is imported before the new file is created, so a failed import leaves no
		// empty model file behind.
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try {
			importModel(xmiFileText.getText(), output);
		}
		catch (Exception e) {
			log.report(e);
			return false;
		}

		IFile newFile = createNewFile();

		// A null file means the file could not be created.
		if( newFile == null )
			return false;

		try {
			// Overwrites the file even if it is out of sync, and keeps no local history.
			newFile.setContents(new ByteArrayInputStream(output.toByteArray()), true, false, null);
			output.close();
		}
		catch (Exception e) {
			// A failed write is only logged, so the file stays and the editor still opens.
			log.report(e);
		}

		return openFileEditor(newFile);
	}

	/**
	 * Reads the UML model in the XMI file at location, converts it and writes it to out with the
	 * "model.writer" class. A file with no UML Model in it fails here, before anything is written.
	 */
	static void importModel(String location, OutputStream out) throws Exception {
		InputStream in = new FileInputStream(location);
		try {
			Model model = new UMLToCoCompose().convert(new XmiReaderFacade().read(in, new File(location).toURI().toString()));
			if( model == null )
				throw new ModelElementException("No UML model found in " + location);
			ModelWriter writer = (ModelWriter)Class.forName(CoCompose.getDefault().getSetting("model.writer")).newInstance();
			writer.write(model, out);
		}
		finally {
			in.close();
		}
	}
}
