/*
 * Checks which document helper PdmDocumentHelperManager picks from the pdm.documentHelper.class
 * system property. Each check loads the manager afresh in its own class loader, so static state
 * from an earlier load is not reused.
 */
package com.ibm.websphere.personalization.pdm;

import static org.junit.Assert.assertEquals;

import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;

public class PdmDocumentHelperManagerTest {
	public static class TestHelper implements IPdmDocumentHelper {
		public String getDocumentNodeType() {
			return "test:document";
		}

		public String getLibraryNodeType() {
			return "test:library";
		}
	}

	/** The class of the helper that a fresh PdmDocumentHelperManager chooses for the setting. */
	private static String helperChosenFor(String helperClassName) throws Exception {
		System.setProperty("pdm.documentHelper.class", helperClassName);
		URL[] classes = { PdmDocumentHelperManager.class.getProtectionDomain().getCodeSource().getLocation(),
			TestHelper.class.getProtectionDomain().getCodeSource().getLocation() };
		// With the platform loader as parent, the manager and helper classes load from the two
		// code locations instead of resolving to copies the test's own loader already holds.
		try (URLClassLoader loader = new URLClassLoader(classes, ClassLoader.getPlatformClassLoader())) {
			return loader.loadClass(PdmDocumentHelperManager.class.getName()).getMethod("getInstance").invoke(null).getClass().getName();
		} finally {
			// Clearing the property in finally keeps it from leaking into other tests even when
			// loading fails.
			System.clearProperty("pdm.documentHelper.class");
		}
	}

	@Test
	public void givesTheHelperThatTheSettingNames() throws Exception {
		assertEquals(TestHelper.class.getName(), helperChosenFor(TestHelper.class.getName()));
	}

	@Test
	public void fallsBackToThe60HelperWhenTheClassDoesNotExist() throws Exception {
		// An unknown class name yields Pdm60DocumentHelper instead of an error.
		assertEquals(Pdm60DocumentHelper.class.getName(), helperChosenFor("com.example.NoSuchHelper"));
	}
}
