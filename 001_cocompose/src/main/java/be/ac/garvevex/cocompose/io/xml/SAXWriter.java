package be.ac.garvevex.cocompose.io.xml;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.io.StreamWriter;
import be.ac.garvevex.cocompose.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAXWriter is a StreamWriter that uses SAX processing events to produce
 * the XML output.
 * 
 */
public class SAXWriter extends DefaultHandler  implements StreamWriter {
	private Log log = CoCompose.getDefault().getLog();
	
	// writing state
	private int indent = 0;
	/**
	 * Name of the element whose start tag is still open, with no '>' yet, or null when none is
	 * open. It lets an empty element close as '/>' and makes any later output close the tag first.
	 */
	private String lastElement = null;
	/**
	 * Null until setOutputStream is called, and every event method writes here.
	 */
	private PrintWriter out;
	
	// data
	private String charset = "UTF-8";

/** @see org.xml.sax.helpers.DefaultHandler#processingInstruction(String, String) */
public void processingInstruction(String target, String data) {
	// An open start tag is closed before anything else is printed.
	if (lastElement != null) {
		out.println('>');
		lastElement = null;
	}
	
	printIndent();
	out.print("<?"+target);
	if (data != null && data.length() > 0) out.print(" "+data);
	out.println("?>");
	out.flush();
}

/** @see org.xml.sax.helpers.DefaultHandler#startDocument() */
public void startDocument() {
	out.println("<?xml version=\"1.0\" encoding=\"" + getCharset() + "\"?>");
	out.flush();
}

/** @see org.xml.sax.helpers.DefaultHandler#startElement(String, String, String, Attributes) */
public void startElement(String uri, String local, String raw, Attributes attrs) {
	if (lastElement != null) {
		out.println('>');
		lastElement = null;
	}
	
	printIndent();
	out.print("<"+raw);
	printAttributes(attrs);
	out.flush();	
	
	// Raised after the tag is printed, so only its children are indented one level further, at two
	// spaces per level.
	indent++;
	lastElement = raw;
}

/** @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int) */
public void characters(char[] ch, int start, int length) {
	// The indent is printed after closing the tag because the text starts on a new line.
	if (lastElement != null) {
		out.println('>');
		printIndent();
		lastElement = null;
	}
	
	// use the normalize method to handle the special chars
	out.println(normalize(new String(ch, start, length)));
	out.flush();
}

/** @see org.xml.sax.helpers.DefaultHandler#ignorableWhitespace(char[], int, int) */
public void ignorableWhitespace(char ch[], int start, int length) {
  characters(ch, start, length);
}

/** @see org.xml.sax.helpers.DefaultHandler#endElement(String, String, String) */
public void endElement(String uri, String local, String raw) throws SAXException {
	// Decremented first so the closing tag lines up with its start tag.
	indent--;
	if (lastElement != null) {
		// check if it is ending the right element
		if (!lastElement.equals(raw)) throw new SAXException("Cannot end with element "+raw+" while last opened element was "+lastElement);
		// No content was written, so the element becomes self-closing, e.g. <a x="1"/>.
		out.println("/>");
		lastElement = null;
	}
	else {
		printIndent();
		out.println("</"+raw+">");
	}
	out.flush();
}

/** @see org.xml.sax.helpers.DefaultHandler#endDocument() */
public void endDocument() throws SAXException {
	// The root's end element has brought the indent back; a reused writer starts at the margin.
	indent = 0;
	if (lastElement != null) throw new SAXException("Element " + lastElement + " was not closed before the document end");
}

/** @see org.xml.sax.helpers.DefaultHandler#notationDecl(String, String, String) */
public void notationDecl(String name, String publicId, String systemId) {
	if (lastElement != null) {
		out.println('>');
		lastElement = null;
	}
	printIndent();
	out.print("<!DOCTYPE "+name);
	if (publicId != null) out.print(" PUBLIC \""+publicId+"\"");
	if (systemId != null) out.print(" SYSTEM \""+systemId+"\"");
	out.println('>');
	out.flush();
}

/** Gets the characters set of the XML document */
public String getCharset() {
	return charset;
}

/** Sets the characters set of the XML document */
public void setCharset(String charset) throws UnsupportedEncodingException {
	// test if the charset details are OK
	new OutputStreamWriter(new ByteArrayOutputStream(), charset);
	// Reached only if the trial writer above accepted the name, so an unknown charset throws
	// UnsupportedEncodingException and leaves the old value in place.
	this.charset = charset;
}

/** @see StreamWriter#setOutputStream(OutputStream) */
public void setOutputStream(OutputStream outputStream) {
	try {
		// The charset is read here, so setCharset must run before setOutputStream to affect the
		// output.
		this.out = new PrintWriter(new OutputStreamWriter(outputStream, getCharset()));
	}
	catch (UnsupportedEncodingException e) {
		// the charset was already checked in setCharset
	}
}

/** Print the current indentation */
private void printIndent() {
	for (int i = 0; i < indent; i++) out.print("  ");
}

/**
 * Escapes the characters that are special in XML
 * and the line breaks.
 */
private String normalize(String s) {
	StringBuffer str = new StringBuffer();

	// A null value is written as an empty string.
	int len = (s != null) ? s.length() : 0;
	for (int i = 0; i < len; i++) {
		char ch = s.charAt(i);
		switch (ch) {
			// Single quotes are left as they are; attribute values are always enclosed in double
			// quotes.
			case '<': str.append("&lt;"); break;
			case '>': str.append("&gt;"); break;
			case '&': str.append("&amp;"); break;
			case '"': str.append("&quot;"); break;
			case '\r':
			case '\n': {
				// Line breaks become character references, '\n' as &#10; and '\r' as &#13;, so
				// they survive inside attribute values.
				str.append("&#");
				str.append(Integer.toString(ch));
				str.append(";");
				break;
				}
			default: str.append(String.valueOf(ch));
		}
	}

	return str.toString();
}

/** Prints attributes of an element */
private void printAttributes(Attributes attrs) {
	if (attrs != null) {
		int len = attrs.getLength();
		for (int i = 0; i < len; i++) {
			printAttribute(attrs.getQName(i), attrs.getValue(i));
		}
	}
}

/** Prints an attribute */
private void printAttribute(String name, String value) {
	out.print(" "+name+"=\""+normalize(value)+'"');
}

}
