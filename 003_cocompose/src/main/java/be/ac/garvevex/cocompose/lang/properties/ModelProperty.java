/*
 * Declares a property that points at a target Model, read and replaced through a getter and
 * setter.
 */
package be.ac.garvevex.cocompose.lang.properties;

import be.ac.garvevex.cocompose.lang.core.Model;

public interface ModelProperty extends Property {
    public Model getTargetModel();
    public void setTargetModel(Model model);
}
