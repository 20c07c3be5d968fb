/*
 * Searches a music site whose result pages are UTF-8, 20 songs per page, and turns each result row
 * into a YoudaoMusic with a detail id, names and a relative lyric-page link. searchMusic builds
 * the offset URL, posts it through HttpRequestClient and runs MUSIC_PATTERN over the response.
 * Each result then resolves its own links on demand. retriveveLink fetches the same-song page by
 * id and takes the first listed link. retriveveLRCLink fetches the lyric page and stores an
 * absolute lyric URL. Failures are logged and leave null.
 */
package com.velverel.mp3player.webmusic.impl;

import android.text.Html;
import android.util.Log;

import com.velverel.mp3player.modle.Album;
import com.velverel.mp3player.modle.Artist;
import com.velverel.mp3player.modle.Song;
import com.velverel.mp3player.webmusic.WebMusicProvider;
import com.velverel.utils.HttpRequestClient;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YoudaoProvider implements WebMusicProvider, Serializable {
	private static final String TAG = "YoudaoProvider";
	private static final String YOUDAO_SEARCH_URL_TEMP = "http://mp3.youdao.com/search?q=%s&start=%d&ue=utf8&keyfrom=music.page%d&t=mp3&len=20";
	private static final String DOWNLOAD_URL_TEMP = "http://mp3.youdao.com/samesong?d=%s";
	/**
	 * Prefix joined to the relative /search and /lyric paths captured from pages before they are
	 * fetched or stored.
	 */
	private static final String HOST = "http://mp3.youdao.com/";
	private static final String DEFAULT_ENCODING = "utf-8";
	private static Pattern DOWNLOAD_PATTERN = null;
	private static Pattern MUSIC_PATTERN = null;
	private static Pattern LRC_PATTERN = null;
	
	static{
		// First link in the list of sources for the same song
		DOWNLOAD_PATTERN = Pattern.compile("<td nowrap>1</td>[\\s\\S]*?<a target=\"_blank\" href=\"([^\"]*?)\">");
		// One search result row; groups: 1 detail id, 2 song name, 3 artist, 4 album, 5 lyric page link
		MUSIC_PATTERN = Pattern.compile("<!--title start--><a href=\"javascript:void\\(null\\)\" onclick='openDetailUrl\\([^,]*?, \"([\\s\\S]*?)\"[\\s\\S]*?>([\\s\\S]*?)</a><!--title end-->[\\s\\S]*?<!--artist start-->([\\s\\S]*?)<!--artist end-->[\\s\\S]*?<!--album start-->([\\s\\S]*?)<!--album end-->[\\s\\S]*?<td><a href=\"(/search[\\s\\S]*?)\"[\\s\\S]*?>[\\s\\S]*?</td>");
		// Lyric download link on the lyric page
		LRC_PATTERN = Pattern.compile("<!--lyric-download-link start--><a href=\"(/lyric\\?d=[\\s\\S]*?)\"[\\s\\S]*?</a>");
	}
	private String buildSearchUrl(String keyword, int page){
		String searchUrl = null;
		try {
			String keyword_m = URLEncoder.encode(keyword, DEFAULT_ENCODING);
			// start is a zero-based result offset at 20 per page, matching len=20 in the template,
			// and page is also sent in keyfrom. Example: page 3 gives start=40 and
			// keyfrom=music.page3, and page 1 gives start=0.
			searchUrl = String.format(YOUDAO_SEARCH_URL_TEMP, keyword_m, (page - 1) * 20, page);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return searchUrl;
	}
	/**
	 * Null in, null out. "&nbsp;" is removed before entity decoding, so it leaves no non-breaking
	 * space behind.
	 */
	private String formatHtml(String html){
		String retStr = null;
		if(html == null){
		}else{
			retStr = html.trim().replaceAll("&nbsp;", "");
			retStr = Html.fromHtml(retStr).toString();
		}
		return retStr;
	}
	@Override
	public ArrayList<Song> searchMusic(String keyword, int page) {
		String searchUrl = buildSearchUrl(keyword, page);
		String response = null;
		if(searchUrl != null){
			try {
				// No charset argument is passed, so reading the response is left to the
				// two-argument HttpRequestClient call.
				response = HttpRequestClient.post4String(searchUrl, null);
			} catch (Exception e) {
				Log.d("web_tag", "网络请求搜索歌曲失败");
				e.printStackTrace();
			}
		}
		// A null URL or failed request gives a null list; a page with no matching rows gives an
		// empty one.
		ArrayList<Song> songs = parseHtml(response);
		return songs;
	}
	private ArrayList<Song> parseHtml(String html) {
		ArrayList<Song> songs = null;
		if(html != null){
			Matcher matcher = MUSIC_PATTERN.matcher(html);
			songs = new ArrayList<Song>(25);
			while(matcher.find()){
				YoudaoMusic youdaoMusic = new YoudaoMusic();
				String youDaoId = matcher.group(1);
				youdaoMusic.setYoudaoId(youDaoId);
				
				String songNameHtm = matcher.group(2);
				// Names are not URL-decoded here. formatHtml only trims, drops "&nbsp;" and
				// decodes entities, which also removes any markup inside the captured segments.
				youdaoMusic.setSongName(formatHtml(songNameHtm));
				
				String artistNamehtm = matcher.group(3);
				Artist artist = new Artist();
				artist.setName(formatHtml(artistNamehtm));
				youdaoMusic.setArtist(artist);
				
				String albumNameHtm = matcher.group(4);
				Album album = new Album();
				album.setName(formatHtml(albumNameHtm));
				youdaoMusic.setAlbum(album);
				
				// Stored relative, starting with /search; retriveveLRCLink adds HOST before
				// fetching it.
				String tempLrcLink = matcher.group(5);
				youdaoMusic.setTempLrcLink(tempLrcLink);
				
				songs.add(youdaoMusic);
			}
		}
		return songs;
	}
	
	@Override
	public ArrayList<Song> searchMusic(String keyword) {
		return searchMusic(keyword, 1);
	}
	/**
	 * Non-static inner class: each instance keeps a reference to the YoudaoProvider that created
	 * it and uses its static patterns, HOST and URL template.
	 */
	public class YoudaoMusic extends Song{
		private String tempLrcLink;
		public YoudaoMusic() {
			this.searchSource = "youdao";
		}
		private String youdaoId;
		
		/**
		 * Any first match is returned as is, with no file-extension check.
		 */
		private String parseHtml(String html, Pattern pattern){
			String ret = null;
			if(html != null){
				Matcher matcher = pattern.matcher(html);
				if(matcher.find()){
					ret = matcher.group(1);
				}
			}
			return ret;
		}
		public void setTempLrcLink(String tempLrcLink) {
			this.tempLrcLink = tempLrcLink;
		}
		public String getTempLrcLink() {
			return this.tempLrcLink;
		}
		@Override
		public String retriveveLink() {
			String realLink = null;
			if(youdaoId != null){
				try {
					String url = String.format(DOWNLOAD_URL_TEMP, youdaoId);
					String response = HttpRequestClient.post4String(url, null);
					realLink = parseHtml(response, DOWNLOAD_PATTERN);
				} catch (Exception e) {
					Log.d("web_tag", "网络请求解析歌曲的下载地址失败");
					e.printStackTrace();
				}
				if(realLink != null){
					this.setLink(realLink);
				}
			}
			return realLink;
		}
		/**
		 * Needs tempLrcLink from a search result and also prints the URL to stdout. The captured
		 * lyric path is relative: the value stored with setLrcWebLink is HOST plus that path, but
		 * the method returns the bare path. Example: a capture of /lyric?d=x is stored with HOST
		 * in front, and /lyric?d=x itself is returned.
		 */
		public String retriveveLRCLink() {
			String realLink = null;
			try {
				String url = HOST + tempLrcLink;
				System.out.println(url);
				String response = HttpRequestClient.post4String(url, null);
				realLink = parseHtml(response, LRC_PATTERN);
			} catch (Exception e) {
				Log.d("web_tag", "网络请求解析跟歌词的下载地址失败");
				e.printStackTrace();
			}
			if(realLink != null){
				this.setLrcWebLink(HOST + realLink);
			}
			return realLink;
		}
		public String getYoudaoId() {
			return youdaoId;
		}
		public void setYoudaoId(String youdaoId) {
			this.youdaoId = youdaoId;
		}
		
	}

}
