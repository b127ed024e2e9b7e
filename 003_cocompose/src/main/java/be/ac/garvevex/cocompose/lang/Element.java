package be.ac.garvevex.cocompose.lang;

import java.beans.PropertyChangeListener;

/**
 * Model elements notify java.beans listeners of their own property changes.
 */
public interface Element  {

	/**
	 * just for the record we will explicitly
	 * implement the propertyChangeSupport
	 * for our model elements:
	 */
	public void addPropertyChangeListener(PropertyChangeListener l);

	public void removePropertyChangeListener(PropertyChangeListener l);





}
