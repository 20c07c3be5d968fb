/*
 * Fetches song lyrics from a lyrics site in two calls that the caller chains. getLRCURL posts a
 * search form with the song and singer, decodes the gb2312 reply and extracts the relative link
 * from the lyric download row. getLRcHtml then posts to host plus that link and returns the raw
 * text inside the first blockquote of the page. Both calls print exceptions and return null on
 * failure.
 */
package com.velverel.mp3player.webmusic;

import android.text.TextUtils;

import com.velverel.mp3player.modle.Song;
import com.velverel.utils.HttpRequestClient;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetLRC {
	public static final  String searchLrc="http://www.jpwy.net/gc/search.php";
	public static final  String host="http://www.jpwy.net/gc/";
	public static final String DEFAULTECODING ="gb2312";
	
	public static Pattern DOWNLOADLRCPATTERN=null;
	public static Pattern MATCHERLRCPATTERN=null;
	static{
		// Matches the lyric row's link cell as in the sample rows above parseHtml; group 1 is the
		// relative href, such as "download.php?id=43014".
		DOWNLOADLRCPATTERN = Pattern.compile(">\u6b4c\u8bcd</A></DIV></TD><TD><A href=\"([\\s\\S]*?)\" target=_blank>");
		// The [\s\S] class lets group 1 span line breaks, so the whole multi-line lyric block is
		// captured lazily up to the first closing tag.
		MATCHERLRCPATTERN=Pattern.compile("<blockquote>([\\s\\S]*?)</blockquote>");
	}
	
	/**
	 * 构造搜索参数
	 * @param song
	 * @return
	 */
	private Map buildSearchParams(Song song){
		String songName ;
		String singerName;
		String albumName;
			
		// The song must be non-null; getLRCURL checks this before calling.
		songName = song.getSongName();
		singerName= song.getArtist() ==null ? "" : song.getArtist().getName();
		albumName= song.getAlbum() ==null ? "" : song.getAlbum().getName();
		
		// Keys are the form field names of the POST, and album is always sent as an empty string.
		Map params = new HashMap();
		params.put("song", songName);
		params.put("singer",singerName );
		params.put("album","");
		return params;
	}
	
	
	//http://www.jpwy.net/gc/search.php
	//请求参数 
	//song=&singer=%BC%BF%CE%C4%BD%DC&Submit1=
	//发送 post请求
	//读取请求得到的 html尝试匹配 mp3Url
	//http://www.jpwy.net/gc/download.php?id=43014
	/**
	 * 
	 * @param song
	 * @return 真正的歌词的链接如   download.php?id=42831
	 */
	public String getLRCURL(Song song) {
		String lrcURL = null;
		if(song!=null){
			Map params=buildSearchParams(song);
			try {
				byte[] strr= HttpRequestClient.post(searchLrc, params, DEFAULTECODING);
				 // The reply bytes are decoded with the same gb2312 charset used to encode the
				 // request.
				 String ret =new String( strr,DEFAULTECODING);
				 // Null when no lyric row matches; any exception above also yields null.
				 lrcURL= parseHtml(ret);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return lrcURL;
		
	}
   
	//<TR><TD height=22 width="26%"><DIV align=center><A href="js/newadd.js" target=_blank>英文歌词</A></DIV></TD><TD><A href="dia.php?id=43014&id1=s14006238605" target=_blank>脓汁</A></TD></TR>
	//<TR><TD height=22><DIV align=center><A href="js/newadd.js" target=_blank>歌词</A></DIV></TD><TD><A href="download.php?id=43014" target=_blank>点击下载</A></TD></TR>
	private String parseHtml(String htm) {
		Matcher mat=	DOWNLOADLRCPATTERN.matcher(htm);
		String lrcUrl = null;
		// Only the first matching row is used.
		if(mat.find()){
			lrcUrl = mat.group(1);
		}
		return lrcUrl;
	}
	/**
	 *  www.jpwy.net/gc/download.php?id=30249 
	 * 根据这个请求得到 歌词页面
	 * <blockquote>   </blockquote>
	 * @param lrcLink
	 * @return  得到歌词的html代码 
	 */
	public String getLRcHtml(String lrcLink) {
		String lrcHtml = null;
		String url = host+lrcLink;
		try {
			byte[] strr= HttpRequestClient.post(url, null);
			 String ret =new String( strr,DEFAULTECODING);
			 // Empty string means the page arrived but had no blockquote, while null means the
			 // request or decoding failed.
			 lrcHtml = "";
			 if(!TextUtils.isEmpty(ret)){
					Matcher mat=	MATCHERLRCPATTERN.matcher(ret);
					
					if(mat.find()){
						lrcHtml = mat.group(1);
					}
				
				}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return lrcHtml;
	}

	
	
}
