/*
 * Searches a music site for songs and turns each result row of the returned GBK page into a
 * SougouMusic holding a song name, artist, album and a site id. searchMusic builds the URL, posts
 * it through HttpRequestClient, and parseHtml runs MUSIC_PATTERN over the page. The direct file
 * link is fetched later, one song at a time, when retriveveLink is called on a result. Both steps
 * share the static patterns and the GBK charset. Network and encoding failures are logged and turn
 * into null results instead of exceptions.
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
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SogouProvider implements WebMusicProvider, Serializable {
	private static final String TAG = SogouProvider.class.getSimpleName();
	private static final String SEARCH_URL_TEMP = "http://mp3.sogou.com/music.so?pf=mp3&query=%s&page=%d";
	private static final String DOWNLOAD_URL_TEMP = "http://mp3.sogou.com/down.so?gid=%s";
	/**
	 * One charset is used three ways: to percent-encode the query, to read the responses, and to
	 * URL-decode the percent-encoded fields inside a result row.
	 */
	private static final String DEFAULT_ENCODING = "GBK";
	private static Pattern DOWNLOAD_PATTERN = null;
	private static Pattern MUSIC_PATTERN = null;
	
	static{
		// One search result row; groups: 1 song name, 2 artist, 3 id, 4 album
		MUSIC_PATTERN = Pattern.compile("<input id=\"checkboxmc_\\d+\\\"[^/]* t=\"([^\"]*)\"[^/]* s=\"([^\"]*)\"[^/]* cid=\"([^\"]*)\"[\\s\\S]*?\\stitle=\"(.*)\" target=_blank uigs=\"consume=music_album&music_album=\\d+?\" >[\\s\\S]*?</a>&nbsp;[\\s\\S]*?<td nowrap>([^<]+)<!--");
		// Direct file link on the download page
		DOWNLOAD_PATTERN = Pattern.compile("url=(http:[^\\\"]*?)'\\)\">");
	}
	/**
	 * Returns null if GBK is unsupported, and searchMusic then skips the request. Example: keyword
	 * "abc" and page 2 give ...query=abc&page=2, while non-ASCII characters become GBK percent
	 * escapes.
	 */
	private String buildSearchUrl(String keyword, int page){
		String searchUrl = null;
		try {
			String keyword_m = URLEncoder.encode(keyword, DEFAULT_ENCODING);
			searchUrl = String.format(SEARCH_URL_TEMP, keyword_m, page);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return searchUrl;
	}
	/**
	 * Null in, null out. "&nbsp;" is removed before entity decoding, so it leaves nothing rather
	 * than a non-breaking space.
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
		// A null URL or a failed request leaves response null, so parseHtml returns null rather
		// than an empty list; callers must handle both cases.
		if(searchUrl != null){
			try {
				response = HttpRequestClient.post4String(searchUrl, null, DEFAULT_ENCODING);
			} catch (Exception e) {
				Log.d("web_tag", "网络请求搜索歌曲失败");
				e.printStackTrace();
			}
		}
		ArrayList<Song> songs = parseHtml(response);
		return songs;
	}
	private ArrayList<Song> parseHtml(String html) {
		ArrayList<Song> songs = null;
		if(html != null){
			Matcher matcher = MUSIC_PATTERN.matcher(html);
			// A page that loads but has no matching rows yields an empty list, not null.
			songs = new ArrayList<Song>(25);
			while(matcher.find()){
				SougouMusic sougouMusic = new SougouMusic();
				// The id is all that retriveveLink needs later to build the download page URL.
				String sougouId = matcher.group(3);
				sougouMusic.setSougouId(sougouId);
				
				String songNameHtm = matcher.group(1);
				try {
					// The captured name is percent-encoded GBK, so it is URL-decoded first (which
					// also turns '+' into a space) and then stripped of entities; if the charset
					// is unsupported, the raw text still goes through formatHtml.
					String songDnameHtm = URLDecoder.decode(songNameHtm, DEFAULT_ENCODING);
					sougouMusic.setSongName(formatHtml(songDnameHtm));
				} catch (UnsupportedEncodingException e) {
					sougouMusic.setSongName(formatHtml(songNameHtm));
					e.printStackTrace();
				}
				
				String artistNamehtm = matcher.group(2);
				String artistDNamehtm;
				try {
					artistDNamehtm = URLDecoder.decode(artistNamehtm, DEFAULT_ENCODING);
				} catch (UnsupportedEncodingException e) {
					artistDNamehtm = artistNamehtm;
					e.printStackTrace();
				}
				Artist artist = new Artist();
				artist.setName(formatHtml(artistDNamehtm));
				sougouMusic.setArtist(artist);
				
				String albumNameHtm = matcher.group(4);
				String albumDNameHtm;
				try {
					albumDNameHtm = URLDecoder.decode(albumNameHtm, DEFAULT_ENCODING);
				} catch (UnsupportedEncodingException e) {
					albumDNameHtm = albumNameHtm;
					e.printStackTrace();
				}
				Album album = new Album();
				album.setName(formatHtml(albumDNameHtm));
				sougouMusic.setAlbum(album);
				songs.add(sougouMusic);
			}
		}
		return songs;
	}
	
	@Override
	public ArrayList<Song> searchMusic(String keyword) {
		return searchMusic(keyword, 1);
	}
	
	/**
	 * Non-static inner class, so each instance keeps a reference to the SogouProvider that created
	 * it and can use its static patterns and URL template.
	 */
	public class SougouMusic extends Song{
		public SougouMusic() {
			// Tags every result with the provider it came from.
			this.searchSource = "sogou";
		}
		private String sougouId;
		
		private String parseHtml(String html, Pattern pattern){
			String ret = null;
			if(html != null){
				Matcher matcher = pattern.matcher(html);
				if(matcher.find()){
					ret = matcher.group(1);
					if(!(ret.endsWith(".mp3") || ret.endsWith(".wma"))){
						ret = null;
					}
				}
			}
			return ret;
		}
		@Override
		public String retriveveLink() {
			String realLink = null;
			if(sougouId != null){
				try {
					String url = String.format(DOWNLOAD_URL_TEMP, sougouId);
					String response = HttpRequestClient.post4String(url, null, DEFAULT_ENCODING);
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
		public String getSougouId() {
			return sougouId;
		}
		public void setSougouId(String sougouId) {
			this.sougouId = sougouId;
		}
		
	}

}
