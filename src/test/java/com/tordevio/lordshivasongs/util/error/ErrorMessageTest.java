/*
 * Checks how ErrorMessage resolves error text. A resource.ini under Languages for the current
 * locale tag wins, English is the fallback for other locales, and a resource.ini in the working
 * directory is used once the Languages tree is gone. It also checks lookup of Android string
 * resources by id, and removes the files it writes after each test.
 */
package com.tordevio.lordshivasongs.util.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ErrorMessageTest {

	/**
	 * Both paths are relative, so they resolve against the process working directory, where the
	 * last lookup in the test reads its file.
	 */
	private static final File LANGUAGES = new File("Languages");
	private static final File WORKING_DIR_INI = new File("resource.ini");

	private static void write(File file, String text) throws IOException {
		// getParentFile needs a path that has a parent, which is why WORKING_DIR_INI is passed as
		// an absolute file.
		file.getParentFile().mkdirs();
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(text);
		}
	}

	/**
	 * Deletes depth-first because File.delete fails on a non-empty directory; for a plain file
	 * listFiles returns null and only the file is removed.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	@After
	public void tearDown() {
		delete(LANGUAGES);
		delete(WORKING_DIR_INI);
	}

	@Test
	public void messagesFollowTheLocaleThenEnglishThenTheWorkingDirectory() throws Exception {
		write(new File(LANGUAGES, "fr/resource.ini"), "1000=Arguments invalides\n");
		write(new File(LANGUAGES, "en/resource.ini"), "1000=Invalid arguments\n");
		// The file holds backslash-u escapes and the expected value is the same escapes as Java
		// literals, so the loader must decode them.
		write(new File(LANGUAGES, "zh-CN/resource.ini"), "1000=\\u53c2\\u6570\\u65e0\\u6548\n");
		write(WORKING_DIR_INI.getAbsoluteFile(), "1000=Bad arguments\n");
		Locale locale = Locale.getDefault();
		try {
			Locale.setDefault(Locale.FRENCH);
			// loadResource runs again after each locale change because getString reads what was
			// last loaded, not the current locale.
			ErrorMessage.loadResource("resource.ini");
			assertEquals("Arguments invalides", ErrorMessage.getString("1000"));
			assertEquals("none", ErrorMessage.getString("1001", "none"));

			Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
			ErrorMessage.loadResource("resource.ini");
			assertEquals("\u53c2\u6570\u65e0\u6548", ErrorMessage.getString("1000"));

			Locale.setDefault(Locale.GERMAN);
			ErrorMessage.loadResource("resource.ini");
			assertEquals("Invalid arguments", ErrorMessage.getString("1000"));

			// With Languages removed, the fallback is the file in the working directory.
			delete(LANGUAGES);
			ErrorMessage.loadResource("resource.ini");
			assertEquals("Bad arguments", ErrorMessage.getString("1000"));
		} finally {
			// Restores the default locale so later tests in the same JVM are not affected.
			Locale.setDefault(locale);
		}
	}

	@Test
	public void stringResourceOrNullForAnUnknownId() {
		assertEquals("OK", ErrorMessage.getString(RuntimeEnvironment.getApplication(), android.R.string.ok));
		// Id 0 names no resource, and getString returns null for it instead of throwing.
		assertNull(ErrorMessage.getString(RuntimeEnvironment.getApplication(), 0));
	}
}
