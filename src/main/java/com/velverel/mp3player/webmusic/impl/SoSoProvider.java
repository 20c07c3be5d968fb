/*
 * Searches another web music site with a GET request and parses its result rows. Each row holds
 * "@@"-separated fields. Each match becomes a Song tagged "soso", with a GB2312 URL-decoded name,
 * artist and album. Its link is the first usable MP3 URL from a semicolon-separated list. Unlike
 * the other provider, the playable link is set while parsing, so no later lookup is needed.
 */
package com.velverel.mp3player.webmusic.impl;

import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import com.velverel.mp3player.modle.Album;
import com.velverel.mp3player.modle.Artist;
import com.velverel.mp3player.modle.Song;
import com.velverel.mp3player.webmusic.WebMusicProvider;
import com.velverel.utils.HttpRequestClient;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SoSoProvider implements WebMusicProvider ,Serializable{
	
	private static final String TAG="SoSoProvider";
	
	private static final String SEARCH_URL_TEMP="http://cgi.music.soso.com/fcgi-bin/m.q?w=%s&p=%d&source=1&t=1";
	private static final String DEFAULT_ENCODING = "GB2312"; // 默认搜搜编码
	private static Pattern MUSIC_SOSO_PATTERN = null; 

	static{
	   // Each row is nine "@@"-terminated fields, none of which may contain '@'. Fields 3 (album)
	   // and 4 (artist) may be empty, in which case their groups are null. Group 2 is the song
	   // name and group 9 is the link list.
	   MUSIC_SOSO_PATTERN =Pattern.compile("<td class=\"data\">([^@]+)@@([^@]+)@@([^@]+)?@@([^@]+)?@@([^@]+)@@([^@]+)@@([^@]+)@@([^@]+)@@([^@]+)@@");
	}
    private String buildSearchUrl(String keyword,int page){
		String url = null;
		try {
			String urlEncodeKeyword = URLEncoder.encode(keyword,
                    DEFAULT_ENCODING);
			// The page number is sent unchanged as p, not converted to an offset.
			url= String.format(SEARCH_URL_TEMP, urlEncodeKeyword,page);
			
			System.out.println("soso 的查询串是"+url);
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		return url;
	}
	
	
	/**
	 * 去除 歌手,专辑中的html标签字符
	 * @param resultHtml
	 * @return
	 */
    private String formatHtml(String resultHtml)
    {
        if (resultHtml == null)
        {
            return null;
        }
        String original = resultHtml.trim().replaceAll("&nbsp;", "");
        Spanned spanned = Html.fromHtml(original);
        return spanned.toString();
    }
	
	
	
	/**
	 * 从以分号分隔的串中取出第一个非上传地址的mp3下载地址
	 * @param str
	 * @return 下载地址,找不到时为空串
	 */	
	private String getDownloadUrlFromString(String str) {
		if (str == null) {
			return "";
		}
		String resultStr = "";
		// A limit of 100 caps the array at 100 entries, with the last entry keeping any remaining
		// semicolons; trailing empty entries are kept.
		String[] ff = str.split(";", 100);
		for (int i = 0; i < ff.length; i++) {
			String temp = ff[i].trim();

			if (temp != null && temp.startsWith("FI")) {
				// Only the leading prefix is removed.
				temp = temp.substring(2);
			}
			if (temp != null && temp.startsWith("|SI")) {
				temp = temp.substring(3);
			}
			
			// The endsWith test is case-sensitive, so an entry ending in "MP3" is skipped.
			if(!temp.startsWith("http://upload")&& temp.endsWith("mp3")){
				resultStr = temp;
				break;
			}
		}
		
		return resultStr;
	}
	
	private ArrayList<Song> parseHtml(String html)
    {
		if(html!=null){
		    Matcher localMatcher = MUSIC_SOSO_PATTERN.matcher(html);
		    
		    ArrayList<Song>  songList = new ArrayList<Song>(25);
		    
		    while (localMatcher.find())
		    {
		        Song sosoMusic = new Song();
		        sosoMusic.setSearchSource("soso");
		        String s = localMatcher.group(9);
		        try {
					// The link list is URL-decoded before splitting; if decoding throws here, the
					// song keeps no link.
					String lin = URLDecoder.decode(s,"GB2312");
					sosoMusic.setLink(getDownloadUrlFromString(lin));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
		        String songNameHtm = localMatcher.group(2);
		        try {
		        	String songDnameHtm = URLDecoder.decode(songNameHtm,"GB2312");
		        	// The source suffix is added only when decoding succeeds; the fallback below
		        	// keeps the raw text with no suffix.
		        	sosoMusic.setSongName(formatHtml(songDnameHtm)+":歌曲来源SoSO");
				} catch (UnsupportedEncodingException e) {
					sosoMusic.setSongName(formatHtml(songNameHtm));
					e.printStackTrace();
				}
		        
		        String artistNamehtm = localMatcher.group(4);
		        String artistDNamehtm;
				try {
					// 歌手名分组是可选的,可能为null
					artistDNamehtm = artistNamehtm == null ? null : URLDecoder.decode(artistNamehtm,"GB2312");
				} catch (UnsupportedEncodingException e) {
					artistDNamehtm = artistNamehtm;
					e.printStackTrace();
				}
		        Artist artist = new Artist();
		        // formatHtml passes null through, so an empty artist field leaves the artist name
		        // null.
		        artist.setName(formatHtml(artistDNamehtm));
		        sosoMusic.setArtist(artist);
		        
		        String albumNameHtm = localMatcher.group(3);
		        String albumDNameHtm;
				try {
					// 专辑名分组是可选的,可能为null
					albumDNameHtm = albumNameHtm == null ? null : URLDecoder.decode(albumNameHtm,"GB2312");
				} catch (UnsupportedEncodingException e) {
					albumDNameHtm = albumNameHtm;
					e.printStackTrace();
				}
		        Album album = new Album();
		        album.setName(formatHtml(albumDNameHtm));
		        sosoMusic.setAlbum(album);
		        
		        songList.add(sosoMusic);
		    }
		    return songList;
		}
		return null;
    }	
	
	
	
	@Override
	public ArrayList<Song> searchMusic(String songName, int page) {
		String url = buildSearchUrl(songName, page);
		String html = null;
		// With no braces, this if guards only the try statement.
		if(url!=null)
		try {
			// A failure leaves html null, and parseHtml then returns null instead of a list.
			html = HttpRequestClient.get4String(url, "GB2312");
		} catch (Exception e) {
			Log.d("web_tag","网络请求搜索歌曲失败");
			e.printStackTrace();
		}
		ArrayList<Song> songList=parseHtml(html);
		return songList;
	}

	@Override
	public ArrayList<Song> searchMusic(String songName) {
		
		// Page 1 is the first result page.
		return searchMusic(songName,1);
	}
		
}
