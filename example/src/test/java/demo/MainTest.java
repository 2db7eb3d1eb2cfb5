/*
 * Runs Main on standard input made of one failing request followed by every indented sample
 * request in the README. Standard input and output are swapped for buffers and restored in
 * finally.
 */
package demo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class MainTest {
	@Test
	void eachSampleRequestOfTheReadmePrintsAResponseAfterAFailedOne() throws Exception {
		List<String> requests = Files.readAllLines(Path.of("../README.md")).stream()
				.filter(line -> line.startsWith("    {\"cmd\"")).map(String::trim).toList();
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		String input = "{\"cmd\":\"$remoteEL$\",\"args\":{}}\n" + String.join("\n", requests);
		System.setIn(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
		try {
			Main.main(new String[0]);
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		List<String> lines = printed.toString(StandardCharsets.UTF_8).lines().toList();
		assertEquals("win z1", lines.get(0));
		// Main prints the view and its children, then the start's responses, then one line per
		// request; twelve component lines mean the view plus eleven children, so index 12 holds
		// the start and index 13 the failing request's error.
		assertEquals(12 + 1 + 1 + requests.size(), lines.size());
		assertEquals("{\"error\":\"java.lang.NullPointerException: Expression is null\"}", lines.get(13));
		for (int i = 0; i < requests.size(); i++) {
			assertTrue(lines.get(14 + i).startsWith("[{\""), requests.get(i) + " -> " + lines.get(14 + i));
		}
	}
}
