package be.ac.garvevex.cocompose.eclipse.model.datatypes;

import java.util.List;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Label provider for a combo box index into a list of choices that is preceded by
 * "&lt;&lt;none&gt;&gt;": index 0 (or an index outside the list) is "&lt;&lt;none&gt;&gt;", index i
 * is the (i-1)th element.
 */
public class IndexedLabelProvider extends LabelProvider
{
  private List elements = null;

  public IndexedLabelProvider(List elements)
  {
    this.elements = elements;
  }

  public String getText(Object element)
  {
    if (element instanceof Integer) {
      int index = ((Integer)element).intValue();
      if (index > 0 && index <= elements.size())
        return elements.get(index - 1).toString();
    }
    return "<<none>>";
  }
}
