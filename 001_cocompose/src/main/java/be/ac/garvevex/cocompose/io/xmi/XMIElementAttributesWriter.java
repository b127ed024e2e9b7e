/*
 * Collects the XML attributes for one model element in a SAX AttributesImpl. A call to visit
 * clears the buffer and dispatches the element. Each overridden visit method calls super and then
 * appends the attributes its element kind carries. The nested XMIElementType visitor supplies the
 * xmi:type value, and optional root attributes are merged into the first element visited after
 * they are set. Callers read the result with getAttributes before the next visit.
 */
package be.ac.garvevex.cocompose.io.xmi;

import be.ac.garvevex.cocompose.lang.DefaultSuperModelVisitor;
import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.ModelVisitor;
import be.ac.garvevex.cocompose.lang.VisitedElement;
import be.ac.garvevex.cocompose.lang.constraints.Constraint;
import be.ac.garvevex.cocompose.lang.core.ImplementationPattern;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.lang.core.ModelElement;
import be.ac.garvevex.cocompose.lang.core.RefinedElement;
import be.ac.garvevex.cocompose.lang.datatypes.Multiplicity;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

public class XMIElementAttributesWriter extends DefaultSuperModelVisitor
{
    /**
     * Reused for every element and returned as is by getAttributes, so its content is only valid
     * until the next visit clears it.
     */
    private AttributesImpl attributes = new AttributesImpl();
    /**
     * Kept as one instance; its own visit resets the stored type before dispatch, so names do not
     * carry over between elements.
     */
    private XMIElementType type = new XMIElementType();
    /**
     * Set by setRootAttributes and cleared by addRootAttributes once copied; null means there is
     * nothing to add.
     */
    private Attributes rootAttributes = null;

    public void visitModelElement(ModelElement modelElement) throws ModelElementException
    {
        super.visitModelElement(modelElement);

        // Add the root attributes if there are any
        addRootAttributes();

        // add type, id and name attibutes
        type.visit(modelElement);
        // Appended after any root attributes, so root attributes come before xmi:type in the list;
        // with two root attributes, type lands at index 2 and id at index 3.
        attributes.addAttribute(XMI.NS_URI, "type", XMI.qName("type"), "CDATA", type.getType());
        // The id is typed "ID" rather than "CDATA" and is added without a null check, unlike the
        // name below.
        attributes.addAttribute(XMI.NS_URI, "id", XMI.qName("id"), "ID", modelElement.getId());
        // CoCompose.qName leaves "name" unprefixed because it starts in lower case, so the
        // qualified name is plain "name"; a null name adds nothing.
        if (modelElement.getName() != null) attributes.addAttribute("http://models.example/cocompose", "name", XMI.CoCompose.qName("name"), "CDATA", modelElement.getName());
    }
    
    public void visitRefinedElement(RefinedElement refinedElement) throws ModelElementException
    {
        super.visitRefinedElement(refinedElement);
        // Only refined elements with an icon URI get this attribute; the same lower-case rule
        // keeps the qualified name as "iconUri".
        if (refinedElement.getIconUri() != null) attributes.addAttribute("http://models.example/cocompose", "iconUri", XMI.CoCompose.qName("iconUri"), "CDATA", refinedElement.getIconUri());
    }
    
    public void visitModel(Model model) throws ModelElementException
    {
        super.visitModel(model);
        //omitting the name and type attributes
        if (attributes.getIndex(XMI.CoCompose.qName("name")) > -1) attributes.removeAttribute(attributes.getIndex(XMI.CoCompose.qName("name")));
        // xmi:type is removed without checking its index, so this step expects the type attribute
        // to have been added earlier in the same visit.
        attributes.removeAttribute(attributes.getIndex(XMI.qName("type")));
        //default element
        if (model.getDefaultElement() != null) attributes.addAttribute("http://models.example/cocompose", "defaultElement", XMI.CoCompose.qName("defaultElement"), "CDATA", model.getDefaultElement().getId());
    }

    public void visitImplementationPattern(ImplementationPattern implementationPattern) throws ModelElementException
    {
        super.visitImplementationPattern(implementationPattern);
        
        //visit content attribute by setting the attribute.
        if (implementationPattern.getContent() != null) attributes.addAttribute("http://models.example/cocompose", "content", XMI.CoCompose.qName("content"), "CDATA", implementationPattern.getContent());
    }

    public void visitConstraint(Constraint constraint) throws ModelElementException
    {
        super.visitConstraint(constraint);
        
        // The inverted attribute is written for every constraint, as the text "true" or "false",
        // so a reader always finds an explicit value.
        if (constraint.isInverted()) attributes.addAttribute("http://models.example/cocompose", "inverted", XMI.CoCompose.qName("inverted"), "CDATA", "true");
        else attributes.addAttribute("http://models.example/cocompose", "inverted", XMI.CoCompose.qName("inverted"), "CDATA", "false");
    }

    public void visitMultiplicity(Multiplicity multiplicity) throws ModelElementException
    {
        super.visitMultiplicity(multiplicity);
        
        // Bounds go out as decimal text; for example, lower 1 and upper 3 become lower="1" and
        // upper="3".
        attributes.addAttribute("http://models.example/cocompose", "lower", XMI.CoCompose.qName("lower"), "CDATA", Integer.toString(multiplicity.getLower()));
        attributes.addAttribute("http://models.example/cocompose", "upper", XMI.CoCompose.qName("upper"), "CDATA", Integer.toString(multiplicity.getUpper()));
    }

    /**
     * Returns the live buffer, not a copy, so it must be read before the next visit clears it.
     */
    public Attributes getAttributes()
    {
        return attributes;
    }

    public void visit(VisitedElement visitedElement) throws ModelElementException
    {
        // Clearing first keeps the previous element's attributes out of this one.
        attributes.clear();
        visitedElement.accept(current);
    }

    public Attributes getRootAttributes()
    {
        return rootAttributes;
    }

    public void setRootAttributes(Attributes rootAttributes)
    {
        this.rootAttributes = rootAttributes;
    }

    private void addRootAttributes()
    {
        // Add the root attributes if there are any
        // Root attributes are copied into the first element visited after setRootAttributes and
        // then dropped, so only that one element carries them.
        if(rootAttributes != null)
        {
            // Each root attribute is copied with its URI, local name, qName, type and value
            // unchanged.
            for(int index = 0; index < rootAttributes.getLength(); index++)
            {
                attributes.addAttribute(rootAttributes.getURI(index), rootAttributes.getLocalName(index), rootAttributes.getQName(index), rootAttributes.getType(index), rootAttributes.getValue(index));
            }
            setRootAttributes(null);
        }
    }

    public void setStacked(ModelVisitor stacked)
    {
        super.setStacked(stacked);
        // Passing the same stacked visitor to the type visitor keeps both visitors configured
        // alike.
        type.setStacked(stacked);
    }
}
