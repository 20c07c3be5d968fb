package com.velverel.mp3player.modle;

import java.io.Serializable;

/**
 * One song as found by a search provider or read back from DownLoadDB. It travels to
 * DownloadService as an Intent extra, so it is Serializable.
 */
public class Song implements Serializable {
	private String songName;
	private Artist artist;
	private Album album;
	private String link;
	private String lrcPath;
	private float size;
	private String localPath;
	/**
	 * Set by each provider's subclass, e.g. "youdao", "baidu".
	 */
	protected String searchSource;

	/**
	 * A plain Song already holds its link; the providers' subclasses fetch theirs.
	 */
	public String retriveveLink() {
		return link;
	}

	public String getSongName() {
		return songName;
	}

	public void setSongName(String songName) {
		this.songName = songName;
	}

	public Artist getArtist() {
		return artist;
	}

	public void setArtist(Artist artist) {
		this.artist = artist;
	}

	public Album getAlbum() {
		return album;
	}

	public void setAlbum(Album album) {
		this.album = album;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	/**
	 * The lyric's web link, stored in DownLoadDB's lrc_url column.
	 */
	public String getLrcPath() {
		return lrcPath;
	}

	public void setLrcWebLink(String lrcWebLink) {
		this.lrcPath = lrcWebLink;
	}

	public void setSize(float size) {
		this.size = size;
	}

	public String getSearchSource() {
		return searchSource;
	}

	public void setSearchSource(String searchSource) {
		this.searchSource = searchSource;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
}
