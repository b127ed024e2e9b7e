package be.ac.garvevex.cocompose.eclipse.palette;

import org.eclipse.gef.ui.palette.customize.DrawerEntryPage;

public class CoComposeDrawerEntryPage extends DrawerEntryPage {

	/**
	 * Validates the name text of the entry.
	 * @param text the text of the name
	 */
	protected void handleNameChanged(String text) {
		// A name containing '*' is not passed on, so the drawer keeps its old name while the
		// problem shows.
		if (text.indexOf('*') >=0)
			getPageContainer().showProblem(CoComposePaletteCustomizer.ERROR_MESSAGE);
		else {
			super.handleNameChanged(text);
			getPageContainer().clearProblem();
		}
	}
}
