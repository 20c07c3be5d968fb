/*
 * Calls the lyric, search and album-cover clients directly against the MusicSites object built
 * from a catalogue folder, which tearDown stops. Each test checks what a client makes of its
 * site's reply: song names with their source label, artist and album, the real download link, the
 * lyric link and file, or the cover address.
 */
package com.velverel.yibaiting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelnefen.mp3player.temp.LrcAdapter;
import com.velverel.mp3player.Mp3PlayerApplication;
import com.velverel.mp3player.modle.Song;
import com.velverel.mp3player.webmusic.DouBanAlbumImage;
import com.velverel.mp3player.webmusic.impl.BaiduProvider;
import com.velverel.mp3player.webmusic.impl.SoSoProvider;
import com.velverel.mp3player.webmusic.impl.YoudaoProvider;
import com.velverel.utils.HttpRequestClient;

import musicsites.MusicSites;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private MusicSites sites;

	@Before
	public void setUp() throws Exception {
		sites = sites = App.sites(App.catalogue(folder.newFolder("catalogue")));
	}

	@After
	public void tearDown() {
		App.stop(sites);
	}

	private static void waitFor(LrcAdapter adapter) throws InterruptedException {
		// Polls every 20 ms for up to 500 rounds, about ten seconds, then fails if the lyric is
		// still not reported as done.
		for (int i = 0; i < 500 && !adapter.isDownloadedLrc(); i++) {
			Thread.sleep(20);
		}
		assertTrue(adapter.isDownloadedLrc());
	}

	@Test
	public void lyricIsFetchedIntoTheLyricsFolderUnderThePlayersName() throws Exception {
		// The file name is the title and the artist joined by a hyphen. It is deleted first so
		// that a file from an earlier run can't pass the check.
		File lrc = new File(Mp3PlayerApplication.lrcRootPath, "Song One-Singer A.lrc");
		lrc.delete();
		// Constructing the adapter starts the fetch; nothing else is called before the wait.
		LrcAdapter adapter = new LrcAdapter("Song One", "Singer A");
		waitFor(adapter);
		assertEquals("[00:01.00]one first\n[00:02.00]one second",
				new String(Files.readAllBytes(lrc.toPath()), StandardCharsets.UTF_8));
		lrc.delete();

		File none = new File(Mp3PlayerApplication.lrcRootPath, "Another-Singer A.lrc");
		LrcAdapter unknown = new LrcAdapter("Another", "Singer A");
		// A song with no lyric still reports done, but writes no file.
		waitFor(unknown);
		assertFalse(none.exists());
	}

	@Test
	public void baiduFindsSongsAndRetrievesTheRealLink() throws Exception {
		// The query is in lower case yet matches Singer A, and of the two songs, Song One comes
		// second.
		ArrayList<Song> songs = new BaiduProvider().searchMusic("singer a");
		assertEquals(2, songs.size());
		Song song = songs.get(1);
		assertEquals("Song One 歌曲来源:百度mp3", song.getSongName());
		assertEquals("Singer A", song.getArtist().getName());
		assertEquals("AlbumA", song.getAlbum().getName());
		assertEquals("http://mp3.baidu.com/file/1.mp3", song.retriveveLink());
		// The real link serves the full file, 70000 bytes.
		assertEquals(70000, HttpRequestClient.post(song.getLink(), null).length);
	}

	@Test
	public void sosoFindsSongsWithTheirLinks() {
		List<Song> songs = new SoSoProvider().searchMusic("night");
		assertEquals(1, songs.size());
		assertEquals("Night Song:歌曲来源SoSO", songs.get(0).getSongName());
		assertEquals("Singer B", songs.get(0).getArtist().getName());
		assertEquals("AlbumB", songs.get(0).getAlbum().getName());
		assertEquals("http://cgi.music.soso.com/file/2.mp3", songs.get(0).retriveveLink());
		assertEquals(0, new SoSoProvider().searchMusic("zzz").size());
		Song solo = new SoSoProvider().searchMusic("solo").get(0);
		assertEquals("Solo:歌曲来源SoSO", solo.getSongName());
		// A result with no artist gives an artist object whose name is null.
		assertNull(solo.getArtist().getName());
	}

	@Test
	public void youdaoGivesTheLyricLinkOnlyForASongWithLyrics() {
		List<Song> songs = new YoudaoProvider().searchMusic("singer a");
		YoudaoProvider.YoudaoMusic another = (YoudaoProvider.YoudaoMusic) songs.get(0);
		YoudaoProvider.YoudaoMusic one = (YoudaoProvider.YoudaoMusic) songs.get(1);
		assertEquals("/lyric?d=1", one.retriveveLRCLink());
		// The path is the site address, a slash, and the relative lyric link, which starts with
		// its own slash.
		assertEquals("http://mp3.youdao.com//lyric?d=1", one.getLrcPath());
		assertNull(another.retriveveLRCLink());
		assertNull(another.getLrcPath());
	}

	@Test
	public void doubanGivesTheLargeCoverOfAMatchingAlbum() {
		DouBanAlbumImage douban = new DouBanAlbumImage();
		String cover = douban.getCoverAddrFromDouban("Singer B Night Song AlbumB");
		assertTrue(cover, cover.matches("http://img3\\.douban\\.com/lpic/s\\d+\\.jpg"));
		// A shorter query finds the same album, and the cover is its large image under /lpic/.
		assertEquals(cover, douban.getCoverAddrFromDouban("Night Song"));
		assertNull(douban.getCoverAddrFromDouban("Unknown"));
		assertNull(douban.getCoverAddrFromDouban(""));
	}
}
