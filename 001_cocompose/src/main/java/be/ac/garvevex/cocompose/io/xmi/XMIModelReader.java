package be.ac.garvevex.cocompose.io.xmi;

import be.ac.garvevex.cocompose.io.ModelReader;
import be.ac.garvevex.cocompose.io.xml.XML;
import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.ModelFactory;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.lang.core.ModelElement;
import be.ac.garvevex.cocompose.lang.core.Namespace;
import be.ac.garvevex.cocompose.lang.core.RelationElement;
import be.ac.garvevex.cocompose.lang.core.Relationship;
import be.ac.garvevex.cocompose.lang.core.Role;
import be.ac.garvevex.cocompose.lang.datatypes.Multiplicity;

import java.awt.Color;
import java.awt.Point;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A Saxparser for reading model elements from XMI format.
 *
 *
 *
 */
public class XMIModelReader extends DefaultHandler implements ModelReader {

    /**
     * The model we are building
     */
    private Model model = null;
    /**
     * A collection with every element of the model
     * that we have parsed.  Elements of the model
     * are put in the map as they are parsed, using
     * their ID's as the key.
     */
    private Map elementMap = new Hashtable();
    /**
     * The reader used for reading attributes
     * of model elements
     */
    private XMIElementAttributesReader elementReader = null;
    /**
     * The reader used to switch between model
     * element types
     */
    private XMIElementTypeSwitch typeSwitch = null;
    /**
     * The reader used for parsing links to other
     * model elements
     */
    private XMIModelLinkReader linkReader = null;
    /**
     * The parser used to parse XML files
     */
    private XMLReader xmlParser = null;
    /**
     * The current namespace being parsed
     */
    private Namespace namespace = null;
    /**
     * The current ModelElement being parsed
     */
    private ModelElement element = null;

    /**
     * Read a model at the given URI.
     * @param uri the source URI to read the model from.
     * note that a full path needs to be given.  Relative
     * file system paths are NOT OK.
     * @return the model read from the URI
     * @throws IOException is thrown if something goes wrong
     * with reading
     * @throws ModelElementException thrown if something goes
     * wrong while parsing
     */
    public Model read(String uri, ModelFactory factory)
               throws IOException, ModelElementException {
        // Backslashes become slashes, so a path like "C:\models\a.xmi" becomes "C:/models/a.xmi".
        // The result is also stored as the model URI, against which hrefs to other files are later
        // resolved.
        uri = uri.replace('\\','/');
        try {
            // Reading takes two passes over the same document. The first pass, with this object as
            // handler, creates every element and records it in elementMap by id. The second pass,
            // with the link reader, resolves references. A reference may point to an element
            // declared later in the document, so references can only be set once the first pass
            // has filled the map.
            preRead(factory,uri);
            getXmlParser().setContentHandler(this);
            getXmlParser().parse (uri);
            // preRead built the link reader around the same map instance, so it sees everything
            // the first pass registered.
            getXmlParser().setContentHandler(getLinkReader());
            getXmlParser().parse (uri);
            return getModel();
        } catch (Exception e) {
            // Every failure, including I/O errors and runtime exceptions from either pass, is
            // reported as ModelElementException, even though IOException is declared.
            throw new ModelElementException(e);
        }
    }

    /**
     * Read a model at the given InputStream and URI.
     * @param input the source InputStream from which to
     * read the model.
     * @param uri the source URI to read the model from.  Note
     * that the InputStream is guaranteed to come from this
     * source so it is only needed to give the model a URI.
     * @return the model read from the URI
     * @throws IOException is thrown if something goes wrong
     * with reading
     * @throws ModelElementException thrown if something goes
     * wrong while parsing
     */
    public Model read(InputStream input, String uri, ModelFactory factory)
                throws IOException, ModelElementException {
        uri = uri.replace('\\','/');
        // The document is parsed twice but a stream can be consumed only once, so the whole
        // content is buffered first. This runs outside the try, so a read failure here surfaces as
        // IOException rather than ModelElementException.
        byte[] contents = convertInputStream(input);
        try {
            preRead(factory,uri);
            // The source carries no system id; uri serves only as the model's URI.
            InputSource source = new InputSource(new ByteArrayInputStream(contents));
            getXmlParser().setContentHandler(this);
            getXmlParser().parse(source);
            // A fresh stream over the buffered bytes is needed because the first pass exhausted
            // the first one.
            source = new InputSource(new ByteArrayInputStream(contents));
            getXmlParser().setContentHandler(getLinkReader());
            getXmlParser().parse(source);
            return getModel();
        } catch (Exception e) {
            throw new ModelElementException(e);
        } finally {
            input.close();
        }
    }

    /**
     * Set some fields to their default values before parsing
     * a new model.
     * @param factory the ModelFactory to use when creating
     * new elements
     * @param uri the URI of the model
     */
    protected void preRead(ModelFactory factory, String uri)
                    throws Exception {
        // Each read gets a new model, attribute reader, type switch and link reader. elementMap is
        // emptied of the last model's ids, and the link reader is given that same instance.
        getElementMap().clear();
        Model model = factory.createModel();
        model.setUri(uri);
        setModel(model);
        // The model is the outermost namespace; top-level ownedElements are added to it.
        setNamespace(model);
        setElementReader(new XMIElementAttributesReader());
        setTypeSwitch(new XMIElementTypeSwitch(factory));
        setLinkReader(new XMIModelLinkReader(getModel(), getElementMap()));
        setXmlParser(XML.getDefault().getReader());
    }

    /**
     * Converts the given inputstream to a byte array.
     * @param input the inputstream to convert
     * @return the byte array with the contents of the input stream
     */
    private byte[] convertInputStream(InputStream input)
                               throws IOException {
        // Copies in chunks of up to 4096 bytes until read returns -1. A 10000-byte stream, for
        // example, is typically copied as 4096 + 4096 + 1808 bytes. The input is closed here as
        // well, also when reading it fails.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        try {
            while ((count = input.read(buffer)) != -1)
                output.write(buffer, 0, count);
        } finally {
            input.close();
        }
        return output.toByteArray();
    }

    /**
     * Do nothing when the parser encounters processing
     * instructions.
     */
    public void processingInstruction(String target,
                                      String data)
                               throws SAXException {
        // unused
    }

    /**
     * Do nothing when a new document is encountered.
     */
    public void startDocument()
                 throws SAXException {
      // unused
    }

    /**
     * Override this method to forward calls to
     * either startXmiElement or startCocomposeElement
     * depending on the namespace of the element.
     * @param uri the XML namespace URI
     * @param local the local name of the XML element
     * @param raw the qualified name of the XML element
     * @param attrs the collection of attributes of the
     * XML element
     */
    public void startElement(String uri,
                             String local,
                             String raw,
                             Attributes attrs)
                      throws SAXException {
        if (uri == null)
            throw new SAXException("XML namespace URI may not be null");
        // Only the exact XMI namespace string counts as XMI; all other namespaces, including none,
        // are treated as CoCompose markup.
        if (uri.equals(XMI.NS_URI))
            startXMIElement(local, attrs);
        else startCoComposeElement(local, attrs);
    }

    /**
     * Override this method to do something when
     * a XMI element is encountered.  Currently it
     * does nothing.
     * @param local the local name of the XML element
     * @param attrs the attributes of the XML element
     */
    public void startXMIElement(String local,
                                Attributes attrs)
                         throws SAXException {
        // unused
    }

    /**
     * Override this method to do something when
     * a CoCompose element is encountered.  This method
     * forwards calls to the following more specific
     * methods:
     *<ul><li>startOwnedElement</li>
     *<li>startMultiplicity</li>
     *<li>startPosition</li>
     *<li>startColor</li>
     *</ul>
     * @param local the local name of the XML element
     * @param attrs the attributes of the XML element
     */
    public void startCoComposeElement(String local,
                                      Attributes attrs)
                          throws SAXException {
        try {
            // Tags with other local names are ignored in this pass.
            if (local.equals("Model")) {
                getElementReader().setAttributes(attrs);
                getElementReader().visit(getModel());
                // The attributes are read first because they supply the id. The model is then
                // registered, so idrefs to the model itself resolve in the second pass.
                getElementMap().put(getModel().getId(),
                                    getModel());
            } else if (local.equals("ownedElement"))
                startOwnedElement(attrs);
            else if (local.equals("multiplicity"))
                startMultiplicity(attrs);
            else if (local.equals("position"))
                startPosition(attrs);
            else if (local.equals("color"))
                startColor(attrs);
        } catch (ModelElementException e) {
            // The original is kept as the cause and its stack trace is copied, so the trace points
            // at the failing model code.
            SAXException se = new SAXException(e);
            se.setStackTrace(e.getStackTrace());
            throw se;
        }
    }

    /**
     * Override this method to do something when
     * an OwnedElement is encountered.
     * @param attrs the attributes of the owned element
     */
    public void startOwnedElement(Attributes attrs)
                           throws ModelElementException {
        // The type attribute in the XMI namespace selects which kind of element the type switch
        // creates. An unknown type gives null and is rejected.
        String type = attrs.getValue(XMI.qName("type"));
        setElement(getTypeSwitch().createElement(type));
        if (getElement() == null)
            throw new ModelElementException("element type " + 
                             type + " not recognized");
        // Attributes are read before the element is attached or registered, since its id and name
        // come from them.
        getElementReader().setAttributes(attrs);
        getElementReader().visit(getElement());
        // Checked after the attributes are read, so the message can include the element's name.
        if (getNamespace() == null)
            throw new ModelElementException("Namespace is null for " + type + 
                             " " + getElement().getName());
        // Relationships are always owned by the root namespace, however deeply their tag is
        // nested. Every other element is owned by the current namespace.
        if (getElement() instanceof Relationship)
            getNamespace().getRootNamespace().addOwnedElement(getElement());
        else getNamespace().addOwnedElement(getElement());
        // Registered by id for idref lookups in the second pass. A repeated id replaces the
        // earlier entry, as Hashtable.put does.
        getElementMap().put(getElement().getId(),
                            getElement());
        // Child tags of a Namespace are attached to it until endOwnedElement climbs back out.
        if (getElement() instanceof Namespace)
            setNamespace((Namespace)getElement());
    }

    /**
     * Override this method to do something with
     * multiplicity encountered in XML.  This method
     * expects the current namespace to be a role.
     * It will parse multiplicity only for that
     * role.
     * @param attrs the attribute containing
     * multiplicity data.
     * @throws ModelElementException thrown if the current
     * namespace is not a role or if the multiplicity values
     * could not be read.
     */
    public void startMultiplicity(Attributes attrs)
                           throws ModelElementException {
        // Multiplicity applies only to an enclosing Role; anywhere else it is an error.
        if (getNamespace() instanceof Role) {
            try {
               Multiplicity mult = new Multiplicity();
               // The names lower and upper are read unqualified, unlike the position and color
               // attributes. A missing or non-numeric value makes parseInt throw, and the catch
               // below wraps it.
               mult.setLower(Integer.parseInt(attrs.getValue("lower")));
               mult.setUpper(Integer.parseInt(attrs.getValue("upper")));
               ((Role)getNamespace()).setMultiplicity(mult);
            } catch (Exception e) {
               throw new ModelElementException(e);
            }
        } else throw new ModelElementException("Cannot set multiplicity for " + 
                                               getNamespace(),
                                               getNamespace());
    }

    /**
     * Override this method when ending an owned element.
     * This method fixes the current namespace to be the one
     * that encloses the previous element and fixes the current
     * element to be the latest namespace.
     * @throws ModelElementException thrown if something goes wrong
     * while parsing
     */
    public void endOwnedElement() throws ModelElementException {
        // Inside Model > Concept C > Role R, closing R makes C both the namespace and the element;
        // closing C then makes the model both. Closing an element that is not a Namespace leaves
        // the namespace as it is and makes that namespace the current element.
        if (getElement() instanceof Namespace)
             setNamespace(getElement().getNamespace());
        if (getElement() != null)
             setElement(getNamespace());          
    }           

    /**
     * Override this mthod to do something when
     * a position element is encountered
     * @param attrs the XML attributes containing
     * position data.
     * @throws ModelElementException thrown if the
     * current namespace is not a RelationElement
     * or if something goes wrong reading position.
     */
    public void startPosition(Attributes attrs)
                       throws ModelElementException {
        // A position belongs to the enclosing ownedElement, which must be a RelationElement
        // namespace.
        if (!(getNamespace() instanceof RelationElement))
            throw new ModelElementException ("Cannot find relation element to set position for");
        RelationElement element = (RelationElement)getNamespace();
        try {
            Point pos = new Point();
            // A missing or non-numeric x or y makes parseInt throw NumberFormatException, which
            // the catch below wraps.
            pos.x = Integer.parseInt(attrs.getValue(XMI.Diagram.qName("x")));
            pos.y = Integer.parseInt(attrs.getValue(XMI.Diagram.qName("y")));
            element.setPosition(pos);
        } catch (NumberFormatException e) {
            throw new ModelElementException (e);
        }
    }
    
    /**
     * Override this method to do something when
     * a color element is encountered
     * @param attrs the XML attributes containing
     * color data.
     * @throws ModelElementException thrown if the
     * current namespace is not a RelationElement
     * or if something goes wrong reading color.
     */
    public void startColor(Attributes attrs)
                    throws ModelElementException {    
        // Same rule as position: a color applies to the enclosing RelationElement.
        if (!(getNamespace() instanceof RelationElement))
            throw new ModelElementException ("Cannot find relation element to set color for");
        RelationElement element = (RelationElement)getNamespace();
        try {
            // Each component must lie in 0 to 255. An out-of-range value such as 300 makes the
            // Color constructor throw IllegalArgumentException, which this catch does not cover.
            // It leaves this handler unwrapped and is caught only in read.
            Color col = new Color (Integer.parseInt(attrs.getValue(XMI.Diagram.qName("r"))),
                                   Integer.parseInt(attrs.getValue(XMI.Diagram.qName("g"))),
                                   Integer.parseInt(attrs.getValue(XMI.Diagram.qName("b"))));
            element.setBackgroundColor(col);
        } catch (NumberFormatException e) {
            throw new ModelElementException(e);
        }
    }

    /**
     * Override this method to do something with characters
     * contained in the body of an XML element
     * @param ch the characters in the body
     * @param start the start in the char[] array
     * @param length the number of characters to read
     */
    public void characters(char[] ch,
                           int start,
                           int length)
                    throws SAXException {
        // unused
    }

    /**
     * Override this method to do something with ignorable
     * whitespace contained in the body of an XML element
     * @param ch the characters in the body
     * @param start the start in the char[] array
     * @param length the number of characters to read
     */
    public void ignorableWhitespace(char[] ch,
                                    int start,
                                    int length)
                             throws SAXException {
        // unused
    }

    /**
     * Override this method to do something when
     * finding the end of an XML element
     * @param uri the XML namespace URI
     * @param local the local name of the element
     * @param raw the qualified name of the element
     */
    public void endElement(String uri,
                           String local,
                           String raw)
                    throws SAXException {
        if (uri == null)
            throw new SAXException("XML namespace URI may not be null");
        if (uri.equals(XMI.NS_URI))
            endXMIElement(local);
        else endCoComposeElement(local);
    }

    /**
     * Override this method to do something when
     * finding the end of an XMI element.  It currently
     * does nothing.
     * @param local the local name of the element
     */
    public void endXMIElement(String local)
                       throws SAXException {
        // unused
    }
                 
    /**
     * Override this method to do something when
     * finding the end of a CoCompose element
     * @param local the local name of the element
     */
    public void endCoComposeElement(String local)
                             throws SAXException {
        try {
            if (local.equals("ownedElement"))
                endOwnedElement();
        } catch (ModelElementException e) {
            // Only the message is kept here; unlike in startCoComposeElement, the cause and its
            // stack trace are dropped.
            throw new SAXException(e.getMessage());
        }
    }

    /**
     * Override this method to do something when
     * a notation declaration is found. Unused.
     * @param name the name of the notation
     * @param publicId the public identifier of the notation
     * @param systemId the system identifier of the notation
     */
    public void notationDecl(String name,
                             String publicId,
                             String systemId)
                      throws SAXException {
        // unused
    }

    /**
     * Set the ModelElement currently being parsed
     * @param element the ModelElement we are parsing
     */
    protected void setElement(ModelElement element) {
         // Unlike in the link reader, setting the element has no side effects here; the namespace
         // is managed separately.
         this.element = element;
    }

    /**
     * Get the ModelElement currently being parsed
     * @return the ModelElement we are parsing
     */
    public ModelElement getElement() {
        return element;
    }

    /**
     * Set the collection of elements that will
     * parsed from.
     * @param elementMap the collection of
     * ModelElements to be parsed from.
     */
    protected void setElementMap(Map elementMap) {
        this.elementMap = elementMap;
    }

    /**
     * Get the collection of elements that will
     * parsed from.
     * @return the collection of ModelElements
     * to be parsed from
     */
    public Map getElementMap() {
        return elementMap;
    }

    /**
     * Set the element reader used to parse ModelElement
     * attributes.
     * @param elementReader the ModelElement reader
     */
    protected void setElementReader(XMIElementAttributesReader elementReader) {
        this.elementReader = elementReader;
    }

    /**
     * Get the element reader used to parse ModelElement
     * attributes.
     * @return the ModelElement reader
     */
    public XMIElementAttributesReader getElementReader() {
        return elementReader;
    }

    /**
     * Set the linkReader used to parse links to elements
     * @param linkReader the ModelLink reader
     */
    protected void setLinkReader(XMIModelLinkReader linkReader) {
        this.linkReader = linkReader;
    }

    /**
     * Get the linkReader used to parse links to elements
     * @return the ModelLink reader
     */
    public XMIModelLinkReader getLinkReader() {
        return linkReader;
    }

    /**
     * Set the model being parsed from
     * @param model the model being parsed from
     */
    protected void setModel(Model model) {
        this.model = model;
    }

    /**
     * Get the model being parsed from
     * @return the model being parsed from
     */
    public Model getModel() {
        return model;
    }

    /**
     * Set the namespace currently being parsed from.
     * @param namespace the namespace currently being parsed from.
     */
    protected void setNamespace(Namespace namespace) {
        this.namespace = namespace;
    }

    /**
     * Get the namespace currently being parsed from.
     * @return the namespace currently being parsed from.
     */
    public Namespace getNamespace() {
        return namespace;
    }

    /**
     * Set the reader for XMI element types
     */
    protected void setTypeSwitch(XMIElementTypeSwitch typeSwitch) {
        this.typeSwitch = typeSwitch;
    }

    /**
     * Get the reader for XMI element types
     */
    public XMIElementTypeSwitch getTypeSwitch() {
        return typeSwitch;
    }

    /**
     * Set the XMLReader to use for parsing
     */
    protected void setXmlParser(XMLReader xmlParser) {
        this.xmlParser = xmlParser;
    }

    /**
     * Get the XMLReader to use for parsing
     */
    public XMLReader getXmlParser() {
        return xmlParser;
    }
}
