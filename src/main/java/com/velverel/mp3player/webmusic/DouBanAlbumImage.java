/*
 * Looks up an album cover image URL for a song by searching a web page. The song's artist, title
 * and album are joined into a keyword, UTF-8 URL-encoded into a search URL, and the returned HTML
 * is fetched. The first small-cover image link in that HTML is matched by regex and rewritten to
 * the large-cover path. Every failure step (a null song, an empty keyword, an encoding error, a
 * network error or no match) ends in a null result.
 */
package com.velverel.mp3player.webmusic;

import android.text.TextUtils;
import android.util.Log;

import com.velverel.mp3player.modle.Song;
import com.velverel.utils.HttpRequestClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DouBanAlbumImage {
    
    private static final String DEFAULT_ENCODING = "UTF-8";      //默认所有url编码
    private static final String DOUBAN_SEARCH_API = "http://www.douban.com/subject_search?search_text=%s&cat=1003";
    /**
     * Group 1 captures the whole src URL of the first img whose host ends in douban.com and whose
     * path is /spic/s<digits>.jpg.
     */
    private static Pattern DOUBAN_COVER_PATTERN = null;                // 从豆瓣解析封面地址
    static{
        DOUBAN_COVER_PATTERN = Pattern
        .compile("<img src=\"(http://.*?\\.douban\\.com/spic/s\\d+\\.jpg)\"");
    }
    
    private static final String TAG = DouBanAlbumImage.class.getSimpleName(); 
    
    
    //搜索串构建
    private String buildSearchUrl(String keyword){
        // Stays null if the encoding is unsupported, and the caller at the public lookup skips the
        // request in that case.
        String searchUrl = null;
        try {
            String urlEncodeKeyword = URLEncoder.encode(keyword, DEFAULT_ENCODING);
            searchUrl = String.format(DOUBAN_SEARCH_API,urlEncodeKeyword);
        } catch (UnsupportedEncodingException e) {
            Log.d("Mp3Player","获取图片 无法转换url");
        }
        return searchUrl;
    }
    
    /**
     * 得到搜索的关键词
     * @param song
     * @return
     */
    private String getKeyword(Song song){
        // Pieces are space-separated, and a missing artist or album object is left out: artist
        // "A", title "S", album "B" gives "A S B", and with no artist or album it gives "S".
        StringBuilder keyword = new StringBuilder("");
        if(song!=null){
            String artistName = song.getArtist() == null ? "" : song.getArtist().getName();
            if(!artistName.equals("")){
                keyword.append(artistName + " ");
            }
            String songName = song.getSongName();
            keyword.append(songName);
            String albumName = song.getAlbum() == null ? "" : song.getAlbum().getName();
            if(!albumName.equals(""))
            {
                keyword.append(" " + albumName);
            }
        }
        return keyword.toString();
    }
    
    /**
     * 解析豆瓣的结果
     * @param html
     * @return 封面图片的地址
     */
    private String parseHtml(String html) {
        String coverUrl = null;
        
        Matcher matcher = DOUBAN_COVER_PATTERN.matcher(html);
        if (matcher.find()) {
            // Replaces the first "spic" in the URL with "lpic", so ".../spic/s123.jpg" becomes
            // ".../lpic/s123.jpg".
            coverUrl = matcher.group(1).replaceFirst("spic", "lpic");
        }
       Log.d(TAG,"search complete cover url : " + coverUrl);
        return coverUrl;
    }
    /**
     * 从豆瓣搜索封面地址
     * 
     * @param song
     * @return 封面url
     */
    public String getCoverAddrFromDouban(Song song) {
        String coverUrl = null;
        // A null song returns null without any network request.
        if (song != null) {
            String keyword = getKeyword(song);
            coverUrl = getCoverAddrFromDouban(keyword);
        }
        return coverUrl;
    }
    
    
    /**
     * 从豆瓣搜索封面地址
     * 
     * @param keyword
     * @return 封面url
     */
    public String getCoverAddrFromDouban(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            String url = buildSearchUrl(keyword);
           Log.d(TAG,"buildSearchUrl cover url : " + url);
            if (url != null) {
                try {
                    // Fetch or parse exceptions are only printed, so the method falls through to
                    // return null.
                    String html = HttpRequestClient.get4String(url, DEFAULT_ENCODING);
                    return parseHtml(html);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
    
}
