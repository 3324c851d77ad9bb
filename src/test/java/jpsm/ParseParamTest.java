/*
 * Checks that ParseParam reads each value of a PARAM.SFO built by Saves. It also checks that, when
 * run as a program, it reads param.sfo from its working folder.
 */
package jpsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jpsm.test.ParseParam;

public class ParseParamTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void parseReadsEachValueAsUtf8WithoutItsTerminator() throws Exception {
		File sfo = tmp.newFile();
		// Café Game has a non-ASCII letter, so it is read correctly only if the bytes are decoded
		// as UTF-8.
		Files.write(sfo.toPath(), Saves.paramSfo("MS", "Level 3", "ULUS10041DATA00", "Chapter 1", "Café Game"));

		Gamesave save = ParseParam.parse(sfo.getPath());
		assertEquals("MS", save.category);
		assertEquals("Level 3", save.savedataDetail);
		assertEquals("ULUS10041DATA00", save.savedataDirectory);
		assertEquals("Chapter 1", save.savedataTitle);
		assertEquals("Café Game", save.title);
	}

	@Test
	public void mainReadsParamSfoInTheFolderItIsStartedIn() throws Exception {
		File dir = tmp.newFolder();
		// An empty folder prints error.
		assertEquals("error.", run(dir).trim());

		Files.write(new File(dir, "param.sfo").toPath(), Saves.paramSfo("MS", "Level 3", "ULUS10041DATA00", "Chapter 1", "A Game"));
		String output = run(dir);
		assertFalse(output.contains("error."));
		// With the file present, the test expects one output line per key.
		assertEquals(Saves.KEYS.length, output.trim().split("\n").length);
	}

	private static String run(File dir) throws Exception {
		String classes = new File(ParseParam.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		File output = new File(dir.getParentFile(), dir.getName() + ".out");
		// A separate JVM is used because a running JVM cannot change its own working folder, and
		// its output goes to a file next to that folder.
		new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classes, "jpsm.test.ParseParam")
				.directory(dir).redirectOutput(output).start().waitFor();
		return new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8);
	}
}
