/*
 * Draws a concept as a labeled box that can hold nested figures. The label, frame, line style,
 * weight and icon are kept in a ConceptBorder. Children go into a free-form content pane laid out
 * by ConceptLayout, which a StackLayout stretches over the area inside the border. Each invalidate
 * turns the border's underline on only while the pane has children, and style changes walk up the
 * chain of container figures set through setContainer.
 */
package be.ac.garvevex.cocompose.eclipse.figures;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.handles.HandleBounds;
import org.eclipse.swt.graphics.Image;

/**
 * Implements HandleBounds so selection handles are placed around the whole figure, border
 * included.
 */
public class ConceptFigure extends Figure implements HandleBounds
{
    private FreeformLayer pane;
    private ConceptBorder border;
    /**
     * This is the enclosing figure to invalidate when this figure's style changes; it is null for
     * a top-level concept, which stops the upward walk.
     */
    private IFigure container = null;
    public ConceptFigure()
    {
        pane = new FreeformLayer();
        pane.setLayoutManager(new ConceptLayout());
        border = new ConceptBorder();
        setBorder(border);
        
        this.setLayoutManager(new StackLayout());
        // The figure is opaque so it paints its own background over whatever lies behind it.
        setOpaque(true);
        
        // The pane is the only direct child; nested figures are added through getContentPane.
        this.add(pane);
    }
    
    public boolean hasChildren()
    {
        if (pane.getChildren().size() > 0) return true;
        return false;
    }

    /** return the figure's bounds for the handles */
    public Rectangle getHandleBounds()
    {

        // Zero insets crop nothing, so the handle area equals the full bounds.
        return getBounds().getCropped(new Insets(0, 0, 0, 0));
    }
    
    /**
     * @see org.eclipse.draw2d.Figure#getContentPane()
     */
    public IFigure getContentPane()
    {
        return pane;
    }

    public String getLabel()
    {
        return border.getLabel();
    }
    
    public void setLabel(String label)
    {
        border.setLabel(label);
    }
    
    public boolean isBold()
    {
        return border.isBold();
    }
    
    public void setBold(boolean bold)
    {
        border.setBold(bold);
        // Enclosing figures are invalidated as well so they redraw and re-layout around this one.
        containerInvalidate();    
    }
    
    public void invalidate() {
        // The underline must match the children before super.invalidate, since setUnderline makes
        // the border recompute its insets. For example, adding the first child grows the top inset
        // by the header margins.
        border.setUnderline(pane.getChildren().size() > 0);
        super.invalidate();
    }
    
    public int getLinestyle()
    {
        return border.getLinestyle();
    }
    
    /** Sets the line-style (dotted, dashed, ...) for the underline and border */
    public void setLinestyle(int linestyle) 
    {
        border.setLinestyle(linestyle);
        containerInvalidate();
    }
    
    public void setIcon(Image icon)
    {
        border.setIcon(icon);
    }

    public Image getIcon()
    {
        return border.getIcon();
    }
    
    public IFigure getContainer()
    {
        return container;    
    }
    
    public void setContainer( IFigure figure )
    {
        container = figure;    
    }
    
    /**
     * Children's bounds are relative to this figure, so nested concepts move with their parent.
     */
    protected boolean useLocalCoordinates( ) 
    {
        return true;
    }
    
    protected void containerInvalidate()
    {
        // The recursion runs first, so the outermost container is invalidated before the nearer
        // ones.
        if (getContainer() instanceof ConceptFigure)
        {
            ((ConceptFigure)getContainer()).containerInvalidate();
        }
        
        if (getContainer() != null)
        {
            getContainer().invalidate();
        }
    }
}
