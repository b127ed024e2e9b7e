package be.ac.garvevex.cocompose.eclipse.palette;

import org.eclipse.gef.ui.palette.customize.DefaultEntryPage;

public class CoComposeEntryPage extends DefaultEntryPage {

	
	/**
	 * Validates the name text of the entry.
	 * @param text the text of the name
	 */
	protected void handleNameChanged(String text) {
		// A name containing '*' is not passed on, so the entry keeps its old name while the
		// problem shows.
		if (text.indexOf('*') >=0)
			getPageContainer().showProblem(CoComposePaletteCustomizer.ERROR_MESSAGE);
		else {
			super.handleNameChanged(text);
			getPageContainer().clearProblem();
		}
	}
}
