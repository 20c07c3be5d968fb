/*
 * Tests two paths between the app and the phone's media library under Robolectric. The first reads
 * song fields through SystemProvider from a fake media store. The second checks that
 * ScannerService hands downloaded files to the media scanner. The fake provider,
 * MediaStoreProvider, answers every query with one fixed row, whatever URI, projection or
 * selection is asked, so the first test's expected values come straight from that row.
 */
package com.velverel.yibaiting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.velverel.mp3player.Mp3PlayerApplication;
import com.velverel.music.dao.SystemProvider;
import com.velverel.yibaiting.service.ScannerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SystemSongsTest {

	/** The phone's media store, with the one song its scanner found. */
	public static class MediaStoreProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The columns carry the MediaStore names, and the single row's values are the ones the
			// first test asserts.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Audio.Media.TITLE,
					MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM });
			cursor.addRow(new Object[] { "Night Song", "Singer B", "AlbumB" });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void readsASongOfTheMediaStore() throws Exception {
		// Registering under MediaStore.AUTHORITY makes the application's content resolver send
		// media-store queries to the fake provider, so no real media database is needed.
		Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
		SystemProvider songs = new SystemProvider(RuntimeEnvironment.getApplication());
		Cursor cursor = songs.allSongs();
		// The getters take no cursor, so the test expects them to read the row that the cursor
		// from allSongs now points at, after moveToFirst succeeds.
		assertTrue(cursor.moveToFirst());
		assertEquals("Night Song", songs.getTitle());
		assertEquals("Singer B", songs.getArtist());
		assertEquals("AlbumB", songs.getAlbum());
	}

	@Test
	public void scannerHandsTheDownloadedSongsToTheMediaScanner() throws Exception {
		File song = new File(Mp3PlayerApplication.rootPath + "/music/scanned.mp3");
		File other = new File(Mp3PlayerApplication.rootPath + "/music/scanned.tmp");
		// Writes one .mp3 and one .tmp file of a single byte each. Only the .mp3 may reach the
		// scanner, which the size check of 1 below proves.
		Files.write(song.toPath(), new byte[] { 1 });
		Files.write(other.toPath(), new byte[] { 1 });
		try {
			// startCommand(0, 1) runs onStartCommand with no flags and start id 1, as the system
			// would after starting the service.
			ScannerService service = Robolectric.buildService(ScannerService.class).create().startCommand(0, 1).get();
			assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().size());
			assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(song.getAbsolutePath()));
			assertTrue(shadowOf(service).isStoppedBySelf());
		} finally {
			// Both files are deleted even when an assertion fails, so later tests that read the
			// music folder do not find them.
			song.delete();
			other.delete();
		}
	}
}
