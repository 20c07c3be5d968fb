/*
 * Instrumented test methods that call the search providers, the download database, the application
 * singleton and the cover and lyric helpers, and print the results instead of asserting on them.
 * The tests share no fields, and each one builds its own provider, DownLoadDB or GetLRC. Most need
 * network access, because they start with a live searchMusic call and then follow links from its
 * results. Tests that read Mp3PlayerApplication.getInstance() see null unless the Application's
 * onCreate has already run.
 */
package com.velverel.mp3player;

import android.test.AndroidTestCase;
import android.util.Log;

import com.velverel.mp3player.download.DownLoadDB;
import com.velverel.mp3player.download.DownloadJob;
import com.velverel.mp3player.modle.Artist;
import com.velverel.mp3player.modle.Lyric;
import com.velverel.mp3player.modle.Song;
import com.velverel.mp3player.webmusic.DouBanAlbumImage;
import com.velverel.mp3player.webmusic.GetLRC;
import com.velverel.mp3player.webmusic.impl.BaiduProvider;
import com.velverel.mp3player.webmusic.impl.SoSoProvider;
import com.velverel.mp3player.webmusic.impl.SogouProvider;
import com.velverel.mp3player.webmusic.impl.YoudaoProvider;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Iterator;

public class HwsTeatCase extends AndroidTestCase
{
	
	public void testJunit()
	{
		System.out.println("Hello JunitTest");
	}
	
	/**
	 * Casts every result to YoudaoProvider.YoudaoMusic, so it assumes searchMusic returns only
	 * that subtype; any other Song subtype throws ClassCastException. It then prints the id, the
	 * resolved song link, the temporary lyric link and the resolved LRC link for each result.
	 */
	public void testGetYoudaoMusic()
	{
		ArrayList<Song> songList = new YoudaoProvider().searchMusic("后来");
		System.out.println(songList);
		for(Song song : songList)
		{
			System.out.println("=========================");
			YoudaoProvider.YoudaoMusic youdaoMusic = (YoudaoProvider.YoudaoMusic)song;
			System.out.println(youdaoMusic.getYoudaoId()+" "+song.getSongName()+" "+song.getArtist().getName()+" ");
			System.out.println("歌曲下载地址:"+youdaoMusic.retriveveLink());
			System.out.println("歌词temp:"+youdaoMusic.getTempLrcLink());
			System.out.println("歌词的lrc路径"+youdaoMusic.retriveveLRCLink());
			
		}
	}
	/**
	 * Only the album is null-checked for each result; the artist is dereferenced directly, so
	 * every result is assumed to carry one.
	 */
	public void testGetBaiDuMusic()
	{
		System.out.println("start download");
		ArrayList<Song> songs = new BaiduProvider().searchMusic("again");
		System.out.println(songs);
		for(Song song : songs)
		{
			System.out.println("=========================");
			BaiduProvider.BaiduMusic baiDuMusic = (BaiduProvider.BaiduMusic)song;
			System.out.println("歌曲名："+song.getSongName());
			System.out.println("歌手名："+song.getArtist().getName());
			if(song.getAlbum() != null)
			{
				System.out.println("专辑名："+song.getAlbum().getName());
			}
			BaiduProvider.BaiduMusic music = (BaiduProvider.BaiduMusic)song;
			System.out.println("歌曲下载地址:"+song.retriveveLink());
		}
	}
	public void  testDBCreate() 
	{
		// getInstance returns a static field that is set in onCreate, so a null here means the
		// Application was not created for this test.
		System.out.println(Mp3PlayerApplication.getInstance());
		Log.d("Mp3Player","start");
		// The completed and uncompleted lists are read through two separate DownLoadDB instances,
		// and neither instance is closed here.
		ArrayList<DownloadJob> jobs = new DownLoadDB().readAllCompleteList();
		System.out.println(jobs.size());
		 jobs = new DownLoadDB().readAllUNCompleteList();
		System.out.println(jobs.size());
	}
	/**
	 * 检查youdao是否正常阿
	 * @throws Exception 
	 */
	public void  testInsery() throws Exception 
	{
		ArrayList<Song> songList = new YoudaoProvider().searchMusic("后来");
		System.out.println(songList);
		
		Song song = null;
		// Prints every result and leaves song pointing at the last one; it is then replaced by the
		// element at index 12.
		for(Iterator<Song> iterator = songList.iterator();iterator.hasNext();)
		{
			 song = iterator.next();
			System.out.println("=========================");
			YoudaoProvider.YoudaoMusic youdaoMusic = (YoudaoProvider.YoudaoMusic)song;
			System.out.println(youdaoMusic.getYoudaoId()+" "+song.getSongName()+" "+song.getArtist().getName()+" ");
		}
		 // Requires at least 13 results; with fewer, get throws IndexOutOfBoundsException before
		 // the null check is reached.
		 song = songList.get(12);
		 if(song == null)
		 {
			 throw new Exception("空指针异常");
		 }
		 // Called only for its effect; the returned link is discarded.
		 song.retriveveLink();
		
	}
	//测试下载是否正常
	public void TestDownLoad()
	{
		System.out.println("进入下载测试");
		// Takes the element at index 15, so the search must return at least 16 songs.
		Song mSong = new SogouProvider().searchMusic("beatiful").get(15);
		mSong.retriveveLink();
		System.out.println("下载链接"+mSong.getLink());
		try {
			// Blocks for five seconds before returning; an interrupt is printed, not rethrown.
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	public void testDunDian() throws InterruptedException
	{
		DownLoadDB download = new DownLoadDB();
		ArrayList<DownloadJob> unFinishs = download.readAllUNCompleteList();
		// Requires at least one unfinished job in the database; an empty list throws
		// IndexOutOfBoundsException here.
		DownloadJob downloadJob = unFinishs.get(0);
		download.close();
		System.out.println(downloadJob.getDownloadedSize());
		System.out.println(downloadJob.getSong().getSongName());
		// A ConnectException from start() is printed and swallowed, so the test still reaches the
		// 50-second sleep that keeps the method running afterwards.
		try {
			downloadJob.start();
		} catch (ConnectException e) {
			
			e.printStackTrace();
		}
		Thread.sleep(50000);
	}
	
	public void testSosoPrivoder() {
		
		ArrayList<Song> songs = new SoSoProvider().searchMusic("again");
		System.out.println(songs);
		for(Song song : songs)
		{
			System.out.println("=========================");
			System.out.println("歌曲名："+song.getSongName());
			System.out.println("歌手名："+song.getArtist().getName());
			if(song.getAlbum() != null)
			{
				System.out.println("专辑名："+song.getAlbum().getName());
			}
			
			System.out.println("歌曲下载地址:"+song.retriveveLink());
		}
	}
	
	/**
	 * Because of the break at the end of the loop, only the first search result is printed and
	 * looked up; an empty result list prints nothing.
	 */
	public void testGetImage() {
		ArrayList<Song> songs = new SoSoProvider().searchMusic("again");
		for(Iterator<Song> iterator = songs.iterator();iterator.hasNext();)
		{
			Song song = iterator.next();
			System.out.println("=========================");
			System.out.println("歌曲名："+song.getSongName());
			System.out.println("歌手名："+song.getArtist().getName());
			if(song.getAlbum() != null)
			{
				System.out.println("专辑名："+song.getAlbum().getName());
			}
			System.out.println("歌曲下载地址:"+song.retriveveLink());
			DouBanAlbumImage image = new DouBanAlbumImage();
			
			System.out.println("歌曲的图片"+image.getCoverAddrFromDouban(song));
			break;
		}
		
	}
	/**
	 * Handles the first result only, and feeds the URL from getLRCURL straight into getLRcHtml to
	 * print the lyric text.
	 */
	public void testLrc()
	{
		ArrayList<Song> songs = new SogouProvider().searchMusic("宁夏");
		for(Iterator<Song> iterator = songs.iterator();iterator.hasNext();)
		{
			Song song = iterator.next();
			System.out.println("=========================");
			System.out.println("歌曲名："+song.getSongName());
			System.out.println("歌手名："+song.getArtist().getName());
			if(song.getAlbum() != null)
			{
				System.out.println("专辑名："+song.getAlbum().getName());
			}
			System.out.println("歌曲下载地址:"+song.retriveveLink());
			DouBanAlbumImage image = new DouBanAlbumImage();
			
			System.out.println("歌曲的图片"+image.getCoverAddrFromDouban(song));
			
			GetLRC getLrc = new GetLRC();
			String lrcUrl = getLrc.getLRCURL(song);
			System.out.println("歌词的地址"+lrcUrl);
			String lrc = getLrc.getLRcHtml(lrcUrl);
			System.out.println(lrc);
			break;
		}
	}
	public void testApplication()
	{
		System.out.println(Mp3PlayerApplication.getInstance());
	}
	/**
	 * Builds a Lyric for the first result, then keeps the method alive for 15 seconds; the Lyric
	 * object is not used again.
	 */
	public void testInitLrc() throws InterruptedException
	{
		ArrayList<Song> songs = new SogouProvider().searchMusic("again");
		for(Iterator<Song> iterator = songs.iterator();iterator.hasNext();)
		{
			Song song = iterator.next();
			System.out.println("=========================");
			System.out.println("歌曲名："+song.getSongName());
			System.out.println("歌手名："+song.getArtist().getName());
			if(song.getAlbum() != null)
			{
				System.out.println("专辑名："+song.getAlbum().getName());
			}
			System.out.println("歌曲下载地址:"+song.retriveveLink());
			DouBanAlbumImage image = new DouBanAlbumImage();
			
			System.out.println("歌曲的图片"+image.getCoverAddrFromDouban(song));
			
			Lyric lrc = new Lyric(song);
			Thread.sleep(15000);
			break;
		}
	}
	/**
	 * Builds a Song by hand with only a name and an artist, so a Lyric can be constructed without
	 * running any search.
	 */
	public void testInitLrc2()  throws InterruptedException
	{
		Song song = new Song();
		song.setSongName("阿飞的小蝴蝶");
		Artist art = new Artist();
		art.setName("萧敬腾");
		song.setArtist(art);
		Lyric lrc = new Lyric(song);
	}
}
