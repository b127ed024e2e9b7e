/*
 * Serializes a CoCompose model to XML by walking it as a visitor and firing SAX start, end and
 * character events to the ContentHandler given through setXmlHandler, which must be set before any
 * visit. Each visit method first lets the superclass write its output, then appends child
 * elements: references to related elements, diagram extension data, or text content. The attribute
 * values of each element's start tag come from the shared XMIElementAttributesWriter, which
 * receives the same stacked visitor through setStacked. A reference to an element in the same
 * model becomes an idref element, and one into another model becomes an href holding a relative
 * URI plus the target id. SAX and other failures are rethrown as ModelElementException tied to the
 * element being written.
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
import be.ac.garvevex.cocompose.lang.datatypes.URI;
import be.ac.garvevex.cocompose.lang.properties.ModelProperty;

import java.net.URISyntaxException;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * An XML model visitor. This class visits a model and its elements and fires
 * SAX events to the content handler, thereby creating an XML document that
 * respects the CoCompose XMI format.
 * 
 */
public class XMIElementWriter extends DefaultSuperModelVisitor {

	/**
	 * Stays null until setXmlHandler is called; every visit method calls it without a null check,
	 * so a visit before that fails.
	 */
	private ContentHandler xmlHandler = null;
	/**
	 * Computes the attribute set for an element's start tag; visit must be called on an element
	 * just before getAttributes is read for that element.
	 */
	private XMIElementAttributesWriter attributes;
	
	public XMIElementWriter() {
		super();

		attributes = new XMIElementAttributesWriter();
	}
	
	public void setXmlHandler(ContentHandler xmlHandler) {
		this.xmlHandler = xmlHandler;
	}

	public ContentHandler getXmlHandler() {
		return xmlHandler;
	}
	
	
	/////////////////////////////////////////////
	///  M O D E L   V I S I T O R   M E T H O D S
	///
	
	public void visitNamespace(Namespace namespace) throws ModelElementException {
		try {
			// Writes the namespace's generic model-element output through current first, so it
			// comes before the ownedElement children.
			current.visitModelElement(namespace);
			
			// visit all owned elements
			Iterator i = namespace.getOwnedElements().iterator();
			while (i.hasNext()) {
				ModelElement elt = (ModelElement) i.next();

				// write element attributes and text
				attributes.visit(elt);
				// Each owned element is wrapped in its own ownedElement tag, whose attributes were
				// computed for this element by the attributes.visit call just above.
				xmlHandler.startElement(
						"http://cocompose.example/cocompose",
						"ownedElement",
						XMI.CoCompose.qName("ownedElement"),
						attributes.getAttributes());
				
				// visit element attributes and children
				elt.accept(current);
				
				// Closing only after the element has been dispatched to current makes its children
				// nest inside the ownedElement tag, mirroring containment.
				xmlHandler.endElement(
						"http://cocompose.example/cocompose",
						"ownedElement",
						XMI.CoCompose.qName("ownedElement"));
			}
		} catch (SAXException e) {
			// A SAX failure stops the walk and is reported against the namespace, not the owned
			// element being written.
			throw new ModelElementException(e, namespace, 4);
		}
	}

	public void visitModel(Model model) throws ModelElementException {
		try {
			// set attributes and qname
			attributes.visit(model);
			// The superclass walk runs between this start tag and the matching end tag, so the
			// whole model content nests inside one Model element.
			xmlHandler.startElement(
					"http://cocompose.example/cocompose",
					"Model",
					XMI.CoCompose.qName("Model"),
					attributes.getAttributes() );
			
			// walk through children
			super.visitModel(model);

			xmlHandler.endElement(
					"http://cocompose.example/cocompose",
					"Model",
					XMI.CoCompose.qName("Model") );
		} catch (SAXException e) {
			throw new ModelElementException(e, model, 4);
		}
	}
	
	public void visitRelationship(Relationship relationship) throws ModelElementException {
		// Superclass output comes first and the references follow it; both participants use the
		// same tag name, so only their order (source, then target) tells them apart in the output.
		super.visitRelationship(relationship);
		
		// insert references to participants
		insertReference("participant",relationship,relationship.getSourceParticipant());
		insertReference("participant",relationship,relationship.getTargetParticipant());
	}
	
	public void visitRelationElement(RelationElement relationElement) 
		throws ModelElementException 
	{
		try {
			super.visitRelationElement(relationElement);
	
			// One attribute set is reused for the position and color tags, which is why it is
			// cleared before each one.
			AttributesImpl atts = new AttributesImpl();
			Iterator i = relationElement.getRelationships().iterator();
			while (i.hasNext()){ // references relation ownership
				Relationship relation = (Relationship) i.next();
				insertReference("relationship",relationElement,relation);
			}
	
			// add the model diagram information
			xmlHandler.startElement(XMI.NS_URI,"Extension",XMI.qName("Extension"),null);
			{
				// Diagram data is written after the relationship references as Extension, then
				// GraphicElement, holding an empty position tag and an empty color tag; for a
				// position of (10, 20) the position tag gets x="10" and y="20".
				xmlHandler.startElement("http://cocompose.example/cocompose/diagram","GraphicElement",XMI.Diagram.qName("GraphicElement"),null);
				{
					// Without this clear, the color tag would also carry the x and y attributes.
					atts.clear();
					atts.addAttribute("http://cocompose.example/cocompose/diagram","x",XMI.Diagram.qName("x"),"CDATA",new Integer(relationElement.getPosition().x).toString());
					atts.addAttribute("http://cocompose.example/cocompose/diagram","y",XMI.Diagram.qName("y"),"CDATA",new Integer(relationElement.getPosition().y).toString());
					xmlHandler.startElement("http://cocompose.example/cocompose/diagram","position",XMI.Diagram.qName("position"),atts);
					xmlHandler.endElement("http://cocompose.example/cocompose/diagram","position",XMI.Diagram.qName("position"));
					atts.clear();
					// The red, green and blue parts of the background color are written as decimal
					// strings.
					atts.addAttribute("http://cocompose.example/cocompose/diagram","r",XMI.Diagram.qName("r"),"CDATA",new Integer(relationElement.getBackgroundColor().getRed()).toString());
					atts.addAttribute("http://cocompose.example/cocompose/diagram","g",XMI.Diagram.qName("g"),"CDATA",new Integer(relationElement.getBackgroundColor().getGreen()).toString());
					atts.addAttribute("http://cocompose.example/cocompose/diagram","b",XMI.Diagram.qName("b"),"CDATA",new Integer(relationElement.getBackgroundColor().getBlue()).toString());
					xmlHandler.startElement("http://cocompose.example/cocompose/diagram","color",XMI.Diagram.qName("color"),atts);
					xmlHandler.endElement("http://cocompose.example/cocompose/diagram","color",XMI.Diagram.qName("color"));
				}
				xmlHandler.endElement("http://cocompose.example/cocompose/diagram","GraphicElement",XMI.Diagram.qName("GraphicElement"));
			}
			xmlHandler.endElement(XMI.NS_URI,"Extension",XMI.qName("Extension"));
		} catch (SAXException e) {
			throw new ModelElementException(e, relationElement, 4);
		}
	}
	
	public void visitSolutionPattern(SolutionPattern solutionPattern) 
		throws ModelElementException 
	{
		// A solution model reference is written only when one is set; with none, no solutionModel
		// element appears.
		super.visitSolutionPattern(solutionPattern);

		// reference solution model
		if (solutionPattern.getSolutionModel() != null)
			insertReference("solutionModel",solutionPattern,solutionPattern.getSolutionModel());
		
	}
	
	public void visitImplementationGenerator(ImplementationGenerator implementationGenerator)
		throws ModelElementException 
	{
		super.visitImplementationGenerator(implementationGenerator);

		// One rolePart reference is written for each role part, in the collection's iteration
		// order.
		Iterator i = implementationGenerator.getRoleParts().iterator();
		while (i.hasNext()){ // references role parts
			ImplementationRolePart rp = (ImplementationRolePart) i.next();
			insertReference("rolePart",implementationGenerator,rp);
		}
	}

	public void visitImplementationPattern(ImplementationPattern implementationPattern)
		throws ModelElementException 
	{
		try {
			// The content element is written after the superclass output; when getContent returns
			// null it is left out entirely, while an empty string gives an empty content element.
			super.visitImplementationPattern(implementationPattern);
			
			// add content as a text node
			if (implementationPattern.getContent() != null){
				xmlHandler.startElement(
						"http://cocompose.example/cocompose","content",XMI.CoCompose.qName("content"),null);
				// The whole content string is passed as one characters event.
				xmlHandler.characters(
						implementationPattern.getContent().toCharArray(),0,implementationPattern.getContent().length());
				xmlHandler.endElement(
						"http://cocompose.example/cocompose","content",XMI.CoCompose.qName("content"));
			}
		} catch (SAXException e) {
			throw new ModelElementException(e, implementationPattern, 4);
		}
	}
	
	public void visitRefinedElement(RefinedElement refinedElement)
		throws ModelElementException 
	{
		// After the superclass output, the element must have a model, or the getModel check throws
		// before any reference is written.
		super.visitRefinedElement(refinedElement);
	
		// fails if the element has no model
		getModel(refinedElement);
	
		// refer refinements
		Iterator i = refinedElement.getRefinements().iterator();
		// References are written in a fixed order: all refinements, then inheritsFrom, then
		// superimposesOn.
		while (i.hasNext()) {
			Refinement ref = (Refinement) i.next();
			insertReference("refinement",refinedElement,ref);
		}		
		
		// refer inheritsFrom and superimposesOn elements
		i = refinedElement.getInheritsFrom().iterator();
		while (i.hasNext()) {
			RefinedElement elt = (RefinedElement) i.next();
			insertReference("inheritsFrom",refinedElement,elt);
		}		
		i = refinedElement.getSuperimposesOn().iterator();
		while (i.hasNext()) {
			RefinedElement elt = (RefinedElement) i.next();
			insertReference("superimposesOn",refinedElement,elt);
		}		
	}
	
	public void visitConcept(Concept concept) 
		throws ModelElementException 
	{
		super.visitConcept(concept);
		
		Iterator i = concept.getPartOf().iterator();
		// One partOf reference is written for each role the concept belongs to.
		while (i.hasNext()) {
			Role role = (Role) i.next();
			insertReference("partOf",concept,role);
		}
	}
	
	public void visitRole(Role role) 
		throws ModelElementException 
	{
		try{
			super.visitRole(role);
			
			// visit multiplicity (with proper xmi markup)
			attributes.visit(role.getMultiplicity());
			// The multiplicity gets its own wrapper tag with attributes computed from it, and its
			// content is dispatched to current so it nests inside the wrapper.
			xmlHandler.startElement(
					"http://cocompose.example/cocompose",
					"multiplicity",
					XMI.CoCompose.qName("multiplicity"),
					attributes.getAttributes());			
            role.getMultiplicity().accept(current);
			xmlHandler.endElement(
					"http://cocompose.example/cocompose",
					"multiplicity",
					XMI.CoCompose.qName("multiplicity"));
			
			// refer parts
			Iterator i = role.getParts().iterator();
			// Part references come after the multiplicity element in the output.
			while (i.hasNext()) {
				Concept concept = (Concept) i.next();
				insertReference("part",role,concept);
			}
		} catch (SAXException e) {
			throw new ModelElementException(e, role, 4);
		}
	}
	
	public void visitElementConstraint(ElementConstraint elementConstraint)
		throws ModelElementException 
	{
		super.visitElementConstraint(elementConstraint);
		
		// refer constrained elements
		Iterator i = elementConstraint.getConstrainedElements().iterator();
		// One constrainedElement reference is written for each constrained element, after the
		// superclass output.
		while (i.hasNext()) {
			ModelElement constrElt = (ModelElement) i.next();
			insertReference("constrainedElement",elementConstraint,constrElt);
		}
	}
	
	public void visitCompositeConstraint(CompositeConstraint compositeConstraint)
		throws ModelElementException 
	{
		super.visitCompositeConstraint(compositeConstraint);
		
		// refer contained constraints
		Iterator i = compositeConstraint.getOwnedConstraints().iterator();
		// Contained constraints are written only as references here, one ownedConstraint element
		// each.
		while (i.hasNext()) {
			Constraint c = (Constraint) i.next();
			insertReference("ownedConstraint",compositeConstraint,c);
		}
	}

	public void visitModelProperty(ModelProperty modelProperty)
		throws ModelElementException 
	{
		super.visitModelProperty(modelProperty);

		// A targetModel reference is written only when a target model is set.
		if (modelProperty.getTargetModel() != null)
			insertReference("targetModel",modelProperty,modelProperty.getTargetModel());
	}

	
	////////////////////////////////////////////
	///  A T T R I B U T E S   M E T H O D S
	///
	
	public Attributes getRootAttributes() {
		// Root attributes are kept by the attribute writer, not by this class.
		return attributes.getRootAttributes();
	}
	
	public void setRootAttributes(Attributes rootAttributes) {
		attributes.setRootAttributes(rootAttributes);
	}

	
	//////////////////////////////////////////////////////////
	///	I N T E R N A L   M E T H O D S
	///
	
	public void setStacked(ModelVisitor stacked) {
		// The stacked visitor is passed on to the attribute writer too, so the tags and the
		// attributes are produced by the same visitor chain.
		super.setStacked(stacked);
		
		attributes.setStacked(stacked);
	}
	
	/**
	 * Create a new reference element and fire appropriate SAX events. The
	 * element from also represents the parent of the ref element that will
	 * be added. Thus, the model of from is set as parent model of the new
	 * reference.
	 */
	protected void insertReference(String refName, ModelElement from, ModelElement to)
			throws ModelElementException {
		// Any exception raised below, including the ModelElementException thrown for a missing
		// model, is caught by the handler at the end and wrapped again with from as the element.
		try{
			// from and to must have a model
			// if the from has a parent model set, then 
			//   if the element has the same model as its parent model,
			//   then insert a idref element
			//   else determine the relative uri and write an href ref
			Model model = from.getModel();
			Model emodel = to.getModel();
			
			// Both ends need a model, because choosing between idref and href compares the two
			// models.
			if (model == null || emodel == null)
				throw new ModelElementException(
						"Source and target element must have a model",from);
			
			// Two equal models mean the target is in the same document, so its id alone is enough
			// to find it.
			if (model.equals(emodel))
				insertIDRef(refName,to);
			else
				insertHref(refName,model,to);
		} catch (Exception e) {
			throw new ModelElementException(e,from,4);
		}
	}
	
	private void insertIDRef(String refName, ModelElement to) throws SAXException {
		AttributesImpl atts = new AttributesImpl();
		// The idref attribute is in the XMI namespace and holds the target id; the reference
		// element itself is empty and named after refName in the CoCompose namespace.
		atts.addAttribute(XMI.NS_URI,"idref",XMI.qName("idref"),"CDATA",to.getId());
		xmlHandler.startElement(
				"http://cocompose.example/cocompose",refName,XMI.CoCompose.qName(refName),atts);
		xmlHandler.endElement(
				"http://cocompose.example/cocompose",refName,XMI.CoCompose.qName(refName));
	}

	private void insertHref(String refName, Model from, ModelElement to) 
		throws ModelElementException, SAXException, URISyntaxException 
	{
		Model emodel = to.getModel();
		// Checked again here because insertHref reads the target model itself.
		if (emodel == null)
			throw new ModelElementException("Target element must have a model",to);
		
		// The target model's URI is made relative to the source model's URI, so the href still
		// resolves when both documents are moved together.
		URI absuri = new URI(emodel.getUri());
		String uri = absuri.getRelativeUri(from.getUri());
		
		AttributesImpl atts = new AttributesImpl();
		// The href is the relative URI, then '#', then the target id; a relative URI other.xmi and
		// id c1 give other.xmi#c1.
		atts.addAttribute(XMI.NS_URI,"href",XMI.qName("href"),"CDATA",
				new StringBuffer(String.valueOf(uri)).append('#').append(to.getId()).toString());
		xmlHandler.startElement(
				"http://cocompose.example/cocompose",refName,XMI.CoCompose.qName(refName),atts);
		xmlHandler.endElement(
				"http://cocompose.example/cocompose",refName,XMI.CoCompose.qName(refName));
	}

	/**
	 * Returns the element's model, or throws with a message when none is set.
	 */
	private Model getModel(ModelElement element) throws ModelElementException {
		Model model = element.getModel();
		if (model == null)
			throw new ModelElementException(
					"Model must be set for each element when writing to XMI",element);
		return model;
	}
	
}
