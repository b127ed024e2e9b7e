package be.ac.garvevex.cocompose.io.xmi;

import be.ac.garvevex.cocompose.io.FileModelWriter;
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
 * XMIModelWriter is a concrete FileModelWriter that writes a CoCompose
 * component model in XMI. The output format is XMI 2.0.
 * 
 */
public class XMIModelWriter extends FileModelWriter {
/**
 * The element writer owns the XML handler; getXmlWriter and setXmlWriter only delegate to it, so
 * the handler is held in one place.
 */
private XMIElementWriter elementWriter = new XMIElementWriter();
	
	
public XMIModelWriter() {
	super();
	
	// create the new writer
	SAXWriter saxWriter = new SAXWriter();
	
	// its the writer for this class
	setStreamWriter(saxWriter);
	// One SAXWriter fills both roles, receiving the output stream and the SAX events, so the
	// events reach the stream that was set.
	setXmlWriter(saxWriter);
}

/** @see be.ac.garvevex.cocompose.io.ModelStreamWriter#write(Model) */
public void write(Model model) throws IOException, ModelElementException {
	super.write(model);
	writeXMI(model);
}

/** @see be.ac.garvevex.cocompose.io.ModelStreamWriter#write(Model, OutputStream) */
public void write(Model model, OutputStream output) throws IOException, ModelElementException {
	// Only the output is replaced here; the inherited write(Model) is not called on this path.
	getStreamWriter().setOutputStream(output);
	writeXMI(model);
}

/** Gets the generator to which xml events are handled */
public ContentHandler getXmlWriter() {
	return elementWriter.getXmlHandler();
}

/** Sets the generator to which xml events are handled */
public void setXmlWriter(ContentHandler xmlWriter) {
	elementWriter.setXmlHandler(xmlWriter);
}

/** Writes the model as XMI */
public void writeXMI(Model model) throws IOException, ModelElementException {
	ContentHandler xmlWriter = getXmlWriter();
	// Fails with an IOException instead of a NullPointerException when no handler has been set.
	if (xmlWriter == null) throw new IOException("xmlWriter is null");

	try {
		xmlWriter.startDocument();
		
		// Set before the visit so the opening element can carry the XMI version and namespace
		// declarations.
		elementWriter.setRootAttributes(createRootAttributes());
		
		// starting the conversion from the root element
		try {
			elementWriter.visit(model);
		}
		catch (StackOverflowError e) {
			// The document would be cut short, so the write fails.
			throw new IOException("The model is nested too deeply to be written");
		}
		xmlWriter.endDocument();
	}
	catch (SAXException e) {
		// SAX errors, such as a mismatched end element, reach the caller as an IOException
		// carrying only the message.
		throw new IOException(e.getMessage());
	}
}

/** Creates the root attributes for the opening CoCompose element */
private Attributes createRootAttributes() {
	AttributesImpl rootAtts = new AttributesImpl();
	
	// Namespace URI and local name are null; SAXWriter prints only the qualified name, so each
	// prefix is written exactly as given.
	rootAtts.addAttribute(null, null, "xmi:version", "CDATA", "2.0");
	rootAtts.addAttribute(null, null, "xmlns:xmi", "CDATA", XMI.NS_URI);
	rootAtts.addAttribute(null, null, "xmlns:CoCompose", "CDATA", XMI.CoCompose.NS_URI);
	rootAtts.addAttribute(null, null, "xmlns:Diagram", "CDATA", XMI.Diagram.NS_URI);
	
	return rootAtts;
}

/** @see ModelVisitor#getStacked() */
public ModelVisitor getStacked() {
	return elementWriter.getStacked();
}

/** @see ModelVisitor#setStacked(ModelVisitor) */
public void setStacked(ModelVisitor stacked) {
	elementWriter.setStacked(stacked);
}

}
