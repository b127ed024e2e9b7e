package be.ac.garvevex.cocompose.eclipse.draw2d;

import java.awt.BasicStroke;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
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

/**
 * Adapts the draw2d Graphics calls onto an AWT Graphics2D. An SWT GC on the default display
 * shadows the state and supplies font metrics. currentState holds what the client asked for, and
 * appliedState holds what was last pushed to the gc.
 */
public class AWTGraphics extends Graphics {

  public AWTGraphics(Graphics2D g) {
    gc = new GC(Display.getDefault());
    stateStack = new Stack();
    currentState = new State();
    appliedState = new State();
    translateX = 0;
    translateY = 0;
    fontSizeFactor = 1.0f;

    if(g == null){
      throw new Error("Inner Graphics2D object may not be null");
    } else {
      inner = g;
    }

    // Not the gc's clipping, which is the screen: the whole diagram is painted, however large.
    relativeClip = new Rectangle(Integer.MIN_VALUE / 4, Integer.MIN_VALUE / 4,
            Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
    // Both states start from the gc defaults, so the first check call only pushes values that have
    // actually changed.
    appliedState.bgColor = currentState.bgColor = gc.getBackground();
    inner.setBackground(toAWTColor(currentState.bgColor));
    appliedState.fgColor = currentState.fgColor = gc.getForeground();
    inner.setColor(toAWTColor(currentState.fgColor));
    appliedState.font = currentState.font = gc.getFont();
    setInnerFont(currentState.font);
    appliedState.lineWidth = currentState.lineWidth = gc.getLineWidth();
    setInnerLineWidth(currentState.lineWidth);
    appliedState.lineStyle = currentState.lineStyle = gc.getLineStyle();
    setInnerLineStyle(currentState.lineStyle);
    appliedState.clipX = currentState.clipX = relativeClip.x;
    appliedState.clipY = currentState.clipY = relativeClip.y;
    appliedState.clipW = currentState.clipW = relativeClip.width;
    appliedState.clipH = currentState.clipH = relativeClip.height;
    appliedState.xor = currentState.xor = gc.getXORMode();

  }

  /* (non-Javadoc)
   * @see org.eclipse.draw2d.Graphics#clipRect(org.eclipse.draw2d.geometry.Rectangle)
   */
  public void clipRect(Rectangle r){

    // The intersection is done in relative coordinates and then converted to absolute by adding
    // the translation.
    relativeClip.intersect(r);
    this.setClipAbsolute(relativeClip.x + translateX, relativeClip.y + translateY,
                    relativeClip.width, relativeClip.height);
  }

  /* (non-Javadoc)
   * @see org.eclipse.draw2d.Graphics#dispose()
   */
  public void dispose() {
    // This disposes the Graphics2D handed to the constructor as well, so the caller must not use
    // it afterwards.
    try {
      stateStack.clear();
      inner.dispose();
      gc.dispose();
    } finally {

    }
  }

  /* (non-Javadoc)
   * @see org.eclipse.draw2d.Graphics#drawArc(int, int, int, int, int, int)
   */
  public void drawArc(int x, int y, int w, int h, int offset, int length) {
    this.checkPaint();
    inner.drawArc(x + translateX, y + translateY, w + 1, h + 1, offset, length);
  }

  /* (non-Javadoc)
   * @see org.eclipse.draw2d.Graphics#fillArc(int, int, int, int, int, int)
   */
  public void fillArc(int x, int y, int w, int h, int offset, int length) {
    this.checkFill();
    inner.fillArc(x + translateX, y + translateY, w + 1, h + 1, offset, length);

  }

  /* (non-Javadoc)
   * @see org.eclipse.draw2d.Graphics#fillGradient(int, int, int, int, boolean)
   */
  public void fillGradient(int x, int y, int w, int h, boolean vertical) {
    this.checkFill();
    // From the foreground to the background color, top to bottom or left to right, as SWT fills.
    x += translateX;
    y += translateY;
    inner.setPaint(new GradientPaint(x, y, toAWTColor(currentState.fgColor),
            vertical ? x : x + w, vertical ? y + h : y, toAWTColor(currentState.bgColor)));
    inner.fillRect(x, y, w + 1, h + 1);
  }

  /* (non-Javadoc)
   * @see org.eclipse.draw2d.Graphics#drawFocus(int, int, int, int)
   */
  public void drawFocus(int x, int y, int w, int h) {
    this.checkPaint();
    inner.drawRect(x + translateX, y + translateY, w + 1, h + 1);
  }

  /* (non-Javadoc)
   * @see org.eclipse.draw2d.Graphics#drawImage(org.eclipse.swt.graphics.Image, int, int)
   */
  public void drawImage(Image srcImage, int x, int y) {
    this.checkFill();
    // After checkFill the inner color is the client background, so this makes it the AWT
    // background as well.
    inner.setBackground(inner.getColor());
    inner.drawImage(toAWTImage(srcImage), x + translateX, y + translateY,
            null);
  }

  /* (non-Javadoc)
   * @see org.eclipse.draw2d.Graphics#drawImage(org.eclipse.swt.graphics.Image, int, int, int, int, int, int, int, int)
   */
  public void drawImage(Image srcImage, int x1, int y1, int w1, int h1,
          int x2, int y2, int w2, int h2) {
    this.checkFill();
    inner.setBackground(inner.getColor());
    // AWT takes the destination corners first and then the source corners, so the x2/w2 rectangle
    // is the target and x1/w1 is the source. Only the target is translated; the source is in
    // image space.
    inner.drawImage(toAWTImage(srcImage), x2 + translateX, y2 + translateY,
            x2 + w2 + translateX, y2 + h2 + translateY,
            x1, y1, x1 + w1, y1 + h1,
            null);
  }

  /* (non-Javadoc)
   * @see org.eclipse.draw2d.Graphics#drawLine(int, int, int, int)
   */
  public void drawLine(int x1, int y1, int x2, int y2) {
    this.checkPaint();
    inner.drawLine(x1 + translateX, y1 + translateY, x2 + translateX,
            y2 + translateY);

  }

  /* (non-Javadoc)
   * @see org.eclipse.draw2d.Graphics#drawOval(int, int, int, int)
   */
  public void drawOval(int x, int y, int w, int h) {
    this.checkPaint();
    inner.drawOval(x + translateX, y + translateY, w + 1, h + 1);

  }

  /* (non-Javadoc)
   * @see org.eclipse.draw2d.Graphics#fillOval(int, int, int, int)
   */
  public void fillOval(int x, int y, int w, int h) {
    this.checkFill();
    inner.fillOval(x + translateX, y + translateY, w + 1, h + 1);

  }

  /* (non-Javadoc)
   * @see org.eclipse.draw2d.Graphics#drawPolygon(org.eclipse.draw2d.geometry.PointList)
   */
  public void drawPolygon(PointList points) {
    this.checkPaint();
    // The caller's PointList is shifted in place and shifted back in finally, so it leaves
    // unchanged even if drawing throws.
    points.translate(translateX, translateY);
    try {
      inner.drawPolygon(toPolygon(points));
    } finally {
      points.translate(-translateX, -translateY);
    }

  }

  /* (non-Javadoc)
   * @see org.eclipse.draw2d.Graphics#fillPolygon(org.eclipse.draw2d.geometry.PointList)
   */
  public void fillPolygon(PointList points) {
    this.checkFill();
    points.translate(translateX, translateY);
    try {
      inner.fillPolygon(toPolygon(points));
    } finally {
      points.translate(-translateX, -translateY);
    }
  }

  /* (non-Javadoc)
   * @see org.eclipse.draw2d.Graphics#drawPolyline(org.eclipse.draw2d.geometry.PointList)
   */
  public void drawPolyline(PointList points) {
    this.checkPaint();
    points.translate(translateX, translateY);
    try {
      int nPoints = points.size();
      int[] pts = points.toIntArray();
      int[] xPoints = new int[nPoints];
      int[] yPoints = new int[nPoints];

      // toIntArray interleaves x and y. For example, [1,2,3,4] becomes x {1,3} and y {2,4}.
      for(int i = 0; i < nPoints; i++){
        xPoints[i] = pts[i * 2];
        yPoints[i] = pts[i * 2 + 1];
      }
      inner.drawPolyline(xPoints, yPoints, nPoints);
    } finally {
      points.translate(-translateX, -translateY);
    }

  }

  /* (non-Javadoc)
   * @see org.eclipse.draw2d.Graphics#drawRectangle(int, int, int, int)
   */
  public void drawRectangle(int x, int y, int width, int height) {
    this.checkPaint();
    inner.drawRect(x + translateX, y + translateY, width + 1, height + 1);

  }

  /* (non-Javadoc)
   * @see org.eclipse.draw2d.Graphics#fillRectangle(int, int, int, int)
   */
  public void fillRectangle(int x, int y, int width, int height) {
    this.checkFill();
    inner.fillRect(x + translateX, y + translateY, width + 1, height + 1);

  }

  /* (non-Javadoc)
   * @see org.eclipse.draw2d.Graphics#drawRoundRectangle(org.eclipse.draw2d.geometry.Rectangle, int, int)
   */
  public void drawRoundRectangle(Rectangle r, int arcWidth, int arcHeight) {
    this.checkPaint();
    inner.drawRoundRect(r.x + translateX, r.y + translateY,
            r.width + 1, r.height + 1, arcWidth, arcHeight);

  }

  /* (non-Javadoc)
   * @see org.eclipse.draw2d.Graphics#fillRoundRectangle(org.eclipse.draw2d.geometry.Rectangle, int, int)
   */
  public void fillRoundRectangle(Rectangle r, int arcWidth, int arcHeight) {
    this.checkFill();
    inner.fillRoundRect(r.x + translateX, r.y + translateY,
            r.width + 1, r.height + 1, arcWidth, arcHeight);
  }

  /* (non-Javadoc)
   * @see org.eclipse.draw2d.Graphics#drawText(java.lang.String, int, int)
   */
  public void drawText(String s, int x, int y) {
    this.checkText();
    inner.drawString(s, x + translateX, this.transposeTextY(y + translateY));

  }

  /* (non-Javadoc)
   * @see org.eclipse.draw2d.Graphics#drawString(java.lang.String, int, int)
   */
  public void drawString(String s, int x, int y) {
    this.checkText();
    inner.drawString(s, x + translateX, this.transposeTextY(y + translateY));

  }

  /* (non-Javadoc)
   * @see org.eclipse.draw2d.Graphics#fillString(java.lang.String, int, int)
   */
  public void fillString(String s, int x, int y) {
    this.checkText();

    inner.drawString(s, x + translateX, this.transposeTextY(y + translateY));

  }

  /* (non-Javadoc)
   * @see org.eclipse.draw2d.Graphics#fillText(java.lang.String, int, int)
   */
  public void fillText(String s, int x, int y) {
    this.checkText();

    inner.drawString(s, x + translateX, this.transposeTextY(y + translateY));

  }

  /* (non-Javadoc)
   * @see org.eclipse.draw2d.Graphics#getBackgroundColor()
   */
  public Color getBackgroundColor() {
    return currentState.bgColor;
  }

  /* (non-Javadoc)
   * @see org.eclipse.draw2d.Graphics#getClip(org.eclipse.draw2d.geometry.Rectangle)
   */
  public Rectangle getClip(Rectangle rect) {
    rect.setBounds(relativeClip);
    return rect;
  }

  /* (non-Javadoc)
   * @see org.eclipse.draw2d.Graphics#getFont()
   */
  public Font getFont() {
    return currentState.font;
  }

  /* (non-Javadoc)
   * @see org.eclipse.draw2d.Graphics#getFontMetrics()
   */
  public FontMetrics getFontMetrics() {
    this.checkText();
    return gc.getFontMetrics();
  }

  /* (non-Javadoc)
   * @see org.eclipse.draw2d.Graphics#getForegroundColor()
   */
  public Color getForegroundColor() {
    return currentState.fgColor;
  }

  /* (non-Javadoc)
   * @see org.eclipse.draw2d.Graphics#getLineStyle()
   */
  public int getLineStyle() {
    return currentState.lineStyle;
  }

  /* (non-Javadoc)
   * @see org.eclipse.draw2d.Graphics#getLineWidth()
   */
  public int getLineWidth() {
    return currentState.lineWidth;
  }

  /* (non-Javadoc)
   * @see org.eclipse.draw2d.Graphics#getXORMode()
   */
  public boolean getXORMode() {
    return currentState.xor;
  }

  /* (non-Javadoc)
   * @see org.eclipse.draw2d.Graphics#popState()
   */
  public void popState() {
    // Stack.pop on an empty stack throws EmptyStackException. Every popState needs an earlier
    // pushState.
    this.restoreState((State) stateStack.pop());
  }

  /* (non-Javadoc)
   * @see org.eclipse.draw2d.Graphics#pushState()
   */
  public void pushState() {
    try {
      // The clone is shallow. Color and Font references are shared with the saved state, and the
      // setters replace them rather than mutate them.
      stateStack.push(currentState.clone());
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e.getMessage());
    }
  }

  /* (non-Javadoc)
   * @see org.eclipse.draw2d.Graphics#restoreState()
   */
  public void restoreState() {
    // Peek leaves the saved state on the stack, so it can be restored again and still popped
    // later.
    this.restoreState((State) stateStack.peek());
  }

  /* (non-Javadoc)
   * @see org.eclipse.draw2d.Graphics#scale(double)
   */
  public void scale(double amount) {
    // just ignore this
  }

  /* (non-Javadoc)
   * @see org.eclipse.draw2d.Graphics#setBackgroundColor(org.eclipse.swt.graphics.Color)
   */
  public void setBackgroundColor(Color rgb) {
    // Setters only record into currentState. Nothing reaches the gc or the inner graphics until a
    // check method runs before drawing.
    if(!currentState.bgColor.equals(rgb)){
      currentState.bgColor = rgb;
    }
  }

  /* (non-Javadoc)
   * @see org.eclipse.draw2d.Graphics#setClip(org.eclipse.draw2d.geometry.Rectangle)
   */
  public void setClip(Rectangle r) {
    relativeClip.x = r.x;
    relativeClip.y = r.y;
    relativeClip.width = r.width;
    relativeClip.height = r.height;
    this.setClipAbsolute(r.x + translateX, r.y + translateY, r.width, r.height);
  }

  /* (non-Javadoc)
   * @see org.eclipse.draw2d.Graphics#setFont(org.eclipse.swt.graphics.Font)
   */
  public void setFont(Font f) {
    // The font is compared by reference here, while checkText compares with equals.
    if(currentState.font != f){
      currentState.font = f;
    }
  }

  /* (non-Javadoc)
   * @see org.eclipse.draw2d.Graphics#setForegroundColor(org.eclipse.swt.graphics.Color)
   */
  public void setForegroundColor(Color rgb) {
    if(!currentState.fgColor.equals(rgb)){
      currentState.fgColor = rgb;
    }
  }

  /* (non-Javadoc)
   * @see org.eclipse.draw2d.Graphics#setLineStyle(int)
   */
  public void setLineStyle(int style) {
    if(currentState.lineStyle != style){
      currentState.lineStyle = style;
    }
  }

  /* (non-Javadoc)
   * @see org.eclipse.draw2d.Graphics#setLineWidth(int)
   */
  public void setLineWidth(int width) {
    if(currentState.lineWidth != width){
      currentState.lineWidth = width;
    }
  }

  /* (non-Javadoc)
   * @see org.eclipse.draw2d.Graphics#setXORMode(boolean)
   */
  public void setXORMode(boolean xorMode) {
    /* XOR mode is ignored */
  }

  /* (non-Javadoc)
   * @see org.eclipse.draw2d.Graphics#translate(int, int)
   */
  public void translate(int dx, int dy) {
    setTranslation(translateX + dx, translateY + dy);
    // The clip is kept relative to the origin, so moving the origin by dx moves it by -dx. For
    // example, clip x 10 and translate(4, 0) give relativeClip.x 6, and the absolute clip stays 6
    // + 4 = 10.
    relativeClip.x -= dx;
    relativeClip.y -= dy;
  }

  public float getFontSizeFactor() {
    return fontSizeFactor;
  }

  /**
   * Multiplier for font heights; 1.0 leaves sizes unchanged.
   */
  public void setFontSizeFactor(float f) {
    fontSizeFactor = f;
  }

  public String toString(){
    return inner.toString();
  }

  /**
   * A snapshot of the client state. The clip fields are absolute device coordinates and dx/dy are
   * the translation that was in effect.
   */
  protected class State implements Cloneable {

    public Color bgColor, fgColor;
    public Font font;
    public int lineWidth, lineStyle;
    public int clipX, clipY, clipW, clipH;
    public int dx, dy;
    public boolean xor;

    public Object clone() throws CloneNotSupportedException {
      return super.clone();
    }

    public void copyFrom(State state) {
      bgColor = state.bgColor;
      fgColor = state.fgColor;
      clipH = state.clipH;
      clipW = state.clipW;
      clipX = state.clipX;
      clipY = state.clipY;
      dx = state.dx;
      dy = state.dy;
      lineStyle = state.lineStyle;
      lineWidth = state.lineWidth;
      font = state.font;
      xor = state.xor;
    }
  }


  protected Polygon toPolygon(PointList points) {
    Polygon pol = new Polygon();
    for (int i = 0; i < points.size(); i++) {
      Point pt = points.getPoint(i);
      pol.addPoint(pt.x, pt.y);
    }
    return pol;
  }

  /**
   * Entries alternate on and off lengths, and a single entry repeats as on and off, so {5} is 5 on
   * and 5 off, and {5,1,1,1} a dash of 5 and a dot of 1 with gaps of 1.
   */
  private static final float[] DASH = {5};
  private static final float[] DOT = {1};
  private static final float[] DASHDOT = {5,1,1,1};
  private static final float[] DASHDOTDOT = {5,1,1,1,1,1};
  private static final boolean FILL_MODE = true;
  private static final boolean DRAW_MODE = true;

  private Graphics2D inner;
  private GC gc;
  private Stack stateStack;

  private State currentState;
  private State appliedState;
  private Rectangle relativeClip;
  private int translateX, translateY;
  private float fontSizeFactor;

  protected BufferedImage toAWTImage(Image srcImage) {
    srcImage.setBackground(this.getBackgroundColor());
    ImageData src = srcImage.getImageData();
    // TYPE_INT_RGB has no alpha, so every transparent pixel is flattened to the current background
    // color by the three passes below.
    BufferedImage awtImage = new BufferedImage(src.width, src.height, BufferedImage.TYPE_INT_RGB);

    //Fill with pixel data from image data
    int pixels[] = new int[src.width * src.height];
    for(int y = src.y; y < src.height; y++){
      src.getPixels(src.x, y, src.width, pixels, y * src.width);
    }

    //Replace pixels in transparent areas with the background colour
    RGB rgb = this.getBackgroundColor().getRGB();
    for(int y = src.y; y < src.height; y++){
      for(int x = src.x; x < src.width; x++){
        if(src.getAlpha(x, y) == 0){
          // Opaque ARGB built from the background. For example, RGB (255,128,0) gives 0xFFFF8000.
          pixels[y * src.width + x] = 0xFF000000 | (rgb.red << 16) | (rgb.green << 8) | rgb.blue;
        } else {
          // A pixel value is a palette index or masked value: the palette gives its colour.
          RGB c = src.palette.getRGB(pixels[y * src.width + x]);
          pixels[y * src.width + x] = 0xFF000000 | (c.red << 16) | (c.green << 8) | c.blue;
        }
      }
    }

    //Replace pixels of the transparent pixel value with the background colour
    if(src.transparentPixel != -1){
      // A transparentPixel of -1 means the image declares no transparent pixel value.
      for(int i = 0; i < pixels.length; i++){
        if(src.getPixel(i % src.width, i / src.width) == src.transparentPixel){
          pixels[i] = 0xFF000000 | (rgb.red << 16) | (rgb.green << 8) | rgb.blue;
        }
      }
    }

    //Use a transparency mask, if defined, to set all 
    //"hole"-pixels to the background colour as well
    ImageData mask = src.getTransparencyMask();
    if(mask != null){
      for(int y = mask.y; y < mask.height; y++){
        for(int x = mask.x; x < mask.width; x++){
          // A mask pixel of 0 marks a hole.
          if(mask.getPixel(x, y) == 0){
            pixels[y * mask.width + x] = 0xFF000000 | (rgb.red << 16) | (rgb.green << 8) | rgb.blue;
          }
        }
      }
    }

    //Populate awtimage with the pixel data
    awtImage.setRGB(0, 0, src.width, src.height, pixels, 0, src.width);
    
    return awtImage;
  }

  /**
   * Only the red, green and blue channels are read, so the AWT color is always opaque.
   */
  protected java.awt.Color toAWTColor(Color rgb) {
    return new java.awt.Color(rgb.getRed(), rgb.getGreen(), rgb.getBlue());
  }

  /**
   * Each call creates a new Color on the default display.
   */
  protected Color toSWTColor(java.awt.Color rgb) {
    return new Color(Display.getDefault(), rgb.getRed(), rgb.getGreen(), rgb.getBlue());
  }

  /**
   * draw2d passes the top of the text, but AWT drawString expects the baseline, so the font ascent
   * is added. For example, y = 10 with an ascent of 12 draws at baseline 22. getFontMetrics runs
   * checkText first, so the ascent matches the current font.
   */
  protected int transposeTextY(int y){
    return y + this.getFontMetrics().getAscent();
  }

  protected void setInnerLineStyle(int style){
    Stroke stroke = inner.getStroke();
    // Strokes other than BasicStroke are left untouched, so the line style and width then have no
    // effect on the inner graphics.
    if(stroke instanceof BasicStroke){
      BasicStroke bs = (BasicStroke)stroke;
      BasicStroke nbs;
      // A null dash array gives a solid line, which covers every style not matched below.
      float[] dash = null;
      if(SWT.LINE_DASH == style){
        dash = DASH;
      } else if(SWT.LINE_DOT == style) {
        dash = DOT;
      } else if(SWT.LINE_DASHDOT == style){
        dash = DASHDOT;
      } else if(SWT.LINE_DASHDOTDOT == style) {
        dash = DASHDOTDOT;
      }

      // Only the dash array changes. Width, cap, join, miter limit and dash phase carry over from
      // the existing stroke.
      nbs = new BasicStroke(bs.getLineWidth(), bs.getEndCap(), bs.getLineJoin(),
                      bs.getMiterLimit(), dash, bs.getDashPhase());
      inner.setStroke(nbs);
    }

  }

  protected void setInnerLineWidth(int width){
    Stroke stroke = inner.getStroke();
    if(stroke instanceof BasicStroke){
      BasicStroke bs = (BasicStroke)stroke;
      BasicStroke nbs;

      // The dash array carries over, so setting the width does not undo the line style.
      nbs = new BasicStroke(width, bs.getEndCap(), bs.getLineJoin(),
                      bs.getMiterLimit(), bs.getDashArray(), bs.getDashPhase());
      inner.setStroke(nbs);
    }

  }

  protected void setInnerFont(Font f){
    FontData[] fd = f.getFontData();

    // Only the first FontData is used. Its height is scaled by fontSizeFactor and rounded, so
    // height 10 with factor 1.5 gives size 15.
    inner.setFont(new java.awt.Font(fd[0].getName(), fd[0].getStyle(),
                    Math.round(fd[0].getHeight() * this.getFontSizeFactor())));
  }


  /**
   * Records the <i>absolute</i> x, y, w, h of the clip area in the current state.
   */
  protected void setClipAbsolute(int x, int y, int w, int h) {
    //don't update unless really changed.
    if (currentState.clipW == w && currentState.clipH == h &&
            currentState.clipX == x && currentState.clipY == y)
      return;
    // Only recorded here. checkGC applies it to the gc.
    currentState.clipX = x;
    currentState.clipY = y;
    currentState.clipW = w;
    currentState.clipH = h;
  }

  /**
   * Ensures that the local gc is setup to the state that was last set by the
   * client application.
   */
  protected void checkGC() {
    // XOR mode and clip are pushed to the gc only when they differ from what was last applied.
    if (appliedState.xor != currentState.xor)
      gc.setXORMode(appliedState.xor = currentState.xor);

    if (appliedState.clipX != currentState.clipX ||
                    appliedState.clipY != currentState.clipY ||
                    appliedState.clipW != currentState.clipW ||
                    appliedState.clipH != currentState.clipH) {
      gc.setClipping(
            appliedState.clipX = currentState.clipX,
            appliedState.clipY = currentState.clipY,
            appliedState.clipW = currentState.clipW,
            appliedState.clipH = currentState.clipH);
    }
  }

  /**
   * Configures the gc for a 'paint' operation. This is any operation that is going
   * to use the 'fore ground' color/pattern.
   *
   * All paint operations should call this method before drawing.
   */
  protected void checkPaint() {

    checkGC();

    if (!appliedState.fgColor.equals(currentState.fgColor))
      gc.setForeground(appliedState.fgColor = currentState.fgColor);
    // The inner color is reset on every paint, not only when the foreground changed, because
    // checkFill and drawImage may have left the background color installed.
    inner.setColor(toAWTColor(currentState.fgColor));

    if (appliedState.lineStyle != currentState.lineStyle)
      gc.setLineStyle(appliedState.lineStyle = currentState.lineStyle);
    this.setInnerLineStyle(currentState.lineStyle);

    if (appliedState.lineWidth != currentState.lineWidth)
      gc.setLineWidth(appliedState.lineWidth = currentState.lineWidth);
    this.setInnerLineWidth(currentState.lineWidth);
  }
  /**
   * Configures the gc for a 'fill' operation. This causes the 'foreground' color to
   * be set with the background color set by the client.
   *
   * All 'fill' operations should call this before configuring the graphics.
   */
  protected void checkFill() {

    checkGC();

    if (!appliedState.bgColor.equals(currentState.bgColor))
      gc.setBackground(appliedState.bgColor = currentState.bgColor);
    inner.setBackground(toAWTColor(currentState.bgColor));
    // AWT fill primitives paint with the current color, so the background color is installed as
    // the color here. The next checkPaint puts the foreground back.
    inner.setColor(toAWTColor(currentState.bgColor));
  }

  /**
   * Configures the gc for a 'text' operation. This will ensure that any painting
   * (text foreground) and font settings are correct before drawing.
   */
  final protected void checkText() {
    checkPaint();
    // check the state of the font
    if (!appliedState.font.equals(currentState.font))
      gc.setFont(appliedState.font = currentState.font);
    this.setInnerFont(currentState.font);
  }

  /**
   * This goes through the setters, so values equal to the current ones are skipped. setXORMode
   * ignores its argument, so the saved xor is never restored.
   */
  protected void restoreState(AWTGraphics.State s) {
    this.setBackgroundColor(s.bgColor);
    this.setForegroundColor(s.fgColor);
    this.setLineStyle(s.lineStyle);
    this.setLineWidth(s.lineWidth);
    this.setFont(s.font);
    this.setXORMode(s.xor);
    this.setClipAbsolute(s.clipX, s.clipY, s.clipW, s.clipH);
    currentState.dx = s.dx;
    currentState.dy = s.dy;
    translateX = s.dx;
    translateY = s.dy;
    // The clip in a State is absolute, so the relative clip is rebuilt from the restored
    // translation. The translation is assigned directly rather than through translate, so the clip
    // is not shifted a second time.
    relativeClip.x = s.clipX - translateX;
    relativeClip.y = s.clipY - translateY;
    relativeClip.width = s.clipW;
    relativeClip.height = s.clipH;
  }

  /**
   * Sets the state of the translations.
   */

  protected void setTranslation(int x, int y) {
    // currentState.dx/dy must track translateX/Y so that pushState captures the translation.
    currentState.dx = x;
    translateX = x;
    currentState.dy = y;
    translateY = y;
  }

}
