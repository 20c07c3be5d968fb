/*
 * Checks FileUtils.write2SDFromInput and StreamTool.readDataFromStream on Robolectric's external
 * storage. A whole stream lands byte for byte in a new folder and can then be found with
 * isFileExist. A stream that fails part way gives null, and a stream is read back whole.
 */
package com.velverel.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class FileHelpersTest {

	private static byte[] bytes(int size) {
		byte[] data = new byte[size];
		// Seeding Random with the size gives the same bytes on every run, so a failure repeats.
		new Random(size).nextBytes(data);
		return data;
	}

	@Test
	public void aStreamIsWrittenToAFileInANewFolderOfTheSdCard() throws Exception {
		byte[] data = bytes(10000);
		FileUtils files = new FileUtils();
		File file = files.write2SDFromInput("helpers/new/", "song.mp3", new ByteArrayInputStream(data));
		assertEquals(new File(Environment.getExternalStorageDirectory(), "helpers/new/song.mp3"), file);
		assertArrayEquals(data, Files.readAllBytes(file.toPath()));
		assertTrue(files.isFileExist("song.mp3", "helpers/new"));

		// A stream that breaks off, as a dropped connection does, gives no file.
		InputStream broken = new InputStream() {
			private int sent;

			@Override
			public int read() throws IOException {
				// The stream returns 6000 one-byte reads, then throws on the next read, after part
				// of the song has been handed over.
				if (sent++ >= 6000) {
					throw new IOException("connection reset");
				}
				return 1;
			}
		};
		assertNull(files.write2SDFromInput("helpers/new/", "broken.mp3", broken));
	}

	@Test
	public void aStreamIsReadWhole() throws Exception {
		byte[] data = bytes(5000);
		assertArrayEquals(data, StreamTool.readDataFromStream(new ByteArrayInputStream(data)));
	}
}
