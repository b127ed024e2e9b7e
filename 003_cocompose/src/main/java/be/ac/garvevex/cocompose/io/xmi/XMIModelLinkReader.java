package be.ac.garvevex.cocompose.io.xmi;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.eclipse.debug.XMIDebug;
import be.ac.garvevex.cocompose.eclipse.debug.XMIModelReaderDebug;
import be.ac.garvevex.cocompose.io.ModelReader;
import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.constraints.ElementConstraint;
import be.ac.garvevex.cocompose.lang.core.Concept;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.lang.core.ModelElement;
import be.ac.garvevex.cocompose.lang.core.Namespace;
import be.ac.garvevex.cocompose.lang.core.RefinedElement;
import be.ac.garvevex.cocompose.lang.core.RelationElement;
import be.ac.garvevex.cocompose.lang.core.Relationship;
import be.ac.garvevex.cocompose.lang.core.Role;
import be.ac.garvevex.cocompose.lang.core.SolutionPattern;
import be.ac.garvevex.cocompose.lang.datatypes.URI;
import be.ac.garvevex.cocompose.lang.properties.ModelProperty;

import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SaxParser to parse links among different models. This
 * reader requires a model and a list of ModelElements that
 * it needs to parse links for.  This reader works in
 * conjunction with the XMIModelReader, and should not
 * be used by itself.
 *
 */
public class XMIModelLinkReader extends DefaultHandler {

    /**
     * Shared application settings. findHref uses them to look up and cache shared models, to name
     * the reader class for external models, and to supply the factory that reader builds with.
     * This reader is the second of two passes: every element already exists in elementMap, keyed
     * by id, and only the references between elements are set here.
     */
    private CoCompose settings = CoCompose.getDefault();
    /**
     * The model currently being created
     */
    private Model model = null;
    /**
     * The collection of ModelElements to parse links for
     */
    private Map elementMap = null;
    /**
     * The namespace we're currently parsing
     */
    private Namespace namespace = null;
    /**
     * The ModelElement currently being parsed
     */
    private ModelElement element = null;
    /**
     * The relationship currently being parsed
     */
    private Relationship relationship = null;
    /**
     * The refined element currently being parsed
     */
    private RefinedElement refinedElement = null;
    /**
     * The role currently being parsed
     */
    private Role role = null;
    /**
     * The Concept currently being parsed
     */
    private Concept concept = null;
    /**
     * The solution pattern currently being parsed
     */
    private SolutionPattern solutionPattern = null;
    /**
     * The model property currently being parsed
     */
    private ModelProperty modelProperty = null;
    /**
     * The element constraint currently being parsed
     */
    private ElementConstraint elementConstraint = null;
    /**
     * The reader for attributes of ModelElements
     */
    private XMIElementLinkAttributesReader elementReader = null;

    /**
     * Construct a new XMIModelLinkReader with the given model and
     * a collection of elements of models to parse links for.  The
     * elementMap should be a collection of all the SCE's of all
     * models we want to parse links between, plus of course the
     * collection of all the elements of the model instantiating
     * this XMIModelLinkReader.
     * @param model the model to parse links for
     * @param elementMap the collection of ModelElements of models to
     * link to.
     * @throws ModelElementException thrown if model or elementMap is
     * null.
     */
    public XMIModelLinkReader(Model model,
                              Map elementMap)
                       throws ModelElementException {
        // Both checks run before any field is set, so a rejected call leaves no half-built reader.
        if (model == null)
            throw new ModelElementException("Model may not be null");
        if (elementMap == null)
            throw new ModelElementException("ElementMap may not be null");
        setModel(model);
        // The model is the outermost namespace; endOwnedElement climbs back toward it as nested
        // elements close.
        setNamespace(model);
        setElementMap(elementMap);
        // The attribute reader gets the same map instance, so it resolves references against the
        // same ids as getFromRef.
        setElementReader(new XMIElementLinkAttributesReader(elementMap));
    }

    /**
     * Does nothing when the parser encounters processing
     * instructions.
     * @throws SAXException thrown if something goes wrong with
     * parsing
     */
    public void processingInstruction(String target, String data)
                              throws SAXException {
        // unused
    }

    /**
     * Does nothing when a new document is encountered.
     * @throws SAXException thrown if something goes wrong with
     * parsing
     */
    public void startDocument()
                throws SAXException {
        // unused
    }

    /**
     * Override this method used to found the start of elements.
     * It forwards calls to either startCocomposeElement or
     * startXMIElement.
     * @param uri the namespace URI of the XML file being parsed
     * @param local the local name of the XML attribute
     * @param raw the qualified name of the XML attribute
     * @param attrs the collection of attributes for the XML element
     * @throws SAXException thrown if something goes wrong with
     * parsing
     * @see startCoComposeElement
     * @see startXMIElement
     */
    public void startElement(String uri,
                             String local,
                             String raw,
                             Attributes attrs)
                      throws SAXException {
        XMIDebug.aspectOf().ajc$before$be_ac_garvevex_cocompose_eclipse_debug_XMIDebug$50e(uri, local, raw, attrs);
        // Only the exact XMI namespace string goes to startXMIElement; any other namespace,
        // including none, is treated as CoCompose markup.
        if (uri == null)
            throw new SAXException("XML namespace URI may not be null");
        if (uri.equals(XMI.NS_URI))
            startXMIElement(local, attrs);
        else startCoComposeElement(local, attrs);
    }

    /**
     * Override this method used to found the start of XMI elements.
     * It does nothing for the moment.
     * @param local the local name of the XML attribute
     * @param attrs the collection of attributes for the XML element
     * @throws SAXException thrown if something goes wrong with
     * parsing
     */
    public void startXMIElement(String local,
                                Attributes attrs)
                         throws SAXException {
        // unused
    }

    /**
     * Override this method used to parse XML elements that pertain
     * to the cocompose namespace.  It forwards calls to the following
     * more specific methods:
     *<ul><li>startOwnedElement</li>
     *<li>startParticipant</li>
     *<li>startPartOf</li>
     *<li>startPart</li>
     *<li>startInheritsFrom</li>
     *<li>startSuperimposesOn</li>
     *<li>startSolutionModel</li>
     *<li>startTargetModel</li>
     *<li>startConstrainedElement</li>
     *</ul>
     *@param local the local name of the XML attribute
     *@param attrs the collection of attributes for the XML element
     *@throws SAXException thrown if something goes wrong with the
     *parsing
     */
    public void startCoComposeElement(String local,
                                      Attributes attrs)
                          throws SAXException {
        // Tags with other local names fall through every branch and are ignored, so markup only
        // the first pass handles, such as multiplicity or position, passes here silently.
        try {
            if (local.equals("Model")) {
                // For the root tag the link attributes of the model itself are read; the first
                // pass has already registered the model under its id.
                getElementReader().setAttributes(attrs);
                getElementReader().visit(getModel());
            } else if (local.equals("ownedElement"))
                startOwnedElement(attrs);
            else if (local.equals("participant"))
                startParticipant(attrs);
            else if (local.equals("partOf"))
                startPartOf(attrs);
            else if (local.equals("part"))
                startPart(attrs);
            else if (local.equals("inheritsFrom"))
                startInheritsFrom(attrs);
            else if (local.equals("superimposesOn"))
                startSuperimposesOn(attrs);
            else if (local.equals("solutionModel"))
                startSolutionModel(attrs);
            else if (local.equals("targetModel"))
                startTargetModel(attrs);
            else if (local.equals("constrainedElement"))
                startConstrainedElement(attrs);
        } catch (ModelElementException e) {
            // SAX handler methods may only throw SAXException. The original is kept as the cause,
            // with its message as the wrapper's own, and its stack trace is copied, so the trace
            // points at the failing model code rather than at this wrapper.
            SAXException se = new SAXException(e.getMessage(), e);
            se.setStackTrace(e.getStackTrace());
            throw se;
        }
    }

    /**
     * Override this method used to parse ownedElements.
     * It starts parsing the ModelElement signified by the
     * ownedElement's id in the elementMap.
     * @param attrs the collection of attributes for the XML element
     * @throws ModelElementException thrown if something goes wrong
     * while parsing
     */
    public void startOwnedElement(Attributes attrs)
                           throws ModelElementException {
        // The first pass put this id in the map. If the id is not found, the current element
        // becomes null and parseOwnedElement leaves every context field as it was.
        String id = attrs.getValue(XMI.qName("id"));
        setElement ((ModelElement)getElementMap().get(id));
        XMIModelReaderDebug.aspectOf().ajc$after$be_ac_garvevex_cocompose_eclipse_debug_XMIModelReaderDebug$6f6(this);
    }

    /**
     * Override this method used to parse participant elements.
     * @param attrs the collection of attributes for the XML element
     * @throws ModelElementException thrown if something goes wrong
     * while parsing
     */
    public void startParticipant(Attributes attrs)
                          throws ModelElementException {
        // parseOwnedElement sets the relationship context when an ownedElement resolves to a
        // Relationship. It is not cleared when that element ends, so it holds the most recent
        // relationship seen.
        if (getRelationship() == null)
            throw new ModelElementException("not within relationship tag while parsing a participant tag");
        // The cast has no type check: a referent that is not a RelationElement raises
        // ClassCastException rather than ModelElementException.
        RelationElement participant = (RelationElement)getFromRef(attrs);
        // Participants are taken in document order. The first becomes the source and the second
        // the target; a third is rejected before any back link is added.
        if (getRelationship().getSourceParticipant() == null)
            getRelationship().setSourceParticipant(participant);
        else if (getRelationship().getTargetParticipant() == null)
            getRelationship().setTargetParticipant(participant);
        else throw new ModelElementException("more than two participant tags found within a relationship tag");
        // The participant gets the reverse link to the relationship, so both ends can navigate the
        // connection.
        participant.addRelationship(getRelationship());
    }

    /**
     * Override this method used to parse partOf elements.
     * @param attrs the collection of attributes for the XML element
     * @throws ModelElementException thrown if something goes wrong
     * while parsing
     */
    public void startPartOf(Attributes attrs)
                     throws ModelElementException {
        // As with the relationship, the Concept context is the most recent Concept seen. The
        // referent is cast to Role without a type check.
        if (getConcept() == null)
            throw new ModelElementException("not within a Concept while parsing a partOf tag");
        getConcept().addPartOf((Role)getFromRef(attrs));
    }

    /**
     * Override this method used to parse part elements.
     * @param attrs the collection of attributes for the XML element
     * @throws ModelElementException thrown if something goes wrong
     * while parsing
     */
    public void startPart(Attributes attrs)
                   throws ModelElementException {
        // The Role context is the most recent Role seen. The referent is cast to Concept without a
        // type check.
        if (getRole() == null)
            throw new ModelElementException("not within a Role while parsing a part tag");
        getRole().addPart((Concept)getFromRef(attrs));
    }

    /**
     * Override this method used to parse inheritsFrom elements.
     * @param attrs the collection of attributes for the XML element
     * @throws ModelElementException thrown if something goes wrong
     * while parsing
     */
    public void startInheritsFrom(Attributes attrs)
                           throws ModelElementException {
        if (getRefinedElement() == null)
            throw new ModelElementException("not within a RefinedElement while parsing an inheritsFrom tag");
        // Unlike partOf and part, the referent's type is checked, so a wrong reference gives a
        // ModelElementException that carries the element.
        ModelElement element = getFromRef(attrs);
        if (!(element instanceof RefinedElement))
            throw new ModelElementException("inheritsFrom is not a refined element",
                                            element);
        getRefinedElement().addInheritsFrom((RefinedElement)element);
    }

    /**
     * Override this method used to parse superimposesOn elements.
     * @param attrs the collection of attributes for the XML element
     * @throws ModelElementException thrown if something goes wrong
     * while parsing
     */
    public void startSuperimposesOn(Attributes attrs)
                             throws ModelElementException {
        if (getRefinedElement() == null)
            throw new ModelElementException("not within a RefinedElement while parsing a superimposesOn tag");
        ModelElement element = getFromRef(attrs);
        if (!(element instanceof RefinedElement))
            throw new ModelElementException("superimposesOn is not a refined element",
                                            element);
        // The link is kept on both sides: the current element superimposes on the referent, and
        // the referent records the current element as a superimposer.
        getRefinedElement().addSuperimposesOn((RefinedElement)element);
        ((RefinedElement)element).addSuperimposer(getRefinedElement());
    }

    /**
     * Override this method used to parse solution model elements
     * @param attrs the collection of attributes for the XML element
     * @throws ModelElementException thrown if something goes wrong
     * while parsing
     */
    public void startSolutionModel(Attributes attrs)
                            throws ModelElementException {
        // If the solution model is given by href and is not yet shared, findHref loads it.
        if (getSolutionPattern() == null)
            throw new ModelElementException("not within a SolutionPattern while parsing a solutionModel tag");
        // Only Model referents are accepted; any other element type is rejected with the element
        // attached to the exception.
        ModelElement element = getFromRef(attrs);
        if (!(element instanceof Model))
            throw new ModelElementException("solutionModel is not a model", element);
        getSolutionPattern().setSolutionModel((Model)element);
    }

    /**
     * Override this method used to parse target model elements
     * @param attrs the collection of attributes for the XML element
     * @throws ModelElementException thrown if something goes wrong
     * while parsing
     */
    public void startTargetModel(Attributes attrs)
                          throws ModelElementException {
        if (getModelProperty() == null)
            throw new ModelElementException("not within a ModelProperty while parsing a targetModel tag");
        // Same rule as solutionModel: the referent must be a Model.
        ModelElement element = getFromRef(attrs);
        if (!(element instanceof Model))
            throw new ModelElementException("targetModel is not a model", element);
        getModelProperty().setTargetModel((Model)element);
    }

    /**
     * Override this method used to parse constrainedElement
     * elements.
     * @param attrs the collection of attributes for the XML element
     * @throws ModelElementException thrown if something goes wrong
     * while parsing
     */
    public void startConstrainedElement(Attributes attrs)
                             throws ModelElementException {
        if (getElementConstraint() == null)
            throw new ModelElementException("not within an ElementConstraint while parsing a constrainedElement tag");
        // Any ModelElement is accepted here; no type check is made on the referent.
        ModelElement element = getFromRef(attrs);
        getElementConstraint().addConstrainedElement(element);
    }

    /**
     * Override this method used to parse String data bound
     * by XML elements.
     * @param ch the characters being parsed
     * @param start the start index of the array to parse
     * @param length the length of the array to parse
     */
    public void characters(char[] ch, int start, int length)
                    throws SAXException {
        // unused
    }

    /**
     * Override this method used to parse "ignorable"
     * whitespace in String data bound by XML elements.
     * @param ch the characters being parsed
     * @param start the start index of the array to parse
     * @param length the length of the array to parse
     */
    public void ignorableWhitespace(char[] ch, int start, int length)
                             throws SAXException {
        // unused
    }

    /**
     * Override this method used to end an element.
     * It forwards calls to either endCoComposeElement
     * or endXMIElement.
     * @param uri the namespace URI of the XML file being parsed
     * @param local the local name of the XML attribute
     * @param raw the qualified name of the XML attribute
     * @throws SAXException thrown if something goes wrong with
     * parsing
     * @see endCoComposeElement
     * @see endXMIElement
     */
    public void endElement(String uri,
                           String local,
                           String raw)
                    throws SAXException {
        XMIDebug.aspectOf().ajc$before$be_ac_garvevex_cocompose_eclipse_debug_XMIDebug$5ee(uri, local, raw);
        // Same dispatch rule as startElement: only the exact XMI namespace is treated as XMI.
        if (uri == null)
            throw new SAXException("XML namespace URI may not be null");
        if (uri.equals(XMI.NS_URI))
            endXMIElement(local);
        else endCoComposeElement(local);
    }

    /**
     * Override this method used to end an XMI element.
     * It does nothing at the moment.
     * @param local the local name of the XML attribute
     * @throws SAXException thrown if something goes wrong with
     * parsing
     */
    public void endXMIElement(String local)
                       throws SAXException {
        // unused
    }
                 
    /**
     * Override this method used to end a CoCompose element.
     * It forwards calls to endOwnedElement for ownedElement
     * elements.
     * @param local the local name of the XML attribute
     * @throws SAXException thrown if something goes wrong with
     * parsing
     * @see endOwnedElement
     */
    public void endCoComposeElement(String local)
                             throws SAXException {
        try {
            // Only the end of an ownedElement changes state; every other closing tag is ignored.
            if (local.equals("ownedElement"))
                endOwnedElement();
        } catch (ModelElementException e) {
            // Wrapped the same way as in startCoComposeElement, keeping the cause and the stack
            // trace.
            SAXException se = new SAXException(e.getMessage(), e);
            se.setStackTrace(e.getStackTrace());
            throw se;
        }
    }

    /**
     * Override this method used to end an owned element.
     * If the element being parsed is a namespace, the element
     * being parsed becomes the namespace enclosing the current
     * namespace.
     * @throws ModelElementException thrown if something goes wrong
     * while parsing
     */
    public void endOwnedElement()
                         throws ModelElementException {
        // The current element moves to the parent of the current namespace. Going through
        // setElement lets parseOwnedElement make that parent the namespace again and restore its
        // kind-specific context; closing a Role nested in a Concept, for example, makes the
        // Concept current again. Closing an element that is not a Namespace makes its enclosing
        // namespace current again, so that namespace's own end moves on to its parent.
        if ((getElement() instanceof Namespace) &&
            (getNamespace() != null))
            setElement(getNamespace().getNamespace());
        else if (!(getElement() instanceof Namespace))
            setElement(getNamespace());
        XMIModelReaderDebug.aspectOf().ajc$after$be_ac_garvevex_cocompose_eclipse_debug_XMIModelReaderDebug$785(this);
    }

    /**
     * Override this method used to create a new notation element.
     * It does nothing for the moment.
     * @param name the name of the notation
     * @param publicId the public identifier of the element notation,
     * or null if none available
     * @param systemId the systemm identifier of the element notation
     * declaration, or null if none is available.
     * @throws SAXException thrown if something goes wrong with parsing
     */
    public void notationDecl(String name,
                             String publicId,
                             String systemId)
                      throws SAXException {
        // unused
    }

    /**
     * This method should be called when an OwnedElement of the
     * right type has been found.  It sets the namespace or
     * relationship element being parsed.
     */
    private void parseOwnedElement() {
        // A null element leaves every context field unchanged. This happens for an id missing from
        // elementMap or for a namespace with no parent.
        if (getElement() == null) {
            return;
          } else if (getElement() instanceof Relationship) {
            // Relationship is tested first, so an element that is a Relationship is never made the
            // namespace here.
            setRelationship((Relationship)getElement());
        } else if (getElement() instanceof Namespace) {
            // Every Namespace becomes the current namespace. The more specific fields below are
            // set in addition and are never cleared, so each keeps the last element of its kind.
            setNamespace((Namespace)getElement());
            // A RefinedElement sets only the Role or Concept context besides its own. It never
            // sets the solution pattern, model property or constraint context.
            if (getElement() instanceof RefinedElement) {
                setRefinedElement((RefinedElement)getElement());
                if (getElement() instanceof Role)
                    setRole((Role)getElement());
                else if (getElement() instanceof Concept)
                    setConcept ((Concept)getElement());
            } else if (getElement() instanceof SolutionPattern)
                setSolutionPattern((SolutionPattern)getElement());
            else if (getElement() instanceof ModelProperty)
                setModelProperty((ModelProperty)getElement());
            else if (getElement() instanceof ElementConstraint)
                setElementConstraint((ElementConstraint)getElement());
        }
    }

    /**
     * Set the Concept element being parsed.
     * @param concept the Concept being parsed
     */
    protected void setConcept(Concept concept) {
        this.concept = concept;
    }

    /**
     * Get the Concept element being parsed.
     * @return the Concept being parsed
     */
    public Concept getConcept() {
        return concept;
    }

    /**
     * Set the ModelElement being parsed.
     * @param element the ModelElement being parsed
     */
    protected void setElement(ModelElement element) {
        // Every assignment re-derives the context fields, so this setter has side effects beyond
        // the element field.
        this.element = element;
        parseOwnedElement();
    }

    /**
     * Get the ModelElement being parsed.
     * @return the ModelElement being parsed
     */
    public ModelElement getElement() {
        return element;
    }

    /**
     * The list of elements to parse links for.
     * @param elementMap the map of elements to parse links
     * for.
     */
    protected void setElementMap(Map elementMap) {
        this.elementMap = elementMap;
    }

    /**
     * Get the list of elements to parse links for.
     * @return a collection of ModelElements to parse links for
     */
    public Map getElementMap() {
        return elementMap;
    }

    /**
     * Set the element reader to use to read links from XML
     * attributes for ModelElements.  Normally, this is a
     * a XMIElementLinkAttributesReader, which is already
     * instantiated in the constructor.
     * @param elementReader the reader used to parse
     * links from XML attributes for ModelElements.
     * @see constructor
     */
    protected void setElementReader(XMIElementLinkAttributesReader elementReader) {
        this.elementReader = elementReader;
    }

    /**
     * Get the element reader to use to read links from XML
     * attributes for ModelElements.
     * @return the reader used to parse links from XML
     * attributes for ModelElements
     */
    public XMIElementLinkAttributesReader getElementReader() {
        return elementReader;
    }

    /**
     * Sets the model currently being created
     * @param model the model currently being created
     */
    protected void setModel(Model model) {
        this.model = model;
    }

    /**
     * Get the model currently being created
     * @return returns the model currently being created
     */
    public Model getModel() {
        return model;
    }

    /**
     * Sets the namespace currently being parsed
     * @param namespace the namespace currently being parsed
     */
    protected void setNamespace(Namespace namespace) {
        this.namespace = namespace;
    }

    /**
     * Gets the namespace currently being parsed
     * @return the namespace currently being parsed
     */
    public Namespace getNamespace() {
        return namespace;
    }

    /**
     * Sets the Relationship currently being parsed
     * @param relationship the Relationship currently beng parsed
     */
    protected void setRelationship(Relationship relationship) {
        this.relationship = relationship;
    }

    /**
     * Gets the Relationship currently being parsed
     * @return the relationship currently being parsed
     */
    public Relationship getRelationship() {
        return relationship;
    }

    /**
     * Sets the Role currently being parsed
     * @param role the Role currently being parsed
     */
    protected void setRole(Role role) {
        this.role = role;
    }

    /**
     * Gets the Role currently being parsed
     * @return the Role currently being parsed
     */
    public Role getRole() {
        return role;
    }

    /**
     * Sets the refined element currently being parsed
     * @param refinedElement the refined element currently
     * being parsed
     */
    protected void setRefinedElement(RefinedElement refinedElement) {
        this.refinedElement = refinedElement;
    }

    /**
     * Gets the refined element currently being parsed
     * @return the refined element currently being parsed
     */
    public RefinedElement getRefinedElement() {
        return refinedElement;
    }

    /**
     * Get the solution pattern currently being parsed
     * @return the solution pattern currently being parsed
     */
    public SolutionPattern getSolutionPattern() {
        return solutionPattern;
    }

    /**
     * Set the solution pattern currently being parsed
     * @param pattern the solution pattern currently being
     * parsed
     */
    protected void setSolutionPattern(SolutionPattern pattern) {
        this.solutionPattern = pattern;
    }

    /**
     * Get the model property currently being parsed
     * @return the model property currently being parsed
     */
    public ModelProperty getModelProperty() {
        return modelProperty;
    }

    /**
     * Set the model property currently being parsed
     * @param property the model property currently being
     * parsed
     */
    protected void setModelProperty(ModelProperty property) {
        this.modelProperty = property;
    }

    /**
     * Get the element constraint currently being parsed
     * @return the element constraint currently being
     * parsed
     */
    public ElementConstraint getElementConstraint() {
        return elementConstraint;
    }

    /**
     * Set the element constraint currently being parsed
     * @param constraint the element constraint currently
     * being parsed
     */
    protected void setElementConstraint(ElementConstraint constraint) {
        this.elementConstraint = constraint;
    }

    /**
     * Get a ModelElement from the given list of attributes.
     * The ModelElement is identified by an idref or
     * href attribute.
     * @param attrs the list of attributes
     * @exception ModelElementException thrown if no reference
     * is found, or if the element could not be retrieved
     * from the element list.
     */
    protected ModelElement getFromRef(Attributes attrs)
                               throws ModelElementException {
        // An idref names an element already in elementMap; an href names an element in another
        // file. When both are present, the idref wins and the href is not read.
        String ref = attrs.getValue(XMI.qName("idref"));
        ModelElement element = null;
        if (ref != null)
            element = (ModelElement)getElementMap().get(ref);
        else {
            ref = attrs.getValue(XMI.qName("href"));
            if (ref == null)
                throw new ModelElementException("no idref or href found");
            element = findHref(ref);
        }
        // Reached both for an idref that is not in elementMap and for an href whose id the
        // external model does not own. The message shows the reference as written.
        if (element == null)
            throw new ModelElementException("element with reference " + 
                                            ref + " not found");
        return element;
    }

    /**
     * Parses an external reference.  It finds all the ModelElements for
     * the shared model indicated by the href and looks up the element
     * for that href inside the shared model.
     */
    private ModelElement findHref(String href)
                           throws ModelElementException {
        try {
            // An href has the form "relative-uri#id" and is split at the first '#'. For
            // "lib.xmi#c12" the model part is "lib.xmi" and the id is "c12"; any later '#' stays
            // in the id.
            int mark = href.indexOf('#');
            if (mark == -1)
                throw new ModelElementException(href + " is not a proper hyperlink to an element: contains no #");
            // The href is resolved relative to the model of the element currently being linked, so
            // there must be a current element.
            if (getElement() == null)
                throw new ModelElementException("No context model element set for the reference " + href);
            // The context is the current element's own model, not the model field of this reader.
            Model model = getElement().getModel();
            if (model == null)
                throw new ModelElementException("No context model set for " + getElement().getName() + " when parsing reference " + href);
            // The relative part is made absolute against the context model's URI, which
            // XMIModelReader stored from the path it read. This absolute form is the key for
            // shared models.
            URI reluri = new URI(href.substring(0,mark));
            String uri = reluri.getAbsoluteUri(model.getUri());
            String id = href.substring(mark + 1);
            // A model that has been read once is cached in the shared settings, so several hrefs
            // into the same file load it only once.
            Model emodel = settings.getSharedModel(uri);
            if (emodel == null) {
                // The "model.reader" setting names the reader class, which is created
                // reflectively. It needs an accessible no-argument constructor and must implement
                // ModelReader.
                ModelReader reader = (ModelReader)Class.forName(settings.getSetting("model.reader")).newInstance();
                emodel = reader.read (uri, settings.getFactory());
            }
            // Registered even when it came from the cache.
            settings.addSharedModel(emodel);
            // The context model records that it depends on the external model.
            model.addDependsOn(emodel);
            // Returns null when the external model does not own the id; getFromRef turns that into
            // an error.
            return (ModelElement)emodel.getOwnedIds().get(id);
        } catch (Exception e) {
            // Every failure here, including the checks above and any reflection or I/O error,
            // reaches the caller wrapped in a new ModelElementException.
            throw new ModelElementException(e);
        }
    }
}
