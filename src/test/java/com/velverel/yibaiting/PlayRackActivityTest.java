/*
 * Tests PlayRackActivity, the player tab that MainActivity opens, on three songs s1 to s3 stored
 * as empty temporary files that Robolectric's player reports as 60 s long. choose writes the
 * preferences PlayListActivity would leave and starts MainActivity. Each test then drives the
 * shared MediaPlayer from MusicHelp through the screen's buttons, the completion listener, the
 * seek bar, the main looper's clock and the phone's call state. playing maps the player's data
 * source back to a song name, and background reads which drawable a button shows.
 */
package com.velverel.yibaiting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velverel.mp3player.Mp3PlayerApplication;
import com.velverel.music.util.MusicHelp;
import com.velverel.music.util.Util;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayRackActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private PlayRackActivity player;
	private MediaPlayer mp;

	@Before
	public void setUp() throws Exception {
		App.resetFlags();
		// The phone's decoder: every song file lasts 60 s.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		for (String name : new String[] { "s1", "s2", "s3" }) {
			// The files stay empty; the info provider above is what gives them a duration.
			App.addSong(name, folder.newFile(name + ".mp3").getPath());
		}
	}

	/** As PlayListActivity leaves it after a click on s2, then MainActivity's player tab. */
	private void choose(String name) throws Exception {
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		app.getSharedPreferences("MUSIC", 0).edit().putString("SELECTNAME", name)
				.putString("MUSIC_LIST", "s1;s2;s3").commit();
		// Util.Notice is false after a click in PlayListActivity, as that activity's test checks.
		Util.Notice = false;
		Util.START = false;
		MainActivity main = App.start();
		assertEquals(1, main.getTabHost().getCurrentTab());
		player = App.openTab(main);
		mp = MusicHelp.getMediaPlayer();
	}

	private String current() {
		return ((TextView) player.findViewById(R.id.current_music)).getText().toString();
	}

	private String playing() {
		ShadowMediaPlayer shadow = Shadow.extract(mp);
		// s9 is included for the test of a song outside the list; null means the source is none of
		// these paths.
		for (String name : new String[] { "s1", "s2", "s3", "s9" }) {
			String path = new File(folder.getRoot(), name + ".mp3").getPath();
			if (shadow.getDataSource().equals(DataSource.toDataSource(path))) {
				return name;
			}
		}
		return null;
	}

	private int background(int id) {
		// The resource id the drawable was created from shows which icon the button displays.
		return shadowOf(player.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private void click(int id) {
		player.findViewById(id).performClick();
	}

	private static void idle(int seconds) {
		// Runs the main looper's tasks that fall due within that much virtual time, so timed
		// updates such as the seek bar and the lyric line fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void playsTheChosenSongWithNotificationAndSeekBar() throws Exception {
		choose("s2");
		assertTrue(mp.isPlaying());
		assertEquals("s2", playing());
		assertEquals("s2", current());
		NotificationManager nm = (NotificationManager) player.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(0);
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals("正在播放歌曲：s2", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		SeekBar seek = (SeekBar) player.findViewById(R.id.seekbar);
		// The seek bar's maximum is the song's duration in milliseconds.
		assertEquals(60000, seek.getMax());
		idle(2);
		assertEquals(2001, seek.getProgress());
		// A change made by the user seeks the player, and the looper is idled so that any posted
		// work runs before the position is read.
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 30000, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(30000, mp.getCurrentPosition());
	}

	@Test
	public void aFreshStartShowsTheLastPlayedSong() throws Exception {
		// As PlayListActivity.onPause leaves it when no row was chosen.
		org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("MUSIC", 0).edit()
				.putString("PLAYINGNAME", "s2").putString("MUSIC_LIST", "s1;s2;s3").commit();
		// The player screen asks the idle player for its duration; a phone answers 0, while
		// Robolectric's player needs a source to answer at all.
		shadowOf(MusicHelp.getMediaPlayer()).doSetDataSource(DataSource.toDataSource("idle"));
		MainActivity main = App.start();
		assertEquals(1, main.getTabHost().getCurrentTab());
		player = App.openTab(main);
		// With no SELECTNAME set, the shown name comes from PLAYINGNAME.
		assertEquals("s2", current());
	}

	@Test
	public void playButtonPausesResumesAndReloadsAfterTheListStopped() throws Exception {
		choose("s3");
		click(R.id.play_bt);
		assertFalse(mp.isPlaying());
		assertEquals(R.drawable.play_1, background(R.id.play_bt));
		click(R.id.play_bt);
		assertTrue(mp.isPlaying());
		assertEquals(R.drawable.pause, background(R.id.play_bt));

		// List mode stops at the end of the list, and s3 is its last song. Completion therefore
		// leaves nothing playing and shows the placeholder name, and pressing play then loads s3
		// again.
		Util.PlayModen = "is_list";
		player.onPause();
		player.onResume();
		shadowOf(mp).invokeCompletionListener();
		assertEquals("无", current());
		assertFalse(mp.isPlaying());
		click(R.id.play_bt);
		assertTrue(mp.isPlaying());
		assertEquals("s3", current());
	}

	@Test
	public void previousAndNextWrapAroundTheList() throws Exception {
		choose("s2");
		// Next from s3 wraps to s1, and previous from s1 wraps to s3.
		click(R.id.down_bt);
		assertEquals("s3", current());
		click(R.id.down_bt);
		assertEquals("s1", current());
		assertEquals("s1", playing());
		click(R.id.last_bt);
		assertEquals("s3", current());
		click(R.id.last_bt);
		assertEquals("s2", current());
	}

	@Test
	public void aNameOutsideTheListMovesNowhere() throws Exception {
		App.addSong("s9", folder.newFile("s9.mp3").getPath());
		choose("s9");
		// s9 has a row in the table but isn't in MUSIC_LIST, so neither button finds a neighbour
		// and the player keeps s9.
		click(R.id.down_bt);
		click(R.id.last_bt);
		assertEquals("s9", current());
		assertEquals("s9", playing());
	}

	@Test
	public void modeButtonCyclesAndTheModePicksTheNextSong() throws Exception {
		choose("s3");
		int[] icons = { R.drawable.rommoden, R.drawable.listmoden, R.drawable.moden_1, R.drawable.xxmoden };
		String[] modes = { "is_Random", "is_list", "is_Sigle", "is_Order" };
		// Each click moves to the next mode in the order Random, list, Single, Order, so the four
		// clicks end on Order, the mode the test started from.
		for (int i = 0; i < modes.length; i++) {
			click(R.id.moden_bt);
			assertEquals(modes[i], Util.PlayModen);
			assertEquals(icons[i], background(R.id.moden_bt));
		}
		// Order: the next song, from the last back to the first.
		shadowOf(mp).invokeCompletionListener();
		assertEquals("s1", current());
		// Three clicks from Order pass Random and list and stop at Single.
		click(R.id.moden_bt);
		click(R.id.moden_bt);
		click(R.id.moden_bt);
		// Single: the same song again.
		shadowOf(mp).invokeCompletionListener();
		assertEquals("s1", current());
		assertTrue(mp.isPlaying());
		click(R.id.moden_bt);
		// Two more clicks pass Order and stop at Random.
		click(R.id.moden_bt);
		// Random: any song of the list.
		shadowOf(mp).invokeCompletionListener();
		// The random pick is only checked to be one of the list's songs.
		assertTrue(java.util.Arrays.asList("s1", "s2", "s3").contains(current()));
		assertTrue(mp.isPlaying());
	}

	@Test
	public void showsTheLyricLineOfThePlayersPosition() throws Exception {
		File dir = new File(Mp3PlayerApplication.lrcRootPath);
		dir.mkdirs();
		File lrc = new File(dir, "s2.lrc");
		// Time tags are minutes:seconds.hundredths, and the last line holds two tags, at 3 s and 5
		// s, for the same text.
		Files.write(lrc.toPath(), "[ti:s2]\n[00:00.50]zero\n[00:02.00]two\n[00:03.00][00:05.00]three\n"
				.getBytes(StandardCharsets.UTF_8));
		try {
			choose("s2");
			TextView text = (TextView) player.findViewById(R.id.lrcText);
			idle(2);
			// At 2 s the latest tag passed is 00:02.00. At 3 s it becomes 00:03.00, and at 4 s it
			// still is, since the next tag is at 5 s.
			assertEquals("two", text.getText().toString());
			idle(1);
			assertEquals("three", text.getText().toString());
			idle(1);
			assertEquals("three", text.getText().toString());
		} finally {
			lrc.delete();
		}
	}

	@Test
	public void aCallPausesAndBackAsksBeforeLeaving() throws Exception {
		choose("s2");
		player.onPause();
		// The second resume means the check after onDestroy covers more than one resume.
		player.onResume();
		TelephonyManager tm = (TelephonyManager) player.getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing phone pauses playback and switches the play button to its play icon.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(mp.isPlaying());
		assertEquals(R.drawable.play_1, background(R.id.play_bt));

		player.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出程序？", shadowOf(dialog).getMessage());
		// The negative button only closes the dialog, and the screen keeps running.
		App.press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertFalse(player.isFinishing());

		// Once the screen is gone, no listener of it, from any resume, pauses a call.
		player.onDestroy();
		// Playback is restarted by hand so that any pause caused by the call state would show.
		mp.start();
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertTrue(mp.isPlaying());
	}
}
