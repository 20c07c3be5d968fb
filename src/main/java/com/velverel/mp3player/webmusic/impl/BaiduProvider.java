/*
 * Searches a web music site and turns its result page into songs. searchMusic builds a GBK-encoded
 * search URL with a result offset, posts it, and parseHtml regex-scans the result table rows into
 * BaiduMusic objects. Each BaiduMusic holds only a link to an intermediate download page. The real
 * MP3 link is resolved later by retriveveLink, which fetches that page, pulls a replacement rule
 * and a path from its script, applies the rule and stores the result through setLink. Both regex
 * patterns are built in the static initializer when the class loads.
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
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaiduProvider implements WebMusicProvider,Serializable {
    
    public static final String HOST = "http://mp3.baidu.com"; // 百度主页地址
    private static final String DEFAULT_ENCODING = "GBK"; // 默认百度编码
    public static final String TAG ="BaiduProvider";   //标签
    			           
    
    private static Pattern MUSIC_PATTERN = null; // 用于解析搜索音乐
    

    private static Pattern DOWNLOAD_PATTERN = null; // 下载信息
    /**
     * The rn value in the URL template is fixed from this field when the class loads, so later
     * changes to pageSize alter only the computed offset.
     */
    public static int pageSize = 30; // 一页大小
    /**
     * Template slots are %s for the encoded keyword and %d for the result offset.
     */
    public static final String BAIDU_SEARCH_URL_TEMP = HOST
            + "/m?f=ms&tn=baidump3&ct=134217728&rn="+pageSize+"&word=%s&lm=-1&pn=%d"; // url模板
    
    public BaiduProvider()
    {
       
    }
    
    /**
     * 构造搜索串
     * 
     * @param keyword
     * @return
     */

    private String buildSearchUrl(String keyword, int page)
    {
        String url = null;
        try
        {
            String urlEncodeKeyword = URLEncoder.encode(keyword,
                    DEFAULT_ENCODING);
            // Pages are one-based: page 1 gives pn=0, and page 3 gives pn=60 with pageSize 30.
            url = String.format(BAIDU_SEARCH_URL_TEMP, urlEncodeKeyword,
                    (page - 1) * pageSize);
        } catch (UnsupportedEncodingException e)
        {

            // The URL stays null here, and searchMusic then returns null without a request.
            e.printStackTrace();
        }
        return url;
    }

    /**
     * 去除 歌手,专辑中的html标签字符
     * 
     * @param resultHtml
     * @return
     */
    private String formatHtml(String resultHtml)
    {
        if (resultHtml == null)
        {
            return null;
        }
        // &nbsp; is removed before Html.fromHtml strips tags and decodes the other entities.
        String original = resultHtml.trim().replaceAll("&nbsp;", "");
        // fromHtml strips tags and decodes entities, so "<span>A&amp;B</span>" becomes "A&B".
        Spanned spanned = Html.fromHtml(original);
        return spanned.toString();

    }

    /***
     * 
     * @param keyword
     *            查询关键词
     * @param page
     *            第几页
     * @return 返回歌曲列表
     */

    public ArrayList<Song> searchMusic(String keyword, int page)
    {
        String url = buildSearchUrl(keyword, page);
        System.out.println(url);
        String html = null;
        if(url!=null){
            try {
                // A failed post leaves html null.
                html = HttpRequestClient.post4String(url, null, DEFAULT_ENCODING);
            } catch (Exception e) {
                Log.d("web_tag", "网络请求搜索歌曲失败");
                e.printStackTrace();
            }
        }
        // Returns null when no page was fetched, and an empty list when the page had no matching
        // rows, so callers must handle both.
        ArrayList<Song> songList = parseHtml(html);
        return songList;

    }

    // 解析 搜索页面
    // html中的特征
    // <td class="second"> <a
    // href="http://mp3.baidu.com/d?word=no%20matter2&amp;tool=4176&amp;size=18&amp;listenreelect=1&amp;file=3618546" target="_blank"
    // onClick="return nogap(this);"><span>大明星</span></a>
    // </td>
    // <td class="third"><span><a href="http://mp3.baidu.com/m?f=ms&amp;tn=baidump3&amp;ct=zm10&amp;word=no%20matter2&amp;lm=-1" target="_blank">赵薇</a></span></td>
    // <td class="fourth"><span></span></td>

    public class BaiduMusic extends Song
    {
        /**
         * Intermediate download-page URL taken from group 1 of the search row; retriveveLink turns
         * it into the real link.
         */
        private String tempDownLoadLink; // 歌曲下载地址
        private String tempLrcLink; // 歌词地址
        /**
         * BaiduMusic is an inner class, so each instance holds a reference to its enclosing
         * provider. Its constructor tags the song's inherited source field.
         */
        public BaiduMusic(){
            searchSource = "baidu";
        }
        public void setTempDownLoadLink(String tempDownLoadLink)
        {
            this.tempDownLoadLink = tempDownLoadLink;
        }

        public void setTempLrcLink(String tempLrcLink)
        {
            this.tempLrcLink = tempLrcLink;
        }

        @Override
        public String retriveveLink()
        {
            String downloadLink = null;
            if (tempDownLoadLink != null)
            {

                try
                {
                    String htmlToParse = HttpRequestClient.get4String(tempDownLoadLink, DEFAULT_ENCODING);
                    Matcher matcher = DOWNLOAD_PATTERN.matcher(htmlToParse);
                    if (matcher.find())
                    {
                        String strToreplace = matcher.group(1);
                        String replaceStr = matcher.group(2);
                        String oldDownloadLink = matcher.group(3);
                        downloadLink = HOST
                                + oldDownloadLink.replaceAll(strToreplace,
                                        replaceStr);
                    }

                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            // setLink runs only on success, so a failed lookup keeps any earlier link and returns
            // null.
            if (downloadLink != null)
            {
                setLink(downloadLink);
            }

            return downloadLink;
        }
    }

    private ArrayList<Song> parseHtml(String html)
    {
        if(html!=null){
            Matcher localMatcher = MUSIC_PATTERN.matcher(html);
            // 25 is only the starting capacity; the list grows for the 30-row pages.
            ArrayList<Song>  songList = new ArrayList<Song>(25);
            
            while (localMatcher.find())
            {
                BaiduMusic baiduMusic = new BaiduMusic();
                // Group 1 is the download-page URL, group 2 the song name HTML, group 3 the artist
                // and group 4 the album.
                String tempDownLoadLink = localMatcher.group(1);
                baiduMusic.setTempDownLoadLink(tempDownLoadLink);
                String songNameHtm = localMatcher.group(2);
                // Every song name gets a suffix naming the result source.
                baiduMusic.setSongName(formatHtml(songNameHtm)+" 歌曲来源:百度mp3");
                String artistNamehtm = localMatcher.group(3);
                Artist artist = new Artist();
                artist.setName(formatHtml(artistNamehtm));
                baiduMusic.setArtist(artist);
                String albumNameHtm = localMatcher.group(4);
                Album album = new Album();
                album.setName(formatHtml(albumNameHtm));
                baiduMusic.setAlbum(album);
                songList.add(baiduMusic);
            }
            return songList;
        }
        return null;
    }
    

    static{
        // Static initializers run in textual order when the class loads, so these assignments
        // replace the null set at the field declarations before any search runs.
        MUSIC_PATTERN = Pattern
        .compile("<td class=\"second\">\\s*<a href=\"(http://mp3.baidu.com/d\\?[\\s\\S]*?)\"[\\s\\S]*?>([\\s\\S]*?)</a>[\\s\\S]*?<td class=\"third\"><span><a href=\"[\\s\\S]*?\" target=\"_blank\">([\\s\\S]*?)</a></span></td>\\s*<td class=\"fourth\"><span>([\\s\\S]*?)</span>");
        // Matches the download page's script, which defines urlm with a replace("a","b") call and
        // later sets location.href=urlm("path"); these supply groups 1 to 3.
        DOWNLOAD_PATTERN = Pattern
        .compile(
                "function urlm\\(str\\)[\\s\\S]*?replace\\(\"([\\s\\S]*?)\",\"([\\s\\S]*?)\"\\)[\\s\\S]*? setTimeout\\( function\\(\\) \\{\\s*location.href=urlm\\(\"([\\s\\S]*?)\"\\)");
    }

    @Override
    public ArrayList<Song> searchMusic(String keyword)
    {
        // Page 1 is the first result page, at offset 0.
        return searchMusic(keyword,1);
    }

    
}
