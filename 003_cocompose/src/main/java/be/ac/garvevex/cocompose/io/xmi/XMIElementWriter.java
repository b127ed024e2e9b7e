/*
 * Writes a model tree as XMI by sending SAX events to a ContentHandler that is set beforehand.
 * visitModel opens the Model element with attributes gathered by an XMIElementAttributesWriter
 * helper. The superclass traversal then reaches the other visit methods. visitNamespace wraps each
 * owned element in an ownedElement element and recurses through current. The other visits add
 * child elements for references: an idref when both ends share a model, or an href relative to the
 * other model's URI. Root attributes pass through to the helper, which puts them on the first
 * element it visits and then drops them.
 */
package be.ac.garvevex.cocompose.io.xmi;

import be.ac.garvevex.cocompose.lang.DefaultSuperModelVisitor;
import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.ModelVisitor;
import be.ac.garvevex.cocompose.lang.constraints.CompositeConstraint;
import be.ac.garvevex.cocompose.lang.constraints.Constraint;
import be.ac.garvevex.cocompose.lang.constraints.ElementConstraint;
import be.ac.garvevex.cocompose.lang.core.Concept;
import be.ac.garvevex.cocompose.lang.core.ImplementationGenerator;
import be.ac.garvevex.cocompose.lang.core.ImplementationPattern;
import be.ac.garvevex.cocompose.lang.core.ImplementationRolePart;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.lang.core.ModelElement;
import be.ac.garvevex.cocompose.lang.core.Namespace;
import be.ac.garvevex.cocompose.lang.core.RefinedElement;
import be.ac.garvevex.cocompose.lang.core.Refinement;
import be.ac.garvevex.cocompose.lang.core.RelationElement;
import be.ac.garvevex.cocompose.lang.core.Relationship;
import be.ac.garvevex.cocompose.lang.core.Role;
import be.ac.garvevex.cocompose.lang.core.SolutionPattern;
import be.ac.garvevex.cocompose.lang.properties.ModelProperty;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class XMIElementWriter extends DefaultSuperModelVisitor
{
    /**
     * Must be set before any visit, because every writing method calls it without a null check.
     */
    private ContentHandler xmlHandler = null;
    /**
     * One helper serves every element. Each visit clears and refills the same AttributesImpl, so
     * its result must be handed to startElement before the helper's next visit.
     */
    private XMIElementAttributesWriter attributes = new XMIElementAttributesWriter();

    public void setXmlHandler(ContentHandler xmlHandler)
    {
        this.xmlHandler = xmlHandler;
    }
    
    public ContentHandler getXmlHandler()
    {
        return xmlHandler;
    }
    
    public void visitNamespace(Namespace namespace) throws ModelElementException
	{
		// SAXExceptions from the handler are rethrown as ModelElementException carrying the
		// element being written, as in every visit method here.
		try
		{
            // Runs the ModelElement-level visit through current instead of calling the superclass
            // namespace visit; the owned elements are then walked by the loop below.
            current.visitModelElement(namespace);

            Iterator ownedElts = namespace.getOwnedElements().iterator();
			while (ownedElts.hasNext())
            {
                ModelElement elt = (ModelElement)ownedElts.next();
                
                //write each owned element with its attributes.
                attributes.visit(elt);
                // The helper is visited first so its attributes (type, id, name and the
                // element-specific ones) become this ownedElement's XML attributes.
                xmlHandler.startElement("http://models.example/cocompose", "ownedElement", XMI.CoCompose.qName("ownedElement"), attributes.getAttributes());
				// Visiting through current emits the element's children and references between the
				// start and end tags, so nested namespaces produce nested ownedElement elements.
				elt.accept(current);
                xmlHandler.endElement("http://models.example/cocompose", "ownedElement", XMI.CoCompose.qName("ownedElement"));
            }
		} catch (SAXException e) { throw new ModelElementException(e, namespace, 4); }
	}

    public void visitModel(Model model) throws ModelElementException
    {
        try
        {
            //collect the attributes of the model.
            attributes.visit(model);
            // This is the helper's first visit, so any pending root attributes land on the Model
            // element. For a model the helper also removes the name and type attributes and adds
            // the defaultConcept and defaultRole ids.
            xmlHandler.startElement("http://models.example/cocompose", "Model", XMI.CoCompose.qName("Model"), attributes.getAttributes());

            // Whatever the superclass traversal writes falls between the Model start and end tags.
            super.visitModel(model);
            xmlHandler.endElement("http://models.example/cocompose", "Model", XMI.CoCompose.qName("Model"));
        } catch (SAXException e) { throw new ModelElementException(e, model, 4); }
	}

    public void visitRelationship(Relationship relationship) throws ModelElementException
	{
        try
        {
			super.visitRelationship(relationship);
            // Both participants use the same element name, so only their order tells them apart:
            // source first, then target.
            insertReference("participant", relationship, relationship.getSourceParticipant());
            insertReference("participant", relationship, relationship.getTargetParticipant());
        } catch (SAXException e) { throw new ModelElementException(e, relationship, 4); }
    }

	public void visitRelationElement(RelationElement relationElement) throws ModelElementException
	{
        try
        {
            super.visitRelationElement(relationElement);
            
            // Add the different relationships as references
            AttributesImpl atts = new AttributesImpl();
			// Each relationship becomes a relationship reference child. The atts object above is
			// used only further down, for the diagram data.
			Iterator relations = relationElement.getRelationships().iterator();
			while(relations.hasNext())
			{
				Relationship relation = (Relationship)relations.next();
				insertReference("relationship", relationElement, relation);
			}

            // Add extension elements
            xmlHandler.startElement(XMI.NS_URI, "Extension", XMI.qName("Extension"), null);
            // The diagram data is nested inside an XMI Extension element, and these wrapper
            // elements are started with null instead of an attribute list.
            xmlHandler.startElement("http://models.example/cocompose/diagram", "GraphicElement", XMI.Diagram.qName("GraphicElement"), null);
            
            // atts is cleared before each diagram child so that x and y do not carry over into the
            // color element.
            atts.clear();
            // A position of (120, 45) is written as x="120" y="45". Both the position and the
            // background color must be non-null, or these calls throw.
            atts.addAttribute("http://models.example/cocompose/diagram", "x", XMI.Diagram.qName("x"), "CDATA", new Integer(relationElement.getPosition().x).toString());
            atts.addAttribute("http://models.example/cocompose/diagram", "y", XMI.Diagram.qName("y"), "CDATA", new Integer(relationElement.getPosition().y).toString());
            xmlHandler.startElement("http://models.example/cocompose/diagram", "position", XMI.Diagram.qName("position"), atts);
            xmlHandler.endElement("http://models.example/cocompose/diagram", "position", XMI.Diagram.qName("position"));

            atts.clear();
            // The color is written as three decimal components, for example r="255" g="0" b="0".
            atts.addAttribute("http://models.example/cocompose/diagram", "r", XMI.Diagram.qName("r"), "CDATA", new Integer(relationElement.getBackgroundColor().getRed()).toString());
            atts.addAttribute("http://models.example/cocompose/diagram", "g", XMI.Diagram.qName("g"), "CDATA", new Integer(relationElement.getBackgroundColor().getGreen()).toString());
            atts.addAttribute("http://models.example/cocompose/diagram", "b", XMI.Diagram.qName("b"), "CDATA", new Integer(relationElement.getBackgroundColor().getBlue()).toString());
            xmlHandler.startElement("http://models.example/cocompose/diagram", "color", XMI.Diagram.qName("color"), atts);
            xmlHandler.endElement("http://models.example/cocompose/diagram", "color", XMI.Diagram.qName("color"));

            // End tags close in the reverse order of the starts: GraphicElement first, then
            // Extension.
            xmlHandler.endElement("http://models.example/cocompose/diagram", "GraphicElement", XMI.Diagram.qName("GraphicElement"));
            xmlHandler.endElement(XMI.NS_URI, "Extension", XMI.qName("Extension"));
        } catch (SAXException e) { throw new ModelElementException(e, relationElement, 4); }
	}
	
	public void visitSolutionPattern(SolutionPattern solutionPattern) throws ModelElementException
	{
		try
        {
            super.visitSolutionPattern(solutionPattern);
            // The solution model reference is optional, but when one is present it must have a
            // model, or insertReference throws.
            if (solutionPattern.getSolutionModel() != null) insertReference("solutionModel", solutionPattern, solutionPattern.getSolutionModel());
        } catch (SAXException e) { throw new ModelElementException(e, solutionPattern, 4); }
	}
	
	public void visitImplementationGenerator(ImplementationGenerator implementationGenerator) throws ModelElementException
	{
		try
        {
            super.visitImplementationGenerator(implementationGenerator);
            
            Iterator roleparts = implementationGenerator.getRoleParts().iterator();
			while (roleparts.hasNext())
            {
                ImplementationRolePart rp = (ImplementationRolePart)roleparts.next();
                // Each role part is written only as a rolePart reference, in iteration order.
                insertReference("rolePart", implementationGenerator, rp);
			}
        } catch (SAXException e) { throw new ModelElementException(e, implementationGenerator, 4); }
	}

	public void visitImplementationPattern(ImplementationPattern implementationPattern) throws ModelElementException
	{
		try
        {
            super.visitImplementationPattern(implementationPattern);
            
            // Insert the contents of the implementation pattern as an element!
            if (implementationPattern.getContent() != null)
            {
                // The content is sent as character data of a content element, passing the whole
                // string from offset 0 to its length.
                xmlHandler.startElement("http://models.example/cocompose", "content", XMI.CoCompose.qName("content"), null);
                xmlHandler.characters(implementationPattern.getContent().toCharArray(), 0, implementationPattern.getContent().length());
                xmlHandler.endElement("http://models.example/cocompose", "content", XMI.CoCompose.qName("content"));
            }
        } catch (SAXException e) { throw new ModelElementException(e, implementationPattern, 4); }
	}

	public void visitRefinedElement(RefinedElement refinedElement) throws ModelElementException
	{
		try
        {
            // After this, getModel is called only for its check, which throws if the element has
            // no model; its result is discarded.
            super.visitRefinedElement(refinedElement);

            //the model must be set before references can be written.
            getModel(refinedElement);

            //insert refinements.
            Iterator refinements = refinedElement.getRefinements().iterator();
			while (refinements.hasNext())
            {
                Refinement ref = (Refinement)refinements.next();
                // References come out grouped by kind in a fixed order: refinements, then
                // inheritsFrom, then superimposesOn.
                insertReference("refinement", refinedElement, ref);
            }

			Iterator inhElts = refinedElement.getInheritsFrom().iterator();
			while (inhElts.hasNext())
			{
                RefinedElement elt = (RefinedElement)inhElts.next();
				insertReference("inheritsFrom", refinedElement, elt);
			}

			Iterator superElts = refinedElement.getSuperimposesOn().iterator();
			while (superElts.hasNext())
			{
                RefinedElement elt = (RefinedElement)superElts.next();
				insertReference("superimposesOn", refinedElement, elt);
			}
        } catch (SAXException e) { throw new ModelElementException(e, refinedElement, 4); }
	}

	public void visitConcept(Concept concept) throws ModelElementException
	{
		try
        {
            super.visitConcept(concept);
            
			Iterator partOf = concept.getPartOf().iterator();
			while (partOf.hasNext())
            {
                Role role = (Role)partOf.next();
                // Each role this concept is part of is written as a partOf reference.
                insertReference("partOf", concept, role);
            }
        } catch (SAXException e) { throw new ModelElementException(e, concept, 4); }
	}

	public void visitRole(Role role) throws ModelElementException
	{
		try
        {
            super.visitRole(role);
            
            // Add a multiplicity element
            attributes.visit(role.getMultiplicity());
            // The multiplicity is nested as a child element, not a reference. The helper supplies
            // lower and upper as attributes, for example lower="0" upper="1", and then its own
            // visit runs through current between the tags. Refilling the helper here does not
            // affect the enclosing ownedElement, whose start tag has already been sent.
            xmlHandler.startElement("http://models.example/cocompose", "multiplicity", XMI.CoCompose.qName("multiplicity"), attributes.getAttributes());
            role.getMultiplicity().accept(current);
            xmlHandler.endElement("http://models.example/cocompose", "multiplicity", XMI.CoCompose.qName("multiplicity"));

			Iterator parts = role.getParts().iterator();
			while (parts.hasNext())
            {
                Concept concept = (Concept)parts.next();
                insertReference("part", role, concept);
            }
        } catch (SAXException e) { throw new ModelElementException(e, role, 4); }
	}

	public void visitElementConstraint(ElementConstraint elementConstraint) throws ModelElementException
	{
		try
        {
            super.visitElementConstraint(elementConstraint);
            
            Iterator constrElts = elementConstraint.getConstrainedElements().iterator();
			while (constrElts.hasNext())
            {
                ModelElement constrElt = (ModelElement)constrElts.next();
                // Each constrained element is written as a constrainedElement reference and may
                // belong to another model, in which case it becomes an href.
                insertReference("constrainedElement", elementConstraint, constrElt);
            }
        } catch (SAXException e) { throw new ModelElementException(e, elementConstraint, 4); }
	}

	public void visitCompositeConstraint(CompositeConstraint compositeConstraint) throws ModelElementException
	{
		try
        {
            super.visitCompositeConstraint(compositeConstraint);
            
			Iterator constr = compositeConstraint.getOwnedConstraints().iterator();
			while (constr.hasNext())
            {
                Constraint c = (Constraint)constr.next();
                // Owned constraints are written here only as references, in iteration order.
                insertReference("ownedConstraint", compositeConstraint, c);
            }
        } catch (SAXException e) { throw new ModelElementException(e, compositeConstraint, 4); }
	}

	public void visitModelProperty(ModelProperty modelProperty) throws ModelElementException
	{
		try
        {
            super.visitModelProperty(modelProperty);

            // The target model is optional and is written as a reference only when set.
            if (modelProperty.getTargetModel() != null) insertReference("targetModel", modelProperty, modelProperty.getTargetModel());
        } catch (SAXException e) { throw new ModelElementException(e, modelProperty, 4); }
	}

    public Attributes getRootAttributes()
    {
        // Root attributes live in the helper, which consumes them on its first visit and then
        // resets them to null.
        return attributes.getRootAttributes();
    }

    public void setRootAttributes(Attributes rootAttributes)
    {
        attributes.setRootAttributes(rootAttributes);
    }

    public void setStacked(ModelVisitor stacked)
    {
        super.setStacked(stacked);
        // Passes the stacked visitor to the helper as well, which also forwards it to its type
        // visitor.
        attributes.setStacked(stacked);
    }

    protected void insertReference(String refName, ModelElement from, ModelElement to) throws ModelElementException, SAXException
	{
        // Both ends must belong to a model. Equal models give an idref; otherwise an href points
        // into the target's model file.
        Model model = from.getModel();
        Model emodel = to.getModel();
        
        if ((model == null) || (emodel == null))
            throw new ModelElementException("Source and target element must have a model", from);

        // For example, a target with id e12 in the same model gives idref="e12", while in another
        // model it gives an href such as ../b/t.xmi#e12.
        if (model.equals(emodel)) insertIDRef(refName, to);
		else insertHref(refName, model, to);
	}

	private void insertIDRef(String refName, ModelElement to) throws SAXException
	{
		AttributesImpl atts = new AttributesImpl();
		atts.addAttribute(XMI.NS_URI, "idref", XMI.qName("idref"), "CDATA", to.getId());
        xmlHandler.startElement("http://models.example/cocompose", refName, XMI.CoCompose.qName(refName), atts);
        xmlHandler.endElement("http://models.example/cocompose", refName, XMI.CoCompose.qName(refName));
	}

    private void insertHref(String refName, Model from, ModelElement to) throws ModelElementException, SAXException
	{
        Model emodel = to.getModel();
        if (emodel == null) throw new ModelElementException("Target element must have a model", to);

        // The target model's URI is made relative to the referring model's URI, so the href
        // resolves from the referring model's file.
        String uri = getRelativeUri(emodel.getUri(), from.getUri());
		AttributesImpl atts = new AttributesImpl();
        atts.addAttribute(XMI.NS_URI, "href", XMI.qName("href"), "CDATA", uri + '#' + to.getId());
        xmlHandler.startElement("http://models.example/cocompose", refName, XMI.CoCompose.qName(refName), atts);
        xmlHandler.endElement("http://models.example/cocompose", refName, XMI.CoCompose.qName(refName));
	}

    private Model getModel(ModelElement element) throws ModelElementException
    {
        Model model = element.getModel();
        // A missing model is turned into a ModelElementException naming the element, instead of
        // failing later.
        if (model == null) throw new ModelElementException("Model must be set for each element when writing to XMI", element);
        return model;
    }
    
    /**
     * Builds the path from baseuri's directory to uri. For uri file:/a/b/t.xmi and baseuri
     * file:/a/c/s.xmi, the shared prefix is file:/a/ and one '/' remains in c/s.xmi, giving ../.
     * Relativizing gives b/t.xmi, so the result is ../b/t.xmi. In the same directory no ../ is
     * added.
     */
    private String getRelativeUri(String uri, String baseuri) throws ModelElementException
    {
        //escape the spaces in the URI's.
        uri = uri.replaceAll(" ", "%20");
        // Spaces become %20 so java.net.URI can parse paths that contain them; any other illegal
        // character still ends in URISyntaxException.
        baseuri = baseuri.replaceAll(" ", "%20");
        
        try
        {
            //first we compare the urls
            int indexeq = 0;
            while (indexeq < uri.length() && indexeq < baseuri.length() && uri.charAt(indexeq) == baseuri.charAt(indexeq)) indexeq++;

            //remove the last filename from the common part
            String common = baseuri.substring(0, indexeq);
            // Cutting back to the last '/' keeps only whole directories. The common prefix
            // file:/a/b of file:/a/bx/t and file:/a/by/s becomes file:/a/.
            common = common.substring(0, common.lastIndexOf('/')+1);

            // then we count the number of '/' towards the end of the filename
            StringBuffer dots = new StringBuffer();
            // Each '/' left in the base after the shared prefix is one directory to climb out of
            // with ../.
            while (indexeq < baseuri.length())
            {
                if (baseuri.charAt(indexeq) == '/') dots.append("../");
                indexeq++;
            }

            java.net.URI relUri = new java.net.URI(uri);
            java.net.URI baseUri = new java.net.URI(common);
            // relativize strips the common directory from uri. If the two URIs do not share it,
            // for example because the schemes differ, uri comes back unchanged and absolute.
            relUri = baseUri.relativize(relUri);
            dots.append(relUri.toString());
            
            // An absolute result is returned as is, without the ../ prefix, since no relative path
            // was found.
            if (relUri.isAbsolute()) return relUri.toString();
            else return dots.toString();
        } catch (URISyntaxException e)
        {
            // Parse failures are wrapped so callers only deal with ModelElementException.
            throw new ModelElementException(e);
        }
    }
}
