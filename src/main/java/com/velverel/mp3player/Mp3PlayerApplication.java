/*
 * Application subclass that, in onCreate, stores itself in a static field, creates the download
 * directories on external storage, and loads the completed and uncompleted download jobs once from
 * DownLoadDB. The instance is assigned first, so getInstance() returns non-null for anything that
 * runs after that point. The two job lists are handed out by reference through the getters, so
 * every caller shares the same list objects.
 */
package com.velverel.mp3player;

import android.app.Application;
import android.os.Environment;

import com.velverel.mp3player.download.DownLoadDB;
import com.velverel.mp3player.download.DownloadJob;

import java.io.File;
import java.util.ArrayList;

public class Mp3PlayerApplication extends Application
{
	public static final String TAG = "Mp3Player";
	private static Mp3PlayerApplication instance;
	public static final String WEB_TAG = "web_tag";
	public static final String SOURCE_BAIDU = "baidu";
	public static final String SOURCE_SOSO = "soso";
	public static final String SOURCE_YOUDAO = "youdao";
	/**
	 * Computed once at class load from the external storage directory; lrcRootPath ends with a
	 * separator and is not created by createFile.
	 */
	public static String rootPath = Environment.getExternalStorageDirectory()+"/velverelMusicDownloader";
	public static String lrcRootPath = rootPath+File.separator+"Lyrics"+File.separator;
	
	/**
	 * Filled only in loadjobs; both lists stay null until onCreate has run.
	 */
	private ArrayList<DownloadJob> completeJobs;
	private ArrayList<DownloadJob> unCompleteJobs;
	
	private File rootFile;
	
	public static Mp3PlayerApplication getInstance()
	{
		return instance;
	}
	@Override
	public void onCreate() 
	{
		super.onCreate();
		instance = this;
		
		createFile();
		loadjobs();
	}
	private void loadjobs()
	{
		DownLoadDB db = new DownLoadDB();
		completeJobs = db.readAllCompleteList();
		unCompleteJobs = db.readAllUNCompleteList();
		db.close();
	}
	private void createFile() 
	{
		rootFile = new File(rootPath);
		if(!rootFile.exists())
		{
			// mkdir creates a single level, which is why the root is created before its music
			// child; the boolean results are ignored.
			rootFile.mkdir();
		}
		File download = new File(rootFile,"music");
		if(!download.exists())
		{
			download.mkdir();
		}
	}
	public File getRootFile()
	{
		return rootFile;
	}
	public ArrayList<DownloadJob> getCompleteJobs()
	{
		return completeJobs;
	}
	public ArrayList<DownloadJob> getUnCompleteJobs()
	{
		return unCompleteJobs;
	}
}
