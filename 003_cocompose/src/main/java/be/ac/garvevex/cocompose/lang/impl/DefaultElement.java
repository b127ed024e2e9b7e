package be.ac.garvevex.cocompose.lang.impl;

import be.ac.garvevex.cocompose.lang.Element;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Default implementation of an element: keeps the property change listeners and notifies them.
 */
public abstract class DefaultElement implements Element
{
	private transient PropertyChangeSupport listeners = new PropertyChangeSupport(this);
	
	public void addPropertyChangeListener (PropertyChangeListener l)
	{
		listeners.addPropertyChangeListener(l);
	}
	
	public void removePropertyChangeListener (PropertyChangeListener l)
	{
		listeners.removePropertyChangeListener(l);
	}
	
	protected void firePropertyChange (String prop, Object old, Object newValue)
	{
		listeners.firePropertyChange(prop, old, newValue);
	}
	
	/**
	 * Tells the listeners that the list named prop gained or lost the given child.
	 */
	protected void fireStructureChange (String prop, Object child)
	{
		listeners.firePropertyChange(prop, null, child);
	}
}
