/*
 * Adapts draw2d drawing calls onto an EpsGraphics2D renderer so that figures can be written out as
 * PostScript, while a GC on the default display is kept alongside for font metrics and mirrored
 * settings. Setters only record values in currentState. Each drawing method adds the running
 * translation to its coordinates and calls checkPaint, checkFill or checkText, which push pending
 * attributes into the GC and the EPS renderer before drawing. pushState and popState save and
 * restore whole State copies on a stack. translate and setClip keep relativeClip origin-relative,
 * while State holds the clip in absolute coordinates.
 */
package be.ac.garvevex.cocompose.eclipse.draw2d;

import java.awt.BasicStroke;
import java.awt.Polygon;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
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
 * A draw2d Graphics implementation that renders through an
 * <code>EpsGraphics2D</code> to produce PostScript output.
 *
 * @see Graphics
 */
public class EPSGraphics
	extends Graphics
{

	/* Dash array == {5} -> dash of 5 points */
	private static final float[] DASH = new float[] { 5 };
	/* Dot array == {1} -> dot of 1 point */
	private static final float[] DOT = new float[] { 1 };
	/* DashDot array == {5,1,1,1} -> dash of 5 points followed by dot of 1 point, gaps of 1 */
	private static final float[] DASHDOT = new float[] { 5, 1, 1, 1 };
	/* DashDotDot == {5,1,1,1,1,1} -> dash of 5 points followed by two dots of 1 point each */
	private static final float[] DASHDOTDOT = new float[] { 5, 1, 1, 1, 1, 1 };

	private static final boolean FILL_MODE = true;
	private static final boolean DRAW_MODE = true;

	/**
	 * Snapshot of every drawing attribute; the clip fields are absolute, with translation already
	 * added, and dx/dy hold that translation so that a saved copy can restore it.
	 */
	protected class State
		implements Cloneable
	{

		public Color fgColor;
		public Color bgColor;
		public int lineStyle;
		public int lineWidth;
		public Font font;

		public int dx;
		public int dy;

		public int clipX;
		public int clipY;
		public int clipW;
		public int clipH;

		public boolean xor;

		/**
		 * Object.clone gives a shallow copy, so Color and Font references are shared with the
		 * original; this class only ever reassigns them and never changes them in place.
		 */
		@Override public Object clone() throws CloneNotSupportedException
		{
			return super.clone();
		}

		/**
		 * Copies every field into an existing instance, matching what clone produces in a new one.
		 */
		public void copyFrom(State s)
		{
			this.bgColor = s.bgColor;
			this.fgColor = s.fgColor;
			this.clipH = s.clipH;
			this.clipW = s.clipW;
			this.clipX = s.clipX;
			this.clipY = s.clipY;
			this.dx = s.dx;
			this.dy = s.dy;
			this.lineStyle = s.lineStyle;
			this.lineWidth = s.lineWidth;
			this.font = s.font;
			this.xor = s.xor;
		}
	}

	/**
	 * inner receives all output, gc is only measured and mirrored, and stateStack holds State
	 * clones pushed by pushState.
	 */
	private EpsGraphics2D inner;
	private GC gc;
	private Stack stateStack;

	/**
	 * currentState is what callers asked for, and appliedState is what the GC was last given; the
	 * check methods compare the two so GC setters run only on a change.
	 */
	private State currentState;
	private State appliedState;

	/**
	 * The clipping rectangle relative to the graphics origin.
	 */
	private Rectangle relativeClip;

	/**
	 * Absolute translate-x component.
	 */
	private int translateX;

	/**
	 * Absolute translate-y component.
	 */
	private int translateY;

	/**
	 * Creates a new instance whose EPS document has the given title.
	 * @param title - the title of the EPS document
	 */
	public EPSGraphics(String title)
	{
		stateStack = new Stack();
		currentState = new State();
		appliedState = new State();

		translateY = translateX = 0;

		// Creating the GC needs an SWT Display to be available; its defaults seed both states
		// below.
		gc = new GC(Display.getDefault());

		inner = new EpsGraphics2D(title);

		// Not the GC's clipping, which is the screen: the whole diagram is painted, however large.
		relativeClip = new Rectangle(Integer.MIN_VALUE / 4, Integer.MIN_VALUE / 4,
				Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);

		// Both states start equal, so no GC setter runs until a caller changes something.
		currentState.bgColor = appliedState.bgColor = gc.getBackground();
		currentState.fgColor = appliedState.fgColor = gc.getForeground();
		currentState.font = appliedState.font = gc.getFont();

		currentState.lineWidth = appliedState.lineWidth = gc.getLineWidth();
		currentState.lineStyle = appliedState.lineStyle = gc.getLineStyle();

		currentState.clipX = appliedState.clipX = relativeClip.x;
		currentState.clipY = appliedState.clipY = relativeClip.y;
		currentState.clipW = appliedState.clipW = relativeClip.width;
		currentState.clipH = appliedState.clipH = relativeClip.height;

		currentState.xor = appliedState.xor = gc.getXORMode();
	}

	/**
	 * Restricts future rendering within the intersection of the current clipping area
	 * and the rectangular region specified by <i>r</i>.
	 */
	public void clipRect(Rectangle r)
	{
		// The intersection is taken in origin-relative terms and then stored absolute; with
		// translation (10,20), a relative clip (0,0,50,50) becomes (10,20,50,50).
		relativeClip.intersect(r);
		setClipAbsolute(relativeClip.x + translateX,
				relativeClip.y + translateY,
				relativeClip.width,
				relativeClip.height);
	}

	/**
	 * Releases the EPS renderer and the GC; drawing afterwards uses disposed objects.
	 */
	public void dispose()
	{
		stateStack.clear();
		inner.dispose();
		gc.dispose();
	}

	public void drawArc(int x, int y, int w, int h, int offset, int length)
	{
		checkPaint();
		// Every shape passes its width and height enlarged by one, e.g. drawRectangle(0,0,10,5) at
		// no translation becomes drawRect(0,0,11,6).
		inner.drawArc(x + translateX, y + translateY, w + 1, h + 1, offset, length);
	}

	public void fillArc(int x, int y, int w, int h, int offset, int length)
	{
		checkFill();
		inner.fillArc(x + translateX, y + translateY, w + 1, h + 1, offset, length);
	}

	public void fillGradient(int x, int y, int w, int h, boolean vertical)
	{
		checkFill();
		// The vertical flag is passed as fill3DRect's raised argument, and the fill uses the
		// background colour set by checkFill.
		inner.fill3DRect(x + translateX, y + translateY, w + 1, h + 1, vertical);
	}

	public void drawFocus(int x, int y, int w, int h)
	{
		checkPaint();
		inner.drawRect(x + translateX, y + translateY, w + 1, h + 1);
	}

	public void drawImage(Image srcImage, int x, int y)
	{
		checkFill();
		// After checkFill the renderer colour is the background colour, so the image background is
		// set to that too.
		inner.setBackground(inner.getColor());
		inner.drawImage(toAWTImage(srcImage), x + translateX, y + translateY, null);
	}

	public void drawImage(Image srcImage, int x1, int y1, int w1, int h1, int x2, int y2,
			int w2, int h2)
	{
		checkFill();
		inner.setBackground(inner.getColor());
		// The last rectangle given (x2, y2, w2, h2) is the destination and the first (x1, y1, w1,
		// h1) is the source; both are given as corner pairs. Only the destination is translated;
		// the source is in image space.
		inner.drawImage(toAWTImage(srcImage), x2 + translateX, y2 + translateY,
				x2 + w2 + translateX,
				y2 + h2 + translateY, x1, y1, x1 + w1, y1 + h1, null);
	}

	public void drawLine(int x1, int y1, int x2, int y2)
	{
		checkPaint();
		inner.drawLine(x1 + translateX, y1 + translateY, x2 + translateX, y2 + translateY);
	}

	public void drawOval(int x, int y, int w, int h)
	{
		checkPaint();
		inner.drawOval(x + translateX, y + translateY, w + 1, h + 1);
	}

	public void fillOval(int x, int y, int w, int h)
	{
		checkFill();
		inner.fillOval(x + translateX, y + translateY, w + 1, h + 1);
	}

	public void drawPolygon(PointList points)
	{
		checkPaint();
		// The caller's list is shifted in place and shifted back in finally, so it is left as
		// passed even if drawing throws.
		points.translate(translateX, translateY);
		try {
			inner.drawPolygon(toPolygon(points));
		}
		finally {
			points.translate(-translateX, -translateY);
		}
	}

	public void fillPolygon(PointList points)
	{
		checkFill();
		points.translate(translateX, translateY);
		try {
			inner.fillPolygon(toPolygon(points));
		}
		finally {
			points.translate(-translateX, -translateY);
		}
	}

	public void drawPolyline(PointList points)
	{
		checkPaint();
		points.translate(translateX, translateY);
		try {
			// toIntArray is flat as x0,y0,x1,y1,…, so entry i*2 is an x and i*2+1 a y.
			int nPoints = points.size();
			int[] pts = points.toIntArray();
			int[] xPoints = new int[nPoints];
			int[] yPoints = new int[nPoints];
			for (int i = 0; i < nPoints; i++) {
				xPoints[i] = pts[i * 2];
				yPoints[i] = pts[i * 2 + 1];
			}
			inner.drawPolyline(xPoints, yPoints, nPoints);
		}
		finally {
			points.translate(-translateX, -translateY);
		}
	}

	public void drawRectangle(int x, int y, int width, int height)
	{
		checkPaint();
		inner.drawRect(x + translateX, y + translateY, width + 1, height + 1);
	}

	public void fillRectangle(int x, int y, int width, int height)
	{
		checkFill();
		inner.fillRect(x + translateX, y + translateY, width + 1, height + 1);
	}

	public void drawRoundRectangle(Rectangle r, int arcWidth, int arcHeight)
	{
		checkPaint();
		inner.drawRoundRect(r.x + translateX,
				r.y + translateY,
				r.width + 1,
				r.height + 1,
				arcWidth,
				arcHeight);
	}

	public void fillRoundRectangle(Rectangle r, int arcWidth, int arcHeight)
	{
		checkFill();
		inner.fillRoundRect(r.x + translateX,
				r.y + translateY,
				r.width + 1,
				r.height + 1,
				arcWidth,
				arcHeight);
	}

	/**
	 * Java2D drawString takes the baseline, so the top-left y from draw2d is moved down by the
	 * font ascent; the four text methods do the same thing.
	 */
	public void drawText(String s, int x, int y)
	{
		checkText();
		inner.drawString(s, x + translateX, transposeTextY(y + translateY));
	}

	public void drawString(String s, int x, int y)
	{
		checkText();
		inner.drawString(s, x + translateX, transposeTextY(y + translateY));
	}

	public void fillString(String s, int x, int y)
	{
		checkText();
		inner.drawString(s, x + translateX, transposeTextY(y + translateY));
	}

	public void fillText(String s, int x, int y)
	{
		checkText();
		inner.drawString(s, x + translateX, transposeTextY(y + translateY));
	}

	public Color getBackgroundColor()
	{
		return currentState.bgColor;
	}

	/**
	 * Returns the clip in origin-relative terms, written into the caller's rectangle.
	 */
	public Rectangle getClip(Rectangle rect)
	{
		rect.setBounds(relativeClip);
		return rect;
	}

	public Font getFont()
	{
		return currentState.font;
	}

	public FontMetrics getFontMetrics()
	{
		// checkText first puts the current font on the GC, so the metrics describe the font that
		// will be drawn.
		checkText();
		return gc.getFontMetrics();
	}

	public Color getForegroundColor()
	{
		return currentState.fgColor;
	}

	public int getLineStyle()
	{
		return currentState.lineStyle;
	}

	public int getLineWidth()
	{
		return currentState.lineWidth;
	}

	public boolean getXORMode()
	{
		return currentState.xor;
	}

	public void popState()
	{
		// Removes the top State; restoreState below only peeks, leaving it for later restores.
		// Either call throws EmptyStackException on an empty stack.
		restoreState((State) stateStack.pop());
	}

	public void pushState()
	{
		try {
			// Translation and clip are saved too, because setTranslation and setClipAbsolute write
			// them into currentState.
			stateStack.push(currentState.clone());
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	public void restoreState()
	{
		restoreState((State) stateStack.peek());
	}

	public void scale(double d)
	{
		// scaling is ignored
	}

	public void setBackgroundColor(Color rgb)
	{
		// Only recorded here; the GC and renderer see the new colour at the next draw.
		if (!currentState.bgColor.equals(rgb))
			currentState.bgColor = rgb;
	}

	/**
	 * Replaces the clip rather than intersecting it, and stores it both relative and absolute.
	 */
	public void setClip(Rectangle r)
	{
		relativeClip.x = r.x;
		relativeClip.y = r.y;
		relativeClip.width = r.width;
		relativeClip.height = r.height;
		setClipAbsolute(r.x + translateX, r.y + translateY, r.width, r.height);
	}

	public void setFont(Font f)
	{
		if (currentState.font != f)
			currentState.font = f;
	}

	public void setForegroundColor(Color rgb)
	{
		if (!currentState.fgColor.equals(rgb))
			currentState.fgColor = rgb;
	}

	public void setLineStyle(int style)
	{
		if (currentState.lineStyle != style)
			currentState.lineStyle = style;
	}

	public void setLineWidth(int width)
	{
		if (currentState.lineWidth != width)
			currentState.lineWidth = width;
	}

	public void setXORMode(boolean b)
	{
		// do nothing
	}

	/**
	 * The absolute clip stays put, so its relative form moves the other way: after translate(5,5),
	 * a relative clip at (0,0) reads (-5,-5).
	 */
	public void translate(int dx, int dy)
	{
		setTranslation(translateX + dx, translateY + dy);

		relativeClip.x -= dx;
		relativeClip.y -= dy;
	}

	@Override public String toString()
	{
		return inner.toString();
	}

	/**
	 * Convert from draw2d to java.awt
	 */
	protected Polygon toPolygon(PointList points)
	{
		Polygon pol = new Polygon();
		for (int i = 0; i < points.size(); i++) {
			Point pt = points.getPoint(i);
			pol.addPoint(pt.x, pt.y);
		}
		return pol;
	}

	/**
	 * Convert from swt to java.awt
	 */
	protected BufferedImage toAWTImage(Image srcImage)
	{
		// The output type has no alpha, so every transparent pixel is flattened onto the current
		// background colour in three passes: zero alpha, the transparentPixel value and a zero
		// mask bit.
		srcImage.setBackground(getBackgroundColor());
		ImageData src = srcImage.getImageData();
		BufferedImage awtImage = new BufferedImage(src.width, src.height,
				BufferedImage.TYPE_INT_RGB);
		int[] pixels = new int[src.width * src.height];
		for (int y = src.y; y < src.height; y++)
			src.getPixels(src.x, y, src.width, pixels, y * src.width);

		// The background is packed as opaque 0xffRRGGBB, e.g. white (255,255,255) gives
		// 0xffffffff.
		RGB rgb = getBackgroundColor().getRGB();
		for (int y = src.y; y < src.height; y++) {
			for (int x = src.x; x < src.width; x++) {
				if (src.getAlpha(x, y) == 0)
					pixels[y * src.width + x] = 0xff000000 | (rgb.red << 16)
							| (rgb.green << 8) | (rgb.blue);
				else {
					// A pixel value is a palette index or masked value: the palette gives its color.
					RGB c = src.palette.getRGB(pixels[y * src.width + x]);
					pixels[y * src.width + x] = 0xff000000 | (c.red << 16) | (c.green << 8) | c.blue;
				}
			}
		}

		if (src.transparentPixel != -1)
			for (int i = 0; i < pixels.length; i++)
				if (src.getPixel(i % src.width, i / src.width) == src.transparentPixel)
					pixels[i] = 0xff000000 | (rgb.red << 16) | (rgb.green << 8)
							| (rgb.blue);

		ImageData mask = src.getTransparencyMask();
		if (mask != null) {
			for (int y = mask.y; y < mask.height; y++) {
				for (int x = mask.x; x < mask.width; x++) {
					if (mask.getPixel(x, y) == 0)
						pixels[y * mask.width + x] = 0xff000000 | (rgb.red << 16)
								| (rgb.green << 8) | (rgb.blue);
				}
			}
		}

		awtImage.setRGB(0, 0, src.width, src.height, pixels, 0, src.width);

		return awtImage;
	}

	/**
	 * Convert from swt to java.awt
	 */
	protected java.awt.Color toAWTColor(Color rgb)
	{
		// Only red, green and blue are carried over, so the AWT colour is fully opaque.
		return new java.awt.Color(rgb.getRed(), rgb.getGreen(), rgb.getBlue());
	}

	/**
	 * Convert from awt to swt
	 */
	protected Color toSWTColor(java.awt.Color rgb)
	{
		return new Color(Display.getDefault(), rgb.getRed(), rgb.getGreen(), rgb.getBlue());
	}

	protected int transposeTextY(int y)
	{
		// Calls getFontMetrics for every string, which runs checkText again.
		return y + getFontMetrics().getAscent();
	}

	protected void setInnerLineStyle(int style)
	{
		// A new stroke is built with the other attributes kept; any style not listed, such as
		// SWT.LINE_SOLID, leaves dash null, which gives a solid line. Non-BasicStroke strokes are
		// left unchanged.
		Stroke stroke = inner.getStroke();
		if (stroke instanceof BasicStroke) {
			BasicStroke bs = (BasicStroke) stroke;
			float[] dash = null;
			if (SWT.LINE_DASH == style)
				dash = DASH;
			else if (SWT.LINE_DOT == style)
				dash = DOT;
			else if (SWT.LINE_DASHDOT == style)
				dash = DASHDOT;
			else if (SWT.LINE_DASHDOTDOT == style)
				dash = DASHDOTDOT;

			BasicStroke nbs = new BasicStroke(bs.getLineWidth(), bs.getEndCap(),
					bs.getLineJoin(), bs.getMiterLimit(), dash, bs.getDashPhase());
			inner.setStroke(nbs);
		}
	}

	protected void setInnerLineWidth(int width)
	{
		Stroke stroke = inner.getStroke();
		if (stroke instanceof BasicStroke) {
			BasicStroke bs = (BasicStroke) stroke;
			// The dash array is kept, so width and style can be set in either order.
			BasicStroke nbs = new BasicStroke(width, bs.getEndCap(),
					bs.getLineJoin(), bs.getMiterLimit(), bs.getDashArray(),
					bs.getDashPhase());
			inner.setStroke(nbs);
		}
	}

	protected void setInnerFont(Font f)
	{
		// Only the first FontData is used. Its height in points becomes the AWT size, and its
		// style bits pass straight through, because SWT.BOLD and SWT.ITALIC share their values (1
		// and 2) with java.awt.Font.BOLD and ITALIC.
		FontData[] fd = f.getFontData();
		inner.setFont(new java.awt.Font(fd[0].getName(), fd[0].getStyle(), fd[0].getHeight()));
	}

	protected void setClipAbsolute(int x, int y, int w, int h)
	{
		// Only records the clip; checkGC hands it to the GC and renderer at the next draw.
		if (currentState.clipW == w && currentState.clipH == h
				&& currentState.clipX == x && currentState.clipY == y)
			return;
		currentState.clipX = x;
		currentState.clipY = y;
		currentState.clipW = w;
		currentState.clipH = h;
	}

	protected void checkGC()
	{
		// XOR mode is mirrored to the GC only; the EPS renderer has no counterpart set here.
		if (appliedState.xor != currentState.xor)
			gc.setXORMode((appliedState.xor = currentState.xor));

		if (appliedState.clipX != currentState.clipX
				|| appliedState.clipY != currentState.clipY
				|| appliedState.clipW != currentState.clipW
				|| appliedState.clipH != currentState.clipH) {
			gc.setClipping((appliedState.clipX = currentState.clipX),
					(appliedState.clipY = currentState.clipY),
					(appliedState.clipW = currentState.clipW),
					(appliedState.clipH = currentState.clipH));
			// The renderer gets the clip only when it differs from appliedState, the same test
			// that guards the GC call.
			inner.setClip(currentState.clipX, currentState.clipY, currentState.clipW,
					currentState.clipH);
		}
	}

	protected void checkPaint()
	{
		checkGC();

		// GC calls stay guarded, but the renderer colour and stroke are set on every call, because
		// checkFill overwrites the same renderer colour with the background.
		if (!appliedState.fgColor.equals(currentState.fgColor))
			gc.setForeground((appliedState.fgColor = currentState.fgColor));
		inner.setColor(toAWTColor(currentState.fgColor));

		if (appliedState.lineStyle != currentState.lineStyle)
			gc.setLineStyle((appliedState.lineStyle = currentState.lineStyle));
		setInnerLineStyle(currentState.lineStyle);

		if (appliedState.lineWidth != currentState.lineWidth)
			gc.setLineWidth((appliedState.lineWidth = currentState.lineWidth));
		setInnerLineWidth(currentState.lineWidth);
	}

	protected void checkFill()
	{
		checkGC();

		if (!appliedState.bgColor.equals(currentState.bgColor))
			gc.setBackground((appliedState.bgColor = currentState.bgColor));
		// Fills draw with the background colour, as in draw2d.
		inner.setColor(toAWTColor(currentState.bgColor));
	}

	final protected void checkText()
	{
		checkPaint();

		// The font goes to both targets only on a change; equals compares the SWT fonts.
		if (!appliedState.font.equals(currentState.font)) {
			gc.setFont((appliedState.font = currentState.font));
			setInnerFont(currentState.font);
		}
	}

	protected void setTranslation(int x, int y)
	{
		// Writing dx/dy keeps the translation inside currentState, so pushState captures it.
		currentState.dx = translateX = x;
		currentState.dy = translateY = y;
	}

	protected void restoreState(State s)
	{
		// Goes through the setters so that only changed values are recorded, then restores the
		// translation before relativeClip is derived from it. A saved absolute clip (10,20) with
		// dx=10 and dy=20 gives relative (0,0).
		setBackgroundColor(s.bgColor);
		setForegroundColor(s.fgColor);
		setLineStyle(s.lineStyle);
		setLineWidth(s.lineWidth);
		setFont(s.font);
		setXORMode(s.xor);
		setClipAbsolute(s.clipX, s.clipY, s.clipW, s.clipH);
		setTranslation(s.dx, s.dy);
		this.relativeClip.x = s.clipX - translateX;
		this.relativeClip.y = s.clipY - translateY;
		this.relativeClip.width = s.clipW;
		this.relativeClip.height = s.clipH;
	}

}
