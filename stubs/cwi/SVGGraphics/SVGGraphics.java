/*
 * Stand-in for cwi.SVGGraphics.SVGGraphics (an SVG-writing Graphics2D from CWI), which no
 * registry serves. It keeps the members CoCompose calls and hands all drawing on to Apache
 * Batik's org.apache.batik.svggen.SVGGraphics2D: create sizes the SVG canvas to the component,
 * close writes the SVG document to the stream.
 */
package cwi.SVGGraphics;

import java.awt.Component;
import java.awt.Dimension;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.w3c.dom.Document;

public class SVGGraphics extends SVGGraphics2D {

	private PrintStream out;

	private SVGGraphics(Document document, PrintStream out) {
		super(document);
		this.out = out;
	}

	public static SVGGraphics create(PrintStream out, Component component) {
		Document document = GenericDOMImplementation.getDOMImplementation()
				.createDocument("http://www.w3.org/2000/svg", "svg", null);
		SVGGraphics g = new SVGGraphics(document, out);
		g.setSVGCanvasSize(new Dimension(component.getWidth(), component.getHeight()));
		return g;
	}

	/** Writes the SVG document drawn so far to the stream. */
	public void close() throws IOException {
		Writer w = new OutputStreamWriter(out, "UTF-8");
		stream(w, true);
		w.flush();
	}
}
