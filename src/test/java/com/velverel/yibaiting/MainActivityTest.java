/*
 * Drives MainActivity through App.start and checks what a launch does. It checks the music folder
 * and download job lists it prepares, and the tab it opens by default or because of the
 * Util.Nomusic and Util.NETDOEN flags. It also checks the scanner service it starts and the dialog
 * offering a scan when the playlist is empty. The scan test writes a mix of files under /sdcard,
 * confirms that dialog, and reads the song table back through the content provider.
 */
package com.velverel.yibaiting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.RadioButton;

import com.velverel.mp3player.Mp3PlayerApplication;
import com.velverel.music.dao.DBProvider;
import com.velverel.music.util.Util;
import com.velverel.yibaiting.service.ScannerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() {
		// Util flags carry over from one start to the next, so each test begins from
		// App.resetFlags.
		App.resetFlags();
	}

	@Test
	public void startMakesFoldersStartsScannerAndAsksForAScan() {
		MainActivity main = App.start();

		assertTrue(new File(Mp3PlayerApplication.rootPath, "music").isDirectory());
		assertNotNull(Mp3PlayerApplication.getInstance().getCompleteJobs());
		assertNotNull(Mp3PlayerApplication.getInstance().getUnCompleteJobs());
		// Tab 1 is the start tab when neither flag is set; the second test shows the flags picking
		// tabs 0 and 3.
		assertEquals(1, main.getTabHost().getCurrentTab());
		assertEquals(ScannerService.class.getName(),
				shadowOf(main).getNextStartedService().getComponent().getClassName());
		ShadowAlertDialog dialog = Shadow.extract(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("播放列表为空", dialog.getTitle());
		assertEquals("获取歌曲", dialog.getMessage());
	}

	@Test
	public void eachRadioButtonSelectsItsTabAndFlagsPickTheNextStart() {
		MainActivity main = App.start();
		int[] buttons = { R.id.radio_button0, R.id.radio_button1, R.id.radio_button2, R.id.radio_button3 };
		for (int i = buttons.length - 1; i >= 0; i--) {
			((RadioButton) main.findViewById(buttons[i])).performClick();
			assertEquals(String.valueOf(i), main.getTabHost().getCurrentTabTag());
		}

		// Each flag picks the tab of the next start and is cleared by it, so the third start below
		// is decided by NETDOEN alone.
		Util.Nomusic = true;
		assertEquals(0, App.start().getTabHost().getCurrentTab());
		assertFalse(Util.Nomusic);
		Util.NETDOEN = true;
		assertEquals(3, App.start().getTabHost().getCurrentTab());
		assertFalse(Util.NETDOEN);
	}

	@Test
	public void scanStoresTheMp3FilesOfSdcardAndOpensThePlaylist() throws Exception {
		// The nanoTime suffix keeps this folder apart from anything else on /sdcard and from
		// earlier runs.
		File dir = new File("/sdcard/scan-test-" + System.nanoTime());
		File sub = new File(dir, "album");
		assertTrue(sub.mkdirs());
		File one = new File(dir, "first.mp3");
		File two = new File(sub, "second.song.mp3");
		File other = new File(dir, "notes.txt");
		File upper = new File(sub, "THIRD.MP3");
		File backup = new File(dir, "old.mp3.bak");
		for (File f : new File[] { one, two, other, upper, backup }) {
			Files.write(f.toPath(), new byte[] { 1 });
		}
		try {
			MainActivity main = App.start();
			// This row is added after start but before the scan is confirmed, and its file doesn't
			// exist. Only three rows match below, so the scan leaves no row for it.
			App.addSong("stale", "/gone/stale.mp3");
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			App.press(dialog, DialogInterface.BUTTON_POSITIVE);
			// The scan switches to tab 0 when it is done, and waiting for that keeps the query
			// below from racing it.
			App.waitFor(() -> main.getTabHost().getCurrentTab() == 0);

			Map<String, String> rows = new HashMap<String, String>();
			ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
			Cursor c = cr.query(DBProvider.CONTENT_URI, new String[] { "fileName", "path" }, null, null, null);
			while (c.moveToNext()) {
				// Rows from other files on /sdcard are ignored. Of the five files, only the three
				// ending in .mp3, in any case, are stored, each named by the text before its first
				// dot, so second.song.mp3 becomes second.
				if (c.getString(1).startsWith(dir.getPath()) || c.getString(0).equals("stale")) {
					rows.put(c.getString(0), c.getString(1));
				}
			}
			c.close();
			assertEquals(3, rows.size());
			assertEquals(one.getAbsolutePath(), rows.get("first"));
			assertEquals(two.getAbsolutePath(), rows.get("second"));
			assertEquals(upper.getAbsolutePath(), rows.get("THIRD"));
			assertTrue(Util.Scaner);

			PlayListActivity list = App.openTab(main);
			ListView view = (ListView) list.findViewById(R.id.show_play_list);
			int mine = 0;
			for (int i = 0; i < view.getCount(); i++) {
				String name = view.getItemAtPosition(i).toString();
				if (name.equals("first") || name.equals("second")) {
					mine++;
				}
			}
			assertEquals(2, mine);
		} finally {
			// Files are deleted before their folders, because File.delete fails on a folder that
			// isn't empty.
			for (File f : new File[] { one, two, other, upper, backup, sub, dir }) {
				f.delete();
			}
		}
	}
}
