package be.ac.garvevex.cocompose.eclipse.figures;

import org.eclipse.draw2d.AbstractBorder;
import org.eclipse.draw2d.AbstractLabeledBorder;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Image;

/**
 * A labeled rectangle. The label sits in a header band, with an optional line under it and an
 * optional icon at its right end.
 */
public class ConceptBorder extends AbstractLabeledBorder
{
    static private final int STD_MARGIN = 2;
    static private final int UL_MARGIN  = 6;
    
    private boolean underline = true; // whether diagram has children
    private int linestyle = Graphics.LINE_SOLID;
    private boolean bold = false;  // not bold by default
    private Image icon = null;   // no icon by default
    /** @see AbstractBorder#calculateInsets(IFigure) */
    protected Insets calculateInsets( IFigure figure )
    {
        // With the underline, the top inset covers the text plus the header margins, e.g. 12px
        // text gives 12+6+2*2=22 on top and 6 on the other sides. Without it, the top inset is
        // only the text height.
        // A figure taken out of the diagram (e.g. by an undo, while a child awaits repair) has no
        // font, so no text.
        int height = getFont(figure) == null ? 0 : getTextExtents(figure).height;
        
        
        if (getUnderline())
            return new Insets(height+UL_MARGIN+STD_MARGIN*2, 
                              UL_MARGIN, UL_MARGIN, UL_MARGIN);
        else
            return new Insets(height, STD_MARGIN, STD_MARGIN*2, STD_MARGIN);
    }

    /** @see Border#paint(IFigure, org.eclipse.draw2d.Graphics, Insets) */
    public void paint(
        IFigure figure,
        Graphics g,
        Insets insets)
    {
        // tempRect is a shared scratch rectangle, so the changes below do not alter the figure's
        // bounds.
        tempRect.setBounds(getPaintRectangle(figure, insets));
        Rectangle r = tempRect;
        
        if (r.isEmpty())
            return;
        
        g.setLineStyle(linestyle);
        
        if (bold) g.setLineWidth(3);
        else g.setLineWidth(1);
        
        Rectangle textLoc = new Rectangle(
            r.getTopLeft(), getTextExtents(figure));
            
        textLoc.y += STD_MARGIN;
        textLoc.height += STD_MARGIN*2;

        // drawRectangle covers width+1 by height+1 pixels. Shrinking by one keeps the right and
        // bottom edges inside the figure.
        r.width--;
        r.height--;
        // draw border
        g.drawRectangle(r);

        if (getUnderline())
        {
            // draw line under the text
            r.height = textLoc.height;
            g.drawRectangle(r);
        }
        
        textLoc.x = r.x + (r.width - textLoc.width) / 2;
        // This centres the label vertically in r. Without the underline, that means the label is
        // centred in the whole figure.
        textLoc.y += (r.height - textLoc.height) / 2;

        // draw label
        g.setFont(getFont(figure));
        g.setForegroundColor(getTextColor());
        g.fillText(getLabel(), textLoc.getTopLeft());

        if (icon != null)
        {
            org.eclipse.swt.graphics.Rectangle iconb = icon.getBounds();
            // The icon is right-aligned 2px inside the edge and vertically centred in the same
            // band as the label.
            g.drawImage(icon, r.x + r.width - iconb.width - 2, 
                r.y + (r.height - iconb.height)/2);
        }
    }
    
    /** @see AbstractLabeledBorder#getPreferredSize(IFigure) */
    public Dimension getPreferredSize(IFigure fig)
    {
        Dimension size = getTextExtents(fig).getCopy();      
        // One text height of horizontal padding is added, e.g. 40x12 text gives 52x12.
        size.expand(size.height, 0);
        
        if (getIcon() != null)
        {
            // Icon width plus 2 is reserved on both sides so the label can stay centred. The
            // height is at least the icon height plus 4.
            size.expand((getIcon().getBounds().width+2)*2, 0);
            size.union(new Dimension(0, getIcon().getBounds().height+4));
        }
        
        return size;
    }

    public boolean getUnderline()
    {
        return underline;
    }
    
    /**
     * Sets whether there should be a line between the label and the diagram
     * @param underline whether there should be an underline
     */
    public void setUnderline(boolean underline)
    {
        this.underline = underline;
        // Invalidate so the insets and preferred size are recalculated.
        invalidate();
    }
    
    public int getLinestyle()
    {
        return linestyle;
    }

    /** Sets the line-style (dotted, dashed, ...) for the underline and border */
    public void setLinestyle(int linestyle)
    {
        this.linestyle = linestyle;
        invalidate();
    }

    public void setIcon(Image icon)
    {
        this.icon = icon;
        invalidate();
    }

    public Image getIcon()
    {
        return icon;
    }

    public boolean isBold()
    {
        return bold;
    }

    public void setBold(boolean bold)
    {
        this.bold = bold;
        invalidate();
    }
}
