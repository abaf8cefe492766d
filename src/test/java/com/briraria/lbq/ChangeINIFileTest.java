/*
 * Checks ChangeINIFile.main, which is given an INI path followed by values, against files written
 * into a temporary folder. Each test writes the text, runs main and then compares the file's new
 * contents; for an absent file it checks what went to standard error.
 */
package com.briraria.lbq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ChangeINIFileTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File ini(String text) throws Exception {
		File file = folder.newFile("server.ini");
		Files.writeString(file.toPath(), text);
		return file;
	}

	@Test
	public void fillsPlaceholdersAndEmptiesCommentLines() throws Exception {
		// The [--1--] placeholder takes the first value after the path and [--2--] the second. The
		// comment line holding a placeholder is expected back as an empty line.
		File file = ini("# port [--1--]\nhost=[--1--]\nport=[--2--]\n");
		ChangeINIFile.main(new String[] { file.getPath(), "localhost", "8080" });
		assertEquals("\nhost=localhost\nport=8080\n", Files.readString(file.toPath()));
	}

	@Test
	public void keepsCommentLinesWithoutValues() throws Exception {
		File file = ini("# note\nhost=[--1--]\n");
		// With only the path given, the comment and the unfilled placeholder are expected
		// unchanged.
		ChangeINIFile.main(new String[] { file.getPath() });
		assertEquals("# note\nhost=[--1--]\n", Files.readString(file.toPath()));
	}

	@Test
	public void reportsAMissingFile() {
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		// System.err is swapped for a buffer so the message can be read.
		PrintStream systemErr = System.err;
		System.setErr(new PrintStream(err, true));
		try {
			ChangeINIFile.main(new String[] { new File(folder.getRoot(), "missing.ini").getPath(), "x" });
		} finally {
			System.setErr(systemErr);
		}
		assertTrue(err.toString(), err.toString().contains("missing.ini"));
	}
}
