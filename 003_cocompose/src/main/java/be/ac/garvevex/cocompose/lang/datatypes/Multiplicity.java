/*
 * A mutable pair of lower and upper bounds, where MANY marks an unbounded end, used as the
 * multiplicity of a Role. A new instance is [0..*]. The copy constructor copies both bounds
 * through the setters. toString renders the bounds for display, and accept hands the object to a
 * ModelVisitor.
 */
package be.ac.garvevex.cocompose.lang.datatypes;

import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.ModelVisitor;
import be.ac.garvevex.cocompose.lang.VisitedElement;

public class Multiplicity implements VisitedElement
{

    /**
     * Sentinel for "no limit" that either bound may hold; toString prints it as "*" rather than
     * -1.
     */
    public static final int MANY = -1;
    
    private int lower = 0;
    /**
     * With these defaults, new Multiplicity().toString() gives "[0..*]".
     */
    private int upper = MANY;
    
    public Multiplicity()
    {
    }
    
    /**
     * Reads both bounds from source, so a null source throws NullPointerException.
     */
    public Multiplicity(Multiplicity source)
    {
        setLower(source.getLower());
        setUpper(source.getUpper());
    }
    
    public int getLower()
    {
        return lower;
    }
    /**
     * Stores the value as given, with no check against the upper bound.
     */
    public void setLower(int lower)
    {
        this.lower = lower;
    }
    
    public int getUpper()
    {
        return upper;
    }
    public void setUpper(int upper)
    {
        this.upper = upper;
    }
    
    public void accept(ModelVisitor modelVisitor) throws ModelElementException
    {
        modelVisitor.visitMultiplicity(this);
    }
    
    public String toString()
    {
        // Example: lower 1 and upper MANY trace to "1" and "*", giving "[1..*]".
        String lower = (getLower() == MANY) ? "*" : Integer.toString(getLower());
        String upper = (getUpper() == MANY) ? "*" : Integer.toString(getUpper());
        return new StringBuffer("[")
            .append(lower).append("..").append(upper)
            .append("]")
            .toString();
    }
    
}
