/*
 * Palette drawer properties page that refuses any name containing an asterisk.
 */
package be.ac.garvevex.cocompose.eclipse.palette;

import org.eclipse.gef.ui.palette.customize.DrawerEntryPage;

public class CoComposeDrawerEntryPage extends DrawerEntryPage {

	protected void handleNameChanged(String text) {
		// A name with '*' is never passed to the superclass handler, so only the problem is shown.
		if (text.indexOf('*') >= 0)
			getPageContainer().showProblem(
			  CoComposePaletteCustomizer.ERROR_MESSAGE);
		else {
		  super.handleNameChanged(text);
		  getPageContainer().clearProblem();
		}
	}

}
