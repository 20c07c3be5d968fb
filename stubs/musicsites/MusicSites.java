package musicsites;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A working replacement, on this machine, for the web sites the app talks to: the Youdao, Sogou,
 * SoSo and Baidu music searches, the jpwy lyrics site and Douban's search. The app reaches it as
 * its HTTP proxy (http.proxyHost / http.proxyPort), so the sites' addresses in the code stay as
 * they are; it answers by the host and path of the absolute URL it receives.
 *
 * It serves a catalogue folder: {@code <album>/<title> - <artist>.mp3}, with an optional
 * {@code <title> - <artist>.lrc} beside a song. A search lists every song whose title or artist
 * holds the query, ignoring case, in the order of their paths. Every page is rendered from the
 * catalogue in the markup and encoding that the app's providers read. Each song's file is served
 * at /file/<id>.mp3 on every host, and a Range request gets 206 with the bytes from its offset.
 *
 * Run it by hand: java musicsites.MusicSites PORT FOLDER
 */
public final class MusicSites {

	/** One song of the catalogue; its id is its place in the path order. */
	static final class Track {
		int id;
		String title;
		String artist;
		String album;
		File mp3;
		File lrc;
	}

	private final List<Track> tracks = new ArrayList<Track>();
	private final HttpServer server;

	public MusicSites(int port, File catalogue) throws IOException {
		List<File> files = new ArrayList<File>();
		File[] albums = catalogue.listFiles();
		if (albums != null) {
			for (File album : albums) {
				File[] songs = album.listFiles();
				for (int i = 0; songs != null && i < songs.length; i++) {
					if (songs[i].getName().endsWith(".mp3")) {
						files.add(songs[i]);
					}
				}
			}
		}
		files.sort(null);
		for (File mp3 : files) {
			String base = mp3.getName().substring(0, mp3.getName().length() - 4);
			int dash = base.lastIndexOf(" - ");
			Track t = new Track();
			t.id = tracks.size();
			t.title = dash < 0 ? base : base.substring(0, dash);
			t.artist = dash < 0 ? "" : base.substring(dash + 3);
			t.album = mp3.getParentFile().getName();
			t.mp3 = mp3;
			File lrc = new File(mp3.getParentFile(), base + ".lrc");
			t.lrc = lrc.exists() ? lrc : null;
			tracks.add(t);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		MusicSites sites = new MusicSites(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("music sites on 127.0.0.1:" + sites.getPort());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() == null ? "" : uri.getHost();
			String path = uri.getPath().replaceAll("/+", "/");
			byte[] body = readAll(ex.getRequestBody());
			if (path.startsWith("/file/") && path.endsWith(".mp3")) {
				Track t = track(path.substring(6, path.length() - 4));
				if (t == null) {
					send(ex, 404, new byte[0]);
				} else {
					sendFile(ex, t.mp3);
				}
			} else if (host.equals("mp3.youdao.com")) {
				youdao(ex, path, params(uri.getRawQuery(), "UTF-8"));
			} else if (host.equals("mp3.sogou.com")) {
				sogou(ex, path, params(uri.getRawQuery(), "GBK"));
			} else if (host.equals("cgi.music.soso.com") && path.equals("/fcgi-bin/m.q")) {
				soso(ex, params(uri.getRawQuery(), "GB2312").get("w"));
			} else if (host.equals("mp3.baidu.com")) {
				baidu(ex, path, params(uri.getRawQuery(), "GBK"));
			} else if (host.equals("www.jpwy.net")) {
				lyrics(ex, path, params(uri.getRawQuery(), "GB2312"),
						params(new String(body, "ISO-8859-1"), "GB2312"));
			} else if (host.equals("www.douban.com") && path.equals("/subject_search")) {
				douban(ex, params(uri.getRawQuery(), "UTF-8").get("search_text"));
			} else {
				send(ex, 404, new byte[0]);
			}
		} catch (IOException e) {
			// The app may close a connection early, as DownloadTask's first request does.
		} finally {
			ex.close();
		}
	}

	private void youdao(HttpExchange ex, String path, Map<String, String> q) throws IOException {
		StringBuilder html = new StringBuilder("<html><body><table>\n");
		if (path.equals("/search") && "lrc".equals(q.get("t"))) {
			Track t = track(q.get("d"));
			if (t != null && t.lrc != null) {
				html.append("<!--lyric-download-link start--><a href=\"/lyric?d=").append(t.id)
						.append("\">").append(esc(t.title)).append("</a><!--lyric-download-link end-->\n");
			}
		} else if (path.equals("/search")) {
			for (Track t : search(q.get("q"))) {
				html.append("<tr><td><!--title start--><a href=\"javascript:void(null)\" onclick='openDetailUrl(this, \"")
						.append(t.id).append("\")'>").append(esc(t.title)).append("</a><!--title end--></td>\n")
						.append("<td><!--artist start-->").append(esc(t.artist)).append("<!--artist end--></td>\n")
						.append("<td><!--album start-->").append(esc(t.album)).append("<!--album end--></td>\n")
						.append("<td><a href=\"/search?t=lrc&d=").append(t.id).append("\">lrc</a></td></tr>\n");
			}
		} else if (path.equals("/samesong")) {
			Track t = track(q.get("d"));
			if (t != null) {
				html.append("<tr><td nowrap>1</td><td><a target=\"_blank\" href=\"http://mp3.youdao.com/file/")
						.append(t.id).append(".mp3\">").append(esc(t.title)).append("</a></td></tr>\n");
			}
		} else if (path.equals("/lyric")) {
			Track t = track(q.get("d"));
			if (t != null && t.lrc != null) {
				send(ex, 200, Files.readAllBytes(t.lrc.toPath()));
				return;
			}
		}
		send(ex, 200, html.append("</table></body></html>").toString().getBytes(StandardCharsets.UTF_8));
	}

	private void sogou(HttpExchange ex, String path, Map<String, String> q) throws IOException {
		StringBuilder html = new StringBuilder("<html><body><table>\n");
		if (path.equals("/music.so")) {
			for (Track t : search(q.get("query"))) {
				html.append("<tr><td><input id=\"checkboxmc_").append(t.id).append("\" type=\"checkbox\" t=\"")
						.append(enc(t.title, "GBK")).append("\" s=\"").append(enc(t.artist, "GBK"))
						.append("\" cid=\"").append(t.id).append("\" /></td>\n")
						.append("<td><a href=\"#\" title=\"").append(enc(t.album, "GBK"))
						.append("\" target=_blank uigs=\"consume=music_album&music_album=").append(t.id)
						.append("\" >").append(esc(t.album)).append("</a>&nbsp;</td>\n")
						.append("<td nowrap>").append(t.mp3.length()).append("<!-- size --></td></tr>\n");
			}
		} else if (path.equals("/down.so")) {
			Track t = track(q.get("gid"));
			if (t != null) {
				html.append("<a href=\"#\" onclick=\"window.open('http://mp3.sogou.com/play?url=http://mp3.sogou.com/file/")
						.append(t.id).append(".mp3')\">").append(esc(t.title)).append("</a>\n");
			}
		}
		send(ex, 200, html.append("</table></body></html>").toString().getBytes("GBK"));
	}

	private void soso(HttpExchange ex, String word) throws IOException {
		StringBuilder html = new StringBuilder("<html><body><table>\n");
		for (Track t : search(word)) {
			html.append("<tr><td class=\"data\">").append(t.id).append("@@").append(enc(t.title, "GB2312"))
					.append("@@").append(enc(t.album, "GB2312")).append("@@").append(enc(t.artist, "GB2312"))
					.append("@@0@@0@@0@@0@@")
					.append(enc("FIhttp://cgi.music.soso.com/file/" + t.id + ".mp3", "GB2312"))
					.append("@@</td></tr>\n");
		}
		send(ex, 200, html.append("</table></body></html>").toString().getBytes("GB2312"));
	}

	private void baidu(HttpExchange ex, String path, Map<String, String> q) throws IOException {
		StringBuilder html = new StringBuilder("<html><body>\n");
		if (path.equals("/m")) {
			html.append("<table>\n");
			for (Track t : search(q.get("word"))) {
				html.append("<tr><td class=\"second\"> <a href=\"http://mp3.baidu.com/d?file=").append(t.id)
						.append("\" target=\"_blank\"><span>").append(esc(t.title)).append("</span></a>\n</td>\n")
						.append("<td class=\"third\"><span><a href=\"http://mp3.baidu.com/m?word=")
						.append(enc(t.artist, "GBK")).append("\" target=\"_blank\">").append(esc(t.artist))
						.append("</a></span></td>\n<td class=\"fourth\"><span>").append(esc(t.album))
						.append("</span></td></tr>\n");
			}
			html.append("</table>\n");
		} else if (path.equals("/d")) {
			Track t = track(q.get("file"));
			if (t != null) {
				// The page hides the file's path behind a replace, as the provider expects.
				html.append("<script>\nfunction urlm(str){ return str.replace(\"~\",\"/\"); }\n")
						.append(" setTimeout( function() { location.href=urlm(\"~file~").append(t.id)
						.append(".mp3\") }, 1000);\n</script>\n");
			}
		}
		send(ex, 200, html.append("</body></html>").toString().getBytes("GBK"));
	}

	private void lyrics(HttpExchange ex, String path, Map<String, String> q, Map<String, String> form)
			throws IOException {
		StringBuilder html = new StringBuilder("<html><body>\n");
		if (path.equals("/gc/search.php")) {
			String song = form.get("song");
			String singer = form.get("singer");
			html.append("<TABLE>\n");
			for (Track t : tracks) {
				if (t.lrc != null && t.title.equalsIgnoreCase(song)
						&& (singer == null || singer.isEmpty() || t.artist.equalsIgnoreCase(singer))) {
					html.append("<TR><TD height=22 width=\"26%\"><DIV align=center><A href=\"js/newadd.js\" target=_blank>")
							.append("\u82f1\u6587\u6b4c\u8bcd</A></DIV></TD><TD><A href=\"dia.php?id=").append(t.id)
							.append("\" target=_blank>").append(esc(t.title)).append("</A></TD></TR>\n")
							.append("<TR><TD height=22><DIV align=center><A href=\"js/newadd.js\" target=_blank>\u6b4c\u8bcd")
							.append("</A></DIV></TD><TD><A href=\"download.php?id=").append(t.id)
							.append("\" target=_blank>\u70b9\u51fb\u4e0b\u8f7d</A></TD></TR>\n");
				}
			}
			html.append("</TABLE>\n");
		} else if (path.equals("/gc/download.php")) {
			Track t = track(q.get("id"));
			if (t != null && t.lrc != null) {
				html.append("<blockquote>");
				for (String line : Files.readAllLines(t.lrc.toPath(), StandardCharsets.UTF_8)) {
					html.append(esc(line)).append("<br>\n");
				}
				html.append("</blockquote>\n");
			}
		}
		send(ex, 200, html.append("</body></html>").toString().getBytes("GB2312"));
	}

	private void douban(HttpExchange ex, String text) throws IOException {
		StringBuilder html = new StringBuilder("<html><body>\n");
		Set<String> albums = new LinkedHashSet<String>();
		String lower = text == null ? "" : text.toLowerCase();
		for (Track t : tracks) {
			if (lower.contains(t.title.toLowerCase())) {
				albums.add(t.album);
			}
		}
		for (String album : albums) {
			html.append("<a href=\"#\"><img src=\"http://img3.douban.com/spic/s").append(album.hashCode() & 0x7fffffff)
					.append(".jpg\" alt=\"").append(esc(album)).append("\"/></a>\n");
		}
		send(ex, 200, html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
	}

	private List<Track> search(String query) {
		List<Track> found = new ArrayList<Track>();
		String q = query == null ? "" : query.trim().toLowerCase();
		for (Track t : tracks) {
			if (!q.isEmpty() && (t.title.toLowerCase().contains(q) || t.artist.toLowerCase().contains(q))) {
				found.add(t);
			}
		}
		return found;
	}

	private Track track(String id) {
		try {
			int i = Integer.parseInt(id);
			return i >= 0 && i < tracks.size() ? tracks.get(i) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static void sendFile(HttpExchange ex, File file) throws IOException {
		long length = file.length();
		long start = 0;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			// Only the start offset is read: for "bytes=100-199" the reply is 206 with every byte
			// from 100 to the end of the file and a Content-Range ending at length-1, where HTTP's
			// range rules would send only bytes 100 through 199.
			start = Long.parseLong(range.substring(6, range.indexOf('-')));
		}
		ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (range != null) {
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (length - 1) + "/" + length);
		}
		ex.sendResponseHeaders(range == null ? 200 : 206, length - start);
		RandomAccessFile in = new RandomAccessFile(file, "r");
		try {
			in.seek(start);
			byte[] buffer = new byte[8192];
			OutputStream out = ex.getResponseBody();
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
	}

	private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			ex.getResponseBody().write(body);
		}
	}

	private static Map<String, String> params(String raw, String charset) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), charset));
				}
			}
		}
		return map;
	}

	private static String enc(String s, String charset) throws IOException {
		return URLEncoder.encode(s, charset);
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}
}
