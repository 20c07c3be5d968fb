package com.velverel.yibaiting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.velverel.mp3player.Mp3PlayerApplication;
import com.velverel.mp3player.download.DownLoadDB;
import com.velverel.mp3player.download.DownloadJob;
import com.velverel.mp3player.modle.Album;
import com.velverel.mp3player.modle.Artist;
import com.velverel.mp3player.modle.Song;
import com.velverel.music.dao.DBProvider;
import com.velverel.music.util.MusicHelp;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownLoadActivityTest {
	/**
	 * Each test gets a fresh catalogue folder, removed afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File catalogue;
	private MusicSites sites;
	private ServiceController<DownloadService> service;
	private ActivityController<DownLoadActivity> controller;
	private DownLoadActivity screen;
	/**
	 * startId grows with every start call, so each command reaches the service with a new id.
	 */
	private int startId;

	@Before
	public void setUp() throws Exception {
		// Util's static flags carry over between tests in the sandbox, so they return to their
		// defaults first.
		App.resetFlags();
		catalogue = App.catalogue(folder.newFolder("catalogue"));
		sites = App.sites(catalogue);
		service = Robolectric.buildService(DownloadService.class).create();
		controller = Robolectric.buildActivity(DownLoadActivity.class).setup();
		screen = controller.get();
	}

	@After
	public void tearDown() {
		// The service goes first, then the screen pauses, the proxy settings are cleared and the
		// downloaded files are deleted, so the next test finds rootPath/music empty.
		service.destroy();
		controller.pause();
		App.stop(sites);
		for (File f : new File(Mp3PlayerApplication.rootPath, "music").listFiles()) {
			f.delete();
		}
	}

	private static List<DownloadJob> unfinished() {
		// Both lists are read on every call, so the conditions passed to waitFor see the current
		// sizes.
		return Mp3PlayerApplication.getInstance().getUnCompleteJobs();
	}

	private static List<DownloadJob> finished() {
		return Mp3PlayerApplication.getInstance().getCompleteJobs();
	}

	private void start(Intent intent) {
		// withIntent sets the intent for the next startCommand; flags are 0.
		service.withIntent(intent).startCommand(0, ++startId);
	}

	/** What the screen asked of DownloadService reaches it, as the system would hand it on. */
	private void deliver() {
		// getNextStartedService takes the oldest intent the screen started and removes it, so each
		// call forwards one request.
		start(shadowOf(screen).getNextStartedService());
	}

	private static Song song(String title, String artist, String album, int id) {
		Song song = new Song();
		song.setSongName(title);
		Artist a = new Artist();
		a.setName(artist);
		song.setArtist(a);
		Album b = new Album();
		b.setName(album);
		song.setAlbum(b);
		// The ids below are 0 for Another, 1 for Song One and 2 for Night Song; with the proxy
		// set, this link is fetched from the local sites.
		song.setLink("http://mp3.youdao.com/file/" + id + ".mp3");
		return song;
	}

	/** The service takes the song's link off the main thread, then queues the job. */
	private void queue(Song song) throws InterruptedException {
		// Counting both lists also catches a job that finishes before the wait begins, which a
		// count of unfinished jobs alone would miss.
		int before = unfinished().size() + finished().size();
		start(new Intent("add_to_download").putExtra("song", song));
		App.waitFor(() -> unfinished().size() + finished().size() > before);
	}

	private void download(Song song) throws InterruptedException {
		// done is fixed before queueing, so the wait ends once exactly one more job has finished.
		int done = finished().size() + 1;
		queue(song);
		App.waitFor(() -> finished().size() == done);
	}

	/**
	 * Queues Song One (70000 bytes) and pauses it with a click after its first chunk: the task
	 * waits on DownLoadDB's lock, which the test holds, until the click has been handled.
	 */
	private DownloadJob pausedSongOne() throws InterruptedException {
		DownloadJob job;
		synchronized (DownLoadDB.class) {
			// queue waits inside the lock, so the job must reach the lists without needing
			// DownLoadDB's lock.
			queue(song("Song One", "Singer A", "AlbumA", 1));
			job = unfinished().get(unfinished().size() - 1);
			App.waitFor(() -> job.getCurrentStatus() == 1);
			// The job's row in group 0 sits at its index in the unfinished list.
			clickChild(0, unfinished().indexOf(job));
			// The click only asks DownloadService for work through startService; deliver hands
			// that request over while the lock is still held.
			deliver();
		}
		// Once the lock is released the task records its chunk, so the wait ends with status 2 and
		// some bytes saved.
		App.waitFor(() -> job.getCurrentStatus() == 2 && job.getDownloadedSize() > 0);
		return job;
	}

	private ExpandableListView list() {
		return (ExpandableListView) screen.findViewById(R.id.downloadmgr_list);
	}

	private void clickChild(int group, int child) {
		// The group must be expanded for its child to have a flat position; getFlatListPosition
		// turns the packed group and child into the row index the click needs.
		list().expandGroup(group);
		long packed = ExpandableListView.getPackedPositionForChild(group, child);
		int flat = list().getFlatListPosition(packed);
		list().performItemClick(null, flat, child);
	}

	private void menu(int itemId, int group, int child) {
		// The menu info carries the packed child position, as a long press on that row would.
		screen.onContextItemSelected(App.menuItem(itemId, new ExpandableListView.ExpandableListContextMenuInfo(
				null, ExpandableListView.getPackedPositionForChild(group, child), child)));
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsBothGroupsAndRefreshesWhileShown() throws Exception {
		download(song("Night Song", "Singer B", "AlbumB", 2));
		download(song("Another", "Singer A", "AlbumA", 0));
		// Group 0 then holds the paused job, and group 1 holds the two finished jobs in the order
		// they finished.
		DownloadJob paused = pausedSongOne();
		ExpandableListAdapter adapter = list().getExpandableListAdapter();
		assertEquals(1, adapter.getChildrenCount(0));
		assertEquals(2, adapter.getChildrenCount(1));

		View row = adapter.getChildView(0, 0, false, null, list());
		assertEquals("Song One - Singer A.mp3", text(row, R.id.list_row_downloading_title));
		// Progress shows as a whole percent with a sign, and Song One stops after its first chunk,
		// so it lies strictly between 0 and 100.
		assertEquals(paused.getProgress() + "%", text(row, R.id.list_row_downloading_progress));
		assertTrue(paused.getProgress() > 0 && paused.getProgress() < 100);
		assertEquals(R.drawable.downloading_status_pause,
				shadowOf(((android.widget.ImageView) row.findViewById(R.id.list_row_downloading_state))
						.getDrawable()).getCreatedFromResId());
		View second = adapter.getChildView(1, 1, false, null, list());
		// Finished rows are numbered in two digits from 01, so the second child shows 02.
		assertEquals("02", text(second, R.id.downloadmgr_downloaded_index));
		assertEquals("Another", text(second, R.id.downloadmgr_downloaded_title));
		assertEquals("Singer A", text(second, R.id.downloadmgr_downloaded_artist));
		assertEquals("AlbumA", text(second, R.id.downloadmgr_downloaded_album));

		// A one-element array lets the anonymous observer count; two changes with the only
		// download paused show the adapter keeps refreshing while the screen is shown.
		int[] changes = new int[1];
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		App.waitFor(() -> changes[0] >= 2);
	}

	@Test
	public void pauseKeepsTheBytesAndResumeFinishesFromTheSavedOffset() throws Exception {
		DownloadJob job = pausedSongOne();
		// saved is the byte count written before the pause; the database row must hold the same
		// number.
		int saved = job.getDownloadedSize();
		File tmp = new File(job.getDestination());
		assertTrue(tmp.getName().endsWith(".tmp"));
		// The .tmp file is already the song's full 70000 bytes long while only part is downloaded,
		// so its length is no measure of progress.
		assertEquals(70000, tmp.length());
		DownLoadDB db = new DownLoadDB();
		assertEquals(saved, db.readAllUNCompleteList().get(0).getDownloadedSize());
		db.close();

		// A second click on the paused row resumes it.
		clickChild(0, 0);
		deliver();
		App.waitFor(() -> finished().contains(job));
		File mp3 = new File(Mp3PlayerApplication.rootPath + "/music/Song One - Singer A.mp3");
		// On finishing, the destination changes from the .tmp name to the .mp3 name; the bytes
		// must match the catalogue's copy and the .tmp file must be gone.
		assertEquals(mp3.getPath(), job.getDestination());
		assertArrayEquals(Files.readAllBytes(new File(catalogue, "AlbumA/Song One - Singer A.mp3").toPath()),
				Files.readAllBytes(mp3.toPath()));
		assertFalse(tmp.exists());
	}

	@Test
	public void deletingATaskRemovesItsFileAndRow() throws Exception {
		DownloadJob job = pausedSongOne();
		File tmp = new File(job.getDestination());
		// The job leaves the list at once; the .tmp file is checked only after the service has run
		// the donNOTHING command that follows.
		menu(screen.MENU_DELETE_DOWNING_JOB, 0, 0);
		assertTrue(unfinished().isEmpty());
		Intent next = shadowOf(screen).getNextStartedService();
		assertEquals("donNOTHING", next.getAction());
		start(next);
		assertFalse(tmp.exists());
		DownLoadDB db = new DownLoadDB();
		assertTrue(db.readAllUNCompleteList().isEmpty());
		db.close();
	}

	/** A job that an earlier run left: its row and .tmp file; the next start reads it anew. */
	private DownloadJob saved(Song song, int total, int done) throws Exception {
		DownloadJob job = new DownloadJob(song, 0);
		// The .tmp file starts empty; the row below records its sizes.
		assertTrue(new File(job.getDestination()).createNewFile());
		DownLoadDB db = new DownLoadDB();
		db.addNewJob(job);
		db.changeToDownloading(job, total);
		db.setStatus(job, 1, done);
		db.close();
		((Mp3PlayerApplication) RuntimeEnvironment.getApplication()).onCreate();
		controller.pause();
		controller = Robolectric.buildActivity(DownLoadActivity.class).setup();
		screen = controller.get();
		// The reloaded job is a new object, not the one built above.
		return unfinished().get(0);
	}

	@Test
	public void aSavedJobOfALargeFileShowsItsProgress() throws Exception {
		saved(song("Song One", "Singer A", "AlbumA", 1), 30000000, 25000000);
		View row = list().getExpandableListAdapter().getChildView(0, 0, false, null, list());
		// 25000000 / 30000000 is 83.3 percent, shown as 83%; 25000000 × 100 lies beyond int range,
		// so the row shows 83% only if the percent is worked out without that product overflowing.
		assertEquals("83%", text(row, R.id.list_row_downloading_progress));
	}

	@Test
	public void aReplyThatEndsBeforeTheSavedSizeStopsTheJobWithItsMessage() throws Exception {
		// The saved row expects 5000 bytes; the site serves the song's 3000.
		DownloadJob job = saved(song("Another", "Singer A", "AlbumA", 0), 5000, 0);
		// The click resumes the saved job from byte 0.
		clickChild(0, 0);
		deliver();
		// The expected toast begins with the song's file name.
		String message = "Another - Singer A.mp3下载异常停止了,请检查网络连接";
		App.waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
		// The job stays unfinished, back at status 2, holding the 3000 bytes that arrived.
		assertEquals(2, job.getCurrentStatus());
		assertEquals(3000, job.getDownloadedSize());
		assertEquals(1, unfinished().size());
	}

	@Test
	public void infoShowsTheSongAndItsAddress() throws Exception {
		download(song("Night Song", "Singer B", "AlbumB", 2));
		// Group 1, child 0 is the one finished job; the message gives title, artist, album and
		// link, one per line.
		menu(screen.MENU_LOOK_DOWNLOAD_INFO, 1, 0);
		assertEquals("标题:Night Song\n歌手:Singer B\n专辑:AlbumB\n下载地址:http://mp3.youdao.com/file/2.mp3",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void playingAFinishedSongAddsItOnceAndThePlayerPlaysIt() throws Exception {
		// Every data source reports a 60000 ms duration, so the shadow player accepts whatever
		// song the player screen sets.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		download(song("Night Song", "Singer B", "AlbumB", 2));
		// The same song is played twice, so the playlist must end with one row, not two.
		for (int i = 0; i < 2; i++) {
			clickChild(1, 0);
			// Clicking a finished row closes the screen and starts MainActivity; a new screen is
			// built for the next round.
			assertTrue(screen.isFinishing());
			controller.pause();
			assertEquals(MainActivity.class.getName(),
					shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
			controller = Robolectric.buildActivity(DownLoadActivity.class).setup();
			screen = controller.get();
		}
		Cursor c = screen.getContentResolver().query(DBProvider.CONTENT_URI, new String[] { "fileName", "path" },
				null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("Night Song-Singer B", c.getString(0));
		c.close();
		assertEquals("Night Song-Singer B", screen.getSharedPreferences("MUSIC", 0).getString("SELECTNAME", null));

		// The player screen asks the idle player for its duration; a phone answers 0, while
		// Robolectric's player needs a source to answer at all.
		shadowOf(MusicHelp.getMediaPlayer()).doSetDataSource(DataSource.toDataSource("idle"));
		MainActivity main = App.start();
		// MainActivity opens on tab index 1, whose activity openTab builds from that tab's intent.
		assertEquals(1, main.getTabHost().getCurrentTab());
		PlayRackActivity player = App.openTab(main);
		assertEquals("Night Song-Singer B", ((TextView) player.findViewById(R.id.current_music)).getText().toString());
		assertTrue(MusicHelp.getMediaPlayer().isPlaying());
	}

	@Test
	public void deletingAFinishedSongKeepsItsFileUnlessTicked() throws Exception {
		download(song("Night Song", "Singer B", "AlbumB", 2));
		download(song("Another", "Singer A", "AlbumA", 0));
		File night = new File(finished().get(0).getDestination());
		File another = new File(finished().get(1).getDestination());
		// The first round leaves the box unticked and deletes Night Song; the second ticks it and
		// deletes Another, which is child 0 by then.
		for (boolean tick : new boolean[] { false, true }) {
			menu(screen.MENU_DELETE_DOWNLOAD_JOB, 1, 0);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((CheckBox) dialog.findViewById(R.id.is_delete_file)).setChecked(tick);
			// press idles the main looper, so the deletion has run when it returns.
			App.press(dialog, DialogInterface.BUTTON_POSITIVE);
		}
		assertTrue(finished().isEmpty());
		assertTrue(night.exists());
		assertFalse(another.exists());
		DownLoadDB db = new DownLoadDB();
		assertTrue(db.readAllCompleteList().isEmpty());
		db.close();
	}

	@Test
	public void theNextStartLoadsSavedJobsAndResumesAnUnfinishedOne() throws Exception {
		download(song("Night Song", "Singer B", "AlbumB", 2));
		DownloadJob paused = pausedSongOne();
		// Destroying the service stands for the end of a run, before the application reloads.
		service.destroy();

		// The next start: the application reads its job lists anew from DownLoadDB.
		((Mp3PlayerApplication) RuntimeEnvironment.getApplication()).onCreate();
		assertEquals(1, finished().size());
		assertEquals(1, unfinished().size());
		DownloadJob done = finished().get(0);
		assertEquals("Night Song", done.getSong().getSongName());
		assertEquals(5000, done.getTotalSize());
		assertTrue(new File(done.getDestination()).exists());
		DownloadJob saved = unfinished().get(0);
		assertEquals(paused.getDownloadedSize(), saved.getDownloadedSize());
		assertEquals(70000, saved.getTotalSize());
		assertEquals(paused.getDestination(), saved.getDestination());

		// A fresh service and screen stand for the next run; clicking the saved job resumes it
		// until it finishes.
		service = Robolectric.buildService(DownloadService.class).create();
		controller.pause();
		controller = Robolectric.buildActivity(DownLoadActivity.class).setup();
		screen = controller.get();
		clickChild(0, 0);
		deliver();
		App.waitFor(() -> finished().size() == 2);
		// The resumed file must match the catalogue's copy byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(catalogue, "AlbumA/Song One - Singer A.mp3").toPath()),
				Files.readAllBytes(new File(saved.getDestination()).toPath()));
	}
}
