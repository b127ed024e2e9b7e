package be.ac.garvevex.cocompose.eclipse;

import java.awt.BasicStroke;
import java.awt.GradientPaint;
import java.awt.Polygon;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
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
 * Draw2D Graphics that writes EPS through an EpsGraphics2D. Color, stroke, clip, transform and
 * font live in inner. The SWT GC only mirrors the font so getFont and getFontMetrics answer in SWT
 * terms.
 */
public class EPSGraphics extends Graphics {

	/**
	 * Dash arrays for the SWT line styles. getLineStyle matches them by content, so setLineStyle
	 * and getLineStyle must use these same arrays for a style to round-trip.
	 */
	private static final float[] DASH = new float[]{ 5.0f } ;
	private static final float[] DOT = new float[]{ 1.0f } ;
	private static final float[] DASHDOT = new float[]{ 5.0f, 1.0f, 1.0f, 1.0f } ;
	private static final float[] DASHDOTDOT = new float[]{ 5.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f } ;
	
	/**
	 * the EpsGraphics2D instance
	 */
	private EpsGraphics2D inner = new EpsGraphics2D();
	/**
	 * the internal GC instance for font and stringExtent
	 */
	private GC gc = new GC(Display.getDefault());
	/**
	 * The stack used for push-/popState()
	 * TODO save more than the EpsGraphics2D
	 */
	private Stack innerStack = new Stack();
	/**
	 * The SWT fonts made for the GC, one for each AWT font, released with the GC
	 */
	private Map gcFonts = new HashMap();

	public EPSGraphics() {
		super();
		
		// Syncs the GC font to inner's default font so font queries are right before any setFont
		// call.
		updateGCFont();
	}
	/**
	 * @see org.eclipse.draw2d.Graphics#clipRect(Rectangle)
	 */
	public void clipRect(Rectangle r) {
		inner.clipRect(r.x, r.y, r.width, r.height);
		
	}
	/**
	 * @see org.eclipse.draw2d.Graphics#dispose()
	 */
	public void dispose() {
		inner.dispose();
		
		gc.dispose();
		for (Iterator i = gcFonts.values().iterator(); i.hasNext();)
			((Font) i.next()).dispose();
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
		inner.fillArc(x, y, w, h, offset, length);
		
	}

	/**
	 * fills a rectangle with a gradient from the foreground to the background color
	 * @param x the top-left x coord
	 * @param y the top-left y coord
	 * @param w the width of r
	 * @param h the height of r
	 * @param vertical top to bottom if true, else left to right
	 */
	public void fillGradient(int x, int y, int w, int h, boolean vertical){
		java.awt.Color fg = inner.getColor();
		inner.setPaint(new GradientPaint(x, y, fg, vertical ? x : x + w, vertical ? y + h : y, inner.getBackground()));
		inner.fillRect(x, y, w, h);
		inner.setColor(fg);
	}

	/**
	 * @see org.eclipse.draw2d.Graphics#drawFocus(int, int, int, int)
	 */
	public void drawFocus(int x, int y, int w, int h) {
		//TODO really focus rect
		inner.drawRect(x, y, w, h);
		
	}
	/**
	 * @see org.eclipse.draw2d.Graphics#drawImage(Image, int, int)
	 */
	public void drawImage(Image srcImage, int x, int y) {
		inner.drawImage(toAWTImage(srcImage), x, y, null);
		
	}
	/**
	 * @see org.eclipse.draw2d.Graphics#drawImage(Image, int, int, int, int, int, int, int, int)
	 */
	public void drawImage(Image srcImage, int x1, int y1, int w1, int h1,
			int x2, int y2, int w2, int h2) {
		// AWT takes corner pairs, destination first and then source, not widths. For example, a
		// source of 0,0 size 10x5 becomes corners (0,0) and (10,5).
		inner.drawImage(toAWTImage(srcImage), 
				x2, y2, x2+w2, y2+h2,	// dest
				x1, y1, x1+w1, y1+h1,	// src
				null);
		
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
		inner.fillOval(x, y, w, h);
		
	}
	/**
	 * @see org.eclipse.draw2d.Graphics#drawPolygon(PointList)
	 */
	public void drawPolygon(PointList points) {
		inner.drawPolygon(toPolygon(points));
		
	}
	/**
	 * @see org.eclipse.draw2d.Graphics#fillPolygon(PointList)
	 */
	public void fillPolygon(PointList points) {
		inner.fillPolygon(toPolygon(points));
		
	}
	/**
	 * @see org.eclipse.draw2d.Graphics#drawPolyline(PointList)
	 */
	public void drawPolyline(PointList points) {
		// toIntArray holds x,y pairs, so point i sits at indexes 2i and 2i+1. For example,
		// [3,4,7,8] gives x {3,7} and y {4,8}.
		int nPoints = points.size();
		int[] pts = points.toIntArray();
		int [] xPoints = new int[nPoints];
		int [] yPoints = new int[nPoints];
		for(int i = 0; i < nPoints; i++){
			xPoints[i] = pts[i*2];
			yPoints[i] = pts[i*2 + 1];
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
		inner.fillRect(x, y, width, height);
		
	}
	/**
	 * @see org.eclipse.draw2d.Graphics#drawRoundRectangle(Rectangle, int, int)
	 */
	public void drawRoundRectangle(Rectangle r, int arcWidth, int arcHeight) {
		inner.drawRoundRect(r.x, r.y, r.width, r.height, arcWidth, arcHeight);
		
	}
	/**
	 * @see org.eclipse.draw2d.Graphics#fillRoundRectangle(Rectangle, int, int)
	 */
	public void fillRoundRectangle(Rectangle r, int arcWidth, int arcHeight) {
		inner.fillRoundRect(r.x, r.y, r.width, r.height, arcWidth, arcHeight);
		
	}
	/**
	 * @see org.eclipse.draw2d.Graphics#drawText(String, int, int)
	 */
	public void drawText(String s, int x, int y) {
		// draw2d gives the top of the text and AWT takes the baseline, so the ascent is added.
		inner.drawString(s, x, y + getFontMetrics().getAscent());
		
	}
	/**
	 * @see org.eclipse.draw2d.Graphics#drawString(String, int, int)
	 */
	public void drawString(String s, int x, int y) {
		inner.drawString(s, x, y + getFontMetrics().getAscent());
		
	}
	/**
	 * @see org.eclipse.draw2d.Graphics#fillString(String, int, int)
	 */
	public void fillString(String s, int x, int y) {
		inner.drawString(s, x, y + getFontMetrics().getAscent()); // this should fill, but only draws
		
	}

	/**
	 * @see org.eclipse.draw2d.Graphics#fillText(String, int, int)
	 */
	public void fillText(String s, int x, int y) {
		inner.drawString(s, x, y + getFontMetrics().getAscent()); // this should fill, but only draws
		
	}
	/**
	 * @see org.eclipse.draw2d.Graphics#getBackgroundColor()
	 */
	public Color getBackgroundColor() {
		java.awt.Color awtColor = inner.getBackground();
		// A new SWT Color is built from inner's RGB on every call, and any alpha is dropped.
		return new Color(Display.getDefault(), awtColor.getRed(), awtColor.getGreen(), awtColor.getBlue());
	}
	/**
	 * @see org.eclipse.draw2d.Graphics#getClip(Rectangle)
	 */
	public Rectangle getClip(Rectangle rect) {
		java.awt.Rectangle clipped = inner.getClipBounds(new java.awt.Rectangle(rect.x, rect.y, rect.width, rect.height));
		return rect.setBounds(new Rectangle(clipped.x, clipped.y, clipped.width, clipped.height));
	}
	/**
	 * @see org.eclipse.draw2d.Graphics#getFont()
	 */
	public Font getFont() {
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
		java.awt.Color awtColor = inner.getColor();
		return new Color(Display.getDefault(), awtColor.getRed(), awtColor.getGreen(), awtColor.getBlue());
	}
	/**
	 * @see org.eclipse.draw2d.Graphics#getLineStyle()
	 */
	public int getLineStyle() {
		// if stroke
		Stroke stroke = inner.getStroke();
		// Only a BasicStroke carries a dash array. Any other stroke, a null dash or an unknown
		// array all read back as solid.
		if(stroke instanceof BasicStroke) {
			BasicStroke bs = (BasicStroke)stroke;
			// dash
			float[] dash = bs.getDashArray();
			if(dash != null) {
				if(Arrays.equals(dash, EPSGraphics.DASH)){ 		// dash (SWT.LINE_DASH)
					return SWT.LINE_DASH;
				} else if(Arrays.equals(dash, EPSGraphics.DOT)){ 	// dot (SWT.LINE_DOT)
					return SWT.LINE_DOT;
				} else if(Arrays.equals(dash, EPSGraphics.DASHDOT)){ 	// dashdot (SWT.LINE_DASHDOT)
					return SWT.LINE_DASHDOT;
				} else if(Arrays.equals(dash, EPSGraphics.DASHDOTDOT)){ 	// dashdotdot (SWT.LINE_DASHDOTDOT)
					return SWT.LINE_DASHDOTDOT;
				}
			}	// -> it is the only value left, SWT.LINE_SOLID
		} 	// there is only this object implemented
		return SWT.LINE_SOLID;
	}
	/**
	 * @see org.eclipse.draw2d.Graphics#getLineWidth()
	 */
	public int getLineWidth() {
		// if stroke
		Stroke stroke = inner.getStroke();
		// The width is rounded to the nearest int, so 1.5 reads back as 2. A stroke that is not a
		// BasicStroke reads as 0.
		if(stroke instanceof BasicStroke) {
			// get basicstroke
			BasicStroke bs = (BasicStroke)stroke;
			// return lineWidth
			return Math.round(bs.getLineWidth());
		} else 	// there is only this object implemented
			return 0;
	}
	/**
	 * @see org.eclipse.draw2d.Graphics#getXORMode()
	 */
	public boolean getXORMode() {
		// XOR mode is never applied, so this always reports false.
		return false;
	}
	/**
	 * @see org.eclipse.draw2d.Graphics#popState()
	 */
	public void popState() {
		// A pop with nothing pushed is ignored, and the current state stays.
		if(innerStack.size() == 0) return;
		// The current inner is the copy made by pushState. Restoring the pushed instance brings
		// back its color, stroke, clip, transform and font.
		inner.dispose();
		inner = (EpsGraphics2D) innerStack.pop();
		// The font lives in inner, so the GC has to follow the restored one.
		updateGCFont(); // update the font
	}
	/**
	 * @see org.eclipse.draw2d.Graphics#pushState()
	 */
	public void pushState() {
		// The current instance is kept as is on the stack, and drawing continues on a copy.
		// Changes made after the push are dropped on pop. The GC font needs no update because the
		// copy has the same font.
		innerStack.push(inner);
		inner = (EpsGraphics2D) inner.create();
	}
	/**
	 * @see org.eclipse.draw2d.Graphics#restoreState()
	 */
	public void restoreState() {
	}
	/**
	 * @see org.eclipse.draw2d.Graphics#scale(double)
	 */
	public void scale(double amount) {
		inner.scale(amount, amount);
	}
	/**
	 * @see org.eclipse.draw2d.Graphics#setBackgroundColor(Color)
	 */
	public void setBackgroundColor(Color rgb) {
		inner.setBackground(new java.awt.Color(rgb.getRed(), rgb.getGreen(), rgb.getBlue()));
	}

	/**
	 * @see org.eclipse.draw2d.Graphics#setXORMode(boolean)
	 */
	public void setXORMode(boolean b) {
		//TODO impl
	}

	/**
	 * @see org.eclipse.draw2d.Graphics#setClip(Rectangle)
	 */
	public void setClip(Rectangle r) {
		inner.setClip(r.x, r.y, r.width, r.height);
	}
	/**
	 * @see org.eclipse.draw2d.Graphics#setFont(Font)
	 */
	public void setFont(Font f) {
		FontData [] fd = f.getFontData();
		// Only the first FontData is used. Its SWT style bits are passed unchanged as the AWT
		// style, and its height is used as the point size.
		inner.setFont(new java.awt.Font(fd[0].getName(), fd[0].getStyle(), fd[0].getHeight()));
		// Rebuilds the GC font from the AWT font just set, so metrics follow it.
		updateGCFont(); // update the font
	}
	/**
	 * @see org.eclipse.draw2d.Graphics#setForegroundColor(Color)
	 */
	public void setForegroundColor(Color rgb) {
		inner.setColor(new java.awt.Color(rgb.getRed(), rgb.getGreen(), rgb.getBlue()));
	}
	/**
	 * @see org.eclipse.draw2d.Graphics#setLineStyle(int)
	 */
	public void setLineStyle(int style) {
		// if stroke
		Stroke stroke = inner.getStroke();
		if(stroke instanceof BasicStroke) {
			// get basicstroke
			BasicStroke bs = (BasicStroke)stroke;
			// modify
			float[] dash = null; 	// solid
			// Any style not listed, SWT.LINE_SOLID included, leaves dash null, which means solid.
			// BasicStroke is immutable, so a new one is built that keeps width, cap, join, miter
			// and phase.
			if(SWT.LINE_DASH == style){ 		// dash
				dash = EPSGraphics.DASH;
			} else if(SWT.LINE_DOT == style){ 	// dot
				dash = EPSGraphics.DOT;
			} else if(SWT.LINE_DASHDOT == style){ 	// dashdot
				dash = EPSGraphics.DASHDOT;
			} else if(SWT.LINE_DASHDOTDOT == style){ 	// dashdotdot
				dash = EPSGraphics.DASHDOTDOT;
			}
			BasicStroke nbs = new BasicStroke(bs.getLineWidth(), bs.getEndCap(), bs.getLineJoin(), bs.getMiterLimit(),
					dash, bs.getDashPhase());
			// set the stroke
			inner.setStroke(nbs);
		} 	// there is only this object implemented
	}

	/**
	 * @see org.eclipse.draw2d.Graphics#setLineWidth(int)
	 */
	public void setLineWidth(int width) {
		// if stroke
		Stroke stroke = inner.getStroke();
		if(stroke instanceof BasicStroke) {
			// get basicstroke
			BasicStroke bs = (BasicStroke)stroke;
			// modify
			BasicStroke nbs = new BasicStroke(width, bs.getEndCap(), bs.getLineJoin(), bs.getMiterLimit(),
					bs.getDashArray(), bs.getDashPhase());
			// set the stroke
			inner.setStroke(nbs);
		} 	// there is only this object implemented
	}

	/**
	 * @see org.eclipse.draw2d.Graphics#translate(int, int)
	 */
	public void translate(int dx, int dy) {
		inner.translate(dx, dy);
	}
	/**
	 * return the polygon for the AWT eqivalent
	 * @param points the pointlist
	 * @return polygon the Polygon
	 */
	protected Polygon toPolygon(PointList points){
		// Points are added in list order. An empty list gives an empty polygon.
		Polygon pol = new Polygon();
		for(int i = 0; i < points.size(); i++){
			Point pt = points.getPoint(i);
			pol.addPoint(pt.x, pt.y);
		}
		return pol;
	}
	/**
	 * update the GC font
	 */
	protected void updateGCFont(){
		java.awt.Font font = inner.getFont();
		// An SWT Font is built once for each AWT font. Note that SWT takes height before style,
		// while AWT's order is name, style, size.
		Font gcFont = (Font) gcFonts.get(font);
		if (gcFont == null) {
			gcFont = new Font(Display.getDefault(), font.getName(), font.getSize(), font.getStyle());
			gcFonts.put(font, gcFont);
		}
		gc.setFont(gcFont);
	}
	/**
	 * converts an SWT image to an AWT image
	 * @param srcImage the src SWT Image
	 * @return BufferedImage the AWT image
	 */
	protected BufferedImage toAWTImage(Image srcImage){
		// Maps SWT depth to a BufferedImage type: direct 8, 24 and 32 bit become gray, BGR and
		// ABGR, and indexed 8 bit becomes byte-indexed. Other depths keep INT_ARGB.
		ImageData src = srcImage.getImageData();
		/* convert the image to a AWT BufferedImage */
		int type = BufferedImage.TYPE_INT_ARGB;
		if(src.palette.isDirect){
			switch (src.depth){
				case 8: type = BufferedImage.TYPE_BYTE_GRAY;
					break;
				case 24: type = BufferedImage.TYPE_3BYTE_BGR;
					break;
				case 32: type = BufferedImage.TYPE_4BYTE_ABGR;
					break;
				default:
					break;
			}
		} else {
			switch (src.depth){
				case 8: type = BufferedImage.TYPE_BYTE_INDEXED;
					break;
				default:
					break;
			}
		}
		// create image
		BufferedImage awtImage = new BufferedImage(src.width, src.height, type);

		// write scanlines: each pixel value is looked up in the palette, and setRGB converts the
		// color to the image's type
		for (int y = src.y; y < src.height; y++) {
			for (int x = src.x; x < src.width; x++) {
				RGB rgb = src.palette.getRGB(src.getPixel(x, y));
				awtImage.setRGB(x, y, (src.getAlpha(x, y) << 24) | (rgb.red << 16) | (rgb.green << 8) | rgb.blue);
			}
		}
		return awtImage;
	}
}
