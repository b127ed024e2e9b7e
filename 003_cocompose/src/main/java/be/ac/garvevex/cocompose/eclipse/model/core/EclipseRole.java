/*
 * Connects the core role model to an Eclipse properties view. createDescriptors lists seven
 * properties by string id, and the get, set and reset methods translate between those ids and the
 * inherited role state. Values cross between the AWT types the model holds and the SWT or draw2d
 * types the view shows, so each read builds fresh objects. Any id without its own branch goes to
 * the shared EclipseElement helper, which also answers isPropertySet, getEditableValue and
 * getPropertyDescriptors.
 */
package be.ac.garvevex.cocompose.eclipse.model.core;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.eclipse.model.EclipseElement;
import be.ac.garvevex.cocompose.eclipse.model.IPropertyDescriptorCreator;
import be.ac.garvevex.cocompose.eclipse.model.IconValidator;
import be.ac.garvevex.cocompose.eclipse.model.NameValidator;
import be.ac.garvevex.cocompose.eclipse.model.datatypes.InheritsFromPropertySource;
import be.ac.garvevex.cocompose.eclipse.model.datatypes.MultiplicityPropertySource;
import be.ac.garvevex.cocompose.eclipse.model.datatypes.PointPropertySource;
import be.ac.garvevex.cocompose.eclipse.model.datatypes.SuperimposesOnPropertySource;
import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.datatypes.Multiplicity;
import be.ac.garvevex.cocompose.lang.impl.core.DefaultRole;
import be.ac.garvevex.cocompose.log.Log;

import java.util.List;

import lombok.SneakyThrows;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.views.properties.ColorPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class EclipseRole extends DefaultRole implements IPropertyDescriptorCreator {

	private Log log = CoCompose.getDefault().getLog();	
	/**
	 * Helper built around this role; it receives every id that the branches below do not handle.
	 */
	private EclipseElement element = new EclipseElement(this);

	public EclipseRole() {}

	/**
	 * The ids given here are the same string literals that the get, set and reset methods branch
	 * on.
	 */
	public List createDescriptors() {
		List descs = new java.util.Vector();

		TextPropertyDescriptor desc = null;

		// Name edits are checked by NameValidator in the view's text editor.
		desc = new TextPropertyDescriptor("name", "name");
		desc.setValidator(new NameValidator(this));
		descs.add(desc);

		descs.add(
			new PropertyDescriptor("position", "position")
		);

		descs.add(	
			new ColorPropertyDescriptor("backgroundcolor", "background color")
		);		

		descs.add(
			new PropertyDescriptor("multiplicity", "multiplicity")
		);
						
		descs.add(
			new PropertyDescriptor("inheritsFrom", "inherits from")
		);

		descs.add(
			new PropertyDescriptor("superimposesOn", "superimposes on")
		);

		desc = new TextPropertyDescriptor("iconUri", "icon URI");
		desc.setValidator(new IconValidator(this));
		descs.add(desc);		

		return descs;
	}

	/**
	 * Lets checked exceptions from the property-source constructors below propagate without a
	 * throws clause.
	 */
	@SneakyThrows
	public Object getPropertyValue(java.lang.Object id) {
		// A missing name is shown as an empty string, and a present one is returned as a new
		// String instance.
		if ("name".equals(id)) {
			if (super.getName() == null) {
				return new String();
			} else {
				return new String(super.getName());
			}

		} else if ("position".equals(id)) {
			// The model keeps an AWT point; its x and y are copied into a draw2d Point wrapped as
			// a property source.
			return new PointPropertySource(new Point( super.getPosition().x, 
							super.getPosition().y));

		} else if ("backgroundcolor".equals(id)){
			// AWT Color becomes SWT RGB channel by channel, so red 255, green 128, blue 0 stays
			// (255,128,0).
			return new RGB(
				super.getBackgroundColor().getRed(), 
				super.getBackgroundColor().getGreen(), 
				super.getBackgroundColor().getBlue()
			);

		} else if ("multiplicity".equals(id)) {
			return new MultiplicityPropertySource(super.getMultiplicity());

		} else if ("inheritsFrom".equals(id)) {
			return new InheritsFromPropertySource(this);

		} else if ("superimposesOn".equals(id)) {
			return new SuperimposesOnPropertySource(this);
			
		} else if ("iconUri".equals(id)) {
			if (super.getIconUri() == null) {
				return new String();
			} else {
				return new String(super.getIconUri());
			}
		} else {
			return element.getPropertyValue(id);
		}
	}

	/**
	 * Each value is cast to the type getPropertyValue returns for the same id. Ids with no branch
	 * here, including inheritsFrom and superimposesOn, go to the helper.
	 */
	public void setPropertyValue(java.lang.Object id, java.lang.Object value) {
		if ("name".equals(id)) {
			try {
				// A name the model rejects raises ModelElementException, which is reported to the
				// log instead of reaching the view.
				super.setName((String) value);
			} catch (ModelElementException ex) {
				log.report(ex);
			}

		} else if ("position".equals(id)) {
			PointPropertySource ptPS = (PointPropertySource) value;
			super.setPosition(new java.awt.Point(ptPS.getValue().x, ptPS.getValue().y));			

		} else if ("backgroundcolor".equals(id)) {
			// This reverses the read path: the SWT RGB becomes a new AWT Color.
			java.awt.Color bgcolor = new java.awt.Color(((RGB) value).red, ((RGB) value).green, ((RGB) value).blue);
			super.setBackgroundColor(bgcolor);

		} else if ("multiplicity".equals(id)) {
			MultiplicityPropertySource mPS = (MultiplicityPropertySource) value;
			super.setMultiplicity(mPS.getValue());

		} else if ("iconUri".equals(id)) {
			// an empty URI clears the icon
			if (((String) value).length() == 0) {
				super.setIconUri(null);
			} else {
				super.setIconUri((String) value);
			} 
		} else {
			element.setPropertyValue(id, value);
		}
	}

	/**
	 * Position goes back to the origin (0,0), the color to the model's default and multiplicity to
	 * a fresh Multiplicity. Other ids, name and iconUri among them, go to the helper.
	 */
	public void resetPropertyValue(java.lang.Object id) {
		if ("position".equals(id)) {
			super.setPosition(new java.awt.Point(0, 0));

		} else if ("backgroundcolor".equals(id)) {
			super.setBackgroundColor(super.getDefaultBackgroundColor());

		} else if ("multiplicity".equals(id)) {
			super.setMultiplicity(new Multiplicity());

		} else {
			element.resetPropertyValue(id);
		}
	}

	public boolean isPropertySet(java.lang.Object id) {
		return element.isPropertySet(id);
	}

	public java.lang.Object getEditableValue() {
		return element.getEditableValue();
	}
 
	public org.eclipse.ui.views.properties.IPropertyDescriptor[] getPropertyDescriptors() {
		return element.getPropertyDescriptors();
	}
}
