/*
 * Builds a model from an XMI document by parsing the same source twice with SAX. In the first pass
 * this handler creates elements, nests them and records each one by id. In the second pass a link
 * reader, given the same model and id map, handles the document again, so any lookup by id there
 * can see every element. preRead must run before each pair of passes because it replaces the
 * model, the map contents, the helpers and the parser. During the first pass, namespace holds the
 * innermost open namespace and element holds the most recent owned element; nested multiplicity,
 * position and color tags apply to that namespace.
 */
package be.ac.garvevex.cocompose.io.xmi;

import be.ac.garvevex.cocompose.eclipse.debug.XMIDebug;
import be.ac.garvevex.cocompose.eclipse.debug.XMIModelReaderDebug;
import be.ac.garvevex.cocompose.io.debug.IODebug;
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
 * General model reader for all XML based model formats. This means that this class only
 * contains the reading of basic model elements.
 */
public class XMIModelReader
    extends DefaultHandler
    implements ModelReader
{
    private Model model = null;
    /**
     * Maps element ids to elements. It is filled during the first pass and handed to the link
     * reader in preRead, so the second pass can look up elements that appear later in the
     * document.
     */
    private Map   elementMap = new Hashtable();
    private XMIElementAttributesReader elementReader = null;
    private XMIElementTypeSwitch typeSwitch = null;
    private XMIModelLinkReader linkReader = null;
    private XMLReader xmlParser = null;
    /**
     * Innermost namespace currently open in the document; starts at the model itself.
     */
    private Namespace namespace = null;
    /**
     * Most recently started owned element, or the namespace it was closed back to.
     */
    private ModelElement element = null;

    public Model read(String uri, ModelFactory factory)
        throws IOException, ModelElementException
    {
        IODebug.aspectOf().ajc$before$be_ac_garvevex_cocompose_io_debug_IODebug$5c7(uri, factory);
        // For example, a path written as a\b.xmi becomes a/b.xmi before it is given to the parser.
        String normalizedUri = uri.replace('\\', '/');
        try
        {
            preRead(factory, normalizedUri);
            getXmlParser().setContentHandler(this);
            getXmlParser().parse(normalizedUri);
            // The link pass must come second, after the first pass has put every id into the
            // element map.
            getXmlParser().setContentHandler(getLinkReader());
            getXmlParser().parse(normalizedUri);
            IODebug.aspectOf().ajc$after$be_ac_garvevex_cocompose_io_debug_IODebug$845();
            return getModel();
        }
        catch (Exception e)
        {
            // Any failure, including parser I/O errors and unchecked exceptions from the handlers,
            // reaches the caller as a ModelElementException.
            throw new ModelElementException(e);
        }
    }

    public Model read(InputStream in, String uri, ModelFactory factory)
        throws IOException, ModelElementException
    {
        IODebug.aspectOf().ajc$before$be_ac_garvevex_cocompose_io_debug_IODebug$663(in, factory);
        uri = uri.replace('\\', '/');
        // The stream is buffered in memory because it can only be read once, while two parses are
        // needed.
        byte[] content = convertInputStream(in);
        try
        {
            preRead(factory, uri);
            InputSource src = new InputSource(new ByteArrayInputStream(content));
            getXmlParser().setContentHandler(this);
            getXmlParser().parse(src);
            // A fresh InputSource over the same bytes is needed because the first parse consumed
            // the previous one.
            src = new InputSource(new ByteArrayInputStream(content));
            getXmlParser().setContentHandler(getLinkReader());
            getXmlParser().parse(src);
            IODebug.aspectOf().ajc$after$be_ac_garvevex_cocompose_io_debug_IODebug$845();
            return getModel();
        }
        catch (Exception e)
        {
            throw new ModelElementException(e);
        }
        finally
        {
            in.close();
        }
    }

    /**
     * Called before the contents of the model are read.
     *
     * @param factory   Factory for creating model (elements).
     * @param uri       Location of the model to read in URI format.
     */
    protected void preRead(ModelFactory factory, String uri)
        throws Exception
    {
        // Every read starts from a new model, readers and parser, and forgets the last model's ids.
        // The current namespace starts at the model, so top-level owned elements attach to it.
        getElementMap().clear();
        Model newModel = factory.createModel();
        newModel.setUri(uri);
        setModel(newModel);
        setNamespace(getModel());
        setElementReader(new XMIElementAttributesReader());
        setTypeSwitch(new XMIElementTypeSwitch(factory));
        setLinkReader(new XMIModelLinkReader(getModel(), getElementMap()));
        setXmlParser(XML.getDefault().getReader());
    }

    private byte[] convertInputStream(InputStream in)
        throws IOException
    {
        // Read until end of stream; available() may report less than the full contents. The stream
        // is closed also when reading it fails.
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        try
        {
            while ((count = in.read(buffer)) != -1)
                content.write(buffer, 0, count);
        }
        finally
        {
            in.close();
        }
        // An empty stream gives an empty array; the first parse then fails and the error is
        // wrapped in ModelElementException.
        return content.toByteArray();
    }

    /* SAX content handler events */

    public void processingInstruction(String target, String data)
        throws SAXException
    {
    }

    public void startDocument()
        throws SAXException
    {
    }

    /**
     * Elements are routed by namespace URI: those in the XMI namespace go to startXMIElement,
     * which does nothing in this class, and all others go to startCoComposeElement.
     */
    public void startElement(String ns,
                             String localName,
                             String qName,
                             Attributes attrs)
        throws SAXException
    {
        XMIDebug.aspectOf().ajc$before$be_ac_garvevex_cocompose_eclipse_debug_XMIDebug$50e(ns, localName, qName, attrs);
        if (ns == null)
            throw new SAXException("XML namespace URI may not be null");
        if (ns.equals(XMI.NS_URI))
            startXMIElement(localName, attrs);
        else
            startCoComposeElement(localName, attrs);
    }

    public void startXMIElement(String localName, Attributes attrs)
        throws SAXException
    {
    }

    /**
     * Chooses the action by local name alone; any other name is ignored. A ModelElementException
     * is turned into a SAXException that keeps it as the cause and copies its stack trace, so the
     * parser stops and read wraps it again.
     */
    public void startCoComposeElement(String localName, Attributes attrs)
        throws SAXException
    {
        try
        {
            if (localName.equals("Model"))
            {
                // Start new model
                getElementReader().setAttributes(attrs);
                getElementReader().visit(getModel());
                // The model's id, read from the attributes just above, is recorded so that
                // references to the model itself can be found.
                getElementMap().put(getModel().getId(), getModel());
            }
            else if (localName.equals("ownedElement"))
            {
                startOwnedElement(attrs);
            }
            else if (localName.equals("multiplicity"))
            {
                startMultiplicity(attrs);
            }
            else if (localName.equals("position"))
            {
                startPosition(attrs);
            }
            else if (localName.equals("color"))
            {
                startColor(attrs);
            }
        }
        catch (ModelElementException e)
        {
            SAXException se = new SAXException(e.getMessage(), e);
            se.setStackTrace(e.getStackTrace());
            throw se;
        }
    }

    /**
     * The xmi:type attribute picks the class to create. An unrecognised type, or a missing current
     * namespace, stops the parse.
     */
    public void startOwnedElement(Attributes attrs)
        throws ModelElementException
    {
        String type = attrs.getValue(XMI.qName("type"));
        setElement(getTypeSwitch().createElement(type));

        if (getElement() == null)
            throw new ModelElementException("element type " + type + " not recognized");

        getElementReader().setAttributes(attrs);
        getElementReader().visit(getElement());

        if (getNamespace() == null)
            throw new ModelElementException("Namespace is null for " + type
                + " " + getElement().getName());

        // Relationships are added to the root namespace of the current namespace rather than to
        // the current namespace, wherever they appear in the document.
        if (getElement() instanceof Relationship)
            getNamespace().getRootNamespace().addOwnedElement(getElement());
        else
            getNamespace().addOwnedElement(getElement());
        // If two elements share an id, the later put replaces the earlier one, so lookups find the
        // last one read.
        getElementMap().put(getElement().getId(), getElement());
        // A namespace element becomes current, so owned elements nested inside it attach to it
        // until its end tag restores the owner.
        if (getElement() instanceof Namespace)
            setNamespace((Namespace)getElement());
        XMIModelReaderDebug.aspectOf().ajc$after$be_ac_garvevex_cocompose_eclipse_debug_XMIModelReaderDebug$5e4(this);
    }

    /**
     * Valid only while the current namespace is a Role, that is, when the tag sits inside a Role's
     * ownedElement. A missing or non-numeric lower or upper makes parseInt throw; for example,
     * upper="abc" is rethrown as ModelElementException.
     */
    public void startMultiplicity(Attributes attrs)
        throws ModelElementException
    {
        XMIModelReaderDebug.aspectOf().ajc$before$be_ac_garvevex_cocompose_eclipse_debug_XMIModelReaderDebug$810(attrs);
        // If last created element doesn't have a multiplicity -> exception
        if (getNamespace() instanceof Role)
        {
            try
            {
                Multiplicity mult = new Multiplicity();
                mult.setLower(Integer.parseInt(attrs.getValue("lower")));
                mult.setUpper(Integer.parseInt(attrs.getValue("upper")));
                ((Role)getNamespace()).setMultiplicity(mult);
            }
            catch (Exception e)
            {
                throw new ModelElementException(e);
            }
        }
        else
            throw new ModelElementException("Cannot set multiplicity for " + getNamespace(), getNamespace());
    }

    /**
     * Undoes the nesting step done at the start tag. Trace: open namespace A (namespace A), open
     * leaf L inside it (element L), end L sets element back to A, and end A moves namespace and
     * element to A's owner.
     */
    public void endOwnedElement()
        throws ModelElementException
    {
        if (getElement() instanceof Namespace)
            setNamespace(getElement().getNamespace());
        if (getElement() != null)
            setElement(getNamespace());
        XMIModelReaderDebug.aspectOf().ajc$after$be_ac_garvevex_cocompose_eclipse_debug_XMIModelReaderDebug$66f(this);
    }

    /**
     * Position applies only when the current namespace is a RelationElement; x and y come from
     * Diagram-qualified attributes, and a missing value fails in parseInt.
     */
    public void startPosition(Attributes attrs)
        throws ModelElementException
    {
        if (!(getNamespace() instanceof RelationElement))
            throw new ModelElementException("Cannot find relation element to set position for");

        RelationElement element = (RelationElement)getNamespace();
        try
        {
            Point pos = new Point();
            pos.x = Integer.parseInt(attrs.getValue(XMI.Diagram.qName("x")));
            pos.y = Integer.parseInt(attrs.getValue(XMI.Diagram.qName("y")));
            element.setPosition(pos);
        }
        catch (NumberFormatException e)
        {
            throw new ModelElementException(e);
        }
    }

    public void startColor(Attributes attrs)
        throws ModelElementException
    {
        if (!(getNamespace() instanceof RelationElement))
            throw new ModelElementException("Cannot find relation element to set color for");

        RelationElement element = (RelationElement)getNamespace();
        try
        {
            // A component outside 0 to 255, such as r="300", makes the Color constructor throw
            // IllegalArgumentException. It is not caught here, so it ends the parse and read wraps
            // it.
            Color col = new Color(Integer.parseInt(attrs.getValue(XMI.Diagram.qName("r"))),
                                  Integer.parseInt(attrs.getValue(XMI.Diagram.qName("g"))),
                                  Integer.parseInt(attrs.getValue(XMI.Diagram.qName("b"))));
            element.setBackgroundColor(col);
        }
        catch (NumberFormatException e)
        {
            throw new ModelElementException(e);
        }
    }

    public void characters(char[] ch, int start, int length)
        throws SAXException
    {
    }

    public void ignorableWhitespace(char[] ch, int start, int length)
        throws SAXException
    {
    }

    /**
     * Mirrors startElement: XMI-namespace end tags go to endXMIElement, which does nothing here,
     * and all others go to endCoComposeElement.
     */
    public void endElement(String ns, String localName, String qName)
        throws SAXException
    {
        XMIDebug.aspectOf().ajc$before$be_ac_garvevex_cocompose_eclipse_debug_XMIDebug$5ee(ns, localName, qName);
        if (ns == null)
            throw new SAXException("XML namespace URI may not be null");
        if (ns.equals(XMI.NS_URI))
            endXMIElement(localName);
        else
            endCoComposeElement(localName);
    }

    public void endXMIElement(String localName)
        throws SAXException
    {
    }

    public void endCoComposeElement(String localName)
        throws SAXException
    {
        try
        {
            if (localName.equals("ownedElement"))
            {
                endOwnedElement();
            }
        }
        catch (ModelElementException e)
        {
            // This SAXException carries only the message, not the original exception as its cause.
            throw new SAXException(e.getMessage());
        }
    }

    public void notationDecl(String name, String publicId, String systemId)
        throws SAXException
    {
    }

    /* Property set/get methods */

    protected void setElement(ModelElement element)
    {
        this.element = element;
    }

    public ModelElement getElement()
    {
        return this.element;
    }

    /**
     * preRead clears whichever map is set here, and the link reader receives this same map object.
     */
    protected void setElementMap(Map elementMap)
    {
        this.elementMap = elementMap;
    }

    public Map getElementMap()
    {
        return this.elementMap;
    }

    protected void setElementReader(XMIElementAttributesReader elementReader)
    {
        this.elementReader= elementReader;
    }

    public XMIElementAttributesReader getElementReader()
    {
        return this.elementReader;
    }

    protected void setLinkReader(XMIModelLinkReader linkReader)
    {
        this.linkReader = linkReader;
    }

    public XMIModelLinkReader getLinkReader()
    {
        return this.linkReader;
    }

    protected void setModel(Model model)
    {
        this.model = model;
    }

    public Model getModel()
    {
        return this.model;
    }

    protected void setNamespace(Namespace namespace)
    {
        this.namespace = namespace;
    }

    public Namespace getNamespace()
    {
        return this.namespace;
    }

    protected void setTypeSwitch(XMIElementTypeSwitch typeSwitch)
    {
        this.typeSwitch = typeSwitch;
    }

    public XMIElementTypeSwitch getTypeSwitch()
    {
        return this.typeSwitch;
    }

    protected void setXmlParser(XMLReader xmlParser)
    {
        this.xmlParser = xmlParser;
    }

    public XMLReader getXmlParser()
    {
        return this.xmlParser;
    }
}
