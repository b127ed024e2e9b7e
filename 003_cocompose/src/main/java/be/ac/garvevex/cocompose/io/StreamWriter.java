package be.ac.garvevex.cocompose.io;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Interface that operates on output streams.
 */
public interface StreamWriter {
  
  /**
   * Sets the Charset of the output stream to be written.
   * @param charsetName the name of the requested charset.
   * @throws UnsupportedEncodingException if we are requesting an unsupported charset.
   */
  void setCharset(String charsetName) throws UnsupportedEncodingException;
  
  /**
   * @return the Charset of the output stream to be written.
   */
  String getCharset();
  
  /**
   * Sets the output stream to write to.
   *
   * @param out the output stream used by this writer.
   */
  void setOutputStream(OutputStream out);
}
