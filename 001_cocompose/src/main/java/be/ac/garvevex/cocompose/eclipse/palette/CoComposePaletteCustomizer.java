/*
 * Gives every palette entry a name-checking properties page: drawers get the drawer page, all
 * other entry types the general page.
 */
package be.ac.garvevex.cocompose.eclipse.palette;

import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.ui.palette.PaletteCustomizer;
import org.eclipse.gef.ui.palette.customize.EntryPage;

public class CoComposePaletteCustomizer
	extends PaletteCustomizer {

	/**
	 * Shared by both entry pages when a name contains an asterisk.
	 */
	protected static final String ERROR_MESSAGE = "Invalid character";
	
	public EntryPage getPropertiesPage(PaletteEntry entry) {
		if (entry.getType().equals(PaletteDrawer.PALETTE_TYPE_DRAWER))
			return new CoComposeDrawerEntryPage();

		return new CoComposeEntryPage();
	}

	/**
	 * Customizations are neither reverted nor saved; both hooks do nothing.
	 */
	public void revertToSaved() {}

	public void save() {}

}
