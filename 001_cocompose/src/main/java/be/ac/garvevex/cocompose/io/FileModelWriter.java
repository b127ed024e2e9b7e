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
 * Implements a writer that writes a Model to a file:// URI.
 * TODO: fall back mechanism if no streamWriter is set?
 * TODO: Add getResource() for other protocols too?
 * 
 * @see be.ac.garvevex.cocompose.io.ModelWriter
 */
public abstract class FileModelWriter implements ModelWriter {

  private StreamWriter streamWriter = null;

  /**
   * {@inheritDoc}
   * @see be.ac.garvevex.cocompose.io.ModelWriter#write(Model)
   */
  public void write(Model model) throws IOException, ModelElementException {
    // The writer is checked before the output stream is opened, so a missing stream writer fails
    // with IOException without creating or truncating the target file.
    if (getStreamWriter() == null) {
      throw new IOException("streamWriter is null");
    }
    getStreamWriter().setOutputStream(getOutputStream(model.getUri()));
  }  
      
  /**
   * A string with no ':' is a plain path resolved against the working directory, e.g. "out/m.xmi",
   * and so is an absolute path with a drive letter, e.g. "C:\out\m.xmi".
   * Anything with a colon must parse as a URL whose protocol is "file". A malformed URL is
   * rethrown as IOException carrying only its message.
   */
  private File getFile(String uri) throws IOException {
    try {
      if (uri.indexOf(':') == -1 || new File(uri).isAbsolute()) {
        return new File(uri).getAbsoluteFile();      
      } else {
        URL url = new URL(uri);
        if (!url.getProtocol().equals("file")) {
          throw new IOException("Can only write to \"file:\" URIs");
        }
        // Escapes such as %20 are decoded; a '+' stays a plus.
        return new File(URLDecoder.decode(url.getFile().replaceAll("\\+", "%2B"), "UTF-8"));
      }
    } catch (MalformedURLException e) {
      throw new IOException(e.getMessage());
    }
  }

  /**
   * Returns a file output stream for the given URI.
   * This method supports plain file paths and URIs with the "file:" scheme.
   *
   * @param uri is a file path or a URI describing a file resource.
   * @return an output stream for the given URI.
   * @throws IOException if the output stream cannot be opened.
   */
  protected OutputStream getOutputStream(String uri) throws IOException {
    // Opening a FileOutputStream creates the file, or truncates it if it already exists.
    return new FileOutputStream(getFile(uri));
  }
  
  /**
   * Returns the StreamWriter used to write streams with.
   *
   * @return the StreamWriter used to write streams with.
   */
  public StreamWriter getStreamWriter() {
    return streamWriter;
  }
  
  /**
   * Sets the StreamWriter used to write streams with.
   *
   * @param streamWriter is the StreamWriter used to write streams with.
   */
  public void setStreamWriter(StreamWriter streamWriter) {
    this.streamWriter = streamWriter;
  }
}
