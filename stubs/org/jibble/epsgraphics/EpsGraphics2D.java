/*
 * Stand-in for org.jibble.epsgraphics.EpsGraphics2D (EpsGraphics2D library by jibble.org),
 * which no registry serves. It keeps the members CoCompose calls and hands all drawing on to
 * org.sourceforge.jlibeps.epsgraphics.EpsGraphics2D (org.sourceforge.jlibeps:jlibeps), a fork
 * of the same class; toString() returns the EPS document text.
 */
package org.jibble.epsgraphics;

import java.awt.Graphics;

public class EpsGraphics2D extends org.sourceforge.jlibeps.epsgraphics.EpsGraphics2D {

	public EpsGraphics2D() {
		super();
	}

	public EpsGraphics2D(String title) {
		super(title);
	}

	protected EpsGraphics2D(EpsGraphics2D g) {
		super(g);
	}

	/** A copy drawing into the same document, of this type so callers may cast it back. */
	public Graphics create() {
		return new EpsGraphics2D(this);
	}
}
