package be.ac.garvevex.cocompose.io.xml;

import be.ac.garvevex.cocompose.CoCompose;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * XML is a helper class used to
 * obtain an instance of a JAXP parser.
 * 
 */
public class XML {
	protected static final String VALIDATION = "http://xml.org/sax/features/validation";
	protected static final String NAMESPACES = "http://xml.org/sax/features/namespaces";
	protected static final String SCHEMA = "http://apache.org/xml/features/validation/schema"; 
	protected static final String SCHEMA_FULL = "http://apache.org/xml/features/validation/schema-full-checking";

	/**
	 * Declared before Singleton, so they already hold these values when its constructor runs. They
	 * are read only there, so changing them later does not affect the shared factory.
	 */
	protected static boolean SetValidation = false;
	protected static boolean SetNamespaces = true;
	protected static boolean SetSchema = false;
	protected static boolean SetSchemaFull = false;
	
	// constructor for a Singleton
	private static XML Singleton = new XML();

	private SAXParserFactory factory = SAXParserFactory.newInstance();


	protected XML() {
		this.factory.setValidating(SetValidation);
		
		this.factory.setNamespaceAware(SetNamespaces);
		try {
			if(SetSchema) 
				this.factory.setFeature(SCHEMA, SetSchema);

			if (SetSchemaFull) 
				this.factory.setFeature(SCHEMA_FULL, SetSchemaFull);

			// do not resolve external entities
			this.factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			this.factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (Exception e) {
			// If one feature is rejected, the remaining settings in the block are skipped, and the
			// factory is still used.
			CoCompose.getDefault().getLog().report(e);
		}
	}

	/** Gets default (static) instance */
	public static XML getDefault() {
		return Singleton;
	}

	/** Gets a SAX parser to parse a file */
	public SAXParser getParser() throws ParserConfigurationException, SAXException {
		// Each call returns a new parser from the shared factory.
		return this.factory.newSAXParser();
	}
	
	/** Gets a parser as XML reader */
	public XMLReader getReader() throws ParserConfigurationException, SAXException  {
		return getParser().getXMLReader();
	}
}
