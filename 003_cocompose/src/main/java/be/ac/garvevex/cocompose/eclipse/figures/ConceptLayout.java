/*
 * Lays out the children of a concept's content pane in free form. It keeps every rectangle
 * constraint at non-negative coordinates and reports a preferred size one pixel larger in each
 * direction than the plain free-form result.
 */
package be.ac.garvevex.cocompose.eclipse.figures;

import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;

public class ConceptLayout extends FreeformLayout
{
    private final int CHILD_TOP  = 0;
    private final int CHILD_LEFT = 0;

    /** @see org.eclipse.draw2d.XYLayout#setConstraint(org.eclipse.draw2d.IFigure, java.lang.Object) */
    public void setConstraint(
        IFigure figure,
        Object newConstraint)
    {
        // Only Rectangle constraints are clipped; any other constraint passes through unchanged.
        if(newConstraint instanceof Rectangle)
            clipConstraint(figure, (Rectangle)newConstraint);

        super.setConstraint(figure, newConstraint);
    }

    public void clipConstraint(IFigure figure, Rectangle constraint) {
        // The given rectangle is changed in place. For example, (-5, 10, 40x20) becomes (0, 10,
        // 40x20), and width and height stay as given.
        constraint.setLocation(Math.max(0, constraint.x), Math.max(0, constraint.y));
    }
    
    /**
     * @see XYLayout#calculatePreferredSize(IFigure, int, int)
     */
    protected Dimension calculatePreferredSize(
        IFigure f,
        int wHint,
        int hHint)
    {
        Dimension size = super.calculatePreferredSize(f, wHint, hHint);
        // The size is grown in place and returned; for example, a 100x50 result is reported as
        // 101x51.
        return size.expand(1, 1);
    }
}
