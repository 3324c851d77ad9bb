package jpsm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Makes save folders for the tests, each with a PARAM.SFO laid out as the console writes it.
 */
class Saves {
	static final String[] KEYS = { "CATEGORY", "SAVEDATA_DETAIL", "SAVEDATA_DIRECTORY", "SAVEDATA_TITLE", "TITLE" };
	static final int[] MAX_LENGTHS = { 4, 1024, 64, 128, 128 };

	/** A PARAM.SFO holding these values, one for each of KEYS in its order. */
	static byte[] paramSfo(String... values) {
		ByteArrayOutputStream keys = new ByteArrayOutputStream();
		int[] keyOffsets = new int[KEYS.length];
		int[] dataOffsets = new int[KEYS.length];
		int dataSize = 0;
		for (int i = 0; i < KEYS.length; i++) {
			keyOffsets[i] = keys.size();
			keys.write(KEYS[i].getBytes(StandardCharsets.US_ASCII), 0, KEYS[i].length());
			keys.write(0);
			dataOffsets[i] = dataSize;
			dataSize += MAX_LENGTHS[i];
		}
		while (keys.size() % 4 != 0) {
			keys.write(0);
		}
		int keyTable = 20 + 16 * KEYS.length;
		int dataTable = keyTable + keys.size();

		ByteBuffer sfo = ByteBuffer.allocate(dataTable + dataSize).order(ByteOrder.LITTLE_ENDIAN);
		sfo.put(new byte[] { 0, 'P', 'S', 'F' }).putInt(0x101).putInt(keyTable).putInt(dataTable).putInt(KEYS.length);
		for (int i = 0; i < KEYS.length; i++) {
			int length = values[i].getBytes(StandardCharsets.UTF_8).length + 1;
			sfo.putShort((short)keyOffsets[i]).putShort((short)0x0204).putInt(length).putInt(MAX_LENGTHS[i]).putInt(dataOffsets[i]);
		}
		sfo.put(keys.toByteArray());
		for (int i = 0; i < KEYS.length; i++) {
			sfo.position(dataTable + dataOffsets[i]);
			sfo.put(values[i].getBytes(StandardCharsets.UTF_8));
		}
		return sfo.array();
	}

	/** The save folder dir in parent, with the game title and last-modified time given. */
	static File save(File parent, String dir, String title, long lastModified) throws IOException {
		File folder = new File(parent, dir);
		folder.mkdirs();
		Files.write(new File(folder, "PARAM.SFO").toPath(),
				paramSfo("MS", "Detail of " + dir, dir, "Save " + dir, title));
		folder.setLastModified(lastModified);
		return folder;
	}
}
