/*
 * Turns SAX parser callbacks into indented XML text on a PrintWriter, so setOutputStream must be
 * called before any callback and setCharset before setOutputStream for the encoding to apply. Each
 * start tag is left open in lastElement until the next event: a child, text, processing
 * instruction or notation finishes it with '>', while an immediate end element turns it into a
 * self-closing tag. Indentation grows by one level (two spaces) per open element, and text and
 * attribute values pass through normalize to escape markup characters.
 */
package be.ac.garvevex.cocompose.io.xml;

import be.ac.garvevex.cocompose.io.StreamWriter;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Prints data received from a SAX XML parser
 *
 */
public class SAXWriter extends DefaultHandler implements StreamWriter
{
    /**
     * Nesting depth of currently open elements; printIndent writes two spaces per level.
     */
    private int indent = 0;
    /**
     * Qualified name of a start tag whose closing '>' has not been written yet, or null when no
     * tag is pending.
     */
    private String lastElement = null;
    private PrintWriter out; // output stream
    private String charset = "UTF-8";

    // **********************************************
    // ContentHandler methods
    // **********************************************

    public void processingInstruction(String target, String data)
    {
        // A pending start tag gets its '>' first, so the instruction becomes that element's
        // content.
        if (lastElement != null) {
            out.println('>');
            lastElement = null;
        }
        printIndent();
        out.print("<?" + target);
        if (data != null && data.length() > 0)
            out.print(' ' + data);
        out.println("?>");
        out.flush();
    }

    /** Start document. */
    public void startDocument()
    {
        // The declared encoding is the same charset that setOutputStream uses for the writer.
        out.println("<?xml version=\"1.0\" encoding=\"" + getCharset() + "\"?>");
        out.flush();
    }

    /** Start element. */
    public void startElement(String uri, String local, String raw, Attributes attrs)
    {
        if (lastElement != null) { // needed to create non-empty elements
            out.println('>');
            lastElement = null;
        }
        printIndent();
        // For element "a" with attribute x="1" this writes "<a x="1"" and leaves the tag open.
        out.print('<' + raw);
        printAttributes(attrs);
        out.flush();
        // Raised here so that children and text are indented one level deeper than this tag.
        indent++;
        lastElement = raw; // do not print anything yet, otherwise an empty element will be considered filled with spaces if it contains any
    }

    /** Characters. */
    public void characters(char[] ch, int start, int length)
    {
        if (lastElement != null) {
            out.println('>');
            printIndent();
            lastElement = null;
        }
        // Each text chunk sits on its own line at the current indent, so the content gains
        // surrounding line breaks and indentation.
        out.println(normalize(new String(ch, start, length)));
        out.flush();
    }

    /** Ignorable whitespace. */
    public void ignorableWhitespace(char[] ch, int start, int length)
    {
        // Whitespace the parser marks ignorable is written exactly like ordinary text.
        characters(ch, start, length);
    }

    /** End element. */
    public void endElement(String uri, String local, String raw) throws SAXException
    {
        // Lowered first so the closing tag lines up with its start tag.
        indent--;
        if (lastElement != null) { // empty element
            if (!lastElement.equals(raw)) // lastElement should be the same as the element that is being ended
                throw new SAXException("Cannot end with element " + raw + " while last opened element was " + lastElement);
            // With nothing between start and end, "<a" followed by "/>" yields the empty element
            // "<a/>".
            out.println("/>");
            lastElement = null;
        } else {
            // Reached when the element had content, so a full closing tag is written.
            printIndent();
            out.println("</" + raw + ">");
        }
        out.flush();
    }

    /** End document. */
    public void endDocument() throws SAXException
    {
        // The root's endElement has already brought indent back to 0, so a reused writer starts
        // its next document at the margin.
        if (lastElement != null)
            throw new SAXException("Element " + lastElement + " was not closed before the document end");
    }

    // **********************************************
    // DTDHandler methods
    // **********************************************

    public void notationDecl(String name, String publicId, String systemId)
    {
        if (lastElement != null) {
            out.println('>');
            lastElement = null;
        }
        printIndent();
        out.print("<!DOCTYPE " + name);
        if (publicId != null)
            out.print(" PUBLIC \"" + publicId + "\"");
        if (systemId != null)
            out.print(" SYSTEM \"" + systemId + "\"");
        out.println('>');
        out.flush();
    }

    // **********************************************
    // SAXWriter methods
    // **********************************************

    public String getCharset()
    {
        return charset;
    }

    /**
     * Creating a throwaway writer throws UnsupportedEncodingException for an unknown name, which
     * leaves the previous charset unchanged.
     */
    public void setCharset(String charset) throws UnsupportedEncodingException
    {
        // test if the charset set is supported
        OutputStreamWriter test = new OutputStreamWriter(new ByteArrayOutputStream(), charset);
        this.charset = charset;
    }

    public void setOutputStream(OutputStream outputStream)
    {
        try {
            // Replaces any earlier writer; the charset is fixed at this point, so later setCharset
            // calls only change the XML declaration.
            out = new PrintWriter(new OutputStreamWriter(outputStream,getCharset()));
        } catch (UnsupportedEncodingException e) {
        }
    }

    private void printIndent()
    {
        for (int i = 0; i < indent; i++)
            out.print("  ");
    }

    /**
     * Returns the string with '<', '>', '&' and '"' replaced by
     * entity references and line breaks replaced by character references.
     */
    private String normalize(String s)
    {
        StringBuffer str = new StringBuffer();
        // A null value produces an empty string rather than failing.
        int len = s != null ? s.length() : 0;
        for (int i = 0; i < len; i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '<': {
                    str.append("&lt;");
                    break;
                }
                case '>': {
                    str.append("&gt;");
                    break;
                }
                case '&': {
                    str.append("&amp;");
                    break;
                }
                case '"': {
                    str.append("&quot;");
                    break;
                }
                case '\r':
                // Line breaks become numeric references, so "\n" turns into "&#10;" and "\r" into
                // "&#13;", since the char is passed to Integer.toString as its code.
                case '\n': {
                    str.append("&#");
                    str.append(Integer.toString(ch));
                    str.append(';');
                    break;
                }
                default: {
                    str.append(ch);
                }
            }
        }
        return str.toString();
    }

    private void printAttributes(Attributes attrs)
    {
        if (attrs != null) {
            // Attributes are written in the parser's order, each under its qualified name.
            int len = attrs.getLength();
            for (int i = 0; i < len; i++)
                printAttribute(attrs.getQName(i),attrs.getValue(i));
        }
    }

    private void printAttribute(String name, String value)
    {
        // The value is escaped, so a double quote in it cannot end the attribute early; "a<b" is
        // written as "a&lt;b".
        out.print(' ' + name + "=\"" + normalize(value) + '"');
    }
}
