package com.velverel.yibaiting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.TabHost;

import com.velverel.music.dao.DBProvider;
import com.velverel.music.util.Util;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadow.api.Shadow;

import musicsites.MusicSites;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** Test helper: the app's start as the launcher and the TabHost would do it. */
final class App {

	/** Util's flags are statics that outlive a test in Robolectric's sandbox. */
	static void resetFlags() {
		Util.PlayModen = "is_Order";
		Util.LrcShow = "is_Show";
		Util.Notice = true;
		Util.START = true;
		Util.Scaner = false;
		Util.NETDOEN = false;
		Util.Nomusic = false;
		Util.Selectname = null;
		Util.ListString = null;
		Util.Query = null;
		Util.PlayingName = null;
		Util.isPlayList = true;
	}

	static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The host's part: launches the activity of the current tab from its TabSpec intent. */
	@SuppressWarnings("unchecked")
	static <A extends Activity> A openTab(MainActivity main) throws Exception {
		TabHost tabs = main.getTabHost();
		ShadowTabHost shadow = Shadow.extract(tabs);
		TabHost.TabSpec spec = shadow.getSpecByTag(tabs.getCurrentTabTag());
		Intent intent = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent();
		Class<A> type = (Class<A>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void addSong(String name, String path) {
		ContentValues values = new ContentValues();
		values.put("fileName", name);
		values.put("path", path);
		RuntimeEnvironment.getApplication().getContentResolver().insert(DBProvider.CONTENT_URI, values);
	}

	/**
	 * A catalogue for the music sites' replacement: three albums, four songs (one with no artist),
	 * lyrics for two.
	 */
	static File catalogue(File dir) throws IOException {
		song(dir, "AlbumA", "Song One - Singer A", 70000, "[00:01.00]one first\n[00:02.00]one second\n");
		song(dir, "AlbumA", "Another - Singer A", 3000, null);
		song(dir, "AlbumB", "Night Song - Singer B", 5000, "[00:01.00]night\n");
		song(dir, "AlbumC", "Solo", 1000, null);
		return dir;
	}

	private static void song(File dir, String album, String name, int size, String lrc) throws IOException {
		File folder = new File(dir, album);
		folder.mkdirs();
		byte[] bytes = new byte[size];
		new Random(name.hashCode()).nextBytes(bytes);
		Files.write(new File(folder, name + ".mp3").toPath(), bytes);
		if (lrc != null) {
			Files.write(new File(folder, name + ".lrc").toPath(), lrc.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Starts the sites' replacement and points the JVM's HTTP proxy at it. */
	static MusicSites sites(File catalogue) throws IOException {
		MusicSites sites = new MusicSites(0, catalogue);
		proxy(sites.getPort());
		return sites;
	}

	static void stop(MusicSites sites) {
		sites.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	static void proxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** A port where nothing listens: the sites are unreachable. */
	static void noSites() throws IOException {
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		proxy(socket.getLocalPort());
	}

	/** A context menu's item as a long press on a row hands it over. */
	static MenuItem menuItem(int id, final ContextMenu.ContextMenuInfo info) {
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		};
	}

	/** Presses a dialog button; the dialog hands the click on through the main looper. */
	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for work that other threads post to it. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	private App() {
	}
}
