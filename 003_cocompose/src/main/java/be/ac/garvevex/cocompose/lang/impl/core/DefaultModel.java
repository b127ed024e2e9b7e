package be.ac.garvevex.cocompose.lang.impl.core;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.ModelVisitor;
import be.ac.garvevex.cocompose.lang.core.Concept;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.lang.core.Role;
import be.ac.garvevex.cocompose.log.Log;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 * Default implementation of a model.
 */
public class DefaultModel extends DefaultNamespace implements Model {
    
    private String uri;
    private Concept defaultConcept = null;
    private Role defaultRole = null;
    private Set dependsOn = new HashSet();
    private Map dependsOnUsage = new Hashtable();
    /**
     * The log comes from the CoCompose default instance at construction, so that instance must
     * exist before any model is built.
     */
    private Log log = CoCompose.getDefault().getLog();
    
    /** 
     * Default constructor.
     */
    public DefaultModel() {
        super();
        // Each model gets the id "0" through the overriding setId, which also registers the model
        // in its own id map.
        setId("0");
    }    
    
    /* (non-Javadoc)
     * @see be.ac.garvevex.cocompose.lang.core.ModelElement#accept(be.ac.garvevex.cocompose.lang.ModelVisitor)
     */
    public void accept(ModelVisitor modelVisitor) throws ModelElementException {
        modelVisitor.visitModel(this);
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
        firePropertyChange("uri", null, uri);
        try {
            // The name is the last path segment without its extension, so "models/shop.ccm" gives
            // "shop". The uri field and its event are set first. A null uri, or a last segment
            // without '.', throws an unchecked exception that this catch does not handle.
            String name = uri.substring(uri.lastIndexOf('/') + 1);
            name = name.substring(0, name.lastIndexOf('.'));
            setName(name);
        } catch (ModelElementException e) {
            log.report(e);
        }
    }
    
    
    /**
     * Sets the default concept of this model.
     * @param concept the default concept.
     */
    public void setDefaultConcept(Concept concept) {
        defaultConcept = concept;
        firePropertyChange("defaultConcept", null, concept);
    }
    
    /**
     * Returns the default concept of this model.
     * @return the default concept.
     */
    public Concept getDefaultConcept() {
        return defaultConcept;
    }
    
    /**
     * Sets the default role of this model.
     * @param role the default role.
     */
    public void setDefaultRole(Role role) {
        defaultRole = role;
        firePropertyChange("defaultRole", null, role);
    }
    
    /**
     * Returns the default role of this model.
     * @return the default role.
     */
    public Role getDefaultRole() {
        return defaultRole;
    }

    /* (non-Javadoc)
     * @see be.ac.garvevex.cocompose.lang.core.Model#setId(java.lang.String)
     */
    public void setId(String id) {
        // The model is kept in getOwnedIds under its own id. The old key is dropped before the id
        // changes, and a null id is not registered.
        Map owned = getOwnedIds();
        if (getId() != null)  owned.remove(getId());
        super.setId(id);
        if (id != null) owned.put(id, this);
    }

    /**
     * @return Returns the dependsOn.
     */
    public Set getDependsOn() {
        return dependsOn;
    }
    
    /** 
     * Adds a model on which this model depends.
     * @param model
     *            the model on which this model depends.
     */
    public void addDependsOn(Model model) {
        // Dependencies are reference-counted, with each model held once in the set. Two adds
        // followed by one remove keep the dependency, and a second remove drops it.
        Integer usage = (Integer) dependsOnUsage.get(model);
        if (usage == null) {
            dependsOn.add(model);
            usage = new Integer(1);
        } else {
            usage = new Integer(usage.intValue() + 1);
        }
        dependsOnUsage.put(model, usage);
        fireStructureChange("dependsOn", model);
    }
    
    /**
     * Remove a model from the set of models on which this model depends.
     * @param model
     *            the model this model no longer depends on.
     */
    public void removeDependsOn(Model model) {
        // Removing a model that was never added returns with no event.
        Integer usage = (Integer) dependsOnUsage.get(model);
        // not registered yet
        if (usage == null) return;
        if (usage.intValue() > 1) {
            // still used
            usage = new Integer(usage.intValue() - 1);
            dependsOnUsage.put(model, usage);
        } else {
            dependsOn.remove(model);
            dependsOnUsage.remove(model);
        }
        fireStructureChange("dependsOn", model);
    }
    

}
