/*
 * Property that refers to a model through get and set accessors.
 */
package be.ac.garvevex.cocompose.lang.properties;

import be.ac.garvevex.cocompose.lang.core.Model;

public interface ModelProperty extends Property {
    public Model getModel();
    public void setModel(Model m);
}
