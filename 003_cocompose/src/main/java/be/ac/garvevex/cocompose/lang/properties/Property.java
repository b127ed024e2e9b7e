/*
 * Marker for properties; it adds nothing to Namespace.
 */
package be.ac.garvevex.cocompose.lang.properties;

import be.ac.garvevex.cocompose.lang.core.Namespace;

public interface Property extends Namespace {

    
}
