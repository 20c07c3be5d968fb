/*
 * Persists download jobs in one SQLite table keyed by each song's download URL, so DownloadJob
 * objects can be stored, updated and rebuilt later. addNewJob inserts a row only when no row has
 * the same URL, and setStatus, changeToDownloading, changeDownLoadPath and removeDownloadJob also
 * find their row by that URL. The two read methods rebuild Song and DownloadJob objects from rows
 * and split them on whether the status equals DOWNLOAD_STATUS_COMPLETE. Writers lock on the class
 * object, so separate DownLoadDB instances (each DownloadJob builds its own) still serialize their
 * writes.
 */
package com.velverel.mp3player.download;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.velverel.mp3player.Mp3PlayerApplication;
import com.velverel.mp3player.modle.Album;
import com.velverel.mp3player.modle.Artist;
import com.velverel.mp3player.modle.Song;

import java.util.ArrayList;

public class DownLoadDB extends SQLiteOpenHelper implements DownLoadDBInterface {
    
	/**
	 * Raising this runs onUpgrade, which drops the table and every stored job with it.
	 */
	public final static int VERSION = 1;
	private static final String DB_NAME = "DB_download";
	private static final String TABLE_NAME = "tbl_download";
	/*数据的属性*/
	private static final String TBL_ID = "id";//ID号
	private static final String TBL_SONG_NAME = "song_name";//歌名
	private static final String TBL_ARTIST_NAME = "artist_name";//歌手名
	private static final String TBL_ALBUM_NAME = "album_name";//专辑名
	private static final String TBL_STATUS = "status";//状态
	private static final String TBL_PATH = "path";//路径
	private static final String TBL_URL = "url";//下载路径
	private static final String TBL_LRC_URL = "lrc_url";//歌词下载路径
	private static final String TBL_SREACH_SORUCE = "search_source";//搜索源
	private static final String TBL_DATE_LONG = "date";//下载的日期
	private static final String TBL_TOTALSIZE = "total_size";//总大小
	private static final String TBL_DOWNLOAD_SIZE = "download_size";//已下载的大小
	/**
	 * Written as 0 by addNewJob and never read back here.
	 */
	private static final String TBL_ABC = "abc";
	
	/**
	 * Uses the object from Mp3PlayerApplication.getInstance() as context; SQLiteOpenHelper opens
	 * the database file lazily on the first getReadableDatabase or getWritableDatabase call.
	 */
	public DownLoadDB() {
		super(Mp3PlayerApplication.getInstance(), DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuffer sqlSb = new StringBuffer();
		// This column order fixes the positional indexes the read methods use: 0 id, 1 song name,
		// 2 artist, 3 album, 4 status, 5 path, 6 url, 7 lyric url, 8 search source, 9 date, 10
		// total size, 11 downloaded size, 12 abc. Adding a column anywhere but the end shifts
		// those indexes. total_size and download_size carry no declared type.
		sqlSb.append("CREATE TABLE  IF NOT EXISTS ").append(TABLE_NAME)
				.append("( ").append(TBL_ID + " integer primary key, ")
				.append(TBL_SONG_NAME + "   text, ")
				.append(TBL_ARTIST_NAME + "  text, ")
				.append(TBL_ALBUM_NAME + "  text,")
				.append(TBL_STATUS +"  integer,")
				.append(TBL_PATH +" text, ")
				.append(TBL_URL + " text, ")
				.append(TBL_LRC_URL + " text, ")
				.append(TBL_SREACH_SORUCE + " text, ")
				.append(TBL_DATE_LONG + " long, ")
				.append(TBL_TOTALSIZE + ", ")
				.append(TBL_DOWNLOAD_SIZE + ",")
				.append(TBL_ABC + " integer")
				.append(")");

		Log.d("Mp3Player", sqlSb.toString());

		db.execSQL(sqlSb.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading discards all stored jobs instead of migrating them, then recreates the empty
		// table.
		String sql = "drop table if exists " + TABLE_NAME;
		db.execSQL(sql);
		onCreate(db);
	}

	/*添加下载到数据库
	 * (non-Javadoc)
	 * @see com.velverel.mp3player.download.DownLoadDBInterface#addNewJob(com.velverel.mp3player.download.DownloadJob)
	 */
	@Override
	public boolean addNewJob(DownloadJob downloadJob) {
		// The existence check and the insert share one lock, so two threads adding the same URL
		// cannot both pass the check.
		synchronized (DownLoadDB.class) {
			// Returns true when the URL is already stored and nothing is inserted, and false after
			// inserting; DownloadJob.start treats true as "already exists".
			boolean result = checkIfIsExist(downloadJob);
			if (result) {
				Log.d("Mp3Player", "任务已存在不加入");
			} else {
				SQLiteDatabase database = getReadableDatabase();
				String sql = "insert into " + TABLE_NAME + "("
						+ TBL_ID + ","
						+ TBL_SONG_NAME + ","
						+ TBL_ARTIST_NAME + ","
						+ TBL_ALBUM_NAME + ","						
						+ TBL_STATUS + ","
						+ TBL_PATH + ","
						+ TBL_URL + ","
						+ TBL_LRC_URL + ","
						+ TBL_SREACH_SORUCE + ","
						+ TBL_DATE_LONG + ","
						+ TBL_TOTALSIZE + ","
						+ TBL_DOWNLOAD_SIZE + ","
						+ TBL_ABC
						+ ") " + "values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
				Log.d("Mp3Player", "增加任务的sql" + sql);
				// A null id lets the integer primary key take the next rowid. Status starts at
				// DOWNLOAD_STATUS_init, the date is the insert time in epoch milliseconds, and a
				// missing artist or album is stored as an empty string.
				database.execSQL(sql, new Object[] {
						null,
						downloadJob.getSong().getSongName(),
						downloadJob.getSong().getArtist() == null ? "" : downloadJob.getSong().getArtist()
								.getName(),
						downloadJob.getSong().getAlbum() == null ? "" : downloadJob.getSong().getAlbum()
								.getName(),
						DownLoadDBInterface.DOWNLOAD_STATUS_init,
						downloadJob.getDestination(),
						downloadJob.getSong().getLink(),
						downloadJob.getSong().getLrcPath(),
						downloadJob.getSong().getSearchSource(),
						System.currentTimeMillis(),
						downloadJob.getTotalSize(),
						downloadJob.getDownloadedSize(),
						0
				});
				return false;
			}
			return true;
		}
	}

	/**
	 * Matches on the URL column alone, so any stored row with the same link counts as a duplicate
	 * whatever its path or status.
	 */
	private boolean checkIfIsExist(DownloadJob downloadJob) {
		String sql = "select * from " + TABLE_NAME + " where "+TBL_URL + "=?";
		Log.d("Mp3Player", "检查是否存在的" + sql);
		String url = downloadJob.getSong().getLink();
		SQLiteDatabase database = getReadableDatabase();
		Cursor cur = database.rawQuery(sql, new String[] { url });		
		int count = cur.getCount();
		cur.close();
		if (count == 0) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void setStatus(DownloadJob downloadJob, int status, int downloadSize) {
		synchronized (DownLoadDB.class) {
			SQLiteDatabase db = getWritableDatabase();
			// status and downloadSize are concatenated into the SQL as numbers; only the URL is
			// bound, and every row with that URL is updated.
			String sql = "UPDATE " + TABLE_NAME + " SET "
					+ TBL_STATUS + "=" + status + ","
					+ TBL_DOWNLOAD_SIZE + "=" + downloadSize
					+ " WHERE " + 
					TBL_URL + "=?" ;
			Log.d("Mp3Player", "设置状态的sql" + sql);

			db.execSQL(sql, new Object[] { downloadJob.getSong().getLink() });
		}

	}
    
	//删除这个下载任务
	@Override
	public boolean removeDownloadJob(String url) {
		synchronized (DownLoadDB.class) {
			// A null or blank URL deletes nothing and returns false, the same result as a URL with
			// no matching row.
			if (url == null || url.trim().equals("")) {
				Log.d("Mp3Player", "传入url 有误推出删除");

			} else {
				SQLiteDatabase db = getWritableDatabase();
				// delete returns the number of rows removed; any nonzero count is reported as
				// true.
				int result = db.delete(TABLE_NAME, TBL_URL + "=?", new String[] { url });
				if (result == 0) {
					return false;
				}
				return true;
			}
			return false;
		}
	}

	@Override
	public void removeAllCommplete() {
		//not need
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeAll() {
		//not need
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<DownloadJob> readAllCompleteList() {

		// Takes rows whose status equals DOWNLOAD_STATUS_COMPLETE (3); readAllUNCompleteList takes
		// every other status value.
		String sql = "select * from " + TABLE_NAME + " where " +TBL_STATUS + "=" + DownLoadDBInterface.DOWNLOAD_STATUS_COMPLETE;
		Cursor cur = getReadableDatabase().rawQuery(sql, null);
		ArrayList<DownloadJob> st = new ArrayList<DownloadJob>();

		// Reads by column position as laid out in onCreate. Total size at index 10 is read as a
		// float for the song size and truncated to int for the job; the lyric URL goes to
		// setLrcWebLink, and the format passed is the literal "mp3".
		while (cur.moveToNext()) {
			Song song = new Song();
			song.setSongName(cur.getString(1));
			Artist artist = new Artist();
			artist.setName(cur.getString(2));
			song.setArtist(artist);
			Album album = new Album();
			album.setName(cur.getString(3));
			song.setAlbum(album);
			song.setLink(cur.getString(6));
			song.setLrcWebLink(cur.getString(7));
			song.setSize(cur.getFloat(10));
			song.setSearchSource(cur.getString(8));

			DownloadJob job = new DownloadJob(song, cur.getString(5),cur.getInt(0),"mp3");
			// Status and total size must be set before setDownloadedSize, because that setter
			// ignores the size while the status is init or failure and divides by the total size
			// otherwise.
			job.setStatus(cur.getInt(4));
			job.setTotalSize((int) cur.getFloat(10));
			job.setDownloadedSize(cur.getInt(11));
			job.setDestination(cur.getString(5));
			st.add(job);
		}
		cur.close();

		return st;
	}

	@Override
	public ArrayList<DownloadJob> readAllUNCompleteList() {
		// Includes init, downloading and failure rows, and any other status value besides 3.
		String sql = "select * from " + TABLE_NAME + " where " +TBL_STATUS + "!=" + DownLoadDBInterface.DOWNLOAD_STATUS_COMPLETE;
		Cursor cur = getReadableDatabase().rawQuery(sql, null);
		ArrayList<DownloadJob> st = new ArrayList<DownloadJob>();

		while (cur.moveToNext()) {
			Song song = new Song();
			song.setSongName(cur.getString(1));
			Artist artist = new Artist();
			artist.setName(cur.getString(2));
			song.setArtist(artist);
			Album album = new Album();
			album.setName(cur.getString(3));
			song.setAlbum(album);
			song.setLink(cur.getString(6));
			song.setLrcWebLink(cur.getString(7));
			song.setSize(cur.getFloat(10));
			song.setSearchSource(cur.getString(8));

			// The constructor takes the stored path; setDestination applies it once more.
			DownloadJob job = new DownloadJob(song, cur.getString(5),cur.getInt(0),"mp3");
			// Same order rule as the complete list: total size and status first, then the
			// downloaded size. Rows still at init or failure end up with a downloaded size of 0 in
			// the job.
			job.setTotalSize((int) cur.getFloat(10));
			job.setStatus(cur.getInt(4));
			job.setDownloadedSize(cur.getInt(11));
			job.setDestination(cur.getString(5));
			System.out.println("这个路径正确否"+cur.getString(5));
			st.add(job);
		}
		cur.close();

		return st;
	
	}

	//改变下载状态和总大小
	@Override
	public void changeToDownloading(DownloadJob downloadJob, int totalSize) {
		// Stores the total size learned when the download starts together with the downloading
		// status; the downloaded size column is left unchanged.
		synchronized (DownLoadDB.class) {
			SQLiteDatabase db = getWritableDatabase();
			String sql = "UPDATE " + TABLE_NAME + " SET "
					+ TBL_STATUS + "=" + DownLoadDBInterface.DOWNLOAD_STATUS_downloading + ","
					+ TBL_TOTALSIZE + "=" + totalSize
					+ " WHERE " 
					+TBL_URL +  "=?" ;
			Log.d("Mp3Player", "改变状态的sql" + sql);

			db.execSQL(sql, new Object[] { downloadJob.getSong().getLink() });
		}
	}
	//改变文件路径
	@Override
	public void changeDownLoadPath(DownloadJob downloadJob){
		synchronized (DownLoadDB.class) {
			SQLiteDatabase db = getWritableDatabase();
			// Writes whatever getDestination() returns at call time, so the job's destination must
			// be set first; both path and URL are bound parameters.
			String sql = "UPDATE " + TABLE_NAME + " SET "
					+ TBL_PATH + "=?"
					+ " WHERE " 
					+TBL_URL +  "=?" ;
			Log.d("Mp3Player", "路径sql" + sql);

			db.execSQL(sql, new Object[] { downloadJob.getDestination(), downloadJob.getSong().getLink() });
		}
	}
}
