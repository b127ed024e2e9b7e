package be.ac.garvevex.cocompose.eclipse.model;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertySource;

/**
 * An Eclipse meta-model element capable of creating IPropertyDescriptor instances
 */
public interface IPropertyDescriptorCreator extends IPropertySource {
	
	/**
	 * Asks the meta-model element to generate a series of IPropertyDescriptor 
	 */
	public List createDescriptors();
	
}
