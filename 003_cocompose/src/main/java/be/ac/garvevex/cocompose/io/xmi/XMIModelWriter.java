/*
 * Writes a model as an XMI document by sending SAX events to a SAXWriter, which is both the base
 * class's stream writer and the handler the element visitor emits to. writeXMI opens the document,
 * sets root attributes declaring the XMI version and namespace prefixes, visits the model and
 * closes the document. The single-argument write runs the base class write first, while the stream
 * variant points the SAXWriter at the given stream.
 */
package be.ac.garvevex.cocompose.io.xmi;

import be.ac.garvevex.cocompose.io.FileModelWriter;
import be.ac.garvevex.cocompose.io.debug.IODebug;
import be.ac.garvevex.cocompose.io.xml.SAXWriter;
import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.ModelVisitor;
import be.ac.garvevex.cocompose.lang.core.Model;

import java.io.IOException;
import java.io.OutputStream;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Model writer capable of writing out XMI (XML Metadata Interchange) compliant models.
 */
public class XMIModelWriter
    extends FileModelWriter
{
    /**
     * Holds the content handler; getXmlWriter and setXmlWriter delegate to it instead of keeping a
     * field here.
     */
    private XMIElementWriter elementWriter = new XMIElementWriter();

    public XMIModelWriter()
    {
        // One SAXWriter fills both roles, so the XML events it receives are written to the output
        // stream it was given.
        SAXWriter saxWriter = new SAXWriter();
        this.setStreamWriter(saxWriter);
        this.setXmlWriter(saxWriter);
    }

    public void write(Model model)
        throws IOException, ModelElementException
    {
        IODebug.aspectOf().ajc$before$be_ac_garvevex_cocompose_io_debug_IODebug$71c(model);
        super.write(model);
        this.writeXMI(model);
        IODebug.aspectOf().ajc$after$be_ac_garvevex_cocompose_io_debug_IODebug$845();
    }

    public void write(Model model, OutputStream output)
        throws IOException, ModelElementException
    {
        IODebug.aspectOf().ajc$before$be_ac_garvevex_cocompose_io_debug_IODebug$79a(model, output);
        this.getStreamWriter().setOutputStream(output);
        writeXMI(model);
        IODebug.aspectOf().ajc$after$be_ac_garvevex_cocompose_io_debug_IODebug$845();
    }

    public ContentHandler getXmlWriter()
    {
        return this.elementWriter.getXmlHandler();
    }

    public void setXmlWriter(ContentHandler writer)
    {
        this.elementWriter.setXmlHandler(writer);
    }

    public void writeXMI(Model model)
        throws IOException, ModelElementException
    {
        ContentHandler writer = this.getXmlWriter();
        if (writer == null)
            throw new IOException("xmlWriter is null");
        try
        {
            writer.startDocument();
            // Set before the visit so the root element written first carries these attributes.
            this.elementWriter.setRootAttributes(this.createRootAttributes());
            try
            {
                this.elementWriter.visit(model);
            }
            catch (StackOverflowError e)
            {
                // The document would be cut short, so the write fails.
                throw new IOException("The model is nested too deeply to be written");
            }
            writer.endDocument();
        }
        catch (SAXException e)
        {
            // SAX failures become IOException with only the message kept.
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Namespace declarations are added as plain attributes with null namespace and local name, so
     * only the qualified name identifies each one.
     */
    private Attributes createRootAttributes()
    {
        AttributesImpl rootAtts = new AttributesImpl();
        rootAtts.addAttribute(null, null,
            "xmi:version", "CDATA", "2.0");
        rootAtts.addAttribute(null, null,
            "xmlns:xmi", "CDATA", XMI.NS_URI);
        rootAtts.addAttribute(null, null,
            "xmlns:CoCompose", "CDATA", "http://research-lab.example/cocompose");
        rootAtts.addAttribute(null, null,
            "xmlns:Diagram", "CDATA", "http://research-lab.example/cocompose/diagram");
        return rootAtts;
    }

    /**
     * Passes the stacked visitor through to the element writer.
     */
    public ModelVisitor getStacked()
    {
        return this.elementWriter.getStacked();
    }

    public void setStacked(ModelVisitor stacked)
    {
        this.elementWriter.setStacked(stacked);
    }
}
