/*
 * Resolves the references between model elements in a second SAX pass over a CoCompose XMI
 * document, after a first pass has created the elements and filled the id map given to the
 * constructor. Each ownedElement tag makes the element with that id current, and setElement calls
 * parseOwnedElement, which records the enclosing relationship, namespace, refined element, role,
 * concept, solution pattern or model property. Link tags such as participant, partOf, part,
 * inheritsFrom, superimposesOn, solutionModel and targetModel resolve their idref or href through
 * getFromRef and attach the target to the matching context object. An href names another model
 * file plus an id; findHref resolves the file against the current element's model URI, reuses a
 * shared model from the CoCompose settings when one exists, and otherwise reads that file with the
 * configured model reader.
 */
package be.ac.garvevex.cocompose.io.xmi;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.io.ModelReader;
import be.ac.garvevex.cocompose.io.xmi.debug.XMIModelReaderDebug;
import be.ac.garvevex.cocompose.io.xml.debug.SAXDebug;
import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.ModelFactory;
import be.ac.garvevex.cocompose.lang.core.Concept;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.lang.core.ModelElement;
import be.ac.garvevex.cocompose.lang.core.Namespace;
import be.ac.garvevex.cocompose.lang.core.RefinedElement;
import be.ac.garvevex.cocompose.lang.core.RelationElement;
import be.ac.garvevex.cocompose.lang.core.Relationship;
import be.ac.garvevex.cocompose.lang.core.Role;
import be.ac.garvevex.cocompose.lang.core.SolutionPattern;
import be.ac.garvevex.cocompose.lang.properties.ModelProperty;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import org.aspectj.runtime.internal.AroundClosure;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The XMIModelLinkReader parses a CoCompose model in an OMG XMI file and resolves the
 * links between the model elements that were already read, looking up elements in
 * external models where a reference points to one.
 */
public class XMIModelLinkReader extends DefaultHandler {

    /**
     * Source of the shared-model registry, the factory and the "model.reader" setting that
     * findHref uses for external references.
     */
    private CoCompose settings = CoCompose.getDefault();
    /**
     * The context fields from here to modelProperty are written only through their setters. Except
     * for element and namespace, they change only in parseOwnedElement and keep their last value
     * until an element of the same kind replaces them.
     */
    private Model model = null; // root model
    /**
     * XMIModelReader.preRead passes in the same map instance that its first pass fills, so ids are
     * looked up here without being added.
     */
    private Map elementMap = null; // the map to retrieve elements with their id's
    private Namespace namespace = null; // the current namespace scope
    private ModelElement element = null; // the currently read element (for owned element tags)
    private Relationship relationship = null;
    private RefinedElement refinedElement = null;
    private Role role = null;
    private Concept concept = null;
    private SolutionPattern solutionPattern = null;
    private ModelProperty modelProperty = null;

    private XMIElementLinkAttributesReader elementReader = null; // reads the link attributes of the Model element

    /**
     * @param model the root model for this document.
     * @param elementMap a map of element ids to the model elements already read
     * @throws ModelElementException if model or elementMap is null.
     */
    public XMIModelLinkReader(Model model, Map elementMap) throws ModelElementException {
        if (model == null) {
            throw new ModelElementException("Model may not be null");
        }
        if (elementMap == null) {
            throw new ModelElementException("ElementMap may not be null");
        }

        // The namespace starts at the root model so that endOwnedElement has a scope to climb from
        // before any ownedElement is seen.
        setModel(model);
        setNamespace(model);
        setElementMap(elementMap);
        // The attribute reader gets the same id map so that it can resolve the link attributes of
        // the Model tag.
        setElementReader(new XMIElementLinkAttributesReader(elementMap));
    }

    //
    //Content Events
    //

    public void processingInstruction(String target, String data) throws SAXException {
        // we don't care about PIs
    }

    public void startDocument() throws SAXException {
    }

    public void startElement(String uri, String local, String raw, Attributes attrs) throws SAXException {
        // Reports each start tag to the debug aspect before it is dispatched.
        SAXDebug.aspectOf().ajc$before$be_ac_garvevex_cocompose_io_xml_debug_SAXDebug$5fc(uri, local, raw, attrs);
        if (uri == null) {
            throw new SAXException("XML namespace URI may not be null");
        }
        // Tags in the XMI namespace go to startXMIElement, which does nothing here; tags in any
        // other namespace are treated as CoCompose tags.
        if (uri.equals(XMI.NS_URI)) {
            startXMIElement(local, attrs);
        } else {
            startCoComposeElement(local, attrs);
        }
    }

    public void startXMIElement(String local, Attributes attrs) throws SAXException {
    }

    /**
     * Dispatches on the local name alone. Names not listed below are ignored, so attribute-only
     * tags such as multiplicity, position or color cost nothing in this pass.
     */
    public void startCoComposeElement(String local, Attributes attrs) throws SAXException {
        try {
            if (local.equals("Model")) {
                getElementReader().setAttributes(attrs);
                getElementReader().visit(getModel());
            } else if (local.equals("ownedElement")) {
                startOwnedElement(attrs);
            } else if (local.equals("participant")) {
                startParticipant(attrs);
            } else if (local.equals("partOf")) {
                startPartOf(attrs);
            } else if (local.equals("part")) {
                startPart(attrs);
            } else if (local.equals("inheritsFrom")) {
                startInheritsFrom(attrs);
            } else if (local.equals("superimposesOn")) {
                startSuperimposesOn(attrs);
            } else if (local.equals("solutionModel")) {
                startSolutionModel(attrs);
            } else if (local.equals("targetModel")) {
                startTargetModel(attrs);
            }
        } catch (ModelElementException e) {
            // The ModelElementException is wrapped because SAX callbacks may only throw
            // SAXException. Copying its stack trace keeps the place where the failure came from
            // visible.
            SAXException se = new SAXException(e);
            se.setStackTrace(e.getStackTrace());
            throw se;
        }
    }

    public void startOwnedElement(Attributes attrs) throws ModelElementException {
        try {
            // Looks up the element that the first pass stored under this XMI id. An unknown id
            // yields null, which setElement accepts; parseOwnedElement then leaves the context as
            // it was.
            String id = attrs.getValue(XMI.qName("id"));
            setElement((ModelElement) getElementMap().get(id));
        } finally {
            // Runs in finally so the debug hook sees the reader's state even when the lookup
            // throws.
            XMIModelReaderDebug.aspectOf().ajc$after$be_ac_garvevex_cocompose_io_xmi_debug_XMIModelReaderDebug$877(this);
        }
    }

    public void startParticipant(Attributes attrs) throws ModelElementException {

        if (getRelationship() == null) {
            throw new ModelElementException("not within relationship tag while parsing a participant tag");
        }
        // The cast fails with ClassCastException if the referenced element is not a
        // RelationElement; this is not turned into a ModelElementException.
        RelationElement participant = (RelationElement) getFromRef(attrs);
        // Participant tags fill the slots in document order: the first becomes the source, the
        // second the target, and a third is rejected.
        if (getRelationship().getSourceParticipant() == null) {
            getRelationship().setSourceParticipant(participant);
        } else if (getRelationship().getTargetParticipant() == null) {
            getRelationship().setTargetParticipant(participant);
        } else {
            throw new ModelElementException("more than two participant tags found within a relationship tag");
        }
        // The back-link lets the participant know every relationship it takes part in.
        participant.addRelationship(getRelationship());
    }

    public void startPartOf(Attributes attrs) throws ModelElementException {

        if (getConcept() == null) {
            throw new ModelElementException("not within a Concept while parsing a partOf tag");
        }
        getConcept().addPartOf((Role) getFromRef(attrs));
    }

    public void startPart(Attributes attrs) throws ModelElementException {

        if (getRole() == null) {
            throw new ModelElementException("not within a Role while parsing a part tag");
        }
        getRole().addPart((Concept) getFromRef(attrs));
    }

    public void startInheritsFrom(Attributes attrs) throws ModelElementException {

        if (getRefinedElement() == null) {
            throw new ModelElementException("not within a RefinedElement while parsing an inheritsFrom tag");
        }
        // Unlike partOf and part, this path checks the referenced type before casting, so a wrong
        // reference gives a ModelElementException that carries the element.
        ModelElement element = getFromRef(attrs);
        if (!(element instanceof RefinedElement)) {
            throw new ModelElementException("inheritsFrom is not a refined element", element);
        }
        getRefinedElement().addInheritsFrom((RefinedElement) element);
    }

    public void startSuperimposesOn(Attributes attrs) throws ModelElementException {

        if (getRefinedElement() == null) {
            throw new ModelElementException("not within a RefinedElement while parsing a superimposesOn tag");
        }
        ModelElement element = getFromRef(attrs);
        if (!(element instanceof RefinedElement)) {
            throw new ModelElementException("superimposesOn is not a refined element", element);
        }
        // Superimposition is recorded in both directions: the current refined element lists the
        // target, and the target lists the current element as its superimposer.
        getRefinedElement().addSuperimposesOn((RefinedElement) element);
        ((RefinedElement) element).addSuperimposer(getRefinedElement());
    }

    public void startSolutionModel(Attributes attrs) throws ModelElementException {

        if (getSolutionPattern() == null) {
            throw new ModelElementException("not within a SolutionPattern while parsing a solutionModel tag");
        }
        ModelElement element = getFromRef(attrs);
        if (!(element instanceof Model)) {
            throw new ModelElementException("solutionModel is not a model", element);
        }
        getSolutionPattern().setSolutionModel((Model) element);
    }

    public void startTargetModel(Attributes attrs) throws ModelElementException {

        if (getModelProperty() == null) {
            throw new ModelElementException("not within a ModelProperty while parsing a targetModel tag");
        }
        ModelElement element = getFromRef(attrs);
        if (!(element instanceof Model)) {
            throw new ModelElementException("targetModel is not a model", element);
        }
        getModelProperty().setTargetModel((Model) element);
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
    }

    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
    }

    public void endElement(String uri, String local, String raw) throws SAXException {
        SAXDebug.aspectOf().ajc$before$be_ac_garvevex_cocompose_io_xml_debug_SAXDebug$6eb(uri, local, raw);
        if (uri == null) {
            throw new SAXException("XML namespace URI may not be null");
        }
        if (uri.equals(XMI.NS_URI)) {
            endXMIElement(local);
        } else {
            endCoComposeElement(local);
        }
    }

    public void endXMIElement(String local) throws SAXException {
    }

    public void endCoComposeElement(String local) throws SAXException {
        try {
            if (local.equals("ownedElement")) {
                endOwnedElement();
            }
        } catch (ModelElementException e) {
            SAXException se = new SAXException(e);
            se.setStackTrace(e.getStackTrace());
            throw se;
        }
    }

    public void endOwnedElement() throws ModelElementException {
        try {
            // Climbs one scope. With the nesting Model > Concept C > Role R, ending R sets the
            // element to R's enclosing namespace C, and parseOwnedElement makes C the namespace.
            // Ending C then moves both to the Model. A non-namespace element such as a
            // Relationship leaves the state unchanged.
            if (getElement() instanceof Namespace && getNamespace() != null) {
                setElement(getNamespace().getNamespace());
            }
        } finally {
            XMIModelReaderDebug.aspectOf().ajc$after$be_ac_garvevex_cocompose_io_xmi_debug_XMIModelReaderDebug$906(this);
        }
    }

    public void notationDecl(String name, String publicId, String systemId) throws SAXException {
    }

    /**
     * Updates the current parsing context (relationship, namespace, refined element, role,
     * concept, solution pattern, model property) from the current element.
     */
    private void parseOwnedElement() {
        // A null element comes from an id that is missing from the map and leaves all context
        // fields untouched.
        if (getElement() == null) {
            return;
        }
        // Relationship is tested first, so a relationship never becomes the current namespace; its
        // participant tags resolve against the scope that encloses it.
        if (getElement() instanceof Relationship) {
            setRelationship((Relationship) getElement());
        } else if (getElement() instanceof Namespace) {
            setNamespace((Namespace) getElement());
            // Nested tests: a Role or Concept also becomes the current refined element and
            // namespace, while SolutionPattern and ModelProperty are only checked for namespaces
            // that are not refined elements.
            if (getElement() instanceof RefinedElement) {
                setRefinedElement((RefinedElement) getElement());
                if (getElement() instanceof Role) {
                    setRole((Role) getElement());
                } else if (getElement() instanceof Concept) {
                    setConcept((Concept) getElement());
                }
            } else if (getElement() instanceof SolutionPattern) {
                setSolutionPattern((SolutionPattern) getElement());
            } else if (getElement() instanceof ModelProperty) {
                setModelProperty((ModelProperty) getElement());
            }
        }
    }

    protected void setConcept(Concept concept) {
        this.concept = concept;
    }

    public Concept getConcept() {
        return concept;
    }

    /**
     * Not a plain store: every assignment re-derives the parsing context, which is how
     * startOwnedElement and endOwnedElement move the scopes.
     */
    protected void setElement(ModelElement element) {
        this.element = element;
        parseOwnedElement();
    }

    public ModelElement getElement() {
        return element;
    }

    protected void setElementMap(Map elementMap) {
        this.elementMap = elementMap;
    }

    public Map getElementMap() {
        return elementMap;
    }

    protected void setElementReader(XMIElementLinkAttributesReader elementReader) {
        this.elementReader = elementReader;
    }

    public XMIElementLinkAttributesReader getElementReader() {
        return elementReader;
    }

    protected void setModel(Model model) {
        this.model = model;
    }

    public Model getModel() {
        return model;
    }

    protected void setNamespace(Namespace namespace) {
        this.namespace = namespace;
    }

    public Namespace getNamespace() {
        return namespace;
    }

    protected void setRelationship(Relationship relationship) {
        this.relationship = relationship;
    }

    public Relationship getRelationship() {
        return relationship;
    }

    protected void setRole(Role role) {
        this.role = role;
    }

    public Role getRole() {
        return role;
    }

    protected void setRefinedElement(RefinedElement refinedElement) {
        this.refinedElement = refinedElement;
    }

    public RefinedElement getRefinedElement() {
        return refinedElement;
    }

    public SolutionPattern getSolutionPattern() {
        return solutionPattern;
    }

    protected void setSolutionPattern(SolutionPattern pattern) {
        this.solutionPattern = pattern;
    }

    public ModelProperty getModelProperty() {
        return modelProperty;
    }

    protected void setModelProperty(ModelProperty property) {
        this.modelProperty = property;
    }

    /**
     * An internal idref takes precedence. An href is consulted only when no idref is present, and
     * having neither is an error.
     */
    protected ModelElement getFromRef(Attributes attrs) throws ModelElementException {

        // is the idref internal?
        String ref = attrs.getValue(XMI.qName("idref"));
        ModelElement element;
        if (ref == null) { // no internal idref, is there a href?
            ref = attrs.getValue(XMI.qName("href"));
            if (ref == null) {
                throw new ModelElementException("no idref or href found");
            } else { // resolve the href in an external model
                element = findHref(ref);
            }
        } else { // internal idref
            // Internal references resolve only against ids this document's first pass stored.
            element = (ModelElement) getElementMap().get(ref);
        }
        // A null from either path becomes a "not found" error, so callers never receive null.
        if (element == null) {
            throw new ModelElementException("element with reference " + ref + " not found");
        } else {
            return element;
        }
    }

    private ModelElement findHref(String href) throws ModelElementException {
        // The part before '#' is the model file and the part after it is the element id. For
        // example, "other.xmi#e12" splits into "other.xmi" and "e12".
        int mark = href.indexOf('#');

        if (mark == -1) {
            throw new ModelElementException(href + " is not a proper hyperlink to an element: contains no #");
        }
        // A relative file part can only be resolved against the URI of the current element's
        // model, so both must be known.
        if (getElement() == null) {
            throw new ModelElementException("No context model element set for the reference " + href);
        }
        Model model = getElement().getModel();
        if (model == null) {
            throw new ModelElementException("No context model set for " + getElement().getName() + " when parsing reference " + href);
        }
        String uri = href.substring(0, mark);
        // The base is the current element's model, which for an element of an already external
        // model is that model's URI, not the root document's.
        uri = getAbsoluteUri(uri, model.getUri());
        String id = href.substring(mark + 1);
        // A model that is already shared is reused, so each external file is read at most once as
        // long as the registry keeps it.
        Model emodel = settings.getSharedModel(uri);
        if (emodel == null) {
            try {
                // The reader class is named by the "model.reader" setting and created by
                // reflection; any failure, including a missing class, is wrapped as a
                // ModelElementException.
                ModelReader reader = (ModelReader) Class.forName(settings.getSetting("model.reader")).newInstance();
                ModelFactory factory = settings.getFactory();
                // The read goes through readModelAdvice, which reads with its adviceUrl and
                // adviceFactory arguments and then reports the model to the debug aspect; here
                // both URL and factory pairs carry the same values.
                emodel = readModelAdvice(this, reader, uri, factory, XMIModelReaderDebug.aspectOf(), uri, factory, null);
            } catch (Exception e) {
                throw new ModelElementException(e);
            }
        }
        // Registers the model, whether it was found or newly read, so that later hrefs to the same
        // file reuse it.
        settings.addSharedModel(emodel);

        Map ownedIds = emodel.getOwnedIds();
        if (id instanceof String) {
            XMIModelReaderDebug.aspectOf().ajc$before$be_ac_garvevex_cocompose_io_xmi_debug_XMIModelReaderDebug$b3b(id);
        }
        // Returns null when the external model owns no element with that id; getFromRef turns this
        // into a "not found" error.
        return (ModelElement) ownedIds.get(id);

    }

    private String getAbsoluteUri(String uri, String baseuri) throws ModelElementException {
        try {
            // Keeps the base up to and including its last '/', so "models/my dir/main.xmi" becomes
            // "models/my dir/".
            baseuri = baseuri.substring(0, baseuri.lastIndexOf('/') + 1);
            // Spaces are encoded because java.net.URI rejects raw spaces. With that base,
            // "other.xmi" resolves to "models/my%20dir/other.xmi".
            uri = uri.replaceAll(" ", "%20");
            baseuri = baseuri.replaceAll(" ", "%20");
            return new URI(baseuri).resolve(new URI(uri)).toString();
        } catch (URISyntaxException e) {
            throw new ModelElementException(e);
        }
    }

    static final Model readModel(XMIModelLinkReader linkReader, ModelReader modelReader, String url,
            ModelFactory factory) throws Exception {
        // Delegates to the model reader; the linkReader argument is not used.
        return modelReader.read(url, factory);
    }

    // reads the external model and reports it to the debug aspect
    static final Model readModelAdvice(XMIModelLinkReader linkReader, ModelReader modelReader, String url,
            ModelFactory factory, XMIModelReaderDebug debug, String adviceUrl, ModelFactory adviceFactory,
            AroundClosure closure) throws Exception {
        // Reads with adviceUrl and adviceFactory; the url, factory, linkReader and closure
        // parameters are not used in this body.
        Model model = readModel(linkReader, modelReader, adviceUrl, adviceFactory);
        XMIModelReaderDebug.afterReadModel(model);
        return model;
    }

}
