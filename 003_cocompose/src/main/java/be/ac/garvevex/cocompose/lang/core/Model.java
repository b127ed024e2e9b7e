package be.ac.garvevex.cocompose.lang.core;

import java.util.Set;

/**
 * The model class represents a collection of model elements
 * and is the root element of a model.
 * It is the only toplevel element.
 */
public interface Model extends Namespace
{
    
    String getUri();
    
    void setUri(String uri);
    
    /**
     * Reverse link is Concept.getDefaultConceptOf; for the role it is Role.getDefaultRoleOf.
     */
    void setDefaultConcept(Concept c);
    Concept getDefaultConcept();
    
    void setDefaultRole(Role r);
    Role getDefaultRole();
    
    /**
     * Held as a Set, so each dependency is recorded once.
     */
    Set getDependsOn();
    
    void addDependsOn(Model model);
    void removeDependsOn(Model model);
    
}
