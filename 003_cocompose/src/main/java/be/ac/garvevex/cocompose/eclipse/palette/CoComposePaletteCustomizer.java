/*
 * Supplies palette customization pages: drawers get a CoComposeDrawerEntryPage and other entries a
 * CoComposeEntryPage. Both pages show ERROR_MESSAGE for a name containing '*'.
 */
package be.ac.garvevex.cocompose.eclipse.palette;

import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.ui.palette.PaletteCustomizer;
import org.eclipse.gef.ui.palette.customize.EntryPage;

public class CoComposePaletteCustomizer extends PaletteCustomizer {
	
	protected static final String ERROR_MESSAGE = "Invalid character";

	public EntryPage getPropertiesPage(PaletteEntry entry) {
		if (entry.getType().equals(PaletteDrawer.PALETTE_TYPE_DRAWER))
			return new CoComposeDrawerEntryPage();
		else
			return new CoComposeEntryPage();
	}

	public void revertToSaved() {
		// do nothing
	}

	public void save() {
		// do nothing.
	}

}
