package be.ac.garvevex.cocompose.eclipse.actions;

import be.ac.garvevex.cocompose.eclipse.CoComposeEditor;
import be.ac.garvevex.cocompose.eclipse.CoComposeImages;
import be.ac.garvevex.cocompose.eclipse.commands.ApplySolutionPatternCommand;
import be.ac.garvevex.cocompose.lang.ModelFactory;
import be.ac.garvevex.cocompose.lang.core.SolutionPattern;

import org.eclipse.core.runtime.Assert;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * An Eclipse action to apply a specific solution pattern to a model
 * 
 */
public class ApplySolutionPatternAction extends SelectionAction {
  
  /**
   * Id under which this action is registered and looked up.
   */
  public static final String ID = "ApplySolutionPattern";
  
  private CoComposeEditor editor;
  private ModelFactory factory;
  /**
   * Non-null only while exactly one EditPart whose model is a SolutionPattern is selected.
   */
  private SolutionPattern solutionPattern; /* the current selected pattern */
  
  public ApplySolutionPatternAction(CoComposeEditor editor, ModelFactory factory) {
    super(editor);
    // Null arguments fail at construction instead of later, when the action runs.
    Assert.isNotNull(editor);
    Assert.isNotNull(factory);
    
    this.solutionPattern = null;
    
    this.editor = editor;
    this.factory = factory;
    this.setText("Apply solution pattern");
    this.setId(ApplySolutionPatternAction.ID);
    this.setToolTipText("Applies the selected solution pattern");
    this.setImageDescriptor(CoComposeImages.SOL_PATT_OBJ);
  }

  /**
   * Perform this action
   */
  public void run() {
    // Executes a command built from the pattern recorded at the last selection change.
    execute(getCommand());
  }

  /**
   * 
   * @return the selected solution pattern
   */
  public SolutionPattern getSolutionPattern() {
    return this.solutionPattern;
  }
  
  /**
   * Sets the selected solution pattern to pattern
   * @param pattern the new selection
   */
  protected void setSolutionPattern(SolutionPattern pattern) {
    this.solutionPattern = pattern;
    // The enabled state follows the pattern, as SelectionAction's own selection handling does.
    refresh();
  }
  
  /**
   * Returns whether this action should be enabled
   */
  protected boolean calculateEnabled() {
    // Enabled only while a solution pattern is selected.
    if(getSolutionPattern() != null)
      return true;
    return false;
  }
  
  /**
   * Create the command that applies the selected solution pattern.
   */
  protected Command getCommand() {
    // get the currently selected solution pattern
    EditPart part = (EditPart)this.getSelectedObjects().get(0);
    SolutionPattern pattern = (SolutionPattern)part.getModel();
    
    // The command receives the pattern stored by handleSelectionChanged.
    ApplySolutionPatternCommand cmd = new ApplySolutionPatternCommand(editor, factory);
    cmd.setSolutionPattern(getSolutionPattern());
    return cmd;
  }

  /**
   * Handle the selection change in the view
   */
  protected void handleSelectionChanged() {
    // Cleared first, so every early return below leaves the action disabled.
    this.setSolutionPattern(null);
    ISelection selection = getSelection();
    if (!(selection instanceof IStructuredSelection))
      return;
    IStructuredSelection sel = (IStructuredSelection) selection;
    // An empty or multiple selection never selects a pattern.
    if (sel.size() != 1)
      return;
    
    Object obj = sel.getFirstElement();
    if(obj instanceof EditPart) {
      Object model = ((EditPart)obj).getModel();
      if(model instanceof SolutionPattern)
        this.setSolutionPattern((SolutionPattern)model);
    }
  }
}
