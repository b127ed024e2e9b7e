package be.ac.garvevex.cocompose.lang.core;

import java.util.List;

/**
 * A refined element is a superinterface for all classes 
 * that can have refinements, inherit from and superimpose on
 * other refined elements.
 */
public interface RefinedElement extends RelationElement
{

    List getRefinements();

    /**
     * Ordered lists; the index overloads insert at a given position.
     */
    List getInheritsFrom();
    void addInheritsFrom(RefinedElement elem);
    void addInheritsFrom(int index, RefinedElement elem);
    void removeInheritsFrom(RefinedElement elem);

    List getSuperimposesOn();
    void addSuperimposesOn(RefinedElement elem);
    void addSuperimposesOn(int index, RefinedElement elem);
    void removeSuperimposesOn(RefinedElement elem);
    
    /**
     * Reverse of getSuperimposesOn: if A superimposes on B, then B lists A here.
     */
    List getSuperimposers();
    void addSuperimposer(RefinedElement elem);
    void addSuperimposer(int index, RefinedElement elem);
    void removeSuperimposer(RefinedElement elem);
    
    String getInheritedIconUri();
    
    String getIconUri();
    void setIconUri(String uri);
}
