/*
 * Checks that Installation.id returns a 36-character id and stores exactly that id in the
 * INSTALLATION file under the app's files directory. A second call must return the same id.
 */
package com.teltevik.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallationTest {

	@Test
	public void installationIdIsWrittenOnceAndKept() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String id = Installation.id(context);
		assertEquals(36, id.length());
		// Exact equality means the file holds the id alone, with no newline or other bytes.
		assertEquals(id, new String(Files.readAllBytes(new File(context.getFilesDir(), "INSTALLATION").toPath())));
		assertEquals(id, Installation.id(context));
	}
}
