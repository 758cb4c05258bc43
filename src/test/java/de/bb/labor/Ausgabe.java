/*
 * Redirects System.out into a UTF-8 buffer while the given runnable runs, then restores the old
 * stream and returns the captured text.
 */
package de.bb.labor;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * Fängt ab, was ein Aufruf auf die Konsole schreibt.
 */
class Ausgabe {
	static String von(Runnable aufruf) {
		PrintStream alt = System.out;
		ByteArrayOutputStream puffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(puffer, true, StandardCharsets.UTF_8));
		try {
			aufruf.run();
		} finally {
			System.setOut(alt);
		}
		// Windows line ends become plain \n, so expected strings match on any platform.
		return puffer.toString(StandardCharsets.UTF_8).replace("\r\n", "\n");
	}
}
