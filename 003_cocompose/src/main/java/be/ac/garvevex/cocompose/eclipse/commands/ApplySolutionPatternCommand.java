package be.ac.garvevex.cocompose.eclipse.commands;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.eclipse.CoComposeEditor;
import be.ac.garvevex.cocompose.lang.ModelElementException;
import be.ac.garvevex.cocompose.lang.ModelFactory;
import be.ac.garvevex.cocompose.lang.core.Model;
import be.ac.garvevex.cocompose.lang.core.SolutionPattern;
import be.ac.garvevex.cocompose.log.Log;
import be.ac.garvevex.cocompose.operations.ApplySolutionPattern;
import be.ac.garvevex.cocompose.operations.CopyElement;

import org.eclipse.core.runtime.Assert;
import org.eclipse.gef.commands.Command;

/**
 * Command for applying a SolutionPattern
 * @see SolutionPattern
 * 
 */
public class ApplySolutionPatternCommand extends Command {

  private Log        log = CoCompose.getDefault().getLog();

  private CoComposeEditor      editor;
  private ModelFactory         factory;
  private ApplySolutionPattern apply;
  private CopyElement          copy;
  private SolutionPattern      solutionPattern = null;
  private Model                oldModel    = null;

  /**
   * Creates an ApplySolutionPatternCommand that can operate on the given editor
   * 
   * @param editor
   *          The CoCompose editor
   * @param factory
   *          The model factory to use
   */
  public ApplySolutionPatternCommand(CoComposeEditor editor, ModelFactory factory) {
    super("Apply solution pattern");
    // Only the editor is checked; the factory is passed to the operations unchecked.
    Assert.isNotNull(editor);
    this.editor = editor;
    this.factory = factory;
    apply = new ApplySolutionPattern(factory);
    copy = new CopyElement(factory);
  }

  /**
   * Returns the solution pattern to be applied
   * 
   * @return The solutionpatter to be applied
   */
  public SolutionPattern getSolutionPattern() {
    return solutionPattern;
  }

  /**
   * Sets the solution pattern to the given pattern
   * 
   * @param pattern
   *          The solution pattern to be applied
   */
  public void setSolutionPattern(SolutionPattern pattern) {
    solutionPattern = pattern;
  }

  /**
   * @see org.eclipse.gef.commands.Command#execute()
   */
  public void execute() {
    primExecute();
  }

  /**
   * @see org.eclipse.gef.commands.Command#redo()
   */
  public void redo() {
    primExecute();
  }

  /**
   * @see org.eclipse.gef.commands.Command#undo()
   */
  public void undo() {
    editor.setModel(oldModel);
  }

  /**
   * Actually performs the command.
   */
  protected void primExecute() {
    Assert.isNotNull(solutionPattern);
    // The model is captured on every execute and redo; undo simply puts this model back in the
    // editor.
    oldModel = solutionPattern.getModel();
    Assert.isNotNull(oldModel);
    try {
      // The pattern is applied to a copy, so the old model stays untouched and undo is a swap.
      Model targetModel = (Model) copy.copy(oldModel);
      // The same copier is reused on redo, so it is reset after each copy.
      copy.reset();
      // The pattern is found in the copy by its id, which relies on the copy keeping ids.
      SolutionPattern localPattern = (SolutionPattern) targetModel.getOwnedIds()
        .get(solutionPattern.getId());
      apply.apply(localPattern);
      editor.setModel(targetModel);
    } catch (ModelElementException e) {
      // On failure the editor keeps its model, and undo sets that same model again.
      log.report(e);
    }
    
  }

}
