package com.velverel.music.util;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * The one MediaPlayer and the one main-thread Handler that every screen shares, so the song plays
 * on while the tabs change.
 */
public final class MusicHelp {
	private static MediaPlayer mediaPlayer;
	private static Handler handler;

	public static synchronized MediaPlayer getMediaPlayer() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		return mediaPlayer;
	}

	public static synchronized Handler getHandler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}
}
