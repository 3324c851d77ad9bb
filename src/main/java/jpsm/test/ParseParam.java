/*
 * Reads a PARAM.SFO file's header and index, then reads each key name and value from its tables
 * and copies five known keys into a Gamesave. parse opens the file twice: first as UTF-16LE to
 * read the little-endian integers in the header and index, then as ISO-8859-1 to seek to byte
 * offsets in the key and value tables. main parses param.sfo from the working directory and prints
 * the stack trace on IOException.
 */
package jpsm.test;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import jpsm.Gamesave;

public class ParseParam {
	public static void main(String args[]) {
		String fileName = "param.sfo";
		try {
			parse(fileName);
		} catch (IOException e) {
			System.out.println("error.");
			e.printStackTrace();
		}
	}

	/**
	 * Reads the PARAM.SFO at fileName into a Gamesave.
	 */
	public static Gamesave parse(String fileName) throws IOException {
		// As UTF-16LE, each read() returns two bytes as one little-endian value, so skip(4) passes
		// eight bytes, and two reads joined by 0x10000 form a 32-bit number; e.g. chars 0x0020 and
		// 0x0000 give 32.
		final BufferedReader s = new BufferedReader(new InputStreamReader(
				new FileInputStream(fileName), "UTF-16LE"));
		final Gamesave p = new Gamesave();
		s.skip(4);
		final int keyTableOffset = s.read() + 0x10000 * s.read();
		final int valueTableOffset = s.read() + 0x10000 * s.read();
		final int numberOfKeys = s.read() + 0x10000 * s.read();
		final int keyIndices[] = new int[numberOfKeys];
		final int valueSizes[] = new int[numberOfKeys];
		final int valueIndices[] = new int[numberOfKeys];
		// Each index entry spans 16 bytes: a 16-bit key offset, two skipped bytes, a 32-bit value
		// length, four skipped bytes and a 32-bit value offset.
		for (int i = 0; i < numberOfKeys; i++) {
			keyIndices[i] = s.read();
			s.skip(1);
			valueSizes[i] = s.read() + 0x10000 * s.read();
			s.skip(2);
			valueIndices[i] = s.read() + 0x10000 * s.read();
		}
		s.close();

		final BufferedReader s2 = new BufferedReader(new InputStreamReader(
				new FileInputStream(fileName), "ISO-8859-1"));
		int ch;
		final StringBuffer buffer = new StringBuffer();
		// ISO-8859-1 maps each byte to one char, so reset() to the mark at byte 0 followed by skip
		// reaches an absolute byte offset.
		s2.mark(4800);
		for (int i = 0; i < numberOfKeys; i++) {
			s2.reset();
			s2.skip(keyTableOffset + keyIndices[i]);
			buffer.setLength(0);
			while ((ch = s2.read()) != 0)
				buffer.append((char) ch);
			String k = buffer.toString();
			// these keys are skipped
			if (k.equals("SAVEDATA_FILE_LIST")) {
				continue;
			} else if (k.equals("SAVEDATA_PARAMS")) {
				continue;
			}
			s2.reset();
			s2.skip(valueTableOffset + valueIndices[i]);
			buffer.setLength(0);
			// The stored length counts the value's terminating NUL, which is left out.
			for (int j = 0; j < valueSizes[i] - 1; j++)
				buffer.append((char) s2.read());
			System.out.println(Charset.defaultCharset()
					.displayName());
			// Turns the chars back into the file's bytes, then decodes them as the UTF-8 that the
			// file holds.
			String v = new String(buffer.toString().getBytes("ISO-8859-1"), "UTF-8");
			// Keys other than these five are read and then dropped.
			if (k.equals("CATEGORY")) {
				p.category = v;
			} else if (k.equals("SAVEDATA_DETAIL")) {
				p.savedataDetail = v;
			} else if (k.equals("SAVEDATA_DIRECTORY")) {
				p.savedataDirectory = v;
			} else if (k.equals("SAVEDATA_TITLE")) {
				p.savedataTitle = v;
			} else if (k.equals("TITLE")) {
				p.title = v;
			}
		}
		s2.close();
		return p;
	}

}
