/*
 * Tests the network search screen NetworkMusic and the DownloadService it hands songs to, against
 * the MusicSites object that App.sites builds from a catalogue folder of songs. A search merges
 * the replies of two providers into the result list, or shows a message in the info view.
 * Confirming a result, or choosing the download menu item, starts the service with an
 * add_to_download intent, and each download test then runs that service itself. Downloaded files
 * land in the music folder under the app root, and tearDown empties that folder, stops the sites
 * and destroys any service.
 */
package com.velverel.yibaiting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velverel.mp3player.Mp3PlayerApplication;
import com.velverel.mp3player.download.DownLoadDB;
import com.velverel.mp3player.download.DownloadJob;
import com.velverel.mp3player.modle.Song;
import com.velverel.music.util.Util;
import com.velverel.yibaiting.service.DownloadService;

import musicsites.MusicSites;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkMusicTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File catalogue;
	private MusicSites sites;
	private NetworkMusic screen;
	/**
	 * This is set only by startDownloadFromTheIntent, so tearDown destroys a service only in tests
	 * that created one.
	 */
	private ServiceController<DownloadService> service;

	@Before
	public void setUp() throws Exception {
		App.resetFlags();
		catalogue = App.catalogue(folder.newFolder("catalogue"));
		sites = App.sites(catalogue);
		screen = Robolectric.buildActivity(NetworkMusic.class).setup().get();
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
		App.stop(sites);
		for (File f : new File(Mp3PlayerApplication.rootPath, "music").listFiles()) {
			f.delete();
		}
	}

	private ListView results() {
		return (ListView) screen.findViewById(R.id.web_song_list);
	}

	private String info() {
		return ((TextView) screen.findViewById(R.id.info)).getText().toString();
	}

	/** Types the query and presses the search button; waits for both providers' replies. */
	private void search(String query) throws Exception {
		EditText field = (EditText) screen.findViewById(R.id.ed_search);
		shadowOf(screen).setCurrentFocus(field);
		field.setText(query);
		screen.findViewById(R.id.btn_search).performClick();
		// count rises once per provider reply, success or failure; the unreachable-sites case
		// below still reaches 2.
		App.waitFor(() -> screen.count == 2);
	}

	private List<String> shown() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < results().getCount(); i++) {
			Song s = (Song) results().getItemAtPosition(i);
			// Each row becomes one string, song/artist/album, so the merged results can be counted
			// by value.
			names.add(s.getSongName() + "/" + s.getArtist().getName() + "/" + s.getAlbum().getName());
		}
		return names;
	}

	@Test
	public void searchMergesYoudaoAndSogou() throws Exception {
		search("song");
		List<String> names = shown();
		assertEquals(4, names.size());
		// Each of the two matching songs comes back once from each provider, giving four rows.
		assertEquals(2, names.stream().filter("Song One/Singer A/AlbumA"::equals).count());
		assertEquals(2, names.stream().filter("Night Song/Singer B/AlbumB"::equals).count());
		assertEquals("", info());
		assertEquals("song", Util.Query);
	}

	@Test
	public void blankQueryStartsNothing() {
		// search() isn't used here, because it would wait for two replies that never come.
		EditText field = (EditText) screen.findViewById(R.id.ed_search);
		field.setText("   ");
		screen.findViewById(R.id.btn_search).performClick();
		// A query of only spaces starts no provider and records no query.
		assertEquals(0, screen.count);
		assertEquals(null, Util.Query);
	}

	@Test
	public void noMatchAndUnreachableSitesShowTheirMessages() throws Exception {
		search("nothing like it");
		assertEquals(0, results().getCount());
		assertEquals("抱歉！没有找到结果", info());

		// After App.noSites the search still ends, with the error message instead of the no-result
		// one.
		App.noSites();
		search("song");
		assertEquals(0, results().getCount());
		assertEquals("出现错误", info());
	}

	private Song startDownloadFromTheIntent() {
		Intent intent = shadowOf(screen).getNextStartedService();
		assertEquals("add_to_download", intent.getAction());
		Song song = (Song) intent.getSerializableExtra("song");
		// The screen hands the song on at once; the service takes its link off the main thread.
		assertNull(song.getLink());
		// startCommand(0, 1) passes no flags and start id 1.
		service = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
		return song;
	}

	@Test
	public void aConfirmedResultIsDownloadedIntoTheMusicFolder() throws Exception {
		search("night");
		// Clicking a result asks for confirmation. The positive button sets NETDOEN and finishes
		// the screen, so the next start opens tab 3, as checked at the end.
		shadowOf(results()).performItemClick(0);
		App.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(Util.NETDOEN);
		assertTrue(screen.isFinishing());
		Song song = startDownloadFromTheIntent();

		List<DownloadJob> unfinished = Mp3PlayerApplication.getInstance().getUnCompleteJobs();
		List<DownloadJob> finished = Mp3PlayerApplication.getInstance().getCompleteJobs();
		// Waiting on the finished list covers both the link lookup, which the service does off the
		// main thread, and the transfer.
		App.waitFor(() -> finished.size() == 1);
		assertTrue(song.getLink().endsWith(".com/file/2.mp3"));
		assertEquals(0, unfinished.size());
		// The file is named from the song name, " - " and the artist, plus .mp3, and no .tmp file
		// of the same name may remain once it is done.
		File mp3 = new File(Mp3PlayerApplication.rootPath + "/music/Night Song - Singer B.mp3");
		assertEquals(mp3.getPath(), finished.get(0).getDestination());
		assertArrayEquals(Files.readAllBytes(new File(catalogue, "AlbumB/Night Song - Singer B.mp3").toPath()),
				Files.readAllBytes(mp3.toPath()));
		assertFalse(new File(Mp3PlayerApplication.rootPath + "/music/Night Song - Singer B.tmp").exists());
		DownLoadDB db = new DownLoadDB();
		// A fresh DownLoadDB read shows the job state was written to the database and not only
		// kept in memory.
		assertEquals(1, db.readAllCompleteList().size());
		assertEquals(0, db.readAllUNCompleteList().size());
		db.close();
		NotificationManager nm = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
		// No notification remains after the download has finished.
		assertEquals(0, shadowOf(nm).size());
		assertEquals(3, App.start().getTabHost().getCurrentTab());
	}

	@Test
	public void theResultMenuQueuesADownload() throws Exception {
		search("another");
		// Position and id 1 pick the second row of the results for the query "another".
		screen.onContextItemSelected(App.menuItem(NetworkMusic.DOWN_LOAD_NOW,
				new AdapterView.AdapterContextMenuInfo(null, 1, 1)));
		Song song = startDownloadFromTheIntent();
		App.waitFor(() -> Mp3PlayerApplication.getInstance().getCompleteJobs().size() == 1);
		assertTrue(song.getLink().endsWith(".com/file/0.mp3"));
	}

	@Test
	public void aSongWithoutALinkLeavesNothingBehind() throws Exception {
		search("night");
		// Stopping the sites after the search leaves the results on screen, but makes the
		// service's link lookup fail.
		sites.stop();
		shadowOf(results()).performItemClick(0);
		App.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		startDownloadFromTheIntent();
		// The failure toast is the only sign that the service has given up, so the checks below
		// wait for it.
		App.waitFor(() -> "没有找到歌曲下载地址下载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, Mp3PlayerApplication.getInstance().getUnCompleteJobs().size());
		DownLoadDB db = new DownLoadDB();
		assertEquals(0, db.readAllUNCompleteList().size());
		db.close();
		// Neither a partial nor a finished file may be left in the music folder.
		assertEquals(0, new File(Mp3PlayerApplication.rootPath, "music").list().length);
	}
}
