/*
 * Marker for simple properties, adding nothing to Property.
 */
package be.ac.garvevex.cocompose.lang.properties;

public interface SimpleProperty extends Property {

}
