package be.ac.garvevex.cocompose.lang.core;

import java.awt.Color;
import java.awt.Point;
import java.util.List;

/**
 * A relation element is a superinterface for all classes that
 * can be named participant in a relationship.
 */
public interface RelationElement extends Namespace
{

    /**
     * All relationships of this element. The source and target lists split them by which end this
     * element is.
     */
    List getRelationships();
    List getSourceRelationships();
    List getTargetRelationships();

    void addRelationship(Relationship rel);
    void addRelationship(int pos, Relationship rel);

    void removeRelationship(Relationship rel);
    
    /**
     * AWT position and colour for drawing the element in a diagram.
     */
    Point getPosition();
    void setPosition(Point p);
    
    Color getBackgroundColor();
    void setBackgroundColor(Color c);
}
