package be.ac.garvevex.cocompose.lang;

import java.beans.PropertyChangeListener;

/**
 * Element is an interface for all the CoCompose elements.
 * <p>Any implementor of this interface must support the property change listeners to track
 * changes to the elements.  
 * 
 */
public interface Element {

/**  
 * Adds a PropertyChangeListener interested in changes to a property value
 * of any property.
 * @param listener the listener to add
 */
public void addPropertyChangeListener(PropertyChangeListener listener);

/**  
 * Removes a PropertyChangeListener uninterested in changes to a property value
 * of any property.
 * @param listener the listener to remove
 */
public void removePropertyChangeListener(PropertyChangeListener listener);

}
