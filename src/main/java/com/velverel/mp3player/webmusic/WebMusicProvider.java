/*
 * Contract for searching an online music source by keyword, optionally choosing a result page.
 */
package com.velverel.mp3player.webmusic;

import com.velverel.mp3player.modle.Song;

import java.util.ArrayList;

public interface WebMusicProvider {

	public ArrayList<Song> searchMusic(String songName,int page);
	
	public ArrayList<Song> searchMusic(String songName);
	
}
