/*
 * Queries the system media store's external audio table once, sorted by title key, and keeps that
 * cursor; the getters read artist, title and album from whatever row the cursor is on.
 */
package com.velverel.music.dao;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.MediaStore;

public class SystemProvider {

	private Context context;
	private Cursor cursor;
	public SystemProvider(Context context) {
		this.context = context;
	}

	public Cursor allSongs() {
		if(cursor!=null)
			return cursor;
		ContentResolver cr = context.getContentResolver();
		cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,
				MediaStore.Audio.Media.TITLE_KEY);  // 按标题排序
		return cursor;
	}

	
	/**
	 * Valid only after allSongs has run and the caller has moved the shared cursor onto a row.
	 */
	public String getArtist() {
		return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
	}

	public String getTitle() {
		return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
	}


	public String getAlbum() throws RemoteException {
		return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
	}
}
