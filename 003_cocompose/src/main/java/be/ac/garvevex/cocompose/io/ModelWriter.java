package be.ac.garvevex.cocompose.io;

import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.core.Model;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A simple interface for a Model writer.
 * 
 * @see ModelReader
 */
public interface ModelWriter {
  /**
   * Write the given model to the URI of the model.
   *
   * @param model the model to be written.
   * @throws IOException if the model cannot be written.
   * @throws ModelElementException exception for inappropriate model elements.
   */
  void write(Model model) throws IOException, ModelElementException;

  /**
   * Write the given model to an output stream.
   *
   * @param model the model to be written.
   * @param out an output stream to write the model to.
   * @throws IOException if the model cannot be written.
   * @throws ModelElementException exception for inappropriate model elements.
   */
  void write(Model model, OutputStream out) throws IOException, ModelElementException;
}
