package com.velverel.yibaiting.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.IBinder;

import com.velverel.mp3player.Mp3PlayerApplication;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Hands the downloaded .mp3 files to the system media scanner, so that the MediaStore, which
 * SystemProvider reads, knows them; then stops itself.
 */
public class ScannerService extends Service {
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
		if (files != null && files.length > 0) {
			String[] paths = new String[files.length];
			for (int i = 0; i < files.length; i++) {
				paths[i] = files[i].getAbsolutePath();
			}
			// The application's context outlives this service, so the scan goes on after it stops.
			MediaScannerConnection.scanFile(getApplicationContext(), paths, null, null);
		}
		stopSelf();
		return START_NOT_STICKY;
	}
}
