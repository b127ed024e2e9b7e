/*
 * Reads the example model and writes it to memory, then checks the lines that RecordingLog
 * collected. With debugging on, the reader's steps are traced between a "Reading" line and a
 * closing "Writing" line, indented two spaces per nesting level. With debugging off, nothing is
 * recorded.
 */
package be.ac.garvevex.cocompose.io;

import be.ac.garvevex.cocompose.CoCompose;
import be.ac.garvevex.cocompose.RecordingLog;
import be.ac.garvevex.cocompose.io.xmi.XMIModelReader;
import be.ac.garvevex.cocompose.io.xmi.XMIModelWriter;
import be.ac.garvevex.cocompose.lang.core.Model;

import java.io.ByteArrayOutputStream;
import java.util.List;

import junit.framework.TestCase;

/**
 * The debug aspects trace reading and writing at level 1 while debugging is on.
 */
public class DebugTraceTest extends TestCase
{
	private List read () throws Exception
	{
		// The entries list persists between calls, so it is cleared first; the method returns that
		// same list, which later calls clear again.
		RecordingLog.last.entries.clear();
		Model model = new XMIModelReader().read("examples/shop.cocompose", CoCompose.getDefault().getFactory());
		new XMIModelWriter().write(model, new ByteArrayOutputStream());
		return RecordingLog.last.entries;
	}
	
	public void testReadAndWriteAreTracedOnlyWhileDebugging () throws Exception
	{
		RecordingLog.install(true);
		List entries = read();
		assertEquals("Reading model from examples/shop.cocompose", entries.get(0));
		// indexOf gives -1 when the line is absent, so start > 0 also proves that the line comes
		// after the first entry.
		int start = entries.indexOf("  start http://research-lab.example/cocompose:Model (CoCompose:Model)");
		assertTrue(start > 0);
		assertEquals("    start :ownedElement (ownedElement)", entries.get(start + 1));
		assertTrue(entries.contains("      Namespace now is Shop"));
		assertTrue(entries.contains("        Namespace now is Shop.Catalogue"));
		assertTrue(entries.contains("      Namespace re-set to Shop"));
		assertTrue(entries.contains("        Reading multiplicity [1..-1]"));
		assertEquals("Writing model to examples/shop.cocompose", entries.get(entries.size() - 1));
		
		// Only debugging is switched off here; a second read must then leave the cleared list
		// empty.
		CoCompose.getDefault().getLog().setDebugging(false);
		assertTrue(read().isEmpty());
	}
}
