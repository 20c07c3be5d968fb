package com.velverel.yibaiting.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.IBinder;

import com.velverel.mp3player.Mp3PlayerApplication;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Hands the downloaded .mp3 files to the system media scanner, so that the MediaStore, which
 * SystemProvider reads, knows them; then stops itself.
 */
public class ScannerService extends Service {
	private int scanned;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		File[] files = new File(Mp3PlayerApplication.rootPath + "/music").listFiles(
				new FilenameFilter() {
					public boolean accept(File dir, String name) {
						return name.endsWith(".mp3");
					}
				});
		if (files == null || files.length == 0) {
			stopSelf();
			return START_NOT_STICKY;
		}
		final String[] paths = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			paths[i] = files[i].getAbsolutePath();
		}
		scanned = 0;
		MediaScannerConnection.scanFile(this, paths, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {
						if (++scanned == paths.length) {
							stopSelf();
						}
					}
				});
		return START_NOT_STICKY;
	}
}
