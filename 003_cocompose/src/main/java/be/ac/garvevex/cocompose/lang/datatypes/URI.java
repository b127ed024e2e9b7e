package be.ac.garvevex.cocompose.lang.datatypes;

import java.net.URISyntaxException;

/**
 * A simple representation of the (RFC) URI definition.
 * Any URI is only of two possible forms:
 * <ol>
 * <li>An absolute URI that includes a scheme and, optionally,
 * authority information;</li>
 * <li>A relative URI that includes only path, query, and
 * fragment components.</li>
 * </ol>
 * <p>
 * A URI is immutable.
 */
public class URI
{

    /** The URI object that contains the actual data. */
    private java.net.URI inner;

    /**
     * Creates a URI initialized with the specified URI string.
     * The URI string can be both relative or absolute.
     *
     * @param uri the URI string.
     * @throws URISyntaxException if the string is not a valid URI.
     */
    public URI(String uri) throws URISyntaxException
    {
	inner = new java.net.URI(uri);
    }

    /**
     * Expresses this URI relative to the directory of baseuri. Example: file:/a/b/c.xml against
     * base file:/a/d/e.xml gives ../b/c.xml.
     */
    public String getRelativeUri(String baseuri) throws URISyntaxException
    {
	String uri = toString();
	// java.net.URI rejects literal spaces, so both strings are escaped first. Other illegal
	// characters still raise URISyntaxException.
	uri = uri.replaceAll(" ","%20");
	baseuri = baseuri.replaceAll(" ","%20");
	int index = 0;
	while (index < uri.length() && index < baseuri.length()
		&& uri.charAt(index) == baseuri.charAt(index)) {
	    index++;
	}
	String common = baseuri.substring(0,index);
	// Cut back to the last '/', so a shared partial segment (/a/bc against /a/bd) does not count
	// as common.
	common = common.substring(0,common.lastIndexOf('/')+1);
	StringBuffer dots = new StringBuffer();
	// Each '/' left in the base past the shared prefix is one directory to climb out of.
	for (; index < baseuri.length(); index++) {
	    if (baseuri.charAt(index) == '/') {
		dots.append("../");
	    }
	}
	java.net.URI relUri = new java.net.URI(uri);
	java.net.URI baseUri = new java.net.URI(common);
	relUri = baseUri.relativize(relUri);
	dots.append(relUri.toString());
	// relativize returns the target unchanged when it can't be made relative, e.g. a different
	// scheme. The dots then don't apply.
	if (relUri.isAbsolute()) {
	    return relUri.toString();
	} else {
	    return dots.toString();
	}
    }

    /**
     * Resolves against the directory of baseuri. Example: ../b/c.xml with base file:/a/d/e.xml
     * gives file:/a/b/c.xml. An absolute URI comes back unchanged.
     */
    public String getAbsoluteUri(String baseuri) throws URISyntaxException
    {
	String uri = toString();

	baseuri = baseuri.substring(0,baseuri.lastIndexOf('/')+1);

	uri = uri.replaceAll(" ","%20");
	baseuri = baseuri.replaceAll(" ","%20");

	java.net.URI baseUri = new java.net.URI(baseuri);
	java.net.URI relUri = new java.net.URI(uri);

	// The spaces go back in: model URIs keep theirs, and shared models are looked up by URI.
	return baseUri.resolve(relUri).toString().replaceAll("%20"," ");
    }

    /**
     * Gets a string representative for this URI.
     */
    public String toString()
    {
	return inner.toString();
    }

    /**
     * True when the URI has a scheme.
     */
    public boolean isAbsolute()
    {
	return inner.isAbsolute();
    }
}
