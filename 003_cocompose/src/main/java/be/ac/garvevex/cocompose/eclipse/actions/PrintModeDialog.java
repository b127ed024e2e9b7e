/*
 * Shows a dialog of radio buttons, one per print mode, and returns the chosen PrintFigureOperation
 * mode from open. Each button built in createDialogArea writes its mode into printMode when
 * selected, and open hands that field back only when OK was pressed.
 */
package be.ac.garvevex.cocompose.eclipse.actions;

import org.eclipse.draw2d.PrintFigureOperation;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks for one of the print modes of PrintGraphicalViewerOperation.
 */
public class PrintModeDialog extends Dialog {

	/**
	 * LABELS and MODES are parallel: entry i of each belongs to the same button, so both must keep
	 * the same length and order.
	 */
	private static final String[] LABELS = { "Tile", "Fit page", "Fit width", "Fit height" };
	private static final int[] MODES = { PrintFigureOperation.TILE, PrintFigureOperation.FIT_PAGE,
			PrintFigureOperation.FIT_WIDTH, PrintFigureOperation.FIT_HEIGHT };

	/**
	 * Starts as TILE, so the Tile button is preselected and is the result when OK is pressed
	 * without a choice.
	 */
	private int printMode = PrintFigureOperation.TILE;

	public PrintModeDialog(Shell shell) {
		super(shell);
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Print mode");
	}

	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout());
		for (int i = 0; i < MODES.length; i++) {
			final int mode = MODES[i];
			Button button = new Button(area, SWT.RADIO);
			button.setText(LABELS[i]);
			button.setSelection(mode == printMode);
			button.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					printMode = mode;
				}
			});
		}
		return area;
	}

	/**
	 * @return the chosen print mode, or -1 when the dialog was cancelled
	 */
	public int open() {
		if (super.open() != OK)
			return -1;
		return printMode;
	}
}
