/*
 * Exercises CmResource against nodes of the sample repository through a CmResourceManager. The
 * tests read a document's properties and the library, folder and document names derived from its
 * path. They write typed values through to the node, and move a resource between attached and
 * detached states with detachNode, serialization, reattachNode and sync. Writes made while a
 * resource is detached reach the node only after the manager syncs it.
 */
package com.ibm.websphere.personalization.resources.cm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import portal.MapRequestContext;

public class CmResourceTest {
	private static final String REPORTS = "/contentRoot/Documents/Team/Reports";
	private final MapRequestContext request = new MapRequestContext(false);
	/**
	 * The manager is built from a node type name alone, and every lookup below goes by path
	 * through findById.
	 */
	private final CmResourceManager manager = new CmResourceManager("nt:unstructured");

	private CmResource find(String id) {
		return (CmResource)manager.findById(id, request);
	}

	/**
	 * Reads the whole stream as UTF-8, so each call uses up the stream it is given.
	 */
	private static String read(Object stream) throws IOException {
		return new String(((InputStream)stream).readAllBytes(), "UTF-8");
	}

	@Test
	public void readsADocumentAndWhereItLies() throws Exception {
		CmResource q1 = find(REPORTS + "/Q1 Summary");
		assertEquals("First quarter", q1.get("title"));
		assertEquals("lotus:collaborativeDocument", q1.getString("jcr:primaryType"));
		assertTrue(Collections.list(q1.keys()).containsAll(Arrays.asList("icm:title", "icm:description", "jcr:uuid")));
		// For Q1 Summary under Team/Reports the library is /contentRoot/Documents and its name is
		// the last segment, Documents. The folder is the rest of the path with a slash on both
		// ends.
		assertEquals(REPORTS, q1.getFolder());
		assertEquals("Q1 Summary", q1.getNodeName());
		assertEquals("/contentRoot/Documents", q1.getPdmLibrary());
		assertEquals("Documents", q1.getPdmLibraryName());
		assertEquals("/Team/Reports/", q1.getPdmFolder());
		assertEquals(REPORTS + "/Q1 Summary", q1.getPdmDocumentName());
		// Welcome, which sits directly in Team, is expected to get / as its folder.
		assertEquals("/", find("/contentRoot/Documents/Team/Welcome").getPdmFolder());
		// Chart, in the same folder as Q1 Summary, is expected to have no library.
		assertNull(find(REPORTS + "/Chart").getPdmLibrary());
		CmResource copy = find(REPORTS + "/Q1 Summary");
		// After the id changes and the copy is added, the derived names follow the new path rather
		// than the one the copy was read from.
		copy.setId("/contentRoot/Documents/Team/Q1 Copy");
		manager.add(copy, request);
		assertEquals("/", copy.getPdmFolder());
		assertEquals("/contentRoot/Documents/Team/Q1 Copy", copy.getPdmDocumentName());

		CmResource reports = q1.getParent();
		assertEquals("Reports", reports.getNodeName());
		// The three children of Reports are Q1 Summary, Q2 Summary and Chart.
		assertEquals(3, reports.getChild().length);
		// The root node has no parent, so getParent returns null there.
		assertNull(find("/").getParent());
	}

	@Test
	public void writesTypedValuesToItsNodeExceptReadOnlyOnes() throws Exception {
		CmResource note = new CmResource("/pzn/TypedNote");
		// This value is set before add, so it reaches the node when the resource is added; the
		// puts after add go straight to the node.
		note.put("count", Long.valueOf(7));
		note.put("tags", new String[] { "a", "b" });
		manager.add(note, request);
		note.put("ratio", Double.valueOf(0.5));
		note.put("when", new Date(1083369600123L));
		note.put("single", new String[] { "only" });
		note.put("done", Boolean.TRUE);
		note.putBinaryValue("data", new ByteArrayInputStream("some bytes".getBytes("UTF-8")), "text/plain");
		// jcr:uuid is read-only, so this put is expected to leave the stored value unchanged.
		note.put("jcr:uuid", "changed");
		note.put("list", new ArrayList(Arrays.asList("x")));
		assertEquals(Arrays.asList("x"), note.get("list"));

		CmResource stored = find("/pzn/TypedNote");
		assertEquals(Long.valueOf(7), stored.get("count"));
		assertArrayEquals(new Object[] { "a", "b" }, (Object[])stored.get("tags"));
		assertEquals(Double.valueOf(0.5), stored.get("ratio"));
		// The stored Calendar drops the milliseconds, so 1083369600123 comes back as
		// 1083369600000.
		assertEquals(1083369600000L, ((Calendar)stored.get("when")).getTimeInMillis());
		// A one-element array is read back as its single value, while the two-element tags stay an
		// array.
		assertEquals("only", stored.get("single"));
		assertEquals(Boolean.TRUE, stored.get("done"));
		assertEquals("some bytes", read(stored.get("data")));
		// Reading twice gives the same text, so each get must return a fresh stream rather than
		// the one already drained.
		assertEquals("some bytes", read(stored.get("data")));
		assertNotEquals("changed", stored.getString("jcr:uuid"));
		// A binary value may replace a property that held a Double.
		stored.putBinaryValue("ratio", new ByteArrayInputStream("new bytes".getBytes("UTF-8")), "text/plain");
		assertEquals("new bytes", read(stored.get("ratio")));
		stored.put("ratio", Double.valueOf(0.25));
		// Switching ratio back to a Double must not list the key twice.
		assertEquals(1, Collections.frequency(Collections.list(stored.keys()), "ratio"));
		stored.detachNode();
		// Once the resource is detached, getString of a binary property gives its bytes as text.
		assertEquals("some bytes", stored.getString("data"));

		// note is still attached here, so the removal reaches the node.
		note.remove("count");
		assertNull(find("/pzn/TypedNote").get("count"));
	}

	@Test
	public void survivesDetachingSerializingAndReattaching() throws Exception {
		CmResource q2 = (CmResource)manager.findResourcesByQueryString(
			"//element(*, lotus:collaborativeDocument)[@icm:title = 'Second quarter']", request, -1, true).nextElement();
		// The found resource has no node attached, which lets it be serialized.
		assertNull(q2.getNode());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(q2);
		CmResource copy = (CmResource)new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("Sales grew", copy.get("description"));
		// Reattaching looks the node up again, and the copy ends up at the path of Q2 Summary.
		copy.reattachNode();
		assertEquals(REPORTS + "/Q2 Summary", copy.getNode().getPath());

		// A resource that was never added has no node to return to, so reattachNode throws
		// IllegalStateException.
		assertThrows(IllegalStateException.class, () -> new CmResource("/pzn/Never").reattachNode());
	}

	@Test
	public void syncsADetachedResourceToItsNode() throws Exception {
		CmResource note = new CmResource("/pzn/SyncedNote");
		note.put("status", "draft");
		note.put("obsolete", "yes");
		manager.add(note, request);
		note.detachNode();
		note.put("status", "final");
		note.remove("obsolete");
		// While note is detached, the status change stays in the resource and the node still reads
		// draft.
		assertEquals("draft", find("/pzn/SyncedNote").get("status"));

		// sync writes final and removes obsolete from the node. It also leaves note attached to
		// that same node, as the uuid check shows.
		manager.sync(note, request);
		CmResource stored = find("/pzn/SyncedNote");
		assertEquals("final", stored.get("status"));
		assertNull(stored.get("obsolete"));
		assertEquals(note.getNode().getUUID(), stored.getString("jcr:uuid"));

		note.detachNode();
		note.put("attachment", new ByteArrayInputStream(new byte[1]));
		// A ByteArrayInputStream is not serializable, so writing the detached resource fails with
		// IOException.
		assertThrows(IOException.class, () -> new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(note));
		// After a sync through a cloned context, the attachment still reads its one zero byte and
		// the resource then serializes.
		manager.sync(note, new CmClonedContext(request));
		assertArrayEquals(new byte[1], ((InputStream)note.get("attachment")).readAllBytes());
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(note);
	}

	@Test
	public void givesFolderAndNodeNameAsBeanProperties() throws Exception {
		CmResource q1 = find(REPORTS + "/Q1 Summary");
		Map values = new HashMap();
		for (PropertyDescriptor descriptor : Introspector.getBeanInfo(CmResource.class).getPropertyDescriptors())
			values.put(descriptor.getName(), descriptor.getReadMethod().invoke(q1));
		assertEquals(REPORTS, values.get("folder"));
		assertEquals("Q1 Summary", values.get("nodeName"));
	}
}
