package be.ac.garvevex.cocompose.io;

import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.core.Model;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

/**
 * Writes models to local files found from the model's URI.
 */
public abstract class FileModelWriter implements ModelWriter {

	private StreamWriter streamWriter = null;
	
	public FileModelWriter() {
		
	}
	
	/**
	 * Throws IOException when no stream writer has been set.
	 */
	public void write(Model model) throws IOException, ModelElementException {
		if( getStreamWriter() == null ) {
			throw new IOException("streamWriter is null");
		}
		
		getStreamWriter().setOutputStream(getOutputStream(model.getUri()));
	}
	
	private File getFile(String uri) throws IOException {
		
		try {
			// Without a colon, the URI is a path resolved against the working directory, e.g.
			// "models/a.cocompose"; so is an absolute path with a drive letter, e.g. "C:\m.cocompose".
			if( uri.indexOf(':') == -1 || new File(uri).isAbsolute() )
				return new File(uri).getAbsoluteFile();
			else {
				URL url = new URL(uri);
				
				// Any other scheme is refused, e.g. "file:/tmp/a.cocompose" becomes
				// "/tmp/a.cocompose".
				if( !url.getProtocol().equals("file") ) {
					throw new IOException("Can only write to \"file:\" URIs");
				}
				
				// Escapes such as %20 are decoded; a '+' stays a plus.
				return new File(URLDecoder.decode(url.getFile().replaceAll("\\+", "%2B"), "UTF-8"));
			}
		}
		catch (MalformedURLException e) {
			// Only the message is kept when the error is rethrown.
			throw new IOException(e.getMessage());
		}
	}
	
	/**
	 * Overridable so subclasses can supply another stream.
	 */
	protected OutputStream getOutputStream(String uri) throws IOException {
	
		return new FileOutputStream(getFile(uri));
	}

	public StreamWriter getStreamWriter() {
		return streamWriter;
	}

	public void setStreamWriter(StreamWriter streamWriter) {
		this.streamWriter = streamWriter;
	}
}
