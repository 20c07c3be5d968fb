/*
 * Wraps a Lyric built from a song name and artist name, and reports whether that lyric has
 * finished initialising.
 */
package com.pelnefen.mp3player.temp;

import com.velverel.mp3player.modle.Artist;
import com.velverel.mp3player.modle.Lyric;
import com.velverel.mp3player.modle.Song;

public class LrcAdapter{
	private Lyric lyric;

	public LrcAdapter(String songName, String artist) {
		Song song=new Song();
		song.setSongName(songName);
		Artist art=new Artist();
		art.setName(artist);
		song.setArtist(art);
		lyric = new Lyric(song);
	}
	
	public boolean isDownloadedLrc(){
		return  lyric.isInitDone();
	}
}
