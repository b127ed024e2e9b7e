package be.ac.garvevex.cocompose.io;

import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.ModelFactory;
import be.ac.garvevex.cocompose.lang.core.Model;

import java.io.IOException;
import java.io.InputStream;

/**
 * A simple interface for a Model reader.
 * 
 * @see ModelWriter
 */
public interface ModelReader {
  /**
   * Parse a model of a model factory from a given URI.
   *
   * @param location is the URI of a model description.
   * @param factory the factory needed to create the new model.
   * @throws IOException if the model cannot be read.
   * @throws ModelElementException exception for inappropriate model elements.
   * @return the newly created model.
   */
  Model read(String location, ModelFactory factory) throws IOException, ModelElementException;
    
  /**
   * Parse a model of a model factory from an input stream.
   *
   * @param in is an input stream from which the model description is read.
   * @param location is the URI of a model description.
   * @param factory the factory needed to create the new model.
   * @throws IOException if the model cannot be read.
   * @throws ModelElementException exception for inappropriate model elements.
   * @return the newly created model.
   */
  Model read(InputStream in, String location, ModelFactory factory) throws IOException, ModelElementException;

}
