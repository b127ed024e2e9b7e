/*
 * Properties page for non-drawer palette entries, with the same asterisk check as the drawer page.
 */
package be.ac.garvevex.cocompose.eclipse.palette;

import org.eclipse.gef.ui.palette.customize.DefaultEntryPage;

public class CoComposeEntryPage extends DefaultEntryPage {

	protected void handleNameChanged(String text) {
		if (text.indexOf('*') >= 0)
			getPageContainer().showProblem(
				CoComposePaletteCustomizer.ERROR_MESSAGE);
		else {
			super.handleNameChanged(text);
			// Clears a problem left by an earlier rejected name.
			getPageContainer().clearProblem();
		}
	}
}
