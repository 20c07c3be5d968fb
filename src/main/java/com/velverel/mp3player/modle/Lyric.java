package com.velverel.mp3player.modle;

import android.text.Html;
import android.text.TextUtils;

import com.velverel.mp3player.Mp3PlayerApplication;
import com.velverel.mp3player.webmusic.GetLRC;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Fetches a song's lyrics from the lyrics site in the background and saves them as
 * "<song name>-<artist name>.lrc" in Mp3PlayerApplication.lrcRootPath, the name the player asks
 * LrcShow for. isInitDone() turns true once that work has ended, found or not.
 */
public class Lyric {
	private volatile boolean initDone = false;

	public Lyric(final Song song) {
		new Thread() {
			@Override
			public void run() {
				try {
					init(song);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					initDone = true;
				}
			}
		}.start();
	}

	private void init(Song song) throws Exception {
		GetLRC getLrc = new GetLRC();
		String lrcUrl = getLrc.getLRCURL(song);
		if (lrcUrl == null) {
			return;
		}
		String lrcHtml = getLrc.getLRcHtml(lrcUrl);
		if (TextUtils.isEmpty(lrcHtml)) {
			return;
		}
		// The blockquote's lines end in <br>; fromHtml turns them into line breaks.
		String text = Html.fromHtml(lrcHtml).toString().trim();
		File dir = new File(Mp3PlayerApplication.lrcRootPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String artistName = song.getArtist() == null ? "" : song.getArtist().getName();
		File file = new File(dir, song.getSongName() + "-" + artistName + ".lrc");
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	public boolean isInitDone() {
		return initDone;
	}
}
