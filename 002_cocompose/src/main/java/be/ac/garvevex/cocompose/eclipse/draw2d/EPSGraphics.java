package be.ac.garvevex.cocompose.eclipse.draw2d;

import java.awt.BasicStroke;
import java.awt.GradientPaint;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Stack;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.jibble.epsgraphics.EpsGraphics2D;

/**
 * EPSGraphics
 * <p/>
 * An implementation of <code>org.eclipse.draw2d.Graphics</code> that
 * renders drawings into EPS through the <code>EpsGraphics2D</code> class.
 * 
 * @see  EpsGraphics2D 
 */
public class EPSGraphics extends Graphics {
	
	/** Dash pattern. */
    private static final float[] DASH = new float[] {5.0f};
 
    /** Dot pattern. */
    private static final float[] DOT = new float[] {1.0f};
 
    /** Dash Dot pattern: the array alternates on and off lengths. */
    private static final float[] DASHDOT = new float[] {5.0f, 1.0f, 1.0f, 1.0f};
 
    /** Dash Dot Dot pattern. */
    private static final float[] DASHDOTDOT = new float[] {5.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f};
    
    private static final boolean FILL_MODE = true;
    private static final boolean DRAW_MODE = true;
    
	/** The inner EpsGraphics2D instance where all drawing should be drawn to. */
	private EpsGraphics2D inner;
	
	/** The gc element where we get operations not supported by the Graphics2D class. */
	private GC gc;
	
	/** Contains the states of the graphics object. */
	private Stack stateStack;
	
	/** The current zoom level. */
	private double zoom;
	
	/** The x coordinate of the current translation. */
	private int x;
	
	/** The y coordinate of the current translation. */
	private int y;
	
	/**
	 * Constructor.
	 * @param title the title of the EPS document
	 */
	public EPSGraphics(final String title) {
	    super();
	    
		// The GC needs the default SWT display and supplies font handling. dispose() releases it
		// together with inner.
		gc = new GC(Display.getDefault());	
		stateStack = new Stack();
		zoom = 1.0;
		x = 0;
		y = 0;
		
		inner = new EpsGraphics2D(title);
	}
	
	/* --- Graphics --- */
    /**
     * @see org.eclipse.draw2d.Graphics#clipRect(org.eclipse.draw2d.geometry.Rectangle)
     */
	public void clipRect(Rectangle r){
		inner.clipRect(r.x, r.y, r.width, r.height);
	}	
	
    /**
     * @see org.eclipse.draw2d.Graphics#dispose()
     */
    public void dispose() {
        // Both the EPS graphics and the SWT GC are released. The object is not usable afterwards.
        inner.dispose();
        gc.dispose();
    } 

    /**
     * @see org.eclipse.draw2d.Graphics#drawArc(int, int, int, int, int, int)
     */
    public void drawArc(int x, int y, int w, int h, int offset, int length) {
        inner.drawArc(x, y, w, h, offset, length);
    }
    
    /**
     * @see org.eclipse.draw2d.Graphics#fillArc(int, int, int, int, int, int)
     */
    public void fillArc(int x, int y, int w, int h, int offset, int length) {
        java.awt.Color fg = inner.getColor();
        inner.setColor(inner.getBackground());
        inner.fillArc(x, y, w, h, offset, length);
        inner.setColor(fg);
    }
    
    /**
     * @see org.eclipse.draw2d.Graphics#fillGradient(int, int, int, int, boolean)
     */
    public void fillGradient(int x, int y, int w, int h, boolean vertical) {
        // From the foreground to the background color, top to bottom or left to right.
        java.awt.Color fg = inner.getColor();
        inner.setPaint(new GradientPaint(x, y, fg, vertical ? x : x + w, vertical ? y + h : y, inner.getBackground()));
        inner.fillRect(x, y, w, h);
        inner.setColor(fg);
    }

    /**
     * @see org.eclipse.draw2d.Graphics#drawFocus(int, int, int, int)
     */
    public void drawFocus(int x, int y, int w, int h){
        inner.drawRect(x, y, w, h);
    }

    /**
     * Images are not rendered.
     * @see org.eclipse.draw2d.Graphics#drawImage(org.eclipse.swt.graphics.Image, int, int)
     */
    public void drawImage(Image image, int x, int y) {

    }

    /**
     * Images are not rendered.
     * @see org.eclipse.draw2d.Graphics#drawImage(org.eclipse.swt.graphics.Image, int, int, int, int, int, int, int, int)
     */
    public void drawImage(Image image, int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {

    }

    /**
     * @see org.eclipse.draw2d.Graphics#drawLine(int, int, int, int)
     */
    public void drawLine(int x1, int y1, int x2, int y2) {
        inner.drawLine(x1, y1, x2, y2);
    }

    /**
     * @see org.eclipse.draw2d.Graphics#drawOval(int, int, int, int)
     */
    public void drawOval(int x, int y, int w, int h) {
        inner.drawOval(x, y, w, h);
    }

    /**
     * @see org.eclipse.draw2d.Graphics#fillOval(int, int, int, int)
     */
    public void fillOval(int x, int y, int w, int h) {
        java.awt.Color fg = inner.getColor();
        inner.setColor(inner.getBackground());
        inner.fillOval(x, y, w, h);
        inner.setColor(fg);
    }

    /**
     * @see org.eclipse.draw2d.Graphics#drawPolygon(org.eclipse.draw2d.geometry.PointList)
     */
    public void drawPolygon(PointList points) {
        inner.drawPolygon(toPolygon(points));
    }

    /**
     * @see org.eclipse.draw2d.Graphics#fillPolygon(org.eclipse.draw2d.geometry.PointList)
     */
    public void fillPolygon(PointList points) {
        java.awt.Color fg = inner.getColor();
        inner.setColor(inner.getBackground());
        inner.fillPolygon(toPolygon(points));
        inner.setColor(fg);
    }

    /**
     * @see org.eclipse.draw2d.Graphics#drawPolyline(org.eclipse.draw2d.geometry.PointList)
     */
    public void drawPolyline(PointList points) {
        int nPoints = points.size();
        int[] pts = points.toIntArray();
        
        int[] xPoints = new int[nPoints];
        int[] yPoints = new int[nPoints];
        
        for (int i = 0; i < nPoints; i++) {
            // toIntArray interleaves coordinates as x0, y0, x1, y1. For example [3, 4, 7, 8]
            // splits into x {3, 7} and y {4, 8}.
            xPoints[i] = pts[i*2];
            yPoints[i] = pts[i*2+1];
        }
        
        inner.drawPolyline(xPoints, yPoints, nPoints);
    }

    /**
     * @see org.eclipse.draw2d.Graphics#drawRectangle(int, int, int, int)
     */
    public void drawRectangle(int x, int y, int width, int height) {
        inner.drawRect(x, y, width, height);
    }

    /**
     * @see org.eclipse.draw2d.Graphics#fillRectangle(int, int, int, int)
     */
    public void fillRectangle(int x, int y, int width, int height) {
        java.awt.Color fg = inner.getColor();
        inner.setColor(inner.getBackground());
        inner.fillRect(x, y, width, height);
        inner.setColor(fg);
    }

    /**
     * @see org.eclipse.draw2d.Graphics#drawRoundRectangle(org.eclipse.draw2d.geometry.Rectangle, int, int)
     */
    public void drawRoundRectangle(Rectangle r, int arcWidth, int arcHeight) {
        inner.drawRoundRect(r.x, r.y, r.width, r.height, arcWidth, arcHeight);
    }

    /**
     * @see org.eclipse.draw2d.Graphics#fillRoundRectangle(org.eclipse.draw2d.geometry.Rectangle, int, int)
     */
    public void fillRoundRectangle(Rectangle r, int arcWidth, int arcHeight) {
        java.awt.Color fg = inner.getColor();
        inner.setColor(inner.getBackground());
        inner.fillRoundRect(r.x, r.y, r.width, r.height, arcWidth, arcHeight);
        inner.setColor(fg);
    }

    /**
     * @see org.eclipse.draw2d.Graphics#drawText(java.lang.String, int, int)
     */
    public void drawText(String s, int x, int y) {
        inner.drawString(s, x, transposeTextY(y));
    }

    /**
     * @see org.eclipse.draw2d.Graphics#drawString(java.lang.String, int, int)
     */
    public void drawString(String s, int x, int y) {
        inner.drawString(s, x, transposeTextY(y));
    }  


    /**
     * @see org.eclipse.draw2d.Graphics#fillString(java.lang.String, int, int)
     */
    public void fillString(String s, int x, int y) {
        inner.drawString(s, x, transposeTextY(y));
    }

    /**
     * @see org.eclipse.draw2d.Graphics#fillText(java.lang.String, int, int)
     */
    public void fillText(String s, int x, int y) {
        inner.drawString(s, x, transposeTextY(y));
    }    

    /**
     * @see org.eclipse.draw2d.Graphics#getBackgroundColor()
     */
    public Color getBackgroundColor() {
        // The background color is kept as inner's background; the fills paint with it. Each call
        // creates a new SWT Color on the default display.
        return toSWTColor(inner.getBackground());
    }

    /**
     * @see org.eclipse.draw2d.Graphics#getClip(org.eclipse.draw2d.geometry.Rectangle)
     */
    public Rectangle getClip(Rectangle rect) {
        java.awt.Rectangle clipped = inner.getClipBounds(new java.awt.Rectangle(rect.x, rect.y, rect.width, rect.height));
        return rect.setBounds(new Rectangle(clipped.x, clipped.y, clipped.width, clipped.height));
    }
    
    /**
     * @see org.eclipse.draw2d.Graphics#getFont()
     */
    public Font getFont() {
        // The SWT font lives on the GC, which gives the text metrics for transposeTextY; inner
        // draws with the same font as an AWT font.
        return gc.getFont();
    }

    /**
     * @see org.eclipse.draw2d.Graphics#getFontMetrics()
     */
    public FontMetrics getFontMetrics() {
        return gc.getFontMetrics();
    }

    /**
     * @see org.eclipse.draw2d.Graphics#getForegroundColor()
     */
    public Color getForegroundColor() {
        return toSWTColor(inner.getColor());
    }

    /**
     * @see org.eclipse.draw2d.Graphics#getLineStyle()
     */
    public int getLineStyle() {
       Stroke stroke = inner.getStroke();
        if (stroke instanceof BasicStroke) {
            BasicStroke bs = (BasicStroke) stroke;
            float[] dash = bs.getDashArray();
            if (dash != null) {
                // Dash arrays are matched by value against the same constants setLineStyle
                // installs. Any other pattern, or no dash at all, reports LINE_SOLID.
                if (Arrays.equals(dash, DASH)) { return Graphics.LINE_DASH; } 
                if (Arrays.equals(dash, DOT)) { return Graphics.LINE_DOT; }
                if (Arrays.equals(dash, DASHDOT)) { return Graphics.LINE_DASHDOT; }
                if (Arrays.equals(dash, DASHDOTDOT)) { return Graphics.LINE_DASHDOTDOT; }              
            }
        }
        return Graphics.LINE_SOLID;   
    }

    /**
     * @see org.eclipse.draw2d.Graphics#getLineWidth()
     */
    public int getLineWidth() {
        Stroke stroke = inner.getStroke();
        int lineWidth = 0;

        if (stroke instanceof BasicStroke) {
            BasicStroke bs = (BasicStroke) stroke;
            // Width is rounded to the nearest int, e.g. 1.5 becomes 2. A stroke that is not a
            // BasicStroke reports 0.
            lineWidth = Math.round(bs.getLineWidth());            
        }
        return lineWidth;
    }

    /**
     * @see org.eclipse.draw2d.Graphics#getXORMode()
     */
    public boolean getXORMode() {
        // Always false, in line with setXORMode ignoring its argument.
        return false;
    }

    /**
     * @see org.eclipse.draw2d.Graphics#popState()
     */
    public void popState() {
        // Popping with nothing pushed is a no-op, so unbalanced pops leave the current state as it
        // is.
        if (stateStack.size() != 0) {
            State state = (State) stateStack.pop();
            // The saved transform undoes scaling and translation together, in whatever order and
            // scale they were made.
            inner.setTransform(state.transform);
            zoom = state.zoom;
            x = state.x;
            y = state.y;
            // Only width is restored here. setLineWidth keeps the current dash array, so a line
            // style changed after the push stays in effect.
            setLineWidth(state.lineWidth);
            inner.setClip(state.clip);     
        }   
    }

    /**
     * @see org.eclipse.draw2d.Graphics#pushState()
     */
    public void pushState() {
        // Snapshot of everything popState puts back. Colors, font and line style are not captured.
        State state = new State(zoom, x, y, getLineWidth(), inner.getClip(), inner.getTransform());
        stateStack.push(state);
    }

    /**
     * @see org.eclipse.draw2d.Graphics#restoreState()
     */
    public void restoreState() {
        // The state is put back and pushed again, so it stays on the stack for a later restore or
        // pop.
        if (stateStack.size() != 0) {
            popState();
            pushState();
        }
    }

    /**
     * @see org.eclipse.draw2d.Graphics#scale(double)
     */
    public void scale(double amount) {
        inner.scale(amount, amount);
        // zoom holds the running product so popState can undo it, e.g. scale(2) then scale(1.5)
        // gives 3.0.
        zoom *= amount;
    }
    
    /**
     * @see org.eclipse.draw2d.Graphics#setBackgroundColor(org.eclipse.swt.graphics.Color)
     */
    public void setBackgroundColor(Color rgb) {
        inner.setBackground(toAWTColor(rgb));
    }

    /**
     * @see org.eclipse.draw2d.Graphics#setClip(org.eclipse.draw2d.geometry.Rectangle)
     */
    public void setClip(Rectangle r) {
        inner.setClip(r.x, r.y, r.width, r.height);
    }

    /**
     * @see org.eclipse.draw2d.Graphics#setFont(org.eclipse.swt.graphics.Font)
     */
    public void setFont(Font f) {
        gc.setFont(f);
        // Only the first FontData is used; its height is the AWT point size.
        FontData fd = f.getFontData()[0];
        inner.setFont(new java.awt.Font(fd.getName(), fd.getStyle(), fd.getHeight()));
    }
    
    /**
     * @see org.eclipse.draw2d.Graphics#setForegroundColor(org.eclipse.swt.graphics.Color)
     */
    public void setForegroundColor(Color rgb) {
        inner.setColor(toAWTColor(rgb));
    }

    /**
     * @see org.eclipse.draw2d.Graphics#setLineStyle(int)
     */
    public void setLineStyle(int style) {
        Stroke stroke = inner.getStroke();
        // Strokes other than BasicStroke are left untouched, so the style request is then ignored.
        if (stroke instanceof BasicStroke) {
            BasicStroke bs = (BasicStroke) stroke;
            
            // A style without a pattern here, including LINE_SOLID, leaves dash null, which
            // BasicStroke draws as a solid line.
            float[] dash = null;
            if (Graphics.LINE_DASH == style) {
                dash = DASH;
            } else if (Graphics.LINE_DOT == style) {
                dash = DOT;
            } else if (Graphics.LINE_DASHDOT == style) {
                dash = DASHDOT;
            } else if (Graphics.LINE_DASHDOTDOT == style) {
                dash = DASHDOTDOT;
            }
            // A new stroke carries over width, caps, join, miter and phase, so only the dash
            // pattern changes.
            BasicStroke nbs = new BasicStroke(bs.getLineWidth(), bs.getEndCap(), bs.getLineJoin(), bs.getMiterLimit(), dash, bs.getDashPhase());
            inner.setStroke(nbs);
        }        
    }

    /**
     * @see org.eclipse.draw2d.Graphics#setLineWidth(int)
     */
    public void setLineWidth(int width) {
        Stroke stroke = inner.getStroke();
        
        if (stroke instanceof BasicStroke) {
            BasicStroke bs = (BasicStroke) stroke;
            // Keeps the current dash pattern, so line style survives a width change.
            BasicStroke nbs = new BasicStroke(width, bs.getEndCap(), bs.getLineJoin(),  bs.getMiterLimit(), bs.getDashArray(), bs.getDashPhase());
            inner.setStroke(nbs);
        }               
    }

    /**
     * XOR mode is not supported.
     * @see org.eclipse.draw2d.Graphics#setXORMode(boolean)
     */
    public void setXORMode(boolean b) {   
    }
    
    /**
     * @see org.eclipse.draw2d.Graphics#translate(int, int)
     */
    public void translate(int dx, int dy) {
        inner.translate(dx, dy);
        // x and y accumulate every delta so popState can translate back by the difference.
        x += dx;
        y += dy;
    }
    
    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return inner.toString();
    }
    
    /**
     * Transforms the given PointList to an awt polygon.
     * @param points PointList, the points that we want to transform
     * @return Polygon, the transformed polygon
     */
    protected Polygon toPolygon(final PointList points) {
		Polygon pol = new Polygon();
		
		// Points are copied one by one in order, so the polygon follows the PointList's order.
		for (int i = 0; i < points.size(); i++) {
			Point pt = points.getPoint(i);
			pol.addPoint(pt.x, pt.y);
		}
		
		return pol;
    }
    
    /**
     * Transforms the given SWT image to a AWT BufferedImage.
     * @param srcImage the image that we want to transform
     * @return BufferedImage the transformed image
     */
    protected BufferedImage toAWTImage(final Image srcImage) {
        BufferedImage img;
        
        ImageData iData = srcImage.getImageData();
		int imgType = BufferedImage.TYPE_INT_ARGB;

		// Direct palettes map by bit depth. Indexed palettes map only at 8 bits. Any other depth
		// keeps TYPE_INT_ARGB.
		if (iData.palette.isDirect) {
			switch (iData.depth) {
				case 8:
					imgType = BufferedImage.TYPE_BYTE_GRAY;
					break;
				case 24:
					imgType = BufferedImage.TYPE_3BYTE_BGR;
					break;
				case 32:
					imgType = BufferedImage.TYPE_4BYTE_ABGR;
					break;
			}
		} else {
			switch (iData.depth) {
				case 8:
					imgType = BufferedImage.TYPE_BYTE_INDEXED;
					break;
			}
		}

		img = new BufferedImage(iData.width, iData.height, imgType);

		// Each pixel value is looked up in the palette, and setRGB converts the color to the image's
		// type.
		for (int y = iData.y; y < iData.height; y++) {
			for (int x = iData.x; x < iData.width; x++) {
				RGB c = iData.palette.getRGB(iData.getPixel(x, y));
				img.setRGB(x, y, (iData.getAlpha(x, y) << 24) | (c.red << 16) | (c.green << 8) | c.blue);
			}
		}

		return img;
    }
    
    /**
     * Transforms the given SWT color to a AWT Color.
     * @param rgb the SWT color that we want to transform
     * @return AWT Color the transformed color
     */    
    protected java.awt.Color toAWTColor(final Color rgb) {
        // Only red, green and blue are copied, so any alpha is dropped.
        return new java.awt.Color(rgb.getRed(), rgb.getGreen(), rgb.getBlue());
    }
    
    /**
     * Transforms the given AWT color to a SWT Color.
     * @param rgb the AWT color that we want to transform
     * @return SWT color the transformed color
     */
    protected Color toSWTColor(final java.awt.Color rgb) {
        return new Color(Display.getDefault(), rgb.getRed(), rgb.getGreen(), rgb.getBlue());
    }  
    
    /**
     * Compensates for AWT having a different registration point
     * for text rendering than SWT.
     * 
     * @param y the y coordinate to transpose
     * @return the transposed y coordinate
     */
    protected int transposeTextY(final int y) {
       // AWT places text by its baseline, while draw2d gives the top of the text. Adding the
       // ascent of the GC's current font moves it down, e.g. y 10 with ascent 12 draws at baseline
       // 22.
       return y + getFontMetrics().getAscent(); 
    }
    
    /**
     * Forms a struct containing the state of a graphic
     * context.
     *
     */
    protected class State
    {
        private double zoom;
        private int x;
        private int y;
        private int lineWidth;
        private Shape clip;
        private AffineTransform transform;

        public State(final double zoom, final int x, final int y, final int lineWidth, final Shape clip, final AffineTransform transform) {
            this.zoom = zoom;
            this.x = x;
            this.y = y;
            this.lineWidth = lineWidth;
            this.clip = clip;
            this.transform = transform;
        }
    } 
}
